/*
 * Draws a vertical seek bar centred in the view: a rounded track, a filled segment running from
 * the thumb down to the track bottom, and a circular thumb with an optional shadow and outline.
 * onMeasure passes the size to initRect, which builds the rectangles in coordinates relative to
 * the view's centre and places the thumb through setProgress. Touches are shifted by halfW/halfH
 * into the same centred space. moveToPoint moves the thumb and the top of the filled segment, and
 * callListener turns that y back into progress with coor2Progress. Progress grows upward: the top
 * of the travel maps to maxProgress and the bottom to minProgress.
 */
package com.galmevo.view.progress;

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

/**
 * <p>通用的竖直滑动进度条，加入了阴影效果，增强视觉效果</>
 *
 */
public class CustomVerticalSeekBar extends View {
    // 默认值配置
    private static final int DEFAULT_BGCOLOR = 0xff808080;
    private static final int DEFAULT_FBD_COLOR = 0xff333333;
    private static final int DEFAULT_PROGRESS_COLOR = 0xff3e9cde;
    private static final int DEFAULT_SHADOW_RADIU = 5;
    private static final int DEFAULT_SHADOW_X = 0;
    private static final int DEFAULT_SHADOW_Y = 0;
    private static final int DEFAULT_SHADOW_COLOR = 0x88000000;
    /**
     * -1 marks the thumb radius as unset, so initRect derives it from the view width.
     */
    private static final int DEFAULT_THUMB_SIZE = -1;
    private static final int DEFAULT_THUMB_COLOR = -1;
    private static final int DEFAULT_MAX_PROGRESS = 100;
    /**
     * This also works as an unset marker: a track or progress width still equal to 3 at initRect
     * is replaced by a size derived from the view width. Corners are not replaced.
     */
    private static final int DEFAULT_PROGRESS_SIZE = 3;
    /**
     * Unset marker for thumbOffset: initRect replaces an offset still equal to 15 with half the
     * thumb radius.
     */
    private static final float DEFAULT_THUMB_OFFSET = 15;
    private static final float DEFAULT_PROGRESS_OFFSET = 0.8f;
    /**
     * The smallest progress difference callListener records as a change; with int progress, any
     * change passes.
     */
    private static final int MOVE_PROCESS_SPACE = 1;

    /**
     * 进度改变监听接口
     */
    public interface CustomVerticalSeekBarProgressListener{
        /**
         * Receives a progress between minProgress and maxProgress, because the y it comes from has
         * already been clamped to the travel range.
         */
        void seekBarProgressListener(int progress);
    }

    /**
     * Set by initRect; touch coordinates are shifted by them so that (0,0) is the view's centre,
     * matching the canvas translation in onDraw.
     */
    private int halfH, halfW, currentProgress;
    /**
     * All three use centre-relative coordinates: tRc bounds the thumb, bgRc the whole track, and
     * proRc the filled part, whose top follows the thumb and whose bottom is the track bottom.
     */
    private Rect tRc, bgRc, proRc;
    private GradientDrawable backgroundDrawable;
    private GradientDrawable progressDrawable;
    private Paint paint;
    /**
     * Position of an ACTION_DOWN that missed the thumb, compared on ACTION_UP to tell a tap from a
     * drag.
     */
    private float lastX, lastY;
    private boolean isEnable = true;
    private boolean strokeEnable = false; // 滚动图标是否有边框
    private int strokeColor = DEFAULT_PROGRESS_COLOR; // 滚动图标边框颜色
    /**
     * Used both as the tap tolerance in pixels and as the amount initRect subtracts from the thumb
     * radius for the drawn size and horizontal hit width.
     */
    private int touchOffset = 10; // 滚动触摸事件偏移值
    /**
     * Fraction of halfH the thumb may travel on either side of the centre; halfH 100 with 0.8
     * gives travel from y -80 to 80.
     */
    private float progressOffset = DEFAULT_PROGRESS_OFFSET; // 延伸偏移值
    private float thumbOffset = DEFAULT_THUMB_OFFSET; // Thumb的偏移值
    // 进度参数
    private int maxProgress = DEFAULT_MAX_PROGRESS;
    private int minProgress = 0;
    private int themeColor = DEFAULT_PROGRESS_COLOR; // 进度条颜色
    private int fbdColor = DEFAULT_FBD_COLOR; // 进度条禁止颜色
    private int bgProgressColor = DEFAULT_BGCOLOR; // 背景进度条颜色
    private int thumbColor = DEFAULT_THUMB_COLOR; // 拖值图标颜色
    private int shadowRadiu = DEFAULT_SHADOW_RADIU; // 阴影半径
    private int shadowX = DEFAULT_SHADOW_X; // 阴影x偏移
    private int shadowY = DEFAULT_SHADOW_Y; // 阴影y偏移
    private int shadowColor = DEFAULT_SHADOW_COLOR; // 阴影颜色
    private boolean needDrawBackgroud = false;
    private int thumbRadius = DEFAULT_THUMB_SIZE;
    private int bgProgressWidth = DEFAULT_PROGRESS_SIZE; // 背景进度条宽度
    private int progressWidth = DEFAULT_PROGRESS_SIZE; // 进度条宽度
    private int bgCorner = DEFAULT_PROGRESS_SIZE; // 背景进度条圆角
    private int progressCorner = DEFAULT_PROGRESS_SIZE; // 进度条圆角
    /**
     * When true, an ACTION_UP after a drag, or any gesture that is not a tap, also moves the thumb
     * to the up point and fires the finish listener.
     */
    private boolean forceFinishCallBackEnable = false; // 强制回调完成事件开关
    private CustomVerticalSeekBarProgressListener changeListener = null; // 进度改变监听（拖动中进度变化时调用）
    private CustomVerticalSeekBarProgressListener changeFinishListener = null; // 进度改变完成监听
    private boolean isPrepearToMove = false; // 为true时setProgress不更新位置
    private boolean isClickOnThumb = false; // 点击到滑块事件标识

