/*
 * Android screen for driving one lamp controller that sits behind a gateway device, opened through
 * showThisPage with a device handle and a controller id. initField reads those two values, and
 * getCbInfo then resolves the gateway and the matching controller from UiShareData.sApiFactory.
 * getCbInfo runs again on resume and before every send, so a command is dropped whenever the
 * controller can no longer be found. Two pieces of screen state are shared by every handler:
 * mRgbModel picks which controls are shown and which command each control sends, and mTagId is the
 * group byte put into every command. Every command leaves through CbenHelper.sendCb2LampSimpleCmd
 * as a type byte, the tag, the controller id and three level bytes.
 */
package com.galmevo.mcbgw.cben.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.cben.data.ClibScmCb2Dev;
import com.galmevo.mcbgw.cben.data.ClibScmCb2Info;
import com.galmevo.mcbgw.cben.dev.McbGwS0CbenDev;
import com.galmevo.mcbgw.cben.ui.helper.CbenHelper;
import com.galmevo.view.custom.light.LightPanelView;
import com.galmevo.view.custom.light.LightVerticalSeekBar;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.dialog.view.CountDownDialog;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;

public class CbenGwLightFragment extends BaseListFragment {
	/**
	 * Not read anywhere in the shown code.
	 */
	private static final int PROMPT_DELAY_TIME = 2000;
	/** Minimum interval in ms between control commands sent while a slider is moving */
	private static final int SEND_CTRL_SIGN_SPACE_WLANDEV = 1000;
	/** When one slider is at or below this value, the other one cannot go below it */
	private static final int PROCESS_BOTH_MIN = 15;

	private LinearLayout mLlAdjustLightContainer;
	private TextView mTvAdjustLightValue;
	private ImageView mIvAdjustLightAdd;
	private ImageView mIvAdjustLightSub;
	private LightVerticalSeekBar mAdjustLightProgress;

	private LinearLayout mLlAdjustMoonLightContainer;
	private TextView mTvAdjustMoonLightValue;
	private ImageView mIvAdjustMoonLightAdd;
	private ImageView mIvAdjustMoonLightSub;
	private LightVerticalSeekBar mAdjustMoonLightProgress;

	private TextView mIvTabA, mIvTabB, mIvTabC, mIvTabD, mIvTabAll;
	private ArrayList<TextView> mTabViews;

	private Button mImgWcUp, mImgWcDown;
	private ImageView mIvAdjustLight;
	private ImageView mIvPowerOn;
	private ImageView mIvSwitchModel;
	private ImageView mIvPowerOff;
	private ImageView mIvAdjustMoonLight;

	private LightPanelView mPanelView;

	private int sendSpace = SEND_CTRL_SIGN_SPACE_WLANDEV;

	private Bundle mExtras;
	private int mHandle;
	private byte mZkId;

	/** true: RGB color mode, false: white/warm light mode */
	private boolean mRgbModel = false;
	/** Selected tab: 0-3 for A-D, -1 for all */
	private byte mTagId = 0;

	private CountDownDialog mPrompDialog;

	private ClibScmCb2Dev mCbZk;
	private McbGwS0CbenDev mCbGwDev;

