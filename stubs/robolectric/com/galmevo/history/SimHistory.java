package com.galmevo.history;

import android.os.Handler;
import android.os.Looper;

import com.galmevo.history.api.BaseHisRecdInfo;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.data.ClibHisRecdCurveItem;
import com.galmevo.history.data.ClibLnkgHisRecdInfo;
import com.galmevo.history.data.ClibTmGDataV2Info;
import com.galmevo.history.data.ClibTmGHisRecdInfo;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.ClibTmGMaxV2Info;
import com.galmevo.history.data.ClibTmRDataV2Param;
import com.galmevo.history.data.ClibTmRMaxV2Param;
import com.galmevo.history.data.HisReqQueryType;
import com.galmevo.sim.SimCloud;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native device library (tests only): the history records each simulated device
 * keeps (at most {@link #MAX_COUNT}, indexed from 1) and the answers to history queries. A device
 * adds a record with {@link #add}; the library then tells the app (1285 for a sub-device, 1241 for
 * a Wi-Fi device, and 4). A query by index or by time (records newer than a timestamp) prepares
 * the reply and says so (1286 index, 1291 protocol V2, 4 time, 1242 Wi-Fi, 2169 scenes);
 * jniUpdateHisRecdInfo then hands it over.
 * <p>
 * Typed (curve) history, protocol V2: the summary lists one curve item per item type the device
 * has recorded, at the index of its type; the index range of a type (2407) and its records from an
 * index on (2409) are asked for and handed over by type. Once the app reads a device's history as
 * curves, each new record also raises 1294 with its item type.
 * <p>
 * Linkage history: each home of the session keeps the runs of its rules ({@link #addRun}, told by
 * 2173 with the new index); a query of the home (by its handle or id) counts down from an index and
 * is answered by 2169, which carries the handle asked in its error.
 * <p>
 * Records are stamped with the clock the app's Calendar reads (today's date).
 */
public final class SimHistory {
    public static final int MAX_COUNT = 200;

    private static final String KEY = "history";

    /** One record as the device keeps it. */
    public static final class Rec {
        public int mIndex;
        public int mTimeStamp;
        public int mType;
        public int mValue;
        public int mExType;
        public int mExValue;
        public byte[] mCurve;
        /** item type of typed (TmG) history */
        public int mItemType = 1;
        /** a rule's run (linkage history): the rule, run by hand, its trigger and action devices */
        public int mRuleId;
        public boolean mIsTest;
        public long[] mTriggerSns;
        public long[] mExecutorSns;
    }

    /** One device's records and the reply of its last query. */
    public static final class State {
        public final List<Rec> mRecs = new ArrayList<>();
        int mNextIndex = 1;
        List<Rec> mReply;
        int mReplyStart;
        int mReplyType = -1;
        /** the app reads this device's history as curves (typed, V2) */
        boolean mCurves;
        ClibTmRMaxV2Param mMaxV2;
        ClibTmRDataV2Param mDataV2;
    }

    /** Linkage history of the homes, by home id. */
    private static final Map<Integer, State> sHomes = new HashMap<>();

    private SimHistory() {
    }

    public static State state(SimDevice dev) {
        return dev.state(KEY, State::new);
    }

    /** The device records an event now. */
    public static Rec add(SimDevice dev, int type, int value, int exType, int exValue) {
        return add(dev, type, value, exType, exValue, now());
    }

    /** Now, in seconds, as the app's Calendar reads it. */
    private static int now() {
        return (int) (Calendar.getInstance().getTimeInMillis() / 1000);
    }

    /** The home of the session with this handle or id, else null. */
    private static SimCloud.Home home(int handleOrId) {
        SimCloud.Home home = SimCloud.get().home(handleOrId);
        return home != null && SimCloud.get().myHomes().contains(home) ? home : null;
    }

    private static State homeState(SimCloud.Home home) {
        synchronized (sHomes) {
            return sHomes.computeIfAbsent(home.mId, k -> new State());
        }
    }

    /** A rule of the home ran (byHand: run from the app): its linkage history keeps the run. */
    public static Rec addRun(int homeHandleOrId, int ruleId, boolean byHand, long[] triggerSns, long[] executorSns) {
        SimCloud.Home home = home(homeHandleOrId);
        if (home == null) {
            return null;
        }
        State state = homeState(home);
        SimModel model = SimModel.get();
        synchronized (model) {
            Rec rec = append(state, now());
            rec.mRuleId = ruleId;
            rec.mIsTest = byHand;
            rec.mTriggerSns = triggerSns;
            rec.mExecutorSns = executorSns;
            model.post(2173, home.mHandle, rec.mIndex);
            return rec;
        }
    }

    public static Rec add(SimDevice dev, int type, int value, int exType, int exValue, int timeStamp) {
        SimModel model = SimModel.get();
        synchronized (model) {
            State state = state(dev);
            Rec rec = append(state, timeStamp);
            rec.mType = type;
            rec.mValue = value;
            rec.mExType = exType;
            rec.mExValue = exValue;
            model.post(dev.isSlave() ? 1285 : 1241, dev.mHandle, 0);
            model.post(Clib.UE_INFO_MODIFY, dev.mHandle, 0);
            if (state.mCurves) {
                // the item type is read when the event goes: the caller may set it after this
                final int handle = dev.mHandle;
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> Clib.callback(1294, handle, rec.mItemType), SimModel.EVENT_DELAY_MS);
            }
            return rec;
        }
    }

    /**
     * A typed figure the device kept before the app looked (e.g. a day's energy), in the record's
     * curve: told by no event, the app's query finds it.
     */
    public static Rec addFigure(SimDevice dev, int itemType, byte[] curve, int timeStamp) {
        synchronized (SimModel.get()) {
            Rec rec = append(state(dev), timeStamp);
            rec.mItemType = itemType;
            rec.mCurve = curve;
            return rec;
        }
    }

    /** A new record at the next index of the state, the oldest dropped past MAX_COUNT. */
    private static Rec append(State state, int timeStamp) {
        Rec rec = new Rec();
        rec.mIndex = state.mNextIndex++;
        rec.mTimeStamp = timeStamp;
        state.mRecs.add(rec);
        while (state.mRecs.size() > MAX_COUNT) {
            state.mRecs.remove(0);
        }
        return rec;
    }

    /** jniCommQueryHistory: from an index (or newer than a time), at most count records. */
    public static int query(int handle, int from, int count, int queryType, int itemType) {
        if (queryType == HisReqQueryType.LINKAGE.ordinal()) {
            return queryHome(handle, from, count);
        }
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
            boolean byTime = queryType == HisReqQueryType.TIMESTAMP.ordinal();
            List<Rec> reply = new ArrayList<>();
            for (Rec rec : state.mRecs) {
                boolean newer = byTime ? rec.mTimeStamp > from : rec.mIndex >= from;
                if (newer && (itemType <= 0 || rec.mItemType == itemType)
                        && (byTime || count <= 0 || reply.size() < count)) {
                    reply.add(rec);
                }
            }
            state.mReply = reply;
            state.mReplyStart = byTime || reply.isEmpty() ? from : reply.get(0).mIndex;
            state.mReplyType = itemType;
            int event;
            if (byTime) {
                event = Clib.UE_INFO_MODIFY;
            } else if (queryType == HisReqQueryType.INDEX.ordinal()) {
                event = 1286;
            } else if (queryType == HisReqQueryType.MACBEE_V2.ordinal()) {
                event = 1291;
            } else {
                event = 1242;
            }
            model.post(event, handle, 0);
            return Clib.RS_OK;
        }
    }

    /** A home's linkage history: count records from index from down, answered by 2169. */
    private static int queryHome(int handle, int from, int count) {
        SimCloud.Home home = home(handle);
        if (home == null) {
            return Clib.RS_NOT_FOUND;
        }
        State state = homeState(home);
        SimModel model = SimModel.get();
        synchronized (model) {
            if (!model.isNetUp()) {
                return Clib.RS_OFFLINE;
            }
            List<Rec> reply = new ArrayList<>();
            for (Rec rec : state.mRecs) {
                if (rec.mIndex <= from && rec.mIndex > from - count) {
                    reply.add(rec);
                }
            }
            state.mReply = reply;
            state.mReplyStart = reply.isEmpty() ? from : reply.get(0).mIndex;
            state.mReplyType = -1;
            model.post(2169, home.mHandle, handle);
            return Clib.RS_OK;
        }
    }

    /** jniUpdateHisRecdInfo and its typed variant: the summary and the reply of the last query. */
    public static int fill(int handle, int itemType, BaseHisRecdInfo<?> info) {
        SimCloud.Home home = info instanceof ClibLnkgHisRecdInfo ? home(handle) : null;
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (home == null && (dev == null || !model.isVisible(dev))) {
                return Clib.RS_NOT_FOUND;
            }
            State state = home != null ? homeState(home) : state(dev);
            info.mCurrentIndex = state.mNextIndex - 1;
            if (info instanceof ClibTmGHisRecdInfo) {
                state.mCurves = true;
                ((ClibTmGHisRecdInfo) info).mCurveItems = curveItems(state);
            }
            info.mMaxCount = MAX_COUNT;
            List<Rec> items = new ArrayList<>();
            if (state.mReply != null && (itemType <= 0 || state.mReplyType == itemType)) {
                items = state.mReply;
                info.mIndex = state.mReplyStart;
            } else {
                info.mIndex = state.mRecs.isEmpty() ? state.mNextIndex : state.mRecs.get(0).mIndex;
            }
            try {
                fillItems(home != null ? home.mId : dev.mSn, info, items);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot fill " + info.getClass(), e);
            }
            return Clib.RS_OK;
        }
    }

    /** One curve item per item type recorded, at the index of its type; the others null. */
    private static ClibHisRecdCurveItem[] curveItems(State state) {
        int top = 0;
        for (Rec rec : state.mRecs) {
            top = Math.max(top, rec.mItemType);
        }
        ClibHisRecdCurveItem[] items = new ClibHisRecdCurveItem[state.mRecs.isEmpty() ? 0 : top + 1];
        for (Rec rec : state.mRecs) {
            if (rec.mItemType < 0) {
                continue;
            }
            ClibHisRecdCurveItem item = items[rec.mItemType];
            if (item == null) {
                item = new ClibHisRecdCurveItem();
                item.mType = rec.mItemType;
                item.mValid = true;
                // kept by the server: the app fetches it
                item.mFlag = 1;
                item.mMaxCount = MAX_COUNT;
                items[rec.mItemType] = item;
            }
            item.mCurrentIndex = rec.mIndex;
        }
        return items;
    }

    /** The device's records of one of these item types, oldest first. */
    private static List<Rec> ofTypes(State state, byte[] types) {
        List<Rec> recs = new ArrayList<>();
        for (Rec rec : state.mRecs) {
            for (int i = 0; types != null && i < types.length; i++) {
                // the app passes item types as bytes: 0x8A comes as -118
                if ((rec.mItemType & 0xff) == (types[i] & 0xff)) {
                    recs.add(rec);
                    break;
                }
            }
        }
        return recs;
    }

    /** The device of a V2 query, or the error the library gives. */
    private static int checkV2(SimModel model, SimDevice dev) {
        if (dev == null || !model.isVisible(dev)) {
            return Clib.RS_NOT_FOUND;
        }
        return model.reachable(dev) ? Clib.RS_OK : Clib.RS_OFFLINE;
    }

    /** jniQueryTmGMaxV2: the index range of the types asked, answered by 2407. */
    public static int queryMaxV2(int handle, ClibTmRMaxV2Param param) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            int ret = checkV2(model, dev);
            if (ret != Clib.RS_OK || param == null) {
                return ret != Clib.RS_OK ? ret : Clib.RS_INVALID_PARAM;
            }
            State state = state(dev);
            state.mCurves = true;
            state.mMaxV2 = param;
            model.post(Clib.TM_MAX_INDEX_QUERY_V2_SUCCESS, handle, 0);
            return Clib.RS_OK;
        }
    }

    /** jniUpdateTmGMaxV2Info: the range of the last max query; 0 to 0 for a type without records. */
    public static int fillMaxV2(int handle, ClibTmGMaxV2Info info) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            State state = dev == null ? null : state(dev);
            if (state == null || state.mMaxV2 == null) {
                return Clib.RS_NOT_FOUND;
            }
            ClibTmRMaxV2Param param = state.mMaxV2;
            List<Rec> recs = ofTypes(state, param.mType);
            info.mType = param.mType;
            info.mTypeCount = (short) (param.mType == null ? 0 : param.mType.length);
            info.mResetCount = param.mResetCount;
            info.mIndexFrom = param.mIndexFrom;
            info.mIndexTo = param.mIndexTo;
            info.mIndexMin = recs.isEmpty() ? 0 : recs.get(0).mIndex;
            info.mIndexMax = recs.isEmpty() ? 0 : recs.get(recs.size() - 1).mIndex;
            return Clib.RS_OK;
        }
    }

    /** jniQueryTmGDataV2: records of the types asked from an index on, answered by 2409. */
    public static int queryDataV2(int handle, ClibTmRDataV2Param param) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            int ret = checkV2(model, dev);
            if (ret != Clib.RS_OK || param == null || param.mReqCount <= 0) {
                return ret != Clib.RS_OK ? ret : Clib.RS_INVALID_PARAM;
            }
            State state = state(dev);
            state.mCurves = true;
            state.mDataV2 = param;
            model.post(Clib.TM_DATA_QUERY_V2_SUCCESS, handle, 0);
            return Clib.RS_OK;
        }
    }

    /** jniUpdateTmGDataV2Info: the records of the last data query, newest first when asked back. */
    public static int fillDataV2(int handle, ClibTmGDataV2Info info) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            State state = dev == null ? null : state(dev);
            if (state == null || state.mDataV2 == null) {
                return Clib.RS_NOT_FOUND;
            }
            ClibTmRDataV2Param param = state.mDataV2;
            List<Rec> recs = new ArrayList<>();
            for (Rec rec : ofTypes(state, param.mType)) {
                if (rec.mIndex >= param.mIndex && recs.size() < param.mReqCount) {
                    recs.add(rec);
                }
            }
            if (param.mDir == ClibTmRDataV2Param.DIR_QUERY_BACK) {
                Collections.reverse(recs);
            }
            info.mType = param.mType;
            info.mTypeCount = (short) (param.mType == null ? 0 : param.mType.length);
            info.mDir = param.mDir;
            info.mIndex = param.mIndex;
            info.mItems = new ClibTmGHisRecdItem[recs.size()];
            for (int i = 0; i < recs.size(); i++) {
                Rec rec = recs.get(i);
                ClibTmGHisRecdItem item = new ClibTmGHisRecdItem();
                item.mValid = true;
                item.mSn = dev.mSn;
                item.mIndex = rec.mIndex;
                item.mGlobalIndex = rec.mIndex;
                item.mTimeStamp = rec.mTimeStamp;
                item.mType = rec.mType;
                item.mValue = rec.mValue;
                item.mExType = rec.mExType;
                item.mExValue = rec.mExValue;
                item.mCurve = rec.mCurve;
                item.mHisRecdType = rec.mItemType;
                info.mItems[i] = item;
            }
            return Clib.RS_OK;
        }
    }

    /** Puts the records into the info's item array, in the array's own record class. */
    private static void fillItems(long sn, Object info, List<Rec> recs) throws ReflectiveOperationException {
        for (Class<?> c = info.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Class<?> comp = f.getType().getComponentType();
                if (comp == null || !BaseHisRecdItem.class.isAssignableFrom(comp)) {
                    continue;
                }
                Object array = Array.newInstance(comp, recs.size());
                for (int i = 0; i < recs.size(); i++) {
                    Rec rec = recs.get(i);
                    Object item = comp.newInstance();
                    set(item, "mValid", true);
                    set(item, "mSn", sn);
                    set(item, "mIndex", rec.mIndex);
                    set(item, "mTimeStamp", rec.mTimeStamp);
                    set(item, "mType", rec.mType);
                    set(item, "mValue", rec.mValue);
                    set(item, "mExType", rec.mExType);
                    set(item, "mExValue", rec.mExValue);
                    set(item, "mCurve", rec.mCurve);
                    // typed (TmG) items: global index and item type (column c_type)
                    set(item, "mGlobalIndex", (long) rec.mIndex);
                    set(item, "mHisRecdType", rec.mItemType);
                    // linkage items: the rule's run
                    set(item, "mRuleId", rec.mRuleId);
                    set(item, "mIsTest", rec.mIsTest);
                    set(item, "mTriggerSns", rec.mTriggerSns);
                    set(item, "mExecutorSns", rec.mExecutorSns);
                    Array.set(array, i, item);
                }
                f.setAccessible(true);
                f.set(info, array);
            }
        }
    }

    /** Sets a field of the record if its class has it, converting the number to the field's type. */
    private static void set(Object item, String name, Object value) throws IllegalAccessException {
        for (Class<?> c = item.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                Class<?> t = f.getType();
                if (value instanceof Number) {
                    Number n = (Number) value;
                    if (t == int.class) {
                        f.setInt(item, n.intValue());
                    } else if (t == long.class) {
                        f.setLong(item, n.longValue());
                    } else if (t == short.class) {
                        f.setShort(item, n.shortValue());
                    } else if (t == byte.class) {
                        f.setByte(item, n.byteValue());
                    }
                } else if (value == null || t.isInstance(value) || t == boolean.class) {
                    f.set(item, value);
                }
                return;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
    }
}
