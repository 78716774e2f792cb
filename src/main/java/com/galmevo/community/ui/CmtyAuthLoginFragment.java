/*
 * Handles a scanned QR code that asks this user to approve a login: the scan text arrives in a
 * bundle and is parsed and decrypted before the page is shown, and only then can the user press
 * the button to send an approval. checkScanResult fills the device serial, base URL and key fields
 * that the click handler and sendAuthRequest later read, so initDatas must run before any click.
 * Sending shows a non-cancelable loading dialog and posts a timeout; the reply, error or timeout
 * dismisses the dialog, and dismissal also removes the pending timeout. Outcomes close the page,
 * open the scan-failure page, or show error text and disable the button.
 */
package com.galmevo.community.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgScanQrFailedFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.OnDefaultDialogListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.wukit.tools.https.CommHttpsHelper;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import org.json.JSONObject;

public class CmtyAuthLoginFragment extends BaseFragment {

    /**
     * Bundle key under which showThisPage stores the raw scan text and initField reads it back.
     */
    private final static String KEY_SCAN_RESULT = "alf.key.sr";
    /**
     * Appended to the outer "random" value to build the AES key used in checkScanResult.
     */
    private final static String AES_FIXED_KEY = "AES_KEY_PLACEHLD";
    /**
     * 30 * 1000 = 30000 ms, the delay before mTimeoutAction fires after a request is sent.
     */
    private final static int DEF_TIMEOUT = 30 * 1000;

    /**
     * Values of the reply's "code" field that sendAuthRequest handles separately; any other code
     * goes to showUnknownErrTip.
     */
    private final static int AUTH_OK = 0;
    private final static int AUTH_QR_OVERDUE = 25;

    private String mAuthScan;
    private TextView mTvErrMain;
    private TextView mTvErrDetail;
    private Button mBtnAuth;

    /**
     * Set only by checkScanResult; zero makes the scan fail validation.
     */
    private long mDevSN;
    private String mBaseUrl;
    private String mKey;

    private MsgDialogFragment mLoadingDialog;

