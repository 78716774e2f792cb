/*
 * Adapts the inherited sensor control page to an alarm device by overriding its setup and refresh
 * hooks. The refresh hooks return at once while mHmSensorSlave is null. Otherwise the pause
 * button, alarm sound, centre text and animation follow its alarm state.
 */
package com.galmevo.sos.ui;

import android.graphics.BitmapFactory;
import android.view.View;

import com.galmevo.hmsensor.ui.HmSensorControlFragment;
import com.galmevo.sos.R;

/**
 * 报警器 控制页。详见父类。
 */
public class SosControlFragment extends HmSensorControlFragment {

    @Override
    protected void initView() {
        // Runs the parent setup first, then swaps in the alarm animation bitmap, alarm
        // description, flow view and stop icon.
        super.initView();

        mAnimBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sosr_img_alarm_anim);
        mSensorName = getStringSafely(R.string.sosr_ctrl_alarm_desc);
        mCfvAlarmAnim.initFlowView(mAnimBitmap, 3);
        mIbCheck.setImageResource(R.drawable.sosr_ctrl_ic_alarm_stop);
    }

    @Override
    protected void onClickPause() {
        mCommCmdHandler.onHappened(2, 0);
    }

    @Override
    protected void refreshUiAlarmPauseButton() {
        if (mHmSensorSlave == null) return;

        if (mHmSensorSlave.getAlarmState()) {
            mIbCheck.setVisibility(View.VISIBLE);
        } else {
            mIbCheck.setVisibility(View.GONE);
        }
    }

    @Override
    protected void refreshRemainTimeAndSound() {
        if (mHmSensorSlave == null) return;

        if (mHmSensorSlave.getAlarmState()) {
            startAlarmSound();
        } else {
            stopAlarmSound();
        }
    }

    @Override
    protected void refreshUiCircleAlarm() {
        if (mHmSensorSlave == null) return;

        boolean isAlarm = mHmSensorSlave.getAlarmState() || mIsAlarmDemo;

        if (isAlarm) {
            mTvCenterDesc.setText(mSensorName);
        } else {
            mTvCenterDesc.setText(getStringSafely(R.string.hmsr_ctrl_safe));
        }

        // Toggles the animation only when its status differs, so repeated refreshes with the same
        // state leave it running. mIsAlarmDemo counts as alarming here but not for the pause
        // button or the sound.
        if (isAlarm != mCfvAlarmAnim.getStatus()) {
            mCfvAlarmAnim.setStatus(isAlarm);
            mCfvAlarmAnim.setFlowStatus(isAlarm);
        }
    }
}
