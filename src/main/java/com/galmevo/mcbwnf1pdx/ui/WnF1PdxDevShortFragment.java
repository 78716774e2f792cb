/*
 * Quick-switch card for this device that reads and sets power through McbWnF1PdxSlave and shows
 * the on or off text as its result tip. When the bound device is not a McbWnF1PdxSlave it reports
 * power off and returns 0 from ctrlPower without sending anything. It returns empty arrays for
 * state drawables and state texts.
 */
package com.galmevo.mcbwnf1pdx.ui;

import android.support.annotation.Nullable;

import com.galmevo.base.shortcut.DevShortcutSwitchFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbwnf1pdx.R;
import com.galmevo.mcbwnf1pdx.dev.McbWnF1PdxSlave;

/**
 * 微网开关F1 快捷开关
 */
public class WnF1PdxDevShortFragment extends DevShortcutSwitchFragment {
    @Override
    protected boolean isPowerOn() {
        if (mBaseDev instanceof McbWnF1PdxSlave) {
            return ((McbWnF1PdxSlave)mBaseDev).isPowerOn();
        }
        return false;
    }

    @Override
    protected int ctrlPower(boolean powerOn) {
        if (mBaseDev instanceof McbWnF1PdxSlave) {
            return ((McbWnF1PdxSlave)mBaseDev).ctrlPower(powerOn);
        }
        return 0;
    }

    @Override
    protected void showControlResult(boolean isOn) {
        // The tip text depends only on the requested state, not on the return value of ctrlPower.
        showShortMsgTips(ThemeManager.getString(isOn ? R.string.wnf1_power_on : R.string.wnf1_power_off));
    }

    @Override
    @Nullable
    protected int[] getStateDrawableRids(boolean powerOn) {
        // An empty array is returned rather than null.
        return new int[0];
    }

    @Override
    @Nullable
    protected String[] getStateDescTexts(boolean powerOn) {
        return new String[0];
    }
}
