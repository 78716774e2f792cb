/*
 * Describes one action offered for a device entry: a title, a colour, a numeric handle, a sort
 * level and an optional click callback. Each setter returns the item itself so calls can be
 * chained, and items sort by level.
 */
package com.galmevo.base.entity;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;

import java.io.Serializable;

public class SwipeEditItem implements Serializable, Comparable<SwipeEditItem> {
    private int handle;
    @ColorInt
    private int color;
    private String title;
    private OnItemClickListener clickListener;
    private int level;

    public SwipeEditItem() {
    }

    public SwipeEditItem(String title, int color) {
        setTitle(title).setColor(color);
    }

    public SwipeEditItem setHandle(int dbId){
        handle = dbId;
        return this;
    }
    public int handle(){return handle;}
    public SwipeEditItem setColor(@ColorInt int color) {
        this.color = color;
        return this;
    }

    public int color(){
        return color;
    }

    public SwipeEditItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public String title() {
        return title;
    }

    public SwipeEditItem setOnClickListener(OnItemClickListener listener) {
        clickListener = listener;
        return this;
    }

    /**
     * Passes the fragment and device on to the listener; with no listener set, the click does
     * nothing.
     */
    public void onClick(@NonNull BaseFragment fragment, @NonNull BaseDev dev) {
        if (clickListener != null) {
            clickListener.onItemClick(fragment, dev);
        }
    }

    /**
     * Orders by descending level: comparing a level-1 item with a level-3 item gives 3 - 1 = 2, so
     * the level-3 item sorts first.
     */
    @Override
    public int compareTo(@NonNull SwipeEditItem o) {
        return o.level - this.level;
    }

    public SwipeEditItem setLevel(int level) {
        this.level = level;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev dev);
    }
}
