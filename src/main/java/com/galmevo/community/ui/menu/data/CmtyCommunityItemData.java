/*
 * Describes one community entry of the side menu and binds it. The holder shows the name, marks
 * the current community with a selected row and a check icon, and shows a marker when new members
 * wait to join.
 */
package com.galmevo.community.ui.menu.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.community.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 侧边菜单中的一个家庭: 名称、是否为当前家庭、是否有待审核的新成员.
 * 无句柄的行是"新建家庭"入口, 名称也为空的行只占位.
 */
public class CmtyCommunityItemData extends BaseHolderData {
    /**
     * The holder does not read this value; it only travels with the row data.
     */
    public int mCmtyHandle;
    public String mCmtyName;
    public boolean mIsSelect;
    public boolean mHasNewJoin;

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_menu_community;
    }

    public static class CmtyCommunityItemDataHolder extends BaseHolder<CmtyCommunityItemData> {
        private TextView mTvName;
        private ImageView mIvSelect;
        private View mVNewJoin;

        public CmtyCommunityItemDataHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) findViewById(R.id.cmty_item_menu_community_name);
            mIvSelect = (ImageView) findViewById(R.id.cmty_item_menu_community_select);
            mVNewJoin = findViewById(R.id.cmty_item_menu_community_new_join);
        }

        @Override
        public void onBindView(CmtyCommunityItemData bindData, int position) {
            super.onBindView(bindData, position);
            mTvName.setText(bindData.mCmtyName);
            // Setting selected on the whole item view changes its drawable state, so backgrounds
            // that depend on state can mark the current row.
            itemView.setSelected(bindData.mIsSelect);
            // INVISIBLE rather than GONE keeps the icon's space, so the row's layout does not
            // shift between selected and unselected.
            mIvSelect.setVisibility(bindData.mIsSelect ? View.VISIBLE : View.INVISIBLE);
            // GONE removes the new-member marker from the layout when no one is waiting to join.
            mVNewJoin.setVisibility(bindData.mHasNewJoin ? View.VISIBLE : View.GONE);
        }
    }
}
