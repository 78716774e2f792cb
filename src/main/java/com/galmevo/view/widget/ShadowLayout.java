/*
 * Draws a blurred drop shadow under this layout's background and children. Setters store the
 * shadow settings and call resetShadow, which resets the padding and calls requestLayout; that
 * override flags the cached shadow as stale. onMeasure records the measured size in mBounds. When
 * shadowing is on and the flag is set, dispatchDraw renders the background and children offscreen,
 * takes their alpha, and redraws it blurred, tinted and offset into a cached bitmap. Each later
 * frame draws that bitmap first, then the real background and children over it. dispatchTouchEvent
 * can shrink the layout while it is pressed.
 */
package com.galmevo.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.Log;

/**
 * 一个为 View 或 ViewGroup 增加阴影的 Layout
 * 原理 ： 利用 canvas 的 BlurMaskFilter 先画一个模糊背景的 bitmap ,再把传入的 View 的绘制内容到 bitmap 上，用
 * 这个 bitmap 替换原先的内容重新绘制 。
 *
 */
public class ShadowLayout extends RelativeLayout {

    /**
     * The constructor reads these through getDimension, so they act as pixel values when the
     * attributes are absent.
     */
    private static final float DEFAULT_SHADOW_RADIUS = 30.0F;
    private static final float DEFAULT_SHADOW_DISTANCE = 15.0F;
    private static final float DEFAULT_SHADOW_ANGLE = 45.0F;
    private static final int DEFAULT_SHADOW_COLOR = 0xFF444444;
    /**
     * BlurMaskFilter rejects a radius of zero or less, so setShadowRadius never goes below this.
     */
    private static final float MIN_RADIUS = 0.1F;
    private static final int MAX_ALPHA = 255;
    private static final float MAX_ANGLE = 360.0F;
    private static final float MIN_ANGLE = 0.0F;

    // 阴影画笔
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {
        {
            // mPaint is also the hardware layer paint, and it draws the cached shadow bitmap;
            // setShadowRadius gives it its blur filter.
            setDither(true);
            setFilterBitmap(true);
        }
    };
    // 实际绘制需要的 canvas
    private final Canvas mCanvas = new Canvas();



    // 阴影颜色
    private int mShadowColor;
    // 阴影距离
    private float mShadowDistance;
    // 阴影模糊半径
    private float mShadowRadius;
    // 阴影水平方向偏移（dx）
    private float mShadowDx;
    // 阴影竖直方向偏移（dy）
    private float mShadowDy;
    // 阴影透明度
    private int mShadowAlpha;
    // 是否显示阴影
    private boolean mIsShadowed;
    // 自定义panding 值
    private float mPaddingLeft, mPaddingRight, mPaddingTop, mPaddingBottom;
    // 是否自定义 paddings
    private boolean mIsCustomPadding;

    // 缓存bitmap
    private Bitmap mBitmap;
    // 绘图block
    private final Rect mBounds = new Rect();
    // 是否需要刷新默认阴影bitmap
    private boolean mInvalidateShadow = true;

