/*
 * Subscribes to four alarm event codes and hands each one to the shared AlarmEventHandler.
 */
package com.galmevo.alarm.event;

import com.galmevo.wukit.event.ClibEventHook;

/**
 * 报警事件的监听体
 */
public final class AlarmEventHook extends ClibEventHook {

    /**
     * 构造函数。
     *
     * @param hookName hook名称。
     */
    public AlarmEventHook(String hookName) {
        super(hookName);
        // The same four codes are listed in AlarmEventMapper and switched on in handleEvent, so
        // adding a code means updating all three.
        registerCareEvent(0, 1275);
        registerCareEvent(0, 1284);
        registerCareEvent(0, 2001);
        registerCareEvent(0, 2084);
    }

    @Override
    public boolean procEvent(int event, int handle, int result) {
        AlarmEventHandler.getInstance().handleEvent(event, handle, result);
        // Returns true for every event, even when no notification was pushed.
        return true;
    }
}
