/*
 * Holds the mul4 slave's device data. This covers current values, thresholds and hourly histories,
 * each as an array of per-type entries, plus four alarm state bytes. The find methods scan their
 * array for the first entry whose type equals a JMDP_ code, and return null if none matches.
 * getAlarmStatByType maps the same codes onto the four mDetect bytes. createDevInterface goes
 * through a static, replaceable generator, which by default wraps this info in a McbMul4Slave.
 */
package com.galmevo.mul4.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.mul4.dev.McbMul4Slave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbMul4Info extends McbSlaveInfo {
    /**
     * These are the alarm states stored in the mDetect bytes; ALARM_NA is also what
     * getAlarmStatByType returns for an unknown type.
     */
    public static final byte ALARM_NA = 0x00;
    public static final byte ALARM_HIGH = 0x01;
    public static final byte ALARM_LOW = 0x02;

    /**
     * These type codes are compared with mType in the value, threshold and hour-point entries, and
     * are switched on in getAlarmStatByType.
     */
    public static final int JMDP_TEMP = 0;
    public static final int JMDP_NOISE = 1;
    public static final int JMDP_HUMI = 2;
    public static final int JMDP_CO2 = 3;

    public byte mDetectCo2;
    public byte mDetectNoise;
    public byte mDetectTemp;
    public byte mDetectHumi;
    public boolean mSupportHisIndex;
    public boolean mSupportMacbeeV2;
    public ClibMcbMul4Value[] mValue;
    public ClibMcbMul4Threshold[] mThreshold;
    public ClibMcbMul4HourPoint[] mHourPoint;
    public ClibMcbCommAlarmInfo mCommAlarmInfo;

    /**
     * A static field shared by all instances; setDevGenerator replaces it for every McbMul4Info,
     * including objects that already exist.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {

        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            return new McbMul4Slave((McbMul4Info) devInfo);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    public static String[] memberSequence(){
        // Lists twelve member names in order; the first two, mDigest and mCommonInfo, are not
        // declared in this class.
        return new String[] {"mDigest","mCommonInfo","mDetectCo2","mDetectNoise","mDetectTemp","mDetectHumi"
                ,"mSupportHisIndex","mSupportMacbeeV2","mValue","mThreshold","mHourPoint","mCommAlarmInfo"};
    }
    @Override
    public McbMul4Info clone() {
        // The three arrays are replaced with copies, while mCommAlarmInfo keeps whatever
        // super.clone gave it.
        McbMul4Info objs = (McbMul4Info) super.clone();
        objs.mValue = SysUtils.Arrays.copy(this.mValue);
        objs.mThreshold = SysUtils.Arrays.copy(this.mThreshold);
        objs.mHourPoint = SysUtils.Arrays.copy(this.mHourPoint);
        return objs;
    }

    /**
     * 根据类型查找相应的历史数据
     * @param type
     * @return
     */
    public ClibMcbMul4HourPoint findPointsByType(int type) {
        // Performs a linear scan where the first match wins. For example,
        // findPointsByType(JMDP_CO2) returns the first series whose type is 3, or null if none
        // matches or the array is null.
        if (null != mHourPoint){
            for (ClibMcbMul4HourPoint item : mHourPoint){
                if (item.getType() == type){
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 根据类型查找相应的值
     * @param type
     * @return
     */
    public ClibMcbMul4Value findValueByType(int type) {
        if (null != mValue){
            for (ClibMcbMul4Value item : mValue){
                if (item.getType() == type){
                    return item;
                }
            }
        }
        return null;
    }

	/**
     * 根据类型查找相应的阀值
     * @param type
     * @return
     */
    public  ClibMcbMul4Threshold findThresholdByType(int type) {
        if (null != mThreshold){
            for (ClibMcbMul4Threshold item : mThreshold){
                if (item.getType() == type){
                    return item;
                }
            }
        }
        return null;
    }

	public byte getAlarmStatByType(int type) {
		// Any type outside the four JMDP_ codes leaves stat at ALARM_NA.
		byte stat = ALARM_NA;

		switch (type) {
		case JMDP_CO2:
			stat = mDetectCo2;
			break;
		case JMDP_NOISE:
			stat = mDetectNoise;
			break;
		case JMDP_TEMP:
			stat = mDetectTemp;
			break;
		case JMDP_HUMI:
			stat = mDetectHumi;
			break;
		default:
				break;
		}
		return stat;
	}

    public boolean isSupportHisIndex() {
        return mSupportHisIndex;
    }

    public boolean isSupportMacbeeV2() {
        return mSupportMacbeeV2;
    }

    @Override
    public DevInterface createDevInterface() {
        // Because the generator is looked up on each call, a replacement made through
        // setDevGenerator affects later calls.
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public @NonNull DevAppliType getDevAppliType() {
        // Every instance reports SECURITY, whatever its data.
        return DevAppliType.SECURITY;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData adp) {
        // 未绑定状态不做处理
        if (isUnbindStat()) return;
        // For an unbound device adp is left untouched; otherwise only the online state is passed
        // to it.
        adp.setData(isOnline());
    }
}
