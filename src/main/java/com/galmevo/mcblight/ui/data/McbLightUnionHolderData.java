/*
 * Holds the data for one row of the mlgt_light_union_item list and binds it to the row's views.
 * The holder shows title and name in two text views, a check icon chosen from the chose flag, and
 * the icon resource in iconId. sn travels with the row but the holder does not display it.
 */
package com.galmevo.mcblight.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.mcblight.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class McbLightUnionHolderData extends BaseHolderData {
    public String title;
    public String name;
    public boolean chose;

    public int iconId;
    public long sn;

    public McbLightUnionHolderData() {
        super(R.layout.mlgt_light_union_item);
    }

    @Override
    public int getLayoutId() {
        // Returns the same layout passed to the super constructor; keep the two in step.
        return R.layout.mlgt_light_union_item;
    }

    public static class McbLightUnionHolder extends BaseHolder<McbLightUnionHolderData> {

        private TextView mTxtTitle;
        private TextView mTxtDecs;
        private ImageView mImgVChose;
        private ImageView mImgVDev;

        public McbLightUnionHolder(View convertView) {
            super(convertView);
            mTxtTitle = (TextView) findViewById(R.id.mlgt_txv_dev_name);
            // This view shows data.name, as set in onBindView.
            mTxtDecs = (TextView) findViewById(R.id.mlgt_txv_dev_sn);
            mImgVChose = (ImageView) findViewById(R.id.mlgt_imgv_item_chose);
            mImgVDev = (ImageView) findViewById(R.id.mlgt_imv_dev_icon);
        }

        @Override
        public void onBindView(McbLightUnionHolderData data, int position) {
            super.onBindView(data, position);
            mTxtTitle.setText(data.title);
            mTxtDecs.setText(data.name);
            // Both branches set an image, so a recycled holder never keeps the previous row's
            // check state.
            if (data.chose) {
                mImgVChose.setImageResource(R.drawable.bsvw_check_selected);
            } else {
                mImgVChose.setImageResource(R.drawable.bsvw_check_unselected);
            }
            // iconId goes straight to setImageResource, so set it to a drawable resource before
            // the row is bound.
            mImgVDev.setImageResource(data.iconId);
        }
    }
}
