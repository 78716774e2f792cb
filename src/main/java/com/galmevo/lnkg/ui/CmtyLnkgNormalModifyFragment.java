/*
 * Lets the user add or edit one custom linkage rule that LnkgCacheManager holds under a uid. The
 * rule is shown as an expandable list: a name header, an effective-period row, a trigger group and
 * an action group. initDatas loads the cached rule and the community interface, and refreshPageUi
 * rebuilds every row from that rule, so each listener changes the rule object in place and then
 * refreshes. Sub-pages opened from rows receive the same uid, plus the index of a separately
 * cached action where one is needed. Saving runs a permission check, an optional module-type
 * confirmation, then addLnkgRule or editLnkgRule; backing out with changes asks first and drops
 * the cached rule.
 */
package com.galmevo.lnkg.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.api.LnkgDevUiInfo;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgDelay;
import com.galmevo.lnkg.parse.LnkgEnablePeriod;
import com.galmevo.lnkg.parse.LnkgLiteSmpRule;
import com.galmevo.lnkg.parse.LnkgRuleAction;
import com.galmevo.lnkg.parse.LnkgRuleExecDev;
import com.galmevo.lnkg.parse.LnkgRuleIfCondition;
import com.galmevo.lnkg.parse.LnkgRuleTrigDev;
import com.galmevo.lnkg.parse.LnkgScene;
import com.galmevo.lnkg.ui.data.CmtyLnkgAddItemData;
import com.galmevo.lnkg.ui.data.CmtyLnkgItemChildData;
import com.galmevo.lnkg.ui.data.CmtyLnkgItemGroupData;
import com.galmevo.lnkg.ui.data.CmtyLnkgModifyHeaderData;
import com.galmevo.lnkg.ui.helper.LnkgActionParser;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.lnkg.ui.helper.LnkgUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IGroupClickListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CmtyLnkgNormalModifyFragment extends BaseListFragment {
    // 联动基础功能
    private LnkgCmntyInterface mCmntyInterface;
    // 待编辑的自定义联动规则
    private LnkgCustomRule mLnkgCustomRule;
    // 联动动作(1 添加, 2 编辑)
    private byte mLnkgAction = 1;
    // 待编辑的自定义联动规则, 在规则缓存区中序号
    private long mLnkgUid = 0;
    // 旧的自定义联动规则, 仅编辑时有值
    private String mOldRuleJson = null;
    // 规则名称
    private CmtyLnkgModifyHeaderData mModifyHeaderData;
    // 列表删除按键
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    /** 联动修改页面, 使用该接口进入 */
    public static void showThisPage(@NonNull BaseFragment fragment, byte action, long uid) {
        // These key strings must match the ones initField reads back from mExtra, or the page
        // opens with action 0 and uid 0.
        Bundle args = new Bundle();
        args.putBoolean("bf.k.st", true);
        args.putByte("key.linkage.action", action);
        args.putLong("key.linkage.uid", uid);
        // The page runs as a fragment hosted by SimpleActivity, so finish() later closes that
        // host.
        SimpleActivity.startFragment(fragment.getContext(), CmtyLnkgNormalModifyFragment.class, args);
    }

    @Override
    protected void initField() {
        // Arguments are read here, before initDatas runs, because initDatas needs the uid to look
        // up the cached rule.
        mLnkgAction = mExtra.getByte("key.linkage.action");
        mLnkgUid = mExtra.getLong("key.linkage.uid");

        if (mShowTitle) {
            if (mLnkgAction == 1) {
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_add_title));
            } else if (mLnkgAction == 2) {
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_edit_title));
            }
        }
        // The save button goes through the base click listener, which lands in
        // baseViewOnClickListerCallBack and from there reaches onClickSave.
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, getBaseOnClickListener());

        // 20 为删除菜单项
        mSwipeBitSet.set(20);

        // 添加一个规则名称控件
        mModifyHeaderData = new CmtyLnkgModifyHeaderData();
        // The header object outlives reloads: it is created once here, and its title holds
        // whatever name the user has typed.
        mModifyHeaderData.hint = ThemeManager.getString(R.string.lnkg_modify_name_hint);
    }

    @Override
    protected boolean initDatas() {
        // 获取当前联动规则
        if (mLnkgUid != 0) {
            // The cache holds the rule under the uid passed in. The cast assumes that entry is a
            // LnkgCustomRule, and the result is null when nothing is cached.
            mLnkgCustomRule = (LnkgCustomRule) LnkgCacheManager.getManager().peekLnkgRule(mLnkgUid);
            // The title is filled only while it is empty, so a reload after returning from a
            // sub-page keeps a name the user has already typed.
            if (mLnkgCustomRule != null && SysUtils.Text.isEmpty(mModifyHeaderData.title)) {
                mModifyHeaderData.title = mLnkgCustomRule.getModuleName();
            }
            if (mLnkgAction == 2 && mLnkgCustomRule != null
                    && SysUtils.Text.isEmpty(mOldRuleJson)) {
                // The snapshot is taken before removeDeletedSceneAction runs below, so anything
                // that call changes in the rule shows up as a difference in hasChangedRules.
                mOldRuleJson = mLnkgCustomRule.toJson();
            }
        }
        mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        // Then动作需要去除已经删除的情景
        LnkgUtils.removeDeletedSceneAction(mLnkgCustomRule, mCmntyInterface);
        // False makes refreshPageUi(true) stop before building rows, since the row builders
        // dereference both the rule and the interface.
        return mLnkgCustomRule != null && mCmntyInterface != null;
    }

    @Override
    protected void initView() {
        super.initView();
        // 需要使用可折叠的列表
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
    }

    @Override
    protected void refreshPageUi(boolean reloadData) {
        // Reloading re-reads the cached rule, so edits made on sub-pages appear when this page is
        // refreshed with reloadData true.
        if (reloadData) {
            if (!initDatas()) {
                return;
            }
        }
        super.refreshPageUi(reloadData);
    }

    /**
     * 解析生效时间段描述
     * @param periods   联动规则的生效时间段, 此处只有0有效
     * @return          生效时间段描述
     */
    private String parseEnablePeriodDesc(List<LnkgEnablePeriod> periods) {
        // Only the first period is described. A null, empty or short period array falls back to
        // the all-day text.
        if (periods == null || SysUtils.Arrays.isEmpty(periods)) {
            return ThemeManager.getString(R.string.lnkg_time_all_day);
        }

        int[] localPeriod = periods.get(0).getLocalPeriod();
        if (localPeriod == null || localPeriod.length < 2) {
            return ThemeManager.getString(R.string.lnkg_time_all_day);
        }

        int start = localPeriod[0];
        int end = localPeriod[1];
        // 处理全天
        if (start == end + 1 || (start == 0 && end == 1439)) {
            return ThemeManager.getString(R.string.lnkg_time_all_day);
        }
        StringBuilder builder = new StringBuilder();
        builder.append(SysUtils.Time.getFormatTime(start)).append("-");
        // Example: start 1320 and end 360 give start > end, so the text becomes the formatted
        // 1320, a dash, the next-day label, then the formatted 360.
        if (start > end) {
            // 表示开始时间在前一天, 结束时间在后一天
            builder.append(ThemeManager.getString(R.string.bsvw_comm_next_day));
        }
        builder.append(SysUtils.Time.getFormatTime(end));
        // Periods after the first are not described, only marked with a trailing ellipsis.
        if (periods.size() > 1) {
            builder.append("...");
        }
        return builder.toString();
    }

    @Override
    public boolean onBackPressed() {
        // Unsaved changes trigger a confirmation dialog instead of leaving at once.
        if (hasChangedRules()) {
            DialogFactory.showSimpleTipsDialog(this, ThemeManager.getString(R.string.lnkg_exit_edit)
                    , ThemeManager.getString(R.string.lnkg_exit_edit_msg), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 退出时需要删除缓存的规则
                    LnkgCacheManager.getManager().removeLnkgRule(mLnkgUid);
                    // Confirming discards the edits by dropping the cached rule for this uid
                    // before closing the page.
                    finish();
                }
            });
            // Returning true consumes the back press, so the page stays open until the user
            // confirms.
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * 规则是否发生了修改
     * @return  true表示已经发生了修改, false表示没有修改
     */
    private boolean hasChangedRules() {
        // In edit mode the typed name is written into the rule before serializing, so a renamed
        // rule differs from the baseline JSON. Note this changes the rule itself as a side effect.
        if (mLnkgAction == 2) {
            mLnkgCustomRule.setModuleName(mModifyHeaderData.title);
            String rulesJson = mLnkgCustomRule.toJson();
            if (!SysUtils.Text.equals(mOldRuleJson, rulesJson)) {
                return true;
            }
        } else if (mLnkgAction == 1) {
            // 添加规则时, 只需要判断4个地方是否发生了不一致
            // 1. 名字是否为空
            if (!SysUtils.Text.isEmpty(mModifyHeaderData.title)) {
                return true;
            }

            // 2. 生效时间段只有0时, 是否发生了变化
            List<LnkgEnablePeriod> enablePeriodV2 = mLnkgCustomRule.getEnablePeriodV2();
            if (!SysUtils.Arrays.isEmpty(enablePeriodV2)) {
                LnkgEnablePeriod enablePeriod = enablePeriodV2.get(0);
                // Any week value other than 127, or a period other than exactly {0, 1439}, counts
                // as changed.
                if (enablePeriod.getLocalWeek() != 127) {
                    return true;
                }
                int[] periods = enablePeriod.getLocalPeriod();
                if (periods == null || periods.length != 2) {
                    return true;
                }
                if (periods[0] != 0 || periods[1] != 1439) {
                    return true;
                }
            }
            // 3. 触发关系是否为or, 触发器是否为空
            LnkgRuleIfCondition ruleIfCondition = mLnkgCustomRule.getIfConditions();
            if (ruleIfCondition != null) {
                // A true relation flag means the or relation (the trigger group title uses the or
                // string in that case), which differs from the default and.
                if (ruleIfCondition.getRelationFlag()) {
                    return true;
                }
                if (!SysUtils.Arrays.isEmpty(ruleIfCondition.getTriggers())) {
                    return true;
                }
            }

            // 4. 执行器不为空
            if (!SysUtils.Arrays.isEmpty(mLnkgCustomRule.getThenActions())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Rows are rebuilt in a fixed order: header, period, trigger group, action group.
        // Listeners find the rule objects through each row's extraObj rather than by position.
        List<BaseHolderData> datas = new ArrayList<>();

        // 第一项是联动规则的名称
        datas.add(mModifyHeaderData);

        // 生效时间段只有0有效, 需要兼容旧的联动规则
        List<LnkgEnablePeriod> enablePeriods = mLnkgCustomRule.getEnablePeriodV1();
        if (SysUtils.Arrays.isEmpty(enablePeriods)) {
            enablePeriods = mLnkgCustomRule.getEnablePeriodV2();
        }
        if (!SysUtils.Arrays.isEmpty(enablePeriods)) {
            // 添加生效时间段
            LnkgEnablePeriod enablePeriod = enablePeriods.get(0);

            CmtyLnkgItemChildData data = new CmtyLnkgItemChildData();
            data.title = ThemeManager.getString(R.string.lnkg_effect_period);
            data.desc = UiUtils.TimeEnh.getShortWeek(enablePeriod.getLocalWeek());
            // When the week formatter gives nothing, the row reads as execute-once.
            if (SysUtils.Text.isEmpty(data.desc)) {
                data.desc = ThemeManager.getString(R.string.lnkg_execute_once);
            }
            // The right-hand text is built from the same list chosen above, so a rule with only V2
            // periods is described from V2.
            data.rightDesc = parseEnablePeriodDesc(enablePeriods);
            data.iconRid = R.drawable.bsvw_comm_tab_timer;
            data.mItemClickListener = mPeriodAddListener;
            datas.add(data);
        }

        // The trigger group is null when the rule has no if-condition. The action group is always
        // built.
        CmtyLnkgItemGroupData parent = parseLnkgTriggerItem();
        if (parent != null) {
            datas.add(parent);
        }

        parent = parseLnkgExecItem();
        if (parent != null) {
            datas.add(parent);
        }
        // The whole list is replaced on each refresh, so row objects from an earlier refresh are
        // not reused.
        updateListDatas(datas);
    }

    private void parseTriggerRelationDuration(CmtyLnkgItemGroupData triggerRelation, LnkgRuleIfCondition ruleIfCondition) {
        // Both the trigger dialog listener and the description are cleared for or, so the duration
        // control cannot be reached in that state.
        if (ruleIfCondition.getRelationFlag()) {
            // or关系时不支持触发持续时长
            triggerRelation.mDurationListener = null;
            triggerRelation.desc = null;
        } else {
            triggerRelation.mDurationListener = mTriggerDurationListener;
            int duration = ruleIfCondition.getTriggerDurationSecond();
            // A duration of 0 or less shows the none text rather than a formatted zero.
            if (duration > 0) {
                triggerRelation.desc =
                        ThemeManager.getString(R.string.lnkg_trigger_duration_format, UiUtils.TimeEnh.durationFormatSecond(duration));
            } else {
                triggerRelation.desc = ThemeManager.getString(R.string.lnkg_trigger_duration_none);
            }
        }
    }

    @Nullable
    private CmtyLnkgItemGroupData parseLnkgTriggerItem() {
        LnkgRuleIfCondition ruleIfCondition = mLnkgCustomRule.getIfConditions();
        if (ruleIfCondition == null) {
            return null;
        }

        CmtyLnkgItemGroupData parentItem = new CmtyLnkgItemGroupData();
        parentItem.mLnkgType = 1;
        parentItem.title = ThemeManager.getString(ruleIfCondition.getRelationFlag()
                ? R.string.lnkg_trigger_or : R.string.lnkg_trigger_and);
        parentItem.setExpanded(true);
        // The group always stays expanded and cannot be collapsed, so every trigger row stays
        // visible.
        parentItem.setSupportExpand(false);
        parentItem.mGroupClickListener = mRelationDialogListener;

        parseTriggerRelationDuration(parentItem, ruleIfCondition);

        CmtyLnkgItemChildData data;
        List<LnkgRuleTrigDev> triggers = ruleIfCondition.getTriggers();
        if (!SysUtils.Arrays.isEmpty(triggers)) {
            // 逐个解析触发的节点
            for (LnkgRuleTrigDev lnkgRuleTrigDev : triggers) {
                data = new CmtyLnkgItemChildData();

                // 添加可删除菜单
                data.setSwipeMenuItem(SwipeItemHelper.getInstance()
                        .createSwipeMenuByBitSet(mSwipeBitSet, mSwipeMenuClickListener));
                data.mItemClickListener = mTriggerItemClickListener;
                // The row keeps a reference to the trigger object itself, and the delete and edit
                // listeners act on the rule through that reference.
                data.extraObj = lnkgRuleTrigDev;
                data.lnkgType = 1;

                // 获取设备类型的信息
                LnkgDevUiInfo lnkgDevUiInfo = mCmntyInterface.getCustomLnkgDevType(lnkgRuleTrigDev.getDevId());
                // A trigger whose device type the interface does not know gets no row, yet it
                // stays in the rule and is still saved.
                if (lnkgDevUiInfo == null) {
                    continue;
                }

                List<Long> seltDevSns = lnkgRuleTrigDev.getSeltDevSn();
                // With exactly one selected device that device's own name is shown; with zero or
                // several, the device-type name is used.
                if (seltDevSns.size() == 1) {
                    data.title = UiUtils.Dev.getDevShowName(seltDevSns.get(0).longValue());
                } else {
                    data.title = lnkgDevUiInfo.getName();
                }
                data.iconPath = lnkgDevUiInfo.getIconPath();
                // 获取自定义触发器事件
                data.rightDesc = LnkgActionParser.getParser().parseCustomItem(lnkgRuleTrigDev);
                parentItem.addChildList(data);
            }
        }

        // The add row appears only while fewer than 128 children exist. Note that the limit counts
        // rows, not triggers, so skipped triggers do not count.
        if (parentItem.getChildCount() < 128) {
            CmtyLnkgAddItemData addItemData = new CmtyLnkgAddItemData();
            addItemData.desc = ThemeManager.getString(R.string.lnkg_add_trigger);
            addItemData.marginLeft = ThemeManager.getDimens(R.dimen.fmwk_dimen_86);
            addItemData.mItemClickListener = mAddTrigDevListener;
            parentItem.addChildList(addItemData);
        }
        return parentItem;
    }

    /** 显示编辑触发器节点持续时长对话框 */
    private void showChoseTriggerDurationDialog(final LnkgRuleIfCondition ruleIfCondition) {
        // Example: a stored 125 seconds opens the wheels at minute index 2 and second index 5.
        int second = ruleIfCondition.getTriggerDurationSecond();
        WheelDialogFragment.Item minute = WheelDialogFragment.buildItem(1);
        minute.label(ThemeManager.getString(R.string.fmwk_timeformat_mins))
                .setDataSource(UiUtils.TimeEnh.getMinutes(false));
        minute.currentIndex(second / 60);

        WheelDialogFragment.Item secondItem = WheelDialogFragment.buildItem(3);
        secondItem.label(ThemeManager.getString(R.string.fmwk_timeformat_seconds))
                .setDataSource(UiUtils.TimeEnh.getSeconds(false));
        secondItem.currentIndex(second % 60);

        // 构建WheelDialog
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.lnkg_trigger_duration_title)
                , ThemeManager.getString(R.string.lnkg_trigger_duration_desc));
        dialogFragment.addItems(minute, secondItem);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取分和秒
                int duration = dialogFragment.getSelectedIndex(1) * 60
                                + dialogFragment.getSelectedIndex(3);
                if (duration > 0) {
                    ruleIfCondition.setTriggerDuration(duration);
                } else {
                    // A zero duration is stored as null, which removes the setting instead of
                    // keeping a 0.
                    ruleIfCondition.setTriggerDuration(null);
                }
                // The full rebuild here updates the group description to show the new duration.
                refreshPageUi();
            }
        });
        dialogFragment.show(this);
    }

    /**
     * Builds the action group from the rule's then-actions: delay, scene and device actions each
     * get a differently labelled row with the same delete menu. Other action types get no row.
     */
    private CmtyLnkgItemGroupData parseLnkgExecItem() {
        CmtyLnkgItemGroupData parentItem = new CmtyLnkgItemGroupData();
        parentItem.mLnkgType = 2;
        parentItem.title = ThemeManager.getString(R.string.lnkg_executor_then);
        parentItem.setExpanded(true);
        parentItem.setSupportExpand(false);
        // This group has a sort control instead of a relation dialog.
        parentItem.mSortClickListener = mSortThenActionListener;

        CmtyLnkgItemChildData data;
        List<LnkgRuleAction> ruleActions = mLnkgCustomRule.getThenActions();
        if (!SysUtils.Arrays.isEmpty(ruleActions)) {
            for (LnkgRuleAction ruleAction : ruleActions) {
                data = new CmtyLnkgItemChildData();
                data.extraObj = ruleAction;
                data.lnkgType = 2;
                data.mItemClickListener = mExecItemClickListener;
                data.setSwipeMenuItem(SwipeItemHelper.getInstance()
                        .createSwipeMenuByBitSet(mSwipeBitSet, mSwipeMenuClickListener));

                if (ruleAction instanceof LnkgDelay) {
                    // 延时
                    LnkgDelay delay = (LnkgDelay) ruleAction;
                    // The delay value is formatted as seconds, the same way as the trigger
                    // duration.
                    int duration = delay.getDelay();

                    data.iconRid = R.drawable.bsvw_comm_tab_timer;
                    data.title = SysUtils.Text.format(
                            ThemeManager.getString(R.string.lnkg_delay_desc), UiUtils.TimeEnh.durationFormatSecond(duration));
                    parentItem.addChildList(data);
                } else if (ruleAction instanceof LnkgScene) {
                    // 情景
                    LnkgScene scene = (LnkgScene) ruleAction;
                    List<Integer> ids = scene.getExecScenes();
                    if (!SysUtils.Arrays.isEmpty(ids)) {
                        // The first scene id that resolves to a non-empty name is used; later ids
                        // are not looked up.
                        String name = "";
                        for (int id : ids) {
                            name = LnkgShareData.sSceneManager.getSceneNameByRuleId(mCmntyInterface, id);
                            if (!SysUtils.Text.isEmpty(name)) {
                                break;
                            }
                        }

                        // A scene action whose ids all lack names gets no row, yet it stays in the
                        // rule.
                        if (!SysUtils.Text.isEmpty(name)) {
                            data.iconRid = R.drawable.bsvw_comm_tab_scene;
                            data.title = name;
                            parentItem.addChildList(data);
                        }
                    }
                } else if (ruleAction instanceof LnkgRuleExecDev) {
                    // 设备
                    LnkgRuleExecDev execDev = (LnkgRuleExecDev) ruleAction;
                    LnkgDevUiInfo lnkgDevUiInfo = mCmntyInterface.getCustomLnkgDevType(execDev.getDevId());
                    // As with triggers, an unknown device type hides the action row but keeps the
                    // action in the rule.
                    if (lnkgDevUiInfo == null) {
                        continue;
                    }

                    List<Long> seltDevSn = execDev.getSeltDevSn();
                    if (seltDevSn.size() == 1) {
                        data.title = UiUtils.Dev.getDevShowName(seltDevSn.get(0).longValue());
                    } else {
                        data.title = lnkgDevUiInfo.getName();
                    }

                    data.iconPath = lnkgDevUiInfo.getIconPath();
                    data.rightDesc = LnkgActionParser.getParser().parseCustomItem(execDev);
                    parentItem.addChildList(data);
                }
            }
        }

        // Same 128-row limit as the trigger group, with the add row appended last.
        if (parentItem.getChildCount() < 128) {
            CmtyLnkgAddItemData addItemData = new CmtyLnkgAddItemData();
            addItemData.desc = ThemeManager.getString(R.string.lnkg_add_executor);
            addItemData.marginLeft = ThemeManager.getDimens(R.dimen.fmwk_dimen_86);
            addItemData.mItemClickListener = mAddThenActionListener;
            parentItem.addChildList(addItemData);
        }
        return parentItem;
    }

    /**
     * 实际执行保存操作
     */
    private void doModifyCustomRule() {
        // An empty name stops the save with a toast; nothing is written to the rule or sent.
        String ruleName = mModifyHeaderData.title;
        if (SysUtils.Text.isEmpty(ruleName)) {
            AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.lnkg_rule_name_none));
            return;
        }
        mLnkgCustomRule.setModuleName(ruleName);

        // 兼容转换
        LnkgUtils.doSlfCompatTrans(mLnkgCustomRule);

        // or时需要将触发持续时长去掉
        LnkgRuleIfCondition ruleIfCondition = mLnkgCustomRule.getIfConditions();
        if (ruleIfCondition != null && ruleIfCondition.getRelationFlag()) {
            // Under or the trigger duration is always cleared before saving, even if it was set
            // earlier under and.
            ruleIfCondition.setTriggerDuration(null);
        }

        String ruleJson = mLnkgCustomRule.toJson();
        // The -1 default applies when the action is neither add nor edit, so the failure alert is
        // shown.
        int result = -1;
        if (mLnkgAction == 1) {
            result = mCmntyInterface.addLnkgRule(ruleJson);
        } else if (mLnkgAction == 2) {
            // Editing sends the rule's existing id with the new JSON; adding sends only the JSON.
            result = mCmntyInterface.editLnkgRule(mLnkgCustomRule.getRuleId(), ruleJson);
        }
        Log.Tools.i("edit custom rule json = %s, ret = %d, action = %d."
                , ruleJson, result, mLnkgAction);

        // A result of 0 is the only success value; any other value keeps the page and the cached
        // rule.
        if (result == 0) {
            LnkgCacheManager.getManager().removeLnkgRule(mLnkgUid);
            // 新建联动时, 同时关闭联动创建列表页面
            if (mLnkgAction == 1) {
                // After an add, the creation-list page is closed as well, so back navigation does
                // not return to it.
                ActivityManager.getInstance().finishSingleFragmentActivity(CmtyLnkgCreateListFragment.class);
            }
            finish();
        } else {
            showAlert(ThemeManager.getString(R.string.lnkg_save_rule_fail));
        }
    }

    /**
     * 保存联动规则
     */
    private void onClickSave() {
        // 权限检查
        if (mLnkgAction == 2) {
            // Edit mode needs the edit permission; any other action value is checked against the
            // add permission. A failed check returns without saving.
            if (!PermissionManager.checkPermission("cmty_linkage_rule_edit")) {
                return;
            }
        } else {
            if (!PermissionManager.checkPermission("cmty_linkage_rule_add")) {
                return;
            }
        }

        // 模块类型不是 1879048192 时, 需要先提示确认, 再转为该类型保存
        int failureType = mLnkgCustomRule.getModuleId();
        // A rule of another module type is saved only after the user confirms the dialog, and it
        // is then switched to this type.
        if (failureType != 1879048192) {
            LnkgUtils.showEditLiteRuleTipDialog(this, failureType, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A lite rule's description is cleared before switching type, so the
                    // description is not saved with the converted rule.
                    if (mLnkgCustomRule instanceof LnkgLiteSmpRule) {
                        ((LnkgLiteSmpRule) mLnkgCustomRule).setDesc(null);
                    }
                    mLnkgCustomRule.setModuleId(1879048192);
                    doModifyCustomRule();
                }
            });
        } else {
            doModifyCustomRule();
        }
    }

    /**
     * 显示And或者Or切换对话框
     */
    private void showTriggerRelationDialog(final CmtyLnkgItemGroupData triggerItemGroup) {
        // The order of the labels, and, then or, fixes the order of the choices in the strip
        // dialog.
        String[] items = {ThemeManager.getString(R.string.lnkg_trigger_and), ThemeManager.getString(R.string.lnkg_trigger_or)};
        StripDialogFragment dialog = DialogFactory.buildStripDialog(null, items, null);
        dialog.setColorCancel(mMainColor);
        dialog.setColorDefault(mMainColor);
        dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String title) {
                LnkgRuleIfCondition ruleIfCondition = mLnkgCustomRule.getIfConditions();
                if (ruleIfCondition == null) {
                    return;
                }
                // 是否需要转换And和Or
                boolean isAnd = ThemeManager.getString(R.string.lnkg_trigger_and).equals(title);
                if (isAnd) {
                    ruleIfCondition.setTriggerRelation("and");
                } else if (ThemeManager.getString(R.string.lnkg_trigger_or).equals(title)) {
                    ruleIfCondition.setTriggerRelation("or");
                    // Switching to or also drops any trigger duration, matching the rule that or
                    // has no duration.
                    ruleIfCondition.setTriggerDuration(null);
                }
                triggerItemGroup.title = title;
                parseTriggerRelationDuration(triggerItemGroup, ruleIfCondition);
                // The group row is updated in place rather than the whole list being rebuilt.
                triggerItemGroup.notifyDataChanged();
            }
        });
        dialog.show(this);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // The save button is the only control registered through the base listener in initField,
        // which is why this callback saves.
        onClickSave();
    }

    // region Listener
    private IItemClickListener<BaseHolderData> mPeriodAddListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View v, BaseHolderData data) {
            // 时间段选择界面
            mLnkgCustomRule.backupEnablePeriods();
            CmtyEnablePeriodListFragment.showThisPage(CmtyLnkgNormalModifyFragment.this, mLnkgUid);
        }
    };

    /** And/Or对话框监听器 */
    private IGroupClickListener<BaseGroupHolderData> mRelationDialogListener = new IGroupClickListener<BaseGroupHolderData>() {
        @Override
        public void onGroupItemClick(View v, BaseGroupHolderData data) {
            // Only groups built as CmtyLnkgItemGroupData open the relation dialog; other group
            // types are ignored.
            if (data instanceof CmtyLnkgItemGroupData) {
                showTriggerRelationDialog((CmtyLnkgItemGroupData) data);
            }
        }
    };

    /** 编辑触发器生效时长对话框 */
    private View.OnClickListener mTriggerDurationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LnkgRuleIfCondition ruleIfCondition = mLnkgCustomRule.getIfConditions();
            // There is nothing to edit without an if-condition, so no dialog opens.
            if (ruleIfCondition == null) {
                return;
            }
            showChoseTriggerDurationDialog(ruleIfCondition);
        }
    };

    /** 添加触发器监听器 */
    private IItemClickListener<BaseHolderData> mAddTrigDevListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View v, BaseHolderData data) {
            // 类型选择界面
            LnkgRuleTrigDev ruleTrigDev = new LnkgRuleTrigDev();
            // A new, empty trigger is cached on its own and its index is passed on. It is not
            // added to the rule's trigger list here.
            int index = LnkgCacheManager.getManager().cacheLnkgAction(ruleTrigDev);
            CmtyChoseDevTypeFragment.showThisPage(CmtyLnkgNormalModifyFragment.this, (byte) 1
                    , mLnkgUid, index);
        }
    };

    /** 触发器节点点击监听器 */
    private IItemClickListener<BaseHolderData> mTriggerItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View v, BaseHolderData data) {
            if (data.extraObj instanceof LnkgRuleTrigDev) {
                // A trigger whose devices no longer exist cannot be edited and shows an alert
                // instead.
                if (LnkgUtils.hasExistDevices((LnkgRuleTrigDev) data.extraObj)) {
                    int index = LnkgCacheManager.getManager().cacheLnkgAction((LnkgRuleTrigDev) data.extraObj);
                    // The first byte 2 matches the edit action code and the second byte 1 the
                    // trigger type used on rows.
                    CmtyLnkgActionConfigFragment.showThisPage(CmtyLnkgNormalModifyFragment.this, (byte) 2
                            , (byte) 1, mLnkgUid, index);
                } else {
                    showAlert(ThemeManager.getString(R.string.lnkg_not_exist_device));
                }
            }
        }
    };

    /** 执行器排序监听器 */
    private View.OnClickListener mSortThenActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The sort page receives only the uid, so it works on the cached rule rather than on
            // rows from this page.
            CmtyLnkgActionSortFragment.showThisPage(CmtyLnkgNormalModifyFragment.this, mLnkgUid);
        }
    };

    /** 添加执行器监听器 */
    private IItemClickListener<BaseHolderData> mAddThenActionListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View v, BaseHolderData data) {
            // 选择响应对象
            CmtyChoseThenActionFragment.showThisPage(CmtyLnkgNormalModifyFragment.this
                    , mLnkgAction, mLnkgUid);
        }
    };

    /** 点击执行器子项监听器 */
    private IItemClickListener<BaseHolderData> mExecItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View v, BaseHolderData data) {
            if (data.extraObj instanceof LnkgDelay) {
                // 点击延时
                LnkgUtils.showEditLnkgDelayDialog(CmtyLnkgNormalModifyFragment.this
                        , mCmntyInterface.getCustomLnkgDelayCfg(), (CmtyLnkgItemChildData) data, (LnkgDelay) data.extraObj);
            } else if (data.extraObj instanceof LnkgScene) {
                // 点击情景
                int index = LnkgCacheManager.getManager().cacheLnkgAction((LnkgScene) data.extraObj);
                CmtyChoseSceneFragment.showThisPage(CmtyLnkgNormalModifyFragment.this, mLnkgUid, index, 2);
            } else if (data.extraObj instanceof LnkgRuleExecDev) {
                if (LnkgUtils.hasExistDevices((LnkgRuleExecDev) data.extraObj)) {
                    // 点击设备
                    int index = LnkgCacheManager.getManager().cacheLnkgAction((LnkgRuleExecDev) data.extraObj);
                    // The second byte 2 marks an action, just as 1 marked a trigger in the trigger
                    // listener.
                    CmtyLnkgActionConfigFragment.showThisPage(CmtyLnkgNormalModifyFragment.this, (byte) 2
                            , (byte) 2, mLnkgUid, index);
                } else {
                    showAlert(ThemeManager.getString(R.string.lnkg_not_exist_device));
                }
            }
        }
    };

    /** 列表侧拉菜单项点击事件 */
    private OnSwipeMenuItemClickListener mSwipeMenuClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder holder, int adapterPosition, int menuItemId, String position) {
            // 关闭侧拉菜单
            holder.close(true);

            BaseHolderData data = holder.getBindData();
            // 删除
            if (menuItemId == 20) {
                if (data instanceof CmtyLnkgItemChildData) {
                    CmtyLnkgItemChildData childData = (CmtyLnkgItemChildData) data;
                    if (childData.lnkgType == 1) {
                        // 删除触发器
                        LnkgRuleIfCondition ruleIfCondition = mLnkgCustomRule.getIfConditions();
                        if (ruleIfCondition == null || !(data.extraObj instanceof LnkgRuleTrigDev)) {
                            return;
                        }
                        List<LnkgRuleTrigDev> triggers = ruleIfCondition.getTriggers();
                        if (!SysUtils.Arrays.isEmpty(triggers)) {
                            // List.remove(Object) matches by equals against the row's stored
                            // trigger; the page is refreshed only when something was actually
                            // removed.
                            if (triggers.remove(data.extraObj)) {
                                refreshPageUi();
                            }
                        }
                    } else if (childData.lnkgType == 2) {
                        // 删除执行器
                        List<LnkgRuleAction> thenActions = mLnkgCustomRule.getThenActions();
                        if (!SysUtils.Arrays.isEmpty(thenActions)
                                && data.extraObj instanceof LnkgRuleAction) {
                            // Actions are removed in the same way, by matching the row's stored
                            // action object, so the list is rebuilt only after a successful
                            // removal.
                            if (thenActions.remove(data.extraObj)) {
                                refreshPageUi();
                            }
                        }
                    }
                }
            }
        }
    };
    // endregion
}
