/*
 * Device info for a controller that sits under a McbSlaveInfo parent. It holds the controller
 * state, sub-device list and timers that the JNI layer fills. A replaceable static generator turns
 * this info into a device object. The dictionary methods tie stored data to the device's serial
 * number and handle.
 */
package com.galmevo.centercontroller.data;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.dev.McbAcCtrlSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;

/**
 * mcb中央空调控制器设备类。
 *
 */
public class McbAcCtrlInfo extends McbSlaveInfo implements DictInterface {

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
            return new McbAcCtrlSlave((McbAcCtrlInfo) info);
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
    public McbAcCtrlInfo clone() {
        McbAcCtrlInfo obj = (McbAcCtrlInfo) super.clone();
        // Nested values are cloned one by one. If a nested clone throws, the trace is printed and
        // the copy is returned with the fields not yet cloned still pointing at this object's
        // values.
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

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData appliTypeData) {
        // An unbound device leaves appliTypeData untouched. Otherwise only the online flag is
        // written.
        if (isUnbindStat()) {
            return;
        }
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
