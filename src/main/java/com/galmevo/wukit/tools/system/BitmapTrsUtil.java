/*
 * Converts images between Bitmap, PNG bytes, Drawable and files, and decodes image files at a
 * reduced size. drawableToBytes chains drawableToBitmap into bitmapToBytes. bytesToDrawable wraps
 * bytesToBitmap with the resources of ShareData.sAppContext. convertToBitmap stretches whatever
 * zoomDecodeBitmapFromFile returns. Null or empty input yields null, false or an empty array
 * rather than an exception.
 */
package com.galmevo.wukit.tools.system;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.galmevo.wukit.ShareData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 位图与字节/Drawable/文件之间的转换工具类
 */
public final class BitmapTrsUtil {
    private BitmapTrsUtil() {
    }

    static BitmapTrsUtil newInstance() {
        return new BitmapTrsUtil();
    }

    /** PNG 编码, 空位图返回空数组 */
    public byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }

    public Bitmap bytesToBitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // Bytes that are not a decodable image also give null here, so callers cannot tell them
        // apart from empty input.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public Drawable bytesToDrawable(byte[] bytes) {
        Bitmap bitmap = bytesToBitmap(bytes);
        return bitmap == null ? null : new BitmapDrawable(ShareData.sAppContext.getResources(), bitmap);
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, for example a plain colour drawable. max
        // turns that into a 1x1 bitmap, since createBitmap rejects sizes below 1.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set before drawing so the drawable fills the whole bitmap. They stay changed
        // on the drawable afterwards.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public byte[] drawableToBytes(Drawable drawable) {
        return bitmapToBytes(drawableToBitmap(drawable));
    }

    /**
     * 按目标宽高缩放解码图片文件(采样后再精确缩放到目标尺寸)
     */
    public Bitmap convertToBitmap(String path, int width, int height) {
        Bitmap bitmap = zoomDecodeBitmapFromFile(path, width, height);
        if (bitmap == null) {
            return null;
        }
        // Stretches to exactly width by height with filtering, so the image's aspect ratio is not
        // kept.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 按不超过最大宽高的采样率解码图片文件
     */
    public Bitmap zoomDecodeBitmapFromFile(String path, int maxWidth, int maxHeight) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while one more halving would still leave either side at or above its
        // limit. Example: 4000x3000 with limits 1000x1000 goes from 1 to 2 to 4, then stops
        // because 500 and 375 are both below. It is decoded at 1000x750.
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        // The second pass must clear inJustDecodeBounds, or decodeFile again fills in only the
        // sizes and returns no pixels.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 以 JPEG 质量 quality 保存位图到文件
     */
    public boolean saveBitmapToFile(Bitmap bitmap, File file, int quality) {
        if (bitmap == null || file == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            fos = new FileOutputStream(file);
            // Returns the result of compress, and the finally block still closes the stream. Any
            // exception leads to the false at the end.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
