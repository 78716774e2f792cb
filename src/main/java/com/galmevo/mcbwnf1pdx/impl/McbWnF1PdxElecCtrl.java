/*
 * Supplies electricity figures for one McbWnF1PdxSlave, found by handle, through
 * ElecCtrlInterface. refreshElecInfo copies live power, total energy and period energy from the
 * device state on every call. When today's energy or the history size has changed, it also
 * rebuilds a newest-first list of daily records led by a synthetic item for today, trims the list
 * to one record per local day and passes it to refreshElecInfos. refreshElecInfos turns that list
 * into a per-day array and up to twelve monthly totals inside the ElectricInfo that
 * getElectricInfo returns. The price, time and adjustment setters return -2.
 */
package com.galmevo.mcbwnf1pdx.impl;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.electric.ElecCtrlInterface;
import com.galmevo.electric.data.ClibElecConsume;
import com.galmevo.electric.data.ClibElecDayPeriod;
import com.galmevo.electric.data.ClibElecRecord;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.history.api.IHisRecdTmGCurveUI;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.mcbwnf1pdx.data.ClibWnF1PdxState;
import com.galmevo.mcbwnf1pdx.dev.McbWnF1PdxSlave;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class McbWnF1PdxElecCtrl implements ElecCtrlInterface {

    private static final int MONTH_PRE_YEAR = 12;
    /**
     * Daily energy records, kept newest first with one record per local day once refreshElecInfo
     * has rebuilt them.
     */
    private List<ClibTmGHisRecdItem> mElecItems = new LinkedList<>();
    private ElectricInfo mElectricInfo;
    private int mHandle = 0;
    private McbWnF1PdxSlave mMcbWnF1PdxSlave;
    /**
     * These remember today's energy and the history size from the last rebuild; a count of -1
     * never equals a list size, so the first refresh always rebuilds.
     */
    private int mLastDayElec = Integer.MIN_VALUE;
    private int mLastElecCount = -1;

    /**
     * Pre-allocates every part of the info object, with twelve-slot monthly arrays, so later code
     * can write into them directly; refreshElecInfos fills only the flat monthly totals.
     */
    public McbWnF1PdxElecCtrl() {
        this.mElectricInfo = new ElectricInfo();
        this.mElectricInfo.mIsSupport = true;
        this.mElectricInfo.mPeriod = new ClibElecConsume();
        this.mElectricInfo.mTotal = new ClibElecConsume();
        this.mElectricInfo.mLast = null;
        this.mElectricInfo.mPeak = new ClibElecDayPeriod();
        this.mElectricInfo.mPeak.mMonthTotal = new int[MONTH_PRE_YEAR];
        this.mElectricInfo.mValley = new ClibElecDayPeriod();
        this.mElectricInfo.mValley.mMonthTotal = new int[MONTH_PRE_YEAR];
        this.mElectricInfo.mFlat = new ClibElecDayPeriod();
        this.mElectricInfo.mFlat.mMonthTotal = new int[MONTH_PRE_YEAR];
        this.mElectricInfo.mRecord = new ClibElecRecord();
        this.mElectricInfo.mRecord.mIsValid = true;
    }

    /**
     * Reads a 24-bit big-endian value from curve bytes 0 to 2 and ignores the fourth byte; the
     * masks undo sign extension of negative bytes. For example, bytes 0x01, 0x02, 0xFF give
     * 0x0102FF = 66303. A curve that is null or not four bytes long counts as 0.
     */
    private int getElecData(ClibTmGHisRecdItem item) {
        if (item.mCurve != null && item.mCurve.length == 4) {
            return (item.mCurve[2] & 255) | ((item.mCurve[1] << 8) & 65280) | ((item.mCurve[0] << 16) & 16711680);
        }
        return 0;
    }

    /**
     * Needs mElecItems sorted newest first with at most one item per day. It walks back from the
     * latest item's day and appends one value per calendar day to days, using 0 for days without
     * an item, so the record's index 0 is the latest day. Monthly totals go to mFlat.mMonthTotal
     * with slot 0 for the latest month, and the walk stops once twelve slots are filled.
     */
    private void refreshElecInfos() {
        if (!SysUtils.Arrays.isEmpty(mElecItems)) {
            ClibTmGHisRecdItem latestItem = mElecItems.get(0);
            // Cleared first because the loop can stop early, which would otherwise leave totals
            // from an earlier pass in later slots.
            Arrays.fill(mElectricInfo.mFlat.mMonthTotal, 0);
            mElectricInfo.mRecord.mLastRecordTime = latestItem.mTimeStamp;
            Log.History.w("calc elec last record time : %s.", SysUtils.Time.getDefaultTime(latestItem.mTimeStamp));
            List<Integer> days = new LinkedList<>();

            int day;
            float monthElec = 0;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis((long) latestItem.mTimeStamp * 1000);
            int lastCurrentDay = calendar.get(Calendar.DAY_OF_MONTH);
            int lastCurrentMonth = calendar.get(Calendar.MONTH);
            int monthIndex = 0;
            for (int i = 0; i < mElecItems.size(); i++) {
                ClibTmGHisRecdItem item = mElecItems.get(i);
                calendar.setTimeInMillis((long) item.mTimeStamp * 1000);
                // On a change of month, this branch closes the current month and fills any fully
                // empty months; i-- then makes the next pass take the same item as a same-month
                // entry. Example: with the latest item on March 5 and the next item on January 20,
                // the code adds four zeros for March 4 to 1, puts the March total in slot 0, adds
                // zeros for every February day with 0 in slot 1, then adds eleven zeros for
                // January 31 to 21 before the January 20 value.
                if (lastCurrentMonth != calendar.get(Calendar.MONTH)) {
                    // 填充历史月份的天数
                    for (day = lastCurrentDay; day > 0; day--) {
                        days.add(0);
                    }
                    mElectricInfo.mFlat.mMonthTotal[monthIndex++] = (int) monthElec;
                    Log.History.i("calc month elec month : %d, elec : %f, monthIndex = %d, lastCurrentDay = %d.",
                             lastCurrentMonth + 1, 0f, monthIndex, lastCurrentDay);
                    if (monthIndex >= MONTH_PRE_YEAR) {
                        break;
                    }
                    // 历史月份的电量都置为0
                    lastCurrentDay = Math.max(calendar.get(Calendar.DAY_OF_MONTH), calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    int tmpMonth = calendar.get(Calendar.MONTH);
                    // Steps back one month at a time from the month before the closed one; only
                    // month numbers are compared, and the year is the one in the item's timestamp.
                    calendar.set(Calendar.MONTH, lastCurrentMonth);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.add(Calendar.MONTH, -1);
                    // 填充历史月份的天数
                    while (tmpMonth != calendar.get(Calendar.MONTH)) {
                        int actualDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                        for (int j = 0; j < actualDay; j++) {
                            days.add(0);
                        }
                        mElectricInfo.mFlat.mMonthTotal[monthIndex++] = 0;
                        Log.History.e("calc month elec, monthIndex = %d, month = %d, maxDay = %d.", monthIndex, calendar.get(Calendar.MONTH) + 1, actualDay);
                        if (monthIndex >= MONTH_PRE_YEAR) {
                            break;
                        }
                        calendar.add(Calendar.MONTH, -1);
                    }
                    i--;
                    lastCurrentMonth = tmpMonth;
                    monthElec = 0;
                    if (monthIndex >= MONTH_PRE_YEAR) {
                        break;
                    }
                } else {
                    // 同月份
                    int itemDay = calendar.get(Calendar.DAY_OF_MONTH);
                    // Pads with 0 for each day between the last filled day and this item's day,
                    // then adds the value rounded to the nearest whole unit; the month total takes
                    // the unrounded value.
                    for (day = lastCurrentDay; day > itemDay; --day) {
                        days.add(0);
                    }
                    float elec = getElecData(item);
                    if (elec > 0) {
                        Log.History.d("calc day elec month : %d, day : %d, elec : %f.", lastCurrentMonth + 1, lastCurrentDay, elec);
                    }
                    days.add((int) (0.5f + elec));
                    monthElec += elec;
                    lastCurrentDay = itemDay - 1;
                }
            }
            // The oldest month is written only when its total is positive; otherwise that slot
            // stays zero.
            if (monthIndex < MONTH_PRE_YEAR && monthElec > 0) {
                mElectricInfo.mFlat.mMonthTotal[monthIndex] = (int) monthElec;
                Log.History.i("calc month last elec month : %d, elec : %f.", lastCurrentMonth + 1, monthElec);
            }
            mElectricInfo.mRecord.mRecord = new int[days.size()];
            int index = 0;
            for (Integer dayElec : days) {
                mElectricInfo.mRecord.mRecord[index++] = dayElec;
            }
        }
    }

    public ElectricInfo getElectricInfo() {
        return this.mElectricInfo;
    }

    /**
     * Counts whole days since the epoch in the default time zone by adding that zone's offset at
     * the instant before dividing by 86,400,000 ms; two stamps one hour apart that straddle local
     * midnight give different days.
     */
    private static long localDay(int timeStamp) {
        long millis = (long) timeStamp * 1000;
        return (millis + TimeZone.getDefault().getOffset(millis)) / (24L * 3600 * 1000);
    }

    @Override
    public void setHandle(int handle) {
        this.mHandle = handle;
    }

    /**
     * If the handle no longer resolves to a McbWnF1PdxSlave, the slave found earlier is kept and
     * this still returns true.
     */
    private boolean refreshSlave() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(this.mHandle);
        if (baseDev instanceof McbWnF1PdxSlave) {
            mMcbWnF1PdxSlave = (McbWnF1PdxSlave) baseDev;
        }
        return mMcbWnF1PdxSlave != null;
    }

    @Override
    public int clearStatInfo(int type) {
        // Sends a native sample control with sub-command 2 and the given type, then maps the
        // native result through KitRs.clibRsMap.
        return KitRs.clibRsMap(McbWnF1PdxSlave.jniCtrlF1PdxSample(this.mHandle, (byte) 2, type));
    }

    @Override
    public int setPeakPrice(short price) {
        // This setter and the other price, time and adjustment setters make no device call and
        // always return -2.
        return -2;
    }

    @Override
    public int setValleyPrice(short price) {
        return -2;
    }

    @Override
    public int setFlatPrice(short price) {
        return -2;
    }

    @Override
    public int setPeakTime(short startTime, short endTime) {
        return -2;
    }

    @Override
    public int setValleyTime(short startTime, short endTime) {
        return -2;
    }

    @Override
    public int setElecAdjust(short adjust) {
        return -2;
    }

    public void setNotSupportPeakVally(boolean dontSupport) {
        mElectricInfo.setNotSupportPeakValley(dontSupport);
    }

    /**
     * Returns -1 when no slave, state or history interface is available, and 0 otherwise,
     * including when nothing needed rebuilding.
     */
    @Override
    public int refreshElecInfo() {
        if (!refreshSlave()) {
            return -1;
        }

        ClibWnF1PdxState f1PdxState = mMcbWnF1PdxSlave.getF1PdxState();
        if (f1PdxState == null) {
            return -1;
        }

        mElectricInfo.mCurPower = f1PdxState.getPower();
        mElectricInfo.mTotal.mElec = f1PdxState.getEnergyAll();

        mElectricInfo.mPeriod.mElec = f1PdxState.getEnergyPeriod();
        mElectricInfo.mPeriod.mBeginTime = f1PdxState.getEnergyPeriodStartTime();

        IHisRecdTmGCurveUI historyInterface = mMcbWnF1PdxSlave.getHisRecdUiInterface();
        if (historyInterface != null) {
            int latestElec = f1PdxState.getEnergyDay();
            List<ClibTmGHisRecdItem> newElecItems = historyInterface.getAllHisItems(2);
            Log.Tools.d("take wuneng f1 pdx elec data , new size = %d, old size = %d, lastElec = %d, lastCnt = %d.",
                    newElecItems.size(), mElecItems.size(), latestElec, mLastElecCount);
            // The history is rebuilt only when today's energy or the number of stored history
            // items differs from the last rebuild.
            if (mLastDayElec != latestElec || newElecItems.size() != mLastElecCount) {
                mLastElecCount = newElecItems.size();
                mLastDayElec = latestElec;
                mElecItems.clear();
                // Today's energy becomes a record stamped now and packed into curve bytes 0 to 2
                // in the layout getElecData reads; only the low 24 bits survive, so 0x1000005
                // would read back as 5.
                ClibTmGHisRecdItem latestItem = new ClibTmGHisRecdItem();
                latestItem.mTimeStamp = (int) (System.currentTimeMillis() / 1000);
                latestItem.mCurve = new byte[4];
                latestItem.mCurve[2] = (byte) (latestElec & 0xFF);
                latestItem.mCurve[1] = (byte) ((latestElec >> 8) & 0xFF);
                latestItem.mCurve[0] = (byte) ((latestElec >> 16) & 0xFF);
                mElecItems.add(latestItem);
                if (!newElecItems.isEmpty()) {
                    mElecItems.addAll(newElecItems);
                }
                Collections.sort(mElecItems, new Comparator<ClibTmGHisRecdItem>() {
                    @Override
                    public int compare(ClibTmGHisRecdItem o1, ClibTmGHisRecdItem o2) {
                        return o2.mTimeStamp - o1.mTimeStamp;
                    }
                });
                ClibTmGHisRecdItem item = null;
                // Keeps only the first, newest item of each day, so the synthetic today item wins
                // over history from the same day. Days here are local calendar days, as in
                // refreshElecInfos.
                for (Iterator<ClibTmGHisRecdItem> itemIterator = mElecItems.iterator(); itemIterator.hasNext(); ) {
                    ClibTmGHisRecdItem next = itemIterator.next();
                    if (item == null) {
                        item = next;
                    } else if (localDay(next.mTimeStamp) == localDay(item.mTimeStamp)) {
                        itemIterator.remove();
                    } else {
                        item = next;
                    }
                }
                refreshElecInfos();
            }
            return 0;
        }
        return -1;
    }
}
