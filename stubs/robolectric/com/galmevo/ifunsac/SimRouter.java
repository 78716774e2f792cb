package com.galmevo.ifunsac;

import com.galmevo.ifunsac.data.ClibApItem;
import com.galmevo.ifunsac.data.ClibApTemplateInfo;
import com.galmevo.ifunsac.data.ClibApTemplateItem;
import com.galmevo.ifunsac.data.ClibRouterStat;
import com.galmevo.ifunsac.data.IFunsAcInfo;
import com.galmevo.irrt.SimIr;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibApAcStat;
import com.galmevo.wukit.data.ClibApConfig;
import com.galmevo.wukit.data.ClibDHCPConfig;
import com.galmevo.wukit.data.ClibWanConfig;
import com.galmevo.wukit.data.ClibWanConfigItem;
import com.galmevo.wukit.data.ClibWanConfigReqItem;
import com.galmevo.wukit.data.ClibWanPhyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native device library (tests only): the iFuns access controller (router). It
 * keeps its access points ({@link #AP_COUNT}, named "AP-1"...), their strategies (profiles with a
 * name and a WLAN, at most {@link #MAX_TEMPLATES}; the APs of a deleted one fall back to 0), its
 * hotspot, LAN/DHCP and WAN (DHCP, static IP or PPPoE) settings and repeater switch. Settings the
 * router cannot take are refused: a WLAN name over 32 bytes, a password of 1-7 or over 64, a DHCP
 * range outside the LAN or holding the gateway. Fills IFunsAcInfo.
 */
public final class SimRouter {
    public static final int AP_COUNT = 3;
    public static final int MAX_TEMPLATES = 8;
    private static final String KEY = "ifuns";
    /** WAN network types: 1 static IP, 2 DHCP, 3 PPPoE */
    private static final byte[] WAN_TYPES = {1, 2, 3};

    /** One router. */
    static final class State {
        final List<ClibApItem> mAps = new ArrayList<>();
        final List<ClibApTemplateItem> mTemplates = new ArrayList<>();
        String mSsid = "iFuns";
        String mPwd = "12345678";
        String mGateway = "192.168.10.1";
        String mMask = "255.255.255.0";
        String mStart = "192.168.10.100";
        String mEnd = "192.168.10.200";
        int mLease = 12 * 60;
        byte mWanNetType = 2;
        final ClibWanConfigItem[] mWan = new ClibWanConfigItem[WAN_TYPES.length];
        boolean mRepeat;
        byte mAcMode = 1;
        byte mApMode = 1;
    }

    private SimRouter() {
    }

    static State state(SimDevice dev) {
        return dev.state(KEY, () -> {
            State s = new State();
            for (int i = 1; i <= AP_COUNT; i++) {
                ClibApItem ap = new ClibApItem();
                ap.mApId = (byte) i;
                ap.mApName = "AP-" + i;
                ap.mSn = dev.mSn * 10 + i;
                ap.mMajor = 1;
                s.mAps.add(ap);
            }
            for (int i = 0; i < WAN_TYPES.length; i++) {
                ClibWanConfigItem item = new ClibWanConfigItem();
                item.mNetworkType = WAN_TYPES[i];
                s.mWan[i] = item;
            }
            return s;
        });
    }

    /** Whether the handle is a router's: Clib's WAN, LAN, hotspot and repeater natives come here then. */
    public static boolean isRouter(int handle) {
        SimDevice dev = SimModel.get().byHandle(handle);
        return dev != null && dev.mType == 0x96;
    }

    /** Fills the router's data. */
    public static boolean fill(SimDevice dev, Object data) {
        if (!(data instanceof IFunsAcInfo)) {
            return false;
        }
        IFunsAcInfo info = (IFunsAcInfo) data;
        State s = state(dev);
        ClibRouterStat stat = new ClibRouterStat();
        stat.mApAcStat = new ClibApAcStat();
        stat.mApAcStat.mSupportRepeat = true;
        stat.mApAcStat.mRepeatOnoff = s.mRepeat;
        stat.mApAcStat.mSupportAcMode = true;
        stat.mApAcStat.mAcMode = s.mAcMode;
        stat.mApAcStat.mSupportApMode = true;
        stat.mApAcStat.mApMode = s.mApMode;
        stat.mSupportApList = true;
        stat.mApItems = new ClibApItem[s.mAps.size()];
        for (int i = 0; i < stat.mApItems.length; i++) {
            ClibApItem src = s.mAps.get(i);
            ClibApItem ap = new ClibApItem();
            ap.mApId = src.mApId;
            ap.mTemplateId = src.mTemplateId;
            ap.mSn = src.mSn;
            ap.mApName = src.mApName;
            ap.mMajor = src.mMajor;
            stat.mApItems[i] = ap;
        }
        stat.mSupportApTemplate = true;
        stat.mApTemplateInfo = new ClibApTemplateInfo();
        stat.mApTemplateInfo.mMaxCount = MAX_TEMPLATES;
        stat.mApTemplateInfo.mItems = new ClibApTemplateItem[s.mTemplates.size()];
        for (int i = 0; i < s.mTemplates.size(); i++) {
            stat.mApTemplateInfo.mItems[i] = copy(s.mTemplates.get(i));
        }
        info.mRouterStat = stat;

        info.mApConfig = new ClibApConfig();
        info.mApConfig.mDataValid = true;
        info.mApConfig.mSsid = s.mSsid;
        info.mApConfig.mPwd = s.mPwd;
        info.mApConfig.mIsEnc = !s.mPwd.isEmpty();

        info.mDhcpConfig = new ClibDHCPConfig();
        info.mDhcpConfig.mDataValid = true;
        info.mDhcpConfig.mGatewayIp = s.mGateway;
        info.mDhcpConfig.mMask = s.mMask;
        info.mDhcpConfig.mStartIp = s.mStart;
        info.mDhcpConfig.mEndIp = s.mEnd;
        info.mDhcpConfig.mTime = s.mLease;

        info.mWanConfig = new ClibWanConfig();
        info.mWanConfig.mDataValid = true;
        info.mWanConfig.mWanNum = 1;
        ClibWanPhyItem phy = new ClibWanPhyItem();
        phy.mIndex = 0;
        phy.mWanType = 1;
        phy.mNetworkType = s.mWanNetType;
        phy.mWanConfig = new ClibWanConfigItem[s.mWan.length];
        for (int i = 0; i < s.mWan.length; i++) {
            phy.mWanConfig[i] = wanItem(s.mWan[i]);
        }
        info.mWanConfig.mWanPhyItem = new ClibWanPhyItem[]{phy};
        return true;
    }

    private static ClibApTemplateItem copy(ClibApTemplateItem src) {
        ClibApTemplateItem item = new ClibApTemplateItem();
        item.mIndex = src.mIndex;
        item.mEnable = src.mEnable;
        item.mName = src.mName;
        item.mSsid = src.mSsid;
        item.mPwd = src.mPwd;
        item.mEnc = src.mEnc;
        item.mMode = src.mMode;
        item.mChannelMode = src.mChannelMode;
        item.mChannel = src.mChannel;
        return item;
    }

    private static ClibWanConfigItem wanItem(ClibWanConfigItem src) {
        ClibWanConfigItem item = new ClibWanConfigItem();
        item.mNetworkType = src.mNetworkType;
        item.mName = src.mName;
        item.mPwd = src.mPwd;
        item.mIp = src.mIp;
        item.mPeerIp = src.mPeerIp;
        item.mMask = src.mMask;
        item.mGatewayIp = src.mGatewayIp;
        item.mMainDNS = src.mMainDNS;
        item.mSubDNS = src.mSubDNS;
        return item;
    }

    private interface Change {
        int apply(State s);
    }

    private static int command(int handle, Change change) {
        return SimIr.command(handle, dev -> change.apply(state(dev)));
    }

    /** A WLAN the router can take: a name of 1-32 bytes, no password or 8-64 characters. */
    static boolean wlanValid(String ssid, String pwd) {
        if (ssid == null || ssid.isEmpty() || ssid.getBytes(java.nio.charset.StandardCharsets.UTF_8).length > 32) {
            return false;
        }
        return pwd == null || pwd.isEmpty() || (pwd.length() >= 8 && pwd.length() <= 64);
    }

    /** Adds a strategy (index 0) or changes the one of its index. */
    public static int setTemplate(int handle, ClibApTemplateItem item) {
        return command(handle, s -> {
            if (item == null || item.mName == null || item.mName.isEmpty()
                    || (item.mSsid != null && !item.mSsid.isEmpty() && !wlanValid(item.mSsid, item.mPwd))) {
                return Clib.RS_INVALID_PARAM;
            }
            ClibApTemplateItem copy = copy(item);
            for (int i = 0; i < s.mTemplates.size(); i++) {
                if (item.mIndex != 0 && s.mTemplates.get(i).mIndex == item.mIndex) {
                    s.mTemplates.set(i, copy);
                    return Clib.RS_OK;
                }
            }
            if (s.mTemplates.size() >= MAX_TEMPLATES) {
                return Clib.RS_DATA_TOO_BIG;
            }
            byte index = 1;
            while (template(s, index) != null) {
                index++;
            }
            copy.mIndex = index;
            s.mTemplates.add(copy);
            return Clib.RS_OK;
        });
    }

    private static ClibApTemplateItem template(State s, byte index) {
        for (ClibApTemplateItem item : s.mTemplates) {
            if (item.mIndex == index) {
                return item;
            }
        }
        return null;
    }

    public static int deleteTemplate(int handle, byte index) {
        return command(handle, s -> {
            ClibApTemplateItem item = template(s, index);
            if (item == null) {
                return Clib.RS_NOT_FOUND;
            }
            s.mTemplates.remove(item);
            for (ClibApItem ap : s.mAps) {
                if (ap.mTemplateId == index) {
                    ap.mTemplateId = 0;
                }
            }
            return Clib.RS_OK;
        });
    }

    /** Links the listed APs to a strategy; its other APs fall back to strategy 0. */
    public static int relateTemplate(int handle, byte index, byte[] apIds) {
        return command(handle, s -> {
            if (index != 0 && template(s, index) == null) {
                return Clib.RS_NOT_FOUND;
            }
            for (ClibApItem ap : s.mAps) {
                boolean listed = false;
                for (byte id : apIds != null ? apIds : new byte[0]) {
                    listed |= id == ap.mApId;
                }
                if (listed) {
                    ap.mTemplateId = index;
                } else if (ap.mTemplateId == index) {
                    ap.mTemplateId = 0;
                }
            }
            return Clib.RS_OK;
        });
    }

    public static int setApName(int handle, byte apId, String name) {
        return command(handle, s -> {
            if (name == null || name.isEmpty()) {
                return Clib.RS_INVALID_PARAM;
            }
            for (ClibApItem ap : s.mAps) {
                if (ap.mApId == apId) {
                    ap.mApName = name;
                    return Clib.RS_OK;
                }
            }
            return Clib.RS_NOT_FOUND;
        });
    }

    public static int setAcMode(int handle, byte mode) {
        return command(handle, s -> {
            s.mAcMode = mode;
            return Clib.RS_OK;
        });
    }

    public static int setApMode(int handle, byte mode) {
        return command(handle, s -> {
            s.mApMode = mode;
            return Clib.RS_OK;
        });
    }

    /** The router's own hotspot. */
    public static int setApConfig(int handle, ClibApConfig config) {
        return command(handle, s -> {
            if (config == null || !wlanValid(config.mSsid, config.mPwd)) {
                return Clib.RS_INVALID_PARAM;
            }
            s.mSsid = config.mSsid;
            s.mPwd = config.mPwd == null ? "" : config.mPwd;
            return Clib.RS_OK;
        });
    }

    /** LAN and DHCP: the range must lie in the gateway's subnet and not hold the gateway. */
    public static int setDhcp(int handle, ClibDHCPConfig config) {
        return command(handle, s -> {
            long gw = ip(config.mGatewayIp);
            long mask = ip(config.mMask);
            long start = ip(config.mStartIp);
            long end = ip(config.mEndIp);
            if (gw < 0 || mask <= 0 || start < 0 || end < 0 || start > end
                    || (start & mask) != (gw & mask) || (end & mask) != (gw & mask)
                    || (gw >= start && gw <= end)) {
                return Clib.RS_INVALID_PARAM;
            }
            s.mGateway = config.mGatewayIp;
            s.mMask = config.mMask;
            s.mStart = config.mStartIp;
            s.mEnd = config.mEndIp;
            s.mLease = config.mTime;
            return Clib.RS_OK;
        });
    }

    /** WAN of one network type; it becomes the one in use. */
    public static int setWan(int handle, ClibWanConfigReqItem req) {
        return command(handle, s -> {
            for (int i = 0; i < WAN_TYPES.length; i++) {
                if (WAN_TYPES[i] == req.mNetworkType) {
                    if (req.mNetworkType == 3 && (isEmpty(req.mName) || isEmpty(req.mPwd))) {
                        return Clib.RS_INVALID_PARAM;
                    }
                    if (req.mNetworkType == 1 && (ip(req.mIp) < 0 || ip(req.mGatewayIp) < 0 || ip(req.mMask) <= 0)) {
                        return Clib.RS_INVALID_PARAM;
                    }
                    s.mWan[i] = wanItem(req);
                    s.mWanNetType = req.mNetworkType;
                    return Clib.RS_OK;
                }
            }
            return Clib.RS_INVALID_PARAM;
        });
    }

    public static int setRepeat(int handle, boolean on) {
        return command(handle, s -> {
            s.mRepeat = on;
            return Clib.RS_OK;
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** An IPv4 address as a number, -1 if it is none. */
    static long ip(String text) {
        if (text == null) {
            return -1;
        }
        String[] parts = text.trim().split("\\.", -1);
        if (parts.length != 4) {
            return -1;
        }
        long value = 0;
        for (String part : parts) {
            try {
                int b = Integer.parseInt(part);
                if (b < 0 || b > 255) {
                    return -1;
                }
                value = value << 8 | b;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return value;
    }
}
