/*
 * Row data and holder for one light in the group view grid. The layout id is passed through the
 * BaseHolderData constructor, and the holder binds the icon, the name and the selected state.
 */
package com.galmevo.mcblight.ui.data;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.mcblight.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 群组查看页的格子项: 灯图标, 名称, 是否亮着(选中)
 */
public class LightGroupHolderData extends BaseHolderData {
    @DrawableRes
    public int mIcRes;
    public String mTitle;
    /** 灯在线且开着 */
    public boolean mSelected;

    public LightGroupHolderData() {
        super(R.layout.mlgt_group_look_item);
    }

    public static class LightGroupHolder extends BaseHolder<LightGroupHolderData> {
        private ImageView mImgIcon;
        private TextView mTxtTitle;

        public LightGroupHolder(View itemView) {
            super(itemView);
            mImgIcon = (ImageView) findViewById(R.id.mlgt_imv_group_light_icon);
            mTxtTitle = (TextView) findViewById(R.id.mlgt_txv_group_light_name);
        }

        @Override
        public void onBindView(LightGroupHolderData data, int position) {
            super.onBindView(data, position);
            // When mIcRes is 0 the image is left as it is, so the view keeps its layout icon or
            // the one from an earlier bind.
            if (data.mIcRes != 0) {
                mImgIcon.setImageResource(data.mIcRes);
            }
            mTxtTitle.setText(data.mTitle);
            // Selected is set on both the row and its icon, so both views always report the same
            // state.
            itemView.setSelected(data.mSelected);
            mImgIcon.setSelected(data.mSelected);
        }
    }
}
