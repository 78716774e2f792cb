package com.galmevo.view.recyview;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

/**
 * 根据布局Id(ViewType)创建Holder
 */
public abstract class BaseHolderFactory {

    /**
     * @param layoutId 布局Id, 即数据的{@link BaseHolderData#getLayoutId()}
     * @param typeData 该类型的一项数据, 可为null
     */
    @NonNull
    public abstract BaseHolder createHolder(@NonNull ViewGroup parent, @LayoutRes int layoutId,
                                            @Nullable BaseHolderData typeData);
}
