package com.galmevo.switchpanel;

import com.galmevo.electric.SimElectric;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.history.SimHistory;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native device library (tests only): the switched lines of the simulated
 * switches, plugs and power devices (switch panels, smart boxes, control boxes, Wi-Fi and gateway
 * plugs, F1 breakers). Each device has some lines, each line drives an appliance of a load (W) at
 * 220 V; the draw of the lines that are on goes to the device's meter (com.galmevo.electric
 * .SimElectric), so its energy figures follow the load. A load or current protection that is on
 * switches every line off when the draw goes over its threshold (mW), and the device records it.
 * Start values come from switches.txt (sn, then key=value words: lines, load, on, mode, ...).
 */
public final class SimSwitches {
    /** Line voltage in mV. */
    public static final int VOLTAGE_MV = 220000;

    private static final String KEY = "switches";
    private static final String SETTINGS = "com/galmevo/switchpanel/switches.txt";
    private static Map<Long, Map<String, String>> sSettings;

    /** One device's lines and what it keeps with them. */
    public static final class State {
        public int mLineCount = 1;
        /** bit n = line n on */
        public int mLines;
        /** load of each line's appliance in W */
        public int mLoadW = 100;
        public boolean mLoadProtect;
        /** mW */
        public int mLoadLimit = 14000000;
        public boolean mCurrentProtect;
        /** mW */
        public int mCurrentLimit = 14000000;
        /** set when a protection switched the lines off */
        public boolean mTripped;
        /** Device options set by the app (LED modes, power-on memory, LCD mask, ...), by name. */
        public final Map<String, Object> mOptions = new HashMap<>();
    }

    public interface Change {
        /** @return the library's result code; the app is told of a change on RS_OK */
        int apply(SimDevice dev, State state);
    }

    private SimSwitches() {
    }

    public static State state(final SimDevice dev) {
        return dev.state(KEY, () -> {
            State s = new State();
            s.mLineCount = intSetting(dev.mSn, "lines", 1);
            s.mLoadW = intSetting(dev.mSn, "load", 100);
            s.mLines = intSetting(dev.mSn, "on", 0);
            // the meter draws what the lines that are on draw
            SimElectric.state(dev).mPowerW = powerMw(s) / 1000;
            return s;
        });
    }

    /** A command to a device in the user's list: refused while it cannot be reached. */
    public static int command(int handle, Change change) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null || !model.isVisible(dev)) {
                return Clib.RS_NOT_FOUND;
            }
            if (!model.reachable(dev)) {
                return Clib.RS_OFFLINE;
            }
            int rs = change.apply(dev, state(dev));
            if (rs == Clib.RS_OK) {
                model.post(Clib.UE_INFO_MODIFY, handle, 0);
            }
            return rs;
        }
    }

    /**
     * Switches the lines of mask to the bits of value (lines past the count stay off), meters the
     * new draw and applies the protections.
     *
     * @return the lines that changed
     */
    public static int setLines(SimDevice dev, State s, int value, int mask) {
        int all = (1 << s.mLineCount) - 1;
        int lines = ((s.mLines & ~mask) | (value & mask)) & all;
        int changed = lines ^ s.mLines;
        s.mLines = lines;
        if ((lines & changed) != 0) {
            s.mTripped = false;
        }
        meter(dev, s);
        return changed;
    }

    /** Draw of the lines that are on, in mW. */
    public static int powerMw(State s) {
        return Integer.bitCount(s.mLines) * s.mLoadW * 1000;
    }

    /** Current in mA. */
    public static int currentMa(State s) {
        return (int) (powerMw(s) * 1000L / VOLTAGE_MV);
    }

    /**
     * Applies the protections to the draw; a trip switches everything off and is recorded.
     *
     * @return the history ex-type of the trip (3 load, 5 current), 0 if none
     */
    public static int protect(SimDevice dev, State s) {
        int trip = 0;
        if (s.mLoadProtect && powerMw(s) > s.mLoadLimit) {
            trip = 3;
        } else if (s.mCurrentProtect && powerMw(s) > s.mCurrentLimit) {
            trip = 5;
        }
        if (trip != 0) {
            s.mLines = 0;
            s.mTripped = true;
            meter(dev, s);
        }
        return trip;
    }

    /** The meter follows the draw: what was used so far at the old draw is counted first. */
    private static void meter(SimDevice dev, State s) {
        SimElectric.State meter = SimElectric.state(dev);
        SimElectric.refresh(dev.mHandle);
        meter.mPowerW = powerMw(s) / 1000;
    }

    /** The device's meter figures (totals in Wh, mRecord.mRecord: Wh of each day, [0] today). */
    public static ElectricInfo electric(SimDevice dev) {
        MeterReading reading = new MeterReading();
        SimElectric.fillInfo(dev, reading);
        return reading.mInfo;
    }

    /** What SimElectric fills the figures into. */
    private static final class MeterReading {
        ElectricInfo mInfo;
    }

    /** Records a switching (or trip) in the device's history. */
    public static void record(SimDevice dev, int type, int value, int exType, int exValue) {
        SimHistory.add(dev, type, value, exType, exValue);
    }

    /* ---------------- switches.txt ---------------- */

    public static int intSetting(long sn, String key, int def) {
        String value = setting(sn, key);
        return value == null ? def : Integer.decode(value);
    }

    public static String setting(long sn, String key) {
        Map<String, String> row = settings().get(sn);
        return row == null ? null : row.get(key);
    }

    private static synchronized Map<Long, Map<String, String>> settings() {
        if (sSettings == null) {
            sSettings = new HashMap<>();
            InputStream in = SimSwitches.class.getClassLoader().getResourceAsStream(SETTINGS);
            try {
                if (in == null) {
                    in = new FileInputStream(new File("stubs/robolectric/" + SETTINGS));
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String line; (line = reader.readLine()) != null; ) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] words = line.split("\\s+");
                    Map<String, String> row = new HashMap<>();
                    for (int i = 1; i < words.length; i++) {
                        int eq = words[i].indexOf('=');
                        row.put(eq < 0 ? words[i] : words[i].substring(0, eq), eq < 0 ? "" : words[i].substring(eq + 1));
                    }
                    sSettings.put(Long.parseLong(words[0]), row);
                }
                in.close();
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + SETTINGS, e);
            }
        }
        return sSettings;
    }
}
