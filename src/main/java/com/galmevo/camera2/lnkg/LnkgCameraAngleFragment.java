/*
 * A camera pan-and-tilt screen that shows a live preview from one camera device and lets the user
 * aim it, returning the chosen horizontal and vertical angles to the page that opened it.
 * showThisPage packs the device serial number and a CameraAngle into the arguments. initField and
 * initDatas read them back and resolve the device handle. onStart attaches a frame hook and starts
 * video, and onCompatResume subscribes to kit events 1500–1599, where 1502 delivers preview frames
 * and 1510 refreshes the angle labels. Flings over the control view and taps on four arrow images
 * change the shared mCameraAngle and push it to the device, and the OK button returns it.
 */
package com.galmevo.camera2.lnkg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.camera2.Camera2VideoPicSoundEventHook;
import com.galmevo.camera2.R;
import com.galmevo.camera2.data.ClibVideoInfo;
import com.galmevo.camera2.dev.CameraDev;
import com.galmevo.camera2.ui.data.VideoAllInfo;
import com.galmevo.camera2.ui.view.LnkgCameraAngleView;
import com.galmevo.decouple.lnkg.data.CameraAngle;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class LnkgCameraAngleFragment extends BaseFragment implements KitEventHandler {
    /**
     * Argument keys written by showThisPage and read back in initField.
     */
    private static final String KEY_CAMERA_SN = "k.camera_sn";
    private static final String KEY_CAMERA_ANGLE = "k.camera_angle";
    private static final int STEP_NUM = 3;       // 将方向角度分为几个步长

    /**
     * cameraAngle must be non-null because its title and requestCode are read here; the title is
     * read back in initField only when mShowTitle is set.
     */
    public static void showThisPage(@NonNull BaseFragment fragment, long cameraSn, CameraAngle cameraAngle) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_CAMERA_SN, cameraSn);
        bundle.putString("bf.k.title", cameraAngle.title);
        bundle.putBoolean("bf.k.st", true);
        bundle.putSerializable(KEY_CAMERA_ANGLE, cameraAngle);

        // The request code comes from the CameraAngle, so the caller can match the result to the
        // angle it asked about.
        SimpleActivity.startFragmentForResult(fragment, LnkgCameraAngleFragment.class, bundle, cameraAngle.requestCode);
    }

    private long mDevSn;
    private CameraDev mCameraDev;

    private CameraAngle mCameraAngle;
    /**
     * Degrees that one full-height fling moves; derived in showRecord and zero until video info
     * has been read, so earlier flings add nothing.
     */
    private int mUDStepLength;
    private int mLRStepLength;
    /**
     * Cached device video info; null until getVideoInfo succeeds or a frame event supplies one.
     */
    private ClibVideoInfo mVideoInfo;

    /**
     * Bitmap currently shown in mPreView, kept so it can be recycled before the next frame or on
     * stop.
     */
    private Bitmap mLastBitmap = null;

    private ImageView mPreView;
    private TextView mTxtLoading;
    private TextView mHorizAngle;
    private TextView mVerticalAngle;
    private LnkgCameraAngleView mControlView;
    private GestureDetector mGestureDetector;

    private ImageView mImgLeft;
    private ImageView mImgRight;
    private ImageView mImgTop;
    private ImageView mImgBottom;

    private Camera2VideoPicSoundEventHook mVideoPicSoundEventHook = null;

    @Override
    protected void initField() {
        // Created here so onStart can add it to the event thread and onStop can remove it by name.
        mVideoPicSoundEventHook = new Camera2VideoPicSoundEventHook();

        mDevSn = mExtra.getLong(KEY_CAMERA_SN);
        Serializable serializable = mExtra.getSerializable(KEY_CAMERA_ANGLE);
        if (serializable instanceof CameraAngle) {
            mCameraAngle = (CameraAngle) serializable;
        }

        if (mShowTitle) {
            String title = mExtra.getString("bf.k.title");
            mCtrlBarHelper.setTitle(SysUtils.Text.stringNotNull(title));
        }

        mGestureDetector = new GestureDetector(getContext(), new MyOnGestureListener());

        // The OK button returns the config name, the config index and a list holding angleH then
        // angleV, in that order.
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("k.ui_type.config", mCameraAngle.configName);
                intent.putExtra("k.ui_index.config", mCameraAngle.configIndex);

                ArrayList<Integer> list = new ArrayList<Integer>();
                list.add(Integer.valueOf(mCameraAngle.angleH));
                list.add(Integer.valueOf(mCameraAngle.angleV));
                intent.putExtra("k.ui_type.list", list);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected boolean initDatas() {
        // The handle stays at its prior value when the serial does not resolve to a CameraDev; a
        // zero handle makes initDatas return false.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mDevSn);
        if (baseDev instanceof CameraDev) {
            mCameraDev = (CameraDev) baseDev;
            mHandle = mCameraDev.getCameraHandle();
        }

        return mHandle != 0;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.camr2_fragment_camera_angle);
    }

    @Override
    protected void initView() {
        mPreView = (ImageView) findViewById(R.id.video_preview_screen);
        mTxtLoading = (TextView) findViewById(R.id.video_preview_loading);

        mHorizAngle = (TextView) findViewById(R.id.video_angle_hor_text);
        mVerticalAngle = (TextView) findViewById(R.id.video_angle_ver_text);
        mControlView = (LnkgCameraAngleView) findViewById(R.id.video_preview_control_center);
        ImageView imgHor = (ImageView) findViewById(R.id.video_preview_control_hor_img);
        ImageView imgVer = (ImageView) findViewById(R.id.video_preview_control_ver_img);
        mImgLeft = (ImageView) findViewById(R.id.video_preview_control_left);
        mImgRight = (ImageView) findViewById(R.id.video_preview_control_right);
        mImgTop = (ImageView) findViewById(R.id.video_preview_control_top);
        mImgBottom = (ImageView) findViewById(R.id.video_preview_control_bottom);
        // The centre images are optional in the layout; SRC_IN with 0x99FFFFFF tints them a
        // semi-transparent white.
        if (imgHor != null) {
            imgHor.setColorFilter(0x99FFFFFF, PorterDuff.Mode.SRC_IN);
        }
        if (imgVer != null) {
            imgVer.setColorFilter(0x99FFFFFF, PorterDuff.Mode.SRC_IN);
        }

        int circalColor = ThemeManager.getColor(R.color.camr2_circal_angle);
        mImgLeft.setColorFilter(circalColor);
        mImgRight.setColorFilter(circalColor);
        mImgTop.setColorFilter(circalColor);
        mImgBottom.setColorFilter(circalColor);
        // Touches go to baseViewOnTouchListenerCallBack and clicks to
        // baseViewOnClickListerCallBack, which step the angle.
        setOnTouchListener(mControlView, mImgLeft, mImgRight, mImgTop, mImgBottom);
        setOnClickListener(mImgLeft, mImgRight, mImgTop, mImgBottom);

        // The preview stays hidden behind the loading text until showVideoImage receives the first
        // bitmap.
        mPreView.setVisibility(View.GONE);
        mTxtLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        showRecord();
    }

    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float e1X = e1.getX();
            float e1Y = e1.getY();
            float e2X = e2.getX();
            float e2Y = e2.getY();

            // Start minus end, so a right-to-left swipe gives a positive diffX and raises angleH.
            float diffX = e1X - e2X;
            // Any fling with under 20 px of travel on both axes is dropped here. The 10 px checks
            // below decide which axes are applied.
            if (Math.abs(diffX) < 20 && Math.abs(e1Y - e2Y) < 20) {
                return true;
            }

            // While no frame has arrived, a fling only shows a toast and moves nothing.
            if(mTxtLoading != null) {
                if(mTxtLoading.getVisibility() == View.VISIBLE) {
                    AlertToast.showAlert(LnkgCameraAngleFragment.this, ThemeManager.getString(R.string.camr2_ctrl_info_no_img));
                    return true;
                }
            }
            int controlCenterHeight = mControlView.getHeight();
            int controlCenterWidth = mControlView.getWidth();

            Log.Camera.w("onFling: e1x=" + e1X + ", e2x=" + e2X + ", diffx=" + diffX);
            float diffY = e1Y - e2Y;
            Log.Camera.w("onFling: e1y=" + e1Y + ", e2y=" + e2Y + ", diffy=" + diffY);

            // console fling
            if(Math.abs(diffX) > 10) {
                // Travel is scaled by control width, e.g. diffX 150 over width 300 with
                // mLRStepLength 60 gives 0.5 × 60 = 30 degrees.
                float percent = diffX / (float)controlCenterWidth;
                int addAngle = (int)(mLRStepLength * percent);
                mCameraAngle.addAngleH(addAngle);
            }

            if(Math.abs(diffY) > 10) {
                float percent = diffY / (float)controlCenterHeight;
                // Negated so that an upward swipe (positive diffY) lowers angleV, e.g. diffY 100
                // over height 200 with mUDStepLength 30 gives −15.
                int addAngle = (int)(-mUDStepLength * percent);
                mCameraAngle.addAngleV(addAngle);
            }

            // Both angles are sent after either axis changes; an axis under 10 px keeps its old
            // value.
            mCameraDev.setPtzRollPos(mCameraAngle.angleH, mCameraAngle.angleV);

            return false;
        }
    }

    @Override
    protected boolean baseViewOnTouchListenerCallBack(View v, MotionEvent event) {
        if(v == mControlView) {
            // Only the control view feeds the gesture detector; the arrow images just change their
            // highlight here.
            mGestureDetector.onTouchEvent(event);
        } else if (v == mImgLeft) {
            setViewStatus(v, event);
        } else if (v == mImgTop) {
            setViewStatus(v, event);
        } else if (v == mImgRight) {
            setViewStatus(v, event);
        } else if (v == mImgBottom) {
            setViewStatus(v, event);
        }

        // On ACTION_UP this returns performClick's result, which fires the click listener and so
        // the 5-degree step; every other action returns true to keep the gesture stream.
        return event.getAction() != MotionEvent.ACTION_UP || v.performClick();
    }

    /**
     * Tints the arrow white on press and restores the theme colour on release; with a zero handle
     * or while loading, it shows the no-image toast on every touch event instead.
     */
    private boolean setViewStatus(View v, MotionEvent event){
        if (mHandle != 0 && mTxtLoading.getVisibility() != View.VISIBLE) {
            if (v instanceof ImageView) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageView)v).setColorFilter(Color.WHITE);
                    return true;
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    ((ImageView)v).setColorFilter(ThemeManager.getColor(R.color.camr2_circal_angle));
                    return true;
                }
            }
            return false;
        }
        AlertToast.showAlert(this, getString(R.string.camr2_ctrl_info_no_img));
        return false;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // Each tap moves 5 degrees: left and right change angleH by −5 and +5, bottom and top
        // change angleV by −5 and +5, matching showRecord's left/right and up/down labels.
        if (v instanceof ImageView) {
            if (v == mImgLeft) {
                mCameraAngle.addAngleH(-5);
            } else if (v == mImgBottom) {
                mCameraAngle.addAngleV(-5);
            } else if (v == mImgRight) {
                mCameraAngle.addAngleH(5);
            } else if (v == mImgTop) {
                mCameraAngle.addAngleV(5);
            }

            mCameraDev.setPtzRollPos(mCameraAngle.angleH, mCameraAngle.angleV);
        }
    }

    /**
     * Queries the device once and caches the result; a nonzero return leaves mVideoInfo null, so
     * the next call tries again.
     */
    private void showRecord() {
        if (mVideoInfo == null) {
            mVideoInfo = new ClibVideoInfo();
            int ret = mCameraDev.getVideoInfo(SysUtils.Time.getTimeZone(), mVideoInfo);
            if (ret != 0) {
                mVideoInfo = null;
            }
        }

        if (mVideoInfo != null) {
            // The device's reported position replaces the local angles, so edits not yet reflected
            // by the device are overwritten on each refresh.
            mCameraAngle.angleH = mVideoInfo.getDegreeLr();
            mCameraAngle.angleV = mVideoInfo.getDegreeUd();

            // 将左右等分
            int maxLR = mVideoInfo.getDegreeMaxLr();
            // Integer division, e.g. a maximum of 100 gives a step of 33.
            mLRStepLength = maxLR / STEP_NUM;
            // 将上下等分
            int maxUD = mVideoInfo.getDegreeMaxUd();
            mUDStepLength = maxUD / STEP_NUM;

            // Negative angleH reads as left and zero or positive as right, followed by the
            // magnitude, e.g. −20 becomes left 20.
            String tmpStr = getString(mCameraAngle.angleH < 0 ? R.string.bsvw_comm_left : R.string.bsvw_comm_right);
            tmpStr = tmpStr + String.valueOf(Math.abs(mCameraAngle.angleH));
            tmpStr = getString(R.string.bsvw_comm_angle, tmpStr);
            mHorizAngle.setText(tmpStr);

            // Positive angleV reads as up; zero or negative reads as down.
            tmpStr = getString(mCameraAngle.angleV > 0 ? R.string.bsvw_comm_up : R.string.bsvw_comm_down);
            tmpStr = tmpStr + String.valueOf(Math.abs(mCameraAngle.angleV));
            tmpStr = getString(R.string.bsvw_comm_angle, tmpStr);
            mVerticalAngle.setText(tmpStr);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The hook on this event thread collects frames that showVideoImage later reads; onStop
        // removes it.
        BaseClibEventProc findProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (findProc != null) {
            findProc.addEventHook(mVideoPicSoundEventHook);
        }

        if (mCameraDev != null) {
            mCameraDev.startVideo();
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // 绑定摄像头Kit事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1500, 1599);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Unregistered on pause so no events reach the page while it is in the background.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mCameraDev != null) {
            mCameraDev.stopVideo();
        }

        BaseClibEventProc findProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (findProc != null) {
            findProc.removeEventHook(mVideoPicSoundEventHook.name());
        }

        // Frees the displayed frame; a restart shows a new frame once the video resumes.
        releaseLastBitmap();
    }

    private void releaseLastBitmap() {
        if (mLastBitmap != null && !mLastBitmap.isRecycled()) {
            if (mPreView != null) {
                // Detached from the view first so the ImageView is not left holding a recycled
                // bitmap.
                mPreView.setImageBitmap(null);
            }
            mLastBitmap.recycle();
            mLastBitmap = null;
        }
    }

    private void showVideoImage() {
        VideoAllInfo videoAllInfo = mVideoPicSoundEventHook.getVideoAllInfo();
        if (videoAllInfo == null) {
            // No new frame yet: the current image stays shown.
            return;
        }

        // The old frame is recycled even if the new info has no bitmap, which leaves the preview
        // empty.
        releaseLastBitmap();
        // Taking the frame's video info means showRecord reuses it without querying the device
        // again.
        mVideoInfo = videoAllInfo.getVideoInfo();
        Bitmap bitmap = videoAllInfo.getBitmap();
        if (bitmap != null) {
            // The first frame swaps the loading text for the preview, which also enables flings
            // and arrow highlighting.
            if (mTxtLoading.getVisibility() == View.VISIBLE) {
                mTxtLoading.setVisibility(View.GONE);
                mPreView.setVisibility(View.VISIBLE);
            }
            mPreView.setImageBitmap(bitmap);
            mLastBitmap = bitmap;
        }
    }

    @Override
    public void onKitEventReceived(int evTypeId, int handle, int errId) {
        UiUtils.Dev.logKitEvent(this, evTypeId, handle, errId);
        // 1510 refreshes the angle labels from video info, and 1502 shows a new preview frame;
        // other event ids in the range are ignored.
        switch (evTypeId) {
            case 1510:
                showRecord();
                break;
            case 1502:
                showVideoImage();
                break;
            default:
                break;
        }
    }
}
