/*
 * Holds one HtlLock sub-device's data on top of McbSlaveInfo: status, pin setting, alarm info,
 * notice states and user list. createDevInterface passes this object to a static, swappable
 * DevGenerator, which builds the matching device class from the digest. clone copies each own data
 * field and each array element, so a copy can be changed without touching the source.
 * Security-category reporting and the low-battery warning read mStat, and treat a missing mStat as
 * battery 0.
 */
package com.galmevo.htllock.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.dev.HtlLock617Slave;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class HtlLockInfo extends McbSlaveInfo {
	/**
	 * Shared by all instances. The default casts its argument to HtlLockInfo, so any other
	 * DevInfoInterface throws ClassCastException. Only digest subtype 152 with exttype 1 yields
	 * HtlLock617Slave; a null digest or any other pair yields HtlLockSlave.
	 */
	private static DevGenerator sDevGenerator = new DevGenerator() {
	    @Override
	    public DevInterface createDevInterface(DevInfoInterface devInfo) {
		    HtlLockInfo htlLockInfo = (HtlLockInfo) devInfo;
		    ClibDevDigest digest = htlLockInfo.getDigest();
		    if (digest != null && digest.getSubtype() == 152 && digest.getExttype() == 1) {
			    return new HtlLock617Slave(htlLockInfo);
		    }
		    return new HtlLockSlave(htlLockInfo);
	    }
    };

	/**
	 * Affects every later createDevInterface call on any instance, because that method reads the
	 * static field each time.
	 */
	public static void setDevGenerator(DevGenerator devGenerator) {
		sDevGenerator = devGenerator;
	}

	public ClibHtlLockStat mStat;
	public ClibHtlLockSetPin mSetPin;
	public ClibMcbCommAlarmInfo mCommAlarmInfo;
	public ClibNoticeStat[] mNotifyStat;
	public ClibUserManage[] mUserManage;

	/**
	 * Builds a new array on each call, naming the inherited mDigest and mCommonInfo first and then
	 * this class's own fields.
	 */
	public static String[] memberSequence(){
		return new String[]
				{"mDigest", "mCommonInfo", "mStat", "mSetPin",
						"mCommAlarmInfo", "mNotifyStat",  "mUserManage"};
	}

	@Override
	public HtlLockInfo clone() {
		HtlLockInfo info = null;
		try{
			info = (HtlLockInfo) super.clone();
			info.mStat = mStat == null ? null : mStat.clone();
			info.mSetPin = mSetPin == null ? null : mSetPin.clone();
			info.mCommAlarmInfo = mCommAlarmInfo == null ? null : mCommAlarmInfo.clone();

			if (mNotifyStat != null){
				// The array clone still shares its elements with the source, so the loop replaces
				// each slot with its own copy.
				info.mNotifyStat = mNotifyStat.clone();
				for (int index = 0; index < mNotifyStat.length; index ++){
					info.mNotifyStat[index] = mNotifyStat[index].clone();
				}
			}

			if (mUserManage != null){
				info.mUserManage = mUserManage.clone();
				for (int index = 0; index < mUserManage.length; index ++){
					info.mUserManage[index] = mUserManage[index].clone();
				}
			}
		}
		catch(CloneNotSupportedException e){
			// If super.clone throws, info is still null, so null is returned.
			e.printStackTrace();
		}
		return info;
	}

	@NonNull
	@Override
	public DevAppliType getDevAppliType() {
		return DevAppliType.SECURITY;
	}

	@Override
	public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
		// Unbound devices leave data untouched.
		if (isUnbindStat()) {
			return;
		}

		data.setData(isOnline());
	}

	@Override
	public DevInterface createDevInterface() {
		return sDevGenerator.createDevInterface(this);
	}

	@Override
	public boolean isEmergencyWarning() {
		byte battery = mStat != null ? mStat.mBattery : 0;
		return UiUtils.Dev.isLowPowerAlarm(battery);
	}

	@Override
	public boolean hasEmergencyInfo() {
		return true;
	}
}
