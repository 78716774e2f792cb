/*
 * Runs a firmware upgrade for the device whose serial is passed in the extras, driven by a
 * TimeCounter that reports elapsed time to timeCallBack. After the wait mark, each tick looks up
 * the WifiDev. It starts the upgrade once one is offered, and counts success once the device can
 * neither upgrade nor is still upgrading. Success returns RESULT_OK to the caller after two
 * seconds. Past the time limit the page shows failure with a retry, or "nothing to update" with an
 * exit; both exit and back delete the device.
 */
package com.galmevo.base.cmpg.config;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.smartconfig.TimeCounter;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmpgConfigUpdateFragment extends BaseFragment implements
        TimeCounter.ITimeCallBack {
    private static final String SF_KEY_SN = "sc.up.key.sn";
    private static final int SF_FAILED_TINT_COLOR = 0xff51a6e7;

    /**
     * Upper bound on the elapsed time from the counter, in the same units as the 4-second wait.
     * Checks run only before this value, and the timeout is handled only after it.
     */
    private static final int SF_UPDATE_TOTAL_TOTAL = 180;

    // 先等待 4 秒再开始检查更新
    private static final int SF_WAIT_TIME = 4;


    /**
     * Opens for a result with request code 100, passing the serial under SF_KEY_SN.
     */
    public static void showThisPage(@NonNull BaseFragment fragment, long devSn) {
        Bundle extras = new Bundle();
        extras.putLong(SF_KEY_SN, devSn);
        SimpleActivity.startFragmentForResult(fragment,
                CmpgConfigUpdateFragment.class, extras, 100);
    }


    private TimeCounter mTimeCounter;
    private int mSuccessTime;
    private int mPassTime;
    private WifiDev mWifiDev;
    private long mDevSn;

    /**
     * False while waiting for new firmware to show up. True once upgrade() has been called.
     */
    private boolean isUpdating;

    @Override
    protected void initField() {
        mTimeCounter = new TimeCounter();
        mTimeCounter.setTimeCallBack(this);

        // A missing serial reads as 0, and initDatas then returns false.
        mDevSn = mExtra.getLong(SF_KEY_SN);

        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected boolean initDatas() {
        return mDevSn != 0;
    }

    private boolean refreshData() {
        // The device is looked up again on every check. If the lookup is not a WifiDev, the
        // previous mWifiDev is kept.
        BaseDev dev = UiShareData.sApiFactory.getDev(mDevSn);
        if (dev instanceof WifiDev) {
            mWifiDev = ((WifiDev)dev);
        }
        return mWifiDev != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_config_update);
    }

    private ImageView mIvIc;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private Button mBtnFoot1;
    private Button mBtnFoot2;
    private TextView mTvAnim;
    @Override
    protected void initView() {
        setTitle(getStringSafely(R.string.bsvw_config_dev_update));
        mRootView.setBackgroundDrawable(BsvwThemeProvider.getProvider().getGradientMainDrawable());

        mIvIc = (ImageView) findViewById(R.id.iv_sc_update_ic);
        mTvTitle = (TextView) findViewById(R.id.tv_sc_update_title);
        mTvDesc = (TextView) findViewById(R.id.tv_sc_update_desc);
        mBtnFoot1 = (Button) findViewById(R.id.btn_sc_foot1);
        mBtnFoot2 = (Button) findViewById(R.id.btn_sc_foot2);
        mTvAnim = (TextView) findViewById(R.id.tv_title_anim);

        mTimeCounter.start();

        // 初始化回调之前(开始检查设定等待 4 秒)
        pageStyleCheck();
    }

    private void pageStyleRemind() {
        mTvTitle.setText(getStringSafely(R.string.bsvw_config_remind_try_after_update));
        setIcImage(false);
        dissmissView();
    }

    private void pageStyleCheck() {
        mTvTitle.setText(getStringSafely(R.string.bsvw_config_check_update));
        startOmitAnim();
        setIcImage(false);
        dissmissView();
    }

    private void pageStyleCheckNothing() {
        mTvTitle.setText(getStringSafely(R.string.bsvw_config_check_nothing));
        stopOmitAnim();
        setIcImage(true);
        exitClickListener();
    }

    private void pageStyleUpdating() {
        mTvTitle.setText(getStringSafely(R.string.bsvw_config_dev_updating));
        startOmitAnim();
        setIcImage(false);
        dissmissView();
    }

    private void pageStyleFailed() {
        mTvTitle.setText(getStringSafely(R.string.bsvw_config_dev_update_failed));
        stopOmitAnim();
        setIcImage(true);
        tryAgainClickListener();
    }

    private boolean mAutoNextStep;

    /**
     * The counter stops here, and mAutoNextStep makes sure only one delayed RESULT_OK and finish
     * is posted.
     */
    private void pageStyleSuccess() {
        mTvTitle.setText(getStringSafely(R.string.bsvw_config_dev_update_success));
        mTimeCounter.stop();
        stopOmitAnim();
        setIcImage(false);
        dissmissView();

        if (!mAutoNextStep) {
            mAutoNextStep = true;
            showAlert(getStringSafely(R.string.bsvw_config_dev_update_success));
            postDelay(new Runnable() {
                @Override
                public void run() {
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
            }, 2000);
        }
    }

    /**
     * true shows the failed image with the fixed blue tint. false shows the success image tinted
     * green, which the checking and updating states also use.
     */
    private void setIcImage(boolean failed) {
        if (failed) {
            mIvIc.setImageResource(R.drawable.bsvw_sc_ap_update_failed);
            mIvIc.setColorFilter(SF_FAILED_TINT_COLOR);
        } else {
            mIvIc.setImageResource(R.drawable.bsvw_sc_ap_update_success);
            mIvIc.setColorFilter(ThemeManager.getColor(R.color.comm_green));
        }
    }

    private void dissmissView() {
        mTvDesc.setVisibility(View.GONE);
        mBtnFoot1.setVisibility(View.GONE);
        mBtnFoot2.setVisibility(View.GONE);
    }

    private void initOnlyAutoUpdateStyle() {
        mBtnFoot1.setText(getStringSafely(R.string.bsvw_config_auto_update));
    }

    private void initNormalStyle() {
        mBtnFoot1.setText(getStringSafely(R.string.bsvw_config_auto_update));
        mBtnFoot2.setText(getStringSafely(R.string.bsvw_config_handle_update));
    }

    /**
     * Shows Exit plus Try again. Try again goes back to the checking state, restarts the counter
     * and clears isUpdating, so the next checks wait for firmware again.
     */
    private void tryAgainClickListener() {
        exitClickListener();
        mBtnFoot2.setText(getStringSafely(R.string.bsvw_config_try_again));
        mBtnFoot2.setVisibility(View.VISIBLE);
        mBtnFoot2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重试的时候为了各种状态, 默认回到检查等待
                pageStyleCheck();
                mTimeCounter.start();
                // 重置时刻为需要更新
                isUpdating = false;
            }
        });
    }

    private void exitClickListener() {
        mBtnFoot1.setText(getStringSafely(R.string.bsvw_comm_exit));
        mBtnFoot1.setVisibility(View.VISIBLE);
        mBtnFoot1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit opens the failure page with code 1, closes this page 500 ms later, turns
                // Wi-Fi back on and deletes the device by serial.
                CmpgSmartConfigFailedFragment.showThisPage(v.getContext(), 1);
                postFinish();
                ActivityManager.getInstance().findFragment(CmpgSmartConfigApFragment.class);
                restoreWifi();
                // 删除设备
                UiShareData.sApiFactory.delDev(mDevSn);
            }
        });
        mBtnFoot2.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTimeCounter.stop();
        stopOmitAnim();
    }

    private void checkUpdateInfo() {
        if (!refreshData()) {
            return;
        }
        // After upgrade() has been called, success needs both canUpgrade() and isWifiDevUpgrading
        // to be false on a later tick.
        if (isUpdating) {
            // 仍可升级 或者 仍在升级中 则继续等待
            if (mWifiDev.canUpgrade() ||
                    ShareData.sUpgradeManager.isWifiDevUpgrading(mWifiDev.getHandle())) {
                return;
            }
            // mPassTime is above the wait mark here, so mSuccessTime becomes non-zero and
            // timeCallBack ignores every later tick.
            mSuccessTime = mPassTime;
            pageStyleSuccess();
        } else {
            // 没有新固件时继续等待
            if (!mWifiDev.canUpgrade()) {
                return;
            }
            mWifiDev.upgrade();
            pageStyleUpdating();
            isUpdating = true;
        }
    }

    private void handleOverTime() {
        // A timeout during an upgrade is a failure and stops the counter. A timeout while waiting
        // shows "nothing to update" and keeps counting, so each later tick repeats this.
        if (isUpdating) {
            pageStyleFailed();
            mTimeCounter.stop();
        } else {
            pageStyleCheckNothing();
            // 非升级阶段超时, 不需要停止计时器
        }
    }

    @Override
    public void timeCallBack(int time) {
        mPassTime = time;
        // Once success is recorded, no tick does anything except store the time.
        if (mSuccessTime != 0) {
            return;
        }
        if (time == SF_WAIT_TIME) {
            // 等待 4 秒后再开始检查升级
            pageStyleCheck();
        }
        // Checks run only strictly between the limits, for example at ticks 5 through 179. A tick
        // of exactly 180 neither checks nor times out.
        if (time > SF_WAIT_TIME && time < SF_UPDATE_TOTAL_TOTAL) {
            // 等待的时间内一直检查设备信息
            checkUpdateInfo();
        }
        if (time > SF_UPDATE_TOTAL_TOTAL && !isFinishing()) {
            // 超时
            handleOverTime();
        }
    }

    private ValueAnimator mOmitAnim;

    private String[] pointString = {"", ".", "..", "...", "...."};

    private void startOmitAnim() {
        if (mOmitAnim == null) {
            // Counts 0 to 4 over 2000 ms, again and again. Each value picks from pointString, so
            // zero to four dots cycle after the title.
            mOmitAnim = ValueAnimator.ofInt(0, pointString.length - 1);
            mOmitAnim.setDuration(2000);
            mOmitAnim.setInterpolator(new LinearInterpolator());
            mOmitAnim.setRepeatCount(ValueAnimator.INFINITE);
            mOmitAnim.setRepeatMode(ValueAnimator.RESTART);
            mOmitAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    if (value < 0 || value >= pointString.length) {
                        return;
                    }
                    mTvAnim.setText(pointString[value]);
                }
            });
        }
        // The animator is created once and is not restarted while it is already running.
        if (!mOmitAnim.isStarted()) {
            mOmitAnim.start();
        }
    }

    private void stopOmitAnim() {
        if (mOmitAnim != null) {
            // Cancelling stops the animator, and the dots are cleared so no partial text is left.
            mOmitAnim.cancel();
            mTvAnim.setText("");
        }
    }

    private void restoreWifi() {
        // If the hotspot is on, it is closed first and Wi-Fi is opened 1000 ms later; otherwise
        // Wi-Fi is opened at once.
        if (SysUtils.Net.isWifiApEnabled()) {
            SysUtils.Net.closeWiFiAp();
            postDelay(new Runnable() {
                @Override
                public void run() {
                    SysUtils.Net.openWiFi();
                }
            }, 1000);
        } else {
            SysUtils.Net.openWiFi();
        }
    }

    @Override
    public boolean onBackPressed() {
        // After success, back is swallowed and the device is kept while the delayed result is
        // pending.
        if (mAutoNextStep) {
            return true;
        }
        // 删除设备
        UiShareData.sApiFactory.delDev(mDevSn);
        return super.onBackPressed();
    }

    /**
     * This private postFinish waits 500 ms before finish().
     */
    private void postFinish() {
        postDelay(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }
}
