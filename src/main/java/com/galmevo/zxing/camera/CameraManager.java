/*
 * Drives the android.hardware.Camera API for code scanning through one shared instance: init
 * builds it, or rebuilds it when the portrait flag changes, and get returns it. The expected order
 * starts with openDriver, which opens the camera, records the surface size and picks the preview
 * size and focus mode. Then comes startPreview, then repeated requestPreviewFrame and
 * requestAutoFocus calls, each answered by a single Handler message, so the caller asks again for
 * the next frame or focus. stopPreview drops pending callbacks and closeDriver releases the
 * camera. buildLuminanceSource turns a frame into decode input by mapping the framing square from
 * surface coordinates into the frame.
 */
package com.galmevo.zxing.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.galmevo.wukit.tools.Log;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的摄像头管理: 打开后摄像头预览到 SurfaceView, 按需取一帧预览数据用于解码。
 * 扫描框为预览区域中间的正方形, 解码只识别扫描框内的图像。
 */
public final class CameraManager {
    /** 自动对焦的间隔 */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
    /**
     * Bounds in surface pixels for the framing square's side, applied before the side is capped at
     * the surface's short side.
     */
    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_SIZE = 900;

    /**
     * Null until init runs, so get() returns null before then.
     */
    private static CameraManager sCameraManager;

    private final Context mContext;
    /** 竖屏显示, 预览帧需要旋转90度后再识别 */
    private final boolean mPortrait;
    private Camera mCamera;
    private Camera.Size mPreviewSize;
    /** 预览区域(SurfaceView)的大小 */
    private Point mSurfaceSize;
    private Rect mFramingRect;
    /**
     * Guards start and stop so repeated calls do nothing; frame and focus requests are ignored
     * while this is false.
     */
    private boolean mPreviewing;
    /**
     * True only when FOCUS_MODE_AUTO was chosen; continuous focus leaves it false, which turns
     * requestAutoFocus into a no-op.
     */
    private boolean mAutoFocus;

    /**
     * Handler and message of the pending frame request, cleared when the frame is delivered and by
     * stopPreview.
     */
    private Handler mFrameHandler;
    private int mFrameMessage;
    private Handler mFocusHandler;
    private int mFocusMessage;

    /**
     * 初始化, 扫码页面创建时调用
     * @param portrait 页面是否竖屏
     */
    public static void init(@NonNull Context context, boolean portrait) {
        // The same orientation keeps the existing instance, its camera and its cached framing
        // square.
        if (sCameraManager == null || sCameraManager.mPortrait != portrait) {
            sCameraManager = new CameraManager(context.getApplicationContext(), portrait);
        }
    }

    public static CameraManager get() {
        return sCameraManager;
    }

    private CameraManager(Context context, boolean portrait) {
        mContext = context;
        mPortrait = portrait;
    }

