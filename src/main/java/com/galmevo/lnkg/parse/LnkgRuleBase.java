/*
 * Forms the base of all linkage rules. It holds shared state (rule id, enable flag, timestamps,
 * the raw JSON from the linkage library, module id and name, enable periods and the compatibility
 * result), plus a static registry of generators keyed by module id. parseRule reads module_id,
 * collapses the ids the template classes claim onto ID_MODULE or ID_LITE_SMP, and lets the
 * registered generator build the subclass. A generator must be registered before parseRule runs,
 * or that call returns null. Library fields are filled after parsing through putClibInfo or
 * copyClibInfo and are kept out of JSON. Enable periods are written under the v1 or v2 key,
 * depending on the version of their first entry.
 */
package com.galmevo.lnkg.parse;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.data.ClibLnkgRule;
import com.galmevo.wukit.tools.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 自定义规则解析
 */
public abstract class LnkgRuleBase implements Serializable {

    // 新增联动规则 id 常量
    public static final int RULE_ID_ADD = 0;

    /**
     * ID_BIND and RULE_ID_ADD are both 0, but ID_BIND is a module id used as a registry key, while
     * RULE_ID_ADD is a rule id. ID_MODULE and ID_LITE_SMP equal the low ends of their MIN..MAX
     * pairs and are the single keys parseRule uses for template ids.
     */
    public static final int ID_BIND = 0x00000000;
    public static final int ID_MODULE_MIN = 0x00000001;
    public static final int ID_MODULE_MAX = 0x6FFFFFFE;
    public static final int ID_MODULE = 0x00000001;
    public static final int ID_CUSTOM = 0x70000000;
    public static final int ID_SNAPSHOT = 0x6FFFFFFF;
    public static final int ID_LITE_ADV = 0x70000001;
    public static final int ID_LITE_SCENE = 0x70000002;
    public static final int ID_LITE_SMP_MIN = 0x71000000;
    public static final int ID_LITE_SMP_MAX = 0x7100FFFF;
    public static final int ID_LITE_SMP = 0x71000000;
    public static final int ID_SPEECH_PANEL = 0x70000003;

    // 私有规则生成器 map 表
    private static Map<Integer, RuleGenerator> sRuleGenerators = new HashMap<>();

    // json 特殊处理部分
    // 执行时间段 v1
    static final String KEY_ENABLE_PERIOD_V1 = "enable_period";
    // 执行时间段 v2
    static final String KEY_ENABLE_PERIOD_V2 = "enable_period_v2";
    // 触发模版 id
    static final String KEY_MODULE_ID = "module_id";
    // 触发模版名称
    static final String KEY_MODULE_NAME = "module_name";

    private boolean mEnable;
    /**
     * Starts at RULE_ID_ADD until putClibInfo, copyClibInfo or setRuleId replaces it.
     */
    private int mRuleId = RULE_ID_ADD;
    private Integer mModuleId;
    private String mModuleName;
    /**
     * The field itself is not serialized. Its content is written only through getEnablePeriodV1 or
     * getEnablePeriodV2, and at most one of them returns a list.
     */
    @JSONField(serialize = false)
    protected ArrayList<LnkgEnablePeriod> mEnablePeriods;
    private int mExecTimestamp;

    private int mTimestamp;
    private String mJson;

    /**
     * Set either by the JSON constructor or by putCheckResult after a generator's check.
     */
    private JsonCompatibleChecker.Result mCompatibleResult;

    public LnkgRuleBase() { }

    LnkgRuleBase(JSONObject jsonObj, JsonCompatibleChecker.Result result) {
        // getIntValue gives 0 for a missing key, so mModuleId is never null on this path, unlike
        // through setModuleId.
        mModuleId = jsonObj.getIntValue(KEY_MODULE_ID);
        mModuleName = jsonObj.getString(KEY_MODULE_NAME);
        mCompatibleResult = result;
    }

    @JSONField(serialize = false)
    public String toJson() {
        // fastjson serializes through the annotated getters, so every member marked serialize =
        // false stays out of the output.
        return JSONObject.toJSONString(this);
    }

    /** 从联动库规则中拷贝信息 */
    @JSONField(serialize = false)
    public void putClibInfo(ClibLnkgRule from, int timestamp) {
        // Copies the library's id, enable flag, last exec time and raw rule text. The timestamp
        // comes from the caller, not from the library rule.
        mRuleId = from.mId;
        mEnable = from.mEnable;
        mExecTimestamp = from.mLastExecTime;
        mTimestamp = timestamp;
        mJson = from.rule;
    }

    /** 从另一条规则中拷贝联动库信息 */
    @JSONField(serialize = false)
    public void copyClibInfo(LnkgRuleBase from) {
        // Copies the same five fields as putClibInfo. Module data, enable periods and the
        // compatibility result are left as they are.
        mRuleId = from.mRuleId;
        mEnable = from.mEnable;
        mExecTimestamp = from.mExecTimestamp;
        mTimestamp = from.mTimestamp;
        mJson = from.mJson;
    }

    /** 获取规则解析前的兼容性检查结果 */
    @JSONField(serialize = false)
    public JsonCompatibleChecker.Result getCompatibleResult() {
        return mCompatibleResult;
    }

    @JSONField(serialize = false)
    void putCheckResult(JsonCompatibleChecker.Result result) {
        mCompatibleResult = result;
    }

