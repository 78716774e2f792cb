package com.galmevo.scrm.data;

/**
 * 场景遥控器状态(C库拷贝): 电量、丢失标记和4个按键(上、右、下、左)
 */
public class CLibScrmState implements Cloneable {
    /* 电量百分比 */
    public byte mBattery;
    /* 是否标记为丢失 */
    public boolean mIsLost;
    /* 按键, 按键序号从1开始, 对应下标+1 */
    public CLibScrmKey[] mKeys;

    public static String[] memberSequence() {
        return new String[]{"mBattery", "mIsLost", "mKeys"};
    }

    /**
     * Deep copy: the key array and each key are cloned; null keys stay null.
     */
    @Override
    public CLibScrmState clone() throws CloneNotSupportedException {
        CLibScrmState cpy = (CLibScrmState) super.clone();
        if (mKeys != null) {
            cpy.mKeys = mKeys.clone();
            for (int i = 0; i < mKeys.length; i++) {
                cpy.mKeys[i] = mKeys[i] == null ? null : mKeys[i].clone();
            }
        }
        return cpy;
    }
}
