/*
 * Drives the short control panel for a McbWukongSlave: a temperature progress bar from 16 to 30, a
 * top mode icon and text, and three bottom buttons for wind speed, power and wind direction.
 * updateDev caches the device and its work state. Clicks, progress callbacks and refreshDevPageUi
 * use those cached objects without a null check, so updateDev must have returned true before them.
 * Each button sends a command, treats a return of 0 as success, shows a short tip and redraws.
 * Colors and backgrounds follow the mode and power state, with CommonAirconProvider supplying the
 * off and disabled looks.
 */
package com.galmevo.mnwk.ui;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.shortcut.DevShortProgressFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.theme.CommonAirconProvider;
import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkWorkStat;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.view.progress.ColorfulProgressView;

/**
 * <pre>
 *     desc   : 触屏悟空的主页面底部快捷页面
 * </pre>
 */
public class McbWukongDevShortFragment extends DevShortProgressFragment {
    /**
     * Set in initField; source of the off, disabled and shadow colors and shapes.
     */
    private CommonAirconProvider mProvider = null;
    private McbWukongSlave mMcbWukongDev;
    private ColorfulProgressView mProgressView;
    /**
     * Taken from the device in updateDev; every state read in this class goes through this object.
     */
    private ClibMcbWkWorkStat mWorkState;

    @Override
    protected void initField() {
        super.initField();
        mProvider = CommonAirconProvider.getProvider();
    }

