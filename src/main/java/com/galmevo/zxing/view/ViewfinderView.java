/*
 * Draws the scan overlay on top of the camera preview, using CameraManager's framing rect. Outside
 * the rect is a translucent mask; each corner gets a colored L; a line steps down through the
 * rect; an optional caption sits below it. Each onDraw schedules the next redraw of the rect 30 ms
 * later, so the line animates for as long as a framing rect exists. drawViewfinder sends the line
 * back to the top.
 */
package com.galmevo.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.zxing.camera.CameraManager;

/**
 * 扫描框: 框外半透明遮罩、四角、上下移动的扫描线和框下方的说明文字
 */
public final class ViewfinderView extends View {
    private static final long ANIMATION_DELAY = 30L;
    /**
     * ARGB black with alpha 0x60 (96 of 255), so the preview stays visible through the mask.
     */
    private static final int MASK_COLOR = 0x60000000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mCornerColor;
    private final int mCornerLength;
    private final int mCornerWidth;
    private final float mDescTextSize;
    private final float mDescMargin;
    /**
     * -1 lies above any frame.top, so the next draw places the line at the top.
     */
    private int mScanLineTop = -1;
    private String mScanDesc;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mCornerColor = ThemeManager.getColor(R.color.comm_main);
        mCornerLength = dp(20);
        mCornerWidth = dp(4);
        mDescTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());
        mDescMargin = dp(24);
    }

    private int dp(int value) {
        // The cast truncates toward zero: at density 3, dp(20) is 60 px and dp(4) is 12 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** 扫描框下方的说明文字 */
    public void setScanDesc(String desc) {
        mScanDesc = desc;
        invalidate();
    }

    /** 重新开始绘制扫描框 */
    public void drawViewfinder() {
        mScanLineTop = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.get();
        Rect frame = manager != null ? manager.getFramingRect() : null;
        // Without a framing rect nothing is drawn and no next frame is scheduled, so the animation
        // stops until the view is invalidated again.
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        // 框外遮罩
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(MASK_COLOR);
        // Four rects: full-width bands above and below the frame, and strips to its left and right
        // at the frame's height, so no area is shaded twice.
        canvas.drawRect(0, 0, width, frame.top, mPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
        canvas.drawRect(0, frame.bottom, width, height, mPaint);

        // 四角
        mPaint.setColor(mCornerColor);
        // Each corner is two bars, mCornerLength long and mCornerWidth thick, drawn inside the
        // frame edges.
        canvas.drawRect(frame.left, frame.top, frame.left + mCornerLength, frame.top + mCornerWidth, mPaint);
        canvas.drawRect(frame.left, frame.top, frame.left + mCornerWidth, frame.top + mCornerLength, mPaint);
        canvas.drawRect(frame.right - mCornerLength, frame.top, frame.right, frame.top + mCornerWidth, mPaint);
        canvas.drawRect(frame.right - mCornerWidth, frame.top, frame.right, frame.top + mCornerLength, mPaint);
        canvas.drawRect(frame.left, frame.bottom - mCornerWidth, frame.left + mCornerLength, frame.bottom, mPaint);
        canvas.drawRect(frame.left, frame.bottom - mCornerLength, frame.left + mCornerWidth, frame.bottom, mPaint);
        canvas.drawRect(frame.right - mCornerLength, frame.bottom - mCornerWidth, frame.right, frame.bottom, mPaint);
        canvas.drawRect(frame.right - mCornerWidth, frame.bottom - mCornerLength, frame.right, frame.bottom, mPaint);

        // 扫描线从上往下移动
        if (mScanLineTop < frame.top || mScanLineTop > frame.bottom - mCornerWidth) {
            mScanLineTop = frame.top;
        }
        // The line is half a corner width thick and inset by one corner width on each side.
        canvas.drawRect(frame.left + mCornerWidth, mScanLineTop, frame.right - mCornerWidth,
                mScanLineTop + mCornerWidth / 2f, mPaint);
        mScanLineTop += mCornerWidth;

        // 说明文字
        if (!TextUtils.isEmpty(mScanDesc)) {
            mPaint.setColor(0xFFFFFFFF);
            mPaint.setTextSize(mDescTextSize);
            mPaint.setTextAlign(Paint.Align.CENTER);
            // y is the text baseline, so adding the text size puts the caption's top roughly
            // mDescMargin below the frame.
            canvas.drawText(mScanDesc, width / 2f, frame.bottom + mDescMargin + mDescTextSize, mPaint);
        }

        // Only the frame rect is invalidated, because only the line moves; the mask and caption
        // lie outside it.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
