/*
 * Holds one lock slave's state on top of McbSlaveInfo: battery, pry flag, user table, temporary
 * password data and alarm info. It builds its device object through a static generator that can be
 * replaced. clone also copies the user array element by element, so a copy's users are separate
 * objects. It answers dictionary queries with one default key derived from the serial and a valid
 * number taken from the device reset count.
 */
package com.galmevo.hmlock.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hmlock.dev.McbHmLockSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;

/**
 * description: 智能锁数据
 */
public class HmLockInfo extends McbSlaveInfo implements DictInterface {
    public byte mBattery;
    public boolean mPryLock;
    public byte mSupportMaxUserNum;
    public int mLastCreateUserId;
    public int mTempPwdTime;
    public String mTempPwd;
    public boolean mHasAdminPwd;
    public ClibHmLockUser[] mLockUsers;
    public ClibMcbCommAlarmInfo mCommAlarmInfo;

    public static final byte HIS_ITEM_VALUE_ADMIN_PWD = (byte) 0xCC;
    public static final byte HIS_ITEM_VALUE_TEMP_PWD = (byte) 0xAA;

    public static final int DEF_TEMP_PWD_TIME = 600;
    public static final int DEF_TEMP_PWD_NUM = 8;
    public static final int MAX_HMLOCK_USER_NUM = 10;
    public static final int MAX_HMLOCK_ADMIN_PWD_LEN = 16;
    public static final int MAX_HMLOCK_PASSWD_LEN = 10;
    public static final int MIN_HMLOCK_PASSWD_LEN = 6;
    public static final int MAX_HMLOCK_USER_NAME_LEN = 21;

    /**
     * The default generator wraps this info in an McbHmLockSlave. setDevGenerator replaces it for
     * all instances, because the field is static.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface dii) {
            return new McbHmLockSlave((HmLockInfo) dii);
        }
    };

    public static void setDevGenerator(DevGenerator devGenerator) {
        sDevGenerator = devGenerator;
    }

    /**
     * Field names in order, starting with the inherited mDigest and mCommonInfo.
     */
    public static String[] memberSequence() {
        return new String[] {"mDigest", "mCommonInfo", "mBattery", "mPryLock", "mSupportMaxUserNum",
                "mLastCreateUserId", "mTempPwdTime", "mTempPwd", "mHasAdminPwd",
                "mLockUsers", "mCommAlarmInfo"};
    }

    @Override
    public HmLockInfo clone() {
        HmLockInfo info = (HmLockInfo) super.clone();
        try {
            // When mLockUsers is null, the copy keeps whatever super.clone produced for it.
            if (mLockUsers != null) {
                // Cloning only the array would share the user objects, so each element is cloned
                // too. For example, a 3-user array yields a new array holding 3 new user copies.
                info.mLockUsers = this.mLockUsers.clone();
                for (int i = 0; i < mLockUsers.length; i++) {
                    info.mLockUsers[i] = this.mLockUsers[i].clone();
                }
            }
        } catch (CloneNotSupportedException e) {
            // ClibHmLockUser implements Cloneable, and the copy is returned even when this catch
            // is reached.
            e.printStackTrace();
        }

        return info;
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
        // An unbound lock leaves typeData untouched. Otherwise only its online flag is recorded.
        if(isUnbindStat()){
            return;
        }

        typeData.setData(isOnline());
    }

    @Override
    public boolean isEmergencyWarning() {
        // The emergency warning depends on the battery level alone.
        return UiUtils.Dev.isLowPowerAlarm(mBattery);
    }

    @Override
    public String[] getDictKeys() {
        // Returns exactly one dictionary key, derived from the device serial.
        return new String[] { DictUtils.getDefaultKey(getSn())};
    }

    @Override
    public int getDictValidNum() {
        // Uses the same reset-count helper that the lock user page uses when it saves names.
        return UiUtils.Dev.getDevResetNum(getHandle());
    }

    @Override
    public boolean hasEmergencyInfo() {
        // Always reports that emergency info is present, whatever the device state.
        return true;
    }
}
