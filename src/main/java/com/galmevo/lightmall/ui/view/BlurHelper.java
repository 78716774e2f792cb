/*
 * Captures a View's drawing cache as a half-scale bitmap, blurs it through a native call the first
 * time it is read, and keeps it in one shared instance. Call setBitmap before getBitmap;
 * clearBitmap turns the view's cache off, and release recycles the bitmap.
 */
package com.galmevo.lightmall.ui.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.wukit.data.Clib;

public class BlurHelper {
    private static final int ALGORITHM_RENDER_SCRIPT = 60;

    private View view;
    private Bitmap bitmap;
    private boolean blurred;

    private static BlurHelper sInstance;

    public static BlurHelper getInstance() {
        if (sInstance == null) {
            sInstance = new BlurHelper();
        }
        return sInstance;
    }

    private BlurHelper() {}

    public void setBitmap(View view) {
        this.view = view;

        if (view == null) {
            return;
        }

        view.setDrawingCacheEnabled(true);
        Bitmap cache = view.getDrawingCache();
        Matrix matrix = new Matrix();
        // Scaling by 0.5 on each axis turns a 400x300 cache into a 200x150 bitmap, a quarter of
        // the pixels for the blur to process.
        matrix.setScale(0.5f,0.5f);
        bitmap = Bitmap.createBitmap(cache, 0, 0, cache.getWidth(), cache.getHeight(), matrix, true);
        // Resetting the flag makes the next getBitmap blur this new capture.
        blurred = false;
    }

    @NonNull
    public Bitmap getBitmap() {
        // The flag limits the native blur to one run per capture; later calls return the same
        // bitmap object that setBitmap created.
        if (!blurred) {
            Clib.jniBlurBitmap(bitmap, ALGORITHM_RENDER_SCRIPT);
            blurred = true;
        }
        return bitmap;
    }

    public void clearBitmap() {
        if (view != null) {
            view.setDrawingCacheEnabled(false);
            view = null;
        }
    }

    public void release() {
        if (bitmap != null) {
            // Recycling frees the pixel memory, and the field is nulled so the recycled bitmap is
            // not handed out again.
            bitmap.recycle();
            bitmap = null;
        }

        if (view != null) {
            view = null;
        }

    }
}
