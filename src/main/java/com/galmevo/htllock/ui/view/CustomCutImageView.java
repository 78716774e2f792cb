/*
 * Avatar cropper built on an image view in matrix mode. Dragging moves the image by translating
 * its matrix. onDraw dims everything outside a centered circle and outlines it. doImageClip
 * renders the view into a bitmap the size of the square around that circle. The mDrawFrame flag
 * links drawing and clipping, so the mask and outline stay out of the cropped image.
 */
package com.galmevo.htllock.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 头像裁剪: 图片可拖动, 中间的圆框为裁剪区, {@link #doImageClip()} 取出框内的正方形图
 */
public class CustomCutImageView extends AppCompatImageView {
    // 裁剪框占较短边的比例
    private static final float CLIP_RATIO = 0.8f;

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMaskPath = new Path();
    private final PointF mLastTouch = new PointF();
    private boolean mDrawFrame = true;

    public CustomCutImageView(Context context) {
        this(context, null);
    }

    public CustomCutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Matrix scale type is what lets the matrix set in onTouchEvent actually move the image.
        setScaleType(ScaleType.MATRIX);
        mMaskPaint.setColor(0x99000000);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        // The frame is 2 dp wide, converted to pixels with the screen density.
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** 裁剪框, view 坐标 */
    private RectF clipRect() {
        // A square centered in the view, its side 80% of the shorter view side; a 1000 x 600 view
        // gives side 480, left 260 and top 60.
        float side = Math.min(getWidth(), getHeight()) * CLIP_RATIO;
        float left = (getWidth() - side) / 2;
        float top = (getHeight() - side) / 2;
        return new RectF(left, top, left + side, top + side);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stores the start point and returns true, so the following move events come to
                // this view.
                mLastTouch.set(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                // Copies the current matrix before changing it, because the view's own matrix is
                // not meant to be edited in place, then adds the distance moved since the last
                // point.
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postTranslate(event.getX() - mLastTouch.x, event.getY() - mLastTouch.y);
                setImageMatrix(matrix);
                // Moves the reference point forward, so each move event adds only its own step
                // rather than the distance from where the drag began.
                mLastTouch.set(event.getX(), event.getY());
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mDrawFrame || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF rect = clipRect();
        mMaskPath.reset();
        // With even-odd filling, the full-view rectangle plus the oval leaves the oval as a hole,
        // so only the area outside the circle is dimmed.
        mMaskPath.setFillType(Path.FillType.EVEN_ODD);
        mMaskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mMaskPath.addOval(rect, Path.Direction.CW);
        canvas.drawPath(mMaskPath, mMaskPaint);
        canvas.drawOval(rect, mFramePaint);
    }

    /**
     * @return 裁剪框内的图, view 未布局时为 null
     */
    public Bitmap doImageClip() {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        RectF rect = clipRect();
        // The bitmap is the clip square with its size cut down to whole pixels. Shifting the
        // canvas by the square's top-left corner draws that part of the view at the bitmap's
        // origin.
        Bitmap clip = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clip);
        canvas.translate(-rect.left, -rect.top);
        // The frame is turned off for this one draw so the mask and outline are left out of the
        // result, then turned back on for normal drawing. The square's corners outside the circle
        // still hold image content.
        mDrawFrame = false;
        draw(canvas);
        mDrawFrame = true;
        return clip;
    }
}
