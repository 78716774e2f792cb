/*
 * Takes scanned QR text, submits it to a native login call, and shows the outcome. initView shows
 * a pending title and hides the tips and the back button. refreshPageUi calls Clib.jniScanQrLogin,
 * and a positive return becomes mHandle. Kit events received between resume and pause then switch
 * the page to success or failure. A mapped result of -3 alerts and closes the page, and any other
 * nonzero mapped result shows failure immediately.
 */
package com.galmevo.base.cmpg;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;

/**
 * 二维码扫描提示界面
 */
public class CmpgScanQrTipsFragment extends BaseFragment implements KitEventHandler {
    private static final String KEY_SCAN_TEXT = "k.scan.text";

    private TextView mTxtTitle;
    private TextView mTxtTips;
    private Button mBtnBackList;

    private String mScanText;

    /**
     * 界面显示
     * @param context 上下文
     * @param handle 设备句柄
     * @param scanText 扫码后得到的文本信息
     */
    public static void showThisPage(Context context, int handle, String scanText) {
        Bundle data = new Bundle();
        // The handle and the bf.k.st flag travel in the same Bundle as the scan text.
        data.putInt("bf.k.handle", handle);
        data.putBoolean("bf.k.st", true);
        data.putString(KEY_SCAN_TEXT, scanText);
        SimpleActivity.startFragment(context, CmpgScanQrTipsFragment.class, data);
    }

    @Override
    protected void initField() {
        // The scanned text is the only argument this class reads itself; refreshPageUi sends it to
        // the native login.
        mScanText = mExtra.getString(KEY_SCAN_TEXT);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_sacn_qr_tips);
    }

    @Override
    protected void initView() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.zxing_sacn_qr_to_dev));

        mTxtTitle = (TextView) findViewById(R.id.tv_scan_invite_result_title);
        mTxtTips = (TextView) findViewById(R.id.tv_scan_invite_result_tip);
        mBtnBackList = (Button) findViewById(R.id.btn_scan_invite_result_back);
        mTxtTitle.setText(ThemeManager.getString(R.string.zxing_invite_logining));
        // The tips and the back button stay hidden until an outcome is known; loginFailed reveals
        // only the tips, and loginSuccess reveals both.
        mTxtTips.setVisibility(View.INVISIBLE);
        mBtnBackList.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Event registration uses the current mHandle and lasts only while resumed; onCompatPause
        // undoes it.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle,
                0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        int rs = Clib.jniScanQrLogin(mScanText);
        // A positive result is a handle, which replaces mHandle; zero or negative results are
        // error codes.
        if (rs > 0) {
            mHandle = rs;
        } else {
            // For example, a code that maps to -3 closes the page with the already-added alert, a
            // code that maps to 0 leaves the page waiting for events, and any other code shows
            // failure.
            rs = KitRs.clibRsMap(rs);
            if (rs == -3) {
                // 设备已存在，返回并提示已添加
                showAlert(ThemeManager.getString(R.string.bsvw_add_dev_exist));
                finish();
            } else if (rs != 0) {
                loginFailed();
            }
        }
    }

    @Override
    public void onKitEventReceived(int event, int handle, int errId) {
        UiUtils.Dev.logKitEvent(this, event, handle, errId);

        // Events 1 and 2 lead to the failure view and event 3 to the success view; every other
        // event is only logged.
        switch (event) {
            case 1:
            case 2:
                loginFailed();
                break;
            case 3:
                loginSuccess();
                break;
        }
    }

    private void loginSuccess() {
        mTxtTitle.setText(ThemeManager.getString(R.string.zxing_qr_scan_success));
        mTxtTips.setText(ThemeManager.getString(R.string.zxing_invite_scan_success_tip));
        mTxtTips.setVisibility(View.VISIBLE);
        mBtnBackList.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike loginSuccess, this leaves the back button hidden.
     */
    private void loginFailed() {
        mTxtTitle.setText(ThemeManager.getString(R.string.zxing_qr_scan_failed));
        mTxtTips.setText(ThemeManager.getString(R.string.zxing_qr_scan_failed_tip));
        mTxtTips.setVisibility(View.VISIBLE);
    }
}
