/*
 * Walks the user through trying candidate infrared codes for one remote category and brand until
 * one works. onStart fills the tip texts and asks the native layer to start matching. When event
 * 1736 arrives, the match steps are loaded into mMatchItems, and getMatchDataShow shows the key at
 * mKeyIndex and the candidate at mTryIndex. Tapping the key sends the candidate and key ids
 * through jniTryIrtKey; event 1737 then reveals the yes/no panel. Yes jumps to the key step named
 * by the candidate's next match id, or opens the naming page when that id is 0. No moves on to the
 * next candidate.
 */
package com.galmevo.mcbbldirt.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.ClibBldIrtMatchItem;
import com.galmevo.mcbbldirt.data.ClibBldIrtTryItem;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.helper.BldHelper;
import com.galmevo.mcbbldirt.ui.data.RemoterKey;
import com.galmevo.view.dialog.fragment.ProgressBarTextDialog;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

public class BldIrtMatchCodeFragment extends BaseFragment implements KitEventHandler {

	private static final int DELAY_LOADING_DIALOG_MS = 15 * 1000; // 加载对话框15s超时
	private static final int DELAY_LOADING_MS = 300; // 延迟300ms显示加载对话框

	/**
	 * mHandler holds both the delayed dialog show and the 15 s timeout, and dismissLoadingDialog
	 * clears both at once.
	 */
	private ProgressBarTextDialog mLoadDialog = null;
	private Handler mHandler = new Handler();

	/* 数据相关 */
	private byte mCategory; // 遥控器类型
	private String mBrand; // 品牌
	/**
	 * Id of the candidate now shown; it is sent with mCurKeyId when the key button is tapped.
	 */
	private int mCurTryRid; // 当前Id

	private ClibBldIrtMatchItem[] mMatchItems; // 匹配指令集
	private ClibBldIrtTryItem[] mTryItems;
	/**
	 * Next match id from the current try item; 0 makes Yes open the naming page instead of jumping
	 * to another key step.
	 */
	private int mNextTryRid; // 下次Id
	/**
	 * mKeyIndex indexes mMatchItems and mTryIndex indexes that item's mTryItems; Yes resets
	 * mTryIndex to 0.
	 */
	private int mKeyIndex = 0; // 按键索引
	private int mTryIndex = 0; // 尝试索引
	private int mLastKeyIndex = -1; // 上次的按键索引

	/* UI控件 */

	// 按键
	private ImageButton mBtnLast;
	private ImageButton mBtnNext;
	private ImageButton mBtnKey;
	// 状态显示
	private TextView mTxtKeyname;
	private TextView mTxtTitle;
	private TextView mTxtTip1;
	private TextView mTxtTip2;
	private TextView mTxtpercent;

	// 状态标记
	private byte mCurKeyId;

	private View mViewResult;

	private Button mBtnYes;
	private Button mBtnNo;

