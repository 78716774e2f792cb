package com.galmevo.mnwk.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.dev.ClibAlarm;
import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.push.PushMessage;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.data.CmacFinalParam;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchImpl;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchInterface;
import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.McbHisRecdAgentUIImpl;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkAdjust;
import com.galmevo.mnwk.data.ClibMcbWkNormalStat;
import com.galmevo.mnwk.data.ClibMcbWkTimerInfo;
import com.galmevo.mnwk.data.ClibMcbWkWorkStat;
import com.galmevo.mnwk.data.McbWukongInfo;
import com.galmevo.mnwk.impl.McbWkDetailInfoImpl;
import com.galmevo.mnwk.impl.McbWkHisRecdParser;
import com.galmevo.mnwk.impl.McbWkMatchImpl;
import com.galmevo.mnwk.impl.McbWkShortcutTimerImpl;
import com.galmevo.mnwk.impl.McbWkSmartSettingImpl;
import com.galmevo.mnwk.impl.McbWkTimerImpl;
import com.galmevo.mnwk.impl.McbWkTimerParser;
import com.galmevo.mnwk.ui.McbWukongDevShortFragment;
import com.galmevo.mnwk.ui.McbWukongTabFragment;
import com.galmevo.push.impl.CommPushNotifyInterface;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;

/**
 * <P>Macbee Wukong 设备类</P>
 */
