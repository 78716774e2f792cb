/*
 * Draws a touch control made of a filled centre circle that holds either a scaled bitmap or text,
 * with an optional small circle and icon in the top-right corner and optional horizontal lines
 * running from the circle to the left and right edges. onMeasure records the size the parent
 * offers and derives the radii and text size from the shorter side. onDraw then moves the origin
 * to the view centre, so every drawing helper and hit test works in centre-relative coordinates.
 * Bitmaps are decoded from resources and rescaled lazily while drawing, and stay cached until
 * their width no longer matches the current radius or a setter clears them. On ACTION_UP the
 * top-right region is tested before the centre, and the listener's return value decides whether
 * the event is consumed.
 */
package com.galmevo.lnkg.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 自定义圆形重叠按钮
 *
 */

public class LnkgCircleDoubleSeltView extends View {

    // 基本画笔
    private Paint mLinePaint;
    /**
     * The fill colour is reset on every draw from the selected or normal colour, so the grey set
     * in init is never what appears.
     */
    private Paint mCenterPaint;
    /**
     * Draws the centre text, and also the centre bitmap tinted through a colour filter.
     */
    private Paint mCenterTextPaint;
    private Paint mTopRightPaint;

    // 控件宽高
    private int mViewWidth;
    /**
     * Set in onMeasure and read by drawing and hit testing; both stay 0 until the first measure
     * pass.
     */
    private int mViewHeight;

    // 画笔颜色
    private int mLineColor;
    private int mCenterNormalColor;
    private int mCenterSelectedColor;
    private int mTopRightNormalColor;
    private int mTopRightSelectedColor;

    // 画笔宽高值
    private float mCenterCircleRadius;
    /**
     * Derived in initView from the shorter side: a 200-pixel side gives a centre radius of 76, a
     * top-right radius of 20 and a text size of 48.
     */
    private float mTopRightCircleRadius;
    private float mCenterTextSize;

    private String mCenterText;
    private @ColorInt int mCenterTextColor;
    private @DrawableRes int mTopRightNormalImg;
    private @DrawableRes int mTopRightSelectedImg;
    private @DrawableRes int mCenterBitmapRes;

    /**
     * Cache of the scaled centre image; null makes the next draw decode and scale it again.
     */
    private Bitmap mCenterBitmap = null;
    private Bitmap mTopRightNormalBitmap;
    private Bitmap mTopRightSelectedBitmap;

    /**
     * Selection changes only colours and the top-right icon; the selection setters invalidate, so
     * the change is redrawn at once.
     */
    private boolean mIsCenterSelected;
    private boolean mIsTopRightSelected;

    /**
     * Gates both drawing of the top-right circle and its hit test.
     */
    private boolean mIsShowTopRight;

    public boolean mIsShowLeftLine;
    public boolean mIsShowRightLine;

    // 双押按钮点击相应观察者
    private OnDoubleSelectClickListener mOnSelAddClickListener;

    /**
     * Every constructor calls init, so the paints exist before the first measure or draw.
     */
    public LnkgCircleDoubleSeltView(Context context) {
        super(context);
        init();
    }

