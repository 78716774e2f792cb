/*
 * Drives a compact brightness card for a colour light. updateDev accepts only a LedeLightDev and
 * caches its live LedeLightStat and brightness percent; refreshDevPageUi then draws the power look
 * and progress from them. Dragging the bar goes through onProgress, which clamps to at least 1 and
 * calls setLightValue; that method picks a colour-mode or white-mode command. A centre click
 * toggles power. Each command goes through sendLightCmd, which mutates the cached stat and passes
 * it to the device.
 */
package com.galmevo.ledelight.ui;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.shortcut.DevShortProgressFragment;
import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.ClibLedeLight;
import com.galmevo.ledelight.data.LedeLightStat;
import com.galmevo.ledelight.dev.LedeLightDev;
import com.galmevo.ledelight.dev.MagicLightDev;
import com.galmevo.view.progress.ColorfulProgressView;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

/**
 * Description:
 * 彩灯，双色灯的短卡片。
 */
public class LedeLightDevShortFragment extends DevShortProgressFragment {

    private LedeLightDev mLedeLightDev; // 彩灯设备
    private LedeLightStat mLightStat; // 彩灯状态

    /**
     * Command selectors used only by sendLightCmd; they are local values, not sent to the device.
     */
    private static final int CMD_KEY_POWER = 1; // 命令字开关命令
    private static final int CMD_KEY_VALUE = 2; // 命令字变色命令
    private static final int CMD_KEY_WC = 3; // 命令字双色模式

    private ColorfulProgressView mProgressView; // 进度条控件
    /**
     * Brightness shown on the bar. It is taken from colorL in updateDev and pushed to the bar only
     * in refreshDevPageUi.
     */
    private int mPercent = 0; // 当前亮度百分比
    private BsvwThemeProvider mThemeProvider;

    @Override
    protected void initField() {
        super.initField();
        mThemeProvider = BsvwThemeProvider.getProvider();
    }

    @Override
    protected void initProgressParams(@NonNull ColorfulProgressView progressView) {
        mProgressView = progressView;
        mProgressView.setIconDrawableRes(R.drawable.bsvw_colorful_short_light_low,
                R.drawable.bsvw_colorful_short_light_high);
        mProgressView.setIconTintColor(
                ThemeManager.getColor(R.color.short_progress_icon_tint_blue),
                ThemeManager.getColor(R.color.short_progress_icon_tint_white));
        mProgressView.setNormalBackgroundColor(UiShareData.sThemeManager
                .getColor(R.styleable.CustomTheme_color_text_set, Color.WHITE));

        mProgressView.setUnableColor(mThemeProvider.getDisableProgressColors());
        // The range is 0 to 100 percent, but onProgress never lets 0 through.
        mProgressView.setLimit(0, 100);
    }

    @Override
    protected boolean updateDev(@NonNull BaseDev dev) {
        if (!(dev instanceof LedeLightDev)) {
            // Returning false tells the base card this device is not handled; mLightStat then
            // keeps its previous value.
            return false;
        }

        // 获取彩灯设备
        mLedeLightDev = (LedeLightDev) dev;

        // 获取彩灯状态类
        ClibLedeLight ledeLight = mLedeLightDev.getLedeLight();
        if (ledeLight != null) {
            mLightStat = ledeLight.getStat();
        }

        // 当前彩灯亮度百分比
        if (mLightStat != null) {
            mPercent = mLightStat.getColorL();
        }
        // True only when a stat exists. The other methods dereference mLightStat without checks
        // and rely on this.
        return mLightStat != null;
    }

    @SuppressWarnings("all")
    @Override
    public void onProgress(ColorfulProgressView progressView, int percent, boolean isFromUser) {
        // Changes made while the light is off are ignored entirely, and the bar is not reset here.
        if (!mLightStat.isOnoff()) {
            // 关闭状态下不支持调节亮度
            return;
        }

        // 防止调节到界限
        if (percent == 0) {
            // Dragging to 0 becomes 1 and snaps the bar to 1, so brightness never reaches 0 from
            // the slider.
            percent = 1;
            mProgressView.setProgress(1);
        }
        // isFromUser is passed as isForce, so user drags bypass the one-second throttle in
        // setLightValue.
        setLightValue(percent, isFromUser, mLightStat.getModeId());
    }

    @Override
    protected void refreshDevPageUi() {
        setPowerView();
        mProgressView.setProgress(mPercent);
    }

