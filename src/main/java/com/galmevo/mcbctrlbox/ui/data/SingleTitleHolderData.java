/*
 * Row data and holder for a group title: the data names the layout, and the holder looks up its
 * text view once in the constructor and shows mTitleDesc on each bind.
 */
package com.galmevo.mcbctrlbox.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.mcbctrlbox.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 分组标题
 */
public class SingleTitleHolderData extends BaseHolderData {
    public String mTitleDesc;

    @Override
    public int getLayoutId() {
        return R.layout.cbox_list_item_single_title;
    }

    public static final class SingleTitleHolder extends BaseHolder<SingleTitleHolderData> {
        private TextView mTvTitle;

        public SingleTitleHolder(View itemView) {
            super(itemView);
            mTvTitle = findViewById(R.id.cbox_tv_single_title);
        }

        @Override
        public void onBindView(SingleTitleHolderData bindData, int position) {
            super.onBindView(bindData, position);
            // The text is replaced on every bind, so a holder reused for another group always
            // shows that group's title.
            mTvTitle.setText(bindData.mTitleDesc);
        }
    }
}
