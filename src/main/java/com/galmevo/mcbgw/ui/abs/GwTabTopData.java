/*
 * Holds the icon resource, text and optional click listener for one entry of a top control bar;
 * each subclass decides for a given device whether the entry is invalid, and setListener returns
 * the same object so it can be chained after construction.
 */
package com.galmevo.mcbgw.ui.abs;

import android.support.annotation.DrawableRes;

import com.galmevo.mcbgw.dev.McbGwDev;

public abstract class GwTabTopData {
    /**图标id*/
    private int mIcRes;
    /**文字内容*/
    private String mText;
    /**点击监听器*/
    private McbGwControlTopClickListener mListener;
    public GwTabTopData(@DrawableRes int icRes, String text){
        mIcRes = icRes;
        mText = text;
    }
    public GwTabTopData setListener(McbGwControlTopClickListener listener){
        mListener = listener;
        return this;
    }

    public int getIcRes() {
        return mIcRes;
    }

    public String getText() {
        return mText;
    }

    public McbGwControlTopClickListener getListener() {
        return mListener;
    }

    /**判断是否失效*/
    public abstract boolean invalid(McbGwDev dev);
}
