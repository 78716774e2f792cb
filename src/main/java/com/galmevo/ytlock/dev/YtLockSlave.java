/*
 * Represents one lock behind a gateway and links the UI to the native lock controls. Display
 * methods read the shared YtLockInfo through isDataValid and the state getters, and fall back to
 * the common status text. Control methods call native functions and map the result through KitRs.
 * On success they update the cached state at once, creating it if it is still null. History UI and
 * parser objects are created lazily and kept per instance; the parser is also shared through the
 * history agent, keyed by handle.
 */
package com.galmevo.ytlock.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.impl.AlarmNotifyInterface;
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
import com.galmevo.ytlock.R;
import com.galmevo.ytlock.data.CLibYtLockState;
import com.galmevo.ytlock.data.YtLockInfo;
import com.galmevo.ytlock.impl.YtLockAlarm;
import com.galmevo.ytlock.impl.YtLockHisRecdParser;
import com.galmevo.ytlock.impl.YtLockSettingImpl;
import com.galmevo.ytlock.ui.YtLockTabFragment;

/**
 * <p>描述:跨界锁子设备
 */
public class YtLockSlave extends MacbeeSlave implements AlarmNotifyInterface, HistoryRecordDev<ClibMcbHisRecdItem>, IYtLockCtrl, CommPushNotifyInterface {
    /**
     * The same object is passed to super(info). Control methods write straight into its mState, so
     * later reads through this info see those changes.
     */
    private YtLockInfo mInfo;
    /**
     * Created on first use by getDevSettingInterface and then reused.
     */
    private YtLockSettingImpl mDevSetting;
    private IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI;
    /**
     * Cached after the first lookup or creation in getHisRecdItemParser.
     */
    private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser;


    public YtLockSlave(YtLockInfo info) {
        super(info);
        this.mInfo = info;
    }

    @Override
    public String branchId() {
        // Unbound devices go to a separate unbind branch and so are kept out of the lock group.
        return isUnBound() ? "branch.MacbeeUnbindSlave" : YtLockBranchSlave.sBranchId;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when either the info or its common info is missing.
        return mInfo != null && mInfo.mCommonInfo != null ? mInfo.mCommonInfo.mMasterHandle : 0;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        EnhBitSet set = new EnhBitSet();
        // Only swipe action 17 is offered; doSwipeAction leaves its handling to the superclass.
        set.set(17);
        return set;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        return super.doSwipeAction(fragment, action);
    }

    @Override
    @NonNull
    public McbSlaveType getSlaveType() {
        return McbSlaveType.YT_LOCK;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.ylck_dev_ic_in_gw;
    }

    @Override
    public int getIconRid() {
        return R.drawable.ylck_dev_ic;
    }

