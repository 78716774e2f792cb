/*
 * Shows the community's linkage rules in five tabbed pages and lets the user run, enable or
 * disable, edit and delete them. refreshPageUi reads every rule from the linkage interface on a
 * new thread, filters them by class (custom or template) and rule type into one list per page,
 * sorts each list by the user's sort id and hands it to that page's MyPagerData on the main
 * thread. Row taps, checkbox taps and dialog actions go through mCmdHandler into sendCmd, whose
 * Boolean-or-not payload picks enable or execute. Kit events registered in onCompatResume and
 * dropped in onCompatPause trigger refreshes, and a full refresh first needs initDatas to find
 * both interfaces.
 */
package com.galmevo.lnkg.ui.home;

import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.data.ListEmptyData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.theme.CmntyThemeProvider;
import com.galmevo.community.ui.helper.UI60Helper;
import com.galmevo.community.ui.home.CmtyHomeListItemData;
import com.galmevo.community.ui.home.CmtyHomeUpdateStrategy;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgRuleBase;
import com.galmevo.lnkg.parse.LnkgTemplateRule;
import com.galmevo.lnkg.ui.CmtyLnkgNormalModifyFragment;
import com.galmevo.lnkg.ui.CmtyLnkgTimerModifyFragment;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.lnkg.ui.helper.LnkgRuleSortHelper;
import com.galmevo.lnkg.ui.home.data.LnkgHomeRuleData;
import com.galmevo.lnkg.ui.module.CmtyModuleTriggerFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.impl.IItemLongClickListener;
import com.galmevo.view.vpager.MyPagerData;
import com.galmevo.view.vpager.SimpleViewPagerAdapter;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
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
 * 首页联动规则列表处理
 */
public class CmtyLnkgHomeRuleListFragment extends BaseFragment implements KitEventHandler {

    /**
     * Page indices, in the same order the pages are added in setDevListTab, so they serve both as
     * ViewPager positions given to mUpdateStrategy and as the type tag that onNext switches on;
     * reordering the tabs means changing these together.
     */
    private static final int TYPE_RULE_CUSTOM = 0;
    private static final int TYPE_RULE_TIMER = 1;
    private static final int TYPE_RULE_DEFENCE = 2;
    private static final int TYPE_RULE_ENV = 3;
    private static final int TYPE_RULE_OTHER = 4;

    /**
     * Milliseconds the v_top_click dark overlay stays visible after a row tap.
     */
    private static final int RULE_CLICK_DARK_DELAY_TIME = 200;

    // 刷新计数
    private static final int COUNT_RULE_REFRESH = 3;
    // 规则页面数量，5个页面item
    private static final int RULE_LIST_TYPE = 5;

    /**
     * Subscription of the latest refresh run, stored in onSubscribe; it is disposed when a new
     * refresh starts or the page pauses, so only the newest run can deliver lists.
     */
    private Disposable mCurrentDisposable = null;
    /**
     * Decides per page whether a refresh rebuilds it; it is told the visible page by the pager
     * listener and onCompatResume, and updateFinish is called when a run completes.
     */
    private CmtyHomeUpdateStrategy mUpdateStrategy = null;

    private TabLayout mTableLayout;
    private ViewPager mViewPager;
    protected ImageView mImgVLite;
    private ImageView mImgVSort;
    private ImageView mImgVAdd;
    private MyPagerData mPageRuleCustom;
    private MyPagerData mPageRuleTimer;
    private MyPagerData mPageRuleDefence;
    private MyPagerData mPageRuleEnv;
    private MyPagerData mPageRuleOther;
    private LnkgRuleSortHelper mRuleSortHelper;
    private LnkgCmntyInterface mLnkgCmntyInterface;
    private CmntyInterface mCmntyInterface;
    private int mColorEmpty;

