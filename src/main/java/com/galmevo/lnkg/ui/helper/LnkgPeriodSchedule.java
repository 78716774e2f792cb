/*
 * Records which minutes of each day slot are taken, using eight BitSets of 1440 bits each, one bit
 * per minute. Each public method first maps the week mask through transferWeek. For each set bit i
 * it then checks, sets or clears an inclusive minute range in slot i. When start is after end the
 * range wraps past midnight: it becomes start..1439 in slot i and 0..end in slot (i+1)%8. Nothing
 * here checks for conflict when adding, so checkPeriodConflict has to be called first to keep
 * periods from overlapping.
 */
package com.galmevo.lnkg.ui.helper;

import java.io.Serializable;
import java.util.BitSet;

public class LnkgPeriodSchedule implements Serializable {

    /**
     * Slot indices 0..7 line up with bits 0..7 of the mask after transferWeek, so bit 7 is the
     * Sunday slot.
     */
    private static final int SIZE_DAY_OF_WEEK = 8; // 这里是8个bitset
    /**
     * Valid minute indices are 0..1439; an endMin of 1440 or more fails checkParams.
     */
    private static final int SIZE_MINUTE_OF_DAY = 24 * 60;  //1分钟间隔 最多表示24小时

    private BitSet[] mSchedule = new BitSet[SIZE_DAY_OF_WEEK];

    public LnkgPeriodSchedule() {
        for (int i = 0; i < mSchedule.length; i++) {
            mSchedule[i] = new BitSet(SIZE_MINUTE_OF_DAY);
        }
    }

    public void clearSchedule() {
        for (BitSet set : mSchedule) {
            set.clear();
        }
    }

