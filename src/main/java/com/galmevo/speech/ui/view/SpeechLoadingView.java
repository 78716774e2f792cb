/*
 * Draws two bitmaps in the same box and spins them in opposite directions as a loading indicator.
 * init decodes the images and builds two endless linear ValueAnimators over 0..360. Each
 * animator's update listener rebuilds one Matrix through rotateMatrix and invalidates, and onDraw
 * paints both bitmaps through their matrices. startAnim and stopAnim drive the animators.
 * releaseData recycles the bitmaps, after which checkInit in onMeasure or onDraw rebuilds
 * everything through init.
 */
package com.galmevo.speech.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.galmevo.speech.R;

/**
 * 语音加载效果视图
 *
 */
public class SpeechLoadingView extends View {
    /**
     * One full clockwise turn every 8 s; the second image turns faster, once every 6 s.
     */
    private static final int ANIM_DURATION = 8000;
    private static final int ANIM_DURATION_ANTI = 6000;
    private static final int ANGLE_START = 0;
    private static final int ANGLE_END = 360;

    /**
     * Kept so checkInit can rerun init after releaseData has dropped the bitmaps.
     */
    private Context mContext;

    private Paint mPaint;
    private ValueAnimator mAnimator;
    private ValueAnimator mAnimatorAnti;
    private Matrix mMatrixCW;
    private Matrix mMatrixAntiCW;

    private Bitmap mImage;
    private Bitmap mImageLess;

    public SpeechLoadingView(Context context) {
        super(context);
        init(context);
    }

    public SpeechLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpeechLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Yields integer degrees repeated forever at constant speed; RESTART jumps from 360 back
        // to 0, which shows no jump because both are the same angle.
        mAnimator = ValueAnimator.ofInt(ANGLE_START, ANGLE_END);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        // Field initializers run before any constructor body, so the listener fields are already
        // non-null when init adds them here.
        mAnimator.addUpdateListener(mUpdateListener);

        mAnimatorAnti = ValueAnimator.ofInt(ANGLE_START, ANGLE_END);
        mAnimatorAnti.setDuration(ANIM_DURATION_ANTI);
        mAnimatorAnti.setInterpolator(new LinearInterpolator());
        mAnimatorAnti.setRepeatCount(ValueAnimator.INFINITE);
        mAnimatorAnti.setRepeatMode(ValueAnimator.RESTART);
        mAnimatorAnti.addUpdateListener(mUpdateListenerAnti);

        Resources res = context.getResources();
        // Both bitmaps are decoded at full resource size, and the view's measured size follows
        // mImage.
        mImage = BitmapFactory.decodeResource(res, R.drawable.spch_loading_wave);
        mImageLess = BitmapFactory.decodeResource(res, R.drawable.spch_loading_wave_less);

        mMatrixCW = new Matrix();
        mMatrixAntiCW = new Matrix();
    }

    /**
     * Rotates about the centre of mImage: the pre-translate moves that centre to the origin,
     * setRotate turns, and the post-translate moves it back. For a 200x200 image at 90 degrees,
     * the point (100,100) maps to itself. mImageLess is turned about the same point, so it stays
     * centred only if it has mImage's size.
     */
    private void rotateMatrix(Matrix matrix, int degree) {
        matrix.setRotate(degree);
        matrix.preTranslate(-mImage.getWidth() / 2, -mImage.getHeight() / 2);
        matrix.postTranslate(mImage.getWidth() / 2, mImage.getHeight() / 2);
    }

    /**
     * Ignores the measure specs and takes the bitmap's pixel size; checkInit runs first so that a
     * released bitmap is decoded again before its size is read.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        checkInit();
        setMeasuredDimension(mImage.getWidth(), mImage.getHeight());
    }

    /**
     * Rebuilds all state when any part is missing, for example after releaseData nulled the
     * bitmaps. The new animators from init are not started, so startAnim must be called again to
     * resume motion.
     */
    private void checkInit() {
        if (mImage == null
                || mImageLess == null
                || mAnimator == null
                || mAnimatorAnti == null
                || mMatrixCW == null
                || mMatrixAntiCW == null) {
            // Running releaseData before init cancels the old animators and detaches their
            // listeners, so they stop invalidating.
            releaseData();
            init(mContext);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        checkInit();

        // mImageLess is drawn second, so it sits on top of mImage.
        canvas.drawBitmap(mImage, mMatrixCW, mPaint);
        canvas.drawBitmap(mImageLess, mMatrixAntiCW, mPaint);
    }

    private ValueAnimator.AnimatorUpdateListener mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // ofInt animators yield boxed Integers, so the cast unboxes the current angle.
            int value = (int) animation.getAnimatedValue();
            mMatrixCW.reset();
            rotateMatrix(mMatrixCW, value);

            invalidate();
        }
    };

    private ValueAnimator.AnimatorUpdateListener mUpdateListenerAnti = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int value = (int) animation.getAnimatedValue();
            mMatrixAntiCW.reset();
            // Subtracting from 360 runs the same progress backwards to give the anticlockwise
            // turn: value 90 becomes angle 270.
            rotateMatrix(mMatrixAntiCW, ANGLE_END - value);

            invalidate();
        }
    };

    /**
     * 启动动画
     */
    public void startAnim() {
        mAnimator.start();
        mAnimatorAnti.start();
    }

    /**
     * 停止动画
     */
    public void stopAnim() {
        // cancel leaves the matrices at their last angle, so both images stay frozen where they
        // stopped until the next start.
        mAnimator.cancel();
        mAnimatorAnti.cancel();
    }

    boolean start = false;
    /**
     * 释放图片资源并停止动画
     */
    public void releaseData() {
        // Only bitmaps that are not yet recycled are recycled and nulled; those nulls are what
        // make checkInit rebuild on the next measure or draw.
        if (mImage != null && !mImage.isRecycled()) {
            mImage.recycle();
            mImage = null;
        }
        if (mImageLess != null && !mImageLess.isRecycled()) {
            mImageLess.recycle();
            mImageLess = null;
        }
        // Listeners are removed so a later run of these animators cannot touch the matrices; init
        // attaches them to fresh animators.
        mAnimator.cancel();
        mAnimator.removeAllUpdateListeners();
        mAnimatorAnti.cancel();
        mAnimatorAnti.removeAllUpdateListeners();
    }

}
