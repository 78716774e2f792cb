/*
 * Lets a user read and set the clock of a heat-valve slave device through a two-row list showing
 * date and time. initDatas binds the McbHeatValveSlave and its date object, and uses a fresh
 * ClibHeatValveDate when there is none or it holds only default data. Tapping a row opens a wheel
 * dialog whose OK writes into that date object and redraws the list. Nothing reaches the device
 * until the title-bar OK, which, for admins, sends the date through ctrlDate and closes the page
 * on result 0. While the page is resumed, events for the slave and its master trigger offline
 * checks.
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
import com.galmevo.heatvalve.data.ClibHeatValveDate;
import com.galmevo.heatvalve.dev.McbHeatValveSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbHeatValveDevTimeFragment extends BaseListFragment implements IItemClickListener<BaseHolderData>, KitEventHandler {
    // 最小年份
    private static final int YEAR_MIN = 1901;
    // 最大年份
    private static final int YEAR_MAX = 2100;

    // 从设备
    private McbHeatValveSlave mAirConSlave = null;
    // 设备时间/日期
    private ClibHeatValveDate mAirConDate = null;

    /**
     * 展示该页面
     * @param base 上一个页面
     * @param handle 设备句柄
     */
    public static void showThisPage(BaseFragment base, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(base.getContext(), McbHeatValveDevTimeFragment.class, bundle);
    }

    @Override
    protected void initField() {
        // The title-bar OK is the only step that sends the edited date to the slave; the dialogs
        // below change mAirConDate in memory only.
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-admin users return without sending anything, and the page stays open.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                // 保存控制结果
                int errCode = mAirConSlave.ctrlDate(mAirConDate);
                // Result 0 closes the page; any other code keeps the edits on screen with a
                // failure alert so the user can try again.
                if (errCode == 0) {
                    finish();
                } else {
                    showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                }
            }
        });
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers the same event bounds for the slave's own handle and for its master's handle,
        // so a change on either reaches onKitEventReceived; this needs mAirConSlave already bound
        // by initDatas.
        ShareData.sKitEventDispatcher.registerEvent(
                this,
                mHandle,
                0,
                99);
        ShareData.sKitEventDispatcher.registerEvent(
                this,
                mAirConSlave.getMasterHandle(),
                0,
                99);

    }

    @Override
    public void onCompatPause() {
        // One unregister call removes both registrations made in onCompatResume, so events stop
        // while the page is paused.
        super.onCompatPause();
        // 取消事件注册
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkDevOffline(mAirConSlave);

        // The list is rebuilt from mAirConDate on each call, so a confirmed dialog change shows as
        // soon as refreshPageUi runs.
        List<BaseHolderData> dataList = new ArrayList<>();

        // 日期
        SimpleNextData dateData = new SimpleNextData();
        // Row titles double as keys: onItemClick tells the rows apart by comparing the tapped
        // title with these same string resources.
        dateData.title = ThemeManager.getString(R.string.htvl_dev_date);
        dateData.rightDesc = mAirConDate.getDevDate();
        dateData.mItemClickListener = this;
        dataList.add(dateData);

        // 时间
        SimpleNextData timeData = new SimpleNextData();
        timeData.title = ThemeManager.getString(R.string.htvl_dev_time);
        timeData.rightDesc = mAirConDate.getDevTime();
        timeData.mItemClickListener = this;
        dataList.add(timeData);

        updateListDatas(dataList);
    }

    @Override
    protected boolean initDatas() {
        // 获取控制实例
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Any handle that does not resolve to a McbHeatValveSlave fails init.
        if (dev == null || !(dev instanceof McbHeatValveSlave))
            return false;
        mAirConSlave = (McbHeatValveSlave) dev;

        if (mShowTitle) {
            mCtrlBarHelper.setTitle(
                    UiUtils.Dev.getDevShowName(dev));
        }

        // 获取数据实例
        mAirConDate = mAirConSlave.getHeatValveDate();
        // A missing or default-valued date is replaced by a new ClibHeatValveDate, so the rows and
        // dialogs always have an object to read and edit.
        if (mAirConDate == null || mAirConDate.isDefaultData()) {
            mAirConDate = new ClibHeatValveDate();
        }

        return true;
    }

    @Override
    protected void initView() {
        super.initView();

        // 设置item间的分割线
        SimpleItemDecoration simpleItemDecoration = new SimpleItemDecoration(getContext());
        simpleItemDecoration.setLineColor(UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_theme_divide_line, ThemeManager.getColor(R.color.comm_grayer)));
        setItemDecoration(simpleItemDecoration);
    }

    @Override
    public void onItemClick(View view, BaseHolderData baseHolderData) {
        if (baseHolderData instanceof SimpleNextData) {
            // 日期设置/时间设置 弹框名字
            String dialogName = String.valueOf(((SimpleNextData) baseHolderData).title);
            if (ThemeManager.getString(R.string.htvl_dev_date).equals(dialogName)) {
                // 需要设置日期
                showDateDialog(dialogName);
            } else if (ThemeManager.getString(R.string.htvl_dev_time).equals(dialogName)) {
                // 需要设置时间
                showTimeDialog(dialogName);
            }
        }
    }

    private void showDateDialog(String title) {
        final WheelDialogFragment dialog = DialogFactory.buildWheelDialog(title, null);

        // 年 数据
        WheelDialogFragment.Item yearItem = WheelDialogFragment.buildItem(1);
        // Wheel ids 1, 2 and 3 are year, month and day, and the listener and OK handler read them
        // by these ids; the year list spans YEAR_MIN to YEAR_MAX.
        yearItem.label(ThemeManager.getString(R.string.bsvw_comm_year))
                .sizeText(R.dimen.bsvw_font_biggest)
                .currentValue(String.valueOf(mAirConDate.getYear()))
                .setDataSource(UiUtils.TimeEnh.getYears(YEAR_MIN, YEAR_MAX, "%d"));
        dialog.addItems(yearItem);

        // 月 数据
        WheelDialogFragment.Item monthItem = WheelDialogFragment.buildItem(2);
        // Month entries are two-digit strings such as 02, so the current value is formatted the
        // same way.
        monthItem.label(ThemeManager.getString(R.string.bsvw_comm_month))
                .sizeText(R.dimen.bsvw_font_biggest)
                .currentValue(SysUtils.Text.format("%02d", mAirConDate.getMonth()))
                .setDataSource(UiUtils.TimeEnh.getMonths(true));
        dialog.addItems(monthItem);

        // 日 数据
        WheelDialogFragment.Item dayItem = WheelDialogFragment.buildItem(3);
        // The first day list comes from the stored year and month; the listener below replaces it
        // whenever either of those wheels changes.
        dayItem.label(ThemeManager.getString(R.string.bsvw_comm_day))
                .sizeText(R.dimen.bsvw_font_biggest)
                .currentValue(String.valueOf(mAirConDate.getDay()))
                .setDataSource(UiUtils.TimeEnh.getDays(mAirConDate.getYear(), mAirConDate.getMonth(), "%d"));
        dialog.addItems(dayItem);

        // 滑轮监听
        dialog.setWheelListener(new WheelDialogFragment.OnWheelListener() {
            @Override
            public void onScrolling(int wheelIndex, String oldVal, String newVal) {

            }

            @Override
            public void onScrollFinish(int wheelIndex, String newVal, int index) {
                // After the year or month wheel stops, the day wheel is refilled from the selected
                // year and month, e.g. moving the month wheel to 02 loads the list that getDays
                // returns for February of the selected year.
                if (wheelIndex == 1 || wheelIndex == 2) {
                    // 如果修改了年 或者月, 则要修改天的日期,当前选中的年和月
                    int year = Integer.valueOf(dialog.getSelectedValue(1));
                    int month = Integer.valueOf(dialog.getSelectedValue(2));
                    dialog.notifyDataChanged(3, SysUtils.Arrays.toArray(UiUtils.TimeEnh.getDays(year, month, "%d")));
                }
            }
        });

        // 保存按钮
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 修改年份
                String year = dialog.getSelectedValue(1);
                // Wheel text is parsed back into numbers: the year with Short.valueOf, the month
                // and day with Byte.valueOf, so 02 becomes 2.
                mAirConDate.setYear(Short.valueOf(year));

                // 修改月份
                String month = dialog.getSelectedValue(2);
                mAirConDate.setMonth(Byte.valueOf(month));

                // 修改日期
                String day = dialog.getSelectedValue(3);
                mAirConDate.setDay(Byte.valueOf(day));

                // 刷新页面
                refreshPageUi();
            }
        });

        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);

        dialog.show(this);
    }

    private void showTimeDialog(String title) {
        final WheelDialogFragment dialog = DialogFactory.buildWheelDialog(title, null);

        // 时 数据
        WheelDialogFragment.Item HourItem = WheelDialogFragment.buildItem(1);
        // Hour and minute wheels use ids 1 and 3; their current values are two-digit strings such
        // as 08.
        HourItem.label(ThemeManager.getString(R.string.fmwk_timeformat_hour))
                .sizeText(R.dimen.bsvw_font_biggest)
                .currentValue(SysUtils.Text.format("%02d", mAirConDate.getHour()))
                .setDataSource(UiUtils.TimeEnh.getHours(true));
        dialog.addItems(HourItem);

        // 分 数据
        WheelDialogFragment.Item minuteItem = WheelDialogFragment.buildItem(3);
        minuteItem.label(ThemeManager.getString(R.string.fmwk_timeformat_min))
                .sizeText(R.dimen.bsvw_font_biggest)
                .currentValue(SysUtils.Text.format("%02d", mAirConDate.getMinute()))
                .setDataSource(UiUtils.TimeEnh.getMinutes(true));
        dialog.addItems(minuteItem);

        // 保存按钮
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 修改时
                String hour = dialog.getSelectedValue(1);
                // Byte.valueOf parses the two-digit text in base 10, so 08 gives 8.
                mAirConDate.setHour(Byte.valueOf(hour));

                // 修改分
                String minute = dialog.getSelectedValue(3);
                mAirConDate.setMinute(Byte.valueOf(minute));

                // 刷新页面
                refreshPageUi();
            }
        });

        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);

        dialog.show(this);
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int param) {
        // 打印事件日志
        UiUtils.Dev.logKitEvent(this, eventId, handle, param);
        // Only event ids 1 to 4 trigger the offline check; other events are logged above and
        // otherwise ignored.
        switch (eventId) {
            case 1:
            case 2:
            case 3:
            case 4:
                // 更新设备离线状态
                checkDevOffline();
                break;
            default:
                break;
        }
    }
}
