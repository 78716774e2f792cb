/*
 * Draws a round selectable button centred in the view, with an optional small badge circle in the
 * top-right corner and optional horizontal lines running from the centre circle out to the left
 * and right edges. onMeasure records the size and derives every radius from the shorter side.
 * onDraw moves the canvas origin to the view centre, so all drawing uses centre-relative
 * coordinates. On touch-up the top-right area is tested first and then the centre, and the
 * listener's return value becomes the touch result. Bitmaps are decoded and scaled on first draw
 * and cached until their resource setter clears them.
 */
package com.galmevo.view.widget;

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

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

import java.io.IOException;
import java.io.InputStream;

public class CircleDoubleSelectView extends View {
    /**
     * View size recorded in onMeasure; used by both drawing and hit-testing, which must agree on
     * where the centre is.
     */
    private int mViewWidth;
    private int mViewHeight;
    private Paint mLinePaint;

    // 中心圆
    private int mCenterNormalColor;
    private int mCenterSelectedColor;
    /**
     * Set in initView to 0.38 of the shorter side; it sizes the circle, the centre hit area, the
     * line start points and the centre bitmap.
     */
    private float mCenterCircleRadius;
    private Paint mCenterPaint;
    @DrawableRes
    private int mCenterBitmapRes;
    /**
     * Cached scaled centre image, built on first draw at the radius of that moment; it keeps that
     * size until setCenterBitmapRes clears it.
     */
    private Bitmap mCenterBitmap = null;
    private float mCenterTextSize;
    private String mCenterText;
    private Paint mCenterTextPaint;
    @ColorInt
    private int mCenterTextColor;
    private boolean mIsCenterSelected;

    // 右上角圆
    private int mTopRightNormalColor;
    private int mTopRightSelectedColor;
    private int mTopRightNormalImg;
    private int mTopRightSelectedImg;
    /**
     * Normal and selected badge images are cached separately, so switching selection does not
     * decode again once both exist.
     */
    private Bitmap mTopRightNormalBitmap;
    private Bitmap mTopRightSelectedBitmap;
    /**
     * Set in initView to 0.1 of the shorter side; positions the badge against the top-right corner
     * and sizes its hit area.
     */
    private float mTopRightCircleRadius;
    private Paint mTopRightPaint;
    private boolean mIsShowTopRight;
    private boolean mIsTopRightSelected;

    // 左右线
    private int mLineColor;
    public boolean mIsShowLeftLine;
    public boolean mIsShowRightLine;

    private OnDoubleSelectClickListener mOnSelAddClickListener;

    public CircleDoubleSelectView(Context context) {
        super(context);
        init();
    }

    public CircleDoubleSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleDoubleSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // In AT_MOST or UNSPECIFIED mode the size falls back to getWidth()/getHeight(), the
        // previous layout's size, which is 0 before the first layout; initView then leaves the
        // radii as they were.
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

