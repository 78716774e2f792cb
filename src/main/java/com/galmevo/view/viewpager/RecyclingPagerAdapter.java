/*
 * Reuses page views. destroyItem detaches a page's view and puts it in a pool, and instantiateItem
 * takes the most recently pooled view back out as convertView for getView. A reused view may still
 * show another position's content, so getView must rebind all of it. The page objects are the
 * views themselves, which isViewFromObject compares by identity.
 */
package com.galmevo.view.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 复用页面View的PagerAdapter: 移除的页面View放入回收池, 创建新页面时交给{@link #getView}复用
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final List<View> mScrapViews = new ArrayList<>();

    /**
     * @param convertView 可复用的旧页面View, 无时为null
     */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Taking from the end means removal shifts no other element.
        View convertView = mScrapViews.isEmpty() ? null : mScrapViews.remove(mScrapViews.size() - 1);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // The pool grows by one here and shrinks by one on each instantiateItem that finds it
        // non-empty.
        mScrapViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
