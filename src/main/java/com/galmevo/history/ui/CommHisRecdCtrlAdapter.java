/*
 * Holds the data list behind a curve-scroll time axis. updateDatas copies the given items into
 * this adapter's own list and notifies observers. getCount and getItemData then read that list, so
 * later changes to the caller's list are not seen.
 */
package com.galmevo.history.ui;

import android.support.annotation.NonNull;

import com.galmevo.view.custom.curvescroll.CurveScrollAdapter;
import com.galmevo.view.custom.curvescroll.CurveScrollData;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录 时间轴适配器
 *
 */
public class CommHisRecdCtrlAdapter extends CurveScrollAdapter {
    private List<CurveScrollData> mDataSource = new ArrayList<>();

    /**
     * 更新时间轴信息
     *
     * @param datas 新的数据源
     */
    public void updateDatas(@NonNull List<CurveScrollData> datas) {
        mDataSource.clear();
        mDataSource.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public CurveScrollData getItemData(int position) {
        return mDataSource.get(position);
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

}
