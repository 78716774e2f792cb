/*
 * An image view over a drawable of three overlapping circles that reports which circles contain
 * the point where a touch ends. Circle centres and radius are worked out from the view size on the
 * first touch. clickWhere adds one decimal digit per circle (red 1, green 10, blue 100), matching
 * the public constants, or returns 255 when no circle is hit. The code goes to the registered
 * ColorSelectorCallback.
 */
package com.galmevo.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.base.R;

public class CustomColorPicker extends AppCompatImageView {

    /**
     * 0xff is 255, the code reported when the touch is inside none of the circles.
     */
    public static final int CLICKABLE_AREA_UNKOWN = 0xff;

    public static final int CLICKABLE_AREA_RED = 1;

    /**
     * These are sums of the single-circle codes: 11 is red plus green, 101 red plus blue, 110
     * green plus blue.
     */
    public static final int CLICKABLE_AREA_RG = 11;

    public static final int CLICKABLE_AREA_RB = 101;

    public static final int CLICKABLE_AREA_GREEN = 10;

    public static final int CLICKABLE_AREA_GB = 110;

    public static final int CLICKABLE_AREA_BLUE = 100;

    public static final int CLICKABLE_AREA_RGB = 111;

    private ColorSelectorCallback callback;

    private int circleRedX, circleRedY;
    private int circleGreenX, circleGreenY;
    private int circleBlueX,circleBlueY;
    private int radius;

    /**
     * 颜色选择回调
     */
    public interface ColorSelectorCallback {

        /**
         * 颜色选择
         *
         * @param colorPicker  继承自{@linkplain android.widget.ImageView ImageView}的颜色盘
         * @param clickedAreas 在使用软件坐标系的时候，被点击的图形分区，用左上到右下为坐标系，Red：1，Green：10，Blue：100，相加后，比如110就是绿蓝两个部分，111就是
         *                     红绿蓝三个部分都点了。未点到任何部分时为255。
         */
        void colorSelectedListener(View colorPicker, int clickedAreas);

    }

    public CustomColorPicker(Context context) {
        super(context);
        initView(context, null);
    }

    public CustomColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        setBackgroundResource(R.drawable.bsvw_color_picker_bg);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Geometry is filled in lazily because getWidth is zero before layout. Returning true
        // keeps the gesture coming so ACTION_UP arrives, and only the lift-off point is
        // classified.
        initCircle();
        int clickx = (int) event.getX();
        int clicky = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                if (callback != null) {
                    callback.colorSelectedListener(this, this.clickWhere(clickx, clicky));
                }
                // 抬起手指，弹起
                break;
        }
        return true;
    }

    public ColorSelectorCallback getCallback() {
        return callback;
    }

    public void setCallback(ColorSelectorCallback callback) {
        this.callback = callback;
    }

    private void initCircle() {
        // Red x acts as a computed flag: once it is non-zero, the stored values are reused
        // unchanged on later touches.
        if (circleRedX != 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        circleRedX = 2 * width / 3;
        // Red's Y is derived from the height, like green's. For a 300x300 view: red (200,200),
        // green (100,200), blue (150,100), radius 100.
        circleRedY = 2 * height / 3;

        circleGreenX = width / 3;
        circleGreenY = 2 * height / 3;

        circleBlueX = width / 2;
        circleBlueY = height / 3;
        // The radius uses the width alone and is shared by all three circles.
        radius = width / 3;
    }

    private int clickWhere(int clickedX, int clickedY) {
        int clickedArea = 0;
        // Each circle test is independent, so overlaps add up. On a 300×300 view, lifting at (150,
        // 180) is within 53, 80 and 53 px of the red, blue and green centres, giving 111; lifting
        // at (10, 10) hits none and yields 255.
        if (isInRedCircle(clickedX, clickedY)) {
            clickedArea += 1;
        }
        if (isInBlueCircle(clickedX, clickedY)) {
            clickedArea += 100;
        }
        if (isInGreenCircle(clickedX, clickedY)) {
            clickedArea += 10;
        }
        if (clickedArea == 0) {
            clickedArea = CLICKABLE_AREA_UNKOWN;
        }
        return clickedArea;
    }

    private boolean isInRedCircle(int x, int y) {
        return lengthOfTowPoint(x, y, circleRedX, circleRedY) <= radius;
    }

    private boolean isInGreenCircle(int x, int y) {
        return lengthOfTowPoint(x, y, circleGreenX, circleGreenY) <= radius;
    }

    private boolean isInBlueCircle(int x, int y) {
        return lengthOfTowPoint(x, y, circleBlueX, circleBlueY) <= radius;
    }

    private int lengthOfTowPoint(int x1, int y1, int x2, int y2) {
        // The distance is truncated toward zero, so a point up to just under radius + 1 away still
        // counts as inside; 100.9 becomes 100.
        return (int) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }
}
