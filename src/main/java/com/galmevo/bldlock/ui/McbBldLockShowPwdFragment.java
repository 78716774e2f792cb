/*
 * Shows a temporary password just created on the device, with a sentence describing it built from
 * the code, use count and end time passed in the start bundle. initField reads those extras and
 * refreshPageUi formats them. One button reopens the set page for the same handle; the other hands
 * the description to an SMS app.
 */
package com.galmevo.bldlock.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.bldlock.R;
import com.galmevo.bldlock.data.ClibBldLockStat;
import com.galmevo.bldlock.dev.McbBldLockSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Calendar;

/**
 * 临时密码展示页面
 */

public class McbBldLockShowPwdFragment extends BaseFragment {
    /**
     * Keys shared with the set page, which fills the bundle under these names.
     */
    public final static String KEY_PWD = "bldlock.pwd";
    public final static String KEY_PWD_CNT = "bldlock.pwd.cnt";
    public final static String KEY_PWD_END_TIME = "bldlock.pwd.endtime";

    private TextView mTxtPwd;// 临时密码
    private TextView mTxtDesc;// 临时密码可用次数及有效期描述
    private Button mBtnReSet;// 重新设置
    private Button mBtnSend;// 发送临时密码

    private String mTempPwd;
    private int mEndTimeUtc;
    private int mRemainTempCnt;

    private McbBldLockSlave mcbBldLockSlave;
    private ClibBldLockStat mStat;

    /**
     * 显示临时密码页面的快捷接口
     *
     * @param hdl     设备句柄
     * @param context 上下文
     * @param bundle  密码相关参数Bundle
     */
    public static void showThisPage(int hdl, Context context, Bundle bundle) {
        // Writes the handle and flag into the caller's bundle, so one bundle carries both the
        // password data and the page setup.
        bundle.putInt("bf.k.handle", hdl);
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(context, McbBldLockShowPwdFragment.class.getName(), bundle);
    }

    @Override
    protected void initField() {
        setTitle(R.string.bldl_temp_pwd);
        // A missing key leaves the code null and the count and end time at 0.
        mTempPwd = mExtra.getString(KEY_PWD);
        mRemainTempCnt = mExtra.getInt(KEY_PWD_CNT, 0);
        mEndTimeUtc = mExtra.getInt(KEY_PWD_END_TIME, 0);
    }


    @Override
    protected boolean initDatas() {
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
        setContentView(R.layout.bldl_layout_show_pwd);
    }

    @Override
    protected void initView() {
        mTxtPwd = (TextView) findViewById(R.id.bldl_txt_pwd);
        mTxtDesc = (TextView) findViewById(R.id.bldl_txt_pwd_desc);
        mBtnReSet = (Button) findViewById(R.id.bldl_btn_reset_pwd);
        mBtnSend = (Button) findViewById(R.id.bldl_btn_send_message);

        setOnClickListener(mBtnReSet, mBtnSend);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == mBtnReSet) {// 重新设置
            // Closes this page and opens a new set page for the same device handle.
            finish();
            McbBldLockSetPwdFragment.showThisPage(getHandle(), getContext());
        } else if (v == mBtnSend) {// 发送临时密码
            // Checks the displayed code, so an empty display prompts the user to create a password
            // first.
            String pwd = mTxtPwd.getText().toString();
            if (SysUtils.Text.isEmpty(pwd)) {
                AlertToast.showAlert(getStringSafely(R.string.bldl_first_create_pwd));
            } else {
                // The smsto URI has no number, so the messaging app asks for the recipient; the
                // body is the whole description, which contains the code.
                Uri smsToUri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", mTxtDesc.getText().toString());
                startActivity(intent);
            }
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Compares the day of month of now and of the end time: equal picks the today text,
        // otherwise the tomorrow text. For example, an end at 00:20 on the 15th seen on the 14th
        // reads as tomorrow. The end hour and minute go into the period format the set page uses,
        // and that phrase sits between the count and the code.
        mTxtPwd.setText(mTempPwd);
        // 获取当前UTC时间的日期
        int nowDate = SysUtils.Time.getCalendarField(SysUtils.Time.getUtcTime(), Calendar.DATE);
        // 获取临时密码截止时间的日期
        int endDate = SysUtils.Time.getCalendarField(mEndTimeUtc, Calendar.DATE);
        // 获取时间的小时
        int hour = SysUtils.Time.getCalendarField(mEndTimeUtc, Calendar.HOUR_OF_DAY);
        // 获取时间的分钟
        int min = SysUtils.Time.getCalendarField(mEndTimeUtc, Calendar.MINUTE);
        // 拼接成描述字符串
        mTxtDesc.setText(String.format(getString(R.string.bldl_temp_pwd_desc), mRemainTempCnt,
                getString(nowDate == endDate ? R.string.bldl_temp_today_desc : R.string.bldl_temp_tomorrow_desc) +
                        String.format(getString(R.string.bldl_temp_pwd_period_desc), hour, min), mTempPwd));

    }

}
