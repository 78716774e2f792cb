/*
 * Models a linkage rule in which a panel trigger ("if") fires a set of other rule ids ("then").
 * registerRuleGenerator puts a generator under ID_BIND, and LnkgRuleBase.parseRule reaches that
 * generator. The generator needs the cached v2 manifest and a PERFECT compatibility check before
 * fastjson builds the object. In JSON, "if" and "then" are arrays, but the object keeps only the
 * first element of each and writes it back as a one-element array. The match methods let callers
 * find the rules bound to a panel sn, an optional sub virtual sn and a switch value.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.wukit.tools.system.CloneUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 触发器联动面板规则
 */
public class LnkgPanelRule extends LnkgRuleBase {

    // 联动规则设备名称
    public static final String DEVICE = "linkage panel";

    // json key 常量列表
    public static final String KEY_IF = "if";
    public static final String KEY_THEN = "then";

    public static final String CONFIG_NAME = "key_pad";

    public static void registerRuleGenerator() {
        // ID_BIND is 0, and parseRule reads a missing module_id as 0, so JSON with no module_id
        // also reaches this generator unless the template checks remap it.
        LnkgRuleBase.addRuleGenerator(ID_BIND, new RuleGenerator() {
            @Override
            public LnkgPanelRule generateRule(JSONObject jsonObj) {
                LnkgManifestV2 manifest = LnkgShareData.sLnkgMemCache.getManifestV2();
                // Without a manifest there is no set of compatible keys to check against, so
                // parsing gives null instead of guessing.
                if (manifest == null) {
                    return null;
                }
                // 解析前做兼容性检查
                JsonCompatibleChecker.Result result = sPanelRuleJsonChecker.check(jsonObj, manifest.getCompatibleKeys());
                // Any result short of PERFECT rejects the whole rule. The caller then sees null,
                // the same as for a parse failure.
                if (result != JsonCompatibleChecker.Result.PERFECT) {
                    return null;
                }

                LnkgPanelRule rule = JSONObject.toJavaObject(jsonObj, LnkgPanelRule.class);
                // The stored result is always PERFECT, because every other result returned
                // earlier.
                rule.putCheckResult(result);
                return rule;
            }
        });
    }

    private final static long serialVersionUID = CloneUtil.serialVersionUID();
    private LnkgTemplateRuleTrigDev mScenePanel;
    private LnkgPanelExecAction mExecRules;

    @JSONField(serialize = false)
    @Override
    public String toJson() {
        // removeInvalidSn runs on the trigger before serialization, so the JSON written reflects
        // the pruned sn set.
        if (mScenePanel != null) {
            mScenePanel.removeInvalidSn();
        }
        return super.toJson();
    }

