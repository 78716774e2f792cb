/*
 * Holds one lock sub-device's data on top of the common slave info: lock state, alarm info and two
 * capability flags. memberSequence gives the field order used when the native layer copies data
 * in. clone deep-copies the state and alarm parts. createDevInterface builds the device object
 * through a replaceable static generator, which by default wraps this info in a YtLockSlave.
 */
package com.galmevo.ytlock.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.Log;
import com.galmevo.ytlock.dev.YtLockSlave;

/**
 * <p>描述: 门锁信息
 */
public class YtLockInfo extends McbSlaveInfo {

    /* 门锁状态 */
    public CLibYtLockState mState;

    /* 门锁告警信息 */
    public ClibMcbAlarmInfo mAlarmInfo;

    public boolean mSupportHisIndex;
    /**
     * 是否支持拉取记录索引的方式获取历史记录
     */
    public boolean isSupportHisIndex() {
        return mSupportHisIndex;
    }

    public boolean mSupportMacbeeV2;
    /**
     * 是否支持Macbee V2版本接口
     */
    public boolean isSupportMacbeeV2() {
        return mSupportMacbeeV2;
    }
    // 字段拷贝顺序, 别删除
    public static String[] memberSequence() {
        // Starts with the inherited mDigest and mCommonInfo, then lists this class's four fields
        // in declaration order.
        return new String[]{"mDigest", "mCommonInfo", "mState", "mAlarmInfo",
                "mSupportHisIndex", "mSupportMacbeeV2"};
    }

    public YtLockInfo() {
    }

    @Override
    public YtLockInfo clone() {
        YtLockInfo ret = null;
        try {
            ret = (YtLockInfo) super.clone();
            // Cloning these two separately keeps the copy from sharing state or alarm objects with
            // this one; a null field stays null.
            ret.mState = mState == null ? null : mState.clone();
            ret.mAlarmInfo = mAlarmInfo == null ? null : mAlarmInfo.clone();
        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone HumanSensorInfo fail, e = " + e.getMessage());
            e.printStackTrace();
        }

        // Returns null if super.clone throws.
        return ret;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public @NonNull
    DevAppliType getDevAppliType() {
        return DevAppliType.SECURITY;
    }


    /*
     * 未绑定时不设置; 在线且已布防时为激活状态
     */
    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData cache) {
        if(isUnbindStat())
            return;

        // A missing state counts as disarmed; for example, online with mState null gives false.
        boolean isGuard = mState != null && mState.mIsGuard;
        cache.setData(isOnline() && isGuard);
    }

    // 设备生成器, 当创建设备时用户应当使用该类成员方法构造出设备实例
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface dev) {
            return new YtLockSlave((YtLockInfo)dev);
        }
    };

    /* 设置设备的生成器 */
    public static void setDevGenerator(DevGenerator generator) {
        // The generator is static, so this changes what every later createDevInterface call
        // builds, on every instance.
        sDevGenerator = generator;
    }
}
