/*
 * Finds the city a device is in through three lookups: an in-memory map keyed by device handle, a
 * persistent key-value store keyed by city ID, and the native SDK. Reading the SDK fills both
 * cache layers. A successful set updates memory only, and clearCache clears memory only. The same
 * store keeps a per-city "ignore" flag. Province and city lists are fetched from the native layer
 * on first use and kept in mProvinceItems for later lookups by province or city name. The province
 * methods always return non-null results, falling back to the first province or an empty list.
 */
package com.galmevo.wukit.tools.bs_logic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibProvinceItem;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.storage.ISharedPrf;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 城市管理工具
 */
public final class CityManagerUtil {
    /**
     * Name of the store; keys are the prefix plus the city ID, so city ID 42 uses "city_42" and
     * "ignore_42".
     */
    private static final String PRF_CONFIG_NAME = "config_city";
    private static final String KEY_CITY_PRE = "city_";
    private static final String KEY_IGNORE_PRE = "ignore_";

    /**
     * Stays empty until the first province lookup, and is refilled only while it is empty.
     */
    private List<ClibProvinceItem> mProvinceItems;
    /** 将设备句柄和SDK里的城市作为缓存 */
    private SparseArray<String> mCacheCityMaps;

    /** 本地保存城市 */
    private ISharedPrf mSharedPrf = null;

    private CityManagerUtil() {
        mProvinceItems = new LinkedList<>();
        mCacheCityMaps = new SparseArray<>();
    }

    static CityManagerUtil newInstance() {
        return new CityManagerUtil();
    }

    /**
     * Synchronized so that concurrent first calls open the store only once; every store access
     * below calls this first.
     */
    private synchronized void checkSharedPrf() {
        if (mSharedPrf == null) {
            mSharedPrf = StoreManager.getInstance()
                    .getCustomSharedPrfInterface(PRF_CONFIG_NAME);
        }
    }

    /**
     * 是否忽略当前配置的城市
     * @param cityId    配置城市的ID
     * @return  true：忽略
     */
    public boolean isIgnoreCity(long cityId) {
        checkSharedPrf();
        // A city with no saved flag is not ignored.
        return mSharedPrf.take(KEY_IGNORE_PRE + cityId, false);
    }

    /**
     * 设置是否忽略当前配置的城市
     * @param cityId    配置城市的ID
     * @param ignore    true：忽略
     */
    public void setIgnoreCity(long cityId, boolean ignore) {
        checkSharedPrf();
        mSharedPrf.save(KEY_IGNORE_PRE + cityId, ignore);
    }

    /**
     * 获取缓存到本地的城市
     * <pre>
     *     1、该接口通过CityId从本地配置文件中获取对应的城市值
     *     2、该值由{@link #setLocalCity(long, String)}保存
     * </pre>
     *
     * @param cityId    城市ID
     * @return  本地缓存的城市
     */
    public String getLocalCity(long cityId) {
        checkSharedPrf();
        return mSharedPrf.take(KEY_CITY_PRE + cityId, "");
    }

    /**
     * 保存城市到本地
     *
     * @param cityId    城市ID
     * @param cityName  城市字符串
     */
    public void setLocalCity(long cityId, String cityName) {
        checkSharedPrf();
        mSharedPrf.save(KEY_CITY_PRE + cityId, cityName);
    }

    /**
     * 移除本地缓存的城市
     * @param cityId    城市ID
     */
    public void removeLocalCity(long cityId) {
        checkSharedPrf();
        mSharedPrf.remove(KEY_CITY_PRE + cityId);
    }

    /**
     * 清除内存缓存的城市
     */
    public void clearCache(int devHandle) {
        // Only the memory entry is dropped; a city saved under the city ID is still found by
        // checkHasCacheCity and copied back.
        mCacheCityMaps.remove(devHandle);
    }

    /**
     * 查询设备所在的城市
     *
     * @param devHandle 城市的设备句柄
     * @return  true：请求成功，false：请求失败
     */
    public boolean queryCityInDev(int devHandle) {
        // Returns whether the request was accepted; the city itself is read later through
        // obtainCityInDev or getCityInDev.
        return KitRs.clibRsMap(Clib.jniQueryDevInCity(devHandle)) == 0;
    }

