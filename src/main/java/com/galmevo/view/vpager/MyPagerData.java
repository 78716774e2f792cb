package com.galmevo.view.vpager;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleGridSpan;

import java.util.List;

/**
 * <p>描述: 自定义的视图化数据, 每一项数据的类型是 {@code BaseHolderData}, 需要自定义 BaseViewHolder. </p>
 * <p>Description: Custom visualization data, each item<b>BaseHolderData</b>. Custom BaseViewHolder is needed. </p>
 */

public class MyPagerData extends BaseListViewPagerData {
    private RecyclerView.ItemAnimator mItemAnimator;
    private RecyclerView.LayoutManager mLayoutManager;


    /**
     * <p>描述: 构造函数.</p>
     * <p>Description: Constructor. </p>
     * <p></p>
     *
     * @param title 视图标题. <br> View title. <br>
     */
    public MyPagerData(String title) {
        // A null layout manager makes onInitRecyclerView fall back to the base
        // LinearLayoutManager.
        this(title, null);
    }

    /**
     * <p>描述: 构造函数, 带有布局管理器.</p>
     * <p>Description: Constructor with layout manager. </p>
     * <p></p>
     *
     * @param title 视图标题. <br> View title. <br>
     * @param layoutManager 布局管理器. <br> Layout manager. <br>
     */
    public MyPagerData(String title, RecyclerView.LayoutManager layoutManager) {
        super(title);
        this.mLayoutManager = layoutManager;
    }


    /**
     * <!-- 设置 GridLayoutManager/StaggeredGridLayoutManager 的 SpanSizeLookup. -->
     * <br> Set span size lookup for GridLayoutManager/StaggeredGridLayoutManager.
     * <p></p>
     * @see GridLayoutManager
     * @see StaggeredGridLayoutManager
     */
    public void setSpanSizeLookup(int spanCount) {
        // For any other manager, including null or LinearLayoutManager, this does nothing. For a
        // grid, only the span lookup receives spanCount, not the manager.
        if (mLayoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) mLayoutManager).setSpanSizeLookup(
                    new SimpleGridSpan(getAdapter(), spanCount));
        }
        else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) mLayoutManager).setSpanCount(spanCount);
        }
    }


    public void setItemAnimator(RecyclerView.ItemAnimator itemAnimator) {
        this.mItemAnimator = itemAnimator;
    }


    @Override
    public void onInitRecyclerView(@NonNull RecyclerView recyclerView) {
        // A LayoutManager can belong to only one RecyclerView. The same manager must not be passed
        // to two MyPagerData instances that are both attached.
        if (mLayoutManager != null)
            recyclerView.setLayoutManager(mLayoutManager);
        else
            super.onInitRecyclerView(recyclerView);

        // The animator is read only when the RecyclerView is first created, so setItemAnimator
        // must come before the first attach. Without one, item change animations are turned off.
        if (mItemAnimator != null) {
            recyclerView.setItemAnimator(mItemAnimator);
        }
        else {
            recyclerView.setItemAnimator(null);
        }
    }


    @Override
    protected void onRefreshList() {
        super.onRefreshList();
    }


    /**
     * <p>描述: 设置 Pager 数据.</p>
     * <p>Description: Set the Pager data. </p>
     * <p></p>
     *
     * @param datas {@code BaseHolderData}列表对象. <br>{@code BaseHolderData} list object. <br>
     */
    public void setPagerDatas(List<? extends BaseHolderData> datas) {
        updateAndNotifyData(datas);
    }
}