    @Override
    public int getNameRid() {
        return R.string.ylck_dev_name;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // A non-zero result is a string resource for a common device status and replaces the lock
        // text entirely; 0 falls through to the lock state.
        int ret = getCommDevStatusRes(false);
        if (ret != 0) {
            ssb.append(context.getString(ret));
        } else {
            // Without state data the text is the connecting string. With state, for example armed
            // and door closed, it is the guard text, four spaces, then the locked text.
            if (isDataValid()) {
                if (isGuard()) {
                    ssb.append(context.getString(R.string.ylck_dev_status_guard));
                } else {
                    ssb.append(context.getString(R.string.ylck_dev_status_unguard));
                }
                if (isDoorOpen()) {
                    ssb.append("    ").append(context.getString(R.string.ylck_dev_status_unlock));
                } else {
                    ssb.append("    ").append(context.getString(R.string.ylck_dev_status_locked));
                }
            } else {
                ssb.append(context.getString(R.string.bsvw_comm_connecting));
            }
        }
        // The whole text gets one colour from getMajorColorRid, which runs the same common status
        // check.
        ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())) , 0, ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public int getMajorColorRid() {
        int ret = getCommDevStatusRes(true);
        // Uses the main colour when no common status applies.
        return ret == 0 ? R.color.comm_main : ret;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isTabPage) {
        // Opens only from a tab page, and only when the device is online and lock state is
        // present; false tells the caller that nothing was shown.
        if (!isTabPage || !isOnline() || !isDataValid())
            return false;

        UserAnalysisAgent.Dev.mcbYtLock(context);
        YtLockTabFragment.showThisPage(context, getHandle(), false);
        return true;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSetting == null) {
            mDevSetting = new YtLockSettingImpl();
        }
        // The settings object is reused, but its handle is set again on every call so it matches
        // this device.
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    @Override
    public NotificationMessage getAlarmNotifyMessage() {
        String alarmStr = null;
        // With no info the message is built with a null text.
        if (mInfo != null) {
            alarmStr = YtLockAlarm.getAlarmString(UiUtils.Dev.getDevShowName(this), mInfo.mAlarmInfo);
        }
        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(alarmStr)
                .setGotoPage(YtLockTabFragment.class);
        return builder.create();
    }

    @Override
    public int hasAlarm() {
        return 0;
    }

    @Override
    public @Nullable int[] getSupportAlarmType() {
        return YtLockAlarm.getSupportAlarmTypes();
    }

    @Override
    public @Nullable String parseAlarm(int alarmType) {
        return null;
    }

    @Override
    public @Nullable String parseAlarmType(int alarmType, Object cookie) {
        return YtLockAlarm.parseAlarmType(alarmType);
    }

    /**
     * 门锁信息是否有效(门锁是否已上传)
     */
    public boolean isDataValid() {
        // A null mState is treated as not yet reported; isGuard, isDoorOpen and isSavedPwd then
        // all return false.
        return mInfo != null && mInfo.mState != null;
    }
    /**
     * 门锁防盗布防状态是否已开启
     */
    public boolean isGuard() {
        return isDataValid() ? mInfo.mState.mIsGuard : false;
    }
    /**
     * 门锁是否开锁
     */
    public boolean isDoorOpen() {
        return isDataValid() ? mInfo.mState.mIsDoorOpen : false;
    }
    /**
     * 门锁是否已创建密码
     */
    public boolean isSavedPwd() {
        return isDataValid() ? mInfo.mState.mIsSavedPwd : false;
    }

    /**
     * 是否支持历史记录查询
     */
    @Override
    public boolean isSupportHisRecd() {
        return true;
    }
    /**
     * 获取历史记录类型
     */
    @Override
    public Class<ClibMcbHisRecdItem> getHisItemClass() {
        return ClibMcbHisRecdItem.class;
    }

    /**
     * 历史记录跳转
     */
    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem recditem) {
        // Every history item opens the same tab page with the flag true, whatever the item holds.
        YtLockTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    @Override
    public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
        if (mHisRecdUI == null) {
            // The capability flags are read once, when the UI object is built; later changes to
            // them do not reach the cached instance.
            mHisRecdUI = HistoryRecordModule.createNormalHisRecdUIImpl(getHandle(),
                    mInfo != null && mInfo.isSupportMacbeeV2(),
                    mInfo != null && mInfo.isSupportHisIndex(),
                    HisRecdDataType.MCB_DETECT);
        }
        return mHisRecdUI;
    }

    @Override
    public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
        if (mHisRecdParser == null) {
            // Reuses a parser already saved for this handle in the shared agent. Otherwise it
            // creates one and saves it, so later lookups for the handle get the same parser.
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (mHisRecdParser == null) {
                mHisRecdParser = new YtLockHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }

    /**
     * 布防操作
     *
     * [in] isGuard 是否启动防盗
     *
     * *returns
     * 	0: 布/撤防操作成功
     * 	<0: 异常错误
     * */
    @Override
    public int setGuard(boolean isGuard) {
        // Local state changes only when the mapped result is 0, so a failed call leaves the cached
        // guard flag as it was.
        int ret = KitRs.clibRsMap(jniYtGuardCtrl(this.getHandle(), isGuard));
        if (ret == 0 && mInfo != null) {
            // Creates an empty state so the change shows at once even before any state report;
            // from then on isDataValid returns true.
            if (mInfo.mState == null) {
                mInfo.mState = new CLibYtLockState();
            }
            mInfo.mState.mIsGuard = isGuard;
        }
        return ret;
    }

    /**
     * 设备开锁配置
     *
     * [in] isUnlock 是否解锁
     * [in] pwdStat  解锁成功之后令密码处于保存或删除状态
     **/
    @Override
    public int setLock(boolean isUnlock, int pwdStat) {
        int ret = KitRs.clibRsMap(jniYtLockCtrl(this.getHandle(), isUnlock, pwdStat));
        if (ret == 0 && mInfo != null) {
            if (mInfo.mState == null) {
                mInfo.mState = new CLibYtLockState();
            }
            // The door flag is set to the requested unlock value; pwdStat goes only to the native
            // call and is not stored.
            mInfo.mState.mIsDoorOpen = isUnlock;
        }
        return ret;
    }

    /**
     * 设备解锁并创建密码
     *
     * [in] newPasswd 新密码
     *
     * *returns
     * 	0: 操作成功
     * 	<0: 异常错误
     * */
    @Override
    public int createPassword(int newPasswd) {
        int ret = KitRs.clibRsMap(jniYtCreatePwd(this.getHandle(), newPasswd));
        if (ret == 0 && mInfo != null) {
            if (mInfo.mState == null) {
                mInfo.mState = new CLibYtLockState();
            }
            // Any successful create marks a password as saved.
            mInfo.mState.mIsSavedPwd = true;
        }
        return ret;
    }

    /**
     * 修改密码
     *
     * [in] oldPassWord 原密码
     * [in] newPassWord 新密码
     **/
    @Override
    public int modifyPassword(int oldPassWord, int newPassWord) {
        int ret = KitRs.clibRsMap(jniYtModifyPwd(this.getHandle(), oldPassWord, newPassWord));
        if (ret == 0 && mInfo != null) {
            if (mInfo.mState == null) {
                mInfo.mState = new CLibYtLockState();
            }
            // A successful change also leaves the saved-password flag set to true.
            mInfo.mState.mIsSavedPwd = true;
        }
        return ret;
    }

    @Override
    public @NonNull
    DevRanks getDevRank() {
        return DevRanks.LOCK_YT;
    }

    /**
     * 该设备当前的动作属性: 4 已布防, 8 已撤防
     * */
    @Override
    public int getDevAttr() {
        // Returns 4 when armed and 8 otherwise, including when no state exists yet.
        return isGuard() ? 4 : 8;
    }

    /**
     * 控制该设备动作属性: 4 布防, 8 撤防
     **/
    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int togParam) {
        // Returns -1 for any attr other than 4 or 8; otherwise it returns the result of setGuard.
        int ret = -1;
        switch (attr) {
            case 4:
                ret = setGuard(true);
                break;
            case 8:
                ret = setGuard(false);
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public @Nullable
    PushMessage getCommPushNotifyMessage() {
        PushMessage.Builder builder = new PushMessage.Builder(this);
        // Tapping the push opens the lock tab page; no message text is set here.
        builder.setGotoPage(YtLockTabFragment.class);

        return builder.create();
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.ylck_colorful_dev_ic;
    }

    @NonNull
    @Override
    public CharSequence getShortDesc() {
        // Same layout as getMajorDesc, but it joins the parts with a bar and uses the short status
        // check. For example, disarmed and unlocked gives the unguard text, a bar, then the unlock
        // text.
        int ret = getShortDevStatusRes(false);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (ret == 0) {
            if (isDataValid()) {
                if (isGuard()) {
                    ssb.append(ThemeManager.getString(R.string.ylck_dev_status_guard));
                } else {
                    ssb.append(ThemeManager.getString(R.string.ylck_dev_status_unguard));
                }
                if (isDoorOpen()) {
                    ssb.append("|").append(ThemeManager.getString(R.string.ylck_dev_status_unlock));
                } else {
                    ssb.append("|").append(ThemeManager.getString(R.string.ylck_dev_status_locked));
                }
            } else {
                ssb.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
            }
        } else {
            ssb.append(ThemeManager.getString(ret));
        }
        // The colour comes straight from the short status check called with true.
        ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getShortDevStatusRes(true))) , 0, ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Each native call takes the device handle and returns a raw code, which the callers pass
     * through KitRs.clibRsMap.
     */
    public static native int jniYtGuardCtrl(int handle, boolean isGuard);
    public static native int jniYtLockCtrl(int handle, boolean isUnlock, int pwdStat);
    public static native int jniYtCreatePwd(int handle, int newPasswd);
    public static native int jniYtModifyPwd(int handle, int oldPassWord, int newPassWord);
}