    /**
     * <pre>
     *     获取设备所在的城市。当SDK获取到设备所在的城市后会执行如下步骤：
     *      1、将该城市缓存到内存中（句柄和城市的映射表）。
     *      2、将该城市以及城市ID作为缓存值保存到本地。
     * </pre>
     *
     * @param devHandle 城市的设备句柄
     * @param cityId    城市的ID（唯一ID）
     * @return    true：获取成功，false：获取失败。
     */
    public boolean obtainCityInDev(int devHandle, long cityId) {
        // An empty or null result from the SDK leaves both caches unchanged and gives false.
        String city = Clib.jniGetDevInCity(devHandle);
        if (!TextUtils.isEmpty(city)) {
            // 缓存到内存
            mCacheCityMaps.put(devHandle, city);
            // 保存到本地
            setLocalCity(cityId, city);
            return true;
        }
        return false;
    }

    /**
     * 获取设备所在的城市
     * <pre>
     * 	   1、获取该值的顺序是：内存 > 本地缓存 > SDK
     * 	   2、该值是一个缓存值
     *     3、返回null表示：内存和本地均未缓存城市，且SDK也没有取到城市。
     * </pre>
     *
     * @param devHandle 城市的设备句柄
     * @param cityId    城市ID
     * @return    获取的城市
     */
    @Nullable
    public String getCityInDev(int devHandle, long cityId) {
        // 检查本次调用是否有被缓存过城市
        if (!checkHasCacheCity(devHandle, cityId) && !obtainCityInDev(devHandle, cityId)) {
            // 连SDK中都没有获取到城市
            return null;
        }
        // Either branch above has put the city into memory under this handle before this read.
        return mCacheCityMaps.get(devHandle);
    }

    /**
     * 设置设备所在的城市
     * @param devHandle 设备句柄
     * @param cityStr   待设置的城市
     * @return  true：设置成功（发送至设备成功），false：设置失败（设备所在城市未有变化也认为是设置失败）
     */
    public boolean setCityInDev(int devHandle, String cityStr) {
        // 检测是否和已缓存城市一致
        String cacheCity = mCacheCityMaps.get(devHandle);
        // Sending the city the device already has in memory is reported as false and never reaches
        // the native layer.
        if (!TextUtils.isEmpty(cacheCity) && cacheCity.equals(cityStr)) {
            return false;
        }

        // The local store is not written here; it changes only when obtainCityInDev reads the city
        // back from the SDK.
        if (KitRs.clibRsMap(Clib.jniSetDevInCity(devHandle, cityStr)) == 0) {
            // 写入内存缓存
            mCacheCityMaps.put(devHandle, cityStr);
            return true;
        }
        return false;
    }

    /**
     * 检查是否是有效缓存的城市，如果是，则会更新内存中的城市
     * @param handle    城市句柄
     * @param cityId    城市Id
     * @return  true：内存中已有缓存，或者本地存有缓存。false：内存和本地均无缓存。
     */
    public boolean checkHasCacheCity(int handle, long cityId) {
        // 检查缓存的城市，可能是SDK返回的，也可能是传递给SDK的
        String value = mCacheCityMaps.get(handle);
        // The memory entry may have come from the SDK, from a setCityInDev call or from the local
        // store.
        if (!TextUtils.isEmpty(value)) {
            return true;
        }
        // 尝试从本地获取该城市
        value = getLocalCity(cityId);
        // A value stored under the city ID is also put into memory under this handle, so later
        // lookups skip the store.
        if (!TextUtils.isEmpty(value)) {
            // 加入至内存
            mCacheCityMaps.put(handle, value);
            return true;
        }
        return false;
    }

    /**
     * 获取省份
     * @return  返回的省份列表，不为空
     */
    @NonNull
    public List<String> getProvinces() {
        // Returns an empty list if the native layer supplies no provinces.
        obtainProvinceItems();

        List<String> provinces = new ArrayList<>(mProvinceItems.size());
        for (ClibProvinceItem provItem : mProvinceItems) {
            provinces.add(provItem.getProvinceName());
        }
        return provinces;
    }

