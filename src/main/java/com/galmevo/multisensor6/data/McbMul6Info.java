/*
 * Holds the device information for this gateway slave: the status, IR state, IR key and alarm
 * objects that native code fills in memberSequence() order. It also builds the device object and
 * reports the application type, the online state and the low-battery warning. createDevInterface
 * delegates to the static sDevGenerator, which by default wraps this info in McbMul6Slave.
 * setDevGenerator replaces it for every instance from then on. clone() copies the nested objects
 * so that the copy shares no mutable status with the original.
 */
package com.galmevo.multisensor6.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.multisensor6.dev.McbMul6Slave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * MCB - 多功能探测器设备信息数据类
 */
public class McbMul6Info extends McbSlaveInfo {

    /** C底层数据, @see com.galmevo.multisensor6.data.McbMul6Stat */
    public McbMul6Stat mDevStat;
    /** C底层数据, @see com.galmevo.multisensor6.data.McbMul6IrStat */
    public McbMul6IrStat mIrStat;
    /** C底层数据, @see com.galmevo.commonaircon.data.ClibCmacIrKey */
    public ClibCmacIrKey[] mIrKeys;
    /** C底层数据, @see com.galmevo.alarm.data.ClibMcbCommAlarmInfo */
    public ClibMcbCommAlarmInfo mCommAlarmInfo;

    public McbMul6Stat getDevStat() {
        return mDevStat;
    }

    /**
     * the dev generator
     */
    private static DevGenerator        sDevGenerator        = new DevGenerator() {

        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            return new McbMul6Slave((McbMul6Info) devInfo);
        }
    };

    /**
     * set dev generator
     *
     * @param devGenerator the dev generator to set
     */
    public static void setDevGenerator(DevGenerator devGenerator) {
        McbMul6Info.sDevGenerator = devGenerator;
    }

    /**
     * The c properties order.
     */
    public static String[] memberSequence() {
        // mDigest and mCommonInfo are not declared in this class; the other names must match the
        // fields below exactly, so renaming a field means changing its string here.
        return new String[] { "mDigest", "mCommonInfo", "mDevStat", "mIrStat", "mIrKeys", "mCommAlarmInfo" };
    }

    @Override
    public McbMul6Info clone() {
        // Nested objects are replaced below; if a clone throws, the exception is printed and info
        // is still returned with the fields not yet replaced left as super.clone() set them.
        McbMul6Info info = (McbMul6Info) super.clone();

        try {
            info.mDevStat = null == mDevStat ? null : mDevStat.clone();
            info.mIrStat = null == mIrStat ? null : mIrStat.clone();
            if (null != mIrKeys) {
                // The array is copied first, then each element is cloned, so the copy and the
                // original share neither the array nor its keys.
                info.mIrKeys = mIrKeys.clone();
                for (int i = 0; i < mIrKeys.length; i++) {
                    info.mIrKeys[i] = mIrKeys[i].clone();
                }
            }
            
            info.mCommAlarmInfo = mCommAlarmInfo != null ? mCommAlarmInfo.clone() : null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return info;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
 
    @Override
    public @NonNull DevAppliType getDevAppliType() {
        return DevAppliType.SECURITY;
    }
    
    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // An unbound device returns here without calling setData, leaving data as the caller
        // passed it.
        if (isUnbindStat()) {
            // 解绑状态
            return;
        }
        
        data.setData(isOnline());
    }
    
    @Override
    public boolean isEmergencyWarning() {
        // With no status yet, a battery value of 0 is passed to the low-power check.
        return UiUtils.Dev.isLowPowerAlarm(null != mDevStat ? mDevStat.mBattery : 0);
    }
    
    @Override
    public boolean hasEmergencyInfo() {
        return true;
    }
}
