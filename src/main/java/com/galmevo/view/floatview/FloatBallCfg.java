/*
 * Holds the floating ball's size, icon, optional background, padding and default offsets. Setters
 * return the same object so calls can be chained, and FloatBallManager reads the package-private
 * fields directly when it builds and places the ball.
 */
package com.galmevo.view.floatview;

import android.graphics.drawable.Drawable;

/**
 * 浮动球配置: 大小、图标、背景、内边距和默认位置
 */
public class FloatBallCfg {
    /** 球的直径(px) */
    int mSize;
    Drawable mIcon;
    Drawable mBackground;
    int mPadding = 0;
    /** 无保存位置时距右边和底边的距离(px) */
    int mOffsetX = 0;
    int mOffsetY = 0;

    public FloatBallCfg(int size, Drawable icon) {
        mSize = size;
        mIcon = icon;
    }

    public FloatBallCfg setBackgroundDrawable(Drawable background) {
        mBackground = background;
        return this;
    }

    /** 图标四周留空(px) */
    public FloatBallCfg setPadding(int padding) {
        mPadding = padding;
        return this;
    }

    /** 默认位置: 距右边offsetX, 距底边offsetY(px) */
    public FloatBallCfg setOffset(int offsetX, int offsetY) {
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        return this;
    }
}
