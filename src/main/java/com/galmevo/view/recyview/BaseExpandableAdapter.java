/*
 * Shows a list of groups flattened together with the children of expanded groups, and expands or
 * collapses a group when its row is tapped. The caller's group list is kept in mGroupListDatas,
 * and every rebuild passes it through one shared GroupHelper. That helper restores saved expanded
 * states by key and gives the flat list to the base adapter. onBindViewHolder routes group taps to
 * onItemClick, which toggles the group, saves its state and rebuilds the list. It then calls the
 * holder's expand or collapse hook and its click hook, and notifies either the changed row range
 * or the whole list.
 */
package com.galmevo.view.recyview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link #updateData}方法将刷新传递进来的数据源，用户操作导致数据源更新时使用{@link #updateSelf}重新生成列表并刷新。
 * <p>
 * DES：使用本适配器，可展开的组项数据需为{@link BaseGroupHolderData}的子类，通过{@link BaseHolderFactory}和
 * 布局文件中的Tag将类型与HolderData绑定，组项的Holder需实现{@link IGroupHolder}。
 * {@link BaseExpandableAdapter#getItemSpanSize(int, int)}中组项占用的Span固定为1<p/>
 *
 * @see BaseGroupHolderData
 */
public class BaseExpandableAdapter extends BaseRecyclerAdapter implements IItemClickListener<BaseHolderData> {

    /**
     * Groups as last given to updateData, before flattening; every rebuild starts from here, not
     * from mDatas.
     */
    private List<BaseHolderData> mGroupListDatas = new ArrayList<>();
    /**
     * Kept across rebuilds so a state saved by key survives a later updateData with new objects of
     * the same key.
     */
    private BaseGroupHolderData.GroupHelper mGroupHelper = new BaseGroupHolderData.GroupHelper();
    /**
     * When false, notifyWithAnim refreshes the whole list instead of a row range.
     */
    private boolean mShowAnim;

    public BaseExpandableAdapter(@NonNull BaseHolderFactory factory) {
        super(factory);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        BaseHolderData holderData = getItemData(position);
        if (holderData instanceof BaseGroupHolderData) {
            BaseGroupHolderData groupData = (BaseGroupHolderData) holderData;
            // Routes the tap to this adapter for groups that can expand; a group that cannot
            // expand keeps an item listener it already has, unless it has a group listener.
            if (groupData.isSupportExpand() || holderData.mItemClickListener == null || groupData.mGroupClickListener != null) {
                groupData.mItemClickListener = this;
            }
        }
        super.onBindViewHolder(holder, position);
    }

    public void updateSelf() {
        // Rebuilds from the stored groups so changes made to them in place, such as new children
        // or a new expanded flag, show up.
        super.updateData(mGroupHelper.regroupListData(mGroupListDatas));
        notifyDataSetChanged();
    }

    @Override
    public void updateData(@NonNull List<? extends BaseHolderData> datas) {
        // The list is copied, so later changes to the caller's list itself are not seen until the
        // next updateData.
        mGroupListDatas.clear();
        mGroupListDatas.addAll(datas);
        super.updateData(mGroupHelper.regroupListData(datas));
        // The flat list is always replaced; the notify is skipped unless both checks pass.
        if (isIdleScrollState() && isRefreshEnable()) {
            notifyDataSetChanged();
        }
    }

    public void setAnimEnable(boolean enableAnim) {
        mShowAnim = enableAnim;
    }

    @Override
    public void onItemClick(View itemView, BaseHolderData data) {
        if (data instanceof BaseGroupHolderData) {
            BaseGroupHolderData groupData = (BaseGroupHolderData) data;
            // The holder must implement IGroupHolder for the expand and collapse hooks; otherwise
            // an error is logged and nothing is toggled.
            if (!(groupData.mHolder instanceof IGroupHolder)) {
                Log.Activity.e("\u53ef\u5c55\u5f00\u9879\u7684\u6570\u636e\u4e0eHolder\u4e0d\u5339\u914d\uff0c\u68c0\u67e5\u6570\u636e\u7684LayoutId\u4e2d\u662f\u5426\u6709\u6b63\u786e\u7684Tag\uff0cHolder\u5b9e\u73b0IGroupHolder\u63a5\u53e3");
                return;
            }
            //不支持展开时直接回调点击事件，否则先执行展开/收起再回调
            IGroupHolder holder = (IGroupHolder) groupData.mHolder;
            if (!groupData.isSupportExpand()) {
                holder.onItemClick(itemView, groupData);
                return;
            }
            groupData.changeExpanded();
            // Saved before the rebuild, since regroupListData restores each keyed group from the
            // saved map and would otherwise put back its old state.
            mGroupHelper.saveGroupState(groupData);

            // Read before the list is rebuilt, so it is the group's row in the shown list. Its
            // shown rows, nested ones included, take the next childCount rows; e.g. a group at row 3
            // with 4 such rows inserts or removes rows 4 to 7.
            int index = mDatas.indexOf(data);
            int oldCount = mDatas.size();
            super.updateData(mGroupHelper.regroupListData(mGroupListDatas));
            // The size change is exactly the rows added or removed; abs keeps it positive on
            // collapse, e.g. 12 rows to 8 gives 4.
            int childCount = Math.abs(mDatas.size() - oldCount);

            if (groupData.isExpanded()) {
                holder.onGroupExpanded(groupData);
                // Scrolls so the row just after the group, its first child, is brought into view.
                adjustGroupPositionIfNeeded(groupData.mHolder);
            } else {
                holder.onGroupCollapsed(groupData);
            }

            holder.onItemClick(itemView, groupData);
            // The range starts just after the group, using the index read before the rebuild.
            notifyWithAnim(groupData.isExpanded(), index + 1, childCount);
        }
    }

    /**
     * Does nothing when no RecyclerView is returned or it has no layout manager.
     */
    private void adjustGroupPositionIfNeeded(@NonNull BaseHolder groupHolder) {
        RecyclerView recyclerView = getAttachedRecycler();
        RecyclerView.LayoutManager manager = null;
        if (recyclerView != null) {
            manager = recyclerView.getLayoutManager();
        }
        if (manager != null) {
            manager.scrollToPosition(groupHolder.getAdapterPosition() + 1);
        }
    }

    @Override
    public int getItemSpanSize(int spanCount, int position) {
        // 可展开的组项固定占用1个Span
        BaseHolderData holderData = getItemData(position);
        if (holderData instanceof BaseGroupHolderData) {
            return 1;
        }
        return super.getItemSpanSize(spanCount, position);
    }

    private void notifyWithAnim(boolean expanded, int index, int count) {
        if (mShowAnim) {
            if (expanded) {
                notifyItemRangeInserted(index, count);
            } else {
                notifyItemRangeRemoved(index, count);
            }
        } else {
            notifyDataSetChanged();
        }
    }
}
