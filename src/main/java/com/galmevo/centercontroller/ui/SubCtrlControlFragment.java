/*
 * Shows and controls one air-conditioner sub device: a circular temperature panel, a one-item
 * status strip for fan speed, and a grid of control buttons with a full-width temperature wheel.
 * initDatas resolves the sub device, its control interfaces and the shared control status from
 * either a branch device or a base device; initView then sizes the panel by brand. Each refresh
 * rebuilds the panel, strip and button list from the sub device's current getters. A tap or wheel
 * change first writes the new value into the sub device locally and repaints, and the command it
 * passes through mCmdHandler reads that already-updated value. Kit event 4 triggers a refresh
 * through the same handler.
 */
package com.galmevo.centercontroller.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.data.ClibAcCtrlStat;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.dev.AbsSubCtrlDev;
import com.galmevo.centercontroller.dev.AcCtrlBranchDev;
import com.galmevo.centercontroller.dev.McbSubCtrlAirconSlave;
import com.galmevo.centercontroller.dev.WifiSubCtrlAirconDev;
import com.galmevo.centercontroller.help.AcCtrlUtilHelper;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.commonaircon.ui.holder.CmacCtrlHolderData;
import com.galmevo.commonaircon.ui.holder.CmacCtrlTempHolderData;
import com.galmevo.commonaircon.ui.holder.CmacExtraStatHolderData;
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
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerHelper;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>子设备控制详情页面</p>
 */