public class McbWukongSlave extends MacbeeSlave
        implements ShortcutPowerInterface, TimerDev, AcCtrlInterface, CmacCodeMatchImpl, WuSpeechController, SceneDev,
        LauncherInterface, CommAlarmNotifyInterface, HistoryRecordDev<ClibMcbHisRecdItem>,
        CommPushNotifyInterface {

    /**
     * Branch id that branchId() returns for a bound device; an unbound device reports a different
     * fixed branch instead.
     */
    public static final String MCB_WK_BRANCH = "branch.mcbwukong";

    /**
     * Prefix for keys built by buildKeyForCheckFlag; the serial number and a trailing underscore
     * follow it.
     */
    private static final String SF_CHECK_FLAG = "rfwk_check_flag_";

    // ------------------- 印证逻辑 Begin ------------------
    /** 部分印证 */
    public static final byte SF_ONLY_VIBERA_ADJUST = 0x01;
    /** 全量印证 */
    public static final byte SF_ALL_AUTO_ADJUST = 0x02;

    /** 印证时设备发码值方式， 发送次数 */
    public static final byte SF_DIRECTION_SEND_NUM = 4;
    /** 印证时设备发码值方式， 发送空格 */
    public static final byte SF_DIRECTION_SEND_SPACE = 2;
    /** 印证时设备发码值方式， 发送超时 */
    public static final byte SF_DIRECTION_SEND_OUTTIME = 8;
    /** 印证开关调用的第一步 */
    public static final int SF_CHECK_STEP_FIRST = 0x00;
    /** 印证开关调用的第二步 */
    public static final int SF_CHECK_STEP_NEXT = 0x01;
    // ------------------- 印证逻辑 End ------------------

    // ------------------- 自动校准逻辑 Begin ------------------
    /** 两次提醒控制失败的最小间隔 */
    public static final int CTRL_FAILED_MIN_REMIND_SPACE = 60;
    // ------------------- 自动校准逻辑 End ------------------

    private DefaultDevSettingImpl mDevSettingImpl;
    /**
     * Every getSwipeActions call edits and returns this same instance, so all callers share one
     * bit set and see each other's later changes.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    /**
     * Source of all cached device state. It is set once from the constructor argument and may be
     * null; every reader here checks for that.
     */
    private McbWukongInfo mMcbWkInfo;
    /**
     * Work state captured from mMcbWkInfo at construction. The power, mode, temp, wind and
     * direction getters and the changeLocal/changeNext helpers all use this reference. getWorkStat
     * does not: it reads the current field of mMcbWkInfo on each call.
     */
    private ClibMcbWkWorkStat mWorkStat;
    /**
     * Filled lazily by getHisRecdUiInterface, first from the history agent's per-handle cache,
     * otherwise newly created.
     */
    private IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUi = null;
    /**
     * Filled lazily by getHisRecdItemParser, using the same lookup order as mHisRecdUi.
     */
    private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser = null;

    /**
     * Hands the device info to the parent first, then keeps its own typed reference. A non-null
     * info of another type makes the cast throw ClassCastException. A null info leaves both
     * mMcbWkInfo and mWorkStat null.
     */
    public McbWukongSlave(DevInfoInterface dev) {
        super(dev);
        mMcbWkInfo = (McbWukongInfo) dev;

        if (mMcbWkInfo != null) {
            mWorkStat = mMcbWkInfo.mMcbWkWorkStat;
        }
    }

    // ------------------- JNI 定义 Begin ------------------
    /** 设置探测时间偏移 */
    public static native int jniMcbWkIrAdjustDelay(int handle, short irDelay);

    /** 设置探测发码 */
    public static native int jniMcbWkIrSendCount(int handle, byte irSendTime);

    /** 开机印证 */
    public static native int jniMcbWkCheckV2(int handle);

    /** 设置空调的当前状态 */
    public static native int jniMcbWkSetAirShockCtrlOnoff(int handle, boolean onoff);

    /** 设置是否启用空调红外同步工作功能 */
    public static native int jniMcbWkSetAirIrSyncOnoff(int handle, boolean onoff);

    /** 查询设备红外同步、编码方向 */
    public static native int jniMcbWkShockQuery(int handle);

    /** 自动校准 */
    public static native int jniMcbWkAutoAdjustV2(int handle, byte sendTimes, byte sendSpace,
                                                  byte sendOutime, byte type);
    /** 开关机印证逻辑 */
    public static native int jniMcbWkShockAutoCheck(int handle, int step, boolean onoff);

    /** 查询设备状态 */
    public static native int jniMcbWkStatusQuery(int handle);

    /** 码方向自动调整 */
    public static native int jniMcbWkCodeDirAutoAdjust(int handle, byte sendTimes, byte sendSpace,
                                                      byte sendOuttime);
    /** 设置LED模式 */
    private static native int jniMcbWkLedMode(int handle, byte mode);

    /** 设置模块通讯地址 */
    private static native int jniMcbWkSetAddr(int handle, byte addr);

    /** 温度校准 */
    private static native int jniMcbWkTempAdjust(int handle, byte temp);

    /** 控制电源 */
    private static native int jniMcbWukongCtrlPower(int handle, boolean power);

    /** 控制模式 */
    private static native int jniMcbWukongCtrlMode(int handle, byte mode);

    /** 控制温度 */
    private static native int jniMcbWukongCtrlTemp(int handle, byte temp);

    /** 控制风速 */
    private static native int jniMcbWukongCtrlWind(int handle, byte wind);

    /** 控制风向 */
    private static native int jniMcbWukongCtrlDirect(int handle, byte direct);
    // ------------------- JNI 定义 End ------------------

    // ------------------- 调试、校准接口 Begin ------------------
    /**
     * 温度校准
     * @param temp 温度校准值
     * @return {@link KitRs}
     */
    public int tempAdjust(byte temp) {
        // Every native call in this class takes getHandle(), and its raw return is converted by
        // KitRs.clibRsMap before it is returned. Callers therefore compare against KitRs codes,
        // not native codes.
        return KitRs.clibRsMap(jniMcbWkTempAdjust(getHandle(), temp));
    }

    /**
     * 设置LED模式
     * @param mode LED模式
     * @return {@link KitRs}
     */
    public int setLedMode(byte mode) {
        // Sends the mode byte unchecked; any range rules are left to the native layer and the
        // device.
        return KitRs.clibRsMap(jniMcbWkLedMode(getHandle(), mode));
    }

    /**
     * 重置模块地址
     * @param addr 模块地址
     * @return {@link KitRs}
     */
    public int setAddr(byte addr) {
        // isSupportAddrSet returns false for this class, so UI that checks that flag does not
        // reach this call.
        return KitRs.clibRsMap(jniMcbWkSetAddr(getHandle(), addr));
    }

    /**
     * 设置是否启用空调红外同步工作功能
     *
     * @param onoff 是否启用
     */
    public int setIrSyncOnoff(boolean onoff) {
        // Only switches the IR sync feature. The current air-conditioner state is reported
        // separately through setSyncAirStat.
        return KitRs.clibRsMap(jniMcbWkSetAirIrSyncOnoff(getHandle(), onoff));
    }

    /**
     * 设置空调的当前状态
     * @param onoff 开关机的当前状态
     */
    public int setSyncAirStat(boolean onoff) {
        // Reports the power state the air conditioner is believed to be in, for use by the IR sync
        // feature enabled above.
        return KitRs.clibRsMap(jniMcbWkSetAirShockCtrlOnoff(getHandle(), onoff));
    }

    /**
     * 全量自动印证
     * @return {@link KitRs}
     */
    public int autoAdjust() {
        // Runs the full adjustment with the fixed direction parameters 4, 2 and 8. viberAutoAdjust
        // passes the same three values and differs only in the last byte, SF_ONLY_VIBERA_ADJUST
        // instead of SF_ALL_AUTO_ADJUST.
        return KitRs.clibRsMap(jniMcbWkAutoAdjustV2(getHandle(), SF_DIRECTION_SEND_NUM,
                SF_DIRECTION_SEND_SPACE, SF_DIRECTION_SEND_OUTTIME, SF_ALL_AUTO_ADJUST));
    }

    /**
     * 部分印证
     * @return {@link KitRs}
     */
    public int viberAutoAdjust() {
        return KitRs.clibRsMap(jniMcbWkAutoAdjustV2(getHandle(), SF_DIRECTION_SEND_NUM,
                SF_DIRECTION_SEND_SPACE, SF_DIRECTION_SEND_OUTTIME, SF_ONLY_VIBERA_ADJUST));

    }

    /**
     * 上报当前的空调状态, 第一步时调用
     * @param real 空调当前的开关状态
     * @return {@link KitRs}
     */
    public int uploadAirconCurrentStatus(boolean real) {
        // Both steps of the on/off check go through jniMcbWkShockAutoCheck. This one passes
        // SF_CHECK_STEP_FIRST with the real power state; checkAirconStepNext passes
        // SF_CHECK_STEP_NEXT.
        return KitRs.clibRsMap(jniMcbWkShockAutoCheck(getHandle(), SF_CHECK_STEP_FIRST, real));
    }

    /**
     * 第二步时调用
     * @return {@link KitRs}
     */
    public int checkAirconStepNext() {
        // The second step carries no state of its own, so false only fills the onoff argument.
        return KitRs.clibRsMap(jniMcbWkShockAutoCheck(getHandle(), SF_CHECK_STEP_NEXT, false));
    }

    /**
     * 码方向自动探测
     * @return {@link KitRs}
     */
    public int codeDirAutoAdjust() {
        // Uses the same send count, space and timeout as autoAdjust, without an adjust type.
        return KitRs.clibRsMap(jniMcbWkCodeDirAutoAdjust(getHandle(), SF_DIRECTION_SEND_NUM,
                SF_DIRECTION_SEND_SPACE, SF_DIRECTION_SEND_OUTTIME));
    }

    /**
     * @return 获取一般状态数据
     */
    @Nullable
    public ClibMcbWkNormalStat getNormalStat() {
        // These getters read through mMcbWkInfo on every call, so they return whatever sub-object
        // the info holds now, and null when the info itself is null.
        return mMcbWkInfo == null ? null : mMcbWkInfo.mMcbWkNormalStat;
    }

    /**
     * @return 获取工作状态数据
     */
    @Nullable
    public ClibMcbWkWorkStat getWorkStat() {
        return mMcbWkInfo == null ? null : mMcbWkInfo.mMcbWkWorkStat;
    }

    /**
     * @return 获取微调数据
     */
    @Nullable
    public ClibMcbWkAdjust getWkAdjust() {
        return mMcbWkInfo == null ? null : mMcbWkInfo.mMcbWkAdjust;
    }

    /**
     * @return 获取快捷开关数据
     */
    @Nullable
    public ClibShortcutPower getShortcutPower() {
        return mMcbWkInfo == null ? null : mMcbWkInfo.mShortcutPower;
    }
    // ------------------- 调试、校准接口 End ------------------

    /**
     * @return 是否支持快捷开关
     */
    public boolean isSupportShortcutPower() {
        // A null info counts as no support for shortcut power.
        return mMcbWkInfo == null ? false : mMcbWkInfo.mIsSupportShortcutPower;
    }

    /**
     * @return 设备是否已印证, true-未印证， false-已印证
     */
    public boolean isIrtInvalid() {
        ClibMcbWkNormalStat stat = getNormalStat();
        // A missing normal state counts as not checked. getDevAttr and getModeIconRids therefore
        // treat a device with no data as unchecked.
        return stat == null ? true : !stat.mIrValid;
    }

    /**
     * @return 设备是否已找到码
     */
    public boolean hasIrtCode() {
        ClibMcbWkNormalStat stat = getNormalStat();
        if (stat != null && stat.mIrValid) {
            // Both conditions must hold: the state is marked IR-valid, and
            // CmacFinalParam.invalidIrtId does not flag the id. A null state or a false valid flag
            // gives false.
            return !CmacFinalParam.invalidIrtId(stat.mIrId);
        }
        return false;
    }

    /**
     * @return 设备自动印证是否失败
     */
    public boolean autoCheckFailed() {
        ClibMcbWkAdjust adjust = getWkAdjust();
        // Failure is reported only when all four hold: adjust data exists, the device supports
        // auto check, the status is non-zero, and a code is present. A non-zero status with no
        // code is not reported.
        return adjust != null && adjust.isSupportAutoCheck() && adjust.mAutoCheckStatus != 0
                && hasIrtCode();
    }

    /**
     * 构建能唯一标识当前设备的 Key
     * @param slave 指定的设备，传 null 使用无效值 0 替代
     * @return Key
     */
    public static String buildKeyForCheckFlag(McbWukongSlave slave) {
        // A device with serial 123 gives "rfwk_check_flag_123_". A null slave gives
        // "rfwk_check_flag_0_", so every null call shares one key.
        return SF_CHECK_FLAG + (slave != null ? String.valueOf(slave.getSn()) : "0") + "_";
    }

    /**
     * @return 根据句柄获取设备
     */
    @Nullable
    public static McbWukongSlave getMcbWukongSlave(int handle) {
        // A handle that maps to no device, or to a device of another class, gives null, because
        // instanceof is false in both cases.
        BaseDev mcbWukongSlave = UiShareData.sApiFactory.getDev(handle);
        return mcbWukongSlave instanceof McbWukongSlave ? (McbWukongSlave) mcbWukongSlave : null;
    }

    // ------------------- 一般接口 Begin ------------------

    @Override
    public EnhBitSet getSwipeActions() {
        // 在线, 获取设备电源状态
        if (isOnline()) {
            // Bits 12 and 13 are the actions doSwipeAction maps to power on and power off. While
            // online, exactly one is set, offering the opposite of the cached power. For example,
            // power on sets 13 and clears 12.
            if (getPower()) {
                // 关机动作
                mSwipeBitSet.clear(12);
                mSwipeBitSet.set(13);
            } else {
                // 开机动作
                mSwipeBitSet.clear(13);
                mSwipeBitSet.set(12);
            }
        } else {
            // While offline, neither power action is offered.
            mSwipeBitSet.clear(12);
            mSwipeBitSet.clear(13);
        }

        // Bit 17 is set in every state. doSwipeAction handles only 12 and 13 here, so 17 goes to
        // the parent's implementation.
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        // Returns the KitRs code of the power command. Unlike ctrlDevAttr, this path leaves the
        // cached power state unchanged.
        switch (action) {
            case 12:
                return setPower(true);
            case 13:
                return setPower(false);
            default:
                return super.doSwipeAction(fragment, action);
        }
    }

    @Override
    public int getIconRid() {
        return R.drawable.mnwk_ic_dev;
    }

    @Override
    public int getNameRid() {
        return R.string.mnwk_dev_name;
    }

    @Override
    public int getMajorColorRid() {
        // A status resource of 0 means no special status, so the default main color is used.
        int colorRes = getCommDevStatusRes(true);
        return colorRes == 0 ? R.color.comm_main : colorRes;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssbMajorDesc = new SpannableStringBuilder();

        int statusRes = getCommDevStatusRes(false);
        // With no special status, the text describes the air conditioner from the cached work
        // state. Room temperature falls back to 0 when the normal state is missing.
        if (statusRes == 0) {
            McbWukongInfo wukongInfo = mMcbWkInfo;
            if (wukongInfo != null) {
                ClibMcbWkNormalStat normalStat = wukongInfo.mMcbWkNormalStat;
                ssbMajorDesc.append(AcUiUtil.buildItemStatDesc(
                        getPower(),
                        getMode(),
                        getTemp(),
                        normalStat != null ? normalStat.mRoomTemp : 0,
                        false));
            } else {
                // Status is normal but there is no info to describe, so plain online text is
                // shown.
                ssbMajorDesc.append(ThemeManager.getString(R.string.bsvw_comm_online));
            }
        } else {
            ssbMajorDesc.append(ThemeManager.getString(statusRes));
        }
        // The whole text, whichever branch built it, gets one color from getMajorColorRid, which
        // uses the same status lookup.
        ssbMajorDesc.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0,
                ssbMajorDesc.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssbMajorDesc;
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        // Returns null when offline or when there is no normal state, so callers must handle a
        // missing minor line.
        if (isOnline()) {
            ClibMcbWkNormalStat normalStat = getNormalStat();
            if (normalStat != null) {
                return CommAirconModule.generateRoomTempHum(normalStat.mRoomTemp, normalStat.mRoomHumi);
            }
        }
        return null;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean mainPage) {
        if (mainPage) {
            // Records the visit with the analysis agent, then opens the tab page. Non-main
            // requests are declined with false.
            UserAnalysisAgent.Dev.mcbWukong(context);
            McbWukongTabFragment.showThisPage(context, getHandle());
            return true;
        }
        return false;
    }

    @Override
    public boolean showControlPage(BaseFragment fragment, boolean mainPage) {
        // The short control page opens only when data is valid and a code has been found.
        // Otherwise, including for non-main requests, the parent decides.
        if (mainPage && checkDataValid() && hasIrtCode()) {
            CmpgDevShortFragment.showThisPage(fragment, getHandle(), McbWukongDevShortFragment.class);
            return true;
        } else {
            return super.showControlPage(fragment, mainPage);
        }
    }

    @Override
    protected ClibDevDigest getDigest() {
        // Null when there is no info. toString relies on this to fall back to the parent's text.
        return mMcbWkInfo == null ? null : mMcbWkInfo.mDigest;
    }

    @Override
    public String branchId() {
        return isUnBound() ? "branch.MacbeeUnbindSlave" : MCB_WK_BRANCH;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        // Null when there is no info, as with the other pass-through getters.
        return mMcbWkInfo == null ? null : mMcbWkInfo.mCommonInfo;
    }

    @Override
    public int getMasterHandle() {
        // A missing info or common info returns 0 instead of throwing.
        if (mMcbWkInfo == null || mMcbWkInfo.mCommonInfo == null) {
            return 0;
        }
        return mMcbWkInfo.mCommonInfo.mMasterHandle;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        // The slave type is fixed for this class.
        return McbSlaveType.MCB_WK;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.mnwk_ic_gw;
    }

    @NonNull
    @Override
    public ShortcutPowerImpl getShortcutPowerImpl() {
        // A new helper is created on every call.
        return new McbWkShortcutTimerImpl(this);
    }

    @Override
    public TimerInterface getTimerInterface() {
        // Returns the timer info object itself, stamped with the current handle each time it is
        // handed out. The result is null when there is no info or no timer info.
        ClibMcbWkTimerInfo timerInfo = (mMcbWkInfo != null ? mMcbWkInfo.mTimerInfo : null);
        // 这里顺便更新一下句柄
        if (timerInfo != null) {
            timerInfo.setDevHandle(getHandle());
        }

        return timerInfo;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        // Each call builds a fresh helper bound to the current handle.
        McbWkTimerImpl timerImpl = new McbWkTimerImpl();
        timerImpl.setHandle(getHandle());
        return timerImpl;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A new parser is created on every call.
        return new McbWkTimerParser();
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        // A new detail helper is built around this device on every call.
        return new McbWkDetailInfoImpl(this);
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Created once and then reused. Its handle is reset on every call, so it always targets
        // this device's current handle.
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new McbWkSmartSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        // The rank is fixed for this class.
        return DevRanks.WUKONG_MINI;
    }

    // ------------------- 一般接口 End ------------------

    // ------------------- 控制接口 Begin ------------------

    /**
     * 控制电源
     * @param power 设置是否开机
     * @return {@link KitRs}
     */
    @Override
    public int setPower(boolean power) {
        return KitRs.clibRsMap(jniMcbWukongCtrlPower(getHandle(), power));
    }
    /**
     * 控制模式
     * @param mode 模式值
     * @return {@link KitRs}
     */
    @Override
    public int setMode(byte mode) {
        return KitRs.clibRsMap(jniMcbWukongCtrlMode(getHandle(), mode));
    }

    /**
     * 控制温度
     * @param temp 温度值
     * @return {@link KitRs}
     */
    @Override
    public int setTemp(byte temp) {
        return KitRs.clibRsMap(jniMcbWukongCtrlTemp(getHandle(), temp));
    }

    /**
     * 控制风速
     * @param wind 风速值
     * @return {@link KitRs}
     */
    @Override
    public int setWind(byte wind) {
        return KitRs.clibRsMap(jniMcbWukongCtrlWind(getHandle(), wind));
    }

    /**
     * 控制风向
     * @param direct 风向值
     * @return {@link KitRs}
     */
    @Override
    public int setWindDirect(byte direct) {
        return KitRs.clibRsMap(jniMcbWukongCtrlDirect(getHandle(), direct));
    }

    /**
     * @return 设备是否在充电
     */
    public boolean isCharging() {
        ClibMcbWkNormalStat stat = getNormalStat();
        // Any non-zero charge value counts as charging.
        return stat != null && stat.mCharge != 0;
    }

    /**
     * @return 设备电池电量
     */
    public byte getBattery() {
        ClibMcbWkNormalStat stat = getNormalStat();
        // Returns 0 when there is no normal state. hasAlarm and parseAlarm test this value for low
        // power, but only after checkDataValid passes.
        return stat == null ? 0 : stat.mBattery;
    }

    /**
     * @return 获取电源状态
     */
    public boolean getPower() {
        // These work-state getters return false or 0 when no work state was captured at
        // construction.
        return mWorkStat != null && mWorkStat.getOnoff();
    }

    /**
     * @return 获取模式
     */
    public byte getMode() {
        return mWorkStat == null ? 0 : mWorkStat.getMode();
    }

    /**
     * @return 获取温度
     */
    public byte getTemp() {
        return mWorkStat == null ? 0 : mWorkStat.getTemp();
    }

    /**
     * @return 获取风速
     */
    public byte getWind() {
        return mWorkStat == null ? 0 : mWorkStat.getWind();
    }

    /**
     * @return 获取风向
     */
    public byte getWindDirect() {
        return mWorkStat == null ? 0 : mWorkStat.getWindDirect();
    }

    /**
     * @return 获取室内温度
     */
    public byte getRoomTemp() {
        ClibMcbWkNormalStat stat = getNormalStat();
        return stat == null ? 0 : stat.mRoomTemp;
    }

    /**
     * @return 获取室内湿度
     */
    public byte getRoomHum() {
        ClibMcbWkNormalStat stat = getNormalStat();
        return stat == null ? 0 : stat.mRoomHumi;
    }

    /**
     * 修改本地电源状态, 主要用于等待控制指令返回时更新界面
     * @param newPower 设置电源状态
     */
    public void changeLocalPower(boolean newPower) {
        if (mWorkStat != null) {
            // Edits only the cached work state; nothing is sent to the device. Without a work
            // state this does nothing.
            mWorkStat.setOnoff(newPower);
        }
    }

    /**
     * 改为下一个状态(模拟)，主要用于等待控制指令返回时更新界面
     */
    public void changeNextPower() {
        if (mWorkStat != null) {
            // Flips the cached power flag. Without a work state this does nothing.
            mWorkStat.setOnoff(!mWorkStat.getOnoff());
        }
    }

    /**
     * 改变为下一风向
     */
    public void changeNextWindDirect() {
        if (mWorkStat != null) {
            // Toggles between 0 and 1; any non-zero direction becomes 0.
            if (getWindDirect() == 0) {
                mWorkStat.setWindDirect((byte) 1);
            } else {
                mWorkStat.setWindDirect((byte) 0);
            }
        }
    }


    /**
     * 改为下一个风速(模拟)，主要用于等待控制指令返回时更新界面
     */
    public void changeNextWind() {
        // Steps the wind down and wraps: 3 to 2 to 1 to 0, then 0 minus 1 gives -1, which is out
        // of range and becomes 3. Any other out-of-range value also ends at 3, e.g. 5 gives 4,
        // which becomes 3.
        byte nextWind = (byte) (getWind() - 1);
        if (nextWind < 0 || nextWind > 3) {
            nextWind = 3;
        }

        // The next value is always computed but stored only when a work state exists.
        if (mWorkStat != null) {
            mWorkStat.setWind(nextWind);
        }
    }

    /**
     * 改为下一个模式(模拟)，主要用于等待控制指令返回时更新界面
     */
    public void changeNextMode() {
        // Adds one and lets changeLocalMode wrap it. With auto mode supported, 4 becomes 5, which
        // wraps to 0. Byte overflow from 127 gives -128, which also wraps to the minimum.
        byte nextMode = (byte) (getMode() + 1);
        changeLocalMode(nextMode);
    }

    /**
     * 控制本地模式
     * @param modeNeedCtrl 需要设置的模式
     */
    private void changeLocalMode(byte modeNeedCtrl) {
        byte mode = modeNeedCtrl;
        byte minMode = getMinMode();
        // Valid modes run from getMinMode() to 4, and anything outside becomes the minimum.
        // speechControl and changeNextMode both rely on this check.
        if (mode < minMode || mode > 4) {
            mode = minMode;
        }

        if (mWorkStat != null) {
            mWorkStat.setMode(mode);
        }
    }

    /**
     * 获取模块最小模式值
     */
    private byte getMinMode() {
        byte minMode = 0;
        // isSupportAutoMode returns true in this class, so the minimum is 0. The value 1 applies
        // only if that flag returns false.
        if (!isSupportAutoMode()) {
            // 不支持自动模式
            minMode = 1;
        }
        return minMode;
    }

    /**
     * 修改本地温度
     */
    public void changeLocalTemp(byte temp) {
        if (mWorkStat != null) {
            mWorkStat.setTemp(temp);
        }
    }
    // ------------------- 控制接口 End ------------------

    // ------------------- 匹配接口 Begin ------------------
    @Override
    public CmacCodeMatchInterface getCodeMatchInterface() {
        // A new match helper is built around this device on every call.
        return new McbWkMatchImpl(this);
    }
    // ------------------- 匹配接口 End ------------------

    // ------------------- 场景 Begin ------------------

    @Override
    public boolean isSupportScene() {
        // Always true here, so scene code calls getSceneData, which can still return null.
        return true;
    }

    @Override
    public SceneDevJson getSceneData() {
        // Scene data needs the master's serial, so no master means no scene data.
        Master master = getMaster();
        if (master == null) {
            return null;
        }

        SceneDevJson sceneData = new SceneDevJson();
        // Fixed device name string used for every device of this class.
        sceneData.setDeviceName("i8");
        sceneData.setSn(master.getSn(), getSn());
        // Only the power-on branch sends operating values. Temperature is clamped to 16..30,
        // passed through UiUtils.TempHum.getCent4Fah and paired with 1. Wind is clamped to 0..3,
        // and non-zero values are reversed as 4 minus the value (1 becomes 3, 2 stays 2, 3 becomes
        // 1, 0 stays 0). Mode and direction go out unchanged.
        if (getPower()) {
            // 只有打开才需要设置后续数据
            sceneData.setConfigs(
                    SceneDevJson.buildConfig("onoff", mapOnoffToJson(true)),
                    SceneDevJson.buildConfig("temp", mapTempToJson(getTemp())),
                    SceneDevJson.buildConfig("mode", getMode()),
                    SceneDevJson.buildConfig("direction", getWindDirect()),
                    SceneDevJson.buildConfig("fan", mapWindToJson(getWind())));
        } else {
            // When off, the only entry is onoff with value 0.
            sceneData.setConfigs(SceneDevJson.buildConfig("onoff", mapOnoffToJson(false)));
        }
        return sceneData;
    }

    private int mapOnoffToJson(boolean on) {
        // 1 for on and 0 for off, the same encoding used by both branches of getSceneData.
        return on ? 1 : 0;
    }

    /** 映射 json 的温度数值 */
    private int[] mapTempToJson(byte temp) {
        // 限制在 16~30 度
        byte cent = BsLogicUtils.Business.limitValue((byte) 16, (byte) 30, temp).byteValue();

        // 温度控制
        return new int[] { UiUtils.TempHum.getCent4Fah(cent), 1 };
    }

    /** 映射 json 的风速数值 */
    private int mapWindToJson(byte speed) {
        // 限制一下, 免得溢出
        int limitd = BsLogicUtils.Business.limitValue((byte) 0, (byte) 3, speed).byteValue();

        // 限制范围后判断是否为 0, 不为 0 取反
        return limitd != 0 ? 4 - limitd : limitd;
    }

    // ------------------- 场景 End ------------------

    // ------------------- 快捷开关接口 Begin ------------------
    /**
     * 获取设备状态
     * @return 0: 未印证, 1: 开机, 2: 关机
     */
    @Override
    public int getDevAttr() {
        // The unchecked state takes priority over power. A device with no normal state reports 0
        // even when the cached power is on.
        if (isIrtInvalid()) {
            // 未印证
            return 0;
        } else {
            return getPower() ? 1 : 2;
        }
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int vals) {
        int result = -1;
        // attr 1 and 2 match getDevAttr's on and off codes, and vals is not used. The cached power
        // is set right after the command whatever its result. Any other attr returns -1 without
        // sending anything.
        switch (attr) {
            case 1:
                // 打开设备
                result = setPower(true);

                // 立即更新本地状态
                changeLocalPower(true);
                break;
            case 2:
                // 关闭设备
                result = setPower(false);

                // 立即更新本地状态
                changeLocalPower(false);
                break;
            default:
                break;
        }
        return result;
    }
    // ------------------- 快捷开关接口 End ------------------

    @Override
    public String toString() {
        // Prints the serial and handle from the digest when there is one, otherwise the parent's
        // string.
        ClibDevDigest digest = getDigest();
        if (digest != null) {
            return "sn:" + digest.getSn() + ",handle:" + digest.getHandle();
        }
        return super.toString();
    }

    // ------------------- 语音接口 Begin ------------------
    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        // Power is handled first. A power-off request records its result and returns, so any
        // temperature or mode in the same request is ignored.
        if (speechData.hasAction(ActionType.ACTION_POWER)) {
            int rs = setPower(speechData.getPower());
            speechData.addResult(this, ActionType.ACTION_POWER, rs);
            if (!speechData.getPower()) {
                // 关闭不做后续处理
                return;
            }
        }

        if (speechData.hasAction(ActionType.ACTION_AIRCON_TEMP)) {
            // 温度控制（ 温度区间 16-30 度 ）, 有方向时需进行加权处理
            byte nowTemp = getTemp(), targetTemp;
            // With a trend, the target is the cached temperature plus or minus one, clamped: 30
            // going up gives 31, which clamps back to 30. Without a trend, the spoken value is
            // clamped, e.g. 35 becomes 30 and 10 becomes 16.
            if (speechData.hasTrendTransfor()) {
                targetTemp = (byte) SpeechData.rangValue(nowTemp + (speechData.getTrendTrandforUp() ? 1 : -1), 16, 30);
            } else {
                targetTemp = (byte) SpeechData.rangValue((int) speechData.getTemp(), 16, 30);
            }
            int rs = setTemp(targetTemp);
            // The cached temperature changes only when the command returns 0. ctrlDevAttr, by
            // contrast, updates its cached state whatever the result.
            if (rs == 0) {
                // 成功后本地控制
                changeLocalTemp(targetTemp);
            }
            speechData.addResult(this, ActionType.ACTION_AIRCON_TEMP, rs);
        }

        if (speechData.hasAction(ActionType.ACTION_AIRCON_MODE) && speechData.hasTempMode()) {
            // 模式控制（ 模式区间 0-4 ）
            int mode = speechData.getTempMode();
            // Modes above 4 are rejected with -2 and no command is sent. An accepted mode is
            // stored through changeLocalMode, which checks the range again before saving.
            int rs = mode > 4 ? -2 : setMode((byte) mode);
            if (rs == 0) {
                // 成功后本地控制
                changeLocalMode((byte) mode);
            }
            speechData.addResult(this, ActionType.ACTION_AIRCON_MODE, rs);
        }
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_MINI_WUKONG;
    }
    // ------------------- 语音接口 End ------------------

    // ------------------- 桌面入口接口 Begin ------------------
    @Override
    public void createLauncher(@NonNull String deviceName) {
        // Without a master, the launcher records master serial 0.
        Master master = UiShareData.sApiFactory.tryGetMaster(this);
        long masterSn = master != null ? master.getSn() : 0;
        LauncherHelper.showCreateToast(new LauncherHelper(deviceName,
                R.drawable.mnwk_ic_launcher_drawable,
                new LauncherHelper.Builder()
                        .setDeviceSn(getSn())
                        .setMasterDeviceSn(masterSn))
                .create());
    }

    @Override
    public void loadLauncher(Context context) {
        // Opening from the launcher goes straight to the main control page, which also records the
        // analysis event.
        gotoControlPage(context, true);
    }
    // ------------------- 桌面入口接口 End ------------------

    // ------------------- 通用历史记录接口 Begin ------------------
    @Override
    public Class<ClibMcbHisRecdItem> getHisItemClass() {
        return ClibMcbHisRecdItem.class;
    }

    @Override
    public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
        // Lookup order is this field, then the history agent's cache for the handle, then a new
        // McbWkHisRecdParser saved to that cache for later instances with the same handle. The
        // cast below requires any cached parser to be a McbWkHisRecdParser, and the handle is
        // refreshed on every call, reused parsers included.
        if (mHisRecdParser == null) {
            // 从缓存中加载
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            // 创建一个新的对象
            if (mHisRecdParser == null) {
                mHisRecdParser = new McbWkHisRecdParser();
                // 缓存起来
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        ((McbWkHisRecdParser) mHisRecdParser).setHandle(getHandle());
        return mHisRecdParser;
    }

    @Override
    public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
        // Same lookup order as the parser, but the UI object receives the handle only when it is
        // created and is not refreshed afterwards.
        if (mHisRecdUi == null) {
            // 从缓存中加载
            mHisRecdUi = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            // 创建一个新的对象
            if (mHisRecdUi == null) {
                mHisRecdUi = new McbHisRecdAgentUIImpl(getHandle(), true);
                // 缓存起来
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdUi);
            }
        }
        return mHisRecdUi;
    }

    @Override
    public boolean isSupportHisRecd() {
        // Requires adjust data and its mNewFunctionVer flag. getWkAdjust is read twice, each time
        // through mMcbWkInfo.
        return getWkAdjust() != null && getWkAdjust().mNewFunctionVer;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem leafItem) {
        // The clicked item is not used; the history tab of the device page always opens and the
        // method returns true.
        McbWukongTabFragment.showTabHistPge(context, getHandle());
        return true;
    }
    // ------------------- 通用历史记录接口 End ------------------

    // ------------------- 通用告警接口 Begin -------------------
    @Nullable
    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        // No info means no message. Otherwise the text comes from ClibAlarm, using the display
        // name and the cached alarm info, and tapping the notification opens the tab page.
        if (mMcbWkInfo == null) {
            return null;
        }
        String alarmString = ClibAlarm.getCommAlarmString(
                UiUtils.Dev.getDevShowName(this), mMcbWkInfo.mAlarmInfo);

        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(alarmString);
        builder.setGotoPage(McbWukongTabFragment.class);
        return builder.create();
    }

    @Override
    public int hasAlarm() {
        // Reports only low battery: 2 when checkDataValid passes and the cached battery counts as
        // low, otherwise 0.
        if (!checkDataValid()) {
            // 数据无效，不显示电量告警
            return 0;
        }
        return UiUtils.Dev.isLowPowerAlarm(getBattery()) ? 2 : 0;
    }

    @Nullable
    @Override
    public String parseAlarm(int alarmType) {
        // alarmType is ignored. The same low-power test as hasAlarm chooses between the power
        // alarm text and null.
        if (checkDataValid() && UiUtils.Dev.isLowPowerAlarm(getBattery())) {
            return ThemeManager.getString(R.string.bsvw_comm_alarm_power);
        }
        return null;
    }

    @Nullable
    @Override
    public int[] getSupportAlarmType() {
        // The only alarm type this class declares; parseAlarmType leaves its text to ClibAlarm.
        return new int[] { 10 };
    }

    @Nullable
    @Override
    public String parseAlarmType(int alarmType, Object alarmValue) {
        return ClibAlarm.parseCommAlarmType(alarmType);
    }
    // ------------------- 通用告警接口 End -------------------

    // ------------------- 通用推送接口 Begin -------------------
    @Nullable
    @Override
    public PushMessage getCommPushNotifyMessage() {
        PushMessage.Builder builder = new PushMessage.Builder(this);
        // The push message carries the current handle and opens the tab page when tapped.
        builder.setHandle(getHandle())
                .setGotoPage(McbWukongTabFragment.class);
        return builder.create();
    }
    // ------------------- 通用推送接口 End -------------------

    // ------------------- 一键开关（原智能定时）接口 Begin -------------------
    @Override
    public int getSmallIconRid() {
        return R.drawable.mnwk_colorful_dev_icon;
    }

    @Nullable
    @Override
    public int[] getModeIconRids() {
        int statusRes = getShortDevStatusRes(false);
        // Mode icons are returned only when there is no short status message, the device is
        // checked, and the cached power is on; otherwise null.
        return statusRes == 0 && !isIrtInvalid() && getPower() ?
                AcUiUtil.parseModeIcon(getMode()) : null;
    }

    @NonNull
    @Override
    public CharSequence getShortDesc() {
        int shortDevStatusRes = getShortDevStatusRes(false);
        SpannableStringBuilder ssbShortDesc = new SpannableStringBuilder();
        // Built like getMajorDesc but from the short status: the cached temperature when on, the
        // power-off text when off, or the status string. Its color comes from
        // getShortDevStatusRes(true), with no fallback for 0.
        if (shortDevStatusRes == 0) {
            if (getPower()) {
                ssbShortDesc.append(AcUiUtil.parseTempDesc(getTemp()));
            } else {
                ssbShortDesc.append(AcUiUtil.parsePowerDesc(false));
            }
        } else {
            ssbShortDesc.append(ThemeManager.getString(shortDevStatusRes));
        }
        ssbShortDesc.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getShortDevStatusRes(true))),
                0,
                ssbShortDesc.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssbShortDesc;
    }
    // ------------------- 一键开关（原智能定时）接口 End -------------------

    // ------------------- 功能支持 Begin -------------------
    public boolean isSupportAddrSet() {
        // These feature flags are fixed for this class. isSupportAutoMode feeds getMinMode, so
        // changing it raises the lowest mode from 0 to 1.
        return false;
    }

    public boolean isSupportAutoMode() {
        return true;
    }

    public boolean isSupportBattery() {
        return true;
    }

    public boolean isSupportLedOpenMode() {
        return false;
    }

    public boolean isSupportLedSmartMode() {
        return true;
    }

    public boolean isSupportOnoffCheck() {
        return true;
    }

    public boolean isSupportOrientation() {
        return true;
    }
    // ------------------- 功能支持 End -------------------
}
