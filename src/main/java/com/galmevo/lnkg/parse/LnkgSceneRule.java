/*
 * A custom rule variant that carries only module fields and a "then" part, plus scene info (index,
 * name, timestamp, validity) that is never serialized. registerRuleGenerate registers a generator
 * for module id 1879048191. That generator needs the cached manifest, checks the JSON against the
 * manifest's compatible keys, then builds the rule with fastjson and stores the check result. The
 * overrides for enable periods and the if condition return null, ignore their input and are
 * excluded from serialization. buildDefaultRule creates a version-2 rule under the same module id.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.CloneUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class LnkgSceneRule extends LnkgCustomRule {

    private static final long  serialVersionUID = CloneUtil.serialVersionUID();
    private static SceneRuleJsonChecker sJsonChecker = new SceneRuleJsonChecker(); // JSON检查器

    private int     mIndex;     // 情景联动索引
    private String  mSceneName; // 情景名称
    private int     mTimestamp; // 时间值
    private boolean mValid;     // 是否有效

    public static void registerRuleGenerate() {
        // 注册规则的创建链条
        addRuleGenerator(1879048191, new RuleGenerator() {
            @Override
            public LnkgSceneRule generateRule(JSONObject jobj) {
                // 注意点1: 能够获取到Manifest对象值
                LnkgManifestV2 manitest = LnkgShareData.sLnkgMemCache.getManifestV2();
                // Without a cached manifest there is no compatible key set, so no rule is built
                // and the caller gets null.
                if(manitest == null) {
                    return null;
                }
                // 注意点2: 有效的Json检查, 不完全兼容返回null
                final JsonCompatibleChecker.Result checkResult = sJsonChecker.check(jobj, manitest.getCompatibleKeys());
                // Only PERFECT passes, and SceneRuleJsonChecker already turns an ignorable result
                // into FAILED.
                if(checkResult != JsonCompatibleChecker.Result.PERFECT){
                    Log.Community.e("json check scene rule fail");
                    return null;
                }
                // 注意点3: 将Json对象转化为需要的实体对象
                LnkgSceneRule rule = JSONObject.toJavaObject(jobj, LnkgSceneRule.class);
                // 注意点4: 添加Json检查结果 <通过>
                rule.putCheckResult(checkResult);
                // 返回结果
                return rule;
            }
        });
    }

    @JSONField(serialize = false)
    public void putClibSceneInfo(ClibLnkgScene scene, int index) {
        // Copies name, timestamp and validity from the native scene. The index comes from the
        // caller, not from the scene.
        mSceneName = scene.mName;
        mTimestamp = scene.mTimestamp;
        mValid = scene.mIsValid;
        mIndex = index;
    }
    @JSONField(serialize = false)
    public int getIndex() {
        return mIndex;
    }
    @JSONField(serialize = false)
    public void setIndex(int index) {
        this.mIndex = index;
    }
    @JSONField(serialize = false)
    public String getSceneName() {
        return mSceneName;
    }
    @JSONField(serialize = false)
    public void setSceneName(String mSceneName) {
        this.mSceneName = mSceneName;
    }

    // 构建一个默认的配置对象
    public static LnkgSceneRule buildDefaultRule() {
        LnkgSceneRule rule = new LnkgSceneRule();
        // 注意点1：配置规则版本
        rule.setRuleVersion(2);
        // 注意点2：配置默认启用时间段
        rule.addEnablePeriodV2(LnkgEnablePeriod.buildDefaultPeriod());

        // Same module id as the registered generator, so a default rule maps back to this class.
        rule.setModuleId(1879048191);

        return rule;
    }

    /**
     * Always null and excluded from output, so a scene rule never writes enable_period.
     */
    @Override
    @JSONField(name = "enable_period", serialize = false)
    public ArrayList<LnkgEnablePeriod> getEnablePeriodV1() {
        return null;
    }

    @Override
    @JSONField(name = "enable_period_v2", serialize = false)
    public ArrayList<LnkgEnablePeriod> getEnablePeriodV2() {
        return null;
    }

    /**
     * A scene rule has no if part: the getter returns null and the setter below discards what
     * fastjson passes.
     */
    @Override
    @JSONField(name = "if", serialize = false)
    public LnkgRuleIfCondition getIfConditions() {
        return null;
    }

    /**
     * Empty on purpose, so enable_period in incoming JSON is dropped during mapping.
     */
    @Override
    @JSONField(name = "enable_period", serialize = false)
    public void setEnablePeriodV1(ArrayList<LnkgEnablePeriod> obj) {

    }

    @Override
    @JSONField(name = "enable_period_v2", serialize = false)
    public void setEnablePeriodV2(ArrayList<LnkgEnablePeriod> obj) {

    }

    @Override
    @JSONField(name = "if", serialize = false)
    public void setIfConditions(LnkgRuleIfCondition obj) {

    }


    /**
     * Accepts only module fields and "then"; each entry of "then" is then checked as an execution
     * device.
     */
    private static class SceneRuleJsonChecker extends JsonCompatibleChecker {
        SceneRuleJsonChecker(){
            Collections.addAll(mKeys, new String[]{
                    "module_id",
                    "module_name",
                    "rule_version",
                    "then"
            });
        }

        @Override
        protected Result check(JSONObject object, Set<String> cmpKeys) {
            // Any non-PERFECT result at the top level rejects the rule, including an ignorable
            // one.
            if (super.check(object, cmpKeys) != Result.PERFECT) {
                return Result.FAILED;
            }

            // A missing "then" array passes. Otherwise each element must pass
            // LnkgRuleExecDev.checkJson perfectly.
            final JSONArray thenObjArray = object.getJSONArray("then");
            if (thenObjArray != null) {
                for (int i = 0; i < thenObjArray.size(); i++) {
                    if (LnkgRuleExecDev.checkJson(thenObjArray.getJSONObject(i), cmpKeys) != Result.PERFECT) {
                        return Result.FAILED;
                    }
                }
            }

            return Result.PERFECT;
        }
    }
}