    private void setPowerView() {
        int shadowId;
        int progressShadowColor;
        if (mLightStat.isOnoff()) {
            shadowId = mThemeProvider.getColorShadowColor(R.color.shadow_main_light);
            progressShadowColor = mThemeProvider.getColorShadowColor(R.color.shadow_home_light);
            setBottomCenterRid(R.drawable.bsvw_colorful_short_power,
                    R.drawable.bsvw_shape_state_round_main);
            mProgressView.setShaderColors(mThemeProvider.getMainProgressColors());
            mProgressView.setEnabled(true);
            // The brightness description comes from the humidity formatter applied to mPercent.
            setDevDesc(UiUtils.TempHum.getHumDesc(mPercent));
        } else {
            setBottomCenterRid(R.drawable.bsvw_colorful_short_power,
                    mThemeProvider.getDisableBtnDrawable());
            shadowId = mThemeProvider.getDisableBtnColor();
            // The off state passes a raw colour resource, while the on state passes a value from
            // the theme provider; both are resolved through ThemeManager.getColor below.
            progressShadowColor = R.color.comm_transparent;
            mProgressView.setShaderColors(mThemeProvider.getDisableProgressColors());
            mProgressView.setEnabled(false);
            setDevDesc(getStringSafely(R.string.wlgt_lede_power_off));
        }
        setShadowColor(ThemeManager.getColor(shadowId));
        setProgressShadowColor(ThemeManager.getColor(progressShadowColor));
    }

    /**
     * 设置灯光
     *
     * @param progress 亮度值
     * @param isForce  是否忽略时间间隔
     * @param mode     模式
     */
    private void setLightValue(int progress, boolean isForce, int mode) {
        // 获取百分比
        setDevDesc(UiUtils.TempHum.getHumDesc(progress));
        // The description above updates on every call. The command is sent only when forced or
        // when spaceInTime(1000) returns false, so non-user updates inside that window are
        // dropped.
        if (!(isForce || !BsLogicUtils.IntervalTime.spaceInTime(1 * 1000))) {
            // 操作过于频繁
            return;
        }

        // The mode argument is written into action before isRgbMode is checked, so it can decide
        // which branch runs.
        mLightStat.setAction(mode);
        if (mLightStat.isRgbMode()) { // RGB模式
            if (mLedeLightDev instanceof MagicLightDev) {
                // In colour mode a MagicLightDev takes brightness in coldL, other devices in
                // colorL. Both clear modeId and use the state command.
                mLightStat.setColdL(progress);
            } else {
                mLightStat.setColorL(progress);
            }
            mLightStat.setModeId(0);
            // 发送变色模式命令控制彩灯
            sendLightCmd(CMD_KEY_VALUE);
        } else { // 其他模式
            mLightStat.setColdL(progress);
            mLightStat.setModeId(0);
            sendLightCmd(CMD_KEY_WC);
        }
    }

    /**
     * 发送彩灯和单色灯命令
     *
     * @param cmdKey 命令字
     */
    private void sendLightCmd(int cmdKey) {
        // -2 stays for an unknown key. Only a return of 0 shows the tip, which always shows
        // colorL.
        int ctrlRet = -2;
        switch (cmdKey) {
            case CMD_KEY_POWER:
                ctrlRet = mLedeLightDev.ctrlPower(mLightStat);
                break;
            case CMD_KEY_VALUE:
                ctrlRet = mLedeLightDev.ctrlState(mLightStat);
                break;
            case CMD_KEY_WC:
                ctrlRet = mLedeLightDev.ctrlModeWc(mLightStat);
                break;
            default:
                break;
        }

        if (ctrlRet == 0) {
            // 发送成功，显示提示信息
            showShortMsgTips(UiUtils.TempHum.getHumDesc(mLightStat.getColorL()));
        }
        Log.Tools.i("control lede light state,result : " + ctrlRet);
    }

    @Override
    protected boolean onClickCenter() {
        // 切换开关状态
        mLightStat.setOnoff(!mLightStat.isOnoff());

        // 发送控制命令
        sendLightCmd(CMD_KEY_POWER);

        // 显示提示信息
        showShortMsgTips(getStringSafely(mLightStat.isOnoff() ? //
                R.string.wlgt_lede_power_on : R.string.wlgt_lede_power_off));

        refreshPageUi();
        return true;
    }
}
