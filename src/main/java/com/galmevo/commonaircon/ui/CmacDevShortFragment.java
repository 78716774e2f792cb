/*
 * Shortcut page for an air conditioner: a temperature dial plus three bottom buttons for wind
 * speed (left), power (center) and wind direction (right). showThisPage packs the device interface
 * into the argument Bundle, and initField reads it back, prepares its data and takes the control
 * interface from it. A button press or the end of a dial drag sends a command through mAcCtrlImpl;
 * only when that call returns 0 is the matching local value changed in mAcShortImpl.
 * refreshDevPageUi then redraws the text, icons, backgrounds and dial gradient from mAcShortImpl's
 * power, mode, wind and temperature values.
 */
package com.galmevo.commonaircon.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.base.shortcut.DevShortProgressFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.R;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.commonaircon.impl.AcDevShortInterface;
import com.galmevo.commonaircon.theme.CommonAirconProvider;
import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.view.progress.ColorfulProgressView;

public class CmacDevShortFragment extends DevShortProgressFragment {
    /**
     * Device state read from the arguments in initField; stays null if the key is absent, and
     * initDatas then returns false.
     */
    private AcDevShortInterface mAcShortImpl;
    /**
     * Taken from mAcShortImpl.getAcCtrl(); each of its set calls is treated as successful only
     * when it returns 0.
     */
    private AcCtrlInterface     mAcCtrlImpl;
    /**
     * Assigned in initProgressParams; refreshDevPageUi and setProgressShader dereference it, so
     * they expect that call to have run first.
     */
    private ColorfulProgressView mProgressView;
    private CommonAirconProvider mProvider = null;

    /**
     * Bundle key shared by showThisPage, which writes the interface, and initField, which reads it
     * back.
     */
    private static final String KEY_AC_SHORT = "ac.short";

    /**
     * Opens nothing when impl.isValid() is false; otherwise passes the device handle under
     * "bf.k.handle" alongside the serialized interface.
     */
    public static void showThisPage(@NonNull BaseFragment fragment,
                                    AcDevShortInterface impl) {
        // 设备数据有效
        if (impl.isValid()) {
            Bundle args = new Bundle();
            args.putInt("bf.k.handle", impl.getDevData().getHandle());
            args.putSerializable(KEY_AC_SHORT, impl);
            CmpgDevShortFragment.showThisPage(fragment, args, CmacDevShortFragment.class);
        }
    }

    @Override
    protected void initField() {
        super.initField();

        // createData is called on the read-back object before getAcCtrl is asked for the control
        // interface.
        mAcShortImpl = (AcDevShortInterface) mExtra.getSerializable(KEY_AC_SHORT);
        if (mAcShortImpl != null) {
            mAcShortImpl.createData();
            mAcCtrlImpl = mAcShortImpl.getAcCtrl();
        }

        mProvider = CommonAirconProvider.getProvider();
    }

    @Override
    protected boolean initDatas() {
        // Short-circuit order means super.initDatas runs only when the interface is present and
        // valid.
        return mAcShortImpl != null && mAcShortImpl.isValid() && super.initDatas();
    }

    /**
     * Ignores the incoming device and always reports success.
     */
    @Override
    protected boolean updateDev(@NonNull BaseDev dev) {
        return true;
    }

