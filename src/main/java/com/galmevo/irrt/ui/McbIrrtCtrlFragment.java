/*
 * Control screen for an IR air conditioner, bound either through a McbIrrtBranch and its prime
 * device or through a slave found by handle. Tapping one of six buttons plays a sound, changes the
 * slave's local state and redraws the panel at once. It then passes the control type to a
 * CommCmdHandler, whose doAction sends the slave's new value through mWukongCtrlImpl. Kit event 4,
 * registered only while resumed, leads to a refresh that re-runs initDatas and redraws. A single
 * device without a matched code gets a dialog leading to the match page, both on first showing and
 * on each tap.
 */
package com.galmevo.irrt.ui;

import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.commonaircon.ui.match.CmacCodeMatchFragment;
import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.irrt.R;
import com.galmevo.irrt.dev.McbIrrtBranch;
import com.galmevo.irrt.dev.McbIrrtSlave;
import com.galmevo.irrt.ui.holder.PanelListItemHolderData;
import com.galmevo.irrt.utils.IrrtUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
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

public class McbIrrtCtrlFragment extends BaseFragment implements KitEventHandler, IItemClickListener<BaseHolderData> {
    /**
     * Control type ids; each is stored as its list item's mOriData and drives the click, command,
     * icon, text and sound mappings.
     */
    private static final int SF_CTRL_TYPE_POWER_ON = 1;
    private static final int SF_CTRL_TYPE_POWER_OFF = 2;
    private static final int SF_CTRL_TYPE_MODE = 3;
    private static final int SF_CTRL_TYPE_WIND = 4;
    private static final int SF_CTRL_TYPE_TEMP_UP = 5;
    private static final int SF_CTRL_TYPE_TEMP_DOWN = 6;

    /**
     * Row indexes into mColors, where each row holds a top and bottom colour for the panel.
     */
    private static final int COLOR_IDX_DEF = 0;
    private static final int COLOR_IDX_COLD = 1;
    private static final int COLOR_IDX_HOT = 2;
    private static final int COLOR_IDX_HUM = 3;
    private static final int COLOR_IDX_AUTO = 4;
    private static final int COLOR_IDX_WIND = 5;

    private TmcPanelView mWkPanel;
    private RecyclerView mCtrlList;
    private BaseRecyclerAdapter mCtrlListAdapter;

    private List<BaseHolderData> mCtrlDataList = new ArrayList<>();

    private McbIrrtSlave mIrrtSlave;
    /**
     * Target of outgoing commands: the branch when the page has a McbIrrtBranch, otherwise the
     * same object as mIrrtSlave.
     */
    private AcCtrlInterface mWukongCtrlImpl;
    private LevelListDrawable mLevelSpeedDrawable;
    private int[][] mColors;

    private CommSoundHelper mCommSoundHelper;

    @Override
    protected void initField() {
        mCommSoundHelper = CommSoundHelper.getInstance();

        // Rows follow the COLOR_IDX order, so row 0 is the off pair and row 5 the wind pair.
        mColors = new int[][]{
                {getColor(R.color.cmac_panel_off_top), getColor(R.color.cmac_panel_off_bottom)},
                {getColor(R.color.cmac_panel_cold_top), getColor(R.color.cmac_panel_cold_bottom)},
                {getColor(R.color.cmac_panel_hot_top), getColor(R.color.cmac_panel_hot_bottom)},
                {getColor(R.color.cmac_panel_hum_top), getColor(R.color.cmac_panel_hum_bottom)},
                {getColor(R.color.cmac_panel_auto_top), getColor(R.color.cmac_panel_auto_bottom)},
                {getColor(R.color.cmac_panel_wind_top), getColor(R.color.cmac_panel_wind_bottom)},
        };

        if (mShowTitle) {
            setTitle(R.string.irrt_dev_name);
        }
    }

