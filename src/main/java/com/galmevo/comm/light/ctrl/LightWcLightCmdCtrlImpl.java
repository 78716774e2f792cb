/*
 * Controls a single warm/cool lamp. Cold and brightness live in one LightWc element, and the mode
 * and DA flag live on the BaseLight. Every sending path uses the WC_UPPER ctrl mode. Cold changes
 * keep the mode within 9, 10 and 11, falling back to 9. setModeId only sends for those three
 * modes.
 */
package com.galmevo.comm.light.ctrl;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.element.LightWc;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.impl.LightWcInterface;

public class LightWcLightCmdCtrlImpl extends LightCmdCtrlImpl implements LightWcInterface {

    private LightWc mLightWc;

    public LightWcLightCmdCtrlImpl(@NonNull LightSendCmdInterface impl,
                                   @NonNull BaseLight light,
                                   @NonNull LightWc lightWc) {
        super(impl, light);
        mLightWc = lightWc;
        // Brightness is reset here. Nothing is sent.
        mLightWc.resetLightValue();
    }

    private byte getCtrlModeId() {

        // Mode 8, or any other mode outside 9 to 11, becomes 9.
        return isWcCtrlMode() ? getModeId() : (byte) 9;
    }

    @Override
    public int setModeId(byte modeId) {

        mBaseLight.setModeId(modeId);
        // The mode picks the cold value through BaseLight.getColdValueByModeId, and brightness
        // goes to 100. Modes outside 9 to 11 are stored but not sent, and the call returns -1.
        mLightWc.setCold(BaseLight.getColdValueByModeId(modeId));
        mLightWc.setColdLight((byte) 100);
        if (isWcCtrlMode()) {
            return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_WC_UPPER);
        }
        return -1;
    }

    @Override
    public byte getModeId() {

        return mBaseLight.getModeId();
    }

    @Override
    public int setColdAndLight(byte cold, byte coldLight) {

        mBaseLight.setModeId(getCtrlModeId());
        mLightWc.setCold(cold);
        mLightWc.setColdLight(coldLight);
        return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_WC_UPPER);
    }

    @Override
    public int setCold(byte cold) {

        // Cold is stored before the mode here, the reverse of setColdAndLight. Both steps finish
        // before sending.
        mLightWc.setCold(cold);
        mBaseLight.setModeId(getCtrlModeId());
        return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_WC_UPPER);
    }

    @Override
    public byte getCold() {
        return mLightWc.getCold();
    }

    @Override
    public int setColdLight(byte coldLight) {

        // Brightness alone leaves the mode unchanged, so night mode 8 stays set.
        mLightWc.setColdLight(coldLight);
        return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_WC_UPPER);
    }

    @Override
    public byte getColdLight() {
        return mLightWc.getColdLight();
    }

    @Override
    public boolean isWcCtrlMode() {
        byte modeId = getModeId();
        return modeId == 9 || modeId == 11 || modeId == 10;
    }

    @Override
    public int setDaEnable(boolean enable) {

        // Enabling writes flag 3 and disabling writes 1, replacing the whole flag byte.
        // isDaEnabled tests bit 2: 3 & 2 = 2 reads true, and 1 & 2 = 0 reads false.
        int flag = enable ? 3 : 1;
        mBaseLight.setFlag((byte) flag);
        return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_WC_UPPER);
    }

    @Override
    public boolean isDaEnabled() {
        return (mBaseLight.getFlag() & 2) == 2;
    }

    @Override
    public int setNightMode() {

        mBaseLight.setPower(true);
        // Night mode is cold 50, brightness 1 and mode 8. isNightMode checks only the mode.
        mLightWc.setCold((byte) 50);
        mLightWc.setColdLight((byte) 1);
        mBaseLight.setModeId((byte) 8);

        return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_WC_UPPER);
    }

    @Override
    public boolean isNightMode() {

        return getModeId() == 8;
    }
}
