/*
 * Binds a member-verification row with avatar, name, role, date and a status label whose text,
 * color and background come from the data. The data object owns a status click listener. That
 * listener is reached both from a click on the whole row, through the base item listener set in
 * the constructor, and from a tap on the status label wired in the holder.
 */
package com.galmevo.community.ui.menu.data;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.TextView;

import com.galmevo.community.R;
import com.galmevo.view.custom.CustomCircleImageView;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;

public class CmtyMemberVerifyInfoItemData  extends BaseHolderData {

    public int mId;
    @DrawableRes
    public int mIconResId;
    public String mName;
    public int mMemberRoleId;
    public String mRole;
    public String mDate;
    public String mStatus;
    public int mStatusColor;
    public Drawable mStatusBackground;
    public String mMemberName;

    /**
     * Target for both row clicks and status-label clicks; may stay null, in which case clicks do
     * nothing.
     */
    public IItemClickListener<CmtyMemberVerifyInfoItemData> mStatusClickListener;

    /**
     * Wraps the inherited item listener so row clicks forward to mStatusClickListener; the field
     * is read at click time, so it can be assigned after construction.
     */
    public CmtyMemberVerifyInfoItemData() {
        mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View v, BaseHolderData holderData) {
                if (mStatusClickListener != null) {
                    // The cast holds because this listener is installed only by this class's
                    // constructor.
                    mStatusClickListener.onItemClick(v, (CmtyMemberVerifyInfoItemData) holderData);
                }
            }
        };
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_menu_member_verify_info;
    }

    public static class CmtyMemberVerifyInfoItemDataHolder extends BaseSwipeHolder<CmtyMemberVerifyInfoItemData> {

        private CustomCircleImageView mCustomCircleImageView;
        private TextView mTvName;
        private TextView mTvRole;
        private TextView mTvDate;
        private TextView mTvStatus;

        public CmtyMemberVerifyInfoItemDataHolder(View itemView) {
            super(itemView);
            mCustomCircleImageView = (CustomCircleImageView) findViewById(R.id.cmty_member_validate_list_item_icon);
            mTvName = (TextView) findViewById(R.id.cmty_member_validate_list_item_name);
            mTvRole = (TextView) findViewById(R.id.cmty_member_validate_list_item_role);
            mTvDate = (TextView) findViewById(R.id.cmty_member_validate_list_item_date);
            mTvStatus = (TextView) findViewById(R.id.cmty_member_member_list_item_status);

            mCustomCircleImageView.setCircleBgColor(0x08000000);
            mCustomCircleImageView.setBorderColor(0x08000000);
            // Looks up the bound data when the tap happens, so a recycled holder reports its
            // current item rather than the one bound at creation.
            mTvStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CmtyMemberVerifyInfoItemData itemData = getBindData();
                    // Guards the window before any bind and items that never set a listener.
                    if (itemData != null && itemData.mStatusClickListener != null) {
                        itemData.mStatusClickListener.onItemClick(v, itemData);
                    }
                }
            });
        }

        @Override
        public void onBindView(CmtyMemberVerifyInfoItemData bindData, int position) {
            super.onBindView(bindData, position);
            mCustomCircleImageView.setImageResource(bindData.mIconResId);
            mTvName.setText(bindData.mName);
            mTvRole.setText(bindData.mRole);
            mTvDate.setText(bindData.mDate);
            mTvStatus.setText(bindData.mStatus);
            mTvStatus.setTextColor(bindData.mStatusColor);
            // Background is replaced on every bind, so an item with a null drawable clears the
            // previous row's status background.
            mTvStatus.setBackgroundDrawable(bindData.mStatusBackground);
        }
    }
}
