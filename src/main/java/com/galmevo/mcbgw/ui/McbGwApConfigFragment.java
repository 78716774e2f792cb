/*
 * Shows and edits the Wi-Fi hotspot (access point) settings of an McbGwS3Dev and sends them back
 * to the device. initDatas takes a clone of the device's ClibApConfig. The view listeners and the
 * channel wheel write each user change straight into that copy, and refreshPageUi redraws every
 * control from it. Saving checks the SSID and password, sets the encryption flag, checks for ADMIN
 * permission and passes the copy to the native control call.
 */
package com.galmevo.mcbgw.ui;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.dev.McbGwS3Dev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibApConfig;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbGwApConfigFragment extends BaseFragment {
	// ui
	private CheckBox mChbSwitch;
	private EditText mEdtSSID;
	private EditText mEdtPwd;

	private RelativeLayout mRelChannel;
	private TextView mTxtChannel;

	private RelativeLayout mRelMode;
	private ImageView mImgVExpand;
	private TextView mTxtChoseMode;
	private LinearLayout mLlMode;
	private RelativeLayout mRelModeEnv;
	private ImageView mImgVEnv;
	private RelativeLayout mRelModeNormal;
	private ImageView mImgVNormal;
	private RelativeLayout mRelModeThrough;
	private ImageView mImgVThrough;

	// data
	private ClibApConfig mApConfig = null;
	/**
	 * UI state only: it is flipped by tapping the mode row and is never sent to the device.
	 * refreshPageUi reads it to show or hide the three strength rows.
	 */
	private boolean mModeExpand = false;

	public static void showThisPage(@NonNull BaseFragment from, int handle) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("bf.k.st", true);
		bundle.putInt("bf.k.handle", handle);
		SimpleActivity.startFragment(from.getContext(),
				McbGwApConfigFragment.class.getName(), bundle);
	}

	@Override
	protected void initField() {
		mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_wifi_hotpot));
		mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save,
				new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickSave();
			}
		});
	}

	/**
	 * The checks run in order and stop at the first failure, so at most one alert shows per tap.
	 * Nothing is sent unless every check passes.
	 */
	private void onClickSave() {
		if (SysUtils.Text.isEmpty(mApConfig.getSsid())) {
			showAlert(ThemeManager.getString(R.string.mbgw_ap_ssid_empty));
			return;
		}
		// The limit is in encoded bytes, not characters, using the default charset (UTF-8 on
		// Android). For example, 11 CJK characters make 33 bytes and are rejected, while 32 ASCII
		// characters pass.
		if (mApConfig.getSsid().getBytes().length > 32) {
			showAlert(ThemeManager.getString(R.string.mbgw_ap_ssid_too_long));
			return;
		}

		// The encryption flag is derived here at save time, not kept by the UI. Clearing the
		// password field is how the user picks an open network.
		if (SysUtils.Text.isEmpty(mApConfig.getPwd())) {
			// 若密码为空，则设置开放类型
			mApConfig.setIsEnc(false);
		} else {
			// A non-empty password must be 8 to 64 bytes. For example, "abc123" is 6 bytes and is
			// refused, while "abc12345" is 8 bytes and is accepted.
			int pwdLen = mApConfig.getPwd().getBytes().length;
			if (pwdLen < 8) {
				showAlert(ThemeManager.getString(R.string.mbgw_ap_pwd_empty));
				return;
			}
			if (pwdLen > 64) {
				showAlert(ThemeManager.getString(R.string.mbgw_ap_pwd_too_long));
				return;
			}
			// 若密码填写正确，则设置加密类型
			mApConfig.setIsEnc(true);
		}

		// Permission is checked only after validation, and a refusal returns without an alert
		// here.
		if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
			return;
		}

		// Only a result of 0 shows the success tip and closes the page. Any other result leaves
		// the page open with the edits intact and only logs the code.
		int ret = KitRs.clibRsMap(Clib.jniCtrlApConfig(mHandle,
				JniUtil.toJniClassName(ClibApConfig.class.getName()), mApConfig));
		if (ret == 0) {
			showAlert(ThemeManager.getString(R.string.bsvw_comm_ctrl_success_tips));
			finish();
		}
		Log.Tools.i("control ap config ,ret = " + ret);
	}

	@Override
	protected boolean initDatas() {
		BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
		// If the handle does not resolve to an McbGwS3Dev, the method returns false, and every
		// other member that dereferences mApConfig needs it to be non-null.
		if (dev == null || !(dev instanceof McbGwS3Dev)) {
			return false;
		}
		mApConfig = ((McbGwS3Dev) dev).getApConfig();
		// Cloning means edits touch a copy until save, so cancelling leaves the device's config
		// object unchanged. If cloning throws, mApConfig stays the device's own instance.
		try {
			if (mApConfig != null) {
				mApConfig = mApConfig.clone();
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return mApConfig != null && mApConfig.isDataValid();
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		// fill data
		mEdtSSID.setText(SysUtils.Text.stringNotNull(mApConfig.getSsid()));
		mEdtPwd.setText(SysUtils.Text.stringNotNull(mApConfig.getPwd()));
		// A channel mode of 0 means automatic, and the stored channel is then ignored. Any other
		// mode shows the stored channel number.
		if (mApConfig.getChannelMode() == 0) {// 信道自动
			mTxtChannel.setText(ThemeManager.getString(R.string.mbgw_ap_channel_auto));
		} else {// 信道手动
			mTxtChannel.setText(SysUtils.Text.format(
					ThemeManager.getString(R.string.mbgw_ap_channel), mApConfig.getChannel()));
		}

		if (mModeExpand) {
			mLlMode.setVisibility(View.VISIBLE);
			mImgVExpand.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);
		} else {
			mLlMode.setVisibility(View.GONE);
			mImgVExpand.setColorFilter(ThemeManager.getColor(R.color.comm_gray),
					PorterDuff.Mode.SRC_IN);
		}

		// setChecked does not trigger the OnClickListener set in initView, so redrawing never
		// writes back into mApConfig.
		mChbSwitch.setChecked(mApConfig.isEnable());

		// Strength 1, 2 and 3 match the three mode rows. Any other value, such as 0 from the
		// device, is displayed as the standard mode, but the stored value stays unchanged until a
		// row is tapped.
		switch (mApConfig.getStrength()) {
		case 1:// 环境
			mTxtChoseMode.setText(ThemeManager.getString(R.string.mbgw_ap_environmental_pro));
			mImgVEnv.setVisibility(View.VISIBLE);
			mImgVNormal.setVisibility(View.INVISIBLE);
			mImgVThrough.setVisibility(View.INVISIBLE);
			break;
		case 2:// 标准
			mTxtChoseMode.setText(ThemeManager.getString(R.string.mbgw_ap_normal));
			mImgVEnv.setVisibility(View.INVISIBLE);
			mImgVNormal.setVisibility(View.VISIBLE);
			mImgVThrough.setVisibility(View.INVISIBLE);
			break;
		case 3:// 穿墙
			mTxtChoseMode.setText(ThemeManager.getString(R.string.mbgw_ap_through));
			mImgVEnv.setVisibility(View.INVISIBLE);
			mImgVNormal.setVisibility(View.INVISIBLE);
			mImgVThrough.setVisibility(View.VISIBLE);
			break;
		default:// 默认为标准模式
			mTxtChoseMode.setText(ThemeManager.getString(R.string.mbgw_ap_normal));
			mImgVEnv.setVisibility(View.INVISIBLE);
			mImgVNormal.setVisibility(View.VISIBLE);
			mImgVThrough.setVisibility(View.INVISIBLE);
			break;
		}
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.mbgw_fragment_ap_config);
	}

	@Override
	protected void initView() {
		mChbSwitch = (CheckBox) findViewById(R.id.chb_ap_switch);
		mEdtPwd = (EditText) findViewById(R.id.edt_ap_pwd);
		mEdtSSID = (EditText) findViewById(R.id.edt_ap_ssid);
		mRelChannel = (RelativeLayout) findViewById(R.id.rel_ap_channel);
		mTxtChannel = (TextView) findViewById(R.id.txt_ap_channel);
		mRelMode = (RelativeLayout) findViewById(R.id.rel_ap_model);
		mTxtChoseMode = (TextView) findViewById(R.id.txt_ap_chose_mode);
		mImgVExpand = (ImageView) findViewById(R.id.imgv_ap_expand);
		mLlMode = (LinearLayout) findViewById(R.id.ll_ap_mode);
		mRelModeEnv = (RelativeLayout) findViewById(R.id.rel_ap_mode_environmental);
		mImgVEnv = (ImageView) findViewById(R.id.imgv_ap_mode_environmental);
		mRelModeNormal = (RelativeLayout) findViewById(R.id.rel_ap_mode_normal);
		mImgVNormal = (ImageView) findViewById(R.id.imgv_ap_mode_normal);
		mRelModeThrough = (RelativeLayout) findViewById(R.id.rel_ap_mode_through);
		mImgVThrough = (ImageView) findViewById(R.id.imgv_ap_mode_through);

		setOnClickListener(mRelChannel, mRelMode, mRelModeEnv, mRelModeNormal,
				mRelModeThrough);

		// Each keystroke updates the working copy at once, and onClickSave reads the values from
		// there rather than from the views.
		mEdtSSID.addTextChangedListener(new DefaultTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				mApConfig.setSsid(s.toString());
			}
		});
		mEdtPwd.addTextChangedListener(new DefaultTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				mApConfig.setPwd(s.toString());
			}
		});
		// A click listener is used instead of a checked-change listener, so only user taps change
		// the enable flag.
		mChbSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mApConfig.setEnable(mChbSwitch.isChecked());
			}
		});
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int vid = v.getId();
		if (vid == R.id.rel_ap_channel) {
			showChannelDialog();
		} else if (vid == R.id.rel_ap_model) {
			// Tapping the mode row only expands or collapses the list. Picking a row below sets
			// the strength and redraws, but leaves the list open.
			mModeExpand = !mModeExpand;
			refreshPageUi();
		} else if (vid == R.id.rel_ap_mode_environmental) {
			mApConfig.setStrength((byte) 1);
			refreshPageUi();
		} else if (vid == R.id.rel_ap_mode_normal) {
			mApConfig.setStrength((byte) 2);
			refreshPageUi();
		} else if (vid == R.id.rel_ap_mode_through) {
			mApConfig.setStrength((byte) 3);
			refreshPageUi();
		}
	}

	private void showChannelDialog() {
		final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
				ThemeManager.getString(R.string.mbgw_ap_wifi_channel), null);
		List<String> items = new ArrayList<>();
		items.add(ThemeManager.getString(R.string.mbgw_ap_channel_auto));
		// Index 0 is "auto", and indexes 1 to 13 hold channels "1" to "13", so a wheel index
		// equals its channel number.
		for (int i = 1; i <= 13; ++i) {
			items.add(String.valueOf(i));
		}
		// For example, manual mode on channel 6 selects index 6 ("6"), while auto mode selects
		// index 0 whatever channel is stored.
		byte curIndex = (mApConfig.getChannelMode() == 0 ? 0 : mApConfig
				.getChannel());
		WheelDialogFragment.Item wheelItem = WheelDialogFragment
				.buildItem(2);
		wheelItem.setDataSource(items).currentIndex(curIndex);
		dialogFragment.addItems(wheelItem);

		dialogFragment.setWheelListener(new WheelDialogFragment.OnWheelListener() {

			@Override
			public void onScrolling(int wheelIndex, String oldVal, String newVal) {
			}

			@Override
			public void onScrollFinish(int wheelIndex, String newVal, int index) {
				// Index 0 switches to automatic and keeps the old channel value. Any other index
				// turns on manual mode with channel = index, for example 11 for "11".
				if (index == 0) {
					mApConfig.setChannelMode((byte) 0);
				} else {
					mApConfig.setChannelMode((byte) 1);
					mApConfig.setChannel((byte) index);
				}
				refreshPageUi();
			}
		});
		dialogFragment.show(this);
	}
}
