/*
 * Lets the user name a linkage scene rule and optionally ask for a launcher shortcut, then submits
 * the rule and waits for an asynchronous kit event. initDatas loads the scene name and a cached
 * rule keyed by the linkage uid, and returns false unless both the interface and the rule exist.
 * The complete button writes the name into the rule and calls addOrSetSceneRule. A zero return
 * disables the button, shows a loading dialog that touches cannot cancel, and arms a 30-second
 * timeout. Event 701 makes the shortcut if asked and closes this page and the edit page; event 702
 * or the timeout re-enables the button with a failure alert.
 */
package com.galmevo.lnkg.ui.scene;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.parse.LnkgSceneRule;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.lang.ref.WeakReference;

/**
 *  Filename:       CmtySceneEditNameFragment.java
 *  Description:    联动场景命名界面
 */
public class CmtySceneEditNameFragment extends BaseFragment implements KitEventHandler {
	private static final String KEY_RULE_ID = "k.sef.ri";
	private static final String KEY_RAW_INDEX = "k.sef.index";

	//new rule id=0, modify rule id>0
	private static final int NEW_RULE_ID = 0;

	/**
	 * ruleId only decides the title (0 means adding), rawIndex is the zero-based scene slot, and
	 * linkageUidRule picks the cached rule.
	 */
	public static void showThisPage(BaseFragment fragment, int ruleId, int rawIndex, long linkageUidRule) {
		// Copying a fresh empty bundle yields just an empty bundle.
		Bundle bundle = new Bundle(new Bundle());
		bundle.putInt(KEY_RULE_ID, ruleId);
		bundle.putInt(KEY_RAW_INDEX, rawIndex);
		bundle.putLong("key.linkage.uid", linkageUidRule);
		fragment.startSameTaskFragment(CmtySceneEditNameFragment.class.getName(), bundle);
	}

	private LnkgCmntyInterface mCmntyInterface;

	private long mLnkgUid = 0;
	private int mRawIndex;
	private LnkgSceneRule mSceneRule;
	private boolean isAddNew = false;
	private String mFinalName;
	private boolean hasShortcut = false;

	private ClearableLinedEditText mEtName;
	private CheckBox mCbShortcut;
	private LinearLayout mLlShortcut;
	private Button mBtnOk;

	private MsgDialogFragment mLoadingDialog;

	private MyHandler mDelayHandler = new MyHandler(this);
	public static final int MSG_TIME_OUT = 20001;
	public static final int DEF_TIME_OUT = 30 * 1000;

	private int mInputColor;

	@Override
	protected void initField() {
		mRawIndex = mExtra.getInt(KEY_RAW_INDEX);
		mLnkgUid = mExtra.getLong("key.linkage.uid");
		// A missing rule id defaults to NEW_RULE_ID, so the page then counts as adding.
		isAddNew = mExtra.getInt(KEY_RULE_ID, NEW_RULE_ID) == NEW_RULE_ID;
	}

