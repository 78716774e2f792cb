/*
 * Shows and drives the air conditioner control tab. It has a circular panel with set temperature,
 * room temperature, mode color and shortcut timer, a horizontal strip of status icons, and a
 * three-column grid of control items headed by a temperature wheel. A click or wheel change first
 * edits the local ClibKxmAirconStat and redraws. It then goes through mCmdHandler to ctrlCmd,
 * which reads the new value back from that stat and sends it to the device. Kit event 4 goes to
 * the handler's doCmdRefresh, and its doRefresh reloads device data through initDatas before
 * redrawing.
 */
package com.galmevo.kxmaircon.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.commonaircon.ui.holder.CmacCtrlHolderData;
import com.galmevo.commonaircon.ui.holder.CmacCtrlTempHolderData;
import com.galmevo.commonaircon.ui.holder.CmacExtraStatHolderData;
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.data.ClibKxmAirconStat;
import com.galmevo.kxmaircon.dev.IKxmAirconCtrl;
import com.galmevo.kxmaircon.dev.KxmAirconDev;
import com.galmevo.kxmaircon.ui.util.KxmAirconUtil;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.layoutmanager.PercentLinearLayoutManager;
import com.galmevo.view.widget.TmcPanelView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerHelper;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 *@描述： 空调控制Tab页面，控制风速、开关、模式、节能、升温降温、定时器等功能
 */