    /**
     * 打开摄像头并预览到 holder
     * @throws IOException 没有可用的摄像头或不能预览
     */
    public void openDriver(@NonNull SurfaceHolder holder) throws IOException {
        if (mCamera == null) {
            // Camera.open() returns null when the device has no back-facing camera; a camera that
            // is already open is reused.
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new IOException("no back camera");
            }
        }
        mCamera.setPreviewDisplay(holder);
        Rect surfaceFrame = holder.getSurfaceFrame();
        // Before layout the surface frame can be empty, so the screen size is used in its place.
        if (surfaceFrame != null && surfaceFrame.width() > 0 && surfaceFrame.height() > 0) {
            mSurfaceSize = new Point(surfaceFrame.width(), surfaceFrame.height());
        } else {
            mSurfaceSize = getScreenSize();
        }
        // Dropped so that getFramingRect rebuilds it for the new surface size.
        mFramingRect = null;
        configParameters();
    }

    private void configParameters() {
        Camera.Parameters parameters = mCamera.getParameters();
        mPreviewSize = findBestPreviewSize(parameters.getSupportedPreviewSizes());
        if (mPreviewSize != null) {
            parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        } else {
            // With no supported list or no surface size, the camera's current preview size is
            // kept, so mPreviewSize still holds a size.
            mPreviewSize = parameters.getPreviewSize();
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        mAutoFocus = false;
        if (focusModes != null) {
            // Continuous focus is preferred because it needs no autoFocus calls.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                mAutoFocus = true;
            }
        }
        mCamera.setParameters(parameters);
    }

    /** 与预览区域宽高比最接近、面积最接近的预览尺寸(预览尺寸为横向) */
    @Nullable
    private Camera.Size findBestPreviewSize(@Nullable List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty() || mSurfaceSize == null) {
            return null;
        }
        int longSide = Math.max(mSurfaceSize.x, mSurfaceSize.y);
        int shortSide = Math.min(mSurfaceSize.x, mSurfaceSize.y);
        float targetRatio = (float) longSide / shortSide;
        Camera.Size best = null;
        // The ratio difference counts four times as much as the relative area difference, and ties
        // keep the earlier size.
        float bestScore = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float ratio = (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            float areaDiff = Math.abs(size.width * size.height - longSide * shortSide) / (float) (longSide * shortSide);
            // Example for a 1080x1920 surface (target 1.778, area 2073600): 1920x1080 scores 0,
            // 1280x720 scores 0.556 from area alone, and 1440x1080 scores 1.778 + 0.25 = 2.03.
            float score = Math.abs(ratio - targetRatio) * 4 + areaDiff;
            if (score < bestScore) {
                bestScore = score;
                best = size;
            }
        }
        return best;
    }

    /**
     * 按屏幕方向设置预览方向
     */
    public void setCameraDisplayOrientation(@NonNull Activity activity) {
        if (mCamera == null) {
            return;
        }
        int degrees;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        // 没有摄像头信息时按常见的后置摄像头(传感器方向90度)处理
        int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Only camera 0's facing and sensor orientation are read.
        int sensorOrientation = 90;
        if (Camera.getNumberOfCameras() > 0) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            facing = info.facing;
            sensorOrientation = info.orientation;
        }
        int result;
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the angle is added and then inverted: sensor 270 with
            // rotation 0 gives 90.
            result = (360 - (sensorOrientation + degrees) % 360) % 360;
        } else {
            // Back camera: sensor 90 with rotation 0 gives 90, and with rotation 90 gives 0.
            result = (sensorOrientation - degrees + 360) % 360;
        }
        mCamera.setDisplayOrientation(result);
    }

    public void closeDriver() {
        if (mCamera != null) {
            // Preview is stopped and its callbacks dropped before release, and the framing square
            // is reset for the next open.
            stopPreview();
            mCamera.release();
            mCamera = null;
            mFramingRect = null;
        }
    }

    public void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public void stopPreview() {
        if (mCamera != null && mPreviewing) {
            // Removing the one-shot callback and clearing both handlers means callbacks still in
            // flight send nothing.
            mCamera.setOneShotPreviewCallback(null);
            if (mAutoFocus) {
                mCamera.cancelAutoFocus();
            }
            mCamera.stopPreview();
            mFrameHandler = null;
            mFocusHandler = null;
            mPreviewing = false;
        }
    }

    /**
     * 取下一帧预览数据, 以消息发给 handler: obj 为数据, arg1/arg2 为预览宽高
     */
    public void requestPreviewFrame(@NonNull Handler handler, int message) {
        if (mCamera == null || !mPreviewing) {
            return;
        }
        mFrameHandler = handler;
        mFrameMessage = message;
        // One-shot: at most one frame is delivered per request, to the handler stored last.
        mCamera.setOneShotPreviewCallback(mPreviewCallback);
    }

    /**
     * 请求对焦, 完成一段时间后以消息通知 handler 再次对焦; 连续对焦的摄像头不需要
     */
    public void requestAutoFocus(@NonNull Handler handler, int message) {
        // Returns at once unless preview is running in FOCUS_MODE_AUTO.
        if (mCamera == null || !mPreviewing || !mAutoFocus) {
            return;
        }
        mFocusHandler = handler;
        mFocusMessage = message;
        try {
            mCamera.autoFocus(mAutoFocusCallback);
        } catch (RuntimeException e) {
            Log.Tools.w("camera auto focus failed: %s", e.getMessage());
        }
    }

    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The handler is taken and cleared first, so a stale or repeated callback sends at
            // most one message.
            Handler handler = mFrameHandler;
            mFrameHandler = null;
            if (handler != null && mPreviewSize != null && data != null) {
                handler.obtainMessage(mFrameMessage, mPreviewSize.width, mPreviewSize.height, data)
                        .sendToTarget();
            }
        }
    };

    private final Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Handler handler = mFocusHandler;
            mFocusHandler = null;
            if (handler != null) {
                // obj carries the focus result, and the message arrives 1500 ms later so the
                // handler can refocus at that pace.
                handler.sendMessageDelayed(handler.obtainMessage(mFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
            }
        }
    };

    /**
     * 扫描框, 为预览区域中间的正方形, 坐标相对预览区域; 摄像头未打开时为空
     */
    @Nullable
    public Rect getFramingRect() {
        if (mFramingRect == null) {
            if (mCamera == null || mSurfaceSize == null) {
                return null;
            }
            // Example on 1080x1920: 1080*5/8 = 675, which lies within 240..900, giving Rect(202,
            // 622, 877, 1297). On 300x400, 187 is raised to 240.
            int side = Math.min(mSurfaceSize.x, mSurfaceSize.y) * 5 / 8;
            side = Math.max(MIN_FRAME_SIZE, Math.min(MAX_FRAME_SIZE, side));
            // A surface narrower than MIN_FRAME_SIZE still gets a square that fits.
            side = Math.min(side, Math.min(mSurfaceSize.x, mSurfaceSize.y));
            int left = (mSurfaceSize.x - side) / 2;
            int top = (mSurfaceSize.y - side) / 2;
            mFramingRect = new Rect(left, top, left + side, top + side);
        }
        return mFramingRect;
    }

    /**
     * 由一帧预览数据生成扫描框内的亮度图像, 竖屏时先旋转
     * @param data YUV(NV21)数据
     * @param width 预览宽
     * @param height 预览高
     */
    @Nullable
    public PlanarYUVLuminanceSource buildLuminanceSource(@NonNull byte[] data, int width, int height) {
        Rect rect = getFramingRect();
        // The buffer must hold at least one full luminance plane of width*height bytes.
        if (rect == null || mSurfaceSize == null || data.length < width * height) {
            return null;
        }
        if (mPortrait) {
            // Only the luminance plane is rotated, and width and height swap to match the rotated
            // image.
            data = rotateYuv90(data, width, height);
            int tmp = width;
            width = height;
            height = tmp;
        }
        // 扫描框从预览区域坐标换算到图像坐标
        int left = rect.left * width / mSurfaceSize.x;
        int right = rect.right * width / mSurfaceSize.x;
        int top = rect.top * height / mSurfaceSize.y;
        int bottom = rect.bottom * height / mSurfaceSize.y;
        // Clamped to the image, and null is returned when nothing is left.
        left = Math.max(0, left);
        top = Math.max(0, top);
        right = Math.min(width, right);
        bottom = Math.min(height, bottom);
        if (right <= left || bottom <= top) {
            return null;
        }
        // No horizontal flip is applied.
        return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top, false);
    }

    /** 亮度平面顺时针旋转90度 */
    private static byte[] rotateYuv90(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Source pixel (x, y) lands in row x, column height-1-y: in a 4x2 plane the
                // top-left pixel goes to index 1, the top-right corner of the rotated image.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        return rotated;
    }

    private Point getScreenSize() {
        Point size = new Point();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getSize(size);
        }
        // Stays 0x0 when no WindowManager is available.
        return size;
    }
}
