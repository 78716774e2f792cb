/*
 * Represents a door-lock slave attached to a Macbee gateway and exposes it to the list, alarm,
 * notification, push and history-record frameworks. Nearly every answer is read from the
 * HmLockInfo given to the constructor, with a fallback value whenever that info or a part of it is
 * null. History parser and UI objects are fetched once per handle from HistoryRecordAgent and then
 * cached in fields. Lock operations pass the device handle to static native calls and map each
 * native result through KitRs.clibRsMap. Opening the control page from outside first checks the
 * admin-password flag, then refreshes the dictionary and opens the admin password page.
 */
package com.galmevo.hmlock.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.push.PushMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.CommMacbeeV2HisRecdUIImpl;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.hmlock.R;
import com.galmevo.hmlock.data.ClibHmLockUser;
import com.galmevo.hmlock.data.HmLockInfo;
import com.galmevo.hmlock.impl.HmLockAlarmParser;
import com.galmevo.hmlock.impl.HmLockHisRecdParser;
import com.galmevo.hmlock.ui.HmLockAdminPwdFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.push.impl.CommPushNotifyInterface;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * Combines the gateway slave base with history, common-alarm and common-push contracts, so one
 * object answers all of them for the same handle.
 */
public class McbHmLockSlave extends MacbeeSlave implements HistoryRecordDev<ClibMcbHisRecdItem>,
        CommAlarmNotifyInterface, CommPushNotifyInterface {
    /**
     * Backing data for all getters; each use is null-checked, so a null info yields defaults
     * rather than exceptions.
     */
    private HmLockInfo mInfo;

    public McbHmLockSlave(HmLockInfo info) {
        super(info);
        this.mInfo = info;
    }

    /**
     * Reused instance: getSwipeActions returns the same object each time, so a caller holding it
     * sees it rewritten on the next call.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    @Override
    public EnhBitSet getSwipeActions() {
        // Clearing first ensures only bit 17 is set, whatever an earlier caller changed.
        mSwipeBitSet.clear();
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int getIconRid() {
        return R.drawable.hmck_dev_icon;
    }

    @Override
    public String branchId() {
        // Unbound slaves are routed to the generic unbind branch instead of the lock branch.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        } else {
            return "branch.McbHmLockSlave";
        }
    }

    @Override
    public int getNameRid() {
        return R.string.hmck_device_name;
    }

    @Override
    protected ClibDevDigest getDigest() {
        if (null != mInfo) {
            return mInfo.mDigest;
        }
        return null;
    }

    @Override
    public int getMajorColorRid() {
        // A result of 0 means there is no special status colour, so the common main colour is
        // used.
        int rid = getCommDevStatusRes(true);
        return rid == 0 ? R.color.comm_main : rid;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context activity) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A result of 0 means there is no special status text, so the online text is shown
        // instead.
        int strid = getCommDevStatusRes(false);
        if (strid != 0) {
            builder.append(ThemeManager.getString(strid));
        } else {
            builder.append(ThemeManager.getString(R.string.bsvw_comm_online));
        }
        // Colours the whole text with the same resource getMajorColorRid picks, so text and colour
        // always match the status.
        builder.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return null != mInfo ? mInfo.mCommonInfo : null;
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean isOutSide) {
        // 点击进入控制页面时需要校验是否有管理密码, 如果没有, 需要提示并退出
        if (isOutSide && !hasAdminPwd()) {
            // Shows the tip for 2000 ms; returning true reports the tap as handled, so the control
            // page is not opened.
            AlertToast.showCenterTips(fragment.getActivity(),
                    ThemeManager.getString(R.string.hmck_has_not_admin_pwd_tips),
                    2000);
            return true;
        }
        return super.gotoControlPage(fragment, isOutSide);
    }

    @Override
    public boolean gotoControlPage(Context context, boolean outside) {
        // Only the outside entry records analytics, forces a dictionary query used later by
        // parseUserName for default names, and opens the admin password page with argument 1.
        if (outside) {
            UserAnalysisAgent.Dev.mcbHmLock(context);
            ShareData.sExtDataManager.forceQueryDict(mInfo);
            HmLockAdminPwdFragment.showThisPage(context, getHandle(), 1);
            return true;
        }
        return false;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when either the info or its common part is missing.
        return null != mInfo && null != mInfo.mCommonInfo ?
                mInfo.mCommonInfo.getMasterHandle() : 0;
    }

    @Override
    public @NonNull McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_HM_LOCK;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.hmck_dev_icon;
    }

    @Override
    public int hasAlarm() {
        int alarmType = 0;
        // Low battery is the only condition reported here and sets bit value 2; any other state
        // returns 0.
        if (checkDataValid() && UiUtils.Dev.isLowPowerAlarm(getBattery())) {
            alarmType |= 2;
        }
        return alarmType;
    }

    @Override
    public @Nullable String parseAlarm(int alarmType) {
        // The alarmType argument is not consulted; only the low-battery state decides the text.
        if (checkDataValid() && UiUtils.Dev.isLowPowerAlarm(getBattery())) {
            return ThemeManager.getString(R.string.bsvw_comm_alarm_power);
        }
        return null;
    }

    /* ********************************************************************************************
     * 设备通用消息推送
     * ******************************************************************************************** */
    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        // When mInfo is null the message text is null, but a notification is still built that
        // opens the history page.
        String msg = null != mInfo ? HmLockAlarmParser.getCommAlarmString(this, mInfo.mCommAlarmInfo) : null;
        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(msg).setGotoPage(CommHistoryRecordFragment.class);
        return builder.create();
    }

    @Override
    public @Nullable int[] getSupportAlarmType() {
        return HmLockAlarmParser.getSupportAlarmTypes();
    }

    @Override
    public @Nullable String parseAlarmType(int alarmType, Object attr) {
        // The attr argument is ignored; the text depends only on alarmType.
        return HmLockAlarmParser.parseAlarmType(alarmType);
    }

    /* ********************************************************************************************
     * 历史记录
     * ******************************************************************************************** */
    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    @Override
    public Class<ClibMcbHisRecdItem> getHisItemClass() {
        return ClibMcbHisRecdItem.class;
    }

    private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser = null;

    @Override
    public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
        // Lookup order is this field, then the agent's per-handle store, then a new parser
        // registered with the agent, so slaves with the same handle share one parser.
        if (null == mHisRecdParser) {
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (null == mHisRecdParser) {
                mHisRecdParser = new HmLockHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        ((HmLockHisRecdParser)mHisRecdParser).setHandle(getHandle());
        return mHisRecdParser;
    }

    private IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI = null;

    @Override
    public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
        // Same per-handle lookup and registration as the parser above.
        if (null == mHisRecdUI) {
            mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            if (null == mHisRecdUI) {
                mHisRecdUI = new CommMacbeeV2HisRecdUIImpl(getHandle());
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdUI);
            }
        }
        return mHisRecdUI;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem item) {
        CommHistoryRecordFragment.showThisPage(context, getHandle());
        return true;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attrId, int value) {
        // No attributes are controllable here; -2 is returned for any attrId and value.
        return -2;
    }

    @NonNull
    @Override
    public DevRanks getDevRank(){
        return DevRanks.LOCK_HM;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.hmck_colorful_dev_icon;
    }

    public byte getBattery() {
        // Yields 0 when no info is present; hasAlarm and parseAlarm also require checkDataValid
        // before judging this value.
        return null != mInfo ? mInfo.mBattery : 0;
    }

    public int getMaxUserNum() {
        // The limit is read as an unsigned byte, e.g. a stored byte -56 gives 200; a stored 0 or a
        // missing info gives 10.
        return null != mInfo && mInfo.mSupportMaxUserNum != 0 ? mInfo.mSupportMaxUserNum & 0xFF : 10;
    }

    public int getLastCreateUserId() {
        // Returns -1 when there is no info.
        return null != mInfo ? mInfo.mLastCreateUserId : -1;
    }

    public void setTempPwdTime(int tempPwdTime) {
        if (null != mInfo) {
            mInfo.mTempPwdTime = tempPwdTime;
        }
    }

    public int getTempPwdTime() {
        return null != mInfo ? mInfo.mTempPwdTime : 0;
    }

    public String getTempPwd() {
        return null != mInfo ? mInfo.mTempPwd : null;
    }

    public int getUserNum() {
        int size = 0;
        // Counts only non-null entries marked valid, so the count can be lower than the array
        // length.
        if (null != mInfo && null != mInfo.mLockUsers) {
            for (ClibHmLockUser user : mInfo.mLockUsers) {
                if (user != null && user.mValid) {
                    size++;
                }
            }
        }
        return size;
    }

    public ClibHmLockUser[] getLockUsers() {
        // Returns the array held by mInfo itself, so changes to its elements are seen by every
        // caller.
        return null != mInfo ? mInfo.mLockUsers : null;
    }


    private boolean hasAdminPwd() {
        return null != mInfo && mInfo.mHasAdminPwd;
    }

    /**
     * Static so callers can pass a null slave; in that case the default numbered name is returned.
     */
    public static String parseUserName(McbHmLockSlave slave, byte originId) {
        // 0xCC: 管理密码, 0xAA: 临时密码
        if (originId == (byte) 0xCC) {
            return ThemeManager.getString(R.string.hmck_admin_pwd);
        } else if (originId == (byte) 0xAA) {
            return ThemeManager.getString(R.string.hmck_temp_pwd);
        }
        boolean isDefaultName = true;
        String name = null;
        // Maps the raw id to the displayed id, e.g. originId 4 gives 5 and byte 0xFE gives 255
        // after masking.
        int readableId = (originId + 1) & 0xFF;
        if (null != slave) {
            ClibHmLockUser[] users = slave.getLockUsers();
            if (!SysUtils.Arrays.isEmpty(users)) {
                // Stops at the first valid user whose id matches; its own name wins, then the
                // dictionary value keyed by serial and dict id; if both are empty the default is
                // used.
                for (ClibHmLockUser user : users) {
                    if (user != null &&
                            user.isValid() &&
                            user.getUserId() == readableId) {

                        name = user.getName();
                        isDefaultName = SysUtils.Text.isEmpty(name);
                        if (isDefaultName) {
                            name = ShareData.sExtDataManager.getDictValue(slave.getSn(), user.getDictId());
                            isDefaultName = SysUtils.Text.isEmpty(name);
                        }
                        break;
                    }
                }
            }
        }

        if (isDefaultName) {
            // Pads ids below 10 with one zero, e.g. readableId 7 gives "07" and 12 gives "12".
            name = SysUtils.Text.format(ThemeManager.getString(R.string.hmck_user_desc_format),
                    (readableId < 10 ? "0" : "") + readableId);
        }
        return name;
    }

    /* ********************************************************************************************
     * 设备操作
     * ******************************************************************************************** */
    public int ctrlAdminLogin(String pwd) {
        // Each control call passes this slave's handle and returns the mapped native result; none
        // of them updates mInfo.
        return KitRs.clibRsMap(jniLoginAdmin(getHandle(), pwd));
    }

    public int ctrlAddPwdUser(byte originId, String pwd) {
        // originId is the raw id; parseUserName shows the displayed id is originId + 1.
        return KitRs.clibRsMap(jniAddPwdUser(getHandle(), originId, pwd));
    }

    public int ctrlDelPwdUser(byte originId) {
        return KitRs.clibRsMap(jniDelPwdUser(getHandle(), originId));
    }

    public int ctrlModUserPwd(byte originId, String pwd) {
        return KitRs.clibRsMap(jniModUserPwd(getHandle(), originId, pwd));
    }

    public int ctrlSetTempPwd(int time, String pwd) {
        // Does not store the time locally; setTempPwdTime updates mInfo separately.
        return KitRs.clibRsMap(jniSetTempPwd(getHandle(), time, pwd));
    }

    @Override
    public @Nullable PushMessage getCommPushNotifyMessage() {
        // The push message carries the handle and opens the history page, like the alarm
        // notification.
        PushMessage.Builder builder = new PushMessage.Builder(this);
        builder.setHandle(getHandle()).setGotoPage(CommHistoryRecordFragment.class);
        return builder.create();
    }

    /* ********************************************************************************************
     * native方法
     * ******************************************************************************************** */
    private static native int jniAddPwdUser(int handle, byte originId, String pwd);
    private static native int jniDelPwdUser(int handle, byte originId);
    private static native int jniLoginAdmin(int handle, String pwd);
    private static native int jniModUserPwd(int handle, byte originId, String pwd);
    private static native int jniSetTempPwd(int handle, int time, String pwd);
}
