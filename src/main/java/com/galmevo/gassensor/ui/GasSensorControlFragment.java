/*
 * Turns the shared sensor control page into the gas detector page by replacing the alarm animation
 * image, sensor name and circle type once the parent has built its views.
 */
package com.galmevo.gassensor.ui;

import android.graphics.BitmapFactory;

import com.galmevo.gassensor.R;
import com.galmevo.hmsensor.ui.HmSensorControlFragment;
import com.galmevo.view.custom.circleflowview.CircleFlowView;

/**
 * 智能气体探测器 控制页。详见父类。
 */
public class GasSensorControlFragment extends HmSensorControlFragment {

    @Override
    protected void initView() {
        // Runs first so the values set below replace the parent's.
        super.initView();

        // what the alarm circle names: "detected: <mSensorName>"
        mAnimBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gasr_img_alarm_anim);
        mSensorName = getStringSafely(R.string.gasr_ctrl_sensor_name);
        mCfvAlarmAnim.initFlowView(mAnimBitmap, CircleFlowView.SENSOR_GAS);
    }
}
