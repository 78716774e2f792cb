/*
 * Robolectric runs these bodies in place of CommLightModule's native calls; the gateway-light
 * calls answer RS_NOT_SUPPORT whenever SimLightGroups cannot be loaded, found or invoked, or
 * throws.
 */
package com.galmevo.comm.light;

import com.galmevo.wukit.data.Clib;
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

    /**
     * Segment switch, power-off memory, groups and remote keys: the gateway lights' model
     * (com.galmevo.mcblight.dev.SimLightGroups), found by name so this stand-in builds without it.
     */
    private static int lights(String method, Class<?>[] types, Object... args) {
        try {
            return (int) Class.forName("com.galmevo.mcblight.dev.SimLightGroups").getMethod(method, types)
                    .invoke(null, args);
        } catch (ReflectiveOperationException e) {
            return Clib.RS_NOT_SUPPORT;
        }
    }

    @Implementation
    protected static int jniMcbSetFenduan(int handle, boolean mode_off, boolean mode_on) {
        return lights("setFenduan", new Class<?>[]{int.class, boolean.class, boolean.class}, handle, mode_off, mode_on);
    }

    @Implementation
    protected static int jniMcbLightGroupCtrl(int handle, byte groupId, byte lightType, String className, BaseLight params) {
        return lights("groupCtrl", new Class<?>[]{int.class, byte.class, byte.class, BaseLight.class},
                handle, groupId, lightType, params);
    }

    @Implementation
    protected static int jniMcbLightRmtCtrl(int handle, int frommac, byte groupId, byte lightType, String className,
                                            BaseLight params) {
        return lights("remoteCtrl", new Class<?>[]{int.class, int.class, byte.class, byte.class, BaseLight.class},
                handle, frommac, groupId, lightType, params);
    }
}
