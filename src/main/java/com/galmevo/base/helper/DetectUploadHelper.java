/*
 * Buffers timestamped detection log lines in memory; doZip writes them, a device-info file and a
 * copy of the native library's log directory into an inner "log" directory, then zips that
 * directory into the sibling "log_zip" directory. The single instance's file store keeps "log" as
 * its current directory, and methods that move to "log_zip" switch back before returning. upload
 * hands a finished file to CommUploadHelper with a fixed remote path. One SimpleDateFormat is
 * shared, and its pattern is reapplied on each use.
 */
package com.galmevo.base.helper;

import android.support.annotation.NonNull;

import com.galmevo.base.helper.upload.CommUploadHelper;
import com.galmevo.base.helper.upload.UploadCallBack;
import com.galmevo.wukit.ClibInitHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukit.tools.system.ZipUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 检测日志收集、打包与上传帮助类
 */
@SuppressWarnings("all")
public final class DetectUploadHelper {

    /**
     * Initial buffer capacity of 10 KB; the stream grows past it as text is appended.
     */
    private static final int SIZE_BUFFER = 10 * 1024;
    /**
     * Names every flushed log file, and clearDetectLog deletes by this prefix.
     */
    private static final String PREFIX_LOG_NAME = "detect_";


    /**
     * Per-line timestamp; the file pattern below uses underscores instead of spaces and colons.
     */
    private static final String FORMAT_LOG_TIME = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String FORMAT_LOG_FILE = "yyyy_MM_dd_HH_mm_ss";


    private SimpleDateFormat mDateFormat = new SimpleDateFormat(FORMAT_LOG_TIME, Locale.getDefault());
    /**
     * Holds text until clearBuffer; flushing does not reset it, so each doZip writes all text
     * since the last clear into a new file.
     */
    private ByteArrayOutputStream mBaoStream = new ByteArrayOutputStream(SIZE_BUFFER);
    private IFileStore mFileStore = null;

    private volatile static DetectUploadHelper sHelper;

    private static final String DETECT_LOG_PATH =
            "log";
    private static final String DETECT_DEST_DIR =
            "log_zip";
    /**
     * Remote path segments passed to the upload builder.
     */
    private static final String[] DF_LOG_PATH = { "iwuhome", DETECT_LOG_PATH };
    private static final String SDK_LOG_PATH = "/log";

    /**
     * Replaced with fresh device info on every doZip.
     */
    private static final String EXTRA_LOG_FILE_NAME = "extra_log.txt";

    private DetectUploadHelper() {
        // Inner storage, moved into "log", which the other methods treat as the resting directory.
        mFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.INNER);
        mFileStore.changeDir(DETECT_LOG_PATH);
    }

    public static DetectUploadHelper getHelper() {
        if (null == sHelper) {
            synchronized (DetectUploadHelper.class) {
                if (null == sHelper) {
                    sHelper = new DetectUploadHelper();
                }
            }
        }
        return sHelper;
    }

    /**
     * Each line is prefixed with the current time and ends with a newline.
     */
    public void appendText(@NonNull String text) {
        try {
            mBaoStream.write(buildLogText(text).getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clearBuffer() {
        mBaoStream.reset();
    }

    /**
     * Removes only prefixed log files from "log"; extra_log.txt and the copied sdk_log stay until
     * overwritten.
     */
    public void clearDetectLog() {

         // 清除本地文件
        File[] files = mFileStore.getCurrentFile().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(PREFIX_LOG_NAME);
            }
        });
        if (!SysUtils.Arrays.isEmpty(files)) {
            for (File delFile : files) {
                FileHelper.deleteFile(delFile);
            }
        }

        // 清预备压缩的目录
        mFileStore.changeDir("..", DETECT_DEST_DIR);
        // The store now points at "log_zip", so every archive there is removed.
        mFileStore.clearAll();

        // Returns to "log" so later appends and flushes land there.
        mFileStore.changeDir("..", DETECT_LOG_PATH);

    }

    public void doZip(ZipUtil.CallBack callBack) {
        // 收集补充日志并写到文件中
        collectExtraDebugInfo();
        // 把缓存写到文件
        flushLogTextToFile();
        // 拷贝sdk日志
        collectSdkLog();


        // 获取当前日志路径
        File sourcePath = mFileStore.getCurrentFile();

        // 切换到目标路径
        mFileStore.changeDir("..", DETECT_DEST_DIR);
        // Archive path in "log_zip", read while the store points there.
        File destFile = new File(mFileStore.getCurrentFile(), buildZipFileName());
        // Switched back before zipping so the store is left in "log".
        mFileStore.changeDir("..", DETECT_LOG_PATH);

        SysUtils.Zip.zip(sourcePath, destFile, callBack);
    }

    private void collectSdkLog() {
        String path = ClibInitHelper.getHelper().getClibWorkPath();
        File sdkFile = new File(path, SDK_LOG_PATH);
        // Moves back to "log" from wherever the store points before copying into its "sdk_log"
        // subfolder.
        mFileStore.changeDir("..", DETECT_LOG_PATH);
        FileHelper.copyDirFile(sdkFile, new File(mFileStore.getCurrentFile(), "sdk_log"));
    }

    public void upload(File uploadFile, UploadCallBack callBack) {
        // Request is sent as a POST to the fixed remote path.
        final CommUploadHelper.UrlBuilder builder = new CommUploadHelper.UrlBuilder("post");
        builder.uploadFile(uploadFile).filePath(DF_LOG_PATH);
        CommUploadHelper.getHelper().upload(builder, callBack);
    }

    private void flushLogTextToFile() {
        // One new file per flush, named by the current second.
        String fileName = buildLogFileName();
        mFileStore.saveBytes(fileName, mBaoStream.toByteArray());
    }

    private void collectExtraDebugInfo() {
        StringBuilder builder = new StringBuilder();
        Map<String, Object> textMap = new HashMap<>();
        CrashHandler.getInstance().collectDevAndSysInfo(textMap);
        for (Map.Entry<String, Object> entry : textMap.entrySet()) {
            builder.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
        }
        // Removed first so the file holds only this run's info.
        mFileStore.remove(EXTRA_LOG_FILE_NAME);
        mFileStore.saveBytes(EXTRA_LOG_FILE_NAME, builder.toString().getBytes());
    }

    /**
     * Uses the phone UUID plus ".zip", falling back to the current time in milliseconds when the
     * UUID is empty.
     */
    private String buildZipFileName() {
        String uuid = SysUtils.Phone.getPhoneUUID(ShareData.sAppContext);
        if(SysUtils.Text.isEmpty(uuid)) {
            uuid = String.valueOf(System.currentTimeMillis());
        }
        uuid += ".zip";
        return uuid;
    }

    private String buildLogFileName() {
        // The pattern is set on each call because buildLogText switches the shared formatter to
        // the line format.
        mDateFormat.applyPattern(FORMAT_LOG_FILE);
        return PREFIX_LOG_NAME + mDateFormat.format(new Date()) + ".log";
    }

    /**
     * Produces "time:text" plus a newline.
     */
    private String buildLogText(@NonNull String log) {
        mDateFormat.applyPattern(FORMAT_LOG_TIME);
        String curTime = mDateFormat.format(new Date());
        StringBuilder builder = new StringBuilder();
        builder.append(curTime).append(":").append(log).append("\n");
        return builder.toString();
    }
}
