/*
 * Controls a cool-light-only lamp. Brightness lives in a LightC element and the mode on the
 * BaseLight, and both are sent together with the C_ONLY ctrl mode. Changing brightness or entering
 * night mode puts the light in mode 10.
 */
package com.galmevo.comm.light.ctrl;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.element.LightC;
import com.galmevo.comm.light.impl.LightCInterface;
import com.galmevo.comm.light.impl.LightSendCmdInterface;

public class LightCLightCmdCtrlImpl extends LightCmdCtrlImpl implements LightCInterface {

    private BaseLight mLight;
    private LightC mLightC;

    public LightCLightCmdCtrlImpl(@NonNull LightSendCmdInterface impl,
                                  @NonNull BaseLight light,
                                  @NonNull LightC lightC) {
        super(impl, light);
        mLight = light;
        mLightC = lightC;
        // Brightness is reset here. Nothing is sent.
        mLightC.resetLightValue();
    }

    @Override
    public int setLightValue(byte lightValue) {

        // Any brightness change forces mode 10, whatever mode was set before.
        mLight.setModeId((byte) 10);
        mLightC.setLightValue(lightValue);
        return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_C_ONLY);
    }

    @Override
    public byte getLightValue() {
        return mLightC.getLightValue();
    }

    @Override
    public int setNightMode() {

        // The base class also switches power on for this ctrl mode before sending.
        mLight.setPower(true);
        mLightC.setLightValue((byte)1);
        mLight.setModeId((byte) 10);
        return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_C_ONLY);
    }

    @Override
    public boolean isNightMode() {

        // Night mode is recognised only from state: mode 10 with brightness 1. So setLightValue(1)
        // also reads as night mode.
        return mLight.getModeId() == 10
                && mLightC.getLightValue() == (byte)0x01;
    }
}
