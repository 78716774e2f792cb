/*
 * Draws a circular status indicator centred in the view: a gradient-filled inner disc, an optional
 * animated two-layer water wave clipped to that disc, and a shadowed sweep-gradient ring on top.
 * setStatus swaps both gradients between the on and off colour rows, while setWaveStatus, also
 * reached through setFlowStatus, starts or stops a runnable that recomputes the wave paths every 8
 * ms and invalidates. Sizes are scaled by density and shrunk to fit the measured height on the
 * first draw, which is also when the wave geometry and clip paths are built; until then the
 * runnable computes nothing.
 */
package com.galmevo.immersionsensor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import com.galmevo.view.custom.circleflowview.CircleFlowView;
import com.galmevo.view.custom.circleflowview.IStatusChange;
import com.galmevo.view.custom.circleflowview.IStatusView;

import java.lang.reflect.Method;

/**
 * 水浸传感器的圆形状态控件, 带水波动画
 */
public class ImsnView extends CircleFlowView implements IStatusView {
    private static final String TAG = "ImsnView";
    /**
     * Row indices into the colour tables: ON selects row 0, OFF selects row 1.
     */
    private static int S_STATUS_ON = 0, S_STATUS_OFF = 1;
    /**
     * These size defaults are overwritten in initOrRefreshSize by the same base numbers multiplied
     * by density and sizeScale.
     */
    private int mDrawAreaSize = 264; //绘制区域的大小, 像素
    private int mDrawCircleRadius; // 内圆绘制的半径
    private int mDrawOuterStrokeSize; // 外圈画笔的半径
    private int mCircleRadius = 85; // 内圈的半径
    private int mStrokeSize = 20;//线的宽度
    private int mShadowWidth = 6;//阴影宽度
    private int mPointRadius = 2; // 绘制图标中间显示数据的区域的小圆点的半径, 这个参数主要是用来计算最小边距, 防止这个圆点显示越界

    // 控件的宽高
    private int mWidth, mHeight;
    // 屏幕适配的比例
    private float sizeScale = 1;
    private Paint mOuterPaint, mInnerPaint, mWavePaint, mShadowPaint;

    // 阴影颜色
    private int mShadowColor = 0x20000000;
    // 内圆两种状态的颜色
    private int[][] mInnerColors = new int[][]{
            {0xfffe0970, 0xffff5667},
            {0xff684fe9, 0xff4373fb}
    };

    // 外环两种状态的颜色
    private int[][] mOuterColors = new int[][]{
            {0xFFFFFE01, 0xfff2fc43, 0xffe3fa88},
            {0xff2aedff, 0xff9ff1c3, 0xfffff391}
    };

    /**
     * Starts in the off state, so row 1 of each colour table is used until setStatus is called.
     */
    private int mStatus = S_STATUS_OFF;

    private IStatusChange listener;

    /**
     * drawWaterWave draws nothing while this is false.
     */
    private boolean mWaveEnable = false;
    /**
     * rectF and mCutPath hold the lower arc used as the wave paths' starting edge on systems below
     * KitKat.
     */
    private RectF rectF = new RectF();
    private Path mCutPath = new Path();

    private final int WAVE_HEIGHT_LARGE = 20;

    private final float WAVE_LENGTH_MULTIPLE_LARGE = 0.5f;
    /**
     * Phase advance in radians per refresh; the upper wave adds 0.01 more so the two layers drift
     * apart.
     */
    private final float WAVE_HZ_NORMAL = 1 * 0.04f;
    /**
     * Horizontal step in pixels between sampled wave points.
     */
    private final float X_SPACE = 20;
    private final double PI2 = 2 * Math.PI;
    /**
     * Milliseconds between wave refreshes, so at most 125 refreshes per second.
     */
    private final int POST_REFRESH_DELAY = 8;
    /**
     * Phase offsets of the two wave layers, kept in [0, 2π) by getWaveOffset.
     */
    private float mAboveOffset;
    private float mBlowOffset;
    private double omega;
    private int left;
    private int right;
    private int bottom;
    /**
     * One X_SPACE past the right edge, so the sampled curve always reaches the edge.
     */
    private float mMaxRight;

    private Path mAboveWavePath = new Path();

    private Path mBlowWavePath = new Path();
    private Path mCirclePath = new Path();
    private Paint mAboveWavePaint = new Paint();
    private Paint mBlowWavePaint = new Paint();

    private RefreshWaveRunnable mRefreshWaveRun;

