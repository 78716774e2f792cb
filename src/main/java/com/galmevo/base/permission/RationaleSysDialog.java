/*
 * Shows the rationale before a permission request as a plain AlertDialog. The Context constructor
 * fills an AlertDialog.Builder with a default title, message and two buttons, the fluent setters
 * edit that builder, and show() builds and displays it. The positive button calls resume() on the
 * shared mRationale and the negative one calls cancel(). The protected one-argument constructor
 * leaves mBuilder null, for subclasses that draw the dialog another way and override every builder
 * method.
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

/**
 * 权限申请前提示对话框。
 * <p>这是最简单的提示对话框。
 */
public class RationaleSysDialog {
    private AlertDialog.Builder mBuilder;
    /**
     * Protected so that subclass listeners can call resume() or cancel() on the same Rationale.
     */
    protected Rationale mRationale;
    // 继续请求权限
    private DialogInterface.OnClickListener mPositiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(mRationale != null) {
                mRationale.resume();
            }
        }
    };

    /**
     * Sets only mRationale and leaves mBuilder null, so any setter or show() called on an instance
     * built this way needs a subclass override.
     */
    protected RationaleSysDialog(@NonNull Rationale rationale) {
        mRationale = rationale;
    }

    RationaleSysDialog(@NonNull Context context, @NonNull Rationale rationale) {
        this(rationale);
        mBuilder = new AlertDialog.Builder(context);
        // With cancelable false, back press and outside taps do not dismiss the AlertDialog, so
        // the user must pick a button, and the Rationale is either resumed or cancelled.
        mBuilder.setCancelable(false);
        mBuilder.setTitle(ThemeManager.getString(R.string.bsvw_permission_title_permission_rationale));
        mBuilder.setMessage(ThemeManager.getString(R.string.bsvw_permission_message_permission_rationale));
        mBuilder.setPositiveButton(R.string.bsvw_permission_resume, mPositiveListener);
        // 取消请求权限
        mBuilder.setNegativeButton(R.string.bsvw_permission_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mRationale != null) {
                    mRationale.cancel();
                }
            }
        });
    }

    @NonNull
    public RationaleSysDialog setTitle(@NonNull String title) {
        mBuilder.setTitle(title);
        return this;
    }

    @NonNull
    public RationaleSysDialog setTitle(@StringRes int resTitle) {
        mBuilder.setTitle(resTitle);
        return this;
    }

    @NonNull
    public RationaleSysDialog setMessage(@NonNull String message) {
        mBuilder.setMessage(message);
        return this;
    }

    @NonNull
    public RationaleSysDialog setMessage(@StringRes int resMessage) {
        mBuilder.setMessage(resMessage);
        return this;
    }

    /**
     * Replaces the default negative listener. A null listener still dismisses the dialog on click
     * but no longer calls Rationale.cancel().
     */
    @NonNull
    public RationaleSysDialog setNegativeButton(@NonNull String text, @Nullable DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    @NonNull
    public RationaleSysDialog setNegativeButton(@StringRes int resText, @Nullable DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(resText, listener);
        return this;
    }

    /**
     * The positive listener is fixed: only the label changes, and a click still calls resume().
     */
    @NonNull
    public RationaleSysDialog setPositiveButton(@NonNull String text) {
        mBuilder.setPositiveButton(text, mPositiveListener);
        return this;
    }

    @NonNull
    public RationaleSysDialog setPositiveButton(@StringRes int resText) {
        mBuilder.setPositiveButton(resText, mPositiveListener);
        return this;
    }

    public void show() {
        // Builder.show() creates a new dialog on each call, so calling it twice shows two dialogs,
        // and setter calls made afterwards affect only dialogs shown later.
        mBuilder.show();
    }
}
