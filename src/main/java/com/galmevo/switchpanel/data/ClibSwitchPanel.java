/*
 * Holds a switch panel's local state: a line count, an on/off word with one bit per line (bit 0 is
 * line one), capability flags, key-mode bytes and per-line names. setIndexSwitch and
 * setIndexEnable write the word. isIndexSelect and isLineOpen read it by zero-based index, and
 * getLineStat reads it by one-based line number. isAllOpen checks only the bits of the first
 * mLineNum lines, while isAllClose tests the whole word. clone copies the names so a copy's names
 * can be edited on their own.
 */
package com.galmevo.switchpanel.data;

import com.galmevo.wukit.tools.Log;

/**
 * 开关面板(智能面板), 本地数据
 */
public class ClibSwitchPanel implements Cloneable {

    /**
     * The LINE_ constants are zero-based indices for isIndexSelect and setIndexEnable, each one
     * less than the matching NUMBER_ constant, which is compared with the line count.
     */
    public static final byte LINE_ONE = 0;
    public static final byte LINE_TWO = 1;
    public static final byte LINE_THREE = 2;
    public static final byte LINE_FOUR = 3;
    public static final byte NUMBER_ONE = 1;
    public static final byte NUMBER_TWO = 2;
    public static final byte NUMBER_THREE = 3;
    public static final byte NUMBER_FOUR = 4;
    public static final byte ALL_CLOSE = 0;

    /**
     * ALL_OPEN has the low four bits set, one per line up to MAX_LINES. BIT_ONE is the bit that
     * gets shifted left by a line index.
     */
    public static final byte ALL_OPEN = 0xF;
    public static final int BIT_ONE = 0x01;
    public static final int MAX_LINES = 4;
    // 面板路数
    public byte mLineNum;
    // 当前开关状态
    public int mOnOffStat;
    // 是否支持定时组合按键
    public boolean mIsSupportTime;
    // 是否支持面板设备命名
    public boolean mIsSupportNameSet;
    //是否支持设备按键命名默认按键名字的开/关状态
    public boolean mSupportOnMode;

    //智能面板全局按键命名的开关模式
    public byte mGlobalMode;

    //智能面板定时按键命名的开关模式
    public byte[] mKeyOnMode;
    // 设备当前开关名称
    public ClibSwitchName[] mSwitchName;

    /**
     * Returns a new array on each call, with the field names in the order they are declared.
     */
    public static String[] memberSequence() {
        return new String[]{"mLineNum", "mOnOffStat", "mIsSupportTime", "mIsSupportNameSet",
                "mSupportOnMode", "mGlobalMode", "mKeyOnMode", "mSwitchName"};
    }

    /**
     * 切换某一路开关状态
     *
     * @param index
     */
    public void setIndexSwitch(int index) {
        // Reads the current bit and writes its inverse, so two calls restore the state; for
        // example, index 1 on 0b01 gives 0b11.
        boolean isNeedOpen = !isIndexSelect(index);
        setIndexEnable(index, isNeedOpen);
    }

    /**
     * 设置某一路开关状态
     *
     * @param index
     * @param enable
     */
    public void setIndexEnable(int index, boolean enable) {
        if (enable) {
            // Setting ORs the line's bit in and clearing ANDs with its complement, so other lines
            // keep their state; for example, index 2 on 0b011 gives 0b111, and turning it off
            // again gives 0b011.
            mOnOffStat = (mOnOffStat | (BIT_ONE << index));
        } else {
            mOnOffStat = (mOnOffStat & ~(BIT_ONE << index));
        }
    }

    /**
     * 是否只有一路开关控制
     *
     * @return
     */
    public boolean isSignleLine() {
        return getLineNum() == NUMBER_ONE;
    }

    /**
     * 判断某一路是否被选中
     *
     * @param index
     * @return
     */
    public boolean isIndexSelect(int index) {
        return (mOnOffStat & (BIT_ONE << index)) != 0;
    }

    /**
     * 获取面板开关状态
     *
     * @return
     */
    public int getOnOffStat() {
        return getSwitchStatus();
    }

