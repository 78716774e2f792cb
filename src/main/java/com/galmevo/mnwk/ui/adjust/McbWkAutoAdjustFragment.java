package com.galmevo.mnwk.ui.adjust;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.commonaircon.ui.view.CircleProgressView;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkAdjust;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.mnwk.event.McbWkEventHelper;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

/**
 * Runs an automatic or vibration adjustment, polls the device for the result and animates
 * progress. A failure or timeout hands over to McbWkPositionAdjustFragment; a success closes the
 * page.
 */
public class McbWkAutoAdjustFragment extends BaseFragment implements KitEventHandler {
    /** vibration adjustment */
    public static final int SF_OPT_VIBRATION = 0;
    /** automatic adjustment */
    public static final int SF_OPT_AUTO = 1;

    /** progress animation time of the automatic adjustment, in seconds */
    private static final int SF_ALL_ADJUST_TIME = 120;
    /** timeout of the automatic adjustment, in seconds */
    private static final int SF_ALL_ADJUST_OVER_TIME = 240;
    /** delay before the first status check, in milliseconds */
    private static final int SF_START_CHECK_DELAY = 5000;
    /** interval between status checks, in milliseconds */
    private static final int SF_CHECK_SPACE = 2000;
    /** milliseconds per second */
    private static final long SF_SPACE = 1000;

    /** default adjustment time, in seconds */
    private static final int DEF_AUTO_OPT_ADJUST_TIME = 15;
    private static final int DEF_AUTO_OPT_ADJUST_WAIT_TIME = 60;

    private static final String SF_KEY_STAT = "auto.adjust.stat";

    private McbWukongSlave  mSlave;
    private ClibMcbWkAdjust mAdjust;
    private CircleProgressView mCpvProgress;
    private Handler myHandler;
    private int mStat;

    /**
     * Re-posts itself every 2 s until the page is finishing or the callback is removed in
     * finish(boolean) or onDestroyView.
     */
    private Runnable mCheckRunner = new Runnable() {
        @Override
        public void run() {
            if (isFinishing())
                return;
            McbWukongSlave.jniMcbWkCheckV2(mHandle);
            myHandler.postDelayed(mCheckRunner, SF_CHECK_SPACE);
            Log.Fragment.d("check adjust stat!");
        }
    };

    /**
     * A timeout counts as a failure and opens the manual position adjustment page.
     */
    private Runnable mOverTimeRunner = new Runnable() {
        @Override
        public void run() {
            handleFailedEvent();
            Log.Fragment.d("adjust time over!");
        }
    };

    /**
     * Set during the 300 ms delayed close, so a repeated success flag does not show a second alert
     * or finish twice.
     */
    private boolean isDelayFinish = false;

    public static void showThisPage(Context activity, int hd, int stat) {
        Bundle bd = new Bundle();
        bd.putInt("bf.k.handle", hd);
        bd.putInt(SF_KEY_STAT, stat);
        SimpleActivity.startFragment(activity, McbWkAutoAdjustFragment.class, bd);
    }

