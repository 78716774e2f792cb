/*
 * Shows a control page for a lock slave device. initDatas resolves the device from mHandle, and
 * refreshPageUi redraws the open button, battery view and temporary-password button from that
 * device's state. On resume it starts a 15-minute page timer that closes the page, sends sample
 * control 103 and subscribes to kit events; pause cancels both timers and unsubscribes. Unlocking
 * is enabled only while the master gateway reports a LAN connection. After each accepted open
 * request the button stays disabled for 2 seconds, tracked by mControlLocked, which the timers and
 * refreshPageUi all read or write.
 */
package com.galmevo.htllock.ui;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.HtlLockEventMapper;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibHtlLockSetPin;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;

public class HtlLockControlFragment extends BaseFragment implements KitEventHandler {
	private static final int DELAY_TIME_CONTROL = 2*1000;//2秒
	private static final int DELAY_TIME_PAGE = 15*60*1000;//15分钟
	private TextView mTxtLockTips = null;
	private Button mBtnOpenLock = null;
	private SlashBatteryView mSbvPower = null;
	private Button mBtnConfigTempPwd = null;
	private Button mBtnLookTempPwd = null;

	private HtlLockSlave mHtlLockSlave = null;
	/**
	 * Set on resume and on each pin reply, but not read anywhere in this class.
	 */
	private long mLastQueryPin = 0;// 上次轮询口令时间
	/**
	 * Filled only when a pin reply arrives with a valid pin; otherwise it is reset to an empty
	 * string.
	 */
	private String mLastPinDesc = null;// 口令描述

	private Handler mHandler = new Handler();
	/**
	 * True from registerControlTimer until the control timer fires or is cancelled; refreshPageUi
	 * reads it so a redraw does not re-enable the button early.
	 */
	private boolean mControlLocked = false;// 控制定时器等待中

	/**
	 * 页面定时器，控制界面自动关闭，DELAY_TIME_PAGE 后自动关闭页面
	 */
	private Runnable mRunPageTimer = new Runnable() {
		@Override
		public void run() {
			Log.Fragment.d("The page timer finish the current page.");
			finish();
		}
	};

	/**
	 * 控制定时器，防止连点操作，控制按钮 DELAY_TIME_CONTROL 后恢复
	 */
	private Runnable mRunControlTimer = new Runnable() {
		@Override
		public void run() {
			Log.Fragment.d("The control timer restore the page.");
			mControlLocked = false;
			mBtnOpenLock.setBackgroundResource(R.drawable.hlck_selector_control_button);
			mBtnOpenLock.setEnabled(true);
		}
	};

	@Override
	protected void initField() {
		setImmerseTitle(false);
	}

	private void registerControlTimer() {
		// Removing any pending run first keeps only one control timer queued, so a second open
		// restarts the full 2-second wait.
		unRegisterControlTimer();
		mControlLocked = true;
		mHandler.postDelayed(mRunControlTimer, DELAY_TIME_CONTROL);
		Log.Fragment.d("Register the control timer.");
	}

	private void unRegisterControlTimer() {
		mHandler.removeCallbacks(mRunControlTimer);
		mControlLocked = false;
	}

	private void registerPageTimer() {
		// Cancelling first restarts the 15-minute countdown on every resume instead of stacking
		// finish calls.
		unRegisterPageTimer();
		mHandler.postDelayed(mRunPageTimer, DELAY_TIME_PAGE);
		Log.Fragment.d("Register the page timer.");
	}

