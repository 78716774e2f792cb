/*
 * Device data for the infrared door magnet under a gateway, adding sensor state and communication
 * alarms to McbSlaveInfo. It builds its device object through a static generator that can be
 * replaced, and deep-copies its two nested objects when cloned. It reports itself as a security
 * appliance that counts as armed only while online, and it raises an emergency warning from the
 * battery level.
 */
package com.galmevo.ifmt.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ifmt.dev.InfrMagnetSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.Log;

/**
 * 红外门磁的数据
 */
public class InfrMagnetInfo extends McbSlaveInfo {
    /* 设备对象生成器, 可由 setDevGenerator 替换 */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            return new InfrMagnetSlave(info);
        }
    };

    /**
     * Replaces the generator for all instances; only device objects created after the call use the
     * new one.
     */
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    /** 红外门磁状态 */
    public ClibInfrMagnet mInfrMagnet;
    /** 通讯警报(开关门, 人体入侵, 低电量) */
    public ClibMcbCommAlarmInfo mCommAlarmInfo;

    /** 成员顺序, 必须与jni一致 */
    public static String[] memberSequence() {
        return new String[]{"mDigest", "mCommonInfo", "mInfrMagnet", "mCommAlarmInfo"};
    }

    @Override
    public InfrMagnetInfo clone() {
        InfrMagnetInfo info = (InfrMagnetInfo) super.clone();
        try {
            // Each nested object is cloned so the copy does not share it with the original, and
            // null stays null. If cloning throws, the error is logged and the copy is still
            // returned.
            info.mInfrMagnet = mInfrMagnet == null ? null : mInfrMagnet.clone();
            info.mCommAlarmInfo = mCommAlarmInfo == null ? null : mCommAlarmInfo.clone();
        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone InfrMagnetInfo fail, e = " + e.getMessage());
        }
        return info;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.SECURITY;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // unbound ones leave data as it is; bound ones count while online and armed
        if (isUnbindStat()) {
            return;
        }
        // A bound device counts only when it is online, has state, and is armed; an online device
        // with no state yet sets false.
        data.setData(isOnline() && mInfrMagnet != null && mInfrMagnet.isDefence());
    }

    @Override
    public boolean hasEmergencyInfo() {
        // Always reports that it has emergency info, so isEmergencyWarning is consulted.
        return true;
    }

    @Override
    public boolean isEmergencyWarning() {
        // With no sensor state yet, the battery is taken as 0 before the low-power check.
        return UiUtils.Dev.isLowPowerAlarm(mInfrMagnet != null ? mInfrMagnet.getBattery() : (byte) 0);
    }
}
