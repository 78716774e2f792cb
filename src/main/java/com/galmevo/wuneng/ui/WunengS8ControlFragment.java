/*
 * Shows a control panel for one device that it finds by handle. initDatas resolves the device and,
 * when a branch id is set, may switch the command target to a branch device. refreshPageUi copies
 * the name, icon, temperature, humidity and power reading into the views. Tapping the power button
 * or either center image flips a local on/off flag, restyles the page at once and passes the new
 * value to a CommCmdHandler, whose doAction sends it and redraws from the device when the call
 * fails. Kit events for the handle, registered on resume, also trigger a refresh, and a spinning
 * ring on the center background marks the on state.
 */
package com.galmevo.wuneng.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.helper.WnEquipTypeHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.dev.IWunengCtrl;
import com.galmevo.wuneng.dev.WunengS8Dev;
import com.galmevo.wuneng.theme.WunengThemeProvider;

public class WunengS8ControlFragment extends BaseFragment implements KitEventHandler {

    /**
     * Length of one full 0 to 360 degree turn of the ring, in milliseconds, so the ring turns at
     * 60 degrees per second.
     */
    private static final int ANIMAL_DURING_TIME = 6000;

    private ImageView mImgCenterBg;
    private ImageView mImgCenter;
    private ImageView mImgPower;
    private TextView mTxtTemper;
    private TextView mTxtHum;
    private TextView mTxtPower;
    private TextView mTxtName;
    private String mBranchTitle;
    private ObjectAnimator mCircleAnimator;
    private Animation mCircleOldAnim;
    private WunengS8Dev mWunengS8Dev;
    /**
     * Receives power commands; initDatas starts it as the S8 device itself and replaces it with
     * the branch device when that branch implements IWunengCtrl.
     */
    private IWunengCtrl mWunengCtrl;
    private View mViewbg;

    /**
     * Power state as drawn on the page, seeded from the device in initDatas and flipped on each
     * tap before the device has answered.
     */
    private boolean mPowerStateOnOff = false;
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {

        @Override
        public void doAction(int cmdId, boolean isFirst, Object params) {
            // Sends the value queued by the click handler, which flips mPowerStateOnOff before
            // queuing the command.
            int ret = mWunengCtrl.ctrlPower((Boolean) params);
            // Any nonzero return counts as failure: after the toast, refreshPageUi(true) reruns
            // initDatas, which reloads isPowerOn() and so undoes the flip made by the click
            // handler.
            if (ret != 0) {
                AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bsvw_comm_fail));
                refreshPageUi(true);
            }

