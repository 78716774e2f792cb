/*
 * Shows a horizontal row of tab items and keeps the selected tab in step with a linked ViewPager.
 * setTabs and setViewPager only store their arguments. setUp lays out the tabs, attaches the click
 * and page-change listeners, and selects mCurrentTabIdx on both sides. Taps go through the
 * intercept callback, then switch page and tab. Drag-driven page changes update the tab through
 * the page listener. mCurrentTab and mCurrentTabIdx are shared by both paths, and pages that
 * resolve to a BaseFragment receive visibility and pause/resume calls.
 */
package com.galmevo.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.galmevo.base.R;
import com.galmevo.base.adapter.FragmentPagerAdapter;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级联动选项标签控件
 * <p>
 * 结合{@link ViewPager} 可实现 {@link TabLayout} 与 {@link ViewPager} 的二级联动
 */
public final class TabLayout extends LinearLayout {
    // 日志TAG
    private static final String TAG = TableLayout.class.getName();

    // 标签控件
    private List<TabItemLayout> mTabLayouts;
    /**
     * Linked pager; its page-change listener is attached only in setUp, not in setViewPager.
     */
    private ViewPager mViewPager;
    // 分割线颜色 default : 66000000
    private int mLineColor;

    // 记录当前选中标签&页面
    private TabItemLayout mCurrentTab;
    /**
     * Starts at 0, and setUp uses it as the initial selection. onPageSelected also writes it even
     * when the tab is not switched, and callTabLifeCycle reads it as the page being left.
     */
    private int mCurrentTabIdx;

    /**
     * Cached from the pager in setUp, or lazily in getItemContent; while null, page switching and
     * fragment lookup do nothing.
     */
    private PagerAdapter mAdapter;

    // 是否使用平滑切换
    private boolean mSmoothSwitch;
    // 文字颜色列表
    private ColorStateList mColorStateList;

