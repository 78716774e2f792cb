/*
 * Drives the control screen for one Wukong device or a group of them. It shows a circular status
 * panel, a row of extra status icons and a grid of control buttons. A tap first changes the local
 * device model and redraws, then passes the command through mCmdHandler to ctrlCmd. ctrlCmd reads
 * the already-advanced state and sends it through mWukongCtrlImpl. Learnt IR keys are grid items
 * whose type is the key id OR 4096, so taps and long presses on them go to the learn, send and
 * edit dialogs. initDatas must resolve mWukongDev first, because every later refresh reads it
 * unchecked.
 */
package com.galmevo.wukong.ui;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.commonaircon.ui.holder.CmacCtrlHolderData;
import com.galmevo.commonaircon.ui.holder.CmacCtrlTempHolderData;
import com.galmevo.commonaircon.ui.holder.CmacExtraStatHolderData;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.SimpleOnEndScrollListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.impl.IItemLongClickListener;
import com.galmevo.view.recyview.layoutmanager.PercentLinearLayoutManager;
import com.galmevo.view.widget.TmcPanelView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerHelper;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibWukongIrKey;
import com.galmevo.wukong.dev.WukongBranch;
import com.galmevo.wukong.dev.WukongDev;
import com.galmevo.wukong.dev.WukongENHDev;
import com.galmevo.wukong.event.WukongKeyLearnHelper;
import com.galmevo.wukong.event.WukongKeyLearnHelper.Action;
import com.galmevo.wukong.ui.learn.WukongLearnFragment;
import com.galmevo.wukong.ui.learn.WukongLearnIrCodeFragment;
import com.galmevo.wukong.ui.match.WukongEditInfoFragment;

import java.util.ArrayList;
import java.util.List;