    @Override
    protected boolean initDatas() {
        BranchDev branch = getBranchDev();
        if (branch instanceof McbIrrtBranch) {
            McbIrrtBranch wkBranch = (McbIrrtBranch) branch;
            McbIrrtSlave primeDev = wkBranch.getPrimeDev();
            // Set even when the prime device is null, in which case mIrrtSlave keeps any value
            // from an earlier call.
            mWukongCtrlImpl = wkBranch;
            if (primeDev != null) {
                mIrrtSlave = primeDev;
            }
            return primeDev != null;
        } else {
            McbIrrtSlave wukongDev = IrrtUtils.findIrrtSlave(mHandle);
            if (wukongDev != null) {
                mIrrtSlave = wukongDev;
                mWukongCtrlImpl = wukongDev;
            }
            // Returns mIrrtSlave rather than wukongDev, so a slave found by an earlier call still
            // counts as success.
            return mIrrtSlave != null;
        }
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

        // Three-column grid; SimpleGridSpan asks the adapter how many of the 3 spans each item
        // takes.
        PercentGridLayoutManager layoutManager = new PercentGridLayoutManager(getContext(), 3, .5f);
        layoutManager.setSpanSizeLookup(new SimpleGridSpan(mCtrlListAdapter, 3));
        mCtrlList.setLayoutManager(layoutManager);
        mCtrlList.addItemDecoration(new SimpleItemDecoration(getContext()));
        // With no item animator, notifyDataChanged on a button redraws it without the default
        // change animation.
        mCtrlList.setItemAnimator(null);
        mCtrlList.setAdapter(mCtrlListAdapter);

        // The panel receives this same drawable, so setLevel in refreshSpeedMode changes what the
        // panel shows.
        mLevelSpeedDrawable = (LevelListDrawable) ThemeManager.getDrawable(R.drawable.cmac_level_list_mode_speed);

        mWkPanel.setTimeImgDrawable(mLevelSpeedDrawable);
        // The panel displays temperatures from 16 to 30.
        mWkPanel.setTempRang(16f, 30f);
        mWkPanel.setColors(mColors);
        mWkPanel.setRoomHumContentVisible(false);
        mWkPanel.setRoomTempContentVisible(false);
        mWkPanel.setRotateAnimEnable(false);
        mWkPanel.setTimeContentVisible(true);
        initCtrlList();

        postShowMatchDialog();
    }

    /**
     * Returns the existing item for ctrlType and marks it changed, or builds a new one that is not
     * yet in mCtrlDataList. On the first initCtrlList the list is empty, so every call builds.
     */
    private PanelListItemHolderData getCtrlDataFromList(int ctrlType) {
        for (BaseHolderData data : mCtrlDataList) {
            int dType = (Integer) data.mOriData;
            if (dType == ctrlType) {
                data.notifyDataChanged();
                return (PanelListItemHolderData) data;
            }
        }

        PanelListItemHolderData holderData = new PanelListItemHolderData(getCtrlIcRes(ctrlType), getCtrlStrDesc(ctrlType));
        holderData.mOriData = ctrlType;
        holderData.mItemClickListener = this;
        return holderData;
    }

    @Override
    public void onCompatResume() {
        // Registers for event 4 on this page's handle; onCompatPause removes the registration, so
        // events arrive only while resumed.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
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

        if (isGroupControl()) { // 群组默认都是关的
            mWkPanel.setDefStatText(getStringSafely(R.string.cmac_power_off));
        } else {
            // For a single device, the default text is power-off when the code is invalid or
            // present, and the no-match text only when neither holds.
            mWkPanel.setDefStatText(getStringSafely(mIrrtSlave.isIrtInvalid() || mIrrtSlave.hasIrtCode() ?
                    R.string.cmac_power_off : R.string.irrt_no_match));
        }

        // A single device whose code is invalid or missing, or any device that is powered off,
        // gets an inactive panel with the timer hidden. Groups skip the code checks but still read
        // mIrrtSlave.
        if (!isGroupControl() && (mIrrtSlave.isIrtInvalid() || !mIrrtSlave.hasIrtCode())
                || !mIrrtSlave.getPower()) {
            mWkPanel.setTimeContentVisible(false);
            mWkPanel.setPanelStat(false, 0);
        } else {

            // Active path: the colour comes from the mode, then the speed icon, temperature and
            // mode text are refreshed without animation.
            mWkPanel.setTimeContentVisible(true);
            mWkPanel.setPanelStat(true, getModeColorsIdx(mIrrtSlave.getMode()));
            refreshSpeedMode();
            refreshTempValue();
            refreshPanelMode(false);
        }
    }

    private void refreshTempValue() {
        mWkPanel.setTempValue(mIrrtSlave.getTemp());
    }

    private void refreshPanelMode(boolean withAnim) {
        int colorIdx = getModeColorsIdx(mIrrtSlave.getMode());
        String panelModeDesc = AcUiUtil.parseModeDesc(mIrrtSlave.getMode());
        mWkPanel.setPanelMode(withAnim, colorIdx, panelModeDesc);
    }

