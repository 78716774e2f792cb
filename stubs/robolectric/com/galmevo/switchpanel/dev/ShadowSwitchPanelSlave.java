package com.galmevo.switchpanel.dev;

import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.sim.SimShortcut;
import com.galmevo.switchpanel.SimSwitches;
import com.galmevo.switchpanel.data.ClibSwitchName;
import com.galmevo.switchpanel.data.ClibSwitchPanel;
import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.data.hk.SwitchPanelHkInfo;
import com.galmevo.switchpanel.dev.hk.ShadowSwitchPanelHkSlave;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (Robolectric only): the wall switch panels under a
 * gateway (ext 37, 75, 76, 102, 106, 145, 146, 232, 233, Yinsu 156/180, HK 242), over
 * com.galmevo.switchpanel.SimSwitches. A panel switches its lines, keeps its power-on memory
 * (global mode, or one mode per key: 1 keep, 2 off, 3 on; see {@link #powerRestored}) and fills
 * ClibSwitchPanel. A Yinsu fan lamp runs one wind speed at a time (lines 1-3); HK panels switch
 * their linked keys together (ShadowSwitchPanelHkSlave). The quick power timer
 * (com.galmevo.sim.SimShortcut) switches the lines of any sub-device.
 */
@Implements(SwitchPanelSlave.class)
public class ShadowSwitchPanelSlave {
    private static final String GLOBAL_MODE = "globalMode";
    private static final String KEY_MODES = "keyModes";
    /** extra type of the Yinsu fan lamp */
    private static final int YS_FAN_LAMP = 3;
    private static final int WIND_LINES = 0x0e;

    static {
        SimModel.addFiller(ShadowSwitchPanelSlave::fill);
        // the quick power timer switches a sub-device's lines
        SimShortcut.addPower((dev, on) -> {
            if (dev.isSlave()) {
                SimSwitches.setLines(dev, SimSwitches.state(dev), on ? -1 : 0, -1);
            }
            return dev.isSlave();
        });
    }

    public static boolean isPanel(SimDevice dev) {
        switch (dev.mExt) {
            case 37: case 75: case 76: case 102: case 106: case 145: case 146:
            case 156: case 180: case 232: case 233: case 242:
                return dev.isSlave();
            default:
                return false;
        }
    }

    @Implementation
    protected static int jniSwpnOnOff(int devHandle, byte onOff) {
        return switchLines(devHandle, onOff, 0xff);
    }

    /** The lines outside maskData take the bits of valueData. */
    @Implementation
    protected static int jniSwpnCtrlWithMask(int devHandle, byte valueData, byte maskData) {
        return switchLines(devHandle, valueData, ~maskData & 0xff);
    }

    @Implementation
    protected static int jniConfigOnMode(int devHandle, byte[] keyModeArr) {
        return SimSwitches.command(devHandle, (dev, s) -> {
            if (!isPanel(dev) || keyModeArr == null || keyModeArr.length != s.mLineCount) {
                return Clib.RS_INVALID_PARAM;
            }
            for (byte mode : keyModeArr) {
                if (mode < 1 || mode > 3) {
                    return Clib.RS_INVALID_PARAM;
                }
            }
            s.mOptions.put(KEY_MODES, keyModeArr.clone());
            // a mode per key replaces the global one
            s.mOptions.put(GLOBAL_MODE, (byte) 0);
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniConfigGlobalMode(int devHandle, byte mode) {
        return SimSwitches.command(devHandle, (dev, s) -> {
            if (!isPanel(dev) || mode < 0 || mode > 3) {
                return Clib.RS_INVALID_PARAM;
            }
            s.mOptions.put(GLOBAL_MODE, mode);
            return Clib.RS_OK;
        });
    }

    private static int switchLines(int handle, int value, int mask) {
        return SimSwitches.command(handle, (dev, s) -> {
            if (!isPanel(dev)) {
                return Clib.RS_NOT_SUPPORT;
            }
            int v = value;
            int m = mask;
            if (dev.mExtra == YS_FAN_LAMP && (v & m & WIND_LINES) != 0) {
                // one wind speed: the one switched on drops the others
                int wind = Integer.highestOneBit(v & m & WIND_LINES);
                v = (v & ~WIND_LINES) | wind;
                m |= WIND_LINES;
            }
            int changed = SimSwitches.setLines(dev, s, v, m);
            ShadowSwitchPanelHkSlave.follow(dev, s, changed);
            return Clib.RS_OK;
        });
    }

    /** The power comes back after a cut: each line as its memory mode says. */
    public static void powerRestored(SimDevice dev) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimSwitches.State s = SimSwitches.state(dev);
            byte global = globalMode(s);
            byte[] keys = (byte[]) s.mOptions.get(KEY_MODES);
            int lines = s.mLines;
            for (int i = 0; i < s.mLineCount; i++) {
                int mode = global != 0 ? global : keys != null && i < keys.length ? keys[i] : 1;
                if (mode == 2) {
                    lines &= ~(1 << i);
                } else if (mode == 3) {
                    lines |= 1 << i;
                }
            }
            SimSwitches.setLines(dev, s, lines, 0xff);
            model.post(Clib.UE_INFO_MODIFY, dev.mHandle, 0);
        }
    }

    private static byte globalMode(SimSwitches.State s) {
        Object mode = s.mOptions.get(GLOBAL_MODE);
        // new panels keep the lines as they were
        return mode == null ? 1 : (Byte) mode;
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof SwitchPanelInfo) || !isPanel(dev)) {
            return false;
        }
        SimSwitches.State s = SimSwitches.state(dev);
        ClibSwitchPanel panel = new ClibSwitchPanel();
        panel.mLineNum = (byte) s.mLineCount;
        panel.mOnOffStat = s.mLines;
        panel.mIsSupportTime = true;
        panel.mIsSupportNameSet = true;
        panel.mSupportOnMode = true;
        panel.mGlobalMode = globalMode(s);
        byte[] keys = (byte[]) s.mOptions.get(KEY_MODES);
        panel.mKeyOnMode = new byte[s.mLineCount];
        for (int i = 0; i < s.mLineCount; i++) {
            panel.mKeyOnMode[i] = keys != null ? keys[i] : 1;
        }
        panel.mSwitchName = new ClibSwitchName[s.mLineCount];
        for (int i = 0; i < s.mLineCount; i++) {
            panel.mSwitchName[i] = new ClibSwitchName();
            panel.mSwitchName[i].mName = "";
        }
        ((SwitchPanelInfo) data).mSwitchPanel = panel;
        if (data instanceof SwitchPanelHkInfo) {
            ShadowSwitchPanelHkSlave.fillLinks(model, dev, (SwitchPanelHkInfo) data);
        }
        return true;
    }
}
