/*
 * Provides the shared state and press-and-hold behaviour for remote-control panels: it reads
 * category, device id and the edit and link flags from the fragment arguments, resolves the device
 * behind mHandle, and turns holding a volume button into repeated duration commands. A press
 * schedules MSG_WHAT_TOUCH after 600 ms. If the finger lifts first, the press is handled as an
 * ordinary tap; otherwise the handler sends the first duration command and starts mTimeCounter,
 * which resends every 2000 ms until release sends the stop call. Subclasses fill mImgBtns and set
 * mKeyId, which these paths read.
 */
package com.galmevo.mcbbldirt.ui.fragment.remoterpanels;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.ClibIrtvConst;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.dev.McbBldIrtSlave;
import com.galmevo.mcbbldirt.helper.BldHelper;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.smartconfig.TimeCounter;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class RemoterLongClickBaseFragment extends BaseFragment {

    private McbBldIrtInfo mBldIrtInfo;
    private McbBldIrtSlave mBldIrtSlave;
    protected byte mCategory, mDevId, mKeyId = 0;
    protected boolean mIsEditState, mIsLink;
    protected List<ImageButton> mImgBtns = new ArrayList<>();

    private final static int MSG_WHAT_TOUCH = 123;

    /**
     * Runs only when a volume button stays down for 600 ms: it sends the key with a duration of
     * 40, then starts the repeat timer. Returning true marks every message as handled.
     */
    private Handler mMyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_TOUCH) {
                int result = McbBldIrtInfo.jniCtrlIrtDuration(mHandle, mDevId, mKeyId, DEF_LONG_DURATION);
                int ret = KitRs.clibRsMap(result);
                Log.Fragment.d("do send cmd duration, ret=%d, keyId=%d", ret, mKeyId);
                //启动定时器
                mTimeCounter.start();
            }
            return true;
        }
    });

    private Runnable mTimerTask = new Runnable() {
        @Override
        public void run() {
            int result = McbBldIrtInfo.jniCtrlIrtDuration(mHandle, mDevId, mKeyId, DEF_LONG_DURATION);
            int ret = KitRs.clibRsMap(result);
            Log.Fragment.d("do send cmd duration, ret=%d, keyId=%d", ret, mKeyId);
            //启动定时器
            mTimeCounter.start();
        }
    };
    /**
     * Duration sent with the first long-press command, and with repeats whenever the device
     * reports a channel delay of 0.
     */
    private static final byte DEF_LONG_DURATION = (byte) 40;

    @Override
    protected void initField() {
        setTitleVisibility(false);
        getExtras();
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops a pending long-press message and stops the repeat timer, so a key still held when
        // the fragment stops does not keep repeating afterwards.
        mMyHandler.removeCallbacksAndMessages(null);
        if (mTimeCounter != null) {
            mTimeCounter.stop();
        }
    }

    @Override
    protected void setContent() {

    }

    /**
     * Succeeds only when the handle resolves to a McbBldIrtSlave that has slave info; the repeat
     * timer reads mBldIrtInfo, so long presses depend on this returning true.
     */
    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev != null && baseDev instanceof McbBldIrtSlave) {
            mBldIrtSlave = (McbBldIrtSlave) baseDev;
            mBldIrtInfo = mBldIrtSlave.getBldSlaveInfo();
            if (mBldIrtInfo != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Missing keys fall back to category 2, device 0 and both flags off; the flags choose between
     * the link, edit and send paths in subclasses.
     */
    private void getExtras() {
        mCategory = getArguments().getByte("type", (byte) 2);
        mDevId = getArguments().getByte("dev_id", (byte) 0);
        mIsEditState = getArguments().getBoolean("is_edit", false);
        mIsLink = getArguments().getBoolean("is_lnk", false);
    }

    @Override
    public void doSomeTask(int keyId) {
        BldHelper.setViewsColorFiter(getContext(), mImgBtns);
        mKeyId = (byte) keyId;
    }

    @Override
    protected boolean baseViewOnTouchListenerCallBack(View v, MotionEvent event) {
        // 按键id
        int i = v.getId();
        // Only the two volume buttons get press-and-hold handling; any other view goes to the
        // parent callback unchanged.
        if (i == R.id.btn_voice_minus || i == R.id.btn_voice_plus) {

            if (i == R.id.btn_voice_minus) {
                mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_VOL_DOWN.ordinal();

            } else if (i == R.id.btn_voice_plus) {
                mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_VOL_UP.ordinal();

            }

            if (v instanceof ImageButton) {
                ImageButton imageButton = (ImageButton) v;
                // Runs on every event but builds the timer only once, so mTimeCounter is non-null
                // by the time a release stops it.
                longPressTimer();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    imageButton.setBackgroundResource(R.drawable.shape_rectangle_white30_click);
                    imageButton.setColorFilter(ThemeManager.getColor(R.color.comm_main));
                    // Removing an earlier message first keeps a single pending long-press trigger,
                    // even if two downs arrive without an up.
                    mMyHandler.removeMessages(MSG_WHAT_TOUCH);
                    mMyHandler.sendEmptyMessageDelayed(MSG_WHAT_TOUCH, 600);

                    // 震动
                    CommSoundHelper.getInstance().playVibrator();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_UP) {
                    imageButton.setBackgroundResource(R.drawable.shape_rectangle_white30);
                    imageButton.setColorFilter(ThemeManager.getColor(R.color.comm_white));

                    // A message still queued means the press lasted under 600 ms. Cancelling it
                    // and calling the click callback turns it into one tap: a release at 400 ms
                    // sends one volume step and no duration command, while at 1 s the message has
                    // already run, so the stop call below is sent instead.
                    if (mMyHandler.hasMessages(MSG_WHAT_TOUCH)) {
                        Log.Fragment.d("do duration ACTION_UP hasMessages ");
                        mMyHandler.removeMessages(MSG_WHAT_TOUCH);
                        baseViewOnClickListerCallBack(v);
                        return false;
                    }
                    // Ends the held key with jniCtrlIrtDurationAgain and a zero argument, then
                    // stops the repeats.
                    int result = McbBldIrtInfo.jniCtrlIrtDurationAgain(mHandle, (byte) 0);
                    int ret = KitRs.clibRsMap(result);
                    mTimeCounter.stop();
                    Log.Fragment.d("do send cmd duration stop, ret=%d, keyId=%d", ret, mKeyId);
                }
            }
            return true;
        } else {
            return super.baseViewOnTouchListenerCallBack(v, event);
        }
    }

    private TimeCounter mTimeCounter = null;

    private void longPressTimer() {
        if (mTimeCounter != null) {
            return;
        } else {
            mTimeCounter = new TimeCounter();
        }
        // Each tick resends the current mKeyId with the device's channel delay; a delay of 0 is
        // replaced by DEF_LONG_DURATION, so a repeat never goes out with a duration of 0.
        mTimeCounter.setTimeInterval(2000); //2000ms循环调用
        mTimeCounter.setTimeCallBack(new TimeCounter.ITimeCallBack() {
            @Override
            public void timeCallBack(int time) {
                byte delay = mBldIrtInfo.getChannelDelay();
                if (delay == 0) {
                    delay = DEF_LONG_DURATION;
                }
                int result = McbBldIrtInfo.jniCtrlIrtDuration(mHandle, mDevId, mKeyId, delay);
                int ret = KitRs.clibRsMap(result);
                Log.Fragment.d("do send cmd duration again, ret=%d, devId = %d, keyId=%d, channelDelay = %d", ret, mDevId, mKeyId, delay);
            }
        });
    }

}
