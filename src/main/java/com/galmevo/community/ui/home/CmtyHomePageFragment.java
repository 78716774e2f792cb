/*
 * Runs the community home screen. It has a shortcut list, four tabbed device pages, an alarm
 * banner and two community-name headers. refreshPageUi builds each page's items on a new
 * background thread and emits one CmtyHomeListItemData per page. The main thread then writes each
 * batch into the matching MyPagerData, or into the fragment's own list for scene items. The shared
 * CmtyHomeUpdateStrategy decides which pages are rebuilt, and the active pass reports back to it
 * when it ends. Kit events are registered in onCompatResume and dropped in onCompatPause; each
 * event triggers a refresh, limited by mDelayRefreshMs. An event that is held back sets
 * mHasFilterEvent, so a delayed check task runs one forced catch-up refresh.
 */
package com.galmevo.community.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.AlarmDev;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.PrivProvider;
import com.galmevo.base.api.ProbeDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.cmpg.CmpgScanQrFailedFragment;
import com.galmevo.base.cmpg.CmpgScanQrTipsFragment;
import com.galmevo.base.cmpg.data.ListEmptyData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LowPowerHelper;
import com.galmevo.base.helper.NickNameHelper;
import com.galmevo.base.msg.Message;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.CommunityModule;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.api.CmntyUiInfo;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.data.ClibCmntyMember;
import com.galmevo.community.data.CmntyUserInfo;
import com.galmevo.community.theme.CmntyThemeProvider;
import com.galmevo.community.ui.CmtyAuthLoginFragment;
import com.galmevo.community.ui.CmtyShareQrFragment;
import com.galmevo.community.ui.CmtyTopAlarmDevFragment;
import com.galmevo.community.ui.gesture.CmtyLogicUiUtil;
import com.galmevo.community.ui.helper.DevListHelper;
import com.galmevo.community.ui.helper.TopAlarmHelper;
import com.galmevo.community.ui.helper.UI60Helper;
import com.galmevo.community.ui.home.data.CmtyHomeDevGatewayItemData;
import com.galmevo.community.ui.home.data.CmtyHomeDevGroupItemData;
import com.galmevo.community.ui.home.data.CmtyHomeDevItemData;
import com.galmevo.community.ui.home.data.CmtyHomeDevNoAddItemData;
import com.galmevo.community.ui.menu.popmenu.FamilyPopMenu;
import com.galmevo.community.ui.menu.popmenu.FamilyPopMenuItem;
import com.galmevo.community.ui.menu.popmenu.FamilyPopMenuItemClickListener;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.impl.IItemLongClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.view.text.MediumBoldTextView;
import com.galmevo.view.vpager.MyPagerData;
import com.galmevo.view.vpager.PreferScrollView;
import com.galmevo.view.vpager.SimpleViewPagerAdapter;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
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
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The inherited list (mRecyclerView) holds the scene shortcut items, and the ViewPager holds the
 * four device pages. Implementing KitEventHandler lets the shared event dispatcher call
 * onKitEventReceived while the page is registered.
 */
public class CmtyHomePageFragment extends BaseListFragment implements KitEventHandler {

    /**
     * Column counts for the grid pages. The same counts go to ListEmptyData, so an empty
     * placeholder fills a whole grid row.
     */
    private static final int GRID_GATEWAY_CNT = 2;
    private static final int GRID_NOADD_CNT   = 3;
    private static final int GRID_DEV_CNT     = 2;
    /**
     * Used both as the extra wait added to the refresh check task and as the delay before the
     * event 106 alert and refresh.
     */
    private static final int DELAY_UPGRADE_MS         = 1000;
    /**
     * A pass that finds more than 200 added devices raises the refresh interval from 2000 ms to
     * 5000 ms; see getCustomDelayRefreshMs.
     */
    private static final int DEX_DEV_COUNT_THRESHOLD  = 200;
    private static final int DEX_FRESH_UI_MIN         = 2000;
    private static final int DEX_FRESH_UI_MAX         = 5000;
    /**
     * Passed to DialogFactory.showPopupDialog from the add buttons. onActivityResult ignores any
     * result that does not carry this code.
     */
    public static final int REQUEST_CODE_SCAN_QR = 0x000000ff;


    /**
     * TYPE_DEVICE to TYPE_NOT_ADD must equal the tab positions, because onPageSelected passes the
     * raw position to setCurPagerType and the pages are added in that order.
     */
    private static final int TYPE_DEVICE     = 0x00;
    private static final int TYPE_GROUP      = 0x01;
    private static final int TYPE_GATEWAY    = 0x02;
    private static final int TYPE_NOT_ADD    = 0x03;
    /**
     * Only used as the initial capacity of the pager data list, one slot per tab.
     */
    private static final int DEV_LIST_TYPE   = 4;
    /**
     * Kept outside the 0..3 tab range so the scene batch can never be mistaken for a tab position.
     */
    private static final int TYPE_SCENE = 16; // 场景列表页面

    // 社区业务接口
    private CmntyInterface mCmntyInterface;
    /**
     * Fetched through getLnkgInterface in initDatas. It supplies the community list, community
     * switching, alarm devices and the device-to-community lookup.
     */
    private CmntyUserInterface mUserInterface;
    /**
     * Remembers which device alarm bubbles the user has already tapped, keyed by SN, so later
     * rebuilds do not show them again.
     */
    private CmtyHomeHelper mHomeHelper;

    // 更新策略
    private volatile CmtyHomeUpdateStrategy mUpdateStrategy = new CmtyHomeUpdateStrategy(0);

    // view
    // 社区切换及功能按钮View
    private MediumBoldTextView mTxtCmtyName;
    /**
     * Each header control exists twice, once in the fixed top bar and once in the floating bar of
     * mScrollView. Both copies share one click branch and are updated together.
     */
    private ImageButton mImgShare;
    private ImageButton mImgAdd;
    private MediumBoldTextView mTxtCmtyScrollName;
    private ImageButton mImgScrollShare;
    private ImageButton mImgScrollAdd;
    // 告警提示View
    private View mViewAlarm;
    private TextView mTxtAlarm;
    private ImageView mImgAlarmDel;
    // 流体ScrollView和设备类型相关Tab View
    private PreferScrollView mScrollView;
    /**
     * Linked to mViewPager in setDevListTab, so the tab titles come from the MyPagerData titles.
     */
    private TabLayout mTableLayout;
    private ViewPager mViewPager;
    private MediumBoldTextView mTxtShortcut;
    // 设备类型Tab ViewPager需要的数据集
    private MyPagerData mPageDevData; // 已添加设备类型
    /**
     * The group page uses MyPagerData's default layout manager, while the other three pages use
     * grids.
     */
    private MyPagerData mPageDevGroupData; // 设备分组类型
    private MyPagerData mPageGatewayData; // 网关类型
    private MyPagerData mPageNoAddData; // 未添加类型

    // 空列表提示颜色
    private int mColorEmpty;

    // 列表刷新延迟间隔
    protected volatile int mDelayRefreshMs = DEX_FRESH_UI_MIN;
    // 标记是否有被过滤而未刷新的事件
    protected boolean mHasFilterEvent = false;
    // 记录当前RxJava异步任务对象Disposable
    private Disposable mCurrentDisposable = null;

