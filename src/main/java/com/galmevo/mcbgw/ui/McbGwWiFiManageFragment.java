/*
 * Lets the user set the SSID and password the gateway should join, and shows its connection
 * progress. initDatas resolves the device, asks it to query fresh state, and caches the gateway's
 * Wi-Fi state byte. refreshPageUi fills the inputs from the stored AP settings, or the phone's
 * current SSID, and then renders the cached state through initConfigStat. State 2 starts a
 * 60-second countdown that updates the status text each tick, and its expiry is shown as the
 * failure state 5. The config button validates the input and skips a resend of the settings
 * already connected. It asks for confirmation on an empty password, then sends the reset command
 * only for admin users. Type 4 kit events re-read and re-render the state.
 */
package com.galmevo.mcbgw.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibMcbGw;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDevStatNetwork;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 设备WiFi管理界面
 */
public class McbGwWiFiManageFragment extends BaseFragment implements KitEventHandler{
    /**
     * Set in initDatas; refreshPageUi and onClickConfig use it without a null check, so initDatas
     * must have succeeded first.
     */
    private BaseDev             mBaseDev       = null;
    // 设备当前的WiFi连网状态
    private byte                mCurWiFiState  = 0;
    // SSID输入框
    private ClearableLinedEditText         mEdtSSID       = null;
    // 密码输入框
    private ClearableLinedEditText         mEdtPwd        = null;
    // 连网状态文本描述
    private TextView            mTxtState      = null;
    // 连网配置按钮
    private Button              mBtnConfig     = null;
    // 连网倒计时
    private CountDownTimer      mCtnDownTimer  = null;
    // 默认连网配置时间
    private static final int            DEF_CONFIG_TIME = 60;
    /**
     * Seconds left in the countdown, decremented once per tick and reset to DEF_CONFIG_TIME on
     * start and finish.
     */
    private int                 mCntDownTime   = DEF_CONFIG_TIME;
    // 倒计时描述文本
    private String              mCntDownDesc   = null;

