/*
 * Reserves dictionary index numbers: 2000 for nicknames and three back-to-back blocks, 2100–2299,
 * 2300–2499 and 2500–2699.
 */
package com.galmevo.wukit.protocol.dict;

/**
 * 字典标识定义空间定义
 *
 */
public interface DictIndex {
    /** 昵称 */
    int DICT_INDEX_NICK_NAME = 2000;

    /** 锁相关的 */
    int DICT_INDEX_HMLOCK_START = 2100;
    int DICT_INDEX_HMLOCK_END   = 2299;

    /** 海曼融合锁 */
    int DICT_INDEX_HLS_LOCK_START = 2300;
    int DICT_INDEX_HLS_LOCK_END   = 2499;

    /** 空调面板 */
    int DICT_INDEX_AC_CONTROL_START = 2500;
    int DICT_INDEX_AC_CONTROL_END   = 2699;
}
