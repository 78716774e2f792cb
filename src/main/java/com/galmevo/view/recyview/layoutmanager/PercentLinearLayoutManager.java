/*
 * Sizes every child along the scroll axis as a fixed fraction of the RecyclerView's measured size
 * and stretches it across the other axis with MATCH_PARENT. Both generateLayoutParams overloads
 * delegate to generateDefaultLayoutParams, so item-supplied params, margins included, are
 * replaced. The RecyclerView stored on attach supplies the measured size, so attachment must
 * happen before any params request.
 */
package com.galmevo.view.recyview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 基于百分比的线性布局管理器：父视图的尺寸乘以百分比为子 View 的尺寸
 *
 */
public class PercentLinearLayoutManager extends LinearLayoutManager {
    private static final float DEF_PERCENT = 1f;
    private float mPercent = DEF_PERCENT;
    private RecyclerView mRecyclerView;

    /**
     * 从百分比构造一个布局管理器
     *
     * @param context 上下文环境
     * @param percent 百分比
     */
    public PercentLinearLayoutManager(Context context, float percent) {
        super(context);
        mPercent = percent;
    }

    /**
     * 从除数构造一个布局管理器
     *
     * @param context 上下文环境
     * @param divisor 除数值
     */
    public PercentLinearLayoutManager(Context context, int divisor) {
        // Divisor 2 gives 0.5, so two items together match the list's measured length.
        this(context, 1.00f / divisor);
    }

    /**
     * 当被关联到 RecyclerView 上时配置
     *
     * @param view 要关联的 RecyclerView
     */
    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
    }

    /**
     * 统一使用百分比的默认布局参数
     */
    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return generateDefaultLayoutParams();
    }

    /**
     * 统一使用百分比的默认布局参数
     */
    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return generateDefaultLayoutParams();
    }

    /**
     * 实际的创建一个百分比的布局参数
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        if (canScrollHorizontally()) {
            int viewWidth = mRecyclerView.getMeasuredWidth();
            // The cast truncates toward zero: width 1000 at 1/3 gives 333, so the items can fall a
            // pixel or so short of the full length.
            return new RecyclerView.LayoutParams((int)(viewWidth * mPercent), ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            int viewHeight = mRecyclerView.getMeasuredHeight();
            // Height comes from the current measured height, so params made before the list is
            // measured get height 0.
            return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(viewHeight * mPercent));
        }
    }
}
