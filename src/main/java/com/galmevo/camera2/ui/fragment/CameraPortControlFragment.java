/*
 * Portrait camera control page that adds pan-tilt controls, a local recording button, theming and
 * navigation to full-screen pages on top of CameraBaseControlFragment. initView wires a petal
 * button whose centre toggles local recording and whose four petals start a pan-tilt roll on press
 * and stop it on release. Devices without pan-tilt get a single centre button instead.
 * showViewByPtz picks between the two from mIsSupportPtz and mIsLocalRecord, and runs from both
 * onStart and showState so the choice follows later state changes.
 */
package com.galmevo.camera2.ui.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.camera2.R;
import com.galmevo.camera2.theme.CameraThemeProvider;
import com.galmevo.camera2.ui.view.CirclePetalBtnView;
import com.galmevo.wukit.tools.system.SysUtils;

public class CameraPortControlFragment extends CameraBaseControlFragment {
    private ImageView mImgFull;

    private CirclePetalBtnView mCircleBtn;
    private ImageButton mImgBtnCenter;
    /**
     * Petal indexes reported by CirclePetalBtnView: top, right, bottom and left run 0 to 3
     * clockwise, and 4 is the centre.
     */
    private final static int CENTER_BTN_TAG_RIGHT = 1; //向右转
    private final static int CENTER_BTN_TAG_LEFT = 3; //向左转
    private final static int CENTER_BTN_TAG_BOTTOM = 2; //向下转
    private final static int CENTER_BTN_TAG_TOP = 0; // 向上转
    private final static int CENTER_BTN_TAG_CENTER = 4; // 本地录像

    @Override
    protected void setContent() {
        setContentView(R.layout.camr2_fragment_main_port);
    }

    @Override
    protected void initField() {
        super.initField();

        // Adds a pop-up menu button to the control bar that calls showPopMenu anchored on the
        // tapped view.
        mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraPortControlFragment.this.showPopMenu(v);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        showViewByPtz();
    }

    @Override
    protected void initView() {
        super.initView();
        mImgFull = (ImageView) findViewById(R.id.imgv_camr2_full);
        mCircleBtn = (CirclePetalBtnView) findViewById(R.id.camr2_circle_btn);
        mImgBtnCenter = (ImageButton) findViewById(R.id.imgBtn_center_single);

        mCircleBtn.setOnBtnClickListener(new CirclePetalBtnView.OnBtnClickListener() {
            @Override
            public void onClick(int index) {
                CommSoundHelper.getInstance().playSound(1);
                // Only the centre petal acts on click, because the direction petals work through
                // the touch listener below. After the toggle, the petal view gets the new
                // mIsLocalRecord and is redrawn so its centre matches the recording state.
                if (index == CENTER_BTN_TAG_CENTER) {
                    CameraPortControlFragment.this.onClickLocalRecord(CameraPortControlFragment.this);
                    mCircleBtn.setIsLocalRecord(mIsLocalRecord);
                    mCircleBtn.invalidate();
                }
            }
        });
        mCircleBtn.setOnBtnTouchListener(new CirclePetalBtnView.OnBtnTouchListener() {
            @Override
            public void onTouch(MotionEvent e, int index) {
                CommSoundHelper.getInstance().playSound(1);
                // Each petal passes a fixed roll and speed pair to setPtzRoll; for example, top
                // gives roll 0 with speed 3, and right gives roll 2 with speed 0.
                if (index == CENTER_BTN_TAG_TOP) {
                    setPtzRoll(e, 0, 3);
                } else if (index == CENTER_BTN_TAG_RIGHT) {
                    setPtzRoll(e, 2, 0);
                } else if (index == CENTER_BTN_TAG_BOTTOM) {
                    setPtzRoll(e, 0, 4);
                } else if (index == CENTER_BTN_TAG_LEFT) {
                    setPtzRoll(e, 1, 0);
                }
            }
        });

        // The full-screen image and the single centre button are both routed to
        // baseViewOnClickListerCallBack.
        setOnClickListener(mImgFull, mImgBtnCenter);

        // The quality text, the centre button and the four icon buttons all take the camera
        // theme's normal button color and background.
        CameraThemeProvider provider = CameraThemeProvider.getProvider();
        mTxtQua.setTextColor(ThemeManager.getColor(provider.getCameraNormalBtnColor()));
        mTxtQua.setBackgroundResource(provider.getCameraNormalBtnBg());

        mImgBtnCenter.setColorFilter(ThemeManager.getColor(provider.getCameraNormalBtnColor()),
                PorterDuff.Mode.SRC_IN);
        mImgBtnCenter.setBackgroundResource(provider.getCameraCenterBtnBg());

        setViewShow(provider, mImgFlip, mImgSpeak, mImgShot, mImgMute);
    }

