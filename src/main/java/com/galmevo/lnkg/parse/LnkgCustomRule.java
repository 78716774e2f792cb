/*
 * Models a custom linkage rule: an IF condition, a list of THEN actions and enable periods, read
 * from and written to fastjson. A generator registered under module id 1879048192 checks incoming
 * JSON against the compatible keys of the cached V2 manifest. JSON that passes is bound through
 * the @JSONField setters; any other result keeps the raw object and its check result through the
 * (JSONObject, Result) constructor. makeComplete merges manifest info into the triggers and device
 * actions, and toJson strips invalid sub-device serials before the base class serializes. Enable
 * periods can be backed up and restored around edits, and a period schedule is rebuilt from them
 * on each read.
 */
package com.galmevo.lnkg.parse;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.api.LnkgRuleType;
import com.galmevo.lnkg.exception.LnkgRuleException;
import com.galmevo.lnkg.ui.helper.LnkgPeriodSchedule;
import com.galmevo.wukit.tools.system.CloneUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * <p>联动自定义规则</p>
 */
public class LnkgCustomRule extends LnkgRuleBase implements LnkgRuleType {
    private static final long serialVersionUID = CloneUtil.serialVersionUID();
    /**
     * Shared checker holding the top-level keys accepted for custom rules; the LnkgLiteAdvRule
     * generator uses it too.
     */
    protected static CustomRuleJsonChecker sJsonChecker = new CustomRuleJsonChecker();

    /**
     * 规则版本
     */
    public static final String KEY_RULE_VERSION = "rule_version";
    /**
     * 条件
     */
    public static final String KEY_IF_CONDITION = "if";
    /**
     * 执行
     */
    public static final String KEY_THEN_ACTION = "then";

    /**
     * 规则版本
     */
    private int mRuleVersion;
    /**
     * 触发条件
     */
    private LnkgRuleIfCondition mIfConditions;
    /**
     * 触发执行
     */
    @JSONField(serialize = false)
    protected ArrayList<LnkgRuleAction> mThenActions;
    /**
     * 备份使能生效时间
     * 不需要序列化到Json数据
     */
    @JSONField(serialize = false)
    private ArrayList<LnkgEnablePeriod> mBakEnablePeriods;
    /**
     * 使能生效时间调度机
     * 不需要序列化到Json数据
     */
    @JSONField(serialize = false)
    private LnkgPeriodSchedule mPeriodSchedule;

    /**
     * Must run before rules with this module id can be generated; the generator returns null while
     * no V2 manifest is cached.
     */
    public static void registerRuleGenerator() {
        addRuleGenerator(1879048192, new RuleGenerator(){
            @Override
            public LnkgCustomRule generateRule(JSONObject jobj) {
                LnkgManifestV2 manifestV2 = LnkgShareData.sLnkgMemCache.getManifestV2();
                if (manifestV2 == null) {
                    return null;
                }

                // 检测JSON格式是否完整
                JsonCompatibleChecker.Result result = sJsonChecker.check(jobj, manifestV2.getCompatibleKeys());
                // Any result other than PERFECT builds the rule from the raw object and the result
                // through the base constructor instead of binding fields.
                if (result != JsonCompatibleChecker.Result.PERFECT) {
                    return new LnkgCustomRule(jobj, result);
                }

                // JSON格式完整， 转换为Java对象
                LnkgCustomRule rule = JSONObject.toJavaObject(jobj, LnkgCustomRule.class);
                rule.putCheckResult(result);
                return rule;
            }
        });
    }

    public LnkgCustomRule() {
    }

    LnkgCustomRule(JSONObject jobj, JsonCompatibleChecker.Result result) {
        super(jobj, result);
    }

    @Override
    @JSONField(serialize = false)
    public String toJson() {
        // 根据设备类型，移除不存在的子设备SN
        if (mIfConditions != null) {
            mIfConditions.removeInvalidSn();
        }

        if (!SysUtils.Arrays.isEmpty(mThenActions)) {
            for (LnkgRuleAction action : mThenActions) {
                // Only LnkgRuleExecDev actions are cleaned; delay and scene actions pass through
                // untouched.
                if (action instanceof LnkgRuleExecDev) {
                    ((LnkgRuleExecDev)action).removeInvalidSn();
                }
            }
        }

        return super.toJson();
    }

