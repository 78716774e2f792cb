/*
 * Groups several metering modules as one branch device. Power commands go to every member that
 * implements WnF1PdxDev. Readings and power state come only from the prime device, and fall back
 * to false or zero when it is absent or of another type.
 */
package com.galmevo.mcbwnf1pdx.dev;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.decouple.wnf1.WnF1PdxDev;
import com.galmevo.mcbwnf1pdx.R;
import com.galmevo.mcbwnf1pdx.ui.WnF1PdxControlFragment;

/**
 * [对象描述] Wi-Fi单路带电量计量模块组合设备对象
 */
public class McbWnF1PdxBranchDev extends BranchDev<BaseDev> implements WnF1PdxDev {

    @Override
    public int getIconRid() {
        return R.drawable.wnf1_dev_icon_group;
    }

    @Override
    public int getNameRid() {
        return R.string.wnf1_group_name_pdx;
    }

    @Override
    public int ctrlPower(boolean isOn) {
        int res = -1;
        // The result is 0 if at least one member accepted the command, else -1. The -1 case also
        // covers an empty list or no matching member.
        for (BaseDev dev : mDevList) {
            if (dev instanceof WnF1PdxDev) {
                int code = ((WnF1PdxDev)dev).ctrlPower(isOn);
                if (code == 0) {
                    res = 0;
                }
            }
        }
        return res;
    }

    @Override
    public boolean isPowerOn() {
        // The prime device alone decides the group's state; other members are ignored even if they
        // differ.
        BaseDev primeDev = getPrimeDev();
        if (primeDev != null && primeDev instanceof WnF1PdxDev) {
            return ((WnF1PdxDev)primeDev).isPowerOn();
        }
        return false;
    }

    @Override
    public int getVoltage() {
        BaseDev primeDev = getPrimeDev();
        if (primeDev != null && primeDev instanceof WnF1PdxDev) {
            return ((WnF1PdxDev)primeDev).getVoltage();
        }
        return 0;
    }

    @Override
    public int getPower() {
        BaseDev primeDev = getPrimeDev();
        if (primeDev != null && primeDev instanceof WnF1PdxDev) {
            return ((WnF1PdxDev)primeDev).getPower();
        }
        return 0;
    }

    @Override
    public float getCurrent() {
        BaseDev primeDev = getPrimeDev();
        if (primeDev != null && primeDev instanceof WnF1PdxDev) {
            return ((WnF1PdxDev)primeDev).getCurrent();
        }
        return 0;
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean isDirectSkip) {
        // A direct skip uses the base control page; otherwise the branch page opens with
        // WnF1PdxControlFragment.
        if (isDirectSkip) return super.gotoControlPage(fragment, true);
        return super.showBranchPage(fragment, WnF1PdxControlFragment.class);
    }

}
