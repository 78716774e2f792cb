/*
 * Translates native smart-lock event codes into UI event ids counted up from HLCK_EVENT_BEGIN. The
 * constructor hands a fixed name and the given event range to the base mapper. doMapEvent is a
 * plain switch that looks only at the event code, so errNo never changes the result. Most native
 * codes map one to one. The info-notice and reminder on/off results share one success id and one
 * failure id.
 */
package com.galmevo.htllock;

import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.event.BaseClibEventMapper;

/**
 * 智能锁库事件(SAE_HTLLOCK_*)映射为界面事件(1101~1118), 其他设备事件返回 -2 交给别的映射器
 */
public class HtlLockEventMapper extends BaseClibEventMapper {
    private static final String NAME = "htl_lock_event_mapper";

    /**
     * UI ids are HLCK_EVENT_BEGIN plus 1 to 14, 17 and 18; offsets 15 and 16 are not produced by
     * this mapper.
     */
    public static final int HTL_LOGIN_OK = HLCK_EVENT_BEGIN + 1;
    public static final int HTL_LOGIN_FAIL = HLCK_EVENT_BEGIN + 2;
    public static final int HTL_SET_NAME_OK = HLCK_EVENT_BEGIN + 3;
    public static final int HTL_SET_NAME_FAIL = HLCK_EVENT_BEGIN + 4;
    public static final int HTL_SET_PIC_OK = HLCK_EVENT_BEGIN + 5;
    public static final int HTL_SET_PIC_FAIL = HLCK_EVENT_BEGIN + 6;
    public static final int HTL_SET_PIN_OK = HLCK_EVENT_BEGIN + 7;
    public static final int HTL_SET_PIN_FAIL = HLCK_EVENT_BEGIN + 8;
    public static final int HTL_BIND_OK = HLCK_EVENT_BEGIN + 9;
    public static final int HTL_BIND_FAIL = HLCK_EVENT_BEGIN + 10;
    public static final int HTL_UNBIND_OK = HLCK_EVENT_BEGIN + 11;
    public static final int HTL_UNBIND_FAIL = HLCK_EVENT_BEGIN + 12;
    /** 通知设置和开门提醒设置的结果 */
    public static final int HTL_SET_NOTICE_OK = HLCK_EVENT_BEGIN + 13;
    /**
     * Failure counterpart of HTL_SET_NOTICE_OK, reached by either setting's failure.
     */
    public static final int HTL_SET_NOTICE_FAIL = HLCK_EVENT_BEGIN + 14;
    public static final int HTL_UNLOCK_OK = HLCK_EVENT_BEGIN + 17;
    public static final int HTL_PIN_REPLY = HLCK_EVENT_BEGIN + 18;

    /**
     * The begin and end values are passed to the base mapper unchanged.
     */
    public HtlLockEventMapper(int eventBegin, int eventEnd) {
        super(NAME, eventBegin, eventEnd);
    }

    @Override
    public int doMapEvent(int event, int errNo) {
        switch (event) {
            case Clib.SAE_HTLLOCK_ADMIN_LOGIN_OK:           return HTL_LOGIN_OK;
            case Clib.SAE_HTLLOCK_ADMIN_LOGIN_FAIL:         return HTL_LOGIN_FAIL;
            case Clib.SAE_HTLLOCK_SET_NAME_OK:              return HTL_SET_NAME_OK;
            case Clib.SAE_HTLLOCK_SET_NAME_FAILED:          return HTL_SET_NAME_FAIL;
            case Clib.SAE_HTLLOCK_SET_PIC_OK:               return HTL_SET_PIC_OK;
            case Clib.SAE_HTLLOCK_SET_PIC_FAILED:           return HTL_SET_PIC_FAIL;
            case Clib.SAE_HTLLOCK_SET_PIN_OK:               return HTL_SET_PIN_OK;
            case Clib.SAE_HTLLOCK_SET_PIN_FAILED:           return HTL_SET_PIN_FAIL;
            case Clib.SAE_HTLLOCK_SET_BIND_OK:              return HTL_BIND_OK;
            case Clib.SAE_HTLLOCK_SET_BIND_FAILED:          return HTL_BIND_FAIL;
            case Clib.SAE_HTLLOCK_SET_UNBIND_OK:            return HTL_UNBIND_OK;
            case Clib.SAE_HTLLOCK_SET_UNBIND_FAILED:        return HTL_UNBIND_FAIL;
            // Both notice settings end up on one UI id, so a listener cannot tell from the id
            // alone which of the two finished.
            case Clib.SAE_HTLLOCK_SET_INFO_NOTICE_OK:
            case Clib.SAE_HTLLOCK_SET_REMINDER_ONOFF_OK:    return HTL_SET_NOTICE_OK;
            case Clib.SAE_HTLLOCK_SET_INFO_NOTICE_FAILED:
            case Clib.SAE_HTLLOCK_SET_REMINDER_ONOFF_FAILED: return HTL_SET_NOTICE_FAIL;
            case Clib.SAE_HTLLOCK_UNLOCK_OK:                return HTL_UNLOCK_OK;
            case Clib.SAE_HTLLOCK_PIN_REPLY:                return HTL_PIN_REPLY;
            // Every code not listed above, lock or not, gets -2.
            default:                                        return -2;
        }
    }
}
