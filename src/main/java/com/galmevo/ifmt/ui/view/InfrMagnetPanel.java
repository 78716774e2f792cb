/*
 * Draws a round switch panel and the text in its centre. It draws, in order: two flat background
 * rings, an outer gradient arc, a soft dark fringe, a filled inner gradient disc, a thin white
 * rim, and the action and status text. The open/closed setters rebuild the arc paths so that a gap
 * of a set angle opens at the top, and the gradient-row setters choose the colours. None of the
 * setters redraws the view; refreshView or postRefreshView must follow. Sizes are dp values scaled
 * by density and sizeScale. The first draw shrinks them to fit the measured height, and all
 * geometry is centred on the origin because onDraw translates to the view centre.
 */
package com.galmevo.ifmt.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ifmt.R;

import java.lang.reflect.Method;

/**
 * 自定义红外磁力计控制面板
 */
public class InfrMagnetPanel extends View {

    private static final String TAG = "InfrMagnetPanel";
    private static final int SF_ALERT_MS_TIME = 10 * 1000;

    public InfrMagnetPanel(Context context) {
        super(context);
        init(context, null);
    }

    public InfrMagnetPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Only caches the width at full action size and changes the shared text paint size as a side
     * effect; the drawn size is refitted in drawCenterTxt.
     */
    public void setActionStr(String action) {
        mActionStr = action;
        mActionStrWidth = measureTxtWidth(mActionStr, mActionTextSize);
    }

    public String getActionStr() {
        return mActionStr;
    }

    /**
     * The cached width centres the left-aligned status text; a null or empty string gives 0.
     */
    public void setStatusStr(String status) {
        mStatusStr = status;
        mStatusStrWidth = measureTxtWidth(mStatusStr, mStatusTextSize);
    }

    public boolean isOuterClosed() {
        return isOuterClosed;
    }
    /**
     * Closed uses the 0.1° minimum gap and open uses a 74° gap at the top; the new path shows only
     * after an invalidate.
     */
    public void setOuterClosed(boolean outerClosed) {
        isOuterClosed = outerClosed;
        calculateOuterStroke(isOuterClosed ? 0f : 1f);
    }
    public boolean isInnerClosed() {
        return isInnerClosed;
    }
    /**
     * Besides the 90° gap, this also switches mInnerStatusColor between the close and open
     * colours.
     */
    public void setInnerClosed(boolean innerClosed) {
        isInnerClosed = innerClosed;
        calculateInnerStroke(isInnerClosed ? 0f : 1f);
    }

    /**
     * Chooses rows in the gradient tables: inner row 1 always, outer row 3 only when single and
     * on, otherwise row 4.
     */
    public void set2in1PanelShowStatus(boolean single, boolean on) {
        if (single) {
            mInnerWhich = 1;
            mOuterWhich = on ? 3 : 4;
        } else {
            mInnerWhich = 1;
            mOuterWhich = 4;
        }
    }
    /**
     * No bounds check; only 0 or 1 index mInnerColors, and other values throw during onDraw.
     */
    public void set2in1PanelInnerIndex(int which) {
        mInnerWhich = which;
    }

    public void refreshView() {
        invalidate();
    }

