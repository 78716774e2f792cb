/*
 * Holds the display data of one local recording: name, thumbnail, duration and size text, and its
 * File.
 */
package com.galmevo.camera2.ui.data;

import android.graphics.Bitmap;

import java.io.File;

/**
 * 本地录像文件的信息: 名称, 缩略图, 时长和大小的显示文字
 */
public class VideoLocalMp4Info {
    public String mName;
    public Bitmap mBitmapAcr;
    public String mDuration;
    public String mSize;
    public File mFile;
}
