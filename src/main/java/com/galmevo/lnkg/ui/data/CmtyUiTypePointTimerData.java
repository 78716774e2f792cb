/*
 * Shows one formatted time of day with its week text, and a click opens the shared timer page in
 * mode 1 with that time and week.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.ui.CmtyLnkgUiTypeTimerFragment;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyUiTypePointTimerData extends CmtyUiTypeTimerData {
    public int time;
    public int week;
    public int requestCode;

    CmtyUiTypePointTimerData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    protected void updateViewData() {
        super.updateViewData();
        desc = SysUtils.Time.getFormatTime(time);
        rightDesc = UiUtils.TimeEnh.getLongWeek(week);
    }

    @Override
    public void onClickItem(View view) {
        super.onClickItem(view);
        // The end-time slot is filled with 0; only time and week carry this card's data.
        CmtyLnkgUiTypeTimerFragment.showThisPage(mFragment, CmtyLnkgUiTypeTimerFragment
                .buildPageParam(time, 0, week, 1), configName, configIndex, requestCode);
    }
}
