/*
 * Draws a round status badge centred in the view. It paints, in order, a gradient-filled inner
 * disc, an animation chosen by the sensor type, a theme-coloured ring over everything outside the
 * stroke, and a shadowed sweep-gradient stroke. Sizes are dp values multiplied by density and
 * sizeScale: they are computed in the constructor, then again on the first draw that has a
 * measured size, when the area may shrink to fit the height. setStatus picks the on, off or SOS
 * gradient rows; initFlowView scales the caller's bitmap and seeds particle state, and must run
 * before setFlowStatus(true), which reads the bitmap width. While flow is enabled a runnable
 * invalidates every 8 ms, and each onDraw both paints and advances the animation, except
 * formaldehyde particles, which move at most once per 40 ms.
 */
package com.galmevo.view.custom.circleflowview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CircleFlowView extends View implements IStatusView {

    private final static String TAG = "CircleFlowView";

    // 绘制区域的边长
    private int mDrawAreaSize = 264;
    // 内部实心圆的半径
    private int mCircleRadius = 85;
    // 外部圆圈的描边长度(画笔宽度)
    private int mStrokeSize = 20;
    // 阴影宽度
    private int mShadowWidth = 6;
    // 适配时默认绘制的点的半径(大多数手机适用)
    private int mPointRadius = 2;
    // 内外圆的半径(距离画布中心点)
    private int mDrawCircleRadius;
    // 外部圆圈描边的半径(距离画布中心点)
    private int mDrawOuterStrokeSize;
    // 与实际手机dpi的密度比
    private float density = 1f;
    // 适配尺寸后，与减少图标的比例
    private float sizeScale = 1.0f;

    // 黑色阴影的颜色
    private int mShadowColor = 0x20 << 24;
    // 打开、关闭、SOS颜色(因为SOS的描边需要做反光效果，所以一般SOS中间颜色处于两边)
    // 内部颜色渐变的矩阵(第一行为打开时的内部颜色，第二行为关闭时的内部颜色)
    private int[][] mInnerColors = new int[][]{
            {0xFFFE0970, 0xFFFF5667}, {0xFF684FE9, 0xFF4373FB}, {0xFFFF0100, 0xFFFF0100}};
    // 外围描边渐变矩阵
    private int[][] mOuterColors = new int[][]{
            {0xFFFFFE01, 0xFFF2FC43, 0xFFE3FA88}, {0xFF2AEDFF, 0xFF9FF1C3, 0xFFFFF391}, {0xFFFF8451, 0xFFFD645C, 0xFFFF396A}};
    // 0:开 1:关 2:仅在SOS状态下会显示的SOS状态(getStatus()返回false)
    private static int S_STATUS_OFF = 1;
    /**
     * Status codes double as row indexes into mInnerColors and mOuterColors; row 2 is used only
     * while the status is on and the sensor type is SENSOR_SOS.
     */
    private static int S_STATUS_ON = 0;
    private int mStatus = S_STATUS_OFF;
    /**
     * Every drawXxxFlower method returns early while this is false, but the gas pulse in
     * drawGasInner still runs on every draw.
     */
    private boolean mFlowEnable = false;
    // 点点动画相关信息
    private MyFlower[] flowers;
    private Random mRandom;
    // 动画图片
    private Bitmap mBitmap = null;
    /**
     * Pixels added to startX per frame for smoke and gas; because startX is an int, each +=
     * truncates the sum toward zero, so the real step can differ from this value.
     */
    private float flowSpeed;  // 烟雾感应器飘动速度
    /**
     * Left edge of the scrolling smoke or gas bitmap, in centre-origin canvas coordinates.
     */
    private int startX; // 动画图片的横向起点
    // 主画布尺寸
    private int mWidth, mHeight;

    private IStatusChange listener;
    private Context mContext;

    // 画笔
    private Paint mOutSidePaint;  // 外部空心圆
    private Paint mOuterPaint;    // 外部描边线
    private Paint mInnerPaint;    // 内部实心圆
    private Paint mInnerAlpPaint; // 内部渐变实心圆
    private Paint mWavePaint;     // 点点动画的画笔
    private Paint mShadowPaint;   // 阴影画笔
    private Paint mWhitePaint;    // 白色画笔
    private Paint mPaint = new Paint(); // 图片画笔
    Matrix matrix = new Matrix();
    boolean change = false;

    /**甲醛传感器相关**/
    private static final int MIN_UPDATE_MILLIS = 40;
    private static final float MIN_SCALE = 0.5f;
    private static final int MIN_CH2O_FLOW_CNT = 5;
    private static final int MAX_CH2O_FLOW_CNT = 30;
    /**
     * Number of formaldehyde particles, kept between MIN_CH2O_FLOW_CNT and MAX_CH2O_FLOW_CNT by
     * setCh2oFlowNum.
     */
    private int mCh2oFlowCnt = MIN_CH2O_FLOW_CNT;
    private Ch2oFlower[] mCh2oFlows;
    /**
     * How many particles have been placed in each of the eight areas numbered by the Ch2oFlower
     * LOCATE_ constants; the counts only grow, and getMinArea uses them to put each new particle
     * in a least-used area.
     */
    private int[] mCh2oHit = new int[8];

    /**传感器类型**/
    public static final int SENSOR_CO = 0;
    public static final int SENSOR_SMOKE = 1;
    public static final int SENSOR_GAS = 2;
    public static final int SENSOR_SOS = 3;
    public static final int SENSOR_HCHO = 4;
    /**
     * Set by initFlowView to one of the SENSOR_ constants; onDraw, drawGasInner, drawOuterStroke
     * and both shader builders branch on it, and its default 0 selects the CO animation.
     */
    private int SENSOR_TYPE;  //0,代表co,1代表烟雾，2代表燃气

    /**气体泄露内部背景图片**/
    @DrawableRes
    private int mBmInnerGridResId = 0;
    /**
     * Decoded from mBmInnerGridResId on the first gas draw and scaled once; recly recycles it and
     * sets it to null, so the next gas draw decodes it again.
     */
    private Bitmap mBmInnerGrid = null;

    /**
     * Gas pulse alpha and, below, its direction; drawGasInner steps the alpha by 1 per draw
     * between 0 and 255.
     */
    private int alpGas = 0;
    private boolean aplUp = true;

    public CircleFlowView(Context context) {
        this(context, null);
    }

    public CircleFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Rows are indexed by status: 0 on, 1 off, 2 SOS. Inner rows need two colours and outer rows
     * three.
     */
    public void setInnerColors(int[][] colors) {
        this.mInnerColors = colors;
    }

    public void setOuterColors(int[][] colors) {
        this.mOuterColors = colors;

    }

    @Override
    public void setStatus(boolean status) {
        // Shaders capture their colours when built, so both are rebuilt here; arrays passed to
        // setInnerColors or setOuterColors show up only at the next rebuild like this one.
        mStatus = status ? S_STATUS_ON : S_STATUS_OFF;
        this.mOuterPaint.setShader(buildOuterShader(status ? S_STATUS_ON : S_STATUS_OFF));
        this.mInnerPaint.setShader(buildInnerShader(status ? S_STATUS_ON : S_STATUS_OFF));
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }

    @Override
    public boolean getStatus() {
        return mStatus == S_STATUS_ON;
    }
    public boolean getFlowStatus(){
        return mFlowEnable;
    }

    public void setFlowStatus(boolean stautus) {
        mFlowEnable = stautus;
        if (mFlowEnable) {
            // Needs mBitmap from initFlowView, since its width is read here; each enable restarts
            // the scroll from its starting offset.
            startX = mDrawCircleRadius - mBitmap.getWidth();
            startFlower();
        } else {
            stopFlower();
        }
        postInvalidate();

    }

    @Override
    public void setOnStatusChangeListener(IStatusChange listener) {
        this.listener = listener;
    }

    @Override
    public IStatusChange getStatusChangeListener() {
        return listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Measured sizes are known by the time of drawing, so the size-dependent values are
        // refreshed here the first time they are available.
        initIfNecessary();

        canvas.save();
        // Every shape is drawn around the origin, so moving the origin to the view centre lets
        // each radius be used directly; the restore at the end undoes it.
        canvas.translate(mWidth / 2, mHeight / 2);

        //内部实心圆
        drawInnerCircle(canvas);

        //根据不同的气体传感器显示不同的动画
        if(SENSOR_TYPE == SENSOR_CO){
            // Order matters: the animation goes over the inner disc, and the outside ring and
            // stroke drawn after it paint over any part of a bitmap that reaches past the disc.
            drawCoFlower(canvas);
        }else if(SENSOR_TYPE == SENSOR_SMOKE){
            drawSmokeFlower(canvas);
        }else if(SENSOR_TYPE == SENSOR_GAS){
            drawGasFlower(canvas);
        }else if(SENSOR_TYPE == SENSOR_SOS){
            drawSosFlower(canvas);
        }else if(SENSOR_TYPE == SENSOR_HCHO){
            drawCh2oFlower(canvas);
        }

        //外部空心圆
        drawOutSideStroke(canvas);

        //外部描边
        drawOuterStroke(canvas);

        canvas.restore();

    }

    /**
     * 绘制外部线圈
     *
     * @param canvas
     */
    private void drawOutSideStroke(Canvas canvas) {
        // The ring is centred on mOutSideRadius with width mWidth - mDrawOuterStrokeSize, so it
        // covers from the stroke's centre line out to mWidth from the centre; for a width of 1080
        // and a stroke radius of 345 it is 735 wide, centred at 712, spanning about 345 to 1080.
        canvas.drawCircle(0, 0, mOutSideRadius, mOutSidePaint);
    }

    private int mOutSideRadius;

    private void init(Context context, AttributeSet attrs) {
        this.mContext = context;
        //在带SmartBar的设备上缩小尺寸
        if (hasSmartBar()) {
            // sizeScale is folded into density in initOrRefreshSize, so this shrinks every size by
            // a fifth.
            sizeScale = 0.8f;
        }
        mOutSidePaint = new Paint();    // 外部空心圆
        mOuterPaint = new Paint();      // 外部描边线
        mInnerPaint = new Paint();      // 内部实心圆
        mInnerAlpPaint = new Paint();   //内部实心圆渐变
        mWavePaint = new Paint();       // 点点动画的画笔
        mShadowPaint = new Paint();     // 阴影画笔
        mShadowPaint.setColor(mShadowColor);
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setStyle(Paint.Style.STROKE);

        mWhitePaint = new Paint();
        mWhitePaint.setColor(0xFFFFFFFF);
        mWhitePaint.setAntiAlias(true);
        mWhitePaint.setStyle(Paint.Style.STROKE);

        mOuterPaint.setAntiAlias(true);
        mOuterPaint.setStyle(Paint.Style.STROKE);
        mInnerPaint.setAntiAlias(true);
        mInnerPaint.setStyle(Paint.Style.FILL);

        mInnerAlpPaint.setAntiAlias(true);
        mInnerAlpPaint.setStyle(Paint.Style.FILL);
        // The gas pulse colour is the off row's second inner colour as it is at construction; SOS
        // replaces it with innerBgColor in initFlowView.
        mInnerAlpPaint.setColor(mInnerColors[1][1]);

        mWavePaint.setAntiAlias(true);

        mOutSidePaint.setColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_main_theme_bg,
                ThemeManager.getColor(R.color.comm_main)));
        mOutSidePaint.setAntiAlias(true);
        mOutSidePaint.setStyle(Paint.Style.STROKE);

        // This runs before measurement, so mWidth is still 0 and the outside ring gets its real
        // size only on the first draw.
        initOrRefreshSize();

    }

    private void initOrRefreshSize() {
        // Example at density 3 and sizeScale 1: area 792, circle 255, stroke 60, shadow 18, point
        // 6.
        density = getResources().getDisplayMetrics().density * sizeScale;
        mDrawAreaSize = Math.round(264 * density);
        mCircleRadius = Math.round(85 * density);
        mStrokeSize = Math.round(20 * density);
        mShadowWidth = Math.round(6 * density);
        mPointRadius = Math.round(2 * density);

        // Disc radius including one stroke width, e.g. 255 + 60 = 315; the inner disc is filled to
        // this radius.
        mDrawCircleRadius = mCircleRadius + mStrokeSize;
        // Shift binds more loosely than *, so this is (3 * stroke) >>> 1, one and a half strokes:
        // 255 + 90 = 345. A stroke of width 60 centred there covers 315 to 375, starting exactly
        // at the disc edge.
        mDrawOuterStrokeSize = mCircleRadius + (3 * mStrokeSize >>> 1);

        // Same centre radius as the stroke but wider by two shadow widths, so shadow shows on each
        // side; at density 3 it is 96 wide, covering 297 to 393.
        mShadowPaint.setStrokeWidth(mStrokeSize + mShadowWidth * 2);
        mWhitePaint.setStrokeWidth(mShadowWidth);
        mOuterPaint.setStrokeWidth(mStrokeSize);
        mInnerPaint.setStrokeWidth(mStrokeSize);
        mOutSideRadius = mDrawOuterStrokeSize + (mWidth - mDrawOuterStrokeSize) / 2;
        mOutSidePaint.setStrokeWidth(mWidth - mDrawOuterStrokeSize);
        // Both gradients are sized from the radii, so they are rebuilt whenever the sizes change.
        mOuterPaint.setShader(buildOuterShader(mStatus));
        mInnerPaint.setShader(buildInnerShader(mStatus));

    }


    /**
     * 绘制外面的阴影和描边
     *
     * @param canvas
     */

    private void drawOuterStroke(Canvas canvas) {
        // The shadow is drawn first and the stroke covers its middle, leaving bands such as 297 to
        // 315 and 375 to 393 in the shadow colour.
        canvas.drawCircle(0, 0, mDrawOuterStrokeSize, mShadowPaint);

        if (mStatus == S_STATUS_ON && SENSOR_TYPE == SENSOR_SOS) {
            // The ring is centred shadowWidth/2 inside the disc edge with width shadowWidth, so it
            // lies exactly over the inner shadow band (297 to 315 in the example), and in SOS-on
            // only the outer shadow shows.
            canvas.drawCircle(0, 0, mDrawCircleRadius - (mShadowWidth >> 1), mWhitePaint);
            // A new SweepGradient is built on every SOS-on frame; it stays on the paint until
            // setStatus or a size refresh replaces it.
            mOuterPaint.setShader(buildOuterShader(2));
        }
        canvas.drawCircle(0, 0, mDrawOuterStrokeSize, mOuterPaint);
    }

    /**
     * 内部实心圆
     *
     * @param canvas
     */
    private void drawInnerCircle(Canvas canvas) {
        canvas.drawCircle(0, 0, mDrawCircleRadius, mInnerPaint);
        drawGasInner(canvas);
    }

    /**
     * 构造内部渐变
     *
     * @param status 0表示打开，1表示关闭，2表示SOS
     * @return
     */
    private Shader buildInnerShader(int status) {
        // The override tests the current mStatus, not the argument; setStatus assigns mStatus
        // before building, so it sees the new value.
        if (mStatus == S_STATUS_ON && SENSOR_TYPE == SENSOR_SOS) {
            status = 2;
        }
        int c0 = mInnerColors[status][0];
        int c1 = mInnerColors[status][1];
        // Vertical gradient from the disc's top edge (c0) to its bottom edge (c1), with the end
        // colours clamped beyond them.
        return new LinearGradient(0, -mCircleRadius - mStrokeSize, 0, mCircleRadius + mStrokeSize, c0, c1, Shader.TileMode.CLAMP);
    }

    /**
     * 构造外部圆圈描边的渐变
     *
     * @param status
     * @return
     */
    private Shader buildOuterShader(int status) {
        if (mStatus == S_STATUS_ON && SENSOR_TYPE == SENSOR_SOS) {
            status = 2;
        }
        int c0 = mOuterColors[status][0];
        int c1 = mOuterColors[status][1];
        int c2 = mOuterColors[status][2];
        // With no positions given, the six colours are spread evenly around the circle; mirroring
        // them returns to c0 at the end, so there is no seam where the sweep wraps.
        int[] colors = new int[]{c0, c1, c2, c2, c1, c0};
        Shader shader = new SweepGradient(0, 0, colors, null);

        Matrix gradientMatrix = new Matrix();
        // A SweepGradient starts at 3 o'clock and runs clockwise; rotating by -90 moves the c0
        // start to 12 o'clock, so c2 sits at the bottom and the ring is mirror-symmetric left to
        // right.
        gradientMatrix.postRotate(-90, 0, 0);
        shader.setLocalMatrix(gradientMatrix);
        return shader;
    }

    private void initIfNecessary() {
        // Sizing runs only while either cached size is 0, so layout changes after the first sized
        // draw are not picked up.
        if (mWidth != 0 && mHeight != 0) {
            return;
        }
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        // The drawing area is shrunk to fit the height, less one point radius. Example: area 792,
        // height 600, point 6 gives (600 - 6) / 792 = 0.75. This multiplies any earlier sizeScale,
        // including the 0.8 set in init.
        if (mDrawAreaSize > mHeight) {
            // 减去点的半径
            sizeScale *= (mHeight - mPointRadius) / (mDrawAreaSize * 1.0f);
        }

        // Recomputes every size with the possibly reduced sizeScale, and now also with mWidth for
        // the outside ring.
        initOrRefreshSize();
        Log.d(TAG, "init view size, mWidth=" + mWidth + ", mHeight=" + mHeight + ", mDrawAreaSize=" + mDrawAreaSize);
    }


    private boolean hasSmartBar() {
        // Looks up a static hasSmartBar() on android.os.Build through reflection; any exception,
        // such as a missing method, falls through to a Build.DEVICE check, where only "mx2" gives
        // true.
        try {
            // 新型号可用反射调用Build.hasSmartBar()
            Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
            return ((Boolean) method.invoke(null)).booleanValue();
        } catch (Exception e) {
        }

        // 反射不到Build.hasSmartBar()，则用Build.DEVICE判断
        if (Build.DEVICE.equals("mx2")) {
            return true;
        } else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
            return false;
        }
        return false;
    }


    // 下面是和烟雾感应器有关的代码

    /**
     * 启动点点动画的处理Runnable
     */
    private RefreshWaveRunnable mRefreshWaveRun;

    /**
     * 不断刷新界面以驱动动画
     */
    private class RefreshWaveRunnable implements Runnable {
        @Override
        public void run() {
            // View.post runs this on the UI thread, so plain invalidate is enough here.
            CircleFlowView.this.invalidate();
            // Reposting itself keeps the loop going until stopFlower removes it.
            CircleFlowView.this.postDelayed(this, 8);
        }
    }

    private void startFlower() {
        if (mRefreshWaveRun == null) {
            mRefreshWaveRun = new RefreshWaveRunnable();
        } else {
            // Removing any queued run before posting keeps at most one refresh chain active, so
            // repeated enables do not speed up the animation.
            removeCallbacks(mRefreshWaveRun);
        }
        post(mRefreshWaveRun);
    }

    private void stopFlower() {
        if (mRefreshWaveRun != null) {
            // Only queued runs are removed; the last drawn frame stays on screen until something
            // else invalidates.
            removeCallbacks(mRefreshWaveRun);
        }
    }

    /**
     * Scales both axes by new_height / height, so the aspect ratio is kept; a 200x100 bitmap with
     * new_height 63 uses scale 0.63 and gives about 126x63.
     */
    public Bitmap zoomImageByHeight(Bitmap bitmap, double new_height) {
        float width = bitmap.getWidth();// 原来图片的宽
        float height = bitmap.getHeight();// 原来图片的'高'
        Matrix matrix = new Matrix();
        // 计算比例
        float scale = (float) new_height / height;
        matrix.setScale(scale, scale); // 等比例放大缩小
        // 得到新的图片'
        return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
    }


    /**
     * 初始化传感器动画
     *
     * @param bitmap
     */
    public void initFlowView(Bitmap bitmap, int sensorType) {
        // Bitmap heights come from mDrawCircleRadius as it is when this runs, so a later shrink in
        // initIfNecessary does not rescale the bitmap.
        mBitmap = bitmap;
        SENSOR_TYPE = sensorType;
        //根据不同的气体传感器类型显示不同的动画图片
        if (SENSOR_TYPE==SENSOR_CO){
            // CO: flakes 0.2 of the radius tall (63 px at radius 315) and twenty particles started
            // at the bottom.
            mBitmap = zoomImageByHeight(mBitmap,mDrawCircleRadius * 0.2);
            flowers = new MyFlower[20];
            mRandom = new Random();
            addRect();
        }else if (SENSOR_TYPE==SENSOR_SMOKE){
            // Smoke: twice the radius tall so that, drawn with its top at -r, it spans the disc
            // vertically; the speed is 0.03 r, e.g. 9.45 at radius 315.
            mBitmap = zoomImageByHeight(mBitmap, mDrawCircleRadius * 2);
            startX = mDrawCircleRadius - mBitmap.getWidth();
            flowSpeed = mDrawCircleRadius * 0.03f;
        }else if (SENSOR_TYPE==SENSOR_GAS){
            // Gas: 1.5 radii tall, scrolling at 0.01 r from mCircleRadius - width.
            mBitmap = zoomImageByHeight(mBitmap, mDrawCircleRadius * 1.5);
            startX = mCircleRadius - mBitmap.getWidth();
            flowSpeed = mDrawCircleRadius * 0.01f;
        } else if (SENSOR_TYPE == SENSOR_SOS) {
            // SOS pulses with this colour under a bitmap as tall as the disc.
            mInnerAlpPaint.setColor(innerBgColor);
            mBitmap = zoomImageByHeight(mBitmap, mDrawCircleRadius * 2);
        } else if (SENSOR_TYPE == SENSOR_HCHO) {
            mBitmap = zoomImageByHeight(mBitmap,mDrawCircleRadius * 0.4);
            mRandom = new Random();
            // initCh2oFlowers needs both mRandom and mBitmap, since each Ch2oFlower reads them
            // while placing itself.
            initCh2oFlowers();
        }
    }

    public void recly() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        if (mBmInnerGrid != null && !mBmInnerGrid.isRecycled()){
            mBmInnerGrid.recycle();
            // Nulling the grid makes drawGasInner decode the resource again on its next draw.
            mBmInnerGrid = null;
        }
    }

    /**
     * 产生图片随机
     */
    public void addRect() {
        // Each MyFlower places itself in its constructor, so mRandom and mBitmap's radius must be
        // ready first.
        for (int i = 0; i < flowers.length; i++) {
            MyFlower random = new MyFlower();
            flowers[i] = random;

        }

    }

    /**
     * SOS传感器内部背景的颜色
     */
    private int innerBgColor = Color.parseColor("#fff200");
    private int alpha = 255;
    /**
     * SOS pulse alpha, cycled from 50 to 140 by drawSosInner.
     */
    private int alphaBg = 50;

    /**
     * 一氧化碳传感器绘制漂浮物
     * @param canvas
     */
    private void drawCoFlower(Canvas canvas) {

        if (!mFlowEnable || null == mBitmap)
            return;
        for (int i = 0; i < flowers.length; i++) {

            MyFlower myFlower = flowers[i];
            // With xOffset never positive, x -= xOffset moves right and x += xOffset moves left. A
            // flake drifts right for y in (r/2, r), left in (0, r/2), right in (-r/2, 0) and left
            // in (-r, -r/2), and it does not drift at the band edges.
            if (mDrawCircleRadius > myFlower.y && mDrawCircleRadius / 2 < myFlower.y) {
                myFlower.x = myFlower.x - myFlower.xOffset;
            } else if (mDrawCircleRadius / 2 > myFlower.y && myFlower.y > 0){
                myFlower.x = myFlower.x + myFlower.xOffset;
            }

            if (myFlower.y < 0 && -mDrawCircleRadius / 2 < myFlower.y) {
                myFlower.x = myFlower.x - myFlower.xOffset;
            } else if (-mDrawCircleRadius / 2 > myFlower.y && -mDrawCircleRadius < myFlower.y) {
                myFlower.x = myFlower.x + myFlower.xOffset;
            }
            // y shrinks each frame, moving the flake up the screen.
            myFlower.y = myFlower.y - myFlower.yOffset;
            // Scaling first makes x and y count in units of the flake's scale, which is why
            // MyFlower.init divides its start by scale; the rotation turns the flake's whole path
            // about the disc centre.
            canvas.save();
            //画笔透明度
            mPaint.setAlpha(myFlower.alpha);

            //设置缩放大小
            canvas.scale(myFlower.scale, myFlower.scale);
            //旋转角度
            canvas.rotate(myFlower.rotateDegrees);
            // 绘制图片
            canvas.drawBitmap(mBitmap, myFlower.x, myFlower.y, mPaint);

            canvas.restore();

            // 飘出范围后重新初始化
            if (myFlower.y <= -mDrawCircleRadius / myFlower.scale || myFlower.x >= mDrawCircleRadius / myFlower.scale || myFlower.x <= -mDrawCircleRadius / myFlower.scale) {
                // Bounds are divided by scale to match the scaled coordinates; at radius 315 and
                // scale 0.6 the flake restarts once y reaches -525.
                myFlower.init();
            }
            flowers[i] = myFlower;
        }

    }

    /**
     * 烟雾感应器
     * @param canvas
     */
    private void drawSmokeFlower(Canvas canvas) {
        if (!mFlowEnable || null == mBitmap)
            return;

        canvas.save();
        canvas.drawBitmap(mBitmap, startX, -mDrawCircleRadius, mPaint);
        canvas.restore();

        // The int compound assignment truncates toward zero: at radius 315 the step is 9.45, so
        // -585 becomes (int)(-575.55) = -575, a step of 10.
        startX += flowSpeed;
        // The bitmap starts at r - width and wraps once its left edge reaches -r, so the loop
        // scrolls width - 2r pixels, e.g. 270 for a 900-wide bitmap at radius 315.
        if (startX >= -mDrawCircleRadius) {
            startX = mDrawCircleRadius - mBitmap.getWidth();
        }
    }

    public void initGasInnerImg(@DrawableRes int resId){
        // Only the id is stored; a new id takes effect only when no grid bitmap is cached, for
        // example after recly.
        mBmInnerGridResId = resId;
    }

    /**
     * 气体泄露
     * @param canvas
     */
    private void drawGasFlower(Canvas canvas) {
        if (!mFlowEnable || null == mBitmap)
            return;

        canvas.save();
        // The top is at -2 * mCircleRadius, above the disc; at circle 255 and radius 315 it spans
        // about -510 to -38, so mostly its lower part lies over the disc.
        canvas.drawBitmap(mBitmap, startX, -mCircleRadius * 2, mPaint);
        canvas.restore();

        startX += flowSpeed;
        if (startX >= -mCircleRadius) {
            startX = mCircleRadius - mBitmap.getWidth();
        }
    }
    private void drawGasInner(Canvas canvas){
        if (SENSOR_TYPE == SENSOR_GAS){
            if (aplUp) {
                // A full fade in and out takes 510 draws, one alpha step per draw.
                alpGas++;
                if (alpGas == 255) {
                    aplUp = false;
                }
            } else {
                alpGas--;
                if (alpGas == 0) {
                    aplUp = true;
                }
            }
            mInnerAlpPaint.setAlpha(alpGas);
            canvas.drawCircle(0, 0, mDrawCircleRadius, mInnerAlpPaint);

            if (mBmInnerGrid == null){
                mBmInnerGrid = BitmapFactory.decodeResource(mContext.getResources(),mBmInnerGridResId);
                if (mBmInnerGrid != null){
                    // The target is a square with side 2r + mDrawOuterStrokeSize, e.g. 630 + 345 =
                    // 975, wider than the disc; the image is centred below.
                    mBmInnerGrid = zoomImageBitmap(mBmInnerGrid,mDrawCircleRadius * 2 + mDrawOuterStrokeSize,mDrawCircleRadius * 2 + mDrawOuterStrokeSize);
                }
            }
            if (mBmInnerGrid != null){
                canvas.drawBitmap(mBmInnerGrid,-mBmInnerGrid.getWidth() / 2,-mBmInnerGrid.getHeight() / 2,mPaint);
            }

        }
    }
    /**
     * Scales each axis on its own, so the aspect ratio can change; 500x250 to 975x975 uses 1.95
     * across and 3.9 down.
     */
    public static Bitmap zoomImageBitmap(Bitmap bgimage, double newWidth,
                                         double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
    }


    /**
     * 绘制sos闪烁动画
     * @param canvas
     */
    private void drawSosFlower(Canvas canvas) {
        if (!mFlowEnable || null == mBitmap)
            return;
        // The pulse goes under the bitmap, which is drawn from (-r, -r) to cover the disc.
        drawSosInner(canvas);
        // 绘制图片
        canvas.drawBitmap(mBitmap, -mDrawCircleRadius, -mDrawCircleRadius, mPaint);
    }
    private void drawSosInner(Canvas canvas){
        // Alpha is applied before stepping, so the drawn values run 50, 52, ..., 140 and then wrap
        // to 50: 46 frames per cycle.
        mInnerAlpPaint.setAlpha(alphaBg);
        alphaBg += 2;
        if (alphaBg > 140){
            alphaBg = 50;
        }
        canvas.drawCircle(0, 0, mDrawCircleRadius, mInnerAlpPaint);
    }
    //===============================
    //==========以下为甲醛传感器=======
    //===============================
    public void setCh2oFlowNum(int level) {
        // The level is multiplied by 5 and then clamped: level 3 gives 15, level 0 gives 5, and
        // level 8 gives 40, which becomes 30; the early return compares the unclamped product.
        int num = level * MIN_CH2O_FLOW_CNT;
        if (num == mCh2oFlowCnt)
            return;

        mCh2oFlowCnt = num;
        mCh2oFlowCnt = mCh2oFlowCnt < MIN_CH2O_FLOW_CNT ? MIN_CH2O_FLOW_CNT : mCh2oFlowCnt;
        mCh2oFlowCnt = mCh2oFlowCnt > MAX_CH2O_FLOW_CNT ? MAX_CH2O_FLOW_CNT: mCh2oFlowCnt;

        // Rebuilding discards every particle's position, and needs mRandom and mBitmap from
        // initFlowView with SENSOR_HCHO.
        initCh2oFlowers();
    }

    private void initCh2oFlowers() {
        // Each new particle updates mCh2oHit as it is placed, so particles built one after another
        // fill the eight areas in rounds, in random order within each round.
        mCh2oFlows = new Ch2oFlower[mCh2oFlowCnt];
        for (int i = 0; i < mCh2oFlows.length; i++) {
            mCh2oFlows[i] = new Ch2oFlower();
        }
    }


    private void drawCh2oFlower(Canvas canvas) {
        if (!mFlowEnable || null == mBitmap) {
            return;
        }
        if (mCh2oFlows == null) {
            return;
        }

        for (int i = 0; i < mCh2oFlows.length; i++) {
            Ch2oFlower flow = mCh2oFlows[i];
            flow.toNextPosition();

            // After canvas.scale, both the position and the image are multiplied by flow.scale, so
            // a particle at x 100 with scale 0.5 is drawn half size near screen x 50.
            canvas.save();

            //画笔透明度
            mPaint.setAlpha(flow.alpha);
            // 抗锯齿
            mPaint.setAntiAlias(true);
            //设置缩放大小
            canvas.scale(flow.scale, flow.scale);
            // 绘制图片
            canvas.drawBitmap(mBitmap, flow.x - (mBitmap.getWidth() * flow.scale) / 2, flow.y - (mBitmap.getHeight() * flow.scale) / 2, mPaint);

            canvas.restore();
        }


    }

    /**
     * One formaldehyde particle: placed in a least-used area around the centre, it then moves
     * diagonally back and forth inside a small box around its start.
     */
    private class Ch2oFlower {

        /**
         * The constants are area indexes into mCh2oHit in init and directions in toNextPosition
         * and changeDir; in screen coordinates y grows downward.
         */
        public static final int LOCATE_POS_POS_S = 0;  // 第一象限顺时针方向短边
        public static final int LOCATE_POS_POS_L = 1;  // 第一象限顺时针方向长边：优先级从短边开始
        public static final int LOCATE_POS_NEG_S = 2;  // 第二象限顺时针方向短边
        public static final int LOCATE_POS_NEG_L = 3;  // 第二象限顺时针方向长边：优先级从短边开始
        public static final int LOCATE_NEG_POS_S = 4;  // 第三象限顺时针方向短边
        public static final int LOCATE_NEG_POS_L = 5;  // 第三象限顺时针方向长边
        public static final int LOCATE_NEG_NEG_S = 6;  // 第四象限顺时针方向短边
        public static final int LOCATE_NEG_NEG_L = 7;  // 第四象限顺时针方向长边：优先级从长边开始

        private int x;
        private int y;
        private int alpha;
        private float scale;
        private int step = 0;

        private long refreshTime = 0;
        /**
         * init sets this to 0..3, which move right-down or right-up; changeDir swaps these with
         * left-up and left-down, so 5 and 7 never occur and each particle shuttles along one
         * diagonal.
         */
        private int moveDir = 0;
        private Rect area;

        public Ch2oFlower() {
            init();
        }

        public void init() {
            int drawRadius = mDrawCircleRadius;

            // Areas are bands of the disc's bounding square, e.g. POS_POS_S is x and y in [0,
            // r/2), while POS_POS_L is x in [0, r) with y in [r/2, r).
            int area = getMinArea();
            switch (area) {
                case LOCATE_POS_POS_S: {
                    // 第一象限顺时针方向短边
                    x = mRandom.nextInt(drawRadius / 2);
                    y = mRandom.nextInt(drawRadius / 2);
                    mCh2oHit[LOCATE_POS_POS_S] += 1;
                    break;
                }
                case LOCATE_POS_POS_L: {
                    // 第一象限顺时针方向长边：优先级从短边开始
                    x = mRandom.nextInt(drawRadius);
                    y = drawRadius / 2 + mRandom.nextInt(drawRadius / 2);
                    mCh2oHit[LOCATE_POS_POS_L] += 1;
                    break;
                }
                case LOCATE_POS_NEG_S: {
                    // 第二象限顺时针方向短边
                    x = mRandom.nextInt(drawRadius);
                    y = -mRandom.nextInt(drawRadius / 2);
                    mCh2oHit[LOCATE_POS_NEG_S] += 1;
                    break;
                }
                case LOCATE_POS_NEG_L: {
                    // 第二象限顺时针方向长边：优先级从短边开始
                    x = mRandom.nextInt(drawRadius);
                    y = -(drawRadius / 2 + mRandom.nextInt(drawRadius / 2));
                    mCh2oHit[LOCATE_POS_NEG_L] += 1;
                    break;
                }
                case LOCATE_NEG_POS_S: {
                    // 第三象限顺时针方向短边
                    x = -mRandom.nextInt(drawRadius);
                    y = mRandom.nextInt(drawRadius / 2);
                    mCh2oHit[LOCATE_NEG_POS_S] += 1;
                    break;
                }
                case LOCATE_NEG_POS_L: {
                    // 第三象限顺时针方向长边
                    x = -mRandom.nextInt(drawRadius);
                    y = drawRadius / 2 + mRandom.nextInt(drawRadius / 2);
                    mCh2oHit[LOCATE_NEG_POS_L] += 1;
                    break;
                }
                case LOCATE_NEG_NEG_S: {
                    // 第四象限顺时针方向短边
                    x = -mRandom.nextInt(drawRadius);
                    y = -mRandom.nextInt(drawRadius / 2);
                    mCh2oHit[LOCATE_NEG_NEG_S] += 1;
                    break;
                }
                case LOCATE_NEG_NEG_L: {
                    // 第四象限顺时针方向长边：优先级从长边开始
                    x = -mRandom.nextInt(drawRadius);
                    y = -(drawRadius / 2 + mRandom.nextInt(drawRadius / 2));
                    mCh2oHit[LOCATE_NEG_NEG_L] += 1;
                    break;
                }
                default: {
                    // 正负向随机
                    x = mRandom.nextBoolean() ? mRandom.nextInt(drawRadius) : -mRandom.nextInt(drawRadius);
                    y = mRandom.nextBoolean() ? mRandom.nextInt(drawRadius) : -mRandom.nextInt(drawRadius);
                    break;
                }
            }

            // 始终为正数，方便图片裁剪
            step = mRandom.nextInt(Math.round(1 * density));
            // step is 1 or more: at density 3, nextInt(3) gives 0 to 2, clamped to 1 to 2; at
            // density 1 it is always 1.
            step = step < 1 ? 1 : step;


            // Faint particles with alpha from 25 to 49 and scale from 0.5 up to 1.
            alpha = 25 + mRandom.nextInt(25);
            scale = mRandom.nextFloat();
            scale = scale < MIN_SCALE ? MIN_SCALE : scale;

            // The box extends a third of the scaled bitmap size each way; a 126-pixel bitmap at
            // scale 0.75 gives about ±31 around the start.
            Integer l = x - (int) (mBitmap.getWidth() * scale / 3);
            Integer t = y - (int) (mBitmap.getHeight() * scale / 3);
            Integer r = x + (int) (mBitmap.getWidth() * scale / 3);
            Integer b = y + (int) (mBitmap.getHeight() * scale / 3);
            this.area = new Rect(l, t, r, b);

            // The stamp taken at creation makes the first move wait a full MIN_UPDATE_MILLIS.
            refreshTime = System.currentTimeMillis();
            // 初始化移动方向
            moveDir = mRandom.nextInt(4);
        }

        public void toNextPosition() {
            long now = System.currentTimeMillis();
            // Moves happen at most once per 40 ms even though frames come every 8 ms, so with step
            // 2 a particle covers at most 50 units per second on each axis.
            if (now - refreshTime < MIN_UPDATE_MILLIS) {
                return;
            }
            refreshTime = now;

            /**顺时针运动方向为 右上 --- 右下 --- 左下 --- 左上 ---**/
            switch (moveDir) {
                case LOCATE_POS_POS_S:
                case LOCATE_POS_POS_L:
                    // 当前在第一象限，固定向右下方向移动
                    this.x += step;
                    this.y += step;
                    break;
                case LOCATE_POS_NEG_S:
                case LOCATE_POS_NEG_L:
                    // 当前在第二象限，固定向右上方向移动
                    this.x += step;
                    this.y -= step;
                    break;
                case LOCATE_NEG_POS_S:
                case LOCATE_NEG_POS_L:
                    // 当前在第三象限，固定向左下方向移动
                    this.x -= step;
                    this.y += step;
                    break;
                case LOCATE_NEG_NEG_S:
                case LOCATE_NEG_NEG_L:
                    // 当前在第四象限，固定向左上方向移动
                    this.x -= step;
                    this.y -= step;
                    break;
            }

            // Touching any box edge reverses direction, so the next step heads back inside.
            if (this.x >= area.right || this.x <= area.left || this.y >= area.bottom || this.y <= area.top) {
                // 超出范围，需要根据当前方向轮换移动方向
                changeDir();
            }
        }

        /**
         * 改变移动方向
         */
        private void changeDir() {
            // Each direction maps to its opposite on the same diagonal: right-down to left-up,
            // right-up to left-down, and back.
            switch (moveDir) {
                case LOCATE_POS_POS_S:
                case LOCATE_POS_POS_L: {
                    moveDir = LOCATE_NEG_NEG_S;
                    break;
                }
                case LOCATE_POS_NEG_S:
                case LOCATE_POS_NEG_L: {
                    moveDir = LOCATE_NEG_POS_S;
                    break;
                }
                case LOCATE_NEG_POS_S:
                case LOCATE_NEG_POS_L: {
                    moveDir = LOCATE_POS_NEG_S;
                    break;
                }
                case LOCATE_NEG_NEG_S:
                case LOCATE_NEG_NEG_L: {
                    moveDir = LOCATE_POS_POS_S;
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Returns an index 0..7 of an area with the smallest count, picked at random among ties;
         * counts {1,0,1,0,1,1,1,1} give 1 or 3 with even odds. The list always holds at least the
         * minimum's index.
         */
        private int getMinArea() {
            List<Integer> list = new ArrayList<>();

            int minIndex = 0;
            int minCnt = Integer.MAX_VALUE;
            for (int i = 0; i < mCh2oHit.length; i++) {
                // 需要使用 >= 会出现8个选项都命中遭遇边界
                if (minCnt >= mCh2oHit[i]) {
                    minCnt = mCh2oHit[i];
                    minIndex = i;
                }
            }

            // Every counter equal to minCnt is collected, and one of those areas is picked at
            // random.
            for (int i = 0; i < mCh2oHit.length; i++) {
                if (mCh2oHit[i] == minCnt) {
                    list.add(i);
                }
            }

            if (!list.isEmpty()) {
                 minIndex = list.get(mRandom.nextInt(list.size()));
            }
            return minIndex;
        }

    }

    /**
     * One rising CO flake; its position, offsets and reset bounds are in the canvas units of its
     * own scale.
     */
    private class MyFlower {

        private int x;
        private int y;
        private int alpha;
        private float scale;
        private int xOffset;
        private int yOffset;
        private int rotateDegrees;

        public MyFlower() {
            init();
        }

        public void init() {

            // Starts at the bottom of the disc, with x anywhere in [-r, r).
            x = -mDrawCircleRadius + mRandom.nextInt(mDrawCircleRadius * 2);
            y = mDrawCircleRadius;
            alpha = 100 + mRandom.nextInt(100);
            // At density 3, xOffset is -3 to -1 and yOffset is 3 to 5 before scaling.
            xOffset = mRandom.nextInt(Math.round(1 * density)) - Math.round(1 * density);
            yOffset = mRandom.nextInt(Math.round(1 * density)) + Math.round(1 * density);
            Log.d("DEBUG", "--- density" + density);
            // The scale is 1.0, 0.9 or 0.8 with 20% odds each, and 0.6 otherwise.
            float scalelevel = mRandom.nextFloat();
            //设置缩放大小
            if (scalelevel > 0.8) {
                scale = 1f;
            } else if (scalelevel > 0.6 && scalelevel <= 0.8) {
                scale = 0.9f;
            } else if (scalelevel > 0.4 && scalelevel <= 0.6) {
                scale = 0.8f;
            } else {
                scale = 0.6f;
            }

            // Dividing by scale keeps the start at the same screen point once the canvas is
            // scaled; y 315 at scale 0.6 becomes 525.
            x = (int) (x / scale);
            y = (int) (y / scale);

            // Offsets are multiplied by scale, and the canvas scale applies again on screen, so
            // yOffset 4 at scale 0.6 becomes 2, about 1.2 px per frame on screen. xOffset can
            // truncate to 0 and give no sway, while max keeps yOffset at least 1 so every flake
            // rises.
            xOffset = (int) (xOffset * scale);
            yOffset = Math.max(1, (int) (yOffset * scale));


            // A tilt of up to 29 degrees either way, applied about the disc centre in
            // drawCoFlower, slants the flake's path.
            boolean rotateLR = mRandom.nextBoolean();
            if (rotateLR) {
                rotateDegrees = mRandom.nextInt(30);
            } else {
                rotateDegrees = -mRandom.nextInt(30);
            }

        }
    }


}
