/*
 * Represents a door-lock child device attached to a gateway and answers the app framework's
 * questions about it: icons, names, colored status text, alarms, notifications, history-record
 * helpers and the lock's keys. All state comes from the McbBldLockInfo passed to the constructor,
 * which also supplies the status and key array captured into fields. Lock commands (temporary
 * password, remote unlock, key binding) are sent as native calls on McbBldLockInfo with this
 * device's handle, and their return codes are mapped through KitRs.clibRsMap. The settings,
 * history parser and history UI helpers are created lazily and then reused, the last two also
 * cached per handle in HistoryRecordAgent.
 */
package com.galmevo.bldlock.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.push.PushMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.bldlock.R;
import com.galmevo.bldlock.data.ClibBldLockKey;
import com.galmevo.bldlock.data.ClibBldLockStat;
import com.galmevo.bldlock.data.McbBldLockInfo;
import com.galmevo.bldlock.impl.McbBldLockAlarmParser;
import com.galmevo.bldlock.impl.McbBldLockDevSettingImpl;
import com.galmevo.bldlock.impl.McbBldLockHisRecdParser;
import com.galmevo.bldlock.ui.McbBldLockTabFragment;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.CommMacbeeV2HisRecdUIImpl;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.push.impl.CommPushNotifyInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :
 * <p>
 * 类功能: 门锁的从机设备类
 * </p>
 * {@link ClibBldLockKey}
 */

