package com.galmevo.homeserver;

import android.os.SystemClock;

import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDevDiskInfo;
import com.galmevo.wukit.data.ClibDevDiskItem;
import com.galmevo.wukit.data.ClibDevEthInfo;
import com.galmevo.wukit.data.ClibDevEthItem;
import com.galmevo.wukit.data.DevStateInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library clib_jni (Robolectric only): the home server (NAS, type
 * 0x92 in devices.txt). Its state, handed over with jniUpdateDevStat, has two disks (capacities in
 * MB, temperature in degrees C) and two network ports: port 0 connected with a transmit rate that
 * changes over time, port 1 without a cable.
 */
@Implements(HomeServerModule.class)
public class ShadowHomeServerModule {
    static final int TYPE_HOME_SERVER = 0x92;
    /** Disk capacities and use, MB. */
    static final int[] DISK_CAPACITY = {1907729, 953869};
    static final int[] DISK_USED = {763091, 95386};
    static final String[] DISK_MODEL = {"WD20EFRX", "ST1000VN002"};
    static final int[] DISK_TEMP = {38, 41};
    /** 192.168.1.20 as the library gives it. */
    static final int PORT0_IP = (192 << 24) | (168 << 16) | (1 << 8) | 20;

    static {
        SimModel.addFiller(new SimModel.Filler() {
            @Override
            public boolean fill(SimModel model, SimDevice dev, Object data) {
                if (dev.mType != TYPE_HOME_SERVER || !(data instanceof DevStateInfo)) {
                    return false;
                }
                DevStateInfo state = (DevStateInfo) data;
                state.mDiskInfo = disks(dev);
                state.mEthInfo = ports();
                return true;
            }
        });
    }

    @Implementation
    protected static int jniInitModule() {
        return Clib.RS_OK;
    }

    private static ClibDevDiskInfo disks(SimDevice dev) {
        ClibDevDiskInfo info = new ClibDevDiskInfo();
        info.mItems = new ClibDevDiskItem[DISK_CAPACITY.length];
        for (int i = 0; i < DISK_CAPACITY.length; i++) {
            ClibDevDiskItem item = new ClibDevDiskItem();
            item.mModel = DISK_MODEL[i];
            item.mSerial = "SIM" + dev.mSn + "-" + (i + 1);
            item.mCapacity = DISK_CAPACITY[i];
            item.mTemp = DISK_TEMP[i];
            info.mItems[i] = item;
            info.mTotalCapacity += DISK_CAPACITY[i];
            info.mUsedCapacity += DISK_USED[i];
        }
        return info;
    }

    /** Port 0 sends 100 KB/s to 1.1 MB/s, changing every 5 s. */
    private static ClibDevEthInfo ports() {
        ClibDevEthInfo info = new ClibDevEthInfo();
        info.mDataValid = true;
        ClibDevEthItem port0 = new ClibDevEthItem();
        port0.mName = "eth0";
        port0.mIp = PORT0_IP;
        port0.mTxRate = (int) (100 * 1024 + (SystemClock.uptimeMillis() / 5000 % 11) * 100 * 1024);
        ClibDevEthItem port1 = new ClibDevEthItem();
        port1.mName = "eth1";
        info.mItems = new ClibDevEthItem[]{port0, port1};
        return info;
    }
}
