/*
 * Runs the control screen for one device, or a branch of devices, with temperature, mode, wind
 * speed, wind direction, power and timer controls. initDatas picks the device and the interface
 * that sends its commands, and refreshPageUi then redraws the round panel, the extra status row
 * and the control grid from that device's state. A tap plays a sound and checks the code library.
 * It then changes the device's local state at once and passes the type to mCmdHandler, whose
 * doAction builds the command from the updated state. While resumed, type 4 kit events for the
 * device or its master reload the data and redraw the screen.
 */
package com.galmevo.mnwk.ui;

import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.commonaircon.ui.holder.CmacCtrlHolderData;
import com.galmevo.commonaircon.ui.holder.CmacCtrlTempHolderData;
import com.galmevo.commonaircon.ui.holder.CmacExtraStatHolderData;
import com.galmevo.commonaircon.ui.match.CmacCodeMatchFragment;
import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkAdjust;
import com.galmevo.mnwk.dev.McbWukongBranch;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.mnwk.ui.adjust.McbWkAutoAdjustFragment;
import com.galmevo.mnwk.ui.adjust.McbWkOperationAdjustFragment;
import com.galmevo.mnwk.ui.holder.WkBatteryStatHolderData;
import com.galmevo.mnwk.ui.view.TripleItemDialog;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.SimpleOnEndScrollListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.layoutmanager.PercentLinearLayoutManager;
import com.galmevo.view.widget.TmcPanelView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerHelper;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every control button and as the callback that shows the
 * shortcut power countdown on the panel.
 */
