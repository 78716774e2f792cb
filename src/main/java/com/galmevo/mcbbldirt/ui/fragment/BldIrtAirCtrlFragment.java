/*
 * Drives an air-conditioner page for an infrared remoter slave. A temperature panel shows power,
 * mode, wind and temperature, and a three-column grid holds six control buttons. A button click
 * plays a sound, changes the slave's local state and redraws the affected part of the panel. It
 * then passes the control type to mCmdHandler, whose doAction sends the slave's already updated
 * value through the AcCtrlInterface. Kit event 4 goes through the same handler's refresh path,
 * which reloads the device and redraws the page. When the page is not a group control and the
 * remoter is valid but has no matched code, page start and button clicks lead to a dialog that
 * opens the code matching page.
 */
package com.galmevo.mcbbldirt.ui.fragment;

import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.commonaircon.ui.match.CmacCodeMatchFragment;
import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.irrt.R;
import com.galmevo.irrt.ui.holder.PanelListItemHolderData;
import com.galmevo.mcbbldirt.dev.McbBldIrtSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.layoutmanager.PercentGridLayoutManager;
import com.galmevo.view.widget.TmcPanelView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 空调控制页
 */
public class BldIrtAirCtrlFragment extends BaseFragment implements KitEventHandler,
        IItemClickListener<BaseHolderData> {
    /**
     * Row indexes into mColors; each row holds the top and bottom panel colour for one state.
     */
    private static final int COLOR_IDX_DEF = 0;    // 默认颜色
    private static final int COLOR_IDX_COLD = 1;   // 制冷
    private static final int COLOR_IDX_HOT = 2;    // 制热
    private static final int COLOR_IDX_HUM = 3;    // 除湿
    private static final int COLOR_IDX_AUTO = 4;   // 自动
    private static final int COLOR_IDX_WIND = 5;   // 送风

    private McbBldIrtSlave mIrrtSlave;
    private TmcPanelView mWkPanel;
    private RecyclerView mCtrlList;
    private BaseRecyclerAdapter mCtrlListAdapter;
    private AcCtrlInterface mWukongCtrlImpl;

    private int[][] mColors;
    private LevelListDrawable mLevelSpeedDrawable;
    private CommSoundHelper mCommSoundHelper;

    /**
     * Control types stored as mOriData on each grid item; they select the icon, label, sound,
     * local change and command for that button.
     */
    private static final int SF_CTRL_TYPE_POWER_ON = 0x01;
    private static final int SF_CTRL_TYPE_POWER_OFF = 0x02;
    private static final int SF_CTRL_TYPE_MODE = 0x03;
    private static final int SF_CTRL_TYPE_WIND = 0x04;
    private static final int SF_CTRL_TYPE_TEMP_UP = 0x05;
    private static final int SF_CTRL_TYPE_TEMP_DOWN = 0x06;

    /**
     * doAction runs ctrlCmd for the type given to onHappened; doRefresh reloads the device and
     * redraws only while initDatas still finds a McbBldIrtSlave.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int ctrlType, boolean isFirst, Object ext) {
            ctrlCmd(ctrlType);
        }

        @Override
        public void doRefresh() {
            if (initDatas()) {
                refreshPageUi(false);
            }
        }
    };

    /**
     * Holder items shown in the grid, searched by getCtrlDataFromList so existing items are
     * reused.
     */
    private List<BaseHolderData> mCtrlDataList = new ArrayList<>();

    @Override
    protected void initField() {
        mCommSoundHelper = CommSoundHelper.getInstance();
        // Row order must follow the COLOR_IDX_ constants, since panel state and mode colours are
        // looked up by those indexes.
        mColors = new int[][]{
                // 断电时显示的颜色（默认颜色）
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
                {getColor(R.color.cmac_panel_wind_top), getColor(R.color.cmac_panel_wind_bottom)},};

        // 显示标题
        if (mShowTitle) {
            String bldirtName = ThemeManager.getString(com.galmevo.mcbbldirt.R.string.bldirt_type_air);
            bldirtName = bldirtName + getString(com.galmevo.mcbbldirt.R.string.bldirt_remoter_desc);
            setTitle(bldirtName);
        }

        // The pop menu has a single entry, and a click is recognised by comparing the item title
        // with the same string resource.
        mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopMenu popMenu = new PopMenu(getActivity());
                popMenu.addItem(new PopMenuItem(com.galmevo.mcbgw.R.drawable.cbgw_ctrl_code,
                        getStringSafely(com.galmevo.mcbbldirt.R.string.bldirt_retry_match)));
                popMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                    @Override
                    public void onItemClick(String title) {
                        if (getStringSafely(com.galmevo.mcbbldirt.R.string.bldirt_retry_match).equals(title)) {
                            CmacCodeMatchFragment.showThisPage(getContext(), mHandle);
                        }
                    }
                });
                popMenu.show(v);
            }
        });
    }

    @Override
    protected boolean initDatas() {
        // Returns false when the handle no longer maps to a McbBldIrtSlave; mIrrtSlave then keeps
        // whatever it held before.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if(baseDev == null || !(baseDev instanceof McbBldIrtSlave)){
            return false;
        }
        mIrrtSlave = (McbBldIrtSlave) baseDev;
        // The slave itself is the control interface, so local state and sent commands go to the
        // same object.
        mWukongCtrlImpl = mIrrtSlave;
        return mWukongCtrlImpl != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.irrt_fragment_control);
    }

    @Override
    protected void initView() {
        mWkPanel = (TmcPanelView) findViewById(R.id.irrt_tmc_panel);
        mCtrlList = (RecyclerView) findViewById(R.id.irrt_control_list);

        mCtrlListAdapter = SimpleAdapterHelper.recyclerAdapter();
        PercentGridLayoutManager layoutManager = new PercentGridLayoutManager(getContext(), 3, 0.5f);
        layoutManager.setSpanSizeLookup(new SimpleGridSpan(mCtrlListAdapter, 3));
        mCtrlList.setLayoutManager(layoutManager);
        mCtrlList.addItemDecoration(new SimpleItemDecoration(getContext()));
        // Without an item animator, notifyDataChanged on a reused item redraws it with no change
        // animation.
        mCtrlList.setItemAnimator(null);
        mCtrlList.setAdapter(mCtrlListAdapter);

        // 设置timer的图片
        mLevelSpeedDrawable = (LevelListDrawable) ThemeManager.getDrawable(R.drawable.cmac_level_list_mode_speed);
        mWkPanel.setTimeImgDrawable(mLevelSpeedDrawable);
        // 设置温度范围，空调限定的是16度到30度
        mWkPanel.setTempRang(16, 30);
        // mColors must already be built in initField when this runs.
        mWkPanel.setColors(mColors);
        mWkPanel.setRoomHumContentVisible(false);
        mWkPanel.setRoomTempContentVisible(false);
        mWkPanel.setRotateAnimEnable(false);
        mWkPanel.setTimeContentVisible(true);
        initCtrlList();
        // Reads mIrrtSlave, so initDatas must have set it before this view set-up runs.
        postShowMatchDialog();
    }

    /**
     * Finds an item by its control type; an existing item is marked changed and returned,
     * otherwise a new one is built with this fragment as its click listener. The cast assumes
     * every item's mOriData holds an Integer.
     */
    private PanelListItemHolderData getCtrlDataFromList(int ctrlType) {
        for (BaseHolderData holderData : mCtrlDataList) {
            if ((Integer) holderData.mOriData == ctrlType) {
                holderData.notifyDataChanged();
                return (PanelListItemHolderData) holderData;
            }
        }

        PanelListItemHolderData holderData = new PanelListItemHolderData(
                getCtrlIcRes(ctrlType), getCtrlStrDesc(ctrlType));
        holderData.mOriData = ctrlType;
        holderData.mItemClickListener = this;
        return holderData;
    }

    @Override
    public void onCompatResume() {
        // Kit events reach this page only between resume and pause.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 4);
        super.onCompatResume();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        setTitle(UiUtils.Dev.getDevShowName(mIrrtSlave));
        // A group always shows the power-off text; a single remoter that is valid but has no code
        // shows the no-match text instead.
        if(isGroupControl()){
            mWkPanel.setDefStatText(getStringSafely(R.string.cmac_power_off));
        }else{
            mWkPanel.setDefStatText(getStringSafely(!mIrrtSlave.isIrtInvalid()
                    && !mIrrtSlave.hasIrtCode() ?
                    R.string.irrt_no_match
                    : R.string.cmac_power_off));
        }
        // The panel is active for a group, or for a remoter that is valid and has a code;
        // otherwise it is drawn off with the default colours and no timer area.
        if(isGroupControl() || !(mIrrtSlave.isIrtInvalid() || !mIrrtSlave.hasIrtCode())){
            mWkPanel.setTimeContentVisible(true);
            mWkPanel.setPanelStat(true, getModeColorsIdx(mIrrtSlave.getMode()));
            refreshSpeedMode();
            refreshTempValue();
            refreshPanelMode(false);
        }else{
            mWkPanel.setTimeContentVisible(false);
            mWkPanel.setPanelStat(false, COLOR_IDX_DEF);
        }
    }

    private void refreshTempValue() {
        mWkPanel.setTempValue(mIrrtSlave.getTemp());
    }

    /** 刷新模式 */
    private void refreshPanelMode(boolean anim) {
        final int colorIdx = getModeColorsIdx(mIrrtSlave.getMode());
        String desc = AcUiUtil.parseModeDesc(mIrrtSlave.getMode());
        mWkPanel.setPanelMode(anim, colorIdx, desc);
    }

    private void refreshSpeedMode() {
        byte speed = mIrrtSlave.getWind();
        // Only wind values 0 to 3 set the drawable level; any other value leaves the previous
        // level shown.
        if (speed >= 0 && speed <= 3) {
            mLevelSpeedDrawable.setLevel(speed);
        }
    }

    private void initCtrlList() {
        // 直接格式化显示
        List<BaseHolderData> holderDatas = new ArrayList<>();
        // With three spans per row the grid reads wind, power off, temp up in the first row and
        // mode, power on, temp down in the second.
        holderDatas.add(getCtrlDataFromList(SF_CTRL_TYPE_WIND));    // 风速值
        holderDatas.add(getCtrlDataFromList(SF_CTRL_TYPE_POWER_OFF));   // 关机
        holderDatas.add(getCtrlDataFromList(SF_CTRL_TYPE_TEMP_UP));    // 温度增加
        holderDatas.add(getCtrlDataFromList(SF_CTRL_TYPE_MODE));    // 模式
        holderDatas.add(getCtrlDataFromList(SF_CTRL_TYPE_POWER_ON));     // 开机
        holderDatas.add(getCtrlDataFromList(SF_CTRL_TYPE_TEMP_DOWN));  // 温度降低

        // The items were looked up before clearing, so a second call reuses the same holder
        // objects.
        mCtrlDataList.clear();
        mCtrlDataList.addAll(holderDatas);
        mCtrlListAdapter.updateAndNotifyData(mCtrlDataList);
    }

    @Override
    public void onItemClick(View view, BaseHolderData baseHolderData) {
        // 开始处理按键功能
        int ctrlType = (Integer) baseHolderData.mOriData;
        handleSoundPlay(ctrlType);
        // 群组则直接进行操作
        if(isGroupControl()
                || !(!mIrrtSlave.isIrtInvalid() && !mIrrtSlave.hasIrtCode())){
            // The local change must come first because ctrlCmd sends the value read back from the
            // slave; temp up at 25 stores 26 and then sends 26.
            changeLocalDataAndRefreshUi(ctrlType);
            mCmdHandler.onHappened(ctrlType, null);
        }else{
            showGotoMatchPageDialog();
        }
    }

    /** 命令回调 */
    private void ctrlCmd(int funType) {
        switch (funType) {
            // 开关机
            case SF_CTRL_TYPE_POWER_ON:
            case SF_CTRL_TYPE_POWER_OFF: {
                // Both power types send the power state just set locally, so one call covers
                // turning on and off.
                mWukongCtrlImpl.setPower(mIrrtSlave.getPower());
                break;
            }
            // 模式
            case SF_CTRL_TYPE_MODE: {
                mWukongCtrlImpl.setMode(mIrrtSlave.getMode());
                break;
            }
            // 风速
            case SF_CTRL_TYPE_WIND: {
                mWukongCtrlImpl.setWind(mIrrtSlave.getWind());
                break;
            }
            // 温度调节
            case SF_CTRL_TYPE_TEMP_UP:
            case SF_CTRL_TYPE_TEMP_DOWN: {
                mWukongCtrlImpl.setTemp(mIrrtSlave.getTemp());
                break;
            }
        }
    }

    /** 更新本地数据，以及修改 Ui */
    private void changeLocalDataAndRefreshUi(int funType) {
        switch (funType) {
            case SF_CTRL_TYPE_POWER_ON:
                mIrrtSlave.changePower(true);
                refreshPageUi();
                break;
            case SF_CTRL_TYPE_POWER_OFF:
                mIrrtSlave.changePower(false);
                refreshPageUi();
                break;
            case SF_CTRL_TYPE_MODE:
                // Each mode press advances to the next mode and animates the panel colour change.
                mIrrtSlave.changeNextMode();
                refreshPanelMode(true);
                break;
            case SF_CTRL_TYPE_WIND:
                mIrrtSlave.changeNextWind();
                refreshSpeedMode();
                break;
            case SF_CTRL_TYPE_TEMP_UP:
                // The step is applied without bounds, e.g. 25 becomes 26; the panel was given 16
                // to 30 as its range.
                mIrrtSlave.changeLocalTemp((byte) (mIrrtSlave.getTemp() + 1));
                refreshTempValue();
                break;
            case SF_CTRL_TYPE_TEMP_DOWN:
                mIrrtSlave.changeLocalTemp((byte) (mIrrtSlave.getTemp() - 1));
                refreshTempValue();
                break;
        }
    }


    private void handleSoundPlay(int funType) {
        if (funType == SF_CTRL_TYPE_POWER_ON) {
            // Power on, power off and every other key each use a different sound id.
            mCommSoundHelper.playSound(3);
        } else if (funType == SF_CTRL_TYPE_POWER_OFF) {
            mCommSoundHelper.playSound(2);
        } else {
            mCommSoundHelper.playSound(4);
        }
    }

    private void postShowMatchDialog() {
        // Same unmatched test as in onItemClick: not a group, a valid remoter, and no code.
        if(!isGroupControl()
                && !mIrrtSlave.isIrtInvalid() && !mIrrtSlave.hasIrtCode()){
            // 如果当前未匹配，提示一下
            Handler h = new Handler();
            // Posting with a 100 ms delay shows the dialog after initView has returned rather than
            // during view set-up.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGotoMatchPageDialog();
                }
            }, 100);
        }
    }

    /**
     * 弹出跳转到匹配页面的提示框
     */
    private void showGotoMatchPageDialog() {
        MsgDialogFragment dlg = DialogFactory.buildMsgDialog(
                getStringSafely(R.string.bsvw_comm_remind_tips), 0);

        dlg.setMsgContent(R.string.cmac_unmatch_dialog_msg);
        dlg.setNegativeMsg(R.string.bsvw_comm_cancel);
        // Only the positive button opens the matching page; cancel just closes the dialog.
        dlg.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CmacCodeMatchFragment.showThisPage(getContext(), mHandle);
            }
        });
        dlg.show(BldIrtAirCtrlFragment.this);
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int err) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, err);
        switch (eventId) {
            // 处理数据改变事件
            case 4: {
                mCmdHandler.doCmdRefresh();
                break;
            }
        }
    }

    private @DrawableRes
    int getCtrlIcRes(int spriteCtrlType) {
        // Unknown types fall back to the power-on icon, and getCtrlStrDesc likewise falls back to
        // the power-on label.
        switch (spriteCtrlType) {
            case SF_CTRL_TYPE_POWER_ON:
                return R.drawable.irrt_ic_ctrl_on;
            case SF_CTRL_TYPE_POWER_OFF:
                return R.drawable.irrt_ic_ctrl_off;
            case SF_CTRL_TYPE_MODE:
                return R.drawable.irrt_ic_ctrl_mode;
            case SF_CTRL_TYPE_WIND:
                return R.drawable.irrt_ic_ctrl_speed;
            case SF_CTRL_TYPE_TEMP_UP:
                return R.drawable.irrt_ic_ctrl_temp_up;
            case SF_CTRL_TYPE_TEMP_DOWN:
                return R.drawable.irrt_ic_ctrl_temp_down;
            default:
                return R.drawable.irrt_ic_ctrl_on;
        }
    }

    private @StringRes
    int getCtrlStrDesc(int spriteCtrlType) {
        switch (spriteCtrlType) {
            case SF_CTRL_TYPE_POWER_ON:
                return R.string.cmac_power_turn_on;
            case SF_CTRL_TYPE_POWER_OFF:
                return R.string.cmac_power_shutdown;
            case SF_CTRL_TYPE_MODE:
                return R.string.cmac_timer_mode;
            case SF_CTRL_TYPE_WIND:
                return R.string.cmac_timer_wind;
            case SF_CTRL_TYPE_TEMP_UP:
                return R.string.irrt_temp_up;
            case SF_CTRL_TYPE_TEMP_DOWN:
                return R.string.irrt_temp_down;
            default:
                return R.string.cmac_power_turn_on;
        }
    }

    /** 模式值映射到面板颜色下标 */
    private int getModeColorsIdx(int mode) {
        // Mode 1 maps to cold, 2 to dehumidify, 3 to fan, 4 to heat, and any other value, such as
        // 0, to auto.
        switch (mode) {
            case 1:
                return COLOR_IDX_COLD;
            case 2:
                return COLOR_IDX_HUM;
            case 3:
                return COLOR_IDX_WIND;
            case 4:
                return COLOR_IDX_HOT;
            default:
                return COLOR_IDX_AUTO;
        }
    }
}
