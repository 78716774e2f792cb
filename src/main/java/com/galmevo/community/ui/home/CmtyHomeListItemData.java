package com.galmevo.community.ui.home;

import android.support.annotation.NonNull;

import com.galmevo.view.recyview.BaseHolderData;

import java.util.LinkedList;
import java.util.List;

/**
 * <br>FileName: com.galmevo.community.ui.home.CmtyHomeListItemData
 * <br>Description: 社区主页中加载的列表数据源。
 */
public class CmtyHomeListItemData {

    // 列表类型
    private int mType;

    // 列表数据
    @NonNull
    public List<? extends BaseHolderData> mDataSource;

    /**
     * 构造函数
     *
     * @param type 列表类型。
     * @param list 列表数据。
     */
    public CmtyHomeListItemData(int type, List<? extends BaseHolderData> list) {
        mType = type;
        // The copy keeps later changes to the caller's list out of this item. A null list throws
        // NullPointerException.
        mDataSource = new LinkedList<>(list);
    }

    /**
     * 获取该列表数据的类型。
     *
     * @return 列表类型。
     */
    public int type() {
        return mType;
    }
}
