/*
 * Draws a round control made of petal-shaped buttons around a circular center button, and reports
 * which button is touched or clicked. init reads radii and colors from XML attributes, falling
 * back to dp defaults. It then builds the hit-test paths, divider endpoints and icon centers in
 * coordinates whose origin is the view center. onDraw translates the canvas to that center and
 * paints the concentric circles, a highlight on the pressed button and the recolored, scaled
 * icons. onTouchEvent shifts touch points by half the view size and tests them against the same
 * paths, and the itemId field it sets decides what the next onDraw highlights.
 */
package com.galmevo.camera2.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.camera2.R;
import com.galmevo.camera2.theme.CameraThemeProvider;
import com.galmevo.wukit.tools.Log;

/**
 * 一个自定义圆环控件
 */

public class CirclePetalBtnView extends View {
    /**
     * Returned by findPressedItem when a point lies in no button path, and held in itemId whenever
     * nothing is highlighted.
     */
    public static final int BUTTON_ID_INVALID = -1;

    /****************** 常量 *******************/
    private static final int    DF_CENTER_RING_INNER_COLOR = 0xFF28AAE5;
    private static final int    DF_CENTER_RING_OUTER_COLOR = 0xFF00C6FF;
    private static final int    DF_CENTER_RING_SHADOW_COLOR = 0x19000000;
    private static final int    DF_RING_INNER_COLOR = 0xFF5353FF;
    private static final int    DF_RING_OUTER_COLOR = 0xFF00C6FF;
    private static final int    DF_RING_SHADOW_COLOR = 0x19000000;
    private static final int    DF_BIAS_LINE_COLOR = 0x19000000;
    private static final int    DF_PRESSED_COLOR = 0x33000000;
    private static final float  DF_CENTER_RING_INNER_RADIUS = 50f;
    private static final float  DF_CENTER_RING_OUTER_RADIUS = 52f;
    private static final float  DF_CENTER_RING_SHADOW_RADIUS = 54f;
    private static final float  DF_RING_INNER_RADIUS = 132f;
    private static final float  DF_RING_OUTER_RADIUS = 134f;
    private static final float  DF_RING_SHADOW_RADIUS = 136f;
    private static final float  DF_BIAS_LINE_INNER_DISTANCE = 40f;
    private static final float  DF_BIAS_LINE_LENGTH = 60f;
    private static final float  DF_BIAS_LINE_WIDTH = 1.5f;
    /**
     * Not static: init overwrites it with the theme button color, so each instance holds its own
     * value.
     */
    private  int  DF_IMG_BTN_COLOR = 0xFF666666;
    private static final int DF_IMG_CENTER_BTN_COLOR_RED = 0xFFFF0000; // 中间按钮变为红色

    /****************** 外部变量 ******************/
    private boolean mIsShowBackground = true;// 是否绘制后面的圆环背景
    /**
     * Number of petal buttons; the center button is extra, so ids run from 0 to mButtonCount and
     * the center's id equals this count (4 by default).
     */
    private int     mButtonCount = 4;// 按钮数量

    private OnBtnClickListener mOnBtnClickListener;// 点击事件监听器
    private OnBtnTouchListener mOnBtnTouchListener;// 触摸事件监听器

    /****************** 内部变量 ******************/
    private Paint  mPaint;// 画笔
    private int    mViewWidth;// View宽度
    private int    mViewHeight;// View高度
    /**
     * Shared by onTouchEvent and onDraw: a valid id here makes the next draw fill that button's
     * path with mPressedColor.
     */
    private int    itemId = BUTTON_ID_INVALID;// 触摸到的按钮id
    private int    mBtnColor; // 图片颜色
    /**
     * Five icons in the order of mItemImgCoordinates: top, right, bottom and left petal, then the
     * center, which both draw methods scale larger.
     */
    private int[]  mItemImgs =  // 按钮图片
            {      R.drawable.camr2_up
                ,  R.drawable.camr2_right
                ,  R.drawable.camr2_down
                ,  R.drawable.camr2_left
                ,  R.drawable.camr2_video_no_space};
    /**
     * Same order as mItemImgs but with a different center icon; drawn with
     * CENTER_BTN_COLORS_CENTER_RED while mIsLocalRecord is set.
     */
    private static final int[]  CENTER_BTN_IMGS_CENTER_RED = // 本地录像时的按钮图片
            {      R.drawable.camr2_up
                ,  R.drawable.camr2_right
                ,  R.drawable.camr2_down
                ,  R.drawable.camr2_left
                ,  R.drawable.camr2_pause_no_space};

