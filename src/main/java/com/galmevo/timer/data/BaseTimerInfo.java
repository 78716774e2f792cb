/*
 * Holds the state shared by every device timer set: the maximum timer count, a validity flag, the
 * upcoming execution points and a device handle. Subclasses supply the timer list and the support
 * checks, and isSupportType combines isSupportAdvance and isSupportPeriod to decide which timer
 * types can be created. clone copies each execution point so a copy can be edited on its own, and
 * the native set and delete calls take the device handle held here.
 */
package com.galmevo.timer.data;

import com.galmevo.timer.TimerInterface;

public abstract class BaseTimerInfo implements TimerInterface, Cloneable {
    /**
     * 下一个执行的是开灯
     */
    public static final int EXEC_POINT_NEXT_ON = 0;
    /**
     * 下一个执行的是关灯
     */
    public static final int EXEC_POINT_NEXT_OFF =1;
    /**
     * 下一个执行的是渐开
     */
    public static final int EXEC_POINT_NEXT_CURVE_ON = 2;
    /**
     * 下一个执行的是渐关
     */
    public static final int EXEC_POINT_NEXT_CURVE_OFF =3;

    public short mMaxCount;
    public boolean mValid;
    public ClibTimerExecPoint[] mExecTimePoint;

    /**
     * Not listed in memberSequence; it is only set through setDevHandle and passed to the native
     * calls.
     */
    private int mDevHandle;

    /**
     * Field names in declaration order; subclasses repeat this list and append their own fields.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mMaxCount",
                "mValid",
                "mExecTimePoint",
        };
    }

    @Override
    public BaseTimerInfo clone() throws CloneNotSupportedException {
        BaseTimerInfo obj = (BaseTimerInfo) super.clone();
        // Cloning the array and then each element gives the copy its own execution points rather
        // than shared ones.
        obj.mExecTimePoint = mExecTimePoint != null ? mExecTimePoint.clone() : null;
        if (mExecTimePoint != null) {
            for (int i = 0; i < mExecTimePoint.length; i++) {
                obj.mExecTimePoint[i] = mExecTimePoint[i].clone();
            }
        }

        return obj;
    }

    /************************ 提供给外部使用的方法 ******************************/
    @Override
    public int maxTimerNum() {
        // An invalid timer set reports a capacity of 0, whatever mMaxCount holds.
        if (mValid) {
            return mMaxCount;
        } else {
            return 0;
        }
    }

    @Override
    public int getDevHandle() {
        return mDevHandle;
    }

    @Override
    public void setDevHandle(int devHandle) {
        mDevHandle = devHandle;
    }

    @Override
    public ClibTimerExecPoint nextOnTime() {
        // Slot 0 holds the next on time and slot 1 the next off time; a missing or too short array
        // gives null.
        return mExecTimePoint != null && mExecTimePoint.length > 0 ? mExecTimePoint[0] : null;
    }

    @Override
    public ClibTimerExecPoint nextOffTime() {
        return mExecTimePoint != null && mExecTimePoint.length > 1 ? mExecTimePoint[1] : null;
    }

    /**
     * 指定的闹钟类型是否支持
     *
     * @param timerType
     *          闹钟类型
     *
     * @return 支持结果
     */
    protected boolean isSupportType(short timerType) {
        // ON and OFF are always accepted. TYPE_PERIOD_ADVANCE needs both advance and period
        // support, so a subclass without advance support rejects it.
        switch (timerType) {
            case ClibTimer.TYPE_ON:
            case ClibTimer.TYPE_OFF:
                return true;
            case ClibTimer.TYPE_PERIOD_ADVANCE:
                return isSupportAdvance() && isSupportPeriod();
            case ClibTimer.TYPE_PERIOD_PLAN:
                return isSupportPeriod();
            case ClibTimer.TYPE_ON_ADVANCE:
                return isSupportAdvance();
            default:
                return false;
        }
    }

    @Override
    public short convertTimerType(int timerType) {
        // Maps 1, 2 and 3 to on, period plan and period advance; every other value becomes 0, the
        // same as TYPE_NONE.
        switch (timerType) {
            case 1:
                return ClibTimer.TYPE_ON;
            case 2:
                return ClibTimer.TYPE_PERIOD_PLAN;
            case 3:
                return ClibTimer.TYPE_PERIOD_ADVANCE;
            default:
                return 0;
        }
    }

    /************************ C code design ******************************/
    // MCB 相关
    public native static int jniMcbTimerSet(int devHandle, String className, ClibTimer timer);
    public native static int jniMcbTimerDel(int devHandle, short timerId);
    // 旧版WIFI相关
    public native static int jniWifiTimerSetV1(int devHandle, String className, ClibTimer timer);
    public native static int jniWifiTimerDelV1(int devHandle, short timerId);
    // 新版WIFI相关
    public native static int jniWifiTimerSetV2(int devHandle, String className, ClibTimer timer);
    public native static int jniWifiTimerDelV2(int devHandle, short timerId);
}
