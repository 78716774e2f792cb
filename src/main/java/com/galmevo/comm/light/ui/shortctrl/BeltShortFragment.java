/*
 * Shows a one-screen shortcut for a light belt: a 1–100 brightness slider, a centre power toggle,
 * and left and right buttons that slow down or speed up flicker. initField takes a
 * LightControlHelper from the extras and asks it for the belt and power interfaces. initDatas
 * reports whether both were found, and the later methods use them directly. Each control reads the
 * current value from those interfaces, sends the new value back through them and shows a short tip
 * with the result. refreshPowerView repaints the enabled state, description, button drawables and
 * shadows from the power state, and runs again after each power toggle.
 */
package com.galmevo.comm.light.ui.shortctrl;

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
import com.galmevo.comm.light.impl.LightBeltInterface;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.view.progress.ColorfulProgressView;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

/**
 * 灯带 快捷页面
 *
 */
public class BeltShortFragment extends DevShortProgressFragment {

    /**
     * Theme source for progress colours, disabled button drawables and shadow colour ids.
     */
    private BsvwThemeProvider mThemeProvider;
    private LightControlHelper mCtrlHelper;
    private LightBeltInterface mBeltImpl;
    private LightPowerInterface mPowerImpl;
    private ColorfulProgressView mProgressView;

    /**
     * Step added to or subtracted from the flicker interval on each left or right click; for
     * example, one right click takes 255 to 235.
     */
    private static final int DEF_INTERV = 20;

