/*
 * Saves and loads camera images through an IFileStore rooted at outer storage, in a folder named
 * by the camera's serial number. A capture becomes a timestamped JPEG that is handed to
 * MediaScanner.scanFile and reported in a toast. The last frame is overwritten in place and read
 * back as a Bitmap. Every save goes through saveJpeg, which sets the store's root and folder
 * itself. Small helpers also find a string's index and format bitrate text.
 */
package com.galmevo.camera2.ui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.camera2.R;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 视频画面工具: 抓拍保存到相册目录, 每台摄像机最后一帧的缓存, 视频质量和码率的显示
 */
public class VideoHelper {
    /** 抓拍图片目录(外部存储, 摄像机sn下) */
    public static final String DIR_CAPTURE = "camera/captures";
    /** 最后一帧缓存所在目录 */
    public static final String DIR_LAST_FRAME = "camera";
    private static final String LAST_FRAME_NAME = "last_frame.jpg";
    private static final int JPEG_QUALITY = 90;
    /**
     * Divisor that turns KB/s into MB/s in formatBitrate.
     */
    private static final int KB = 1024;

    /**
     * 抓拍: 保存为jpg并通知媒体库, 提示保存结果
     */
    public static void onCapture(IFileStore fileStore, Fragment fragment, Bitmap bitmap, long sn) {
        // With no frame there is nothing to save, so the user is told and no file is written.
        if (bitmap == null) {
            AlertToast.showAlert(fragment.getContext(), ThemeManager.getString(R.string.camr2_ctrl_info_no_img));
            return;
        }
        // The millisecond part keeps quick captures from overwriting each other; Locale.US keeps
        // the digits ASCII.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        File file = saveJpeg(fileStore, bitmap, sn, DIR_CAPTURE, name);
        if (file == null) {
            AlertToast.showAlert(fragment.getContext(), ThemeManager.getString(R.string.camr2_capture_fail));
            return;
        }
        new MediaScanner(fragment.getContext()).scanFile(file.getAbsolutePath(), "image/jpeg");
        AlertToast.showAlert(fragment.getContext(), ThemeManager.getString(R.string.camr2_capture_saved, file.getAbsolutePath()));
    }

    /**
     * 保存摄像机的最后一帧, 下次进入页面时先显示
     */
    public static void saveLastFrame(IFileStore fileStore, Fragment fragment, Bitmap bitmap, long sn) {
        // A null frame is skipped silently, so any earlier last frame stays on disk.
        if (bitmap != null) {
            saveJpeg(fileStore, bitmap, sn, DIR_LAST_FRAME, LAST_FRAME_NAME);
        }
    }

    /**
     * 摄像机的最后一帧, 没有时为null
     */
    public static Bitmap getLastFrame(IFileStore fileStore, Fragment fragment, long sn) {
        // The store's folder changes with each call, so it is set here again to the same path
        // saveJpeg writes to.
        fileStore.setRootDir(StoreDir.OUTER);
        fileStore.changeDir(FileHelper.DIR_FMWK_SN, String.valueOf(sn), DIR_LAST_FRAME);
        byte[] bytes = fileStore.takeBytes(LAST_FRAME_NAME);
        // A missing or empty file gives null; decodeByteArray also gives null for bytes that are
        // not an image.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 文字在数组中的位置, 不存在时为-1
     */
    public static int getIndexOfStrs(String str, String[] strs) {
        // Null inputs count as not found; null entries in the array are skipped, because equals is
        // called on str.
        if (str == null || strs == null) {
            return -1;
        }
        for (int i = 0; i < strs.length; i++) {
            if (str.equals(strs[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 码率(KB/s)的显示文字, 如 300 -> "300KB/s", 2048 -> "2.0MB/s"
     */
    public static String formatBitrate(int bitRate) {
        // Below 1024 the value stays in KB/s, with negatives shown as 0KB/s; from 1024 it is shown
        // in MB/s with one decimal, e.g. 1536 gives "1.5MB/s".
        if (bitRate < KB) {
            return Math.max(bitRate, 0) + "KB/s";
        }
        return String.format(Locale.US, "%.1fMB/s", bitRate * 1.0f / KB);
    }

    private static File saveJpeg(IFileStore fileStore, Bitmap bitmap, long sn, String dir, String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoding into memory first means nothing is written when compression fails.
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
            return null;
        }
        fileStore.setRootDir(StoreDir.OUTER);
        // Path is outer root, then DIR_FMWK_SN, then the serial, then dir, the same layout that
        // getLastFrame reads.
        fileStore.changeDir(FileHelper.DIR_FMWK_SN, String.valueOf(sn), dir);
        if (!fileStore.saveBytes(name, out.toByteArray())) {
            return null;
        }
        // Built from the folder changeDir just set, so the File points at the bytes saved.
        return new File(fileStore.getCurrentFile(), name);
    }
}
