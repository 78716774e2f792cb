package com.galmevo.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 *
 * 功能描述：多层图片合并显示的自定义View
 */
public class CustomMulImageView extends View {

    /**
     * 自定义View宽高
     */
    private int mViewWidth;
    private int mViewHeight;

    private int mDrawablePadding;

    /**
     * A value of 0 means no background layer, so restoreBitmap skips decoding it.
     */
    @DrawableRes
    private int mBackRid = 0;
    /**
     * 被选中的索引，包括当前索引
     */
    private int mIndex = 0;

    /**
     * Decoded from mBackRid and mDrawableRids on the first draw, then replaced by their scaled
     * copies so later draws can reuse them.
     */
    private Bitmap mBackBitmap;
    private Bitmap[] mBitmaps ;
    private int[] mDrawableRids ;
    private boolean mShowAnimation = false;
    /**
     * Delay in milliseconds between animation steps; setAnimationDexMs ignores values that are
     * zero or less.
     */
    private int mAnimationDexMs = 500;

    private Paint mPaint;

    /**
     * Each filter uses SRC_IN, so every non-transparent pixel of a layer is painted in one flat
     * color while its alpha shape is kept; the background starts with the unselected color.
     */
    private PorterDuffColorFilter mSeltFilter;
    private PorterDuffColorFilter mUnSeltFilter;
    private PorterDuffColorFilter mBgColorFilter;

    private Handler mHandler;
    /**
     * Keeps setShowAnimation from posting a second refresh loop while one is already pending.
     */
    private boolean mStartedAnimation;
    // @formatter:off

    public CustomMulImageView(Context context) {
        super(context);
        initView();
    }

    public CustomMulImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    // @formatter:on

    private void initView() {
        mPaint = new Paint();
        // Bound to the main looper so mRefreshTask runs on the UI thread, where invalidate may be
        // called.
        mHandler = new Handler(Looper.getMainLooper());

        mDrawablePadding = 0;

        mSeltFilter = new PorterDuffColorFilter(ThemeManager.getColor(R.color.comm_main), PorterDuff.Mode.SRC_IN);
        mUnSeltFilter = new PorterDuffColorFilter(ThemeManager.getColor(R.color.comm_black_20), PorterDuff.Mode.SRC_IN);
        mBgColorFilter = mUnSeltFilter;
        mPaint.setColorFilter(mSeltFilter);
    }

    /**
     * 设置自定义View的图片资源Id组
     *
     * @param rids      自定义View显示的多层图片的资源Id
     */
    public void setDrawableRids(int[] rids) {
        mDrawableRids = rids;
    }

    /**
     * Turning animation on posts the first refresh only; after that onDraw schedules each next
     * step. Turning it off removes any pending step.
     */
    public void setShowAnimation(boolean showAnimation) {
        mShowAnimation = showAnimation;
        if (mShowAnimation) {
            if (!mStartedAnimation) {
                mHandler.postDelayed(mRefreshTask, mAnimationDexMs);
                mStartedAnimation = true;
            }
        } else {
            mHandler.removeCallbacks(mRefreshTask);
            mStartedAnimation = false;
        }
    }

    public void setAnimationDexMs(int dexMs) {
        if (dexMs > 0) {
            mAnimationDexMs = dexMs;
        }
    }

    /**
     * Only stores the level; the view is not redrawn until refreshLevel or another invalidate.
     */
    public void setImageLevel(int level) {
        mIndex = level;
    }

    public void refreshLevel( int index) {
        setImageLevel(index);
        invalidate();
    }

    /**
     * Takes a resolved color value, not a resource id, and applies from the next draw onward.
     */
    public void setBackgroundColorRid(@ColorInt int mainColor) {
        mBgColorFilter = new PorterDuffColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
    }

