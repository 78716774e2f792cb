/*
 * Plugs the community module into the app framework through the ModuleInterface lifecycle. init()
 * installs the shared data managers, permission manager, API factory and page manager in
 * ShareData/UiShareData. It also wires crash, language and notification hooks, registers event
 * hooks and mappers for the native event ranges, and fills the JNI class-copy list. run() then
 * registers push config, permissions, speech items, the first-run guide image, cross-module data
 * generators, global event handlers and the account check. release() undoes the data generators
 * and frees the dictionary manager. The static register*Tab methods add the community and setting
 * tabs to the main tab page.
 */
package com.galmevo.community;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.CmpgMainTabFragment;
import com.galmevo.base.cmpg.CmpgSplashFragment;
import com.galmevo.base.cmpg.data.MainTabData;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.helper.CrashHandler;
import com.galmevo.base.helper.GlobalEventHelper;
import com.galmevo.base.notification.LocalNotificationManager;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.activity.SplashActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.api.AccountValidInterface;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.api.CmntyUiInfo;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.data.ClibCmnty;
import com.galmevo.community.data.ClibCmntyDict;
import com.galmevo.community.data.ClibCmntyDictItem;
import com.galmevo.community.data.ClibCmntyHomeHis;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.data.ClibCmntyMember;
import com.galmevo.community.data.ClibCmntyUserInfo;
import com.galmevo.community.data.ClibServerNotify;
import com.galmevo.community.data.CmntyUserInfo;
import com.galmevo.community.dict.event.DictDataHook;
import com.galmevo.community.dict.event.DictEventMapper;
import com.galmevo.community.event.ClibCmntyDataHook;
import com.galmevo.community.event.CmntyDataManager;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.community.event.CmntyPushConfigManager;
import com.galmevo.community.event.CmntyPushEventHook;
import com.galmevo.community.theme.CmntyThemeProvider;
import com.galmevo.community.tm.ClibTmDictData;
import com.galmevo.community.tm.ClibTmDictInfo;
import com.galmevo.community.tm.ClibTmDictItem;
import com.galmevo.community.tm.ClibTmDictSummary;
import com.galmevo.community.tm.event.UserTmDictHook;
import com.galmevo.community.ui.CmtyShareQrFragment;
import com.galmevo.community.ui.gesture.CmtyLogicUiUtil;
import com.galmevo.community.ui.helper.CmtyAccountHelper;
import com.galmevo.community.ui.home.CmtyHomeSettingFragment;
import com.galmevo.community.ui.label.CmtyLabelListFragment;
import com.galmevo.community.ui.label.CmtyLabelModifyFragment;
import com.galmevo.community.ui.menu.CmtyLoginFragment;
import com.galmevo.community.ui.menu.CmtyMenuFragment;
import com.galmevo.community.ui.menu.utils.CmtyMenuCacheUtils;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.push.PushManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.swipe.OnDefaultSwipeEditListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.protocol.channel.CustomMediator;
import com.galmevo.wukit.protocol.channel.IDataGenerator;
import com.galmevo.wukit.protocol.speech.controller.SpeechControllerManager;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechItemBuilderInterface;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.storage.helper.CompatConfigHelper;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 社区模块配置
 */
public class CommunityModule implements ModuleInterface {
    /**
     * Value returned by moduleName().
     */
    private static final String NAME = "module_community";
    /**
     * Compared with getLastAction() in the TAG_FAMILY_RECYCLE hook to tell a leave-family request
     * from a member removal; the hook resets the action to 0 after each event.
     */
    public static final int EXIT_FAMILY_ACTION = 1;
    /**
     * Non-final public static string, so any code can reassign it at runtime.
     */
    public static String LOCAL_MSG_MENU_COMMUNITY_CHANGE = "action.menu.cmty.change";

    /**
     * Filled by loadJniClass() during init() and returned as-is by getJniClass(), so it is empty
     * until init() has run and grows again if init() runs twice.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    // 自定义沟通机制 start
    public static final String TAG_FAMILY_RECYCLE = "cmty.tag.family.recycle";

    // 自定义沟通机制 end
    // 社区模块相关权限 start
    /** 社区编辑 */
    public static final String CMTY_PMS_COMMUNITY_EDIT = "cmty_community_edit";
    /** 社区删除 */
    public static final String CMTY_PMS_COMMUNITY_DEL = "cmty_community_del";
    /** 成员编辑 */
    public static final String CMTY_PMS_MEMBER_EDIT = "cmty_member_edit";
    /** 成员删除 */
    public static final String CMTY_PMS_MEMBER_DEL = "cmty_member_del";
    /** 标签添加 */
    public static final String CMTY_PMS_TAGS_ADD = "cmty_tags_add";
    /** 标签删除 */
    public static final String CMTY_PMS_TAGS_DEL = "cmty_tags_del";
    /** 标签编辑 */
    public static final String CMTY_PMS_TAGS_EDIT = "cmty_tags_edit";
    /** 指定灯组添加 */
    public static final String CMTY_PMS_LIGHT_GROUP_ADD = "cmty_light_group_add";
    /** 指定灯组删除 */
    public static final String CMTY_PMS_LIGHT_GROUP_DEL = "cmty_light_group_del";
    /** 指定灯组编辑 */
    public static final String CMTY_PMS_LIGHT_GROUP_EDIT = "cmty_light_group_edit";
    /** 第三方H5免登录 */
    public static final String CMTY_PMS_AUTH_H5_LOGIN = "cmty_auth_h5_login";
    // 社区模块相关权限 end

