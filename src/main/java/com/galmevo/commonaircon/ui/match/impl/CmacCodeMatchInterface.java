package com.galmevo.commonaircon.ui.match.impl;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;

/**
 * The device's part of the cloud code match pages.
 */
public interface CmacCodeMatchInterface {
    /**
     * @return the animation shown while the user presses the remote
     */
    @DrawableRes
    int getMatchStartGif();

    /**
     * @return the picture telling the user to point the remote at the device
     */
    @DrawableRes
    int getAccGuideDrawable();

    void doSuccessEvent(@NonNull BaseFragment fragment);
}
