/*
 * Pairs one decoded playback snapshot with its time.
 */
package com.galmevo.camera2.ui.data;

import android.graphics.Bitmap;

/**
 * 录像回看的快照: 解码后的画面和快照时间
 */
public class VtapPicture {
    public Bitmap mBitmap;
    public int mPicTime;
}
