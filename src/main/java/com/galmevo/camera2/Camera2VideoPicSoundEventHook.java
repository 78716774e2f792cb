/*
 * Handles live-video snapshot and audio events in the same way as the playback hook, and queues
 * copies for the UI to poll. For event 202, picture bytes from jniGetVideoPicture are decoded,
 * video info and status are read into the working videoAllInfo, and a new VideoAllInfo is queued
 * with the bitmap and cloned info and status. Event 203 queues a clone of each audio packet.
 * getVideoAllInfo and getVtapSound return null once their queue is empty.
 */
package com.galmevo.camera2;

import android.graphics.BitmapFactory;

import com.galmevo.camera2.data.ClibSoundData;
import com.galmevo.camera2.data.ClibVideoInfo;
import com.galmevo.camera2.data.ClibVideoStat;
import com.galmevo.camera2.dev.CameraDev;
import com.galmevo.camera2.ui.data.VideoAllInfo;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

public class Camera2VideoPicSoundEventHook extends ClibEventHook {
    private static final String NAME = "camera_data_hook_event_piture";
    /**
     * Working object overwritten on every 202 event; queued entries are separate objects built
     * from it.
     */
    private VideoAllInfo videoAllInfo;
    private ClibSoundData mSound;
    // 视频快照及声音数据队列
    private ConcurrentLinkedQueue<VideoAllInfo> mPictureAllInfoList;
    private ConcurrentLinkedQueue<ClibSoundData> mSoundList;

    public Camera2VideoPicSoundEventHook() {
        super(NAME);
        videoAllInfo = new VideoAllInfo();
        mSound = new ClibSoundData();
        mPictureAllInfoList = new ConcurrentLinkedQueue<VideoAllInfo>();
        mSoundList = new ConcurrentLinkedQueue<ClibSoundData>();

        // 关注视频快照和声音事件
        registerCareEvent(0, 202);
        registerCareEvent(0, 203);
    }

    public VideoAllInfo getVideoAllInfo() {
        return mPictureAllInfoList.poll();
    }

    public ClibSoundData getVtapSound() {
        return mSoundList.poll();
    }

    @Override
    public boolean procEvent(int subtype, int handle, int extra) {
        boolean result = true;
        switch (subtype) {
            case 202:
                // Null bytes skip the whole event, with no decode, no info reads and no queue
                // entry.
                byte[] datas = CameraDev.jniGetVideoPicture(handle);
                if (datas != null) {
                    // decodeByteArray returns null for undecodable data, and the entry then
                    // carries a null bitmap.
                    videoAllInfo.mBitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);

                    try {
                        int infoResult = CameraDev.jniGetVideoInfo(handle, JniUtil.toJniClassName(ClibVideoInfo.class.getName()), SysUtils.Time.getTimeZone(), videoAllInfo.mVideoInfo);
                        int statresult = CameraDev.jniGetVideoStat(handle, JniUtil.toJniClassName(ClibVideoStat.class.getName()), videoAllInfo.mVideoStat);
                        // On success the field is swapped for a copy, so the working object no
                        // longer holds the instance the native call filled; on failure the
                        // previous object stays.
                        if (infoResult == 0)
                            videoAllInfo.mVideoInfo = videoAllInfo.mVideoInfo.clone();
                        if (statresult == 0)
                            videoAllInfo.mVideoStat = videoAllInfo.mVideoStat.clone();
                        // 这样UI只要收到该实体，就可以通过videoAllInfo对象拿到所有的参数进行显示
                        VideoAllInfo entry = new VideoAllInfo();
                        entry.mBitmap = videoAllInfo.mBitmap;
                        entry.mVideoInfo = videoAllInfo.mVideoInfo.clone();
                        entry.mVideoStat = videoAllInfo.mVideoStat.clone();
                        mPictureAllInfoList.offer(entry);
                    } catch (CloneNotSupportedException e) {
                        // On clone failure no entry is queued, and the event still counts as
                        // handled.
                        Log.Camera.e("clone videoAllInfo fail, e = " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                break;
            case 203:
                try {
                    // Cleared first so bytes from the previous packet do not linger in mDatas if
                    // the call does not replace them.
                    mSound.mDatas = null;
                    if (CameraDev.jniGetAudioSound(handle, JniUtil.toJniClassName(ClibSoundData.class), mSound) == 0) {
                        // A clone is queued because mSound is reused for the next packet.
                        ClibSoundData tmpSound = mSound.clone();
                        // 这样UI只要收到该实体，就可以通过ClibSoundData对象拿到所有的参数进行解析
                        if (tmpSound != null)
                            mSoundList.offer(tmpSound);
                    }
                } catch (CloneNotSupportedException e) {
                    Log.Camera.e("clone ClibSoundData fail, e = " + e.getMessage());
                    e.printStackTrace();
                }
                break;
            default:
                // Only subtypes 202 and 203 are reported as handled.
                result = false;
                break;
        }
        return result;
    }

}
