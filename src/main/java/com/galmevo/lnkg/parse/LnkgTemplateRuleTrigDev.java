/*
 * Maps one trigger device of a linkage rule to and from fastjson, storing its configs under
 * if_result and its serial numbers under if_sn through the inherited user-config and sn accessors.
 * checkJson forwards the caller's picks both to the unknown-key test and to LnkgCfgItemBase.check
 * for every if_result and fixed_config item, failing on the first problem found. setEnablePeriod
 * copies a period's values into the enable_period config item when both the values and that item
 * exist.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LnkgTemplateRuleTrigDev extends LnkgTemplateDev {

    public static final String KEY_IF_RESULT = "if_result";

    public static final String KEY_IF_SN = "if_sn";

    /**
     * Created once at class load and reused by every checkJson call.
     */
    private static JsonChecker sJsonChecker = new JsonChecker();

    static JsonCompatibleChecker.Result checkJson(JSONObject jo, Set<String> picks) {
        return sJsonChecker.check(jo, picks);
    }

    public LnkgTemplateRuleTrigDev() {
        super();
    }

    public LnkgTemplateRuleTrigDev(LnkgTemplateDev templateDev) {
        super(templateDev);
    }

    /**
     * 设置特定有效时间段配置
     * @param period
     */
    @JSONField(serialize = false)
    void setEnablePeriod(LnkgEnablePeriod period) {
        // A null period array keeps the item's existing value; e.g. an array {3, 7} is copied
        // element by element into the list [3, 7] and set as the array value of the enable_period
        // item, and nothing changes if findCfgItem finds no such item.
        int[] periodV1= period.getPeriodV1();
        if (periodV1 == null) {
            // 采用默认配置
            return;
        }

        LnkgCfgItemBase cfgItem = findCfgItem("enable_period");
        if (cfgItem != null) {
            List<Integer> list = new ArrayList<>();
            for (int i : periodV1) {
                list.add(i);
            }

            cfgItem.setArrValue(list);
        }
    }

    /**
     * Uses super because the override of setUserConfigs below has an empty body and would discard
     * the list.
     */
    @JSONField(name = KEY_IF_RESULT)
    public void setIfResult(ArrayList<LnkgCfgItemBase> result) {
        super.setUserConfigs(result);
    }

    @JSONField(name = KEY_IF_RESULT)
    public ArrayList<LnkgCfgItemBase> getIfResult() {
        return super.getUserConfigs();
    }

    @JSONField(name = KEY_IF_SN)
    public void setSn(JSONArray sn) {
        doSetDevSn(sn);
    }

    @Override
    @JSONField(name = KEY_IF_SN)
    public ArrayList<Object> getSn() {
        return super.getSn();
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
     * Empty and excluded from serialization, so if_result is the path that fills the configs.
     */
    @Override
    @JSONField(name = "for_user_config", serialize = false)
    public void setUserConfigs(ArrayList<LnkgCfgItemBase> userConfigs) {
    }

    private static class JsonChecker extends JsonCompatibleChecker {

        JsonChecker() {
            // Fills the inherited mKeys with the five key names a trigger entry may carry.
            Collections.addAll(mKeys, KEY_IF_RESULT, KEY_IF_SN, "device", "select_type", "fixed_config");
        }

        @Override
        protected Result check(JSONObject jo, Set<String> picks) {
            if (hasUnknownKey(jo, picks)) {
                return Result.FAILED;
            }
            // Any item result other than PERFECT becomes FAILED, and checking stops at the first
            // such array.
            if (checkCfgs(jo.getJSONArray(KEY_IF_RESULT), picks) != Result.PERFECT) {
                return Result.FAILED;
            }
            if (checkCfgs(jo.getJSONArray("fixed_config"), picks) != Result.PERFECT) {
                return Result.FAILED;
            }
            return Result.PERFECT;
        }

        private Result checkCfgs(JSONArray cfgs, Set<String> picks) {
            // A missing array counts as PERFECT, so if_result and fixed_config are both optional.
            if (cfgs == null) {
                return Result.PERFECT;
            }

            for (int i = 0; i < cfgs.size(); i++) {
                JSONObject jo = cfgs.getJSONObject(i);
                // Picks reach each item check here, so the caller's selection applies inside
                // config items as well.
                if (LnkgCfgItemBase.check(jo, picks) != Result.PERFECT) {
                    return Result.FAILED;
                }
            }

            return Result.PERFECT;
        }
    }
}
