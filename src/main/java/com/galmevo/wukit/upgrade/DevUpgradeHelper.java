/*
 * Keeps per-device upgrade state keyed by handle and drives a device from check to upgrade. The
 * state covers the stage code, download and upgrade progress, whether a check succeeded and
 * whether the device upgrades itself. A check goes through the native library, and upgradability
 * comes from the device's state info. The image is then downloaded over HTTPS into the upgrade
 * directory, a step skipped for self-upgrading devices, and the saved path goes to the native
 * upgrade call. The isAutoDownload flag decides whether a finished download waits for upgrade() or
 * goes on at once. Each accepted state change dispatches event 4, and download and upgrade
 * outcomes are posted as kit events 101–104 and 107 through a Handler.
 */
package com.galmevo.wukit.upgrade;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDevStateUpgrade;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.wukit.tools.https.CommHttpsHelper;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 封装设备升级的通用逻辑实现
 */
class DevUpgradeHelper {

    /**
     * volatile makes a write by the event hook visible to any thread that later reads it,
     * including the download callbacks, without locking.
     */
    private volatile boolean isAutoDownload = true;
    private static DevUpgradeHelper mInstance;

    private Handler mUiMsgHandler;
    /**
     * Entries are created lazily by the setters and are not removed by the code here.
     */
    private ConcurrentHashMap<Integer, DevUpgradeInfo> mStatMap;
    private FileHelper mFileHelper;
    /**
     * The same root is passed to the HTTPS download, so the downloaded file lands where
     * getSavePath and imgExisted look.
     */
    private StoreDir mStoreDir = StoreDir.OUTER;

    private static final int LANG_ZH = 1; // 中文
    /**
     * Also returned by checkUpgrade when a handle has already been checked.
     */
    private static final int NOT_APPLICABLE = -1 ; // 升级状态--无意义状态

    /**
     * Codes 3 and 4 have no constant here, but checkStatCode still accepts the whole range from -1
     * to 7.
     */
    static final int UPGRADE_CANUPGRADE = 0; // 升级状态--可升级
    private static final int DOWNLOADING = 1;// 升级状态--下载中
    private static final int DOWNLOAD_READY = 2; // 升级状态--下载完成
    private static final int UPGRADING = 5;// 升级状态--升级中
    static final int UPGRADE_COMPLETE = 6; // 升级状态--升级完成
    static final int UPGRADE_FAILED = 7;// 升级状态--升级失败

    private static final int PROGRESS_MIN = 0;
    private static final int PROGRESS_MAX = 100;

