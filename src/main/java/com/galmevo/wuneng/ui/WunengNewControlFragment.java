/*
 * Shows a single power control for a WunengDev, with a rotating ring behind the device icon while
 * power is on. initDatas resolves the device and, for a branch page, swaps in the branch device as
 * the command target while power state is still read from the main device. A tap flips the local
 * state, restyles the page at once, plays a sound and hands the new value to a CommCmdHandler
 * whose doAction sends ctrlPower. Kit events received between resume and pause trigger a refresh
 * that rereads the device through initDatas.
 */
package com.galmevo.wuneng.ui;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.PhoneInfo;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.dev.IWunengCtrl;
import com.galmevo.wuneng.dev.WunengDev;
import com.galmevo.wuneng.theme.WunengThemeProvider;

public class WunengNewControlFragment extends BaseFragment implements KitEventHandler {
    /**
     * Display source: name, icon and power state come from here even on a branch page.
     */
    private WunengDev mWunnegDev = null;

    private TextView mTxtDevName = null;
    private ImageView mImgVDevIcon = null;
    private ImageView mImgVControlBg = null;
    private ImageView mImgVPower = null;
    private RelativeLayout mRelControl = null;

    private ObjectAnimator mCircleAnimator = null;
    private Animation mCircleAnimation = null;
    /**
     * Milliseconds per full turn; with the linear interpolator the ring turns 60 degrees per
     * second.
     */
    private static final int ANIMAL_DURING_TIME = 6000;

    private boolean mPowerOnOff = false;
    /**
     * Command target: the main device, or the branch device when one is set and implements
     * IWunengCtrl.
     */
    private IWunengCtrl mWunengCtrl;

    private String mBranchTitle;
    private View mViewbg;

    @Override
    protected void initField() {
        // 需要显示标题栏, 则获取子设备title
        if (mShowTitle) {
            // Only read when the title bar is shown; initDatas sets it as the title for branch
            // pages.
            mBranchTitle = mExtra.getString("bf.k.title");
        }
    }

    @Override
    protected boolean initDatas() {
        final BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);

        if (baseDev != null && baseDev instanceof WunengDev) {
            mWunnegDev = (WunengDev)baseDev;
            mWunengCtrl = mWunnegDev;
            // Rereading here means each refreshPageUi(boolean) call replaces any locally flipped
            // value with the device's reported state.
            mPowerOnOff = mWunnegDev.isPowerOn();

            // 看是否是子设备
            if (!SysUtils.Text.isEmpty(mBranchId)) {
                BranchDev subDev = UiShareData.sApiFactory.getBranchDevs(mBranchId);
                // A branch that does not implement IWunengCtrl leaves commands going to the main
                // device.
                if (subDev instanceof IWunengCtrl) mWunengCtrl = (IWunengCtrl) subDev;
                // 需要显示标题栏, 则设置给标题栏
                if (mShowTitle) {
                    mCtrlBarHelper.setTitle(mBranchTitle);
                }
            }

            return true;
        }

