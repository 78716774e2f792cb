/*
 * Draws a horizontally centered row of fixed-width rounded bars that rise from the bottom edge,
 * with one bar width of gap between neighbours. Bars come from one of two exclusive inputs.
 * Relative values from 0 to 1 are scaled by mChartMaxHeight, while pixel heights are used as
 * given. Each setter clears the other input. Every bar also gets mChartMinHeight added, so a zero
 * value still shows a stub.
 */
package com.galmevo.electric.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.electric.R;

/**
 * 电的柱状图
 */
public class ElecChartView extends View {
    /** 数值 （0~1）*/
    private float[] mChartValues;
    /** 柱高度值 */
    private int[] mChartHeightValues;
    /** 柱图宽度 */
    private int mChartWidth;
    /** 柱图最小高度 */
    private int mChartMinHeight;
    /** 柱图最大高度 */
    private int mChartMaxHeight;
    /** 绘制图形 */
    private GradientDrawable mDrawable;

    public ElecChartView(Context context) {
        this(context, null);
    }

    public ElecChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElecChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The minimum bar height defaults to a tenth of the maximum. For example, a maximum of 100 px
     * gives 10 px.
     */
    private void init() {
        mDrawable = new GradientDrawable();
        mDrawable.setCornerRadius(ThemeManager.getDimens(R.dimen.fmwk_dimen_1));
        mDrawable.setColor(ThemeManager.getColor(R.color.elec_item_chart));
        mChartWidth = ThemeManager.getDimens(R.dimen.fmwk_dimen_5);
        mChartMaxHeight = ThemeManager.getDimens(R.dimen.elec_item_chart_max_h);
        mChartMinHeight = mChartMaxHeight / 10;
    }

    /**
     * 设置高度值
     *
     * @param heightValues 高度值
     */
    public void setChartHeightValues(int[] heightValues) {
        this.mChartHeightValues = heightValues;
        this.mChartValues = null;
        invalidate();
    }

    /**
     * 设置相对值
     *
     * @param chartValues 相对值
     */
    public void setChartValues(float[] chartValues) {
        this.mChartValues = chartValues;
        this.mChartHeightValues = null;
        invalidate();
    }

    /**
     * 设置最小高度
     *
     * @param minHeight 最小高度
     */
    public void setChartMinHeight(int minHeight) {
        this.mChartMinHeight = minHeight;
        invalidate();
    }

    /**
     * 设置最大高度
     *
     * @param maxHeight 最大高度
     */
    public void setChartMaxHeight(int maxHeight) {
        this.mChartMaxHeight = maxHeight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Nothing is drawn before the view has a measured width.
        if (width == 0) {
            return;
        }

        // Nothing is drawn when neither input holds a bar.
        int num = getChartNum();
        if (num == 0) {
            return;
        }

        // 开始绘制位置
        int left = (width - mChartWidth * (num * 2 - 1)) / 2;

        if (mChartValues != null) {
            for (float chartValue : mChartValues) {
                // With height 120, value 0.5, maximum 100 and minimum 10, the top is 120 - 50 - 10
                // = 60.
                int chartY = (int) (height - chartValue * mChartMaxHeight - mChartMinHeight);
                drawChart(canvas, left, chartY, left + mChartWidth, height);
                left += mChartWidth * 2;
            }
        } else if (mChartHeightValues != null) {
            for (int chartHeight : mChartHeightValues) {
                drawChart(canvas, left, height - mChartMinHeight - chartHeight,
                        left + mChartWidth, height);
                left += mChartWidth * 2;
            }
        }
    }

    /**
     * 绘制图形
     *
     * @param canvas 画布
     * @param left 左
     * @param top 上
     * @param right 右
     * @param bottom 下
     */
    private void drawChart(Canvas canvas, int left, int top, int right, int bottom) {
        mDrawable.setBounds(left, top, right, bottom);
        mDrawable.draw(canvas);
    }

    /**
     * 获取图形个数
     *
     * @return 图形个数
     */
    private int getChartNum() {
        // An empty relative array falls through to the height array. An empty height array yields
        // 0, which stops drawing.
        if (mChartValues != null && mChartValues.length > 0) {
            return mChartValues.length;
        } else if (mChartHeightValues != null) {
            return mChartHeightValues.length;
        }
        return 0;
    }
}
