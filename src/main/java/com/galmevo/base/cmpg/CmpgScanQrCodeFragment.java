/*
 * Reads a QR code from the live camera preview or from an album image and hands the decoded text
 * back to the caller as the "RESULT" extra with RESULT_OK. The camera opens only once a preview
 * surface exists: through surfaceCreated, or through onCompatResume when the surface survived the
 * pause. initCamera then creates the ScanPageHandler, and onCompatPause tears both down. The album
 * path picks an image, resolves its file path and decodes a downsampled copy on a worker thread;
 * on failure it falls back to the system crop screen and decodes the returned bitmap. Worker
 * threads post their results to mDecImgHandler, which crops, alerts or finishes the page.
 */
package com.galmevo.base.cmpg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.Result;
import com.galmevo.base.R;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.zxing.camera.CameraManager;
import com.galmevo.zxing.decoding.DecodeHandler;
import com.galmevo.zxing.decoding.InactivityTimer;
import com.galmevo.zxing.decoding.ScanPageHandler;
import com.galmevo.zxing.ui.ScanPage;
import com.galmevo.zxing.view.ViewfinderView;

import java.io.File;
import java.io.IOException;

/**
 * 扫描二维码对码界面
 */
public class CmpgScanQrCodeFragment extends ScanPage implements SurfaceHolder.Callback {
    /**
     * Bundle keys used by showThisPageForResult and initField.
     */
    private static final String KEY_SHOW_ALBUM = "sf.k.album";
    private static final String KEY_SCAN_DESC = "sf.k.desc";
    /** 选择相册图片请求码 */
    private final static int REQUEST_CODE_PICK_QR_PHOTO = 18000;
    /** 跳转到系统裁剪界面 */
    private final static int REQUEST_CODE_CROP_PHOTO    = 10081;
    /** 裁剪的图片大小 */
    private static final int OUTPUT_SIZE                = 200;
    /** 缩略图大小 */
    private static final int SCALE_SIZE                 = 400;
    /** 鸣叫和震动的时长 */
    private static final long VIBRATE_DURATION          = 200L;
    /** 识别二维码结束 */
    private static final int MSG_DECODE_QR_FINISH       = 18002;
    /** 裁剪图片 */
    private static final int MSG_CROP_IMG               = 18003;

    private String                mTitle;
    private String                mDesc;
    private InactivityTimer       mInactivityTimer;                //动态检测器

    private ViewfinderView mFinderView;                   //二维码扫描页
    /**
     * Re-armed on every resume; handleDecode beeps and vibrates only while it is true.
     */
    private boolean playBeepAndVibrate;                    //是否播放声音和震动
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed and initDatas; onCompatResume uses it
     * to choose between opening the camera now and waiting for the callback.
     */
    private boolean hasSurface;                            //检测surface是否存在，enter or exit
    /**
     * Null before initCamera runs and after each pause; getHandler returns this field.
     */
    private ScanPageHandler mHandler;                         //扫描二维码处理handle
    private boolean showAlbum;
    /**
     * Kept so that the crop step, triggered later by MSG_CROP_IMG, can reuse the file the worker
     * thread failed to decode.
     */
    private String mPhotoFilePath;

    /**
     * 界面显示
     * @param fragment  显示此界面的Fragment实例对象
     * @param title 标题
     * @param desc 描述
     * @param showAlbum 是否显示图库按钮
     * @param requestCode 请求码
     */
    public static void showThisPageForResult(BaseFragment fragment, String title, String desc, boolean showAlbum, int requestCode) {
        Bundle data = new Bundle();
        // The title goes under the literal key that initField reads back.
        data.putString("bf.k.title", title);
        data.putString(KEY_SCAN_DESC, desc);
        data.putBoolean(KEY_SHOW_ALBUM, showAlbum);
        SimpleActivity.startFragmentForResult(fragment, CmpgScanQrCodeFragment.class, data, requestCode);
    }

    @Override
    protected void initField() {
        mTitle = mExtra.getString("bf.k.title");
        mDesc = mExtra.getString(KEY_SCAN_DESC);
        // Defaults to false, so the album button appears only when explicitly requested.
        showAlbum = mExtra.getBoolean(KEY_SHOW_ALBUM, false);
    }