    @Override
    protected void initField() {
        // 设置标题
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_wifi_manage));
        mCntDownDesc = ThemeManager.getString(R.string.mbgw_wifi_stat_connecting);
    }

    @Override
    protected boolean initDatas() {
        mBaseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (null == mBaseDev || !(mBaseDev instanceof McbGwDev)) {
            return false;
        }
        mBaseDev.queryStateInfo();
        //获取网关信息
        ClibMcbGw devData = ((McbGwDev) mBaseDev).getMcbGwData();
        if (devData != null) {
            mCurWiFiState = devData.getWiFiState();
        }

        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_wifi_manage);
    }

    /**
     * 启动连网倒计时
     */
    private void startCountDownTimer() {
        // Cancels any running timer first, so only one countdown updates the status text at a
        // time.
        stopCountDownTimer();
        mCntDownTime = DEF_CONFIG_TIME;
        // 60 s total with 1 s ticks. Each tick shows the decremented counter, so the first tick
        // displays 59.
        mCtnDownTimer = new CountDownTimer(mCntDownTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mCntDownTime--;
                mTxtState.setText(SysUtils.Text.format(mCntDownDesc, mCntDownTime));

            }

            @Override
            public void onFinish() {
                // A countdown that expires without a new state is treated as failure 5. This
                // re-enables the button with the re-config label.
                mCurWiFiState = 5;
                initConfigStat(mCurWiFiState);
                mCntDownTime = DEF_CONFIG_TIME;
            }
        };
        mCtnDownTimer.start();
    }

    /**
     * 停止连网倒计时
     */
    private void stopCountDownTimer() {
        if (mCtnDownTimer != null) {
            mCtnDownTimer.cancel();
            mCtnDownTimer = null;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Both stay empty when the device has no state info or network state yet.
        String ssid = "";
        String pwd = "";
        // 1.取得AP网络的SSID和密码
        DevStateInfo sateInfo = mBaseDev.getStateInfo();
        if (null != sateInfo) {
            ClibDevStatNetwork state = sateInfo.getNetworkState();
            if (null != state) {
                ssid = state.getApSsid();
                pwd = state.getApPwd();
            }
        }

        // 2.当前设备未设置过WiFi,SSID默认设置为系统连网的WiFi
        if (SysUtils.Text.isEmpty(ssid)) {
            // Falls back to the SSID the phone is currently connected to.
            ssid = SysUtils.Net.getWiFiSSID();
        }
        // 3.初始化编辑框数据
        mEdtSSID.setInputText(SysUtils.Text.stringNotNull(ssid));
        mEdtPwd.setInputText(SysUtils.Text.stringNotNull(pwd));

        // 4.初始化连网状态和相关描述
        initConfigStat(mCurWiFiState);
        // 5.SSID为空, 默认弹出SSID编辑框
        showSoftwareInput();
    }

    /**
     * 弹出软键盘
     */
    private void showSoftwareInput() {
        // Focuses the SSID input when it is empty, otherwise the password input.
        boolean showSSID = SysUtils.Text.isEmpty(mEdtSSID.getInputText());
        EditText firstView = showSSID ? mEdtSSID.getInputEditView() : mEdtPwd.getInputEditView();
        UiUtils.View.tryShowSoftInput(getContext(), firstView, 500);
    }

    /**
     * 初始化配置状态和相关描述
     */
    private void initConfigStat(int state) {
        // Every render cancels the countdown, so a repeated state 2 restarts it from 60.
        stopCountDownTimer(); // 先停止倒计时

        // States 2 and unknown values leave this empty, clearing the text; for state 2 the
        // countdown ticks fill it afterwards.
        String desc = "";
        switch (state) {
            case 0://从未配置
                desc = ThemeManager.getString(R.string.mbgw_wifi_stat_no_config);
                // States 0, 1, 4 and 5 enable the button; states 2 and 3 leave it as it was, which
                // after a successful send is disabled.
                mBtnConfig.setEnabled(true);
                break;
            case 2:
                startCountDownTimer(); // 配置状态需要启动倒计时
                break;
            case 3:
                desc = ThemeManager.getString(R.string.mbgw_wifi_stat_getting_ip);
                break;
            case 1://本地连接已连上
                // Only states 1, 4 and 5 change the label; state 0 keeps the label from the
                // layout.
                mBtnConfig.setText(ThemeManager.getString(R.string.mbgw_wifi_manage_config));
                desc = ThemeManager.getString(R.string.mbgw_wifi_stat_connected);
                mBtnConfig.setEnabled(true);
                break;
            case 5://连网失败
                desc = ThemeManager.getString(R.string.mbgw_wifi_stat_connect_err);
                mBtnConfig.setEnabled(true);
                mBtnConfig.setText(ThemeManager.getString(R.string.mbgw_wifi_manage_re_config));
                break;
            case 4:
                desc = ThemeManager.getString(R.string.mbgw_wifi_stat_uplink_err);
                mBtnConfig.setEnabled(true);
                mBtnConfig.setText(ThemeManager.getString(R.string.mbgw_wifi_manage_re_config));
                break;
        }
        mTxtState.setText(desc);
    }

    @Override
    protected void initView() {
        mEdtSSID = (ClearableLinedEditText) findViewById(R.id.edt_wifi_manage_ssid);
        mEdtPwd = (ClearableLinedEditText) findViewById(R.id.edt_wifi_manage_pwd);
        mTxtState = (TextView) findViewById(R.id.txt_wifi_manage_state);
        mBtnConfig = (Button) findViewById(R.id.btn_wifi_manage_config);

        //根据主题, 初始化编辑框控件
        setOnClickListener(mBtnConfig);
        mEdtSSID.setColorInputHint(ThemeManager.getColor(R.color.comm_white_40));
        mEdtSSID.setShowLenLimit(false);
        mEdtSSID.setLimitInputLength(false);
        mEdtSSID.setHint(ThemeManager.getString(R.string.common_ssid));
        // Any edit switches the input text to the normal white colour.
        mEdtSSID.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onChanged(String oldText, String newText) {
                mEdtSSID.setColorInput(ThemeManager.getColor(R.color.comm_white));
            }
        });
        mEdtPwd.setColorInputHint(ThemeManager.getColor(R.color.comm_white_40));
        mEdtPwd.setShowLenLimit(false);
        mEdtPwd.setLimitInputLength(false);
        mEdtPwd.setHint(ThemeManager.getString(R.string.common_ssid));
        mEdtPwd.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onChanged(String oldText, String newText) {
                mEdtPwd.setColorInput(ThemeManager.getColor(R.color.comm_white));
            }
        });
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // Registers for this device's handle only; unregistered in onCompatPause.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The countdown is not stopped on pause, only here, so it can still update the status text
        // while the page is paused.
        stopCountDownTimer(); // 必须停止连网倒计时
    }

    @Override
    public void onKitEventReceived(int eventType, int handle, int eventId) {
        UiUtils.Dev.logKitEvent(this, eventType, handle, eventId);
        switch (eventType) {
            // Only the status text and button are re-rendered; the SSID and password inputs keep
            // what the user typed.
            case 4:
                if (initDatas()) {
                    initConfigStat(mCurWiFiState);
                }
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        if (view.getId() == R.id.btn_wifi_manage_config) {
            onClickConfig();
        }
    }

    /**
     * 开始配网
     */
    private void onClickConfig() {
        final String ssid = mEdtSSID.getInputText();
        // An empty SSID is rejected with an alert before any other check.
        if (SysUtils.Text.isEmpty(ssid)) {
            showAlert(ThemeManager.getString(R.string.mbgw_wifi_null_ssid));
            return;
        }
        final String pwd = mEdtPwd.getInputText();

        // 1.优化连网体验, 校验当前配置是否和已配置的WiFi相同
        DevStateInfo devState = mBaseDev.getStateInfo();
        if (null != devState) {
            ClibDevStatNetwork state = devState.getNetworkState();
            // While connected, if both the SSID and the password equal the stored AP settings, the
            // command is not sent again.
            if (null != state && mCurWiFiState == 1 && SysUtils.Text.equals(ssid, state.getApSsid()) && SysUtils.Text.equals(pwd, state.getApPwd())) {
                showAlert(ThemeManager.getString(R.string.mbgw_wifi_stat_connected));

                // Wi-Fi已经连接, 不再尝试配网操作
                return;
            }
        }
        // 2.空密码弹窗提醒
        if (SysUtils.Text.isEmpty(pwd)) {
            // With an empty password, the command is sent only if the user confirms in the dialog.
            DialogFactory.showPwdEmptyDialog(this, ssid, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSendCmd(ssid, pwd);
                }
            });
            return;
        }

        // 3.发送配网命令
        doSendCmd(ssid, pwd);
    }
    private void doSendCmd(String ssid, String pwd) {
        // 未被授权的用户取消动作
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }
        int retCode = Clib.jniResetDevWiFi(mHandle, ssid, pwd);
        // The button is disabled only when the mapped result is 0; it is enabled again when a
        // later state renders 0, 1, 4 or 5.
        if (KitRs.clibRsMap(retCode) == 0) {
            mBtnConfig.setEnabled(false);
        }

        // 隐藏软键盘
        UiUtils.View.tryHideSoftInput(getContext(), mEdtPwd.getInputEditView());
    }

    /**
     * Starts this page in SimpleActivity with a bundle holding "bf.k.st" set to true and the
     * handle under "bf.k.handle".
     */
    public static void showThisPage(@NonNull BaseFragment from, int handle) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(from.getContext(), McbGwWiFiManageFragment.class.getName(), bundle);
    }
}
