/*
 * List fragment that shows expandable groups in a recycler with check state. Each refresh
 * registers this fragment as the check listener on every group and child that supports check
 * state, then shows the list and reports it. A click toggles the item between all-checked and
 * all-unchecked, redraws the same list and reports again.
 */
package com.galmevo.base.ui;

import android.support.annotation.NonNull;

import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;

import java.util.List;

public abstract class BaseGroupCheckListFragment extends BaseListFragment implements ICheckListener {

    private List<BaseGroupHolderData> mListGroup = null;

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
    }

    @Override
    protected void refreshPageUi(boolean fullUi) {
        super.refreshPageUi(fullUi);

        // A partial refresh leaves the list untouched; only a full refresh fetches new data.
        if (fullUi) {
            refreshGroupList();
        }
    }

    protected void refreshGroupList() {
        List<BaseGroupHolderData> newList = getUpdateListData();
        // A null result keeps the previous list and skips the change callback.
        if (newList == null) {
            return;
        }

        for (BaseGroupHolderData groupData : newList) {
            if (groupData instanceof ICheckStateSet) {
                ICheckStateSet setState = (ICheckStateSet)groupData;
                setState.setCheckListener(this);
            }

            // Children are wired too, so checks on either level call onChecked.
            for (BaseHolderData child : groupData.getChildList()) {
                if (child instanceof ICheckStateSet) {
                    ICheckStateSet setState = (ICheckStateSet)child;
                    setState.setCheckListener(this);
                }
            }
        }

        mListGroup = newList;
        updateListDatas(mListGroup);
        onCheckStateChanged(mListGroup);
    }

    @Override
    public void onChecked(@NonNull ICheckStateSet setState) {
        // Any state other than ALL_CHECKED, a partial state included, becomes ALL_CHECKED, and
        // ALL_CHECKED becomes ALL_UNCHECKED.
        if (setState.getChecked() == CheckState.ALL_CHECKED) {
            setState.setChecked(CheckState.ALL_UNCHECKED);
        } else {
            setState.setChecked(CheckState.ALL_CHECKED);
        }

        // The stored list is shown again rather than fetched anew, so the toggled state is what
        // gets drawn.
        updateListDatas(mListGroup);
        onCheckStateChanged(mListGroup);
    }

    /**
     * 获取新的用于刷新列表UI的数据
     * <p>
     * 以指定数据为数据源，刷新UI。
     *
     * @return 更新的数据，返回null则不再更新数据
     */
    protected abstract List<BaseGroupHolderData> getUpdateListData();

    /**
     * 选中状态变化
     *
     * @param list 所有的分组数据
     */
    protected abstract void onCheckStateChanged(List<BaseGroupHolderData> list);

}
