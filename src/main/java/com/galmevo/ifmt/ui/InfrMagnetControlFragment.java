/*
 * Shows and controls one infrared-magnet device: a protect switch, a two-part panel for door and
 * guard state, a battery badge and a history curve grouped by day. initDatas looks up the device
 * by mHandle and caches its info model, history source and parser. refreshPageUi then pushes that
 * model into every view. Switch flips update the model locally and pass through cmdHandler, whose
 * doAction sends the guard command. Device events registered in onCompatResume trigger a history
 * reload, a full data reload or a two-second body-detected display.
 */
package com.galmevo.ifmt.ui;

import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdFragment;
import com.galmevo.history.ui.CommHisRecdCtrlAdapter;
import com.galmevo.ifmt.R;
import com.galmevo.ifmt.data.ClibInfrMagnet;
import com.galmevo.ifmt.dev.InfrMagnetSlave;
import com.galmevo.ifmt.ui.view.InfrMagnetPanel;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.custom.curvescroll.CurveScrollData;
import com.galmevo.view.custom.curvescroll.CurveScrollView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class InfrMagnetControlFragment extends BaseHisRecdFragment<ClibTmGHisRecdItem> implements KitEventHandler {

    /**
     * Local copy of the device info. Once initDatas gets past the type check it is never null,
     * because a blank ClibInfrMagnet replaces a missing one. setDSProtect writes the new defence
     * flag here before any command is sent.
     */
    private ClibInfrMagnet mInfrMagnet;

    /**
     * Reused buffer of date headers and history rows, cleared and refilled on each
     * refreshNewHistory and then handed to the adapter.
     */
    private List<CurveScrollData> mHisRecdList = new ArrayList<CurveScrollData>();
    private CommHisRecdCtrlAdapter mHisRecdAdapter = new CommHisRecdCtrlAdapter();
    private InfrMagnetSlave mSlave;
    private SlashBatteryView mIvPowerSlash;

    private InfrMagnetPanel mInfrPanel;
    private AnimSwitchView mSwitchView;

    @Override
    protected void initField() {
    }

    @Override
    protected boolean initDatas() {

        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // A handle that does not resolve to an InfrMagnetSlave fails here before any field is
        // touched.
        if (dev == null || !(dev instanceof InfrMagnetSlave)) {
            return false;
        }
        InfrMagnetSlave slave = (InfrMagnetSlave) dev;
        mInfrMagnet = slave.getInfrMagnetInfo();
        if(mShowTitle) {
            String name = UiUtils.Dev.getDevShowName(dev);
            mCtrlBarHelper.setTitle(name);
        }

        mHisRecdUI = slave.getHisRecdUiInterface();
        mHisRecdParser = slave.getHisRecdItemParser();
        if(mInfrMagnet==null){
            mInfrMagnet = new ClibInfrMagnet();
        }
        mSlave = slave;
        // True only when both history objects exist, although mSlave and mInfrMagnet are already
        // assigned when this returns false.
        return mHisRecdUI != null && mHisRecdParser != null;
    }


    @Override
    protected void setContent() {
        setContentView(R.layout.ifmt_ctrl_fragment);
    }

    @Override
    protected void initView() {
        CurveScrollView curveScrollView = (CurveScrollView) findViewById(R.id.gatelock_his);
        mIvPowerSlash = (SlashBatteryView) findViewById(R.id.imgv_door_power_slash);
        mInfrPanel = (InfrMagnetPanel) findViewById(R.id.infrmagnet_panel);
        mSwitchView = (AnimSwitchView) findViewById(R.id.gatelock_switch);
        mSwitchView.setmLeftIc(getDrawable(R.drawable.bsvw_switch_unprotected));
        mSwitchView.setmRightIc(getDrawable(R.drawable.bsvw_switch_protected));
        mSwitchView.setmCenterDesc(getStringSafely(R.string.ifmt_switch_proteced), getStringSafely(R.string.ifmt_switch_unproteced));
        // The listener only forwards user flips to setDSProtect; refreshPageUi sets the position
        // itself through immeSwitch from the stored defence flag.
        mSwitchView.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
            @Override
            public void onSwitchStatusChangeListener(AnimSwitchView view, boolean isOn) {
                setDSProtect(isOn);
            }
        });
        curveScrollView.setCurveScrollAdapter(mHisRecdAdapter);
    }

    private void refreshCircle(){
        // Gate state must run before protect state, because setProtectSate reads isOuterClosed,
        // which setGateState has just written. setGateState in turn reads the inner state left by
        // the previous setProtectSate.
        setGateState();
        setProtectSate();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Event 4 is taken from the master handle as well as from this device. Every registration
        // is dropped together in onCompatPause, so events arrive only between resume and pause.
        ShareData.sKitEventDispatcher.registerEvent(this, mSlave.getMasterHandle(), 4);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1000, 1099);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        mSwitchView.setSwitchEnable(true);
        mSwitchView.immeSwitch(mInfrMagnet.isDefence());
        refreshCircle();
        if(mIvPowerSlash != null){
            // The boolean from setMacbeeV2Power decides whether the badge shows; INVISIBLE keeps
            // its layout space.
            if(mIvPowerSlash.setMacbeeV2Power(mInfrMagnet.getBattery())){
                mIvPowerSlash.setVisibility(View.VISIBLE);
            }else{
                mIvPowerSlash.setVisibility(View.INVISIBLE);
            }
        }
        mInfrPanel.postRefreshView();
        // 加载最新历史记录到曲线
        refreshNewHistory();
    }

    /**
     * 刷新最新的历史记录列表
     */
    private void refreshNewHistory(){
        if(mHisRecdUI == null){
            return;
        }
        // 清理之前的数据
        mHisRecdList.clear();

        List<ClibTmGHisRecdItem> recdItems = mHisRecdUI.getAllHisItems();
        // 将历史记录添加到曲线的数据集中
        String buff = "#";
        // Rows follow the order returned by getAllHisItems. Items the parser rejects or marks
        // invalid are skipped and do not change the date grouping.
        for(ClibTmGHisRecdItem it : recdItems){
            ClibTmGHisRecdItem item = mHisRecdParser.checkHisItem(it);
            if(item == null || !item.mValid){
                continue;
            }
            // 获取当前项的时间字符串, 当yyyy-MM-dd 年月日变化时，重置缓存字符串并生成一项新的头条目（日期）
            String tmpTmStr = SysUtils.Time.getFormatTime("yyyy-MM-dd", item.mTimeStamp);
            // buff starts as "#", which no formatted date equals, so the first valid item always
            // opens a header. For example, three adjacent items on two days give header, row, row,
            // header, row.
            if(!buff.equals(tmpTmStr)) {
                buff = tmpTmStr;
                mHisRecdList.add(buildHisRecdTitle(item.mTimeStamp));
            }
            // 添加具体的历史记录项
            CurveScrollData it1 = new CurveScrollData();
            it1.mAction = mHisRecdParser.parseHisItemDesc(item);
            it1.mTime = SysUtils.Time.getFormatTime("HH:mm", item.mTimeStamp);
            it1.mPointColor = mHisRecdParser.getBgColor(item);
            mHisRecdList.add(it1);
        }
        mHisRecdAdapter.updateDatas(mHisRecdList);
    }

    /**
     * 构造历史记录曲线的日期标题
     * @param timeStamp 日期时间戳
     * @return 生成的项
     */
    private CurveScrollData buildHisRecdTitle(int timeStamp){
        CurveScrollData it = new CurveScrollData();
        // Negative timestamps get the fixed unsynced labels instead of a formatted year.
        if(timeStamp < 0){
            it.mAction = ThemeManager.getString(R.string.hsry_item_time);
            it.mTime = ThemeManager.getString(R.string.hsry_item_unsync);
        }else{
            it.mAction = SysUtils.Time.getFormatTime("yyyy", timeStamp);
            it.setTimeDesc(timeStamp);
        }
        // Headers carry -1 as their point color instead of a color from the parser.
        it.mPointColor = -1;
        return it;
    }

    private void setDSProtect(boolean isOn) {
        CommSoundHelper.getInstance().playSound(1);
        mInfrMagnet.setDefence(isOn);
        // Passes action code 100 and the new flag to the command handler. The device command
        // itself is sent by doSendCmd from the handler's doAction.
        cmdHandler.onHappened(100, isOn);
        refreshCircle();
    }



    /**
     * 设置防护状态
     */
    private void setProtectSate() {
        StringBuilder str = new StringBuilder();
        if (mInfrMagnet.isDefence()) {
            str.append(getStringSafely(R.string.bsvw_comm_guard_open));
        } else {
            str.append(getStringSafely(R.string.bsvw_comm_guard_close));
        }
        mInfrPanel.set2in1PanelShowStatus(mInfrMagnet.isDefence() ? mInfrMagnet.isDefence() : true, !mInfrPanel.isOuterClosed());
        mInfrPanel.setStatusStr(str.toString());
        mInfrPanel.setInnerClosed(mInfrMagnet.isDefence());
        mInfrPanel.refreshView();
    }

    /**
     * 设置门开关状态
     */
    private void setGateState() {
        StringBuilder str = new StringBuilder();
        if(mInfrMagnet.isDoorOpen()){
            str.append(getStringSafely(R.string.ifmt_door_open));
        }else{
            str.append(getStringSafely(R.string.ifmt_door_close));
        }
        // Outer closed is the inverse of door open.
        mInfrPanel.setOuterClosed(!mInfrMagnet.isDoorOpen());
        mInfrPanel.set2in1PanelShowStatus(mInfrPanel.isInnerClosed(), mInfrMagnet.isDoorOpen());
        mInfrPanel.setActionStr(str.toString());
        mInfrPanel.refreshView();
    }

    private void doSendCmd() {
        setProtectSate();
        if (mSlave != null) {
            // setGuard receives the already-updated local flag. A null mSlave skips the send, but
            // the panel has still been redrawn.
            mSlave.setGuard(mInfrMagnet.isDefence());
        }
    }

    private CommCmdHandler cmdHandler = new CommCmdHandler() {
        @Override
        public void doRefresh() {
            // Reloads from the device and redraws only when initDatas succeeds, so a device that
            // is gone leaves the screen as it was.
            if (initDatas()) {
                refreshPageUi();
            }
        }

        @Override
        public void doAction(int actionCode, boolean isFirst, Object value) {
            doSendCmd();
        }
    };

    @Override
    public void onKitEventReceived(int eventID, int serialID, int errCode) {
        // serialID and errCode are ignored, and any other ID in the registered ranges falls
        // through with no action.
        switch (eventID) {
            case 402:     // 历史记录列表刷新
                refreshNewHistory();
                break;

            case 4:
                // Event 4 goes through the command handler's refresh path rather than calling
                // refreshPageUi directly.
                cmdHandler.doCmdRefresh();
                break;

            case 1002:
                changeToBodyStateOnce();
                break;
        }
    }

    /**
     * 将界面立即变成有人，并在2s后刷回原来状态
     */
    private void changeToBodyStateOnce(){
        // Reloads device data first, so the body-alarm and guard flags come from the slave's
        // current state.
        if (!initDatas()) {
            return;
        }
        if(mSlave.isAlarmHasBody()){
            mInfrPanel.setStatusStr(getStringSafely(R.string.ifmt_ctrl_body));
            mInfrPanel.set2in1PanelInnerIndex(0);
            mInfrPanel.setInnerClosed(mSlave.getGuardState());
            mInfrPanel.refreshView();
            // The restore after 2000 ms is a doCmdRefresh, the same reload used for event 4, which
            // redraws the panel from the stored model.
            postDelay(new Runnable() {
                @Override
                public void run() {
                    cmdHandler.doCmdRefresh();
                }
            }, 2000);
        }
    }

}
