/*
 * Device info for the normal variant, made of its switch state and on/off timer info.
 * createDevInterface goes through a static generator that builds McbNormalWnSlave by default and
 * can be swapped with setDevGenerator. The appliance data reports on only when the device is
 * online and its state says on. The dictionary key is built from the serial number.
 */
package com.galmevo.mcbwuneng.data;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.mcbwuneng.dev.McbNormalWnSlave;
import com.galmevo.timer.data.ClibOnOffTimerInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;

public class McbNormalWnInfo extends McbSlaveInfo implements DictInterface {
    public static String[] memberSequence() {
        // The first two names are not declared in this class. Only mState and mMcbTimerInfo are.
        return new String[]{
                "mDigest",
                /** 摘要信息.*/
                "mCommonInfo",
                /** 设备属性 */
                "mState",
                /**
                 * 无能设备状态
                 */
                "mMcbTimerInfo",
                /**
                 * 定时器信息
                 */
        };
    }


    public ClibMcbwWnState mState;

    public ClibOnOffTimerInfo mMcbTimerInfo;

    /**
     * Shared by all instances. setDevGenerator replaces it for every later createDevInterface
     * call.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {

        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            return new McbNormalWnSlave((McbNormalWnInfo) info);
        }
    };


    public static void setDevGenerator(DevGenerator gen) {
        sDevGenerator = gen;
    }

    /**
     * Returns null if cloning fails; the stack trace is printed instead of rethrown.
     */
    @Override
    public McbNormalWnInfo clone() {
        McbNormalWnInfo copy = null;
        try {
            copy = (McbNormalWnInfo) super.clone();
            // Clones the nested objects so the copy does not share state or timers with the
            // original.
            copy.mState = mState == null ? null : mState.clone();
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
        // While unbound, the data object is left untouched.
        if (isUnbindStat()) {
            return;
        }
        // Reports off when the device is offline or has no state yet.
        boolean onoff = (isOnline() && mState != null && mState.isOnoff());
        data.setData(onoff);
    }

    @Override
    public String[] getDictKeys() {
        // One key, derived from this device's serial number.
        return new String[] {DictUtils.getDefaultKey(getSn())};
    }

    @Override
    public int getDictValidNum() {
        // Uses the value UiUtils.Dev.getDevResetNum returns for this device's handle.
        return UiUtils.Dev.getDevResetNum(getHandle());
    }
}
