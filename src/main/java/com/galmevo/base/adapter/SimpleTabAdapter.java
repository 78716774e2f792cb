/*
 * Pager adapter over a fixed-length list of tab fragments. getItem and getCount read that list,
 * and updateItem swaps one entry, passing the index and the replaced fragment to
 * notifyItemChanged.
 */
package com.galmevo.base.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.galmevo.base.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 页面的适配器, 每个 Tab 一个子页面, 可以替换单个子页面
 */
public class SimpleTabAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> mFragments;

    public SimpleTabAdapter(@NonNull FragmentManager fm, @NonNull List<BaseFragment> fragments) {
        super(fm);
        // The list is copied, so later changes to the caller's list do not change the tabs.
        mFragments = new ArrayList<>(fragments);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * 替换指定位置的子页面, 旧页面从界面上移除
     */
    public void updateItem(@NonNull BaseFragment fragment, int index) {
        // An out-of-range index is ignored without any signal to the caller.
        if (index < 0 || index >= mFragments.size()) {
            return;
        }
        BaseFragment old = mFragments.set(index, fragment);
        notifyItemChanged(index, old);
    }
}
