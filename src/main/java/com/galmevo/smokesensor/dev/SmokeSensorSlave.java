/*
 * Device object for one smoke sensor, built by SmokeSensorInfo's default generator. It reports its
 * branch, slave type, rank and resource ids. It opens SmokeSensorTabFragment on either the control
 * tab or the history tab. Alarm notifications and push messages both point at that same fragment.
 */
package com.galmevo.smokesensor.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.alarm.dev.ClibAlarm;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.push.PushMessage;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.hmsensor.dev.HmSensorSlave;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.smokesensor.R;
import com.galmevo.smokesensor.ui.SmokeSensorTabFragment;

public class SmokeSensorSlave extends HmSensorSlave {
	public SmokeSensorSlave(HmSensorInfo info) {
		super(info);
	}

	@Override
	public String branchId() {
		// An unbound device reports the generic unbound branch id instead of the smoke sensor
		// branch.
		if (isUnBound()) {
			return "branch.MacbeeUnbindSlave";
		} else {
			return SmokeSensorBranchSlave.sBranchId;
		}
	}
	
	@NonNull
	@Override
	public McbSlaveType getSlaveType() {
		return McbSlaveType.SMOKE_SENSOR;
	}
	
	@Override
	public int getIconRid() {
		return R.drawable.smok_dev_ic;
	}
	
	@Override
	public int getSmallIconRid() {
		return R.drawable.smok_colorful_dev_ic;
	}

	@Override
	public int getIconRidInGwPage() {
		return R.drawable.smok_dev_ic_in_gw;
	}

	@Override
	public int getNameRid() {
		return R.string.smok_dev_name;
	}
	
	@Override
	public boolean gotoControlPage(Context context, boolean checkCanDo) {
		// 已下线或数据无效状态时，无法跳转控制页面
		if (!checkCanDo || !isOnline() || !isDataValid()) {
			return false;
		}
		// The analytics event is recorded only on the path that actually opens the page.
		UserAnalysisAgent.Dev.mcbSmoke(context);
		SmokeSensorTabFragment.showThisPage(context, getHandle(), false);
		return true;
	}
	
	@Override
	public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem his) {
		// The record item is not used, and no online or validity check applies, so history
		// navigation always opens the page with the history tab requested.
		SmokeSensorTabFragment.showThisPage(context, getHandle(), true);
		return true;
	}
	
	@Override
	public NotificationMessage getCommAlarmNotifyMessage() {
		// When mInfo is null the message text is null, but the builder still sets the target page.
		String commAlarmDescription = mInfo != null ? ClibAlarm.getCommAlarmString(
				UiUtils.Dev.getDevShowName(this), mInfo.mCommAlarmInfo) : null;
		NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
		builder.setMsg(commAlarmDescription)
			.setGotoPage(SmokeSensorTabFragment.class);
		return builder.create();
	}
	
	@Nullable
	@Override
	public PushMessage getCommPushNotifyMessage() {
		PushMessage.Builder builder = new PushMessage.Builder(this);
		builder.setGotoPage(SmokeSensorTabFragment.class);
		return builder.create();
	}
	
	@NonNull
	@Override
	public DevRanks getDevRank() {
		return DevRanks.SENSOR_SMOKE;
	}
}
