/*
 * Drives learning of one key on a remote appliance: the page opens with a progress dialog, sends
 * the start-learn command once the appliance with the given device ID is in the slave's remoter
 * list, and closes on a learn-finished or learn-failed event. If the appliance is not found at
 * start, mIsPosting is set and the page waits for event 1705, which re-reads the list and starts
 * learning then. Event 1739 hides the progress dialog and shows the reminder text. Pressing back
 * sends a stop-learn command only if learning was actually started.
 */
package com.galmevo.mcbbldirt.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.event.CmacEventHelper;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.ClibBldIrtDev;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.dev.McbBldIrtSlave;
import com.galmevo.view.custom.CustomProgressBarDialog;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

/**
 * 远程电器按键学习等待页
 */
public class BldIrtLearnWaitFragment extends BaseFragment implements KitEventHandler {

	private int                 mHandle;              // 远程电器句柄值
	private byte                mDevId;               // 远程电器从设备ID
	private short				mKeyId;               // 远程电器按键ID
	private ClibBldIrtDev       mCurRemoter;          // 当前电器
	private ImageView           mIvDeviceIc;          // 驱动提示图像
	private TextView            mTvRemind;            // 用户提示
	private CustomProgressBarDialog   barDialog;              // 数据驱动进度框
	/**
	 * True while learning is held back waiting for the appliance; it also stops back navigation
	 * from sending the stop command.
	 */
	private boolean             mIsPosting;           // 没有从设备数据，正在发送数据的更新
	private String				mName;				  // 按键名
	/**
	 * This stays -1 here and is passed as the category to the learn command.
	 */
	private byte				mCategory = -1;       // 类型，电器学习时需要传入

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// 电器很有可能在另外一个界面删除
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
		// Together with the 1700 to 1799 range above, this covers the 1705 and 1739 events handled
		// below. Both registrations last only from resume to pause.
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
	}
	
	@Override
	public void onCompatPause() {
		super.onCompatPause();
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	@Override
	protected void initField() {
		// Learn events are registered here and removed in onDestroy, so they span the whole
		// fragment life, unlike the resume-time registrations.
		getExtraData();
        /*
         * 监听学习按下的事件
         */
		CmacEventHelper.registerLearnEvent(this, getHandle());
	}

	@Override
	protected boolean initDatas() {
		// Uses the same lookup as the key list page: the first valid entry with mDevId is kept,
		// and otherwise the method returns false.
		BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
		if (dev == null || !(dev instanceof McbBldIrtSlave)) {
			return false;
		}
		McbBldIrtSlave mcbBldIrtSlave = (McbBldIrtSlave) dev;
		if (mcbBldIrtSlave == null || mcbBldIrtSlave.getBldRemoters() == null) {
			return false;
		}
		for (ClibBldIrtDev clibBldIrtDev : mcbBldIrtSlave.getBldRemoters()) {
			if (clibBldIrtDev.mValid && clibBldIrtDev.mDevId == mDevId) {
				mCurRemoter = clibBldIrtDev;
				break;
			}
		}
		return mCurRemoter != null;
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.bld_learn_wait);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CmacEventHelper.unRegisterLearnEvent(this);
	}

	/**
	 * 显示此页面
	 */
	public static void showThisPage(Context context, int handle, byte devId, short keyId, @NonNull String keyName) {
		// These keys must match the ones read in getExtraData.
		Bundle bundle = new Bundle();
		bundle.putInt("bf.k.handle", handle);
		bundle.putShort("key_id", keyId);
		bundle.putByte("dev_id", devId);
		bundle.putString("key_name", keyName);
		SimpleActivity.startFragment(context, BldIrtLearnWaitFragment.class, bundle);
	}

	/**
	 * 获取页面传过来的 扩展信息
	 */
	private void getExtraData() {
		mHandle = getArguments().getInt("bf.k.handle", 0);
		mDevId = getArguments().getByte("dev_id", (byte)0);
		mKeyId = getArguments().getShort("key_id", (short)0);
		mName = getArguments().getString("key_name");
		// A missing name becomes an empty string before it is passed to the learn command.
		mName = mName == null ? "" : mName;
	}

    /**
     * 界面初始化
     */
    @Override
	protected void initView() {
        // 获取View
        mTvRemind = (TextView) findViewById(R.id.irrt_learn_wait_title);
        mIvDeviceIc = (ImageView) findViewById(R.id.irrt_learn_wait_img_rm);
        // The progress dialog must exist before postStartLearn runs, because both of its branches
        // use it.
        barDialog = CustomProgressBarDialog.DimProgressDialog(getActivity());
        mTvRemind.setText(R.string.bldirt_key_learn_remind);
        // 刚开始时设置为不可见
        mTvRemind.setVisibility(View.INVISIBLE);
        // Learning starts as soon as the view is built, and the reminder text stays hidden until
        // event 1739.
        setTitle(R.string.bldirt_key_learn_info);
        // 开始学习
        postStartLearn();
	}

	/**
	 * When the page is not already finishing, handleBackClick stops any learning and finishes the
	 * page; the returned value comes from the base handler.
	 */
	@Override
	public boolean onBackPressed() {
        // 处理回退按钮事件，主要是取消正在进行的学习
		if (!handleBackClick()) {
			super.onBackPressed();
		}
		return super.onBackPressed();
	}
	
	/**
	 * 处理回退事件
	 * @return
	 */
    private boolean handleBackClick() {
        if (isFinishing()) {
            return false;
        }
        // 发送停止学习的指令
		if (!mIsPosting) {
			// mIsPosting is false only after doStartLearn has run, so the stop command is sent
			// only when a start was issued.
			McbBldIrtInfo.jniStopLearnKey(mHandle);
		}
        finish();
        return true;
    }

		/**
		 * 开始学习，电器数据未就绪时先等待同步
		 */
    private void postStartLearn() {
		// 刷新数据
		initDatas();
		// 如果没找到，先同步数据，如果找到直接开始学习
		mIsPosting = mCurRemoter == null;
		// For example, if the appliance is missing the busy message shows and the page waits for
		// 1705; if it is present, learning starts right away.
		if (mIsPosting) {
			barDialog.setMsg(getString(R.string.bldirt_dev_busy));
			barDialog.show();
		} else {
			doStartLearn();
		}
	}
	
	/**
	 * 启动学习
	 */
	private void doStartLearn() {
		// 发送启动学习指令
		if (McbBldIrtInfo.jniLearnIrtKey(mHandle, mCategory,
				mDevId, (byte) mKeyId, mName) != 0) {
			// A non-zero result from the learn command counts as failure: a toast is shown, the
			// dialog is dismissed and the page closes. On zero the dialog switches to the
			// preparing-data message.
			AlertToast.showAlertCenter(getString(R.string.bsvw_comm_fail));
			barDialog.dismiss();
			finish();
		} else {
			barDialog.setMsg(getString(R.string.bldirt_prepare_data));
			barDialog.show();
		}
	}

	@Override
	public void onKitEventReceived(int what, int handle, int err) {
		UiUtils.Dev.logKitEvent(this, what, handle, err);
        /*
         * 页面结束后不要处理事件
		 */
		if (isFinishing()) {
			// Events that arrive after finish has been called are ignored, so the dialog and views
			// are not touched again.
			return;
		}

		switch (what) {
            case 1903: // 学习结束
                // On success, any open name-page activity is closed before this page finishes.
                ActivityManager.getInstance().finishSingleFragmentActivity(BldIrtRemoterNameFragment.class);
                doFinishEvent(true);
                break;
            case 1904: // 学习出错
                doFinishEvent(false);
                break;
			// Event 1705 may mean the appliance list has changed, which is the trigger a waiting
			// page needs.
			case 1705:
				doModifyEvent();
                break;
			// Event 1739 only changes the display; the page keeps waiting for the finish or error
			// event.
			case 1739:
                mTvRemind.setVisibility(View.VISIBLE);
                barDialog.dismiss();
                break;
            default:
                break;
        }
    }

	/**
	 * 数据更新事件
	 */
	private void doModifyEvent() {
		// Learning starts only if the page was waiting and the appliance is now found. Clearing
		// mIsPosting afterwards keeps later 1705 events from starting it again.
		initDatas();
		if (mIsPosting && mCurRemoter != null) {
			doStartLearn();
			mIsPosting = false;
		}
	}

    /**
     * Both outcomes dismiss the progress dialog and close the page; only the toast text differs.
     */
    private void doFinishEvent(boolean success) {
    	if (success) {
			AlertToast.showAlertCenter(this, getString(R.string.bldirt_key_learn_success));
		} else {
			AlertToast.showAlertCenter(this, getString(R.string.bldirt_key_learn_failed));
		}
    	barDialog.dismiss();
        finish();
    }

}