    /**
     * Posting puts the invalidate on the view's UI message queue, so callers need not be on that
     * thread.
     */
    public void postRefreshView() {
        post(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Size is read here, not in the constructor, because measured dimensions are zero until
        // layout has run.
        initIfNecessary();

        // 画底色
        canvas.drawColor(mBackgroudColor);

        // The save/restore pair keeps the centre translation from leaking into later drawing on
        // this canvas.
        canvas.save();
        canvas.translate(mWidth / 2, mHeight / 2);
        // 画内外圈背景
        drawBackgroudStroke(canvas);
        // 画外圈
        drawOuterStroke(canvas);
        // 画`内圈`阴影
        drawInnerShadow(canvas);
        // 画`内圈`
        drawInnerCircle(canvas);
        // 画中间的白色分割线
        drawCenterStroke(canvas);
        // 画中间的文案
        drawCenterTxt(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // 属性定义
    private String mActionStr;
    private String mStatusStr;
    private float mActionStrWidth;
    private float mStatusStrWidth;

    private Paint mFixCirclePaint;
    private Paint mInnerCirclePaint;
    private Paint mOuterCirclePaint;
    private Paint mShadowPaint;
    private Paint mCenterShadowPaint;
    private Paint mCenterStrokePaint;
    private TextPaint mTextPaint;
    private RectF mOuterStrokeRect;
    private Path mOuterStrokePath;
    private RectF mInnerStrokeRect;
    private Path mInnerStrokePath;
    private PathMeasure mOutPathMeasure;
    private PathMeasure mInnerPathMeasure;
    private float[] mPointPosition;

    /**
     * These dp defaults are overwritten in pixels by initOrRefreshSize during init.
     */
    private int mDrawAreaSize = 264;
    private int mCircleRadius = 85;
    private int mStrokeSize = 20;
    private int mShadowWidth = 6;

    private int mActionTextSize = 30;
    private int mStatusTextSize = 15;
    private int mPointRadius = 2;
    private int mBottomTxtMarginCenter = 24;

    private int mWidth, mHeight;
    private float sizeScale = 1f;
    private int mBackgroudColor = 0xFF28AAE4;
    private int mInnerBgColor = 0xFF6A93D1;
    private int mOuterBgColor = 0xFF2CBFEA;
    private int mInnerOpenColor   = 0xFFFF5EA2;
    private int mInnerCloseColor  = 0xFF684FE9;
    private int mInnerStatusColor = 0xFF684FE9;
    private int mCenterStrokeColor = 0xD9FFFFFF;
    private int[][] mInnerColors = new int[][]{
            {0xFFFE0970, 0xFFFF5667},
            {0xFF4A29A8, 0xFF8E1DFF}
    };
    private int[][] mOuterColors = new int[][]{
            {0xFFBFF79E, 0xFFF8FE38, 0xFFFFE228},
            {0xFF29ECFE, 0xFF99F0C5, 0xFFFFF38F},
            {0xFF28EDFF, 0xFFFDFF80, 0xFFFF71C7},
            {0xFFFF8451, 0xFFFD645C, 0xFFFF396A},
            {0xFF28EDFF, 0xFFFFFF7F, 0xFFFF70C7}
    };
    /**
     * Row indices into mInnerColors (0..1) and mOuterColors (0..4).
     */
    private int mInnerWhich = 0, mOuterWhich = 4;
    private int mOuterTopColor = 0xFF28EDFF, mOuterCenterColor = 0xFFFFFF7F, mOuterBottomColor = 0xFFFF70C7;
    private int mShadowColor = 0x20000000;// 阴影的颜色
    /**
     * Gap widths in degrees for the open states; closed states use minSweepAngle, giving a 359.9°
     * arc that reads as a full ring.
     */
    private float maxOutSweepAngle = 74f;
    private float maxInnerSweepAngle = 90f;
    private float minSweepAngle = 0.1f;

    private boolean mShowAlertStroke;// 是否显示告警线条
    private String mAlertMsg;
    private float mAlertMsgWidth;
    private Runnable mAlertClear;

    private boolean isOuterClosed, isInnerClosed;// 外开关、内开关的常开、常闭状态

    private void init(Context context, AttributeSet attrs) {
        // On devices reporting a smart bar, every size is drawn at 80%.
        if (hasSmartBar()) {
            sizeScale = 0.8f;
        }

        mFixCirclePaint = new Paint();
        mFixCirclePaint.setAntiAlias(true);
        mFixCirclePaint.setStyle(Paint.Style.STROKE);

        mCenterShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOuterCirclePaint = getStrokePaint();
        mInnerCirclePaint = getStrokePaint();
        mShadowPaint = getStrokePaint();
        mShadowPaint.setColor(mShadowColor);
        mCenterStrokePaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setStyle(Paint.Style.FILL);

        mOuterStrokeRect = new RectF();
        mOuterStrokePath = new Path();
        mInnerStrokeRect = new RectF();
        mInnerStrokePath = new Path();
        mOutPathMeasure = new PathMeasure();
        mInnerPathMeasure = new PathMeasure();
        mPointPosition = new float[2];

        // Must run after the paints, rects and path measures exist, since it configures all of
        // them.
        initOrRefreshSize();

        // Theme colours replace the field defaults for the page background and both background
        // rings.
        mBackgroudColor = context.getResources().getColor(R.color.comm_main);
        mOuterBgColor = ThemeManager.getColor(R.color.comm_main);
        mInnerBgColor = ThemeManager.getColor(R.color.comm_main_light);
    }

    private void initOrRefreshSize() {
        // Example: density 2 and sizeScale 1 give radius 170, stroke 40, shadow 12, draw area 528.
        float scale = getResources().getDisplayMetrics().density;
        scale *= sizeScale;// 根据屏幕分辨率缩放大小
        mDrawAreaSize = Math.round(scale * 264f);
        mCircleRadius = Math.round(scale * 85f);
        mStrokeSize = Math.round(scale * 20f);
        mShadowWidth = Math.round(scale * 6f);
        mActionTextSize = Math.round(scale * 30f);
        mStatusTextSize = Math.round(scale * 15f);
        mPointRadius = Math.round(scale * 2f);
        mBottomTxtMarginCenter = Math.round(scale * 24f);

        mFixCirclePaint.setStrokeWidth(mStrokeSize);
        mOuterCirclePaint.setStrokeWidth(mStrokeSize);
        mInnerCirclePaint.setStrokeWidth(mStrokeSize);
        // The shadow stroke is shadowWidth wider on each side, so drawing it under the same path
        // leaves a dark halo around the coloured stroke.
        mShadowPaint.setStrokeWidth(mStrokeSize + 2 * mShadowWidth);

        // The inner ring's centreline sits half a stroke outside the radius, so the ring spans
        // R..R+S; the outer ring lies one stroke further out. With R=170, S=40: inner 170..210,
        // outer 210..250.
        int r = mCircleRadius + mStrokeSize / 2;
        mInnerStrokeRect.set(-r, -r, r, r);
        r += mStrokeSize;
        mOuterStrokeRect.set(-r, -r, r, r);

        // Both paths return to the minimum gap, whatever open state was set before.
        setArcPathSweepAngle(mOuterStrokePath, mOuterStrokeRect, minSweepAngle);
        setArcPathSweepAngle(mInnerStrokePath, mInnerStrokeRect, minSweepAngle);
    }

    private Paint getStrokePaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        return paint;
    }

    private void setArcPathSweepAngle(Path path, RectF rectF, float sweepAngle) {
        path.reset();
        // Angles run clockwise from 3 o'clock, so -90 is 12 o'clock. A 74° gap gives start -53 and
        // sweep 286, ending at -127, which centres the gap on the top.
        path.addArc(rectF, -90 + sweepAngle / 2, 360 - sweepAngle);
        // 如果传入了mOuterStrokePath，那么需要对mOutPathMeasure重新设置path
        if (path == mOuterStrokePath) {
            mOutPathMeasure.setPath(mOuterStrokePath, false);
        } else if (path == mInnerStrokePath) {
            mInnerPathMeasure.setPath(mInnerStrokePath, false);
        }
    }

    private void initIfNecessary() {
        // Zero means not yet measured; a view measured at zero keeps retrying on each draw.
        if (mWidth != 0 && mHeight != 0) {
            return;
        }

        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        // If the draw area is taller than the view, sizeScale shrinks proportionally. For example,
        // area 792, height 600 and point radius 6 give a factor of 594/792 = 0.75.
        if (mDrawAreaSize > mHeight) {
            sizeScale *= (mHeight - mPointRadius) / (mDrawAreaSize * 1.0f);
            initOrRefreshSize();
            // The status width is re-measured at the new size; the action text needs no cache
            // because refitText sizes it at draw time.
            mStatusStrWidth = measureTxtWidth(mStatusStr, mStatusTextSize);
        }
        Log.d(TAG, "init view size, mWidth=" + mWidth + ", mHeight=" + mHeight + ", mDrawAreaSize=" + mDrawAreaSize);
    }

    private void drawBackgroudStroke(Canvas canvas) {
        // Full circles at the same radii as the arcs, so an arc's gap shows the background colour.
        int radius = mCircleRadius + mStrokeSize / 2;

        mFixCirclePaint.setColor(mInnerBgColor);
        canvas.drawCircle(0, 0, radius, mFixCirclePaint);

        radius += mStrokeSize;
        mFixCirclePaint.setColor(mOuterBgColor);
        canvas.drawCircle(0, 0, radius, mFixCirclePaint);
    }

    private void drawCenterTxt(Canvas canvas) {
        if (!TextUtils.isEmpty(mActionStr)) {
            // Alignment is restored because the status text below is positioned for left alignment
            // at -width/2.
            Paint.Align oldAlign = mTextPaint.getTextAlign();
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            // Sets the paint's text size as a side effect, and the drawText call that follows
            // relies on it.
            refitText(mActionStr, mCircleRadius * 2);
            // The baseline at y=0 puts the action text just above the centre.
            canvas.drawText(mActionStr, 0f, 0f, mTextPaint);
            mTextPaint.setTextAlign(oldAlign);
        }

        // With the alert flag set, mAlertMsg takes the status position and is centred by
        // mAlertMsgWidth, but it is drawn only when mStatusStr is non-empty.
        if (mShowAlertStroke) {
            if (!TextUtils.isEmpty(mStatusStr)) {
                mTextPaint.setTextSize(mStatusTextSize);
                // The baseline is the margin plus one text height below the centre.
                canvas.drawText(mAlertMsg, -mAlertMsgWidth / 2, mBottomTxtMarginCenter + mStatusTextSize, mTextPaint);
            }
        } else {
            if (!TextUtils.isEmpty(mStatusStr)) {
                mTextPaint.setTextSize(mStatusTextSize);
                canvas.drawText(mStatusStr, -mStatusStrWidth / 2, mBottomTxtMarginCenter + mStatusTextSize, mTextPaint);
            }
        }
    }

    /**
     * Binary search for the largest size no greater than mActionTextSize whose width stays under
     * the padded target; it stops when the bounds are within 0.5 px. minSize is the last size that
     * fit, or the floor of 10 if none did.
     */
    private void refitText(String text, int targetWidth) {
        if (targetWidth <= 0
                || text == null
                || text.length() == 0) {
            return;
        }

        int availableWidth = targetWidth - this.getPaddingLeft()
                - this.getPaddingRight();

        float srcSize = mActionTextSize;
        float minSize = 10; // 适应根据应用场景修改

        float maxSize = srcSize;
        float thresholdTextSize = 0.5f;// 越小拟合尺寸精度越高
        while (maxSize - minSize > thresholdTextSize) {
            float textSize = (minSize + maxSize) / 2;
            mTextPaint.setTextSize(textSize);
            float textWidth = mTextPaint.measureText(text);
            if (textWidth >= availableWidth) {
                maxSize = textSize; //缩小字号重新测试
            } else {
                minSize = textSize; //放大字号重新测试
            }
        }
        mTextPaint.setTextSize(minSize);
    }

    private void drawInnerStroke(Canvas canvas) {
        // The shadow halo goes down first so the coloured stroke covers its middle.
        mInnerCirclePaint.setColor(mInnerStatusColor);
        canvas.drawPath(mInnerStrokePath, mShadowPaint);
        canvas.drawPath(mInnerStrokePath, mInnerCirclePaint);
    }

    /**
     * Black is fully opaque up to two thirds of radius R+S+W, then fades to transparent at that
     * edge, and CLAMP keeps it clear beyond. The inner disc drawn next covers the centre, so only
     * a fringe from R+S to R+S+W remains; with 170/40/12 that is 210..222.
     */
    private void drawInnerShadow(Canvas canvas) {
        mCenterShadowPaint.setShader(buildCenterStrokeShader());
        mCenterShadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPaint(mCenterShadowPaint);
    }

    private void drawInnerCircle(Canvas canvas) {
        mInnerCirclePaint.setShader(buildInnerShader(mInnerWhich));
        mInnerCirclePaint.setStyle(Paint.Style.FILL);
        // The disc reaches the border between the two rings, fully hiding the inner background
        // ring.
        canvas.drawCircle(0, 0, mCircleRadius + mStrokeSize, mInnerCirclePaint);
    }

    private void drawCenterStroke(Canvas canvas) {
        mCenterStrokePaint.setColor(mCenterStrokeColor);
        mCenterStrokePaint.setStrokeWidth(mShadowWidth);
        // Centred at R+S-W/2+1, the band spans about R+S-W+1..R+S+1; with 170/40/12 that is
        // 199..211, a white rim on the disc's edge.
        canvas.drawCircle(0, 0, mCircleRadius + mStrokeSize - mShadowWidth / 2 + 1, mCenterStrokePaint);
    }

    private void drawOuterStroke(Canvas canvas) {
        mOuterCirclePaint.setShader(buildOuterShader(mOuterWhich));
        // Halo first, then the gradient arc over it, as for the inner stroke.
        canvas.drawPath(mOuterStrokePath, mShadowPaint);
        canvas.drawPath(mOuterStrokePath, mOuterCirclePaint);
    }

    private void drawArcPoint(Canvas canvas, PathMeasure measure) {
        // Marks the path's start and end with small dots in the white text paint.
        measure.getPosTan(0, mPointPosition, null);
        canvas.drawCircle(mPointPosition[0], mPointPosition[1], mPointRadius, mTextPaint);
        measure.getPosTan(measure.getLength(), mPointPosition, null);
        canvas.drawCircle(mPointPosition[0], mPointPosition[1], mPointRadius, mTextPaint);
    }

    private Shader buildInnerShader(int which) {
        int startColor = mInnerColors[which][0], endColor = mInnerColors[which][1];
        return new LinearGradient(
                0, -mCircleRadius - mStrokeSize, 0, mCircleRadius + mStrokeSize,
                startColor,endColor, Shader.TileMode.CLAMP
        );
    }

    private Shader buildOuterShader(int which) {
        int startColor = mOuterColors[which][0], centerColor = mOuterColors[which][1], endColor = mOuterColors[which][2];
        // Five evenly spaced stops, mirrored, so 0° and 360° share a colour and no seam appears.
        // The -90° rotation moves the start to the top, putting the end colour at the bottom and
        // the centre colour at both sides.
        int[] mColors = new int[]{
                startColor, centerColor, endColor, centerColor, startColor
        };
        Shader s = new SweepGradient(0, 0, mColors, null);
        Matrix lm = new Matrix();
        lm.postRotate(-90f, 0, 0);
        s.setLocalMatrix(lm);
        return s;
    }
    private Shader buildCenterStrokeShader() {
        return new RadialGradient(0, 0, mCircleRadius + mStrokeSize + mShadowWidth,
                new int[]{0xFF000000, 0xFF000000, 0xFF000000, 0x00000000},
                null, Shader.TileMode.CLAMP);
    }

    private float measureTxtWidth(String msg, int txtSize) {
        // Returns 0 without touching the paint size for null or empty text.
        if (TextUtils.isEmpty(msg)) {
            return 0;
        }

        mTextPaint.setTextSize(txtSize);
        float width = mTextPaint.measureText(msg);

        return width;
    }

    private void calculateInnerStroke(float fraction) {
        // Any nonzero fraction becomes 1, so callers get exactly one of the two end states.
        fraction = (fraction == 0 ? 0 : 1);
        // Fraction 0 gives the close colour, and fraction 1 gives the open colour.
        mInnerStatusColor = evaluate(fraction, mInnerCloseColor, mInnerOpenColor);

        float innerSweepAngle = (fraction == 1 ? maxInnerSweepAngle : minSweepAngle);
        setArcPathSweepAngle(mInnerStrokePath, mInnerStrokeRect, innerSweepAngle);
    }

    private void calculateOuterStroke(float fraction) {
        fraction = (fraction == 0 ? 0 : 1);

        float outSweepAngle = (fraction == 1 ? maxOutSweepAngle : minSweepAngle);
        setArcPathSweepAngle(mOuterStrokePath, mOuterStrokeRect, outSweepAngle);
    }

    private boolean hasSmartBar() {
        try {
            // Looks up a static hasSmartBar on Build by reflection. If that fails, only device
            // name mx2 returns true, and every other device returns false.
            Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
            return ((Boolean) method.invoke(null)).booleanValue();
        } catch (Exception e) {
            if (Build.DEVICE.equals("mx2")) {
                return true;
            } else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
                return false;
            }
        }

        return false;
    }

    private int evaluate(float fraction, int startValue, int endValue) {
        // Interpolates each ARGB channel linearly. Addition binds tighter than shift, so each
        // channel's sum is shifted into place. For red from 0x68 to 0xFF at 0.5: 104 + (int)(75.5)
        // = 179.
        int startA = (startValue >> 24) & 0xff;
        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;

        int endA = (endValue >> 24) & 0xff;
        int endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff;
        int endB = endValue & 0xff;

        return (startA + (int)(fraction * (endA - startA)) << 24)
                | (startR + (int)(fraction * (endR - startR)) << 16)
                | (startG + (int)(fraction * (endG - startG)) << 8)
                | (startB + (int)(fraction * (endB - startB)));
    }
}
