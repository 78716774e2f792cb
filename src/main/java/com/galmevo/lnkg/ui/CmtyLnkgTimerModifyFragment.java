/*
 * Edits a timer-triggered linkage rule held in LnkgCacheManager under a uid, shown as one
 * expandable list with three parts: a name header, a repeat-week group listing each timer point,
 * and a group listing the rule's then-actions. initDatas fetches the rule from the cache and the
 * community interface. refreshPageUi rebuilds every list row from that rule each time it changes,
 * so the rule object carries the page's state. Time points are picked and shown in local minutes
 * of the day but stored as UTC values, and the repeat week lives in mTempWeek and is copied into
 * the timer configs by syncCfgItemWeekValue. Saving serializes the rule to JSON and sends it
 * through addLnkgRule or editLnkgRule depending on mLnkgAction, while back navigation checks for
 * changes and asks before discarding them.
 */
package com.galmevo.lnkg.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.galmevo.lnkg.parse.LnkgCfgItemBase;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgDelay;
import com.galmevo.lnkg.parse.LnkgLiteSmpRule;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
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
import com.galmevo.view.dialog.fragment.WeekChoseDialogFragment;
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
import java.util.Comparator;
import java.util.List;

/**
 * @description 社区联动定时编辑界面
 */
public class CmtyLnkgTimerModifyFragment extends BaseListFragment {
    /**
     * Read from the extras in initField. 1 selects the add paths and 2 the edit paths for the
     * title, the change check, the save permission and the interface call used on save.
     */
    private byte mLnkgAction = 1; // 当前编辑行为, 1:新建 2:编辑
    /**
     * Key of the rule in LnkgCacheManager; when it is 0 no rule is looked up, so initDatas returns
     * false. It is also handed to child pages, and its cache entry is removed after a successful
     * save or a confirmed discard.
     */
    private long mLnkgUid = 0; // 规则唯一标识

    /**
     * List rows keep references to this rule's timer configs and actions in extraObj, so dialogs
     * and swipe deletes change the rule directly and refreshPageUi redraws from it.
     */
    private LnkgCustomRule mLnkgCustomRule; // 当前正在编辑的规则
    private LnkgCmntyInterface mCmntyInterface;
    private CmtyLnkgModifyHeaderData mModifyHeaderData; // 头部布局数据对象

    /**
     * Integer.MIN_VALUE marks that no week has been read yet; refreshPageUi fills it from the
     * first timer config with at least two values, and the week dialog overwrites it.
     */
    private int mTempWeek = Integer.MIN_VALUE; // 临时保存的重复星期
    /**
     * Set together with mTempWeek on the first read and not changed afterwards, so hasChangedRules
     * can tell whether a different week was picked in edit mode.
     */
    private int mOrgCfgWeek = Integer.MIN_VALUE; // 底层原本保存的重复星期
    /**
     * Passed to SwipeItemHelper to build the swipe menu of every timer and action row.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet(); // 用于创建侧滑菜单
    /**
     * JSON of the rule as first loaded in edit mode; initDatas only sets it while empty, so it
     * keeps the starting state.
     */
    private String mOldRuleJson = null; // 原本的json数据


    /**
     * 显示定时条件编辑界面
     *
     * @param fragment {@link BaseFragment}
     * @param lnkgAction 编辑类型, 1:创建 2:修改
     * @param lnkgUid 规则唯一标识
     */
    public static void showThisPage(@NonNull BaseFragment fragment, byte lnkgAction, long lnkgUid) {
        // The action and uid put here are the values initField reads back from mExtra.
        Bundle extra = new Bundle();
        extra.putBoolean("bf.k.st", true);
        extra.putByte("key.linkage.action", lnkgAction);
        extra.putLong("key.linkage.uid", lnkgUid);
        SimpleActivity.startFragment(fragment.getContext(), CmtyLnkgTimerModifyFragment.class, extra);
    }

