/*
 * Represents one entry of a scan list and binds it in ScanListItemHolder. An entry with a
 * description uses the progress style: the description is shown and the arrow is hidden. In that
 * style, status 0 adds a spinning progress icon in the holder's mMainColor; any other status stops
 * the spinner and uses a fixed color. An entry without a description shows only the title, an
 * arrow and the layout's original title color. Each holder keeps one animator, created on first
 * use, which bind starts or cancels and unbind cancels.
 */
package com.galmevo.base.cmpg.data;

import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 扫描列表item bean
 */
public class ScanListItemData extends BaseHolderData {
    /**
     * 标题
     */
    public String mTitle;
    /**
     * 状态 0 进行中, 其他值为结束状态
     */
    public int mStatus;
    /**
     * 状态描述
     */
    public String mDesc;

    /**
     * 是否显示进度样式
     */
    public boolean isProgressStyle() {
        // The progress style depends on mDesc alone. mStatus is read only when this style applies.
        return mDesc != null;
    }

    public String getTitle() {
        // A null title becomes an empty string, so setText never receives null.
        return mTitle == null ? "" : mTitle;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_item_sc_ap_config_list;
    }

    public static class ScanListItemHolder extends BaseHolder<ScanListItemData> {
        /**
         * 连接列表名称
         */
        private TextView mTvTitle;
        /**
         * 箭头
         */
        private ImageView mIvArrow;
        /**
         * 进度
         */
        private ImageView mIvProgress;

        /**
         * 描述
         */
        private TextView mTvDesc;

        private ObjectAnimator mAnimator;

        /**
         * Captured in the constructor before any setTextColor call, so it holds the layout's own
         * colors and can restore them for non-progress rows.
         */
        private ColorStateList mTitleDefaultColors;

        public ScanListItemHolder(View itemView) {
            super(itemView);
            mTvTitle = findViewById(R.id.tv_ap_config_title);
            mIvArrow = findViewById(R.id.iv_ap_arrow);
            mIvProgress = findViewById(R.id.iv_progress_icon);
            mTvDesc = findViewById(R.id.tv_desc);
            mTitleDefaultColors = mTvTitle.getTextColors();
        }

        @Override
        public void onBindView(ScanListItemData bindData, int position) {
            super.onBindView(bindData, position);
            mTvTitle.setText(bindData.getTitle());
            // Items without progress style show the arrow with the default title color, and hide
            // desc and spinner.
            if (bindData.isProgressStyle()) {
                if (mAnimator == null) {
                    // Rotates from 360 to 0 degrees every 1500 ms, repeating forever at constant
                    // speed. It is created on the first progress-style bind and reused after that.
                    mAnimator = ObjectAnimator.ofObject(mIvProgress, "rotation", new FloatEvaluator(), 360f, 0f);
                    mAnimator.setDuration(1500);
                    mAnimator.setRepeatMode(ValueAnimator.RESTART);
                    mAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    mAnimator.setInterpolator(new LinearInterpolator());
                }
                // Starts as the fixed color for finished entries and is replaced by mMainColor
                // while the status is 0.
                int colorRid = -1728053248;
                mTvDesc.setText(bindData.mDesc);
                mTvDesc.setVisibility(View.VISIBLE);
                mIvArrow.setVisibility(View.GONE);
                if (bindData.mStatus == 0) {
                    colorRid = mMainColor;
                    mIvProgress.setVisibility(View.VISIBLE);
                    mAnimator.start();
                } else {
                    mIvProgress.setVisibility(View.GONE);
                    mAnimator.cancel();
                }
                // The title, the description and the spinner all get the chosen color, so the row
                // shows a single state.
                mTvTitle.setTextColor(colorRid);
                mTvDesc.setTextColor(colorRid);
                mIvProgress.setColorFilter(colorRid);
            } else {
                mTvDesc.setVisibility(View.GONE);
                mIvArrow.setVisibility(View.VISIBLE);
                mIvProgress.setVisibility(View.GONE);
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                mTvTitle.setTextColor(mTitleDefaultColors);
            }
        }

        @Override
        public void onUnbindView() {
            super.onUnbindView();
            // Cancelling here stops the endlessly repeating animation when the row leaves the
            // list.
            if (mAnimator != null) {
                mAnimator.cancel();
            }
        }
    }
}
