/*
 * Builds a list of info records for the MP4 videos directly inside one folder. getVideoFileName
 * collects the paths, and getVideoLocalInfoByPath reads each file's duration and first-frame
 * thumbnail to fill a VideoLocalMp4Info. Each metadata read opens and releases its own
 * MediaMetadataRetriever, so every video is opened twice. NETWORK and LOCAL tell the retriever
 * methods how to set the data source.
 */
package com.galmevo.camera2.ui.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.camera2.ui.data.VideoLocalMp4Info;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoLocalHelper {

    /**
     * Source type codes for createVideoThumbnail and getDurationLong: NETWORK passes an empty
     * header map with the URL, LOCAL passes the plain path.
     */
    public static final int NETWORK = 1;
    public static final int LOCAL = 2;


    /**
     * 根据文件夹路径得到内部的所有视频的信息
     *
     * @param folderPath 文件夹路径
     * @return 视频信息集合
     */
    public static List<VideoLocalMp4Info> getAllRecordInfoByFolderPath(String folderPath) {
        List<VideoLocalMp4Info> infos = new ArrayList<>();
        //搜索得到所有录像文件的路径
        List<String> pathList = getVideoFileName(folderPath);
        // An empty or unreadable folder gives an empty, non-null list rather than null.
        if (SysUtils.Arrays.isEmpty(pathList)) return infos;
        VideoLocalMp4Info info;
        for (String path : pathList) {
            //根据录像的File得到一个录像的信息集
            info = getVideoLocalInfoByPath(path);
            // Files that are empty or shorter than one second come back as null and are left out.
            if (info != null) infos.add(info);
        }
        return infos;
    }


    /**
     * 扫描文件夹下视频文件
     *
     * @param folderPath 本地文件夹
     * @return 文件夹下MP4格式视频路径集合
     */
    public static List<String> getVideoFileName(String folderPath) {
        List<String> fileList = new ArrayList<>();
        // 得到该路径文件夹下所有的文件
        File fileAll = new File(folderPath);
        File[] files = fileAll.listFiles();
        // 文件夹不存在或无法读取
        if (files == null) return fileList;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // 如果不是文件夹的话
            if (!file.isDirectory()) {
                String path = file.getAbsolutePath();
                // 如果是以.mp4结尾
                if (!path.trim().toLowerCase().endsWith(".mp4")) {
                    // 如果不是，继续
                    continue;
                }
                fileList.add(path);
            }
        }
        return fileList;
    }


    /**
     * 根据录像的路径得到一个录像的信息集
     *
     * @param localPath 本地视频文件地址
     * @return VideoLocalMp4Info 视频信息集
     */
    private static VideoLocalMp4Info getVideoLocalInfoByPath(String localPath) {
        File file = new File(localPath);
        //视频时长秒
        int duration = (int) (getDurationLong(localPath, LOCAL) / 1000);
        VideoLocalMp4Info info = null;
        //文件大小和时长都大于0才去处理
        if (file.length() > 0 && duration > 0) {
            info = new VideoLocalMp4Info();
            //名字
            info.mName = file.getName();
            //视频缩略图
            info.mBitmapAcr = createVideoThumbnail(localPath, LOCAL);
            //视频时长
            info.mDuration = UiUtils.TimeEnh.durationFormatSecond(duration);
            //视频大小
            info.mSize = FileSizeUtil.getAutoFileOrFilesSize(localPath);
            info.mFile = file;
        }
        return info;
    }


    /**
     * 获取视频缩略图
     *
     * @param url        视频路径
     * @param sourceType 视频来源 1--文件网络路径 2--文件本地路径
     * @return 视频缩略图，失败时为null
     */
    private static Bitmap createVideoThumbnail(String url, int sourceType) {
        Bitmap bitmap = null;
        // A fresh retriever is made on each call and released in finally on every path.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (sourceType == NETWORK) {
                retriever.setDataSource(url, new HashMap());
            } else if (sourceType == LOCAL) {
                retriever.setDataSource(url);
            }
            //获取第一帧      time单位是微秒
            bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
        } catch (IllegalArgumentException ex) {
            Log.Camera.e(ex.getMessage() + "获取视频缩略图失败");
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                Log.Camera.e(ex.getMessage() + "释放MediaMetadataRetriever资源失败");
            }
        }
        return bitmap;
    }


    /**
     * 获取视频时长
     *
     * @param url        视频路径
     * @param sourceType 视频来源 1--文件网络路径 2--文件本地路径
     * @return 视频时长（毫秒）
     */
    public static long getDurationLong(String url, int sourceType) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String duration = null;
        try {
            if (sourceType == NETWORK) {
                retriever.setDataSource(url, new HashMap());
            } else if (sourceType == LOCAL) {
                retriever.setDataSource(url);
            }
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception ex) {
            Log.Camera.e(ex.getMessage() + "获取视频时长失败");
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                Log.Camera.e(ex.getMessage() + "释放MediaMetadataRetriever资源失败");
            }
        }
        if (!TextUtils.isEmpty(duration)) {
            // The duration key holds milliseconds as a decimal string, so "12500" parses to 12500.
            return Long.parseLong(duration);
        }
        return 0;
    }

}