    /**
     * 补充对象信息, 使对象唯一,可执行
     *
     * @throws LnkgRuleException 尚未加载清单时
     */
    public void makeComplete() {
        LnkgManifestV2 manifestV2 = LnkgShareData.sLnkgMemCache.getManifestV2();
        // Throws when no manifest is cached, whereas the generator returns null in the same case.
        if (manifestV2 == null) {
            throw new LnkgRuleException("rule make complete, no custom manifest yet!");
        }

        // 补齐IF触发信息
        if (mIfConditions != null){
            List<LnkgRuleTrigDev> trigDevs = mIfConditions.getTriggers();
            if (!SysUtils.Arrays.isEmpty(trigDevs)) {
                // Each trigger device takes its extra info from the manifest so the rule can run.
                for (LnkgRuleTrigDev dev : trigDevs) {
                    dev.mergManifestInfo(manifestV2);
                }
            }
        }

        // 补齐THEN执行信息
        if (!SysUtils.Arrays.isEmpty(mThenActions)) {
            for (LnkgRuleAction action : mThenActions) {
                // Only device actions take manifest info; delays and scenes have nothing to merge.
                if (action instanceof LnkgRuleExecDev) {
                    ((LnkgRuleExecDev)action).mergManifestInfo(manifestV2);
                }
            }
        }
    }

    /********************************************** Serialization *********************************************/
    @JSONField(name = KEY_RULE_VERSION)
    public void setRuleVersion(int ruleVersion) {
        this.mRuleVersion = ruleVersion;
    }

    @JSONField(name = KEY_RULE_VERSION)
    public int getRuleVersion() {
        return mRuleVersion;
    }

    @JSONField(name = KEY_IF_CONDITION)
    public void setIfConditions(LnkgRuleIfCondition ifConditions) {
        this.mIfConditions = ifConditions;
    }

    @JSONField(name = KEY_IF_CONDITION)
    public LnkgRuleIfCondition getIfConditions() {
        return mIfConditions;
    }

    /**
     * Picks each element's concrete type by key, checked in a fixed order: 'delay', then
     * 'exec_scenes', then 'device'. An object with none of these keys is dropped, so
     * [{"delay":60},{"foo":1}] yields a single LnkgDelay.
     */
    @JSONField(name = KEY_THEN_ACTION)
    public void setThenActions(JSONArray jArray) {
        mThenActions = new ArrayList<>();
        for (int i=0; i < jArray.size(); i++) {
            JSONObject jObj = jArray.getJSONObject(i);
            if (jObj.containsKey(LnkgDelay.KEY_DELAY)) {
                mThenActions.add(JSONObject.toJavaObject(jObj, LnkgDelay.class));
            }
            else if (jObj.containsKey("exec_scenes")) {
                mThenActions.add(JSONObject.toJavaObject(jObj, LnkgScene.class));
            }
            else if (jObj.containsKey("device")) {
                mThenActions.add(JSONObject.toJavaObject(jObj, LnkgRuleExecDev.class));
            }
        }

        // An array with no recognised entries leaves the field null rather than an empty list.
        if (mThenActions.size() == 0) {
            mThenActions = null;
        }
    }

    @JSONField(name = KEY_THEN_ACTION)
    public ArrayList<LnkgRuleAction> getThenActions() {
        return mThenActions;
    }

    /**
     * 添加THEN动作
     *
     * @param then -  THEN动作, 不允许空
     */
    @JSONField(serialize = false)
    public void addThenAction(@NonNull LnkgRuleAction then) {
        // The list is created on first use, so a rule read without 'then' can still take actions.
        if (mThenActions == null) {
            mThenActions = new ArrayList<>();
        }
        mThenActions.add(then);
    }

    /**
     * 手动设置THEN
     *
     * @param thens - THEN动作, 不允许空
     */
    @JSONField(serialize = false)
    public void setThenActions(@NonNull List<? extends LnkgRuleAction> thens) {
        if (mThenActions == null) {
            mThenActions = new ArrayList<>();
        }
        // The existing list is reused and its contents replaced; the given list's elements are
        // copied in, and the list itself is not kept.
        mThenActions.clear();
        mThenActions.addAll(thens);
    }

    /**
     * 向规则中添加一个IF触发设备,用于联动界面逻辑
     * <p>
     *     <b>注: 方法会检查条件是否存在, 如果不存在, 则会自动补齐</b>
     * </p>
     *
     * @param trigDev 需要添加的触发设备, 不允许空
     */
    @JSONField(serialize = false)
    public void addTrigDev(@NonNull LnkgRuleTrigDev trigDev) {
        // An empty condition is created on demand before the trigger is added.
        if (mIfConditions == null){
            mIfConditions = new LnkgRuleIfCondition();
        }
        mIfConditions.addTriggers(trigDev);
    }

