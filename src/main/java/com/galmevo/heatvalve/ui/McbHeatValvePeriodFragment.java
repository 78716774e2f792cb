/*
 * Edits one day's heating schedule on a heat valve slave device. showThisPage packs the handle,
 * title and period index into a bundle, and initDatas looks up the device and picks the period at
 * that index. refreshPageUi then lists four back-to-back heating and economy segments, plus a
 * remaining-time row when one applies. Tapping a segment opens an hour/minute wheel dialog. The
 * confirmed time is checked against the previous boundary, written into the shared period object,
 * and the list is redrawn. The OK button in the title bar sends the period to the device.
 * refreshPageUi and onCompatResume dereference the period and device, so they rely on initDatas
 * having found both.
 */
package com.galmevo.heatvalve.ui;

import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.heatvalve.R;
import com.galmevo.heatvalve.data.ClibHeatValvePeriod;
import com.galmevo.heatvalve.data.ClibHeatValvePeriodParam;
import com.galmevo.heatvalve.dev.McbHeatValveSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 热力阀时间段设置页
 *
 */
public class McbHeatValvePeriodFragment extends BaseListFragment implements IItemClickListener<BaseHolderData>, KitEventHandler {
    /**
     * Bundle key for the zero-based period index, written in showThisPage and read back in
     * initField.
     */
    private final static String KEY_PERIOD_INDEX = "pf.k.period.index";
    /**
     * The element taken from the device's getPeriods array; dialog edits are written straight into
     * this object and stay local until the OK button sends them.
     */
    private ClibHeatValvePeriod mHeatValvePeriod = null;
    private McbHeatValveSlave mHeatValveSlave = null;
    /**
     * Zero-based position in the periods array; the value sent to the device is this plus one.
     */
    private int mIndex = 0;

    /**
     * 显示时间段界面
     * @param fragment 界面管理者
     * @param devHandle 设备句柄
     * @param title 标题
     * @param index 时间段索引
     */
    public static void showThisPage(BaseFragment fragment, int devHandle, String title, int index) {
        // The title key is read back in initField, and KEY_PERIOD_INDEX becomes mIndex.
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", devHandle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putString("bf.k.title", title);
        bundle.putInt(KEY_PERIOD_INDEX, index);
        SimpleActivity.startFragment(fragment.getContext(), McbHeatValvePeriodFragment.class, bundle);
    }

