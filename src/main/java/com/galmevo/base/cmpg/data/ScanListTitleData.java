/*
 * Shows a group heading in a scan list. ScanListTitleData holds the text and an optional color,
 * and ScanListTitleHolder applies both on bind.
 */
package com.galmevo.base.cmpg.data;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 扫描列表group title数据类型
 */
public class ScanListTitleData extends BaseHolderData {

    /**
     * title
     */
    public String mTitle;
    /**
     * title颜色
     */
    public int mColor;

    public String getTitle() {
        // A null title is shown as an empty string.
        return mTitle == null ? "" : mTitle;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_item_sc_ap_config_list_title;
    }

    public static class ScanListTitleHolder extends BaseHolder<ScanListTitleData> {
        /**
         * 连接列表名称
         */
        private TextView mTvTitle;
        /**
         * 布局中的默认title颜色
         */
        private ColorStateList mDefaultColors;

        public ScanListTitleHolder(View itemView) {
            super(itemView);
            mTvTitle = findViewById(R.id.tv_ap_config_list_title);
            // Read before any color is set, so it keeps the layout's own colors for headings whose
            // mColor is 0.
            mDefaultColors = mTvTitle.getTextColors();
        }

        @Override
        public void onBindView(ScanListTitleData bindData, int position) {
            super.onBindView(bindData, position);
            mTvTitle.setText(bindData.getTitle());
            // A color of 0 restores the layout's default text color.
            if (bindData.mColor != 0) {
                // A nonzero value is used directly as an ARGB color int, not as a color resource
                // id.
                mTvTitle.setTextColor(bindData.mColor);
            } else {
                mTvTitle.setTextColor(mDefaultColors);
            }
        }
    }
}
