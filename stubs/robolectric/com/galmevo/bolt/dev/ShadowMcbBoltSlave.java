package com.galmevo.bolt.dev;

import com.galmevo.bolt.data.ClibBoltController;
import com.galmevo.bolt.data.ClibBoltStat;
import com.galmevo.bolt.data.ClibBoltWiFi;
import com.galmevo.bolt.data.McbBoltInfo;
import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

/**
 * Stand-in for the native device library (Robolectric only): the electric bolt under a Macbee
 * gateway (ext type 35). It keeps whether the bolt is open ("bolt.open", 1 at start), the door
 * ("door", from gateway.txt), armed state, the unlock-timeout alarm and the Wi-Fi auto-lock
 * channels, and two key-fob remotes (names, lost/deleted state). A bolt does not close while the
 * door stands open; each open and close is recorded in its history.
 */
@Implements(McbBoltSlave.class)
public class ShadowMcbBoltSlave {
    private static final byte TYPE_LOCK = 1;
    private static final byte TYPE_GUARD = 2;
    // history type 4 the bolt, ex type 1 by the app
    private static final int HIS_LOCK = 4;
    private static final int HIS_BY_APP = 1;
    private static final int REMOTES = 2;

    static {
        SimModel.addFiller(ShadowMcbBoltSlave::fill);
    }

    @Implementation
    protected static int jniCtrlBolt(int handle, byte type, boolean on) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            if (type == TYPE_LOCK) {
                if (!on && SimSensors.get(dev, "door", 0) != 0) {
                    return Clib.RS_ERROR;
                }
                SimSensors.keep(dev, "bolt.open", on ? 1 : 0);
                SimSensors.record(dev, HIS_LOCK, on ? 1 : 0, HIS_BY_APP, 0, -1, 0);
            } else if (type == TYPE_GUARD) {
                SimSensors.keep(dev, "bolt.guard", on ? 1 : 0);
            } else {
                return Clib.RS_INVALID_PARAM;
            }
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniCtrlUnLockTimeout(int handle, boolean enable, short secs) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            SimSensors.keep(dev, "bolt.timeout.on", enable ? 1 : 0);
            // the settings page sends the alarm time in minutes, as it shows it
            SimSensors.keep(dev, "bolt.timeout", secs);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniCtrlWiFiLock(int handle, byte channel, boolean enable, byte signal, byte enc) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            SimSensors.keep(dev, "bolt.wifi." + channel, enable ? 1 : 0);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniCtrlController(int handle, String clsName, ClibBoltController controller) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            if (controller == null || controller.mId < 1 || controller.mId > REMOTES) {
                return Clib.RS_INVALID_PARAM;
            }
            Map<String, String> names = dev.state("bolt.names", java.util.HashMap::new);
            names.put("r" + controller.mId, controller.mName);
            SimSensors.keep(dev, "bolt.remote." + controller.mId, controller.mState);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof McbBoltInfo) || !dev.isSlave()) {
            return false;
        }
        McbBoltInfo info = (McbBoltInfo) data;
        ClibBoltStat stat = new ClibBoltStat();
        stat.mLockOpen = SimSensors.get(dev, "bolt.open", 1) != 0;
        stat.mDoorOpen = SimSensors.get(dev, "door", 0) != 0;
        stat.mIsGuard = SimSensors.get(dev, "bolt.guard", 0) != 0;
        stat.mBattery = SimSensors.battery(dev);
        stat.mUnlockTimeoutEnable = SimSensors.get(dev, "bolt.timeout.on", 0) != 0;
        stat.mUnlockTimeout = (byte) SimSensors.get(dev, "bolt.timeout", 5);
        info.mStat = stat;
        info.mWiFi = new ClibBoltWiFi();
        info.mWiFi.mWiFiOnEnable = SimSensors.get(dev, "bolt.wifi." + ClibBoltWiFi.RDL_CTRL_UNLOCK, 0) != 0;
        info.mWiFi.mWiFiOffEnable = SimSensors.get(dev, "bolt.wifi." + ClibBoltWiFi.RDL_CTRL_LOCK, 0) != 0;
        Map<String, String> names = dev.state("bolt.names", java.util.HashMap::new);
        info.mControllers = new ClibBoltController[REMOTES];
        for (int i = 0; i < REMOTES; i++) {
            ClibBoltController c = new ClibBoltController();
            c.mId = (byte) (i + 1);
            c.mState = (byte) SimSensors.get(dev, "bolt.remote." + c.mId, ClibBoltController.CTRL_STAT_NORMAL);
            c.mName = names.get("r" + c.mId);
            info.mControllers[i] = c;
        }
        return true;
    }
}