    @Override
    protected boolean initDatas() {
        //初始化 CameraManager
        CameraManager.init(getContext(), true);

        // Starts with no surface, so the first resume registers this class as the SurfaceHolder
        // callback and waits for surfaceCreated.
        hasSurface = false;

        // Notified in handleDecode and shut down in onDestroy.
        mInactivityTimer = new InactivityTimer(getActivity());

        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_scan_qr_code);
    }

    @Override
    protected void initView() {
        // The title is replaced only when a non-empty one was passed.
        if (!SysUtils.Text.isEmpty(mTitle)) {
            mCtrlBarHelper.setTitle(mTitle);
        }
        if (showAlbum) {
            // 显示对码页打开相册按钮
            mCtrlBarHelper.addRightTextButton(R.string.zxing_qr_album, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPhotoAlbum();
                }
            });
        }

        // Used by getViewfinderView and drawViewfinder, so it must be found before scanning
        // starts.
        mFinderView = (ViewfinderView) findViewById(R.id.zxing_viewfinder);
        if (!SysUtils.Text.isEmpty(mDesc)) {
            mFinderView.setScanDesc(mDesc);
        }
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        mInactivityTimer.onActivity();
        //播放声音和震动
        playBeepSoundAndVibrate();

        // Callers read the decoded text under "RESULT"; the album path in mDecImgHandler uses the
        // same key.
        Intent intent = new Intent();
        intent.putExtra("RESULT", rawResult.getText());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return mFinderView;
    }

    @Override
    public void drawViewfinder() {
        mFinderView.drawViewfinder();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        //SurfaceView
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.zxing_preview_view)).getHolder();
        if (hasSurface) {
            // activity在paused时但不会stopped,因此surface仍旧存在；
            //surfaceCreated()不会调用，因此在这里初始化camera
            initCamera(surfaceHolder);
        } else {
            // 重置callback，等待surfaceCreated()来初始化camera
            surfaceHolder.addCallback(this);
            // Push-buffer type is needed by older platform versions for a camera preview; newer
            // versions ignore it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // Sound and vibration are allowed again after every resume.
        playBeepAndVibrate = true;

        // 恢复被忽略的界面跳转
        ActivityManager.getInstance().recover();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        //停止Handler
        if (mHandler != null) {
            // The handler is dropped before the driver is closed, so the next initCamera builds a
            // fresh handler for the reopened camera.
            mHandler.quitSynchronously();
            mHandler = null;
        }
        //关闭摄像头
        CameraManager.get().closeDriver();
    }

    @Override
    public void onDestroy() {
        //关闭
        mInactivityTimer.shutdown();

        // The timer is shut down before the base class finishes its own teardown.
        super.onDestroy();
    }

    // surface就绪，初始化camera
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // Any IOException or RuntimeException from opening or orienting the camera goes to
            // initCameraFail, which ends the page with RESULT_CANCELED.
            CameraManager.get().openDriver(surfaceHolder);
            //设置预览方向
            CameraManager.get().setCameraDisplayOrientation(getActivity());
            // 创建一个handler来屏蔽显示或预览操作；ps:如果已创建就什么也不用做
            if (mHandler == null) {
                mHandler = new ScanPageHandler(this, null, null);
            }
        } catch (IOException | RuntimeException ioe) {
            initCameraFail();
        }
    }

    private void initCameraFail() {
        // Shows the camera failure alert, then returns RESULT_CANCELED with an empty intent so the
        // caller gets no text.
        AlertToast.showAlert(this, getStringSafely(R.string.zxing_camera_open_failed));

        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, resultIntent);
        finish();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // surface改变时无需处理
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard stops a repeated surfaceCreated from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, the next resume waits for surfaceCreated instead of opening the camera
        // directly.
        hasSurface = false;
    }

    /** 播放声音、震动 */
    private void playBeepSoundAndVibrate() {
        if (playBeepAndVibrate) {
            // The vibration pattern is a one-element array holding VIBRATE_DURATION, 200 ms.
            CommSoundHelper.getInstance().playSound(12,
                    true, true, new long[]{VIBRATE_DURATION});
        }
    }

    /** 打开相册，选择照片 */
    private void openPhotoAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The jump is marked as ignored right after the picker starts, and onCompatResume calls
        // recover when this page returns.
        startActivityForResult(intent, REQUEST_CODE_PICK_QR_PHOTO);
        // 这个意图会跳到系统图库，忽略跳转记录
        ActivityManager.getInstance().ignoreThisJump();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled pick or crop leaves the page scanning as
        // before.
        if (Activity.RESULT_OK == resultCode && REQUEST_CODE_PICK_QR_PHOTO == requestCode) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // 此传入的可能是content类型的Uri,获取可用的filePath后进行识别
                    mPhotoFilePath = SysUtils.Album.getImageFilePath(getContext(), uri);
                    // If the Uri cannot be resolved to a path, decoding is skipped and a failure
                    // alert is shown.
                    if (!TextUtils.isEmpty(mPhotoFilePath)) {
                        Log.Activity.d("filePath:" + mPhotoFilePath);
                        decodeFile(mPhotoFilePath);
                    } else {
                        showAlert(getStringSafely(R.string.zxing_qr_recognise_fail));
                    }
                } else {
                    System.out.println("mImageCaptureUri == null");
                }
            } else {
                System.out.println("data == null");
            }
        } else if (Activity.RESULT_OK == resultCode && REQUEST_CODE_CROP_PHOTO == requestCode) {
            // 裁剪结束，但不一定成功
            Bitmap bitmap = data != null ? (Bitmap) data.getParcelableExtra("data") : null;
            // The bitmap arrives in the "data" extra because cropImg sets return-data to true.
            if (bitmap != null) {
                decodeBitmap(bitmap);
            } else {
                showAlert(getStringSafely(R.string.zxing_qr_recognise_fail));
            }
        }
    }

    /**
     * 使用系统裁剪界面裁剪二维码图像
     */
    private void cropImg(String imgPath) {
        Intent intent = new Intent();
        // Opens the crop screen on the picked file, using a square frame, or HW_ASPECT_X by
        // HW_ASPECT_Y when the manufacturer string matches, with a 200 by 200 output.
        intent.setAction("com.android.camera.action.CROP");
        //向目标应用临时授权读写Uri
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        //获取兼容的文件Uri
        Uri contentUri = UiUtils.View.getCompatUri(new File(imgPath));
        // The compatible content Uri, together with the grant flags set above, lets the crop app
        // read and write the file.
        intent.setDataAndType(contentUri, "image/*");
        intent.putExtra("crop", "true");

        // 华为手机特殊处理传aspect参数
        String manufactory = Build.MANUFACTURER;
        // The manufacturer check only changes the aspect extras; every other extra is the same on
        // all devices.
        if (!TextUtils.isEmpty(manufactory) && manufactory.contains("HUAWEI")) {
            // 裁剪框比例
            intent.putExtra("aspectX", HW_ASPECT_X);
            intent.putExtra("aspectY", HW_ASPECT_Y);
        } else {
            // 裁剪框比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }

        // 裁剪后图片大小
        intent.putExtra("outputX", OUTPUT_SIZE);
        // OUTPUT_SIZE fixes both output dimensions, so the returned bitmap is small enough to
        // decode directly.
        intent.putExtra("outputY", OUTPUT_SIZE);
        // 裁剪后将数据放在data下返回
        intent.putExtra("return-data", true);

        // Adds an output file and format as well, but the result is read only from the returned
        // data extra.
        compatCropTempPath(intent);

        startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
    }

    /**
     * 设置裁剪输出的临时文件及格式
     * @param intent 裁剪意图对象
     */
    private void compatCropTempPath(Intent intent) {
        // 裁剪后图片文件
        File tempFile = new File(FileHelper.getAutoDir(getContext()), "qr_temp_img.jpg");
        // 先删除缓存文件，以防混乱
        FileHelper.deleteFile(tempFile);

        // The temp file is deleted before each crop, so output from an earlier crop cannot be
        // mistaken for the new one.
        intent.putExtra("output", Uri.parse("file://" + tempFile.getPath()));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
    }

    /**
     * Decoding runs off the calling thread; the worker posts either MSG_DECODE_QR_FINISH with the
     * text or MSG_CROP_IMG for the crop fallback.
     */
    private void decodeFile(final String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = tryDecodeSmallImg(filePath);
                if (!TextUtils.isEmpty(result)) {
                    // 识别成功
                    Log.Activity.d("Found barcode:\n" + result);
                    // The text travels in the message Bundle under "result", which mDecImgHandler
                    // reads back.
                    Message m = mDecImgHandler.obtainMessage(MSG_DECODE_QR_FINISH);
                    Bundle b = new Bundle();
                    b.putString("result", result);
                    m.setData(b);
                    mDecImgHandler.sendMessage(m);
                } else {
                    // 识别失败，尝试裁剪图片
                    Log.Activity.d("tryDecodeSmallImg");
                    mDecImgHandler.sendEmptyMessage(MSG_CROP_IMG);
                }
            }
        }).start();
    }

    /**
     * The "recognising" toast is shown on the calling thread before the worker starts.
     */
    private void decodeBitmap(final Bitmap img) {
        AlertToast.showShortAlert(getContext(), getStringSafely(R.string.zxing_qr_recognising));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result is posted even when empty, and mDecImgHandler turns an empty result
                // into a failure alert.
                String result = DecodeHandler.decode(img);
                if (img != null) {
                    // The bitmap is recycled right after decoding because nothing uses it again.
                    img.recycle();
                }
                Log.Activity.d("Found barcode:\n" + result);
                Message m = mDecImgHandler.obtainMessage(MSG_DECODE_QR_FINISH);
                Bundle b = new Bundle();
                b.putString("result", result);
                m.setData(b);
                mDecImgHandler.sendMessage(m);
            }
        }).start();
    }

    /**
     * Built at field initialisation, so it runs on the Looper of the thread that constructs the
     * fragment; the worker threads post here so that cropping, alerts and finish run on that
     * thread.
     */
    private Handler mDecImgHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (MSG_CROP_IMG == msg.what) {
                // Crops the image saved in mPhotoFilePath, which was set in onActivityResult
                // before decodeFile started.
                cropImg(mPhotoFilePath);
            } else if (MSG_DECODE_QR_FINISH == msg.what && null != msg.getData()) {
                String result = msg.getData().getString("result");
                // An empty result only shows a short alert and leaves the page open for another
                // try.
                if (!TextUtils.isEmpty(result)) {
                    Intent intent = new Intent();
                    intent.putExtra("RESULT", result);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    showShortAlert(getStringSafely(R.string.zxing_qr_recognise_fail));
                }
            }
            // Every message is consumed, including any with an unknown what.
            return true;
        }
    });

    /**
     * 尝试使用小图来识别二维码
     * @param filePath 图片文件路径
     * @return 识别结果
     */
    private String tryDecodeSmallImg(String filePath) {
        // 按高度计算缩放比例，decode高度约为SCALE_SIZE的图像来识别
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the image bounds into opts, without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        opts.inJustDecodeBounds = false;
        // Integer division by SCALE_SIZE: a 1600-pixel-high image gives 4, so it decodes about 400
        // pixels high; anything under 400 gives 0, which is clamped to 1.
        int scale = opts.outHeight / SCALE_SIZE;
        opts.inSampleSize = scale > 0 ? scale : 1;

        // The bitmap may be null if the file cannot be decoded, which is why the recycle below is
        // guarded.
        Bitmap img = BitmapFactory.decodeFile(filePath, opts);
        // 使用小图来识别
        String result = DecodeHandler.decode(img);
        if (img != null) {
            img.recycle();
        }

        return result;
    }

    // 华为裁剪机型宽高比例
    private static final int HW_ASPECT_X = 100;
    /**
     * cropImg uses these as the aspect extras when the manufacturer string matches.
     */
    private static final int HW_ASPECT_Y = 99;
}
