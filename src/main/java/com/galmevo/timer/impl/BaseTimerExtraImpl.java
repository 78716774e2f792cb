/*
 * Holds the state that device-specific timer extras share. setHandle stores the device handle, and
 * initData keeps the hosting fragment; when that host is a CommTimerEditFragment, initData also
 * copies its page style into mItemStyle. releaseAll drops the fragment reference, and
 * onFragmentResult ignores results unless a subclass overrides it.
 */
package com.galmevo.timer.impl;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.ui.CommTimerEditFragment;

public abstract class BaseTimerExtraImpl implements TimerExtraInterface {

    protected int mHandle = 0;
    protected byte mItemStyle = 1;
    protected BaseFragment mBaseFragment = null;

    @Override
    public void setHandle(int handle) {
        mHandle = handle;
    }

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        mBaseFragment = fragment;
        if (mBaseFragment instanceof CommTimerEditFragment) {
            mItemStyle = ((CommTimerEditFragment) mBaseFragment).getStyle();
        }
        return true;
    }

    @Override
    public boolean releaseAll() {
        mBaseFragment = null;
        return true;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {

    }
}
