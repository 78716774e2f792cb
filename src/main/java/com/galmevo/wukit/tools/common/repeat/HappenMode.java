package com.galmevo.wukit.tools.common.repeat;

/**
 * 合并后的重复事件回调模式
 */
public enum HappenMode {
    /** 只回调合并的第一次 */
    M_FIRST,
    /** 只回调合并的最后一次 */
    M_LAST,
    /** 首尾都回调 */
    M_ALL
}