    /**
     * doAction forwards the rule id and payload to sendCmd, where a Boolean payload means
     * enable/disable and anything else means execute; doRefresh does a full refresh, which
     * re-checks the interfaces first.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        protected void doAction(int cmd, boolean end, Object object) {
            sendCmd(cmd, object);
        }

        @Override
        protected void doRefresh() {
            refreshPageUi(true);
        }
    };

    /**
     * Ascending by sortId; if either item is not a LnkgHomeRuleData (such as the empty-list
     * placeholder) the pair counts as equal. Example: sortIds 3 and 1 give 3 - 1 = 2, so the row
     * with 1 comes first.
     */
    private Comparator<BaseHolderData> mRuleComparator = new Comparator<BaseHolderData>() {
        @Override
        public int compare(BaseHolderData lhsData, BaseHolderData rhsData) {
            // 正序排列
            if (lhsData instanceof LnkgHomeRuleData && rhsData instanceof LnkgHomeRuleData) {
                return ((LnkgHomeRuleData) lhsData).sortId - ((LnkgHomeRuleData) rhsData).sortId;
            }
            return 0;
        }
    };

    private IItemClickListener<LnkgHomeRuleData> mItemClickListener = new IItemClickListener<LnkgHomeRuleData>() {
        @Override
        public void onItemClick(View v, LnkgHomeRuleData bean) {
            // A disabled rule ignores taps completely: no overlay, no statistic, no command.
            if (!bean.enable) {
                return;
            }
            if (!(bean.extraObj instanceof LnkgRuleBase)) {
                return;
            }

            // 点击时添加暗化遮罩
            final View vTopClick = v.findViewById(R.id.v_top_click);
            // The overlay view is captured as final so the delayed Runnable can hide it again
            // after RULE_CLICK_DARK_DELAY_TIME.
            if (vTopClick != null) {
                vTopClick.setVisibility(View.VISIBLE);
                postDelay(new Runnable() {
                    @Override
                    public void run() {
                        vTopClick.setVisibility(View.GONE);
                    }
                }, RULE_CLICK_DARK_DELAY_TIME);
            }

            LnkgRuleBase ruleBase = (LnkgRuleBase) bean.extraObj;

            // 执行规则事件统计
            UserAnalysisAgent.Click.linkageExec(getContext());

            // Only a rule with execution devices is sent for execution, with a null payload so
            // sendCmd takes the execute branch; otherwise a failure tip is shown and nothing is
            // sent.
            if (ruleBase.hasExecDevices()) {
                // 发送命令执行
                mCmdHandler.onHappened(ruleBase.getRuleId(), null);

                // 提示信息
                CommSoundHelper.getInstance().playSound(1);
            } else {
                showAlert(ThemeManager.getString(R.string.lnkg_try_fail_tips));
            }
        }
    };

    private IItemLongClickListener<LnkgHomeRuleData> mItemLongClickListener = new IItemLongClickListener<LnkgHomeRuleData>() {
        @Override
        public boolean onItemLongClick(View v, LnkgHomeRuleData bean) {
            // Returning false leaves the long press unconsumed when the row carries no rule.
            if (!(bean.extraObj instanceof LnkgRuleBase)) {
                return false;
            }

            LnkgRuleBase ruleBase = (LnkgRuleBase) bean.extraObj;
            showEditDialog(ruleBase);
            return true;
        }
    };

    private IItemClickListener<LnkgHomeRuleData> mCheckClickListener = new IItemClickListener<LnkgHomeRuleData>() {
        @Override
        public void onItemClick(View v, LnkgHomeRuleData bean) {
            CommSoundHelper.getInstance().playSound(1);

            // Without permission the bean is left unchanged and notifyDataChanged rebinds the row
            // from it, so the checkbox goes back to its earlier state.
            if (!PermissionManager.checkPermission("cmty_linkage_rule_enabled")) {
                bean.notifyDataChanged();
                return;
            }

            if (bean.extraObj instanceof LnkgRuleBase) {
                LnkgRuleBase ruleBase = (LnkgRuleBase) bean.extraObj;
                boolean checked = false;
                // checked stays false when the view is not a CheckBox, so such a tap would send a
                // disable.
                if (v instanceof CheckBox) {
                    checked = ((CheckBox) v).isChecked();
                }

                // 设置单个规则是否启用
                mCmdHandler.onHappened(ruleBase.getRuleId(), checked);
                // The row takes the new state right away; sendCmd only shows a toast on a non-zero
                // result and does not touch the bean, so the row keeps this state until a later
                // refresh rebuilds it from the rule.
                bean.enable = checked;
                bean.notifyDataChanged();
            }
        }
    };

