/*
 * Shows a two-row list with the peak and valley periods of the electric device found by handle,
 * and rebuilds it from device state on kit events while the page is resumed. Tapping a row opens
 * an ElecPeakVallyDialog seeded from that period. On confirm, with admin permission, the chosen
 * range goes to the device control interface for the tapped period, and the rest of the day goes
 * to the other period. Both row descriptions are then patched in place. mPeakValleyFlag, set at
 * tap time, tells the confirm callback which period was edited.
 */
package com.galmevo.electric.ui;

import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.electric.ElecCtrlInterface;
import com.galmevo.electric.ElectricDev;
import com.galmevo.electric.R;
import com.galmevo.electric.data.ClibElecDayPeriod;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.electric.helper.ElectricUtils;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 电量峰谷配置
 */
public class CommPeakValleyFragment extends BaseListFragment implements KitEventHandler, IItemClickListener<BaseHolderData> {

    private String mTitle = null;
    private ElectricDev mElectricDev = null;
    // 时间选择对话框
    private ElecPeakVallyDialog mPeakVallyDialog = null;
    /**
     * Set in onItemClick before the dialog opens and read later in the positive callback, so it
     * decides which period receives the start and duration the user picked.
     */
    private boolean mPeakValleyFlag = false; // true为峰值，false为谷值
    /**
     * Both rows are kept so notifyItemChanged can patch their text without rebuilding the list;
     * each refreshPageUi replaces them with new objects.
     */
    private SimpleNextData mItemPeakData = null;
    private SimpleNextData mItemValleyData = null;

    @Override
    protected void initField() {
        // The key matches what showThisPage puts in the bundle; a null or empty title is replaced
        // by the device name in initDatas.
        mTitle = mExtra.getString("bf.k.title");
    }

    /** 打开当前页面 */
    public static void showThisPage(BaseFragment bf, String title , int handle, boolean separate) {
        // The keys written here are the page arguments; the title is read back under "bf.k.title"
        // in initField.
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", separate);
        bundle.putString("bf.k.title", title);
        SimpleActivity.startFragment(bf.getContext(), CommPeakValleyFragment.class.getName(), bundle);
    }

