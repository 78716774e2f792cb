/*
 * Fragment that shows a bolt device's door and lock state, battery level and history timeline, and
 * sends lock commands from a switch. initDatas resolves the device from the handle; commands go to
 * a branch device when one implements IMcbBoltCtrl, otherwise to the slave itself. While resumed
 * it listens for kit events. Status events redraw the whole page, the history event rebuilds only
 * the timeline, and the two alarm events draw an alert stroke on the state view.
 */
package com.galmevo.bolt.ui;

import android.graphics.Color;
import android.view.View;

import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.bolt.R;
import com.galmevo.bolt.dev.IMcbBoltCtrl;
import com.galmevo.bolt.dev.McbBoltSlave;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdFragment;
import com.galmevo.history.ui.CommHisRecdCtrlAdapter;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.custom.circleflowview.CircleMagnetLockView;
import com.galmevo.view.custom.curvescroll.CurveScrollData;
import com.galmevo.view.custom.curvescroll.CurveScrollView;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbBoltControlFragment extends BaseHisRecdFragment<ClibMcbHisRecdItem>
        implements KitEventHandler {

    /**
     * Target of lock commands; equals mBoltSlave unless the branch device implements IMcbBoltCtrl.
     */
    private IMcbBoltCtrl mMcbBoltCtrl;
    private McbBoltSlave mBoltSlave = null;
    private CircleMagnetLockView mCmvState = null;
    private SlashBatteryView mSbvBattery = null;
    private CurveScrollView mCsvHistory = null;
    private AnimSwitchView mAsvSwitch = null;
    private String mBranchTitle = null;

    /**
     * Flat list of date headers and record rows handed to the adapter; it is reused and cleared on
     * each history rebuild.
     */
    private List<CurveScrollData> mHisRecdList = new ArrayList<>();
    private CommHisRecdCtrlAdapter mHisRecdAdapter = new CommHisRecdCtrlAdapter();

    @Override
    protected void initField() {
        if (mShowTitle) {
            mBranchTitle = mExtra.getString("bf.k.title");
        }
    }

    @Override
    protected boolean initDatas() {
        // Called again before each forced refresh and alarm, so the device is looked up fresh each
        // time; a handle that is not a McbBoltSlave makes it return false.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev instanceof McbBoltSlave) {
            mBoltSlave = (McbBoltSlave) baseDev;
            // Default to the slave before the branch lookup, so a missing or non-matching branch
            // device still leaves a command target.
            mMcbBoltCtrl = mBoltSlave;
            mHisRecdUI = mBoltSlave.getHisRecdUiInterface();
            mHisRecdParser = mBoltSlave.getHisRecdItemParser();
            if (!SysUtils.Text.isEmpty(mBranchId)) {
                BranchDev bd = UiShareData.sApiFactory.getBranchDevs(mBranchId);
                if(bd instanceof IMcbBoltCtrl){
                    mMcbBoltCtrl = (IMcbBoltCtrl) bd;
                }

                if (mShowTitle) {
                    mCtrlBarHelper.setTitle(mBranchTitle);
                }
            }
        } else {
            return false;
        }
        return mBoltSlave != null;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // device status, history record and alarm event ranges
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        // Also listens to the master device's events in the same id range, which relies on
        // initDatas having already set mBoltSlave.
        ShareData.sKitEventDispatcher.registerEvent(this, mBoltSlave.getMasterHandle(), 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1000, 1099);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // One call removes every range registered in onCompatResume.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // Clears any motor-fault tip left on screen by refreshPageUi.
        AlertToast.cancelTips();
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bolt_fragment_control);
    }

    @Override
    protected void initView() {
        mCmvState = (CircleMagnetLockView) findViewById(R.id.cmv_bolt_state);
        mSbvBattery = (SlashBatteryView) findViewById(R.id.sbv_bolt_battery);
        mCsvHistory = (CurveScrollView) findViewById(R.id.csv_bolt_history);
        mAsvSwitch = (AnimSwitchView) findViewById(R.id.asv_magnet_switch);

        // The adapter is filled later by refreshHistory through updateDatas.
        mCsvHistory.setCurveScrollAdapter(mHisRecdAdapter);

        mAsvSwitch.setmLeftIc(ThemeManager.getDrawable(R.drawable.bolt_switch_unprotected));
        mAsvSwitch.setmRightIc(ThemeManager.getDrawable(R.drawable.bolt_switch_protected));
        mAsvSwitch.setmCenterDesc(ThemeManager.getString(R.string.bolt_switch_protected),
                ThemeManager.getString(R.string.bolt_switch_unprotected));
        mAsvSwitch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
            @Override
            public void onSwitchStatusChangeListener(AnimSwitchView sv, boolean isOn) {
                // isOn true is a request to close; sendLockCmd turns it into ctrlLock(false).
                sendLockCmd(isOn);
            }
        });
    }

    private void sendLockCmd(boolean isOn){
        CommSoundHelper.getInstance().playSound(1);

        // 关锁
        if (isOn && mBoltSlave.isDoorOpen()) {
            // Closing is refused while the door is open, so the switch is put back to off and no
            // command is sent.
            mAsvSwitch.immeSwitch(false);// 关不上, 复原开关
            AlertToast.showAlertCenter(getContext(), ThemeManager.getString(R.string.bolt_tip_close_fail));
            return;
        }

        // ctrlLock takes an "open" flag, so the switch state is inverted; the return code is only
        // logged.
        int ret = mMcbBoltCtrl.ctrlLock(!isOn);
        Log.Tools.d("control bolt lock,close = %s,ret = %d.", isOn, ret);
    }

    @Override
    protected void refreshPageUi(boolean force) {
        // If the handle no longer resolves to a bolt slave, the page is left unchanged.
        if (initDatas()) {
            super.refreshPageUi(force);
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkDevOffline(mBoltSlave);

        if (mBoltSlave.isMotorFault()) {
            AlertToast.showCenterTips(getActivity(), ThemeManager.getString(R.string.bolt_tip_open_fail));
        } else {
            AlertToast.cancelTips();
        }

        mAsvSwitch.setSwitchEnable(true);
        // Switch position mirrors the lock: on when the lock is closed, off when it is open.
        mAsvSwitch.immeSwitch(!mBoltSlave.isLockOpen());

        setBoltState();
        setDefenceState();

        // 设置电量
        boolean bv = mSbvBattery.setMacbeeV2Power(mBoltSlave.getBattery());
        // setMacbeeV2Power returns false when it cannot show the value; INVISIBLE hides the view
        // but keeps its layout space.
        if (bv) {
            mSbvBattery.setVisibility(View.VISIBLE);
        } else {
            mSbvBattery.setVisibility(View.INVISIBLE);
        }

        refreshHistory();
    }

    private void setDefenceState() {
        StringBuilder defenceAction = new StringBuilder();
        // A limit fault takes priority. Otherwise success is shown only when both door and lock
        // are closed; for example, door closed with lock open gives the close-fail text.
        if (mBoltSlave.isLimitFault()) {
            defenceAction.append(ThemeManager.getString(R.string.bolt_broke_down));
        } else if (!mBoltSlave.isDoorOpen() && !mBoltSlave.isLockOpen()) {
            defenceAction.append(ThemeManager.getString(R.string.bolt_close_succ));
        } else {
            defenceAction.append(ThemeManager.getString(R.string.bolt_close_fail));
        }

        // 动画效果
        mCmvState.setOuterClosed(!mBoltSlave.isDoorOpen());
        // An open door always shows the panel, whatever the lock state; with the door closed, the
        // panel follows the lock.
        if(mBoltSlave.isDoorOpen()){
            mCmvState.setPanelShowStatus(true, mBoltSlave.isDoorOpen());
        }else{
            mCmvState.setPanelShowStatus(mBoltSlave.isLockOpen(), mBoltSlave.isDoorOpen());
        }
        mCmvState.setActionStr(defenceAction.toString());
        mCmvState.setInnerClosed(!mBoltSlave.isLockOpen());
        mCmvState.refreshView();
    }

    private void setBoltState() {
        StringBuilder status = new StringBuilder();
        // Door open shows door and lock state; door closed with lock open shows only the lock;
        // both closed shows both closed texts.
        if (mBoltSlave.isDoorOpen()) {
            status.append(ThemeManager.getString(R.string.bolt_door_state_open))
                    .append(" | ");
            if (mBoltSlave.isLockOpen()) {
                status.append(ThemeManager.getString(R.string.bolt_lock_state_open));
            } else {
                status.append(ThemeManager.getString(R.string.bolt_lock_state_close));
            }
        } else {
            if (mBoltSlave.isLockOpen()) {
                status.append(ThemeManager.getString(R.string.bolt_lock_state_open));
            } else {
                status.append(ThemeManager.getString(R.string.bolt_door_state_close))
                        .append(" | ")
                        .append(ThemeManager.getString(R.string.bolt_lock_state_close));
            }
        }

        mCmvState.setStatusStr(status.toString());
        mCmvState.refreshView();
    }

    private void refreshHistory() {
        mHisRecdList.clear();
        List<ClibMcbHisRecdItem> list = mHisRecdUI.getAllHisItems();
        // "#" never matches a formatted date, so the first valid item always gets a header.
        String time = "#";
        for (ClibMcbHisRecdItem item: list) {
            // The parser may return null or an invalid item; these are skipped and add no header.
            item = mHisRecdParser.checkHisItem(item);
            if (item == null || !item.mValid) {
                continue;
            }

            String date = SysUtils.Time.getFormatTime("yyyy-MM-dd", item.mTimeStamp);
            // A header is added only when the day differs from the previous valid item. Items on
            // days A, A, B give header A, two rows, header B, one row, so same-day items must
            // arrive together to share a header.
            if (!time.equals(date)) {
                mHisRecdList.add(buildHisRecdTitle(item.mTimeStamp));
                time = date;
            }

            CurveScrollData curveData = new CurveScrollData();
            curveData.mAction = mHisRecdParser.parseHisItemDesc(item);
            curveData.mTime = SysUtils.Time.getFormatTime("HH:mm", item.mTimeStamp);
            curveData.mPointColor = mHisRecdParser.getBgColor(item);
            mHisRecdList.add(curveData);
        }

        mHisRecdAdapter.updateDatas(mHisRecdList);
    }

    private CurveScrollData buildHisRecdTitle(int time) {
        CurveScrollData data = new CurveScrollData();
        // A negative timestamp gets the unsynced header text instead of a year.
        if (time < 0) {
            data.mAction = ThemeManager.getString(R.string.hsry_item_time);
            data.mTime = ThemeManager.getString(R.string.hsry_item_unsync);
        } else {
            data.mAction = SysUtils.Time.getFormatTime("yyyy", time);
            data.setTimeDesc(time);
        }

        // Headers use a white point, while record rows take their color from the parser.
        data.mPointColor = Color.WHITE;
        return data;
    }

    @Override
    public void onKitEventReceived(int kitEventId, int handle, int code) {
        UiUtils.Dev.logKitEvent(this, kitEventId, handle, code);
        // Ids 1 to 4 redraw the page, 402 rebuilds only the history, 1001 and 1002 check alarms,
        // and any other id is ignored.
        switch (kitEventId) {
            case 1:
            case 2:
            case 3:
            case 4:
                // The forced variant re-runs initDatas before the base refresh.
                refreshPageUi(true);
                break;
            case 402:
                refreshHistory();
                break;
            case 1001:
                controlAlarmMsg();
                break;
            case 1002:
                controlCommAlarmMsg();
                break;

            default:
                break;
        }
    }

    private void controlAlarmMsg() {
        // Re-resolves the device and returns silently if it is not a bolt slave.
        if (!initDatas()) return;
        ClibMcbAlarmInfo alarmInfo = mBoltSlave.getAlarmInfo();
        // Only info type 1 draws the alert stroke; a null info or any other type changes nothing.
        if (alarmInfo == null || alarmInfo.mInfoType != 1) {
            return;
        }
        mCmvState.setAlertStroke(true, ThemeManager.getString(R.string.bolt_alarm_tips));
        // Redraw goes through postRefreshView, unlike the state setters, which call refreshView
        // directly.
        mCmvState.postRefreshView();
    }

    private void controlCommAlarmMsg() {
        if (!initDatas()) return;
        ClibMcbCommAlarmInfo commAlarmInfo = mBoltSlave.getCommAlarmInfo();
        // Same rule as controlAlarmMsg, but only type 8 of the common alarm info draws the stroke.
        if (commAlarmInfo == null || commAlarmInfo.mType != 8) {
            return;
        }
        mCmvState.setAlertStroke(true, ThemeManager.getString(R.string.bolt_alarm_tips));
        mCmvState.postRefreshView();
    }
}
