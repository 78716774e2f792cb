/*
 * Resolves a device from the serial numbers passed in the fragment's arguments and, once that
 * device is online and implements LauncherInterface, loads its launcher and finishes the page.
 * shortcutEnterance starts the flow: if activities are already open it checks at once, and
 * otherwise it only arms a 6000 ms timeout. Kit events forwarded to onKitEventReceived can trigger
 * a prior login (event 19) or a recheck (events 2–4 for the current handle). The static isInTask
 * flag is shared by every instance and blocks a second start until the flow ends. The host should
 * call release when it goes away so the pending timeout is cancelled.
 */
package com.galmevo.base.helper;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.CmpgSplashLauncherFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.tools.Log;

/**
 * 自定义启动流程助手类.
 */
public final class SplashLauncherHelper {

    /**
     * Sentinel that fastLoginDev returns when neither prior login gives a positive handle.
     */
    private static int INVAILD_HANDLE = -1;
    /**
     * Static, so it is shared across all helper instances; it is cleared by finish, by either
     * toast method, and just before the launcher is loaded.
     */
    private static boolean isInTask = false;
    /**
     * Delay in milliseconds before the timeout runnable does its final check.
     */
    private static final int CHECK_TOTAL_TIME = 6000;

    private CmpgSplashLauncherFragment mAttachPage;
    // 设备子sn
    private long mSlaveSn;
    // 设备父sn
    private long mMasterSn;
    /**
     * Zero until shortcutEnterance picks a serial; onKitEventReceived ignores all events while it
     * is zero.
     */
    private Long mDevSn = 0L;
    /**
     * Zero means no login has been attempted yet, which makes getDevHandle call fastLoginDev.
     */
    private int mHandle = 0;
    private BaseDev mBasedev;

    private Handler mLookupDevHandler;
    private Runnable mLookupRunnable;

    public SplashLauncherHelper(@NonNull CmpgSplashLauncherFragment activity) {
        mAttachPage = activity;
    }

    /**
     * 进入
     */
    public boolean shortcutEnterance() {
        // A flow is already running, so report it as handled without starting another.
        if(isInTask) {
            Log.Tools.d("splash helper is still in working");
            return true;
        }

        Log.Tools.d("launcher start shortcutEntrance");
        boolean restoreRet = restore();

        if(restoreRet) {
            // The slave serial wins when both are set, for example lh.sn=7 and lh.m.sn=5 gives 7.
            mDevSn = getDevSn();
            if (mDevSn != 0) {
                isInTask = true;
                if(isAppRunning()) {
                    // If the immediate check gives false, the device exists but cannot launch yet,
                    // so wait for events or the timeout.
                    if (!checkAndJumpPage(true)) {
                        lookupDevice();
                    }
                } else {
                    lookupDevice();
                }
                return true;
            }
        }

        Log.Tools.d("launcher shortcutEntrance invalid");
        return false;
    }

    private void lookupDevice() {
        mLookupDevHandler = new Handler();
        mLookupRunnable = new Runnable() {
            @Override
            public void run() {
                // Final attempt after CHECK_TOTAL_TIME; it may already have finished through an
                // event, in which case release removed this callback.
                Log.Tools.e("check launcher overtime : sn " + mDevSn);
                if(!checkAndJumpPage(true)) {
                    overTime();
                }
                // The page closes after the timeout whether or not the launcher was loaded.
                finish();
            }
        };
        Log.Tools.d("check launcher start : sn " + mDevSn);
        mLookupDevHandler.postDelayed(mLookupRunnable, CHECK_TOTAL_TIME);
    }


    /**
     * Returns true when the flow has ended, either through an error toast or a launched launcher,
     * and false when the device is known but offline or not a LauncherInterface.
     */
    private boolean checkAndJumpPage(boolean hitByDevSn) {
        mHandle = getDevHandle(hitByDevSn);
        if(mHandle == INVAILD_HANDLE || mBasedev == null) {
            invalidShortcut();
            Log.Tools.e("check launcher finish : invalid sn " + mDevSn );
            finish();
            return true;
        }

        Log.Tools.d("check launcher finish : sn " + mDevSn + ",dev = " + mBasedev);

        if(mBasedev.isOnline()) {
            if(mBasedev instanceof LauncherInterface) {
                Log.Tools.d("check launcher finish : sn " + mDevSn );
                isInTask = false;
                ((LauncherInterface)mBasedev).loadLauncher(mAttachPage.getContext());
                finish();
                return true;
            }
        }
        return false;
    }

