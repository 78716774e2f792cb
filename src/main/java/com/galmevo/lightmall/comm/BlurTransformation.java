/*
 * Picasso transformation that blurs a decoded image through the native Clib routine and returns
 * the blurred copy.
 */
package com.galmevo.lightmall.comm;

import android.graphics.Bitmap;

import com.galmevo.wukit.data.Clib;
import com.squareup.picasso.Transformation;

public class BlurTransformation implements Transformation {
    // 背景图片模糊度
    private static final int ALGORITHM_RENDER_SCRIPT = 60;
    private String mBlurKey = "blur";

    public BlurTransformation() {
    }

    public BlurTransformation(String key) {
        // Picasso uses key() in its cache key, so equal keys share cached output. An empty key
        // gives the same value as the no-argument constructor.
        this.mBlurKey = key + "blur";
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap map = source.copy(Bitmap.Config.ARGB_4444, true);
        Clib.jniBlurBitmap(map, ALGORITHM_RENDER_SCRIPT);
        return map;
    }

    @Override
    public String key() {
        return mBlurKey;
    }
}