    /**
     * 获取所有开关开的状态
     *
     * @return
     */
    public boolean isAllOpen() {
        // Only the first lineNum bits are checked, so higher bits are ignored; for example, two
        // lines with word 0b0111 gives true. A line count outside 1 to 4, including zero, leaves
        // ret false.
        byte lineNum = getLineNum();
        boolean ret = false;
        switch (lineNum) {
            case NUMBER_ONE:
                ret = isIndexSelect(LINE_ONE);
                break;
            case NUMBER_TWO:
                ret = (isIndexSelect(LINE_ONE) && isIndexSelect(LINE_TWO));
                break;
            case NUMBER_THREE:
                ret = (isIndexSelect(LINE_ONE) && isIndexSelect(LINE_TWO) && isIndexSelect(LINE_THREE));
                break;
            case NUMBER_FOUR:
                ret = (isIndexSelect(LINE_ONE) && isIndexSelect(LINE_TWO) && isIndexSelect(LINE_THREE) && isIndexSelect(LINE_FOUR));
                break;
        }

        return ret;
    }

    /**
     * 是否所有开关全部关闭
     *
     * @return
     */
    public boolean isAllClose() {
        // Compares the whole word, so a set bit above the line count still makes this false.
        return getSwitchStatus() == ALL_CLOSE;
    }

    /**
     * 判断某一路的开关状态
     *
     * @param index
     * @return
     */
    public boolean isLineOpen(int index) {
        // Same test as isIndexSelect; both take a zero-based index.
        return (mOnOffStat & (BIT_ONE << index)) != 0;
    }

    /**
     * 获取开关面板的状态, 即各路的组合状态
     *
     * @return 返回开关分路的状态组合
     */
    public int getSwitchStatus() {
        return mOnOffStat;
    }

    /**
     * 判断某路的开关状态
     *
     * @return
     */
    public boolean getLineStat(int lineIndex) {
        // Lines are counted from 1, so index 0 and below give false. Line n tests bit n - 1, the
        // same bit isLineOpen(n - 1) reads.
        return lineIndex > 0 && (BIT_ONE == ((mOnOffStat >> (lineIndex - 1)) & BIT_ONE));
    }

    /**
     * 获取面板路数
     *
     * @return
     */
    public byte getLineNum() {
        return mLineNum;
    }

    /**
     * 数据是否有效
     *
     * @return true 有效; false 无效
     */
    public boolean isDataValid() {
        return getLineNum() > 0;
    }

    /**
     * 定时控制是否支持
     *
     * @return 支持 返回true; 其他 false
     */
    public boolean isSupportTimer() {
        return mIsSupportTime;
    }

    /**
     * 是否支持命名
     *
     * @return 支持 返回true; 其他 false
     */
    public boolean isSupportRename() {
        return mIsSupportNameSet;
    }


    /**
     * 是否支持按键开/关模式
     * @return
     */
    public boolean isSupportOnMode() {
        return mSupportOnMode;
    }

    /**
     * 获取全局按键开/关模式
     * @return
     */
    public byte getGlobalMode() {
        return mGlobalMode;
    }


    /**
     * 获取定时按键开/关状态的数组
     * @return
     */
    public byte[] getKeyOnMode() {
        return mKeyOnMode;
    }

    /**
     * super.clone copies the fields shallowly, so arrays such as mKeyOnMode stay shared. The name
     * array and each name are then copied so the copy's names are separate. On failure the error
     * is logged and null is returned.
     */
    @Override
    public ClibSwitchPanel clone() throws CloneNotSupportedException {
        ClibSwitchPanel panel = null;
        try {
            panel = (ClibSwitchPanel) super.clone();
            if (null != mSwitchName) {
                panel.mSwitchName = mSwitchName.clone();
                for (int i = 0; i < mSwitchName.length; i++) {
                    panel.mSwitchName[i] = mSwitchName[i].clone();
                }
            }
        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone ClibSwitchPanel fail, e = " + e.getMessage());
            e.printStackTrace();
        }
        return panel;
    }
}
