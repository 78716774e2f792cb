package com.galmevo.history;

import com.galmevo.history.api.BaseHisRecdInfo;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.data.HisReqQueryType;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native device library (tests only): the history records each simulated device
 * keeps (at most {@link #MAX_COUNT}, indexed from 1) and the answers to history queries. A device
 * adds a record with {@link #add}; the library then tells the app (1285 for a sub-device, 1241 for
 * a Wi-Fi device, and 4). A query by index or by time (records newer than a timestamp) prepares
 * the reply and says so (1286 index, 1291 protocol V2, 4 time, 1242 Wi-Fi, 2169 scenes);
 * jniUpdateHisRecdInfo then hands it over.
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
    }

    /** One device's records and the reply of its last query. */
    public static final class State {
        public final List<Rec> mRecs = new ArrayList<>();
        int mNextIndex = 1;
        List<Rec> mReply;
        int mReplyStart;
        int mReplyType = -1;
    }

    private SimHistory() {
    }

    public static State state(SimDevice dev) {
        return dev.state(KEY, State::new);
    }

    /** The device records an event now. */
    public static Rec add(SimDevice dev, int type, int value, int exType, int exValue) {
        return add(dev, type, value, exType, exValue, (int) (System.currentTimeMillis() / 1000));
    }

    public static Rec add(SimDevice dev, int type, int value, int exType, int exValue, int timeStamp) {
        SimModel model = SimModel.get();
        synchronized (model) {
            State state = state(dev);
            Rec rec = new Rec();
            rec.mIndex = state.mNextIndex++;
            rec.mTimeStamp = timeStamp;
            rec.mType = type;
            rec.mValue = value;
            rec.mExType = exType;
            rec.mExValue = exValue;
            state.mRecs.add(rec);
            while (state.mRecs.size() > MAX_COUNT) {
                state.mRecs.remove(0);
            }
            model.post(dev.isSlave() ? 1285 : 1241, dev.mHandle, 0);
            model.post(Clib.UE_INFO_MODIFY, dev.mHandle, 0);
            return rec;
        }
    }

    /** jniCommQueryHistory: from an index (or newer than a time), at most count records. */
    public static int query(int handle, int from, int count, int queryType, int itemType) {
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
            } else if (queryType == HisReqQueryType.LINKAGE.ordinal()) {
                event = 2169;
            } else {
                event = 1242;
            }
            model.post(event, handle, 0);
            return Clib.RS_OK;
        }
    }

    /** jniUpdateHisRecdInfo and its typed variant: the summary and the reply of the last query. */
    public static int fill(int handle, int itemType, BaseHisRecdInfo<?> info) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null || !model.isVisible(dev)) {
                return Clib.RS_NOT_FOUND;
            }
            State state = state(dev);
            info.mCurrentIndex = state.mNextIndex - 1;
            info.mMaxCount = MAX_COUNT;
            List<Rec> items = new ArrayList<>();
            if (state.mReply != null && (itemType <= 0 || state.mReplyType == itemType)) {
                items = state.mReply;
                info.mIndex = state.mReplyStart;
            } else {
                info.mIndex = state.mRecs.isEmpty() ? state.mNextIndex : state.mRecs.get(0).mIndex;
            }
            try {
                fillItems(dev, info, items);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot fill " + info.getClass(), e);
            }
            return Clib.RS_OK;
        }
    }

    /** Puts the records into the info's item array, in the array's own record class. */
    private static void fillItems(SimDevice dev, Object info, List<Rec> recs) throws ReflectiveOperationException {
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
                    set(item, "mSn", dev.mSn);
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
