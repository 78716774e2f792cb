/*
 * Holds the air conditioner state mirrored from a native structure, together with constants for
 * work modes, temperature limits and fan speeds. The helpers step the mode and fan speed through
 * fixed cycles and map the stored speed to a display level. Every field is primitive, so clone
 * yields a fully independent copy.
 */
package com.galmevo.kxmaircon.data;

public class ClibKxmAirconStat implements Cloneable {
    // 空调的工作模式
    public static final byte KXM_WM_UNKNOWN = 0;   /**< 未定义 */
    public static final byte KXM_WM_COLD = 1;      /**< 制冷模式 */
    public static final byte KXM_WM_FAN_HOT = 2;   /**< 制热风模式 */
    public static final byte KXM_WM_WATER_HOT = 3; /**< 热水模式 */
    public static final byte KXM_WM_FAN_WATER_HOT = 4; /**< 制热风制热水 */
    public static final byte KXM_WM_XINFENG = 5; // 只有新风

    public static final byte KXM_TEMP_MAX = 35;
    public static final byte KXM_TEMP_MIN = 5;

    public static final byte KXM_POWER_COLD_TEMP = 28;
    public static final byte KXM_POWER_HOT_TEMP = 16;

    // 风速值
    public static final byte KXM_FS_UNKNOWN = 0; // 未知风速
    public static final byte KXM_FS_LOW = 1;     // 低风速
    public static final byte KXM_FS_MIDDLE = 2;  // 中风速
    public static final byte KXM_FS_HIGH = 3;    // 高风速
    public static final byte KXM_FS_AUTO = 4;    // 自动风速


    public boolean mOnoff;
    public byte mWorkMode;
    public byte mSetTemp;
    public byte mRoomTemp;
    public byte mFanSpeed;
    public boolean mEnergyCons;

    public static String[] memberSequence() {
        // 注意顺序与C代码中对应结构体一致，顺序不一致时出来的数值会有问题
        return new String[]{
                "mOnoff",
                "mWorkMode",
                "mSetTemp",
                "mRoomTemp",
                "mFanSpeed",
                "mEnergyCons",
        };
    }

    public boolean isOnoff() {
        return mOnoff;
    }

    public void setOnoff(boolean onoff) {
        this.mOnoff = onoff;
    }

    public byte getWorkMode() {
        return mWorkMode;
    }

    public void setWorkMode(byte workMode) {
        this.mWorkMode = workMode;
    }

    /**
     * Steps the mode 1→2→3→4→1. From 4, from KXM_WM_XINFENG (5) or from any negative value it
     * lands on KXM_WM_COLD, so this method never selects KXM_WM_XINFENG.
     */
    public void changeNextMode() {
        byte wm = (byte) (mWorkMode + 1);
        if(wm > 4 || wm < 1) {
            wm = 1;
        }
        setWorkMode(wm);
    }

    public byte getSetTemp() {
        return mSetTemp;
    }

    public void setSetTemp(byte setTemp) {
        this.mSetTemp = setTemp;
    }

    public byte getRoomTemp() {
        return mRoomTemp;
    }

    public byte getFanSpeed() {
        return mFanSpeed;
    }

    /**
     * Maps the stored speed onto a reversed display scale: LOW gives 3, MIDDLE 2 and HIGH 1, while
     * AUTO, UNKNOWN and any other value give 0.
     */
    public byte getShowFanSpeed() {
        byte speed = 0;
        switch (mFanSpeed) {
            case KXM_FS_LOW:
                speed = 3;
                break;
            case KXM_FS_MIDDLE:
                speed = 2;
                break;
            case KXM_FS_HIGH:
                speed = 1;
                break;
        }
        return speed;
    }

    public void setFanSpeed(byte st) {
        this.mFanSpeed = st;
    }

    /**
     * Cycles LOW→MIDDLE→HIGH→AUTO→LOW, and 0 moves to LOW. A negative value wraps to AUTO, because
     * -1 + 1 = 0 ≤ KXM_FS_UNKNOWN, and so does 127, whose increment overflows the byte to -128.
     */
    public void changeNextSpeed() {
        byte speed = (byte) (mFanSpeed + 1);
        if(speed > KXM_FS_AUTO) {
            speed = KXM_FS_LOW;
        } else if(speed <= KXM_FS_UNKNOWN) {
            speed = KXM_FS_AUTO;
        }
        setFanSpeed(speed);
    }

    public boolean isEnergyCons() {
        return mEnergyCons;
    }

    public void setEnergyCons(boolean energyCons) {
        this.mEnergyCons = energyCons;
    }

    /**
     * Fan control is refused only in KXM_WM_WATER_HOT; every other mode value, unknown ones
     * included, allows it.
     */
    public boolean isSupportControlWind() {
        return mWorkMode != ClibKxmAirconStat.KXM_WM_WATER_HOT;
    }

    @Override
    protected ClibKxmAirconStat clone() throws CloneNotSupportedException {
        return (ClibKxmAirconStat) super.clone();
    }
}
