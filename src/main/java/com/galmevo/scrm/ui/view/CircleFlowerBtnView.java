/*
 * Draws a ring of wedge-shaped buttons around a centre disc and reports which wedge was tapped.
 * init reads sizes and colours from XML attributes, or uses dp defaults, then builds one Path per
 * button and one divider line per wedge boundary; setButtonCount and setCircleBackgroundShow
 * rebuild both. All geometry is built around the origin. onDraw and findPressedItem both shift by
 * half the measured size, so drawing and hit-testing share one centre. onTouchEvent keeps the
 * pressed index in itemId, which onDraw reads to shade that wedge; it is cleared after a click or
 * a cancel.
 */
package com.galmevo.scrm.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.scrm.R;

/**
 * Buttons are numbered clockwise from the top wedge (index 0), in the order their Paths are built;
 * that same index reaches OnBtnClickListener and drawBtnPress.
 */
public class CircleFlowerBtnView extends View {
    /** 按键点击事件监听器 */
    private OnBtnClickListener mOnBtnClickListener;

    /** 无效的按键ID */
    public static final int BUTTON_ID_INVALID = -1;

    /** 当前点中的按键ID */
    private int itemId = BUTTON_ID_INVALID;
    /** 是否显示背景 */
    private boolean             mIsShowBackground = true;
    /** 画笔 */
    private Paint               mPaint;
    /** 按键个数 */
    private int                 mButtonCount      = 4;
    /** 按键区域 */
    private Path[]              mButtonPaths;
    /** 偏差线坐标 */
    private Point[][]           mBiasLinePoint;
    /** 最终View的尺寸 */
    private int mViewWidth, mViewHeight;
    /** 中心环内径 */
    private float               mCenterRingInnerRadius;
    /** 中心环外径 */
    private float               mCenterRingOuterRadius;
    /** 中心环投影半径 */
    private float               mCenterRingShadowRadius;
    /** 中心环内部颜色 */
    private int                 mCenterRingInnerColor;
    /** 中心环外颜色 */
    private int                 mCenterRingOuterColor;
    /** 中心环投影颜色 */
    private int                 mCenterRingShadowColor;
    /** 外环内径 */
    private float               mRingInnerRadius;
    /** 外环外径 */
    private float               mRingOuterRadius;
    /** 外环投影半径 */
    private float               mRingShadowRadius;
    /** 外环内部颜色 */
    private int                 mRingInnerColor;
    /** 外环外部颜色 */
    private int                 mRingOuterColor;
    /** 外环投影颜色 */
    private int                 mRingShadowColor;
    /** 偏差线长度 */
    private float               mBiasLineLength;
    /** 偏差线偏差尺寸 */
    private float               mBiasLineInnerDistance;
    /** 偏差线宽度 */
    private float               mBiasLineWidth;
    /** 偏差线颜色 */
    private int                 mBiasLineColor;
    /** 按下颜色 */
    private int                 mPressedColor;

    /** 默认中心环内径，单位dp */
    private static final float DF_CENTER_RING_INNER_RADIUS   = 18f;
    /** 默认中心环外径，单位dp */
    private static final float DF_CENTER_RING_OUTER_RADIUS   = 25f;
    /** 默认中心环投影半径，单位dp */
    private static final float DF_CENTER_RING_SHADOW_RADIUS  = 29f;
    /** 默认中心环内部颜色 */
    private static final int   DF_CENTER_RING_INNER_COLOR    = 0xFF28AAE5;
    /** 默认中心环外颜色 */
    private static final int   DF_CENTER_RING_OUTER_COLOR    = 0xFF00C6FF;
    /** 默认中心环投影颜色 */
    private static final int   DF_CENTER_RING_SHADOW_COLOR   = 0x19000000;
    /** 默认外环内径 */
    private static final float DF_RING_INNER_RADIUS          = 113f;
    /** 默认外环外径 */
    private static final float DF_RING_OUTER_RADIUS          = 118f;
    /** 默认外环投影半径 */
    private static final float DF_RING_SHADOW_RADIUS         = 125f;
    /** 默认外环内部颜色 */
    private static final int   DF_RING_INNER_COLOR           = 0xFF5353FF;
    /** 默认外环外部颜色 */
    private static final int   DF_RING_OUTER_COLOR           = 0xFF00C6FF;
    /** 默认外环投影颜色 */
    private static final int   DF_RING_SHADOW_COLOR          = 0x19000000;
    /** 默认偏差线长度 */
    private static final float DF_BIAS_LINE_LENGTH           = 60f;
    /** 默认偏差线偏差尺寸 */
    private static final float DF_BIAS_LINE_INNER_DISTANCE   = 40f;
    /** 默认偏差宽度 */
    private static final float DF_BIAS_LINE_WIDTH            = 1.5f;
    /** 默认偏差线颜色 */
    private static final int   DF_BIAS_LINE_COLOR            = 0x19000000;
    /** 默认按下颜色 */
    private static final int   DF_PRESSED_COLOR              = 0x33000000;

