/*
 * Wraps one sensor slave attached to a gateway, reading its state from a BodySensorInfo snapshot
 * and sending arm/disarm and report-interval commands through jniMacbeeSlaveCommCtrl. Each command
 * result goes through KitRs.clibRsMap before callers see it. The getters fall back to false or 0
 * when the info or its sensor block is missing, so the UI methods never need their own null
 * checks. Swipe actions, device-attribute control and speech control all end in setGuard. Status
 * text and colour first take a common status resource and fall back to the guard state only when
 * none applies.
 */
package com.galmevo.mcbbodysensor.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.dev.ClibAlarm;
import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.push.PushMessage;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbbodysensor.R;
import com.galmevo.mcbbodysensor.data.BodySensorInfo;
import com.galmevo.mcbbodysensor.dev.impl.BdsrCtrlInterface;
import com.galmevo.mcbbodysensor.impl.BodySensorSettingImpl;
import com.galmevo.mcbbodysensor.ui.BodySensorShortFragment;
import com.galmevo.mcbbodysensor.ui.InductionTabFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.push.impl.CommPushNotifyInterface;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

public class BodySensorSlave extends MacbeeSlave
		implements CommAlarmNotifyInterface, CommPushNotifyInterface,
		BdsrCtrlInterface, WuSpeechController, SceneDev {
	/** 布防状态位, 0撤防/1布防，在发送coomm_hdl控制指令时传递 */
	private static final byte TYPE_CTRL_GUARD = 1;
	/** 安防时间/上报时间间隔，单位为5秒，在发送coomm_hdl控制指令时传递 */
	private static final byte TYPE_CTRL_FREQ = 2;

	/** 二体转换后的数据类 */
	protected BodySensorInfo mInfo;
	
	/** 设备设置接口 */
	private BodySensorSettingImpl mDevSetting;
	
	/**
	 * Keeps a typed reference to info so the sensor-specific fields stay reachable; info may be
	 * null, and every getter below checks for that.
	 */
	public BodySensorSlave(BodySensorInfo info) {
		super(info);
		mInfo = info;
	}
	
	@Override
	public ClibMcbCommInfo getCommMcbInfo() {
		return mInfo!=null?mInfo.mCommonInfo:null;
	}

	@Override
	public ClibDevDigest getDigest() {
		return mInfo!=null?mInfo.mDigest:null;
	}
	
	@Override
	public String branchId() {
		// An unbound slave reports the generic unbound branch instead of the sensor branch.
		return isUnBound()?"branch.MacbeeUnbindSlave":"branch.BodySensorSlave"; 
	}

	@Override
	public int getMasterHandle() {
		// Returns 0 when either the info or its common block is absent.
		return (mInfo == null || mInfo.mCommonInfo == null) ? 0 : mInfo.mCommonInfo.mMasterHandle; 
	}

	@Override
	public @NonNull McbSlaveType getSlaveType() {
		return McbSlaveType.BODY_SENSOR;
	}

	@Override
	public int getIconRidInGwPage() {
		return R.drawable.bdsr_dev_ic_in_gw;
	}

	@Override
	public boolean isSupportScene() {
		return true;
	}

	/**
	 * Gate shared by the guard, battery and count getters, which return false or 0 instead of
	 * dereferencing a null sensor.
	 */
	public boolean isClibHumanSensorOk() {
		return mInfo != null && mInfo.mSensor != null;
	}
	
	/** 获取传感器二体转换后数据类 */
	public BodySensorInfo getBodySensorInfo() {
		return mInfo;
	}
	
	/** 是否开启布防模式 */
	public boolean getGuardState() {
		return isClibHumanSensorOk() ? mInfo.mSensor.mGuardEnable : false;
	}
	
	public byte getBatteryValue(){
		return isClibHumanSensorOk() ? mInfo.mSensor.mBattary : 0;
	}
	
	/** 该传感器备安防次数 */
	public int getDetectedCount() {
		return isClibHumanSensorOk() ? mInfo.mSensor.mDetectedCount : 0;
	}

	/** 已保存的安防间隔时长 */
	public int getAlarmIntervalTime() {
		// Returns 0 until an alarm-time block has been received.
		return (mInfo == null || mInfo.mAlarmTime == null) ? 0 : mInfo.mAlarmTime.mTimeInterval;
	}
	
	@Override
	public int setGuard(boolean isOpen) {
		// Sends two zero bytes, then the guard type, then 1 to arm or 0 to disarm; swipe,
		// attribute and speech control all reach the device through here.
		int rs = jniMacbeeSlaveCommCtrl(getHandle(), (byte) 0, (byte) 0, TYPE_CTRL_GUARD, (byte) (isOpen?1:0));
		return KitRs.clibRsMap(rs);
	}
	
	/** 设置安防时间间隔（时长），间隔应该是5的倍数 */
	public int setIntervalTime(int timeInterval) {
		// SDK 设定安防时间/上报时间间隔，单位为5秒
		int rs = jniMacbeeSlaveCommCtrl(getHandle(), (byte) 0, (byte) 0, TYPE_CTRL_FREQ, (byte) (timeInterval / 5));
		return KitRs.clibRsMap(rs);
	}

	@Override
	public EnhBitSet getSwipeActions() {
		// Only bit 17 is set, so this is the sole swipe action offered.
		EnhBitSet actions = new EnhBitSet();
		actions.set(17);
		return actions;
	}
	
	@Override
	public int getIconRid() {
		return R.drawable.bdsr_dev_ic;
	}

	@Override
	public int getNameRid() {
		return R.string.bdsr_dev_name;
	}

	@Override
	public SpannableStringBuilder getMajorDesc(Context context) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		// A nonzero common status text wins; only when it is 0 does the guard state choose the
		// text, and the whole string is then coloured with getMajorColorRid.
		int stringRid = getCommDevStatusRes(false);
		if (stringRid != 0) {
			sb.append(ThemeManager.getString(stringRid));
		} else {
			if (getGuardState()) {
				sb.append(ThemeManager.getString(R.string.bsvw_swipe_menu_defence));
			} else {
				sb.append(ThemeManager.getString(R.string.bsvw_swipe_menu_offence));
			}
		}
		sb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	@Override
	public int getMajorColorRid() {
		// Uses the same status lookup in colour mode; a result of 0 falls back to comm_main.
		int colorRid = getCommDevStatusRes(true);
		return colorRid == 0 ? R.color.comm_main : colorRid;
	}

	@Override
	public boolean gotoControlPage(Context context, boolean showControlWhenMulti) {
		// Opens the tab page only when asked to, and returns false in both cases.
		if (showControlWhenMulti) {
			// 用户行为统计
			UserAnalysisAgent.Dev.mcbBodySensor(context);
			InductionTabFragment.showThisPage(context, getHandle(), false);
		}
		return false;
	}

	@Override
	public @NonNull DevRanks getDevRank() {
		return DevRanks.SENSOR_BODY;
	}

	@Override
	public int getSmallIconRid() {
		return R.drawable.bdsr_colorful_dev_icon;
	}

	@Override
	public @NonNull CharSequence getShortDesc() {
		// Same precedence as getMajorDesc: a nonzero short status resource is used, otherwise the
		// guard state picks the text.
		int sdRid = getShortDevStatusRes(false);
		if (sdRid == 0) {
			if (getGuardState()) {
				sdRid = R.string.bsvw_swipe_menu_defence;
			} else {
				sdRid = R.string.bsvw_swipe_menu_offence;
			}
		}
		return ThemeManager.getString(sdRid);
	}
	
	@Override
	public DefaultDevSettingImpl getDevSettingInterface(){
		// Created once and reused; the handle is refreshed on every call so the cached instance
		// follows the current handle.
		if (mDevSetting == null){
			mDevSetting = new BodySensorSettingImpl();
		}
		
		mDevSetting.setHandle(getHandle());
		return mDevSetting;
	}
	
	public boolean isSupportBattery(){
		return true;
	}
	
	@Override
	public NotificationMessage getCommAlarmNotifyMessage() {
		String msg = null;
		if (mInfo != null) {
			// msg stays null when there is no info, but a message is still built with the tab page
			// as target.
			msg = ClibAlarm.getCommAlarmString(UiUtils.Dev.getDevShowName(this), mInfo.mCommAlarmInfo);
		}
		
		NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
		builder.setMsg(msg).setGotoPage(InductionTabFragment.class);
		return builder.create();
	}


	@Override
	@Nullable
	public PushMessage getCommPushNotifyMessage() {
		PushMessage.Builder builder = new PushMessage.Builder(this);
		builder.setHandle(getHandle()).setGotoPage(InductionTabFragment.class);
		return builder.create();
	}

	@Override
	public int hasAlarm() {
		int alarm = 0;
		// Gives 2 only when the data is valid and UiUtils judges the battery low; otherwise 0.
		if (checkDataValid() && UiUtils.Dev.isLowPowerAlarm(getBatteryValue())) {
			alarm = 2;
		}
		return alarm;
	}

	@Override
	@Nullable
	public String parseAlarm(int alarmResult) {
		String alarmString = null;
		// Same condition as hasAlarm; alarmResult itself is not read.
		if (checkDataValid() && UiUtils.Dev.isLowPowerAlarm(getBatteryValue())) {
			alarmString = ThemeManager.getString(R.string.bsvw_comm_alarm_power);
		}
		return alarmString;
	}

	@Override
	@Nullable
	public int[] getSupportAlarmType() {
		return new int[] {
						10,
						14
		};
	}

	@Override
	@Nullable
	public String parseAlarmType(int alarmType, Object param) {
		return ClibAlarm.parseCommAlarmType(alarmType);
	}

	@Override
	public int doSwipeAction(@NonNull BaseFragment fragment, int type) {
		// Type 6 arms and type 7 disarms; any other type goes to the superclass.
		switch (type) {
		case 6:
			return setGuard(true);
		case 7:
			return setGuard(false);
		}
		return super.doSwipeAction(fragment, type);
	}
	
	@Override
	public SceneDevJson getSceneData() {
		// Scene data needs the master gateway, because the serial pair is the gateway SN plus this
		// slave's SN.
		McbGwDev gw = getMaster();
		if (gw == null)
			return null;
		
		SceneDevJson sceneData = new SceneDevJson();
		sceneData.setDeviceName("body sensor");
		sceneData.setSn(gw.getSn(), getSn());
		// The "garrison" config carries the guard state as 1 or 0.
		sceneData.setConfigs(SceneDevJson.buildConfig("garrison", mapGuardStateToJson(getGuardState())));
		return sceneData;
	}

	/**
	 * Configure转Json之后，1=>布防，0=>未布防
	 */
	private int mapGuardStateToJson(boolean guardState) {
		return guardState? 1 : 0;
	}

	@Override
	public int getDevAttr() {
		// Reports 4 when armed and 8 when disarmed; ctrlDevAttr takes the same two codes back.
		return getGuardState() ? 4 : 8;
	}

	@Override
	public int ctrlDevAttr(@NonNull BaseFragment fragment, int actionType, int powerState) {
		// powerState is ignored; 8 disarms, 4 arms, and any other action returns -2.
		switch (actionType) {
		case 8:
			return setGuard(false);
			
		case 4:
			return setGuard(true);
		}
		return -2;
	}

	@Override
	@NonNull
	public ExecutorType getSpeechExecutorType() {
		return ExecutorType.EXE_BODYSENSOR;
	}
	
	@Override
	public void speechControl(@NonNull SpeechData data) {
		// Acts only on a security action, uses the power flag as arm/disarm, and records the
		// mapped result on the speech data.
		if (data.hasAction(ActionType.ACTION_SECURITY)) {
			int result = setGuard(data.getPower());
			data.addResult(this, ActionType.ACTION_SECURITY, result);
		}
	}
	
	@Override
	public boolean showControlPage(BaseFragment parent, boolean showControl) {
		// With valid data this opens the short control fragment and reports it as handled;
		// otherwise the superclass decides.
		if (checkDataValid()) {
			CmpgDevShortFragment.showThisPage(parent, getHandle(), BodySensorShortFragment.class);
			return true;
		}
		return super.showControlPage(parent, showControl);
	}
}
