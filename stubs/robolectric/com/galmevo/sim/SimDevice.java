package com.galmevo.sim;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native device library (tests only): one simulated device of the network, read
 * from a row of devices.txt, with the state the library keeps for it. Access it under the model's
 * lock (SimModel methods are synchronized on the model).
 */
public class SimDevice {
    /** The row's fixed data. */
    public final long mSn;
    public final int mType;
    public final int mExt;
    public final int mExtra;
    /** Serial number of the gateway a slave hangs on, 0 for a Wi-Fi device. */
    public final long mMasterSn;
    /** Seen by LAN probing while not added (a device set up by SimWifiSetup joins the LAN). */
    public boolean mLan;
    /** Supports linkage (digest mIsLnkg 1). */
    public final boolean mLnkg;
    /** Handle of the library, fixed per device: 0x01xxxxxx Wi-Fi device, 0x02xxxxxx slave. */
    public final int mHandle;

    /** What the device holds. */
    public String mPassword;
    public String mName;
    public String mVersion = "1.0.0";
    /** The Wi-Fi network it is on (name, password). */
    public String mSsid = SimWifiSetup.SSID;
    public String mSsidPwd = SimWifiSetup.PASSWORD;

    /** What the library knows of it: added to the user's list, the password it logs in with, logged in,
     *  online, last login error (ULGE_*). */
    public boolean mAdded;
    public String mUserPwd;
    public boolean mLogin;
    public boolean mOnline;
    public int mLastError;

    /** Waiting for one-key Wi-Fi setup (flag C): off the network until SimWifiSetup joins it (ms). */
    public boolean mSetupMode;
    public long mJoinedAt;
    /** Newer firmware the maker offers for it (flag U), null while it runs the newest. */
    public String mNewVersion;

    /** State objects of the device parts, one per key (e.g. "wukong"), see {@link #state}. */
    private final Map<String, Object> mParts = new ConcurrentHashMap<>();

    SimDevice(long sn, String password, int type, int ext, int extra, long masterSn, boolean lan,
              boolean lnkg, String name, int handle) {
        mSn = sn;
        mPassword = password;
        mType = type;
        mExt = ext;
        mExtra = extra;
        mMasterSn = masterSn;
        mLan = lan;
        mLnkg = lnkg;
        mName = name;
        mHandle = handle;
    }

    public boolean isSlave() {
        return mMasterSn != 0;
    }

    /** Logged in and online, as a device the app can control. */
    public boolean isReady() {
        return mLogin && mOnline;
    }

    /** A part's own state for this device, created by the factory on first use. */
    @SuppressWarnings("unchecked")
    public <T> T state(String key, java.util.function.Supplier<T> factory) {
        return (T) mParts.computeIfAbsent(key, k -> factory.get());
    }
}
