package com.galmevo.irrt;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native device library (tests only): the appliances in front of the simulated
 * IR devices (IR remote, mini Wukong, BLD repeater, Wukong) and the IR code library, read from
 * irrt/sim/appliances.txt. An air conditioner keeps power, mode (0-4), temperature (16-30), fan
 * (0-3) and swing (0/1) and refuses values outside them; a device controls it only once it has
 * matched the code set the air conditioner answers to. Keys a device learnt are kept per device.
 */
public final class SimIr {
    public static final int MODE_MAX = 4;
    public static final int TEMP_MIN = 16;
    public static final int TEMP_MAX = 30;
    public static final int WIND_MAX = 3;

    private static final String SETTINGS = "com/galmevo/irrt/sim/appliances.txt";
    private static final String KEY = "ir.aircon";

    /** The air conditioner in front of one IR device, and what the device knows of it. */
    public static final class Ac {
        /** code set the air conditioner answers to, 0 = not in the library */
        public int mCode;
        /** code set the device has matched, 0 = none yet */
        public int mMatched;
        public boolean mOn;
        public int mMode = 1;
        public int mTemp = 26;
        public int mWind;
        public int mSwing;
        public int mRoomTemp = 27;
        public int mRoomHum = 50;
        /** learnt keys: id -> name */
        public final Map<Integer, String> mKeys = new LinkedHashMap<>();
    }

    /** A row "ctrl": the central AC controller's brand and units. */
    public static final class Ctrl {
        public int mBrand;
        public int mModel;
        public int mUnits;
    }

    private static Map<Long, int[]> sAcRows;
    private static Map<Long, int[]> sRcRows;
    private static Map<Long, Ctrl> sCtrlRows;
    private static Map<Long, Boolean> sCurtainRows;
    /** category -> brand -> codes */
    private static Map<Integer, Map<String, int[]>> sBrands;

    private SimIr() {
    }

    /** The air conditioner in front of this device. */
    public static Ac ac(SimDevice dev) {
        return dev.state(KEY, () -> {
            Ac ac = new Ac();
            int[] row = settings().get(dev.mSn);
            if (row != null) {
                ac.mCode = row[0];
                ac.mMatched = row[1] != 0 ? row[0] : 0;
            }
            return ac;
        });
    }

    /** TV and set-top box codes in front of an enhanced Wukong, {tv, stb}; null if none. */
    public static int[] rc(long sn) {
        settings();
        return sRcRows.get(sn);
    }

    public static Ctrl ctrl(long sn) {
        settings();
        return sCtrlRows.get(sn);
    }

    /** Whether a curtain motor has its trip limits set (true unless its "curtain" row says 0). */
    public static boolean curtainLimitsSet(long sn) {
        settings();
        Boolean set = sCurtainRows.get(sn);
        return set == null || set;
    }

    /** Brand names of a category, in settings order. */
    public static List<String> brands(int category) {
        settings();
        Map<String, int[]> brands = sBrands.get(category);
        return brands == null ? new ArrayList<String>() : new ArrayList<>(brands.keySet());
    }

    /** Code sets of a brand, null if the library does not know it. */
    public static int[] codes(int category, String brand) {
        settings();
        Map<String, int[]> brands = sBrands.get(category);
        return brands == null ? null : brands.get(brand);
    }

    /** A change of a device's state under the model's lock; returns a Clib.RS_* code. */
    public interface Change {
        int apply(SimDevice dev);
    }

    /**
     * Runs a command of a device that can be reached and tells the app its data changed.
     */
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
            int rs = change.apply(dev);
            if (rs == Clib.RS_OK) {
                model.post(Clib.UE_INFO_MODIFY, handle, 0);
            }
            return rs;
        }
    }

    /** Sends an air-conditioner command: refused while no code is matched or out of range. */
    public static int ctrlAc(int handle, final int what, final int value) {
        return command(handle, dev -> {
            Ac ac = ac(dev);
            if (ac.mMatched == 0) {
                return Clib.RS_IR_HAVE_NO_MATCH;
            }
            return set(ac, what, value);
        });
    }

    public static final int AC_POWER = 0;
    public static final int AC_MODE = 1;
    public static final int AC_TEMP = 2;
    public static final int AC_WIND = 3;
    public static final int AC_SWING = 4;

    /** Sets one value of the air conditioner if it is within its limits. */
    public static int set(Ac ac, int what, int value) {
        switch (what) {
            case AC_POWER:
                ac.mOn = value != 0;
                return Clib.RS_OK;
            case AC_MODE:
                if (value < 0 || value > MODE_MAX) {
                    return Clib.RS_INVALID_PARAM;
                }
                ac.mMode = value;
                return Clib.RS_OK;
            case AC_TEMP:
                if (value < TEMP_MIN || value > TEMP_MAX) {
                    return Clib.RS_INVALID_PARAM;
                }
                ac.mTemp = value;
                return Clib.RS_OK;
            case AC_WIND:
                if (value < 0 || value > WIND_MAX) {
                    return Clib.RS_INVALID_PARAM;
                }
                ac.mWind = value;
                return Clib.RS_OK;
            case AC_SWING:
                if (value != 0 && value != 1) {
                    return Clib.RS_INVALID_PARAM;
                }
                ac.mSwing = value;
                return Clib.RS_OK;
            default:
                return Clib.RS_NOT_SUPPORT;
        }
    }

    private static synchronized Map<Long, int[]> settings() {
        if (sAcRows != null) {
            return sAcRows;
        }
        sAcRows = new HashMap<>();
        sRcRows = new HashMap<>();
        sCtrlRows = new HashMap<>();
        sCurtainRows = new HashMap<>();
        sBrands = new HashMap<>();
        for (String line : read()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] c = line.split("\\s+");
            switch (c[0]) {
                case "ac":
                    sAcRows.put(Long.parseLong(c[1]), new int[]{Integer.parseInt(c[2]), Integer.parseInt(c[3])});
                    break;
                case "rc":
                    sRcRows.put(Long.parseLong(c[1]), new int[]{Integer.parseInt(c[2]), Integer.parseInt(c[3])});
                    break;
                case "brand":
                    int[] codes = new int[c.length - 3];
                    for (int i = 3; i < c.length; i++) {
                        codes[i - 3] = Integer.parseInt(c[i]);
                    }
                    sBrands.computeIfAbsent(Integer.parseInt(c[1]), k -> new LinkedHashMap<>()).put(c[2], codes);
                    break;
                case "ctrl":
                    Ctrl ctrl = new Ctrl();
                    ctrl.mBrand = Integer.parseInt(c[2]);
                    ctrl.mModel = Integer.parseInt(c[3]);
                    ctrl.mUnits = Integer.parseInt(c[4]);
                    sCtrlRows.put(Long.parseLong(c[1]), ctrl);
                    break;
                case "curtain":
                    sCurtainRows.put(Long.parseLong(c[1]), !"0".equals(c[2]));
                    break;
                default:
                    throw new IllegalStateException("bad row in " + SETTINGS + ": " + line);
            }
        }
        return sAcRows;
    }

    private static List<String> read() {
        List<String> lines = new ArrayList<>();
        try (InputStream in = open()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SETTINGS, e);
        }
        return lines;
    }

    private static InputStream open() throws IOException {
        InputStream in = SimIr.class.getClassLoader().getResourceAsStream(SETTINGS);
        return in != null ? in : new FileInputStream(new File("stubs/robolectric/" + SETTINGS));
    }
}
