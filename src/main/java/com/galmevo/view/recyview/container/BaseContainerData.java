/*
 * Base data for rows that host a nested list. The row layout follows the orientation fixed at
 * construction, and subclasses supply the holder class.
 */
package com.galmevo.view.recyview.container;

import android.support.v7.widget.LinearLayoutManager;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseHolderData;

public abstract class BaseContainerData extends BaseHolderData {

    private int mOrientation;

    public BaseContainerData(int orientation) {
        this.mOrientation = orientation;
    }

    @Override
    public int getLayoutId() {
        // Only VERTICAL picks the vertical layout; any other value, HORIZONTAL included, gives the
        // horizontal one.
        if(mOrientation == LinearLayoutManager.VERTICAL) {
            return R.layout.bsvw_list_holder_container_vertical;
        } else {
            return R.layout.bsvw_list_holder_container_horizontal;
        }

    }

    protected abstract Class<? extends BaseContainerHolder> getContainerHolderClass();

}
