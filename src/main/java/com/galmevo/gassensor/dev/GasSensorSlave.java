/*
 * Gas sensor sub-device. It supplies its slave type, group id, icons, name and rank. It opens
 * GasSensorTabFragment for control and history. It also builds alarm notifications and push
 * messages that lead to that page.
 */
package com.galmevo.gassensor.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.alarm.dev.ClibAlarm;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.push.PushMessage;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.gassensor.R;
import com.galmevo.gassensor.ui.GasSensorTabFragment;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.hmsensor.dev.HmSensorSlave;
import com.galmevo.mcbgw.McbSlaveType;

/**
 * 智能气体探测器子设备实体类
 */
public class GasSensorSlave extends HmSensorSlave {
    public GasSensorSlave(HmSensorInfo info) {
        super(info);
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.GAS_SENSOR;
    }

    @Override
    public String branchId() {
        // Unbound devices are grouped under a separate branch id instead of the gas sensor group.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return GasSensorBranchSlave.sBranchId;
    }

    @Override
    public int getIconRid() {
        return R.drawable.gasr_dev_ic;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.gasr_colorful_dev_ic;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.gasr_dev_ic_in_gw;
    }

    @Override
    public int getNameRid() {
        return R.string.gasr_dev_name;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean needChkData) {
        // Opens the control page only when a check was requested and the device is online with
        // valid data. If needChkData is false, the method returns false without navigating.
        if (needChkData && isOnline() && isDataValid()) {
            UserAnalysisAgent.Dev.mcbGas(context);
            GasSensorTabFragment.showThisPage(context, getHandle(), false);
            return true;
        }
        return false;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem index) {
        // The history item is not inspected. The same tab page opens with its flag set to true,
        // and the method always reports success.
        GasSensorTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        String commInfo = null;
        // Without mInfo, the message text stays null but the notification is still built with its
        // target page.
        if (mInfo != null) {
            commInfo = ClibAlarm.getCommAlarmString(
                    UiUtils.Dev.getDevShowName(this), mInfo.mCommAlarmInfo);
        }
        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(commInfo)
                .setGotoPage(GasSensorTabFragment.class);

        return builder.create();
    }

    @Nullable
    @Override
    public int[] getSupportAlarmType() {
        // A new single-element array is returned on each call.
        return new int[]{
                14
        };
    }

    @Nullable
    @Override
    public PushMessage getCommPushNotifyMessage() {
        // Only the target page is set on the push message before it is created.
        PushMessage.Builder builder = new PushMessage.Builder(this);
        builder.setGotoPage(GasSensorTabFragment.class);

        return builder.create();
    }

    @Override
    public @NonNull DevRanks getDevRank() {
        return DevRanks.SENSOR_GAS;
    }
}
