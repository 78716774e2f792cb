/*
 * Immersion sensor device built on the humidity-temperature slave. It supplies its icons, name,
 * rank and slave type, and routes navigation and alarm notifications to ImsnTabFragment. The
 * control entry opens that page with false as the third argument, and the history entry opens it
 * with true.
 */
package com.galmevo.immersionsensor.dev;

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
import com.galmevo.immersionsensor.R;
import com.galmevo.immersionsensor.ui.ImsnTabFragment;
import com.galmevo.mcbgw.McbSlaveType;

public class McbImsnSlave extends HmSensorSlave {
    public McbImsnSlave(HmSensorInfo info) {
        super(info);
    }

    @Override
    public int getIconRid() {
        return R.drawable.imsn_dev_ic;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.imsn_colorful_dev_ic;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.imsn_dev_ic_in_gw;
    }

    @Override
    public int getNameRid() {
        return R.string.imsn_dev_name;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean forced) {
        // The result is the forced flag itself, so a call that is not forced opens nothing and
        // reports false.
        if (forced) {
            UserAnalysisAgent.Dev.mcbWater(context);
            ImsnTabFragment.showThisPage(context, getHandle(), false);
        }
        return forced;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem recdInfo) {
        // The history record is not used to pick a page; the tab page always opens in history mode
        // and the call always reports true.
        ImsnTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }


    @Override
    public String branchId() {
        // An unbound slave goes to the shared unbind branch instead of the immersion group.
        if (isUnBound()) return "branch.MacbeeUnbindSlave";
        return McbImsnBranchDev.sBranchId;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.IMMERSION_SENSOR;
    }

    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        // With no info the message is still built, with a null text, and it still links to the tab
        // page.
        String content = null;
        if (null != mInfo) {
            String devName = UiUtils.Dev.getDevShowName(this);
            // The device's display name and its common alarm info are combined into the message
            // text.
            content = ClibAlarm.getCommAlarmString(devName, mInfo.mCommAlarmInfo);
        }

        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(content).setGotoPage(ImsnTabFragment.class);
        return builder.create();
    }

    @Nullable
    @Override
    public PushMessage getCommPushNotifyMessage() {
        PushMessage.Builder builder = new PushMessage.Builder(this);
        builder.setGotoPage(ImsnTabFragment.class);

        return builder.create();
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.SENSOR_WATER;
    }
}