    @Override
    protected void initField() {
        myHandler = new Handler();
        // A missing stat defaults to the automatic adjustment.
        mStat = mExtra.getInt(SF_KEY_STAT, SF_OPT_AUTO);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        ClibMcbWkAdjust adjust = null;
        if (dev instanceof McbWukongSlave) {
            mSlave = (McbWukongSlave) dev;
            adjust = mSlave.getWkAdjust();
            if (adjust != null) {
                mAdjust = adjust;
            }
        }
        return adjust != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mnwk_fragment_auto_adjust);
    }

    @Override
    protected void initView() {
        mCpvProgress = (CircleProgressView) findViewById(R.id.rfwk_cpv_progress);
        mCpvProgress.setVisibility(View.VISIBLE);
        
        setTitle(R.string.mnwk_opt_adjust);
        startSendCmd();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Events are received only while resumed. The timeout keeps running across a pause because
        // handler callbacks are not removed there.
        McbWkEventHelper.registerAdjustEvent(this, mHandle);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        McbWkEventHelper.unRegisterAdjustEvent(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops polling and keeps a pending timeout from opening the position page after the view
        // is gone.
        myHandler.removeCallbacks(mCheckRunner);
        myHandler.removeCallbacks(mOverTimeRunner);
        if (mCpvProgress != null) {
            mCpvProgress.stopAnim();
        }
    }

    /**
     * @return true for the automatic adjustment, false for the vibration adjustment
     */
    private boolean isAutoCheck() {
        return mStat == SF_OPT_AUTO ? true : false;
    }

    /**
     * Sends the adjustment command and starts polling the status.
     */
    private void startSendCmd() {
        if (isAutoCheck()) {
            mSlave.autoAdjust();
        } else {
            mSlave.viberAutoAdjust();
        }

        // The first check runs after 5 s, then every 2 s.
        myHandler.postDelayed(mCheckRunner, SF_START_CHECK_DELAY);
        startAnim();
    }

    /**
     * Starts the progress animation and the timeout.
     */
    private void startAnim() {
        int adjustSec;
        int overTimeSec;
        if (!isAutoCheck()) {
            // Vibration with a device delay of 20 gives adjustSec 40 and a timeout of 120 + 40 =
            // 160 s. Without a delay it gives 30 s and a 150 s timeout. The automatic mode uses
            // 120 s and 240 s.
            if (mAdjust.mNewFunctionVer && mAdjust.mIrAdjustDelay > 0) {
                // use twice the delay reported by the device
                adjustSec = mAdjust.mIrAdjustDelay * 2;
            } else {
                adjustSec = DEF_AUTO_OPT_ADJUST_TIME * 2;
            }
            overTimeSec = SF_ALL_ADJUST_TIME + adjustSec;
        } else {
            adjustSec = SF_ALL_ADJUST_TIME;
            overTimeSec = SF_ALL_ADJUST_OVER_TIME;
        }
        // animate up to 90% during the expected adjustment time
        mCpvProgress.setAutoProgressWithAnim(90, (int)(adjustSec * SF_SPACE));
        // overTimeSec times a long gives the delay in milliseconds as a long.
        myHandler.postDelayed(mOverTimeRunner, overTimeSec * SF_SPACE);
    }

    /**
     * Handles the adjustment flag reported by the device.
     *
     * @param flag 255 means no result yet, 1 means failed
     */
    private void checkWkFlag(int flag) {
        // A flag of 255 leaves both the polling and the timeout running.
        if (flag != 255) {
            // a result has arrived, so the timeout is no longer needed
            myHandler.removeCallbacks(mOverTimeRunner);

            if (flag == 1) {
                handleFailedEvent();
            } else {
                // Any value other than 255 or 1 counts as success. The automatic mode closes after
                // filling the progress; the vibration mode closes at once.
                finish(isAutoCheck());
            }
        }
        Log.Activity.d("check wk flag, flag=" + flag);
    }

    /**
     * Switches to the manual position adjustment page.
     */
    private void handleFailedEvent() {
        if (isAutoCheck()) {
            McbWkPositionAdjustFragment.showThisPage(getContext(), mHandle, 2);
        } else {
            McbWkPositionAdjustFragment.showThisPage(getContext(), mHandle, 1);
        }
        finish();
    }

    /**
     * Closes the page after a successful adjustment.
     *
     * @param isDelay fill the progress first and close a little later
     */
    private void finish(boolean isDelay) {
        if (isFinishing() || isDelayFinish)
            return;
        // Polling stops here. The timeout was already removed in checkWkFlag.
        myHandler.removeCallbacks(mCheckRunner);

        if (isDelay) {
            isDelayFinish = true;
            mCpvProgress.setProgressWithAnim(100);
            // The alert and close run 300 ms after the progress is set to 100.
            mCpvProgress.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAlertCenter(getStringSafely(R.string.mnwk_all_adjust_success));
                    finish();
                }
            }, 300);
        } else {
            showAlertCenter(getStringSafely(R.string.mnwk_all_adjust_success));
            finish();
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int hdl, int ercd) {
        // adjustment result event
        if (eventId == 1623) {
            // ercd carries the adjustment flag.
            checkWkFlag(ercd);
        }
    }
}
