/*
 * Draws the same ruler from top to bottom, with values growing downward and a red pointer across
 * the vertical centre. Every unit gets a tick and every tenth a numbered long tick, and recorded
 * tapes are not drawn. Scrolling mirrors the horizontal view on the Y axis: drags move the
 * Scroller's final Y, each draw turns it back into a scale, and release snaps the target to the
 * clamped value without notifying the touch listener.
 */
package com.galmevo.camera2.ui.view.timescale;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * <p>Description  : 垂直方向尺的视图.</p>
 */
public class VerticalScaleScrollView extends BaseScaleView {

    public VerticalScaleScrollView(Context context) {
        super(context);
    }

    public VerticalScaleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScaleScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VerticalScaleScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // 根据min， max重新设置 mRectHeight
    protected void initVar() {
        // Length along Y, e.g. 172800 * 0.05 = 8640 px; the width is eight tick heights, 192 px at
        // the default 24.
        mRectHeight = (int) ((mMax - mMin) * mScaleMargin);
        mRectWidth = mScaleHeight * 8;
        mScaleMaxHeight = mScaleHeight * 2;
        //重新设置下MarginLayoutParams
        setLayoutParams(new ViewGroup.MarginLayoutParams(mRectWidth, mRectHeight));
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measured height takes the role the width has horizontally: half of it in units is the
        // scale at offset 0.
        mScaleScrollViewRange = getMeasuredHeight();
        mTempScale = mScaleScrollViewRange / mScaleMargin / 2f + mMin;
        mMidCountScale = mScaleScrollViewRange / mScaleMargin / 2f + mMin;
    }

    @Override
    protected void onDrawLine(Canvas canvas, Paint paint) {
        // One edge line at x 0 covering the ruler's full length.
        canvas.drawLine(0, 0, 0, mRectHeight, paint);
    }

    @Override
    protected void onDrawScale(Canvas canvas, Paint paint) {
        // integer change to float, 防止刻度线跳动显示
        paint.setTextSize(mRectWidth / 4);
        int value = mMin;
        // i is the offset from mMin, drawn at y = i * 0.05, and value advances by 10 on each tenth
        // unit, so the label at i 20 reads mMin + 20.
        for (int i = 0; i <= mMax - mMin; i++) {
            if (i % 10 == 0) // 长刻度
            {
                canvas.drawLine(0, i * mScaleMargin, mScaleMaxHeight, i * mScaleMargin, paint);
                // Labels sit 40 px right of the long tick, lowered by a third of the text size to
                // line up with it.
                canvas.drawText(String.valueOf(value), mScaleMaxHeight + 40, i * mScaleMargin + paint.getTextSize() / 3, paint);
                value += 10;
            } else {
                canvas.drawLine(0, i * mScaleMargin, mScaleHeight, i * mScaleMargin, paint);
            }
        }
    }

    @Override
    protected void onDrawPointer(Canvas canvas, Paint paint) {
        paint.setColor(Color.RED);
        // Half the height in units, kept as a float.
        float scrollViewToMin = (float) mScaleScrollViewRange / mScaleMargin / 2f;
        int range = mScroller.getFinalY();
        int position = (int) Math.rint((double) range / mScaleMargin);
        // 中间部分参数，放在onDraw比较方便
        mCountScale = scrollViewToMin + position + mMin;
        if (mScrollListener != null) {
            mScrollListener.onScaleScroll((int) mCountScale);
        }
        canvas.drawLine(0, scrollViewToMin * mScaleMargin + range,
                mScaleMaxHeight + mScaleHeight, scrollViewToMin * mScaleMargin + range, paint);
    }

    /**
     * Left empty, so tapes set through setTapeInfo do not appear in this orientation.
     */
    @Override
    protected void onDrawTapes(Canvas canvas, Paint paint) {

    }

    @Override
    public void scrollToScale(final int time) {
        if (time < mMin || time > mMax) {
            return;
        }
        // Pixel offset along Y, e.g. 100 units below the current scale is 5 px.
        int diffX = (int) ((time - mCountScale) * mScaleMargin);
        smoothScrollBy(0, diffX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ScrollView移动的是中心位置的point，即多少距离； 而在onDraw中绘制的是中线
        // event.getY() 相对于该view的绝对位置
        int eventY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指快速滑动时，Scroller边滑动边计算，同时手指按下时，需要停止滑动，在重新设置终点
                if (mScroller != null) {
                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }
                }
                // The Y coordinate is stored in the shared mScrollLastX field.
                mScrollLastX = eventY;
                // 放回true，继续拦截touch事件处理
                return true;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up, scrolling toward larger values.
                int dy = mScrollLastX - eventY;
                // move-done, mCountScale确定了位置，通过每同时间的dp的天数对项进行移动
                // 判断是否移动到边界位置，是，则不在接受滚动，那么需要调用父类的方法进行滚动？
                if ((mCountScale - mTempScale) < 0) {
                    // Same bound rule as the horizontal view: a move that continues past mMin or
                    // mMax goes to View's default handling.
                    if (mCountScale <= mMin && dy <= 0) {
                        return super.onTouchEvent(event);
                    }
                } else if ((mCountScale - mTempScale) > 0) {
                    if (mCountScale >= mMax && dy >= 0) {
                        return super.onTouchEvent(event);
                    }
                }

                smoothScrollBy(0, dy);
                mScrollLastX = eventY;
                this.postInvalidate();
                mTempScale = mCountScale;
                return true;
            case MotionEvent.ACTION_UP:
                if (mCountScale < mMin) {
                    mCountScale = mMin;
                }
                if (mCountScale > mMax) {
                    mCountScale = mMax;
                }
                // 当前中线位置对应的刻度值，调整ScrollY的终点
                int finalY = (int) ((mCountScale - mMidCountScale) * mScaleMargin);
                // Snaps the target to the clamped scale; no touch listener is notified here.
                mScroller.setFinalY(finalY);
                postInvalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }


}
