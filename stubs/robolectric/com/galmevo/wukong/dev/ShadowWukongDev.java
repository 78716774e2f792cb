/*
 * Keeps a Wukong's keys, code-match progress, smart, LED, offset and push settings in per-device
 * state under the "wukong" key, beside the air-conditioner state from SimIr.ac. The static block
 * registers a filler that copies both into WukongInfo, and for an enhanced info also fills the
 * panel part. It also registers a shortcut-power handler that sets the air conditioner's power
 * only once a code set is matched. Most natives go through command, which hands SimIr.command a
 * change applied to the device and its state. Power, mode, temperature, wind and swing controls go
 * straight to SimIr.ctrlAc, and the electricity natives go to SimElectric. Code matching and key
 * learning finish later: their steps are posted to the main looper, change state under the model's
 * lock, then report through Clib.callback, so a test sees the result only once those delayed tasks
 * run.
 */
package com.galmevo.wukong.dev;

import android.os.Handler;
import android.os.Looper;

import com.galmevo.commonaircon.SimAircon;
import com.galmevo.electric.SimElectric;
import com.galmevo.irrt.SimIr;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.sim.SimShortcut;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibMsgConfig;
import com.galmevo.wukong.data.ClibWukongAdjust;
import com.galmevo.wukong.data.ClibWukongCodeMatchState;
import com.galmevo.wukong.data.ClibWukongIr;
import com.galmevo.wukong.data.ClibWukongIrKey;
import com.galmevo.wukong.data.ClibWukongIrPanel;
import com.galmevo.wukong.data.ClibWukongLearntKey;
import com.galmevo.wukong.data.ClibWukongLed;
import com.galmevo.wukong.data.ClibWukongSmart;
import com.galmevo.wukong.data.ClibWukongWorkState;
import com.galmevo.wukong.data.WukongEnhInfo;
import com.galmevo.wukong.data.WukongInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native device library (tests only): the Wi-Fi Wukong. Its air conditioner
 * (com.galmevo.irrt.SimIr) answers once the Wukong has matched the code set it uses: a code match
 * goes through the library's events 1210, 1211 and ends with 1213 (matched) or, when the air
 * conditioner's code is not in the library, 1259 with error 4 (no result). Keys the user creates
 * are kept (at most {@link ClibWukongIr#MAX_LEARN_KEY_NUM}); learning one ends with 1268, and the
 * one last sent is kept. Fills WukongInfo; its electricity is com.galmevo.electric.SimElectric's,
 * its shortcut power com.galmevo.sim.SimShortcut's.
 */
@Implements(WukongDev.class)
public class ShadowWukongDev {
    private static final String KEY = "wukong";
    /** steps of a code match and the time between them, ms */
    static final int MATCH_STEPS = 3;
    static final long STEP_MS = 1000;
    /** the device's LED: 1 on */
    private static final byte LED_ON = 1;
    /** code sets a match pairs: the air conditioner's own and the next ones of its maker */
    static final int PAIRED = 3;
    /** the code set that sends one code for on and off, and one for swing on and off */
    static final int SAME_CODE = 1150;

    /** A key the user created. */
    static final class Key {
        String mName;
        boolean mLearned;
        boolean mSnapshot;
    }

    /** What a Wukong keeps besides its air conditioner. */
    static final class State {
        final Map<Byte, Key> mKeys = new LinkedHashMap<>();
        final ClibWukongCodeMatchState mMatch = new ClibWukongCodeMatchState();
        boolean mSmartSleep;
        boolean mSmartOn;
        byte mLedMode = LED_ON;
        byte mLedColor;
        short mTempAdjust;
        /** whether the device pushes its messages */
        boolean mPush;
        /** the learnt key last sent, -1 if none */
        int mLastKey = -1;
    }

    static {
        SimModel.addFiller(new SimModel.Filler() {
            @Override
            public boolean fill(SimModel model, SimDevice dev, Object data) {
                if (!(data instanceof WukongInfo)) {
                    return false;
                }
                fillInfo(dev, (WukongInfo) data);
                // an enhanced Wukong's info is a WukongInfo too: one filler fills both parts
                if (data instanceof WukongEnhInfo) {
                    ShadowWukongRcPanelDev.fillPanel(dev, (WukongEnhInfo) data);
                }
                return true;
            }
        });
        // the shortcut power sends the air conditioner's power code once the Wukong has it
        SimShortcut.addPower((dev, on) -> {
            if (dev.state(KEY, () -> null) == null) {
                return false;
            }
            SimIr.Ac ac = SimIr.ac(dev);
            if (ac.mMatched != 0) {
                ac.mOn = on;
            }
            return true;
        });
    }

    static State state(SimDevice dev) {
        return dev.state(KEY, State::new);
    }

    /** The learnt key the Wukong last sent, -1 if none. */
    public static int lastKey(SimDevice dev) {
        synchronized (SimModel.get()) {
            return state(dev).mLastKey;
        }
    }

    private static void fillInfo(SimDevice dev, WukongInfo info) {
        SimIr.Ac ac = SimIr.ac(dev);
        State state = state(dev);
        info.mRoomTemp = ac.mRoomTemp;
        info.mIsWorkStateValid = true;
        info.mWorkState = workState(ac);

        info.mIr = new ClibWukongIr();
        info.mIr.mCurIrMode = ClibWukongIr.IR_MODE_CLOUD;
        info.mIr.mCurPairId = (short) ac.mMatched;
        if (ac.mMatched != 0) {
            List<Integer> paired = paired(ac);
            info.mIr.mPairPanels = new ClibWukongIrPanel[paired.size()];
            for (int i = 0; i < paired.size(); i++) {
                ClibWukongIrPanel panel = new ClibWukongIrPanel();
                panel.mId = paired.get(i).shortValue();
                panel.mState = workState(ac);
                info.mIr.mPairPanels[i] = panel;
            }
        }
        List<ClibWukongIrKey> keys = new ArrayList<>();
        for (Map.Entry<Byte, Key> entry : state.mKeys.entrySet()) {
            ClibWukongIrKey key = new ClibWukongIrKey();
            key.mId = entry.getKey();
            key.mName = entry.getValue().mName;
            key.mIsLearned = entry.getValue().mLearned;
            key.mIsSnapshotKey = entry.getValue().mSnapshot;
            key.mIsSupportLearn = true;
            key.mIsSupportRename = true;
            key.mIsSupportDelete = true;
            keys.add(key);
        }
        info.mIr.mLearnKeys = keys.toArray(new ClibWukongIrKey[0]);
        info.mIr.mIsSupportSnapshotLearn = true;
        info.mIr.mLearntDataValid = true;
        info.mIr.mLearntKey = new ClibWukongLearntKey();
        info.mIr.mLearntKey.mState = workState(ac);

        info.mSmart = new ClibWukongSmart();
        info.mSmart.mSmartSleepEnable = state.mSmartSleep;
        info.mSmart.mSmartOnEnable = state.mSmartOn;
        SimAircon.fillInfo(dev, info.mSmart);

        info.mAdjust = new ClibWukongAdjust();
        info.mAdjust.mIsSupportRoomTempAdjust = true;
        info.mAdjust.mIsSupportStatAdjust = true;
        info.mAdjust.mIsOnoffSameCode = ac.mMatched == SAME_CODE;
        info.mAdjust.mIsWindModeSameCode = ac.mMatched == SAME_CODE;
        info.mAdjust.mRoomTempAdjustMin = -50;
        info.mAdjust.mRoomTempAdjustMax = 50;
        info.mAdjust.mRoomTempAdjustValue = state.mTempAdjust;

        info.mIsSupportShortcutPower = true;
        info.mShortcutPower = SimShortcut.report(dev);

        info.mIsSupportMsgConfig = true;
        info.mMsgConfig = new ClibMsgConfig();
        info.mMsgConfig.setDefaultOnOff(state.mPush);

        info.mLed = new ClibWukongLed();
        info.mLed.mMode = state.mLedMode;
        info.mLed.mIsSupportColorCtrl = true;
        info.mLed.mOnColor = state.mLedColor;
        info.mLed.mOffColor = state.mLedColor;
    }

    /** The code sets paired with the air conditioner, the one matched first. */
    private static List<Integer> paired(SimIr.Ac ac) {
        List<Integer> paired = new ArrayList<>();
        paired.add(ac.mMatched);
        for (int i = 0; ac.mCode != 0 && i < PAIRED; i++) {
            if (!paired.contains(ac.mCode + i)) {
                paired.add(ac.mCode + i);
            }
        }
        return paired;
    }

    private static ClibWukongWorkState workState(SimIr.Ac ac) {
        ClibWukongWorkState work = new ClibWukongWorkState();
        work.mOnoff = ac.mOn;
        work.mMode = (byte) ac.mMode;
        work.mTemp = (byte) ac.mTemp;
        work.mWind = (byte) ac.mWind;
        work.mWindDirection = (byte) ac.mSwing;
        return work;
    }

    private interface Change {
        int apply(SimDevice dev, State state);
    }

    private static int command(int handle, Change change) {
        return SimIr.command(handle, dev -> change.apply(dev, state(dev)));
    }

    private static void later(long ms, Runnable run) {
        new Handler(Looper.getMainLooper()).postDelayed(run, ms);
    }

    @Implementation
    protected static int jniWukongCtrlPower(int handle, boolean powerOn) {
        return SimIr.ctrlAc(handle, SimIr.AC_POWER, powerOn ? 1 : 0);
    }

    @Implementation
    protected static int jniWukongCtrlMode(int handle, byte mode) {
        return SimIr.ctrlAc(handle, SimIr.AC_MODE, mode);
    }

    @Implementation
    protected static int jniWukongCtrlTemp(int handle, byte temp) {
        return SimIr.ctrlAc(handle, SimIr.AC_TEMP, temp);
    }

    @Implementation
    protected static int jniWukongCtrlWind(int handle, byte wind) {
        return SimIr.ctrlAc(handle, SimIr.AC_WIND, wind);
    }

    @Implementation
    protected static int jniWukongCtrlDirect(int handle, byte direct) {
        return SimIr.ctrlAc(handle, SimIr.AC_SWING, direct);
    }

    /** Starts matching the air conditioner's code; the user's remote press is simulated. */
    @Implementation
    protected static int jniWukongStartCodeMatch(int handle, boolean remoteMatch, int type) {
        return command(handle, (dev, state) -> {
            SimIr.Ac ac = SimIr.ac(dev);
            ClibWukongCodeMatchState match = state.mMatch;
            match.flag = 0;
            match.error = 0;
            match.maxStep = MATCH_STEPS;
            match.currentStep = 0;
            SimModel.get().post(1210, handle, 0);
            for (int i = 1; i <= MATCH_STEPS; i++) {
                final byte step = (byte) i;
                later(STEP_MS * i, () -> {
                    synchronized (SimModel.get()) {
                        match.currentStep = step;
                        if (step == MATCH_STEPS) {
                            if (ac.mCode != 0) {
                                ac.mMatched = ac.mCode;
                            } else {
                                // the library has no code set for this air conditioner
                                match.error = 4;
                            }
                        }
                    }
                    if (step < MATCH_STEPS) {
                        Clib.callback(1211, handle, 0);
                    } else {
                        Clib.callback(ac.mCode != 0 ? 1213 : 1259, handle, 0);
                        Clib.callback(Clib.UE_INFO_MODIFY, handle, 0);
                    }
                });
            }
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniWukongStopCodeMatch(int handle) {
        SimModel.get().post(1212, handle, 0);
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniGetCodeMatchStat(ClibWukongCodeMatchState result, String name, int handle) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null) {
                return Clib.RS_NOT_FOUND;
            }
            ClibWukongCodeMatchState match = state(dev).mMatch;
            result.flag = match.flag;
            result.error = match.error;
            result.maxStep = match.maxStep;
            result.currentStep = match.currentStep;
            return Clib.RS_OK;
        }
    }

    /** Chooses among the code sets the Wukong has paired: only a paired one is taken. */
    @Implementation
    protected static int jniWukongSetIrCodeId(int handle, int irId) {
        return command(handle, (dev, state) -> {
            SimIr.Ac ac = SimIr.ac(dev);
            if (ac.mMatched == 0 || !paired(ac).contains(irId)) {
                return Clib.RS_INVALID_PARAM;
            }
            ac.mMatched = irId;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniWukongModifyMatchOnoffStatus(int handle, boolean matchOn) {
        return command(handle, (dev, state) -> {
            SimIr.ac(dev).mOn = matchOn;
            return Clib.RS_OK;
        });
    }

    /** Creates a key (type 16 snapshot of the current state, 33 a key to learn) or saves a learnt one (41). */
    @Implementation
    protected static int jniWukongLearnSetKeyInfoV2(int handle, byte keyId, String name, byte keyType,
                                                    ClibWukongLearntKey learntKey) {
        return command(handle, (dev, state) -> {
            if (name == null || name.isEmpty()) {
                return Clib.RS_INVALID_PARAM;
            }
            if (keyType == 41) {
                Key key = state.mKeys.get(keyId);
                if (key == null) {
                    return Clib.RS_NOT_FOUND;
                }
                key.mName = name;
                key.mLearned = true;
                return Clib.RS_OK;
            }
            if (state.mKeys.size() >= ClibWukongIr.MAX_LEARN_KEY_NUM) {
                return Clib.RS_DATA_TOO_BIG;
            }
            byte id = 1;
            while (state.mKeys.containsKey(id)) {
                id++;
            }
            Key key = new Key();
            key.mName = name;
            key.mSnapshot = keyType == 16;
            key.mLearned = key.mSnapshot;
            state.mKeys.put(id, key);
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniWukongLearnSetKeyInfo(int handle, byte keyId, String name) {
        return command(handle, (dev, state) -> {
            Key key = state.mKeys.get(keyId);
            if (key == null) {
                return Clib.RS_NOT_FOUND;
            }
            if (name == null || name.isEmpty()) {
                return Clib.RS_INVALID_PARAM;
            }
            key.mName = name;
            return Clib.RS_OK;
        });
    }

    /** Learns a key: ready (1265), then the user's press on the original remote (1268). */
    @Implementation
    protected static int jniWukongLearnStartLearnKey(int handle, byte keyId) {
        return command(handle, (dev, state) -> {
            Key key = state.mKeys.get(keyId);
            if (key == null) {
                return Clib.RS_NOT_FOUND;
            }
            SimModel.get().post(1265, handle, 0);
            later(STEP_MS * 2, () -> {
                synchronized (SimModel.get()) {
                    key.mLearned = true;
                }
                Clib.callback(1268, handle, 0);
                Clib.callback(Clib.UE_INFO_MODIFY, handle, 0);
            });
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniWukongLearnStopLearnKey(int handle, byte keyId) {
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniWukongLearnCtrKey(int handle, byte keyId) {
        return command(handle, (dev, state) -> {
            Key key = state.mKeys.get(keyId);
            if (key == null) {
                return Clib.RS_NOT_FOUND;
            }
            if (!key.mLearned) {
                return Clib.RS_IR_HAVE_NO_MATCH;
            }
            state.mLastKey = keyId;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniWukongLearnDeleteKey(int handle, byte keyId) {
        return command(handle, (dev, state) -> state.mKeys.remove(keyId) != null ? Clib.RS_OK : Clib.RS_NOT_FOUND);
    }

    @Implementation
    protected static int jniCtrlSmartSleep(int handle, boolean on) {
        return command(handle, (dev, state) -> {
            state.mSmartSleep = on;
            return Clib.RS_OK;
        });
    }

    /** The pushes the device sends: the app passes the whole config. */
    @Implementation
    protected static int jniMsgConfig(int handle, String className, ClibMsgConfig config) {
        return command(handle, (dev, state) -> {
            if (config == null) {
                return Clib.RS_INVALID_PARAM;
            }
            state.mPush = config.isOnOff();
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniCtrlSmartPowerOn(int handle, boolean on) {
        return command(handle, (dev, state) -> {
            state.mSmartOn = on;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniCtrlLedPower(int handle, byte mode) {
        return command(handle, (dev, state) -> {
            state.mLedMode = mode;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniWukongSetLedColor(int handle, int color) {
        return command(handle, (dev, state) -> {
            state.mLedColor = (byte) color;
            return Clib.RS_OK;
        });
    }

    /** Room temperature offset in tenths of a degree, -5.0..5.0. */
    @Implementation
    protected static int jniAdjustTempValue(int handle, short value) {
        return command(handle, (dev, state) -> {
            if (value < -50 || value > 50) {
                return Clib.RS_INVALID_PARAM;
            }
            state.mTempAdjust = value;
            return Clib.RS_OK;
        });
    }

    /** Tells the Wukong the air conditioner's real power state (same code for on and off). */
    @Implementation
    protected static int jniAdjustOnOffState(int handle, boolean on) {
        return command(handle, (dev, state) -> {
            SimIr.ac(dev).mOn = on;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniAdjustFanState(int handle, byte on) {
        return command(handle, (dev, state) -> SimIr.set(SimIr.ac(dev), SimIr.AC_SWING, on));
    }

    @Implementation
    protected static int jniRefreshElecInfo(int handle) {
        return SimElectric.refresh(handle);
    }

    /** Type 3 (the electricity manager's clear) clears every figure, any other (0) the period's. */
    @Implementation
    protected static int jniClearElecStatInfo(int handle, int type) {
        return type == 3 ? SimElectric.clearAll(handle) : SimElectric.clearPeriod(handle);
    }

    @Implementation
    protected static int jniSetPeakTime(int handle, short begin, short duration) {
        return SimElectric.setPeak(handle, begin, duration);
    }

    @Implementation
    protected static int jniSetValleyTime(int handle, short begin, short duration) {
        return SimElectric.setValley(handle, begin, duration);
    }
}
