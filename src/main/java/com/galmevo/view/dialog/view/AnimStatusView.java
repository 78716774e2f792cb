/*
 * Draws a square view with a ring outline and, inside it, either a check mark or a cross that is
 * traced stroke by stroke. The layout pass turns the view's width into fixed fractional
 * coordinates for both shapes and into their total trace lengths. The draw pass reads mCurOffset
 * and paints only the part of the current shape that this offset reaches. A ValueAnimator started
 * from setSatuts moves mCurOffset from zero to the full length over 500 ms and invalidates on
 * every frame; with animation off, the offset jumps straight to its maximum. Initialization posts
 * one such setSatuts call 100 ms after construction.
 */
package com.galmevo.view.dialog.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.galmevo.base.R;

/**
 * Both shapes share one Paint and one Path, which onDraw reconfigures and rebuilds on every frame,
 * so each drawing helper must set the paint state it needs before it draws.
 */
public class AnimStatusView extends View {


    public static final String TAG = "AnimStatusView";
    /**
     * Fallback edge length in dp, used by onMeasure only when both width and height arrive as
     * AT_MOST limits.
     */
    private final int defaultSize = 120;
    /**
     * 动画时长
     */
    private final int mDuration = 500;
    /**
     * 圆圈宽度
     */
    private int mStrokeWidth = 2;
    /**
     * 圆圈颜色
     */
    private int mStrokeColor;
    /**
     * 钩子颜色
     */
    private int mHookColor;
    /**
     * 钩子宽度
     */
    private int mInsideStrokeWidth = 6;

    /**
     * Trace length of the hook in px. init converts this dp default, and onLayout replaces it with
     * mHookEndX - mHookStartX, so an animation started before layout runs to the default instead.
     */
    private float mHookSize = 75;
    /**
     * Trace length of the cross in px, which after layout is twice the horizontal extent of one
     * diagonal; the first half of the offset range draws one diagonal and the second half draws
     * the other.
     */
    private float mCrossSize = 77;
    /**
     * Edge length taken from getWidth in onLayout; every shape coordinate is a fraction of it.
     */
    private int size;
    /**
     * Ring radius in px: half of what remains of size after one stroke width is removed from each
     * side, rounded down by integer division.
     */
    private int radius;
    /**
     * Read by setSatuts: true runs the growth animation, false draws the finished shape at once.
     */
    private boolean isAnim = true;

    /**
     * 线条画笔
     */
    private Paint mPaint;
    /**
     * Anti-aliased fill paint for the rounded caps at the stroke ends; mPaint itself is created
     * without the anti-alias flag.
     */
    private Paint mArcPaint;


    //打叉左下方的点X,Y坐标
    private float mCrossEndX, mCrossEndY;

    //打叉左上方起点X,Y坐标
    private float mCrossStartX, mCrossStartY;

    //钩子转弯处曲线的控制点X,Y坐标
    private float mqureX, mqureY;

    //钩子转弯结束的点X,Y坐标
    private float mHookMid2X, mHookMid2Y;

    //钩子尾部的点X,Y坐标
    private float mHookEndX, mHookEndY;


    //钩子底部转弯的点X,Y坐标
    private float mHookMid1X, mHookMid1Y;

    //打叉尾部的点X,Y坐标
    private float mCrossRightEndX, mCrossRightEndY;

    //钩子起点X,Y坐标
    private float mHookStartX, mHookStartY;

    /**
     * Top-right start of the cross's second diagonal, which is drawn down and to the left.
     */
    private float mCrossRightStartX;

    private float mCrossRightStartY;


    /**
     * 记录当前偏移量，单位px
     */
    private float mCurOffset = 0;

    /**
     * 画钩或叉的路径
     */
    private Path mPath;

    //状态：钩为true，叉为false
    private boolean ishook = true;


    public AnimStatusView(Context context) {
        super(context);
        init(null);
    }