    public CustomVerticalSeekBar(Context context) {
        super(context);
        initView(context);
    }

    public CustomVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView(Context context) {
        // Draws in software, since shadow layers set on a Paint for shapes are not drawn by
        // hardware acceleration before API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);

        progressDrawable = new GradientDrawable();
        progressDrawable.setShape(GradientDrawable.RECTANGLE);
        progressDrawable.setColor(themeColor);

        tRc = new Rect();
        bgRc = new Rect();
        proRc = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(thumbColor);
        // The thumb shadow comes from this paint's shadow layer; every shadow setter rebuilds it
        // from all four fields because the layer is set as a whole.
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Moves the origin to the centre so the centre-relative rectangles can be drawn as they
        // are.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        // 背景进度
        if(!needDrawBackgroud) {
            backgroundDrawable.setColor(bgProgressColor);
        }
        backgroundDrawable.setCornerRadius(bgCorner);
        backgroundDrawable.draw(canvas);
        // 进度
        if(!needDrawBackgroud) {
            progressDrawable.setCornerRadius(progressCorner);
            progressDrawable.draw(canvas);
        }

        // Style and colour are reset every frame because the same paint is switched to STROKE and
        // strokeColor for the outline below.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(thumbColor);
        // The radius is half of tRc's width, which is thumbRadius minus touchOffset, so
        // thumbRadius 27 and touchOffset 10 draw a circle of radius 17.
        canvas.drawCircle(tRc.centerX(), tRc.centerY(), tRc.width() / 2, paint);

        if(strokeEnable) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            canvas.drawCircle(tRc.centerX(), tRc.centerY(), tRc.width() / 2, paint);
        }

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, every event is consumed and ignored, so the thumb cannot move and no
        // listener fires.
        if (!isEnable) {
            return true;
        }

