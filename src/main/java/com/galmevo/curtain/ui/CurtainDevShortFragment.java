/*
 * Shortcut screen that shows a curtain's position on a progress bar in steps of ten percent.
 * updateDev caches the percent from valid curtain data, and refreshDevPageUi shows it at bar
 * position percent/10. onProgress turns a bar position back into a percent and updates the
 * description. When the user drags, it also sends that percent as the new location. For example,
 * percent 47 shows at position 4 because of integer division, and dragging to 6 sends 60.
 */
package com.galmevo.curtain.ui;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.shortcut.DevShortProgressFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.curtain.theme.CurtainThemeProvider;
import com.galmevo.view.progress.ColorfulProgressView;

/**
 * @desc : 窗帘设备快捷方式界面
 */
public class CurtainDevShortFragment extends DevShortProgressFragment {

    private CurtainDev mCurtainDev;
    private int mPercent;
    private ColorfulProgressView mProgressView;

    /**
     * 指定窗帘以 10% 为基本单位, 例如: 窗帘百分比最大为 100, 那么窗帘的 range 就为 10
     */
    private static final int RATE_CURTAIN_PERCENT = 10;

    @Override
    protected void initProgressParams(ColorfulProgressView progress) {
        mProgressView = progress;
        progress.setIconDrawableRes(R.drawable.crtn_colorful_short_left,
                R.drawable.crtn_colorful_short_right);
        // The bar has 11 positions, 0 to 10, each worth RATE_CURTAIN_PERCENT points.
        progress.setLimit(0, RATE_CURTAIN_PERCENT);
        progress.setShaderColors(new int[]{
                ThemeManager.getColor(R.color.crtn_prog_start),
                ThemeManager.getColor(R.color.crtn_prog_center),
                ThemeManager.getColor(R.color.crtn_prog_end)});
        // The end icon tint is the theme's offline background color, falling back to the curtain
        // icon end color.
        progress.setIconTintColor(ThemeManager.getColor(R.color.crtn_prog_icon_start),
                UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_bg_offline,
                        ThemeManager.getColor(R.color.crtn_prog_icon_end)));
        progress.setNormalBackgroundColor(UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_text_set, 0xFFFFFFFF));
    }

    @Override
    protected boolean updateDev(@NonNull BaseDev baseDev) {
        if (baseDev instanceof CurtainDev) {
            mCurtainDev = (CurtainDev) baseDev;
            ClibCurtain curtain = mCurtainDev.getCurtainData();
            if (curtain != null && curtain.isTypeDataValid()) {
                mPercent = curtain.getPercent();
                return true;
            }
        }
        // Returns false when the device is not a curtain or its data is missing or invalid,
        // leaving mPercent at its previous value.
        return false;
    }

    @Override
    public void onProgress(ColorfulProgressView progress, int value, boolean isFromUser) {
        // Position 7 becomes 70; with the bar limited to 10 the result is at most 100 and fits the
        // byte cast below.
        int localPercent = value * RATE_CURTAIN_PERCENT;
        // The description updates on every progress callback, whether or not the user made it.
        setDevDesc(UiUtils.TempHum.getHumDesc((float) localPercent));

        if (isFromUser) {
            int ret = mCurtainDev.curtainSetLocation((byte) localPercent);
            // A return of 0 counts as success and shows the new percent; any other code shows the
            // failure text.
            if (ret == 0) {
                showShortMsgTips(UiUtils.TempHum.getHumDesc((float) localPercent));
            } else {
                showShortMsgTips(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
        }
    }

    @Override
    protected void refreshDevPageUi() {
        setDevDesc(UiUtils.TempHum.getHumDesc(mPercent));
        // Integer division drops the remainder, so 47 percent is shown at position 4.
        mProgressView.setProgress(mPercent / RATE_CURTAIN_PERCENT);

        // The shadow color is read again on each refresh, so it follows the current theme style.
        setProgressShadowColor(CurtainThemeProvider.getProvider().getDevShortProgressShadowColor());
    }
}
