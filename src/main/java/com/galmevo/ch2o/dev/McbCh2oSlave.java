/*
 * Presents one formaldehyde-detector slave of a Macbee gateway to the app: list and short
 * descriptions, alarm parsing, history and control pages, settings, speech refresh, and
 * notification and push messages. Most reads go through getCh2oStat, which follows mInfo to its
 * detector status and yields null when any link is missing, so callers check for null and
 * isDataValid before showing a reading. Commands (refresh, threshold, alarm period) go to native
 * calls with the device handle, and success means the mapped native result is 0. The settings
 * object, history parser and history UI are created on first use and cached.
 */
package com.galmevo.ch2o.dev;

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
import com.galmevo.ch2o.R;
import com.galmevo.ch2o.data.ClibCh2oHisItem;
import com.galmevo.ch2o.data.ClibCh2oStat;
import com.galmevo.ch2o.data.McbCh2oInfo;
import com.galmevo.ch2o.impl.Ch2oDevSettingImpl;
import com.galmevo.ch2o.impl.Ch2oHisRecdParser;
import com.galmevo.ch2o.ui.Ch2oAlarm;
import com.galmevo.ch2o.ui.Ch2oTabFragment;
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
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

public class McbCh2oSlave extends MacbeeSlave implements 
		HistoryRecordDev<ClibMcbHisRecdItem>, CommAlarmNotifyInterface,
		McbCh2oMainPageInterface, WuSpeechController, CommPushNotifyInterface {
	
	/** 侧滑菜单操作的bit集合 */
	private EnhBitSet mSwipeBitSet = new EnhBitSet();
	/** 甲醛检测仪设置接口 */
	private DefaultDevSettingImpl mDevSettingImpl = null;
	/** 历史记录解析器 */
	private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser = null;
	/** 历史记录UI */
	private IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI = null;
	/** 甲醛检测仪的其他信息 */
	public McbCh2oInfo mInfo;

	/**
	 * Keeps the info both in the parent and in mInfo, which every accessor in this class reads.
	 */
	public McbCh2oSlave(McbCh2oInfo info) {
		super(info);
		this.mInfo = info;
	}

	@Override
	public EnhBitSet getSwipeActions() {
		// The same bit set object is reused and returned each time, so it is cleared first to drop
		// bits from earlier calls.
		mSwipeBitSet.clear();
		// 仅支持刷新操作
		mSwipeBitSet.set(17);
		return mSwipeBitSet;
	}

	@Override
	public int getIconRid() {
		return R.drawable.ch2o_dev_icon;
	}

	@Override
	public int getNameRid() {
		return R.string.ch2o_dev_name;
	}

	@Override
	public int getMajorColorRid() {
		int res = getCommDevStatusRes(true);
		// 默认返回主色
		return res == 0 ? R.color.comm_main : res;
	}

	@Override
	public SpannableStringBuilder getMajorDesc(Context cxt) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// 设备状态一般需要第一优先显示, 设备异常状态(比如连接断开等)
		int strId = getCommDevStatusRes(false);
		// A nonzero device-status string takes precedence. Otherwise valid data shows alarm or
		// armed text plus the concentration: mCurCh2o 85 under the CN standard formats as 0.085,
		// trimmed to 0.08, which is not below 0.08, so the text is the alarm name then " |
		// 0.08mg/m³".
		if (strId != 0) {
			builder.append(ThemeManager.getString(strId));
		} else {
			// 其次判断刷新中状态
			ClibCh2oStat stat = getCh2oStat();
			if (stat != null && stat.isDataValid()) {
				// 表明数据有效,显示实时浓度
				if(stat.isAlarm()){
					// 告警状态,显示告警
					builder.append(ThemeManager.getString(R.string.aicm_com_alarm_name));
				} else {
					// 数据有效, 显示布防
					builder.append(ThemeManager.getString(R.string.bsvw_swipe_menu_defence));
				}
				// 使用字串描述因为Clib协议中甲醛的浓度是整型(从中获取),显示时转换为浮点再修改精度
				builder.append(" | ").append(stat.getDensityMgPerStere()).append("mg/m³");
			} else {
				// stat是空或者无效，说明正在刷新中或者数据无效，至少能认定为在线
				builder.append(ThemeManager.getString(R.string.bsvw_comm_online));
			}
		}
		// The whole text is colored with getMajorColorRid, which recomputes the status color.
		builder.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	@Override
	public boolean gotoControlPage(Context cxt, boolean enter) {
		// Leaving (enter false) does nothing and returns false; entering returns true only once
		// the tab page is shown, with its last argument false here and true in gotoHisRecdPage.
		if (enter) {
			ClibCh2oStat stat = getCh2oStat();
			// No status yet, or invalid data: tell the user data is refreshing and stay on the
			// current page.
			if (stat == null || !stat.isDataValid()) {
				AlertToast.showAlert(cxt, ThemeManager.getString(R.string.ch2o_refreshing_data));
				return false;
			}
			// The analysis event is logged before the curve check, so it is recorded even when the
			// page is then refused.
			UserAnalysisAgent.Dev.mcbCh2o(cxt);
			// 不支持甲醛曲线时提示版本过低
			if (!stat.isSupportCurve()) {
				AlertToast.showAlert(cxt, ThemeManager.getString(R.string.ch2o_dev_version_low_tips));
				return false;
			}
			Ch2oTabFragment.showThisPage(cxt, getHandle(), false);
		}
		return enter;
	}

	@Override
	protected ClibDevDigest getDigest() {
		return mInfo == null ? null : mInfo.mDigest;
	}
	

	@Override
	public String branchId() {
		// Unbound slaves go to a fixed unbound branch instead of the formaldehyde branch.
		if (isUnBound()) {
			return "branch.MacbeeUnbindSlave";
		}
		return McbCh2oBranchDev.sBranchId;
	}

	@Override
	public ClibMcbCommInfo getCommMcbInfo() {
		return mInfo == null ? null : mInfo.mCommonInfo;
	}

	@Override
	public int getMasterHandle() {
		// 0 when the info or its common info is missing.
		return mInfo != null && mInfo.mCommonInfo != null 
				? mInfo.mCommonInfo.getMasterHandle() : 0;
	}

	@NonNull
	@Override
	public McbSlaveType getSlaveType() {
		return McbSlaveType.MCB_CH2O;
	}

	@Override
	public int getIconRidInGwPage() {
		return R.drawable.ch2o_dev_icon_in_gw;
	}
	
	@Override
	public DefaultDevSettingImpl getDevSettingInterface() {
		// Created only once, but the handle is set on every call so the object always carries the
		// current handle.
		if (mDevSettingImpl == null) {
			mDevSettingImpl = new Ch2oDevSettingImpl();
		}
		mDevSettingImpl.setHandle(getHandle());
		return mDevSettingImpl;
	}

	/** 获取甲醛检测仪的状态信息 */
	public ClibCh2oStat getCh2oStat() {
		return mInfo != null && mInfo.mCh2oInfo != null ? mInfo.mCh2oInfo.mStat : null;
	}

	/** 
	 * 获取甲醛检测仪的历史检测信息
	 * 
	 * @return 历史信息列表
	 */
	public ClibCh2oHisItem[] getHistoryItems() {
		return mInfo != null && mInfo.mCh2oInfo != null ? mInfo.mCh2oInfo.mItems : null;
	}

	/** 
	 * 设置甲醛浓度阈值
	 * 
	 * @param stdtype 设置标准，参考{@linkplain ClibCh2oStat #STD_CN}
	 * @param thresholdCh2o - 阈值,在标准类型为自定义时有效
	 */
	public boolean setThreshold(byte stdtype ,short thresholdCh2o) {
		// Only sends the request; the cached status in mInfo is not changed here.
		return KitRs.clibRsMap(jniSetThreshold(getHandle(), stdtype ,thresholdCh2o)) == 0;
	}
	/**
	 * 设置告警周期
	 * @param time 告警周期
	 * @return 是否设置成功
	 */
	public boolean setAlarmPeriod(short time){
		
		return KitRs.clibRsMap(jniSetAlarmPeriod(getHandle(), time)) == 0;
		
	}
	
	/** 立即刷新一次甲醛数据 */
	@Override
	public boolean refreshCh2o() {
		// true means only that the mapped native result is 0; the cached reading in mInfo is not
		// touched here.
		return KitRs.clibRsMap(jniFlushCh2o(getHandle())) == 0;
	}
	
	/** 获取美宝甲醛检测仪的历史记录条目类型 */
	@Override
	public Class<ClibMcbHisRecdItem> getHisItemClass() {
		return ClibMcbHisRecdItem.class;
	}

	@Override
	public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
		// The parser is first looked up per handle in the shared HistoryRecordAgent, so instances
		// with the same handle share one; a new one is created and saved there only when none
		// exists.
		if (mHisRecdParser == null) {
			mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
			if (mHisRecdParser == null) {
				mHisRecdParser = new Ch2oHisRecdParser();
				HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
			}
		}
		return mHisRecdParser;
	}

	@Override
	public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
		if(mHisRecdUI == null){
			// Built once with the flags read at that moment, so later changes to mSupportMacbeeV2
			// or mSupportHisIndex do not reach the cached UI; a null mInfo gives false for both.
			mHisRecdUI = HistoryRecordModule.createNormalHisRecdUIImpl(
					getHandle(), mInfo != null && mInfo.isSupportMacbeeV2(), 
					mInfo != null && mInfo.isSupportHisIndex(), HisRecdDataType.MCB_DETECT);
		}
		return mHisRecdUI;
	}

	@Override
	public boolean gotoHisRecdPage(Context cxt, ClibMcbHisRecdItem arg) {
		//判断数据是否有效/是否在刷新中
		ClibCh2oStat stat = getCh2oStat();
		// Same checks as gotoControlPage, but the page opens with its last argument true, and arg
		// is not used.
		if (stat != null && stat.isDataValid()) {
			UserAnalysisAgent.Dev.mcbCh2o(cxt);
			//判断是否支持甲醛曲线
			if (stat.isSupportCurve()) {
				Ch2oTabFragment.showThisPage(cxt, getHandle(), true);
			} else {
				AlertToast.showAlert(cxt, ThemeManager.getString(R.string.ch2o_dev_version_low_tips));
				return false;
			}
		} else {
			AlertToast.showAlert(cxt, ThemeManager.getString(R.string.ch2o_refreshing_data));
			return false;
		}
		return true;
	}

	@NonNull
	@Override
	public DevRanks getDevRank() {
		return DevRanks.SENSOR_CH2O;
	}
	
	@Override
	public boolean isSupportHisRecd() {
		return true;
	}

	@Override
	public NotificationMessage getCommAlarmNotifyMessage() {
		// With a null mInfo the message text is null, yet a message is still built that opens
		// Ch2oTabFragment.
		String content = mInfo != null ? Ch2oAlarm.getCh2oAlarmString(
				UiUtils.Dev.getDevShowName(this), mInfo.mCommAlarmInfo) : null;
		NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
		builder.setMsg(content).setGotoPage(Ch2oTabFragment.class);
		return builder.create();
	}

	@Override
	public int hasAlarm() {
		ClibCh2oStat stat = getCh2oStat();
		// Both the inherited checkDataValid and a non-null status are needed; otherwise no alarm
		// is reported.
		if (!checkDataValid() || stat == null) {
			return 0;
		}

		// 只返回最高等级的告警，高等级告警成立时不再检测低等级告警
		if(stat.isAlarm()) {
			// 1 means over the threshold, 2 means low battery; when both hold, only 1 is returned.
			return 1;
		}

		if(UiUtils.Dev.isLowPowerAlarm(stat.getBattery())) {
			return 2;
		}

		return 0;
	}

	@Nullable
	@Override
	public String parseAlarm(int maxShowNum) {
		ClibCh2oStat stat = getCh2oStat();
		if (!checkDataValid() || stat == null) {
			return null;
		}

		StringBuilder ret = new StringBuilder();
		int count = 0;
		// 按照个数来解析
		if(stat.isAlarm()){
			ret.append(ThemeManager.getString(R.string.ch20_alarm_value_exceed)).append("\n");
			count++;
		}
		
		if (UiUtils.Dev.isLowPowerAlarm(stat.getBattery())) {
			ret.append(ThemeManager.getString(R.string.bsvw_comm_alarm_power)).append("\n");
			count++;
		}

		// With 1 to maxShowNum alarms the final newline is dropped and the lines are returned;
		// with more, a generic multiple-alarms string; with none, null. Both alarms and maxShowNum
		// 1 give the generic string, while maxShowNum 2 gives both lines.
		if (count > 0 && count <= maxShowNum) {
			ret.setLength(ret.length() - 1);
			return ret.toString();
		}

		return count > 0 ? ThemeManager.getString(R.string.bsvw_comm_alarm_multi) : null;
	}

	@Nullable
	@Override
	public int[] getSupportAlarmType() {
		return Ch2oAlarm.getSupportAlarmTypes();
	}

	@Nullable
	@Override
	public String parseAlarmType(int type, Object parser) {
		return Ch2oAlarm.parseAlarmType(type);
	}

	@Override
	public void speechControl(@NonNull SpeechData speechData) {
		// Only the refresh action is handled; its result is 0 on success and -1 otherwise.
		if (speechData.hasAction(ActionType.ACTION_REFRESH)) {
			int rs = refreshCh2o() ? 0 : -1;
			speechData.addResult(this, ActionType.ACTION_REFRESH, rs);
		}
	}

	@NonNull
	@Override
	public ExecutorType getSpeechExecutorType() {
		return ExecutorType.EXE_CH2O;
	}

	@Nullable
	@Override
	public PushMessage getCommPushNotifyMessage() {
		PushMessage.Builder builder = new PushMessage.Builder(this);
		builder.setHandle(getHandle())
				.setGotoPage(Ch2oTabFragment.class);
		return builder.create();
	}

	@Override
	public int getSmallIconRid() {
		return R.drawable.ch2o_colorful_dev_ic;
	}

	@NonNull
	@Override
	public CharSequence getShortDesc() {
		// Same order as getMajorDesc, status first, then the reading or online text, but with
		// short status resources and no alarm or armed word.
		int strId = getShortDevStatusRes(false);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (strId == 0) {
			ClibCh2oStat stat = getCh2oStat();
			if (stat != null && stat.isDataValid()) {
				builder.append(stat.getDensityMgPerStere()).append("mg/m³");
			} else {
				builder.append(ThemeManager.getString(R.string.bsvw_comm_online));
			}
		} else {
			builder.append(ThemeManager.getString(strId));
		}

		// The color comes from getShortDevStatusRes(true) in every branch, including when a
		// reading is shown.
		builder.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getShortDevStatusRes(true))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/** 立即刷新一次甲醛数据 */
	private static native int jniFlushCh2o(int handle);
	/**
	 * 设置甲醛浓度阈值
	 * 
	 * @param stdtype 设置标准，参考{@linkplain ClibCh2oStat #STD_CN}
	 * @param thresholdCh2o 甲醛阈值
	 */
	private static native int jniSetThreshold(int handle ,byte stdtype ,short thresholdCh2o);

	
	/** 设置告警周期 */
	private static native int jniSetAlarmPeriod(int handle, short time);
	
	@Override
	public int getDevAttr() {
		return 0;
	}

	@Override
	public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int param) {
		// 没有实现
		return 0;
	}
}
