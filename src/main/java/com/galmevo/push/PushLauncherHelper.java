/*
 * Turns a push-notification tap, given as a Bundle of slave and master serials, into opening the
 * matching device's page. shortcutEnterance picks a serial, then either jumps at once through
 * checkAndJumpPage or posts a 6-second main-thread timeout that retries the same check and
 * otherwise shows a toast. getDevHandle and fastLoginDev resolve the device and its handle,
 * logging in by serial when the device is unknown. The static isInTask flag turns overlapping taps
 * into no-ops until a finish, a toast or a successful jump clears it.
 */
package com.galmevo.push;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galmevo.alarm.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.PushInterface;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.BaseApplication;
import com.galmevo.base.push.PushMessage;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.push.impl.CommPushNotifyInterface;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.tools.Log;

public final class PushLauncherHelper implements PushInterface {
	private static int INVAILD_HANDLE = -1;
	private long mSlaveSn;
	private long mMasterSn;
	/**
	 * Slave serial when nonzero, else the master serial; 0 rejects the tap.
	 */
	private Long mDevSn = 0L;
	private BaseDev mBasedev;
	/**
	 * Reset to 0 for each accepted tap; fastLoginDev stores its raw login result here, even a
	 * failing one.
	 */
	private int mHandle = 0;
	
	private static final int CHECK_TOTAL_TIME = 6000;
	
	/**
	 * Static, so it is shared by all instances; it is only set once a nonzero serial is accepted.
	 */
	private static boolean isInTask = false;
	/**
	 * Bound to the main looper, so the timeout and any page jump it triggers run on the UI thread.
	 */
	private Handler mLookupDevHandler = new Handler(Looper.getMainLooper());
	private Runnable mLookupRunnable = new Runnable() {
		
		@Override
		public void run() {
			Log.Tools.e("check launcher overtime : " +
					"sn " + String.valueOf(mDevSn));
			// Last attempt after 6000 ms; false means a device was resolved but is offline or
			// lacks CommPushNotifyInterface, and overTime shows a toast only for the offline case.
			if (!checkAndJumpPage(true)) {
				overTime();
			}
			finish();
		}
	};
	
	private void lookupDevice () {
		Log.Tools.d("check launcher start : sn " + mDevSn);
		
		// Keeps at most one pending timeout.
		mLookupDevHandler.removeCallbacksAndMessages(null);
		mLookupDevHandler.postDelayed(mLookupRunnable, CHECK_TOTAL_TIME);
	}
	@Override
	public boolean shortcutEnterance(Bundle bundle) {
		if (bundle != null) {
			// A second tap while a lookup is pending still returns true, so the caller treats it as
			// handled; the serial numbers being looked up stay those of the first tap.
			if(isInTask) {
				Log.Tools.d("splash helper is still in working");
				return true;
			}
			mSlaveSn = bundle.getLong(PushManager.PUSH_DEV_SN);
			mMasterSn = bundle.getLong(PushManager.PUSH_DEV_MASTER_SN);
		} else {
			// 不是推送消息通知启动
			return false;
		}
		Log.Tools.d("launcher start shortcutEntrance");
		mDevSn = getDevSn();
		mHandle = 0;
		if(mDevSn != 0 ) {
			isInTask = true;
		} else {
			Log.Tools.d("launcher shortcutEntrance invalid");
			return false;
		}
		// A cold start always waits the 6 seconds; a running app tries the jump first.
		boolean isRunning = ((PushManager)PushManager.getInstance()).isAppRunning();
		if(isRunning) {
			if(checkAndJumpPage(true)) {
				return true;
			} else {
				lookupDevice();
			}
		} else {
			lookupDevice();
		}
		return true;
	}
	

