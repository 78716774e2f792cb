/*
 * Draws a dashed border on any of the four sides of its bounds, picked by a 4-bit mask, then fills
 * an inset rectangle with a color tied to the current view state. setState reduces the incoming
 * state set to a single value: the first entry of mStates that matches. onStateChange stores it in
 * curState and invalidates, so draw runs again. draw builds the inset rectangle from the sides
 * that have lines, and drawBackgroud chooses the fill color, or skips the fill when the state has
 * no enabled color. warpDottedLineDrawable sets the sides for one cell of a grid.
 */
package com.galmevo.view.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.StateSet;
import android.view.View;

import com.galmevo.wukit.tools.system.SysUtils;

public class DottedLineDrawable extends Drawable{

    private boolean dottedLineEnable;       // 虚线是否开启
    /**
     * Distance of each line from the edges of the bounds. The constructors store half the given
     * value, while setDottedSpace stores the full value.
     */
    private int space;                      // 虚线的原点间距
    /**
     * Dash and gap length that setDottedLineEnable(true) uses when it rebuilds the path effect.
     */
    private int dashSpace;                  // 虚线段与间隔的长度
    private int dottLineColor;              // 虚线颜色

    private int strokeWidth;                // 前景笔触宽度
    private int drawLinePosition;           // 需要绘制的线段的位置，各位依次为左上右下，绘制为 1,否则 0 (比如 0011 代表仅仅绘制右侧和下方)

    private static final int FLAG_NO_STATE = 0;
    /**
     * Holds one attribute value from mStates, or FLAG_NO_STATE.
     */
    private int curState;
    private Paint mPaint;
    private Rect mRect;

    private boolean stateDisable;           // disbale状态是否开启
    private int stateDisableColor;          // disbale状态填充颜色
    private boolean stateSelected;          // selected状态是否开启
    private int stateSelectedColor;         // selected状态填充颜色
    private boolean statePressed;           // pressed状态是否开启
    private int statePressedColor;          // pressed状态填充颜色


    /**
     * The first entry is the negated state_enabled, so StateSet.stateSetMatches matches it when
     * the view is not enabled.
     */
    private int mStates[] =                 // 按钮状态映射表，依次为 disable、selected、pressed 状态
            {-android.R.attr.state_enabled, android.R.attr.state_selected, android.R.attr.state_pressed};

    private static final String TAG = "DottedLineDrawable";
    private static final boolean DEBUG = true;
    private static final int DEF_DIMEN = 4;
    private static final int DEF_COLOR = 0xFFBFBFBF;

    public DottedLineDrawable(Context context){
        // Uses a 4 dp spacing converted by SysUtils.Dimen.dp2px and the default grey; the context
        // argument is not read.
        initData(SysUtils.Dimen.dp2px(DEF_DIMEN), DEF_COLOR);
    }

    public DottedLineDrawable(int space , int dottLineColor){
        initData(space, dottLineColor);
    }

