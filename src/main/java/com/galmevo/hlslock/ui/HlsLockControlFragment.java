/*
 * Shows the control panel for one lock slave device. initDatas looks up the device behind mHandle,
 * initView styles the magnet lock view, and refreshPageUi draws the lock state and battery level
 * from the slave. While the page is resumed it listens for kit events on the slave and its master
 * handle. It also polls the lock state once a minute through a runnable that reposts itself.
 * Pausing unregisters the events and drops every pending post, which stops the poll.
 */
package com.galmevo.hlslock.ui;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hlslock.R;
import com.galmevo.hlslock.dev.HlsLockSlave;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.custom.circleflowview.CircleMagnetLockView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

public class HlsLockControlFragment extends BaseFragment implements KitEventHandler {

    /**
     * Poll period in milliseconds: 60 * 1000 = 60000, one minute.
     */
    private static final int DELAY_QUERY_STAT = 60 * 1000;

    /**
     * Set by initDatas; later methods use it without a null check, so they rely on initDatas
     * having returned true.
     */
    private HlsLockSlave mHlsLockSlave;

    private CircleMagnetLockView mMagnetLockView;

    private SlashBatteryView mSlashBatteryView;
    private TextView mTxtBattery;

    // 定时查询锁状态
    private Runnable mQueryStat = new Runnable() {
        @Override
        public void run() {
            int ret = mHlsLockSlave.queryDevStat();
            Log.Fragment.d("query hls lock state : ret = %d.", ret);
            // Reposting itself keeps the poll running until removePost or removeAllPost cancels
            // it; the query result is only logged.
            postDelay(this, DELAY_QUERY_STAT);
        }
    } ;

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        // A null device also fails this test, because instanceof is false for null, so initDatas
        // returns false.
        if (!(baseDev instanceof HlsLockSlave)) {
            return false;
        }
        mHlsLockSlave = (HlsLockSlave) baseDev;
        return true;
    }

    @Override
    protected void initField() {

    }

    private void startQueryState() {
        // Removing the pending run first keeps a single poll chain; without it, each resume or
        // 1723 event would start another chain and multiply the queries.
        removePost(mQueryStat);
        // post runs the query at once rather than after the one-minute delay.
        post(mQueryStat);
    }

    @Override
    protected void setContent(){
        setContentView(R.layout.hlsl_fragment_control);
    }

    @Override
    protected void initView(){
        mMagnetLockView = (CircleMagnetLockView)findViewById(R.id.hls_lock_panel);
        mSlashBatteryView = (SlashBatteryView)findViewById(R.id.sbv_hlsl_battery);
        mTxtBattery = (TextView)findViewById(R.id.txt_hlsl_battery);
        // Two inner and four outer gradient color sets for the panel.
        mMagnetLockView.setmInnerColors(new int[][]{{0xFF684FE9, 0xFF4373FB},{0xFF4A29A8, 0xFF8E1DFF}});
        mMagnetLockView.setmOuterColors(new int[][]{{0xFFBFF79E, 0xFFF8FE38, 0xFFFFE228},
                {0xFF28EDFF, 0xFFFFFF7F, 0xFFFF70C7},{0xFF28EDFF, 0xFFFDFF80, 0xFFFF71C7},{0xFFFF974A, 0xFFFF974A, 0xFFFF3A6A}});
        mMagnetLockView.setIsCheckCenterStroke(false);
        mMagnetLockView.setCenterStrokeColor(0xCCFFFFFF);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Events 0–99 are taken from both the slave and its master handle, and events 1700–1799
        // from the slave only; 1723 falls in that last range.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHlsLockSlave.getMasterHandle(), 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
        startQueryState();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // A single unRegisterEvent(this) drops all three registrations made in onCompatResume.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        removeAllPost();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // If the status is not valid an error banner is shown, but the panel below is still drawn
        // from whatever the slave currently holds.
        if (!mHlsLockSlave.isStatValid()) {
            setErrorInfoEnable(true);
            setErrorInfo(ThemeManager.getString(R.string.hlsl_obtain_info_data));

        } else {
            setErrorInfoEnable(false);
            checkDevOffline(mHlsLockSlave);
        }
        // The second argument is the inverse of the lock state, so an unlocked device passes true;
        // the inner ring is always closed, and the outer ring closes only when locked.
        mMagnetLockView.setPanelShowStatus(true, !mHlsLockSlave.isLockState());
        mMagnetLockView.setInnerClosed(true);
        mMagnetLockView.setOuterClosed(mHlsLockSlave.isLockState());
        mMagnetLockView.setActionStr(mHlsLockSlave.isLockState() ? ThemeManager.getString(R.string.hlsl_state_lock) :
                ThemeManager.getString(R.string.hlsl_state_unlock));
        mMagnetLockView.refreshView();
        refreshBattery(mHlsLockSlave.getBattery());
    }

    private void refreshBattery(byte battery) {
        // The boolean returned by setMacbeeV2Power decides whether the icon is shown; the
        // percentage text is set either way.
        if(mSlashBatteryView.setMacbeeV2Power(battery)){
            mSlashBatteryView.setVisibility(View.VISIBLE);
        } else {
            mSlashBatteryView.setVisibility(View.GONE);
        }
        // "%%" is a literal percent sign, so a battery value of 80 shows as "80%".
        mTxtBattery.setText(SysUtils.Text.format("%d%%", battery));
    }

    @Override
    protected void refreshPageUi(boolean withData) {
        // When withData is true and initDatas fails, the base refresh is skipped so it never runs
        // against a missing device.
        if(withData && !initDatas()){
            return;
        }
        super.refreshPageUi(withData);
    }

    @Override
    public void onKitEventReceived(int eventID, int handle, int errType) {
        UiUtils.Dev.logKitEvent(this, eventID, handle, errType);
        // Events 1 to 3 only re-check the offline state; event 4 reloads the device and repaints
        // through refreshPageUi(true).
        switch (eventID) {
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;
            case 4:
                refreshPageUi(true);
                break;
            // 锁状态变化，重新查询
            case 1723:
                startQueryState();
                break;
            default:
                break;
        }
    }

}
