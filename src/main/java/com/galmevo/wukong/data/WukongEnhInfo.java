package com.galmevo.wukong.data;

import com.galmevo.commonaircon.data.ClibCmac24HourRecord;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukong.dev.WukongENHDev;

/**
 * 悟空增强型
 */

public class WukongEnhInfo extends WukongInfo {
	/**
	 * Default builder. The cast assumes devInfo is a WukongEnhInfo; any other type throws
	 * ClassCastException.
	 */
	private static DevGenerator sDevGenerator = new DevGenerator() {

		@Override
		public DevInterface createDevInterface(DevInfoInterface devInfo) {
			WukongEnhInfo info = (WukongEnhInfo) devInfo;
			return new WukongENHDev(info);
		}
	};

	/**
	 * 修改设备构建器
	 */
	public static void setDevGenerator(DevGenerator generator) {
		// Static, so the new builder applies to every later createDevInterface call on any
		// WukongEnhInfo.
		sDevGenerator = generator;
	}

	/**
	 * Extends the WukongInfo list with mTempRecord, mHumRecord, mHisRecdInfo and the three
	 * enhanced fields. It must still name every field, including inherited ones, in order.
	 */
	public static String[] memberSequence(){
		return new String[]{
				"mDigest",				//摘要
				"mCommonInfo",			//通用
				"mRoomTemp",			//温度测量值
				"mIsWorkStateValid",	//工作状态是否有效
				"mWorkState",			//工作状态
				"mTempRecord",			//温度区间记录值
				"mHumRecord",			//湿度区间记录值
				"mIr",					//红外装置检测 遥控对码
				"mSmart",				//地理化开关设置
				"mAdjust",				//修正值
				"mLed",					//通知Led和夜视灯
				"mElectricInfo",		//电量信息
				"mTimerInfo",			//定时参数协议
				"mIsSupportShortcutPower", //是否支持下发语音 底层属性 非协议
				"mShortcutPower",		   //语音下发	控制当前室内机 底层属性 非协议
				"mIsSupportMsgConfig",	 //是否支持消息配置	底层属性 非协议
				"mMsgConfig",			  //消息配置	底层属性 非协议
				"mIsSupportHisRecd",	 //是否支持历史记录 底层属性 非协议
				"mHisRecdInfo",			 //历史记录信息	底层属性 非协议
				"mErrInfo",				 //设备故障通知	底层属性 非协议
				"mPairRc",				//遥控配对
				"mRootHum",				//根测量湿度
				"mIsSupportLearnNoMatch", //是否支持转发码学习
		};
	}

	/**
	 * 是否支持转发红外指令
	 */
	public boolean mIsSupportLearnNoMatch;
	/**
	 * 温度区间记录值
	 */
	public ClibCmac24HourRecord mTempRecord;
	/**
	 * 湿度区间记录值
	 */
	public ClibCmac24HourRecord mHumRecord;
	/**
	 * 历史记录信息
	 */
	public ClibWukongHisRecdInfo mHisRecdInfo;
	/**
	 * 当前遥控参数
	 */
	public ClibWukongPairRc mPairRc;
	/**
	 * 湿度值
	 */
	public int mRootHum;

	public int getRootHum() {
		return mRootHum;
	}

	public ClibWukongPairRc getPairRc() {
		return mPairRc;
	}

	@Override
	public WukongEnhInfo clone() {
		// super.clone() already deep-copies the inherited members, so only the members declared
		// here are copied.
		WukongEnhInfo cloneObj = (WukongEnhInfo) super.clone();
		try {
			cloneObj.mPairRc = mPairRc == null ? null : mPairRc.clone();
			cloneObj.mTempRecord = mTempRecord == null ? null : mTempRecord.clone();
			cloneObj.mHumRecord = mHumRecord == null ? null : mHumRecord.clone();
			cloneObj.mHisRecdInfo = mHisRecdInfo == null ? null : mHisRecdInfo.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return cloneObj;
	}

	@Override
	public DevInterface createDevInterface() {
		return sDevGenerator.createDevInterface(this);
	}
}
