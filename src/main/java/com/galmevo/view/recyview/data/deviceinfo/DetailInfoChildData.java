/*
 * A plain device-detail list row: the data object carries a title, a description and a hide flag,
 * names its own row layout, and its nested holder writes the two strings into that layout's
 * TextViews on each bind.
 */
package com.galmevo.view.recyview.data.deviceinfo;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 普通设备详情列表项.
 *
 * @see DetailInfoGroupData
 */
public class DetailInfoChildData extends BaseHolderData {
    /**
     * 标题
     */
    public String mTitle;
    /**
     * 描述
     */
    public String mDesc;
    /**
     * 是否隐藏
     */
    public boolean mInvisible;

    /**
     * true 可见， false 隐藏
     */
    public DetailInfoChildData setVisible(boolean visible) {
        // Stores the inverse, so setVisible(true) leaves mInvisible false; returning this lets
        // calls be chained after construction.
        this.mInvisible = !visible;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_list_dev_info_child;
    }

    public static class DetailInfoChildHolder extends BaseHolder<DetailInfoChildData> {

        /**
         * Field initializers run right after super(itemView) returns, so both views are looked up
         * once per holder, not on every bind.
         */
        private TextView mTvTitle = findViewById(R.id.bsvw_tv_dev_info_child_title);
        private TextView mTvDesc = findViewById(R.id.bsvw_tv_dev_info_child_desc);

        public DetailInfoChildHolder(View itemView) {
            super(itemView);

        }

        @Override
        public void onBindView(DetailInfoChildData holderData, int position) {
            super.onBindView(holderData, position);
            // A null title or desc clears whatever text the view already shows.
            if (holderData.mTitle != null)
                mTvTitle.setText(holderData.mTitle);
            else
                mTvTitle.setText("");

            if (holderData.mDesc != null)
                mTvDesc.setText(holderData.mDesc);
            else
                mTvDesc.setText("");

        }
    }
}
