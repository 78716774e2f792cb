/*
 * Wraps a gateway-attached sensor slave that reports a door state, a guard (defence) state,
 * battery level and a report interval. It turns these into list-row text and colours, alarm and
 * push notifications, scene JSON and speech results. Control goes the other way: guard and
 * interval changes are sent as small byte commands through `jniMacbeeSlaveCommCtrl`, and the
 * native result is mapped by `KitRs.clibRsMap`. Most getters read `mInfo`, which comes from the
 * constructor, and they null-check it on every call. History-record support builds a parser and a
 * curve UI once per handle and shares them through `HistoryRecordAgent`.
 */
package com.galmevo.ifmt.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.push.PushMessage;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.TmGHistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdTmGCurveUI;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.TmGMcbHisRecdUIV2Impl;
import com.galmevo.history.data.ClibHisRecdCurveItem;
import com.galmevo.history.data.ClibTmGHisRecdInfo;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.ifmt.R;
import com.galmevo.ifmt.data.ClibInfrMagnet;
import com.galmevo.ifmt.data.InfrMagnetInfo;
import com.galmevo.ifmt.dev.impl.IfmtCtrlInterface;
import com.galmevo.ifmt.impl.InfrMagnetHisRecdParser;
import com.galmevo.ifmt.impl.InfrMagnetSettingImpl;
import com.galmevo.ifmt.ui.InfrMagnetShortFragment;
import com.galmevo.ifmt.ui.InfrMagnetTabFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.push.impl.CommPushNotifyInterface;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 红外门磁从设备
 */
