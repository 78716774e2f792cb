/*
 * Shortcut switch card for a body sensor. updateDev keeps the device when it is a BodySensorSlave.
 * The base fragment then reads the guard state as the switch's on state, toggles it through
 * setGuard, shows the battery and uses fixed drawables and toast texts.
 */
package com.galmevo.mcbbodysensor.ui;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.shortcut.DevShortcutSwitchFragment;
import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbbodysensor.R;
import com.galmevo.mcbbodysensor.dev.BodySensorSlave;

public class BodySensorShortFragment extends DevShortcutSwitchFragment {
    private BodySensorSlave mSlave;

    @Override
    protected boolean updateDev(@NonNull BaseDev dev) {
        //判空，并转换为人体传感器类实例
        if (dev instanceof BodySensorSlave) {
            mSlave = (BodySensorSlave) dev;
        }
        // Fails when the base update fails or no sensor was ever stored. A non-sensor device
        // leaves an earlier mSlave in place.
        return super.updateDev(dev) && mSlave != null;
    }

    // 开关状态 getter
    @Override
    protected boolean isPowerOn() {
        // The overrides below dereference mSlave, so they rely on a prior successful updateDev.
        return mSlave.getGuardState();
    }

    // 设备控制，控制开关状态
    @Override
    protected int ctrlPower(boolean on) {
        return mSlave.setGuard(on);
    }

    @Override
    protected void refreshDevPageUi() {
        super.refreshDevPageUi();
        setDevBattery(mSlave.getBatteryValue());
    }

    // 格式化电量描述
    @Override
    protected String getBatteryDesc(byte battery) {
        return formatBatteryDesc(battery);
    }

    // 返回设备开启状态下的背景 shape 资源 id
    @Override
    @DrawableRes
    protected int getPowerOnShapeRid() {
        return R.drawable.bsvw_shape_state_round_blue;
    }

    // 显示控制结果toast
    @Override
    protected void showControlResult(boolean on) {
        // The toast text is chosen by the requested state, defence for on and offence for off.
        String text = on ? ThemeManager.getString(R.string.bsvw_swipe_menu_defence)
                : ThemeManager.getString(R.string.bsvw_swipe_menu_offence);
        showShortMsgTips(text);
    }

    @Override
    @DrawableRes
    protected int getPowerDrawableRid(boolean on) {
        // Returns the same drawable for both states.
        return R.drawable.bsvw_colorful_short_defence_80;
    }

    @Override
    protected int getPowerOnShadowColor() {
        int color = BsvwThemeProvider.getProvider().getMainColorShadowColor();
        return ThemeManager.getColor(color);
    }

    @Override
    @Nullable
    protected int[] getStateDrawableRids(boolean on) {
        // Empty arrays, so no extra state icons or texts are supplied.
        return new int[0];
    }

    @Override
    @Nullable
    protected String[] getStateDescTexts(boolean on) {
        return new String[0];
    }
}
