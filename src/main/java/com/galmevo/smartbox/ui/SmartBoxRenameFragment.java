/*
 * Edits one name, chosen by the type byte: a line, a remote or a key under a SmartBox line. The
 * showThisPage overloads fill unused ids with 0 and pass everything through a bundle. initField
 * reads it back, initDatas resolves the device and a local name helper keyed by the device serial,
 * and initView fills the edit box with the current name. Line names are written to the device,
 * while remote and key names go to the local helper; saving closes the page.
 */
package com.galmevo.smartbox.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.smartbox.R;
import com.galmevo.smartbox.data.ClibSmartBox;
import com.galmevo.smartbox.dev.SmartBoxSlave;
import com.galmevo.smartbox.ui.data.SboxLocalNameHepler;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 遥控器和按键重命名公共页面。
 * <p>
 * 支持按键、遥控器、和回路名的重命名。</br>
 * 使用方式：实例化的时候，传入指定的参数，即可实现目标功能。</p></br>
 *
 */
public class SmartBoxRenameFragment extends BaseFragment {
	/** 显示重命名页面需要的参数 */
	private static final String KEY_RENAME_TYPE = "sbox.k.rename.t";
	/**
	 * Bundle keys written by the last showThisPage overload and read in initField.
	 */
	private static final String KEY_RENAME_INDEX = "sbox.k.index";
	private static final String KEY_RMT_ID = "sbox.k.remote.id";
	private static final String KEY_KEY_ID = "sbox.k.key.id";
	/** 回路重命名 */
	public static final byte RENAME_LINE = 1;
	/**
	 * Values for the type byte; any other value gives no title, no current name and no write on
	 * save.
	 */
	public static final byte RENAME_RMT = 2;
	public static final byte RENAME_KEY = 3;

	private SmartBoxSlave mSboxSlave;
	private ClibSmartBox mSbox;
	private SboxLocalNameHepler mLocalNameHepler;

	private byte mType;
	private byte mLineIndex;
	private int mRmtId;
	private byte mKeyId;
	/**
	 * Latest text reported by the edit box listener; null until the listener first reports a text.
	 */
	private String mNewName;

	private ClearableLinedEditText mEtName;
	private Button mBtnOk;
	
	/**
	 * 显示 回路重命名页面。
	 *
	 * @param from 当前的fragment
	 * @param sboxHandle smartbox的句柄
	 * @param type 重命名的类型：回路、遥控器、按键
	 * @param lineIndex 遥控器和按键对应的回路索引
	 */
	public static void showThisPage(BaseFragment from, int sboxHandle, byte type, byte lineIndex) {
		// A line rename needs no remote id, so 0 is passed.
		showThisPage(from, sboxHandle, type, lineIndex, 0);
	}

	/**
	 * 显示 遥控器重命名、按键重命名页面。
	 *
	 * @param from 当前的fragment
	 * @param sboxHandle smartbox的句柄
	 * @param type 重命名的类型：回路、遥控器、按键
	 * @param lineIndex 遥控器和按键对应的回路索引
	 * @param rmtId 遥控器Id
	 */
	public static void showThisPage(BaseFragment from, int sboxHandle, byte type, byte lineIndex,
									int rmtId) {
		// A remote rename needs no key id, so key 0 is passed.
		showThisPage(from, sboxHandle, type, lineIndex, rmtId, (byte) 0);
	}

	/**
	 * 显示 按键重命名页面。
	 *
	 * @param from 当前的fragment
	 * @param sboxHandle smartbox的句柄
	 * @param type 重命名的类型：回路、遥控器、按键
	 * @param lineIndex 遥控器和按键对应的回路索引
	 * @param rmtId 遥控器Id
	 * @param keyId 按键Id
	 */
	public static void showThisPage(BaseFragment from, int sboxHandle, byte type,
									byte lineIndex, int rmtId, byte keyId) {
		Bundle bd = new Bundle();
		bd.putInt("bf.k.handle", sboxHandle);
		bd.putByte(KEY_RENAME_TYPE, type);
		bd.putByte(KEY_RENAME_INDEX, lineIndex);
		bd.putInt(KEY_RMT_ID, rmtId);
		bd.putByte(KEY_KEY_ID, keyId);
		SimpleActivity.startFragment(from.getContext(), SmartBoxRenameFragment.class, bd);
	}
	
