/*
 * Describes one pop-up menu entry as an immutable pair of drawable resource id and label text.
 */
package com.galmevo.view.dialog.popmenu;

import android.support.annotation.DrawableRes;

/**
 * 弹出菜单项: 图标(0为无)和文字
 */
public class PopMenuItem {
    @DrawableRes
    public final int mIconRid;
    public final String mText;

    public PopMenuItem(String text) {
        // An icon id of 0 makes a text-only entry.
        this(0, text);
    }

    public PopMenuItem(@DrawableRes int iconRid, String text) {
        mIconRid = iconRid;
        mText = text;
    }
}
