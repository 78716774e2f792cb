/*
 * Defines the lite simple rule type, a custom rule with an extra lite_desc text. Its generator is
 * registered under module id 1895825408 and checks JSON with a checker that accepts lite_desc on
 * top of the custom rule keys. PERFECT JSON is then mapped to a rule; any other result keeps the
 * raw JSON together with that result.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.wukit.tools.system.CloneUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * ＬＩＴＥ简单联动动作
 */
public class LnkgLiteSmpRule extends LnkgCustomRule {

  private final static long serialVersionUID = CloneUtil.serialVersionUID();
  private static LiteSmpRuleJsonChecker sLiteJsonChecker = new LiteSmpRuleJsonChecker();
  public static final String KEY_DESC = "lite_desc";

  private String mDesc;

  public LnkgLiteSmpRule() {
    super();
  }

  LnkgLiteSmpRule(JSONObject json, JsonCompatibleChecker.Result checkResult) {
    super(json, checkResult);
  }

  public static void registerRuleGenerator() {
    addRuleGenerator(1895825408, new RuleGenerator() {
      @Override
      public LnkgLiteSmpRule generateRule(JSONObject json) {
        LnkgManifestV2 manifestV2 = LnkgShareData.sLnkgMemCache.getManifestV2();
        if (manifestV2 == null) {
          return null;
        }

        // Without a cached manifest the generator has already returned null, so the compatible
        // keys are always available here.
        JsonCompatibleChecker.Result result = sLiteJsonChecker.check(json, manifestV2.getCompatibleKeys());
        if (result != JsonCompatibleChecker.Result.PERFECT) {
          return new LnkgLiteSmpRule(json, result);
        }

        LnkgLiteSmpRule rule = JSONObject.toJavaObject(json, LnkgLiteSmpRule.class);
        // 指示json是否合规
        rule.putCheckResult(result);

        return rule;
      }
    });
  }

  /**
   * The getter carries the key name too, so fastjson writes the description under lite_desc as
   * well as reading it.
   */
  @JSONField(name = KEY_DESC)
  public String getDesc() {
    return mDesc;
  }

  @JSONField(name = KEY_DESC)
  public void setDesc(String desc) {
    this.mDesc = desc;
  }

  /**
   * A fresh rule has no then actions, an empty if condition, rule version 2, one default enable
   * period and the module id its generator is registered under.
   */
  public static LnkgLiteSmpRule buildDefaultRule() {
    LnkgLiteSmpRule rule = new LnkgLiteSmpRule();
    rule.mThenActions = new ArrayList<>();
    rule.setRuleVersion(2);
    LnkgRuleIfCondition ifCond = new LnkgRuleIfCondition();
    rule.setIfConditions(ifCond);
    LnkgEnablePeriod period = LnkgEnablePeriod.buildDefaultPeriod();
    rule.addEnablePeriodV2(period);
    rule.setModuleId(1895825408);
    return rule;
  }

  /**
   * Only adds lite_desc to the inherited key set; every checking method comes from the parent
   * checker unchanged.
   */
  private static class LiteSmpRuleJsonChecker extends CustomRuleJsonChecker {
    {
      Collections.addAll(mKeys,
          KEY_DESC);
    }
  }
}
