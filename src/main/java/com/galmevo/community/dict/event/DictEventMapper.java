/*
 * Maps the dictionary library codes 2163 to 2166, 2171 and 2172 to the six kit events at offsets 1
 * to 6 from CME_DICT_BEGIN. The error number is ignored. Any other code, including 2167 to 2170,
 * returns -2.
 */
package com.galmevo.community.dict.event;

import com.galmevo.wukit.event.BaseClibEventMapper;

/**
 * 字典事件映射: 把库的字典事件(2163-2172 中的字典部分)映射为 CME_DICT 段的 kit 事件.
 * 同一区间内的场景、日志事件不归字典, 返回 -2 交给其他映射器.
 */
public class DictEventMapper extends BaseClibEventMapper {
    public static final int DICT_EVENT_CHANGED = CME_DICT_BEGIN + 1;
    public static final int DICT_EVENT_SET_OK = CME_DICT_BEGIN + 2;
    public static final int DICT_EVENT_SET_FAIL = CME_DICT_BEGIN + 3;
    public static final int DICT_EVENT_DEL_OK = CME_DICT_BEGIN + 4;
    public static final int DICT_EVENT_DEL_FAIL = CME_DICT_BEGIN + 5;
    public static final int DICT_EVENT_QUERY_FAIL = CME_DICT_BEGIN + 6;

    /**
     * The event range comes from the caller, so whoever builds this mapper must give a range that
     * covers the codes doMapEvent expects.
     */
    public DictEventMapper(String name, int eventBegin, int eventEnd) {
        super(name, eventBegin, eventEnd);
    }

    @Override
    public int doMapEvent(int event, int errNo) {
        switch (event) {
            case 2163:
                return DICT_EVENT_CHANGED;
            case 2164:
                return DICT_EVENT_SET_OK;
            case 2165:
                return DICT_EVENT_SET_FAIL;
            case 2166:
                return DICT_EVENT_DEL_OK;
            // This code is not next to 2166, so 2171 maps to CME_DICT_BEGIN + 5 while 2167 to 2170
            // drop to the default.
            case 2171:
                return DICT_EVENT_DEL_FAIL;
            case 2172:
                return DICT_EVENT_QUERY_FAIL;
            default:
                return -2;
        }
    }
}
