/*
 * Drives the power control page for the device found by mHandle. initDatas binds the device and
 * reads its power state, and refreshPageUi draws the power button, the center animation and the
 * voltage, current and power readings. A tap flips mPowerState, updates the view at once and
 * passes the command to mCmdHandler, whose doAction sends it to the device. While resumed, the
 * fragment listens for kit events, and four event codes ask the handler to refresh, which reloads
 * device data and redraws.
 */
package com.galmevo.wuneng.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.decouple.wnf1.WnF1PdxDev;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.theme.WunengThemeProvider;

public class WnF1PdxControlFragment extends BaseFragment implements KitEventHandler {
    private static final int CMD_EPLUG_POWER        = 1;
    // 透明闪烁动画时间
    private static final int ANIMAL_DURING_TIME = 1000;

    private View mViewF1Bg;

    /**
     * Cached power state: initDatas sets it from the device, and each tap flips it before the
     * command is sent.
     */
    private boolean mPowerState = false;
    private WnF1PdxDev mWnF1PdxCtrl;

    private ImageView mImgVPower;
    private ImageView mImgVCenter;
    private ImageView mImgVCenterBg;

    private RelativeLayout mRlElecCenter;
    private TextView mTxtElecW;
    private TextView mTxtElecV;
    private TextView mTxtElecI;

    private AlphaAnimation mAlphaAnimation;
    private ObjectAnimator mTransAnimator;

    /**
     * Links queued commands and refreshes: doAction forwards to sendCmd, and doRefresh reloads
     * device data through refreshPageUi(true).
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {

        @Override
        public void doAction(int cmdId, boolean isFirst, Object extra) {
            sendCmd(cmdId, extra);
        }

        @Override
        public void doRefresh() {
            refreshPageUi(true);
        }
    };

    /**
     * Only CMD_EPLUG_POWER is handled, and its extra must be a Boolean or the cast throws; any
     * other id sends nothing and logs -1.
     */
    private void sendCmd(int cmdId, Object extra) {
        int errCode = -1;
        switch (cmdId) {
            case CMD_EPLUG_POWER:
                errCode = mWnF1PdxCtrl.ctrlPower((Boolean) extra);
                break;
            default:
                break;
        }
        Log.Fragment.i("Ctrl WnF1Pdx Power, ret = %d, state = %s.", errCode, extra);
    }

    @Override
    protected void initField() {

    }

