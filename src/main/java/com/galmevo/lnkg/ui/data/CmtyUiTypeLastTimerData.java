/*
 * Delay-duration item whose description, while checked, shows currentTime in seconds as a
 * formatted duration. A tap opens a wheel dialog whose hour, minute and second wheels are built
 * from rangeMin, rangeMax and rangeStep. Confirming sums the wheels into seconds and rejects
 * values outside the range with a toast. Otherwise it stores the value, reports it through
 * invokeSetValue and asks for a redraw.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 社区联动, 延时时间的子UI类型数据类
 */
public class CmtyUiTypeLastTimerData extends CmtyUiTypeTextData {

    /** 最小延时时间 */
    public int rangeMin;
    /** 最大延时时间 */
    public int rangeMax;
    /** 延时显示步进值 */
    public int rangeStep;
    /** 当前延时时间 */
    public int currentTime;

    CmtyUiTypeLastTimerData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onClickItem(View view) {
        CmtyUiTypeLastTimerData.this.showTempDialog();
    }

    @Override
    protected boolean checkDataValid() {
        // The title is required because it also serves as the wheel dialog's heading.
        if (SysUtils.Text.isEmpty(title)) {
            return false;
        }
        if (mFragment == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void updateViewData() {
        super.updateViewData();

        // An unchecked item shows an empty description rather than a stale time.
        if (isChecked()) {
            desc = UiUtils.TimeEnh.durationFormatSecond(currentTime);
        } else {
            desc = "";
        }
    }

    private void showTempDialog() {
        final WheelDialogFragment dialogFragment =
                DialogFactory.buildWheelDialog(title, null);
        // Wheel ids 1, 2 and 3 are the keys used to read the selections back on confirm.
        WheelDialogFragment.Item hourItem = WheelDialogFragment.buildItem(1);
        // The start indices split currentTime: 3725 seconds gives hour 1, minute 62 % 60 = 2 and
        // second 5.
        hourItem.setDataSource(UiUtils.TimeEnh.getHours(rangeMin, rangeMax, rangeStep, true))
                .label(ThemeManager.getString(R.string.fmwk_timeformat_hour))
                .currentIndex(currentTime / 3600);
        WheelDialogFragment.Item minItem = WheelDialogFragment.buildItem(2);
        minItem.setDataSource(UiUtils.TimeEnh.getMinutes(rangeMin, rangeMax, rangeStep, true))
                .label(ThemeManager.getString(R.string.fmwk_timeformat_min))
                .currentIndex(currentTime / 60 % 60);
        WheelDialogFragment.Item secondItem = WheelDialogFragment.buildItem(3);
        secondItem.setDataSource(UiUtils.TimeEnh.getSeconds(rangeMin, rangeMax, rangeStep, true))
                .label(ThemeManager.getString(R.string.fmwk_timeformat_second))
                .currentIndex(currentTime % 60);

        // A wheel whose source list is empty for this range is left out of the dialog.
        if (hourItem.dataSize() > 0) {
            dialogFragment.addItems(hourItem);
        }
        if (minItem.dataSize() > 0) {
            dialogFragment.addItems(minItem);
        }
        if (secondItem.dataSize() > 0) {
            dialogFragment.addItems(secondItem);
        }

        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 得到选中的时间
                int hour = SysUtils.Format.formatInt(dialogFragment.getSelectedValue(1));
                int min = SysUtils.Format.formatInt(dialogFragment.getSelectedValue(2));
                int second = SysUtils.Format.formatInt(dialogFragment.getSelectedValue(3));
                // Total in seconds: 1 h 2 min 5 s gives 3600 + 120 + 5 = 3725.
                int lastTime = hour * 60 * 60 + min * 60 + second;
                // An out-of-range total only shows the limit toast; currentTime and the stored
                // value stay unchanged.
                if (lastTime < rangeMin || lastTime > rangeMax) {
                    AlertToast.showAlert(mFragment, SysUtils.Text.format(
                            ThemeManager.getString(R.string.lnkg_delay_limit), rangeMin, rangeMax));
                    return;
                }

                // The new time is stored before notifying, so the redraw formats it into desc.
                currentTime = lastTime;
                invokeSetValue(currentTime);
                notifyDataChanged();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mFragment);
    }
}