public class KxmAirconControlFragment extends BaseFragment implements ShortcutPowerHelper.ShortcutPowerUiCallBack,
		KitEventHandler, IItemClickListener<BaseHolderData> {

// 控制列表项定义

	/** 快捷开关 */
	protected static final int SF_CTRL_TYPE_SHORTCUT = 1;
	/** 开关（电源） */
	protected static final int SF_CTRL_TYPE_POWER = 2;
	/** 节能控制 */
	protected static final int SF_CTRL_TYPE_ENERGY = 3;
	/** 定时器 */
	protected static final int SF_CTRL_TYPE_TIMER = 4;
	/** 模式 */
	protected static final int SF_CTRL_TYPE_MODE = 5;
	/** 风速控制 */
	protected static final int SF_CTRL_TYPE_WIND = 6;
	/** 温度调节轮盘 */
	protected static final int SF_CTRL_TYPE_TEMP = 8;
// END 控制列表项定义

	// 儿童锁等级
	private static final int LEVEL_CHILD_LOCK_ALL = 0;
	private static final int LEVEL_CHILD_LOCK_EXC_POWER = 1;

	// 空调模式用到的圆圈颜色
	protected static final int COLOR_IDX_OFF = 0; // 关机
	/**
	 * The mode color indices are also row indices into mColors, so the rows built in initField
	 * must keep this order.
	 */
	private static final int COLOR_IDX_COLD = 1; // 制冷
	private static final int COLOR_IDX_FAN = 2; // 送风
	private static final int COLOR_IDX_WATER = 3;
	private static final int COLOR_IDX_FAN_WATER = 4;

	/**
	 * mAirconCtrl, mKxmAirconStat and mCmacInfo are all taken from this device object in initDatas
	 * and replaced on each reload.
	 */
	protected KxmAirconDev mKxmAirconDev = null;
	protected IKxmAirconCtrl mAirconCtrl = null;
	protected ClibKxmAirconStat mKxmAirconStat = null;
	private ClibCmacInfo mCmacInfo = null;

	protected TmcPanelView mKmacPanel;
	private RecyclerView mExtraList;
	private RecyclerView mCtrlList;
	private BaseRecyclerAdapter mExtraListAdapter;
	protected BaseRecyclerAdapter mCtrlListAdapter;
	// 控制页面数据源, 用于更新ui
	protected List<BaseHolderData> mCtrlDataList = new ArrayList<BaseHolderData>();
	// 会更新值的数据源, 需要单开
	protected CmacCtrlTempHolderData mTempWheelData;

	// 用于完成快捷开关的其它功能
	protected ShortcutPowerImpl mShortcutPowerImpl;

	// 圆圈使用的颜色, 按 COLOR_IDX_* 索引
	protected int[][] mColors = null;

	// 定时和快捷开关都会用到的公共辅助类
	protected ShortcutPowerHelper mShortcutPowerHelper;
	// 按键音效
	protected CommSoundHelper mCommSoundHelper;
	// 统一的cmd指令操作
	protected CommCmdHandler mCmdHandler = new CommCmdHandler() {
		@Override
		public void doAction(int action, boolean isFirst, Object params) {
			// Forwards every action dispatched by the handler to ctrlCmd; isFirst is not used.
			ctrlCmd(action, params);
		}

		@Override
		public void doRefresh() {
			// Passing true makes the refresh reload the device, stat and info before redrawing.
			refreshPageUi(true);
		}
	};

	@Override
	protected void initField() {
		mCommSoundHelper = CommSoundHelper.getInstance();
		mShortcutPowerHelper = new ShortcutPowerHelper();
		mShortcutPowerHelper.setUiCallBack(this);

		// Each row holds two theme colors for the panel; the row order matches the COLOR_IDX_*
		// constants, off first.
		mColors = new int[][] {
				{ ThemeManager.getColor(R.color.kmac_standy_1), ThemeManager.getColor(R.color.kmac_standy_2) },
				{ ThemeManager.getColor(R.color.kmac_mode_cold_1), ThemeManager.getColor(R.color.kmac_mode_cold_2) },
				{ ThemeManager.getColor(R.color.kmac_mode_fan_1), ThemeManager.getColor(R.color.kmac_mode_fan_2) },
				{ ThemeManager.getColor(R.color.kmac_mode_water_1), ThemeManager.getColor(R.color.kmac_mode_water_2) },
				{ ThemeManager.getColor(R.color.kmac_mode_fan_water_1),
						ThemeManager.getColor(R.color.kmac_mode_fan_water_2) }, };
	}

	@Override
	protected boolean initDatas() {
		BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
		// Returns false when the handle resolves to no device or to another device type.
		if (dev == null || !(dev instanceof KxmAirconDev)) {
			return false;
		}
		mKxmAirconDev = (KxmAirconDev) dev;
		mKxmAirconStat = mKxmAirconDev.getAirconStat();
		mCmacInfo = mKxmAirconDev.getCmacInfo();
		mAirconCtrl = mKxmAirconDev;
		mShortcutPowerImpl = mKxmAirconDev.getShortcutPowerImpl();
		if (mShowTitle) {
			// Fields are assigned before the null check below, so a false result can still leave
			// some of them replaced.
			mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
		}
		// Succeeds only when both the status and the info objects exist, since every refresh
		// method dereferences them.
		return mKxmAirconStat != null && mCmacInfo != null;
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.kmac_fragment_control);
	}

	@Override
	protected void initView() {
		mKmacPanel = (TmcPanelView) findViewById(R.id.kmac_tmc_panel);

		mExtraList = (RecyclerView) findViewById(R.id.kmac_extra_info_list);
		mCtrlList = (RecyclerView) findViewById(R.id.kmac_control_list);

		mExtraListAdapter = SimpleAdapterHelper.recyclerAdapter();
		mCtrlListAdapter = SimpleAdapterHelper.recyclerAdapter();

		// extra info 显示为水平滑动状态
		LinearLayoutManager managerLV = new PercentLinearLayoutManager(getContext(), 1.0f / 3.0f);
		managerLV.setOrientation(LinearLayoutManager.HORIZONTAL);
		// 控制部分保存为3列
		GridLayoutManager managerVH = new GridLayoutManager(getContext(), 3);
		// The grid span helper gets the adapter and the same column count of 3 that the
		// temperature wheel uses as its span size.
		managerVH.setSpanSizeLookup(new SimpleGridSpan(mCtrlListAdapter, 3));

		mExtraList.setLayoutManager(managerLV);
		mCtrlList.setLayoutManager(managerVH);

		mCtrlList.addItemDecoration(new SimpleItemDecoration(getContext()));

		// 防止riv特效闪动
		mExtraList.setItemAnimator(null);
		mCtrlList.setItemAnimator(null);

		mExtraList.setAdapter(mExtraListAdapter);
		mCtrlList.setAdapter(mCtrlListAdapter);

		// Until a status is set, the panel shows the power-off text and uses the themed color
		// table.
		mKmacPanel.setDefStatText(getStringSafely(R.string.cmac_power_off));
		mKmacPanel.setColors(mColors);
		mKmacPanel.setRoomHumContentVisible(false);
	}

	// 需要时先重新获取一次数据
	@Override
	protected void refreshPageUi(boolean reInitData) {
		if (reInitData) {
			// A failed reload stops the refresh, so no view is redrawn from missing device data.
			if (!initDatas()) {
				return;
			}
		}

		super.refreshPageUi(reInitData);
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();

		// Passes force as false, so the panel mode text is set without forcing.
		refreshCirclePanel(false);
		refreshExtraList();
		initOrRefreshCtrlList();
	}