    @Override
    protected void initField() {
        mLnkgAction = mExtra.getByte("key.linkage.action");
        mLnkgUid = mExtra.getLong("key.linkage.uid");

        // The title depends on the mode; a mode other than 1 or 2 leaves the title unset.
        if (mShowTitle) {
            if (mLnkgAction == 1) {
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_timer_add_title));
            } else if (mLnkgAction == 2) {
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_timer_edit_title));
            }
        }
        // Clicks on this button reach baseViewOnClickListerCallBack, which starts the save.
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, getBaseOnClickListener());

        // Bit 20 matches the menuId that mSwipeMenuClickListener acts on to delete a timer point
        // or an action.
        mSwipeBitSet.set(20); // 生成侧滑框

        // The header row object is created once and reused by every refresh, so the name typed
        // into it survives each list rebuild.
        mModifyHeaderData = new CmtyLnkgModifyHeaderData();
        mModifyHeaderData.hint = ThemeManager.getString(R.string.lnkg_timer_edit_name);
    }

    @Override
    protected boolean initDatas() {
        // 根据 LnkgUid 获取当前编辑的规则
        if (mLnkgUid != 0) {
            // A null result makes initDatas return false; the cast expects the cached entry to be
            // a LnkgCustomRule.
            mLnkgCustomRule = (LnkgCustomRule) LnkgCacheManager.getManager().peekLnkgRule(mLnkgUid);
            // The title is only filled while empty, so running initDatas again does not overwrite
            // a name the user has already typed.
            if (mLnkgCustomRule != null && SysUtils.Text.isEmpty(mModifyHeaderData.title)) {
                mModifyHeaderData.title = mLnkgCustomRule.getModuleName();
            }

            // 保存原始的json, 用于判断两次是否修改
            if (mLnkgAction == 2
                    && mLnkgCustomRule != null && SysUtils.Text.isEmpty(mOldRuleJson)) {
                // Snapshot taken before any edit so hasChangedRules can compare it with a fresh
                // toJson; only edit mode uses it, since add mode checks the rule's parts one by
                // one.
                mOldRuleJson = mLnkgCustomRule.toJson();
            }
        }
        // Fetched from the shared factory; a null interface makes initDatas return false.
        mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();

        // 移除无效的场景联动执行动作(场景已被删除)
        LnkgUtils.removeDeletedSceneAction(mLnkgCustomRule, mCmntyInterface);

        // Every later step uses both the rule and the interface, so either one missing reports
        // failure.
        return mLnkgCustomRule != null && mCmntyInterface != null;
    }

    @Override
    protected void initView() {
        super.initView();
        // An expandable adapter lets the week and action groups hold their rows as children.
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
    }

    @Override
    public boolean onBackPressed() {
        // 判断是否进行修改
        if (hasChangedRules()) {
            // Back is consumed and a dialog asks first; only its confirm path drops the cached
            // rule and closes, and cancelling leaves the page and its edits in place.
            DialogFactory.showSimpleTipsDialog(this,
                    ThemeManager.getString(R.string.lnkg_exit_edit),
                    ThemeManager.getString(R.string.lnkg_exit_edit_msg),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removing the entry under mLnkgUid throws away the edited rule along
                            // with the page.
                            LnkgCacheManager.getManager().removeLnkgRule(mLnkgUid);
                            finish();
                        }
                    });
            return true;
        }
        // With nothing changed, back falls through to the default handling and the cache entry is
        // left alone.
        return super.onBackPressed();
    }

    /**
     * 判断对规则是否进行了修改
     * @return true 进行了修改
     */
    private boolean hasChangedRules() {
        // Edit mode compares against the saved state, while add mode has no snapshot, so any name,
        // week, relation flag, trigger or action counts as a change there.
        if (mLnkgAction == 2) {
            // 重复周期发生变化
            if (mTempWeek != Integer.MIN_VALUE && mTempWeek != mOrgCfgWeek) {
                return true;
            }

            // Json不相同, 则说明有修改过
            mLnkgCustomRule.setModuleName(mModifyHeaderData.title);
            // The header title is written into the rule first so a renamed rule yields different
            // JSON; this check therefore changes the rule's name even when nothing else was
            // edited.
            String json = mLnkgCustomRule.toJson();
            if (!SysUtils.Text.equals(mOldRuleJson, json)) {
                return true;
            }

        } else if (mLnkgAction == 1) {
            // 名称有修改
            if (!SysUtils.Text.isEmpty(mModifyHeaderData.title)) {
                return true;
            }

            // 重复周期有修改
            if (mTempWeek != Integer.MIN_VALUE && mTempWeek != 0) {
                // In add mode a week of 0 counts as unchanged, unlike edit mode, which compares
                // against mOrgCfgWeek.
                return true;
            }

           // if 条件是否被修改
            LnkgRuleIfCondition ifCondition = mLnkgCustomRule.getIfConditions();
            if (ifCondition != null) {
                // 条件组合关系被修改
                if (ifCondition.getRelationFlag()) {
                    // A set relation flag counts as a change even when the rule has no triggers.
                    return true;
                }

                // 条件中加入了项目
                List<LnkgRuleTrigDev> ifConditons = ifCondition.getTriggers();
                // Any trigger at all means a timer point was added.
                if (!SysUtils.Arrays.isEmpty(ifConditons)) {
                    return true;
                }
            }

            // then 执行动作是否被修改
            if (!SysUtils.Arrays.isEmpty(mLnkgCustomRule.getThenActions())) {
                return true;
            }
        }
        // A mode other than 1 or 2 never reports a change.
        return false;
    }

    /**
     * 生成新的json字符串，并提交到底层
     */
    private void doModifyCustomRule() {
        // 获取规则名称, 判断是否为空
        String title = mModifyHeaderData.title;
        // An empty name stops the save with a toast and leaves the rule untouched.
        if (SysUtils.Text.isEmpty(title)) {
            AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.lnkg_rule_name_none));
            return;
        }

        // 设置规则名称
        mLnkgCustomRule.setModuleName(title);

        // 清除生效时间段
        mLnkgCustomRule.clearEnablePeriods();

        // 版本兼容转换
        LnkgUtils.doSlfCompatTrans(mLnkgCustomRule);

        // Serialized only after the name, the cleared enable periods and the compatibility step
        // are applied, so all three reach the backend.
        String json = mLnkgCustomRule.toJson();

        // Starts at -1 so a mode other than 1 or 2 is reported as a save failure.
        int err = -1;
        // 添加新规则
        if (mLnkgAction == 1) {
            err = mCmntyInterface.addLnkgRule(json);

        // 编辑已有规则
        } else if (mLnkgAction == 2) {
            // Edit sends the rule id together with the JSON, while add sends the JSON alone.
            err = mCmntyInterface.editLnkgRule(mLnkgCustomRule.getRuleId(), json);
        }

        Log.Tools.i("edit timer rule json = %s, ret = %d, action = %d."
                , json, err, mLnkgAction);

        // Only 0 counts as success. On failure the cache entry and the page stay, so the user can
        // try again.
        if (err == 0) {
            LnkgCacheManager.getManager().removeLnkgRule(mLnkgUid);
            // 创建时直接关闭创建界面及编辑界面
            if (mLnkgAction == 1) {
                // After a successful add the creation list page is closed too, so the user returns
                // past it.
                ActivityManager.getInstance().finishSingleFragmentActivity(
                        CmtyLnkgCreateListFragment.class);
            }
            finish();

        } else {
            showAlert(ThemeManager.getString(R.string.lnkg_save_rule_fail));
        }
    }

    /**
     * 保存按钮被点击
     */
    private void onClickSave() {
        // Each mode checks its own permission key, and a denied check returns without saving.
        if (mLnkgAction == 2) {
            if (!PermissionManager.checkPermission("cmty_linkage_rule_edit")) {
                return;
            }
        } else {
            if (!PermissionManager.checkPermission("cmty_linkage_rule_add")) {
                return;
            }
        }

        int moduleId = mLnkgCustomRule.getModuleId();
        // A rule whose module id differs from this fixed value gets a tip dialog first, and
        // confirming switches it to this value before saving.
        if (moduleId != 1879048192) {
            // Only the dialog's confirm listener continues; dismissing it saves nothing.
            LnkgUtils.showEditLiteRuleTipDialog(this, moduleId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a LnkgLiteSmpRule the description is cleared as part of the switch.
                    if (mLnkgCustomRule instanceof LnkgLiteSmpRule) {
                        LnkgLiteSmpRule lnkgLiteSmpRule = (LnkgLiteSmpRule) mLnkgCustomRule;
                        lnkgLiteSmpRule.setDesc(null);
                    }
                    // Set before doModifyCustomRule so the new module id is part of the serialized
                    // JSON.
                    mLnkgCustomRule.setModuleId(1879048192);
                    doModifyCustomRule();
                }
            });
        } else {
            doModifyCustomRule();
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // Rows are rebuilt from scratch on every call, so the list follows the current state of
        // the rule.
        List<BaseHolderData> childList = new ArrayList<>();

        // 头部布局
        childList.add(mModifyHeaderData);

        // 星期选择
        CmtyLnkgItemGroupData groudData = new CmtyLnkgItemGroupData();
        groudData.title = ThemeManager.getString(R.string.lnkg_repeat_week);
        groudData.setExpanded(true);
        groudData.setSupportExpand(false);
        // Type 3 marks the timer group, and child rows carry the same type so the swipe handler
        // deletes them as timer configs.
        groudData.mLnkgType = 3;
        // Tapping the group header opens the week chooser.
        groudData.mGroupClickListener = mWeekChoseListener;
        childList.add(groudData);

        // 添加定时点
        LnkgRuleIfCondition ifCondition = mLnkgCustomRule.getIfConditions();
        if (ifCondition != null) {
            List<LnkgRuleTrigDev> ifConditons = ifCondition.getTriggers();
            if (!SysUtils.Arrays.isEmpty(ifConditons)) {
                // Each timer config of each trigger becomes one row, with the config object kept
                // in extraObj so clicks and swipes can find and change it.
                for (LnkgRuleTrigDev ruleTimer : ifConditons) {
                    List<LnkgCfgItemBase> cfgItems = ruleTimer.getDevConfigs();
                    if (!SysUtils.Arrays.isEmpty(cfgItems)) {
                        for (LnkgCfgItemBase cfgItemBase : cfgItems) {

                            CmtyLnkgItemChildData childData = new CmtyLnkgItemChildData();
                            childData.iconRid = R.drawable.bsvw_comm_tab_timer;
                            childData.title = ThemeManager.getString(R.string.lnkg_timer_execute_time);
                            childData.extraObj = cfgItemBase;

                            List<Integer> cfgItemBaseValues = cfgItemBase.getArrValue();
                            if (!SysUtils.Arrays.isEmpty(cfgItemBaseValues)
                                    && cfgItemBaseValues.size() >= 2) {
                                // Value 0 is the UTC minute of the day and value 1 the UTC week; a
                                // config with fewer than two values still gets a row, but with no
                                // time text.
                                int daytime = cfgItemBaseValues.get(0);
                                int week = cfgItemBaseValues.get(1);

                                // Only the first config read sets the week; later configs are not
                                // read for it.
                                if (mTempWeek == Integer.MIN_VALUE) {
                                    // The conversion takes the config's time of day as input, so
                                    // the same UTC week can map to different local weeks at
                                    // different times.
                                    mTempWeek = SysUtils.Time.weekUtc2Local(daytime, week);
                                    mOrgCfgWeek = mTempWeek;
                                }

                                // The UTC minute is turned into local minutes before formatting,
                                // matching what the time picker shows.
                                daytime = SysUtils.Time.daytimeUtc2Local(daytime);
                                childData.rightDesc = SysUtils.Time.getFormatTime(daytime);
                            }

                            childData.mItemClickListener = mTimerClickListener;
                            childData.lnkgType = 3;
                            // Each row gets a freshly built swipe menu wired to
                            // mSwipeMenuClickListener.
                            childData.setSwipeMenuItem(
                                    SwipeItemHelper.getInstance().createSwipeMenuByBitSet(
                                            mSwipeBitSet,
                                            mSwipeMenuClickListener));

                            groudData.addChildList(childData);
                        }
                    }
                }
            }
        }

        // When the short week text is empty, the group shows the execute-once label instead.
        groudData.desc = UiUtils.TimeEnh.getShortWeek(mTempWeek);
        if (SysUtils.Text.isEmpty(groudData.desc)) {
            groudData.desc = ThemeManager.getString(R.string.lnkg_execute_once);
        }

        // 排序
        groudData.sortChildList(new Comparator<BaseHolderData>() {
            @Override
            public int compare(BaseHolderData o1, BaseHolderData o2) {

                // Only pairs where both rows hold a timer config are ordered; missing values count
                // as 0 for both time and week.
                if (o1.extraObj instanceof LnkgCfgItemBase && o2.extraObj instanceof LnkgCfgItemBase) {
                    int daytime1 = 0;
                    int daytime2 = 0;
                    int week1 = 0;
                    int week2 = 0;

                    LnkgCfgItemBase cfgItem1 = (LnkgCfgItemBase) o1.extraObj;
                    List<Integer> cfgItemBaseValues1 = cfgItem1.getArrValue();
                    if (!SysUtils.Arrays.isEmpty(cfgItemBaseValues1)
                            && cfgItemBaseValues1.size() >= 2) {
                        daytime1 = cfgItemBaseValues1.get(0);
                        week1 = cfgItemBaseValues1.get(1);
                    }

                    LnkgCfgItemBase cfgItem2 = (LnkgCfgItemBase) o2.extraObj;
                    List<Integer> cfgItemBaseValues2 = cfgItem2.getArrValue();
                    if (!SysUtils.Arrays.isEmpty(cfgItemBaseValues2)
                            && cfgItemBaseValues2.size() >= 2) {
                        daytime2 = cfgItemBaseValues2.get(0);
                        week2 = cfgItemBaseValues2.get(1);
                    }

                    // 重复周期相等, 则按时间排序
                    if (week1 == week2) {
                        // Same week sorts by time: the difference of two minute values, e.g. 480
                        // and 600 gives -120, puts 480 first.
                        return daytime1 - daytime2;
                    } else if (week1 == (week2 << 1)) {
                        // When one week value is exactly double the other, e.g. week1 4 and week2
                        // 2, the larger one sorts after regardless of time.
                        return 1;
                    } else if (week2 == (week1 << 1)) {
                        return -1;
                    }
                    // Week values not related by a doubling fall back to time order.
                    return daytime1 - daytime2;
                }
                // Pairs that are not both timer configs compare equal and keep their relative
                // order.
                return 0;
            }
        });

        // Only timer rows are counted here, because the add row is appended afterwards; from 20
        // timer points on, no add row is shown.
        if (groudData.getChildCount() < 20) {
            // 添加条件列表加号
            CmtyLnkgAddItemData childData = new CmtyLnkgAddItemData();
            childData.desc = ThemeManager.getString(R.string.lnkg_timer_add_time);
            childData.marginLeft = ThemeManager.getDimens(R.dimen.fmwk_dimen_86);
            // The add row shares mTimerClickListener, which tells it apart from time rows by its
            // class.
            childData.mItemClickListener = mTimerClickListener;
            groudData.addChildList(childData);
        }

        // 添加执行联动
        CmtyLnkgItemGroupData groudExecData = parseLnkgExecItem();
        if (groudExecData != null) {
            childList.add(groudExecData);
        }

        // 刷新界面
        updateListDatas(childList);
    }

    /**
     * 从规则配置中解析联动项, 执行联动
     */
    private CmtyLnkgItemGroupData parseLnkgExecItem() {
        // Type 2 marks action rows for the swipe delete handler.
        CmtyLnkgItemGroupData groudData = new CmtyLnkgItemGroupData();
        groudData.mLnkgType = 2;
        groudData.title = ThemeManager.getString(R.string.lnkg_executor_then);
        groudData.setExpanded(true);
        groudData.setSupportExpand(false);
        // The sort button opens a page that reorders actions by mLnkgUid, so it works on the same
        // cached rule.
        groudData.mSortClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CmtyLnkgActionSortFragment.showThisPage(CmtyLnkgTimerModifyFragment.this, mLnkgUid);
            }
        };

        List<LnkgRuleAction> cfgItems = mLnkgCustomRule.getThenActions();
        if (!SysUtils.Arrays.isEmpty(cfgItems)) {
            // Rows follow the rule's action order. Only delays, named scenes and resolvable device
            // actions get rows; other actions stay in the rule without one.
            for (LnkgRuleAction cfgItem : cfgItems) {


                CmtyLnkgItemChildData childData = new CmtyLnkgItemChildData();
                childData.extraObj = cfgItem;
                childData.mItemClickListener = mExecItemClickListener;
                childData.lnkgType = 2;
                childData.setSwipeMenuItem(
                        SwipeItemHelper.getInstance().createSwipeMenuByBitSet(
                                mSwipeBitSet,
                                mSwipeMenuClickListener));

                if (cfgItem instanceof LnkgDelay) {
                    LnkgDelay lnkgDelay = (LnkgDelay) cfgItem;
                    // The delay is in seconds and is shown as a formatted duration inside the
                    // delay description.
                    int delayS = lnkgDelay.getDelay();

                    childData.iconRid = R.drawable.bsvw_comm_tab_timer;
                    childData.title = SysUtils.Text.format(
                            ThemeManager.getString(R.string.lnkg_delay_desc),
                            UiUtils.TimeEnh.durationFormatSecond(delayS));
                    groudData.addChildList(childData);

                } else if (cfgItem instanceof LnkgScene) {
                    LnkgScene lnkgScene = (LnkgScene) cfgItem;
                    List<Integer> scenes = lnkgScene.getExecScenes();
                    if (!SysUtils.Arrays.isEmpty(scenes)) {
                        String srcName = "";
                        // The first scene id whose name is non-empty titles the row; if no scene
                        // has a name, this action gets no row.
                        for (int sceneId : scenes) {
                            srcName = LnkgShareData.sSceneManager.getSceneNameByRuleId(mCmntyInterface, sceneId);
                            if (!SysUtils.Text.isEmpty(srcName)) {
                                break;
                            }
                        }

                        if (!SysUtils.Text.isEmpty(srcName)) {
                            childData.iconRid = R.drawable.bsvw_comm_tab_scene;
                            childData.title = srcName;
                            groudData.addChildList(childData);
                        }
                    }

                } else if (cfgItem instanceof LnkgRuleExecDev) {
                    LnkgRuleExecDev cfgExec = (LnkgRuleExecDev) cfgItem;
                    // Device actions whose type the interface cannot resolve are skipped without a
                    // row.
                    LnkgDevUiInfo devInfo = mCmntyInterface.getCustomLnkgDevType(cfgExec.getDevId());
                    if (devInfo == null) {
                        continue;
                    }
                    List<Long> devSnlist = cfgExec.getSeltDevSn();
                    // A single selected device shows its own name, while zero or several show the
                    // type's name.
                    if (devSnlist.size() == 1) {
                        childData.title = UiUtils.Dev.getDevShowName(devSnlist.get(0));
                    } else {
                        childData.title = devInfo.getName();
                    }
                    childData.iconPath = devInfo.getIconPath();
                    // The right-hand text summarizes the configured action.
                    childData.rightDesc = LnkgActionParser.getParser().parseCustomItem(cfgExec);
                    groudData.addChildList(childData);
                }
            }
        }

        // Counts action rows only; the add row is shown while there are fewer than 128.
        if (groudData.getChildCount() < 128) {
            // 添加执行动作列表加号
            CmtyLnkgAddItemData childData = new CmtyLnkgAddItemData();
            childData.desc = ThemeManager.getString(R.string.lnkg_add_executor);
            childData.marginLeft = ThemeManager.getDimens(R.dimen.fmwk_dimen_86);
            childData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View v, BaseHolderData data) {
                    // Opens the action chooser with the current mode and uid so new actions are
                    // added to the cached rule.
                    CmtyChoseThenActionFragment.showThisPage(CmtyLnkgTimerModifyFragment.this,
                            mLnkgAction, mLnkgUid);
                }
            };
            groudData.addChildList(childData);
        }

        return groudData;
    }


    @Override
    protected void baseViewOnClickListerCallBack(View onClickView) {
        // Besides the base handling, any click routed here triggers a save; in this class only the
        // save button from initField is registered with this listener.
        super.baseViewOnClickListerCallBack(onClickView);
        onClickSave();
    }

    // **************************时间点编辑************************** /
    private IItemClickListener<BaseHolderData> mTimerClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View v, BaseHolderData data) {
            // The add row opens the picker at 0, i.e. 00:00, and a time row opens it at its stored
            // time converted to local minutes.
            if (data instanceof CmtyLnkgAddItemData) {
                showTimeChoseDialog(data, 0);

            } else if (data instanceof CmtyLnkgItemChildData) {
                if (data.extraObj instanceof LnkgCfgItemBase) {
                    LnkgCfgItemBase cfgItemBase = (LnkgCfgItemBase) data.extraObj;
                    int curTime = SysUtils.Time.daytimeUtc2Local(cfgItemBase.getIntValue());
                    showTimeChoseDialog(data, curTime);
                }
            }
        }
    };

    /**
     * 显示时间选择框
     *
     * @param holderData 点击项
     * @param curTime 当前设定的时间
     */
    private void showTimeChoseDialog(final BaseHolderData holderData, final int curTime) {

        final WheelDialogFragment dialog = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.lnkg_timer_execute_time), null);

        WheelDialogFragment.Item hourItem = WheelDialogFragment.buildItem(1);
        // The hour index is curTime / 60 and the minute index curTime % 60, so 510 starts the
        // wheels at 8 and 30.
        hourItem.label(ThemeManager.getString(R.string.fmwk_timeformat_hour)).currentIndex(curTime / 60);
        hourItem.setDataSource(UiUtils.TimeEnh.getHours(true));
        dialog.addItems(hourItem);

        WheelDialogFragment.Item minItem = WheelDialogFragment.buildItem(3);
        minItem.label(ThemeManager.getString(R.string.fmwk_timeformat_min)).currentIndex(curTime % 60);
        minItem.setDataSource(UiUtils.TimeEnh.getMinutes(true));
        dialog.addItems(minItem);

        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked indices become minutes of the day again, e.g. hour 8 and minute 30
                // give 510.
                int selTime = dialog.getSelectedIndex(1) * 60 +
                        dialog.getSelectedIndex(3);
                // 点击加号, 添加一条配置项
                if (holderData instanceof CmtyLnkgAddItemData) {
                    // A false result, from a duplicate time or a missing timer device, shows the
                    // conflict toast and returns before the list is refreshed.
                    if (!addIfConditionTimer(selTime)) {
                        AlertToast.showAlert(getContext(),
                                ThemeManager.getString(R.string.lnkg_time_conflict));
                        return;
                    }

                    // 点击已有项, 修改已有联动项的定时
                } else if (curTime != selTime
                        && holderData instanceof CmtyLnkgItemChildData) {
                    // Reached only when an existing row's time really changed. The edited config
                    // keeps its old UTC week while its time moves, so all weeks are recomputed
                    // right after.
                    if (!modifyIfConditionTimer(curTime, selTime)) {
                        AlertToast.showAlert(getContext(),
                                ThemeManager.getString(R.string.lnkg_time_conflict));
                        return;
                    }

                    // 同步时间点配置项的星期值
                    syncCfgItemWeekValue();
                }
                // Runs after an add, an edit or an unchanged pick, and redraws the list from the
                // rule.
                refreshPageUi();
            }
        });
        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialog.show(this);
    }

    /**
     * 添加一条时间点配置
     *
     * @param time 当前时间点
     * @return 是否添加成功，时间点不能与现有重复
     */
    private boolean addIfConditionTimer(int time) {
        // Converted to UTC first because stored values are UTC, so the duplicate check compares
        // like with like.
        int utcTime = SysUtils.Time.daytimeLocal2Utc(time);
        LnkgDevUiInfo timerDevInfo = mCmntyInterface.getCustomLnkgTimer();
        // Without a timer device there is nothing to attach the config to, and the caller reports
        // this false as a time conflict.
        if (timerDevInfo == null) {
            return false;
        }

        LnkgRuleIfCondition ifCondition = mLnkgCustomRule.getIfConditions();
        // A rule with no condition block gets one created and attached here.
        if (ifCondition == null) {
            ifCondition = new LnkgRuleIfCondition();
            mLnkgCustomRule.setIfConditions(ifCondition);
        }

        List<LnkgRuleTrigDev> ifConditons = ifCondition.getTriggers();
        if (!SysUtils.Arrays.isEmpty(ifConditons)) {
            // Only triggers of the timer device are scanned, and an equal UTC minute in any of
            // them rejects the new point.
            for (LnkgRuleTrigDev ruleTimer : ifConditons) {
                if (SysUtils.Text.equals(timerDevInfo.getDeviceId(), ruleTimer.getDevId())) {
                    List<LnkgCfgItemBase> cfgItems = ruleTimer.getDevConfigs();
                    for (LnkgCfgItemBase cfgItem : cfgItems) {
                        List<Integer> cfgItemBaseValues = cfgItem.getArrValue();
                        if (!SysUtils.Arrays.isEmpty(cfgItemBaseValues)
                                && cfgItemBaseValues.size() >= 2) {
                            // 时间点已存在, 则不添加新项
                            if (utcTime == cfgItemBaseValues.get(0)) {
                                return false;
                            }
                        }
                    }
                }
            }
        }

        // Each new time point gets its own trigger holding one config instead of joining an
        // existing timer trigger.
        LnkgRuleTrigDev findTiemr = new LnkgRuleTrigDev();
        findTiemr.setDevId(timerDevInfo.getDeviceId());
        ArrayList<LnkgCfgItemBase> cfgItems = new ArrayList<>(1);

        // The config object comes from the interface and is filled with the UTC time and the week
        // converted at the picked local time, the same way syncCfgItemWeekValue computes it.
        LnkgManifestCfgItemV2 cfgItem = mCmntyInterface.getCustomLnkgTimerCfg();
        List<Integer> cfgItemBaseValues = new ArrayList<>(2);
        cfgItemBaseValues.add(0, utcTime); // UTC时间点
        cfgItemBaseValues.add(1, SysUtils.Time.weekLocal2Utc(time, mTempWeek));
        cfgItem.setArrValue(cfgItemBaseValues);

        cfgItems.add(cfgItem);
        findTiemr.setDevConfigs(cfgItems);
        ifCondition.addTriggers(findTiemr);
        return true;
    }

    /**
     * 修改一条时间点配置
     *
     * @param lastTime 上次时间点
     * @param curTime 当前时间点
     * @return 是否修改成功，时间点不能与现有重复
     */
    private boolean modifyIfConditionTimer(int lastTime, int curTime) {
        // Both times are converted so they can be matched against the stored UTC values.
        int lastUtcTime = SysUtils.Time.daytimeLocal2Utc(lastTime);
        int curUtcTime = SysUtils.Time.daytimeLocal2Utc(curTime);
        LnkgDevUiInfo timerDevInfo = mCmntyInterface.getCustomLnkgTimer();
        if (timerDevInfo == null) {
            return false;
        }

        LnkgRuleIfCondition ifCondition = mLnkgCustomRule.getIfConditions();
        if (ifCondition == null) {
            return false;
        }

        List<LnkgRuleTrigDev> triggers = ifCondition.getTriggers();
        if (SysUtils.Arrays.isEmpty(triggers)) {
            return false;
        }

        LnkgCfgItemBase findCfg = null;
        boolean isContain = false;
        // Walks timer-device configs looking for the old time and for any config already at the
        // new time; finding the new time stops the inner loop, and the isContain check below stops
        // the outer one.
        for (LnkgRuleTrigDev ruleTimer : triggers) {
            if (SysUtils.Text.equals(timerDevInfo.getDeviceId(), ruleTimer.getDevId())) {
                List<LnkgCfgItemBase> cfgItems = ruleTimer.getDevConfigs();
                if (!SysUtils.Arrays.isEmpty(cfgItems)) {
                    for (LnkgCfgItemBase cfgItem : cfgItems) {
                        List<Integer> cfgValues = cfgItem.getArrValue();
                        if (SysUtils.Arrays.isEmpty(cfgValues) || cfgValues.size() < 2) {
                            continue;
                        }

                        int intValue = cfgValues.get(0);
                        if (intValue == lastUtcTime) {
                            findCfg = cfgItem;
                        } else if (intValue == curUtcTime) {
                            // Cleared so that an earlier match for the old time is not used once a
                            // conflict is found.
                            findCfg = null;
                            isContain = true;
                            break;
                        }
                    }
                }
            }

            if (isContain) {
                break;
            }
        }

        // Fails when the new time is already taken or no config with the old time exists.
        if (isContain || findCfg == null) {
            return false;
        }

        // Only the time value is replaced in place; the week value stays as it was until the
        // caller runs syncCfgItemWeekValue.
        List<Integer> cfgValues = findCfg.getArrValue();
        cfgValues.set(0, curUtcTime);
        findCfg.setArrValue(cfgValues);
        return true;
    }

    /**
     * 同步时间点配置项星期值与当前选中的星期值
     */
    private void syncCfgItemWeekValue() {
        // Every config with at least two values, in every trigger, gets its week recomputed from
        // mTempWeek at its own local time, since the UTC week depends on the time passed in.
        LnkgRuleIfCondition ifCondition = mLnkgCustomRule.getIfConditions();
        if (ifCondition != null) {
            List<LnkgRuleTrigDev> triggers = ifCondition.getTriggers();
            if (!SysUtils.Arrays.isEmpty(triggers)) {
                for (LnkgRuleTrigDev ruleTimer : triggers) {
                    List<LnkgCfgItemBase> cfgItems = ruleTimer.getDevConfigs();
                    if (!SysUtils.Arrays.isEmpty(cfgItems)) {
                        for (LnkgCfgItemBase cfgItem : cfgItems) {
                            List<Integer> values = cfgItem.getArrValue();
                            if (SysUtils.Arrays.isEmpty(values) || values.size() < 2) {
                                continue;
                            }

                            // The stored UTC minute is turned back to local first, because
                            // weekLocal2Utc expects a local time like the one used when adding.
                            int localTime = SysUtils.Time.daytimeUtc2Local(values.get(0));
                            int utcWeek = SysUtils.Time.weekLocal2Utc(localTime, mTempWeek);
                            values.set(1, utcWeek);
                            cfgItem.setArrValue(values);
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示星期选择对话框
     */
    private void showWeekChoseDialog(final CmtyLnkgItemGroupData holderData) {
        // The dialog starts from mTempWeek, which is still MIN_VALUE when no timer point has been
        // read.
        final WeekChoseDialogFragment dialogFragment =
                DialogFactory.buildWeekChoseDialog(mTempWeek);
        dialogFragment.setTitle(ThemeManager.getString(R.string.lnkg_repeat_week));
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen week is written into the timer configs right away, so the rule's JSON
                // reflects it before saving.
                mTempWeek = dialogFragment.getWeekValue();
                syncCfgItemWeekValue();

                holderData.desc = UiUtils.TimeEnh.getShortWeek(mTempWeek);
                if (SysUtils.Text.isEmpty(holderData.desc)) {
                    holderData.desc = ThemeManager.getString(R.string.lnkg_execute_once);
                }

                // Only this group row is redrawn, because the week changes its description and not
                // the set of rows.
                holderData.notifyDataChanged();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    private IGroupClickListener<BaseGroupHolderData> mWeekChoseListener = new IGroupClickListener<BaseGroupHolderData>() {
        @Override
        public void onGroupItemClick(View v, BaseGroupHolderData data) {
            // Only CmtyLnkgItemGroupData headers open the week dialog.
            if (data instanceof CmtyLnkgItemGroupData) {
                showWeekChoseDialog((CmtyLnkgItemGroupData) data);
            }
        }
    };

    // **************************侧滑菜单项处理************************** /
    private OnSwipeMenuItemClickListener mSwipeMenuClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder holder, int position, int menuId, String result) {
            // The menu is closed first, whatever was tapped.
            holder.close(true);
            BaseHolderData holderData = holder.getBindData();

            // Only menu id 20 on a child row deletes something; any other menu or row just closes.
            if (menuId == 20
                    && holderData instanceof CmtyLnkgItemChildData) {
                byte lnkgType = ((CmtyLnkgItemChildData) holderData).lnkgType;

                // 删除定时时间点
                if (lnkgType == 3) {
                    LnkgDevUiInfo devInfo =
                            mCmntyInterface.getCustomLnkgTimer();
                    // Without a timer device or a config object in the row there is nothing to
                    // match, so the swipe does nothing.
                    if (devInfo == null || !(holderData.extraObj instanceof LnkgCfgItemBase)) {
                        return;
                    }

                    LnkgRuleIfCondition ifCondition = mLnkgCustomRule.getIfConditions();
                    if (ifCondition == null) {
                        return;
                    }

                    List<LnkgRuleTrigDev> ifConditons = ifCondition.getTriggers();
                    if (!SysUtils.Arrays.isEmpty(ifConditons)) {
                        for (LnkgRuleTrigDev ruleTimer : ifConditons) {
                            if (SysUtils.Text.equals(devInfo.getDeviceId(), ruleTimer.getDevId())) {
                                ArrayList<LnkgCfgItemBase> devConfigs = ruleTimer.getDevConfigs();
                                if (!SysUtils.Arrays.isEmpty(devConfigs)) {
                                    // The row's config is removed with List.remove. A trigger left
                                    // with no configs is removed too, and the loop breaks right
                                    // after so the for-each does not go on over a list it has just
                                    // changed.
                                    if (devConfigs.remove(holderData.extraObj)) {
                                        if (SysUtils.Arrays.isEmpty(devConfigs)) {
                                            ifConditons.remove(ruleTimer);
                                        }
                                        refreshPageUi();
                                        break;
                                    }
                                }
                            }
                        }
                    }

                } else if (lnkgType == 2) {
                    // Action rows hold the action object itself, so it is removed straight from
                    // the rule's then-actions and the list is redrawn.
                    List<LnkgRuleAction> cfgItems = mLnkgCustomRule.getThenActions();
                    if (SysUtils.Arrays.isEmpty(cfgItems)) {
                        return;
                    }

                    if (holderData.extraObj instanceof LnkgRuleAction) {
                        if (cfgItems.remove(holderData.extraObj)) {
                            refreshPageUi();
                        }
                    }
                }
            }
        }
    };

    // **************************执行项编辑************************** /
    private IItemClickListener<BaseHolderData> mExecItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View v, BaseHolderData data) {
            // 编辑延时
            if (data.extraObj instanceof LnkgDelay) {
                // Delay rows open a dialog given the delay config from the interface, the row and
                // the delay object.
                LnkgUtils.showEditLnkgDelayDialog(CmtyLnkgTimerModifyFragment.this,
                        mCmntyInterface.getCustomLnkgDelayCfg(), (CmtyLnkgItemChildData) data, (LnkgDelay) data.extraObj);

                // 编辑场景
            } else if (data.extraObj instanceof LnkgScene) {
                // Scene and device actions reach their pages through a cache uid, with mLnkgUid
                // telling the page which rule they belong to.
                int cacheUid = LnkgCacheManager.getManager().cacheLnkgAction((LnkgScene) data.extraObj);
                CmtyChoseSceneFragment.showThisPage(CmtyLnkgTimerModifyFragment.this,
                        mLnkgUid, cacheUid, 2);

                // 编辑自定义项目
            } else if (data.extraObj instanceof LnkgRuleExecDev) {
                // 只有存在项目才能编辑
                if (LnkgUtils.hasExistDevices((LnkgRuleExecDev) data.extraObj) ) {
                    int cacheUid = LnkgCacheManager.getManager().cacheLnkgAction((LnkgRuleExecDev) data.extraObj);
                    CmtyLnkgActionConfigFragment.showThisPage(CmtyLnkgTimerModifyFragment.this,
                            mLnkgAction, (byte) 2, mLnkgUid, cacheUid);
                } else {
                    showAlert(ThemeManager.getString(R.string.lnkg_not_exist_device));
                }
            }
        }
    };
}
