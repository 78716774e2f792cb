/*
 * Decodes a packed 32-bit alarm word into byte fields, each taken by shifting and masking one bit
 * range. Bits 4..0 are never read.
 */
package com.galmevo.wukong.impl;

public class WukongAlarmInfo {
    public byte mDirection;
    public byte mSpeed;
    public byte mTemp;
    public byte mKey;
    public byte mMode;
    public byte mOnoff;
    public byte mAction;
    public byte mTrigger;

    public WukongAlarmInfo(int value) {
        // For example, value 0x00A00000 gives mMode = (0xA00000 >> 20) & 0x7 = 2 and mOnoff =
        // (0xA00000 >> 23) & 0x1 = 1.
        mDirection = (byte)((value >> 5) & 0x7); // 方向(bit7--bit5)
        mSpeed = (byte)((value >> 8) & 0x7); // 风速(bit10--bit8)
        mTemp = (byte)((value >> 11) & 0x1F); // 温度(bit15--bit11)
        mKey = (byte)((value >> 16) & 0xF); // 按键ID(bit19--bit16)
        mMode = (byte)((value >> 20) & 0x7); // 工作模式(bit22--bit20)
        mOnoff = (byte)((value >> 23) & 0x1); // 开关状态(bit23)
        mAction = (byte)((value >> 24) & 0xF); // 电器进入条件类型(bit27--bit24)
        // The shift is arithmetic, but the 0xF mask still yields 0..15 for negative values.
        mTrigger = (byte)((value >> 28) & 0xF); // 进入或退出条件类型(bit31--bit28)
    }

    public boolean getOnoff() {
        return mOnoff != 0;
    }

    public byte getMode() {
        return mMode;
    }

    public byte getTemp() {
        return mTemp;
    }
}
