/*
 * One button of the air-conditioner control grid. The data object holds an icon and a text
 * resource id and names its layout. The nested holder finds both views once and sets them on each
 * bind.
 */
package com.galmevo.irrt.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.irrt.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * One button of the air-conditioner control grid under the panel: an icon over its name.
 */
public class PanelListItemHolderData extends BaseHolderData {
    /**
     * Drawable resource id shown in the icon view.
     */
    public int mIcRes;
    /**
     * String resource id, set through setText(int), so the text is loaded from the current
     * resources on each bind.
     */
    public int mDescRes;

    public PanelListItemHolderData(int icRes, int descRes) {
        mIcRes = icRes;
        mDescRes = descRes;
    }

    @Override
    public int getLayoutId() {
        return R.layout.irrt_panel_list_item;
    }

    public static class PanelListItemHolder extends BaseHolder<PanelListItemHolderData> {
        private ImageView mIvIc;
        private TextView mTvDesc;

        public PanelListItemHolder(View itemView) {
            super(itemView);
            mIvIc = (ImageView) findViewById(R.id.irrt_panel_item_ic);
            mTvDesc = (TextView) findViewById(R.id.irrt_panel_item_desc);
        }

        @Override
        public void onBindView(PanelListItemHolderData data, int pos) {
            super.onBindView(data, pos);
            mIvIc.setImageResource(data.mIcRes);
            mTvDesc.setText(data.mDescRes);
        }
    }
}
