/*
 * Holds the state of one luminance sensor slave by adding the sensor payload to the common slave
 * info. It answers the app's questions about category, online state and alarms. memberSequence
 * names the three fields in a fixed order. clone also copies the payload. createDevInterface
 * delegates to a replaceable static generator, which by default wraps this info in a
 * LuminSensorSlave.
 */
package com.galmevo.luminsensor.data;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.luminsensor.dev.LuminSensorSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class LuminSensorInfo extends McbSlaveInfo {

    public static String[] memberSequence() {
        return new String[]{
                "mDigest",
                "mCommonInfo",
                "mLuminSensor"
        };
    }

    public ClibLuminSensor mLuminSensor;

    @Override
    public LuminSensorInfo clone() {
        LuminSensorInfo o = (LuminSensorInfo) super.clone();
        try {
            // The payload is cloned as well so the copy does not share it; if that throws, the
            // trace is printed and the clone is still returned.
            o.mLuminSensor = mLuminSensor == null ? null : mLuminSensor.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    //******************************************************************************************
    @Override
    @NonNull
    public DevAppliType getDevAppliType() {
        return DevAppliType.LIGHTING;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // Unbound devices leave the data object untouched, so the caller keeps whatever it held
        // before.
        if (isUnbindStat()) {
            return;
        }
        data.setData(isOnline());
    }

    //******************************************************************************************
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            return new LuminSensorSlave((LuminSensorInfo) devInfo);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        // The field is static, so this replaces the generator for every instance, and all later
        // createDevInterface calls use it.
        sDevGenerator = generator;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    //******************************************************************************************
    @Override
    public boolean isEmergencyWarning() {
        // A missing payload is checked as battery 0.
        return UiUtils.Dev.isLowPowerAlarm((mLuminSensor != null) ? mLuminSensor.mBattery : 0);
    }

    @Override
    public boolean hasEmergencyInfo() {
        return true;
    }
}