    @Override
    @JSONField(serialize = false)
    public boolean hasExecDevices() {
        // THEN ACTION
        if (SysUtils.Arrays.isEmpty(mThenActions)) {
            return false;
        }

        for (LnkgRuleAction action : mThenActions) {
            if (action instanceof LnkgRuleDev) {
                List<Long> devSns = ((LnkgRuleDev)action).getSeltDevSn();
                if (!SysUtils.Arrays.isEmpty(devSns)) {
                    return true;
                }

                if (action instanceof LnkgRuleExecDev) {
                    ArrayList<LnkgRuleGroup> groups = ((LnkgRuleExecDev)action).getMcbGroup();
                    if (!SysUtils.Arrays.isEmpty(groups)) {
                        return true;
                    }
                }
                // A device action that selects nothing moves on to the next action.
                continue;
            }

            if (action instanceof LnkgScene) {
                ArrayList<Integer> scenes = ((LnkgScene)action).getExecScenes();
                if (!SysUtils.Arrays.isEmpty(scenes)) {
                    return true;
                }
            }
        }

        return super.hasExecDevices();
    }

    /********************************************** Enable Period and Schedule *********************************************/
    /**
     * 刷新生效时间调度机, 使调度机的调度信息和实际生效时间保持一致
     */
    private void refreshEnablePeriodSchedule() {
        if (mPeriodSchedule == null) {
            mPeriodSchedule = new LnkgPeriodSchedule();
        }
        // The schedule is cleared and rebuilt from scratch, so it never keeps periods that were
        // removed.
        mPeriodSchedule.clearSchedule();

        // V1优先, V1为空时取用V2版本的生效时间
        List<LnkgEnablePeriod> periods = getEnablePeriodV1();
        // V2 periods are used only when the V1 list is null or empty.
        if (SysUtils.Arrays.isEmpty(periods)) {
            periods = getEnablePeriodV2();
        }
        // Only a null list stops here; an empty V2 list leaves an empty schedule.
        if (periods == null) {
            return;
        }

        for (LnkgEnablePeriod period : periods) {
            int[]hhmm_s = period.getLocalPeriod();
            // Entries without both a start and an end minute are skipped.
            if (hhmm_s == null || hhmm_s.length < 2) {
                continue;
            }
            // The schedule is fed local week and local minutes, converted from the stored UTC
            // values.
            mPeriodSchedule.addWeekPeriod(period.getLocalWeek(), hhmm_s[0], hhmm_s[1]);
        }
    }

    /**
     * 获取生效时间调度机, 获取的调度信息和实际生效时间保持一致
     */
    @NonNull
    @JSONField(serialize = false)
    public LnkgPeriodSchedule getPeriodSchedule() {
        // The schedule is rebuilt on every call, so changes to the enable periods show up. It
        // never returns null, and the same instance is returned each time.
        refreshEnablePeriodSchedule();
        return mPeriodSchedule;
    }

    /**
     * 备份使能生效时间
     */
    @JSONField(serialize = false)
    public void backupEnablePeriods() {
        // A null period list leaves any earlier backup in place.
        if (mEnablePeriods == null) {
            return;
        }

        mBakEnablePeriods = new ArrayList<>(mEnablePeriods.size());
        for (LnkgEnablePeriod element : mEnablePeriods) {
            // Each period is deep-copied through serialization, so later edits to the live periods
            // do not reach the backup.
            mBakEnablePeriods.add(SysUtils.Clone.serializeDeepCopy(element));
        }
    }

    /**
     * 恢复已备份的使能生效时间,并且清除备份信息
     */
    @JSONField(serialize = false)
    public void restoreEnablePeriods() {
        if (mBakEnablePeriods != null) {
            // The backup list becomes the live list and the backup is cleared, so a second restore
            // does nothing.
            mEnablePeriods = mBakEnablePeriods;
            mBakEnablePeriods = null;
        }
    }

    /**
     * 清除已经备份的使能生效时间, 释放资源
     */
    @JSONField(serialize = false)
    public void clearBakEnablePeriods() {
        mBakEnablePeriods = null;
    }