    @Override
    protected boolean initDatas() {
        // If the handle does not resolve to an ElectricDev, this returns false, and refreshPageUi
        // stops without building any rows.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if(!(dev instanceof ElectricDev)) {
            return false;
        }
        mElectricDev = (ElectricDev)dev;
        if(SysUtils.Text.isEmpty(mTitle)) {
            mTitle = UiUtils.Dev.getDevShowName(dev);
        }
        mCtrlBarHelper.setTitle(mTitle);
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are received only between onResume and onPause, so no refresh runs while the page
        // is paused.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onPause() {
        super.onPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any open time dialog when the page stops, so its confirm callback cannot fire
        // after that.
        if (null != mPeakVallyDialog) {
            mPeakVallyDialog.dismiss();
        }
    }

    @Override
    protected void refreshPageUi(boolean configChange) {
        // Only a configuration change triggers a rebuild through this overload.
        if (configChange) {
            refreshPageUi();
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Re-resolves the device on every refresh; if it is no longer an ElectricDev, the previous
        // list stays as it was.
        if(!initDatas()) {
            return;
        }

        // The rows are added peak first, then valley, but onItemClick tells them apart by title
        // text, not by position.
        List<BaseHolderData> datas = new ArrayList<>(2);
        mItemPeakData = new SimpleNextData();
        mItemPeakData.title = ThemeManager.getString(R.string.elec_peak_power);
        mItemPeakData.rightDesc = ElectricUtils.getPeakValleyDesc(mElectricDev, true);
        mItemPeakData.showArrow = true;
        mItemPeakData.mItemClickListener = this;
        datas.add(mItemPeakData);

        mItemValleyData = new SimpleNextData();
        mItemValleyData.title = ThemeManager.getString(R.string.elec_valley_power);
        mItemValleyData.rightDesc = ElectricUtils.getPeakValleyDesc(mElectricDev, false);
        mItemValleyData.showArrow = true;
        mItemValleyData.mItemClickListener = this;
        datas.add(mItemValleyData);
        updateListDatas(datas);
    }

    /**
     * nData gets the edited range start→end and cData gets its complement end→start. For example,
     * start 1320 and end 480 give 22:00→08:00 for nData and 08:00→22:00 for cData. This returns
     * early if either row has not been built yet.
     */
    private void notifyItemChanged(SimpleNextData nData, SimpleNextData cData, int startMinute, int endMinute) {
        if (nData == null || cData == null) {
            return;
        }
        // The % 24 keeps the hour in 0..23 even for a minute value of 1440 or more; 1440 maps to
        // 00:00.
        int startHour = startMinute / 60 % 24;
        int startMin = startMinute % 60;
        int endHour = endMinute / 60 % 24;
        int endMin = endMinute % 60;
        nData.rightDesc = BsLogicUtils.Business.formatPeriodTime(startHour, startMin, endHour, endMin);
        nData.notifyDataChanged();
        cData.rightDesc = BsLogicUtils.Business.formatPeriodTime(endHour, endMin, startHour, startMin);
        cData.notifyDataChanged();
    }

    @Override
    public void onKitEventReceived(int event, int handle, int param) {
        switch (event) {
            // All four handled events rebuild the list from current device state; other events are
            // ignored.
            case 1:
            case 2:
            case 3:
                refreshPageUi();
                break;
            case 4:
                refreshPageUi();
                break;
        }
    }

    @Override
    public void onItemClick(View v, BaseHolderData data) {
        if (!(data instanceof SimpleNextData)) {
            return;
        }
        // The tapped row is identified by comparing its title with the localized peak and valley
        // strings.
        CharSequence title = ((SimpleNextData) data).title;

        final ElectricInfo electricInfo = mElectricDev.getElectricInterface();
        // Without electric info there is no current period to seed the dialog, so the tap is
        // ignored.
        if (null == electricInfo) {
            return;
        }
        ClibElecDayPeriod periodInfo = null;
        String peakDialogTitle = null;

        // If the title matches neither string, periodInfo stays null and no dialog opens.
        if (ThemeManager.getString(R.string.elec_peak_power).equals(title)) {// 峰值
            periodInfo = electricInfo.getPeak();
            peakDialogTitle = ThemeManager.getString(R.string.elec_peak_manager);
            mPeakValleyFlag = true;
        } else if (ThemeManager.getString(R.string.elec_valley_power).equals(title)) {// 谷值
            periodInfo = electricInfo.getValley();
            peakDialogTitle = ThemeManager.getString(R.string.elec_valley_manager);
            mPeakValleyFlag = false;
        }

        if (null != periodInfo) {
            // Splits minutes-of-day into wheel values; a begin minute of 1350 gives hour 22 and
            // minute 30.
            int startHour = periodInfo.getBeginMinute() / 60 % 24;
            int startMinute = periodInfo.getBeginMinute() % 60;
            int endHour = periodInfo.getFinishMinute() / 60 % 24;
            int endMinute = periodInfo.getFinishMinute() % 60;
            mPeakVallyDialog = ElecPeakVallyDialog.buildElecPeakValleyDialog(
                    this, peakDialogTitle, startHour, startMinute, endHour, endMinute,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 权限检测：管理员
                            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                return;
                            }
                            ElecCtrlInterface ctrlInterface = mElectricDev.getElecCtrlInterface();
                            // If either the dialog or the control interface is missing, nothing is
                            // sent and a communication-failure alert is shown.
                            if (null != mPeakVallyDialog && null != ctrlInterface) {
                                int end = mPeakVallyDialog.getEndTime();
                                int start = mPeakVallyDialog.getStartTime();
                                // Holds the length in minutes of the edited period, whether peak
                                // or valley. It wraps past midnight: start 1320 and end 480 give
                                // -840 + 1440 = 600.
                                short valley = (short) (end - start);
                                if (valley < 0) {
                                    valley += 1440;
                                }
                                // The edited period starts at start and lasts the picked length.
                                // The other starts at end and gets the remaining 1440 - length, so
                                // 600 + 840 covers the whole day. When start equals end the length
                                // is 0 and the other period gets all 1440 minutes.
                                if (mPeakValleyFlag) {
                                    ctrlInterface.setPeakTime((short) start, valley);
                                    ctrlInterface.setValleyTime((short) end, (short) (1440 - valley));
                                    // The rows are updated from the values just sent, without
                                    // waiting for a device event.
                                    notifyItemChanged(mItemPeakData, mItemValleyData, start, end);
                                } else {
                                    ctrlInterface.setValleyTime((short) start, valley);
                                    ctrlInterface.setPeakTime((short) end, (short) (1440 - valley));
                                    notifyItemChanged(mItemValleyData, mItemPeakData, start, end);
                                }
                            } else {
                                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                            }
                        }
                    });
            mPeakVallyDialog.show(this);
        }
    }
}
