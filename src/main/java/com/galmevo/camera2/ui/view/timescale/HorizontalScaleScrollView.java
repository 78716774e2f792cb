/*
 * Lays the ruler out horizontally at 0.05 px per unit, so the default 172800-unit range is 8640 px
 * wide and spans two days back from mCurTime. Ticks, labels and recorded intervals are drawn at
 * fixed canvas positions, and scrolling the view slides the visible window over them. The pointer
 * stays at the visible centre; on each draw its scale is recomputed from the Scroller's final X
 * and published to mScrollListener. Drags feed smoothScrollBy, and on release the scale is
 * clamped, the Scroller target is snapped to it and mTouchScrollListener is told.
 */
package com.galmevo.camera2.ui.view.timescale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.galmevo.camera2.data.ClibVideoTapeInfo;
import com.galmevo.camera2.ui.utils.RecordTimeFormatUtil;

/**
 * <p>Description  : 滑动滚动的刻度尺.</p>
 */
public class HorizontalScaleScrollView extends BaseScaleView {

    /**
     * Text baseline. Field initializers run after the base constructor has already called initVar,
     * so mRectHeight is mScaleHeight * 4 here; with the defaults of 24 this gives 96 - 24 = 72.
     */
    private long mTxtLocalY = mRectHeight - mTextSize;

    public HorizontalScaleScrollView(Context context) {
        super(context);
    }

    public HorizontalScaleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScaleScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HorizontalScaleScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // 根据min， max重新设置 width
    @Override
    protected void initVar() {
        // Ruler length in pixels, e.g. (172800 - 0) * 0.05 = 8640.
        mRectWidth = (int) ((mMax - mMin) * mScaleMargin);
        mRectHeight = mScaleHeight * 4;
        mScaleMaxHeight = mScaleHeight * 2;
        //重新设置下MarginLayoutParams
        setLayoutParams(new ViewGroup.MarginLayoutParams(mRectWidth, mRectHeight));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is capped at mRectHeight while the parent decides the width, and that width sets
        // how many units half the view spans.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mRectHeight, MeasureSpec.AT_MOST));
        mScaleScrollViewRange = getMeasuredWidth();
        // Scale under the centre at scroll offset 0: a 1080 px view gives 1080 / 0.05 / 2 = 10800
        // units, plus mMin.
        mTempScale = mScaleScrollViewRange / mScaleMargin / 2f + mMin;
        mMidCountScale = mScaleScrollViewRange / mScaleMargin / 2f + mMin;
    }

    @Override
    protected void onDrawLine(Canvas canvas, Paint paint) {
        // 只绘制刻度值
    }

    @Override
    protected void onDrawScale(Canvas canvas, Paint paint) {
        paint.setColor(mGrayColor);
        // Visits every unit but draws only on multiples of 300: multiples of 1800 get a 2 px tick,
        // multiples of 7200 also get a time label, and the rest get a thin, shorter tick.
        for (int i = mMin; i < mMax; i++) {
            if (i % 300 == 0) {
                if (i % (3600 / 2) == 0) {
                    paint.setStrokeWidth(2);
                    paint.setColor(mGrayColor);
                    canvas.drawLine(i * mScaleMargin, mTxtLocalY - mTextSize, i * mScaleMargin, 20, paint);
                    if (i % (3600 * 2) == 0) {
                        paint.setStrokeWidth(1);
                        paint.setColor(Color.WHITE);
                        canvas.drawText(RecordTimeFormatUtil.getShortTime(mCurTime, i), i * mScaleMargin, mTxtLocalY, paint);
                    }
                } else {
                    paint.setStrokeWidth(1);
                    paint.setColor(mGrayColor);
                    canvas.drawLine(i * mScaleMargin, mTxtLocalY - mTextSize - 5, i * mScaleMargin, 25, paint);
                }
            }
        }
    }

