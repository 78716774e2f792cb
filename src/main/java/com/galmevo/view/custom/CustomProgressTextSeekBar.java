/*
 * Draws a horizontal seek bar centred in its view: a rounded background track, a rounded progress
 * bar running from the track's left end to the thumb, a circular thumb with optional shadow and
 * outline, and the current value as text above the thumb. All geometry is kept in coordinates
 * whose origin is the view centre. initRect rebuilds the rects from the view size on every draw
 * and re-applies the current progress, so size setters take effect once the view has been laid
 * out. Touches are mapped to the same centred coordinates; dragging the thumb or tapping the track
 * moves it through moveToPoint. callListener then turns the progress bar's right edge back into a
 * value with coor2Progress for the two listeners, while setProgress goes the other way through
 * progress2Coor.
 */
package com.galmevo.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class CustomProgressTextSeekBar extends View {
    /**
     * Smallest value change callListener treats as a change; with 1, every integer step updates
     * currentProgress and notifies the drag listener.
     */
    private static final int MOVE_PROCESS_SPACE = 1;
    private static final int DEFAULT_MAX_PROGRESS = 100;
    private static final int DEFAULT_THUMB_COLOR = 0xffffffff;
    private static final int DEFAULT_PROGRESS_COLOR = 0xff28aae6;
    private static final int DEFAULT_FBD_COLOR = 0x66000000;
    private static final int DEFAULT_BGCOLOR = 0x22000000;
    private static final int DEFAULT_SHADOW_COLOR = 0xffcfcfcf;
    private static final int DEFAULT_SHADOW_RADIUS = 2;
    private static final int DEFAULT_SHADOW_Y = 0;
    private static final int DEFAULT_SHADOW_X = 0;
    /**
     * -1 marks the thumb radius as unset, and initRect then derives it from the view height.
     */
    private static final int DEFAULT_THUMB_SIZE = -1;
    /**
     * Also a marker: initRect replaces any bar half-width still equal to 10 with one derived from
     * the height, including a 10 passed through a setter.
     */
    private static final int DEFAULT_PROGRESS_SIZE = 10;
    /**
     * Pixels by which the track and the progress bar extend past each end of the thumb's travel.
     */
    private static final float DEFAULT_THUMB_OFFSET = 15;// 小圆球 滑动偏移
    /**
     * Fraction of the half-width the thumb centre may travel on each side; with halfW 500 and 0.8,
     * the thumb stays within x in [-400, 400].
     */
    private static final float DEFAULT_PROGRESS_OFFSET = 0.8f;// 进度条 偏移 左侧为负值

    private float progressTextX = 0f;// 进度条当前所在x轴坐标
    private boolean isEnable = true;
    private boolean strokeEnable = true;// 是否允许设置划线
    private int strokeColor = 0xff28aae6;// 划线颜色
    /**
     * Pixels of slack around the thumb rect inside which a press starts a drag.
     */
    private int touchOffset = 50;// 点击滑动误差值
    private float lastX = 0f;// 记录上一次点击坐标x
    private float lastY = 0f;// 记录上一次点击坐标y
    /**
     * Stays 0 until the first initRect; touch coordinates are measured from halfW and halfH.
     */
    private int halfW = 0;// 自定义view的一半宽度
    private int halfH = 0;// 自定义view的一半高度
    private float progressOffset = DEFAULT_PROGRESS_OFFSET;// 进度条 偏移 左侧为负值，范围[0.5 1]
    private float thumbOffset = DEFAULT_THUMB_OFFSET;// 小圆球 滑动偏移
    private int maxProgress = DEFAULT_MAX_PROGRESS;// 进度条最大值
    private int minProgress = 0;// 进度条最小值
    /**
     * Written by setProgress and callListener; onDraw shows the text only while this is above
     * zero.
     */
    private int currentProgress;// 进度条现在的值
    private int themeColor = DEFAULT_PROGRESS_COLOR;// 进度条主题色（左）
    private int fbdColor = DEFAULT_FBD_COLOR;// 主题色为disable时的色值
    private int bgProgressColor = DEFAULT_BGCOLOR;// 进度条右侧背景颜色
    private int thumbColor = DEFAULT_THUMB_COLOR;// 小圆球颜色

    private int shadowRadius = DEFAULT_SHADOW_RADIUS;// 小圆球阴影半径
    private int shadowX = DEFAULT_SHADOW_X;// 小圆球阴影x值
    private int shadowY = DEFAULT_SHADOW_Y;// 小圆球阴影y值
    private int shadowColor = DEFAULT_SHADOW_COLOR;// 小圆球阴影色值

    /**
     * Set to true by setBackgroundShape; then onDraw keeps the gradient's own colours and skips
     * the left progress bar.
     */
    private boolean needDrawBackground = false;// 是否需要绘制背景
    private int thumbRadius = DEFAULT_THUMB_SIZE;// 小圆球半径
    private int bgProgressWidth = DEFAULT_PROGRESS_SIZE;// 右侧背景进度条一半宽度
    private int progressWidth = DEFAULT_PROGRESS_SIZE;// 左侧进度条一半宽度

    private int bgCorner = DEFAULT_PROGRESS_SIZE;// 右侧背景进度条圆角
    private int progressCorner = DEFAULT_PROGRESS_SIZE;// 左侧进度条圆角

    private boolean mIsShowProgressText = true;// 是否显示进度值
    private Paint mProgressTextPaint = null;// 进度值画笔
    private int mProgressTextSize = 40;// 进度值字体大小
    private int progressTextColor = 0xffffffff;// 进度值字体颜色
    private int progressTextStroke = 10;// 进度值字体宽度

    /**
     * These rects use the view centre as origin, matching the translate in onDraw.
     */
    private Rect tRc;// 小圆球Rect
    private Rect bgRc;// 右侧背景进度条Rect
    private Rect proRc;// 左侧进度条Rect
    private Paint paint;// 绘制小圆球画笔
    private GradientDrawable progressDrawable;// 左侧进度条Drawable
    private GradientDrawable backgroundDrawable;// 右侧背景进度条

    private CustomHSeekBarProgressListener changeListener = null;// 监听回调
    private CustomHSeekBarProgressListener changeFinishListener = null;// 监听回调

    private boolean isPrepareToMove = false;// 为true时setProgress不生效
    /**
     * True from an ACTION_DOWN near the thumb until the following UP or CANCEL; MOVE events drag
     * only while it is set.
     */
    private boolean isClickOnThumb = false;// 是否点击在小圆球上

    public CustomProgressTextSeekBar(Context context) {
        super(context);
        initView(context);
    }

    public CustomProgressTextSeekBar(Context context,  AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Creates the drawables, rects and paints once; the rects get no size until initRect runs in
     * the first onDraw. Software layer rendering is used because Paint.setShadowLayer on shapes is
     * not drawn under hardware acceleration on older API levels.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView(Context context) {
        // 关闭硬件加速
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // 右侧背景进度条
        GradientDrawable cgd = new GradientDrawable();
        cgd.setShape(GradientDrawable.RECTANGLE);
        // Its fill colour is applied in onDraw, not here.
        backgroundDrawable = cgd;
        // 左侧进度条
        GradientDrawable pgd = new GradientDrawable();
        pgd.setShape(GradientDrawable.RECTANGLE);
        pgd.setColor(themeColor);
        progressDrawable = pgd;

        tRc = new Rect();
        bgRc = new Rect();
        proRc = new Rect();

        paint = new Paint();
        paint.setAntiAlias(true);// 抗锯齿
        paint.setColor(thumbColor);
        paint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);// 设置圆圈阴影

        mProgressTextPaint = new Paint();
        mProgressTextPaint.setColor(progressTextColor);
        mProgressTextPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Geometry is recomputed from the current size every frame, so radius and width setters
        // show on the next draw.
        initRect(getWidth(), getHeight());
        canvas.save();
        // Moves the origin to the view centre; e.g. a 800 by 100 view translates by (400, 50).
        canvas.translate(getWidth() / 2, getHeight() / 2);
        // 画右侧背景
        if (!needDrawBackground) {
            // Without a gradient, the track is refilled with the flat background colour each
            // frame.
            backgroundDrawable.setColor(bgProgressColor);
        }
        backgroundDrawable.setCornerRadius(bgCorner);// 增加圆角
        backgroundDrawable.draw(canvas);

        // 画左侧进度条
        if (!needDrawBackground) {
            // Bounds come from proRc, which runs from the track's left end to the thumb centre.
            progressDrawable.setCornerRadius(progressCorner);// 增加圆角
            progressDrawable.draw(canvas);
        }

        // 画小圆球
        paint.setStyle(Paint.Style.FILL);
        // The colour is reset each frame because the outline pass below leaves the paint in the
        // stroke colour.
        paint.setColor(thumbColor);
        // Radius is half the rect width, i.e. thumbRadius.
        canvas.drawCircle(tRc.centerX(), tRc.centerY(), tRc.width() / 2, paint);
        if (strokeEnable) {// 允许设置划线
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            // Same paint as the fill, so the shadow layer and the setThumbStroke width apply; the
            // outline is drawn over the fill.
            canvas.drawCircle(tRc.centerX(), tRc.centerY(), tRc.width() / 2,
                    paint);
        }

        // A value of zero or below shows no text.
        if (mIsShowProgressText && currentProgress > 0) {
            // 显示实时进度值
            mProgressTextPaint.setTextSize(mProgressTextSize);
            mProgressTextPaint.setStrokeWidth(progressTextStroke);
            float width = mProgressTextPaint.measureText(currentProgress + "");
            // Text is centred on the thumb by subtracting half its measured width; the baseline
            // sits at -(thumbRadius + shadowRadius), e.g. -(30 + 2) = -32, just above the thumb
            // and its shadow.
            canvas.drawText(currentProgress + "", progressTextX - width / 2, -(thumbRadius + shadowRadius), mProgressTextPaint);
        }
        canvas.restore();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar still consumes every touch but never moves.
        if (!isEnable) return true;
        ViewParent parent = getParent();
        // 相对于view中心的坐标
        float tx = event.getX() - halfW;
        float ty = event.getY() - halfH;

        // 触摸事件
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (clickOnThumb((int) tx, (int) ty)) {
                    isClickOnThumb = true;
                    // 禁止父view拦截触摸事件
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                } else {
                    // Remembers the press so the release can tell a tap from a drag.
                    lastX = tx;
                    lastY = ty;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isClickOnThumb) {
                    // 移动
                    moveToPoint(tx, ty);
                    // After moveToPoint, proRc.right equals the clamped thumb centre.
                    callListener(proRc.right, false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A press that did not start on the thumb counts as a tap if released within 10 px
                // of it on both axes, and the thumb jumps there; a thumb drag already moved during
                // MOVE events.
                if (!isClickOnThumb && Math.abs(lastX - tx) < 10 && Math.abs(lastY - ty) < 10) {
                    // 移动
                    moveToPoint(tx, ty);
                }
                // The final value is reported on every release, even when nothing moved.
                callListener(proRc.right, true);
                // 允许父view拦截触摸事件
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                isClickOnThumb = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // 允许父view拦截触摸事件
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                // Cancel clears the drag state without notifying either listener.
                isClickOnThumb = false;
                break;
        }
        return true;
    }

    // 回调到外部的方法
    private void callListener(int coor, boolean isFinish) {
        // currentProgress and the drag listener change only when the new value differs by at least
        // MOVE_PROCESS_SPACE, so MOVE events within one step stay silent.
        int p = coor2Progress(coor);
        if (Math.abs(currentProgress - p) >= MOVE_PROCESS_SPACE) {
            currentProgress = p;
            if (!isFinish && changeListener != null) {
                changeListener.seekBarProgressListener(p);
            }
        }
        // On release the finish listener gets the value even if unchanged, and setProgress then
        // snaps the thumb to that integer value's exact position; with no finish listener set, no
        // snap happens.
        if (isFinish && changeFinishListener != null) {
            changeFinishListener.seekBarProgressListener(p);
            setProgress(p);
        }
    }

    /**
     * 设置SeekBar是否可用
     *
     * @param isEnable
     */
    public void setSeekBarEnable(boolean isEnable) {
        // Returning early avoids a needless redraw.
        if (this.isEnable == isEnable) return;
        this.isEnable = isEnable;
        // A disabled bar is painted in fbdColor while touches are ignored.
        progressDrawable.setColor(isEnable ? themeColor : fbdColor);
        invalidate();
    }

    /**
     * 设置小圆球颜色
     *
     * @param thumbColor
     */
    public void setThumbColor(int thumbColor) {
        // Takes effect on the next redraw, where onDraw re-applies thumbColor.
        paint.setColor(thumbColor);
        this.thumbColor = thumbColor;
    }

    /**
     * 获得小圆球阴影半径
     *
     * @return 小圆球阴影半径
     */
    public int getShadowRadius() {
        return shadowRadius;
    }

    /**
     * 设置小圆球阴影半径（此方法和设置Paint基本一样）
     *
     * @param r 默认为2
     */
    public void setShadowRadius(int r) {
        this.shadowRadius = r;
        // Each shadow setter rebuilds the whole shadow layer from all four fields.
        paint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
    }

    /**
     * 获得小圆球阴影x
     *
     * @return 小圆球阴影x
     */
    public int getShadowX() {
        return shadowX;
    }

    /**
     * 设置小圆球阴影x（此方法和设置Paint基本一样）
     *
     * @param x 默认为0
     */
    public void setShadowX(int x) {
        this.shadowX = x;
        paint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
    }

    /**
     * 获得小圆球阴影y
     *
     * @return 小圆球阴影y
     */
    public int getShadowY() {
        return shadowY;
    }

    /**
     * 设置小圆球阴影y（此方法和设置Paint基本一样）
     *
     * @param y 默认为0
     */
    public void setShadowY(int y) {
        this.shadowY = y;
        paint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
    }

    /**
     * 获得小圆球阴影颜色
     *
     * @return 小圆球阴影颜色
     */
    public int getShadowColor() {
        return shadowColor;
    }

    /**
     * 设置小圆球阴影颜色（此方法和设置Paint基本一样）
     *
     * @param color 默认为0xffcfcfcf
     */
    public void setShadowColor(int color) {
        this.shadowColor = color;
        paint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
    }

    /**
     * 设置小圆球是否开启阴影
     *
     * @param enable
     */
    public void setThumbShadowEnable(boolean enable) {
        // Clearing keeps the stored fields, and any later shadow setter turns the shadow back on,
        // since each calls setShadowLayer.
        if (enable) paint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
        else paint.clearShadowLayer();
    }

    /**
     * 设置小圆球划线
     *
     * @param width 划线宽度
     * @param color 划线颜色
     */
    public void setThumbStroke(int width, int color) {
        // The width is set on the shared thumb paint; the fill pass ignores it.
        strokeEnable = true;
        paint.setStrokeWidth(width);
        this.strokeColor = color;
    }

    /**
     * 设置右侧背景圆角（默认10）
     *
     * @param corner
     */
    public void setBgCorner(int corner) {
        bgCorner = corner;
        backgroundDrawable.setCornerRadius(bgCorner);
    }

    /**
     * 设置左侧进度条圆角（默认10）
     *
     * @param corner
     */
    public void setProgressCorner(int corner) {
        progressCorner = corner;
        progressDrawable.setCornerRadius(progressCorner);
    }

    /**
     * 请选择是否显示进度值
     *
     * @param isShowProgressText
     */
    public void setIsShowProgressText(boolean isShowProgressText) {
        this.mIsShowProgressText = isShowProgressText;
    }

    /**
     * 设置小圆球半径
     *
     * @param thumbRadius
     */
    public void setThumbRadius(int thumbRadius) {
        // Replacing the -1 marker stops initRect from deriving the radius; the new value is used
        // from the next draw.
        this.thumbRadius = thumbRadius;
    }

    /**
     * 设置右侧背景进度条一半宽度
     *
     * @param halfWidth
     */
    public void setBgProgressHalfWidth(int halfWidth) {
        // A value of exactly 10 is treated as unset by initRect.
        bgProgressWidth = halfWidth;
    }

    /**
     * 设置左侧进度条一半宽度
     *
     * @param halfWidth
     */
    public void setProgressWidth(int halfWidth) {
        progressWidth = halfWidth;
    }

    /**
     * 设置左侧进度条颜色
     *
     * @param color
     */
    public void setBarColor(int color) {
        themeColor = color;
        // E.g. 0x28aae6 becomes 0xff28aae6; any partial alpha becomes fully opaque as well.
        themeColor |= 0xff000000;// 防止无alpha值
        // Keeps the disabled colour while the bar is disabled.
        progressDrawable.setColor(isEnable ? themeColor : fbdColor);
    }

    /**
     * 设置失效色
     *
     * @param color
     */
    public void setBarFbdColor(int color) {
        this.fbdColor = color;
        if (!isEnable) {
            progressDrawable.setColor(fbdColor);
            invalidate();
        }
    }

    /**
     * 设置右侧背景
     *
     * @param color1
     * @param color2
     */
    public void setBackgroundShape(int color1, int color2) {
        // Vertical gradient, top to bottom; bounds come from initRect and corners from onDraw on
        // the next draw.
        this.needDrawBackground = true;
        int[] colors = {color1, color2};
        backgroundDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /**
     * 结束滑动后回调函数
     *
     * @param changeFinishListener
     */
    public void setProgressChangeFinishListener(
            CustomHSeekBarProgressListener changeFinishListener) {
        this.changeFinishListener = changeFinishListener;
    }

    /**
     * 滑动中监听回调函数
     *
     * @param changeListener
     */
    public void setProgressChangedListener(
            CustomHSeekBarProgressListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * 设置最大值
     *
     * @param max
     */
    public void setMaxProgress(int max) {
        // currentProgress is not re-clamped here; initRect's setProgress call clamps it on the
        // next draw.
        maxProgress = max;
    }

    /**
     * 设置最小值
     *
     * @param min
     */
    public void setMinProgress(int min) {
        minProgress = min;
    }

    /**
     * 设置当前进度
     *
     * @param progress
     */
    public void setProgress(int progress) {
        // Clamps to the maximum first, then the minimum, so if min exceeds max the minimum wins.
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        if (progress < minProgress) {
            progress = minProgress;
        }
        if (!isPrepareToMove) {
            currentProgress = progress;
            // The y argument is ignored by moveToPoint.
            moveToPoint(progress2Coor(progress), 0);
        }
    }

    /**
     * 设置进度值字体颜色
     *
     * @param progressTextColor
     */
    public void setProgressTextColor(int progressTextColor) {
        this.progressTextColor = progressTextColor;
        mProgressTextPaint.setColor(progressTextColor);
    }

    /**
     * 设置进度条偏移
     *
     * @param progressOffset
     */
    public void setProgressOffset(float progressOffset) {
        // 进度偏移只能在[0.5 1]的范围内
        if (progressOffset >= 0.5f && progressOffset <= 1f) {
            // Values outside [0.5, 1] are dropped without notice.
            this.progressOffset = progressOffset;
        }
    }

    /**
     * 设置小圆球偏移
     *
     * @param thumbOffset
     */
    public void setThumbOffset(float thumbOffset) {
        this.thumbOffset = thumbOffset;
    }

    public int getProgress() {
        return currentProgress;
    }

    // 坐标转进度值
    protected int coor2Progress(float coor) {
        // Maps the travel range onto [min, max]; with halfW 500, offset 0.8 and 0..100, coor -200
        // gives 100 + round(100 * (-600) / 800) = 100 - 75 = 25, and coor 400 gives 100.
        return maxProgress + Math.round((maxProgress - minProgress)
                * (coor - halfW * progressOffset) / (halfW * 2 * progressOffset));
    }

    // 进度值转坐标
    protected float progress2Coor(int progress) {
        // Inverse of coor2Progress; with halfW 500, offset 0.8 and 0..100, progress 25 gives 800 *
        // 25 / 100 - 400 = -200.
        return 2 * halfW * progressOffset * (progress - minProgress)
                / (maxProgress - minProgress) - halfW * progressOffset;
    }

    // 判断坐标是否在确定区域内
    private boolean clickOnThumb(int x, int y) {
        // Right and bottom bounds are exclusive; with thumbRadius 30 and touchOffset 50, a press
        // within [-80, 80) of the thumb centre on both axes counts.
        return (x >= tRc.left - touchOffset && x < tRc.right + touchOffset
                && y >= tRc.top - touchOffset && y < tRc.bottom + touchOffset);
    }

    // 移动到指定坐标
    private void moveToPoint(float tx, float ty) {
        float mx;
        // E.g. halfW 500 and offset 0.8 give 400; the product is truncated to an int.
        int maxOffset = (int) (halfW * progressOffset);
        if (tx > maxOffset) {
            mx = maxOffset;
        } else if (tx < -maxOffset) {
            mx = -maxOffset;
        } else {
            mx = tx;
        }
        // Only the horizontal edges move; top and bottom keep the values set in initRect.
        tRc.left = (int) mx - thumbRadius;
        tRc.right = (int) (thumbRadius + mx);
        // The progress bar's left edge stays at the track start, so it always ends at the thumb
        // centre.
        proRc.right = (int) mx;
        progressDrawable.setBounds(proRc);

        // 设置状态进度条值
        progressTextX = mx;

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wt = MeasureSpec.getSize(widthMeasureSpec);
        int ht;
        int hm = MeasureSpec.getMode(heightMeasureSpec);
        // Width is the spec size in every mode; height defaults to an eighth of it unless exact,
        // e.g. 800 gives 100.
        ht = hm != MeasureSpec.EXACTLY ? wt / 8 : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(wt, ht);
    }

    // 初始化Rect大小
    private void initRect(int w, int h) {
        // Skips work before layout; halfW and halfH keep their old values.
        if (w <= 0 || h <= 0) return;
        halfH = (int) (h * 0.5);
        halfW = (int) (w * 0.5);

        // E.g. height 100 gives halfH 50 and radius 30.
        if (thumbRadius == -1) thumbRadius = (int) (halfH * 0.6f);
        if (bgProgressWidth == DEFAULT_PROGRESS_SIZE) {
            // E.g. halfH 50 gives round(4.5) = 5; the field then holds 5, so later frames keep it.
            bgProgressWidth = Math.round(halfH * 0.09f);
        }
        if (progressWidth == DEFAULT_PROGRESS_SIZE) {
            progressWidth = Math.round(halfH * 0.09f);
        }

        tRc.top = -thumbRadius;
        tRc.left = -thumbRadius;
        tRc.right = thumbRadius;
        tRc.bottom = thumbRadius;

        bgRc.top = -bgProgressWidth;
        // The track reaches thumbOffset past the travel limit on each side, e.g. halfW 500, offset
        // 0.8 and 15 give [-415, 415].
        bgRc.left = -(int) (halfW * progressOffset + thumbOffset);
        bgRc.right = -bgRc.left;
        bgRc.bottom = -bgRc.top;

        proRc.top = -progressWidth;
        proRc.left = -(int) (halfW * progressOffset + thumbOffset);
        // This right edge is provisional; setProgress below moves it to the thumb centre.
        proRc.right = (int) (halfW * progressOffset + thumbOffset);
        proRc.bottom = -proRc.top;

        backgroundDrawable.setBounds(bgRc);
        progressDrawable.setBounds(proRc);

        // Re-positions the thumb and progress bar for the new size and clamps currentProgress into
        // [min, max].
        setProgress(currentProgress);
    }

    /**
     * One callback type serves both the drag and release listeners, receiving the integer
     * progress.
     */
    public static interface CustomHSeekBarProgressListener {
        void seekBarProgressListener(int progress);
    }
}
