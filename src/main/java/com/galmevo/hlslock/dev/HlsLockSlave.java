/*
 * Models a lock slave device under a gateway master, backed by the HlsLockInfo snapshot given to
 * its constructor. Getters read that snapshot and fall back to null, 0 or false when it or its
 * parts are missing. Control methods pass the device handle to native calls and return the result
 * mapped through KitRs.clibRsMap. The two push-enable setters also update the cached stat, but
 * only on a zero result. The alarm and push methods derive a low-power alarm from the battery
 * level and route notifications to HlsLockTabFragment.
 */
package com.galmevo.hlslock.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.push.PushMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.hlslock.R;
import com.galmevo.hlslock.data.ClibHlsLockHistory;
import com.galmevo.hlslock.data.ClibHlsLockStat;
import com.galmevo.hlslock.data.ClibHlsLockUser;
import com.galmevo.hlslock.data.HlsLockInfo;
import com.galmevo.hlslock.impl.HlsLockDevSettingImpl;
import com.galmevo.hlslock.impl.HlsLockHelper;
import com.galmevo.hlslock.impl.HlsLockHisRecdParser;
import com.galmevo.hlslock.ui.HlsLockTabFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.push.impl.CommPushNotifyInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 智能锁设备类.
 * 
 */
public class HlsLockSlave extends MacbeeSlave implements CommAlarmNotifyInterface,
        CommPushNotifyInterface {

    /* JNIs */
    private static native int jniQueryState(int hdl);
    /**
     * Each native call takes the device handle from getHandle and returns a raw code, which every
     * public caller maps through KitRs.clibRsMap.
     */
    private static native int jniQueryHistory(int hdl, short id, byte cnt);
    private static native int jniFreezeUser(int hdl, short id, byte cmd, byte status);
    private static native int jniSetAutoLock(int hdl, boolean enable);
    private static native int jniSetLanguage(int hdl, byte lang);
    private static native int jniSetVolume(int hdl, byte volume);
    private static native int jniSetUnlockHoldTime(int hdl, byte time);
    private static native int jniSetUnlockPushEnable(int hdl, boolean enable);
    private static native int jniSetDoorbellPushEnable(int hdl, boolean enable);
    /* Acts */
    private static final byte ACT_CMD_UNFREEZE = 0;
    private static final byte ACT_CMD_FREEZE   = 1;

    /**
     * Set only in the constructor; stat, users, history and common info are all read through it
     * with null checks.
     */
    private HlsLockInfo mInfo;
    /**
     * Created lazily by getDevSettingInterface and reused afterwards, with its handle refreshed on
     * each call.
     */
    private DefaultDevSettingImpl mDevSettingImpl;
    /**
     * Resolved lazily in getHlsLockHisRecdParser and shared with HistoryRecordAgent under this
     * device's handle.
     */
    private IHisRecdParser<? extends BaseHisRecdItem> mHlsLockHisRecdParser;
    /**
     * One instance is reused by getSwipeActions, so each call rewrites the object that earlier
     * callers received.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    /**
     * The same info object goes to the superclass and is also kept here for the lock-specific
     * getters.
     */
    public HlsLockSlave(HlsLockInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public int getIconRid() {
        return R.drawable.hlsl_dev_icon;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when either the info or its common info is absent.
        return mInfo == null
                || mInfo.mCommonInfo == null
                ? 0 : mInfo.mCommonInfo.mMasterHandle;
    }

    @Override
    @NonNull
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_HLS_LOCK;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Cleared first so the returned set holds only bit 17, whatever earlier calls left in it.
        mSwipeBitSet.clear();
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int getNameRid() {
        return R.string.hlsl_dev_name;
    }

    @Override
    public int getMajorColorRid() {
        // getCommDevStatusRes yields 0 when no common status color applies, and the main theme
        // color is used in that case.
        int colorRid = getCommDevStatusRes(true);
        return colorRid == 0 ? R.color.comm_main : colorRid;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context cxt) {
        SpannableStringBuilder desc = new SpannableStringBuilder();
        // A nonzero status resource supplies the text; otherwise the text reads as online.
        int statusRid = getCommDevStatusRes(false);
        if (statusRid != 0) {
            desc.append(ThemeManager.getString(statusRid));
        } else {
            desc.append(ThemeManager.getString(R.string.bsvw_comm_online));
        }
        // Colors the whole text with the same color that getMajorColorRid picks, so text and color
        // stay consistent.
        desc.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, desc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return desc;
    }

    @Override
    public boolean gotoControlPage(Context cxt, boolean isSinglePage) {
        // Only single-page mode opens the tab page and returns true; otherwise false is returned
        // and nothing is started.
        if (isSinglePage) {
            UserAnalysisAgent.Dev.mcbHlsLock(cxt);
            // Forces a dictionary query for this device's info before the page is shown.
            ShareData.sExtDataManager.forceQueryDict(mInfo);
            HlsLockTabFragment.showThisPage(cxt, getHandle());
            return true;
        }
        return false;
    }

    @Override
    public String branchId() {
        // Unbound devices report the unbind branch id instead of the lock branch.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return HlsLockBranchDev.sBranchId;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new HlsLockDevSettingImpl();
        }
        // The handle is set on every call, so the cached impl always targets this device's current
        // handle.
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.hlsl_colorful_dev_icon;
    }

    @Override
    public int getIconRidInGwPage() {
        return 0;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment baseFragment, int attr, int data) {
        // Returns -2 for every attribute and data value without calling the device.
        return -2;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.LOCK_HLS;
    }

    public byte getBattery() {
        return mInfo != null && mInfo.mStat != null ? mInfo.mStat.getBattery() : 0;
    }
    public boolean isStatValid() {
        return mInfo != null && mInfo.mStat != null ? mInfo.mStat.isStatValid() : false;
    }
    public boolean isLockState() {
        // An absent or invalid stat yields false, so the lock state is reported only from a valid
        // stat.
        if (mInfo == null || mInfo.mStat == null || !mInfo.mStat.isStatValid()) {
            return false;
        }
        return mInfo != null && mInfo.mStat != null ? mInfo.mStat.isLockStat() : false;
    }
    @Nullable
    public ClibHlsLockStat getLockStat() {
        return mInfo != null ? mInfo.mStat : null;
    }
    @Nullable
    public ClibHlsLockUser[] getLockUsers() {
        return mInfo != null ? mInfo.mUsers : null;
    }
    @Nullable
    public ClibHlsLockUser findLockUser(short id) {
        // Linear scan that returns the first user whose id matches, or null when there is no info,
        // the user array is empty, or no id matches.
        if (mInfo != null && !SysUtils.Arrays.isEmpty(mInfo.mUsers)) {
            for (ClibHlsLockUser user : mInfo.mUsers) {
                if (user.getId() == id) {
                    return user;
                }
            }
        }
        return null;
    }
    public int getUnlockCnt() {
        return mInfo != null && mInfo.mStat != null ? mInfo.mStat.getUnlockCount() : 0;
    }
    @Nullable
    public ClibHlsLockHistory[] getLockHistory() {
        return mInfo != null ? mInfo.mHisItems : null;
    }
    public IHisRecdParser<? extends BaseHisRecdItem> getHlsLockHisRecdParser() {
        // Lookup order is the cached field, then the parser the agent holds for this handle, then
        // a new parser that is registered with the agent for later lookups.
        if (null == mHlsLockHisRecdParser) {
            mHlsLockHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (null == mHlsLockHisRecdParser) {
                mHlsLockHisRecdParser = new HlsLockHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHlsLockHisRecdParser);
            }
        }

        ((HlsLockHisRecdParser) mHlsLockHisRecdParser).setHandle(getHandle());
        return mHlsLockHisRecdParser;
    }
    /**
     * 查询设备状态
     */
    public int queryDevStat() {
        return KitRs.clibRsMap(jniQueryState(getHandle()));
    }
    /**
     * 配置用户冻结状态
     */
    public int configFreezeUser(short id, byte cmd, boolean freeze) {
        // cmd is passed through unchanged, and freeze becomes status byte 1, or 0 when unfreezing.
        return KitRs.clibRsMap(jniFreezeUser(getHandle(), id, cmd,
                freeze ? (byte) 1 : (byte) 0));
    }
    /**
     * 设置自动锁 开关
     */
    public int setAutoLock(boolean enable) {
        return KitRs.clibRsMap(jniSetAutoLock(getHandle(), enable));
    }
    /**
     * 设置语言
     */
    public int setDevLanguage(byte code) {
        return KitRs.clibRsMap(jniSetLanguage(getHandle(), code));
    }
    /**
     * 设置音量
     */
    public int setDevVolume(byte volume) {
        return KitRs.clibRsMap(jniSetVolume(getHandle(), volume));
    }
    /**
     * 设置解锁保持时间
     */
    public int setUnlockHoldTime(byte time) {
        return KitRs.clibRsMap(jniSetUnlockHoldTime(getHandle(), time));
    }
    /**
     * 设置是否开锁推送
     */
    public int setUnlockPushEnable(boolean enable) {
        int retCode = KitRs.clibRsMap(jniSetUnlockPushEnable(getHandle(), enable));
        // The cached stat changes only after a zero mapped result, and only when a stat is
        // present, so a failed call leaves the local value as it was.
        if (retCode == 0) {
            if (mInfo != null && mInfo.mStat != null) {
                mInfo.mStat.setUnlockPushEnable(enable);
            }
        }
        return retCode;
    }
    /**
     * 设置开门铃推送接受
     */
    public int setDoorbellPushEnable(boolean enable) {
        int retCode = KitRs.clibRsMap(jniSetDoorbellPushEnable(getHandle(), enable));
        // Same rule as setUnlockPushEnable: the cached doorbell flag changes only on a zero
        // result.
        if (retCode == 0) {
            if (mInfo != null && mInfo.mStat != null) {
                mInfo.mStat.setDoorBellPushEnable(enable);
            }
        }
        return retCode;
    }
    /**
     * 查询开锁记录
     */
    public int queryDevHistory(short index, byte cnt) {
        // index and cnt go straight to the native query; the records are read from the info's
        // history items through getLockHistory.
        return KitRs.clibRsMap(jniQueryHistory(getHandle(), index, cnt));
    }
    /*********** 锁报警定义  **************/
    @Override
    public int hasAlarm() {
        // Requires checkDataValid before the battery is checked, so stale data raises no alarm; a
        // low battery yields 2, and every other case yields 0.
        if (checkDataValid()) {
            if (UiUtils.Dev.isLowPowerAlarm(getBattery())) {
                // low power alarm
                return 2;
            }
        }
        return 0;
    }
    @Override
    @Nullable
    public String parseAlarm(int alrmType) {
        String alarmMsg = null;
        // Uses the same condition as hasAlarm and ignores alrmType; it returns null when no
        // low-power alarm applies.
        if (checkDataValid()) {
            if (UiUtils.Dev.isLowPowerAlarm(getBattery())) {
                alarmMsg = ThemeManager.getString(R.string.bsvw_comm_alarm_power);
            }
        }
        return alarmMsg;
    }
    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        // msg stays null when there is no info, but the notification is still built with the goto
        // page set.
        String msg = null;
        if (mInfo != null) {
            msg = HlsLockHelper.parseAlarmMsg(this, mInfo.mCommAlarmInfo);
        }

        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(msg).setGotoPage(HlsLockTabFragment.class);
        return builder.create();
    }
    @Override
    @Nullable
    public int[] getSupportAlarmType() {
        // Both alarm-type methods delegate to HlsLockHelper; parseAlarmType ignores alarmData.
        return HlsLockHelper.getSupportAlarmTypes();
    }
    @Override
    @Nullable
    public String parseAlarmType(int alarmType, Object alarmData) {
        return HlsLockHelper.parseAlarmType(alarmType);
    }
    @Override
    @Nullable
    public PushMessage getCommPushNotifyMessage() {
        PushMessage.Builder builder = new PushMessage.Builder(this);
        // The push message carries this device's handle and opens the lock tab page.
        return builder.setHandle(getHandle())
                .setGotoPage(HlsLockTabFragment.class)
                .create();
    }
}