// BEGIN 控制列表显示数据的刷新
	protected void initOrRefreshCtrlList() {
		List<BaseHolderData> tempList = new ArrayList<BaseHolderData>();

		// The wheel is always placed first, ahead of the six controls, in this fixed order.
		CmacCtrlTempHolderData cttData = initOrRefreshWheelTempData();
		if (cttData != null) {
			tempList.add(cttData);
		}

		// Lookups read the old mCtrlDataList, which is cleared only after every item has been
		// gathered. Clearing it earlier would create new holders on each refresh.
		CmacCtrlHolderData cchdShortCut = getCtrlDataFromList(SF_CTRL_TYPE_SHORTCUT);
		// The shortcut icon is recomputed on every refresh because it depends on the current power
		// state, unlike the fixed icons set at creation.
		cchdShortCut.mEnable = mShortcutPowerImpl.isSupportShortcutPower();
		cchdShortCut.mImgRes = getKmacCtrlPanelIc(SF_CTRL_TYPE_SHORTCUT);
		tempList.add(cchdShortCut);

		CmacCtrlHolderData cchdPower = getCtrlDataFromList(SF_CTRL_TYPE_POWER);
		cchdPower.mEnable = true; // 开关总可用
		tempList.add(cchdPower);

		CmacCtrlHolderData cchdEnergy = getCtrlDataFromList(SF_CTRL_TYPE_ENERGY);
		// Energy saving, mode and wind are usable only while the unit is on.
		cchdEnergy.mEnable = mKxmAirconStat.isOnoff();
		tempList.add(cchdEnergy);

		CmacCtrlHolderData cchdTimer = getCtrlDataFromList(SF_CTRL_TYPE_TIMER);
		cchdTimer.mEnable = true; // 定时器总可用
		tempList.add(cchdTimer);

		CmacCtrlHolderData cchdMode = getCtrlDataFromList(SF_CTRL_TYPE_MODE);
		cchdMode.mEnable = setModeEnable();
		tempList.add(cchdMode);

		CmacCtrlHolderData cchdWind = getCtrlDataFromList(SF_CTRL_TYPE_WIND);
		cchdWind.mEnable = setWindEnable();
		tempList.add(cchdWind);

		mCtrlDataList.clear();
		mCtrlDataList.addAll(tempList);
		mCtrlListAdapter.updateAndNotifyData(mCtrlDataList);
	}

	/**
	 * <p>设置风速可用状态.</p>
	 */
	protected boolean setWindEnable() {
		return mKxmAirconStat.isOnoff();
	}

	/**
	 * <p>设置模式可用状态.</p>
	 */
	protected boolean setModeEnable() {
		return mKxmAirconStat.isOnoff();
	}

	protected CmacCtrlHolderData getCtrlDataFromList(int cmd) {
		for (BaseHolderData bhd : mCtrlDataList) {
			// Matches on the command stored in mOriData. For example, asking for SF_CTRL_TYPE_MODE
			// returns the existing mode holder and marks it changed. When no holder matches, a new
			// one is built with its icon and this fragment as click listener.
			if ((Integer) bhd.mOriData == cmd) {
				bhd.notifyDataChanged();
				return (CmacCtrlHolderData) bhd;
			}
		}

		CmacCtrlHolderData cchd = new CmacCtrlHolderData();
		cchd.mOriData = cmd;
		cchd.mImgRes = getKmacCtrlPanelIc(cmd);
		cchd.mItemClickListener = this;
		return cchd;
	}

	protected int getKmacCtrlPanelIc(int cmd) {
		int resId = 0;
		switch (cmd) {
		case SF_CTRL_TYPE_SHORTCUT:
			// While on, the timer_off icon is used; while off, timer_on.
			resId = mKxmAirconStat.isOnoff() ? R.drawable.cmac_ic_ctrl_timer_off : R.drawable.cmac_ic_ctrl_timer_on;
			break;
		case SF_CTRL_TYPE_POWER:
			resId = R.drawable.cmac_ic_ctrl_power;
			break;
		case SF_CTRL_TYPE_ENERGY:
			resId = R.drawable.kmac_ic_ctrl_power_saving;
			break;
		case SF_CTRL_TYPE_TIMER:
			resId = R.drawable.cmac_ic_ctrl_timer;
			break;
		case SF_CTRL_TYPE_MODE:
			resId = R.drawable.cmac_ic_ctrl_mode;
			break;
		case SF_CTRL_TYPE_WIND:
			resId = R.drawable.cmac_ic_ctrl_speed;
			break;
		}
		// Any command without a case, such as SF_CTRL_TYPE_TEMP, yields 0.
		return resId;
	}

	protected CmacCtrlTempHolderData initOrRefreshWheelTempData() {
		if (mTempWheelData == null) {
			mTempWheelData = new CmacCtrlTempHolderData();
			mTempWheelData.mItemSpanSize = 3; // 占用3个控制位置
			// The wheel range is fixed at 5 to 35.
			mTempWheelData.mMinTemp = 5;
			mTempWheelData.mMaxTemp = 35;
			mTempWheelData.mOriData = SF_CTRL_TYPE_TEMP;
			mTempWheelData.mTempCallBack = new CmacCtrlTempHolderData.WheelTempSelectCallBack() {
				@Override
				public void onTempValueChaged(float currTemp, boolean fromUser) {
					// Every change updates local data and the panel first, because ctrlCmd reads
					// the temperature to send from mKxmAirconStat. Only changes made by the user
					// send a command.
					changeLocalDataAndRefreshUi(SF_CTRL_TYPE_TEMP, currTemp);
					if (fromUser) {
						mCmdHandler.onHappened(SF_CTRL_TYPE_TEMP, currTemp);
					}
					handleSoundPlay(SF_CTRL_TYPE_TEMP);
				}
			};
		}

		// The value and enabled flag are copied from the stat on every call, so a device refresh
		// moves the wheel.
		mTempWheelData.mTemp = mKxmAirconStat.getSetTemp();
		mTempWheelData.mEnable = mKxmAirconStat.isOnoff();
		mTempWheelData.notifyDataChanged();
		return mTempWheelData;
	}

	protected void changeLocalDataAndRefreshUi(int cmd, Object obj) {
		switch (cmd) {
		case SF_CTRL_TYPE_POWER:
			// Flips power in the local stat before the command is sent, then redraws the whole
			// page without reloading.
			mKxmAirconStat.setOnoff(!mKxmAirconStat.isOnoff());
			refreshPageUi(false);
			break;
		case SF_CTRL_TYPE_ENERGY:
			// Turning energy saving on also sets the temperature: work mode 1 gets 28, any other
			// mode gets 16. Turning it off leaves the temperature unchanged.
			mKxmAirconStat.setEnergyCons(!mKxmAirconStat.isEnergyCons());
			if (mKxmAirconStat.isEnergyCons()) {
				if (mKxmAirconStat.getWorkMode() == 1) {
					mKxmAirconStat.setSetTemp((byte) 28);
				} else {
					mKxmAirconStat.setSetTemp((byte) 16);
				}
			}
			refreshPageUi(false);
			break;
		case SF_CTRL_TYPE_MODE:
			// Only the status strip and panel are redrawn here; the control grid keeps its enabled
			// flags.
			mKxmAirconStat.changeNextMode();
			refreshExtraList();
			refreshCirclePanel(false);
			break;
		case SF_CTRL_TYPE_WIND:
			// Without wind control support, the click changes nothing and sends nothing.
			if (mKxmAirconStat.isSupportControlWind()) {
				mKxmAirconStat.changeNextSpeed();
				refreshExtraList();
			}
			break;
		case SF_CTRL_TYPE_TEMP:
			// Any wheel change turns energy saving off locally. The float is truncated to a byte,
			// so 26.7 becomes 26.
			mKxmAirconStat.setEnergyCons(false);
			mKxmAirconStat.setSetTemp(((Float) obj).byteValue());
			refreshCirclePanel(false);
			break;
		}
	}

	protected void handleSoundPlay(int ctrlItem) {
		// For power, the sound follows the state before the toggle, because onItemClick plays it
		// before changing local data: if the unit was on, sound 2 plays.
		if (ctrlItem == SF_CTRL_TYPE_POWER) {
			if (mKxmAirconStat.isOnoff()) {
				mCommSoundHelper.playSound(2);
			} else {
				mCommSoundHelper.playSound(3);
			}
		} else if (ctrlItem == SF_CTRL_TYPE_TEMP) {
			// 不做音效处理
		} else {
			mCommSoundHelper.playSound(4);
		}
	}
