package com.galmevo.wukong.dev;

import android.os.Handler;
import android.os.Looper;

import com.galmevo.irrt.SimIr;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukong.data.ClibPairRcItem;
import com.galmevo.wukong.data.ClibPairRcMatchStat;
import com.galmevo.wukong.data.ClibPairRcUserKey;
import com.galmevo.wukong.data.ClibWukongPairRc;
import com.galmevo.wukong.data.WukongEnhInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native device library (tests only): the TV and set-top box remotes of the
 * enhanced Wukong. The TV and box in front of it answer to the codes of their "rc" row in
 * irrt/sim/appliances.txt; a match (events 1210, 1211, then 1213 or 1259) finds that code, a key
 * of a remote is sent only once it is matched or the key was learnt. Learnt keys are kept (at
 * most {@link WukongRcPanelDev#MAX_USER_KEY_NUM} a remote); learning ends with 1268. Fills the
 * remote part of WukongEnhInfo.
 */
@Implements(WukongRcPanelDev.class)
public class ShadowWukongRcPanelDev {
    private static final String KEY = "wukong.rc";

    /** One remote (TV or set-top box). */
    static final class Rc {
        final byte mId;
        final int mCode;
        boolean mMatched;
        final Map<Byte, String> mKeys = new LinkedHashMap<>();
        final ClibPairRcMatchStat mStat = new ClibPairRcMatchStat();

        Rc(byte id, int code) {
            mId = id;
            mCode = code;
        }
    }

    /** The remotes of one enhanced Wukong. */
    static final class Panel {
        String mName;
        Rc mTv;
        Rc mStb;
    }

    /** Fills the remotes of an enhanced Wukong's info (called by ShadowWukongDev's filler). */
    static void fillPanel(SimDevice dev, WukongEnhInfo info) {
        Panel panel = panel(dev);
        info.mIsSupportLearnNoMatch = true;
        info.mRootHum = SimIr.ac(dev).mRoomHum;
        info.mPairRc = new ClibWukongPairRc();
        info.mPairRc.mName = panel.mName;
        info.mPairRc.mTvItem = item(panel.mTv, "TV");
        info.mPairRc.mStbItem = item(panel.mStb, "Set-top box");
    }

    static Panel panel(SimDevice dev) {
        return dev.state(KEY, () -> {
            int[] codes = SimIr.rc(dev.mSn);
            Panel panel = new Panel();
            panel.mTv = new Rc(WukongRcPanelDev.RC_TV, codes != null ? codes[0] : 0);
            panel.mStb = new Rc(WukongRcPanelDev.RC_STB, codes != null ? codes[1] : 0);
            return panel;
        });
    }

    private static ClibPairRcItem item(Rc rc, String name) {
        ClibPairRcItem item = new ClibPairRcItem();
        item.mId = rc.mId;
        item.mIsMatched = rc.mMatched;
        item.mMatchedIrId = (short) (rc.mMatched ? rc.mCode : 0);
        item.mName = name;
        List<ClibPairRcUserKey> keys = new ArrayList<>();
        for (Map.Entry<Byte, String> key : rc.mKeys.entrySet()) {
            ClibPairRcUserKey userKey = new ClibPairRcUserKey();
            userKey.mKeyId = key.getKey();
            userKey.mHasCode = true;
            userKey.mKeyName = key.getValue();
            keys.add(userKey);
        }
        item.mUserKeys = keys.toArray(new ClibPairRcUserKey[0]);
        return item;
    }

    private static Rc rc(Panel panel, byte rcId) {
        if (rcId == panel.mTv.mId) {
            return panel.mTv;
        }
        return rcId == panel.mStb.mId ? panel.mStb : null;
    }

    private interface Change {
        int apply(Panel panel);
    }

    private static int command(int handle, Change change) {
        return SimIr.command(handle, dev -> change.apply(panel(dev)));
    }

    /** the app's window for merging repeated events (ClibEventDispatcher), and a little */
    private static final long MERGE_WINDOW_MS = 2600;

    private static void later(long ms, Runnable run) {
        new Handler(Looper.getMainLooper()).postDelayed(run, ms);
    }

    @Implementation
    protected static int jniWkRcChangeName(int handle, String newName) {
        return command(handle, panel -> {
            if (newName == null || newName.isEmpty()) {
                return Clib.RS_INVALID_PARAM;
            }
            panel.mName = newName;
            return Clib.RS_OK;
        });
    }

    /** Matches a remote: the user presses the power key of the original remote, the code is found. */
    @Implementation
    protected static int jniWkRcStartMatch(int handle, byte rcType, int timeout) {
        return command(handle, panel -> {
            Rc rc = rc(panel, rcType);
            if (rc == null) {
                return Clib.RS_INVALID_PARAM;
            }
            rc.mStat.mError = 0;
            rc.mStat.mCurStep = 0;
            rc.mStat.mMaxStep = 2;
            rc.mStat.mRecommonKeyId = rc == panel.mStb ? ClibPairRcItem.STV_KEY_ONOFF : ClibPairRcItem.TV_KEY_ONOFF;
            SimModel.get().post(1210, handle, 0);
            later(ShadowWukongDev.STEP_MS, () -> {
                synchronized (SimModel.get()) {
                    rc.mStat.mCurStep = 1;
                }
                Clib.callback(1211, handle, 0);
            });
            later(ShadowWukongDev.STEP_MS * 2, () -> {
                synchronized (SimModel.get()) {
                    rc.mStat.mCurStep = 2;
                    rc.mMatched = rc.mCode != 0;
                    // no code in the library for this appliance
                    rc.mStat.mError = (byte) (rc.mCode != 0 ? 0 : 4);
                }
                Clib.callback(rc.mCode != 0 ? 1213 : 1259, handle, 0);
                Clib.callback(Clib.UE_INFO_MODIFY, handle, 0);
                // the app merges a repeat of the start's change within its window: tell it again after
                later(MERGE_WINDOW_MS, () -> Clib.callback(Clib.UE_INFO_MODIFY, handle, 0));
            });
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniWkRcStartNextMatch(int handle, byte rcType, int timeout, byte softId) {
        return jniWkRcStartMatch(handle, rcType, timeout);
    }

    @Implementation
    protected static int jniWkRcStopMatch(int handle, byte rcType) {
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniWkRcGetMatchStat(int handle, String name, ClibPairRcMatchStat outStat) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null) {
                return Clib.RS_NOT_FOUND;
            }
            Panel panel = panel(dev);
            // the match in progress is the one that has started stepping
            Rc rc = panel.mStb.mStat.mMaxStep != 0 ? panel.mStb : panel.mTv;
            outStat.mCurStep = rc.mStat.mCurStep;
            outStat.mMaxStep = rc.mStat.mMaxStep;
            outStat.mRecommonKeyId = rc.mStat.mRecommonKeyId;
            outStat.mError = rc.mStat.mError;
            return Clib.RS_OK;
        }
    }

    /** Learns a key of a remote: ready (1265), the user presses the original remote (1268). */
    @Implementation
    protected static int jniWkRcStartLearn(int handle, byte rcType, byte keyId) {
        return command(handle, panel -> {
            Rc rc = rc(panel, rcType);
            if (rc == null) {
                return Clib.RS_INVALID_PARAM;
            }
            if (!rc.mKeys.containsKey(keyId) && rc.mKeys.size() >= WukongRcPanelDev.MAX_USER_KEY_NUM) {
                return Clib.RS_DATA_TOO_BIG;
            }
            SimModel.get().post(1265, handle, 0);
            later(ShadowWukongDev.STEP_MS * 2, () -> {
                synchronized (SimModel.get()) {
                    if (!rc.mKeys.containsKey(keyId)) {
                        rc.mKeys.put(keyId, "Key " + keyId);
                    }
                }
                Clib.callback(1268, handle, 0);
                Clib.callback(Clib.UE_INFO_MODIFY, handle, 0);
            });
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniWkRcStopLearn(int handle, byte rcType, byte keyId) {
        return Clib.RS_OK;
    }

    @Implementation
    protected int jniWcRcCtrlKey(int handle, byte rcId, byte keyId) {
        return command(handle, panel -> {
            Rc rc = rc(panel, rcId);
            if (rc == null) {
                return Clib.RS_INVALID_PARAM;
            }
            return rc.mMatched || rc.mKeys.containsKey(keyId) ? Clib.RS_OK : Clib.RS_IR_HAVE_NO_MATCH;
        });
    }

    @Implementation
    protected int jniWcRcModifykey(int handle, byte rcId, byte keyId, String newName) {
        return command(handle, panel -> {
            Rc rc = rc(panel, rcId);
            if (rc == null || !rc.mKeys.containsKey(keyId)) {
                return Clib.RS_NOT_FOUND;
            }
            if (newName == null || newName.isEmpty()) {
                return Clib.RS_INVALID_PARAM;
            }
            rc.mKeys.put(keyId, newName);
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected int jniWcRcDelKey(int handle, byte rcId, byte keyId) {
        return command(handle, panel -> {
            Rc rc = rc(panel, rcId);
            return rc != null && rc.mKeys.remove(keyId) != null ? Clib.RS_OK : Clib.RS_NOT_FOUND;
        });
    }
}