    @Override
    protected void initField() {
        super.initField();
        mThemeProvider = BsvwThemeProvider.getProvider();
        // The helper arrives serialized in the extras under this key; when it is absent, both
        // interface fields stay null and initDatas returns false.
        mCtrlHelper = (LightControlHelper) mExtra.getSerializable("key.light.ctrl.helper");
        if (mCtrlHelper != null) {
            // createData is called before any getLightImpl lookup, in the same order in all three
            // shortcut pages.
            mCtrlHelper.createData();
            mBeltImpl = mCtrlHelper.getLightImpl(LightBeltInterface.class);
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
        // The 1–100 range keeps every slider value inside a byte, so the (byte) cast in onProgress
        // never wraps, since a byte goes up to 127.
        mProgressView.setLimit(1, 100);
        mProgressView.setProgress(mBeltImpl.getRgbLight());
    }

    @Override
    protected boolean initDatas() {
        // Both interfaces are required because the slider and flicker buttons use mBeltImpl, and
        // every power check uses mPowerImpl.
        return mBeltImpl != null && mPowerImpl != null;
    }

    @Override
    protected boolean updateDev(@NonNull BaseDev baseDev) {
        // Accepts every device update without reading it; the page takes its state from the
        // helper's interfaces instead.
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
        // Left and right icons stay white while the belt is on and take the theme's offline colour
        // when it is off.
        int leftRightBtnColor = Color.WHITE;

        // When off, the slider is disabled, the description shows the power-off text, and the
        // shadows fall back to the disabled button colour and transparent. When on, the
        // description comes from the current brightness.
        if (!mPowerImpl.getPower()) {
            leftRightBtnColor = UiShareData.sThemeManager.getColor(
                    R.styleable.CustomTheme_color_bg_offline, Color.WHITE);
            mProgressView.setEnabled(false);
            setDevDesc(getStringSafely(R.string.cmlt_light_power_off));

            mainShadowRid = mThemeProvider.getDisableBtnColor();
            progressShadowRid = R.color.comm_transparent;
        }else {
            mProgressView.setEnabled(true);
            setDevDesc(UiUtils.TempHum.getHumDesc(mBeltImpl.getRgbLight()));

            mainShadowRid = mThemeProvider.getColorShadowColor(R.color.shadow_main_light);
            progressShadowRid = mThemeProvider.getColorShadowColor(R.color.shadow_home_light);
        }

        // Each bottom button switches to the blue round background when on and to a disabled
        // drawable when off, so the whole row follows the same power state.
        setBottomCenterRid(R.drawable.bsvw_colorful_short_power, mPowerImpl.getPower() ?
                R.drawable.bsvw_shape_state_round_blue : mThemeProvider.getDisableBtnDrawable());
        setBottomCenterColorFilter(Color.WHITE);
        setBottomLeftRid(R.drawable.cmlt_colorful_short_filcker_slow, mPowerImpl.getPower()
                        ? R.drawable.bsvw_shape_state_round_blue : mThemeProvider.getDisabShortExtraBtnDrawable());
        setBottomRightRid(R.drawable.cmlt_colorful_short_filcker_fast, mPowerImpl.getPower()
                        ? R.drawable.bsvw_shape_state_round_blue : mThemeProvider.getDisabShortExtraBtnDrawable());
        setBottomLeftColorFilter(leftRightBtnColor);
        setBottomRightColorFilter(leftRightBtnColor);

        setShadowColor(ThemeManager.getColor(mainShadowRid));
        setProgressShadowColor(ThemeManager.getColor(progressShadowRid));
    }

    @Override
    public void onProgress(ColorfulProgressView view, int progressValue, boolean byUser) {
        // The description updates on every progress event, including those that send no command.
        setDevDesc(UiUtils.TempHum.getHumDesc(progressValue));
        CommSoundHelper.getInstance().playSound(8, true, false);
        // 用户调节，或者时间间隔大于1秒下发一次控制命令
        if (byUser || !BsLogicUtils.IntervalTime.spaceInTime(1000)) {
            // Reached for every user change, but for programmatic changes only when
            // spaceInTime(1000) returns false, which throttles how often they reach the device.
            showShortMsgTips(getStringSafely(R.string.bsvw_comm_light) + " "
                    + UiUtils.TempHum.getHumDesc(progressValue));
            int ret = mBeltImpl.setRgbLight((byte) progressValue);
            Log.Fragment.d("belt light=%d, ret=%d", progressValue, ret);
        }
    }

    @Override
    protected boolean onClickLeft() {
        // While the belt is off, the click is consumed without sending a flicker command; the
        // method returns true in every case.
        if (!mPowerImpl.getPower()) {
            return true;
        }

        int flicker = mBeltImpl.getFlickInterval();

        // 闪烁数值变化255~1（分倍数越来越快），所以+号表示闪烁变慢。
        flicker += DEF_INTERV;
        // Clamp at 255, the slowest value; for example, 245 + 20 = 265 is stored as 255.
        if(flicker > 255){
            flicker = 255;
        }

        int ret = mBeltImpl.setFlickInterval(flicker);
        // The tip shows the clamped value that was actually sent, not the raw sum.
        showFlickTips(flicker);
        Log.Fragment.d("belt flick=%d, ret=%d", flicker, ret);
        return true;
    }

    @Override
    protected boolean onClickRight() {
        if (!mPowerImpl.getPower()) {
            return true;
        }

        int flicker = mBeltImpl.getFlickInterval();

        // 闪烁数值变化255~1（分倍数越来越快），所以-号表示闪烁变快。
        flicker -= DEF_INTERV;
        // 设备最小值为1，为了防止计算出来的值过小，做一次限制。
        if(flicker < 1){
            // For example, 15 − 20 = −5 is stored as 1.
            flicker = 1;
        }

        int ret = mBeltImpl.setFlickInterval(flicker);
        showFlickTips(flicker);
        Log.Fragment.d("belt flick=%d, ret=%d", flicker, ret);
        return true;
    }

    private void showFlickTips(int flicker) {
        // 闪烁数值变化255~1（255分倍数越来越快），计算百分比
        int flickPre = (255 - flicker) * 100 / 255;
        showShortMsgTips(getStringSafely(R.string.cmlt_light_speed) + flickPre + "%");
    }

    @Override
    protected boolean onClickCenter() {
        // Sends the inverse of the current state; the tip and the log then call getPower again
        // instead of using the requested value, so they show whatever state the interface reports
        // after the call.
        int ret = mPowerImpl.setPower(!mPowerImpl.getPower());
        showShortMsgTips(getStringSafely(mPowerImpl.getPower() ?
                R.string.cmlt_light_power_on : R.string.cmlt_light_power_off));
        // Repaints the slider, buttons and shadows so they match the new power state.
        refreshPowerView();
        Log.Fragment.d("belt power=%b ret=%d", mPowerImpl.getPower(), ret);
        return true;
    }

    @Override
    protected void onGotoControlPageClick() {
        // Opens the full control page through the helper, then closes this shortcut page.
        mCtrlHelper.gotoControlPage(this);
        finish();
    }

}
