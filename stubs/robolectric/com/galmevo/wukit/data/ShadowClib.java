package com.galmevo.wukit.data;

import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimFirmware;
import com.galmevo.sim.SimModel;
import com.galmevo.sim.SimShortcut;
import com.galmevo.sim.SimWifiSetup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native device library clib_jni (Robolectric only): bodies for the Clib natives
 * the start and the device list call, over the in-memory model com.galmevo.sim.SimModel. Results
 * that the library sends later go back through Clib.callback. Natives not listed here return
 * 0/null/false. The app's SDK licence check (jniConfigAppAuthCode) always refuses.
 */
@Implements(Clib.class)
public class ShadowClib {
    private static final int MAX_NAME_LEN = 32;
    // a device's QR code: "v":"<version>","1E":"<sn>","1R":"<password>"
    private static final Pattern QR_DEV = Pattern.compile("^\"v\":\"\\d\",\"1E\":\"(\\d{12})\",\"1R\":\"(.*)\"$");

    static {
        // the firmware state filler of the model
        SimFirmware.init();
    }

    @Implementation
    protected static int jniInit(ClibInitParam in) {
        SimModel.get();
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniInitModule() {
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniRegesterClass(ArrayList<ClassCopyInfo> list) {
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniSetDevelopId(String in) {
        return Clib.RS_OK;
    }

    @Implementation
    protected static ClibInfo jniGetClibInfo() {
        ClibInfo info = new ClibInfo();
        info.mSvn = 1;
        info.mGit = "sim";
        info.mMaxUserNameLen = 16;
        info.mMaxUserPwdLen = 16;
        info.mMaxModeNameLen = MAX_NAME_LEN;
        info.mMaxWifiSsidLen = 32;
        info.mMaxWifiPwdLen = 64;
        return info;
    }

    /** The licence of the app's SDK: no code is valid here. */
    @Implementation
    protected static int jniConfigAppAuthCode(String authCode) {
        return Clib.RS_APP_NOT_AUTH;
    }

    @Implementation
    protected static int jniSetDevDebug(boolean send, int flag) {
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniSetNetType(int netType, String ssid) {
        SimModel.get().setNetUp(netType != Clib.NET_TYPE_NONE);
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniStartProbeDevice() {
        SimModel.get().setProbing(true);
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniStopProbeDevice() {
        SimModel.get().setProbing(false);
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniGetProbeDevs(ArrayList<ProbeDevInfo> devList, String uuid) {
        SimModel model = SimModel.get();
        for (SimDevice dev : model.probed()) {
            ProbeDevInfo info = new ProbeDevInfo();
            info.mDigest = model.digest(dev);
            info.mProbeInfo = new ClibProbeInfo();
            info.mProbeInfo.mHomeId = 0;
            info.mProbeInfo.mConfigedTime = SimWifiSetup.configedTime(dev);
            devList.add(info);
        }
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniAddWifiDev(String inputDevId, String hwInfo) {
        long sn;
        try {
            sn = Long.parseLong(inputDevId);
        } catch (NumberFormatException e) {
            return Clib.RS_INVALID_PARAM;
        }
        return SimModel.get().addDevice(sn, hwInfo);
    }

    @Implementation
    protected static int jniModifyAddWifiDev(int devId, String name) {
        return SimModel.get().relogin(devId, name);
    }

    @Implementation
    protected static int jniDelWifiDev(int devId) {
        return SimModel.get().delete(devId);
    }

    @Implementation
    protected static ClibDevDigest jniGetDevDigest(int devID) {
        SimModel model = SimModel.get();
        SimDevice dev = model.byHandle(devID);
        return dev != null && model.isVisible(dev) ? model.digest(dev) : null;
    }

    @Implementation
    protected static int jniUpdateDevInfo(int devId, String funcKey, Object info) {
        return SimModel.get().fillInfo(devId, info);
    }

    @Implementation
    protected static int jniUpdateDevStat(int devId, String funcKey, Object stat) {
        return SimModel.get().fillState(devId, stat);
    }

    @Implementation
    protected static int jniCheckDevDisplayStat(int devId) {
        SimModel model = SimModel.get();
        SimDevice dev = model.byHandle(devId);
        return dev != null && model.isVisible(dev) && model.reachable(dev) ? Clib.RS_OK : Clib.RS_OFFLINE;
    }

    @Implementation
    protected static int jniModifyNickname(int devId, String nickname) {
        return SimModel.get().rename(devId, nickname);
    }

    @Implementation
    protected static int jniModifyPassword(int devId, String pwd) {
        return SimModel.get().changePassword(devId, pwd);
    }

    /** The server a device is logged in to, answered by 43 (com.galmevo.push.SimPush). */
    @Implementation
    protected static int jniQueryDevServerIp(int devId) {
        return com.galmevo.push.SimPush.queryServerIp(devId);
    }

    /** Logs a device of the user's list in first (a desktop shortcut's): its handle, or an error. */
    @Implementation
    protected static int jniPriorLogin(long sn) {
        SimModel model = SimModel.get();
        SimDevice dev = model.bySn(sn);
        return dev != null && model.isVisible(dev) ? dev.mHandle : Clib.RS_ERROR;
    }

    @Implementation
    protected static int jniRebootWiFiDevice(int devId) {
        return SimModel.get().reboot(devId);
    }

    /**
     * The device joins the phone's network: a WPA password has 8-63 characters (or none for an
     * open one); it then restarts on it (SAE_COMMON_CTRL_OK, the app's 1402), else it stays where it
     * was (SAE_COMMON_CTRL_FAILED, 1403).
     */
    @Implementation
    protected static int jniResetDevWiFi(int devId, String newSsid, String ssidInfo) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(devId);
            if (newSsid == null || newSsid.isEmpty()) {
                return Clib.RS_INVALID_PARAM;
            }
            if (dev == null || !dev.isReady()) {
                return dev == null ? Clib.RS_NOT_FOUND : Clib.RS_OFFLINE;
            }
            int len = ssidInfo == null ? 0 : ssidInfo.length();
            if (len != 0 && (len < 8 || len > 63)) {
                model.post(Clib.SAE_COMMON_CTRL_FAILED, devId, 0);
                return Clib.RS_OK;
            }
            model.post(Clib.SAE_COMMON_CTRL_OK, devId, 0);
            // it restarts on the network sent
            dev.mSsid = newSsid;
            dev.mSsidPwd = ssidInfo;
            return model.reboot(devId);
        }
    }

    /**
     * A Wi-Fi air conditioner's shortcut power: enable a timer that switches it to isUseTimer's
     * state after timerInterval s (com.galmevo.sim.SimShortcut).
     */
    @Implementation
    protected static int jniDevShortcutPower(int devId, boolean isPowerOn, boolean isUseTimer, int timerInterval) {
        return SimShortcut.set(devId, isPowerOn, isUseTimer, timerInterval);
    }

    /** As jniResetDevWiFi, with the network's name as its raw bytes. */
    @Implementation
    protected static int jniResetDevWiFiRaw(int devId, byte[] newSsid, String ssidInfo) {
        return jniResetDevWiFi(devId, newSsid == null ? null : new String(newSsid, StandardCharsets.UTF_8), ssidInfo);
    }

    /** The device forgets its settings and network: it waits for Wi-Fi setup, off the network. */
    @Implementation
    protected static int jniDevRestoreFactory(int devId) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int rs = model.reboot(devId);
            if (rs == Clib.RS_OK) {
                SimWifiSetup.reset(model.byHandle(devId));
            }
            return rs;
        }
    }

    @Implementation
    protected static boolean jniCheckSamePwd(int devID, String pwd) {
        return SimModel.get().isPassword(devID, pwd);
    }

    @Implementation
    protected static int jniGetMaxNameLen(int type, int lang) {
        return MAX_NAME_LEN;
    }

    @Implementation
    protected static int jniGetStringUTFCharsLength(String str) {
        return str == null ? 0 : str.getBytes(StandardCharsets.UTF_8).length;
    }

    @Implementation
    protected static int jniDevUpgradeCheck(int devId, int devType) {
        return SimFirmware.check(devId);
    }

    @Implementation
    protected static int jniDevUpgrade(int devId, String fwPath) {
        return SimFirmware.upgrade(devId, fwPath);
    }

    @Implementation
    protected static int jniDevStmUpgrade(int devId, String fwPath) {
        return SimFirmware.upgrade(devId, fwPath);
    }

    /**
     * A gateway upgrades its sub-devices of the type: the gateway part's model
     * (com.galmevo.mcbgw.sim.SimGateway), found by name so this stand-in builds without that part.
     */
    @Implementation
    protected static int jniMcbSlaveUpgrade(int devId, int slaveType, String fwPath) {
        try {
            return (int) Class.forName("com.galmevo.mcbgw.sim.SimGateway")
                    .getMethod("upgradeSlaves", int.class, int.class).invoke(null, devId, slaveType);
        } catch (ReflectiveOperationException e) {
            return Clib.RS_NOT_SUPPORT;
        }
    }

    /** A routing gateway takes its LAN's DHCP settings (the gateway part's model, as above). */
    @Implementation
    protected static int jniCtrlDHCPConfig(int devId, String pkgItem, ClibDHCPConfig item) {
        Integer routed = toRouter("setDhcp", devId, ClibDHCPConfig.class, item);
        if (routed != null) {
            return routed;
        }
        try {
            return (int) Class.forName("com.galmevo.mcbgw.sim.SimGateway")
                    .getMethod("setDhcp", int.class, ClibDHCPConfig.class).invoke(null, devId, item);
        } catch (ReflectiveOperationException e) {
            return Clib.RS_NOT_SUPPORT;
        }
    }

    /** A routing gateway takes its hotspot's settings (the gateway part's model, as above). */
    @Implementation
    protected static int jniCtrlApConfig(int devId, String pkgItem, ClibApConfig item) {
        Integer routed = toRouter("setApConfig", devId, ClibApConfig.class, item);
        if (routed != null) {
            return routed;
        }
        try {
            return (int) Class.forName("com.galmevo.mcbgw.sim.SimGateway")
                    .getMethod("setAp", int.class, ClibApConfig.class).invoke(null, devId, item);
        } catch (ReflectiveOperationException e) {
            return Clib.RS_NOT_SUPPORT;
        }
    }

    /** A router takes its WAN settings (the router part's model, found by name as above). */
    @Implementation
    protected static int jniCtrlWanConfig(int devId, String wanPort, ClibWanConfigReqItem item) {
        Integer routed = toRouter("setWan", devId, ClibWanConfigReqItem.class, item);
        return routed != null ? routed : toGateway("setWan", devId, ClibWanConfigItem.class, item);
    }

    /** A routing gateway's Wi-Fi works as WAN or LAN (the gateway part's model). */
    @Implementation
    protected static int jniCtrlWiFiMode(int devId, byte mode) {
        return toGateway("wifiMode", devId, byte.class, mode);
    }

    /** The gateway part's model (com.galmevo.mcbgw.sim.SimGateway) answers, found by name. */
    private static int toGateway(String method, int devId, Class<?> type, Object arg) {
        try {
            return (int) Class.forName("com.galmevo.mcbgw.sim.SimGateway").getMethod(method, int.class, type)
                    .invoke(null, devId, arg);
        } catch (ReflectiveOperationException e) {
            return Clib.RS_NOT_SUPPORT;
        }
    }

    /** A router switches its wireless repeater on or off (the router part's model, as above). */
    @Implementation
    protected static int jniCtrlRepeatOnoff(int devId, boolean isUseLocal) {
        Integer routed = toRouter("setRepeat", devId, boolean.class, isUseLocal);
        return routed != null ? routed : Clib.RS_NOT_SUPPORT;
    }

    /**
     * The router part's model (com.galmevo.ifunsac.SimRouter) answers a native of a router's
     * handle; null for other devices or without that part.
     */
    private static Integer toRouter(String method, int devId, Class<?> type, Object arg) {
        try {
            Class<?> router = Class.forName("com.galmevo.ifunsac.SimRouter");
            if (!(Boolean) router.getMethod("isRouter", int.class).invoke(null, devId)) {
                return null;
            }
            return (Integer) router.getMethod(method, int.class, type).invoke(null, devId, arg);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @Implementation
    protected static int jniStartSmartConfig(byte[] ssid, String pwd, int retrySecond, int mode,
                                             int sendCountPerUdpLen, int udpInterval, int udpRetryCount) {
        return SimWifiSetup.start(ssid, pwd);
    }

    @Implementation
    protected static int jniStartSmartConfigHotSpot(byte[] ssid, String pwd) {
        return SimWifiSetup.start(ssid, pwd);
    }

    @Implementation
    protected static int jniStopSmartConfig() {
        return SimWifiSetup.stop();
    }

    /** A device's QR code logs it in with its password: returns its handle, or an error. */
    @Implementation
    protected static int jniScanQrLogin(String qrCode) {
        Matcher m = QR_DEV.matcher(qrCode == null ? "" : qrCode);
        SimModel model = SimModel.get();
        SimDevice dev = m.matches() ? model.bySn(Long.parseLong(m.group(1))) : null;
        if (dev == null || dev.isSlave()) {
            return Clib.RS_INVALID_PARAM;
        }
        if (!dev.mAdded) {
            model.addDevice(dev.mSn, m.group(2));
        } else if (!m.group(2).equals(dev.mUserPwd)) {
            model.relogin(dev.mHandle, m.group(2));
        }
        return dev.mHandle;
    }
}
