/*
 * Exposes the device light's colour settings through the shared RGB interface. Each setter reads
 * the slave's light status, edits the mode id, colour or colour brightness, and sends the whole
 * status with command code 11. Setters return -1 and getters return 0 when the slave or its status
 * is missing. Mode 7 is the plain-colour mode, and ids 1–6 and 65–71 count as scene modes;
 * setModeId sends only those two groups.
 */
package com.galmevo.acoustoopticalarm.impl;

import com.galmevo.acoustoopticalarm.data.CLibAtpLightStat;
import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmSlave;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.wukit.tools.Log;

public class AcoustoopticLightRgbImpl implements LightRgbInterface {
    private AcoustoopticAlarmSlave mSlave;

    public AcoustoopticLightRgbImpl(AcoustoopticAlarmSlave dev){
        mSlave = dev;
    }

    @Override
    public int setRgbAndLight(int rgb, byte value) {
        if (mSlave == null) {
            return -1;
        }
        CLibAtpLightStat atpStat = mSlave.getLightStat();
        if (atpStat == null) {
            return -1;
        }
        atpStat.setModeId(7);
        atpStat.setRgb(rgb);
        // A brightness of 0 is replaced by 100: value 0 sends 100, while value 40 sends 40.
        atpStat.setRgbLightValue(value == 0 ? (byte) 100 : value);
        return mSlave.ctrlAtpLight((byte) 11, atpStat);
    }

    @Override
    public int setRgb(int rgb) {
        if (mSlave == null) {
            return -1;
        }
        CLibAtpLightStat atpStat = mSlave.getLightStat();
        if (atpStat == null) {
            return -1;
        }
        atpStat.setModeId(7);
        atpStat.setRgb(rgb);
        // Unlike setRgbAndLight, this keeps the stored brightness and raises it to 100 only when
        // it is 0.
        if (atpStat.getRgbLightValue() == 0) {
            atpStat.setRgbLightValue((byte) 100);
        }
        return mSlave.ctrlAtpLight((byte) 11, atpStat);
    }

    @Override
    public int getRgb() {
        if (mSlave == null) {
            return 0;
        }
        int rgb = 0;
        CLibAtpLightStat atpStat = mSlave.getLightStat();
        if (null != atpStat) {
            rgb = atpStat.getRgb();
        }
        return rgb;
    }

    @Override
    public int setRgbLight(byte value) {
        if (mSlave == null) {
            return -1;
        }
        CLibAtpLightStat atpStat = mSlave.getLightStat();
        if (atpStat == null) {
            return -1;
        }
        atpStat.setModeId(7);
        // Changing brightness also switches the mode id to 7, so a scene mode is left.
        atpStat.setRgbLightValue(value == 0 ? (byte) 100 : value);
        return mSlave.ctrlAtpLight((byte) 11, atpStat);
    }

    @Override
    public byte getRgbLight() {
        if (mSlave == null) {
            return 0;
        }
        byte light = 0;
        CLibAtpLightStat atpStat = mSlave.getLightStat();
        if (null != atpStat) {
            light = (byte) atpStat.getRgbLightValue();
        }
        return light;
    }

    @Override
    public boolean isRgbCtrlMode() {
        return getModeId() == 7;
    }

    @Override
    public boolean isRgbModeShowing() {
        // True for any mode except 0, 8, 9, 10 and 11. Mode 7 and the scene modes therefore count
        // as showing RGB, and the values 9 to 11 sent by the extra view helper do not.
        byte modeId = getModeId();
        return modeId != 8
                && modeId != 9
                && modeId != 10
                && modeId != 11
                && modeId != 0;
    }

    @Override
    public boolean isRgbSceneMode() {
        return isSceneModeId(getModeId());
    }

    private static boolean isSceneModeId(byte modeId) {
        // && binds tighter than ||, so this reads as 1..6 or 65..71. For example, 66 is a scene
        // mode, while 7 and 64 are not.
        return modeId >= 1
                && modeId <= 6
                || modeId >= 65
                && modeId <= 71;
    }

    @Override
    public int setModeId(byte modeId) {
        if (mSlave == null) {
            return -1;
        }
        CLibAtpLightStat atpStat = mSlave.getLightStat();
        if (atpStat == null) {
            return -1;
        }
        // The mode id and brightness are written into the status before the id is checked. An
        // unsupported id only reaches the log and returns -1, and nothing is sent.
        atpStat.setModeId(modeId);
        if (atpStat.getRgbLightValue() == 0) {
            atpStat.setRgbLightValue((byte) 100);
        }
        if (modeId == 7) {
            // 纯彩灯模式
            return mSlave.ctrlAtpLight((byte) 11, atpStat);
        } else if (isSceneModeId(modeId)) {
            // 彩灯情景模式，需要设置rgb值
            int rgb = getColorByModeId(modeId);
            // Only ids 1 to 6 have a preset colour. Ids 65 to 71 get 0 here and keep the current
            // rgb.
            if (rgb != 0) {
                atpStat.setRgb(rgb);
            }
            return mSlave.ctrlAtpLight((byte) 11, atpStat);
        }
        Log.Activity.e("DEBUG cannot support set mode_id = " + modeId);
        return -1;
    }

    @Override
    public byte getModeId() {
        if (mSlave == null) {
            return 0;
        }
        byte mode = 0;
        CLibAtpLightStat atpStat = mSlave.getLightStat();
        if (null != atpStat) {
            mode = (byte) atpStat.getModeId();
        }
        return mode;
    }

    /**
     * Returns the preset colour for scene ids 1 to 6, and 0 for any other id, meaning no preset.
     */
    private static int getColorByModeId(byte modeId) {
        switch (modeId) {
            case 1:
                return 0xFFFFFF;
            case 2:
                return 0x3949AB;
            case 3:
                return 0xFFCD40;
            case 4:
                return 0x1DE9B6;
            case 5:
                return 0xF29311;
            case 6:
                return 0xF06292;
            default:
                return 0;
        }
    }
}
