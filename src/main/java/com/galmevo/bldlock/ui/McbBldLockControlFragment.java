/*
 * Shows a lock device's battery level and fault state, and opens the set-password and remote-open
 * pages. initDatas caches the device's status object in mStat, and refreshPageUi draws the battery
 * and fault views from it. While the page is resumed, it listens for kit events, and event types 1
 * to 4 reload mStat and redraw.
 */
package com.galmevo.bldlock.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.bldlock.R;
import com.galmevo.bldlock.data.ClibBldLockStat;
import com.galmevo.bldlock.dev.McbBldLockSlave;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

public class McbBldLockControlFragment extends BaseFragment implements KitEventHandler {

    private SlashBatteryView mBatteryV;
    private ImageView mImgVPwd;
    private ImageView mImgVOpen;
    private TextView mTxtError;
    private TextView mTxtPower;
    private LinearLayout mLinError;

    private ClibBldLockStat mStat;
    private McbBldLockSlave mcbBldLockSlave;

    @Override
    protected void initField() {
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        if(!(dev instanceof McbBldLockSlave)){
            return false;
        }
        mcbBldLockSlave = (McbBldLockSlave) dev;
        if(mcbBldLockSlave != null){
            mStat = mcbBldLockSlave.getClibBldLockStat();
        }
        // Returns false when the device has no status object, since refreshPageUi reads mStat
        // without a null check.
        return mStat == null ? false : true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bldl_layout_control);
    }

    @Override
    protected void initView() {
        mImgVPwd = (ImageView) findViewById(R.id.bldl_imgv_temp_pwd);
        mImgVOpen = (ImageView) findViewById(R.id.bldl_imgv_open);
        mBatteryV = (SlashBatteryView) findViewById(R.id.bldl_img_battery);
        mTxtError = (TextView) findViewById(R.id.bldl_txt_error);
        mTxtPower = (TextView) findViewById(R.id.bldl_txt_power);
        mLinError = (LinearLayout) findViewById(R.id.bldl_lin_error);

        setOnClickListener(mImgVPwd, mImgVOpen);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        refreshPower(mStat.mBattery);
        refreshError(mStat.mHasFault);
    }


    /**
     * 刷新电量UI
     * @param battery 电量
     */
    private void refreshPower(int battery) {
        // For example, a battery of 80 sets the image level to 80 and the text to "80%".
        mBatteryV.setImageLevel(battery);
        mTxtPower.setText(battery + "%");
    }

    /**
     * 刷新错误UI
     * @param hasFault true:有错误 false：无错误
     */
    private void refreshError(boolean hasFault) {
        if (hasFault) {
            mLinError.setVisibility(View.VISIBLE);
            // The fault code is shown as a plain number, read from mStat rather than passed in.
            mTxtError.setText(String.valueOf(mStat.mFaultCode));
        } else {
            mLinError.setVisibility(View.GONE);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        if(view == mImgVPwd){
            McbBldLockSetPwdFragment.showThisPage(getHandle(), getContext());
        }else if (view == mImgVOpen){
            McbBldLockInputPwdFragment.showThisPage(getHandle(), getContext());
        }
    }

    /*--------------------------------------- 事件处理 ---------------------------------------*/
    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registered on resume and removed on pause, so events only update a visible page.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int eventType, int param, int error) {
        UiUtils.Dev.logKitEvent(this, eventType, param, error);
        switch (eventType){
            case 1:
            case 2:
            case 3:
            case 4:
                // initDatas can leave mStat null when the device returns no status. Restoring the
                // previous object keeps a later refreshPageUi from reading null.
                ClibBldLockStat lastStat = mStat;
                if (initDatas()) {
                    refreshPageUi();
                } else {
                    mStat = lastStat;
                }
                break;
        }
    }
}
