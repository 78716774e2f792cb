package com.galmevo.sim;

import android.os.Handler;
import android.os.Looper;

import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibDevState;
import com.galmevo.wukit.data.ClibDevStateImage;
import com.galmevo.wukit.data.ClibDevStatNetwork;
import com.galmevo.wukit.data.ClibDevStateUpgrade;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.data.WifiDevInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the native device library clib_jni, used only under Robolectric (tests, RunApp):
 * the in-memory model behind the native shadows. It holds the devices of the simulated network
 * (devices.txt), what the library knows of them (added, logged in, online, name, password), the
 * home they are added to, LAN probing and the network state, and answers like the library does:
 * through Clib.callback(event, handle, err), a short simulated time after the call.
 * <p>
 * Extension points for the device parts, in their own files:
 * <ul>
 * <li>devices: rows in devices.txt (sn password type ext extra master flags name);</li>
 * <li>device state: {@link SimDevice#state} keeps a part's own state object per device;</li>
 * <li>data: {@link #addFiller} fills the objects jniUpdateDevInfo/jniUpdateDevStat hand over (the
 * base fills WifiDevInfo's digest and common info, and DevStateInfo). Call it from a static block
 * of the part's shadow: the model loads every class in robolectric.properties shadows= first;</li>
 * <li>events: {@link #post} sends Clib.callback as the library would.</li>
 * </ul>
 */
public class SimModel {
    /** Fills what it knows of a data object (an info or state) the library hands over. */
    public interface Filler {
        /** @return true if data was of its kind and got filled */
        boolean fill(SimModel model, SimDevice dev, Object data);
    }

    /** Delay of the library's answers, in simulated ms of the main looper. */
    public static final long EVENT_DELAY_MS = 200;
    /** Time a rebooted device is away. */
    public static final long REBOOT_MS = 3000;

    private static final String SETTINGS = "com/galmevo/sim/devices.txt";
    // seconds from 1970 to 2000, the library counts from 2000
    private static final long SECONDS_TO_2000 = 946684800L;

    private static SimModel sInstance;
    private static final List<Filler> sFillers = new CopyOnWriteArrayList<>();

    private final List<SimDevice> mDevices = new ArrayList<>();
    private final SimHome mHome = new SimHome(0x08000001, 1, "My home");
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mNetUp = true;
    private boolean mProbing;
    // handles given to serial numbers that no device answers
    private int mNextUnknownHandle = 0x01000f00;

    public static synchronized SimModel get() {
        if (sInstance == null) {
            sInstance = new SimModel();
            sInstance.load();
            loadParts();
        }
        return sInstance;
    }

    public static void addFiller(Filler filler) {
        sFillers.add(filler);
    }

    public SimHome home() {
        return mHome;
    }

    public synchronized List<SimDevice> devices() {
        return new ArrayList<>(mDevices);
    }

    public synchronized SimDevice bySn(long sn) {
        for (SimDevice dev : mDevices) {
            if (dev.mSn == sn) {
                return dev;
            }
        }
        return null;
    }

    public synchronized SimDevice byHandle(int handle) {
        for (SimDevice dev : mDevices) {
            if (dev.mHandle == handle) {
                return dev;
            }
        }
        return null;
    }

    /** Added to the user's list: a Wi-Fi device itself, a slave through its gateway. */
    public synchronized boolean isVisible(SimDevice dev) {
        if (dev.isSlave()) {
            SimDevice master = bySn(dev.mMasterSn);
            return master != null && master.mAdded;
        }
        return dev.mAdded;
    }

    public synchronized boolean isNetUp() {
        return mNetUp;
    }

    /** Sends Clib.callback(event, handle, err) after {@link #EVENT_DELAY_MS}, in call order. */
    public void post(final int event, final int handle, final int err) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Clib.callback(event, handle, err);
            }
        }, EVENT_DELAY_MS);
    }

    /** jniAddWifiDev: adds the device to the user's list and logs in with the password. */
    public synchronized int addDevice(long sn, String pwd) {
        SimDevice dev = bySn(sn);
        if (dev == null || dev.isSlave()) {
            // no Wi-Fi device answers this serial number
            post(Clib.UE_LOGIN_ERROR, mNextUnknownHandle++, Clib.ULGE_BAD_SN);
            return Clib.RS_OK;
        }
        if (dev.mAdded && dev.mLogin) {
            return Clib.RS_EXIST;
        }
        boolean wasProbed = mProbing && dev.mLan && !dev.mAdded;
        dev.mAdded = true;
        dev.mUserPwd = pwd;
        login(dev);
        post(Clib.UE_PHONE_USER_ADD_DEV_FINISH, dev.mHandle, 0);
        if (wasProbed) {
            post(Clib.LDPE_DEVICE_CHANGED, 0, 0);
        }
        return Clib.RS_OK;
    }

    /** jniModifyAddWifiDev: logs an added device in again with another password. */
    public synchronized int relogin(int handle, String pwd) {
        SimDevice dev = byHandle(handle);
        if (dev == null || !dev.mAdded) {
            return Clib.RS_NOT_FOUND;
        }
        dev.mUserPwd = pwd;
        login(dev);
        return Clib.RS_OK;
    }

    /** jniDelWifiDev: removes the device from the user's list. */
    public synchronized int delete(int handle) {
        SimDevice dev = byHandle(handle);
        if (dev == null || !dev.mAdded) {
            return Clib.RS_NOT_FOUND;
        }
        dev.mAdded = false;
        dev.mLogin = false;
        dev.mOnline = false;
        dev.mLastError = Clib.ULGE_NONE;
        dev.mUserPwd = null;
        post(Clib.UE_PHONE_USER_DEL_DEV_FINISH, handle, 0);
        if (mProbing && dev.mLan) {
            post(Clib.LDPE_DEVICE_CHANGED, 0, 0);
        }
        return Clib.RS_OK;
    }

    /** jniModifyNickname: the device takes the name if it can be reached. */
    public synchronized int rename(int handle, String name) {
        SimDevice dev = byHandle(handle);
        if (dev == null || !isVisible(dev)) {
            return Clib.RS_NOT_FOUND;
        }
        if (!reachable(dev)) {
            return Clib.RS_OFFLINE;
        }
        dev.mName = name;
        post(Clib.UE_MODIFY_NICKNAME_OK, handle, 0);
        post(Clib.UE_INFO_MODIFY, handle, 0);
        return Clib.RS_OK;
    }

    /** jniModifyPassword: the device takes the password if it can be reached. */
    public synchronized int changePassword(int handle, String pwd) {
        SimDevice dev = byHandle(handle);
        if (dev == null || !dev.mAdded) {
            return Clib.RS_NOT_FOUND;
        }
        if (!dev.isReady()) {
            return Clib.RS_OFFLINE;
        }
        dev.mPassword = pwd;
        dev.mUserPwd = pwd;
        post(Clib.UE_MODIFY_PASSWD_OK, handle, 0);
        return Clib.RS_OK;
    }

    /** jniRebootWiFiDevice: the device goes offline and logs in again {@link #REBOOT_MS} later. */
    public synchronized int reboot(int handle) {
        final SimDevice dev = byHandle(handle);
        if (dev == null || !dev.mAdded || dev.isSlave()) {
            return Clib.RS_NOT_FOUND;
        }
        if (!dev.isReady()) {
            return Clib.RS_OFFLINE;
        }
        dev.mLogin = false;
        dev.mOnline = false;
        post(Clib.UE_LOGIN_OFFLINE, handle, 0);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (SimModel.this) {
                    if (dev.mAdded && !dev.mLogin) {
                        login(dev);
                    }
                }
            }
        }, REBOOT_MS);
        return Clib.RS_OK;
    }

    public synchronized boolean isPassword(int handle, String pwd) {
        SimDevice dev = byHandle(handle);
        return dev != null && dev.mPassword.equals(pwd);
    }

    /** jniSetNetType: without a network every device goes offline, with one they log in again. */
    public synchronized void setNetUp(boolean up) {
        if (up == mNetUp) {
            return;
        }
        mNetUp = up;
        for (SimDevice dev : mDevices) {
            if (!dev.mAdded) {
                continue;
            }
            if (up) {
                login(dev);
            } else {
                dev.mLogin = false;
                dev.mOnline = false;
                post(Clib.UE_LOGIN_OFFLINE, dev.mHandle, 0);
            }
        }
    }

    public synchronized void setProbing(boolean probing) {
        mProbing = probing;
        if (probing) {
            post(Clib.LDPE_DEVICE_CHANGED, 0, 0);
        }
    }

    /** Not added Wi-Fi devices seen on the LAN while probing. */
    public synchronized List<SimDevice> probed() {
        List<SimDevice> list = new ArrayList<>();
        for (SimDevice dev : mDevices) {
            if (mProbing && dev.mLan && !dev.mAdded && !dev.isSlave()) {
                list.add(dev);
            }
        }
        return list;
    }

    public synchronized ClibDevDigest digest(SimDevice dev) {
        ClibDevDigest digest = new ClibDevDigest();
        digest.mHandle = dev.mHandle;
        digest.mSn = dev.mSn;
        digest.mSubtype = dev.mType;
        digest.mExttype = dev.mExt;
        digest.mExtratype = dev.mExtra;
        digest.mIsLnkg = dev.mLnkg ? ClibDevDigest.SUPPORT_LA : ClibDevDigest.NOT_SUPPORT_LA;
        return digest;
    }

    /** jniUpdateDevInfo: fills an info object of a device in the user's list. */
    public synchronized int fillInfo(int handle, Object info) {
        SimDevice dev = byHandle(handle);
        if (dev == null || !isVisible(dev)) {
            return Clib.RS_NOT_FOUND;
        }
        boolean done = false;
        if (info instanceof WifiDevInfo) {
            WifiDevInfo wifiInfo = (WifiDevInfo) info;
            wifiInfo.mDigest = digest(dev);
            wifiInfo.mCommonInfo = commonInfo(dev);
            done = true;
        }
        return fillParts(dev, info, done);
    }

    /** jniUpdateDevStat: fills the state of a device that can be reached. */
    public synchronized int fillState(int handle, Object state) {
        SimDevice dev = byHandle(handle);
        if (dev == null || !isVisible(dev)) {
            return Clib.RS_NOT_FOUND;
        }
        if (!reachable(dev)) {
            return Clib.RS_OFFLINE;
        }
        boolean done = false;
        if (state instanceof DevStateInfo) {
            DevStateInfo info = (DevStateInfo) state;
            info.mUpgrade = new ClibDevStateUpgrade();
            info.mUpgrade.mSoftVersion = dev.mVersion;
            info.mUpgrade.mNewVersion = dev.mVersion;
            info.mUpgrade.mUpgradeVersion = dev.mVersion;
            info.mNetworkState = new ClibDevStatNetwork();
            info.mNetworkState.mOnlineTime = (int) (System.currentTimeMillis() / 1000 - SECONDS_TO_2000);
            info.mNetworkState.mWifiRssi = 30;
            info.mNetworkState.mWifiVersion = dev.mVersion;
            info.mNetworkState.mApSsid = dev.mSsid;
            info.mNetworkState.mApPwd = dev.mSsidPwd;
            info.mNormalState = new ClibDevState();
            info.mNormalState.mHandle = dev.mHandle;
            info.mNormalState.mSn = dev.mSn;
            info.mNormalState.mUptime = (int) (android.os.SystemClock.elapsedRealtime() / 1000);
            info.mImage = new ClibDevStateImage();
            done = true;
        }
        return fillParts(dev, state, done);
    }

    /** Logged in and online itself, or through its gateway for a slave. */
    public synchronized boolean reachable(SimDevice dev) {
        if (dev.isSlave()) {
            SimDevice master = bySn(dev.mMasterSn);
            return master != null && master.isReady();
        }
        return dev.isReady();
    }

    private int fillParts(SimDevice dev, Object data, boolean done) {
        for (Filler filler : sFillers) {
            if (filler.fill(this, dev, data)) {
                done = true;
            }
        }
        return done ? Clib.RS_OK : Clib.RS_NOT_SUPPORT;
    }

    private ClibWifiDevInfo commonInfo(SimDevice dev) {
        ClibWifiDevInfo info = new ClibWifiDevInfo();
        info.mNickName = dev.mName;
        info.mIsLogin = dev.mLogin;
        info.mIsOnline = dev.mOnline;
        info.mLastError = dev.mLastError;
        info.mNetType = (byte) (dev.mLan ? ClibWifiDevInfo.NT_LAN : ClibWifiDevInfo.NT_WAN);
        info.mVerdorId = "sim-" + dev.mSn;
        if (dev.isReady()) {
            info.mDisplayStat = ClibWifiDevInfo.DISPLAY_STAT_REAL_ONLINE;
        } else if (!mNetUp) {
            info.mDisplayStat = ClibWifiDevInfo.DISPLAY_STAT_OFF_LINE;
        } else if (dev.mLastError != Clib.ULGE_NONE) {
            // the status text then comes from the login error
            info.mDisplayStat = ClibWifiDevInfo.DISPLAY_STAT_REAL_STAT;
        } else {
            info.mDisplayStat = ClibWifiDevInfo.DISPLAY_STAT_CONNECTING;
        }
        info.mHomeId = mHome.mId;
        return info;
    }

    /** The device answers the login with the password the library holds for it. */
    private void login(SimDevice dev) {
        if (!mNetUp || dev.mSetupMode) {
            dev.mLogin = false;
            dev.mOnline = false;
            post(Clib.UE_LOGIN_OFFLINE, dev.mHandle, 0);
        } else if (dev.mPassword.equals(dev.mUserPwd)) {
            dev.mLogin = true;
            dev.mOnline = true;
            dev.mLastError = Clib.ULGE_NONE;
            post(Clib.UE_LOGIN_ONLINE, dev.mHandle, 0);
            // then it tells the address of the server that the device is connected to
            post(Clib.UE_DEV_SERVERIP, dev.mHandle, 0);
        } else {
            dev.mLogin = false;
            dev.mOnline = false;
            dev.mLastError = Clib.ULGE_BAD_PASSWORD;
            post(Clib.UE_LOGIN_ERROR, dev.mHandle, Clib.ULGE_BAD_PASSWORD);
        }
    }

    /** Rows: sn password type ext extra master flags name ("-" = none; flags L = LAN, K = linkage,
     *  C = waiting for one-key setup, U = newer firmware offered). */
    private void load() {
        int wifiCount = 0;
        int slaveCount = 0;
        for (String line : readSettings()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] c = line.split("\\s+", 8);
            long sn = Long.parseLong(c[0]);
            long master = "-".equals(c[5]) ? 0 : Long.parseLong(c[5]);
            String flags = c[6];
            String name = c.length > 7 && !"-".equals(c[7]) ? c[7] : "";
            int handle = master == 0 ? 0x01000000 + (++wifiCount) : 0x02000000 + (++slaveCount);
            SimDevice dev = new SimDevice(sn, c[1], Integer.decode(c[2]), Integer.decode(c[3]),
                    Integer.decode(c[4]), master, flags.contains("L"), flags.contains("K"), name, handle);
            dev.mSetupMode = flags.contains("C");
            dev.mNewVersion = flags.contains("U") ? SimFirmware.NEW_VERSION : null;
            mDevices.add(dev);
        }
    }

    private static List<String> readSettings() {
        List<String> lines = new ArrayList<>();
        try (InputStream in = open(SETTINGS, "stubs/robolectric/" + SETTINGS)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SETTINGS, e);
        }
        return lines;
    }

    /** Classpath resource, else the file below the project directory. */
    private static InputStream open(String resource, String file) throws IOException {
        InputStream in = SimModel.class.getClassLoader().getResourceAsStream(resource);
        return in != null ? in : new FileInputStream(new File(file));
    }

    /** Loads the shadows of robolectric.properties, whose static blocks register their fillers. */
    private static void loadParts() {
        Properties props = new Properties();
        try (InputStream in = open("robolectric.properties", "src/test/resources/robolectric.properties")) {
            props.load(in);
        } catch (IOException e) {
            return;
        }
        for (String name : props.getProperty("shadows", "").split(",")) {
            if (name.trim().isEmpty()) {
                continue;
            }
            try {
                Class.forName(name.trim(), true, SimModel.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("shadow not found: " + name, e);
            }
        }
    }
}
