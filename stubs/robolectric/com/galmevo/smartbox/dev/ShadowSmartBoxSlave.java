/*
 * A Robolectric shadow that answers SmartBoxSlave's jni calls from the simulated model. Each
 * command runs through SimSwitches.command against a box's switch state. The state's options keep
 * a Box record per box, holding the line that listens for a remote key, its timeout, and the bound
 * keys per line. pressRemote either pairs a key or toggles its bound lines. fill copies the line
 * count, line states and bindings into SmartBoxInfo.
 */
package com.galmevo.smartbox.dev;

import android.os.Handler;
import android.os.Looper;

import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.smartbox.data.ClibBindGroup;
import com.galmevo.smartbox.data.ClibBindItem;
import com.galmevo.smartbox.data.ClibSmartBox;
import com.galmevo.smartbox.data.SmartBoxInfo;
import com.galmevo.switchpanel.SimSwitches;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the native device library (Robolectric only): the smart boxes under a gateway
 * (ext 113/114), over com.galmevo.switchpanel.SimSwitches. A box switches its lines (4 unless
 * switches.txt says otherwise) and pairs RF remote keys to a line: while it listens (after
 * jniStartBindRemoter, for the seconds asked) the next remote key pressed ({@link #pressRemote})
 * is bound to that line (1268); no key in time ends it (1267), a second start meanwhile is refused
 * as busy (1266). A bound key pressed later toggles its line.
 */
@Implements(SmartBoxSlave.class)
public class ShadowSmartBoxSlave {
    private static final int SAE_LEARN_KEY_DEV_BUSY = 1266;
    private static final int SAE_LEARN_KEY_WAIT_TIME_OUT = 1267;
    private static final int SAE_LEARN_KEY_SUCCESSED = 1268;
    private static final String BOX = "smartBox";

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /** Pairing and bound keys of one box. */
    static final class Box {
        /** line listening for a remote key, -1 if none */
        int mPairLine = -1;
        Runnable mTimeout;
        /** bound keys per line: {remote id, key} */
        final List<List<int[]>> mBound = new ArrayList<>();
    }

    static {
        SimModel.addFiller(ShadowSmartBoxSlave::fill);
    }

    static boolean isBox(SimDevice dev) {
        return dev.isSlave() && (dev.mExt == 113 || dev.mExt == 114);
    }

    static Box box(SimSwitches.State s) {
        Box box = (Box) s.mOptions.get(BOX);
        if (box == null) {
            box = new Box();
            for (int i = 0; i < s.mLineCount; i++) {
                box.mBound.add(new ArrayList<>());
            }
            s.mOptions.put(BOX, box);
        }
        return box;
    }

    private static SimSwitches.State boxState(SimDevice dev) {
        SimSwitches.State s = SimSwitches.state(dev);
        if (SimSwitches.setting(dev.mSn, "lines") == null && s.mOptions.get(BOX) == null) {
            s.mLineCount = ClibSmartBox.MAX_GROUP_NUM;
        }
        box(s);
        return s;
    }

    /** cmd: the lines to set (bits), sw: their new state. */
    @Implementation
    protected static int jniCtrlOnOff(int handle, byte cmd, byte sw) {
        return SimSwitches.command(handle, (dev, s) -> {
            if (!isBox(dev)) {
                return Clib.RS_NOT_SUPPORT;
            }
            SimSwitches.setLines(dev, boxState(dev), sw, cmd & 0xff);
            return Clib.RS_OK;
        });
    }

    /** Listens for a remote key for line type (0-3), secs seconds. */
    @Implementation
    protected static int jniStartBindRemoter(int handle, byte type, byte secs) {
        final SimModel model = SimModel.get();
        return SimSwitches.command(handle, (dev, st) -> {
            SimSwitches.State s = boxState(dev);
            if (!isBox(dev) || type < 0 || type >= s.mLineCount || secs <= 0) {
                return Clib.RS_INVALID_PARAM;
            }
            final Box box = box(s);
            if (box.mPairLine >= 0) {
                model.post(SAE_LEARN_KEY_DEV_BUSY, handle, 0);
                return Clib.RS_ERROR;
            }
            box.mPairLine = type;
            box.mTimeout = () -> {
                synchronized (model) {
                    box.mPairLine = -1;
                    box.mTimeout = null;
                }
                model.post(SAE_LEARN_KEY_WAIT_TIME_OUT, handle, 0);
            };
            sHandler.postDelayed(box.mTimeout, secs * 1000L);
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniCancelBindRemoter(int handle) {
        return SimSwitches.command(handle, (dev, s) -> {
            if (!isBox(dev)) {
                return Clib.RS_NOT_SUPPORT;
            }
            stopPairing(box(boxState(dev)));
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniUnbindRemoter(int handle, byte type, int sn) {
        return unbind(handle, type, sn, -1);
    }

    @Implementation
    protected static int jniUnbindRemoterKey(int handle, byte type, int sn, byte key) {
        return unbind(handle, type, sn, key);
    }

    private static int unbind(int handle, byte line, int rmt, int key) {
        return SimSwitches.command(handle, (dev, st) -> {
            SimSwitches.State s = boxState(dev);
            if (!isBox(dev) || line < 0 || line >= s.mLineCount) {
                return Clib.RS_INVALID_PARAM;
            }
            boolean removed = false;
            for (Iterator<int[]> it = box(s).mBound.get(line).iterator(); it.hasNext(); ) {
                int[] bound = it.next();
                if (bound[0] == rmt && (key < 0 || bound[1] == key)) {
                    it.remove();
                    removed = true;
                }
            }
            return removed ? Clib.RS_OK : Clib.RS_NOT_FOUND;
        });
    }

    private static void stopPairing(Box box) {
        if (box.mTimeout != null) {
            sHandler.removeCallbacks(box.mTimeout);
        }
        box.mTimeout = null;
        box.mPairLine = -1;
    }

    /**
     * A key of an RF remote is pressed near the box: bound while it listens, else it toggles the
     * lines it is bound to.
     *
     * @return false if the box did not react
     */
    public static boolean pressRemote(long boxSn, int remoteId, int key) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.bySn(boxSn);
            if (dev == null || !isBox(dev) || !model.reachable(dev)) {
                return false;
            }
            SimSwitches.State s = boxState(dev);
            Box box = box(s);
            if (box.mPairLine >= 0) {
                List<int[]> line = box.mBound.get(box.mPairLine);
                boolean known = false;
                for (int[] bound : line) {
                    known |= bound[0] == remoteId && bound[1] == key;
                }
                if (!known) {
                    line.add(new int[]{remoteId, key});
                }
                stopPairing(box);
                model.post(SAE_LEARN_KEY_SUCCESSED, dev.mHandle, 0);
                model.post(Clib.UE_INFO_MODIFY, dev.mHandle, 0);
                return true;
            }
            int toggle = 0;
            for (int i = 0; i < s.mLineCount; i++) {
                for (int[] bound : box.mBound.get(i)) {
                    if (bound[0] == remoteId && bound[1] == key) {
                        toggle |= 1 << i;
                    }
                }
            }
            if (toggle == 0) {
                return false;
            }
            SimSwitches.setLines(dev, s, ~s.mLines, toggle);
            model.post(Clib.UE_INFO_MODIFY, dev.mHandle, 0);
            return true;
        }
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof SmartBoxInfo) || !isBox(dev)) {
            return false;
        }
        SimSwitches.State s = boxState(dev);
        ClibSmartBox clib = new ClibSmartBox();
        clib.mGroupNum = (byte) s.mLineCount;
        clib.mSwitchStat = (byte) s.mLines;
        clib.mBindGroups = new ClibBindGroup[s.mLineCount];
        Box box = box(s);
        for (int i = 0; i < s.mLineCount; i++) {
            List<int[]> bound = box.mBound.get(i);
            ClibBindGroup group = new ClibBindGroup();
            group.mBindItems = new ClibBindItem[bound.size()];
            for (int j = 0; j < bound.size(); j++) {
                group.mBindItems[j] = new ClibBindItem();
                group.mBindItems[j].mRemoteId = bound.get(j)[0];
                group.mBindItems[j].mKeyId = bound.get(j)[1];
            }
            clib.mBindGroups[i] = group;
        }
        ((SmartBoxInfo) data).mSmartBox = clib;
        return true;
    }
}
