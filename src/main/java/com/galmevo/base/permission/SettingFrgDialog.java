/*
 * Shows the dialog that follows a failed permission request as a MsgDialogFragment inside a
 * Fragment, in place of the AlertDialog of SettingSysDialog. The constructor sets the default
 * failure title and message plus two buttons. The positive button calls execute() on the inherited
 * SettingService and the negative one calls cancel(). Fluent setters, including setPermissionDesc,
 * rewrite the fragment's content before show() attaches it to the host fragment.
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
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 权限申请失败提示对话框。
 */
public class SettingFrgDialog extends SettingSysDialog {
    private MsgDialogFragment mMsgDialogFragment;
    private Fragment mFragment;
    // 跳转到设置页面
    private View.OnClickListener mPositiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The null check guards the click even though the constructor argument is @NonNull,
            // because the annotation is not enforced at runtime.
            if(mSettingService != null) {
                mSettingService.execute();
            }
        }
    };

    /**
     * Package-private, and uses the parent constructor that builds no AlertDialog, which is why
     * each builder-based parent method is overridden below.
     */
    SettingFrgDialog(@NonNull Fragment fragment, @NonNull SettingService settingService) {
        super(settingService);
        mFragment = fragment;
        mMsgDialogFragment = DialogFactory.buildMsgDialog(ThemeManager.getString(R.string.bsvw_permission_message_permission_failed), 0);
        mMsgDialogFragment.setTitle(ThemeManager.getString(R.string.bsvw_permission_title_permission_failed));
        // The positive button shares mPositiveListener with both setPositiveButton overloads, so a
        // new label keeps the execute() call.
        mMsgDialogFragment.setPositiveMsg(R.string.bsvw_permission_setting, mPositiveListener);
        // 取消设置
        mMsgDialogFragment.setNegativeMsg(R.string.bsvw_permission_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSettingService != null) {
                    mSettingService.cancel();
                }
            }
        });
        // Non-cancelable to match the system variant, so the user is expected to answer through
        // one of the buttons.
        mMsgDialogFragment.setCancelable(false);
    }

    @Override
    @NonNull
    public SettingFrgDialog setTitle(@NonNull String title) {
        mMsgDialogFragment.setTitle(title);
        return this;
    }

    @Override
    @NonNull
    public SettingFrgDialog setTitle(@StringRes int resTitle) {
        mMsgDialogFragment.setTitle(resTitle);
        return this;
    }

    @Override
    @NonNull
    public SettingFrgDialog setMessage(@NonNull String message) {
        mMsgDialogFragment.setMsgContent(message);
        return this;
    }

    @Override
    @NonNull
    public SettingFrgDialog setMessage(@StringRes int resMessage) {
        mMsgDialogFragment.setMsgContent(resMessage);
        return this;
    }

    /**
     * Ignores both the text and the DialogInterface listener and leaves the negative button as it
     * was; the View.OnClickListener overloads are the ones that apply here.
     */
    @Override
    @Deprecated
    @NonNull
    public SettingFrgDialog setNegativeButton(@NonNull String text, @Nullable DialogInterface.OnClickListener listener) {
        // 不使用系统对话框的监听
        return this;
    }

    @Override
    @Deprecated
    @NonNull
    public SettingFrgDialog setNegativeButton(@StringRes int resText, @Nullable DialogInterface.OnClickListener listener) {
        // 不使用系统对话框的监听
        return this;
    }

    /**
     * Replaces the default negative action, so the given listener must call
     * SettingService.cancel() itself if that is still wanted.
     */
    @NonNull
    public SettingFrgDialog setNegativeButton(@NonNull String text, @Nullable View.OnClickListener listener) {
        mMsgDialogFragment.setNegativeMsg(text, listener);
        return this;
    }

    @NonNull
    public SettingFrgDialog setNegativeButton(@StringRes int resText, @Nullable View.OnClickListener listener) {
        mMsgDialogFragment.setNegativeMsg(resText, listener);
        return this;
    }

    @Override
    @NonNull
    public SettingFrgDialog setPositiveButton(@NonNull String text) {
        mMsgDialogFragment.setPositiveMsg(text, mPositiveListener);
        return this;
    }

    @Override
    @NonNull
    public SettingFrgDialog setPositiveButton(@StringRes int resText) {
        mMsgDialogFragment.setPositiveMsg(resText, mPositiveListener);
        return this;
    }

    @Override
    public void show() {
        mMsgDialogFragment.show(mFragment);
    }

    /**
     * 设置在对话框中显示该权限的描述。
     * @param permissionDesc  权限描述，如：相机。
     */
    @Override
    @NonNull
    public SettingFrgDialog setPermissionDesc(@NonNull String permissionDesc) {
        mPermissionDesc = permissionDesc;
        // Goes through the overridden setMessage, so the formatted text replaces the fragment's
        // message; for example, with "相机" the failure template is filled with that word. A later
        // setMessage call overwrites it again.
        return setMessage(SysUtils.Text.format(ThemeManager.getString(R.string.bsvw_permission_message_permission_failed_args), mPermissionDesc));
    }
}
