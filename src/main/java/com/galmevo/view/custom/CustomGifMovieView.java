/*
 * Plays a GIF resource in a loop, scaled to fit and centred. setMovieResource decodes the resource
 * into mMovie and restarts playback; onMeasure asks for the movie's own size; onDraw picks the
 * frame from the time elapsed since the first drawn frame and schedules the next frame while the
 * movie has a duration.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.support.annotation.RawRes;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * 循环播放GIF资源的控件, 图像居中按比例缩放到控件内
 */
public class CustomGifMovieView extends View {

    private Movie mMovie;
    private long mStartTime = 0;

    public CustomGifMovieView(Context context) {
        this(context, null);
    }

    public CustomGifMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** 设置GIF资源(raw或drawable中的.gif) */
    public void setMovieResource(@RawRes int resId) {
        // Cleared first, so a resource id of 0 or a failed decode leaves no movie and nothing is
        // drawn.
        mMovie = null;
        if (resId != 0) {
            InputStream is = getResources().openRawResource(resId);
            try {
                mMovie = Movie.decodeStream(is);
            } finally {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Resetting the start time makes the new movie play from its first frame at the next draw.
        mStartTime = 0;
        // The measured size follows the movie, so a new movie of another size needs a new layout.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a movie the view asks for 0×0, leaving the size to the parent's constraints.
        int w = mMovie == null ? 0 : mMovie.width();
        int h = mMovie == null ? 0 : mMovie.height();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // A start time of 0 marks "not yet started", so timing begins at the first drawn frame and
        // not at load time.
        if (mStartTime == 0) {
            mStartTime = now;
        }
        int duration = mMovie.duration();
        // Example: duration 1200 ms and 2500 ms elapsed give frame time 100, the loop's third
        // pass; a duration of 0 stays on the first frame.
        mMovie.setTime(duration > 0 ? (int) ((now - mStartTime) % duration) : 0);
        // Uses the smaller ratio so the whole movie fits; example: a 200×100 view and a 100×100
        // movie give scale 1 and a 50 px shift to the right.
        float scale = Math.min(getWidth() / (float) mMovie.width(), getHeight() / (float) mMovie.height());
        int save = canvas.save();
        canvas.translate((getWidth() - mMovie.width() * scale) / 2, (getHeight() - mMovie.height() * scale) / 2);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restoreToCount(save);
        // Only a movie with a duration asks for another frame, so a still image is drawn once and
        // stops.
        if (duration > 0) {
            postInvalidateOnAnimation();
        }
    }
}
