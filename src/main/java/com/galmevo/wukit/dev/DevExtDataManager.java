/*
 * Keeps a list of device-clean interceptors and runs them when a device is cleaned up. The
 * dictionary query, set and delete methods here return fixed values: -2 for error codes, "" for
 * lookups and false for the support check. The final overloads keyed by a device sn turn the sn
 * into a key with DictUtils.getDefaultKey and forward to the matching string-keyed overload. A
 * subclass that overrides the string-keyed methods therefore changes the sn-keyed ones too.
 */
package com.galmevo.wukit.dev;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.protocol.dict.DictValueParser;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.LinkedList;

/**
 * 设备拓展数据管理类
 */
public class DevExtDataManager {

    /**
     * Interceptors are kept in insertion order, and addCleanDevInterceptor allows at most one per
     * type() value.
     */
    private LinkedList<DevCleanInterceptor> mDevCleanInterceptors = new LinkedList<>();

    public DevExtDataManager() {}

    /**
     * Every non-null interceptor is called, even after one reports a clean, and the result is the
     * OR of all of them. For example, false, true, false gives true. An empty list gives false.
     */
    public boolean cleanUpDev(@NonNull DevInterface devInterface) {
        boolean cleaned = false;
        if (!SysUtils.Arrays.isEmpty(mDevCleanInterceptors)) {
            for (DevCleanInterceptor interceptor : mDevCleanInterceptors) {
                if (interceptor != null) {
                    // The non-short-circuit |= makes sure later interceptors still run after an
                    // earlier one returned true.
                    cleaned |= interceptor.cleanupDev(devInterface);
                }
            }
        }
        return cleaned;
    }

    /**
     * 增加一个设备清除拦截器, 同一种类型拦截器只能存在一个
     * @param interceptor  设备清除拦截器
     */
    public void addCleanDevInterceptor(@NonNull DevCleanInterceptor interceptor) {
        // Duplicates are found by comparing type() strings. When a type is already present the
        // first interceptor stays and the new one is dropped without notice.
        for (DevCleanInterceptor item : mDevCleanInterceptors) {
            if (SysUtils.Text.equals(item.type(), interceptor.type())) {
                // 已经存在,则不需要再添加
                return;
            }
        }
        mDevCleanInterceptors.add(interceptor);
    }

    /**
     * 设置lnkg主设备
     * @param opntype 方案类型
     * @param slave 设备序列号
     * @return 错误码
     */
    public int configLnkgMasterDev(long slave, byte opntype) {
        return -2;
    }

    public boolean checkSupportMasterDev() {
        return false;
    }

    public void checkCurDevRuleTrs() {
    }

    public void checkSlaveRuleTrs(int opntype, long slave) {
    }
    public String getDictValue(String key) {
        return "";
    }

    public String getDictValue(String key, int parent_key) {
        return "";
    }

    public String getDictValue(DictValueParser parser, String key, Object... objectKeys) {
        return "";
    }

    /**
     * This cannot be overridden; the sn becomes the default key, so overriding
     * getDictValue(String) covers this path as well.
     */
    public final String getDictValue(long sn) {
        return getDictValue(DictUtils.getDefaultKey(sn));
    }

    public final String getDictValue(long sn, int keyMask) {
        // keyMask is passed on as the parent_key argument of the two-argument overload.
        return getDictValue(DictUtils.getDefaultKey(sn), keyMask);
    }

    /**
     * 查询指定设备的字典
     * @param devInfo 设备信息
     * @return 错误码
     */
    public int queryDevDict(@NonNull DevInfoInterface devInfo) {
        return -2;
    }

    /**
     * 强制查询所有的主设备, 从设备, 人体成员的字典以及数据
     */
    public int forceQueryDict(@Nullable DictInterface dict) {
        return -2;
    }

    public void saveDictToLocal() { }
    public int setDictValue(String key, int len, String value, int mask) {
        return -2;
    }

    public int setDictValue(String key, String value, int mask) {
        return -2;
    }

    public int setDictValue(String key, int len, String value) {
        return -2;
    }

    public int setDictValue(String key, String value) {
        return -2;
    }

    /**
     * These final setters follow the same pattern: the sn is mapped to its default key and the
     * string-keyed setter with the same remaining arguments is called.
     */
    public final int setDictValue(long sn, int len, String value, int mask) {
        return setDictValue(DictUtils.getDefaultKey(sn), len, value, mask);
    }

    public final int setDictValue(long sn, String value, int mask) {
        return setDictValue(DictUtils.getDefaultKey(sn), value, mask);
    }

    public final int setDictValue(long sn, int len, String value) {
        return setDictValue(DictUtils.getDefaultKey(sn), len, value);
    }

    public final int setDictValue(long sn, String value) {
        return setDictValue(DictUtils.getDefaultKey(sn), value);
    }

    public void delDictValue(int unencrypted, String key) {
    }
}
