/*
 * Carries the IR state: mode-switch support, the current IR mode and pair id, the panel and
 * learn-key arrays, and the learnt-key record. The IR_MODE constants are the values for
 * mCurIrMode. clone() replaces both arrays and the learnt-key record with clones, so the copy does
 * not share those arrays with the source.
 */
package com.galmevo.wukong.data;

/**
 * <p>旺空IR属性</p>
 */
public class ClibWukongIr implements Cloneable {

    /**
     * 最大学习码数量
     */
    public static final int MAX_LEARN_KEY_NUM = 20;

    /**
     * IR模式-云端
     */
    public static final byte IR_MODE_CLOUD = 0;

    /**
     * IR模式-桔子
     */
    public static final byte IR_MODE_WIND = 1;

    /**
     * IR模式-配对开关
     */
    public static final byte IR_MODE_ONOFF = 2;

    /**
     * 24位学习码快捷方式
     */
    public static final byte FLAG_SHOTCUT = 0x10;
    public static final byte FLAG_LEARN_CODE = 0x21;
    public static final byte FLAG_LEARN_SUCCESS_CODE = 0x29;

    /**
     * 是否支持IR模式切换
     */
    public boolean mCanSwitchIrMode;

    /**
     * 当前IR模式
     * @see #IR_MODE_CLOUD
     * @see #IR_MODE_WIND
     * @see #IR_MODE_ONOFF
     */
    public byte mCurIrMode;

    /**
     * 当前配对ID
     */
    public short mCurPairId;

    /**
     * IR面板属性列表
     */
    public ClibWukongIrPanel[] mPairPanels;

    /**
     * 自定义学习码列表
     */
    public ClibWukongIrKey[] mLearnKeys;

    /**
     * 是否支持学习多个快照码
     */
    public boolean mIsSupportSnapshotLearn;

    /**
     * 学习码有效标记
     */
    public boolean mLearntDataValid;

    /**
     * 学习码属性
     */
    public ClibWukongLearntKey mLearntKey;

    /**
     * Lists all eight fields in declaration order.
     */
    public static String[] memberSequence() {
        return new String[]{"mCanSwitchIrMode", "mCurIrMode", "mCurPairId", "mPairPanels", "mLearnKeys",
                "mIsSupportSnapshotLearn", "mLearntDataValid", "mLearntKey"};
    }

    /**
     * 是否支持IR模式切换
     * @return 返回ture, 表示支持
     */
    public boolean isCanSwitchIrMode() {
        return mCanSwitchIrMode;
    }

    /**
     * 获取旺空当前IR模式
     * @return 返回当前IR模式
     * @see #IR_MODE_CLOUD
     * @see #IR_MODE_WIND
     * @see #IR_MODE_ONOFF
     */
    public byte getCurIrMode() {
        return mCurIrMode;
    }

    /**
     * 获取当前使用的IR ID
     * @return 返回当前使用的IR ID
     */
    public short getCurPairId() {
        return mCurPairId;
    }

    /**
     * 获取自定义学习码列表
     * @return 返回自定义学习码列表
     */
    public ClibWukongIrKey[] getLearnKeys() {
        // Returns the live array, which may be null; changing its entries changes this object.
        return mLearnKeys;
    }

    @Override
    public ClibWukongIr clone() throws CloneNotSupportedException {
        // super.clone() leaves both arrays and mLearntKey shared with the source; each one is
        // replaced below.
        ClibWukongIr newObj = (ClibWukongIr) super.clone();
        if (mPairPanels != null) {
            newObj.mPairPanels = mPairPanels.clone();
            // Every panel entry is cloned, so the array must hold no null entries.
            for (int i=0; i<mPairPanels.length; ++i)
                newObj.mPairPanels[i] = mPairPanels[i].clone();
        }
        if (mLearnKeys != null) {
            newObj.mLearnKeys = mLearnKeys.clone();
            for (int i=0; i<mLearnKeys.length; ++i)
                newObj.mLearnKeys[i] = mLearnKeys[i].clone();
        }
        // A null learnt key stays null in the copy instead of throwing.
        newObj.mLearntKey = mLearntKey == null ? null : mLearntKey.clone();
        return newObj;
    }
}
