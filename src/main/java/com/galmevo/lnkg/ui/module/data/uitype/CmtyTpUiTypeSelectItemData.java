/*
 * One child row of the select module, carrying a raw value and its description. Its click listener
 * passes its value back to the parent select data, which collapses the group and updates the
 * value. The holder binds the description to the row view, which it uses directly as a TextView,
 * and forwards clicks to the data's listener.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.IGroupHolder;
import com.galmevo.view.recyview.impl.IItemClickListener;

/**
 * 部件 ui-type 选择 - 选择项用户数据接口
 *
 */
class CmtyTpUiTypeSelectItemData extends BaseGroupHolderData {
    /** 选择项对应值 */
    int mValue;
    /** 描述 */
    String mDesc;
    /** 数据父类对象 */
    private CmtyTpUiTypeSelectData mSelectData;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_select_item;
    }

    CmtyTpUiTypeSelectItemData(@NonNull CmtyTpUiTypeSelectData selectData) {
        // A leaf row that cannot be expanded itself.
        setSupportExpand(false);
        mSelectData = selectData;

        // 设置子项点击监听
        mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View view, BaseHolderData data) {
                // mValue is read at click time, so the value the select module sets after
                // construction is the one passed back.
                mSelectData.onSelectItemClick(mValue);
            }
        };
    }

    /**
     * 获取描述
     *
     * @return 描述
     */
    String getDesc() {
        // A missing description is shown as an empty string.
        return (null != mDesc) ? mDesc : "";
    }

    public static class CmtyTpUiTypeSelectItemHolder extends BaseHolder<CmtyTpUiTypeSelectItemData>
            implements IGroupHolder<CmtyTpUiTypeSelectItemData> {
        /** 描述 */
        private TextView mTvDesc;

        public CmtyTpUiTypeSelectItemHolder(View itemView) {
            super(itemView);
            // The root item view is cast directly, so the item layout's root must be a TextView or
            // a ClassCastException is thrown here.
            mTvDesc = (TextView) itemView;
        }

        @Override
        public void onBindView(CmtyTpUiTypeSelectItemData data, int position) {
            super.onBindView(data, position);
            mTvDesc.setText(data.getDesc());
        }

        @Override
        public void onItemClick(@NonNull View v, @NonNull CmtyTpUiTypeSelectItemData data) {
            // Clicks go to the listener built in the data constructor, which forwards them to the
            // parent select module.
            data.mItemClickListener.onItemClick(v, data);
        }

        /**
         * Leaf rows have no children, so there is nothing to do on expand or collapse.
         */
        @Override
        public void onGroupExpanded(CmtyTpUiTypeSelectItemData cmtyTpUiTypeSelectItemData) {

        }

        @Override
        public void onGroupCollapsed(CmtyTpUiTypeSelectItemData holderData) {

        }
    }
}
