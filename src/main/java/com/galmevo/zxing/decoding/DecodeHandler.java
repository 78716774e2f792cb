/*
 * Decodes barcodes away from the main thread. A ScanPageHandler sends camera preview frames here
 * as MSG_DECODE messages, and each frame is turned into a luminance source through CameraManager
 * and decoded with one shared MultiFormatReader. The outcome goes back to the page's handler as
 * MSG_DECODE_SUCCEEDED, with a thumbnail bitmap, or as MSG_DECODE_FAILED. The failure reply is
 * what prompts ScanPageHandler to request the next frame. MSG_QUIT stops this thread's looper. The
 * static decode method stands apart: it reads a whole Bitmap with its own QR-only reader.
 */
package com.galmevo.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.tools.Log;
import com.galmevo.zxing.camera.CameraManager;
import com.galmevo.zxing.ui.ScanPage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 解码线程上的 Handler: 识别预览帧, 结果发回扫码页面的 Handler; 也提供图片的识别
 */
public final class DecodeHandler extends Handler {
    /**
     * MSG_DECODE carries the frame bytes in obj, and the frame's width and height in arg1 and
     * arg2.
     */
    static final int MSG_DECODE = 1;
    static final int MSG_QUIT = 2;
    /**
     * Bundle key for the thumbnail in the success message; ScanPageHandler reads it with the same
     * key.
     */
    static final String KEY_BARCODE_BITMAP = "barcode_bitmap";

    private final ScanPage mPage;
    private final MultiFormatReader mReader;
    /**
     * Cleared by MSG_QUIT, after which every message still queued, including frames, is ignored.
     */
    private boolean mRunning = true;

    DecodeHandler(@NonNull Looper looper, @NonNull ScanPage page, @NonNull Map<DecodeHintType, Object> hints) {
        super(looper);
        mPage = page;
        mReader = new MultiFormatReader();
        mReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message msg) {
        if (!mRunning) {
            return;
        }
        if (msg.what == MSG_DECODE) {
            decodeFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
        } else if (msg.what == MSG_QUIT) {
            mRunning = false;
            // This is the decode thread's looper, because this handler's messages run on it.
            Looper looper = Looper.myLooper();
            if (looper != null) {
                looper.quit();
            }
        }
    }

    /** 识别一帧预览数据 */
    private void decodeFrame(byte[] data, int width, int height) {
        Result result = null;
        // A missing CameraManager or a null source counts as a failed frame, so a failure is still
        // reported and the scan loop keeps going.
        PlanarYUVLuminanceSource source = CameraManager.get() != null
                ? CameraManager.get().buildLuminanceSource(data, width, height) : null;
        if (source != null) {
            try {
                result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // 这一帧没有二维码
            } finally {
                // The reader is shared by all frames, so it is reset after each attempt, whether
                // it found a code or not.
                mReader.reset();
            }
        }
        // With no page handler (scanning not started or already stopped), the result is dropped
        // and no reply is sent.
        Handler pageHandler = mPage.getHandler();
        if (pageHandler == null) {
            return;
        }
        if (result != null) {
            Log.Tools.d("scan found barcode: %s", result.getBarcodeFormat());
            Message message = Message.obtain(pageHandler, ScanPageHandler.MSG_DECODE_SUCCEEDED, result);
            Bundle bundle = new Bundle();
            bundle.putParcelable(KEY_BARCODE_BITMAP, toBitmap(source));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(pageHandler, ScanPageHandler.MSG_DECODE_FAILED).sendToTarget();
        }
    }

    private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
        // renderThumbnail gives ARGB pixels in rows of the thumbnail width, so that width also
        // serves as the stride.
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        int height = source.getThumbnailHeight();
        return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * 识别图片中的二维码
     * @return 二维码内容, 图片为空或没有二维码时为空
     */
    @Nullable
    public static String decode(@Nullable Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 1000 x 1000 bitmap needs 1,000,000 ints, about 4 MB, on top of the
        // bitmap itself.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // A fresh reader per call, limited to QR codes with TRY_HARDER; it shares no hints or
        // state with a running scan.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        // 先用局部二值化, 不行再用全局二值化
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // Clears the state left by the failed attempt before the second binarizer reads the
            // same source.
            reader.reset();
        }
        try {
            return reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
