/*
 * Variant of the custom rule registered under module id 1879048193; it inherits the parent's
 * checker and behaviour. Its generator follows the same path as the parent's. It returns null
 * without a cached manifest, and keeps the raw JSON with its result when the check is not PERFECT.
 * Otherwise it returns a bound LnkgLiteAdvRule.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.wukit.tools.system.CloneUtil;

import java.util.ArrayList;

/**
 * <p>联动高级简化规则</p>
 */
public class LnkgLiteAdvRule extends LnkgCustomRule {
    private static final long serialVersionUID = CloneUtil.serialVersionUID();

    public static void registerRuleGenerator() {
        addRuleGenerator(1879048193, new RuleGenerator() {
            @Override
            public LnkgLiteAdvRule generateRule(JSONObject jobj) {
                LnkgManifestV2 manifestV2 = LnkgShareData.sLnkgMemCache.getManifestV2();
                if (manifestV2 == null) {
                    return null;
                }

                // 检测JSON格式是否完整
                JsonCompatibleChecker.Result result = sJsonChecker.check(jobj, manifestV2.getCompatibleKeys());
                if (result != JsonCompatibleChecker.Result.PERFECT) {
                    return new LnkgLiteAdvRule(jobj, result);
                }

                // JSON格式完整， 转换为Java对象
                LnkgLiteAdvRule rule = JSONObject.toJavaObject(jobj, LnkgLiteAdvRule.class);
                rule.putCheckResult(result);
                return rule;
            }
        });
    }

    public LnkgLiteAdvRule() {
    }

    LnkgLiteAdvRule(JSONObject jobj, JsonCompatibleChecker.Result result) {
        super(jobj, result);
    }

    public static LnkgLiteAdvRule buildDefaultRule() {
        LnkgLiteAdvRule rule = new LnkgLiteAdvRule();
        rule.mThenActions = new ArrayList<>();
        rule.setRuleVersion(2);
        // Unlike the parent default, the condition is left null. The action list is empty and one
        // default V2 period is always added.
        rule.setIfConditions(null);
        rule.addEnablePeriodV2(LnkgEnablePeriod.buildDefaultPeriod());
        rule.setModuleId(1879048193);
        return rule;
    }
}