// END 控制列表显示数据的刷新

	protected void refreshExtraList() {
		// The strip is rebuilt from a fresh list on every call.
		mExtraListAdapter.updateAndNotifyData(getExtraStatList());
	}

	/**
	 * <p>获取儿童锁等级.</p>
	 */
	protected int getChildLockLevel() {
		// Child lock modes 0 and 1 map to LEVEL_CHILD_LOCK_ALL; any other mode maps to
		// LEVEL_CHILD_LOCK_EXC_POWER.
		byte mode = mCmacInfo.getChildLockMode();
		switch (mode) {
		case 0:
		case 1:
			return LEVEL_CHILD_LOCK_ALL;
		default:
			return LEVEL_CHILD_LOCK_EXC_POWER;
		}
	}

	protected List<BaseHolderData> getExtraStatList() {
		List<BaseHolderData> result = new ArrayList<BaseHolderData>();

		CmacExtraStatHolderData cesdCL = new CmacExtraStatHolderData();
		cesdCL.mIcRes = R.drawable.cmac_level_list_mode_childclock;
		cesdCL.mLevel = getChildLockLevel();
		// Highlighted only when child lock is supported and its mode is not 0.
		cesdCL.mSelected = mCmacInfo.isSupportChildLock()	&& mCmacInfo.getChildLockMode() != 0;
		result.add(cesdCL);

		CmacExtraStatHolderData cesdEnergy = new CmacExtraStatHolderData();
		cesdEnergy.mIcRes = R.drawable.kmac_ic_power_saving;
		// Energy saving shows as active only while the unit is also on.
		cesdEnergy.mSelected = mKxmAirconStat.isEnergyCons() && mKxmAirconStat.isOnoff();
		result.add(cesdEnergy);

		// The strip has three icons when wind control is supported and two otherwise.
		if (mKxmAirconStat.isSupportControlWind()) {
			CmacExtraStatHolderData cesdWind = new CmacExtraStatHolderData();
			cesdWind.mIcRes = R.drawable.cmac_level_list_mode_speed;
			cesdWind.mLevel = mKxmAirconStat.getShowFanSpeed();
			cesdWind.mSelected = mKxmAirconStat.isOnoff();
			result.add(cesdWind);
		}

		return result;
	}

	/**
	 * <p>刷新圆圈panel. </p>
	 * */
	protected void refreshCirclePanel(boolean force) {
		boolean isOn = mKxmAirconStat.isOnoff();

		// Room and set temperatures are pushed on every refresh whether the unit is on or off.
		mKmacPanel.setRoomTempContentVisible(true);
		mKmacPanel.setRoomTemp(mKxmAirconStat.getRoomTemp());
		mKmacPanel.setTempValue(mKxmAirconStat.getSetTemp());

		refreshPanelColor(isOn);
		refreshPanelPowerTxt(isOn, force);
		refreshPanelShortcut(isOn);
	}

	/**
	 * <p>设置圆圈颜色. </p>
	 */
	protected void refreshPanelColor(boolean isOn) {
		// When off, the off colors are used whatever the work mode.
		int colorIdx = isOn ? getModeColorsIdx(mKxmAirconStat.getWorkMode()) : COLOR_IDX_OFF;
		mKmacPanel.setPanelStat(isOn, colorIdx);
	}

	/**
	 * <p>设置圆圈开关文字. </p>
	 */
	protected void refreshPanelPowerTxt(boolean isOn, boolean force) {
		int colorIdx = isOn ? getModeColorsIdx(mKxmAirconStat.getWorkMode()) : COLOR_IDX_OFF;
		String modeStr = KxmAirconUtil.parseCtrlModeDesc(mKxmAirconStat.getWorkMode());
		mKmacPanel.setPanelMode(force, colorIdx, modeStr);
	}

	/**
	 * <p>设置圈内右边圆圈界面. </p>
	 */
	protected void refreshPanelShortcut(boolean isOn) {
		// Hides the timer area when shortcut power is unsupported. When it is supported, the
		// helper's callback sets visibility from the remaining time.
		mKmacPanel.setTimeContentVisible(mShortcutPowerImpl.isSupportShortcutPower());
		if (mShortcutPowerImpl.isSupportShortcutPower()) {
			mShortcutPowerHelper.updateShortcutPower(isOn, mShortcutPowerImpl);
		}
	}

	@Override
	public void onCompatResume() {
		// The UI callback is set on resume and cleared on pause, so timer updates reach only a
		// visible fragment.
		mShortcutPowerHelper.setUiCallBack(this);

		// BEGIN 注册而回调
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
		super.onCompatResume();
		// END 注册而回调
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		// 取消反注册
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
		mShortcutPowerHelper.setUiCallBack(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The null check covers a destroy that comes before initField has created the helper.
		if (mShortcutPowerHelper != null) {
			mShortcutPowerHelper.release();
			mShortcutPowerHelper.setUiCallBack(null);
		}
	}

	@Override
	public void updateShortcutTimerUi(boolean onoff, int leftTime) {
		// The timer area is shown only while time remains, for example hidden when leftTime is 0.
		mKmacPanel.setTimeContentVisible(leftTime > 0);
		mKmacPanel.setTimeImgAndText(onoff, ShortcutPowerHelper.buildTimeString(leftTime));
	}

	protected void ctrlCmd(int cmd, Object obj) {
		// Stays -1 for shortcut, timer and unsupported wind, where no device call is made.
		int ret = -1;
		switch (cmd) {
		case SF_CTRL_TYPE_SHORTCUT:
			// Passes the current power state to the shortcut helper instead of sending a device
			// command.
			mShortcutPowerHelper.onHappendShortcutPower(mKxmAirconStat.isOnoff());
			break;
		case SF_CTRL_TYPE_POWER:
			// Sends the already toggled power state, so turning the unit off sends 0.
			ret = mAirconCtrl.ctrlKxmAircon((byte) 1,
							(byte)(mKxmAirconStat.isOnoff() ? 1 : 0));
			break;
		case SF_CTRL_TYPE_ENERGY:
			ret = mAirconCtrl.ctrlKxmAircon((byte) 5,
					(byte)(mKxmAirconStat.isEnergyCons() ? 1 : 0));
			break;
		case SF_CTRL_TYPE_TIMER:
			CommTimerListFragment.showThisPage(this, mHandle);
			break;
		case SF_CTRL_TYPE_MODE:
			ret = mAirconCtrl.ctrlKxmAircon((byte) 2, mKxmAirconStat.getWorkMode());
			break;
		case SF_CTRL_TYPE_WIND:
			if (mKxmAirconStat.isSupportControlWind()) {
				ret = mAirconCtrl.ctrlKxmAircon((byte) 4, mKxmAirconStat.getFanSpeed());
			}
			break;
		case SF_CTRL_TYPE_TEMP:
			// Sends the set temperature that the wheel callback stored in the stat.
			ret = mAirconCtrl.ctrlKxmAircon((byte) 3, mKxmAirconStat.getSetTemp());
			break;
		}
		Log.Tools.i("Control the action key : %d, ret : %d. ", cmd, ret);
	}

	@Override
	public void onKitEventReceived(int event, int errorCode, int seqNum) {
		UiUtils.Dev.logKitEvent(this, event, errorCode, seqNum);
		switch (event) {
		// Only event 4 triggers a refresh; all events are logged.
		case 4:
			mCmdHandler.doCmdRefresh();
			break;
		}
	}

	protected int getModeColorsIdx(byte btWorkMode) {
		int ret = COLOR_IDX_OFF;
		// Work modes 1 to 4 pick their own colors; any other mode falls back to the off colors.
		switch (btWorkMode) {
		case 1:
			ret = COLOR_IDX_COLD;
			break;
		case 2:
			ret = COLOR_IDX_FAN;
			break;
		case 3:
			ret = COLOR_IDX_WATER;
			break;
		case 4:
			ret = COLOR_IDX_FAN_WATER;
			break;
		}
		return ret;
	}

	@Override
	public void onItemClick(View v, BaseHolderData holder) {
		// Plays sound first, then updates local data, then dispatches the command that reads that
		// data. Reversing the last two steps would send the old value.
		int cmd = (Integer) holder.mOriData;
		handleSoundPlay(cmd);
		changeLocalDataAndRefreshUi(cmd, holder.extraObj);
		mCmdHandler.onHappened(cmd, holder.extraObj);
	}

}
