package com.galmevo.ch2o.data;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 甲醛检测仪的状态信息,包括当前甲醛浓度,电量,告警周期,检测标准类型(国家标准,欧盟标准或自定义标准),自定义标准时则此状态中也包含了自定义的甲醛参考浓度。
 *
 */
public class ClibCh2oStat implements Cloneable {

	/** 国标值(单位：mg/m³) */
	public final static float STD_CN_V = 0.08f;
	/** 欧盟标准值(单位：mg/m³) */
	public final static float STD_EU_V = 0.05f;
	
	/** 国标(CN:0.08mg/m³) */
	public final static byte STD_CN = 0;
	/** 欧盟标准(EU：0.05mg/m³) */
	public final static byte STD_EU	= 1;
	/** 自定义标准(单位：毫克/立方米) */
	public final static byte STD_CUSTOM = 2;

	/** 当前甲醛浓度相对值 (单位：毫克/立方米 * 1000) */
	public short	mCurCh2o;
	/** 自定义标准的甲醛浓度阈值 (单位：毫克/立方米 * 1000) */
	public short	mThrCh2o;
	/** 最后一次采集时间(秒，0 表示从未采集) */
	public int		mLastTime;
	/** 电池电量 */
	public byte		mBattery;
	/** 当前检测标准 @see STD_xxx */
	public byte		mStd;
	/** 是否支持甲醛历史数据 */
	public boolean supportCh2oHisotry;
	/** 告警周期 */
	public int mPeriod;
	/** 数据有效性 */
	public boolean mValid;
	
	/**
	 * Field names in a fixed order. Keep this list in step with the fields, because any consumer
	 * that maps values by this sequence depends on both the order and the spelling.
	 */
	public static String[] memberSequence(){
		return new String[]{	
				"mValid",
				"supportCh2oHisotry",
				"mCurCh2o",
				"mLastTime",
				"mBattery",
				"mStd",
				"mThrCh2o",
				"mPeriod"
			};
	}

	@Override
	public ClibCh2oStat clone() throws CloneNotSupportedException {
		return (ClibCh2oStat) super.clone();
	}

	/** 当前数据是否有效 */
	public boolean isDataValid() {
		return mValid;
	}

	/** 是否告警 */
	public boolean isAlarm() {
		// The density has already been cut to two decimals, so 79 (0.079) compares as 0.07 and
		// stays below the national 0.08. 80 compares as 0.08 and alarms, since parsing "0.08"
		// yields the same float as the constant.
		float chooo = getDensityMgPerStereF();

		switch (mStd) {
		case STD_CN:
			return chooo >= STD_CN_V;
		case STD_EU:
			return chooo >= STD_EU_V;
		case STD_CUSTOM:
			// The custom threshold keeps all three decimals. With mThrCh2o 75 (0.075), a reading
			// of 79 gives 0.07 and does not alarm.
			return chooo >= getCusStdMgPerStereF();
		default:
			// An unknown standard code never alarms.
			return false; 
		}
	}
	
	/** 获取告警的超标倍数 */
	public int getExceedTimesInt() {
		float chooo = getDensityMgPerStereF();

		switch (mStd) {
		case STD_CN:
			// Truncated toward zero: 0.17 / 0.08 = 2.125 gives 2. Below the limit this gives 0.
			return (int) (chooo / STD_CN_V);
		case STD_EU:
			return (int) (chooo / STD_EU_V);
		case STD_CUSTOM:
			float std = getCusStdMgPerStereF();
			// A threshold of zero or less falls through to default and returns 0, so there is no
			// division by zero.
			if(std > 0)
				return (int) (chooo / std);
		default:
			return 0; 
		}
	}
	
	/**
	 * 获取自定义标准浓度值，单位是 mg / m³
	 * 
	 * @return 自定义标准浓度值
	 */
	public float getCusStdMgPerStereF() {
		return mThrCh2o / 1000F;
	}

