/*
 * Lets an admin choose how long a temporary lock PIN is valid (hours and minutes, or unlimited)
 * and how many times it can be used, then sends a random six-digit PIN to the lock. Each of the
 * three wheels writes directly into mLastPin, which initDatas creates with defaults, so initDatas
 * must run before initView reads from it. updateTxtShow builds the summary text from that same
 * object. When ctrlSetPin accepts the request, the button is disabled and a wait dialog stays up
 * until a set-PIN OK or fail event arrives or a 15-second timeout fires. On success the page opens
 * the result page with mLastPin and closes itself.
 */
package com.galmevo.htllock.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.HtlLockEventMapper;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibHtlLockSetPin;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.view.custom.CustomWheelView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * 临时密码配置页
 */
public class HtlLockTempPwdFragment extends BaseFragment implements KitEventHandler {
    // 临时密码最大时间
    private final static int MAX_HOUR = 100;
    private final static int MIN_HOUR = 0;
    private final static int MAX_COUNT = 255;
    private final static int MIN_COUNT = 1;
    private final static int STEP_CONTINUE_TIMES = 5;
    /**
     * Step sizes for the count wheel, each used for STEP_CONTINUE_TIMES values before moving to
     * the next one; the last step keeps repeating.
     */
    private final static int[] STEP_COUNT = {1, 2, 3, 5, 10, 20};
    /**
     * 15 seconds to wait for the lock's reply before the wait dialog is dropped and a timeout
     * alert is shown.
     */
    private final static int DELAY_WAIT_MS = 15 * 1000;
    private TextView mTxtPeriod = null;
    private TextView mTxtCount = null;
    private CustomWheelView mCwvHour = null;
    private CustomWheelView mCwvMinute = null;
    private CustomWheelView mCwvCount = null;
    private Button mBtnGeneratePwd = null;
    private HtlLockSlave mHtlLockSlave = null;
    /**
     * Holds every current selection; it is sent to the lock and then handed to the result page.
     */
    private ClibHtlLockSetPin mLastPin = null;
    private List<String> mCountDataSource = new ArrayList<String>();
    private List<String> mHourDataSource = new ArrayList<String>();
    /**
     * Used only to post and cancel the wait-dialog timeout task.
     */
    private Handler mHandler = new Handler();
    /**
     * Non-null only while the wait dialog is showing; dismissTempPwdWaitDialog relies on this to
     * report whether it closed anything.
     */
    private MsgDialogFragment mWaitDialogFragment;
    /**
     * 显示临时密码页
     * @param fragment 目标上下文对象
     * @param handle 设备的 handle
     */
    public static void showThisPage(BaseFragment fragment, int handle) {
        Bundle data = new Bundle();
        data.putInt("bf.k.handle", handle);
        data.putBoolean("bf.k.st", true);
        // Plain start, not single-top as on the tab page, so each call pushes a new page.
        SimpleActivity.startFragment(fragment.getContext(), HtlLockTempPwdFragment.class, data);
    }

