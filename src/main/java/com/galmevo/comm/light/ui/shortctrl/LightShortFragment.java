/*
 * Shortcut page for a plain light: a 1–100 brightness slider and a single centre power toggle,
 * with no left or right buttons. initField gets the power interface and up to three brightness
 * interfaces from the serialized LightControlHelper. setLightValue and getLightValue both pick the
 * first available interface in the fixed order RGB, C, WC, so the slider reads and writes the same
 * channel. refreshPowerView repaints the enabled state, description, power button and shadows from
 * the power state, and runs again after each toggle.
 */
package com.galmevo.comm.light.ui.shortctrl;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.shortcut.DevShortProgressFragment;
import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightCInterface;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.impl.LightWcInterface;
import com.galmevo.view.progress.ColorfulProgressView;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

/**
 * 灯 快捷页面
 *
 */
public class LightShortFragment extends DevShortProgressFragment {

    private LightControlHelper mCtrlHelper;
    private LightPowerInterface mPowerImpl;
    private LightCInterface mCImpl;
    private LightRgbInterface mRghImpl;
    private LightWcInterface mWcImpl;
    private BsvwThemeProvider mThemeProvider;
    private ColorfulProgressView mProgressView;

    @Override
    protected void initField() {
        super.initField();
        mThemeProvider = BsvwThemeProvider.getProvider();
        // Uses the same key as the other shortcut pages; a missing helper leaves every interface
        // null, so initDatas returns false.
        mCtrlHelper = (LightControlHelper) mExtra.getSerializable("key.light.ctrl.helper");
        if (mCtrlHelper != null) {
            mCtrlHelper.createData();
            // Any of these lookups may return null; only one of the three brightness interfaces
            // needs to exist.
            mRghImpl = mCtrlHelper.getLightImpl(LightRgbInterface.class);
            mWcImpl = mCtrlHelper.getLightImpl(LightWcInterface.class);
            mCImpl = mCtrlHelper.getLightImpl(LightCInterface.class);
            mPowerImpl = mCtrlHelper.getLightImpl(LightPowerInterface.class);
        }
    }

    @Override
    protected void initProgressParams(ColorfulProgressView progressView) {
        mProgressView = progressView;
        mProgressView.setIconDrawableRes(R.drawable.bsvw_colorful_short_light_low,
                R.drawable.bsvw_colorful_short_light_high);
        mProgressView.setShaderColors(mThemeProvider.getMainProgressColors());
        mProgressView.setIconTintColor(ThemeManager.getColor(R.color.short_progress_icon_tint_blue),
                ThemeManager.getColor(R.color.short_progress_icon_tint_white));
        mProgressView.setNormalBackgroundColor(UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_text_set, Color.WHITE));
        mProgressView.setUnableColor(mThemeProvider.getDisableProgressColors());
        // Limiting the slider to 1–100 keeps values within byte range for the cast in onProgress.
        mProgressView.setLimit(1, 100);
        mProgressView.setProgress(getLightValue());
    }

    @Override
    protected boolean initDatas() {
        // The power interface is required, plus at least one brightness source; for example, a
        // light with only a WC interface passes, and its cold light then drives the slider.
        return mPowerImpl != null && (mRghImpl != null || mWcImpl != null || mCImpl != null);
    }

    @Override
    protected boolean updateDev(@NonNull BaseDev baseDev) {
        // Accepts every device update unchanged; the page reads its state from the interfaces.
        return true;
    }

    @Override
    protected void refreshDevPageUi() {
        setDevName(mCtrlHelper.getName());

        refreshPowerView();
    }

    private void refreshPowerView() {
        int mainShadowRid;
        int progressShadowRid;

        // Off: the slider is disabled, the description shows the power-off text, and the shadows
        // use the disabled colour and transparent. On: the description comes from the current
        // brightness, and the light shadow colours apply.
        if (!mPowerImpl.getPower()) {
            mProgressView.setEnabled(false);
            setDevDesc(getStringSafely(R.string.cmlt_light_power_off));

            mainShadowRid = mThemeProvider.getDisableBtnColor();
            progressShadowRid = R.color.comm_transparent;
        }else {
            mProgressView.setEnabled(true);
            setDevDesc(UiUtils.TempHum.getHumDesc(getLightValue()));

            mainShadowRid = mThemeProvider.getColorShadowColor(R.color.shadow_main_light);
            progressShadowRid = mThemeProvider.getColorShadowColor(R.color.shadow_home_light);
        }

        setBottomCenterRid(R.drawable.bsvw_colorful_short_power, mPowerImpl.getPower() ?
                R.drawable.bsvw_shape_state_round_blue : BsvwThemeProvider.getProvider().getDisableBtnDrawable());
        setBottomCenterColorFilter(Color.WHITE);

        setShadowColor(ThemeManager.getColor(mainShadowRid));
        setProgressShadowColor(ThemeManager.getColor(progressShadowRid));
    }

    @Override
    public void onProgress(ColorfulProgressView view, int progressValue, boolean byUser) {
        setDevDesc(UiUtils.TempHum.getHumDesc(progressValue));
        // 用户调节，或者时间间隔大于1秒下发一次控制命令
        if (byUser || !BsLogicUtils.IntervalTime.spaceInTime(1000)) {
            // Reached for every user change, but for programmatic changes only when
            // spaceInTime(1000) returns false.
            showShortMsgTips(getStringSafely(R.string.bsvw_comm_light) + " "
                    + UiUtils.TempHum.getHumDesc(progressValue));
            // The value stays between 1 and 100 after the cast, so it does not wrap.
            int ret = setLightValue((byte) progressValue);
            Log.Fragment.d("belt light=%d, ret=%d", progressValue, ret);
        }
    }

    @Override
    protected boolean onClickCenter() {
        // Sends the inverse of the current state; the tip and the log read getPower again after
        // the call.
        int ret = mPowerImpl.setPower(!mPowerImpl.getPower());
        showShortMsgTips(getStringSafely(mPowerImpl.getPower() ?
                R.string.cmlt_light_power_on : R.string.cmlt_light_power_off));
        refreshPowerView();
        Log.Fragment.d("belt power=%b ret=%d", mPowerImpl.getPower(), ret);
        return true;
    }

    /**
     * Tries RGB first, then C, then the WC cold light; this order must match getLightValue so that
     * a read and a write reach the same interface. Returns the interface's result, or -14 when no
     * brightness interface exists.
     */
    private int setLightValue(byte value){
        int ret;
        if(mRghImpl != null){
            ret = mRghImpl.setRgbLight(value);
        }else if(mCImpl != null){
            ret = mCImpl.setLightValue(value);
        }else if(mWcImpl != null){
            ret = mWcImpl.setColdLight(value);
        }else {
            // 无可用的灯控接口
            return -14;
        }
        return ret;
    }
    /**
     * Follows the same order as setLightValue; returns 0 when no brightness interface is present,
     * a case that initDatas returning true already excludes.
     */
    private byte getLightValue(){
        if(mRghImpl != null) {
            return mRghImpl.getRgbLight();
        } else if(mCImpl != null){
            return mCImpl.getLightValue();
        } else if(mWcImpl != null){
            return mWcImpl.getColdLight();
        } else {
            return 0;
        }
    }

    @Override
    protected void onGotoControlPageClick() {
        // Opens the full control page through the helper, then closes this shortcut page.
        mCtrlHelper.gotoControlPage(this);
        finish();
    }

}