    /**
     * Receives the wedge index, from 0 to the button count minus one, when a finger lifts inside
     * that wedge.
     */
    public interface OnBtnClickListener {
        void onClick(int index);
    }

    public CircleFlowerBtnView(Context context) {
        super(context);
        init(context, null);
    }

    public CircleFlowerBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Every constructor ends in init; the code-only constructor passes a null attribute set there.
     */
    public CircleFlowerBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);

        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Only EXACTLY specs set the size; for AT_MOST or UNSPECIFIED the current laid-out size is
        // kept, which is 0 on the first measure.
        if (specModeWidth == MeasureSpec.EXACTLY) {
            mViewWidth = specSizeWidth;
        } else {
            mViewWidth = getWidth();
        }

        if (specModeHeight == MeasureSpec.EXACTLY) {
            mViewHeight = specSizeHeight;
        } else {
            mViewHeight = getHeight();
        }

        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int downX = (int) event.getX();
        int downY = (int) event.getY();
        switch (action) {
            // On down, the wedge under the finger becomes itemId and is redrawn shaded; moves fall
            // to default and do not change it.
            case MotionEvent.ACTION_DOWN:
                // 记录当前点中的按钮
                itemId = findPressedItem(downX, downY);
                if (itemId != BUTTON_ID_INVALID) {
                    invalidate();
                }
                break;
            // The up position is tested again, so the click goes to the wedge under the lifted
            // finger even if the press began elsewhere, and nothing fires outside every wedge.
            case MotionEvent.ACTION_UP:
                // 抬起位置落在某个按钮内，才触发该按钮的点击事件
                itemId = findPressedItem(downX, downY);
                if (itemId != BUTTON_ID_INVALID) {
                    if (mOnBtnClickListener != null) {
                        mOnBtnClickListener.onClick(itemId);
                    }
                    // Clearing itemId removes the shade on the invalidate below and makes the
                    // return value fall through to super.
                    itemId = BUTTON_ID_INVALID;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                itemId = BUTTON_ID_INVALID;
                invalidate();
                break;
            default:
                break;
        }
        // Returning true after a down on a wedge keeps the rest of that gesture coming to this
        // view; a down outside the wedges leaves the decision to View's default handling.
        return itemId != BUTTON_ID_INVALID || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Moves the origin to the view centre to match the centre-based Paths and points; the
        // halves are integers, so a 301-pixel width gives 150.
        canvas.translate(mViewWidth / 2, mViewHeight / 2);
        if (mIsShowBackground) {
            drawCircleRingBg(canvas);
            // The press shade is drawn only together with the background, after the rings so it
            // sits on top of them.
            if (itemId != BUTTON_ID_INVALID) {
                drawBtnPress(canvas, itemId);
            }
        }
        drawBiasLine(canvas);
        canvas.restore();
    }

    /**
     * 绘制圆环背景
     */
    private void drawCircleRingBg(Canvas canvas) {
        canvas.save();
        // With the default radii (125, 118, 113, 29, 25, 18 dp) the circles go largest to
        // smallest, so each paints over the last and leaves visible bands.
        mPaint.setColor(mRingShadowColor);
        canvas.drawCircle(0, 0, mRingShadowRadius, mPaint);

        mPaint.setColor(mRingOuterColor);
        canvas.drawCircle(0, 0, mRingOuterRadius, mPaint);

        mPaint.setColor(mRingInnerColor);
        canvas.drawCircle(0, 0, mRingInnerRadius, mPaint);

        mPaint.setColor(mCenterRingShadowColor);
        canvas.drawCircle(0, 0, mCenterRingShadowRadius, mPaint);

        mPaint.setColor(mCenterRingOuterColor);
        canvas.drawCircle(0, 0, mCenterRingOuterRadius, mPaint);

        mPaint.setColor(mCenterRingInnerColor);
        canvas.drawCircle(0, 0, mCenterRingInnerRadius, mPaint);
        canvas.restore();
    }

    /**
     * 绘制偏差线，平分圆的各个区域。
     */
    private void drawBiasLine(Canvas canvas) {
        canvas.save();
        mPaint.setColor(mBiasLineColor);
        mPaint.setStrokeWidth(mBiasLineWidth);
        for (Point[] pointBias : mBiasLinePoint) {
            canvas.drawLine(pointBias[0].x, pointBias[0].y, pointBias[1].x, pointBias[1].y, mPaint);
        }
        canvas.restore();
    }

    /**
     * 对指定ID的按钮做点击效果（仅在手指点击时触发，手指抬起时清除效果）。
     *
     * @param canvas 传入需要绘制的画布
     * @param id     指定按钮的ID
     */
    private void drawBtnPress(Canvas canvas, int id) {
        canvas.save();
        mPaint.setColor(mPressedColor);
        // id indexes mButtonPaths directly, so it must come from findPressedItem for the current
        // button count.
        canvas.drawPath(mButtonPaths[id], mPaint);
        canvas.restore();
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowerBtnView);
        // XML dimensions arrive in pixels, while the DF_ defaults are converted from dp with this
        // density.
        float density = getResources().getDisplayMetrics().density;

        mCenterRingInnerRadius = ta.getDimension(R.styleable.CircleFlowerBtnView_cfbv_center_ring_inner_radius,
                dp2px(density, DF_CENTER_RING_INNER_RADIUS));
        mCenterRingOuterRadius = ta.getDimension(R.styleable.CircleFlowerBtnView_cfbv_center_ring_outer_radius,
                dp2px(density, DF_CENTER_RING_OUTER_RADIUS));
        mCenterRingShadowRadius = ta.getDimension(R.styleable.CircleFlowerBtnView_cfbv_center_ring_shadow_radius,
                dp2px(density, DF_CENTER_RING_SHADOW_RADIUS));

        mRingInnerRadius = ta.getDimension(R.styleable.CircleFlowerBtnView_cfbv_ring_inner_radius,
                dp2px(density, DF_RING_INNER_RADIUS));
        mRingOuterRadius = ta.getDimension(R.styleable.CircleFlowerBtnView_cfbv_ring_outer_radius,
                dp2px(density, DF_RING_OUTER_RADIUS));
        mRingShadowRadius = ta.getDimension(R.styleable.CircleFlowerBtnView_cfbv_ring_shadow_radius,
                dp2px(density, DF_RING_SHADOW_RADIUS));

        mBiasLineInnerDistance = ta.getDimension(R.styleable.CircleFlowerBtnView_cfbv_bias_line_inner_distance,
                dp2px(density, DF_BIAS_LINE_INNER_DISTANCE));
        mBiasLineLength = ta.getDimension(R.styleable.CircleFlowerBtnView_cfbv_bias_line_length,
                dp2px(density, DF_BIAS_LINE_LENGTH));
        mBiasLineWidth = ta.getDimension(R.styleable.CircleFlowerBtnView_cfbv_bias_line_width,
                dp2px(density, DF_BIAS_LINE_WIDTH));

        mCenterRingInnerColor = ta.getColor(R.styleable.CircleFlowerBtnView_cfbv_center_ring_inner_color,
                DF_CENTER_RING_INNER_COLOR);
        mCenterRingOuterColor = ta.getColor(R.styleable.CircleFlowerBtnView_cfbv_center_ring_outer_color,
                DF_CENTER_RING_OUTER_COLOR);
        mCenterRingShadowColor = ta.getColor(R.styleable.CircleFlowerBtnView_cfbv_center_ring_shadow_color,
                DF_CENTER_RING_SHADOW_COLOR);

        mRingInnerColor = ta.getColor(R.styleable.CircleFlowerBtnView_cfbv_ring_inner_color,
                DF_RING_INNER_COLOR);
        mRingOuterColor = ta.getColor(R.styleable.CircleFlowerBtnView_cfbv_ring_outer_color,
                DF_RING_OUTER_COLOR);
        mRingShadowColor = ta.getColor(R.styleable.CircleFlowerBtnView_cfbv_ring_shadow_color,
                DF_RING_SHADOW_COLOR);

        mBiasLineColor = ta.getColor(R.styleable.CircleFlowerBtnView_cfbv_bias_line_color,
                DF_BIAS_LINE_COLOR);

        mPressedColor = ta.getColor(R.styleable.CircleFlowerBtnView_cfbv_pressed_color,
                DF_PRESSED_COLOR);

        // Recycled once every value is read; the TypedArray must not be used after this.
        ta.recycle();

        // The Paths and divider points built below use the radii just read, so they must be built
        // after them.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        // 初始化按键区域
        initButtonPath();
        // 初始化偏差线的尺寸
        initBiasLinePoint();
    }

    private int dp2px(float density, float dp) {
        // Rounds to the nearest pixel; for example, 1.5 dp at density 2.75 is 4.125 and gives 4.
        return Math.round(density * dp);
    }

    /**
     * 初始化按钮的区域
     */
    private void initButtonPath() {
        // Each Path is a ring segment between the centre shadow circle and the outer ring's inner
        // edge, so touches on the centre disc or on the outer ring hit no button.
        mButtonPaths = new Path[mButtonCount];

        RectF arcOuterRect = new RectF(-mCenterRingShadowRadius, -mCenterRingShadowRadius, mCenterRingShadowRadius, mCenterRingShadowRadius);
        RectF arcInnerRect = new RectF(-mRingInnerRadius, -mRingInnerRadius, mRingInnerRadius, mRingInnerRadius);

        // 控制左右两边按钮平分圆形
        int angle = 360 / mButtonCount;
        // With 4 buttons, angle is 90 and wedge 0 spans -135 to -45 degrees, centred straight up,
        // because Android measures angles clockwise from the positive x axis. The division is
        // integer, so 7 buttons get 51 degrees each, 357 in total.
        int startAngle = -90 - angle / 2;
        int endAngle = angle / 2 - 90;
        for (int i = 0; i < mButtonPaths.length; i++) {
            // 计算每个按钮的路径
            mButtonPaths[i] = new Path();
            // With forceMoveTo false the arcs are joined by straight lines: the small arc sweeps
            // clockwise, a line runs out to the large arc, and that arc sweeps back
            // counter-clockwise.
            mButtonPaths[i].arcTo(arcOuterRect, startAngle, endAngle - startAngle, false);
            mButtonPaths[i].arcTo(arcInnerRect, endAngle, startAngle - endAngle, false);

            startAngle += angle;
            endAngle += angle;
        }
    }

    /**
     * 初始化偏差线坐标
     */
    private void initBiasLinePoint() {
        // Each wedge gets one divider at its start angle, so the lines fall on the wedge
        // boundaries.
        mBiasLinePoint = new Point[mButtonCount][2];
        // 控制左右两边按钮平分圆形
        int angle = 360 / mButtonCount;
        int startAngle = -90 - angle / 2;
        // 计算每条偏差线的坐标
        for (int i = 0; i < mBiasLinePoint.length; i++) {
            mBiasLinePoint[i] = new Point[2];

            double rad = Math.toRadians(startAngle);
            float yRate = (float) Math.sin(rad);
            float xRate = (float) Math.cos(rad);
            mBiasLinePoint[i][0] = new Point();
            // Polar to Cartesian, truncated to int. At density 2 the defaults give 80 and 200 px,
            // so the -135 degree line runs from (-56, -56) to (-141, -141).
            mBiasLinePoint[i][0].x = (int) (xRate * mBiasLineInnerDistance);
            mBiasLinePoint[i][0].y = (int) (yRate * mBiasLineInnerDistance);

            mBiasLinePoint[i][1] = new Point();
            mBiasLinePoint[i][1].x = (int) (xRate * (mBiasLineInnerDistance + mBiasLineLength));
            mBiasLinePoint[i][1].y = (int) (yRate * (mBiasLineInnerDistance + mBiasLineLength));

            startAngle += angle;
        }
    }

    /**
     * 根据点的坐标查找落在哪个按钮区域的path内部
     */
    private int findPressedItem(int x, int y) {
        // 在有效区域内，查找哪个按钮项被点击
        Region pressedRegion = new Region();
        // The first wedge whose Region contains the point, shifted below to centre coordinates, is
        // returned.
        for (int i = 0; i < mButtonPaths.length; i++) {
            RectF itemRectF = new RectF();
            mButtonPaths[i].computeBounds(itemRectF, true);
            // Region.setPath needs a clip region, so each Path becomes a Region clipped to its own
            // bounds, truncated to ints.
            pressedRegion.setPath(mButtonPaths[i], new Region((int) itemRectF.left,
                    (int) itemRectF.top, (int) itemRectF.right, (int) itemRectF.bottom));

            // 判断点击位置在哪个按钮内部
            if (pressedRegion.contains(
                    x - mViewWidth / 2, y - mViewHeight / 2)) {
                return i;
            }
        }
        // Points in the centre disc or beyond the outer ring's inner edge return the invalid id.
        return BUTTON_ID_INVALID;
    }

    /**
     * 外部调用，设置按钮的个数
     *
     * @param buttonCount 按钮个数
     */
    public void setButtonCount(int buttonCount) {
        // Paths and divider points are sized by mButtonCount, so both are rebuilt before the
        // redraw.
        mButtonCount = buttonCount;
        // 重新初始化按键区域
        initButtonPath();
        // 重新初始化偏差线坐标点
        initBiasLinePoint();
        invalidate();
    }

    /**
     * 外部调用，是否显示背景
     *
     * @param showBackground true：显示背景
     */
    public void setCircleBackgroundShow(boolean showBackground) {
        // Without the background the press shade is not drawn, but hit-testing and click callbacks
        // still work.
        mIsShowBackground = showBackground;
        // 重新初始化按键区域
        initButtonPath();
        // 重新初始化偏差线坐标点
        initBiasLinePoint();
        invalidate();
    }

    /**
     * 外部调用，设置按钮点击事件
     */
    public void setOnBtnClickListener(OnBtnClickListener l) {
        // Passing null stops click reports; touch tracking and shading go on as before.
        mOnBtnClickListener = l;
    }
}
