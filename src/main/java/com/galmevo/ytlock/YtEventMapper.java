/*
 * Maps the lock library events one to one onto six UI event constants counted from YT_EVENT_BEGIN.
 */
package com.galmevo.ytlock;

import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.event.BaseClibEventMapper;

/**
 * <p>描述: 门锁库事件(SAE_YT_LOCK_*, 1276~1281)映射为界面事件(1301~1306), 顺序不变
 */
public class YtEventMapper extends BaseClibEventMapper {
    private static final String NAME = "yt_lock_event_mapper";

    public static final int YT_LOCK_CTRL_OK = YT_EVENT_BEGIN + 1;
    public static final int YT_LOCK_SET_PWD_OK = YT_EVENT_BEGIN + 2;
    public static final int YT_LOCK_CHANGE_PWD_OK = YT_EVENT_BEGIN + 3;
    public static final int YT_LOCK_CTRL_PWD_ERR = YT_EVENT_BEGIN + 4;
    public static final int YT_LOCK_PWD_ERR = YT_EVENT_BEGIN + 5;
    public static final int YT_LOCK_CTRL_NO_PWD = YT_EVENT_BEGIN + 6;

    /**
     * @param first 第一个库事件
     * @param last  最后一个库事件(包含)
     */
    public YtEventMapper(int first, int last) {
        // last + 1 turns the inclusive last into the exclusive end that the base constructor is
        // given.
        super(NAME, first, last + 1);
    }

    @Override
    public int doMapEvent(int event, int errNo) {
        if (event < Clib.SAE_YT_LOCK_CTRL_OK || event > Clib.SAE_YT_LOCK_CTRL_NO_PASSWD) {
            // Returns -2 for any event outside the six lock events.
            return -2;
        }
        // The offset from the first library event keeps the order: SAE_YT_LOCK_CTRL_OK + 2 gives
        // YT_LOCK_CTRL_OK + 2, which is YT_LOCK_CHANGE_PWD_OK.
        return event - Clib.SAE_YT_LOCK_CTRL_OK + YT_LOCK_CTRL_OK;
    }
}