    // 背景drawable
    private Drawable mBgDrawable;
    // 背景渲染器
    private BitmapShader mBgBitmapShader;
    // 背景重画所需 paint
    private Paint mBgPaint;
    // 背景重画所需 rect
    private RectF mBgRectF;
    // touch 到 Layout 时候的缩放系数（0.0 - 1.0）的值,
    // 有效值是 0.0 以外的值,否则保持原尺寸
    private float mTouchScale;


    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        setWillNotDraw(false);
        // setWillNotDraw(false) lets the view's own draw pass run; the layer uses mPaint.
        setLayerType(LAYER_TYPE_HARDWARE, mPaint);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowLayout);
        try {
            // Each setter below runs in turn, and most of them call resetShadow, which sets
            // padding and requests layout.
            setIsShadowed(a.getBoolean(R.styleable.ShadowLayout_sl_shadowed, true));
            setShadowRadius(a.getDimension(R.styleable.ShadowLayout_sl_shadow_radius, DEFAULT_SHADOW_RADIUS));
            setShadowDistance(a.getDimension(R.styleable.ShadowLayout_sl_shadow_distance, DEFAULT_SHADOW_DISTANCE));
            setShadowColor(a.getColor(R.styleable.ShadowLayout_sl_shadow_color, DEFAULT_SHADOW_COLOR));
            setShadowDx(a.getDimension(R.styleable.ShadowLayout_sl_shadow_dx, 0));
            setShadowDy(a.getDimension(R.styleable.ShadowLayout_sl_shadow_dy, 0));
            setShadowBackground(a.getDrawable(R.styleable.ShadowLayout_sl_shadow_background));
            setTouchScale(a.getFloat(R.styleable.ShadowLayout_sl_shadow_touch_scale, 0));
            setPaddings(a.getBoolean(R.styleable.ShadowLayout_sl_shadow_padding_custom, false),
                    a.getDimension(R.styleable.ShadowLayout_sl_shadow_padding_left, 0),
                    a.getDimension(R.styleable.ShadowLayout_sl_shadow_padding_right, 0),
                    a.getDimension(R.styleable.ShadowLayout_sl_shadow_padding_top, 0),
                    a.getDimension(R.styleable.ShadowLayout_sl_shadow_padding_bottom, 0));
        } finally {
            a.recycle();
        }

        // A shadow color equal to the theme's transparent color turns the shadow off, whatever
        // sl_shadowed says.
        if (mShadowColor == ThemeManager.getColor(R.color.transparent)) {
            mIsShadowed = false;
        }
    }

    private void setPaddings(boolean custom, float l, float r, float t, float b) {
        mIsCustomPadding = custom;
        mPaddingLeft = l;
        mPaddingRight = r;
        mPaddingTop = t;
        mPaddingBottom = b;
    }

    /**
     * 设置touch时候的缩放系数
     * @param scale 0.0f - 1.0f
     */
    public void setTouchScale(float scale) {
        mTouchScale = scale;
    }

    /**
     * 设置背景图片，背景会被重绘，舍弃原背景图和背景色
     */
    public void setShadowBackground(Drawable drawable) {
        // This compares references. Clearing the shader makes resetRoundBgDrawable build a new one
        // for the new drawable.
        if (mBgDrawable != drawable) {
            mBgDrawable = drawable;
            mBgBitmapShader = null;
            mInvalidateShadow = true;
            postInvalidate();
        }
    }

    public void setShadowBackgroundColor(int color) {
        // Each call makes a new ColorDrawable, so it always passes the reference check in
        // setShadowBackground.
        setShadowBackground(new ColorDrawable(color));
    }

    /**
     * 获取是否显示阴影
     */
    public boolean isShadowed() {
        return mIsShadowed;
    }

    /**
     * 设置是否显示阴影
     */
    public void setIsShadowed(boolean isShadowed) {
        this.mIsShadowed = isShadowed;
        // This only redraws; it does not mark the cached shadow bitmap as stale.
        postInvalidate();
    }

    /**
     * 获取阴影距离屏幕的距离 ，默认是 {@link #DEFAULT_SHADOW_DISTANCE}
     */
    public float getShadowDistance() {
        return mShadowDistance;
    }

    /**
     * 设置阴影距离 屏幕的距离 ，默认是 {@link #DEFAULT_SHADOW_DISTANCE}
     */
    public void setShadowDistance(float dis) {
        this.mShadowDistance = dis;
        resetShadow();
    }

    /**
     * 获取阴影的模糊半径，默认是 {@link #DEFAULT_SHADOW_RADIUS}
     */
    public float getShadowRadius() {
        return mShadowRadius;
    }

    /**
     * 设置阴影模糊半径，默认是 {@link #DEFAULT_SHADOW_RADIUS}
     */
    public void setShadowRadius(float radius) {
        // A value such as -5 is clamped to 0.1.
        this.mShadowRadius = Math.max(MIN_RADIUS, radius);
        // In the layout editor, the blur filter and the padding update are both skipped.
        if (isInEditMode()) {
            return;
        }
        mPaint.setMaskFilter(new BlurMaskFilter(mShadowRadius, BlurMaskFilter.Blur.NORMAL));
        resetShadow();
    }

    /**
     * 获取阴影色值，默认是 {@link #DEFAULT_SHADOW_COLOR}
     */
    public int getShadowColor() {
        return mShadowColor;
    }

    /**
     * 设置阴影色值，默认是 {@link #DEFAULT_SHADOW_COLOR}
     */
    public void setShadowColor(int color) {
        this.mShadowColor = color;
        // The alpha is kept apart from the color so that adjustShadowAlpha can rebuild the color
        // with either this alpha or full alpha.
        this.mShadowAlpha = Color.alpha(color);
        resetShadow();
    }

    /**
     * 获取阴影在水平方向的偏移,默认：0
     */
    public float getShadowDx() {
        return mShadowDx;
    }

    /**
     * 获取阴影在竖直方向的偏移,默认：0
     */
    public float getShadowDy() {
        return mShadowDy;
    }

    /**
     * 设置阴影在水平方向的偏移,默认：0
     */
    public void setShadowDx(float dx) {
        mShadowDx = dx;
        resetShadow();
    }

    /**
     * 设置阴影在竖直方向的偏移,默认：0
     */
    public void setShadowDy(float dy) {
        mShadowDy = dy;
        resetShadow();
    }

    // 阴影设置改变后，重新计算 padding 的值
    private void resetShadow() {
        mShadowDx = getShadowDx();
        mShadowDy = getShadowDy();
        if (mIsCustomPadding) {
            setPadding((int) mPaddingLeft, (int) mPaddingTop, (int) mPaddingRight, (int) mPaddingBottom);
        } else {
            // With distance 15 and radius 30, every side gets 45 px. With 15.5 and 30.2, the sum
            // 45.7 is truncated to 45.
            int padding = (int) (mShadowDistance + mShadowRadius);
            setPadding(padding, padding, padding, padding);
        }
        // The requestLayout override sets mInvalidateShadow, so every setter that reaches this
        // point rebuilds the shadow on the next draw.
        requestLayout();
    }

    // 根据 outer 调整阴影色值
    private int adjustShadowAlpha(boolean outer) {
        // For color 0x80444444, outer=false gives alpha 128 with the same RGB. outer=true gives
        // 255, so the cached bitmap keeps its own per-pixel alpha.
        return Color.argb(outer ? MAX_ALPHA : mShadowAlpha, Color.red(mShadowColor),
                Color.green(mShadowColor), Color.blue(mShadowColor));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // mBounds fixes the size of the cached shadow bitmap in dispatchDraw.
        mBounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void requestLayout() {
        mInvalidateShadow = true;
        super.requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 无缩放比，直接分发触摸事件
        if (mTouchScale == 0) {
            // A scale of 0 turns touch scaling off.
            return super.dispatchTouchEvent(event);
        }

        // 获取触摸类型，做出响应的处理
        int action = event.getActionMasked();
        Log.Tools.d("shadow layout action=%d", action);
        switch (action) {
            // With mTouchScale 0.95, the layout shrinks to 95% about its pivot when a press
            // starts.
            case MotionEvent.ACTION_DOWN:
                setScaleX(mTouchScale);
                setScaleY(mTouchScale);
                break;
            case MotionEvent.ACTION_UP:
            // Any end of the gesture returns the layout to full size.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                setScaleX(1.0f);
                setScaleY(1.0f);
                break;
            case MotionEvent.ACTION_MOVE:
            default:
                break;
        }
        // Scaling never consumes the event; children still receive it.
        return super.dispatchTouchEvent(event);
    }

    private void resetRoundBgDrawable() {
        // Returning early keeps the previous rect and shader.
        if (getMeasuredHeight() == 0 || getMeasuredWidth() == 0 || mBgDrawable == null) {
            return;
        }
        // 宽度高度减去左右上下padding,取圆角矩形RectF
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a 300x200 layout with 45 px padding on every side gives the rect
        // (45,45)-(255,155), a 210x110 area.
        RectF rectF = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        // 尺寸变化时重新生成背景渲染器
        if (!rectF.equals(mBgRectF)) {
            // A change in size or padding invalidates the shader, because its scale depends on the
            // area.
            mBgBitmapShader = null;
        }
        mBgRectF = rectF;

        // 把图片裁剪位圆角图片,如果是渐变色暂时不处理,直接背景图作为底色
        if (mBgBitmapShader == null && mBgDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) mBgDrawable).getBitmap();

            // 根据目标view大小来缩放原图
            float scale = Math.max(width * 1.0f / bitmap.getWidth(), height * 1.0f / bitmap.getHeight());

            // Example: a 210x110 area and a 100x100 bitmap give max(2.1, 1.1) = 2.1. The image
            // then covers the area, and the round rect clips the overflow.
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // 原图按目标大小适当缩放
            mBgBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mBgBitmapShader.setLocalMatrix(matrix);
            mBgPaint.setShader(mBgBitmapShader);
        }
    }

    /**
     * Builds the shadow only when it is stale, then on every frame draws the cached shadow, then
     * the background and children.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 需要显示边框,绘制mBitmap
        if (mIsShadowed) {
            // 边框内容需要刷新,重新生成背景位图和阴影位图(背景作为背景图的前景图片存在)
            if (mInvalidateShadow) {
                resetRoundBgDrawable();
                if (mBounds.width() == 0 || mBounds.height() == 0) {
                    // A zero size gets a 1x1 placeholder. The flag stays set, so the build runs
                    // again on the next draw.
                    mBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
                } else {
                    // 重新生成bitmap,绘制阴影
                    mBitmap = Bitmap.createBitmap(mBounds.width(), mBounds.height(), Bitmap.Config.ARGB_8888);
                    mCanvas.setBitmap(mBitmap);
                    // The flag is cleared before drawing, so this bitmap is reused until the next
                    // requestLayout.
                    mInvalidateShadow = false;

                    // 绘制背景图
                    drawShadowBackground(mCanvas);

                    // 绘制原图,在背景图上面已经绘制完成,重新生成 bitmap
                    super.dispatchDraw(mCanvas);

                    // 提取刚才绘制完的 bitmap 的 alpha 通道，作为一个新的 bitmap 存放
                    Bitmap ret = mBitmap.extractAlpha();
                    // The canvas is cleared after the alpha is taken, so only the shadow drawn
                    // next remains in mBitmap.
                    mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // The alpha-only bitmap is drawn in the shadow color at its alpha. mPaint's
                    // blur filter softens its edges, and dx/dy move it.
                    mPaint.setColor(adjustShadowAlpha(false));

                    // 把内容绘制到刚才清空的 canvas 上
                    mCanvas.drawBitmap(ret, mShadowDx, mShadowDy, mPaint);

                    // The extracted alpha bitmap is only needed for this single draw.
                    ret.recycle();
                }
            }

            // 如果背景图已重新生成,作为前景图再绘制一次
            mPaint.setColor(adjustShadowAlpha(true));
            // The cached shadow is drawn at the origin, beneath the real content drawn below.
            if (mCanvas != null && mBitmap != null && !mBitmap.isRecycled()) {
                canvas.drawBitmap(mBitmap, 0, 0, mPaint);
            }
        }

        if (!mIsShadowed) {
            // When shadowed, the rect and shader are refreshed only during a rebuild; otherwise
            // they are refreshed here on every frame.
            resetRoundBgDrawable();
        }
        // The background and children are drawn live over the shadow, so the shadow shows only
        // where it falls outside or past them.
        drawShadowBackground(canvas);
        super.dispatchDraw(canvas);
    }

    // 绘制背景图
    private void drawShadowBackground(Canvas canvas) {
        // mBgRectF is set only by resetRoundBgDrawable.
        if (mBgRectF == null || mBgDrawable == null) {
            return;
        }
        // The corner radius reuses the shadow radius. A BitmapDrawable is drawn through the shader
        // built in resetRoundBgDrawable.
        if (mBgDrawable instanceof BitmapDrawable) {
            canvas.drawRoundRect(mBgRectF, mShadowRadius, mShadowRadius, mBgPaint);
        } else if (mBgDrawable instanceof ColorDrawable) {
            // mBgPaint is shared, so the color is set again before each draw.
            mBgPaint.setColor(((ColorDrawable) mBgDrawable).getColor());
            canvas.drawRoundRect(mBgRectF, mShadowRadius, mShadowRadius, mBgPaint);
        } else {
            // Any other drawable is stretched over the rect with square corners, using truncated
            // integer bounds.
            mBgDrawable.setBounds((int) mBgRectF.left, (int) mBgRectF.top, (int) mBgRectF.right, (int) mBgRectF.bottom);
            mBgDrawable.draw(canvas);
        }
    }
}
