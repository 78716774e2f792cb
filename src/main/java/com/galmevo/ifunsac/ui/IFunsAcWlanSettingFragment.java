/*
 * Edits Wi-Fi settings for an IFunsAc device in one of two styles chosen by an extra. One style
 * edits a template item (SSID, password, channel, mode) saved through ctrlApTemplateItem. The
 * other edits the device's own hotspot config, applied through configDevAp. initDatas loads one
 * model per style, mTemplateItem or mApConfig, and the later methods branch on mStyle to read and
 * write only that one. The channel wheel and mode rows write straight into the model, while SSID
 * and password are read from the fields and checked only on save or apply. initField must run
 * before initDatas and initView, which read mStyle, and initView needs the mApConfig that
 * initDatas sets.
 */
package com.galmevo.ifunsac.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ifunsac.R;
import com.galmevo.ifunsac.data.ClibApTemplateItem;
import com.galmevo.ifunsac.data.ClibRouterStat;
import com.galmevo.ifunsac.dev.IFunsAcDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.data.ClibApConfig;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class IFunsAcWlanSettingFragment extends BaseFragment {

	/**
	 * Lengths are counted in bytes from getBytes(), not in characters. This SSID cap is checked by
	 * the input watcher and by both the save path and the apply path.
	 */
	private final static int MAX_SSID_LENGTH = 32;
	private final static int MAX_PWD_LENGTH = 64;
	/**
	 * A non-empty password must be 8 to 64 bytes: "abcdefg" (7) is rejected as too short and 65
	 * bytes as too long. An empty password saves an open network instead.
	 */
	private final static int MIN_PWD_LENGTH = 8;

	private EditText mEdtSsid;
	private EditText mEdtPwd;
	private LinearLayout mLlModeSelector;
	private LinearLayout mLlWiFiHot;
	private View mLineWiFiHot;
	private CheckBox mChbWiFiHot;
	private RelativeLayout mRlChannel;
	private RelativeLayout mRlMode;
	private RelativeLayout mRlModeEnvPro;
	private RelativeLayout mRlModeNormal;
	private RelativeLayout mRlModeNoclip;
	private ImageView mImgVExpand;
	private ImageView mImgVModeEnvPro;
	private ImageView mImgVModeNormal;
	private ImageView mImgVModeNoclip;

	private TextView mTxtChannel;
	private TextView mTxtMode;
	private Button mBtnOkNext;

	private IFunsAcDev mIFunsAcDev = null;
	/**
	 * 0 means a new template; a nonzero id is looked up in the router's template list.
	 */
	private byte mTemplateId = 0;
	private String mTemplateName = null;
	private static final String KEY_TEMPLATE_ID = "wsf.k.template_id";
	private static final String KEY_TEMPLATE_NAME = "wsf.k.template_name";
	private static final String KEY_PAGE_STYLE = "wsf.k.page_style";
	private static final int STYLE_TEMPLATE_ITEM = 1;
	/**
	 * Being 0, this is the style used when KEY_PAGE_STYLE is absent or zero; both showThisPage
	 * variants always pass STYLE_TEMPLATE_ITEM instead.
	 */
	private static final int STYLE_AP_WIFI_HOT = 0;
	private int mStyle = STYLE_AP_WIFI_HOT;
	/**
	 * Whether the mode list is open; the mode row toggles it and picking any mode closes it.
	 */
	private boolean mExpand = false;
	/**
	 * Text before the latest edit, captured in beforeTextChanged so an over-long edit can be
	 * undone.
	 */
	private String mLastInputSSID;

	/**
	 * Set only in template style; stays null in hotspot style.
	 */
	private ClibApTemplateItem mTemplateItem = null;

	/**
	 * Set only in hotspot style; stays null in template style.
	 */
	private ClibApConfig mApConfig = null;

	/** 广播接收器 */
	private LocalBroadcastManager mBroadcastManager;
	/**
	 * Keeps repeated resumes from registering twice and pauses from unregistering a receiver that
	 * is not registered.
	 */
	private boolean mRegisterReceiver = false;
	/**
	 * In hotspot style the page's own button is hidden, so this broadcast is the only path to
	 * clickApply.
	 */
	private BroadcastReceiver mApplyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取动作并判空
			String action = intent == null ? "" : intent.getAction();
			// 接收到应用按钮被点击的广播时触发应用回调
			if ("broadcast_hotspost_setting".equals(action)) {
				clickApply();
			}
		}
	};

	/**
	 * Opens the page in template style in a SimpleActivity; the handle selects the device in
	 * initDatas, and a template id of 0 creates a new template.
	 */
	public static void showThisPage(BaseFragment fragment, int handle, byte templateId, String templateName) {
		Bundle bd = new Bundle();
		bd.putInt("bf.k.handle", handle);
		bd.putBoolean("bf.k.st", true);
		bd.putByte(KEY_TEMPLATE_ID, templateId);
		bd.putString(KEY_TEMPLATE_NAME, templateName);
		bd.putInt(KEY_PAGE_STYLE, STYLE_TEMPLATE_ITEM);
		SimpleActivity.startFragment(fragment.getContext(), IFunsAcWlanSettingFragment.class, bd);
	}

	/**
	 * Same extras as showThisPage, but launched for a result; clickSave sets RESULT_OK only after
	 * the device accepts the template.
	 */
	public static void showThisPageForResult(BaseFragment fragment, int handle, byte templateId, String templateName, int requestCode) {
		Bundle bd = new Bundle();
		bd.putInt("bf.k.handle", handle);
		bd.putBoolean("bf.k.st", true);
		bd.putByte(KEY_TEMPLATE_ID, templateId);
		bd.putString(KEY_TEMPLATE_NAME, templateName);
		bd.putInt(KEY_PAGE_STYLE, STYLE_TEMPLATE_ITEM);
		SimpleActivity.startFragmentForResult(fragment, IFunsAcWlanSettingFragment.class, bd, requestCode);
	}

	@Override
	protected void initField() {
		if (mShowTitle) {
			mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.ifac_wlan_config));
		}

		mTemplateName = mExtra.getString(KEY_TEMPLATE_NAME, "");
		// Bundle.getByte returns 0 for an absent key, so a missing id is treated as a new
		// template.
		mTemplateId = mExtra.getByte(KEY_TEMPLATE_ID);
		mStyle = mExtra.getInt(KEY_PAGE_STYLE, STYLE_AP_WIFI_HOT);

		// 风格为AP WiFi热点时需要初始化广播管理器
		if (mStyle == STYLE_AP_WIFI_HOT) {
			// The manager is fetched only in this style, and resume and pause use it only under
			// the same style check.
			mBroadcastManager = LocalBroadcastManager.getInstance(getContext());
		}
	}

	@Override
	protected boolean initDatas() {
		// 获取设备
		BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
		// Any device that is not an IFunsAcDev makes the page fail to load.
		if (dev == null || !(dev instanceof IFunsAcDev)) {
			return false;
		}
		mIFunsAcDev = (IFunsAcDev) dev;

		if (mStyle == STYLE_TEMPLATE_ITEM) {
			// 新建模板
			if (mTemplateId == 0) {
				// Defaults for a new template: mode 1 shows as the env-pro row and channel mode 0
				// shows as auto.
				mTemplateItem = new ClibApTemplateItem();
				mTemplateItem.setName(mTemplateName);
				mTemplateItem.setMode((byte) 1);
				mTemplateItem.setChannelMode((byte) 0);
				mTemplateItem.setEnable(true);
			}
			else {
				// 获取路由器信息
				ClibRouterStat stat = mIFunsAcDev.getRouterStat();
				if (stat != null) {
					// 查找对应的模板数据
					mTemplateItem = stat.findTemplateItem(mTemplateId);
					// An id that is not in the router's list falls back to a new item that carries
					// only the name.
					if (mTemplateItem == null) {
						mTemplateItem = new ClibApTemplateItem();
						mTemplateItem.setName(mTemplateName);
					}
				}
				else {
					// Without router data there is no template to fill the page with, so it does
					// not load.
					return false;
				}
			}
		}
		else {
			// 获取热点配置
			mApConfig = mIFunsAcDev.getApConfig();
			// With no config from the device, the page edits a fresh one so it can still open.
			if (mApConfig == null) {
				mApConfig = new ClibApConfig();
			}
			mApConfig.setDataValid(true);
		}

		return true;
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();

		// 风格为AP WiFi热点时需要注册热点应用被点击广播
		if (mStyle == STYLE_AP_WIFI_HOT) {
			if (!mRegisterReceiver) {
				mBroadcastManager.registerReceiver(mApplyReceiver, new IntentFilter("broadcast_hotspost_setting"));
				mRegisterReceiver = true;
			}
		}
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();

		// 风格为AP WiFi热点时需要取消注册热点应用被点击广播
		if (mStyle == STYLE_AP_WIFI_HOT) {
			// Because it is paired with onCompatResume, apply broadcasts sent while the page is
			// paused are not received.
			if (mRegisterReceiver) {
				mBroadcastManager.unregisterReceiver(mApplyReceiver);
				mRegisterReceiver = false;
			}
		}
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.ifac_fragment_wlan_setting);
	}

	@Override
	protected void initView() {
		mEdtSsid = (EditText) findViewById(R.id.edt_wlan_ssid);
		mEdtPwd = (EditText) findViewById(R.id.edt_wlan_password);
		mLlModeSelector = (LinearLayout) findViewById(R.id.ll_advanced_mode_selector);
		mLlWiFiHot = (LinearLayout) findViewById(R.id.ll_wlan_wifi_hot_item);
		mLineWiFiHot = findViewById(R.id.line_wifi_hot);
		mChbWiFiHot = (CheckBox) findViewById(R.id.chb_wlan_wifi_hot);
		mRlChannel = (RelativeLayout) findViewById(R.id.rl_wlan_channel_item);
		mRlMode = (RelativeLayout) findViewById(R.id.rl_advanced_mode_item);
		mRlModeEnvPro = (RelativeLayout) findViewById(R.id.rl_advanced_mode_env_pro);
		mRlModeNormal = (RelativeLayout) findViewById(R.id.rl_advanced_mode_normal);
		mRlModeNoclip = (RelativeLayout) findViewById(R.id.rl_advanced_mode_noclip);
		mImgVExpand = (ImageView) findViewById(R.id.imgV_advanced_mode_expand);
		mImgVModeEnvPro = (ImageView) findViewById(R.id.imgV_advanced_mode_env_pro);
		mImgVModeNormal = (ImageView) findViewById(R.id.imgV_advanced_mode_normal);
		mImgVModeNoclip = (ImageView) findViewById(R.id.imgV_advanced_mode_noclip);
		mTxtChannel = (TextView) findViewById(R.id.txt_wlan_selected_channel);
		mTxtMode = (TextView) findViewById(R.id.txt_advanced_mode_selected);
		mBtnOkNext = (Button) findViewById(R.id.btn_next_or_ok);

		// These are the view ids handled in baseViewOnClickListerCallBack.
		setOnClickListener(mBtnOkNext, mRlChannel, mRlMode,
				mRlModeEnvPro, mRlModeNoclip, mRlModeNormal, mChbWiFiHot);

		// 风格为AP WiFi热点时需要隐藏完成按钮，显示WiFi热点选项，否则隐藏WiFi热点项显示完成按钮
		if (mStyle == STYLE_AP_WIFI_HOT) {
			mBtnOkNext.setVisibility(View.GONE);
			mLlWiFiHot.setVisibility(View.VISIBLE);
			mLineWiFiHot.setVisibility(View.VISIBLE);
			// Relies on initDatas having set mApConfig, which happens only in this style.
			mChbWiFiHot.setChecked(mApConfig.isEnable());
		}
		else {
			mLlWiFiHot.setVisibility(View.GONE);
			mLineWiFiHot.setVisibility(View.GONE);
			mBtnOkNext.setText(ThemeManager.getString(R.string.bsvw_comm_complete));

			// 设置文本改变监听器，对输入的SSID的长度进行限制，不超过32个字节
			mEdtSsid.addTextChangedListener(new DefaultTextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					super.beforeTextChanged(s, start, count, after);
					// Recorded before each change so afterTextChanged can restore it.
					mLastInputSSID = s.toString();
				}

				@Override
				public void afterTextChanged(Editable s) {
					String newSSID = s.toString();
					// 检查长度后，字节数大于32时重置为上次输入的SSID
					int byteLen = newSSID.getBytes().length;
					if (byteLen > MAX_SSID_LENGTH) {
						// setText runs this watcher again. beforeTextChanged then records the
						// rejected text, and the restored text passes the check, so the revert
						// does not repeat.
						mEdtSsid.setText(mLastInputSSID);
						// Moves the cursor to the end of the restored text.
						mEdtSsid.setSelection(mEdtSsid.getText().length());
					}

					// 为空时禁用下一步按钮，否则启用
					if (SysUtils.Text.isEmpty(newSSID)) {
						mBtnOkNext.setEnabled(false);
					}
					else {
						mBtnOkNext.setEnabled(true);
					}
				}
			});
		}
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();

		// Overwrites the fields with the model's values. In template style, setting the SSID runs
		// the watcher from initView, which enables or disables the button from the loaded text.
		if (mStyle == STYLE_TEMPLATE_ITEM) {
			mEdtSsid.setText(SysUtils.Text.stringNotNull(mTemplateItem.getSsid()));
			mEdtPwd.setText(SysUtils.Text.stringNotNull(mTemplateItem.getPwd()));
		}
		else {
			mEdtSsid.setText(SysUtils.Text.stringNotNull(mApConfig.getSsid()));
			mEdtPwd.setText(SysUtils.Text.stringNotNull(mApConfig.getPwd()));
		}

		refreshChannelMode();
		refreshAdvanceMode();

		if (mExpand) {
			mLlModeSelector.setVisibility(View.VISIBLE);
			mImgVExpand.setColorFilter(mMainColor);
		}
		else {
			mLlModeSelector.setVisibility(View.GONE);
			mImgVExpand.setColorFilter(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_next_icon_tint, ThemeManager.getColor(R.color.comm_gray)),PorterDuff.Mode.SRC_IN);
		}
	}

	private void refreshChannelMode() {
		if (mStyle == STYLE_TEMPLATE_ITEM) {
			// 设置频段模式
			if (mTemplateItem.getChannelMode() == 0) {
				mTxtChannel.setText(ThemeManager.getString(R.string.ifac_wlan_auto));
			}
			else {
				mTxtChannel.setText(SysUtils.Text.format(
						ThemeManager.getString(R.string.ifac_wlan_channel_desc), mTemplateItem.getChannel()));
			}
		}
		else {
			// 设置频段模式
			if (mApConfig.getChannelMode() == 0) {
				mTxtChannel.setText(ThemeManager.getString(R.string.ifac_wlan_auto));
			}
			else {
				mTxtChannel.setText(SysUtils.Text.format(
						ThemeManager.getString(R.string.ifac_wlan_channel_desc), mApConfig.getChannel()));
			}
		}
	}

	private void refreshAdvanceMode() {
		if (!mExpand) {
			mImgVExpand.setColorFilter(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_next_icon_tint, ThemeManager.getColor(R.color.comm_gray)),PorterDuff.Mode.SRC_IN);
			mLlModeSelector.setVisibility(View.GONE);
		}
		else {
			mImgVExpand.setColorFilter(mMainColor);
			mLlModeSelector.setVisibility(View.VISIBLE);
		}

		// All three checkmarks are hidden first so at most one is shown. A value outside 1..3
		// leaves the label unchanged and no row checked.
		mImgVModeEnvPro.setVisibility(View.GONE);
		mImgVModeNormal.setVisibility(View.GONE);
		mImgVModeNoclip.setVisibility(View.GONE);
		if (mStyle == STYLE_TEMPLATE_ITEM) {
			// Template mode and hotspot strength use the same codes: 1 env pro, 2 normal, 3
			// noclip.
			switch (mTemplateItem.getMode()) {
			case 1:
				mTxtMode.setText(ThemeManager.getString(R.string.ifac_wlan_env_pro));
				mImgVModeEnvPro.setVisibility(View.VISIBLE);
				break;
			case 2:
				mTxtMode.setText(ThemeManager.getString(R.string.ifac_wlan_normal));
				mImgVModeNormal.setVisibility(View.VISIBLE);
				break;
			case 3:
				mTxtMode.setText(ThemeManager.getString(R.string.ifac_wlan_noclip));
				mImgVModeNoclip.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		else {
			switch (mApConfig.getStrength()) {
			case 1:
				mTxtMode.setText(ThemeManager.getString(R.string.ifac_wlan_env_pro));
				mImgVModeEnvPro.setVisibility(View.VISIBLE);
				break;
			case 2:
				mTxtMode.setText(ThemeManager.getString(R.string.ifac_wlan_normal));
				mImgVModeNormal.setVisibility(View.VISIBLE);
				break;
			case 3:
				mTxtMode.setText(ThemeManager.getString(R.string.ifac_wlan_noclip));
				mImgVModeNoclip.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.rl_wlan_channel_item) {
			showChoseChannelDialog();
		}
		else if (id == R.id.rl_advanced_mode_item) {
			mExpand = !mExpand;
			refreshAdvanceMode();
		}
		else if (id == R.id.rl_advanced_mode_env_pro) {
			// Only the in-memory model changes here; device calls happen in clickSave, clickApply
			// and the checkbox branch.
			if (mStyle == STYLE_TEMPLATE_ITEM) {
				mTemplateItem.setMode((byte) 1);
			}
			else {
				mApConfig.setStrength((byte) 1);
			}
			// Picking a mode also closes the list.
			mExpand = false;
			refreshAdvanceMode();
		}
		else if (id == R.id.rl_advanced_mode_normal) {
			if (mStyle == STYLE_TEMPLATE_ITEM) {
				mTemplateItem.setMode((byte) 2);
			}
			else {
				mApConfig.setStrength((byte) 2);
			}
			mExpand = false;
			refreshAdvanceMode();
		}
		else if (id == R.id.rl_advanced_mode_noclip) {
			if (mStyle == STYLE_TEMPLATE_ITEM) {
				mTemplateItem.setMode((byte) 3);
			}
			else {
				mApConfig.setStrength((byte) 3);
			}
			mExpand = false;
			refreshAdvanceMode();
		}
		else if (id == R.id.btn_next_or_ok) {
			clickSave();
		}
		else if (id == R.id.chb_wlan_wifi_hot) {
			// 只更新热点启用设置，其他不变
			mApConfig.setEnable(mChbWiFiHot.isChecked());
			// 控制热点设置
			int ret = mIFunsAcDev.configDevAp(mApConfig);
			// The result is only logged; the checkbox keeps the user's state even if the call
			// fails.
			Log.Tools.d("control ap config enable : " + ret);
		}
	}

	private void showChoseChannelDialog() {
		final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
				ThemeManager.getString(R.string.ifac_wlan_wifi_channel), null);

		// The same 2 is passed to getSelectedIndex below to read this wheel back.
		WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
		if (mStyle == STYLE_TEMPLATE_ITEM) {
			// The list is [auto, 1..13], so a wheel index equals the channel number and a stored
			// channel of 0 lands on auto; e.g. channel 6 starts the wheel at "6".
			item.setDataSource(generateChannelItem(1, 13))
					.currentIndex(mTemplateItem.getChannel());
		}
		else {
			item.setDataSource(generateChannelItem(1, 13))
					.currentIndex(mApConfig.getChannel());
		}

		dialogFragment.addItems(item);
		dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int selectedIndex = dialogFragment.getSelectedIndex(2);
				if (mStyle == STYLE_TEMPLATE_ITEM) {
					// Index 0 means auto (channel mode 0), and the index is stored as the channel
					// even then, so auto stores channel 0. Picking "11" gives index 11, channel
					// mode 1 and channel 11.
					if (selectedIndex == 0) {
						mTemplateItem.setChannelMode((byte) 0);
					}
					else {
						mTemplateItem.setChannelMode((byte) 1);
					}
					mTemplateItem.setChannel((byte) selectedIndex);
				}
				else {
					if (selectedIndex == 0) {
						mApConfig.setChannelMode((byte) 0);
					}
					else {
						mApConfig.setChannelMode((byte) 1);
					}
					mApConfig.setChannel((byte) selectedIndex);
				}
				refreshChannelMode();
			}
		});
		dialogFragment.setNegativeMsg(R.string.common_cancel);
		dialogFragment.show(this);
	}

	/**
	 * Returns end - start + 2 entries: auto first, then each number from start to end inclusive,
	 * so (1, 13) gives 14.
	 */
	private List<String> generateChannelItem(int start, int end) {
		List<String> list = new ArrayList<String>();
		list.add(ThemeManager.getString(R.string.ifac_wlan_auto));
		for (int i = start; i <= end; ++i) {
			list.add(String.valueOf(i));
		}

		return list;
	}

	/**
	 * Validates the fields, copies them into mApConfig and sends it with the checkbox state. A
	 * failed check shows an alert and sends nothing, though the SSID is written into mApConfig
	 * before the password is checked.
	 */
	private void clickApply() {
		// 获取SSID
		String ssid = mEdtSsid.getText().toString();
		if (SysUtils.Text.isEmpty(ssid)) {
			showAlert(ThemeManager.getString(R.string.ifac_wlan_no_ssid));
			return;
		}

		// SSID超长
		if (ssid.getBytes().length > MAX_SSID_LENGTH) {
			showAlert(ThemeManager.getString(R.string.ifac_wlan_ssid_too_long));
			return;
		}
		mApConfig.setSsid(ssid);

		// 获取密码
		String pwd = mEdtPwd.getText().toString();
		// An empty password makes an open hotspot with encryption off.
		if (SysUtils.Text.isEmpty(pwd)) {
			mApConfig.setIsEnc(false);
			mApConfig.setPwd("");
		}
		else {
			int len = pwd.getBytes().length;
			if (len < MIN_PWD_LENGTH) {
				showAlert(ThemeManager.getString(R.string.ifac_wlan_pwd_too_short));
				return;
			}

			if (len > MAX_PWD_LENGTH) {
				showAlert(ThemeManager.getString(R.string.ifac_wlan_pwd_too_long));
				return;
			}

			mApConfig.setIsEnc(true);
			mApConfig.setPwd(pwd);
		}

		mApConfig.setEnable(mChbWiFiHot.isChecked());
		int ret = mIFunsAcDev.configDevAp(mApConfig);
		// Only 0 counts as success; any other value shows the invalid-parameter alert, and the
		// page stays open in both cases.
		if (ret == 0) {
			showAlert(ThemeManager.getString(R.string.bsvw_comm_apply_success_tips));
		}
		else {
			showAlert(ThemeManager.getString(R.string.bsvw_comm_invalid_param));
		}
		Log.Tools.d("control ap config wifi hot : " + ret);
	}

	/**
	 * Handler for the Complete button, which is visible only in template style.
	 */
	private void clickSave() {
		// 检查权限
		if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
			return;
		}

		// 获取SSID
		String ssid = mEdtSsid.getText().toString();
		if (SysUtils.Text.isEmpty(ssid)) {
			showAlert(ThemeManager.getString(R.string.ifac_wlan_no_ssid));
			return;
		}

		// SSID超长
		if (ssid.getBytes().length > MAX_SSID_LENGTH) {
			showAlert(ThemeManager.getString(R.string.ifac_wlan_ssid_too_long));
			return;
		}
		// As in clickApply, the SSID reaches the model before the password checks can reject the
		// save.
		mTemplateItem.setSsid(ssid);

		// 获取密码
		String pwd = mEdtPwd.getText().toString();
		if (SysUtils.Text.isEmpty(pwd)) {
			mTemplateItem.setEnc(false);
			mTemplateItem.setPwd("");
		}
		else {
			int len = pwd.getBytes().length;
			if (len < MIN_PWD_LENGTH) {
				showAlert(ThemeManager.getString(R.string.ifac_wlan_pwd_too_short));
				return;
			}

			if (len > MAX_PWD_LENGTH) {
				showAlert(ThemeManager.getString(R.string.ifac_wlan_pwd_too_long));
				return;
			}

			mTemplateItem.setEnc(true);
			mTemplateItem.setPwd(pwd);
		}

		// 控制模板信息
		int ret = mIFunsAcDev.ctrlApTemplateItem(mTemplateItem);
		// Only a 0 result closes the page; any other value is logged and the page stays open for
		// another try.
		if (ret == 0) {
			setResult(Activity.RESULT_OK, null);
			finish();

			// 同时关闭名称编辑界面
			ActivityManager.getInstance().finishSingleFragmentActivity(IFunsAcNameEditFragment.class);
		}
		Log.Tools.d("control template info : " + ret);
	}

}
