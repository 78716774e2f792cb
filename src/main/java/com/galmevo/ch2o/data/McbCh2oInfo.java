/*
 * Holds the data for one formaldehyde-detector slave on a Macbee gateway, on top of the inherited
 * slave fields, and turns it into a device object through a replaceable static generator. By
 * default the generator wraps the info in a McbCh2oSlave, and setDevGenerator swaps it for every
 * later createDevInterface call. clone copies the nested detector info and communication alarm
 * info, so a copy can be changed apart from its source. The emergency check reads the battery
 * value from the nested status.
 */
package com.galmevo.ch2o.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ch2o.dev.McbCh2oSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * 美宝(Macbee)从甲醛检测仪设备的其他数据信息,包含一些通用数据以及甲醛检测仪自身的数据等
 *
 */
public class McbCh2oInfo extends McbSlaveInfo {
	/**
	 * Static, so one generator is shared by every instance; createDevInterface always goes through
	 * whatever is stored here at call time.
	 */
	private static DevGenerator sDevGenerator = new DevGenerator() {
		@Override
		public DevInterface createDevInterface(DevInfoInterface devInfo) {
			return new McbCh2oSlave((McbCh2oInfo) devInfo);
		}
	};

	/** 甲醛检测仪信息 */
	public ClibCh2oInfo	 mCh2oInfo;
	/** 设备的通信异常告警信息 */
	public ClibMcbCommAlarmInfo mCommAlarmInfo;
	/** 是否是通过查询历史记录索引的方式来获取的历史记录 */
	public boolean mSupportHisIndex;
	/** 当前设备是否支持美宝2.0 */
	public boolean mSupportMacbeeV2;
	
	/** 设置 McbCh2oInfo 子类关联的 DevInterface 的构造器 */
	public static void setDevGenerator(DevGenerator devGenerator) {
		// Affects all instances, including ones already created, because the field is static.
		sDevGenerator = devGenerator;
	}

	/** 获取成员变量名的字符串数组 */
	public static String[] memberSequence() {
		// Inherited fields mDigest and mCommonInfo come first, then this class's own fields in
		// their declaration order.
		return new String[] {	
				"mDigest",
				"mCommonInfo",
				"mCh2oInfo",
				"mCommAlarmInfo",
				"mSupportHisIndex",
				"mSupportMacbeeV2"
			};
	}
	
	/** 是否是通过查询历史记录索引的方式来获取的历史记录   */
	public boolean isSupportHisIndex() {
		return mSupportHisIndex;
	}
	
	public boolean isSupportMacbeeV2() {
		return mSupportMacbeeV2;
	}

	/** 从 Object 中继承的克隆方法,保证内部对象也被克隆 */
	@Override
	public McbCh2oInfo clone() {
		McbCh2oInfo newObj = null;
		try {
			// super.clone gives a shallow copy; the next two lines replace the nested references
			// so the copy does not share them. If any clone throws, the trace is printed and
			// whatever newObj holds is returned, null when super.clone itself failed.
			newObj = (McbCh2oInfo) super.clone();
			newObj.mCh2oInfo = mCh2oInfo != null ? mCh2oInfo.clone() : null;
			newObj.mCommAlarmInfo = mCommAlarmInfo != null ? mCommAlarmInfo.clone() : null;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return newObj;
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
	public void getDevAppliTypeData(@NonNull DevAppliTypeData devAppliTypeData) {
		// Unbound devices leave devAppliTypeData untouched; otherwise only the online state is
		// recorded.
		if (isUnbindStat()) {
			return;
		}
		devAppliTypeData.setData(isOnline());
	}
	
	@Override
	public boolean isEmergencyWarning() {
		// Missing detector info or status counts as battery 0, which is passed to the low-power
		// check as is.
		byte power = mCh2oInfo != null && mCh2oInfo.mStat != null 
				? mCh2oInfo.mStat.mBattery : 0;
		return UiUtils.Dev.isLowPowerAlarm(power);
	}

	@Override
	public boolean hasEmergencyInfo() {
		return true;
	}
}
