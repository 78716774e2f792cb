/*
 * Shows a time range as "start-end" built from the two formatted times. The week text appears on
 * the right only when showRepeat is set. A click opens the shared timer page with the range, the
 * week and a mode chosen by showRepeat.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.ui.CmtyLnkgUiTypeTimerFragment;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyUiTypePeriodTimerData extends CmtyUiTypeTimerData {
    public int startTime;
    public int endTime;
    public int week;
    public int requestCode;

    // 是否显示周期选择界面
    private boolean showRepeat;

    CmtyUiTypePeriodTimerData(@NonNull BaseFragment fragment, boolean showRepeat) {
        super(fragment);
        this.showRepeat = showRepeat;
    }

    @Override
    protected void updateViewData() {
        super.updateViewData();
        desc = SysUtils.Time.getFormatTime(startTime) + "-" + SysUtils.Time.getFormatTime(endTime);
        // rightDesc is explicitly nulled when repeat is hidden, so no week text remains from any
        // earlier assignment.
        if (showRepeat) {
            rightDesc = UiUtils.TimeEnh.getLongWeek(week);
        } else {
            rightDesc = null;
        }
    }

    @Override
    public void onClickItem(View view) {
        super.onClickItem(view);

        // The page is opened in mode 2 when the repeat picker is shown and in mode 3 when it is
        // not.
        int uiType = showRepeat ? 2 : 3;
        CmtyLnkgUiTypeTimerFragment.showThisPage(mFragment, CmtyLnkgUiTypeTimerFragment
                .buildPageParam(startTime, endTime, week, uiType), configName, configIndex, requestCode);
    }
}
