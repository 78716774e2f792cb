/*
 * One upcoming execution point reported for a timer set, with a validity flag, day, hour and
 * minute, and a formatter for the time of day.
 */
package com.galmevo.timer.data;

import com.galmevo.wukit.tools.system.SysUtils;

public class ClibTimerExecPoint implements Cloneable{
    public boolean mValid;
    public byte mDay;
    public byte mHour;
    public byte mMin;

    public static String[] memberSequence() {
        return new String[] {
                "mValid",
                "mDay",
                "mHour",
                "mMin",
        };
    }

    /************************ 提供给外部使用的方法 ******************************/

    public String getExecTime() {
        // Each part is zero-padded to two digits, so hour 7 and minute 5 give 07:05.
        return SysUtils.Text.format("%02d:%02d", mHour, mMin);
    }

    public boolean isValid() {
        return mValid;
    }

    public byte getDay() {
        return mDay;
    }

    public byte getHour() {
        return mHour;
    }

    public byte getMin() {
        return mMin;
    }

    @Override
    public ClibTimerExecPoint clone() throws CloneNotSupportedException {
        // A field-by-field copy is enough, since every field is a primitive.
        return (ClibTimerExecPoint) super.clone();
    }
}
