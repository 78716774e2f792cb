/*
 * Acts as the entry point for the module named module_linkage. init sets up the shared data
 * manager, the language hook, the event hook and mapper, the native classes and the rule
 * generators. run then registers admin permissions, the speech execution hooks and the account
 * validity check, and release clears notification scenes. getJniClass returns an empty list until
 * init has filled it through loadJniClass. The static register methods add the device-list tab,
 * the history tab and a history menu entry, and the instance methods reach shared state through
 * LnkgShareData statics.
 */
package com.galmevo.lnkg;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.cmpg.CmpgMainTabFragment;
import com.galmevo.base.cmpg.data.MainTabData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.CommunityModule;
import com.galmevo.community.api.AccountValidInterface;
import com.galmevo.community.ui.CmtyShareQrFragment;
import com.galmevo.community.ui.helper.CmtyAccountHelper;
import com.galmevo.decouple.menu.MenuDataBuilderInterface;
import com.galmevo.decouple.menu.MenuItemData;
import com.galmevo.decouple.menu.MenuMediator;
import com.galmevo.history.ui.CommHistorySettingFragment;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.data.ClibDeviceScene;
import com.galmevo.lnkg.data.ClibDeviceSceneRule;
import com.galmevo.lnkg.data.ClibLnkgCmntyInfo;
import com.galmevo.lnkg.data.ClibLnkgManifest;
import com.galmevo.lnkg.data.ClibLnkgRule;
import com.galmevo.lnkg.data.ClibLnkgRuleInfo;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.data.ClibLnkgTemplate;
import com.galmevo.lnkg.data.ClibLnkgUserInfo;
import com.galmevo.lnkg.data.ClibWidgetInfo;
import com.galmevo.lnkg.data.LnkgInfo;
import com.galmevo.lnkg.event.ClibLnkgDataHook;
import com.galmevo.lnkg.event.LnkgDataManager;
import com.galmevo.lnkg.event.LnkgEventMapper;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgLiteAdvRule;
import com.galmevo.lnkg.parse.LnkgLiteSceneRule;
import com.galmevo.lnkg.parse.LnkgLiteSmpRule;
import com.galmevo.lnkg.parse.LnkgPanelRule;
import com.galmevo.lnkg.parse.LnkgRuleBase;
import com.galmevo.lnkg.parse.LnkgSceneRule;
import com.galmevo.lnkg.parse.LnkgSpeechPanelRule;
import com.galmevo.lnkg.parse.LnkgTemplateRule;
import com.galmevo.lnkg.theme.LnkgThemeProvider;
import com.galmevo.lnkg.ui.history.LnkgHistorySetsFragment;
import com.galmevo.lnkg.ui.widget.data.WidgetHelper;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.protocol.speech.controller.SpeechControllerManager;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechItemBuilderInterface;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.storage.helper.CompatConfigHelper;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.LanguageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 联动组件模块实体类.
 */
public class LnkgModule implements ModuleInterface {

    /**
     * Returned by moduleName as this module's identifier.
     */
    private static final String NAME = "module_linkage";
    /**
     * Name given to the data hook that initEventProc attaches to the event processor.
     */
    private static final String LE_DATA_HOOK = "lnkg_data_hook";
    /**
     * Name given to the event mapper that initEventMapper adds to the event pump.
     */
    private static final String LKE_MAPPER = "lnkg_lke_mapper";

    /**
     * Filled only by loadJniClass during init, with one JniUtil.getCopyInfo entry per data class.
     * getJniClass hands out this same list, so a read before init sees it empty.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    /**
     * Permission keys for rule add, delete, edit and enable; registerPermission gives each of them
     * ADMIN level.
     */
    public static final String CMTY_PMS_LINKAGE_RULE_ADD = "cmty_linkage_rule_add";
    public static final String CMTY_PMS_LINKAGE_RULE_DEL = "cmty_linkage_rule_del";
    public static final String CMTY_PMS_LINKAGE_RULE_EDIT = "cmty_linkage_rule_edit";
    public static final String CMTY_PMS_LINKAGE_RULE_ENABLED = "cmty_linkage_rule_enabled";

    /**
     * Permission keys for scene mode add, delete and edit, also registered at ADMIN level.
     */
    public static final String CMTY_PMS_SCENE_MODE_ADD = "cmty_scene_mode_add";
    public static final String CMTY_PMS_SCENE_MODE_DEL = "cmty_scene_mode_del";
    public static final String CMTY_PMS_SCENE_MODE_EDIT = "cmty_scene_mode_edit";