    private void refreshSpeedMode() {
        byte speedMode = mIrrtSlave.getWind();
        // Only wind values 0 to 3 become drawable levels; any other value leaves the previous
        // level showing.
        if (speedMode >= 0 && speedMode <= 3) {
            mLevelSpeedDrawable.setLevel(speedMode);
        }
    }

    private void initCtrlList() {
        List<BaseHolderData> list = new ArrayList<>();
        list.add(getCtrlDataFromList(SF_CTRL_TYPE_WIND));
        list.add(getCtrlDataFromList(SF_CTRL_TYPE_POWER_OFF));
        list.add(getCtrlDataFromList(SF_CTRL_TYPE_TEMP_UP));
        list.add(getCtrlDataFromList(SF_CTRL_TYPE_MODE));
        list.add(getCtrlDataFromList(SF_CTRL_TYPE_POWER_ON));
        list.add(getCtrlDataFromList(SF_CTRL_TYPE_TEMP_DOWN));

        // The items were collected before clearing, so on later calls the same objects are
        // re-added in this fixed order.
        mCtrlDataList.clear();
        mCtrlDataList.addAll(list);

        mCtrlListAdapter.updateAndNotifyData(mCtrlDataList);
    }

    @Override
    public void onItemClick(View view, BaseHolderData holderData) {
        // mOriData holds the control type set in getCtrlDataFromList.
        int ctrlType = (Integer) holderData.mOriData;
        // The sound plays before the match check, so a tap that only opens the dialog still
        // sounds.
        handleSoundPlay(ctrlType);

        // Stops only a single device that has no code and is not flagged invalid; groups and
        // invalid codes fall through to the change and command.
        if (!isGroupControl() && (!mIrrtSlave.isIrtInvalid() && !mIrrtSlave.hasIrtCode())) {
            // 弹框，去匹配页
            showGotoMatchPageDialog();
            return;
        }

        // The local state changes first, so ctrlCmd, reached through the handler's doAction, reads
        // the new value; e.g. TEMP_UP at 24 stores 25, then setTemp(25) is sent.
        changeLocalDataAndRefreshUi(ctrlType);
        mCmdHandler.onHappened(ctrlType, null);
    }

    /**
     * Links taps and kit events: doAction sends a command, and doRefresh re-binds the devices and
     * redraws only if initDatas still finds a slave.
     */
    private CommCmdHandler mCmdHandler =  new CommCmdHandler() {
        @Override
        public void doAction(int actionType, boolean isFirst, Object extra) {
            ctrlCmd(actionType);
        }

        @Override
        public void doRefresh() {
            if (initDatas()) {
                refreshPageUi(false);
            }
        }
    };

    /**
     * Sends the value now held by mIrrtSlave rather than the tap itself, so ON and OFF both send
     * the current power and UP and DOWN both send the current temperature. Unknown types send
     * nothing.
     */
    private void ctrlCmd(int ctrlType) {
        switch (ctrlType) {
            case SF_CTRL_TYPE_POWER_ON:
            case SF_CTRL_TYPE_POWER_OFF:
                mWukongCtrlImpl.setPower(mIrrtSlave.getPower());
                break;
            case SF_CTRL_TYPE_MODE:
                mWukongCtrlImpl.setMode(mIrrtSlave.getMode());
                break;
            case SF_CTRL_TYPE_WIND:
                mWukongCtrlImpl.setWind(mIrrtSlave.getWind());
                break;
            case SF_CTRL_TYPE_TEMP_UP:
            case SF_CTRL_TYPE_TEMP_DOWN:
                mWukongCtrlImpl.setTemp(mIrrtSlave.getTemp());
                break;
        }
    }

    private void changeLocalDataAndRefreshUi(int ctrlType) {
        switch (ctrlType) {
            case SF_CTRL_TYPE_POWER_ON:
                mIrrtSlave.changePower(true);
                // Power changes redraw the whole page, since they switch the panel between active
                // and inactive.
                refreshPageUi();
                break;
            case SF_CTRL_TYPE_POWER_OFF:
                mIrrtSlave.changePower(false);
                refreshPageUi();
                break;
            case SF_CTRL_TYPE_MODE:
                mIrrtSlave.changeNextMode();
                // The mode change animates; refreshPageUi redraws it without animation.
                refreshPanelMode(true);
                break;
            case SF_CTRL_TYPE_WIND:
                mIrrtSlave.changeNextWind();
                refreshSpeedMode();
                break;
            case SF_CTRL_TYPE_TEMP_UP:
                // Adds one to the current value, e.g. 24 becomes 25; the byte cast wraps only
                // beyond 127.
                mIrrtSlave.changeLocalTemp((byte) (mIrrtSlave.getTemp() + 1));
                refreshTempValue();
                break;
            case SF_CTRL_TYPE_TEMP_DOWN:
                mIrrtSlave.changeLocalTemp((byte) (mIrrtSlave.getTemp() - 1));
                refreshTempValue();
                break;
        }
    }


