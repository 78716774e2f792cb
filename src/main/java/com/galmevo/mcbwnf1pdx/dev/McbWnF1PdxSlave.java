/*
 * Adapts one sub-device attached to a gateway to the app's device interfaces: list and status
 * text, swipe and attribute control, pages, timers, scene linkage, alarms, push, electricity,
 * history records and voice control. Most read paths go through the McbWnF1PdxInfo snapshot held
 * in mInfo, and they fall back to 0, false or null when mInfo or its state is not yet filled.
 * Power commands all end in ctrlF1PdxSample with type 1, which calls a native method and maps its
 * raw result through KitRs.clibRsMap. Helper objects for settings, details, electricity, timers
 * and history are created on first request and cached in fields.
 */
package com.galmevo.mcbwnf1pdx.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.push.PushMessage;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.decouple.wnf1.WnF1PdxDev;
import com.galmevo.electric.ElecCtrlInterface;
import com.galmevo.electric.ElectricDev;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.TmGHistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdTmGCurveUI;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.TmGMacbeeV2UIImpl;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbwnf1pdx.R;
import com.galmevo.mcbwnf1pdx.data.ClibWnF1PdxState;
import com.galmevo.mcbwnf1pdx.data.McbWnF1PdxInfo;
import com.galmevo.mcbwnf1pdx.impl.McbWnF1PdxDetailInfoImpl;
import com.galmevo.mcbwnf1pdx.impl.McbWnF1PdxDevSettingImpl;
import com.galmevo.mcbwnf1pdx.impl.McbWnF1PdxElecCtrl;
import com.galmevo.mcbwnf1pdx.impl.McbWnF1PdxElecManager;
import com.galmevo.mcbwnf1pdx.impl.McbWnF1PdxHisRecdParser;
import com.galmevo.mcbwnf1pdx.impl.McbWnF1PdxTimerExtraImpl;
import com.galmevo.mcbwnf1pdx.impl.WnF1PdxAlarm;
import com.galmevo.mcbwnf1pdx.ui.WnF1PdxDevShortFragment;
import com.galmevo.mcbwnf1pdx.ui.WnF1PdxTabFragment;
import com.galmevo.push.impl.CommPushNotifyInterface;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.timer.impl.OnOffTimerUiParser;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance wraps one sub-device, identified by getHandle(). The state it reports comes from
 * the McbWnF1PdxInfo passed to the constructor.
 */
