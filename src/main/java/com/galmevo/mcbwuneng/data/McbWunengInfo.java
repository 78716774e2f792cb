/*
 * Device info for the multi-group variant, made of group switch state and its own timer info.
 * createDevInterface goes through a static generator that builds McbWunengSlave by default and can
 * be swapped with setDevGenerator. The appliance on/off value reflects group 0 alone, and only
 * when the device is online. The dictionary key is built from the serial number.
 */
package com.galmevo.mcbwuneng.data;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.mcbwuneng.dev.McbWunengSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;

public class McbWunengInfo extends McbSlaveInfo implements DictInterface {

    public static String[] memberSequence() {
        // Only mMcbWuneng and mMcbTimerInfo are declared here. The first two names are not.
        return new String[]{
                "mDigest",
                /** 摘要信息.*/
                "mCommonInfo",
                /** 设备属性 */
                "mMcbWuneng",
                /**
                 * 无能设备状态
                 */
                "mMcbTimerInfo",
                /**
                 * 定时器信息
                 */
        };
    }

    public ClibMcbWuneng mMcbWuneng;

    public ClibMcbWnTimerInfo mMcbTimerInfo;

    /**
     * Shared by all instances. Replacing it through setDevGenerator changes what every later
     * createDevInterface call builds.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {

        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            return new McbWunengSlave((McbWunengInfo) info);
        }
    };


    public static void setDevGenerator(DevGenerator gen) {
        sDevGenerator = gen;
    }

    @Override
    public McbWunengInfo clone() {
        // Stays null if super.clone throws; the exception is printed and null is returned.
        McbWunengInfo copy = null;
        try {
            copy = (McbWunengInfo) super.clone();
            // Deep-copies the group state and the timer info, so the copy's groups and timers are
            // independent.
            copy.mMcbWuneng = mMcbWuneng == null ? null : mMcbWuneng.clone();
            copy.mMcbTimerInfo = mMcbTimerInfo == null ? null : mMcbTimerInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return copy;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        if (isUnbindStat()) {
            // Unbound devices leave the data object as it was.
            return;
        }
        // Only group 0 is checked, so other groups being on does not make this true. Offline or
        // missing state gives false.
        boolean onoff = (isOnline() && mMcbWuneng != null && mMcbWuneng.isOpen(0));
        data.setData(onoff);
    }

    @Override
    public String[] getDictKeys() {
        // A single key built from the serial number.
        return new String [] { DictUtils.getDefaultKey(getSn()) };
    }

    @Override
    public int getDictValidNum() {
        // Uses the value UiUtils.Dev.getDevResetNum returns for this handle.
        return UiUtils.Dev.getDevResetNum(getHandle());
    }
}
