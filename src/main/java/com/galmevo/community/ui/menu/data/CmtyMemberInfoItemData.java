/*
 * Binds a member row with avatar, name, role marker, role description, date and an optional arrow,
 * on a swipeable holder. The data object carries flags that the holder turns into visibility and
 * enabled state on each bind. A prepared styled name takes priority over the plain name.
 */
package com.galmevo.community.ui.menu.data;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.community.R;
import com.galmevo.view.custom.CustomCircleImageView;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;

public class CmtyMemberInfoItemData extends BaseHolderData {

    public int mId;
    @DrawableRes
    public int mIconResId;
    public String mName;
    /**
     * When non-null, shown instead of mName, so plain and styled names need not both be set.
     */
    public SpannableStringBuilder mNameSpan;

    public boolean mIsMe;
    public boolean mIsAdmin;
    public boolean mIsCreator;
    public boolean mIsShowRoleIcon;
    /**
     * Tint applied to the role icon through a color filter.
     */
    public @ColorInt int mRoleIconColor;
    public String mRoleDesc;

    public String mDate;
    public boolean mIsShowArrow;
    /**
     * Drives the row's enabled state, not a click listener.
     */
    public boolean mIsClickAble;

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_menu_member_info;
    }

    public static class CmtyMemberInfoItemDataHolder extends BaseSwipeHolder<CmtyMemberInfoItemData> {

        private CustomCircleImageView mCustomCircleImageView;
        private View mIvIconMe;
        private TextView mTvName;
        private ImageView mIvRoleIcon;
        private TextView mTvRoleDesc;
        private TextView mTvDate;
        private ImageView mIvArrowIcon;

        public CmtyMemberInfoItemDataHolder(View itemView) {
            super(itemView);
            mCustomCircleImageView = (CustomCircleImageView) findViewById(R.id.cmty_item_menu_member_info_icon);
            mIvIconMe = findViewById(R.id.cmty_item_menu_member_info_icon_me);
            mTvName = (TextView) findViewById(R.id.cmty_item_menu_member_info_name);
            mIvRoleIcon = (ImageView) findViewById(R.id.cmty_item_menu_member_info_role_icon);
            mTvRoleDesc = (TextView) findViewById(R.id.cmty_item_menu_member_info_role_desc);
            mTvDate = (TextView) findViewById(R.id.cmty_item_menu_member_info_date);
            mIvArrowIcon = (ImageView) findViewById(R.id.cmty_item_menu_member_info_arrow_icon);

            // Avatar background and border share one fixed color set once per holder, since every
            // member row uses it.
            mCustomCircleImageView.setCircleBgColor(0x08000000);
            mCustomCircleImageView.setBorderColor(0x08000000);


        }

        @Override
        public void onBindView(CmtyMemberInfoItemData bindData, int position) {
            super.onBindView(bindData, position);
            // Disabling the item view lets a non-clickable member row appear inert without
            // removing its listener.
            itemView.setEnabled(bindData.mIsClickAble);
            mCustomCircleImageView.setImageResource(bindData.mIconResId);
            // INVISIBLE rather than GONE keeps the avatar area the same size whether or not the
            // marker shows.
            mIvIconMe.setVisibility(bindData.mIsMe ? View.VISIBLE : View.INVISIBLE);
            if (bindData.mNameSpan != null) {
                mTvName.setText(bindData.mNameSpan);
            } else {
                mTvName.setText(bindData.mName);
            }
            // The role icon uses GONE, so the description shifts left when no icon is shown.
            mIvRoleIcon.setVisibility(bindData.mIsShowRoleIcon ? View.VISIBLE : View.GONE);
            // The filter is set even when the icon is hidden, so a later bind with the icon
            // visible gets this item's color.
            mIvRoleIcon.setColorFilter(bindData.mRoleIconColor);
            mTvRoleDesc.setText(bindData.mRoleDesc);
            mTvDate.setText(bindData.mDate);
            // INVISIBLE keeps the date column aligned across rows with and without an arrow.
            mIvArrowIcon.setVisibility(bindData.mIsShowArrow ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
