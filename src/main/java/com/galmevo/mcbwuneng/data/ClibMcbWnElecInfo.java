/*
 * Holds the latest electricity readings and the month and day usage histories. memberSequence
 * names the fields in a fixed order for copying. clone deep-copies both history arrays and their
 * items.
 */
package com.galmevo.mcbwuneng.data;

public class ClibMcbWnElecInfo implements Cloneable {
    /**
     * Lists the five public fields in order. mSupportPower is not in the list, so it can only be
     * set on the Java side through setSupportPower.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mCurEle",
                "mCurVal",
                "mCurPower",
                "mMonthEle",
                "mDayEle"
        };
    }
    /**
     * 日用电，类型ClibMcbWnElecItem，大小 122
     */
    public static final int MAX_DAY = 122;
    /**
     * 月用电，类型ClibMcbWnElecItem，大小 12
     */
    public static final int MAX_MONTH = 12;

    /**
     * 最近一次上报的电量
     */
    public int mCurEle;
    /**
     * 最近一次上报的电压
     */
    public int mCurVal;
    /**
     * 最近一次上报的功率
     */
    public int mCurPower;
    /**
     * 月用电，类型ClibMcbWnElecItem，大小 12
     */
    public ClibMcbWnElecItem[] mMonthEle;
    /**
     * 日用电，类型ClibMcbWnElecItem，大小 122
     */
    public ClibMcbWnElecItem[] mDayEle;
    /**
     * 是否支持功率
     */
    private boolean mSupportPower;

    public ClibMcbWnElecItem[] getDayEle() {
        return mDayEle;
    }

    public ClibMcbWnElecItem[] getMonthEle() {
        return mMonthEle;
    }

    public int getCurEle() {
        return mCurEle;
    }

    public int getCurVal() {
        return mCurVal;
    }

    public int getCurPower() {
        return mCurPower;
    }

    public void setSupportPower(boolean supportPower) {
        this.mSupportPower = supportPower;
    }

    public boolean isSupportPower() {
        return mSupportPower;
    }

    @Override
    protected ClibMcbWnElecInfo clone() throws CloneNotSupportedException {
        // super.clone leaves both arrays shared with the original, so each array and each item is
        // replaced below.
        ClibMcbWnElecInfo copy = (ClibMcbWnElecInfo) super.clone();
        if (mMonthEle != null) {
            copy.mMonthEle = mMonthEle.clone();
            for (int i = 0; i < mMonthEle.length; i++) {
                // Expects every month item to be non-null.
                copy.mMonthEle[i] = mMonthEle[i].clone();
            }
        }
        if (mDayEle != null) {
            // Applies the same deep copy to the day items, which also must be non-null.
            copy.mDayEle = mDayEle.clone();
            for (int i = 0; i < mDayEle.length; i++) {
                copy.mDayEle[i] = mDayEle[i].clone();
            }

        }
        return copy;
    }
}
