/*
 * Row data and holder for an empty-list hint: the data names the layout, and the holder looks up
 * its text view once in the constructor and shows mDesc on each bind.
 */
package com.galmevo.mcbctrlbox.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.mcbctrlbox.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 无内容时的提示行
 */
public class NoContentHolderData extends BaseHolderData {
    public String mDesc;

    @Override
    public int getLayoutId() {
        return R.layout.cbox_list_item_no_content;
    }

    public static final class NoContentHolder extends BaseHolder<NoContentHolderData> {
        private TextView mTvDesc;

        public NoContentHolder(View itemView) {
            super(itemView);
            mTvDesc = findViewById(R.id.cbox_tv_no_content);
        }

        @Override
        public void onBindView(NoContentHolderData bindData, int position) {
            super.onBindView(bindData, position);
            // The text is replaced on every bind, so a recycled holder always shows this row's
            // description and never an earlier one.
            mTvDesc.setText(bindData.mDesc);
        }
    }
}