    private int mAboveWaveColor = 0xFF5BD6FF;
    private int mBlowWaveColor = 0xFF2FB8FF;
    private int mWaveStrokeSize = 10;
    private float mWaveMultiple;
    private float mWaveLength;
    private int mWaveHeight;
    private int mWaveOffset;
    private float mWaveHz;

    public ImsnView(Context context) {
        this(context, null);
    }

    public ImsnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 设置显示的状态
     */
    @Override
    public void setStatus(boolean status) {
        // Both shaders are rebuilt because a gradient's colours are fixed when it is created.
        mStatus = status ? S_STATUS_ON : S_STATUS_OFF;
        mOuterPaint.setShader(buildOuterShader(status ? S_STATUS_ON : S_STATUS_OFF));
        mInnerPaint.setShader(buildInnerShader(status ? S_STATUS_ON : S_STATUS_OFF));
        postInvalidate();
    }

    public void setWaveStatus(boolean status){
        mWaveEnable = status;
        if(status){
            startWave();
        }else{
            stopWave();
        }
        postInvalidate();
    }

    @Override
    public boolean getStatus() {
        return mStatus == S_STATUS_ON;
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
        // The measured size is unknown at construction, so it is read on the first draw.
        initIfNecessary();
        canvas.save();
        // Translating to the centre lets the circles be drawn around the origin; the wave step
        // translates back because its paths use view coordinates.
        canvas.translate(mWidth/2, mHeight/2);
        // Draw order sets the layering: disc, then wave over it, then ring over both.
        drawInnerCircle(canvas);
        drawWaterWave(canvas);
        drawOuterStroke(canvas);
        canvas.restore();
    }

    private void init(Context context, AttributeSet attrs) {
        if (hasSmartBar()) {
            sizeScale = 0.8f;
        }

        mOuterPaint = new Paint();
        mInnerPaint = new Paint();
        mWavePaint = new Paint();
        mShadowPaint = new Paint();

        mShadowPaint.setColor(mShadowColor);
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setStyle(Paint.Style.STROKE);

        mOuterPaint.setAntiAlias(true);
        mOuterPaint.setStyle(Paint.Style.STROKE);

        mInnerPaint.setAntiAlias(true);
        mInnerPaint.setStyle(Paint.Style.FILL);

        mWavePaint.setAntiAlias(true);

        // Sizing must follow paint creation because it sets the paints' stroke widths and shaders.
        initOrRefreshSize();
        initializeWaveSize();
        initializePainters();
    }

    private void initOrRefreshSize() {
        // Example at density 2 and sizeScale 1: mCircleRadius 170, mStrokeSize 40, disc radius
        // 210, ring centre 230, so the 40-wide ring spans 210 to 250 and meets the disc edge.
        float desity = getResources().getDisplayMetrics().density;
        desity = sizeScale * desity;
        mDrawAreaSize = Math.round(264 * desity);
        mCircleRadius = Math.round(85 * desity);
        mStrokeSize = Math.round(20 * desity);
        mShadowWidth = Math.round(6 * desity);
        mPointRadius = Math.round(2 * desity);
        mWaveStrokeSize = Math.round(5 * desity);
        mDrawCircleRadius = mCircleRadius + mStrokeSize;
        mDrawOuterStrokeSize = mCircleRadius + mStrokeSize * 3 / 2;

        // The shadow stroke extends mShadowWidth beyond the ring on each side, 64 wide in the
        // example above.
        mShadowPaint.setStrokeWidth(mStrokeSize + mShadowWidth * 2);
        mOuterPaint.setStrokeWidth(mStrokeSize);
        mInnerPaint.setStrokeWidth(mStrokeSize);

        // Gradients are rebuilt because their geometry depends on the radii just computed.
        mOuterPaint.setShader(buildOuterShader(mStatus));
        mInnerPaint.setShader(buildInnerShader(mStatus));
    }

    private void drawOuterStroke(Canvas canvas) {
        canvas.drawCircle(0, 0, mDrawOuterStrokeSize, mShadowPaint);
        canvas.drawCircle(0, 0, mDrawOuterStrokeSize, mOuterPaint);
    }

    private void drawInnerCircle(Canvas canvas) {
        canvas.drawCircle(0, 0, mDrawCircleRadius, mInnerPaint);
    }

