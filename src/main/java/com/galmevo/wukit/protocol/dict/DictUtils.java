package com.galmevo.wukit.protocol.dict;

/**
 * 字典工具
 */
public final class DictUtils {

    private static final String DEFAULT_KEY_PREFIX = "dict_";

    private DictUtils() {
    }

    /**
     * 设备(或家庭)的默认字典key, 由序列号(或id)生成, 如 sn 123 得到 "dict_123"
     */
    public static String getDefaultKey(long sn) {
        return DEFAULT_KEY_PREFIX + sn;
    }
}
