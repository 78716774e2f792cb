/*
 * Stores, for each gateway serial number, the list of device ids chosen for that gateway's home
 * page, in the config_cben_gw preference file. Every method reads or writes the one key formed
 * from the key prefix plus cbgwSn. Save writes the ids as a space-separated string and take parses
 * that string back. The show check reads the list, and the not-show helper reads it, filters it
 * and rewrites it.
 */
package com.galmevo.mcbgw.cben.ui.helper;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.helper.AbsConfigHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: cben 网关首页显示相关配置
 */
public class CbenConfigHelper extends AbsConfigHelper {

    /* 配置文件的名字 */
    private static final String CONFIG_CBEN_GW_NAME = "config_cben_gw";

    /* 键前缀 -- 在 CBGW 首页显示的设备列表 */
    private static final String KEY_DEV_AT_HOME_IDS = "cben_gw.dev_show_at_home_ids_";


    /* 单例 */
    private volatile static CbenConfigHelper sInstance = null;


    private CbenConfigHelper() {
        super(CONFIG_CBEN_GW_NAME);
    }

   /*
    * 获取单例
    */
    public static CbenConfigHelper getInstance() {
        // Throws IllegalArgumentException when no app context is set, and does so on every call,
        // even after the instance exists.
        if (ShareData.sAppContext == null) {
            throw new IllegalArgumentException("the app context is null,in create AppConfigHelper");
        }
        if (sInstance == null) {
            synchronized (CbenConfigHelper.class) {
                if (sInstance == null) {
                    sInstance = new CbenConfigHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 保存 在cben_gw 首页显示设备的列表
     * @param ids 要显示在cben_gw 首页的设备ID
     * @return 是否保存成功
     */
    public boolean saveDevAtHomeIds(long cbgwSn, List<Byte> ids) {
        String devIds = "";
        if (ids != null) {
            // Each id is written with a space in front of it, so ids 3 and 12 are stored as " 3
            // 12"; an empty or null list is stored as the empty string.
            for (byte id : ids) {
                devIds += " " + id;
            }
        }
        return mSharedPrfHelper.save(KEY_DEV_AT_HOME_IDS + cbgwSn, devIds);
    }

    /**
     * 读取 在cben_gw 首页显示设备的列表
     * @return 获取cben_gw 设备已选择的 要显示在首页的设备ID
     */
    public List<Byte> takeDevAtHomeIds(long cbgwSn) {
        String save = mSharedPrfHelper.take(KEY_DEV_AT_HOME_IDS + cbgwSn, "");
        //保存格式: id id id id
        List<Byte> ids = new ArrayList<Byte>();
        if (save != null) {
            // Trimming removes the leading space that save writes, so " 3 12" splits into "3" and
            // "12"; the empty-token check skips what an empty stored string yields. A token that
            // is not a byte makes Byte.valueOf throw NumberFormatException.
            save = save.trim();
            String split[] = save.split(" ");
            if (split != null) {
                for (String id : split) {
                    if (id != null && !"".equals(id)) {
                        ids.add(Byte.valueOf(id));
                    }
                }
            }
        }
        return ids;
    }

    public boolean removeDevAtHomeIds(long cbgwSn) {
        return mSharedPrfHelper.remove(KEY_DEV_AT_HOME_IDS + cbgwSn);
    }

    /**
     * 获取断路设备是否显示配置
     * @param id 断路器id
     * @return 是否显示
     */
    public boolean getCbZkIsShow(long cbgwSn, byte id) {
        List<Byte> list = takeDevAtHomeIds(cbgwSn);
        return list == null ? false : list.contains(id);
    }

    /**
     * 设置断路器不显示
     * @param id id
     * @return 保存是否成功
     */
    public boolean setCbZkNotShow(long cbgwSn, byte id) {
        List<Byte> list = takeDevAtHomeIds(cbgwSn);
        List<Byte> saveList = new ArrayList<>();
        // 过滤原有列表
        if (list != null) {
            for (Byte b : list) {
                // b is unboxed and compared by value, so every copy of id is dropped from the
                // saved list.
                if (b != id) {
                    saveList.add(b);
                }
            }
        }
        return saveDevAtHomeIds(cbgwSn, saveList);
    }

}
