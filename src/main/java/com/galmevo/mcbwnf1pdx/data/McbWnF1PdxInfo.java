/*
 * Device-info record of the metering module. It bundles the module's state, common alarm info and
 * timer info, and it builds its device interface through a shared static generator. It also
 * reports relay power for appliance-type display.
 */
package com.galmevo.mcbwnf1pdx.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.mcbwnf1pdx.dev.McbWnF1PdxSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;

public class McbWnF1PdxInfo extends McbSlaveInfo implements DictInterface {

    /** 数据定义 */
    public ClibWnF1PdxState mState;

    // 常见故障
    public ClibMcbCommAlarmInfo mCommAlarmInfo;

    public ClibWnF1PdxTimerInfo mTimerInfo;

    /**
     * Static, so one generator serves every instance. By default it wraps this info in a
     * McbWnF1PdxSlave, and setDevGenerator swaps it for all instances at once.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            return new McbWnF1PdxSlave((McbWnF1PdxInfo) devInfo);
        }
    };

    public static String[] memberSequence() {
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mState",
                "mCommAlarmInfo",
                "mTimerInfo",
        };
    }

    @Override
    public McbWnF1PdxInfo clone() {
        McbWnF1PdxInfo devInfo = (McbWnF1PdxInfo) super.clone();
        // Each part is cloned separately. If a clone throws, the trace is printed and the copy is
        // still returned, with the remaining parts as super.clone left them.
        try {
            devInfo.mState = mState == null ? null : mState.clone();
            devInfo.mCommAlarmInfo = mCommAlarmInfo == null ? null : mCommAlarmInfo.clone();
            devInfo.mTimerInfo = mTimerInfo == null ? null : mTimerInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return devInfo;
    }

    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public @NonNull DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // Unbound devices leave data untouched.
        if (isUnbindStat()) {
            return;
        }
        boolean isOnline = isOnline();
        // True only when the device is online, the state is present and the relay is at STATE_ON.
        // An online device whose mRelayState is STATE_OFF or STATE_INVALID reports false.
        data.setData(isOnline && (mState != null && mState.isPowerOn()));
    }

    @Override
    public int getDictValidNum() {
        return UiUtils.Dev.getDevResetNum(getHandle());
    }

    @Override
    public String[] getDictKeys() {
        // A single key derived from the serial number.
        return new String[]{ DictUtils.getDefaultKey(getSn()) };
    }
}