	/**
	 * Packs the handle and controller id under the same keys that initField reads back, and opens
	 * this fragment inside SimpleActivity. The soft-input flags keep the keyboard hidden and let
	 * the window resize.
	 */
	public static void showThisPage(Context from, int handle, byte zkId) {
		Bundle bundle = new Bundle();
		bundle.putInt("bf.k.handle", handle);
		bundle.putBoolean("bf.k.st", true);
		bundle.putByte("cbgw.k.zk_id", zkId);
		bundle.putInt("bf.k.soft.input", WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		SimpleActivity.startFragment(from, CbenGwLightFragment.class, bundle);
	}

	@Override
	protected void initField() {
		// Assumes the fragment was started with arguments, as showThisPage does; with no bundle
		// the next line would throw a NullPointerException.
		mExtras = getArguments();
		mZkId = mExtras.getByte("cbgw.k.zk_id");
		mHandle = mExtras.getInt("bf.k.handle");
		mCtrlBarHelper.setBarBackground(0);
		// Each menu entry is matched back by its localized title string, so every title must stay
		// distinct. The command byte sent per entry: code 0, code clean 16, RGB auto start 9, RGB
		// auto stop 10, 1open 12, 1close 13, 2open 14, 2close 15.
		mCtrlBarHelper.addRightButton(R.drawable.bsvw_ic_pop_menu, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopMenu menu = new PopMenu(getActivity());
				menu.addItem(new PopMenuItem(R.drawable.cbgw_ctrl_code, getString(R.string.cbgw_ctrl_more_code)));
				menu.addItem(new PopMenuItem(R.drawable.cbgw_ctrl_code_clean, getString(R.string.cbgw_ctrl_more_code_clean)));
				menu.addItem(new PopMenuItem(R.drawable.cbgw_ctrl_start, getString(R.string.cbgw_ctrl_more_rgb_auto_start)));
				menu.addItem(new PopMenuItem(R.drawable.cbgw_ctrl_stop, getString(R.string.cbgw_ctrl_more_rgb_auto_stop)));
				menu.addItem(new PopMenuItem(R.drawable.cbgw_ctrl_1open, getString(R.string.cbgw_ctrl_1open)));
				menu.addItem(new PopMenuItem(R.drawable.cbgw_ctrl_1close, getString(R.string.cbgw_ctrl_1close)));
				menu.addItem(new PopMenuItem(R.drawable.cbgw_ctrl_2open, getString(R.string.cbgw_ctrl_2open)));
				menu.addItem(new PopMenuItem(R.drawable.cbgw_ctrl_2close, getString(R.string.cbgw_ctrl_2close)));
				menu.setOnItemClickListener(new PopMenuItemClickListener() {
					@Override
					public void onItemClick(String title) {
						if (getString(R.string.cbgw_ctrl_more_code).equals(title)) {
							sendSimpleCmd((byte) 0);
							// Only the "code" entry opens the countdown prompt.
							showPromptDialog();
						} else if (getString(R.string.cbgw_ctrl_more_code_clean).equals(title)) {
							sendSimpleCmd((byte) 16);
						} else if (getString(R.string.cbgw_ctrl_more_rgb_auto_start).equals(title)) {
							sendSimpleCmd((byte) 9);
						} else if (getString(R.string.cbgw_ctrl_more_rgb_auto_stop).equals(title)) {
							sendSimpleCmd((byte) 10);
						} else if (getString(R.string.cbgw_ctrl_1open).equals(title)) {
							sendSimpleCmd((byte) 12);
						} else if (getString(R.string.cbgw_ctrl_1close).equals(title)) {
							sendSimpleCmd((byte) 13);
						} else if (getString(R.string.cbgw_ctrl_2open).equals(title)) {
							sendSimpleCmd((byte) 14);
						} else if (getString(R.string.cbgw_ctrl_2close).equals(title)) {
							sendSimpleCmd((byte) 15);
						}
					}
				});
				menu.show(v);
			}
		});

