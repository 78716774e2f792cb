/*
 * Supplies the control page layout and refreshes its alarm panel: the title and description come
 * from the demo flag or the slave's alarm state, and the circle view's status and flow are pushed
 * only when that state differs from what the view already shows.
 */
package com.galmevo.immersionsensor.ui;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.hmsensor.ui.HmSensorControlFragment;
import com.galmevo.immersionsensor.R;

/**
 * 水浸传感器控制详情页面
 */
public class ImsnControlFragment extends HmSensorControlFragment {

    @Override
    protected void setContent() {
        setContentView(R.layout.imsn_control_fragment);
    }

    @Override
    protected void refreshUiCircleAlarm() {
        // Without a slave there is no state to show, so the labels and circle keep their previous
        // content.
        if (mHmSensorSlave== null) {
            return;
        }
        boolean alarmStatus = mHmSensorSlave.getAlarmState();
        String title;
        String msg2;
        // Demo mode forces the alarm texts and an alarm status of true, whatever the real state
        // is.
        if(mIsAlarmDemo) {
            title = ThemeManager.getString(R.string.hmsr_ctrl_alarm);
            msg2 = ThemeManager.getString(R.string.imsn_alarm_alarm_desc);
            alarmStatus = true;
        } else {
            if (alarmStatus) {
                title = ThemeManager.getString(R.string.hmsr_ctrl_alarm);
                msg2 = ThemeManager.getString(R.string.imsn_alarm_alarm_desc);
            } else {
                title = ThemeManager.getString(R.string.hmsr_ctrl_guarded);
                msg2 = ThemeManager.getString(R.string.imsn_alarm_safe_desc);
            }
        }
        mTvAlarmTitle.setText(title);
        mTvAlarmMsg1.setText(msg2);
        // Comparing against the view's current status skips resetting its status and flow on
        // refreshes where nothing changed.
        if(alarmStatus != mCfvAlarmAnim.getStatus()) {
            mCfvAlarmAnim.setStatus(alarmStatus);
            mCfvAlarmAnim.setFlowStatus(alarmStatus);
        }
    }
}