    private boolean isAppRunning() {
        ActivityManager instance = ActivityManager.getInstance();
        return instance != null && instance.getAllActivity().size() > 0;
    }

    /**
     * With hitByDevSn the device is looked up by serial first, and a handle is obtained from a
     * prior login only when that lookup fails; otherwise the stored handle is reused.
     */
    private int getDevHandle(boolean hitByDevSn) {
        int handle;
        if(hitByDevSn) {
            mBasedev = UiShareData.sApiFactory.getDev(mDevSn.longValue());

            if (mBasedev != null) {
                handle = mBasedev.getHandle();
            } else {
                // A stored positive handle is reused so that a repeated check does not log in
                // again.
                handle = mHandle <= 0 ? fastLoginDev() : mHandle;
                if(handle != INVAILD_HANDLE) {
                    mBasedev = UiShareData.sApiFactory.getDev(handle);
                }
            }
        }else {
            handle = mHandle;
            mBasedev = UiShareData.sApiFactory.getDev(handle);
        }

        return handle;
    }

    private int fastLoginDev() {
        if (mMasterSn != 0) {
            mHandle = Clib.jniPriorLogin(mMasterSn);
        }
        // When both serials are set, the slave login runs second and its handle replaces the
        // master's.
        if (mSlaveSn != 0) {
            mHandle = Clib.jniPriorLogin(mSlaveSn);
        }
        Log.Tools.d("launcher get mHandle=" + mHandle);
        if(mHandle >0) {
            // Only a positive handle is recorded for the shortcut and registered for kit events on
            // the attached page.
            ShareData.sDataManager.setShortcutDev(mHandle, mDevSn);
            ShareData.sKitEventDispatcher.registerEvent(mAttachPage, mHandle, 2, 4);
            return mHandle;
        }
        return INVAILD_HANDLE;
    }

    private boolean restore() {
        Bundle arguments = mAttachPage.getArguments();
        if (arguments == null) return false;

        // Missing keys read as 0, and restore fails only when both are 0.
        mSlaveSn = arguments.getLong("lh.sn", 0);
        mMasterSn = arguments.getLong("lh.m.sn", 0);
        Log.Tools.d("launcher mSlaveSn = " + mSlaveSn + " mMasterSn = " + mMasterSn);
        return mSlaveSn != 0 || mMasterSn != 0;
    }

    private long getDevSn() {
        return mSlaveSn == 0 ? mMasterSn : mSlaveSn;
    }

    public void release() {
        // Null until lookupDevice has run, so there may be nothing to cancel.
        if(mLookupDevHandler != null) {
            mLookupDevHandler.removeCallbacks(mLookupRunnable);
        }
    }

    private void finish() {
        release();
        // release runs first so the timeout cannot fire after the page has finished.
        mAttachPage.finish();
        isInTask = false;
    }

    private void invalidShortcut() {
        AlertToast.showAlert(mAttachPage, mAttachPage.getString(R.string.bsvw_launcher_start_failed));
        isInTask = false;
    }

    private void devOfflineShortcut() {
        AlertToast.showAlert(mAttachPage, mAttachPage.getString(R.string.bsvw_comm_device_offline));
        isInTask = false;
    }

    private void overTime() {
        // When the device exists and is online but is not a LauncherInterface, no toast is shown.
        if(mBasedev == null) {
            invalidShortcut();
        } else if(!mBasedev.isOnline()) {
            devOfflineShortcut();
        }
    }

    public void onKitEventReceived(int event, int objHandle, int retCode) {
        if(mDevSn == 0) {
            return;
        }
        Log.Tools.d("launcher valid event " + event + ", obj_handle=" + objHandle);
        switch (event) {
            case 19:
                if (fastLoginDev() == INVAILD_HANDLE) {
                    invalidShortcut();
                    finish();
                    return;
                }
                break;
            case 2:
            case 3:
            case 4:
                // The nonzero check stops events from matching before any handle is known.
                if(mHandle != 0 && mHandle == objHandle) {
                    checkAndJumpPage(false);
                }
                break;
            default:
                break;
        }
    }
}