public class McbWukongCtrlFragment extends BaseFragment
        implements KitEventHandler, IItemClickListener<BaseHolderData>,
        ShortcutPowerHelper.ShortcutPowerUiCallBack {
    private TmcPanelView        mWkPanel;
    private RecyclerView        mExtraList;
    private RecyclerView        mCtrlList;
    private BaseRecyclerAdapter mExtraListAdapter;
    private BaseRecyclerAdapter mCtrlListAdapter;
    private View                mViewArrow;

    /**
     * Holds state for reading only; every command goes through mWukongCtrlImpl, which is the
     * branch object when a branch is shown and the same slave otherwise.
     */
    private McbWukongSlave              mWukongDev;
    private AcCtrlInterface             mWukongCtrlImpl;
    private ShortcutPowerHelper         mShortcutPowerHelper;
    private ShortcutPowerImpl           mShortcutPowerImpl;
    /**
     * Set only when a single slave is loaded; the dialog choice for a failed control reads it to
     * decide which adjust page to open.
     */
    private ClibMcbWkAdjust             mWkAdjust;
    private CommSoundHelper             mCommSoundHelper;
    private TripleItemDialog            itemDialog;

    /**
     * Created once and reused on every refresh, so the wheel keeps its callback and its place in
     * the grid.
     */
    private CmacCtrlTempHolderData  mTempWheelData;
    /**
     * True from the moment a failed-control check is posted until that posted task runs. Further
     * power taps inside that 100 ms window post nothing more.
     */
    private boolean                 mPostShowing;
    /** 指令处理帮助类  */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {

        // Called through onHappened from onItemClick and from the temperature wheel, always after
        // the local state has already been changed.
        @Override
        public void doAction(int ctrlType, boolean isFirst, Object ctrlVal) {
            // isFirst is ignored. Every command is built only from ctrlType and the device
            // state, apart from temperature, which uses ctrlVal.
            ctrlCmd(ctrlType, ctrlVal);
        }

        // Reached through doCmdRefresh when a type 4 kit event arrives; the screen is redrawn only
        // if the device could be loaded again.
        @Override
        public void doRefresh() {
            if (initDatas()) {
                refreshPageUi(false);
            }
        }
    };

    // 延时处理
    private Handler handler = new Handler();

    /** 控制按钮数据 */
    private List<BaseHolderData> mCtrlDataList = new ArrayList<>();

    /**
     * Number of entries in the extra status row when a battery is supported: battery, wind
     * direction and wind speed; without a battery the count is one less.
     */
    private static final int DEF_EXTRA_MODE_NUM = 3;

    // 控制类型
    private static final int SF_CTRL_TYPE_SHORTCUT = 1;
    private static final int SF_CTRL_TYPE_POWER = 2;
    private static final int SF_CTRL_TYPE_WIND_DIRECTION = 3;
    private static final int SF_CTRL_TYPE_TIMER = 4;
    private static final int SF_CTRL_TYPE_MODE = 5;
    private static final int SF_CTRL_TYPE_WIND = 6;
    private static final int SF_CTRL_TYPE_TEMP = 7;

    // 颜色对应的相同的索引值
    private static final int COLOR_IDX_OFF = 0;
    private static final int COLOR_IDX_COLD = 1;
    private static final int COLOR_IDX_HOT = 2;
    private static final int COLOR_IDX_HUM = 3;
    private static final int COLOR_IDX_AUTO = 4;
    private static final int COLOR_IDX_WIND = 5;

    /**
     * Rows follow the COLOR_IDX_* values, and each row holds a top and a bottom panel colour;
     * getModeColorsIdx and the power-off case pick a row by that index.
     */
    private int[][] mColors;

    @Override
    protected void setContent() {
        setContentView(R.layout.mnwk_fragment_control);
    }

    @Override
    protected void initField() {
        mCommSoundHelper = CommSoundHelper.getInstance();
        mShortcutPowerHelper = new ShortcutPowerHelper();
        mShortcutPowerHelper.setUiCallBack(this);
        // Row order must match COLOR_IDX_OFF through COLOR_IDX_WIND, because the panel receives
        // only an index into this array.
        mColors = new int[][] {
                new int[] {getColor(R.color.cmac_panel_off_top), getColor(R.color.cmac_panel_off_bottom)},
                new int[] {getColor(R.color.cmac_panel_cold_top), getColor(R.color.cmac_panel_cold_bottom)},
                new int[] {getColor(R.color.cmac_panel_hot_top), getColor(R.color.cmac_panel_hot_bottom)},
                new int[] {getColor(R.color.cmac_panel_hum_top), getColor(R.color.cmac_panel_hum_bottom)},
                new int[] {getColor(R.color.cmac_panel_auto_top), getColor(R.color.cmac_panel_auto_bottom)},
                new int[] {getColor(R.color.cmac_panel_wind_top), getColor(R.color.cmac_panel_wind_bottom)}
        };
        if (mShowTitle) {
            setTitle(R.string.mnwk_dev_name);
        }
    }

    @Override
    protected boolean initDatas() {
        BranchDev branchDev = getBranchDev();
        // In the branch case the prime device supplies the state and the branch sends the
        // commands; mWkAdjust stays unset here, and success depends only on the prime device
        // existing.
        if (branchDev instanceof McbWukongBranch) {
            McbWukongBranch wkBranch = (McbWukongBranch) branchDev;
            McbWukongSlave wkDev = wkBranch.getPrimeDev();
            mShortcutPowerImpl = wkBranch.getShortcutPowerImpl();
            mWukongCtrlImpl = wkBranch;
            if (wkDev != null) {
                mWukongDev = wkDev;
            }
            // A null prime device leaves any earlier mWukongDev in place but reports failure, so
            // callers such as doRefresh skip the redraw.
            return wkDev == null ? false : true;
        } else {
            // Without a branch, the slave for mHandle is both the state source and the command
            // target, and loading fails if it or its adjust data is missing.
            McbWukongSlave wkSlave = (McbWukongSlave) UiShareData.sApiFactory.getDev(mHandle);
            if(wkSlave != null) {
                mWukongDev = wkSlave;
                mShortcutPowerImpl = mWukongDev.getShortcutPowerImpl();
                mWukongCtrlImpl = wkSlave;

                mWkAdjust = wkSlave.getWkAdjust();
            }
            return wkSlave == null || mWkAdjust == null ? false : true;
        }
    }

    @Override
    protected void initView() {
        mWkPanel = (TmcPanelView) findViewById(R.id.mnwk_tmc_panel);
        mExtraList = (RecyclerView) findViewById(R.id.mnwk_extra_info_list);
        mCtrlList = (RecyclerView) findViewById(R.id.mnwk_control_list);
        mViewArrow = findViewById(R.id.mnwk_iv_arrow);

        mExtraListAdapter = SimpleAdapterHelper.recyclerAdapter();
        mCtrlListAdapter = SimpleAdapterHelper.recyclerAdapter();

        // 附加信息按项数等宽分列, 控制面板是三列等宽
        PercentLinearLayoutManager extraLayoutManager = new PercentLinearLayoutManager(
                getContext(), 1f / getExtraModeNum());
        // With a battery each of the three extra items takes 1/3 of the row width; without one,
        // each of the two takes 1/2, matching the size of getExtraStatList.
        extraLayoutManager.setOrientation(PercentLinearLayoutManager.HORIZONTAL);
        GridLayoutManager ctrlLayoutManager = new GridLayoutManager(getContext(), 3);
        // Three equal columns: the temperature wheel sets a span size of 3 and fills a whole row,
        // and the six buttons fill two rows of three.
        ctrlLayoutManager.setSpanSizeLookup(new SimpleGridSpan(mCtrlListAdapter, 3));

        mExtraList.setLayoutManager(extraLayoutManager);
        mCtrlList.setLayoutManager(ctrlLayoutManager);
        mCtrlList.addItemDecoration(new SimpleItemDecoration(getContext()));

        // 关闭扩展和控制面板的动画显示
        mExtraList.setItemAnimator(null);
        mCtrlList.setItemAnimator(null);

        mExtraList.setAdapter(mExtraListAdapter);
        mCtrlList.setAdapter(mCtrlListAdapter);

        mCtrlList.addOnScrollListener(new SimpleOnEndScrollListener(mCtrlList) {
            @Override
            public void onEndScroll(boolean end) {
                // Hides the arrow once the control list is scrolled to its end and shows it again
                // otherwise.
                mViewArrow.setVisibility(end ? View.INVISIBLE : View.VISIBLE);
            }
        });
        mWkPanel.setDefStatText(getStringSafely(R.string.cmac_power_off));
        mWkPanel.setColors(mColors);
        // The panel's temperature scale runs from 16 to 30.
        mWkPanel.setTempRang(16, 30);
        // A negative room humidity is treated as not reported, so the humidity area is hidden;
        // refreshPanelRoomTempHum uses the same test.
        mWkPanel.setRoomHumContentVisible(mWukongDev.getRoomHum() >= 0);

        // Needs mWukongDev already loaded by initDatas, as do the two lines above.
        postShowMatchDialog();
    }

    private int getExtraModeNum() {
        // Example: with battery support this gives 3, without it 3 - 1 = 2.
        return mWukongDev.isSupportBattery() ? DEF_EXTRA_MODE_NUM : DEF_EXTRA_MODE_NUM - 1;
    }

    @Override
    public void onCompatResume() {
        // Group control registers no events, so a group screen is refreshed only by its own taps
        // and doRefresh.
        if (!isGroupControl()) {
            // Listens for type 4 on both the device handle and its master's handle, so changes
            // reported through either one refresh this screen.
            ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
            ShareData.sKitEventDispatcher.registerEvent(this, mWukongDev.getMasterHandle(), 4);
        }
        // The callback is attached again here because onCompatPause clears it, so timer updates
        // reach the panel only while the fragment is resumed.
        mShortcutPowerHelper.setUiCallBack(this);
        super.onCompatResume();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        mShortcutPowerHelper.setUiCallBack(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mShortcutPowerHelper != null) {
            mShortcutPowerHelper.release();
            mShortcutPowerHelper.setUiCallBack(null);
        }
    }

    @Override
    protected void refreshPageUi(boolean isChange) {
        super.refreshPageUi(isChange);

        // Passing false keeps the mode text from animating on ordinary refreshes; only a mode tap
        // passes true.
        refreshCirclePanel(false);
        refreshExtraList();
        initOrRefreshCtrlList();
        checkDevOffline(mWukongDev);
    }

    private void refreshExtraList() {
        mExtraListAdapter.updateAndNotifyData(getExtraStatList());
    }

    private void refreshCirclePanel(boolean isChangeMode) {
        boolean isPowerOn = mWukongDev.getPower();
        refreshPanelRoomTempHum();
        refreshPanelColor(isPowerOn);
        // Also sets the temperature value, not just the mode text.
        refreshPanelPowerTxt(isPowerOn, isChangeMode);
        refreshPanelShortcut(isPowerOn);
    }

    private void refreshPanelRoomTempHum() {
        mWkPanel.setRoomTemp(mWukongDev.getRoomTemp());
        if (mWukongDev.getRoomHum() >= 0) {
            mWkPanel.setRoomHum(mWukongDev.getRoomHum());
        }
    }

    /**
     * Powered off always uses the off colours whatever the stored mode is; powered on maps the
     * mode through getModeColorsIdx.
     */
    private void refreshPanelColor(boolean isPowerOn) {
        // 设置颜色
        int modeColorsIdx = isPowerOn ? getModeColorsIdx(mWukongDev.getMode()) : COLOR_IDX_OFF;
        mWkPanel.setPanelStat(isPowerOn, modeColorsIdx);
    }

    private void refreshPanelPowerTxt(boolean isPowerOn, boolean isChangeMode) {
        // 设置颜色
        int modeColor = isPowerOn ? getModeColorsIdx(mWukongDev.getMode()) : COLOR_IDX_OFF;
        // 模式改变时需要刷新文本和图标, 避免其他的刷新也触发文字的动画.
        String modeText = AcUiUtil.parseModeDesc(mWukongDev.getMode());
        // isChangeMode controls whether the panel animates the new mode text and icon, so only a
        // mode change passes true.
        mWkPanel.setPanelMode(isChangeMode, modeColor, modeText);
        mWkPanel.setTempValue(mWukongDev.getTemp());
    }

    private void refreshPanelShortcut(boolean isPowerOn) {
        // Devices without shortcut power hide the timer area and skip the helper;
        // updateShortcutTimerUi can show or hide the same area later based on the remaining time.
        mWkPanel.setTimeContentVisible(mShortcutPowerImpl.isSupportShortcutPower());
        if(mShortcutPowerImpl.isSupportShortcutPower()) {
            mShortcutPowerHelper.updateShortcutPower(isPowerOn, mShortcutPowerImpl);
        }
    }

    /**
     *    获取附加信息数据
     */
    private List<BaseHolderData> getExtraStatList() {
        List<BaseHolderData> extraStatList = new ArrayList<>();
        // The battery item comes first only when supported, and getExtraModeNum must give the same
        // count for the layout widths to add up to the row.
        if (mWukongDev.isSupportBattery()) {
            WkBatteryStatHolderData wkBattery = new WkBatteryStatHolderData();
            wkBattery.mCharging = mWukongDev.isCharging();
            wkBattery.mBattery = mWukongDev.getBattery();
            extraStatList.add(wkBattery);
        }

        CmacExtraStatHolderData extraStatFan = new CmacExtraStatHolderData();
        extraStatFan.mIcRes = R.drawable.cmac_ic_mode_fan;
        // The wind direction icon is highlighted only when the direction value is 0 and the power
        // is on.
        extraStatFan.mSelected = mWukongDev.getWindDirect() == 0 && mWukongDev.getPower();
        extraStatList.add(extraStatFan);

        CmacExtraStatHolderData extraStatSpeed = new CmacExtraStatHolderData();
        extraStatSpeed.mIcRes = R.drawable.cmac_level_list_mode_speed;
        // The speed icon comes from a level list, so the wind value picks which level is drawn.
        extraStatSpeed.mLevel = mWukongDev.getWind();
        extraStatSpeed.mSelected = mWukongDev.getPower();
        extraStatList.add(extraStatSpeed);

        return extraStatList;
    }

    // 控制面板列表初始化或者是刷新
    private void initOrRefreshCtrlList() {
        List<BaseHolderData> ctrlList = new ArrayList<>();

        // 温度调节滚轮
        ctrlList.add(initOrRefreshWheelTempData());

        // Order here sets the grid positions: wheel, then shortcut, power, wind direction, timer,
        // mode and wind speed.
        CmacCtrlHolderData shortCutDat = getCtrlDataFromList(SF_CTRL_TYPE_SHORTCUT);
        shortCutDat.mEnable = mShortcutPowerImpl.isSupportShortcutPower();
        // Set again on each refresh, because a reused holder would otherwise keep the icon chosen
        // for the earlier power state.
        shortCutDat.mImgRes = getWkCtrlPanelIc(SF_CTRL_TYPE_SHORTCUT);
        ctrlList.add(shortCutDat);

        CmacCtrlHolderData powerShortCutDat = getCtrlDataFromList(SF_CTRL_TYPE_POWER);
        powerShortCutDat.mEnable = true; // 电源按钮始终是可用的
        ctrlList.add(powerShortCutDat);

        CmacCtrlHolderData windDirectionDat = getCtrlDataFromList(SF_CTRL_TYPE_WIND_DIRECTION);
        // Wind direction, mode, wind speed and the wheel are enabled only while powered on; power
        // and timer stay enabled when off.
        windDirectionDat.mEnable = mWukongDev.getPower();
        ctrlList.add(windDirectionDat);

        CmacCtrlHolderData timerDat = getCtrlDataFromList(SF_CTRL_TYPE_TIMER);
        timerDat.mEnable = true;
        ctrlList.add(timerDat);

        CmacCtrlHolderData modeDat = getCtrlDataFromList(SF_CTRL_TYPE_MODE);
        modeDat.mEnable = mWukongDev.getPower();
        ctrlList.add(modeDat);

        CmacCtrlHolderData windDat = getCtrlDataFromList(SF_CTRL_TYPE_WIND);
        windDat.mEnable = mWukongDev.getPower();
        ctrlList.add(windDat);

        // Refilled in place so that getCtrlDataFromList finds these holders on the next refresh
        // instead of creating new ones.
        mCtrlDataList.clear();
        mCtrlDataList.addAll(ctrlList);
        mCtrlListAdapter.updateAndNotifyData(mCtrlDataList);
    }

    private CmacCtrlTempHolderData initOrRefreshWheelTempData() {
        if (mTempWheelData == null) {
            mTempWheelData = new CmacCtrlTempHolderData();
            mTempWheelData.mItemSpanSize = 3;
            mTempWheelData.mOriData = SF_CTRL_TYPE_TEMP;
            mTempWheelData.mTempCallBack = new CmacCtrlTempHolderData.WheelTempSelectCallBack() {
                @Override
                public void onTempValueChaged(float tempUpper, boolean isDelay) {
                    // The command is sent only when the wheel reports a delayed, settled value,
                    // while the local temperature and panel update on every step. The (byte) cast
                    // drops any fraction, so 25.5 becomes 25.
                    if (isDelay) {
                        mCmdHandler.onHappened(SF_CTRL_TYPE_TEMP, (byte)tempUpper);
                    }
                    changeLocalDataAndRefreshUi(SF_CTRL_TYPE_TEMP, (byte)tempUpper);
                }
            };
        }

        // Refreshed on every call, so the wheel follows temperature changes made elsewhere.
        mTempWheelData.mTemp = mWukongDev.getTemp();
        mTempWheelData.mEnable = mWukongDev.getPower();
        mTempWheelData.notifyDataChanged();
        return mTempWheelData;
    }

    private CmacCtrlHolderData getCtrlDataFromList(int ctrlType) {
        for (BaseHolderData oriData : mCtrlDataList) {
            // Holders are matched by the control type kept in mOriData. On the first build the
            // list is empty, so each type gets a new holder with its icon and this fragment as
            // click listener.
            if ((Integer) oriData.mOriData == ctrlType) {
                oriData.notifyDataChanged();
                return (CmacCtrlHolderData) oriData;
            }
        }
        CmacCtrlHolderData oriData = new CmacCtrlHolderData();
        oriData.mOriData = ctrlType;
        oriData.mImgRes = getWkCtrlPanelIc(ctrlType);
        oriData.mItemClickListener = this;
        return oriData;
    }

    private int getWkCtrlPanelIc(int ctrlType) {
        switch (ctrlType) {
            case SF_CTRL_TYPE_POWER:
                return R.drawable.cmac_ic_ctrl_power;
            case SF_CTRL_TYPE_MODE:
                return R.drawable.cmac_ic_ctrl_mode;
            case SF_CTRL_TYPE_TIMER:
                return R.drawable.cmac_ic_ctrl_timer;
            case SF_CTRL_TYPE_WIND:
                return R.drawable.cmac_ic_ctrl_speed;
            case SF_CTRL_TYPE_WIND_DIRECTION:
                return R.drawable.cmac_ic_ctrl_fan;
            case SF_CTRL_TYPE_SHORTCUT:
                // Powered on shows the timer-off icon, powered off the timer-on icon, for the
                // shortcut power button.
                return mWukongDev.getPower() ? R.drawable.cmac_ic_ctrl_timer_off : R.drawable.cmac_ic_ctrl_timer_on;
            default:
                // Covers any other type, including the temperature type, which has its own wheel
                // holder.
                return R.drawable.cmac_ic_ctrl_add;
        }

    }

    private void ctrlCmd(int ctrlType, Object ctrlVal) {
        switch (ctrlType) {
            case SF_CTRL_TYPE_SHORTCUT:
                // The helper receives the current power state and decides the shortcut action from
                // it.
                mShortcutPowerHelper.onHappendShortcutPower(mWukongDev.getPower());
                break;
            case SF_CTRL_TYPE_POWER:
                // These calls pass the state already advanced by changeLocalDataAndRefreshUi; for
                // power that means the new on or off value, not the one shown before the tap.
                mWukongCtrlImpl.setPower(mWukongDev.getPower());
                // Each power command may lead to the failed-control prompt once the delay has
                // passed.
                postShowFailedCtrlDialog();
                break;
            case SF_CTRL_TYPE_WIND_DIRECTION:
                mWukongCtrlImpl.setWindDirect(mWukongDev.getWindDirect());
                break;
            case SF_CTRL_TYPE_TIMER:
                // The timer button sends no device command; it only opens the timer list, or an
                // alert for a group.
                gotoTimerPage();
                break;
            case SF_CTRL_TYPE_MODE:
                mWukongCtrlImpl.setMode(mWukongDev.getMode());
                break;
            case SF_CTRL_TYPE_WIND:
                mWukongCtrlImpl.setWind(mWukongDev.getWind());
                break;
            case SF_CTRL_TYPE_TEMP:
                // The value is the byte that the temperature wheel passed to onHappened.
                mWukongCtrlImpl.setTemp((byte) ctrlVal);
                break;
            default:
                break;
        }
    }

    private void gotoTimerPage() {
        // 组控不支持定时
        if (isGroupControl()) {
            showAlert(getStringSafely(R.string.bsvw_branch_not_support));
        } else {
            CommTimerListFragment.showThisPage(this, mHandle);
        }
    }

    private void changeLocalDataAndRefreshUi(int ctrlType, Object ctrlVal) {
        switch (ctrlType) {
            case SF_CTRL_TYPE_POWER:
                // A power change redraws the whole page, because it enables or disables most
                // controls and changes the panel colours.
                mWukongDev.changeNextPower();
                refreshPageUi(false);
                break;
            case SF_CTRL_TYPE_WIND_DIRECTION:
                mWukongDev.changeNextWindDirect();
                // Wind direction and speed only change the extra status row, so only that row is
                // rebuilt.
                refreshExtraList();
                break;
            case SF_CTRL_TYPE_MODE:
                mWukongDev.changeNextMode();
                // True here makes the panel animate the new mode text.
                refreshCirclePanel(true);
                break;
            case SF_CTRL_TYPE_WIND:
                mWukongDev.changeNextWind();
                refreshExtraList();
                break;
            case SF_CTRL_TYPE_TEMP:
                mWukongDev.changeLocalTemp((byte) ctrlVal);
                // Only the temperature and mode text are redrawn, so wheel steps do not rebuild
                // the lists.
                refreshPanelPowerTxt(mWukongDev.getPower(), false);
                break;
            default:
                break;
        }
    }

    private void handleSoundPlay(int ctrlType) {
        if (ctrlType == SF_CTRL_TYPE_POWER) {
            if (mWukongDev.getPower()) {
                // The state has not been toggled yet at this point. Sound 2 (power off) plays
                // when the power is on and turns off, sound 3 (power on) when it turns on.
                // Temperature changes from the wheel play no sound.
                mCommSoundHelper.playSound(2);
            } else {
                mCommSoundHelper.playSound(3);
            }
        } else if (ctrlType != SF_CTRL_TYPE_TEMP) {
            // Shortcut, timer, mode, wind and wind direction taps all play sound 4.
            mCommSoundHelper.playSound(4);
        }
    }

    @Override
    public void onKitEventReceived(int eventType, int handle, int errId) {
        UiUtils.Dev.logKitEvent(this, eventType, handle, errId);
        // Only type 4 events reload the data; other types are logged and nothing else happens.
        if (eventType == 4) {
            mCmdHandler.doCmdRefresh();
        }
    }

    @Override
    public void onItemClick(View v, BaseHolderData holderData) {
        int ctrlType = (int) holderData.mOriData;
        // The sound plays before the checks below, so a tap that is then refused still makes a
        // sound.
        handleSoundPlay(ctrlType);

        // Group control skips both code library checks and always changes and sends.
        if (!isGroupControl()) {
            // 码库失效
            if (mWukongDev.isIrtInvalid()) {
                // An invalid code library blocks every control and shows a toast instead.
                AlertToast.showAlert(this, ThemeManager.getString(R.string.bsvw_comm_obtain_data));
                return;
            }

            // 未匹配不允许操作, 提示去匹配
            if (!mWukongDev.hasIrtCode()) {
               // A valid library with no matched code asks the user to match one first, and the
               // tap changes nothing.
               showGotoMatchPageDialog();
               return;
            }
        }

        // Local state changes first, so the UI updates at once and ctrlCmd then reads the new
        // values when it builds the command.
        changeLocalDataAndRefreshUi(ctrlType, holderData.extraObj);
        mCmdHandler.onHappened(ctrlType, holderData.extraObj);
    }

    @Override
    public void updateShortcutTimerUi(boolean open, int time) {
        // A remaining time of 0 or less hides the timer area.
        mWkPanel.setTimeContentVisible(time > 0);
        mWkPanel.setTimeImgAndText(open, ShortcutPowerHelper.buildTimeString(time));
    }

    private void postShowMatchDialog() {
        // Only single devices whose code library is valid but has no matched code get the prompt,
        // 100 ms after the view is set up.
        if (!isGroupControl() && (mWukongDev != null && !mWukongDev.isIrtInvalid() && !mWukongDev.hasIrtCode())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGotoMatchPageDialog();
                }
            }, 100);
        }
    }

    private void showGotoMatchPageDialog() {
        MsgDialogFragment unmatchDia = DialogFactory.buildMsgDialog(
                getStringSafely(R.string.bsvw_comm_remind_tips), 0);
        unmatchDia.setMsgContent(R.string.cmac_unmatch_dialog_msg);
        unmatchDia.setNegativeMsg(R.string.bsvw_comm_cancel);
        unmatchDia.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the code match page for this device handle.
                CmacCodeMatchFragment.showThisPage(getContext(), mHandle);
            }
        });
        unmatchDia.show(this);
    }

    private void postShowFailedCtrlDialog() {
        // Group control never gets this prompt. A pending post makes repeated power taps collapse
        // into a single check.
        if (isGroupControl() || mPostShowing ) {
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the fragment is finishing when the task runs, nothing is shown, but the flag
                // is still cleared so later power taps can post again.
                if(mPostShowing && !isFinishing() ) {
                    showFailedCtrlDialog();
                }
                mPostShowing = false;
            }
        }, 100);
        // Set after posting, but the task runs on the main thread later, so it always sees true.
        mPostShowing = true;
    }

    private void showFailedCtrlDialog() {
        // Nothing is shown unless the device reports that its automatic check failed, or while an
        // earlier dialog is still added.
        if(!mWukongDev.autoCheckFailed()) {
            return;
        }

        if(itemDialog != null && itemDialog.isAdded()) {
            return;
        }

        // 读取上次弹框的时间
        int lastFlag = StoreManager.getInstance().getDefaultSharedPrfInterface()
                .take(McbWukongSlave.buildKeyForCheckFlag(mWukongDev), 0);
        // The stored value is either -1 (the user chose not to be reminded) or the epoch second of
        // the last showing; the default 0 gives a large gap, so the dialog shows. Example: saved
        // 1000, now 1045, gap 45, so it is skipped; at 1061 the gap is 61, so it is shown. A
        // negative gap, from a clock set back, does not block it.
        int duration = (int) (System.currentTimeMillis() / 1000) - lastFlag;
        if(lastFlag == -1 || (duration >= 0 && duration <= 60)) {
            return;
        }

        // A new dialog is built each time, and keeping it in itemDialog lets the check above
        // notice one that is still added.
        itemDialog = TripleItemDialog.buildItemDialog();
        itemDialog.setTitle(R.string.bsvw_comm_remind_tips);
        itemDialog.setMsg(R.string.mnwk_check_remind);
        itemDialog.setItemText(R.string.mnwk_control_ok, R.string.mnwk_control_failed, R.string.mnwk_upgrade_alert_noshow);
        itemDialog.setItemClickListener(new TripleItemDialog.TripleItemClickListener() {
            @Override
            public void itemClickListener(TripleItemDialog itemDialog, int index) {
                // Choice 2 stores -1 so no later check shows the dialog. Choice 0 opens automatic
                // adjust with argument 0. Choice 1 opens operation adjust for a one-way IR device,
                // otherwise automatic adjust with argument 1.
                if(index == 2) {
                    StoreManager.getInstance().getDefaultSharedPrfInterface()
                            .save(McbWukongSlave.buildKeyForCheckFlag(mWukongDev), -1);
                } else if(index == 0) {
                    McbWkAutoAdjustFragment.showThisPage(getContext(), mHandle, 0);
                }else if(index == 1) {
                    if(mWkAdjust.isIrOneWay()) {
                        McbWkOperationAdjustFragment.showThisPage(getContext(), mHandle);
                    }else {
                        McbWkAutoAdjustFragment.showThisPage(getContext(), mHandle, 1);
                    }
                }

                // The dialog closes after any of the three choices.
                itemDialog.dismiss();
            }
        });
        itemDialog.show(this);

        // Saving the current second starts the 60-second quiet window. If the user later picks
        // choice 2, the -1 written then replaces this value.
        StoreManager.getInstance().getDefaultSharedPrfInterface()
                .save(McbWukongSlave.buildKeyForCheckFlag(mWukongDev),
                        (int)(System.currentTimeMillis() / 1000) );
    }

    private int getModeColorsIdx(int mode) {
        int colorIndex;
        // Mode 1 uses the cold colours, 4 hot, 2 humidity and 3 wind; any other mode value uses
        // the auto colours.
        switch (mode) {
            case 1:
                colorIndex = COLOR_IDX_COLD;
                break;
            case 4:
                colorIndex = COLOR_IDX_HOT;
                break;
            case 2:
               colorIndex = COLOR_IDX_HUM;
                break;
            case 3:
               colorIndex = COLOR_IDX_WIND;
                break;
            default:
                colorIndex = COLOR_IDX_AUTO;
                break;
        }
        return colorIndex;
    }
}
