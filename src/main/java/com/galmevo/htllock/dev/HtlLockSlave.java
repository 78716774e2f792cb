/*
 * Wraps an HtlLockInfo as a Macbee sub-device for listing, alarms, push and history. Most getters
 * read the held mInfo and fall back to a default when it or one of its fields is null; setLanguage
 * and setVolume change only that cached status. The ctrl methods send commands through static
 * native calls keyed by getHandle() and map the result with KitRs.clibRsMap. History parser and UI
 * objects are created lazily and shared per handle through HistoryRecordAgent.
 */
package com.galmevo.htllock.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.galmevo.history.api.impl.McbHisRecdAgentUIImpl;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibBindParam;
import com.galmevo.htllock.data.ClibHtlLockSetPin;
import com.galmevo.htllock.data.ClibNoticeParam;
import com.galmevo.htllock.data.ClibNoticeStat;
import com.galmevo.htllock.data.ClibSetNameParam;
import com.galmevo.htllock.data.ClibSetPicParam;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.data.HtlLockInfo;
import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.htllock.impl.HtlLockHisRecdParser;
import com.galmevo.htllock.ui.HtlLockHistoryFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.push.impl.CommPushNotifyInterface;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

public class HtlLockSlave extends MacbeeSlave implements HistoryRecordDev<ClibMcbHisRecdItem>,
		CommAlarmNotifyInterface, CommPushNotifyInterface {

	private HtlLockInfo mInfo = null;
	/**
	 * 历史记录需要的参数
	 */
	private IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI = null;
	private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser = null;

	/**
	 * Reused by getSwipeActions, so every caller gets the same object, and it is rewritten on each
	 * call.
	 */
	private EnhBitSet mSwipeBitSet = new EnhBitSet();

	@Override
	public EnhBitSet getSwipeActions() {
		// Clearing first keeps only bit 17 set, whatever was set before.
		mSwipeBitSet.clear();
		mSwipeBitSet.set(17);
		return mSwipeBitSet;
	}

	public HtlLockSlave(HtlLockInfo info) {
		super(info);
		this.mInfo = info;
	}

	@Override
	public int getIconRid() {
		return R.drawable.hlck_dev_icon;
	}

	@Override
	public int getNameRid() {
		return R.string.hlck_device_name;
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
	public int getMajorColorRid() {
		// A result of 0 means no status colour applies, so the main colour is used instead.
		int resId = getCommDevStatusRes(true);
		if(resId == 0){
			resId = R.color.comm_main;
		}
		return resId;
	}

	@Override
	public SpannableStringBuilder getMajorDesc(Context context) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// Uses the same status lookup as getMajorColorRid, with false; 0 falls back to the online
		// text.
		int resId = getCommDevStatusRes(false);
		if(resId != 0){
			ssb.append(ThemeManager.getString(resId));
		} else {
			ssb.append(ThemeManager.getString(R.string.bsvw_comm_online));
		}
		// The span covers the whole text, from 0 to its length, in the colour chosen by
		// getMajorColorRid.
		ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0,
				ssb.length(), 33);
		return ssb;
	}

	@Override
	public int getMasterHandle() {
		if(mInfo == null || mInfo.mCommonInfo == null){
			return 0;
		}
		return mInfo.mCommonInfo.getMasterHandle();
	}

	@NonNull
	@Override
	public McbSlaveType getSlaveType() {
		return McbSlaveType.HTL_LOCK;
	}

	@Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int param) {
		return -2;
	}

	@Override
	public int getDevAttr() {
		return 0;
	}

	@Deprecated
	@Override
	public boolean gotoControlPage(Context context, boolean gotoThirdPage) {
		return false;
	}

	@Override
	public boolean gotoControlPage(BaseFragment fragment, boolean gotoThirdPage){
        // Only the third-page request is handled here; returning false leaves other requests to
        // the caller.
        if (gotoThirdPage) {
            if (!isAuthorized()) {
                AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_not_auth_dev_tips));
                // Returns true after the toast, so no password dialog is shown to an unauthorised
                // user.
                return true;
            }

            // Logs the visit before showing the password dialog.
            UserAnalysisAgent.Dev.mcbHtlLock(fragment.getContext());
            HtlLockHelper.showInputPwdDialog(fragment, this);
            return true;
        }

        return false;
	}

	@Override
	public int getIconRidInGwPage() {
		return R.drawable.hlck_dev_icon_in_gw;
	}

	@Override
	public String branchId() {
		// Unbound locks are grouped under the shared unbind branch instead of the lock branch.
		if(isUnBound()){
			return "branch.MacbeeUnbindSlave";
		}
		return HtlLockBranchSlave.sBranchId;
	}

	@NonNull
	@Override
	public DevRanks getDevRank() {
		return DevRanks.LOCK_HTL;
	}

	@Override
	public int getSmallIconRid() {
		return R.drawable.hlck_colorful_dev_icon;
	}

	@Override
	public int hasAlarm() {
		// Returns 2 only when the data is valid and the battery counts as low; otherwise 0.
		if(checkDataValid() && UiUtils.Dev.isLowPowerAlarm(getBattery())) {
			return 2;
		}
		return 0;
	}

	@Nullable
	@Override
	public String parseAlarm(int alarmType) {
		// alarmType is ignored; the same low-battery check as hasAlarm decides whether any text is
		// returned.
		if(checkDataValid() && UiUtils.Dev.isLowPowerAlarm(getBattery())){
			return ThemeManager.getString(R.string.bsvw_comm_alarm_power);
		}
		return null;
	}

	@Override
	public NotificationMessage getCommAlarmNotifyMessage() {
		// With no mInfo the message is null, but a notification that opens the history page is
		// still built.
		String msg = (mInfo != null )? HtlLockHelper.parseAlarmMsg(this, mInfo.mCommAlarmInfo) : null;
		NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
		builder.setMsg(msg)
				.setGotoPage(HtlLockHistoryFragment.class);
		return builder.create();
	}

	@Nullable
	@Override
	public PushMessage getCommPushNotifyMessage() {
		PushMessage.Builder builder = new PushMessage.Builder(this);
		builder.setHandle(getHandle())
				.setGotoPage(HtlLockHistoryFragment.class);
		return builder.create();
	}

	@Nullable
	@Override
	public int[] getSupportAlarmType() {
		return HtlLockHelper.getSupportAlarmType();
	}

	@Nullable
	@Override
	public String parseAlarmType(int type, Object extra) {
		return HtlLockHelper.parseAlarmType(type);
	}

	@Override
	public Class<ClibMcbHisRecdItem> getHisItemClass() {
		return ClibMcbHisRecdItem.class;
	}

	@Override
	public boolean isSupportHisRecd() {
		return true;
	}

	@Override
	public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
		// The instance field caches the result after the first call. Before that, the agent is
		// asked for a parser already saved under this handle, so instances with the same handle
		// share one. Only if none exists is a new one created and saved.
		if (mHisRecdParser == null) {
			mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
			if (mHisRecdParser == null) {
				mHisRecdParser = new HtlLockHisRecdParser();
				HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
			}
		}

		return mHisRecdParser;
	}

	@Override
	public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
		// Lazy lookup in the same way as the parser: instance cache, then the agent's per-handle
		// store, then a new McbHisRecdAgentUIImpl saved back to the agent.
		if (mHisRecdUI == null) {
			mHisRecdUI = HistoryRecordAgent.getInstance()
					.getHisRecdUI(getHandle());
			if (mHisRecdUI == null) {
				mHisRecdUI = new McbHisRecdAgentUIImpl(getHandle(), true);
				HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdUI);
			}
		}

		return mHisRecdUI;
	}

	@Override
	public boolean gotoHisRecdPage(Context cxt, ClibMcbHisRecdItem records) {
		// Opens the history page for this handle whatever records holds.
		HtlLockHistoryFragment.showThisPage(cxt, getHandle());
		return true;
	}

	public byte getBattery(){
		return mInfo != null && mInfo.mStat != null ? mInfo.mStat.mBattery : 0;
	}

	public byte getLanguage(){
		if (mInfo != null && mInfo.mStat != null
				&& mInfo.mStat.checkLanguageValid()){
			return mInfo.mStat.mLanguage;
		}
		// 1 is returned when there is no status or the stored language fails its validity check.
		return 1;
	}

	public void setLanguage(byte language){
		// Changes only the cached status; nothing is sent to the device, and a null mStat makes
		// this a no-op.
		if (mInfo != null && mInfo.mStat != null){
			mInfo.mStat.mLanguage = language;
		}
	}

	public byte getVolume(){
		if (mInfo != null && mInfo.mStat != null
				&& mInfo.mStat.checkVolumeValid()){
			return mInfo.mStat.mVolume;
		}
		// 3 is returned when there is no status or the stored volume fails its validity check.
		return 3;
	}

	public void setVolume(byte volume){
		// Like setLanguage, this only updates the cached value and does nothing when mStat is
		// null.
		if (mInfo != null && mInfo.mStat != null){
			mInfo.mStat.mVolume = volume;
		}
	}

	@Nullable
	public ClibHtlLockSetPin getLastPin(){
		return mInfo != null ? mInfo.mSetPin : null;
	}

	@Nullable
	public ClibUserManage[] getUserManages(){
		return mInfo != null ? mInfo.mUserManage : null;
	}

	@Nullable
	public ClibNoticeStat[] getNoticeStats(){
		return mInfo != null ? mInfo.mNotifyStat : null;
	}

	public int ctrlSample(byte sampleType, int sampleValue){
		return KitRs.clibRsMap(jniCtrlSample(getHandle(), sampleType, sampleValue));
	}

	public int ctrlSetPin(ClibHtlLockSetPin pin){
		// Each struct-based command passes the JNI class name of its parameter type along with the
		// object itself.
		return KitRs.clibRsMap(jniCtrlSetPin(getHandle(), JniUtil.toJniClassName(ClibHtlLockSetPin.class), pin));
	}

	public int ctrlSetNotice(ClibNoticeParam param){
		return KitRs.clibRsMap(jniCtrlSetNotice(getHandle(), JniUtil.toJniClassName(ClibNoticeParam.class), param));
	}

	public int ctrlLoginAdmin(String pwd){
		return KitRs.clibRsMap(jniLoginAdmin(getHandle(), pwd));
	}

	public int ctrlUserName(ClibSetNameParam param){
		return KitRs.clibRsMap(jniCtrlUserName(getHandle(), JniUtil.toJniClassName(ClibSetNameParam.class), param));
	}

	public int ctrlUserPic(ClibSetPicParam param){
		return KitRs.clibRsMap(jniCtrlUserPic(getHandle(), JniUtil.toJniClassName(ClibSetPicParam.class), param));
	}

	public int ctrlSetBind(ClibBindParam param){
		return KitRs.clibRsMap(jniCtrlSetBind(getHandle(), JniUtil.toJniClassName(ClibBindParam.class), param));
	}

	public int ctrlSetUnbind(ClibBindParam param){
		return KitRs.clibRsMap(jniCtrlSetUnbind(getHandle(), JniUtil.toJniClassName(ClibBindParam.class), param));
	}

	public int ctrlSetUserRemind(short userIndex, boolean remind){
		return KitRs.clibRsMap(jniCtrlUserSetRemind(getHandle(), userIndex, remind));
	}

	private native static int jniCtrlSample(int handle, byte sampleType, int sampleValue);
	private native static int jniCtrlSetPin(int handle, String className, ClibHtlLockSetPin param);
	private native static int jniCtrlSetNotice(int handle, String className, ClibNoticeParam param);
	private native static int jniLoginAdmin(int handle, String pwd);
	private native static int jniCtrlUserName(int handle, String className, ClibSetNameParam param);
	private native static int jniCtrlUserPic(int handle, String className, ClibSetPicParam param);
	private native static int jniCtrlSetBind(int handle, String className, ClibBindParam param);
	private native static int jniCtrlSetUnbind(int handle, String className, ClibBindParam param);
	private native static int jniCtrlUserSetRemind(int handle, short userIndex, boolean enable);
}
