/*
 * Supplies the menu row that shows an avatar and a user name: the data object names the row
 * layout, and the nested holder looks up both views once when built and copies mUserIcon and
 * mUserName into them on each bind.
 */
package com.galmevo.community.ui.menu.data;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.community.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 账户中心顶部的用户行: 头像和用户名
 */
public class CmtyUserInfoItemData extends BaseHolderData {
    /**
     * Drawable resource id, passed as is to setImageResource when the row is bound.
     */
    @DrawableRes
    public int mUserIcon;
    public String mUserName;

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_menu_user_info;
    }

    public static class CmtyUserInfoItemDataHolder extends BaseHolder<CmtyUserInfoItemData> {
        private ImageView mIvIcon;
        private TextView mTvName;

        public CmtyUserInfoItemDataHolder(View itemView) {
            super(itemView);
            mIvIcon = (ImageView) findViewById(R.id.cmty_item_menu_user_info_icon);
            mTvName = (TextView) findViewById(R.id.cmty_item_menu_user_info_name);
        }

        @Override
        public void onBindView(CmtyUserInfoItemData bindData, int position) {
            super.onBindView(bindData, position);
            mIvIcon.setImageResource(bindData.mUserIcon);
            mTvName.setText(bindData.mUserName);
        }
    }
}
