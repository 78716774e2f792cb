package com.galmevo.sim;

import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.DevStateInfo;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in for the native device library (tests only): firmware upgrades of Wi-Fi devices. A device
 * row with flag U is offered {@link #NEW_VERSION}; the upgrade check reports it (UE_DEV_UPGRADE_READY),
 * the device state carries its release URL on this machine's SimHttpServer, and an upgrade with the
 * downloaded image (or none, for a device that upgrades itself) reports progress, restarts the
 * device with the new version and reports UE_DEV_UPGRADE_NOW_OK.
 */
public final class SimFirmware {
    public static final String NEW_VERSION = "1.1.0";
    static final String PATH = "/fw/";
    private static final int IMAGE_SIZE = 4096;

    static {
        SimModel.addFiller(new SimModel.Filler() {
            @Override
            public boolean fill(SimModel model, SimDevice dev, Object data) {
                if (!(data instanceof DevStateInfo) || ((DevStateInfo) data).mUpgrade == null) {
                    return false;
                }
                DevStateInfo info = (DevStateInfo) data;
                info.mUpgrade.mCanUpdate = dev.mNewVersion != null;
                if (dev.mNewVersion != null) {
                    info.mUpgrade.mNewVersion = dev.mNewVersion;
                    info.mUpgrade.mReleaseUrl = url(dev);
                }
                return true;
            }
        });
    }

    private SimFirmware() {
    }

    /** Loads the filler once. */
    public static void init() {
    }

    /** jniDevUpgradeCheck: a reachable device with newer firmware reports it ready. */
    public static int check(int handle) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null || !model.isVisible(dev) || !model.reachable(dev)) {
                return Clib.RS_OFFLINE;
            }
            if (dev.mNewVersion != null) {
                model.post(Clib.UE_DEV_UPGRADE_READY, handle, 0);
            }
            return Clib.RS_OK;
        }
    }

    /** jniDevUpgrade/jniDevStmUpgrade: needs the image downloaded to path. */
    public static int upgrade(int handle, String path) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null || !model.isVisible(dev) || !model.reachable(dev)) {
                return Clib.RS_OFFLINE;
            }
            if (dev.mNewVersion == null || path == null || new File(path).length() != IMAGE_SIZE) {
                return Clib.RS_INVALID_PARAM;
            }
            dev.mVersion = dev.mNewVersion;
            dev.mNewVersion = null;
            model.post(Clib.UE_DEV_UPGRADE_PROGRESS, handle, 50);
            model.post(Clib.UE_DEV_UPGRADE_NOW_OK, handle, 0);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    /** The image the server answers for a path /fw/sn.bin, null for another. */
    static byte[] image(String path) {
        if (path == null || !path.matches("/fw/\\d{12}\\.bin")) {
            return null;
        }
        byte[] image = new byte[IMAGE_SIZE];
        Arrays.fill(image, (byte) 0x5a);
        return image;
    }

    private static String url(SimDevice dev) {
        try {
            return SimHttpServer.start().baseUrl() + PATH + dev.mSn + ".bin";
        } catch (IOException e) {
            throw new IllegalStateException("no firmware server", e);
        }
    }
}
