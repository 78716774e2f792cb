package com.galmevo.mcbwuneng.impl;

import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.data.ClibMcbWnTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit-page row of a socket timer: a point timer switches the socket (line 0) on when checked,
 * else off. Period timers switch on at the start and off at the end, so they get no row.
 */
public class McbWunengTimerExtraImpl extends BaseTimerExtraImpl {

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer timer) {
        if (!(timer instanceof ClibMcbWnTimer) || timer.isPeriod()) {
            return null;
        }
        final ClibMcbWnTimer wnTimer = (ClibMcbWnTimer) timer;
        SimpleCheckData checkData = new SimpleCheckData();
        checkData.title = ThemeManager.getString(R.string.cmtm_edit_switch);
        checkData.checked = wnTimer.isOnOff(0);
        checkData.checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wnTimer.setOnOff(0, (v instanceof CheckBox) && ((CheckBox) v).isChecked());
                if (mBaseFragment != null) {
                    mBaseFragment.refreshPageUi();
                }
            }
        };
        List<BaseHolderData> datas = new ArrayList<>();
        datas.add(checkData);
        return datas;
    }
}