    // 标签选项点击事件
    private View.OnClickListener mOnItemClick;
    // 标签点击回调
    private OnTabSelectedListener mTabListener;
    // 页面切换回调
    private TabLayoutOnPageChangeListener mPageChangeListener = new TabLayoutOnPageChangeListener();

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Theme divider color, falling back to the 0x66000000 default when the theme gives none.
        mLineColor = UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_theme_divide_line, 0x66000000);

        setOrientation(HORIZONTAL);
        mOnItemClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because setUp attaches this listener only to TabItemLayout
                // children.
                TabItemLayout item = (TabItemLayout) v;
                // Tapping the already selected tab does nothing and fires no callback.
                if (item != mCurrentTab) {
                    if (mTabListener == null // 未设置回调
                            || !mTabListener.onTabIntercept(item)) { // 回调中非拦截操作
                        // The page is switched first, then the tab, then the listener is called
                        // here. onPageSelected notifies only for drag-driven changes, so it does
                        // not report taps.
                        setCurrentTabSmooth(item.getIndex());
                        callTabListener(item);
                    }
                }
            }
        };
    }

    /**
     * 设置标签控件文本颜色
     *
     * @param noSel     未选中时的颜色
     * @param selected  选中时的颜色
     */
    public void setColor(int noSel, int selected) {
        // Colors reach the items only inside setUp, so this must be called before setUp to take
        // effect.
        mColorStateList = createColorStateList(noSel, selected);
    }

    /**
     * 使用色彩状态列表 设置标签文本颜色
     * @param csl   色彩列表
     */
    public void setColor(ColorStateList csl) {
        // A null list is ignored and the previous colors stay.
        if (csl != null) {
            mColorStateList = csl;
        }
    }

    /**
     * 设置联动的 ViewPager
     *
     * @param vp 联动的 ViewPager
     */
    public void setViewPager(@NonNull ViewPager vp) {
        // Detaches from the old pager; the new pager gets its listener only when setUp runs.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = vp;
    }

    /**
     * 设置标签
     *
     * @param tabItem 标签参数数组
     */
    public void setTabs(@NonNull List<TabItemLayout> tabItem) {
        // 先保存标签内容
        mTabLayouts = new ArrayList<>();
        // The list itself is copied, but the items are shared. The items are not added to the view
        // until setUp.
        mTabLayouts.addAll(tabItem);
    }

    /**
     * 将标签项的文本与图标设置到指定索引的标签上
     *
     * @param item  标签项信息
     * @param idx   目标标签索引
     */
    public void setTabToIdx(@NonNull TabItemLayout item, int idx) {
        // Indexes at or beyond the item count are ignored.
        if (mTabLayouts != null && mTabLayouts.size() > idx) {
            TabItemLayout toItem = mTabLayouts.get(idx);

            // 如果没有变化, 就直接返回
            if (toItem.isThisTab(item)) {
                return;
            }

            // Copies text and icon into the existing item instead of replacing it, so its index,
            // click listener and selection state are kept.
            toItem.setText(item.getText());
            toItem.setIcon(item.getIconRes());
        }
    }

    /**
     * 设置标签切换回调
     *
     * @param listener 切换回调
     */
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mTabListener = listener;
    }

    /**
     * 设置分割线颜色
     *
     * @param color 分割线颜色
     */
    public void setTabLineColor(@ColorInt int color) {
        // Stored so setUp applies it to items laid out later; items already set are updated now.
        mLineColor = color;

        if (mTabLayouts == null) {
            return;
        }

        for (TabItemLayout item : mTabLayouts) {
            item.setLineColor(mLineColor);
        }
    }

    /**
     * 开始设置
     */
    public void setUp() {
        // With no tabs set, layout is skipped but the pager is still wired below.
        if (mTabLayouts != null) {
            // 先清除所有标签
            removeAllViews();

            // 开始布局
            if (mTabLayouts.size() > 0) {
                // 几个元素, 就对应多少权重
                setWeightSum(mTabLayouts.size());

                // Each item's index is its position in the list; the click handler uses it to pick
                // the page.
                int idx = 0;
                for (TabItemLayout item : mTabLayouts) {
                    item.setIndex(idx);
                    item.setLineColor(mLineColor);

                    item.setOnClickListener(mOnItemClick);

                    // 添加子视图
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                            LayoutParams.MATCH_PARENT, 1.0f);
                    // Width 0 with weight 1 and weight sum equal to the count gives equal widths;
                    // with 4 tabs each gets a quarter.
                    addView(item, lp);

                    // Items keep their own colors unless a ColorStateList was set.
                    if (mColorStateList != null) {
                        item.setColorStateList(mColorStateList);
                    }

                    ++idx;
                }

                // 设置默认选项
                switchTab(mCurrentTabIdx);
            }
        }

        // Removing before adding keeps the listener from being registered twice when setUp runs
        // again.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
            mViewPager.addOnPageChangeListener(mPageChangeListener);
            // A non-null adapter is kept. If the pager's adapter is replaced later, it is picked
            // up only when setUp runs again.
            mAdapter = mViewPager.getAdapter();
            // 设置默认页面
            switchPage(mCurrentTabIdx, false);
        }
    }

    /**
     * 设置当前选中的标签与页面
     */
    public void setCurrentTabSmooth(int idx) {
        // Page first, then tab, so the page listener sees the old mCurrentTabIdx for lifecycle
        // calls.
        switchPage(idx, mSmoothSwitch);
        switchTab(idx);
    }

    /**
     * 设置当前选中的标签与页面   无过渡动画
     */
    public void setCurrentTab(int idx) {
        switchPage(idx, false);
        switchTab(idx);
    }

    /**
     * 设置当前标签
     *
     * @param tabText 标签文本
     */
    public void setCurrentTab(@NonNull String tabText) {
        // Does nothing when no tab has this text.
        int idx = indexOfTabText(tabText);
        if (idx != -1) {
            setCurrentTab(idx);
        }
    }

    /**
     * 查找指定标签文本的标签项对象
     *
     * @param tabText 标签文本
     *
     * @return {@link TabItemLayout}
     */
    public TabItemLayout findByTabText(String tabText) {
        // Same lookup as indexOfTabText; null when no tab matches.
        int idx = indexOfTabText(tabText);
        if (idx != -1) {
            return mTabLayouts.get(idx);
        } else {
            return null;
        }
    }

    /**
     * 获取指定的标签项
     *
     * @param idx 想要获任标签项的索引
     *
     * @return 标签项
     */
    public TabItemLayout getTabItem(int idx) {
        // Negative or too-large indexes give null.
        if (idx < 0 || idx >= mTabLayouts.size()) {
            return null;
        }
        return mTabLayouts.get(idx);
    }

    /**
     * 查找指定标签文本的标签项的索引值
     *
     * @param tabText 标签文本
     *
     * @return 如果找到将返回标签项的索引，找不到将返回 -1
     */
    public int indexOfTabText(String tabText) {
        if (tabText == null || mTabLayouts == null) {
            return -1;
        }

        // Compares with equals, so the first tab with matching text wins when several share it.
        for (int i = 0; i < mTabLayouts.size(); ++i) {
            if (tabText.equals(mTabLayouts.get(i).getText())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 设置进行平滑切换
     *
     * @param smooth true 开启, false 关闭
     */
    public void setSmoothSwitch(boolean smooth) {
        mSmoothSwitch = smooth;
    }

    /**
     * 获取当前的标签项
     *
     * @return 获取当前选中项
     */
    public TabItemLayout getCurrentTab() {
        return mCurrentTab;
    }

    /**
     * No-op when no listener is set.
     */
    private void callTabListener(@NonNull TabItemLayout item) {
        if (mTabListener != null) {
            mTabListener.onTabSelected(item);
        }
    }

    /**
     * Must run before mCurrentTabIdx is updated, since that still names the old page. If old and
     * new index match, the same fragment is paused and then resumed.
     */
    private void callTabLifeCycle(int idx) {
        BaseFragment oldPage = getItemContent(mCurrentTabIdx);
        BaseFragment newPage = getItemContent(idx);

        if (oldPage != null && oldPage.isAdded()) {
            oldPage.onTabVisibleStateChange(false);
            oldPage.onPause();
        }
        if (newPage != null && newPage.isAdded()) {
            newPage.onTabVisibleStateChange(true);
            newPage.onResume();
        }
    }

    private BaseFragment getItemContent(int idx) {
        // Lazy fallback for when switchPage or the page listener runs before setUp captured the
        // adapter.
        if (mAdapter == null && mViewPager != null) {
            mAdapter = mViewPager.getAdapter();
        }
        // Only the three fragment adapter types are recognized; any other adapter, or an
        // out-of-range index, gives null, so no fragment calls are made.
        if (mAdapter != null && idx >= 0 && mAdapter.getCount() > idx) {
            if (mAdapter instanceof FragmentPagerAdapter) {
                return (BaseFragment) ((FragmentPagerAdapter)mAdapter).getItem(idx);
            } else if (mAdapter instanceof FragmentStatePagerAdapter) {
                return (BaseFragment) ((FragmentStatePagerAdapter)mAdapter).getItem(idx);
            } else if (mAdapter instanceof android.support.v4.app.FragmentPagerAdapter) {
                return (BaseFragment) ((android.support.v4.app.FragmentPagerAdapter)mAdapter).getItem(idx);
            }
        }
        return null;
    }

    /**
     * Only updates selection state and the current tab fields; the pager and listener are
     * untouched.
     */
    private void switchTab(int idx) {
        if (!validIndex(idx)) {
            return ;
        }

        TabItemLayout toItem = mTabLayouts.get(idx);
        // Reselecting the current tab leaves selection state alone.
        if (mCurrentTab == toItem) {
            // 未进行变更操作,直接返回
            return ;
        }

        if (mCurrentTab != null) {
            // 将原 选项 选择状态取消
            mCurrentTab.setSelected(false);
        }

        // 选中视图
        toItem.setSelected(true);
        // 设置当前标签
        mCurrentTab = toItem;
        mCurrentTabIdx = idx;
    }

    /**
     * The tab index must also be valid, so pages beyond the tab count cannot be reached this way.
     */
    private void switchPage(int idx, boolean smooth) {
        if (!validIndex(idx)) {
            return;
        }

        if (mViewPager == null || mAdapter == null) {
            return ;
        }

        // The ViewPager dispatches onPageSelected when this changes the page.
        mViewPager.setCurrentItem(idx, smooth);

        int count = mAdapter.getCount();
        BaseFragment fragment = null;
        // Every resolvable page is told whether it is the target. For idx 1 of 3 pages, pages 0
        // and 2 get false and page 1 gets true. Unlike callTabLifeCycle, isAdded is not checked
        // here.
        for (int i = 0; i < count; i++) {
            fragment = getItemContent(i);
            if (fragment != null) {
                fragment.onTabVisibleStateChange(idx == i);
            }
        }
    }

    /**
     * False while tabs are unset, which makes switchTab and switchPage no-ops before setTabs.
     */
    private boolean validIndex(int idx) {
        return mTabLayouts != null && idx >= 0 && idx < mTabLayouts.size();
    }

    /**
     * 标签页面可见状态变化回调
     */
    public interface OnTabVisibleStateListener {
        /**
         * @param visible true 可见, false 不可见
         */
        void onTabVisibleStateChange(boolean visible);
    }

    /**
     * 标签被点击时回调
     */
    public interface OnTabSelectedListener {
        /**
         * 标签发生变化时回调
         *
         * @param selected  选中项
         */
        void onTabSelected(TabItemLayout selected);

        /**
         * 点击非当前标签、切换之前回调，可判断是否需要拦截操作
         *
         * @param selected  被点击的标签项
         *
         * @return true 拦截操作
         *         false 不拦截操作
         */
        boolean onTabIntercept(TabItemLayout selected);
    }

    /**
     * Bridges pager events back to the tabs and to fragment lifecycle calls.
     */
    private class TabLayoutOnPageChangeListener
            implements ViewPager.OnPageChangeListener {
        // 是否需要通知更新
        private boolean mNeedNotify;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Runs for every selection, programmatic or dragged.
            callTabLifeCycle(position);
            // Only drag-driven selections move the tab and call the listener; taps and
            // setCurrentTab have already switched the tab themselves.
            if (mNeedNotify && validIndex(position)) {
                switchTab(position);
                callTabListener(mTabLayouts.get(position));
            }
            // Recorded even when the position has no matching tab.
            mCurrentTabIdx = position;
            mNeedNotify = false;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // A drag that settles back on the current page clears the flag, so no stale
            // notification carries over.
            if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager.getCurrentItem() == mCurrentTabIdx) {
                mNeedNotify = false;
            } else if (!mNeedNotify) {
                // Once set, it stays true through the settling states that follow a drag, until
                // onPageSelected, or an idle state with no page change pending, clears it.
                mNeedNotify = (state == ViewPager.SCROLL_STATE_DRAGGING);
            }
        }
    }

    /**
     * Selected comes first because a ColorStateList uses the first matching state set. The empty
     * set matches everything, so it serves as the fallback. A selected tab gets colors[0]; any
     * other tab gets colors[1].
     */
    private static ColorStateList createColorStateList(int unselected, int selected) {
        int[][] states = new int[2][];
        int[] colors = new int[2];

        int i = 0;
        states[i] = SELECTED_STATE_SET;
        colors[i] = selected;
        i++;

        states[i] = EMPTY_STATE_SET;
        colors[i] = unselected;

        return new ColorStateList(states, colors);
    }
}
