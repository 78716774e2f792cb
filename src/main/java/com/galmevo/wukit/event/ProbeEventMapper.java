/*
 * Maps the native probe device-change event to PE_DEVICE_CHANGED and every other event to -2, the
 * value the mappers here return when they do not map an event.
 */
package com.galmevo.wukit.event;

import com.galmevo.wukit.data.Clib;

/**
 * 局域网设备探测事件的映射类, 映射到 PE_BEGIN 开始的Kit事件
 */
public class ProbeEventMapper extends BaseClibEventMapper {
    /** 探测到的设备列表变化 */
    public static final int PE_DEVICE_CHANGED = PE_BEGIN + 1;

    public ProbeEventMapper(String name, int careBegin, int careEnd) {
        super(name, careBegin, careEnd);
    }

    @Override
    public int doMapEvent(int event, int errNo) {
        switch (event) {
            case Clib.LDPE_DEVICE_CHANGED:
                return PE_DEVICE_CHANGED;
            default:
                return -2;
        }
    }
}
