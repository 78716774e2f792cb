/*
 * Edits a community label name in one of three modes chosen by the launch extras: creating a label
 * by name alone, renaming an existing label, or entering a name before moving on to device
 * selection. The showThisPage helpers put the mode flags into a Bundle, initField reads them back
 * and sets the title, and initDatas fetches the community interface and the label list that the
 * duplicate checks scan. Pressing the button validates the name, then either submits
 * addLabel/editLabel and waits under a loading dialog for kit event 515 or 516, or opens the
 * device-selection page. The page finishes with RESULT_OK and the label id after event 515, or
 * when a page it launched returns RESULT_OK.
 */
package com.galmevo.community.ui.label;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.OnDefaultDialogListener;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 云社区标签信息编辑界面, 用于添加、修改标签信息和选择关联的设备.<br/>
 * 详情请参考:
 * <ul>
 *     <li>{@link #showThisPage(BaseFragment, int, String, boolean)}</li>
 *     <li>{@link #showThisPage(BaseFragment, int)}</li>
 * </ul>
 */
public class CmtyLabelModifyFragment extends BaseFragment implements KitEventHandler {

	/**
	 * Bundle keys shared by the showThisPage helpers and initField; a key a helper does not put
	 * reads back as false or 0, which is how the create-only entry ends up with mLabelId 0.
	 */
	private static final String KEY_LABEL_ID = "lmf.k.label_id";
	private static final String KEY_LABEL_NAME = "lmf.k.label_name";
	private static final String KEY_LABEL_JUST_NAME = "lmf.k.label_just_name";
	private static final String KEY_LABEL_JUST_MODIFY = "lmf.k.label_just_modify";

	private ClearableLinedEditText mEdtLabelName;
	private Button mBtnNext;
	private TextView mTxtLabelTips;
	private CmntyInterface mCmtyInterface;
	/**
	 * Snapshot of existing labels taken once in initDatas; labelExist scans it for duplicates and
	 * prepareModifyLabel finds the label by id in it, so a rename changes these objects in place.
	 */
	private List<ClibCmntyLabel> mLabelList;
	/**
	 * 0 means a new label; a non-zero id lets labelExist accept the label's own unchanged name.
	 */
	private int mLabelId = 0;
	private String mLabelName;
	/**
	 * 标记是否只编辑标签名称, 等同于新建标签.<br/>
	 * 值为false表示修改标签或选择关联设备.
	 *
	 * @see #showThisPage(BaseFragment, int)
	 * @see #showThisPage(BaseFragment, int, String, boolean)
	 */
	private boolean mJustCreateName = false;
	/**
	 * 标记是否只修改标签名, 等同于单独修改标签名, 不修改设备关联.<br/>
	 * 值为false表示新建或者修改设备关联.
	 * 当此值为true时, 通过 {@link CmntyInterface#editLabel(ClibCmntyLabel)} 提交修改.
	 * @see #showThisPage(BaseFragment, int)
	 * @see #showThisPage(BaseFragment, int, String, boolean)
	 */
	private boolean mJustModifyName = false;
	/**
	 * Loading dialog for a pending add or edit request, kept so dismissDialog can close it and
	 * drop the event registration made with it.
	 */
	private MsgDialogFragment mDialogFragment;
	/**
	 * The label renamed in place by prepareModifyLabel and its previous name, kept so failure
	 * event 516 can restore the name in the shared list.
	 */
	private ClibCmntyLabel mEditingLabel;
	private String mEditingOldName;

	/**
	 * 此方法用于跳转到"修改标签名/创建标签并选择设备"的界面. <br/>
	 * 显示创建新标签页面时, 需要设置labelId为0.
	 *
	 * @param fromFraHost   {@link BaseFragment} 来源页面控制器
	 * @param labelId       {@link Integer} 需要编辑的标签id, 创建标签的时候, 这个值需要为0
	 * @param labelName     {@link String} 编辑标签的名称
	 * @param justModifyName {@link Boolean} true表示修改标签名, false表示标签创建之前的名称以及设备选择.
	 */
	public static void showThisPage(@NonNull BaseFragment fromFraHost, int labelId, String labelName, boolean justModifyName) {
		// justModifyName true gives the rename path through editLabel; false, with id 0 or an
		// existing id, leads to CmtyLabelDevSelectFragment once the name is entered.
		Bundle extra = new Bundle();
		extra.putBoolean("bf.k.st", true);
		extra.putString(KEY_LABEL_NAME, labelName);
		extra.putInt(KEY_LABEL_ID, labelId);
		extra.putBoolean(KEY_LABEL_JUST_MODIFY, justModifyName);
		extra.putInt("bf.k.soft.input", WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		SimpleActivity.startFragment(fromFraHost.getContext(), CmtyLabelModifyFragment.class, extra);
	}

	/**
	 * 此方法用于跳转到"创建标签只编辑标签名"的界面. <br/>
	 *
	 * @param fromFraHost   {@link BaseFragment} 来源页面控制器
	 * @param requestCode   {@link Integer} 跳转所需要的请求码
	 */
	public static void showThisPage(@NonNull BaseFragment fromFraHost, int requestCode) {
		// Only KEY_LABEL_JUST_NAME is put, so initField sees id 0, a null name and rename false;
		// on success the caller gets RESULT_OK with a label_id extra under requestCode.
		Bundle extra = new Bundle();
		extra.putBoolean("bf.k.st", true);
		extra.putBoolean(KEY_LABEL_JUST_NAME, true);
		extra.putInt("bf.k.soft.input", WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		SimpleActivity.startFragmentForResult(fromFraHost, CmtyLabelModifyFragment.class, extra, requestCode);
	}

	@Override
	protected void initField() {
		mLabelId = mExtra.getInt(KEY_LABEL_ID);
		mLabelName = mExtra.getString(KEY_LABEL_NAME);
		mJustCreateName = mExtra.getBoolean(KEY_LABEL_JUST_NAME);
		mJustModifyName = mExtra.getBoolean(KEY_LABEL_JUST_MODIFY);
		// Title order: create-only, then rename, then id 0 meaning add, otherwise edit;
		// create-only and id 0 share the add title.
		if (mJustCreateName) {
			mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmty_label_add_title));
		} else if (mJustModifyName) {
			mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_modify_name));
		} else if (mLabelId == 0) {
			mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmty_label_add_title));
		} else {
			mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmty_label_edit_title));
		}
	}

	@Override
	protected boolean initDatas() {
		// The result is true only when a CmntyApiFactory supplied a non-null interface; the label
		// list is read only here, so labels added elsewhere afterwards are not seen by the
		// duplicate check.
		if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
			mCmtyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
		}

		if (mCmtyInterface != null) {
			mLabelList = mCmtyInterface.getLabels();
		}
		return mCmtyInterface != null;
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.cmty_fragment_modify_label);
	}

	@Override
	protected void initView() {
		mEdtLabelName = (ClearableLinedEditText) findViewById(R.id.clearable_edittext_edt_input);
		mBtnNext = (Button) findViewById(R.id.btn_label_next);
		mTxtLabelTips = (TextView) findViewById(R.id.txt_label_tips);

		mBtnNext.setEnabled(true);
		// Limit of 24, with a flag for whether the current language is Chinese; the editor also
		// shows the length limit and blocks input beyond it.
		mEdtLabelName.setMaxLength(24, ShareData.sLanguageManager.currentSameLanguage(
				LanguageManager.LanguageId.LANG_ZH));
		mEdtLabelName.setShowLenLimit(true);
		mEdtLabelName.setLimitInputLength(true);
		mEdtLabelName.setHint(R.string.cmty_label_name_hint);
		mEdtLabelName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
			@Override
			public void onChanged(String oldStr, String newStr) {
				// An empty field is checked as if the hint text were the name, matching what the
				// button would submit, so the tip shows while empty if a label already carries the
				// hint text.
				String inputString = newStr;
				if (SysUtils.Text.isEmpty(inputString)) {
					inputString = ThemeManager.getString(R.string.cmty_label_name_hint);
				}
				if (labelExist(inputString)) {
					mTxtLabelTips.setVisibility(View.VISIBLE);
				} else {
					mTxtLabelTips.setVisibility(View.INVISIBLE);
				}
			}
		});
		// In create-only mode no name extra was put, so mLabelName is null here and stringNotNull
		// turns it into a usable value.
		mEdtLabelName.setInputText(SysUtils.Text.stringNotNull(mLabelName));
		setOnClickListener(mBtnNext);

		if (mJustCreateName || mJustModifyName) {
			mBtnNext.setText(ThemeManager.getString(R.string.bsvw_comm_ok));
		} else {
			mBtnNext.setText(ThemeManager.getString(R.string.bsvw_comm_next));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Focus and the soft-input request, with a delay argument of 300, run on every start, so
		// returning to this page brings the keyboard back.
		EditText inputEditView = mEdtLabelName.getInputEditView();
		inputEditView.requestFocus();
		UiUtils.View.tryShowSoftInput(getContext(), inputEditView, 300);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (mBtnNext == v) {
			String inputString = mEdtLabelName.getInputText();
			// Same empty-to-hint substitution as the text listener, so an empty field submits the
			// hint text as the name; a duplicate stops here with an alert and nothing is sent.
			if (SysUtils.Text.isEmpty(inputString)) {
				inputString = ThemeManager.getString(R.string.cmty_label_name_hint);
			}
			if (labelExist(inputString)) {
				showAlert(ThemeManager.getString(R.string.cmty_label_exist));
				return;
			}
			// 下一页, 隐藏软键盘
			UiUtils.View.tryHideSoftInput(getContext(), mEdtLabelName.getInputEditView());
			// Create-only calls addLabel and rename calls editLabel; the remaining case passes id
			// and name to device selection without a request here, and that page's RESULT_OK
			// finishes this one in onActivityResult.
			if (mJustCreateName) {
				prepareCreateLabel(inputString);
			} else if (mJustModifyName) {
				prepareModifyLabel(inputString);
			} else {
				CmtyLabelDevSelectFragment.showThisPage(this, mLabelId, inputString);
			}
		}
	}

	/**
	 * 准备修改标签.
	 *
	 * @param inputString 用户输入的标签名称
	 */
	private void prepareModifyLabel(String inputString) {
		// The matching label is renamed in place before editLabel; a non-zero return means the
		// request did not go out, so the name is put back at once, while 0 waits for event 515 or
		// 516. If no label has mLabelId, nothing happens.
		ClibCmntyLabel label = null;
		for (ClibCmntyLabel labelTmp : mLabelList) {
			if (labelTmp.getId() == mLabelId) {
				label = labelTmp;
				break;
			}
		}
		if (label != null) {
			String oldName = label.getName();
			label.setName(inputString);
			int ret = mCmtyInterface.editLabel(label);
			if (0 == ret) {
				mEditingLabel = label;
				mEditingOldName = oldName;
				showWaitDialog();
			} else {
				label.setName(oldName);
				showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
			}
		}
	}

	/**
	 * 准备添加标签.
	 *
	 * @param inputString 用户输入的标签名称.
	 */
	private void prepareCreateLabel(String inputString) {
		// A fresh label with only its name set; its new id comes back later as the third argument
		// of event 515.
		ClibCmntyLabel label = new ClibCmntyLabel();
		label.setName(inputString);
		int ret = mCmtyInterface.addLabel(label);
		if (0 == ret) {
			showWaitDialog();
		} else {
			showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
		}
	}

	/**
	 * 显示正在请求的等待dialog
	 */
	private void showWaitDialog() {
		// Dismissing an earlier dialog also unregisters, so the registrations below do not pile
		// up.
		if (mDialogFragment != null) {
			dismissDialog();
		}
		// 显示dialog
		mDialogFragment = DialogFactory.buildLoadingDialog(mJustModifyName
						? ThemeManager.getString(R.string.cmty_label_edit_loading_tip)
						: ThemeManager.getString(R.string.cmty_label_create_loading_tip)
				, new OnDefaultDialogListener() {
					@Override
					public void onDismiss(BaseDialogFragment dialog, boolean cancel) {
						super.onDismiss(dialog, cancel);
					}
				});
		mDialogFragment.setViewHzMode(false);
		// 注册标签操作成功(515)和失败(516)事件
		ShareData.sKitEventDispatcher.registerEvent(this, 0, 515);
		// Both events are registered before the dialog shows; dismissDialog and onDestroy later
		// remove this handler's registrations in one call.
		ShareData.sKitEventDispatcher.registerEvent(this, 0, 516);
		mDialogFragment.show(this);
	}

	/**
	 * 关闭等待dialog
	 */
	private void dismissDialog() {
		if (mDialogFragment != null) {
			mDialogFragment.dismiss();
			ShareData.sKitEventDispatcher.unRegisterEvent(this);
			mDialogFragment = null;
		}
	}

	/**
	 * 检查用户输入的标签名是否已经存在.
	 *
	 * @param inputString 用户输入的标签名称.
	 * @return true为存在, false为不存在.
	 */
	private boolean labelExist(String inputString) {
		// Editing an existing label accepts its own unchanged name; otherwise any exact,
		// case-sensitive match counts. Example: editing id 7 named Home, input Home gives false,
		// but input Work gives true if another label is named Work.
		if (mLabelId != 0 && mLabelName.equals(inputString)) {
			return false;
		}
		for (ClibCmntyLabel labelTmp : mLabelList) {
			if (inputString.equals(labelTmp.getName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK from a page started here closes this page as well; the request code is not
		// checked.
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

	@Override
	public boolean onBackPressed() {
		// CmtyPickLabelFragment only reloads on RESULT_OK, so leaving by back never makes it treat
		// a label as created.
		setResult(Activity.RESULT_CANCELED, null);
		return super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes a registration still active if the page closes while a request is pending.
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}


	//------------------------------------------------------------------------------
	//--------------------------------------通用事件处理--------------------------------
	@Override
	public void onKitEventReceived(int eventId, int errCode, int labelId) {
		UiUtils.Dev.logKitEvent(this, eventId, errCode, labelId);
		switch (eventId) {
			// Success: the third argument goes back as label_id, which CmtyPickLabelFragment uses
			// to preselect the newly created label.
			case 515:
				dismissDialog();
				if (mJustModifyName) {
					showAlert(ThemeManager.getString(R.string.cmty_label_edit_success));
				} else {
					showAlert(ThemeManager.getString(R.string.cmty_label_create_success));
				}
				Intent intent = new Intent();
				intent.putExtra("label_id", labelId);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			case 516:
				dismissDialog();
				// Failure: a rename made in prepareModifyLabel is undone in the shared list, and
				// the page stays open for another name.
				if (mJustModifyName && mEditingLabel != null) {
					mEditingLabel.setName(mEditingOldName);
					mEditingLabel = null;
				}
				if (mJustModifyName) {
					showAlert(ThemeManager.getString(R.string.cmty_label_edit_fail));
				} else {
					showAlert(ThemeManager.getString(R.string.cmty_label_create_fail));
				}
			default:
				break;
		}
	}
}