    // 本地录像中间按钮变成红色
    private boolean mIsLocalRecord = false;
    // 默认按钮颜色
    private int[] CENTER_BTN_COLORS_DFUALT;
    // 本地录像时按钮颜色（中间为红色）
    private int[] CENTER_BTN_COLORS_CENTER_RED;
    /**
     * Holds mButtonCount + 1 paths centered on the origin, petals first and the center circle
     * last, so the array index is the id passed to listeners.
     */
    private Path[] mButtonPaths;// 按钮路径
    /**
     * One pair of endpoints per petal border, filled by initBiasLinePoint.
     */
    private Point[][] mBiasLinePoint;// 分割线
    private Point[] mItemImgCoordinates;// 按钮图片坐标

    // 圆环属性
    private float mRingInnerRadius;
    private float mRingOuterRadius;
    private float mRingShadowRadius;
    private float mBiasLineLength;
    private float mBiasLineInnerDistance;
    private float mBiasLineWidth;
    private float mCenterRingInnerRadius;
    private float mCenterRingOuterRadius;
    private float mCenterRingShadowRadius;
    private int mCenterRingInnerColor;
    private int mCenterRingOuterColor;
    private int mCenterRingShadowColor;
    private int mRingInnerColor;
    private int mRingOuterColor;
    private int mRingShadowColor;
    private int mBiasLineColor;
    private int mPressedColor;


    public CirclePetalBtnView(Context context) {
        super(context);
        init(context, null);
    }

