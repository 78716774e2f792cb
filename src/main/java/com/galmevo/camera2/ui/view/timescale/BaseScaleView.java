/*
 * Provides the shared state, drawing order and scrolling machinery for a draggable ruler whose
 * subclasses lay ticks along one axis. Construction reads min, max and tick height from XML
 * attributes, builds two paints and a Scroller, then calls initVar so the subclass can size itself
 * from those values. On each frame, onDraw has the subclass paint tapes, line, ticks and pointer
 * in that order, and the pointer step turns the Scroller's final offset into the current scale.
 * Programmatic moves go through scrollToScale and smoothScrollBy, and computeScroll steps the view
 * toward the Scroller target until it finishes.
 */
package com.galmevo.camera2.ui.view.timescale;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.StyleableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import com.galmevo.camera2.R;
import com.galmevo.camera2.data.ClibVideoTapeInfo;

/**
 * <p>Description  : 刻度尺视图的基类.</p>
 */
public abstract class BaseScaleView extends View {

    /**
     * Scale range in ruler units, defaulting to 0 and 172800; subclasses size themselves, clamp
     * drags and reject out-of-range scroll requests against these.
     */
    protected int mMin;
    protected int mMax;

    // 默认灰色背景，文本居中，
    protected Paint mNormalPaint;

    // 文本字体
    protected int mTextSize = 24;
    // 刻度的高度
    protected int mScaleHeight = 20;
    // 最大刻度的高度
    protected int mScaleMaxHeight = 30;
    // 阴影底部的矩形高度
    protected int mRectHeight;
    // 阴影底部的矩形宽度
    protected int mRectWidth;
    // 底边阴影颜色
    protected int mGrayColor;
    // 阴影提示色
    protected int mMainColor;

    /**
     * Fill paint for recorded intervals, passed only to onDrawTapes; the other three draw steps
     * share mNormalPaint.
     */
    protected Paint mRecordPaint;
    protected int mHasDataColor;

    // 当前时间，用于计算录像时间轴的起点
    protected int mCurTime;
    /**
     * Intervals to highlight; while null, onDrawTapes returns without drawing.
     */
    protected ClibVideoTapeInfo[] mTapeInfos;

    // 只用不变量，中心点的分刻度位置参数
    protected float mMidCountScale;
    // 每同时间实际移动后的变量，与实际滚动回调相关
    protected float mTempScale;
    // 对应任意时间选择对应的中心刻度位置
    protected float mCountScale;
    // scaleView 的长度，非高度
    protected int mScaleScrollViewRange;
    // 上一次手指触碰移动时的位置
    protected int mScrollLastX;
    /** 刻度比例尺值 */
    public static final float SECOND_ONE_SPACE = .05f;
    /** 刻度尺刻度之间的缩放系数，与精准度及范围大小有关系 */
    protected float mScaleMargin;

    /**
     * Holds the scroll target; its final X or Y is read on every pointer draw to derive the
     * current scale.
     */
    protected Scroller mScroller;
    protected Context mContext;


    public BaseScaleView(Context context) {
        super(context);
        init(context, null);
    }

    public BaseScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BaseScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseScaleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    protected abstract void initVar();

    /**
     * Runs inside every constructor, before a subclass's own field initializers, and assigns mMin,
     * mMax, mScaleMargin and mScaleHeight before initVar reads them. With defaults, 172800 units
     * at 0.05 px each make a ruler 8640 px long.
     */
    protected void init(Context context, AttributeSet attrs) {
        mMainColor = context.getResources().getColor(R.color.comm_main);
        mGrayColor = context.getResources().getColor(R.color.comm_black_30);
        mHasDataColor = context.getResources().getColor(R.color.comm_main_light);
        // 可控制参数的初始化
        mNormalPaint = new Paint();
        mNormalPaint.setColor(mGrayColor);
        mNormalPaint.setAntiAlias(true);
        mNormalPaint.setDither(true);
        mNormalPaint.setStyle(android.graphics.Paint.Style.FILL);
        mNormalPaint.setTextAlign(Paint.Align.CENTER);
        mNormalPaint.setTextSize(mTextSize);

        mRecordPaint = new Paint();
        mRecordPaint.setColor(mHasDataColor);
        mRecordPaint.setAntiAlias(true);
        mRecordPaint.setStyle(Paint.Style.FILL);

        // 高度采用参数配置的
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ATTR);
        mMin = typedArray.getInteger(LF_SCALE_MIN, 0);
        mMax = typedArray.getInteger(LF_SCALE_MAX, 172800);

