/*
 * Runs a device-add screen: a serial and password, typed or supplied by a scan, are passed to the
 * shared API factory's addDev, and kit events for that device then decide whether the add
 * succeeded or is rolled back. mIsHandling marks an add in flight, mLoginDevSn holds the target
 * serial, and mSuccDev holds the device from the first success report. One Handler carries two
 * competing tasks: a timeout that deletes the pending device and closes the page, and a
 * post-success check that may open the control page before closing. onStop clears that Handler, so
 * onStart re-posts whichever task was pending.
 */
package com.galmevo.base.cmpg;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.ProbeDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 模板化添加设备界面
 *
 */
public class CmpgAddDevFragment extends BaseFragment implements KitEventHandler {
    /**
     * 扫描到的设备 sn
     */
    public static final String KEY_SCAN_SN = "add.dev.scan.sn";

    /**
     * 添加设备默认密码
     */
    public static final String DEF_PASSWORD = "123456";
    /**
     * 默认超时时间
     */
    public static final long DEF_OVER_TIME = 30000L;

    /**
     * Delay in milliseconds between the first success report and mDelayCheckTask; onStart uses it
     * again when it re-posts the check.
     */
    private static final int WAIT_DEV_VER_DELAY = 1000;

    private EditText mEdtName = null;
    private EditText mEdtPwd = null;
    private Button mBtnAdd = null;

