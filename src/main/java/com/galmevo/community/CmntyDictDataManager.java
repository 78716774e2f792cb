/*
 * Keeps a string-to-string dictionary in a concurrent in-memory map, copies it to a
 * shared-preferences store and keeps it in step with native community calls. Construction restores
 * entries from a stored '|'-joined key list. updateDict rebuilds the map from native dictionary
 * items and rewrites storage. queryDict asks the native side for keys, at most once per community
 * and key every five minutes unless immediate, and deletes entries whose stored valid_number is
 * below the caller's. Reads and writes pass raw values through a DictValueParser, and writes also
 * push to native.
 */
package com.galmevo.community;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.community.data.ClibCmntyDict;
import com.galmevo.community.data.ClibCmntyDictItem;
import com.galmevo.community.data.CmntyUserInfo;
import com.galmevo.community.dict.impl.NameDictParser;
import com.galmevo.community.event.CmntyDataManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.dict.DictIndex;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictValueParser;
import com.galmevo.wukit.storage.helper.AbsConfigHelper;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 语言字典层数据管理中心, 它的职责有：
 *  1.和底层交互
 *  2.内存管理, 缓存管理
 *  3.持久化本地
 *  4.读取本地
 */
public class CmntyDictDataManager extends AbsConfigHelper implements DictIndex {
    /**
     * Preferences name handed to AbsConfigHelper; every entry saved below goes into this store
     * through mSharedPrfHelper.
     */
    private static final String DICT_CONFIG_NAME = "config_lnkg_dict";
    /**
     * Under this key the '|'-joined list of dictionary keys is saved, so loadLocalData knows which
     * entries to restore.
     */
    private static final String KEY_KET_SET = "sp_dict.key.key_set";
    /**
     * JSON field inside a stored value holding its valid-field count, compared against the
     * caller's count in queryDict.
     */
    private static final String KEY_VALID_NUM = "valid_number";

    private static final int DEFAULT_ID = 0;
    private static final int DEFAULT_VALID_NUM = 0;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile CmntyDictDataManager mInstance = null;

    private ClibCmntyDict mCmntyDict;
    /**
     * Stays null when ShareData.sDataManager is not a CmntyDataManager; the handle and id getters
     * then return 0.
     */
    private @Nullable CmntyDataManager mCmntyDataManager;

    /**
     * Last community handle seen by updateLnkgInfo; 0 means not yet resolved.
     */
    private int mCurrentCmntyHandle = 0;
    private ConcurrentHashMap<String, String> mDictMap;
    /**
     * Last allowed query time in milliseconds per "cmntyId_key", used only by
     * checkQueryKeyOverTime.
     */
    private Map<String, Long> mCacheQueryTime = new HashMap<String, Long>();
    //查询间隔 5分钟。
    private static final int DEX_QUERY_TIME = 5 * 60 * 1000;

    private CmntyDictDataManager() {
        super(DICT_CONFIG_NAME);

        mDictMap = new ConcurrentHashMap<String, String>();
        mCmntyDict = new ClibCmntyDict();
        if (ShareData.sDataManager instanceof CmntyDataManager) {
            mCmntyDataManager = (CmntyDataManager) ShareData.sDataManager;
        }

        // Must run after mDictMap is created, because it fills that map.
        loadLocalData();
    }

    public static CmntyDictDataManager getInstance() {
        if (mInstance == null) {
            synchronized (CmntyDictDataManager.class) {
                if (mInstance == null) {
                    mInstance = new CmntyDictDataManager();
                }
            }
        }
        return mInstance;
    }

    private int getCurCmntyHandle() {
        if (mCmntyDataManager != null) {
            return mCmntyDataManager.getCurCmntyHandle();
        }
        return 0;
    }

    private int getCurCmntyId() {
        if (mCmntyDataManager != null) {
            // The id is looked up from the current handle, so it follows whichever community the
            // data manager reports.
            return mCmntyDataManager.getCmntyId(getCurCmntyHandle());
        }
        return 0;
    }

    private void loadLocalData() {
        // An empty default means nothing was saved, so the map stays empty.
        String keys = mSharedPrfHelper.take(KEY_KET_SET, "");
        if (TextUtils.isEmpty(keys)) {
            return ;
        }

        // The pipe is escaped because split takes a regex; "a|b" gives ["a", "b"].
        String[] keyArr = keys.split("\\|");
        if (SysUtils.Arrays.isEmpty(keyArr)) {
            return ;
        }

        for (String key : keyArr) {
            // A key listed but with no saved value is restored as "" rather than left out.
            String local = mSharedPrfHelper.take(key, "");
            mDictMap.put(key, local);
        }
    }

