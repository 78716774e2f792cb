/*
 * Shortcut power switch for Wuneng devices: power state and power control go to the bound device
 * only when it is a WunengDev, and only a WunengS8Dev adds state items, room temperature and
 * humidity, whose icon and text arrays line up by index.
 */
package com.galmevo.wuneng.ui;

import android.support.annotation.Nullable;

import com.galmevo.base.shortcut.DevShortcutSwitchFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.dev.WunengDev;
import com.galmevo.wuneng.dev.WunengS8Dev;

public class WunengDevShortFragment extends DevShortcutSwitchFragment {
    @Override
    protected boolean isPowerOn() {
        // Any other device type reads as off.
        if (mBaseDev instanceof WunengDev) {
            return ((WunengDev) mBaseDev).isPowerOn();
        }
        return false;
    }

    @Override
    protected int ctrlPower(boolean turnOn) {
        if (mBaseDev instanceof WunengDev) {
            return ((WunengDev) mBaseDev).ctrlPower(turnOn);
        }
        // Non-Wuneng devices get -2 and no power command is issued.
        return -2;
    }

    @Override
    protected void showControlResult(boolean isSuccess) {
        showShortMsgTips(ThemeManager.getString(isSuccess ? R.string.wung_device_on : R.string.wung_device_off));
    }

    @Nullable
    @Override
    protected int[] getStateDrawableRids(boolean isPowerOn) {
        // Other device types get an empty array rather than null, so no state items are supplied.
        if (mBaseDev instanceof WunengS8Dev) {
            return new int[]{R.drawable.bsvw_colorful_short_temp, R.drawable.bsvw_colorful_short_humidity};
        }
        return new int[0];
    }

    @Nullable
    @Override
    protected String[] getStateDescTexts(boolean isPowerOn) {
        if (mBaseDev instanceof WunengS8Dev) {
            WunengS8Dev wunengS8Dev = (WunengS8Dev) mBaseDev;
            // Temperature comes first and humidity second, matching the drawable order in
            // getStateDrawableRids.
            return new String[] {
                    UiUtils.TempHum.getCentTempDesc(wunengS8Dev.getRoomTemp(), 1),
                    UiUtils.TempHum.getHumDesc(wunengS8Dev.getRoomHum())
            };
        }
        return new String[0];
    }

    @Override
    protected boolean isPowerOffDisableState() {
        return false;
    }
}