	private void unRegisterPageTimer() {
		mHandler.removeCallbacks(mRunPageTimer);
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		registerPageTimer();
		// The query time is taken just before sending sample control 103, so it matches the
		// request sent on resume.
		mLastQueryPin = System.currentTimeMillis();
		mHtlLockSlave.ctrlSample((byte) 103, 0);
		// Three subscriptions are made: events 0–99 for this device, events 0–99 for its master,
		// and events 1100–1199 for this device; onCompatPause drops all of them with a single
		// unRegisterEvent(this).
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
		ShareData.sKitEventDispatcher.registerEvent(this, mHtlLockSlave.getMasterHandle(),
				0, 99);
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1100,
				1199);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		unRegisterPageTimer();
		unRegisterControlTimer();
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	@Override
	protected boolean initDatas() {
		BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
		// Returns false when the handle no longer maps to a HtlLockSlave; event handlers then skip
		// the refresh.
		if (dev == null || !(dev instanceof HtlLockSlave)) {
			return false;
		}

		if (mShowTitle) {
			mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
		}

		mHtlLockSlave = (HtlLockSlave)dev;
		return true;
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.hlck_fragment_control);

	}
	
	private boolean isLanDev() {
		boolean isLanDev = false;
		// Only an McbGwDev master can report a LAN link; any other master type, or a missing one,
		// counts as not on the LAN.
		BaseDev masterDev = UiShareData.sApiFactory.getDev(mHtlLockSlave.getMasterHandle());
		if (masterDev != null && masterDev instanceof McbGwDev) {
			isLanDev = ((McbGwDev)masterDev).isLanConnect();
		}
		return isLanDev;
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		checkDevOffline(mHtlLockSlave);
		
		if(isLanDev()) {
			mBtnOpenLock.setBackgroundResource(R.drawable.hlck_selector_control_button);
			// Stays disabled while a control timer is pending, so a refresh inside the 2-second
			// window cannot re-enable the button early.
			mBtnOpenLock.setEnabled(!mControlLocked);
			// The open button gets its click listener only here, so it reacts to clicks only after
			// a LAN refresh.
			setOnClickListener(mBtnOpenLock);
			mTxtLockTips.setVisibility(View.INVISIBLE);
		} else {
			mBtnOpenLock.setBackgroundResource(R.drawable.hlck_temp_lock_unable);
			mBtnOpenLock.setEnabled(false);
			mTxtLockTips.setVisibility(View.VISIBLE);
			// Cancelling the timer also clears mControlLocked, so the button is enabled on the
			// next LAN refresh.
			unRegisterControlTimer();
		}

		// setMacbeeV2Power's boolean result decides visibility; a false result hides the battery
		// icon but keeps its space.
		if (mSbvPower.setMacbeeV2Power(mHtlLockSlave.getBattery())) {
			mSbvPower.setVisibility(View.VISIBLE);
		} else {
			mSbvPower.setVisibility(View.INVISIBLE);
		}
		
		// With false, a valid pin leaves the button and mLastPinDesc unchanged, and only an
		// invalid or missing pin hides the button.
		refreshTempLock(false);
	}

	private void refreshTempLock(boolean log2Dlg) {
		ClibHtlLockSetPin pin = mHtlLockSlave.getLastPin();
		if (pin != null && pin.isDataValid()) {
			if (log2Dlg) {
				mLastPinDesc = HtlLockHelper.generateTempPwdDesc(pin);
				mBtnLookTempPwd.setVisibility(View.VISIBLE);
			}
		} else {
			mBtnLookTempPwd.setVisibility(View.GONE);
			mLastPinDesc = "";
		}
	}

	@Override
	protected void initView() {
		mTxtLockTips = (TextView) findViewById(R.id.txt_hlck_control_tip);
		mBtnOpenLock = (Button) findViewById(R.id.btn_hlck_open_lock);
		mSbvPower = (SlashBatteryView) findViewById(R.id.sbv_hlck_lock_power);
		mBtnLookTempPwd = (Button) findViewById(R.id.btn_hlck_look_temp_pwd);
		mBtnConfigTempPwd = (Button) findViewById(R.id.btn_hlck_control_temp_pwd);

		mBtnLookTempPwd.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);

		setOnClickListener(mBtnConfigTempPwd, mBtnLookTempPwd);
	}

	@Override
	public void onKitEventReceived(int eventId, int handle, int errorId) {
		UiUtils.Dev.logKitEvent(this, eventId, handle, errorId);
		switch (eventId) {
		case 1:
		case 2:
		case 3:
			// Events 1 to 3 only re-run the offline check, without a full redraw.
			checkDevOffline();
			break;
		case 4:
			// Event 4 re-reads the device first, because the handle may now map to a different
			// object or none.
			if (initDatas()) {
				refreshPageUi();
			}
			break;
		case HtlLockEventMapper.HTL_UNLOCK_OK:
			showAlert(ThemeManager.getString(R.string.hlck_open_lock_success));
			break;
		case HtlLockEventMapper.HTL_PIN_REPLY:
			mLastQueryPin = System.currentTimeMillis();
			if (initDatas()) {
				refreshTempLock(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		int id = view.getId();
		if (id == R.id.btn_hlck_open_lock) {
			controlOpenLock();
		} else if (id == R.id.btn_hlck_control_temp_pwd) {
			HtlLockTempPwdFragment.showThisPage(this, mHandle);
		} else if (id == R.id.btn_hlck_look_temp_pwd) {
			// 在显示密码时匹配权限
			if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
				return;
			}
			ClibHtlLockSetPin pin = mHtlLockSlave.getLastPin();
			if (pin != null && pin.isDataValid()) {
				HtlLockTempPwdResultFragment.showThisPage(this, mHandle, pin);
			} else {
				Log.Fragment.e("the last pin is invalid.");
			}
		}
	}

	/**
	 * 开一次门，2秒后会自动恢复开门按钮
	 */
	private void controlOpenLock() {
		// Any nonzero return is shown to the user by appending the raw error code to the failure
		// text.
		int err = mHtlLockSlave.ctrlSample((byte) 102, 0);
		if(err != 0) {
			showAlert(ThemeManager.getString(R.string.hlck_open_lock_fail) + err);
			return;
		}
		// Only the enabled flag changes here; the control timer later restores both background and
		// enabled state.
		mBtnOpenLock.setEnabled(false);
		registerControlTimer();
	}
}