    /**
     * Starts a SimpleActivity hosting this fragment and passes scanResult unchanged; validation
     * happens later in initDatas.
     */
    public static void showThisPage(Context context, String scanResult) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SCAN_RESULT, scanResult);
        SimpleActivity.startFragment(context, CmtyAuthLoginFragment.class.getName(), bundle);
    }

    @Override
    protected void initField() {
        mAuthScan = mExtra.getString(KEY_SCAN_RESULT);
    }

    @Override
    protected boolean initDatas() {
        // A scan that fails validation opens the failure page and this method reports false.
        if (!checkScanResult()) {
            SimpleActivity.startFragment(getContext(), CmpgScanQrFailedFragment.class.getName());
            return false;
        }
        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_fragment_auth_login);
    }

    @Override
    protected void initView() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmty_auth_qr_login));

        mTvErrMain = findViewById(R.id.cmnty_tv_auth_login_err);
        mTvErrDetail = findViewById(R.id.cmnty_tv_auth_login_err_detail);
        mBtnAuth = findViewById(R.id.cmnty_btn_auth_login);
        setOnClickListener(mBtnAuth);
    }

    /**
     * The outer JSON must hold type, random and data. data is Base64, decrypted with the key
     * random + AES_FIXED_KEY, and the decrypted JSON must hold serverType, sn, url, random and
     * key. True only when sn is nonzero, url and key are non-empty and the inner random equals the
     * outer one, e.g. outer "ab" with inner "ac" gives false. The three fields are assigned before
     * that final check, so they can hold values even when false is returned.
     */
    private boolean checkScanResult() {
        if (TextUtils.isEmpty(mAuthScan)) {
            return false;
        }
        boolean res = false;
        try {
            JSONObject object = new JSONObject(mAuthScan);
            if (object.has("type") && object.has("random") && object.has("data")) {
                String random = object.getString("random");
                String dataStr = object.getString("data");
                byte[] data = Base64.decode(dataStr, Base64.DEFAULT);
                if (data == null) { // data类型错误
                    return false;
                }
                String aesKey = random + AES_FIXED_KEY;
                byte[] decData = SysUtils.Crypt.aesEcbDecrypt(aesKey.getBytes(), data);
                String showDataStr = new String(decData);
                JSONObject dataJsonObj = new JSONObject(showDataStr);
                if (dataJsonObj.has("serverType") && dataJsonObj.has("sn")
                        && dataJsonObj.has("url") && dataJsonObj.has("random") && dataJsonObj.has("key")) {
                    mDevSN = dataJsonObj.getLong("sn");
                    mBaseUrl = dataJsonObj.getString("url");
                    String random1 = dataJsonObj.getString("random");
                    mKey = dataJsonObj.getString("key");
                    if (!TextUtils.isEmpty(random) && mDevSN != 0
                            && !TextUtils.isEmpty(random1) && !TextUtils.isEmpty(mBaseUrl)
                            && !TextUtils.isEmpty(mKey)
                            && random.equals(random1)) {
                        res = true;
                    }

                }
            }
        } catch (Exception e) {
            // Any parse, Base64 or decryption failure, including a missing or wrongly typed field,
            // ends here as a rejected scan.
            e.printStackTrace();
            return false;
        }

        return res;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.cmnty_btn_auth_login) {
            // 无网络异常
            boolean isNetworkError = checkNetwork();
            if (isNetworkError) {
                showErrorPage();
                return;
            }

            // 用户和设备
            boolean checkUserAndDev = checkUserAndDev(mDevSN);
            if (checkUserAndDev) {
                sendAuthRequest(true);
            }
        }
    }

    private void showErrorPage() {
        SimpleActivity.startFragment(getContext(), CmpgScanQrFailedFragment.class.getName());
        finish();
    }

    private boolean checkNetwork() {
        NetUtil.NetState netState = SysUtils.Net.getNetState();
        // Only the DISABLE state counts as offline; any other state lets the request proceed.
        return netState == NetUtil.NetState.DISABLE;
    }

    /**
     * Requires that the API factory knows a device with this serial and that the user has ADMIN
     * permission; each failure shows its own detail text and disables the button.
     */
    private boolean checkUserAndDev(long devSN) {
        boolean authErr = UiShareData.sApiFactory.getDev(devSN) == null;
        if (authErr) {
            showAuthErr(getString(R.string.cmty_auth_fail), getString(R.string.cmty_auth_err_dev_not_in_com));
            return false;
        }

        authErr = !PermissionManager.checkPermission(PermissionLevel.ADMIN);
        if (authErr) {
            showAuthErr(getString(R.string.cmty_auth_fail), getString(R.string.cmty_auth_err_no_authority));
            return false;
        }

        return true;
    }

    /**
     * Called only with true here, so the request always carries result=ok. The parameters are
     * joined with "&", so mBaseUrl from the scan must already contain a query string; the values
     * are not URL-encoded.
     */
    private void sendAuthRequest(boolean isAgree){
        String result = isAgree ? "ok" : "refuse";
        String url = mBaseUrl + "&result=" + result + "&key=" + mKey;

        showLaodingDialog();

        CommHttpsHelper.getInstance().get(url, new CallBack<String>() {
            @Override
            public void onSuccess(String response) {
                Log.Activity.d("response:" + response);
                dismissLoadingDialog();

                try {
                    JSONObject object = new JSONObject(response);
                    // A reply without a "code" field only dismisses the dialog and leaves the page
                    // as it is.
                    if (object.has("code")) {
                        int code = object.getInt("code");

                        // 授权成功 关闭界面
                        if (code == AUTH_OK) {
                            showAlert(ThemeManager.getString(R.string.cmty_auth_success));
                            finish();
                        } else if (code == AUTH_QR_OVERDUE) {
                            // 授权二维码过期
                            showQrOverdueTip();
                        } else {
                            showUnknownErrTip(code);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A non-JSON reply or a non-integer code opens the failure page and closes
                    // this one.
                    showErrorPage();
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissLoadingDialog();
                showErrorPage();
            }
        });

        // Posted after the request starts; if a reply arrives first, dismissLoadingDialog removes
        // it.
        postDelay(mTimeoutAction, DEF_TIMEOUT);

    }


    private void showLaodingDialog() {
        // The dialog is built once and reused by later requests.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.buildLoadingDialog(null, new OnDefaultDialogListener(){});
        }
        mLoadingDialog.setTouchCancelEnable(false);
        mLoadingDialog.show(this);
    }

    private void dismissLoadingDialog() {
        // The timeout is removed only while the dialog is visible; if the dialog was already gone,
        // the pending timeout stays posted.
        if (mLoadingDialog != null && mLoadingDialog.isVisible()) {
            mLoadingDialog.dismiss();
            removePost(mTimeoutAction);
        }
    }

    /**
     * Fires DEF_TIMEOUT after a request when no reply has dismissed the dialog, and treats that
     * silence as a failure.
     */
    private Runnable mTimeoutAction = new Runnable() {
        @Override
        public void run() {
            dismissLoadingDialog();
            showErrorPage();
        }
    };

    /**
     * Only the main error text is shown; the detail view keeps its previous state. Disabling the
     * button stops a resend with an expired code.
     */
    private void showQrOverdueTip() {
        mTvErrMain.setText(R.string.cmty_qr_code_overdue);
        mTvErrMain.setVisibility(View.VISIBLE);
        mBtnAuth.setEnabled(false);
    }

    private void showAuthErr(String title, String detail) {
        // If either text is empty, nothing changes and the button stays enabled.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(detail)) {
            return;
        }

        mTvErrMain.setText(title);
        mTvErrDetail.setText(detail);

        mTvErrMain.setVisibility(View.VISIBLE);
        mTvErrDetail.setVisibility(View.VISIBLE);

        mBtnAuth.setEnabled(false);
    }

    private void showUnknownErrTip(int code) {
        // The detail is the unknown-error string followed directly by the numeric code, so code 7
        // appends "7".
        String detail = getStringSafely(R.string.cmty_auth_err_unknown) + code;
        showAuthErr(getStringSafely(R.string.cmty_auth_fail), detail);
    }
}
