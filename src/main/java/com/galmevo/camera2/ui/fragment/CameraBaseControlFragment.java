/*
 * Drives a live camera page: onStart attaches a video, picture and sound event hook to the
 * "wukit_ue_proc_thread" processor and starts the device stream and audio playback, and onStop
 * reverses this and saves the last frame. Kit events received in onKitEventReceived pull frames
 * and sound out of that hook, and getPicture stores the newest stream stat and info. Those two
 * fields gate most controls through checkVideoValidToast. Flings on the picture become pan-tilt
 * roll commands, and holding the speech button records and sends audio. Quality, flip, mute,
 * capture and local recording act on the device through CameraDev.
 */
package com.galmevo.camera2.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.permission.WuPermission;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.camera2.Camera2VideoPicSoundEventHook;
import com.galmevo.camera2.R;
import com.galmevo.camera2.data.ClibCamera;
import com.galmevo.camera2.data.ClibSoundData;
import com.galmevo.camera2.data.ClibVideoInfo;
import com.galmevo.camera2.data.ClibVideoStat;
import com.galmevo.camera2.dev.CameraDev;
import com.galmevo.camera2.theme.CameraThemeProvider;
import com.galmevo.camera2.ui.data.VideoAllInfo;
import com.galmevo.camera2.ui.utils.AudioPlayer;
import com.galmevo.camera2.ui.utils.AudioRecorder;
import com.galmevo.camera2.ui.utils.VideoHelper;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;

import java.io.File;

public class CameraBaseControlFragment extends BaseFragment implements KitEventHandler {
    /**
     * Half a turn, so the frame is shown upside down; showPicture applies it only when the camera
     * cannot flip by itself and the local flip flag is set.
     */
    private static final int BITMAP_ROTATE_DEGREE = 180;
    public static final String KEY_IS_SUPPORT_PTZ = "isSupportPtz";
    /**
     * Minimum finger travel in pixels for a fling to count as a pan-tilt move, and also the
     * threshold for each direction code; a swipe of 30 px across and 40 px down is ignored, while
     * one of 60 px across picks a horizontal code.
     */
    private static final int PTZ_MOVE_VAILD_PX = 50;
    private static final int START_PLAY_DURING = 60;

    /**
     * Quality labels per codec, loaded in initField; a label's position matches the quality value
     * in the video stat, both when showing the label and when mapping a menu pick back to an
     * index.
     */
    private String[] mStrs264;
    private String[] mStrsJpg;

    /**
     * Built on the first quality click and then reused, so its items come from the codec in use at
     * that first click.
     */
    private PopMenu mPopQuality = null;
    protected PopMenu mMenu = null;

    // 用于截图
    protected Bitmap mCurBitmap = null;
    /**
     * Same instance is added in onStart and removed by name in onStop; onKitEventReceived reads
     * frames and sound from it.
     */
    private Camera2VideoPicSoundEventHook mVideoPicSoundEventHook = null;
    protected CameraDev mCameraDev = null;
    protected ClibCamera mClibCamera = null;
    /**
     * Stay null until the first frame event, then getPicture replaces them on each one.
     */
    protected ClibVideoInfo mVideoInfo = null;
    protected ClibVideoStat mVideoStat = null;

    private IFileStore mFileStore;

    private AudioPlayer mAudioPlayer = null;
    private AudioRecorder mAudioRecorder = null;

    private GestureDetector mDetector = null;

    protected int mColorRed;
    protected int mColorGray;

    // 图片播放
    protected ImageView mImgPlay;
    protected ImageView mImgPeople;
    protected TextView mTxtPeople;
    protected TextView mTxtSpeed;
    protected TextView mTxtCenter;
    protected TextView mTxtQua;
    // 翻转图标
    protected ImageView mImgFlip;
    // 对讲
    protected ImageView mImgSpeak;
    // 拍照
    protected ImageView mImgShot;
    // 静音
    protected ImageView mImgMute;

