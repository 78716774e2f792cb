/*
 * Draws one dot per page in a horizontally centred row. The selected dot is filled with
 * selectedColor, and the others are white discs with a grey outline. pointNum and curSelected
 * drive the drawing, and changes go through setTotalPointNum and setSelectedPoint, which keep the
 * selection in range and redraw. setViewPager ties both to a ViewPager: page selection moves the
 * highlight, and the pager adapter's data-set observer updates the count.
 */
package com.galmevo.mul4.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Description: 指示器, 默认采用ViewPager
 */
public class SimpleIndicator extends View implements ViewPager.OnPageChangeListener {
    /**
     * Used inversely: dot centres sit height × (1 − positionY) from the top, so 0.9 places them
     * 10% of the way down.
     */
    private float positionY = 0.9f;

    private int normalStrokeColor = 0xFF808080;
    private int selectedColor = 0xFF0080FF;
    private int normalColor = Color.WHITE;


    private Paint mPaint;
    private Paint mStrokePaint;

    /**
     * These dp defaults are converted to px in init, and pointSize is the dot radius; the setters
     * below store values as given, without conversion.
     */
    private int strokeSize = 2;
    private int pointSize = 4;
    private int spaceSize = 6;

    private int pointNum = 0;
    private int curSelected = 0;

    private ViewPager mViewPager;

    public SimpleIndicator(Context context) {
        super(context);
        init(context);
    }

    public SimpleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // dp to px
        strokeSize = Math.round(strokeSize * metrics.density);
        pointSize = Math.round(pointSize * metrics.density);
        spaceSize = Math.round(spaceSize * metrics.density);

        // mPaint绘制选中的点
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(selectedColor);

        // mStrokePaint绘制未选中的点
        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(strokeSize);
        mStrokePaint.setColor(normalColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        if (canvasWidth == 0 || canvasHeight == 0) {
            return;
        }
        // Nothing is drawn for zero or one page, or while the selection is out of range.
        if (pointNum <= 1 || curSelected >= pointNum) {
            return;
        }
        canvas.save();
        canvas.translate(0, getPositionTransY(canvasHeight));
        drawPoints(canvas, canvasWidth);
        canvas.restore();
    }

    private float getPositionTransY(int canvasHeight) {
        float transY = canvasHeight * (1.0f - positionY);
        // If the dots would be clipped at the top, the row moves to one radius above the bottom
        // edge.
        if (transY < pointSize) {
            // 距离过小时贴近底部
            return canvasHeight - pointSize;
        } else {
            return transY;
        }
    }

    /**
     * 绘制点
     */
    private void drawPoints(Canvas canvas, int canvasWidth) {
        // Each dot spans 2 × pointSize, with spaceSize between dots, and the first centre is one
        // radius into the centred block; e.g. 3 dots, radius 8, space 12 and width 200 give a
        // total of 72 and centres at 72, 100 and 128.
        int totalWidth = pointNum * 2 * pointSize + (pointNum - 1) * spaceSize;
        int perStep = spaceSize + pointSize * 2;
        canvas.save();
        canvas.translate((canvasWidth - totalWidth) / 2 + pointSize, 0);
        for (int i = 0; i < pointNum; i++) {
            if (i != curSelected) {
                //绘制未选中的点
                mStrokePaint.setStyle(Paint.Style.FILL);
                mStrokePaint.setColor(normalColor);
                canvas.drawCircle(0f, 0f, pointSize, mStrokePaint);
                // The same paint draws the fill and then the outline, so its style, width and
                // colour are reset for each dot.
                mStrokePaint.setStyle(Paint.Style.STROKE);
                mStrokePaint.setStrokeWidth(strokeSize);
                mStrokePaint.setColor(normalStrokeColor);
                canvas.drawCircle(0f, 0f, pointSize, mStrokePaint);
            } else {
                mPaint.setColor(selectedColor);
                canvas.drawCircle(0f, 0f, pointSize, mPaint);
            }
            canvas.translate(perStep, 0f);
        }
        canvas.restore();
    }

    /**
     * 设置在Y方向上的位置比例
     */
    public void setLayoutY(float yPosition) {
        // Stored inverted, so yPosition is the centre's fraction of the height from the top; e.g.
        // 0.9 on a 200 px view puts the dots at 180 px.
        this.positionY = 1.0f - yPosition;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setNormalStrokeColor(int normalStrokeColor) {
        this.normalStrokeColor = normalStrokeColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
    }

    public void setPointSize(int pointSize) {
        this.pointSize = pointSize;
    }

    public void setSpaceSize(int spaceSize) {
        this.spaceSize = spaceSize;
    }

    /**
     * Negative counts are ignored, and a selection beyond the new count falls back to 0.
     */
    public void setTotalPointNum(int num) {
        if (num >= 0) {
            pointNum = num;
        }
        if (curSelected >= pointNum) {
            curSelected = 0;
        }
        invalidate();
    }

    public void setSelectedPoint(int selectedPoint) {
        // Indices outside [0, pointNum) are ignored, so the count must be set before the
        // selection.
        if (selectedPoint < 0 || selectedPoint >= pointNum) {
            return;
        }
        curSelected = selectedPoint;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // getAdapter() is used directly, so the pager needs its adapter before this call; the
        // count is set before the current item so that setSelectedPoint accepts it.
        mViewPager.addOnPageChangeListener(this);
        setTotalPointNum(mViewPager.getAdapter().getCount());
        // Keeps pointNum in step whenever the pager adapter reports a data-set change.
        mViewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                setTotalPointNum(mViewPager.getAdapter().getCount());
            }
        });
        setSelectedPoint(mViewPager.getCurrentItem());
    }

    /**
     * Scroll offsets are not used; the highlight only moves when a page is selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setSelectedPoint(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
