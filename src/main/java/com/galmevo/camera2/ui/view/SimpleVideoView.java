/*
 * Wraps a VideoView with a play/pause image overlay. setVideoUri loads a video, and a tap on the
 * image or a call to onClickPlayBtn toggles between play and pause. The image is swapped to match
 * the player after each toggle, at completion and on suspend.
 */
package com.galmevo.camera2.ui.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.galmevo.camera2.R;

/**
 * 简单的视频播放控件: 视频画面, 中间的播放/暂停按钮, 以及页面使用的返回和抓拍按钮
 */
public class SimpleVideoView extends FrameLayout implements View.OnClickListener {
    private VideoView mVideoView;
    private ImageView mImgPlay;
    /**
     * Last URI given; while it is null, the play button does nothing.
     */
    private Uri mUri;

    public SimpleVideoView(Context context) {
        this(context, null);
    }

    public SimpleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated into this FrameLayout itself, so the lookups below find views in that layout.
        LayoutInflater.from(context).inflate(R.layout.camr2_view_simple_video, this, true);
        mVideoView = (VideoView) findViewById(R.id.vv_camr2_video);
        mImgPlay = (ImageView) findViewById(R.id.imgv_camr2_play);
        mImgPlay.setOnClickListener(this);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 播放完毕, 可以重新播放
                refreshPlayBtn(false);
            }
        });
    }

    public void setVideoUri(Uri uri) {
        mUri = uri;
        mVideoView.setVideoURI(uri);
    }

    /**
     * 播放中则暂停, 否则开始播放
     */
    public void onClickPlayBtn() {
        // No video is set yet, so there is nothing to start.
        if (mUri == null) {
            return;
        }
        // The icon shows the next action: pause while playing, play otherwise.
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            refreshPlayBtn(false);
        } else {
            mVideoView.start();
            refreshPlayBtn(true);
        }
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    /**
     * 停止播放并释放播放器
     */
    public void suspend() {
        mVideoView.suspend();
        // Reset the icon to play so it matches the stopped player.
        refreshPlayBtn(false);
    }

    private void refreshPlayBtn(boolean playing) {
        mImgPlay.setImageResource(playing ? R.drawable.camr2_video_pause : R.drawable.camr2_video_play);
    }

    @Override
    public void onClick(View v) {
        onClickPlayBtn();
    }
}
