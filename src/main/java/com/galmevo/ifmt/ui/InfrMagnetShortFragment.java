/*
 * Shortcut card for the infrared-magnet device, in which the base class's power switch stands for
 * the guard flag: isPowerOn reads it and ctrlPower sets it on the slave. Door state drives the
 * look: an open door gives a red shape with the alarm shadow, and a closed door gives blue with
 * the main shadow. It also fills the description line. Apart from updateDev, the members read
 * mSlave without a null check, assuming updateDev has returned true first.
 */
package com.galmevo.ifmt.ui;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.shortcut.DevShortcutSwitchFragment;
import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ifmt.R;
import com.galmevo.ifmt.dev.InfrMagnetSlave;

public class InfrMagnetShortFragment extends DevShortcutSwitchFragment {

    private InfrMagnetSlave mSlave;

    @Override
    protected boolean updateDev(@NonNull BaseDev dev) {
        // 刷新数据
        if (dev instanceof InfrMagnetSlave) {
            // mSlave is replaced only by a matching device, so a non-matching dev keeps any
            // earlier slave. The result is true only if the base update succeeds and a slave is
            // held.
            mSlave = (InfrMagnetSlave) dev;
        }

        return super.updateDev(dev) && mSlave != null;
    }

    @Override
    protected boolean isPowerOn() {
        return mSlave.getGuardState();
    }

    @Override
    protected int ctrlPower(boolean on) {
        // Returns the int result of setGuard unchanged.
        return mSlave.setGuard(on);
    }

    private boolean isOpenDoor() {
        return mSlave.isDoorOpen();
    }

    @Override
    protected void refreshDevPageUi() {
        super.refreshDevPageUi();
        // Battery and description are left as they were when the slave has no info object.
        if (mSlave.getInfrMagnetInfo() != null) {
            // 底部 电池信息
            setDevBattery(mSlave.getInfrMagnetInfo().getBattery());
            // 第一行 状态描述信息
            setDevDesc((mSlave.isDoorOpen() ? ThemeManager.getString(R.string.bsvw_comm_door_open)
                : ThemeManager.getString(R.string.bsvw_comm_door_close)));
        }
    }

    @Override
    protected String getBatteryDesc(byte batteryPower) {
        return formatBatteryDesc(batteryPower);
    }

    @DrawableRes
    @Override
    protected int getPowerOnShapeRid() {
        return isOpenDoor() ? R.drawable.bsvw_shape_state_round_red : R.drawable.bsvw_shape_state_round_blue;
    }

    @Override
    protected void showControlResult(boolean on) {
        showShortMsgTips(ThemeManager.getString(on ? R.string.bsvw_swipe_menu_defence
            : R.string.bsvw_swipe_menu_offence));
    }

    @DrawableRes
    @Override
    protected int getPowerDrawableRid(boolean isOn) {
        // Same icon for both states; only the shape and shadow change with the door state.
        return R.drawable.bsvw_colorful_short_defence_80;
    }

    @Override
    protected int getPowerOnShadowColor() {
        return isOpenDoor() ?
            ThemeManager.getColor(BsvwThemeProvider.getProvider().getAlarmColorShadowColor()) :
            ThemeManager.getColor(BsvwThemeProvider.getProvider().getMainColorShadowColor());
    }

    @Nullable
    @Override
    protected int[] getStateDrawableRids(boolean isPowerOn) {
        // Returns an empty array, not null, as does getStateDescTexts.
        return new int[0];
    }

    @Nullable
    @Override
    protected String[] getStateDescTexts(boolean isPowerOn) {
        return new String[0];
    }
}
