/*
 * Holds one row of the family popup list: the item to show, whether it is the first or last row,
 * and the inherited click listener. Its holder class binds the item's text to the row layout
 * returned by getLayoutId.
 */
package com.galmevo.community.ui.menu.popmenu;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 家庭选择弹出列表数据
 */

public class FamilyPopMenuData extends BaseHolderData {

    /**
     * The FamilyPopMenuItem shown in this row; it is what the menu hands to the outer click
     * listener.
     */
    public FamilyPopMenuItem mItem;
    /**
     * Set by the menu from the row position; a single row is both first and last.
     */
    public boolean isFirst;
    public boolean isLast;


    
    @Override
    public int getLayoutId() {
        return R.layout.cmty_family_pop_menu_item;
    }

    public static class FamilyPopMenuHolder extends BaseHolder<FamilyPopMenuData> {
        TextView mTvTitle;

        public FamilyPopMenuHolder(View view) {
            super(view);
            mTvTitle = (TextView) findViewById(R.id.cmty_tv_pop_menu_item_text);
        }

        @Override
        public void onBindView(FamilyPopMenuData data, int pos) {
            super.onBindView(data, pos);

            FamilyPopMenuItem item = data.mItem;
            // The title is hidden when there is no item or its text is null or empty, so no blank
            // label is shown.
            if (item != null && !TextUtils.isEmpty(item.mItem)) {
                mTvTitle.setVisibility(View.VISIBLE);
                mTvTitle.setText(item.mItem);
            } else {
                mTvTitle.setVisibility(View.GONE);
            }

            // Reapplies the themed item background on every bind, so recycled views always use the
            // current theme.
            ThemeManager.setBackground(itemView, UiShareData.sThemeManager.getDrawable(R.styleable.CustomTheme_selector_item_recyview));
        }
    }
}