        ViewParent parent = getParent();
        // For example, a touch at (50,180) in a 100x200 view becomes (0,80).
        float x = event.getX() - halfW, y = event.getY() - halfH;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press inside tRc starts a drag; any other press is kept as a possible
                // tap.
                if (clickOnThumb((int) x, (int) y)) {
                    isClickOnThumb = true;
                    if (parent != null) {
                        // Keeps a scrolling parent from taking over the gesture while the thumb is
                        // dragged. This is released on ACTION_UP or ACTION_CANCEL.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                } else {
                    // 记录点击的位置.
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // During a drag, each move repositions the thumb and reports the progress of its
                // clamped y through the change listener.
                if (isClickOnThumb) {
                    moveToPoint(x, y);
                    callListener(proRc.top, false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap is an up within touchOffset of the down position on both axes; it jumps
                // the thumb to the up point and fires the finish listener. A drag that ends here
                // fires the finish listener only under forceFinishCallBackEnable.
                if (!isClickOnThumb && Math.abs(lastX - x) < touchOffset && Math.abs(lastY - y) < touchOffset) {
                    moveToPoint(x, y);
                    callListener(proRc.top, true);
                }  else if(forceFinishCallBackEnable) {
                    moveToPoint(x, y);
                    callListener(proRc.top, true);
                }
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                isClickOnThumb = false;
                break;
            // A cancelled gesture releases the parent and ends any drag without moving the thumb
            // or calling a listener.
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                isClickOnThumb = false;
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * Converts y to progress and stores it when it differs from the stored value; only unfinished
     * moves call the change listener. With finished set and a finish listener present, that
     * listener gets the stored progress and setProgress snaps the thumb to the exact y of that
     * rounded value.
     */
    private void callListener(int y, boolean finished) {
        int temp = coor2Progress(y);

        if (Math.abs(currentProgress - temp) >= MOVE_PROCESS_SPACE) {
            currentProgress = temp;

            if (!finished && changeListener != null) {
                changeListener.seekBarProgressListener(currentProgress);
            }
        }

        if(finished && changeFinishListener != null) {
            changeFinishListener.seekBarProgressListener(currentProgress);
            // For example, y 37 with halfH 100, offset 0.8 and range 0-100 gives progress 27,
            // whose y is 36.8, so the thumb settles at 36.
            setProgress(temp);
        }
    }

    /**
     * 设置是否使能
     *
     * @param enable true可用,反之
     */
    public void setSeekBarEnable(boolean enable) {
        if(isEnable == enable) {
            return;
        }
        isEnable = enable;
        // Only the filled segment changes colour; the thumb and track keep theirs.
        int color = enable ? themeColor : fbdColor;
        progressDrawable.setColor(color);
        invalidate();
    }

    /**
     * 设置thumb颜色值
     * @param color 颜色值
     */
    public void setThumbColor(int color) {
        paint.setColor(color);
        // Kept in thumbColor because onDraw re-applies that field to the shared paint every frame;
        // this setter does not redraw.
        thumbColor = color;
    }

    /**
     * 获取阴影半径
     *
     * @return 阴影半径
     */
    public int getShadowRadiu() {
        return shadowRadiu;
    }

    /**
     * 设置阴影半径
     *
     * @param shadowRadiu 阴影半径
     */
    public void setShadowRadiu(int shadowRadiu) {
        this.shadowRadiu = shadowRadiu;
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }

    /**
     * 获取阴影x坐标偏移
     *
     * @return x坐标偏移
     */
    public int getShadowX() {
        return shadowX;
    }

    /**
     * 设置阴影x坐标偏移
     *
     * @param shadowX x坐标偏移
     */
    public void setShadowX(int shadowX) {
        this.shadowX = shadowX;
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }

    /**
     * 获取阴影y坐标偏移
     *
     * @return y坐标偏移
     */
    public int getShadowY() {
        return shadowY;
    }

    /**
     * 设置阴影y坐标偏移
     *
     * @param shadowY y坐标偏移
     */
    public void setShadowY(int shadowY) {
        this.shadowY = shadowY;
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }

    /**
     * 获取阴影颜色值
     *
     * @return 阴影颜色值
     */
    public int getShadowColor() {
        return shadowColor;
    }

    /**
     * 设置阴影颜色值
     *
     * @param shadowColor 阴影颜色
     */
    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }

    /**
     * 阴影开关
     *
     * @param shadow true可见, 反之
     */
    public void setThumbShadowEnable(boolean shadow) {
        // Disabling clears the layer but keeps the shadow fields, so a later true restores the
        // same shadow; any shadow setter also turns it back on.
        if (shadow) {
            paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
        } else {
            paint.clearShadowLayer();
        }
    }

    /**
     * 配置thumb描边
     *
     * @param strokeSize 描边大小
     * @param color 描边颜色
     */
    public void setThumbStroke(int strokeSize, int color) {
        // This turns the outline on for good; the width is set on the shared paint and matters
        // only while onDraw draws in STROKE style.
        strokeEnable = true;
        paint.setStrokeWidth(strokeSize);
        strokeColor = color;
    }

    /**
     * 配置背景进度条圆角
     *
     * @param corner
     */
    public void setBgCorner(int corner) {
        bgCorner = corner;
        // onDraw re-applies bgCorner every frame, so the field is what counts.
        backgroundDrawable.setCornerRadius(corner);
    }

    /**
     * 配置进度圆角
     *
     * @param corner
     */
    public void setProgressCorner(int corner) {
        progressCorner = corner;
        progressDrawable.setCornerRadius(corner);
    }

    /**
     * 设置thumb半径
     *
     * @param radius 半径
     */
    public void setThumbRadius(int radius) {
        // The vertical thumb bounds use it at the next moveToPoint, but its width is set only in
        // initRect, on the next measure.
        thumbRadius = radius;
    }

    /**
     * 配置背景宽度
     *
     * @param halfW 宽度
     */
    public void setBgProgressHalfWidth(int halfW) {
        // The value is a half width: the track spans from -value to value around the centre, so 3
        // gives 6 px. A value of exactly 3 is treated as unset at initRect.
        this.bgProgressWidth = halfW;
    }

    /**
     * 配置进度宽度
     *
     * @param halfW 宽度
     */
    public void setProgressWidth(int halfW) {
        // Half width of the filled segment, following the same rules as the track width.
        this.progressWidth = halfW;
    }

    /**
     * 设置进度颜色(color前拼接0xff)
     *
     * @param color 颜色值
     */
    public void setBarColor(int color) {
        // Forces full opacity, so 0x3e9cde becomes 0xff3e9cde.
        themeColor = color | 0xff000000;
        progressDrawable.setColor(themeColor);
    }

    /**
     * 设置进度条禁止颜色
     *
     * @param color 颜色值
     */
    public void setBarFbdColor(int color) {
        // Only stored here; it is applied when setSeekBarEnable switches to disabled.
        fbdColor = color;
    }

    /**
     * 背景进度条动态渐变
     *
     * @param startColor 起始颜色值
     * @param endColor 终止颜色值
     */
    public void setBackgroudShape(int startColor, int endColor) {
        // Switches onDraw to gradient mode, which skips the solid colour and the filled segment.
        needDrawBackgroud = true;
        int[] colors = new int[]{startColor, endColor};
        // The new drawable gets its bounds only from initRect, so the gradient appears after the
        // next measure pass.
        backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /**
     * 主动完成滑动监听器
     *
     * @param l 监听实例
     */
    public void setProgressChangeFinishListener(CustomVerticalSeekBarProgressListener l) {
        changeFinishListener = l;
    }

    /**
     * 被动更改进度监听
     *
     * @param l 监听实例
     */
    public void setProgressChangeListener(CustomVerticalSeekBarProgressListener l){
        changeListener = l;
    }

    /**
     * 设置最大进度值，须大于0
     *
     * @param p 最大进度
     */
    public void setMaxProgress(int p) {
        // Non-positive values are ignored. Neither bound setter moves the thumb; it follows the
        // new range at the next setProgress or measure.
        if (p > 0) {
            maxProgress = p;
        }
    }

    /**
     * 设置最小进度值
     *
     * @param p 最小进度
     */
    public void setMinProgress(int p) {
        minProgress = p;
    }

    /**
     * 设定进度值
     *
     * @param p 进度值
     */
    public void setProgress(int p) {
        // Clamps to the range, so with 0-100, 120 becomes 100 and -5 becomes 0.
        final int pro = p > maxProgress ? maxProgress : (p < minProgress ? minProgress : p);

        // While isPrepearToMove is set, the value is dropped, not stored for later.
        if (!isPrepearToMove) {
            currentProgress = pro;
            // x has no effect, since moveToPoint changes only vertical bounds.
            moveToPoint(0, progress2Coor(pro));
        }
    }

    /**
     * 强制回调完成事件
     *
     * @param enable
     */
    public void setForceFinishCallBackEnable(boolean enable) {
        forceFinishCallBackEnable = enable;
    }

    /**
     * 设置延伸偏移
     *
     * @param offset 偏移值，范围在0.5-1.0之间
     */
    public void setProgressOffset(float offset) {
        // Values outside 0.5-1.0 are ignored.
        if (offset >= 0.5f && offset <= 1.0f) {
            progressOffset = offset;
        }
    }

    /**
     * 设置thumb偏移值
     *
     * @param offset 偏移值
     */
    public void setThumbOffset(float offset) {
        thumbOffset = offset;
    }

    /**
     * 获得当前进度
     *
     * @return 当前进度
     */
    public int getProgress() {
        return currentProgress;
    }

    /**
     * 将y坐标系映射到进度系
     *
     * @param coor y坐标
     * @return 进度值
     */
    protected int coor2Progress(float coor) {
        // Linear map with the top of travel at maxProgress: with halfH 100, offset 0.8 and range
        // 0-100, y -80 gives 100, 0 gives 50 and 80 gives 0.
        return minProgress + Math.round((maxProgress - minProgress)
                * (halfH * progressOffset - coor)
                / (halfH * 2 * progressOffset));
    }

    /**
     * 将进度系映射到y坐标系
     *
     * @param progress 进度值
     * @return y坐标
     */
    protected float progress2Coor(int progress) {
        // Inverse of coor2Progress in float; with the same setup, progress 25 gives 80 - 160*0.25
        // = 40.
        return halfH * progressOffset - (halfH * progressOffset * 2) * (progress - minProgress) / (float) (maxProgress - minProgress);
    }

    private boolean clickOnThumb(int x, int y) {
        // The hit box is twice thumbRadius tall but only as wide as the drawn circle.
        return tRc.contains(x, y);
    }

    private void moveToPoint(float x, float y) {
        // Clamps y to the travel range; halfH 100 and offset 0.8 give limit 80, so y 95 becomes
        // 80.
        final int limit = (int) (halfH * progressOffset);
        final float timeY = y > limit ? limit : y < -limit ? -limit : y;

        // Only the vertical bounds move; left and right stay as initRect set them.
        tRc.top = (int) timeY - thumbRadius;
        tRc.bottom = (int) (timeY + thumbRadius);
        // The filled segment starts at the thumb centre and keeps its bottom, so it shrinks as the
        // thumb rises.
        proRc.top = (int) timeY;
        progressDrawable.setBounds(proRc);

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpec = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int x, y;
        // EXACTLY uses the given size. Otherwise the current size is kept once laid out, and
        // before that the spec's size is used.
        if (widthSpec == MeasureSpec.EXACTLY) {
            x = widthSize;
        } else {
            x = getWidth() > 0 ? getWidth() : widthSize;
        }
        if (heightSpec == MeasureSpec.EXACTLY) {
            y = heightSize;
        } else {
            y = getHeight() > 0 ? getHeight() : heightSize;
        }
        // The rectangles are rebuilt on every measure pass, before the size is recorded.
        initRect(x, y);
        setMeasuredDimension(x, y);
    }

    private void initRect(int x, int y) {
        // 若没有范围则不作处理
        if (x <= 0 || y <= 0) {
            return;
        }

        // Derived sizes: a 100 px width gives halfW 50, an unset thumb radius of 27, unset half
        // widths of 3 and an unset thumb offset of 13.5.
        halfH = (int) (y * 0.5);
        halfW = (int) (x * 0.5);
        if(thumbRadius == DEFAULT_THUMB_SIZE) {
            thumbRadius = (int) (halfW * 0.55f);
        }

        if(bgProgressWidth == DEFAULT_PROGRESS_SIZE) {
            bgProgressWidth = Math.round(halfW * 0.06f);
        }
        if(progressWidth == DEFAULT_PROGRESS_SIZE) {
            progressWidth = Math.round(halfW * 0.06f);
        }

        if (thumbOffset == DEFAULT_THUMB_OFFSET) {
            thumbOffset = thumbRadius * 0.5f;
        }

        // setProgress below replaces top and bottom; left and right fix the thumb's width.
        tRc.top = -(thumbRadius - touchOffset);
        tRc.left = -(thumbRadius - touchOffset);
        tRc.right = thumbRadius - touchOffset;
        tRc.bottom = thumbRadius - touchOffset;

        // The track reaches thumbOffset beyond the travel limit at each end, so 80 + 13.5 gives
        // -93 to 93.
        bgRc.top = -(int) (halfH * progressOffset + thumbOffset);
        bgRc.left = -bgProgressWidth;
        bgRc.right = -bgRc.left;
        bgRc.bottom = -bgRc.top;

        proRc.top = 0;
        proRc.left = -progressWidth;
        proRc.right = progressWidth;
        proRc.bottom = (int) (halfH * progressOffset + thumbOffset);

        backgroundDrawable.setBounds(bgRc);
        progressDrawable.setBounds(proRc);
        // Places the thumb for the stored progress now that halfH is known.
        setProgress(currentProgress);
    }
}
