/*
 * Chooses one push channel for the phone, keeps its registration token, and routes notification
 * taps into the app. registerPush maps Build.MANUFACTURER to a vendor push class and falls back to
 * JPush when there is none or its registration fails; setRegId then persists the token and has
 * PushConfigManager clear registrations on first run or when the token changed.
 * commNotifyEnterance parses a tap's serials and either hands them to the registered PushInterface
 * while an activity is alive or starts the launcher activity carrying them. getInstance lazily
 * creates the shared instance holding the phone type, push object and token.
 */
package com.galmevo.push;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.app.BaseApplication;
import com.galmevo.push.huawei.HuaweiPush;
import com.galmevo.push.jpush.JPush;
import com.galmevo.push.vivo.VivoPush;
import com.galmevo.push.xiaomi.MiPush;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

public class PushManager {
		/**
		 * Channel codes kept in mPhoneType; getPhoneType never returns TYPE_PHONE_UNKNOW.
		 */
		public static byte TYPE_PHONE_UNKNOW = 0x00; // 未知手机
		public static byte TYPE_PHONE_HUAWEI = 0x01; // 华为手机
		public static byte TYPE_PHONE_MI = 0x02; // 小米手机
		public static byte TYPE_PHONE_OPPO = 0x03; //oppo手机
		public static byte TYPE_PHONE_VIVO = 0x04; //vivo手机
		public static byte TYPE_PHONE_JIGUANG= 0x05; //第三方手机
		private static PushManager instance;//推送管理器实例
		private PushConfigManager mPushConfigManager;//推送配置管理
		private BasePush mPush;//具体的推送类
		private byte mPhoneType = TYPE_PHONE_UNKNOW;//当前手机类型：华为，小米
		private String mRegId;//注册反馈的regid 
		/**
		 * Shared-preferences key of the last saved token.
		 */
		public static String KEY_PUSH_TOKEN = "ksy_push_token";//存在preference的token key值
		public static String KEY_IS_FIRST_RUN = "ksy_is_first_run";
		/**
		 * Bundle keys for the slave and master serials, read back by PushLauncherHelper.
		 */
		public static String PUSH_DEV_SN = "dev_sn";
		public static String PUSH_DEV_MASTER_SN = "dev_master_sn";
	  /**
     * @Description:获取一个推送管理实例
     * @return PushManager
     */
		public static PushManager getInstance() {
			if (instance == null) {
				instance = new PushManager();
			}
			return instance;
		}

    /**
     * @Description:设置推送配置的管理类
     * @param mPushConfigManager 推送配置的管理类
     * @return void
     */
		public void setmPpushConfigManager(PushConfigManager mPushConfigManager) {
			this.mPushConfigManager = mPushConfigManager;
		}
		 /**
     * @Description:获取当前的的  推送配置的管理类
     * @return PushConfigManager
     */
		public PushConfigManager getmPpushConfigManager() {
			return this.mPushConfigManager;
		}
		
		public PushManager() {
			mPushConfigManager = new PushConfigManager(); 
		}
		
		/**
     * @Description:获取当前的手机类型
     * @return byte
     */
		public byte getmPhoneType() {
			return mPhoneType;
		}
		 /**
     * @Description:注册当前手机对应的推送
     * @return void
     */
		public void registerPush(){
			mPhoneType = getPhoneType();
			if(mPhoneType == TYPE_PHONE_MI) {
				mPush = new MiPush();
			}else if(mPhoneType == TYPE_PHONE_HUAWEI) {
				mPush = new HuaweiPush();
			}else if(mPhoneType == TYPE_PHONE_OPPO) {
				mPush = new VivoPush();
			}else if (mPhoneType == TYPE_PHONE_VIVO) {
				mPush = new VivoPush();
			}
			
			//如果上述厂商推送注册失败，再注册极光推送
			if (mPush == null || !mPush.registerPush()) {
				mPhoneType = TYPE_PHONE_JIGUANG;
				mPush = new JPush();
				boolean isRegisterSucc = mPush.registerPush();
				String lastRegId = StoreManager.getInstance().
						getDefaultSharedPrfInterface().take(KEY_PUSH_TOKEN, "");
				Log.Tools.e("Push "
						+ "     Jiguang get from phone token is : "+lastRegId);
				// The token from an earlier run is reapplied only if it is non-empty and JPush
				// registration succeeded.
				if (!SysUtils.Text.isEmpty(lastRegId)&&isRegisterSucc) {
					PushManager.getInstance().setRegId(lastRegId,PushManager.TYPE_PHONE_JIGUANG);
				}
			}
			Log.Tools.d("Push      getPushType   type="+mPhoneType);

		}
		 /**
     * @Description:获取当前的手机类型
     * @return byte
     */
		private byte getPhoneType() {
			// Defaulting to JIGUANG means an unmatched manufacturer gets no vendor class; matching
			// ignores case.
			byte type = TYPE_PHONE_JIGUANG;
			//如果为小米系统
			if(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
				type = TYPE_PHONE_MI;
			}else if(Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
				type = TYPE_PHONE_HUAWEI;
			}else if(Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
				type = TYPE_PHONE_VIVO;
			}else if(Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
				type = TYPE_PHONE_OPPO;
			}
			Log.Tools.d("getPhoneType   type="+type);
			return type;
		}

