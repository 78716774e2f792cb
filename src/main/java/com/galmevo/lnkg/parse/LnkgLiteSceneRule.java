/*
 * Defines the plain scene rule type and its factory: registerRuleGenerator binds a generator to
 * module id 1879048194, and buildDefaultRule creates a blank rule that carries the same id.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.wukit.tools.system.CloneUtil;

import java.util.ArrayList;

/**
 * 普通情景动作
 */
public class LnkgLiteSceneRule extends LnkgLiteAdvRule {

  private final static long serialVersionUID = CloneUtil.serialVersionUID();

  public LnkgLiteSceneRule() {
    super();
  }

  LnkgLiteSceneRule(JSONObject json, JsonCompatibleChecker.Result checkResult) {
    super(json, checkResult);
  }

  public static void registerRuleGenerator() {
    addRuleGenerator(1879048194, new LnkgRuleBase.RuleGenerator() {
      @Override
      public LnkgLiteAdvRule generateRule(JSONObject json) {
        LnkgManifestV2 manifestV2 = LnkgShareData.sLnkgMemCache.getManifestV2();
        if (manifestV2 == null) {
          return null;
        }

        // The check uses the custom rule checker against the manifest's compatible keys; the
        // generator has already returned null if no manifest is cached.
        JsonCompatibleChecker.Result result = LnkgCustomRule.sJsonChecker.check(json, manifestV2.getCompatibleKeys());
        // JSON that fails the check still yields a rule, built straight from the raw JSON together
        // with its result; only PERFECT JSON is mapped field by field.
        if (result != JsonCompatibleChecker.Result.PERFECT) {
          return new LnkgLiteSceneRule(json, result);
        }

        LnkgLiteSceneRule rule = JSONObject.toJavaObject(json, LnkgLiteSceneRule.class);
        // 指示json是否合规
        rule.putCheckResult(result);

        return rule;
      }
    });
  }

  public static LnkgLiteSceneRule buildDefaultRule() {
    LnkgLiteSceneRule rule = new LnkgLiteSceneRule();
    rule.mThenActions = new ArrayList<>();
    rule.setRuleVersion(2);
    LnkgRuleIfCondition ifCond = new LnkgRuleIfCondition();
    rule.setIfConditions(ifCond);
    LnkgEnablePeriod period = LnkgEnablePeriod.buildDefaultPeriod();
    rule.addEnablePeriodV2(period);
    rule.setModuleId(1879048194);
    return rule;
  }
}