    /**
     * 扫描到的设备 sn
     */
    protected long mScanSn = 0;
    /**
     * 当前添加的设备sn
     */
    protected long mLoginDevSn = 0;
    /**
     * 是否正在处理添加操作
     */
    protected boolean mIsHandling = false;
    /**
     * 是否是处理添加联动局域网设备
     */
    protected boolean mAddProbeDev = false;

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initField() {
        // A value of 0 means no scanned serial, which handleScanDev treats as manual entry.
        mScanSn = mExtra.getLong(KEY_SCAN_SN);
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_comm_add_device));
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_cmpg_add_dev);
    }

    @Override
    protected void initView() {
        mEdtName = (EditText) findViewById(R.id.edt_add_dev_sn_or_name);
        mEdtPwd = (EditText) findViewById(R.id.edt_add_dev_pwd);
        mBtnAdd = (Button) findViewById(R.id.btn_add_dev_add);

        // Button clicks reach baseViewOnClickListerCallBack, which runs the same OnClickLogin path
        // as the keyboard action below.
        setOnClickListener(mBtnAdd);

        //软键盘设置为“登录”,点击登录
        mEdtPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the GO action from the password field submits, and returning true consumes
                // it; any other action falls through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    UiUtils.View.tryHideSoftInput(getContext(), mBtnAdd);
                    OnClickLogin();
                    return true;
                }
                return false;
            }
        });

        // Each field gets its own EmptyTextWatcher, and each instance checks both fields, so an
        // edit in either one updates the button.
        mEdtName.addTextChangedListener(new EmptyTextWatcher());
        mEdtPwd.addTextChangedListener(new EmptyTextWatcher());

        // Sn 格式化
        mEdtName.addTextChangedListener(new SnTextWatcher(mEdtName));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with unRegisterEvent in onStop, so kit events only arrive while the fragment is
        // started.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);

        // 恢复 onStop 时移除的任务
        if (mIsHandling) {
            // onStop removed every Handler callback, so an add in progress is resumed here: the
            // check task if a success was already seen, otherwise a new full 30000 ms timeout
            // rather than the time that was left.
            if (mSuccDev != null) {
                mHandler.postDelayed(mDelayCheckTask, WAIT_DEV_VER_DELAY);
            } else {
                mHandler.postDelayed(mOverTimeTask, DEF_OVER_TIME);
            }
        }

        // Runs on every start, not only the first, so a scanned serial is written into the fields
        // again each time.
        handleScanDev();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        OnClickLogin();
    }

    @Override
    public void onStop() {
        super.onStop();

        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // A null token removes all pending callbacks and messages, so both the timeout and the
        // check task are dropped.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int error) {
        UiUtils.Dev.logKitEvent(this, event, handle, error);
        // Returns early while no add is in flight, or when the handle belongs to a known Wi-Fi
        // device whose serial is not the target.
        if (ignoreKitEvent(handle)) {
            return;
        }

        switch (event) {
            // Only for a normal add: events 9 and 4 look up the device by handle and count as
            // success if it is logged in, or if its last error is -14 or 0 even when it is not.
            case 9:
            case 4:
                if (!mAddProbeDev) {
                    WifiDev addDev = getAddWifiDev(handle);
                    if (addDev != null && addDev.getSn() == mLoginDevSn) {
                        int lastCode = addDev.getLastError();
                        if (addDev.isLogin()) {
                            doSuccessAction(addDev);
                        } else if (lastCode == -14
                                || lastCode == 0) {
                            // 未登录时, 这两种错误码也算添加成功
                            doSuccessAction(addDev);
                        }
                    }
                }
                break;
            // Event 1 ends a probe add with a delete, an alert and finish. Otherwise the device is
            // looked up by target serial, then by handle; with no device, the pending add is
            // deleted and the page reset, and for the target device, errors -14 and -18 count as
            // success while any other error alerts and resets.
            case 1:
                if (mAddProbeDev) {
                    // 局域网设备操作失败
                    delAddedDev();
                    showAlert(ThemeManager.getString(R.string.bsvw_add_lan_dev_fail));
                    finish();
                } else {
                    WifiDev addDev = getAddWifiDev(mLoginDevSn);
                    if (addDev == null) {
                        addDev = getAddWifiDev(handle);
                    }

                    if (addDev == null) {
                        delAddedDev();
                        // Must follow delAddedDev, because setPageEnable zeroes mLoginDevSn, and
                        // delAddedDev skips the delete when that serial is 0.
                        setPageEnable();
                    } else if (addDev.getSn() == mLoginDevSn) {
                        if (error == -14
                                || error == -18) {
                            // 这两种错误码视为添加成功
                            doSuccessAction(addDev);
                        } else
                            // 登陆失败
                        {
                            showAlert(ThemeManager.getString(R.string.bsvw_add_lan_dev_fail));
                            setPageEnable();
                        }
                    }
                }
                break;
            case 2:
                // 更新保存的设备
                WifiDev dev1 = getAddWifiDev(mLoginDevSn);
                // Events 2 and 3 look up the device by target serial rather than by handle, and
                // count as success only when it is logged in.
                if (dev1 != null && dev1.isLogin()) {
                    doSuccessAction(dev1);
                }
                break;
            case 3:
                // 更新保存的设备
                WifiDev dev2 = getAddWifiDev(mLoginDevSn);
                if (dev2 != null && dev2.isLogin()) {
                    doSuccessAction(dev2);
                }
                break;
            case 17:
                // Event 17 resets the page so a new add can be started; it does not delete the
                // pending device.
                setPageEnable();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Drops the timeout so it cannot delete the device or call finish after destruction.
        mHandler.removeCallbacks(mOverTimeTask);
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Leaving during an add deletes the pending device instead of leaving it half added.
        if (mIsHandling) {
            // 取消当前添加设备
            delAddedDev();
        }
        return super.onBackPressed();
    }

    /**
     * 获取要添加的设备对象
     *
     * @param sn 设备 sn
     * @return 设备对象, 非Wifi设备返回 null
     */
    @Nullable
    protected WifiDev getAddWifiDev(long sn) {
        // sApiFactory.getDev is overloaded, so the long argument here selects lookup by serial and
        // the int overload below selects lookup by handle; passing mLoginDevSn (a long) always
        // takes the serial path.
        BaseDev dev = UiShareData.sApiFactory.getDev(sn);
        if (dev instanceof WifiDev) {
            return (WifiDev) dev;
        }
        return null;
    }

    /**
     * 获取要添加的设备对象
     *
     * @param handle 设备句柄
     * @return 设备对象, 非Wifi设备返回 null
     */
    @Nullable
    protected WifiDev getAddWifiDev(int handle) {
        BaseDev dev = UiShareData.sApiFactory.getDev(handle);
        if (dev instanceof WifiDev) {
            return (WifiDev) dev;
        }
        return null;
    }

    private void OnClickLogin() {
        // A second tap while an add is pending only repeats the in-progress alert.
        if (mIsHandling) {
            showAlert(ThemeManager.getString(R.string.bsvw_add_dev_login));
            return;
        }

        String sn = mEdtName.getText().toString();
        if (!BsLogicUtils.Business.isValidSn(sn)) {
            showAlert(ThemeManager.getString(R.string.bsvw_add_dev_input_sn));
            return;
        }
        String pwd = mEdtPwd.getText().toString();
        if (SysUtils.Text.isEmpty(pwd)) {
            showAlert(ThemeManager.getString(R.string.bsvw_add_dev_input_pwd));
            return;
        }

        // 去掉 sn 格式化时插入的空格
        sn = sn.replaceAll(" ", "");
        // The spaces inserted by SnTextWatcher are stripped first, so "1234 5678 9012" is parsed
        // as 123456789012.
        mLoginDevSn = Long.valueOf(sn);
        doLoginAction(mLoginDevSn, pwd);
        UiUtils.View.tryHideSoftInput(getContext(), mEdtPwd);
    }

    private void doLoginAction(long loginsn, String password) {
        // Two duplicate checks: a Wi-Fi device with this serial gives the "exists" alert, and any
        // other device with it, which the Wi-Fi lookup returns as null, gives the "exists in home"
        // alert.
        final WifiDev addDev = getAddWifiDev(loginsn);
        if (addDev != null) {
            mIsHandling = false;
            showAlert(ThemeManager.getString(R.string.bsvw_add_dev_exist));
            return;
        }

        BaseDev homeDev = UiShareData.sApiFactory.getDev(loginsn);
        if (homeDev != null) {
            mIsHandling = false;
            showAlert(ThemeManager.getString(R.string.bsvw_add_dev_exist_in_home));
            return;
        }
        // A return value of 0 starts the add: it arms the timeout, marks the add in flight and
        // clears mSuccDev so the next success report schedules the check. Any other value only
        // shows the failure alert and schedules nothing.
        if (UiShareData.sApiFactory.addDev(loginsn, password) == 0) {
            mHandler.postDelayed(mOverTimeTask, DEF_OVER_TIME);
            showAlert(ThemeManager.getString(R.string.bsvw_add_dev_login));
            mIsHandling = true;
            mSuccDev = null;
        } else {
            showAlert(ThemeManager.getString(R.string.bsvw_add_dev_login_failure));
        }
    }

    private WifiDev mSuccDev;

    protected void doSuccessAction(@NonNull WifiDev dev) {
        // Success reports after the first one only replace the stored device, so the check task is
        // scheduled once per add.
        if (mSuccDev != null) {
            mSuccDev = dev;
            return;
        }

        mSuccDev = dev;
        // 登陆成功后, 延时再检测设备
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(mDelayCheckTask, WAIT_DEV_VER_DELAY);

        showAlert(ThemeManager.getString(R.string.bsvw_add_dev_login_success));
    }

    /**
     * 判断是否需要忽略当前收到的消息
     *
     * @param handle 目标设备句柄
     * @return true 忽略, false 不忽略
     */
    protected boolean ignoreKitEvent(int handle) {
        // 当前不用处理状态
        if (!mIsHandling) return true;
        // 不是当前的目标设备
        WifiDev addDev = getAddWifiDev(handle);
        // A handle with no Wi-Fi device behind it gives null here and the event is still handled;
        // only a known device with a different serial is ignored.
        return addDev != null && addDev.getSn() != mLoginDevSn;
    }

    /**
     * 延时检测任务: 登录成功后延时检查设备状态, 再决定是否跳转到控制界面
     */
    private Handler mHandler = new Handler();
    private Runnable mDelayCheckTask = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(mOverTimeTask);
            // The device is fetched again by its stored handle so the check reads current state
            // rather than the object from the event.
            WifiDev newDev = getAddWifiDev(mSuccDev.getHandle());
            if (newDev != null) {
                mSuccDev = newDev;
                // 设备版本过低时跳转到控制界面
                if (mSuccDev.isDevVersionLow()) {
                    if (mSuccDev.isOnline() && mSuccDev.checkDataValid()) {
                        mSuccDev.gotoControlPage(CmpgAddDevFragment.this, true);
                    } else {
                        // 设备数据尚未就绪
                        AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_add_lan_dev_obtain_data));
                    }
                }
            }
            // The page closes in every case: device missing, version not low, control page opened,
            // or data not ready.
            finish();
        }
    };

    /**
     * 添加失败
     */
    private Runnable mOverTimeTask = new Runnable() {
        @Override
        public void run() {
            // 添加失败, 取消设备添加指令
            delAddedDev();
            // Fires DEF_OVER_TIME after addDev succeeded unless a success report or setPageEnable
            // removed it first; it deletes the pending device and then closes the page.
            showAlert(ThemeManager.getString(R.string.bsvw_add_lan_dev_fail));
            mIsHandling = false;
            finish();
        }
    };

    protected boolean delAddedDev() {
        // A serial of 0 means there is nothing to delete. Otherwise mIsHandling is cleared before
        // the delete, and the result is true only when delDev returns 0.
        if (mLoginDevSn != 0) {
            mIsHandling = false;
            return UiShareData.sApiFactory.delDev(mLoginDevSn) == 0;
        } else {
            return false;
        }
    }

    protected void setPageEnable() {
        // Zeroes the target and clears the flag so a new add can start; it removes the timeout but
        // not a pending check task.
        mLoginDevSn = 0;
        mIsHandling = false;
        mBtnAdd.setEnabled(true);
        mHandler.removeCallbacks(mOverTimeTask);
    }

    private class EmptyTextWatcher extends DefaultTextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);

            // While an add is pending, inserting characters (count > 0) clears mIsHandling and
            // pure deletions keep it; programmatic setText calls also pass through here.
            if (mIsHandling) {
                mIsHandling = count <= 0;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button stays enabled only while both the serial and the password fields are
            // non-empty.
            if (TextUtils.isEmpty(mEdtName.getText())
                    || TextUtils.isEmpty(mEdtPwd.getText())) {
                mBtnAdd.setEnabled(false);
            } else {
                mBtnAdd.setEnabled(true);
            }
        }
    }

    /**
     * 当前是否正在添加联动局域网设备
     */
    private boolean isAddLinkageLanDev() {
        // True only when the probe list holds the scanned serial and that entry supports linkage
        // with a home id of 0; the first entry matching the serial decides the result.
        List<ProbeDev> probeDevs = UiShareData.sApiFactory.getProbeDevs();
        if (SysUtils.Arrays.isEmpty(probeDevs)) {
            return false;
        }

        for (ProbeDev dev : probeDevs) {
            if (dev.getSn() == mScanSn) {
                return dev.isSupportLnkg() && dev.getHomeId() == 0;
            }
        }
        return false;
    }

    private void handleScanDev() {
        if (mScanSn != 0) {
            // setText fires the watchers, so a scanned serial is grouped into fours just like
            // typed input.
            mEdtName.setText(String.valueOf(mScanSn));
            mEdtName.setEnabled(false);

            if (isAddLinkageLanDev()) {
                // For a linkage LAN device the default password is filled in, the password field
                // and button are hidden, and the add is submitted at once; mAddProbeDev switches
                // onKitEventReceived to the probe branches.
                mLoginDevSn = mScanSn;
                mEdtPwd.setText(DEF_PASSWORD);
                mEdtPwd.setVisibility(View.INVISIBLE);
                mBtnAdd.setVisibility(View.INVISIBLE);
                mAddProbeDev = true;
                OnClickLogin();
                return;
            }

            mEdtPwd.requestFocus();
            UiUtils.View.tryShowSoftInput(getContext(), mEdtPwd, 500);
        } else {
            mEdtName.setEnabled(true);
            mEdtName.requestFocus();
        }
    }

    public static void showThisPage(Context context, Bundle extra) {
        // A null extra is replaced by an empty Bundle, so the fragment always starts with one.
        extra = extra == null ? new Bundle() : extra;
        SimpleActivity.startFragment(context, CmpgAddDevFragment.class, extra);
    }

    private static class SnTextWatcher extends DefaultTextWatcher {
        private EditText mEditText;
        private int beforeTextLength = 0;
        private int onTextLength = 0;
        private boolean isChanged = false;
        private int location = 0;    // 记录光标的位置
        private char[] tempChar;
        private StringBuffer buffer = new StringBuffer();
        /**
         * Number of spaces in the text before the current edit, compared later to decide how far
         * the cursor moves.
         */
        private int konggeNumberB = 0;

        private SnTextWatcher(EditText editText) {
            this.mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records the length and space count of the text before the edit, and clears the
            // buffer so onTextChanged can refill it with the new text.
            beforeTextLength = s.length();
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            konggeNumberB = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    konggeNumberB++;
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextLength = s.length();
            buffer.append(s.toString());
            // A formatting pass is armed only when the length changed, the text is longer than 3
            // characters and no pass is running. The setText inside afterTextChanged comes back
            // through here with isChanged still true, which resets it to false, so the nested call
            // does not reformat again.
            if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged) {
                isChanged = true;
                return;
            }
            isChanged = false;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isChanged) {
                int selEndIndex = mEditText.getSelectionEnd();
                location = selEndIndex;
                int index = 0;
                // Removes every space; the index only advances when it keeps a character, so runs
                // of spaces are all removed.
                while (index < buffer.length()) {
                    if (buffer.charAt(index) == ' ') {
                        buffer.deleteCharAt(index);
                    } else {
                        index++;
                    }
                }
                int konggeNumberC = 0;
                // Spaces go in at indexes 4, 9, 14 and 19 as the buffer grows, which gives groups
                // of four: "123456789" becomes "1234 5678 9".
                for (int i = 0; i < buffer.length(); i++) {
                    if ((i == 4) || (i == 9) || (i == 14) || (i == 19)) {
                        konggeNumberC++;
                        buffer.insert(i, ' ');
                    }
                }
                // The cursor moves right by the number of new spaces: typing a fifth digit after
                // "1234" gives "1234 5", so it moves from 5 to 6; it is not moved left when spaces
                // decrease.
                if (konggeNumberC > konggeNumberB) {
                    location += (konggeNumberC - konggeNumberB);
                }

                tempChar = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), tempChar, 0);
                String str = buffer.toString();
                // Clamps the cursor to the new text, because the space adjustment can push it past
                // the end.
                if (location > str.length()) {
                    location = str.length();
                } else if (location < 0) {
                    location = 0;
                }
                // Replacing the text triggers every watcher on the field again, EmptyTextWatcher
                // included, before the cursor is restored.
                mEditText.setText(str);
                Editable et = mEditText.getText();
                Selection.setSelection(et, location);
                isChanged = false;
            }
        }
    }
}
