/*
 * Robolectric sends each gateway curtain native to SimCurtain, and the static block registers
 * SimCurtain.fill as a SimModel filler when this class loads. Trip limits, run mode, speed and
 * hand pull are checked and stored here on the motor's State. The two queries only run an empty
 * change through SimCurtain.command.
 */
package com.galmevo.curtain.dev;

import com.galmevo.curtain.SimCurtain;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (tests only): the gateway curtain motor, over
 * com.galmevo.curtain.SimCurtain, which also fills the curtains' data.
 */
@Implements(McbCurtainSlave.class)
public class ShadowMcbCurtainSlave {
    static {
        SimModel.addFiller(new SimModel.Filler() {
            @Override
            public boolean fill(SimModel model, SimDevice dev, Object data) {
                return SimCurtain.fill(dev, data);
            }
        });
    }

    @Implementation
    protected static int jniMcbSetStatus(int handle, byte status) {
        return SimCurtain.setStatus(handle, status);
    }

    @Implementation
    protected static int jniMcbSetLocation(int handle, byte percent) {
        return SimCurtain.setLocation(handle, percent);
    }

    @Implementation
    protected static int jniMcbQueryLocation(int handle) {
        return SimCurtain.command(handle, s -> Clib.RS_OK);
    }

    @Implementation
    protected static int jniMcbQueryAll(int handle) {
        return SimCurtain.command(handle, s -> Clib.RS_OK);
    }

    @Implementation
    protected static int jniMcbTypeSet(int handle, byte ctrlType, byte clothType) {
        return SimCurtain.setType(handle, ctrlType, clothType);
    }

    @Implementation
    protected static int jniMcbDirSet(int handle, byte type) {
        return SimCurtain.setDir(handle, type);
    }

    /**
     * Saves (1) or clears (2) a trip limit (0 lower, 1 middle, 2 upper) at the motor's position:
     * the trip between the limits must be at least 10 %.
     */
    @Implementation
    protected static int jniMcbLimitSet(int handle, byte action, byte which) {
        return SimCurtain.command(handle, s -> {
            if ((action != 1 && action != 2) || which < 0 || which > 2) {
                return Clib.RS_INVALID_PARAM;
            }
            if (action == 2) {
                s.mLimitLow = 0;
                s.mLimitHigh = 100;
                s.mLimitsSet = false;
                return Clib.RS_OK;
            }
            int low = which == 2 ? s.mLimitLow : s.mPercent;
            int high = which == 2 ? s.mPercent : s.mLimitHigh;
            if (high - low < 10) {
                return Clib.RS_INVALID_PARAM;
            }
            s.mLimitLow = low;
            s.mLimitHigh = high;
            s.mLimitsSet = true;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniMcbSetRemote(int handle, int remoteId, byte key) {
        return SimCurtain.setRemote(handle, remoteId, key);
    }

    @Implementation
    protected static int jniMcbDelRemote(int handle, int remoteId, byte key) {
        return SimCurtain.delRemote(handle, remoteId, key);
    }

    @Implementation
    protected static int jniMcbCtrlMoveType(int handle, byte moveType) {
        return SimCurtain.command(handle, s -> {
            if (moveType != ClibCurtain.MOVE_TYPE_LNKG && moveType != ClibCurtain.MOVE_TYPE_DOT) {
                return Clib.RS_INVALID_PARAM;
            }
            s.mMoveType = moveType;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniMcbCtrlSpeed(int handle, byte speed) {
        return SimCurtain.command(handle, s -> {
            if (speed < ClibCurtain.TYPE_SPEED_LOW || speed > ClibCurtain.TYPE_SPEED_HEIGHT) {
                return Clib.RS_INVALID_PARAM;
            }
            s.mSpeed = speed;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniMcbCtrlHandPull(int handle, byte value) {
        return SimCurtain.command(handle, s -> {
            if (value != ClibCurtain.VALUE_HAND_PUSH_DISABLE && value != ClibCurtain.VALUE_HAND_PUSH_ENABLE) {
                return Clib.RS_INVALID_PARAM;
            }
            s.mHandPull = value;
            return Clib.RS_OK;
        });
    }
}
