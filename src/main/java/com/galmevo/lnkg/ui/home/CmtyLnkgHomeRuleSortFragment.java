/*
 * Shows a community's linkage rules in five tabs (custom, timer, defence, environment, other) and
 * lets the user reorder each tab by dragging. setDevListTab builds one drag adapter, one
 * RuleItemDragListener and one page per tab. refreshPageUi then fetches the rules, splits them by
 * class and rule type, and sorts each group by its stored sortId. Each page and its listener get
 * the sorted group. Drags swap entries in the listener's list, and the complete button writes each
 * list's rule-id order back through LnkgRuleSortHelper. The adapters and listeners are created in
 * initView, so they must exist before refreshPageUi or a button click uses them.
 */
package com.galmevo.lnkg.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.data.ListEmptyData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.theme.CmntyThemeProvider;
import com.galmevo.community.ui.helper.UI60Helper;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgRuleBase;
import com.galmevo.lnkg.parse.LnkgTemplateRule;
import com.galmevo.lnkg.ui.helper.LnkgRuleSortHelper;
import com.galmevo.lnkg.ui.home.data.LnkgHomeRuleSortData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.OnItemDragListener;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleDragAdapter;
import com.galmevo.view.text.MediumBoldTextView;
import com.galmevo.view.vpager.MyPagerData;
import com.galmevo.view.vpager.SimpleViewPagerAdapter;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 联动规则排序页面
 *
 */
public class CmtyLnkgHomeRuleSortFragment extends BaseFragment {
    private MediumBoldTextView mTxtComplete;
    private TabLayout mTableLayout;
    private ViewPager mViewPager;
    private ImageView  mImgVBack;

    /**
     * Used only as the initial capacity of the page list, matching the five pages added in
     * setDevListTab.
     */
    private static final int RULE_LIST_TYPE = 5;

    private static final String KEY_PAGER_TYPE = "k.pager.type";

    /** 打开规则排序页面 */
    public static void showThisPage(Context context, int pagerType) {
        Bundle bd = new Bundle();
        bd.putInt(KEY_PAGER_TYPE, pagerType);
        bd.putBoolean("bf.k.st", false);
        // Opens this fragment inside SimpleActivity, with the bundle as its extras.
        SimpleActivity.startFragment(context, CmtyLnkgHomeRuleSortFragment.class, bd);
    }

    /** 当前页面 */
    private int            mPagerType;
    private LnkgRuleSortHelper mRuleSortHelper;
    /**
     * A single placeholder item, shared by every page that ends up with no rules.
     */
    private List<ListEmptyData> mEmptyDatas = new ArrayList<>(1);
    /** 联动规则数据接口 */
    private LnkgCmntyInterface mLnkgCmntyInterface;
    private CmntyInterface mCmntyInterface;
    /** 自定义规则相关变量 */
    private MyPagerData mPageRuleCustom;
    private RuleItemDragListener mDragCustomListener;
    private SimpleDragAdapter mDragCustomAdapter;
    /** 定时规则相关变量 */
    private MyPagerData mPageRuleTimer;
    private RuleItemDragListener mDragTimerListener;
    private SimpleDragAdapter mDragTimerAdapter;
    /** 安防规则相关变量 */
    private MyPagerData mPageRuleDefence;
    private RuleItemDragListener mDragDefenceListener;
    private SimpleDragAdapter mDragDefenceAdapter;
    /** 环境规则相关变量 */
    private MyPagerData mPageRuleEnv;
    private RuleItemDragListener mDragEnvListener;
    private SimpleDragAdapter mDragEnvAdapter;
    /** 其他规则相关变量 */
    private MyPagerData mPageRuleOther;
    private RuleItemDragListener mDragOtherListener;
    private SimpleDragAdapter mDragOtherAdapter;

