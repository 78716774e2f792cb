/*
 * Mutable holder for one point of a curve; its constructor fills in the coordinates and the
 * validity flag.
 */
package com.galmevo.mul4.ui.view;

/**
 * 曲线上的一个点, x/y 为坐标格数; 无效点不画, 并把曲线断开
 */
public class CurvePoint {
    public float x;
    public float y;
    public boolean valid;

    public CurvePoint(float x, float y, boolean valid) {
        this.x = x;
        this.y = y;
        this.valid = valid;
    }
}
