/*
 * Shows the linkage creation screen. Two buttons start a custom or a timer rule from a default
 * rule stored through `LnkgCacheManager`. Three tabbed grid pages list template rules, which are
 * sorted into defence, environment and other by rule type. `initDatas` must find both the linkage
 * and the community interfaces. Its handle scopes the event subscription made on resume and
 * dropped on pause. Events 501 and 502 either hand off to the linkage page generator or reload the
 * three pages. Single-page mode hides the floating top bar and closes this screen after any
 * navigation.
 */
package com.galmevo.lnkg.ui.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.data.ListEmptyData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.theme.CmntyThemeProvider;
import com.galmevo.community.ui.helper.UI60Helper;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgTemplateRule;
import com.galmevo.lnkg.theme.LnkgThemeProvider;
import com.galmevo.lnkg.ui.CmtyLnkgNormalModifyFragment;
import com.galmevo.lnkg.ui.CmtyLnkgTimerModifyFragment;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.lnkg.ui.home.data.LnkgHomeModuleData;
import com.galmevo.lnkg.ui.module.CmtyModuleTriggerFragment;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.text.MediumBoldTextView;
import com.galmevo.view.vpager.MyPagerData;
import com.galmevo.view.vpager.PreferScrollView;
import com.galmevo.view.vpager.SimpleViewPagerAdapter;
import com.galmevo.view.widget.ShadowLayout;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Receives kit events through `onKitEventReceived` while the fragment is resumed.
 */
