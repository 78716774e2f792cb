/*
 * Holds one Wukong device's last-known state as public fields, which the device layer fills in by
 * name in the order memberSequence() gives, counting inherited fields too. clone() makes a deep
 * copy of each nested state object. getDevAppliTypeData() reports whether the device is on from
 * the work state. createDevInterface() passes this info to a static, replaceable DevGenerator,
 * whose default picks the device class from the digest's extension type.
 */
package com.galmevo.wukong.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibDevErrInfo;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibMsgConfig;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukong.dev.WukongBSDev;
import com.galmevo.wukong.dev.WukongDev;

/**
 * 存储具体子设备信息的类 非协议
 * 存储设备状态的信息类各自单独定义和解析
 * 在定义子设备信息类的同时，必须按信息类内的成员变量对{@link #memberSequence()}进行实现，
 * 需按序返回全部的成员变量名
 *
 */

public class WukongInfo extends WifiDevInfo {
	/**
	 * Shared by every WukongInfo instance. WukongEnhInfo declares its own private generator and
	 * overrides createDevInterface(), so replacing this one does not change how enhanced devices
	 * are built.
	 */
	private static DevGenerator sDevGenerator = new DevGenerator() {

		@Override
		public DevInterface createDevInterface(DevInfoInterface devInfo) {
			WukongInfo info = (WukongInfo) devInfo;
			// A missing digest gives extension type 0 and so the default WukongDev. For example,
			// type 50 gives WukongBSDev, and types 0 or 7 give WukongDev.
			ClibDevDigest dig = info.getDigest();
			//获取扩展类型
			int exttype = dig != null ? dig.getExttype() : 0;
			// 扩展类型 2 和 50 使用 WukongBSDev，其余为 WukongDev
			switch (exttype) {
				case 2:
				case 50: return new WukongBSDev(info);
				default: return new WukongDev(info);
			}
		}
	};

	/**
	 * 修改设备构建器，返回的子类实例需要继承WukongDev
	 */
	public static void setDevGenerator(DevGenerator generator) {
		// Only later createDevInterface() calls use the new generator. Objects built earlier keep
		// their class.
		sDevGenerator = generator;
	}

	/***
	 * 按顺序返回WukongInfo类的所有需从设备接口所请求到的数据的变量名
	 * 包括它所继承父类中的变量
	 * ***/
	public static String[] memberSequence(){
		// Each name must match a declared field exactly, and the order matters. WukongEnhInfo's
		// list keeps all of these in the same relative order and inserts its own fields among
		// them. A new array is built on each call.
		return new String[]{
				"mDigest",				//摘要
				"mCommonInfo",			//通用
				"mRoomTemp",			//温度测量值
				"mIsWorkStateValid",	//工作状态是否有效
				"mWorkState",			//工作状态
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
				"mErrInfo",				//设备故障通知	底层属性 非协议
		};
	}

	/**
	 * 温度测量值
	 */
	public int mRoomTemp;

	/**
	 * 工作状态是否有效
	 */
	public boolean mIsWorkStateValid;
	/**
	 * 工作状态
	 */
	public ClibWukongWorkState mWorkState;
	/**
	 * 红外装置检测 遥控对码
	 */
	public ClibWukongIr mIr;
	/**
	 * 地理化开关设置
	 */
	public ClibWukongSmart mSmart;
	/**
	 * 修正值
	 */
	public ClibWukongAdjust mAdjust;
	/**
	 * 板子Led和夜灯
	 */
	public ClibWukongLed mLed;
	/**
	 * 电量信息
	 */
	public ElectricInfo mElectricInfo;
	/**
	 * 定时参数协议
	 */
	public ClibWukongTimerInfo mTimerInfo;
	/**
	 * 是否支持语音下发	控制当前室内机
	 */
	public boolean mIsSupportShortcutPower;
	/**
	 * 语音下发	控制当前室内机
	 */
	public ClibShortcutPower mShortcutPower;
	/**
	 * 是否支持消息配置
	 */
	public boolean mIsSupportMsgConfig;
	/**
	 * 消息配置
	 */
	public ClibMsgConfig mMsgConfig;
	/**
	 * 是否支持历史记录
	 */
	public boolean mIsSupportHisRecd;
	/**
	 * 设备故障通知
	 */
	public ClibDevErrInfo mErrInfo;

	/**
	 * 获取设备是否支持历史功能
	 * @return true or false
	 */
	public boolean isIsSupportHisRecd() {
		return mIsSupportHisRecd;
	}

	public int getRoomTemp() {
		return mRoomTemp;
	}

	public boolean isWorkStateValid() {
		return mIsWorkStateValid;
	}

	public ClibWukongWorkState getWorkState() {
		return mWorkState;
	}

	public ClibWukongIr getIr() {
		return mIr;
	}

	@Override
	public WukongInfo clone() {
		WukongInfo cloneObj = null;
		try {
			// Each nested object below is cloned only when non-null, so a null field stays null in
			// the copy.
			cloneObj = (WukongInfo) super.clone();
			cloneObj.mWorkState = mWorkState == null ? null : mWorkState.clone();
			cloneObj.mIr = mIr == null ? null : mIr.clone();
			cloneObj.mSmart = mSmart == null ? null : mSmart.clone();
			cloneObj.mAdjust = mAdjust == null ? null : mAdjust.clone();
			cloneObj.mLed = mLed == null ? null : mLed.clone();
			cloneObj.mElectricInfo = mElectricInfo == null ? null : mElectricInfo.clone();
			cloneObj.mTimerInfo = mTimerInfo == null ? null : mTimerInfo.clone();
			cloneObj.mShortcutPower = mShortcutPower == null ? null : mShortcutPower.clone();
			cloneObj.mMsgConfig = mMsgConfig == null ? null : mMsgConfig.clone();
			cloneObj.mErrInfo = mErrInfo == null ? null : mErrInfo.clone();
		} catch (CloneNotSupportedException e) {
			// If super.clone() throws, cloneObj is still null and null is returned. If a nested
			// clone throws, the copy is returned with the fields after it not yet replaced.
			e.printStackTrace();
			Log.Clib.e("clone WukongInfo fail, e = " + e.getMessage());
		}
		return cloneObj;
	}

	@Override
	public DevInterface createDevInterface() {
		return sDevGenerator.createDevInterface(this);
	}

	@Override
	@NonNull
	public DevAppliType getDevAppliType() {
		// Always TEMP_CONTROL, whatever the extension type or state.
		return DevAppliType.TEMP_CONTROL;
	}

	@Override
	public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
		ClibWukongWorkState workState = getWorkState();
		// False when the device is offline, when no work state has arrived yet, or when the work
		// state reports off.
		data.setData(isOnline()
				&& workState != null
				&& workState.isOnoff());
	}
}
