/*
 * Holds the state of a multi-group appliance: the group count, an on/off bitmask, a device type
 * byte and electricity info. isOpen reads one group's bit. clone deep-copies the electricity info.
 */
package com.galmevo.mcbwuneng.data;

public class ClibMcbWuneng implements Cloneable {
    public static String[] memberSequence() {
        return new String[] {
                "mGroupNum",
                /** 控制的用电器组数 */
                "mSwitchFlag",
                /** 每个用电组的开关，按bit表示各用电组，0为关，1为开 */
                "mDevType",
                /**
                 * 设备类型
                 */
                "mElecInfo",
                /** 用电信息 */
        };
    }

    /**
     * 用电器组数
     */
    public byte mGroupNum;
    /**
     * 每个用电组的开关，按bit表示各用电组，0为关，1为开，见 POWER_XXX
     */
    public int mSwitchFlag;
    /**
     * 设备类型
     */
    public byte mDevType;
    /**
     * 用电信息
     */
    public ClibMcbWnElecInfo mElecInfo;

    public final static byte POWER_MASK = 0x01;
    /** 用电组关闭*/
    public final static byte POWER_OFF = 0x00;
    /** 用电组打开*/
    public final static byte POWER_ON = 0x01;

    /**
     * 第 no 个用电组是否打开
     */
    public boolean isOpen(int no) {
        // Indexes at or beyond mGroupNum always read as off. For example, with mGroupNum 2 and
        // mSwitchFlag 0b101, isOpen(0) is true and isOpen(2) is false even though bit 2 is set.
        if (no >= mGroupNum) {
            return false;
        }
        return ((mSwitchFlag & (POWER_MASK << no)) != 0);
    }

    public byte getDevType() {
        return mDevType;
    }

    public ClibMcbWnElecInfo getElecInfo() {
        return mElecInfo;
    }

    @Override
    protected ClibMcbWuneng clone() throws CloneNotSupportedException {
        ClibMcbWuneng copy = (ClibMcbWuneng) super.clone();
        // Copies the electricity info when present, so the copy never shares it with the original.
        copy.mElecInfo = mElecInfo == null ? null : mElecInfo.clone();
        return copy;
    }
}
