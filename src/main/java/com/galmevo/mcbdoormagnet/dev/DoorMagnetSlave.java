/*
 * Models a door-magnet sub-device under a gateway. All of its state comes from the DoorMagnetInfo
 * snapshot given to the constructor, and the class turns it into list icons, colored status text,
 * alarm and push notifications, scene JSON and history-record hooks. Arm and disarm requests from
 * swipe actions, device-attribute control and speech all pass through ctrlGuardState. That method
 * sends CMD_CTRL_GUARD through the native slave control call and maps the raw result with
 * KitRs.clibRsMap. Helpers for settings, history parsing and history UI are created on first
 * request and reused afterwards.
 */
package com.galmevo.mcbdoormagnet.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.alarm.dev.ClibAlarm;
import com.galmevo.alarm.impl.AlarmNotifyInterface;
import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.push.PushMessage;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.mcbdoormagnet.R;
import com.galmevo.mcbdoormagnet.data.ClibAutoGuard;
import com.galmevo.mcbdoormagnet.data.ClibDoorMagnet;
import com.galmevo.mcbdoormagnet.data.DoorMagnetInfo;
import com.galmevo.mcbdoormagnet.impl.DoorMagnetDevSettingImpl;
import com.galmevo.mcbdoormagnet.impl.DoorMagnetHisRecdParser;
import com.galmevo.mcbdoormagnet.ui.DoorMagnetShortFragment;
import com.galmevo.mcbdoormagnet.ui.DoorMagnetTabFragment;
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
 * 门磁子设备实体.
 * 实现接口:
 * {@link HistoryRecordDev} 支持历史记录功能
 * {@link SceneDev} 支持场景联动功能
 * {@link CommAlarmNotifyInterface} 通讯报警通知
 * {@link AlarmNotifyInterface} 报警通知
 * {@link IDoorMagnetCtrl} 门磁控制接口
 * {@link WuSpeechController} 语音控制接口
 * {@link CommPushNotifyInterface} 消息推送接口
 *
 */
