/*
 * Adapts a list of ViewPagerDataInterface items to a ViewPager, using each item itself as the page
 * key. Adding and removing the page view is left to the item, and isViewFromObject asks the item
 * whether a view belongs to it.
 */
package com.galmevo.view.vpager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述: 使用 {@code ViewPagerDataInterface} 数据的 ViewPager 适配器.</p>
 * <p>Description: ViewPager adapter backed by {@code ViewPagerDataInterface} items. </p>
 */


public class SimpleViewPagerAdapter<T extends ViewPagerDataInterface> extends PagerAdapter {
    private List<T> mLocalDataList;


    /**
     * Copies the list, so later changes to the caller's list do not change the page count; a null
     * list gives zero pages.
     */
    public SimpleViewPagerAdapter(List<T> datas) {
        if (datas != null) {
            this.mLocalDataList = new ArrayList<T>(datas);
        } else {
            this.mLocalDataList = new ArrayList<T>();
        }
    }

    @Override
    public int getCount() {
        return mLocalDataList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        if (object instanceof ViewPagerDataInterface) {
            return ((ViewPagerDataInterface) object).isThisView(view);
        }
        return false;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup parent, int position) {
        // The returned item is the key that the ViewPager later passes to isViewFromObject and
        // destroyItem.
        ViewPagerDataInterface item = mLocalDataList.get(position);
        item.onAttachToView(parent);
        return item;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup parent, int position, @NonNull Object object) {
        if (object instanceof ViewPagerDataInterface) {
            ((ViewPagerDataInterface) object).onDetachedFromView(parent);
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A position past the end falls back to PagerAdapter's default title.
        if (position < mLocalDataList.size())
            return mLocalDataList.get(position).getTitle();

        return super.getPageTitle(position);
    }
}