        return false;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.wung_new_control_fragment);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher
                .registerEvent(this, mHandle, 0, 99);
        // The null check limits this restart to the ObjectAnimator path; the older view animation
        // is not restarted here.
        if (mPowerOnOff && mCircleAnimator != null) {
            startAnimation();
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        if (mCircleAnimator != null) {
            // Cancel resets the animator, so isStarted is false afterwards and the next
            // startAnimation begins a fresh rotation rather than resuming.
            mCircleAnimator.cancel();
        }
    }

    @Override
    protected void refreshPageUi(boolean refreshNative) {
        // If the handle no longer resolves to a WunengDev the page is not refreshed.
        if (initDatas()) {
            super.refreshPageUi(refreshNative);
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        mTxtDevName.setText(ThemeManager.getString(mWunnegDev.getNameRid()));
        mImgVDevIcon.setImageResource(mWunnegDev.getDevControlPageIconRid());

        // mPowerOnOff is used as is here; only initDatas rereads it from the device.
        setPowerStyle(mPowerOnOff);
    }

    private void initAnimation() {
        // KitKat and later rotate the ring image with a property animator that repeats
        // indefinitely from 0 to 360 degrees; older versions load a view animation instead.
        if (PhoneInfo.AndroidSDK >= Build.VERSION_CODES.KITKAT) {
            mCircleAnimator = ObjectAnimator.ofFloat(mImgVControlBg, "rotation", 0.0f, 360.0f);
            mCircleAnimator.setDuration(ANIMAL_DURING_TIME);
            mCircleAnimator.setInterpolator(new LinearInterpolator());
            mCircleAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mCircleAnimator.setRepeatMode(ObjectAnimator.RESTART);
        } else {
            mCircleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bsvw_rotate_around_center);
            LinearInterpolator interpolator = new LinearInterpolator();
            mCircleAnimation.setInterpolator(interpolator);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void startAnimation() {
        // 4.4 以上
        if (PhoneInfo.AndroidSDK >= Build.VERSION_CODES.KITKAT) {
            if (mCircleAnimator != null) {
                // A paused animator still counts as started, so one stopped by stopAnimation
                // resumes from its current angle.
                if (mCircleAnimator.isStarted()) {
                    mCircleAnimator.resume();
                } else {
                    mCircleAnimator.start();
                }
                return;
            }
        }

        if (mCircleAnimation != null) {
            mImgVControlBg.startAnimation(mCircleAnimation);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void stopAnimation() {
        // 4.4 以上
        if (PhoneInfo.AndroidSDK >= Build.VERSION_CODES.KITKAT) {
            if (mCircleAnimator != null) {
                // Pausing keeps the angle, so the ring continues from there when power comes back
                // on.
                mCircleAnimator.pause();
            }
        } else {
            if (mCircleAnimation != null) {
                mImgVControlBg.clearAnimation();
            }
        }
    }

    private void setPowerStyle(boolean on) {
        if (on) {
            // On state uses full opacity and white text; off dims the icon and ring to half
            // opacity with 50% white text.
            mImgVPower.setImageResource(R.drawable.wung_dev_new_power_on);
            startAnimation();
            mImgVDevIcon.setAlpha(1.0f);
            mImgVControlBg.setAlpha(1.0f);
            mTxtDevName.setTextColor(ThemeManager.getColor(R.color.comm_white));
        } else {
            mImgVPower.setImageResource(R.drawable.wung_dev_new_power_off);
            stopAnimation();
            mImgVDevIcon.setAlpha(0.5f);
            mImgVControlBg.setAlpha(0.5f);
            mTxtDevName.setTextColor(ThemeManager.getColor(R.color.comm_white_50));
        }
    }

    @Override
    protected void initView() {
        mViewbg = findViewById(R.id.rel_wuneng_bg);
        mTxtDevName = (TextView) findViewById(R.id.txt_dev_name);
        mImgVDevIcon = (ImageView) findViewById(R.id.imgv_wuneng_dev_icon);
        mImgVControlBg = (ImageView) findViewById(R.id.imgv_wuneng_control_bg);
        mImgVPower = (ImageView) findViewById(R.id.imgv_wuneng_power);
        mRelControl = (RelativeLayout) findViewById(R.id.rel_wuneng_control);

        setOnClickListener(mImgVPower, mRelControl);

        initAnimation();

        WunengThemeProvider provider = WunengThemeProvider.getProvider();
        mViewbg.setBackgroundResource(provider.getCtrlBg());
        // This theme color holds only until the first setPowerStyle call, which sets the name
        // color from the power state.
        mTxtDevName.setTextColor(provider.getCtrlTextColor());
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        int id = v.getId();
        if (id == R.id.imgv_wuneng_power || id == R.id.rel_wuneng_control) {
            // The local state flips before the command is queued, and the new value is passed
            // to doAction.
            mPowerOnOff = !mPowerOnOff;
            setPowerStyle(mPowerOnOff);
            // 播放音效
            CommSoundHelper.getInstance().playSound(7);
            // Command 0 carries the new state boxed as a Boolean, which doAction casts back.
            mCmdHandler.onHappened(0, mPowerOnOff);
        }
    }

    @Override
    public void onKitEventReceived(int event, int handle, int err) {
        UiUtils.Dev.logKitEvent(this, event, handle, err);
        switch (event) {
            // Events 1 to 4 and 13 and 14 all request a refresh; every other event is ignored.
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

    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int command, boolean isFirst, Object extra) {
            // 控制
            int ret = mWunengCtrl.ctrlPower((Boolean) extra);
            // 刷新
            if (ret == 0) {
                refreshPageUi();
            }

            Log.Tools.d("control wuneng power, onoff : " + extra + ",ret = " + ret);
        }

        @Override
        public void doRefresh() {
            // Passing true goes through refreshPageUi(boolean), which reloads the device state via
            // initDatas before redrawing.
            refreshPageUi(true);
        }
    };
}
