/*
 * Supplies a menu list row that shows one line of heading text: the data object names its layout,
 * and the nested holder looks up the title view once when built and writes mTitleDesc into it on
 * each bind.
 */
package com.galmevo.community.ui.menu.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.community.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 菜单列表中的分组标题
 */
public class CmtySimpleTitleItemData extends BaseHolderData {
    /**
     * Heading text, copied into the row only in onBindView.
     */
    public String mTitleDesc;

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_menu_simple_title;
    }

    public static class CmtySimpleTitleItemDataHolder extends BaseHolder<CmtySimpleTitleItemData> {
        private TextView mTvTitle;

        public CmtySimpleTitleItemDataHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) findViewById(R.id.cmty_item_menu_simple_title_desc);
        }

        @Override
        public void onBindView(CmtySimpleTitleItemData bindData, int position) {
            super.onBindView(bindData, position);
            mTvTitle.setText(bindData.mTitleDesc);
        }
    }
}
