/*
 * Records, for each key of a panel, which rule ids are bound to it and whether the binding is a
 * linkage or a shortcut-key binding. Static helpers read, bind, clear and run those bindings
 * through the community interface obtained from LnkgShareData.sLnkgApiFactory. getKeyBindInfos
 * builds one entry per key by matching each panel rule's bound ids against template rules, then
 * plain rules, then scene shortcuts. bindRule deletes, creates or rewrites a key's panel rule and
 * submits it as JSON. The dialog helpers let the user pick linkage or shortcut binding, check that
 * something exists to choose, and open the matching chooser page with the handle and key number in
 * a Bundle.
 */
package com.galmevo.lnkg.parse;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.ui.CmtyLnkgRuleChoseFragment;
import com.galmevo.lnkg.ui.scene.CmtySceneChoseFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 规则 和 按键绑定信息
 */
public class LnkgRuleBindInfo {

    /** 未绑定规则 */
    public static final int BIND_TYPE_NONE = 0;
    /** 关联绑定类型 */
    public static final int BIND_TYPE_LINKAGE = 1;
    /** 快捷键绑定 */
    public static final int BIND_TYPE_SHORTCUT_KEY = 2;

    /**
     * Stays BIND_TYPE_NONE unless getKeyBindInfos matches at least one bound id to a known rule or
     * scene, or a caller uses the setter.
     */
    private int mBindType = BIND_TYPE_NONE;
    /**
     * getKeyBindInfos leaves this null for keys with no panel rule or no bound ids, and otherwise
     * stores a list that may be empty if none of the ids matched.
     */
    private ArrayList<Integer> mBindRuleIds;
    /** 按键 id */
    private int mKeyId;

    public int getBindType() {
        return mBindType;
    }

    public void setBindType(int bindType) {
        mBindType = bindType;
    }

    public ArrayList<Integer> getBindRuleIds() {
        return mBindRuleIds;
    }

    public void setBindRuleIds(ArrayList<Integer> bindRuleIds) {
        mBindRuleIds = bindRuleIds;
    }

    public int getKeyId() {
        return mKeyId;
    }

    public void setKeyId(int keyId) {
        mKeyId = keyId;
    }

    /**
     * 此按键是否绑定了规则
     */
    public boolean isBindRule() {
        // Treats null and empty alike, and does not look at the bind type.
        return mBindRuleIds != null && !mBindRuleIds.isEmpty();
    }

    /**
     * 获取按键绑定信息
     */
    @Nullable
    public static List<LnkgRuleBindInfo> getKeyBindInfos(long master,
                                                         long slave,
                                                         int keyCount,
                                                         boolean findBindShortcutKey) {
        // A missing interface returns null rather than an empty list, so callers must handle both
        // null and an empty result.
        LnkgCmntyInterface cmntyInterface =
                LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        if (cmntyInterface == null) {
            Log.Activity.e("DEBUG cmntyInterface is null.");
            return null;
        }

        List<LnkgRuleBindInfo> bindInfoList = new ArrayList<>();

        // 模板数据
        List<LnkgTemplateRule> moudleRules = cmntyInterface.getLnkgModules();
        // 规则数据
        List<LnkgRuleBase> ruleBases = cmntyInterface.getLnkgRules();
        // 快捷键数据
        List<ClibLnkgScene> shortcutKeys =
                findBindShortcutKey ? LnkgShareData.sSceneManager.getSceneRawData() : null;
        // Key ids are 1-based. For keyCount 3 the result holds keys 1, 2 and 3, so list index
        // equals key id minus 1. Each entry is added before the checks below, so unbound keys
        // still appear with type NONE.
        for (byte i = 1; i <= keyCount; i++) {
            LnkgRuleBindInfo bindInfo = new LnkgRuleBindInfo();
            bindInfoList.add(bindInfo);
            bindInfo.setKeyId(i);
            // 根据按键id, 获取绑定的规则或者快捷键
            LnkgPanelRule panelRule = cmntyInterface.getPanleRule(master, slave, i);
            if (panelRule == null) {
                continue;
            }
            List<Integer> ruleIds = panelRule.getBindRules();
            if (ruleIds == null || ruleIds.isEmpty()) {
                continue;
            }
            // 匹配绑定规则类型
            ArrayList<Integer> bindRules = new ArrayList<>();
            // Each id is looked up in template rules, then plain rules, then scenes (if
            // requested), and ids found nowhere are dropped. The type is overwritten per matched
            // id, so the last match decides it. For ids [5, 9], with 5 a template rule and 9 a
            // scene, the result is [5, 9] with type SHORTCUT_KEY.
            for (Integer ruleId : ruleIds) {
                boolean bindMacth = false;
                // 先从模板规则中查找
                if (moudleRules != null) {
                    for (LnkgTemplateRule temp : moudleRules) {
                        if (temp == null) {
                            continue;
                        }
                        if (ruleId == temp.getRuleId()) {
                            bindRules.add(ruleId);
                            bindInfo.setBindType(BIND_TYPE_LINKAGE);
                            bindMacth = true;
                            break;
                        }
                    }
                }
                // 再从非模板规则中查找
                if (!bindMacth && ruleBases != null) {
                    for (LnkgRuleBase rule : ruleBases) {
                        if (rule == null) {
                            continue;
                        }
                        if (ruleId == rule.getRuleId()) {
                            bindRules.add(ruleId);
                            bindInfo.setBindType(BIND_TYPE_LINKAGE);
                            bindMacth = true;
                            break;
                        }
                    }
                }
                // 查找绑定的快捷键类型
                if (findBindShortcutKey && !bindMacth && shortcutKeys != null) {
                    for (ClibLnkgScene scene : shortcutKeys) {
                        if (scene == null) {
                            continue;
                        }
                        if (ruleId == scene.getRuleId()) {
                            bindRules.add(ruleId);
                            bindInfo.setBindType(BIND_TYPE_SHORTCUT_KEY);
                            break;
                        }
                    }
                }
            }
            // Stored even when empty, so a key whose ids all failed to match has an empty list
            // rather than null.
            bindInfo.setBindRuleIds(bindRules);
        }

        return bindInfoList;
    }

