package com.galmevo.view.vpager;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;

import java.util.List;

/**
 * <p>描述: ViewPager 列表项数据的基类, 页面类型是 RecyclerView. </p>
 * <p>Description: Base data class for ViewPager list items, page type is RecyclerView. </p>
 */

public abstract class BaseListViewPagerData implements ViewPagerDataInterface {
    /**
     * Holds one RecyclerView that is created on the first onAttachToView and reused on every later
     * attach, so its adapter and scroll state persist across ViewPager page recycling.
     */
    private String mTitle;
    private RecyclerView mRootView;
    private BaseRecyclerAdapter mAdapter;


    /**
     * <p>描述: 构造函数.</p>
     * <p>Description: Constructor. </p>
     * <p></p>
     *
     * @param title 视图标题, 需要外部传入. <br> View title, need to be passed in from outside. <br>
     */
    public BaseListViewPagerData(String title) {
        // init title
        mTitle = title;
        // create local adapter
        mAdapter = SimpleAdapterHelper.recyclerAdapter();
    }

    @Override
    public void onAttachToView(@NonNull ViewGroup parent) {
        // Created only once per instance. Later attaches re-add the same view instead of building
        // a new list.
        if (mRootView == null) {
            mRootView = onCreateView(parent);
        }

        // addView throws if the view still has a parent, so onDetachedFromView must have removed
        // it from the previous parent first.
        parent.addView(mRootView);
        mRootView.setFocusableInTouchMode(false);
        mRootView.requestFocus();
    }

    @Override
    public void onDetachedFromView(@NonNull ViewGroup parent) {
        if (mRootView != null) {
            parent.removeView(mRootView);
        }
    }

    @Override
    public boolean isThisView(@NonNull View view) {
        // Compares by identity. Before the first attach mRootView is null, so every non-null view
        // gives false.
        return view == mRootView;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    /**
     * <p>描述: 判断 RecyclerView 是否已经 attach 到窗体上了.</p>
     * <p>Description: Determine whether RecyclerView has been attached to the window. </p>
     * <p></p>
     *
     * @see ViewGroup
     * @see View
     */
    public final boolean isAttachedToWindow() {
        // This is false before the first onAttachToView, because no RecyclerView exists yet.
        return mRootView != null && mRootView.isAttachedToWindow();
    }

    /**
     * 描述: 列表 attach 到窗体时的回调. <br>
     * Description: Callback when the list is attached to the window. <br>
     */
    protected void onRefreshList(){}


    /**
     * <p>描述: 当需要自己初始化 RecyclerView 的一些属性时, 可重写该函数. 默认是初始化为 {@code LinearLayoutManager}.</p>
     * <p>Description: When you need to initialize some properties of the RecyclerView, you can override this method, the default is to initialize to {@code LinearLayoutManager}. </p>
     * <p></p>
     *
     * @see RecyclerView
     */
    public void onInitRecyclerView(@NonNull RecyclerView recyclerView) {
        // default set layoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }


    /**
     * <p>描述: 返回内部 RecyclerView 对象, 可用于设置 RecyclerView 的一些属性.</p>
     * <p>Description: Return the internal RecyclerView object, which can be used to set some properties of the RecyclerView. </p>
     * <p></p>
     *
     * @see RecyclerView
     */
    public final RecyclerView getRecyclerView() {
        // This is null until the first onAttachToView.
        return mRootView;
    }


    public final BaseRecyclerAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Takes effect only before the first onAttachToView. An existing RecyclerView keeps the
     * adapter it was given in onCreateView.
     */
    public final void setAdapter(@NonNull BaseRecyclerAdapter adapter) {
        this.mAdapter = adapter;
    }


    public final void updateAndNotifyData(@NonNull List<? extends BaseHolderData> data) {
        mAdapter.updateAndNotifyData(data);
    }


    private RecyclerView onCreateView(ViewGroup parent) {
        RecyclerView rootView = new RecyclerView(parent.getContext());
        // The adapter is set before onInitRecyclerView, so overrides already see it on the view.
        rootView.setAdapter(mAdapter);
        // invoke init
        onInitRecyclerView(rootView);

        // Fires on every window attach, including re-adds after a page was destroyed, so
        // onRefreshList can run many times per instance.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // refresh list
                onRefreshList();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        return rootView;
    }
}