public class SubCtrlControlFragment extends BaseFragment implements KitEventHandler,
        IItemClickListener<BaseHolderData>, ShortcutPowerHelper.ShortcutPowerUiCallBack {
    /**
     * Row indices into mColors; the order must match the rows built in initField, e.g.
     * COLOR_IDX_HOT = 2 selects the heating colours.
     */
    private static final int COLOR_IDX_OFF = 0;
    private static final int COLOR_IDX_COLD = 1;
    private static final int COLOR_IDX_HOT = 2;
    private static final int COLOR_IDX_HUM = 3;
    private static final int COLOR_IDX_AUTO = 4;
    private static final int COLOR_IDX_WIND = 5;

    /**
     * 空调的控制类型，包含，定时开，开关，能量，定时关，模式，风速，温度
     */
    private static final int SF_CTRL_TYPE_SHORTCUT_ON = 1;
    /**
     * These values are stored in each list item's mOriData and travel as the ctrlId through
     * mCmdHandler, so ctrlCmd, changeLocalDataAndRefreshUi, handleSoundPlay and getCtrlPanelIc all
     * switch on them; SF_CTRL_TYPE_TEMP has no button and only tags the wheel item.
     */
    private static final int SF_CTRL_TYPE_POWER = 2;
    private static final int SF_CTRL_TYPE_ENERGY = 3;
    private static final int SF_CTRL_TYPE_SHORTCUT_OFF = 4;
    private static final int SF_CTRL_TYPE_MODE = 5;
    private static final int SF_CTRL_TYPE_WIND = 6;
    private static final int SF_CTRL_TYPE_TEMP = 7;

    /**
     * Sub device id read from the fragment arguments, used by initDatas to look the device up on
     * its parent controller.
     */
    private byte                        mId;
    private TmcPanelView mCtrlPanel;
    private RecyclerView mCtrlList;
    private RecyclerView mExtraList;
    private View                        mViewArrow;
    private BaseRecyclerAdapter         mCtrlListAdapter;
    private BaseRecyclerAdapter         mExtraListAdapter;
    /**
     * 子设备对象
     */
    private BaseDev                     mDev;
    /**
     * 空调子设备对象
     */
    private AbsSubCtrlDev mSubCtrlDev;
    /**
     * 定时开关机控制接口抽象对象
     */
    private ShortcutPowerImpl           mShortcutPowerImpl;
    /**
     * 子设备控制接口抽象对象，如：开关机 模式 风速 温度等控制
     */
    private AcCtrlInterface mSubCtrlCtrlImpl;
    /**
     * 空调控制状态
     */
    private ClibAcCtrlStat              mStat;
    /**
     * doAction forwards straight to ctrlCmd without using isFirst; doRefresh redraws from the
     * device's current data.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int ctrlId, boolean isFirst, Object extraObj) {
            ctrlCmd(ctrlId, extraObj);
        }

        @Override
        public void doRefresh() {
            // 收到刷新请求则刷新数据
            onRefreshDataAndUiEvent();
        }
    };
    private CmacCtrlTempHolderData      mTempWheelData;
    private CommSoundHelper mCommSoundHelper;
    /**
     * One row per COLOR_IDX_* value, each holding a {top, bottom} colour pair for the panel ring.
     */
    private int[][] mColors; // 三色环颜色值
    /**
     * Holds the items shown in the control grid; getCtrlDataFromList reuses them by type so each
     * refresh updates the same objects instead of creating new ones.
     */
    private List<BaseHolderData>        mCtrlDataList = new ArrayList<>();

    /**
     * 定时控制帮助类，只负责定时器共同数据的更新，定时UI需要自行实现更新。
     */
    private ShortcutPowerHelper mShortcutPowerHelper;

    @Override
    protected void setContent() {
        setContentView(R.layout.ctrl_fragment_sub_control);
    }

    @Override
    protected void initField() {
        // Falls back to id 0 when the argument is missing.
        mId = mExtra.getByte("ac.k.subctrl.id", (byte) 0);

        // 获取声音播放帮助类
        mCommSoundHelper = CommSoundHelper.getInstance();

        // 获取定时帮助类
        mShortcutPowerHelper = new ShortcutPowerHelper();
        // Registered here and again on every resume; cleared on pause and on destroy so timer
        // updates are not painted while the page is in the background.
        mShortcutPowerHelper.setUiCallBack(this);

        // 获取三色环颜色数据缓存
        mColors = new int[][]{
                // 关闭
                {getColor(R.color.cmac_panel_off_top), getColor(R.color.cmac_panel_off_bottom)},
                // 制冷
                {getColor(R.color.cmac_panel_cold_top), getColor(R.color.cmac_panel_cold_bottom)},
                // 制热
                {getColor(R.color.cmac_panel_hot_top), getColor(R.color.cmac_panel_hot_bottom)},
                // 除湿
                {getColor(R.color.cmac_panel_hum_top), getColor(R.color.cmac_panel_hum_bottom)},
                // 自动
                {getColor(R.color.cmac_panel_auto_top), getColor(R.color.cmac_panel_auto_bottom)},
                // 送风
                {getColor(R.color.cmac_panel_wind_top), getColor(R.color.cmac_panel_wind_bottom)},
        };
        // The default title is only applied when the fragment shows a title bar.
        if (mShowTitle) {
            // 标题设置默认文本
            setTitle(R.string.ctrl_sub_dev_name);
        }
    }

    /**
     * Returns false when no AbsSubCtrlDev can be found for mId. Two sources are tried: a branch
     * device whose prime device is an AbsAcCtrlDev, or a base device that is itself an
     * AbsAcCtrlDev; in both cases the sub device and the shared control status come from that
     * controller.
     */
    @Override
    protected boolean initDatas() {
        BranchDev branchDev = getBranchDev();
        if (branchDev instanceof AcCtrlBranchDev) {
            // 分支的原始设备必须是空调控设备
            if (!(((AcCtrlBranchDev) branchDev).getPrimeDev() instanceof AbsAcCtrlDev)) {
                return false;
            }
            AbsAcCtrlDev primeDev = (AbsAcCtrlDev) ((AcCtrlBranchDev) branchDev).getPrimeDev();
            mDev = primeDev.getSubCtrlDevById(mId);
            mStat = primeDev.getAcCtrlStat();
            // mStat is already assigned at this point, so it can be non-null even when the method
            // returns false.
            if (!(mDev instanceof AbsSubCtrlDev)) {
                return false;
            }
        } else {
            BaseDev dev = getBaseDev();
            // 通过空调控设备获取子设备和控制状态
            if (dev instanceof AbsAcCtrlDev) {
                AbsAcCtrlDev airconDev = (AbsAcCtrlDev) dev;
                mDev = airconDev.getSubCtrlDevById(mId);
                mStat = airconDev.getAcCtrlStat();
            }
            // When the base device is not an AbsAcCtrlDev, mDev is not assigned in this path and
            // keeps whatever value it already had.
            if (!(mDev instanceof AbsSubCtrlDev)) {
                return false;
            }
        }

        String devShowName = UiUtils.Dev.getDevShowName(mDev);
        if (SysUtils.Text.isEmpty(devShowName)) {
            ThemeManager.getString(R.string.ctrl_sub_dev_name);
        }
        AbsSubCtrlDev temp = (AbsSubCtrlDev) mDev;
        if (temp != null) {
            mSubCtrlDev = temp;
            // 根据不同的子设备类型，分别设置相关联的接口对象
            if (temp instanceof McbSubCtrlAirconSlave) {
                // MCB slaves provide both the timer interface and the AcCtrlInterface themselves.
                mShortcutPowerImpl = ((McbSubCtrlAirconSlave) mSubCtrlDev).getShortcutPowerImpl();
                mSubCtrlCtrlImpl = (McbSubCtrlAirconSlave) temp;
            } else {
                // Any sub device that is not an McbSubCtrlAirconSlave takes this branch and is
                // cast to WifiSubCtrlAirconDev.
                mShortcutPowerImpl = ((WifiSubCtrlAirconDev) mSubCtrlDev).getShortcutPowerImpl();
                mSubCtrlCtrlImpl = (WifiSubCtrlAirconDev) temp;
            }
        }
        // At this point mShortcutPowerImpl and mSubCtrlCtrlImpl are assigned whenever mSubCtrlDev
        // is, which the refresh methods rely on.
        return mSubCtrlDev != null;
    }

    /**
     * Reads mStat, so it depends on initDatas having run first; a null mStat gives the 16–30
     * default range.
     */
    @Override
    protected void initView() {
        mCtrlPanel = (TmcPanelView) findViewById(R.id.ctrl_tmc_panel);
        mExtraList = (RecyclerView) findViewById(R.id.ctrl_extra_info_list);
        mCtrlList = (RecyclerView) findViewById(R.id.ctrl_control_list);
        mViewArrow = findViewById(R.id.ctrl_iv_arrow);
        mExtraListAdapter = SimpleAdapterHelper.recyclerAdapter();
        mCtrlListAdapter = SimpleAdapterHelper.recyclerAdapter();
        LinearLayoutManager extraListLayoutMgr = new PercentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL);
        extraListLayoutMgr.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Three spans per row; an item with mItemSpanSize 3, like the temperature wheel, occupies
        // a whole row.
        GridLayoutManager layoutMgr = new GridLayoutManager(getContext(), 3);
        // 默认一行三个
        layoutMgr.setSpanSizeLookup(new SimpleGridSpan(mCtrlListAdapter, 3));

        mExtraList.setLayoutManager(extraListLayoutMgr);
        mCtrlList.setLayoutManager(layoutMgr);
        mCtrlList.addItemDecoration(new SimpleItemDecoration(getContext()));

        // 关闭动画
        mExtraList.setItemAnimator(null);
        mCtrlList.setItemAnimator(null);

        mExtraList.setAdapter(mExtraListAdapter);
        mCtrlList.setAdapter(mCtrlListAdapter);
        // 绑定底部箭头显示隐藏的滚动监听
        mCtrlList.addOnScrollListener(new SimpleOnEndScrollListener(mCtrlList) {
            @Override
            public void onEndScroll(boolean atEnd) {
                // The bottom arrow stays visible until the list is scrolled to its end.
                mViewArrow.setVisibility(atEnd ? View.INVISIBLE : View.VISIBLE);
            }
        });

        // 设置大面板关闭状态的内容文本
        mCtrlPanel.setDefStatText(getStringSafely(R.string.cmac_power_off));
        // 设置大面板三色环颜色数据缓存
        mCtrlPanel.setColors(mColors);
        // 隐藏湿度显示控制
        mCtrlPanel.setRoomHumContentVisible(false);
        // 设置温度范围
        if (mStat != null) {
            // Panel range per brand: 16–32, 16–30 or 18–29; a non-null mStat with any other brand
            // code leaves the range unset here.
            if (mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN) {
                // 设置当前品牌的面板显示的温度范围
                mCtrlPanel.setTempRang(16f, 32f);
            } else if (mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
                // 设置当前品牌的面板显示的温度范围
                mCtrlPanel.setTempRang(16f, 30f);
            } else if (mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DONGZHI) {
                // 设置当前品牌的面板显示的温度范围
                mCtrlPanel.setTempRang(18f, 29f);
            }
        } else {
            // 默认温度范围 16 - 30
            mCtrlPanel.setTempRang(16f, 30f);
        }
    }

    /**
     * Events are only subscribed outside group control, but onCompatPause unregisters
     * unconditionally. Only event 4 is acted on in onKitEventReceived; 1408 is logged there.
     */
    @Override
    public void onCompatResume() {
        // 非群控时才注册事件
        if (!isGroupControl()) {
            ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
            ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1408);
        }
        // 每次页面回到前台都恢复Ui回调监听
        mShortcutPowerHelper.setUiCallBack(this);
        super.onCompatResume();
    }

    /**
     * Detaching the UI callback stops the timer helper from touching views while paused.
     */
    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 不论是否群控都尝试消除监听
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        mShortcutPowerHelper.setUiCallBack(null);
    }

    /**
     * The helper is released before its callback is cleared, and only if initField created it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放定时器辅助类
        if (mShortcutPowerHelper != null) {
            mShortcutPowerHelper.release();
            mShortcutPowerHelper.setUiCallBack(null);
        }
    }

    /**
     * Redraws the panel without animation, then the status strip and the control grid, and finally
     * checks whether mDev is offline.
     */
    @Override
    protected void refreshPageUi(boolean isAnimate) {
        super.refreshPageUi(isAnimate);
        refreshCirclePanel(false);
        refreshExtraList();
        initOrRefreshCtrlList();
        // 检查设备在线状态
        checkDevOffline(mDev);
    }

    /**
     * 更新扩展栏目数据
     */
    private void refreshExtraList() {
        // The strip always receives a fresh one-element list.
        mExtraListAdapter.updateAndNotifyData(getExtraStatList());
    }

    /**
     * 刷新环形控制面板，包含面板模式、文本、温度、开关等 显示和可控状态
     */
    private void refreshCirclePanel(boolean isAnimate) {
        // 获取开关状态
        boolean isOn = mSubCtrlDev.getPower();
        // 刷新环境温度
        refreshPanelRoomTemp();
        // 刷新面板颜色
        refreshPanelColor(isOn);
        // 刷新面板文本状态
        refreshPanelPowerTxt(isOn, isAnimate);
        // 刷新面板定时器UI显示
        refreshPanelShortcut(isOn);
    }

    /**
     * 刷新温度面板的环境温度显示
     */
    private void refreshPanelRoomTemp() {
        // 设置当前环境温度
        mCtrlPanel.setRoomTemp(mSubCtrlDev.getRoomTemp());
    }

    /**
     * 刷新温度面板的颜色值
     */
    private void refreshPanelColor(boolean isOn) {
        // 当前模式，如果未开机直接设置为关闭
        int mode = isOn ? getModeColorsIdx(mSubCtrlDev.getMode()) : COLOR_IDX_OFF;
        // Example: power on with mode 4 gives COLOR_IDX_HOT (2), so the panel uses mColors[2];
        // power off always uses row 0.
        mCtrlPanel.setPanelStat(isOn, mode);
    }

    /**
     * 刷新温度面板中居中的文本
     */
    private void refreshPanelPowerTxt(boolean isOn, boolean isAnimate) {
        // 当前模式，如果未开机直接设置为关闭
        int mode = isOn ? getModeColorsIdx(mSubCtrlDev.getMode()) : COLOR_IDX_OFF;
        // 当前模式描述文本
        String modeDesc = mSubCtrlDev.parseModeDesc();
        // 设置指示器当前文本内容
        mCtrlPanel.setPanelMode(isAnimate, mode, modeDesc);
        // Only the DONGZHI brand shows one decimal, matching its 0.5 wheel step; others truncate,
        // e.g. 25.7 is shown as 25.
        if (mStat != null && mStat.getBrandCode() == ClibAcCtrlStat.TYPE_BRAND_DONGZHI) {
            // 温度显示一位小数
            mCtrlPanel.setTempValue(mSubCtrlDev.getTemp(), 1);
        } else {
            mCtrlPanel.setTempValue((int) mSubCtrlDev.getTemp());
        }
    }

    /**
     * 刷新温度面板的定时器显示文本
     */
    private void refreshPanelShortcut(boolean isOn) {
        // 定时器时间显示
        mCtrlPanel.setTimeContentVisible(mShortcutPowerImpl.isSupportShortcutPower());
        // 更新定时器显示
        if (mShortcutPowerImpl.isSupportShortcutPower()) {
            // Timer text is only updated for devices that support it; updateShortcutTimerUi, the
            // helper's UI callback, then sets visibility from the remaining seconds.
            mShortcutPowerHelper.updateShortcutPower(isOn, mShortcutPowerImpl);
        }
    }

    /**
     * Builds the single fan-speed entry; its icon level is the wind value and it appears selected
     * only while the device is on.
     */
    private List<BaseHolderData> getExtraStatList() {
        List<BaseHolderData> datas = new ArrayList<>();
        // 风速
        CmacExtraStatHolderData data = new CmacExtraStatHolderData();
        data.mIcRes = R.drawable.ctrl_level_list_mode_speed;
        // The wind value is used directly as the drawable level unless the case below applies.
        data.mLevel = mSubCtrlDev.getWind();
        // 大金旧机特殊处理
        if (mStat != null && mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN
                && mStat.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_OLD
                && mSubCtrlDev.getWind() == 5) {
            // 风速值为5时显示为等级2
            data.mLevel = 2;
        }
        // Selection follows power, so the speed icon appears unselected whenever the unit is off.
        data.mSelected = mSubCtrlDev.getPower();
        datas.add(data);
        return datas;
    }

    /**
     * 控制列表如果未初始化，则进行初始化，否则刷新数据
     */
    private void initOrRefreshCtrlList() {
        // Item order fixes the grid layout: the full-width wheel first, then the buttons in the
        // order added. Enable flags derive from power: timer-on only when off, timer-off only when
        // on, power always, energy, mode and wind only when on.
        List<BaseHolderData> datas = new ArrayList<>();
        // 1 温度调节
        datas.add(initOrRefreshWheelTempData());
        // 2 定时开，支持定时且关机时可用
        CmacCtrlHolderData d = getCtrlDataFromList(SF_CTRL_TYPE_SHORTCUT_ON);
        d.mEnable = mShortcutPowerImpl.isSupportShortcutPower() && !mSubCtrlDev.getPower();
        datas.add(d);
        // 3 开关机，总是可用
        d = getCtrlDataFromList(SF_CTRL_TYPE_POWER);
        d.mEnable = true;
        datas.add(d);
        // 4 能量按钮，只开机时可用
        d = getCtrlDataFromList(SF_CTRL_TYPE_ENERGY);
        d.mEnable = mSubCtrlDev.getPower();
        datas.add(d);
        // 5 定时关，支持定时且开机时可用
        d = getCtrlDataFromList(SF_CTRL_TYPE_SHORTCUT_OFF);
        d.mEnable = mShortcutPowerImpl.isSupportShortcutPower() && mSubCtrlDev.getPower();
        datas.add(d);
        // 6 模式调节，只开机时可用
        d = getCtrlDataFromList(SF_CTRL_TYPE_MODE);
        d.mEnable = mSubCtrlDev.getPower();
        datas.add(d);
        // 7 风速调节，只开机时可用
        d = getCtrlDataFromList(SF_CTRL_TYPE_WIND);
        d.mEnable = mSubCtrlDev.getPower();
        datas.add(d);
        // The list is replaced rather than appended to, and since items are reused, the same
        // objects are held across refreshes.
        mCtrlDataList.clear();
        mCtrlDataList.addAll(datas);
        // 更新列表
        mCtrlListAdapter.updateAndNotifyData(mCtrlDataList);
    }

    /**
     * 获取滚轮温度调节ui数据</br>
     */
    private CmacCtrlTempHolderData initOrRefreshWheelTempData() {
        // 首次调用时创建滚轮温度数据
        if (mTempWheelData == null) {
            // Created once and kept; min, max, step and digits are only assigned for the three
            // known brands and are not set here for a null mStat or another brand.
            mTempWheelData = new CmacCtrlTempHolderData();
            if (mStat != null) {
                if (mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN) {
                    // 最小值16 最大值32 步进为1 无小数
                    mTempWheelData.mMinTemp = 16f;
                    mTempWheelData.mMaxTemp = 32f;
                    mTempWheelData.mStepTemp = 1f;
                    mTempWheelData.mDigitTemp = 0;
                } else if (mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
                    // 最小值16 最大值30 步进为1 无小数
                    mTempWheelData.mMinTemp = 16f;
                    mTempWheelData.mMaxTemp = 30f;
                    mTempWheelData.mStepTemp = 1f;
                    mTempWheelData.mDigitTemp = 0;
                } else if (mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DONGZHI) {
                    // 最小值18 最大值29 步进为0.5
                    mTempWheelData.mMinTemp = 18f;
                    mTempWheelData.mMaxTemp = 29f;
                    mTempWheelData.mStepTemp = 0.5f;
                    // 保留1位小数
                    mTempWheelData.mDigitTemp = 1;
                }
            }
            // 占满一行
            mTempWheelData.mItemSpanSize = 3;
            // 便于通过列表找到对应的数据更新
            mTempWheelData.mOriData = SF_CTRL_TYPE_TEMP;
            // 滚轮温度变化回调
            mTempWheelData.mTempCallBack = new CmacCtrlTempHolderData.WheelTempSelectCallBack() {
                @Override
                public void onTempValueChaged(float tempVal, boolean isUser) {
                    // Only user scrolls send a command; programmatic changes only update local
                    // data and the panel text.
                    if (isUser) {
                        // 发送控制指令
                        mCmdHandler.onHappened(SF_CTRL_TYPE_TEMP, tempVal);
                    }
                    // 本地预更新数据和ui
                    changeLocalDataAndRefreshUi(SF_CTRL_TYPE_TEMP, tempVal);
                }
            };
        }
        // 每次刷新只更新温度和开关状态
        mTempWheelData.mTemp = mSubCtrlDev.getTemp();
        // Every refresh copies the current set temperature and lets the wheel be used only while
        // the device is on.
        mTempWheelData.mEnable = mSubCtrlDev.getPower();
        // 通知数据变化
        mTempWheelData.notifyDataChanged();
        return mTempWheelData;
    }

    /**
     * 通过指定类型，看能否获取到对应已经存在Data，
     * 不存在则会进行创建
     */
    private CmacCtrlHolderData getCtrlDataFromList(int ctrlType) {
        // Linear search by mOriData over the current items; the wheel item carries
        // SF_CTRL_TYPE_TEMP, which this method is never asked for, so it never matches.
        for (BaseHolderData data : mCtrlDataList) {
            if ((int) data.mOriData == ctrlType) {
                // 通知数据变化
                data.notifyDataChanged();
                return (CmacCtrlHolderData) data;
            }
        }
        // First-time creation for this type; the fragment itself becomes the click listener, so
        // taps arrive in onItemClick.
        CmacCtrlHolderData data = new CmacCtrlHolderData();
        // 便于通过列表找到对应的数据更新
        data.mOriData = ctrlType;
        data.mImgRes = getCtrlPanelIc(ctrlType);
        data.mItemClickListener = this;
        return data;
    }

    /**
     * Any type without a button icon, including SF_CTRL_TYPE_TEMP, falls back to the add icon.
     */
    private int getCtrlPanelIc(int ctrlType) {
        switch (ctrlType) {
            case SF_CTRL_TYPE_SHORTCUT_ON:// 定时开
                return R.drawable.cmac_ic_ctrl_timer_on;
            case SF_CTRL_TYPE_POWER:// 开关
                return R.drawable.cmac_ic_ctrl_power;
            case SF_CTRL_TYPE_ENERGY:// 能量
                return R.drawable.ctrl_ic_ctrl_energy;
            case SF_CTRL_TYPE_SHORTCUT_OFF:// 定时关
                return R.drawable.cmac_ic_ctrl_timer_off;
            case SF_CTRL_TYPE_MODE:// 模式
                return R.drawable.cmac_ic_ctrl_mode;
            case SF_CTRL_TYPE_WIND:// 风速
                return R.drawable.cmac_ic_ctrl_speed;
            default:
                return R.drawable.cmac_ic_ctrl_add;
        }
    }

    /**
     * 页面的控制指令由这里统一分发
     * 控制操作前已进行本地预更新，此处不用做预更新。
     * @param ctrlType 控制类型
     * @param extraObj 附加参数
     */
    private void ctrlCmd(int ctrlType, Object extraObj) {
        // Reads the device state after the local pre-update, so each getter already returns the
        // new target, e.g. after a power tap getPower() is the toggled value that gets sent.
        switch (ctrlType) {
            case SF_CTRL_TYPE_SHORTCUT_ON:// 定时开
                // Both timer buttons make the same call; the helper receives the current power
                // state.
                mShortcutPowerHelper.onHappendShortcutPower(mSubCtrlDev.getPower());
                break;
            case SF_CTRL_TYPE_POWER: // 开关
                mSubCtrlCtrlImpl.setPower(mSubCtrlDev.getPower());
                break;
            case SF_CTRL_TYPE_ENERGY: // 能量
                // Energy always sends the fixed value 1, whatever the device state.
                mSubCtrlDev.setEnergy((byte) 1);
                break;
            case SF_CTRL_TYPE_SHORTCUT_OFF: // 定时关
                mShortcutPowerHelper.onHappendShortcutPower(mSubCtrlDev.getPower());
                break;
            case SF_CTRL_TYPE_MODE:// 模式
                mSubCtrlCtrlImpl.setMode(mSubCtrlDev.getMode());
                break;
            case SF_CTRL_TYPE_WIND:// 风速
                mSubCtrlCtrlImpl.setWind(mSubCtrlDev.getWind());
                break;
            case SF_CTRL_TYPE_TEMP:// 设置温度
                // 按品牌将本地温度转换为设备温度
                mSubCtrlCtrlImpl.setTemp(AcCtrlUtilHelper.localToTemp((Float) extraObj, mStat.getBrandCode()));
                break;
            default:
                break;
        }
    }

    /**
     * 控制时先本地更新数据和UI，
     * 不再等待数据更新过来再更新UI。
     *
     * @param ctrlType 控制类型
     * @param extraObj 附加参数
     */
    private void changeLocalDataAndRefreshUi(int ctrlType, Object extraObj) {
        // Each case changes only the local sub device model and repaints just the affected part of
        // the page.
        switch (ctrlType) {
            case SF_CTRL_TYPE_POWER: // 开关
                // Power changes every enable flag and the panel colour, so the whole page is
                // redrawn.
                mSubCtrlDev.changeNextPower();
                refreshPageUi(false);
                break;
            case SF_CTRL_TYPE_MODE: // 模式
                mSubCtrlDev.changeNextMode();
                // Only the panel depends on mode; this is the one path that animates the mode
                // change.
                refreshCirclePanel(true);
                break;
            case SF_CTRL_TYPE_WIND: // 风速
                mSubCtrlDev.changeNextWind();
                refreshExtraList();
                break;
            case SF_CTRL_TYPE_TEMP: // 温度控制，按品牌将本地温度转换为设备温度
                // Stored in the brand's device format, and only the panel text is repainted,
                // leaving the wheel where the user put it.
                mSubCtrlDev.changeLocalTemp(AcCtrlUtilHelper.localToTemp((Float) extraObj, mStat.getBrandCode()));
                refreshPanelPowerTxt(mSubCtrlDev.getPower(), false);
                break;
            // These controls have no local state to pre-update; their effect appears only after
            // the device reports back.
            case SF_CTRL_TYPE_ENERGY: // 能量不需要更新UI
            case SF_CTRL_TYPE_SHORTCUT_OFF: // 定时关不需要更新UI
            case SF_CTRL_TYPE_SHORTCUT_ON: // 定时开不需要更新UI
            default:
                break;
        }
    }

    /**
     * 点击控制请求会播放声音，滚轮调整温度不会播放声音
     */
    private void handleSoundPlay(int ctrlType) {
        // Called before the local pre-update, so for power the sound is chosen by the state before
        // the toggle.
        switch (ctrlType) {
            case SF_CTRL_TYPE_POWER: // 开关声音特殊要处理
                // 播放开关音
                if (mSubCtrlDev.getPower()) {
                    mCommSoundHelper.playSound(2);
                } else {
                    mCommSoundHelper.playSound(3);
                }
                break;
            case SF_CTRL_TYPE_TEMP: // 滚轮调整温度不播放声音
                break;
            default:
                // 其他控制请求播放点击音效
                mCommSoundHelper.playSound(4);
                break;
        }
    }

    /**
     * Every event is logged, but only event 4 causes a refresh.
     */
    @Override
    public void onKitEventReceived(int eventId, int handle, int subid) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, subid);
        // 通用更新
        if (eventId == 4) {
            mCmdHandler.doCmdRefresh();
        }
    }

    /**
     * The order matters: sound reads the old power state, the local update then changes the model,
     * and the command sent afterwards carries the new values.
     */
    @Override
    public void onItemClick(View v, BaseHolderData holderData) {
        int ctrlType = (int) holderData.mOriData;
        // 播放控制声音
        handleSoundPlay(ctrlType);
        // 本地预更新数据和ui
        changeLocalDataAndRefreshUi(ctrlType, holderData.extraObj);
        // 发送控制指令
        mCmdHandler.onHappened(ctrlType, holderData.extraObj);
    }

    /**
     * 定时控件定时控制回调
     *
     * @param isOn 当前开关状态
     * @param timerSec 剩余时间 <b>单位是秒</b>
     */
    @Override
    public void updateShortcutTimerUi(boolean isOn, int timerSec) {
        // 剩余时间大于0时才显示定时控件
        mCtrlPanel.setTimeContentVisible(timerSec > 0);
        // Visibility follows the remaining time, e.g. 0 seconds hides the timer area even when the
        // device supports timers.
        mCtrlPanel.setTimeImgAndText(isOn, ShortcutPowerHelper.buildTimeString(timerSec));
    }

    /**
     * 获取当前模式的颜色，使用固定索引值
     */
    private int getModeColorsIdx(int mode) {
        // Maps device mode codes to colour rows: 1→cold, 2→humidity, 3→wind, 4→hot; any other
        // code, including 0, gets the auto colours.
        switch (mode) {
            case 1: // 制冷
                return COLOR_IDX_COLD;
            case 2: // 除湿
                return COLOR_IDX_HUM;
            case 3: // 送风
                return COLOR_IDX_WIND;
            case 4: // 制热
                return COLOR_IDX_HOT;
            default: // 自动
                return COLOR_IDX_AUTO;
        }
    }

}
