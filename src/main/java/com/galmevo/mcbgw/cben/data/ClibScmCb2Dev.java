package com.galmevo.mcbgw.cben.data;

/**
 * 智控指示板 最小设备信息
 */
public class ClibScmCb2Dev implements Cloneable {
    /**
     * 指示板设备ID
     */
    public byte mId;
    /**
     * bit0: 设备是否在网关内创建
     * bit1: 配对状态.
     * bit2: 在线状态
     */
    public byte mFlag;
    public static String[] memberSequence() {
        return new String[] {"mId", "mFlag"};
    }

    /** 获取ID */
    public byte getId() {
        return mId;
    }
    /** 判断是否已创建 */
    public boolean isCreated() {
        return isHasBit(0);
    }
    /** 判断是否已配对 */
    public boolean isPaired() {
        return isHasBit(1);
    }
    /** 判断是否在线 */
    public boolean isOnline() {
        return isHasBit(2);
    }
    /** 判断是否有某个位标志 */
    private boolean isHasBit(int bit) {
        // Tests one bit of mFlag. For example, bit 2 uses mask 4, so mFlag 0x05 reads as created
        // and online but not paired.
        return ((1 << bit) & mFlag) != 0;
    }

    /**
     * Returns a shallow copy.
     * @return a shallow copy.
     */
    @Override
    protected ClibScmCb2Dev clone() throws CloneNotSupportedException {
        // Both fields are primitives, so the shallow copy shares nothing with the original.
        return (ClibScmCb2Dev) super.clone();
    }
}