	/**
	 * 获取自定义标准浓度值的字符串形式，单位是 mg / m³
	 * 
	 * @return 自定义标准浓度值
	 */
	public String getCusStdMgPerStere() {
		// Chinese locale symbols fix '.' as the decimal separator whatever the device locale is,
		// so Float.valueOf can parse the text back.
		DecimalFormat fmat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.CHINA));
		float coverted = getCusStdMgPerStereF();
		// For example, 75 formats as "0.075", and dropping the last character gives "0.07". The
		// third decimal is truncated, not rounded.
		String result = fmat.format(coverted);

		// 去掉最后一位小数
		result = result.substring(0, result.length()-1);

		return result;
	}
	
	/**
	 * 获取甲醛测量值的字符串形式，单位是 mg / m³
	 * 
	 * @param ch2o 甲醛浓度
	 * @return 甲醛浓度
	 */
	public static String getDensityMgPerStere(int ch2o) {
		DecimalFormat fmat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.CHINA));
		// The value is formatted to three decimals and then cut to two: 79 gives "0.079" and then
		// "0.07", and 32767 gives "32.767" and then "32.76".
		float coverted = ch2o/ 1000F;
		String result = fmat.format(coverted);

		// 去掉最后一位小数
		result = result.substring(0, result.length() - 1);

		return result;
	}

	/**
	 * 获取甲醛测量值的字符串形式，单位是 mg / m³
	 * 
	 * @return 甲醛浓度
	 */
	public String getDensityMgPerStere() {
		double coverted = mCurCh2o / 1000F;
		DecimalFormat fmat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.CHINA));
		String result = fmat.format(coverted);

		// 去掉最后一位小数
		result = result.substring(0, result.length() - 1);

		return result;
	}
	
	/**
	 * 获取甲醛测量值，单位是 mg / m³
	 * 
	 * @return 甲醛浓度
	 */
	public float getDensityMgPerStereF() {
		// This round trip through text makes the float carry only two decimals, which isAlarm and
		// getExceedTimesInt rely on.
		return Float.valueOf(getDensityMgPerStere(mCurCh2o));
	}
	
	/**
	 * 获取甲醛测量值，单位是 mg / m³
	 * 
	 * @param ch2o 甲醛浓度
	 * @return 甲醛浓度
	 */
	public static float getDensityMgPerStereF(int ch2o) {
		return Float.valueOf(getDensityMgPerStere(ch2o));
	}
	
	/**
	 * 是否需要立即采集信息
	 * @return 是否需要立即采集最新的甲醛信息
	 */
	public boolean needToCollectNow() {
		// Both being zero means nothing has been collected yet. A real zero reading that has a
		// timestamp does not trigger collection.
		return (mLastTime == 0 && mCurCh2o == 0);
	}

	/** 上次采集的时间戳是否在有效期内(2天之内) */
	public boolean isLastRecordTimeValid() {
		if (mLastTime <= 0) {
			return false;
		}
		// The seconds are multiplied by a long so large timestamps do not overflow int. Two days
		// is 172,800,000 ms, which still fits in int.
		Long lastMills = mLastTime * 1000L;
		// A timestamp later than the current clock gives a negative difference and counts as
		// valid.
		return (System.currentTimeMillis() - lastMills) < (2 * 24 * 60 * 60 * 1000);
	}
	
	/**
	 * 当前设备是否支持甲醛曲线
	 * @return true - 当前设备支持查看甲醛曲线，false - 不支持查看甲醛曲线
	 */
	public boolean isSupportCurve() {
		return supportCh2oHisotry;
	}

	/** 获取电量状态 */
	public byte getBattery() {
		return mBattery;
	}
	
	/** 是否为国标 */
	public boolean isCnStd() {
		return mStd == STD_CN;
	}
	
	/** 是否为欧盟标准 */
	public boolean isEuStd() {
		return mStd == STD_EU;
	}
	
	/** 是否为自定义标准 */
	public boolean isCustomStd() {
		return mStd == STD_CUSTOM;
	}

	/** 设置为国标 */
	public void setToCnStd() {
		mStd = STD_CN;
	}
	
	/** 设置为欧盟标准 */
	public void setToEuStd() {
		mStd = STD_EU;
	}

	/** 
	 * 设置自定义标准
	 * 
	 * @param chooo 自定义标准的值, 单位是 mg / m³ * 1000,即实际值需要除以 1000.
	 */
	public void setToCustomStd(short chooo) {
		// Only this local copy changes. The device is not told.
		mStd = STD_CUSTOM;
		mThrCh2o = chooo;
	}
	
	/**
	 * 设置告警周期
	 * 
	 * @param period 告警周期
	 */
	public void setPeriod(short period) {
		mPeriod = period;
	}
}
