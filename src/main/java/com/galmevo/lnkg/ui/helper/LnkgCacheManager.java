/*
 * Keeps a single process-wide set of three in-memory maps from generated ids to rule, action and
 * enable-period objects. Each cache method takes an id from the clock, pushes it above the last id
 * handed out for that kind, stores the object and returns the id. Peek methods look an id up.
 * Remove methods drop one entry or, given 0, the whole map. The maps and last-id counters are
 * guarded by no lock; only the creation of the instance is synchronized.
 */
package com.galmevo.lnkg.ui.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;

import com.galmevo.lnkg.parse.LnkgEnablePeriod;
import com.galmevo.lnkg.parse.LnkgRuleAction;
import com.galmevo.lnkg.parse.LnkgRuleBase;

public final class LnkgCacheManager {

    /**
     * Rule ids only ever grow, so append can add each new key at the end of the sorted key array
     * instead of inserting it in the middle.
     */
    private LongSparseArray<LnkgRuleBase> mCacheLnkgRuleMaps = new LongSparseArray<>();
    private SparseArray<LnkgRuleAction> mCacheLnkgActionMaps = new SparseArray<>();
    private SparseArray<LnkgEnablePeriod> mCacheLnkgPeriodMaps = new SparseArray<>();
    /**
     * These counters make ids for each kind strictly increasing even when the clock repeats or
     * steps back; two rule caches in the same millisecond t get t and t+1.
     */
    private long mLastRuleId;
    private int mLastActionId;
    private int mLastPeriodId;

    private static LnkgCacheManager sCacheManager;

    private LnkgCacheManager() {
    }

    /**
     * The instance is created lazily on first call, with the null check repeated inside the class
     * lock so two racing first callers still end up sharing one instance.
     */
    public static LnkgCacheManager getManager() {
        if (null == sCacheManager) {
            synchronized (LnkgCacheManager.class) {
                if (null == sCacheManager)
                    sCacheManager = new LnkgCacheManager();
            }
        }
        return sCacheManager;
    }

    /**
     * 获取缓存的联动规则数据。
     *
     * @param cacheId 缓存id
     * @return 联动规则数据, 可能为null.
     */
    @Nullable
    public <T extends LnkgRuleBase> T peekLnkgRule(long cacheId) {
        try {
            LnkgRuleBase base = mCacheLnkgRuleMaps.get(cacheId);
            if (null != base) {
                // The cast is erased to LnkgRuleBase, so a caller asking for the wrong subtype
                // gets a ClassCastException at its own assignment, outside this try.
                return (T) base;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public long cacheLnkgRule(@NonNull LnkgRuleBase ruleBase) {
        // The id is the current time in milliseconds, moved past the previous id if needed.
        // This keeps it clear of 0, which removeLnkgRule reads as clear all.
        long cacheId = Math.max(System.currentTimeMillis(), mLastRuleId + 1);
        mLastRuleId = cacheId;
        mCacheLnkgRuleMaps.append(cacheId, ruleBase);
        return cacheId;
    }

    public void removeLnkgRule(long cacheId) {
        if (cacheId == 0) {
            mCacheLnkgRuleMaps.clear();
        } else {
            mCacheLnkgRuleMaps.remove(cacheId);
        }
    }

    public int cacheLnkgAction(@NonNull LnkgRuleAction ruleAction) {
        // Action ids count whole seconds, not milliseconds; two actions cached in the same second
        // t get t and t+1, and a third in that second gets t+2.
        int cacheId = Math.max((int) (System.currentTimeMillis() / 1000), mLastActionId + 1);
        mLastActionId = cacheId;
        mCacheLnkgActionMaps.put(cacheId, ruleAction);
        return cacheId;
    }

    /**
     * 获取缓存的联动动作数据。
     *
     * @param cacheId 缓存id
     * @return 联动动作数据, 可能为null.
     */
    @Nullable
    public <T extends LnkgRuleAction> T peekLnkgAction(int cacheId) {
        try {
            LnkgRuleAction action = mCacheLnkgActionMaps.get(cacheId);
            if (null != action) {
                return (T) action;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public void removeLnkgAction(int cacheId) {
        // Generated action ids are seconds since the epoch and so are never 0 once the clock is
        // past it, which leaves 0 free to mean clear everything.
        if (cacheId == 0) {
            mCacheLnkgActionMaps.clear();
        } else {
            mCacheLnkgActionMaps.remove(cacheId);
        }
    }

    public int cacheEnablePeriod(@NonNull LnkgEnablePeriod enablePeriod) {
        int cacheId = Math.max((int) (System.currentTimeMillis() / 1000), mLastPeriodId + 1);
        mLastPeriodId = cacheId;
        mCacheLnkgPeriodMaps.put(cacheId, enablePeriod);
        return cacheId;
    }

    /**
     * 获取缓存的可用时段
     *
     * @param cacheId 缓存id
     * @return 可用时段
     */
    @Nullable
    public LnkgEnablePeriod peekEnablePeriod(int cacheId) {
        return mCacheLnkgPeriodMaps.get(cacheId);
    }

    public void removeEnablePeriod(int cacheId) {
        if (cacheId == 0) {
            mCacheLnkgPeriodMaps.clear();
        } else {
            mCacheLnkgPeriodMaps.remove(cacheId);
        }
    }

    /**
     * The last-id counters are not reset here, so ids issued after a clear keep rising from where
     * they were.
     */
    public void clearAll() {
        mCacheLnkgRuleMaps.clear();
        mCacheLnkgActionMaps.clear();
        mCacheLnkgPeriodMaps.clear();
    }
}
