/*
 * Holds the "then" part of a panel linkage rule. It keeps two lists of integer rule ids, which
 * fastjson binds under "exec_rules" and "exec_lite_rules". The setters copy the input into a fresh
 * list, and the getters report an empty list as null, so an empty list looks the same as a missing
 * one. getExecRuleIds merges both lists for callers in this package. The static checker knows only
 * these two keys.
 */
package com.galmevo.lnkg.parse;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * 触发器联动面板的执行动作
 */
public class LnkgPanelExecAction {

    // json key 常量列表
    public static final String KEY_EXEC_RULES = "exec_rules";
    public static final String KEY_LITE_RULES = "exec_lite_rules";

    private ArrayList<Integer> mExecRules;
    private ArrayList<Integer> mLiteRules;

    // json 兼容化检查器
    private static JsonChecker sJsonChecker = new JsonChecker();

    /**
     * 检查是否和 sdk 兼容
     *
     * @param json 面板联动动作的 json 描述串
     * @param manifestKeys 清单文件的 key 列表
     * @return 兼容性检查结果
     */
    static JsonCompatibleChecker.Result checkJson(JSONObject json, Set<String> manifestKeys) {
        // Every instance shares one checker, whose known keys are filled once in the JsonChecker
        // constructor.
        return sJsonChecker.check(json, manifestKeys);
    }

    @JSONField(name = KEY_EXEC_RULES)
    public void setExecRules(ArrayList<Integer> execRules) {
        // A new list is built on each call, so the field is never null after the setter runs, even
        // for a null or empty argument. Later changes to the caller's list do not reach this
        // object.
        mExecRules = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(execRules)) {
            mExecRules.addAll(execRules);
        }
    }

    @JSONField(name = KEY_EXEC_RULES)
    public ArrayList<Integer> getExecRules() {
        // Null and empty both come back as null, so an action with no exec ids shows no value
        // under this key.
        return SysUtils.Arrays.isEmpty(mExecRules)? null : mExecRules;
    }

    @JSONField(name = KEY_LITE_RULES)
    public void setLiteRules(ArrayList<Integer> liteRules) {
        mLiteRules = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(liteRules)) {
            mLiteRules.addAll(liteRules);
        }
    }

    @JSONField(name = KEY_LITE_RULES)
    public ArrayList<Integer> getLiteRules() {
        return SysUtils.Arrays.isEmpty(mLiteRules)? null : mLiteRules;
    }

    /** 获取执行列表中绑定的所有规则 id */
    @JSONField(serialize = false)
    @NonNull
    ArrayList<Integer> getExecRuleIds() {
        // The exec ids come first and the lite ids are appended after them, with duplicates kept.
        // For example, exec [3, 5] and lite [5] give [3, 5, 5]. The result is always a new
        // non-null list.
        ArrayList<Integer> execRuleIds = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mExecRules)) {
            execRuleIds.addAll(mExecRules);
        }
        if (!SysUtils.Arrays.isEmpty(mLiteRules)) {
            execRuleIds.addAll(mLiteRules);
        }
        return execRuleIds;
    }

    /**
     * 触发器联动面板执行动作的 json 解析兼容检查器
     */
    private static class JsonChecker extends JsonCompatibleChecker {

        JsonChecker() {
            // Registers the two keys a then-entry may carry, for the base checker to compare
            // against.
            Collections.addAll(mKeys, KEY_EXEC_RULES, KEY_LITE_RULES);
        }
    }
}
