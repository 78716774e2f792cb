/*
 * One name-entry page serves three modes chosen by a style extra: naming a new strategy before
 * going on to its WLAN settings, renaming an existing strategy template, and renaming an AP.
 * showThisPage packs the handle, style, template id, AP id and name into a bundle and starts the
 * page in SimpleActivity. initField reads the extras back, initDatas resolves the device (and, for
 * strategy edit only, the template item), and initView sets the title, button text and starting
 * text for the mode. On confirm, create mode opens WLAN settings for a result, while the two
 * rename modes check admin permission, send the new name and finish.
 */
package com.galmevo.ifunsac.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ifunsac.R;
import com.galmevo.ifunsac.data.ClibApTemplateItem;
import com.galmevo.ifunsac.data.ClibRouterStat;
import com.galmevo.ifunsac.dev.IFunsAcDev;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

public class IFunsAcNameEditFragment extends BaseFragment {
	// 策略新建
	public static final int STYLE_STRATEGY_CREATE = 1;
	// 策略更改
	public static final int STYLE_STRATEGY_EDIT = 2;
	// ap列表界面编辑名称
	public static final int STYLE_AP_LIST_EDIT = 3;

	private ClearableLinedEditText mClEdtInput;
	private Button mBtnOkOrNext;
	private TextView mTxtTips;

	private static final String KEY_TEMPLATE_ID = "nf.k.template_id";
	private static final String KEY_AP_ID = "nf.k.ap_id";
	private static final String KEY_AP_NAME = "nf.k.name";
	/**
	 * Request code that onActivityResult matches to recognise the WLAN settings result.
	 */
	private static final int REQUEST_CODE_WLAN = 0x0FFF;

	private IFunsAcDev mIFunsAcDev = null;
	private ClibRouterStat mRouterStat = null;
	private ClibApTemplateItem mTemplateItem;

	/**
	 * initField overwrites this with getInt, which returns 0 when the style extra is absent. The
	 * initial value matters only before initField runs.
	 */
	private int mStyle = STYLE_STRATEGY_CREATE;
	// 传递ap_id
	private byte mApId;
	private byte mTemplateId;
	private String mApName;
	
	/**
	 * 显示当前界面
	 */
	public static void showThisPage(BaseFragment fragment, int handle, int style, byte templateId, byte apId, String apName) {
		Bundle bundle = new Bundle();
		// "bf.k.style" is read back in initField, together with the three KEY_ extras below.
		bundle.putInt("bf.k.handle", handle);
		bundle.putBoolean("bf.k.st", true);
		bundle.putInt("bf.k.style", style);
		bundle.putByte(KEY_TEMPLATE_ID, templateId);
		bundle.putByte(KEY_AP_ID, apId);
		bundle.putString(KEY_AP_NAME, apName);
		SimpleActivity.startFragment(fragment.getContext(), IFunsAcNameEditFragment.class, bundle);
	}

	private MsgDialogFragment mDialogFragment = null;

	@Override
	protected void initField() {
		mStyle = mExtra.getInt("bf.k.style");
		mApId = mExtra.getByte(KEY_AP_ID);
		mTemplateId = mExtra.getByte(KEY_TEMPLATE_ID);
		// A missing name becomes an empty string, so the AP rename mode never sets null text.
		mApName = mExtra.getString(KEY_AP_NAME, "");
	}
	
	@Override
	protected boolean initDatas() {
		BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
		if (baseDev == null || !(baseDev instanceof IFunsAcDev)) {
			return false;
		}
		mIFunsAcDev = (IFunsAcDev) baseDev;
		// Only strategy edit needs the template object. Create and AP rename need just the device.
		if (mStyle == STYLE_STRATEGY_EDIT) {
			// 更改策略名，需获取路由器数据对象
			mRouterStat = mIFunsAcDev.getRouterStat();
			if (mRouterStat == null) {
				return false;
			}

			// 获取AC策略模板数据对象
			if (mRouterStat.isSupportApTemplate()) {
				mTemplateItem = mRouterStat.findTemplateItem(mTemplateId);
			}

			if (mTemplateItem == null) {
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	protected void setContent() {
		setContentView(R.layout.ifac_fragment_name_edit);
	}
	
	@Override
	protected void initView() {
		mClEdtInput = (ClearableLinedEditText) findViewById(R.id.cledt_input_content);
		mTxtTips = (TextView) findViewById(R.id.txt_ifac_input_tip);
		mBtnOkOrNext = (Button) findViewById(R.id.btn_ifac_next_or_ok);
		setOnClickListener(mBtnOkOrNext);
		if (mStyle == STYLE_STRATEGY_CREATE) {
			mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.ifac_add_strategy));
			mClEdtInput.setInputText("");
			mBtnOkOrNext.setText(ThemeManager.getString(R.string.bsvw_comm_next));
			// Create mode starts with empty text, so "Next" starts disabled. The rename modes keep
			// the button's default state until the text changes.
			mBtnOkOrNext.setEnabled(false);
		} else {
			mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.ifac_edit_name));
			mBtnOkOrNext.setText(ThemeManager.getString(R.string.bsvw_comm_ok));
			if (mStyle == STYLE_STRATEGY_EDIT) {
				// 防空值
				if (mTemplateItem != null) {
					mClEdtInput.setInputText(mTemplateItem.getName());
				}
			} else {
				mClEdtInput.setInputText(mApName);
			}
		}

