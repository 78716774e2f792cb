/*
 * Draws a rounded progress bar whose filled part is a gradient clipped at a pixel offset, with
 * optional tinted icons at both ends and two small sign drawables beside the fill edge, and lets
 * the user drag or tap to move that edge. All drawing follows mOffset: touch input moves it,
 * notifyProgress clamps it and maps it to an integer progress for the listener, and setProgress
 * maps the other way. Paints, shaders and rects are built lazily inside onDraw once the view has a
 * size. onSizeChanged and the color setters null them so the next draw rebuilds them. A size
 * change first converts the old offset back into a progress so the fill keeps its proportion.
 */
package com.galmevo.view.progress;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 彩色进度条
 * 支持左右动态变色
 *
 */
public class ColorfulProgressView extends View {
    // 左右渐变颜色
    private int[] mColors;

    /**
     * Vertical bars fill upward from the bottom. mActive is set once a gesture has moved along the
     * bar's axis, and later scrolls keep being applied even if they drift. mActiveOther marks a
     * gesture whose first scroll ran across the axis; it is then ignored until ACTION_UP or
     * ACTION_CANCEL clears both flags.
     */
    private boolean mVerticalStyle = false, mActive, mActiveOther;
    /** 当前的偏移位置 */
    private float mOffset = Integer.MIN_VALUE;
    /** 最小偏移值 */
    private int mMinOffset = Integer.MIN_VALUE;
    /** 最大进度值默认100 */
    private int mMaxProgress = 100;
    /** 最小进度 */
    private int mMinProgress = 0;
    /**
     * Progress last reported or requested, with Integer.MIN_VALUE meaning none yet; it holds a
     * setProgress value or the pre-resize position until initPaint can turn it into an offset.
     */
    private int mLastProgress = Integer.MIN_VALUE;
    private GestureDetectorCompat mGestureCompat;
    private OnProgressListener mListener;
    private RectF mRectBg, mRectProgress;
    private Paint mPaint, mBgPaint;
    /** 背景色, 不可用状态的颜色组 */
    private int mBgColor = 0xffffffff, mUnableColor[] = {0xffffffff, 0xff808080};
    private boolean mOffsetValid = true;

    private Drawable mLeftIcon, mRightIcon;
    /**
     * Built by initLayout; a null mLiRect is what tells initLayout to run again.
     */
    private Rect mLiRect, mRiRect;
    /** 图标的背景色,背景图标不可更改,通过背景色染色显示 */
    private int mLeftIconTintColor = 0xff077cff, mRightIconTintColor = 0xffc5ceda;
    private int mIconShadowColor;
    private Paint mShadowPaint;
    private Rect mShadowRect;
    private Rect mSignRect;
    private Drawable mLeftSign, mRightSign;
    /**
     * mSignPadding is the gap between the fill edge and each sign; mSignSidePadding is the room a
     * sign needs before the icon or view edge to be drawn; mIconSize and mSignSize are the sides
     * of the square icons and signs.
     */
    private int mSignPadding, mSignSidePadding, mIconSize, mSignSize, mCorner;
    /** 不可用状态的进度条 */
    private Paint mUnablePaint;

    public ColorfulProgressView(Context context) {
        this(context, null);
    }

    public ColorfulProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorfulProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mColors = new int[] {0xff5bc2ff, 0xff2896ff, 0xff077cff};

        mIconShadowColor = BsvwThemeProvider.getProvider().getProgressIconShadowColor();
        mLeftSign = ThemeManager.getDrawable(R.drawable.bsvw_ic_cpv_left).mutate();
        mRightSign = ThemeManager.getDrawable(R.drawable.bsvw_ic_cpv_right).mutate();
        mSignPadding = ThemeManager.getDimens(R.dimen.fmwk_dimen_4);
        mSignSidePadding = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
        mSignSize = ThemeManager.getDimens(R.dimen.fmwk_dimen_8);
        mIconSize = ThemeManager.getDimens(R.dimen.fmwk_dimen_24);

