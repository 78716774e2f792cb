/*
 * Drives a shortcut card for one device: a temperature progress bar limited to 16–30, a mode icon
 * on top, and three bottom buttons for fan speed, power and wind direction. updateDev stores the
 * device and its work state, and every click and progress handler reads mWorkState, so each relies
 * on updateDev having returned true. Each control sends a command and, when it returns 0, updates
 * local state at once and calls refreshDevPageUi, which redraws icons, backgrounds, filters and
 * the progress shader from mWorkState. While power is off, fan and direction clicks and bar
 * changes only show a power-off tip.
 */
package com.galmevo.wukong.ui;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.shortcut.DevShortProgressFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.theme.CommonAirconProvider;
import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.view.progress.ColorfulProgressView;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibWukongWorkState;
import com.galmevo.wukong.dev.WukongDev;

/**
 * @Description:悟控设备 - 快捷页面
 */
public class WukongDevShortFragment extends DevShortProgressFragment {
    private WukongDev mWukongDev;
    private ClibWukongWorkState mWorkState;
    /**
     * Supplies the off-state and disabled colors and shapes shared with the common air-con UI; it
     * is set in initField.
     */
    private CommonAirconProvider mProvider = null;
    private ColorfulProgressView mProgressView;

    @Override
    protected void initField() {
        super.initField();
        mProvider = CommonAirconProvider.getProvider();
    }

