/*
 * Wraps the sn of a Wi-Fi device found by network configuration. addToFramework adds the device to
 * the shared data manager with the factory password, and getDevInterface reads a clone of its data
 * back by the same sn.
 */
package com.galmevo.wukit.smartconfig;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;

/**
 * 配网找到的wifi设备, 按序列号以出厂默认密码加入设备列表
 */
public class SmartConfigWifiDeviceImpl implements SmartConfigDevicesInterface {

    /** 配网后设备的出厂密码 */
    private static final String DEF_PASSWORD = "123456";

    private final long mSn;

    public SmartConfigWifiDeviceImpl(long sn) {
        mSn = sn;
    }

    @Override
    public int addToFramework() {
        return ShareData.sDataManager.addWifiDev(mSn, DEF_PASSWORD);
    }

    @Override
    public DevInfoInterface getDevInterface() {
        return ShareData.sDataManager.cloneInfoInterface(mSn);
    }

    @Override
    public String toString() {
        return "sn=" + mSn;
    }
}