    /**
     * 模式到面板颜色索引映射表
     */
    private int getModeColorsIdx(int modeType) {
        // Mode 0 and any value above 4 map to the auto colour; COLOR_IDX_DEF is never returned
        // here, and refreshPageUi passes 0 directly when inactive.
        switch (modeType) {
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

    /**
     * 控制类型到声音映射表
     */
    private void handleSoundPlay(int type) {
        // Sound id 3 for power on, 2 for power off, and 4 for every other control.
        if (type == SF_CTRL_TYPE_POWER_ON) {
            mCommSoundHelper.playSound(3);
        } else if (type == SF_CTRL_TYPE_POWER_OFF) {
            mCommSoundHelper.playSound(2);
        } else {
            mCommSoundHelper.playSound(4);
        }
    }

    /**
     * 首次进入如果当前未匹配码库 则弹框
     */
    private void postShowMatchDialog() {
        // Exits for groups and for devices whose code is invalid or already present, so only an
        // unmatched single device gets the prompt.
        if (isGroupControl() || mIrrtSlave.isIrtInvalid() || mIrrtSlave.hasIrtCode()) {
            return;
        }
        // Posted to a Handler on the current thread's looper, so the dialog appears 100 ms after
        // initView returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showGotoMatchPageDialog();
            }
        }, 100);
    }

    private void showGotoMatchPageDialog() {
        MsgDialogFragment fragment = DialogFactory.buildMsgDialog(
                getStringSafely(R.string.bsvw_comm_remind_tips), 0);

        fragment.setMsgContent(R.string.cmac_unmatch_dialog_msg);
        // The negative button has no listener set here.
        fragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        fragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the match page for this page's handle.
                CmacCodeMatchFragment.showThisPage(getContext(), mHandle);
            }
        });

        fragment.show(this);
    }

    private int getCtrlIcRes(int ctrlType) {
        int iconRes;
        switch (ctrlType) {
            case SF_CTRL_TYPE_POWER_OFF:
                iconRes = R.drawable.irrt_ic_ctrl_off;
                break;
            case SF_CTRL_TYPE_POWER_ON:
                iconRes = R.drawable.irrt_ic_ctrl_on;
                break;
            case SF_CTRL_TYPE_MODE:
                iconRes = R.drawable.irrt_ic_ctrl_mode;
                break;
            case SF_CTRL_TYPE_WIND:
                iconRes = R.drawable.irrt_ic_ctrl_speed;
                break;
            case SF_CTRL_TYPE_TEMP_UP:
                iconRes = R.drawable.irrt_ic_ctrl_temp_up;
                break;
            case SF_CTRL_TYPE_TEMP_DOWN:
                iconRes = R.drawable.irrt_ic_ctrl_temp_down;
                break;
            default:
                // Unknown types fall back to the power-on icon.
                iconRes = R.drawable.irrt_ic_ctrl_on;
                break;
        }

        return iconRes;
    }

    private int getCtrlStrDesc(int ctrlType) {
        int strRes;
        switch (ctrlType) {
            case SF_CTRL_TYPE_POWER_OFF:
                strRes = R.string.cmac_power_shutdown;
                break;
            case SF_CTRL_TYPE_POWER_ON:
                strRes = R.string.cmac_power_turn_on;
                break;
            case SF_CTRL_TYPE_MODE:
                strRes = R.string.cmac_timer_mode;
                break;
            case SF_CTRL_TYPE_WIND:
                strRes = R.string.cmac_timer_wind;
                break;
            case SF_CTRL_TYPE_TEMP_UP:
                strRes = R.string.irrt_temp_up;
                break;
            case SF_CTRL_TYPE_TEMP_DOWN:
                strRes = R.string.irrt_temp_down;
                break;
            default:
                // Unknown types fall back to the power-on text.
                strRes = R.string.cmac_power_turn_on;
                break;
        }
        return strRes;
    }

    @Override
    public void onKitEventReceived(int eventId, int err, int para) {
        UiUtils.Dev.logKitEvent(this, eventId, err, para);

        // Only event 4, the one registered in onCompatResume, is handled; it goes to
        // mCmdHandler.doCmdRefresh, and other ids are only logged.
        switch (eventId) {
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
        }
    }
}
