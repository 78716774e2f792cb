/*
 * Checks and requests runtime permissions for fragments. hasPermission returns true below API 23
 * and otherwise asks ContextCompat about each permission. requestDynamicPermissions calls the
 * granted listener at once if everything is already held. Otherwise it builds a result listener,
 * may show RationaleFrgDialog first, and sends the array through PermissionActivity.request; the
 * result listener rechecks the real permission state before choosing the granted or denied path.
 * Request starts the same flow without any callback, and the remaining helpers open system
 * settings pages.
 */
package com.galmevo.base.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限工具: 检查、申请(经 {@link PermissionActivity})、申请前提示和被拒后的设置对话框
 */
public final class WuPermission {

    private WuPermission() {
    }

    /**
     * 是否已有全部权限
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String... permissions) {
        // Below API 23 permissions are granted at install time; on newer versions an empty array
        // also returns true, because the loop finds nothing to reject.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(@NonNull Fragment fragment, @NonNull String... permissions) {
        // Falls back to the application context when the fragment is detached and getContext
        // returns null.
        return hasPermission(fragment.getContext() != null ? fragment.getContext() : ShareData.sAppContext, permissions);
    }

    /**
     * 申请权限, 已有时直接回调授予
     *
     * @param fragment 发起页面
     * @param failTipRes 被拒绝时的提示
     * @param grantedListener 全部授予
     * @param deniedListener 有权限被拒绝
     * @param cancelListener 在申请前提示中取消
     * @param permissions 权限
     */
    public static void requestDynamicPermissions(@NonNull final BaseFragment fragment, @StringRes final int failTipRes,
                                                 @Nullable final View.OnClickListener grantedListener,
                                                 @Nullable final View.OnClickListener deniedListener,
                                                 @Nullable final View.OnClickListener cancelListener,
                                                 @NonNull final String... permissions) {
        // When everything is already held, the granted listener runs synchronously and no activity
        // is started.
        if (hasPermission(fragment.getContext(), permissions)) {
            callListener(grantedListener);
            return;
        }
        final PermissionActivity.PermissionListener resultListener = new PermissionActivity.PermissionListener() {
            @Override
            public void onRequestPermissionsResult(@NonNull String[] perms, @NonNull int[] grantResults) {
                // Both the returned codes and a fresh check must pass; an empty grantResults array
                // makes isAllGranted true, so the fresh check decides.
                if (isAllGranted(grantResults) && hasPermission(fragment.getContext(), permissions)) {
                    callListener(grantedListener);
                } else {
                    // Logs only the permissions still missing: for STORAGE with read held and
                    // write refused, only the write permission appears.
                    Log.Tools.w("permission denied: %s", getDeniedPermissions(fragment.getContext(), permissions));
                    // A value of 0 means no tip resource, so no toast is shown.
                    if (failTipRes != 0) {
                        AlertToast.showAlert(ThemeManager.getString(failTipRes));
                    }
                    callListener(deniedListener);
                }
            }
        };
        // 用户曾经拒绝过, 先说明再申请
        if (shouldShowRationale(fragment, permissions)) {
            // resume sends the same array and result listener as the direct path; cancel never
            // starts PermissionActivity, so only cancelListener runs.
            new RationaleFrgDialog(fragment, new Rationale() {
                @Override
                public void resume() {
                    PermissionActivity.request(fragment.getContext(), permissions, resultListener);
                }

                @Override
                public void cancel() {
                    callListener(cancelListener);
                }
            }).show();
        } else {
            PermissionActivity.request(fragment.getContext(), permissions, resultListener);
        }
    }

    /**
     * 权限被拒绝后去设置页面的对话框, 从设置页面返回时发起页面收到 requestCode
     */
    @NonNull
    public static SettingSysDialog defaultSettingDialog(@NonNull final Fragment fragment, final int requestCode) {
        // The dialog is built on the activity when the fragment is attached, and on the fragment's
        // context otherwise.
        return new SettingSysDialog(fragment.getActivity() != null ? fragment.getActivity() : fragment.getContext(),
                new SettingService() {
                    @Override
                    public void execute() {
                        // Opens this app's details page; starting it from the fragment with
                        // startActivityForResult delivers requestCode to that fragment's
                        // onActivityResult on return.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", fragment.getContext().getPackageName(), null));
                        fragment.startActivityForResult(intent, requestCode);
                    }

                    // Declining the settings page needs no action, so this is left empty.
                    @Override
                    public void cancel() {
                    }
                });
    }

    /**
     * 是否可以显示悬浮窗
     */
    public static boolean checkSystemAlertWindow(@NonNull Context context) {
        // Overlay permission is not granted through requestPermissions; from API 23 it is read
        // through Settings, and earlier versions count as allowed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * 是否可以修改系统设置
     */
    public static boolean checkWriteSettings(@NonNull Context context) {
        // WRITE_SETTINGS follows the same rule: Settings.System.canWrite from API 23, and allowed
        // before that.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    /**
     * 打开修改系统设置的授权页面
     */
    public static void openWriteSettings(@NonNull Fragment fragment) {
        // Below API 23 this page does not exist, so nothing is opened.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.fromParts("package", fragment.getContext().getPackageName(), null));
        fragment.startActivity(intent);
    }

    /**
     * 不关心结果的权限申请
     */
    @NonNull
    public static Request with(@NonNull Fragment fragment) {
        return new Request(fragment);
    }

    /** 权限申请 */
    public static final class Request {
        private final Fragment mFragment;
        /**
         * Starts as an empty array, so start returns early if permission was never called.
         */
        private String[] mPermissions = new String[0];

        private Request(Fragment fragment) {
            mFragment = fragment;
        }

        @NonNull
        public Request permission(@NonNull String... permissions) {
            // Replaces rather than appends: a second call keeps only the last set.
            mPermissions = permissions;
            return this;
        }

        /** 没有全部权限时发起申请 */
        public void start() {
            Context context = mFragment.getContext();
            // Does nothing when the fragment is detached, when no permissions were given, or when
            // all are already held.
            if (context == null || mPermissions.length == 0 || hasPermission(context, mPermissions)) {
                return;
            }
            // A null listener means the result is dropped; it also overwrites any listener stored
            // by a pending requestDynamicPermissions call.
            PermissionActivity.request(context, mPermissions, null);
        }
    }

    private static void callListener(@Nullable View.OnClickListener listener) {
        if (listener != null) {
            // OnClickListener is reused as a plain callback here, so it always receives a null
            // view.
            listener.onClick(null);
        }
    }

    private static boolean isAllGranted(int[] grantResults) {
        // Returns true for an empty array.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static List<String> getDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Checks one permission at a time through the varargs overload.
            if (!hasPermission(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private static boolean shouldShowRationale(Fragment fragment, String[] permissions) {
        for (String permission : permissions) {
            // One permission that was denied before is enough to show the rationale for the whole
            // group.
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
