/*
 * Turns the shared sensor control page into the carbon monoxide page by swapping in its own alarm
 * animation image, sensor name and circle type after the parent builds the views.
 */
package com.galmevo.cosensor.ui;

import android.graphics.BitmapFactory;

import com.galmevo.cosensor.R;
import com.galmevo.hmsensor.ui.HmSensorControlFragment;
import com.galmevo.view.custom.circleflowview.CircleFlowView;

/**
 * 一氧化碳探测器 控制页。详见父类。
 */
public class CoSensorControlFragment extends HmSensorControlFragment {

    @Override
    protected void initView() {
        // Runs first so the values assigned below replace whatever the parent set.
        super.initView();

        // what the alarm circle names: "detected: <mSensorName>"
        mAnimBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cosr_img_alarm_anim);
        mSensorName = getStringSafely(R.string.cosr_ctrl_sensor_name);
        mCfvAlarmAnim.initFlowView(mAnimBitmap, CircleFlowView.SENSOR_CO);
    }
}
