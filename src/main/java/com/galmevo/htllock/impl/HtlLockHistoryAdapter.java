/*
 * Recycler adapter whose shown list can be narrowed from a full source list by lock type, day and
 * name. Callers supply the full list with setAllDataSource and the page with setCurrentType.
 * filter runs only on page 1 and hands the condition string to a lazily created Filter. That
 * Filter builds a new list in performFiltering and passes it to updateAndNotifyData in
 * publishResults, leaving the source list untouched.
 */
package com.galmevo.htllock.impl;

import android.widget.Filter;
import android.widget.Filterable;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.htllock.ui.data.HtlLockDoorData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleHolderFactory;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Description : 添加过滤适配器
 */
public class HtlLockHistoryAdapter extends BaseRecyclerAdapter implements Filterable {
    /**
     * 当前页面
     */
    private int currentType = 1;
    /**
     * 多条件过滤
     */
    private HtlLockDoorFilter mFilter = null;
    /**
     * 所有数据源
     */
    private List<BaseHolderData> allDataSource = null;

    public HtlLockHistoryAdapter() {
        super(new SimpleHolderFactory());
    }

    /**
     * 设置过滤时的类型
     * @param value 类型
     */
    public void setCurrentType(int value) {
        this.currentType = value;
    }

    /**
     * 设置适配器所有数据
     * @param source 所有数据
     */
    public void setAllDataSource(List<BaseHolderData> source) {
        this.allDataSource = source;
    }

    /**
     * 过滤
     * @param condition 过滤条件
     * @return 是否执行了过滤
     */
    public boolean filter(String condition) {
        boolean result =  false;
        // On any page other than 1 the shown list is left as is and false is returned.
        if (1 == currentType) {
            getFilter().filter(condition);
            result = true;
        }
        return result;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new HtlLockDoorFilter();
        }
        return mFilter;
    }

    /**
     * 智能锁关锁人过滤
     */
    private class HtlLockDoorFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // The condition is type#timeMillis with an optional #name, for example "2#0". That
            // example yields type 2, time 0 and an empty name, so it keeps type-2 records of any
            // time and any name.
            String[] filters = constraint.toString().split("#");
            // Fewer than two parts, or no source list, gives count -1. publishResults treats that
            // as leaving the shown list unchanged.
            if (filters == null || filters.length < 2 || allDataSource == null) {
                filterResults.count = -1;
                return filterResults;
            }
            // A non-numeric type or time part throws NumberFormatException here.
            byte lockType = Byte.valueOf(filters[0]);
            long lockTimeMills = Long.valueOf(filters[1]);
            String lockName = filters.length == 2 ? "" : filters[2].trim();
            Calendar filterTime = Calendar.getInstance();
            filterTime.setTimeInMillis(lockTimeMills);
            // The default bounds accept any non-negative timestamp. They are narrowed to one day
            // only when the time has a nonzero millisecond part, so 5000 means no day limit while
            // 5001 limits the list to that day. The time is divided by 1000 before getDayMinMax is
            // called.
            int[] minMaxInDay = new int[]{0, Integer.MAX_VALUE};
            if (filterTime.get(Calendar.MILLISECOND) > 0) {
                minMaxInDay = UiUtils.TimeEnh.getDayMinMax((int)(lockTimeMills / 1000));
            }
            List<BaseHolderData> results = new ArrayList<>();
            for (BaseHolderData holderData : allDataSource) {
                // Items that are not HtlLockDoorData never appear in the filtered list.
                if (holderData instanceof HtlLockDoorData) {
                    HtlLockDoorData lockDoorData = (HtlLockDoorData) holderData;
                    // && binds tighter than ||, so a type of 0 matches every lock type. A record
                    // is dropped if its type differs, its timestamp lies outside the bounds, or a
                    // non-empty name is not a substring of its name.
                    if (lockType != 0 && lockType != HtlLockHelper.getLockType(lockDoorData.createId)
                            || lockDoorData.timestamp < minMaxInDay[0]
                            || lockDoorData.timestamp > minMaxInDay[1]
                            || (!SysUtils.Text.isEmpty(lockName) && !lockDoorData.name.contains(lockName))){
                        continue;
                    }
                    results.add(holderData);
                }
            }
            filterResults.count = results.size();
            filterResults.values = results;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.count >= 0) {
                List<BaseHolderData> dataList = (List<BaseHolderData>) results.values;
                updateAndNotifyData(dataList);
            }
        }
    }

}
