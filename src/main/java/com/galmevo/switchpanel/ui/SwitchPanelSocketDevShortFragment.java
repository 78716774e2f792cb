package com.galmevo.switchpanel.ui;

import android.support.annotation.Nullable;

import com.galmevo.base.shortcut.DevShortcutSwitchFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;

public class SwitchPanelSocketDevShortFragment extends DevShortcutSwitchFragment {
    @Override
    protected boolean isPowerOn() {
        if (mBaseDev instanceof SwitchPanelSlave) {
            return ((SwitchPanelSlave) mBaseDev).getWitchPanel().isLineOpen(0);
        }
        return false;
    }

    @Override
    protected int ctrlPower(boolean on) {
        if (mBaseDev instanceof SwitchPanelSlave) {
            return ((SwitchPanelSlave) mBaseDev).controlSwitchPanel((byte) 0, on);
        }
        return -2;
    }

    @Override
    protected void showControlResult(boolean on) {
        // The tip reflects the requested state, not a re-read of the device.
        showShortMsgTips(ThemeManager.getString(on
                ? R.string.swpn_ys_smart_socket_state_on
                : R.string.swpn_ys_smart_socket_state_off));
    }

    @Override
    protected boolean isPowerOffDisableState() {
        // 当前开关默认是可以随意控制的
        return false;
    }

    @Nullable
    @Override
    protected int[] getStateDrawableRids(boolean on) {
        // 无特殊图片需要显示
        return new int[0];
    }

    @Nullable
    @Override
    protected String[] getStateDescTexts(boolean on) {
        // 无提示描述信息
        return new String[0];
    }
}
