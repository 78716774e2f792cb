/*
 * Describes the line and switch layout of a switch panel. The constructor fixes the maximum line
 * count and the total switch count. Chained setters, each returning this, fill in the fan-lamp,
 * single-switch and LHXCount values and the mutex style. The isAll checks compare a per-kind count
 * with the total.
 */
package com.galmevo.decouple.lnkg.data;

import com.galmevo.decouple.lnkg.LnkgUiDataBase;

/**
 * 线数相关数据
 *
 */
public class CircuitCount extends LnkgUiDataBase
{
    /**
     * UI type values of the UT_ kind used as mediator keys.
     */
    public static final int UT_SWITCH_PANEL_CONTROL = 13;
    public static final int UT_SWITCH_PANEL_TRIGGER = 32;
    /**
     * 互斥样式
     */
    public static final int STYLE_MUTEX_YS = 1;

    /**
     * Stays 0 until LHXCount is called.
     */
    private int mLHXCount;
    /**
     * 扇灯数
     */
    private int mFanLampCount;
    /**
     * 普通开关数
     */
    private int mSingleSwitchCount;

    /**
     * 支持的总开关数
     */
    private int mSwitchCount;
    /**
     * 组合逻辑下的最大线数
     */
    private int mMaxLine;

    /**
     * 互斥样式
     */
    private int mMutexStyle = -1;


    /**
     * 构造函数
     *
     * @param maxLine    最大线数
     * @param switchCount 总的开关数量
     */
    public CircuitCount(int maxLine, int switchCount) {
        super();
        this.mMaxLine = maxLine;
        this.mSwitchCount = switchCount;
    }

    /**
     * 设置扇灯数量
     *
     * @param fanLampCount 扇灯数量
     */
    public CircuitCount fanLampCount(int fanLampCount) {
        this.mFanLampCount = fanLampCount;
        return this;
    }

    /**
     * 单开关数量
     *
     * @param singleSwitchCount 单开关数量
     */
    public CircuitCount singleSwitchCount(int singleSwitchCount) {
        this.mSingleSwitchCount = singleSwitchCount;
        return this;
    }

    /**
     * Returns this, like the other setters, so the values can be chained after the constructor.
     */
    public CircuitCount LHXCount(int lhxCount) {
        this.mLHXCount = lhxCount;
        return this;
    }

    /**
     * 互斥样式
     *
     * @param mutexStyle 互斥样式
     */
    public CircuitCount mutexStyle(int mutexStyle) {
        this.mMutexStyle = mutexStyle;
        return this;
    }

    /**
     * 是否全部都是扇灯
     *
     * @return true or false
     */
    public boolean isAllFanLamp() {
        // Strict equality with the total switch count. With total 3 and fanLampCount(3) this
        // returns true, and with fanLampCount(2) it returns false. When both the total and the
        // unset fan-lamp count are 0, it also returns true.
        return mFanLampCount == mSwitchCount;
    }

    /**
     * 是否都是单开关
     *
     * @return true or false
     */
    public boolean isAllSingleSwitch() {
        return mSingleSwitchCount == mSwitchCount;
    }

    /**
     * 获取支持的开关数量
     *
     * @return 支持的开关数量
     */
    public int getSwitchCount() {
        return mSwitchCount;
    }

    /**
     * 获取组合逻辑最多支持的线数
     *
     * @return 获取组合逻辑最多支持的线数
     */
    public int getMaxLine() {
        return mMaxLine;
    }

    /**
     * Returns -1 when mutexStyle was never called, since that is the field's starting value;
     * STYLE_MUTEX_YS is 1.
     */
    public int getMutexStyle() {
        return mMutexStyle;
    }

    public int getLHXCount() {
        return mLHXCount;
    }
}
