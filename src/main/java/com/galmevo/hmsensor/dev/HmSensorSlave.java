/*
 * Adapts a sensor slave to the alarm, history, push and list-display interfaces, reading
 * everything from the HmSensorInfo held in mInfo. The getters treat a null info or sensor as not
 * alarming, not paused and battery 0. setPauseTime is the one command here that calls native code.
 * On success it updates mInfo locally, so the descriptions and the alarm level reflect the pause
 * at once.
 */
package com.galmevo.hmsensor.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.dev.ClibAlarm;
import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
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
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.hmsensor.R;
import com.galmevo.hmsensor.data.CLibHmSensor;
import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.hmsensor.impl.HmSensorHisRecdParser;
import com.galmevo.hmsensor.impl.HmSensorSettingImpl;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.data.ClibMcbDetectorAlarmTime;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.push.impl.CommPushNotifyInterface;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.system.SysUtils;

public abstract class HmSensorSlave extends MacbeeSlave implements IHmSensorCtrl,
		CommAlarmNotifyInterface , HistoryRecordDev<ClibMcbHisRecdItem>, CommPushNotifyInterface {

	protected HmSensorInfo mInfo;
	protected HmSensorSettingImpl mDevSetting;
	protected IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI;
	protected IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser;

	public HmSensorSlave(HmSensorInfo info) {
		super(info);
		mInfo = info;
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
	public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem info) {
		CommHistoryRecordFragment.showThisPage(context, getHandle());
		return true;
	}

	@Override
	public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
		// Built once and cached, and the two feature flags are read only on the first call, so
		// later flag changes in mInfo do not reach the cached UI.
		if (mHisRecdUI == null) {
			int handle = getHandle();
			boolean supportMacbeeV2 = mInfo != null && mInfo.isSupportMacbeeV2();
			boolean supportHisIndex = mInfo != null && mInfo.isSupportHisIndex();
			mHisRecdUI = HistoryRecordModule.createNormalHisRecdUIImpl(handle,
					supportMacbeeV2, supportHisIndex, HisRecdDataType.MCB_DETECT);
		}
		return mHisRecdUI;
	}

	@Override
	public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
		if (mHisRecdParser == null) {
			// A parser already stored in the agent for this handle is reused; otherwise a new one
			// is made and stored, so later lookups by the same handle share it.
			mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
			if (mHisRecdParser == null) {
				mHisRecdParser = new HmSensorHisRecdParser();
				HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
			}
		}
		return mHisRecdParser;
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
		// 0 is returned when either the info or its common info is missing.
		return (mInfo != null && mInfo.mCommonInfo != null) ? mInfo.mCommonInfo.mMasterHandle : 0;
	}

	public boolean isDataValid() {
		// Data counts as valid once mInfo and its sensor object both exist, and the descriptions
		// show the connecting text until then.
		return mInfo != null && mInfo.mSensor != null;
	}

	public boolean getAlarmState() {
		return mInfo != null && mInfo.mSensor != null && mInfo.mSensor.mIsAlarm;
	}

	public boolean getAlarmPauseState() {
		return mInfo != null && mInfo.mSensor != null && mInfo.mSensor.mIsPauseAlarm;
	}

	public int getAlarmStartTimeStamp() {
		return mInfo != null && mInfo.mAlarmTime != null ? mInfo.mAlarmTime.mStartTimeStamp : 0;
	}

	public byte getBatteryValue() {
		return mInfo != null && mInfo.mSensor != null ? mInfo.mSensor.mBattery : 0;
	}

	public static native int jniSetAlarmTime(int handle, byte val, int timeStamp);

	@Override
	public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int value) {
		// Always -1; no attribute is controlled by this device.
		return -1;
	}

	@Override
	public int getDevAttr() {
		return 0;
	}

	@Override
	public int setPauseTime(int time){
		int hdl = getHandle();
		// The native result is mapped through KitRs.clibRsMap, and local state is changed only
		// when that mapped value is 0.
		int ret = KitRs.clibRsMap(jniSetAlarmTime(hdl, (byte) 1, time));
		if (ret == 0 && mInfo != null) {
			// Missing alarm-time or sensor objects are created here so the local update cannot hit
			// null.
			if (mInfo.mAlarmTime == null) {
                mInfo.mAlarmTime = new ClibMcbDetectorAlarmTime();
            }
            // For example, time 300 sets the start timestamp to the current UTC time plus 300 and
            // makes mIsPauseAlarm true, while a time of 0 or less clears the pause flag.
            mInfo.mAlarmTime.mStartTimeStamp = SysUtils.Time.getUtcTime() + time;
			if (mInfo.mSensor == null) {
                mInfo.mSensor = new CLibHmSensor();
            }
			mInfo.mSensor.mIsPauseAlarm = !(time <= 0);
		}
		return ret;
	}

	@Override
	public int setAlarmStop() {
		return -1;
	}

	/*------------------------------------------------------------------------*
	 *
	 *
	 *
	 * 		CommAlarmNotifyInterface 代码实现
	 *
	 *
	 *
	 *------------------------------------------------------------------------*/

	@Override
	public int hasAlarm() {
		// Result levels are 4 while alarming and not paused, 3 while alarming but paused, 2 for
		// low battery with no alarm, and 0 otherwise. Because the alarm check comes first, an
		// alarming sensor with low battery still gives 3 or 4.
		if (checkDataValid()) {
			if (getAlarmState()) {
				boolean alarmPause = getAlarmPauseState();
				return alarmPause ? 3 : 4;
			}
			byte battery = getBatteryValue();
			if (UiUtils.Dev.isLowPowerAlarm(battery)) {
				return 2;
			}
		}
		return 0;
	}

	@Nullable
	@Override
	public String parseAlarm(int maxAlarmNum) {
		if (checkDataValid()) {
			StringBuilder builder = new StringBuilder();
			int alarmNum = 0;
			if (getAlarmState()) {
				// 报警状态
				builder.append(ThemeManager.getString(R.string.hmsr_ctrl_alarm));
				builder.append("\n");
				alarmNum++;
			}
			byte battery = getBatteryValue();
			if (UiUtils.Dev.isLowPowerAlarm(battery)) {
				// 告警状态
				builder.append(ThemeManager.getString(R.string.bsvw_comm_alarm_power));
				builder.append("\n");
				alarmNum++;
			}
			// Each line ends in a newline, and when the count fits maxAlarmNum the last newline is
			// cut. For example, alarm plus low battery with maxAlarmNum 1 gives the multi-alarm
			// text, and no alarms gives null.
			if (alarmNum > 0 && alarmNum <= maxAlarmNum) {
				builder.setLength(builder.length() - 1);
				return builder.toString();
			}
			else if (alarmNum > 0) {
				return ThemeManager.getString(R.string.bsvw_comm_alarm_multi);
			}
		}
		return null;
	}

	@Nullable
	@Override
	public int[] getSupportAlarmType() {
		// The fixed types are 10 and 14; parseAlarmType passes any type to
		// ClibAlarm.parseCommAlarmType without checking it against this list.
		return new int[]{10, 14};
	}

	@Nullable
	@Override
	public String parseAlarmType(int type, Object parser) {
		return ClibAlarm.parseCommAlarmType(type);
	}

	@Override
	public EnhBitSet getSwipeActions() {
		EnhBitSet bitSet = new EnhBitSet();
		bitSet.set(17);
		return bitSet;
	}

	@Override
	public SpannableStringBuilder getMajorDesc(Context context) {
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
		// Precedence runs from a common status text, to connecting when there is no sensor data,
		// to the two pause texts chosen by the alarm flag, then alarm, then guard. The whole text
		// is then colored with getMajorColorRid.
		int statusRes = getCommDevStatusRes(false);
		if (statusRes != 0) {
			spanBuilder.append(ThemeManager.getString(statusRes));
		}
		else if (!isDataValid()) {
			spanBuilder.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
		}
		else if (getAlarmPauseState()) {
			if (getAlarmState()) {
				spanBuilder.append(ThemeManager.getString(R.string.hmsr_dev_status_alarm_pause));
			}
			else {
				spanBuilder.append(ThemeManager.getString(R.string.hmsr_dev_status_alarm_pause_on));
			}
		} else if (getAlarmState()) {
			spanBuilder.append(ThemeManager.getString(R.string.hmsr_dev_status_alarm));
		} else {
			spanBuilder.append(ThemeManager.getString(R.string.hmsr_dev_status_guard));
		}
		int color = ThemeManager.getColor(getMajorColorRid());
		spanBuilder.setSpan(new ForegroundColorSpan(color), 0, spanBuilder.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanBuilder;
	}

	@NonNull
	@Override
	public CharSequence getShortDesc() {
		// Uses the same precedence as getMajorDesc, but a status resource is returned as a plain
		// string and no color span is applied.
		int statusRes = getShortDevStatusRes(false);
		if (statusRes != 0) {
			return ThemeManager.getString(statusRes);
		}
		else {
			SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
			if (!isDataValid()) {
				spanBuilder.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
			}
			else if (getAlarmPauseState()) {
				if (getAlarmState()) {
					spanBuilder.append(ThemeManager.getString(R.string.hmsr_dev_status_alarm_pause));
				}
				else {
					spanBuilder.append(ThemeManager.getString(R.string.hmsr_dev_status_alarm_pause_on));
				}
			} else if (getAlarmState()) {
				spanBuilder.append(ThemeManager.getString(R.string.hmsr_dev_status_alarm));
			} else {
				spanBuilder.append(ThemeManager.getString(R.string.hmsr_dev_status_guard));
			}
			return spanBuilder;
		}
	}

	@Override
	public int getMajorColorRid() {
		// A nonzero value from getCommDevStatusRes(true) is used directly as the color resource;
		// otherwise the main color applies.
		int statusRes = getCommDevStatusRes(true);
		return statusRes == 0 ? R.color.comm_main : statusRes;
	}

	@Override
	public DefaultDevSettingImpl getDevSettingInterface() {
		if (mDevSetting == null) {
			mDevSetting = new HmSensorSettingImpl();
		}
		// The handle is set on every call, not only when the settings object is first created.
		mDevSetting.setHandle(getHandle());
		return mDevSetting;
	}

	@Override
	public int doSwipeAction(@NonNull BaseFragment fragment, int actType) {
		// Only delegates to the superclass, so swipe handling is the inherited one.
		return super.doSwipeAction(fragment, actType);
	}
}
