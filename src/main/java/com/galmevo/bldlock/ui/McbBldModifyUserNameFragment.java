/*
 * Edits one lock user's display name. initField takes the user id and current name from the launch
 * extras, and initView pre-fills a field capped at 24 characters. On confirm, empty input is
 * rejected with a toast. Otherwise the name is written through the shared dictionary store under a
 * key derived from the device serial, with the user id as entry. A zero result shows a success
 * toast and closes the page; any other result shows a failure toast and leaves the page open for a
 * retry.
 */
package com.galmevo.bldlock.ui;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseSingleEditFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.bldlock.R;
import com.galmevo.bldlock.dev.McbBldLockSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.protocol.dict.DictUtils;

public class McbBldModifyUserNameFragment extends BaseSingleEditFragment {
	public static final String KEY_USER_ID = "bldlock.k.user_id";
	public static final String KEY_USER_NAME = "bldlock.k.user_name";
	private String mName;
	private int mUserId;

	private McbBldLockSlave mcbBldLockSlave;

	@Override
	protected void initField() {
		super.initField();
		setTitle(getString(R.string.bsvw_modify_name));

		// A missing id falls back to 0; a missing name stays null and leaves the field empty.
		mUserId = mExtra.getInt(KEY_USER_ID, 0);
		mName = mExtra.getString(KEY_USER_NAME);
	}

	@Override
	protected void initView() {
		super.initView();
		// The length counter shows the user how much of the 24-character limit remains.
		mClearableLinedEditText.setMaxLength(24);
		mClearableLinedEditText.setShowLenLimit(true);
		mClearableLinedEditText.setHint(R.string.bldl_input_name_hint);
		mClearableLinedEditText.getInputEditView().setText(mName);
	}

	@Override
	protected boolean initDatas() {
		BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
		if (!(dev instanceof McbBldLockSlave)) {
			return false;
		}
		mcbBldLockSlave = (McbBldLockSlave) dev;
		return mcbBldLockSlave != null;
	}

	@Override
	public void onClickOk(String text) {
		// Reads the edit field directly and stores it in mName.
		mName = mClearableLinedEditText.getInputText();
		if (mName == null || mName.isEmpty()) {
			AlertToast.showAlert(this, getString(R.string.bsvw_name_not_empty));
		} else {
			// Uses mcbBldLockSlave set by initDatas and the device reset number for the same
			// handle.
			int ret = ShareData.sExtDataManager.setDictValue(DictUtils.getDefaultKey(mcbBldLockSlave.getSn()),
					mUserId, mName, UiUtils.Dev.getDevResetNum(mHandle));
			if (ret != 0) {
				AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
			} else {
				AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bldl_modify_user_success));
				finish();
			}
		}
	}
}