    @Override
    protected void initField() {
       // Bundle.getInt returns 0 when the key is absent, so a missing index selects the first
       // period.
       mIndex = mExtra.getInt(KEY_PERIOD_INDEX);
       if (mShowTitle) {
            mCtrlBarHelper.setTitle(mExtra.getString("bf.k.title"));
        }
        // 添加提交按钮
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 更新热力阀时间段的控制参数到热力阀管理对象中
                ClibHeatValvePeriodParam data = new ClibHeatValvePeriodParam();
                // The day field is one-based, so index 0 is sent as day 1 and index 6 as day 7.
                data.setDay((byte) (mIndex + 1));
                // Copies the locally edited period, including any dialog changes, into the request
                // object.
                data.updateHeatValvePeriod(mHeatValvePeriod);
                //  更新热力阀时间段
                int ret = mHeatValveSlave.ctrlPeriod(data);
                Log.Tools.d("control heat valve period : " + ret);
                // A return of 0 means success and closes the page; any other value keeps the page
                // open with a failure alert, so the edits are not lost.
                if (ret == 0) {
                    finish();
                } else {
                    showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                }
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_divide_line,
                ThemeManager.getColor(R.color.comm_grayer)));
        setItemDecoration(decoration);
    }

    @Override
    protected boolean initDatas() {
        // 根据句柄获取控制对象
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        // A missing device or one of another type makes initDatas fail before any period is read.
        if (baseDev == null || !(baseDev instanceof McbHeatValveSlave)) {
            return false;
        }
        mHeatValveSlave = (McbHeatValveSlave) baseDev;

        ClibHeatValvePeriod[] heatValvePeriod = mHeatValveSlave.getPeriods();
        // An empty array or an out-of-range index leaves mHeatValvePeriod null, and initDatas then
        // returns false.
        if (!SysUtils.Arrays.isEmpty(heatValvePeriod) &&
                mIndex>=0 && mIndex<heatValvePeriod.length) {
            mHeatValvePeriod = heatValvePeriod[mIndex];
        }
        return mHeatValvePeriod != null;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 注册事件处理者
        ShareData.sKitEventDispatcher.registerEvent(this,
                mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this,
                mHeatValveSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 取消事件注册
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 检查设备离线
        checkDevOffline(mHeatValveSlave);

        // Each segment starts where the previous one ends: 00:00~heat1, heat1~economy1,
        // economy1~heat2, heat2~economy2. For example, if getHotTime1Desc gives 07:00 and
        // getEconomyTime1Desc gives 09:00, the first two rows read 00:00~07:00 and 07:00~09:00.
        List<BaseHolderData> listDatas = new ArrayList<>();
        // 供热温度
        SimpleTextData addHeatTemp = new SimpleTextData();
        addHeatTemp.title = ThemeManager.getString(R.string.htvl_heat_temp_desc);
        listDatas.add(addHeatTemp);
        // 供热
        SimpleNextData addHeat = new SimpleNextData();
        addHeat.title = ThemeManager.getString(R.string.htvl_group_heat_1);
        addHeat.rightDesc = SysUtils.Time.getFormatTime(0, 0) + "~" + mHeatValvePeriod.getHotTime1Desc();
        // Only these four rows get the click listener; onItemClick passes their title to
        // showPeriodDialog, which matches it against the same string resources.
        addHeat.mItemClickListener = this;
        listDatas.add(addHeat);
        // 节能
        SimpleNextData addEconomy = new SimpleNextData();
        addEconomy.title = ThemeManager.getString(R.string.htvl_group_economy_1);
        addEconomy.rightDesc = mHeatValvePeriod.getHotTime1Desc() + "~" + mHeatValvePeriod.getEconomyTime1Desc();
        addEconomy.mItemClickListener = this;
        listDatas.add(addEconomy);
        // 供热
        SimpleNextData addHeat2 = new SimpleNextData();
        addHeat2.title = ThemeManager.getString(R.string.htvl_group_heat_2);
        addHeat2.rightDesc = mHeatValvePeriod.getEconomyTime1Desc() + "~" + mHeatValvePeriod.getHotTime2Desc();
        addHeat2.mItemClickListener = this;
        listDatas.add(addHeat2);
        // 节能
        SimpleNextData addEconomy2 = new SimpleNextData();
        addEconomy2.title = ThemeManager.getString(R.string.htvl_group_economy_2);
        addEconomy2.rightDesc = mHeatValvePeriod.getHotTime2Desc() + "~" + mHeatValvePeriod.getEconomyTime2Desc();
        addEconomy2.mItemClickListener = this;
        listDatas.add(addEconomy2);
        // 时间段未结束时显示剩余时间
        if (!mHeatValvePeriod.isTimeFinish()) {
            SimpleTextData tempTime = new SimpleTextData();
            String startTime = mHeatValvePeriod.getEconomyTime2Desc();
            String endTime = SysUtils.Time.getFormatTime(23,59);
            endTime = startTime + "~" + endTime;
            tempTime.title = SysUtils.Text.format(
                    ThemeManager.getString(R.string.htvl_remain_time_heat), endTime);
            listDatas.add(tempTime);
        }

        // 更新数据源
        updateListDatas(listDatas);
    }

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        // Plain text rows are ignored; the row title is the only key used to tell the four
        // segments apart.
        if (data instanceof SimpleNextData) {
            // 展示时间选择器界面
            showPeriodDialog(String.valueOf(((SimpleNextData) data).title));
        }
    }

    /**
     * 展示时间选择框
     * @param title 标题
     */
    private void showPeriodDialog(final String title) {
        String msg = ThemeManager.getString(R.string.htvl_dialog_time_tip);
        // Wheel ids 1 and 3 are read back by getSelectedValue in the confirm handler, so the ids
        // must stay in step.
        final WheelDialogFragment.Item itemHour = WheelDialogFragment.buildItem(1);
        // 设置小时
        itemHour.setDataSource(UiUtils.TimeEnh.getHours(true))
                .label(ThemeManager.getString(R.string.fmwk_timeformat_hour));
        // 设置分钟
        final WheelDialogFragment.Item itemMinute = WheelDialogFragment.buildItem(3);
        itemMinute.setDataSource(UiUtils.TimeEnh.getMinutes(true))
                .label(ThemeManager.getString(R.string.fmwk_timeformat_min));
        // 填充时间选择器的数据
        if (ThemeManager.getString(R.string.htvl_group_heat_1).equals(title)) {
            msg = SysUtils.Text.format(msg, "00:00");
            itemHour.currentIndex(mHeatValvePeriod.getHeatHour1());
            itemMinute.currentIndex(mHeatValvePeriod.getHeatMinute1());
        } else if (ThemeManager.getString(R.string.htvl_group_economy_1).equals(title)) {
            msg = SysUtils.Text.format(msg, mHeatValvePeriod.getEconomyTime1Desc());
            itemHour.currentIndex(mHeatValvePeriod.getEconomyHour1());
            itemMinute.currentIndex(mHeatValvePeriod.getEconomyMinute1());
        } else if (ThemeManager.getString(R.string.htvl_group_heat_2).equals(title)) {
            msg = SysUtils.Text.format(msg, mHeatValvePeriod.getHotTime1Desc());
            itemHour.currentIndex(mHeatValvePeriod.getHeatHour2());
            itemMinute.currentIndex(mHeatValvePeriod.getHeatMinute2());
        } else if (ThemeManager.getString(R.string.htvl_group_economy_2).equals(title)) {
            msg = SysUtils.Text.format(msg, mHeatValvePeriod.getHotTime2Desc());
            itemHour.currentIndex(mHeatValvePeriod.getEconomyHour2());
            itemMinute.currentIndex(mHeatValvePeriod.getEconomyMinute2());
        }
        // 创建对话框
        final WheelDialogFragment dialogFragment =
                DialogFactory.buildWheelDialog(title + ThemeManager.getString(R.string.htvl_timer), msg);
        // 往对话框中添加时间选择器
        dialogFragment.addItems(itemHour, itemMinute);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected wheel texts are parsed into bytes for the period setters.
                byte hour = Byte.valueOf(dialogFragment.getSelectedValue(1));
                byte minute = Byte.valueOf(dialogFragment.getSelectedValue(3));
                if (ThemeManager.getString(R.string.htvl_group_heat_1).equals(title)) {
                    // 供热结束时间必须晚于00:00
                    if (((hour * 60) + minute) <= 0) {
                        AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.htvl_end_time_tip));
                        // Returning here leaves the period untouched and skips the redraw.
                        return;
                    }
                    mHeatValvePeriod.setHeatHour1(hour);
                    mHeatValvePeriod.setHeatMinute1(minute);
                } else if (ThemeManager.getString(R.string.htvl_group_economy_1).equals(title)) {
                    // 节能结束时间必须晚于供热结束时间
                    if (((hour * 60) + minute) <= mHeatValvePeriod.getHeat1Minutes()) {
                        AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.htvl_end_time_tip));
                        return;
                    }
                    mHeatValvePeriod.setEconomyHour1(hour);
                    mHeatValvePeriod.setEconomyMinute1(minute);
                } else if (ThemeManager.getString(R.string.htvl_group_heat_2).equals(title)) {
                    // 供热结束时间必须晚于节能结束时间
                    if (((hour * 60) + minute) <= mHeatValvePeriod.getEconomy1Minutes()) {
                        AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.htvl_end_time_tip));
                        return;
                    }
                    mHeatValvePeriod.setHeatHour2(hour);
                    mHeatValvePeriod.setHeatMinute2(minute);
                } else if (ThemeManager.getString(R.string.htvl_group_economy_2).equals(title)) {
                    // 节能结束时间必须晚于供热结束时间
                    if (((hour * 60) + minute) <= mHeatValvePeriod.getHeat2Minutes()) {
                        AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.htvl_end_time_tip));
                        return;
                    }
                    mHeatValvePeriod.setEconomyHour2(hour);
                    mHeatValvePeriod.setEconomyMinute2(minute);
                }
                // Called after every accepted edit and before the list is rebuilt, so the redrawn
                // rows show the updated object.
                mHeatValvePeriod.handleDatas();
                refreshPageUi();
            }
        });
        dialogFragment.setNegativeMsg(R.string.common_cancel);
        dialogFragment.show(this);
    }

    @Override
    public void onKitEventReceived(int msgId, int handle, int errId) {
        UiUtils.Dev.logKitEvent(this, msgId, handle, errId);
        // Each of these event ids triggers an offline check; all other ids are only logged.
        switch (msgId) {
            case 1:
            case 2:
            case 3:
            case 4:
                checkDevOffline();
                break;
        }
    }
}
