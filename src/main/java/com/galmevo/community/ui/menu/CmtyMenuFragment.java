/*
 * Drives the drawer side menu: it reads user and community data from the community API interface
 * and fills the header (portrait, account name, email text), a recycler list of communities with
 * two fixed trailing rows, and three optional shortcut rows configured through MenuMediator.
 * initDatas pulls the interface and current handle from the shared API factory, and refreshPageUi
 * then rebuilds the header, list and shortcuts from that state, so kit event handling calls them
 * in that order. Kit events are registered on resume and dropped on pause. Header clicks go
 * through baseViewOnClickListerCallBack, which closes the drawer before navigating, while picking
 * another community switches it, sends a local message and broadcasts a widget update.
 */
package com.galmevo.community.ui.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.analysis.IPageNotAnalysis;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgMainTabFragment;
import com.galmevo.base.msg.SampleLevelMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.CommunityModule;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUiInfo;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.ui.menu.data.CmtyCommunityItemData;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.decouple.menu.MenuItemData;
import com.galmevo.decouple.menu.MenuMediator;
import com.galmevo.view.custom.CustomCircleImageView;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.pull.PullRecyclerView;
import com.galmevo.view.recyview.pull.PullRefreshLayout;
import com.galmevo.view.widget.FreeTintImageView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CmtyMenuFragment extends BaseFragment implements KitEventHandler, IPageNotAnalysis {
    /**
     * Rows handed to mAdapter; refreshCommunityList rebuilds this list from scratch as community
     * rows followed by a create row and a blank trailing item.
     */
    private List<BaseHolderData> mHolderDataList = new ArrayList<>();
    private BaseRecyclerAdapter mAdapter;

    /**
     * Stays null when the shared API factory is not a CmntyApiFactory, so the methods below test
     * it before each use.
     */
    private CmntyUserInterface mCmntyUserInterface;

    /**
     * Handle of the selected community; 0 means none chosen yet, in which case
     * refreshCommunityList adopts the handle of the first non-null entry.
     */
    private int mCurCmtyHandle = 0;
    /**
     * Set when a list row matches mCurCmtyHandle and used for the new-member marker in the header;
     * rebuilding the list does not reset it.
     */
    private CmntyUiInfo mCurCmtyUiInfo = null;

    private CustomCircleImageView mCivPortrait;
    private TextView mTvAccount;
    private TextView mTvEmail;
    private View mVNewJoin;
    private View mMallContainer;
    private FreeTintImageView mMallIc;
    private TextView mMallTv;
    private View mSdlContainer;
    private FreeTintImageView mSdlIc;
    private TextView mSdlTv;
    private View mSmsContainer;
    private FreeTintImageView mSmsIc;
    private TextView mSmsTv;
    private TextView mSmsTimeTv;

    /**
     * Action string sent by refreshWidget, restricted to this app's package.
     */
    private String mWidgetAction = "android.fastrules.widgets.need.UPDATE";

    @Override
    protected void initField() {
        setTitleVisibility(false);
    }

    @Override
    protected boolean initDatas() {
        // instanceof is false for null too, so without a matching factory the previous interface
        // and handle are kept unchanged.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyApiFactory apiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
            mCmntyUserInterface = apiFactory.getLnkgInterface();
            // Reloading overwrites any handle chosen locally, so after an event the factory's
            // current community wins.
            mCurCmtyHandle = apiFactory.getCurCmntyHandle();
        }

        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_layout_more_menu);
    }

    @Override
    protected void initView() {
        mCivPortrait = findViewById(R.id.cmty_menu_portrait_iv);
        mTvAccount = findViewById(R.id.cmty_menu_account_tv);
        mTvEmail = findViewById(R.id.cmty_menu_email_tv);
        mVNewJoin = findViewById(R.id.cmty_menu_family_new_v);
        mMallContainer = findViewById(R.id.cmty_menu_light_mall);
        mMallIc = findViewById(R.id.cmty_menu_light_mall_icon);
        mMallTv = findViewById(R.id.cmty_menu_light_mall_tv);
        mSdlContainer = findViewById(R.id.cmty_menu_sdl);
        mSdlIc = findViewById(R.id.cmty_menu_sdl_icon);
        mSdlTv = findViewById(R.id.cmty_menu_sdl_tv);
        mSmsContainer = findViewById(R.id.cmty_menu_sms);
        mSmsIc = findViewById(R.id.cmty_menu_sms_icon);
        mSmsTv = findViewById(R.id.cmty_menu_sms_tv);
        mSmsTimeTv = findViewById(R.id.cmty_menu_sms_time_tv);

        // 圆形头像控件
        int translucentWhite = 0x33FFFFFF;
        // The same translucent white is used for the border and the fill behind the portrait
        // image.
        mCivPortrait.setBorderColor(translucentWhite);
        mCivPortrait.setCircleBgColor(translucentWhite);

        PullRefreshLayout prefreshLayout = findViewById(R.id.cmty_menu_family_list_prl);
        prefreshLayout.setStyle(PullRefreshLayout.Style.FLEXIBLE);
        prefreshLayout.setPullMaxDistance(-1);
        PullRecyclerView prv = findViewById(R.id.cmty_menu_family_list_rv);

        // The adapter starts empty; rows reach it only through updateData in refreshCommunityList.
        mAdapter = SimpleAdapterHelper.recyclerAdapter();
        prv.setAdapter(mAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        prv.setLayoutManager(layoutManager);

        // 未指定onclick属性具体使用(layout中指定)的点击事件, 在baseViewOnClickListerCallBack()中回调
        setOnClickListener(
                mCivPortrait, mTvEmail, findViewById(R.id.cmty_menu_family_edit_icon_iv),
                findViewById(R.id.cmty_menu_setting_rl));

        // 帮助入口
        refreshAppFaq();
    }

    private void refreshLightMallUi() {
        // The row is hidden when no light-mall entry is configured; the icon, text and listener
        // are set only when one exists.
        final MenuItemData item = MenuMediator.getLightMallData();
        mMallContainer.setVisibility(item == null ? View.GONE : View.VISIBLE);
        if (item != null) {
            mMallIc.setImageResource(item.mMenuDrawableRes);
            mMallTv.setText(item.mMenuDesc);
            // The handler reads the entry again on click, so it launches the page configured at
            // click time, and it closes the drawer even when the entry is gone and nothing starts.
            mMallContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 重新获取数据
                    MenuItemData data = MenuMediator.getLightMallData();
                    // 启动配置的页面
                    if (data != null) {
                        SimpleActivity.startFragment(getContext(), data.mPage);
                    }
                    // 关闭侧栏页面
                    getMoreMenuHelper().closeDrawer();
                }
            });
        }
    }

    private void refreshSdlUi() {
        // Same pattern as the light-mall row, looked up by the "menu.sdl" key in MenuMediator.
        final MenuItemData item = MenuMediator.getMenuData("menu.sdl");
        mSdlContainer.setVisibility(item == null ? View.GONE : View.VISIBLE);
        if (item != null) {
            mSdlIc.setImageResource(item.mMenuDrawableRes);
            mSdlTv.setText(item.mMenuDesc);
            mSdlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 重新获取数据
                    MenuItemData data = MenuMediator.getMenuData("menu.sdl");
                    // 启动配置的页面
                    if (data != null) {
                        SimpleActivity.startFragment(getContext(), data.mPage);
                    }
                    // 关闭侧栏页面
                    getMoreMenuHelper().closeDrawer();
                }
            });
        }
    }

    private void refreshSmsUi() {
        // Same pattern keyed by "menu.sms", with an extra text view for mMenuExtra.
        final MenuItemData item = MenuMediator.getMenuData("menu.sms");
        mSmsContainer.setVisibility(item == null ? View.GONE : View.VISIBLE);
        if (item != null) {
            mSmsIc.setImageResource(item.mMenuDrawableRes);
            mSmsTv.setText(item.mMenuDesc);
            // The extra text view is shown only for a non-empty mMenuExtra and hidden otherwise,
            // so a stale value never lingers.
            if (!SysUtils.Text.isEmpty(item.mMenuExtra)) {
                mSmsTimeTv.setVisibility(View.VISIBLE);
                mSmsTimeTv.setText(item.mMenuExtra);
            } else {
                mSmsTimeTv.setVisibility(View.GONE);
            }
            mSmsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 重新获取数据
                    MenuItemData data = MenuMediator.getMenuData("menu.sms");
                    // 启动配置的页面
                    if (data != null) {
                        SimpleActivity.startFragment(getContext(), data.mPage);
                    }
                    // 关闭侧栏页面
                    getMoreMenuHelper().closeDrawer();
                }
            });
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // 注册关注的kit事件
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
        // Both registrations are undone together by the single unRegisterEvent call in
        // onCompatPause, so events arrive only between resume and pause.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();

        // 反注册所有kit事件
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int event, int param1, int param2) {
        // 记录事件日志
        UiUtils.Dev.logKitEvent(this, event, param1, param2);

        // Every handled case except the email-only one reloads the interface and handle with
        // initDatas before refreshPageUi, so the page shows the factory's current state.
        switch (event) {
        case 22:
            // 刷新邮箱信息
            refreshEmail();
            break;
        case 545: {
            // Finds the community whose handle equals param2 to name it in the toast; if none
            // matches or the name is empty, no toast appears but the page still refreshes.
            String cmtyName = "";
            List<CmntyUiInfo> cmtyList = mCmntyUserInterface == null ? null : mCmntyUserInterface.getCmntyList();
            if (cmtyList != null) {
                for (CmntyUiInfo info : cmtyList) {
                    if (info != null && info.getHandle() == param2) {
                        cmtyName = info.getName();
                        break;
                    }
                }
            }

            // 通知用户权限收取成功
            if (!TextUtils.isEmpty(cmtyName)) {
                AlertToast.showAlert(getStringSafely(R.string.cmty_share_qradd_auth_success, cmtyName));
            }
            initDatas();
            refreshPageUi();
            break;
        }
        case 501:
        case 502:
        case 503:
        case 504:
        case 505:
        case 511:
        case 512:
            // 刷新列表
            initDatas();
            refreshPageUi();
            break;
        case 510:
            if (mCmntyUserInterface != null) {
                // param1 is passed as the community to make current before reloading; the return
                // value of setCurCmnty is not checked here.
                mCmntyUserInterface.setCurCmnty(param1);
            }
            initDatas();
            refreshPageUi();
            break;
        default:
            break;
        }
    }


    @Override
    public void refreshPageUi() {
        // Within this sequence refreshCommunityList may adopt the first community as current when
        // the handle is 0, and it registers the selected name as the main tab title.
        super.refreshPageUi();
        // 刷新头像
        refreshPortrait();
        // 刷新用户信息
        refreshHeadInfo();
        // 刷新社区列表
        refreshCommunityList();
        // 刷新特色快捷栏
        refreshLightMallUi();
        refreshSdlUi();
        refreshSmsUi();
    }

    /**
     * 刷新App帮助信息ui
     */
    private void refreshAppFaq() {
        // Called once from initView; the row joins the shared click callback only when the
        // provider returns a non-empty URL, otherwise it is INVISIBLE and keeps its layout space.
        View v = findViewById(R.id.cmty_menu_fag_rl);
        if (v != null) {
            String faqUrl = UiShareData.sPrivProvider.getAppFaqUrl(false);
            if (!SysUtils.Text.isEmpty(faqUrl)) {
                v.setVisibility(View.VISIBLE);
                setOnClickListener(v);
            } else {
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // The drawer is closed before any branch runs, including for ids none of the branches
        // below handle.
        int id = v.getId();

        // 关闭侧栏页面
        mMoreMenuHelper.closeDrawer();

        // The email text view doubles as a state flag: its text, set by refreshHeadInfo or
        // refreshEmail, is compared with the unlogin and unbound strings to choose between the
        // account page, binding an email and managing the existing one.
        if (R.id.cmty_menu_portrait_iv == id) {
            SimpleActivity.startFragment(getContext(), CmtyAccountManageFragment.class.getName());
        } else if (R.id.cmty_menu_email_tv == id) {
            // 如果邮箱文字为 "去登录"
            if (((TextView) v).getText().toString().equals(getStringSafely(R.string.cmty_unlogin))) {
                SimpleActivity.startFragment(getContext(), CmtyAccountManageFragment.class.getName());
            } else if (((TextView) v).getText().toString().equals(getStringSafely(R.string.cmty_unbind_email))) {
                // For the unbound case the email page is told the email is unbound and that this
                // is not a change.
                Bundle bundle = new Bundle();
                bundle.putBoolean("k.is_unbound_email", true);
                bundle.putBoolean("k.is_change_email", false);
                UiShareData.sPrivProvider.gotoEmailManagePage(this, bundle);
            } else {
                Bundle bundle = new Bundle();
                // For an existing email only the unbound flag is set; the change flag is left out
                // of the bundle.
                bundle.putBoolean("k.is_unbound_email", false);
                UiShareData.sPrivProvider.gotoEmailManagePage(this, bundle);
            }
        } else if (R.id.cmty_menu_family_edit_icon_iv == id) {
            // Opens editing for the community held in mCurCmtyHandle.
            CmtyEditCommunityFragment.showThisPage(getContext(), mCurCmtyHandle);
        } else if (R.id.cmty_menu_setting_rl == id) {
            UiShareData.sCmpgManager.gotoSettingsPage(getContext(), mExtra);
        } else if (R.id.cmty_menu_fag_rl == id) {
            UserAnalysisAgent.Click.help(getContext());
            UiShareData.sCmpgManager.gotoHelpPage(getContext(), mExtra);
        }
    }

    /**
     * 刷新头像
     */
    private void refreshPortrait() {
        // Fallback portrait used when there is no interface; otherwise CmtyMenuUtils maps the role
        // id to a drawable.
        int resId = R.drawable.cmty_ic_role_elder_borther;
        if (mCmntyUserInterface != null) {
            resId = CmtyMenuUtils.getMemberPortraitResByRoleId(mCmntyUserInterface.getRoldId());
        }
        mCivPortrait.setImageResource(resId);
    }

    private void refreshHeadInfo() {
        // The account text prefers the nickname, then the formatted user name, then the empty
        // string; with no interface it stays null.
        String account = null;
        if (mCmntyUserInterface != null) {
            // 获取账号
            account = mCmntyUserInterface.getUserNickName();
            if (SysUtils.Text.isEmpty(account)) {
                account = CmtyMenuUtils.formatUserName(mCmntyUserInterface.getUserName());
            }
            if (account == null) {
                account = "";
            }
        }
        mTvAccount.setText(account);

        // 判断当前用户是否弱用户, 弱用户邮箱文字修改为"去登录"
        if (mCmntyUserInterface == null || mCmntyUserInterface.isWeakUser()) {
            mTvEmail.setText(getStringSafely(R.string.cmty_unlogin));
        } else {
            refreshEmail();
        }
    }

    /**
     * Also called directly from the event handler; without an interface it returns and leaves the
     * previous text in place.
     */
    private void refreshEmail() {
        if (mCmntyUserInterface == null) {
            return;
        }
        String emial = mCmntyUserInterface.getEmail();
        // TextUtils.isEmpty treats null and "" alike, both giving the unbound prompt that the
        // click handler recognizes.
        if (TextUtils.isEmpty(emial)) {
            mTvEmail.setText(getStringSafely(R.string.cmty_unbind_email));
        } else {
            mTvEmail.setText(emial);
        }
    }

    private void refreshCommunityList() {
        // The whole list is rebuilt each call, then handed to the adapter with a full notify.
        mHolderDataList.clear();
        if(mCmntyUserInterface != null) {
            List<CmntyUiInfo> list = mCmntyUserInterface.getCmntyList();
            if (list != null) {
                for (CmntyUiInfo info : list) {
                    if (info == null) {
                        continue;
                    }

                    // For example, with handle 0 and communities 7 then 9, handle 7 is adopted
                    // here and only that row is marked selected.
                    if (mCurCmtyHandle == 0) {
                        mCurCmtyHandle = info.getHandle();
                    }

                    CmtyCommunityItemData item = new CmtyCommunityItemData();
                    item.mCmtyHandle = info.getHandle();
                    // Communities with an empty name show the default name string instead.
                    item.mCmtyName = TextUtils.isEmpty(info.getName()) ? getStringSafely(R.string.cmty_default_name) :
                            info.getName();
                    item.mIsSelect = mCurCmtyHandle == item.mCmtyHandle;
                    if (item.mIsSelect){
                        mCurCmtyUiInfo = info;
                        // The selected community's display name becomes the main tab title.
                        CmpgMainTabFragment.registerTabTitle(item.mCmtyName);
                    }
                    item.mOriData = info;
                    item.mHasNewJoin = info.hasNewMember();
                    // All rows share one lazily built listener instance.
                    item.mItemClickListener = buildCmtySelectListener();

                    mHolderDataList.add(item);
                }
            }
        }

        // 添加新建社区选项
        CmtyCommunityItemData item = new CmtyCommunityItemData();
        // The create row is recognized in the listener by this name text, not by a flag or handle.
        item.mCmtyName = getStringSafely(R.string.cmty_create_community);
        item.mItemClickListener = buildCmtySelectListener();
        mHolderDataList.add(item);

        // 添加占位选项
        item = new CmtyCommunityItemData();
        // A blank item with no name or listener added after the create row.
        mHolderDataList.add(item);

        mAdapter.updateData(mHolderDataList);
        mAdapter.notifyDataSetChanged();

        // 刷新"我"界面的 新成员加入标识
        mVNewJoin.setVisibility(mCurCmtyUiInfo != null && mCurCmtyUiInfo.hasNewMember()
                ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Built once and reused for every row so that rebuilding the list does not allocate new
     * listeners.
     */
    private IItemClickListener mCmtySelectListener = null;
    private IItemClickListener buildCmtySelectListener() {
        if (mCmtySelectListener == null) {
            mCmtySelectListener = new IItemClickListener<CmtyCommunityItemData>() {
                @Override
                public void onItemClick(View v, CmtyCommunityItemData data) {
                    // The name check comes first, so the create row always opens the create page
                    // and closes the drawer.
                    if (data.mCmtyName.equals(getStringSafely(R.string.cmty_create_community))) {//新建社区
                        UserAnalysisAgent.Click.createHome(getContext());
                        SimpleActivity.startFragment(getContext(), CmtyCreateCommunityFragment.class.getName());
                        mMoreMenuHelper.closeDrawer();
                    } else if (!data.mIsSelect && mCmntyUserInterface != null) {
                        int ret = mCmntyUserInterface.setCurCmnty(data.mCmtyHandle);
                        if (ret != 0) {
                            return;
                        }

                        // Local state is updated before the rebuild so the new row is marked
                        // selected and its name is registered as the tab title.
                        mCurCmtyHandle = data.mCmtyHandle;
                        mCurCmtyUiInfo = (CmntyUiInfo) data.mOriData;
                        refreshCommunityList();
                        mMoreMenuHelper.closeDrawer();

                        // 通知首页主页tab 刷新 page show
                        SampleLevelMessage msg = (SampleLevelMessage) buildSameLevelMessage();
                        // The local message tells the main page of the community switch; the
                        // widget broadcast follows it.
                        msg.mAction = CommunityModule.LOCAL_MSG_MENU_COMMUNITY_CHANGE;
                        sendLocalMessage(msg);

                        // 桌面Widget 刷新
                        refreshWidget();
                    }

                }
            };
        }
        return mCmtySelectListener;
    }

    /**
     * Sends the widget action as a broadcast limited to this app's package, so only receivers in
     * this package get it.
     */
    public void refreshWidget() {
        Intent intent = new Intent();
        intent.setAction(mWidgetAction);
        intent.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(intent);
    }
}
