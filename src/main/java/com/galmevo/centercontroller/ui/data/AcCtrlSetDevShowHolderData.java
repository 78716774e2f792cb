/*
 * List item data and view holder for one device row with a name, an icon and a check state. The
 * holder switches between the selected and unselected check drawables according to chose and shows
 * the icon from iconId.
 */
package com.galmevo.centercontroller.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.centercontroller.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 子控制板页面单个设备item数据类
 *
 */
public class AcCtrlSetDevShowHolderData extends BaseHolderData {
    /** 待显示的名称 */
    public String title;
    /** 子设备sn */
    public long sn;
    /** 待显示的子设备icon资源ID */
    public int iconId;
    /** 是否被选中 */
    public boolean chose;

    @Override
    public int getLayoutId() {
        return R.layout.ctrl_set_dev_show_item;
    }

    /**
     * 单个设备item vh
     *
     */
    public static class AcCtrlSetDevShowHolder extends BaseHolder<AcCtrlSetDevShowHolderData> {
        private TextView mTxtTitle;
        private ImageView mImgVChose;
        private ImageView mImgVDev;

        public AcCtrlSetDevShowHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) findViewById(R.id.ctrl_txv_dev_name);
            mImgVChose = (ImageView) findViewById(R.id.ctrl_imgv_item_chose);
            mImgVDev = (ImageView) findViewById(R.id.ctrl_imv_dev_icon);

        }

        @Override
        public void onBindView(AcCtrlSetDevShowHolderData data, int position) {
            super.onBindView(data, position);
            mTxtTitle.setText(data.title);
            // Both branches set an image, so a recycled holder never keeps the previous row's
            // check state.
            if (data.chose) {
                mImgVChose.setImageResource(R.drawable.bsvw_check_selected);
            } else {
                mImgVChose.setImageResource(R.drawable.bsvw_check_unselected);
            }
            // iconId must name a drawable resource, because it is passed to setImageResource as
            // is.
            mImgVDev.setImageResource(data.iconId);
        }
    }
}
