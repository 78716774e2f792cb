/*
 * Holds the single-object lite form of a custom combination, with one if group and one then group,
 * and validates its raw JSON. checkJson creates a checker that copies the valid config names and
 * runs the inherited key check. It then checks the if and then objects separately through
 * LnkgManifestCfgGroup.checkJson and merges the two results. After binding, the has* methods
 * report whether each side was bound, and the getters return the bound objects themselves,
 * possibly null.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * 自定义组合-简洁版
 *
 *    if: {
 *      persist: 0/1/*    // 不必须, 默认 0
 *      cfgs: {               // 必须
 *        action1: 1/*,     // 必须, 动作为 1: '打开', 0: '关闭', *: '整型值'
 *        action2: *
 *      }
 *    }
 *    then: {
 *      persist: 0/1/*
 *      cfgs: {
 *        action1: 1/*,    //*: '整型值'
 *        action2: *
 *      }
 *    }
 */

public class LnkgManifestCustomLiteCfgs {
    private static final String KEY_IF = "if";
    private static final String KEY_THEN = "then";

    // if配置
    private LnkgManifestCfgGroup mIfCfgs;
    // then配置
    private LnkgManifestCfgGroup mThenCfgs;

    /*package*/
    static JsonCompatibleChecker.Result checkJson(JSONObject json, Set<String> versions, ArrayList<String> valid_cfgs) {
        // Built per call since the valid config names are part of the checker's state.
        return new LiteCfgJsonChecker(valid_cfgs).check(json, versions);
    }

    @JSONField(name = KEY_IF)
    public void setIfCfgs(LnkgManifestCfgGroup if_cfgs) {
        mIfCfgs = if_cfgs;
    }

    @JSONField(serialize = false)
    public LnkgManifestCfgGroup getIfCfgs() {
        return mIfCfgs;
    }

    @JSONField(name = KEY_THEN)
    public void setThenCfgs(LnkgManifestCfgGroup then_cfgs) {
        mThenCfgs = then_cfgs;
    }

    @JSONField(serialize = false)
    public boolean hasIfConfig() {
        // Only null counts as absent; any bound group, even one with empty cfgs, makes this true.
        if (mIfCfgs != null) {
            return true;
        } else {
            return false;
        }
    }
    @JSONField(serialize = false)
    public boolean hasThenConfig() {
        if (mThenCfgs != null) {
            return true;
        } else {
            return false;
        }
    }

    @JSONField(serialize = false)
    public LnkgManifestCfgGroup getThenCfgs() {
        return mThenCfgs;
    }

    private static class LiteCfgJsonChecker extends JsonCompatibleChecker {

        private ArrayList<String> mValidConfigs;

        LiteCfgJsonChecker(ArrayList<String> valid_cfgs) {
            super();
            // Registers "if" and "then" in the inherited mKeys and copies valid_cfgs so later
            // changes by the caller do not reach the checker.
            Collections.addAll(mKeys, KEY_IF, KEY_THEN);
            mValidConfigs = new ArrayList<>();
            mValidConfigs.addAll(valid_cfgs);
        }

        @Override
        protected Result check(JSONObject json, Set<String> versions) {
            // 检查 key
            if (Result.FAILED == super.check(json, versions)) {
                // A failed base check returns before either side is examined.
                return Result.FAILED;
            }

            // 检查 if 配置项
            Result res1 = checkActionCfgs(json, KEY_IF, versions);
            // 检查 then 配置项
            Result res2 = checkActionCfgs(json, KEY_THEN, versions);

            return mergeResult(res1, res2);
        }

        private Result checkActionCfgs(JSONObject parent, String key, Set<String> versions) {
            // A missing side is PERFECT; unlike the group-array form, nothing is removed from the
            // JSON here, and any result other than PERFECT, FAILED included, is turned into
            // OK_BUT_PARTIAL_DISCARD, so this method itself never returns FAILED.
            JSONObject json = parent.getJSONObject(key);
            if (null == json) {
                return Result.PERFECT;
            } else {
                Result res = LnkgManifestCfgGroup.checkJson(json, versions, mValidConfigs);
                if (res != Result.PERFECT) {
                    return Result.OK_BUT_PARTIAL_DISCARD;
                }
                return Result.PERFECT;
            }
        }
    }

}