    @Override
    protected void initProgressParams(ColorfulProgressView progressView) {
        mProgressView = progressView;
        // Because of this range, each progress value can be passed straight to setTemp as the
        // target temperature.
        progressView.setLimit(16, 30);
        progressView.setNormalBackgroundColor(UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_text_set, -1));
    }

    @Override
    protected boolean updateDev(@NonNull BaseDev dev) {
        // A non-WukongDev argument leaves the earlier device and state in place, so this still
        // returns true if a previous call set them.
        if (dev instanceof WukongDev) {
            mWukongDev = (WukongDev) dev;
            mWorkState = mWukongDev.getWorkState();
        }
        return mWukongDev != null && mWorkState != null;
    }

    @Override
    protected boolean onClickCenter() {
        boolean success = false;
        // The command asks for the opposite of the current power. Only a 0 result updates local
        // power, and the tip is then chosen from the state read after that change; otherwise the
        // base class handles the click.
        int ret = mWukongDev.setPower(!mWorkState.isOnoff());
        if (ret == 0) {
            // 下发成功, 提前更新本地状态值
            mWukongDev.changeLocalPower(!mWorkState.isOnoff());
            if (mWorkState.isOnoff())
                showShortMsgTips(ThemeManager.getString(R.string.cmac_power_on));
            else
                showShortMsgTips(ThemeManager.getString(R.string.cmac_power_off));
            refreshDevPageUi();
            success = true;
        } else {
            success = super.onClickCenter();
        }
        return success;
    }

    @Override
    protected boolean onClickLeft() {
        boolean success = true;
        // When on, changeNextWind advances the local speed before sending, so setWind sends the
        // new value read from mWorkState; the method returns true even if sending fails.
        if (mWorkState.isOnoff()) {
            mWukongDev.changeNextWind();
            int ret = mWukongDev.setWind(mWorkState.getWind());
            if (ret == 0) {
                // 下发成功, 提示用户风速
                showShortMsgTips(AcUiUtil.parseWindDesc(mWorkState.getWind()));
            } else {
                // 下发失败, 还原本地设置
                int wind = mWukongDev.getWind() + 1;
                // On failure the speed read back is stepped once more and wrapped into 0–3; for
                // example, 3 becomes 4 and then 0, matching the cases in getWindIconRid.
                if (wind > 3) {
                    wind = 0;
                }
                mWukongDev.changeLocalWind((byte) wind);
                showShortMsgTips(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
            refreshDevPageUi();
        } else {
            showShortMsgTips(ThemeManager.getString(R.string.cmac_tip_power_off));
            success = super.onClickLeft();
        }
        return success;
    }

    @Override
    protected boolean onClickRight() {
        boolean success = true;
        if (mWorkState.isOnoff()) {
            // Same pattern as the fan: advance the local direction and send it, and on failure
            // call changeNextWindDirect once more before refreshing.
            mWukongDev.changeNextWindDirect();
            int ret = mWukongDev.setWindDirect(mWorkState.getWindDirection());
            if (ret == 0) {
                // 下发成功, 提示用户风向
                showShortMsgTips(AcUiUtil.parseWindDirShortDesc(mWorkState.getWindDirection()));
            } else {
                // 下发失败, 还原本地设置
                mWukongDev.changeNextWindDirect();
                showShortMsgTips(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
            refreshDevPageUi();
        } else {
            showShortMsgTips(ThemeManager.getString(R.string.cmac_tip_power_off));
            success = super.onClickRight();
        }
        return success;
    }

    @Override
    protected void refreshDevPageUi() {
        // 温度及进度条
        if (mWorkState.isOnoff()) {
            setTopDescText(UiUtils.TempHum.getCentTempDesc(mWorkState.getTemp()));
            mProgressView.setEnabled(true);
        } else {
            setTopDescText(ThemeManager.getString(R.string.cmac_power_off));
            mProgressView.setEnabled(false);
        }
        // Set in both branches, so the bar always shows the stored temperature; the off branch
        // also disables it and replaces the label with power-off text.
        mProgressView.setProgress(mWorkState.getTemp());

        // 模式图标
        setTopIconRid(getModeIconRid(mWorkState.getMode()));

        // 底部左边风速按鈕
        setBottomLeftRid(getWindIconRid(), getBottomBgRid(false));
        // The fan button's background follows the mode while on and uses the off shape when off;
        // its filter is -1 while on and the provider's off color when off.
        setBottomLeftColorFilter(mWorkState.isOnoff() ? -1 : mProvider.getModeOffFilterColor());
        // 底部中间开关按钮
        setBottomCenterRid(R.drawable.bsvw_colorful_short_power, getBottomBgRid(!mWorkState.isOnoff()));
        // The power button takes the disabled shape when off because unable is !isOnoff(), along
        // with the bg_set theme color as its filter; it uses -1 while on.
        setBottomCenterColorFilter(mWorkState.isOnoff() ? -1 : UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_bg_set, -1));
        // 底部右边风向按钮
        setBottomRightRid(getWindDirIconRid(), getBottomBgRid(!mWorkState.isOnoff() ? false
                : (mWorkState.getWindDirection() == 0 ? false : true)));
        // The direction background is the mode shape only when on with a nonzero direction, and
        // the disabled shape otherwise. Its filter is the off color when off, -1 when on with
        // direction 0, and the bg_set color (black fallback) when on with a nonzero direction.
        setBottomRightColorFilter(!mWorkState.isOnoff() ? mProvider.getModeOffFilterColor() : -1);
        if (mWorkState.isOnoff() && mWorkState.getWindDirection() != 0)
            setBottomRightColorFilter(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_bg_set, Color.BLACK));

        // 设置进度条颜色
        setProgressShader();
    }

    private int getWindIconRid() {
        int rid = 0;
        // Speeds 0–3 map to the auto, high, mid and low icons, each with a disabled variant used
        // when off; any other value yields 0.
        switch (mWorkState.getWind()) {
            case 0: // 自动
                rid = mWorkState.isOnoff() ? R.drawable.cmac_colorful_short_wind_auto
                        : R.drawable.cmac_colorful_short_wind_auto_disable;
                break;
            case 1: // 强劲
                rid = mWorkState.isOnoff() ? R.drawable.cmac_colorful_short_wind_high
                        : R.drawable.cmac_colorful_short_wind_high_disable;
                break;
            case 2: // 适中
                rid = mWorkState.isOnoff() ? R.drawable.cmac_colorful_short_wind_mid
                        : R.drawable.cmac_colorful_short_wind_mid_disable;
                break;
            case 3: // 弱风
                rid = mWorkState.isOnoff() ? R.drawable.cmac_colorful_short_wind_low
                        : R.drawable.cmac_colorful_short_wind_low_disable;
                break;
            default:
                break;
        }
        return rid;
    }

    private int getWindDirIconRid() {
        // The plain direction icon is used only when on with direction 0; a nonzero direction or
        // power off gives the disable variant.
        return mWorkState.isOnoff() ? (mWorkState.getWindDirection() == 0 ?
                R.drawable.cmac_colorful_short_wind_dir : R.drawable.cmac_colorful_short_wind_dir_disable)
                : R.drawable.cmac_colorful_short_wind_dir_disable;
    }

    private void setProgressShader() {
        int[] colors = null;
        // While on, modes 0–4 each get a start/end gradient pair, and off uses the provider's off
        // colors. An unknown mode while on leaves colors null, so nothing below runs and the
        // previous shader and shadows stay.
        if (mWorkState.isOnoff()) {
            switch (mWorkState.getMode()) {
                case 0: // 自动
                    colors = new int[]{
                            ThemeManager.getColor(R.color.cmac_prog_mode_auto_start),
                            ThemeManager.getColor(R.color.cmac_prog_mode_auto_end)};
                    break;
                case 1: // 制冷
                    colors = new int[]{
                            ThemeManager.getColor(R.color.cmac_prog_mode_cold_start),
                            ThemeManager.getColor(R.color.cmac_prog_mode_cold_end)};
                    break;
                case 2: // 通风
                    colors = new int[]{
                            ThemeManager.getColor(R.color.cmac_prog_mode_aref_start),
                            ThemeManager.getColor(R.color.cmac_prog_mode_aref_end)};
                    break;
                case 3: // 送风
                    colors = new int[]{
                            ThemeManager.getColor(R.color.cmac_prog_mode_wind_start),
                            ThemeManager.getColor(R.color.cmac_prog_mode_wind_end)};
                    break;
                case 4: // 制热
                    colors = new int[]{
                            ThemeManager.getColor(R.color.cmac_prog_mode_hot_start),
                            ThemeManager.getColor(R.color.cmac_prog_mode_hot_end)};
                    break;
                default:
                    break;
            }
        } else {
                colors = mProvider.getModeOffShaderColors();
        }
        if (colors != null){
            mProgressView.setShaderColors(colors);
            int[] colorsUn = mProvider.getModeOffShaderColors();
            mProgressView.setUnableColor(colorsUn);
            setShadowColor(mProvider.getModeShadowColor(mWorkState.isOnoff(), mWorkState.getMode()));
            setProgressShadowColor(mProvider.getModeProgressShadowColor(mWorkState.isOnoff(), mWorkState.getMode()));
            // The right-hand shadow is set only when on with a nonzero direction, and nothing here
            // resets it otherwise.
            if(mWorkState.isOnoff() && mWorkState.getWindDirection() != 0){
                setRightShadowColor(mProvider.getModeWindDirShadowColor());
            }
        }
    }

    private int getModeIconRid(byte aircMode) {
        int rid = 0;
        // Returns 0 when off or when the mode is outside 0–4; the power check reads mWorkState,
        // not the argument.
        if (mWorkState.isOnoff()) {
            switch (aircMode) {
                case 0: // 自动
                    rid = R.drawable.cmac_colorful_short_mode_auto;
                    break;
                case 1: // 制冷
                    rid = R.drawable.cmac_colorful_short_mode_cold;
                    break;
                case 2: // 通风
                    rid = R.drawable.cmac_colorful_short_mode_aeration;
                    break;
                case 3: // 送风
                    rid = R.drawable.cmac_colorful_short_mode_wind;
                    break;
                case 4: // 制热
                    rid = R.drawable.cmac_colorful_short_mode_hot;
                    break;
                default:
                    break;
            }
        }
        return rid;
    }

    private int getBottomBgRid(boolean unable) {
        int rid = 0;
        // Resolution order: unable gives the disabled shape; on with mode 0–4 gives that mode's
        // round shape; on with any other mode gives the disabled shape; off gives the off shape.
        if (unable) {
            rid = mProvider.getModeDisableShapeRid();
        } else {
            if (mWorkState.isOnoff()) {
                switch (mWorkState.getMode()) {
                    case 0: // 自动
                        rid = R.drawable.cmac_shape_round_mode_auto;
                        break;
                    case 1: // 制冷
                        rid = R.drawable.cmac_shape_round_mode_cold;
                        break;
                    case 2: // 通风
                        rid = R.drawable.cmac_shape_round_mode_aref;
                        break;
                    case 3: // 送风
                        rid = R.drawable.cmac_shape_round_mode_wind;
                        break;
                    case 4: // 制热
                        rid = R.drawable.cmac_shape_round_mode_hot;
                        break;
                    default:
                        rid = mProvider.getModeDisableShapeRid();
                        break;
                }
            } else {
                rid = mProvider.getModeOffShapeRid();
            }
        }
        return rid;
    }

    @Override
    public void onProgress(ColorfulProgressView progressView, int progress, boolean isUser) {
        // 主动进度更改
        if (mWorkState.isOnoff()) {
            // Any change while on updates the label, but only user drags send setTemp; the
            // progress fits in a byte because the bar is limited to 16–30.
            String desc = UiUtils.TempHum.getCentTempDesc(progress);
            setTopDescText(desc);
            // 用户手指拖动
            if (isUser) {
                if (mWukongDev.setTemp((byte) progress) == 0) {
                    // 下发成功, 提前更新本地状态值
                    mWukongDev.changeLocalTemp(progress);
                    showShortMsgTips(AcUiUtil.parseModeDesc(mWorkState.getMode()) + " " + desc);
                } else {
                    // 下发失败, 还原本地状态值
                    progressView.setProgress(mWorkState.getTemp());
                    // On failure the label is redrawn from the stored temperature, matching the
                    // bar that was just reset.
                    setTopDescText(UiUtils.TempHum.getCentTempDesc(mWorkState.getTemp()));
                    showShortMsgTips(ThemeManager.getString(R.string.bsvw_comm_fail));
                }
            }
        } else {
            // While off, any progress change is reverted to the stored temperature and a power-off
            // tip is shown, whether or not the user caused it.
            progressView.setProgress(mWorkState.getTemp());
            showShortMsgTips(ThemeManager.getString(R.string.cmac_tip_power_off));
        }
    }
}