    /**
     * Installs the extension data manager into ShareData and obtains the LnkgDataManager
     * singleton. It then sets up the language, event and native hooks and registers the eight rule
     * generators, and it always returns 0 when it finishes. If the event processor is missing,
     * initEventProc throws, so the native classes and generators are never registered.
     */
    @Override
    public int init() {
        ShareData.sExtDataManager = LnkgDevExtDataManager.getInstance();
        // Called only for the side effect of creating the singleton; the returned instance is
        // discarded.
        LnkgDataManager.getInstance();
        registerLanguageAssociator();
        initEventProc();
        initEventMapper();
        loadJniClass();
        // Each rule class registers its own generator, and all eight are registered before run
        // adds the speech hooks that read rules.
        LnkgCustomRule.registerRuleGenerator();
        LnkgSceneRule.registerRuleGenerate();
        LnkgTemplateRule.registerRuleGenerator();
        LnkgPanelRule.registerRuleGenerator();
        LnkgLiteSmpRule.registerRuleGenerator();
        LnkgLiteAdvRule.registerRuleGenerator();
        LnkgLiteSceneRule.registerRuleGenerator();
        LnkgSpeechPanelRule.registerRuleGenerator();
        return 0;
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    /**
     * Registers the runtime hooks in this order: permissions, speech controller and item builder,
     * then the account validity check.
     */
    @Override
    public void run() {
        registerPermission();
        registerSpeechCtrl();
        registerAccountValidListener();
    }

    /**
     * Undoes only the notification scenes held by the shared scene manager; the hooks and
     * listeners added in init and run stay registered.
     */
    @Override
    public void release() {
        LnkgShareData.sSceneManager.removeAllNotiScene();
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void procCompatible(String oldVersion) {
        // 旧版需要做开关升级兼容
        if ("0.0".equals(oldVersion)) {
            transferSharedPrf();
        }
    }

    // 迁移SP到新的
    private void transferSharedPrf() {
        // Copies the widget enable flag, key and doname from the old compatibility config into
        // WidgetHelper; this method does not clear the old entries.
        WidgetHelper newWidget = WidgetHelper.getInstance();
        CompatConfigHelper prfHelper = CompatConfigHelper.getHelper();
        newWidget.saveWidgetEnable(prfHelper.isWidgetEnable());
        newWidget.saveWidgetKey(prfHelper.getWidgetKey());
        newWidget.saveDoname(prfHelper.getWidgetDoname());
    }

    /**
     * Treats an account as valid exactly when the API factory currently returns a community
     * interface. The account string itself is never examined, so every account gets the same
     * answer at a given moment.
     */
    private void registerAccountValidListener() {
        CmtyAccountHelper.getHelper().register(new AccountValidInterface() {
            @Override
            public boolean checkAccountValid(@NonNull String account) {
                // 社区接口存在时账号有效
                return LnkgShareData.sLnkgApiFactory.getCmntyInterface() != null;
            }
        });
    }

    /** 注册语言关联器 */
    private void registerLanguageAssociator() {
        // The rule cache is cleaned on every language switch, whatever the success flag or the old
        // language id.
        ShareData.sLanguageManager.registerAssociator(new LanguageManager.LangAssociator() {
            @Override
            public void switchLanguage(LanguageManager.LanguageId oldId, boolean success) {
                // 切换语言需要清理掉MemCache中的规则缓存数据
                LnkgShareData.sLnkgMemCache.cleanBySwitchLanguage();
            }
        });
    }

    /**
     * Attaches a data hook to the wukit_ue_proc_thread processor and routes event ids 2100 to 2299
     * through it. A RuntimeException is thrown if that processor has not been registered with the
     * dispatcher yet.
     */
    private void initEventProc() {
        BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (proc == null) {
            throw new RuntimeException("cannot find proc : wukit_ue_proc_thread");
        }

        // 添加联动数据钩子
        ClibLnkgDataHook comEventHook = new ClibLnkgDataHook(LE_DATA_HOOK);
        // The same 2100 to 2299 bounds appear in addEventRange below and in initEventMapper, so
        // the three must be kept in step when the range changes.
        comEventHook.registerCareEvent(0, 2100, 2299);
        proc.addEventHook(comEventHook);
        // 添加将收到的事件交给底层事件总线分发
        proc.addEventRange(2100, 2299);
    }

    /**
     * Adds a mapper to the event pump for the same 2100 to 2299 range that the processor hook
     * covers.
     */
    private void initEventMapper() {
        // 添加联动事件映射器
        LnkgEventMapper lkeMapper = new LnkgEventMapper(LKE_MAPPER, 2100, 2299);
        ShareData.sClibEventPump.addEventMapper(lkeMapper);
    }

    private static native int jniInitModule();

    /**
     * Runs the native module init, ignoring its return value, then appends copy info for eleven
     * data classes. Because the method only appends, calling init a second time would list each
     * class twice.
     */
    private void loadJniClass() {
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLnkgScene.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDeviceScene.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDeviceSceneRule.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLnkgCmntyInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLnkgManifest.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLnkgTemplate.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLnkgRule.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLnkgRuleInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLnkgUserInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWidgetInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LnkgInfo.class));
    }