    /**
     * 弹框提示: 此规则依赖旧版执行规则
     */
    public static void checkBindRuleDialog(@NonNull BaseFragment fragment, long master,
                                           long slave, int keyId, @NonNull View.OnClickListener listener) {
        // Without lite support no prompt is needed, and the caller's action runs at once with a
        // null view.
        if (!ShareData.sAppConfigHelper.isSupportLnkgLite()) {
            listener.onClick(null);
            return;
        }
        LnkgCmntyInterface cmntyInterface =
                LnkgShareData.sLnkgApiFactory.getCmntyInterface();

        if (cmntyInterface == null) {
            Log.Activity.e("cmntyInterface is null.");
            return;
        }

        // 根据按键id, 获取绑定的规则或者快捷键
        LnkgPanelRule panelRule = cmntyInterface.getPanleRule(master, slave, keyId);
        // 根据此面板规则的内容, 判断是否依赖旧版规则执行类型
        boolean hasLiteRule = panelRule != null && panelRule.hasLiteExecRuleIds();
        // Only a panel rule that reports lite exec rule ids triggers the confirmation; otherwise
        // the action proceeds directly.
        if (!hasLiteRule) {
            listener.onClick(null);
            return;
        }
        String msg = ThemeManager.getString(R.string.lnkg_edit_scene_panel_rule_tips,
                ThemeManager.getString(R.string.lnkg_rule_type_advance));
        MsgDialogFragment dialog =
                DialogFactory.buildMsgDialog(msg, 0);
        // 禁止弹框外关闭
        dialog.setTouchCancelEnable(false);
        dialog.setTitle(ThemeManager.getString(R.string.bsvw_comm_remind_tips));
        dialog.setNegativeMsg(R.string.common_cancel);
        // The caller's listener is attached only to the positive button, so cancelling skips the
        // action.
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, listener);
        dialog.show(fragment);
    }

    /**
     * 清空面板规则
     */
    public static int clearBindPanelRules(long slave) {
        LnkgCmntyInterface cmntyInterface =
                LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        if (cmntyInterface == null) {
            Log.Activity.e("cmntyInterface is null.");
            return -1;
        }

        // Returns -1 when there is no interface or no panel rules for this slave.
        List<LnkgPanelRule> panelRuleList = cmntyInterface.getPanelRules(slave);
        if (SysUtils.Arrays.isEmpty(panelRuleList)) {
            return -1;
        }
        int ret = -1;
        // Every panel rule is deleted even after a failure. The result is 0 if any delete returned
        // 0, else -1; for delete results -1, 0, -1 it returns 0.
        for (LnkgPanelRule panelRule : panelRuleList) {
            // 清空模式
            if (cmntyInterface.delLnkgRule(panelRule.getRuleId()) == 0) {
                ret = 0;
            }
            Log.Activity.d("DEBUG clear scenes slave = %d, ruleId = %d.",
                    slave, panelRule.getRuleId());
        }
        return ret;
    }

    /**
     * 绑定规则
     */
    @JSONField(serialize = false)
    public static int bindRule(long master, long slave, int keyId,
                               ArrayList<Integer> ruleIds) {
        LnkgCmntyInterface cmntyInterface =
                LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        if (cmntyInterface == null) {
            Log.Activity.e("cmntyInterface is null.");
            return -1;
        }
        // The existing panel rule for this key decides between unbinding, creating and editing.
        LnkgPanelRule panelRule = cmntyInterface.getPanleRule(master, slave, keyId);

        // 取消绑定
        if (SysUtils.Arrays.isEmpty(ruleIds)) {
            if (panelRule != null) {
                // 清空模式
                Log.Activity.d("DEBUG clear scene keyId = %d, slave = %d, ruleId = %d.",
                        keyId, slave, panelRule.getRuleId());
                return cmntyInterface.delLnkgRule(panelRule.getRuleId());
            } else {
                Log.Activity.e("DEBUG clear scene keyId = %d, slave = %d, but not find scene rule.",
                        keyId, slave);
                return -5;
            }
        } else if (panelRule == null) {
            // 新建模式
            panelRule = new LnkgPanelRule();

            // 构建面板规则触发器
            ArrayList<LnkgTemplateRuleTrigDev> scenePanel =
                    new ArrayList<>();
            LnkgTemplateRuleTrigDev trigDevItem =
                    new LnkgTemplateRuleTrigDev();
            scenePanel.add(trigDevItem);
            // 构建 if 巡检按键的结果
            ArrayList<LnkgCfgItemBase> ifResult = new ArrayList<>();
            LnkgCfgItemBase key = new LnkgCfgItemBase();
            ifResult.add(key);
            key.setName("key_pad");
            key.setValue(keyId);
            trigDevItem.setIfResult(ifResult);
            trigDevItem.setSelectType(0);
            trigDevItem.setDevId("linkage panel");
            // 构建sn 路径
            LnkgMcbSn mcbSn = new LnkgMcbSn();
            mcbSn.setMasterSn(master);
            ArrayList<Long> slaveSnList = new ArrayList<>();
            slaveSnList.add(slave);
            mcbSn.setSlaveSn(slaveSnList);
            JSONArray snJsons = new JSONArray();
            // JSONObject.toJSON turns the LnkgMcbSn bean into a fastjson tree, so the sn array
            // holds a JSONObject rather than the bean.
            snJsons.add(JSONObject.toJSON(mcbSn));
            trigDevItem.setSn(snJsons);

            panelRule.setModuleId(0);
            panelRule.setScenePanel(scenePanel);
        }

        // 构建面板规则执行
        ArrayList<LnkgPanelExecAction> panelExecActions =
                new ArrayList<>();
        LnkgPanelExecAction panelExecAction =
                new LnkgPanelExecAction();
        panelExecActions.add(panelExecAction);
        // Existing exec actions are replaced with one action holding ruleIds, so earlier bindings
        // on this key are discarded rather than merged.
        panelExecAction.setExecRules(ruleIds);
        panelRule.setExecRules(panelExecActions);

        // 面板规则直接采用编辑模式
        String ruleJson = panelRule.toJson();
        Log.Activity.d("DEBUG bindRuleId = %d, keyId = %d, slaveSn = %d, rule json : %s",
                panelRule.getRuleId(), keyId, slave, ruleJson);
        // New and existing rules alike go through editLnkgRule with the rule's own id, and its
        // return code is passed back unchanged.
        return cmntyInterface.editLnkgRule(panelRule.getRuleId(), ruleJson);
    }

    /**
     * 判断是否存在联动规则
     */
    public static boolean hasLnkgRule() {
        LnkgCmntyInterface cmntyInterface =
                LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        // Reports false when the interface is unavailable.
        return cmntyInterface != null && cmntyInterface.hasLnkgRule();
    }

    /**
     * 跳转到规则选择页面
     */
    public static void gotoRuleChosePage(BaseFragment fragment, int handle, byte keyNum,
                                         @Nullable ArrayList<Integer> ruleIdList, String nextFragmentClsName) {
        Log.Activity.d("DEBUG keyId = " + keyNum + ", nextFragmentClsName = " + nextFragmentClsName +
                ", ruleIdList = " + (ruleIdList != null ? ruleIdList.toString() : "null"));
        Bundle bundle = new Bundle();
        // The handle and key number travel in the Bundle under these keys. The existing ids and
        // the next fragment class name go to the chooser page directly.
        bundle.putInt("bf.k.handle", handle);
        bundle.putByte("k.ui_type.single", keyNum);
        CmtyLnkgRuleChoseFragment.showThisPage(fragment, ruleIdList, true, bundle, nextFragmentClsName);
    }

    /**
     * 判断是否存在快捷键场景
     */
    public static boolean hasSceneRule() {
        List<ClibLnkgScene> scenes = LnkgShareData.sSceneManager.getSceneRawData();
        return scenes != null && !scenes.isEmpty();
    }

    /**
     * 跳转到场景快捷键选择页面
     */
    public static void gotoSceneChosePage(BaseFragment fragment, int handle, byte keyNum,
                                          @Nullable ArrayList<Integer> ruleIdList, String nextFragmentClsName) {
        Log.Activity.d("DEBUG keyId = " + keyNum + ", nextFragmentClsName = " + nextFragmentClsName +
                ", ruleIdList = " + (ruleIdList != null ? ruleIdList.toString() : "null"));
        // Builds the same Bundle as gotoRuleChosePage; only the target page differs.
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putByte("k.ui_type.single", keyNum);
        CmtySceneChoseFragment.showThisPage(fragment, ruleIdList, true, bundle, nextFragmentClsName);
    }

    /**
     * 执行规则，可以多个
     *
     * @return 最后执行的结果
     */
    public static int exeRule(List<Integer> ruleIds) {
        // A null or empty list returns -1 before the interface is looked up.
        if (ruleIds == null || ruleIds.isEmpty()) {
            return -1;
        }

        Log.Activity.d("DEBUG exe rule ids: " + ruleIds.toString());
        LnkgCmntyInterface cmntyInterface =
                LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        if (cmntyInterface == null) {
            Log.Activity.e("DEBUG cmntyInterface is null.");
            return -1;
        }
        int ret = 0;
        // Every id is executed even if an earlier one fails, and only the last result is returned;
        // results 0, -1, 0 give 0.
        for (Integer ruleId : ruleIds) {
            ret = cmntyInterface.execLnkgRule(ruleId);
        }
        return ret;
    }

    /**
     * 弹框提示: 无可绑定规则
     */
    public static void showNoRuleRemindDialog(BaseFragment fragment) {
        // Declared final so the anonymous listener can dismiss this same dialog.
        final MsgDialogFragment dialog = DialogFactory.buildMsgDialog(
                ThemeManager.getString(R.string.lnkg_no_rule_dialog_msg),
                0);
        dialog.setTitle(ThemeManager.getString(R.string.lnkg_no_rule_dialog_title));
        dialog.setPositiveMsg(
                ThemeManager.getString(R.string.bsvw_comm_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show(fragment);
    }

    /**
     * 弹框提示: 无可绑定快捷键
     */
    public static void showNoShortcutRemindDialog(BaseFragment fragment) {
        final MsgDialogFragment dialog = DialogFactory.buildMsgDialog(
                ThemeManager.getString(R.string.lnkg_no_shortcut_dialog_msg),
                0);
        dialog.setTitle(ThemeManager.getString(R.string.lnkg_no_shortcut_dialog_title));
        dialog.setPositiveMsg(
                ThemeManager.getString(R.string.bsvw_comm_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show(fragment);
    }

    /**
     * 弹框提示: 可选择绑定规则还是绑定快捷键
     */
    public static void showBindRuleDialog(final BaseFragment fragment, final int handle,
                                          final byte keyId, @Nullable final ArrayList<Integer> bindRuleIds,
                                          final String nextFragmentClsName) {
        // 构建选择面板
        String[] items = new String[]{
                ThemeManager.getString(R.string.lnkg_bind_rule_linkage),
                ThemeManager.getString(R.string.lnkg_bind_rule_shortcut_key)};
        int[] itemColors = new int[]{
                ThemeManager.getColor(R.color.comm_main),
                ThemeManager.getColor(R.color.comm_main)};
        StripDialogFragment dialog = DialogFactory.buildStripDialog(null
                , items, itemColors);
        // Clicks are matched by comparing the item text with the same localized strings used to
        // build the items, so labels and checks must stay in step.
        dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String text) {
                // Without admin permission the click does nothing further.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                if (ThemeManager.getString(R.string.lnkg_bind_rule_linkage).equals(text)) {
                    // 关联绑定
                    boolean hasRule = hasLnkgRule();
                    if (!hasRule) {
                        showNoRuleRemindDialog(fragment);
                    } else {
                        gotoRuleChosePage(fragment, handle, keyId, bindRuleIds,
                                nextFragmentClsName);
                    }
                } else if (ThemeManager.getString(R.string.lnkg_bind_rule_shortcut_key).equals(text)) {
                    // 快捷键绑定
                    boolean hasRule = hasSceneRule();
                    if (!hasRule) {
                        showNoShortcutRemindDialog(fragment);
                    } else {
                        gotoSceneChosePage(fragment, handle, keyId, bindRuleIds,
                                nextFragmentClsName);
                    }
                }
            }
        });
        // Unlike the confirmation in checkBindRuleDialog, this picker may be closed by touching
        // outside it.
        dialog.setTouchCancelEnable(true);
        dialog.setShowCancel(true);
        dialog.setColorCancel(Color.GRAY);
        dialog.show(fragment);
    }
}
