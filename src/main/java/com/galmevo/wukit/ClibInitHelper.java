/*
 * Holds the process-wide setup of the native C library: static settings given through the setters,
 * one lazily created helper, and the broadcast receivers it registers. The services call initClib,
 * then startClib, then startAliveJobService. initClib builds a ClibInitParam from those settings
 * and device data and passes it to jniInit. startAliveJobService schedules a JobScheduler job
 * whose service starts the SDK service again. stopClib and stopAliveJobService remove the
 * receivers and the job, and network-change messages reach mNetWorkHandler, which turns them into
 * kit events.
 */
package com.galmevo.wukit;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibInitParam;
import com.galmevo.wukit.receiver.DebugAdbReceiver;
import com.galmevo.wukit.receiver.NetWorkReceiver;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;

/**
 * Clib 初始化的相关工具包装
 * ClibInitParam 的各种入参
 * @see #initClib(Context)
 */
public final class ClibInitHelper {
    private static final String CLIB_NAME = "clib_jni";
    private static final String CLIB_DIR = "smart_home";

    private static final int APP_TYPE_DEFAULT = 3;
    private static final int APP_TYPE_LNKG = 7;

    /**
     * Process-wide flag, set once jniInit has been called, so an init that fails before it can be
     * retried.
     */
    private static boolean initialized = false;

    /**
     * Cancelling, scheduling and stopping all use this one ID, so at most one keep-alive job is
     * registered.
     */
    private static final int sAliveJobID = 0xAAAA;

    /**
     * Declared volatile for the double-checked locking in getHelper, so other threads never see a
     * partly built helper.
     */
    private static volatile ClibInitHelper sHelper;

    /**
     * These are static even though the setters are instance methods. initClib reads them, so they
     * must be set before it runs; changes made after init have no effect.
     */
    private static int sAppId;

    private static String sDevelopId;

    private static int[] sDeviceServerIp;
    private static int sLaServerIp;

    // 网络广播接收器
    private NetWorkReceiver mNetWorkReceiver = null;

    private DebugAdbReceiver mAdbDebugReceiver = null;

    private boolean mHasAddAliveJob = false;

    private String mClibDir;

    /**
     * Needs ShareData.sAppContext to be set before the first getHelper call. The work directory is
     * created here, once per helper.
     */
    private ClibInitHelper() {
        mClibDir = getClibWorkPath(ShareData.sAppContext)
                + File.separator;

        FileHelper.makeDirExist(new File(mClibDir));
    }

    public static ClibInitHelper getHelper() {
        if (sHelper == null) {
            synchronized (ClibInitHelper.class) {
                if (sHelper == null) {
                    sHelper = new ClibInitHelper();
                }
            }
        }

        return sHelper;
    }

    /**
     * Must run before any Clib native call. Android resolves the name to libclib_jni.so.
     */
    public static void loadClib() {
        System.loadLibrary(CLIB_NAME);
    }

    public void setAppId(int appId) {
        sAppId = appId;
    }

    public void setDevelopId(String developId) {
        sDevelopId = developId;
    }

    public void setDevServerIp(int[] devServerIp) {
        sDeviceServerIp = devServerIp;
    }

    public void setLaServerIp(int laServerIp) {
        sLaServerIp = laServerIp;
    }

    public String getClibWorkPath() {
        return getClibWorkPath(ShareData.sAppContext);
    }