    /**
     * All seven permission keys are registered at ADMIN level, and this method is called from run.
     */
    private void registerPermission() {
        PermissionManager.registerPermission(CMTY_PMS_SCENE_MODE_ADD, PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_SCENE_MODE_DEL, PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_SCENE_MODE_EDIT, PermissionLevel.ADMIN);

        PermissionManager.registerPermission(CMTY_PMS_LINKAGE_RULE_ADD, PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_LINKAGE_RULE_DEL, PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_LINKAGE_RULE_EDIT, PermissionLevel.ADMIN);
        PermissionManager.registerPermission(CMTY_PMS_LINKAGE_RULE_ENABLED, PermissionLevel.ADMIN);
    }

    /** 注册联动模块页面Tab */
    public static void registerLinkagePageTab() {
        // 注册社区模块Tab
        CommunityModule.registerCommunityPageTab();
        // 注册联动模块Tab
        LnkgShareData.sLnkgPageGenerator.generateLnkgPage(false);
        // The community tab and the generated page, created with false, are registered before the
        // device-list and history tabs.
        registerLnkgDevListTab();
        registerLnkgHistorySetTab();
    }

    /** 注册首页Tab */
    public static void registerLnkgDevListTab() {
        // The theme provider supplies the device-list fragment class and decides whether the title
        // area is shown. That class is used both as the tab page and, by name, as the custom
        // life-cycle class.
        LnkgThemeProvider provider = LnkgThemeProvider.getProvider();

        // Builds one main tab with three title items: a right-side share button that opens the QR
        // page, a right-side add button that shows a popup, and a left-side button that opens the
        // drawer. Each of these click handlers returns true.
        CmpgMainTabFragment.registerTabItem(
                new MainTabData(
                        // 列表顶部Fragment对应的导航页
                        new BaseTabFragment.TabItemData(provider.getDevListClass(),
                                R.drawable.bsvw_tab_home, R.string.bsvw_tab_home),
                        // 标题菜单
                        new MainTabData.TopTitleItem(MainTabData.TYPE_RIGHT,
                                new MainTabData.OnItemClickListener() {
                                    @Override
                                    public boolean onClick(BaseFragment fragment, View view, int tabPos, @Nullable String category) {
                                        // 分享二维码
                                        SimpleActivity.startFragment(fragment.getContext(), CmtyShareQrFragment.class);
                                        return true;
                                    }
                                })
                                .buildDrawable(R.drawable.bsvw_title_share),
                        new MainTabData.TopTitleItem(MainTabData.TYPE_RIGHT,
                                new MainTabData.OnItemClickListener() {
                                    @Override
                                    public boolean onClick(BaseFragment fragment, View view, int tabPos, @Nullable String category) {
                                        // Any opened swipe item is closed with animation before
                                        // the add popup appears; the drawer button does the same
                                        // before opening.
                                        SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
                                        // 弹出添加菜单
                                        DialogFactory.showPopupDialog(fragment, view, 255);
                                        return true;
                                    }
                                })
                                .buildDrawable(R.drawable.bsvw_comm_add),
                        new MainTabData.TopTitleItem(MainTabData.TYPE_LEFT,
                                new MainTabData.OnItemClickListener() {
                                    @Override
                                    public boolean onClick(BaseFragment fragment, View view, int tabPos, @Nullable String category) {
                                        SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
                                        // 弹出菜单
                                        fragment.openDrawer();
                                        return true;
                                    }
                                })
                                .buildDrawable(R.drawable.bsvw_title_menu))
                // Tab的排序权重
                .buildWeight(MainTabData.WEIGHT_L1)
                // 设置是否显示列表顶部Title区域
                .setTitleVisible(provider.getDevListShowTitile())
                // 用子Fragment替代注册的Fragment
                .setCustLifeCycleCls(provider.getDevListClass().getName())
        );

    }

