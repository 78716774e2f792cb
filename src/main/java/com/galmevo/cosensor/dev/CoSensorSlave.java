/*
 * Device wrapper for CO sensors that supplies branch, slave type, icons, name and rank, and sends
 * control, history and alarm notifications to CoSensorTabFragment. CoSensorInfo's generator builds
 * it for every exttype other than 120; CoWuanSensorSlave extends it and overrides branch, type,
 * icons and history parser.
 */
package com.galmevo.cosensor.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.alarm.dev.ClibAlarm;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.push.PushMessage;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.cosensor.R;
import com.galmevo.cosensor.ui.CoSensorTabFragment;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.hmsensor.dev.HmSensorSlave;
import com.galmevo.mcbgw.McbSlaveType;

public class CoSensorSlave extends HmSensorSlave {

    public CoSensorSlave(HmSensorInfo hmSensorInfo) {
        super(hmSensorInfo);
    }

    @Override
    public String branchId() {
        // An unbound device is grouped under the unbind branch, not the CO group.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return CoSensorBranchSlave.sBranchId;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.CO_SENSOR;
    }

    @Override
    public int getIconRid() {
        return R.drawable.cosr_dev_ic;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.cosr_colorful_dev_ic;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.cosr_dev_ic_in_gw;
    }

    @Override
    public int getNameRid() {
        return R.string.cosr_dev_name;
    }

    /**
     * Opens the control page only for forward navigation on an online device with valid data, and
     * returns false in every other case.
     */
    @Override
    public boolean gotoControlPage(Context context, boolean forward) {
        if (!forward || !isOnline() || !isDataValid()) {
            return false;
        }
        UserAnalysisAgent.Dev.mcbCo(context);
        // The last argument false opens the control view; the history entry passes true.
        CoSensorTabFragment.showThisPage(context, getHandle(), false);
        return true;
    }

    /**
     * The item is not used; the tab page is always opened with the history flag set.
     */
    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem item) {
        CoSensorTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    /**
     * When mInfo is null the message is built with a null text but still leads to the CO tab page.
     */
    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        String commAlarmString;
        if (mInfo != null) {
            commAlarmString = ClibAlarm.getCommAlarmString(UiUtils.Dev.getDevShowName(this), mInfo.mCommAlarmInfo);
        } else {
            commAlarmString = null;
        }
        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(commAlarmString)
                .setGotoPage(CoSensorTabFragment.class);
        return builder.create();
    }

    @Nullable
    @Override
    public PushMessage getCommPushNotifyMessage() {
        // The push message carries only the page to open.
        PushMessage.Builder builder = new PushMessage.Builder(this);
        builder.setGotoPage(CoSensorTabFragment.class);
        return builder.create();
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.SENSOR_CO;
    }
}
