/*
 * Shows the rationale before a permission request as a MsgDialogFragment hosted by a Fragment, in
 * place of the AlertDialog used by the parent class. The constructor fills in a default title,
 * message and two buttons. The fluent setters then change the fragment's content, and show()
 * attaches it to the host fragment. The resume button calls Rationale.resume() and the cancel
 * button calls Rationale.cancel(), both on the inherited mRationale.
 */
package com.galmevo.base.permission;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;

/**
 * 权限申请前提示对话框。
 */
public class RationaleFrgDialog extends RationaleSysDialog {
    private MsgDialogFragment mMsgDialogFragment;
    private Fragment mFragment;
    // 继续请求权限
    private View.OnClickListener mPositiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The null check guards the listener even though the constructor takes a @NonNull
            // rationale, because that annotation is not enforced at runtime.
            if(mRationale != null) {
                mRationale.resume();
            }
        }
    };

    /**
     * Package-private, so only code in this package creates it. It chains to the parent
     * constructor that builds no AlertDialog.Builder, which is why every parent method that would
     * touch the builder is overridden here to use mMsgDialogFragment.
     */
    RationaleFrgDialog(@NonNull Fragment fragment, @NonNull Rationale rationale) {
        super(rationale);
        mFragment = fragment;
        mMsgDialogFragment = DialogFactory.buildMsgDialog(ThemeManager.getString(R.string.bsvw_permission_message_permission_rationale), 0);
        // Marked non-cancelable to match the system variant, so the user answers through one of
        // the two buttons.
        mMsgDialogFragment.setCancelable(false);
        mMsgDialogFragment.setTitle(ThemeManager.getString(R.string.bsvw_permission_title_permission_rationale));
        // The shared mPositiveListener is also passed by both setPositiveButton overloads, so
        // relabelling the button never detaches it from resume().
        mMsgDialogFragment.setPositiveMsg(R.string.bsvw_permission_resume, mPositiveListener);
        // 取消请求权限
        mMsgDialogFragment.setNegativeMsg(R.string.bsvw_permission_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mRationale != null) {
                    mRationale.cancel();
                }
            }
        });
    }

    @Override
    @NonNull
    public RationaleFrgDialog setTitle(@NonNull String title) {
        mMsgDialogFragment.setTitle(title);
        return this;
    }

    @Override
    @NonNull
    public RationaleFrgDialog setTitle(@StringRes int resTitle) {
        mMsgDialogFragment.setTitle(resTitle);
        return this;
    }

    @Override
    @NonNull
    public RationaleFrgDialog setMessage(@NonNull String message) {
        mMsgDialogFragment.setMsgContent(message);
        return this;
    }

    @Override
    @NonNull
    public RationaleFrgDialog setMessage(@StringRes int resMessage) {
        mMsgDialogFragment.setMsgContent(resMessage);
        return this;
    }

    /**
     * Both the text and the listener are ignored, and the current negative button stays as it was;
     * only the View.OnClickListener overloads below take effect.
     */
    @Override
    @Deprecated
    @NonNull
    public RationaleFrgDialog setNegativeButton(@NonNull String text, @Nullable DialogInterface.OnClickListener listener) {
        // 不使用系统对话框的监听
        return this;
    }

    @Override
    @Deprecated
    @NonNull
    public RationaleFrgDialog setNegativeButton(@StringRes int resText, @Nullable DialogInterface.OnClickListener listener) {
        // 不使用系统对话框的监听
        return this;
    }

    /**
     * Replaces the default negative action, so a listener passed here must call Rationale.cancel()
     * itself if the request should still be cancelled.
     */
    @NonNull
    public RationaleFrgDialog setNegativeButton(@NonNull String text, @Nullable View.OnClickListener listener) {
        mMsgDialogFragment.setNegativeMsg(text, listener);
        return this;
    }

    @NonNull
    public RationaleFrgDialog setNegativeButton(@StringRes int resText, @Nullable View.OnClickListener listener) {
        mMsgDialogFragment.setNegativeMsg(resText, listener);
        return this;
    }

    @Override
    @NonNull
    public RationaleFrgDialog setPositiveButton(@NonNull String text) {
        mMsgDialogFragment.setPositiveMsg(text, mPositiveListener);
        return this;
    }

    @Override
    @NonNull
    public RationaleFrgDialog setPositiveButton(@StringRes int resText) {
        mMsgDialogFragment.setPositiveMsg(resText, mPositiveListener);
        return this;
    }

    @Override
    public void show() {
        mMsgDialogFragment.show(mFragment);
    }
}
