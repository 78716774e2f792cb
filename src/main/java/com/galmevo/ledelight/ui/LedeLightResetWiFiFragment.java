/*
 * Sends new Wi-Fi credentials to the device identified by mHandle. initDatas only lets the page
 * open when the phone is on Wi-Fi and the current SSID passes the 2.4 GHz check. The SSID fields
 * are refreshed with the page and when the Wi-Fi icon is tapped. The change button sends the
 * password with the raw SSID bytes when available, or else the SSID string. Kit events in
 * 1400–1499 then report success or failure.
 */
package com.galmevo.ledelight.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ledelight.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

public class LedeLightResetWiFiFragment extends BaseFragment implements KitEventHandler {
    private ImageView mImgvWiFiIcon;
    private TextView mTxtSSid;
    private EditText mEdtPwd;
    private Button mBtnChange;
    // 自动finish页面的延时时间
    private static final int DELAY_FINISH_PAGE_MS = 2 * 1000;

    /**
     * Raw SSID octets are preferred over mSsid when sending the reset command.
     */
    private byte[] mRawSSid;
    private String mSsid;
    private String mPwd;

    /**
     * Description : 打开本页面
     */
    public static void showThisPage(Context context, int handle) {
        Bundle bd = new Bundle();
        // Passes the device handle to the new page, which is shown with a title bar.
        bd.putInt("bf.k.handle", handle);
        bd.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(context, LedeLightResetWiFiFragment.class.getName(), bd);
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.wlgt_reset_wifi));
    }

    @Override
    protected boolean initDatas() {
        // 判断是否是WiFi连接方式
        if (NetUtil.NetState.WIFI != SysUtils.Net.getNetState()) {
            showAlert(ThemeManager.getString(R.string.wlgt_check_wifi));
            return false;
        }
        // mSsid is set here so the empty-password dialog and the reset command have an SSID even
        // before the first refresh.
        mSsid = SysUtils.Net.getWiFiSSID();
        if (!SysUtils.Net.is24GFreq(mSsid)) {
            showAlert(ThemeManager.getString(R.string.wlgt_remind_wifi_5G));
            return false;
        }
        return true;
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 更新wifi SSID
        refreshSSID();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Device events 0–99 and Wi-Fi reset events 1400–1499 go to onKitEventReceived until
        // onPause unregisters them.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1400, 1499);
    }

    @Override
    public void onPause() {
        super.onPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /**
     * Description : 更新wifi SSID
     */
    private void refreshSSID() {
        if (SysUtils.Net.getNetState() == NetUtil.NetState.WIFI) {
            mRawSSid = SysUtils.Net.getWiFiOctetSSID();
            mSsid = SysUtils.Net.getWiFiSSID();
            // A null SSID or the text "NULL" in any case leaves the previous text shown.
            if (null != mSsid && !mSsid.equalsIgnoreCase("NULL")) {
                mTxtSSid.setText(mSsid);
            }
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.wlgt_fragment_reset_wifi);
    }

    @Override
    protected void initView() {
        mImgvWiFiIcon = (ImageView) findViewById(R.id.imgv_light_reset_ssid);
        mTxtSSid = (TextView) findViewById(R.id.txt_light_ssid);
        mEdtPwd = (EditText) findViewById(R.id.edt_light_pwd);
        mBtnChange = (Button) findViewById(R.id.btn_light_change);

        mImgvWiFiIcon.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);
        // The tag marks the button for admin-permission interception; sendResetCmd checks the same
        // level again before sending.
        mBtnChange.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
        setOnClickListener(mBtnChange, mImgvWiFiIcon);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        int id = view.getId();
        if (id == R.id.btn_light_change) {
            clickBtnChange();

        } else if (id == R.id.imgv_light_reset_ssid) {
            refreshSSID();
        }
    }

    private void clickBtnChange() {
        mPwd = mEdtPwd.getText().toString();
        UiUtils.View.tryHideSoftInput(getContext(), mEdtPwd);
        // An empty password is allowed, but only after the user confirms it in a dialog naming the
        // SSID.
        if (SysUtils.Text.isEmpty(mPwd)) {
            DialogFactory.showPwdEmptyDialog(this, mSsid, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendResetCmd();
                }
            });
            return ;
        }

        sendResetCmd();
    }

    private void sendResetCmd() {
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }

        int rsCode;

        // Uses the raw bytes when the array is non-empty, otherwise the SSID string.
        if (!SysUtils.Arrays.isEmpty(mRawSSid)) {// 是否有原始SSID
            rsCode = Clib.jniResetDevWiFiRaw(mHandle, mRawSSid, mPwd);

        } else {
            rsCode = Clib.jniResetDevWiFi(mHandle, mSsid, mPwd);
        }

        // A mapped result of 0 means the command was accepted; the page then closes after 2000 ms
        // even if no 1402 event arrives.
        if (KitRs.clibRsMap(rsCode) == 0) {
            postDelay(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, DELAY_FINISH_PAGE_MS);
        } else {
            showAlert(ThemeManager.getString(R.string.wlgt_change_wifi_fail));
        }
    }

    @Override
    public void onKitEventReceived(int eventType, int handle, int err) {
        switch (eventType) {
            // Event 4 refreshes the page, re-reading the SSID.
            case 4:
                refreshPageUi();
                break;
            // 1402 shows success and closes at once; 1403 only alerts, leaving the page open for
            // another try.
            case 1402:
                showAlert(getStringSafely(R.string.bsvw_comm_ctrl_success_tips));
                finish();
                break;
            case 1403:
                showAlert(ThemeManager.getString(R.string.wlgt_change_wifi_fail));
                break;
            default:
                break;
        }
    }

}