        setMeasuredDimension(mViewWidth, mViewHeight);
        // Runs after the size is stored so the radii follow each new measurement.
        initView(mViewWidth, mViewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // Integer halves: a 201x100 view puts the origin at (100, 50), and every draw helper works
        // from there.
        canvas.translate(mViewWidth / 2, mViewHeight / 2);
        // The centre circle is drawn first; the badge then paints over anything beneath it in the
        // corner.
        drawCenterCircle(canvas);
        if(mIsShowTopRight) {
            drawTopRightCircle(canvas);
        }

        if(mIsShowLeftLine) {
            drawLeftLine(canvas);
        }

        if(mIsShowRightLine) {
            drawRightLine(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP triggers a click; every other action falls through and returns false.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // Coordinates are truncated to ints and stay in view space; the hit tests subtract
                // the view centre themselves.
                return onTouchUp((int) event.getX(), (int) event.getY());
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }
        return false;
    }

    private boolean onTouchUp(int upX, int upY) {
        // The badge is tested before the centre, so a touch that satisfies both goes to the badge;
        // with no listener nothing fires and false is returned.
        if (mOnSelAddClickListener != null && isClickTopRight(upX, upY)) {
            return mOnSelAddClickListener.onTopRightClick(this);
        }
        else if (mOnSelAddClickListener != null && isClickCenter(upX, upY)) {
            return mOnSelAddClickListener.onCenterClick(this);
        }
        return false;
    }

    /**
     * Tests a square of side 2×radius around the view centre, with exclusive bounds. For 200x200
     * the radius is 76; a touch at (150,100) gives offX 50, inside (-76,76), so it counts.
     */
    private boolean isClickCenter(int upX, int upY) {
        int centerHalfX = mViewWidth / 2;
        int centerHalfY = mViewHeight / 2;
        float offX = upX - centerHalfX;
        float offY = upY - centerHalfY;
        if (offX > -mCenterCircleRadius && offX < mCenterCircleRadius && offY > -mCenterCircleRadius
                && offY < mCenterCircleRadius) {
            return true;
        }
        return false;
    }

    /**
     * Hidden badge never hits. Otherwise the touch must lie outside the centre circle's radius and
     * inside a corner square of side four badge radii. For 200x200 (badge radius 20), touch
     * (190,10): offX 90 > 20, offY -90 < -20, distance ≈127 > 76, so true.
     */
    private boolean isClickTopRight(int upX, int upY) {
        if (!mIsShowTopRight) {
            return false;
        }

        int centerHalfX = mViewWidth / 2;
        int centerHalfY = mViewHeight / 2;
        int offX = upX - centerHalfX;
        int offY = upY - centerHalfY;
        double dist = Math.sqrt(offX * offX + offY * offY);
        // 避免与中心圆的点击范围重合
        if (dist > mCenterCircleRadius && offX > mViewWidth / 2 - mTopRightCircleRadius * 4
                && offY < -mViewHeight / 2 + mTopRightCircleRadius * 4) {
            return true;
        }
        return false;
    }

    /**
     * Paints are created once here; their colours are overwritten on each draw from the current
     * fields.
     */
    private void init() {
        // 中间连接线
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(Color.GRAY);

        // 中心圆
        mCenterPaint = new Paint();
        mCenterPaint.setAntiAlias(true);
        mCenterPaint.setStyle(Paint.Style.FILL);
        mCenterPaint.setColor(Color.GRAY);
        mCenterTextPaint = new Paint();
        mCenterTextPaint.setAntiAlias(true);

        // 右上角的选中圆
        mTopRightPaint = new Paint();
        mTopRightPaint.setAntiAlias(true);
        mTopRightPaint.setStyle(Paint.Style.FILL);
        mTopRightPaint.setColor(Color.GRAY);
    }

    private void initView(int width, int height) {
        // Zero sizes, as in a first measure pass, are ignored so earlier radii remain.
        if (width <= 0 || height <= 0) {
            return;
        }

        // A 300x200 view gives min 200: centre radius 76, text size 48, badge radius 20.
        int min = Math.min(width, height);
        mCenterCircleRadius = min * 0.38f;
        mCenterTextSize = min * 0.24f;
        mTopRightCircleRadius = min * 0.1f;
        mLinePaint.setStrokeWidth(ThemeManager.getDimens(R.dimen.fmwk_dimen_2));
    }

    private void drawCenterCircle(Canvas canvas) {
        canvas.save();
        // The fill colour is chosen on every draw, so a selection change shows after the next
        // invalidate.
        if (mIsCenterSelected) {
            mCenterPaint.setColor(mCenterSelectedColor);
        } else {
            mCenterPaint.setColor(mCenterNormalColor);
        }
        canvas.drawCircle(0, 0, mCenterCircleRadius, mCenterPaint);
        // Decoded only once per resource: for radius 76 the image is scaled to a 60x60 square
        // (76×0.8 = 60.8, truncated).
        if (mCenterBitmapRes != 0 && mCenterBitmap == null) {
            int wh = (int) (mCenterCircleRadius * 0.8f);
            mCenterBitmap = zoomImage(readBitmap(getContext(), mCenterBitmapRes), wh, wh);
        }
        if (mCenterBitmapRes != 0 && mCenterBitmap != null) {
            float offset;
            int wh = (int) (mCenterCircleRadius * 0.8f);
            // Half the square's side, negated, centres the bitmap on the origin: 60 gives -30.
            offset = -wh / 2;
            // The text colour tints the image through a SRC_ATOP filter, so the icon follows the
            // same colour as the label.
            mCenterTextPaint.setColorFilter(new PorterDuffColorFilter(mCenterTextColor, PorterDuff.Mode.SRC_ATOP));
            canvas.drawBitmap(mCenterBitmap, offset, offset, mCenterTextPaint);
        } else {
            mCenterTextPaint.setColor(mCenterTextColor);
            mCenterTextPaint.setTextSize(mCenterTextSize);
            // With no image the label is centred horizontally by its measured width; a baseline at
            // half the text size (24 for size 48) places it near the vertical middle.
            float width = mCenterTextPaint.measureText(mCenterText);
            float offset = -width / 2;
            canvas.drawText(mCenterText, offset, mCenterTextPaint.getTextSize() / 2, mCenterTextPaint);
        }
        canvas.restore();
    }

    private void drawTopRightCircle(Canvas canvas) {
        canvas.save();
        if (mIsTopRightSelected) {
            mTopRightPaint.setColor(mTopRightSelectedColor);
        } else {
            mTopRightPaint.setColor(mTopRightNormalColor);
        }
        // The centre (w/2 − r, −h/2 + r) keeps the badge touching the top and right edges; for
        // 200x200 and r 20 that is (80, −80).
        canvas.drawCircle(mViewWidth / 2 - mTopRightCircleRadius, -mViewHeight / 2 + mTopRightCircleRadius,
                mTopRightCircleRadius, mTopRightPaint);
        if (mIsTopRightSelected) {
            if (mTopRightSelectedBitmap == null && mTopRightSelectedImg != 0) {
                // The image is scaled to the badge's 2r square and drawn from its top-left corner,
                // (w/2 − 2r, −h/2), so it covers the badge exactly.
                mTopRightSelectedBitmap = zoomImage(readBitmap(getContext(), mTopRightSelectedImg),
                        (int) (2 * mTopRightCircleRadius), (int) (2 * mTopRightCircleRadius));
            }
            if (mTopRightSelectedBitmap != null) {
                canvas.drawBitmap(mTopRightSelectedBitmap, mViewWidth / 2 - 2 * mTopRightCircleRadius, -mViewHeight / 2,
                        mTopRightPaint);
            }
        } else {
            if (mTopRightNormalBitmap == null && mTopRightNormalImg != 0) {
                mTopRightNormalBitmap = zoomImage(readBitmap(getContext(), mTopRightNormalImg),
                        (int) (2 * mTopRightCircleRadius), (int) (2 * mTopRightCircleRadius));
            }
            if (mTopRightNormalBitmap != null) {
                canvas.drawBitmap(mTopRightNormalBitmap, mViewWidth / 2 - 2 * mTopRightCircleRadius, -mViewHeight / 2,
                        mTopRightPaint);
            }
        }
        canvas.restore();
    }

    private void drawLeftLine(Canvas canvas) {
        canvas.save();
        mLinePaint.setColor(mLineColor);
        // Starts at the circle's edge and runs to the view's left edge along y = 0; for width 200
        // and radius 76 that is x −76 to −100.
        canvas.drawLine(-mCenterCircleRadius, 0, -mViewWidth / 2, 0, mLinePaint);
        canvas.restore();
    }

    private void drawRightLine(Canvas canvas) {
        canvas.save();
        mLinePaint.setColor(mLineColor);
        // Mirror of the left line, from x = radius to the right edge.
        canvas.drawLine(mCenterCircleRadius, 0, mViewWidth / 2, 0, mLinePaint);
        canvas.restore();
    }

    public void setCenterNormalColor(int centerNormalColor) {
        mCenterNormalColor = centerNormalColor;
    }

    public void setCenterSelectedColor(int centerSelectedColor) {
        mCenterSelectedColor = centerSelectedColor;
    }

    public void setLineColor(int lineColor) {
        mLineColor = lineColor;
    }

    /**
     * Clearing the cache makes the next draw decode the new resource; no redraw is requested here.
     */
    public void setCenterBitmapRes(@DrawableRes int centerBitmapRes) {
        mCenterBitmapRes = centerBitmapRes;
        mCenterBitmap = null;
    }

    public void setCenterText(String centerText) {
        mCenterText = centerText;
    }

    public void setCenterTextColor(@ColorInt int centerTextColor) {
        mCenterTextColor = centerTextColor;
    }

    public void setTopRightNormalColor(@ColorInt int topRightNormalColor) {
        mTopRightNormalColor = topRightNormalColor;
    }

    public void setTopRightSelectedColor(@ColorInt int topRightSelectedColor) {
        mTopRightSelectedColor = topRightSelectedColor;
    }

    public void setTopRightNormalImg(@DrawableRes int topRightNormalImg) {
        mTopRightNormalImg = topRightNormalImg;
        mTopRightNormalBitmap = null;
    }

    public void setTopRightSelectedImg(@DrawableRes int topRightSelectedImg) {
        mTopRightSelectedImg = topRightSelectedImg;
        mTopRightSelectedBitmap = null;
    }

    /**
     * Unlike the colour and visibility setters, the two selection setters request a redraw
     * themselves.
     */
    public void setCenterSelected(boolean centerSelected) {
        mIsCenterSelected = centerSelected;
        invalidate();
    }

    public boolean isCeneterSelected() {
        return mIsCenterSelected;
    }

    public void setTopRightSelected(boolean topRightSelected) {
        mIsTopRightSelected = topRightSelected;
        invalidate();
    }

    public boolean isTopRightSelected() {
        return mIsTopRightSelected;
    }

    /**
     * Also controls the badge hit test, so a hidden badge cannot be clicked.
     */
    public void setTopRightVisible(boolean isVisible) {
        mIsShowTopRight = isVisible;
    }

    public void setLeftLineVisible(boolean isVisible) {
        mIsShowLeftLine = isVisible;
    }

    public void setRightLineVisible(boolean isVisible) {
        mIsShowRightLine = isVisible;
    }

    public void setOnDoubleSelectClickListener(OnDoubleSelectClickListener listener) {
        mOnSelAddClickListener = listener;
    }

    /**
     * Resource id 0 yields null. RGB_565 uses two bytes per pixel and has no alpha channel. The
     * stream is closed in finally and a close failure is ignored; decodeStream returns null for
     * undecodable data.
     */
    private Bitmap readBitmap(Context context, int resId) {
        if (resId == 0) {
            return null;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * 把图片变成指定宽高的图片
     */
    private Bitmap zoomImage(Bitmap bitmap, int newWidth, int newHeight) {
        // Null or empty sources and a non-positive target height give null, which the draw helpers
        // treat as "no image".
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || newHeight <= 0) {
            return null;
        }
        // 获得图片的宽高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.setScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Each callback's return value is passed back as the result of onTouchEvent for that touch-up.
     */
    public interface OnDoubleSelectClickListener {
        /**
         * 中心按钮点击事件
         */
        boolean onCenterClick(View v);

        /**
         * 右上角按钮点击事件
         */
        boolean onTopRightClick(View v);
    }

}
