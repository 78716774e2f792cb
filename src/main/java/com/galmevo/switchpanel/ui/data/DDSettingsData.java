/*
 * Backs one row of a settings list. The data object holds the row's texts and two flags and names
 * the layout to inflate. The nested holder finds its views once in its constructor. On each bind
 * it shows a checked or unchecked image from isSelected, hides that image unless isShowSelect is
 * set, and fills in title and description.
 */
package com.galmevo.switchpanel.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.switchpanel.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class DDSettingsData extends BaseHolderData {
    public int mIndex;
    public String mTitle;
    public String mDesc;
    public boolean isSelected;
    public boolean isShowSelect;

    @Override
    public int getLayoutId() {
        return R.layout.swpn_interrupte_memory_item;
    }

    public static class DDSettingHolder extends BaseHolder<DDSettingsData> {
        public ImageView mIvSelect;
        public TextView mTvTitle;
        public TextView mTvDesc;
        public ImageView mIvArrow;
        public DDSettingHolder(View itemView) {
            super(itemView);
            mIvSelect = (ImageView) findViewById(R.id.swpn_interrupte_check_status);
            mTvTitle = (TextView) findViewById(R.id.swpn_interrupte_item_title);
            mTvDesc = (TextView) findViewById(R.id.swpn_interrupte_desc);
            mIvArrow = (ImageView) findViewById(R.id.swpn_interrupte_item_arrow);
        }

        @Override
        public void onBindView(DDSettingsData data, int position) {
            super.onBindView(data, position);
            // Both branches set the image, and the next check always sets its visibility, so a
            // recycled holder keeps no state from an earlier row.
            if (data.isSelected) {
                mIvSelect.setImageResource(R.drawable.swpn_memory_check_ok);
            } else {
                mIvSelect.setImageResource(R.drawable.swpn_memory_check_no);
            }
            if (data.isShowSelect) {
                mIvSelect.setVisibility(View.VISIBLE);
            } else {
                mIvSelect.setVisibility(View.GONE);
            }

            mTvTitle.setText(data.mTitle);
            mTvDesc.setText(data.mDesc);
        }
    }
}
