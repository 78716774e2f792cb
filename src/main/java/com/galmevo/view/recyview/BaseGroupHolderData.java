/*
 * Holds the data for an expandable group row: an expanded flag, a flag for whether taps may toggle
 * it, an optional positive key and its child rows. The nested GroupHelper turns a list of rows
 * into the rows to show, putting each expanded group's children right after it. It also remembers
 * expanded states by key, so a rebuild from new objects with the same key keeps what the user
 * chose. Each group owns a helper, so getChildList applies the same flattening to its children and
 * nested groups expand level by level.
 */
package com.galmevo.view.recyview;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.util.SparseBooleanArray;

import com.galmevo.view.recyview.impl.IGroupClickListener;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 目标：用户只需要完成Child的数据对象和Childs{@link #setChildList(List)}集合的设置。
 *
 * <p>
 * DES：可展开组项的父类，存储展开状态，根据该状态{@link BaseExpandableAdapter}对子项数据做增删，将结果传递给界面展示.
 * </p>
 *
 * @see BaseExpandableAdapter
 */
public abstract class BaseGroupHolderData extends BaseHolderData {

    /**
     * Key 0 means no key: states of such groups are never saved or restored.
     */
    private static final int DEF_GROUP_KEY = 0;

    /**
     * Groups start expanded unless built with the boolean constructor or setExpanded is called.
     */
    static final boolean DEF_EXPAND_STATUS = true;

    /** 是否展开 */
    private boolean mExpanded = DEF_EXPAND_STATUS;
    /** 是否支持点击展开/收起，false时点击只回调Holder的点击事件，具体实现逻辑在{@link BaseExpandableAdapter} */
    private boolean mSupportExpand = true;

    /** 项的唯一标识，这个字段与{@link GroupHelper}的Expand状态List用法强相关，当标识为小于等于0时不会保存与List */
    private int mGroupKey = DEF_GROUP_KEY;
    /** 子项列表 */
    private List<BaseHolderData> mChildren = new ArrayList<>();
    /** 子项的重组管理 */
    private GroupHelper mGroupHelper = new GroupHelper();

    /**
     * Read by the adapter only to decide whether taps go to its onItemClick.
     */
    public IGroupClickListener mGroupClickListener;

    public BaseGroupHolderData() {
        super();
    }

    public BaseGroupHolderData(@LayoutRes int viewType) {
        super(viewType);
    }

    public BaseGroupHolderData(boolean isDefaultExpand) {
        // Uses the base class's no-argument constructor for the view type.
        this();
        mExpanded = isDefaultExpand;
    }

    /** 重置子项集合 */
    public void setChildList(List<? extends BaseHolderData> list) {
        // A null list just clears the children.
        mChildren.clear();
        if (list != null) {
            mChildren.addAll(list);
        }
    }

    public void addChildList(List<? extends BaseHolderData> list) {
        if (list != null) {
            mChildren.addAll(list);
        }
    }

    public void addChildList(BaseHolderData holderData) {
        if (holderData != null) {
            mChildren.add(holderData);
        }
    }

    public void sortChildList(Comparator<BaseHolderData> comparator) {
        // Sorts the stored children in place; shown rows change only after the adapter rebuilds.
        if (!SysUtils.Arrays.isEmpty(mChildren)) {
            Collections.sort(mChildren, comparator);
        }
    }

    /** 设置是否支持点击展开/收起，false时点击只回调Holder的点击事件，具体实现逻辑在{@link BaseExpandableAdapter} */
    public void setSupportExpand(boolean support) {
        mSupportExpand = support;
    }

    public List<BaseHolderData> getChildList() {
        // Returns a new flat list, not the stored children: expanded nested groups add their own
        // children, so its size can differ from getChildCount.
        return mGroupHelper.regroupListData(mChildren);
    }

    public int getChildCount() {
        // Counts direct children only, whatever their expanded state.
        return mChildren.size();
    }

    public boolean isChildEmpty() {
        return mChildren.isEmpty();
    }

    /**
     * 设置组项的标识，该值的存在将使得组项的展开状态在用户刷新表格时持久留存，相同的项请设置相同的Key，
     * 如果存在多个Key相同值，简单说，就是一个展开一个就全部展开了.
     */
    public void setGroupHolderDataKey(int key) {
        // Keys of zero or less fall back to no key and are logged, so such a group keeps its state
        // only in its own object.
        if (key > 0) {
            mGroupKey = key;
        } else {
            mGroupKey = DEF_GROUP_KEY;
            Log.Fragment.d("set group holder data key not support, key=" + key);
        }
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public boolean isSupportExpand() {
        return mSupportExpand;
    }

    public void changeExpanded() {
        mExpanded = !mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    /**
     * 按组项的Key保存与恢复展开状态，并生成展开后的列表数据
     */
    static class GroupHelper {

        /** 以Key为索引记录各个Group当前的展开状态 */
        private SparseBooleanArray mGroupExpandStateList = new SparseBooleanArray();

        private void restoreGroupDataExpandStatus(@NonNull BaseGroupHolderData groupData) {
            int key = groupData.mGroupKey;
            if (key > DEF_GROUP_KEY) {
                // With no saved entry for the key, the group's current flag is kept.
                groupData.mExpanded = mGroupExpandStateList.get(key, groupData.isExpanded());
            }
        }

        private void saveExpandStatusToList(@NonNull SparseBooleanArray expandStateList, @NonNull BaseGroupHolderData groupData) {
            int key = groupData.mGroupKey;
            if (key > DEF_GROUP_KEY) {
                expandStateList.put(key, groupData.isExpanded());
            }
        }

        /**
         * A null map is ignored and the old one kept.
         */
        private void setExpandStateList(SparseBooleanArray expandStateList) {
            if (expandStateList != null) {
                mGroupExpandStateList = expandStateList;
            }
        }

        /**
         * 保存单个组项的展开状态
         */
        void saveGroupState(@NonNull BaseGroupHolderData groupHolderData) {
            // Writes into the live map so the next regroupListData restores it; unkeyed groups are
            // not saved.
            saveExpandStatusToList(mGroupExpandStateList, groupHolderData);
        }

        List<BaseHolderData> regroupListData(@NonNull List<? extends BaseHolderData> listDatas) {
            List<BaseHolderData> outSizeList = new ArrayList<>();
            // This pass's map replaces the saved one at the end, so keys of groups no longer in
            // the list are dropped; e.g. saved {5:false, 9:true} and a list holding only the group
            // with key 5 leaves {5:false}.
            SparseBooleanArray expandStateList = new SparseBooleanArray();

            for (BaseHolderData data : listDatas) {
                outSizeList.add(data);
                if (data instanceof BaseGroupHolderData) {
                    BaseGroupHolderData groupData = (BaseGroupHolderData) data;
                    // E.g. a group with key 5 that is flagged expanded becomes collapsed if the
                    // map holds false for key 5.
                    restoreGroupDataExpandStatus(groupData);
                    if (groupData.isExpanded()) {
                        // Only expanded groups add their children; a collapsed group adds just its
                        // own row. Its nested groups are restored from its own helper, so the
                        // states saved here, such as a tap on a nested group, are handed to it first.
                        for (int i = 0; i < mGroupExpandStateList.size(); i++) {
                            groupData.mGroupHelper.mGroupExpandStateList.put(mGroupExpandStateList.keyAt(i), mGroupExpandStateList.valueAt(i));
                        }
                        outSizeList.addAll(groupData.getChildList());
                    }
                    // Recorded after the restore, whether expanded or not, so the next pass sees
                    // the same state.
                    saveExpandStatusToList(expandStateList, groupData);
                }
            }
            setExpandStateList(expandStateList);

            return outSizeList;
        }
    }
}
