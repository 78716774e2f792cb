/*
 * Holds the condition (if_group) and action (then_group) lists of a custom combination and
 * validates their raw JSON. checkJson builds a fresh checker from the caller's list of valid
 * config names. The checker runs the inherited key check, then passes every element of each group
 * to LnkgManifestCfgGroup.checkJson. It deletes failed elements from the JSON in place, so
 * whatever reads that JSON afterwards sees only the groups that passed. The fastjson setters fill
 * the two fields, and the package getters hand out copies.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 *
 *   (方式1)
 *    if_group: [  // 必须
 *      {
 *         persist: 0/1/*    // 不必须, 默认 0
 *         cfgs: {               // 必须
 *           action1: 1/*,    // 必须, 动作为 1: '打开', 0: '关闭', partial-*: '执行部分*', *: '整型值'
 *           action2: *
 *         }
 *      },
 *     {next_condition},…
 *    ]
 *    then_group: [ // 必须
 *      {
 *          persist: 0/1/*
 *          cfgs: {
 *            action1: 1/*, //*: '整型值'
 *            action2: *
 *          }
 *       },
 *      {next_action},…
 *    ]
 *
 *    (方式2)
 *    if: {  // 必须
 *      persist: 0/1/*
 *      cfgs: {
 *        action1: 1/*,
 *        action2: *
 *      }
 *    }
 *    then: { // 必须
 *      persist: 0/1/*
 *      cfgs: {
 *        action1: 1/*,
 *        action2: *
 *      }
 *    }
 *
 * */

public class LnkgManifestCustomCfgs {
    public static final String KEY_IF_GROUP = "if_group";
    public static final String KEY_THEN_GROUP = "then_group";

    // 条件组
    private ArrayList<LnkgManifestCfgGroup> mIfGroup;
    // 动作组
    private ArrayList<LnkgManifestCfgGroup> mThenGroup;

    /*package*/
    static JsonCompatibleChecker.Result checkJson(JSONObject json, Set<String> versions, ArrayList<String> valid_cfgs) {
        // A new checker is built on every call because each one carries its own copy of
        // valid_cfgs.
        return new CustomCfgsJsonChecker(valid_cfgs).check(json, versions);
    }


    @JSONField(name = KEY_IF_GROUP)
    public void setIfGroup(ArrayList<LnkgManifestCfgGroup> condition_group) {
        mIfGroup = condition_group;
    }


    @JSONField(serialize = false)
    /*package*/
    List<LnkgManifestCfgGroup> getIfGroup() {
        // Returns a fresh list, so callers cannot add to or remove from mIfGroup through it,
        // though the group objects themselves are shared; a null field yields an empty list, never
        // null.
        List<LnkgManifestCfgGroup> cfgs = new ArrayList<>();
        if (mIfGroup != null) {
            cfgs.addAll(mIfGroup);
        }

        return cfgs;
    }

    @JSONField(name = KEY_THEN_GROUP)
    public void setThenGroup(ArrayList<LnkgManifestCfgGroup> action_group) {
        mThenGroup = action_group;
    }

    /*package*/
    List<LnkgManifestCfgGroup> getThenGroup() {
        // Same copying rule as getIfGroup: a null field gives an empty list.
        List<LnkgManifestCfgGroup> cfgs = new ArrayList<>();
        if (mThenGroup != null) {
            cfgs.addAll(mThenGroup);
        }

        return cfgs;
    }

    @JSONField(serialize = false)
    boolean hasIfGroup() {
        // A missing key (null) and an empty array both count as having no conditions.
        return (mIfGroup != null && mIfGroup.size() > 0);
    }

    @JSONField(serialize = false)
    boolean hasThenGroup() {
        return (mThenGroup != null && mThenGroup.size() > 0);
    }

    private static class CustomCfgsJsonChecker extends JsonCompatibleChecker {

        private ArrayList<String> mValidConfigs;

        CustomCfgsJsonChecker(ArrayList<String> valid_cfgs) {
            super();
            // Adds the two group keys to the inherited mKeys list; valid_cfgs is copied so later
            // changes to the caller's list do not reach this checker.
            Collections.addAll(mKeys, KEY_IF_GROUP, KEY_THEN_GROUP);
            mValidConfigs = new ArrayList<>();
            mValidConfigs.addAll(valid_cfgs);
        }

        @Override
        protected Result check(JSONObject json, Set<String> versions) {
            // 检查 key
            if (Result.FAILED == super.check(json, versions)) {
                // A failed base check ends here without inspecting either group.
                return Result.FAILED;
            }
            // 检查 if动作
            Result res1 = checkCfgGroup(json, KEY_IF_GROUP, versions);
            // 检查 then动作
            Result res2 = checkCfgGroup(json, KEY_THEN_GROUP, versions);

            // 最终结果
            return mergeResult(res1, res2);
        }

        private Result checkCfgGroup(JSONObject parent, String group_key, Set<String> versions) {
            if (null == parent) {
                return Result.PERFECT;
            }

            // A missing parent or group key counts as PERFECT.
            JSONArray cfg_array = parent.getJSONArray(group_key);
            if (null == cfg_array) {
                return Result.PERFECT;
            }

            Result result = Result.PERFECT;
            for (int i = 0; i < cfg_array.size(); i++) {
                Result result1 = LnkgManifestCfgGroup.checkJson(cfg_array.getJSONObject(i), versions, mValidConfigs);
                if (result1 == Result.FAILED) {
                    // Failed groups are removed from the JSON array itself, and i is stepped back
                    // so the element that shifts into slot i is checked next; for [a, b, c] with a
                    // failing, index 0 is removed, i becomes -1, the loop raises it to 0 and
                    // checks b.
                    cfg_array.remove(i);
                    i--;

                    result = Result.OK_BUT_PARTIAL_DISCARD;
                }
            }

            if (cfg_array.size() == 0) {
                // When nothing survives, including an array that was empty from the start, the key
                // is dropped from the parent and the group is reported FAILED, overriding any
                // partial-discard result.
                parent.remove(group_key);
                result = Result.FAILED;
            }

            return result;
        }
    }
}
