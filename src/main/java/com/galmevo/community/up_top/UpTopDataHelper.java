/*
 * Keeps, for each community id, a list of pinned identifiers with rising weights, cached in memory
 * and saved as JSON in one file per community in the inner config directory. Each public call
 * except checkUnUsedItems first goes through checkReadLocalFile, which reads the file on the first
 * access for that id and caches the result, so later calls share and change the same
 * UpTopDataInfo. getWeight marks a matched item active as a side effect, and checkUnUsedItems
 * drops items not marked since loading, so it belongs after the weights of the current items were
 * queried. Changes are written back through saveUpTopDataInfo.
 */
package com.galmevo.community.up_top;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.OnDefStoreListener;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

public class UpTopDataHelper {
    /**
     * Volatile so that the double-checked locking in getHelper never hands out a reference to a
     * half-built helper.
     */
    private static volatile UpTopDataHelper sHelper;
    private static final String FILE_NAME_FORMAT = "config_up_top_%d.cfg";
    private IFileStore mFileStore;
    /**
     * Keyed by community id; entries are never evicted, so after the first load the in-memory
     * state wins over the file.
     */
    private SparseArray<UpTopDataInfo> mCacheUpTopInfoMaps;

    private UpTopDataHelper() {
        mCacheUpTopInfoMaps = new SparseArray<>();
        mFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.INNER);
        mFileStore.changeDir(FileHelper.DIR_FMWK_CONFIG);
    }

    public static UpTopDataHelper getHelper() {
        if (sHelper == null) {
            synchronized (UpTopDataHelper.class) {
                if (sHelper == null) {
                    sHelper = new UpTopDataHelper();
                }
            }
        }
        return sHelper;
    }

    /**
     * Returns the stored weight, or 0 when the id is not pinned, so a higher value means pinned
     * later: pinning A then B gives A 1 and B 2. A match is also marked active, which keeps it
     * from being dropped by checkUnUsedItems.
     */
    public int getWeight(int cmnczId, String identifyId) {
        UpTopDataInfo upTopDataInfo = checkReadLocalFile(cmnczId);
        if (upTopDataInfo.hasUpTopItems()) {
            for (UpTopDataItem upTopDataItem : upTopDataInfo.mItems) {
                if (upTopDataItem.sameIdentifyId(identifyId)) {
                    upTopDataItem.setActive(true);
                    return upTopDataItem.weight;
                }
            }
        }
        return 0;
    }

    /**
     * Pins the id, or re-pins it on top, with weight maxWeight + 1, then writes the file.
     */
    public void configUpToTop(int cmnczId, String identifyId) {
        UpTopDataInfo upTopDataInfo = checkReadLocalFile(cmnczId);
        upTopDataInfo.upToTopItem(identifyId);
        saveUpTopDataInfo(upTopDataInfo);
    }

    /**
     * maxWeight is not lowered on removal, so later pins keep counting up from the old highest
     * weight.
     */
    public void removeUpToTop(int cmnczId, String identifyId) {
        UpTopDataInfo upTopDataInfo = checkReadLocalFile(cmnczId);
        upTopDataInfo.removeUpTopItem(identifyId);
        saveUpTopDataInfo(upTopDataInfo);
    }

    /**
     * Works only on a community already in the cache and never reads the file. It saves only when
     * an item was dropped and another remains, so if every item was inactive the cached list
     * empties but the file keeps them.
     */
    public void checkUnUsedItems(int cmnczId) {
        UpTopDataInfo upTopDataInfo = mCacheUpTopInfoMaps.get(cmnczId);
        if (upTopDataInfo != null && upTopDataInfo.checkUnUsedUpTopItem()) {
            saveUpTopDataInfo(upTopDataInfo);
        }
    }

    /**
     * For community 7 this gives "config_up_top_7.cfg".
     */
    private String getUpTopFileName(int cmnczId) {
        return SysUtils.Text.format(FILE_NAME_FORMAT, cmnczId);
    }

    private void saveUpTopDataInfo(@NonNull final UpTopDataInfo upTopDataInfo) {
        // Nothing is written while maxWeight is still 0. Once something was pinned, an emptied list
        // is written too, so the last removed pin does not come back from the file.
        if (upTopDataInfo.maxWeight != UpTopDataItem.DEFAULT_WEIGHT) {
            String json = JSON.toJSONString(upTopDataInfo);
            Log.Tools.d("save up to top config , json = %s.", json);
            // The write goes through the store with a listener whose callback only logs the
            // result.
            mFileStore.saveBytes(getUpTopFileName(upTopDataInfo.communityId), json.getBytes(), new OnDefStoreListener<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    Log.Tools.d("save up to top config , result = %s.", aBoolean);
                }
            });
        }
    }

    @NonNull
    private UpTopDataInfo checkReadLocalFile(int cmnczId) {
        UpTopDataInfo upTopDataInfo = mCacheUpTopInfoMaps.get(cmnczId);
        // On a cache miss the file is read here; missing or empty content gives a fresh info with
        // maxWeight 0 and no item list.
        if (upTopDataInfo == null) {
            byte[] bytes = mFileStore.takeBytes(getUpTopFileName(cmnczId));
            if (!SysUtils.Arrays.isEmpty(bytes)) {
                upTopDataInfo = JSON.parseObject(new String(bytes), UpTopDataInfo.class);
            } else {
                upTopDataInfo = new UpTopDataInfo();
                upTopDataInfo.communityId = cmnczId;
            }
            // Cached even when empty, so the file is read once per id.
            mCacheUpTopInfoMaps.put(cmnczId, upTopDataInfo);
        }

        return upTopDataInfo;
    }
}
