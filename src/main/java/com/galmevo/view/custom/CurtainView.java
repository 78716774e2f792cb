/*
 * Animates a curtain and a sheer "screen" over a themed background, each layer either split into
 * two halves sliding sideways or as a single sheet lifting upward. The constructor decodes and
 * tints the bitmaps. onMeasure scales and centres every layer's Matrix from the measured size,
 * then reapplies the stored open distances. The public commands set a direction or a percent
 * target and start mAnimRunnable, which invalidates every 30 ms. onDraw and that runnable call
 * calCurtainPosition and calScreenPosition, which move the matrices by mAnimStep until a target is
 * reached. Both layers share mTotalDistance and mAnimStep, and finished full moves and pauses are
 * posted to the listener.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.Log;

/**
 * 窗帘动画
 */
public class CurtainView extends View {

    /**
     * Through POST_REFRESH_DELAY this is the delay between animation frames, and init divides
     * ANIM_DURATION by it to get the frame count: 3000 / 30 = 100.
     */
    private static final short SLEEP_TIME = 30;
    /**
     * 窗帘块初始之间间距
     */
    private static final int ANIM_OFFSET = 45;

    /**
     * 刷新延时
     */
    private static int POST_REFRESH_DELAY = SLEEP_TIME;
    /**
     * 动画总时长
     */
    private static final int ANIM_DURATION = 3000;
    /**
     * Only the starting value of mAnimStep; init and setCurtainType replace it with a step derived
     * from mTotalDistance.
     */
    private static final int ANIM_STEP = 10;

    /**
     * 窗帘打开或关闭的类型：左右
     */
    public static final int CURTAIN_TYPE_LR = 0;

    /**
     * 窗帘打开或关闭的类型：上下
     */
    public static final int CURTAIN_TYPE_UD = 1;

    /**
     * A pending percent of -1 means no target, so the cal*Position methods run in full-open or
     * full-close mode instead of moving toward a percentage.
     */
    private static final int INVALID_POSITION = -1;

    /**
     * 窗帘背景图片对象
     */
    private Bitmap mBg;
    /**
     * 窗帘左窗纱图片对象
     */
    private Bitmap mLeftScreen;
    /**
     * 窗帘右窗纱图片对象
     */
    private Bitmap mRightScreen;
    /**
     * 窗帘左窗帘图片对象
     */
    private Bitmap mLeftCurtain;
    /**
     * 窗帘右窗帘图片对象
     */
    private Bitmap mRightCurtain;
    /**
     * 窗帘窗帘杆图片对象
     */
    private Bitmap mTop;

    /**
     * 窗帘上下窗帘图片对象
     */
    private Bitmap mUpDownCurtain;

    /**
     * 窗帘上下窗纱图片对象
     */
    private Bitmap mUpDownScreen;

    /**
     * 画笔对象，画图片时用
     */
    private Paint mPaint;
    /**
     * 背景矩阵
     */
    private Matrix mBgMatrix = new Matrix();
    /**
     * 左边窗纱移动矩阵
     */
    private Matrix mLeftScreenMatrix = new Matrix();
    /**
     * 右边窗纱移动矩阵
     */
    private Matrix mRightScreenMatrix = new Matrix();
    /**
     * 左边布帘移动矩阵
     */
    private Matrix mLeftCurtainMatrix = new Matrix();
    /**
     * 右边布帘移动矩阵
     */
    private Matrix mRightCurtainMatrix = new Matrix();
    /**
     * 窗帘杆矩阵
     */
    private Matrix mTopMatrix = new Matrix();
    /**
     * 上下布帘移动矩阵
     */
    private Matrix mUpDownCurtainMatrix = new Matrix();

    /**
     * 上下窗纱移动矩阵
     */
    private Matrix mUpDownScreenMatrix = new Matrix();

    /**
     * 背景图片的缩放倍数
     */
    private float mBgScale = 1.0f;
    /**
     * 窗帘左窗纱的缩放倍数
     */
    private float mLsScale = 1.0f;
    /**
     * 窗帘右窗纱的缩放倍数
     */
    private float mRsScale = 1.0f;
    /**
     * 窗帘左窗帘的缩放倍数
     */
    private float mLcScale = 1.0f;
    /**
     * 窗帘右窗帘的缩放倍数
     */
    private float mRcScale = 1.0f;
    /**
     * 窗帘杆的缩放倍数
     */
    private float mTopScale = 1.0f;
    /**
     * 窗帘上下布帘的缩放倍数
     */
    private float mUdcScale = 1.0f;

    /**
     * 窗帘上下窗纱的缩放倍数
     */
    private float mUdsScale = 1.0f;

    //窗帘动画变量
    /**
     * 开关帘总距离
     */
    private float mTotalDistance = 0;
    /**
     * 已开关窗纱的总距离
     */
    private float mScreenDis = 0;
    /**
     * 窗纱开关总动画帧数
     */
    private int mTotalStep = 0;
    /**
     * 每一步动画需要移动的距离
     */
    private float mAnimStep = ANIM_STEP;


