/*
 * Holds the state of one body sensor slave, filled in the field order given by memberSequence.
 * createDevInterface hands the instance to a static generator, which picks the slave class from
 * the digest's subtype and extended type. clone deep-copies the nested sensor and alarm objects.
 * The sensor fields also drive the security app-type flag and the low-battery emergency check.
 */
package com.galmevo.mcbbodysensor.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbbodysensor.dev.BodySensorDevType;
import com.galmevo.mcbbodysensor.dev.BodySensorHmSlave;
import com.galmevo.mcbbodysensor.dev.BodySensorS6Slave;
import com.galmevo.mcbbodysensor.dev.BodySensorZhwSlave;
import com.galmevo.mcbgw.data.ClibMcbDetectorAlarmTime;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.Log;

/**
 * 设备基本数据类
 */
public class BodySensorInfo extends McbSlaveInfo {
    /**
     * Default choice: (SUBTYPE_HUMAN_SENSOR, EXTTYPE_HUMAN_SENSOR_S6) gives an S6 slave, and
     * (SUBTYPE_ZHW_SENSOR, EXTTYPE_SENSOR_ZHW) gives a Zhw slave. Every other pair gives an Hm
     * slave. For example, subtype HUMAN_SENSOR with EXTTYPE_HUMAN_SENSOR falls through to Hm. A
     * missing digest yields 0xFF for both values, which matches no branch, so it also gives Hm.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            BodySensorInfo bodySensorInfo = (BodySensorInfo) info;
            ClibDevDigest digest = bodySensorInfo.getDigest();
            int subType = digest == null ? 0xFF : digest.getSubtype();
            int extType = digest == null ? 0xFF : digest.getExttype();

            if (subType == BodySensorDevType.SUBTYPE_HUMAN_SENSOR
                    && extType == BodySensorDevType.EXTTYPE_HUMAN_SENSOR_S6) {
                return new BodySensorS6Slave(bodySensorInfo);
            } else if (subType == BodySensorDevType.SUBTYPE_ZHW_SENSOR
                    && extType == BodySensorDevType.EXTTYPE_SENSOR_ZHW) {
                return new BodySensorZhwSlave(bodySensorInfo);
            }

            return new BodySensorHmSlave(bodySensorInfo);
        }
    };

    /**
     * The field is static, so the replacement applies to every instance on its next
     * createDevInterface call.
     */
    public static void setDevGenerator(DevGenerator generator) {
        BodySensorInfo.sDevGenerator = generator;
    }

    /**
     * 获取成员变量顺序，顺序不能改变，必须与jni一致
     */
    public static String[] memberSequence() {
        // Each name must match a declared field. A new field needs an entry at the position the
        // native side expects.
        return new String[] {
                "mDigest", 			    "mCommonInfo",
                "mSensor",              "mAlarmTime",
                "mAlarmInfo",           "mCommAlarmInfo",
                "mSupportHisIndex",     "mSupportMacbeeV2"
        };
    }

    /** 人体传感器数据 */
    public ClibBodySensor mSensor;
    /** 警报时间 */
    public ClibMcbDetectorAlarmTime mAlarmTime;
    /** 转发警报 */
    public ClibMcbAlarmInfo mAlarmInfo;
    /** 通讯警报 */
    public ClibMcbCommAlarmInfo mCommAlarmInfo;
    /** 是否支持历史记录索引 */
    public boolean mSupportHisIndex;
    /** 是否支持MacBeeV2历史 */
    public boolean mSupportMacbeeV2;

    /**
     * BodySensorHmSlave reads this flag and isSupportMacbeeV2 once, when it first builds its
     * history UI.
     */
    public boolean isSupportHisIndex() {
        return mSupportHisIndex;
    }

    public boolean isSupportMacbeeV2() {
        return mSupportMacbeeV2;
    }

    @Override
    public BodySensorInfo clone() {
        BodySensorInfo bodySensorInfo = null;
        try {
            bodySensorInfo = (BodySensorInfo) super.clone();
            bodySensorInfo.mSensor = null == mSensor ? null : mSensor.clone();
            bodySensorInfo.mAlarmTime = null == mAlarmTime ? null : mAlarmTime.clone();
            bodySensorInfo.mAlarmInfo = null == mAlarmInfo ? null : mAlarmInfo.clone();
            bodySensorInfo.mCommAlarmInfo = null == mCommAlarmInfo ? null : mCommAlarmInfo.clone();
        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone BodySensorInfo fail, e = " + e.getMessage());
            e.printStackTrace();
        }

        return bodySensorInfo;
    }

    @Override
    public DevInterface createDevInterface() {
        // Uses whatever generator is current at call time, not the one in place when this instance
        // was created.
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public @NonNull DevAppliType getDevAppliType() {
        return DevAppliType.SECURITY;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // For an unbound device the data object is left untouched.
        if (isUnbindStat()) {
            return;
        }

        // The flag is true only when all three conditions hold. For example, a device that is
        // offline with guard enabled reports false.
        boolean warning = isOnline() && null != mSensor && mSensor.mGuardEnable;
        data.setData(warning);
    }

    @Override
    public boolean isEmergencyWarning() {
        // A missing sensor block is passed on as battery value 0.
        return UiUtils.Dev.isLowPowerAlarm(null == mSensor ? 0 : mSensor.mBattary);
    }

    @Override
    public boolean hasEmergencyInfo() {
        // Returns true for every instance, whatever its state.
        return true;
    }
}