	@Override
	public void onCompatResume() {
		// Event 1736 is registered without a device handle, while the 1700–1799 range is tied to
		// mHandle; both are removed again in onCompatPause.
		super.onCompatResume();
		// 注册 SDK 指定事件回调
		ShareData.sKitEventDispatcher.registerEvent(this, 0, 1736);
		// 注册设备指定事件回调
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);

	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		// 注销 SDK 指定事件回调
		ShareData.sKitEventDispatcher.unRegisterEvent(this);

	}

	/**
	 * The bundle keys here must match the ones getExtras reads back.
	 */
	public static void showThisPage(Context context, int handle, byte type, @NonNull String brand) {
		Bundle bd = new Bundle();
		bd.putInt("bf.k.handle", handle);
		bd.putByte("type", type);
		bd.putString("brand", brand);
		SimpleActivity.startFragment(context, BldIrtMatchCodeFragment.class, bd);
	}

	// 获取传惨数据
	private void getExtras() {
		mHandle = getArguments().getInt("bf.k.handle", 0);
		// If no category was passed, it defaults to 2.
		mCategory = getArguments().getByte("type", (byte) 2);
		mBrand = getArguments().getString("brand");
	}

	@Override
	protected void initField() {
		getExtras();
		initProgressdialog();
		setTitle(BldHelper.getRemoterCategoryDesc(getContext(), mCategory) + getString(R.string.bldirt_remoter_desc));
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.bld_code_match_try);
	}

	@Override
	public void onStart() {
		super.onStart();
		setViews();
		// Matching restarts on every onStart, and its result arrives later as event 1736.
		McbBldIrtInfo.jniStartIrtMatch(mCategory, mBrand);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Dismissing on stop also removes pending handler callbacks, so the timeout toast cannot
		// fire after the page is hidden.
		dismissLoadingDialog();
	}

	private void initProgressdialog() {
		mLoadDialog = new ProgressBarTextDialog(getContext());
		mLoadDialog.setMsg(getString(R.string.bldirt_wait));
		mLoadDialog.setCancelable(false);
	}

	// 显示加载对话框
	private void showLoadDialog() {
		// Dismissing first clears any earlier timeout, so at most one 15 s timeout is pending.
		dismissLoadingDialog();
		mLoadDialog.show();

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialog();
				AlertToast.showAlert(ThemeManager.getString(R.string.bldirt_time_out));
			}
		}, DELAY_LOADING_DIALOG_MS);
	}

	// 隐藏加载进度对话框
	private boolean dismissLoadingDialog() {
		// Passing null removes every pending runnable and message on mHandler, including a delayed
		// show that has not run yet.
		mHandler.removeCallbacksAndMessages(null);
		if (null != mLoadDialog && mLoadDialog.isShowing()) {
			mLoadDialog.dismiss();
			return true;
		}
		return false;
	}

	@Override
	protected void initView() {
		mTxtTitle = (TextView) findViewById(R.id.txt_match_tip_title);
		mTxtTip1 = (TextView) findViewById(R.id.txt_match_tip_1);
		mTxtTip2 = (TextView) findViewById(R.id.txt_match_tip_2);
		mTxtpercent = (TextView) findViewById(R.id.txt_match_tip_percent);

		mBtnLast = (ImageButton) findViewById(R.id.imgbtn_match_left);
		mBtnNext = (ImageButton) findViewById(R.id.imgbtn_match_right);

		mViewResult = findViewById(R.id.rel_try_result);
		mBtnKey = (ImageButton) findViewById(R.id.btn_match_key);
		mTxtKeyname = (TextView) findViewById(R.id.txt_key_name);

		mBtnYes = (Button) findViewById(R.id.btn_match_yes);
		mBtnNo = (Button) findViewById(R.id.btn_match_no);
		setOnClickListener(mBtnLast, mBtnNext, mBtnKey, mBtnYes, mBtnNo);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		int id = view.getId();

		if (id == R.id.imgbtn_match_left) {
			dismissConfirmDialog();
			tryLastIrId();
		} else if (id == R.id.imgbtn_match_right) {
			dismissConfirmDialog();
			tryNextIrId();
		}
		// 其他按钮尝试按钮
		else if (id == R.id.btn_match_key) {
			dismissConfirmDialog();
			// A nonzero result means the try request failed, so no waiting dialog is scheduled.
			if (0 != McbBldIrtInfo.jniTryIrtKey(mHandle, mCategory, mCurTryRid, mCurKeyId)) {
				return;
			}
			// If event 1737 arrives within 300 ms, its dismissLoadingDialog removes this pending
			// show, so fast replies show no dialog.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showLoadDialog();
				}
			}, DELAY_LOADING_MS);
		}
		// 是
		else if (id == R.id.btn_match_yes) {
			onClickYes();
		}
		// 否
		else if (id == R.id.btn_match_no) {
			onClickNo();
		}

	}

	// 按了NO
	private void onClickNo() {
		// On the last candidate, No shows the custom-remote toast and finishes the page; the steps
		// below still run afterwards.
		if (null != mTryItems && (mTryIndex == mTryItems.length - 1)) {
			chooseCustomAlert();
		}
		dismissConfirmDialog();
		tryNextIrId();
	}

	// 按了yes
	private void onClickYes() {
		// findKeyIndex maps the next match id to a key id, and findKeyIndexById maps that key id
		// to an array index. For example, with items {match 5, key 3} and {match 7, key 9}, next
		// id 7 gives key 9 and then index 1. A failed lookup gives -1, which getMatchDataShow's
		// bounds check ignores.
		if (0 != mNextTryRid) {
			mKeyIndex = findKeyIndexById(findKeyIndex(mNextTryRid));
			mTryIndex = 0;
			getMatchDataShow();
			dismissConfirmDialog();
		} else {
			BldIrtRemoterNameFragment.showThisPage(getContext(), mHandle, (byte) 0, mCategory, (byte) 0, (short) 0,
					null);
		}
	}

	// 尝试前一个遥控器
	private void tryLastIrId() {
		// On the first candidate this does nothing.
		if (mTryIndex > 0) {
			--mTryIndex;
			getMatchDataShow();
		}
	}

	// 尝试下一个遥控器
	private void tryNextIrId() {
		// On the last candidate the index stays the same and the view is only redrawn.
		if (null != mTryItems && (mTryIndex < mTryItems.length - 1)) {
			++mTryIndex;
		}
		getMatchDataShow();

	}

	// 提示转为自定义并退出
	private void chooseCustomAlert() {
		AlertToast.showAlert(getString(R.string.bldirt_remoter_to_custom));
		finish();

	}

	// 显示尝试确认提示框
	private void showConfirmDialog() {
		mViewResult.setVisibility(View.VISIBLE);

	}

	// 隐藏尝试确认提示框
	private void dismissConfirmDialog() {
		mViewResult.setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns the key id of the first item whose mMatchId equals matchId, or -1 when nothing
	 * matches or no data is loaded.
	 */
	private int findKeyIndex(int matchId) {
		if (mMatchItems == null) {
			return -1;
		}
		ClibBldIrtMatchItem matchItem = null;
		for (int i = 0; i < mMatchItems.length; i++) {
			matchItem = mMatchItems[i];
			if (matchItem != null && matchItem.mMatchId == matchId) {
				return matchItem.mKeyId;
			}
		}
		return -1;
	}

	/**
	 * Returns the array position of the first item with this key id, or -1.
	 */
	private int findKeyIndexById(int keyId) {
		if (mMatchItems == null) {
			return -1;
		}
		ClibBldIrtMatchItem matchItem = null;
		for (int i = 0; i < mMatchItems.length; i++) {
			matchItem = mMatchItems[i];
			if (matchItem != null && matchItem.mKeyId == keyId) {
				return i;
			}
		}
		return -1;
	}

	// 设置UI状态显示
	private void setViews() {
		String strDev = BldHelper.getRemoterCategoryDesc(getContext(), mCategory);
		mTxtTitle.setText(SysUtils.Format.formatText(ThemeManager.getString(R.string.bldirt_match_tip_title), strDev));
		mTxtTip1.setText(SysUtils.Format.formatText(ThemeManager.getString(R.string.bldirt_match_tip1), strDev));
		mTxtTip2.setText(SysUtils.Format.formatText(ThemeManager.getString(R.string.bldirt_match_tip2), strDev));

	}

	// 获取匹配的信息
	private void getMatchDataShow() {
		// Null means no match data has been fetched, so the page reports that there is no brand
		// and closes.
		if (mMatchItems == null) {
			AlertToast.showAlert(getString(R.string.bldirt_brand_no_brand));
			finish();// 如果没有品牌就直接退出
			return;
		}
		// 索引越界检查
		if (mKeyIndex >= mMatchItems.length || mTryIndex < 0 || mKeyIndex < 0) {
			return;
		}
		mCurKeyId = mMatchItems[mKeyIndex].mKeyId;
		RemoterKey mBldTestKey = BldHelper.getRemoterKey(getContext(), mCategory, mCurKeyId);
		if (mBldTestKey == null) {
			return;
		}
		mBtnKey.setImageResource(mBldTestKey.ImgRid);
		mTxtKeyname.setText(String.valueOf(mBldTestKey.name));
		// 获取尝试数组
		mTryItems = mMatchItems[mKeyIndex].mTryItems;
		if (mTryItems == null || mTryIndex >= mTryItems.length) {
			return;
		}
		int keyCount = mTryItems.length;
		if (null != mTryItems && keyCount > 0) {
			// Shows a 1-based position; for example, index 2 of 5 candidates shows (3/5).
			mTxtpercent.setText("(" + (mTryIndex + 1) + "/" + keyCount + ")");
			// 设置当前ID/下次ID
			ClibBldIrtTryItem item = mTryItems[mTryIndex];
			// A null item leaves the previous ids in place.
			if (null != item) {
				mCurTryRid = item.mIrId;
				mNextTryRid = item.getNextMatchId();
			}

			// 显示左右
			if (mTryIndex <= 0) {
				mBtnLast.setVisibility(View.INVISIBLE);
			} else {
				mBtnLast.setVisibility(View.VISIBLE);
			}
			if (mTryIndex >= (keyCount - 1)) {
				mBtnNext.setVisibility(View.INVISIBLE);
			} else {
				mBtnNext.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onKitEventReceived(int eventId, int handle, final int err) {
		UiUtils.Dev.logKitEvent(this, eventId, handle, err);
		switch (eventId) {
			case 1736: // 匹配完成
				// The native layer is given the item class name, so it can build the returned
				// array.
				mMatchItems = McbBldIrtInfo.jniGetMatchStep(JniUtil.toJniClassName(ClibBldIrtMatchItem.class));
				getMatchDataShow();
				break;

			case 1737: // 提示尝试的遥控按键
				// The key try was acknowledged, so the waiting dialog and any pending show or
				// timeout are cleared before Yes/No is offered.
				dismissLoadingDialog();
				showConfirmDialog();
				break;
			default:
				break;
		}
	}

	@Override
	protected boolean initDatas() {
		//没有什么需要初始化的
		return true;
	}
}
