/*
 * Callbacks that BaseDialogFragment forwards from its lifecycle, with onDismiss telling
 * user-initiated closing apart from code-initiated closing.
 */
package com.galmevo.view.dialog.fragment;

/**
 * 对话框生命周期回调
 */
public interface OnDialogListener {

    void onStart(BaseDialogFragment dialog);

    void onResume(BaseDialogFragment dialog);

    void onPause(BaseDialogFragment dialog);

    void onStop(BaseDialogFragment dialog);

    /**
     * @param byUser true由用户关闭(按钮、返回键、点击外部), false由代码关闭
     */
    void onDismiss(BaseDialogFragment dialog, boolean byUser);
}