public class DoorMagnetSlave extends MacbeeSlave implements HistoryRecordDev<ClibMcbHisRecdItem>, SceneDev,
        CommAlarmNotifyInterface, AlarmNotifyInterface, IDoorMagnetCtrl,
        WuSpeechController, CommPushNotifyInterface {
    /**
     * Every getter null-checks this snapshot, so a missing info yields null, 0 or false instead of
     * an exception.
     */
    private DoorMagnetInfo mInfo;

    // 设备设置数据接口实现
    private         DefaultDevSettingImpl    mDevSettingImpl = null;
    // 自定义的历史记录解析接口实现
    private         IHisRecdParser<ClibMcbHisRecdItem>    mHisRecdParser = null;
    // 自定义的历史记录交互页面接口实现
    private         IHisRecdUI<ClibMcbHisRecdItem>        mHisRecdUI     = null;

    public DoorMagnetSlave(DoorMagnetInfo info) {
        super(info);
        this.mInfo = info;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Bits 6 and 7 are the same codes doSwipeAction maps to arm and disarm, so the menu and
        // the handler must stay in step. For example, an online, armed device gets bits 7 and 17,
        // and an offline device gets only 17.
        EnhBitSet actions = new EnhBitSet();

        if(isOnline()) {
            // 在线设备才显示设防/撤防操作
            if(isGuardState()) {
                // 当前是设防状态, 只显示撤防操作
                actions.set(7);
            } else {
                // 当前是撤防状态, 只显示设防操作
                actions.set(6);
            }
        }

        // 默认返回设备修改名称操作
        actions.set(17);
        return actions;
    }

    @Override
    public int getIconRid() {
        return R.drawable.drmg_dev_icon_door_magnet;
    }

    @Override
    public int getNameRid() {
        return R.string.drmg_device_name;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    public ClibMcbAlarmInfo getAlarmInfo() {
        return mInfo != null ? mInfo.mAlarmInfo : null;
    }

    public ClibMcbCommAlarmInfo getCommAlarmInfo() {
        return mInfo != null ? mInfo.mCommAlarmInfo : null;
    }

    @Override
    public int getMajorColorRid() {
        // A zero resource means there is no status to prioritize, so the default comm_main color
        // is used instead.
        int devStatusRid =  getCommDevStatusRes(true);
        return devStatusRid == 0 ? R.color.comm_main : devStatusRid;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder desc = new SpannableStringBuilder();

        // Called with false it yields a text resource. Any nonzero result takes precedence over
        // the armed or disarmed text below.
        int devStatusRid = getCommDevStatusRes(false);
        if (devStatusRid != 0) {
            // 有可优先显示的执行结果
            desc.append(ThemeManager.getString(devStatusRid));

        } else if(isGuardState()) {
            // 显示设防状态
            desc.append(ThemeManager.getString(R.string.bsvw_swipe_menu_defence));
        } else {
            // 显示撤防状态
            desc.append(ThemeManager.getString(R.string.bsvw_swipe_menu_offence));
        }

        // The span covers the whole text and uses getMajorColorRid, so the description is tinted
        // the same color the status color logic picks.
        desc.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0,
                desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return desc;
    }

    /**
     * 获取上一级设备句柄
     * @return 上一级设备句柄, 数据非法或无上一级返回0
     */
    @Override
    public int getMasterHandle() {
        // Both the info and its common info must exist. Otherwise 0 is returned, meaning there is
        // no parent.
        return mInfo != null && mInfo.mCommonInfo != null
                ? mInfo.mCommonInfo.getMasterHandle() : 0;
    }

    /**
     * 获取该设备在网关体系中的子设备类型
     * @return 门磁子设备类型
     */
    @Override
    @NonNull
    public McbSlaveType getSlaveType() {
        return McbSlaveType.DOOR_MAGNET;
    }

    /**
     * 获取在网关子设备列表页面设备显示的小图标
     * @return 小图标资源ID
     */
    @Override
    public int getIconRidInGwPage() {
        return R.drawable.drmg_dev_icon_in_gw;
    }

    /**
     * 根据设备类型的不同, 进入设备不同的界面.
     *
     * @param context 上下文引用
     * @param disableErrToast 为false时不进入界面
     * @return true 成功进入界面, false 进入界面失败
     */
    @Override
    public boolean gotoControlPage(Context context, boolean disableErrToast) {
        // The page opens only when disableErrToast is true. When it is false, the method returns
        // false without logging analytics or showing anything.
        if (!disableErrToast) {
            return false;
        }
        UserAnalysisAgent.Dev.mcbDoorMagnet(context);
        DoorMagnetTabFragment.showThisPage(context, getHandle(), false);
        return true;
    }

    /**
     * 获取设备设置接口的实现
     *
     * @return 设备设置页面的接口引用
     */
    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // The instance is created once, but the handle is set again on every call so the cached
        // object always carries this device's current handle.
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new DoorMagnetDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    /**
     * 设备滑动操作
     *
     * @param bsvwAction 滑动操作
     */
    @Override
    public int doSwipeAction(@NonNull BaseFragment pageToDo, int bsvwAction) {
        // 6 arms and 7 disarms, matching the bits set in getSwipeActions. Any other action, such
        // as 17, is left to the superclass.
        switch (bsvwAction) {
            case 6:
                return ctrlGuardState(true);
            case 7:
                return ctrlGuardState(false);
        }
        return super.doSwipeAction(pageToDo, bsvwAction);
    }

    /**
     * 获取设备标识id
     * 用于popmenu和bsvw区分设备显示的功能
     *
     * @return 设备标识
     */
    @Override
    public String branchId() {
        // Unbound devices report the generic unbound branch id, so menus treat them like any other
        // unbound gateway slave.
        if(isUnBound()) {
            // 未绑定该设备
            return "branch.MacbeeUnbindSlave";
        }
        return "branch.DoorMagnetSlave";
    }

    /**
     * 获取设备的类型等级.
     *
     * @return 设备的类型等级
     */
    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.SMART_MAGNET;
    }

    /**
     * 获取中文设备短描述, 本方法针对单纯设置了状态的简单设备, 若无法满足可以自行创建接口并实现.
     * 如:满足 门锁：已反锁, 门磁: 已设防等形式的描述
     *
     * @return 中文短描述
     */
    @Override
    @NonNull
    public CharSequence getShortDesc() {
        // 优先显示执行结果, 其次是设防状态
        int devStatusRid = getShortDevStatusRes(false);
        // A zero result means no higher-priority status text exists. The resource then falls back
        // to the armed or disarmed string.
        if (devStatusRid == 0) {
            // 无可优先显示的执行结果, 显示设防状态
            if(isGuardState()){
                devStatusRid = R.string.bsvw_swipe_menu_defence;
            } else {
                devStatusRid = R.string.bsvw_swipe_menu_offence;
            }
        }

        return ThemeManager.getString(devStatusRid);
    }

    /**
     * 根据设备类型的不同, 进入不同的界面.
     *
     * @param from 上一级界面
     * @return true 成功进入界面, false 进入界面失败
     */
    @Override
    public boolean showControlPage(BaseFragment from, boolean checkOnline) {
        // The short portrait page is used only when valid door-magnet stats exist. Otherwise the
        // superclass decides, using checkOnline.
        if (isClibDoorMagnetOK()) {
            // 使用通用竖屏界面显示, 在界面中根据子界面类型加载对应的布局文件.
            // 实际的布局与界面传参的类型有关.
            CmpgDevShortFragment.showThisPage(from,
                    getHandle(), DoorMagnetShortFragment.class);
            return true;
        }
        return super.showControlPage(from, checkOnline);
    }

    /**
     * 判断本地是否存在有效的门磁数据
     * @return true OK, false 数据缺失
     */
    private boolean isClibDoorMagnetOK() {
        // isGuardState and isDoorOpen both depend on this check. As a result, missing or invalid
        // stats read as disarmed and closed.
        return mInfo != null && mInfo.mDoorMagnet != null && mInfo.mDoorMagnet.isStatValid();
    }

    /**
     * 获取门磁电量百分比
     * @return 电量百分比, 101为无效值
     */
    public byte getBattery() {
        // Unlike isGuardState, this only null-checks and does not require isStatValid. The raw
        // stored battery value is returned even when stats are marked invalid.
        return mInfo != null && mInfo.mDoorMagnet != null
                ? mInfo.mDoorMagnet.mBattery : 101;
    }

    /**
     * 判断设备当前是否处于设防状态
     * @return true 是, false 否
     */
    public boolean isGuardState() {
        // The short-circuit makes sure mInfo and mDoorMagnet are non-null before isGuard is
        // called.
        return isClibDoorMagnetOK() && mInfo.mDoorMagnet.isGuard();
    }

    /**
     * 判断门磁是打开状态还是关闭状态
     * @return true 打开, false 关闭或数据无效
     */
    public boolean isDoorOpen() {
        return isClibDoorMagnetOK() && mInfo.mDoorMagnet.isDoorOpen();
    }

    /**
     * 获取定时设防信息
     * @return 定时设防信息, null 无效数据
     */
    public ClibAutoGuard getAutoGuardOn() {
        return mInfo != null ? mInfo.mAutoGuardOn : null;
    }

    /**
     * 获取定时撤防信息
     * @return 定时撤防信息, null 无效数据
     */
    public ClibAutoGuard getAutoGuardOff() {
        return mInfo != null ? mInfo.mAutoGuardOff : null;
    }

    /**
     * 获取门磁信息
     * @return 门磁信息, 数据不存在返回null
     */
    public ClibDoorMagnet getDoorMagnet() {
        return mInfo != null ? mInfo.mDoorMagnet : null;
    }

    /**
     * 获取历史记录具体的数据类型
     *
     * @return 历史记录具体的数据类型
     */
    @Override
    public Class<ClibMcbHisRecdItem> getHisItemClass() {
        return ClibMcbHisRecdItem.class;
    }

    /**
     * 获取历史记录解析接口实现
     *
     * @return 历史记录解析接口实现
     */
    @Override
    public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
        // 使用Agent, 防止重复创建
        if (mHisRecdParser == null) {
            // The agent cache keyed by handle is checked first, so repeated lookups for the same
            // device share one parser. A DoorMagnetHisRecdParser is created and stored only when
            // the cache has none.
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (mHisRecdParser == null) {
                // 没有, 创建一个, 然后放进Agent缓存
                mHisRecdParser = new DoorMagnetHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }

    /**
     * 获取历史记录UI接口实现
     *
     * @return 历史记录UI接口实现
     */
    @Override
    public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
        // The flags are read from the info only on the first call and then kept. If mInfo is null
        // at that moment, both flags are false for the life of this instance.
        if (mHisRecdUI == null) {
            // 创建普通的界面实现, 采用Mcb的列表样式
            mHisRecdUI = HistoryRecordModule.createNormalHisRecdUIImpl(getHandle(),
                    (mInfo != null && mInfo.isSupportMacbeeV2()),
                    (mInfo != null && mInfo.isSupportHisIndex()),
                    HisRecdDataType.MCB_DOOR);
        }
        return mHisRecdUI;
    }

    /**
     * 跳转到自身的历史记录查询界面
     *
     * @param context  上下文
     * @param hisItem  历史记录item信息
     * @return true 成功进入历史记录页面, false 进入页面失败
     */
    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem hisItem) {
        // 简单处理, 直接进入子设备总界面
        DoorMagnetTabFragment.showThisPage(context, getHandle(), true);
        // hisItem is not consulted. The tab page is opened with true, and success is reported
        // unconditionally.
        return true;
    }

    @Override
    public int hasAlarm() {
        // Returns level 2 only when the data is valid and either the battery is at the UiUtils
        // low-power threshold or the device sets its battery warning flag. In every other case it
        // returns 0.
        ClibDoorMagnet doorMagnet = getDoorMagnet();
        if(checkDataValid() && doorMagnet != null) {
            if (UiUtils.Dev.isLowPowerAlarm(doorMagnet.getBattery())
                    ||doorMagnet.isBatteryWarn()) {
                // 触发低电量报警
                return 2;
            }
        }
        return 0;
    }

    @Override
    @Nullable
    public String parseAlarm(int alarmLv) {
        // alarmLv is ignored. The same battery test as hasAlarm is repeated so the text always
        // matches the reported level, and null means no alarm.
        ClibDoorMagnet doorMagnet = getDoorMagnet();
        if(checkDataValid() && doorMagnet != null) {
            if (UiUtils.Dev.isLowPowerAlarm(doorMagnet.getBattery())
                    || doorMagnet.isBatteryWarn()) {
                // 触发低电量报警
                return ThemeManager.getString(R.string.bsvw_comm_alarm_power);
            }
        }
        return null;
    }

    /**
     * 获取报警信息实体
     * @return 报警信息实体
     */
    @Override
    public NotificationMessage getAlarmNotifyMessage() {
        // With no info the message is null, but a notification is still built that points to the
        // tab page.
        String msg = mInfo != null ? ClibAlarm.getAlarmString(
                UiUtils.Dev.getDevShowName(this),   // 设备别名
                mInfo.mAlarmInfo) : null;

        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(msg)
                .setGotoPage(DoorMagnetTabFragment.class);

        return builder.create();
    }

    /**
     * 获取通讯报警信息实体
     * @return 通讯报警信息实体
     */
    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        // This mirrors getAlarmNotifyMessage but formats the communication alarm record.
        String msg = mInfo != null ? ClibAlarm.getCommAlarmString(
                UiUtils.Dev.getDevShowName(this),   // 设备别名
                mInfo.mCommAlarmInfo) : null;

        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(msg)
                .setGotoPage(DoorMagnetTabFragment.class);

        return builder.create();
    }

    /**
     * 获取推送通知消息体
     *
     * @return 通讯中的消息结构体
     */
    @Override
    @Nullable
    public PushMessage getCommPushNotifyMessage() {
        // The push message carries only this device's handle and the page to open.
        PushMessage.Builder builder = new PushMessage.Builder(this);
        builder.setHandle(getHandle())
                .setGotoPage(DoorMagnetTabFragment.class);
        return builder.create();
    }

    /**
     * 获取此设备支持的通讯报警类型, 无则返回null
     * @return 可使用{@link ClibAlarm#parseCommAlarmType} 方法来解析类型
     */
    @Nullable
    @Override
    public int[] getSupportAlarmType() {
        // These are the communication alarm type codes this device reports. parseAlarmType turns
        // them into text through ClibAlarm.
        return new int[]{8, 10, 11, 12};
    }

    /**
     * 解析通讯报警类型
     *
     * @param type 报警类型
     * @param obj 该参数暂时无用, 可传null
     * @return 若不支持的类型, 返回null
     */
    @Override
    @Nullable
    public String parseAlarmType(int type, Object obj) {
        return ClibAlarm.parseCommAlarmType(type);
    }

    /**
     * 获取场景设备数据, 该数据表述了当前设备在场景下的数据和状态
     *
     * @return 场景设备数据, 不支持场景功能或无效数据返回null
     */
    @Override
    public SceneDevJson getSceneData() {
        // Without a master no scene data can be built, because the serial field needs the master's
        // serial as well as this device's.
        Master master = getMaster();
        if (master == null) {
            return null;
        }

        SceneDevJson resultDev = new SceneDevJson();
        resultDev.setDeviceName("magnetometer");
        resultDev.setSn(master.getSn(), getSn());
        // The "garrison" config holds 1 when armed and 0 when disarmed, as produced by
        // mapGuardStateToJson.
        resultDev.setConfigs(SceneDevJson.buildConfig("garrison", mapGuardStateToJson(isGuardState())));

        return resultDev;
    }

    /**
     * 语音的控制接口
     *
     * @param speechData 语音数据
     */
    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        // 门磁只支持设防/撤防
        if (speechData.hasAction(ActionType.ACTION_SECURITY)) {
            // The speech power flag is used as the arm flag, so true arms and false disarms. The
            // mapped result is recorded against this device and action.
            int ret = ctrlGuardState(speechData.getPower());
            speechData.addResult(this, ActionType.ACTION_SECURITY, ret);
        }
    }

    /**
     * 获取语音的执行器类型
     *
     * @return 与硬件相关的执行器类型
     */
    @Override
    @NonNull
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_MAGNET;
    }

    /**
     * These are the same attribute codes ctrlDevAttr accepts, so reading an attribute and writing
     * it back round-trips.
     */
    @Override
    public int getDevAttr() {
        // 4 设防, 8 撤防
        return isGuardState() ? 4 : 8;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment pageToDo, int attr, int val) {
        // val is ignored because the attribute itself picks arm or disarm. Any other attribute
        // returns -2 without sending a command.
        switch (attr) {
            case 4:
                return ctrlGuardState(true);
            case 8:
                return ctrlGuardState(false);
        }
        return -2;
    }

    @Override
    public int ctrlGuardState(boolean isGuard) {
        // The two leading zero bytes are passed unchanged with the guard command, and the payload
        // byte is 1 to arm or 0 to disarm. The native return code is then mapped through KitRs.
        int ret = MacbeeSlave.jniMacbeeSlaveCommCtrl(getHandle(),
                (byte) 0, (byte) 0, CMD_CTRL_GUARD, (byte) (isGuard ? 1 : 0));
        return KitRs.clibRsMap(ret);
    }

    public int ctrlAutoGuard(ClibAutoGuard autoGuard) {
        // The JNI-style class name lets the native side read the fields of the given ClibAutoGuard
        // object. The raw result is mapped like ctrlGuardState.
        int ret = DoorMagnetSlave.jniCtrlAutoGuard(getHandle(),
                JniUtil.toJniClassName(ClibAutoGuard.class), autoGuard);
        return KitRs.clibRsMap(ret);
    }

    // 设防/撤防控制命令字
    private static final byte CMD_CTRL_GUARD = 0x02;

    /**
     * JNI接口: 控制定时设防
     *
     * @param handle 设备句柄
     * @param wrapName ClibAutoGuard类的包装名称
     * @param clibValue 具体类型的值
     * @return 底层返回值, 需经{@link KitRs#clibRsMap}转换
     */
    private static native int jniCtrlAutoGuard(int handle, String wrapName, ClibAutoGuard clibValue);

    /**
     * 返设防状态映射到场景数据中的状态值
     * 场景数据中 1 为设防, 0 为撤防
     * @param isGuard true 设防, false 撤防
     * @return 映射到场景数据中的状态值
     */
    private int mapGuardStateToJson(boolean isGuard) {
        // Converts the boolean guard state to the 1 or 0 the scene JSON expects.
        return isGuard ? 1 : 0;
    }

    /**
     * History records are always offered for this device type.
     */
    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    /**
     * Scene linkage is always offered, even though getSceneData can still return null when there
     * is no master.
     */
    @Override
    public boolean isSupportScene() {
        return true;
    }

}
