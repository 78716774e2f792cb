/*
 * Lists the rules from mCmntyInterface in up to five expandable groups. Tapping a rule runs it. A
 * swipe menu enables, disables, edits or deletes it, and dragging reorders rules of one type.
 * refreshPageUi runs divideRuleList on a new thread, which fills the temporary child lists under
 * mSyncLock; the main-thread completion then attaches them to the group items and passes the
 * non-empty groups to updateListDatas. Kit events received between resume and pause trigger the
 * refreshes, so swipe and dialog actions never refresh the list themselves. onMove and
 * onFinishDrag save a drag order per rule type through LnkgRuleSortHelper, whose sort ids
 * divideRuleList reads back; with no linkage rule at all the page defers to sLnkgPageGenerator.
 */
package com.galmevo.lnkg.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgRuleBase;
import com.galmevo.lnkg.parse.LnkgTemplateRule;
import com.galmevo.lnkg.ui.data.CmtyModuleChildData;
import com.galmevo.lnkg.ui.data.CmtyModuleGroupData;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.lnkg.ui.helper.LnkgRuleSortHelper;
import com.galmevo.lnkg.ui.module.CmtyModuleTriggerFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.OnItemDragAdvListener;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleExpandableDragAdapter;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.SimpleSubscriber;
import com.galmevo.wukit.tools.system.SysUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Cmty 模块联动规则列表页面
 *
 */
public class CmtyLnkgRuleListFragment extends BaseListFragment implements KitEventHandler, OnItemDragAdvListener {
    /**
     * Set only by initDatas when the API factory returns an interface; every later method
     * dereferences it without a null check, so it relies on initDatas having returned true.
     */
    private LnkgCmntyInterface mCmntyInterface;

    /**
     * Guards the five mTemp*ChildList fields, which divideRuleList writes on a background thread
     * and the refresh completion reads on the main thread.
     */
    private final Object mSyncLock = new Object();
    private Handler mHandler = new Handler();
    /**
     * Synchronized because onSubscribe adds entries as each refresh starts while onCompatPause
     * iterates and clears; each pending refresh stays here until it completes or the page pauses.
     */
    private List<Disposable> mCurrentDisposables = Collections.synchronizedList(new LinkedList<Disposable>());

    /**
     * Group headers are created once in initField and reused across refreshes; only their child
     * lists are replaced each time.
     */
    private CmtyModuleGroupData mModuleCustomData;
    private CmtyModuleGroupData mModuleDefenceData;
    private CmtyModuleGroupData mModuleEnvData;
    private CmtyModuleGroupData mModuleTimerData;
    private CmtyModuleGroupData mModuleOtherData;

    private ItemTouchHelper mItemTouchHelper;

    /**
     * Swipe menu contents as bit sets; the bit numbers are the same values
     * mSwipeMenuItemClickListener switches on, so enabled and disabled rules get different menus
     * from one listener.
     */
    private EnhBitSet mSwipeEnableBitSet = new EnhBitSet();
    private EnhBitSet mSwipeDisableBitSet = new EnhBitSet();

    /**
     * Staging lists filled by divideRuleList off the main thread and read in the refresh
     * completion; always accessed under mSyncLock.
     */
    private List<BaseHolderData> mTempCustomChildList = new LinkedList<>();
    private List<BaseHolderData> mTempTimerChildList = new LinkedList<>();
    private List<BaseHolderData> mTempDefenceChildList = new LinkedList<>();
    private List<BaseHolderData> mTempEnvChildList = new LinkedList<>();
    private List<BaseHolderData> mTempOtherChildList = new LinkedList<>();

    /**
     * 正在拖动的规则类型
     */
    private int mDragRuleType = Integer.MAX_VALUE;

    /**
     * Opens this fragment in a SimpleActivity, passing a bundle that holds only the boolean flag
     * below.
     */
    public static void showThisPage(@NonNull BaseFragment fragment) {
        Bundle bundles = new Bundle();
        bundles.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(fragment.getContext(), CmtyLnkgRuleListFragment.class, bundles);
    }

