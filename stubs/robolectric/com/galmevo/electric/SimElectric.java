package com.galmevo.electric;

import android.os.SystemClock;

import com.galmevo.electric.data.ClibElecConsume;
import com.galmevo.electric.data.ClibElecDayPeriod;
import com.galmevo.electric.data.ClibElecRecord;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Stand-in for the native device library (tests only): electricity figures of the simulated
 * devices, computed from their power draw. A device has drawn {@link State#mPowerW} for the
 * {@link #DAYS} days before it was first asked, and goes on drawing it (simulated time); the
 * period counter, the peak and valley periods, prices and the calibration are set by the
 * electricity natives. Any ElectricInfo field of a device's info gets the figures.
 */
public final class SimElectric {
    public static final int DAYS = 60;

    private static final String KEY = "electric";

    /** One device's meter. */
    public static final class State {
        /** current draw in W */
        public int mPowerW = 60;
        public int mAdjust = 100;
        double mTotalWh;
        double mPeriodWh;
        int mPeriodBegin;
        int mLastWh;
        int mLastBegin;
        long mLastMs = -1;
        /** Wh of each day, [0] today */
        final double[] mDays = new double[DAYS];
        public short mPeakBegin = 8 * 60;
        public short mPeakDuration = 14 * 60;
        public short mValleyBegin = 22 * 60;
        public short mValleyDuration = 10 * 60;
        public int mPeakPrice = 600;
        public int mValleyPrice = 300;
        public int mFlatPrice = 500;
    }

    private SimElectric() {
    }

    public static State state(SimDevice dev) {
        State state = dev.state(KEY, State::new);
        if (state.mLastMs < 0) {
            // the history before the first look: the draw of every past day
            int now = now();
            for (int i = 1; i < DAYS; i++) {
                state.mDays[i] = state.mPowerW * 24.0;
                state.mTotalWh += state.mDays[i];
            }
            state.mPeriodWh = state.mPowerW * 24.0 * 30;
            state.mPeriodBegin = now - 30 * 24 * 3600;
            state.mLastBegin = state.mPeriodBegin - 30 * 24 * 3600;
            state.mLastWh = state.mPowerW * 24 * 30;
            state.mLastMs = SystemClock.elapsedRealtime();
        }
        return state;
    }

    /** Adds what the draw used since the last look. */
    private static void meter(State state) {
        long nowMs = SystemClock.elapsedRealtime();
        double wh = state.mPowerW * (nowMs - state.mLastMs) / 3600000.0 * state.mAdjust / 100.0;
        state.mLastMs = nowMs;
        state.mTotalWh += wh;
        state.mPeriodWh += wh;
        state.mDays[0] += wh;
    }

    private interface Change {
        void apply(State state);
    }

    /** Runs a command on a reachable device's meter and announces the new figures (4). */
    private static int command(int handle, Change change) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null || !model.isVisible(dev)) {
                return Clib.RS_NOT_FOUND;
            }
            if (!model.reachable(dev)) {
                return Clib.RS_OFFLINE;
            }
            State state = state(dev);
            meter(state);
            change.apply(state);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    public static int refresh(int handle) {
        return command(handle, s -> { });
    }

    /** Ends the period: its figure becomes the last period's, a new one starts now. */
    public static int clearPeriod(int handle) {
        return command(handle, s -> {
            s.mLastWh = (int) s.mPeriodWh;
            s.mLastBegin = s.mPeriodBegin;
            s.mPeriodWh = 0;
            s.mPeriodBegin = now();
        });
    }

    /** Clears every figure: the total, the days, the last period and the period, which starts now. */
    public static int clearAll(int handle) {
        return command(handle, s -> {
            s.mTotalWh = 0;
            Arrays.fill(s.mDays, 0);
            s.mLastWh = 0;
            s.mLastBegin = 0;
            s.mPeriodWh = 0;
            s.mPeriodBegin = now();
        });
    }

    public static int setPeak(int handle, short begin, short duration) {
        return command(handle, s -> {
            s.mPeakBegin = begin;
            s.mPeakDuration = duration;
        });
    }

    public static int setValley(int handle, short begin, short duration) {
        return command(handle, s -> {
            s.mValleyBegin = begin;
            s.mValleyDuration = duration;
        });
    }

    public static int setPrices(int handle, int peak, int valley, int flat) {
        return command(handle, s -> {
            if (peak >= 0) {
                s.mPeakPrice = peak;
            }
            if (valley >= 0) {
                s.mValleyPrice = valley;
            }
            if (flat >= 0) {
                s.mFlatPrice = flat;
            }
        });
    }

    public static int setAdjust(int handle, short adjust) {
        return command(handle, s -> s.mAdjust = adjust);
    }

    /** Fills every ElectricInfo field of an info object. */
    public static boolean fillInfo(SimDevice dev, Object data) {
        boolean done = false;
        for (Class<?> c = data.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.getType() != ElectricInfo.class) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    ElectricInfo info = (ElectricInfo) f.get(data);
                    if (info == null) {
                        info = new ElectricInfo();
                        f.set(data, info);
                    }
                    State state = state(dev);
                    meter(state);
                    fill(state, info);
                    done = true;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot fill " + f, e);
                }
            }
        }
        return done;
    }

    /** Now, in seconds, as the app's Calendar reads it: the day records end today. */
    private static int now() {
        return (int) (Calendar.getInstance().getTimeInMillis() / 1000);
    }

    private static void fill(State s, ElectricInfo info) {
        int now = now();
        info.mIsSupport = true;
        info.mCurPower = s.mPowerW;
        info.mIsSupportAdjust = true;
        info.mAdjustValue = s.mAdjust;
        info.mTotal = consume(now - DAYS * 24 * 3600, s.mTotalWh);
        info.mPeriod = consume(s.mPeriodBegin, s.mPeriodWh);
        info.mLast = consume(s.mLastBegin, s.mLastWh);
        // a day's use splits over peak, valley and flat by their share of the day
        double peakShare = s.mPeakDuration / 1440.0;
        double valleyShare = s.mValleyDuration / 1440.0;
        info.mPeak = period(s, s.mPeakBegin, s.mPeakDuration, s.mPeakPrice, peakShare);
        info.mValley = period(s, s.mValleyBegin, s.mValleyDuration, s.mValleyPrice, valleyShare);
        info.mFlat = period(s, (short) ((s.mPeakBegin + s.mPeakDuration) % 1440), (short) 0, s.mFlatPrice,
                Math.max(0, 1 - peakShare - valleyShare));
        ClibElecRecord record = new ClibElecRecord();
        record.mIsValid = true;
        record.mLastRecordTime = now;
        record.mRecord = new int[DAYS];
        for (int i = 0; i < DAYS; i++) {
            record.mRecord[i] = (int) s.mDays[i];
        }
        info.mRecord = record;
    }

    private static ClibElecConsume consume(int begin, double wh) {
        ClibElecConsume consume = new ClibElecConsume();
        consume.mBeginTime = begin;
        consume.mElec = (int) wh;
        return consume;
    }

    /** A day period and its share of each month's use (months 0-11 of this year). */
    private static ClibElecDayPeriod period(State s, short begin, short duration, int price, double share) {
        ClibElecDayPeriod period = new ClibElecDayPeriod();
        period.mBeginMinute = begin;
        period.mDuration = duration;
        period.mPrice = price;
        period.mMonthTotal = new int[12];
        Calendar day = Calendar.getInstance();
        int year = day.get(Calendar.YEAR);
        for (int i = 0; i < DAYS; i++) {
            if (day.get(Calendar.YEAR) == year) {
                period.mMonthTotal[day.get(Calendar.MONTH)] += (int) (s.mDays[i] * share);
            }
            day.add(Calendar.DATE, -1);
        }
        return period;
    }
}
