/*
 * Keeps a process-wide cache of dictionary entries, mapping each text key to its text value and to
 * the timestamp that value carries, kept in step with the ClibTmDictInfo calls. startQuerySummary
 * and setTmDictData only send requests and leave the cache alone. doTmDictSummary fills the shared
 * mTmDictInfo, compares each summary timestamp with the cached one, and requests data for keys
 * that are unknown or older. doTmDictData fills mTmDictInfo again and stores each valid entry
 * whose timestamp is newer. All cache reads and writes, and both refills of mTmDictInfo, run under
 * the monitor of mTmDictInfo.
 */
package com.galmevo.community.tm.event;

import com.galmevo.community.tm.ClibTmDictData;
import com.galmevo.community.tm.ClibTmDictInfo;
import com.galmevo.community.tm.ClibTmDictItem;
import com.galmevo.community.tm.ClibTmDictSummary;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserTmDictManager {
    /**
     * One result holder reused by both do-methods, which overwrite it through getTmDictInfo; its
     * monitor is also the lock for both cache maps.
     */
    private final ClibTmDictInfo mTmDictInfo = new ClibTmDictInfo();
    /** 字典词条更新时间集合 */
    private Map<String, Integer>    mCacheKeyTimes  = new HashMap<>();
    /** 字典词条集合 */
    private Map<String, String>     mCacheValueItems= new HashMap<>();

    private static volatile UserTmDictManager sManager;
    private UserTmDictManager() {
        // 私有构造函数
    }
    /**
     * Double-checked locking: once the instance exists, the outer check skips the lock, and the
     * volatile field makes other threads see a fully built instance.
     */
    public static UserTmDictManager geManager() {
        if (null == sManager) {
            synchronized (UserTmDictManager.class) {
                if (null == sManager) {
                    sManager = new UserTmDictManager();
                }
            }
        }
        return sManager;
    }

    /**
     * 开始查询摘要信息
     * @return true 正确开启查询, false 未能开启查询
     */
    public boolean startQuerySummary() {
        // A return of 0 counts as started; nothing is read or cached here.
        int ret = ClibTmDictInfo.queryTmDictSummary();
        Log.Tools.d("prepare to query tm dict summary, ret = %d.", ret);
        return 0 == ret;
    }

    /**
     * 保存字典数据
     * @param key   词条
     * @param value 词条内容
     * @return true 正确发送保存指令, false 未能发送保存指令
     */
    public boolean setTmDictData(String key, String value) {
        ClibTmDictItem keyItem = new ClibTmDictItem();
        keyItem.setText(key);

        ClibTmDictItem valueItem = new ClibTmDictItem();
        valueItem.setText(value);

        // The cache is not touched here; getValueText changes only when doTmDictData stores an
        // entry for this key with a newer timestamp.
        int ret = ClibTmDictInfo.setTmDictData(keyItem, valueItem);
        Log.Tools.d("prepare to save tm dict data ,key = %s, value = %s, ret = %d.", key, value, ret);
        return 0 == ret;
    }

    /**
     * 获取字典内容中key 键对应词条内容
     * @param key 词条key
     * @return 词条内容
     */
    public String getValueText(String key) {
        synchronized (mTmDictInfo) {
            // Returns null for a key never stored or cleared by cleanAll.
            return mCacheValueItems.get(key);
        }
    }

    /**
     * 获取所有字典内容中key键内容
     * @return 维护的字典key关键字集合
     */
    public Set<String> getAllKeys() {
        synchronized (mTmDictInfo) {
            // Returns a copy, so callers can iterate without holding the lock and do not see later
            // changes.
            return new HashSet<>(mCacheValueItems.keySet());
        }
    }

    /**
     * 清除词条缓存
     */
    public void cleanAll() {
        synchronized (mTmDictInfo) {
            // Clearing the timestamps as well makes the next summary treat every key as unknown
            // and request all of them again.
            mCacheKeyTimes.clear();
            mCacheValueItems.clear();
        }
    }

    /**
     * 维护词条摘要信息
     * @param handle 操作句柄
     */
    void doTmDictSummary(int handle) {
        synchronized (mTmDictInfo) {
            // On a nonzero return the method stops before reading mTmDictInfo, so the cache and
            // the pending key list stay as they were.
            int ret = ClibTmDictInfo.getTmDictInfo(mTmDictInfo);
            if (0 != ret) {
                Log.Tools.e("update tm dict info failed, handle = %d, ret = %d.", handle, ret);
                return;
            }

            Log.Tools.i("update tm  dict summary, info is [%s]", mTmDictInfo);

            if (SysUtils.Arrays.isEmpty(mTmDictInfo.mSummarys)) {
                return;
            }

            // 需要查询的key列表
            List<String> keys = new LinkedList<>();
            for (ClibTmDictSummary summary : mTmDictInfo.mSummarys) {
                // 检查摘要信息有效性
                if (!summary.checkValid()) {
                    Log.Tools.e("update tm dict summary item failed, invalid = %s.", summary);
                    continue;
                }
                // 准备需要查询的词条 Key 列表
                String key = summary.getTextKeys();
                Integer time = mCacheKeyTimes.get(key);
                // A key is requested when it has no cached time or when the cached time is
                // strictly older, e.g. cached 100 and summary 120 is requested, while cached 120
                // and summary 120 is skipped.
                if (null == time || time < summary.getTimestamp()) {
                    keys.add(key);
                }
            }

            Log.Tools.d("prepare to query keys : %s.", keys);

            // 查询需要的词条内容
            if (SysUtils.Arrays.isEmpty(keys)) {
                return;
            }
            // Copies the keys in list order into an array; afterwards i equals keys.size(), which
            // the log reports.
            ClibTmDictItem[] items = new ClibTmDictItem[keys.size()];
            int i = 0;
            for (String key : keys) {
                items[i] = new ClibTmDictItem().setText(key);
                ++i;
            }
            // The return code is only logged; on failure mCacheKeyTimes is unchanged, so the same
            // keys are listed again on the next summary.
            ret = ClibTmDictInfo.queryTmDictData(items);
            Log.Tools.i("query tm dict data, item length = %d, ret = %d.", i, ret);
        }
    }

    /**
     * 维护词条内容
     * @param handle  操作句柄
     */
    void doTmDictData(int handle) {
        synchronized (mTmDictInfo) {
            int ret = ClibTmDictInfo.getTmDictInfo(mTmDictInfo);
            if (0 != ret) {
                Log.Tools.e("update tm dict info failed, handle = %d, ret = %d.", handle, ret);
                return;
            }

            Log.Tools.i("update tm  dict data, info is [%s]", mTmDictInfo);

            if (SysUtils.Arrays.isEmpty(mTmDictInfo.mDictItems)) {
                return;
            }

            for (ClibTmDictData data : mTmDictInfo.mDictItems) {
                if (!data.checkValid()) {
                    Log.Tools.e("update tm dict item failed, invalid. = %s.", data);
                    continue;
                }
                String key = data.getTextKeys();
                Integer time = mCacheKeyTimes.get(key);
                // Only a strictly newer timestamp replaces an entry, e.g. cached 120 ignores 110
                // and 120 but takes 130; within one batch a later duplicate wins only if it is
                // newer.
                if (null == time || time < data.getTimestamp()) {
                    mCacheKeyTimes.put(key, data.getTimestamp());
                    mCacheValueItems.put(key, data.getTextValues());
                }
            }
        }
    }
}
