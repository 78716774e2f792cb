/*
 * Main control screen for a door magnet. It shows door and guard state on a lock view, the battery
 * level, a curved history list, and a switch to arm or disarm. initDatas resolves the slave, its
 * parameters and its history helpers from the handle, and uses the branch device as controller
 * when a branch id is set. refreshPageUi reruns initDatas and redraws everything. While the page
 * is resumed, kit events for the device and its master trigger refreshes, history reloads or alarm
 * outlines.
 */
package com.galmevo.mcbdoormagnet.ui;

import android.view.View;

import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdFragment;
import com.galmevo.history.ui.CommHisRecdCtrlAdapter;
import com.galmevo.mcbdoormagnet.R;
import com.galmevo.mcbdoormagnet.data.ClibDoorMagnet;
import com.galmevo.mcbdoormagnet.dev.DoorMagnetSlave;
import com.galmevo.mcbdoormagnet.dev.IDoorMagnetCtrl;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.custom.circleflowview.CircleMagnetLockView;
import com.galmevo.view.custom.curvescroll.CurveScrollData;
import com.galmevo.view.custom.curvescroll.CurveScrollView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 门磁设备的主UI界面, 展示门磁的当前状态, 电池电量, 并提供手动布防和解除布防的控制操作。
 *
 */
public class DoorMagnetControlFragment extends BaseHisRecdFragment<ClibMcbHisRecdItem> implements KitEventHandler {
    /** 当前控制的门磁设备 */
    private DoorMagnetSlave mDoorMagnetSlave = null;
    /** 门磁参数 */
    private ClibDoorMagnet mDoorMagnet = null;

    private String mBranchTitle;

    // 界面控件
    /** 显示布防状态 */
    private CircleMagnetLockView mCmvState = null;
    /** 电池电量 */
    private SlashBatteryView mSbvBattery = null;
    /** 历史记录滚动SCROLLVIEW */
    private CurveScrollView mCsvHistory = null;
    /** 布撤防控制开关 */
    private AnimSwitchView mAsvSwitch = null;

    /** 处理控制的接口, 有分路时为分路 */
    private IDoorMagnetCtrl mDoorMagnetCtrl = null;
    /** 历史记录列表数据源 */
    private List<CurveScrollData> mHisRecdList = new ArrayList<>();
    /** 历史记录列表适配器 */
    private CommHisRecdCtrlAdapter mHisRecdAdapter = new CommHisRecdCtrlAdapter();

