/*
 * Runs a looping animation on its own render thread: each frame locks the surface, clears it,
 * fills it with the theme background, draws a cloud scaled to the view width and then draws a
 * magnifier whose matrix is moved one step along a fixed route. The route runs from the
 * magnifier's start point through four anchor points on the cloud and back. A state number and a
 * step counter drive it, and the loop passes the counter back into calculateDBAndManifier every
 * frame. While each of their states is active, the anchor matrices are also grown by stacked
 * scales. Surface callbacks start the loop and, on destroy, stop it, wait for the thread and free
 * both bitmaps.
 */
package com.galmevo.commonaircon.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.R;

/**
 * Acts as its own SurfaceHolder callback and as the Runnable of the render thread, so the UI
 * thread and the render thread share the same fields.
 */
public class CloudMatchPanel extends SurfaceView
        implements SurfaceHolder.Callback, Runnable {

    // 速度
    private static final short ACCELERATION = 5;
    // 线程休眠时间 毫秒单位, 控制放大镜移动的幅度
    private static final short SLEEP_TIME = 50;
    // 动画更新频率
    private static final int ROTATE_UPDATE_RATE = 1200;
    // 调到数据库的缩放倍率
    private static final float DB_SCALE_RATE = 1.24f;
    // 缩放步长
    private static final float DB_SCALE_DELTA = 0.04f;
    // double精度
    private static final double FLOAT_ZERO = 0.01;
    // 背景颜色
    private static int BACKGROUND_PANEL = Color.parseColor("#FF28AAE5");

    /** 屏幕高度*/
    private int mScreenHeight = 0;
    /** 屏幕宽度 */
    private int mScreenWidth = 0;
    /** 画笔 */
    private Paint mPaint = null;
    /** SurfaceView是否运行 */
    private volatile boolean isRun = true;
    /** 绘制线程 */
    private Thread mRenderThread = null;
    /**  画布*/
    private Canvas mCanvas = null;
    /** 屏幕范围 */
    private Rect mScreenRect = null;
    /** SurfaceView控制器 */
    private SurfaceHolder mSurfaceHolder = null;
    /** 云朵图片 */
    private Bitmap mCloudBitmap = null;
    /** 云朵绘图矩阵 */
    private Matrix mCloudMatrix = new Matrix();

    /**
     * Anchor 1: the point is both the spot its matrix is reset to by a translate and the pivot of
     * its per-frame scaling; anchors 2 to 4 pair up the same way.
     */
    private Matrix mDBMatrix1 = new Matrix();
    private Point mDBPoint1 = new Point();

    private Matrix mDBMatrix2 = new Matrix();
    private Point mDBPoint2 = new Point();

    private Matrix mDBMatrix3 = new Matrix();
    private Point mDBPoint3 = new Point();

    private Matrix mDBMatrix4 = new Matrix();
    private Point mDBPoint4 = new Point();

    /**
     * Per-frame scale factors, one per anchor, starting at 1 and rising by 0.04 while that
     * anchor's state runs; each is reset to 1 once it reaches 1.24.
     */
    private float mDBScale1 = 1f;
    private float mDBScale2 = 1f;
    private float mDBScale3 = 1f;
    private float mDBScale4 = 1f;

    /**
     * Animation state from 0 to 5, starting at 1 and cycling 1, 2, 3, 4, 5, 0 and back to 1; each
     * state moves the magnifier from one point to the next.
     */
    private byte mDBState = 1;

    /** 放大镜图片 */
    private Bitmap mMagnifierBitmap = null;
    /** 放大镜绘图矩阵 */
    private Matrix mManifierMatrix = new Matrix();
    /**
     * Start of the magnifier route, where state 1 begins and state 0 ends.
     */
    private Point mManifierPoint = new Point();

    public CloudMatchPanel(Context context) {
        this(context, null);
    }

    public CloudMatchPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        mSurfaceHolder = getHolder();// 获得holder
        mSurfaceHolder.addCallback(this);
        // Puts the surface above its window and asks for a pixel format with alpha.
        setZOrderOnTop(true);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);// 设置抗锯齿

        // 背景色
        BACKGROUND_PANEL = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_main_theme_bg, ThemeManager.getColor(R.color.comm_main));
    }

    /**
     * Must run once the view has a size, since every position comes from getWidth and getHeight;
     * surfaceCreated calls it before starting the render thread, and each call decodes both
     * bitmaps again.
     */
    private void init() {
        // 获取屏幕的高和宽
        mScreenHeight = getHeight();
        mScreenWidth = getWidth();
        mScreenRect = new Rect(0, 0, mScreenWidth, mScreenHeight);
        System.out.println("mScreenRect = " + mScreenRect);

        // 云朵图片
        mCloudBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cmac_ic_cloud);
        // 计算比例
        float scaleWidth = mCloudBitmap.getWidth() * 1.0f / mScreenWidth;
        // The scale fits the cloud to the view width. A 1200 px wide cloud in a 1080 px view gives
        // 1.11, which is inverted to 0.9, so the cloud spans 1080 px.
        if (scaleWidth > 0) {
            scaleWidth = 1 / scaleWidth;
        }
        // 矩阵控制
        mCloudMatrix.setScale(scaleWidth, scaleWidth);

        // 资料库初始位置
        mDBPoint1.x = (int) (mScreenWidth * 0.15f);
        // Anchor heights are fractions of the cloud's drawn height: a 500 px tall cloud at scale
        // 0.9 is 450 px high, which puts anchor 1 at y = 270.
        mDBPoint1.y = (int) (mCloudBitmap.getHeight() * scaleWidth * 0.6f);
        mDBMatrix1.setTranslate(mDBPoint1.x, mDBPoint1.y);

        mDBPoint2.x = (int) (mScreenWidth * 0.4f);
        mDBPoint2.y = (int) (mCloudBitmap.getHeight() * scaleWidth * 0.25f);
        mDBMatrix2.setTranslate(mDBPoint2.x, mDBPoint2.y);

        mDBPoint3.x = (int) (mScreenWidth * 0.55f);
        mDBPoint3.y = (int) (mCloudBitmap.getHeight() * scaleWidth * 0.7f);
        mDBMatrix3.setTranslate(mDBPoint3.x, mDBPoint3.y);

        mDBPoint4.x = (int) (mScreenWidth * 0.75f);
        mDBPoint4.y = (int) (mCloudBitmap.getHeight() * scaleWidth * 0.55f);
        mDBMatrix4.setTranslate(mDBPoint4.x, mDBPoint4.y);

        // 初始化放大镜
        mMagnifierBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cmac_ic_magnifier);
        mManifierPoint.x = (int) (mScreenWidth * 0.35f);
        mManifierPoint.y = (int) (mCloudBitmap.getHeight() * scaleWidth * 0.75f);
        mManifierMatrix.setTranslate(mManifierPoint.x, mManifierPoint.y);

    }

    @Override
    public void run() {
        int tmpCount = 0;
        while (isRun) {
            // Locks only the rectangle computed in init; a null canvas ends the loop instead of
            // drawing.
            mCanvas = mSurfaceHolder.lockCanvas(mScreenRect);
            if (mCanvas == null) {
                isRun = false;
                continue;
            }
            // The CLEAR mode wipes the previous frame before the background colour is filled in.
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mCanvas.drawColor(BACKGROUND_PANEL);
            mCanvas.drawBitmap(mCloudBitmap, mCloudMatrix, mPaint);
            // Six is the number of steps per route leg; the returned counter is fed back in on the
            // next frame, so it lives only in this loop.
            tmpCount = calculateDBAndManifier(6, tmpCount);

            mCanvas.drawBitmap(mMagnifierBitmap, mManifierMatrix, mPaint);
            mSurfaceHolder.unlockCanvasAndPost(mCanvas);// 解锁

            // 休眠
            SystemClock.sleep(ROTATE_UPDATE_RATE / 24);
        }
    }

    /**
     * Advances one frame. States 1 to 5 each last until their counter goes from 1.00 to 1.24 in
     * 0.04 steps, which is six increments. State 0 instead counts tmpCount up to pointCount. On
     * the frame where the state switches, nothing moves. Every other call
     * adds one step to the magnifier matrix, so its position is the sum of all steps since the
     * last reset.
     */
    private int calculateDBAndManifier(int pointCount, int tmpCount) {
        // Each leg has 6 moving frames and then one frame that resets and switches, so a full
        // cycle over the six states is 6 × 7 = 42 frames, about 2.1 s with the 50 ms pause.
        switch (mDBState) {
            case 0:
                // State 0 has no scale, so it ends on the step counter instead: it moves on counts
                // 1 to 6 and resets when it sees 6.
                if (tmpCount == pointCount) {
                    // 初始化
                    mManifierMatrix.setTranslate(mManifierPoint.x, mManifierPoint.y);
                    mDBState = 1;
                    tmpCount = 0;
                    return tmpCount;
                }
                tmpCount++;
                Point curPoint3 = getPoints(mDBPoint3, mManifierPoint, tmpCount, pointCount);
                mManifierMatrix.postTranslate(curPoint3.x, curPoint3.y);
                break;

            case 1:
                // Compares within 0.01 because six float additions of 0.04 need not land exactly
                // on 1.24.
                if (Math.abs(mDBScale1 - DB_SCALE_RATE) < FLOAT_ZERO) {
                    // 初始化
                    mDBMatrix1.setTranslate(mDBPoint1.x, mDBPoint1.y);
                    mDBScale1 = 1;
                    mDBState = 2;
                    tmpCount = 0;
                    return tmpCount;
                }
                // postScale stacks on the matrix, so after six frames the anchor carries 1 × 1.04
                // × 1.08 × 1.12 × 1.16 × 1.20 ≈ 1.75, pivoted on the anchor point so that point
                // stays fixed.
                mDBMatrix1.postScale(mDBScale1, mDBScale1, mDBPoint1.x, mDBPoint1.y);
                mDBScale1 += DB_SCALE_DELTA;
                tmpCount++;
                // Leg from the magnifier start to anchor 1, covered one sixth of the distance per
                // frame.
                Point curPoint = getPoints(mManifierPoint, mDBPoint1, tmpCount, pointCount);
                mManifierMatrix.postTranslate(curPoint.x, curPoint.y);
                break;

            case 2:
                if (Math.abs(mDBScale2 - DB_SCALE_RATE) < FLOAT_ZERO) {
                    // 初始化
                    mDBMatrix2.setTranslate(mDBPoint2.x, mDBPoint2.y);
                    mDBScale2 = 1;
                    mDBState = 3;
                    tmpCount = 0;
                    return tmpCount;
                }
                mDBMatrix2.postScale(mDBScale2, mDBScale2, mDBPoint2.x, mDBPoint2.y);
                mDBScale2 += DB_SCALE_DELTA;
                tmpCount++;
                // Leg from anchor 1 to anchor 2.
                Point curPoint1 = getPoints(mDBPoint1, mDBPoint2, tmpCount, pointCount);
                mManifierMatrix.postTranslate(curPoint1.x, curPoint1.y);
                break;

            case 3:
                if (Math.abs(mDBScale3 - DB_SCALE_RATE) < FLOAT_ZERO) {
                    // 初始化
                    mDBMatrix3.setTranslate(mDBPoint3.x, mDBPoint3.y);
                    mDBScale3 = 1;
                    mDBState = 4;
                    tmpCount = 0;
                    return tmpCount;
                }
                mDBMatrix3.postScale(mDBScale3, mDBScale3, mDBPoint3.x, mDBPoint3.y);
                mDBScale3 += DB_SCALE_DELTA;
                tmpCount++;
                // Leg from anchor 2 to anchor 3.
                Point curPoint2 = getPoints(mDBPoint2, mDBPoint3, tmpCount, pointCount);
                mManifierMatrix.postTranslate(curPoint2.x, curPoint2.y);
                break;

            case 4:
                if (Math.abs(mDBScale4 - DB_SCALE_RATE) < FLOAT_ZERO) {
                    // 初始化
                    mDBMatrix4.setTranslate(mDBPoint4.x, mDBPoint4.y);
                    mDBScale4 = 1;
                    mDBState = 5;
                    tmpCount = 0;
                    return tmpCount;
                }
                mDBMatrix4.postScale(mDBScale4, mDBScale4, mDBPoint4.x, mDBPoint4.y);
                mDBScale4 += DB_SCALE_DELTA;
                tmpCount++;
                // Leg from anchor 3 to anchor 4.
                Point curPoint4 = getPoints(mDBPoint3, mDBPoint4, tmpCount, pointCount);
                mManifierMatrix.postTranslate(curPoint4.x, curPoint4.y);
                break;

            case 5:
                // Reuses anchor 3's scale and matrix, whose scale was reset to 1 when state 3
                // ended, so anchor 3 grows a second time while the magnifier goes from anchor 4
                // back to anchor 3.
                if (Math.abs(mDBScale3 - DB_SCALE_RATE) < FLOAT_ZERO) {
                    // 初始化
                    mDBMatrix3.setTranslate(mDBPoint3.x, mDBPoint3.y);
                    mDBScale3 = 1;
                    mDBState = 0;
                    tmpCount = 0;
                    return tmpCount;
                }
                mDBMatrix3.postScale(mDBScale3, mDBScale3, mDBPoint3.x, mDBPoint3.y);
                mDBScale3 += DB_SCALE_DELTA;
                tmpCount++;
                Point curPoint5 = getPoints(mDBPoint4, mDBPoint3, tmpCount, pointCount);
                mManifierMatrix.postTranslate(curPoint5.x, curPoint5.y);
                break;
        }
        return tmpCount;
    }

    /**
     * Clearing isRun ends the render loop after its current frame, and join waits for that, so the
     * bitmaps are recycled only once the thread no longer draws them; Thread.interrupted clears
     * the calling thread's interrupt status before the wait.
     */
    private void stop() {
        isRun = false;
        Thread.interrupted();
        if (mRenderThread != null) {
            try {
                mRenderThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag if the wait is cut short; the thread reference is
                // still dropped below.
                Thread.currentThread().interrupt();
            }
            mRenderThread = null;
        }
        if (mCloudBitmap != null) {
            mCloudBitmap.recycle();
            mCloudBitmap = null;
        }

        if (mMagnifierBitmap != null) {
            mMagnifierBitmap.recycle();
            mMagnifierBitmap = null;
        }
    }

    /**
     * Returns the per-frame offset of a leg: the distance divided by totalSteps, truncated toward
     * zero, so going from x = 100 to x = 200 in 6 steps gives 16 per step and covers 96 px.
     */
    private Point getPoints(Point p1, Point p2, int curSteps, int totalSteps){
        float deltaX = (p2.x - p1.x) * 1.0f / totalSteps;
        float deltaY = (p2.y - p1.y) * 1.0f / totalSteps;
        return new Point((int)deltaX, (int)deltaY);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        init();
        // isRun has to be set again because stop clears it, which lets the loop restart when the
        // surface is recreated.
        isRun = true;
        mRenderThread = new Thread(this);
        mRenderThread.start();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Blocks until the render thread exits, so the surface is not drawn on after this callback
        // returns.
        stop();
    }

}
