/*
 * Models one Wi-Fi plug-style device on top of a WunengInfo snapshot. The snapshot feeds list
 * text, colours, icons, swipe actions, timers, power data, history, alarms, scenes, speech and
 * launcher shortcuts. Commands go through static native methods keyed by the device handle, and
 * each raw result is mapped through KitRs.clibRsMap. Most feature getters are gated by
 * checkDataValid and return fixed defaults until the plug data is valid. Helper objects are
 * created lazily, cached in fields and re-bound to the current handle on each request.
 */
package com.galmevo.wuneng.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.data.ClibDevErrInfo;
import com.galmevo.alarm.data.ClibDevErrItem;
import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.helper.WnEquipTypeHelper;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.push.PushMessage;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.electric.ElecCtrlInterface;
import com.galmevo.electric.ElectricDev;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.electric.impl.CommUdpElecCtrl;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.push.impl.CommPushNotifyInterface;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.timer.data.ClibOnoffTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.timer.impl.OnOffTimerExtraImpl;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibMsgConfig;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.data.ClibWuneng;
import com.galmevo.wuneng.data.ClibWunengAlarmLimit;
import com.galmevo.wuneng.data.ClibWunengHisRecdItem;
import com.galmevo.wuneng.data.WunengInfo;
import com.galmevo.wuneng.impl.WunengAlarmInfo;
import com.galmevo.wuneng.impl.WunengDevSettingImpl;
import com.galmevo.wuneng.impl.WunengHisRecdParser;
import com.galmevo.wuneng.impl.WunengHisRecdUIImpl;
import com.galmevo.wuneng.impl.WunengTimerUiParser;
import com.galmevo.wuneng.ui.WunengDevShortFragment;
import com.galmevo.wuneng.ui.WunengTabFragment;

