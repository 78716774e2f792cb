/*
 * Keeps the display position of each id in a list, for each linkage type and list key.
 * updateSortList numbers the given ids from 1 in order, keeps the result in a nested in-memory
 * cache and writes it as a JSON object of id-to-position pairs. The write goes through the
 * inherited preferences helper, under a key built from type and list key. getSortId loads a list
 * from storage the first time that pair is asked for and answers from the cache after that.
 */
package com.galmevo.lnkg.ui.helper;

import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.wukit.storage.helper.AbsConfigHelper;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class LnkgRuleSortHelper extends AbsConfigHelper {

    private static final String FILE_NAME_RULE_SORT = "lnkg_rule_sort";

    /**
     * Combines linkage type and list key so that each list has its own stored entry.
     */
    private static final String TYPE_KEY_FORMAT = "lnkg_%d_sort_%d";
    /**
     * The field is volatile so the double-checked creation in getHelper publishes a fully built
     * instance to other threads.
     */
    private static volatile LnkgRuleSortHelper sHelper;
    /**
     * 缓存的排序数据，格式为：
     * key：联动类型。
     * value：sparseArrays，key为列表排序标识，value为 id -> 排序位置 的映射
     */
    private SparseArray<SparseArray<SparseIntArray>> mCacheSortMaps;

    private LnkgRuleSortHelper() {
        super(FILE_NAME_RULE_SORT);
        mCacheSortMaps = new SparseArray<>();
    }

    public static LnkgRuleSortHelper getHelper() {
        if (null == sHelper) {
            synchronized (LnkgRuleSortHelper.class) {
                if (null == sHelper) {
                    sHelper = new LnkgRuleSortHelper();
                }
            }
        }
        return sHelper;
    }

    /**
     * 获取指定联动数据的排序位置
     */
    public int getSortId(int lnkgType, int sortKey, int id) {
        final SparseIntArray sortMaps = autoReadSortRelation(lnkgType, sortKey);
        // Ids with no stored position get the largest int, so an ascending comparison places them
        // after every positioned id.
        return sortMaps.get(id, Integer.MAX_VALUE);
    }

    /**
     * 更新某个列表的排序规则并存储到本地。
     *
     * @param lnkgType 联动类型
     * @param sortKey  列表排序标识
     * @param idsList  列表项的id列表
     */
    public void updateSortList(int lnkgType, int sortKey, List<Integer> idsList) {
        SparseArray<SparseIntArray> sortLists = mCacheSortMaps.get(lnkgType);
        if (null == sortLists) {
            sortLists = new SparseArray<>();
            mCacheSortMaps.put(lnkgType, sortLists);
        }
        SparseIntArray sortMaps = sortLists.get(sortKey);
        if (null == sortMaps) {
            sortMaps = new SparseIntArray();
            sortLists.put(sortKey, sortMaps);
        } else {
            // Clearing the cached map instead of replacing it keeps the same object that earlier
            // reads put in the cache.
            sortMaps.clear();
        }

        // Positions start at 1: ids [42, 7, 19] give 42→1, 7→2, 19→3. A repeated id keeps its last
        // position, so [5, 8, 5] gives 5→3 and 8→2.
        int index = 0;
        for (int ruleId : idsList) {
            ++index;
            sortMaps.put(ruleId, index);
        }

        saveSortRelationToLocal(lnkgType, sortKey, sortMaps);
    }

    private String getStoreKey(int lnkgType, int sortKey) {
        return SysUtils.Text.format(TYPE_KEY_FORMAT, lnkgType, sortKey);
    }

    private void saveSortRelationToLocal(int lnkgType, int sortKey, SparseIntArray sortMaps) {
        final String key = getStoreKey(lnkgType, sortKey);

        // 本地记录的数据纪录为：ruleId:下标
        final JSONObject jsonObject = new JSONObject();

        int size = sortMaps.size();
        for (int i = 0; i < size; ++i) {
            // JSON object keys are strings, so ids are written as text and turned back into ints
            // by formatInt when read.
            String ruleId = String.valueOf(sortMaps.keyAt(i));
            Integer index = sortMaps.valueAt(i);
            jsonObject.put(ruleId, index);
        }

        final String result = jsonObject.toJSONString();
        Log.Tools.d("save sort, key = %s, json = %s.", key, result);
        mSharedPrfHelper.save(key, result);
    }

    @NonNull
    private SparseIntArray autoReadSortRelation(int lnkgType, int sortKey) {
        SparseArray<SparseIntArray> sortLists = mCacheSortMaps.get(lnkgType);
        if (null == sortLists) {
            sortLists = new SparseArray<>();
            mCacheSortMaps.put(lnkgType, sortLists);
        }
        SparseIntArray sortMaps = sortLists.get(sortKey);
        // Storage is read only when this pair is missing from the cache; after that, only
        // updateSortList changes what is returned.
        if (null == sortMaps) {
            sortMaps = new SparseIntArray();

            final String key = getStoreKey(lnkgType, sortKey);
            // An empty default means nothing stored, and the empty map is still cached, so later
            // calls for the same pair skip the read.
            final String json = mSharedPrfHelper.take(key, "");
            Log.Tools.d("read sort, key = %s, json = %s.", key, json);

            if (!SysUtils.Text.isEmpty(json)) {
                final JSONObject jsonObject = JSON.parseObject(json);
                for (String ruleId : jsonObject.keySet()) {
                    final int index = jsonObject.getInteger(ruleId);
                    sortMaps.put(SysUtils.Format.formatInt(ruleId), index);
                }
            }

            sortLists.put(sortKey, sortMaps);
        }

        return sortMaps;
    }
}
