/*
 * Drives a compact brightness shortcut for a light: a 0–100 colourful progress bar plus a centre
 * power button. updateDev pulls power, RGB and tunable-white interfaces from the
 * LightControlHelper stored in the arguments, then seeds mPercent from the active mode's
 * brightness. Bar moves pass through onProgress, setLightValue and sendLightCmd. sendLightCmd
 * writes to the active mode and, on a zero result, stores the value in mPercent and redraws.
 * refreshDevPageUi always draws from mPercent and the power state.
 */
package com.galmevo.comm.light.ui;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.shortcut.DevShortProgressFragment;
import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.impl.LightWcInterface;
import com.galmevo.view.progress.ColorfulProgressView;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

public class LightDevShortFragment extends DevShortProgressFragment {

    private LightControlHelper mCtrlHelper;

    private LightRgbInterface mRgbCtrlImpl; // RGB灯光控制接口
    private LightWcInterface mWcCtrlImpl; // 可调色温灯光控制接口
    private LightPowerInterface mPowerCtrlImpl; // 电源控制接口

    private ColorfulProgressView mProgressView;

    private BsvwThemeProvider mThemeProvider;

    /**
     * Interval passed to spaceInTime for changes that do not come from the user.
     */
    private long mSpaceInterval = 1000;

    /**
     * Last brightness accepted by the device or read at updateDev; 0 when no mode is active.
     */
    private int mPercent;

    @Override
    protected void initField() {
        super.initField();
        mThemeProvider = BsvwThemeProvider.getProvider();
        mCtrlHelper = (LightControlHelper) mExtra.getSerializable("key.light.ctrl.helper");
    }

    @Override
    protected boolean updateDev(@NonNull BaseDev baseDev) {
        // The handle is taken only the first time, while mHandle is still 0.
        if (baseDev != null && mHandle == 0) {
            mHandle = baseDev.getHandle();
        }

        LightPowerInterface powerImpl = mCtrlHelper.getLightImpl(LightPowerInterface.class);
        // A power interface is required; without it nothing else is resolved and false is
        // returned.
        if (powerImpl == null) {
            return false;
        }
        mPowerCtrlImpl = powerImpl;

        LightRgbInterface rgbImpl = mCtrlHelper.getLightImpl(LightRgbInterface.class);
        LightWcInterface wcImpl = mCtrlHelper.getLightImpl(LightWcInterface.class);
        if (rgbImpl != null) {
            mRgbCtrlImpl = rgbImpl;
        }
        if (wcImpl != null) {
            mWcCtrlImpl = wcImpl;
        }
        // Must follow the assignments above, because getCurModeProgress reads both mode fields.
        mPercent = getCurModeProgress();
        return (mPowerCtrlImpl != null &&
            (rgbImpl != null || wcImpl != null));
    }

    @Override
    protected void initProgressParams(ColorfulProgressView progressView) {
        mProgressView = progressView;
        mProgressView.setIconDrawableRes(R.drawable.bsvw_colorful_short_light_low, R.drawable.bsvw_colorful_short_light_high);
        mProgressView.setIconTintColor(ThemeManager.getColor(R.color.short_progress_icon_tint_blue),
                ThemeManager.getColor(R.color.short_progress_icon_tint_white));
        mProgressView.setNormalBackgroundColor(UiShareData.sThemeManager
                .getColor(R.styleable.CustomTheme_color_text_set, Color.WHITE));
        mProgressView.setUnableColor(mThemeProvider.getDisableProgressColors());
        // Bounds match the percent values sent as brightness.
        mProgressView.setLimit(0, 100);
    }

    @Override
    public void onProgress(ColorfulProgressView view, int progress, boolean fromUser) {
        // Bar moves are ignored while the light is off.
        if (!mPowerCtrlImpl.getPower()) {
            return;
        }

        // For example, releasing at 0 both redraws the bar at 1 and sends 1.
        if (progress == 0) { // 当停止在0%时，设置只有1%, 不能设置0%
            progress = 1;
            mProgressView.setProgress(1);
        }
        setLightValue(progress, fromUser);
    }

