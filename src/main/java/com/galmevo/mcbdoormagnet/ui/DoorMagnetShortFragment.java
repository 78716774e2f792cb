/*
 * Shortcut switch page for a door-magnet slave device. The base class's "power" state is mapped to
 * the device's guard state, and switching calls ctrlGuardState. The door open or closed reading
 * drives the description text, the ring shape and the shadow colour. Each override first checks
 * that mBaseDev is a DoorMagnetSlave and falls back to a fixed value when it is not.
 */
package com.galmevo.mcbdoormagnet.ui;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

import com.galmevo.base.shortcut.DevShortcutSwitchFragment;
import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbdoormagnet.R;
import com.galmevo.mcbdoormagnet.dev.DoorMagnetSlave;

/**
 * 门磁控制快捷页面
 */
public class DoorMagnetShortFragment extends DevShortcutSwitchFragment {

    @Override
    protected boolean isPowerOn() {
        if(mBaseDev instanceof DoorMagnetSlave) {
            // Power on means the guard state is set; it has nothing to do with whether the door is
            // open.
            return ((DoorMagnetSlave)mBaseDev).isGuardState();
        }
        return false;
    }

    @Override
    protected int ctrlPower(boolean powerOn) {
        if(mBaseDev instanceof DoorMagnetSlave) {
            return ((DoorMagnetSlave) mBaseDev).ctrlGuardState(powerOn);
        }
        // -2 is returned as the result when the bound device is not a door magnet, and no control
        // request is sent.
        return -2;
    }

    private boolean isOpenDoor() {
        if(mBaseDev instanceof DoorMagnetSlave) {
            return ((DoorMagnetSlave) mBaseDev).isDoorOpen();
        }
        // A non-door-magnet device counts as closed, so the blue ring and main shadow are used.
        return false;
    }

    @Override
    protected void refreshDevPageUi() {
        super.refreshDevPageUi();
        if(mBaseDev instanceof DoorMagnetSlave) {
            setDevBattery(((DoorMagnetSlave) mBaseDev).getBattery());
            // The description shows the door's open or closed text on every refresh, whatever the
            // guard state is.
            setDevDesc(((DoorMagnetSlave) mBaseDev).isDoorOpen() ?
                    ThemeManager.getString(R.string.bsvw_comm_door_open) :
                    ThemeManager.getString(R.string.bsvw_comm_door_close));
        }
    }

    @Override
    protected String getBatteryDesc(byte battery) {
        return formatBatteryDesc(battery);
    }

    @DrawableRes
    @Override
    protected int getPowerOnShapeRid() {
        // Red while the door reports open and blue otherwise; for example, armed with the door
        // open gives the red ring.
        return isOpenDoor() ? R.drawable.bsvw_shape_state_round_red :
                R.drawable.bsvw_shape_state_round_blue;
    }

    @Nullable
    @Override
    protected int[] getStateDrawableRids(boolean powerOn) {
        // Empty arrays mean there are no per-state images or texts; the fixed power drawable is
        // used instead.
        return new int[0];
    }

    @Nullable
    @Override
    protected String[] getStateDescTexts(boolean powerOn) {
        return new String[0];
    }

    @Override
    protected void showControlResult(boolean powerOn) {
        // Shows one of two swipe-menu strings, chosen by whether guarding was switched on or off.
        showShortMsgTips(ThemeManager.getString(powerOn ? R.string.bsvw_swipe_menu_defence
                : R.string.bsvw_swipe_menu_offence));
    }

    @DrawableRes
    @Override
    protected int getPowerDrawableRid(boolean powerOn) {
        // 使用五彩拼接的图片专用bsvw_colorful_short_defence_80.png
        return R.drawable.bsvw_colorful_short_defence_80;
    }

    @Override
    protected int getPowerOnShadowColor() {
        // Same rule as the ring: the alarm shadow colour when the door is open, the main colour's
        // shadow otherwise.
        return isOpenDoor() ? ThemeManager.getColor(BsvwThemeProvider.getProvider().getAlarmColorShadowColor()) :
                ThemeManager.getColor(BsvwThemeProvider.getProvider().getMainColorShadowColor());
    }
}