public class WukongControlFragment extends BaseFragment implements
        KitEventHandler,
        IItemClickListener<BaseHolderData>,
        IItemLongClickListener<BaseHolderData>,
        ShortcutPowerHelper.ShortcutPowerUiCallBack {
    /**
     * Six rows of {top, bottom} colours built in initField, indexed by the COLOR_IDX_* constants
     * and handed whole to the panel.
     */
    private int[][] mColors; // 颜色配置

    private TmcPanelView mWkPanel;
    private RecyclerView mExtraList;
    private RecyclerView mCtrlList;
    private View mViewArrow;
    private BaseRecyclerAdapter mExtraListAdapter;
    private BaseRecyclerAdapter mCtrlListAdapter;

    /**
     * Holders from the last grid build, reused by getCtrlDataFromList so each built-in button
     * keeps one holder across refreshes.
     */
    private List<BaseHolderData> mCtrlDataList = new ArrayList<>();
    /**
     * Created lazily once in initOrRefreshWheelTempData, then only refreshed with the current
     * temperature and power.
     */
    private CmacCtrlTempHolderData mTempWheelData;

    private ShortcutPowerHelper mShortcutPowerHelper; // 快捷开关
    private CommSoundHelper mCommSoundHelper; // 声音播放

    private WukongDev mWukongDev;

    /**
     * Taken from the branch or the single device in initDatas, and read by the shortcut button and
     * panel timer code.
     */
    private ShortcutPowerImpl mShortcutPowerImpl;
    /**
     * Command target: the WukongBranch itself for group control, otherwise the same object as
     * mWukongDev.
     */
    private AcCtrlInterface mWukongCtrlImpl;

    /**
     * Built-in grid item types are stored in each holder's mOriData; all of them are below
     * SF_CTRL_TYPE_CUSTOM_MASK.
     */
    private final static int SF_CTRL_TYPE_SHORTCUT = 1; // 快捷
    private final static int SF_CTRL_TYPE_POWER = 2; // 开关
    private final static int SF_CTRL_TYPE_WIND_DIRECTION = 3; // 风向
    private final static int SF_CTRL_TYPE_TIMER = 4; // 定时
    private final static int SF_CTRL_TYPE_MODE = 5; // 模式
    private final static int SF_CTRL_TYPE_WIND = 6; // 风速
    private final static int SF_CTRL_TYPE_ADD = 7; // 添加
    private final static int SF_CTRL_TYPE_TEMP = 8; // 温度

    /**
     * 自定义控制按钮（ir码相关）的类型掩码
     */
    private final static int SF_CTRL_TYPE_CUSTOM_MASK = 4096;

    /**
     * Row indexes into mColors, chosen by refreshPanelColor and getModeColorsIdx.
     */
    private static final int COLOR_IDX_OFF = 0;
    private static final int COLOR_IDX_COLD = 1;
    private static final int COLOR_IDX_HOT = 2;
    private static final int COLOR_IDX_HUM = 3;
    private static final int COLOR_IDX_AUTO = 4;
    private static final int COLOR_IDX_WIND = 5;

    @Override
    protected void setContent() {
        setContentView(R.layout.wukg_fragment_control);
    }

    @Override
    protected void initField() {
        // mShortcutPowerHelper is created here, so lifecycle callbacks can call it without a null
        // check; onDestroy still checks.
        mCommSoundHelper = CommSoundHelper.getInstance();
        mShortcutPowerHelper = new ShortcutPowerHelper();
        mShortcutPowerHelper.setUiCallBack(this);

        mColors = new int[][]{
                { getColor(R.color.cmac_panel_off_top), getColor(R.color.cmac_panel_off_bottom) },    // 关机
                { getColor(R.color.cmac_panel_cold_top), getColor(R.color.cmac_panel_cold_bottom) }, // 制冷
                { getColor(R.color.cmac_panel_hot_top), getColor(R.color.cmac_panel_hot_bottom) },  // 制热
                { getColor(R.color.cmac_panel_hum_top), getColor(R.color.cmac_panel_hum_bottom) },  // 除湿
                { getColor(R.color.cmac_panel_auto_top), getColor(R.color.cmac_panel_auto_bottom) }, // 自动
                { getColor(R.color.cmac_panel_wind_top), getColor(R.color.cmac_panel_wind_bottom) }  // 送风
        };

        if (mShowTitle) {
            setTitle(R.string.wukg_device_name);
        }
    }

    @Override
    protected boolean initDatas() {
        // A WukongBranch means group control: the branch supplies the prime device and shortcut
        // impl, and commands go to the branch itself.
        BranchDev curDev = getBranchDev();
        WukongDev dev = null;
        if (curDev instanceof WukongBranch) {
            WukongBranch branch = (WukongBranch) curDev;
            dev = branch.getPrimeDev();
            mShortcutPowerImpl = branch.getShortcutPowerImpl();
            mWukongCtrlImpl = branch;
            if (null != dev) {
                mWukongDev = dev;
            }
        } else {
            // Single-device path: the device is looked up by mHandle and cast to WukongDev, and
            // the shortcut impl and command target both come from it.
            dev = (WukongDev) UiShareData.sApiFactory.getDev(mHandle);
            if (null != dev) {
                mWukongDev = dev;
                mShortcutPowerImpl = mWukongDev.getShortcutPowerImpl();
                mWukongCtrlImpl = dev;
            }
        }
        // True only when a device was resolved; in the branch case mWukongCtrlImpl is set even
        // when the prime device is null.
        return dev != null;
    }
    /**
     * 设置群组控制界面的UI显示
     */
    private void setCtrlPanelSupportUi() {
        // Called only for group control from initView; if the prime device supports control,
        // nothing changes. Otherwise a fixed error bar is shown and the page is dimmed.
        if (mWukongDev.isSupportControl()) {
            return;
        }
        setErrorInfoEnable(true);
        getErrorInfoBar().setFixErrorInfo(getStringSafely(R.string.cmac_web_ctrl));
        setErrorInfoDimEnable(true, null);
    }

    @Override
    protected void initView() {
        mWkPanel = (TmcPanelView) findViewById(R.id.wukg_tmc_panel);
        mExtraList = (RecyclerView) findViewById(R.id.wukg_extra_info_list);
        mCtrlList = (RecyclerView) findViewById(R.id.wukg_control_list);
        mViewArrow = findViewById(R.id.wukg_iv_arrow);

        mExtraListAdapter = SimpleAdapterHelper.recyclerAdapter();
        mCtrlListAdapter = SimpleAdapterHelper.recyclerAdapter();

        // Extra status list scrolls horizontally with a 1/3 factor on its layout manager. The
        // control grid has three columns, with span sizes looked up through the adapter.
        LinearLayoutManager llManager = new PercentLinearLayoutManager(getContext(), 1 / 3f);
        llManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        GridLayoutManager glManager = new GridLayoutManager(getContext(), 3);
        glManager.setSpanSizeLookup(new SimpleGridSpan(mCtrlListAdapter, 3));

        mExtraList.setLayoutManager(llManager);
        mCtrlList.setLayoutManager(glManager);
        mCtrlList.addItemDecoration(new SimpleItemDecoration(getContext()));
        // Item animators are turned off on both lists, so updateAndNotifyData redraws items
        // without change animations.
        mExtraList.setItemAnimator(null);
        mCtrlList.setItemAnimator(null);
        mExtraList.setAdapter(mExtraListAdapter);
        mCtrlList.setAdapter(mCtrlListAdapter);
        mCtrlList.addOnScrollListener(new SimpleOnEndScrollListener(mCtrlList) {

            @Override
            public void onEndScroll(boolean endTail) {
                // The arrow is shown only while the grid is not at its tail end.
                mViewArrow.setVisibility(endTail ? View.INVISIBLE : View.VISIBLE);
            }
        });

        mWkPanel.setDefStatText(getStringSafely(R.string.cmac_power_off));
        mWkPanel.setColors(mColors);
        // Room humidity appears only for WukongENHDev, the same test refreshPanelRoomTempHum uses
        // before its cast.
        mWkPanel.setRoomHumContentVisible(isSupportHum());
        // Panel temperature scale is fixed at 16 to 30.
        mWkPanel.setTempRang(16.0F, 30.0F);

        if (isGroupControl()) {
            setCtrlPanelSupportUi();
        }
    }

    @Override
    public void onCompatResume() {
        // Group control registers no kit events, so it gets neither the refresh (4) nor the
        // edit-info (1408) events handled in onKitEventReceived.
        if (!isGroupControl()) {
            ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
            ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1408);
        }
        // Reattached here because onCompatPause clears it; while paused the helper has no UI to
        // update.
        mShortcutPowerHelper.setUiCallBack(this);

        super.onCompatResume();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Drops every event registration for this handler at once, pairing with both registerEvent
        // calls in onCompatResume.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        mShortcutPowerHelper.setUiCallBack(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mShortcutPowerHelper) {
            // Releases the helper and detaches the callback so it cannot touch views after
            // destruction.
            mShortcutPowerHelper.release();
            mShortcutPowerHelper.setUiCallBack(null);
        }

    }

    @Override
    public void onItemClick(View view, BaseHolderData holder) {
        // Every grid holder carries its Integer type in mOriData; the sound is chosen before any
        // state change, so power sounds reflect the state before the toggle.
        int type = ((Integer)holder.mOriData).intValue();
        handleSoundPlay(type);
        // Custom keys and the add button skip the local model change and mCmdHandler, and go
        // straight to the learn/send logic.
        if (type >= SF_CTRL_TYPE_CUSTOM_MASK) {
            ctrlCustomKeyCmd(type);
            return;
        }
        // Order matters: the local model is advanced first, and ctrlCmd later sends the device's
        // current value, e.g. after changeNextPower it sends the toggled power.
        changeLocalDataAndRefreshUi(type, holder.extraObj);
        mCmdHandler.onHappened(type, holder.extraObj);
    }

    @Override
    protected void refreshPageUi(boolean depthRefresh) {
        // Full refresh of all three areas; the grid rebuild also refreshes each button's enabled
        // state from the current power.
        super.refreshPageUi(depthRefresh);
        refreshCirclePanel(false);
        refreshExtraList();
        initOrRefreshCtrlList();

        checkDevOffline(mWukongDev);
    }

    private void refreshExtraList() {
        // The three status holders are rebuilt from scratch on every refresh.
        mExtraListAdapter.updateAndNotifyData(getExtraStatList());
    }

    /**
     * isModelChanged is true only after a mode tap, so the panel knows the mode itself changed.
     */
    private void refreshCirclePanel(boolean isModelChanged) {
        boolean powerState = mWukongDev.getPower();
        refreshPanelRoomTempHum();
        refreshPanelColor(powerState);
        refreshPanelPowerTxt(powerState, isModelChanged);
        refreshPanelShortcut(powerState);
    }

    private void refreshPanelRoomTempHum() {
        // Room temperature is cast to int, so a fractional reading is cut toward zero before
        // display.
        mWkPanel.setRoomTemp((int) mWukongDev.getRoomTemp());
        if (isSupportHum()) {
            mWkPanel.setRoomHum(((WukongENHDev)mWukongDev).getRoomHum());
        }
    }

    private void refreshPanelColor(boolean isPower) {
        // When powered off the panel uses the off colours whatever the mode; otherwise the mode
        // picks the row.
        int index = isPower ? getModeColorsIdx(mWukongDev.getMode()) : COLOR_IDX_OFF;
        mWkPanel.setPanelStat(isPower, index);
    }

    private void refreshPanelPowerTxt(boolean isPower, boolean isModelChanged) {
        int index = isPower ? getModeColorsIdx(mWukongDev.getMode()) : COLOR_IDX_OFF;
        // The same colour index is computed as in refreshPanelColor. This method also pushes the
        // set temperature, which is why temperature changes call it alone.
        String modeTxt = mWukongDev.parseModeDesc();
        mWkPanel.setPanelMode(isModelChanged, index, modeTxt);
        mWkPanel.setTempValue(mWukongDev.getTemp());
    }

    private void refreshPanelShortcut(boolean isPower) {
        // The timer area is hidden when shortcut power is unsupported; when it is supported,
        // updateShortcutTimerUi later shows it only while time is left.
        mWkPanel.setTimeContentVisible(mShortcutPowerImpl.isSupportShortcutPower());
        if (mShortcutPowerImpl.isSupportShortcutPower()) {
            mShortcutPowerHelper.updateShortcutPower(isPower, mShortcutPowerImpl);
        }
    }

    private boolean isSupportHum() {
        return mWukongDev instanceof WukongENHDev;
    }

    private List<BaseHolderData> getExtraStatList() {
        // Three status icons in a fixed order: child lock, fan and wind speed.
        List<BaseHolderData> extraDataList = new ArrayList<>();
        CmacExtraStatHolderData extraData = new CmacExtraStatHolderData();
        extraData.mIcRes = R.drawable.cmac_level_list_mode_childclock;
        extraData.mLevel = getChildLockLevel();
        // Child lock is highlighted only when supported and the lock byte is non-zero.
        extraData.mSelected = mWukongDev.isSupportChildLock() && mWukongDev.getChildLock() != 0;
        extraDataList.add(extraData);

        extraData = new CmacExtraStatHolderData();
        extraData.mIcRes = R.drawable.cmac_ic_mode_fan;
        // The fan icon is highlighted only when wind direction is 0 and power is on.
        extraData.mSelected = mWukongDev.getWindDirect() == 0 && mWukongDev.getPower();
        extraDataList.add(extraData);

        extraData = new CmacExtraStatHolderData();
        extraData.mIcRes = R.drawable.cmac_level_list_mode_speed;
        // The speed icon's level is the raw wind value, and it is highlighted whenever power is
        // on.
        extraData.mLevel = mWukongDev.getWind();
        extraData.mSelected = mWukongDev.getPower();
        extraDataList.add(extraData);

        return extraDataList;
    }

    private int getChildLockLevel() {
        // Lock bytes 0 and 1 map to level 0; any other byte, including negatives, maps to level 1.
        int level = 1;
        byte lock = mWukongDev.getChildLock();
        if (lock == 0 || lock == 1) {
            level = 0;
        }
        return level;
    }

    private void initOrRefreshCtrlList() {
        // Grid order: temperature wheel, shortcut, power, wind direction, timer-or-first-key slot,
        // mode, wind speed, then the remaining custom keys and the add button.
        List<BaseHolderData> dataList = new ArrayList<>();
        CmacCtrlHolderData ctrlHData = null;

        dataList.add(initOrRefreshWheelTempData());// 温度

        ctrlHData = getCtrlDataFromList(SF_CTRL_TYPE_SHORTCUT);
        // The shortcut icon is re-read on every build because it flips with power state; the
        // enabled flag follows shortcut support.
        ctrlHData.mEnable = mShortcutPowerImpl.isSupportShortcutPower();
        ctrlHData.mImgRes = getWkCtrlPanelIc(SF_CTRL_TYPE_SHORTCUT);
        dataList.add(ctrlHData);// 快捷开关

        ctrlHData = getCtrlDataFromList(SF_CTRL_TYPE_POWER);
        ctrlHData.mEnable = true;
        dataList.add(ctrlHData);// 开关

        ctrlHData = getCtrlDataFromList(SF_CTRL_TYPE_WIND_DIRECTION);
        // Wind direction, mode, wind speed and the temperature wheel are enabled only while
        // powered; power is always enabled.
        ctrlHData.mEnable = mWukongDev.getPower();
        dataList.add(ctrlHData);// 风向

        setTimerItemPosition(dataList);// 定时

        ctrlHData = getCtrlDataFromList(SF_CTRL_TYPE_MODE);
        ctrlHData.mEnable = mWukongDev.getPower();
        dataList.add(ctrlHData);// 模式

        ctrlHData = getCtrlDataFromList(SF_CTRL_TYPE_WIND);
        ctrlHData.mEnable = mWukongDev.getPower();
        dataList.add(ctrlHData);// 风速
        setCustomKeyItem(dataList);

        // The shared list is replaced only after the new list is complete, because
        // getCtrlDataFromList searches mCtrlDataList while it is being built.
        mCtrlDataList.clear();
        mCtrlDataList.addAll(dataList);
        mCtrlListAdapter.updateAndNotifyData(mCtrlDataList);

    }

    /**
     *
     * 设置定时按钮的位置 若无快照学习键则填充定时按钮，否则填充快照学习按钮
     *
     * @param dataList 控制列表集合
     */
    private void setTimerItemPosition(List<BaseHolderData> dataList) {
        // Without snapshot learning, or in group control, this slot holds the timer button.
        // Otherwise it holds the first learnt key, or the add button when there are no keys.
        ClibWukongIrKey[] keys = mWukongDev.getAllIrKeys();
        if (!mWukongDev.isSupportSnapshotLearn() || isGroupControl()) {
            //设置定时按钮
            CmacCtrlHolderData ctrlHData = getCtrlDataFromList(SF_CTRL_TYPE_TIMER);
            ctrlHData.mEnable = true;
            dataList.add(ctrlHData);
        } else {
            //设置自定义ir码按钮中的快照按钮
            if (null != keys && keys.length > 0) {
                dataList.add(buildCustomCtrlKeyData(keys[0]));
            } else {
                CmacCtrlHolderData sctrlHData = getCtrlDataFromList(SF_CTRL_TYPE_CUSTOM_MASK);
                sctrlHData.mEnable = true;
                dataList.add(sctrlHData);
            }
        }
    }

    /**
     *
     * 设置自定义ir码学习的控制按钮。
     * 包括，自定义ir码按钮、添加按钮
     *
     * @param dataList 控制列表集合
     */
    private void setCustomKeyItem(List<BaseHolderData> dataList) {
        // Pairs with setTimerItemPosition: that slot already took keys[0] or the add button. So
        // with no keys this returns early and the add button appears once.
        if (!mWukongDev.isSupportSnapshotLearn() || isGroupControl()) {
            return;
        }
        ClibWukongIrKey[] keys = mWukongDev.getAllIrKeys();
        if (null == keys || keys.length < 1) {
            return;
        }
        //设置自定义ir码按钮
        for (int i = 1; i < keys.length; i++) {
            dataList.add(buildCustomCtrlKeyData(keys[i]));
        }
        //设置添加ir码按钮
        CmacCtrlHolderData ctrlHData = getCtrlDataFromList(SF_CTRL_TYPE_CUSTOM_MASK);
        ctrlHData.mEnable = true;
        dataList.add(ctrlHData);
    }

    private CmacCtrlTempHolderData initOrRefreshWheelTempData() {
        // The callback is attached only once, so the wheel keeps the same listener across
        // refreshes.
        if (null == mTempWheelData) {
            mTempWheelData = new CmacCtrlTempHolderData();
            // A span of 3 fills the whole row of the three-column grid.
            mTempWheelData.mItemSpanSize = 3;
            mTempWheelData.mOriData = SF_CTRL_TYPE_TEMP;
            mTempWheelData.mTempCallBack = new CmacCtrlTempHolderData.WheelTempSelectCallBack() {

                @Override
                public void onTempValueChaged(float temp, boolean change) {
                    // A command is queued only when change is true, but the local temperature and
                    // panel text are updated on every callback.
                    if (change) {
                        mCmdHandler.onHappened(SF_CTRL_TYPE_TEMP, temp);
                    }
                    changeLocalDataAndRefreshUi(SF_CTRL_TYPE_TEMP, temp);
                }
            };
        }

        mTempWheelData.mTemp = mWukongDev.getTemp();
        mTempWheelData.mEnable = mWukongDev.getPower();
        mTempWheelData.notifyDataChanged();
        return mTempWheelData;
    }

    private CmacCtrlHolderData getCtrlDataFromList(int type) {
        // A holder is matched by its Integer type. Custom key holders are built fresh by
        // buildCustomCtrlKeyData and never looked up here, except the add button with type 4096.
        for (BaseHolderData data : mCtrlDataList) {
            int tempType = (Integer)data.mOriData;
            if (tempType == type) {
                data.notifyDataChanged();
                return (CmacCtrlHolderData) data;
            }
        }
        CmacCtrlHolderData data = new CmacCtrlHolderData();

        // Only power and wind direction get long-press handling among built-in buttons;
        // onItemLongClick uses it for the calibration dialogs.
        if (type == SF_CTRL_TYPE_POWER || type == SF_CTRL_TYPE_WIND_DIRECTION) {
            data.mItemLongClickListener = this;
        }

        data.mOriData = type;
        data.mImgRes = getWkCtrlPanelIc(type);
        data.mItemClickListener = this;
        return data;
    }

    /**
     *
     * 根据ir码创建自定义ir码控制按钮
     *
     * @param irKey 用于创建自定义ir码按钮
     * @return 自定义ir码控制按钮数据
     */
    private CmacCtrlHolderData buildCustomCtrlKeyData(@NonNull ClibWukongIrKey irKey) {
        // Custom key holders are created anew on every grid build and carry the key name as text
        // instead of an icon.
        CmacCtrlHolderData data = new CmacCtrlHolderData();
        data.mOriData = maskeCustomKeyId(irKey.mId);
        data.mItemClickListener = this;
        data.mItemLongClickListener = this;
        data.mText = irKey.getName();
        data.mEnable = true;
        return data;
    }

    private int getWkCtrlPanelIc(int type) {
        // Unlisted types, including the add button (4096), fall back to the add icon.
        int value = R.drawable.cmac_ic_ctrl_add;
        switch (type) {
            case SF_CTRL_TYPE_POWER:
                value = R.drawable.cmac_ic_ctrl_power;
                break;
            case SF_CTRL_TYPE_TIMER:
                value = R.drawable.cmac_ic_ctrl_timer;
                break;
            case SF_CTRL_TYPE_WIND_DIRECTION:
                value = R.drawable.cmac_ic_ctrl_fan;
                break;
            case SF_CTRL_TYPE_MODE:
                value = R.drawable.cmac_ic_ctrl_mode;
                break;
            case SF_CTRL_TYPE_WIND:
                value = R.drawable.cmac_ic_ctrl_speed;
                break;
            case SF_CTRL_TYPE_SHORTCUT:
                // When power is on the shortcut button shows the timer-off icon, and when off the
                // timer-on icon.
                value = mWukongDev.getPower()
                        ? R.drawable.cmac_ic_ctrl_timer_off : R.drawable.cmac_ic_ctrl_timer_on;
                break;
        }
        return value;
    }

    /**
     * Bridges taps to commands: doAction forwards each command to ctrlCmd, and doRefresh reloads
     * data and UI.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {

        @Override
        public void doAction(int cmd, boolean isFirst, Object extraObj) {
            ctrlCmd(cmd, extraObj);
        }

        @Override
        public void doRefresh() {
            onRefreshDataAndUiEvent();
        }
    };

    private void ctrlCmd(int cmd, Object obj) {
        // Built-in commands send the model's current value, which changeLocalDataAndRefreshUi has
        // already advanced; only temperature uses the passed object.
        switch (cmd) {
            case SF_CTRL_TYPE_POWER:
                mWukongCtrlImpl.setPower(mWukongDev.getPower());
                break;
            case SF_CTRL_TYPE_WIND_DIRECTION:
                mWukongCtrlImpl.setWindDirect(mWukongDev.getWindDirect());
                break;
            case SF_CTRL_TYPE_TIMER:
                gotoTimerPage();
                break;
            case SF_CTRL_TYPE_MODE:
                mWukongCtrlImpl.setMode(mWukongDev.getMode());
                break;
            case SF_CTRL_TYPE_WIND:
                mWukongCtrlImpl.setWind(mWukongDev.getWind());
                break;
            case SF_CTRL_TYPE_TEMP:
                // Float.byteValue truncates, e.g. 24.5 is sent as 24.
                mWukongCtrlImpl.setTemp(((Float) obj).byteValue());
                break;
            case SF_CTRL_TYPE_SHORTCUT:
                mShortcutPowerHelper.onHappendShortcutPower(mWukongDev.getPower());
                break;
            default:
                // Any other value, such as a masked key id, is handled as a custom key.
                ctrlCustomKeyCmd(cmd);
        }

    }

    /**
     *
     * 自定义ir码控制按钮处理框架
     *
     * @param maskedKeyId 加过掩码处理和的keyid
     */
    private void ctrlCustomKeyCmd(int maskedKeyId) {
        // Exactly 4096 is the add button; values above it are masked key ids. Values below it do
        // nothing here.
        if (maskedKeyId == SF_CTRL_TYPE_CUSTOM_MASK) {
            //此功能对应添加ir码按钮，弹出弹窗提示用户是继续进行ir码学习还是快照学习
            showLearnDialog();
        } else if (maskedKeyId > SF_CTRL_TYPE_CUSTOM_MASK) {
            //这里可能是快照学习常亮按钮，也可能是自定义ir码学习的控制按钮
            byte keyId = getKeyIdFromMaskedId(maskedKeyId);
            // An id that no longer maps to a key is ignored.
            ClibWukongIrKey ir = mWukongDev.getIrKeyById(keyId);
            if (null != ir) {
                if (ir.isLearntKey()) {
                    //已经学习到ir码，则发送控制命令
                    mWukongDev.wukongCtrlLearntKey(keyId);
                } else {
                    //还未学习到ir码，弹出ir码学习页面
                    showLearnIrCodePage(ir.mId);
                }
            }
        }
    }

    private void gotoTimerPage() {
        // Timers are not offered for group control; an alert is shown instead.
        if (isGroupControl()) {
            showAlert(getStringSafely(R.string.bsvw_branch_not_support));
            return;
        }
        CommTimerListFragment.showThisPage(this, mHandle);
    }

    private void changeLocalDataAndRefreshUi(int type, Object obj) {
        switch (type) {
            case SF_CTRL_TYPE_POWER:
                // Power changes the enabled state of most buttons and the panel colours, so the
                // whole page is refreshed.
                mWukongDev.changeNextPower();
                refreshPageUi(false);
                break;
            case SF_CTRL_TYPE_WIND_DIRECTION:
                // Wind direction and wind speed only affect the status icons, so only that list is
                // redrawn.
                mWukongDev.changeNextWindDirect();
                refreshExtraList();
                break;
            case SF_CTRL_TYPE_MODE:
                // Mode changes the panel colour and text, signalled with isModelChanged true.
                mWukongDev.changeNextMode();
                refreshCirclePanel(true);
                break;
            case SF_CTRL_TYPE_WIND:
                mWukongDev.changeNextWind();
                refreshExtraList();
                break;
            case SF_CTRL_TYPE_TEMP:
                float temp = ((Float) obj).floatValue();
                // Cast to byte truncates, e.g. 22.7 becomes 22, matching what ctrlCmd sends.
                mWukongDev.changeLocalTemp((byte) temp);
                refreshPanelPowerTxt(mWukongDev.getPower(), false);
                break;
            default:
                break;
        }
    }

    private void handleSoundPlay(int type) {
        // Power taps choose sound 2 or 3 from the state before toggling. Temperature plays
        // nothing, and every other type plays sound 4.
        if (type == SF_CTRL_TYPE_POWER) {
            if (mWukongDev.getPower()) {
                mCommSoundHelper.playSound(2);
            } else {
                mCommSoundHelper.playSound(3);
            }
        } else if (type != SF_CTRL_TYPE_TEMP) {
            mCommSoundHelper.playSound(4);
        }
    }

    @Override
    public void updateShortcutTimerUi(boolean powerState, int leftTimer) {
        // Called from ShortcutPowerHelper; the timer area is visible only while leftTimer is above
        // zero.
        mWkPanel.setTimeContentVisible(leftTimer > 0);
        mWkPanel.setTimeImgAndText(powerState, ShortcutPowerHelper.buildTimeString(leftTimer));
    }

    protected final int LEVEL_CHILD_LOCAK_ALL = 0;
    protected final int LEVEL_CHILD_LOCAK_EXC_POWER = 1;

    @Override
    public void onKitEventReceived(int event, int handle, int err) {
        // Each event is logged first; err is not used beyond this log.
        UiUtils.Dev.logKitEvent(this, event, handle, err);
        switch (event) {
            case 4:
                // mCmdHandler's doRefresh override reloads data and UI through
                // onRefreshDataAndUiEvent.
                mCmdHandler.doCmdRefresh();
                break;
            case 1408:
                // Opens the edit-info page for this handle.
                WukongEditInfoFragment.showThisPage(getContext(), mHandle, true);
                break;
        }
    }

    /**
     * Opened from a long press on power, only when the device reports isSameCodePower.
     */
    private void showAdjustPowerDialog() {
        StripDialogFragment f = DialogFactory.buildStripDialog(getStringSafely(R.string.wukg_match_same_power_title),
                new String[]{ getStringSafely(R.string.wukg_match_set_power_on),
                        getStringSafely(R.string.wukg_match_set_power_off) },
                new int[] { getColor(R.color.bsvw_strip_text), getColor(R.color.bsvw_strip_text) });
        f.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                // Either choice does nothing without ADMIN permission. The chosen item is matched
                // by its localized text, since the dialog reports the string.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                if (getStringSafely(R.string.wukg_match_set_power_on).equals(item)) {
                    mWukongDev.wukongOnoffAdjust(true);
                } else if (getStringSafely(R.string.wukg_match_set_power_off).equals(item)) {
                    mWukongDev.wukongOnoffAdjust(false);
                }
            }
        });

        f.show(this);
    }

    private void showAdjustWindDirectDialog()
    {
        // Opened from a long press on wind direction, only when isSameCodeWindDirect is true;
        // ADMIN is checked the same way.
        StripDialogFragment f = DialogFactory.buildStripDialog(getStringSafely(R.string.cmac_wind_mode_adjust),
                new String[]{ getStringSafely(R.string.wukg_adjust_wind_direct_on),
                        getStringSafely(R.string.wukg_adjust_wind_direct_off) },
                new int[] { getColor(R.color.bsvw_strip_text), getColor(R.color.bsvw_strip_text) });
        f.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                if (getStringSafely(R.string.wukg_adjust_wind_direct_on).equals(item)) {
                    mWukongDev.wukongAdjustFanState(true);
                } else if (getStringSafely(R.string.wukg_adjust_wind_direct_off).equals(item)) {
                    mWukongDev.wukongAdjustFanState(false);
                }
            }
        });
        f.show(this);
    }

    /**
     *
     * 弹出自定义ir码学习弹窗，用于选择ir码学习途径，即快照学习还是ir码学习
     *
     */
    private void showLearnDialog() {
        StripDialogFragment f = DialogFactory.buildStripDialog(null,
                new String[]{ getStringSafely(R.string.wukg_learn_dialog_title),
                        getStringSafely(R.string.wukg_learn_dialog_wait_title)},
                new int[] { getColor(R.color.bsvw_strip_text), getColor(R.color.bsvw_strip_text) });
        f.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                // The key limit is checked before either learning route, so no page opens once the
                // device is full.
                if (mWukongDev.isKeysNumOutOffLimit()) {
                    showAlert(getStringSafely(R.string.wukg_learn_dialog_out_of_limit));
                    return;
                }
                Action action = null;
                if (getStringSafely(R.string.wukg_learn_dialog_title).equals(item)) {
                    action = Action.LEARN_IR_OR_NAME;
                } else if (getStringSafely(R.string.wukg_learn_dialog_wait_title).equals(item)) {
                    action = Action.SNAPSHOT;
                }
                // Key id 0 is passed for a new key, as opposed to the existing id that
                // showLearnKeyEditDialog passes.
                showModifyKeyPage(action, (byte) 0);
            }
        });
        f.setColorCancel(getColor(R.color.bsvw_strip_text));
        f.show(this);
    }

    /**
     *
     * 展示ir控制按钮相关操作
     *
     * @param keyId 自定义ir码控制按钮的key-id
     */
    private void showLearnKeyEditDialog(final byte keyId) {
        // A key id with no matching key opens no dialog.
        ClibWukongIrKey ir = mWukongDev.getIrKeyById(keyId);
        if (null == ir) {
            return;
        }
        String [] StrArray;
        int [] ColorArray;
        // Snapshot shortcut keys get rename and delete only; other keys also get relearn.
        if (ir.isSnapShortcutKey()) {
            StrArray = new String[]{ getStringSafely(R.string.wukg_edit_learn_key_name),
                    getStringSafely(R.string.common_delete) };
            ColorArray = new int[] { getColor(R.color.bsvw_strip_text), getColor(R.color.comm_red) };
        } else {
            StrArray = new String[]{ getStringSafely(R.string.wukg_edit_learn_key_name),
                    getStringSafely(R.string.wukg_edit_learn_key_relearn),
                    getStringSafely(R.string.common_delete) };
            ColorArray = new int[] { getColor(R.color.bsvw_strip_text),
                    getColor(R.color.bsvw_strip_text), getColor(R.color.comm_red) };
        }
        StripDialogFragment f = DialogFactory.buildStripDialog(null,
                StrArray, ColorArray);
        f.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                // Delete and rename run as chosen; only relearn checks ADMIN permission here.
                if (getStringSafely(R.string.common_delete).equals(item)) {
                    mWukongDev.wukongDeleteKey(keyId);
                } else if (getStringSafely(R.string.wukg_edit_learn_key_name).equals(item)) {
                    showModifyKeyPage(Action.LEARN_IR_OR_NAME, keyId);
                } else if (getStringSafely(R.string.wukg_edit_learn_key_relearn).equals(item)) {
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        return;
                    }
                    showLearnIrCodePage(keyId);
                }
            }
        });
        f.setColorCancel(getColor(R.color.bsvw_strip_text));
        f.show(this);
    }

    /**
     *
     * 自定义ir码相关操作
     *
     * @param action 操作类型
     * @param keyId 自定义ir码控制按钮的key-id
     */
    private void showModifyKeyPage(Action action, byte keyId) {
       // A page opens only when buildInstance returns a helper.
       WukongKeyLearnHelper mHelper = WukongKeyLearnHelper.buildInstance(mHandle, action, keyId);
       if (null !=mHelper) {
           WukongLearnFragment.showThisPage(getContext(), mHelper);
       }
    }

    /**
     *
     * 自定义ir码学习，<b>学习ir发射码</b>
     * <p>
     * <b>注意：</b>如果仅是想修改自定义ir码控制按钮的名称，则不能使用该页面，需要使用showModifyKeyPage
     * </p>
     *
     * @param keyId 自定义ir码控制按钮的key-id
     */
    private void showLearnIrCodePage(byte keyId) {
        // Always uses Action.LEARN_IR, unlike showModifyKeyPage, which takes the action from its
        // caller.
        WukongKeyLearnHelper helper = WukongKeyLearnHelper.buildInstance(mHandle, Action.LEARN_IR, keyId);
        if (helper != null) {
            WukongLearnIrCodeFragment.showThisPage(getContext(), helper);
        }
    }

    @Override
    public boolean onItemLongClick(View view, BaseHolderData holder) {
        // A holder whose mOriData is not an Integer is not consumed.
        if (!(holder.mOriData instanceof Integer)) {
            return false;
        }

        // Group control has no long-press actions.
        if (isGroupControl()) {
            return false;
        }

        int type = ((Integer) holder.mOriData).intValue();
        // Masked custom keys open their edit dialog. The add button (exactly 4096) falls to the
        // switch default and returns false.
        if (type > SF_CTRL_TYPE_CUSTOM_MASK) {
            showLearnKeyEditDialog(getKeyIdFromMaskedId(type));
            return true;
        }

        boolean show = false;
        switch (type) {
            case SF_CTRL_TYPE_POWER:
                show = mWukongDev.isSameCodePower();
                if (show) {
                    showAdjustPowerDialog();
                }
                break;
            case SF_CTRL_TYPE_WIND_DIRECTION:
                show = mWukongDev.isSameCodeWindDirect();
                if (show) {
                    showAdjustWindDirectDialog();
                }
                break;
            default:
                break;
        }

        // True only when a calibration dialog was shown, so unhandled long presses are not
        // consumed.
        return show;

    }

    /**
     *
     * 可以通过该函数将初始keyid转换为掩码处理过的keyid，若已进行掩码处理则不需要再进行调用
     *
     * @param keyId 未经过掩码处理的ir控制按钮键值
     * @return 掩码处理过的keyid
     */
    private int maskeCustomKeyId(byte keyId) {
        // OR sets the mask bit, e.g. key 5 becomes 4101; getKeyIdFromMaskedId reverses it.
        return  (keyId | SF_CTRL_TYPE_CUSTOM_MASK);
    }

    /**
     *
     * 可以通过该函数将掩码处理过的keyid转化为初始keyid
     *
     * @param maskeKeyId 进行掩码处理过的ir控制按钮键值
     * @return 初始keyid
     */
    private byte getKeyIdFromMaskedId(int maskeKeyId) {
        // Clears the mask bit and narrows to byte, e.g. 4101 becomes 5.
        return (byte) (maskeKeyId & (~SF_CTRL_TYPE_CUSTOM_MASK));
    }

    private int getModeColorsIdx(int mode) {
        // Modes 1 to 4 map to cold, dehumidify, fan and heat rows; any other mode uses the auto
        // row.
        int index = COLOR_IDX_AUTO;
        switch (mode) {
            case 1:
                index = COLOR_IDX_COLD;
                break;
            case 2:
                index = COLOR_IDX_HUM;
                break;
            case 3:
                index = COLOR_IDX_WIND;
                break;
            case 4:
                index = COLOR_IDX_HOT;
                break;
            default:
                break;
        }
        return index;
    }

}