    //event dispatch
    /** 事件分发器hook名称 */
    private static final String CME_DATA_HOOK = "cmnty_cme_data_hook";
    /** 事件分发器mapper名称 */
    private static final String CME_MAPPER = "cmnty_cme_mapper";

    /** 资源事件分发器hook名称 */
    private static final String DICT_DATA_HOOK = "cmnty_dict_data_hook";
    /**
     * Start of the event range that the dictionary hook (initEventProc) and the dictionary mapper
     * (initEventMapper) both use; it sits inside the 2100–2299 block also claimed by the community
     * hook and mapper.
     */
    private static final int DICT_EVENT_BEGIN = 2163;
    /**
     * End of the dictionary event range; keep it in step with DICT_EVENT_BEGIN, since both are
     * passed as a pair to registerCareEvent and to DictEventMapper.
     */
    private static final int DICT_EVENT_END = 2173;
    /** 资源事件分发器mapper名称 */
    private static final String DICT_MAPPER = "cmnty_dict_event_mapper";

    /**
     * Name given to the UserTmDictHook created in initEventProc.
     */
    private static final String TM_DICT_HOOK = "cmnty_tm_dict_hook";

    /**
     * Returns the fixed NAME constant.
     */
    @Override
    public String moduleName() {
        return NAME;
    }

    /**
     * Global wiring runs first, so the later hook and mapper setup can use ShareData/UiShareData:
     * data managers, the permission manager, the API factory, the crash, language and notification
     * hooks, and the page manager. loadJniClass runs last. The method always returns 0; a missing
     * event proc throws from initEventProc instead of returning an error code.
     */
    @Override
    public int init() {
        ShareData.sDataManager = CmntyDataManager.getInstance();

        ShareData.sExtDataManager = CmntyDevExtDataManager.getInstance();

        ShareData.sAppConfigHelper.setLnkgApp();

        ShareData.sPmsManager = new CmntyPermissionManager();

        // Several callbacks below cast UiShareData.sApiFactory to CmntyApiFactory, so they depend
        // on this assignment staying in place.
        UiShareData.sApiFactory = new CmntyApiFactory();

        registerCrashListener();

        registerLanguageAssociator();

        registerNotifyDecoration();

        UiShareData.sCmpgManager = new CmntyCmpgManager();

        // initEventProc throws a RuntimeException when the "wukit_ue_proc_thread" proc is missing,
        // which aborts init() before the mappers and JNI classes are set up.
        initEventProc();
        initEventMapper();

        loadJniClass();

        return 0;
    }

    /**
     * Registers run-time services after init(). The order matters in one place: the push config
     * manager is installed on PushManager before the other registrations.
     */
    @Override
    public void run() {
        PushManager.getInstance().setmPpushConfigManager(new CmntyPushConfigManager());

        registerPermission();

        registerSpeechCtrl();

        // Shows the main-page guide only on the first run; the flag it checks is written by
        // procCompatible/transferSharedPrf when migrating old settings.
        setMainPageGuideImg();

        registerUserInfoMediator();

        registerCheckGlobalEvent();

        registerAccountValidListener();
    }

    /**
     * Undoes only part of the setup. The two CustomMediator generators from
     * registerUserInfoMediator are removed by the same keys, and the dictionary manager is
     * released. Listeners, hooks and tabs registered elsewhere stay in place.
     */
    @Override
    public void release() {
        // 释放资源模块
        CmntyDictDataManager.getInstance().release();
        // These keys must match the strings used in registerUserInfoMediator, or the generators
        // stay registered.
        CustomMediator.getMediator().unregisterGenerator("cmty.genera.userinfo");
        CustomMediator.getMediator().unregisterGenerator("cmty.genera.home_info");
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        // Returns the live list, not a copy, so callers see later additions and can change it.
        return mClassCopyInfos;
    }

    /**
     * Old settings are migrated only when the previous version string is exactly "0.0". Any other
     * value, including null, does nothing because the literal is on the left of equals.
     */
    @Override
    public void procCompatible(String olderVersion) {
        if ("0.0".equals(olderVersion)) {
            transferSharedPrf();
        }
    }

