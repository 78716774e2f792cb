/*
 * Lets the user create a one-off temporary lock password. The user types the admin password, picks
 * a use count of 1 to 9 and a validity period in hours and minutes from wheel dialogs, and the
 * create button sends a random six-digit code to the device through McbBldLockSlave.setTempPwd.
 * The dialogs, refreshPageUi and the click handler all read and write the same count, hour and
 * minute fields. A zero return from setTempPwd shows a loading dialog that the user cannot cancel,
 * and it stays up until event 1755 arrives for this handle. A result of 1 closes this page and
 * opens McbBldLockShowPwdFragment with the code, count and end time; any other result shows a lock
 * error.
 */
package com.galmevo.bldlock.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.bldlock.R;
import com.galmevo.bldlock.data.ClibBldLockStat;
import com.galmevo.bldlock.data.McbBldLockInfo;
import com.galmevo.bldlock.dev.McbBldLockSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.OnDefaultDialogListener;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置临时密码页面
 */
public class McbBldLockSetPwdFragment extends BaseFragment implements KitEventHandler {
    /**
     * Starting use count, shown until the user picks another; the wheel offers 1 to MAX_TEMP_CNT.
     */
    private static final int DEFULT_TEMP_CNT = 2;// 支持开启临时密码次数
    /**
     * With DEFULT_TEMP_MIN this gives a default validity of 0 h 30 min, sent to the device as 1800
     * seconds.
     */
    private static final int DEFULT_TEMP_HOUR = 0;// 默认支持开启临时密码小时数
    private static final int DEFULT_TEMP_MIN = 30;// 默认支持开启临时密码分钟数
    private static final int MAX_TEMP_CNT = 9;// 最大支持开启临时密码次数 9次

    private LinearLayout mLinPwdCount;// 密码次数
    private LinearLayout mLinPwdPeriod;// 密码有效期
    private EditText mEdTempPwd;// 管理员密码
    private TextView mTxtPwdCount;// 密码次数
    private TextView mTxtPwdPeriod;// 有效期
    private Button mBtnCreatePwd;// 创建临时密码

    /**
     * Use count sent to the device and forwarded to the show page; the wheel keeps it within 1..9,
     * and its wheel index is this value minus one.
     */
    private int mRemainTempCnt = DEFULT_TEMP_CNT;
    private int hour = DEFULT_TEMP_HOUR;
    private int min = DEFULT_TEMP_MIN;

    private McbBldLockSlave mcbBldLockSlave;
    private ClibBldLockStat mStat;
    /**
     * Clock time at which the password expires, computed when create is pressed and passed on to
     * the show page to describe the deadline.
     */
    private int mEndTimeUtc;
    /**
     * Six-digit code generated on each create press; kept so the event handler can forward it to
     * the show page.
     */
    private String mPwd;
    private MsgDialogFragment mLoadingDialog;

    /**
     * Validity in seconds, passed to setTempPwd.
     */
    private int remainSec;

    /**
     * 显示临时密码设置页面的快捷接口
     *
     * @param hdl     设备句柄
     * @param context 上下文
     */
    public static void showThisPage(int hdl, Context context) {
        // Puts the device handle and the bf.k.st flag into the bundle before starting the fragment
        // in a SimpleActivity.
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", hdl);
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(context, McbBldLockSetPwdFragment.class.getName(), bundle);
    }

    @Override
    protected void initField() {
        setTitle(R.string.bldl_temp_pwd_set);
    }

