/*
 * Shows a screen where the user sets or clears a curtain motor's upper, middle and lower travel
 * limits, and can drive the motor open, paused or closed meanwhile. initDatas loads the current
 * CurtainDev and, when CurtainDevUtils finds one, a bound partner device. mCurTag (curtain or
 * screen) then picks which of the two motors and handles the controls act on. refreshPageUi syncs
 * the tag radio group, guide text, limit hints and save button, and the save button's text later
 * decides whether a click saves or clears. Motor control clicks go through mCmdHandler to
 * doSendCmd, and kit events, registered only between resume and pause, reload the device data.
 */
package com.galmevo.curtain.ui;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.curtain.CurtainDevUtils;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;

import java.util.Locale;

/**
 * 窗帘限位设置界面
 *
 */
public class CurtainSetTripLimitFragment extends BaseFragment implements
		RadioGroup.OnCheckedChangeListener, KitEventHandler {

	private RadioGroup mRgTags;
	/** 引导描述 */
	private TextView mTvDesc;
	private ImageView mIvUpper;
	private ImageView mIvMid;
	private ImageView mIVLower;
	private RelativeLayout mLayoutUpperLimit;
	private RelativeLayout mLayoutMidLimit;
	private RelativeLayout mLayoutLowerLimit;
	private LinearLayout mLayoutSetContasiner;
	private TextView mTvUpperSet;
	private TextView mTvLowerSet;
	private LinearLayout mLayoutBtns;
	private Button mBtnSave;
	private ImageButton mBtnOpen;
	private ImageButton mBtnPause;
	private ImageButton mBtnClose;
	
	/** 当前操作的tag: 0-电动窗帘, 1-电动屏 */
	private int mCurTag = 0;
	/** 当前操作的限位类型 2-上限位,1-中限位,0-下限位 */
	private byte mSetType = 2;
	
	/**
	 * Theme colours resolved once in initView and reused by updateSetType to mark which limit row
	 * is selected.
	 */
	private int mSetActiveColor;
	private int mSetNormalColor;
	private int mMainColor;
	private int mUnselTintColor;

	// 绑定窗帘设备句柄
	private int mBindHandle;
	private CurtainDev mCurDev;			// 当前操作的设备
	private CurtainDev mBindDev;		// 绑定的设备
	private ClibCurtain mCurCurtain;	// 当前操作的窗帘数据
	private ClibCurtain mBindCurtain;   // 绑定的窗帘数据
	// 是否有绑定设备
	private boolean hasBindDev;
	// 是否RF虚拟设备或者绑定设备是RF设备
	private boolean isRFDev;
	
	/**
	 * 进入窗帘限位设置界面
	 * @param fragment 当前页面
	 * @param handle 窗帘设备句柄
	 */
	public static void showThisPage(@NonNull BaseFragment fragment, int handle) {
		// The handle stored here is the one the page later compares against mHandle to tell the
		// current device from the bound one.
		Bundle bundle = new Bundle();
		bundle.putBoolean("bf.k.st", true);
		bundle.putInt("bf.k.handle", handle);
		SimpleActivity.startFragment(fragment.getContext(), CurtainSetTripLimitFragment.class.getName(), bundle);
	}
	@Override
	protected void initField() {
	    
	}

	/**
	 * 命令处理器
	 */
	private CommCmdHandler mCmdHandler = new CommCmdHandler() {
		@Override
		public void doAction(int handle, boolean isFirst, Object value) {
			// Values that reach the handler as actions are routed here, so only a Byte status with
			// a nonzero handle will actually be sent.
			doSendCmd(handle, value);
		}

		@Override
		public void doRefresh() {
			// The page is redrawn only when initDatas reports usable data, so a refresh before the
			// device data exists leaves the old UI untouched.
			if (initDatas()) {
				refreshPageUi();
			}
		}

	};
	

	/**
	 *
	 * 发送带值的命令
	 */
	private void doSendCmd(int handle, Object newValue) {

		// A handle of 0 is what getCurtainHandle and getScreenHandle return when no motor matches
		// the tag, so such clicks are dropped here.
		if (handle == 0 || !(newValue instanceof Byte))
			return;

		byte state  = (Byte)newValue;
		CurtainDev dev;
		// 判断当前操作的是新设备还是绑定设备
		
		if (handle == mHandle) {
			dev = mCurDev;
		} else {
			// Any handle other than mHandle is treated as the bound device, which may still be
			// null if no partner was found.
			dev = mBindDev;
		}

		if (dev == null) {
			return;
		}

		// 调用接口发送命令
		dev.curtainSetStatus(state);
	}

	

	@Override
	protected boolean initDatas() {
		// 获取当前设备
		BaseDev curDev = getBaseDev();
		// Returning false here stops doRefresh from redrawing when the page's device is missing or
		// is not a curtain.
		if (!(curDev instanceof CurtainDev)) {
			return false;
		}
		mCurDev = (CurtainDev) curDev;
		
		CurtainDev bindDev = null;
		
		// 获取当前设备数据，取不到时沿用之前的数据
		ClibCurtain curtainData = mCurDev.getCurtainData();
		
		// Falling back to the previous mCurCurtain keeps the page usable during a momentary gap in
		// device data.
		mCurCurtain = curtainData != null ? curtainData : mCurCurtain;
		if (mCurCurtain != null) {
			// 查找绑定设备
			BaseDev dev = CurtainDevUtils.findBindDev(
					mHandle, mCurCurtain.mMagic, mCurCurtain.mType);
			
			// 找到绑定设备
			if (dev != null) {
				// The bound device's handle, device object and data are updated together so
				// execSet and doSendCmd always pair a handle with its own device.
				bindDev = (CurtainDev) dev;
				hasBindDev = true;
				// 更新handle
				mBindHandle = bindDev.getHandle();
				// 更新设备
				mBindDev = bindDev;
				// 更新设备数据
				mBindCurtain = mBindDev.getCurtainData();
			}
		}
		// Succeeds only when current data exists and, if a partner was found this time, its data
		// exists too; e.g. a found partner with null data returns false.
		return mCurCurtain != null && (bindDev == null || mBindCurtain != null);

	}

	@Override
	public void onCompatResume() {
		// Events are registered on resume and removed on pause, so onKitEventReceived only runs
		// while the page is in front.
		super.onCompatResume();
		// 注册事件
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		// 移除事件
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.crtn_set_trip_limit_fragment);
	}

	@Override
	protected void initView() {
		mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.crtn_trip_limit_title));

		mSetActiveColor = ThemeManager.getColor(R.color.crtn_trip_limit_set_active);
		mSetNormalColor = ThemeManager.getColor(R.color.comm_black_3);
		mMainColor = ThemeManager.getColor(R.color.comm_main);
		mUnselTintColor = ThemeManager.getColor(R.color.crtn_trip_limit_set_unsel);
		
		mRgTags = (RadioGroup) findViewById(R.id.rg_curtain_trip_limit_tag);
		mTvDesc = (TextView) findViewById(R.id.tv_curtain_trip_limit_desc);
		mIvUpper = (ImageView) findViewById(R.id.iv_trip_limit_upper);
		mIvMid = (ImageView) findViewById(R.id.iv_trip_limit_mid);
		mIVLower = (ImageView) findViewById(R.id.iv_trip_limit_lower);
		mLayoutUpperLimit = (RelativeLayout) findViewById(R.id.rl_curtain_set_upper_limit);
		mLayoutMidLimit = (RelativeLayout) findViewById(R.id.rl_curtain_set_mid_limit);
		mLayoutLowerLimit = (RelativeLayout) findViewById(R.id.rl_curtain_set_lower_limit);
		mLayoutSetContasiner = (LinearLayout) findViewById(R.id.ll_curtain_set_container);
		mTvUpperSet = (TextView) findViewById(R.id.tv_trip_limit_upper_set);
		mTvLowerSet = (TextView) findViewById(R.id.tv_trip_limit_lower_set);
		mLayoutBtns = (LinearLayout) findViewById(R.id.ll_trip_limit_ctrl_btns);
		mBtnSave = (Button) findViewById(R.id.btn_curtain_trip_limit_save);
		mBtnOpen = (ImageButton) findViewById(R.id.curtain_trip_limit_ctrl_open);
		mBtnPause = (ImageButton) findViewById(R.id.curtain_trip_limit_ctrl_pause);
		mBtnClose = (ImageButton) findViewById(R.id.curtain_trip_limit_ctrl_close);

		// The three motor buttons share the main colour so they read as one control group
		// regardless of which limit row is active.
		mBtnOpen.setColorFilter(mMainColor);
		mBtnPause.setColorFilter(mMainColor);
		mBtnClose.setColorFilter(mMainColor);
		
		mRgTags.setOnCheckedChangeListener(this);

		setOnClickListener(mLayoutUpperLimit, mLayoutMidLimit, mLayoutLowerLimit, mBtnSave,
				mBtnOpen, mBtnPause, mBtnClose);
		
		// Runs before device data may be loaded; getDefTag then falls back to tag 0 when
		// mCurCurtain is still null.
		mCurTag = getDefTag();
	}
	
	private int getDefTag() {
		// A curtain or an unrecognised motor yields tag 0; only a motor that is a screen and not a
		// curtain yields 1.
		int result = 0;
		if (mCurCurtain != null) {
			if (mCurCurtain.isCurtain()) {
				result = 0;
			} else if (mCurCurtain.isScreen()) {
				result = 1;
			}
		}
		return  result;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, @IdRes int resId) {
	    // Only the tag and guide text change here; the save button and limit hints keep the
	    // previous motor until the next refreshPageUi.
	    if (R.id.rb_curtain_trip_limit == resId) {
			mCurTag = 0;
			updateGuideDesc(mCurTag);
		} else if (R.id.rb_screen_trip_limit == resId) {
			mCurTag = 1;
			updateGuideDesc(mCurTag);
		}
	}

	/**
	 * Tag 0 inserts the curtain wording and tag 1 the screen wording; any other tag leaves both
	 * placeholders empty.
	 */
	private void updateGuideDesc(int tag) {
		// 描述引导
		String descFormat = ThemeManager.getString(R.string.crtn_trip_limit_desc);
		String tagHolder = "";
		if (tag == 0) {
			tagHolder =  ThemeManager.getString(R.string.crtn_trip_limit_desc_holder_curtain);
		} else if (tag == 1) {
			tagHolder =  ThemeManager.getString(R.string.crtn_trip_limit_desc_holder_screen);
		}
		// The same placeholder is passed twice because the format string takes two arguments.
		String tip = String.format(Locale.getDefault(), descFormat, tagHolder, tagHolder);
		mTvDesc.setText(tip);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		
		// Row clicks change mSetType, which execSet later sends as the limit to act on; the save
		// button is repainted immediately to match.
		int resId = v.getId();
		if (resId == R.id.rl_curtain_set_upper_limit) {
			// 上限位选中
			mSetType = 2;
			updateSetType(mSetType);
		}
		else if (resId == R.id.rl_curtain_set_mid_limit) {
			// 中限位选中
			mSetType = 1;
			updateSetType(mSetType);
		}
		else if (resId == R.id.rl_curtain_set_lower_limit) {
			// 下限位选中
			mSetType = 0;
			updateSetType(mSetType);
		}
		else if (resId == R.id.btn_curtain_trip_limit_save) {
			// 保存限位
			saveTripLimit();
		}
		else if (resId == R.id.curtain_trip_limit_ctrl_open) {
			// 控制窗帘状态:打开
			setStatusByCtrlType((byte) 0);
		}
		else if (resId == R.id.curtain_trip_limit_ctrl_pause) {
			// 控制窗帘状态:暂停
			setStatusByCtrlType((byte) 3);
		}
		else if (resId == R.id.curtain_trip_limit_ctrl_close) {
			// 控制窗帘状态:关闭
			setStatusByCtrlType((byte) 1);
		}
	}

	private void updateSetType(int setType) {
		// The middle-limit row is hidden every time this runs, whatever setType is, so only the
		// upper and lower rows are ever reachable.
		mLayoutMidLimit.setVisibility(View.GONE);
		int savetextRes = R.string.crtn_save_upper_limit; 
		int saveBtnBgRes = R.drawable.crtn_selector_save_limit; 
		// With no motor resolved, the button keeps the default save text and background, so
		// getAction will choose save.
		ClibCurtain motor = getCurOperateMotor();
		if (setType == 2) {
			mLayoutUpperLimit.setBackgroundColor(mSetActiveColor);
			mLayoutLowerLimit.setBackgroundColor(mSetNormalColor);
			mLayoutMidLimit.setBackgroundColor(mSetNormalColor);
			mIvUpper.setColorFilter(mMainColor);
			mIVLower.setColorFilter(mUnselTintColor);
			mIvMid.setColorFilter(mUnselTintColor);
			if (motor != null) {
				savetextRes = motor.isUpperLimitSet() ? 
						R.string.crtn_clear_upper_limit : R.string.crtn_save_upper_limit;
				saveBtnBgRes = motor.isUpperLimitSet() ? 
						R.drawable.crtn_selector_del_limit : R.drawable.crtn_selector_save_limit;
			} 
		} else if (setType == 1) {
			mLayoutUpperLimit.setBackgroundColor(mSetNormalColor);
			mLayoutLowerLimit.setBackgroundColor(mSetNormalColor);
			mLayoutMidLimit.setBackgroundColor(mSetActiveColor);
			mIvUpper.setColorFilter(mUnselTintColor);
			mIVLower.setColorFilter(mUnselTintColor);
			mIvMid.setColorFilter(mMainColor);
			
			// The middle-limit label is chosen from isLowerLimitSet, so it flips together with the
			// lower-limit label.
			if (motor != null) {
				savetextRes = motor.isLowerLimitSet()? 
						R.string.crtn_clear_mid_limit: R.string.crtn_save_mid_limit;
				
				saveBtnBgRes = motor.isLowerLimitSet() ?
						R.drawable.crtn_selector_del_limit : R.drawable.crtn_selector_save_limit;
			} 
		} else if (setType == 0) {
			mLayoutUpperLimit.setBackgroundColor(mSetNormalColor);
			mLayoutLowerLimit.setBackgroundColor(mSetActiveColor);
			mLayoutMidLimit.setBackgroundColor(mSetNormalColor);
			mIvUpper.setColorFilter(mUnselTintColor);
			mIVLower.setColorFilter(mMainColor);
			mIvMid.setColorFilter(mUnselTintColor);
			if (motor != null) {
				savetextRes = motor.isLowerLimitSet() ? 
						R.string.crtn_clear_lower_limit: R.string.crtn_save_lower_limit;
				saveBtnBgRes = motor.isLowerLimitSet() ? 
						R.drawable.crtn_selector_del_limit: R.drawable.crtn_selector_save_limit;
			}
		}
		// Text and background are written last so every branch, including the no-motor default,
		// leaves the button consistent; getAction reads this text back.
		mBtnSave.setText(savetextRes);
		mBtnSave.setBackgroundResource(saveBtnBgRes);
	}
	
	/**
	 * 根据当前的tag获取当前操作的电机
	 */
	private ClibCurtain getCurOperateMotor() {
		ClibCurtain motor = null;
		// Without a bound device the current motor is used whatever the tag; with one, the tag
		// picks the device whose type matches, checking the current device first.
		if (!hasBindDev) {
			motor = mCurCurtain;
		} else {
			if (mCurTag == 0) {
				if (mCurCurtain != null && mCurCurtain.isCurtain()) {
					motor = mCurCurtain;
				} else if (mBindCurtain != null && mBindCurtain.isCurtain()) {
					motor = mBindCurtain;
				}
			} else if (mCurTag == 1) {
				if (mCurCurtain != null && mCurCurtain.isScreen()) {
					motor = mCurCurtain;
				} else if (mBindCurtain != null && mBindCurtain.isScreen()) {
					motor = mBindCurtain;
				}
			}
		}
		return motor;
	}
	
	/**
	 * 根据当前的tag控制窗帘
	 * @param controlType
	 */
	private void setStatusByCtrlType(byte controlType) {
		// Tags other than 0 and 1 send nothing.
		switch (mCurTag) {
		case 0:
			// For example, with the current device a screen and its partner a curtain, tag 0 sends
			// the command to mBindHandle.
			mCmdHandler.onHappened(getCurtainHandle(), controlType);
			break;
		case 1:
			mCmdHandler.onHappened(getScreenHandle(), controlType);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Returns 0 when neither device is a curtain, which doSendCmd then ignores.
	 */
	private int getCurtainHandle() {
		int handle = 0;
		if (mCurCurtain != null && mCurCurtain.isCurtain()) {
			handle = mHandle;
		} else if (mBindCurtain != null && mBindCurtain.isCurtain()) {
			handle = mBindHandle;
		}
		return handle;
	}
	
	private int getScreenHandle() {
		int handle = 0;
		if (mCurCurtain != null && mCurCurtain.isScreen()) {
			handle= mHandle;
		} else if (mBindCurtain != null && mBindCurtain.isScreen()) {
			handle = mBindHandle;
		}
		return handle;
	}
	
	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		// The tag selector is only useful when both motors can have limits set.
		mRgTags.setVisibility(showTags() ? View.VISIBLE : View.GONE);
		if (mCurTag == 0) {
			mRgTags.check(R.id.rb_curtain_trip_limit);
		} else if (mCurTag == 1) {
			mRgTags.check(R.id.rb_screen_trip_limit);
		}
		// Order matters: guide text, hints and save button all depend on mCurTag, which the check
		// calls above may also update through onCheckedChanged.
		updateGuideDesc(mCurTag);
		updateSetText();
		updateSetType(mSetType);
	}
	
	private boolean showTags() {
		// Starts at 2 and drops by one per device supporting trip limits, so the tags show only
		// when both do; one supporting device leaves 1 and hides them.
		int result = 2;
		if (mCurCurtain != null && mCurCurtain.isSupportTripLimit()) {
			result --;
		}
		if (mBindCurtain != null && mBindCurtain.isSupportTripLimit()) {
			result --;
		}
		if (result <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * When no motor is resolved, both hint texts keep whatever they showed before.
	 */
	private void updateSetText() {
		ClibCurtain motor = getCurOperateMotor();
		if (motor != null) {
			// 显示上限位 是设置还是重新设置
			int tipRes = motor.isUpperLimitSet() ? 
					R.string.crtn_reset_upper_limit_desc : R.string.crtn_set_upper_limit_desc;
			mTvUpperSet.setText(tipRes);
			// 显示下限位 是设置还是重新设置
			tipRes = motor.isLowerLimitSet() ? 
					R.string.crtn_reset_lower_limit_desc: R.string.crtn_set_lower_limit_desc;
			mTvLowerSet.setText(tipRes);
		}
	}
	
	/**
	 * 保存或清除限位
	 */
	private void saveTripLimit() {
		//不具备本地管理员权限，不允许设置
	    if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
	        return;
	    }
		
		// Uses the same device choice as getCurOperateMotor, so the limit is written to the motor
		// whose state the button text reflects.
		int handle = getOperationHandle();
		byte type = getAction();
		// Nothing happens when no device matches the tag or the button text matches none of the
		// six known labels.
		if (handle == 0 || type == -1) {
			return;
		}
		
		// Clearing needs confirmation through a dialog; saving is sent straight away.
		if (type == 2) {
			//弹出删除确认对话框
			showDelConfirmDialog(handle, type);
		} else {
			execSet(handle, type);
		}
		
	}
	
	private int getOperationHandle() {
		int handle = 0;
		if (!hasBindDev) {
			handle = mHandle;
		} else {
			if (mCurTag == 0) {
				if (mCurCurtain != null && mCurCurtain.isCurtain()) {
					handle = mHandle;
				} else if (mBindCurtain != null && mBindCurtain.isCurtain()) {
					handle = mBindHandle;
				}
			} else if (mCurTag == 1) {
				if (mCurCurtain != null && mCurCurtain.isScreen()) {
					handle = mHandle;
				} else if (mBindCurtain != null && mBindCurtain.isScreen()) {
					handle = mBindHandle;
				}
			}
		}
		return handle;
	}
	
	// 根据按钮文字判断动作: 1-保存, 2-清除, -1-未知
	private byte getAction() {
		// Relies on the button text written by updateSetType, so a label resource that repeats
		// another in one language would still map to one action.
		byte actionType = -1;
		String saveText = mBtnSave.getText().toString();
		if (ThemeManager.getString(R.string.crtn_save_upper_limit).equals(saveText) 
				|| ThemeManager.getString(R.string.crtn_save_lower_limit).equals(saveText)
				|| ThemeManager.getString(R.string.crtn_save_mid_limit).equals(saveText)) {
			actionType = 1;
		} else if (ThemeManager.getString(R.string.crtn_clear_upper_limit).equals(saveText)
				|| ThemeManager.getString(R.string.crtn_clear_lower_limit).equals(saveText)
				|| ThemeManager.getString(R.string.crtn_clear_mid_limit).equals(saveText)) {
			actionType = 2;
		}
		return actionType;
	}
	
	/**
	 * 弹出清除限位确认对话框
	 */
	private void showDelConfirmDialog(final int devHandle, final byte action) {
		// The 0 passed with the message is not explained by this code.
		MsgDialogFragment msgDialog = DialogFactory.buildMsgDialog(
                ThemeManager.getString(R.string.crtn_clear_limit_desc), 0);
        msgDialog.setTitle(R.string.crtn_clear_limit_title);
        msgDialog.setNegativeMsg(R.string.common_cancel);
        // The handle and action are captured when the dialog opens, so a tag change while it is
        // shown does not redirect the command.
        msgDialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	execSet(devHandle, action);
            }
        });
        msgDialog.show(this);
	}
	/**
	 * 保存或清除限位参数
	 * @param handle
	 * @param type
	 */
	private void execSet(int handle, byte type) {
		// Resolves the device the same way as doSendCmd: mHandle means the current device,
		// anything else the bound one.
		CurtainDev dev = null;
		if (handle == mHandle) {
			dev = mCurDev;
		} else {
			dev = mBindDev;
		}

		if (dev == null) {
			return;
		}
		// ret=0-发送命令成功
		int ret = dev.curtainLimitSet(type, mSetType);
		Log.Activity.d("--debug ClZhdjLimitSet ret="+ret);
		// Only a return of 0 is treated as the command being sent; the toast reports sending, not
		// that the motor accepted the limit.
		if (ret == 0) {
			if (type == 2) {
				showTipsToast(true, ThemeManager.getString(R.string.crtn_clear_limit_success));
			} else {
				showTipsToast(true, ThemeManager.getString(R.string.crtn_save_tips_success));
			}
		} else {
			showTipsToast(false, ThemeManager.getString(R.string.bsvw_comm_fail));
		}
		
	}
	
	/**
	 * 显示保存成功/失败的消息
	 * @param success
	 */
	private void showTipsToast(boolean success, String msg) {		
		// On failure the passed message is not shown; a fixed failure text is displayed instead.
		if (success) {
			AlertToast.showSuccessToast(msg);
		} else {
			AlertToast.showFailedToast(ThemeManager.getString(R.string.crtn_save_tips_dis_too_short));
		}
	}

	@Override
	public void onKitEventReceived(int eventId, int handle, int errId) {
		// Events 1 to 3 only reload device fields without redrawing; event 4 goes through the
		// command handler's refresh.
		switch (eventId) {
		case 1:
		case 2:
		case 3:
			// 更新当前操作的设备
			initDatas();
			break;
		case 4:
			mCmdHandler.doCmdRefresh();
			break;
		default:
			break;
		}
	}

}