    public CirclePetalBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CirclePetalBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 设置自定义View的大小
     *
     * @param widthMeasureSpec  view宽度
     * @param heightMeasureSpec  view高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an EXACTLY spec the given size is used; otherwise the view keeps its current size,
        // which is 0 before the first layout, so a wrap_content view measures 0 by 0 on its first
        // pass.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            mViewWidth = widthSize;
        } else {
            mViewWidth = getWidth();
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            mViewHeight = heightSize;
        } else {
            mViewHeight = getHeight();
        }

        // These two fields also fix the center used by onDraw and findPressedItem, so both depend
        // on this pass.
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    /**
     * 触摸事件-----当前是短按事件
     *
     * @param event
     * @return  true/false
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();//获取动作值
        int x = (int) event.getX();//获取触点横坐标
        int y = (int) event.getY();//获取触点纵坐标

        // 触摸事件回调
        itemId = findPressedItem(x, y);
        // The touch listener gets every event whose point lies in a button, moves and releases
        // included; itemId is then cleared, so a highlight set by an earlier ACTION_DOWN
        // disappears on the next event of the gesture.
        if (BUTTON_ID_INVALID != itemId) {
            if (null != mOnBtnTouchListener) {
                mOnBtnTouchListener.onTouch(event, itemId);
            }
            itemId = BUTTON_ID_INVALID;
        }
        // Redraws after every event so that a cleared highlight is removed from the screen.
        invalidate();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // On ACTION_DOWN itemId is found again and left set, which makes onDraw highlight
                // the button and makes this method return true.
                itemId = findPressedItem(x, y);
                if (BUTTON_ID_INVALID != itemId) {
                    invalidate();
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                // 点击后重置itemId
                itemId = findPressedItem(x, y);
                if (BUTTON_ID_INVALID != itemId) {
                    if (null != mOnBtnClickListener) {
                        mOnBtnClickListener.onClick(itemId);
                    }
                    itemId = BUTTON_ID_INVALID;
                }
                invalidate();
            }
            break;
            default:
                break;
        }
        // Only ACTION_DOWN on a button leaves itemId valid at this point, so that is the one case
        // returning true; every other event falls back to View's default handling.
        return BUTTON_ID_INVALID != itemId ? true : super.onTouchEvent(event);
    }

    /**
     * 绘制圆环及按钮图片
     *
     * @param canvas  画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // Moves the origin to the view center, the frame in which all circles, paths, divider
        // points and icon points are built; odd sizes are truncated, for example 301 gives 150.
        canvas.translate(mViewWidth / 2, mViewHeight / 2);
        // The highlight is drawn only together with the background rings, and before the icons so
        // the icons stay on top of it.
        if (mIsShowBackground) {
            drawCircleRingBg(canvas);
            if (BUTTON_ID_INVALID != itemId) {
                drawBtnPress(canvas, itemId);
            }
        }

        // While local recording, each icon gets its own color, with a red center; otherwise
        // drawBtnImg recolors all icons with the theme color.
        if (mIsLocalRecord) {
            drawBtnImgColors(canvas, CENTER_BTN_IMGS_CENTER_RED, CENTER_BTN_COLORS_CENTER_RED);
        } else {
            drawBtnImg(canvas, mBtnColor);
        }

        canvas.restore();
    }

    /**
     * 绘制背景圆环
     *
     * @param canvas  画布
     */
    private void drawCircleRingBg(Canvas canvas) {
        // Circles are filled from the largest to the smallest, each covering the middle of the one
        // before, so each larger circle shows only as a band; with the defaults the shadow band
        // and the outer band are each 2dp wide. The bands show only while shadow > outer > inner
        // radius.
        canvas.save();

        // 外环圆环
        mPaint.setColor(mRingShadowColor);
        canvas.drawCircle(0, 0, mRingShadowRadius, mPaint);
        mPaint.setColor(mRingOuterColor);
        canvas.drawCircle(0, 0, mRingOuterRadius, mPaint);
        mPaint.setColor(mRingInnerColor);
        canvas.drawCircle(0, 0, mRingInnerRadius, mPaint);
        // 内环圆环
        mPaint.setColor(mCenterRingShadowColor);
        canvas.drawCircle(0, 0, mCenterRingShadowRadius, mPaint);
        mPaint.setColor(mCenterRingOuterColor);
        canvas.drawCircle(0, 0, mCenterRingOuterRadius, mPaint);
        mPaint.setColor(mCenterRingInnerColor);
        canvas.drawCircle(0, 0, mCenterRingInnerRadius, mPaint);

        canvas.restore();
    }

    /**
     * 绘制分割线
     *
     * @param canvas  画布
     */
    private void drawBiasLine(Canvas canvas) {
        // Each pair is a segment along a petal border, from mBiasLineInnerDistance out to that
        // distance plus mBiasLineLength from the center.
        canvas.save();

        mPaint.setColor(mBiasLineColor);
        mPaint.setStrokeWidth(mBiasLineWidth);
        for (Point[] pts : mBiasLinePoint) {
            canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, mPaint);
        }

        canvas.restore();
    }


    /**
     * 绘制多边形按钮----绘制选中状态的按钮颜色
     *
     * @param canvas  画布
     * @param itemId  按钮选中id
     */
    private void drawBtnPress(Canvas canvas, int itemId) {
        canvas.save();
        mPaint.setColor(mPressedColor);
        // itemId indexes mButtonPaths, so it must lie between 0 and mButtonCount; the fill is
        // painted over the ring background drawn just before.
        canvas.drawPath(mButtonPaths[itemId], mPaint);
        canvas.restore();
    }

    /**
     * 在按钮处绘制图片
     *
     * @param canvas  画布
     * @param color   icon颜色
     */
    private void drawBtnImg(Canvas canvas, int color) {
        canvas.save();
        mPaint.setColor(color);

        // Icon sizes come from the center circle: r2 is 80% of its inner radius, truncated. For
        // example, a 100px inner radius gives r2 = 80, so petal icons are 80px tall and the center
        // icon 112px.
        double radius2 = mCenterRingInnerRadius * 0.8;
        int r2 = (int) (radius2);

        for (int i = 0; i < mItemImgs.length; i++) {
            Log.Activity.e("---p x:" + mItemImgCoordinates[i].x + ", y:" + mItemImgCoordinates[i].y);
            // Each icon is decoded, recolored and scaled again on every draw; nothing is kept
            // between frames.
            Bitmap btmp = BitmapFactory.decodeResource(getResources(), mItemImgs[i]);
            // 原来的颜色
            int oldColor = 0xFF000000;
            // 替换为当前主题的颜色
            btmp = replaceBitmapColor(btmp, oldColor, CameraThemeProvider.getProvider().getThemeToColor());

            if (i == mItemImgs.length - 1) {// 最后一个为中间图
                // The center icon is 1.4 * r2 tall and moved back by half of that, 0.7 * r2 (56px
                // when r2 = 80), on both axes. The offset uses the height, so the icon is centered
                // horizontally only when it is square.
                Bitmap bitmap = zoomImageByHeight(btmp, r2 * 1.4f);
                canvas.drawBitmap(bitmap
                        , mItemImgCoordinates[i].x - r2 * 0.7f
                        , mItemImgCoordinates[i].y - r2 * 0.7f
                        , mPaint);
            } else {
                // Petal icons are r2 tall and offset by r2 / 2 in integer arithmetic (80 gives 40)
                // on both axes.
                Bitmap bitmap = zoomImageByHeight(btmp, r2);
                canvas.drawBitmap(bitmap
                        , mItemImgCoordinates[i].x - r2 / 2
                        , mItemImgCoordinates[i].y - r2 / 2
                        , mPaint);
            }
        }

        canvas.restore();
    }

    /**
     * 在按钮处绘制图片
     *
     * @param canvas  画布
     * @param colors   icon颜色
     */
    public void drawBtnImgColors(Canvas canvas, int[] imgNames, int[] colors) {
        canvas.save();

        // The two arrays must be the same length; a null color array or a length mismatch draws no
        // icons.
        if(colors == null)  return;

        if(colors.length != imgNames.length)  return;

        double radius2 = mCenterRingInnerRadius * 0.8;
        int r2 = (int) (radius2);

        // Images are matched by index against mItemImgCoordinates, which has five points, so at
        // most five images can be placed.
        for (int i = 0; i < imgNames.length; i++) {
            Log.Activity.e("---p x:" + mItemImgCoordinates[i].x + ", y:" + mItemImgCoordinates[i].y);
            Bitmap btmp = BitmapFactory.decodeResource(getResources(), imgNames[i]);
            // 原来的颜色
            int oldColor = 0xFF000000;
            // 替换颜色
            btmp = replaceBitmapColor(btmp, oldColor, colors[i]);

            // The center test uses mItemImgs.length, not imgNames.length, so the fifth image
            // passed in is the one scaled as the center.
            if (i == mItemImgs.length - 1) {// 最后一个为中间图
                Bitmap bitmap = zoomImageByHeight(btmp, r2 * 1.4f);
                canvas.drawBitmap(bitmap
                        , mItemImgCoordinates[i].x - r2 * 0.7f
                        , mItemImgCoordinates[i].y - r2 * 0.7f
                        , mPaint);
            } else {
                Bitmap bitmap = zoomImageByHeight(btmp, r2);
                canvas.drawBitmap(bitmap
                        , mItemImgCoordinates[i].x - r2 / 2
                        , mItemImgCoordinates[i].y - r2 / 2
                        , mPaint);
            }
        }

        canvas.restore();
    }

    /**
     * 设置图片颜色
     *
     * @param bitmap
     * @param oldColor
     * @param newColor
     * @return newBitmap
     */
    public static Bitmap replaceBitmapColor(Bitmap bitmap, int oldColor, int newColor) {
        //一个像素一个像素点的替换Bitmap颜色
        Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888,true);
        int width = newBitmap.getWidth();
        int height = newBitmap.getHeight();
        for (int i = 0; i < height; i++){
            for (int k = 0; k < width; k++){
                // Compares the full ARGB value, so only exact matches, alpha included, are
                // replaced, and anti-aliased or partly transparent edge pixels keep their color.
                // The work runs on the mutable ARGB_8888 copy, leaving the input bitmap unchanged.
                if (newBitmap.getPixel(k,i) == oldColor){
                    newBitmap.setPixel(k,i,newColor);
                }
            }
        }
        return newBitmap;
    }

    /**
     * 缩放图片
     *
     * @param orgBitmap
     * @param newHeight  缩放后图片高度
     * @return bitmap
     */
    public Bitmap zoomImageByHeight(Bitmap orgBitmap, double newHeight) {
        // Scales both axes by newHeight / height, so the aspect ratio is kept; for example, a 48
        // by 48 icon scaled to 80 uses a scale of about 1.667 and becomes 80 by 80.
        float width = orgBitmap.getWidth();
        float height = orgBitmap.getHeight();
        Matrix matrix = new Matrix();
        float scale = (float) newHeight / height;
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(orgBitmap, 0, 0, (int) width, (int) height, matrix, true);
    }

    /**
     * 初始化
     *
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {

        // Attribute dimensions are read in pixels; each default is a dp constant converted with
        // the screen density, so a layout can override any single radius or color.
        TypedArray typedArray = context.obtainStyledAttributes(attrs
                , R.styleable.CirclePetalBtnView);
        float density = getResources().getDisplayMetrics().density;

        mCenterRingInnerRadius = typedArray.getDimension(R.styleable.CirclePetalBtnView_cfbv_center_ring_inner_radius
                , dp2px(density, DF_CENTER_RING_INNER_RADIUS));
        mCenterRingOuterRadius = typedArray.getDimension(R.styleable.CirclePetalBtnView_cfbv_center_ring_outer_radius
                , dp2px(density, DF_CENTER_RING_OUTER_RADIUS));
        mCenterRingShadowRadius = typedArray.getDimension(R.styleable.CirclePetalBtnView_cfbv_center_ring_shadow_radius
                , dp2px(density, DF_CENTER_RING_SHADOW_RADIUS));
        mRingInnerRadius = typedArray.getDimension(R.styleable.CirclePetalBtnView_cfbv_ring_inner_radius
                , dp2px(density, DF_RING_INNER_RADIUS));
        mRingOuterRadius = typedArray.getDimension(R.styleable.CirclePetalBtnView_cfbv_ring_outer_radius
                , dp2px(density, DF_RING_OUTER_RADIUS));
        mRingShadowRadius = typedArray.getDimension(R.styleable.CirclePetalBtnView_cfbv_ring_shadow_radius
                , dp2px(density, DF_RING_SHADOW_RADIUS));
        mBiasLineInnerDistance = typedArray.getDimension(R.styleable.CirclePetalBtnView_cfbv_bias_line_inner_distance
                , dp2px(density, DF_BIAS_LINE_INNER_DISTANCE));
        mBiasLineLength = typedArray.getDimension(R.styleable.CirclePetalBtnView_cfbv_bias_line_length
                , dp2px(density, DF_BIAS_LINE_LENGTH));
        mBiasLineWidth = typedArray.getDimension(R.styleable.CirclePetalBtnView_cfbv_bias_line_width
                , dp2px(density, DF_BIAS_LINE_WIDTH));

        mCenterRingInnerColor = typedArray.getColor(R.styleable.CirclePetalBtnView_cfbv_center_ring_inner_color
                , DF_CENTER_RING_INNER_COLOR);
        mCenterRingOuterColor = typedArray.getColor(R.styleable.CirclePetalBtnView_cfbv_center_ring_outer_color
                , DF_CENTER_RING_OUTER_COLOR);
        mCenterRingShadowColor = typedArray.getColor(R.styleable.CirclePetalBtnView_cfbv_center_ring_shadow_color
                , DF_CENTER_RING_SHADOW_COLOR);
        mRingInnerColor = typedArray.getColor(R.styleable.CirclePetalBtnView_cfbv_ring_inner_color
                , DF_RING_INNER_COLOR);
        mRingOuterColor = typedArray.getColor(R.styleable.CirclePetalBtnView_cfbv_ring_outer_color
                , DF_RING_OUTER_COLOR);
        mRingShadowColor = typedArray.getColor(R.styleable.CirclePetalBtnView_cfbv_ring_shadow_color
                , DF_RING_SHADOW_COLOR);
        mBiasLineColor = typedArray.getColor(R.styleable.CirclePetalBtnView_cfbv_bias_line_color
                , DF_BIAS_LINE_COLOR);
        mPressedColor = typedArray.getColor(R.styleable.CirclePetalBtnView_cfbv_pressed_color
                , DF_PRESSED_COLOR);

        // The radii read above are what initButtonPath, initBiasLinePoint and
        // getItemImgCoordinates below use, so the geometry must be built after this point.
        typedArray.recycle();

        // One Paint is shared by every draw step; each step sets its own color before drawing, and
        // the fill style applies to all circles and paths.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        // 初始化按钮区域
        initButtonPath();
        // 初始化分割线
        initBiasLinePoint();
        // 计算ic图片点
        getItemImgCoordinates();

        // The theme button color is read once at construction and copied into both five-entry
        // color arrays, which differ only in the center entry.
        mBtnColor = ThemeManager.getColor(CameraThemeProvider.getProvider().getCameraNormalBtnColor());
        DF_IMG_BTN_COLOR = mBtnColor;
        CENTER_BTN_COLORS_DFUALT = new int[]{
                mBtnColor
                ,mBtnColor
                ,mBtnColor
                ,mBtnColor
                ,mBtnColor
        };
        CENTER_BTN_COLORS_CENTER_RED = new int[]{
                mBtnColor
                ,mBtnColor
                ,mBtnColor
                ,mBtnColor
                ,DF_IMG_CENTER_BTN_COLOR_RED
        };
    }

    /**
     * 设置中间圆环半径大小（内半径，外半径，阴影半径）
     * @param radius1 内径
     * @param radius2 外径
     * @param radius3 阴影半径
     */
    public void setCenterRingRadius(float radius1, float radius2, float radius3) {
        // Changes what drawCircleRingBg paints on the next draw; the hit-test paths and icon
        // points were built from the radii in init and keep those values.
        mCenterRingInnerRadius = radius1;
        mCenterRingOuterRadius = radius2;
        mCenterRingShadowRadius = radius3;
    }

    /**
     * 设置外圈圆环半径大小（内半径，外半径，阴影半径）
     * @param radius1 内径
     * @param radius2 外径
     * @param radius3 阴影半径
     */
    public void setRingRadius(float radius1, float radius2, float radius3) {
        // As with the center ring, only the drawn circles follow these values; petals in
        // mButtonPaths still end at the inner radius read in init.
        mRingInnerRadius = radius1;
        mRingOuterRadius = radius2;
        mRingShadowRadius = radius3;
    }

    /**
     * 设置是否为本地录像，中间按钮显示红色
     * @param isLocalRecord 本地录像
     */
    public void setIsLocalRecord(boolean isLocalRecord) {
        // The invalidate makes onDraw switch between the two icon sets right away.
        mIsLocalRecord = isLocalRecord;
        invalidate();
    }


    private int dp2px(float density, float dp) {
        // Rounds to the nearest whole pixel; 50dp at density 2.75 is 137.5, which rounds to 138.
        return Math.round(dp * density);
    }

    /**
     * 初始化按钮区域
     */
    private void initButtonPath() {
        // The sweep uses integer division, so a count that does not divide 360 leaves a gap: 7
        // buttons get 51 degrees each and cover 357. A count of 0 throws ArithmeticException.
        mButtonPaths = new Path[mButtonCount + 1];
        // 定义外切圆和内切圆的边界矩形
        RectF arcRectOut = new RectF(-mCenterRingShadowRadius, -mCenterRingShadowRadius
                , mCenterRingShadowRadius, mCenterRingShadowRadius);
        // arcRectOut uses the center ring shadow radius and arcRectIn the ring inner radius, so
        // each petal covers the band between those two circles.
        RectF arcRectIn = new RectF(-mRingInnerRadius, -mRingInnerRadius
                , mRingInnerRadius, mRingInnerRadius);
        // 起始角度
        int sweep_angle = 360 / mButtonCount;
        // Angles are in degrees, measured clockwise from the positive x axis because y grows
        // downward, so -90 points straight up. With 4 buttons button 0 spans -135 to -45 (top),
        // followed by right, bottom and left, matching the icon order.
        int angle_start = -90 - sweep_angle / 2;
        int angle_end = sweep_angle / 2 - 90;

        for (int i = 0; i < mButtonCount; i++) {
            mButtonPaths[i] = new Path();
            // The first arc runs clockwise along the small circle and the second runs back along
            // the large one; with forceMoveTo false, arcTo joins them by straight lines, and
            // filling or region conversion closes the shape.
            mButtonPaths[i].arcTo(arcRectOut, angle_start, angle_end - angle_start, false);
            mButtonPaths[i].arcTo(arcRectIn, angle_end, angle_start - angle_end, false);
            angle_start += sweep_angle;
            angle_end += sweep_angle;
        }

        // 自定义 添加中间按钮路径
        mButtonPaths[mButtonCount] = new Path();
        // The center button is the full inner circle of the center ring, so the thin band out to
        // the shadow radius belongs to no button.
        mButtonPaths[mButtonCount].addCircle(0, 0, mCenterRingInnerRadius, Path.Direction.CCW);
    }

    /**
     * 计算ic图片的点的坐标
     */
    private void getItemImgCoordinates() {
        // Petal icons sit halfway between the ring shadow radius and the center ring outer radius;
        // with the dp defaults that is 136 / 2 + 52 / 2 = 94dp from the center. The five points
        // are fixed and do not follow mButtonCount.
        int x_y = (int) (mRingShadowRadius / 2 + mCenterRingOuterRadius / 2);
        mItemImgCoordinates = new Point[]{
                new Point( 0, -x_y)
                , new Point(x_y, 0)
                , new Point(0, x_y)
               ,  new Point(-x_y, 0)
               , new Point(0, 0)// 中间图片
        };
    }

    /**
     * 初始化分割线----根据按钮个数，计算分割线端点
     */
    private void initBiasLinePoint() {
        // The borders use the same start angles as initButtonPath, so with 4 buttons the lines lie
        // at -135, -45, 45 and 135 degrees.
        mBiasLinePoint = new Point[mButtonCount][2];
        // 起始角度
        int sweep_angle = 360 / mButtonCount;
        int angle_start = -90 - sweep_angle / 2;

        for (int i = 0; i < mBiasLinePoint.length; i++) {
            mBiasLinePoint[i] = new Point[2];
            // Example: at -135 degrees cos and sin are both about -0.707, so an inner distance of
            // 80px gives the point (-56, -56) after truncation toward zero.
            float sin = (float) Math.sin(Math.toRadians(angle_start));
            float cos = (float) Math.cos(Math.toRadians(angle_start));
            mBiasLinePoint[i][0] = new Point();
            // 以圆心为原点
            mBiasLinePoint[i][0].x = (int) (mBiasLineInnerDistance * cos);
            mBiasLinePoint[i][0].y = (int) (mBiasLineInnerDistance * sin);
            mBiasLinePoint[i][1] = new Point();
            mBiasLinePoint[i][1].x = (int) ((mBiasLineInnerDistance + mBiasLineLength) * cos);
            mBiasLinePoint[i][1].y = (int) ((mBiasLineInnerDistance + mBiasLineLength) * sin);

            angle_start += sweep_angle;
        }
    }

    /**
     * 查找被按下的item
     *
     * @param x  触摸到x坐标
     * @param y  触摸到y坐标
     * @return itemId 触摸到的按钮区域id
     */
    private int findPressedItem(int x, int y){
        // One Region is reused for every path; each setPath call replaces its previous contents.
        Region rgn = new Region();
        for (int i = 0; i < mButtonPaths.length; i++) {
            RectF rectF = new RectF();
            // Region.setPath needs a clip region, and the path's own bounds, truncated to ints,
            // serve as that clip.
            mButtonPaths[i].computeBounds(rectF, true);
            //数据类型转换
            rgn.setPath(mButtonPaths[i], new Region((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom));
            //移动中心,计算坐标位置
            if (rgn.contains(x - mViewWidth / 2, y - mViewHeight / 2)) {
                return i;
            }
        }
        // Points in no path, such as the band between the center circle and the petals or anything
        // past the ring inner radius, end here.
        return BUTTON_ID_INVALID;
    }

    /**
     * Receives the id of the button released on: 0 to mButtonCount - 1 for petals, mButtonCount
     * for the center.
     */
    public interface OnBtnClickListener {
        void onClick(int itemId);
    }

    /**
     * Called with the raw event for every touch event whose point lies in a button, before any
     * click handling.
     */
    public interface OnBtnTouchListener {
        void onTouch(MotionEvent event, int itemId);
    }

    /*****************外部可调用接口********************/

    /**
     * 设置控件按钮数量
     */
    public void setButtonCount(int mButtonCount) {
        // Rebuilds the hit-test paths and divider points for the new count; the icon images and
        // points stay at five, and no redraw is requested.
        this.mButtonCount = mButtonCount;
        // 重新计算view区域
        initButtonPath();
        // 重新计算分割线
        initBiasLinePoint();
    }

    /**
     * 设置是否绘制圆环
     */
    public void setCircleBackgroundShow(boolean isShow) {
        // The flag only decides whether onDraw paints the rings and the pressed highlight;
        // hit-testing keeps working while they are hidden.
        this.mIsShowBackground = isShow;
        // 重新计算view区域
        initButtonPath();
        // 重新计算分割线
        initBiasLinePoint();
    }

    /**
     * 设置点击事件监听器
     */
    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        mOnBtnClickListener = onBtnClickListener;
    }

    /**
     * 设置触摸事件监听器
     */
    public void setOnBtnTouchListener(OnBtnTouchListener onBtnTouchListener) {
        mOnBtnTouchListener = onBtnTouchListener;
    }
}
