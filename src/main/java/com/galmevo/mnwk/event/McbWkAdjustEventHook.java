/*
 * Registers events 68, 70 and 79 for handle 0 when constructed. procEvent answers true for exactly
 * those three and false for any other event.
 */
package com.galmevo.mnwk.event;

import com.galmevo.wukit.event.ClibEventHook;

/**
 * 说明：校准事件钩子, 让库的校准结果事件(68, 70, 79)经 {@link McbWkAdjustEventMapper} 上报
 */
public class McbWkAdjustEventHook extends ClibEventHook {

    public McbWkAdjustEventHook(String name) {
        super(name);
        // 所有设备的校准事件
        registerCareEvent(0, 68);
        registerCareEvent(0, 70);
        registerCareEvent(0, 79);
    }

    @Override
    public boolean procEvent(int event, int handle, int errno) {
        return event == 68 || event == 70 || event == 79;
    }
}
