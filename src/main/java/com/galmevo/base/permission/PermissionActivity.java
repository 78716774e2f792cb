/*
 * Runs one runtime permission request from its own activity and hands the result back through a
 * static listener. request stores the listener and starts this activity with the permission array
 * as an extra. onCreate then asks the system, or below API 23 reports every entry as granted.
 * deliver clears the listener, finishes, and calls it. Because only one static field holds the
 * caller, a second request made before the first result arrives replaces the earlier listener.
 */
package com.galmevo.base.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 透明的权限申请页面: 申请 extra "permissions" 中的权限, 把结果交给发起者后关闭自己
 */
public final class PermissionActivity extends Activity {
    public static final String KEY_PERMISSIONS = "permissions";
    /**
     * Used to recognise this activity's own result in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 0x100;

    /** 申请结果回调 */
    interface PermissionListener {
        void onRequestPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults);
    }

    /** 正在等待结果的发起者, 一次只有一个申请 */
    private static PermissionListener sListener;

    static void request(@NonNull Context context, @NonNull String[] permissions,
                        @Nullable PermissionListener listener) {
        // Stored before the activity starts so it is already in place when the result comes back;
        // a null listener means the result is dropped.
        sListener = listener;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        // A missing or empty extra finishes at once without calling anyone, and sListener keeps
        // whatever was stored.
        if (permissions == null || permissions.length == 0) {
            finish();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A recreated activity has a non-null savedInstanceState and does not ask again, so
            // one request is not issued twice.
            if (savedInstanceState == null) {
                requestPermissions(permissions, REQUEST_CODE);
            }
        } else {
            // 低版本安装时已授予
            int[] results = new int[permissions.length];
            // For example, two permissions give {GRANTED, GRANTED}, which matches the length of
            // the array passed on.
            for (int i = 0; i < results.length; i++) {
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
            deliver(permissions, results);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results with other request codes are ignored and leave the listener pending.
        if (requestCode == REQUEST_CODE) {
            deliver(permissions, grantResults);
        }
    }

    private void deliver(String[] permissions, int[] grantResults) {
        // The field is read and cleared before the callback runs, so a listener that starts a new
        // request keeps its freshly stored listener instead of having it wiped.
        PermissionListener listener = sListener;
        sListener = null;
        finish();
        if (listener != null) {
            listener.onRequestPermissionsResult(permissions, grantResults);
        }
    }
}
