/*
 * Pages a list of curve helpers, each supplying one long-lived CurveView. The helper itself is the
 * page key, and its view is added to and removed from the container rather than rebuilt.
 */
package com.galmevo.mul4.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 曲线分页适配器
 */
public class CurvePagerAdapter extends PagerAdapter {
    private List<Mul4CurveHelper> mPagerDatas = new ArrayList<>(4);

    public void updateCurves(List<Mul4CurveHelper> list) {
        // Copies the given list into the adapter's own list; null leaves the adapter empty.
        mPagerDatas.clear();
        if (list != null) {
            mPagerDatas.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return mPagerDatas.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mPagerDatas.get(position).getView());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Mul4CurveHelper viewHolder = mPagerDatas.get(position);
        container.addView(viewHolder.getView());
        return viewHolder;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        Mul4CurveHelper helper = (Mul4CurveHelper) object;
        // A page matches when the view is the very one its helper owns.
        return helper.getView() == view;
    }
}
