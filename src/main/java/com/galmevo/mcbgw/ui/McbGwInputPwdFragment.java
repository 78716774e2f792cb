/*
 * Collects the Wi-Fi password for an SSID picked earlier, then tells the device behind the handle
 * to join that network, optionally pushes a WAN configuration, and returns the SSID to the caller.
 * showThisPage packs handle, SSID and the optional config into the bundle; initField unpacks them,
 * and initDatas refuses to open the page without an SSID. The next button is enabled only while
 * the field has text, and passwords shorter than 8 characters are rejected before any device call.
 */
package com.galmevo.mcbgw.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibWanConfigReqItem;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

public class McbGwInputPwdFragment extends BaseFragment {
    private static final String KEY_SSID = "k.ssid";
    private static final String KEY_WAN_CONFIG = "k.wan.config";

    private ClearableLinedEditText mCleText;
    private Button mBtnNext;

    private String mSsid;
    private ClibWanConfigReqItem mConfigReqItem;

    /**
     * The config is put into the bundle only when it is non-null, so the opened page keeps
     * mConfigReqItem null and skips the WAN step. The page is started for a result with request
     * code 255.
     */
    public static void showThisPage(BaseFragment pf, int handle, String ssid, ClibWanConfigReqItem wanConfig) {
        Bundle bd = new Bundle();
        bd.putBoolean("bf.k.st", true);
        bd.putInt("bf.k.handle", handle);
        bd.putString(KEY_SSID, ssid);
        if (wanConfig != null) {
            bd.putSerializable(KEY_WAN_CONFIG, wanConfig);
        }
        SimpleActivity.startFragmentForResult(pf, McbGwInputPwdFragment.class, bd, 255);
    }

    @Override
    protected void initField() {
        mSsid = mExtra.getString(KEY_SSID);
        Serializable temp = mExtra.getSerializable(KEY_WAN_CONFIG);
        // The instanceof check also covers a missing key, which leaves mConfigReqItem null.
        if (temp instanceof ClibWanConfigReqItem) {
            mConfigReqItem =  (ClibWanConfigReqItem) temp;
        }
        mCtrlBarHelper.setTitle(SysUtils.Text.stringNotNull(mSsid));
    }

    @Override
    protected boolean initDatas() {
        return !SysUtils.Text.isEmpty(mSsid);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_input_pwd);
    }

    @Override
    protected void initView() {
        mCleText = (ClearableLinedEditText) findViewById(R.id.clearable_edittext_edt_input);
        mBtnNext = (Button) findViewById(R.id.btn_ssid_next);
        setOnClickListener(mBtnNext);
        mBtnNext.setEnabled(false);

        mCleText.setHint(ThemeManager.getString(R.string.mbgw_network_input_wifi_pwd));
        mCleText.setInputTextSize(16);
        mCleText.setShowLenLimit(true);
        mCleText.setShowCrossDel(true);
        // Together with the check in gotoNextPage, accepted passwords are 8 to 32 characters long.
        mCleText.setMaxLength(32);
        EditText inputEdit = mCleText.getInputEditView();
        inputEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Any non-empty text enables the button; passwords that are too short are caught only when
        // it is pressed.
        mCleText.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onChanged(String oldStr, String newStr) {
                if (TextUtils.isEmpty(newStr)) {
                    mBtnNext.setEnabled(false);
                } else {
                    mBtnNext.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == mBtnNext) {
            gotoNextPage();
        }
    }

    private void gotoNextPage() {
        String pwd = mCleText.getInputText();
        // 如果密码长度过短，则提示用户不合法
        if (pwd.length() < 8) {
            String msg = ThemeManager.getString(R.string.mbgw_network_error_no_wifipsd_short);
            showAlert(msg);
            return;
        }

        int ret = Clib.jniResetDevWiFi(mHandle, mSsid, pwd);
        // Mapped so that 0 means success for both device calls.
        ret = KitRs.clibRsMap(ret);
        // 如果需要推送外网设置，则接着设置外网参数
        if (ret == 0 && mConfigReqItem != null) {
            ret = Clib.jniCtrlWanConfig(mHandle, JniUtil.toJniClassName(ClibWanConfigReqItem.class), mConfigReqItem);
            ret = KitRs.clibRsMap(ret);
        }
        // On any nonzero code the page stays open with no message; only success returns RESULT_OK
        // with the SSID.
        if (ret == 0) {
            Intent intent = new Intent();
            intent.putExtra("ssid", mSsid);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }


}