    @Override
    protected boolean initDatas() {
        // Returns false when the handle does not resolve to a WnF1PdxDev, which makes
        // refreshPageUi(true) stop before drawing.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev instanceof WnF1PdxDev) {
            mWnF1PdxCtrl = (WnF1PdxDev) dev;
            mPowerState = mWnF1PdxCtrl.isPowerOn();
        } else {
            return false;
        }
        return mWnF1PdxCtrl != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.wung_f1_pdx_control_fragment);
    }

    /**
     * API 19+ uses an ObjectAnimator on the center image's alpha so that it can be paused and
     * resumed. Older versions use an endlessly repeating AlphaAnimation on the center image
     * instead.
     */
    private void initAnimation() {
        if (Build.VERSION.SDK_INT >= 19) {
            mTransAnimator = ObjectAnimator.ofFloat(mImgVCenter, "alpha", 1.0F, 0.0F);
            mTransAnimator.setDuration(1000);
            mTransAnimator.setInterpolator(new LinearInterpolator());
            // A repeat count of -1 equals ValueAnimator.INFINITE, so each one-second fade from
            // opaque to transparent restarts until stopAnim pauses it.
            mTransAnimator.setRepeatCount(-1);
            mTransAnimator.setRepeatMode(ValueAnimator.RESTART);
        } else {
            mAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
            mAlphaAnimation.setDuration(1000);
            mAlphaAnimation.setFillAfter(false);
            mAlphaAnimation.setFillBefore(true);
            mAlphaAnimation.setRepeatMode(Animation.RESTART);
            mAlphaAnimation.setRepeatCount(Animation.INFINITE);
        }
    }

    @Override
    protected void initView() {
        mViewF1Bg = findViewById(R.id.rel_wuneng_f1_bg);

        mImgVCenter = (ImageView) findViewById(R.id.imgv_eplug_center);
        mImgVCenterBg = (ImageView) findViewById(R.id.imgv_eplug_bg);
        mRlElecCenter = (RelativeLayout) findViewById(R.id.rl_elec_center);
        mTxtElecW = (TextView) findViewById(R.id.txt_eplug_w);
        mTxtElecV = (TextView) findViewById(R.id.txt_eplug_v);
        mTxtElecI = (TextView) findViewById(R.id.txt_eplug_a);
        mImgVPower = (ImageView) findViewById(R.id.imgv_eplug_power);

        // Must run before any refresh or pause, because startAnim and stopAnim use the animator
        // fields built here.
        initAnimation();
        setOnClickListener(mRlElecCenter, mImgVPower);


        // 设置背景
        WunengThemeProvider provider = WunengThemeProvider.getProvider();
        // The resource is chosen by the theme style current when the view is created.
        mViewF1Bg.setBackgroundResource(provider.getCtrlBg());
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Paired with the unregister in onCompatPause, so kit events reach onKitEventReceived only
        // while the page is resumed.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        mCmdHandler.releaseAll();
        stopAnim();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void refreshPageUi(boolean firstRefresh) {
        // Only the first refresh re-reads the device; if binding fails, nothing on the page is
        // redrawn.
        if (firstRefresh && !initDatas()) {
            return;
        }

        super.refreshPageUi(firstRefresh);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Draws from the cached mPowerState, not from a fresh device read.
        showPowerBtn(mPowerState);
        showIAW();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == mRlElecCenter || v == mImgVPower) {
            onClickPower(v);
        }
    }

    private void showIAW() {
        float ivoltage = 0.0F;
        float iwatt = 0.0F;
        float iIAmpere = 0.0F;
        if (mWnF1PdxCtrl != null) {
            // Voltage and power arrive scaled by 1000 and current unscaled; for example, a voltage
            // reading of 220500 becomes 220.5. With no bound device, all three show as zero.
            ivoltage = mWnF1PdxCtrl.getVoltage() / 1000f;
            iwatt = mWnF1PdxCtrl.getPower() / 1000f;
            iIAmpere = mWnF1PdxCtrl.getCurrent();
        }

        mTxtElecI.setText(SysUtils.Format.formatFloat("0.###A", iIAmpere));
        mTxtElecV.setText(SysUtils.Format.formatFloat("0.#V", ivoltage));
        mTxtElecW.setText(BsLogicUtils.Business.formatPdxPower(iwatt));
    }

    private void showPowerBtn(boolean isShow) {
        // Power on shows the animated center image and starts its fade; power off hides it and
        // pauses the fade.
        if (isShow) {
            mImgVPower.setImageResource(R.drawable.wung_dev_new_power_on);
            mImgVCenter.setVisibility(View.VISIBLE);
            mImgVCenter.setImageResource(R.drawable.wung_f1_pdx_power_anim);
            mImgVCenterBg.setImageResource(R.drawable.wung_f1_pdx_power_on);
            startAnim();
        } else {
            mImgVPower.setImageResource(R.drawable.wung_dev_new_power_off);
            mImgVCenter.setVisibility(View.GONE);
            mImgVCenterBg.setImageResource(R.drawable.wung_f1_pdx_power_off);
            stopAnim();
        }
    }

    private void onClickPower(View v) {
        // The UI switches before the device answers, and sendCmd only logs the result, so the new
        // state stays shown until a refresh reloads it from the device.
        mPowerState = !mPowerState;
        Log.Activity.d("xxxddd set power to " + mPowerState);
        CommSoundHelper.getInstance().playSound(7);
        showPowerBtn(mPowerState);
        mCmdHandler.onHappened(CMD_EPLUG_POWER, mPowerState);
    }

    private void startAnim() {
        if (Build.VERSION.SDK_INT >= 19) {
            // A paused animator still reports isStarted, so later calls resume the paused fade
            // instead of restarting it; only the first call starts it.
            if (mTransAnimator.isStarted()) {
                mTransAnimator.resume();
            } else {
                mTransAnimator.start();
            }
        } else {
            mImgVCenter.startAnimation(mAlphaAnimation);
        }
    }

    private void stopAnim() {
        if (Build.VERSION.SDK_INT >= 19) {
            // Pausing keeps the animator started, so startAnim can resume it later.
            mTransAnimator.pause();
        } else {
            mImgVCenter.clearAnimation();
        }
    }

    @Override
    public void onKitEventReceived(int event, int handle, int flag) {
        UiUtils.Dev.logKitEvent(this, event, handle, flag);
        // Events 1 to 4 ask the handler to refresh the page; any other event is only logged.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
        }

    }
}
