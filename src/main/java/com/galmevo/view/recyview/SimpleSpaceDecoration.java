/*
 * Gives every item the same half-gap on all four sides, so neighbors end up a full gap apart and
 * the outer edges get a half gap.
 */
package com.galmevo.view.recyview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 项之间留出固定间距: 每边留一半, 相邻两项相距为给定值
 */
public class SimpleSpaceDecoration extends RecyclerView.ItemDecoration {

    private final int mHalfSpace;

    /**
     * @param spaceDp 项间距, 单位dp
     */
    public SimpleSpaceDecoration(int spaceDp) {
        // Integer halving drops an odd pixel: if the conversion returns 25 px, each side gets 12
        // and neighbors sit 24 apart.
        mHalfSpace = SysUtils.Dimen.dp2px(spaceDp) / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mHalfSpace, mHalfSpace, mHalfSpace, mHalfSpace);
    }
}
