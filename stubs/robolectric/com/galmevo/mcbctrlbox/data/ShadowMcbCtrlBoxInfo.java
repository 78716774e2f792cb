/*
 * Each native runs through SimSwitches.command, which hands the lambda the device and its switch
 * state. box() attaches a Box to that state under the "ctrlBox" option the first time it is asked
 * for. At that point it reads the mode from switches.txt, once, and sets the line count, so later
 * changes to the setting do not reach an existing box. fill copies the Box into a new
 * ClibCtrlBoxStat and a new remote array. It reports the mode as both the initial and the current
 * switch, and gives the lines in relay mode or the motor direction otherwise as the switch state.
 */
package com.galmevo.mcbctrlbox.data;

import com.galmevo.mcbctrlbox.dev.McbCtrlBoxDevType;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.switchpanel.SimSwitches;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the native device library (Robolectric only): the control boxes under a gateway,
 * over com.galmevo.switchpanel.SimSwitches. A box works in the mode switches.txt gives it
 * (mode=1 or 2 motor, 4 three relays): in relay mode it switches its lines, in motor mode it opens
 * (1), closes (2) or stops (4) and keeps its limit time (5-600 s) and, in mode 2, its pulse width
 * (1-10, in 100s). Commands of the other mode are refused. It keeps up to {@link #MAX_REMOTES}
 * bound RF remote keys.
 */
@Implements(McbCtrlBoxInfo.class)
public class ShadowMcbCtrlBoxInfo {
    public static final int MAX_REMOTES = 4;
    private static final String BOX = "ctrlBox";

    /** Motor and remotes of one box. */
    static final class Box {
        byte mMode = 4;
        byte mDir = 4;
        short mPulse = 5;
        short mLimit = 60;
        final List<int[]> mRemotes = new ArrayList<>();
    }

    static {
        SimModel.addFiller(ShadowMcbCtrlBoxInfo::fill);
    }

    static boolean isBox(SimDevice dev) {
        return dev.isSlave() && dev.mExt == McbCtrlBoxDevType.EXTTYPE_CTRL_BOX;
    }

    static Box box(SimDevice dev) {
        SimSwitches.State s = SimSwitches.state(dev);
        Box box = (Box) s.mOptions.get(BOX);
        if (box == null) {
            box = new Box();
            box.mMode = (byte) SimSwitches.intSetting(dev.mSn, "mode", 4);
            s.mLineCount = ClibCtrlBoxStat.LINE_NUM;
            s.mOptions.put(BOX, box);
        }
        return box;
    }

    /** Relay mode: the lines become (lines & disable) | enable. */
    @Implementation
    protected static int jniCtrlOnOff(int handle, byte switchInit, byte enable, byte disable) {
        return SimSwitches.command(handle, (dev, s) -> {
            if (!isBox(dev) || box(dev).mMode != 4 || switchInit != 4) {
                return Clib.RS_INVALID_PARAM;
            }
            int lines = (s.mLines & disable) | enable;
            SimSwitches.setLines(dev, s, lines, 0xff);
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniCtrlDjDir(int handle, byte switchInit, byte dir) {
        return SimSwitches.command(handle, (dev, s) -> {
            Box box = isBox(dev) ? box(dev) : null;
            if (box == null || box.mMode == 4 || switchInit != box.mMode || (dir != 1 && dir != 2 && dir != 4)) {
                return Clib.RS_INVALID_PARAM;
            }
            box.mDir = dir;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniCtrlDjParam(int handle, short pulse, short limit) {
        return SimSwitches.command(handle, (dev, s) -> {
            Box box = isBox(dev) ? box(dev) : null;
            if (box == null || box.mMode == 4 || limit < 5 || limit > 600
                    || box.mMode == 2 && (pulse < 1 || pulse > 10)) {
                return Clib.RS_INVALID_PARAM;
            }
            box.mLimit = limit;
            if (box.mMode == 2) {
                box.mPulse = pulse;
            }
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniSetBoxRemote(int handle, int remoteId, byte keyId) {
        return SimSwitches.command(handle, (dev, s) -> {
            if (!isBox(dev)) {
                return Clib.RS_NOT_SUPPORT;
            }
            List<int[]> remotes = box(dev).mRemotes;
            for (int[] rmt : remotes) {
                if (rmt[0] == remoteId && rmt[1] == keyId) {
                    return Clib.RS_EXIST;
                }
            }
            if (remotes.size() >= MAX_REMOTES) {
                return Clib.RS_ERROR;
            }
            remotes.add(new int[]{remoteId, keyId});
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniDelBoxRemote(int handle, int remoteId, byte keyId) {
        return SimSwitches.command(handle, (dev, s) -> {
            if (!isBox(dev)) {
                return Clib.RS_NOT_SUPPORT;
            }
            for (Iterator<int[]> it = box(dev).mRemotes.iterator(); it.hasNext(); ) {
                int[] rmt = it.next();
                if (rmt[0] == remoteId && rmt[1] == keyId) {
                    it.remove();
                    return Clib.RS_OK;
                }
            }
            return Clib.RS_NOT_FOUND;
        });
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof McbCtrlBoxInfo) || !isBox(dev)) {
            return false;
        }
        Box box = box(dev);
        SimSwitches.State s = SimSwitches.state(dev);
        McbCtrlBoxInfo info = (McbCtrlBoxInfo) data;
        ClibCtrlBoxStat stat = new ClibCtrlBoxStat();
        stat.mSwitchInit = box.mMode;
        stat.mSwitchNow = box.mMode;
        stat.mSwitchStat = box.mMode == 4 ? (byte) s.mLines : box.mDir;
        stat.mPulse = box.mPulse;
        stat.mLimit = box.mLimit;
        info.mStat = stat;
        info.mMaxRemoteNum = MAX_REMOTES;
        info.mMcbRemotes = new ClibMcbCommRemote[box.mRemotes.size()];
        for (int i = 0; i < info.mMcbRemotes.length; i++) {
            info.mMcbRemotes[i] = new ClibMcbCommRemote();
            info.mMcbRemotes[i].mRemoteId = box.mRemotes.get(i)[0];
            info.mMcbRemotes[i].mKeyId = (byte) box.mRemotes.get(i)[1];
        }
        return true;
    }
}
