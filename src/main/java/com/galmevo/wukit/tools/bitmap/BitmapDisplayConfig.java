/*
 * Per-display image settings that hold an optional animation, with a way to copy them for one-off
 * changes.
 */
package com.galmevo.wukit.tools.bitmap;

import android.view.animation.Animation;

/**
 * 图片显示配置: 显示缓存中的图片时播放的动画
 */
public class BitmapDisplayConfig {

    private Animation mAnimation;

    /** 复制一份配置, 供单次显示修改 */
    public BitmapDisplayConfig cloneNew() {
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        // Only the reference is copied, so the clone and the original share a single Animation
        // object.
        config.mAnimation = mAnimation;
        return config;
    }

    /** 显示时的动画, 无动画为null */
    public Animation getAnimation() {
        return mAnimation;
    }
}