	private boolean checkAndJumpPage(boolean isFirst) {
		mHandle = getDevHandle(isFirst);
 		// A missing device or failed login counts as handled: returning true stops callers from
 		// scheduling the timeout or calling overTime.
 		if(mHandle == INVAILD_HANDLE || mBasedev == null) {
			invalidShortcut();
			Log.Tools.d("check launcher finish : " +
					"invalid sn " + mDevSn);
			finish();
			return  true;
		}
		
		Log.Tools.d("check launcher finish : " +
				"sn " + mDevSn + 
				",dev = " + mBasedev);
		
		if (mBasedev instanceof CommPushNotifyInterface
				&& mBasedev.isOnline()) {
			isInTask = false;
			CommPushNotifyInterface notifyIf = (CommPushNotifyInterface) mBasedev;
			gotoDevFragment(notifyIf.getCommPushNotifyMessage());
			finish();
			return true;
		}
		
		return false;
	}
	
	private void gotoDevFragment(PushMessage message) {
		if (message == null) {	// 这个原来就不应该发生
			Log.Clib.e("notify message is null");
			return;
		}
		
		if (message == null) {	// 原因同上
			return;
		}
		Bundle data = new Bundle();
		data.putInt("bf.k.handle", message.mHandle);
		data.putString("ba.k.fn", message.mGotoPage);
		data.putString("key.tab.idx.name", message.mGotoChildPage);
		data.putString("key.tab.idx.item.name", 
				message.mGotoTabItemName);
		
		final String fragmentName = message.mGotoPage;
		if (fragmentName != null) {
			SimpleActivity.startFragmentSingleTop(BaseApplication.getGlobalContext(), 
					fragmentName, data);
		}
	}
	
	private int  getDevHandle(boolean isFirst) {
		// Starts from mHandle, which is 0 on a fresh tap; e.g. login returns 7 and the device is
		// found offline, so the timeout retry, still not finding it by serial, reuses 7 without
		// logging in again.
		int handle = mHandle;
		if(isFirst) {
			mBasedev = UiShareData.sApiFactory.getDev(mDevSn);
			if(mBasedev != null) {
				handle = mBasedev.getHandle();
			} else {
				// Attempts the prior login only when this tap has no positive handle yet.
				if (handle <= 0) {
					handle = fastLoginDev();
				}
				
				if(handle != INVAILD_HANDLE) {
					mBasedev = UiShareData.sApiFactory.getDev(handle);
				}
			}
		} else {
			handle = mHandle;
			mBasedev = UiShareData.sApiFactory.getDev(handle);
		}
		return handle;
	}
	
	private int fastLoginDev() {

		// With both serials set, the slave login runs second and overwrites the master's handle.
		if (mMasterSn != 0) {
			mHandle = Clib.jniPriorLogin(mMasterSn);
		}
		if (mSlaveSn != 0) {
			mHandle = Clib.jniPriorLogin(mSlaveSn);
		}
		Log.Tools.d("launcher get mHandle=" + mHandle);
		// A login result of 0 or less maps to INVAILD_HANDLE, and nothing is recorded.
		if(mHandle > 0) {
			ShareData.sDataManager.setShortcutDev(mHandle, mDevSn);
		}else {
			return INVAILD_HANDLE;
		}
		return mHandle;
	}
	
	private long getDevSn() {
		long devSn = 0;
		if (mSlaveSn == 0) {
			devSn = mMasterSn;
		} else {
			devSn = mSlaveSn;
		}
		return devSn;
	}
	
	public void release() {
		if(mLookupDevHandler != null) {
			Log.Tools.d("launcher release mLookupDevHandler");
			mLookupDevHandler.removeCallbacks(mLookupRunnable);
		}
	}
	
	private void finish() {
		release();
		isInTask = false;
	}
	
	private void invalidShortcut() {
		String toastMsg = ThemeManager.getString(R.string.bsvw_config_not_found_dev);
		AlertToast.showAlert(BaseApplication.getGlobalContext(), toastMsg);	
		isInTask = false;
	}
	
	private void devOfflineShortcut() {
		String toastMsg = ThemeManager.getString(R.string.bsvw_comm_device_offline);
		AlertToast.showAlert(BaseApplication.getGlobalContext(), toastMsg);
		isInTask = false;
	}
	
	private void overTime () {
		// An online device lands here only when it lacks CommPushNotifyInterface, and no toast is
		// shown then.
		if (mBasedev == null) {
			invalidShortcut();
		} else if (!mBasedev.isOnline()) {
			devOfflineShortcut();
		} else {
			// 这里的用户才是合法用户，设备在线
		}
	}
}
