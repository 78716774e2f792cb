/*
 * A panel rule for voice panels under module id 1879048195, built either from JSON by a registered
 * generator or in code by bindLnkgRuleIds. The generator needs the cached manifest and a PERFECT
 * check, then maps the JSON with fastjson. bindLnkgRuleIds reuses the rule the interface already
 * holds for the master SN, slave SN and key value. If there is none, it builds a rule with one
 * trigger whose key_pad config is that key value. In both cases the first exec action receives the
 * given rule ids.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.wukit.tools.system.CloneUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * description: 语音面板联动
 */
public class LnkgSpeechPanelRule extends LnkgPanelRule {

    private static final long serialVersionUID = CloneUtil.serialVersionUID();

    // 触发设备名称信息
    public static final String DEVICE = "speech panel";
    // 按键配置项名称
    public static final String CONFIG_NAME = "key_pad";

    /**
     * Adds no keys of its own, so it checks exactly what PanelRuleJsonChecker checks.
     */
    private static VoicePanelRuleJsonChecker sVoicePanelRuleJsonChecker = new VoicePanelRuleJsonChecker(); // Json检查器

    /**
     * 注册规则的创建链条
     */
    public static void registerRuleGenerator() {
        // Must match the module id set in bindLnkgRuleIds so that rules built in code map back to
        // this class.
        addRuleGenerator(1879048195, new RuleGenerator() {
            @Override
            public LnkgPanelRule generateRule(JSONObject jobj) {
                // 注意点1: 能够获取到Manifest对象值
                LnkgManifestV2 manitest = LnkgShareData.sLnkgMemCache.getManifestV2();
                if(manitest == null) {
                    return null;
                }
                // 注意点2: 无效的Json检查
                final JsonCompatibleChecker.Result checkResult = sVoicePanelRuleJsonChecker.check(jobj, manitest.getCompatibleKeys());
                // Unlike the scene rule generator, a failed check returns null without logging.
                if (checkResult != JsonCompatibleChecker.Result.PERFECT) {
                    return null;
                }
                // 注意点3: 将Json对象转化为需要的实体对象
                LnkgSpeechPanelRule rule = JSONObject.toJavaObject(jobj, LnkgSpeechPanelRule.class);
                // 注意点4: 添加Json检查结果 <通过>
                rule.putCheckResult(checkResult);
                return rule;
            }
        });
    }

    // 获取绑定的模板ID, 取第一个非0的配置值
    @JSONField(serialize = false)
    public int getBindTempId() {
        // Only the first trigger is inspected. For example, config values [0, 7, 9] give 7; all
        // zeros, no configs or no triggers give 0.
        final List<LnkgTemplateRuleTrigDev> scenePanel = getScenePanel();
        if (!SysUtils.Arrays.isEmpty(scenePanel)) {
            // 找到绑定的模板ID
            final ArrayList<LnkgCfgItemBase> ifResult = scenePanel.get(0).getIfResult();
            if (!SysUtils.Arrays.isEmpty(ifResult)) {
                for (LnkgCfgItemBase item : ifResult) {
                    int value = item.getIntValue();
                    if (value != 0) {
                        return value;
                    }
                }
            }
        }
        return 0;
    }

    @JSONField(serialize = false)
    public List<Integer> getBindTempRuleIds() {
        // Builds a new list from getBindRules, so appending the lite ids does not change the list
        // that call returned.
        List<Integer> tempRuleIds = new LinkedList<>(getBindRules());
        if (hasLiteExecRuleIds()) {
            tempRuleIds.addAll(getLiteExecRuleIds());
        }
        return tempRuleIds;
    }

    /**
     * 根据传入的参数构造规则
     *
     * @param slaveSn       触发联动的子设备sn
     * @param panelId       按键配置值
     */
    public static LnkgSpeechPanelRule bindLnkgRuleIds(LnkgCmntyInterface lci, long masterSn, long slaveSn, int panelId,
            ArrayList<Integer> exeIds) {

        // Reuses an existing rule for this master, slave and key value, so repeated binds update
        // one rule rather than creating duplicates.
        LnkgSpeechPanelRule rule = lci.getSpeechPanelRule(masterSn, slaveSn, panelId);

        if (rule == null) {
            rule = new LnkgSpeechPanelRule();
            ArrayList<LnkgTemplateRuleTrigDev> trogData = new ArrayList<>();
            // 配置面板按键
            LnkgTemplateRuleTrigDev trigCfg = new LnkgTemplateRuleTrigDev();
            trogData.add(trigCfg);
            // The key value is stored as the key_pad config item, which getBindTempId later reads
            // back.
            LnkgCfgItemBase cfgBase = new LnkgCfgItemBase();
            cfgBase.setName(CONFIG_NAME);
            cfgBase.setValue(panelId);
            ArrayList<LnkgCfgItemBase> ifResult = new ArrayList<>();
            ifResult.add(cfgBase);
            trigCfg.setIfResult(ifResult);
            trigCfg.setSelectType(0);
            trigCfg.setDevId(DEVICE);
            // 配置序列号
            LnkgMcbSn sn = new LnkgMcbSn();
            sn.setMasterSn(masterSn);
            ArrayList<Long> remoteSn = new ArrayList<>();
            remoteSn.add(slaveSn);
            sn.setSlaveSn(remoteSn);
            JSONArray snArray = new JSONArray();
            // toJSON converts the bean into its JSON form, so the keys follow LnkgMcbSn's own
            // field mapping.
            snArray.add(JSONObject.toJSON(sn));
            trigCfg.setSn(snArray);
            // 配置模块
            rule.setModuleId(1879048195);
            rule.setScenePanel(trogData);
        }
        // 如果没有执行配置, 则新建
        ArrayList<LnkgPanelExecAction> panelExes = rule.getExecRules();
        LnkgPanelExecAction speechPanelActions;
        // On an existing rule, the first exec action is reused and its ids overwritten; any
        // further actions are kept unchanged.
        if (SysUtils.Arrays.isEmpty(panelExes)) {
            speechPanelActions = new LnkgPanelExecAction();
            panelExes = new ArrayList<>();
            panelExes.add(speechPanelActions);
        } else  {
            speechPanelActions = panelExes.get(0);
        }
        speechPanelActions.setExecRules(exeIds);

        // Writing the list back is needed because a new list may have been created above.
        rule.setExecRules(panelExes);
        return rule;
    }

    private static class VoicePanelRuleJsonChecker extends PanelRuleJsonChecker {
        VoicePanelRuleJsonChecker(){
        }
    }
}
