package com.galmevo.sim;

import android.os.Handler;
import android.os.Looper;

import com.galmevo.wukit.data.Clib;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the native device library (tests only): one-key Wi-Fi setup. The simulated home
 * network is {@link #SSID} with {@link #PASSWORD}; a device waiting for setup (devices.txt flag C)
 * that hears these from the phone, by multicast (jniStartSmartConfig) or through the phone's
 * hotspot (jniStartSmartConfigHotSpot), joins the network {@link #JOIN_MS} later: it is then seen
 * by LAN probing, not in a home, with its setup time. Other credentials reach no device.
 */
public final class SimWifiSetup {
    public static final String SSID = "sim-wifi";
    public static final String PASSWORD = "wifi5678";
    /** The 2.4 GHz channel the network is on (MHz). */
    public static final int FREQUENCY = 2437;
    public static final long JOIN_MS = 5000;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Runnable sJoin = new Runnable() {
        @Override
        public void run() {
            SimModel model = SimModel.get();
            boolean joined = false;
            synchronized (model) {
                for (SimDevice dev : model.devices()) {
                    if (dev.mSetupMode) {
                        dev.mSetupMode = false;
                        dev.mLan = true;
                        dev.mJoinedAt = System.currentTimeMillis();
                        dev.mSsid = SSID;
                        dev.mSsidPwd = PASSWORD;
                        joined = true;
                    }
                }
            }
            if (joined) {
                model.post(Clib.LDPE_DEVICE_CHANGED, 0, 0);
            }
        }
    };

    private SimWifiSetup() {
    }

    /** jniStartSmartConfig / jniStartSmartConfigHotSpot: sends the network's name and password. */
    public static int start(byte[] ssid, String password) {
        if (ssid == null || password == null) {
            return Clib.RS_INVALID_PARAM;
        }
        sHandler.removeCallbacks(sJoin);
        if (SSID.equals(new String(ssid, StandardCharsets.UTF_8)) && PASSWORD.equals(password)) {
            sHandler.postDelayed(sJoin, JOIN_MS);
        }
        return Clib.RS_OK;
    }

    /** jniStopSmartConfig: a device that has not heard the credentials yet stays waiting. */
    public static int stop() {
        sHandler.removeCallbacks(sJoin);
        return Clib.RS_OK;
    }

    /** Seconds since the device joined by setup (from 1), 0 for one that was not set up. */
    public static int configedTime(SimDevice dev) {
        return dev.mJoinedAt == 0 ? 0 : (int) ((System.currentTimeMillis() - dev.mJoinedAt) / 1000 + 1);
    }

    /** Puts the device back to waiting for setup, off the network (a factory reset). */
    public static void reset(SimDevice dev) {
        synchronized (SimModel.get()) {
            dev.mSetupMode = true;
            dev.mLan = false;
            dev.mJoinedAt = 0;
        }
    }
}
