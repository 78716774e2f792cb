/*
 * Describes a swipeable row showing a title and two counts, light and switch, and binds them into
 * the text views of layout mbgw_union_item. The layout id is passed to the base constructor rather
 * than returned from an override of getLayoutId.
 */
package com.galmevo.mcbgw.ui.data;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.theme.McbGwThemeProvider;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;

public class McbGwUnionHolderData extends BaseHolderData {

    public String mTitle;
    public int mLightNum;
    public int mSwithNum;

    public McbGwUnionHolderData() {
        super(R.layout.mbgw_union_item);
    }

    public static class McbGwUnionHolder extends BaseSwipeHolder<McbGwUnionHolderData> {

        private TextView mTxtTitle;
        private TextView mTxtLightNum;
        private TextView mTxtSwtichNum;

        public McbGwUnionHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) itemView.findViewById(R.id.mbgw_txt_name);
            mTxtLightNum = (TextView) itemView.findViewById(R.id.mbgw_txt_light_num);
            mTxtSwtichNum = (TextView) itemView.findViewById(R.id.mbgw_txt_switch_num);
            LinearLayout llContainer = (LinearLayout) findViewById(R.id.ll_mbgw_container);
            // The container background comes from the theme provider once per holder, not on every
            // bind.
            llContainer.setBackgroundResource(McbGwThemeProvider.getProvider().getRectCornerItemBgRid());
        }

        @Override
        public void onBindView(McbGwUnionHolderData data, int position) {
            super.onBindView(data, position);
            mTxtTitle.setText(data.mTitle);
            // The counts are converted with String.valueOf, because passing a bare int to setText
            // would be treated as a string resource id.
            mTxtLightNum.setText(String.valueOf(data.mLightNum));
            mTxtSwtichNum.setText(String.valueOf(data.mSwithNum));
        }
    }
}