    public AnimStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AnimStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Only changes how later setSatuts calls behave, and a running animation continues. Calling it
     * within 100 ms of construction also affects the initial delayed setSatuts call.
     */
    public void isAnim(boolean isAnim) {
        this.isAnim = isAnim;
        invalidate();
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray =
                    getContext().obtainStyledAttributes(attrs, R.styleable.AnimStatusView);
            // Attribute values come back in px, and the fallbacks are the dp defaults passed
            // through dip, so both branches leave the widths in px.
            mStrokeWidth = (int) typedArray.getDimension(
                    R.styleable.AnimStatusView_status_stroke_width, dip(mStrokeWidth));
            // Without this attribute, mStrokeColor keeps its field default of 0, which is fully
            // transparent; the branch for null attrs never sets it either.
            mStrokeColor = typedArray.getColor(
                    R.styleable.AnimStatusView_status_stroke_color, mStrokeColor);
            ishook = typedArray.getBoolean(R.styleable.AnimStatusView_Status, ishook);
            mInsideStrokeWidth = (int) typedArray.getDimension(
                    R.styleable.AnimStatusView_status_width, dip(mInsideStrokeWidth));
            typedArray.recycle();
        } else {
            mStrokeWidth = dip(mStrokeWidth);
            mInsideStrokeWidth = dip(mInsideStrokeWidth);
        }
        mHookColor = Color.parseColor("#28aae4");
        mCrossColor = Color.parseColor("#FF0000");
        mPaint = new Paint();
        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);
        mPath = new Path();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(mStrokeColor);
        // Converts the dp defaults to px; these values only matter until onLayout overwrites them.
        mHookSize = dip((int) mHookSize);
        mCrossSize = dip((int) mCrossSize);

        // The no-argument Handler binds to the constructing thread's Looper, so the view must be
        // built on a thread that has one, such as the main thread. If a layout pass runs during
        // the delay, the animation uses the laid-out trace lengths. The call replays whatever
        // ishook holds when it fires.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSatuts(ishook);
            }
        }, 100);


    }

    /**
     * Stores the shape, then either animates it from zero or, with isAnim false, sets mCurOffset
     * to the new shape's full length. Each animated call starts a new animator, and every running
     * animator writes mCurOffset.
     */
    public void setSatuts(boolean status) {
        this.ishook = status;
        if (isAnim) {
            showStatusAnim();
        } else {
            mCurOffset = getMaxOffset();
            invalidate();
        }
    }

    public boolean getStatus() {
        return ishook;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Falls back to defaultSize only when both dimensions are AT_MOST, and the layout params
        // must then be MarginLayoutParams or the cast throws. Example at density 2 with 10 px
        // margins on every side: 240 - 20 = 220 for both sides.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST
                && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) getLayoutParams();
            int measureWidth =
                    Math.min(dip(defaultSize) - margin.leftMargin - margin.rightMargin,
                            dip(defaultSize) - margin.bottomMargin - margin.topMargin);
            mWidth = mHeight = measureWidth;
        }
        // Subtracts padding and keeps the smaller side, giving a square; a 240x300 limit with no
        // padding measures 240x240.
        int size = Math.min(mWidth - getPaddingLeft() - getPaddingRight(),
                mHeight - getPaddingBottom() - getPaddingTop());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // At density 2 with size 240, the fractions below put the hook start at about (70.0,
        // 118.0), the bend at (96.9, 148.0) and the end at (174.1, 93.1).
        size = getWidth();
        // Example: size 240 and mStrokeWidth 4 give (240 - 8) / 2 = 116.
        radius = (size - mStrokeWidth * 2) / 2;

        mHookStartX = (float) (size * 0.29156);
        mHookStartY = (float) (size * 0.49156);

        mHookMid1X = (float) (size * 0.40361);
        mHookMid1Y = (float) (size * 0.61687);

        mqureX = (float) (size * 0.45301);
        mqureY = (float) (size * 0.64096);

        mHookMid2X = (float) (size * 0.48916);
        mHookMid2Y = (float) (size * 0.61687);


        mHookEndX = (float) (size * 0.72530);
        mHookEndY = (float) (size * 0.38795);

        // The cross corners sit at 45 degrees on a circle of radius / 2 around the centre, where
        // both radius / 2 and size / 2 are integer divisions. With size 240 and radius 116, 120 ±
        // 58 × 0.7071 gives 78.99 and 161.01.
        mCrossStartX = (float) (size / 2 - radius / 2 * Math.sin(Math.toRadians(45)));
        mCrossStartY = (float) (size / 2 - radius / 2 * Math.cos(Math.toRadians(45)));

        mCrossEndX = (float) (size / 2 - radius / 2 * Math.sin(Math.toRadians(45)));
        mCrossEndY = (float) (size / 2 + radius / 2 * Math.cos(Math.toRadians(45)));

        mCrossRightStartX = (float) (size / 2 + radius / 2 * Math.sin(Math.toRadians(45)));
        mCrossRightStartY = (float) (size / 2 - radius / 2 * Math.cos(Math.toRadians(45)));

        mCrossRightEndX = (float) (size / 2 + radius / 2 * Math.sin(Math.toRadians(45)));
        mCrossRightEndY = (float) (size / 2 + radius / 2 * Math.cos(Math.toRadians(45)));

        // Each RectF is a square of side mInsideStrokeWidth centred on a stroke end, and drawArc
        // fills part of its inscribed circle to round that end; mInsideStrokeWidth / 2 is an
        // integer division.
        mhookleft.set(mHookStartX - mInsideStrokeWidth / 2, mHookStartY - mInsideStrokeWidth / 2, mHookStartX + mInsideStrokeWidth / 2,
                mHookStartY + mInsideStrokeWidth / 2);
        leftStart.set(mCrossStartX - mInsideStrokeWidth / 2, mCrossStartY - mInsideStrokeWidth / 2,
                mCrossStartX + mInsideStrokeWidth / 2, mCrossStartY + mInsideStrokeWidth / 2);
        leftEnd.set(mCrossEndX - mInsideStrokeWidth / 2, mCrossEndY - mInsideStrokeWidth / 2, mCrossEndX + mInsideStrokeWidth / 2,
                mCrossEndY + mInsideStrokeWidth / 2);
        rightStart.set(mCrossRightStartX - mInsideStrokeWidth / 2, mCrossRightStartY - mInsideStrokeWidth / 2,
                mCrossRightStartX + mInsideStrokeWidth / 2, mCrossRightStartY + mInsideStrokeWidth / 2);
        mhookright.set(mHookEndX - mInsideStrokeWidth / 2, mHookEndY - mInsideStrokeWidth / 2, mHookEndX + mInsideStrokeWidth / 2,
                mHookEndY + mInsideStrokeWidth / 2);
        rightEnd.set(mCrossRightEndX - mInsideStrokeWidth / 2, mCrossRightEndY - mInsideStrokeWidth / 2,
                mCrossRightEndX + mInsideStrokeWidth / 2, mCrossRightEndY + mInsideStrokeWidth / 2);

        // Trace lengths are x distances. The hook spans from start x to end x, about 104.1 at size
        // 240. The cross doubles one diagonal's 82.02 to 164.02, so each diagonal gets half the
        // offset range.
        mHookSize = mHookEndX - mHookStartX;
        mCrossSize = (mCrossRightEndX - mCrossStartX) * 2;
    }

    /**
     * Cap boxes for the four cross ends and the two hook ends, filled in by onLayout.
     */
    RectF leftStart = new RectF();
    RectF leftEnd = new RectF();
    RectF rightStart = new RectF();
    RectF rightEnd = new RectF();
    RectF mhookleft = new RectF();
    RectF mhookright = new RectF();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shared paint is reset to the ring settings on every frame because the previous shape
        // draw left inner-stroke settings on it.
        initDrawStrokeCirclePaint();
        canvas.drawCircle(size / 2, size / 2, radius, mPaint);
        if (ishook) {
            drawHook(canvas);
        } else {
            drawCross(canvas);
        }
    }

    /**
     * 画钩子的路径
     *
     * @param canvas 画布
     */
    private void drawHook(Canvas canvas) {
        // At offset zero only the ring is drawn, which is also the final frame of dissmissAnim.
        if (mCurOffset == 0) {
            return;
        }
        initDrawHookPaint();
        mPath.reset();
        // First phase: the left stroke grows at 45 degrees, with x and y each advancing by
        // mCurOffset from the start point, behind the left cap.
        if (mCurOffset < mHookMid1X - mHookStartX) {
            canvas.drawArc(mhookleft, 135, 185, false, mArcPaint);
            mPath.moveTo(mHookStartX, mHookStartY);
            mPath.lineTo(mHookStartX + mCurOffset, mHookStartY + mCurOffset);
        } else if (mCurOffset == mHookMid1X - mHookStartX) {
            canvas.drawArc(mhookleft, 135, 185, false, mArcPaint);
            mPath.moveTo(mHookStartX, mHookStartY);
            mPath.lineTo(mHookStartX + mCurOffset, mHookStartY + mCurOffset);
            mPath.quadTo(mqureX, mqureY, mHookMid2X, mHookMid2Y);
        } else if (mCurOffset < mHookEndX - mHookStartX) {
            canvas.drawArc(mhookleft, 135, 185, false, mArcPaint);
            mPath.moveTo(mHookStartX, mHookStartY);
            mPath.lineTo(mHookMid1X, mHookMid1Y);
            mPath.quadTo(mqureX, mqureY, mHookMid2X, mHookMid2Y);
            mPath.lineTo(mCurOffset - mHookMid2X + mHookStartX + mHookMid2X,
                    mHookMid2Y - 1.0f * (mCurOffset - mHookMid2X + mHookStartX));


        } else {
            // Offset at or past mHookSize: the full hook with both end caps, which is also the
            // shape setSatuts draws without animation.
            canvas.drawArc(mhookleft, 135, 185, false, mArcPaint);
            mPath.moveTo(mHookStartX, mHookStartY);
            mPath.lineTo(mHookMid1X, mHookMid1Y);
            mPath.quadTo(mqureX, mqureY, mHookMid2X, mHookMid2Y);
            mPath.lineTo(mHookEndX, mHookEndY);
            canvas.drawArc(mhookright, -135, 185, false, mArcPaint);
        }

        canvas.drawPath(mPath, mPaint);
    }


    /**
     * 画叉的路径
     *
     * @param canvas 画布
     */
    private void drawCross(Canvas canvas) {
        if (mCurOffset == 0) {
            return;
        }
        initDrawCrossPaint();
        mPath.reset();
        // First half: the diagonal from top-left to bottom-right grows from its start by
        // mCurOffset on both axes.
        if (mCurOffset < mCrossSize / 2.0F) {
            canvas.drawArc(leftStart, 135, 180, true, mArcPaint);
            mPath.moveTo(mCrossStartX, mCrossStartY);
            mPath.lineTo(mCrossStartX + mCurOffset, mCrossStartY + mCurOffset);
        } else if (mCurOffset == mCrossSize / 2.0F) {
            canvas.drawArc(leftStart, 135, 180, false, mArcPaint);
            mPath.moveTo(mCrossStartX, mCrossStartY);
            mPath.lineTo(mCrossRightEndX, mCrossRightEndY);
            canvas.drawArc(rightEnd, -45, 180, false, mArcPaint);
        } else if (mCurOffset < mCrossSize) {
            canvas.drawArc(leftStart, 135, 180, false, mArcPaint);
            mPath.moveTo(mCrossStartX, mCrossStartY);
            mPath.lineTo(mCrossRightEndX, mCrossRightEndY);
            canvas.drawArc(rightEnd, -45, 180, false, mArcPaint);
            //画右上方的矩形
            canvas.drawArc(rightStart, 225, 180, false, mArcPaint);
            mPath.moveTo(mCrossStartX, mCrossStartY);
            mPath.lineTo(mCrossRightEndX, mCrossRightEndY);
            mPath.moveTo(mCrossRightStartX, mCrossStartY);
            mPath.lineTo(mCrossRightStartX - mCurOffset + mCrossSize / 2.0F,
                    mCrossRightStartY + mCurOffset - mCrossSize / 2.0F);
        } else {
            canvas.drawArc(leftStart, 135, 180, false, mArcPaint);
            mPath.moveTo(mCrossStartX, mCrossStartY);
            mPath.lineTo(mCrossRightEndX, mCrossRightEndY);
            canvas.drawArc(rightEnd, -45, 180, false, mArcPaint);
            //画右上方的矩形
            canvas.drawArc(rightStart, 225, 180, false, mArcPaint);
            mPath.moveTo(mCrossStartX, mCrossStartY);
            mPath.lineTo(mCrossRightEndX, mCrossRightEndY);
            mPath.moveTo(mCrossRightStartX, mCrossStartY);
            mPath.lineTo(mCrossRightStartX - mCurOffset + mCrossSize / 2.0F,
                    mCrossRightStartY + mCurOffset - mCrossSize / 2.0F);
            canvas.drawArc(leftEnd, 45, 180, false, mArcPaint);

        }

        canvas.drawPath(mPath, mPaint);
    }

    /**
     * 钩或叉出现的动画
     */
    private void showStatusAnim() {
        // Animates a fraction from 0 to 1, and the interpolated fraction times the captured length
        // becomes mCurOffset. The length is read once at the start, so a later layout does not
        // change a running animation.
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setFloatValues(0, 1);
        if (ishook) {
            final float hookMaxValue = mHookSize;
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    mCurOffset = fraction * hookMaxValue;
                    invalidate();
                }
            });
        } else {
            final float hookMaxValue = mCrossSize;
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    mCurOffset = fraction * hookMaxValue;
                    invalidate();
                }
            });
        }
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(mDuration).start();
    }

    /**
     * 获取当前状态的最大偏移量
     *
     * @return 坐标系 x 轴移动的距离
     */
    private float getMaxOffset() {
        if (ishook) {
            return mHookSize;
        }
        return mCrossSize;
    }


    /**
     * 钩或叉消失的动画
     */
    private void dissmissAnim() {
        // Mirror of showStatusAnim: mCurOffset runs from the full length down to 0, so the last
        // frame shows only the ring.
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setFloatValues(0, 1);
        if (ishook) {
            final float hookMaxValue = mHookSize;
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = 1.0F - animation.getAnimatedFraction();
                    mCurOffset = fraction * hookMaxValue;
                    invalidate();
                }
            });
        } else {
            final float hookMaxValue = mCrossSize;
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = 1.0F - animation.getAnimatedFraction();
                    mCurOffset = fraction * hookMaxValue;
                    invalidate();
                }
            });
        }
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(mDuration).start();
    }


    /**
     * 画钩子的 Paint 初始化值
     */
    private void initDrawHookPaint() {
        // The cap paint uses the same colour as the stroke so the rounded ends blend into the
        // lines.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mInsideStrokeWidth);
        mPaint.setColor(mHookColor);
        mArcPaint.setStyle(Paint.Style.FILL);
        mArcPaint.setColor(mHookColor);
    }

    private int mCrossColor;


    /**
     * 画叉的 Paint 初始化值
     */
    private void initDrawCrossPaint() {
        // Cross strokes use FILL_AND_STROKE at the inner width, and the cap paint gets a 1 px
        // width.
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(mInsideStrokeWidth);
        mPaint.setColor(mCrossColor);
        mArcPaint.setStyle(Paint.Style.FILL);
        mArcPaint.setStrokeWidth(1);
        mArcPaint.setColor(mCrossColor);
    }

    /**
     * 画外边圆圈的 Paint 初始化值
     */
    private void initDrawStrokeCirclePaint() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(mStrokeColor);
    }

    /**
     * Multiplies by the screen density and drops the fraction of the result. For example, density
     * 2 and value 6 give 12.
     */
    private int dip(int value) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (scale * value);
    }


}