public class McbWnF1PdxSlave extends MacbeeSlave implements
        TimerDev, /* 定时器 */
        SceneDev, /* 场景联动 */
        CommPushNotifyInterface, /* 推送 */
        CommAlarmNotifyInterface, /* 报警 */
        ElectricDev, /*电量*/
        TmGHistoryRecordDev, /*历史记录*/
        WnF1PdxDev, /*公版特有*/
        WuSpeechController
{
    private DefaultDevSettingImpl mDevSettingImpl;
    private McbWnF1PdxDetailInfoImpl mMcbDetailInfoImpl;
    private McbWnF1PdxInfo mInfo;
    private McbWnF1PdxElecCtrl mMcbWnF1PdxElecCtrl;
    /**
     * Reused by getSwipeActions, which clears and refills it on each call. Callers therefore get
     * the same instance back each time, and it changes on the next call.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    private IHisRecdParser<ClibTmGHisRecdItem> mHisRecdParser;
    private IHisRecdTmGCurveUI mHisRecdTmGUI;
    /**
     * Cached helpers, each built lazily by its getter. The settings and timer-extra helpers get
     * the current handle written into them again on every request.
     */
    private TimerExtraInterface mTimerExtraInterface;
    
    
    /**
     * The same info object goes to the base class and into mInfo. Every getter here null-checks
     * mInfo before using it.
     */
    public McbWnF1PdxSlave(McbWnF1PdxInfo dev){
        super(dev);
        mInfo = dev;
    }
    
    
    // 重写基类方法
    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }
    
    @Override
    public String branchId() {
        // An unbound slave reports the generic unbound branch id instead of the device-specific
        // one.
        return isUnBound() ? "branch.MacbeeUnbindSlave" : "branch.WnF1PdxDev";
    }
    
    @Override
    public int getIconRid() {
        return R.drawable.wnf1_dev_icon_pdx;
    }
    
    @Override
    public int getIconRidInGwPage() {
        return R.drawable.wnf1_dev_icon_in_gw;
    }
    
    @Override
    public int getNameRid() {
        return R.string.wnf1_slave_name;
    }
    
    @Override
    public int getMajorColorRid() {
        // 根据通信状态设置颜色, 无异常状态时使用主色
        int commStatusRid = getCommDevStatusRes(true);
        // The returned colour also tints the whole text from getMajorDesc. Note that it queries
        // the comm status with true, while the descriptions query it with false.
        return commStatusRid == 0 ? R.color.comm_main : commStatusRid;
    }
    
    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        // The text takes one of three forms: a comm-status message, "connecting" while no state
        // has arrived, or the on/off text. When the device is on, the load power follows,
        // separated by " | ".
        SpannableStringBuilder description = new SpannableStringBuilder();
        // 首先判断设备是否在线
        int commStatusRid = getCommDevStatusRes(false);
        // 如果不在线, 则显示不在线的状态信息
        if (commStatusRid != 0) {
            description.append(ThemeManager.getString(commStatusRid));
        } else {
            // 检查状态是否初始化
            if (mInfo == null || mInfo.mState == null) {
                // 未初始化, 则提示正在连接设备
                description.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
            } else {
                // 已初始化, 则根据开关状态显示不同内容
                if (mInfo.mState.isPowerOn()) {
                    description.append(ThemeManager.getString(R.string.wnf1_power_on));
                    // 显示负载功率
                    String powerStr = BsLogicUtils.Business.formatPdxPower((float)getPower() / 1000);
                    description.append(" | ")
                            .append(ThemeManager.getString(R.string.wnf1_load_power, powerStr));
                    
                } else {
                    description.append(ThemeManager.getString(R.string.wnf1_power_off));
                }
            }
        }
        // A single colour span covers the full text, from 0 to its length.
        description.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return description;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.wnf1_colorful_dev_icon_pdx;
    }
    
    @Override
    public @NonNull CharSequence getShortDesc() {
        // 获取短描述
        StringBuilder shortDesc = new StringBuilder();
        // 首先检查设备连接状态
        int commStatusRid = getCommDevStatusRes(false);
        // Follows the same priority as getMajorDesc: comm status first, then "connecting", then
        // state. When on, it shows only the formatted power, with no "on" label. The result is a
        // plain String with no colour span.
        if (commStatusRid != 0) {
            // 获取不到该信息, 则直接显示连接状态
            shortDesc.append(ThemeManager.getString(commStatusRid));
        } else {
            // 检查状态是否初始化
            if (mInfo == null || mInfo.mState == null)
            	shortDesc.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
            else {
                // 打开时仅显示负载功率
                if (mInfo.mState.isPowerOn()) {
                    String powerStr = BsLogicUtils.Business.formatPdxPower((float)getPower() / 1000);
                    shortDesc.append(powerStr);
                } else {
                    shortDesc.append(ThemeManager.getString(R.string.wnf1_power_off));
                }
            }
        }
        return shortDesc.toString();
    }
    
    
    @Override
    public int getDevAttr() {
        // Attribute codes: 1 means on and 2 means off. ctrlDevAttr accepts the same codes, so
        // passing the current attribute value back re-applies that state.
        return isPowerOn() ? 1 : 2;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int which, int data) {
        int ret;
        switch (which) {
        case 1:
            ret = ctrlPower(true);
            break;
        case 2:
            ret = ctrlPower(false);
            break;
        default:
            // Any code other than 1 or 2 returns -2 without sending a command.
            ret = -2;
            break;
        }
        return ret;
    }
    
    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action){
        int ret;
        switch (action) {
            // Action 12 turns power on and 13 turns it off. Other actions, including 17, are
            // handled by the base class.
            case 12:
                ret = ctrlPower(true);
                break;
            case 13:
                ret = ctrlPower(false);
                break;
            default:
                ret = super.doSwipeAction(fragment, action);
                break;        
        }
         return ret;
    }

    @Override
    public EnhBitSet getSwipeActions(){
        // Only the action that switches to the opposite state is offered: 13 when on, 12 when off.
        // Action 17 is offered in both states.
        mSwipeBitSet.clear();
        // 开关
        if (isPowerOn()) {
            mSwipeBitSet.set(13);
        } else {
            mSwipeBitSet.set(12);
        }
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }
    
    @Override
    public boolean gotoControlPage(Context context, boolean isDirect){
        // Only a direct request opens the tab page, passing this handle in the bundle. Otherwise
        // it returns false and opens nothing.
        if(isDirect) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("bf.k.st", true);
            bundle.putInt("bf.k.handle", getHandle());
            SimpleActivity.startFragment(context, WnF1PdxTabFragment.class, bundle);
            return true;
        }
        return false;
    }
    
    @Override
    public boolean showControlPage(BaseFragment fragment, boolean simpleUi){
        if(simpleUi) {
            // The simple UI opens the short control fragment for this handle. The full UI is left
            // to the base class.
            CmpgDevShortFragment.showThisPage(fragment, getHandle(), WnF1PdxDevShortFragment.class);
            return true;
        }
        return super.showControlPage(fragment, simpleUi);
    }

    // 实现网关相关的接口
    @Override
    public int getMasterHandle() {
        // Returns 0 when the info or its common gateway info is missing.
        return mInfo != null && mInfo.mCommonInfo != null ? mInfo.mCommonInfo.mMasterHandle : 0;
    }
    
    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_WNF1_PDX;
    }
    
    @Override
    public int ctrlPower(boolean isOn) {
        // Power is sample command type 1. The value uses the same 1 = on, 2 = off codes as
        // getDevAttr.
        return ctrlF1PdxSample((byte)1, isOn ? 1 : 2);
    }

    @Override
    public int getVoltage() {
        // The voltage, power and current getters return zero until a state has been received.
        return mInfo != null && mInfo.mState != null
                ? mInfo.mState.getVoltage() : 0;
    }
    
    @Override
    public int getPower() {
        return mInfo != null && mInfo.mState != null
                ? mInfo.mState.getPower() : 0;
    }
    
    @Override
    public float getCurrent() {
        return mInfo != null && mInfo.mState != null
                ? mInfo.mState.getCurrent() : 0.0f;
    }


    // 根据需要重写相应的方法
    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // The settings object is created once. Its handle is refreshed on each call so that it
        // follows getHandle().
        if (mDevSettingImpl == null)
            mDevSettingImpl = new McbWnF1PdxDevSettingImpl();
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public @NonNull DevRanks getDevRank() {
        return DevRanks.PDX_F3_F4;
    }
    
    // 实现报警相关的接口
    @Override
    public int hasAlarm() {
        return 0;
    }
    
    @Override
    public @Nullable String parseAlarm(int type) {
        return null;
    }
    
    @Override
    public @Nullable NotificationMessage getCommAlarmNotifyMessage() {
        // When mInfo is null, the message text is null, but a notification is still built. Its
        // target page is the tab fragment.
        String msg = mInfo != null
                ? WnF1PdxAlarm.getCommAlarmString(
                        UiUtils.Dev.getDevShowName(this), mInfo.mCommAlarmInfo) : null;
        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(msg).setGotoPage(WnF1PdxTabFragment.class);
        return builder.create();
    }
    
    @Override
    public @Nullable int[] getSupportAlarmType() {
        return WnF1PdxAlarm.getSupportAlarmType();
    }
    
    @Override
    public @Nullable String parseAlarmType(int alarmType, Object alarm) {
        return WnF1PdxAlarm.parseAlarmType(alarmType, alarm);
    }
    
    @Override
    public boolean isSupportElectric() {
        return true;
    }
    
    @Override
    public ElectricInfo getElectricInterface() {
        // The controller comes from a manager keyed by handle and is cached here. refreshElecInfo
        // is called before every read, so the returned info is the refreshed one.
        if (mMcbWnF1PdxElecCtrl == null) {
            mMcbWnF1PdxElecCtrl = McbWnF1PdxElecManager.getManager().getAutoElecCtrl(getHandle());
        }
        // 刷新电量信息
        mMcbWnF1PdxElecCtrl.refreshElecInfo();
        return mMcbWnF1PdxElecCtrl.getElectricInfo();
    }
    
    @Override
    public ElecCtrlInterface getElecCtrlInterface() {
        if (mMcbWnF1PdxElecCtrl == null) {
            // Shares the cached controller with getElectricInterface but does not trigger a
            // refresh.
            mMcbWnF1PdxElecCtrl = McbWnF1PdxElecManager.getManager().getAutoElecCtrl(getHandle());
        }
        return mMcbWnF1PdxElecCtrl;
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        if (mMcbDetailInfoImpl == null)
            mMcbDetailInfoImpl = new McbWnF1PdxDetailInfoImpl(this);
        // The power factor is pushed in on every call, so the detail view sees the latest value.
        // It is 0 when there is no state.
        mMcbDetailInfoImpl.setPowerFactor(getPowerFactor());
        return mMcbDetailInfoImpl;
    }

    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibTmGHisRecdItem data) {
        // Opens the common history page for this handle and reports that it was handled.
        CommHistoryRecordFragment.showThisPage(context, getHandle());
        return true;
    }

    @Override
    public int getResetNum() {
        return UiUtils.Dev.getDevResetNum(getHandle());
    }

    @Override
    public byte[] getFilterItemTypes() {
        // The filter list holds types 0, 1 and 2. getSupportItemTypes lists 1 and 2, and
        // getHisRecdItemTypes lists only 1.
        List<Byte> filters = new ArrayList<>();
        filters.add((byte) 0);
        filters.add((byte) 1);
        filters.add((byte) 2);
        return SysUtils.Arrays.toByteArray(filters);
    }

    @Override
    public byte[] getSupportItemTypes() {
        return new byte[] { 1, 2 };
    }
    
    @Override
    public IHisRecdParser<ClibTmGHisRecdItem> getHisRecdItemParser() {
        // The parser is looked up in HistoryRecordAgent first, so one parser per handle is shared.
        // Only if none is stored is a new one created and registered. Once the field is set, the
        // agent is not consulted again.
        if (mHisRecdParser == null) {
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (mHisRecdParser == null) {
                mHisRecdParser = new McbWnF1PdxHisRecdParser(getHandle());
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }
    
    @Override
    public byte[] getHisRecdItemTypes() {
        return new byte[] { 1 };
    }
    
    @Override
    public IHisRecdTmGCurveUI getHisRecdUiInterface() {
        if (mHisRecdTmGUI == null) {
            IHisRecdUI ui = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            // A stored UI is reused only if it implements the curve interface. Otherwise a new one
            // is built and stored under this handle, replacing what was there.
            if (ui != null && ui instanceof IHisRecdTmGCurveUI) {
                mHisRecdTmGUI  = (IHisRecdTmGCurveUI)ui;
            }
            if (mHisRecdTmGUI == null) {
                mHisRecdTmGUI = new TmGMacbeeV2UIImpl(getHandle());
                mHisRecdTmGUI.setQueryCount(366);
                // 466 + 34 gives a save count of 500, against a query count of 366.
                mHisRecdTmGUI.setSaveCount(466 + 34); // 500
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdTmGUI);
            }
        }
        return mHisRecdTmGUI;
    }
    
    @Override
    public boolean isSupportScene() {
        return true;
    }
    
    @Override
    public SceneDevJson getSceneData() {
        // Without a master, no scene data is produced. The serial is the pair of the master's
        // serial and this device's serial.
        Master master = getMaster();
        if (master == null) {
            return null;
        }
        SceneDevJson sDev = new SceneDevJson();
        sDev.setDeviceName("power box");
        sDev.setSn(master.getSn(), getSn());
        sDev.setConfigs(
                SceneDevJson.buildConfig("onoff", mapOnoffToJson(isPowerOn())));
        return sDev;
    }
    
    @Override
    public TimerInterface getTimerInterface() {
        // The timer info receives this handle before it is handed out, so that its commands
        // address this device. The method returns null when there is no info.
        if(mInfo != null && mInfo.mTimerInfo != null) {
            mInfo.mTimerInfo.setDevHandle(getHandle());
        }
        return mInfo != null ? mInfo.mTimerInfo : null;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        if (mTimerExtraInterface == null) {
            mTimerExtraInterface = new McbWnF1PdxTimerExtraImpl();
        }
        // Like the settings helper, it is created once and has its handle refreshed on every call.
        mTimerExtraInterface.setHandle(getHandle());
        return mTimerExtraInterface;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A new parser object is created on each call.
        return new OnOffTimerUiParser();
    }

    @Override
    public boolean isPowerOn() {
        return mInfo != null && mInfo.mState != null
                ? mInfo.mState.isPowerOn() : false;
    }

    // ///////////////////////////////////////////////////////////////////////
    // WnF1PdxDev 特有的接口
    @Nullable
    public ClibWnF1PdxState getF1PdxState() {
        // May return null before the first state report.
        return mInfo != null ? mInfo.mState : null;
    }
    
    public int ctrlF1PdxSample(byte type, int i) {
        // Every control call passes this handle and the caller's arguments to native code, then
        // converts the native return code through KitRs.clibRsMap.
        return KitRs.clibRsMap(jniCtrlF1PdxSample(getHandle(), type, i));
    }
    
    public int ctrlLoadThreshold(boolean switchOn, int threshold) {
        return KitRs.clibRsMap(jniCtrlLoadThreshold(getHandle(), switchOn, threshold));
    }
    
    public int ctrlCurrentThreshold(boolean switchOn, int threshold) {
        return KitRs.clibRsMap(jniCtrlCurrentThreshold(getHandle(), switchOn, threshold));
    }


    @Override
    public @Nullable PushMessage getCommPushNotifyMessage() {
        // 组装消息
        PushMessage.Builder builder = new PushMessage.Builder(this);
        builder.setHandle(getHandle())
            .setGotoPage(WnF1PdxTabFragment.class);
        return builder.create();
    }
    
    
    // 实现语音控制接口
    @Override
    public void speechControl(@NonNull SpeechData data) {
        // 支持开关控制
        if (data.hasAction(ActionType.ACTION_POWER)) {
            // Only the power action is handled. Its mapped return code is recorded in the speech
            // data against this device.
            int ret = ctrlPower(data.getPower());
            data.addResult(this, ActionType.ACTION_POWER, ret);
        }
    }
    
    @Override
    public @NonNull ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_WUNENG;
    }
    
    
    private int mapOnoffToJson(boolean data) {
        return data ? 1 : 0;
    }
    
    /**
     * Returns 0 when no state exists. It feeds getDetailInfoInterface.
     */
    private int getPowerFactor() {
        return (mInfo != null && mInfo.mState != null) ? mInfo.mState.getPowerFactor() : 0;
    }
    
    // 控制插头样例
    public static native int jniCtrlF1PdxSample(int handle,byte type, int value);
    private static native int jniCtrlLoadThreshold(int handle, boolean switchOn, int threshold);
    private static native int jniCtrlCurrentThreshold(int handle, boolean switchOn, int threshold);
}