    @Override
    protected void initField() {
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.hlck_temp_pwd_set));
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof HtlLockSlave)) {
            return false;
        }
        mHtlLockSlave = (HtlLockSlave) dev;
        // Defaults: 60 minutes of validity and 2 uses, which the wheels show as their first
        // selection.
        mLastPin = new ClibHtlLockSetPin();
        //默认 60 分钟
        mLastPin.setRemainTime(60);
        // 默认 2 次
        mLastPin.setRemainCount((short) 2);
        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.hlck_fragment_temp_pwd);
    }

    @Override
    protected void initView() {
        mTxtCount = (TextView) findViewById(R.id.txt_temp_pwd_count);
        mTxtPeriod = (TextView) findViewById(R.id.txt_temp_pwd_period);
        mCwvHour = (CustomWheelView) findViewById(R.id.cwv_temp_pwd_hour);
        mCwvMinute = (CustomWheelView) findViewById(R.id.cwv_temp_pwd_minute);
        mCwvCount = (CustomWheelView) findViewById(R.id.cwv_temp_pwd_count);
        mBtnGeneratePwd = (Button) findViewById(R.id.btn_hlck_generate_pwd);

        // Shared styling is applied first; each wheel is then filled from mLastPin, so mLastPin
        // must already exist.
        initWheelView();
        initCountWheelView();
        initHourWheelView();
        initMinuteWheelView();
        setOnClickListener(mBtnGeneratePwd);
        // Tags the button with the ADMIN level under the permission-intercept id; generatePwd also
        // checks ADMIN before doing anything.
        mBtnGeneratePwd.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
    }

    private void initMinuteWheelView() {
        List<String> minutes = UiUtils.TimeEnh.getMinutes(false);
        mCwvMinute.setDisplayedValues(minutes.toArray(new String[minutes.size()]));
        mCwvMinute.setMaxValue(minutes.size() - 1);
        // setValue selects by position, so the stored minute is used directly as an index into the
        // minute list.
        mCwvMinute.setValue(mLastPin.getMinute());
        mCwvMinute.setItemLabel(ThemeManager.getString(R.string.fmwk_timeformat_min));
        mCwvMinute.setNormalLabelColor(ThemeManager.getColor(R.color.comm_white));
        mCwvMinute.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener() {
            @Override
            public void onValueChange(CustomWheelView picker, int value) {
                mLastPin.setMinute(value);
                updateTxtShow();
            }
        });
    }

    private void initHourWheelView() {
        mHourDataSource.clear();
        // Builds the entries "0" to "100" (101 entries), then puts the no-limit label at index
        // 101.
        for (int i = MIN_HOUR; i <= MAX_HOUR; i++) {
            mHourDataSource.add(String.valueOf(i));
        }
        mHourDataSource.add(getStringSafely(R.string.hlck_temp_pwd_no_limit));
        mCwvHour.setDisplayedValues(mHourDataSource.toArray(new String[mHourDataSource.size()]));
        mCwvHour.setMaxValue(mHourDataSource.size() - 1);
        // Selects the hour by its text rather than by index, which works because every hour text
        // equals its number.
        mCwvHour.setContentValue(String.valueOf(mLastPin.getHour()));
        mCwvHour.setItemLabel(ThemeManager.getString(R.string.fmwk_timeformat_hour));
        mCwvHour.setNormalLabelColor(ThemeManager.getColor(R.color.comm_white));
        mCwvHour.setContentValue(String.valueOf(mLastPin.getHour()));
        mCwvHour.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener() {
            @Override
            public void onValueChange(CustomWheelView picker, int value) {
                String content = picker.getContentValue();
                // The no-limit entry sets the remaining time to 0xFFFF (65535), hides the minute
                // wheel and clears the hour label. The guard makes this run only when switching
                // into no-limit, not on every scroll that ends there.
                if (ThemeManager.getString(R.string.hlck_temp_pwd_no_limit).equals(content)) {
                    if (mLastPin.getRemainTime() != 0xFFFF) {
                        mLastPin.setRemainTime(0xFFFF);
                        mCwvMinute.setVisibility(View.GONE);
                        mCwvHour.setItemLabel("");
                    }
                } else {
                    // Switching back from no-limit shows the minute wheel again, resets it to 0
                    // and restores the hour label before the new hour is stored. Integer.valueOf
                    // cannot fail here because every entry except the no-limit label is numeric.
                    if (mLastPin.getRemainTime() == 0xFFFF) {
                        mCwvMinute.setVisibility(View.VISIBLE);
                        mCwvMinute.setValue(0);
                        mCwvHour.setItemLabel(ThemeManager.getString(R.string.fmwk_timeformat_hour));
                        mLastPin.setMinute(0);
                    }
                    mLastPin.setHour(Integer.valueOf(content));
                }
                updateTxtShow();
            }
        });
    }

    private void initWheelView() {
        // Each item is 1.5 times the 22dp text size, for example 44px text and 66px rows on a
        // density-2 screen; all three wheels share this styling.
        int textSize = SysUtils.Dimen.dp2px(22);
        mCwvHour.setWheelStyle(true);
        mCwvHour.setWrapSelectorWheel(false);
        mCwvHour.setEnableItemOffset(true);
        mCwvHour.setWheelItemCount(5);
        mCwvHour.setNormalTextSize(textSize);
        mCwvHour.setItemHeight((int) (textSize * 1.5f));
        mCwvHour.setBackgroundColor(ThemeManager.getColor(R.color.comm_transparent));
        mCwvMinute.setWheelStyle(true);
        mCwvMinute.setWrapSelectorWheel(false);
        mCwvMinute.setEnableItemOffset(true);
        mCwvMinute.setWheelItemCount(5);
        mCwvMinute.setNormalTextSize(textSize);
        mCwvMinute.setItemHeight((int) (textSize * 1.5f));
        mCwvMinute.setBackgroundColor(ThemeManager.getColor(R.color.comm_transparent));
        mCwvCount.setWheelStyle(true);
        mCwvCount.setWrapSelectorWheel(false);
        mCwvCount.setEnableItemOffset(true);
        mCwvCount.setWheelItemCount(5);
        mCwvCount.setNormalTextSize(textSize);
        mCwvCount.setItemHeight((int) (textSize * 1.5f));
        mCwvCount.setBackgroundColor(ThemeManager.getColor(R.color.comm_transparent));
    }

    private void initCountWheelView() {
        mCountDataSource.clear();
        int count = 0;
        // 每 STEP_CONTINUE_TIMES 个值，切换到下一个步长
        int i = MIN_COUNT;
        int stepIndex = 0;
        int step = STEP_COUNT[stepIndex];
        // Trace: 1–5 with step 1, then the step becomes 2 (7–15), 3 (18–30), 5 (35–55), 10
        // (65–105) and 20 (125–245). The next value, 265, exceeds 255 and ends the loop, so 6
        // never appears and 245 is the largest number on the wheel.
        for (; i <= MAX_COUNT; i = i + step) {
            mCountDataSource.add(String.valueOf(i));
            ++count;
            if (count % STEP_CONTINUE_TIMES == 0 && stepIndex < STEP_COUNT.length - 1) {
                step = STEP_COUNT[++stepIndex];
            }
        }
        // The no-limit label goes last. Since 255 is not on the numeric list, the count 255 can
        // only mean no limit.
        mCountDataSource.add(getStringSafely(R.string.hlck_temp_pwd_no_limit));
        mCwvCount.setDisplayedValues(mCountDataSource.toArray(new String[mCountDataSource.size()]));
        mCwvCount.setMaxValue(mCountDataSource.size() - 1);
        // An unlimited count leaves the wheel at its default position, because no numeric entry
        // matches 255.
        if (mLastPin.getRemainCount() < 255) {
            mCwvCount.setContentValue(String.valueOf(mLastPin.getRemainCount()));
        }
        mCwvCount.setItemLabel(ThemeManager.getString(R.string.hlck_temp_pwd_time));
        mCwvCount.setMiddSignEnable(true);
        mCwvCount.setNormalLabelColor(ThemeManager.getColor(R.color.comm_white));
        mCwvCount.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener() {
            @Override
            public void onValueChange(CustomWheelView picker, int value) {
                String content = picker.getContentValue();
                try {
                    // As with the hour wheel, the no-limit choice stores 255 and clears the label
                    // only when switching into it; switching out of it restores the label before
                    // the parsed count is stored.
                    if (ThemeManager.getString(R.string.hlck_temp_pwd_no_limit).equals(content)) {
                        if (mLastPin.getRemainCount() != 255) {
                            mLastPin.setRemainCount((short) 255);
                            mCwvCount.setItemLabel("");
                        }
                    } else {
                        if (mLastPin.getRemainCount() == 0xFF) {
                            mCwvCount.setItemLabel(ThemeManager.getString(R.string.hlck_temp_pwd_time));
                        }
                        mLastPin.setRemainCount(Short.valueOf(content));
                    }
                    updateTxtShow();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // While waiting for the lock, the first back press only closes the wait dialog; the next
        // one leaves the page.
        if (dismissTempPwdWaitDialog()) {
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * 关闭密码等待框
     * @return true: 有 dialog 被关闭
     */
    private boolean dismissTempPwdWaitDialog() {
        // Cancels the pending timeout first, so it cannot fire after a reply has already closed
        // the dialog.
        mHandler.removeCallbacks(mDelayDialogTask);
        if (mWaitDialogFragment != null) {
            mWaitDialogFragment.dismiss();
            mWaitDialogFragment = null;
            // Re-enables the button only when a dialog was actually showing, and returns true in
            // that case.
            mBtnGeneratePwd.setEnabled(true);
            return true;
        }
        return false;
    }
    
    private Runnable mDelayDialogTask = new Runnable() {
        @Override
        public void run() {
            // Runs after DELAY_WAIT_MS with no reply. The button is re-enabled here as well,
            // because the dismiss call re-enables it only when the dialog is still showing.
            dismissTempPwdWaitDialog();
            // 按钮恢复
            mBtnGeneratePwd.setEnabled(true);
            showAlert(ThemeManager.getString(R.string.hlck_generate_pwd_timeout));
        }
    };
    
    private void showTempPwdWaitDialog() {
        mWaitDialogFragment =  DialogFactory.buildLoadingDialog(
                ThemeManager.getString(R.string.hlck_generating_pwd), null);
        // Neither touching outside nor the system cancel closes the dialog; only onBackPressed, a
        // reply event, the timeout or pausing the page closes it.
        mWaitDialogFragment.setTouchCancelEnable(false);
        mWaitDialogFragment.setCancelable(false);
        mWaitDialogFragment.setStyle((byte) 2);
        mWaitDialogFragment.setViewHzMode(false);
        mWaitDialogFragment.show(this);
        // 指定时间后消失
        mHandler.postDelayed(mDelayDialogTask, DELAY_WAIT_MS);
    }

    private void updateTxtShow() {
        // 刷新次数
        if (mLastPin.getRemainCount() >= 246) {
            mTxtCount.setText(ThemeManager.getString(R.string.hlck_temp_pwd_no_limit));
        } else {
            mTxtCount.setText((int) mLastPin.getRemainCount()
                    + ThemeManager.getString(R.string.hlck_temp_pwd_time));
        }
        // 时间
        if (mLastPin.getRemainTime() >= 6060) {
            mTxtPeriod.setText(ThemeManager.getString(R.string.hlck_temp_pwd_no_limit));
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(ThemeManager.getString(R.string.hlck_temp_pwd_period_pre));
            // The hour part is left out when it is 0: hour 0 and minute 30 show the prefix, "30"
            // and the minute label, while hour 2 and minute 5 show both parts.
            if (mLastPin.getHour() != 0) {
                builder.append(mLastPin.getHour());
                builder.append(ThemeManager.getString(R.string.fmwk_timeformat_hour));
            }
            builder.append(mLastPin.getMinute());
            builder.append(ThemeManager.getString(R.string.hlck_temp_pwd_period_minute));
            mTxtPeriod.setText(builder.toString());
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkDevOffline(mHtlLockSlave);
        updateTxtShow();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Listens to two event ranges for this lock and to the 0–99 range for its master device;
        // all of them are dropped again in onCompatPause.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1100, 1199);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHtlLockSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // Pausing also closes the wait dialog and cancels the timeout, so a reply that arrives
        // while paused is not handled by this page.
        dismissTempPwdWaitDialog();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.btn_hlck_generate_pwd) {
            generatePwd();
        }
    }

    /**
     * 产生临时密码
     */
    private void generatePwd() {
        // 权限拦截
        if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
            return;
        }

        // A remaining time of zero is refused before any PIN is generated.
        if (mLastPin.getRemainTime() == 0) {
            showAlert(ThemeManager.getString(R.string.hlck_temp_pwd_no_time));
            return;
        }
        // 产生 6 位随机数, 不足 6 位前面补 0
        int rand = new SecureRandom().nextInt(1000000);
        mLastPin.setPassword(SysUtils.Text.format("%06d", rand));
        // A return value of 0 means the request was accepted and a reply event is expected; any
        // other value is reported as a failure immediately, with no wait dialog.
        if (mHtlLockSlave.ctrlSetPin(mLastPin) == 0) {
            // 等待设备响应期间，不可重复点击
            mBtnGeneratePwd.setEnabled(false);
            showTempPwdWaitDialog();
        } else {
            showAlert(ThemeManager.getString(R.string.hlck_generate_pwd_fail));
        }
    }

    @Override
    public void onKitEventReceived(int event, int handle, int error) {
        UiUtils.Dev.logKitEvent(this, event, handle, error);
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
                // Events 1 to 4 only trigger an online check of the device.
                checkDevOffline();
                break;
            case HtlLockEventMapper.HTL_SET_PIN_OK:
                dismissTempPwdWaitDialog();
                // 恢复按钮
                showAlert(ThemeManager.getString(R.string.hlck_generate_pwd_succ));
                // The button is enabled here even when no dialog was showing, for example after
                // the timeout has already fired.
                mBtnGeneratePwd.setEnabled(true);
                // 跳转到密码结果页
                HtlLockTempPwdResultFragment.showThisPage(this, mHandle, mLastPin);
                finish();
                break;
            case HtlLockEventMapper.HTL_SET_PIN_FAIL:
                dismissTempPwdWaitDialog();
                // 恢复按钮
                showAlert(ThemeManager.getString(R.string.hlck_generate_pwd_fail));
                mBtnGeneratePwd.setEnabled(true);
                break;
        }
    }
}
