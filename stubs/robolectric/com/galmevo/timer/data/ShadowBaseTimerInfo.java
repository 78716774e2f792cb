/*
 * Registers SimTimers' filler with the model when the class loads, and routes every set and delete
 * native to SimTimers, ignoring the class-name argument.
 */
package com.galmevo.timer.data;

import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.timer.SimTimers;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (tests only): the timer natives of sub-devices and Wi-Fi
 * devices, over com.galmevo.timer.SimTimers.
 */
@Implements(BaseTimerInfo.class)
public class ShadowBaseTimerInfo {
    static {
        SimModel.addFiller(new SimModel.Filler() {
            @Override
            public boolean fill(SimModel model, SimDevice dev, Object data) {
                return SimTimers.fillInfo(dev, data);
            }
        });
    }

    @Implementation
    protected static int jniMcbTimerSet(int devHandle, String className, ClibTimer timer) {
        return SimTimers.set(devHandle, timer);
    }

    @Implementation
    protected static int jniMcbTimerDel(int devHandle, short timerId) {
        return SimTimers.del(devHandle, timerId);
    }

    @Implementation
    protected static int jniWifiTimerSetV1(int devHandle, String className, ClibTimer timer) {
        return SimTimers.set(devHandle, timer);
    }

    @Implementation
    protected static int jniWifiTimerDelV1(int devHandle, short timerId) {
        return SimTimers.del(devHandle, timerId);
    }

    @Implementation
    protected static int jniWifiTimerSetV2(int devHandle, String className, ClibTimer timer) {
        return SimTimers.set(devHandle, timer);
    }

    @Implementation
    protected static int jniWifiTimerDelV2(int devHandle, short timerId) {
        return SimTimers.del(devHandle, timerId);
    }
}