    /**
     * 背景色
     */
    private int backgroundColor = Color.parseColor("#FF28AAE5");
    /**
     * 已开关窗帘的总距离
     */
    private float mCurtainDis = 0;
    /**
     * 标记当前动画是否开启
     */
    private boolean isCurtainRun = false;
    /**
     * 标记窗纱动画是否开启
     */
    private boolean isScreenRun = false;
    /**
     * 标记当前动画是否是展开
     */
    private boolean isOpenCurtain = true;
    /**
     * 标记窗纱是否展开
     */
    private boolean isOpenScreen = true;

    /**
     * 开/关动画结束 回调监听
     */
    private OnCurtainChangeListener mCurtainListener;

    /**
     * 需要窗帘动画到的百分比
     */
    private int mCurtainPercent = 0;
    /**
     * 需要窗纱动画到的百分比
     */
    private int mScreenPercent = 0;

    /**
     * 是否显示窗帘图片
     */
    private boolean mShowCurtain = false;
    /**
     * 是否显示窗纱图片
     */
    private boolean mShowScreen = false;

    /**
     * 当前窗帘模块UI的样式，窗帘可以在左右开关和上下开关中切换，默认0左右，1上下。
     */
    private int mCurtainType = 0;

    /**
     * 图像主颜色
     */
    private int mMainColor;
    /**
     * 亮色背景色的滤镜
     */
    private ColorFilter mColorFilter;

