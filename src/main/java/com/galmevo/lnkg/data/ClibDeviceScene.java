package com.galmevo.lnkg.data;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <p> 联动设备场景设置结构体 </p>
 */
public class ClibDeviceScene implements Cloneable {

    /**
     * 默认场景id
     */
    public static final int DEF_SCENE_ID1 = 5;

    /**
     * 默认场景id
     */
    public static final int DEF_SCENE_ID2 = 6;

    public boolean mValid;
    // 是否有效
    public int mSceneId;
    // 所属场景id
    public byte mFadePercent;
    // 所有灯场景亮灭百分比
    public ClibDeviceSceneRule[] mRules;
    // 场景规则

    public static String[] memberSequence() {
        // These strings must match the public field names exactly and stay in this order.
        return new String[]{
                "mValid",
                "mSceneId",
                "mFadePercent",
                "mRules"};
    }

    /**
     * The copy gets a new mRules array from SysUtils.Arrays.copy, so replacing entries in it
     * leaves the original's array unchanged.
     */
    @Override
    public ClibDeviceScene clone() throws CloneNotSupportedException {
        ClibDeviceScene dev = (ClibDeviceScene) super.clone();
        // 深克隆
        dev.mRules = SysUtils.Arrays.copy(mRules);
        return dev;
    }

    /**
     * 判断是否场景有效
     *
     * @return 返回true表示有效
     */
    public boolean isValid() {
        // mValid is read as stored. This class never derives it from mRules.
        return mValid;
    }

    /**
     * 设置场景的有效性
     *
     * @param valid 是否有效
     */
    public void setValid(boolean valid) {
        mValid = valid;
    }

    /**
     * 获取场景id
     *
     * @return 返回场景id
     */
    public int getSceneId() {
        return mSceneId;
    }

    /**
     * 设置场景id
     *
     * @param sceneId id
     */
    public void setSceneId(int sceneId) {
        mSceneId = sceneId;
    }

    /**
     * 获取淡显百分比
     *
     * @return 返回淡显百分比
     */
    public byte getFadePercent() {
        return mFadePercent;
    }

    /**
     * 设置设置百分比
     *
     * @param percent 淡显百分比
     */
    public void setFadePercent(byte percent) {
        // The value is a signed byte, so only -128 to 127 fit without wrapping.
        mFadePercent = percent;
    }

    /**
     * 获取场景规则对象列表
     *
     * @return 返回场景规则对象列表
     */
    public ClibDeviceSceneRule[] getRules() {
        return mRules;
    }

    /**
     * 设置场景规则对象列表
     *
     * @param rules 规则对象列表
     */
    public void setRules(ClibDeviceSceneRule[] rules) {
        mRules = rules;
    }
}
