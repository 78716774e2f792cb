/*
 * Contract for a list item that stores a non-null CheckState and accepts one ICheckListener to
 * register.
 */
package com.galmevo.view.recyview.impl;

import android.support.annotation.NonNull;

/**
 * 可选中的列表项
 */
public interface ICheckStateSet {

    void setChecked(@NonNull CheckState state);

    @NonNull
    CheckState getChecked();

    void setCheckListener(@NonNull ICheckListener listener);
}
