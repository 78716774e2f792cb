/*
 * Forces each child's size along the scroll axis to a fraction of the RecyclerView's measured
 * size: width in a horizontal grid, height in a vertical one, with MATCH_PARENT across the other
 * axis. All three layout-param factories return the same computed params, so any params an item
 * view brings are discarded. The measured size is read from the RecyclerView stored on attach, so
 * params cannot be requested before attach.
 */
package com.galmevo.view.recyview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 表格布局管理器：按照父视图的百分比重新计算子 View 的尺寸
 *
 */
public class PercentGridLayoutManager extends GridLayoutManager {
    private static final float DEF_PERCENT = 1f;

    private float mPercent = DEF_PERCENT;

    private RecyclerView mRecyclerView;

    /**
     * 通过百分比构造布局管理器
     *
     * @param context 上下文环境
     * @param spanCount 每行要显示的个数
     * @param percent 尺寸比例
     */
    public PercentGridLayoutManager(Context context, int spanCount, float percent) {
        super(context, spanCount);
        mPercent = percent;
    }

    /**
     * 通过除数构造布局管理器
     *
     * @param context 上下文环境
     * @param spanCount 每行要显示的个数
     * @param divisor 除数值
     */
    public PercentGridLayoutManager(Context context, int spanCount, int divisor) {
        // For example, divisor 4 gives 0.25, so each item is a quarter of the list's measured
        // size.
        this(context, spanCount, 1.00f / divisor);
    }

    /**
     * 配置关联的 RecyclerView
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
        // The passed params are ignored entirely, their margins included.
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
     * 生成百分比的布局参数：根据方向进行区分
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        if (canScrollHorizontally()) {
            int viewWidth = mRecyclerView.getMeasuredWidth();
            // The cast truncates, so width 1080 at 0.25 gives 270. A width still 0 before
            // measuring gives 0.
            return new LayoutParams((int)(viewWidth * mPercent), ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            int viewHeight = mRecyclerView.getMeasuredHeight();
            return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(viewHeight * mPercent));
        }
    }
}
