/*
 * Holds a snapshot of the device state in the field order the native layer copies, with
 * temperatures stored as shorts in tenths of a degree. Getters divide by 10 for display.
 * getSetTemp and setSetTemp pick the stored temperature that belongs to the current work mode, and
 * the changeNext methods cycle the three mode groups with wrap-around.
 */
package com.galmevo.lkaircon.data;

public class ClibLkAirconStat implements Cloneable {
    public static final byte LK_WM_HOT = 0;
    public static final byte LK_WM_COLD = 1;
    public static final byte LK_WM_AERATION = 2;

    public static final byte LK_SM_CONST_TEMP = 0;
    public static final byte LK_SM_LOW_CONSUMPTION = 1;
    public static final byte LK_SM_LEAVE_HOME = 2;

    public static final byte LK_FS_LOW = 0;
    public static final byte LK_FS_MID = 1;
    public static final byte LK_FS_HIGH = 2;


    public boolean mOnoff;
    public boolean mChildLock;
    public short mHouseTemp;           // 室温,单位: 温度*10
    public short mConstTemp;           // 定温温度,单位: 温度*10
    public short mGoOutTemp;           // 离家温度,单位: 温度*10
    public short mSaveTemp;            // 低能耗温度,单位: 温度*10
    public byte mHumidity;                 // 湿度
    public byte mWorkMode;
    public byte mRunMode;
    public byte mWindSpeed;

    /**
     * Names the fields in the exact copy order; renaming or reordering a field means changing this
     * list to match.
     */
    public static String[] memberSequence() {
        return new String[] { 	    // 发送结构体的顺序
                "mOnoff",
                "mChildLock",
                "mHouseTemp",
                "mConstTemp",
                "mGoOutTemp",
                "mSaveTemp",
                "mHumidity",
                "mWorkMode",
                "mRunMode",
                "mWindSpeed",
        };
    }

    /**
     * The timer shares these limits: it converts with TEMP_RATE of 10 and passes its value along
     * with the 5.0 and 35.0 bounds.
     */
    public static final int LK_TEMP_DIGIT = 1;          // 温度小数点位数
    public static final float LK_TEMP_MIN = 5.0f;       // 最低温度
    public static final float LK_TEMP_MAX = 35f;        // 最高温度
    public static final float LK_TEMP_STEP = 0.5f;      // 温度步进
    public static final float TEMP_RATE = 10.0f;        // 数据倍率


    public boolean isOnoff() {
        return mOnoff;
    }

    public void setOnoff(boolean mOnoff) {
        this.mOnoff = mOnoff;
    }

    public boolean isChildLock() {
        return mChildLock;
    }

    public void setChildLock(boolean mChildLock) {
        this.mChildLock = mChildLock;
    }

    public float getHouseTemp() {
        // Converts tenths to degrees, so a stored 235 reads as 23.5.
        return mHouseTemp/10.0f;
    }

    public byte getRunMode() {
        return mRunMode;
    }

    public float getConstTemp() {
        return mConstTemp/10.0f;
    }

    public float getGoOutTemp() {
        return mGoOutTemp/10.0f;
    }

    public float getSaveTemp() {
        return mSaveTemp/10.0f;
    }

    public byte getHumidity() {
        return mHumidity;
    }

    public byte getWorkMode() {
        return mWorkMode;
    }

    public void setWorkMode(byte mWorkMode) {
        this.mWorkMode = mWorkMode;
    }

    public void setRunMode(byte mRunMode) {
        this.mRunMode = mRunMode;
    }

    public byte getWindSpeed() {
        return mWindSpeed;
    }

    /**
     * Maps speed to a display level in reverse order: low 0 shows 3, mid 1 shows 2, high 2 shows
     * 1, and any other stored value shows 0.
     */
    public byte getShowWindSpeed() {
        byte showWindSpd = 0;
        switch (mWindSpeed) {
            case LK_FS_LOW:
                showWindSpd = 3;
                break;
            case LK_FS_MID:
                showWindSpd = 2;
                break;
            case LK_FS_HIGH:
                showWindSpd = 1;
                break;
        }
        return showWindSpd;
    }

    /**
     * Private, so code outside the class changes the speed only through changeNextSpeed.
     */
    private void setWindSpeed(byte mWindSpeed) {
        this.mWindSpeed = mWindSpeed;
    }

    public float getSetTemp() {
        short realTemp = 0;
        // Hot mode reads the constant temperature, cold reads the low-consumption value and
        // aeration reads the leave-home value; any other mode yields 0.0.
        switch (mWorkMode) {
            case LK_WM_HOT:
                realTemp = mConstTemp;
                break;
            case LK_WM_COLD:
                realTemp = mSaveTemp;
                break;
            case LK_WM_AERATION:
                realTemp = mGoOutTemp;
                break;
        }
        return realTemp/10.0f;
    }

    public void setSetTemp(float newTemp) {
        switch (mWorkMode) {
            case LK_WM_HOT:
                // The cast truncates toward zero, so 23.5 stores 235. In any mode other than these
                // three, nothing is written.
                mConstTemp = (short) (newTemp * 10);
                break;
            case LK_WM_COLD:
                mSaveTemp = (short)(newTemp * 10);
                break;
            case LK_WM_AERATION:
                 mGoOutTemp = (short)(newTemp * 10);
                break;
        }
    }

    public void changeNextWorkMode() {
        byte nextWorkMode = (byte)(mWorkMode + 1);
        // Wraps past aeration back to hot: 2 becomes 3 and resets to 0. A stored 127 overflows to
        // -128 and also resets to hot.
        if (nextWorkMode > LK_WM_AERATION || nextWorkMode < LK_WM_HOT) {
            nextWorkMode = LK_WM_HOT;
        }
        setWorkMode(nextWorkMode);
    }

    public void changeNextRunMode() {
        byte nextRunMode = (byte)(mRunMode + 1);
        if (nextRunMode > LK_SM_LEAVE_HOME || nextRunMode < LK_SM_CONST_TEMP) {
            nextRunMode = LK_SM_CONST_TEMP;
        }
        setRunMode(nextRunMode);
    }

    public void changeNextSpeed() {
        byte nextSpeed = (byte)(mWindSpeed + 1);
        if (nextSpeed > LK_FS_HIGH || nextSpeed < LK_FS_LOW) {
            nextSpeed = LK_FS_LOW;
        }
        setWindSpeed(nextSpeed);
    }


    @Override
    protected ClibLkAirconStat clone() throws CloneNotSupportedException {
        // A shallow copy is enough here because every instance field is a primitive.
        return (ClibLkAirconStat)super.clone();
    }

}