    void saveToLocal() {
        // Clearing first drops keys no longer in the map; with an empty map the store ends up with
        // no key list at all.
        mSharedPrfHelper.clearAll();

        if (mDictMap.isEmpty()) {
            return ;
        }

        StringBuilder build = new StringBuilder();

        boolean isFirst = true;
        // For keys a and b the key list becomes "a|b", and each value is saved under its own key.
        for (String key : mDictMap.keySet()) {
            if (!isFirst) {
                build.append("|");
            }
            isFirst = false;

            build.append(key);
            mSharedPrfHelper.save(key, mDictMap.get(key));
        }

        mSharedPrfHelper.save(KEY_KET_SET, build.toString());
    }

    /**
     * Saves before clearing so the in-memory contents survive in storage.
     */
    void release() {
        saveToLocal();
        mDictMap.clear();
    }

    /**
     * Returns 0 when there is no local value, the value lacks valid_number, or it fails to parse
     * as a JSON object.
     */
    private int getDictValidNum(String key) {
        String orgValue = getOrgDictValue(key);
        if (TextUtils.isEmpty(orgValue)) {
            return DEFAULT_VALID_NUM;
        }

        int num = DEFAULT_VALID_NUM;
        try {
            JSONObject value = JSON.parseObject(orgValue);
            if (value.containsKey(KEY_VALID_NUM)) {
                num = value.getIntValue(KEY_VALID_NUM);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return num;
    }

    private boolean checkQueryKeyOverTime(int cmntyId, String key, boolean immediate){
        //1.判断当前时间到上次查询该key的时间
        final String saveKey = cmntyId + "_" + key;
        Long lastQueryTime = mCacheQueryTime.get(saveKey);
        // A key never queried counts as queried at time 0, so its first check passes.
        if(null == lastQueryTime)
            lastQueryTime = 0L;
        long currentTime = System.currentTimeMillis();

        //查询时间间隔太短，两次查询的间隔应该超过5分钟
        if( !(immediate || ((currentTime - lastQueryTime.longValue()) > DEX_QUERY_TIME))){
            return false;
        }

        // Time is recorded only for allowed queries, so refused attempts do not extend the window.
        mCacheQueryTime.put(saveKey, currentTime);

        return true;
    }

    /**
     * 批量查询多个key
     * @param dictInterface 包含有多个key的dictInterface
     * @return	没有key返回-1，否则返回0
     */
    int queryDict(int cmntyId, DictInterface dictInterface) {
        return queryDict(cmntyId, dictInterface, false);
    }

    /**
     * 批量查询多个key
     * @param dictInterface 包含有多个key的dictInterface
     * @param immediate true表示需要立即查询，false则先判断当前时间是否应该查询
     * @return	没有key返回-1，否则返回0
     */
    int queryDict(int cmntyId, DictInterface dictInterface, boolean immediate) {
        String[] keyArray = dictInterface.getDictKeys();
        if (SysUtils.Arrays.isEmpty(keyArray)) {
            return -1;
        }

        for (String key : keyArray) {
            //当前查询字典的有效域数量大于本地的字典有效域，说明有新增域，需要把本地字典移除
            int localValidNum = getDictValidNum(key);
            int curValidNum = dictInterface.getDictValidNum();
            // A local count of 0 means nothing known, so nothing is deleted; with local 2 and
            // caller 3 the entry is deleted natively and locally, and that key is not queried this
            // round.
            if (DEFAULT_VALID_NUM != localValidNum && curValidNum > localValidNum) {
                int ret = deleteDict(cmntyId, key);
                Log.Dict.d("validNum increased, deleteDict cmntyId=%d, key=%s, ret=%d.",
                        cmntyId, key, ret);
               mDictMap.remove(key);
               continue;
            }

            //判断本次查询时间，避免短时间内重复发送查询命令
            if (!checkQueryKeyOverTime(cmntyId, key, immediate)) {
                Log.Dict.v("jniDictQuery too fast, cmntyId=%d, key=%s.", cmntyId, key);
                continue;
            }

            int ret = KitRs.clibRsMap(CmntyUserInfo.jniDictQuery(cmntyId, key.getBytes()));
            Log.Dict.d("jniDictQuery cmntyId=%d, key=%s, ret=%d.", cmntyId, key, ret);
        }
        // Returns 0 even when every key was skipped or a native call failed.
        return 0;
    }

    /**
     * Always returns true; a handle change clears the throttle times so the new community's keys
     * can be queried at once.
     */
    public boolean updateLnkgInfo(int handle) {
        if (0 == mCurrentCmntyHandle) {
            mCurrentCmntyHandle = getCurCmntyHandle();
        }

        Log.Dict.d("update linkage info, handle = %d, currentHandle = %d.",
                handle, mCurrentCmntyHandle);
        if (mCurrentCmntyHandle == handle) {
            return true;
        } else {
            mCacheQueryTime.clear();
            mCurrentCmntyHandle = getCurCmntyHandle();
            return true;
        }
    }

    public int updateDict(int handle){
        if (handle != getCurCmntyHandle()) {
            Log.Dict.e("the event is not belong to current community,ignore it. handle = %d.", handle);
            // -22 rejects events for another community; otherwise the native result is returned.
            return -22;
        }

        int ret = KitRs.clibRsMap(CmntyUserInfo.jniUpdateDictInfo(
                JniUtil.toJniClassName(ClibCmntyDict.class), mCmntyDict, handle));
        // The map is cleared and rebuilt whatever the native call returned.
        mDictMap.clear();

        if (!SysUtils.Arrays.isEmpty(mCmntyDict.mDictItems)) {
            for (ClibCmntyDictItem item : mCmntyDict.mDictItems) {
                // Only items passing isDataValid enter the map.
                if (item.isDataValid()) {
                    String key = item.getKey();
                    String value = item.getValue();
                    Log.Dict.d("Update Dict key=%s, value=%s", key, value);
                    mDictMap.put(key, value);
                }
            }
        }

        // Rewrites storage so it holds exactly the rebuilt map.
        saveToLocal();
        return ret;
    }

    private int deleteDict(int cmntyId, String key) {
        if (TextUtils.isEmpty(key)) {
            return -1;
        }

        //社区jni删除字典
        return KitRs.clibRsMap(CmntyUserInfo.jniDictDel(cmntyId, key.getBytes()));
    }

    /**
     * Returns null for a key not in the map; getDictValidNum treats that as empty, and parsers
     * receive it as is.
     */
    private String getOrgDictValue(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }

        return mDictMap.get(key);
    }

    /**
     * Returns "" for a null parser, an empty key or arguments the parser rejects; otherwise the
     * parser's view of the raw value.
     */
    String getDictValue(DictValueParser parser, String key, Object... args) {
        if (parser == null || TextUtils.isEmpty(key)) {
            return "";
        }

        String orgValue = getOrgDictValue(key);
        if (!parser.checkGetValueParams(orgValue, args)) {
            return "";
        }

        return parser.getValue(orgValue, args);
    }

    String getDictValue(String key, int type) {
        return getDictValue(NameDictParser.getInstance(), key, type);
    }

    String getDictValue(String key) {
        return getDictValue(key, DEFAULT_ID);
    }

    /**
     * Returns -1 on bad input; the map is updated before the native call, so the local value stays
     * even if the native set fails.
     */
    int setDictValue(DictValueParser parser, String key, Object... args) {
        if (parser == null || TextUtils.isEmpty(key)) {
            return -1;
        }

        String orgValue = getOrgDictValue(key);
        if (!parser.checkSetValueParams(orgValue, args)) {
            return -1;
        }

        String setValue = parser.setValue(orgValue, args);
        mDictMap.put(key, setValue);

        // The community id comes from the current handle, not from the caller.
        return KitRs.clibRsMap(CmntyUserInfo.jniDictSet(getCurCmntyId(), key.getBytes(), setValue.getBytes()));
    }

    int setDictValue(String item, String value, int type) {
        // Arguments reach the parser as type, id, value.
        return setDictValue(NameDictParser.getInstance(), item, type, DEFAULT_ID, value);
    }

    int setDictValue(String item, int id, String value, int type) {
        return setDictValue(NameDictParser.getInstance(), item, type, id, value);
    }

    int setDictValue(String item, int type, String value) {
        // Here the parser receives DEFAULT_ID first and type second.
        return setDictValue(NameDictParser.getInstance(), item, DEFAULT_ID, type, value);
    }

    int setDictValue(String key, String jsonStr) {
        // Goes through the item, id, value, type overload with id and type both 0.
        return setDictValue(key, DEFAULT_ID, jsonStr, DEFAULT_ID);
    }

    int delDictValue(int cmntyId, String key) {
        if (!mDictMap.containsKey(key)) {
            // -5 when the key is not in the map; the native side is then not called.
            return -5;
        }

        mDictMap.remove(key);
        // Only the value entry is removed from storage; the stored key list changes at the next
        // saveToLocal.
        mSharedPrfHelper.remove(key);

        return deleteDict(cmntyId, key);
    }

}
