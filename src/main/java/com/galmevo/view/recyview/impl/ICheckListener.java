/*
 * Callback for a check-state change, handed the affected item as a non-null ICheckStateSet.
 */
package com.galmevo.view.recyview.impl;

import android.support.annotation.NonNull;

/**
 * 选中状态改变回调
 */
public interface ICheckListener {

    void onChecked(@NonNull ICheckStateSet checkObj);
}
