/*
 * A gateway's state and each sub-device's Slave are created lazily on first use, through
 * SimDevice.state under the keys "mcbgw" and "mcbgw.slave". restart resets those same objects in
 * place rather than replacing them. Each public command takes the model's lock, passes check (not
 * found, offline), then checks its own arguments, changes state and usually posts UE_INFO_MODIFY
 * so that the app reads everything again through fill. Delayed effects, such as a bind completing
 * or an upgrade finishing, are posted to the main looper's Handler. They run only once that
 * looper's clock passes their delay, which under Robolectric is the test's simulated clock.
 */
package com.galmevo.mcbgw.sim;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.galmevo.mcbgw.cben.data.ClibScmCb2Dev;
import com.galmevo.mcbgw.cben.data.ClibScmCb2Info;
import com.galmevo.mcbgw.cben.data.S0CbenGwInfo;
import com.galmevo.mcbgw.data.ClibGwVirtualRmt;
import com.galmevo.mcbgw.data.ClibMcbBindLimit;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.data.ClibMcbGw;
import com.galmevo.mcbgw.data.ClibMcbGwUpgrade;
import com.galmevo.mcbgw.data.ClibSlaveUpgrade;
import com.galmevo.mcbgw.data.ClibUnionCtrlDev;
import com.galmevo.mcbgw.data.ClibUnionCtrlInfo;
import com.galmevo.mcbgw.data.ClibUnionCtrlRule;
import com.galmevo.mcbgw.data.ClibG4GwInfo;
import com.galmevo.mcbgw.data.McbGw4GInfo;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.data.McbGwS3Info;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibCfgBackupItem;
import com.galmevo.wukit.data.ClibApConfig;
import com.galmevo.wukit.data.ClibDHCPConfig;
import com.galmevo.wukit.data.ClibDevCfgBackup;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibLanUserManage;
import com.galmevo.wukit.data.ClibNetworkAbility;
import com.galmevo.wukit.data.ClibWanConfig;
import com.galmevo.wukit.data.ClibWanConfigItem;
import com.galmevo.wukit.data.ClibWanPhyItem;
import com.galmevo.wukit.data.DevStateInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native device library (tests only): what a simulated Macbee gateway keeps, over
 * com.galmevo.sim.SimModel. Its sub-devices are the rows of devices.txt whose master is its serial
 * number; gateway.txt gives the state they start in (bound and online unless it says otherwise)
 * and the gateway's bind limit. It binds, unbinds and removes them, and keeps its linkage rules,
 * configuration backups, network channel and alarm switches. Changes reach the app as the library
 * sends them: UE_INFO_MODIFY of the gateway (the app then reads the gateway and its sub-devices
 * again) and the common user events the mappers expect.
 */
public class SimGateway {
    /** Type of every Macbee gateway and sub-device. */
    public static final int TYPE_MACBEE = 0x1e;
    /** Firmware of the simulated gateways, new enough for every setting the app offers. */
    public static final String VERSION = "1.0.30";
    /** A sub-device that left the gateway (removed with all the others). */
    public static final int STATE_REMOVED = -1;

    private static final String SETTINGS = "com/galmevo/mcbgw/sim/gateway.txt";
    private static final int MAX_RULES = 12;
    private static final int MAX_DEV_PER_RULE = 16;
    // COMMON_UE_* events of the library, mapped by CommUeEventMapper
    private static final int UE_BACKUP_ADD_OK = 2015;
    private static final int UE_BACKUP_MODIFY = 2016;
    private static final int UE_BACKUP_EXPORT_FINISH = 2017;
    private static final int UE_BACKUP_IMPORT_FINISH = 2019;
    private static final int UE_BACKUP_IMPORT_PROCESS = 2022;
    private static final int UE_UNION_CTRL_ADD = 2046;
    private static final int UE_DEV_POSITION = 2068;
    // a smart-control board was created (err: its id) or could not be
    private static final int UE_CBEN_CREATE_OK = 2037;
    private static final int UE_CBEN_CREATE_FAIL = 2038;
    private static final int MAX_BOARDS = 16;
    private static final int SECONDS_TO_2000 = 946684800;
    /** Time sub-devices take to receive and apply a firmware upgrade (simulated ms). */
    private static final long UPGRADE_MS = 30000;

    private static Map<Long, String[]> sSettings;
    /** The arm setting (jniMacbeeSlaveCommCtrl action) of each kind of security sub-device, by ext type. */
    private static final Map<Integer, Integer> sGuards = new HashMap<>();

    /** State of one sub-device in its gateway. */
    public static class Slave {
        /** ClibMcbCommInfo.BMS_* or STATE_REMOVED */
        public int mState = ClibMcbCommInfo.BMS_BIND_ONLINE;
        /** Upgrade type of its firmware, non-zero while a newer firmware waits on the gateway. */
        public int mUpgradeType;
        public boolean mUpgrading;
        /** Settings sent through jniMacbeeSlaveCommCtrl: action -> value, read by the parts' fillers. */
        public final Map<Integer, Integer> mCommCtrl = new HashMap<>();

        void start(SimDevice dev) {
            mState = hasSetting(dev.mSn, "unbound") ? ClibMcbCommInfo.BMS_UNBIND : ClibMcbCommInfo.BMS_BIND_ONLINE;
            mUpgradeType = hasSetting(dev.mSn, "upgrade") ? dev.mExt : 0;
            mUpgrading = false;
            mCommCtrl.clear();
        }
    }

