/*
 * Holds the scene remote's state as reported by the C library, plus two support flags, and builds
 * the matching ScrmSlave through a static generator that can be swapped out. clone also clones the
 * state object instead of sharing its reference. The dictionary key comes from the serial number,
 * and the dictionary entry limit comes from the device's reset count. The battery value in the
 * state drives the emergency warning.
 */
package com.galmevo.scrm.data;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.scrm.dev.ScrmSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.tools.Log;

/**
 * 场景遥控器信息
 *
 */
public class ScrmInfo extends McbSlaveInfo implements DictInterface {

    /**
     * The default generator wraps the info in a ScrmSlave; the cast holds because
     * createDevInterface passes this instance.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            return new ScrmSlave((ScrmInfo) devInfo);
        }
    };

    /**
     * The field is static, so a new generator applies to every later createDevInterface call on
     * any instance.
     */
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    /**
     * 场景遥控器状态
     */
    public CLibScrmState mState;
    /**
     * 记录检测支持情况，C库返回数据时（不代表是否连上）
     */
    public boolean mSupportHisIndex;
    /**
     * 记录检测支持情况，C库返回数据时（不代表是否连上）
     */
    public boolean mSupportMacbeeV2;


    /**
     * Gives field names in a fixed order, starting with the inherited mDigest and mCommonInfo,
     * then this class's own fields.
     */
    public static String[] memberSequence() {
        return new String[] {"mDigest", "mCommonInfo", "mState", "mSupportHisIndex", "mSupportMacbeeV2",};
    }

    public boolean isSupportHisIndex() {
        return mSupportHisIndex;
    }

    public boolean isSupportMacbeeV2() {
        return mSupportMacbeeV2;
    }

    @Override
    public ScrmInfo clone() {
        ScrmInfo cloned = null;
        try {
            cloned = (ScrmInfo) super.clone();
            // The state gets its own clone, so changing the copy's state leaves the original
            // untouched; a null state stays null.
            cloned.mState = mState == null ? null : mState.clone();
        } catch (CloneNotSupportedException e) {
            // On failure this logs and the method returns null.
            Log.Clib.e("clone ScpnInfo fail, e = " + e.getMessage());
            e.printStackTrace();
        }
        return cloned;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
    @NonNull @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }
    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData appliTypeData) {
        if (isUnbindStat()) {
            // 解绑状态不获取数据
            return;
        }

        // Only the online flag is reported as appliance data.
        appliTypeData.setData(isOnline());
    }

    @Override
    public String[] getDictKeys() {
        String[] keys = new String[1];
        // A single dictionary key, derived from the serial number, covers all entries of this
        // device.
        keys[0] = DictUtils.getDefaultKey(getSn());
        return keys;
    }
    @Override
    public int getDictValidNum() {
        // 直接用默认复位的条目个数当做场景模板条目上限
        return UiUtils.Dev.getDevResetNum(getHandle());
    }

    @Override
    public boolean isEmergencyWarning() {
        // A missing state is treated as battery 0 before the low-power check.
        byte battery = 0;
        if (mState != null) {
            battery = mState.mBattery;
        }
        return UiUtils.Dev.isLowPowerAlarm(battery);
    }

    @Override
    public boolean hasEmergencyInfo() {
        return true;
    }

}