    /**
     * The instance is created on the first call and then reused.
     */
    public static DevUpgradeHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DevUpgradeHelper();
        }
        return mInstance;
    }

    private DevUpgradeHelper() {
        mFileHelper = FileHelper.newInstance();
        mFileHelper.setRootDir(mStoreDir);
        // getSavePath and imgExisted both depend on the helper staying in this upgrade directory.
        mFileHelper.changeDir(FileHelper.DIR_FMWK_UPGRADE);

        mStatMap = new ConcurrentHashMap<>();

        mUiMsgHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The message fields map back to event id, handle and progress, matching what
                // dispatchKitEvent packs.
                ShareData.sKitEventDispatcher.dispatchEvent(msg.what, msg.arg1, msg.arg2);
                return true;
            }
        });
    }

    boolean isAutoDownload() {
        return isAutoDownload;
    }

    void setAutoDownload(boolean autoDownload) {
        isAutoDownload = autoDownload;
    }

    /* 是否进行过检测升级 */
    private boolean isCheckedUpgrade(int handle) {
        DevUpgradeInfo info = mStatMap.get(handle);
        // True only after a check whose mapped result was 0.
        return info != null && info.isCheckedUpgrade;
    }

    /* 设置是否进行过检测升级 */
    private void setCheckedUpgrade(int handle, boolean isChecked) {
        DevUpgradeInfo info = mStatMap.get(handle);
        if (info != null) {
            info.isCheckedUpgrade = isChecked;
        } else {
            // A new entry starts with no meaningful state and zero progress, just to hold the
            // flag.
            info = new DevUpgradeInfo(NOT_APPLICABLE, PROGRESS_MIN, PROGRESS_MIN);
            info.isCheckedUpgrade = isChecked;
            mStatMap.put(handle, info);
        }
    }

    private int getUpgradeStat(int handle) {
        DevUpgradeInfo info = mStatMap.get(handle);
        return info == null ? NOT_APPLICABLE : info.mUpgradeStat;
    }

    /**
     * 根据设备是否支持自行升级设置标志位
     */
    void setAutoUpgrade(int handle) {
        // Only a WifiDevInfo with non-null common info updates the flag. For any other device the
        // flag keeps its old value, which is false when the handle has no entry.
        DevInfoInterface info = ShareData.sDataManager.cloneInfoInterface(handle);
        if (info instanceof WifiDevInfo) {
            ClibWifiDevInfo wifiInfo = ((WifiDevInfo) info).mCommonInfo;
            if (wifiInfo != null) {
                Log.Upgrade.i("set dev upgrade self flag, handle = %d, flag = %s.",
                        handle, wifiInfo.isSupportUpgradeSelf());
                setAutoUpgrade(handle, wifiInfo.isSupportUpgradeSelf());
            }
        }
    }

    private void setAutoUpgrade(int handle, boolean isAvailable) {
        DevUpgradeInfo info = mStatMap.get(handle);
        if (info == null) {
            info = new DevUpgradeInfo(NOT_APPLICABLE, PROGRESS_MIN, PROGRESS_MIN);
            mStatMap.put(handle, info);
        }
        info.mAutoUpgrade = isAvailable;
    }

    private boolean isAutoUpgrade(int handle) {
        DevUpgradeInfo info = mStatMap.get(handle);
        return info != null && info.mAutoUpgrade;
    }

    /** 手动同步升级状态 */
    synchronized void setUpgradeStat(int handle, int stat) {
        // A code outside -1..7 is dropped without storing it or sending an event.
        if (checkStatCode(stat)) {
            DevUpgradeInfo info = mStatMap.get(handle);
            if (info != null) {
                info.mUpgradeStat = stat;
            } else {
                info = new DevUpgradeInfo(stat, PROGRESS_MIN, PROGRESS_MIN);
                mStatMap.put(handle, info);
            }
            // This event is sent directly, not posted through mUiMsgHandler.
            ShareData.sKitEventDispatcher.dispatchEvent(4, handle, 0);
        }
    }

    /** 下载进度 */
    private synchronized void setDownloadProgress(int handle, int progress) {
        // Out-of-range progress is ignored, and no entry is created for an unknown handle.
        if (checkProgress(progress)) {
            DevUpgradeInfo info = mStatMap.get(handle);
            if (info != null) {
                info.mDownloadProgress = progress;
            }
        }
    }

    int getUpgradeProgress(int handle) {
        DevUpgradeInfo info = mStatMap.get(handle);
        return info == null ? PROGRESS_MIN : info.mUpgradeProgress;
    }

    synchronized void setUpgradeProgress(int handle, int progress) {
        if (checkProgress(progress)) {
            // Upgrade progress is recorded only during UPGRADING, so values that arrive in other
            // states are discarded.
            if (getUpgradeStat(handle) == UPGRADING) {
                DevUpgradeInfo info = mStatMap.get(handle);
                if (info != null) {
                    info.mUpgradeProgress = progress;
                }
            }
        }
    }

    boolean isUpgrading(int handle) {
        int stat = getUpgradeStat(handle);
        // For example, state 2 (download ready) gives false in auto-download mode, where downloads
        // run in the background, but true in manual mode, where the range runs from 1 to 5.
        return isAutoDownload() ? stat == UPGRADING : stat >= DOWNLOADING && stat <= UPGRADING;
    }

    private boolean isUpgraded(int handle) {
        return getUpgradeStat(handle) == UPGRADE_COMPLETE;
    }

    /** 检测升级  */
    int checkUpgrade(int handle) {
        // Once a check has succeeded, no native call is made. A failed check is retried on every
        // call.
        if (isCheckedUpgrade(handle)) {
            return NOT_APPLICABLE;
        }
        // The language is fixed to LANG_ZH, and the native return code is mapped through KitRs.
        int ret = KitRs.clibRsMap(Clib.jniDevUpgradeCheck(handle, LANG_ZH));
        setCheckedUpgrade(handle, ret == 0);
        Log.Upgrade.d("check dev upgrade handle = %d, ret = %d.", handle, ret);
        return ret;
    }

    private ClibDevStateUpgrade getUpgradeInfo(int handle) {
        // Returns null when the device is offline or has no state info.
        if (ShareData.sDataManager.isOnline(handle)) {
            DevStateInfo stateInfo = ShareData.sDataManager.getDevStatInfo(handle);
            if (stateInfo != null) {
                return stateInfo.getUpgrade();
            }
        }
        return null;
    }

    /**
     * <p>
     * 功能: 判断设备是否可以升级
     * </p>
     *
     * @param handle 设备句柄
     * @return true 可以升级, false 不可升级
     */
    boolean canUpgrade(int handle) {
        // Refreshes the stored state first so the flags read below are current.
        ShareData.sDataManager.updateDevStatInfo(handle);
        ClibDevStateUpgrade upgrade = getUpgradeInfo(handle);
        boolean isAvailable = false;
        if (upgrade != null) {
            Log.Upgrade.d("ClibDevStateUpgrade : %s", upgrade);
            // The device qualifies if either the main firmware or the STM firmware can update and
            // has a non-empty release URL.
            isAvailable = (upgrade.mCanUpdate && !TextUtils.isEmpty(upgrade.mReleaseUrl))
                    || (upgrade.mStmCanUpdate && !TextUtils.isEmpty(upgrade.mStmReleaseUrl));
        }
        return isAvailable;
    }

    boolean isUpgradeReadyForUi(int handle) {
        DevUpgradeInfo info = mStatMap.get(handle);
        if (info == null) {
            return false;
        }
        boolean isReady = false;
        // A self-upgrading device is ready in every state except UPGRADING and COMPLETE, even with
        // no meaningful state. Other devices need state 2 under auto-download or state 0 under
        // manual download.
        if (info.mAutoUpgrade) {
            isReady = info.mUpgradeStat != UPGRADING && info.mUpgradeStat != UPGRADE_COMPLETE;
        } else {
            isReady = isAutoDownload() ? info.mUpgradeStat == DOWNLOAD_READY :
                    info.mUpgradeStat == UPGRADE_CANUPGRADE;
        }
        return isReady;
    }

    /**
     * <p>
     * 功能: 根据当前状态直接升级设备或者先下载升级镜像
     * </p>
     * @param handle 设备句柄
     * @return 0 成功, -1 失败
     */
    public int upgrade(int handle) {
        // 判断设备是否可以升级
        if (canUpgrade(handle) && !isUpgraded(handle)) {
            if (!isAutoUpgrade(handle)) {
                // The flag may still be unset if event 34 never arrived, so it is refreshed from
                // the device info.
                setAutoUpgrade(handle);
            }

            // 设备支持自己升级
            if (isAutoUpgrade(handle)) {
                // 设备自行升级，不传镜像路径
                ClibDevStateUpgrade upgrade = getUpgradeInfo(handle);
                if (upgrade == null) {
                    return -1;
                }
                Log.Upgrade.i("dev self upgrade it, handle = %d, stmUpdate = %s.", handle, upgrade.isStmCanUpdate());
                // The empty path makes updateToDev skip the file check. The STM choice comes from
                // the device state.
                updateToDev("", handle, upgrade.isStmCanUpdate());
            } else if (isAutoDownload()) {
                // If the image is not ready yet, nothing is sent, yet the method still returns 0.
                if (getUpgradeStat(handle) == DOWNLOAD_READY) {
                    ClibDevStateUpgrade upgrade = getUpgradeInfo(handle);
                    if (upgrade == null) {
                        return -1;
                    }

                    String upgradeUrl = null;
                    boolean isStmUpdate = false;
                    // Main firmware takes priority over STM when both can update, the same choice
                    // download makes.
                    if (upgrade.canUpdate()) {
                        upgradeUrl = upgrade.getReleaseUrl();
                    } else if (upgrade.isStmCanUpdate()) {
                        upgradeUrl = upgrade.getStmReleaseUrl();
                        isStmUpdate = true;
                    }
                    Log.Upgrade.d("auto download upgrade, handle = %d, isStmUpdate = %s, url = %s.",
                            handle, isStmUpdate, upgradeUrl);
                    if (!TextUtils.isEmpty(upgradeUrl)) {
                        // Rebuilding the name from the same URL gives the file name that download
                        // saved.
                        updateToDev(getSavePath(getSaveFileName(upgradeUrl)), handle, isStmUpdate);
                    }
                }
            } else {
                // In manual mode a repeat request during states 1–5 is refused.
                if (isUpgrading(handle)) {
                    Log.Upgrade.d("handle = %d 正在升级，忽略重复操作", handle);
                    return -1;
                }
                Log.Upgrade.d("not auto download, prepare to download image.");
                download(handle);
            }
            return 0;
        } else {
            Log.Upgrade.d("handle = %d 不可升级.", handle);
            return -1;
        }
    }

    /**
     * <p>
     * 功能: 如果没有下载过升级镜像，则开始下载升级镜像，如果已经下载过，直接触发升级动作
     * </p>
     *
     * @param handle 用电设备句柄
     */
    void download(int handle) {
        // In auto-download mode any state of 1 or more, including failed, blocks a new download.
        // In manual mode this guard never applies.
        if (isAutoDownload() && getUpgradeStat(handle) >= DOWNLOADING) {
            return;
        }

        if (isAutoUpgrade(handle)) {
            // 设备自行升级，应用层无需下载镜像
            setUpgradeStat(handle, DOWNLOAD_READY);
            return;
        }

        ClibDevStateUpgrade upgrade = getUpgradeInfo(handle);
        if (upgrade == null) {
            return;
        }
        boolean updateStm = false;
        String upgradeUrl = null;
        if (upgrade.canUpdate()) {
            upgradeUrl = upgrade.getReleaseUrl();
        } else if (upgrade.isStmCanUpdate()) {
            upgradeUrl = upgrade.getStmReleaseUrl();
            updateStm = true;
        }
        // 不在升级逻辑中处理设备不可升级
        if (TextUtils.isEmpty(upgradeUrl)) {
            return;
        }
        String fileName = getSaveFileName(upgradeUrl);
        final String localPath =  getSavePath(fileName);
        // With a cached image, auto-download mode only posts 101 and waits for upgrade(), while
        // manual mode sends the image to the device at once.
        if (imgExisted(fileName)) {
            Log.Upgrade.d("已经下载过升级镜像, %s.", localPath);
            setUpgradeStat(handle, DOWNLOAD_READY);
            if (isAutoDownload()) {
                dispatchKitEvent(101, handle, PROGRESS_MAX);
            } else {
                updateToDev(localPath, handle, updateStm);
            }
            return;
        }

        final int devHandle = handle;
        final boolean isStmUpdate = updateStm;
        // keepPath is relative to mStoreDir, which makes it point to the same file as localPath.
        doDownload(upgradeUrl, localPath, FileHelper.DIR_FMWK_UPGRADE + File.separator + fileName, devHandle, isStmUpdate);
        setUpgradeStat(devHandle, DOWNLOADING);
    }

    private void doDownload(String urlPath, final String savePath, String keepPath,
                            final int devHandle, final boolean isStmUpdate) {
        CommHttpsHelper.getInstance().download(urlPath, mStoreDir, keepPath, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                Log.Upgrade.d("DevUpgrade---下载完成, result : %s.", result);
            }

            @Override
            public void progress(String url, long current, long total) {
                super.progress(url, current, total);
                // The multiplication is done in long, so large sizes do not overflow. For example,
                // 512 of 1024 bytes gives 50.
                int progress = (int) ((100 * current)/total);
                Log.Upgrade.d("DevUpgrade---下载进度 : %d.", progress);
                setDownloadProgress(devHandle, progress);
                if (!isAutoDownload()) {
                    dispatchKitEvent(102, devHandle, progress);
                }
                // Completion is detected when progress reaches 100 here, not in onSuccess.
                if (progress >= PROGRESS_MAX) {
                    setUpgradeStat(devHandle, DOWNLOAD_READY);
                    if (isAutoDownload()) {
                        dispatchKitEvent(101, devHandle, PROGRESS_MAX);
                    } else {
                        // In manual mode the finished download is reported with 104 and then sent
                        // straight to the device.
                        dispatchKitEvent(104, devHandle, PROGRESS_MAX);
                        updateToDev(savePath, devHandle, isStmUpdate);
                    }
                }
            }

            @Override
            public void onError(Throwable ex) {
                super.onError(ex);
                // After a failure the progress is cleared and the state returns to 0, so the
                // device shows as upgradable again, and 103 is posted.
                setDownloadProgress(devHandle, PROGRESS_MIN);
                setUpgradeStat(devHandle, UPGRADE_CANUPGRADE);
                Log.Upgrade.d("DevUpgrade---下载错误");
                dispatchKitEvent(103, devHandle, PROGRESS_MIN);
            }
        });
    }

    private void updateToDev(String path, int handle, boolean updateStm) {
        Log.Upgrade.e("prepare to update device, handle=%d, file=%s, isStmUpdate=%s.", handle, path, updateStm);
        // The call proceeds for an empty path (self upgrade) or when FileHelper.exitFile reports
        // true. Otherwise nothing happens and the state is left unchanged.
        if (SysUtils.Text.isEmpty(path) || FileHelper.exitFile(path)) {
            int ret;
            if (updateStm) {
                ret = Clib.jniDevStmUpgrade(handle, path);
            } else {
                ret = Clib.jniDevUpgrade(handle, path);
            }
            Log.Upgrade.d("invoke update image method, ret = %d.", ret);
            // A non-zero result posts 107 and marks the upgrade failed. Zero moves the state to
            // UPGRADING, and progress then arrives through event 39 in the hook.
            if (ret != 0) {
                dispatchKitEvent(107, handle, 0);
                setUpgradeStat(handle, UPGRADE_FAILED);
                Log.Upgrade.d("升级失败，handle = %d  filepath = %s.", handle, path);
            } else {
                // 命令发送成功，等待升级进度消息反馈。
                setUpgradeStat(handle, UPGRADING);
            }
        }
    }

    private void dispatchKitEvent(int eventId, int handle, int progress) {
        // what is the event id, arg1 the handle and arg2 the progress, the same fields the
        // callback unpacks.
        Message message = mUiMsgHandler.obtainMessage(eventId, handle, progress);
        mUiMsgHandler.sendMessage(message);
    }

    private String getSaveFileName(String url) {
        // For a URL ending in /fw.bin, the name is the URL's hashCode, an underscore, then fw.bin.
        // The hash prefix keeps two URLs with the same file name apart.
        return url.hashCode() + "_" + url.substring(url.lastIndexOf("/") + 1);
    }

    private synchronized String getSavePath(String fileName) {
        return mFileHelper.getCurrentDir().getAbsolutePath() + File.separator + fileName;
    }

    private boolean imgExisted(String keepName) {
        String[] file = mFileHelper.getCurrentDir().list();
        if (!SysUtils.Arrays.isEmpty(file)) {
            for (String name : file) {
                // Only an exact file name match counts as a cached image.
                if (name.equals(keepName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkProgress(int progress) {
        return progress >= PROGRESS_MIN && progress <= PROGRESS_MAX;
    }

    private boolean checkStatCode(int stat) {
        // Accepts every code from NOT_APPLICABLE (-1) through UPGRADE_FAILED (7).
        return stat >= NOT_APPLICABLE && stat <= UPGRADE_FAILED;
    }
}
