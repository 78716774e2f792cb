/*
 * Holds one swipe menu entry: index, size, background, icon with tint, text styling and click
 * listener. Each setter stores its value and returns this, so calls can be chained. The getters
 * hand the values back to whatever builds the menu views. Drawables are resolved through
 * ThemeManager when the setter is called, not when they are read.
 */
package com.galmevo.view.recyview.swipe;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StyleRes;
import android.view.ViewGroup;

import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 侧滑菜单项: 图标、文字、背景和尺寸, 由{@link BaseSwipeHolder}生成菜单View
 */
public class SwipeMenuItem {

    /** 菜单项Id, -1时使用其在菜单中的序号 */
    private int mIndex = -1;
    /**
     * The default size lets the entry be as wide as its content and as tall as the menu row.
     */
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private int mWeight = 0;
    private Drawable mBackground;
    private Drawable mImage;
    /**
     * A tint color of 0 with mode SRC_IN is the default until setColorFilter is called.
     */
    private int mFilterColor = 0;
    private PorterDuff.Mode mFilterMode = PorterDuff.Mode.SRC_IN;
    private String mText;
    /**
     * 0 means the default text size, as the setter's doc says.
     */
    private int mTextSize = 0;
    /**
     * Null until setTextColor is called.
     */
    private ColorStateList mTitleColor;
    @StyleRes
    private int mTextAppearance = 0;
    private Typeface mTextTypeface;
    private OnSwipeMenuItemClickListener mItemClickListener;

    public SwipeMenuItem setIndex(int index) {
        // Any value is stored as given, and -1 means the entry's order in the menu is used as its
        // id.
        mIndex = index;
        return this;
    }

    public int getIndex() {
        return mIndex;
    }

    /** 宽度(px)或LayoutParams常量 */
    public SwipeMenuItem setWidth(int width) {
        mWidth = width;
        return this;
    }

    public int getWidth() {
        return mWidth;
    }

    /** 高度(px)或LayoutParams常量 */
    public SwipeMenuItem setHeight(int height) {
        mHeight = height;
        return this;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWeight() {
        return mWeight;
    }

    public SwipeMenuItem setBackgroundDrawable(@DrawableRes int resId) {
        // The drawable is looked up immediately, so the stored object reflects the theme at call
        // time.
        mBackground = ThemeManager.getDrawable(resId);
        return this;
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public SwipeMenuItem setImage(@DrawableRes int resId) {
        // Resolved at call time, like the background.
        mImage = ThemeManager.getDrawable(resId);
        return this;
    }

    public Drawable getImage() {
        return mImage;
    }

    /** 图标着色 */
    public SwipeMenuItem setColorFilter(@ColorInt int color, PorterDuff.Mode mode) {
        mFilterColor = color;
        // Color and mode are stored together, so they always come from the same call.
        mFilterMode = mode;
        return this;
    }

    public int getFilterColor() {
        return mFilterColor;
    }

    public PorterDuff.Mode getFilterMode() {
        return mFilterMode;
    }

    public SwipeMenuItem setText(String text) {
        mText = text;
        return this;
    }

    public String getText() {
        return mText;
    }

    /** 文字大小(sp), 不大于0时使用默认大小 */
    public SwipeMenuItem setTextSize(int textSize) {
        // The value is kept unchanged; values of 0 or below mean the default size.
        mTextSize = textSize;
        return this;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public SwipeMenuItem setTextColor(@ColorInt int color) {
        // A single color wrapped as a ColorStateList, so every view state shows the same color.
        mTitleColor = ColorStateList.valueOf(color);
        return this;
    }

    public ColorStateList getTitleColor() {
        return mTitleColor;
    }

    public int getTextAppearance() {
        return mTextAppearance;
    }

    public Typeface getTextTypeface() {
        return mTextTypeface;
    }

    public SwipeMenuItem setItemClickListener(OnSwipeMenuItemClickListener listener) {
        // One listener per entry; a new call replaces the old one.
        mItemClickListener = listener;
        return this;
    }

    public OnSwipeMenuItemClickListener getItemClickListener() {
        return mItemClickListener;
    }
}