		// Created here, before initView fills it, so that the tab order A, B, C, D, All matches
		// the indices refreshTab uses.
		mTabViews = new ArrayList<>();
	}

	@Override
	protected boolean initDatas() {
		// The controller-found result from getCbInfo is handed to BaseListFragment as the outcome
		// of data loading.
		return getCbInfo();
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.cbgw_ctrl_main_page);
	}

	@Override
	protected void initView() {
		super.initView();

		mPanelView = (LightPanelView) findViewById(R.id.lp_cb_ctrl);
		int titleHeight = getResources().getDimensionPixelSize(R.dimen.bsvw_title_height_default);
		int bottomHeight = SysUtils.Dimen.dp2px(164);
		// The top padding reserves room for the title bar and the bottom padding reserves room for
		// the key row, so the panel draws between them.
		mPanelView.setPadding(0, titleHeight, 0, bottomHeight);
		mImgWcUp = (Button) findViewById(R.id.btn_wc_up);
		mImgWcDown = (Button) findViewById(R.id.btn_wc_down);

		// brightness slider
		mLlAdjustLightContainer = (LinearLayout) findViewById(R.id.lin_cb_light_adjust);
		mTvAdjustLightValue = (TextView) findViewById(R.id.cb_rf_light_adjust_value);
		mIvAdjustLightAdd = (ImageView) findViewById(R.id.cb_rf_light_adjust_light_add_key);
		mIvAdjustLightSub = (ImageView) findViewById(R.id.cb_rf_light_adjust_light_sub_key);
		mAdjustLightProgress = (LightVerticalSeekBar) findViewById(R.id.vs_cb_light);
		mAdjustLightProgress.setMinProgress(0);
		mAdjustLightProgress.setProgressChangeListener(mProgressLightChangeListener);
		// moon light slider
		mLlAdjustMoonLightContainer = (LinearLayout) findViewById(R.id.lin_cb_moon_light_adjust);
		mTvAdjustMoonLightValue = (TextView) findViewById(R.id.cb_rf_moon_light_adjust_value);
		mIvAdjustMoonLightAdd = (ImageView) findViewById(R.id.cb_rf_light_adjust_moon_light_add_key);
		mIvAdjustMoonLightSub = (ImageView) findViewById(R.id.cb_rf_light_adjust_moon_light_sub_key);
		mAdjustMoonLightProgress = (LightVerticalSeekBar) findViewById(R.id.vs_cb_moon_light);
		mAdjustMoonLightProgress.setMinProgress(0);
		mAdjustMoonLightProgress.setProgressChangeListener(mProgressMoonLightChangeListener);
		// bottom keys
		mIvAdjustLight = (ImageView) findViewById(R.id.cb_rf_light_adjust_light_key);
		mIvPowerOn = (ImageView) findViewById(R.id.cb_rf_light_power_on_key);
		mIvSwitchModel = (ImageView) findViewById(R.id.cb_rf_light_mode);
		mIvPowerOff = (ImageView) findViewById(R.id.cb_rf_light_power_off_key);
		mIvAdjustMoonLight = (ImageView) findViewById(R.id.cb_rf_light_moon_light_key);

		// tabs
		mIvTabA = (TextView) findViewById(R.id.txt_cb_a);
		mIvTabB = (TextView) findViewById(R.id.txt_cb_b);
		mIvTabC = (TextView) findViewById(R.id.txt_cb_c);
		mIvTabD = (TextView) findViewById(R.id.txt_cb_d);
		mIvTabAll = (TextView) findViewById(R.id.txt_cb_all);

		mTabViews.add(mIvTabA);
		mTabViews.add(mIvTabB);
		mTabViews.add(mIvTabC);
		mTabViews.add(mIvTabD);
		mTabViews.add(mIvTabAll);

		// Both sliders start at 50%. The white slider is drawn in white and the moon slider in
		// yellow so the two can be told apart.
		mAdjustLightProgress.setThumbColor(Color.WHITE);
		mAdjustLightProgress.setProgressBarColor(Color.WHITE);
		mAdjustLightProgress.setProgress(50);
		mAdjustMoonLightProgress.setThumbColor(Color.YELLOW);
		mAdjustMoonLightProgress.setProgressBarColor(Color.YELLOW);
		mAdjustMoonLightProgress.setProgress(50);

		mPanelView.onValueChangeListener(LightPanelView.IDX_RGB, mPanelListener);

		setOnClickListener(mIvAdjustLightAdd, mIvAdjustLightSub,
				mIvAdjustMoonLightAdd, mIvAdjustMoonLightSub,
				mIvAdjustLight, mIvPowerOn, mIvSwitchModel,
				mIvPowerOff, mIvAdjustMoonLight, mIvTabA, mIvTabB, mIvTabC, mIvTabD, mIvTabAll,
				mImgWcUp, mImgWcDown);

		mLlAdjustLightContainer.setVisibility(View.GONE);

		// mRgbModel is still false at this point, so the screen opens in white-light mode with
		// both sliders shown.
		showViewsByType();

		setImmerseTitle(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The UI is refreshed only when the controller is still present; if it is not found, the
		// views keep their previous state.
		if (getCbInfo()) {
			refreshUi();
		}
	}

	private void refreshUi() {
		refreshTitle();
		refreshTab();
		showViewsByType();
	}

	private void refreshTitle() {
		// Falls back to a generic name when no gateway has been resolved yet; otherwise the name
		// is built from the gateway serial number and mZkId.
		String zkName = mCbGwDev == null ? getStringSafely(R.string.cbgw_dev_zk_name) :
				CbenHelper.getZkName(mCbGwDev.getSn(), mZkId);
		setTitle(zkName);
	}

	/** Looks up the gateway and the controller with id mZkId; returns whether the controller was found */
	public boolean getCbInfo() {
		BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
		// The instanceof test also rejects null, so a handle that points to another device type
		// returns false and leaves the previous mCbGwDev in place.
		if (dev == null || !(dev instanceof McbGwS0CbenDev)) {
			return false;
		}

		mCbGwDev = (McbGwS0CbenDev) dev;
		// Cleared before the search so that a controller which has vanished since the last call
		// yields false, not a stale match.
		mCbZk = null;
		if (mCbGwDev != null && mCbGwDev.getMcbGwInfo() != null) {
			ClibScmCb2Info info = mCbGwDev.getMcbGwInfo().mScmCb2Info;
			if (info != null && info.mDevs != null) {
				for (ClibScmCb2Dev zk : info.mDevs) {
					// The first entry whose id equals mZkId wins; any later duplicates are
					// ignored.
					if (zk.mId == mZkId) {
						mCbZk = zk;
						break;
					}
				}
			}
		}

		return mCbZk != null;
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);

		// Tab clicks only change the selected group; later commands carry it. The window-cover
		// buttons send 6 for up and 5 for down.
		int viewId = v.getId();
		if (R.id.cb_rf_light_adjust_light_add_key == viewId) {
			onClickAdjustLight(true);
		} else if (R.id.cb_rf_light_adjust_light_sub_key == viewId) {
			onClickAdjustLight(false);
		} else if (R.id.cb_rf_light_adjust_moon_light_add_key == viewId) {
			onClickAdjustMoonLight(true);
		} else if (R.id.cb_rf_light_adjust_moon_light_sub_key == viewId) {
			onClickAdjustMoonLight(false);
		} else if (R.id.cb_rf_light_adjust_light_key == viewId) {
			onClickAdjustLight();
		} else if (R.id.cb_rf_light_power_on_key == viewId) {
			onClickPower(true);
		} else if (R.id.cb_rf_light_mode == viewId) {
			onClickSwitchModel();
		} else if (R.id.cb_rf_light_power_off_key == viewId) {
			onClickPower(false);
		} else if (R.id.cb_rf_light_moon_light_key == viewId) {
			onClickAdjustMoonLight();
		} else if (R.id.txt_cb_1open == viewId) {
			sendSimpleCmd((byte) 12);
		} else if (R.id.txt_cb_1close == viewId) {
			sendSimpleCmd((byte) 13);
		} else if (R.id.txt_cb_2open == viewId) {
			sendSimpleCmd((byte) 14);
		} else if (R.id.txt_cb_2close == viewId) {
			sendSimpleCmd((byte) 15);
		} else if (R.id.txt_cb_a == viewId) {
			onClickTab((byte) 0);
		} else if (R.id.txt_cb_b == viewId) {
			onClickTab((byte) 1);
		} else if (R.id.txt_cb_c == viewId) {
			onClickTab((byte) 2);
		} else if (R.id.txt_cb_d == viewId) {
			onClickTab((byte) 3);
		} else if (R.id.txt_cb_all == viewId) {
			onClickTab((byte) -1);
		} else if (R.id.btn_wc_up == viewId) {
			sendSimpleCmd((byte) 6);
		} else if (R.id.btn_wc_down == viewId) {
			sendSimpleCmd((byte) 5);
		}
	}

	private void sendSimpleCmd(byte type) {
		// Simple commands carry no level data, so all three level bytes are zero.
		sendCb2Cmd(type, mHandle, mTagId, mZkId, (byte) 0, (byte) 0, (byte) 0);
	}

	private void sendCb2Cmd(final byte cmdType, final int handle, final byte tagId, final byte zkId,
							final byte lightR, final byte lightG, final byte lightB) {
		// only send when the controller is still available
		if (getCbInfo()) {
			CbenHelper.sendCb2LampSimpleCmd(cmdType, handle, tagId, zkId, lightR, lightG, lightB);
		}
	}

	/**
	 * Steps the brightness up or down by one.
	 * @param isTriggeredAdd true to increase, false to decrease
	 */
	private void onClickAdjustLight(boolean isTriggeredAdd) {
		CommSoundHelper.getInstance().playSound(7);
		int startProgress = 0;
		// Steps from the slider's current value, not from the last value sent.
		startProgress = isTriggeredAdd ? mAdjustLightProgress.getProgress() + 1 : mAdjustLightProgress.getProgress() - 1;

		startProgress = startProgress > 100 ? 100 : startProgress;
		// Keeps the result within 1..100. For example, at 1 a minus press gives 0, which is
		// clamped back to 1; at 100 a plus press gives 101, which becomes 100.
		startProgress = startProgress < 1 ? 1 : startProgress;
		mAdjustLightProgress.setProgress(startProgress);
		if (mRgbModel) {
			// In RGB mode a relative step command is sent (3 brighter, 4 dimmer) instead of
			// absolute levels.
			int type = isTriggeredAdd ? 3 : 4;
			sendSimpleCmd((byte) type);
		} else {
			// In white mode command 8 carries both absolute levels: the new brightness in the
			// first level byte and the current moon-light level in the second, each scaled by
			// toLight255.
			sendCb2Cmd((byte) 8,
					mHandle, mTagId, mZkId, toLight255(startProgress), toLight255(mAdjustMoonLightProgress.getProgress()), (byte) 0);
		}

		mTvAdjustLightValue.setText(mAdjustLightProgress.getProgress() + "%");
	}

	/**
	 * Steps the moon light up or down by one.
	 * @param isTriggeredAdd true to increase, false to decrease
	 */
	private void onClickAdjustMoonLight(boolean isTriggeredAdd) {
		CommSoundHelper.getInstance().playSound(7);
		int startProgress = isTriggeredAdd ? mAdjustMoonLightProgress.getProgress() + 1 : mAdjustMoonLightProgress.getProgress() - 1;
		startProgress = startProgress > 100 ? 100 : startProgress;
		startProgress = startProgress < 1 ? 1 : startProgress;
		mAdjustMoonLightProgress.setProgress(startProgress);

		// In RGB mode the slider still moves but no command is sent.
		if (!mRgbModel) {
			sendCb2Cmd((byte) 8,
					mHandle, mTagId, mZkId, toLight255(mAdjustLightProgress.getProgress()), toLight255(startProgress), (byte) 0);
		}

		mTvAdjustMoonLightValue.setText(mAdjustMoonLightProgress.getProgress() + "%");
	}

	/**
	 * Toggles the visibility of the sliders.
	 */
	private void onClickAdjustLight() {
		CommSoundHelper.getInstance().playSound(7);
		setProgressVisible();
	}

	/**
	 * Sends the moon light command.
	 */
	private void onClickAdjustMoonLight() {
		CommSoundHelper.getInstance().playSound(7);
		// Command 7 carries no level values; the moon slider is not read here.
		sendSimpleCmd((byte) 7);
	}

	/**
	 * Turns the light on or off.
	 * @param powerOn true to turn on, false to turn off
	 */
	private void onClickPower(boolean powerOn) {
		CommSoundHelper.getInstance().playSound(7);
		// Command 1 turns the light on and command 2 turns it off.
		int type = powerOn ? 1 : 2;
		sendSimpleCmd((byte) type);
	}

	/**
	 * Switches between RGB and white light mode.
	 */
	private void onClickSwitchModel() {
		CommSoundHelper.getInstance().playSound(7);
		// Only the local mode flag changes here; no command is sent to the device.
		mRgbModel = !mRgbModel;
		showViewsByType();
	}

	/**
	 * Shows the views that belong to the current mode.
	 */
	private void showViewsByType(){
		if (mRgbModel) {
			// In RGB mode the sliders and the two side keys use INVISIBLE, so they keep their
			// layout space, while the window-cover buttons use GONE and give theirs up. The color
			// wheel is shown and enabled only in this mode.
			mLlAdjustLightContainer.setVisibility(View.INVISIBLE);
			mLlAdjustMoonLightContainer.setVisibility(View.INVISIBLE);
			mIvAdjustLight.setVisibility(View.INVISIBLE);
			mIvAdjustMoonLight.setVisibility(View.INVISIBLE);
			mImgWcUp.setVisibility(View.GONE);
			mImgWcDown.setVisibility(View.GONE);
			mIvSwitchModel.setImageResource(R.drawable.bsvw_ic_light_rgb);
			mPanelView.setCircleColorPickVisible(true);
			mPanelView.setEnabled(true);
		} else {
			mLlAdjustLightContainer.setVisibility(View.VISIBLE);
			mLlAdjustMoonLightContainer.setVisibility(View.VISIBLE);
			mIvAdjustLight.setVisibility(View.VISIBLE);
			mIvAdjustMoonLight.setVisibility(View.VISIBLE);
			mImgWcUp.setVisibility(View.VISIBLE);
			mImgWcDown.setVisibility(View.VISIBLE);
			mIvSwitchModel.setImageResource(R.drawable.bsvw_ic_light_wc);
			mPanelView.setCircleColorPickVisible(false);
			mPanelView.setEnabled(false);
		}
		// Keeps the panel's active page in step with the mode flag: the RGB page for color mode,
		// the warm page otherwise.
		mPanelView.setCurrentIdx(this.mRgbModel ? LightPanelView.IDX_RGB : LightPanelView.IDX_WARM);
	}

	private void showPromptDialog() {
		// A single dialog instance is created once and then reused, and show is skipped if it is
		// already visible, so repeated menu taps update its text instead of stacking dialogs.
		if (mPrompDialog == null) {
			mPrompDialog = new CountDownDialog(getContext());
		}
		mPrompDialog.setContentShow(getString(R.string.cbgw_ctrl_code_ing),
				getString(R.string.cbgw_ctrl_code_ok));
		if (!mPrompDialog.isShowing()) {
			mPrompDialog.show();
		}
	}

	/**
	 * Highlights the selected tab.
	 */
	private void refreshTab() {
		for (TextView tv : mTabViews) {
			tv.setBackgroundResource(R.drawable.cbgw_selector_corner100_trans_black50); //normal
		}
		// -1 highlights the "All" tab. Values 0..3 index the first four entries of mTabViews,
		// which are A..D in the order they were added. Any other value leaves every tab
		// unhighlighted.
		if (mTagId == -1) {
			mIvTabAll.setBackgroundResource(R.drawable.cbgw_selector_corner100_black60);
		} else if (mTagId >= 0 && mTagId <= 3) {
			mTabViews.get(mTagId).setBackgroundResource(R.drawable.cbgw_selector_corner100_black60);
		}
	}

	/**
	 * Selects a tab.
	 * @param tagId 0-3 for A-D, -1 for all
	 */
	private void onClickTab(byte tagId) {
		// The new tag takes effect on the next command that is sent; selecting a tab sends nothing
		// by itself.
		mTagId = tagId;
		refreshTab();
	}

	/** Toggles both slider containers between visible and invisible */
	private void setProgressVisible() {
		// Only the brightness container's state is read, and the result is applied to both
		// containers. If it is anything other than VISIBLE, including GONE, both become VISIBLE.
		boolean visible = mLlAdjustLightContainer.getVisibility() == View.VISIBLE;
		mLlAdjustLightContainer.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
		mLlAdjustMoonLightContainer.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
	}

	private LightVerticalSeekBar.OnProgressChangeListener mProgressLightChangeListener =
			new LightVerticalSeekBar.OnProgressChangeListener() {
				@Override
				public void progressChangeListener(int progress, boolean isFromTouch) {
					// Stops both levels from being below 15 at the same time. For example, with
					// the moon slider at 10 and this slider dragged to 5, the value is raised to
					// 15 and the slider is set back to 15 before anything is displayed or sent.
					if (mAdjustMoonLightProgress.getProgress() <= PROCESS_BOTH_MIN && progress < PROCESS_BOTH_MIN) {
						progress = PROCESS_BOTH_MIN;
						mAdjustLightProgress.setProgress(progress);
					}
					mTvAdjustLightValue.setText(progress + "%");
					CommSoundHelper.getInstance().playSound(8);

					// A command goes out when the change comes from touch, or when
					// BsLogicUtils.IntervalTime.spaceInTime returns false for the 1000 ms
					// sendSpace. Nothing is sent in RGB mode in either case.
					if (isFromTouch || !BsLogicUtils.IntervalTime.spaceInTime(sendSpace)) {
						if (!mRgbModel) {
							sendCb2Cmd((byte) 8,
									mHandle, mTagId, mZkId, toLight255(progress), toLight255(mAdjustMoonLightProgress.getProgress()), (byte) 0);
						}
					}
				}
			};

	/** Maps a 0-100 percentage to 0-255 */
	private byte toLight255(int progress) {
		// Scales linearly and truncates. For example, 50 gives 127.5, which becomes 127, and 100
		// gives 255.0, which as a Java byte has the bit pattern 0xFF (value -1), so the receiver
		// must read the byte as unsigned.
		return (byte) (((float) progress / 100) * 255);
	}

	private LightVerticalSeekBar.OnProgressChangeListener mProgressMoonLightChangeListener =
			new LightVerticalSeekBar.OnProgressChangeListener() {
				@Override
				public void progressChangeListener(int progress, boolean isFromTouch) {
			// Same floor rule mirrored: with the brightness slider at or below 15, the moon value
			// cannot drop under 15.
			if (mAdjustLightProgress.getProgress() <= PROCESS_BOTH_MIN && progress < PROCESS_BOTH_MIN) {
				progress = PROCESS_BOTH_MIN;
				mAdjustMoonLightProgress.setProgress(progress);
			}
			mTvAdjustMoonLightValue.setText(progress + "%");
			CommSoundHelper.getInstance().playSound(8);
			// Uses the same send condition as the brightness listener. The brightness slider's
			// current value goes into the first level byte and this slider's value into the
			// second.
			if (isFromTouch || !BsLogicUtils.IntervalTime.spaceInTime(sendSpace)) {
				if (!mRgbModel) {
					sendCb2Cmd((byte) 8,
							mHandle, mTagId, mZkId, toLight255(mAdjustLightProgress.getProgress()), toLight255(progress), (byte) 0);
				}
			}
		}
	};

	LightPanelView.ValueChangeListener mPanelListener = new LightPanelView.ValueChangeListener() {

		@Override
		public void onValueChange(int idx, int value, boolean isFromUser) {
			// Only user-driven changes in RGB mode send command 11, so programmatic updates and
			// white mode never emit color commands. Each 0..255 channel of the ARGB int is
			// narrowed to a byte, and alpha is dropped.
			if (isFromUser && mRgbModel) {
				sendCb2Cmd((byte) 11,
						mHandle, mTagId, mZkId, (byte) Color.red(value), (byte) Color.green(value), (byte) Color.blue(value));
			}
		}
	};
}