    @Override
    protected void initField() {
        // Bundle.getInt returns 0 when the key is missing, so the custom tab is selected by
        // default.
        mPagerType = mExtra.getInt(KEY_PAGER_TYPE);
        mRuleSortHelper = LnkgRuleSortHelper.getHelper();

        // The second argument is the fallback colour handed to the theme manager; the result
        // becomes the placeholder's background.
        int emptyBg = UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_bg_device, 0x66000000);
        mEmptyDatas.add(new ListEmptyData().setEmptyData(
                R.string.common_empty_list, R.drawable.fmwk_img_list_empty, emptyBg));
    }

    @Override
    protected boolean initDatas() {
        // Returns true only when both interfaces were obtained; otherwise the fields stay null,
        // and refreshPageUi and saveSortResults dereference them.
        LnkgCmntyInterface lnkgCmtyIntfc = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        if (lnkgCmtyIntfc != null) {
            mLnkgCmntyInterface = lnkgCmtyIntfc;
        }
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyInterface cmntyIntfc = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
            if (cmntyIntfc != null) {
                mCmntyInterface = cmntyIntfc;
            }
        }
        return mLnkgCmntyInterface != null && mCmntyInterface != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.lnkg_fragment_home_rule_sort);
    }

    @Override
    protected void initView() {
        mTxtComplete = (MediumBoldTextView) findViewById(R.id.tv_rule_complete);
        mTableLayout = (TabLayout) findViewById(R.id.tablayout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mImgVBack = (ImageView) findViewById(R.id.img_rule_back);
        setOnClickListener(mTxtComplete, mImgVBack);
        setDevListTab(mTableLayout);
    }

    /**
     * The five pages are built the same way. Long-press dragging and swiping are disabled on each
     * adapter, so a drag can only be started through the ItemTouchHelper that refreshPageUi stores
     * in each item. The order of pagers.add here fixes the tab index used by mPagerType.
     */
    private void setDevListTab(TabLayout tabLayout) {
        List<MyPagerData> pagers = new ArrayList<>(RULE_LIST_TYPE);
        mDragCustomListener = new RuleItemDragListener();
        mDragCustomAdapter = SimpleAdapterHelper.dragAdapter();
        mDragCustomAdapter.setLongPressDragEnabled(false);
        mDragCustomAdapter.setItemSwipeEnable(false);
        mDragCustomAdapter.setItemDragListener(mDragCustomListener);
        mPageRuleCustom = new MyPagerData(getStringSafely(R.string.lnkg_custom), new LinearLayoutManager(getContext()));
        mPageRuleCustom.setAdapter(mDragCustomAdapter);
        pagers.add(mPageRuleCustom);

        mDragTimerListener = new RuleItemDragListener();
        mDragTimerAdapter = SimpleAdapterHelper.dragAdapter();
        mDragTimerAdapter.setLongPressDragEnabled(false);
        mDragTimerAdapter.setItemSwipeEnable(false);
        mDragTimerAdapter.setItemDragListener(mDragTimerListener);
        mPageRuleTimer = new MyPagerData(getStringSafely(R.string.lnkg_timer), new LinearLayoutManager(getContext()));
        mPageRuleTimer.setAdapter(mDragTimerAdapter);
        pagers.add(mPageRuleTimer);

        mDragDefenceListener = new RuleItemDragListener();
        mDragDefenceAdapter = SimpleAdapterHelper.dragAdapter();
        mDragDefenceAdapter.setLongPressDragEnabled(false);
        mDragDefenceAdapter.setItemSwipeEnable(false);
        mDragDefenceAdapter.setItemDragListener(mDragDefenceListener);
        mPageRuleDefence = new MyPagerData(getStringSafely(R.string.lnkg_defence), new LinearLayoutManager(getContext()));
        mPageRuleDefence.setAdapter(mDragDefenceAdapter);
        pagers.add(mPageRuleDefence);

        mDragEnvListener = new RuleItemDragListener();
        mDragEnvAdapter = SimpleAdapterHelper.dragAdapter();
        mDragEnvAdapter.setLongPressDragEnabled(false);
        mDragEnvAdapter.setItemSwipeEnable(false);
        mDragEnvAdapter.setItemDragListener(mDragEnvListener);
        mPageRuleEnv = new MyPagerData(getStringSafely(R.string.lnkg_environment), new LinearLayoutManager(getContext()));
        mPageRuleEnv.setAdapter(mDragEnvAdapter);
        pagers.add(mPageRuleEnv);

        mDragOtherListener = new RuleItemDragListener();
        mDragOtherAdapter = SimpleAdapterHelper.dragAdapter();
        mDragOtherAdapter.setLongPressDragEnabled(false);
        mDragOtherAdapter.setItemSwipeEnable(false);
        mDragOtherAdapter.setItemDragListener(mDragOtherListener);
        mPageRuleOther = new MyPagerData(getStringSafely(R.string.lnkg_other), new LinearLayoutManager(getContext()));
        mPageRuleOther.setAdapter(mDragOtherAdapter);
        pagers.add(mPageRuleOther);

        mViewPager.setAdapter(new SimpleViewPagerAdapter<>(pagers));
        // With the limit equal to the page count, all five pages are kept alive while the user
        // switches tabs.
        mViewPager.setOffscreenPageLimit(pagers.size());
        mTableLayout.setupWithViewPager(mViewPager);
        // Runs after the adapter and tabs are set up, so the requested tab is selected.
        mViewPager.setCurrentItem(mPagerType);

        // The TabLayout's first child is the strip that holds the tab views; the dividers are
        // drawn between tabs only.
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        tabStrip.setDividerPadding(SysUtils.Dimen.dp2px(27.0F));
        tabStrip.setDividerDrawable(ContextCompat.getDrawable(getContext(),
                CmntyThemeProvider.getProvider().getHomeTabDividerBg()));
        UI60Helper.setTabTxtWeight(tabLayout);
        tabLayout.setPadding(SysUtils.Dimen.dp2px(8.0F), SysUtils.Dimen.dp2px(4.0F), 0, 0);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (mTxtComplete == v) {
            // Each group id equals the rule type that refreshPageUi used to fill that list: 4
            // custom, 2 timer, 1 environment, 0 defence, 3 other. The same value keys getSortId,
            // so a saved order is read back for the same group. All five lists are saved, whether
            // or not they were dragged.
            saveSortResults(mDragCustomListener.mRuleItems, 4);
            saveSortResults(mDragTimerListener.mRuleItems, 2);
            saveSortResults(mDragEnvListener.mRuleItems, 1);
            saveSortResults(mDragDefenceListener.mRuleItems, 0);
            saveSortResults(mDragOtherListener.mRuleItems, 3);
            finish();
        } else
        if (mImgVBack == v) {
            finish();
        }
    }

    /**
     * 保存排序结果
     *
     * @param ruleItems 规则数据
     * @param groupId 规则类型
     */
    private void saveSortResults(List<LnkgHomeRuleSortData> ruleItems, int groupId) {
        // A page that never received rules is skipped, so no order is written for that group.
        if (SysUtils.Arrays.isEmpty(ruleItems)) {
            return;
        }
        // The list position becomes the saved order: for example, items with rule ids 12, 5, 9 in
        // that order send [12, 5, 9].
        List<Integer> ruleIds = new ArrayList<>();
        for (LnkgHomeRuleSortData sortData : ruleItems) {
            ruleIds.add(sortData.ruleId);
        }
        mRuleSortHelper.updateSortList(mCmntyInterface.getId(), groupId, ruleIds);
    }

    /**
     * 检查各类型的排序列表是否都为空，只有都为空时才刷新页面
     *
     * @return 全部排序列表都空时返回true，否则返回false
     */
    private boolean checkDataEmpty() {
        // Returns true only while all five listener lists are empty, which holds before the first
        // load. After rules are loaded, later refreshes are ignored, so a reorder in progress is
        // not overwritten by fresh data.
        if (!SysUtils.Arrays.isEmpty(mDragCustomListener.mRuleItems)) {
            return false;
        }
        if (!SysUtils.Arrays.isEmpty(mDragTimerListener.mRuleItems)) {
            return false;
        }
        if (!SysUtils.Arrays.isEmpty(mDragEnvListener.mRuleItems)) {
            return false;
        }
        if (!SysUtils.Arrays.isEmpty(mDragDefenceListener.mRuleItems)) {
            return false;
        }
        if (!SysUtils.Arrays.isEmpty(mDragOtherListener.mRuleItems)) {
            return false;
        }
        return true;
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        if (!checkDataEmpty()) {
            Log.Fragment.e("check data is not empty, ignore refresh ui.");
            return;
        }

        List<LnkgHomeRuleSortData> customItems = new LinkedList<>();
        List<LnkgHomeRuleSortData> timerItems = new LinkedList<>();
        List<LnkgHomeRuleSortData> defenceItems = new LinkedList<>();
        List<LnkgHomeRuleSortData> envItems = new LinkedList<>();
        List<LnkgHomeRuleSortData> otherItems = new LinkedList<>();

        // When no rules come back, no page is updated at all, and the empty placeholder is not set
        // either.
        List<LnkgRuleBase> lnkgRuleBases = mLnkgCmntyInterface.getLnkgRules();
        if (!SysUtils.Arrays.isEmpty(lnkgRuleBases)) {
            LnkgHomeRuleSortData sortData;
            for (LnkgRuleBase lnkgRuleBase : lnkgRuleBases) {
                if (lnkgRuleBase instanceof LnkgCustomRule) {
                    LnkgCustomRule lnkgCustomRule = (LnkgCustomRule) lnkgRuleBase;
                    sortData = new LnkgHomeRuleSortData();
                    sortData.execTime = lnkgCustomRule.getExecTimestamp();
                    sortData.ruleName = lnkgCustomRule.getModuleName();
                    sortData.enable = lnkgCustomRule.isEnable();
                    sortData.ruleId = lnkgCustomRule.getRuleId();
                    sortData.extraObj = lnkgCustomRule;
                    int ruleType = lnkgCustomRule.getRuleType();
                    // Looked up by community id, rule type and rule id: the same community id and
                    // type (as group id) that saveSortResults writes under.
                    sortData.sortId = mRuleSortHelper.getSortId(mCmntyInterface.getId(), ruleType, lnkgCustomRule.getRuleId());
                    // Only custom rules of type 4 or 2 are kept. Other types fall through the
                    // switch and are dropped, as are objects that are neither custom nor template
                    // rules.
                    switch (ruleType) {
                        // 自定义规则
                        case 4:
                            sortData.bgColor = R.color.lnkg_rule_bg_custom;
                            sortData.shadowColor = R.color.lnkg_shadow_custom;
                            // The item carries its tab's ItemTouchHelper so that its view can
                            // start a drag, since long-press dragging is off.
                            sortData.mItemTouchHelper = mDragCustomAdapter.getItemTouchHelper();
                            customItems.add(sortData);
                            break;
                        // 定时规则
                        case 2:
                            sortData.bgColor = R.color.lnkg_rule_bg_timer;
                            sortData.shadowColor = R.color.lnkg_shadow_timer;
                            sortData.mItemTouchHelper = mDragTimerAdapter.getItemTouchHelper();
                            timerItems.add(sortData);
                            break;
                    }

                } else if (lnkgRuleBase instanceof LnkgTemplateRule) {
                    LnkgTemplateRule lnkgTemplateRule = (LnkgTemplateRule) lnkgRuleBase;
                    sortData = new LnkgHomeRuleSortData();
                    sortData.execTime = lnkgTemplateRule.getExecTimestamp();
                    sortData.ruleName = lnkgTemplateRule.getModuleName();
                    sortData.enable = lnkgTemplateRule.isEnable();
                    sortData.ruleId = lnkgTemplateRule.getRuleId();
                    sortData.extraObj = lnkgTemplateRule;
                    int ruleType = lnkgTemplateRule.getRuleType();
                    sortData.sortId = mRuleSortHelper.getSortId(mCmntyInterface.getId(), ruleType, lnkgTemplateRule.getRuleId());
                    // Template rules of types 0, 1 and 3 go to the defence, environment and other
                    // tabs; any other type is dropped.
                    switch (ruleType) {
                        // 安防规则
                        case 0:
                            sortData.bgColor = R.color.lnkg_module_bg_defence;
                            sortData.shadowColor = R.color.lnkg_shadow_defence;
                            sortData.mItemTouchHelper = mDragDefenceAdapter.getItemTouchHelper();
                            defenceItems.add(sortData);
                            break;
                        // 环境规则
                        case 1:
                            sortData.bgColor = R.color.lnkg_module_bg_env;
                            sortData.shadowColor = R.color.lnkg_shadow_env;
                            sortData.mItemTouchHelper = mDragEnvAdapter.getItemTouchHelper();
                            envItems.add(sortData);
                            break;
                        // 其他规则
                        case 3:
                            sortData.bgColor = R.color.lnkg_module_bg_other;
                            sortData.shadowColor = R.color.lnkg_shadow_other;
                            sortData.mItemTouchHelper = mDragOtherAdapter.getItemTouchHelper();
                            otherItems.add(sortData);
                            break;
                    }
                }
            }
            updatePagerData(mPageRuleCustom, mDragCustomListener, customItems);
            updatePagerData(mPageRuleTimer, mDragTimerListener, timerItems);
            updatePagerData(mPageRuleEnv, mDragEnvListener, envItems);
            updatePagerData(mPageRuleDefence, mDragDefenceListener, defenceItems);
            updatePagerData(mPageRuleOther, mDragOtherListener, otherItems);
        }
    }

    private void updatePagerData(MyPagerData mPagerData,
                                 RuleItemDragListener dragListener,
                                 List<LnkgHomeRuleSortData> dataList) {
        if (!SysUtils.Arrays.isEmpty(dataList)) {
            // Sorts in ascending sortId order. Collections.sort is stable, so rules with equal
            // sortIds keep the order they had in getLnkgRules.
            Collections.sort(dataList, mRuleSortComparator);
            // The listener gets its own copy of the sorted list, so drag swaps change that copy
            // and not the list handed to the page.
            dragListener.updateRuleItems(dataList);
            mPagerData.setPagerDatas(dataList);

        } else {
            // The listener is not updated here, so its list keeps its earlier value and this group
            // is not saved.
            mPagerData.setPagerDatas(mEmptyDatas);
        }
    }

    private Comparator<LnkgHomeRuleSortData> mRuleSortComparator = new Comparator<LnkgHomeRuleSortData>() {
        @Override
        public int compare(LnkgHomeRuleSortData o1, LnkgHomeRuleSortData o2) {
            // For example, sortIds 3 and 7 give -4, so the item with 3 comes first.
            return o1.sortId - o2.sortId;
        }
    };

    /**
     * 规则拖动排序事件监听类
     */
    private class RuleItemDragListener implements OnItemDragListener {

        /**
         * Stays null until the page first receives rules; it is the list that saveSortResults
         * reads when saving.
         */
        private List<LnkgHomeRuleSortData> mRuleItems = null;

        /**
         * Copies into a new ArrayList, so later swaps don't touch the caller's LinkedList and
         * indexed swaps are cheap.
         */
        private void updateRuleItems(@NonNull List<LnkgHomeRuleSortData> ruleItems) {
            mRuleItems = new ArrayList<>(ruleItems);
        }

        @Override
        public boolean onMove(int srcPosition, int targetPosition) {
            // Returning false rejects the move before any rules are loaded or when srcPosition is
            // outside the list. Each call swaps just two entries: for example, [A, B, C] with
            // onMove(0, 1) becomes [B, A, C].
            if (mRuleItems != null
                    && srcPosition >= 0 && srcPosition < mRuleItems.size()) {
                Collections.swap(mRuleItems, srcPosition, targetPosition);
                Log.Fragment.d("move sort item, srcPosition[%d]->: targetPosition[%d]", srcPosition, targetPosition);
                return true;
            }
            return false;
        }

        @Override
        public void onSwiped(BaseHolderData baseHolderData) {}
    }
}