	@Override
	protected void initField() {
		// A missing type reads as 0, which matches none of the rename types.
		mType = mExtra.getByte(KEY_RENAME_TYPE, (byte) 0);
		mLineIndex = mExtra.getByte(KEY_RENAME_INDEX);
		mRmtId = mExtra.getInt(KEY_RMT_ID);
		mKeyId = mExtra.getByte(KEY_KEY_ID);
	}
	
	@Override
	protected boolean initDatas() {
		BaseDev dev = getBaseDev();
		if (!(dev instanceof SmartBoxSlave)) {
			return false;
		}

		mSboxSlave = (SmartBoxSlave) dev;
		ClibSmartBox clibData = mSboxSlave.getSmartBoxInfo();
		// An earlier box is kept if the device now returns null, so only a page that never had a
		// box fails here.
		mSbox = clibData == null ? mSbox : clibData;
		// The helper is built from the serial number as a string and the device's valid dictionary
		// count, once per fragment.
		if (mLocalNameHepler == null) {
			mLocalNameHepler = new SboxLocalNameHepler(mSboxSlave.getSn() + "",
					mSboxSlave.getDictValidNum());
		}

		return mSbox != null;
	}
	
	@Override
	protected void setContent() {
		setContentView(R.layout.sbox_rename_fragment);
	}

	@Override
	protected void initView() {
		// The title follows the type; an unknown type leaves the bar title unchanged.
		if (mType == RENAME_LINE) {
			mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.sbox_line_rename_simple));
		} else if (mType == RENAME_RMT) {
			mCtrlBarHelper.setTitle(ThemeManager
					.getString(R.string.sbox_line_rename_remote));
		} else if (mType == RENAME_KEY) {
			mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.sbox_line_rename_key));
		}
		mEtName = (ClearableLinedEditText) findViewById(R.id.sbox_et_rename_page_name);
		mBtnOk = (Button) findViewById(R.id.sbox_btn_rename_page_ok);
		setOnClickListener(mBtnOk);
		
		// Must run after both views are found, since it writes the edit box and may disable the OK
		// button.
		setDefultName();
		
		mEtName.setInputTextSize(16);
		mEtName.setLimitInputLength(true);
		mEtName.setAlwaysShowCrossDel(true);
		mEtName.setShowLenLimit(true);
		mEtName.setColorLenText(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_desc,
				0x99000000));
		mEtName.setColorInput(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_title,
				0xd9000000));
		mEtName.setInputGravity(true, true);
		// Keeps mNewName in step with the text and enables OK only for a non-empty name.
		mEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
			@Override
			public void onChanged(String oldText, String newText) {
				mNewName = newText;
				mBtnOk.setEnabled(!SysUtils.Text.isEmpty(newText));
			}
		});
	}

	/**
	 * 设置原始名字
	 */
	private void setDefultName() {
		String name = null;
		// Line names come from the device; remote and key names come from the local helper by
		// line, remote and key ids.
		if (mType == RENAME_LINE) {
			name = mSboxSlave.getLineName(mLineIndex);
		} else if (mType == RENAME_RMT) {
			name = mLocalNameHepler.getRemoteName(mLineIndex, mRmtId);
		} else if (mType == RENAME_KEY) {
			name = mLocalNameHepler.getKeyName(mLineIndex, mRmtId, mKeyId);
		}
		// With no stored name the field shows the unnamed hint and OK starts disabled.
		if (!TextUtils.isEmpty(name)) {
			mEtName.setInputText(name);
		} else {
			mEtName.setHint(R.string.sbox_unnamed);
			mBtnOk.setEnabled(false);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
			case R.id.sbox_btn_rename_page_ok:
				// Admin is required only for line names, which are written to the device; remote
				// and key renames skip this check.
				if (mType == RENAME_LINE && !PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
					// 重命名回路名的时候，需要管理员权限
					return;
				}
				if (SysUtils.Text.isEmpty(mNewName)) {
					// 重命名，名字不能是空的
					return;
				}
				// An unknown type falls through to finish without writing anything.
				if (mType == RENAME_LINE) {
					mSboxSlave.setLineName(mLineIndex, mNewName);
				} else if (mType == RENAME_RMT) {
					mLocalNameHepler.setRemoteName(mLineIndex, mRmtId, mNewName);
				} else if (mType == RENAME_KEY) {
					mLocalNameHepler.setKeyName(mLineIndex, mRmtId, mKeyId, mNewName);
				}
				finish();
				break;
		default:
			break;
		}
	}
}
