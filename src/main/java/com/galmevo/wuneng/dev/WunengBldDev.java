/*
 * Derives a device type number from the hardware version in the state info and routes name, icons,
 * status text and power data through it. getDevType maps the version to a number, and
 * supportShowPower turns types 3 to 6 into "power hidden", which drives getMajorDesc,
 * isSupportElectric and getElectricInterface. Resource lookups try equipment-specific values, then
 * per-type values from WnEquipTypeHelper, then built-in defaults, with 0 meaning a miss at each
 * stage.
 */
package com.galmevo.wuneng.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.helper.WnEquipTypeHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.data.WunengInfo;

/**
 * 根据硬件版本区分设备类型，名称、图标及电量显示随类型不同
 */

public class WunengBldDev extends WunengJnbDev {

    public WunengBldDev(WunengInfo wunengInfo) {
        super(wunengInfo);
    }

    @Override
    public int getNameRid() {
        int rid = getEquipNameRid();
        if (rid != 0) {
            return rid;
        }
        // getDevType is evaluated again on every call, so while the hardware version is unknown
        // each lookup also issues another state query.
        rid = WnEquipTypeHelper.getInstance().getDevTypeNameRid(getDevType());
        if (rid == 0) {
            rid = R.string.wung_device_name;
        }
        return rid;
    }

    @Override
    public int getIconRid() {
        int rid = getEquipIconRid();
        if (rid != 0) {
            return rid;
        }
        rid = WnEquipTypeHelper.getInstance().getDevTypeIconRid(getDevType());
        if (rid == 0) {
            rid = R.drawable.wung_dev_icon_wifi_jnb;
        }
        return rid;
    }

    @Override
    public int getSmallIconRid() {
        int rid = getEquipColorfulIconRid();
        if (rid != 0) {
            return rid;
        }
        rid = WnEquipTypeHelper.getInstance().getDevTypeColorfulIconRid(getDevType());
        if (rid == 0) {
            rid = R.drawable.wung_colorful_dev_icon_jnb;
        }
        return rid;
    }

    @Override
    public int getDevControlPageIconRid() {
        int defIconRid = WnEquipTypeHelper.getInstance().getDefEquipIconRid();
        int customIconRid = WnEquipTypeHelper.getInstance().getEquipIconRid(getSn());
        // A custom icon wins only when it differs from the helper's default; an icon equal to the
        // default would otherwise hide the per-type control-page icon.
        if (customIconRid != 0 && customIconRid != defIconRid) {
            return customIconRid;
        }

        int rid = WnEquipTypeHelper.getInstance().getDevTypeIconRidInCtrlPage(getDevType());
        if (rid == 0) {
            rid = defIconRid;
        }
        return rid;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        // Types 3 to 6 show on/off text instead of the inherited power description.
        if (!supportShowPower()) {
            SpannableStringBuilder majorDesc = new SpannableStringBuilder();
            int descId = getCommDevStatusRes(false);
            // A nonzero communication status resource takes priority; otherwise on/off is shown
            // only once data is valid, and connecting text before that.
            if (descId == 0) {
                if (checkDataValid()) {
                    if (isPowerOn()) {
                        majorDesc.append(context.getString(R.string.wung_device_on));
                    } else {
                        majorDesc.append(context.getString(R.string.wung_device_off));
                    }
                } else {
                    majorDesc.append(context.getString(R.string.bsvw_comm_connecting));
                }
            } else {
                majorDesc.append(parseCommDevStatusText(descId));
            }
            // Whichever branch filled the text, the whole of it gets the major color.
            majorDesc.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                    0, majorDesc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return majorDesc;
        }
        return super.getMajorDesc(context);
    }


    @Override
    public @NonNull CharSequence getShortDesc() {
        // Same priority order as getMajorDesc, but plain text and used for every type, including
        // those that show power.
        int statusId = getShortDevStatusRes(false);
        if (statusId != 0) {
            return ThemeManager.getString(statusId);
        }

        StringBuilder builder = new StringBuilder();
        if (checkDataValid()) {
            if (isPowerOn()) {
                builder.append(ThemeManager.getString(R.string.wung_device_on));
            } else {
                builder.append(ThemeManager.getString(R.string.wung_device_off));
            }
        } else {
            builder.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
        }
        return builder.toString();
    }

    @Override
    public ElectricInfo getElectricInterface() {
        ElectricInfo electricInfo = super.getElectricInterface();
        // The inherited info is kept but flagged as not supporting power for types 3 to 6; null
        // passes through unchanged.
        if (electricInfo != null && !supportShowPower()) {
            electricInfo.setNotSupportPower(true);
        }
        return electricInfo;
    }

    @Override
    public boolean isSupportElectric() {
        if (!supportShowPower()) {
            return false;
        }
        return super.isSupportElectric();
    }

    @Override
    public @Nullable int[] getSupportAlarmType() {
        // The same four alarm types are returned for every hardware type, as a new array on each
        // call.
        return new int[]{11, 17, 19, 22};
    }

    /**
     * 是否支持显示电量信息
     */
    private boolean supportShowPower() {
        int devType = getDevType();
        Log.Tools.d("the dev type of [%d] is %d.", getSn(), devType);
        // Example: version 0.0.4 gives type 4, so power is hidden; an empty version gives 2 and an
        // unmatched one gives 0, both of which keep power shown.
        if (devType == 3
                || devType == 4
                || devType == 5
                || devType == 6
        ) {
            return false;
        }
        return true;
    }

    private int getDevType() {
        String hardBin = getHardwareVersion();
        Log.Tools.i("the dev type sn = %d, hardware = %s.", getSn(), hardBin);
        // With no version known, a state query is issued and type 2 is assumed for now; nothing
        // here waits for the reply, so later calls pick up the real version.
        if (SysUtils.Text.isEmpty(hardBin)) {
            // 硬件版本未知时先请求状态信息
            queryStateInfo();
            return 2;
        } else {
            // Matching is exact string equality against each candidate, so any other version text
            // falls through to 0.
            if (SysUtils.Text.format("0.0.%d", (byte)0x02).equals(hardBin)) {
                return 2;
            } else if(SysUtils.Text.format("0.0.%d", (byte)0x03).equals(hardBin)) {
                return 3;
            } else if(SysUtils.Text.format("0.0.%d", (byte)0x04).equals(hardBin)) {
                return 4;
            } else if(SysUtils.Text.format("0.0.%d", (byte)0x05).equals(hardBin)) {
                return 5;
            } else if(SysUtils.Text.format("0.0.%d", (byte)0x06).equals(hardBin)) {
                return 6;
            }
        }
        return 0;
    }

    private @Nullable String getHardwareVersion() {
        // Null when the state info or its image is absent, which getDevType treats like an empty
        // version.
        DevStateInfo state = getStateInfo();
        if (state != null && state.mImage != null) {
            return state.mImage.mHardwareVersion;
        }
        return null;
    }
}