public class WunengDev extends WifiDev implements TimerDev,
        ElectricDev,
        CommAlarmNotifyInterface,
        HistoryRecordDev<ClibWunengHisRecdItem>,
        IWunengCtrl,
        WuSpeechController,
        SceneDev,
        LauncherInterface,
        CommPushNotifyInterface {
    /**
     * Snapshot given at construction and the source of nearly every getter. Many paths check it
     * for null before use.
     */
    private WunengInfo mInfo;

    /**
     * Created on first request and re-bound to the current handle on every getDevSettingInterface
     * call.
     */
    private DefaultDevSettingImpl mDevSetting = null;
    private BaseTimerExtraImpl mWnTimerExtraImpl = null;
    /**
     * One instance reused for every getSwipeActions call, so a returned set changes when the
     * method is called again.
     */
    private EnhBitSet mSwipeActions = new EnhBitSet();

    /**
     * These two are resolved per handle through HistoryRecordAgent, then kept here.
     */
    private IHisRecdUI<ClibWunengHisRecdItem> mHisRecdUI = null;
    private IHisRecdParser<ClibWunengHisRecdItem> mHisRecdParser = null;
    private ElecCtrlInterface mElecCtrl;

    public WunengDev(WunengInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Cleared first because the same set instance is reused across calls.
        mSwipeActions.clear();
        // Offers 13 when the plug is valid and on, and 12 otherwise, including when plug data is
        // missing; doSwipeAction maps 12 to power on and 13 to power off, so a plug that is on
        // gets 13, which calls ctrlPower(false).
        if (isOnline()) {
            ClibWuneng eplug = mInfo.mEplug;
            if (eplug != null && eplug.isValid() && eplug.isOnoff()) {
                mSwipeActions.set(13);
            } else {
                mSwipeActions.set(12);
            }
        }
        // Added even when offline and left to the base doSwipeAction, since this class handles
        // only 12 and 13.
        mSwipeActions.set(17);
        return mSwipeActions;
    }

    @Override
    public int getIconRid() {
        // A non-zero equipment-specific icon looked up by serial wins; 0 falls back to the generic
        // Wi-Fi icon.
        int eIconRid = getEquipIconRid();
        return eIconRid != 0 ? eIconRid : R.drawable.wung_dev_icon_wifi;
    }

    @Override
    public int getNameRid() {
        int eNameRid = getEquipNameRid();
        return eNameRid != 0 ? eNameRid : R.string.wung_device_name;
    }

    @Override
    public int getMajorColorRid() {
        // 判断通讯状态
        int rid = getCommDevStatusRes(true);
        // A non-zero communication status colour overrides everything based on plug data.
        if (rid != 0) {
            return rid;
        }
        // Connected but still without valid plug data uses the offline colour.
        if (!checkDataValid()) {
            rid = UiShareData.sThemeManager.getThemeResId(com.galmevo.base.R.styleable.CustomTheme_color_dev_offline,
                                                          com.galmevo.base.R.color.comm_offline_color);
        } else {
            rid = UiShareData.sThemeManager.getThemeResId(com.galmevo.base.R.styleable.CustomTheme_color_theme_item_title,
                                                          com.galmevo.base.R.color.comm_black_85);
        }
        return rid;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder desc = new SpannableStringBuilder();
        int res = getCommDevStatusRes(false);
        // Status 0 means no communication problem, so the text describes power state and load
        // instead.
        if (res == 0) {
            if (checkDataValid()) {
                if (isPowerOn()) {
                    desc.append(context.getString(R.string.wung_device_on));
                    ElectricInfo ei = getElectricInterface();
                    if (ei != null) {
                        desc.append(" | ").append(ThemeManager.getString(R.string.wung_device_load)).append(" ");
                        // Current power is divided by 1000 before formatting, so a reading of
                        // 23500 is passed on as 23.5f.
                        desc.append(BsLogicUtils.Business.formatPower(ei.getCurPower() / 1000.0f));
                    }
                } else {
                    desc.append(context.getString(R.string.wung_device_off));
                }
            } else {
                desc.append(context.getString(R.string.bsvw_comm_connecting));
            }
        } else {
            desc.append(parseCommDevStatusText(res));
        }
        ForegroundColorSpan fspan = new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid()));
        // The whole text is coloured with the same colour getMajorColorRid picks.
        desc.setSpan(fspan, 0, desc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return desc;
    }

    @Override
    public int getSmallIconRid() {
        int eIconRid = getEquipColorfulIconRid();
        return eIconRid != 0 ? eIconRid : R.drawable.wung_colorful_dev_icon_wifi;
    }

    @NonNull
    @Override
    public CharSequence getShortDesc() {
        // 判断通讯状态
        int rid = getShortDevStatusRes(false);
        // A non-zero short status resource is returned on its own, with no power details.
        if (rid != 0) {
            return ThemeManager.getString(rid);
        }

        StringBuilder desc = new StringBuilder();
        if (checkDataValid()) {
            if (isPowerOn()) {
                // When on but without electric info, the result is an empty string.
                ElectricInfo ei = getElectricInterface();
                if (ei != null) {
                    desc.append(BsLogicUtils.Business.formatPower(ei.getCurPower() / 1000.0f));
                }
            } else {
                desc.append(ThemeManager.getString((R.string.wung_device_off)));
            }
        } else {
            desc.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
        }
        return desc.toString();
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSetting == null) {
            mDevSetting = new WunengDevSettingImpl();
        }
        // The handle is set on every call, not only at creation.
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean force) {
        // Only the forced path acts: it logs analytics, forces a dictionary query for this info,
        // then opens the tab page with flag false (the history path passes true); otherwise it
        // returns false.
        if (force) {
            UserAnalysisAgent.Dev.wifi86wuneng(context);
            ShareData.sExtDataManager.forceQueryDict(mInfo);
            WunengTabFragment.showThisPage(context, this.getHandle(), false);
            return true;
        }
        return false;
    }

    @Override
    public boolean showControlPage(BaseFragment f, boolean force) {
        // Forced requests open the short control fragment; otherwise the base class is asked with
        // force cleared.
        if (force) {
            CmpgDevShortFragment.showThisPage(f, getHandle(), WunengDevShortFragment.class);
            return true;
        }
        return super.showControlPage(f, false);
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment f, int type) {
        // Mirrors the codes offered by getSwipeActions; any other code goes to the base class.
        switch (type) {
            case 12:
                return ctrlPower(true);
            case 13:
                return ctrlPower(false);
            default:
                return super.doSwipeAction(f, type);
        }
    }

    @Override
    public boolean checkDataValid() {
        // The gate used by most accessors below: the base check plus a non-null plug model whose
        // own isValid passes.
        return super.checkDataValid() && mInfo != null
                && mInfo.mEplug != null && mInfo.mEplug.isValid();
    }

    @Override
    public TimerInterface getTimerInterface() {
        // Returns null without timer info; otherwise the shared timer object is bound to this
        // handle before being returned.
        if (mInfo == null || mInfo.mTimerInfo == null) {
            return null;
        }
        mInfo.mTimerInfo.setDevHandle(getHandle());
        return mInfo.mTimerInfo;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        if (mWnTimerExtraImpl == null) {
            // Cached after first creation and re-bound to the handle on each call.
            mWnTimerExtraImpl = new OnOffTimerExtraImpl();
        }
        mWnTimerExtraImpl.setHandle(getHandle());
        return mWnTimerExtraImpl;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A new parser is built on every call.
        return new WunengTimerUiParser();
    }

    @Override
    public ElectricInfo getElectricInterface() {
        return mInfo != null ? mInfo.mElecricInfo : null;
    }

    @Override
    public ElecCtrlInterface getElecCtrlInterface() {
        if (mElecCtrl == null) {
            // Created once and re-bound to the handle on each call.
            mElecCtrl = new CommUdpElecCtrl();
        }
        mElecCtrl.setHandle(getHandle());
        return mElecCtrl;
    }

    @Override
    public boolean isSupportElectric() {
        ElectricInfo eleInfo = getElectricInterface();
        // Reports false when there is no electric info.
        return eleInfo != null ? eleInfo.isSupport() : false;
    }

    @Override
    public ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    // --------------------------------------------- 历史纪录接口实现 ---------------------------------------------
    @Override
    public Class<ClibWunengHisRecdItem> getHisItemClass() {
        return ClibWunengHisRecdItem.class;
    }

    @Override
    public IHisRecdParser<ClibWunengHisRecdItem> getHisRecdItemParser() {
        // First asks the agent for a parser already stored under this handle; only if none exists
        // is one created and saved there, so later lookups for the handle get the same object.
        if (mHisRecdParser == null) {
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (mHisRecdParser == null) {
                mHisRecdParser = new WunengHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }

    @Override
    public IHisRecdUI<ClibWunengHisRecdItem> getHisRecdUiInterface() {
        // Same lookup-then-register pattern as the parser, keyed by handle.
        if (mHisRecdUI == null) {
            mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            if (mHisRecdUI == null) {
                mHisRecdUI = new WunengHisRecdUIImpl(getHandle());
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdUI);
            }
        }
        return mHisRecdUI;
    }

    @Override
    public boolean isSupportHisRecd() {
        return mInfo != null ? mInfo.isSupportHisRecd() : false;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibWunengHisRecdItem item) {
        // The item is not used; the tab page is opened with flag true.
        WunengTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    // --------------------------------------------- 个性化指令 接口实现 ---------------------------------------------
    // + + + + + + + + + + + + + + + + + 指示灯 + + + + + + + + + + + + + + + + +
    public boolean isSupportLedCtrl() {
        // The LED and other feature accessors below return defaults while data is invalid, and
        // their setters then do nothing.
        if (checkDataValid()) {
            return mInfo.mEplug.isSupportLedCtrl();
        }
        return false;
    }

    public byte getLedOnOff() {
        if (checkDataValid()) {
            return mInfo.mEplug.getLedOnOff();
        }
        return (byte)0;
    }

    public void setLedOnOff(byte newLedOnOff) {
        if (checkDataValid()) {
            mInfo.mEplug.setLedOnOff(newLedOnOff);
        }
    }

    public boolean isSupportLed2Ctrl() {
        if (checkDataValid()) {
            return mInfo.mEplug.isSupportLed2Ctrl();
        }
        return false;
    }

    public byte getLed2OnOff() {
        if (checkDataValid()) {
            return mInfo.mEplug.getLed2OnOff();
        }
        // Defaults to 2 when data is invalid, unlike the 0 default of the first LED.
        return (byte)2;
    }

    public void setLed2OnOff(byte newLed2OnOff) {
        if (checkDataValid()) {
            mInfo.mEplug.setLed2OnOff(newLed2OnOff);
        }
    }
    // + + + + + + + + + + + + + + + + + 指示灯 + + + + + + + + + + + + + + + + +

    public boolean isSupportMsgConfig() {
        if (checkDataValid()) {
            return mInfo.mEplug.isSupportMsgConfig();
        }
        return false;
    }

    @Nullable
    public ClibMsgConfig getMsgConfig() {
        if (checkDataValid()) {
            return mInfo.mEplug.getMsgConfig();
        }
        return null;
    }

    public boolean isSupportRebootAction() {
        if (checkDataValid()) {
            return mInfo.mEplug.isSupportRebootAction();
        }
        return false;
    }

    /**
     * Defaults to 0 when data is invalid.
     */
    public byte getRebootActionType() {
        if (checkDataValid()) {
            return mInfo.mEplug.getRebootActionType();
        }
        return (byte)0;
    }

    public void setRebootActionType(byte newRebootType) {
        if (checkDataValid()) {
            mInfo.mEplug.setRebootActionType(newRebootType);
        }
    }

    @Override
    public boolean isPowerOn() {
        // Reports off while data is invalid.
        if (checkDataValid()) {
            return mInfo.mEplug.isOnoff();
        }
        return false;
    }

    int getEquipIconRid() {
        // Lookups by serial; the callers above treat 0 as no equipment-specific resource.
        return WnEquipTypeHelper.getInstance().getEquipDevIconRid(getSn());
    }

    int getEquipColorfulIconRid() {
        return WnEquipTypeHelper.getInstance().getEquipColorfulDevIconRid(getSn());
    }

    int getEquipNameRid() {
        return WnEquipTypeHelper.getInstance().getEquipDevNameRid(getSn());
    }

    public int getDevControlPageIconRid() {
        return WnEquipTypeHelper.getInstance().getEquipIcon(getSn());
    }

    @Nullable
    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        // Only the first pushed error item is used; a missing or empty array, or a type rejected
        // by checkTypeValid, logs and yields no notification.
        ClibDevErrInfo info = mInfo.mErrInfo;
        ClibDevErrItem errItem = null;
        if (info != null && info.mPushErrItems != null
                && info.mPushErrItems.length > 0) {
            errItem = info.mPushErrItems[0];
        }

        if (errItem == null || !WunengHisRecdParser.checkTypeValid(errItem.getErrType())) {
            Log.Fragment.e("wuneng sn[" + getSn() + "] push err item is null");
            return null;
        }

        // Parsed from the error data to supply the action and on/off state used in the
        // description.
        WunengAlarmInfo warning = new WunengAlarmInfo(errItem.getErrData());

        NotificationMessage.Builder notify = new NotificationMessage.Builder(this);
        StringBuilder strbuf = new StringBuilder();
        // Message is the display name, then the type description, then the type message only for
        // types below 50.
        strbuf.append(UiUtils.Dev.getDevShowName(this));
        strbuf.append(WunengHisRecdParser
                .getDevTypeDesc(errItem.getErrType(), warning.getAction(), warning.isOnOff()));
        if (errItem.getErrType() < 50) {
            strbuf.append(WunengHisRecdParser.getDevTypeMsg(errItem.getErrType()));
        }
        // Tapping the notification opens the tab page on the history record tab.
        notify.setHandle(getHandle())
                .setGotoPage(WunengTabFragment.class)
                .setGotoTabItemName(ThemeManager.getString(R.string.bsvw_tab_history_record))
                .setMsg(strbuf.toString());
        return notify.create();
    }

    @Nullable
    @Override
    public String parseAlarmType(int type, Object extraInfo) {
        // A non-empty type message is wrapped in the alarm format string; otherwise the plain
        // description is built with action 1 and on/off false.
        String msg = WunengHisRecdParser.getDevTypeMsg(type);
        if (!SysUtils.Text.isEmpty(msg)) {
            return ThemeManager.getString(R.string.wung_alarm_type_format, msg);
        } else {
            msg = WunengHisRecdParser.getDevTypeDesc(type, (byte) 1, false);
        }
        return msg;
    }

    @Nullable
    @Override
    public int[] getSupportAlarmType() {
        // No status-based alarms are reported: these three return null, 0 and null.
        return null;
    }

    @Override
    public int hasAlarm() {
        return 0;
    }

    @Nullable
    @Override
    public String parseAlarm(int status) {
        return null;
    }

    // implements SceneDev
    @Override
    public boolean isSupportScene() {
        return true;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.WUNENG;
    }

    @Override
    public int getDevAttr() {
        // Sets 1 when on and 2 when off, always with 0x200; a plug that is on gives 0x201.
        // ctrlDevAttr accepts 1 and 2 as power on and off.
        int attr = isPowerOn() ? 1 : 2;
        attr |= 0x200;
        return attr;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment f, int attrType, int values) {
        switch (attrType) {
            case 1:
                return ctrlPower(true);
            case 2:
                return ctrlPower(false);
        }
        // Any other attribute type returns -2 without sending a command.
        return -2;
    }

    private static native int jniCtrlPower(int handle, boolean onoff);

    @Override
    public int ctrlPower(boolean onoff) {
        // Raw native codes are mapped with KitRs.clibRsMap, as in every ctrl method here.
        int retCode = jniCtrlPower(getHandle(), onoff);
        return KitRs.clibRsMap(retCode);
    }

    private static native int jniCtrlLedPower(int handle, byte type);

    public int ctrlLedPower(byte type) {
        int retCode = jniCtrlLedPower(getHandle(), type);
        return KitRs.clibRsMap(retCode);
    }

    private static native int jniCtrlLed2Power(int handle, byte type);

    public int ctrlLed2Power(byte type) {
        int retCode = jniCtrlLed2Power(getHandle(), type);
        return KitRs.clibRsMap(retCode);
    }

    protected static native int jniConfigLcdMask(int handle, byte type);

    protected static native int jniCtrlCurrentThreshold(int handle, boolean enable,
                                                        int curThreshold);

    protected static native int jniCtrlLoadThreshold(int handle, boolean enable,
                                                     int loadThreshold);

    protected static native int jniConfigAlarmLimit(int handle, String className,
                                                    ClibWunengAlarmLimit alarmLimit);

    public static native int jniTimerSet(int handle, String className,
                                         ClibOnoffTimer onoffTimer);

    public static native int jniTimerDel(int handle, short id);

    private static native int jniMsgConfig(int handle, String className, ClibMsgConfig msgConfig);

    private static native int jniRebootActionType(int handle, byte actionType);

    public int ctrlMsgConfig(ClibMsgConfig clibMsgConfig) {
        // The native call also receives the JNI class name of the config object.
        int retCode = jniMsgConfig(getHandle(), JniUtil.toJniClassName(ClibMsgConfig.class), clibMsgConfig);
        return KitRs.clibRsMap(retCode);
    }

    public int ctrlRebootAction(byte actionType) {
        int retCode = jniRebootActionType(getHandle(), actionType);
        return KitRs.clibRsMap(retCode);
    }

    private int mapOnoffToJson(boolean onoff) {
        // On maps to 0 and off to 1.
        return onoff ? 0 : 1;
    }

    @Override
    public SceneDevJson getSceneData() {
        // Scene data carries the fixed name "wuneng", the serial and one onoff config from the
        // current power state.
        SceneDevJson jsonObj = new SceneDevJson();
        jsonObj.setDeviceName("wuneng");
        jsonObj.setSn(getSn());
        jsonObj.setConfigs(SceneDevJson.buildConfig("onoff",
                mapOnoffToJson(isPowerOn())));
        return jsonObj;
    }

    /*
     * implement WuSpeechController
     */
    @Override
    public void speechControl(@NonNull SpeechData data) {
        // Only the power action is handled; its mapped result is recorded back into the speech
        // data.
        if (data.hasAction(ActionType.ACTION_POWER)) {
            int retCode = ctrlPower(data.getPower());
            data.addResult(this, ActionType.ACTION_POWER, retCode);
        }
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_WUNENG;
    }

    // implements LauncherInterface
    @Override
    public void createLauncher(@NonNull String name) {
        // The shortcut stores this device's serial; the toast reports the result of creating it.
        LauncherHelper helper = new LauncherHelper(name,
                R.drawable.wung_ic_launcher_drawable,
                new LauncherHelper.Builder().setDeviceSn(getSn()));
        LauncherHelper.showCreateToast(helper.create());
    }

    @Override
    public void loadLauncher(Context context) {
        // Launcher entry always forces the full control page.
        gotoControlPage(context, true);
    }

    @Override
    public String branchId() {
        return "branch.WunengDev";
    }

    @Nullable
    @Override
    public PushMessage getCommPushNotifyMessage() {
        // Push messages open the history record tab; no message text is set here.
        PushMessage.Builder msg = new PushMessage.Builder(this);
        msg.setHandle(getHandle())
                .setGotoPage(WunengTabFragment.class)
                .setGotoTabItemName(ThemeManager.getString(R.string.bsvw_tab_history_record));
        return msg.create();
    }
}
