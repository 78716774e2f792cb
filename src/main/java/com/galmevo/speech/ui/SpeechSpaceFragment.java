/*
 * Fragment that fills its slot with an empty placeholder View and reports its data as ready, doing
 * no other setup.
 */
package com.galmevo.speech.ui;

import android.view.View;

import com.galmevo.base.ui.BaseFragment;

public class SpeechSpaceFragment extends BaseFragment {

    @Override
    protected void initField() {
        // do nothing
    }

    @Override
    protected void setContent() {
        // 占位布局
        setContentView(new View(getContext()));
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initView() {
        // do nothing
    }
}
