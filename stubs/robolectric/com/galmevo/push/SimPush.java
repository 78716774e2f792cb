package com.galmevo.push;

import com.galmevo.push.data.ClibApnsPushInfo;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

/**
 * Stand-in for the native device library (tests only): server push of the Wi-Fi devices. Each
 * device is logged in to the simulated cloud's server, on this machine; asked for it, the library
 * answers 43 with the server's address as the event's value. The phone's push token is registered
 * with a device there (add, query), answered by 41: 0 done, else refused; and dropped by serial
 * number (57 done, 58 refused).
 */
public final class SimPush {
    /** Address of the simulated server: this machine (127.0.0.1). */
    public static final int SERVER_IP = 0x7f000001;
    /** 41's value for a query of a device without this phone's registration. */
    public static final int ERR_NOT_REGISTERED = 1;

    private static final String KEY = "push";

    /** The phone registration a device holds on the server, null if none. */
    public static final class State {
        public String mToken;
        public String mLanguage;
        public byte mPhoneType;
    }

    private SimPush() {
    }

    public static State state(SimDevice dev) {
        return dev.state(KEY, State::new);
    }

    /** jniQueryDevServerIp. */
    public static int queryServerIp(int handle) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            int ret = check(model, dev);
            if (ret == Clib.RS_OK) {
                model.post(Clib.UE_DEV_SERVERIP, handle, SERVER_IP);
            }
            return ret;
        }
    }

    /** jniConfigPushApns: adds, changes or queries the phone's registration with the device. */
    public static int config(int handle, ClibApnsPushInfo info) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            int ret = check(model, dev);
            if (ret != Clib.RS_OK) {
                return ret;
            }
            if (info == null || info.mToken == null || info.mToken.isEmpty()) {
                return Clib.RS_INVALID_PARAM;
            }
            State state = state(dev);
            int result = 0;
            if (info.mAction == ClibApnsPushInfo.ACTION_QUERY) {
                result = info.mToken.equals(state.mToken) ? 0 : ERR_NOT_REGISTERED;
            } else if (info.mAction == ClibApnsPushInfo.ACTION_DELETE) {
                state.mToken = null;
            } else {
                state.mToken = info.mToken;
                state.mLanguage = info.mLanguage;
                state.mPhoneType = info.mPhoneType;
            }
            model.post(Clib.UE_APNS_ANDROID_CONFIG, handle, result);
            return Clib.RS_OK;
        }
    }

    /**
     * jniConfigPushApnsBySn: drops the phone's registration with a device known by its serial
     * number, answered by 57 (done) or 58 with the serial number's high and low words.
     */
    public static int configBySn(long sn, ClibApnsPushInfo info) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.bySn(sn);
            if (dev == null) {
                return Clib.RS_NOT_FOUND;
            }
            boolean done = info != null && info.mAction == ClibApnsPushInfo.ACTION_DELETE;
            if (done) {
                state(dev).mToken = null;
            }
            model.post(done ? Clib.UE_APNS_ANDROID_CONFIG_BY_SN_OK : Clib.UE_APNS_ANDROID_CONFIG_BY_SN_FAILED,
                    (int) (sn >>> 32), (int) sn);
            return Clib.RS_OK;
        }
    }

    /** jniResetPushApns: the server drops every registration of this token. */
    public static int reset(String token) {
        SimModel model = SimModel.get();
        synchronized (model) {
            for (SimDevice dev : model.devices()) {
                State state = state(dev);
                if (token != null && token.equals(state.mToken)) {
                    state.mToken = null;
                }
            }
            return Clib.RS_OK;
        }
    }

    private static int check(SimModel model, SimDevice dev) {
        if (dev == null || !model.isVisible(dev)) {
            return Clib.RS_NOT_FOUND;
        }
        return model.reachable(dev) ? Clib.RS_OK : Clib.RS_OFFLINE;
    }
}
