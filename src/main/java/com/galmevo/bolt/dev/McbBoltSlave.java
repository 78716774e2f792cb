/*
 * Wraps one door-lock slave device of the Macbee gateway around its McbBoltInfo snapshot and turns
 * that state into list text, colours, swipe actions, alarm and push messages, scene JSON, speech
 * results and history-record hooks. Read paths go through null-safe getters that fall back to
 * false or 0 whenever the info or its stat block is missing. Each control path (swipe, device
 * attribute, speech) ends in ctrlLock or ctrlGuard, which call a native method with the device
 * handle and map its code through KitRs.clibRsMap. History parser and UI objects are created
 * lazily and cached per instance.
 */
package com.galmevo.bolt.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.alarm.impl.AlarmNotifyInterface;
import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.push.PushMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.bolt.R;
import com.galmevo.bolt.alarm.BoltAlarmHelper;
import com.galmevo.bolt.data.ClibBoltController;
import com.galmevo.bolt.data.ClibBoltWiFi;
import com.galmevo.bolt.data.McbBoltInfo;
import com.galmevo.bolt.impl.McbBoltDevSettingImpl;
import com.galmevo.bolt.impl.McbBoltHisRecdParser;
import com.galmevo.bolt.ui.McbBoltTabFragment;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.push.impl.CommPushNotifyInterface;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;

/**
 * <P> MCB双旋钮门锁设备对象封装类 </p>
 */
