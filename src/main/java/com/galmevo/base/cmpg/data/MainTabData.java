/*
 * Describes one tab of the main page: its tab item, an ordering weight, title-bar settings,
 * optional left and right title buttons, a click listener and an optional Support check. Callers
 * create an instance with a constructor and then configure it through chained build and set
 * methods that return this. Sorting orders tabs by mWeight, ascending, with the lowest on the
 * left. Equality and hash codes depend only on the tab item. isSupport lets a caller drop tabs
 * whose Support implementation rejects them.
 */
package com.galmevo.base.cmpg.data;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>主页标签布局数据</p>
 *
 */
public final class MainTabData implements Comparable<MainTabData> {
    /**
     * In left-to-right order the preset weights are L1 = 1, L2 = 33, C0 = 65, R1 = 97 and R2 =
     * 128, so tabs built with them sort as L1, L2, C0, R1, R2. WEIGHT_DEF is 0, the same as
     * mWeight's starting value.
     */
    public static final int WEIGHT_DEF = 0;       /**< 默认权重 */
    public static final int WEIGHT_C0 = 65;       /**< 默认中间权重 */
    public static final int WEIGHT_L1 = 1;      /**< 默认左侧权重 1 */
    public static final int WEIGHT_R1 = 97;    /**< 默认右侧权重 1 */
    public static final int WEIGHT_L2 = 33;    /**< 默认左侧权重 2 */
    public static final int WEIGHT_R2 = 128;          /**< 默认右侧权重 2 */

    public static final int TYPE_LEFT  = 1;
    public static final int TYPE_RIGHT = 2;

    /** 权重, 从低到高, 从左到右*/
    public int mWeight = 0;
    public BaseTabFragment.TabItemData mTabItem;
    public OnItemClickListener mTabClickListener;
    /** 标题栏 */
    public String mTitle;
    /** 是否有标题 */
    public boolean mTitleVisible = true;
    /** 是否拦截 */
    public boolean mTabIntercept = false;
    /** 标题栏左右扩展按键 */
    public List<TopTitleItem> mTopItems;
    /**
     * Null by default, which isSupport treats as supported.
     */
    private Support mSupportImpl;
    /** 自定义tab页生命周期监听器 */
    public String mCustLifeCycleCls;

    public MainTabData(@NonNull BaseTabFragment.TabItemData tabItem) {
        mTabItem = tabItem;
    }

    /**
     * When SysUtils.Arrays.isEmpty reports the array as empty, mTopItems stays null. Otherwise it
     * gets a new list holding the items in argument order.
     */
    public MainTabData(@NonNull BaseTabFragment.TabItemData tabItem, TopTitleItem ... topItem) {
        mTabItem = tabItem;
        if (!SysUtils.Arrays.isEmpty(topItem)) {
            mTopItems = new ArrayList<TopTitleItem>(topItem.length);
            mTopItems.addAll(Arrays.asList(topItem));
        }
    }

    /**
     * A button in the title bar. Its image or text is set through the chained build methods after
     * construction.
     */
    public static final class TopTitleItem {
        /** 左右 {@link #TYPE_LEFT} {@link #TYPE_RIGHT}*/
        public int type;
        /** 资源未初化 */
        public int drawableId;
        /** 文本未初始化 */
        public int textId;
        public OnItemClickListener listener;
        /** 是否显示小红点 */
        public boolean mBadgeVisible;

        public TopTitleItem(int type, OnItemClickListener listener) {
            this.type = type;
            this.listener = listener;
        }

        public TopTitleItem buildDrawable(@DrawableRes int drawableId) {
            this.drawableId = drawableId;
            return this;
        }

        public TopTitleItem buildText(@StringRes int textId) {
            this.textId = textId;
            return this;
        }
    }

    /**
     * item 点击事件监听器
     */
    public interface OnItemClickListener {
        /**
         * 点击监听器
         * @return  true 消费了点击事件, false 未消费点击事件
         */
        boolean onClick(BaseFragment parent, View view, int index, @Nullable String curTitle);
    }

    public MainTabData buildClickListener(OnItemClickListener listener) {
        mTabClickListener = listener;
        return this;
    }

    public MainTabData buildTitle(String title) {
        mTitle = title;
        return this;
    }

    public MainTabData buildIntercept(boolean value) {
        mTabIntercept = value;
        return this;
    }

    public MainTabData buildWeight(int weight) {
        this.mWeight = weight;
        return this;
    }

    public MainTabData setSupportImpg(Support impl) {
        this.mSupportImpl = impl;
        return this;
    }
    public MainTabData setTitleVisible(boolean visible) {
        this.mTitleVisible = visible;
        return this;
    }

    public MainTabData setCustLifeCycleCls(String cstLifeCycleCls) {
        this.mCustLifeCycleCls = cstLifeCycleCls;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof MainTabData)) {
            return false;
        } else {
            MainTabData that = (MainTabData) o;

            // Only the tab item is compared, so two entries that differ in weight or title are
            // still equal. hashCode hashes the same field, so the two methods agree.
            if (!mTabItem.equals(that.mTabItem)) {
                return false;
            }
            return true;
        }
    }

    /**
     * 提供权重值的比较操作
     */
    @Override
    public int compareTo(@NonNull MainTabData other) {
        // Negative when this tab sorts to the left. For example, weights 33 and 65 give -32.
        return mWeight - other.mWeight;
    }

    @Override
    public int hashCode() {
        return mTabItem.hashCode();
    }

    public boolean isSupport() {
        // True when no Support is set; otherwise the Support's answer is returned.
        return mSupportImpl == null || mSupportImpl.isSupport();
    }

    /** 自定义适配接口 */
    public interface Support {
        boolean isSupport();
    }
}
