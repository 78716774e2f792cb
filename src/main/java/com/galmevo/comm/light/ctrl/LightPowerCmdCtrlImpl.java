/*
 * Turns a light on or off by setting its power field and sending the whole BaseLight with the
 * POWER_SWITCH ctrl mode. That is the one mode for which the base class leaves power as set.
 * getPower returns the locally held value.
 */
package com.galmevo.comm.light.ctrl;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.impl.LightSendCmdInterface;

public class LightPowerCmdCtrlImpl extends LightCmdCtrlImpl implements LightPowerInterface {

    public LightPowerCmdCtrlImpl(@NonNull LightSendCmdInterface impl,
                                 @NonNull BaseLight light) {
        super(impl, light);
    }

    @Override
    public int setPower(boolean power) {

        mBaseLight.setPower(power);
        // The rest of the light's state, such as its mode, goes out unchanged with this command.
        return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_POWER_SWITCH);
    }

    @Override
    public boolean getPower() {
        return mBaseLight.getPower();
    }
}