    /**
     * From Android O (API 26) the SDK runs as a JobIntentService work item; before that it runs as
     * a plain service.
     */
    void startSdkService() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ClibJobService.start();
        } else {
            ClibService.start();
        }
    }

    private String getClibWorkPath(Context context) {
        return FileHelper.getAutoDir(context)
                + File.separator
                + CLIB_DIR;
    }

    /**
     * An exception thrown after jniInit is only printed; the remaining steps are not run again,
     * because initialized is already true.
     */
    void initClib(Context context) {
        if (initialized) {
            return;
        }

        int appType = APP_TYPE_DEFAULT;
        if (ShareData.sAppConfigHelper.isLnkgApp()) {
            appType = APP_TYPE_LNKG;
        }

        ClibInitParam initParam = new ClibInitParam();

        try {
            initParam.mTimezone = SysUtils.Time.getTimeZone();
            initParam.mAppId = sAppId;
            initParam.mVvid = 0;
            initParam.mUuid = SysUtils.Phone.getPhoneUUID();
            initParam.mAppVer = new byte[2];

            // A version such as "3.12.1" gives the bytes 3 and 12. A version with a single part, a
            // non-numeric part or a part above 127 throws here, before jniInit runs.
            String[] version = BsLogicUtils.Apk.getAppVersionName()
                    .split("\\.");
            initParam.mAppVer[0] = Byte.valueOf(version[0]);
            initParam.mAppVer[1] = Byte.valueOf(version[1]);

            initParam.mWorkDir = mClibDir;
            initParam.mPrivDir = FileHelper.getRootDir(context, StoreDir.INNER).getAbsolutePath();

            initParam.mAppType = appType;
            initParam.mPhoneDesc = SysUtils.Phone.getPhoneDesc();
            initParam.mDeviceServerIp = sDeviceServerIp;
            initParam.mLaServerIp = sLaServerIp;

            initParam.mLanguage = LanguageManager.mapClibLanguage(ShareData.sLanguageManager
                    .getCurLanguage());
            // 初始化 SDK
            int ret = Clib.jniInit(initParam);
            // Set before the result is checked; a failed init ends the process anyway.
            initialized = true;
            if (0 != ret) {
                Log.Clib.e("init clib failed, quit!!");
                System.exit(0);
            } else {
                // 设置开发者 key
                if (null != sDevelopId) {
                    Clib.jniSetDevelopId(sDevelopId);
                }

                // 检查是否授权
                if (!BsLogicUtils.Business.checkAppAuth(context)) {
                    ShareData.sKitEventDispatcher.dispatchEvent(10003, 0, 0);
                }

                Clib.jniStartProbeDevice();
                // If the native side rejects the stored debug setting, the user preference is
                // turned off to match.
                ret = Clib.jniSetDevDebug(ShareData.sUserConfigHelper.getDetectEnable());
                if (ret != 0) {
                    ShareData.sUserConfigHelper.setDetectEnable(false);
                }

                // 初始化完毕，恢复本地账号信息。
                ShareData.sLocalDBManager.restoreLocalUser();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only acts while ShareData.sClibInfo is null. Repeated calls from onStartCommand register new
     * receivers only if it is still null.
     */
    void startClib(final Context context) {
        // 仅在 clib 信息尚未初始化时启动
        if (ShareData.sClibInfo == null) {
            ShareData.jniInit();
            // 网络广播接收器
            mNetWorkReceiver = new NetWorkReceiver();

            mAdbDebugReceiver = new DebugAdbReceiver();
            // 注册网络广播接收器
            mNetWorkReceiver.register(context);
            // 设置网络广播界面接收器
            mNetWorkReceiver.setNetHandler(mNetWorkHandler);

            mAdbDebugReceiver.register(context);
        }
    }

    /**
     * Must follow a startClib call that created the receivers, because it uses them without null
     * checks.
     */
    public void stopClib(final Context context) {
        Clib.jniStopProbeDevice();
        mNetWorkReceiver.setNetHandler(null);
        mNetWorkReceiver.unRegister(context);
        mAdbDebugReceiver.unRegister(context);
    }

    /**
     * Runs once per helper before Android N. The flag is set even when nothing was scheduled, so
     * there is no retry, and stopAliveJobService does not clear it. From N the job runs once, so
     * each call schedules it again: its run starts the SDK service, which calls here.
     */
    void startAliveJobService(final Context context) {
        if (!mHasAddAliveJob) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final JobScheduler jobScheduler = (JobScheduler) context
                        .getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    // Cancelling first makes the new job replace any earlier job with the same ID.
                    jobScheduler.cancel(sAliveJobID);
                    final JobInfo.Builder builder =
                            new JobInfo.Builder(sAliveJobID, new ComponentName(context, AliveJobService.class));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // N 及以上使用延时任务代替周期任务
                        builder.setMinimumLatency(30000);
                        // With the minimum latency and the deadline both at 30000 ms, the one-shot
                        // job runs about 30 s after scheduling, and the deadline lets it run even
                        // if its constraints are not met.
                        builder.setOverrideDeadline(30000);
                        builder.setBackoffCriteria(30000, JobInfo.BACKOFF_POLICY_LINEAR);
                    } else {
                        // Before N the job repeats every 30 s, but only while the constraints
                        // below hold.
                        builder.setPeriodic(30000);
                    }

                    // A persisted job survives a reboot; JobScheduler requires the app to hold the
                    // boot-completed permission for this.
                    builder.setPersisted(true);
                    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                    builder.setRequiresCharging(true);

                    jobScheduler.schedule(builder.build());
                    Log.Tools.i("Keep Alive on schedule job.");
                }
            }

            mHasAddAliveJob = Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
        }
    }

    public void stopAliveJobService(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final JobScheduler jobScheduler = (JobScheduler) context
                    .getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.cancel(sAliveJobID);
            }
        }
    }

    /**
     * Handler(Callback) binds to the looper of the creating thread, so the first getHelper call
     * must run on a thread that has a Looper. Messages other than 65537 return false, so the
     * handler's own handling still runs.
     */
    private Handler mNetWorkHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 65537) {
                NetUtil.NetState state = SysUtils.Net.getNetState();
                // Wi-Fi sends event 10001 with 1, mobile data sends 10001 with 2, and disabled
                // sends 10002. Other states send nothing but still count as handled.
                switch (state) {
                    case WIFI:
                        ShareData.sKitEventDispatcher.dispatchEvent(10001, 0, 1);
                        break;
                    case M_2G:
                    case M_3G:
                    case M_4G:
                        ShareData.sKitEventDispatcher.dispatchEvent(10001, 0, 2);
                        break;
                    case DISABLE:
                        ShareData.sKitEventDispatcher.dispatchEvent(10002, 0, 0);
                        break;
                    default:
                        break;
                }
                return true;
            }
            return false;
        }
    });


}