    /**
     * mMainColor must be read before initBitmap runs, because initBitmap tints six of the eight
     * bitmaps with it; only the background and the rod stay untinted.
     */
    public CurtainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Both theme lookups fall back to the comm_main resource colour.
        mMainColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_main_theme_light_bg,
                ThemeManager.getColor(R.color.comm_main));

        // SRC_ATOP paints the main colour only over pixels that are already non-transparent;
        // onDraw sets it just for the screen and curtain layers.
        mColorFilter = new PorterDuffColorFilter(mMainColor, PorterDuff.Mode.SRC_ATOP);

        backgroundColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_main_theme_bg,
                ThemeManager.getColor(R.color.comm_main));
        initBitmap();
    }

    public CurtainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurtainView(Context context) {
        this(context, null);
    }

    /**
     * Runs on every onMeasure. setScale replaces a matrix's contents rather than adding to it, so
     * this puts every layer back in its closed position for the current size; onMeasure then
     * shifts them out again by the stored distances.
     */
    private void init() {
        //初始化bitmap的缩放倍数
        initScale();
        //初始化背景和窗帘杆矩阵
        initBgAndTop();

        //初始化窗纱位置
        initScreenMatrixs();
        //初始化窗帘位置
        initCurtainMatrixs();

        // 3000 / 30 gives 100 frames, and the doubled step means a full travel takes about 50
        // frames: with mTotalDistance 500 the step is 500 / 100 * 2 = 10 px. mTotalDistance is set
        // only by recoverDis, which runs from setCurtainType, so setCurtainType must have run for
        // the layers to move.
        mTotalStep = ANIM_DURATION / SLEEP_TIME;
        mAnimStep = mTotalDistance / mTotalStep * 2;
    }

    /**
     * Tinted bitmaps are new copies made by tintBitmap. A failed decode leaves a field null,
     * because tintBitmap passes null through; the null checks in recoverDis and the init*Matrixs
     * methods then repeat this whole load.
     */
    private void initBitmap() {
        //读取背景
        mBg = BitmapFactory.decodeResource(getResources(), R.drawable.bsvw_curtain_bg);
        //读取左窗纱
        mLeftScreen = tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bsvw_curtain_screen_left)
                , mMainColor);
        //读取右窗纱
        mRightScreen = tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bsvw_curtain_screen_right)
                , mMainColor);
        //读取左窗帘
        mLeftCurtain = tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bsvw_curtain_left)
                , mMainColor);
        //读取右窗帘
        mRightCurtain = tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bsvw_curtain_right)
                , mMainColor);
        //读取窗帘杆
        mTop = BitmapFactory.decodeResource(getResources(), R.drawable.bsvw_curtain_top);

        //读取上下窗帘
        mUpDownCurtain = tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bsvw_curtain_up_down)
                , mMainColor);

        //读取上下窗纱
        mUpDownScreen = tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bsvw_curtain_screen_up_down)
                , mMainColor);
    }

    /**
     * 给图片染色
     *
     * @param sourceBitmap Bitmap 原图
     * @param color        int 需要染的颜色
     * @return 重新染色后的图
     */
    public static Bitmap tintBitmap(Bitmap sourceBitmap, int color) {
        // Null in gives null out, so a failed decode does not throw here.
        if (sourceBitmap == null) {
            return null;
        }
        // The copy has the source's size and config and starts fully transparent; the source
        // bitmap itself is not changed.
        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // SRC_IN keeps each source pixel's alpha and replaces its colour, so the drawable's
        // outline survives as a flat silhouette in the given colour.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        return bitmap;
    }

    /**
     * 初始化背景和窗帘杆矩阵
     */
    private void initBgAndTop() {
        // Centres each bitmap horizontally and pins it to the top edge. Example: width 400 and a
        // 300 px bitmap at scale 1 give an x offset of 400 / 2 - 150 = 50. measuredWidth / 2 is
        // integer division, so odd widths drop half a pixel.
        int measuredWidth = getMeasuredWidth();
        mBgMatrix.setScale(mBgScale, mBgScale);
        mBgMatrix.postTranslate(measuredWidth / 2 - 1.0f * mBg.getWidth() * mBgScale / 2, 0);

        mTopMatrix.setScale(mTopScale, mTopScale);
        float deltaX = measuredWidth / 2 - 1.0f * mTop.getWidth() * mTopScale / 2;
        mTopMatrix.postTranslate(deltaX, 0);
    }


    /**
     * 初始化bitmap的缩放倍数
     */
    private void initScale() {
        // Every scale depends on the measured size, so these values only mean something after
        // measurement, which is why init runs this from onMeasure.
        mBgScale = getScale(mBg);
        mTopScale = getScale(mTop);
        mLsScale = getScale(mLeftScreen);
        mRsScale = getScale(mRightScreen);
        mLcScale = getScale(mLeftCurtain);
        mRcScale = getScale(mRightCurtain);
        mUdcScale = getScale(mUpDownCurtain);
        mUdsScale = getScale(mUpDownScreen);
    }

    /**
     * 初始化开关总距离，重置已开或关距离，状态
     */
    private void recoverDis() {
        // Lazy reload for a background released by destory, so the size can be read below.
        if (null == mBg) {
            initBitmap();
            initScale();
            initBgAndTop();
        }
        // Left-right travel is the scaled background width minus ANIM_OFFSET, for example 545 - 45
        // = 500 px per half. Up-down travel is the full scaled height, so the sheet can lift clear
        // of the window.
        if (mCurtainType == CURTAIN_TYPE_LR) {
            mTotalDistance = mBg.getWidth() * mBgScale - ANIM_OFFSET;
        } else {
            mTotalDistance = mBg.getHeight() * mBgScale;
        }
        // Both layers go back to the closed distance with no pending target; callers must rebuild
        // the matrices to match, as setCurtainType does.
        mCurtainDis = 0;
        mScreenDis = 0;
        mScreenPercent = INVALID_POSITION;
        mCurtainPercent = INVALID_POSITION;
    }

    /**
     * 重置窗纱矩阵
     */
    private void resetScreenMatrixs() {
        // reset leaves identity matrices; initScreenMatrixs must follow to restore the scale and
        // centring.
        mLeftScreenMatrix.reset();
        mRightScreenMatrix.reset();
        mUpDownScreenMatrix.reset();
    }

    /**
     * 重置窗帘矩阵
     */
    private void resetCurtainMatrixs() {
        mLeftCurtainMatrix.reset();
        mRightCurtainMatrix.reset();
        mUpDownCurtainMatrix.reset();
    }

    /**
     * 初始化窗纱位置
     */
    private void initScreenMatrixs() {
        // Builds the closed layout for all three screen matrices, using the same centring formula
        // as initBgAndTop, whatever the current mCurtainType.
        int measuredWidth = getMeasuredWidth();

        //窗纱默认缩放
        mLeftScreenMatrix.setScale(mLsScale, mLsScale);
        //窗纱这里可能存在为空情况
        if (null == mLeftScreen || null == mRightScreen || null == mUpDownScreen) {
            // If any screen bitmap is missing, all eight are decoded again, and the scales and
            // background and rod matrices are recomputed before the widths below are read.
            initBitmap();
            initScale();
            initBgAndTop();
        }
        // Example: width 400 and a 200 px bitmap at scale 0.5 give 200 - 50 = 150.
        float deltaX = measuredWidth / 2 - 1.0f * mLeftScreen.getWidth() * mLsScale / 2;
        //窗纱初始位置
        mLeftScreenMatrix.postTranslate(deltaX, 0);

        mRightScreenMatrix.setScale(mRsScale, mRsScale);
        deltaX = measuredWidth / 2 - 1.0f * mRightScreen.getWidth() * mRsScale / 2;
        mRightScreenMatrix.postTranslate(deltaX, 0);

        mUpDownScreenMatrix.setScale(mUdsScale, mUdsScale);
        deltaX = measuredWidth / 2 - 1.0f * mUpDownScreen.getWidth() * mUdsScale / 2;
        mUpDownScreenMatrix.postTranslate(deltaX, 0);
    }

    /**
     * 初始化窗帘位置
     */
    private void initCurtainMatrixs() {
        // Closed layout for the three curtain matrices; here the reload runs before any scale is
        // applied.
        int measuredWidth = getMeasuredWidth();

        //窗帘这里可能存在为空情况
        if (null == mLeftCurtain || null == mRightCurtain || null == mUpDownCurtain) {
            initBitmap();
            initScale();
            initBgAndTop();
        }

        mLeftCurtainMatrix.setScale(mLcScale, mLcScale);
        float deltaX = measuredWidth / 2 - 1.0f * mLeftCurtain.getWidth() * mLcScale / 2;
        mLeftCurtainMatrix.postTranslate(deltaX, 0);

        mRightCurtainMatrix.setScale(mRcScale, mRcScale);
        deltaX = measuredWidth / 2 - 1.0f * mRightCurtain.getWidth() * mRcScale / 2;
        mRightCurtainMatrix.postTranslate(deltaX, 0);

        mUpDownCurtainMatrix.setScale(mUdcScale, mUdcScale);
        deltaX = measuredWidth / 2 - 1.0f * mUpDownCurtain.getWidth() * mUdcScale / 2;
        mUpDownCurtainMatrix.postTranslate(deltaX, 0);
    }

    /**
     * 获取bitmap的缩放参数
     *
     * @param bit Bitmap 输入图片对象
     * @return float 缩放参数
     */
    private float getScale(Bitmap bit) {
        // The shorter side of the view is the reference. A bitmap wider than it is shrunk to fit:
        // 800 px against 400 gives 2, returned as 0.5, so it draws 400 px wide. A narrower one
        // returns its own ratio: 200 against 400 gives 0.5, so it draws 100 px wide. Before
        // measurement the side is 0, the float division gives Infinity, and the result is 0.
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int l = Math.min(measuredWidth, measuredHeight);
        float scale = 1.0f * bit.getWidth() / l;
        if (scale > 1.0f) {
            return 1.0f / scale;
        }
        return scale;
    }

    /**
     * 开启动画（post runnable)
     */
    public void startAnim() {
        // Removing first keeps at most one frame callback pending, so repeated commands do not
        // stack runnables and speed up the animation.
        stopAnim();
        postDelayed(mAnimRunnable, POST_REFRESH_DELAY);
    }

    /**
     * 停止动画
     */
    public void stopAnim() {
        removeCallbacks(mAnimRunnable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A relayout keeps the current opening instead of snapping shut: init resets the matrices,
        // then the stored distances are reapplied.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        init();
        shiftScreen(mScreenDis);
        shiftCurtain(mCurtainDis);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Guard against a null canvas.
        if (null == canvas) {
            return;
        }
        // 清屏
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        //设置背景色
        canvas.drawColor(backgroundColor);
        //画背景图
        canvas.drawBitmap(mBg, mBgMatrix, mPaint);

        // The shared Paint carries the tint only for the screen and curtain layers. It is cleared
        // below so the rod, and the next frame's background, are drawn in their own colours.
        mPaint.setColorFilter(mColorFilter);

        //窗纱是否显示
        if (mShowScreen) {
            // Drawing also advances the animation. While the screen is shown and running, every
            // onDraw moves it one step, on top of the step mAnimRunnable takes. Hidden layers are
            // not advanced here.
            calScreenPosition();
            if (mCurtainType == CURTAIN_TYPE_LR) {
                canvas.drawBitmap(mLeftScreen, mLeftScreenMatrix, mPaint);
                canvas.drawBitmap(mRightScreen, mRightScreenMatrix, mPaint);
            } else {
                canvas.drawBitmap(mUpDownScreen, mUpDownScreenMatrix, mPaint);
            }
        }

        // The curtain is drawn after the screen so it covers it, and the rod is drawn last over
        // both.
        if (mShowCurtain) {
            calCurtainPosition();
            if (mCurtainType == CURTAIN_TYPE_LR) {
                canvas.drawBitmap(mLeftCurtain, mLeftCurtainMatrix, mPaint);
                canvas.drawBitmap(mRightCurtain, mRightCurtainMatrix, mPaint);
            } else {
                canvas.drawBitmap(mUpDownCurtain, mUpDownCurtainMatrix, mPaint);
            }
        }

        //清空颜色滤镜
        mPaint.setColorFilter(null);
        //画在最上层的窗帘杆
        canvas.drawBitmap(mTop, mTopMatrix, mPaint);
    }

    /**
     * 计算还需要窗纱还需要移动的距离
     */
    private boolean calScreenPosition() {
        // Returns whether the screen should keep animating; when it is not running, the matrices
        // are left untouched.
        if (!isScreenRun) {
            return isScreenRun;
        }
        // In percent mode the direction comes from comparing the current distance with the target,
        // not from isOpenScreen. Example: total 500 and a 50% target give toDis 250. From 245 a
        // step of 10 reaches 255, so the distance snaps to 250 and the matrices shift by 250 - 245
        // = 5.
        if (mScreenPercent != INVALID_POSITION) {
            float curDis;
            float toDis;
            curDis = mScreenDis;
            toDis = ((int) (mScreenPercent * 1.0f / 100 * mTotalDistance));
            if (curDis < toDis) {
                mScreenDis += mAnimStep;
                if (mScreenDis < toDis) {
                    openScreenByStep();
                } else {
                    // A 100% target rebuilds the fully open layout from scratch, dropping any
                    // drift built up by many small translations.
                    if (mScreenPercent == 100) {
                        openScreenFull();
                        mScreenDis = mTotalDistance;
                    } else {
                        // Only targets of 0 and 100 rebuild the matrices. Other targets snap the
                        // distance and shift the matrices by the remainder. Reaching a
                        // percent target does not notify the listener; only full open, full close
                        // and pause do.
                        mScreenDis = mTotalDistance * (mScreenPercent * 1.0f / 100);
                        shiftScreen(mScreenDis - curDis);
                    }

                    mScreenPercent = INVALID_POSITION;
                    isScreenRun = false;
                }
            } else if (curDis > toDis) {
                mScreenDis -= mAnimStep;
                if (mScreenDis > toDis) {
                    closeScreenByStep();
                } else {
                    if (mScreenPercent == 0) {
                        resetScreenMatrixs();
                        initScreenMatrixs();
                        mScreenDis = 0;
                    } else {
                        mScreenDis = mTotalDistance * (mScreenPercent * 1.0f / 100);
                        shiftScreen(mScreenDis - curDis);
                    }
                    mScreenPercent = INVALID_POSITION;
                    isScreenRun = false;
                }
            } else {
                // Already at the target: nothing moves, and clearing the flag ends this layer's
                // animation.
                mScreenPercent = INVALID_POSITION;
                isScreenRun = false;
            }
        } else {
            // Full mode: isOpenScreen picks the direction, an overshoot at either end snaps to 0
            // or mTotalDistance, and only this mode posts a report on completion.
            if (isOpenScreen) {
                mScreenDis += mAnimStep;
                if (mScreenDis < mTotalDistance) {
                    openScreenByStep();
                } else {
                    // openScreenFull rebuilds from the closed layout and applies the whole
                    // distance, so the end position does not depend on accumulated step
                    // translations.
                    openScreenFull();
                    mScreenDis = mTotalDistance;
                    isScreenRun = false;
                    // isScreenRun is cleared before the report is posted, so when the runnable
                    // runs it reports onScreenStop unless a new command has restarted the screen
                    // first.
                    reportScreenProgress();
                }
            } else {
                mScreenDis -= mAnimStep;
                if (mScreenDis > 0) {
                    closeScreenByStep();
                } else {
                    mScreenDis = 0;
                    isScreenRun = false;
                    //最后统一计算位置
                    resetScreenMatrixs();
                    initScreenMatrixs();
                    reportScreenProgress();
                }
            }
        }
        return isScreenRun;
    }

    /**
     * Resets to the closed layout, then moves each piece by the full mTotalDistance in its opening
     * direction.
     */
    private void openScreenFull() {
        resetScreenMatrixs();
        initScreenMatrixs();
        if (CURTAIN_TYPE_LR == mCurtainType) {
            mLeftScreenMatrix.postTranslate(-mTotalDistance, 0);
            mRightScreenMatrix.postTranslate(mTotalDistance, 0);
        } else {
            mUpDownScreenMatrix.postTranslate(0, -mTotalDistance);
        }
    }

    /**
     * Opening moves the left half toward negative x, the right half toward positive x and the
     * up-down sheet upward. A negative dis moves toward closed, which the percent branch uses when
     * snapping down to a target, and onMeasure passes the stored distance to restore the opening.
     */
    private void shiftScreen(float dis) {
        if (CURTAIN_TYPE_LR == mCurtainType) {
            mLeftScreenMatrix.postTranslate(-dis, 0);
            mRightScreenMatrix.postTranslate(dis, 0);
        } else {
            mUpDownScreenMatrix.postTranslate(0, -dis);
        }
    }

    private void openScreenByStep() {
        // mScreenDis has already been advanced by the caller. The move is mAnimStep unless the gap
        // between mTotalDistance and that advanced value is smaller, in which case it is the gap.
        float dis = (mTotalDistance - mScreenDis >= mAnimStep) ? mAnimStep : mTotalDistance - mScreenDis;

        if (CURTAIN_TYPE_LR == mCurtainType) {
            mLeftScreenMatrix.postTranslate(-dis, 0);
            mRightScreenMatrix.postTranslate(dis, 0);
        } else {
            mUpDownScreenMatrix.postTranslate(0, -dis);
        }
    }

    /**
     * A positive dis undoes the opening direction. When less than one step remains, the move is
     * reduced by mScreenDis: with step 10 and mScreenDis 4 it moves 10 - 4 = 6.
     */
    private void closeScreenByStep() {
        float dis = mAnimStep;
        if (mScreenDis - mAnimStep < 0) {
            // 减过了
            dis -= mScreenDis;
        }

        if (CURTAIN_TYPE_LR == mCurtainType) {
            mLeftScreenMatrix.postTranslate(dis, 0);
            mRightScreenMatrix.postTranslate(-dis, 0);
        } else {
            mUpDownScreenMatrix.postTranslate(0, dis);
        }
    }

    /**
     * The report is posted rather than called directly, so the listener runs after the current
     * frame or command returns and reads the state at that later time. The log line is written
     * even with no listener.
     */
    private void reportScreenProgress() {
        if (null != mCurtainListener) {
            post(mScreenRunnable);
        }
        Log.Activity.i("curtainView--reportScreenProgress");
    }


    /**
     * 计算还需要窗帘还需要移动的距离
     */
    private boolean calCurtainPosition() {
        // Returns false without moving anything when the curtain is not running.
        if (!isCurtainRun) {
            return false;
        }
        // Same state machine as calScreenPosition, on the curtain fields: in percent mode the
        // direction comes from the target, reaching a target posts no report, and only full open
        // or full close does.
        if (mCurtainPercent != INVALID_POSITION) {
            float curDis;
            float toDis;
            curDis = mCurtainDis;
            toDis = ((int) (mCurtainPercent * 1.0f / 100 * mTotalDistance));
            if (curDis < toDis) {
                mCurtainDis += mAnimStep;
                if (mCurtainDis < toDis) {
                    openCurtainByStep();
                } else {
                    if (mCurtainPercent == 100) {
                        openCurtainFull();
                        mCurtainDis = mTotalDistance;
                    } else {
                        mCurtainDis = mTotalDistance * (mCurtainPercent * 1.0f / 100);
                        shiftCurtain(mCurtainDis - curDis);
                    }
                    mCurtainPercent = INVALID_POSITION;
                    isCurtainRun = false;
                }
            } else if (curDis > toDis) {
                mCurtainDis -= mAnimStep;
                if (mCurtainDis > toDis) {
                    closeCurtainByStep();
                } else {
                    if (mCurtainPercent == 0) {
                        resetCurtainMatrixs();
                        initCurtainMatrixs();
                        mCurtainDis = 0;
                    } else {
                        mCurtainDis = mTotalDistance * (mCurtainPercent * 1.0f / 100);
                        shiftCurtain(mCurtainDis - curDis);
                    }
                    mCurtainPercent = INVALID_POSITION;
                    isCurtainRun = false;
                }
            } else {
                mCurtainPercent = INVALID_POSITION;
                isCurtainRun = false;
            }
        } else {
            if (isOpenCurtain) {
                mCurtainDis += mAnimStep;
                if (mCurtainDis < mTotalDistance) {
                    openCurtainByStep();
                } else {
                    openCurtainFull();
                    mCurtainDis = mTotalDistance;
                    isCurtainRun = false;
                    reportCurtainProgress();
                }
            } else {
                mCurtainDis -= mAnimStep;
                if (mCurtainDis > 0) {
                    closeCurtainByStep();
                } else {
                    mCurtainDis = 0;
                    //最后统一计算位置
                    resetCurtainMatrixs();
                    initCurtainMatrixs();
                    isCurtainRun = false;
                    reportCurtainProgress();
                }
            }
        }
        return isCurtainRun;
    }

    /**
     * Rebuilds the closed curtain layout, then moves it by the full mTotalDistance, so a completed
     * open lands exactly on the end position.
     */
    private void openCurtainFull() {
        resetCurtainMatrixs();
        initCurtainMatrixs();
        if (CURTAIN_TYPE_LR == mCurtainType) {
            mLeftCurtainMatrix.postTranslate(-mTotalDistance, 0);
            mRightCurtainMatrix.postTranslate(mTotalDistance, 0);
        } else {
            mUpDownCurtainMatrix.postTranslate(0, -mTotalDistance);
        }
    }

    /**
     * Applies a distance relative to the current curtain position, with the same signs as
     * shiftScreen.
     */
    private void shiftCurtain(float dis) {
        if (CURTAIN_TYPE_LR == mCurtainType) {
            mLeftCurtainMatrix.postTranslate(-dis, 0);
            mRightCurtainMatrix.postTranslate(dis, 0);
        } else {
            mUpDownCurtainMatrix.postTranslate(0, -dis);
        }
    }

    /**
     * As openScreenByStep: the advanced mCurtainDis limits the move to the gap remaining before
     * mTotalDistance.
     */
    private void openCurtainByStep() {
        float dis = (mTotalDistance - mCurtainDis >= mAnimStep) ? mAnimStep : mTotalDistance - mCurtainDis;

        if (CURTAIN_TYPE_LR == mCurtainType) {
            mLeftCurtainMatrix.postTranslate(-dis, 0);
            mRightCurtainMatrix.postTranslate(dis, 0);
        } else {
            mUpDownCurtainMatrix.postTranslate(0, -dis);
        }
    }

    /**
     * As closeScreenByStep: a positive dis moves toward closed, and less than one remaining step
     * reduces the move by mCurtainDis.
     */
    private void closeCurtainByStep() {
        float dis = mAnimStep;
        if (mCurtainDis - mAnimStep < 0) {
            // 减过了
            dis -= mCurtainDis;
        }

        if (CURTAIN_TYPE_LR == mCurtainType) {
            mLeftCurtainMatrix.postTranslate(dis, 0);
            mRightCurtainMatrix.postTranslate(-dis, 0);
        } else {
            mUpDownCurtainMatrix.postTranslate(0, dis);
        }
    }

    /**
     * Posted only when a listener is set; mCurtainRunnable then picks change or stop from
     * isCurtainRun.
     */
    private void reportCurtainProgress() {
        if (null != mCurtainListener) {
            post(mCurtainRunnable);
        }
        Log.Activity.i("curtainView--reportCurtainProgress");
    }

    /**
     * 销毁View
     */
    private void destory() {
        // Each non-null bitmap is recycled and its field set to null, so the null checks in
        // recoverDis and the init*Matrixs methods decode them again.
        if (null != mBg) {
            mBg.recycle();
            mBg = null;
        }
        if (null != mLeftScreen) {
            mLeftScreen.recycle();
            mLeftScreen = null;
        }
        if (null != mRightScreen) {
            mRightScreen.recycle();
            mRightScreen = null;
        }
        if (null != mLeftCurtain) {
            mLeftCurtain.recycle();
            mLeftCurtain = null;
        }
        if (null != mRightCurtain) {
            mRightCurtain.recycle();
            mRightCurtain = null;
        }
        if (null != mTop) {
            mTop.recycle();
            mTop = null;
        }
        if (null != mUpDownCurtain) {
            mUpDownCurtain.recycle();
            mUpDownCurtain = null;
        }
        if (null != mUpDownScreen) {
            mUpDownScreen.recycle();
            mUpDownScreen = null;
        }
    }

    /**
     * 全开窗帘
     *
     * @return 0 标记成功
     */
    public int openCurtain() {
        // Clearing the percent target selects full-open mode in calCurtainPosition. Every command
        // here returns 0.
        isCurtainRun = true;
        isOpenCurtain = true;
        mCurtainPercent = INVALID_POSITION;
        Log.Activity.i("curtainView--openCurtain");
        startAnim();
        return 0;
    }

    /**
     * 设置窗帘开到具体百分比
     *
     * @param curtainPercent 需要设置的百分比， 范围 【0， 100】
     * @return 0 标记成功
     */
    public int setCurtain(int curtainPercent) {
        // An out-of-range value leaves the previous target and flags unchanged but still restarts
        // the frame loop. isOpenCurtain is set, but percent mode picks its direction from the
        // target.
        if (curtainPercent >= 0 && curtainPercent <= 100) {
            mCurtainPercent = curtainPercent;
            isCurtainRun = true;
            isOpenCurtain = true;
        }
        startAnim();
        Log.Activity.i("curtainView--setCurtain");
        return 0;
    }

    /**
     * 全关窗帘
     *
     * @return 0 标记成功
     */
    public int closeCurtain() {
        isCurtainRun = true;
        isOpenCurtain = false;
        mCurtainPercent = INVALID_POSITION;
        Log.Activity.i("curtainView--closeCurtain");
        startAnim();
        return 0;
    }

    /**
     * 暂停窗帘动画
     *
     * @return 0 标记成功
     */
    public int pauseCurtain() {
        // Freezes the curtain at its current distance. The flag is cleared before the report is
        // posted, so the listener gets onCurtainStop with the current percent. startAnim schedules
        // a redraw, and the loop continues only while the screen is still running.
        isCurtainRun = false;
        mCurtainPercent = INVALID_POSITION;
        reportCurtainProgress();
        startAnim();
        return 0;
    }

    /**
     * 全开窗纱
     *
     * @return 0 标记成功
     */
    public int openScreen() {
        isScreenRun = true;
        isOpenScreen = true;
        mScreenPercent = INVALID_POSITION;
        Log.Activity.i("curtainView--openScreen");
        startAnim();
        return 0;
    }

    /**
     * 设置窗纱开到具体百分比
     *
     * @param screenPercent 需要设置的百分比， 范围 【0， 100】
     * @return 0 标记成功
     */
    public int setScreen(int screenPercent) {
        // Unlike setCurtain, an out-of-range value does not restart the frame loop.
        if (screenPercent >= 0 && screenPercent <= 100) {
            mScreenPercent = screenPercent;
            isScreenRun = true;
            isOpenScreen = true;
            startAnim();
        }
        Log.Activity.i("curtainView--setScreen");
        return 0;
    }

    /**
     * 全关窗纱
     *
     * @return 0 标记成功
     */
    public int closeScreen() {
        isScreenRun = true;
        isOpenScreen = false;
        mScreenPercent = INVALID_POSITION;
        Log.Activity.i("curtainView--closeScreen");
        startAnim();
        return 0;
    }

    /**
     * 暂停窗纱
     *
     * @return 0 标记成功
     */
    public int pauseScreen() {
        // Same as pauseCurtain, for the screen: the report is posted after the flag is cleared, so
        // the listener receives onScreenStop.
        isScreenRun = false;
        mScreenPercent = INVALID_POSITION;
        reportScreenProgress();
        startAnim();
        return 0;
    }

    /**
     * 监控动画事件
     */
    public interface OnCurtainChangeListener {
        /**
         * 回调帘改变
         *
         * @param percent 帘改变的百分比
         */
        void onCurtainChange(int percent);

        /**
         * 当动态帘 结束调用
         *
         * @param percent 最终结束的百分比
         */
        void onCurtainStop(int percent);

        /**
         * 回调纱改变
         *
         * @param percent 纱改变的百分比
         */
        void onScreenChange(int percent);

        /**
         * 当动态纱 结束调用
         *
         * @param percent 最终结束的百分比
         */
        void onScreenStop(int percent);
    }

    /**
     * 设置窗帘事件监听
     *
     * @param listener 回调对象
     */
    public void setOnCurtainChangeListener(OnCurtainChangeListener listener) {
        // Null is allowed; both report methods skip posting when no listener is set.
        mCurtainListener = listener;
    }

    /**
     * 设置窗帘可见性
     */
    public void setCurtainVisible(boolean visible) {
        // Only onDraw reads this. A hidden curtain is neither drawn nor advanced there, but
        // mAnimRunnable still advances it.
        mShowCurtain = visible;
    }

    /**
     * 设置窗纱可见性
     */
    public void setScreenVisible(boolean visible) {
        mShowScreen = visible;
    }

    /**
     * 设置那种窗帘
     */
    public void setCurtainType(int type) {
        // Values other than the two type constants are ignored and leave the view unchanged.
        if (type != CURTAIN_TYPE_LR && type != CURTAIN_TYPE_UD) {
            return;
        }
        mCurtainType = type;
        // Recomputes the travel for the new orientation and returns both layers to closed with no
        // pending target.
        recoverDis();
        // mTotalStep stays 0 until the first onMeasure runs init; the check keeps the float
        // division from producing an infinite step, and init computes the step later.
        if (mTotalStep > 0) {
            mAnimStep = mTotalDistance / mTotalStep * 2;
        }
        // Rebuilds the closed layout so the matrices match the zero distances set by recoverDis.
        resetScreenMatrixs();
        resetCurtainMatrixs();
        initScreenMatrixs();
        initCurtainMatrixs();
    }

    /**
     * Frame loop: redraws, advances the layers, and reposts itself every 30 ms while either layer
     * is still running.
     */
    private Runnable mAnimRunnable = new Runnable() {

        @Override
        public void run() {

            invalidate();
            // The || short-circuits, so on a frame where the curtain is still running,
            // calScreenPosition is not called here; the screen then advances only through onDraw
            // on that frame.
            if (calCurtainPosition() || calScreenPosition()) {
                postDelayed(this, POST_REFRESH_DELAY);
            }
        }
    };

    /**
     * 报告窗纱位置的线程
     */
    private Runnable mScreenRunnable = new Runnable() {
        @Override
        public void run() {
            // Truncates to a whole percent: 249 of 500 gives 49.8, reported as 49. With
            // mTotalDistance 0 the ratio is NaN and the int cast gives 0.
            int curPercent = (int) (mScreenDis * 1.0f / mTotalDistance * 100);
            // Chooses by the flag's value when this posted runnable runs, not when it was posted.
            if (isScreenRun) {
                mCurtainListener.onScreenChange(curPercent);
            } else {
                mCurtainListener.onScreenStop(curPercent);
            }
        }
    };

    /**
     * 报告窗帘位置的线程
     */
    private Runnable mCurtainRunnable = new Runnable() {

        @Override
        public void run() {
            // Same percent calculation and truncation as the screen report, applied to the curtain
            // distance.
            int curPercent = (int) (mCurtainDis * 1.0f / mTotalDistance * 100);
            if (isCurtainRun) {
                mCurtainListener.onCurtainChange(curPercent);
            } else {
                mCurtainListener.onCurtainStop(curPercent);
            }
        }
    };

}