    /**
     * Registers the history tab at weight WEIGHT_R2 with one right-side settings button. Its tab
     * click listener reports the click to UserAnalysisAgent and returns false, unlike the title
     * handlers, which return true.
     */
    public static void registerLnkgHistorySetTab() {
        CmpgMainTabFragment.registerTabItem(
                new MainTabData(
                        // 列表顶部Fragment对应的导航页
                        new BaseTabFragment.TabItemData(LnkgHistorySetsFragment.class,
                                R.drawable.hsry_tab_history, R.string.hsry_tab_history),
                        // 标题菜单
                        new MainTabData.TopTitleItem(MainTabData.TYPE_RIGHT,
                                new MainTabData.OnItemClickListener() {
                                    @Override
                                    public boolean onClick(BaseFragment fragment, View view, int tabPos, @Nullable String category) {
                                        // 显示历史消息设置page
                                        CommHistorySettingFragment.showThisPage(fragment);
                                        return true;
                                    }
                                }).buildDrawable(R.drawable.bsvw_comm_tab_setting))
                        // Tab的排序权重
                        .buildWeight(MainTabData.WEIGHT_R2)
                        // 设置Tab点击监听器，用于埋点
                        .buildClickListener(new MainTabData.OnItemClickListener() {
                            @Override
                            public boolean onClick(BaseFragment fragment, View view, int tabPos, @Nullable String category) {
                                UserAnalysisAgent.Click.historyTab(fragment.getContext());
                                return false;
                            }
                        })
        );
    }

    /** 注册历史消息菜单数据 */
    public static void registerLnkgHistorySetData() {
        // Adds a menu builder named menu.history that builds a fresh MenuItemData on each call.
        // The item reuses the history tab icon and string, adds a colorful icon, and names
        // LnkgHistorySetsFragment as its page.
        MenuMediator.addMenuDataBuilder(new MenuDataBuilderInterface() {
            @Override
            @Nullable
            public MenuItemData buildMenuData() {
                MenuItemData itemData = new MenuItemData();
                // 功能菜单图标
                itemData.mMenuDrawableRes = R.drawable.hsry_tab_history;
                itemData.mMenuColorDrawableRes = R.drawable.hsry_colorful_history;
                // 功能菜单名
                itemData.mMenuDesc = ThemeManager.getString(R.string.hsry_tab_history);
                // 跳转的页面
                itemData.mPage = LnkgHistorySetsFragment.class.getName();

                return itemData;
            }

            @Override
            public String getMenuName() {
                return "menu.history";
            }
        });
    }

    /**
     * Registers a speech controller that runs scenes by id and a builder that lists the scenes and
     * rules that can be run. Both look up the community interface on each call, so while it is
     * absent the controller does nothing and the builder returns an empty list.
     */
    private void registerSpeechCtrl() {
        SpeechControllerManager instance = SpeechControllerManager.getInstance();
        // 注册联动执行控制器
        instance.registerController(new WuSpeechController() {
            @Override
            public void speechControl(@NonNull SpeechData data) {
                // Speech data without ACTION_EXECUTE returns at once and receives no result.
                if (!data.hasAction(ActionType.ACTION_EXECUTE)) {
                    return;
                }
                // 执行场景或规则
                LnkgCmntyInterface cmnty = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
                if (cmnty == null) {
                    return;
                }
                // Each id is run in list order and adds one result. For example, ids [3, 7] give
                // two execLnkgRule calls and two ACTION_EXECUTE results, while a null or empty
                // list adds none.
                List<Integer> sceneIds = data.getSceneId();
                if (sceneIds != null && sceneIds.size() > 0) {
                    for (Integer sceneId : sceneIds) {
                        int result = cmnty.execLnkgRule(sceneId);
                        data.addResult(ActionType.ACTION_EXECUTE, result);
                    }
                }
            }

            @Override
            @NonNull
            public ExecutorType getSpeechExecutorType() {
                return ExecutorType.EXE_SCENE;
            }

        });

        // 注册联动执行项目构建
        instance.addSpeechItemBuilderImpl(new WuSpeechItemBuilderInterface() {
            @Override
            @NonNull
            public List<SpeechItem> buildSpeechItems(@NonNull List<DevInterface> devs) {
                // 记录场景执行项
                List<SpeechItem> builds = new ArrayList<>();
                LnkgCmntyInterface cmnty = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
                if (cmnty == null) {
                    return builds;
                }
                // 添加联动场景执行项
                ClibLnkgScene[] scenes = cmnty.getScenes();
                if (scenes != null) {
                    for (ClibLnkgScene scene : scenes) {
                        if (!scene.isValid()) {
                            continue;
                        }
                        builds.add(ExecutorItem.buildSceneItem(scene.getName(),
                                ExecutorType.EXE_SCENE, scene.getRuleId()));
                    }
                }
                // 添加联动规则执行项
                List<LnkgRuleBase> lnkgRules = cmnty.getLnkgRules();
                if (lnkgRules != null) {
                    for (LnkgRuleBase lnkgRule : lnkgRules) {
                        builds.add(ExecutorItem.buildSceneItem(lnkgRule.getModuleName(),
                                ExecutorType.EXE_SCENE, lnkgRule.getRuleId()));
                    }
                }
                return builds;
            }
        });
    }
}
