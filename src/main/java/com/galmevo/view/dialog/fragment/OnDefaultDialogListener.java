/*
 * Supplies debug-log-only bodies for the start, resume, pause, stop and dismiss callbacks, so a
 * subclass can override just the ones it needs. onDismiss also logs whether the dismissal came
 * from a button click.
 */
package com.galmevo.view.dialog.fragment;

import com.galmevo.wukit.tools.Log;

public abstract class OnDefaultDialogListener implements OnDialogListener{
    @Override
    public void onStart(BaseDialogFragment dialog) {
        Log.Fragment.d("the dialog onStart()");
    }

    @Override
    public void onResume(BaseDialogFragment dialog) {
        Log.Fragment.d("the dialog onResume()");
    }

    @Override
    public void onPause(BaseDialogFragment dialog) {
        Log.Fragment.d("the dialog onPause()");
    }

    @Override
    public void onStop(BaseDialogFragment dialog) {
        Log.Fragment.d("the dialog onStop()");
    }

    @Override
    public void onDismiss(BaseDialogFragment dialog, boolean clickButton) {
        Log.Fragment.d("the dialog onDismiss() : " + clickButton);
    }
}
