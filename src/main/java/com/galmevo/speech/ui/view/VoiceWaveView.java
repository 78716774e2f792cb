/*
 * Draws a mirrored bar waveform that scrolls outward from the centre and redraws itself every 45
 * ms. Each onDraw shifts the stored left and right bars one stride further out and adds a new pair
 * beside the centre, sized from a random volume. Once a side holds mBarCount bars, it drops the
 * outermost pair. It then paints a centre bar and all stored bars with a vertical gradient.
 * setHasVolume switches heights between random values and the minimum stub, and setMaxVolume
 * scales the mapping from volume to height.
 */
package com.galmevo.speech.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.wukit.tools.system.SysUtils;

import java.util.LinkedList;
import java.util.Random;

/**
 * describe:音量波纹动画
 *
 */
public class VoiceWaveView extends View {
    /**
     * Sizes in dp, converted to pixels in init.
     */
    private static final int WAVE_BAR_W = 2;
    private static final int WAVE_BAR_SPACE = 6;
    /**
     * Delay in milliseconds before each frame requests the next one.
     */
    private static final int REFRESH_DELAY = 45;
    private static final int DEF_MAX_VOLUME = 100;
    /**
     * The end colours match and the middle one differs, so bars shade from one colour at top and
     * bottom to another at the centre line.
     */
    private static final int[] COLORS = {0xff1df4ff, 0xfffffe7f, 0xff1df4ff};

    private Paint mPaint;
    private int mBarWidth;
    private int mBarSpace;       // 起线间距
    private Shader mBarShader;
    private int mBarCount;
    private Random random;
    private int mCenterColor = 0xfffffe7f;
    private int mMaxVolume = DEF_MAX_VOLUME;
    private int mVolume;
    /**
     * When false, each new bar collapses to its minimum height of half a bar width.
     */
    private boolean mHasVolume;

    /**
     * Bars are ordered oldest first; index i in both lists forms one mirrored pair.
     */
    private LinkedList<Rect> mLeftBars;
    private LinkedList<Rect> mRightBars;

    public VoiceWaveView(Context context) {
        super(context);
        init(context);
    }

    public VoiceWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mBarSpace = SysUtils.Dimen.dp2px((float) WAVE_BAR_SPACE);
        mBarWidth = SysUtils.Dimen.dp2px((float) WAVE_BAR_W);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mCenterColor);

        random = new Random();
    }

    /**
     * Takes pixels directly, not dp. After the first frame has built the bar lists, mBarCount and
     * the existing bars keep the old spacing.
     */
    public void setBarSpace(int space){
        this.mBarSpace = space;
    }

    public void setBarWidth(int barWidth){
        this.mBarWidth = barWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int cx = getWidth() / 2;
        int cy = getHeight() / 2;

        // The shader and the bar count are fixed by the size at the first draw and are not
        // recomputed on a later resize.
        if (mBarShader == null) {
            mBarShader = new LinearGradient(cx, 0, cx, getHeight(), COLORS, null, Shader.TileMode.MIRROR);
        }

        if (mLeftBars == null) {
            // Counts the bars that fit in half the width: with cx 150, space 12 and width 4 px,
            // the stride is 16, giving 9 bars per side.
            mBarCount = cx / (mBarSpace + mBarWidth);
            mLeftBars = new LinkedList<Rect>();
            mRightBars = new LinkedList<Rect>();
        }

        // Moves every stored bar one stride away from the centre before the new pair is added, so
        // the pattern travels outward one slot per frame.
        for (int i = 0; i < mLeftBars.size(); i++) {
            Rect lr = mLeftBars.get(i);
            lr.set(lr.left - (mBarSpace + mBarWidth), lr.top, lr.right - (mBarSpace + mBarWidth), lr.bottom);
            Rect rr = mRightBars.get(i);
            rr.set(rr.left + (mBarSpace + mBarWidth), rr.top, rr.right + (mBarSpace + mBarWidth), rr.bottom);
        }

        // Integer halving: with an odd width such as 5, the centre bar spans cx-2..cx+2 and is 4
        // px wide.
        int mCenterBarL = cx - mBarWidth / 2;
        int mCenterBarR = cx + mBarWidth / 2;

        int radius = mBarWidth / 2;
        int top;
        int bottom;

        // Random values run 0..99 whatever mMaxVolume is, so with the default maximum a bar
        // reaches at most 99% of the half height.
        mVolume = mHasVolume ? random.nextInt(100) : 0;
        int h = volume2Height(mVolume);
        mVolume = 0;
        // Short bars are raised to half a bar width, so a silent frame still shows a small stub.
        if (h <= radius) {
            h = radius;
        }
        top = cy - h;
        bottom = cy + h;

        // The new pair sits one space outside the centre bar: the left bar ends mBarSpace before
        // the centre bar's left edge, and the right bar starts mBarSpace past its right edge.
        Rect lr = new Rect(mCenterBarL - (mBarWidth + mBarSpace), top, mCenterBarL - mBarSpace, bottom);
        Rect rr = new Rect(mCenterBarR + mBarSpace, top, mCenterBarR + mBarSpace + mBarWidth, bottom);

        // removeFirst drops the outermost, oldest bar; since one bar is added per frame, a side
        // never exceeds mBarCount.
        if (mLeftBars.size() == mBarCount) {
            mLeftBars.removeFirst();
        }
        mLeftBars.addLast(lr);

        if (mRightBars.size() == mBarCount) {
            mRightBars.removeFirst();
        }
        mRightBars.addLast(rr);

        mPaint.setShader(mBarShader);
        // The centre bar gets its own random height, picked independently of the new pair.
        mVolume = mHasVolume ? random.nextInt(100) : 0;
        int h1 = volume2Height(mVolume);
        mVolume = 0;
        if (h1 <= radius) {
            h1 = radius;
        }
        int top1 = cy - h1;
        int bottom1 = cy + h1;
        canvas.drawRect(mCenterBarL, top1, mCenterBarR, bottom1, mPaint);

        for (int i = 0; i < mLeftBars.size(); i++) {
            canvas.drawRect(mLeftBars.get(i), mPaint);
            canvas.drawRect(mRightBars.get(i), mPaint);
        }

        mPaint.setShader(null);
        // Schedules the next frame on every draw, so the view keeps animating for as long as it is
        // drawn.
        postInvalidateDelayed(REFRESH_DELAY);
    }

    /**
     * Maps a volume to half the bar's extent: volume 50 of max 100 in a 200 px tall view gives 50,
     * so the bar spans cy-50..cy+50.
     */
    private int volume2Height(int volume) {
        return(int) (((float)volume * 1.0f / mMaxVolume) * getHeight() / 2.0f);
    }

    /**
     * 设置最大音量值
     *
     * @param maxVolume 最大音量值
     */
    public void setMaxVolume(int maxVolume) {
        // Zero or negative values are ignored, which also keeps volume2Height from dividing by
        // zero.
        if (maxVolume > 0) {
            mMaxVolume = maxVolume;
        }
    }

    /**
     * 设置音量值
     *
     * @param volume 音量值
     */
    public void setVolume(int volume) {
        if (volume < 0) {
            volume = 0;
        }
        // Clamps the value to 0..mMaxVolume; onDraw assigns mVolume from its own random value
        // before each read.
        mVolume = volume > mMaxVolume ? mMaxVolume : volume;
    }

    /**
     * 设置是否有音量
     * @param hasVolume true表示有音量
     */
    public void setHasVolume(boolean hasVolume) {
        mHasVolume = hasVolume;
    }

}
