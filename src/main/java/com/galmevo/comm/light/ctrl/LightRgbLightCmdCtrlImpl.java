/*
 * Controls an RGB lamp through a LightRgb element and the BaseLight mode. Colour and brightness
 * setters store their value and then call setModeId(7), so each direct change ends in mode 7 and
 * is sent with the RGB ctrl mode. setModeId also sends scene modes, giving modes 1 to 6 a preset
 * colour. It returns -1 for modes outside these ranges.
 */
package com.galmevo.comm.light.ctrl;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.element.LightRgb;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.wukit.tools.Log;

public class LightRgbLightCmdCtrlImpl extends LightCmdCtrlImpl implements LightRgbInterface {

    private LightRgb mLightRgb;

    public LightRgbLightCmdCtrlImpl(@NonNull LightSendCmdInterface impl,
                                    @NonNull BaseLight light,
                                    @NonNull LightRgb lightRgb) {
        super(impl, light);
        // Unlike the other controllers, brightness is not reset here.
        mLightRgb = lightRgb;
    }

    @Override
    public int setModeId(byte modeId) {
        mBaseLight.setModeId(modeId);

        // A zero brightness becomes 100 before sending, so setRgbLight(0) ends up sending 100.
        if (mLightRgb.getLightValue() == 0) {
            mLightRgb.setLightValue((byte)100);
        }

        if (isRgbCtrlMode()) {
            return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_RGB);
        } else if (isRgbSceneMode()) {

            int rgb = getColorByModeId(mBaseLight.getModeId());
            // Modes 65 to 72 have no preset (0), so the current colour is kept.
            if (rgb != 0) {
                mLightRgb.setRgb(rgb);
            }
            return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_RGB);
        }

        // The rejected mode is already stored on the light, so getModeId reports it after -1 is
        // returned.
        Log.Fragment.e("cannot support set mode_id " + modeId);
        return -1;
    }

    @Override
    public byte getModeId() {

        return mBaseLight.getModeId();
    }

    @Override
    public int setRgbAndLight(int rgb, byte lightValue) {

        mLightRgb.setRgb(rgb);
        // Here 0 is stored as 1, whereas setRgbLight's 0 is turned into 100 by setModeId.
        mLightRgb.setLightValue(lightValue == 0 ? (byte)1 : lightValue);
        return setModeId((byte) 7);
    }

    @Override
    public int setRgb(int rgb) {

        mLightRgb.setRgb(rgb);
        return setModeId((byte) 7);
    }

    @Override
    public int getRgb() {
        return mLightRgb.getRgb();
    }

    @Override
    public int setRgbLight(byte lightValue) {

        mLightRgb.setLightValue(lightValue);
        return setModeId((byte) 7);
    }

    @Override
    public byte getRgbLight() {

        return mLightRgb.getLightValue();
    }

    @Override
    public boolean isRgbCtrlMode() {

        return mBaseLight.getModeId() == 7;
    }

    @Override
    public boolean isRgbModeShowing() {
        byte modeId = mBaseLight.getModeId();
        // Shown for every mode except 8, 9, 10 and 11.
        return !(modeId == 8 || modeId == 10 || modeId == 11 || modeId == 9);
    }

    @Override
    public boolean isRgbSceneMode() {

        byte modeId = mBaseLight.getModeId();
        return (modeId >= 1 && modeId <= 6)
                || (modeId >= 65 && modeId <= 72);
    }

    /**
     * Presets are 0xRRGGBB values with the top byte zero. Any mode other than 1 to 6 returns 0,
     * meaning no preset.
     */
    private static int getColorByModeId(byte modeId) {
        switch (modeId) {
            case 1:
                return 0xFFFFFF;//白色
            case 2:
                return 0x3949AB;//蓝色
            case 3:
                return 0xFFCD40;//黄色
            case 4:
                return 0x1DE9B6;//青色
            case 5:
                return 0xF29311;//橙色
            case 6:
                return 0xF06292;   //粉色
            default:
                return 0;
        }
    }
}