	@Override
	protected boolean initDatas() {
		mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
		if (mCmntyInterface != null) {
			// 获取场景名称
			mFinalName = LnkgShareData.sSceneManager.getSceneName(mCmntyInterface, mRawIndex);
			// mHandle is used later to register for kit events and is only set when the interface
			// exists.
			mHandle = mCmntyInterface.getHandle();
		}

		// With a uid of 0 no rule is looked up, so mSceneRule stays null and initDatas returns
		// false.
		if (mLnkgUid != 0) {
			// 修改已有联动规则
			mSceneRule = (LnkgSceneRule) LnkgCacheManager.getManager().peekLnkgRule(mLnkgUid);
			if (SysUtils.Text.isEmpty(mFinalName)) {
				mFinalName = LnkgShareData.sSceneManager.getDefaultName(mRawIndex);
			}

		}

		if (mSceneRule != null) {
			//更新序号
			mSceneRule.setIndex(mRawIndex + 1);
			mSceneRule.setModuleName(mFinalName);
		}

		return mCmntyInterface != null && mSceneRule != null;
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.lnkg_fragment_scene_edit_name);
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// The bounds 700 and 799 enclose the 701 and 702 events handled below.
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 700,
				799);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	@Override
	protected void initView() {
		String title = isAddNew ? ThemeManager.getString(R.string.cmty_scene_title_add) : ThemeManager.getString(R.string.cmty_scene_title_edit);
		mCtrlBarHelper.setTitle(title);

		mInputColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_title, 0xD9000000);

		mEtName = (ClearableLinedEditText) findViewById(R.id.cmty_scene_et_name);
		mCbShortcut = (CheckBox) findViewById(R.id.cmty_scene_cb_shortcut);
		mBtnOk = (Button) findViewById(R.id.cmty_scene_btn_complete);
		mEtName.setInputText(mFinalName);
		mEtName.setColorInput(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_desc, 0x66000000));
		mEtName.setHint(ThemeManager.getString(R.string.cmty_scene_edit_name_hint));
		mEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
			@Override
			public void onChanged(String oldText, String newText) {
				mFinalName = newText;
				// Empty text disables completion; once edited, the text switches from the fainter
				// desc color to the title color.
				mBtnOk.setEnabled(!TextUtils.isEmpty(newText));
				mEtName.setColorInput(mInputColor);
			}
		});
		// 启动方式位置设置
		mLlShortcut = (LinearLayout) findViewById(R.id.ll_scene_shortcut);
		setOnClickListener(mBtnOk, mLlShortcut);
		mCbShortcut.setChecked(hasShortcut);
		mCbShortcut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				hasShortcut = isChecked;
			}
		});
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v == mBtnOk) {
			//点击完成触发添加或者修改联动规则
			handleSceneSet();
		}
		else if (v == mLlShortcut) {
			// Tapping the row flips the checkbox from its current state; the checkbox listener
			// also keeps hasShortcut in step.
			hasShortcut = !mCbShortcut.isChecked();
			mCbShortcut.setChecked(hasShortcut);
		}
	}

	private void handleSceneSet() {
		// Scene and module name both get the edited text, replacing the name set in initDatas.
		mSceneRule.setSceneName(mFinalName);
		mSceneRule.setModuleName(mFinalName);
		//调用添加联动规则接口
		int addResult = mCmntyInterface.addOrSetSceneRule(mSceneRule);
		// A non-zero return means the request was not sent: an alert shows, with no dialog or
		// timeout, and the button stays enabled.
		if (addResult == 0) {
			Log.Activity.d("--sy scene rule json : %s.", JSON.toJSONString(mSceneRule));
			mBtnOk.setEnabled(false);
			// 显示进度对话框
			showLoadingDialog();
		}
		else {
			showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
		}
	}

	private void showLoadingDialog() {
		// Dismissing first drops any earlier dialog and pending timeout, so only one timeout is
		// ever queued; since it also clears mLoadingDialog, a new dialog is built each time.
		dismissLoadingDialog();
		if (mLoadingDialog == null) {
			mLoadingDialog = DialogFactory.buildLoadingDialog(
					ThemeManager.getString(R.string.cmty_scene_save_doing), null);
			mLoadingDialog.setViewHzMode(false);
			mLoadingDialog.setTouchCancelEnable(false);
		}
		mLoadingDialog.show(this);
		// DEF_TIME_OUT is 30 * 1000 ms, i.e. 30 seconds.
		mDelayHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, DEF_TIME_OUT);
	}

	private void dismissLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		// Any success or failure event cancels the timeout through this call.
		mDelayHandler.removeMessages(MSG_TIME_OUT);
	}

	@Override
	public void onKitEventReceived(int eventId, int errCode, int dstUid) {
		UiUtils.Dev.logKitEvent(this, eventId, errCode, dstUid);
		switch (eventId) {
			case 701:
				dismissLoadingDialog();
				// dstUid is treated as the saved rule id; if the scene manager has no scene for
				// it, a new one is built from the user id, interface id and dstUid.
				if (hasShortcut) {
					// 快捷方式需要判空处理
					CmntyApiFactory factory = (CmntyApiFactory) UiShareData.sApiFactory;
					ClibLnkgScene scene = null;
					if (mCmntyInterface != null) {
						scene = LnkgShareData.sSceneManager.getSceneByRuleId(mCmntyInterface, dstUid);
						if (scene == null && factory != null) {
							scene = new ClibLnkgScene(factory.getLnkgInterface().getUserId(), mCmntyInterface.getId(), dstUid);
						}
						if (scene != null) {
							scene.createLauncher(mFinalName);
						}
					}
				}
				// Closes the activity holding the edit page as well as this page.
				ActivityManager.getInstance().finishSingleFragmentActivity(CmtySceneEditFragment.class);
				finish();
				break;
			case 702:
				dismissLoadingDialog();
				mBtnOk.setEnabled(true);
				showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
				break;
			default:
				break;
		}
	}

	/**
	 * Static with a weak reference, so a queued timeout does not keep the fragment alive; if it is
	 * gone, the message is ignored.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<CmtySceneEditNameFragment> mPageReference;

		public MyHandler(CmtySceneEditNameFragment cf) {
			mPageReference = new WeakReference<>(cf);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mPageReference == null) {
				return;
			}
			CmtySceneEditNameFragment cf = mPageReference.get();
			if (cf == null) {
				return;
			}
			switch (msg.what) {
				case MSG_TIME_OUT:
					// Timeout acts like event 702: the button is usable again and a failure alert
					// shows.
					cf.mBtnOk.setEnabled(true);
					cf.dismissLoadingDialog();
					cf.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
					break;
				default:
					break;
			}
		}
	}
}
