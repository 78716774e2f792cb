package com.galmevo.timer.impl;

import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.timer.R;
import com.galmevo.timer.data.ClibOnoffTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit-page row of an on/off timer: a point timer switches the device on (checked) or off.
 * Period timers always switch on at the start and off at the end, so they get no row.
 */
public class OnOffTimerExtraImpl extends BaseTimerExtraImpl {

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer timer) {
        if (!(timer instanceof ClibOnoffTimer) || timer.isPeriod()) {
            return null;
        }
        final ClibOnoffTimer onoffTimer = (ClibOnoffTimer) timer;
        List<BaseHolderData> datas = new ArrayList<>();
        SimpleCheckData checkData = new SimpleCheckData();
        checkData.title = ThemeManager.getString(R.string.cmtm_edit_switch);
        checkData.checked = onoffTimer.isOpen();
        checkData.checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = (v instanceof CheckBox) && ((CheckBox) v).isChecked();
                onoffTimer.setOnOff(checked);
                if (mBaseFragment != null) {
                    mBaseFragment.refreshPageUi();
                }
            }
        };
        datas.add(checkData);
        return datas;
    }
}
