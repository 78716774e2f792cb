/*
 * Runs as a started service that, given a log directory path, asks the user in an overlay dialog
 * whether to upload crash logs, and on confirmation zips that directory and uploads the archive.
 * startThisService puts the path into the intent, and onStartCommand copies it into mPath only
 * while no dialog exists. The service then shows the dialog if overlay permission is granted, or
 * shows a toast and stops. Confirming leads to zipAndUploadFile, whose zip callback calls
 * uploadDebug, and the upload callbacks stop the service; cancelling also stops it, and onDestroy
 * dismisses a dialog still showing.
 */
package com.galmevo.base.app;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.galmevo.base.R;
import com.galmevo.base.helper.upload.CommUploadHelper;
import com.galmevo.base.helper.upload.UploadCallBack;
import com.galmevo.base.helper.upload.UploadResponse;
import com.galmevo.base.permission.WuPermission;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ServiceManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.PhoneInfo;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukit.tools.system.ZipUtil;

import java.io.File;

/**
 * 崩溃日志上传服务
 */
public class CrashService extends Service {
    /**
     * Intent extra key under which startThisService stores the log directory and onStartCommand
     * reads it back.
     */
    private final static String SF_DEBUG_FILE_PATH = "cs.crs.file";
    /**
     * Path segments handed to UrlBuilder.filePath when the archive is uploaded.
     */
    private final static String[] SF_DEBUG_LOG_PATH = {"app_debug", "android"};
    /**
     * Name prefix of the archive, so the file becomes android_debug_ followed by the phone UUID
     * (or a millisecond time) and .zip.
     */
    private final static String SF_DEBUG_ZIP_FILE_NAME_SUFF = "android_debug_";
    /**
     * Log directory taken from the accepted intent; the dialog's confirm button passes it to
     * zipAndUploadFile.
     */
    private String mPath;

    /**
     * Once created it is never set back to null, so onStartCommand treats a non-null dialog as a
     * prompt already made and stops instead of prompting again.
     */
    private AlertDialog mDialog;
    /**
     * 启动服务
     * @param path 日志文件所在目录
     */
    public static void startThisService(Context context, @NonNull String path) {
        Intent intent = new Intent(context, CrashService.class);
        intent.putExtra(SF_DEBUG_FILE_PATH, path);
        // From API 26 a background start must go through startForegroundService, which obliges the
        // service to call startForeground soon after; onCreate does that under the same version
        // check.
        if (PhoneInfo.AndroidSDK < 26) {
            context.startService(intent);
        } else {
            context.startForegroundService(intent);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (PhoneInfo.AndroidSDK >= 26) {
            // Without this call after startForegroundService, the system would stop the app for
            // not entering the foreground in time.
            startForeground(hashCode(), ShareData.sNotifyChannelManager.createEmptyNotify());
        }
        Log.Tools.d("crash service onCreate");
        // Registered for its lifetime; onDestroy removes it again.
        ServiceManager.getsInstance().add(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.Tools.d("crash service onStartCommand");
        // A null intent, or a start request arriving after a dialog already exists, stops the
        // service instead.
        if (mDialog == null && intent != null) {
            mPath = intent.getStringExtra(SF_DEBUG_FILE_PATH);
            if (null == mPath) {
                Log.Tools.d("crash service zip log path is null");
                stopSelf();
            } else {
                Log.Tools.d("crash service zip log path: " + mPath);
                // The dialog uses an overlay window type, which needs the system alert window
                // permission, so without it only a toast is shown.
                if (WuPermission.checkSystemAlertWindow(this)) {
                    showRemindDialog();
                } else {
                    AlertToast.showAlert(this, ThemeManager.getString(R.string.fmwk_err_app));
                    stopSelf();
                }
            }
        } else {
            stopSelf();
        }
        // The default return value lets the system restart the service with a null intent, which
        // the branch above turns into an immediate stop.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        ServiceManager.getsInstance().remove(this);
    }

    private void showRemindDialog() {
        // Guards against a second dialog and against prompting without a path.
        if (mDialog != null || mPath == null) {
            return;
        }
        mDialog = new AlertDialog.Builder(this, R.style.CrashDialogStyle)
                .setTitle(getString(R.string.bsvw_crash_title))
                .setMessage(getString(R.string.bsvw_crash_upload_remind))
                .setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopSelf();
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.bsvw_comm_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes at once while zipping continues; the service stays
                        // alive until an upload callback stops it.
                        zipAndUploadFile(mPath);
                        dialog.dismiss();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Reached by back press or touching outside, since the dialog is
                        // cancelable.
                        stopSelf();
                    }
                }).setCancelable(true)
                .create();
        // Must precede show(): a service has no activity window token, so the dialog needs a
        // system window type to be displayed.
        setWindowFlag(mDialog.getWindow());
        mDialog.show();
    }

    private void setWindowFlag(Window window) {
        if (window == null) {
            return;
        }
        // TYPE_APPLICATION_OVERLAY is required from Android O, TYPE_TOAST covers KitKat through
        // N_MR1, and TYPE_SYSTEM_ALERT anything older.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        } else {
            window.setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
    }

    /**
     * 上传日志文件
     * @param zipPath zip文件路径
     */
    private void uploadDebug(String zipPath) {
        CommUploadHelper.UrlBuilder builder = new CommUploadHelper.UrlBuilder("post");
        builder.filePath(SF_DEBUG_LOG_PATH).uploadFile(new File(zipPath));
        // Both success and error stop the service, ending the upload flow either way.
        CommUploadHelper.getHelper().upload(builder, new UploadCallBack() {
            @Override
            public void onSuccess(UploadResponse response) {
                Log.Tools.d(response.toString());
                stopSelf();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                stopSelf();
            }
        });
    }

    private void zipAndUploadFile(String path) {
        Log.Tools.d("crash file zip start: path = " + path);
        if (null == path) {
            return;
        }
        // 防止文件名相同，使用手机UUID区分不同用户，取不到时使用当前时间
        IFileStore store = StoreManager.getInstance().getCustomFileInterface(StoreDir.OUTER);
        // The UUID keeps archive names apart between users; when it is empty the current time in
        // milliseconds is used instead.
        String uuid = SysUtils.Phone.getPhoneUUID(getApplicationContext());
        if (SysUtils.Text.isEmpty(uuid)) {
            uuid = String.valueOf(System.currentTimeMillis());
        }
        // The archive lands in the current directory of the outer file store.
        String zipPath = new File(store.getCurrentFile(), SF_DEBUG_ZIP_FILE_NAME_SUFF + uuid + ".zip").getAbsolutePath();
        SysUtils.Zip.zip(path, zipPath, new ZipUtil.CallBack() {
            @Override
            public void onSuccess(@NonNull ZipUtil.ZipParams params) {
                // Uploads the destination file reported by the zipper rather than the locally
                // built zipPath.
                uploadDebug(params.destFile);
            }
        });
    }
}