    public short mCompatLevel;
    public short mChannel = 15;
    public boolean mUnionAlarm = true;
    public boolean mVirtualRmt;
    public boolean mDefence;
    /** Bind limit, 0 = none. */
    public int mMaxDevs;
    /** Uptime until which the gateway reports a pressed sub-device key. */
    public long mListenUntil;
    public final List<ClibUnionCtrlRule> mRules = new ArrayList<>();
    public final ClibCfgBackupItem[] mBackups = new ClibCfgBackupItem[ClibDevCfgBackup.MAX_DEV_CONF_BACKUP_NUM];
    /** DHCP server of a routing (S3) gateway's LAN. */
    public ClibDHCPConfig mDhcp = defaultDhcp();
    /** Wi-Fi hotspot of a routing (S3) gateway. */
    public ClibApConfig mAp = defaultAp();
    /** Routing (S3) gateway: smart defence, AP mode (McbGwS3Info.MODE_AP_*), Wi-Fi mode (WAN/LAN). */
    public boolean mSmartDefence;
    public byte mApMode = McbGwS3Info.MODE_AP_ROUTER;
    public byte mWifiMode = ClibNetworkAbility.WIFI_MODE_WAN;
    /** Its wired WAN port's setting (network type 1 static, 2 DHCP, 3 PPPoE). */
    public ClibWanConfigItem mWan = defaultWan();
    /** Networks of a 4G gateway: 4G and Wi-Fi on, which one it prefers (ClibG4GwInfo.PRIORITY_*). */
    public boolean m4gOn = true;
    public boolean mWifiOn = true;
    public byte mNetPriority = ClibG4GwInfo.PRIORITY_4G;
    private byte mNextRuleId = 1;
    /** Smart-control boards of an S0 gateway, by id. */
    public final List<Byte> mBoards = new ArrayList<>();
    /** The last command sent to a board: channel group, board id, action, its three values. */
    public byte[] mBoardCmd;

    /** The gateway state of a gateway device. */
    public static SimGateway of(final SimDevice gw) {
        return gw.state("mcbgw", () -> {
            SimGateway state = new SimGateway();
            gw.mVersion = VERSION;
            String limit = setting(gw.mSn, "maxdevs=");
            state.mMaxDevs = limit == null ? 0 : Integer.parseInt(limit);
            state.startBoards(gw.mSn);
            return state;
        });
    }

    /** The state of a sub-device in its gateway. */
    public static Slave slave(final SimDevice dev) {
        return dev.state("mcbgw.slave", () -> {
            Slave slave = new Slave();
            slave.start(dev);
            return slave;
        });
    }

