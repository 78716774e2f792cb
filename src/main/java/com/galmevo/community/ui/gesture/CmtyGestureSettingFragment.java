/*
 * Shows the gesture settings screen with an on/off checkbox and a row that opens the draw page.
 * The checkbox reads and writes the persisted enable flag through the CmtyLogicUiUtil singleton.
 * Tapping the modify row starts CmtyGestureDrawFragment through its showThisPage entry point.
 */
package com.galmevo.community.ui.gesture;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;

public class CmtyGestureSettingFragment extends BaseFragment {
    private CheckBox mGestureEnable;
    private RelativeLayout mModifyRl;
    private ImageView mModifyArrow;

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmty_app_sys_gesture_text));
    }

    @Override
    protected void initView() {
        mGestureEnable = (CheckBox) findViewById(R.id.cmty_cb_gesture_status);
        mModifyRl = (RelativeLayout) findViewById(R.id.cmty_rel_gesture_modify);
        mModifyArrow = (ImageView) findViewById(R.id.cmty_rel_gesture_modify_arrow);

        // Registers the row with the base fragment's click handling, which routes taps to
        // baseViewOnClickListerCallBack.
        setOnClickListener(mModifyRl);

        // Each toggle is written straight to storage, with no confirmation step.
        mGestureEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on only sets the flag and leaves the stored pattern as it is.
                CmtyLogicUiUtil.getInstance().setGestureEnable(isChecked);
            }
        });

        //判断是否开启过
        mGestureEnable.setChecked(CmtyLogicUiUtil.getInstance().getGestureEnable());
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Only the modify row is handled here; any other view goes only to the superclass.
        if (v == mModifyRl) {
            CmtyGestureDrawFragment.showThisPage(getContext());
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_gesture_setting_layout);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }
}