    private void drawWaterWave(Canvas canvas){
        if(!mWaveEnable){
            return;
        }
        canvas.save();
        // Undo the centring from onDraw, then clip to the disc so the wave never spills past it.
        canvas.translate(-mWidth/2, -mHeight/2);
        canvas.clipPath(mCirclePath);
        // Each layer strokes its outline in white and then fills it, so the outer half of the
        // stroke remains as a white rim; the lower layer is drawn first so the upper one covers
        // it.
        mBlowWavePaint.setStyle(Paint.Style.STROKE);
        mBlowWavePaint.setColor(0xFFFFFFFF);
        canvas.drawPath(mBlowWavePath, mBlowWavePaint);
        mBlowWavePaint.setColor(mBlowWaveColor);
        mBlowWavePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(mBlowWavePath, mBlowWavePaint);

        mAboveWavePaint.setStyle(Paint.Style.STROKE);
        mAboveWavePaint.setColor(0xFFFFFFFF);
        canvas.drawPath(mAboveWavePath, mAboveWavePaint);
        mAboveWavePaint.setColor(mAboveWaveColor);
        mAboveWavePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(mAboveWavePath, mAboveWavePaint);
        canvas.restore();
    }

    private Shader buildInnerShader(int status) {
        int startColor = mInnerColors[status][0];
        int endColor = mInnerColors[status][1];
        // Vertical gradient across the disc's full diameter, in centre-relative coordinates
        // because onDraw translates to the centre first.
        return new LinearGradient(0, -mCircleRadius - mStrokeSize, 0, mCircleRadius + mStrokeSize, startColor, endColor, Shader.TileMode.CLAMP);
    }

    private Shader buildOuterShader(int status) {
        int color0 = mOuterColors[status][0];
        int color1 = mOuterColors[status][1];
        int color2 = mOuterColors[status][2];
        // The colour list mirrors itself so the sweep ends on its starting colour, hiding the
        // seam; rotating by -90 moves that seam from the 3 o'clock position to the top.
        Shader shader = new SweepGradient(0, 0, new int[]{color0, color1, color2, color2, color1, color0}, null);
        Matrix matrix = new Matrix();
        matrix.postRotate(-90, 0, 0);
        shader.setLocalMatrix(matrix);
        return shader;
    }

    private void initIfNecessary() {
        // Runs once: after a nonzero size has been read, later draws skip this.
        if (mWidth != 0 && mHeight != 0) {
            return;
        }

        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // 检测计算最小边距是否合适
        if (mDrawAreaSize > mHeight) {
            // Example: mDrawAreaSize 528, height 400, mPointRadius 4 give a factor of 396/528 =
            // 0.75, and recomputing yields a 396-pixel draw area.
            sizeScale *= (mHeight - mPointRadius) / (mDrawAreaSize * 1.0f);
            initOrRefreshSize();
        }

        // Built after any rescale so the wave offset and clip circle use the final radii.
        initWave();
        Log.d(TAG, "init view size, mWidth=" + mWidth + ", mHeight=" + mHeight + ", mDrawAreaSize=" + mDrawAreaSize);
    }

