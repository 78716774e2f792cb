/*
 * Builds a black and white QR code bitmap with ZXing and can paint a logo over its centre. It
 * requests error correction level H, the highest level, and the logo covers a centred square one
 * fifth of the side.
 */
package com.galmevo.wukit.tools.system;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成工具类
 */
public final class QRCodeUtil {
    private static final int QR_SIZE = 500;
    /** 中间图标占二维码边长的比例 */
    private static final float LOGO_SCALE = 0.2f;

    private QRCodeUtil() {
    }

    static QRCodeUtil newInstance() {
        return new QRCodeUtil();
    }

    /**
     * 生成中间带图标的二维码, 图标使用后回收
     */
    public Bitmap encode(String content, Bitmap logo) {
        // This overload recycles the logo after drawing it, so the caller must not use that bitmap
        // afterwards.
        return encode(content, logo, true);
    }

    /**
     * 生成二维码
     * @param content 内容
     * @param logo 中间图标, 可为null
     * @param recycleLogo 是否在绘制后回收图标
     * @return 二维码位图, 失败返回null
     */
    public Bitmap encode(String content, Bitmap logo, boolean recycleLogo) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            // Width and height are read from the matrix, because ZXing returns a larger matrix
            // than the 500 requested when the code needs more pixels.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Row-major index that matches the stride w passed to setPixels.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            if (logo != null && !logo.isRecycled()) {
                // Example: width 500 gives a 100-pixel logo with left and top at 200, filling
                // 200..300. The null source rect scales the whole logo into that square.
                int size = (int) (w * LOGO_SCALE);
                int left = (w - size) / 2;
                int top = (h - size) / 2;
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
                if (recycleLogo) {
                    logo.recycle();
                }
            }
            return bitmap;
        } catch (Exception e) {
            // ZXing throws WriterException, for example when the content exceeds the code's
            // capacity, and the method then returns null.
            e.printStackTrace();
        }
        return null;
    }
}
