/*
 * Landscape player for time-lapse (VTAP) recordings stored on a camera. onStart attaches
 * Camera2TapePicSoundEventHook to the "wukit_ue_proc_thread" processor and asks the camera for its
 * recording list. Kit event 1554 delivers that list, which feeds the time scale and starts
 * playback. Each 1502 event then moves a frame, video info and statistics from the hook into the
 * image view, the scale and the bitrate/fps labels, and each 1503 event forwards audio to
 * AudioPlayer. Dragging the scale restarts playback at the chosen time, and capture saves the last
 * frame shown.
 */
package com.galmevo.camera2.ui.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.camera2.Camera2TapePicSoundEventHook;
import com.galmevo.camera2.R;
import com.galmevo.camera2.data.ClibCamera;
import com.galmevo.camera2.data.ClibSoundData;
import com.galmevo.camera2.data.ClibVideoInfo;
import com.galmevo.camera2.data.ClibVideoStat;
import com.galmevo.camera2.data.ClibVideoTapeInfo;
import com.galmevo.camera2.dev.CameraDev;
import com.galmevo.camera2.ui.data.VtapAllInfo;
import com.galmevo.camera2.ui.data.VtapPicture;
import com.galmevo.camera2.ui.utils.AudioPlayer;
import com.galmevo.camera2.ui.utils.RecordTimeFormatUtil;
import com.galmevo.camera2.ui.utils.VideoHelper;
import com.galmevo.camera2.ui.view.timescale.BaseScaleView;
import com.galmevo.camera2.ui.view.timescale.HorizontalScaleScrollView;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 横屏时光录像界面
 */
public class CameraLandTFVideoFragment extends BaseFragment implements KitEventHandler {
    /**
     * Seconds added to mPlayTime before restarting the stream on event 1557; for example, a stream
     * at 1,000,000 resumes at 1,000,060.
     */
    private static final int VTAP_ERR_DELAY_TIME = 60;
    private ImageView mImgBack; // 返回按钮
    private TextView mTxtSpeed; // 视频码率
    private TextView mTxtCenter; // 加载视频提示信息
    private TextView mTxtFps; // 视频帧率
    private ImageView mImgPlay; // 播放画面
    private ImageView mImgShot; // 抓拍按钮
    private TextView mTxtDate; // 视频播放时间
    private HorizontalScaleScrollView mHorizontalScale; // 时间进度滑动条视图

    /**
     * Set once in initField and never changed later in this class, so it anchors the scale: by the
     * mapping in getPicture, scale 0 is 172,800 seconds before it and scale 172,800 is this
     * moment.
     */
    private int mCurTime; // 当前时间（根据时间戳,秒）
    /**
     * Time of the latest received frame, or the start point picked from the list; the 1557 retry
     * builds on it.
     */
    private int mPlayTime; // 当前播放的时间（根据时间戳,秒）
    /**
     * Created in initField, attached to the clib processor in onStart and removed by name in
     * onStop; the kit event handlers read frames and sound from it.
     */
    private Camera2TapePicSoundEventHook tapePicSoundEventHook = null;// 时光录像视频帧和音频信息回调
    private AudioPlayer mAudio_player = null;
    private IFileStore mFileStore = null;// 文件存储
    private ClibVideoTapeInfo[] mVtapInfos = null; // 手机客户端从视频设备中获取的 VTAP 文件的信息
    /**
     * Last non-null frame. It stays null until a frame arrives, and while it is null both capture
     * and seeking do nothing.
     */
    private Bitmap mCurBitmap = null;// 当前预览画面
    private CameraDev mCameraDev = null; // 摄像机对象
    private ClibCamera mClibCamera = null; // 摄像机通信数据
    private ClibVideoInfo mVideoInfo = null;
    private ClibVideoStat mVideoStat = null;

    @Override
    protected void setContent() {
        setContentView(R.layout.camr2_fragment_video_tf_land);
    }

    @Override
    protected void initView() {
        mImgBack = (ImageView) findViewById(R.id.imgv_camr2_back);
        mTxtSpeed = (TextView) findViewById(R.id.txt_camr2_speed);
        mTxtCenter = (TextView) findViewById(R.id.txt_camr2_cneter);
        mTxtFps = (TextView) findViewById(R.id.txt_camr2_fps);
        mImgPlay = (ImageView) findViewById(R.id.imgv_show_picture);
        mImgShot = (ImageView) findViewById(R.id.imgv_camr2_capture);
        mTxtDate = (TextView) findViewById(R.id.imgv_camr2_time);
        mHorizontalScale = (HorizontalScaleScrollView) findViewById(R.id.horizontalScale);
        // The scale is anchored to whatever mCurTime holds at this point, which is 0 unless
        // initField has already run.
        mHorizontalScale.setCurTime(mCurTime);// 设置当前时间
        mHorizontalScale.setCurScale(0);

        // 设置滑动结束后的监听
        mHorizontalScale.setOnScrollListener(new BaseScaleView.OnScrollListener() {
            @Override
            public void onScaleScroll(int scale) {
                // Only relabels the date from mCurTime and the scale; playback is not touched
                // here.
                mTxtDate.setText(RecordTimeFormatUtil.getTimeFormat(mCurTime, scale));
            }
        });
        // 设置手指触摸屏幕滑动的监听
        mHorizontalScale.setTouchOnScrollListener(new BaseScaleView.OnTouchScrollListener() {
            @Override
            public void onTouchScaleScroll(int scale) {
                // A seek needs an established stream, a usable SD card, the camera and at least
                // one shown frame; otherwise it is ignored, and only the first check shows a
                // toast.
                if (!checkVideoValidToast())
                    return;
                if (!FileHelper.isSDAvailable()) {
                    return;
                }
                // 从滑动到的时间点开始播放时光录像
                if (mCameraDev != null && mCurBitmap != null) {
                    int time = RecordTimeFormatUtil.getTime(mCurTime, scale);
                    mCameraDev.startVtap(time);
                }
            }
        });

        setOnClickListener(mImgBack, mImgShot);
    }

