/*
 * Runs the Wi-Fi provisioning page, plus static entry points that choose which page to open first:
 * a registered config-type list, a probe list, or this page after a location-permission and GPS
 * check. Start runs a chain of checks: add permission, Wi-Fi enabled, 2.4 GHz, then an
 * empty-password prompt. It then saves preferences and runs the impl named "mult". When that phase
 * reports timeout event 305, it runs the "ap" impl, which needs write-settings permission. Kit
 * events 301–305 drive success, failure, login text and the countdown. mTriggerOpenPermissionAct
 * and mTriggerPageStop together detect a return from the system settings page in onCompatResume.
 */
package com.galmevo.base.cmpg.config;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.config.holder.ConfigTypeData;
import com.galmevo.base.permission.WuPermission;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.widget.DrawRingView;
import com.galmevo.view.widget.EditInputLayout;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.smartconfig.SmartConfigDataBundle;
import com.galmevo.wukit.smartconfig.SmartConfigDevicesInterface;
import com.galmevo.wukit.smartconfig.SmartConfigHelper;
import com.galmevo.wukit.smartconfig.login.DeviceLoginImpl;
import com.galmevo.wukit.smartconfig.way.ApConfigImpl;
import com.galmevo.wukit.smartconfig.way.MultiConfigImpl;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CmpgSmartConfigFragment extends BaseFragment implements KitEventHandler {
	/**
	 * Names given to the two impls; getLeftTime and the 305 branch compare the running config with
	 * SF_DEF_MULT_CONFIG_NAME to tell which phase is active.
	 */
	private static final String SF_DEF_MULT_CONFIG_NAME = "mult";
	private static final String SF_DEF_AP_CONFIG_NAME = "ap";

	// 单击开始按钮，是否触发打开写系统设置的权限页面
	private boolean mTriggerOpenPermissionAct = false;
	// 写系统设置页面，是否关闭过该页面
	private boolean mTriggerPageStop = false;
	
	/**
	 * Clicking this container only hides the soft keyboard.
	 */
	private ViewGroup		mVgStart;
	// 配网按钮
	private Button			mBtnStart;
	// WIFI名称
	private TextView		mTvSsid;
	// WIFI密码
	private EditText		mEtPwd;
	// 密码框
	private EditInputLayout mEilPwd;
	// 记住密码框
	private ViewGroup		mVgCheckRmPwd;
	/**
	 * Its selected state is the remember-password flag, toggled by clicks on mVgCheckRmPwd and
	 * persisted only when config starts.
	 */
	private ImageView		mIvCheckRmPwd;
	// 动画
	private DrawRingView	mDrvAnim;

	// 具体配网实现
	private MultiConfigImpl multConfigImpl;
	/**
	 * Second phase, started only after event 305 arrives during the first phase and write-settings
	 * permission is granted.
	 */
	private ApConfigImpl apConfigImpl;
	private SmartConfigHelper mSmartConfigHelper;
	/**
	 * Kept so showTimerCounter can ask isLogging; the helper receives the same instance in
	 * initField.
	 */
	private DeviceLoginImpl mLoginImpl;

	// 配网过程的起始时间。
	private long mStartTime = 0;

	/**
	 * Raw SSID bytes are what the impls receive; mSsid is the display text and the key for the
	 * saved password.
	 */
	private byte[] mSsidRaw;
	private String mSsid = "";
	private String mPassword = "";

	// 添加的配置类型列表
	static List<ConfigTypeData> sListData;

	/**
	 * 静态添加配置类型列表
	 * @param data 配置类型
	 */
	public static void registerConfigType(ConfigTypeData data) {
		// Created lazily; static and package-visible, so it is shared by all instances, and
		// duplicates are not filtered.
		if (sListData == null) {
			sListData = new ArrayList<>();
		}

		sListData.add(data);
	}

	/**
	 * 不需要配置类型列表，直接跳转配网页面
	 * @param context 上下文
	 */
	private static void showThisPage(Context context) {
		// Opens this fragment with no permission or GPS check.
		SimpleActivity.startFragment(context, CmpgSmartConfigFragment.class);

	}

	/**
	 * 构建时，没有配置类型
	 * @param fragment 当前页面
	 */
	static void showNoConfigType(BaseFragment fragment) {
		// 如果有探针配网类型
		if (CmpgProbListFragment.hasProbList()) {
			// Probe list wins when present; otherwise this page opens through the location check.
			CmpgProbListFragment.showThisPage(fragment.getContext());
		}
		else {
			showThisPageDirect(fragment);
		}
	}

	/**
	 * 根据配置类型，显示页面
	 * @param fragment 当前页面
	 */
	public static void showThisPage(BaseFragment fragment) {
		// Any registered config type sends the user to the type picker instead of this page.
		if (sListData != null && sListData.size() > 0) {
			CmpgConfigTypeFragment.showThisPage(fragment.getContext());
		}
		else {
			showNoConfigType(fragment);
		}
	}

	/**
	 * 直接显示配网页面
	 * @param fragment 当前页面
	 */
	public static void showThisPageDirect(final BaseFragment fragment) {
		// 8.1及以上需要先申请定位权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && fragment.getActivity() != null) {
			// Asks for fine location; the first listener opens this page only if GPS is already
			// on, the second shows a settings dialog with the location-failure message.
			WuPermission.requestDynamicPermissions(fragment
					, R.string.bsvw_permission_request_location_fail
					, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (openGPS(fragment.getActivity())) {
								// 打开成功

								CmpgSmartConfigFragment.showThisPage(fragment.getContext());
							}
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							WuPermission.defaultSettingDialog(fragment, 2)
									.setMessage(R.string.bsvw_permission_msg_location_fail).show();
						}
					}, null, Manifest.permission.ACCESS_FINE_LOCATION);
		}
		else {
			// Below 8.1, or with no activity, the page opens without the location request.
			showThisPage(fragment.getContext());
		}
	}

	/**
	 * 打开GPS
	 * @return true GPS已打开，false 未打开
	 */
	private static boolean openGPS(Activity activity) {
		LocationManager locationManager
				= (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// No location service counts as GPS off, so the caller does not open the page.
		if (locationManager == null) return false;

		boolean isGpsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// With GPS off, it shows a toast and opens location settings with request code 2, then
		// returns false; nothing here reopens the page on return, so the user must tap again.
		if (!isGpsOpen) {
			AlertToast.showAlertCenter(ThemeManager.getString(R.string.bsvw_permission_request_gps));
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			activity.startActivityForResult(intent, 2);
			// 忽略本次页面跳转
			ActivityManager.getInstance().ignoreThisJump();
		}
		return isGpsOpen;
	}

	@Override
	protected boolean initDatas() {
		return true;
	}

	@Override
	protected boolean isForbiddenErrInfo() {
		return true;
	}

	@Override
	protected void initField() {
		// The constant names must match those checked through isCurrentConfig.
		multConfigImpl = new MultiConfigImpl(SF_DEF_MULT_CONFIG_NAME);
		apConfigImpl = new ApConfigImpl(SF_DEF_AP_CONFIG_NAME);
		mSmartConfigHelper = new SmartConfigHelper();
		// The assignment inside the call keeps a field reference to the same login impl the helper
		// uses.
		mSmartConfigHelper.setConfigLoginImpl(mLoginImpl = new DeviceLoginImpl());

		if (getActivity() != null) {
			Window window = getActivity().getWindow();
			if (window != null) {
				//保持常亮
				window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
		//不显示详细错误信息
		setErrorInfoEnable(false);
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.bsvw_layout_smart_config);
	}

	@Override
	protected void initView() {
		mCtrlBarHelper.setTitle(getStringSafely(R.string.bsvw_smart_config));

		// 配网按钮
		mVgStart = (ViewGroup) findViewById(R.id.sc_fl_start);
		mBtnStart = (Button) findViewById(R.id.sc_btn_start);
		mTvSsid = (TextView) findViewById(R.id.sc_tv_wifi_ssid);
		mEtPwd = (EditText) findViewById(R.id.sc_et_wifi_pwd);
		mEilPwd = (EditInputLayout) findViewById(R.id.sc_eil_wifi_pwd_layout);
		mVgCheckRmPwd = (ViewGroup) findViewById(R.id.sc_lil_cb_rem_pwd);
		mIvCheckRmPwd = (ImageView) findViewById(R.id.sc_ftiv_check_box);
		// 动画View
		mDrvAnim = (DrawRingView) findViewById(R.id.sc_drv_anim);
		// The ring takes the inherited theme colour.
		mDrvAnim.setRingColor(mMainColor);

		// 初始化
		setOnClickListener(mVgCheckRmPwd, mBtnStart, mVgStart);
		// The SSID must be loaded before restoreLocalRef, which looks up the saved password by
		// mSsid.
		refreshSsid();
		restoreLocalRef();
		
		// With no SSID the keyboard targets the SSID view; otherwise the password field gets
		// focus, and the keyboard opens only if no password was restored.
		if (mSsid == null || mSsid.trim().length() == 0) {
			UiUtils.View.tryShowSoftInput(getContext(), mTvSsid, 100);
		} else {
			mEtPwd.requestFocus();
			if (mPassword == null || mPassword.length() == 0) {
				UiUtils.View.tryShowSoftInput(getContext(), mEtPwd, 100);
			}
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.sc_lil_cb_rem_pwd) {
			// Only flips the flag; saveLocalRef stores it when config starts.
			mIvCheckRmPwd.setSelected(!mIvCheckRmPwd.isSelected());
		} else if (id == R.id.sc_btn_start) {
			startConfig();
		} else if (id == R.id.sc_fl_start) {
			UiUtils.View.tryHideSoftInput(getContext(), mEtPwd);
		}
	}

	/**
	 * 开始配网，先检查权限、WIFI、密码
	 */
	private void startConfig() {
		// Each failed check returns without starting, in order: permission, Wi-Fi on, 2.4 GHz,
		// then empty-password confirmation.
		UiUtils.View.tryHideSoftInput(getContext(), mEtPwd);
		// 无添加权限，直接退出
		if (!PermissionManager.checkPermission("bsvw_device_add")) {
			// Returns with no message shown here.
			return;
		}

		if (!SysUtils.Net.isWiFiEnable()) {
			showAlert(getStringSafely(R.string.bsvw_smart_config_check_wifi));
			return;
		}
		
		// Reread because the network may have changed since the page opened.
		refreshSsid();

		mPassword = mEtPwd.getEditableText().toString();
		// A network that is not 2.4 GHz shows an information dialog with only an acknowledge
		// button, so config cannot proceed on it.
		if (!SysUtils.Net.is24GFreq(mSsid)) {
			showConfirWifiStatuDialog();
			return;
		}

		// An empty password needs confirmation; that dialog's positive button calls doStartConfig.
		if(SysUtils.Text.isEmpty(mPassword)){
			showNullWifiPwdConfirDialog();
		} else {
			doStartConfig();
		}
	}

	/**
	 * 执行配网
	 */
	private void doStartConfig() {
		// Baseline for the elapsed seconds reported in onSuccess.
		mStartTime = System.currentTimeMillis();
		saveLocalRef();
		doFirstConfig(mSsid, mPassword);
		// The first button text is the sum of both phase durations, e.g. 60 + 40 shows 100.
		mBtnStart.setText(String.valueOf(getTotalTime()));
		// 监听配网事件
		ShareData.sKitEventDispatcher.registerEvent(this, 0, 300, 399);
	}

	/**
	 * Subclass hook; the arguments are ignored, and the config reads mSsidRaw and mPassword.
	 */
	protected void doFirstConfig(String ssid, String password) {
		startWifiConfig();
	}

	private void startWifiConfig() {
		// Raw bytes are passed rather than mSsid.
		multConfigImpl.setWifiSsidAndPwd(mSsidRaw, mPassword);
		mSmartConfigHelper.startConfig(multConfigImpl);
		startSearchUi();
	}
	
	private void startApConfig() {
		// Reuses the first phase's credentials; reached from event 305 or from onCompatResume
		// after the settings page.
		apConfigImpl.setWifiSsidAndPwd(mSsidRaw, mPassword);
		mSmartConfigHelper.startConfig(apConfigImpl);
		startSearchUi();
	}

	private void showTimerCounter(int leftTime) {
		// Once login starts, the countdown stops updating so the button keeps the login text set
		// by event 303.
		if (mLoginImpl.isLogging()) {
			// logging阶段(第二阶段)已经开始，用户认为是在等待第二阶段，所以不更新内容
			return;
		}

		mBtnStart.setText(String.valueOf(getLeftTime(leftTime)));
	}

	protected int getTotalTime() {
		return multConfigImpl.getDurationTime()
				+ apConfigImpl.getDurationTime();
	}

	protected int getLeftTime(int leftTime){
		// During the first phase the second phase's duration is added: with 25 left and an ap
		// duration of 40, it shows 65; during the ap phase 25 shows as is.
		if (mSmartConfigHelper.isCurrentConfig(SF_DEF_MULT_CONFIG_NAME)) {
			// 当前配网为前网，则后面还有后网的时间
			leftTime += apConfigImpl.getDurationTime();
		}
		return leftTime;
	}

	protected void startSearchUi() {
		// Inputs stay locked until stopSearch re-enables them.
		mBtnStart.setEnabled(false);
		mEtPwd.setEnabled(false);
		mEtPwd.setFocusable(false);
		mVgCheckRmPwd.setEnabled(false);
		startAnim();
	}

	protected SmartConfigHelper getConfigHelper() {
		return mSmartConfigHelper;
	}

	private void stopSearch() {
		// Stops the helper, resets the UI and unregisters, so later events no longer touch the
		// button.
		mSmartConfigHelper.stopConfig();
		mBtnStart.setEnabled(true);
		mBtnStart.setText(getStringSafely(R.string.bsvw_smart_config_start));
		mEtPwd.setEnabled(true);
		mEtPwd.setFocusable(true);
		mEtPwd.setFocusableInTouchMode(true);
		mVgCheckRmPwd.setEnabled(true);
		stopAnim();
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	private void startAnim() {
		mDrvAnim.startAnim();
	}

	private void stopAnim() {
		// The null guard covers the case where initView never assigned the view.
		if (mDrvAnim != null)
			mDrvAnim.stopAnim();
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// Acts only if the user chose to open write settings and the page was then stopped. If
		// granted, the ap phase runs; if not, the dialog shows again.
		if (mTriggerOpenPermissionAct && mTriggerPageStop) {
			if (WuPermission.checkWriteSettings(getContext())) {
				startApConfig();
			}
			else {
				showWriteSettingDialog();
			}
		}
		// Both flags reset on every resume, so an unrelated resume later does not trigger the ap
		// phase.
		mTriggerPageStop = false;
		mTriggerOpenPermissionAct = false;
	}

	@Override
	protected void refreshPageUi(boolean finish) {
		super.refreshPageUi(finish);
		// On finish, the type-picker pages are closed as well.
		if (finish) {
			// 关闭配网类型选择页
			ActivityManager.getInstance().finishSingleFragmentActivity(CmpgProbListFragment.class);
			ActivityManager.getInstance().finishSingleFragmentActivity(CmpgConfigTypeFragment.class);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Marks that another page covered this one; onCompatResume consumes it.
		mTriggerPageStop = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//停止配网功能
		mSmartConfigHelper.stopConfig();
		//停止动画
		stopAnim();
		// Unregisters even if stopSearch already did.
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}
	
	@Override
    public void onKitEventReceived(int addEventId, int errId, int param) {
		// Codes: 301 success, 302 failure, 303 login phase, 304 countdown with the remaining time
		// in param, 305 phase timeout.
		switch (addEventId) {
            case 301:
                // The device may be null; onSuccess then uses handle 0.
                onSuccess(mSmartConfigHelper.getConfigDevice());
                break;
            case 302:
                onFailed();
                break;
			case 303:
				mBtnStart.setText(getStringSafely(R.string.bsvw_smart_config_login));
				break;
            case 304:
                showTimerCounter(param);
                break;
            case 305:
				// Only a first-phase timeout moves on to the ap phase; a timeout in the ap phase
				// is final.
				if (!mSmartConfigHelper.isCurrentConfig(SF_DEF_MULT_CONFIG_NAME)) {
					// 后网阶段的超时，直接失败
					onFailed();
				}
				else if (WuPermission.checkWriteSettings(getContext())) {
					// 已有写系统设置权限，开始后网配网
					startApConfig();
				}
				else {
					// 前网结束，弹出写设置权限弹框
					showWriteSettingDialog();
				}
                break;
            default:
                break;
        }
	}

	/**
	 * 弹出授权写系统设置的对话框
	 */
	private void showWriteSettingDialog() {
		// The positive button sets the flag before opening settings so onCompatResume reacts on
		// return; the negative button ends the search with a failure alert.
		DialogFactory.showSimpleTipsDialog(this
				, ThemeManager.getString(R.string.bsvw_comm_remind_tips)
				, ThemeManager.getString(R.string.bsvw_smart_config_write_settings_tips)
				, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mTriggerOpenPermissionAct = true;
						WuPermission.openWriteSettings(CmpgSmartConfigFragment.this);
					}
				}
				, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						stopSearch();
						showAlert(getStringSafely(R.string.bsvw_smart_config_fail));
					}
				});
	}

	/**
	 * 配网成功回调
	 */
	private void onSuccess(SmartConfigDevicesInterface scdi) {
		DevInfoInterface devInfoInterface = null;
		if (scdi != null) {
			devInfoInterface = scdi.getDevInterface();
		}
		// Handle 0 is used when no device info came back.
		int handle = devInfoInterface != null ? devInfoInterface.getHandle() : 0;
		// 统计开始
		long endTime = System.currentTimeMillis();
		// Whole elapsed seconds, truncated: a start at 10,000 ms and an end at 73,500 ms gives 63.
		int time = (int) ((endTime - mStartTime) / 1000);
		UserAnalysisAgent.Count.smartConfigOk(getContext(), time);
		// 统计结束
		stopSearch();
		// The next page opens before this one finishes.
		gotoNextPage(handle);
		finish();
	}

	/**
	 * 配网失败回调
	 */
	private void onFailed() {
		// 统计开始
		UserAnalysisAgent.Count.smartConfigFail(getContext());
		// 统计结束
		// android 8.0以上添加权限不足的提示
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The failure page gets mode 4 on Android 8.0 and above, otherwise 0.
			CmpgSmartConfigFailedFragment.showThisPage(getContext(), 4);
		}
		else {
			CmpgSmartConfigFailedFragment.showThisPage(getContext(), 0);
		}
		stopSearch();
	}

	private void refreshSsid() {
		mSsidRaw = SysUtils.Net.getWiFiOctetSSID();
		// mSsid updates only when raw bytes exist; otherwise it keeps its previous value.
		if (mSsidRaw != null) {
			mSsid = SysUtils.Net.getWiFiSSID();
		}
		if(mSsid == null) {
			mSsid = "";
		}
		// A known SSID blocks key focus but still allows touch focus.
		if (SysUtils.Text.isNotEmpty(mSsid)) {
			mTvSsid.setFocusable(false);
			mTvSsid.setFocusableInTouchMode(true);
		}
		mTvSsid.setText(mSsid);
	}

	/**
	 * 保存本页面引用内容，供再次进入恢复内容
	 */
	private void saveLocalRef() {
		// A checked layout means the password is hidden, so visibility is stored inverted.
		boolean pwdVisible = !mEilPwd.isChecked();
		boolean rmPwd = mIvCheckRmPwd.isSelected();

		ShareData.sAppConfigHelper.setSmartConfigPwdVisible(pwdVisible);
		ShareData.sAppConfigHelper.setSmartConfigPwdRemember(rmPwd);
		// The password is saved per SSID only when remember is selected; a null password becomes
		// "".
		if (rmPwd && mSsid != null) {
			ShareData.sAppConfigHelper.setSmartConfigPwdSSID(mSsid, mPassword != null ? mPassword : "");
		}

		// 缓存数据提供给界面内部使用
		SmartConfigDataBundle bundle = SmartConfigDataBundle.getInstance();
		// The shared singleton bundle exposes the credentials to the other config screens.
		bundle.setSsidRaw(mSsidRaw);
		bundle.setSsid(mSsid);
		bundle.setPassword(mPassword);
	}

	/**
	 * 恢复配网界面以前的引用
	 */
	private void restoreLocalRef() {
		boolean pwdVisible = ShareData.sAppConfigHelper.getSmartConfigPwdVisible();
		boolean rmPwd = ShareData.sAppConfigHelper.getSmartConfigPwdRemember();

		// Reverses the inversion made in saveLocalRef.
		mEilPwd.setChecked(!pwdVisible);
		mIvCheckRmPwd.setSelected(rmPwd);
		if (rmPwd && mSsid != null) {
			// Setting mPassword lets initView's focus logic see the restored value.
			String savePass = ShareData.sAppConfigHelper.getSmartConfigPwdSSID(mSsid);
			mEtPwd.setText(savePass);
			mEtPwd.setSelection(mEtPwd.getEditableText().length());
			mPassword = savePass;
		}
	}

	/**
	 * 进入下一个配网页面
	 */
	private void gotoNextPage(int handle) {
		// The success alert always shows; only a WifiDev moves on to its next page.
		showAlert(getStringSafely(R.string.bsvw_smart_config_success));
		BaseDev dev = getBaseDev(handle);
		if (dev instanceof WifiDev) {
			((WifiDev)dev).gotoSmartConfigNextPage(getContext());
		}
	}

	/**
	 * 空密码弹出提示
	 */
	private void showNullWifiPwdConfirDialog() {
		StringBuilder builder = new StringBuilder();
		// The message lists the SSID, an empty-password marker and an explanation.
		builder.append("SSID: ").append(mSsid).append("\n")
				.append(getStringSafely(R.string.bsvw_comm_password)).append(": ")
				.append(getStringSafely(R.string.bsvw_pwd_empty)).append("\n")
				.append(getStringSafely(R.string.bsvw_null_pwd_msg_desp));

		MsgDialogFragment dialog = DialogFactory.buildMsgDialog(builder.toString(), 0);
		dialog.setTitle(R.string.bsvw_comm_remind_tips);
		// The negative button only dismisses, so the user can type a password.
		dialog.setNegativeMsg(R.string.bsvw_re_input);
		dialog.setPositiveMsg(R.string.bsvw_start_search, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doStartConfig();
			}
		});
		dialog.setMsgGravity(Gravity.LEFT);
		dialog.show(this);
	}

	private void showConfirWifiStatuDialog() {
		// It gives information only; config is not started from this dialog.
		MsgDialogFragment dialog = DialogFactory.buildMsgDialog(
				getStringSafely(R.string.bsvw_smart_config_no_24g_wifi_remind), 0);
		dialog.setTitle(R.string.bsvw_comm_remind_tips);
		dialog.setNegativeMsg(R.string.bsvw_comm_well);
		dialog.show(this);
	}
}