		// 设置输入框
		mClEdtInput.setInputTextSize(16);
		// Limit of 32, plus a flag that is true when the current language is Chinese. How the flag
		// changes the limit is up to ClearableLinedEditText.
		mClEdtInput.setMaxLength(
				32,
				ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH));
		mClEdtInput.setShowLenLimit(true);
		mClEdtInput.setLimitInputLength(true);
		mClEdtInput.setColorLenText(
				UiShareData.sThemeManager.getColor(
						R.styleable.CustomTheme_color_theme_desc, ThemeManager.getColor(R.color.comm_black_60)));
		EditText editText = mClEdtInput.getInputEditView();
		editText.setTextColor(
				UiShareData.sThemeManager.getColor(
						R.styleable.CustomTheme_color_theme_desc, ThemeManager.getColor(R.color.comm_black_60)));
		editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		UiUtils.View.tryShowSoftInput(getContext(), editText, 200);

		mClEdtInput.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
			@Override
			public void onChanged(String oldText, String newText) {
				// 设置按钮是否可用
				if (SysUtils.Text.isEmpty(newText)) {
					mBtnOkOrNext.setEnabled(false);
				} else {
					mBtnOkOrNext.setEnabled(true);
				}
			}
		});
		if (mStyle == STYLE_AP_LIST_EDIT) {
			mClEdtInput.setHint(ThemeManager.getString(R.string.ifac_ap_name));
		} else {
			mClEdtInput.setHint(ThemeManager.getString(R.string.ifac_strategy_name));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes any message dialog on stop so it is not left attached to a stopped page.
		dismissDialog();
	}
	
	/**
	 * 关闭dialog
	 */
	private boolean dismissDialog() {
		// Returns whether a dialog was actually closed; onBackPressed uses this to consume the
		// back press instead of leaving the page.
		if (mDialogFragment != null) {
			mDialogFragment.dismiss();
			mDialogFragment = null;
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		mClEdtInput.requestFocus();
	}

	@Override
	public boolean onBackPressed() {
		if (dismissDialog()) {
			// dismiss dialog 需要消耗掉
			return true;
		}
		
		return super.onBackPressed();
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.btn_ifac_next_or_ok) {
			String name = mClEdtInput.getInputText();
			if (mStyle == STYLE_STRATEGY_CREATE) {
				// 跳转到配置界面
				IFunsAcWlanSettingFragment.showThisPageForResult(this, mHandle, mTemplateId, name, REQUEST_CODE_WLAN);
			} else if (mStyle == STYLE_STRATEGY_EDIT) {
				// Without admin permission the click is dropped and the page stays open.
				if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) return;
				
				if (mTemplateItem != null) {
					// The name is set on the shared template object before sending. The return
					// code is only logged, and the page closes either way.
					mTemplateItem.setName(name);
					int ret = mIFunsAcDev.ctrlApTemplateItem(mTemplateItem);
					Log.Tools.d("modify name template item : " + ret);
				}
				finish();
			} else if (mStyle == STYLE_AP_LIST_EDIT) {
				if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) return;
				
				// The device call's result is only logged; the page finishes even if the rename
				// failed.
				int ret = mIFunsAcDev.setApName(mApId, name);
				Log.Tools.d("modify name ap list : " + ret);
				finish();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed WLAN page leaves this page open so the name can be changed and
		// tried again.
		if (requestCode == REQUEST_CODE_WLAN && resultCode == Activity.RESULT_OK) {
			finish();
		}
	}
}