    /**
     * Local flip toggle, only read when the camera reports no hardware flip.
     */
    private boolean mFlip = false;
    // 云台移动标志位
    protected boolean mIsPtzMove = false;
    // 视图显示标志位
    protected boolean mIsShowViewVisible = false;
    /**
     * True while the speech button is held; showPicture then leaves mTxtCenter showing so the talk
     * prompt is not hidden by incoming frames.
     */
    private boolean mIsTouchSpeek = false;

    /**
     * Set from the extras in onCreate (default true), then overwritten by initDatas whenever
     * camera info is available.
     */
    protected boolean mIsSupportPtz;

    /**
     * Flips each time a record file is created; it also decides whether a new start time is taken.
     */
    protected boolean mIsLocalRecord = false;

    /**
     * doAction redraws the page as is; doRefresh goes through refreshPageUi(true), which reloads
     * device data first. Event 4 reaches this handler through doCmdRefresh.
     */
    protected CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int cmd, boolean isFirst, Object param) {
            refreshPageUi();
        }

        @Override
        public void doRefresh() {
            refreshPageUi(true);
        }
    };
    /**
     * Start time of the current local recording, used as the file name so the stop call passes the
     * same name.
     */
    private long mCurTimeMill;

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 注册设备变化通知
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1500, 1599);
        if (mCameraDev != null) {
            ShareData.sKitEventDispatcher.registerEvent(this,
                    mCameraDev.getCameraHandle(), 1500, 1599);
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 反注册
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void initField() {
        // Created once here so onStart and onStop add and remove the same hook.
        mVideoPicSoundEventHook = new Camera2VideoPicSoundEventHook();

        mCtrlBarHelper.setTitleBarVisibility(true);
        // 手势识别
        mDetector = new GestureDetector(getContext(), new MyPtzOnGestureListener());

        mAudioRecorder = AudioRecorder.getInstance();
        mAudioPlayer = AudioPlayer.getInstance();

        mStrs264 = getStringArray(R.array.camr2_qualitys_264);
        mStrsJpg = getStringArray(R.array.camr2_qualitys_jpg);

        mColorRed = ThemeManager.getColor(R.color.comm_red);
        mColorGray = ThemeManager.getColor(CameraThemeProvider.getProvider().getCameraCenterBtnColor());
        // Outer-storage file interface shared by last-frame saving, capture and local recording.
        mFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.OUTER);
    }

    @Override
    protected boolean initDatas() {
        // Returns false when the handle does not map to a CameraDev; refreshPageUi(boolean) then
        // skips the base refresh.
        BaseDev dev = UiShareData.sApiFactory
                .getDev(mHandle);
        if (dev == null || !(dev instanceof CameraDev)) {
            return false;
        }
        mCameraDev = (CameraDev) dev;
        if (mCameraDev == null) {
            return false;
        }

        mClibCamera = mCameraDev.getCameraInfo();
        if (mClibCamera != null) {
            mIsSupportPtz = mClibCamera.isSupportPtz();
        }

        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras give an early PTZ value before device data is loaded.
        mIsSupportPtz = mExtra.getBoolean(KEY_IS_SUPPORT_PTZ, true);
    }

    @Override
    protected void initView() {
        mImgPlay = (ImageView) findViewById(R.id.imgv_show_picture);
        mImgPeople = (ImageView) findViewById(R.id.imgv_camr2_people);
        mTxtPeople = (TextView) findViewById(R.id.txt_camr2_people);
        mTxtSpeed = (TextView) findViewById(R.id.txt_camr2_speed);
        mTxtCenter = (TextView) findViewById(R.id.txt_camr2_cneter);
        mTxtQua = (TextView) findViewById(R.id.imgv_camr2_qua);
        mImgFlip = (ImageView) findViewById(R.id.imgv_camr2_flip);
        mImgSpeak = (ImageView) findViewById(R.id.imgv_camr2_speech);
        mImgShot = (ImageView) findViewById(R.id.imgv_camr2_cap);
        mImgMute = (ImageView) findViewById(R.id.imgv_camr2_mute);
        // 点击事件和触控事件
        setOnClickListener(mTxtQua, mImgFlip, mImgShot, mImgMute);
        setOnTouchListener(mImgPlay, mImgSpeak);
    }

    @Override
    protected void setContent() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // 注册视频流
        BaseClibEventProc vdpProc = ShareData.sClibEventDispatcher
                .findProc("wukit_ue_proc_thread");
        if (vdpProc != null) {
            vdpProc.addEventHook(mVideoPicSoundEventHook);
        }
        if (mCameraDev != null) {
            mCameraDev.startVideo();
            mAudioPlayer.startPlaying();
        }
        setAllViewsVisible(View.GONE);
        showLastFrame();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops stream and playback, ends any active talk (recorder stop plus releaseAudioSpeak,
        // the same pair used on button release) and saves the shown frame for the next
        // showLastFrame.
        if (mCameraDev != null) {
            mCameraDev.stopVideo();
            mAudioPlayer.stopPlaying();
            mAudioPlayer.releaseAll();
            if (mAudioRecorder.isRecording()) {
                mAudioRecorder.stopRecording();
                mCameraDev.releaseAudioSpeak();
            }
            saveLastFrame();
        }
        // 注销视频流
        BaseClibEventProc vdpProc = ShareData.sClibEventDispatcher
                .findProc("wukit_ue_proc_thread");
        if (vdpProc != null) {
            vdpProc.removeEventHook(mVideoPicSoundEventHook.name());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event saves, so a held key with repeats does not save again and
        // again.
        if (keyCode == KeyEvent.KEYCODE_BACK && 0 == event.getRepeatCount()) {
            saveLastFrame();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onBackPressed() {
        saveLastFrame();
        return super.onBackPressed();
    }

    /**
     * Keyed by device serial, so each camera keeps its own last frame; does nothing until a frame
     * has been shown.
     */
    private void saveLastFrame() {
        if (mCameraDev != null && mCurBitmap != null) {
            VideoHelper.saveLastFrame(mFileStore, this, mCurBitmap, mCameraDev.getSn());
        }
    }

    /**
     * Reads the frame saved under this serial; without one, the image view keeps whatever it had.
     */
    private void showLastFrame() {
        if (mCameraDev == null) {
            return;
        }
        Bitmap bitmap = VideoHelper.getLastFrame(mFileStore, this, mCameraDev.getSn());
        if (bitmap != null) {
            mImgPlay.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void refreshPageUi(boolean reView) {
        // Reloads device data before the base refresh; if the device is gone, nothing is redrawn.
        if (initDatas()) {
            super.refreshPageUi(reView);
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(mCameraDev));
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Every click plays the sound, including the shot button, which has no branch here.
        CommSoundHelper.getInstance().playSound(1);

        int id = v.getId();
        if (id == R.id.imgv_camr2_qua) {
            onClickQuality();
        } else if (id == R.id.imgv_camr2_flip) {
            onClickFlip();
        } else if (id == R.id.imgv_camr2_mute) {
            onClickMute();
        }
    }

    /**
     * Toggles the overlay views, but not right after a pan-tilt move, whose touch would otherwise
     * also count as a tap.
     */
    private void onClickVideo() {
        // 云台移动导致控制键自动显示则无响应;
        if (mIsPtzMove) {
            return;
        }
        mIsShowViewVisible = !mIsShowViewVisible;
        setAllViewsVisible(mIsShowViewVisible == false ? View.GONE : View.VISIBLE);
    }

    private void onClickQuality() {
        // 如果当前处于缓冲界面则直接返回
        if (!checkVideoValidToast() || mCameraDev == null || mVideoStat == null) {
            return;
        }

        if (mPopQuality == null) {
            mPopQuality = new PopMenu(getActivity(),
                    new PopMenuItemClickListener() {
                        @Override
                        public void onItemClick(String title) {
                            // Maps the picked label to its index in the array for the current
                            // codec and sends it as the quality, with the other three arguments
                            // zero.
                            String[] values = mVideoInfo.isH264() ? mStrs264 :  mStrsJpg;
                            int idx = VideoHelper.getIndexOfStrs(title, values);
                            mCameraDev.setQualityFps(idx, 0, 0, 0);
                        }
                    });

            // Items are added only when the current quality index is within the array; as the menu
            // is cached, this runs only on first creation.
            if (mVideoInfo.isH264()) {
                if (mStrs264.length > mVideoStat.getQuality()) {
                    // 取出所有文字
                    for (String str : mStrs264) {
                        mPopQuality.addItem(new PopMenuItem(0, str));
                    }
                }
            } else {
                if (mStrsJpg.length > mVideoStat.getQuality()) {
                    for (String str : mStrsJpg) {
                        mPopQuality.addItem(new PopMenuItem(0, str));
                    }
                }
            }

            mPopQuality.setPopType(2);
        }

        // A second click on the button closes an open menu.
        if (mPopQuality.isShowing()) {
            mPopQuality.dismiss();
        } else {
            mPopQuality.showAbove(mTxtQua);
        }
    }

    protected void showPopMenu(View view) {
        // Built once with three entries; the listener matches on their displayed text.
        if (mMenu == null) {
            mMenu = new PopMenu(getActivity());
            mMenu.addItem(new PopMenuItem(ThemeManager.getString(R.string.camr2_tf_record)));
            mMenu.addItem(new PopMenuItem(ThemeManager.getString(R.string.camr2_local_record)));
            mMenu.addItem(new PopMenuItem(ThemeManager.getString(R.string.camr2_dev_info)));
            mMenu.setOnItemClickListener(mPopMenuListener);
        }
        if (mMenu.isShowing()) {
            mMenu.dismiss();
        } else {
            mMenu.show(view);
        }
    }

    protected PopMenuItemClickListener mPopMenuListener = new PopMenuItemClickListener() {
        @Override
        public void onItemClick(String text) {
            // Matching is by label text, so the three strings must differ from each other.
            if (ThemeManager.getString(R.string.camr2_tf_record).equals(text)) {
                gotoTFRecordPage();
            } else if (ThemeManager.getString(R.string.camr2_local_record).equals(text)) {
                gotoLocalRecordPage();
            } else if (ThemeManager.getString(R.string.camr2_dev_info).equals(text)) {
                Bundle bundle = new Bundle();
                bundle.putInt("bf.k.handle", mHandle);
                UiShareData.sCmpgManager.gotoDevInfoPage(getContext(), bundle);
            }
        }
    };

    private void gotoTFRecordPage() {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", getHandle());
        // The TF record page is asked to open in landscape.
        bundle.putBoolean("bf.k.orientation.land", true);
        SimpleActivity.startFragment(getContext(), CameraLandTFVideoFragment.class.getName(), bundle);
    }

    private void gotoLocalRecordPage() {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", getHandle());
        SimpleActivity.startFragment(getContext(), CameraLocalRecordListFragment.class.getName(), bundle);
    }

    private void onClickFlip() {
        if (!checkVideoValidToast()) {
            return;
        }

        // Hardware flip goes to the device; otherwise the flag is toggled and showPicture rotates
        // later frames locally.
        if (mClibCamera.isSupportFlip()) {
            mCameraDev.flipVideo();
        } else {
            // 不支持翻转则在本地翻转显示的图片
            mFlip = !mFlip;
        }

    }

    protected void onClickCapture(Fragment context) {
        if (!checkVideoValidToast()) {
            return;
        }
        // Returns without a message when the SD card is unavailable.
        if (!FileHelper.isSDAvailable()) {
            return;
        }
        if (mCameraDev != null && mCurBitmap != null) {
            VideoHelper.onCapture(mFileStore, context, mCurBitmap, mCameraDev.getSn());
        }
    }

    private void onClickMute() {
        if (!checkVideoValidToast() || mAudioPlayer == null) {
            return;
        }

        // Toggles mute, then reads the state back to pick the icon.
        mAudioPlayer.setMute(!mAudioPlayer.getMute());
        mImgMute.setImageResource(mAudioPlayer.getMute() ? R.drawable.camr2_mute: R.drawable.camr2_voice);
    }

    protected void onClickLocalRecord(Fragment context) {
        if (!checkVideoValidToast() || mCameraDev == null || mVideoStat == null) {
            return;
        }
        // Requests write permission if missing; this method carries on after starting the request.
        if(!WuPermission.hasPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")){
            WuPermission.with(context)
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                    .start();
        }

        mFileStore.setRootDir(StoreDir.OUTER);
        // Records go under camera/records in a folder named by the device serial.
        mFileStore.changeDir(FileHelper.DIR_FMWK_SN, String.valueOf(mCameraDev.getSn()), "camera/records");
        // A new timestamp is taken only when starting; the stop call reuses it, so both calls name
        // the same file.
        if (!mIsLocalRecord) {
            mCurTimeMill = System.currentTimeMillis();
        }

        File file = FileHelper.createNewFile(mFileStore, mCurTimeMill + ".mp4");
        if (file != null) {
            // Passes true to start and false to stop, then flips the flag only when a file was
            // obtained, so a failed create leaves the state unchanged.
            mCameraDev.setLocalVideoRecord(file.getAbsolutePath(), !mIsLocalRecord);
            mIsLocalRecord = !mIsLocalRecord;
        } else {
            Log.Camera.e("create file fail");
        }
    }

    /**
     * Converts flings on the picture into pan-tilt roll commands for the device.
     */
    class MyPtzOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // Returning true here consumes the fling without moving the camera.
            if (!checkVideoValidToast() || mCameraDev == null || !mClibCamera.isSupportPtz()) {
                return true;
            }
            // 两个点的x或y距离小于某一个值不认为是滑动事件
            if (Math.abs(e1.getX() - e2.getX()) < PTZ_MOVE_VAILD_PX
                    && Math.abs(e1.getY() - e2.getY()) < PTZ_MOVE_VAILD_PX) {
                return true;
            }
            // 根据滑动方向确定云台转动方向
            int ptzX = 0;
            // Code 2 when the finger ended left of its start, 1 when right; for y, 4 when it ended
            // higher, 3 when lower. A swipe from (300,500) to (200,300) sends (2,4); an axis under
            // 50 px sends 0.
            if (e1.getX() - e2.getX() > PTZ_MOVE_VAILD_PX) {
                ptzX = 2;
            } else if (e1.getX() - e2.getX() < -PTZ_MOVE_VAILD_PX) {
                ptzX = 1;
            }
            int ptzY = 0;
            if (e1.getY() - e2.getY() > PTZ_MOVE_VAILD_PX) {
                ptzY = 4;
            } else if (e1.getY() - e2.getY() < -PTZ_MOVE_VAILD_PX) {
                ptzY = 3;
            }
            mCameraDev.doPtzRoll(ptzX, ptzY);
            // Marks the move so the ACTION_UP handled by onTouchImage does not toggle the overlay.
            mIsPtzMove = true;
            return false;
        }
    }

    @Override
    protected boolean baseViewOnTouchListenerCallBack(View v, MotionEvent event) {
        int id = v.getId();
        super.baseViewOnTouchListenerCallBack(v, event);
        if (id == R.id.imgv_show_picture) {
            // 点击图片切换视图显示
            mDetector.onTouchEvent(event);
            onTouchImage(v, event);
            return true;
        }
        if (id == R.id.imgv_camr2_speech) {
            onTouchSpeek(v, event);
            return true;
        }

        return false;
    }

    private void onTouchImage(View v, MotionEvent event) {
        // 抬起时切换视图显示
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return;
        }
        // 前面是否有云台移动,如果有云台移动便不用显示底部工具了
        if (mIsPtzMove) {
            // The flag is cleared here, so it blocks exactly one toggle after each move.
            mIsPtzMove = false;
            return;
        }
        // 处于缓冲图片则不刷新图片
        if (mVideoInfo == null || !mVideoInfo.hasEstablish()) {
            return;
        }
        setAllViewsVisible(mIsShowViewVisible ? View.GONE : View.VISIBLE);
        mIsShowViewVisible = !mIsShowViewVisible;
    }

    // 显示所有的上下文视图
    protected void setAllViewsVisible(int visibility) {
        mTxtPeople.setVisibility(visibility);
        mTxtSpeed.setVisibility(visibility);
        mImgPeople.setVisibility(visibility);
    }


    /**
     * A null array is ignored, and setViewGone skips null elements.
     */
    protected void setViewsGone(View ... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            setViewGone(view);
        }
    }

    protected void setViewGone(View view) {
        if (view == null) {
            return;
        }
        // 进行判断
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
     */
    protected void setViewVisiGoneChange(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(view.getVisibility() == View.VISIBLE ?
                View.GONE : View.VISIBLE);
    }

    protected void setTxtsColor(int color, TextView ... txts) {
        for (TextView textView : txts) {
            textView.setTextColor(color);
        }
    }

    @Override
    public void onKitEventReceived(int nEventType, int handle, int errId) {
        // Events 1502 and 1503 take frame and sound from the hook, 1551 shows a talking notice, 4
        // refreshes the page, and 1557 restarts the stream.
        UiUtils.Dev.logKitEvent(this, nEventType, handle, errId);
        switch (nEventType) {
            case 1502: {
                getPicture();
            }
            break;
            case 1503: {
                ClibSoundData soundInfo = mVideoPicSoundEventHook.getVtapSound();
                AudioPlayer.getInstance().putSoundData(soundInfo);
            }
            break;
            case 1551: {
                AlertToast.showAlertCenter(getContext(), ThemeManager.getString(R.string.camr2_ctrl_info_talking));
                break;
            }
            case 4: {
                // 设备状态变化,刷新页面
                mCmdHandler.doCmdRefresh();
            }
            break;
            case 1557: {
                if (mCameraDev != null) {
                    mCameraDev.startVideo();
                }
                break;
            }
            default:
                break;
        }
    }

    /** 获取图片并显示 */
    private void getPicture() {
        // 获取缓存返回的图片
        VideoAllInfo videoData = mVideoPicSoundEventHook.getVideoAllInfo();
        if (videoData == null) {
            return;
        }
        Bitmap bitmap = videoData.getBitmap();
        mVideoStat = videoData.getVideoStat();
        mVideoInfo = videoData.getVideoInfo();
        showPicture(bitmap);
        showState();
    }

    public void showPicture(Bitmap bitmap) {

        // A null bitmap shows the loading text and leaves the previous image in place.
        if (bitmap == null) {
            // 处于缓冲界面
            mTxtCenter.setText(getString(R.string.camr2_ctrl_info_loading));
            mTxtCenter.setVisibility(View.VISIBLE);
            return;
        }
        if (!mIsTouchSpeek) {
            mTxtCenter.setVisibility(View.GONE);
        }
        if (mClibCamera == null) {
            return;
        }

        // 支持flip设置则bitmap直接显示,否则本地翻;
        if (!mClibCamera.isSupportFlip() && mFlip) {
            Matrix m = new Matrix();
            m.reset();
            m.setRotate(BITMAP_ROTATE_DEGREE);
            mCurBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);
        } else {
            mCurBitmap = bitmap;
        }
        if (mCurBitmap != null) {
            mImgPlay.setImageBitmap(mCurBitmap);
        }
    }

    /** 显示当前状态 */
    protected void showState() {
        // Nothing is updated until the stream is established, so labels keep earlier values while
        // buffering.
        if (mVideoInfo == null || !mVideoInfo.hasEstablish()){
            return;
        }

        if (mAudioPlayer != null) {
            mImgMute.setImageResource(mAudioPlayer.getMute() ? R.drawable.camr2_mute: R.drawable.camr2_voice);
        }

        // 当前质量和速度
        if (mVideoStat.isCustomQuality()) {
            mTxtQua.setText(ThemeManager.getString(R.string.camr2_ctrl_bottom_quality_custom));
        } else {
            // The label changes only when the index fits both arrays; with quality 2 and arrays of
            // 3 and 2 labels, 2 is not below 2, so the old text stays.
            if (mStrs264.length > mVideoStat.getQuality() &&
                    mStrsJpg.length > mVideoStat.getQuality()) {
                mTxtQua.setText(mVideoInfo.isH264() ? mStrs264[mVideoStat.getQuality()] : mStrsJpg[mVideoStat.getQuality()]);
            }
        }
        mTxtSpeed.setText(VideoHelper.formatBitrate(mVideoStat.getBitRate()));
        // Speed text colour shows whether the stream runs over TCP or UDP.
        if (mVideoStat.isTcp()) {
            setTxtsColor(getColor(R.color.camr2_quality_tcp), mTxtSpeed);
        } else {
            setTxtsColor(getColor(R.color.camr2_quality_udp), mTxtSpeed);
        }

        // 当前活动人数
        mTxtPeople.setText(String.valueOf(mVideoStat.mClientCount));
    }

    /**
     * Used as the common gate for controls: shows a no-image toast and returns false until the
     * stream is established.
     */
    protected boolean checkVideoValidToast() {
        if (mVideoInfo == null || !mVideoInfo.hasEstablish()) {
            AlertToast.showAlert(this, ThemeManager.getString(R.string.camr2_tape_video_no_image));
            return false;
        }
        return true;
    }

    public boolean onTouchSpeek(View v, MotionEvent event) {
        // A lift always ends talk when a device is present, even if the stream dropped, so
        // recording cannot be left running.
        if (event.getAction() == MotionEvent.ACTION_UP && mCameraDev != null) {
            cmdTalk(event);
            return false;
        }
        if (!checkVideoValidToast() || mCameraDev == null) {
            return false;
        }

        // Without microphone permission the press only starts the request and returns true; talk
        // does not begin on that press.
        if (!WuPermission.hasPermission(getContext(), "android.permission.RECORD_AUDIO")) {
            WuPermission.with(this)
                    .permission("android.permission.RECORD_AUDIO")
                    .start();
            return true;
        }

        cmdTalk(event);
        return false;
    }

    private void cmdTalk(MotionEvent event) {
        // 按下
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Requests the talk channel before recording; an already running recorder is left as
            // it is.
            if (mAudioRecorder != null && !mAudioRecorder.isRecording()) {
                // 直接对讲
                mCameraDev.requestAudioSpeak();
                mAudioRecorder.startRecording(mCameraDev);
            }

            mTxtCenter.setText(getString(R.string.camr2_ctrl_bottom_talk_up));
            mTxtCenter.setVisibility(View.VISIBLE);
            mIsTouchSpeek = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) { // 抬起
            // Stops and releases only if recording, so a lift after a denied press does nothing to
            // the device.
            if (mAudioRecorder != null && mAudioRecorder.isRecording()) {
                mAudioRecorder.stopRecording();
                mCameraDev.releaseAudioSpeak();
            }

            mTxtCenter.setText(getString(R.string.camr2_ctrl_bottom_talk));
            mTxtCenter.setVisibility(View.GONE);
            mIsTouchSpeek = false;
        }
    }

}
