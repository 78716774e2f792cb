package com.galmevo.comm.light.ui.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseTabFragment;

/**
 * Colours the light tab page (bars and tabs) for the tab being shown.
 */
public interface LightTabUiInterface {
    /**
     * @param title the title of the tab now shown
     */
    void onTabPageChange(@NonNull String title, @NonNull BaseTabFragment tabFragment);
}
