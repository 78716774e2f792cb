/*
 * Runs the pairing screen for one line of a SmartBox slave: a tap on the start button asks the
 * device to bind a remote for BIND_TIME seconds while a ring animation and a per-second countdown
 * run. The outcome arrives as kit events in onKitEventReceived, which stop the timer and
 * animation, show failure or success, and close the page on success. If no event ends the run, the
 * timer's onFinish resets the page for a retry. isPairing blocks a second start until the timer
 * finishes or the 1405 event clears it. Event hooks live from onCreate to onDestroy, kit event
 * registration from resume to pause, and leaving with back cancels the binding.
 */
package com.galmevo.smartbox.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.smartbox.R;
import com.galmevo.smartbox.data.ClibSmartBox;
import com.galmevo.smartbox.dev.SmartBoxSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.widget.DrawRingView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.CommLearnKeyEventHook;
import com.galmevo.wukit.event.CommLearnKeyEventMapper;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * SmartBox主机辖下按键配对页面
 *
 */
public class SmartBoxPairFragment extends BaseFragment implements
        KitEventHandler {
    /**
     * Bundle keys written by showThisPage and read back in initField.
     */
    private static final String KEY_PAIR_TITLE = "sbox.k.mTitle";
    private static final String KEY_LINE_NUM = "sbox.k.line";

    /**
     * Length of the binding window in seconds, used both as the device request argument and for
     * the countdown, so the two cover the same 30 seconds.
     */
    private static final byte BIND_TIME = (byte) 30;

    private SmartBoxSlave mSmartBoxSlave;
    private ClibSmartBox mSmartBox;
    private DrawRingView mWaveView;
    private TextView mPairStart;
    private TextView mPairError;
    private CountDownTimer mDownTimer;
    /**
     * Line index passed to startBindRemoter; it comes from the launching page's bundle and reads
     * as 0 if the key is absent.
     */
    private byte mPairLine;
    private String mTitle;
    /**
     * True from a start tap until the countdown finishes or a 1405 event arrives; it stops a
     * second bind request while one is running.
     */
    private boolean isPairing = false;

    /**
     * Packs the device handle, line and title into a bundle and opens this fragment in a
     * SimpleActivity; the handle goes under the same key the other smartbox pages use.
     */
    public static void showThisPage(BaseFragment undkownFg, int handle,byte line,String title) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putByte(KEY_LINE_NUM, line);
        bundle.putString(KEY_PAIR_TITLE,title);
        SimpleActivity.startFragment(undkownFg.getContext(), SmartBoxPairFragment.class, bundle);
    }

    @Override
    protected void initField() {
        mPairLine = mExtra.getByte(KEY_LINE_NUM);
        // A missing title becomes an empty string, which initView replaces with the default device
        // name.
        mTitle = mExtra.getString(KEY_PAIR_TITLE, "");
        // The timer is only built here; it is started in the click handler, after initView has
        // looked up the text views its callbacks write to.
        initTimer();
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        // Page setup fails when the handle does not resolve to a SmartBoxSlave.
        if (!(dev instanceof SmartBoxSlave)) {
            return false;
        }

        mSmartBoxSlave = (SmartBoxSlave) dev;
        ClibSmartBox clibSmartBox = mSmartBoxSlave.getSmartBoxInfo();
        // A null info keeps whatever box an earlier call stored, so a later null does not fail the
        // page once data has been seen; a null on the first call returns false.
        mSmartBox = clibSmartBox == null ? mSmartBox : clibSmartBox;
        return mSmartBox != null;
    }

    /**
     * 初始化倒计时器
     */
    private void initTimer() {
        // 30 * 1000 = 30000 ms in 1000 ms steps; onTick truncates, so 29500 ms left shows 29s.
        mDownTimer = new CountDownTimer(BIND_TIME * 1000, 1000) {
            @Override
            public void onTick(long leftTime) {
                int sec = (int) (leftTime / 1000);
                mPairStart.setText(String.valueOf(sec) + "s");
            }

            @Override
            public void onFinish() {
                // When the window runs out with no outcome event, the page returns to a retry
                // state and shows the error line.
                cancalWaveAnim();
                isPairing = false;
                mPairError.setVisibility(View.VISIBLE);
                mPairStart.setText(R.string.sbox_repair);
            }
        };
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.sbox_pair_fragment);
    }

    private void registerEvent() {
        // Hook and mapper are found by fixed names; removing any existing one first keeps a
        // recreated fragment from adding a duplicate.
        BaseClibEventProc proc = ShareData.sClibEventDispatcher
                .findProc("wukit_ue_proc_thread");
        if (proc != null) {
            proc.removeEventHook("sae_key_learn_hook");
            CommLearnKeyEventHook hook = new CommLearnKeyEventHook("sae_key_learn_hook");
            // The hook is tied to this fragment's handle and uses the bounds 1265 and 1269, the
            // same bounds given to the mapper below.
            hook.registerCareEvent(mHandle, 1265,
                    1269);
            proc.addEventHook(hook);
        }
        // 注册事件映射
        ShareData.sClibEventPump.removeEventMapper("sae_key_learn_mapper");
        CommLearnKeyEventMapper mapper = new CommLearnKeyEventMapper("sae_key_learn_mapper",
                1265, 1269);
        ShareData.sClibEventPump.addEventMapper(mapper);
    }

    private void unregisterEvent() {
        // Undoes registerEvent by the same names; the hook step is skipped when the processing
        // thread's proc is not found.
        BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (proc != null) {
            proc.removeEventHook("sae_key_learn_hook");
        }
        ShareData.sClibEventPump.removeEventMapper("sae_key_learn_mapper");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks do not touch views after destroy, then drops the
        // hook and mapper added in onCreate.
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }
        unregisterEvent();
    }

    @Override
    public boolean onBackPressed() {
        // Cancels any binding in progress before the page closes; onKeyDown does the same for the
        // hardware back key.
        if (mSmartBoxSlave != null) {
            mSmartBoxSlave.cancelBindRemoter();
        }
        return super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mSmartBoxSlave != null) {
            mSmartBoxSlave.cancelBindRemoter();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registered only while resumed, so events that arrive while paused are not delivered to
        // this page.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1404, 1408);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void initView() {
        // Falls back to the default device name when no title was passed.
        if (SysUtils.Text.isEmpty(mTitle)) {
            setTitle(R.string.sbox_device_name);
        } else {
            setTitle(mTitle);
        }
        mWaveView = (DrawRingView) findViewById(R.id.sbox_pair_ring_img);
        mPairStart = (TextView) findViewById(R.id.sbox_pair_start);
        mPairError = (TextView) findViewById(R.id.sbox_pair_error);
        mWaveView.setRingColor(ThemeManager.getColor(R.color.comm_white));
        // setLayerType exists from API 11, so older systems skip the call.
        if (Build.VERSION.SDK_INT >= 11) {
            mWaveView.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        // The start button carries the admin permission level under the intercept tag id before
        // its click listener is set.
        mPairStart.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
        setOnClickListener(mPairStart);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        switch (v.getId()) {
            case R.id.sbox_pair_start:
                // Taps are ignored while a pairing runs, so the timer is not restarted and no
                // second bind is sent.
                if (!isPairing) {
                    isPairing = true;
                    showWaveAnim();
                    mDownTimer.start();
                    mPairError.setVisibility(View.GONE);
                    // 执行遥控器绑定
                    mSmartBoxSlave.startBindRemoter(mPairLine, BIND_TIME);
                }
                break;
            default:
                break;
        }
    }

    private void showWaveAnim() {
        mWaveView.startAnim();
    }

    private void cancalWaveAnim() {
        mWaveView.stopAnim();
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errId) {
        // Event 4 is registered in onCompatResume but needs no handling here.
        if (eventId == 4) {
            return;
        }
        switch (eventId) {
            // Failure path: resets the page for a retry, stops the timer and the animation, clears
            // isPairing, then shows the busy alert.
            case 1405:
                mPairStart.setText(R.string.sbox_repair);
                mPairError.setText(R.string.sbox_pair_failed);
                mPairError.setVisibility(View.VISIBLE);
                cancalWaveAnim();
                mDownTimer.cancel();
                isPairing = false;
                AlertToast.showAlert(SmartBoxPairFragment.this, ThemeManager.getString(R.string.sbox_pair_err_busy));
                break;
            case 1406:
                // This branch updates only the texts and shows an alert; the timer, the animation
                // and isPairing are not touched.
                mPairStart.setText(getString(R.string.sbox_repair));
                mPairError.setText(getString(R.string.sbox_pair_overtime));
                AlertToast.showAlert(SmartBoxPairFragment.this, ThemeManager.getString(R.string.sbox_pair_overtime));
                break;
            case 1407:
                // Success path: stops the countdown before finish so onFinish cannot fire on a
                // closed page, then shows the alert and closes.
                mDownTimer.cancel();
                cancalWaveAnim();
                AlertToast.showAlert(SmartBoxPairFragment.this, ThemeManager.getString(R.string.sbox_pair_success));
                finish();
                break;
            default:
                break;
        }
    }
}