    public void setLevelColorRid(@ColorInt int grayColor){
        mSeltFilter = new PorterDuffColorFilter(grayColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * 设置自定义View的背景图片资源Id
     *
     * @param rid               自定义View显示的背景图片的资源Id
     */
    public void setBackgroundDrawable(@DrawableRes int rid) {
        mBackRid = rid;
    }


    /**
     * Resolves the dimension resource to pixels. View width and height are computed once on the
     * first draw, so a later padding change moves the layers without resizing the drawing area.
     */
    public void setDrawablePadding(@DimenRes int paddingRid) {
        mDrawablePadding = ThemeManager.getDimens(paddingRid);
    }

    /**
     * 将Drawable转化为Bitmap
     */
    private void restoreBitmap() {

        if (mBackRid != 0) {
            mBackBitmap = BitmapFactory.decodeResource(ThemeManager.getResources(),mBackRid);

        }

        // With null or empty ids mBitmaps stays null, so onDraw calls this method again on every
        // draw.
        if (mDrawableRids != null && mDrawableRids.length > 0) {

            mBitmaps = new Bitmap[mDrawableRids.length];
            for (int i = 0; i < mBitmaps.length; i++) {
                mBitmaps[i] = BitmapFactory.decodeResource(ThemeManager.getResources(),mDrawableRids[i]);
            }

        }
    }

    /**
     * Stops the refresh loop and drops the layer bitmaps; because mBitmaps becomes null, the next
     * draw decodes them again.
     */
    public void releaseAll() {
        mHandler.removeCallbacksAndMessages(null);
        mStartedAnimation = false;
        if (mBitmaps != null) {
            for (Bitmap bitmap : mBitmaps)
                if (!bitmap.isRecycled())
                    bitmap.recycle();

            mBitmaps = null;
        }

        if (mBackBitmap != null) {
            if (!mBackBitmap.isRecycled()) {
                mBackBitmap.recycle();
                mBackBitmap = null;
            }

        }
    }

    /**
     * 判断图片是否需要缩放，超出View宽高时缩放到View宽高内
     */
    private Bitmap checkZoomBitmap(Bitmap map) {
        int mapWidth = map.getWidth();
        int mapHeight = map.getHeight();
        // Only shrinks: a bitmap that fits in both directions is returned unchanged.
        if (mapWidth <= mViewWidth && mapHeight <= mViewHeight) {
            return map;
        }
        // Each axis is scaled separately to fill the area exactly, so the aspect ratio can change:
        // a 200x40 bitmap in a 100x50 area gets 0.5 and 1.25 and becomes 100x50.
        float scaleWidth = ((float) mViewWidth) / mapWidth;
        float scaleHeght = ((float) mViewHeight) / mapHeight;
        Matrix matrix = new Matrix();

        matrix.postScale(scaleWidth, scaleHeght);
        map = Bitmap.createBitmap(map, 0, 0, mapWidth, mapHeight, matrix, true);

        return map;
    }

    /**
     * 自定义View的绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 获取控件的宽、高信息
        if (mViewWidth == 0) {
            // For example, a width of 120 with padding 10 leaves a drawing width of 100.
            mViewWidth = getWidth() - mDrawablePadding * 2;
        }

        if (mViewHeight == 0){
            mViewHeight = getHeight() - mDrawablePadding * 2;
        }

        // 将Drawable转化为Bitmap；该操作在绘制过程中只进行一次
        if (mBitmaps == null)
            restoreBitmap();

        if (mBackBitmap != null) {
            // color滤镜
            mPaint.setColorFilter(mBgColorFilter);
            // 通过缩放处理，让图片居中显示在设置的mViewWidth和mViewHeight内
            mBackBitmap = checkZoomBitmap(mBackBitmap);
            // Centers inside the padded area: with width 100, bitmap 60 and padding 10, x = (100 -
            // 60) / 2 + 10 = 30.
            canvas.drawBitmap(mBackBitmap,
                    (mViewWidth - mBackBitmap.getWidth()) / 2 + mDrawablePadding,
                    (mViewHeight - mBackBitmap.getHeight()) / 2 + mDrawablePadding, mPaint);
        }

        // While animating, layers 0 through mIndex inclusive are all drawn in the selected color,
        // so the stack grows one layer per step.
        if (mShowAnimation) {
            for (int i = 0; mBitmaps != null && i <= mIndex && i < mBitmaps.length; i++) {
                mBitmaps[i] = checkZoomBitmap(mBitmaps[i]);
                // color滤镜
                mPaint.setColorFilter(mSeltFilter);
                // 通过缩放处理，将图片显示在设置的mViewWidth和mViewHeight内
                canvas.drawBitmap(mBitmaps[i], (mViewWidth - mBitmaps[i].getWidth()) / 2 + mDrawablePadding,
                        (mViewHeight - mBitmaps[i].getHeight()) / 2 + mDrawablePadding, mPaint);
            }
            // Removing before posting keeps a single pending step even when other invalidations
            // redraw the view.
            mHandler.removeCallbacks(mRefreshTask);
            mHandler.postDelayed(mRefreshTask, mAnimationDexMs);
            mStartedAnimation = true;
        } else {
            // Without animation, layers below mIndex use the selected color and the rest use the
            // unselected one: with mIndex 2, layers 0 and 1 are selected.
            for (int i = 0; mBitmaps != null && i < mBitmaps.length; i++) {
                mBitmaps[i] = checkZoomBitmap(mBitmaps[i]);
                // 索引之前的图层用选中色，其余用未选中色
                if (i < mIndex)
                    mPaint.setColorFilter(mSeltFilter);
                else
                    mPaint.setColorFilter(mUnSeltFilter);
                // 通过缩放处理，将图片显示在设置的mViewWidth和mViewHeight内
                canvas.drawBitmap(mBitmaps[i], (mViewWidth - mBitmaps[i].getWidth()) / 2 + mDrawablePadding,
                        (mViewHeight - mBitmaps[i].getHeight()) / 2 + mDrawablePadding, mPaint);
            }
        }
    }

    /**
     * Advances the level and wraps it by the number of layers; with three ids it cycles 0, 1, 2,
     * 0. The redraw it requests then schedules the next step.
     */
    private Runnable mRefreshTask = new Runnable() {

        @Override
        public void run() {
            // Once animation is off the task does nothing and does not request a redraw, which
            // ends the loop.
            if (mShowAnimation) {
                mIndex++;
                if (mDrawableRids != null)
                    mIndex = mIndex % mDrawableRids.length;
                invalidate();
            }
        }
    };
}
