/*
 * Shortcut power switch for the breaker. Power state and power commands are delegated to mBaseDev
 * when it implements IMcbWunengCtrl. The result message names the target on/off state, and no
 * extra state texts or icons are supplied.
 */
package com.galmevo.mcbwuneng.ui;

import android.support.annotation.Nullable;

import com.galmevo.base.shortcut.DevShortcutSwitchFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.dev.IMcbWunengCtrl;

/**
 * 断路器快捷开关控制页面
 */
public class McbWnDevShortFragment extends DevShortcutSwitchFragment {

    @Override
    protected boolean isPowerOn() {
        if (mBaseDev instanceof IMcbWunengCtrl) {
            IMcbWunengCtrl ctrl = (IMcbWunengCtrl) mBaseDev;
            return ctrl.isPowerOn();
        }

        // A device without the control interface reads as powered off.
        return false;
    }

    @Override
    protected int ctrlPower(boolean isOn) {
        if (mBaseDev instanceof IMcbWunengCtrl) {
            IMcbWunengCtrl ctrl = (IMcbWunengCtrl) mBaseDev;
            return ctrl.ctrlPower(isOn);
        }

        // Returns -2 when the device lacks the control interface, so no command is sent and
        // callers get a nonzero code.
        return -2;
    }

    @Override
    protected void showControlResult(boolean isOn) {
        showShortMsgTips(isOn ?
                ThemeManager.getString(R.string.mbpg_power_on) :
                ThemeManager.getString(R.string.mbpg_power_off));
    }

    @Nullable
    @Override
    protected String[] getStateDescTexts(boolean isPowerOn) {
        // An empty array, not null, so the parent receives no state texts.
        return new String[0];
    }

    @Nullable
    @Override
    protected int[] getStateDrawableRids(boolean isPowerOn) {
        // Likewise an empty array, so no state drawables are shown.
        return new int[0];
    }
}
