/*
 * Represents a group header row in an expandable list whose check state is not stored but derived
 * from its children. setChecked pushes ALL_CHECKED or ALL_UNCHECKED down to every child that
 * implements ICheckStateSet. getChecked folds the children's states back into one of three values.
 * The holder shows the title, marks the expand image selected while the group is expanded, sets
 * the check image level from getChecked, and forwards check-image taps to mCheckListener, which
 * decides what changes.
 */
package com.galmevo.view.recyview.data;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseGroupHolder;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;

import java.util.List;

public class SimpleCheckStateGroupData extends BaseGroupHolderData implements ICheckStateSet {
    public String mTitle;
    public ICheckListener mCheckListener;
    /**
     * When true, the check image is made INVISIBLE, so it still keeps its space in the layout.
     */
    public boolean mHindCheckImg;

    @Override
    public void setChecked(@NonNull CheckState cs) {

        List<BaseHolderData> children = getChildList();

        /*
         * 只响应 CheckState.ALL_CHECKED 和 CheckState.ALL_UNCHECKED
         * 让子节点做相应改变,父节点状态由子节点状态决定
         */
        if (cs == CheckState.ALL_CHECKED || cs == CheckState.ALL_UNCHECKED) {
            // Children that do not implement ICheckStateSet are skipped. A child group of this
            // type passes the state on to its own children in turn.
            for (BaseHolderData holderData : children) {
                if (holderData instanceof ICheckStateSet) {
                    ((ICheckStateSet) holderData).setChecked(cs);
                }
            }
        }
    }

    @NonNull
    @Override
    public CheckState getChecked() {
        // A HAS_CHECKED child sets both flags. For example, one ALL_CHECKED child and one
        // ALL_UNCHECKED child give HAS_CHECKED. An empty list, or one with no ICheckStateSet
        // children, gives ALL_UNCHECKED.
        boolean hasChecked = false;
        boolean hasUnchecked = false;
        List<BaseHolderData> children = getChildList();
        for (BaseHolderData holderData : children) {
            if (holderData instanceof ICheckStateSet) {
                CheckState childState = ((ICheckStateSet) holderData).getChecked();
                if (childState == CheckState.ALL_CHECKED) {
                    hasChecked = true;
                } else if (childState == CheckState.HAS_CHECKED) {
                    hasChecked = true;
                    hasUnchecked = true;
                } else {
                    hasUnchecked = true;
                }
            }
        }

        // 子节点都选中,则父节点也为选中
        if (hasChecked && !hasUnchecked) {
            return CheckState.ALL_CHECKED;
        } else if (hasChecked) {
            return CheckState.HAS_CHECKED;
        } else {
            return CheckState.ALL_UNCHECKED;
        }
    }

    public static int getCheckIcLevel(CheckState cs) {
        // A null state throws NullPointerException.
        return cs.getLevel();
    }

    @Override
    public void setCheckListener(@NonNull ICheckListener listener) {
        mCheckListener = listener;
    }

    @Override
    public int getLayoutId() {
        // A non-zero layout id from the base class wins; 0 falls back to the group layout.
        int layoutId = super.getLayoutId();
        if (layoutId == 0) {
            layoutId = R.layout.bsvw_recv_item_simple_check_state_group;
        }
        return layoutId;
    }

    public static class SimpleCheckStateGroupHolder extends BaseGroupHolder<SimpleCheckStateGroupData> {
        private TextView mTvTitle;
        private ImageView mIvExpand;
        protected ImageView mIvCheck;

        public SimpleCheckStateGroupHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) findViewById(R.id.bsvw_tv_check_list_title);
            mIvExpand = (ImageView) findViewById(R.id.bsvw_iv_check_list_expand);
            mIvCheck = (ImageView) findViewById(R.id.bsvw_iv_check_list_check);

            // Unlike the leaf row, there is no fallback toggle here; without mCheckListener a tap
            // changes nothing.
            if (mIvCheck != null) {
                mIvCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleCheckStateGroupData groupData = getBindData();

                        if (groupData != null && groupData.mCheckListener != null) {
                            groupData.mCheckListener.onChecked(groupData);
                        }
                    }
                });
            }
        }

        @Override
        public void onBindView(SimpleCheckStateGroupData data, int position) {
            super.onBindView(data, position);
            if (mIvExpand != null) {
                mIvExpand.setSelected(data.isExpanded());
            }

            // A null title skips setText, so a reused view keeps the text from its previous bind.
            if (mTvTitle != null && data.mTitle != null) {
                mTvTitle.setText(data.mTitle);
            }

            if (mIvCheck != null) {
                // Walks all children on every bind to compute the level.
                mIvCheck.setImageLevel(data.getChecked().getLevel());
                mIvCheck.setVisibility(data.mHindCheckImg ? View.INVISIBLE : View.VISIBLE);
            }
        }

        /**
         * Expanding and collapsing need no extra work; the expand image is set only in onBindView.
         */
        @Override
        public void onGroupExpanded(SimpleCheckStateGroupData bindData) {

        }

        @Override
        public void onGroupCollapsed(SimpleCheckStateGroupData bindData) {

        }
    }
}