    @Override
    protected boolean initDatas() {
        // A missing device, or a device that is not a CameraDev, makes initDatas return false.
        final BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev != null && dev instanceof  CameraDev){
            mCameraDev = (CameraDev) dev;
            // 摄像机设备为null
            if (mCameraDev == null){
                return false;
            }
            mClibCamera = mCameraDev.getCameraInfo();
        }else {
            return false;
        }
        return true;
    }

    @Override
    protected void initField() {
        tapePicSoundEventHook = new Camera2TapePicSoundEventHook();
        // 注册 UI 关注的回调事件
        tapePicSoundEventHook.registerCareEvent(0, 203, 203);
        mAudio_player = AudioPlayer.getInstance();
        mFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.OUTER);
        // mCurTime and mPlayTime both start at the current UTC second; mPlayTime is later replaced
        // by the list's start point and by frame times.
        mCurTime = SysUtils.Time.getUtcTime();
        mCtrlBarHelper.setVisibility(false);
        mPlayTime = SysUtils.Time.getUtcTime();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 摄像机kit events 注册
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1500, 1599);

        if (mCameraDev != null) {
            // 摄像机需要注册才能收到视频相关数据
            ShareData.sKitEventDispatcher.registerEvent(this, mCameraDev.getCameraHandle(), 1500, 1599);
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 摄像机KitEvent 反注册
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The hook is attached before queryVtapList, so it is already in place when the 1554
        // handler starts playback.
        BaseClibEventProc clibProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if(clibProc != null){
            clibProc.addEventHook(tapePicSoundEventHook);
        }
        if (mCameraDev != null) {
            mCameraDev.queryVtapList(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // 摄像机禁止VTAP
        if (mCameraDev != null) {
            // Playback stops before the hook is removed, which is the reverse of the order used in
            // onStart.
            mCameraDev.stopVtap();
        }
        // 移除 UE hook
        BaseClibEventProc clibProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (clibProc != null) {
            // Removed by name; this is the same instance created in initField.
            clibProc.removeEventHook(tapePicSoundEventHook.name());
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        final int id = v.getId();
        if(id == R.id.imgv_camr2_capture){ // 抓图
            onClickCapture();
        }else if(id == R.id.imgv_camr2_back){ // 返回
            finish();
        }
        // The sound plays after the action, even after finish for back, and for unmatched ids.
        CommSoundHelper.getInstance().playSound(1);
    }

    /**
     * 抓图
     * 1、检查视频状态和SD卡状态
     * 2、摄像机设备不为空、当前视频画面不为空（异常情况或是网络不佳无法获取视频图像）
     */
    private void onClickCapture() {
        if (!checkVideoValidToast())
            return;
        if (!FileHelper.isSDAvailable()) {// 判断SD卡是否可用
            return;
        }
        if (mCameraDev != null && null != mCurBitmap) {
            // Saves the last frame that was displayed, not a fresh one, tagged with the camera
            // serial.
            VideoHelper.onCapture(mFileStore, this, mCurBitmap, mCameraDev.getSn());
        }
    }

    /**
     * 获取时光录像中的图像帧和视频状态
     */
    private void getPicture() {
        // Runs for event 1502; if the hook has no bundle, there is nothing to show.
        VtapAllInfo tapInfo = tapePicSoundEventHook.getVtapAllInfo();
        if (tapInfo == null) {
            return;
        }
        VtapPicture vtapPic = tapInfo.getVtapPic();

        // 获取视频码率、帧率、音频信息
        mVideoStat = tapInfo.getVideoStat();
        // mVideoInfo is the field checkVideoValidToast tests, so capture and seeking stay blocked
        // until a frame event supplies it.
        mVideoInfo = tapInfo.getVideoInfo();

        getPicture(vtapPic);
        showState();
    }

    /**
     * 显示视频码率、帧率，网络类型
     */
    private void showState() {
        // mVideoStat must already be set; the only caller is getPicture(), right after it assigns
        // the field.
        mTxtSpeed.setText(VideoHelper.formatBitrate(mVideoStat.getBitRate()));
        if (mVideoStat.isTcp()) {
            mTxtSpeed.setTextColor(ThemeManager.getColor(R.color.camr2_quality_tcp));
        } else {
            mTxtSpeed.setTextColor(ThemeManager.getColor(R.color.camr2_quality_udp));
        }
        mTxtFps.setText(mVideoStat.mFps + " FPS");
    }

    /**
     * 将回调过来的图片设置到图像控件并更新进度条时间
     *
     * @param vtapPic
     */
    public void getPicture(VtapPicture vtapPic) {
        if (vtapPic == null) {
            return;
        }
        // mPlayTime is updated before the range check, so even a frame dropped below moves the
        // base that the 1557 retry uses.
        mPlayTime = vtapPic.mPicTime;

        // 播放时间不在录像范围内时不处理
        if (mVtapInfos != null && mVtapInfos.length > 0) {
            // 获取时光录像的最后一项
            ClibVideoTapeInfo lastInfo = mVtapInfos[mVtapInfos.length - 1];
            // 存储的视频信息为null
            if (lastInfo == null) {
                return;
            }
            // Frames outside the span from the first entry's begin to the last entry's begin plus
            // duration are ignored; for example, first begin 1000 and last begin 5000 with
            // duration 600 accept 1000 through 5600. Without a list, every frame passes.
            if (mPlayTime < mVtapInfos[0].getBeginTime()
                    || mPlayTime > lastInfo.getBeginTime()
                    + lastInfo.getDuration()) {
                return;
            }
        }

        // A null bitmap shows the loading text and keeps the previous image and scale position.
        if (vtapPic.mBitmap == null) {
            mTxtCenter.setText(getString(R.string.camr2_ctrl_info_loading));
            mTxtCenter.setVisibility(View.VISIBLE); // 显示视频加载提示信息
        } else {
            mCurBitmap = vtapPic.mBitmap;
            mTxtCenter.setVisibility(View.GONE); // 隐藏视频加载提示信息
            mImgPlay.setImageBitmap(mCurBitmap);
            // Maps the frame time onto the two-day scale: mCurTime 1,000,000 and mPlayTime 996,400
            // give playlen 3,600 and scale 169,200, and a frame at mCurTime lands on 172,800.
            int playlen = mCurTime - mPlayTime;// 播放时间距当前时间的时长
            int value = 60 * 60 * 24 * 2 - playlen;// 两天之内的刻度值
            mHorizontalScale.setCurScale(value);// 设置当前时间刻度
        }
    }

    @Override
    public void onKitEventReceived(int eventid, int errCode, int param) {
        UiUtils.Dev.logKitEvent(this, eventid, errCode, param);
        switch (eventid) {
            case 1502:// 时光录像回调视频帧
                getPicture();
                break;
            case 1503:// 接收到音频信息
                ClibSoundData soundData = tapePicSoundEventHook.getVtapSound();
                // Audio is taken from the hook and queued on the shared AudioPlayer instance.
                AudioPlayer.getInstance().putSoundData(soundData);
                break;
            case 1554:
                // 获取录像列表成功
                mVtapInfos = mCameraDev.queryVtapListDatas();
                if (mVtapInfos != null && mVtapInfos.length > 0) {
                    mHorizontalScale.setTapeInfo(mVtapInfos);
                    // Each entry is also compared with itself, so the assignment fires at least
                    // once per outer pass. After both loops, mPlayTime is the begin time of the
                    // array's last entry: begins 100, 300, 200 give 200.
                    for (ClibVideoTapeInfo temp1 : mVtapInfos) {
                        for (ClibVideoTapeInfo temp2 : mVtapInfos) {
                            if (temp1.getBeginTime() >= temp2.getBeginTime()) {
                                mPlayTime = temp1.getBeginTime();
                            }
                        }
                    }
                    mCameraDev.startVtap(mPlayTime);
                } else {
                    // 无时光录像
                    mTxtCenter.setText(getString(R.string.camr2_tape_video_no_record));
                    mTxtCenter.setVisibility(View.VISIBLE);
                }
                break;
            case 1555:
                // 获取录像列表失败
                mTxtCenter.setText(getString(R.string.camr2_tape_get_record_failed));
                mTxtCenter.setVisibility(View.VISIBLE);
                break;
            case 1557:
                // 重新拉流
                mPlayTime += VTAP_ERR_DELAY_TIME;
                mCameraDev.startVtap(mPlayTime);
                break;
            default:
                break;
        }
    }

    /**
     * Returns false and shows a no-image toast until a frame event has supplied a video info that
     * reports an established stream.
     */
    protected boolean checkVideoValidToast() {
        if (mVideoInfo == null || !mVideoInfo.hasEstablish()) {
            AlertToast.showAlert(this, ThemeManager.getString(R.string.camr2_ctrl_info_no_img));
            return false;
        }
        return true;
    }
}