    /** 判断是否匹配指定面板 sn 和子虚拟面板 sn，并且触发值相同 */
    @JSONField(serialize = false)
    public boolean matchPanelTrigger(long panelSn, long subVirSn, int switchStatus) {
        // When the two-argument check passes, mScenePanel is known to be non-null, so the
        // dereference below is reached only with a trigger present.
        if (!matchPanelTrigger(panelSn, subVirSn)) {
            return false;
        }
        ArrayList<LnkgCfgItemBase> switchSts = mScenePanel.getIfResult();
        if (switchSts != null) {
            for (LnkgCfgItemBase cfgItem : switchSts) {
                // A match on any single if-result entry is enough. A null or empty result list
                // gives false.
                if (cfgItem.getIntValue() == switchStatus) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 判断是否匹配指定面板 sn 和子虚拟面板 sn，而不考虑面板的开关状态 */
    @JSONField(serialize = false)
    public boolean matchPanelTrigger(long panelSn, long subVirSn) {
        // A rule with no trigger never matches.
        return mScenePanel != null && mScenePanel.containSn(panelSn, subVirSn);
    }

    /** 判断是否匹配指定面板 sn，而不考虑面板的开关状态以及子虚拟设备 sn */
    @JSONField(serialize = false)
    public boolean matchPanelTrigger(long sn) {
        return mScenePanel != null && mScenePanel.containSn(sn);
    }

    /** 获取绑定的所有规则 id */
    @JSONField(serialize = false)
    public List<Integer> getBindRules() {
        // A new list is returned, so callers may change it without touching the rule.
        List<Integer> bindRules = new ArrayList<>();
        if (mExecRules != null) {
            bindRules.addAll(mExecRules.getExecRuleIds());
        }
        return bindRules;
    }

    @Override
    @JSONField(serialize = false)
    public boolean hasExecDevices() {
        if (mExecRules != null) {
            // getExecRuleIds never returns null. It is non-empty when either the exec list or the
            // lite list holds an id, and otherwise the base answer is used.
            ArrayList<Integer> allRuleIds = mExecRules.getExecRuleIds();
            if (!SysUtils.Arrays.isEmpty(allRuleIds)) {
                return true;
            }
        }
        return super.hasExecDevices();
    }

    @JSONField(serialize = false)
    public boolean hasLiteExecRuleIds() {
        // getLiteRules already turns an empty list into null, so this check treats null and empty
        // the same.
        return mExecRules != null && !SysUtils.Arrays.isEmpty(mExecRules.getLiteRules());
    }

    @JSONField(serialize = false)
    public ArrayList<Integer> getLiteExecRuleIds() {
        return mExecRules != null? mExecRules.getLiteRules() : null;
    }

    @JSONField(name = KEY_IF)
    public void setScenePanel(ArrayList<LnkgTemplateRuleTrigDev> scenePanelList) {
        // fastjson passes the whole "if" array here. Only the first element is kept, and an empty
        // array leaves any earlier trigger in place.
        if (scenePanelList.size() > 0) {
            mScenePanel = scenePanelList.get(0);
        }
    }

    @JSONField(name = KEY_IF)
    public ArrayList<LnkgTemplateRuleTrigDev> getScenePanel() {
        if (mScenePanel != null) {
            // The single trigger is wrapped back into a list, so the serialized "if" has the same
            // array shape that was parsed.
            ArrayList<LnkgTemplateRuleTrigDev> scenePanelList = new ArrayList<>();
            scenePanelList.add(mScenePanel);
            return scenePanelList;
        }
        return null;
    }

    @JSONField(name = KEY_THEN)
    public void setExecRules(ArrayList<LnkgPanelExecAction> execRulesList) {
        // As with "if", only the first "then" entry is kept, and an empty array leaves the field
        // unchanged.
        if (execRulesList.size() > 0) {
            mExecRules = execRulesList.get(0);
        }
    }

    @JSONField(name = KEY_THEN)
    public ArrayList<LnkgPanelExecAction> getExecRules() {
        if (mExecRules != null) {
            ArrayList<LnkgPanelExecAction> execRulesList = new ArrayList<>();
            execRulesList.add(mExecRules);
            return execRulesList;
        }
        return null;
    }

    // json 解析兼容检查器
    private static PanelRuleJsonChecker sPanelRuleJsonChecker = new PanelRuleJsonChecker();

    /**
     * 触发器联动规则 json 解析兼容检查器
     */
    static class PanelRuleJsonChecker extends JsonCompatibleChecker {

        PanelRuleJsonChecker() {
            // These four are the only top-level keys a panel rule may carry.
            Collections.addAll(mKeys, KEY_MODULE_ID, KEY_MODULE_NAME, KEY_IF, KEY_THEN);
        }

        @Override
        protected Result check(JSONObject json, Set<String> manifestKeys) {
            // An unknown top-level key fails at once, before any nested entry is inspected.
            if (hasUnknownKey(json, manifestKeys)) {
                return Result.FAILED;
            }

            // A missing "if" or "then" array is allowed. When an array is present, every element
            // must pass its own type's checker, and the first one that is not PERFECT fails the
            // whole rule.
            JSONArray ifArray = json.getJSONArray(KEY_IF);
            if (ifArray != null) {
                for (int i = 0; i < ifArray.size(); ++i) {
                    if (LnkgTemplateRuleTrigDev.checkJson(ifArray.getJSONObject(i), manifestKeys) != Result.PERFECT) {
                        return Result.FAILED;
                    }
                }
            }

            JSONArray thenArray = json.getJSONArray(KEY_THEN);
            if (thenArray != null) {
                for (int i = 0; i < thenArray.size(); ++i) {
                    if (LnkgPanelExecAction.checkJson(thenArray.getJSONObject(i), manifestKeys) != Result.PERFECT) {
                        return Result.FAILED;
                    }
                }
            }
            // This is reached only when the top level and every nested entry are PERFECT.
            return Result.PERFECT;
        }
    }
}
