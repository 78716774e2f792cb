/*
 * Arranges its children evenly around a ring centred in the view. Measuring sizes the view to fit
 * the inner radius plus the largest child on each side; layout then places each child's centre on
 * the ring at equal angle steps, with the first at the top and the rest running clockwise.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 环形布局: 子View等分排列在以控件中心为圆心的圆环上, 第一个在正上方, 顺时针排列
 */
public class CircleLayout extends ViewGroup {

    /** 内圆半径(px), 子View排在其外 */
    private int mInnerRadius = 0;

    public CircleLayout(Context context) {
        this(context, null);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Negative radii become 0; the layout is redone because both the size and the child positions
     * depend on the radius.
     */
    public void setInnerRadius(int radius) {
        mInnerRadius = Math.max(0, radius);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int maxChild = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            maxChild = Math.max(maxChild, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        // Example: inner radius 50 and largest child 40 px give a 180 px square, so a child sits
        // fully inside the view even at the edge.
        int size = (mInnerRadius + maxChild) * 2;
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int cx = (r - l) / 2;
        int cy = (b - t) / 2;
        // Example: 4 children give a step of π/2, so the angles are -π/2, 0, π/2 and π: top,
        // right, bottom, left, clockwise because screen y grows downward.
        double step = 2 * Math.PI / count;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Child centres lie half a child beyond the inner circle.
            double radius = mInnerRadius + Math.max(w, h) / 2.0;
            double angle = -Math.PI / 2 + i * step;
            int x = (int) Math.round(cx + radius * Math.cos(angle));
            int y = (int) Math.round(cy + radius * Math.sin(angle));
            child.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
        }
    }
}