    @Override
    protected void initProgressParams(ColorfulProgressView progressView) {
        mProgressView = progressView;
        // 默认显示的就是16-30°C的温度
        mProgressView.setLimit(16, 30);
        // The unfilled track color comes from the theme, with -1 as the default.
        mProgressView.setNormalBackgroundColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_text_set, -1));
    }

    @Override
    protected boolean updateDev(@NonNull BaseDev dev) {
        // A dev of another class leaves the device and state cached earlier in place, so the
        // result then reflects those.
        if(dev instanceof McbWukongSlave) {
            mMcbWukongDev = (McbWukongSlave) dev;
            mWorkState = mMcbWukongDev.getWorkStat();
        }
        return mMcbWukongDev != null && mWorkState != null;
    }

    /**
     * Toggles power by sending the inverse of the cached on/off. Only on a 0 return does it update
     * the local power and pick the tip from getOnoff, read after that update. A nonzero return
     * falls through to the parent handler with no tip or redraw here.
     */
    @Override
    protected boolean onClickCenter() {
        // 设置开关
        int ret = mMcbWukongDev.setPower(!mWorkState.getOnoff());
        // 判断是否设置成功
        if (ret == 0) {
            // 设置状态后更新本地工作状态
            mMcbWukongDev.changeLocalPower(!mWorkState.getOnoff());
            if(mWorkState.getOnoff()) {
                showShortMsgTips(ThemeManager.getString(R.string.cmac_power_on));
            } else {
                showShortMsgTips(ThemeManager.getString(R.string.cmac_power_off));
            }

            refreshDevPageUi();
            return true;
        } else {
            return super.onClickCenter();
        }
    }

    /**
     * Works only while powered on: calls changeNextWind, then sends the wind read from the work
     * state and, on a 0 return, shows its description. When off, it shows the powered-off tip and
     * defers to the parent handler.
     */
    @Override
    protected boolean onClickLeft() {
        // 判断开关状态
        if (mWorkState.getOnoff()) {
            // 切换风速
            mMcbWukongDev.changeNextWind();
            // 设置风速
            int ret = mMcbWukongDev.setWind(mWorkState.getWind());
            if(ret == 0) {
                showShortMsgTips(AcUiUtil.parseWindDesc(mWorkState.getWind()));
            } else {
                // On failure, writes the device's wind plus one into the work state, wrapping past
                // 3 to 0: a device wind of 3 gives 4, which is stored as 0.
                int curWindIdx = mMcbWukongDev.getWind() + 1;
                int nextWindIdx = curWindIdx > 3 ? 0 : curWindIdx;
                mWorkState.setWind((byte)nextWindIdx);
                showShortMsgTips(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
            refreshDevPageUi();
            return true;
        } else {
            // wrn: 通过Tips提示当前设备处于关闭状态
            showShortMsgTips(ThemeManager.getString(R.string.cmac_tip_power_off));
            return super.onClickLeft();
        }
    }

    /**
     * Same flow as onClickLeft, applied to wind direction.
     */
    @Override
    protected boolean onClickRight() {
        // 判断开关状态
        if(mWorkState.getOnoff()) {
            // 切换风向
            mMcbWukongDev.changeNextWindDirect();

            // 设置风向
            int ret = mMcbWukongDev.setWindDirect(mWorkState.getWindDirect());
            if(ret == 0) {
                showShortMsgTips(AcUiUtil.parseWindDirShortDesc(mWorkState.getWindDirect()));
            } else {
                // A failed send calls changeNextWindDirect once more before the failure tip.
                mMcbWukongDev.changeNextWindDirect();
                showShortMsgTips(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
            refreshDevPageUi();
            return true;
        } else {
            // wrn: 通过Tips提示当前设备处于关闭状态
            showShortMsgTips(ThemeManager.getString(R.string.cmac_tip_power_off));
            return super.onClickRight();
        }
    }

    /**
     * Redraws every part from the cached work state; the bottom buttons take their background from
     * getBottomBgRid, where true selects the disabled shape.
     */
    @Override
    protected void refreshDevPageUi() {
        // 计算温度描述文本与设置
        if (mWorkState.getOnoff()) {
            // When on, the top text shows the temperature; when off, it shows the power-off text
            // and the bar is disabled.
            setTopDescText(UiUtils.TempHum.getCentTempDesc(mWorkState.getTemp()));
            mProgressView.setEnabled(true);
        } else {
            setTopDescText(ThemeManager.getString(R.string.cmac_power_off));
            mProgressView.setEnabled(false);
        }

        setDevBattery(mMcbWukongDev.getBattery());

        // 进度条
        mProgressView.setProgress(mWorkState.getTemp());

        // 模式图标
        setTopIconRid(getModeIconRid(mWorkState.getMode()));

        // 底部左侧为风速信息
        setBottomLeftRid(getWindIconRid(), getBottomBgRid(false));
        // The wind icon stays white when on and takes the provider's off color when off.
        setBottomLeftColorFilter(mWorkState.getOnoff() ? Color.WHITE : mProvider.getModeOffFilterColor());

        // 底部中间为开关
        setBottomCenterRid(R.drawable.bsvw_colorful_short_power,
                getBottomBgRid(!mWorkState.getOnoff()));
        // 关闭时，图标颜色为背景色
        setBottomCenterColorFilter(mWorkState.getOnoff() ? Color.WHITE :
                UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_bg_set, Color.WHITE));

        // 底部右侧为风向控制
        setBottomRightRid(getWindDirIconRid(),
                getBottomBgRid(mWorkState.getOnoff() && mWorkState.getWindDirect() != 0));
        // The order matters here: this line sets white or the off color, and the next block
        // replaces it with the theme background color when the device is on with a nonzero wind
        // direction, the same case that passes true for the background above.
        setBottomRightColorFilter(!mWorkState.getOnoff() ? mProvider.getModeOffFilterColor() : Color.WHITE);
        // 开机且风向控制开启时，图标颜色为背景色
        if (mWorkState.getOnoff() && mWorkState.getWindDirect() != 0) {
            setBottomRightColorFilter(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_bg_set, Color.BLACK));
        }

        // 进度条渐变色
        setProgressShader();
    }

    /**
     * Wind values 0 to 3 map to the auto, high, mid and low icons, each with a disabled variant
     * when off; any other value returns 0.
     */
    private int getWindIconRid() {
        int windIconRid = 0;

        switch (mWorkState.getWind()) {
            case 0:
                windIconRid = mWorkState.getOnoff() ? R.drawable.cmac_colorful_short_wind_auto :
                        R.drawable.cmac_colorful_short_wind_auto_disable;
                break;
            case 1:
                windIconRid = mWorkState.getOnoff() ? R.drawable.cmac_colorful_short_wind_high :
                        R.drawable.cmac_colorful_short_wind_high_disable;
                break;
            case 2:
                windIconRid = mWorkState.getOnoff() ? R.drawable.cmac_colorful_short_wind_mid :
                        R.drawable.cmac_colorful_short_wind_mid_disable;
                break;
            case 3:
                windIconRid = mWorkState.getOnoff() ? R.drawable.cmac_colorful_short_wind_low :
                        R.drawable.cmac_colorful_short_wind_low_disable;
                break;
        }

        return windIconRid;
    }

    private int getWindDirIconRid() {
        return mWorkState.getOnoff() ? R.drawable.cmac_colorful_short_wind_dir :
                R.drawable.cmac_colorful_short_wind_dir_disable;
    }

    /**
     * When on, modes 0 to 4 each pick a start and end color pair; a mode outside that range leaves
     * shaderColors null and skips every color and shadow update below. When off, the provider's
     * off colors are used.
     */
    private void setProgressShader() {
        int[] shaderColors = null;

        if(mWorkState.getOnoff()) {
            switch (mWorkState.getMode()) {
                case 0:
                    shaderColors = new int[]{
                            ThemeManager.getColor(R.color.cmac_prog_mode_auto_start),
                            ThemeManager.getColor(R.color.cmac_prog_mode_auto_end),
                    };
                    break;
                case 1:
                    shaderColors = new int[]{
                            ThemeManager.getColor(R.color.cmac_prog_mode_cold_start),
                            ThemeManager.getColor(R.color.cmac_prog_mode_cold_end),
                    };
                    break;
                case 2:
                    shaderColors = new int[]{
                            ThemeManager.getColor(R.color.cmac_prog_mode_aref_start),
                            ThemeManager.getColor(R.color.cmac_prog_mode_aref_end),
                    };
                    break;
                case 3:
                    shaderColors = new int[]{
                            ThemeManager.getColor(R.color.cmac_prog_mode_wind_start),
                            ThemeManager.getColor(R.color.cmac_prog_mode_wind_end),
                    };
                    break;
                case 4:
                    shaderColors = new int[]{
                            ThemeManager.getColor(R.color.cmac_prog_mode_hot_start),
                            ThemeManager.getColor(R.color.cmac_prog_mode_hot_end),
                    };
                    break;
            }
        } else {
            shaderColors = mProvider.getModeOffShaderColors();
        }

        if (shaderColors != null) {
            mProgressView.setShaderColors(shaderColors);
            // The unable color is set to the provider's off colors on every call that gets this
            // far.
            mProgressView.setUnableColor(mProvider.getModeOffShaderColors());
            setShadowColor(mProvider.getModeShadowColor(
                    mWorkState.getOnoff(), mWorkState.getMode()));
            setProgressShadowColor(mProvider.getModeProgressShadowColor(
                    mWorkState.getOnoff(), mWorkState.getMode()));
            // 风向控制开启时，设置右侧图标阴影颜色
            if (mWorkState.getOnoff() && mWorkState.getWindDirect() != 0) {
                // The right shadow is set only when the device is on with a nonzero wind
                // direction.
                setRightShadowColor(mProvider.getModeWindDirShadowColor());
            }
        }
    }

    /**
     * Returns 0 when off or for a mode outside 0 to 4; the mode argument is read only when on.
     */
    private int getModeIconRid(byte mode) {
        int iconRid = 0;

        if(mWorkState.getOnoff()) {
            switch (mode) {
                case 0:
                    iconRid = R.drawable.cmac_colorful_short_mode_auto;
                    break;
                case 1:
                    iconRid = R.drawable.cmac_colorful_short_mode_cold;
                    break;
                case 2:
                    iconRid = R.drawable.cmac_colorful_short_mode_aeration;
                    break;
                case 3:
                    iconRid = R.drawable.cmac_colorful_short_mode_wind;
                    break;
                case 4:
                    iconRid = R.drawable.cmac_colorful_short_mode_hot;
                    break;
            }
        }

        return iconRid;
    }

    /**
     * Passing true always gives the disabled shape; otherwise an on device gets its mode's round
     * shape (the disabled shape for unknown modes) and an off device gets the off shape.
     */
    private int getBottomBgRid(boolean disable) {
        int bgRid = 0;

        if(disable) {
            bgRid = mProvider.getModeDisableShapeRid();
        } else if(mWorkState.getOnoff()) {
            switch (mWorkState.getMode()) {
                case 0:
                    bgRid = R.drawable.cmac_shape_round_mode_auto;
                    break;
                case 1:
                    bgRid = R.drawable.cmac_shape_round_mode_cold;
                    break;
                case 2:
                    bgRid = R.drawable.cmac_shape_round_mode_aref;
                    break;
                case 3:
                    bgRid = R.drawable.cmac_shape_round_mode_wind;
                    break;
                case 4:
                    bgRid = R.drawable.cmac_shape_round_mode_hot;
                    break;
                default:
                    bgRid = mProvider.getModeDisableShapeRid();
            }
        } else {
            bgRid = mProvider.getModeOffShapeRid();
        }

        return bgRid;
    }

    /*******************************************************************************************
     ************************************** 进度回调 **********************************************
     ******************************************************************************************/
    @Override
    public void onProgress(ColorfulProgressView progressView, int progress, boolean isTouch) {
        // 开机状态下才允许调节温度
        if(mWorkState.getOnoff()) {
            // The value lies between 16 and 30 by the limit set in initProgressParams; while on,
            // the top text follows it whether or not the change came from touch, but only a touch
            // sends it to the device.
            String centTempDesc = UiUtils.TempHum.getCentTempDesc(progress);
            setTopDescText(centTempDesc);

            // 非触摸不调用设置接口
            if (isTouch) {
                // 设置温度
                int ret = mMcbWukongDev.setTemp((byte) progress);
                // 判断设置是否成功
                if (ret == 0) {
                    // On success the local temperature is updated and the tip joins the mode text
                    // and the new temperature text with a space.
                    mMcbWukongDev.changeLocalTemp((byte) progress);
                    showShortMsgTips(AcUiUtil.parseModeDesc(mWorkState.getMode()) + " " + centTempDesc);
                } else {
                    // On failure the bar and top text go back to the temperature held in the work
                    // state.
                    progressView.setProgress(mWorkState.getTemp());
                    setTopDescText(UiUtils.TempHum.getCentTempDesc(mWorkState.getTemp()));
                    showShortMsgTips(ThemeManager.getString(R.string.bsvw_comm_fail));
                }
            }
        } else {
            // While off, the bar snaps back to the stored temperature, so dragging has no lasting
            // effect.
            progressView.setProgress(mWorkState.getTemp());
            showShortMsgTips(ThemeManager.getString(R.string.cmac_tip_power_off));
        }
    }
}
