/*
 * Binds a community-type row showing a name and up to four label slots. The data object supplies
 * the name and label array, and the nested holder looks up its views once and rewrites them on
 * every bind. The number of labels decides which slots are filled and which are collapsed. With
 * four or more labels, the fourth slot shows an ellipsis instead of a label.
 */
package com.galmevo.community.ui.menu.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.community.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class CmtyCommunityTypeItemData extends BaseHolderData {
    public int mId;
    public String mName;
    /**
     * Label texts in display order; null or empty hides all four slots.
     */
    public String[] mLabel;

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_menu_community_type;
    }

    /**
     * Holder reused across rows, so every bind must reset visibility before applying the current
     * item's label count.
     */
    public static class CmtyCommunityTypeItemDataHolder extends BaseHolder<CmtyCommunityTypeItemData> {

        private TextView mFamilyName;
        private RelativeLayout mRlLabal1;
        private ImageView mIvLabal1Icon;
        private TextView mTvLabal1Name;
        private RelativeLayout mRlLabal2;
        private ImageView mIvLabal2Icon;
        private TextView mTvLabal2Name;
        private RelativeLayout mRlLabal3;
        private ImageView mIvLabal3Icon;
        private TextView mTvLabal3Name;
        private RelativeLayout mRlLabal4;
        private ImageView mIvLabal4Icon;
        private TextView mTvLabal4Name;

        public CmtyCommunityTypeItemDataHolder(View itemView) {
            super(itemView);
            mFamilyName = (TextView) findViewById(R.id.cmty_choose_family_type_text);
            mRlLabal1 = (RelativeLayout) findViewById(R.id.cmty_choose_family_type_labal1);
            mIvLabal1Icon = (ImageView) findViewById(R.id.cmty_choose_family_type_labal1_icon);
            mTvLabal1Name = (TextView) findViewById(R.id.cmty_choose_family_type_labal1_text);
            mRlLabal2 = (RelativeLayout) findViewById(R.id.cmty_choose_family_type_labal2);
            mIvLabal2Icon = (ImageView) findViewById(R.id.cmty_choose_family_type_labal2_icon);
            mTvLabal2Name = (TextView) findViewById(R.id.cmty_choose_family_type_labal2_text);
            mRlLabal3 = (RelativeLayout) findViewById(R.id.cmty_choose_family_type_labal3);
            mIvLabal3Icon = (ImageView) findViewById(R.id.cmty_choose_family_type_labal3_icon);
            mTvLabal3Name = (TextView) findViewById(R.id.cmty_choose_family_type_labal3_text);
            mRlLabal4 = (RelativeLayout) findViewById(R.id.cmty_choose_family_type_labal4);
            mIvLabal4Icon = (ImageView) findViewById(R.id.cmty_choose_family_type_labal4_icon);
            mTvLabal4Name = (TextView) findViewById(R.id.cmty_choose_family_type_labal4_text);
        }

        @Override
        public void onBindView(CmtyCommunityTypeItemData bindData, int position) {
            super.onBindView(bindData, position);
            mFamilyName.setText(bindData.mName);
            // a recycled holder may still have labels hidden from a previous bind
            mRlLabal1.setVisibility(View.VISIBLE);
            mRlLabal2.setVisibility(View.VISIBLE);
            mRlLabal3.setVisibility(View.VISIBLE);
            mRlLabal4.setVisibility(View.VISIBLE);
            // Each branch below fills the leading slots and hides the rest, relying on the reset
            // above to make earlier slots visible again.
            if (bindData.mLabel != null && bindData.mLabel.length > 0) {

                // Only three labels are ever shown; a longer array, e.g. {"a","b","c","d","e"},
                // yields "a", "b", "c" and "..." in the fourth slot.
                if (bindData.mLabel.length >= 4) {
                    mTvLabal1Name.setText(bindData.mLabel[0]);
                    mTvLabal2Name.setText(bindData.mLabel[1]);
                    mTvLabal3Name.setText(bindData.mLabel[2]);
                    mTvLabal4Name.setText("...");
                } else if (bindData.mLabel.length == 3) {
                    mTvLabal1Name.setText(bindData.mLabel[0]);
                    mTvLabal2Name.setText(bindData.mLabel[1]);
                    mTvLabal3Name.setText(bindData.mLabel[2]);

                    mRlLabal4.setVisibility(View.GONE);
                } else if (bindData.mLabel.length == 2) {
                    mTvLabal1Name.setText(bindData.mLabel[0]);
                    mTvLabal2Name.setText(bindData.mLabel[1]);

                    mRlLabal3.setVisibility(View.GONE);
                    mRlLabal4.setVisibility(View.GONE);
                } else if (bindData.mLabel.length == 1) {
                    mTvLabal1Name.setText(bindData.mLabel[0]);

                    mRlLabal2.setVisibility(View.GONE);
                    mRlLabal3.setVisibility(View.GONE);
                    mRlLabal4.setVisibility(View.GONE);
                }
            } else {
                mRlLabal1.setVisibility(View.GONE);
                mRlLabal2.setVisibility(View.GONE);
                mRlLabal3.setVisibility(View.GONE);
                mRlLabal4.setVisibility(View.GONE);
            }

        }
    }
}
