/*
 * Shows the dialog that follows a failed permission request as a plain AlertDialog. The Context
 * constructor fills an AlertDialog.Builder with a default failure message, a title and two
 * buttons; the positive button calls execute() on the shared mSettingService and the negative one
 * calls cancel(). Fluent setters, including setPermissionDesc, edit the builder, and show() builds
 * and displays the dialog. The protected one-argument constructor leaves mBuilder null for
 * subclasses that override every builder method.
 */
package com.galmevo.base.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 权限申请失败提示对话框。
 * <p>这是最简单的提示对话框。
 */
public class SettingSysDialog {
    /**
     * Protected so that subclass button listeners reach the same SettingService.
     */
    protected SettingService mSettingService;
    private AlertDialog.Builder mBuilder;
    // 跳转到设置页面
    private DialogInterface.OnClickListener mPositiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(mSettingService != null) {
                mSettingService.execute();
            }
        }
    };
    /**
     * Holds the last value passed to setPermissionDesc; it is null until that method runs.
     */
    protected String mPermissionDesc;

    /**
     * Keeps mBuilder null, so the setters and show() must be overridden by whichever subclass uses
     * this constructor.
     */
    protected SettingSysDialog(@NonNull SettingService settingService) {
        mSettingService = settingService;
    }

    SettingSysDialog(@NonNull Context context, @NonNull SettingService settingService) {
        this(settingService);
        mBuilder = new AlertDialog.Builder(context);
        // With cancelable false, back press and outside taps cannot close the AlertDialog, so the
        // user must choose between execute() and cancel().
        mBuilder.setCancelable(false);
        mBuilder.setMessage(ThemeManager.getString(R.string.bsvw_permission_message_permission_failed));
        mBuilder.setTitle(ThemeManager.getString(R.string.bsvw_permission_title_permission_failed));
        mBuilder.setPositiveButton(R.string.bsvw_permission_setting, mPositiveListener);
        // 取消设置
        mBuilder.setNegativeButton(R.string.bsvw_permission_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mSettingService != null) {
                    mSettingService.cancel();
                }
            }
        });
    }

    @NonNull
    public SettingSysDialog setTitle(@NonNull String title) {
        mBuilder.setTitle(title);
        return this;
    }

    @NonNull
    public SettingSysDialog setTitle(@StringRes int resTitle) {
        mBuilder.setTitle(resTitle);
        return this;
    }

    @NonNull
    public SettingSysDialog setMessage(@NonNull String message) {
        mBuilder.setMessage(message);
        return this;
    }

    @NonNull
    public SettingSysDialog setMessage(@StringRes int resMessage) {
        mBuilder.setMessage(resMessage);
        return this;
    }

    /**
     * 设置在对话框中显示该权限的描述。
     * @param permissionDesc  权限描述，如：相机。
     */
    @NonNull
    public SettingSysDialog setPermissionDesc(@NonNull String permissionDesc) {
        mPermissionDesc = permissionDesc;
        // Rebuilds the message from the failure template and the description, for example "相机".
        // Because setMessage is virtual, a subclass override receives the text. A later setMessage
        // replaces it, and calling setPermissionDesc after setMessage replaces that message in
        // turn.
        return setMessage(SysUtils.Text.format(ThemeManager.getString(R.string.bsvw_permission_message_permission_failed_args), mPermissionDesc));
    }

    /**
     * Replaces the default negative listener. A null listener still lets the button dismiss the
     * dialog but skips SettingService.cancel().
     */
    @NonNull
    public SettingSysDialog setNegativeButton(@NonNull String text, @Nullable DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    @NonNull
    public SettingSysDialog setNegativeButton(@StringRes int resText, @Nullable DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(resText, listener);
        return this;
    }

    /**
     * Only the label changes; a click still runs mPositiveListener and so calls execute().
     */
    @NonNull
    public SettingSysDialog setPositiveButton(@NonNull String text) {
        mBuilder.setPositiveButton(text, mPositiveListener);
        return this;
    }

    @NonNull
    public SettingSysDialog setPositiveButton(@StringRes int resText) {
        mBuilder.setPositiveButton(resText, mPositiveListener);
        return this;
    }

    public void show() {
        // Each call builds and shows a new dialog from the builder's current settings, so repeated
        // calls stack dialogs.
        mBuilder.show();
    }
}
