/*
 * Describes one slave device by grouping its statistics, work state, calibration, shortcut power,
 * timers and alarms. createDevInterface hands off to a static, replaceable generator that picks
 * the slave class from the digest's extension type. clone deep-copies every non-null sub-object,
 * so a copy shares none of them with the original. The class also reports a fixed appliance type,
 * whether the device is currently on, and its low-battery warning state.
 */
package com.galmevo.mnwk.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.mnwk.dev.McbGlWukongSlave;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * 微空气子设备信息，根据扩展类型生成不同的子设备
 */
public class McbWukongInfo extends McbSlaveInfo {
    // 微空气统计
    public  ClibMcbWkNormalStat mMcbWkNormalStat;
    // 微空气模式
    public ClibMcbWkWorkStat mMcbWkWorkStat;
    // 微空气校准
    public ClibMcbWkAdjust mMcbWkAdjust;
    // 是否支持快捷控制
    public boolean         mIsSupportShortcutPower;
    // 快捷控制
    public ClibShortcutPower mShortcutPower;
    // 定时器信息
    public ClibMcbWkTimerInfo mTimerInfo;
    // 告警信息
    public ClibMcbCommAlarmInfo mAlarmInfo;

    // 生产子设备的工厂类，可通过 setDevGenerator 替换
    private static DevGenerator sDevGenerator = new DevGenerator() {
        // Extension type 65 gives McbWukongSlave and 97 gives McbGlWukongSlave, and any other
        // value also gives McbWukongSlave. The cast fails with ClassCastException if the argument
        // is not a McbWukongInfo.
        @Override
        public DevInterface createDevInterface(DevInfoInterface slaveInfo) {
            McbWukongInfo info = (McbWukongInfo) slaveInfo;
            int type = info.getDigest().getExttype();

            // 微空气类型（按照扩展类型判断）
            switch (type) {
                case 65:
                    return new McbWukongSlave(info);

                case 97:
                    return new McbGlWukongSlave(info);
            }

            // 其他类型默认返回 McbWukongSlave
            return new McbWukongSlave(info);
        }
    };

    /**
     * 设置设备生成工厂
     * @param generator 设备生产工厂
     */
    public static void setDevGenerator(DevGenerator generator) {
        // The generator is static, so replacing it affects every instance. createDevInterface uses
        // whichever generator is set at the moment it is called.
        sDevGenerator = generator;
    }


    /**
     * mDigest and mCommonInfo are inherited fields. They come first, ahead of the fields declared
     * in this class.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mDigest",
                "mCommonInfo",
                "mMcbWkNormalStat",
                "mMcbWkWorkStat",
                "mMcbWkAdjust",
                "mIsSupportShortcutPower",
                "mShortcutPower",
                "mTimerInfo",
                "mAlarmInfo",
        };
    }

    @Override
    public McbWukongInfo clone() {
        try {
            // The base clone copies references, and each non-null sub-object is then replaced with
            // its own clone. If any clone step throws CloneNotSupportedException, the method
            // returns null instead of a partial copy.
            McbWukongInfo info = (McbWukongInfo) super.clone();
            if (mMcbWkNormalStat != null) {
                info.mMcbWkNormalStat = mMcbWkNormalStat.clone();
            }
            if (mMcbWkWorkStat != null) {
                info.mMcbWkWorkStat = mMcbWkWorkStat.clone();
            }
            if (mMcbWkAdjust != null) {
                info.mMcbWkAdjust = mMcbWkAdjust.clone();
            }
            if (mShortcutPower != null) {
                info.mShortcutPower = mShortcutPower.clone();
            }
            if (mTimerInfo != null) {
                info.mTimerInfo = mTimerInfo.clone();
            }
            if (mAlarmInfo != null) {
                info.mAlarmInfo = mAlarmInfo.clone();
            }
            return info;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    @NonNull
    public DevAppliType getDevAppliType() {
        return DevAppliType.TEMP_CONTROL;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData outData) {
        // For an unbound device the method returns early, so outData is left untouched.
        if (isUnbindStat()) {
            return;
        }
        // 在线且处于开机状态
        boolean isOpen = false;
        // The device counts as open only when it is online, has a work state and that state is on.
        // In every other case false is stored.
        if(isOnline()&&mMcbWkWorkStat!=null&&mMcbWkWorkStat.getOnoff()){
            isOpen = true;
        }
        outData.setData(isOpen);
    }

    @Override
    public boolean isEmergencyWarning() {
        // When the statistics are missing, the battery value is treated as 0 for the low-power
        // check.
        return UiUtils.Dev.isLowPowerAlarm(mMcbWkNormalStat != null
                ? mMcbWkNormalStat.mBattery : 0);
    }

    @Override
    public boolean hasEmergencyInfo() {
        // 微空气拥有告警信息
        return true;
    }

}
