/*
 * Lets the user flip a slave device's power from a single button and gives spoken and visual
 * feedback. initDatas accepts the page only for an McbWukongSlave that returns adjust data. Each
 * click updates the device's power through setPower and changeLocalPower, shows an alert and plays
 * a sound.
 */
package com.galmevo.mnwk.ui.adjust;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkAdjust;
import com.galmevo.mnwk.dev.McbWukongSlave;

public class McbWkOperationAdjustFragment extends BaseFragment {
    private McbWukongSlave mWkSlave;
    private ClibMcbWkAdjust mAdjust;
    private Button mBtnClick;

    public static void showThisPage(Context context, int handle) {
        SimpleActivity.startFragment(context, McbWkOperationAdjustFragment.class, handle);
    }
    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        ClibMcbWkAdjust adj = null;
        if (dev instanceof McbWukongSlave) {
            mWkSlave = (McbWukongSlave) dev;

            adj = mWkSlave.getWkAdjust();
            if (adj != null) {
                mAdjust = adj;
            }
        }
        // Returns true only when the device is an McbWukongSlave and getWkAdjust returns non-null
        // data.
        return adj != null;
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mnwk_fragment_operation);
    }

    @Override
    protected void initView() {
        setTitle(getStringSafely(R.string.mnwk_ope_adjust));
        mBtnClick = (Button) findViewById(R.id.btn_rf_wukong_click);
        mBtnClick.setBackgroundDrawable(UiUtils.View.buildColorBackgroundDrawable(0,
                0, getColor(R.color.comm_white_40), getColor(R.color.comm_white_10)));

        setOnClickListener(mBtnClick);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        if (view == mBtnClick) {
            // 直接修改开关状态
            mWkSlave.setPower(!mWkSlave.getPower());
            mWkSlave.changeLocalPower(!mWkSlave.getPower());
            // The alert and the sound read getPower after both calls: sound id 3 when it reports
            // on, 2 otherwise.
            showAlert(mWkSlave.getPower() ? getStringSafely(R.string.cmac_power_turn_on)
                    : getStringSafely(R.string.cmac_power_shutdown));
            CommSoundHelper.getInstance().playSound(mWkSlave.getPower() ? 3 : 2);

        }
    }
}
