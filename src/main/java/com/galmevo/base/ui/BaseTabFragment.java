/*
 * Builds a tabbed screen whose pages are child BaseFragments. A subclass supplies a list of
 * TabItemData, and initView turns each entry into one child fragment and one tab view, feeding the
 * fragments to a ScrollViewPager through SimpleTabAdapter and the tab views to the TabLayout that
 * drives selection. initField prepares the shared child extras and the requested start tab, which
 * initTab consumes, so it must have run before initView. Later, a local message can rebuild a
 * single tab in place, and resume and pause are passed on to every child page.
 */
package com.galmevo.base.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.adapter.SimpleTabAdapter;
import com.galmevo.base.analysis.IPageNotAnalysis;
import com.galmevo.base.exception.BaseUiIllParamException;
import com.galmevo.base.msg.Message;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.widget.ScrollViewPager;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.view.widget.TabLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 框架, 通过 Tab 切换子页面(子页面为BaseFragment)的组件。
 */
public abstract class BaseTabFragment extends BaseFragment
        implements TabLayout.OnTabSelectedListener, IPageNotAnalysis {

    /*************************************** Tab 框架消息 ****************************************/
    /** 本地广播，更新子页面数据， mArg1 为需要更新的页面索引 */
    public static final String LOCAL_ACTION_UPDATE_BS_TAB = "base.tab.action.up";

    /*************************************** Key部分 ****************************************/
    /** 初始页面的位置 */
    public static final String KEY_TAB_DEFAULT_IDX = "key.tab.idx";
    /** 初始页面的名称, 优先级大于位置 */
    public static final String KEY_TAB_DEFAULT_PAGE_NAME = "key.tab.idx.name";
    /** 初始页面的名称, 该值为显示的文本内容, 当页面名称为空时, 可使用该字段 */
    public static final String KEY_TAB_DEFAULT_ITEM_NAME = "key.tab.idx.item.name";

    /*************************************** System 属性 **************************************/
    private static final int SF_PAGER_CACHE_LIMIT = 5;

    /*************************************** Constant 属性 **************************************/
    /** 默认页面的下标 */
    private int         mDefaultIdx;
    /**
     * Fragment class name of the tab to open first; an empty string means no page name was
     * requested.
     */
    private String      mDefaultPageName;
    /**
     * Displayed tab label to open first; it is only consulted when mDefaultPageName is empty.
     */
    private String      mDefaultItemName;

    /*************************************** Widget 属性 **************************************/
    private TabLayout mTabLayout;
    /**
     * Keeps up to SF_PAGER_CACHE_LIMIT (5) offscreen pages alive, once initView has configured it.
     */
    private ScrollViewPager mViewPager;
    /**
     * Base extras for every child page; when an item has no custom data, this same Bundle
     * instance, not a copy, is what buildChildPageData passes to newInstance.
     */
    protected Bundle mChildExtraData;
    private SimpleTabAdapter mAdapter;

    /*************************************** System 方法 ****************************************/
    @Override
    protected void initField() {
        // A missing index key defaults to the first tab, 0.
        mDefaultIdx = mExtra.getInt(KEY_TAB_DEFAULT_IDX, 0);
        mDefaultPageName = mExtra.getString(KEY_TAB_DEFAULT_PAGE_NAME, "");
        mDefaultItemName = mExtra.getString(KEY_TAB_DEFAULT_ITEM_NAME, "");
        // Seeds the tracked selection so getCurrentTabIndex has a value before onTabSelected or
        // setCurrentTab(int) updates it.
        mCurrentTabIndex = mDefaultIdx;

        // Copied from mExtra, so the child-only entries put below do not change this fragment's
        // own extras.
        mChildExtraData = new Bundle(mExtra);
        // These three fixed entries override any entries with the same keys that were copied from
        // mExtra.
        mChildExtraData.putBoolean("bf.k.tab.child", true);
        mChildExtraData.putBoolean("bf.k.st", false);
        mChildExtraData.putInt("bf.k.soft.input", Integer.MAX_VALUE);

        // Tab界面默认开启状态栏沉浸
        setImmerseTitle(true);
    }

    @Override
    protected final void setContent() {
        // Always installs the framework tab layout; subclasses cannot supply their own.
        setContentView();
    }

    public final void setContentView() {
        // initView looks up fmwk_base_tab and fmwk_base_tab_container by id in this layout.
        super.setContentView(R.layout.fmwk_layout_top_tab_page);
    }

    /**
     * Final and ignores its argument, so any subclass call still ends up with the framework
     * layout.
     */
    @Override
    public final void setContentView(@LayoutRes int layoutId) {
        // 忽略传入的布局, 使用框架布局
        setContentView();
    }

    @Override
    public final void setContentView(@NonNull View view) {
        // 忽略传入的视图, 使用框架布局
        setContentView();
    }

    /**
     * 子类可覆盖该函数获取初始选择的页面位置
     */
    protected int getInitTabIdx() {
        // Fallback start index, used when no page or item name matches; subclasses may override it
        // to choose a different start tab.
        return mDefaultIdx;
    }

    /**
     * Resolves the start tab by page name first, then by label, then by index. For example, with
     * items [A, B, C] and page name equal to C's class name, it returns 2. A page name that
     * matches nothing does not fall through to the label; it goes straight to getInitTabIdx().
     */
    private int getInitTabIdx(List<TabItemData> data) {
        if (data != null) {
            TabItemData itemData = null;
            if (!SysUtils.Text.isEmpty(mDefaultPageName)) {
                itemData = getItemByFragmentName(data, mDefaultPageName);
            } else if (!SysUtils.Text.isEmpty(mDefaultItemName)) {
                itemData = getItemByItemName(data, mDefaultItemName);
            }
            if (itemData != null) {
                // The position is found by identity, so an earlier item sharing icon and text
                // resources with the match is not returned instead.
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i) == itemData) {
                        return i;
                    }
                }
            }
        }

        return getInitTabIdx();
    }

    /**
     * Returns the first entry whose class name equals name exactly, or null.
     */
    private TabItemData getItemByFragmentName(@NonNull List<TabItemData> data, @NonNull String name) {
        for (int i = 0; i < data.size(); i++) {
            TabItemData itemData = data.get(i);
            if (name.equals(itemData.mFragmentName)) {
                return itemData;
            }
        }
        return null;
    }

    private TabItemData getItemByItemName(@NonNull List<TabItemData> data, @NonNull String name) {
        for (int i = 0; i < data.size(); i++) {
            TabItemData itemData = data.get(i);
            // Compares against the label text resolved through ThemeManager, so the match depends
            // on the current resources; the first equal entry wins.
            if (name.equals(ThemeManager.getString(itemData.mTextRes))) {
                return itemData;
            }
        }
        return null;
    }

    @Override
    protected void initView() {
        // The casts depend on the framework layout set in setContent.
        mTabLayout = (TabLayout) findViewById(R.id.fmwk_base_tab);
        mViewPager = (ScrollViewPager) findViewById(R.id.fmwk_base_tab_container);
        if (mViewPager != null && mTabLayout != null) {
            // Pager settings are applied only when both views were found.
            mViewPager.setOffscreenPageLimit(SF_PAGER_CACHE_LIMIT);
            mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        mInfoBarHelper.resetDimViewPadding();
        // Tabs are built last, after the views are looked up.
        initTab();
    }

    /** 改变按钮背景资源 */
    public void setTabBackground(@DrawableRes int resId) {
        // Each tab styling setter is a no-op until initView has found the TabLayout.
        if (mTabLayout != null) {
            mTabLayout.setBackgroundResource(resId);
        }
    }

    /** 改变按钮背景颜色 */
    public void setTabBackgroundColor(@ColorInt int color) {
        if (mTabLayout != null) {
            mTabLayout.setBackgroundColor(color);
        }
    }

    public void setTabBackground(Drawable drawable) {
        if (mTabLayout != null) {
            mTabLayout.setBackgroundDrawable(drawable);
        }
    }

    public void setTabLineColor(@ColorInt int color) {
        if (mTabLayout != null) {
            mTabLayout.setTabLineColor(color);
        }
    }


    /**
     * 构造页面的UI界面, 并初始化 {@link #mViewPager}相关数据
     */
    private void initTab() {
        // A null or empty list aborts setup with BaseUiIllParamException.
        List<TabItemData> data = getTabItemData();
        if (data == null || data.size() == 0) {
            throw new BaseUiIllParamException("BaseTab getTabItemData is empty");
        }

        final int count = data.size();
        final List<BaseFragment> childList = new ArrayList<>(count);
        final List<TabItemLayout> tabList = new ArrayList<>(count);

        // 初始化list
        for (TabItemData info : data) {
            // A single entry with an empty fragment name, or with neither text nor icon, aborts
            // the whole setup.
            if (info.invalidData()) {
                throw new BaseUiIllParamException("BaseTab getTabItemData data is invalid");
            }
            // Children and tab views are appended in list order, so position i addresses the same
            // item in both lists.
            Bundle extra = buildChildPageData(info);
            childList.add(newInstance(info.mFragmentName, extra));
            // 配置本 tab 的图片和文字
            tabList.add(TabItemLayout.build(getContext(), info.mIconRes, info.mTextRes, info.mTextVisible, info.mBgRes));
        }

        // 配置 Adapter
        mAdapter = new SimpleTabAdapter(getChildFragmentManager(), childList);
        mViewPager.setAdapter(mAdapter);

        // 配置 TabLayout
        mTabLayout.setOnTabSelectedListener(this);
        // The pager must be linked and the tabs set before the start tab is chosen, because
        // setCurrentTab selects among those tabs.
        mTabLayout.setViewPager(mViewPager);
        mTabLayout.setTabs(tabList);
        mTabLayout.setCurrentTab(getInitTabIdx(data));
        mTabLayout.setColor(getTabStateColorList());
        mTabLayout.setUp();

        // Called directly so the subclass is told about the starting tab.
        onTabItemSelected(mTabLayout.getCurrentTab());
    }

    /** 刷新指定的Tab Item */
    public void notifyItemChanged(int index) {
        // Does nothing before initTab has created the adapter.
        if (mAdapter == null) {
            return;
        }

        // Re-reads getTabItemData, so the subclass should return the updated entry at index. An
        // index at or beyond the list size is ignored.
        List<TabItemData> data = getTabItemData();
        if (data == null || data.size() <= index) {
            return;
        }

        TabItemData info = data.get(index);
        // Replaces both the tab view and the child fragment at the same position, keeping the two
        // lists aligned.
        mTabLayout.setTabToIdx(TabItemLayout.build(getContext(), info.mIconRes, info.mTextRes, info.mTextVisible, info.mBgRes), index);
        // 刷新 Adapter 中指定位置的 子界面
        mAdapter.updateItem(newInstance(info.mFragmentName, buildChildPageData(info)), index);

        // 更新数据后, 仍然触发 onTabItemSelected
        onTabItemSelected(mTabLayout.getCurrentTab());
    }

    /**
     * 设置子页面是否强制开启Tab界面的沉浸特性。
     *
     * @param force 是否开启
     */
    public void setChildrenForceTabImmerse(boolean force){
        if (mChildExtraData != null) {
            // Stored in the child extras, so children created after this call by notifyItemChanged
            // receive it.
            mChildExtraData.putBoolean("bf.k.force.tab.immerse", force);
        }
    }

    public void setTabVisible(boolean visible) {
        if (mTabLayout != null) {
            // INVISIBLE rather than GONE, so the tab bar keeps its space in the layout.
            mTabLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /***
     * 设置页面是否可左右滑动
     * @param isScrollable
     */
    public void setPagerScrollable(boolean isScrollable){
        if (mViewPager != null) {
            mViewPager.setScrollable(isScrollable);
        }
    }

    /**
     * 切换 Tab 到指定位置
     *
     * @param index 指定的下标
     */
    protected void setCurrentTab(int index) {
        if (mTabLayout != null) {
            // The tracked index is taken from the tab that actually became current, and is left
            // unchanged if none did.
            mTabLayout.setCurrentTab(index);
            if (mTabLayout.getCurrentTab() != null) {
                mCurrentTabIndex = mTabLayout.getCurrentTab().getIndex();
            }
        }
    }

    /**
     * 切换 Tab
     *
     * @param tag 目标 Tag
     */
    protected void setCurrentTab(String tag) {
        if (mTabLayout != null) {
            mTabLayout.setCurrentTab(tag);
        }
    }

    public void setTabBadgeText(int index, String text) {
        if(mTabLayout != null) {
            // Null when no tab exists at index, in which case nothing is set.
            TabItemLayout tabItemLayout = mTabLayout.getTabItem(index);
            if(tabItemLayout != null) {
                tabItemLayout.setBadgeText(text);
            }
        }
    }

    @Override
    public void onTabSelected(TabItemLayout layout) {
        // Keeps getCurrentTabIndex in step with user selection before the subclass hook runs.
        mCurrentTabIndex = layout.getIndex();
        onTabItemSelected(layout);
    }

    private int mCurrentTabIndex;
    
    public int getCurrentTabIndex(){
        return mCurrentTabIndex;
    };

    /**
     * 提供获取 Tab 选中状态颜色的接口
     *
     * @return tab 选中状态颜色
     */
    protected ColorStateList getTabStateColorList() {
        // Null by default; subclasses return the selected and normal colors that initTab passes to
        // TabLayout.setColor.
        return null;
    }

    /**
     * 构造 Tab 页面展示数据
     *
     * @return tab 页面数据
     */
    @NonNull
    protected abstract List<TabItemData> getTabItemData();

    /**
     * 当切换了 Tab 页面时被调用
     *
     * @param view 新的选中 Tab
     */
    protected abstract void onTabItemSelected(TabItemLayout view);

    /**
     * 当即将切换了 Tab 页面时被调用
     *
     * @param view 要选中的 Tab
     * @return 是否拦截切换
     */
    @Override
    public boolean onTabIntercept(TabItemLayout view) {return false;}

    @Override
    public boolean handleLocalMessage(@NonNull Message msg) {
        // For this action, mArg1 carries the tab index to rebuild, and the message counts as
        // handled.
        if (LOCAL_ACTION_UPDATE_BS_TAB.equals(msg.mAction)) {
            notifyItemChanged(msg.mArg1);
            return true;
        }
        return super.handleLocalMessage(msg);
    }

    @Override
    protected void onLifeCycleResume() {
        super.onLifeCycleResume();
        // Forwards resume to every child the adapter holds, including offscreen pages. mAdapter is
        // set in initTab.
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            ((BaseFragment) mAdapter.getItem(i)).onResume();
        }
    }

    @Override
    protected void onLifeCyclePause() {
        super.onLifeCyclePause();
        // Mirrors the resume forwarding for pause, covering each child.
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            ((BaseFragment) mAdapter.getItem(i)).onPause();
        }
    }

    /*************************************** 私有方法 ****************************************/
    private Bundle buildChildPageData(@NonNull TabItemData info) {
        // Gives the item its own merged copy, in which custom entries override shared ones with
        // the same key; the shared bundle stays unchanged.
        if (info.mCustomData != null) {
            Bundle extra = new Bundle(mChildExtraData);
            extra.putAll(info.mCustomData);
            return extra;
        }
        // Without custom data, children receive the shared bundle itself.
        return mChildExtraData;
    }

    /**
     * Describes one tab: which fragment to create, its icon, label and background, and any extras
     * merged over the shared child bundle.
     */
    public static final class TabItemData {
        /** 子页面对应的 Fragment Class name */
        String mFragmentName;
        /** 子页面对应的 Tab 图标资源 */
        int mIconRes;
        /** 子页面对应的 Tab 文字 */
        int mTextRes;
        /** 子页面对应的 Tab 是否显示文字 */
        boolean mTextVisible = true;
        /** 子页面额外数据 */
        Bundle mCustomData;
        /** 子页面对应的 Tab 背景资源 */
        int mBgRes;

        public TabItemData(@NonNull String fragmentName, @DrawableRes int iconRes, @StringRes int textRes){
            this.mFragmentName = fragmentName;
            this.mIconRes = iconRes;
            this.mTextRes = textRes;
        }

        /**
         * Stores the class name, so newInstance later creates the child from that name.
         */
        public TabItemData(@NonNull Class<? extends BaseFragment> fragment, @DrawableRes int iconRes,@StringRes int textRes) {
            this(fragment.getName(), iconRes, textRes);
        }

        /** 设置 Tab 页面的附加数据 */
        public void setCustomData(Bundle data){
            this.mCustomData = data;
        }

        /** 设置 Tab 背景资源 */
        public void setItemBackgroundRes(@DrawableRes int res){
            mBgRes = res;
        }

        /** 设置该页面是否显示文字 */
        public void setTextVisible(boolean visible) {
            this.mTextVisible = visible;
        }

        boolean invalidData() {
            // Invalid means no fragment name, or both text and icon are 0. For example, icon 0
            // with a nonzero text resource is still valid.
            return SysUtils.Text.isEmpty(mFragmentName) || (mTextRes == 0 && mIconRes == 0);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof TabItemData)) {
                return false;
            }

            TabItemData tabItemData = (TabItemData) o;

            // Equality looks only at the icon and text resources, ignoring the fragment name and
            // the extras, so two tabs with the same resources are equal. This is why getInitTabIdx
            // locates the match by identity.
            if (mIconRes != tabItemData.mIconRes) {
                return false;
            }
            return mTextRes == tabItemData.mTextRes;
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal items hash alike.
            int result = mIconRes;
            result = 31 * result + mTextRes;
            return result;
        }
    }
}
