/*
 * Shows a door lock's temporary password together with a descriptive text, and lets the user send
 * that description as an SMS. showThisPage packs the handle, a flag, the description and the
 * display password into a Bundle. initField reads the description and password back, initDatas
 * resolves the lock from the handle, and refreshPageUi writes both texts. On resume the page
 * subscribes to kit events and asks the lock for its last set password; matching events call
 * updateShowPwd, which rebuilds the texts from the lock's latest pin or closes the page. Pausing
 * drops every subscription.
 */
package com.galmevo.htllock.ui;

import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibHtlLockSetPin;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 门锁临时密码结果显示页。点击发送之后跳转到短信编辑页，短信内容包含密码描述。
 */
public class HtlLockTempPwdResultFragment extends BaseFragment implements KitEventHandler
{
    /** 包含密码的描述文本 */
    private static final String KEY_PWD_DESC = "hf.k.pwd.desc";
    /** 密码 */
    private static final String KEY_PWD = "hf.k.pwd";

    /** 包含密码的描述文本 */
    private String mPwdDesc = null;
    /** 密码 */
    private String mPwd;
    /** 当前门锁对象 */
    private HtlLockSlave mHtlLockSlave = null;

    /** 密码描述 */
    private TextView mTxtPwdDesc = null;
    /** 密码 */
    private TextView mTxtPwd = null;
    /** 发送短信按钮 */
    private Button mBtnNotify = null;

    /**
     * The description and display password are computed here, so only plain strings travel in the
     * Bundle and the pin object itself is not passed to the new page.
     */
    public static void showThisPage(BaseFragment fragment, int handle, ClibHtlLockSetPin pin) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putString(KEY_PWD_DESC, HtlLockHelper.generateTempPwdDesc(pin));
        bundle.putString(KEY_PWD, pin.getShowPwd());
        SimpleActivity.startFragment(fragment.getContext(),
                HtlLockTempPwdResultFragment.class, bundle);
    }

    @Override
    protected void initField() {
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.hlck_temp_pwd));
        }

        mPwdDesc = mExtra.getString(KEY_PWD_DESC);
        mPwd = mExtra.getString(KEY_PWD);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || dev instanceof HtlLockSlave == false) {
            return false;
        }
        mHtlLockSlave = (HtlLockSlave) dev;
        return true;
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // A "#" is appended to the display password, so "123456" is shown as "123456#".
        mTxtPwd.setText(mPwd + "#");
        // The description is parsed as HTML, so any markup produced by generateTempPwdDesc is
        // rendered rather than shown literally.
        mTxtPwdDesc.setText(Html.fromHtml(mPwdDesc));
    }

    // 从门锁上获取最新密码并显示，密码无效时提示并退出页面。
    private void updateShowPwd() {
        // The device is resolved again from the handle each time, so a handle that no longer maps
        // to a lock stops the update.
        if (!initDatas()) {
            return;
        }

        // 更新密码
        checkDevOffline(mHtlLockSlave);
        ClibHtlLockSetPin pin = mHtlLockSlave.getLastPin();
        // A missing pin or one whose data is not valid shows an alert and closes the page instead
        // of keeping the old values.
        if (pin == null || !pin.isDataValid()) {
            showAlert(ThemeManager.getString(R.string.hlck_temp_pwd_invalid));
            finish();
        } else {
            mPwdDesc = HtlLockHelper.generateTempPwdDesc(pin);
            mPwd = pin.getShowPwd();
            refreshPageUi();
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // Subscribes to events 1100 to 1199 and event 4 on the lock, plus event 4 on its master
        // handle, so changes on the master also trigger a refresh.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1100, 1199);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
        ShareData.sKitEventDispatcher.registerEvent(this, mHtlLockSlave.getMasterHandle(), 4);

        // 查询门锁最近一次设置的密码
        int ret = mHtlLockSlave.ctrlSample((byte) 103, 0);
        // Only the control call's return code is logged; the resulting pin is read later in
        // updateShowPwd when a matching event arrives.
        Log.Tools.i("query the last pin : " + ret);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // A single call removes all registrations made in onCompatResume, so events are handled
        // only while the page is resumed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.hlck_fragment_temp_pwd_result);
    }

    @Override
    protected void initView() {
        mTxtPwd = (TextView) findViewById(R.id.txt_temp_pwd_password);
        mTxtPwdDesc = (TextView) findViewById(R.id.txt_temp_pwd_tips);

        mBtnNotify = (Button) findViewById(R.id.btn_htl_temp_pwd_send);

        // Posting defers the work until after layout, so the view's width and height are non-zero.
        // The gradient runs vertically at x equal to half the width: for a width of 400, x is 200,
        // from y 0 to the view's height, with edge colors clamped.
        mTxtPwd.post(new Runnable() {
            @Override
            public void run() {
                int height = mTxtPwd.getWidth() / 2;
                int startColor = ThemeManager.getColor(R.color.hlck_temp_pwd_start_color);
                int endColor = ThemeManager.getColor(R.color.hlck_temp_pwd_end_color);
                Shader curShader = new LinearGradient(height, 0, height,
                        mTxtPwd.getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
                mTxtPwd.getPaint().setShader(curShader);
            }
        });

        setOnClickListener(mBtnNotify);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        if (v.getId() == R.id.btn_htl_temp_pwd_send) {
            String recMsg = ThemeManager.getString(R.string.hlck_reminder);
            // The description is taken from the TextView as plain text, so any HTML markup is
            // stripped before it is put into the SMS.
            recMsg = SysUtils.Text.format(recMsg, getStringSafely(R.string.app_name), mTxtPwdDesc.getText().toString());

            Log.Fragment.i("Htl send sms content length : " + recMsg.length());
            // The "smsto:" URI carries no recipient, so the user chooses one in the SMS app.
            Uri uri = Uri.parse("smsto:" + "");
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", recMsg);
            startActivity(intent);
        }
    }

    @Override
    public void onKitEventReceived(int event, int handle, int subType) {
        UiUtils.Dev.logKitEvent(this, event, handle, subType);
        // Only events 4 and 1118 refresh the password; every other event is just logged.
        if (event == 4 || event == 1118) {
            updateShowPwd();
        }
    }

}
