/*
 * Extends the generic timer record with an aircon mode and temperature, and memberSequence lists
 * seven inherited fields ahead of the two new ones. The accessors keep mode within
 * KXM_WM_COLD..KXM_WM_FAN_WATER_HOT and temperature within KXM_TEMP_MIN..KXM_TEMP_MAX. The type
 * code decides on/off state, period status and the defaults that setType applies.
 */
package com.galmevo.kxmaircon.data;

import com.galmevo.timer.data.ClibTimer;

public class ClibKxmAirconTimer extends ClibTimer {
    public byte mMode;
    public byte mTemp;


    public static String[] memberSequence() {
        // 注意顺序与C代码中对应结构体一致，顺序不一致时出来的数值会有问题
        return new String[]{
                "mId",
                "mEnable",
                "mType",
                "mHour",
                "mMin",
                "mWeek",
                "mDuration",
                "mMode",
                "mTemp"
        };
    }

    public byte getMode() {
        byte md = this.mMode;
        // A stored 0 reads as KXM_WM_COLD without changing the field.
        if(md == 0) {
            md = ClibKxmAirconStat.KXM_WM_COLD;
        }
        return md;
    }

    public void setMode(byte mode) {
        // Any mode outside 1..4, KXM_WM_XINFENG (5) included, is stored as KXM_WM_COLD.
        if(mode <= 0 || mode > ClibKxmAirconStat.KXM_WM_FAN_WATER_HOT) {
            mode = ClibKxmAirconStat.KXM_WM_COLD;
        }
        this.mMode = mode;
    }

    public byte getTemp() {
        byte temp = this.mTemp;
        // Clamps to 5..35 and also writes the clamped value back, so a timer whose mTemp is 0, as
        // after setType, reads 5 and stores 5.
        if(temp < ClibKxmAirconStat.KXM_TEMP_MIN) {
            temp = ClibKxmAirconStat.KXM_TEMP_MIN;
            this.mTemp = ClibKxmAirconStat.KXM_TEMP_MIN;
        } else if(temp > ClibKxmAirconStat.KXM_TEMP_MAX) {
            temp = ClibKxmAirconStat.KXM_TEMP_MAX;
            this.mTemp = ClibKxmAirconStat.KXM_TEMP_MAX;
        }
        return temp;
    }

    /**
     * Reads the same mTemp byte as unsigned and without clamping: a stored -56 returns 200.
     */
    public short getPM25(){
        return (short)(mTemp & 0xff);
    }

    public void setTemp(short temp) {
        // Because the parameter is a short, out-of-byte values are clamped before the cast: 300
        // becomes 35 and -4 becomes 5.
        if(temp < ClibKxmAirconStat.KXM_TEMP_MIN) {
            temp = ClibKxmAirconStat.KXM_TEMP_MIN;
        } else if(temp > ClibKxmAirconStat.KXM_TEMP_MAX) {
            temp = ClibKxmAirconStat.KXM_TEMP_MAX;
        }
        this.mTemp = (byte) temp;
    }

    /**
     * Types 1, 3, 4 and 5 count as on; type 2 and any other code count as off.
     */
    public boolean isOnoff() {
        if(mType == 1) {
            return true;
        } else if(mType == 3) {
            return true;
        } else if(mType == 2) {
            return false;
        } else if(mType == 4) {
            return true;
        } else if(mType == 5) {
            return true;
        }
        return false;
    }

    /**
     * Switching on turns type 2 into 5, and switching off turns types 1 and 5 into 2. Period types 3 and 4 and unknown types are
     * left as they are.
     */
    public void setOnOff(boolean on) {
        if(on && mType == 2) {
            mType = 5;
        } else if(!on && (mType == 1
                || mType == 5)) {
            mType = 2;
        }
    }

    @Override
    public boolean isPeriod() {
        return mType == 3
                || mType == 4;
    }

    @Override
    public void setType(short type) {
        super.setType(type);
        // Every listed type clears mode and temperature. Period types 3 and 4 get a duration of 60
        // and the others get 0, while unlisted types keep all three fields.
        switch (mType) {
            case 2:
                mDuration = 0;
                mMode = 0;
                mTemp = 0;
                break;
            case 1:
                mDuration = 0;
                mMode = 0;
                mTemp = 0;
                break;
            case 3:
                mDuration = 60;
                mMode = 0;
                mTemp = 0;
                break;
            case 5:
                mDuration = 0;
                mMode = 0;
                mTemp = 0;
                break;
            case 4:
                mDuration = 60;
                mMode = 0;
                mTemp = 0;
                break;
            default:
                break;
        }
    }

    @Override
    public ClibKxmAirconTimer clone() throws CloneNotSupportedException {
        return (ClibKxmAirconTimer) super.clone();
    }
}