    @Override
    protected void onDrawPointer(Canvas canvas, Paint paint) {
        paint.setColor(mMainColor);
        paint.setStrokeWidth(4);
        // 同时间，setFinalX保持change，而滚动时需要统一变换，所以用mTempScale记录变化的position,
        // 其实是即时的停留位置
        int scrollViewToMin = (int) (mScaleScrollViewRange / mScaleMargin / 2f);
        int range = mScroller.getFinalX();
        // Converts the pixel target to units rounded to nearest: final X 100 with a half-width of
        // 10800 gives 10800 + 2000 = 12800.
        int scale = scrollViewToMin + (int) Math.rint((double) range / mScaleMargin);
        // 中间部分参数，放在onDraw比较方便
        mCountScale = scale + mMin;
        if (mScrollListener != null) {
            mScrollListener.onScaleScroll((int) mCountScale);
        }
        // 滚动的中心线
        canvas.drawLine(scrollViewToMin * mScaleMargin + range, mTxtLocalY - mTextSize, scrollViewToMin * mScaleMargin + range, 0, paint);
    }

    // tapeInfos已经设置初始值，传输的都是秒数，且传值时统一传成min开始
    //只根据时间线滚动得到X变换的范围, 2天，为了事件通知更加准确，转变为秒
    @Override
    protected void onDrawTapes(Canvas canvas, Paint paint) {
        if (mTapeInfos == null) {
            return;
        }
        // 横向，当前时间往前两天为起始位置
        long beginTimeStamp = mCurTime - 2 * 24 * 60 * 60;
        for (ClibVideoTapeInfo tapeInfo : mTapeInfos) {
            // 间隔的起始位置，横向，max - min / scaleMargin
            // 先计算开始位置，再计算最后位置
            float beginTime = (tapeInfo.getBeginTime() - beginTimeStamp) * mScaleMargin;
            float endTime = (tapeInfo.getBeginTime() - beginTimeStamp + tapeInfo.getDuration()) * mScaleMargin;
            canvas.drawRect(beginTime, mTxtLocalY - mTextSize - 5,
                    endTime, 25, paint);
        }
    }

    @Override
    public void scrollToScale(int scale) {
        if (scale < mMin || scale > mMax) {
            return;
        }
        // Relative to the scale last computed in onDrawPointer, e.g. 13000 from 12800 moves 200 *
        // 0.05 = 10 px.
        int diffX = (int) ((scale - mCountScale) * mScaleMargin);
        smoothScrollBy(diffX, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ScrollView移动的是中心位置的point，即多少距离； 而在onDraw中绘制的是中线
        // event.getX() 相对于该view的绝对位置
        int eventX = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指快速滑动时，Scroller边滑动边计算，同时手指按下时，需要停止滑动，在重新设置终点
                if (mScroller != null) {
                    // Aborting leaves the Scroller at its end point, so a drag during a fling
                    // continues from that settled target.
                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }
                }
                mScrollLastX = eventX;
                // 放回true，继续拦截touch事件处理
                return true;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, pushing the target toward larger scale
                // values.
                int dx = mScrollLastX - eventX;
                // move-done, mCountScale确定了位置，通过每同时间的dp的天数对项进行移动
                // 判断是否移动到边界位置，是，则不在接受滚动，那么需要调用父类的方法进行滚动？
                if ((mCountScale - mTempScale) < 0) {
                    // The sign of mCountScale - mTempScale is the direction of the previous move;
                    // once that move has reached a bound and this one keeps going past it, View's
                    // default handling takes the event and the ruler does not scroll.
                    if (mCountScale <= mMin && dx <= 0) {
                        return super.onTouchEvent(event);
                    }
                } else if ((mCountScale - mTempScale) > 0) {
                    if (mCountScale >= mMax && dx >= 0) {
                        return super.onTouchEvent(event);
                    }
                }

                smoothScrollBy(dx, 0);
                mScrollLastX = eventX;
                this.postInvalidate();
                // Recording this move's scale lets the next move know which way the ruler went.
                mTempScale = mCountScale;
                return true;
            case MotionEvent.ACTION_UP:
                if (mCountScale < mMin) {
                    mCountScale = mMin;
                }
                if (mCountScale > mMax) {
                    mCountScale = mMax;
                }
                // 当前中线位置对应的刻度值，调整ScrollX的终点
                int finalX = (int) ((mCountScale - mMidCountScale) * mScaleMargin);
                // mMidCountScale is the scale at offset 0, so a clamped scale 200 units above it
                // sets final X to 10.
                mScroller.setFinalX(finalX);
                if (mTouchScrollListener != null) {
                    // Receives the clamped scale, only at the end of a drag.
                    mTouchScrollListener.onTouchScaleScroll((int) mCountScale);
                }
                postInvalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