		 /**
     * @Description:设置当前的regId
     * @param regId 注册反馈的regid
     * @param phoneType 手机类型
     * @return void
     */
		public void setRegId(String regId,int phoneType) {
			// E.g. a token tagged TYPE_PHONE_MI while mPhoneType is TYPE_PHONE_JIGUANG is dropped
			// without storing anything.
			if(phoneType != PushManager.getInstance().getmPhoneType()) {
				return;
			}
			this.mRegId = regId;
			// Read before the save below, so lastRegId is still the previous token for the change
			// test.
			String lastRegId = StoreManager.getInstance().
					getDefaultSharedPrfInterface().take(KEY_PUSH_TOKEN, "");
			if(!SysUtils.Text.isEmpty(regId) &&
					(!regId.equals(lastRegId))) {
				StoreManager.getInstance().getDefaultSharedPrfInterface().
					save(PushManager.KEY_PUSH_TOKEN, regId);
			}
			
			// Defaults to true until it is saved as false below, so the first-run branch runs once
			// per preferences store.
			Boolean isRunFirst =  (Boolean)StoreManager.getInstance().
					getDefaultSharedPrfInterface().take(KEY_IS_FIRST_RUN, true);
			
			if(isRunFirst) {
				getmPpushConfigManager().delAllRegisterByToken(mRegId);
				StoreManager.getInstance().getDefaultSharedPrfInterface().
				save(KEY_IS_FIRST_RUN, false);
			}else {
				//存在token，并且手机上报的token与存的token不一致
				if(!SysUtils.Text.isEmpty(lastRegId) && (!regId.equals(lastRegId))) {
					getmPpushConfigManager().
							delAllRegisterByToken(mRegId);
				}else{
					getmPpushConfigManager().initDBInvalidSn();	
				}
			}
		}

		 /**
     * @Description:获取当前的regId
     * @return String
     */
		public String getRegId(){
			return this.mRegId;
		}
        
		 /**
     * @Description:通知入口
     * @param sn 设备sn
     * @param masterSn 主设备sn
     * @param phoneType 手机类型
     * @return void
     */
		public void commNotifyEnterance(String sn,String masterSn,int phoneType) {
			try {

				// A null or non-numeric serial throws NumberFormatException, which the catch below
				// logs, and the tap is dropped.
				long devSn = Long.valueOf(sn);
				long masterDevSn = Long.valueOf(masterSn);
				Bundle bundle = new Bundle();
				bundle.putLong(PushManager.PUSH_DEV_SN, devSn);
				bundle.putLong(PushManager.PUSH_DEV_MASTER_SN, masterDevSn);
				// If no PushInterface is registered, the tap is ignored.
				if(isAppRunning()) {
	                //程序在打开
					if(UiShareData.sPushInterface != null) {
						UiShareData.sPushInterface.shortcutEnterance(bundle);
					}
				}else {
					//程序不在运行
					Intent targetIntent = BaseApplication.getGlobalContext().
							getPackageManager().getLaunchIntentForPackage(
							BaseApplication.getGlobalContext().getPackageName());
					targetIntent.putExtra(
							"ba.k.push", bundle);
					// Only the JPush and unknown channels add a new task, a task reset and the
					// launcher category; vendor channels use the launch intent's own flags.
					if(phoneType == TYPE_PHONE_UNKNOW || phoneType == TYPE_PHONE_JIGUANG) {
						targetIntent.setFlags(
								Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						targetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					}
					BaseApplication.getGlobalContext().startActivity(
							targetIntent);
				}
			}catch(Exception e) {
				Log.Tools.e(
						"PushLauncherHelper     getSn failed:" + e.getMessage());
			}
		}

       /**
     * @Description:判断当前程序是否活跃
     * @return boolean
     */
		public boolean isAppRunning() {
			// Uses the app's own ActivityManager, not the platform's; one or more tracked
			// activities means the app is running.
			ActivityManager activityManager = ActivityManager.getInstance();
			if (activityManager != null
					&& activityManager.getAllActivity().size() > 0) {
				return true;
			}
			return false;
		}
		
		/**
     * @Description:取消注册所有推送
     * @return void
     */
		public void unRegisterPush() {
			// No-op until registerPush has chosen a push object.
			if (mPush != null) {
				mPush.unRegisterPush();
			}
		}
}