    /**
     * 根据省份中包含的城市名获取省份名
     * @param cityName  包含的城市名
     * @return  省份名
     */
    @NonNull
    public String getProvinceByCityName(String cityName) {
        obtainProvinceItems();

        String targetProvince = "";
        // A null or empty name with provinces loaded selects the first province; with no provinces
        // it falls to the loop, which then runs zero times.
        if (TextUtils.isEmpty(cityName) && !SysUtils.Arrays.isEmpty(mProvinceItems)) {
            targetProvince = mProvinceItems.get(0).getProvinceName();
        } else {
            // 在所有省份中查询该城市
            for (ClibProvinceItem provItem : mProvinceItems) {
                String[] cities = provItem.getCitys();
                if (SysUtils.Arrays.isEmpty(cities)) {
                    continue;
                }

                for (String subCityName : cities) {
                    // break leaves only the inner loop, so if the city is in several provinces the
                    // last one scanned wins.
                    if (cityName.equals(subCityName)) {
                        targetProvince = provItem.getProvinceName();
                        break;
                    }
                }
            }
        }

        // 如果遍历没有找到或者传入的参数为空，尝试使用第一个
        if (TextUtils.isEmpty(targetProvince) && !SysUtils.Arrays.isEmpty(mProvinceItems)) {
            targetProvince = mProvinceItems.get(0).getProvinceName();
        }

        return targetProvince;
    }

    /**
     * 根据包含的城市名获取城市名列表
     * @param cityName  包含的城市名
     * @return  城市名列表，不为空
     */
    @NonNull
    public List<String> getCitysByCityName(String cityName) {
        obtainProvinceItems();

        List<String> targetCitys = new ArrayList<>();
        // A null or empty name gives the first province's cities; an unknown name gives an empty
        // list.
        if (TextUtils.isEmpty(cityName) && !SysUtils.Arrays.isEmpty(mProvinceItems)) {
            targetCitys.addAll(Arrays.asList(mProvinceItems.get(0).getCitys()));
        } else {
            // 在所有省份中查询该城市
            for (ClibProvinceItem provItem : mProvinceItems) {
                String[] cities = provItem.getCitys();
                if (SysUtils.Arrays.isEmpty(cities)) {
                    continue;
                }

                for (String subCityName : cities) {
                    if (cityName.equals(subCityName)) {
                        // Adds the whole city list of every province that contains the name, so a
                        // name in two provinces gives both lists joined.
                        targetCitys.addAll(Arrays.asList(cities));
                        break;
                    }
                }
            }
        }

        return targetCitys;
    }

    /**
     * 获取某省份下的城市名字
     * @param provinceName  省份名字
     * @return  城市名字列表，不为空
     */
    @NonNull
    public List<String> getCityInProvince(@NonNull String provinceName) {
        List<String> citys = new ArrayList<>();
        obtainProvinceItems();
        for (ClibProvinceItem provItem : mProvinceItems) {
            // Names must match exactly; provinces sharing the name have their cities added in list
            // order.
            if (provItem.getProvinceName().equals(provinceName)) {
                String[] cityArray = provItem.getCitys();
                if (SysUtils.Arrays.isEmpty(cityArray)) {
                    continue;
                }
                citys.addAll(Arrays.asList(cityArray));
            }
        }
        return citys;
    }

    /**
     * 获取省份/城市项
     */
    private boolean obtainProvinceItems() {
        // 尚未获取过省份信息时从SDK获取
        if (SysUtils.Arrays.isEmpty(mProvinceItems)) {
            // Called again on every lookup while the list is empty, so a failed or empty native
            // result is retried next time.
            ClibProvinceItem[] provItems = Clib.jniGetProvinceItem(
                    JniUtil.toJniClassName(ClibProvinceItem.class));

            if (!SysUtils.Arrays.isEmpty(provItems)) {
                for (ClibProvinceItem item : provItems) {
                    // Null items and items that fail checkValid are dropped.
                    if (item != null && item.checkValid()) {
                        mProvinceItems.add(item);
                    }
                }
                // true means the native array was non-empty, even if every item in it was filtered
                // out.
                return true;
            }
        }
        return false;
    }
}
