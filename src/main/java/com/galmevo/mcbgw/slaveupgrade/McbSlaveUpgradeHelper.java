/*
 * Tracks firmware upgrades of the slave devices behind each gateway and moves every slave type
 * through download and push. checkUpgrade notices when the gateway stops upgrading and queries
 * slave upgrade info until one query succeeds. downloadImgIfPossible and upgrade fetch images over
 * HTTPS into the upgrade directory, and updateToDev hands a file to the native layer. State per
 * gateway and slave type lives in mStatMap, and isAutoDownload changes which states count as
 * upgrading or ready. Outcomes reach listeners as kit events posted through a Handler.
 */
package com.galmevo.mcbgw.slaveupgrade;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.mcbgw.data.ClibMcbGw;
import com.galmevo.mcbgw.data.ClibMcbGwUpgrade;
import com.galmevo.mcbgw.data.ClibSlaveUpgrade;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.wukit.tools.https.CommHttpsHelper;
import com.galmevo.wukit.upgrade.DevUpgradeInfo;
import com.galmevo.wukit.upgrade.McbSlaveUpgrade;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class McbSlaveUpgradeHelper implements McbSlaveUpgrade {
    /**
     * Slave type 0 keys the gateway-wide checked flag and is the second parameter of gateway-level
     * events.
     */
    private static final int ALL_EXT_TYPE = 0;

    /**
     * The range checks below rely on DOWNLOADING (2), DOWNLOAD_READY (3) and UPGRADING (4) being
     * contiguous.
     */
    private static final int NA = 0;               // 无升级
    private static final int CAN_UPGRADE = 1;      // 有升级
    private static final int DOWNLOADING = 2;      // 下载中
    private static final int DOWNLOAD_READY = 3;   // 下载完成，准备升级
    private static final int UPGRADING = 4;        // 升级中
    private static final int UPGRADE_COMPLETE = 5; // 升级成功
    private static final int UPGRADE_FAILED = 6;   // 升级失败

    /**
     * The instance is created eagerly when the class loads, so the Handler built in the
     * constructor binds to the looper of the thread that first touches this class.
     */
    private volatile static McbSlaveUpgradeHelper mInstance = new McbSlaveUpgradeHelper();

    /**
     * When true, downloadImgIfPossible prefetches images and upgrade() pushes them. When false,
     * upgrade() starts the download and the progress callback pushes the image as soon as it
     * completes.
     */
    private volatile boolean isAutoDownload = true;
    private StoreDir mStoreDir = StoreDir.OUTER;
    private FileHelper mFileHelper = FileHelper.newInstance();
    private Handler mUiMsgHandler;

    /**
     * Maps gwHandle to slaveType to DevUpgradeInfo. Each entry carries both the upgrade state and
     * the checked flag, and the flag for the whole gateway sits under ALL_EXT_TYPE.
     */
    private ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, DevUpgradeInfo>> mStatMap;
    /**
     * Holds the last upgrading flag seen for each gateway; a gateway with no entry reads as false.
     */
    private SparseBooleanArray mGwStat;

    private McbSlaveUpgradeHelper() {
        mFileHelper.setRootDir(mStoreDir);
        // After this call getCurrentDir is the firmware upgrade directory that getSavePath and
        // imgExisted work in.
        mFileHelper.changeDir(FileHelper.DIR_FMWK_UPGRADE);
        mStatMap = new ConcurrentHashMap<>();
        mGwStat = new SparseBooleanArray();

        mUiMsgHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Passes what as the event type and arg1 and arg2 as its parameters, on the
                // handler's looper thread.
                ShareData.sKitEventDispatcher.dispatchEvent(msg.what, msg.arg1, msg.arg2);
                return true;
            }
        });
    }

    public static McbSlaveUpgradeHelper getInstance() {
        return mInstance;
    }

    @Override
    public void setAutoDownload(boolean isAutoDownload) {
        this.isAutoDownload = isAutoDownload;
    }

    private boolean isAutoDownload() {
        return isAutoDownload;
    }

    /**
     * Returns null when the handle is not a McbGwDev or the gateway has no data yet.
     */
    private ClibMcbGwUpgrade getMcbGwUpgrade(int gwHandle) {
        BaseDev gwDev = UiShareData.sApiFactory.getDev(gwHandle);
        if (gwDev instanceof McbGwDev) {
            ClibMcbGw cMcbGw = ((McbGwDev) gwDev).getMcbGwData();
            if (cMcbGw == null) {
                return null;
            }
            return cMcbGw.getUpgrade();
        }
        return null;
    }

    @Override
    public boolean isMcbAutoUpgrade(int gwHandle) {
        BaseDev gwDev = UiShareData.sApiFactory.getDev(gwHandle);
        if (gwDev instanceof McbGwDev) {
            ClibMcbGw cMcbGw = ((McbGwDev) gwDev).getMcbGwData();
            if (cMcbGw == null) {
                return false;
            }
            // When this is true, upgrade() skips the URL lookup and download and calls the native
            // upgrade directly.
            return cMcbGw.isSupportUpgradeMacbee();
        }
        return false;
    }

    /**
     * Returns the URL of the first entry of this slave type that needs an upgrade, or null if
     * there is none.
     */
    private String getUrl(int gwHandle, int slaveType) {
        ClibMcbGwUpgrade cMcbGwUpgrade = getMcbGwUpgrade(gwHandle);
        if (cMcbGwUpgrade == null || cMcbGwUpgrade.mSlaveUpgrade == null
                || cMcbGwUpgrade.mSlaveUpgrade.length == 0) {
            return null;
        }

        for (ClibSlaveUpgrade slaveUpgrade : cMcbGwUpgrade.mSlaveUpgrade) {
            if (slaveUpgrade.mUpgradeType == slaveType && slaveUpgrade.needUpgrade()) {
                return slaveUpgrade.mUrl;
            }
        }
        return null;
    }

    private boolean getGwIsUpgrading(McbGwDev gwDev) {
        ClibMcbGw cMcbGw = gwDev.getMcbGwData();
        if (cMcbGw == null) {
            return false;
        }

        boolean isUpgrading = false;
        ClibMcbGwUpgrade cMcbGwUpgrade = cMcbGw.getUpgrade();
        if (cMcbGwUpgrade != null && cMcbGwUpgrade.mIsUpgrading) {
            isUpgrading = true;
        }
        return isUpgrading;
    }

    private void updateUpgradingStat(McbGwDev gwDev) {
        ClibMcbGw cMcbGw = gwDev.getMcbGwData();
        if (cMcbGw == null) {
            return;
        }

        ClibMcbGwUpgrade upgrade = cMcbGw.getUpgrade();
        if (upgrade.mSlaveUpgrade == null || upgrade.mSlaveUpgrade.length == 0) {
            return;
        }

        // Marks UPGRADING locally for each slave type the gateway reports as upgrading.
        for (ClibSlaveUpgrade slaveUpgrade : upgrade.mSlaveUpgrade) {
            if (slaveUpgrade.isUpgrading()) {
                setUpgradeStat(gwDev.getHandle(), slaveUpgrade.mUpgradeType, UPGRADING);
            }
        }
    }

    private boolean hasLocalSlaveUpgrading(int gwHandle) {
        ConcurrentHashMap<Integer, DevUpgradeInfo> stats = mStatMap.get(gwHandle);
        int localUpgrading = 0;

        // Stops at the first match. In auto mode only UPGRADING counts; in manual mode states 2 to
        // 4 count. Example: one slave at DOWNLOAD_READY gives false in auto mode and true in
        // manual mode.
        if (stats != null) {
            for (DevUpgradeInfo info : stats.values()) {
                if (isAutoDownload()) {
                    if (info.mUpgradeStat == UPGRADING) {
                        localUpgrading += 1;
                    }
                } else {
                    if (info.mUpgradeStat >= DOWNLOADING && info.mUpgradeStat <= UPGRADING) {
                        localUpgrading += 1;
                    }
                }

                if (localUpgrading > 0) {
                    break;
                }
            }
        }

        return localUpgrading > 0;
    }

    @Override
    public int checkUpgrade(int gwHandle) {
        BaseDev gwDev = UiShareData.sApiFactory.getDev(gwHandle);
        if (!(gwDev instanceof McbGwDev)) {
            return -1;
        }
        // 本地记录网关是否处于升级状态中, 如果本地记录到的状态是处于升级
        // 中, 而再次收到的网关状态是非升级中, 则表示升级完成
        boolean oldGwStat = mGwStat.get(gwHandle);
        boolean newGwStat = getGwIsUpgrading((McbGwDev) gwDev);
        // A change from true to false means the gateway finished. Slaves still UPGRADING become
        // UPGRADE_COMPLETE and event 108 is posted. Example: readings true then false fire once,
        // and a later false reading fires nothing.
        if (oldGwStat && !newGwStat) {
            setUpgradeSuccess(gwHandle);
            dispatchKitEvent(108, gwHandle, ALL_EXT_TYPE);
        }
        // Stored only after the comparison, so the next call compares against this reading.
        mGwStat.put(gwHandle, newGwStat);

        // 只在尚未查询成功时触发查询
        int rs = 0;
        // Once a query succeeds, the flag stays set and rs stays 0, so later calls skip the native
        // query. A non-zero result clears the flag, and the next call queries again.
        if (!isCheckedUpgrade(gwHandle, ALL_EXT_TYPE)) {
            rs = KitRs.clibRsMap(McbGwDev.jniQuerySlaveUpgrade(gwHandle));
        }
        setCheckedUpgrade(gwHandle, ALL_EXT_TYPE, (rs == 0) ? true : false);
        return rs;
    }

    @Override
    public boolean canMcbSlaveUpgrade(int gwHandle) {
        ClibMcbGwUpgrade cMcbGwUpgrade = getMcbGwUpgrade(gwHandle);
        if (cMcbGwUpgrade == null || cMcbGwUpgrade.mSlaveUpgrade == null
                || cMcbGwUpgrade.mSlaveUpgrade.length == 0) {
            return false;
        }

        // True if any entry needs an upgrade, whatever its type and whatever the local state.
        for (ClibSlaveUpgrade slaveUpgrade : cMcbGwUpgrade.mSlaveUpgrade) {
            if (slaveUpgrade.needUpgrade()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canMcbSlaveUpgrade(int gwHandle, int slaveType) {
        ClibMcbGwUpgrade cMcbGwUpgrade = getMcbGwUpgrade(gwHandle);
        if (cMcbGwUpgrade == null || cMcbGwUpgrade.mSlaveUpgrade == null
                || cMcbGwUpgrade.mSlaveUpgrade.length == 0) {
            return false;
        }

        // When the local map does record an upgrade, the gateway flag is ignored and the per-type
        // loop below decides.
        boolean hasLocalUpgrading = hasLocalSlaveUpgrading(gwHandle);
        if (cMcbGwUpgrade.mIsUpgrading && !hasLocalUpgrading) {
            // 网关有slave正在升级而本地没有记录升级中, 提前拦截
            return false;
        }

        for (ClibSlaveUpgrade slaveUpgrade : cMcbGwUpgrade.mSlaveUpgrade) {
            if (slaveUpgrade.mUpgradeType == slaveType && slaveUpgrade.needUpgrade()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isUpgrading(int gwHandle) {
        ClibMcbGwUpgrade cMcbGwUpgrade = getMcbGwUpgrade(gwHandle);

        boolean hasLocalUpgrading = false;
        hasLocalUpgrading = hasLocalSlaveUpgrading(gwHandle);

        // An upgrade counts whether the gateway reports it or the local map records it.
        return ((cMcbGwUpgrade != null && cMcbGwUpgrade.mIsUpgrading) || hasLocalUpgrading);
    }

    @Override
    public boolean isUpgrading(int gwHandle, int slaveType) {
        // A slave type with no recorded state reads as NA, so it returns false.
        int upgradeStat = getUpgradeStat(gwHandle, slaveType);
        Log.Upgrade.d("gwHandle : %d, upgradeType : %d, stat : %d.", gwHandle, slaveType, upgradeStat);

        // 非自动下载时, 下载中到升级中都算作升级中
        boolean isUpgrading = isAutoDownload() ? (upgradeStat == UPGRADING)
                : ((upgradeStat >= DOWNLOADING) && (upgradeStat <= UPGRADING));
        if (isUpgrading) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isUpgradeReady(int gwHandle, int slaveType) {
        int upgradeStat = getUpgradeStat(gwHandle, slaveType);
        // In auto mode, ready means the image has been fetched and awaits a push. In manual mode
        // it means an upgrade is available, and upgrade() will download it first.
        return isAutoDownload() ? (upgradeStat == DOWNLOAD_READY) : (upgradeStat == CAN_UPGRADE);
    }

    @Override
    public int upgrade(int gwHandle, int slaveType, int upgradeType) {
        if (isMcbAutoUpgrade(gwHandle)) {
            // needTest lets an empty path through updateToDev's file check.
            return updateToDev(true, gwHandle, slaveType, "");
        }

        // 找到url
        String url = getUrl(gwHandle, slaveType);
        if(TextUtils.isEmpty(url)) {
            return -1;
        }

        int upgradeStat = getUpgradeStat(gwHandle, slaveType);
        int ret = 0;

        // The name and path come only from the URL, so the same URL always maps to the same cached
        // image.
        String fileName = getSaveFileName(url);
        String filePath = getSavePath(fileName);
        boolean imgExist = imgExisted(fileName);
        // 存在, 并且非升级中, 升级
        if(imgExist && (upgradeStat != UPGRADING)) {
            // Example: an image on disk with state DOWNLOAD_READY (3) or UPGRADE_FAILED (6) is
            // pushed. With UPGRADING (4) it falls through to -1.
            ret = updateToDev(false, gwHandle, slaveType, filePath);
        }
        // 不存在, 并且是非升级中状态, 下载, 以及升级中的状态防护
        else if(!imgExist && ((upgradeStat < DOWNLOADING) || (upgradeStat > UPGRADING))) {
            // The download runs asynchronously and ret stays 0. A missing image in state NA,
            // CAN_UPGRADE, UPGRADE_COMPLETE or UPGRADE_FAILED starts it.
            download(gwHandle, slaveType, url);
        }
        // 其他状态都返回错误
        else {
            // This branch is reached with an image while UPGRADING, or without one in states 2 to
            // 4, so a second call during a download returns -1.
            ret = -1;
        }

        return ret;
    }

    @Override
    public void downloadImgIfPossible(int gwHandle) {
        ClibMcbGwUpgrade cMcbGwUpgrade = getMcbGwUpgrade(gwHandle);
        if (cMcbGwUpgrade == null || cMcbGwUpgrade.mSlaveUpgrade == null
                || cMcbGwUpgrade.mSlaveUpgrade.length == 0) {
            return;
        }

        for (ClibSlaveUpgrade slaveUpgrade : cMcbGwUpgrade.mSlaveUpgrade) {
            if(!TextUtils.isEmpty(slaveUpgrade.mUrl)) {
                String fileName = getSaveFileName(slaveUpgrade.mUrl);
                int oldStat = getUpgradeStat(gwHandle, slaveUpgrade.mUpgradeType);
                boolean imgExist = imgExisted(fileName);
                // This is evaluated from the state before the adjustment below; in manual mode
                // nothing is downloaded here.
                boolean needDownload = isAutoDownload() && oldStat < DOWNLOADING;

                // 本地已存在升级文件且无状态时, 设置为下载完成或有升级
                if(oldStat == NA && imgExist) {
                    // Restores a state for an image already on disk while the map has none:
                    // DOWNLOAD_READY (3) in auto mode, CAN_UPGRADE (1) in manual mode.
                    setUpgradeStat(gwHandle, slaveUpgrade.mUpgradeType, (isAutoDownload() ? DOWNLOAD_READY : CAN_UPGRADE));
                }

                // Downloads only images that are still needed and not yet on disk; entries with an
                // empty URL were skipped above.
                if (slaveUpgrade.needUpgrade() && needDownload && !imgExist) {
                    download(gwHandle, slaveUpgrade.mUpgradeType, slaveUpgrade.mUrl);
                }
            }
        }
    }

    private void download(final int gwHandle, final int slaveType, String url) {
        String fileName = getSaveFileName(url);
        final String filePath = getSavePath(fileName);

        // Set before the request starts so that later upgrade() or downloadImgIfPossible calls see
        // DOWNLOADING and do not start a second download.
        setUpgradeStat(gwHandle, slaveType, DOWNLOADING);
        // The path lies under DIR_FMWK_UPGRADE, relative to mStoreDir, and uses the name from
        // getSaveFileName so imgExisted can match it.
        String saveFilePath = FileHelper.DIR_FMWK_UPGRADE + File.separator + fileName;

        CommHttpsHelper.getInstance().download(url, mStoreDir, saveFilePath, new CallBack<String>() {
            @Override
            public void onSuccess(String savedPath) {
                // Only logs; the state moves to DOWNLOAD_READY in progress once it reaches 100.
                Log.Upgrade.d("DevUpgrade---下载完成！: %s.", savedPath);
            }

            @Override
            public void progress(String fileName, long progress, long total) {
                super.progress(fileName, progress, total);
                // Integer percentage: 512 of 1024 gives 50 and 1023 of 1024 gives 99, so only the
                // last chunk reaches 100.
                int progressValue = (int) (progress * 100 / total);
                Log.Upgrade.d("DevUpgrade---下载进度 : %d.", progressValue);
                if(progressValue >= 100) {
                    setUpgradeStat(gwHandle, slaveType, DOWNLOAD_READY);
                    // In manual mode this download came from upgrade(), so the finished image is
                    // pushed at once. In auto mode it waits for upgrade().
                    if (!isAutoDownload()) {
                        updateToDev(false, gwHandle, slaveType, filePath);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Event 109 is posted only in manual mode. In both modes the state falls back to
                // CAN_UPGRADE, which lets a later upgrade() or downloadImgIfPossible start the
                // download again.
                if(!isAutoDownload()) {
                    dispatchKitEvent(109, gwHandle, ALL_EXT_TYPE);
                }
                setUpgradeStat(gwHandle, slaveType, CAN_UPGRADE);
            }
        });
    }

    private int updateToDev(boolean needTest, int gwHandle, int slaveType, String filePath) {
        // The file must exist unless needTest is set, which is how the gateway-side path passes an
        // empty string.
        if (!FileHelper.exitFile(filePath) && !needTest) {
            return -1;
        }

        int ret = KitRs.clibRsMap(Clib.jniMcbSlaveUpgrade(gwHandle, slaveType, filePath));
        // On failure the slave returns to the state from which upgrade() pushes again:
        // DOWNLOAD_READY in auto mode, CAN_UPGRADE in manual mode.
        if (ret == 0) {
            setUpgradeStat(gwHandle, slaveType, UPGRADING);
        } else {
            Log.Upgrade.d("升级失败，handle = %d, filepath = %s.", gwHandle, filePath);
            setUpgradeStat(gwHandle, slaveType, isAutoDownload() ? DOWNLOAD_READY : CAN_UPGRADE);
        }
        return ret;
    }

    private void dispatchKitEvent(int type, int param1, int param2) {
        // Routing through mUiMsgHandler runs listeners on its looper thread, not on the HTTP
        // callback thread or the caller's thread.
        Message msg = mUiMsgHandler.obtainMessage(type, param1, param2);
        mUiMsgHandler.sendMessage(msg);
    }

    private String getSaveFileName(String url) {
        // The URL's hash prefixes the last path segment, so different URLs ending in the same file
        // name get separate files. For example, a URL ending in /fw.bin becomes <hash>_fw.bin, and
        // the hash may be negative.
        return url.hashCode() + "_" + url.substring(url.lastIndexOf("/") + 1);
    }

    private synchronized  String getSavePath(String fileName) {
        return mFileHelper.getCurrentDir().getAbsolutePath() + File.separator + fileName;
    }

    private boolean imgExisted(String fileName) {
        // Needs an exact name match in the upgrade directory listing. A null listing, which
        // File.list returns when the directory cannot be read, counts as absent.
        String[] list = mFileHelper.getCurrentDir().list();
        if(list != null) {
            for (String s : list) {
                if(s.equals(fileName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setUpgradeStat(int gwHandle, int slaveType, int upgradeStat) {
        // Values outside NA to UPGRADE_FAILED are dropped without effect.
        if (!statValid(upgradeStat)) {
            return;
        }

        ConcurrentHashMap<Integer, DevUpgradeInfo> stats = mStatMap.get(gwHandle);
        if (stats == null) {
            stats = new ConcurrentHashMap<>();
            DevUpgradeInfo info = new DevUpgradeInfo(upgradeStat, 0, 0);
            stats.put(slaveType, info);
            mStatMap.put(gwHandle, stats);
        } else {
            // An existing entry is updated in place, so its checked flag survives state changes.
            DevUpgradeInfo oldInfo = stats.get(slaveType);
            if (oldInfo == null) {
                DevUpgradeInfo newInfo = new DevUpgradeInfo(upgradeStat, 0, 0);
                stats.put(slaveType, newInfo);
            } else {
                oldInfo.mUpgradeStat = upgradeStat;
            }
        }
    }

    private int getUpgradeStat(int gwHandle, int slaveType) {
        ConcurrentHashMap<Integer, DevUpgradeInfo> stats = mStatMap.get(gwHandle);
        if (stats != null) {
            DevUpgradeInfo info = stats.get(slaveType);
            if (info != null) {
                return info.mUpgradeStat;
            }
        }
        // An absent gateway or slave type reads as 0, which is NA.
        return 0;
    }

    /**
     * Shares its DevUpgradeInfo entries with the state map. A new entry starts at state NA, and an
     * existing one keeps its state while only the flag changes.
     */
    private void setCheckedUpgrade(int gwHandle, int slaveType, boolean isCheckedUpgrade) {
        ConcurrentHashMap<Integer, DevUpgradeInfo> stats = mStatMap.get(gwHandle);
        if (stats == null) {
            stats = new ConcurrentHashMap<>();
            DevUpgradeInfo info = new DevUpgradeInfo(0, 0, 0);
            info.isCheckedUpgrade = isCheckedUpgrade;
            stats.put(slaveType, info);
            mStatMap.put(gwHandle, stats);
        } else {
            DevUpgradeInfo info = stats.get(slaveType);
            if (info == null) {
                info = new DevUpgradeInfo(0, 0, 0);
                stats.put(slaveType, info);
            }
            info.isCheckedUpgrade = isCheckedUpgrade;
        }
    }

    private boolean isCheckedUpgrade(int gwHandle, int slaveType) {
        ConcurrentHashMap<Integer, DevUpgradeInfo> stats = mStatMap.get(gwHandle);
        if (stats != null) {
            DevUpgradeInfo info = stats.get(slaveType);
            if (info != null) {
                return info.isCheckedUpgrade;
            }
        }
        // Defaults to false, so a gateway with no entry is queried.
        return false;
    }

    @Override
    public void setUpgradeSuccess(int gwHandle) {
        ConcurrentHashMap<Integer, DevUpgradeInfo> stats = mStatMap.get(gwHandle);
        if (stats != null) {
            Set<Integer> keySet = stats.keySet();
            for (Integer type : keySet) {
                DevUpgradeInfo info = stats.get(type);
                // Only UPGRADING entries become UPGRADE_COMPLETE; downloading, ready or failed
                // slaves keep their state.
                if (info.mUpgradeStat == UPGRADING) {
                    info.mUpgradeStat = UPGRADE_COMPLETE;
                }
            }
        }
    }

    private boolean statValid(int stat) {
        return stat >= NA && stat <= UPGRADE_FAILED;
    }
}
