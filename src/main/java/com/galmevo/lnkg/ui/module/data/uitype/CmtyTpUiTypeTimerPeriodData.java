/*
 * Extends the non-repeating period row with a repeat-week value in slot 2. The description adds
 * the week text after the time range, the selection page opens with its flag set to true, and the
 * request-code index is 1.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.module.data.uitype.fragment.CmtyTpTimeSelectFragment;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 周期UI类型.
 */
public class CmtyTpUiTypeTimerPeriodData extends CmtyTpUiTypeTimerPeriodNoreptData {
    public CmtyTpUiTypeTimerPeriodData(BaseFragment mBsFragment) {
        super(mBsFragment);
    }

    @Override
    protected String getTimeDesc() {
        return super.getTimeDesc() + "      " + getWeekDesc(getValueById(2));
    }

    @Override
    protected void showSelectPage() {
        CmtyTpTimeSelectFragment.showThisPage(mBsFragment, getValue(), getRequestCode(), true);
    }

    private String getWeekDesc(int week) {
        String desc = UiUtils.TimeEnh.getShortWeek(week);
        // An empty short-week text means no repeat days and is shown as the execute-once string.
        if (SysUtils.Text.isEmpty(desc)) {
            return ThemeManager.getString(R.string.lnkg_execute_once);
        }

        return desc;
    }

    @Override
    public int getRequestCodeIdx() {
        return 1;
    }

}
