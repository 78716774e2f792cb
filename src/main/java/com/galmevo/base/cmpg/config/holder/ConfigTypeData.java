/*
 * Describes one row of an entry list and binds it. ConfigTypeData carries a title, a description,
 * an icon resource and two flags, and its nested ConfigTypeHolder reads them to lay out and paint
 * the row. The flags let consecutive rows look like one card. A row with isShowTitle set gets top
 * padding, a top margin, a visible title and rounded top corners. A row with isGroupLast set gets
 * rounded bottom corners. The holder builds a new background drawable on every bind, so rows never
 * share one.
 */
package com.galmevo.base.cmpg.config.holder;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class ConfigTypeData extends BaseHolderData{
    /**
     * 标题
     */
    public String mTitle;
    /**
     * 描述
     */
    public String mDesc;
    /**
     * icon
     */
    @DrawableRes
    public int mIcRes;
    /**
     * 是否显示标题
     */
    public boolean isShowTitle = true;
    /**
     * 是否是组的最后一个
     */
    public boolean isGroupLast = true;

    /**
     * Selects the row layout in which ConfigTypeHolder's constructor looks up its three views.
     */
    @Override
    public int getLayoutId() {
        return R.layout.bsvw_item_sc_type;
    }

    /**
     * 配网入口的item的holder
     */
    public static class ConfigTypeHolder extends BaseHolder<ConfigTypeData> {
        private TextView mTvTitle;
        private TextView mTvDesc;
        private ImageView mIvIc;

        public ConfigTypeHolder(View itemView) {
            super(itemView);
            mTvTitle = findViewById(R.id.bsvw_tv_title);
            mTvDesc = findViewById(R.id.bsvw_tv_desc);
            mIvIc = findViewById(R.id.bsvw_iv_ic);
        }

        @Override
        public void onBindView(ConfigTypeData bindData, int position) {
            super.onBindView(bindData, position);
            // This one themed dimension is used both as padding and as the left, top and right
            // margin, in both branches below.
            int padding = ThemeManager.getDimens(R.dimen.fmwk_dimen_12);

            // Both branches reassign every margin of the recycled layout params, so nothing from
            // an earlier bind survives. The cast only works when the row sits directly in a
            // RecyclerView.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // A titled row opens a group and keeps its top padding and top margin. Bottom padding
            // and margin are zero in both branches, so the next row of the group joins it without
            // a gap.
            if (bindData.isShowTitle) {
                itemView.setPadding(padding, padding, padding, 0);
                layoutParams.leftMargin = padding;
                layoutParams.topMargin = padding;
                layoutParams.rightMargin = padding;
                layoutParams.bottomMargin = 0;
                itemView.setLayoutParams(layoutParams);
                mTvTitle.setVisibility(View.VISIBLE);
            } else {
                // An untitled row continues a group. Its top spacing is dropped, and its title is
                // set to GONE so it takes up no space in the layout.
                itemView.setPadding(padding, 0, padding, 0);
                layoutParams.leftMargin = padding;
                layoutParams.topMargin = 0;
                layoutParams.rightMargin = padding;
                layoutParams.bottomMargin = 0;
                itemView.setLayoutParams(layoutParams);
                mTvTitle.setVisibility(View.GONE);
            }

            // The corner shape follows the same two flags, so the background stays in step with
            // the spacing.
            itemView.setBackgroundDrawable(getItemBackDrawable(bindData.isShowTitle, bindData.isGroupLast));

            // A null title, a null description or an icon id of 0 skips the matching call, and
            // that view keeps its current content.
            if (bindData.mTitle != null) {
                mTvTitle.setText(bindData.mTitle);
            }
            if (bindData.mDesc != null) {
                mTvDesc.setText(bindData.mDesc);
            }
            if (bindData.mIcRes != 0) {
                mIvIc.setImageResource(bindData.mIcRes);
            }
        }

        /**
         * 获取item背景图
         *
         * @param isShowTitle 是否显示标题 (有标题说明是组的第一个,处理圆角)
         * @param isGroupLast 是否是组的最后一个  (处理圆角)
         */
        private GradientDrawable getItemBackDrawable(boolean isShowTitle, boolean isGroupLast) {
            // The corner radius comes from a themed dimension. The fill color comes from
            // sThemeManager, using the page-background theme attribute with a color resource as
            // the second argument.
            int radius = ThemeManager.getDimens(R.dimen.fmwk_dimen_5);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_page_background, ThemeManager.getColor(R.color.comm_item_white)));
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            // setCornerRadii takes x and y radii for four corners in the order top-left,
            // top-right, bottom-right, bottom-left. So indices 0 to 3 are the top corners and 4 to
            // 7 the bottom ones.
            float[] radiusArray = new float[8];
            // Example: a one-row group has both flags true, so all eight entries equal radius. The
            // first of three rows has isShowTitle true and isGroupLast false, which gives round
            // top corners and square bottom ones. The middle row gets all zeros.
            if (isShowTitle) {
                radiusArray[0] = radius;
                radiusArray[1] = radius;
                radiusArray[2] = radius;
                radiusArray[3] = radius;
            } else {
                radiusArray[0] = 0;
                radiusArray[1] = 0;
                radiusArray[2] = 0;
                radiusArray[3] = 0;
            }
            if (isGroupLast) {
                radiusArray[4] = radius;
                radiusArray[5] = radius;
                radiusArray[6] = radius;
                radiusArray[7] = radius;
            } else {
                radiusArray[4] = 0;
                radiusArray[5] = 0;
                radiusArray[6] = 0;
                radiusArray[7] = 0;
            }

            gradientDrawable.setCornerRadii(radiusArray);
            return gradientDrawable;
        }
    }
}
