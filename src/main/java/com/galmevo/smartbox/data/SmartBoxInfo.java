/*
 * Holds one smart box slave's device info: the box state and its timer info on top of the common
 * slave fields. A static, replaceable generator builds the device object. The dictionary and
 * appliance-type methods read the serial number, the reset count and the switch state.
 */
package com.galmevo.smartbox.data;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.smartbox.dev.SmartBoxSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;

public class SmartBoxInfo extends McbSlaveInfo implements DictInterface {
    public static String[] memberSequence() {
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mSmartBox",
                "mSmartBoxTimer"
        };
    }

    /**
     * By default builds a SmartBoxSlave. setDevGenerator swaps it for every instance at once.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            return new SmartBoxSlave((SmartBoxInfo) devInfo);
        }
    };

    public static void setDevGenerator(DevGenerator devGenerator) {
        SmartBoxInfo.sDevGenerator = devGenerator;
    }

    public ClibSmartBox mSmartBox;
    public ClibSmartBoxTimerInfo mSmartBoxTimer;


    @Override
    public SmartBoxInfo clone() {
        // If a nested clone throws, the error is printed and the copy keeps whatever super.clone()
        // left in these fields.
        SmartBoxInfo object = (SmartBoxInfo) super.clone();
        try {
            object.mSmartBox = mSmartBox == null ? null : mSmartBox.clone();
            object.mSmartBoxTimer = mSmartBoxTimer == null ? null : mSmartBoxTimer.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public String[] getDictKeys() {
        // A single key derived from the serial number.
        return new String[]{DictUtils.getDefaultKey(getSn())};
    }

    @Override
    public int getDictValidNum() {
        // Taken from the device reset count for this handle.
        return UiUtils.Dev.getDevResetNum(getHandle());
    }

    @Override
    @NonNull
    public DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // An unbound device leaves the data untouched.
        if (isUnbindStat()) {
            return;
        }

        boolean isOn = false;
        // Offline or missing state counts as off, and any nonzero switch byte counts as on.
        if (isOnline() && mSmartBox != null) {
            isOn = mSmartBox.getSwitchStat() != 0;
        }
        data.setData(isOn);
    }
}
