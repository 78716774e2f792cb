/*
 * Reports the drawable's on-screen rectangle, telling the matrix listener only when it changes,
 * and turns a touch ending within the touch slop of its start into a photo tap at 0-1 fractions of
 * that rectangle; unlike the PhotoView library it never zooms or drags the image, so the zoomable
 * flag is only stored.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Stand-in for the PhotoView library's attacher (uk.co.senab.photoview), which no package registry
 * serves. The image is placed by ImageView itself; this reports the displayed rect when it
 * changes and a tap on the image as fractions (0-1) of the image's width and height.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    private final ImageView mImageView;
    private final int mTouchSlop;
    private boolean mZoomable = true;
    private RectF mDisplayRect;
    private OnMatrixChangedListener mMatrixChangeListener;
    private OnPhotoTapListener mPhotoTapListener;
    private float mDownX;
    private float mDownY;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mTouchSlop = ViewConfiguration.get(imageView.getContext()).getScaledTouchSlop();
        imageView.setOnTouchListener(this);
    }

    public boolean canZoom() {
        return mZoomable;
    }

    public void setZoomable(boolean zoomable) {
        mZoomable = zoomable;
        update();
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        mMatrixChangeListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /** 重新计算图片显示区域, 变化时通知 */
    public void update() {
        RectF rect = getDisplayRect();
        if (rect != null && !rect.equals(mDisplayRect)) {
            mDisplayRect = rect;
            if (mMatrixChangeListener != null) {
                mMatrixChangeListener.onMatrixChanged(new RectF(rect));
            }
        }
    }

    /** 图片在控件中的显示区域, 无图片时为null */
    public RectF getDisplayRect() {
        Drawable drawable = mImageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(drawable.getBounds());
        Matrix matrix = mImageView.getImageMatrix();
        if (matrix != null) {
            matrix.mapRect(rect);
        }
        rect.offset(mImageView.getPaddingLeft(), mImageView.getPaddingTop());
        return rect;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.hypot(event.getX() - mDownX, event.getY() - mDownY) <= mTouchSlop) {
                    RectF rect = getDisplayRect();
                    if (rect != null && rect.contains(event.getX(), event.getY()) && mPhotoTapListener != null
                            && rect.width() > 0 && rect.height() > 0) {
                        mPhotoTapListener.onPhotoTap(v, (event.getX() - rect.left) / rect.width(),
                                (event.getY() - rect.top) / rect.height());
                    }
                }
                return true;
            default:
                return true;
        }
    }

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
