/*
 * Binds a placeholder tile for a device that has not been added yet: an icon on a themed
 * background, an optional name and an optional spinning image. Each holder creates one endless
 * rotation in its constructor. onBindView starts or stops it according to mShowAnimal, and
 * onUnbindView cancels it again, so the image does not keep spinning after unbinding.
 */
package com.galmevo.community.ui.home.data;

import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.theme.CmntyThemeProvider;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.widget.ShadowLayout;

public class CmtyHomeDevNoAddItemData extends BaseHolderData {
    @DrawableRes
    public int mDevIcon = 0;
    public String mDevName = null;
    /**
     * When true, onBindView shows the extra image and spins it.
     */
    public boolean mShowAnimal = false;

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_home_no_add;
    }

    public static class CmtyHomeDevNoAddItemHolder extends BaseHolder<CmtyHomeDevNoAddItemData> {
        protected ShadowLayout mShadowBg = findViewById(R.id.shadow_home_no_add);
        protected ImageView mImgIcon = findViewById(R.id.img_no_add);
        protected ImageView mImgAnimal = findViewById(R.id.img_no_add_animal);
        protected TextView mTxtName = findViewById(R.id.txt_no_add_name);

        /**
         * Rotates from 0 to 359 degrees about the view's own center, using pivots at 0.5 of its
         * width and height.
         */
        protected Animation mRotateAnimal = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        public CmtyHomeDevNoAddItemHolder(View itemView) {
            super(itemView);
            // One full turn takes 1000 ms, and Integer.MAX_VALUE repeats keep it turning until it
            // is cancelled.
            mRotateAnimal.setDuration(1000);
            mRotateAnimal.setRepeatCount(Integer.MAX_VALUE);
            // fillAfter keeps the last rotation applied when the animation stops, instead of
            // snapping back to 0 degrees.
            mRotateAnimal.setFillAfter(true);

            CmntyThemeProvider themeProvider = CmntyThemeProvider.getProvider();
            mShadowBg.setShadowColor(ThemeManager.getColor(themeProvider.getHomeShadowColor()));
            // The icon's background comes from the theme once, and onBindView only changes the
            // image drawn on top of it.
            mImgIcon.setBackgroundResource(themeProvider.getHomeNoAddBg());
        }

        @Override
        public void onBindView(CmtyHomeDevNoAddItemData data, int position) {
            super.onBindView(data, position);

            if (data.mDevIcon != 0) {
                mImgIcon.setVisibility(View.VISIBLE);
                mImgIcon.setImageResource(data.mDevIcon);
            } else {
                // With no icon id the whole icon view, including its themed background, is hidden.
                mImgIcon.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(data.mDevName)) {
                mTxtName.setVisibility(View.GONE);
            } else {
                mTxtName.setText(String.valueOf(data.mDevName));
                mTxtName.setVisibility(View.VISIBLE);
            }

            if (data.mShowAnimal) {
                // Resetting first makes every bind restart the spin from 0 degrees, even if the
                // animation was already running on this view.
                mRotateAnimal.reset();
                mImgAnimal.startAnimation(mRotateAnimal);
                mImgAnimal.setVisibility(View.VISIBLE);
            } else {
                // Cancelling the animation, clearing it from the view and hiding the view together
                // leave nothing spinning for items that do not need it.
                mRotateAnimal.cancel();
                mImgAnimal.clearAnimation();
                mImgAnimal.setVisibility(View.GONE);
            }
        }

        @Override
        public void onUnbindView() {
            super.onUnbindView();

            // Unbinding stops the spin without touching visibility, which the next onBindView sets
            // again.
            mRotateAnimal.cancel();
            mImgAnimal.clearAnimation();
        }
    }
}