    private boolean hasSmartBar() {
        try {
            // 通过反射调用Build.hasSmartBar()
            Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
            // Any reflection failure is swallowed and the device-name check below decides instead.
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

    private void startWave() {
        // Removing a pending post before posting again keeps a single refresh loop however often
        // this is called.
        if (mRefreshWaveRun == null) {
            mRefreshWaveRun = new RefreshWaveRunnable();
        } else {
            removeCallbacks(mRefreshWaveRun);
        }
        post(mRefreshWaveRun);
    }

    private void stopWave(){
        if(mRefreshWaveRun != null){
            removeCallbacks(mRefreshWaveRun);
        }
    }

    private class RefreshWaveRunnable implements Runnable {
        @Override
        public void run() {
            // Until initWave sets the wave length on the first draw, the loop only reschedules
            // itself.
            if(mWaveLength != 0){
                calculatePath();
                ImsnView.this.invalidate();
            }
            // The runnable reposts itself, so the loop runs until stopWave removes it.
            ImsnView.this.postDelayed(this, POST_REFRESH_DELAY);
        }
    }

    public void setAboveWaveColor(int aboveWaveColor) {
        // drawWaterWave sets the paint colour from this field on every frame, so a change shows on
        // the next draw.
        mAboveWaveColor = aboveWaveColor;
    }

    public void setBlowWaveColor(int blowWaveColor) {
        mBlowWaveColor = blowWaveColor;
    }

    public void initializeWaveSize() {
        mWaveMultiple = WAVE_LENGTH_MULTIPLE_LARGE;
        mWaveHeight = WAVE_HEIGHT_LARGE;
        mWaveHz = WAVE_HZ_NORMAL;

        // The lower wave starts at phase 2 (20 × 0.1) so the two layers are out of step from the
        // first frame.
        mBlowOffset = mWaveHeight *0.1f;
    }

    public void initializePainters() {
        mAboveWavePaint.setColor(mAboveWaveColor);
        mAboveWavePaint.setStyle(Paint.Style.FILL);
        mAboveWavePaint.setAntiAlias(true);

        mBlowWavePaint.setColor(mBlowWaveColor);
        mBlowWavePaint.setStyle(Paint.Style.FILL);
        mBlowWavePaint.setAntiAlias(true);

        // The lower wave's outline is half as wide, using integer division.
        mBlowWavePaint.setStrokeWidth(mWaveStrokeSize /2);
        mAboveWavePaint.setStrokeWidth(mWaveStrokeSize);
    }

    private void calculatePath() {
        mAboveWavePath.reset();
        mBlowWavePath.reset();

        // Advances both phases before sampling, which moves the waves sideways each frame.
        getWaveOffset();

        float y;
        // 低于KITKAT的系统用弧形路径做兼容处理
        if (needCompatClipPathApi()) {
            mAboveWavePath.addPath(mCutPath);
        } else {
            // Starting at the bottom-left and ending at the bottom-right makes the filled shape
            // cover everything beneath the curve.
            mAboveWavePath.moveTo(left, bottom);
        }
        for (float x = 0; x <= mMaxRight; x += X_SPACE) {
            // Example at density 2, height 600, radius 170: mWaveOffset is 300 + 42 = 342, so y
            // runs from 352 at a crest to 392 at a trough, below the centre line.
            y = (float) (mWaveHeight * Math.sin(omega * x + mAboveOffset) + mWaveHeight) + mWaveStrokeSize +mWaveOffset;
            mAboveWavePath.lineTo(x, y);
        }

        if (needCompatClipPathApi()) {
            mAboveWavePath.close();
            // On the older path, the arc start plus close() bounds the fill with the lower part of
            // the ring circle instead of straight edges.
            mBlowWavePath.addPath(mCutPath);
        } else {
            mAboveWavePath.lineTo(right, bottom);
            mBlowWavePath.moveTo(left, bottom);
        }
        for (float x = 0; x <= mMaxRight; x += X_SPACE) {
            y = (float) (mWaveHeight * Math.sin(omega * x + mBlowOffset) + mWaveHeight) + mWaveStrokeSize +mWaveOffset;
            mBlowWavePath.lineTo(x, y);
        }

        if (needCompatClipPathApi()) {
            mBlowWavePath.close();
        } else {
            mBlowWavePath.lineTo(right, bottom);
        }
    }

    private boolean needCompatClipPathApi() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    private void initWave() {
        // Built only once; a nonzero wave length marks the geometry as ready.
        if (mWaveLength != 0) {
            return;
        }
        // 宽度还未测量出来时不初始化
        if (mWidth == 0) {
            return;
        }

        // Example: width 600 gives a wave length of 300 pixels and omega = 2π/300, so two full
        // waves span the view.
        mWaveLength = mWidth * mWaveMultiple;

        left = 0;
        right = mWidth;
        bottom = mHeight;
        mWaveOffset = mHeight/2 + mCircleRadius/4;
        mMaxRight = X_SPACE + right;

        omega = PI2 / mWaveLength;

        int centerX = mWidth / 2;
        int outerBounds = mDrawOuterStrokeSize;
        int centerY = mHeight / 2;
        rectF.set(centerX - outerBounds, centerY - outerBounds, centerX + outerBounds, centerY + outerBounds);
        // Screen angles run clockwise from 3 o'clock, so 30° to 150° is the lower third of the
        // circle.
        mCutPath.addArc(rectF, 30f, 120f);
        // The clip circle matches the inner disc's radius, so the wave stays inside the ring.
        mCirclePath.addCircle(mWidth/2, mHeight/2, mDrawCircleRadius, Path.Direction.CCW);
    }

    private void getWaveOffset() {
        // The modulo keeps each phase bounded, so it stays small however long the animation runs.
        mBlowOffset = (float) ((mBlowOffset + mWaveHz) % PI2);

        mAboveOffset = (float) ((mAboveOffset + mWaveHz + 0.01f) % PI2);
    }

    @Override
    public void recly() {
        super.recly();
    }

    @Override
    public void setFlowStatus(boolean status) {
        // The flow status is shown as the water wave animation.
        setWaveStatus(status);
    }
}
