/*
 * Turns three low-level calibration events into app event codes inside the 1620–1640 block. Events
 * 68, 70 and 79 map to check status, auto-shock check and the new auto-shock check. Any other
 * event maps to -2. For those three events the raw error code is returned unchanged, bypassing the
 * base class's error mapping.
 */
package com.galmevo.mnwk.event;

import com.galmevo.wukit.event.BaseClibEventMapper;

/**
 * 说明：校准事件映射
 *
 */
public class McbWkAdjustEventMapper extends BaseClibEventMapper {
    /**
     * These are the bounds of this mapper's app event block. The three UE_ codes below lie inside
     * it.
     */
    public static final int MIN_EVENT                               = 1620;
    public static final int MAX_EVENT                               = 1640;

    public static final int UE_WKAIR_AUTO_SHOCK_CHECK               = 1621;
    public static final int UE_WKAIR_CHECK_STATUS                   = 1622;
    public static final int UE_WKAIR_NEW_AUTO_SHOCK_CHECK           = 1623;

    /**
     * These are result values kept as constants for callers. The mapper itself never reads them.
     */
    public static final int SF_ADJUSTING_QUERY                      = 0xFF;
    public static final int SF_CHECK_RESULT_SUCCESS                 = 0;
    public static final int SF_CHECK_RESULT_FAILED                  = 1;
    public static final int SF_CHECK_RESULT_MAYBE                   = 2;

    public static final int SF_ORIENT_CHECK_RESULT_SUCCESS          = 0;
    public static final int SF_ORIENT_CHECK_RESULT_TIMEOUT          = 1;
    public static final int SF_ORIENT_CHECK_RESULT_FAILED           = 2;

    public McbWkAdjustEventMapper(String handleKey) {
        super(handleKey);
        // 监听的底层事件范围
        addEventRange(0, 99);
    }

    @Override
    public int mapError(int event, int error) {
        // The base mapping is still computed for every event, but its result is discarded for the
        // three calibration events below.
        int mappedError = super.mapError(event, error);
        switch (event) {
            // 校准类事件直接返回底层的原始结果
            case 68:
            case 70:
            case 79:
                return error;
            default:
                break;
        }
        return mappedError;
    }

    @Override
    public int doMapEvent(int event, int error) {
        switch (event) {
            // These cases must stay in step with the case list in mapError, or a mapped event
            // would get a translated error instead of the raw one.
            case 68:
                return UE_WKAIR_CHECK_STATUS;
            case 70:
                return UE_WKAIR_AUTO_SHOCK_CHECK;
            case 79:
                return UE_WKAIR_NEW_AUTO_SHOCK_CHECK;
            default:
                break;
        }
        // Any event outside 68, 70 and 79 yields -2, even though the constructor subscribes to the
        // whole 0–99 range.
        return -2;
    }
}
