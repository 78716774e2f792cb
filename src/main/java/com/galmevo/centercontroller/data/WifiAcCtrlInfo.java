/*
 * Device info for a Wi-Fi controller, mirroring the MCB info. It holds the controller state,
 * sub-device list and timers that the JNI layer fills. A replaceable static generator turns this
 * info into a WifiAcCtrlDev by default. Unlike the MCB info, getDevAppliTypeData writes the online
 * flag without any unbound check.
 */
package com.galmevo.centercontroller.data;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.dev.WifiAcCtrlDev;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;

/**
 * wifi中央空调控制器。
 *
 */
public class WifiAcCtrlInfo extends WifiDevInfo implements DictInterface {

    // 中央空调状态
    public ClibAcCtrlStat mStat;
    // 交流子设备信息
    public ClibAcCtrlDev[] mDevs;
    // 定时器信息
    public ClibAcCtrlTimerInfo mTimerInfo;

    /**
     * Shared by every instance. setDevGenerator swaps it for all later createDevInterface calls.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            return new WifiAcCtrlDev((WifiAcCtrlInfo) info);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    // JNI用到的变量，顺序及名字不能改变
    @SuppressWarnings("unused")
    public static String[] memberSequence() {
        // mDigest and mCommonInfo come from the parent and precede this class's fields in native
        // fill order.
        return new String[]{"mDigest", "mCommonInfo", "mStat", "mDevs", "mTimerInfo"};
    }

    @Override
    public WifiAcCtrlInfo clone() {
        WifiAcCtrlInfo obj = (WifiAcCtrlInfo) super.clone();
        // Nested values are cloned one by one. If a nested clone throws, the trace is printed and
        // the copy is returned with the remaining fields still shared with this object.
        try {
            obj.mStat = mStat == null ? null : mStat.clone();
            if (mDevs != null) {
                obj.mDevs = mDevs.clone();
                for (int i = 0; i < mDevs.length; i++) {
                    obj.mDevs[i] = mDevs[i].clone();
                }
            }
            obj.mTimerInfo = mTimerInfo != null ? mTimerInfo.clone() : null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.TEMP_CONTROL;
    }

    /**
     * Always writes the online flag, whatever the bind state.
     */
    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData appliTypeData) {
        // 在线状态
        appliTypeData.setData(isOnline());
    }

    @Override
    public String[] getDictKeys() {
        // A single key, derived from the serial number.
        return new String[] { DictUtils.getDefaultKey(getSn())};
    }

    @Override
    public int getDictValidNum() {
        // The device's reset count, read from its handle, serves as the dictionary valid number.
        return UiUtils.Dev.getDevResetNum(getHandle());
    }
}
