/*
 * A device-detail group header row holding a title and a hide flag; expand and collapse are
 * switched off when it is built. Its holder hides the arrow icon when created, turns it to 90
 * degrees on expand and back to 0 on collapse, and sets the title on bind.
 */
package com.galmevo.view.recyview.data.deviceinfo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseGroupHolder;
import com.galmevo.view.recyview.BaseGroupHolderData;

/**
 * 设备详情列表组.
 *
 * @see DetailInfoChildData
 */
public class DetailInfoGroupData extends BaseGroupHolderData {
    /**
     * 标题
     */
    public String mTitle;
    /**
     * 是否隐藏
     */
    public boolean mInvisible;


    public DetailInfoGroupData() {
        // 默认不支持展开收起.
        setSupportExpand(false);
    }

    /**
     * Same inversion as the child row: setVisible(false) sets mInvisible to true; returns this for
     * chaining.
     */
    public DetailInfoGroupData setVisible(boolean visible) {
        this.mInvisible = !visible;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_list_dev_info_group;
    }

    public static class DetailInfoGroupHolder extends BaseGroupHolder<DetailInfoGroupData> {

        /**
         * These initializers run after super(itemView), so mIvArrow is already found when the
         * constructor body hides it.
         */
        private TextView mTvTitle = findViewById(R.id.bsvw_tv_title);
        private ImageView mIvArrow = findViewById(R.id.bsvw_iv_expand_ic);

        public DetailInfoGroupHolder(View itemView) {
            super(itemView);
            // 隐藏指示箭头
            mIvArrow.setVisibility(View.GONE);
        }

        @Override
        public void onGroupExpanded(DetailInfoGroupData holderData) {
            // The rotation only shows once the arrow is visible again, since the constructor
            // leaves it GONE.
            mIvArrow.setRotation(90);
        }

        @Override
        public void onGroupCollapsed(DetailInfoGroupData holderData) {
            mIvArrow.setRotation(0);
        }

        @Override
        public void onBindView(DetailInfoGroupData holderData, int position) {
            super.onBindView(holderData, position);

            // A null title leaves whatever text the TextView already shows, unlike the child row,
            // which clears it.
            if (holderData.mTitle != null) mTvTitle.setText(holderData.mTitle);


        }

    }
}