public class McbBoltSlave extends MacbeeSlave implements HistoryRecordDev<ClibMcbHisRecdItem>, SceneDev,
        CommAlarmNotifyInterface, AlarmNotifyInterface, IMcbBoltCtrl, WuSpeechController, CommPushNotifyInterface {
    // 双旋钮门锁具体信息
    private McbBoltInfo mInfo;
    // 设备设置接口
    private DefaultDevSettingImpl mDevSettingImpl = null;
    // 历史记录解析接口, 须在调用获取时进行初始化
    private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser = null;
    // 历史记录UI显示接口
    private IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI = null;
    // 列表设备侧滑操作集合, 对应设备的相关操作权限
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    /**
     * 构造Bolt类型设备对象
     * @param info McbBoltInfo Bolt具体信息
     */
    public McbBoltSlave(McbBoltInfo info) {
        // The same info object goes to the parent and is kept here, so later updates to its fields
        // show in both without copying.
        super(info);
        mInfo = info;
    }


    /**
     * 获取列表设备支持的侧滑操作
     * @return {@link EnhBitSet 设备支持的操作集合}
     */
    @Override
    public EnhBitSet getSwipeActions() {
        // The bit set is a reused field, so it is cleared first; callers get the same object back
        // on every call, and it changes on the next call.
        mSwipeBitSet.clear();

        // 返回当前设备支持的权限
        // 1. 在线设备:
        //      当前锁为打开状态, 支持关锁操作
        //      当前锁为关闭状态, 支持开锁操作
        // 2. 所有设备支持删除操作
        if (isOnline()) {
            // Only one lock action is offered at a time. A lock that reads open gets 13, which
            // doSwipeAction maps to ctrlLock(false); a closed lock gets 12, mapped to
            // ctrlLock(true).
            if (isLockOpen()) {
                mSwipeBitSet.set(13);
            } else {
                mSwipeBitSet.set(12);
            }
        }

        // Set whether or not the device is online, so an offline lock still offers bit 17.
        mSwipeBitSet.set(17);

        return mSwipeBitSet;
    }

    /**
     * 触发列表设备侧滑操作
     * @param swipeAction 侧滑操作
     * @return 操作结果
     */
    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int swipeAction) {
        switch (swipeAction) {
            case 12: return ctrlLock(true);
            case 13: return ctrlLock(false);
            default: break;
        }
        // Bit 17 and any other action not handled here go to the parent implementation.
        return super.doSwipeAction(fragment, swipeAction);
    }

    @Override
    public int getIconRid() {
        return R.drawable.bolt_dev_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.bolt_device_name;
    }

    @Override
    public ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getMajorColorRid() {
        // A zero resource means no common status applies, and the default main colour is used
        // instead.
        int colorRid = getCommDevStatusRes(true);
        if (colorRid == 0) {
            colorRid = R.color.comm_main;
        }
        return colorRid;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder msgSsb = new SpannableStringBuilder();

        // A non-zero common status replaces the whole door, lock and guard text.
        int statusRid = getCommDevStatusRes(false);
        if (statusRid != 0) {
            msgSsb.append(ThemeManager.getString(statusRid));
        } else {
            if (isDoorOpen()) {
                msgSsb.append(ThemeManager.getString(R.string.bolt_door_open));
            } else {
                msgSsb.append(ThemeManager.getString(R.string.bolt_door_close));
            }

            // Four spaces separate the three parts, e.g. door-closed text, spaces, lock-closed
            // text, spaces, then the guard text.
            msgSsb.append("    ");

            if (isLockOpen()) {
                msgSsb.append(ThemeManager.getString(R.string.bolt_lock_open));
            } else {
                msgSsb.append(ThemeManager.getString(R.string.bolt_lock_close));
            }

            msgSsb.append("    ");

            if (isGuard()) {
                msgSsb.append(ThemeManager.getString(R.string.bolt_defence));
            } else {
                msgSsb.append(ThemeManager.getString(R.string.bolt_offence));
            }
        }

        // The colour span covers the full text, using the same colour resource that
        // getMajorColorRid picks.
        msgSsb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, msgSsb.length(), 33);
        return msgSsb;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean anim) {
        // Only the animated call opens the control page and records the analytics event; with anim
        // false nothing opens and false is returned.
        if (anim) {
            UserAnalysisAgent.Dev.mcbDoorLock(context);
            McbBoltTabFragment.showThisPage(context, getHandle(), false);
            return true;
        }
        return false;
    }

    @Override
    public int getMasterHandle() {
        // 0 is returned when either the info or its common block is missing.
        return (mInfo != null && mInfo.mCommonInfo != null) ?
                mInfo.mCommonInfo.mMasterHandle : 0;
    }

    @Override
    public @NonNull McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_BOLT;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.bolt_dev_icon_in_gw;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // The settings object is created once per device instance and reused afterwards.
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new McbBoltDevSettingImpl();
        }
        return mDevSettingImpl;
    }

    @Override
    public String branchId() {
        // Unbound devices share a generic branch id, while bound ones get the lock-specific one.
        return isUnBound() ? "branch.MacbeeUnbindSlave" : "branch.McbBoltSlave";
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.bolt_colorful_dev_icon;
    }

    @Override
    public @NonNull CharSequence getShortDesc() {
        // Like getMajorDesc, a non-zero status resource wins; otherwise the text is lock state, a
        // bar, then door state, with no guard part.
        int statusRid = getShortDevStatusRes(false);
        if (statusRid != 0) {
            return ThemeManager.getString(statusRid);
        }

        StringBuilder ssb = new StringBuilder();
        if (isLockOpen()) {
            ssb.append(ThemeManager.getString(R.string.bolt_lock_open));
        } else {
            ssb.append(ThemeManager.getString(R.string.bolt_lock_close));
        }

        ssb.append("|");

        if (isDoorOpen()) {
            ssb.append(ThemeManager.getString(R.string.bolt_door_open));
        } else {
            ssb.append(ThemeManager.getString(R.string.bolt_door_close));
        }
        return ssb.toString();
    }

    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    @Override
    public Class<ClibMcbHisRecdItem> getHisItemClass() {
        return ClibMcbHisRecdItem.class;
    }

    @Override
    public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
        if (mHisRecdParser == null) {
            // A parser already saved in the shared agent under this handle is reused, so the
            // instances for one handle share a parser.
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            // With none saved, a new parser is made and saved so the next lookup for this handle
            // finds it.
            if (mHisRecdParser == null) {
                mHisRecdParser = new McbBoltHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }

        // 更新句柄
        ((McbBoltHisRecdParser)mHisRecdParser).setHandle(getHandle());

        // The cast above needs the parser stored for this handle to be an McbBoltHisRecdParser,
        // and the handle is set on every call, so the parser always holds the current getHandle().
        return mHisRecdParser;
    }

    @Override
    public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
        if (mHisRecdUI == null) {
            // The version-2 and history-index flags are read once, on first creation; later
            // changes to the info do not rebuild the cached UI object.
            mHisRecdUI = HistoryRecordModule.createNormalHisRecdUIImpl(getHandle(),
                    mInfo != null && mInfo.isSupportMacbeeV2(),
                    mInfo != null && mInfo.isSupportHisIndex(),
                    HisRecdDataType.MCB_LOCK);
        }
        return mHisRecdUI;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem hisRecd) {
        // Unlike gotoControlPage, the third argument here is true, and the record passed in is not
        // used.
        McbBoltTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    @Override
    public int hasAlarm() {
        // Only low battery counts: valid data with a low-power reading gives 2, anything else 0.
        if (checkDataValid() && UiUtils.Dev.isLowPowerAlarm(getBattery())) {
            // 电量警告
            return 2;
        }

        return 0;
    }

    @Nullable
    @Override
    public String parseAlarm(int warningLevel) {
        // warningLevel is not consulted; the text depends only on the same low-battery test as
        // hasAlarm.
        if (checkDataValid() && UiUtils.Dev.isLowPowerAlarm(getBattery())) {
            // 电量警告
            return ThemeManager.getString(R.string.bsvw_comm_alarm_power);
        }

        return null;
    }

    @Override
    public NotificationMessage getAlarmNotifyMessage() {
        // With no info the message is null, but a notification is still built with the device and
        // target page.
        String msg = mInfo != null ? BoltAlarmHelper.getAlarmString(UiUtils.Dev.getDevShowName(this),
                mInfo.mAlarmInfo) : null;
        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(msg).setGotoPage(McbBoltTabFragment.class);
        return builder.create();
    }


    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        String msg = mInfo != null ? BoltAlarmHelper.getCommAlarmString(UiUtils.Dev.getDevShowName(this),
                mInfo.mCommAlarmInfo) : null;
        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(msg).setGotoPage(McbBoltTabFragment.class);
        return builder.create();
    }

    @Nullable
    @Override
    public PushMessage getCommPushNotifyMessage() {
        // The push message carries only the device, its handle and the target page; no text is set
        // here.
        PushMessage.Builder builder = new PushMessage.Builder(this);
        builder.setHandle(getHandle()).setGotoPage(McbBoltTabFragment.class);
        return builder.create();
    }

    @Nullable
    @Override
    public int[] getSupportAlarmType() {
        // A new array is built on each call, so callers may change it without affecting later
        // results.
        return new int[] {8, 10, 11, 12, 13};
    }

    @Nullable
    @Override
    public String parseAlarmType(int type, Object parser) {
        return BoltAlarmHelper.parseAlarmType(type);
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.SMART_BOLT;
    }

    @Override
    public void speechControl(@NonNull SpeechData data) {
        // Both actions can be present in one request; each runs on its own and adds its own
        // result, with getPower() giving the on/off value for both.
        if (data.hasAction(ActionType.ACTION_SECURITY)) {
            data.addResult(this, ActionType.ACTION_SECURITY, ctrlGuard(data.getPower()));
        }

        if (data.hasAction(ActionType.ACTION_POWER)) {
            int err = ctrlLock(data.getPower());
            data.addResult(this, ActionType.ACTION_POWER, err);
        }
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_DOOR_LOCK;
    }

    /**
     * 获取门锁是否有电机故障
     * @return true有电机故障, false没有
     */
    public boolean isMotorFault() {
        // This getter and the ones below share one rule: a missing info or stat block gives false
        // or 0, never an exception.
        return mInfo != null && mInfo.mStat != null ?
                mInfo.mStat.mHasMotorFault : false;
    }

    /**
     * 获取门锁是否有限位故障
     * @return true有限位故障, false没有
     */
    public boolean isLimitFault() {
        return mInfo != null && mInfo.mStat != null ?
                mInfo.mStat.mHasLimitFault : false;
    }

    /**
     * 获取当前是否处于布防状态
     * @return true 布防, false 撤防
     */
    public boolean isGuard() {
        return mInfo != null && mInfo.isGuardState();
    }

    /**
     * 设置当前是否设置设防状态
     * @param guard true 布防, false 撤防
     */
    public void setGuard(boolean guard) {
        // The setters only change the local stat copy and send nothing to the device; they do
        // nothing when the info or stat block is missing.
        if (mInfo == null || mInfo.mStat == null) {
            return;
        }

        mInfo.mStat.mIsGuard = guard;
    }

    /**
     * 获取门锁是否开锁
     * @return true 开锁, false 关锁
     */
    public boolean isLockOpen() {
        return mInfo != null && mInfo.mStat != null ?
                mInfo.mStat.mLockOpen : false;
    }

    /**
     * 设置门锁是否开锁
     * @param lockOpen true 开锁, false 关锁
     */
    public void setLockOpen(boolean lockOpen) {
        if (mInfo == null || mInfo.mStat == null) {
            return;
        }

        mInfo.mStat.mLockOpen = lockOpen;
    }

    /**
     * 获取门是否处于开门状态
     * @return true 开门, false 关门
     */
    public boolean isDoorOpen() {
        return mInfo != null && mInfo.mStat != null ?
                mInfo.mStat.mDoorOpen : false;
    }

    /**
     * 获取门锁电池电量
     * @return 电量
     */
    public byte getBattery() {
        // The battery byte feeds the low-power test in hasAlarm and parseAlarm.
        return mInfo != null && mInfo.mStat != null ?
                mInfo.mStat.mBattery : 0;
    }

    /**
     * 最后使用设备ID
     * @return 最后使用设备ID
     */
    public byte getLastControllerId() {
        return mInfo != null && mInfo.mStat != null ?
                mInfo.mStat.mLastControllerId : 0;
    }

    /**
     * 获取门锁是否开启超时关门
     * @return true 超时关门开启, false 超时关门关闭
     */
    public boolean isUnlockTimeoutEnable() {
        return mInfo != null && mInfo.mStat != null ?
                mInfo.mStat.mUnlockTimeoutEnable : false;
    }

    /**
     * 设置门锁当前是否开启超时关门
     * @param enable true 超时关门开启, false 超时关门关闭
     */
    public void setUnlockTimeoutEnable(boolean enable) {
        if (mInfo == null || mInfo.mStat == null) {
            return;
        }

        mInfo.mStat.mUnlockTimeoutEnable = enable;
    }

    /**
     * 设置门锁超时自动关门时间
     * @param secs 门锁超时自动关门时间
     */
    public void setUnlockTimeout(byte secs) {
        if (mInfo == null || mInfo.mStat == null) {
            return;
        }

        mInfo.mStat.mUnlockTimeout = secs;
    }

    /**
     * 获取门锁超时自动关门时间
     * @return 门锁超时自动关门时间
     */
    public byte getUnlockTimeout() {
        // Stored as a byte here, while ctrlUnlockTimeout takes a short when sending.
        return mInfo != null && mInfo.mStat != null ?
                mInfo.mStat.mUnlockTimeout : 0;
    }


    /**
     * 获取门锁WiFi信息
     * @return 门锁WiFi信息
     */
    @Nullable
    public ClibBoltWiFi getBoltWiFi() {
        return mInfo != null ? mInfo.mWiFi : null;
    }

    /**
     * 获取门锁控制者信息
     * @return 门锁控制者信息
     */
    @Nullable
    public ClibBoltController[] getControllers() {
        return mInfo != null ? mInfo.mControllers : null;
    }

    /**
     * 获取门锁告警信息
     * @return 门锁告警信息
     */
    @Nullable
    public ClibMcbAlarmInfo getAlarmInfo() {
        return mInfo != null ? mInfo.mAlarmInfo : null;
    }

    /**
     * 获取门锁通讯告警信息
     * @return 门锁通讯警告信息
     */
    @Nullable
    public ClibMcbCommAlarmInfo getCommAlarmInfo() {
        return mInfo != null ? mInfo.mCommAlarmInfo : null;
    }

    // 以下场景相关 ------------------------------------------------------------------------------------------------

    @Override
    public SceneDevJson getSceneData() {
        // Without a master no serial pair can be built, so no scene data is returned.
        Master master = getMaster();
        if (master == null) {
            return null;
        }

        SceneDevJson dev = new SceneDevJson();
        dev.setDeviceName("bolt");
        // The scene serial is made of the master's serial plus this device's own serial.
        dev.setSn(master.getSn(), getSn());
        // Both configs use 1 for true and 0 for false, e.g. an open, unguarded lock gives onoff 1
        // and garrison 0.
        dev.setConfigs(SceneDevJson.buildConfig("onoff", mapLockOpenStateToJson(isLockOpen())),
                SceneDevJson.buildConfig("garrison", mapGuardStateToJson(isGuard())));
        return dev;
    }

    // 以上场景相关 ------------------------------------------------------------------------------------------------

    @Override
    public int getDevAttr() {
        // Exactly one guard bit and one lock bit are always set, e.g. guarded and open gives 4|1 =
        // 5, unguarded and closed gives 8|2 = 10.
        int attrs = 0;
        // 4: 布防, 8: 撤防
        attrs |= isGuard() ? 4 : 8;
        // 1: 开锁, 2: 关锁
        attrs |= (isLockOpen() ? 1 : 2);
        return attrs;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int val) {
        int err = -1;
        // Only a single bit value matches a case; a combined value such as 5, or any other number,
        // leaves err at -1 and sends nothing.
        switch (attr) {
            case 1:
                err = ctrlLock(true);
                break;
            case 2:
                err = ctrlLock(false);
                break;
            case 4:
                err = ctrlGuard(true);
                break;
            case 8:
                err = ctrlGuard(false);
                break;
        }
        return err;
    }

    /**
     * Type byte 1 selects lock control in the native call; true is what the unlock paths
     * (attribute 1, swipe 12) pass.
     */
    @Override
    public int ctrlLock(boolean lock) {
        // 1: 锁控制
        return KitRs.clibRsMap(jniCtrlBolt(getHandle(), (byte) 1, lock));
    }

    /**
     * Same native entry as ctrlLock, with type byte 2 selecting guard control.
     */
    public int ctrlGuard(boolean guard) {
        // 2: 布防控制
        return KitRs.clibRsMap(jniCtrlBolt(getHandle(), (byte) 2, guard));
    }

    /**
     * The JNI-form class name is passed along with the controller object to the native method.
     */
    public int ctrlController(ClibBoltController controller) {
        return KitRs.clibRsMap(jniCtrlController(getHandle(),
                JniUtil.toJniClassName(ClibBoltController.class), controller));
    }

    /**
     * Both the enable flag and the seconds go in one native call; the local stat is not updated
     * here.
     */
    public int ctrlUnlockTimeout(boolean enable, short secs) {
        return KitRs.clibRsMap(jniCtrlUnLockTimeout(getHandle(), enable, secs));
    }

    /**
     * The four values are passed straight to the native call, and its result code is mapped like
     * the other controls.
     */
    public int ctrlWiFiLock(byte channel, boolean lock, byte signal, byte enc) {
        return KitRs.clibRsMap(jniCtrlWiFiLock(getHandle(), channel, lock, signal, enc));
    }


    /**
     * Gives the 1/0 value used for the onoff scene config.
     */
    private int mapLockOpenStateToJson(boolean open) {
        return open ? 1 : 0;
    }

    private int mapGuardStateToJson(boolean guard) {
        return guard ? 1 : 0;
    }

    /**
     * Every native method takes the device handle first and returns a raw code that callers map
     * through KitRs.clibRsMap.
     */
    private static native int jniCtrlBolt(int handle, byte type, boolean on);
    private static native int jniCtrlController(int handle, String clsName, ClibBoltController controller);
    private static native int jniCtrlUnLockTimeout(int handle, boolean enable, short secs);
    private static native int jniCtrlWiFiLock(int handle, byte channel, boolean enable, byte signal, byte enc);
}
