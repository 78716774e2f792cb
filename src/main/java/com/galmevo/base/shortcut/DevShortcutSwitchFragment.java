/*
 * Builds a device shortcut panel with one power switch and up to three state icon/text pairs,
 * keeping the power state locally in mPowerOn. updateDev stores the device and reloads the state
 * from the subclass's isPowerOn. refreshDevPageUi then redraws the state row from the subclass's
 * icon and text arrays and styles the switch's image, tint, background and shadow for on or off. A
 * tap on the switch asks the subclass to drive the device to the opposite state and flips mPowerOn
 * only when that call returns 0. For a WifiDev that reports it can upgrade, a refresh also
 * installs a listener that starts the upgrade and closes the page.
 */
package com.galmevo.base.shortcut;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.widget.ShadowLayout;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 通用设备快捷控制页面，带有开关按钮及最多三个状态图标。
 * <p>支持多种设备使用。
 * <p>使用者需实现相关抽象方法 isPowerOn()、
 *                           showControlResult(boolean)、
 *                           getStateDrawableRids(boolean)、
 *                           getStateDescTexts(boolean)、
 *                           ctrlPower(boolean)。
 *
 */
public abstract class DevShortcutSwitchFragment extends CmpgDevShortFragment {

    /**
     * Last device passed to updateDev. It is null until then, and the instanceof checks below give
     * false for null.
     */
    protected BaseDev       mBaseDev;

    /**
     * Local power state: false until updateDev, and changed only by updateDev or a successful
     * switch tap.
     */
    private boolean         mPowerOn = false;

    /**
     * Hidden as a whole when the state arrays cannot be paired.
     */
    private LinearLayout    mLlStateContainer;

    private LinearLayout    mLlStateLeft;
    private LinearLayout    mLlStateCenter;
    private LinearLayout    mLlStateRight;

    private ImageView       mImgVStateLeft;
    private ImageView       mImgVStateCenter;
    private ImageView       mImgVStateRight;

    private ImageView       mImgVSwitch;
    private ShadowLayout    mShadowSwitch;

    private TextView        mTxtStateLeft;
    private TextView        mTxtStateCenter;
    private TextView        mTxtStateRight;

    @Override
    protected boolean onClickChildView(View v) {
        if (v == mImgVSwitch) {
            // The target is the opposite of the current state. For example, when mPowerOn is
            // false, ctrlPower(true) is called; a 0 return sets mPowerOn to true before
            // showControlResult and the redraw. Any other return leaves the state and UI unchanged
            // and only shows a failure tip.
            int ret = ctrlPower(!mPowerOn);
            if (ret == 0) {
                mPowerOn = !mPowerOn;
                showControlResult(mPowerOn);
                refreshDevPageUi();
            } else {
                showShortMsgTips(ThemeManager.getString(R.string.bsvw_comm_ctrl_failure_tips));
            }
            // A switch tap returns true whether or not the control succeeded.
            return true;
        }
        return false;
    }

    @Override
    protected boolean updateDev(@NonNull BaseDev baseDev) {
        // The device is stored before isPowerOn() runs, so a subclass implementation can read
        // mBaseDev.
        mBaseDev = baseDev;
        mPowerOn = isPowerOn();
        return true;
    }

    /**
     * 获取开启状态时背景drawable id
     *
     * @return 返回开启状态时背景drawable id
     */
    @DrawableRes
    protected int getPowerOnShapeRid() {
        return R.drawable.bsvw_shape_state_round_blue;
    }

    /**
     * 获取开关图标资源id
     *
     * @param powerOn 开关状态
     * @return 图标
     */
    @DrawableRes
    protected int getPowerDrawableRid(boolean powerOn) {
        // The default ignores powerOn and gives the same icon for both states; refreshDevPageUi
        // shows the state through tint, background and shadow.
        return R.drawable.bsvw_colorful_short_power_80;
    }

    @Override
    protected boolean createDevChildView(@NonNull LinearLayout containerView) {
        View contentView = View.inflate(getContext(), R.layout.bsvw_layout_dev_short_switch, containerView);

        mLlStateContainer = (LinearLayout) contentView.findViewById(R.id.ll_state_container);

        mLlStateLeft = (LinearLayout) contentView.findViewById(R.id.ll_state_left);
        mImgVStateLeft = (ImageView) contentView.findViewById(R.id.imgv_state_left);
        mTxtStateLeft = (TextView) contentView.findViewById(R.id.txt_state_left);

        mLlStateCenter = (LinearLayout) contentView.findViewById(R.id.ll_state_center);
        mImgVStateCenter = (ImageView) contentView.findViewById(R.id.imgv_state_center);
        mTxtStateCenter = (TextView) contentView.findViewById(R.id.txt_state_center);

        mLlStateRight = (LinearLayout) contentView.findViewById(R.id.ll_state_right);
        mImgVStateRight = (ImageView) contentView.findViewById(R.id.imgv_state_right);
        mTxtStateRight = (TextView) contentView.findViewById(R.id.txt_state_right);

        mShadowSwitch = (ShadowLayout) contentView.findViewById(R.id.shadow_short_ctrl_switch);
        mImgVSwitch = (ImageView) contentView.findViewById(R.id.btn_ctrl_switch);

        // Only the switch is registered, matching the single check in onClickChildView.
        setOnClickListener(mImgVSwitch);

        return true;
    }