    @Override
    protected void refreshDevPageUi() {
        setPowerView();
        mProgressView.setProgress(mPercent);
    }

    private void setPowerView() {
        int shadowRid;
        int progressShadowRid;
        if (mPowerCtrlImpl.getPower()) {
            shadowRid = mThemeProvider.getColorShadowColor(R.color.shadow_main_light);
            progressShadowRid = mThemeProvider.getColorShadowColor(R.color.shadow_home_light);
            setBottomCenterRid(R.drawable.bsvw_colorful_short_power, R.drawable.bsvw_shape_state_round_main);
            mProgressView.setShaderColors(mThemeProvider.getMainProgressColors());
            mProgressView.setEnabled(true);
            // The description text is built from mPercent through the TempHum helper.
            setDevDesc(UiUtils.TempHum.getHumDesc(mPercent));
        } else {
            shadowRid = mThemeProvider.getDisableBtnColor();
            progressShadowRid = R.color.comm_transparent;
            setBottomCenterRid(R.drawable.bsvw_colorful_short_power, mThemeProvider.getDisableBtnDrawable());
            mProgressView.setShaderColors(mThemeProvider.getDisableProgressColors());
            mProgressView.setEnabled(false);
            setDevDesc(getStringSafely(R.string.cmlt_light_power_off));
        }

        // Both colours are resolved after the branch from the resource ids chosen above.
        setShadowColor(ThemeManager.getColor(shadowRid));
        setProgressShadowColor(ThemeManager.getColor(progressShadowRid));
    }

    private void setLightValue(int value, boolean fromUser) {
        setDevDesc(UiUtils.TempHum.getHumDesc(value));
        // User moves are always sent; other moves are sent only when spaceInTime(mSpaceInterval)
        // is false.
        if (fromUser || !BsLogicUtils.IntervalTime.spaceInTime(mSpaceInterval)) {
            sendLightCmd(value);
            // The sound plays only when refreshInTime(1000) is false, so rapid sends stay quiet.
            if (!BsLogicUtils.IntervalTime.refreshInTime(1000)) {
                CommSoundHelper.getInstance().playSound(8);
            }
        }
    }

    protected void sendLightCmd(int value) {
        int result = 0;
        // RGB mode takes precedence. If neither mode is active, nothing is sent and the page is not
        // updated.
        if (mRgbCtrlImpl != null && mRgbCtrlImpl.isRgbCtrlMode()) {
            result = mRgbCtrlImpl.setRgbLight((byte) value);
        } else if (mWcCtrlImpl != null && mWcCtrlImpl.isWcCtrlMode()) {
            result = mWcCtrlImpl.setColdLight((byte) value);
        } else {
            return;
        }

        // Only a zero result stores the value and redraws; any other result is just logged.
        if (result == 0) {
            showShortMsgTips(UiUtils.TempHum.getHumDesc(value));
            mPercent = value;
            // The redraw sets the bar to mPercent, echoing the value just sent.
            refreshDevPageUi();
        }

        Log.Tools.i("control mcb light state,result : " + result);
    }

    /**
     * Uses the same precedence as sendLightCmd, so the bar starts from the brightness that later
     * commands will change.
     */
    private int getCurModeProgress() {
        if (mRgbCtrlImpl != null && mRgbCtrlImpl.isRgbCtrlMode()) {
            return mRgbCtrlImpl.getRgbLight();
        } else if (mWcCtrlImpl != null && mWcCtrlImpl.isWcCtrlMode()) {
            return mWcCtrlImpl.getColdLight();
        }
        return 0;
    }

    @Override
    protected boolean onClickCenter() {
        // Toggles power and redraws the button, colours and description for the new state.
        mPowerCtrlImpl.setPower(!mPowerCtrlImpl.getPower());
        refreshDevPageUi();
        return true;
    }
}