    /** 快速启动{@link CmtyHomePageFragment}页面. */
    public static void showThisPage(@NonNull Context context) {
        // Opens the page through SimpleActivity, which hosts the fragment class given to it.
        SimpleActivity.startFragment(context, CmtyHomePageFragment.class);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_home_main);
    }

    @Override
    protected void initField() {
        // Theme colour for the empty-list placeholders, with a fallback if the theme does not
        // define it.
        mColorEmpty = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_bg_device, 0x66000000);
        setImmerseTitle(true);
        // Shared helper that holds the set of clicked alarm SNs.
        mHomeHelper = CmtyHomeHelper.getHelper();
    }

    @Override
    protected boolean initDatas() {
        // The interfaces are only available when the global factory is a CmntyApiFactory; with any
        // other factory both stay as they were.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            mCmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
            mUserInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
        }
        // Returns false when either interface is missing. refreshPageUi(true) and the community
        // switch use this to stop before touching a null interface.
        return mCmntyInterface != null && mUserInterface != null;
    }

    @Override
    protected void initView() {
        // The base class sets up mRecyclerView before the view lookups below.
        super.initView();

        // Community home main view
        mTxtCmtyName = (MediumBoldTextView) findViewById(R.id.tv_home_title);
        mImgShare = (ImageButton) findViewById(R.id.img_home_share);
        mImgAdd = (ImageButton) findViewById(R.id.img_home_add);
        // Scroll-header copies of the title, share and add controls; see the note on the field
        // declarations.
        mTxtCmtyScrollName = (MediumBoldTextView) findViewById(R.id.tv_home_title2);
        mImgScrollShare = (ImageButton) findViewById(R.id.img_home_share2);
        mImgScrollAdd = (ImageButton) findViewById(R.id.img_home_add2);
        // Top alarm layout
        mViewAlarm = findViewById(R.id.shadow_home_alarm);
        mTxtAlarm = (TextView) findViewById(R.id.txt_home_alarm);
        // The delete icon only dismisses the alarm. Tapping the banner itself also navigates.
        mImgAlarmDel = (ImageView) findViewById(R.id.img_home_alarm_del);

        // 流体控件
        mScrollView = (PreferScrollView) findViewById(R.id.preferview);
        // Tab ViewPager
        mTableLayout = (TabLayout) findViewById(R.id.tablayout);
        // The pager and its adapter are created in setDevListTab; the lifecycle checks below test
        // for a null adapter.
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // 常用快捷键文字
        mTxtShortcut = (MediumBoldTextView) findViewById(R.id.txt_label_shortcut_text);

        // Scroll view float top view
        mScrollView.setFloatView(findViewById(R.id.rel_home_main_top), findViewById(R.id.rel_home_main_top2));

        // 设置分页Tab对应的ViewPager
        setDevListTab(mTableLayout);

        // 点击事件
        setOnClickListener(mTxtCmtyName, mTxtCmtyScrollName,
                mImgShare, mImgScrollShare,
                mImgAdd, mImgScrollAdd,
                mViewAlarm, mImgAlarmDel);

        // Listen the alarm of top.
        TopAlarmHelper.getHelper().setAlarmChangeListener(new TopAlarmHelper.OnTopAlarmChangeListener() {
            // The listener is installed on a shared helper and refers to this fragment's views. It
            // hides or shows the banner each time the helper reports a change.
            @Override
            public void onAlarmChanged(@Nullable BaseDev dev, boolean hasAlarm) {
                // The banner only shows when an alarm exists and a device is given. The device is
                // kept in the view tag so a later tap can open it directly.
                if (hasAlarm && dev != null) {
                    mViewAlarm.setVisibility(View.VISIBLE);
                    mTxtAlarm.setText(ThemeManager.getString(R.string.cmty_low_power_tip_format, UiUtils.Dev.getDevShowName(dev)));
                    // Read back in baseViewOnClickListerCallBack when only a single alarm device
                    // exists.
                    mViewAlarm.setTag(dev);
                } else {
                    mViewAlarm.setVisibility(View.GONE);
                }
            }
        });
    }

    /** 设置分页ViewPager所对应的Tab */
    private void setDevListTab(TabLayout tabLayout) {
        // Pages are added in device, group, gateway, not-added order to match
        // TYPE_DEVICE..TYPE_NOT_ADD.
        List<MyPagerData> datas = new ArrayList<>(DEV_LIST_TYPE);
        // Each grid page gets its own GridLayoutManager. setSpanSizeLookup with the same count
        // lets a full-width item, such as the empty placeholder, span the row.
        mPageDevData = new MyPagerData(getStringSafely(R.string.cmty_home_type_dev), new GridLayoutManager(getContext(), GRID_DEV_CNT));
        mPageDevData.setSpanSizeLookup(GRID_DEV_CNT);
        mPageDevGroupData = new MyPagerData(getStringSafely(R.string.cmty_home_type_devgroup));
        mPageGatewayData = new MyPagerData(getStringSafely(R.string.cmty_home_type_gateway), new GridLayoutManager(getContext(), GRID_GATEWAY_CNT));
        mPageGatewayData.setSpanSizeLookup(GRID_GATEWAY_CNT);
        mPageNoAddData = new MyPagerData(getStringSafely(R.string.cmty_home_type_noadd), new GridLayoutManager(getContext(), GRID_NOADD_CNT));
        mPageNoAddData.setSpanSizeLookup(GRID_NOADD_CNT);
        datas.add(mPageDevData);
        datas.add(mPageDevGroupData);
        datas.add(mPageGatewayData);
        datas.add(mPageNoAddData);
        // A generic adapter that renders each MyPagerData as one page.
        mViewPager.setAdapter(new SimpleViewPagerAdapter<>(datas));
        // A limit equal to the page count (4) keeps every page alive. Data pushed into a hidden
        // tab is therefore already shown when the user swipes to it.
        mViewPager.setOffscreenPageLimit(datas.size());
        mTableLayout.setupWithViewPager(mViewPager);
        // Page changes feed the update strategy, so the next refresh knows which page is on
        // screen.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The raw position is used as the page type, which relies on the tab order
                // described above.
                mUpdateStrategy.setCurPagerType(position);
                Log.Fragment.i("change view pager to %d.", position);
                // Matches by title instead of position. The custom lifecycle gets true only when
                // the gateway tab is the selected page.
                if (mViewPager != null && mViewPager.getAdapter() != null) {
                    callCustLifeCycle(getStringSafely(R.string.cmty_home_type_gateway).equals(
                            mViewPager.getAdapter().getPageTitle(position)));
                }
            }
        });

        // Tab分割线
        LinearLayout root = (LinearLayout) (tabLayout.getChildAt(0));
        // The first child of a TabLayout is its tab strip, and the dividers are drawn between its
        // tabs.
        root.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        root.setDividerPadding(SysUtils.Dimen.dp2px(27));
        root.setDividerDrawable(ContextCompat.getDrawable(getContext(), CmntyThemeProvider.getProvider().getHomeTabDividerBg()));

        // 设置默认的LayoutManager
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // 美化Tab
        UI60Helper.setTabTxtWeight(tabLayout);
        // Fixed padding of 8 dp left and 4 dp top, converted to pixels.
        tabLayout.setPadding(SysUtils.Dimen.dp2px(8), SysUtils.Dimen.dp2px(4), 0, 0);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Both header copies call the same handler, so the scroll header behaves the same as the
        // fixed one.
        if (v == mTxtCmtyName || v == mTxtCmtyScrollName) {
            showFamilyDialog(this, v);
        } else if (v == mImgShare || v == mImgScrollShare) {
            SimpleActivity.startFragment(getContext(), CmtyShareQrFragment.class);
        } else if (v == mImgAdd || v == mImgScrollAdd) {
            // The popup's scan result comes back to onActivityResult under REQUEST_CODE_SCAN_QR.
            DialogFactory.showPopupDialog(this, v, REQUEST_CODE_SCAN_QR);
        } else if (v == mViewAlarm) {
            // With several alarm devices, the alarm is muted and a list page opens. No single
            // device from the tag is used in this case.
            if (TopAlarmHelper.getHelper().hasExistMulDevs()) {
                TopAlarmHelper.getHelper().setAlarmIgnore();
                CmtyTopAlarmDevFragment.showThisPage(this);
            } else {
                Object tag = mViewAlarm.getTag();
                if (tag instanceof BaseDev) {
                    BaseDev dev = (BaseDev) tag;
                    // Finds which community owns the alarming device by its handle.
                    int cmntyHandle = mUserInterface.getCmntyHandleByDev(dev.getHandle());
                    // A device in the current community opens its control page directly. A device
                    // in another community first asks the user to switch through the helper's
                    // dialog.
                    if (mCmntyInterface.getHandle() == cmntyHandle) {
                        TopAlarmHelper.getHelper().setAlarmIgnore();
                        dev.gotoControlPage(this, true);
                    } else {
                        TopAlarmHelper.getHelper().showChangeCommunityDialog(this, dev, false);
                    }
                }
            }
        } else if (v == mImgAlarmDel){
            // Only mutes the alarm; the banner is hidden by the alarm listener, not here.
            TopAlarmHelper.getHelper().setAlarmIgnore();
        }
    }

    @Override
    public void onCompatResume() {
        // Main-page resume hooks run, and the refresh interval clock is reset, before the base
        // class resumes.
        CmtyLogicUiUtil.getInstance().onMainPageResume(this);
        BsLogicUtils.IntervalTime.refreshRefreshTime();

        // 设置默认需要刷新的页面, 刷新更新策略
        mUpdateStrategy.setCurPagerType(mViewPager.getCurrentItem());
        // super.onCompatResume runs after the strategy has been given the current page, so any
        // refresh it triggers already has the right target.
        super.onCompatResume();
        // Event ranges are registered on every resume and all removed together by unRegisterEvent
        // in onCompatPause. onKitEventReceived handles only the codes listed in its switch; others
        // are logged and ignored.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 200, 299);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 100, 199);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 1408);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 106);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 105);
        // Tells the alarm helper that the home page is on screen; the flag is cleared again in
        // onCompatPause.
        TopAlarmHelper.getHelper().setPageVisible(true);
        // Restores the gateway-tab status for the custom lifecycle, since no page-change callback
        // fires on resume.
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            callCustLifeCycle(getStringSafely(R.string.cmty_home_type_gateway).equals(
                    mViewPager.getAdapter().getPageTitle(mViewPager.getCurrentItem())));
        }
    }

    @Override
    public void onCompatPause() {
        // Stops event delivery while paused. Any events missed here are caught up by the refresh
        // that follows resume.
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // set visible false
        TopAlarmHelper.getHelper().setPageVisible(false);
        // 取消上一次Subscription
        if (mCurrentDisposable != null && !mCurrentDisposable.isDisposed()) {
            mCurrentDisposable.dispose();
            mCurrentDisposable = null;
        }
    }

    @Override
    protected void refreshPageUi(boolean force) {
        // A forced refresh first refetches the community interfaces, because the current community
        // may have changed. If that fails, it returns before any list work.
        if (force) {
            // re-init.
            if (!initDatas()) {
                return;
            }
        }
        super.refreshPageUi(force);
    }

    /** 刷新整个页面UI */
    @Override
    public void refreshPageUi() {
        // Each call starts a full background pass. Only the latest pass keeps delivering, because
        // any earlier one is disposed first.
        super.refreshPageUi();

        // 取消上一次Subscription
        if (mCurrentDisposable != null && !mCurrentDisposable.isDisposed()) {
            mCurrentDisposable.dispose();
            Log.Fragment.w("unsubscribe last Refresh Subscription !!!!");
        }

        // The subscribe body runs on Schedulers.newThread. Every emission is delivered on the
        // Android main thread through observeOn.
        Observable.create(new ObservableOnSubscribe<CmtyHomeListItemData>() {
            @Override
            public void subscribe(ObservableEmitter<CmtyHomeListItemData> emitter) throws Exception {
                // A single list serves every section: it is cleared before each page is built and
                // then emitted.
                List<BaseHolderData> items = new LinkedList<>();
                /***** 1. 场景列表数据 *****/
                Log.Fragment.w("prepare to start handle list item to update");
                // The scene batch is always emitted, even when empty, so the main thread can hide
                // the shortcut label and list.
                int sceneNums = handleSceneListData(items);
                emitter.onNext(new CmtyHomeListItemData(TYPE_SCENE, items));
                Log.Fragment.i("prepare to send scene list item to update, size : %d.", sceneNums);
                /***** 2. 社区告警处理, 检查用于告警判断的设备 *****/
                List<BaseDev> alarmDevs = mUserInterface.getEmergencyWarningDevs();
                TopAlarmHelper.getHelper().tryToCheckDev(alarmDevs);

                /***** 3. 预处理设备（过滤/补盲） *****/
                List<BaseDev> unAddDevs = new LinkedList<>();
                // Added devices and not-added devices (binding or unbound slaves, and probe
                // devices) are split once per pass and then shared by the page builders.
                List<BaseDev> realDevs = new LinkedList<>();
                handleFilterDevs(realDevs, unAddDevs);
                Log.Fragment.i("prepare to filter dev list, realDev size : %d, unAddDev size : %d.", realDevs.size(), unAddDevs.size());

                /***** 4. 设备列表数据 *****/
                int devNums = 0;
                // A page is rebuilt only when the strategy asks for it. Skipped pages keep their
                // previous data.
                if (mUpdateStrategy.isNeedUpdate(TYPE_DEVICE)) {
                    items.clear();
                    // handleDevPagerData sorts realDevs in place, so later builders receive this
                    // sorted order.
                    devNums = handleDevPagerData(realDevs, items);
                    emitter.onNext(new CmtyHomeListItemData(TYPE_DEVICE, items));
                    Log.Fragment.i("prepare to send dev list item to update, devNums : %d, size : %d.", devNums, items.size());
                }

                /***** 5. 设备分组列表数据 *****/
                if (mUpdateStrategy.isNeedUpdate(TYPE_GROUP)) {
                    items.clear();
                    // Works on a merged group list, built from realDevs, that holds only branch
                    // devices.
                    int groupNums = handleDevGroupPagerData(realDevs, items);
                    emitter.onNext(new CmtyHomeListItemData(TYPE_GROUP, items));
                    Log.Fragment.i("prepare to send group list item to update, size : %d.", groupNums);
                }

                /***** 6. 网关列表数据 *****/
                if (mUpdateStrategy.isNeedUpdate(TYPE_GATEWAY)) {
                    items.clear();
                    // Picks the Master devices out of realDevs and sorts them by name.
                    int gatewayNums = handleGatewayPagerData(realDevs, items);
                    emitter.onNext(new CmtyHomeListItemData(TYPE_GATEWAY, items));
                    Log.Fragment.i("prepare to send gateway list item to update, size : %d.", gatewayNums);
                }

                /***** 7. 未添加列表数据 *****/
                if (mUpdateStrategy.isNeedUpdate(TYPE_NOT_ADD)) {
                    items.clear();
                    // Uses unAddDevs from handleFilterDevs, not realDevs.
                    int noAddNums = handleNoAddPagerData(unAddDevs, items);
                    emitter.onNext(new CmtyHomeListItemData(TYPE_NOT_ADD, items));
                    Log.Fragment.i("prepare to send not add dev list item to update, size : %d.", noAddNums);
                }

                // 根据设备列表设备数量自动调节刷新间隔
                mDelayRefreshMs = getCustomDelayRefreshMs(realDevs.size());
                if (mDelayRefreshMs < 0) {
                    mDelayRefreshMs = DEX_FRESH_UI_MIN;
                }
                Log.Fragment.w("prepare to finish handle list item to update, mDelayRefreshMs : %d.", mDelayRefreshMs);
                // 完成
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<CmtyHomeListItemData>() {
                    // Stores this pass's handle so the next refresh or onCompatPause can cancel
                    // it.
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        mCurrentDisposable = d;
                    }

                    @Override
                    public void onNext(CmtyHomeListItemData data) {
                        // Batches arriving after the page stops being active are logged but not
                        // applied.
                        Log.Fragment.d("receive the list item, type = %d, size : %d.", data.type(), data.mDataSource.size());
                        // updata ui
                        if (isPageActive()) {
                            // 场景列表需要动态判断是否显示, 所以特殊处理
                            switch (data.type()) {
                                /***** 1. 场景列表数据 *****/
                                case TYPE_SCENE:
                                    // An empty scene list hides both the shortcut label and the
                                    // list, removing the whole section.
                                    if (data.mDataSource.isEmpty()) {
                                        mTxtShortcut.setVisibility(View.GONE);
                                        mRecyclerView.setVisibility(View.GONE); // 隐藏列表
                                    } else {
                                        mTxtShortcut.setVisibility(View.VISIBLE);
                                        mRecyclerView.setVisibility(View.VISIBLE); // 显示列表
                                        // Only a non-empty scene batch replaces the list contents.
                                        updateListDatas(data.mDataSource);
                                    }
                                    break;
                                /***** 2. 设备列表数据 *****/
                                case TYPE_DEVICE:
                                    // Each device page takes the whole batch as its new content.
                                    mPageDevData.setPagerDatas(data.mDataSource);
                                    break;
                                case TYPE_GROUP:
                                    mPageDevGroupData.setPagerDatas(data.mDataSource);
                                    break;
                                case TYPE_GATEWAY:
                                    mPageGatewayData.setPagerDatas(data.mDataSource);
                                    break;
                                case TYPE_NOT_ADD:
                                    mPageNoAddData.setPagerDatas(data.mDataSource);
                                    break;
                                default:
                                    break;
                            }

                            // Logged only after an applied batch.
                            Log.Fragment.i("update list or page finish, type = %d.", data.type());
                        }
                    }

                    @Override
                    public void onComplete() {
                        // onComplete runs only if the pass was not disposed first; a cancelled
                        // pass never reaches here.
                        Log.Fragment.e("receive the dev list item refresh complete.");
                        if (isPageActive()) {
                            // The header name is rebuilt once per finished pass, after all pages,
                            // and only while the page is active.
                            handleOtherData();
                        }
                        // Reports the end of the pass to the strategy, even when the page is
                        // inactive.
                        mUpdateStrategy.updateFinish();
                    }
                });

        // 2. 重置刷新任务
        BsLogicUtils.IntervalTime.refreshRefreshTime();

        // 3. 检测一定时间没收到事件更新, 有则强制刷新一次
        removePost(mCheckRefreshTask);
        // mDelayRefreshMs is written by the background pass, which runs concurrently, so the delay
        // here may still come from an earlier pass. With 2000 ms, the check runs 3000 ms later;
        // with 5000 ms, it runs 6000 ms later.
        postDelay(mCheckRefreshTask, mDelayRefreshMs + DELAY_UPGRADE_MS);
        // Cleared after the check is scheduled. Only events held back from now on make the check
        // task force a refresh.
        mHasFilterEvent = false;
    }

    /** 根据条件（已添加、未添加）过滤设备列表. */
    private void handleFilterDevs(@NonNull List<BaseDev> realDevs, @NonNull List<BaseDev> unAddDevs) {
        // 1. 获取实际已添加设备及待添加设备列表, 按SN去重
        Set<Long> uniqueHandle = new HashSet<>();
        // The set holds SNs, and the first device seen with a given SN wins. A later duplicate is
        // skipped whether it is added or not.
        for (BaseDev dev : UiShareData.sApiFactory.getDevs()) {
            long realSN = dev.getSn();
            if (uniqueHandle.contains(realSN)) {
                continue;
            }
            // Slaves that are binding or unbound count as not added, so they appear on the
            // not-added page instead of the device pages.
            if (dev instanceof Slave && (((Slave) dev).isBinding() || ((Slave) dev).isUnBound())) {
                unAddDevs.add(dev);
                uniqueHandle.add(realSN);
                continue;
            }
            // Low-power checks run only for added devices, once each per pass.
            LowPowerHelper.getHelper().checkDevLowPowerAlarm(dev);
            realDevs.add(dev);
            uniqueHandle.add(realSN);
        }

        // 2. 取未添加(以待添加形式出现的设备列表)
        List<ProbeDev> probeDevs = UiShareData.sApiFactory.getProbeDevs();
        // Probe devices are compared only against SNs from getDevs(). A probe that matches an
        // existing device is dropped.
        if (!SysUtils.Arrays.isEmpty(probeDevs)) {
            for (ProbeDev probeDev : probeDevs) {
                // Probe SNs are not put into the set, so each probe is checked only against the
                // device list.
                if (!uniqueHandle.contains(probeDev.getSn())) {
                    unAddDevs.add(probeDev);
                }
            }
        }
        // 3. 检查已添加设备的原始名称
        NickNameHelper.getHelper().startCheckOrgName(this, realDevs);
    }

    /** 获取自定义更新间隔,当设备总数超出间隔则自动进行延长. */
    protected int getCustomDelayRefreshMs(int realDevsSize) {
        // The test is strictly greater: 200 devices still give 2000 ms, while 201 give 5000 ms.
        if (realDevsSize > DEX_DEV_COUNT_THRESHOLD) {
            return DEX_FRESH_UI_MAX;
        }
        return DEX_FRESH_UI_MIN;
    }

    /** 处理场景列表数据，子类可重载 */
    protected int handleSceneListData(List<BaseHolderData> items) {
        // Adds nothing and returns 0, so the scene section stays hidden unless a subclass fills
        // it.
        return 0;
    }

    /**
     * 处理设备分页数据.
     *
     * @param devs 处理完的总设备列表
     * @param result ViewPager设备分类页面数据
     * @return 当前分页所拥有的数量
     */
    private int handleDevPagerData(List<BaseDev> devs, List<BaseHolderData> result) {
        // 先根据自定义规则排序, 再加入data集合中
        Collections.sort(devs, DevListHelper.getHelper().getDevNewComparator());
        // The theme provider supplies the online and offline tile backgrounds for the loop.
        CmntyThemeProvider provider = CmntyThemeProvider.getProvider();
        for (BaseDev dev : devs) {
            // A device can expose several UI entries, and each BaseDev entry becomes its own tile.
            // One device may therefore yield several tiles, or none.
            for (DevUiInterface dui : dev.getDevUIInterface()) {
                if (!(dui instanceof BaseDev)) {
                    continue;
                }
                CmtyHomeDevItemData data = new CmtyHomeDevItemData();
                BaseDev rdev = (BaseDev) dui;
                data.mDevName = UiUtils.Dev.getDevShowName(rdev);
                data.mDevIcon = rdev.getSmallIconRid();
                // Name and description colours start from theme values. The alarm and offline
                // branches below may replace the description colour.
                data.mNameColor = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_bg_device, R.color.comm_black_85);
                data.mMajarDescColor = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_bg_title, R.color.comm_black_85);
                data.extraObj = rdev;
                data.mShowAlarmIcon = false;
                if (rdev instanceof AlarmDev) {
                    // Only a non-empty alarm description changes the tile. The description colour
                    // turns to the alarm colour and the alarm icon shows.
                    String alarmDesc = ((AlarmDev) rdev).parseAlarm(1);
                    if (!SysUtils.Text.isEmpty(alarmDesc)) {
                        data.mMajarDescColor = R.color.cmty_home_dev_alarm;
                        data.mShowAlarmIcon = true;
                        // 告警未被点击过时显示告警气泡
                        if (!mHomeHelper.isClickDevAlarm(rdev.getSn())) {
                            data.mShowAlarmBg = true;
                            data.mAlarmBgDesc = alarmDesc;
                        }
                    }
                }
                // Short and extra descriptions come straight from the device.
                data.mMajarDesc = rdev.getShortDesc();
                data.mMoreDesc = rdev.getExtraDesc();
                // At most three status icons are used. For example, an array of four fills slots
                // 1-3 and drops the fourth, while an array of one fills only slot 1.
                int[] statusIcons = rdev.getModeIconRids();
                if (!SysUtils.Arrays.isEmpty(statusIcons)) {
                    data.mStatIcon1 = statusIcons[0];
                    if (statusIcons.length > 1) {
                        data.mStatIcon2 = statusIcons[1];
                    }
                    if (statusIcons.length > 2) {
                        data.mStatIcon3 = statusIcons[2];
                    }
                }
                // 设备标签专用数据
                data.mShowLabel = mCmntyInterface.hasLabel(rdev);

                // Only online, non-virtual devices are checked for upgrades. WiFi devices and
                // other devices use different upgrade checks.
                if (rdev.isOnline()) {
                    data.mItemBg = provider.getHomeOnlineBg();
                    data.mIconColor = Color.TRANSPARENT;
                    if (!rdev.isVirtualDev()) {
                        data.mCanUpgrade = ShareData.sUpgradeManager.canUpgrade(rdev.getHandle());
                        if (rdev instanceof WifiDev) {
                            data.mIsUpgrading = ShareData.sUpgradeManager.isWifiDevUpgrading(rdev.getHandle());
                        } else {
                            data.mIsUpgrading = ShareData.sUpgradeManager.isUpgradingMcbSlave(rdev.getHandle());
                        }
                    }
                } else {
                    // Offline tiles share one colour for icon tint and description, overriding any
                    // alarm colour set above.
                    data.mItemBg = provider.getHomeOfflineBg();
                    data.mIconColor = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_bg_offline, R.color.comm_black_60);
                    data.mMajarDescColor = data.mIconColor;
                }
                // 点击和长按事件交给页面统一处理
                data.mItemClickListener = mItemClickListener;
                // Both listeners are shared fields, so every device tile uses the page's click and
                // long-click logic.
                data.mItemLongClickListener = mItemLongClickListener;

                // 加入数据源
                result.add(data);
            }
        }
        // 无数据显示空View
        if (SysUtils.Arrays.isEmpty(result)) {
            // If no entry was a BaseDev, the page shows one placeholder spanning both columns. The
            // returned count is therefore at least 1.
            result.add((new ListEmptyData(GRID_DEV_CNT)).setEmptyData(R.string.common_empty_list,
                    R.drawable.fmwk_img_list_empty, mColorEmpty));
        }
        // Counts placeholder rows too, so this matches what was emitted rather than the number of
        // devices.
        return result.size();
    }

    /**
     * 处理设备分组分页数据.
     *
     * @param devs 处理完的总设备列表
     * @param result ViewPager设备分类页面数据
     * @return 当前分页所拥有的数量
     */
    private int handleDevGroupPagerData(List<BaseDev> devs, List<BaseHolderData> result) {
        // 合并分组类设备
        List<BaseDev> devList = UiShareData.sApiFactory.branchDevs(devs, new CmtyHomeDevGroupBranchStrategy());
        // 先根据自定义的规则排序, 再加入data集合中
        Collections.sort(devList, DevListHelper.getHelper().getDevNewComparator());
        BaseDev dev;
        BaseDev tmpDev;
        BranchDev grpDev;
        int allCount;
        int onlineCount;
        int alarmCount;
        // Only branch (group) devices are listed; ungrouped devices are skipped.
        for (int iLoop = 0; iLoop < devList.size(); iLoop++) {
            dev = devList.get(iLoop);
            if (!(dev instanceof BranchDev)) {
                continue;
            }
            grpDev = (BranchDev) dev;
            CmtyHomeDevGroupItemData data = new CmtyHomeDevGroupItemData();
            data.mDevIcon = grpDev.getIconRid();
            data.mDevName = UiUtils.Dev.getDevShowName(grpDev);
            data.extraObj = grpDev;
            // Counts cover every member of the group. For example, 4 members with 3 online and 1
            // alarming give online 3, all 4, alarm 1.
            List<BaseDev> branchDevs = grpDev.getDevList();
            allCount = branchDevs.size();
            onlineCount = 0;
            alarmCount = 0;
            boolean hasUpgrade = false;
            for (int jLoop = 0; jLoop < allCount; jLoop ++) {
                tmpDev = branchDevs.get(jLoop);
                if (tmpDev.isOnline()) {
                    onlineCount ++;
                }
                if (tmpDev instanceof AlarmDev) {
                    // A nonzero hasAlarm value counts the member as alarming.
                    if (((AlarmDev) tmpDev).hasAlarm() != 0) {
                        ++ alarmCount;
                    }
                }
                // Stops checking once one member can upgrade; the flag only records whether any
                // member can.
                if (!hasUpgrade && tmpDev.canUpgrade()) {
                    hasUpgrade = true;
                }
            }
            // The icon background follows a fixed priority: any alarming member first, then a
            // non-virtual group that can upgrade, then the default. A group with an alarm and an
            // upgrade shows the alarm style.
            if(alarmCount > 0){
                data.mIconBg = R.drawable.cmty_shape_gradient_dev_alarm;
            } else if(grpDev.canUpgrade() && !grpDev.isVirtualDev()) {
                data.mIconBg = R.drawable.cmty_shape_gradient_dev_upgrade;
            } else {
                data.mIconBg = R.drawable.cmty_shape_gradient_dev_default;
            }
            data.mAlarmCnt = alarmCount;
            data.mOnlineCnt = onlineCount;
            data.mAllCnt = allCount;
            // This flag comes from the members, while the background check above asks the group
            // itself.
            data.mHasUpgrade = hasUpgrade;

            // 穿透设计
            data.mItemClickListener = mItemClickListener;

            // Group tiles get no long-click listener; only device tiles do.
            result.add(data);
        }
        // 无数据显示空View
        if (SysUtils.Arrays.isEmpty(result)) {
            // Span 1 because the group page uses the default, non-grid layout manager.
            result.add((new ListEmptyData(1)).setEmptyData(R.string.common_empty_list,
                    R.drawable.fmwk_img_list_empty, mColorEmpty));
        }
        return result.size();
    }

    /**
     *
     * @param devs 处理完的总设备列表
     * @param result ViewPager设备分类页面数据
     * @return 当前分页所拥有的数量
     */
    private int handleGatewayPagerData(List<BaseDev> devs, List<BaseHolderData> result) {

        // 1. 先取网关
        List<BaseDev> devList = new LinkedList<>();
        // Only Master devices become gateway tiles. Their slaves are counted inside each tile, not
        // listed.
        for (BaseDev dev : devs) {
            if (dev instanceof Master) {
                devList.add(dev);
            }
        }
        // 2. 排序
        Collections.sort(devList, DevListHelper.getHelper().getDevNameComparator());

        //3. 插入数据源
        for (BaseDev dev : devList) {
            if (dev instanceof Master) {
                CmtyHomeDevGatewayItemData data = new CmtyHomeDevGatewayItemData();
                data.mDevIcon = dev.getSmallIconRid();
                data.mDevName = UiUtils.Dev.getDevShowName(dev);
                // Gateways whose slaves can upgrade get the upgrade background and flag.
                if (dev.canMcbSlaveUpgrade()) {
                    data.mItemBg = R.drawable.cmty_shape_home_gateway_top_upgrade;
                    data.mIsUpgrade = true;
                } else {
                    data.mItemBg = R.drawable.cmty_shape_home_gateway_top;
                    data.mIsUpgrade = false;
                }

                // Only slaves that are neither unbound nor binding count. For example, 5 slaves
                // with 1 binding and 3 of the rest online give 3 online of 4.
                List<Slave> slaves = ((Master) dev).getAllSlaves();
                int allCount = 0;
                int onlineCount = 0;
                for (Slave tmpSlave : slaves) {
                    if (tmpSlave instanceof BaseDev && !tmpSlave.isUnBound() && !tmpSlave.isBinding()) {
                        allCount ++;
                        if (tmpSlave.isOnline()) {
                            onlineCount ++;
                        }
                    }
                }
                // 已添加从设备的在线数量和总数量
                data.mOnlineCnt = onlineCount;
                data.mAllCnt = allCount;
                data.extraObj = dev;

                // 穿透设计
                data.mItemClickListener = mItemClickListener;
                // The tile keeps the gateway as extraObj, so a click goes through the shared click
                // handler.
                result.add(data);
            }
        }
        // 无数据显示空View
        if (SysUtils.Arrays.isEmpty(result)) {
            // Spans both gateway columns when no Master exists.
            result.add((new ListEmptyData(GRID_GATEWAY_CNT)).setEmptyData(R.string.common_empty_list,
                    R.drawable.fmwk_img_list_empty, mColorEmpty));
        }
        return result.size();
    }

    /**
     *
     * @param devs 处理完的总设备列表
     * @param result ViewPager设备分类页面数据
     * @return 当前分页所拥有的数量
     */
    private int handleNoAddPagerData(List<BaseDev> devs, List<BaseHolderData> result) {
        // 先根据自定义规则排序, 再加入data集合中
        Collections.sort(devs, DevListHelper.getHelper().getDevNameComparator());
        BaseDev dev;
        Slave slave;
        // Sorts unAddDevs in place by name before building tiles.
        for (int iLoop = 0; iLoop < devs.size(); iLoop++) {
            dev = devs.get(iLoop);
            CmtyHomeDevNoAddItemData data = new CmtyHomeDevNoAddItemData();
            data.mDevIcon = dev.getSmallIconRid();
            data.mDevName = UiUtils.Dev.getDevShowName(dev);
            data.extraObj = dev;
            // The binding animation reflects the slave's state. Probe devices keep the item's
            // default.
            if (dev instanceof Slave) {
                slave = (Slave) dev;
                data.mShowAnimal = slave.isBinding();
            }
            // 穿透事件处理
            data.mItemClickListener = mItemClickListener;

            // 加入数据源
            result.add(data);
        }
        // 无数据显示空View
        if (SysUtils.Arrays.isEmpty(result)) {
            // Spans all three columns of the not-added grid.
            result.add((new ListEmptyData(GRID_NOADD_CNT)).setEmptyData(R.string.common_empty_list,
                    R.drawable.fmwk_img_list_empty, mColorEmpty));
        }
        return result.size();
    }

    /** 点击事件处理 */
    private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
        // The click handler is shared by all four device pages and decides what to do from the
        // item type and its extraObj.
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            // Clicks in quick succession within the 1000 ms window are dropped.
            if (isFastDoubleClick()) {
                Log.Fragment.d("click home page fast");
                return;
            }
            // 点击事件
            if (data.extraObj instanceof BaseDev) {
                final BaseDev dev = (BaseDev)data.extraObj;
                // Device-page tiles are handled differently from group, gateway and not-added
                // tiles.
                boolean isDevItem = data instanceof CmtyHomeDevItemData;
                // 设备项带有告警气泡时, 先取消告警气泡
                if (isDevItem) {
                    CmtyHomeDevItemData devItemData = (CmtyHomeDevItemData)data;
                    // 如果点击的 AlarmDev 有提示气泡, 则去除.
                    if (devItemData.mShowAlarmBg) {
                        mHomeHelper.clickDevAlarm(dev.getSn());
                        devItemData.mShowAlarmBg = false;
                        devItemData.notifyDataChanged();
                        return;
                    }
                } else if (dev instanceof BranchDev) {
                    // A group is only handled specially on the group page, because device-page
                    // tiles take the branch above.
                    BranchDev branchDev = (BranchDev) dev;
                    // 重置 primeDev
                    branchDev.electPrimeDev();
                    // 在线并且支持快捷键则跳转到快捷键页面
                    EnhBitSet shortDevActions = branchDev.getSwipeActions();
                    // An online group with any of these swipe-action bits set opens the group
                    // shortcut page instead of the normal device page.
                    if (branchDev.isOnline() && (shortDevActions.get(12)
                            || shortDevActions.get(13)
                            || shortDevActions.get(14)
                            || shortDevActions.get(15)
                            || shortDevActions.get(8)
                            || shortDevActions.get(9)
                            || shortDevActions.get(6)
                            || shortDevActions.get(7))) {
                        CmpgDevShortFragment.showThisPage(CmtyHomePageFragment.this,
                                branchDev.getHandle(), CmtyHomeGroupShortFragment.class);
                        return;
                    }
                }
                // Every other click is handled by DevListHelper. The callback starts the binding
                // animation on a not-added tile.
                DevListHelper.getHelper().onClickItem(CmtyHomePageFragment.this, dev, isDevItem, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 动画控制
                        if (data instanceof CmtyHomeDevNoAddItemData) {
                            CmtyHomeDevNoAddItemData dataTmp = (CmtyHomeDevNoAddItemData) data;
                            dataTmp.mShowAnimal = true;
                            dataTmp.notifyDataChanged();
                        }
                    }
                });
            }
        }
    };

    /** 长按事件处理 */
    private IItemLongClickListener<BaseHolderData> mItemLongClickListener = new IItemLongClickListener<BaseHolderData>() {
        // Long click runs swipe menu action 17 for the tile's device.
        @Override
        public boolean onItemLongClick(View view, BaseHolderData data) {
            // 长按事件
            BaseDev dev = (BaseDev) data.extraObj;
            // The result code decides whether a tip is shown.
            int errId = SwipeItemHelper.getInstance().handleClickSwipeMenu(CmtyHomePageFragment.this,
                    dev.getHandle(), dev, 17);
            Log.Fragment.d("click the swipe_menu : " + dev + ",menuIndex = "
                    + 17 + ",result = " + errId);
            // Either of these two codes shows the not-authorized device tip.
            if (errId == -32 || errId == -31) {
                AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_not_auth_dev_tips));
            }
            // Returning false reports the long click as not consumed.
            return false;
        }
    };

    private boolean isFastDoubleClick() {
        // Uses the shared interval helper with a 1000 ms window.
        return BsLogicUtils.IntervalTime.clickInTime(1000L);
    }

    /** 处理除了列表以外的数据，加载社区名称信息 */
    private void handleOtherData() {
        // The name falls back to the default community name when there is no interface or the name
        // is empty.
        String cmtyName = null;
        if (mCmntyInterface != null) {
            cmtyName = mCmntyInterface.getName();
        }
        if (SysUtils.Text.isEmpty(cmtyName)) {
            cmtyName = ThemeManager.getString(R.string.cmty_default_name);
        }

        // 社区名称后追加图标, 图片源为drawable资源ID
        String imgText = TextUtils.htmlEncode(cmtyName) + "<img src=\"" + R.drawable.cmty_family_next_icon + "\" />";
        // 根据资源ID加载图标
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            // The img src holds the drawable resource id as text, so it is parsed back to an int
            // here. The community name is HTML-encoded first so its own characters cannot add
            // tags.
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable;
                // Any other src would fail to parse, but only the one tag built above is ever
                // passed in.
                int id = Integer.parseInt(source);
                drawable = getResources().getDrawable(id);
                // 修改icon对应的颜色
                drawable.setColorFilter(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_bg_tab,
                        ThemeManager.getColor(R.color.comm_transparent)), PorterDuff.Mode.SRC_IN);
                // Html needs explicit bounds to lay out the icon, so it is given its own size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }
        };
        // Both header copies show the same name and tinted arrow icon.
        mTxtCmtyName.setText(Html.fromHtml(imgText, imgGetter, null));
        mTxtCmtyScrollName.setText(Html.fromHtml(imgText, imgGetter, null));
    }

    /** 显示切换家庭菜单 */
    public void showFamilyDialog(@NonNull BaseFragment parent, View view) {
        // The menu is built fresh on each tap from the current community list.
        FamilyPopMenu popMenu = new FamilyPopMenu(parent.getActivity());
        // 切换家庭回调监听器
        final FamilyPopMenuItemClickListener itemClickListener = new FamilyPopMenuItemClickListener() {
            @Override
            public void onItemClick(FamilyPopMenuItem item) {
                // A non-zero result from setCurCmnty means the switch failed. A fail toast shows
                // and the page is left unchanged.
                if (item.obj instanceof CmntyUiInfo && mUserInterface != null) {
                    CmntyUiInfo cmntyUiInfo = (CmntyUiInfo) item.obj;
                    if (mUserInterface.setCurCmnty(cmntyUiInfo.getHandle()) != 0) {
                        AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                        return;
                    }
                    // community changed, re-init.
                    if (initDatas()) {
                        // After a switch, the interfaces are refetched and every page is forced to
                        // rebuild for the new community.
                        mUpdateStrategy.setForceUpdate();
                        refreshPageUi();
                    }
                }
            }
        };
        // 生成item列表
        if (mUserInterface != null) {
            // Only other communities are offered; null entries and the current one are skipped.
            List<CmntyUiInfo> cmntyUiInfos = mUserInterface.getCmntyList();
            if (!SysUtils.Arrays.isEmpty(cmntyUiInfos)) {
                for (CmntyUiInfo info : cmntyUiInfos) {
                    if (info == null || mCmntyInterface.getHandle() == info.getHandle()) {
                        continue;
                    }
                    // Entries without a name show the default community name.
                    String cmntyName = TextUtils.isEmpty(info.getName())
                            ? getStringSafely(R.string.cmty_default_name)
                            : info.getName();
                    FamilyPopMenuItem item = new FamilyPopMenuItem(cmntyName, info);
                    item.setUnionId(info.getId());
                    // 增加到家庭菜单
                    popMenu.addItem(item);
                }
            }
        }
        // The listener is set just before show, after all items are added.
        popMenu.setOnItemClickListener(itemClickListener);
        popMenu.show(view);
    }

    @Override
    public void onKitEventReceived(int pubEvt, int handle, int errCode) {
        // Every event is logged first, even those the switch ignores.
        UiUtils.Dev.logKitEvent(this, pubEvt, handle, errCode);
        switch (pubEvt) {
            // Event 201 refreshes only when the not-added page is on screen. Otherwise it is held
            // back for the check task.
            case 201:
                if (mUpdateStrategy.isCurrentPageType(TYPE_NOT_ADD)) {
                    refreshPageUi();
                } else {
                    // 跳转其他页面, 则刷新当前显示页面即可，当前非显示页面跳过刷新
                    mHasFilterEvent = true;
                }
                break;
            // These events refresh at most once per mDelayRefreshMs. Each one held back sets the
            // flag so the check task catches up later.
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 20:
                if (!BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs)) {
                    refreshPageUi();
                } else {
                    mHasFilterEvent = true;
                }
                break;
            // These events follow the same throttle but force the refresh, which re-runs initDatas
            // first.
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 512:
                if (!BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs)) {
                    refreshPageUi(true);
                } else {
                    mHasFilterEvent = true;
                }
                break;
            // Event 105 uses a fixed 1000 ms window and never sets the flag, so a held-back 105
            // gets no catch-up refresh.
            case 105: {
                if (!BsLogicUtils.IntervalTime.refreshInTime(1000)) {
                    refreshPageUi();
                }
                break;
            }
            case 106: {
                // Event 106 shows the update success alert and refreshes after DELAY_UPGRADE_MS.
                postDelay(new Runnable() {
                    @Override
                    public void run() {
                        showAlert(ThemeManager.getString(R.string.bsvw_config_dev_update_success));
                        refreshPageUi();
                    }
                }, DELAY_UPGRADE_MS);
                break;
            }
            case 1408: {
                // 红外设备匹配出错, 显示提示
                BaseDev dev = UiShareData.sApiFactory.getDev(handle);
                if (dev != null) {
                    // The tip shows only while the device's 0x400 attribute bit is set;
                    // ctrlDevAttr is then called for that bit before the tip.
                    if ((dev.getDevAttr() & 0x400) != 0) {
                        dev.ctrlDevAttr(this, 0x400, 1);
                        AlertToast.showAlertCenter(this , ThemeManager.getString(R.string.bsvw_ir_not_match_tip));
                    }
                }
                break;
            }
            case 545: {
                CmntyUiInfo cmntyUiInfo = null;
                // Looks up, by the event handle, the community whose share was authorized. If it
                // is not in the list, nothing is shown.
                List<CmntyUiInfo> infos = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface().getCmntyList();
                if (SysUtils.Arrays.isEmpty(infos)) {
                    break;
                }
                for (CmntyUiInfo info : infos) {
                    if (info.getHandle() == handle) {
                        cmntyUiInfo = info;
                        break;
                    }
                }
                if (cmntyUiInfo == null) {
                    break;
                }
                String cmntyName = cmntyUiInfo.getName();
                if (SysUtils.Text.isEmpty(cmntyName)) {
                    cmntyName = ThemeManager.getString(R.string.cmty_default_name);
                }
                // The message names the community, or the default name if it has none.
                showAlertCenter(ThemeManager.getString(R.string.cmty_share_auth_success, cmntyName));
                break;
            }
            case 550: {
                // Shows the waiting-for-authorization tip.
                showAlertCenter(getStringSafely(R.string.cmty_share_wait_auth));
                break;
            }
            case 554:
                showAlertCenter(ThemeManager.getString(R.string.cmty_share_success));
                break;
            case 553: {
                // Targets the community named by the event handle, which may differ from the
                // current one.
                CmntyInterface aimCmnty = ((CmntyApiFactory) UiShareData.sApiFactory)
                        .getCmntyInterfacebyHandle(handle);
                if (null == aimCmnty) {
                    break;
                }
                ClibCmntyMember clibCmntyMember = aimCmnty.getMyMemberInfo();
                String ret = "";
                String aimCmntyName = aimCmnty.getName();
                if (SysUtils.Text.isEmpty(aimCmntyName)) {
                    // 默认社区名
                    aimCmntyName = ThemeManager.getString(R.string.cmty_default_name);
                }
                // Admins and normal members get different messages. Any other role, or no member
                // info, leaves ret empty and shows nothing.
                if (clibCmntyMember != null && clibCmntyMember.isAdmin()) {
                    ret = getStringSafely(R.string.cmty_share_become_admin, aimCmntyName);
                } else if (clibCmntyMember != null && clibCmntyMember.isNormalMember()) {
                    ret = getStringSafely(R.string.cmty_share_become_normal, aimCmntyName);
                }
                if (!SysUtils.Text.isEmpty(ret)) {
                    AlertToast.showAlertCenter(this, ret);
                }
                break;
            }
            case 555: {
                // Result codes outside 0..5 map to an empty string, and no alert is shown.
                String errString = parseSafeAddDevErrMsg(errCode);
                if (!SysUtils.Text.isEmpty(errString)) {
                    showAlert(errString);
                }
                break;
            }
            case 510:
                // A successful share add also forces a full refresh so the new data appears.
                AlertToast.showAlertCenter(this, ThemeManager.getString(R.string.cmty_share_add_success));
                refreshPageUi(true);
                break;
            case 511: {
                // Codes -3 and -14 have their own messages; any other code shows the generic
                // add-failed tip.
                if (errCode == -3) {
                    AlertToast.showAlertCenter(this, ThemeManager.getString(R.string.cmty_share_already));
                } else if (errCode == -14) {
                    AlertToast.showAlertCenter(this, ThemeManager.getString(R.string.cmty_share_nolink_server));
                } else {
                    AlertToast.showAlertCenter(this, ThemeManager.getString(R.string.cmty_share_add_fail));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Maps the add-device result codes 0..5 to messages, including success for 0. Any other code
     * returns "", which the caller treats as no message.
     */
    private String parseSafeAddDevErrMsg(int errCode) {
        String ret = "";
        switch (errCode) {
            case 0:
                ret = ThemeManager.getString(R.string.bsvw_add_dev_login_success);
                break;
            case 1:
                ret = ThemeManager.getString(R.string.cmty_scan_add_err_home);
                break;
            case 2:
                ret = ThemeManager.getString(R.string.cmty_scan_add_err_sn);
                break;
            case 3:
                ret = ThemeManager.getString(R.string.cmty_scan_add_err_system);
                break;
            case 4:
                ret = ThemeManager.getString(R.string.cmty_scan_add_err_exist);
                break;
            case 5:
                ret = ThemeManager.getString(R.string.cmty_scan_add_err_user);
                break;
            default:
                break;
        }
        return ret;
    }

    // 检测一定时间没收到事件更新, 有则强制刷新一次
    private Runnable mCheckRefreshTask = new Runnable() {
        @Override
        public void run() {
            // Without held-back events, the task does nothing until the next refresh posts it
            // again.
            if (mHasFilterEvent) {
                refreshPageUi(true);
                Log.Fragment.w("long time to receive event, prepare to update dev list items.");
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // user must click the qr icon at top.
        if (resultCode != Activity.RESULT_OK || data == null || requestCode != REQUEST_CODE_SCAN_QR) {
            return;
        }
        // The scanned text is read from the "RESULT" extra and classified by the shared private
        // provider.
        String value = data.getStringExtra("RESULT");
        PrivProvider.ScanQrType scanType = UiShareData.sPrivProvider.getParseScanQrType(value);
        switch (scanType) {
            case SHARE_COMMUNITY: {
                // 1. 社区分享二维码
                scanShareCommunity(value);
                break;
            }
            case JOIN_COMMUNITY: {
                // 2. 扫描体验码二维码
                scanJoinCommunity(value);
                break;
            }
            case ADD_NORMAL_DEV: {
                // 3. 添加普通设备.
                CmpgScanQrTipsFragment.showThisPage(getContext(), mHandle, value);
                break;
            }
            case ADD_4G_GW_DEV: {
                // 4. 4G网关设备SN码需要走社区接口
                long devSn = Long.valueOf(value);
                // The gateway SN is sent with the current community's handle and id, and the raw
                // result is mapped by clibRsMap. 0 shows the added-by-server tip; anything else
                // shows the generic failure.
                int ret = KitRs.clibRsMap(CmntyUserInfo.jniScanSafeAddDev(mCmntyInterface.getHandle(), mCmntyInterface.getId(), devSn));
                if (ret == 0) {
                    AlertToast.showAlert(this, ThemeManager.getString(R.string.cmty_scan_add_dev_by_server));
                } else {
                    AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                }
                break;
            }
            case AUTU_LNKG_DEV: {
                // 5. 授权登录
                CmtyAuthLoginFragment.showThisPage(getContext(), value);
                break;
            }
            default: {
                // 6. 无法解析此二维码.
                CmpgScanQrFailedFragment.showThisPage(this);
                break;
            }
        }
    }

    /** 社区分享二维码解析成功. 在线时直接加入其他社区. */
    private void scanShareCommunity(String uniId) {
        // Joining needs the community online; offline shows a failure tip instead.
        if (mCmntyInterface.isOnline()) {
            // 在线直接加入家庭, 手机描述最多取16个字符
            String phoneName = SysUtils.Phone.getPhoneDesc();
            // The check is on bytes but the cut is on characters. A 20-character ASCII name
            // becomes its first 16 characters, while a 10-character name whose bytes reach 16
            // stays at 10 characters.
            if (phoneName.getBytes().length >= 16) {
                phoneName = phoneName.substring(0, Math.min(16, phoneName.length()));
            }
            // The phone description is sent as the joining member's name.
            mCmntyInterface.joinAnotherCmnty(uniId, phoneName);
        } else {
            AlertToast.showAlert(this, ThemeManager.getString(R.string.cmty_scan_share_community_fail));
        }
    }

    /** 扫描体验码二维码解析成功. 在线时直接加入其他社区. */
    private void scanJoinCommunity(String unionId) {
        // Same online rule as scanShareCommunity, but an empty name is passed instead of the phone
        // description.
        if (mCmntyInterface.isOnline()) {
            // 在线直接加入家庭
            mCmntyInterface.joinAnotherCmnty(unionId, "");
        } else {
            AlertToast.showAlert(this, ThemeManager.getString(R.string.cmty_scan_join_community_fail));
        }
    }

    @Override
    public boolean handleLocalMessage(@NonNull Message message) {
        // A community change message forces a refresh, which re-runs initDatas, and is consumed.
        // Other messages go to the base class.
        if (CommunityModule.LOCAL_MSG_MENU_COMMUNITY_CHANGE.equals(message.mAction)) {
            // 当前社区改变, 刷新页面
            refreshPageUi(true);
            return true;
        }
        return super.handleLocalMessage(message);
    }

    /**
     * Does nothing when no custom lifecycle is attached. Status is the gateway-tab boolean from
     * onPageSelected or onCompatResume.
     */
    private void callCustLifeCycle(Object status) {
        if (getLifeCycle() != null) {
            getLifeCycle().onLifeCustomStatues(this, status);
        }
    }
}
