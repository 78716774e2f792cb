/*
 * Lock device record that extends the gateway slave info with status, WiFi schedule, controller
 * list, alarm and linkage records, and two capability flags. clone deep-copies each nested object.
 * createDevInterface passes this record to a static generator, which builds a McbBoltSlave unless
 * setDevGenerator has replaced it. The appliance-type methods report a security device whose data
 * flag is true only when the device is online and guarding. A low battery reading in mStat drives
 * the emergency warning.
 */
package com.galmevo.bolt.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.bolt.dev.McbBoltSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * @brief 门锁设备数据结构
 */
public class McbBoltInfo extends McbSlaveInfo {
    public boolean mSupportHisIndex; //是否支持查询历史记录之前先获取索引
	public boolean mSupportMacbeeV2; //是否支持MacbeeV2

	public ClibBoltStat mStat;      //门锁状态信息
	public ClibBoltWiFi mWiFi;      //门锁WIFI定时信息
	public ClibBoltController[] mControllers; //遥控器的信息
	public ClibMcbAlarmInfo mAlarmInfo;   //报警信息
	public ClibMcbCommAlarmInfo mCommAlarmInfo; //联动信息

	public boolean isSupportHisIndex() {
		return mSupportHisIndex;
	}
	public boolean isSupportMacbeeV2() {
		return mSupportMacbeeV2;
	}

	/**
	 * A single static generator is shared by all instances, so setDevGenerator changes what every
	 * later createDevInterface call builds.
	 */
	private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            return new McbBoltSlave((McbBoltInfo)devInfo);
        }
    };

    public static void setDevGenerator(DevGenerator devGenerator) {
	    sDevGenerator = devGenerator;
	}


    /**
     * Nine names are listed, and here the nested objects come before the two boolean flags, which
     * is not the declaration order.
     */
    public static String[] memberSequence(){
		return new String[]{"mDigest", "mCommonInfo", "mStat", "mWiFi", "mControllers",
				"mAlarmInfo", "mCommAlarmInfo", "mSupportHisIndex", "mSupportMacbeeV2"};
	}
	
	@Override
    public McbBoltInfo clone() {
		// The copy from super.clone still points at this object's nested objects, so each of them
		// is replaced below.
		McbBoltInfo info = (McbBoltInfo) super.clone();
		try {
			info.mStat = this.mStat==null?null:this.mStat.clone();
			info.mWiFi = this.mWiFi==null?null:this.mWiFi.clone();
			if(this.mControllers != null) {
				// Cloning the array copies only references; the loop then replaces every slot with
				// a cloned controller, so each slot must be non-null.
				info.mControllers = this.mControllers.clone();
                for (int i = 0; i < mControllers.length; i++)
                    info.mControllers[i] = this.mControllers[i].clone();
			}
			info.mAlarmInfo = this.mAlarmInfo==null?null:this.mAlarmInfo.clone();
			info.mCommAlarmInfo = this.mCommAlarmInfo==null?null:this.mCommAlarmInfo.clone();
		} catch (CloneNotSupportedException e) {
			// If a clone fails, the stack trace is printed and the partly copied info is still
			// returned, with fields after the failing one still shared with this object.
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
	public void getDevAppliTypeData(@NonNull DevAppliTypeData dataImpl) {
		// For an unbound device, dataImpl is left untouched.
		if (isUnbindStat()) {// 未绑定状态，不设置状态
			return;
		}
		// For example, a device that is online but not guarding sets false, and so does an offline
		// device that is guarding.
		dataImpl.setData(isOnline() && isGuardState());
	}

	public boolean isGuardState() {
		return  mStat != null && mStat.mIsGuard;
	}

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

	@Override
	public boolean isEmergencyWarning() {
		// With no status present, battery 0 is passed to the low-power check.
		return UiUtils.Dev.isLowPowerAlarm(mStat != null ? mStat.mBattery : (byte)0);
	}

    @Override
    public boolean hasEmergencyInfo() {
        return true;
    }
}
