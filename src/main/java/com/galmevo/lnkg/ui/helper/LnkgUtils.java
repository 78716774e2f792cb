/*
 * Static helpers for editing linkage rules. One checks whether a rule side still points at usable
 * devices. Others show an edit tip and an hour/minute/second delay picker, which hands its result
 * to listeners as a seconds value in the clicked view's tag. Another regroups SLF action slaves by
 * the line count found for each panel. The last drops scene actions whose scenes can no longer be
 * found. Devices come from the shared API factory, panel line counts from the UI mediator and
 * scenes from the scene manager.
 */
package com.galmevo.lnkg.ui.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.decouple.lnkg.LnkgUiBunder;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.decouple.lnkg.data.CircuitCount;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgDelay;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.lnkg.parse.LnkgMcbSn;
import com.galmevo.lnkg.parse.LnkgRuleAction;
import com.galmevo.lnkg.parse.LnkgRuleDev;
import com.galmevo.lnkg.parse.LnkgRuleExecDev;
import com.galmevo.lnkg.parse.LnkgRuleGroup;
import com.galmevo.lnkg.parse.LnkgRuleTrigDev;
import com.galmevo.lnkg.parse.LnkgScene;
import com.galmevo.lnkg.parse.LnkgSlfMcbSn;
import com.galmevo.lnkg.ui.data.CmtyLnkgItemChildData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LnkgUtils {

    /**
     * Panels with one or two lines get their own groups. Every other panel goes to the default
     * group of 4, which is also used when the count is unknown or above 2.
     */
    private static final int SLF_LINE_1 = 1;
    private static final int SLF_LINE_2 = 2;

    private static final int SLF_LINE_DEFAULT = 4;

    // 延时选择框中时、分、秒滚轮的标识
    private static final int KEY_HOUR = 1;
    private static final int KEY_MIN = 2;
    private static final int KEY_SEC = 3;

    /**
     * Returns true as soon as one usable device is found. An exec device with any MCB group counts
     * at once. For a trigger, a device counts only if it is online and supports linkage. For other
     * sides, a Slave counts if it is not unbound, and any other device always counts. Serial
     * numbers with no device are skipped.
     */
    public static boolean hasExistDevices(@NonNull LnkgRuleDev ruleDev) {
        if (ruleDev instanceof LnkgRuleExecDev) {
            final LnkgRuleExecDev execDev = (LnkgRuleExecDev) ruleDev;
            final ArrayList<LnkgRuleGroup> mcbSnList = execDev.getMcbGroup();
            // A non-empty group list decides the result without looking at any single device.
            if(!SysUtils.Arrays.isEmpty(mcbSnList)){
                return true;
            }
        }
        final List<Long> sns = ruleDev.getSeltDevSn();
        if (SysUtils.Arrays.isEmpty(sns)) {
            return false;
        }

        boolean isTrigDev = ruleDev instanceof LnkgRuleTrigDev;
        for (Long sn : sns) {
            final BaseDev dev = UiShareData.sApiFactory.getDev(sn);
            if (null == dev) {
                continue;
            }

            if (isTrigDev) {
                //只考虑在线的可联动设备
                if (dev.isOnline() && dev.isSupportLnkg()) {
                    return true;
                }
            } else {
                if (dev instanceof Slave) {
                    //只是判断从设备是否被解绑
                    if (!((Slave) dev).isUnBound()) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 显示编辑单品规则提示框
     *
     * @param fragment 装载Fragment
     * @param listener 确认操作
     */
    public static void showEditLiteRuleTipDialog(@NonNull BaseFragment fragment,
                                                 int ruleType,
                                                 @NonNull View.OnClickListener listener) {
        // Without lite support the listener runs at once with a null view and no dialog is shown,
        // so the listener must cope with a null view.
        if (!ShareData.sAppConfigHelper.isSupportLnkgLite()) {
            listener.onClick(null);
            return;
        }

        String transMsg;
        if (ruleType == 1879048193) {
            transMsg = ThemeManager.getString(R.string.lnkg_rule_type_advance);
        } else {
            transMsg = ThemeManager.getString(R.string.lnkg_rule_type_simple);
        }
        String tips = ThemeManager.getString(R.string.lnkg_edit_lite_rule_tips, transMsg);
        MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(
                tips,
                0);

        dialogFragment.setTouchCancelEnable(false);
        dialogFragment.setTitle(ThemeManager.getString(R.string.bsvw_comm_remind_tips));
        dialogFragment.setNegativeMsg(R.string.common_cancel);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, listener);
        dialogFragment.show(fragment);
    }


    /**
     * Opens the picker at the current delay and, on confirm, stores the picked seconds in the
     * delay and rewrites the child row's title.
     */
    public static void showEditLnkgDelayDialog(BaseFragment fragment, @NonNull LnkgManifestCfgItemV2 cfgItem,
                                               CmtyLnkgItemChildData childData, LnkgDelay lnkgDelay) {
        showLnkgDelayDialog(fragment, cfgItem, lnkgDelay.getDelay(), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    int delay = (int) tag;
                    // A total of 0 seconds leaves the delay and title as they were.
                    if (delay > 0) {
                        lnkgDelay.setDelay(delay);
                        childData.title = SysUtils.Text.format(
                                ThemeManager.getString(R.string.lnkg_delay_desc),
                                UiUtils.TimeEnh.durationFormatSecond(delay));
                        childData.notifyDataChanged();
                    }
                }
            }
        });
    }


    public static void showCreateLnkgDelayDialog(BaseFragment fragment, @NonNull LnkgManifestCfgItemV2 cfgItem,
                                                 View.OnClickListener listener) {
        // The config item's own int value sets the picker's starting position.
        showLnkgDelayDialog(fragment, cfgItem, cfgItem.getIntValue(), listener);
    }


    public static void showLnkgDelayDialog(BaseFragment fragment, @NonNull LnkgManifestCfgItemV2 cfgItem,
                                            int nowDelay, final View.OnClickListener listener) {
        // Defaults are 1 to 600 seconds in steps of 1. A range list of exactly two entries
        // replaces min and max and also takes the item's step.
        int minValue = 1;
        int maxValue = 60 * 10;
        int stepValue = 1;

        List<Integer> valueList = cfgItem.getRange();
        if (!SysUtils.Arrays.isEmpty(valueList) && valueList.size() == 2) {
            minValue = valueList.get(0);
            maxValue = valueList.get(1);
            stepValue = cfgItem.getStep();
        }

        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(ThemeManager.getString(R.string.lnkg_then_delay_title), null);
        //时
        WheelDialogFragment.Item itemHour = WheelDialogFragment.buildItem(KEY_HOUR);
        itemHour.label(ThemeManager.getString(R.string.fmwk_timeformat_hour)).setDataSource(UiUtils.TimeEnh.getHours(minValue, maxValue, stepValue, true));
        // The starting index is the hour part of nowDelay; 3725 seconds gives hour index 1, and
        // the lines below give minute 2 and second 5.
        itemHour.currentIndex(nowDelay / 3600);
        // A wheel with one entry or fewer is not added to the dialog.
        if (itemHour.dataSize() > 1) {
            dialogFragment.addItems(itemHour);
        }
        //分
        WheelDialogFragment.Item itemMin = WheelDialogFragment.buildItem(KEY_MIN);
        itemMin.label(ThemeManager.getString(R.string.fmwk_timeformat_min)).setDataSource(UiUtils.TimeEnh.getMinutes(minValue, maxValue, stepValue, true));
        itemMin.currentIndex((nowDelay % 3600) / 60);
        if (itemMin.dataSize() > 1) {
            dialogFragment.addItems(itemMin);
        }
        //秒
        WheelDialogFragment.Item itemSec = WheelDialogFragment.buildItem(KEY_SEC);
        itemSec.label(ThemeManager.getString(R.string.fmwk_timeformat_second)).setDataSource(UiUtils.TimeEnh.getSeconds(minValue, maxValue, stepValue, true));
        itemSec.currentIndex(nowDelay % 60);
        if (itemSec.dataSize() > 1) {
            // With a zero delay the seconds wheel starts at index 1 instead of 0.
            if (nowDelay == 0) {
                itemSec.currentIndex(1);
            }
            dialogFragment.addItems(itemSec);
        }

        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The indices are read as unit counts and summed into seconds; indices 1, 2 and 5
                // give 3600 + 120 + 5 = 3725. That total is what listeners read back from the tag.
                v.setTag(dialogFragment.getSelectedIndex(KEY_HOUR) * 3600
                        + dialogFragment.getSelectedIndex(KEY_MIN) * 60
                        + dialogFragment.getSelectedIndex(KEY_SEC));
                listener.onClick(v);
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(fragment);
    }

    /**
     * 对规则中的SLF动作设备按面板路数重新分组
     *
     * @param lnkgRule 联动规则数据体
     */
    public static void doSlfCompatTrans(@NonNull LnkgCustomRule lnkgRule) {
        // Runs the regrouping on each exec-device action of the rule and leaves other actions
        // alone.
        final List<LnkgRuleAction> actions = lnkgRule.getThenActions();
        if (!SysUtils.Arrays.isEmpty(actions)) {
            for (LnkgRuleAction act : actions) {
                if (act instanceof LnkgRuleExecDev) {
                    doSlfCompatTrans((LnkgRuleExecDev) act);
                }
            }
        }
    }

    /**
     * 按面板路数把选中的从设备重新分组
     *
     * @param ruleExec 动作设备
     */
    private static void doSlfCompatTrans(@NonNull LnkgRuleExecDev ruleExec) {
        // Entries that are not LnkgMcbSn are kept first, in their order. Each slave of an
        // LnkgMcbSn entry is placed again by its panel line count. The result is the kept entries
        // followed by the line groups.
        final ArrayList<Object> selectSns = ruleExec.getSn();
        if(!ruleExec.isSlfDevice()) {
            return;
        }
        if (SysUtils.Arrays.isEmpty(selectSns)) {
            return;
        }

        ArrayList<Object> newSelSns = new ArrayList<>();
        SparseArray<List<LnkgMcbSn>> splitList = new SparseArray<>();
        int maxLine = 0;
        for (Object object : selectSns) {
            if (object instanceof LnkgMcbSn) {
                LnkgMcbSn mcbSn = (LnkgMcbSn) object;
                List<Long> slaves = mcbSn.getSlaves();
                for(Long sn:slaves){
                    CircuitCount switchPanle = getSwitchPanleCount(sn);
                    // Slaves with no circuit info or no switches are not placed in any group, so
                    // they drop out of the new selection.
                    if(switchPanle == null || switchPanle.getSwitchCount() <= 0) {
                        continue;
                    }
                    int lineCount = switchPanle.getMaxLine();
                    if(lineCount <= 0) {    //取不到路数时按默认处理
                        lineCount = 4;
                    }
                    // The maximum is taken before the cap below, so a 6-line panel sets maxLine to
                    // 6 even though it is grouped under 4.
                    if(lineCount > maxLine) {
                        maxLine = lineCount;
                    }
                    if(lineCount > 2) { //超过2路按默认处理
                        lineCount = 4;
                    }
                    if(lineCount == SLF_LINE_1 || lineCount == SLF_LINE_2){
                        // A 1- or 2-line panel with no LHX count falls through to the default
                        // group.
                        if(switchPanle.getLHXCount() > 0) {
                            divideSlfDevSn(splitList, mcbSn.getMasterSn(), sn, lineCount);
                            continue;
                        }
                    }
                    divideSlfDevSn(splitList, mcbSn.getMasterSn(), sn, SLF_LINE_DEFAULT);
                }
            } else {
                newSelSns.add(object);
            }
        }

        // maxLine stays 0 when no slave passed the circuit check.
        ruleExec.setSlfLineCountMax(maxLine);
        // SparseArray walks its keys in ascending order, so groups are appended as 1, 2, then 4.
        for (int i = 0; i < splitList.size(); i++) {
            List<LnkgMcbSn> mcbSnList = splitList.valueAt(i);
            if (mcbSnList == null || mcbSnList.isEmpty()) {
                continue;
            }
            newSelSns.addAll(mcbSnList);
        }
        ruleExec.setSeltDevSns(newSelSns);
    }

    private static void divideSlfDevSn(SparseArray<List<LnkgMcbSn>> splitList, long masterSn, long subSn, int lineCount){
        // Within one line group each master appears once. With master M, a 2-line LHX slave A and
        // a 4-line slave B, group 2 holds an LnkgSlfMcbSn for M with [A] and group 4 holds an
        // LnkgMcbSn for M with [B].
        List<LnkgMcbSn> mcbSnList = splitList.get(lineCount);
        if (mcbSnList == null) {
            mcbSnList = new ArrayList<>();
            splitList.put(lineCount, mcbSnList);
        }
        LnkgMcbSn targetSn = null;
        for (LnkgMcbSn mcbSn : mcbSnList) {
            if (mcbSn.getMasterSn() == masterSn) {
                targetSn = mcbSn;
                break;
            }
        }
        if (targetSn == null) {
            if(lineCount == SLF_LINE_DEFAULT) {
                targetSn = new LnkgMcbSn(masterSn);
            } else {
                targetSn = new LnkgSlfMcbSn(masterSn).configSlfLineCount(lineCount);
            }
            mcbSnList.add(targetSn);
        }
        targetSn.addSlaveSn(subSn);
    }

    @Nullable
    private static CircuitCount getSwitchPanleCount(long sn){
        List<Long> snList = new ArrayList<>(1);
        snList.add(sn);
        LnkgUiBunder uiBunder = new LnkgUiBunder() {
            @Override
            public int getUiType() {
                return LnkgManifestCfgItemV2.UiType.DHX.ordinal();
            }
        };
        LnkgUiDataBase dataBase = LnkgUiMediator.getInstance().uiDataRequest(snList, uiBunder);
        if(dataBase instanceof CircuitCount) {
            return (CircuitCount) dataBase;
        } else {
            return null;
        }
    }

    /**
     * 移除所执行场景已被删除的场景动作
     */
    public static void removeDeletedSceneAction(LnkgCustomRule rule, LnkgCmntyInterface communityInterface){
        // An action is dropped when its scene id list is empty or when none of its ids resolves;
        // one scene that resolves keeps the action.
        if(rule == null || communityInterface == null) {
            return;
        }
        final List<LnkgRuleAction> actions = rule.getThenActions();
        if (!SysUtils.Arrays.isEmpty(actions)) {
            // Entries are removed through the iterator, so the list is changed while it is walked
            // without a concurrent modification error.
            Iterator<LnkgRuleAction> iterator = actions.iterator();
            while (iterator.hasNext()){
                LnkgRuleAction action = iterator.next();
                if(action instanceof LnkgScene){
                    List<Integer> ruleIds = ((LnkgScene) action).getExecScenes();
                    if(SysUtils.Arrays.isEmpty(ruleIds)) {
                        iterator.remove();
                        continue;
                    }
                    ClibLnkgScene tmpScene = null;
                    // The search stops at the first id that resolves to a scene.
                    for(int ruleId:ruleIds) {
                        tmpScene = LnkgShareData.sSceneManager.getSceneByRuleId(communityInterface ,ruleId);
                        if(tmpScene != null) {
                            break;
                        }
                    }
                    if(tmpScene == null) {
                        iterator.remove();
                    }
                }
            }
        }
    }
}
