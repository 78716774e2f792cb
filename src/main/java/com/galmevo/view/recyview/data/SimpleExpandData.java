/*
 * An expandable list row whose holder shows a title, an optional description, the selected child's
 * text and an arrow tinted by expand state. Clicking the row flips isExpand and hands the row to
 * its own mItemClickListener. While expanded, takeAllChildItems returns the child rows and makes
 * this row their click listener. A child click comes back to onItemClick, which leaves exactly
 * that child selected, forwards it to childClickListener, then either collapses the row or
 * refreshes it. setChildItems must run first, or takeAllChildItems stays empty even when expanded.
 */
package com.galmevo.view.recyview.data;

import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 简单的折叠展开数据
 *
 */
public class SimpleExpandData extends BaseHolderData implements IItemClickListener<BaseHolderData> {
    public CharSequence title = null; // 标题(必填)
    public CharSequence desc = null; // 标题下方的描述(非必填)
    public CharSequence rightDesc = null; // 当前选中项文本(非必填)
    public boolean isExpand = false; // 是否为展开状态
    public boolean showChildItem = true; // 展开时是否显示子项
    public boolean clickAutoCollapse = false; // 点击子项自动折叠

    private List<SimpleExpChildData> expChildItems = null; // 展开子项
    public IItemClickListener<SimpleExpChildData> childClickListener = null; // 子项点击监听器

    /**
     * 设置展开的子项对象
     * 
     * @param datas 子项集合
     * @return 参数是否校验通过
     */
    public boolean setChildItems(SimpleExpChildData... datas) {
        // A null or empty argument leaves the current children untouched and reports false.
        if (datas == null || datas.length == 0) {
            return false;
        }

        if (expChildItems == null) {
            expChildItems = new ArrayList<>();
        }
        // Clearing before addAll makes each call replace the children rather than append. The list
        // is created once and then reused.
        expChildItems.clear();
        expChildItems.addAll(Arrays.asList(datas));
        return true;
    }

    /**
     * 获取选中的子项
     * 
     * @return null表示没有选中项
     */
    public SimpleExpChildData getSelectedItem() {
        // Returns the first flagged child, so if several are flagged the earliest wins. Returns
        // null when there are no children.
        if (!SysUtils.Arrays.isEmpty(expChildItems)) {
            for (SimpleExpChildData childData : expChildItems) {
                if (childData.selected) {
                    return childData;
                }
            }
        }
        return null;
    }

    /**
     * 获取全部展开子项
     * 
     * @return 子项集合
     */
    @NonNull
    public List<BaseHolderData> takeAllChildItems() {
        // A new list on every call. It is empty, never null, while collapsed or without children.
        List<BaseHolderData> list = new ArrayList<>();
        if (isExpand && !SysUtils.Arrays.isEmpty(expChildItems)) {
            for (BaseHolderData childData : expChildItems) {
                // Registering this row is what routes a child click back to onItemClick, so a
                // child reports here only after passing through this method.
                childData.mItemClickListener = this;
                list.add(childData);
            }
        }
        return list;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_expand;
    }

    @Override
    public void onItemClick(View v, BaseHolderData data) {
        // Clicks carrying any other data type are ignored.
        if (!(data instanceof SimpleExpChildData)) {
            return;
        }

        // 设置选中项
        for (SimpleExpChildData childData : expChildItems) {
            // Selection is exclusive: the clicked child, matched with equals, is flagged, every
            // other child is cleared, and each one is refreshed.
            if (childData.equals(data)) {
                childData.selected = true;
            } else {
                childData.selected = false;
            }
            childData.notifyDataChanged();
        }

        // 子项点击分发
        if (childClickListener != null) {
            // Runs after the flags are updated, so the listener can already read the new choice
            // through getSelectedItem.
            childClickListener.onItemClick(v, (SimpleExpChildData) data);
        }

        if (clickAutoCollapse) {
            // 折叠
            isExpand = false;
            // Collapsing re-sends this row to its own mItemClickListener so the list can drop the
            // children, so clickAutoCollapse needs that listener set.
            mItemClickListener.onItemClick(v, this);
        } else {
            // 刷新右侧选中项文本显示
            notifyDataChanged();
        }
    }

    /**
     * Binds a SimpleExpandData row; its click toggles expansion and the bind picks the right-side
     * text and arrow tint.
     */
    public static class SimpleExpandHolder extends BaseHolder<SimpleExpandData> {
        private TextView mTxtTitle = null; // 标题
        private TextView mTxtDesc = null; // 标题下方的描述
        private TextView mTxtRightDesc = null; // 当前选中项文本

        private ImageView mImgvExpand = null; // 展开或折叠
        private int mExpandColorRid = 0; // 展开或折叠颜色

        public SimpleExpandHolder(View itemView) {
            super(itemView);
            mTxtTitle = findViewById(R.id.txt_recv_item_title);
            mTxtDesc = findViewById(R.id.txt_recv_item_desc);
            mTxtRightDesc = findViewById(R.id.txt_recv_item_right_desc);
            mImgvExpand = findViewById(R.id.imgv_recv_item_expand);

            // 使用theme中的颜色可以在换肤时生效
            mExpandColorRid = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_next_icon_tint, 0x33000000);
        }

        @Override
        protected View.OnClickListener getItemClickListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleExpandData bindData = getBindData();
                    if (bindData != null) {
                        // Flipped before dispatch, so the listener sees the new state when it
                        // calls takeAllChildItems.
                        bindData.isExpand = !bindData.isExpand;
                        // 折叠或展开
                        if (bindData.mItemClickListener != null) {
                            bindData.mItemClickListener.onItemClick(v, bindData);
                        }
                    }
                    // The row is redrawn even without a listener, so the arrow tint follows
                    // isExpand.
                    notifyDataChanged();
                }
            };
        }

        @Override
        public void onBindView(SimpleExpandData data, int position) {
            super.onBindView(data, position);

            mTxtTitle.setText(data.title);
            // 判断描述
            if (!TextUtils.isEmpty(data.desc)) {
                mTxtDesc.setVisibility(View.VISIBLE);
                mTxtDesc.setText(data.desc);
            } else {
                mTxtDesc.setVisibility(View.GONE);
            }

            // 判断为选中项
            boolean setRightTvText = false;
            // An explicit rightDesc wins. Otherwise the selected child's title is shown only when
            // showChildItem is set. With neither, the text view is hidden.
            if (!TextUtils.isEmpty(data.rightDesc)) {
                mTxtRightDesc.setText(data.rightDesc);
                setRightTvText = true;
            } else if (data.showChildItem) {
                SimpleExpChildData selectedItem = data.getSelectedItem();
                if (selectedItem != null) {
                    mTxtRightDesc.setText(selectedItem.title);
                    setRightTvText = true;
                }
            }
            if (setRightTvText) {
                mTxtRightDesc.setVisibility(View.VISIBLE);
            } else {
                mTxtRightDesc.setVisibility(View.GONE);
            }


            // 判断展开折叠状态
            if (data.isExpand) {
                // mMainColor comes from BaseHolder and marks the expanded state. The collapsed
                // state uses the theme tint read in the constructor.
                mImgvExpand.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);
            } else {
                mImgvExpand.setColorFilter(mExpandColorRid, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