public class CmtyLnkgHomeCreateListFragment extends BaseFragment
        implements KitEventHandler {
    /**
     * Bundle key read in `initField`; only `showThisPage` sets it to true.
     */
    private static final String KEY_SHOW_SINGLE_PAGE = "k.show_single_page";
    private ViewPager mViewPager;
    private PreferScrollView mScrollView;
    private TabLayout mTableLayout;

    private MediumBoldTextView mTxtRuleCustom;
    private MediumBoldTextView mTxtRuleTimer;
    private MyPagerData mPageRuleDefence;
    private MyPagerData mPageRuleEnv;
    private MyPagerData mPageRuleOther;

    /**
     * Both images are hidden in `initView` but still get the click listener.
     */
    protected ImageView mImgVLite;
    protected ImageView mImgVLite2;
    private LnkgCmntyInterface mLnkgCmntyInterface;
    private CmntyInterface mCmntyInterface;
    /** 是否以单独页面显示 */
    private boolean mShowSinglePage = false;

    private static final int ROW_EMPTY_LIST = 1;
    private static final int ROW_LIST_ITEM = 2;

    // 设置联动类型，居家,环境监测等
    private static final int RULE_LIST_TYPE = 3;

    /**
     * One shared empty-state entry reused by all three pages whenever a category has no rules.
     */
    private List<ListEmptyData> mEmptyDatas = new ArrayList<>(1);

    private IItemClickListener<LnkgHomeModuleData> mItemClickListener = new IItemClickListener<LnkgHomeModuleData>() {
        @Override
        public void onItemClick(View view, LnkgHomeModuleData item) {
            // Only template rules open the trigger page; other kinds of `extraObj` make the click
            // do nothing.
            if (item.extraObj instanceof LnkgTemplateRule) {
                LnkgTemplateRule rule = (LnkgTemplateRule) item.extraObj;
                CmtyModuleTriggerFragment.showThisPage(CmtyLnkgHomeCreateListFragment.this, rule);
                // In single-page mode this screen closes once the trigger page has been started.
                if (mShowSinglePage) {
                    finish();
                }
            }
        }
    };

    /**
     * Starts a standalone copy with single-page mode on, which changes the layout and the
     * post-navigation behaviour.
     */
    public static void showThisPage(@NonNull BaseFragment starter) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putBoolean(KEY_SHOW_SINGLE_PAGE, true);
        SimpleActivity.startFragment(starter.getContext(), CmtyLnkgHomeCreateListFragment.class, bundle);
    }

    @Override
    protected void initField() {
        // With a title, the bar is tinted from theme attributes; without one, the content is laid
        // out under an immersive title.
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_create_linkage));
            mCtrlBarHelper.setBarBackground(UiShareData.sThemeManager.getColor(
                    R.styleable.CustomTheme_color_bg_icon, mMainColor));
            mCtrlBarHelper.setTitleColor(
                    UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_text_device, -1));
            mCtrlBarHelper.setBarImageTintColor(UiShareData.sThemeManager.getColor(
                    R.styleable.CustomTheme_color_bg_tab, -1));
        } else {
            setImmerseTitle(true);
        }
        // Read after the title setup, so the title does not depend on single-page mode.
        mShowSinglePage = mExtra.getBoolean(KEY_SHOW_SINGLE_PAGE, false);
        // 设备空视图的数据
        int bgColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_bg_device,
                0x66000000);
        // Fallback colour 0x66000000 is used when the theme has no device background colour.
        mEmptyDatas.add(
            new ListEmptyData().setEmptyData(
                    R.string.common_empty_list, R.drawable.fmwk_img_list_empty, bgColor));
    }

    @Override
    protected boolean initDatas() {
        LnkgCmntyInterface apiInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        // A failed lookup keeps the previously found interface instead of clearing it.
        if (apiInterface != null) {
            mLnkgCmntyInterface = apiInterface;
        }
        // The community interface is only reachable when the shared API factory is a
        // `CmntyApiFactory`. Otherwise `mCmntyInterface` stays as it was.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            // 此处订阅的是一级云的订阅号
            CmntyInterface cmpgApiInter = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
            if (cmpgApiInter != null) {
                mCmntyInterface = cmpgApiInter;
                // This handle scopes the 500–699 event subscription in `onCompatResume`.
                mHandle = mCmntyInterface.getHandle();
            }
        }
        // Both interfaces are required; the rest of the class calls `mLnkgCmntyInterface` without
        // null checks.
        return mLnkgCmntyInterface != null && mCmntyInterface != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.lnkg_fragment_home_create_list);
    }

    @Override
    protected void initView() {
        mScrollView = findViewById(R.id.preferview);
        mTableLayout = findViewById(R.id.tablayout);
        mViewPager = findViewById(R.id.viewpager);
        ShadowLayout shadowLayoutRuleCustom = findViewById(R.id.shadow_rule_custom);
        ShadowLayout shadowLayoutRuleTimer =  findViewById(R.id.shadow_rule_timer);
        if (null != shadowLayoutRuleCustom) {
            shadowLayoutRuleCustom.setShadowColor(LnkgThemeProvider.getProvider().getLnkgCustomShadowColor(false));
        }
        if (null != shadowLayoutRuleTimer) {
            shadowLayoutRuleTimer.setShadowColor(LnkgThemeProvider.getProvider().getLnkgCustomShadowColor(true));
        }
        mTxtRuleCustom = findViewById(R.id.txt_rule_custom);
        mTxtRuleTimer = findViewById(R.id.txt_rule_timer);
        mImgVLite = findViewById(R.id.img_lnkg_lite);
        mImgVLite2 = findViewById(R.id.img_lnkg_lite2);

        mImgVLite.setVisibility(View.GONE);
        mImgVLite2.setVisibility(View.GONE);

        // Clicks are routed to `baseViewOnClickListerCallBack`, which only reacts to the two rule
        // buttons.
        setOnClickListener(mTxtRuleCustom, mTxtRuleTimer, mImgVLite, mImgVLite2);
        // A standalone page drops both top bars. When embedded, they become the scroll view's
        // float views.
        if (mShowSinglePage) {
            View view = findViewById(R.id.rel_rule_main_top);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            view = findViewById(R.id.rel_rule_main_top2);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        } else {
            mScrollView.setFloatView(
                    findViewById(R.id.rel_rule_main_top), findViewById(R.id.rel_rule_main_top2));
        }

        // Must run after `mViewPager` and `mTableLayout` are found, since it binds adapter and
        // tabs to them.
        setDevListTab(mTableLayout);
    }

    private void setDevListTab(TabLayout tabLayout) {
        List<MyPagerData> datas = new ArrayList<>(3);

        // Each page gets its own two-column grid manager, because a RecyclerView layout manager
        // can be attached to only one RecyclerView.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,  StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mPageRuleDefence = new MyPagerData(getStringSafely(R.string.lnkg_defence), layoutManager);
        mPageRuleDefence.setItemAnimator(null);
        datas.add(mPageRuleDefence);

        layoutManager = new StaggeredGridLayoutManager(2,  StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mPageRuleEnv = new MyPagerData(getStringSafely(R.string.lnkg_environment), layoutManager);
        mPageRuleEnv.setItemAnimator(null);
        datas.add(mPageRuleEnv);

        layoutManager = new StaggeredGridLayoutManager(2,  StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mPageRuleOther = new MyPagerData(getStringSafely(R.string.lnkg_other), layoutManager);
        mPageRuleOther.setItemAnimator(null);
        datas.add(mPageRuleOther);

        // Page order here (defence, environment, other) sets the tab order.
        mViewPager.setAdapter(new SimpleViewPagerAdapter(datas));
        // 缓存的页数设为datas的数目
        mViewPager.setOffscreenPageLimit(datas.size());
        mTableLayout.setupWithViewPager(mViewPager);

        // Relies on the `TabLayout`'s first child being the `LinearLayout` that holds the tabs;
        // the cast fails otherwise.
        LinearLayout tabLayoutChild = (LinearLayout) tabLayout.getChildAt(0);
        tabLayoutChild.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        tabLayoutChild.setDividerPadding(SysUtils.Dimen.dp2px(16));
        tabLayoutChild.setDividerDrawable(ContextCompat.getDrawable(
                getContext(), CmntyThemeProvider.getProvider().getHomeTabDividerBg()));
        UI60Helper.setTabTxtWeight(tabLayout);
        // Extra left and top padding of 8dp and 4dp; right and bottom stay at 0.
        tabLayout.setPadding(SysUtils.Dimen.dp2px(8), SysUtils.Dimen.dp2px(4), 0 ,0);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registered on every resume and removed on every pause, so events only arrive while the
        // page is visible.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 500, 699);
        // When embedded and a linkage rule already exists, control passes to the linkage page
        // generator instead of this list.
        if (!mShowSinglePage && mLnkgCmntyInterface.hasLnkgRule()) {
            LnkgShareData.sLnkgPageGenerator.generateLnkgPage(true);
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void refreshPageUi(boolean updateData) {
        // A data refresh stops here when either interface is missing, leaving the previous page
        // contents in place.
        if (updateData && !initDatas()) {
            return;
        }
        super.refreshPageUi(updateData);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Builds fresh item lists on every call, so pages never hold stale rules.
        List<LnkgTemplateRule> templateRules = mLnkgCmntyInterface.getLnkgModules();
        List<LnkgHomeModuleData> envItems = new LinkedList<>();
        List<LnkgHomeModuleData> defItems = new LinkedList<>();
        List<LnkgHomeModuleData> otherItems = new LinkedList<>();
        LnkgHomeModuleData item;
        for (LnkgTemplateRule rule : templateRules) {
            item = new LnkgHomeModuleData();
            item.moduleIf = rule.getIfDesc();
            item.moduleThen = rule.getThenDesc();
            item.hasDevs = rule.hasQualifiedDev();
            item.extraObj = rule;
            item.mPrimeTrigDev = rule.getPrimTrigDev();
            item.mItemClickListener = mItemClickListener;
            // Type 0 goes to defence, 1 to environment and 3 to other. Any other type, 2 included,
            // is dropped from every page.
            switch (rule.getRuleType()) {
                case 0:
                    // Rules without a qualifying device get the provider's disabled background
                    // instead of the category colour.
                    if (item.hasDevs) {
                        item.moduleColor = ThemeManager.getColor(R.color.lnkg_module_bg_defence);
                    } else {
                        item.moduleColor = LnkgThemeProvider.getProvider()
                                .getLnkgModuleDisThenBgColor();
                    }
                    defItems.add(item);
                    break;
                case 1:
                    if (item.hasDevs) {
                        item.moduleColor = ThemeManager.getColor(R.color.lnkg_module_bg_env);
                    } else {
                        item.moduleColor = LnkgThemeProvider.getProvider()
                                .getLnkgModuleDisThenBgColor();
                    }
                    envItems.add(item);
                    break;
                case 3:
                    if (item.hasDevs) {
                        item.moduleColor = ThemeManager.getColor(R.color.lnkg_module_bg_other);
                    } else {
                        item.moduleColor = LnkgThemeProvider.getProvider()
                                .getLnkgModuleDisThenBgColor();
                    }
                    otherItems.add(item);
                    break;
                default:
                    break;
            }
        }// end of for

        // An empty category shows the shared empty-state entry with the empty-list span setting. A
        // non-empty one uses the item span setting.
        if (SysUtils.Arrays.isEmpty(defItems)) {
            // 显示空界面
            mPageRuleDefence.setSpanSizeLookup(ROW_EMPTY_LIST);
            mPageRuleDefence.setPagerDatas(mEmptyDatas);
        } else {
            // Sorting uses the natural ordering of `LnkgHomeModuleData`.
            Collections.sort(defItems);
            mPageRuleDefence.setSpanSizeLookup(ROW_LIST_ITEM);
            mPageRuleDefence.setPagerDatas(defItems);
        }

        if (SysUtils.Arrays.isEmpty(envItems)) {
            mPageRuleEnv.setSpanSizeLookup(ROW_EMPTY_LIST);
            mPageRuleEnv.setPagerDatas(mEmptyDatas);
        } else {
            Collections.sort(envItems);
            mPageRuleEnv.setSpanSizeLookup(ROW_LIST_ITEM);
            mPageRuleEnv.setPagerDatas(envItems);
        }

        if (SysUtils.Arrays.isEmpty(otherItems)) {
            mPageRuleOther.setSpanSizeLookup(ROW_EMPTY_LIST);
            mPageRuleOther.setPagerDatas(mEmptyDatas);
        } else {
            Collections.sort(otherItems);
            mPageRuleOther.setSpanSizeLookup(ROW_LIST_ITEM);
            mPageRuleOther.setPagerDatas(otherItems);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        // Each button caches a new default rule built with true for timer and false for custom.
        // The cache manager's return value goes to the editor together with the mode byte 1.
        if (mTxtRuleTimer == view) {
            CmtyLnkgTimerModifyFragment.showThisPage(this,
                    (byte) 1, LnkgCacheManager.getManager()
                            .cacheLnkgRule(LnkgCustomRule.buildDefaultRule(true)));
            // As with template clicks, a standalone page closes after opening the editor.
            if (mShowSinglePage) {
                finish();
            }
        } else if (mTxtRuleCustom == view) {
            CmtyLnkgNormalModifyFragment.showThisPage(this,
                    (byte) 1, LnkgCacheManager.getManager()
                            .cacheLnkgRule(LnkgCustomRule.buildDefaultRule(false)));
            if (mShowSinglePage) {
                finish();
            }
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int category, int relateId) {
        UiUtils.Dev.logKitEvent(this, eventId, category, relateId);
        switch (eventId) {
            case 501:
            case 502:
                // Same hand-off as in `onCompatResume`. Otherwise the page re-reads both
                // interfaces and rebuilds the three lists.
                if (!mShowSinglePage && mLnkgCmntyInterface.hasLnkgRule()) {
                    LnkgShareData.sLnkgPageGenerator.generateLnkgPage(true);
                } else {
                    refreshPageUi(true);
                }
                break;
            default:
                break;
        }
    }
}
