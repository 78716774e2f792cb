package com.galmevo.alarm;

import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (tests only): the alarm module, and the alarm fields of
 * device infos filled from com.galmevo.alarm.SimAlarm.
 */
@Implements(CommAlarmModule.class)
public class ShadowCommAlarmModule {
    static {
        SimModel.addFiller(new SimModel.Filler() {
            @Override
            public boolean fill(SimModel model, SimDevice dev, Object data) {
                return SimAlarm.fillInfo(dev, data);
            }
        });
    }

    @Implementation
    protected static int jniInitModule() {
        return 0;
    }
}