    /**
     * Tints each image with the theme's normal button color using SRC_IN, which keeps only the
     * image's alpha, and gives it the normal button background.
     */
    private void setViewShow(CameraThemeProvider provider, ImageView... views) {
        for (ImageView view : views) {
            view.setColorFilter(
                    ThemeManager.getColor(provider.getCameraNormalBtnColor()),
                    PorterDuff.Mode.SRC_IN);
            view.setBackgroundResource(provider.getCameraNormalBtnBg());
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        CommSoundHelper.getInstance().playSound(1);
        int i = view.getId();
        if (i == R.id.imgv_camr2_full) {
            gotoLandCtrlPage();
        } else if (i == R.id.imgv_camr2_cap) {
            onClickCapture(this);
        } else if (i == R.id.imgBtn_center_single) {
            onClickLocalRecord(this);
        }
    }

    @Override
    protected void showState() {
        super.showState();
        showMute();
        showViewByPtz();
        // The talk and mute buttons are hidden when the stream info reports no speech or audio
        // support.
        mImgSpeak.setVisibility(mVideoInfo.isSupportSpeek() ? View.VISIBLE : View.GONE);
    }

    private void showMute() {
        if (mVideoInfo.isSupportAudio()) {
            mImgMute.setVisibility(View.VISIBLE);
        } else {
            mImgMute.setVisibility(View.GONE);
        }
    }

    private void showViewByPtz() {
        // Exactly one of the petal view and the single centre button is visible. Without pan-tilt,
        // the centre button shows a red pause icon while recording locally and a gray video icon
        // otherwise.
        if (mIsSupportPtz) {
            mCircleBtn.setVisibility(View.VISIBLE);
            mImgBtnCenter.setVisibility(View.GONE);
        } else {
            mCircleBtn.setVisibility(View.GONE);
            mImgBtnCenter.setVisibility(View.VISIBLE);
            if (mIsLocalRecord) {
                mImgBtnCenter.setImageResource(R.drawable.camr2_pause_no_space);
                mImgBtnCenter.setColorFilter(mColorRed);
            } else {
                mImgBtnCenter.setImageResource(R.drawable.camr2_video_no_space);
                mImgBtnCenter.setColorFilter(mColorGray);
            }
        }
    }

    /**
     * Makes the petal view a square half the screen wide and scales both rings from that side. On
     * a 1080-pixel-wide screen the size is 540, the centre ring radii are about 118.8, 120.8 and
     * 122.8, and the outer ring radii are 270, 272 and 274.
     */
    private void setViewSize() {
        double screenWidth = SysUtils.Screen.getScreenWidth();
        int size = (int) (screenWidth * 0.5);
        UiUtils.View.setLayoutParams(size, size, mCircleBtn);

        mCircleBtn.setCenterRingRadius(size * 0.22f, size * 0.22f + 2, size * 0.22f + 4);
        mCircleBtn.setRingRadius(size * 0.5f, size * 0.5f + 2, size * 0.5f + 4);
    }

    private void setPtzRoll(MotionEvent event, int ptzRoll, int ptzSpeed) {
        // Nothing is sent unless the video check passes and both the camera and its video state
        // exist.
        if (!checkVideoValidToast() || mCameraDev == null || mVideoStat == null) {
            return;
        }
        // A press starts the roll and a release stops it. Other touch actions, such as moves, are
        // ignored, so the roll continues while the finger stays down.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mCameraDev.startPtzRoll(ptzRoll, ptzSpeed);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mCameraDev.stopPtzRoll();
        }
    }

    // 跳转到全屏控制界面
    private void gotoLandCtrlPage() {
        // Passes this page's handle and the same two true flags as gotoTFVideoPage, then opens the
        // landscape control page through SimpleActivity.
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", getHandle());
        bundle.putBoolean("bf.k.st", true);
        bundle.putBoolean("bf.k.orientation.land", true);
        SimpleActivity.startFragment(getContext(), CameraLandControlFragment.class.getName(), bundle);
    }

    // 跳转去全屏的TF播放界面
    private void gotoTFVideoPage() {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", getHandle());
        bundle.putBoolean("bf.k.st", true);
        bundle.putBoolean("bf.k.orientation.land", true);
        SimpleActivity.startFragment(getContext(),
                CameraLandTFVideoFragment.class.getName(), bundle);
    }

    @Override
    protected void setAllViewsVisible(int visible) {
        // Extends the base visibility change to the full-screen button.
        super.setAllViewsVisible(visible);
        mImgFull.setVisibility(visible);
    }
}
