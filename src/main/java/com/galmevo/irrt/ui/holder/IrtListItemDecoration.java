/*
 * Gives every list item the same spacing on all four sides. The size is set once in dp and
 * converted to pixels.
 */
package com.galmevo.irrt.ui.holder;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 两个列表item之间间距
 */
public class IrtListItemDecoration extends RecyclerView.ItemDecoration {
    /** item之间间距 */
    private int mItemSpace = 0;

    /**
     * 指定item间距大小
     * @param dpValue 间距值(单位dp)
     */
    public void setItemSpace(int dpValue) {
        // Converted when set, so getItemOffsets uses a fixed pixel value. Until this is called,
        // all offsets are zero.
        mItemSpace = SysUtils.Dimen.dp2px(dpValue);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mItemSpace, mItemSpace, mItemSpace, mItemSpace);
    }
}