    @Override
    protected void refreshDevPageUi() {
        // Both arrays are fetched for the current state and paired by index: icon i goes with text
        // i.
        int[] drawableRids = getStateDrawableRids(mPowerOn);
        String[] descTexts = getStateDescTexts(mPowerOn);

        // If either array is empty by SysUtils.Arrays.isEmpty, or the lengths differ, the whole
        // state row is hidden instead of filling slots with mismatched icons and text.
        if (SysUtils.Arrays.isEmpty(drawableRids)
                || SysUtils.Arrays.isEmpty(descTexts)
                || drawableRids.length != descTexts.length) {
            mLlStateContainer.setVisibility(View.GONE);
        } else {
            mLlStateContainer.setVisibility(View.VISIBLE);
            // Slots fill left to right. For example, two entries show left and center and hide
            // right, and entries beyond the third are ignored.
            if (drawableRids.length > 0) {
                mLlStateLeft.setVisibility(View.VISIBLE);
                mImgVStateLeft.setImageResource(drawableRids[0]);
                mTxtStateLeft.setText(descTexts[0]);
            }

            if (drawableRids.length > 1) {
                mLlStateCenter.setVisibility(View.VISIBLE);
                mImgVStateCenter.setImageResource(drawableRids[1]);
                mTxtStateCenter.setText(descTexts[1]);
            } else {
                // Hidden explicitly so that a slot filled by an earlier refresh with a longer
                // array does not keep stale content.
                mLlStateCenter.setVisibility(View.GONE);
            }

            if (drawableRids.length > 2) {
                mLlStateRight.setVisibility(View.VISIBLE);
                mImgVStateRight.setImageResource(drawableRids[2]);
                mTxtStateRight.setText(descTexts[2]);
            } else {
                mLlStateRight.setVisibility(View.GONE);
            }
        }

        mImgVSwitch.setImageResource(getPowerDrawableRid(mPowerOn));
        // On uses a plain white tint via setColorFilter(int). Off uses the theme's background
        // color with SRC_IN, with white passed as the default.
        if (mPowerOn) {
            mImgVSwitch.setColorFilter(Color.WHITE);
        } else {
            mImgVSwitch.setColorFilter(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_bg_set, Color.WHITE), PorterDuff.Mode.SRC_IN);
        }

        // State icons are tinted or cleared only when isPowerOffDisableState() returns true.
        // Clearing them on power-on undoes the dimming applied while off.
        if (mPowerOn) {
            if (isPowerOffDisableState()) {
                mImgVStateLeft.clearColorFilter();
                mImgVStateCenter.clearColorFilter();
                mImgVStateRight.clearColorFilter();
            }
            mImgVSwitch.setBackgroundResource(getPowerOnShapeRid());
        } else {
            if (isPowerOffDisableState()) {
                mImgVStateLeft.setColorFilter(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_bg_offline_icon, 0x33000000));
                mImgVStateCenter.setColorFilter(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_bg_offline_icon, 0x33000000));
                mImgVStateRight.setColorFilter(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_bg_offline_icon, 0x33000000));
            }
            mImgVSwitch.setBackgroundResource(BsvwThemeProvider.getProvider().getDisableBtnDrawable());
        }

        if (mPowerOn) {
            // On uses getPowerOnShadowColor; off uses the transparent color so the switch shows no
            // shadow.
            mShadowSwitch.setShadowColor(getPowerOnShadowColor());
        } else {
            mShadowSwitch.setShadowColor(ThemeManager.getColor(R.color.comm_transparent));
        }

        // Checked on every refresh, so the listener is installed once the device is a WifiDev that
        // reports canUpgrade().
        if (mBaseDev instanceof WifiDev && ((WifiDev) mBaseDev).canUpgrade()) {
            setUpgradeListener(mUpgradeListener);
        }
    }

    /**
     * Created with the fragment instance. It rechecks the type at click time because updateDev can
     * replace mBaseDev after the listener is installed.
     */
    private View.OnClickListener mUpgradeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mBaseDev instanceof WifiDev) {
                int ret = ((WifiDev) mBaseDev).upgrade();
                // A 0 return finishes the page and then shows the updating toast. Any other value
                // leaves the page open with a failure tip.
                if (ret == 0) {
                    finish();
                    AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_config_dev_updating));
                } else {
                    showShortMsgTips(ThemeManager.getString(R.string.bsvw_comm_fail));
                }
            }
        }
    };

    /**
     * 关闭电源时状态图标是否置灰
     *
     * @return true 置灰
     */
    protected boolean isPowerOffDisableState() {
        // The default false leaves the state icons untinted in both power states.
        return false;
    }

    /**
     * 开启状态时阴影颜色
     *
     * @return 阴影颜色
     */
    protected int getPowerOnShadowColor() {
        // Default shadow color resolved from the theme provider's main shadow color resource.
        return ThemeManager.getColor(BsvwThemeProvider.getProvider().getMainColorShadowColor());
    }

    /**
     * 判断设备是否为开启状态的逻辑(主要用于刷新UI)
     *
     * @return 返回设备是否打开
     */
    protected abstract boolean isPowerOn();

    /**
     * 显示控制结果
     *
     * @param mPowerOn 设备当前状态
     */
    protected abstract void showControlResult(boolean mPowerOn);

    /**
     * 开关的控制逻辑
     *
     * @param isPowerOn 控制状态
     *
     * @return 返回控制结果
     *         0 控制正常
     *         非0 控制异常
     */
    protected abstract int ctrlPower(boolean isPowerOn);

    /**
     * 获取每一种状态默认显示的图标
     * @return 图标数组
     */
    @Nullable
    protected abstract int[] getStateDrawableRids(boolean mPowerOn);

    /**
     * 获取每一种状态的阐述语
     * @return 阐述语数组
     */
    @Nullable
    protected abstract String[] getStateDescTexts(boolean mPowerOn);
}