    @Override
    protected void initField() {
        // 尝试获取title
        if (mShowTitle) {
            // The title is read from the arguments only when a title bar is shown; initDatas
            // applies it later for branch views.
            mBranchTitle = mExtra.getString("bf.k.title");
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev instanceof DoorMagnetSlave) {
            mDoorMagnetSlave = (DoorMagnetSlave) dev;
            mDoorMagnet = mDoorMagnetSlave.getDoorMagnet();
            // The slave controls the guard state itself unless a branch below replaces it.
            mDoorMagnetCtrl = mDoorMagnetSlave;
            mHisRecdUI = mDoorMagnetSlave.getHisRecdUiInterface();
            mHisRecdParser = mDoorMagnetSlave.getHisRecdItemParser();
        } else {
            return false;
        }

        // 分路刷新
        if (!SysUtils.Text.isEmpty(mBranchId)) {
            BranchDev branch = UiShareData.sApiFactory.getBranchDevs(mBranchId);
            // If the branch is missing or is not an IDoorMagnetCtrl, control stays with the slave.
            if (branch instanceof IDoorMagnetCtrl) {
                mDoorMagnetCtrl = (IDoorMagnetCtrl) branch;
            }
            if (mShowTitle) {
                mCtrlBarHelper.setTitle(mBranchTitle);
            }
        }

        // Returns false when the device is not a door magnet slave or has no door magnet
        // parameters; refreshPageUi and both alarm handlers then do nothing.
        return mDoorMagnet != null;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers ids 0-99 for this device and its master, and ids 400-499 and 1000-1099 for
        // this device only; onKitEventReceived acts on 1-4, 402, 1001 and 1002. onCompatPause
        // unregisters this handler.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle,
                0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mDoorMagnetSlave.getMasterHandle(),
                0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle,
                400, 499);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle,
                1000, 1099);

    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        if (initDatas()) {
            //判断是否在线或者开机
            checkDevOffline(mDoorMagnetSlave);
            // 布撤控
            mAsvSwitch.setSwitchEnable(true);
            // immeSwitch sets the switch to the stored guard flag, which also resyncs it after a
            // failed command has reverted that flag.
            mAsvSwitch.immeSwitch(mDoorMagnet.isGuard());

            // Door state must be drawn first because setDefenceState reads isOuterClosed, which
            // setDoorMagnetState has just set from the door flag.
            setDoorMagnetState();
            setDefenceState();

            // setMacbeeV2Power reports whether the battery value could be shown; if not, the view
            // keeps its space in the layout but is invisible.
            if(mSbvBattery.setMacbeeV2Power(mDoorMagnet.getBattery())) {
                mSbvBattery.setVisibility(View.VISIBLE);
            } else {
                mSbvBattery.setVisibility(View.INVISIBLE);
            }
            refreshHistory();
        }
    }

    /**
     * Writes the armed or disarmed label and closes the inner ring when guarded. The first panel
     * flag is true when disarmed or when the door is open. For example, guarded with the door shut
     * gives (false, false), and guarded with the door open gives (true, true).
     */
    private void setDefenceState() {
        StringBuilder strStatus = new StringBuilder();
        // 布防状态
        if (mDoorMagnet.isGuard()) {
            strStatus.append(ThemeManager.getString(R.string.drmg_defence));
        } else {
            strStatus.append(ThemeManager.getString(R.string.drmg_offence));
        }

        // 更新布防面板显示
        mCmvState.setPanelShowStatus(!mDoorMagnet.isGuard() || mDoorMagnet.isDoorOpen(), !mCmvState.isOuterClosed());
        mCmvState.setActionStr(strStatus.toString());
        mCmvState.setInnerClosed(mDoorMagnet.isGuard());
        mCmvState.refreshView();
    }

    /**
     * Appends open or closed to the door label and closes the outer ring when the door is shut.
     * The panel call uses the inner state left by the previous setDefenceState, and refreshPageUi
     * then overrides it by calling setDefenceState.
     */
    private void setDoorMagnetState() {
        StringBuilder strStatus = new StringBuilder();
        // 门磁状态
        strStatus.append(ThemeManager.getString(R.string.drmg_door_magnet));
        if (mDoorMagnet.isDoorOpen()) {
            strStatus.append(ThemeManager.getString(R.string.drmg_open));
        } else {
            strStatus.append(ThemeManager.getString(R.string.drmg_close));
        }
        // 门磁显示
        mCmvState.setOuterClosed(!mDoorMagnet.isDoorOpen());
        mCmvState.setPanelShowStatus(mCmvState.isInnerClosed(), mDoorMagnet.isDoorOpen());
        mCmvState.setStatusStr(strStatus.toString());
        mCmvState.refreshView();
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.drmg_fragment_control);
    }

    @Override
    protected void initView() {
        mCmvState = (CircleMagnetLockView) findViewById(R.id.cmv_magnet_state);
        mSbvBattery = (SlashBatteryView) findViewById(R.id.sbv_magnet_battery);
        mCsvHistory = (CurveScrollView) findViewById(R.id.csv_magnet_history);
        mAsvSwitch = (AnimSwitchView) findViewById(R.id.asv_magnet_switch);

        mCsvHistory.setCurveScrollAdapter(mHisRecdAdapter);

        // 布撤控开关
        mAsvSwitch.setmLeftIc(ThemeManager.getDrawable(R.drawable.drmg_switch_unprotected));
        mAsvSwitch.setmRightIc(ThemeManager.getDrawable(R.drawable.drmg_switch_protected));
        mAsvSwitch.setmCenterDesc(ThemeManager.getString(R.string.drmg_switch_protected),
                ThemeManager.getString(R.string.drmg_switch_unprotected));
        // The switch's status callback passes the new state straight to setDoorMagnetDefence.
        mAsvSwitch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
            @Override
            public void onSwitchStatusChangeListener(AnimSwitchView animSwitchView, boolean isOn) {
                setDoorMagnetDefence(isOn);
            }
        });
    }

    private void refreshHistory() {
        mHisRecdList.clear();

        List<ClibMcbHisRecdItem> recdList = mHisRecdUI.getAllHisItems();
        // The sentinel never equals a formatted date, so the first valid record always gets a
        // title. After that, a title is inserted whenever consecutive records fall on different
        // days: two records on day A and one on day B give title, record, record, title, record.
        String strDate = "#";
        for (ClibMcbHisRecdItem item : recdList) {
            ClibMcbHisRecdItem validItem = mHisRecdParser.checkHisItem(item);
            // Records are skipped when the parser returns null or marks them invalid.
            if (validItem == null || !validItem.mValid) {
                continue;
            }
            // 日期变化时插入日期标题
            String strDate2 = SysUtils.Time.getFormatTime("yyyy-MM-dd", validItem.mTimeStamp);
            if (!strDate.equals(strDate2)) {
                strDate = strDate2;
                mHisRecdList.add(buildHisRecdTitle(validItem.mTimeStamp));
            }
            CurveScrollData data = new CurveScrollData();
            data.mAction = mHisRecdParser.parseHisItemDesc(validItem);
            data.mTime = SysUtils.Time.getFormatTime("HH:mm", validItem.mTimeStamp);
            data.mPointColor = mHisRecdParser.getBgColor(validItem);
            mHisRecdList.add(data);
        }
        mHisRecdAdapter.updateDatas(mHisRecdList);
    }

    private CurveScrollData buildHisRecdTitle(int timeVal) {
        CurveScrollData data = new CurveScrollData();
        // A negative timestamp is shown as an unsynced time; otherwise the year becomes the action
        // text and setTimeDesc fills in the time. Title rows use -1 as the point colour instead of
        // a parser colour.
        if (timeVal < 0) {
            data.mAction = ThemeManager.getString(R.string.hsry_item_time);
            data.mTime = ThemeManager.getString(R.string.hsry_item_unsync);
        } else {
            data.mAction = SysUtils.Time.getFormatTime("yyyy", timeVal);
            data.setTimeDesc(timeVal);
        }
        data.mPointColor = -1;

        return data;
    }

    /** 控制门磁布防 */
    private void setDoorMagnetDefence(boolean isGuard) {
        // 播放按钮点击音
        CommSoundHelper.getInstance().playSound(1);

        // 门磁处于开启状态，布防时弹出提示
        if (isGuard && mDoorMagnet.isDoorOpen()) {
            String strShowName = UiUtils.Dev.getDevShowName(mDoorMagnetSlave);
            if (SysUtils.Text.isEmpty(strShowName)) {
                strShowName = ThemeManager.getString(R.string.drmg_door_magnet);
            }
            showAlertCenter(SysUtils.Text.format(ThemeManager.getString(R.string.drmg_control_tips), strShowName));
        }
        // 立即更新本地参数及界面
        mDoorMagnet.setGuard(isGuard);
        setDefenceState();

        // A failed command puts the local guard flag, the switch and the panel back.
        int ret = mDoorMagnetCtrl.ctrlGuardState(isGuard);
        Log.Tools.i("control door magnet defence, result : " + ret);
        if (ret != 0) {
            showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            mDoorMagnet.setGuard(!isGuard);
            refreshPageUi();
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errCode) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errCode);
        switch (eventId) {
            // Ids 1 to 4 trigger a full redraw, which also reruns initDatas; ids from the master
            // handle arrive here too, through the shared 0-99 registration.
            case 1:
            case 2:
            case 3:
            case 4:
                refreshPageUi();
                break;
            case 402:                                             // 历史记录更新
                refreshHistory();
                break;
            case 1001:                                            // 告警信息
                controlAlarmMsg();
                break;
            case 1002:                                            // 通用告警信息
                controlCommAlarmMsg();
                break;
            default:
                break;
        }
    }

    /** 处理告警信息 */
    private void controlAlarmMsg() {
        // initDatas is rerun so the slave is current before its alarm info is read; only info type
        // 1 outlines the lock view with the alarm tip before postRefreshView redraws it.
        if (!initDatas()) {
            return;
        }

        ClibMcbAlarmInfo alarmInfo = mDoorMagnetSlave.getAlarmInfo();
        if (alarmInfo == null || alarmInfo.mInfoType != 1) {
            return;
        }
        // 显示告警提示
        mCmvState.setAlertStroke(true, ThemeManager.getString(R.string.drmg_alarm_tips));
        mCmvState.postRefreshView();
    }

    /** 处理通用告警信息 */
    private void controlCommAlarmMsg() {
        if (!initDatas()) {
            return;
        }

        // Works like controlAlarmMsg but for common alarm info of type 8; a null info or any other
        // type leaves the view unchanged.
        ClibMcbCommAlarmInfo commAlarmInfo = mDoorMagnetSlave.getCommAlarmInfo();
        if (commAlarmInfo == null || commAlarmInfo.mType != 8) {
            return;
        }
        // 显示告警提示
        mCmvState.setAlertStroke(true, ThemeManager.getString(R.string.drmg_alarm_tips));
        mCmvState.postRefreshView();
    }

}
