/*
 * Wraps a LuminSensorInfo as the app's device object for a luminance sensor slave, supplying
 * icons, names, status text, alarms and navigation from the info given at construction. Status
 * text first asks the parent for a common status resource. When there is none, it falls back to
 * the light level once checkDataValid confirms a payload, or else to a connecting message. Getters
 * return 0 when the info or payload is absent. Attribute control reports -1.
 */
package com.galmevo.luminsensor.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.AlarmDev;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.luminsensor.R;
import com.galmevo.luminsensor.data.LuminSensorInfo;
import com.galmevo.luminsensor.ui.LuminControlFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.wukit.data.ClibDevDigest;

public class LuminSensorSlave extends MacbeeSlave implements AlarmDev {
    private LuminSensorInfo mInfo;
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    public LuminSensorSlave(LuminSensorInfo info) {
        super(info);
        mInfo = info;
    }

    //******************************************************************************************
    @Override
    public EnhBitSet getSwipeActions() {
        // One set is reused, cleared and refilled on every call, so a caller holding an earlier
        // result sees it change.
        mSwipeBitSet.clear();
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    //******************************************************************************************
    @Override
    public int getIconRid() {
        return R.drawable.lumi_dev_icon;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.lumi_colorful_dev_ic;
    }

    @Override
    public int getNameRid() {
        return R.string.lumi_device_name;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return (mInfo != null) ? mInfo.mDigest : null;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return (mInfo != null) ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getMajorColorRid() {
        int rid = getCommDevStatusRes(true);
        // A status lookup of 0 means no special status, so the default main colour applies.
        return (rid == 0) ? R.color.comm_main : rid;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context){
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // A nonzero status resource takes priority over the light reading.
        int rid = getCommDevStatusRes(false);
        if (rid != 0) {
            ssb.append(ThemeManager.getString(rid));
        } else if (checkDataValid()) {
            ssb.append(ThemeManager.getString(R.string.lumi_light_level)).append(" ");
            ssb.append(String.valueOf(getLightLevel()));
        } else {
            ssb.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
        }
        // The whole text gets the colour getMajorColorRid chooses, which repeats the status
        // lookup.
        ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    @NonNull
    public CharSequence getShortDesc() {
        // Uses the same precedence as getMajorDesc, but with the short status resource and no
        // colour span.
        int rid  = getShortDevStatusRes(false);
        if (rid != 0) {
            return ThemeManager.getString(rid);
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            if (checkDataValid()) {
                ssb.append(ThemeManager.getString(R.string.lumi_light_level)).append(" ");
                ssb.append(String.valueOf(getLightLevel()));
            } else {
                ssb.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
            }
            return ssb;
        }
    }

    @Override
    public boolean gotoControlPage(Context context, boolean showControl) {
        // The analytics event and the control page with this device's handle happen only when
        // showControl is set, and the return value echoes that flag.
        if (showControl) {
            UserAnalysisAgent.Dev.mcbLightSensor(context);
            Bundle bundle = new Bundle();
            bundle.putBoolean("bf.k.st", true);
            bundle.putInt("bf.k.handle", getHandle());
            SimpleActivity.startFragment(context, LuminControlFragment.class, bundle);
        }
        return showControl;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when either the info or its common info is missing.
        return (mInfo == null || mInfo.mCommonInfo == null) ? 0: mInfo.mCommonInfo.mMasterHandle;
    }

    //******************************************************************************************
    @Override
    @NonNull
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_LUMIN;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.lumi_dev_icon_in_gw;
    }

    @Override
    public boolean checkDataValid() {
        // Valid data also requires the payload, so text and alarms built after this check read
        // real values rather than the getters' 0 defaults.
        return super.checkDataValid() && mInfo != null && mInfo.mLuminSensor != null;
    }

    @Override
    public String branchId() {
        // Unbound sensors route to the shared unbind branch instead of the branch the module
        // registers.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return "branch.LuminSensorSlave";
    }

    @Override
    @NonNull
    public DevRanks getDevRank() {
        return DevRanks.SENSOR_LIGHT;
    }

    //******************************************************************************************
    public byte getLightLevel() {
        return (mInfo != null && mInfo.mLuminSensor != null) ? mInfo.mLuminSensor.mLightLevel : 0;
    }

    public int getLightValue() {
        // The mask keeps only the low 16 bits as a non-negative number, so a stored -1 yields
        // 65535.
        return (mInfo != null && mInfo.mLuminSensor != null) ? (mInfo.mLuminSensor.mLightValue & 0xFFFF) : 0;
    }

    public byte getBattery() {
        return (mInfo != null && mInfo.mLuminSensor != null) ? mInfo.mLuminSensor.mBattery : 0;
    }

    @Override
    public int hasAlarm() {
        /** 检查可用性*/
        if (!checkDataValid()) {
            return 0;
        }
        // Low battery is the only condition checked here: 2 is returned when it holds, otherwise
        // 0.
        boolean bEmergency = UiUtils.Dev.isLowPowerAlarm(getBattery());
        return bEmergency ? 2 : 0;
    }

    @Override
    @Nullable
    public String parseAlarm(int flags) {
        if (!checkDataValid()) {
            return null;
        }
        // The flags argument is not used, and the text depends only on the battery check.
        boolean bEmergency = UiUtils.Dev.isLowPowerAlarm(getBattery());
        return bEmergency ? ThemeManager.getString(R.string.bsvw_comm_alarm_power) : null;
    }

    @Override
    @Nullable
    public String parseAlarmType(int alarmType, Object parser) {
        return null;
    }

    @Override
    @Nullable
    public int[] getSupportAlarmType() {
        // Returns an empty array rather than null.
        return new int[0];
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment caller, int attr, int val) {
        // -1 is returned for every attr and val, without touching the device.
        return -1;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }
}
