/*
 * Drives an air-conditioner control page. A circular panel shows room temperature, humidity, set
 * temperature, a mode colour with text, and a shortcut timer. A horizontal list shows child lock,
 * scene mode and wind speed, and a three-column grid holds a temperature wheel plus six control
 * buttons. initDatas binds the device and its status object, and every refresh reads that status
 * to rebuild the three areas. A click first changes the local status and redraws, then hands the
 * same control type to mCmdHandler, whose doAction sends the already-updated value to the device
 * through ctrlCmd.
 */
package com.galmevo.lkaircon.ui;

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
import com.galmevo.lkaircon.R;
import com.galmevo.lkaircon.data.ClibLkAirconStat;
import com.galmevo.lkaircon.dev.ILkAirconCtrl;
import com.galmevo.lkaircon.dev.LkAirconDev;
import com.galmevo.lkaircon.ui.util.LkAirconUtil;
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
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerHelper;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 空调页面
 *
 */
public class LkAirconControlFragment extends BaseFragment implements ShortcutPowerHelper.ShortcutPowerUiCallBack, KitEventHandler,
        IItemClickListener<BaseHolderData> {

    private TmcPanelView mLkacPanel;
    private RecyclerView mExtraList;
    private RecyclerView mCtrlList;
    private BaseRecyclerAdapter mExtraListAdapter;
    private BaseRecyclerAdapter mCtrlListAdapter;
    /**
     * Created once by initOrRefreshWheelTempData and reused afterwards, so the wheel keeps its
     * callback and range across refreshes.
     */
    private CmacCtrlTempHolderData mTempWheelData;
    private ShortcutPowerHelper mShortcutPowerHelper;       //定时关开机工具
    private CommSoundHelper mCommSoundHelper;               //提示音工具

    private LkAirconDev mLkAirconDev = null;
    /**
     * Points to the same object as mLkAirconDev, assigned in initDatas; every device command in
     * ctrlCmd goes through it.
     */
    private ILkAirconCtrl mLkAirconCtrl = null;
    private ClibLkAirconStat mLkAirconStat = null;
    private ClibCmacInfo mCmacInfo = null;                  //空调信息
    private ShortcutPowerImpl mShortcutPowerImpl;
    /**
     * Holds the grid items from the last refresh; getCtrlDataFromList searches it, so existing
     * button objects are reused rather than recreated.
     */
    private List<BaseHolderData> mCtrlDataList = new ArrayList<>();
    /**
     * One row per COLOR_IDX_* value, each row holding two colours; the panel receives the whole
     * table and getModeColorsIdx picks the row.
     */
    private int[][] mColors = null;

    private static final int COLOR_IDX_OFF = 0;
    private static final int COLOR_IDX_COLD = 1;
    private static final int COLOR_IDX_HOT = 2;
    private static final int COLOR_IDX_AERATION = 3;

    /**
     * Stored in each grid item's mOriData and used as the action code for mCmdHandler and ctrlCmd;
     * the values must stay distinct because items are matched by them.
     */
    private static final int SF_CTRL_TYPE_SHORTCUT = 1;
    private static final int SF_CTRL_TYPE_POWER = 2;
    private static final int SF_CTRL_TYPE_SCENE = 3;
    private static final int SF_CTRL_TYPE_CHILD_LOCK = 4;
    private static final int SF_CTRL_TYPE_MODE = 5;
    private static final int SF_CTRL_TYPE_SPEED = 6;
    private static final int SF_CTRL_TYPE_TEMP = 7;

    /**
     * Fixed level of the child-lock extra entry; that entry's selected flag, not its level,
     * follows the lock state.
     */
    private static final int LEVEL_CHILD_LOCK_ALL = 0;
    private static final int LEVEL_CHILD_LOCK_EXC_POWER = 1;


    @Override
    protected void initField() {
        mCommSoundHelper = CommSoundHelper.getInstance();
        mShortcutPowerHelper = new ShortcutPowerHelper();
        // The callback is set here, set again on each resume and cleared on pause, so timer
        // updates reach the panel only while the page is resumed.
        mShortcutPowerHelper.setUiCallBack(this);
        mColors = new int[][] {{ThemeManager.getColor(R.color.lkac_standy_1), ThemeManager.getColor(R.color.lkac_standy_2)},
                {ThemeManager.getColor(R.color.lkac_mode_cold_1), ThemeManager.getColor(R.color.lkac_mode_cold_2)},
                {ThemeManager.getColor(R.color.lkac_mode_hot_1), ThemeManager.getColor(R.color.lkac_mode_hot_2)},
                {ThemeManager.getColor(R.color.lkac_mode_aeration_1), ThemeManager.getColor(R.color.lkac_mode_aeration_2)}};
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Returns false when no device exists for mHandle or it is not an LkAirconDev; in that
        // case none of the fields below are reassigned.
        if (dev == null || !(dev instanceof LkAirconDev)) {
            return false;
        }

        mLkAirconDev = (LkAirconDev)dev;
        mCmacInfo = mLkAirconDev.getCmacInfo();
        mLkAirconStat = mLkAirconDev.getLkAirconStat();
        mShortcutPowerImpl = mLkAirconDev.getShortcutPowerImpl();
        mLkAirconCtrl = mLkAirconDev;

        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        }

        // Succeeds only when both status and info are present; the refresh methods dereference
        // mLkAirconStat without null checks.
        return (mLkAirconStat != null && mCmacInfo != null);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.lkac_fragment_control);
    }

    @Override
    protected void initView() {
        mLkacPanel = (TmcPanelView) findViewById(R.id.lkac_tmc_panel);
        mExtraList = (RecyclerView) findViewById(R.id.lkac_extra_info_list);
        mCtrlList = (RecyclerView) findViewById(R.id.lkac_control_list);
        mExtraListAdapter = SimpleAdapterHelper.recyclerAdapter();
        mCtrlListAdapter = SimpleAdapterHelper.recyclerAdapter();

        LinearLayoutManager linearManager = new PercentLinearLayoutManager(getContext(),0.33333334f);
        linearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The grid has three columns, matching the temperature item's span of 3, so the wheel
        // fills a whole row and the six buttons take one cell each.
        GridLayoutManager gridManager = new GridLayoutManager(getContext(), 3);
        gridManager.setSpanSizeLookup(new SimpleGridSpan(mCtrlListAdapter, 3));

        mExtraList.setLayoutManager(linearManager);
        mCtrlList.setLayoutManager(gridManager);
        mCtrlList.addItemDecoration(new SimpleItemDecoration(getContext()));

        // Item animators are removed, so the frequent updateAndNotifyData calls redraw items
        // without change animations.
        mExtraList.setItemAnimator(null);
        mCtrlList.setItemAnimator(null);
        mExtraList.setAdapter(mExtraListAdapter);
        mCtrlList.setAdapter(mCtrlListAdapter);

        mLkacPanel.setDefStatText(getStringSafely(R.string.cmac_power_off));
        mLkacPanel.setColors(mColors);
        // Humidity starts hidden; refreshCirclePanel switches it on at the first refresh.
        mLkacPanel.setRoomHumContentVisible(false);
    }

    @Override
    public void onCompatResume() {
        // Events for this device handle are delivered to onKitEventReceived only between resume
        // and pause.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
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
        if (mShortcutPowerHelper != null) {
            mShortcutPowerHelper.release();
            mShortcutPowerHelper.setUiCallBack(null);
        }
    }

    @Override
    protected void refreshPageUi(boolean isOnDevChange) {
        // A device change (true) refreshes only when initDatas binds a valid device again; local
        // edits pass false and skip the re-fetch, keeping the locally changed status object.
        if (!isOnDevChange || initDatas()) {
            super.refreshPageUi(isOnDevChange);
        }
    }

    @Override
    public void refreshPageUi() {
        // Panel, extra list, then control grid; each reads the current mLkAirconStat.
        super.refreshPageUi();
        refreshCirclePanel(false);
        refreshExtraList();
        initOrRefreshCtrlList();
    }


    private CmacCtrlTempHolderData initOrRefreshWheelTempData() {
        // Built once; the range 5.0 to 35.0 in 0.5 steps gives 61 selectable values, shown with
        // one decimal digit.
        if (mTempWheelData == null) {
            mTempWheelData = new CmacCtrlTempHolderData();
            mTempWheelData.mItemSpanSize = 3;
            mTempWheelData.mMinTemp = 5.0f;
            mTempWheelData.mMaxTemp = 35.0f;
            mTempWheelData.mStepTemp = 0.5f;
            mTempWheelData.mDigitTemp = 1;
            mTempWheelData.mOriData = SF_CTRL_TYPE_TEMP;
            mTempWheelData.mTempCallBack = new CmacCtrlTempHolderData.WheelTempSelectCallBack() {
                @Override
                public void onTempValueChaged(float value, boolean onlySync) {
                    // When onlySync is true the value is also handed to mCmdHandler as a TEMP
                    // action; the local status is updated in both cases, and handleSoundPlay plays
                    // nothing for TEMP.
                    if (onlySync) {
                        mCmdHandler.onHappened(SF_CTRL_TYPE_TEMP, value);
                    }
                    changeLocalDataAndRefreshUi(SF_CTRL_TYPE_TEMP, value);
                    handleSoundPlay(SF_CTRL_TYPE_TEMP);
                }
            };
        }

        // Value and enabled state are re-read from the status on every call, even when the object
        // is reused.
        mTempWheelData.mTemp = mLkAirconStat.getSetTemp();
        // 送风模式下不可调节温度
        mTempWheelData.mEnable = mLkAirconStat.isOnoff() && mLkAirconStat.getRunMode() != 2;
        mTempWheelData.notifyDataChanged();
        return mTempWheelData;
    }

    /**
     * 初始化或刷新控制列表的状态UI
     */
    private void initOrRefreshCtrlList() {
        // A fresh list is assembled in display order, wheel first; mCtrlDataList is then replaced
        // with it, so later lookups find these same objects.
        List<BaseHolderData> listTemp = new ArrayList<>();
        listTemp.add(initOrRefreshWheelTempData());

        //快捷定时
        CmacCtrlHolderData ctrlShortcut = getCtrlDataFromList(SF_CTRL_TYPE_SHORTCUT);
        // Shortcut follows device support, power and child lock are always enabled, and scene,
        // mode and speed are enabled only while powered on.
        ctrlShortcut.mEnable = mShortcutPowerImpl.isSupportShortcutPower();
        // The shortcut icon depends on the power state, so it is recomputed each refresh; the
        // other icons are set only when an item is created.
        ctrlShortcut.mImgRes = getLkacCtrlPanelIc(SF_CTRL_TYPE_SHORTCUT);
        listTemp.add(ctrlShortcut);

        //开关
        CmacCtrlHolderData ctrlPower = getCtrlDataFromList(SF_CTRL_TYPE_POWER);
        ctrlPower.mEnable = true;
        listTemp.add(ctrlPower);

        //场景模式
        CmacCtrlHolderData ctrlScene = getCtrlDataFromList(SF_CTRL_TYPE_SCENE);
        ctrlScene.mEnable = mLkAirconStat.isOnoff();
        listTemp.add(ctrlScene);

        //童锁
        CmacCtrlHolderData ctrlChildLock = getCtrlDataFromList(SF_CTRL_TYPE_CHILD_LOCK);
        ctrlChildLock.mEnable = true;
        listTemp.add(ctrlChildLock);

        //模式
        CmacCtrlHolderData ctrlMode = getCtrlDataFromList(SF_CTRL_TYPE_MODE);
        ctrlMode.mEnable = mLkAirconStat.isOnoff();
        listTemp.add(ctrlMode);

        //速度
        CmacCtrlHolderData ctrlSpeed = getCtrlDataFromList(SF_CTRL_TYPE_SPEED);
        ctrlSpeed.mEnable = mLkAirconStat.isOnoff();
        listTemp.add(ctrlSpeed);

        mCtrlDataList.clear();
        mCtrlDataList.addAll(listTemp);

        mCtrlListAdapter.updateAndNotifyData(mCtrlDataList);
    }

    /**
     * 通过控制类型从列表拿控制项
     *
     * @param ctrlType 控制类型
     * @return 控制对象
     */
    private CmacCtrlHolderData getCtrlDataFromList(int ctrlType) {
        CmacCtrlHolderData temp;
        // Items are matched by mOriData cast to int; on the first refresh the list is empty, so
        // all six buttons are created.
        for (BaseHolderData data : mCtrlDataList) {
            if (((int)data.mOriData) == ctrlType) {
                //存在控制项，刷新状态
                data.notifyDataChanged();
                return (CmacCtrlHolderData) data;
            }
        }

        //不存在则创建
        temp = new CmacCtrlHolderData();
        temp.mOriData = ctrlType;
        temp.mImgRes = getLkacCtrlPanelIc(ctrlType);
        // Clicks on a new button are routed to this fragment's onItemClick.
        temp.mItemClickListener = this;
        return temp;
    }

    private int getLkacCtrlPanelIc(int ctrlType) {
        // Types without a case, such as TEMP, get 0.
        int ctrlIc = 0;
        switch (ctrlType) {
            case SF_CTRL_TYPE_SHORTCUT:
                ctrlIc = mLkAirconStat.isOnoff() ? R.drawable.cmac_ic_ctrl_timer_off : R.drawable.cmac_ic_ctrl_timer_on;
                break;
            case SF_CTRL_TYPE_POWER:
                ctrlIc = R.drawable.cmac_ic_ctrl_power;
                break;
            case SF_CTRL_TYPE_SCENE:
                ctrlIc = R.drawable.lkac_ic_ctrl_scene;
                break;
            case SF_CTRL_TYPE_CHILD_LOCK:
                ctrlIc = R.drawable.lkac_ic_ctrl_childlock;
                break;
            case SF_CTRL_TYPE_MODE:
                ctrlIc = R.drawable.cmac_ic_ctrl_mode;
                break;
            case SF_CTRL_TYPE_SPEED:
                ctrlIc = R.drawable.cmac_ic_ctrl_speed;
                break;
        }

        return ctrlIc;
    }

    private void handleSoundPlay(int ctrlType) {
        // For POWER the sound depends on the power state at call time; onItemClick calls this
        // before the state is toggled. TEMP plays no sound and any other type plays sound 4.
        if (ctrlType == SF_CTRL_TYPE_POWER) {
            if (mLkAirconStat.isOnoff()) {
                mCommSoundHelper.playSound(2);
            } else {
                mCommSoundHelper.playSound(3);
            }
        } else if (ctrlType != SF_CTRL_TYPE_TEMP) {
            mCommSoundHelper.playSound(4);
        }
    }

    /**
     * 刷新空调数据
     */
    private void refreshExtraList() {
        mExtraListAdapter.updateAndNotifyData(getExtraStatList());
    }

    private List<BaseHolderData> getExtraStatList() {
        // Three new entries are built on each call: child lock with a fixed level, selected while
        // locked; scene with the work mode as level; speed with the displayed wind speed. The last
        // two are selected only while powered on.
        List<BaseHolderData> listTemp = new ArrayList<>();

        CmacExtraStatHolderData childClockType = new CmacExtraStatHolderData();
        childClockType.mIcRes = R.drawable.cmac_level_list_mode_childclock;
        childClockType.mLevel = LEVEL_CHILD_LOCK_ALL;
        childClockType.mSelected = mLkAirconStat.isChildLock();
        listTemp.add(childClockType);

        CmacExtraStatHolderData modeType = new CmacExtraStatHolderData();
        modeType.mIcRes = R.drawable.lkac_level_list_scene_mode;
        modeType.mLevel = mLkAirconStat.getWorkMode();
        modeType.mSelected = mLkAirconStat.isOnoff();
        listTemp.add(modeType);

        CmacExtraStatHolderData speedType = new CmacExtraStatHolderData();
        speedType.mIcRes = R.drawable.cmac_level_list_mode_speed;
        speedType.mLevel = mLkAirconStat.getShowWindSpeed();
        speedType.mSelected = mLkAirconStat.isOnoff();
        listTemp.add(speedType);
        return listTemp;
    }

    /**
     * 刷新圆盘控制UI
     * @param smooth 圆盘是否需要模糊动画
     */
    private void refreshCirclePanel(boolean smooth) {
        boolean powerOn = mLkAirconStat.isOnoff();

        mLkacPanel.setRoomTempContentVisible(true);
        mLkacPanel.setRoomTemp(mLkAirconStat.getHouseTemp(), 1);
        mLkacPanel.setRoomHumContentVisible(true);
        mLkacPanel.setRoomHum(mLkAirconStat.getHumidity());
        //空调在未开机和送风模式下都要显示设置温度
        mLkacPanel.setTempValue(mLkAirconStat.getSetTemp(), 1);

        //圆盘颜色
        refreshPanelColor(powerOn);

        //关开机文字
        refreshPanelPowerTxt(powerOn, smooth);
        //快捷关开机
        refreshPanelShortcut(powerOn);
    }

    /**
     * 根据空调的开关机状态和运行模式修改圆盘的配色
     *
     * @param powerOn 是否开机
     */
    private void refreshPanelColor(boolean powerOn) {
        // Power off always uses row 0, whatever the run mode.
        int colorsIdx = COLOR_IDX_OFF;
        if (powerOn) {
            colorsIdx = getModeColorsIdx(mLkAirconStat.getRunMode());
        }

        mLkacPanel.setPanelStat(powerOn, colorsIdx);
    }

    /**
     * 根据空调的开关机状态和运行模式修改圆盘的中央文字的显示
     *
     * @param powerOn 是否开机
     * @param smooth  中央文字改变时是否需要模糊动画
     */
    private void refreshPanelPowerTxt(boolean powerOn, boolean smooth) {
        int colorsIdx = COLOR_IDX_OFF;
        if (powerOn) {
            colorsIdx = getModeColorsIdx(mLkAirconStat.getRunMode());
        }
        // Run mode 2 while powered on maps to the aeration row, leaves the mode text empty and
        // shows the aeration label in the centre. Otherwise, including when off, the power-off
        // default text is reset and the mode text comes from LkAirconUtil.parseRunMode.
        if (powerOn && mLkAirconStat.getRunMode() == 2) {
            mLkacPanel.setPanelMode(smooth, colorsIdx, "");
            mLkacPanel.setCenterDesc(ThemeManager.getString(R.string.cmac_mode_aeration));
        } else {
            mLkacPanel.setDefStatText(ThemeManager.getString(R.string.cmac_power_off));
            String modeText = LkAirconUtil.parseRunMode(mLkAirconStat.getRunMode());
            mLkacPanel.setPanelMode(smooth, colorsIdx, modeText);
        }
    }

    /**
     * 为空调设置快捷定时关机
     *
     * @param powerOn 是否开机
     */
    private void refreshPanelShortcut(boolean powerOn) {
        // The timer area is hidden for devices without shortcut support; with support, the helper
        // gets the current power state and may later call updateShortcutTimerUi.
        mLkacPanel.setTimeContentVisible(mShortcutPowerImpl.isSupportShortcutPower());
        if (mShortcutPowerImpl.isSupportShortcutPower()) {
            mShortcutPowerHelper.updateShortcutPower(powerOn, mShortcutPowerImpl);
        }
    }

    /**
     * 模拟控制立即更新数据
     *
     * @param ctrlType 控制动作
     * @param value    控制细节值
     */
    private void changeLocalDataAndRefreshUi(int ctrlType, Object value) {
        // POWER, SCENE and MODE redraw the whole page because power and run mode decide which
        // controls are enabled and the panel colour. CHILD_LOCK and SPEED redraw only the extra
        // list, TEMP only the panel, and SHORTCUT changes nothing locally.
        switch (ctrlType) {
            case SF_CTRL_TYPE_POWER:
                mLkAirconStat.setOnoff(!mLkAirconStat.isOnoff());
                refreshPageUi(false);
                break;
            case SF_CTRL_TYPE_SCENE:
                mLkAirconStat.changeNextWorkMode();
                refreshPageUi(false);
                break;
            case SF_CTRL_TYPE_CHILD_LOCK:
                // When this admin check fails, the status is left unchanged.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                mLkAirconStat.setChildLock(!mLkAirconStat.isChildLock());
                refreshExtraList();
                break;
            case SF_CTRL_TYPE_MODE:
                mLkAirconStat.changeNextRunMode();
                refreshPageUi(false);
                break;
            case SF_CTRL_TYPE_SPEED:
                mLkAirconStat.changeNextSpeed();
                refreshExtraList();
                break;
            case SF_CTRL_TYPE_TEMP:
                // The value must be a Float, as passed by the wheel callback; any other type fails
                // this cast.
                mLkAirconStat.setSetTemp((Float)value);
                refreshCirclePanel(false);
                break;
        }
    }

    /**
     * 执行监控动作消息
     *
     * @param ctrlType 控制动作
     * @param value    控制细节值
     */
    private void ctrlCmd(int ctrlType, Object value) {
        // Stays -1 for SHORTCUT and unknown types, since no device call is made for them.
        int ret = -1;
        switch (ctrlType) {
            case SF_CTRL_TYPE_SHORTCUT:
                mShortcutPowerHelper.onHappendShortcutPower(mLkAirconStat.isOnoff());
                break;
            case SF_CTRL_TYPE_POWER:
                // Reads the status after changeLocalDataAndRefreshUi has toggled it, so the
                // command carries the new state: a click while off sets onoff to true and sends 1.
                ret = mLkAirconCtrl.ctrlLkAircon((byte) 0, mLkAirconStat.isOnoff() ? 1 : 0);
                break;
            case SF_CTRL_TYPE_SCENE:
                // Each type sends its own byte selector plus the current value from the status.
                ret = mLkAirconCtrl.ctrlLkAircon((byte) 2, mLkAirconStat.getWorkMode());
                break;
            case SF_CTRL_TYPE_CHILD_LOCK:
                ret = mLkAirconCtrl.ctrlLkAircon((byte) 1, mLkAirconStat.isChildLock() ? 1 : 0);
                break;
            case SF_CTRL_TYPE_MODE:
                ret = mLkAirconCtrl.ctrlLkAircon((byte) 3, mLkAirconStat.getRunMode());
                break;
            case SF_CTRL_TYPE_SPEED:
                // Sends getWindSpeed, whereas the extra list displays getShowWindSpeed.
                ret = mLkAirconCtrl.ctrlLkAircon((byte) 4, mLkAirconStat.getWindSpeed());
                break;
            case SF_CTRL_TYPE_TEMP:
                // Temperature is sent in tenths as an int: 26.5 becomes 265, so the wheel range
                // maps to 50 through 350.
                ret = mLkAirconCtrl.ctrlLkAircon((byte) 5, (int)((mLkAirconStat.getSetTemp() * 10)));
                break;
            default:
                break;
        }

        Log.Tools.i("Control the action key : %d, ret : %d. ", ctrlType, ret);
    }

    @Override
    public void updateShortcutTimerUi(boolean powerOn, int remainSeconds) {
        // The timer area is visible only while seconds remain; at 0 it is hidden.
        mLkacPanel.setTimeContentVisible(remainSeconds > 0);
        mLkacPanel.setTimeImgAndText(powerOn, ShortcutPowerHelper.buildTimeString(remainSeconds));
    }

    @Override
    public void onKitEventReceived(int event, int id, int reason) {
        UiUtils.Dev.logKitEvent(this, event, id, reason);
        switch (event) {
            // Event 4 is passed to mCmdHandler.doCmdRefresh; every other event is only logged.
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
        }
    }

    /**
     * Links UI actions to the device: doAction runs ctrlCmd with the action code and value, and
     * doRefresh re-binds the device and redraws through refreshPageUi(true).
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {

        @Override
        public void doAction(int action, boolean isFirst, Object adtValue) {
            ctrlCmd(action, adtValue);
        }

        @Override
        public void doRefresh() {
            refreshPageUi(true);
        }
    };

    @Override
    public void onItemClick(View v, BaseHolderData holderData) {
        // mOriData holds the SF_CTRL_TYPE_* value set when the item was created.
        int ctrlType = (int)holderData.mOriData;
        // The sound plays before the permission check, so a denied child-lock click still plays
        // it.
        handleSoundPlay(ctrlType);

        if (ctrlType == SF_CTRL_TYPE_CHILD_LOCK) {
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }
        }

        // The local change must come before the command, since ctrlCmd reads the updated status to
        // build it.
        changeLocalDataAndRefreshUi(ctrlType, holderData.extraObj);
        mCmdHandler.onHappened(ctrlType, holderData.extraObj);
    }

    /**
     * 获取模式对应的颜色列表的索引
     *
     * @param workMode 运行模式
     * @return 索引, 详见{@link #mColors}
     */
    private int getModeColorsIdx(byte workMode) {
        // Run mode 0 maps to the hot row, 1 to cold and 2 to aeration; any other value falls back
        // to the off row.
        int idx = COLOR_IDX_OFF;
        switch (workMode) {
           case 0:
               idx = COLOR_IDX_HOT;
                break;
           case 1:
                idx = COLOR_IDX_COLD;
                break;
           case 2:
                idx = COLOR_IDX_AERATION;
                break;
           default:
                break;
        }
        return idx;
    }
}