    /**
     * 检查给定时间段是否冲突
     *
     * @param weekMask 指定星期几 e.g. 0x0001 表示周1，0x0002：周2，以此类推，\n
     *                 0x0000：表示周日 0x0080：表示周末
     * @return True：表示该时间段与已有时段有冲突，按逻辑不能添加，否则表示检查通过。
     */
    public boolean checkPeriodConflict(int weekMask, int startMin, int endMin) {
        // An out-of-range minute also counts as a conflict, since checkPeriodEmpty returns false
        // for bad parameters; endMin 1440 therefore always reports true.
        weekMask = transferWeek(weekMask);

        for (int i = 0; i < mSchedule.length; i++) {
            // weekMask的第i个bit位为1
            if (((weekMask >> i) & 1) > 0) {
                // Equal start and end is a one-minute range on the same day, not a wrap.
                if (startMin > endMin) {
                    //此种情况会跨天, 比如 时间段为 7:00-6:00 那么会被拆成 7:00-23:59 0:00-6:00 两段
                    // 如果 i为第一天，那么i+1 需要对齐到i 后一天
                    if (!checkPeriodEmpty(i, startMin, 1439)) {
                        return true;
                    }
                    // For 7:00-6:00, startMin 420 and endMin 360 check bits 420..1439 in slot i
                    // and 0..360 in the next slot; slot 7 wraps to slot 0.
                    if (!checkPeriodEmpty((i + 1) % 8, 0, endMin)) {
                        return true;
                    }
                } else {
                    // 如果已存在部分时间，会校验失败（意味冲突）
                    boolean checkPass = checkPeriodEmpty(i, startMin, endMin);
                    if (!checkPass) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 添加一段时间周期到调度表
     *
     * @param weekMask 指定星期几 e.g. 0x0001 表示周1，0x0002：周2，以此类推，\n
     *                 0x0000：表示周日 0x0080：表示周末
     * @return True：表示添加成功，否则表示时间段参数不合法。
     */
    public boolean addWeekPeriod(int weekMask, int startMin, int endMin) {
        weekMask = transferWeek(weekMask);

        // A false return does not undo bits already set for earlier slots in the mask.
        for (int i = 0; i < mSchedule.length; i++) {
            // weekMask的第i个bit位为1
            if (((weekMask >> i) & 1) > 0) {
                //此种情况会跨天, 比如 时间段为 7:00-6:00 那么会被拆成 7:00-23:59 0:00-6:00 两段
                if (startMin > endMin) {
                    // 如果 i为第一天，那么i+1 需要对齐到i 后一天
                    if ( !addSomeDayPeriod(i, startMin, 1439)) {
                        return false;
                    }
                    if ( !addSomeDayPeriod((i + 1) % 8, 0, endMin)) {
                        return false;
                    }
                } else {
                    boolean addPass = addSomeDayPeriod(i, startMin, endMin);
                    if (!addPass) {
                        return false;
                    }
                }
            }
        }

        return true;
    }


    /**
     * 删除调度表中的一段时间周期
     *
     * @param weekMask 指定星期几 e.g. 0x0001 表示周1，0x0002：周2，以此类推，\n
     *                 0x0000：表示周日 0x0080：表示周末
     * @return True：表示至少删除了一段时间，否则表示没有删除任何时段。
     */
    public boolean delWeekPeriod(int weekMask, int startMin, int endMin) {
        weekMask = transferWeek(weekMask);
        // The result says whether at least one range passed checkParams, not whether any of its
        // bits were set before being cleared.
        boolean delAny = false;
        for (int i = 0; i < mSchedule.length; i++) {
            // weekMask的第i个bit位为1
            if (((weekMask >> i) & 1) > 0) {
                //此种情况会跨天, 比如 时间段为 7:00-6:00 那么会被拆成 7:00-23:59 0:00-6:00 两段
                if (startMin > endMin) {
                    // 如果 i为第一天，那么i+1 需要对齐到i 后一天
                    if (delSomeDayPeriod(i, startMin, 1439)) {
                        delAny = true;
                    }
                    if (delSomeDayPeriod((i + 1) % 8, 0, endMin)) {
                        delAny = true;
                    }
                } else {
                    boolean delPass = delSomeDayPeriod(i, startMin, endMin);
                    if (delPass) {
                        delAny = true;
                    }
                }
            }
        }

        return delAny;
    }

    private boolean checkPeriodEmpty(int dayOfWeek, int startMin, int endMin) {
        if (checkParams(dayOfWeek, startMin, endMin)) {
            // BitSet.get copies the range with an exclusive end, so endMin + 1 includes the last
            // minute.
            BitSet bitSet = mSchedule[dayOfWeek].get(startMin, endMin + 1);

            //当前时段没有设置
            return (null != bitSet) && bitSet.isEmpty();
        }

        return false;
    }

    private boolean addSomeDayPeriod(int dayOfWeek, int startMin, int endMin) {
        if (checkParams(dayOfWeek, startMin, endMin)) {
            // The end is exclusive here too; setting 420..1440 marks minutes 420 through 1439.
            mSchedule[dayOfWeek].set(startMin, endMin + 1);
            return true;
        }

        return false;
    }


    private boolean delSomeDayPeriod(int dayOfWeek, int startMin, int endMin) {
        if (checkParams(dayOfWeek, startMin, endMin)) {
            mSchedule[dayOfWeek].set(startMin, endMin + 1, false);
            return true;
        }

        return false;
    }

    /**
     * startMin <= endMin rejects ranges that were not split, which is why the wrap branches pass
     * 1439 and 0 as their inner bounds.
     */
    private boolean checkParams(int dayOfWeek, int startMin, int endMin) {
        return dayOfWeek >= 0 && dayOfWeek < SIZE_DAY_OF_WEEK
                && startMin >= 0 && endMin < SIZE_MINUTE_OF_DAY
                && startMin <= endMin;
    }

    /**
     * Zero becomes bit 7; any other mask keeps only bits 0..6, so bit 7 can be reached only by
     * passing 0.
     */
    private int transferWeek(int weekMask) {
        // 这里需要把周日由 0x0000 转为可用的 0x0080
        return (weekMask == 0) ? 0x0080 : weekMask & 0x007F;
    }
}
