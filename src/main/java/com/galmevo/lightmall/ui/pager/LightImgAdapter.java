/*
 * ViewPager adapter with one page per category title. Each page is a LightImgPager cached by
 * position in a sparse array. instantiateItem reuses or creates the pager, attaches its
 * RecyclerView to the container and loads that title's products. destroyItem detaches the view and
 * drops the cache entry. pageRefresh reloads every page that is still alive with its current
 * title.
 */
package com.galmevo.lightmall.ui.pager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.base.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class LightImgAdapter extends PagerAdapter {
    private BaseFragment mFragment;
    private ViewPager mViewPager;
    private List<String> mTitleNames = new ArrayList<>();
    /**
     * Holds only pages currently instantiated by the ViewPager; entries are added in
     * instantiateItem and removed in destroyItem.
     */
    private SparseArrayCompat<LightImgPager> mPagers = new SparseArrayCompat<>();

    public LightImgAdapter(BaseFragment fragment) {
        mFragment = fragment;
    }

    public void updatePagers(List<String> titleNames) {
        mTitleNames.clear();
        if (null != titleNames) {
            mTitleNames.addAll(titleNames);
        }
        // This only changes the page count; pages already built keep their product lists until
        // pageRefresh or instantiateItem reloads them.
        this.notifyDataSetChanged();
    }

    public void attachToViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        if (null != mViewPager) {
            mViewPager.setAdapter(this);
        }
    }

    public void pageRefresh() {
        // Nothing to refresh before a ViewPager is attached.
        if (null == mViewPager) {
            return;
        }

        int size = mTitleNames.size();
        for (int i = 0; i < size; i++) {
            // Positions without a live pager are skipped; they load their products when
            // instantiated.
            LightImgPager pager = mPagers.get(i);
            if (null != pager) {
                String title = mTitleNames.get(i);
                pager.updatePager(title);
            }
        }
    }

    @Override
    public int getCount() {
        return mTitleNames.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        if (object instanceof LightImgPager) {
            LightImgPager imgPager = (LightImgPager) object;
            // The page key is the pager object, and its view is the pager's RecyclerView.
            return imgPager.isThisView(view);
        }
        return false;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LightImgPager pager = mPagers.get(position);
        if (null == pager) {
            pager = new LightImgPager(mFragment);
            mPagers.put(position, pager);
        }
        pager.onAttachToView(container);
        // 获取对应的标题并更新标题
        String title = mTitleNames.get(position);
        pager.updatePager(title);
        return pager;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof LightImgPager) {
            LightImgPager imgPager = (LightImgPager) object;
            imgPager.onDetachedFromView(container);
        }
        // With the entry gone, the next instantiateItem at this position builds a fresh pager and
        // RecyclerView.
        mPagers.remove(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitleNames.get(position);
    }
}
