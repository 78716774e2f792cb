/*
 * Drives an RGB light strip through one LightBeltInfo. Each setter edits the belt state or its
 * embedded LightRgb, then sends the whole object with the belt ctrl mode, which also switches the
 * light on. Colour setters move the mode to 7 unless it is already 86. Flick interval and pause
 * live on the belt info and go out with the same command.
 */
package com.galmevo.comm.light.ctrl;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.LightBeltInfo;
import com.galmevo.comm.light.data.element.LightRgb;
import com.galmevo.comm.light.impl.LightBeltInterface;
import com.galmevo.comm.light.impl.LightSendCmdInterface;

public class LightBeltRgbLightCmdCtrlImpl extends LightCmdCtrlImpl implements LightBeltInterface {

    private LightBeltInfo mBeltInfo;
    /**
     * This is the belt's own RGB element, so edits to it are part of what beltCtrl sends.
     */
    private LightRgb mLightRgb;

    public LightBeltRgbLightCmdCtrlImpl(@NonNull LightSendCmdInterface impl,
                                        @NonNull LightBeltInfo beltInfo) {
        super(impl, beltInfo);
        mBeltInfo = beltInfo;
        mLightRgb = beltInfo.getMcbLightRgb();
        // Resets the brightness held in the belt's RGB element. Nothing is sent until a setter
        // runs.
        mLightRgb.resetLightValue();
    }

    @Override
    public int setModeId(byte modeId) {

        byte current_mode = getModeId();
        // Choosing 86 while already in 86 stores 7 instead; for example, current 86 with modeId 86
        // gives 7. Any other pair is stored unchanged.
        if (current_mode == 86 && current_mode == modeId) {
            modeId = 7;
        }
        mBeltInfo.setModeId(modeId);
        return beltCtrl();
    }

    @Override
    public byte getModeId() {
        return mBeltInfo.getModeId();
    }

    @Override
    public int setRgbAndLight(int rgba, byte lightValue) {

        // Mode 86 is kept. Every other mode, including the scene modes, becomes 7 before the
        // colour is applied.
        if (getModeId() != 86) {
            mBeltInfo.setModeId((byte) 7);
        }
        mLightRgb.setRgb(rgba);
        mLightRgb.setLightValue(lightValue);
        return beltCtrl();
    }

    @Override
    public int setRgb(int rgba) {

        if (getModeId() != 86) {
            mBeltInfo.setModeId((byte) 7);
        }
        mLightRgb.setRgb((rgba));
        return beltCtrl();
    }

    @Override
    public int getRgb() {
        return mLightRgb.getRgb();
    }

    @Override
    public int setRgbLight(byte lightValue) {

        // Unlike the colour setters, brightness alone leaves the mode untouched.
        mLightRgb.setLightValue(lightValue);
        return beltCtrl();
    }

    @Override
    public byte getRgbLight() {
        return mLightRgb.getLightValue();
    }

    @Override
    public boolean isRgbCtrlMode() {
        byte modeId = getModeId();
        return modeId == 7 || modeId == 86;
    }

    @Override
    public boolean isRgbModeShowing() {
        return true;
    }

    @Override
    public boolean isRgbSceneMode() {
        byte modeId = getModeId();
        // Scene modes here are 1 to 6 and 65 to 71.
        return (modeId >= 1 && modeId <= 6)
                || (modeId >= 65 && modeId <= 71);
    }

    @Override
    public int setFlickInterval(int interval) {

        // A stored interval of 0 reads back as 1 through getFlickInterval, so 0 is mapped to 1 on
        // the way in as well.
        if (interval == 0) interval = 1;
        mBeltInfo.setFlickInterval(interval);
        return beltCtrl();
    }

    @Override
    public int getFlickInterval() {

        return (mBeltInfo.getFlickInterval() == 0) ? 1 : mBeltInfo.getFlickInterval();
    }

    @Override
    public int setFlickPause(boolean isPause) {

        // Flick type 0 means paused. The interval is rewritten through getFlickInterval, so a
        // stored 0 goes out as 1.
        mBeltInfo.setFlickType(isPause ? (byte) 0 : (byte) 1);
        mBeltInfo.setFlickInterval(getFlickInterval());
        return beltCtrl();
    }

    @Override
    public boolean getFlickPause() {

        return mBeltInfo.getFlickType() == 0;
    }

    private int beltCtrl() {
        return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_BELT);
    }
}
