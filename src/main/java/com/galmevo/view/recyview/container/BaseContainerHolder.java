/*
 * Abstract holder base tied to BaseContainerData; subclasses only pass the item view up.
 */
package com.galmevo.view.recyview.container;

import android.view.View;

import com.galmevo.view.recyview.BaseHolder;

/**
 * {@link BaseContainerData}的Holder基类
 */
public abstract class BaseContainerHolder extends BaseHolder<BaseContainerData> {

    public BaseContainerHolder(View itemView) {
        super(itemView);
    }
}