    public LnkgCircleDoubleSeltView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LnkgCircleDoubleSeltView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Both branches take the spec size, so the view fills whatever size is offered in any
        // mode.
        if (specModeWidth == MeasureSpec.EXACTLY) {// match_parent , accurate
            mViewWidth = specSizeWidth;
        } else {
            // Outside EXACTLY mode this uses the size offered by the parent.
            mViewWidth = specSizeWidth;
        }
        if (specModeHeight == MeasureSpec.EXACTLY) {
            mViewHeight = specSizeHeight;
        } else {
            mViewHeight = specSizeHeight;
        }
        setMeasuredDimension(mViewWidth, mViewHeight);
        // Radii are recomputed on every measure pass; initView keeps the old values when a side is
        // zero or negative.
        initView(mViewWidth, mViewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Integer division, so a 201-pixel width puts the centre at x = 100.
        canvas.translate(mViewWidth / 2, mViewHeight / 2);
        drawCenterCircle(canvas);
        // The top-right circle is drawn after the centre circle, so it paints over any overlap.
        if (mIsShowTopRight) {
            drawTopRightCircle(canvas);
        }
        if (mIsShowLeftLine) {
            drawLeftLine(canvas);
        }
        if (mIsShowRightLine) {
            drawRightLine(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN is consumed so the gesture continues; only ACTION_UP is acted on.
        int action = event.getActionMasked();
        // Coordinates are in view space; the hit tests subtract half the view size to compare them
        // with the centre-relative geometry.
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Consuming ACTION_DOWN is what makes the view receive the later ACTION_UP.
                return true;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                return onTouchUp(x, y);
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // ACTION_MOVE, ACTION_CANCEL and any other action are not consumed.
        return false;
    }

    /**
     * 抬起事件处理
     * @param x 横坐标
     * @param y 纵坐标
     * @return 是否处理当前事件
     */
    private boolean onTouchUp(int x, int y) {
        // The top-right test runs first; with no listener set, neither region consumes the touch.
        if (mOnSelAddClickListener != null && isClickTopRight(x, y)) {
            return mOnSelAddClickListener.onTopRightClick(this);
        }
        if  (mOnSelAddClickListener != null && isClickCenter(x, y)) {
            return mOnSelAddClickListener.onCenterClick(this);
        }
        return false;
    }

    /**
     * 点击中心
     * @param x 横坐标
     * @param y 纵坐标
     * @return 是否中心点击事件
     */
    private boolean isClickCenter(int x, int y) {
        // The test uses the circle's bounding square, not the circle itself: with radius 76, an
        // offset of (70, 70), about 99 pixels from the centre, still counts as a centre click.
        int ox = x - mViewWidth / 2;
        int oy = y - mViewHeight / 2;
        return ox > -mCenterCircleRadius &&
                ox < mCenterCircleRadius &&
                oy > -mCenterCircleRadius &&
                oy < mCenterCircleRadius;
    }

    /**
     * 是否右顶点击
     * @param x 横坐标
     * @param y 纵坐标
     * @return 是否有效的右顶点击
     */
    private boolean isClickTopRight(int x, int y) {
        // 是否显示右顶放大按钮
        if (!mIsShowTopRight) {
            return false;
        }
        int ox = x - mViewWidth / 2;
        int oy = y - mViewHeight / 2;
        // 落在中心圆内的点击不算右顶点击
        double centDis = Math.sqrt(ox * ox + oy * oy);
        // Points inside the centre circle go to the centre, even where they fall inside the
        // top-right square.
        if (centDis <= mCenterCircleRadius) {
            return false;
        }
        // 右上角 4 倍右顶圆半径范围内视为右顶点击
        return ox > mViewWidth/2 - mTopRightCircleRadius*4 && oy < -(mViewHeight/2) + mTopRightCircleRadius*4;
    }

    /**
     * 初始化
     */
    private void init() {
        // Only the paint styles set here persist; drawing code overwrites the colours from fields,
        // and an unset int colour field is 0, which is fully transparent.
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(Color.GRAY);

        mCenterPaint = new Paint();
        mCenterPaint.setAntiAlias(true);
        mCenterPaint.setStyle(Paint.Style.FILL);
        mCenterPaint.setColor(Color.GRAY);

        mCenterTextPaint = new Paint();
        mCenterTextPaint.setAntiAlias(true);

        mTopRightPaint = new Paint();
        mTopRightPaint.setAntiAlias(true);
        mTopRightPaint.setStyle(Paint.Style.FILL);
        mTopRightPaint.setColor(Color.GRAY);
    }

    /**
     * 初始化View
     * @param w 横向宽度
     * @param h 纵向高度
     */
    private void initView(int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // Using the shorter side keeps the circles inside a non-square view.
        final int REF_EDG = Math.min(w, h);
        mCenterCircleRadius = REF_EDG * 0.38f;
        mCenterTextSize = REF_EDG * 0.24f;
        mTopRightCircleRadius = REF_EDG * 0.1f;
        // The stroke width comes from a theme dimension rather than from the view size.
        mLinePaint.setStrokeWidth(ThemeManager.getDimens(R.dimen.fmwk_dimen_2));
    }

    /**
     * 画中心圆
     * @param canvas 画布
     */
    private void drawCenterCircle(Canvas canvas) {
        canvas.save();

        // 画中心圆
        if (mIsCenterSelected) {
            mCenterPaint.setColor(mCenterSelectedColor);
        } else {
            mCenterPaint.setColor(mCenterNormalColor);
        }
        canvas.drawCircle(0, 0, mCenterCircleRadius, mCenterPaint);

        // 加载图片
        if (mCenterBitmapRes != 0 && (mCenterBitmap == null
                || mCenterBitmap.getWidth() != (int)(mCenterCircleRadius* 0.8f))) {
            final int IMG_EDG = (int)(mCenterCircleRadius* 0.8f);
            mCenterBitmap = zoomImage(readBitmap(mCenterBitmapRes), IMG_EDG, IMG_EDG);
        }
        // 优先画图片
        if (mCenterBitmapRes != 0 && mCenterBitmap != null) {
            final int IMG_EDG = (int)(mCenterCircleRadius* 0.8f);
            // SRC_ATOP replaces the colour of the image's opaque pixels with the text colour while
            // keeping its alpha.
            mCenterTextPaint.setColorFilter(new PorterDuffColorFilter(mCenterTextColor, PorterDuff.Mode.SRC_ATOP));
            // Offsetting by half the edge centres the image: a 60-pixel image is drawn from (-30,
            // -30).
            canvas.drawBitmap(mCenterBitmap, -IMG_EDG/2, -IMG_EDG/2, mCenterTextPaint);
        } else   // 再画文本
        {
            mCenterTextPaint.setColor(mCenterTextColor);
            mCenterTextPaint.setTextSize(mCenterTextSize);
            float strLen = mCenterTextPaint.measureText(mCenterText);
            // Starting at minus half the measured width centres the text horizontally; a baseline
            // at half the text size puts it roughly in the middle vertically.
            canvas.drawText(mCenterText, -strLen / 2, mCenterTextPaint.getTextSize() / 2, mCenterTextPaint);
        }

        canvas.restore();
    }

    /**
     * 画右顶圆
     * @param canvas 画布
     */
    private void drawTopRightCircle(Canvas canvas) {
        canvas.save();
        if (mIsTopRightSelected) {
            mTopRightPaint.setColor(mTopRightSelectedColor);
        } else {
            mTopRightPaint.setColor(mTopRightNormalColor);
        }

        // The circle is inset by its radius so it touches the top and right edges: for 200x200
        // with r = 20 its centre is at (80, -80).
        canvas.drawCircle(mViewWidth / 2 - mTopRightCircleRadius, -mViewHeight / 2 + mTopRightCircleRadius,
                mTopRightCircleRadius, mTopRightPaint);

        // 加载右顶图片
        if (mIsTopRightSelected) {
            // Each state keeps its own cached icon scaled to the diameter, (int)(2r) = 40 here,
            // and rebuilds it when that size changes.
            if ((mTopRightSelectedBitmap == null || mTopRightSelectedBitmap.getWidth() != (int)(mTopRightCircleRadius * 2)) && mTopRightSelectedImg != 0) {
                mTopRightSelectedBitmap = zoomImage(readBitmap(mTopRightSelectedImg), (int)(mTopRightCircleRadius * 2), (int)(mTopRightCircleRadius * 2));
            }
            if (mTopRightSelectedBitmap != null) {
                // The icon's top-left is at (w/2 - 2r, -h/2), so it covers the circle's bounding
                // square: (60, -100) to (100, -60) in the example.
                canvas.drawBitmap(mTopRightSelectedBitmap, mViewWidth / 2 - mTopRightCircleRadius * 2, -mViewHeight / 2, mTopRightPaint);
            }
        } else {
            if ((mTopRightNormalBitmap == null || mTopRightNormalBitmap.getWidth() != (int)(mTopRightCircleRadius * 2)) && mTopRightNormalImg != 0) {
                mTopRightNormalBitmap = zoomImage(readBitmap(mTopRightNormalImg), (int)(mTopRightCircleRadius * 2), (int)(mTopRightCircleRadius * 2));
            }
            if (mTopRightNormalBitmap != null) {
                canvas.drawBitmap(mTopRightNormalBitmap, mViewWidth / 2 - mTopRightCircleRadius * 2, -mViewHeight / 2, mTopRightPaint);
            }
        }
        canvas.restore();
    }

    /**
     * 画左侧线
     * @param canvas 画布
     */
    private void drawLeftLine(Canvas canvas) {
        canvas.save();
        mLinePaint.setColor(mLineColor);
        // The line runs from the circle's left edge to the view's left edge, for example from
        // (-76, 0) to (-100, 0).
        canvas.drawLine(-mCenterCircleRadius, 0, -mViewWidth / 2, 0, mLinePaint);
        canvas.restore();
    }

    /**
     * 画右侧线
     * @param canvas 画布
     */
    private void drawRightLine(Canvas canvas) {
        canvas.save();
        mLinePaint.setColor(mLineColor);
        canvas.drawLine(mCenterCircleRadius, 0, mViewWidth / 2, 0, mLinePaint);
        canvas.restore();
    }

    public void setCenterNormalColor(int centerNormalColor) {
        this.mCenterNormalColor = centerNormalColor;
    }

    public void setCenterSelectedColor(int centerSelectedColor) {
        this.mCenterSelectedColor = centerSelectedColor;
    }

    public void setLineColor(int lineColor) {
        this.mLineColor = lineColor;
    }

    /**
     * Clearing the cache forces a reload on the next draw; this setter does not invalidate, so the
     * new image appears only when the view is next redrawn.
     */
    public void setCenterBitmapRes(@DrawableRes int centerBitmapRes) {
        this.mCenterBitmapRes = centerBitmapRes;
        this.mCenterBitmap = null;
    }

    public void setCenterText(String centerText) {
        this.mCenterText = centerText;
    }

    public void setCenterTextColor(@ColorInt int centerTextColor) {
        this.mCenterTextColor = centerTextColor;
    }

    public void setTopRightNormalColor(@ColorInt int topRightNormalColor) {
        this.mTopRightNormalColor = topRightNormalColor;
    }

    public void setTopRightSelectedColor(@ColorInt int topRightSelectedColor) {
        this.mTopRightSelectedColor = topRightSelectedColor;
    }

    public void setTopRightNormalImg(@DrawableRes int topRightNormalImg) {
        this.mTopRightNormalImg = topRightNormalImg;
        this.mTopRightNormalBitmap = null;
    }

    public void setTopRightSelectedImg(@DrawableRes int topRightSelectedImg) {
        this.mTopRightSelectedImg = topRightSelectedImg;
        this.mTopRightSelectedBitmap = null;
    }

    public void setCenterSelected(boolean centerSelected) {
        this.mIsCenterSelected = centerSelected;
        invalidate();
    }

    public boolean isCenterSelected() {
        return mIsCenterSelected;
    }

    public void setTopRightSelected(boolean isTopRightSelected) {
        this.mIsTopRightSelected = isTopRightSelected;
        invalidate();
    }

    public boolean isTopRightSelected() {
        return mIsTopRightSelected;
    }

    /**
     * The hit test changes at once, but drawing changes only at the next redraw, because no
     * invalidate is called here.
     */
    public void setTopRightVisible(boolean visible) {
        mIsShowTopRight = visible;
    }

    public void setLeftLineVisible(boolean visible) {
        mIsShowLeftLine = visible;
    }

    public void setRightLineVisible(boolean visible) {
        mIsShowRightLine = visible;
    }

    public void setOnDoubleSelectClickListener(OnDoubleSelectClickListener onSelAddClickListener) {
        this.mOnSelAddClickListener = onSelAddClickListener;
    }

    /**
     * 根据图片资源获取图片
     * @param drawableRes 图片资源
     * @return 位图
     */
    private Bitmap readBitmap(int drawableRes) {
        // A resource id of 0 means no image, and callers treat the null result as no bitmap.
        if (drawableRes == 0) {
            return null;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // ARGB_8888 keeps the alpha channel, so transparent pixels in the resource are preserved.
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // The stream is closed in finally even if decoding throws; a failure while closing is
        // ignored.
        InputStream is = ThemeManager.getResources().openRawResource(drawableRes);
        try {
            // decodeStream can return null for undecodable data, and zoomImage passes that on as
            // null.
            return BitmapFactory.decodeStream(is,null,opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }


    /**
     * 缩放图片
     * @param bgImage 图片
     * @param newWidth 新宽度
     * @param newHeight 新高度
     * @return 位图
     */
    private Bitmap zoomImage(Bitmap bgImage, int newWidth, int newHeight) {
        // A missing or empty source, or a non-positive target height, yields null instead of
        // throwing.
        if (bgImage == null || bgImage.getWidth() <= 0 || bgImage.getHeight() <= 0 || newHeight <= 0) {
            return null;
        }
        int width = bgImage.getWidth();
        int height = bgImage.getHeight();
        Matrix matrix = new Matrix();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        matrix.setScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newBitmap = Bitmap.createBitmap(bgImage, 0, 0, width, height,
                matrix, true);
        return newBitmap;
    }

    /**
     * 双押按钮点击相应观察者
     */
    public interface OnDoubleSelectClickListener {
        /**
         * 中心点击相应事件
         * @param view 控件对象
         * @return 是否处理当前事件
         */
        boolean onCenterClick(View view);

        /**
         * 右顶点击相应事件
         * @param view 控件对象
         * @return 是否处理当前事件
         */
        boolean onTopRightClick(View view);
    }
}
