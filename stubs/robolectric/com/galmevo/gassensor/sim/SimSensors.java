package com.galmevo.gassensor.sim;

import com.galmevo.alarm.SimAlarm;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.history.SimHistory;
import com.galmevo.mcbgw.sim.SimGateway;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native device library (tests only): what the simulated sensors under a Macbee
 * gateway measure, shared by the sensor parts' shadows (gas ... 6-in-1). Each sensor keeps its
 * readings by name; they start from its row in mcbgw/sim/gateway.txt ("name=value", e.g. temp=24
 * battery=80; a bare word such as "alarm" is 1). A sensor that measures a new value calls
 * {@link #measure}: the value is kept, the part's rule for the sensor's type (alarms against the
 * thresholds the app set, history records) runs, and the gateway tells the app its data changed.
 */
public final class SimSensors {
    /** What a sensor type does when one of its readings changes. */
    public interface Rule {
        /** Runs under the model's lock, after the reading is kept. */
        void onMeasured(SimDevice dev, String name, int old, int value);
    }

    private static final String KEY = "sensors";
    private static final String LOADED = "loaded";
    private static final Map<Integer, Rule> sRules = new HashMap<>();

    private SimSensors() {
    }

    /** The part of a sensor type (ext type) gives its rule. */
    public static void addRule(int extType, Rule rule) {
        sRules.put(extType, rule);
    }

    /**
     * The readings and settings a sensor keeps, by name, loaded from gateway.txt on first use.
     * Parts keep the settings the app sends here too, so {@link #restart} resets them all.
     */
    public static Map<String, Integer> readings(SimDevice dev) {
        Map<String, Integer> values = dev.state(KEY, HashMap::new);
        if (!values.containsKey(LOADED)) {
            values.put(LOADED, 1);
            for (String name : NAMES) {
                String value = SimGateway.setting(dev.mSn, name + "=");
                if (value != null) {
                    values.put(name, Integer.parseInt(value));
                } else if (SimGateway.hasSetting(dev.mSn, name)) {
                    values.put(name, 1);
                }
            }
        }
        return values;
    }

    /** The sensors of the gateway start again as gateway.txt says. */
    public static void restart(long gwSn) {
        SimModel model = SimModel.get();
        synchronized (model) {
            for (SimDevice dev : model.devices()) {
                if (dev.mMasterSn == gwSn) {
                    dev.state(KEY, HashMap::new).clear();
                }
            }
        }
    }

    /** A reading, or def when the sensor has none of that name. */
    public static int get(SimDevice dev, String name, int def) {
        Integer value = readings(dev).get(name);
        return value == null ? def : value;
    }

    /** Battery in percent, 100 unless gateway.txt says otherwise. */
    public static byte battery(SimDevice dev) {
        return (byte) get(dev, "battery", 100);
    }

    /** Keeps a value the sensor holds without counting it as a measurement (no rule, no event). */
    public static void keep(SimDevice dev, String name, int value) {
        readings(dev).put(name, value);
    }

    /** The sensor with this serial number measures a new value of a reading. */
    public static void measure(long sn, String name, int value) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.bySn(sn);
            Map<String, Integer> values = readings(dev);
            Integer old = values.put(name, value);
            Rule rule = sRules.get(dev.mExt);
            if (rule != null) {
                rule.onMeasured(dev, name, old == null ? 0 : old, value);
            }
            model.post(Clib.UE_INFO_MODIFY, dev.mHandle, 0);
        }
    }

    /**
     * A sub-device the app holds through its gateway and can reach now, or null with the library's
     * result code in rc[0]. Call under the model's lock.
     */
    public static SimDevice reachable(SimModel model, int handle, int[] rc) {
        SimDevice dev = model.byHandle(handle);
        if (dev == null || !dev.isSlave() || !model.isVisible(dev)
                || SimGateway.slave(dev).mState == SimGateway.STATE_REMOVED) {
            rc[0] = Clib.RS_NOT_FOUND;
            return null;
        }
        if (!model.reachable(dev)) {
            rc[0] = Clib.RS_OFFLINE;
            return null;
        }
        rc[0] = Clib.RS_OK;
        return dev;
    }

    /** A setting the app sent through jniMacbeeSlaveCommCtrl (action), or def if none yet. */
    public static int commCtrl(SimDevice dev, int action, int def) {
        Integer value = SimGateway.slave(dev).mCommCtrl.get(action);
        return value == null ? def : value;
    }

    /**
     * The sensor records an event in its history and, with commType >= 0, pushes it as an alarm
     * (ClibMcbCommAlarmInfo type and value) through its gateway. Call under the model's lock.
     * @return the record, whose item type a typed (TmG) history sets
     */
    public static SimHistory.Rec record(SimDevice dev, int type, int value, int exType, int exValue,
                              int commType, int commValue) {
        SimHistory.Rec rec = SimHistory.add(dev, type, value, exType, exValue);
        if (commType >= 0) {
            ClibMcbCommAlarmInfo info = new ClibMcbCommAlarmInfo();
            info.mRecordTime = now();
            info.mType = (short) commType;
            info.mValue = commValue;
            SimAlarm.state(dev).mCommAlarm = info;
            SimModel.get().post(SimAlarm.EVENT_MCB_COMM_ALARM, dev.mHandle, 0);
        }
        return rec;
    }

    /** Seconds since 1970, as the sensors stamp their records. */
    public static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** The reading names the sensor parts use in gateway.txt. */
    private static final String[] NAMES = {
            "alarm", "battery", "lux", "temp", "humi", "door", "count", "noise", "co2", "ch2o",
            "tvoc", "pm25", "gas", "smoke", "co", "water", "shock", "fault", "outtemp", "light",
    };
}
