/*
 * Runs the scan loop on the main thread. The constructor starts a decode thread with a
 * DecodeHandler, starts the camera preview and asks CameraManager to deliver a frame to that
 * handler. While the state is PREVIEW, each MSG_DECODE_FAILED requests the next frame and each
 * MSG_AUTO_FOCUS requests focus again. The first MSG_DECODE_SUCCEEDED switches to SUCCESS, which
 * stops both loops, and passes the result to the page. quitSynchronously switches to DONE, stops
 * the preview and the decode thread, and drops any queued messages.
 */
package com.galmevo.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.zxing.camera.CameraManager;
import com.galmevo.zxing.ui.ScanPage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫码页面的 Handler(主线程): 开始预览后不断取预览帧交给解码线程, 识别成功时通知页面
 */
public final class ScanPageHandler extends Handler {
    static final int MSG_DECODE_SUCCEEDED = 11;
    static final int MSG_DECODE_FAILED = 12;
    private static final int MSG_AUTO_FOCUS = 13;
    private static final int MSG_RESTART_PREVIEW = 14;

    /**
     * PREVIEW keeps the frame and focus loops running; SUCCESS pauses them until
     * restartPreviewAndDecode; DONE ends them, and no code path leaves DONE.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final ScanPage mPage;
    private final HandlerThread mDecodeThread;
    private final DecodeHandler mDecodeHandler;
    private State mState;

    /**
     * 创建后即开始预览和识别
     * @param decodeFormats 识别的码制, 为空时只识别二维码
     * @param characterSet 内容的字符集, 为空时自动判断
     */
    public ScanPageHandler(@NonNull ScanPage page, @Nullable Collection<BarcodeFormat> decodeFormats,
                           @Nullable String characterSet) {
        super(Looper.getMainLooper());
        mPage = page;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, so both null and
        // empty fall back to QR only.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE) : EnumSet.copyOf(decodeFormats));
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        mDecodeThread = new HandlerThread("zxing_decode");
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        mDecodeThread.start();
        mDecodeHandler = new DecodeHandler(mDecodeThread.getLooper(), page, hints);

        // Starting in SUCCESS lets restartPreviewAndDecode, which acts only from SUCCESS, switch
        // to PREVIEW and request the first frame.
        mState = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AUTO_FOCUS:
                // 预览中时继续对焦
                if (mState == State.PREVIEW) {
                    CameraManager.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
                }
                break;
            case MSG_RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case MSG_DECODE_SUCCEEDED:
                // A result that arrives after a success or after shutdown is ignored, so the page
                // receives at most one result per preview cycle.
                if (mState != State.PREVIEW) {
                    break;
                }
                mState = State.SUCCESS;
                Bundle bundle = msg.getData();
                Bitmap barcode = bundle == null ? null
                        : (Bitmap) bundle.getParcelable(DecodeHandler.KEY_BARCODE_BITMAP);
                mPage.handleDecode((Result) msg.obj, barcode);
                break;
            case MSG_DECODE_FAILED:
                // 这一帧没有识别出来, 取下一帧
                if (mState == State.PREVIEW) {
                    CameraManager.get().requestPreviewFrame(mDecodeHandler, DecodeHandler.MSG_DECODE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 停止预览和解码线程, 返回时解码线程已退出
     */
    public void quitSynchronously() {
        // Set first, so any frame result or focus message handled from now on does nothing.
        mState = State.DONE;
        CameraManager.get().stopPreview();
        Message.obtain(mDecodeHandler, DecodeHandler.MSG_QUIT).sendToTarget();
        try {
            // Waits at most 500 ms; if the decode thread is still busy after that, this returns
            // while the thread runs on.
            mDecodeThread.join(500L);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
        // 丢弃尚未处理的结果
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
        removeMessages(MSG_AUTO_FOCUS);
        removeMessages(MSG_RESTART_PREVIEW);
    }

    private void restartPreviewAndDecode() {
        // Does nothing while already previewing or after DONE, so repeated calls do not start a
        // second frame loop.
        if (mState == State.SUCCESS) {
            mState = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(mDecodeHandler, DecodeHandler.MSG_DECODE);
            CameraManager.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
            mPage.drawViewfinder();
        }
    }
}
