/*
 * Adapts the shared sensor control page to the smoke detector: after the parent builds the page,
 * it loads the smoke alarm image and sensor name and starts the alarm circle with them.
 */
package com.galmevo.smokesensor.ui;

import android.graphics.BitmapFactory;

import com.galmevo.smokesensor.R;
import com.galmevo.hmsensor.ui.HmSensorControlFragment;
import com.galmevo.view.custom.circleflowview.CircleFlowView;

/**
 * 烟雾探测器 控制页。详见父类。
 */
public class SmokeSensorControlFragment extends HmSensorControlFragment {

    @Override
    protected void initView() {
        super.initView();

        // what the alarm circle names: "detected: <mSensorName>"
        mAnimBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.smok_img_alarm_anim);
        mSensorName = getStringSafely(R.string.smok_ctrl_sensor_name);
        // Comes after the decode above because it hands mAnimBitmap to the circle.
        mCfvAlarmAnim.initFlowView(mAnimBitmap, CircleFlowView.SENSOR_SMOKE);
    }
}
