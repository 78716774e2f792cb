/*
 * Adapts a list of groups and a parallel list of child lists, where index i of mChildList holds
 * the children of group i, for an ExpandableListView. Out-of-range or null lists give 0 or null
 * instead of throwing. Ids are just positions, and hasStableIds reports false.
 */
package com.galmevo.base.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.List;

/**
 * 分组适配器封装类
 */
public abstract class BaseExpandAdapter<G, C> extends BaseExpandableListAdapter {

    protected List<G> mGroupList = null;
    protected List<List<C>> mChildList = null;

    protected Context mContext = null;
    protected ExpandableListView mExpandListView = null;

    protected BaseExpandAdapter(Context context, List<G> groupList, @NonNull List<List<C>> childList) {
        // The application context is kept, so the adapter holds no reference to an activity.
        mContext = context.getApplicationContext();
        mGroupList = groupList;
        mChildList = childList;
    }

    public void setListView(@NonNull ExpandableListView listView) {
        this.mExpandListView = listView;
    }

    @Override
    public int getGroupCount() {
        // 返回父数据的数量
        return mGroupList == null ? 0 : mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // 返回某个子数据的数量
        return (mChildList != null && groupPosition < mChildList.size()) ?
                mChildList.get(groupPosition).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // 父数据实例
        return (mGroupList != null && groupPosition < mGroupList.size()) ?
                mGroupList.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // 子数据实例
        return (mChildList != null && groupPosition < mChildList.size()
                && childPosition < mChildList.get(groupPosition).size()) ?
                mChildList.get(groupPosition).get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // 父数据ID
        return mGroupList == null ? 0 : groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // 子数据ID
        return mChildList == null ? 0 : childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // 子数据和父数据的ID是否是稳定的
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // 子数据是否可选
        return true;
    }
}
