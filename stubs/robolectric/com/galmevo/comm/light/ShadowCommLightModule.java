package com.galmevo.comm.light;

import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (tests only): the lamp natives, over
 * com.galmevo.comm.light.SimLights, which also fills the lamps' light state.
 */
@Implements(CommLightModule.class)
public class ShadowCommLightModule {
    static {
        SimModel.addFiller(new SimModel.Filler() {
            @Override
            public boolean fill(SimModel model, SimDevice dev, Object data) {
                return SimLights.fillInfo(dev, data);
            }
        });
    }

    @Implementation
    protected static int jniMcbLightCtrl(int handle, byte lightType, String className, BaseLight params) {
        return SimLights.ctrl(handle, lightType, params);
    }

    @Implementation
    protected static int jniMcbQueryImpl(int handle, int queryType) {
        return SimLights.query(handle);
    }
}
