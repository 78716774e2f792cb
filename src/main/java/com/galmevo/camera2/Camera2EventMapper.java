/*
 * Moves camera events into the UI event range by adding the fixed gap between the two ranges.
 */
package com.galmevo.camera2;

import com.galmevo.wukit.event.BaseClibEventMapper;

/**
 * 摄像头视频事件(200~299)映射为界面事件(1500~1599): 事件号加上两段的差值, 如202 -> 1502
 */
public class Camera2EventMapper extends BaseClibEventMapper {
    private static final String NAME = "camera2_event_mapper";

    public Camera2EventMapper(int eventBegin, int eventEnd) {
        super(NAME, eventBegin, eventEnd);
    }

    @Override
    public int doMapEvent(int event, int errNo) {
        // Using the ranges in the class comment, 202 becomes 1502; errNo does not affect the
        // result.
        return event - PE_BEGIN + CAMR_EVENT_BEGIN;
    }
}
