package com.galmevo.mcbgw.ui.abs;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.mcbgw.dev.McbGwDev;

/**
 * Click on the gateway page's top-right button registered through GwTabTopData.
 */
public interface McbGwControlTopClickListener {
    void onClick(@NonNull BaseFragment fragment, McbGwDev dev);
}