    /**
     * 清除使能生效时间, 释放资源
     */
    @JSONField(serialize = false)
    public void clearEnablePeriods() {
        mBakEnablePeriods = null;
        mEnablePeriods = null;
        // Dropping the schedule is harmless, because getPeriodSchedule creates a new one.
        mPeriodSchedule = null;
    }

    /**
     * 是否定时器规则
     * <p>规则的IF触发全部是定时器 || 规则没有V2版本的生效时间</p>
     *
     * @return 是定时器规则返回true
     */
    private boolean isTimerRule() {
        // A rule counts as a timer rule when every trigger is a timer device, or when it has no V2
        // enable periods. For example, two triggers with one timer and a non-empty V2 list give
        // false.
        List<LnkgRuleTrigDev> triggers = mIfConditions == null ? null : mIfConditions.getTriggers();
        if (!SysUtils.Arrays.isEmpty(triggers)) {
            int timerCount = 0;
            for (LnkgRuleTrigDev trigger : triggers) {
                if (LnkgManifestV2.isTimerDev(trigger.getDevId())) {
                    ++timerCount;
                }
            }
            // if条件全部是定时器
            if (timerCount == triggers.size()) {
                return true;
            }
        }

        // 没有V2生效时间时视为定时器规则
        if (SysUtils.Arrays.isEmpty(getEnablePeriodV2())) {
            return true;
        }
        return false;
    }

    @Override
    @JSONField(serialize = false)
    public int getRuleType() {
        // Timer rules report type 2 and all other rules report type 4, so the type follows the
        // triggers and the V2 periods at the time of the call.
        return isTimerRule() ? 2 : 4;
    }

    /**
     * 生成一个默认的联动规则
     * 规则包含空的IF/THEN信息
     *
     */
    public static LnkgCustomRule buildDefaultRule(boolean skipEnablePeriod) {
        // The default is version 2 with an empty condition and an empty action list. Unless
        // skipEnablePeriod is set, it gets one default V2 period for the whole local day on all
        // weekdays. With the flag set it has no period, only an empty schedule.
        LnkgCustomRule rule = new LnkgCustomRule();
        rule.mThenActions = new ArrayList<>();
        rule.setRuleVersion(2);
        rule.setIfConditions(new LnkgRuleIfCondition());
        if (!skipEnablePeriod) {
            rule.addEnablePeriodV2(LnkgEnablePeriod.buildDefaultPeriod());
        }
        else {
            rule.mPeriodSchedule = new LnkgPeriodSchedule();
        }
        // Same module id as the generator, so the rule round-trips through it.
        rule.setModuleId(1879048192);
        return rule;
    }


    /********************************************** JSON Compatible Checker *********************************************/
    protected static class CustomRuleJsonChecker extends JsonCompatibleChecker {
        CustomRuleJsonChecker() {
            Collections.addAll(mKeys, "module_id", "module_name", "enable_period"
                    , "enable_period_v2", KEY_RULE_VERSION, KEY_IF_CONDITION, KEY_THEN_ACTION);
        }

        @Override
        protected Result check(JSONObject object, Set<String> accept) {
            // Any imperfect top-level result is reduced to FAILED.
            Result result = super.check(object, accept);
            if (result != Result.PERFECT) {
                return Result.FAILED;
            }

            // 检查if & then
            JSONObject jifObj = object.getJSONObject(KEY_IF_CONDITION);
            // A missing 'if' object passes; a present one must check PERFECT.
            if (jifObj != null) {
                if (LnkgRuleIfCondition.checkJson(jifObj, accept) != Result.PERFECT) {
                    return Result.FAILED;
                }
            }

            JSONArray jthens = object.getJSONArray(KEY_THEN_ACTION);
            if (jthens != null) {
                // Each then element must pass the delay, scene or exec-device checker, tried in
                // the same order setThenActions uses. The first element that passes none fails the
                // whole rule.
                for(int i=0; i<jthens.size(); i++) {
                    JSONObject jobj = jthens.getJSONObject(i);
                    if (LnkgDelay.checkJson(jobj, accept) == Result.PERFECT) {
                        continue;
                    }

                    if (LnkgScene.checkJson(jobj, accept) == Result.PERFECT) {
                        continue;
                    }

                    if (LnkgRuleExecDev.checkJson(jobj, accept) == Result.PERFECT) {
                        continue;
                    }
                    return Result.FAILED;
                }
            }

            return Result.PERFECT;
        }
    }
}