    @JSONField(serialize = false)
    public String getRuleJson() {
        return mJson;
    }

    @JSONField(name = KEY_MODULE_ID)
    public void setModuleId(Integer moduleId) {
        mModuleId = moduleId;
    }

    @JSONField(name = KEY_MODULE_ID)
    public Integer getModuleId() {
        return mModuleId;
    }

    @JSONField(name = KEY_MODULE_NAME)
    public void setModuleName(String moduleName) {
        mModuleName = moduleName;
    }

    @JSONField(name = KEY_MODULE_NAME)
    public String getModuleName() {
        return mModuleName;
    }

    @JSONField(name = KEY_ENABLE_PERIOD_V2)
    public void setEnablePeriodV2(ArrayList<LnkgEnablePeriod> enablePeriods) {
        // The v1 and v2 setters write the same field, so if the JSON holds both keys, the one
        // fastjson applies last wins.
        doSetEnablePeriod(enablePeriods);
    }

    @JSONField(serialize = false)
    public void addEnablePeriodV2(@NonNull LnkgEnablePeriod... enablePeriods) {
        // Unlike the setters, this creates the list only when it is needed and appends to it
        // instead of replacing it.
        if (mEnablePeriods == null) {
            mEnablePeriods = new ArrayList<>();
        }

        Collections.addAll(mEnablePeriods, enablePeriods);
    }

    @JSONField(name = KEY_ENABLE_PERIOD_V2)
    public ArrayList<LnkgEnablePeriod> getEnablePeriodV2() {
        // Returns the list only when its first entry reports version 2. Later entries are not
        // checked.
        return doGetEnablePeriod(2);
    }

    @JSONField(name = KEY_ENABLE_PERIOD_V1)
    public void setEnablePeriodV1(ArrayList<LnkgEnablePeriod> enablePeriods) {
        doSetEnablePeriod(enablePeriods);
    }

    @JSONField(name = KEY_ENABLE_PERIOD_V1)
    public ArrayList<LnkgEnablePeriod> getEnablePeriodV1() {
        return doGetEnablePeriod(1);
    }

    @JSONField(serialize = false)
    public int getExecTimestamp() {
        return mExecTimestamp;
    }

    @JSONField(serialize = false)
    public boolean isEnable() {
        return mEnable;
    }

    @JSONField(serialize = false)
    void setEnable(boolean enable) {
        mEnable = enable;
    }

    @JSONField(serialize = false)
    public int getRuleId() {
        return mRuleId;
    }

    @JSONField(serialize = false)
    void setRuleId(int ruleId) {
        mRuleId = ruleId;
    }

    @JSONField(serialize = false)
    public int getTimestamp() {
        return mTimestamp;
    }

    // 获取指定版本的执行时间段
    private ArrayList<LnkgEnablePeriod> doGetEnablePeriod(int expectedVersion) {
        if (mEnablePeriods == null) {
            return null;
        }
        if (mEnablePeriods.size() == 0) {
            return null;
        }
        // Only the first entry decides. For example, if the first period is version 1,
        // getEnablePeriodV1 returns the list and getEnablePeriodV2 returns null, so only
        // "enable_period" is written.
        if (mEnablePeriods.get(0).getVersion() != expectedVersion) {
            return null;
        }
        return mEnablePeriods;
    }
    // 设置执行时间段
    private void doSetEnablePeriod(ArrayList<LnkgEnablePeriod> enablePeriods) {
        // The field is never null after a set, but an empty list still makes both getters return
        // null through the size check above.
        mEnablePeriods = new ArrayList<>();
        if (enablePeriods != null && !enablePeriods.isEmpty()) {
            mEnablePeriods.addAll(enablePeriods);
        }
    }

    static void addRuleGenerator(int moduleId, RuleGenerator ruleGenerator) {
        // Registering the same module id again replaces the earlier generator.
        sRuleGenerators.put(moduleId, ruleGenerator);
    }

    public static LnkgRuleBase parseRule(String ruleJson) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(ruleJson);
            // A missing module_id reads as 0, which is ID_BIND.
            int moduleId = jsonObject.getIntValue(KEY_MODULE_ID);
            // The standard template check runs first, so an id that both template classes claim
            // maps to ID_MODULE.
            if (LnkgTemplate.isMyTemlateID(moduleId)) {
                moduleId = ID_MODULE;
            } else if (LnkgLiteTemplate.isMyTemplateID(moduleId)) {
                moduleId = ID_LITE_SMP;
            }
            RuleGenerator ruleGenerator = sRuleGenerators.get(moduleId);
            // An unregistered module id gives null, the same as a generator rejecting the JSON.
            return ruleGenerator != null? ruleGenerator.generateRule(jsonObject) : null;
        } catch (Exception e) {
            // Any exception from parsing or from a generator is logged with the input text and
            // turned into null.
            Log.Community.e("parse rule fail, json = " + ruleJson);
            return null;
        }
    }

    @JSONField(serialize = false)
    public boolean hasExecDevices() {
        // The base has no exec devices. Subclasses override this to report their own.
        return false;
    }

    public interface RuleGenerator {

        /**
         * Returns null to reject JSON that it cannot build a rule from.
         */
        LnkgRuleBase generateRule(JSONObject jsonObject);
    }
}
