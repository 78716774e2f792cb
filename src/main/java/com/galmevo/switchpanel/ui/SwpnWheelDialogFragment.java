/*
 * Wheel dialog preset to anchor its content at the bottom, with automatic layout and padding
 * handling turned off for every instance.
 */
package com.galmevo.switchpanel.ui;

import android.view.Gravity;

import com.galmevo.view.dialog.fragment.WheelDialogFragment;

public class SwpnWheelDialogFragment extends WheelDialogFragment {
    public SwpnWheelDialogFragment() {
        super();
        setContentGravity(Gravity.BOTTOM);
        setAutoHandleLayout(false);
        setAutoPadding(false);
    }
}