        mScaleMargin = SECOND_ONE_SPACE;
        mScaleHeight = typedArray.getDimensionPixelOffset(LF_SCALE_HEIGHT, SCALE_HEIGHT);
        typedArray.recycle();

        mContext = context;
        mScroller = new Scroller(getContext());
        initVar();
    }

    public static final int SCALE_TEXT_SIZE = 24;
    public static final int SCALE_HEIGHT = 24;

    @StyleableRes
    public static final int LF_SCALE_MIN = 0;
    @StyleableRes
    public static final int LF_SCALE_MAX = 1;
    @StyleableRes
    public static final int LF_SCALE_MARGIN = 2;
    @StyleableRes
    public static final int LF_SCALE_HEIGHT = 3;
    @StyleableRes
    public static final int LF_SCALE_CURRENT = 4;

    /**
     * Attribute ids read by init; each LF_ constant is a position in this array, so LF_SCALE_MAX
     * picks lf_scale_view_max.
     */
    public static final int[] ATTR = {
            R.attr.lf_scale_view_min,
            R.attr.lf_scale_view_max,
            R.attr.lf_scale_view_margin,
            R.attr.lf_scale_view_height
    };

    @Override
    protected void onDraw(Canvas canvas) {
        // Tapes go first so ticks and pointer are painted over the filled intervals.
        onDrawTapes(canvas, mRecordPaint);
        onDrawLine(canvas, mNormalPaint);
        onDrawScale(canvas, mNormalPaint);
        onDrawPointer(canvas, mNormalPaint);
        super.onDraw(canvas);
    }

    protected abstract void onDrawLine(Canvas canvas, Paint paint);

    protected abstract void onDrawScale(Canvas canvas, Paint paint);

    protected abstract void onDrawPointer(Canvas canvas, Paint paint);

    protected abstract void onDrawTapes(Canvas canvas, Paint paint);

    /**
     * Values outside [mMin, mMax] are ignored; otherwise it animates there and requests a redraw
     * through postInvalidate.
     */
    public void setCurScale(int minute) {
        if(minute < mMin || minute > mMax) {
            return;
        }
        scrollToScale(minute);
        postInvalidate();
    }

    public abstract void scrollToScale(int time);

    public void setLastScale() {
        scrollToScale(mMax);
        postInvalidate();
    }

    /**
     * The framework calls this while drawing; each pass copies the Scroller's current position
     * into the view's scroll and invalidates again, so frames continue until computeScrollOffset
     * returns false.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
    }

    /**
     * Starts from the Scroller's final position rather than its current one, so consecutive calls
     * add up: two calls of 100 px aim 200 px past the old target.
     */
    public void smoothScrollBy(int diffX, int diffY) {
        int startX = mScroller.getFinalX();
        int startY = mScroller.getFinalY();
        mScroller.startScroll(startX, startY, diffX, diffY);
    }

    // 根据给定的终点坐标进行移动
    public void smoothScrollTo(int destX, int destY) {
        int scrollX = mScroller.getFinalX();
        int scrollY = mScroller.getFinalY();
        // Delta from the pending target, e.g. destX 400 with final X 100 gives 300, so the
        // animation ends on destX.
        int dx = destX - scrollX;
        int dy = destY - scrollY;
        smoothScrollBy(dx, dy);
    }

    public void setTouchOnScrollListener(OnTouchScrollListener onMyScrollListener) {
        this.mTouchScrollListener = onMyScrollListener;
    }

    /**
     * HorizontalScaleScrollView calls this when a drag ends, whereas mScrollListener receives the
     * scale on every pointer draw in both subclasses.
     */
    protected OnTouchScrollListener mTouchScrollListener;

    protected OnScrollListener mScrollListener;

    public interface OnTouchScrollListener {
        void onTouchScaleScroll(int curScale);
    }

    public void setOnScrollListener(OnScrollListener mScrollListener) {
        this.mScrollListener = mScrollListener;
    }

    public interface OnScrollListener {
        void onScaleScroll(int curScale);
    }

    /**
     * Stored without a redraw, so the new time shows on the next draw.
     */
    public void setCurTime(int curTime) {
        mCurTime = curTime;
    }

    public void setTapeInfo(ClibVideoTapeInfo[] tapeInfo) {
        mTapeInfos = tapeInfo;
        invalidate();
    }
}
