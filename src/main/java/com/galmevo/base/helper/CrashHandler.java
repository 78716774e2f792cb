/*
 * Installs itself as the process-wide uncaught-exception handler and turns a crash into a report
 * file, then either starts a crash service or shows a toast, and exits the app after a pause. init
 * must run first: it keeps the application context, remembers the previous default handler and
 * opens the outer file store that the save and upload steps use. On a crash, collectDeviceInfo
 * rebuilds the shared mInfos map from system info, device serials and registered OnCrashListener
 * results. saveCrashInfo2File then writes that map, followed by the stack traces, to debug.txt.
 * collectDevAndSysInfo lets other code reuse the same collection without a crash.
 */
package com.galmevo.base.helper;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.app.CrashService;
import com.galmevo.base.permission.WuPermission;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.thread.BaseThread;
import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.wukit.tools.https.CommHttpsHelper;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * APP 全局异常捕获类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Application context stored by init and used to start the crash service and to show the
     * toast.
     */
    private Context mContext;

    /**保存上传信息的定义*/
    private static final String DEBUG_FILE = "debug.txt";

    /**发送闪退信息*/
    private static boolean SEND_CRASH_LOG = false;

    /**
     * Outer storage; debug.txt is read from and written to its current directory.
     */
    private IFileStore mFileStore = null;
    /**
     * Handler that was the default before init; called only when handleException returns false.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**单例*/
    private volatile static CrashHandler mInstance;

    /**
     * Report content, cleared and refilled on each collection and shared by the crash path and
     * collectDevAndSysInfo; on a key clash with HashMap.putAll the later source wins.
     */
    private Map<String, Object> mInfos = new HashMap<>();
    /**
     * Listeners in registration order; addCrashListener skips one already present by equals.
     */
    private List<OnCrashListener> mCrashLists = new LinkedList<>();


    private CrashHandler() {

    }

    /**
     * Double-checked locking on the volatile field, so concurrent first calls still create a
     * single instance.
     */
    public static CrashHandler getInstance() {
        if (mInstance == null) {
            synchronized (CrashHandler.class) {
                if (mInstance == null) {
                    mInstance = new CrashHandler();
                }
            }
        }
        return mInstance;
    }

    public void addCrashListener(@NonNull OnCrashListener listener) {
        if (!mCrashLists.contains(listener)) {
            mCrashLists.add(listener);
        }
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        // Read before this object replaces it, so uncaughtException can still hand off to the
        // earlier handler.
        mDefaultHandler =
                Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);


        mFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.OUTER);

        if(SEND_CRASH_LOG) {
            sendDebugInfo();
        }
    }

    /**
     * 如果上次闪退文件存在则立即上传到服务器
     */
    private void sendDebugInfo() {
        // Report written by saveCrashInfo2File during an earlier crash.
        File expFile = new File(mFileStore.getCurrentFile(), DEBUG_FILE);
        if (!expFile.exists()) {
            return;
        }

        // An empty URL ends the upload and leaves the file in place.
        final String url = UiShareData.sPrivProvider.getUploadCrashUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        CommHttpsHelper.getInstance().post(url, expFile, new CallBack<String>() {
            @Override
            public void onSuccess(String resp) {
                // Deleted only on success, so a failed upload leaves the file to be sent on a
                // later init.
                expFile.delete();
            }
        });
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, so the default handler sees
        // only that case; any non-null exception, or no default handler, takes the sleep-and-exit
        // branch.
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The three-second pause gives the crash service or the toast time to show before
                // appExit.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.Activity.e("error : ", e);
            }
            ActivityManager.getInstance().appExit();
        }
    }

    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     * 
     * @param throwable 异常信息
     * 
     * @return true 如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable throwable) {
        if (throwable == null) {
            return false;
        }

        // 收集设备参数信息
        collectDeviceInfo();

        // 保存日志文件到sd卡
        String filPath = saveCrashInfo2File(throwable);
        // Service path needs both a saved file path and a passing system-alert-window check;
        // otherwise a toast is shown instead.
        if (!TextUtils.isEmpty(filPath) && WuPermission.checkSystemAlertWindow(mContext)) {
            CrashService.startThisService(mContext, filPath);
        } else {
            ThreadManager.getInstance().execute(new BaseThread() {
                @Override
                public void doTask() throws Exception {
                    // Toast needs a Looper on the calling thread, and loop() keeps this worker
                    // thread running so the toast can be shown.
                    Looper.prepare();
                    Toast.makeText(mContext, mContext.getString(R.string.fmwk_err_app), Toast.LENGTH_SHORT).show();
                    Looper.loop();
                }
            });
        }

        return true;
    }

    /**
     * Fills the caller's map with a fresh snapshot, since collectDeviceInfo clears mInfos first.
     */
    public void collectDevAndSysInfo(Map<String, Object> devSysInfo) {
        // 收集设备参数信息
        collectDeviceInfo();
        devSysInfo.putAll(mInfos);
    }

    /**
     * 收集设备参数信息
     */
    private void collectDeviceInfo() {

        // Clearing drops keys left by an earlier collection, such as one from a listener that no
        // longer returns them.
        mInfos.clear();
        // 获取手机软件、网络、硬件基础信息
        mInfos.putAll(SysUtils.Phone.getAppInfo());
        mInfos.putAll(SysUtils.Phone.getTimeZoneInfo());
        mInfos.putAll(SysUtils.Phone.getNetInfo());
        mInfos.putAll(SysUtils.Phone.getBuildInfo());
        // 收集所有设备SN
        collectAllDevSn();
        // 收集各模块的扩展信息(具体是在各模块的service中注册)
        collectCrashListener();

    }

    /**
     * 手动触发各个模块的需要收集的崩溃日志信息
     */
    private void collectCrashListener() {
        // Put before listener results, so a listener returning the same key replaces it.
        mInfos.put("IS_SUPPORT_LINKAGE", ShareData.sAppConfigHelper.isLnkgApp());
        if (SysUtils.Arrays.isEmpty(mCrashLists)) {
            return;
        }
        for (OnCrashListener listener : mCrashLists) {
            if (listener == null) {
                continue;
            }
            // A throwing listener is logged and skipped so the remaining listeners still
            // contribute; null or empty results are ignored.
            try {
                Map<String, Object> info = listener.onCollectCrash();
                if (!SysUtils.Arrays.isEmpty(info)) {
                    mInfos.putAll(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins each non-null device as sn(subType,extType,extraType) with '、' between them, e.g. two
     * devices give "A(1,2,3)、B(4,5,6)".
     */
    private void collectAllDevSn() {
        List<BaseDev> devs = UiShareData.sApiFactory.getDevs();
        StringBuilder builder = new StringBuilder();
        if (!SysUtils.Arrays.isEmpty(devs)) {
            for (BaseDev dev : devs) {
                if (null == dev) {
                    continue;
                }
                builder.append(dev.getSn())
                        .append('(')
                        .append(dev.getSubType())
                        .append(',')
                        .append(dev.getExtType())
                        .append(',')
                        .append(dev.getExtraType())
                        .append(')')
                        .append('、');
            }
            // Drops the trailing '、' appended after the last device.
            if (builder.length() > 0) {
                builder.setLength(builder.length() - 1);
            }
        }
        // Stores the builder itself; its text appears when the report appends the value, and an
        // empty builder is stored when there are no devices.
        mInfos.put("ALL_DEVINFO_SN", builder);
    }

    /**
     * 保存错误信息到文件中.
     *
     * @return 返回文件路径,便于将文件传送到服务器.
     */
    private String saveCrashInfo2File(Throwable ex) {

        // One key=value line per entry, in HashMap iteration order.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : mInfos.entrySet()) {
            sb.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue())
                    .append("\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // printStackTrace already includes the "Caused by" chain; the loop then prints each cause
        // again as its own full trace.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        Log.Activity.e(result, ex);
        try {
            // Written with the platform default charset; a failure returns null, which sends
            // handleException to the toast branch.
            mFileStore.saveBytes(DEBUG_FILE, sb.toString().getBytes());
            return new File(mFileStore.getCurrentFile(), DEBUG_FILE).getAbsolutePath();
        } catch (Exception e) {
            Log.Activity.e("an error occur while writing file...", e);
        }

        return null;
    }

    /**
     * Registered modules return extra report entries; a thrown exception is caught in
     * collectCrashListener.
     */
    public interface OnCrashListener {
        Map<String, Object> onCollectCrash() throws Exception;
    }
}