    /**
     * Copies stored settings from CompatConfigHelper into their current stores. The gesture
     * settings (enabled flag, auth time, password, failed user name, forget/over-time flag) and
     * the main-page guide flag go to CmtyLogicUiUtil, and the last entered community name goes to
     * the menu cache.
     */
    private void transferSharedPrf() {
        CompatConfigHelper helper = CompatConfigHelper.getHelper();
        CmtyLogicUiUtil logicUiUtil = CmtyLogicUiUtil.getInstance();

        logicUiUtil.setGestureEnable(helper.isGestureEnable());
        logicUiUtil.setGestureAuthTime(helper.getGestureAuthTime());
        logicUiUtil.setGesturePwd(helper.getGesturePwd());
        logicUiUtil.setGestureFailName(helper.getGestureUserName());
        logicUiUtil.setGestureForget(helper.isGestureOverTime());
        // Carries over whether the guide was already shown, so setMainPageGuideImg in run() does
        // not show it again to upgraded users.
        logicUiUtil.setShowMainPageGuide(helper.isMainGuideSlide());

        CmtyMenuCacheUtils.getInstance().setCmtyCreateLastInputName(helper.getLastCommunityName());
    }


    /**
     * Registers the check CmtyAccountHelper uses to decide whether a user name still has a usable
     * session in this module.
     */
    private void registerAccountValidListener() {
        CmtyAccountHelper.getHelper().register(new AccountValidInterface() {
            @Override
            public boolean checkAccountValid(@NonNull String userName) {
                // Answers true only when all three hold: the factory is a CmntyApiFactory, its
                // linkage interface exists and reports the same user name, and a community
                // interface is available. Every other case falls through to false.
                if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
                    CmntyApiFactory apiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
                    CmntyUserInterface lnkgIf = apiFactory.getLnkgInterface();
                    // SysUtils.Text.equals is used for the comparison; a different name, e.g.
                    // "bob" against the logged-in "alice", returns false even if a community
                    // interface exists.
                    if (lnkgIf != null && SysUtils.Text.equals(userName, lnkgIf.getUserName())) {
                        CmntyInterface cmntyIf = apiFactory.getCmntyInterface();
                        return cmntyIf != null;
                    }
                }

                return false;
            }
        });
    }

    /**
     * 注册闪退收集
     */
    private void registerCrashListener() {
        // Adds linkage-account details to crash reports. Exceptions thrown while collecting
        // propagate out of onCollectCrash, as its signature allows.
        CrashHandler.getInstance().addCrashListener(new CrashHandler.OnCrashListener() {

            @Override
            public Map<String, Object> onCollectCrash() throws Exception {
                Map<String, Object> msgMap = new HashMap<String, Object>();
                // If the factory is not the community one, an empty map is returned and the crash
                // report gets no community fields.
                if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
                    CmntyApiFactory apiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
                    CmntyUserInterface lnkgIf = apiFactory.getLnkgInterface();
                    // These calls use lnkgIf directly, so they rely on getLnkgInterface()
                    // returning an object here.
                    msgMap.put("LINKAGE_USER_ID", lnkgIf.getUserId());
                    msgMap.put("LINKAGE_USER_NAME", lnkgIf.getUserName());
                    msgMap.put("LINKAGE_USER_NICKNAME", lnkgIf.getUserNickName());
                    msgMap.put("LINKAGE_USER_PHONE_NUM", lnkgIf.getUserPhoneNum());
                    msgMap.put("LINKAGE_CURRENT_COMMUNITY_ID", lnkgIf.getCurCmntyHandle());
                    List<CmntyUiInfo> cmntyList = lnkgIf.getCmntyList();
                    // Skips the community summary entirely when the list is null or empty, so the
                    // LINKAGE_ALL_COMMUNITY key is absent rather than blank.
                    if (!SysUtils.Arrays.isEmpty(cmntyList)) {
                        StringBuilder allCmtyStr = new StringBuilder();
                        for (CmntyUiInfo cmntyUiInfo : cmntyList) {
                            // Null entries are skipped without adding a separator.
                            if (cmntyUiInfo == null) {
                                continue;
                            }
                            // Each community becomes "[name:id]" followed by the one-character
                            // separator "、"; e.g. Home(1) and Office(2) give
                            // "[Home:1]、[Office:2]、" before trimming.
                            allCmtyStr.append("[").append(cmntyUiInfo.getName())
                                    .append(":").append(cmntyUiInfo.getId()).append("]、");
                        }

                        // Drops the trailing separator, turning "[Home:1]、[Office:2]、" into
                        // "[Home:1]、[Office:2]". The length check keeps setLength from going
                        // negative when every entry was null.
                        if (allCmtyStr.length() > 0) {
                            allCmtyStr.setLength(allCmtyStr.length() - 1);
                        }

                        // The StringBuilder itself, not a String, is stored as the map value.
                        msgMap.put("LINKAGE_ALL_COMMUNITY", allCmtyStr);
                    }
                }
                return msgMap;
            }

        });
    }

    /**
     * 注册设置页面
     */
    public static void registerSettingPageTab() {
        // Adds the settings tab with weight WEIGHT_R2 and no title bar. It is static and separate
        // from registerCommunityPageTab, so callers decide whether and when the settings tab
        // appears.
        CmpgMainTabFragment.registerTabItem(new MainTabData(
                new BaseTabFragment.TabItemData(CmtyHomeSettingFragment.class, R.drawable.bsvw_comm_tab_setting, R.string.bsvw_menu_setting))
                .buildWeight(MainTabData.WEIGHT_R2)
                .setTitleVisible(false)
        );
    }

    /**
     * 注册家庭（社区）页面
     */
    public static void registerCommunityPageTab() {
        // Builds the community side of the main page in a fixed order. It sets the default tab
        // title, registers the drawer menu, the device-list tab and the label tab, and installs
        // the swipe menu used on device rows.
        CmpgMainTabFragment.registerTabTitle(ThemeManager.getString(R.string.cmty_def_community_name));

        //注册左滑菜单
        CmpgMainTabFragment.registerMenuFragment(CmtyMenuFragment.class, 1);

        //注册"设备列表"
        registerCmtyDevListTab();


        //注册"标签列表"
        CmntyThemeProvider cmntyThemeProvider = CmntyThemeProvider.getProvider();
        // Label tab: the top-right "add" button opens the label editor with 0, null and false; the
        // tab click is only counted for analytics.
        CmpgMainTabFragment.registerTabItem(new MainTabData(
                // bottom tab按钮
                new BaseTabFragment.TabItemData(cmntyThemeProvider.getDevLabelClass(), R.drawable.cmty_tab_label, R.string.cmty_tab_label),
                // top title新增按钮，add标签
                new MainTabData.TopTitleItem(MainTabData.TYPE_RIGHT, new MainTabData.OnItemClickListener() {
                    @Override
                    public boolean onClick(BaseFragment fragment, View view, int index, @Nullable String lifeCycleCls) {
                        // 跳转"编辑标签"界面
                        CmtyLabelModifyFragment.showThisPage(fragment, 0, null, false);
                        // Returning true tells the tab page the click was handled.
                        return true;
                    }
                }).buildDrawable(R.drawable.bsvw_comm_add))
                .buildWeight(MainTabData.WEIGHT_L2)
                // 点击bottom tab按钮，统计“家庭-标签”
                .buildClickListener(new MainTabData.OnItemClickListener() {
                    // Returns false after logging the tag-tab click, so the tab page still
                    // performs its normal tab switch.
                    @Override
                    public boolean onClick(BaseFragment fragment, View view, int index, @Nullable String lifeCycleCls) {
                        // 统计“家庭-标签”
                        UserAnalysisAgent.Click.tagTab(fragment.getContext());
                        // false: 回调继续传递分发
                        return false;
                    }
                })
                // 注册自定义生命周期回调类
                .setCustLifeCycleCls(cmntyThemeProvider.getDevLabelClass().getName())
                .setTitleVisible(cmntyThemeProvider.isShowLabelTitle())
        );

        // 设置“标签列表”界面,“设备右滑菜单”
        SwipeItemHelper.getInstance().setCommSwipeEditListener(new OnDefaultSwipeEditListener() {
            // Builds the swipe menu for the device at this position. Devices that are neither WiFi
            // devices nor bound slaves get null, meaning no swipe options.
            @Override
            public List<SwipeEditItem> getEditItems(int position) {
                BaseDev item = UiShareData.sApiFactory.getDev(position);
                // Passes WifiDev objects and Slave objects whose isUnBound() is false; a null
                // item, any other BaseDev type, or an unbound Slave returns null.
                if (!(item instanceof WifiDev)
                        && (!(item instanceof Slave) || ((Slave)item).isUnBound())) {
                    return null;
                }

                // Capacity 1 matches the single "edit label" option added below.
                List<SwipeEditItem> options = new ArrayList<>(1);
                options.add(buildEditLabel()
                        .setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                            @Override
                            public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev dev) {
                                // Users below ADMIN level get no feedback; the click is simply
                                // ignored.
                                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                                    return ;
                                }

                                // Opens the label list for the swiped device, identified by its
                                // serial number.
                                CmtyLabelListFragment.showThisPage(fragment, dev.getSn());
                            }
                        })
                );

                return options;
            }
        });
	}

    /**
     * 注册家庭设备列表
     */
    public static void registerCmtyDevListTab() {
        // Registers the home device-list tab with weight WEIGHT_L1. It has two right-side title
        // buttons (share QR, add device) and one left-side button that opens the community drawer.
        // It is public and static so it can be registered on its own.
        CmntyThemeProvider cmntyThemeProvider = CmntyThemeProvider.getProvider();
        // 注册“家庭设备列表”
        CmpgMainTabFragment.registerTabItem(new MainTabData(
                // bottom tab 按键
                new BaseTabFragment.TabItemData(cmntyThemeProvider.getDevListClass(), R.drawable.bsvw_tab_home, R.string.bsvw_tab_home),
                // top title 右边按键
                new MainTabData.TopTitleItem(MainTabData.TYPE_RIGHT, new MainTabData.OnItemClickListener() {
                    @Override
                    public boolean onClick(BaseFragment fragment, View view, int index, @Nullable String lifeCycleCls) {
                        // 分享二维码
                        SimpleActivity.startFragment(fragment.getContext(), CmtyShareQrFragment.class);
                        return true;
                    }
                }).buildDrawable(R.drawable.bsvw_title_share),
                new MainTabData.TopTitleItem(MainTabData.TYPE_RIGHT, new MainTabData.OnItemClickListener() {
                    // Closes any open swipe row before showing the add-device popup, so a
                    // half-swiped item is not left open under the dialog.
                    @Override
                    public boolean onClick(BaseFragment fragment, View view, int index, @Nullable String lifeCycleCls) {
                        // 添加设备相关的弹窗
                        SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
                        DialogFactory.showPopupDialog(fragment, view, 255);
                        return true;
                    }
                }).buildDrawable(R.drawable.bsvw_comm_add),
                new MainTabData.TopTitleItem(MainTabData.TYPE_LEFT, new MainTabData.OnItemClickListener() {
                    // Also closes an open swipe row first, then opens the drawer that holds the
                    // community menu registered in registerCommunityPageTab.
                    @Override
                    public boolean onClick(BaseFragment fragment, View view, int index, @Nullable String lifeCycleCls) {
                        // 打开Drawerlayout侧边栏，家庭 （社区）菜单
                        SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
                        fragment.openDrawer();
                        return true;
                    }
                }).buildDrawable(R.drawable.bsvw_title_menu))
                .buildWeight(MainTabData.WEIGHT_L1)
                .setTitleVisible(cmntyThemeProvider.getDevListShowTitile()));
    }

    /**
     * Gives the speech controller one tag item per community label, so spoken commands can target
     * labels.
     */
    private void registerSpeechCtrl() {
        SpeechControllerManager.getInstance().addSpeechItemBuilderImpl(new WuSpeechItemBuilderInterface() {
            @NonNull
            @Override
            public List<SpeechItem> buildSpeechItems(@NonNull List<DevInterface> devList) {
                List<SpeechItem> itemList = new ArrayList<>();
                // The cast assumes sApiFactory is a CmntyApiFactory, which init() arranges. A
                // missing community interface or a null label list yields an empty list, never
                // null, keeping the @NonNull contract.
                CmntyInterface cmntyIf = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
                if (cmntyIf == null) {
                    return itemList;
                }

                List<ClibCmntyLabel> labels = cmntyIf.getLabels();
                if (labels == null) {
                    return itemList;
                }

                // The devList argument is not used; items come only from the current community's
                // labels. For example, three labels produce three tag items holding each label's
                // name, device serials and id.
                for (ClibCmntyLabel item : labels) {
                    String name = item.getName();
                    List<Long> devsSn = item.getDevsSn();
                    itemList.add(ExecutorItem.buildTagItem(name, devsSn, item.getId()));
                }

                return itemList;
            }
        });
    }

    /**
     * 注册消息装饰器
     */
    private void registerNotifyDecoration() {
        // Prefixes local notifications with the owning community's name. Messages with empty text,
        // or whose device handle maps to no community data manager, are left unchanged.
        LocalNotificationManager.getInstance().addMessageDecoration(new LocalNotificationManager.DecorateMessage() {
            @Override
            public void onDecorate(NotificationMessage message) {
                NotificationMessage.Builder builder = new NotificationMessage.Builder(message);
                String msg = builder.getMsg();
                if (SysUtils.Text.isEmpty(msg)) {
                    // 没有消息内容，不装饰
                    return;
                }

                // The builder's handle is treated as a device handle and used to find which
                // community the device belongs to.
                int dev = builder.getHandle();
                CmntyDevDataManager manager = CmntyDataManager.getInstance()
                        .findCmntyDataManagerByDev(dev);
                if(manager == null){
                    return ;
                }

                // An empty community name falls back to the themed default community name, so the
                // prefix is never "[]".
                String cmntyName = manager.getCmntyName();
                if(SysUtils.Text.isEmpty(cmntyName)){
                    cmntyName = ThemeManager.getString(R.string.cmty_def_community_name);
                }
                // 消息内容格式：[社区名称] 消息内容
                String newMsg = String.format(Locale.getDefault(), "[%s] %s",
                        cmntyName, msg);
                // Writes the result back through the builder, e.g. community "Home" and message
                // "Door open" become "[Home] Door open".
                builder.setMsg(newMsg);
            }
        });
    }

    /**
     * 注册语言关联器
     */
    private void registerLanguageAssociator() {
        // On every language switch the framework's LanguageId is mapped to the native language
        // value and pushed to the native layer. The foregroundChange flag is ignored.
        ShareData.sLanguageManager.registerAssociator(new LanguageManager.LangAssociator() {

            @Override
            public void switchLanguage(LanguageManager.LanguageId curLangId, boolean foregroundChange) {
                CmntyUserInfo.jniSetLanguage(CmntyUserInfo.LanguageMap(curLangId));
            }
        });
    }

    /**
     * <p>分发器初始化</p>
     */
    private void initEventProc() {
        // Finds the shared event proc by name and attaches the three data hooks and the push hook
        // to it. Each hook is given the event numbers it handles through registerCareEvent before
        // being added.
        BaseClibEventProc proc = ShareData.sClibEventDispatcher
                .findProc("wukit_ue_proc_thread");
        if (proc == null) {
            throw new RuntimeException("cannot find proc : wukit_ue_proc_thread");
        }
        // event dispatcher start
        ClibCmntyDataHook cmeDataHook = new ClibCmntyDataHook(CME_DATA_HOOK);
        // The community data hook takes the whole 2100–2299 block, which overlaps the dictionary
        // range and event 2101 below.
        cmeDataHook.registerCareEvent(0, 2100, 2299);
        proc.addEventHook(cmeDataHook);

        //资源模块事件分发
        DictDataHook dictDataHook = new DictDataHook(DICT_DATA_HOOK);
        dictDataHook.registerCareEvent(0, DICT_EVENT_BEGIN, DICT_EVENT_END);
        // The second registerCareEvent call adds the single event 2101 on top of the
        // DICT_EVENT_BEGIN..DICT_EVENT_END range.
        dictDataHook.registerCareEvent(0, 2101);
        proc.addEventHook(dictDataHook);

        //物模型字典事件分发
        UserTmDictHook tmDictHook = new UserTmDictHook(TM_DICT_HOOK);
        // The model-dictionary hook uses 2417–2419, which lies outside the 2100–2299 range added
        // to the proc below.
        tmDictHook.registerCareEvent(0, 2417, 2419);
        proc.addEventHook(tmDictHook);

        // event range
        proc.addEventRange(2100, 2299);

        // The push event hook is added without a registerCareEvent call here.
        proc.addEventHook(new CmntyPushEventHook());

        // event dispatcher end
    }

    /**
     * <p>事件映射派发器初始化</p>
     */
    private void initEventMapper() {
        // event mapper start
        ShareData.sClibEventPump.addEventMapper(new CmntyEventMapper(CME_MAPPER, 2100, 2299));

        // Mirrors the hooks: the community mapper covers 2100–2299 and the dictionary mapper
        // covers DICT_EVENT_BEGIN..DICT_EVENT_END, the same bounds given to DictDataHook.
        ShareData.sClibEventPump.addEventMapper(new DictEventMapper(DICT_MAPPER, DICT_EVENT_BEGIN, DICT_EVENT_END));
        // event mapper end
    }

    /** 加载jni对象映射类 */
    private void loadJniClass() {
        // Native module init runs before the class-copy list is built; its int result is not
        // checked.
        jniInitModule();
        // socket数据传输层copy class start
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmntyUserInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmnty.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmntyDict.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmntyDictItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmntyLabel.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmntyMember.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CmntyUserInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibServerNotify.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmntyHomeHis.class));
        // socket数据传输层copy class end

        // 物模型字典
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmDictData.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmDictInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmDictSummary.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTmDictItem.class));
    }

    /** 初始化native模块 */
    private static native int jniInitModule();

    /**
     * 注册权限
     */
    private void registerPermission() {
        // Community and member edit/delete require SU level. The tag, light-group and third-party
        // H5 login permissions below require ADMIN level.
        PermissionManager.registerPermission(CMTY_PMS_COMMUNITY_EDIT, PermissionLevel.SU);
        PermissionManager.registerPermission(CMTY_PMS_COMMUNITY_DEL, PermissionLevel.SU);
        PermissionManager.registerPermission(CMTY_PMS_MEMBER_EDIT, PermissionLevel.SU);
        PermissionManager.registerPermission(CMTY_PMS_MEMBER_DEL, PermissionLevel.SU);
        PermissionManager.registerPermission(CMTY_PMS_TAGS_ADD, PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_TAGS_DEL, PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_TAGS_EDIT, PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_LIGHT_GROUP_ADD, PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_LIGHT_GROUP_DEL, PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_LIGHT_GROUP_EDIT, PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_AUTH_H5_LOGIN, PermissionLevel.ADMIN);
    }

    /**
     * 设置引导页图片
     */
    private void setMainPageGuideImg() {
        // The guide image is set only when the stored flag is false. The flag is written straight
        // away, so the guide appears on at most one launch even if the user never sees the page.
        if (!CmtyLogicUiUtil.getInstance().isShowMainPageGuide()) {
            //引导页未显示，显示引导
            CmpgMainTabFragment.setGuideImgRes(R.drawable.cmty_img_main_page_guide);
            CmtyLogicUiUtil.getInstance().setShowMainPageGuide(true);
        }
    }

    /**
     * Publishes two data generators on CustomMediator so other modules can query community data by
     * key. release() unregisters both keys.
     */
    private void registerUserInfoMediator() {
        CustomMediator.getMediator()
                .register("cmty.genera.userinfo", new IDataGenerator() {

                    @NonNull
                    @Override
                    public Parcel getGeneraData(@Nullable Parcel data) {
                        // The cast and getLnkgInterface() result are used without checks, so this
                        // generator relies on init() having installed CmntyApiFactory and on a
                        // linkage interface being present.
                        CmntyApiFactory apiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
                        CmntyUserInterface lnkgInterface = apiFactory.getLnkgInterface();
                        String userName = lnkgInterface.getUserName();
                        // The returned Parcel holds two strings in order, the user name and then
                        // an empty string, and readers must read them in that order.
                        Parcel retVal = Parcel.obtain();
                        retVal.writeString(userName);
                        // 第二个字段暂不使用，写入空串
                        retVal.writeString("");
                        return retVal;
                    }
                });

        // Returns a Parcel holding one Bundle that maps each community id, as a string, to its
        // name. The Parcel stays empty when the factory is not the community one or the list is
        // null or empty.
        CustomMediator.getMediator().register("cmty.genera.home_info", new IDataGenerator() {
            @NonNull
            @Override
            public Parcel getGeneraData(@Nullable Parcel data) {
                Parcel parcel = Parcel.obtain();
                if(UiShareData.sApiFactory instanceof CmntyApiFactory) {
                    List<CmntyUiInfo> cmnties = ((CmntyApiFactory) UiShareData
                            .sApiFactory).getLnkgInterface().getCmntyList();
                    // Readers must handle a Parcel with no Bundle written, as happens when there
                    // are no communities.
                    if (!SysUtils.Arrays.isEmpty(cmnties)) {
                        Bundle bundle = new Bundle();
                        CmntyUiInfo cmnty;
                        for (int i = 0; i < cmnties.size(); i++) {
                            cmnty = cmnties.get(i);
                            // Keys are String.valueOf(id), e.g. id 12 named "Home" gives key "12"
                            // → "Home". A repeated id overwrites the earlier name in the Bundle.
                            bundle.putString(String.valueOf(cmnty.getId()), cmnty.getName());
                        }
                        parcel.writeBundle(bundle);
                    }
                }
                return parcel;
            }
        });
    }

    /**
     * 注册检查全局事件
     */
    private void registerCheckGlobalEvent() {
        // Global event 543 shows a server notice as a message dialog on the top fragment. Nothing
        // happens when there is no top fragment, no linkage interface, no server notify, or no
        // message text for the chosen language.
        GlobalEventHelper.getInstance().register(543, new GlobalEventHelper.GlobalEvent() {
            @Override
            public void onEventReceived(@NonNull final GlobalEventHelper helper, final int handle, final int error) {
                final BaseFragment baseFragment = GlobalEventHelper.getTopFragment();
                if (baseFragment == null) {
                    return;
                }

                // Unlike the crash collector, this cast is not guarded by instanceof.
                CmntyApiFactory apiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
                CmntyUserInterface lnkgInterface = apiFactory.getLnkgInterface();
                if (lnkgInterface == null) {
                    return;
                }
                ClibServerNotify notify = lnkgInterface.getServerNotify();
                if (notify == null) {
                    Log.Fragment.e("global msg server notify is null");
                    return;
                }
                String msg = notify.mCnMsg;
                // The Chinese text is used only when the current language is LANG_ZH; every other
                // language falls back to the English text.
                if (ShareData.sLanguageManager.getCurLanguage() != LanguageManager.LanguageId.LANG_ZH) {
                    msg = notify.mEnMsg;
                }
                if (msg == null) {
                    Log.Fragment.e("global msg server notify msg is null, type = " + notify.mTYpe);
                    return;
                }
                final MsgDialogFragment msgDialog = DialogFactory.buildMsgDialog(msg, 0);
                msgDialog.setTitle(R.string.bsvw_comm_new_msg);
                msgDialog.setPositiveMsg(R.string.cmty_msg_dialog_i_know, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        msgDialog.dismiss();
                    }
                });
                msgDialog.show(baseFragment);
            }
        });

        // Global event 544 is delayed while the splash page is on top, then handled by its error
        // code. The code comments mark -23 as forced update for an old app version and -18/-24 as
        // a password error; any other error code is ignored.
        GlobalEventHelper.getInstance().register(544, new GlobalEventHelper.GlobalEvent() {
            @Override
            public void onEventReceived(@NonNull final GlobalEventHelper helper, final int handle, final int error) {
                final BaseFragment baseFragment = GlobalEventHelper.getTopFragment();
                if (baseFragment == null) {
                    return;
                }

                // While the splash fragment is on top, the same event is dispatched again 1000 ms
                // later with the original handle and error. This repeats each second until another
                // fragment is on top.
                if (baseFragment instanceof CmpgSplashFragment) {
                    // 如果在启动页，则延时1s再次分发
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ShareData.sKitEventDispatcher.dispatchEvent(544, handle, error);
                        }
                    }, 1000);
                    return;
                }

                switch (error){
                    case -23 : {
                        //当前app版本号低 需要强制更新时查看
                        if (ActivityManager.getInstance().findActivityByClass(SplashActivity.class) == null) {
                            GlobalEventHelper.showAppVersionLowDialog(baseFragment);
                        }
                        helper.setAppVersionLow();
                        return;
                    }

                    case -18:
                    case -24: {
                        // If the login page is already on top, no dialog is shown so the user
                        // stays there to retry.
                        if (baseFragment instanceof CmtyLoginFragment) {
                            // 密码错误时停留在登录界面
                            return;
                        }

                        // The dialog cannot be dismissed by back or outside touch, so the only way
                        // out is the re-login button.
                        final MsgDialogFragment msgDialog = DialogFactory.buildMsgDialog(
                                ThemeManager.getString(R.string.cmty_kicked_by_err_pwd), 0);
                        msgDialog.setTitle(R.string.cmty_kicked_by_other_tip_title);

                        msgDialog.setCancelable(false);
                        msgDialog.setTouchCancelEnable(false);

                        // The login page is opened with the fragment's context before
                        // finishAllActivity(), so that context is still usable when the new page
                        // starts.
                        msgDialog.setPositiveMsg(R.string.cmty_kicked_relogin, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 密码错误，前往登录界面
                                UiShareData.sCmpgManager.gotoLoginPage(
                                        baseFragment.getContext(), null, 1);
                                ActivityManager.getInstance().finishAllActivity();
                            }
                        });

                        // The dialog is handed to the helper through interceptEvent before it is
                        // shown.
                        helper.interceptEvent(this, msgDialog);

                        msgDialog.show(baseFragment);
                        return;
                    }
                }

            }
        });

        /**
         * 社区模块自定义事件
         */
        GlobalEventHelper.getInstance().registerExtraImpl(TAG_FAMILY_RECYCLE,
                new GlobalEventHelper.HookEventInterface() {

                    // Shows a toast for a community the user left or was removed from. The
                    // leave-family wording is used only when the last recorded action equals
                    // EXIT_FAMILY_ACTION and has not timed out; otherwise the removed-member
                    // wording applies. The last action is reset to 0 at the end of each event, so
                    // one leave request cannot affect a later event.
                    @Override
                    public void onEventReceived(int action, int handle) {
                        // 退出家庭请求成功提示信息
                        boolean isExit = false;

                        // 1.判断是不是退出家庭操作，避免误判
                        if (getLastAction() == EXIT_FAMILY_ACTION && !isOverTime()) {
                            isExit = true;
                        }

                        // The handle is looked up as a community id; a missing community or a null
                        // name selects the variants of the message without the community name.
                        CmntyUiInfo cmntyUiInfo = CmtyMenuUtils
                                .getCmtyById(handle);

                        // 2.判断是否获取到家庭数据
                        if (cmntyUiInfo == null
                                || cmntyUiInfo.getName() == null) {
                            if (isExit) {
                                AlertToast.showAlertCenter(ThemeManager.getString(
                                        R.string.cmty_exit_family_success_tip_no_info));
                            } else {
                                AlertToast.showAlertCenter(ThemeManager.getString(
                                        R.string.cmty_del_mem_tip_def));
                            }
                        } else {
                            // 3.提示信息format
                            String cmtyTip = isExit ? ThemeManager.getString(
                                    R.string.cmty_exit_family_success_tip)
                                    : ThemeManager.getString(
                                    R.string.cmty_del_mem_tip);

                            // 4.提示信息空判
                            String cmtyName = cmntyUiInfo.getName();
                            // An empty name, as opposed to null, still uses the formatted tip but
                            // with the themed default community name filled into its placeholder.
                            if (SysUtils.Text.isEmpty(cmtyName)) {
                                cmtyName = ThemeManager
                                        .getString(R.string.cmty_default_name);
                            }

                            // 5.toast显示
                            AlertToast.showAlertCenter(String.format(cmtyTip,
                                    cmtyName));
                        }

                        // 6.操作结束重置扩展参数
                        setLastAction(0);
                    }
                });

    }

}
