/*
 * Landscape camera control screen built on CameraBaseControlFragment. It hides the control bar,
 * inflates the landscape layout, wires the back, more, record and shrink buttons, and adds
 * landscape-only visibility rules on top of the shared state refresh. Each click first runs the
 * base handler, then plays a sound, then dispatches by view id.
 */
package com.galmevo.camera2.ui.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.camera2.R;

/**
 * 横屏摄像机主界面
 */
public class CameraLandControlFragment extends CameraBaseControlFragment {
    private ImageView mImgBack; // 返回按钮
    private ImageView mImgMore; // 更多功能按钮
    private ImageView mImgVideo; // 视频录制按钮
    private ImageView mImgSmall; // 小屏按钮

    @Override
    protected boolean initDatas() {
        return super.initDatas();
    }

    @Override
    protected void initField() {
        super.initField();
        // 不显示控制条
        mCtrlBarHelper.setVisibility(false);
    }

    @Override
    protected void initView() {
        super.initView();
        mImgBack = (ImageView) findViewById(R.id.imgv_camr2_back);
        mImgMore = (ImageView) findViewById(R.id.imgv_camr2_more);
        mImgVideo = (ImageView) findViewById(R.id.imgv_camr2_play);
        // The view with id imgv_camr2_full serves as the shrink button here, so its image is
        // swapped to camr2_full_to_small.
        mImgSmall = (ImageView) findViewById(R.id.imgv_camr2_full);

        mImgSmall.setImageResource(R.drawable.camr2_full_to_small);

        setOnClickListener(mImgBack, mImgMore, mImgVideo, mImgSmall);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.camr2_fragment_main_land);
    }

    @Override
    protected void setAllViewsVisible(int visible) {
        // The base visibility is applied first, then every landscape control, inherited ones
        // included, gets the same value, so one call shows or hides the whole overlay.
        super.setAllViewsVisible(visible);
        mImgVideo.setVisibility(visible);
        mTxtQua.setVisibility(visible);
        mImgFlip.setVisibility(visible);
        mImgShot.setVisibility(visible);
        mImgMute.setVisibility(visible);
        mImgSmall.setVisibility(visible);
        mImgSpeak.setVisibility(visible);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // The sound plays for every click that reaches this point, including ids that match no
        // branch below.
        CommSoundHelper.getInstance().playSound(1);
        final int id = v.getId();
        if(id == R.id.imgv_camr2_back){ // 返回
            finish();
        }else if(id == R.id.imgv_camr2_more){ // 更多功能
            showPopMenu(v);
        }else if(id == R.id.imgv_camr2_play){ // 本地录制
            onClickLocalRecord(this);
        }else if(id == R.id.imgv_camr2_full){ // 缩小窗口至小窗口
            onClickSmall();
        }else if(id == R.id.imgv_camr2_cap){ // 抓拍按钮
            onClickCapture(this);
        }
    }

    @Override
    protected void showState() {
        super.showState();
        showRecordSate();

        // The mute and speak buttons are VISIBLE only when the stream reports audio or talk
        // support and the overlay is currently shown; otherwise they are GONE and take no layout
        // space.
        if (mVideoInfo.isSupportAudio() && mIsShowViewVisible){
            mImgMute.setVisibility(View.VISIBLE);
        }else {
            mImgMute.setVisibility(View.GONE);
        }
        mImgSpeak.setVisibility((mVideoInfo.isSupportSpeek() && mIsShowViewVisible) ? View.VISIBLE : View.GONE);
    }

    private void showRecordSate() {
        // While a local recording runs, the button shows a pause icon tinted with mColorRed;
        // otherwise it shows the video icon tinted white. SRC_IN keeps the drawable's shape but
        // replaces its colors with the tint.
        if (mIsLocalRecord) {
            mImgVideo.setImageResource(R.drawable.camr2_pause);
            mImgVideo.setColorFilter(mColorRed, PorterDuff.Mode.SRC_IN);
        } else {
            mImgVideo.setImageResource(R.drawable.camr2_video);
            mImgVideo.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Shrinking closes this screen through finish, exactly as the back button does.
     */
    private void onClickSmall(){
        finish();
    }
}
