/*
 * Builds a list screen on top of BaseFragment that shows a RecyclerView and switches an
 * empty-state layout on whenever the adapter holds no items. Subclasses can set the layout
 * manager, adapter, decoration, animator, data and start position through the setters; the values
 * are stored in fields and applied when onViewCreated runs initRecyclerView and then
 * initEmptyView. Emptiness is rechecked after every updateListDatas call and on every change the
 * adapter reports to the registered observer. Any open swipe item is closed through the
 * SwipeItemHelper singleton when the user starts dragging the list and when the fragment stops.
 */
package com.galmevo.base.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleSpaceItemDecoration;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表界面基类，提供列表不同状态的UI实现
 *  <p>
 *      无数据提示：文本 + 图标
 *  </p>
 *  <strong>注:要添加 {@link FrameLayout} 背景以外的背景，请使用父类方法 {@link #setBackgroundImage(int)}</strong>
 */
public abstract class BaseListFragment extends BaseFragment {
    /**
     *  列表框架
     */
    private FrameLayout mContainerFrameLayout;
    /**
     * 数据列表
     */
    protected RecyclerView mRecyclerView;
    /**
     *  数据列表布局管理器
     */
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     *  数据列表适配器
     */
    protected BaseRecyclerAdapter mRecyclerAdapter;
    /**
     * 数据列表装饰器
     */
    private RecyclerView.ItemDecoration mItemDecoration;
    /**
     * 数据列表动画
     */
    private RecyclerView.ItemAnimator mItemAnimator;
    /**
     * 无数据时整个布局
     */
    private ViewGroup mVgEmpty;
    /**
     * 无数据时的图片
     */
    private ImageView mIvEmpty;
    /**
     * 无数据时的提示
     */
    private TextView mTvEmpty;
    /**
     * 无数据时布局点击监听接口
     */
    private View.OnClickListener mEmptyListViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // onEmptyViewClick is an empty hook here, so the click does nothing unless a subclass
            // overrides it.
            onEmptyViewClick();
        }
    };
    /**
     * 自定义提示布局
     */
    private View mCustomEmptyView;
    /**
     *  列表初始化位置
     */
    private int mInitPosition;
    /**
     *  更新数据
     */
    private List<? extends BaseHolderData> mListDatas = null;


    @Override
    protected void setContent() {
        setContentView(R.layout.fmwk_layout_list_fragment);
    }

    @Override
    protected void initView() {
        // The container is kept so the background setters can make it transparent.
        mContainerFrameLayout = (FrameLayout)findViewById(R.id.fmwk_list_fragment_container_fl);
        mRecyclerView = (RecyclerView) findViewById(R.id.fmwk_list_fragment_list);

        mVgEmpty = (ViewGroup) findViewById(R.id.fmwk_list_fragment_empty_container);
        mIvEmpty = (ImageView) findViewById(R.id.fmwk_list_fragment_empty_iv);
        mTvEmpty = (TextView) findViewById(R.id.fmwk_list_fragment_empty_tv);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is set up first, which also replays the last stored data and scrolls to the
        // stored position. Then the empty layout is wired, which attaches any custom empty view
        // stored while mVgEmpty was still null.
        initRecyclerView();
        initEmptyView();
    }

    /**
     * 初始化无数据布局
     */
    private void initEmptyView() {
        // 设置无数据布局监听
        setLocalEmptyClickListener(mEmptyListViewClick);
        // 设置自定义提示
        setCustomEmptyView(mCustomEmptyView);
    }

    /**
     * 初始化数据列表
     */
    private void initRecyclerView() {
        // Without the list widget the whole setup is skipped, including the data replay and the
        // initial scroll.
        if (mRecyclerView == null) {
            return;
        }

        // step1: 创建布局管理器，默认创建垂直线性布局
        if (mLayoutManager == null) {
            // The default is used only when setLayoutManager was not called first; a manager set
            // after this point is never handed to the RecyclerView.
            mLayoutManager = new LinearLayoutManager(getContext());
        }

        // step2: 创建适配器
        if (mRecyclerAdapter == null) {
            mRecyclerAdapter = SimpleAdapterHelper.recyclerAdapter();
        }

        // step3: 监听内容变化，更新无数据布局
        try {
            // The observer keeps the empty layout in step with changes made directly on the
            // adapter, not only through updateListDatas. Registering the same observer twice on
            // one adapter makes the platform Observable throw IllegalStateException, which is
            // caught here when the view is created again with an existing adapter.
            mRecyclerAdapter.registerAdapterDataObserver(mAdapterDataObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // step4: 添加装饰器
        if(mItemDecoration != null) {
            mRecyclerView.addItemDecoration(mItemDecoration);
        } else {
            // A spacing decoration is added when no decoration was set.
            mRecyclerView.addItemDecoration(new SimpleSpaceItemDecoration());
        }

        // step5: 设置动画
        mRecyclerView.setItemAnimator(mItemAnimator);

        // step6: 设置布局管理器
        mRecyclerView.setLayoutManager(mLayoutManager);

        // step7: 添加适配器
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // 滑动列表时，关闭打开的偏移
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the start of a finger drag closes the opened item; settling and idle states
                // are ignored.
                if(RecyclerView.SCROLL_STATE_DRAGGING == newState){
                    SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
                }
            }
        });

        // 更新列表
        updateListDatas(mListDatas);

        // 跳转到指定位置
        mRecyclerView.scrollToPosition(mInitPosition);
    }

    @Override
    public void onStop() {
        // Closes any swipe item still open so it does not stay offset after the fragment stops.
        super.onStop();
        // 关闭打开的偏移
        SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
    }

    /**
     * 更新数据
     * @param listDatas 更新的数据
     */
    protected void updateListDatas(List<? extends BaseHolderData> listDatas) {
        // Defaults to a full refresh.
        updateListDatas(listDatas, false);
    }

    /**
     * 更新数据
     * @param listDatas 更新的数据
     * @param useRecRefresh true:使用局部刷新  false:使用全部刷新
     */
    protected void updateListDatas(List<? extends BaseHolderData> listDatas, boolean useRecRefresh) {
        if (listDatas == null) {
            // Null is treated as an empty list, so the empty layout is shown and mListDatas is
            // never null after the first update.
            listDatas = new ArrayList<>(0);
        }
        // The list is stored even when there is no adapter yet, because initRecyclerView replays
        // it once the adapter exists.
        mListDatas = listDatas;

        // 适配器可能在此次更新之后才进行初始化,保存最近一次的数据
        if (mRecyclerAdapter != null) {
            // Whichever refresh path runs, emptiness is judged afterwards from the adapter's own
            // item count, not from the size of the list passed in.
            if (useRecRefresh) {
                mRecyclerAdapter.updateRange(listDatas);
            } else {
                mRecyclerAdapter.updateAndNotifyData(listDatas);
            }
            // 更新无数据布局
            setEmptyViewVisible(mRecyclerAdapter.getItemCount() == 0);
        }
    }

    /**
     * 获取当前数据源列表大小
     * @return 数据源大小
     */
    protected int getDataSize() {
        // Counts the last list passed to updateListDatas, not the adapter's items. It returns 0
        // before the first update.
        return mListDatas == null ? 0 : mListDatas.size();
    }

    @Override
    protected void setBackgroundColor(int color) {
        if (mContainerFrameLayout != null) {
            // The container is cleared so that the background set by the parent class shows
            // through it. The null check covers calls made before initView.
            mContainerFrameLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        super.setBackgroundColor(color);
    }

    @Override
    protected void setBackgroundImage(int drawableId) {
        if (mContainerFrameLayout != null) {
            // Same reason as in setBackgroundColor: the container must not hide the image set by
            // the parent class.
            mContainerFrameLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        super.setBackgroundImage(drawableId);
    }

    /**
     * 设置无数据布局显隐(子View也会显隐)
     * @param visible true:显示 false:隐藏
     */
    protected void setEmptyViewVisible(boolean visible) {
        if (mVgEmpty != null) {
            // GONE also removes the space the empty layout takes.
            mVgEmpty.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible) {
                // A hidden empty layout stops any animation on its image. This relies on mIvEmpty
                // being found whenever mVgEmpty was found.
                mIvEmpty.clearAnimation();
            }
        }
    }

    /**
     * 设置提示文字
     * @param msg 文字内容
     */
    protected void setEmptyListText(String msg) {
        // A null message leaves the current text unchanged.
        if (mTvEmpty != null && msg != null) {
            mTvEmpty.setText(msg);
        }
    }

    /**
     * 设置提示文字颜色
     */
    protected void setEmptyListTextColor(@ColorInt int color) {
        if (mTvEmpty != null) {
            mTvEmpty.setTextColor(color);
        }
    }

    /**
     * 设置提示图片src
     * @param drawable drawable src
     */
    protected void setEmptyListImage(Drawable drawable) {
        if (mIvEmpty != null) {
            mIvEmpty.setImageDrawable(drawable);
        }
    }

    /**
     * 设置提示图片透明度
     * @param alpha 透明度
     */
    protected void setEmptyListImageAlpha(float alpha) {
        if (mIvEmpty != null) {
            mIvEmpty.setAlpha(alpha);
        }
    }

    /**
     * 设置提示图片着色
     */
    protected void setEmptyListImageColor(@ColorInt int color, PorterDuff.Mode mode) {
        if (mIvEmpty != null) {
            // The colour is blended into the image with the given PorterDuff mode.
            mIvEmpty.setColorFilter(color, mode);
        }
    }

    /**
     * 设置提示图片着色,使用 {@link android.graphics.PorterDuff.Mode#SRC_ATOP} 混合模式
     */
    protected void setEmptyListImageColor(@ColorInt int color) {
        if (mIvEmpty != null) {
            // Per ImageView, the single-argument form uses SRC_ATOP.
            mIvEmpty.setColorFilter(color);
        }
    }

    /**
     * 设置加载图片动画
     *
     * @param animation 为null时取消动画，否则添加动画
     */
    protected void setEmptyListImageAnimation(@Nullable Animation animation) {
        if (mIvEmpty != null) {
            // Null removes the current animation; otherwise the new animation starts at once.
            if (animation == null) {
                mIvEmpty.clearAnimation();
            } else {
                mIvEmpty.startAnimation(animation);
            }
        }
    }


    /*****************************************************************
     *                       列表内容方法
     *****************************************************************/
    /**
     * 子类设置列表装饰器
     *
     * @param decoration 装饰器
     */
    protected void setItemDecoration(RecyclerView.ItemDecoration decoration) {
        // This and the setters below only store the value. The value reaches the RecyclerView only
        // if the setter is called before initRecyclerView runs.
        mItemDecoration = decoration;
    }

    /**
     * 子类设置列表布局管理器
     * @param manager 管理器
     */
    protected void setLayoutManager(RecyclerView.LayoutManager manager) {
        mLayoutManager = manager;
    }

    /**
     * 子类设置数据列表动画
     * @param animator 动画
     */
    protected void setItemAnimator(RecyclerView.ItemAnimator animator) {
        mItemAnimator = animator;
    }

    /**
     * 子类设置数据列表适配器
     * @param adapter 适配器
     */
    protected void setAdapter(BaseRecyclerAdapter adapter) {
        mRecyclerAdapter = adapter;
    }

    /**
     * 子类获取数据列表适配器
     * @return  适配器
     */
    @Nullable
    protected BaseRecyclerAdapter getAdapter() {
        // Null before initRecyclerView has created the default adapter, unless a subclass set one.
        return mRecyclerAdapter;
    }

    /**
     * 设置初始化展示位置
     * @param position  位置
     */
    protected final void setListPosition(int position) {
        // Only a change is applied. For example, setListPosition(0) on a new fragment does
        // nothing, since mInitPosition already starts at 0. Before the list exists the value is
        // only stored, and initRecyclerView scrolls to it later.
        if (mInitPosition != position) {
            mInitPosition = position;
            if(null != mRecyclerView) {
                mRecyclerView.scrollToPosition(position);
            }
        }
    }

    /**
     * 滑动到指定位置，置于列表最前方
     * @param position 需要定位的位置
     */
    protected final void setListHeadPosition(int position) {
        if (mRecyclerView != null){
            mRecyclerView.scrollToPosition(position);
            // For a linear layout an offset of 0 puts the item's start at the top edge of the
            // list, which plain scrollToPosition does not promise when the item is already
            // visible.
            if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager){
                ((LinearLayoutManager)mLayoutManager).scrollToPositionWithOffset(position, 0);
            }
            // Unlike setListPosition, the position is stored only when the list exists.
            mInitPosition = position;
        }
    }

    /**
     * 获取位置
     * @return  位置
     */
    protected final int getListPosition() {
        return mInitPosition;
    }

    /**
     * 设置自定义空标签
     * @param rootView  the custom empty view
     */
    protected void setCustomEmptyView(View rootView) {
        // 条件成立，就先存着，等到初始化完成，就直接调用了
        if (mVgEmpty == null) {
            // Before the views exist the view is only kept, and initEmptyView passes it back in
            // here.
            mCustomEmptyView = rootView;
            return;
        }

        // 如果已经跟我们内置的ViewGroup有父子关系，就不管
        if(mVgEmpty.indexOfChild(rootView) != -1){
            // A view that is already a child of the empty layout is left as it is, with its
            // listeners unchanged.
            return;
        }

        // Any previous custom view is detached first. When initEmptyView passes in the stored
        // view, rootView is that same object, so it is detached here and added again below.
        if (mCustomEmptyView != null) {
            if (mCustomEmptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mCustomEmptyView.getParent()).removeView(mCustomEmptyView);
            }
            mCustomEmptyView = null;
        }

        // 条件成立，就添加进去
        if (rootView != null && rootView.getParent() == null) {
            // A view that already has another parent is not added. mCustomEmptyView then stays
            // null and the built-in hint is shown.
            mCustomEmptyView = rootView;
            if (mVgEmpty != null) {
                mVgEmpty.addView(rootView);
                // 移除内置空标签的点击监听
                setLocalEmptyClickListener(null);
                // 点击事件改由自定义空标签处理
                rootView.setOnClickListener(mEmptyListViewClick);
            }
        }

        // 是否显示内置的空标签
        setLocalEmptyViewVisible(mCustomEmptyView == null);
    }

    /**
     * 添加滑动监听
     * @param listener 监听接口
     */
    protected void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(listener);
        }
    }

    /**
     * 为子类提供的无数据页面点击事件
     */
    protected void onEmptyViewClick() {

    }

    private void setLocalEmptyViewVisible(boolean visible) {
        // Only the built-in text and image are toggled. The visibility of the empty container
        // itself is set by setEmptyViewVisible.
        int vis = visible ? View.VISIBLE : View.GONE;
        if (mTvEmpty != null) {
            mTvEmpty.setVisibility(vis);
        }

        if (mIvEmpty != null) {
            mIvEmpty.setVisibility(vis);
        }
    }

    private void setLocalEmptyClickListener(View.OnClickListener listener) {
        // The built-in text and image get the same listener; null removes it from both.
        if (mIvEmpty != null) {
            mIvEmpty.setOnClickListener(listener);
        }

        if (mTvEmpty != null) {
            mTvEmpty.setOnClickListener(listener);
        }
    }

    /**
     * Every kind of change notification leads to the same full emptiness check, whatever range
     * changed.
     */
    private RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            refreshItemChange();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            refreshItemChange();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            refreshItemChange();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            refreshItemChange();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            refreshItemChange();
        }
    };

    /**
     * 根据适配器的item数量去判断空页面是否显示
     */
    private void refreshItemChange(){
        // A missing adapter counts as empty.
        setEmptyViewVisible(mRecyclerAdapter == null || mRecyclerAdapter.getItemCount() == 0);
    }
}