    /*************************************************************************************
     * ******************************* <b>Android Methods</b> ******************************
     *************************************************************************************/
    @Override
    protected void initField() {
        // All five groups start expanded and expandable; their titles, icons and colours come from
        // the theme resources.
        mModuleCustomData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_custom),
                R.drawable.lnkg_type_custom, ThemeManager.getColor(R.color.lnkg_custom));
        mModuleCustomData.setSupportExpand(true);
        mModuleCustomData.setExpanded(true);

        mModuleTimerData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_timer),
                R.drawable.lnkg_type_timer, ThemeManager.getColor(R.color.lnkg_timer));
        mModuleTimerData.setSupportExpand(true);
        mModuleTimerData.setExpanded(true);

        mModuleDefenceData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_defence),
                R.drawable.lnkg_type_defence, ThemeManager.getColor(R.color.lnkg_defence));
        mModuleDefenceData.setSupportExpand(true);
        mModuleDefenceData.setExpanded(true);

        mModuleEnvData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_environment),
                R.drawable.lnkg_type_env, ThemeManager.getColor(R.color.lnkg_environment));
        mModuleEnvData.setSupportExpand(true);
        mModuleEnvData.setExpanded(true);

        mModuleOtherData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_other),
                R.drawable.lnkg_type_other, ThemeManager.getColor(R.color.lnkg_other));
        mModuleOtherData.setSupportExpand(true);
        mModuleOtherData.setExpanded(true);

        // Enabled rules get menu ids 3, 17 and 20, which the listener treats as disable, edit and
        // delete.
        mSwipeEnableBitSet.set(3);
        mSwipeEnableBitSet.set(17);
        mSwipeEnableBitSet.set(20);

        // Disabled rules get 2 instead of 3, so the same slot offers enable; 17 and 20 are shared
        // with the enabled menu.
        mSwipeDisableBitSet.set(2);
        mSwipeDisableBitSet.set(17);
        mSwipeDisableBitSet.set(20);
    }

    @Override
    protected boolean initDatas() {
        // mHandle is taken from the interface here and is the handle later used to register for
        // kit events in onCompatResume.
        LnkgCmntyInterface cmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        if (cmntyInterface != null) {
            mHandle = cmntyInterface.getHandle();
            mCmntyInterface = cmntyInterface;
        }
        // Returns false when the factory gave no interface, leaving mCmntyInterface null.
        return mCmntyInterface != null;
    }

    @Override
    protected void initView() {
        super.initView();
        SimpleExpandableDragAdapter adapter = SimpleAdapterHelper.expandableDragAdapter();
        // Long-press dragging and swiping are both off in the adapter; the touch helper is kept so
        // divideRuleList can hand it to every child item.
        adapter.setLongPressDragEnabled(false);
        adapter.setItemSwipeEnable(false);
        // This fragment receives onMove, onFinishDrag and onSwiped from the adapter's drag
        // handling.
        adapter.setItemDragListener(this);
        mItemTouchHelper = adapter.getItemTouchHelper();
        setAdapter(adapter);

        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        itemDecoration.setLineColor(UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_theme_divide_line, ThemeManager.getColor(R.color.comm_black_20)));
        setItemDecoration(itemDecoration);

        // Shown while the list is empty, before the first background refresh has delivered any
        // groups.
        setEmptyListText(ThemeManager.getString(R.string.lnkg_rule_obtain));
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 注册监听
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 500, 699);
        // Two id ranges are registered: 500 to 699 and 700 to 799; onKitEventReceived acts on 501,
        // 502, 707 and 708 only.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 700, 799);
        // 没有模块联动规则
        if (!mCmntyInterface.hasLnkgRule()) {
            // Checked on every resume so a page whose rules were all removed elsewhere hands over
            // to the generator instead of staying on an empty list.
            LnkgShareData.sLnkgPageGenerator.generateLnkgPage(false);
        }
    }

    /**
     * 页面不可见或没有联动规则时不更新列表
     */
    @Override
    protected void updateListDatas(List<? extends BaseHolderData> ds, boolean keepExpand) {
        // A refresh that finishes after the page is hidden is dropped here; the next resume and
        // event will rebuild it.
        if (!isPageActive()) {
            Log.Fragment.w("The Rule List page is invisible, ignore this update data!!");
            return;
        }

        // Rechecked at update time because the last rule may have been deleted while
        // divideRuleList was running.
        if (!mCmntyInterface.hasLnkgRule()) {
            LnkgShareData.sLnkgPageGenerator.generateLnkgPage(false);
            return;
        }

        super.updateListDatas(ds, keepExpand);
    }

    @Override
    public void onCompatPause() {
        // Unregisters events first so no new refresh starts while pending ones are being cancelled
        // below.
        super.onCompatPause();
        // 注销事件监听
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // 取消所有正在执行的数据准备操作
        for (Disposable disposable : mCurrentDisposables) {
            // Disposing an unfinished refresh keeps its onComplete from touching the groups after
            // the page is paused.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        // Cleared after the loop, so a resume starts with no stale entries.
        mCurrentDisposables.clear();
        // A null token removes every callback and message queued on mHandler.
        mHandler.removeCallbacksAndMessages(null);

        // 隐藏滑动菜单
        SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
    }

    /*************************************************************************************
     * ********************************** <b>Divider</b> ***********************************
     *************************************************************************************/
    private OnSwipeMenuItemClickListener mSwipeMenuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder holder, int stmIndex, int menuId, String desc) {
            // 关闭滑动菜单
            holder.close(true);
            // The rule object is stored in extraObj by divideRuleList; items without a rule are
            // ignored after the menu closes.
            BaseHolderData holderData = holder.getBindData();
            if (holderData == null || !(holderData.extraObj instanceof LnkgRuleBase)) {
                return;
            }
            LnkgRuleBase rule = (LnkgRuleBase) holderData.extraObj;
            // Menu ids 2 and 3 share one branch: 2 enables the rule and 3 disables it, since the
            // enable flag is computed as 2 == menuId.
            switch (menuId) {
                // 启用/禁用规则
                case 2:
                case 3:
                    // 检查权限
                    if (!PermissionManager.checkPermission("cmty_linkage_rule_enabled")) {
                        return;
                    }

                    // Example: a swipe on an enabled rule offers id 3, so enableLnkgRule is called
                    // with false and the rule is switched off; the returned code is only logged.
                    int result = mCmntyInterface.enableLnkgRule(rule.getRuleId(),
                            2 == menuId);
                    Log.Fragment.d("control enable rule id : %d, result : %d", rule.getRuleId(), result);
                    // 此处无需手动刷新页面, 在监听联动规则变化的事件中会刷新页面
                    break;
                // 删除规则
                case 20:
                    if (!PermissionManager.checkPermission("cmty_linkage_rule_del")) {
                        return;
                    }
                    // Deletion waits for the user to confirm in the dialog; only the permission
                    // check runs immediately.
                    showDeleteRuleDialog(rule.getRuleId());
                    break;
                // 编辑规则
                case 17:
                    if(rule instanceof LnkgCustomRule) {
                        LnkgCustomRule customRule = (LnkgCustomRule) rule;
                        // A custom rule with this module id is never opened for editing; a toast
                        // is shown, its text chosen by isSupportLnkgLite.
                        if(customRule.getModuleId().intValue() == 1879048194) {
                            if(ShareData.sAppConfigHelper.isSupportLnkgLite()) {
                                AlertToast.showAlert(ThemeManager.getString(R.string.lnkg_rule_edit_scene_panel_tips,
                                        ThemeManager.getString(R.string.lnkg_rule_type_advance)));
                            } else {
                                AlertToast.showAlert(ThemeManager.getString(R.string.lnkg_rule_not_support_rule));
                            }
                            return;
                        }
                        // The rule is put in LnkgCacheManager and only the returned id is passed
                        // to the edit page.
                        long lnkgId = LnkgCacheManager.getManager().cacheLnkgRule(customRule);
                        // Custom rules of type 2 are timer rules and open the timer editor; every
                        // other custom type opens the normal editor.
                        if(customRule.getRuleType() == 2) {
                            CmtyLnkgTimerModifyFragment.showThisPage(CmtyLnkgRuleListFragment.this,
                                    (byte) 2, lnkgId);
                        } else {
                            CmtyLnkgNormalModifyFragment.showThisPage(CmtyLnkgRuleListFragment.this,
                                    (byte) 2, lnkgId);
                        }

                    } else if(rule instanceof LnkgTemplateRule) {
                        LnkgTemplateRule templateRule = (LnkgTemplateRule) rule;
                        // Template rules open the trigger page with the rule object itself rather
                        // than a cache id.
                        CmtyModuleTriggerFragment.showThisPage(CmtyLnkgRuleListFragment.this, templateRule);
                    }
                    break;
            }
        }
    };

    /**
     * Builds a confirm dialog with cancel and delete buttons; only the delete button acts, and the
     * rule id is captured as final for its click listener.
     */
    private void showDeleteRuleDialog(final int ruleId) {
        MsgDialogFragment dialog = DialogFactory.buildMsgDialog(ThemeManager.getString(
                R.string.lnkg_delete_rule_msg), 0);
        dialog.setTitle(ThemeManager.getString(R.string.lnkg_delete_rule_title));
        dialog.setNegativeMsg(R.string.common_cancel);
        dialog.setPositiveMsg(R.string.bsvw_comm_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sound plays before the delete call, whatever the result; the result code is only
                // written to the log.
                CommSoundHelper.getInstance().playSound(1);
                int result = mCmntyInterface.delLnkgRule(ruleId);
                Log.Fragment.d("control delete rule id : %d, result : %d.", ruleId, result);
                // 此处无需刷新页面, 在监听联动规则变化的事件中会刷新页面
            }
        });
        dialog.show(CmtyLnkgRuleListFragment.this);
    }

    private IItemClickListener<CmtyModuleChildData> mItemClickListener = new IItemClickListener<CmtyModuleChildData>() {
        @Override
        public void onItemClick(View v, CmtyModuleChildData data) {
            // Only items carrying a LnkgRuleBase in extraObj can be run.
            if (!(data.extraObj instanceof LnkgRuleBase)) {
                return;
            }
            LnkgRuleBase rule = (LnkgRuleBase) data.extraObj;
            // 规则禁用状态暂不处理点击事件
            if (!rule.isEnable()) {
                // Disabled rules are rendered with the muted colours in divideRuleList and tapping
                // them does nothing.
                return;
            }

            // The click is counted for analysis before it is known whether the rule can run.
            UserAnalysisAgent.Click.linkageExec(getContext());
            // A rule with no devices to execute is not sent at all; only the try-fail tip is shown
            // and no sound plays.
            if (rule.hasExecDevices()) {
                // A return of 0 from execLnkgRule means success; any other value shows the failure
                // alert, and the sound plays in both cases.
                if (mCmntyInterface.execLnkgRule(rule.getRuleId()) == 0) {
                    showAlert(ThemeManager.getString(R.string.cmty_scene_execute_success));
                } else {
                    showAlert(ThemeManager.getString(R.string.cmty_scene_execute_fail));
                }
                // 提示音
                CommSoundHelper.getInstance().playSound(1);
            } else {
                showAlert(ThemeManager.getString(R.string.lnkg_try_fail_tips));
            }
        }
    };

    /**
     * Orders child items by ascending mLnkgSortId; any pair that is not two CmtyModuleChildData
     * compares equal, so such items keep their relative order under the stable Collections.sort.
     */
    private Comparator<BaseHolderData> mItemSortComparator = new Comparator<BaseHolderData>() {
        @Override
        public int compare(BaseHolderData o1, BaseHolderData o2) {
            // 此处子 item 强转为 CmtyModuleChildData，理论上其他类型条目应不会添加至列表中
            if (o1 instanceof CmtyModuleChildData && o2 instanceof CmtyModuleChildData) {
                // Example: sort ids 5 and 2 give 3, so the item with id 2 is placed first.
                return ((CmtyModuleChildData) o1).mLnkgSortId - ((CmtyModuleChildData) o2).mLnkgSortId;
            }
            return 0;
        }
    };

    /**
     * Runs on the background thread from refreshPageUi: builds one child item per rule, files it
     * into a local list by kind and type, sorts each list, then publishes them into the temp lists
     * under mSyncLock.
     */
    private void divideRuleList() {
        List<BaseHolderData> customList = new LinkedList<BaseHolderData>();
        List<BaseHolderData> timerList = new LinkedList<BaseHolderData>();
        List<BaseHolderData> defenceList = new LinkedList<BaseHolderData>();
        List<BaseHolderData> envList = new LinkedList<BaseHolderData>();
        List<BaseHolderData> otherList = new LinkedList<BaseHolderData>();

        // Theme colours are read once per call with fallback values; enabled rules use the title
        // colour, disabled rules the desc and tint colours.
        int itemTitleColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_item_title,
                0xD9000000);
        int itemDescColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_item_desc,
                0x99000000);
        int itemIconTintColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_next_icon_tint,
                0x66000000);

        // When the rule list is empty the local lists stay empty, and the temp lists are still
        // cleared below, so every group is dropped on the next update.
        List<LnkgRuleBase> rules = mCmntyInterface.getLnkgRules();
        if (!SysUtils.Arrays.isEmpty(rules)) {
            LnkgRuleSortHelper ruleSortHelper = LnkgRuleSortHelper.getHelper();
            for (LnkgRuleBase totalRule : rules) {
                int ruleId = totalRule.getRuleId();
                if (totalRule instanceof LnkgCustomRule) {
                    LnkgCustomRule customRule = (LnkgCustomRule) totalRule;
                    int ruleType = customRule.getRuleType();
                    CmtyModuleChildData childData = new CmtyModuleChildData();
                    childData.showTry = true;
                    childData.title = customRule.getModuleName();
                    childData.extraObj = totalRule;
                    childData.mItemClickListener = mItemClickListener;
                    childData.mItemTouchHelper = mItemTouchHelper;
                    childData.mLnkgRuleType = ruleType;
                    childData.mLnkgRuleId = ruleId;
                    // The sort id is looked up by interface id, rule type and rule id, the same
                    // key onFinishDrag saves under, so a saved drag order is applied here.
                    childData.mLnkgSortId = ruleSortHelper.getSortId(
                            mCmntyInterface.getId(), ruleType, ruleId);
                    // Disabled rules get muted colours and no last execution time; enabled rules
                    // get their colours in the type branch below.
                    if (!customRule.isEnable()) {
                        childData.iconColor = itemIconTintColor;
                        childData.textColor = itemDescColor;
                    } else {
                        childData.lastExeTime = customRule.getExecTimestamp();
                    }
                    // 定时器、总联动
                    if (ruleType == 2) {
                        // 定时器
                        childData.iconRid = R.drawable.lnkg_type_timer;
                        // Only enabled timer rules receive the timer colour; a disabled one keeps
                        // the muted colours set above.
                        if (customRule.isEnable()) {
                            childData.iconColor = ThemeManager.getColor(R.color.lnkg_timer);
                            childData.textColor = itemTitleColor;
                        }
                        // The menu is picked by enable state, so an enabled rule offers disable
                        // and a disabled one offers enable.
                        childData.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(
                                customRule.isEnable() ? mSwipeEnableBitSet : mSwipeDisableBitSet,
                                mSwipeMenuItemClickListener));
                        timerList.add(childData);
                    } else {
                        // 总联动
                        childData.iconRid = R.drawable.lnkg_type_custom;
                        if (customRule.isEnable()) {
                            childData.iconColor = ThemeManager.getColor(R.color.lnkg_custom);
                            childData.textColor = itemTitleColor;
                        }
                        childData.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(
                                customRule.isEnable() ? mSwipeEnableBitSet : mSwipeDisableBitSet,
                                mSwipeMenuItemClickListener));
                        customList.add(childData);
                    }

                } else if (totalRule instanceof LnkgTemplateRule) {
                    LnkgTemplateRule templateRule = (LnkgTemplateRule) totalRule;
                    int ruleType = templateRule.getRuleType();
                    CmtyModuleChildData childData = new CmtyModuleChildData();
                    childData.showTry = true;
                    childData.mItemClickListener = mItemClickListener;
                    childData.mItemTouchHelper = mItemTouchHelper;
                    childData.title = templateRule.getModuleName();
                    childData.extraObj = totalRule;
                    childData.mLnkgRuleType = ruleType;
                    childData.mLnkgRuleId = templateRule.getRuleId();
                    // ruleId was read from totalRule, which is the same object as templateRule, so
                    // the key matches the one used for custom rules.
                    childData.mLnkgSortId = ruleSortHelper.getSortId(
                            mCmntyInterface.getId(), ruleType, ruleId);
                    if (!templateRule.isEnable()) {
                        childData.iconColor = itemIconTintColor;
                        childData.textColor = itemDescColor;
                    } else {
                        childData.lastExeTime = templateRule.getExecTimestamp();
                    }
                    // Template rules also carry an icon path from the rule, alongside the icon
                    // colour.
                    childData.iconPath = templateRule.getPrimeIconPath();
                    // Type 0 goes to defence, 1 to environment and 3 to other; a template rule of
                    // any other type is built but added to no list, so it does not appear.
                    switch (ruleType) {
                        // 布防
                        case 0:
                            if (templateRule.isEnable()) {
                                childData.iconColor = ThemeManager.getColor(R.color.lnkg_defence);
                                childData.textColor = itemTitleColor;
                            }
                            childData.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(
                                    templateRule.isEnable() ? mSwipeEnableBitSet : mSwipeDisableBitSet,
                                    mSwipeMenuItemClickListener));
                            defenceList.add(childData);
                            break;
                        // 环境联动
                        case 1:
                            if (templateRule.isEnable()) {
                                childData.iconColor = ThemeManager.getColor(R.color.lnkg_environment);
                                childData.textColor = itemTitleColor;
                            }
                            childData.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(
                                    templateRule.isEnable() ? mSwipeEnableBitSet : mSwipeDisableBitSet,
                                    mSwipeMenuItemClickListener));
                            envList.add(childData);
                            break;
                        case 3:
                            if (templateRule.isEnable()) {
                                childData.iconColor = ThemeManager.getColor(R.color.lnkg_other);
                                childData.textColor = itemTitleColor;
                            }
                            childData.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(
                                    templateRule.isEnable() ? mSwipeEnableBitSet : mSwipeDisableBitSet,
                                    mSwipeMenuItemClickListener));
                            otherList.add(childData);
                            break;
                    }
                }
            }

            // 添加完成后进行排序
            if (!SysUtils.Arrays.isEmpty(customList)) {
                // Each list is sorted separately because drag order is saved per rule type and
                // each group holds one type.
                Collections.sort(customList, mItemSortComparator);
            }
            if (!SysUtils.Arrays.isEmpty(timerList)) {
                Collections.sort(timerList, mItemSortComparator);
            }
            if (!SysUtils.Arrays.isEmpty(defenceList)) {
                Collections.sort(defenceList, mItemSortComparator);
            }
            if (!SysUtils.Arrays.isEmpty(envList)) {
                Collections.sort(envList, mItemSortComparator);
            }
            if (!SysUtils.Arrays.isEmpty(otherList)) {
                Collections.sort(otherList, mItemSortComparator);
            }
        }

        // The locals are copied into the shared lists in one locked block, so the completion never
        // sees some groups from this pass and others from an earlier one.
        synchronized (mSyncLock) {
            mTempCustomChildList.clear();
            mTempCustomChildList.addAll(customList);

            mTempTimerChildList.clear();
            mTempTimerChildList.addAll(timerList);

            mTempDefenceChildList.clear();
            mTempDefenceChildList.addAll(defenceList);

            mTempEnvChildList.clear();
            mTempEnvChildList.addAll(envList);

            mTempOtherChildList.clear();
            mTempOtherChildList.addAll(otherList);
        }
    }

    /**
     * Each call starts a new background pass; several can be pending at once, each tracked in
     * mCurrentDisposables until it finishes or the page pauses.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The emitted string carries no data; it only signals that divideRuleList has finished.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                divideRuleList();
                e.onNext("");
                e.onComplete();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        mCurrentDisposables.add(d);
                    }

                    @Override
                    public void onComplete() {
                        // 将处理完成的 ID 移除
                        if (mCurrentDisposable != null) {
                            // The removal uses the disposable kept by SimpleSubscriber, so a
                            // completed pass leaves the tracking list.
                            mCurrentDisposables.remove(mCurrentDisposable);
                        }

                        // 页面已不处于可见状态
                        if (!isPageActive()) {
                            // The temp lists stay filled when the page is hidden; the next refresh
                            // rebuilds them anyway.
                            return;
                        }

                        // Held while the temp lists are attached and the adapter is updated, so a
                        // concurrent divideRuleList cannot clear them mid-update.
                        synchronized (mSyncLock) {
                            List<BaseHolderData> allList = new ArrayList<BaseHolderData>();
                            mModuleCustomData.setChildList(mTempCustomChildList);
                            // A group with no children is left out, so an empty category shows no
                            // header; with all five empty, allList is empty.
                            if (!mModuleCustomData.isChildEmpty()) {
                                allList.add(mModuleCustomData);
                            }
                            mModuleTimerData.setChildList(mTempTimerChildList);
                            if (!mModuleTimerData.isChildEmpty()) {
                                allList.add(mModuleTimerData);
                            }
                            mModuleDefenceData.setChildList(mTempDefenceChildList);
                            if (!mModuleDefenceData.isChildEmpty()) {
                                allList.add(mModuleDefenceData);
                            }
                            mModuleEnvData.setChildList(mTempEnvChildList);
                            if (!mModuleEnvData.isChildEmpty()) {
                                allList.add(mModuleEnvData);
                            }
                            mModuleOtherData.setChildList(mTempOtherChildList);
                            if (!mModuleOtherData.isChildEmpty()) {
                                allList.add(mModuleOtherData);
                            }

                            // Passes through the override above, which may drop the update or
                            // switch to the generator page.
                            updateListDatas(allList);
                            Log.Fragment.i("refresh rule list page.");
                        }
                    }
                });
    }

    /*************************************************************************************
     * ******************************* <b>Drag Listener</b> ********************************
     *************************************************************************************/
    @Override
    public void onSwiped(BaseHolderData holder) {
        // 主界面暂不处理滑动事件
    }

    /**
     * Called for each step of a drag; returning false blocks the move.
     */
    @Override
    public boolean onMove(int srcPosition, int targetPosition) {
        Log.Fragment.d("prepare drag item from %d to %d.", srcPosition, targetPosition);
        BaseHolderData srcHolder = mRecyclerAdapter.getItemData(srcPosition);
        BaseHolderData targetHolder = mRecyclerAdapter.getItemData(targetPosition);
        // A move is allowed only between two child items of the same rule type, so a rule cannot
        // leave its group or land on a header.
        if (srcHolder instanceof CmtyModuleChildData && targetHolder instanceof CmtyModuleChildData
                && ((CmtyModuleChildData) srcHolder).mLnkgRuleType == ((CmtyModuleChildData) targetHolder).mLnkgRuleType) {
            // 记录实际的规则 ID
            int srcRuleId = ((CmtyModuleChildData) srcHolder).mLnkgRuleId;
            int targetRuleId = ((CmtyModuleChildData) targetHolder).mLnkgRuleId;
            int ruleType = ((CmtyModuleChildData) srcHolder).mLnkgRuleType;
            Log.Fragment.i("start drag item from %d to %d, rule id form %d to %d.", srcPosition,
                    targetPosition, srcRuleId, targetRuleId);
            // Remembering the type tells onFinishDrag which rules to collect; the two rule ids
            // above are only logged.
            mDragRuleType = ruleType;
            return true;
        }
        // Headers, other item kinds and rules of a different type refuse the move and leave
        // mDragRuleType unchanged.
        return false;
    }

    /**
     * Saves the new order once the drag ends; the MAX_VALUE sentinel means no accepted move
     * happened, so nothing is written.
     */
    @Override
    public void onFinishDrag() {
        Log.Fragment.w("finish drag item.");
        if (mDragRuleType == Integer.MAX_VALUE) {
            return;
        }

        // Walks every adapter row in display order and keeps the ids of children with the dragged
        // type, so ruleIds is the new order of that type.
        List<Integer> ruleIds = new ArrayList<>();
        int allItemCount = mRecyclerAdapter.getItemCount();
        for (int i = 0; i < allItemCount; i++) {
            BaseHolderData holderData = mRecyclerAdapter.getItemData(i);
            if (holderData instanceof CmtyModuleChildData
                    && ((CmtyModuleChildData) holderData).mLnkgRuleType == mDragRuleType) {
                ruleIds.add(((CmtyModuleChildData) holderData).mLnkgRuleId);
            }
        }
        Log.Fragment.w("finish item rule sort, ruleType = %d, ruleIds = %s.", mDragRuleType, ruleIds);
        // 更新排序列表
        LnkgRuleSortHelper.getHelper().updateSortList(
                mCmntyInterface.getId(), mDragRuleType, ruleIds);
        // Reset so that a later drag with no accepted move does not save again.
        mDragRuleType = Integer.MAX_VALUE;
    }

    /*************************************************************************************
     * ********************************* <b>Kit Events</b> *******************************
     *************************************************************************************/
    @Override
    public void onKitEventReceived(int eventId, int handle, int errId) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errId);
        // 501 and 502 first recheck whether any rule remains and switch to the generator page if
        // none; 707 and 708 always refresh.
        switch (eventId) {
            case 501:
            case 502:
                if(!mCmntyInterface.hasLnkgRule()) {
                    LnkgShareData.sLnkgPageGenerator.generateLnkgPage(false);
                } else {
                    // The refresh picks up changes from enabling, disabling or deleting through
                    // the swipe menu, which do not refresh the list themselves.
                    refreshPageUi();
                }
                break;
            case 707:
            case 708:
                refreshPageUi();
                break;
        }
    }
}
