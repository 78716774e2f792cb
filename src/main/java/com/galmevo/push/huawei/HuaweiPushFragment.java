/*
 * Supplies an empty placeholder View as the content of HuaweiPushActivity; data setup reports
 * success, and field and view setup do nothing.
 */
package com.galmevo.push.huawei;

import android.view.View;

import com.galmevo.base.ui.BaseFragment;

public class HuaweiPushFragment extends BaseFragment {
    @Override
    protected void setContent() {
        View view = new View(getContext());
        setContentView(view);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {

    }
}
