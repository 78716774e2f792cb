/*
 * Bundles one live video frame with its matching video info and status.
 */
package com.galmevo.camera2.ui.data;

import android.graphics.Bitmap;

import com.galmevo.camera2.data.ClibVideoInfo;
import com.galmevo.camera2.data.ClibVideoStat;

/**
 * 实时视频的一帧画面及其对应的视频信息和状态
 */
public class VideoAllInfo {
    public Bitmap mBitmap;
    public ClibVideoInfo mVideoInfo;
    public ClibVideoStat mVideoStat;

    /**
     * Info and status start as empty objects, so their getters are non-null until replaced; the
     * bitmap starts null.
     */
    public VideoAllInfo() {
        mVideoInfo = new ClibVideoInfo();
        mVideoStat = new ClibVideoStat();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public ClibVideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    public ClibVideoStat getVideoStat() {
        return mVideoStat;
    }
}
