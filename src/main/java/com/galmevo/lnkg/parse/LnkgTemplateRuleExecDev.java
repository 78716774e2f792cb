/*
 * Maps one action device of a linkage rule to and from fastjson, storing its configs under
 * then_result and its serial numbers under then_sn through the inherited user-config and sn
 * accessors, and adding a delay and a rule group. Before such JSON is parsed, checkJson runs a
 * shared JsonChecker that fails on unknown keys, or on any then_result or fixed_config item that
 * LnkgCfgItemBase.check does not rate PERFECT. ruleFormat later lifts at most one config item,
 * matched by name against the manifest's common configs, out of the config lists and into the
 * delay field.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LnkgTemplateRuleExecDev extends LnkgTemplateDev {

    public static final String KEY_THEN_RESULT = "then_result";

    public static final String KEY_THEN_SN = "then_sn";

    public static final String KEY_DELAY = "delay";

    public static final String KEY_GROUP = "group";

    /**
     * Built once at class load and shared by every call to checkJson, so its key set is filled a
     * single time.
     */
    private static JsonChecker sJsonChecker = new JsonChecker();

    static JsonCompatibleChecker.Result checkJson(JSONObject jo) {
        // Passes null picks, so neither the key test nor the per-item checks get a pick set from
        // here.
        return sJsonChecker.check(jo, null);
    }

    public LnkgTemplateRuleExecDev() {
        super();
    }

    public LnkgTemplateRuleExecDev(LnkgTemplateDev templateDev) {
        super(templateDev);
    }

    /**
     * Goes through super because this class overrides setUserConfigs with an empty body; routing
     * through this.setUserConfigs would drop the list.
     */
    @JSONField(name = KEY_THEN_RESULT)
    public void setThenResult(ArrayList<LnkgCfgItemBase> result) {
        super.setUserConfigs(result);
    }

    @JSONField(name = KEY_THEN_RESULT)
    public ArrayList<LnkgCfgItemBase> getThenResult() {
        return super.getUserConfigs();
    }

    @JSONField(name = KEY_THEN_SN)
    public void setSn(JSONArray sn) {
        doSetDevSn(sn);
    }

    @Override
    @JSONField(name = KEY_THEN_SN)
    public ArrayList<Object> getSn() {
        return super.getSn();
    }

    @JSONField(name = KEY_DELAY)
    public void setDelay(int delay) {
        mDelay = delay;
    }

    /**
     * Boxes the primitive field, so the result is never null and an unset delay reads as 0.
     */
    @JSONField(name = KEY_DELAY)
    public Integer getDelay() {
        return mDelay;
    }

    // 设置延时时间
    private int mDelay;

    @Override
    @JSONField(name = KEY_GROUP, serialize = true)
    public void setRuleGroup(ArrayList<LnkgRuleGroup> group) {
        super.setRuleGroup(group);
    }

    /**
     * An empty group list is turned into null, which fastjson omits under its default settings, so
     * a rule without groups writes no group key instead of an empty array.
     */
    @Override
    @JSONField(name = KEY_GROUP, serialize = true)
    public List<LnkgRuleGroup> getRuleGroup() {
        List<LnkgRuleGroup> group = super.getRuleGroup();
        if (SysUtils.Arrays.isEmpty(group)) {
            return null;
        }
        return group;
    }

    @Override
    @JSONField(name = "device")
    public String getDevId() {
        return super.getDevId();
    }

    @Override
    @JSONField(name = "select_type")
    public Integer getSelectType() {
        return super.getSelectType();
    }

    /**
     * Empty and excluded from serialization: calls to setUserConfigs on this class are ignored, so
     * then_result is the path that fills the configs.
     */
    @Override
    @JSONField(name = "for_user_config", serialize = false)
    public void setUserConfigs(ArrayList<LnkgCfgItemBase> userConfigs) {
    }

    /**
     * 对规则设备数据进行格式化
     * @param manifest
     */
    @JSONField(serialize = false)
    void ruleFormat(LnkgManifestV1 manifest) {
        // Fixed configs are searched before user configs and the method returns at the first
        // match, so only one item becomes the delay; e.g. fixed configs [a, b] with only b named
        // in the manifest's common configs set delay to b's int value, remove b and never look at
        // user configs.
        int i = 0;
        // 查找没有被动态化的延时配置项
        ArrayList<LnkgCfgItemBase> fixCfgs = getFixedConfigs();
        if (fixCfgs != null) {
            for (i = 0; i < fixCfgs.size(); i++) {
                LnkgCfgItemBase itemBase = fixCfgs.get(i);
                if (manifest.findCfgInComm(itemBase.getName()) != null) {
                    setDelay(itemBase.getIntValue());
                    // Removing inside the index loop skips no element because the method returns
                    // right after; the matched item leaves the list returned by getFixedConfigs so
                    // it is not read again as an ordinary config.
                    fixCfgs.remove(i);
                    return;
                }
            }
        }

        // 查找被动态化的延时配置项
        ArrayList<LnkgCfgItemBase> userCfgs = getUserConfigs();
        if (userCfgs != null) {
            for (i = 0; i < userCfgs.size(); i++) {
                LnkgCfgItemBase itemBase = userCfgs.get(i);
                if (manifest.findCfgInComm(itemBase.getName()) != null) {
                    setDelay(itemBase.getIntValue());
                    userCfgs.remove(i);
                    return;
                }
            }
        }
    }

    private static class JsonChecker extends JsonCompatibleChecker {

        JsonChecker() {
            // Fills the inherited mKeys with the seven key names this entry's JSON may use,
            // including fixed_config, which has no accessor in this class.
            Collections.addAll(mKeys, KEY_DELAY, KEY_GROUP, KEY_THEN_RESULT, KEY_THEN_SN, "device",
                    "select_type", "fixed_config");
        }

        @Override
        protected Result check(JSONObject jo, Set<String> picks) {
            if (hasUnknownKey(jo, picks)) {
                return Result.FAILED;
            }
            // Checks stop at the first failure, and any item result other than PERFECT is reported
            // as FAILED rather than passed through.
            if (checkCfgs(jo.getJSONArray(KEY_THEN_RESULT)) != Result.PERFECT) {
                return Result.FAILED;
            }
            if (checkCfgs(jo.getJSONArray("fixed_config")) != Result.PERFECT) {
                return Result.FAILED;
            }
            return Result.PERFECT;
        }

        private Result checkCfgs(JSONArray cfgs) {
            // A missing array counts as PERFECT, so then_result and fixed_config are both
            // optional.
            if (cfgs == null) {
                return Result.PERFECT;
            }

            for (int i = 0; i < cfgs.size(); i++) {
                JSONObject jo = cfgs.getJSONObject(i);
                // Each element is checked with null picks, whatever picks the caller of check
                // held.
                if (LnkgCfgItemBase.check(jo, null) != Result.PERFECT) {
                    return Result.FAILED;
                }
            }

            return Result.PERFECT;
        }
    }
}