            Log.Tools.d("control wuneng s8 power, onoff : " + params + ",ret = " + ret);
        }

        @Override
        public void doRefresh() {
            refreshPageUi(true);
        }
    };

    @Override
    protected void initField() {
        // The title is only read when titles are shown; initDatas puts it on the bar when a branch
        // id is present.
        if (mShowTitle) {
            mBranchTitle = mExtra.getString("bf.k.title");
        }
    }

    @Override
    protected boolean initDatas() {
        // When the handle does not resolve to a WunengS8Dev, the device fields keep whatever they
        // held before.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev instanceof WunengS8Dev) {
            mWunengS8Dev = (WunengS8Dev) dev;
            mWunengCtrl = mWunengS8Dev;
            mPowerStateOnOff = mWunengS8Dev.isPowerOn();
        }

        // A branch device is only used if it implements IWunengCtrl; otherwise commands keep going
        // to the S8 device.
        if (!SysUtils.Text.isEmpty(mBranchId)) {
            BranchDev branchDev = UiShareData.sApiFactory.getBranchDevs(mBranchId);
            if (branchDev instanceof IWunengCtrl) {
                mWunengCtrl = (IWunengCtrl) branchDev;
            }

            if (mShowTitle) {
                mCtrlBarHelper.setTitle(mBranchTitle);
            }
        }

        // Success depends only on having an S8 device, so a missing or unusable branch device does
        // not fail the load.
        return mWunengS8Dev != null;
    }

    @Override
    protected void refreshPageUi(boolean sync) {
        // With sync the data is reloaded first, and the redraw is skipped when no S8 device is
        // found.
        if (sync && !initDatas()) {
            return;
        }

        super.refreshPageUi(sync);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // Every read below goes through mWunengS8Dev, so it must be non-null by the time this
        // redraw runs.
        mTxtName.setText(ThemeManager.getString(mWunengS8Dev.getNameRid()));
        mImgCenter.setImageResource(WnEquipTypeHelper.getInstance().getEquipIcon(mWunengS8Dev.getSn()));
        mTxtTemper.setText(UiUtils.TempHum.getCentTempDesc(mWunengS8Dev.getRoomTemp(), 1));
        mTxtHum.setText(UiUtils.TempHum.getHumDesc(mWunengS8Dev.getRoomHum()));
        mTxtPower.setText(BsLogicUtils.Business.formatPower(mWunengS8Dev.getCurrentPower()));
        // Styled from the local flag rather than the device, so a tap that is still being sent
        // keeps its new look.
        showPowerStyle(mPowerStateOnOff);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.wung_s8_control_fragment);
    }

    @Override
    protected void initView() {
        mViewbg = findViewById(R.id.rel_wuneng_bg);
        mImgCenterBg = (ImageView) findViewById(R.id.img_new_bg);
        mImgCenter = (ImageView) findViewById(R.id.img_new);
        mTxtName = (TextView) findViewById(R.id.txt_new_name);
        mImgPower = (ImageView) findViewById(R.id.btn_new_power);
        mTxtTemper = (TextView) findViewById(R.id.txt_eplug_temper);
        mTxtHum = (TextView) findViewById(R.id.txt_eplug_hum);
        mTxtPower = (TextView) findViewById(R.id.txt_eplug_power);

        // Must run before showPowerStyle below, because on KitKat and later startAnimation and
        // endAnimation call methods on mCircleAnimator.
        setAnim();
        setOnClickListener(mImgPower, mImgCenterBg, mImgCenter);

        showPowerStyle(mPowerStateOnOff);
        WunengThemeProvider wunengThemeProvider = WunengThemeProvider.getProvider();
        mViewbg.setBackgroundResource(wunengThemeProvider.getCtrlBg());
        mTxtName.setTextColor(wunengThemeProvider.getCtrlTextColor());
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        mCmdHandler.releaseAll();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // All three views act as the same power toggle.
        if (v == mImgPower || v == mImgCenterBg || v == mImgCenter) {
            CommSoundHelper.getInstance().playSound(7);
            // The flag is flipped before queuing, and command 0 carries the new value: a tap while
            // off queues true, which doAction casts back to Boolean and sends.
            mPowerStateOnOff = !mPowerStateOnOff;
            showPowerStyle(mPowerStateOnOff);
            mCmdHandler.onHappened(0, mPowerStateOnOff);
        }
    }

    /**
     * On shows full opacity, white name text and a turning ring; off drops both images to half
     * alpha, uses the 50 percent white color and pauses the ring.
     */
    private void showPowerStyle(boolean on) {
        if (on) {
            mImgPower.setImageResource(R.drawable.wung_dev_new_power_on);
            startAnimation();
            mImgCenter.setAlpha(1F);
            mImgCenterBg.setAlpha(1F);
            mTxtName.setTextColor(ThemeManager.getColor(R.color.comm_white));

        } else {
            mImgPower.setImageResource(R.drawable.wung_dev_new_power_off);
            endAnimation();
            mImgCenter.setAlpha(0.5F);
            mImgCenterBg.setAlpha(0.5F);
            mTxtName.setTextColor(ThemeManager.getColor(R.color.comm_white_50));
        }
    }

    private void setAnim() {
        // KitKat and later use a property animator that can pause and resume; older versions load
        // a view animation from resources instead.
        if (Build.VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            mCircleAnimator = ObjectAnimator.ofFloat(mImgCenterBg, "rotation", 0, 360);
            mCircleAnimator.setDuration(ANIMAL_DURING_TIME);
            mCircleAnimator.setInterpolator(new LinearInterpolator());
            mCircleAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mCircleAnimator.setRepeatMode(ValueAnimator.RESTART);//重复播放，重新开始

        } else {
            setOldAnim();
        }
    }

    private void setOldAnim() {
        mCircleOldAnim = AnimationUtils.loadAnimation(getContext(), R.anim.wung_anim_rotate_ctrl_bg);
        LinearInterpolator circleLi = new LinearInterpolator();
        mCircleOldAnim.setInterpolator(circleLi);
    }


    /**
     * 开始动画
     */
    @TargetApi(VERSION_CODES.KITKAT)
    private void startAnimation() {

        if (Build.VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            // isStarted stays true after the first start, even while paused, so later taps resume
            // from the paused angle instead of restarting at 0 degrees.
            if (mCircleAnimator.isStarted()) {
                mCircleAnimator.resume();
            } else {
                mCircleAnimator.start();
            }
        } else {
            // Built on demand, since the view animation may not have been created yet.
            if (mCircleOldAnim == null) {
                setOldAnim();
            }
            mImgCenterBg.startAnimation(mCircleOldAnim);
        }
    }

    /**
     * 暂停动画
     */
    @TargetApi(VERSION_CODES.KITKAT)
    private void endAnimation() {
        if (Build.VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            // Pausing keeps the current rotation angle.
            mCircleAnimator.pause();
        } else {
            // Clearing is only needed once the view animation has been created.
            if (mCircleOldAnim != null) {
                mImgCenterBg.clearAnimation();
            }
        }
    }

    @Override
    public void onKitEventReceived(int eventID, int handle, int errNo) {
        UiUtils.Dev.logKitEvent(this, eventID, handle, errNo);
        // Event ids 1 to 4 and 13 to 14 all refresh the page through the handler; every other id
        // is ignored.
        switch (eventID) {
            case 1:
            case 2:
            case 3:
            case 4:
                mCmdHandler.doCmdRefresh();
                break;

            case 13:
            case 14:
                mCmdHandler.doCmdRefresh();
                break;

            default:
                break;
        }
    }
}