        mCorner = ThemeManager.getDimens(R.dimen.dp_6);
        // Only scrolling moves the edge here; a gesture with no accepted scroll is handled in
        // onTouchEvent on release, where the edge jumps to the finger.
        mGestureCompat = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return doPosDistance(distanceX, distanceY, false);
            }
        });
    }

    /**
     * 图标着色
     * @param drawable 图
     * @param color 色
     */
    private void setColorFilter(Drawable drawable, int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The first scroll of a gesture decides: if it moves more along the bar's axis than across it,
     * the gesture is captured; otherwise mActiveOther is set and every later scroll returns false.
     * distanceX and distanceY are previous minus current position, so subtracting moves the edge
     * with the finger.
     */
    private boolean doPosDistance(float distanceX, float distanceY, boolean fromUser) {
        if (mActiveOther) {
            return false;
        }
        if (mActive || isActiveOffset(distanceX, distanceY)) {
            mOffset -= getOffset(distanceX, distanceY);
            mActive = true;
            invalidate();
            notifyProgress(fromUser);
            return true;
        } else {
            mActiveOther = true;
            return false;
        }
    }

    private boolean isActiveOffset(float distanceX, float distanceY) {
        return mVerticalStyle ? Math.abs(distanceY) > Math.abs(distanceX) : Math.abs(distanceX) > Math.abs(distanceY);
    }

    /**
     * Vertical bars negate distanceY, so dragging up (positive distanceY) grows the offset
     * measured from the bottom.
     */
    private float getOffset(float distanceX, float distanceY) {
        return mVerticalStyle ? -distanceY : distanceX;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: limits 0..100, mMinOffset 0, old width 200 and offset 50 give mLastProgress 25,
        // and resetting mOffset makes initPaint place 25 again on the new width. The oldSize check
        // avoids a zero or negative span when the view had no usable size before.
        if (mOffset != Integer.MIN_VALUE) {
            float oldSize = mVerticalStyle ? oldh : oldw;
            if (oldSize > mMinOffset) {
                mLastProgress = Math.round((float) (mMaxProgress - mMinProgress)
                        * ((mOffset - mMinOffset) / (oldSize - mMinOffset))) + mMinProgress;
            }
            mOffset = Integer.MIN_VALUE;
        }
        // Nulling these makes the next onDraw rebuild shaders, rects and the shadow for the new
        // size.
        mPaint = null;
        mLiRect = null;
        mShadowPaint = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
            return;
        }

        // Paints, shaders and icon rects depend on the measured size, so they are built lazily on
        // the first draw that has a non-zero size and reused until the size changes.
        initPaint();
        initLayout();

        if (!isEnabled()) {
            // 禁用状态下,直接画不可用色,不画阴影色
            canvas.drawRoundRect(mRectBg, mCorner, mCorner, mUnablePaint);
            // 禁用状态仅画中心
            drawSign(canvas, getMeasuredWidth() / 2);
            return;
        }

        mBgPaint.setColor(mBgColor);
        canvas.drawRoundRect(mRectBg, mCorner, mCorner, mBgPaint);

        // The gradient covers the whole rounded rect but is clipped to the filled part, so the
        // fill keeps rounded corners at its start and is cut straight at the edge; save and
        // restore keep that clip off the icons and signs.
        canvas.save();
        if (mVerticalStyle) {
            mRectProgress.top = mRectProgress.bottom - mOffset;
        } else {
            mRectProgress.right = mOffset;
        }
        canvas.clipRect(mRectProgress);
        mPaint.setAlpha(255);
        canvas.drawRoundRect(mRectBg, mCorner, mCorner, mPaint);
        canvas.restore();

        drawIcon(canvas);
        drawSign(canvas, mOffset);
    }

    private void drawIcon(Canvas canvas) {

        final int halfW = getMeasuredWidth() / 2;
        if (halfW == 0 || mLeftIcon == null || mRightIcon == null || !isEnabled()) {
            return;
        }

        final int defRiIconColor = mRightIconTintColor;
        final int leftIconColor;

        // Example: width 400, halfW 200, offset 300 give sx = 100 * 0.6 / 200 + 0.4 = 0.7, a white
        // icon at alpha 178; it fades from opaque at the midpoint to 0.4 alpha at the right end.
        // Between the icon's right edge and the midpoint it is plain white, and while the fill
        // does not reach past it the icon keeps its tint.
        if (mOffset > halfW) {
            float sx = (getMeasuredWidth() - mOffset) * 0.6f / halfW + 0.4f;
            leftIconColor = Color.argb((int) (sx * 255), 255, 255, 255);
        } else if (mOffset > mLiRect.right){
            leftIconColor = Color.WHITE;
        } else {
            leftIconColor = mLeftIconTintColor;
        }

        // 右侧色彩
        final int rightIconColor;
        if (mOffset > mRiRect.right) {
            rightIconColor = Color.WHITE;
        } else {
            rightIconColor = defRiIconColor;
        }

        setColorFilter(mLeftIcon, leftIconColor);
        setColorFilter(mRightIcon, rightIconColor);

        // 白色的图标没有阴影
        if (leftIconColor == mLeftIconTintColor) {
            drawLeftShadow(canvas);
        }

        mLeftIcon.setBounds(mLiRect);
        mLeftIcon.draw(canvas);
        mRightIcon.setBounds(mRiRect);
        mRightIcon.draw(canvas);
    }

    private void drawLeftShadow(Canvas canvas) {
        // Paint and rect are created from the current icon rect. The shadow sits 2 dp below the
        // icon and is blurred by 4 dp.
        if (mShadowPaint == null) {
            mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mShadowPaint.setColor(mIconShadowColor);
            mShadowPaint.setMaskFilter(new BlurMaskFilter(ThemeManager.getDimens(R.dimen.fmwk_dimen_4), BlurMaskFilter.Blur.NORMAL));

            mShadowRect = new Rect(mLiRect);
            mShadowRect.offsetTo(mLiRect.left, mLiRect.top + ThemeManager.getDimens(R.dimen.fmwk_dimen_2));
        }

        canvas.drawRect(mShadowRect, mShadowPaint);
    }

    private void drawSign(Canvas canvas, float offset) {
        if (getMeasuredWidth() == 0) {
            return;
        }

        // Example: offset 100, mSignPadding 4 and mSignSize 8 put the left sign at 88..96 and the
        // right sign at 104..112. mSignRect is shared, so each drawable's bounds are set before
        // the rect is changed again.
        mSignRect.left = (int) (offset - mSignPadding - mSignSize);
        mSignRect.right = mSignRect.left + mSignSize;
        mLeftSign.setBounds(mSignRect);

        mSignRect.left = (int) (offset + mSignPadding);
        mSignRect.right = mSignRect.left + mSignSize;
        mRightSign.setBounds(mSignRect);

        if (!isEnabled()) {
            setColorFilter(mLeftSign, mBgColor);
            setColorFilter(mRightSign, mBgColor);
            mLeftSign.draw(canvas);
            mRightSign.draw(canvas);
            return;
        }

        // With both icons present, the signs are hidden whenever the edge lies outside the gap
        // between the icons.
        if (hasIcon() && (mOffset < getSignLeftVal() || mOffset > getSignRightVal())) {
            return;
        }

        // The left sign lies on the gradient and takes the background color, while the right sign
        // lies on the background and takes the gradient color at the edge's fraction of the width.
        setColorFilter(mLeftSign, mBgColor);
        setColorFilter(mRightSign, getColor(mOffset / getMeasuredWidth()));

        // Each sign needs mSignSidePadding of room on its own side, so near either end only the
        // sign pointing into open space is drawn.
        if (offset >= getSignLeftVal() && (offset + mSignSidePadding) < getSignRightVal()) {
            mRightSign.draw(canvas);
        }

        if (offset <= getSignRightVal() && (offset - mSignSidePadding) > getSignLeftVal()
                ) {
            mLeftSign.draw(canvas);
        }
    }

    private boolean hasIcon() {
        return mLeftIcon != null && mRightIcon != null;
    }

    private int getSignLeftVal() {
        return mLeftIcon != null ? mLiRect.right: 0;
    }

    private int getSignRightVal() {
        return mRightIcon != null ? mRiRect.left: getMeasuredWidth();
    }

    private void initPaint() {
        if (mPaint != null) {
            return;
        }

        // Bars without icons keep a minimum fill of the fmwk_dimen_12 dimension unless
        // setMinOffsetValid(false) was called; with icons the fill may shrink to 0.
        mMinOffset = hasIcon() || !mOffsetValid ? 0 : ThemeManager.getDimens(R.dimen.fmwk_dimen_12);
        // Only a missing offset is recomputed, from a pending setProgress or size-change value or
        // else the minimum progress, so a rebuild caused by a color change keeps the current edge.
        if (mOffset == Integer.MIN_VALUE) {
            mOffset = progressToOffset(mLastProgress == Integer.MIN_VALUE ? mMinProgress : mLastProgress);
        }
        mRectBg = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        mRectProgress = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mUnablePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mUnablePaint.setShader(buildShader(mUnableColor));
        mPaint.setShader(buildShader(mColors));
    }

    private void initLayout() {
        if (mLiRect != null) {
            return;
        }

        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();
        int dp48 = mIconSize;
        int dp16 = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
        // Icons are centered vertically and inset by the fmwk_dimen_16 dimension from each side.
        // mSignRect only gets its vertical extent here; drawSign fills in left and right.
        int top = (h - dp48) / 2;
        int bottom = top + dp48;
        mLiRect = new Rect(dp16, top, dp16 + dp48, bottom);
        mRiRect = new Rect(w - dp48 - dp16, top, w - dp16, bottom);
        dp48 = mSignSize;
        top = (h - dp48) / 2;
        bottom = top + dp48;
        mSignRect = new Rect(0, top, dp48, bottom);
    }

    private LinearGradient buildShader(int[] colors) {
        if (mVerticalStyle) {
            return new LinearGradient(getMeasuredWidth() / 2, 0, getMeasuredWidth() / 2, getMeasuredHeight(),
                    colors, null,
                    Shader.TileMode.CLAMP);
        } else {
            return new LinearGradient(0, getMeasuredHeight() / 2, getMeasuredWidth(), getMeasuredHeight() / 2,
                    colors, null,
                    Shader.TileMode.CLAMP);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // The detector sees every event first, so its onScroll can move the edge before the
        // release handling below.
        mGestureCompat.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 判断结束后需要计算移动的距离
                if (mActive) {
                    notifyProgress(true);
                } else {
                    // 对于没有OnScroll事件时也需要操作
                    if (mVerticalStyle) {
                        // Vertical offsets count up from the bottom, so this distance leads
                        // doPosDistance to a new offset of bottom - y.
                        float distance = mRectProgress.bottom - mOffset - event.getY();
                        if (Math.abs(distance) > 1) {
                            doPosDistance(0, distance, true);
                        }
                    } else {
                        // A release with no accepted scroll is a tap: offset 120 and x 40 give
                        // distance 80, and doPosDistance sets the offset to 40. Moves of 1 pixel
                        // or less are ignored, and cross-axis gestures are refused by
                        // doPosDistance.
                        float distance = mOffset - event.getX();
                        if (Math.abs(distance) > 1) {
                            doPosDistance(distance, 0, true);
                        }
                    }
                }
                mActive = false;
                mActiveOther = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                // Until the gesture is known to run across the axis, the parent is kept from
                // intercepting so it cannot take over a drag; once mActiveOther is set, the parent
                // may.
                getParent().requestDisallowInterceptTouchEvent(!mActiveOther);
                break;
        }
        return true;
    }

    private float getMaxSizeWithOffset() {
        return mVerticalStyle ? getMeasuredHeight() : getMeasuredWidth();
    }

    private void notifyProgress(boolean fromUser) {
        // Clamping here keeps every path that moves the edge inside mMinOffset to the bar length.
        if (mOffset < mMinOffset) {
            mOffset = mMinOffset;
        }
        if (mOffset > getMaxSizeWithOffset()) {
            mOffset = getMaxSizeWithOffset();
        }

        final int newProgress = getProgress();
        // Scroll moves report only changed progress, while release and tap calls (fromUser true)
        // always report. mLastProgress is updated only when a listener is set.
        if (newProgress == mLastProgress && !fromUser) {
            return;
        }

        if (mListener != null) {
            mLastProgress = newProgress;
            mListener.onProgress(this, newProgress, fromUser);
        }
    }

    /**
     * 设置限制的范围
     * @param minLimit 最小值
     * @param maxLimit 最大值
     */
    public void setLimit(int minLimit, int maxLimit) {
        // Equal or inverted bounds are ignored.
        if (minLimit >= maxLimit) {
            return;
        }

        mMinProgress = minLimit;
        mMaxProgress = maxLimit;
    }

    /**
     * 设置进度
     * @param progress 进度
     */
    public void setProgress(int progress) {
        // Out-of-range values are ignored. Before the first draw mMinOffset is still
        // Integer.MIN_VALUE, so the value is only stored and initPaint turns it into an offset
        // later.
        if (progress < mMinProgress || progress > mMaxProgress) {
            return;
        }

        mLastProgress = progress;
        if (getMaxSizeWithOffset() == 0 || mMinOffset == Integer.MIN_VALUE) {
            return;
        }
        // If the current edge already rounds to this progress, it is left where it is.
        if (getProgress() == progress) {
            return;
        }

        mOffset = progressToOffset(progress);
        invalidate();
    }

    public void setCorner(int newCorner) {
        mCorner = newCorner;
        invalidate();
    }

    /**
     * Example: range 0..100, mMinOffset 12 and length 212 map progress 50 to 12 + 200 * 0.5 = 112.
     * A zero range maps every value to mMinOffset.
     */
    private float progressToOffset(int progress) {
        int total = mMaxProgress - mMinProgress;
        float value = progress - mMinProgress;
        if (total == 0) {
            return mMinOffset;
        }
        return mMinOffset + (getMaxSizeWithOffset() - mMinOffset) * (value / total);
    }

    /**
     * Inverse of progressToOffset, rounded and clamped to the limits; with no size yet it returns
     * the minimum.
     */
    public int getProgress() {
        if (getMaxSizeWithOffset() == 0) {
            return mMinProgress;
        }

        final int total = mMaxProgress - mMinProgress;
        int progress = Math.round((float) total * ((mOffset - mMinOffset) / (getMaxSizeWithOffset() - mMinOffset)))
                + mMinProgress;

        if (progress > mMaxProgress) {
            return mMaxProgress;
        }
        if (progress < mMinProgress) {
            return mMinProgress;
        }
        return progress;
    }

    public void setOnProgressListener(OnProgressListener mListener) {
        this.mListener = mListener;
    }

    private void setOrientation(boolean vertical) {
        mVerticalStyle = vertical;
        // Nulling mPaint makes initPaint rebuild the rects and shaders along the new axis.
        mPaint = null;
        invalidate();
    }

    public void setShaderColors(int[] colors) {
        // LinearGradient needs at least two colors, so shorter arrays are rejected; setUnableColor
        // applies the same minimum.
        if (colors == null || colors.length < 2) {
            return;
        }

        mColors = colors;
        mPaint = null;
        invalidate();
    }

    /**
     * 设置图标
     * @param leftIcon 左侧图标
     * @param rightIcon 右侧图标
     */
    public void setIconDrawableRes(@DrawableRes int leftIcon, @DrawableRes int rightIcon) {
        // mutate keeps the color filters applied while drawing from changing other users of the
        // same drawable.
        mLeftIcon = ThemeManager.getDrawable(leftIcon).mutate();
        mRightIcon = ThemeManager.getDrawable(rightIcon).mutate();
    }

    /**
     * 设置图标的背景色
     * @param left 左侧颜色
     * @param right 右侧颜色
     */
    public void setIconTintColor(int left, int right) {
        mLeftIconTintColor = left;
        mRightIconTintColor = right;
        invalidate();
    }

    /**
     * 设置默认的背景色
     * @param color 颜色
     */
    public void setNormalBackgroundColor(int color) {
        mBgColor = color;
        invalidate();
    }

    /**
     * 设置不可用状态下的进度颜色配置
     * @param colors 不可用的渐变色
     */
    public void setUnableColor(int[] colors) {
        if (colors == null || colors.length <= 1) {
            return;
        }

        mUnableColor = colors;
        mPaint = null;
        invalidate();
    }

    /**
     * If the shadow paint does not exist yet, drawLeftShadow picks up the color when it creates
     * it.
     */
    public void setIconShadowColor(int iconShadowColor) {
        this.mIconShadowColor = iconShadowColor;
        if (mShadowPaint != null) {
            mShadowPaint.setColor(mIconShadowColor);
            invalidate();
        }
    }

    /**
     * Read only in initPaint, so it takes effect when the paints are next rebuilt.
     */
    public void setMinOffsetValid(boolean minOffsetValid) {
        mOffsetValid = minOffsetValid;
        invalidate();
    }

    /**
     * Blends each channel linearly between the first and last colors only, ignoring middle ones,
     * rounding with +0.5 and forcing full alpha. Example: fraction 0.5 from red 91 to red 7 gives
     * 91 + (-84 * 0.5 + 0.5) = 49.5, truncated to 49.
     */
    public int getColor(float fraction) {
        if (mColors == null || mColors.length < 1) {
            return 0;
        }
        int startColor = mColors[0];
        int endColor = mColors[mColors.length - 1];

        // 得到开始颜色的红蓝绿值
        int startRed = Color.red(startColor);
        int startBlue = Color.blue(startColor);
        int startGreen = Color.green(startColor);
        // 得到结束颜色的红蓝绿值
        int endRed = Color.red(endColor);
        int endBlue = Color.blue(endColor);
        int endGreen = Color.green(endColor);
        // 计算出当前的颜色的红绿蓝的值
        int red = (int) (startRed + ((endRed - startRed) * fraction + 0.5));
        int blue = (int) (startBlue + ((endBlue - startBlue) * fraction + 0.5));
        int green = (int) (startGreen + ((endGreen - startGreen) * fraction + 0.5));
        // 将计算出的当前颜色的值组装返回
        return Color.argb(255, red, green, blue);
    }

    /**
     * 进度监听器
     */
    public interface OnProgressListener {
        /**
         * Receives the clamped progress; fromUser is true for release and tap reports and false
         * for changes reported while scrolling.
         */
        void onProgress(ColorfulProgressView pv, int progress, boolean fromUser);
    }
}