    /**
     * The gateway and its sub-devices start again as gateway.txt says (the model lives as long as
     * the process, as the library does).
     */
    public static void restart(long gwSn) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice gw = model.bySn(gwSn);
            SimGateway state = of(gw);
            SimGateway fresh = new SimGateway();
            state.mCompatLevel = fresh.mCompatLevel;
            state.mChannel = fresh.mChannel;
            state.mUnionAlarm = fresh.mUnionAlarm;
            state.mVirtualRmt = fresh.mVirtualRmt;
            state.mDefence = fresh.mDefence;
            state.mListenUntil = 0;
            state.mRules.clear();
            state.mNextRuleId = 1;
            java.util.Arrays.fill(state.mBackups, null);
            state.mDhcp = defaultDhcp();
            state.mAp = defaultAp();
            state.mSmartDefence = fresh.mSmartDefence;
            state.mApMode = fresh.mApMode;
            state.mWifiMode = fresh.mWifiMode;
            state.mWan = defaultWan();
            state.startBoards(gwSn);
            state.m4gOn = fresh.m4gOn;
            state.mWifiOn = fresh.mWifiOn;
            state.mNetPriority = fresh.mNetPriority;
            for (SimDevice dev : model.devices()) {
                if (dev.mMasterSn == gwSn) {
                    slave(dev).start(dev);
                }
            }
        }
    }

    /** The boards gateway.txt gives the gateway, ids 1..N. */
    private void startBoards(long sn) {
        mBoards.clear();
        mBoardCmd = null;
        String boards = setting(sn, "boards=");
        for (int id = 1; boards != null && id <= Integer.parseInt(boards); id++) {
            mBoards.add((byte) id);
        }
    }

    /** A gateway in the user's list, or null. */
    public static SimDevice gateway(SimModel model, int handle) {
        SimDevice dev = model.byHandle(handle);
        return dev != null && isGateway(dev) && dev.mAdded ? dev : null;
    }

    public static boolean isGateway(SimDevice dev) {
        return !dev.isSlave() && dev.mType == TYPE_MACBEE;
    }

    /** The sub-devices the gateway holds, in settings order. */
    public static List<SimDevice> slaves(SimModel model, SimDevice gw) {
        List<SimDevice> list = new ArrayList<>();
        for (SimDevice dev : model.devices()) {
            if (dev.mMasterSn == gw.mSn && slave(dev).mState != STATE_REMOVED) {
                list.add(dev);
            }
        }
        return list;
    }

    /** A sub-device the gateway holds, by handle or serial number, or null. */
    private static SimDevice heldSlave(SimModel model, SimDevice gw, int handle, long sn) {
        for (SimDevice dev : slaves(model, gw)) {
            if (dev.mHandle == handle || dev.mSn == sn) {
                return dev;
            }
        }
        return null;
    }

    /** Gateway reachable for a command, else the library's result code; state in out[0]. */
    private static int check(SimModel model, int gwHandle, SimDevice[] out) {
        SimDevice gw = gateway(model, gwHandle);
        if (gw == null) {
            return Clib.RS_NOT_FOUND;
        }
        if (!model.reachable(gw)) {
            return Clib.RS_OFFLINE;
        }
        out[0] = gw;
        return Clib.RS_OK;
    }

    private static void changed(SimModel model, SimDevice gw) {
        model.post(Clib.UE_INFO_MODIFY, gw.mHandle, 0);
    }

    /** Runs a change of the gateway's state one answer delay later, under the model's lock. */
    private static void later(final Runnable change) {
        final SimModel model = SimModel.get();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            synchronized (model) {
                change.run();
            }
        }, SimModel.EVENT_DELAY_MS);
    }

    /* ---------------- sub-devices ---------------- */

    /** jniJoinSlave: binds a sub-device that the gateway hears but holds unbound. */
    public static int join(int gwHandle, long sn) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            SimDevice dev = heldSlave(model, gw[0], 0, sn);
            if (dev == null) {
                return Clib.RS_NOT_FOUND;
            }
            Slave slave = slave(dev);
            if (slave.mState != ClibMcbCommInfo.BMS_UNBIND) {
                return Clib.RS_EXIST;
            }
            // bound once the sub-device answers, a moment later
            slave.mState = ClibMcbCommInfo.BMS_BINDING;
            changed(model, gw[0]);
            final SimDevice master = gw[0];
            final Slave binding = slave;
            later(() -> {
                if (binding.mState == ClibMcbCommInfo.BMS_BINDING) {
                    binding.mState = ClibMcbCommInfo.BMS_BIND_ONLINE;
                    changed(model, master);
                }
            });
            return Clib.RS_OK;
        }
    }

    /** jniDeleteSlave: unbinds the sub-devices; they stay in range and show as unbound. */
    public static int unbind(int gwHandle, int[] handles) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            if (handles == null || handles.length == 0) {
                return Clib.RS_INVALID_PARAM;
            }
            for (int handle : handles) {
                SimDevice dev = heldSlave(model, gw[0], handle, -1);
                if (dev == null) {
                    return Clib.RS_NOT_FOUND;
                }
                slave(dev).mState = ClibMcbCommInfo.BMS_UNBIND;
            }
            changed(model, gw[0]);
            return Clib.RS_OK;
        }
    }

    /** jniDeleteAllSlave: every sub-device leaves the gateway. */
    public static int removeAll(int gwHandle) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            for (SimDevice dev : slaves(model, gw[0])) {
                slave(dev).mState = STATE_REMOVED;
            }
            changed(model, gw[0]);
            return Clib.RS_OK;
        }
    }

    /** jniModifySlaveName: the sub-device takes the name through its gateway. */
    public static int rename(int handle, String name) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null || !dev.isSlave() || slave(dev).mState == STATE_REMOVED) {
                return Clib.RS_NOT_FOUND;
            }
            SimDevice gw = model.bySn(dev.mMasterSn);
            if (gw == null || !gw.mAdded) {
                return Clib.RS_NOT_FOUND;
            }
            if (!model.reachable(dev)) {
                return Clib.RS_OFFLINE;
            }
            if (name == null || name.isEmpty()) {
                return Clib.RS_INVALID_PARAM;
            }
            dev.mName = name;
            changed(model, gw);
            return Clib.RS_OK;
        }
    }

    /** jniMacbeeSlaveCommCtrl: the sub-device keeps a setting (action, value) of its type. */
    public static int commCtrl(int handle, int action, int value) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null || !dev.isSlave() || !model.isVisible(dev)
                    || slave(dev).mState == STATE_REMOVED) {
                return Clib.RS_NOT_FOUND;
            }
            if (!model.reachable(dev)) {
                return Clib.RS_OFFLINE;
            }
            slave(dev).mCommCtrl.put(action, value);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    /** jniUpdateBindLimit */
    public static int fillBindLimit(int gwHandle, ClibMcbBindLimit limit) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            int max = of(gw[0]).mMaxDevs;
            limit.mIsSupport = max > 0;
            limit.mMaxDevNum = (short) max;
            limit.mMaxLightNum = (short) max;
            return Clib.RS_OK;
        }
    }

    /** A part of a security sub-device gives the jniMacbeeSlaveCommCtrl action that arms its kind. */
    public static void addGuard(int ext, int action) {
        sGuards.put(ext, action);
    }

    /**
     * jniCtrlDefenceBatch: arms or disarms the security sub-devices, each as its own arm command
     * does.
     */
    public static int defence(int gwHandle, boolean on) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            for (SimDevice dev : slaves(model, gw[0])) {
                Integer action = sGuards.get(dev.mExt);
                if (action != null && slave(dev).mState == ClibMcbCommInfo.BMS_BIND_ONLINE) {
                    slave(dev).mCommCtrl.put(action, on ? 1 : 0);
                }
            }
            of(gw[0]).mDefence = on;
            changed(model, gw[0]);
            return Clib.RS_OK;
        }
    }

    /** jniMcbGwRcuListenKey: for secs seconds a pressed sub-device key is reported (0 stops). */
    public static int listenKey(int gwHandle, int secs) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            // SystemClock is Robolectric's simulated clock here, so the listening window closes
            // only as the test advances time; pressKey compares against the same clock.
            of(gw[0]).mListenUntil = secs <= 0 ? 0 : SystemClock.uptimeMillis() + secs * 1000L;
            return Clib.RS_OK;
        }
    }

    /** The user presses the key of a sub-device: a listening gateway reports which one it is. */
    public static boolean pressKey(long slaveSn) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.bySn(slaveSn);
            SimDevice gw = dev == null ? null : model.bySn(dev.mMasterSn);
            if (gw == null || !gw.mAdded || slave(dev).mState == STATE_REMOVED
                    || SystemClock.uptimeMillis() >= of(gw).mListenUntil) {
                return false;
            }
            model.post(UE_DEV_POSITION, dev.mHandle, 0);
            return true;
        }
    }

    /* ---------------- settings ---------------- */

    /** jniCtrlModeChanel */
    public static int modeChannel(int gwHandle, short level, short channel) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            if (level < 0 || channel < 0 || channel > 127) {
                return Clib.RS_INVALID_PARAM;
            }
            of(gw[0]).mCompatLevel = level;
            if (channel != 0) {
                of(gw[0]).mChannel = channel;
            }
            changed(model, gw[0]);
            return Clib.RS_OK;
        }
    }

    /** jniCtrlUnionAlarm */
    public static int unionAlarm(int gwHandle, boolean on) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            of(gw[0]).mUnionAlarm = on;
            changed(model, gw[0]);
            return Clib.RS_OK;
        }
    }

    /** jniCtrlVirtualDevEnable */
    public static int virtualRmt(int gwHandle, boolean on) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            of(gw[0]).mVirtualRmt = on;
            changed(model, gw[0]);
            return Clib.RS_OK;
        }
    }

    /** jniCtrlLanUserManage(h, 1, on): smart defence of a routing gateway. */
    public static int smartDefence(int gwHandle, byte action, byte value) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            if (gw[0].mExt != 3) {
                return Clib.RS_NOT_SUPPORT;
            }
            if (action != ClibLanUserManage.ACTION_CTRL_ENABLE) {
                return Clib.RS_INVALID_PARAM;
            }
            of(gw[0]).mSmartDefence = value != 0;
            changed(model, gw[0]);
            return Clib.RS_OK;
        }
    }

    /** jniCtrlApMode: a routing gateway routes (1) or passes its network through (2). */
    public static int apMode(int gwHandle, byte mode) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            if (gw[0].mExt != 3) {
                return Clib.RS_NOT_SUPPORT;
            }
            if (mode != McbGwS3Info.MODE_AP_ROUTER && mode != McbGwS3Info.MODE_AP_TRANS) {
                return Clib.RS_INVALID_PARAM;
            }
            of(gw[0]).mApMode = mode;
            changed(model, gw[0]);
            return Clib.RS_OK;
        }
    }

    /** Clib.jniCtrlWiFiMode: a routing gateway's Wi-Fi works as WAN (0) or LAN (1). */
    public static int wifiMode(int gwHandle, byte mode) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            if (gw[0].mExt != 3) {
                return Clib.RS_NOT_SUPPORT;
            }
            if (mode != ClibNetworkAbility.WIFI_MODE_WAN && mode != ClibNetworkAbility.WIFI_MODE_LAN) {
                return Clib.RS_INVALID_PARAM;
            }
            of(gw[0]).mWifiMode = mode;
            changed(model, gw[0]);
            return Clib.RS_OK;
        }
    }

    /** Clib.jniCtrlWanConfig: a routing gateway's wired WAN port (index 1) takes the setting. */
    public static int setWan(int gwHandle, ClibWanConfigItem item) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            if (gw[0].mExt != 3) {
                return Clib.RS_NOT_SUPPORT;
            }
            if (item == null || item.mNetworkType < 1 || item.mNetworkType > 3) {
                return Clib.RS_INVALID_PARAM;
            }
            of(gw[0]).mWan = copyWan(item, item.mNetworkType);
            changed(model, gw[0]);
            return Clib.RS_OK;
        }
    }

    /* ---------------- smart-control boards (S0 gateway) ---------------- */

    /** S0CbenGwInfo.jniCreateCbenDev: the gateway creates a board and reports its id. */
    public static int createBoard(int gwHandle) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            SimGateway state = of(gw[0]);
            if (state.mBoards.size() >= MAX_BOARDS) {
                model.post(UE_CBEN_CREATE_FAIL, gwHandle, 0);
                return Clib.RS_OK;
            }
            byte id = 1;
            while (state.mBoards.contains(id)) {
                id++;
            }
            state.mBoards.add(id);
            changed(model, gw[0]);
            model.post(UE_CBEN_CREATE_OK, gwHandle, id);
            return Clib.RS_OK;
        }
    }

    /** S0CbenGwInfo.jniDeleteCbenDev */
    public static int deleteBoard(int gwHandle, byte id) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            if (!of(gw[0]).mBoards.remove((Byte) id)) {
                return Clib.RS_NOT_FOUND;
            }
            changed(model, gw[0]);
            return Clib.RS_OK;
        }
    }

    /** S0CbenGwInfo.jniCtrlSimpleCbenDev: a board's lamp or relays (channel group) take the command. */
    public static int ctrlBoard(int gwHandle, byte group, byte id, byte action, byte v1, byte v2, byte v3) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            if (!of(gw[0]).mBoards.contains(id)) {
                return Clib.RS_NOT_FOUND;
            }
            of(gw[0]).mBoardCmd = new byte[]{group, id, action, v1, v2, v3};
            return Clib.RS_OK;
        }
    }

    /* ---------------- linkage rules ---------------- */

    /** jniModifyUnionCtrlRule: a rule with an unknown id is created, else renamed/changed. */
    public static int modifyRule(int gwHandle, ClibUnionCtrlRule rule) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            if (rule == null || rule.mName == null || rule.mName.isEmpty()
                    || (rule.mDevs != null && rule.mDevs.length > MAX_DEV_PER_RULE)) {
                return Clib.RS_INVALID_PARAM;
            }
            SimGateway state = of(gw[0]);
            ClibUnionCtrlRule held = state.rule(rule.mId);
            if (held == null) {
                if (state.mRules.size() >= MAX_RULES) {
                    return Clib.RS_ERROR;
                }
                held = new ClibUnionCtrlRule();
                held.mValid = true;
                held.mId = state.mNextRuleId++;
                state.mRules.add(held);
                model.post(UE_UNION_CTRL_ADD, gw[0].mHandle, 0);
            }
            held.mName = rule.mName;
            held.mDevs = copyDevs(rule.mDevs);
            changed(model, gw[0]);
            return Clib.RS_OK;
        }
    }

    /** jniDeleteUnionCtrlRule */
    public static int deleteRule(int gwHandle, byte id) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            SimGateway state = of(gw[0]);
            ClibUnionCtrlRule held = state.rule(id);
            if (held == null) {
                return Clib.RS_NOT_FOUND;
            }
            state.mRules.remove(held);
            changed(model, gw[0]);
            return Clib.RS_OK;
        }
    }

    private ClibUnionCtrlRule rule(byte id) {
        for (ClibUnionCtrlRule rule : mRules) {
            if (rule.mId == id) {
                return rule;
            }
        }
        return null;
    }

    private static ClibUnionCtrlDev[] copyDevs(ClibUnionCtrlDev[] devs) {
        if (devs == null) {
            return null;
        }
        ClibUnionCtrlDev[] copy = new ClibUnionCtrlDev[devs.length];
        for (int i = 0; i < devs.length; i++) {
            copy[i] = new ClibUnionCtrlDev();
            copy[i].mDevSn = devs[i].mDevSn;
            copy[i].mKey = devs[i].mKey;
        }
        return copy;
    }

    /* ---------------- configuration backups ---------------- */

    /** jniDevBackupAdd: takes a free slot and reports its id; the app then exports into it. */
    public static int backupAdd(int gwHandle, String name) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            if (name == null || name.isEmpty()) {
                return Clib.RS_INVALID_PARAM;
            }
            ClibCfgBackupItem[] backups = of(gw[0]).mBackups;
            for (int i = 0; i < backups.length; i++) {
                if (backups[i] == null) {
                    ClibCfgBackupItem item = new ClibCfgBackupItem();
                    item.mConfigId = i + 1;
                    item.mConfigName = name;
                    item.mConfigState = ClibCfgBackupItem.STATE_CREATE;
                    backups[i] = item;
                    model.post(UE_BACKUP_ADD_OK, gw[0].mHandle, item.mConfigId);
                    return Clib.RS_OK;
                }
            }
            return Clib.RS_ERROR;
        }
    }

    /** jniDevBackupExport: the gateway writes its configuration into the backup. */
    public static int backupExport(int gwHandle, int id) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            ClibCfgBackupItem item = backup(gw[0], id);
            if (item == null) {
                return Clib.RS_NOT_FOUND;
            }
            item.mConfigState = ClibCfgBackupItem.STATE_EXPORT;
            item.mExportTime = now();
            item.mDevNickname = gw[0].mName;
            item.mSlaveCount = slaves(model, gw[0]).size();
            changed(model, gw[0]);
            model.post(UE_BACKUP_EXPORT_FINISH, gw[0].mHandle, id);
            return Clib.RS_OK;
        }
    }

    /** jniDevBackupImport: the gateway applies the backup's configuration. */
    public static int backupImport(int gwHandle, int id) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            ClibCfgBackupItem item = backup(gw[0], id);
            if (item == null || item.mConfigState == ClibCfgBackupItem.STATE_CREATE) {
                return Clib.RS_NOT_FOUND;
            }
            item.mConfigState = ClibCfgBackupItem.STATE_IMPORT;
            item.mImportTime = now();
            model.post(UE_BACKUP_IMPORT_PROCESS, gw[0].mHandle, 100);
            changed(model, gw[0]);
            model.post(UE_BACKUP_IMPORT_FINISH, gw[0].mHandle, id);
            return Clib.RS_OK;
        }
    }

    /** jniDevBackupCommentAdd */
    public static int backupComment(int gwHandle, int id, String comment) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            ClibCfgBackupItem item = backup(gw[0], id);
            if (item == null) {
                return Clib.RS_NOT_FOUND;
            }
            item.mConfigComments = comment;
            changed(model, gw[0]);
            model.post(UE_BACKUP_MODIFY, gw[0].mHandle, id);
            return Clib.RS_OK;
        }
    }

    /** jniDevBackupDel */
    public static int backupDelete(int gwHandle, int id) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            if (backup(gw[0], id) == null) {
                return Clib.RS_NOT_FOUND;
            }
            of(gw[0]).mBackups[id - 1] = null;
            changed(model, gw[0]);
            return Clib.RS_OK;
        }
    }

    /** jniDevBackupCancel: drops a backup that never got a configuration. */
    public static int backupCancel(int gwHandle) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            ClibCfgBackupItem[] backups = of(gw[0]).mBackups;
            for (int i = 0; i < backups.length; i++) {
                if (backups[i] != null && backups[i].mConfigState == ClibCfgBackupItem.STATE_CREATE) {
                    backups[i] = null;
                }
            }
            changed(model, gw[0]);
            return Clib.RS_OK;
        }
    }

    private static ClibCfgBackupItem backup(SimDevice gw, int id) {
        ClibCfgBackupItem[] backups = of(gw).mBackups;
        return id >= 1 && id <= backups.length ? backups[id - 1] : null;
    }

    /* ---------------- the gateway's LAN ---------------- */

    private static ClibDHCPConfig defaultDhcp() {
        ClibDHCPConfig dhcp = new ClibDHCPConfig();
        dhcp.mDataValid = true;
        dhcp.mGatewayIp = "192.168.10.1";
        dhcp.mMask = "255.255.255.0";
        dhcp.mStartIp = "192.168.10.100";
        dhcp.mEndIp = "192.168.10.200";
        // lease in minutes: a day
        dhcp.mTime = 24 * 60;
        return dhcp;
    }

    private static ClibWanConfigItem defaultWan() {
        ClibWanConfigItem wan = new ClibWanConfigItem();
        wan.mNetworkType = 1;
        wan.mIp = "10.0.0.20";
        wan.mMask = "255.255.255.0";
        wan.mGatewayIp = "10.0.0.1";
        wan.mMainDNS = "10.0.0.1";
        wan.mSubDNS = "";
        wan.mName = "";
        wan.mPwd = "";
        return wan;
    }

    private static ClibWanConfigItem copyWan(ClibWanConfigItem from, byte type) {
        ClibWanConfigItem wan = new ClibWanConfigItem();
        wan.mNetworkType = type;
        wan.mName = from.mName;
        wan.mPwd = from.mPwd;
        wan.mIp = from.mIp;
        wan.mPeerIp = from.mPeerIp;
        wan.mMask = from.mMask;
        wan.mGatewayIp = from.mGatewayIp;
        wan.mMainDNS = from.mMainDNS;
        wan.mSubDNS = from.mSubDNS;
        return wan;
    }

    /** The wired WAN port: its current setting, and one item for each network type it offers. */
    private static ClibWanConfig wanConfig(SimGateway state) {
        ClibWanPhyItem port = new ClibWanPhyItem();
        port.mIndex = 1;
        port.mWanType = 1;
        port.mNetworkType = state.mWan.mNetworkType;
        port.mWanConfig = new ClibWanConfigItem[3];
        for (byte type = 1; type <= 3; type++) {
            port.mWanConfig[type - 1] = copyWan(type == state.mWan.mNetworkType ? state.mWan : defaultWan(), type);
        }
        ClibWanConfig config = new ClibWanConfig();
        config.mDataValid = true;
        config.mWanNum = 1;
        config.mWanPhyItem = new ClibWanPhyItem[]{port};
        return config;
    }

    private static ClibApConfig defaultAp() {
        ClibApConfig ap = new ClibApConfig();
        ap.mDataValid = true;
        ap.mSsid = "Gateway-AP";
        ap.mPwd = "12345678";
        ap.mIsEnc = true;
        ap.mStrength = 2;
        return ap;
    }

    /** Clib.jniCtrlApConfig: a routing gateway takes its hotspot's settings. */
    public static int setAp(int gwHandle, ClibApConfig config) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            if (config == null || gw[0].mExt != 3) {
                return Clib.RS_NOT_SUPPORT;
            }
            try {
                of(gw[0]).mAp = config.clone();
            } catch (CloneNotSupportedException e) {
                return Clib.RS_ERROR;
            }
            of(gw[0]).mAp.mDataValid = true;
            changed(model, gw[0]);
            return Clib.RS_OK;
        }
    }

    /** Clib.jniCtrlDHCPConfig: a routing gateway takes its LAN's DHCP settings. */
    public static int setDhcp(int gwHandle, ClibDHCPConfig config) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            if (config == null || gw[0].mExt != 3) {
                return Clib.RS_NOT_SUPPORT;
            }
            try {
                of(gw[0]).mDhcp = config.clone();
            } catch (CloneNotSupportedException e) {
                return Clib.RS_ERROR;
            }
            of(gw[0]).mDhcp.mDataValid = true;
            changed(model, gw[0]);
            return Clib.RS_OK;
        }
    }

    /**
     * jniGw4GConfigNet: a 4G gateway switches its networks, in the order the app passes them
     * (4G switch, Wi-Fi switch, preferred network).
     */
    public static int config4g(int gwHandle, boolean on4g, boolean onWifi, byte priority) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            if (gw[0].mExt != 6 || (priority != ClibG4GwInfo.PRIORITY_4G && priority != ClibG4GwInfo.PRIORITY_WIFI)) {
                return Clib.RS_INVALID_PARAM;
            }
            SimGateway state = of(gw[0]);
            state.m4gOn = on4g;
            state.mWifiOn = onWifi;
            state.mNetPriority = priority;
            changed(model, gw[0]);
            return Clib.RS_OK;
        }
    }

    /* ---------------- sub-device firmware ---------------- */

    /** jniQuerySlaveUpgrade: the gateway reports the firmware waiting for its sub-devices. */
    public static int querySlaveUpgrade(int gwHandle) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs == Clib.RS_OK) {
                changed(model, gw[0]);
            }
            return rs;
        }
    }

    /** Clib.jniMcbSlaveUpgrade: the gateway upgrades its sub-devices of the type, done {@link #UPGRADE_MS} later. */
    public static int upgradeSlaves(int gwHandle, int upgradeType) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice[] gw = new SimDevice[1];
            int rs = check(model, gwHandle, gw);
            if (rs != Clib.RS_OK) {
                return rs;
            }
            List<Slave> upgrading = new ArrayList<>();
            for (SimDevice dev : slaves(model, gw[0])) {
                if (upgradeType != 0 && slave(dev).mUpgradeType == upgradeType) {
                    slave(dev).mUpgrading = true;
                    upgrading.add(slave(dev));
                }
            }
            if (upgrading.isEmpty()) {
                return Clib.RS_NOT_FOUND;
            }
            changed(model, gw[0]);
            final SimDevice master = gw[0];
            // The firmware upgrade finishes UPGRADE_MS of simulated main-looper time later, so a
            // test sees mUpgrading stay true until it advances the looper that far.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                synchronized (model) {
                    for (Slave slave : upgrading) {
                        slave.mUpgrading = false;
                        slave.mUpgradeType = 0;
                    }
                    changed(model, master);
                }
            }, UPGRADE_MS);
            return Clib.RS_OK;
        }
    }

    /* ---------------- data the app reads ---------------- */

    /** Fills a gateway's info (McbGwInfo) and state (its firmware), or a sub-device's info. */
    public static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (data instanceof McbGwInfo && isGateway(dev)) {
            fillGateway(model, dev, (McbGwInfo) data);
            return true;
        }
        if (data instanceof DevStateInfo && isGateway(dev) && ((DevStateInfo) data).mUpgrade != null) {
            of(dev);
            ((DevStateInfo) data).mUpgrade.mSoftVersion = dev.mVersion;
            ((DevStateInfo) data).mUpgrade.mNewVersion = dev.mVersion;
            return true;
        }
        if (data instanceof McbSlaveInfo && dev.isSlave() && slave(dev).mState != STATE_REMOVED) {
            McbSlaveInfo info = (McbSlaveInfo) data;
            info.mDigest = model.digest(dev);
            info.mCommonInfo = commInfo(model, dev);
            return true;
        }
        return false;
    }

    private static void fillGateway(SimModel model, SimDevice gw, McbGwInfo info) {
        SimGateway state = of(gw);
        List<SimDevice> slaves = slaves(model, gw);
        ClibDevDigest[] digests = new ClibDevDigest[slaves.size()];
        List<ClibSlaveUpgrade> upgrades = new ArrayList<>();
        boolean upgrading = false;
        for (int i = 0; i < digests.length; i++) {
            SimDevice dev = slaves.get(i);
            digests[i] = model.digest(dev);
            Slave slave = slave(dev);
            upgrading |= slave.mUpgrading;
            if (slave.mUpgradeType != 0 && !contains(upgrades, slave.mUpgradeType)) {
                ClibSlaveUpgrade upgrade = new ClibSlaveUpgrade();
                upgrade.mSubType = dev.mType;
                upgrade.mExtType = dev.mExt;
                upgrade.mUpgradeType = slave.mUpgradeType;
                upgrade.mState = (byte) (slave.mUpgrading ? 2 : 1);
                upgrade.mUrl = "";
                upgrades.add(upgrade);
            }
        }
        info.mSlaveDigest = digests;

        ClibMcbGw gwInfo = new ClibMcbGw();
        gwInfo.mCompatLevel = state.mCompatLevel;
        gwInfo.mChannel = state.mChannel;
        gwInfo.mUnionValid = true;
        gwInfo.mUnionOnOff = state.mUnionAlarm;
        // a gateway that gateway.txt says reports its Wi-Fi is on its network while it is reachable
        gwInfo.mSupportWiFiState = hasSetting(gw.mSn, "wifi");
        gwInfo.mWiFiState = model.reachable(gw) ? ClibMcbGw.STATE_WIFI_CONNECTED : ClibMcbGw.STATE_WIFI_CONNECTING;
        // upgrades go through the gateway itself, no download by the app
        gwInfo.mSupportUpgradeMacbee = true;
        gwInfo.mSupportRcuListener = true;
        gwInfo.mUpgrade = new ClibMcbGwUpgrade();
        gwInfo.mUpgrade.mIsUpgrading = upgrading;
        gwInfo.mUpgrade.mSlaveUpgrade = upgrades.toArray(new ClibSlaveUpgrade[0]);
        gwInfo.mVirtualRmt = new ClibGwVirtualRmt();
        gwInfo.mVirtualRmt.mIsValid = true;
        gwInfo.mVirtualRmt.mRemoteId = (int) (gw.mSn % 100000);
        gwInfo.mVirtualRmt.mEnable = state.mVirtualRmt;
        gwInfo.mVirtualRmt.mGroupCnt = 4;
        gwInfo.mVirtualRmt.mGroupLastPairTime = new int[4];
        info.mGwInfo = gwInfo;

        ClibUnionCtrlInfo union = new ClibUnionCtrlInfo();
        union.mMaxRuleCount = MAX_RULES;
        union.mMaxDevPerRule = MAX_DEV_PER_RULE;
        union.mRules = new ClibUnionCtrlRule[state.mRules.size()];
        for (int i = 0; i < union.mRules.length; i++) {
            ClibUnionCtrlRule held = state.mRules.get(i);
            ClibUnionCtrlRule rule = new ClibUnionCtrlRule();
            rule.mValid = held.mValid;
            rule.mId = held.mId;
            rule.mName = held.mName;
            rule.mDevs = copyDevs(held.mDevs);
            union.mRules[i] = rule;
        }
        info.mUnionCtrl = union;

        ClibDevCfgBackup backup = new ClibDevCfgBackup();
        // import and export
        backup.mSupportBit = 3;
        List<ClibCfgBackupItem> items = new ArrayList<>();
        for (ClibCfgBackupItem held : state.mBackups) {
            if (held != null) {
                items.add(copy(held));
            }
        }
        backup.mItems = items.toArray(new ClibCfgBackupItem[0]);
        info.mConfigBackup = backup;

        if (info instanceof McbGw4GInfo) {
            ClibG4GwInfo g4 = new ClibG4GwInfo();
            g4.mSwitch4g = state.m4gOn;
            g4.mSwitchWifi = state.mWifiOn;
            g4.mNetPriority = state.mNetPriority;
            g4.mOperatorType = ClibG4GwInfo.OPERATOR_MOBILE;
            g4.mRssi = state.m4gOn ? (byte) 4 : 0;
            // 120 MB used this month
            g4.mMonthUsedData = 120L * 1024 * 1024;
            ((McbGw4GInfo) info).mG4GwInfo = g4;
        }
        if (info instanceof S0CbenGwInfo) {
            ClibScmCb2Info boards = new ClibScmCb2Info();
            boards.mValid = true;
            boards.mDevs = new ClibScmCb2Dev[state.mBoards.size()];
            for (int i = 0; i < boards.mDevs.length; i++) {
                boards.mDevs[i] = new ClibScmCb2Dev();
                boards.mDevs[i].mId = state.mBoards.get(i);
                // created, paired, online
                boards.mDevs[i].mFlag = 7;
            }
            ((S0CbenGwInfo) info).mScmCb2Info = boards;
        }
        if (info instanceof McbGwS3Info && gw.mExt == 3) {
            McbGwS3Info s3 = (McbGwS3Info) info;
            s3.mSupportApMode = true;
            s3.mApMode = state.mApMode;
            s3.mLanUserManage = new ClibLanUserManage();
            s3.mLanUserManage.mDataValid = true;
            s3.mLanUserManage.mEnable = state.mSmartDefence;
            s3.mWanConfig = wanConfig(state);
            info.mNetworkAbility = new ClibNetworkAbility();
            info.mNetworkAbility.mSupportWiFiMode = true;
            info.mNetworkAbility.mWiFiMode = state.mWifiMode;
        }
        if (info instanceof McbGwS3Info) {
            try {
                ((McbGwS3Info) info).mDhcpConfig = state.mDhcp.clone();
                ((McbGwS3Info) info).mApConfig = state.mAp.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static ClibCfgBackupItem copy(ClibCfgBackupItem held) {
        ClibCfgBackupItem item = new ClibCfgBackupItem();
        item.mConfigId = held.mConfigId;
        item.mConfigState = held.mConfigState;
        item.mConfigName = held.mConfigName;
        item.mConfigComments = held.mConfigComments;
        item.mImportTime = held.mImportTime;
        item.mExportTime = held.mExportTime;
        item.mDevNickname = held.mDevNickname;
        item.mSlaveCount = held.mSlaveCount;
        item.mSsid = held.mSsid;
        return item;
    }

    private static boolean contains(List<ClibSlaveUpgrade> upgrades, int type) {
        for (ClibSlaveUpgrade upgrade : upgrades) {
            if (upgrade.mUpgradeType == type) {
                return true;
            }
        }
        return false;
    }

    private static ClibMcbCommInfo commInfo(SimModel model, SimDevice dev) {
        SimDevice gw = model.bySn(dev.mMasterSn);
        Slave slave = slave(dev);
        ClibMcbCommInfo info = new ClibMcbCommInfo();
        info.mMasterHandle = gw.mHandle;
        info.mNickName = dev.mName;
        info.mState = slave.mState;
        if (slave.mState == ClibMcbCommInfo.BMS_BIND_ONLINE && !model.reachable(gw)) {
            info.mState = ClibMcbCommInfo.BMS_BIND_OFFLINE;
        }
        info.mSoftwareVersion = dev.mVersion;
        info.mUpgradeVersion = dev.mVersion;
        info.mStmVersion = dev.mVersion;
        info.mUpgradeType = slave.mUpgradeType;
        info.mDevAbility = abilities(dev.mSn);
        return info;
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000) - SECONDS_TO_2000;
    }

    /* ---------------- gateway.txt ---------------- */

    /** The ability bits of "abilities=37,38" in gateway.txt: bit n in byte length - ceil(n / 8). */
    private static byte[] abilities(long sn) {
        String list = setting(sn, "abilities=");
        byte[] bits = new byte[list == null ? 0 : 8];
        for (String n : list == null ? new String[0] : list.split(",")) {
            int bit = Integer.parseInt(n);
            bits[bits.length - (bit + 7) / 8] |= 1 << ((bit - 1) % 8);
        }
        return bits;
    }

    /** True if the device's row in gateway.txt has the word. */
    public static boolean hasSetting(long sn, String word) {
        String[] row = settings().get(sn);
        if (row != null) {
            for (String s : row) {
                if (s.equals(word)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The value of "key=value" in the device's row of gateway.txt, or null. */
    public static String setting(long sn, String key) {
        String[] row = settings().get(sn);
        if (row != null) {
            for (String s : row) {
                if (s.startsWith(key)) {
                    return s.substring(key.length());
                }
            }
        }
        return null;
    }

    private static synchronized Map<Long, String[]> settings() {
        if (sSettings == null) {
            Map<Long, String[]> map = new HashMap<>();
            InputStream in = SimGateway.class.getClassLoader().getResourceAsStream(SETTINGS);
            try {
                if (in == null) {
                    in = new FileInputStream(new File("stubs/robolectric/" + SETTINGS));
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String line; (line = reader.readLine()) != null; ) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        String[] c = line.split("\\s+");
                        map.put(Long.parseLong(c[0]), c);
                    }
                }
                in.close();
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + SETTINGS, e);
            }
            sSettings = map;
        }
        return sSettings;
    }
}
