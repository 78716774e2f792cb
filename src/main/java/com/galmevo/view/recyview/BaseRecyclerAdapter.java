/*
 * Adapter over a list of item data, where each item's layout id is its view type and a holder
 * factory builds the holder for it. Data is replaced wholesale and then refreshed in full or by
 * range. Holders are bound on bind and unbound only on recycle. The attached RecyclerView is
 * remembered so range updates can find visible holders and callers can ask whether the list is
 * idle.
 */
package com.galmevo.view.recyview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的RecyclerView适配器: 数据为{@link BaseHolderData}列表, ViewType为数据的布局Id, Holder由{@link BaseHolderFactory}创建.
 */
public class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseHolder> {

    /** 当前显示的数据 */
    protected final List<BaseHolderData> mDatas = new ArrayList<>();

    /**
     * Called once per new view type; each created holder is then reused by RecyclerView.
     */
    private final BaseHolderFactory mHolderFactory;
    /**
     * Set on attach and cleared on detach only when the detaching view is this one, so a detach
     * from another view leaves it in place.
     */
    private RecyclerView mAttachedRecycler;

    public BaseRecyclerAdapter(@NonNull BaseHolderFactory factory) {
        mHolderFactory = factory;
        // Each data object keeps its holder across a full refresh, so the holder is not unbound
        // (see onViewRecycled) while the same data stays in the list.
        setHasStableIds(true);
    }

    /**
     * 只替换数据, 不通知刷新
     */
    public void updateData(@NonNull List<? extends BaseHolderData> datas) {
        // The list may be the one held already (e.g. updateData(getDatas())), so copy first.
        List<BaseHolderData> tmp = new ArrayList<BaseHolderData>(datas);
        // Clearing after the copy keeps the data even when the argument is mDatas itself.
        mDatas.clear();
        mDatas.addAll(tmp);
    }

    /**
     * 替换数据并全部刷新
     */
    public void updateAndNotifyData(@NonNull List<? extends BaseHolderData> datas) {
        updateData(datas);
        notifyDataSetChanged();
    }

    /**
     * 替换数据并局部刷新: 数量不变时逐项刷新, Holder自行处理刷新({@link BaseHolder#interceptNotify()})的项跳过;
     * 数量变化时刷新变化的范围.
     */
    public void updateRange(@NonNull List<? extends BaseHolderData> datas) {
        // Example: 5 old items and 3 new items give changes at 0..2 and removal of 3..4; 3 old and
        // 5 new give changes at 0..2 and insertion at 3..4.
        int oldSize = mDatas.size();
        updateData(datas);
        int newSize = mDatas.size();
        int common = Math.min(oldSize, newSize);
        for (int i = 0; i < common; i++) {
            BaseHolder holder = null;
            if (mAttachedRecycler != null) {
                // Returns null for positions that are off screen, and this step is skipped when
                // not attached; in both cases the item is simply notified as changed.
                RecyclerView.ViewHolder vh = mAttachedRecycler.findViewHolderForAdapterPosition(i);
                if (vh instanceof BaseHolder) {
                    holder = (BaseHolder) vh;
                }
            }
            // A holder showing the same data object may refresh itself.
            if (holder != null && holder.getBindData() == mDatas.get(i) && holder.interceptNotify()) {
                continue;
            }
            notifyItemChanged(i);
        }
        if (newSize > oldSize) {
            notifyItemRangeInserted(oldSize, newSize - oldSize);
        } else if (newSize < oldSize) {
            notifyItemRangeRemoved(newSize, oldSize - newSize);
        }
    }

    @Nullable
    public BaseHolderData getItemData(int position) {
        // Out-of-range positions yield null, which getItemId turns into NO_ID and getItemViewType
        // into 0.
        if (position < 0 || position >= mDatas.size()) {
            return null;
        }
        return mDatas.get(position);
    }

    /**
     * Grid中position项占用的列数, 见{@link BaseHolderData#getItemSpanSize(int)}
     */
    public int getItemSpanSize(int spanCount, int position) {
        BaseHolderData data = getItemData(position);
        if (data == null) {
            return 1;
        }
        return data.getItemSpanSize(spanCount);
    }

    /** 依附的RecyclerView, 未依附时为null */
    @Nullable
    public RecyclerView getAttachedRecycler() {
        return mAttachedRecycler;
    }

    /** 列表是否静止(未依附时视为静止) */
    public boolean isIdleScrollState() {
        return mAttachedRecycler == null || mAttachedRecycler.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
    }

    /** 是否允许刷新界面 */
    public boolean isRefreshEnable() {
        // Always true here; subclasses override it to hold back UI updates.
        return true;
    }

    @Override
    public long getItemId(int position) {
        BaseHolderData data = getItemData(position);
        return data == null ? RecyclerView.NO_ID : data.mStableId;
    }

    @Override
    public int getItemViewType(int position) {
        BaseHolderData data = getItemData(position);
        return data == null ? 0 : data.getLayoutId();
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The first data of this type lets the factory find the holder when the layout has no tag.
        BaseHolderData typeData = null;
        // A linear scan that runs only when a new holder is needed; it finds null when no data has
        // this layout id.
        for (BaseHolderData data : mDatas) {
            if (data.getLayoutId() == viewType) {
                typeData = data;
                break;
            }
        }
        return mHolderFactory.createHolder(parent, viewType, typeData);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        // onUnbindView runs only when the holder is recycled, see onViewRecycled.
        holder.onBindView(getItemData(position), position);
    }

    @Override
    public void onViewRecycled(@NonNull BaseHolder holder) {
        super.onViewRecycled(holder);
        // A holder with no bound data is skipped, so unbinding happens at most once per bind.
        if (holder.getBindData() != null) {
            holder.onUnbindView();
            holder.clearBindData();
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mAttachedRecycler = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (mAttachedRecycler == recyclerView) {
            mAttachedRecycler = null;
        }
    }
}
