/*
 * Handles two native events during recorded-video playback and turns them into queued objects for
 * the UI to poll. Event 202 reads the last playback snapshot into a reused buffer and decodes its
 * bytes into a Bitmap. It then reads video info and status and queues a new VtapAllInfo holding
 * clones of both. Event 203 reads an audio packet and queues a clone. The native calls fill reused
 * objects in place, so only copies are queued; the queues are concurrent so the producing and
 * polling threads may differ.
 */
package com.galmevo.camera2;

import android.graphics.BitmapFactory;

import com.galmevo.camera2.data.ClibSoundData;
import com.galmevo.camera2.data.ClibVideoInfo;
import com.galmevo.camera2.data.ClibVideoStat;
import com.galmevo.camera2.data.ClibVtapPicture;
import com.galmevo.camera2.dev.CameraDev;
import com.galmevo.camera2.ui.data.VtapAllInfo;
import com.galmevo.camera2.ui.data.VtapPicture;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

public class Camera2TapePicSoundEventHook extends ClibEventHook {
    private static final String NAME = "camera_tape_data_hook_event";
    /**
     * Scratch object that the native call fills on each 202 event; it is never queued itself.
     */
    private ClibVtapPicture mVtapPicture;
    /**
     * Holds the latest info and status objects, which are cloned into each queued entry.
     */
    private VtapAllInfo mVtapAllInfo;
    private ClibSoundData mSound;

    // 摄像机录像回看快照事件的时候需要拿到的摄像机信息
    private ConcurrentLinkedQueue<VtapAllInfo> mVtapList;
    // 回看采集到的声音数据
    private ConcurrentLinkedQueue<ClibSoundData> mSoundList;

    public Camera2TapePicSoundEventHook() {
        super(NAME);
        // 回看的录像快照
        mVtapPicture = new ClibVtapPicture();
        mVtapAllInfo = new VtapAllInfo();
        // 回看录像时候采集到的声音bytes
        mSound = new ClibSoundData();
        // The queues are unbounded, and entries stay until polled.
        mVtapList = new ConcurrentLinkedQueue<VtapAllInfo>();
        mSoundList = new ConcurrentLinkedQueue<ClibSoundData>();

        // 获取到回看的最后一次快照
        registerCareEvent(0, 202);
        // 回看采集的声音数据包到了
        registerCareEvent(0, 203);
    }

    public VtapAllInfo getVtapAllInfo() {
        // Removes and returns the oldest entry, or null when none is pending, so each entry is
        // delivered once.
        return mVtapList.poll();
    }

    public ClibSoundData getVtapSound() {
        return mSoundList.poll();
    }

    @Override
    public boolean procEvent(int subtype, int handle, int extra) {
        // Stays true for subtypes 202 and 203 even when the native fetch fails; only other
        // subtypes return false.
        boolean result = true;
        switch (subtype) {
            case 202:// 回看时候的快照来了
                int statresult = -1;
                int infoResult = -1;
                // A nonzero return means no snapshot, and nothing is queued.
                if (CameraDev.jniGetVtapLastPic(handle, JniUtil.toJniClassName(ClibVtapPicture.class), mVtapPicture) == 0) {
                    VtapPicture vtapPic = new VtapPicture();

                    // 直接将获取到的图片流解析成bitmap，然后让UI直接显示
                    byte[] datas = mVtapPicture.getPic();
                    // If the bytes are null, or decodeByteArray cannot decode them, mBitmap stays
                    // null but the entry is still built with its time.
                    if (datas != null)
                        vtapPic.mBitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);

                    // 快照的时间信息
                    vtapPic.mPicTime = mVtapPicture.getPicTime();
                    // vtapPic is created per event, so the queued entry can share it without
                    // cloning.
                    mVtapAllInfo.mVtapPic = vtapPic;

                    // 同时获取录像回看快照对应的视频信息和状态信息
                    try {
                        // Both calls write into the objects held by mVtapAllInfo in place.
                        infoResult = CameraDev.jniGetVideoInfo(handle, JniUtil.toJniClassName(ClibVideoInfo.class.getName()), SysUtils.Time.getTimeZone(), mVtapAllInfo.mVideoInfo);
                        statresult = CameraDev.jniGetVideoStat(handle, JniUtil.toJniClassName(ClibVideoStat.class.getName()), mVtapAllInfo.mVideoStat);
                        VtapAllInfo queuedInfo = new VtapAllInfo();
                        queuedInfo.mVtapPic = vtapPic;
                        // Clones keep later events' in-place writes from changing an entry the UI
                        // has not yet read.
                        queuedInfo.mVideoInfo = mVtapAllInfo.mVideoInfo.clone();
                        queuedInfo.mVideoStat = mVtapAllInfo.mVideoStat.clone();

                        // 这样UI只要收到该实体，就可以通过vtapPic对象拿到所有的参数进行显示
                        mVtapList.offer(queuedInfo);
                    } catch (CloneNotSupportedException e) {
                        // On clone failure nothing is queued, yet the event still counts as
                        // handled.
                        Log.Camera.e("clone videoAllInfo fail, e = " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                break;
            case 203:
                try {
                    // Cleared first so bytes from the previous packet do not remain in mDatas if
                    // the call does not replace them.
                    mSound.mDatas = null;
                    if (CameraDev.jniGetAudioSound(handle, JniUtil.toJniClassName(ClibSoundData.class), mSound) == 0) {
                        // The clone is queued because mSound is refilled by the next packet.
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
                result = false;
                break;
        }
        return result;
    }

}
