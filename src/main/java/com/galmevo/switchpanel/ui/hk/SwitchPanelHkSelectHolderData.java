/*
 * Holds the title and icon id of one list row; getLayoutId names the row layout, and the nested
 * holder looks up the icon and title views once when it is built, then copies both values into
 * them each time a row is bound. Both fields are public and are set by whoever builds the list
 * before binding.
 */
package com.galmevo.switchpanel.ui.hk;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.switchpanel.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * Row at the end of a key's link list that opens the picker for another linked key.
 */
public class SwitchPanelHkSelectHolderData extends BaseHolderData {
    public String title;
    public int iconId;

    @Override
    public int getLayoutId() {
        return R.layout.swpn_hk_select_item;
    }

    public static class SwitchPanelHkSelectHolder extends BaseHolder<SwitchPanelHkSelectHolderData> {
        private ImageView mImgVDev;
        private TextView mTxtTitle;

        public SwitchPanelHkSelectHolder(View itemView) {
            super(itemView);
            // Looking the views up here means each bind only sets values, with no view search per
            // row.
            mImgVDev = findViewById(R.id.imv_hk_select_icon);
            mTxtTitle = findViewById(R.id.txv_hk_select_title);
        }

        @Override
        public void onBindView(SwitchPanelHkSelectHolderData bindData, int position) {
            super.onBindView(bindData, position);
            // iconId goes to the view as a drawable resource id with no check, so it must name a
            // real drawable.
            mImgVDev.setImageResource(bindData.iconId);
            mTxtTitle.setText(bindData.title);
        }
    }
}
