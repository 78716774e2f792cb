/*
 * Minimal fragment that only inflates camr2_fragment_main; its field and view setup are empty, and
 * initDatas always reports success.
 */
package com.galmevo.camera2.ui;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.camera2.R;

public class CameraMainFragment extends BaseFragment {

    @Override
    protected void initField() {

    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setContent() {
        setContentView(R.layout.camr2_fragment_main);
    }

}