    @Override
    protected void initProgressParams(ColorfulProgressView progress) {
        mProgressView = progress;
        // The dial spans 16 to 30; onProgress receives values in this range and casts them to byte
        // for setTemp.
        mProgressView.setLimit(16, 30);

        int unAbleColor = UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_text_set, Color.WHITE);
        mProgressView.setNormalBackgroundColor(unAbleColor);
    }

    @Override
    protected boolean onClickCenter() {
        // Requests the opposite of the current power. Only on a 0 result is the local flag
        // flipped, so the getPower check below reads the new state: powered off, setPower(true)
        // returns 0, changeLocalPower(true), and the power-on tip is shown. Any other result skips
        // the tip and the refresh, and the base class handles the click.
        int ret = mAcCtrlImpl.setPower(!mAcShortImpl.getPower());
        if (ret == 0) {
            // 更新本地属性
            mAcShortImpl.changeLocalPower(!mAcShortImpl.getPower());
            if (mAcShortImpl.getPower()) {
                showShortMsgTips(ThemeManager.getString(R.string.cmac_power_on));
            } else {
                showShortMsgTips(ThemeManager.getString(R.string.cmac_power_off));
            }

            refreshDevPageUi();
            return true;
        }

        return super.onClickCenter();
    }

    @Override
    protected boolean onClickLeft() {
        // Acts only while powered. On a failed command the local speed is kept, but the page is
        // still refreshed and the click is consumed.
        if (mAcShortImpl.getPower()) {
            // 已开启，控制风速
            byte next = mAcShortImpl.getNextWindSpeed();
            int ret = mAcCtrlImpl.setWind(next);
            if (ret == 0) {
                // 更新本地属性
                mAcShortImpl.changeLocalWindSpeed(next);

                showShortMsgTips(AcUiUtil.parseWindDesc(next));

            } else {
                showShortMsgTips(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
            refreshDevPageUi();
            return true;
        }

        showShortMsgTips(ThemeManager.getString(R.string.cmac_tip_power_off));
        return super.onClickLeft();
    }

    @Override
    protected boolean onClickRight() {
        // Same pattern as the left button, applied to wind direction with setWindDirect.
        if (mAcShortImpl.getPower()) {
            // 已开启，开始控制风向
            byte next = mAcShortImpl.getNextWindDirect();
            int ret = mAcCtrlImpl.setWindDirect(next);
            if (ret == 0) {
                // 更新本地属性
                mAcShortImpl.changeLocalWindDirect(next);

                showShortMsgTips(AcUiUtil.parseWindDirShortDesc(next));

            } else {
                showShortMsgTips(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
            refreshDevPageUi();
            return true;
        }

        showShortMsgTips(ThemeManager.getString(R.string.cmac_tip_power_off));
        return super.onClickRight();
    }

    @Override
    protected void refreshDevPageUi() {
        //刷新文本描述
        if (mAcShortImpl.getPower()) {
            // 已开启
            String temp = UiUtils.TempHum.getCentTempDesc(mAcShortImpl.getTemp());
            setTopDescText(temp);
            mProgressView.setEnabled(true);
        } else {
            // 未开启
            setTopDescText(ThemeManager.getString(R.string.cmac_power_off));
            mProgressView.setEnabled(false);
        }

        // 设置移动电量，-1 表示无电量信息
        byte battery = mAcShortImpl.getBatttery();
        if (battery != -1) {
            setDevBattery(battery);
        }

        // Set even when powered off, so the disabled dial still shows the last stored temperature.
        mProgressView.setProgress(mAcShortImpl.getTemp());
        // getModeIconRid returns 0 when powered off.
        setTopIconRid(getModeIconRid(mAcShortImpl.getMode()));

        // Passing false still yields the power-off shape when the unit is off, because
        // getBottomBgRid checks power itself.
        setBottomLeftRid(getWindIconRid(), getBottomBgRid(false));
        setBottomLeftColorFilter(mAcShortImpl.getPower()
                ? Color.WHITE : mProvider.getModeOffFilterColor());

        // Passing !getPower() makes the center background use the disable shape when off and the
        // mode shape when on.
        setBottomCenterRid(R.drawable.bsvw_colorful_short_power,
                getBottomBgRid(!mAcShortImpl.getPower()));
        setBottomCenterColorFilter(mAcShortImpl.getPower() ? Color.WHITE :
                UiShareData.sThemeManager.
                        getColor(R.styleable.CustomTheme_color_bg_set, Color.WHITE));

        // The right button gets a mode background only when powered and the wind direction is
        // nonzero; a direction of 0 shows the disable shape even while on.
        setBottomRightRid(getWindDirIconRid(),
                getBottomBgRid(mAcShortImpl.getPower() && mAcShortImpl.getWindDirect() != 0));
        setBottomRightColorFilter(mAcShortImpl.getPower() ? Color.WHITE : mProvider.getModeOffFilterColor());
        // Must follow the previous filter call: it overrides the white filter with the theme
        // background color when the right button is active.
        if (mAcShortImpl.getPower() && mAcShortImpl.getWindDirect() != 0) {
            setBottomRightColorFilter(
                    UiShareData.sThemeManager.
                            getColor(R.styleable.CustomTheme_color_bg_set, Color.BLACK));
        }

        // 刷新进度条渐变颜色
        setProgressShader();
    }

    /**
     * 获取风速图标
     */
    private int getWindIconRid() {
        // Speeds map 0 auto, 1 high, 2 mid, 3 low, each with a disabled variant when off; any
        // other value returns 0.
        int rid = 0;
        switch (mAcShortImpl.getWindSpeed()) {
            case 0:
                rid = mAcShortImpl.getPower() ?
                        R.drawable.cmac_colorful_short_wind_auto :
                        R.drawable.cmac_colorful_short_wind_auto_disable;
                break;

            case 1:
                rid = mAcShortImpl.getPower() ?
                        R.drawable.cmac_colorful_short_wind_high :
                        R.drawable.cmac_colorful_short_wind_high_disable;
                break;

            case 2:
                rid = mAcShortImpl.getPower() ?
                        R.drawable.cmac_colorful_short_wind_mid :
                        R.drawable.cmac_colorful_short_wind_mid_disable;
                break;

            case 3:
                rid = mAcShortImpl.getPower() ?
                        R.drawable.cmac_colorful_short_wind_low :
                        R.drawable.cmac_colorful_short_wind_low_disable;
                break;

            default:
                break;
        }
        return rid;
    }

    /**
     * 获取风向图标
     */
    private int getWindDirIconRid() {
        return mAcShortImpl.getPower() ?
                R.drawable.cmac_colorful_short_wind_dir :
                R.drawable.cmac_colorful_short_wind_dir_disable;
    }

    /**
     * 温度进度条颜色渐变
     */
    private void setProgressShader() {
        // Modes map 0 auto, 1 cold, 2 aref, 3 wind, 4 hot to a start/end color pair. An unknown
        // mode while powered leaves colors null, so no shader or shadow is updated at all.
        int[] colors = null;
        if (mAcShortImpl.getPower()) {
            switch (mAcShortImpl.getMode()) {
                case 0:
                    colors = new int[]{
                            ThemeManager.getColor(R.color.cmac_prog_mode_auto_start),
                            ThemeManager.getColor(R.color.cmac_prog_mode_auto_end)};
                    break;
                case 1:
                    colors = new int[]{
                            ThemeManager.getColor(R.color.cmac_prog_mode_cold_start),
                            ThemeManager.getColor(R.color.cmac_prog_mode_cold_end)};
                    break;
                case 2:
                    colors = new int[]{
                            ThemeManager.getColor(R.color.cmac_prog_mode_aref_start),
                            ThemeManager.getColor(R.color.cmac_prog_mode_aref_end)};
                    break;
                case 3:
                    colors = new int[]{
                            ThemeManager.getColor(R.color.cmac_prog_mode_wind_start),
                            ThemeManager.getColor(R.color.cmac_prog_mode_wind_end)};
                    break;
                case 4:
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

        if (colors != null) {
            mProgressView.setShaderColors(colors);

            int[] unableColor = mProvider.getModeOffShaderColors();
            mProgressView.setUnableColor(unableColor);
            // 文本、进度条阴影
            setShadowColor(mProvider.getModeShadowColor(mAcShortImpl.getPower(), mAcShortImpl.getMode()));
            setProgressShadowColor(mProvider.getModeProgressShadowColor(mAcShortImpl.getPower(), mAcShortImpl.getMode()));

            // The right-button shadow is set only under the same condition that gives that button
            // its mode background.
            if (mAcShortImpl.getPower() && mAcShortImpl.getWindDirect() != 0) {
                setRightShadowColor(mProvider.getModeWindDirShadowColor());
            }
        }
    }

    /**
     * 获取模式图标
     */
    private int getModeIconRid(byte mode) {
        // Returns 0 when off or for a mode outside 0 to 4; the mode-to-icon mapping matches the
        // one used for shaders and backgrounds.
        int rid = 0;

        if (!mAcShortImpl.getPower()) {
            return rid;
        }

        switch (mode) {
            case 1:
                rid = R.drawable.cmac_colorful_short_mode_cold;
                break;

            case 0:
                rid = R.drawable.cmac_colorful_short_mode_auto;
                break;

            case 2:
                rid = R.drawable.cmac_colorful_short_mode_aeration;
                break;

            case 3:
                rid = R.drawable.cmac_colorful_short_mode_wind;
                break;

            case 4:
                rid = R.drawable.cmac_colorful_short_mode_hot;
                break;

            default:
                break;
        }

        return rid;
    }

    /**
     * 获取底部按钮背景
     */
    private int getBottomBgRid(boolean isDisable) {
        // Starts from the disable shape, which is returned directly when isDisable is true and
        // also when powered with a mode outside 0 to 4. Powered with mode 4 gives
        // cmac_shape_round_mode_hot; powered off gives the provider's off shape.
        int rid = mProvider.getModeDisableShapeRid();

        if (isDisable) {
            // 要求禁用
            return rid;
        }

        // 未要求禁用
        if (mAcShortImpl.getPower()) {
            // 已开启，按照模式显示背景
            switch (mAcShortImpl.getMode()) {
                case 0:
                    rid = R.drawable.cmac_shape_round_mode_auto;
                    break;

                case 1:
                    rid = R.drawable.cmac_shape_round_mode_cold;
                    break;

                case 2:
                    rid = R.drawable.cmac_shape_round_mode_aref;
                    break;

                case 3:
                    rid = R.drawable.cmac_shape_round_mode_wind;
                    break;

                case 4:
                    rid = R.drawable.cmac_shape_round_mode_hot;
                    break;

                default:
                    break;
            }

        } else {
            // 未开启
            rid = mProvider.getModeOffShapeRid();
        }

        return rid;
    }

    @Override
    public void onProgress(ColorfulProgressView cpv, int progress, boolean isEnd) {
        // While dragging, only the top text follows the dial; the command is sent once, when isEnd
        // is true.
        if (mAcShortImpl.getPower()) {
            // 开机状态
            String temp = UiUtils.TempHum.getCentTempDesc(progress);
            setTopDescText(temp);

            // 进度条结束时下发指令
            if (isEnd) {
                // The progress value is cast to byte; values within the 16 to 30 dial range fit
                // unchanged.
                int ret = mAcCtrlImpl.setTemp((byte) progress);
                if (ret == 0) {
                    // 更新本地属性
                    mAcShortImpl.changeLocalTemp((byte) progress);
                    String prefix = AcUiUtil.parseModeDesc(mAcShortImpl.getMode());

                    showShortMsgTips(prefix + " " + temp);
                } else {
                    // On failure the dial and top text snap back to the stored temperature, so the
                    // page never shows an unconfirmed value.
                    cpv.setProgress(mAcShortImpl.getTemp());
                    // 刷新温度显示
                    temp = UiUtils.TempHum.getCentTempDesc(mAcShortImpl.getTemp());
                    setTopDescText(temp);

                    showShortMsgTips(ThemeManager.getString(R.string.bsvw_comm_fail));
                }
            }

        } else {
            // 关机状态
            // 还原进度条
            cpv.setProgress(mAcShortImpl.getTemp());
            showShortMsgTips(ThemeManager.getString(R.string.cmac_tip_power_off));
        }
    }
}