    @Override
    protected boolean initDatas() {
        // Accepts only an McbBldLockSlave device that already has a lock status object; if either
        // check fails the method returns false.
        BaseDev baseDev = getBaseDev();
        if (baseDev instanceof McbBldLockSlave) {
            mcbBldLockSlave = (McbBldLockSlave) baseDev;
        } else {// 设备无效返回false
            return false;
        }
        if (mcbBldLockSlave != null) {
            mStat = mcbBldLockSlave.getClibBldLockStat();
        }

        return mStat != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bldl_layout_set_pwd);
    }

    @Override
    protected void initView() {
        mEdTempPwd = (EditText) findViewById(R.id.bldl_ed_pwd);
        mLinPwdCount = (LinearLayout) findViewById(R.id.bldl_lin_pwd_count);
        mLinPwdPeriod = (LinearLayout) findViewById(R.id.bldl_lin_pwd_period);
        mTxtPwdCount = (TextView) findViewById(R.id.bldl_txt_pwd_count);
        mTxtPwdPeriod = (TextView) findViewById(R.id.bldl_txt_pwd_period);
        mBtnCreatePwd = (Button) findViewById(R.id.bldl_btn_create_pwd);

        // Restricts the admin password field to number entry.
        mEdTempPwd.setInputType(InputType.TYPE_CLASS_NUMBER);
        setOnClickListener(mLinPwdCount, mLinPwdPeriod, mBtnCreatePwd);
        // Must run after the views are found, because it disables the create button and attaches a
        // watcher to the text field.
        setButtonEnableListener();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == mLinPwdCount) {// 密码次数
            setPwdCount();
        } else if (v == mLinPwdPeriod) {// 密码有效期
            setPwdPeriod();
        } else if (v == mBtnCreatePwd) {// 创建临时密码
            String pwd = mEdTempPwd.getText().toString();
            // Empty input gets a prompt toast instead of a request to the device.
            if (SysUtils.Text.isEmpty(pwd)) {
                AlertToast.showAlert(getString(R.string.bldl_input_admin_pwd));
            } else {
                // nextInt(10^6) gives 0 to 999999, and %06d pads the result to six digits, so 4271
                // becomes 004271 and leading zeros are kept.
                int random = new SecureRandom().nextInt((int) Math.pow(10, 6));
                mPwd = String.valueOf(SysUtils.Text.format("%06d", random));
                // The end time is the current clock plus the chosen period at the moment of
                // pressing, not when the device confirms.
                mEndTimeUtc = SysUtils.Time.getAddUtcTime(hour, min);
                // Example: 1 h 30 min gives 3600 + 1800 = 5400 seconds; the default 0 h 30 min
                // gives 1800.
                remainSec = hour * 3600 + min * 60;
                // A non-zero return is treated as failure and only a toast is shown; on zero the
                // result arrives later as event 1755, hence the loading dialog.
                if (mcbBldLockSlave.setTempPwd(pwd, mPwd, mRemainTempCnt, remainSec) != 0) {
                    AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
                } else {
                    showLaodingDialog();
                }
            }
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Fills both labels from the current fields, so before any choice they show the defaults
        // of 2 uses and 0 h 30 min.
        mTxtPwdCount.setText(String.format(getString(R.string.bldl_temp_pwd_count_unit), mRemainTempCnt));
        mTxtPwdPeriod.setText(String.format(getString(R.string.bldl_temp_pwd_period_desc), hour, min));

    }

    private void setButtonEnableListener() {
        // Starts disabled. afterTextChanged enables it only while the text length is within
        // PWD_LENGTH_MIN..PWD_LENGTH_MAX inclusive and disables it again on any edit outside that
        // range.
        mBtnCreatePwd.setEnabled(false);
        mEdTempPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean enable = false;
                if (s != null && s.length() >= ClibBldLockStat.PWD_LENGTH_MIN
                        && s.length() <= ClibBldLockStat.PWD_LENGTH_MAX) {
                    enable = true;
                }
                mBtnCreatePwd.setEnabled(enable);
            }
        });
    }

    /**
     * 设置密码次数
     */
    private void setPwdCount() {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                getString(R.string.bldl_temp_pwd_count), null);
        // The id 1 given here is the key later passed to getSelectedValue to read this wheel.
        final WheelDialogFragment.Item item = WheelDialogFragment.buildItem(1);
        final List<String> counts = new ArrayList<>(MAX_TEMP_CNT);
        for (int i = 1; i <= MAX_TEMP_CNT; i++) {
            counts.add(String.valueOf(i));
        }
        // The wheel lists 1..9, so the index is the count minus one: a count of 2 preselects index
        // 1.
        item.label(getString(R.string.bldl_temp_pwd_unit))
                .currentIndex(mRemainTempCnt - 1)
                .setDataSource(counts);
        dialogFragment.addItems(item);
        dialogFragment.setPositiveMsg(ThemeManager.getString(R.string.bsvw_comm_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the selected digit back into the count; cancelling leaves the count
                // unchanged.
                mRemainTempCnt = Integer.valueOf(dialogFragment.getSelectedValue(1));
                mTxtPwdCount.setText(String.format(getString(R.string.bldl_temp_pwd_count_unit), mRemainTempCnt));
            }

        });
        dialogFragment.setNegativeMsg(ThemeManager.getString(R.string.bsvw_comm_cancel), null);
        dialogFragment.show(this);
    }

    /**
     * 设置密码有效期
     */
    private void setPwdPeriod() {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                getString(R.string.bldl_temp_pwd_period), null);
        final WheelDialogFragment.Item item = WheelDialogFragment.buildItem(1);
        mEndTimeUtc = mEndTimeUtc == 0 ? SysUtils.Time.getUtcTime() : mEndTimeUtc;
        // The stored hour and minute are passed as wheel indexes to preselect them.
        item.label(ThemeManager.getString(R.string.fmwk_timeformat_hour))
                .currentIndex(hour)
                .setDataSource(UiUtils.TimeEnh.getHours(true));
        dialogFragment.addItems(item);
        // Ids 1 and 3 identify the hour and minute wheels, and the confirm handler reads them back
        // with the same ids.
        final WheelDialogFragment.Item item2 = WheelDialogFragment.buildItem(3);
        item2.label(ThemeManager.getString(R.string.fmwk_timeformat_min))
                .currentIndex(min)
                .setDataSource(UiUtils.TimeEnh.getMinutes(true));
        dialogFragment.addItems(item2);
        dialogFragment.setPositiveMsg(ThemeManager.getString(R.string.bsvw_comm_ok), new View.OnClickListener() {
            @SuppressLint("StringFormatMatches")
            @Override
            public void onClick(View v) {
                // Only confirm updates hour and min; the next create press uses the new values.
                hour = Integer.valueOf(dialogFragment.getSelectedValue(1));
                min = Integer.valueOf(dialogFragment.getSelectedValue(3));
                mTxtPwdPeriod.setText(String.format(getString(R.string.bldl_temp_pwd_period_desc), hour, min));
            }
        });
        dialogFragment.setNegativeMsg(ThemeManager.getString(R.string.bsvw_comm_cancel), null);
        dialogFragment.show(this);
    }

    /**
     * 显示加载进度对话框
     */
    private void showLaodingDialog() {
        // Built once and reused on every later create press.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.buildLoadingDialog(null, new OnDefaultDialogListener() {

            });
        }
        // Touch cancel is off, so the dialog stays up until the event handler dismisses it.
        mLoadingDialog.setTouchCancelEnable(false);
        mLoadingDialog.show(this);
    }

    /**
     * 取消显示加载进度对话框
     */
    private void dismissLoadingDialog() {
        // Skips dismiss when the dialog was never built or is not showing.
        if (mLoadingDialog != null && mLoadingDialog.isVisible()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Listens for event 1755 on this device's handle only, from the first resume until the
        // page is destroyed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1755);
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown so the dispatcher stops calling into this page.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        super.onDestroy();
    }

    @Override
    public void onKitEventReceived(int event, int hdl, int arg) {
        UiUtils.Dev.logKitEvent(this, event, hdl, arg);
        // Every result closes the loading dialog first, whether it succeeded or not.
        if (event == 1755) {
            dismissLoadingDialog();
            if (arg == 1) {
                // Finishes this page, then passes the stored code, count and end time to the show
                // page under that page's keys.
                finish();
                Bundle bundle = new Bundle();
                bundle.putString(McbBldLockShowPwdFragment.KEY_PWD, mPwd);
                bundle.putInt(McbBldLockShowPwdFragment.KEY_PWD_CNT, mRemainTempCnt);
                bundle.putInt(McbBldLockShowPwdFragment.KEY_PWD_END_TIME, mEndTimeUtc);
                McbBldLockShowPwdFragment.showThisPage(mHandle, getContext(), bundle);
            } else {
                // Any arg other than 1 is mapped by McbBldLockInfo.getLockErrCode to the failure
                // text, and the page stays open for another try.
                AlertToast.showFailedToast(McbBldLockInfo.getLockErrCode(arg));
            }
        }
    }

}
