/*
 * Runs the control screen for a single-colour light, adding a colour panel when the helper also
 * offers an RGB interface. initLightData requires the single-colour interface and only keeps the
 * RGB one if present. initView picks the tab layout depending on whether RGB exists. The current
 * panel index decides which interface receives panel and bar changes, and which values refresh
 * shows. Switching panels resends the stored state of the newly chosen mode. Every command path
 * then calls onCmdHappened before refreshing.
 */
package com.galmevo.comm.light.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightCInterface;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.ui.realize.LightExtraViewHelper;
import com.galmevo.view.custom.light.LightControlTabUiAction;
import com.galmevo.view.custom.light.LightControlTabViewAttache;
import com.galmevo.view.custom.light.LightControlView;
import com.galmevo.view.custom.light.LightPanelView;
import com.galmevo.view.custom.light.LightVerticalSeekBar;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

/**
 * 单色灯控制（{@link LightCInterface}），可选彩色面板。
 */
public class LightSingleCFragment extends CommLightBaseFragment
		implements LightPanelView.ValueChangeListener,
		LightControlView.CtrlTabViewClickListener,
		LightVerticalSeekBar.OnProgressChangeListener, KitEventHandler {
	private static final String TAG = "McbLightSingleCFrag";
	/** 开关 */
	private static final int ACTION_POWER = 1;
	/** 亮度 */
	private static final int ACTION_LIGHT = 2;
	/** 色环切换 */
	private static final int ACTION_PANEL_SWITCH = 3;
	/** 夜景模式 */
	private static final int ACTION_NIGHT = 4;

	/** LightControlView 控件 */
	private LightControlView mLightView;
	/** 单色灯接口 */
	private LightCInterface mCCtrlImpl;
	/** 彩色接口 */
	private LightRgbInterface mRgbCtrlImpl;
	/** 额外控件处理 */
	private LightExtraViewHelper mExtraViewHelper;

	/**
	 * 打开本页面
	 * @param context 上下文
	 * @param helper 灯控制辅助对象
	 */
	public static void showThisPage(Context context, LightControlHelper helper) {
		// The helper travels to the new fragment inside the bundle under this key, so
		// LightControlHelper must be Serializable for putSerializable to accept it.
		Bundle bundle = new Bundle();
		bundle.putSerializable("key.light.ctrl.helper", helper);
		SimpleActivity.startFragment(context, LightSingleCFragment.class, bundle);
	}

	@Override
	protected void initField() {
		super.initField();
		// This helper must exist before initLightData passes the single-colour interface to it.
		mExtraViewHelper = new LightExtraViewHelper(this, 1);
	}

	@Override
	protected boolean initLightData(@NonNull LightControlHelper helper) {
		// RGB support is optional and mRgbCtrlImpl stays null without it. The page counts as
		// usable only when the single-colour interface exists.
		LightRgbInterface rgbImpl = helper.getLightImpl(LightRgbInterface.class);
		LightCInterface cImpl = helper.getLightImpl(LightCInterface.class);
		if (rgbImpl != null) {
			mRgbCtrlImpl = rgbImpl;
		}
		if (cImpl != null) {
			mCCtrlImpl = cImpl;
			mExtraViewHelper.updateCInterface(cImpl);
		}
		return cImpl != null;
	}

	@Override
	protected void setContent() {
		mLightView = new LightControlView(getContext());
		setContentView(mLightView);
	}

	@Override
	protected void initView() {
		// 标题栏文字和图标设为半透明黑色
		mCtrlBarHelper.setTitleColor(0x99000000);
		mCtrlBarHelper.setBarImageTintColor(0x99000000);

		mLightView.setPadding(0, ControlBarHelper.getTitleSpace(), 0,
				mShowTitle ? 0 : ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));
		// 设置监听
		mLightView.addValueChangeListener(LightPanelView.IDX_RGB, this);
		mLightView.addValueChangeListener(LightPanelView.IDX_WHITE, this);
		mLightView.setCtrlTabViewClickListener(this);
		mLightView.setOnProgressChangeListener(this);
		mExtraViewHelper.bindLightView(mLightView);

		// 添加底部菜单
		LightControlTabViewAttache powerLtav = new LightControlTabViewAttache(
				R.drawable.bsvw_ic_light_power, ACTION_POWER,
				LightControlTabUiAction.ACTION_ALPHA_CLICK);
		mLightView.addCtrlTabItem(LightControlView.CtrlTab.CENTER, powerLtav);

		LightControlTabViewAttache lightLtav = new LightControlTabViewAttache(
				R.drawable.bsvw_ic_light_value, ACTION_LIGHT,
				LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
		mLightView.addCtrlTabItem(LightControlView.CtrlTab.LEFT, lightLtav);

		// Without RGB, the night tab takes the right slot. With RGB, night moves to the
		// left-centre slot and the panel-switch tab takes the right slot.
		if (mRgbCtrlImpl == null) {
			LightControlTabViewAttache nightLtav = new LightControlTabViewAttache(
					R.drawable.bsvw_ic_light_night, ACTION_NIGHT,
					LightControlTabUiAction.ACTION_ALL_HIGH_LIGHT);
			mLightView.addCtrlTabItem(LightControlView.CtrlTab.RIGHT, nightLtav);
		} else {
			LightControlTabViewAttache nightLtav = new LightControlTabViewAttache(
					R.drawable.bsvw_ic_light_night, ACTION_NIGHT,
					LightControlTabUiAction.ACTION_ALL_HIGH_LIGHT);
			mLightView.addCtrlTabItem(LightControlView.CtrlTab.LEFT_CENTER, nightLtav);

			LightControlTabViewAttache rgbLtav = new LightControlTabViewAttache(
					R.drawable.bsvw_ic_light_rgb, ACTION_PANEL_SWITCH,
					LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
			mLightView.addCtrlTabItem(LightControlView.CtrlTab.RIGHT, rgbLtav);
		}
	}

	/**
	 * <p>在彩色面板与单色面板之间切换</p>
	 */
	private void switchPanelStyle(LightControlTabViewAttache ltav) {
		// After a switch, the stored values of the target mode are sent again, so the device
		// changes to what the new panel shows. White resends its single value, and RGB resends
		// both colour and brightness.
		if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB)) {
			// 准备切换为单色
			mLightView.setCurrentIdx(LightPanelView.IDX_WHITE);
			// 切换到单色，重新下发当前单色值
			mCCtrlImpl.setLightValue(mCCtrlImpl.getLightValue());
		} else {
			// 准备切换为彩灯
			mLightView.setCurrentIdx(LightPanelView.IDX_RGB);
			// 切换到彩灯，重新下发当前颜色和亮度
			mRgbCtrlImpl.setRgbAndLight(mRgbCtrlImpl.getRgb(), mRgbCtrlImpl.getRgbLight());
		}
		// The night tab and the extra views only apply to the white panel, so they are hidden
		// while RGB is shown.
		boolean isWhite = mLightView.isCurrentIdx(LightPanelView.IDX_WHITE);
		mLightView.setControlTabViewVisible(ACTION_NIGHT, isWhite);
		mLightView.setExtraViewsVisible(isWhite);
		mLightView.resetSwitchPanelIc(ltav);

		// 指令已发送，开始控制定时器
		onCmdHappened();
		// 刷新界面
		refreshPageUi();
	}

	@Override
	protected void refreshPageUi(boolean isInit) {
		// On first refresh, the starting panel is picked from the RGB interface's report, falling
		// back to white when there is no RGB. The index must be set before the base refresh,
		// because refreshPageUi() reads it to choose which values to display.
		if (isInit) {
			if (mRgbCtrlImpl != null && mRgbCtrlImpl.isRgbModeShowing()) {
				mLightView.setCurrentIdx(LightPanelView.IDX_RGB);
			} else {
				mLightView.setCurrentIdx(LightPanelView.IDX_WHITE);
			}
			mLightView.setExtraViewsVisible(mLightView.isCurrentIdx(LightPanelView.IDX_WHITE));
			mLightView.setControlTabViewVisible(ACTION_NIGHT, mLightView.isCurrentIdx(LightPanelView.IDX_WHITE));
			mLightView.resetSwitchPanelIc(mLightView.getCtrlTabItem(ACTION_PANEL_SWITCH));
		}
		super.refreshPageUi(isInit);
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();

		// 获取灯开关状态
		boolean isOpen = mPowerCtrlImpl.getPower();
		mLightView.setEnabled(isOpen);
		// 刷新数值
		if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB)) {
			mLightView.setProgressValue(mRgbCtrlImpl.getRgbLight());
			mLightView.setCurrentValue(mRgbCtrlImpl.getRgb());
		} else if (mLightView.isCurrentIdx(LightPanelView.IDX_WHITE)){
			mLightView.setCurrentValue(mCCtrlImpl.getLightValue());
			mLightView.setProgressValue(mCCtrlImpl.getLightValue());
			// Extra views follow the power state only on the white panel. On RGB they stay as
			// switchPanelStyle left them.
			mLightView.setExtraViewsVisible(isOpen);
		}
		// 断电情况下隐藏进度条
		if (!isOpen) {
			mLightView.setProgressVisible(false);
		}
		// 刷新额外控件
		mExtraViewHelper.refresh(mLightView);
	}

	@Override
	public void onValueChange(int idx, int value, boolean isFinished) {
		Log.d(TAG, "onValueChange: mIdx=" + idx + ",value=" + value + ",isFinished=" + isFinished);

		// 播放音效
		if (!LightControlView.isRgbIdx(idx)) {
			CommSoundHelper.getInstance().playSound(8, true, false);
		}

		// 指令发送间隔
		if (BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace()) && !isFinished) {
			return;
		}

		// Colour is passed as the full int. The white value is narrowed to a byte and mirrored
		// onto the bar so both controls agree.
		if (LightControlView.isRgbIdx(idx)) {
			// 设置颜色
			mRgbCtrlImpl.setRgb(value);
		} else {
			// 设置单色值
			mCCtrlImpl.setLightValue((byte) value);
			// 设置进度条
			mLightView.setProgressValue(value);
			// 刷新额外控件
			mExtraViewHelper.refresh(mLightView);
		}

		// 指令已发送，开始控制定时器
		onCmdHappened();
	}

	@Override
	public void progressChangeListener(int progress, boolean isFinished) {
		Log.d(TAG, "progressChangeListener: progress=" + progress + ", isFinished=" + isFinished);
		// 播放音效
		CommSoundHelper.getInstance().playSound(8, true, false);

		// 指令发送间隔
		if (BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace()) && !isFinished) {
			return;
		}

		// The bar drives RGB brightness or the single-colour value, depending on the current
		// panel. In white mode the panel is updated to match, because both show the same value.
		if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB)) {
			// 设置彩灯亮度
			mRgbCtrlImpl.setRgbLight((byte) progress);
		} else {
			// 设置单色亮度
			mCCtrlImpl.setLightValue((byte) progress);
			mLightView.setCurrentValue(progress);
			// 刷新额外控件
			mExtraViewHelper.refresh(mLightView);
		}

		// 指令已发送，开始控制定时器
		onCmdHappened();
	}

	@Override
	public void onClickCtrlTab(LightControlTabViewAttache ltav) {
		Log.d(TAG, "onClickCtrlTab: action=" + ltav.getAction());
		// 播放一次音效
		CommSoundHelper.getInstance().playSound(7);

		switch (ltav.getAction()) {
			case ACTION_POWER:
				mPowerCtrlImpl.setPower(!mPowerCtrlImpl.getPower());
				// The bar visibility follows the power state that the interface reports after the
				// toggle.
				mLightView.setProgressVisible(mPowerCtrlImpl.getPower());
				onCmdHappened();
				refreshPageUi();
				break;
			case ACTION_LIGHT:
				// 切换亮度进度条
				mLightView.setProgressOppos();
				break;
			case ACTION_PANEL_SWITCH:
				switchPanelStyle(ltav);
				break;
			// Night mode goes through the single-colour interface. Its tab is only visible while
			// the white panel is current.
			case ACTION_NIGHT:
					// 夜景
					mCCtrlImpl.setNightMode();
					// 指令已发送，开始控制定时器
					onCmdHappened();
					// 刷新界面
					refreshPageUi();
					break;
			default:
				break;
		}
	}

}
