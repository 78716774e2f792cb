/*
 * Aggregates a lock device's native snapshot (status, users, history and shared alarm info) on top
 * of the slave info base class, and exposes it to the device framework. createDevInterface builds
 * the device object through a replaceable static factory, and clone makes a deep copy of every
 * nested array and object. The remaining overrides report category, online state, low-battery
 * warning and dictionary keys.
 */
package com.galmevo.hlslock.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hlslock.dev.HlsLockSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;

public class HlsLockInfo extends McbSlaveInfo implements DictInterface {
    // 重要！顺序要求与定义一致，
    public ClibHlsLockStat mStat;
    public ClibHlsLockUser[] mUsers;
    public ClibHlsLockHistory[] mHisItems;
    public ClibMcbCommAlarmInfo mCommAlarmInfo;

    /**
     * Static, so setDevGenerator swaps the factory for every instance, including ones created
     * earlier.
     */
    static private DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface me) {
            return new HlsLockSlave((HlsLockInfo) me);
        }
    };

    /**
     * 设置设备实例工厂类
     */
    public static void setDevGenerator(DevGenerator devGenerator) {
        sDevGenerator = devGenerator;
    }

    public static String[] memberSequence() {
        // The first two names are not declared in this class and come before the fields declared
        // here.
        return new String[]{"mDigest", "mCommonInfo", "mStat", "mUsers",
                "mHisItems", "mCommAlarmInfo"};
    }

    @Override
    public HlsLockInfo clone() {
        HlsLockInfo another = (HlsLockInfo) super.clone();

        try {
            another.mStat = mStat == null ? null : mStat.clone();
            if (mUsers != null) {
                // The array clone alone would share its elements, so each user and history item is
                // cloned in turn; a user's clone also copies its keys.
                another.mUsers = mUsers.clone();
                for (int i = 0; i < mUsers.length; ++i) {
                    another.mUsers[i] = mUsers[i].clone();
                }
            }
            if (mHisItems != null) {
                another.mHisItems = mHisItems.clone();
                for (int i = 0; i < mHisItems.length; ++i) {
                    another.mHisItems[i] = mHisItems[i].clone();
                }
            }
            another.mCommAlarmInfo = mCommAlarmInfo != null ? mCommAlarmInfo.clone() : null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return another;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.SECURITY;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData typeData) {
        // For an unbound lock typeData is left as it was; otherwise only the online flag is set.
        if (isUnbindStat()){
            return;
        }
        typeData.setData(isOnline());
    }

    @Override
    public boolean hasEmergencyInfo() {
        return true;
    }

    @Override
    public boolean isEmergencyWarning() {
        // 门锁电量是否过低
        byte bat = mStat != null ? mStat.getBattery() : 0;
        return UiUtils.Dev.isLowPowerAlarm(bat);
    }

    @Override
    public String[] getDictKeys() {
        return new String[]{DictUtils.getDefaultKey(getSn())};
    }

    @Override
    public int getDictValidNum() {
        return UiUtils.Dev.getDevResetNum(getHandle());
    }
}