    private void initData(int space, int dottLineColor) {
        drawLinePosition = 0b1111;
        curState = FLAG_NO_STATE;
        dottedLineEnable = true;
        this.space = space / 2;
        this.dashSpace = space;
        this.dottLineColor = dottLineColor;
        this.strokeWidth = 2;
        //虚线
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        //创建 DashPathEffect 效果
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{space, space}, 0);
        //将 DashPathEffect 效果设置给画笔，从而来创建虚线
        mPaint.setPathEffect(dashPathEffect);
        mPaint.setColor(dottLineColor);
        mPaint.setStrokeWidth(strokeWidth);
        //设置画刷的类型，STROKE:用于设置虚线画笔，FILL:用于设置填充画笔
        mPaint.setStyle(Paint.Style.STROKE);
        mRect = new Rect();
    }

    /**
     * 设置原点的间距
     */
    public void setDottedSpace(int spance) {
        // Inset and dash length both take the full value here. The paint's effect is not rebuilt,
        // so a new dash length shows only after setDottedLineEnable(true), while the inset is read
        // on the next draw.
        space = spance;
        dashSpace = spance;
    }

    /**
     * 设置虚线颜色
     */
    public void setLineColor(int color) {
        dottLineColor = color;
    }

    /**
     * 设置前景虚线宽度，非间距
     * @param width 宽度
     */
    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
        // Also changes backGoundOffset in draw, which is derived from strokeWidth.
        mPaint.setStrokeWidth(width);
    }

    public void setTargetViewDrawable(View targetView) {
        // Switches the view to a software layer before installing this drawable as its background.
        targetView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        targetView.setBackgroundDrawable(this);
    }


    public void setDrawDottedLine(boolean left, boolean up, boolean right, boolean bottom) {
        // Example: up and right only gives 0b0110, the bit order draw tests (left, top, right,
        // bottom).
        this.drawLinePosition = (left ? 1 : 0) <<  3  | (up ? 1 : 0) << 2 | (right ? 1 : 0) << 1 | (bottom ? 1 : 0);
    }

    public boolean isStateDisable() {
        return this.stateDisable;
    }

    public void setStateDisable(boolean enable, int color) {
        this.stateDisable = enable;
        this.stateDisableColor = color;
    }

    public boolean isStateSelected() {
        return this.stateSelected;
    }

    public void setStateSelected(boolean enable, int color) {
        this.stateSelected = enable;
        this.stateSelectedColor = color;
    }

    public boolean isStatePressed() {
        return statePressed;
    }

    public void setStatePressed(boolean enable, int color) {
        this.statePressed = enable;
        this.statePressedColor = color;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        if (stateSet != null) {
            curState = stateSet[0];
            invalidateSelf();
            return true;
        } else {
            if (DEBUG) {
                Log.d(TAG, "stateSet[] is null");
            }
            return false;
        }
    }

    /**
     * 取 mStates 中第一个与新状态匹配的状态作为当前状态，无匹配时为 0
     */
    @Override
    public boolean setState(int newState[]) {
        // Entries are checked in the order disabled, selected, pressed, which sets their priority.
        // Example: {state_enabled, state_pressed} fails the negated enabled check and the selected
        // check, then matches pressed, so curState becomes state_pressed.
        int tempState[] = {0};
        if (newState != null) {
            for (int j = 0; j < mStates.length; j++) {
                int[] checkState = {mStates[j]};
                if (StateSet.stateSetMatches(checkState, newState)) {
                    tempState[0] = mStates[j];
                    return onStateChange(tempState);
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "stateSet[] is null");
            }
        }
        // With no match, or a null set, the state becomes 0 and the drawable still redraws and
        // returns true.
        return onStateChange(tempState);
    }


    /**
     * Enabled lines are rebuilt as dashes from dashSpace; disabled lines lose the effect and draw
     * solid. The drawable does not invalidate itself.
     */
    public void setDottedLineEnable(boolean enable){
        this.dottedLineEnable = enable;
        if (enable) {
            //创建 DashPathEffect 效果
            DashPathEffect dashPathEffect = new DashPathEffect(new float[]{dashSpace, dashSpace}, 0);
            //将 DashPathEffect 效果设置给画笔，从而来创建虚线
            mPaint.setPathEffect(dashPathEffect);
        } else {
            mPaint.setPathEffect(null);
        }
    }


    @Override
    public void draw(@NonNull Canvas canvas) {
        // Works on a copy so that moving the fill edges leaves the drawable's bounds alone. Lines
        // and insets are measured from 0 and from width/height, which matches bounds that start at
        // the origin.
        mRect.set(getBounds());
        int width  = mRect.width();
        int height = mRect.height();
        // Example: strokeWidth 2 moves each covered side of the fill 7 px inward.
        int backGoundOffset = strokeWidth * 3 + 1; // 背景需要下沉的像素(为了覆盖虚线)

        // With dashes off, the lines run along the very edges.
        int thisSpace = dottedLineEnable ? space : 0;

        //采用画刷
        mPaint.setColor(this.dottLineColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // 用线段画的方式进行虚线绘制
        //左侧
        if ((drawLinePosition >> 3 & 0b1) == 1) {
            canvas.drawLine(thisSpace , thisSpace, thisSpace, height - thisSpace, mPaint);
            // Left and top are set to an absolute offset, while right and bottom below are reduced
            // from the bounds values.
            mRect.left = backGoundOffset;
        }
        //上侧
        if ((drawLinePosition >> 2 & 0b1) == 1){
            canvas.drawLine(thisSpace , thisSpace, width - thisSpace, thisSpace, mPaint);
            mRect.top = backGoundOffset;
        }
        //右侧
        if ((drawLinePosition >> 1 & 0b1) == 1){
            canvas.drawLine(width - thisSpace, thisSpace, width - thisSpace, height - thisSpace, mPaint);
            mRect.right -= backGoundOffset;
        }
        //下侧
        if ((drawLinePosition & 0b1) == 1){
            canvas.drawLine(thisSpace ,height - thisSpace, width - thisSpace, height - thisSpace, mPaint);
            mRect.bottom -= backGoundOffset;
        }

        // 虚线关闭时背景四周统一内缩
        if (!dottedLineEnable) {
            // With dashes off, all four sides are inset whatever the mask says.
            mRect.set(backGoundOffset, backGoundOffset, width - backGoundOffset, height - backGoundOffset);
        }
        drawBackgroud(canvas);
    }

    private void drawBackgroud(Canvas canvas) {
        int drawColor = -1;
        // A state color is used only if that state is turned on and curState equals it. Otherwise
        // curState is reset to 0 and nothing is filled, so the inside stays transparent until
        // setState runs again.
        if (stateDisable && curState == mStates[0]) {
            drawColor = stateDisableColor;
        } else if (stateSelected && curState == mStates[1]) {
            drawColor = stateSelectedColor;
        } else if (statePressed && curState == mStates[2]) {
            drawColor = statePressedColor;
        } else {
            curState = FLAG_NO_STATE;
            return;
        }

        mPaint.setColor(drawColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(mRect, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public boolean isStateful() {
        // Returning true makes a host view pass its drawable state through setState.
        return true;
    }


    /**
     * Example: dataCont 10 and lineCount 3 give lastLineIndex 3. Index 9 sits in column 0 and row
     * 3, so it gets a right line and a bottom line; index 5 sits in the last column of row 1, so
     * it gets neither. Top is always drawn and left never. lineCount must not be zero.
     */
    public static void warpDottedLineDrawable(int dataCont,  int index, int lineCount, DottedLineDrawable drawable) {
        int lastLineIndex = dataCont / lineCount + (dataCont % lineCount != 0 ? 0 : -1);
        drawable.setDrawDottedLine(false, true, index % lineCount < lineCount - 1, index/lineCount == lastLineIndex);
    }
}
