/*
 * Binds the main device tile of the home list. The data object carries display text as
 * CharSequence, resource and color ids, up to three status icons, and label, upgrade and alarm
 * flags. The holder builds a label image span and an upgrade animation once in its constructor and
 * reuses both on every onBindView, which maps each field to its view and toggles that view's
 * visibility. The upgrade animation is started or stopped on each bind and cleared again in
 * onUnbindView, so the upgrade image does not keep animating after the holder is unbound.
 */
package com.galmevo.community.ui.home.data;

import android.graphics.PorterDuff;
import android.support.annotation.DrawableRes;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.theme.CmntyThemeProvider;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.span.VerticalImageSpan;
import com.galmevo.view.text.MediumBoldTextView;
import com.galmevo.view.widget.ShadowLayout;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyHomeDevItemData extends BaseHolderData {
    @DrawableRes
    public int mItemBg = 0;/* 背景资源 */
    @DrawableRes
    public int mDevIcon = 0;/* 设备图标资源 */
    public int mIconColor;/* 设备图标颜色 */
    public CharSequence mDevName = null;/* 设备名称 */
    public int mNameColor;/* 设备名称颜色 */
    public CharSequence mMajarDesc = null;/* 主要描述 */
    public int mMajarDescColor;/* 主要描述颜色 */
    public CharSequence mMoreDesc = null;/* 更多描述 */
    public int mMoreDescColor;/* 更多描述颜色 */
    @DrawableRes
    public int mStatIcon1 = 0;/* 状态icon超过三个，只会展示前三个 */
    @DrawableRes
    public int mStatIcon2 = 0;/* 状态icon超过三个，只会展示前三个 */
    @DrawableRes
    public int mStatIcon3 = 0;/* 状态icon超过三个，只会展示前三个 */
    /**
     * When true, onBindView appends the label image span after the device name.
     */
    public boolean mShowLabel = false;/* 标签图片显示状态 */
    public boolean mCanUpgrade;/* 是否能升级 */
    public boolean mIsUpgrading;/* 是否在升级中 */
    public boolean mShowAlarmIcon = false;/* 报警图标显示状态 */
    public boolean mShowAlarmBg = false;/* 报警bar状态 */
    /**
     * Written to its text view on every bind, even while the alarm bar is hidden.
     */
    public String mAlarmBgDesc;/* 报警bar的描述 */

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_home_dev;
    }

    public static class CmtyHomeDevItemHolder extends BaseHolder<CmtyHomeDevItemData> {
        protected ShadowLayout mShadowBg = findViewById(R.id.shadow_home_dev);

        protected View mViewBg = findViewById(R.id.rel_home_dev_bg);
        protected ImageView mImgIcon = findViewById(R.id.img_dev_icon);
        protected ImageView mImgStat1 = findViewById(R.id.img_dev_stat1);
        protected ImageView mImgStat2 = findViewById(R.id.img_dev_stat2);
        protected ImageView mImgStat3 = findViewById(R.id.img_dev_stat3);
        protected ImageView mImgAlarm = findViewById(R.id.img_dev_alarm);
        protected ImageView mImgUpgrade = findViewById(R.id.img_dev_icon_upgrade);

        protected TextView mTxtDevName = findViewById(R.id.txt_dev_name);
        protected MediumBoldTextView mTxtDevMajarDesc = findViewById(R.id.txt_dev_desc);
        protected TextView mTxtDevMoreDesc = findViewById(R.id.txt_dev_stat_more);

        protected View mViewAlarmBg = findViewById(R.id.rel_dev_alarm);
        protected TextView mTxtAlarmDesc = findViewById(R.id.txt_dev_alarm_desc);

        /**
         * Built once per holder at 12 dp, tinted with the theme's offline-icon color or comm_gray
         * as the fallback, and shared by every name this holder shows.
         */
        private VerticalImageSpan mLableSpan;

        private Animation mTranslateAnimation;

        /**
         * Duration in milliseconds; it overrides whatever duration the anim resource specifies.
         */
        private static final int ANIML_TIME_TRANS = 1000;

        public CmtyHomeDevItemHolder(View itemView) {
            super(itemView);

            CmntyThemeProvider themeProvider = CmntyThemeProvider.getProvider();
            mShadowBg.setShadowColor(ThemeManager.getColor(themeProvider.getHomeShadowColor()));
            mLableSpan = UiUtils.View.buildImageSpan(SysUtils.Dimen.dp2px(12), R.drawable.bsvw_icon_label,
                    UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_bg_offline_icon, ThemeManager.getColor(R.color.comm_gray)));
            mTranslateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.cmty_anim_home_upgrade);
            mTranslateAnimation.setDuration(ANIML_TIME_TRANS);
            // Integer.MAX_VALUE repeats keep the animation running until it is cancelled or
            // cleared.
            mTranslateAnimation.setRepeatCount(Integer.MAX_VALUE);
        }

        @Override
        public void onBindView(CmtyHomeDevItemData data, int position) {
            super.onBindView(data, position);

            if (data.mItemBg != 0) {
                mViewBg.setBackgroundResource(data.mItemBg);
            }

            if (data.mDevIcon != 0) {
                mImgIcon.setVisibility(View.VISIBLE);
                mImgIcon.setImageResource(data.mDevIcon);
                if (data.mIconColor != 0) {
                    mImgIcon.setColorFilter(ThemeManager.getColor(data.mIconColor), PorterDuff.Mode.SRC_IN);
                } else {
                    // Here a zero icon color removes any earlier tint, so a colored icon from a
                    // previous bind does not carry over.
                    mImgIcon.clearColorFilter();
                }
            } else {
                mImgIcon.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(data.mDevName)) {
                mTxtDevName.setVisibility(View.GONE);
            } else {
                if (data.mShowLabel) {
                    // Concatenating with "Label" turns the name into a plain String, which drops
                    // any spans in mDevName. The literal "Label" suffix is the text that
                    // checkSetSpan is asked to cover with mLableSpan; for example, the name "Lamp"
                    // becomes "LampLabel" before the span is applied.
                    SpannableString span = new SpannableString(data.mDevName + "Label");
                    UiUtils.View.checkSetSpan(span, mLableSpan, "Label");
                    mTxtDevName.setText(new SpannableStringBuilder(span));
                } else {
                    // String.valueOf calls toString on the CharSequence, so the name is shown
                    // without spans; the more-description below is handled the same way.
                    mTxtDevName.setText(String.valueOf(data.mDevName));
                }
                mTxtDevName.setVisibility(View.VISIBLE);
            }
            if (data.mNameColor != 0) {
                mTxtDevName.setTextColor(ThemeManager.getColor(data.mNameColor));
            }

            if (TextUtils.isEmpty(data.mMajarDesc)) {
                mTxtDevMajarDesc.setVisibility(View.GONE);
            } else {
                // The major description is passed to its view as it is, so any spans it carries
                // are kept, unlike the name and the more-description.
                mTxtDevMajarDesc.setText(data.mMajarDesc);
                mTxtDevMajarDesc.setVisibility(View.VISIBLE);
            }
            // Text colors are applied regardless of visibility, and a zero keeps the color from
            // the layout or an earlier bind.
            if (data.mMajarDescColor != 0) {
                mTxtDevMajarDesc.setTextColor(ThemeManager.getColor(data.mMajarDescColor));
            }

            if (TextUtils.isEmpty(data.mMoreDesc)) {
                mTxtDevMoreDesc.setVisibility(View.GONE);
            } else {
                mTxtDevMoreDesc.setText(String.valueOf(data.mMoreDesc));
                mTxtDevMoreDesc.setVisibility(View.VISIBLE);
            }
            if (data.mMoreDescColor != 0) {
                mTxtDevMoreDesc.setTextColor(ThemeManager.getColor(data.mMoreDescColor));
            }

            if (data.mStatIcon1 != 0) {
                mImgStat1.setImageResource(data.mStatIcon1);
                mImgStat1.setVisibility(View.VISIBLE);
            } else {
                mImgStat1.setVisibility(View.GONE);
            }

            if (data.mStatIcon2 != 0) {
                mImgStat2.setImageResource(data.mStatIcon2);
                mImgStat2.setVisibility(View.VISIBLE);
            } else {
                mImgStat2.setVisibility(View.GONE);
            }

            if (data.mStatIcon3 != 0) {
                mImgStat3.setImageResource(data.mStatIcon3);
                mImgStat3.setVisibility(View.VISIBLE);
            } else {
                mImgStat3.setVisibility(View.GONE);
            }

            // The upgrade image is shown whenever mCanUpgrade is true. mIsUpgrading only decides
            // whether it animates, and it is ignored when mCanUpgrade is false.
            if (data.mCanUpgrade) {
                mImgUpgrade.setVisibility(View.VISIBLE);
                if (data.mIsUpgrading) {
                    // Resetting before starting makes each bind begin the animation from its first
                    // frame, even if the same Animation object was already running on this view.
                    mTranslateAnimation.reset();
                    mImgUpgrade.startAnimation(mTranslateAnimation);
                } else {
                    // Clearing the view and cancelling the shared Animation both stop it, so a
                    // device that is not upgrading shows a still image.
                    mImgUpgrade.clearAnimation();
                    mTranslateAnimation.cancel();
                }
            } else {
                mImgUpgrade.setVisibility(View.GONE);
            }

            // The alarm bar and the alarm icon follow separate flags, so either one can show
            // without the other.
            mViewAlarmBg.setVisibility(data.mShowAlarmBg ? View.VISIBLE : View.GONE);
            mTxtAlarmDesc.setText(SysUtils.Text.stringNotNull(data.mAlarmBgDesc));
            mImgAlarm.setVisibility(data.mShowAlarmIcon ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onUnbindView() {
            super.onUnbindView();
            // Stops the upgrade animation on unbind; visibility is left for the next onBindView to
            // set.
            mImgUpgrade.clearAnimation();
        }
    }
}
