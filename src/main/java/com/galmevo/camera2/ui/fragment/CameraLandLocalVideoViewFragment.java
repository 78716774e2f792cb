/*
 * Full-screen landscape player for a locally saved MP4 that can also save a frame as a capture.
 * showThisPage packs the path, the camera serial and a landscape flag into a Bundle and opens this
 * fragment in SimpleActivity. initDatas reads the path and serial back from mExtra, initView hands
 * the path to SimpleVideoView, onStart starts playback after a short delay, and onDestroy suspends
 * it. A capture pulls a frame with MediaMetadataRetriever and passes it, with the serial, to
 * VideoHelper.onCapture.
 */
package com.galmevo.camera2.ui.fragment;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.camera2.R;
import com.galmevo.camera2.ui.utils.VideoHelper;
import com.galmevo.camera2.ui.view.SimpleVideoView;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;

import java.io.IOException;

/**
 * 横屏本地视频播放
 */
public class CameraLandLocalVideoViewFragment extends BaseFragment implements KitEventHandler {

    /**
     * Bundle keys shared by showThisPage and initDatas; changing one side alone breaks the handoff
     * of path and serial.
     */
    public static final String KEY_MP4_PATH = "path";
    public static final String KEY_CAMERA_SN = "sn";

    private SimpleVideoView mSimpleVideoView; // 视频控件
    private ImageView mImgBack; // 返回
    private ImageView mImgCapture; // 抓拍按钮

    private String mMp4Path; // 视频路径
    private long mSn; // 摄像机SN
    private IFileStore mFileStore; // 存储

    /**
     * 显示该横屏播放界面
     * @param fragment
     * @param sn
     * @param path
     */
    public static void showThisPage(@NonNull BaseFragment fragment, long sn, String path) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MP4_PATH, path);
        bundle.putLong(KEY_CAMERA_SN, sn);
        bundle.putBoolean("bf.k.orientation.land", true);
        SimpleActivity.startFragment(fragment.getContext(), CameraLandLocalVideoViewFragment.class.getName(), bundle);
    }

    @Override
    protected void initField() {
        // 横屏不需要手机的控制条
        mCtrlBarHelper.setTitleBarVisibility(false);
        // The outer storage handle is fetched once here and reused for every capture.
        mFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.OUTER);
    }

    @Override
    protected boolean initDatas() {
        mMp4Path = mExtra.getString(KEY_MP4_PATH);// 获取MP4地址
        // The serial defaults to 0 when the caller left it out of the Bundle.
        mSn = mExtra.getLong(KEY_CAMERA_SN, 0L);
        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.camr2_fragment_local_record);
    }

    @Override
    protected void initView() {
        mSimpleVideoView = (SimpleVideoView) findViewById(R.id.svv_camr2); // 播放模块

        // Depends on initDatas having filled mMp4Path first; Uri.parse throws on a null string.
        mSimpleVideoView.setVideoUri(Uri.parse(mMp4Path));

        // The back and capture buttons live inside SimpleVideoView's own layout, so they are
        // looked up on that view rather than on the fragment root.
        mImgBack = (ImageView) mSimpleVideoView.findViewById(R.id.imgv_camr2_back);// 获取控件的返回
        mImgCapture = (ImageView) mSimpleVideoView.findViewById(R.id.btn_camr2_capture);// 获取控件的抓拍按钮

        setOnClickListener(mImgBack, mImgCapture);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 延时播放视频
        postDelay(new Runnable() {
            @Override
            public void run() {
                // 点击播放
                mSimpleVideoView.onClickPlayBtn();
            }
        }, 300L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止播放
        mSimpleVideoView.suspend();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // The click sound plays before dispatch, for any id.
        CommSoundHelper.getInstance().playSound(1);
        final int id = v.getId();
        if(id == R.id.imgv_camr2_back){ // 返回
            finish();
        }else if(id == R.id.btn_camr2_capture){ // 抓拍
            getVideoThumb();
        }
    }

    /**
     * 获取本地视频的一帧并保存为抓拍图片
     */
    public void getVideoThumb() {
        // 使用MediaMetadataRetriever 类
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        // 设置视频源
        media.setDataSource(mMp4Path);
        // 获取一帧，返回为Bitmap类型
        Bitmap bitmap = media.getFrameAtTime();
        // getFrameAtTime with no argument asks for a representative frame of the whole file, not
        // the frame currently on screen. release is wrapped because it is declared to throw
        // IOException; the frame is already in hand, so a failure here is only logged.
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bitmap goes to VideoHelper.onCapture as it is, even if the retriever could not
        // decode a frame, together with the serial taken from the arguments.
        VideoHelper.onCapture(mFileStore, this, bitmap, mSn);
    }

    @Override
    public void onKitEventReceived(int msgId, int handle, int errId) {

    }
}