    @Override
    protected void initField() {
        setImmerseTitle(true);
        // Background color of the empty-list placeholder, with 0x66000000 passed as the fallback
        // value.
        mColorEmpty = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_bg_device,
                0x66000000);
        // Shared helper that supplies each row's sortId in the handle*PagerData methods.
        mRuleSortHelper = LnkgRuleSortHelper.getHelper();

        // 页面刷新策略
        mUpdateStrategy = new CmtyHomeUpdateStrategy(0,
                COUNT_RULE_REFRESH);
    }

    /**
     * Keeps the earlier interface references when the factories now return null, and takes mHandle
     * from the community interface, which onCompatResume uses to register events. Returns true
     * only when both interfaces are set.
     */
    @Override
    protected boolean initDatas() {
        LnkgCmntyInterface lnkgCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        if (lnkgCmntyInterface != null) {
            mLnkgCmntyInterface = lnkgCmntyInterface;
        }

        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyInterface cmntyInterface = ((CmntyApiFactory)UiShareData.sApiFactory).getCmntyInterface();
            if (cmntyInterface != null) {
                mCmntyInterface = cmntyInterface;
                mHandle = cmntyInterface.getHandle();
            }
        }

        return !(mLnkgCmntyInterface == null || mCmntyInterface == null);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.lnkg_fragment_home_rule_list);
    }

    @Override
    protected void initView() {
        mImgVSort = (ImageView) findViewById(R.id.imgv_rule_sort);
        mImgVAdd = (ImageView) findViewById(R.id.img_rule_add);
        mImgVLite = (ImageView) findViewById(R.id.img_lnkg_lite);
        mTableLayout = (TabLayout) findViewById(R.id.tablayout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        // Lite入口默认隐藏
        mImgVLite.setVisibility(View.GONE);
        // One click listener set for the three header images; baseViewOnClickListerCallBack tells
        // them apart by identity.
        setOnClickListener(mImgVSort, mImgVAdd, mImgVLite);
        setDevListTab(mTableLayout);
    }

    /**
     * 联动规则列表tab初始化
     */
    private void setDevListTab(TabLayout tabLayout) {
        // Capacity RULE_LIST_TYPE, which matches the five pages added below.
        List<MyPagerData> cmtyPageDatas = new ArrayList<>(RULE_LIST_TYPE);

        // 自定义
        mPageRuleCustom = new MyPagerData(getStringSafely(R.string.lnkg_custom), new LinearLayoutManager(getContext()));
        cmtyPageDatas.add(mPageRuleCustom);

        // 定时
        mPageRuleTimer = new MyPagerData(getStringSafely(R.string.lnkg_timer), new LinearLayoutManager(getContext()));
        cmtyPageDatas.add(mPageRuleTimer);

        // 防区
        mPageRuleDefence = new MyPagerData(getStringSafely(R.string.lnkg_defence), new LinearLayoutManager(getContext()));
        cmtyPageDatas.add(mPageRuleDefence);

        // 环境
        mPageRuleEnv = new MyPagerData(getStringSafely(R.string.lnkg_environment), new LinearLayoutManager(getContext()));
        cmtyPageDatas.add(mPageRuleEnv);

        // 其他
        mPageRuleOther = new MyPagerData(getStringSafely(R.string.lnkg_other), new LinearLayoutManager(getContext()));
        cmtyPageDatas.add(mPageRuleOther);

        // 分页适配器
        SimpleViewPagerAdapter<MyPagerData> pageAdapter = new SimpleViewPagerAdapter<>(cmtyPageDatas);
        mViewPager.setAdapter(pageAdapter);
        // A limit equal to the page count keeps all five pages alive while swiping, so pages that
        // are not shown still hold the lists delivered to them.
        mViewPager.setOffscreenPageLimit(cmtyPageDatas.size());
        mTableLayout.setupWithViewPager(mViewPager);

        // 页面变化处理
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps the strategy's current page in sync with the selected tab; the sort button
                // also reads it to open the matching sort page.
                mUpdateStrategy.setCurPagerType(position);
            }
        });

        // The TabLayout's first child is the LinearLayout strip that holds the tab views; dividers
        // go between tabs only, inset 16dp top and bottom.
        LinearLayout vTabLayout = (LinearLayout)tabLayout.getChildAt(0);
        vTabLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        vTabLayout.setDividerPadding(SysUtils.Dimen.dp2px(16));
        vTabLayout.setDividerDrawable(ContextCompat.getDrawable(getContext(), CmntyThemeProvider.getProvider().getHomeTabDividerBg()));

        UI60Helper.setTabTxtWeight(tabLayout);
        tabLayout.setPadding(SysUtils.Dimen.dp2px(8), 0, 0, 0);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // The sort page receives the index of the visible tab, which follows the TYPE_RULE_*
        // order.
        if (v == mImgVSort) {
            // 进入排序页面
            CmtyLnkgHomeRuleSortFragment.showThisPage(getContext(), mUpdateStrategy.getCurPagerType());
        } else if (v == mImgVAdd) {
            // 跳转到创建页
            CmtyLnkgHomeCreateListFragment.showThisPage(this);
        }
    }

    @Override
    public void onCompatResume() {
        // Syncs the strategy with the visible tab before the base resume runs.
        mUpdateStrategy.setCurPagerType(mViewPager.getCurrentItem());
        super.onCompatResume();

        // 注册关注事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 500, 699);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 700, 799);

        // 没有联动规则时，生成联动页面
        if (!mLnkgCmntyInterface.hasLnkgRule()) {
            LnkgShareData.sLnkgPageGenerator.generateLnkgPage(false);
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();

        // 反注册事件
        ShareData.sKitEventDispatcher.unRegisterEvent(this);

        // 释放在更新
        if (mCurrentDisposable != null && !mCurrentDisposable.isDisposed()) {
            mCurrentDisposable.dispose();
            mCurrentDisposable = null;
        }
    }

    @Override
    protected void refreshPageUi(boolean isFullRefresh) {
        // A full refresh re-runs initDatas to pick up interfaces that may have changed; when
        // either is missing, the base refresh is skipped as well.
        if (isFullRefresh) {
            if (!initDatas()) {
                return;
            }
        }
        super.refreshPageUi(isFullRefresh);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // 取消未结束的刷新任务
        if (mCurrentDisposable != null && !mCurrentDisposable.isDisposed()) {
            mCurrentDisposable.dispose();
            Log.Fragment.w("unsubscribe last Refresh Subscription !!!!");
        }

        Observable.create(new ObservableOnSubscribe<CmtyHomeListItemData>() {
            @Override
            public void subscribe(ObservableEmitter<CmtyHomeListItemData> emitter) throws Exception {
                // One list is cleared and refilled for each page and wrapped in each emitted
                // CmtyHomeListItemData.
                List<BaseHolderData> datas = new LinkedList<>();
                List<LnkgRuleBase> ruleBases = mLnkgCmntyInterface.getLnkgRules();

                Log.Fragment.w("prepare to start handle rule list to update, size = %d.", ruleBases.size());

                // 处理自定义页面数据
                if (mUpdateStrategy.isNeedUpdate(TYPE_RULE_CUSTOM)) {
                    datas.clear();
                    // Page index and rule type differ: the custom page (index 0) takes custom
                    // rules of type 4 and the timer page (index 1) takes type 2.
                    int devNums = handleCustomPagerData(ruleBases, datas, 4);
                    emitter.onNext(new CmtyHomeListItemData(TYPE_RULE_CUSTOM, datas));
                    Log.Fragment.i("prepare to send custom rule item to update, devNums : %d, size : %d.", devNums, datas.size());
                }

                // 处理定时控制规则页面数据
                if (mUpdateStrategy.isNeedUpdate(TYPE_RULE_TIMER)) {
                    datas.clear();
                    int devNums = handleCustomPagerData(ruleBases, datas, 2);
                    emitter.onNext(new CmtyHomeListItemData(TYPE_RULE_TIMER, datas));
                    Log.Fragment.i("prepare to send timer rule item to update, devNums : %d, size : %d.", devNums, datas.size());
                }

                // 处理防区页面数据
                if (mUpdateStrategy.isNeedUpdate(TYPE_RULE_DEFENCE)) {
                    datas.clear();
                    // Template pages map the defence page to type 0, environment to type 1 and
                    // other to type 3.
                    int ruleNums = handleTemplatePagerData(ruleBases, datas, 0);
                    emitter.onNext(new CmtyHomeListItemData(TYPE_RULE_DEFENCE, datas));
                    Log.Fragment.i("prepare to send defence rule item to update, size : %d.", ruleNums);
                }

                // 处理环境页面数据
                if (mUpdateStrategy.isNeedUpdate(TYPE_RULE_ENV)) {
                    datas.clear();
                    int ruleNums = handleTemplatePagerData(ruleBases, datas, 1);
                    emitter.onNext(new CmtyHomeListItemData(TYPE_RULE_ENV, datas));
                    Log.Fragment.i("prepare to send env rule item to update, size : %d.", ruleNums);
                }

                // 处理其他页面数据
                if (mUpdateStrategy.isNeedUpdate(TYPE_RULE_OTHER)) {
                    datas.clear();
                    int ruleNums = handleTemplatePagerData(ruleBases, datas, 3);
                    emitter.onNext(new CmtyHomeListItemData(TYPE_RULE_OTHER, datas));
                    Log.Fragment.i("prepare to send other rule item to update, size : %d.", ruleNums);
                }

                Log.Fragment.w("prepare to finish handle rule item to update.");
                // Completion goes to onComplete on the main thread, which lets the strategy reset
                // its refresh count.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SimpleSubscriber<CmtyHomeListItemData>() {
                @Override
                public void onComplete() {
                    Log.Fragment.e("receive the rule list item refresh complete.");

                    // 列表刷新完成 重置刷新计数
                    mUpdateStrategy.updateFinish();
                }

                @Override
                public void onSubscribe(Disposable d) {
                    super.onSubscribe(d);
                    // Stored so the next refresh or onCompatPause can cancel this run.
                    mCurrentDisposable = d;
                }

                @Override
                public void onNext(CmtyHomeListItemData data) {
                    Log.Fragment.d("receive the list item, type = %d, size : %d.", data.type(), data.mDataSource.size());

                    // 页面回收或关闭，直接返回
                    if (!isPageActive()) {
                        return;
                    }

                    // 根据类型更新到指定列表
                    switch (data.type()) {
                        case TYPE_RULE_CUSTOM:
                            mPageRuleCustom.setPagerDatas(data.mDataSource);
                            break;
                        case TYPE_RULE_TIMER:
                            mPageRuleTimer.setPagerDatas(data.mDataSource);
                            break;
                        case TYPE_RULE_DEFENCE:
                            mPageRuleDefence.setPagerDatas(data.mDataSource);
                            break;
                        case TYPE_RULE_ENV:
                            mPageRuleEnv.setPagerDatas(data.mDataSource);
                            break;
                        case TYPE_RULE_OTHER:
                            mPageRuleOther.setPagerDatas(data.mDataSource);
                            break;
                    }
                    Log.Fragment.i("update list or page finish, type = %d.", data.type());
                }
            });
    }

    /**
     * Builds rows for custom rules whose type equals ruleType, adds the placeholder when none
     * match, and otherwise sorts by sortId. The count returned includes the placeholder, so an
     * empty page logs 1.
     */
    private int handleCustomPagerData(List<LnkgRuleBase> ruleBases, List<BaseHolderData> datas, int ruleType) {
        for (LnkgRuleBase base: ruleBases) {
            if (!(base instanceof LnkgCustomRule)) {
                continue;
            }
            LnkgCustomRule customRule = (LnkgCustomRule) base;
            if (customRule.getRuleType() != ruleType) {
                continue;
            }
            LnkgHomeRuleData data = new LnkgHomeRuleData();
            data.extraObj = customRule;
            data.execTime = customRule.getExecTimestamp();
            data.ruleName = customRule.getModuleName();
            data.enable = customRule.isEnable();
            data.mItemClickListener = mItemClickListener;
            data.mItemLongClickListener = mItemLongClickListener;
            data.checkListener = mCheckClickListener;
            // The sort id is looked up by community id, rule type and rule id, so each page keeps
            // its own order.
            data.sortId = mRuleSortHelper.getSortId(mCmntyInterface.getId(), ruleType, customRule.getRuleId());

            // 不同规则类型的背景色不同
            switch (ruleType) {
                // Rows are added only inside these cases, so with any ruleType other than 4 or 2
                // no row is added and the page shows just the placeholder.
                case 4:
                    data.bgColor = R.color.lnkg_rule_bg_custom;
                    data.shadowColor = R.color.lnkg_shadow_custom;
                    datas.add(data);
                    break;
                case 2:
                    data.bgColor = R.color.lnkg_rule_bg_timer;
                    data.shadowColor = R.color.lnkg_shadow_timer;
                    datas.add(data);
                    break;
            }
        }

        // The placeholder has no sortId and would compare equal to any row, which is why sorting
        // runs only when there are real rows.
        if (SysUtils.Arrays.isEmpty(datas)) {
            datas.add(new ListEmptyData().setEmptyData(R.string.common_empty_list,
                    R.drawable.fmwk_img_list_empty, mColorEmpty));
        } else {
            Collections.sort(datas, mRuleComparator);
        }
        return datas.size();
    }

    /**
     * Works like handleCustomPagerData for template rules, except that every matching rule is
     * added even when its type has no color case.
     */
    private int handleTemplatePagerData(List<LnkgRuleBase> ruleBases, List<BaseHolderData> datas, int ruleType) {
        for (LnkgRuleBase base: ruleBases) {
            if (!(base instanceof LnkgTemplateRule)) {
                continue;
            }
            LnkgTemplateRule customRule = (LnkgTemplateRule) base;
            if (customRule.getRuleType() != ruleType) {
                continue;
            }
            LnkgHomeRuleData data = new LnkgHomeRuleData();
            data.extraObj = customRule;
            data.execTime = customRule.getExecTimestamp();
            data.ruleName = customRule.getModuleName();
            data.enable = customRule.isEnable();
            data.mItemClickListener = mItemClickListener;
            data.mItemLongClickListener = mItemLongClickListener;
            data.checkListener = mCheckClickListener;
            data.sortId = mRuleSortHelper.getSortId(mCmntyInterface.getId(), ruleType, customRule.getRuleId());

            // 不同场景模板的背景色不同
            switch (ruleType) {
                case 0:
                    data.bgColor = R.color.lnkg_module_bg_defence;
                    data.shadowColor = R.color.lnkg_shadow_defence;
                    break;
                case 1:
                    data.bgColor = R.color.lnkg_module_bg_env;
                    data.shadowColor = R.color.lnkg_shadow_env;
                    break;
                case 3:
                    data.bgColor = R.color.lnkg_module_bg_other;
                    data.shadowColor = R.color.lnkg_shadow_other;
                    break;
            }

            // Added outside the switch, so a type with no color case still gets a row, with
            // bgColor and shadowColor left unset.
            datas.add(data);
        }

        if (SysUtils.Arrays.isEmpty(datas)) {
            datas.add(new ListEmptyData().setEmptyData(R.string.common_empty_list,
                    R.drawable.fmwk_img_list_empty, mColorEmpty));
        } else {
            // 根据用户定义的排序进行排序
            Collections.sort(datas, mRuleComparator);
        }
        return datas.size();
    }

    /**
     * Does nothing when there is no linkage interface or the page is no longer active. For enable,
     * only a non-zero result gives feedback; for execute, 0 shows success and any other value
     * shows failure.
     */
    private void sendCmd(int ruleId, Object object) {
        if (mLnkgCmntyInterface != null && isPageActive()) {
            if (object instanceof Boolean) {
                boolean checked = (boolean) object;
                int res = mLnkgCmntyInterface.enableLnkgRule(ruleId, checked);
                if (res != 0) {
                    AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                }
                Log.Fragment.d("control enable rule id : %d, checked : %s, result : %d", ruleId, checked, res);
            } else {
                int res = mLnkgCmntyInterface.execLnkgRule(ruleId);
                if (res == 0) {
                    showAlert(ThemeManager.getString(R.string.cmty_scene_execute_success));
                } else {
                    showAlert(ThemeManager.getString(R.string.cmty_scene_execute_fail));
                }
            }
        }
    }

    /**
     * Strip dialog titled with the rule name, offering Edit and Delete, with Delete shown in the
     * alarm color.
     */
    private void showEditDialog(final LnkgRuleBase ruleBase) {
        StripDialogFragment fragment = DialogFactory.buildStripDialog(ruleBase.getModuleName(),
                new String[] {
                        ThemeManager.getString(R.string.bsvw_comm_edit),
                        ThemeManager.getString(R.string.bsvw_comm_delete) },
                new int[] {
                        ThemeManager.getColor(R.color.bsvw_strip_text),
                        ThemeManager.getColor(R.color.comm_alarm_color) });
        fragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String strip) {
                // The chosen item is identified by comparing its text with the same localized
                // strings used to build the dialog, so the two labels have to stay distinct.
                if (ThemeManager.getString(R.string.bsvw_comm_edit).equals(strip)) {
                    if (!PermissionManager.checkPermission("cmty_linkage_rule_edit")) {
                        return;
                    }

                    if (ruleBase instanceof LnkgCustomRule) {
                        LnkgCustomRule customRule = (LnkgCustomRule) ruleBase;
                        // 该模块的规则不支持在此修改
                        if (customRule.getModuleId().intValue() == 1879048194) {
                            if (ShareData.sAppConfigHelper.isSupportLnkgLite()) {
                                AlertToast.showAlert(ThemeManager.getString(R.string.lnkg_rule_edit_scene_panel_tips, ThemeManager.getString(R.string.lnkg_rule_type_advance)));
                            } else {
                                AlertToast.showAlert(ThemeManager.getString(R.string.lnkg_rule_not_support_rule));
                            }
                            return;
                        }

                        // The modify pages get a cache id, not the rule object, along with the
                        // byte 2; rules of type 2 open the timer editor and all other custom rules
                        // open the normal editor.
                        long tempId = LnkgCacheManager.getManager().cacheLnkgRule(customRule);
                        if (customRule.getRuleType() == 2) {
                            CmtyLnkgTimerModifyFragment.showThisPage(CmtyLnkgHomeRuleListFragment.this,
                                    (byte) 2, tempId);
                        } else {
                            CmtyLnkgNormalModifyFragment.showThisPage(CmtyLnkgHomeRuleListFragment.this,
                                    (byte) 2, tempId);
                        }
                    } else if (ruleBase instanceof LnkgTemplateRule) {
                        LnkgTemplateRule templateRule = (LnkgTemplateRule) ruleBase;
                        // A template rule is passed to the trigger page as the object itself,
                        // without going through the cache.
                        CmtyModuleTriggerFragment.showThisPage(CmtyLnkgHomeRuleListFragment.this, templateRule);
                    }
                } else if (ThemeManager.getString(R.string.bsvw_comm_delete).equals(strip)) {
                    delRule(ruleBase);
                }
            }
        });
        fragment.setShowCancel(true);
        fragment.setColorCancel(ThemeManager.getColor(R.color.comm_black_20));
        fragment.show(CmtyLnkgHomeRuleListFragment.this);
    }

    private void delRule(LnkgRuleBase ruleBase) {
        // Permission is checked before the confirm dialog, so a user without it sees nothing.
        if (!PermissionManager.checkPermission("cmty_linkage_rule_del")) {
            return;
        }

        showDeleteRuleDialog(ruleBase.getRuleId());
    }

    private void showDeleteRuleDialog(final int ruleId) {
        final MsgDialogFragment fragment = DialogFactory.buildMsgDialog(
                ThemeManager.getString(R.string.lnkg_delete_rule_msg), 0);
        fragment.setTitle(ThemeManager.getString(R.string.lnkg_delete_rule_title));
        fragment.setNegativeMsg(R.string.common_cancel);
        fragment.setPositiveMsg(R.string.bsvw_comm_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommSoundHelper.getInstance().playSound(1);
                // The result is only logged, and the list is not changed here; it changes only
                // when a later refresh, such as one from events 707 or 708, rebuilds it.
                int result = mLnkgCmntyInterface.delLnkgRule(ruleId);
                Log.Fragment.d("control delete rule id : %d, result : %d.", ruleId, result);
            }
        });
        fragment.show(this);
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errId) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errId);
        // Events 501 and 502 either open the generated page when no rules exist or request a
        // refresh; 707 and 708 always request a refresh, and every other event is only logged.
        switch (eventId) {
            case 501:
            case 502:
                if (!mLnkgCmntyInterface.hasLnkgRule()) {
                    LnkgShareData.sLnkgPageGenerator.generateLnkgPage(false);
                    return;
                }
                mCmdHandler.doCmdRefresh();
                break;
            case 707:
            case 708:
                // 规则更新，刷新列表
                mCmdHandler.doCmdRefresh();
                break;
            default: break;
        }
    }
}