public class McbBldLockSlave extends MacbeeSlave implements HistoryRecordDev<ClibMcbHisRecdItem>,
        CommAlarmNotifyInterface, CommPushNotifyInterface {
    /* 共用结构体，存放的是该设备的实际状态和用户列表 */
    private McbBldLockInfo mInfo;
    /**
     * Status and key array are read from mInfo only once, in the constructor, so they hold
     * whatever references mInfo had then; getBattery instead reads mInfo.mStat on every call.
     */
    private ClibBldLockStat mStat;
    /**
     * May be null or empty; every lookup below checks it with SysUtils.Arrays.isEmpty before
     * iterating.
     */
    public ClibBldLockKey mKeys[];
    /* 滑动列表 */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    /** 设备设置接口 */
    private DefaultDevSettingImpl mDevSettingImpl = null;
    /** 历史记录解析接口 */
    private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser = null;
    /** 历史记录UI接口 */
    private IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI = null;


    /**
     * A null info leaves mInfo, mStat and mKeys all null, and the getters below return null or 0
     * in that case instead of throwing.
     */
    public McbBldLockSlave(McbBldLockInfo info) {
        super(info);
        /* 设备属性 */
        mInfo = info;
        if (mInfo != null) {
            /* 设备状态 */
            mStat = mInfo.mStat;
            /* 用户列表 */
            mKeys = mInfo.mKeys;
        }
    }

    /**
     * 获取门锁子设备的实现类
     *
     * @param handle 设备句柄
     * @return {@link McbBldLockSlave} or null
     */
    @Nullable
    public static McbBldLockSlave getMcbBldLockSlave(int handle) {
        // A handle that is unknown, or that belongs to another device type, fails the instanceof
        // test (null does too), so the method returns null rather than throwing a
        // ClassCastException.
        BaseDev dev = UiShareData.sApiFactory.getDev(handle);
        if (dev instanceof McbBldLockSlave) {
            return (McbBldLockSlave) dev;
        }
        return null;
    }

    /**
     * 获取门锁属性
     *
     * @return {@link McbBldLockInfo}
     */
    public McbBldLockInfo getMcbBldLockInfo() {
        return mInfo;
    }

    /**
     * 获取门锁的用户列表
     *
     * @return {@link ClibBldLockKey}
     */
    public ClibBldLockKey[] getLockUsers() {
        return mKeys;
    }

    /**
     * 获取门锁的状态
     *
     * @return {@link ClibBldLockStat}
     */
    public ClibBldLockStat getClibBldLockStat() {
        return mStat;
    }

    /**
     * @return {@link ClibMcbCommInfo}
     */
    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        if(mInfo != null){
            return mInfo.mCommonInfo;
        }
        return null;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when either the info or its common info is missing.
        if (mInfo != null && mInfo.mCommonInfo != null) {
            return mInfo.mCommonInfo.getMasterHandle();
        }
        return 0;
    }

    /**
     * 返回自定义的子设备类型
     *
     * @return {@link McbSlaveType#MCB_BLD_LOCK}
     */
    @Override
    @NonNull
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_BLD_LOCK;
    }

    /**
     * 返回在网关页面中的 icon
     *
     * @return icon 对应的资源id
     */
    @Override
    public int getIconRidInGwPage() {
        return R.drawable.bldl_dev_icon_in_gw;
    }

    @Override
    protected ClibDevDigest getDigest() {
        if(mInfo != null){
            return mInfo.mDigest;
        }
        return null;
    }

    /**
     * 返回左边滑动列表中包含的操作项
     *
     * @return 包含的操作项
     */
    @Override
    public EnhBitSet getSwipeActions() {
        // The same EnhBitSet instance is cleared and refilled on every call, so a caller that
        // keeps the returned set sees it rebuilt by the next call; only bit 17 is ever set.
        mSwipeBitSet.clear();
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    /**
     * 执行左侧滑动操作
     *
     * @param frag   对应的Fragment
     * @param action 具体的操作
     * @return 0 success
     */
    @Override
    public int doSwipeAction(@NonNull BaseFragment frag, int action) {
        return super.doSwipeAction(frag, action);
    }

    /**
     * 返回此设备对应的icon
     *
     * @return icon 对应的资源id
     */
    @Override
    public int getIconRid() {
        return R.drawable.bldl_dev_icon;
    }

    /**
     * 返回此设备对应的设备名称
     *
     * @return 设备名称对应的string的id
     */
    @Override
    public int getNameRid() {
        return R.string.bldl_device_name;
    }

    /**
     * 返回设备状态字符串的颜色
     *
     * @return color resource id
     */
    @Override
    public int getMajorColorRid() {
        // getCommDevStatusRes(true) returns a color resource for an abnormal state and 0
        // otherwise; only the 0 case is replaced with the main color.
        int id = getCommDevStatusRes(true);
        if (id == 0) {
            id = R.color.comm_main; // 在线
        }
        return id; // 异常状态
    }

    /**
     * 返回设备状态字符串
     * 可以是 {@link Spannable}
     *
     * @param context {@link Context}
     * @return Main desc about this status
     */
    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Text and color are worked out by the same status check, so an abnormal state shows its
        // own message in its own color, and the span covers the whole text.
        int id = getCommDevStatusRes(false);
        if (id != 0) { // 异常
            ssb.append(ThemeManager.getString(id)); // 获取资源
        } else {
            ssb.append(ThemeManager.getString(R.string.bsvw_comm_online));
        }
        id = getMajorColorRid();
        ForegroundColorSpan fcs = new ForegroundColorSpan(ThemeManager.getColor(id));
        ssb.setSpan(fcs, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * {@inheritDoc}
     *
     * @return 是否跳转到 {@link McbBldLockTabFragment}
     */
    @Override
    public boolean gotoControlPage(Context context, boolean switchable) {
        // When switching is not allowed nothing is logged or opened and false is returned.
        // Otherwise the analytics event and the forced dictionary query for this device are issued
        // before the tab page is shown.
        if (!switchable) {
            return false;
        }
        UserAnalysisAgent.Dev.mcbDoorMagnet(context);
        ShareData.sExtDataManager.forceQueryDict(mInfo);
        McbBldLockTabFragment.showThisPage(context, getHandle(), false);
        return true;
    }

    /**
     * 用于定义设备在当前情况下，实际界面的分支节点
     * 未绑定时使用未绑定从机的分支节点
     *
     * @return 实际界面的分支节点
     */
    @Override
    public String branchId() {
        // An unbound lock is sent to the generic unbound-slave branch instead of the lock's own
        // branch.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return "branch.BldLockSlave";
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // The settings object is created once, but its handle is set again on every call so it
        // always carries this device's current handle.
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new McbBldLockDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    /**
     * 获取当前设备报警
     * 这里只有低电量的报警
     *
     * @return 当前报警ID，无报警返回 0
     */
    @Override
    public int hasAlarm() {
        // Only low battery is checked, and only when checkDataValid passes; the alarm ID returned
        // for it is 2, and any other state gives 0.
        if (checkDataValid()) {
            if (UiUtils.Dev.isLowPowerAlarm(getBattery())) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * 对应报警的具体描述字符串
     *
     * @param alarmType 报警类型值
     * @return 报警的具体描述字符串
     */
    @Nullable
    @Override
    public String parseAlarm(int alarmType) {
        // alarmType is ignored; the text is produced under the same condition as hasAlarm, so a
        // caller gets null whenever hasAlarm would return 0.
        if (checkDataValid() && UiUtils.Dev.isLowPowerAlarm(getBattery())) {
            return ThemeManager.getString(R.string.aicm_com_alarm_low_power);
        }
        return null;
    }

    /**
     * 获取当前设备的通用报警通知信息
     *
     * @return 报警通知消息
     */
    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        String alarmString = null;
        if (mInfo != null) {
            // With no info the message stays null, but a notification is still built; in every
            // case it opens the common history record page.
            alarmString = McbBldLockAlarmParser.getCommAlarmString(this, mInfo.mCommAlarmInfo);
        }
        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(alarmString)
                .setGotoPage(CommHistoryRecordFragment.class);
        return builder.create();
    }

    /**
     * 获取当前设备的推送消息，点击后跳转到历史记录页面
     *
     * @return PushMsg
     */
    @Nullable
    @Override
    public PushMessage getCommPushNotifyMessage() {
        PushMessage.Builder builder = new PushMessage.Builder(this);
        builder.setHandle(getHandle()).setGotoPage(CommHistoryRecordFragment.class);
        return builder.create();
    }

    /**
     * 获取设备支持的 所有报警类型
     *
     * @return 所有报警类型
     */
    @Nullable
    @Override
    public int[] getSupportAlarmType() {
        return McbBldLockAlarmParser.getSupportAlarmTypes();
    }

    /**
     * 解析单个的 报警类型
     *
     * @param alarmType 报警类型值
     * @param val       不一定会有值
     * @return 报警类型字符串
     */
    @Nullable
    @Override
    public String parseAlarmType(int alarmType, Object val) {
        // val is not used; the result depends on alarmType alone.
        return McbBldLockAlarmParser.parseAlarmType(alarmType);
    }

    @Override
    @NonNull
    public DevRanks getDevRank() {
        return DevRanks.LOCK_BLD_L11;
    }
    /* ----------------HisRecdDev接口函数 BEGIN---------------- */

    /** 获取设备支持的历史记录条目class对象 */
    @Override
    public Class<ClibMcbHisRecdItem> getHisItemClass() {
        return ClibMcbHisRecdItem.class;
    }

    /**
     * 历史记录数据解析器
     */
    @Override
    public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
        // Lookup order is this field, then the agent's cache for this handle, then a new parser
        // that is stored in that cache, so all users of one handle share one parser. The cast
        // below requires that whatever the cache holds is a McbBldLockHisRecdParser, otherwise it
        // throws ClassCastException; the handle is refreshed on every call.
        if (mHisRecdParser == null) {
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (mHisRecdParser == null) {
                mHisRecdParser = new McbBldLockHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        McbBldLockHisRecdParser parser = (McbBldLockHisRecdParser) mHisRecdParser;
        parser.setHandle(getHandle());
        return mHisRecdParser;
    }

    /**
     * 历史记录UI接口
     */
    @Override
    public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
        // Same lookup order as the parser, field then agent cache then a new instance; unlike the
        // parser, its handle is given only once, in the constructor.
        if (mHisRecdUI == null) {
            // 从缓存中获取, 如果缓存中没有, 则创建对象并保存到缓存中
            mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            if (mHisRecdUI == null) {
                mHisRecdUI = new CommMacbeeV2HisRecdUIImpl(getHandle());
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdUI);
            }
        }
        return mHisRecdUI;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem recordItem) {
        // recordItem is not used; every record opens the same history page for this handle and the
        // method returns true.
        CommHistoryRecordFragment.showThisPage(context, getHandle());
        return true;
    }
    /* ----------------HisRecdDev接口函数 END---------------- */

    /**
     * 获取门锁电量
     *
     * @return 门锁剩余电量
     */
    public byte getBattery() {
        // Returns 0 when info or status is missing; hasAlarm and parseAlarm pass this value to the
        // low-power check only after checkDataValid.
        if(mInfo != null && mInfo.mStat != null){
            return mInfo.mStat.mBattery;
        }
        return 0;
    }

    /**
     * 设置临时密码
     *
     * @param name     临时密码用户的名称
     * @param password 临时密码
     * @param Stime    临时密码生效时间
     * @param Etime    临时密码失效时间
     * @return 返回码
     */
    public int setTempPwd(String name, String password, int Stime, int Etime) {
        // Start and end times are passed unchanged to the native call; the native result is
        // converted into the app's return code.
        return KitRs.clibRsMap(McbBldLockInfo.jniSetTempPwd(getHandle(), name, password, Stime, Etime));
    }

    /**
     * 设置远程开锁
     *
     * @param password 远程开锁密码
     * @return 返回码
     */
    public int remoteOpenLock(String password) {
        // Sends the password with this handle to the native unlock call and maps its result the
        // same way as the other commands.
        return KitRs.clibRsMap(McbBldLockInfo.jniRemoteUnlock(getHandle(), password));

    }

    /**
     * 绑定钥匙到用户
     *
     * @param KeyType 钥匙类型
     * @param id      需要绑定的钥匙 id
     * @return 返回码
     */
    public int bindLockKey(int KeyType, int id) {
        return KitRs.clibRsMap(McbBldLockInfo.jniBindLockKey(getHandle(), KeyType, id));
    }

    /**
     * 获取指定父 id 的钥匙列表
     *
     * @param parentId 钥匙的父 id：指纹、卡、密码所属的父级用户
     * @return 该父 id 下的钥匙 list
     */
    public List<ClibBldLockKey> getLockKeyById(int parentId) {
        List<ClibBldLockKey> keys = new ArrayList<>();
        // A null or empty key array is replaced by an empty one, so the result is an empty list,
        // never null. Only keys whose parent ID equals parentId are collected.
        for (ClibBldLockKey clibSingleLockKey : SysUtils.Arrays.isEmpty(mKeys) ? new ClibBldLockKey[0] : mKeys) {
            if (clibSingleLockKey.getParentId() == parentId) {
                keys.add(clibSingleLockKey);
            }
        }
        return keys;
    }

    /**
     * 获取指定钥匙 id 和钥匙 type的列表
     *
     * @param keyType 钥匙类型
     * @param keyId   钥匙 id
     * @return 匹配到的钥匙列表
     */
    public List<ClibBldLockKey> getLockKeyByIdAndType(int keyType, int keyId) {
        List<ClibBldLockKey> keys = new ArrayList<>();
        // The key type must match first. Then a key is kept if either its parent ID or its own ID
        // equals keyId. For example, with keyType 1 and keyId 5, a type-1 key with ID 5 and every
        // type-1 key whose parent is 5 are both returned.
        for (ClibBldLockKey clibSingleLockKey : SysUtils.Arrays.isEmpty(mKeys) ? new ClibBldLockKey[0] : mKeys) {
            if (clibSingleLockKey.getKeyType() != keyType) {
                continue;
            }
            if (clibSingleLockKey.getParentId() == keyId ||
                    clibSingleLockKey.mKeyId == keyId) {
                keys.add(clibSingleLockKey);
            }
        }
        return keys;
    }


    /**
     * 解析用户名称。
     * 实现逻辑：
     * 1. 根据传入的 userId，在门锁用户列表中找到对应的钥匙信息
     * 2. 若该钥匙不是用户对象，则查找其所属的父级用户
     * 3. 若找到的是用户对象，返回其名称
     * 4. 否则从字典缓存中获取名称，仍为空则返回默认名称
     *
     * @param dev    门锁设备
     * @param userId 用户 id
     */
    public static String parseUserName(McbBldLockSlave dev, int userId) {
        // dev must not be null. The name is resolved in three stages, each tried only while the
        // name is still empty: the key list, then the dictionary cache, then a generated default.
        String userName = null;
        // 1. 用户 id 为 keyId 的钥匙信息
        if (!SysUtils.Arrays.isEmpty(dev.mKeys)) {
            ClibBldLockKey bindKey = null;
            for (ClibBldLockKey key : dev.mKeys) {
                if (key.mKeyId == userId) {
                    bindKey = key;
                    break;
                }
            }
            // If no key has the parent's ID, parentKey stays the original non-user key, the
            // isUserObj check below fails, and resolution falls through to the dictionary.
            if (bindKey != null && !bindKey.isUserObj()) {
                // 非用户对象，查找其所属的父级用户
                ClibBldLockKey parentKey = bindKey;
                for (ClibBldLockKey key : dev.mKeys) {
                    if (key.mKeyId == bindKey.mParentId) {
                        parentKey = key;
                        break;
                    }
                }
                bindKey = parentKey;
            }
            // 获取钥匙对应的名称
            if (bindKey != null && bindKey.isUserObj()) {
                userName = bindKey.getIdName(dev.getSn());
            }
        }
        // The dictionary is queried with the default key built from the device serial number and
        // the raw userId.
        if (SysUtils.Text.isEmpty(userName)) {
            String userKey = DictUtils.getDefaultKey(dev.getSn());
            userName = ShareData.sExtDataManager.getDictValue(userKey, userId);
        }

        // userId packs the key type in bits 16 to 23 and the key ID in the low 16 bits. For
        // example, 0x00020007 gives keyType 2 and keyId 7. Bits 24 to 31 are dropped.
        if (SysUtils.Text.isEmpty(userName)) {
            int keyType = (userId & 0x00FF0000) >> 16;
            int keyId = userId & 0x0000FFFF;
            userName = ClibBldLockKey.getDefaultName(keyType, keyId);
        }
        return userName;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.bldl_colorful_dev_ic;
    }

    @NonNull
    @Override
    public CharSequence getShortDesc() {
        // The text comes from getShortDevStatusRes(false), with the online string when it returns
        // 0. The color comes from getShortDevStatusRes(true) and is used as returned, with no
        // fallback color.
        int id = getShortDevStatusRes(false);
        SpannableStringBuilder textSpan = new SpannableStringBuilder();
        if (id == 0) {
            textSpan.append(ThemeManager.getString(R.string.bsvw_comm_online));
        } else {
            textSpan.append(ThemeManager.getString(id));
        }
        id = getShortDevStatusRes(true);
        ForegroundColorSpan tmp = new ForegroundColorSpan(ThemeManager.getColor(id));
        textSpan.setSpan(tmp, 0, textSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return textSpan;
    }

    @Override
    public int getDevAttr() {
        // Always 0, whatever the state.
        return 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment frag, int nattr, int nsetval) {
        // Always returns -2 and ignores the fragment, the attribute and the value, so no attribute
        // control is done here.
        return -2;
    }

    @Override
    public boolean isSupportHisRecd() {
        // Always true, which is what allows the history parser, history UI and history page
        // methods above to be used for this device.
        return true;
    }

}