public class InfrMagnetSlave extends MacbeeSlave implements TmGHistoryRecordDev, IfmtCtrlInterface,
        CommAlarmNotifyInterface, WuSpeechController, SceneDev, CommPushNotifyInterface {
    /**
     * Alarm type codes compared against `ClibMcbCommAlarmInfo.mType`; the same three codes are
     * returned by `getSupportAlarmType` and switched on in `parseAlarmType`.
     */
    private final static int INFRMAGNET_2IN1_TYPE_BATTARY = 10;
    private final static int INFRMAGNET_2IN1_TYPE_MENGET = 11;
    private final static int INFRMAGNET_2IN1_TYPE_BODY = 14;

    /**
     * Action bytes passed as the fourth argument of `jniMacbeeSlaveCommCtrl`; the fifth argument
     * carries that action's value.
     */
    private static final byte ACT_COM_DETECTOR_CTRL_DEFENSE = 1;      ///< 设置设防撤防
    private static final byte ACT_COM_DETECTOR_CTRL_REPORT_FREQ = 2;  ///< 设置上报时间间隔

    /**
     * Same object as the constructor's `info`, downcast once; a `ClassCastException` is thrown
     * there if another info type is passed.
     */
    private InfrMagnetInfo mInfo;

    /**
     * Reused buffer filled in place by `jniUpdateHisRecdCurve` each time `getSupportItemTypes`
     * runs.
     */
    private ClibTmGHisRecdInfo mTmGHisRecdInfo = new ClibTmGHisRecdInfo();
    private IHisRecdParser<ClibTmGHisRecdItem> mHisRecdParser;
    private IHisRecdTmGCurveUI mHisRecdUI;
    private InfrMagnetSettingImpl mDevSetting;

    public InfrMagnetSlave(DevInfoInterface info) {
        super(info);
        mInfo = (InfrMagnetInfo) info;
        // The data type must be set before the first native history query fills this object.
        mTmGHisRecdInfo.setDataType(HisRecdDataType.MACBEE_V4);
    }

    /**
     * Returns null either when there is no info at all or when the info holds no sensor block yet.
     */
    public ClibInfrMagnet getInfrMagnetInfo() {
        return mInfo != null ? mInfo.mInfrMagnet : null;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Only bit 17 is set, so the swipe menu offers a single action for this device.
        EnhBitSet actions = new EnhBitSet();
        actions.set(17);
        return actions;
    }

    @Override
    public int getIconRid() {
        return R.drawable.ifmt_ic_device;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.ifmt_colorful_dev_ic;
    }

    @Override
    public int getNameRid() {
        return R.string.ifmt_name;
    }

    @Override
    public int getMajorColorRid() {
        // A non-zero common status colour (for example offline) wins; otherwise the normal main
        // colour is used.
        int rid = getCommDevStatusRes(true);
        if (rid != 0) {
            return rid;
        }
        return R.color.comm_main;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // When a common status string exists, it replaces the door and guard text entirely.
        int ret = getCommDevStatusRes(false);
        if (ret != 0) {
            ssb.append(ThemeManager.getString(ret));
        } else {
            // Builds text like "<door state>  <infrared label><defence or offence>"; both states
            // read false while sensor data is missing, so that case shows closed and offence.
            ssb.append(isDoorOpen() ? ThemeManager.getString(R.string.ifmt_door_open)
                    : ThemeManager.getString(R.string.ifmt_door_close));
            ssb.append("  ").append(ThemeManager.getString(R.string.ifmt_infr));
            ssb.append(getGuardState() ? ThemeManager.getString(R.string.bsvw_swipe_menu_defence)
                    : ThemeManager.getString(R.string.bsvw_swipe_menu_offence));
        }
        // The span covers the whole builder, so all the text takes the same colour as
        // `getMajorColorRid`.
        ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0,
                ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean reverse) {
        // Only the reverse path logs analytics and opens the tab page; both paths return false.
        if (reverse) {
            UserAnalysisAgent.Dev.mcbMul2in1(context);
            InfrMagnetTabFragment.showThisPage(context, getHandle(), false);
            return false;
        }
        return false;
    }

    @Override
    public String branchId() {
        // Unbound slaves are routed to a shared unbind branch instead of the device branch.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return "branch.InfrMagnetSlave";
    }

    @Override
    protected ClibDevDigest getDigest() {
        if (mInfo != null) {
            return mInfo.mDigest;
        }
        return null;
    }

    @Override
    public int getDevAttr() {
        // Attribute codes: 4 when guarded, 8 otherwise; `ctrlDevAttr` accepts the same two codes.
        return getGuardState() ? 4 : 8;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int value) {
        // Code 4 arms and 8 disarms; `value` is ignored because the code alone picks the state.
        switch (attr) {
            case 4:
                return setGuard(true);
            case 8:
                return setGuard(false);
            default:
                break;
        }
        // Any other attribute code is answered with -2 without sending a command.
        return -2;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when common info is absent, so callers get 0 rather than an exception before
        // data arrives.
        if (mInfo != null &&
                mInfo.mCommonInfo != null) {
            return mInfo.mCommonInfo.mMasterHandle;
        }
        return 0;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_IFMT;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.ifmt_ic_device_in_group;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibTmGHisRecdItem clibTmGHisRecdItem) {
        InfrMagnetTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    @Override
    public int getResetNum() {
        return UiUtils.Dev.getDevResetNum(getHandle());
    }

    @Override
    public byte[] getFilterItemTypes() {
        // 门磁不需要过滤项
        return new byte[]{};
    }

    @Override
    public byte[] getSupportItemTypes() {
        List<Byte> datas = new ArrayList<>();
        // Asks the native layer to refresh the curve items; on a non-zero result or an empty list,
        // an empty array is returned.
        int rc = HistoryRecordModule.jniUpdateHisRecdCurve(getHandle(), mTmGHisRecdInfo);
        if (rc == 0 &&
                !SysUtils.Arrays.isEmpty(mTmGHisRecdInfo.mCurveItems)) {
            for (ClibHisRecdCurveItem object : mTmGHisRecdInfo.mCurveItems) {
                // Only items marked as queried from the server are kept, and each type is narrowed
                // to a byte.
                if (object != null && object.isQueryFromServer()) {
                    datas.add((byte) object.mType);
                }
            }
        }
        return SysUtils.Arrays.toByteArray(datas);
    }

    @Override
    public byte[] getHisRecdItemTypes() {
        return getSupportItemTypes();
    }

    @Override
    public IHisRecdParser<ClibTmGHisRecdItem> getHisRecdItemParser() {
        // Lookup order is field, then the agent's cache for this handle, then a new parser that is
        // stored back so other instances with the same handle share it.
        if (mHisRecdParser == null) {
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (mHisRecdParser == null) {
                mHisRecdParser = new InfrMagnetHisRecdParser(getHandle());
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }

    @Override
    public IHisRecdTmGCurveUI getHisRecdUiInterface() {
        if (mHisRecdUI == null) {
            IHisRecdUI hisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(this.getHandle());
            // A cached UI of a non-curve type is ignored and replaced with a new curve UI below,
            // which also overwrites the agent's entry.
            if (hisRecdUI instanceof IHisRecdTmGCurveUI) {
                mHisRecdUI = (IHisRecdTmGCurveUI) hisRecdUI;
            }
            if (mHisRecdUI == null) {
                mHisRecdUI = new TmGMcbHisRecdUIV2Impl(getHandle());
                // The new UI is limited to 500 saved records before it is cached.
                mHisRecdUI.setSaveCount(500);
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdUI);
            }
        }
        return mHisRecdUI;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // The setting object is created once, but its handle is refreshed on every call so it
        // always targets this device.
        if (mDevSetting == null) {
            mDevSetting = new InfrMagnetSettingImpl();
        }
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        String message = null;
        // Without alarm info the message stays null and the notification is still built, just with
        // no text.
        if (mInfo != null && mInfo.mCommAlarmInfo != null) {
            message = getAlarmMessage(UiUtils.Dev.getDevShowName(this), mInfo.mCommAlarmInfo);
        }
        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        // Two `setGotoPage` calls are chained; the builder decides how the second relates to the
        // first.
        builder.setMsg(message)
                .setGotoPage(InfrMagnetTabFragment.class)
                .setGotoPage(CommHistoryRecordFragment.class);
        return builder.create();
    }

    @Nullable
    @Override
    public PushMessage getCommPushNotifyMessage() {
        PushMessage.Builder builder = new PushMessage.Builder(this);
        // Unlike the alarm path, the push message carries the handle and no text.
        builder.setHandle(getHandle())
                .setGotoPage(InfrMagnetTabFragment.class)
                .setGotoPage(CommHistoryRecordFragment.class);
        return builder.create();
    }

    // 获取报警消息
    private String getAlarmMessage(@NonNull String devName, @NonNull ClibMcbCommAlarmInfo alarmInfo) {
        String extra = null;
        // Body alarms only produce text when the value is 1; battery alarms ignore the value; door
        // alarms use 1 for open and anything else for closed. Other types give null.
        switch (alarmInfo.mType) {
            case INFRMAGNET_2IN1_TYPE_BODY:
                // 人体入侵警报
                if (alarmInfo.mValue == 1) {
                    extra = ThemeManager.getString(com.galmevo.alarm.R.string.aicm_com_alarm);
                }
                break;
            case INFRMAGNET_2IN1_TYPE_BATTARY:   // 电量警报
                extra = ThemeManager.getString(com.galmevo.alarm.R.string.aicm_com_alarm_low_power);
                break;
            // With no break, this case falls into `default`, which only breaks, so the door text
            // is kept.
            case INFRMAGNET_2IN1_TYPE_MENGET:    // 开门和关门警报
                if (alarmInfo.mValue == 1) {
                    extra = ThemeManager.getString(com.galmevo.alarm.R.string.aicm_com_alarm_open_door);
                } else {
                    extra = ThemeManager.getString(com.galmevo.alarm.R.string.aicm_com_alarm_close_door);
                }
            default:
                break;
        }

        if (extra != null) {
            // The device name is inserted into the template, e.g. a template with one placeholder
            // gets the shown name.
            extra = SysUtils.Text.format(extra, devName);
        }
        return extra;
    }

    @Override
    public int hasAlarm() {
        // Returns 2 only when data is valid, sensor info exists and the battery counts as low;
        // every other case returns 0.
        ClibInfrMagnet infrMagnet = getInfrMagnetInfo();
        if (!checkDataValid() || infrMagnet == null) {
            return 0;
        }
        return UiUtils.Dev.isLowPowerAlarm(infrMagnet.getBattery()) ? 2 : 0;
    }

    @Nullable
    @Override
    public String parseAlarm(int alarmNum) {
        // Follows the same checks as `hasAlarm` but gives the power alarm text, and null when
        // there is no low-battery alarm; `alarmNum` is not read.
        ClibInfrMagnet infrMagnet = getInfrMagnetInfo();
        if (checkDataValid() && infrMagnet != null) {
            if (UiUtils.Dev.isLowPowerAlarm(infrMagnet.getBattery())) {
                return ThemeManager.getString(R.string.bsvw_comm_alarm_power);
            }
        }
        return null;
    }

    @Nullable
    @Override
    public int[] getSupportAlarmType() {
        return new int[]{
                INFRMAGNET_2IN1_TYPE_BATTARY, INFRMAGNET_2IN1_TYPE_MENGET, INFRMAGNET_2IN1_TYPE_BODY
        };
    }

    @Nullable
    @Override
    public String parseAlarmType(int type, Object parser) {
        // Gives a template string per alarm type for history or filter labels; unknown types
        // return null and `parser` is not read.
        String extra = null;
        switch (type) {
            case INFRMAGNET_2IN1_TYPE_BODY:
                extra = ThemeManager.getString(com.galmevo.alarm.R.string.aicm_com_alarm, "");
                break;
            case INFRMAGNET_2IN1_TYPE_BATTARY:
                extra = ThemeManager.getString(com.galmevo.alarm.R.string.aicm_com_alarm_low_power, "");
                break;
            // Unlike the other two cases, this string comes from this module's resources rather
            // than the alarm module's.
            case INFRMAGNET_2IN1_TYPE_MENGET:
                extra = ThemeManager.getString(R.string.aicm_com_alarm_open_close_door, "");
            default:
                break;
        }
        return extra;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.BODY_MAGNET;
    }

    @Override
    public SceneDevJson getSceneData() {
        // Without a master gateway there is no serial to pair with, so no scene data is produced.
        McbGwDev master = getMaster();
        if (master == null) {
            return null;
        }
        SceneDevJson sceneDevJson = new SceneDevJson();
        sceneDevJson.setDeviceName("door_sensor_v2");
        // The scene entry is keyed by both the gateway serial and this slave's serial.
        sceneDevJson.setSn(master.getSn(), getSn());
        // Guard state is written as 1 or 0 under the "garrison" key via `mapGuardStateToJson`.
        sceneDevJson.setConfigs(SceneDevJson.buildConfig("garrison", mapGuardStateToJson(getGuardState())));
        return sceneDevJson;
    }

    /********************* 以下是从C层获取信息和发送控制 **********************/

    public boolean isClibIfmtOk() {
        return mInfo != null && mInfo.mInfrMagnet != null;
    }

    public boolean getGuardState() {
        // Reads false whenever sensor data is missing, so callers cannot tell "disarmed" from
        // "unknown".
        return isClibIfmtOk() && mInfo.mInfrMagnet.isDefence();
    }

    public boolean isDoorOpen() {
        return isClibIfmtOk() && mInfo.mInfrMagnet.isDoorOpen();
    }

    /**
     * True only when the latest alarm is a body alarm with value 1; any other alarm type or value
     * gives false.
     */
    public boolean isAlarmHasBody() {
        if (mInfo != null && mInfo.mCommAlarmInfo != null) {
            ClibMcbCommAlarmInfo alarmInfo = mInfo.mCommAlarmInfo;
            if (alarmInfo.mType == INFRMAGNET_2IN1_TYPE_BODY) {
                return alarmInfo.mValue == 1;
            }
        }
        return false;
    }

    public int getAlarmIntervalTime(){
        // Returns the raw report frequency from the sensor, or 0 when sensor data is missing.
        return isClibIfmtOk() ? mInfo.mInfrMagnet.getReportFreq() : 0;
    }

    @Override
    public int setGuard(boolean enable) {
        // The two zero bytes are fixed arguments for this command; the value byte is 1 to arm and
        // 0 to disarm.
        return KitRs.clibRsMap(MacbeeSlave.jniMacbeeSlaveCommCtrl(getHandle(),
                (byte) 0, (byte) 0,
                ACT_COM_DETECTOR_CTRL_DEFENSE, (byte) (enable ? 1 : 0)));
    }

    public int setIntervalTime(int time) {
        // The interval is sent in units of five: 60 sends 12, and integer division drops
        // remainders, so 62 also sends 12.
        return KitRs.clibRsMap(MacbeeSlave.jniMacbeeSlaveCommCtrl(getHandle(),
                (byte) 0, (byte) 0,
                ACT_COM_DETECTOR_CTRL_REPORT_FREQ, (byte) (time / 5)));
    }

    @Override
    public void speechControl(@NonNull SpeechData data) {
        // Only the security action is handled; `getPower` picks arm or disarm, and the mapped
        // result is recorded for this device.
        if (data.hasAction(ActionType.ACTION_SECURITY)) {
            int rs = setGuard(data.getPower());
            data.addResult(this, ActionType.ACTION_SECURITY, rs);
        }
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_INFR_MAGN_SENSOR;
    }

    @Override
    public boolean showControlPage(BaseFragment fragment, boolean reverse) {
        // With valid data the short control page opens and true is returned; otherwise the parent
        // class decides.
        if (checkDataValid()) {
            CmpgDevShortFragment.showThisPage(fragment, getHandle(), InfrMagnetShortFragment.class);
            return true;
        }
        return super.showControlPage(fragment, reverse);
    }

    /**
     * Encodes the guard flag as 1 for armed and 0 for disarmed for the scene configuration.
     */
    private int mapGuardStateToJson(boolean state) {
        return state ? 1 : 0;
    }

    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }
}
