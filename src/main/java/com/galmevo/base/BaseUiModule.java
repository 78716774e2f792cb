/*
 * Sets up the base UI module's shared services and releases them again. init prepares the toast,
 * the sound helper and a screen listener for the single-pixel activity. run fills each still-empty
 * slot in UiShareData with a default implementation. It then adds the probe branch type, a
 * ring-cleanup interceptor, the local notification channel, device permissions and a handler for
 * the auth-failure event. release tears down the sound helper, the notification registration and
 * the screen listener. The static registerMainPageTab sets up the main page's menu and home tab on
 * its own and is not called from run.
 */
package com.galmevo.base;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.analysis.AnalysisManager;
import com.galmevo.base.api.DevApiFactory;
import com.galmevo.base.api.ProbeBranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultPrivProvider;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.CmpgDevListFragment;
import com.galmevo.base.cmpg.CmpgMainTabFragment;
import com.galmevo.base.cmpg.WujiaCmpgManager;
import com.galmevo.base.cmpg.data.MainTabData;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.helper.GlobalEventHelper;
import com.galmevo.base.menu.CmpgMenuFragment;
import com.galmevo.base.notification.LocalNotificationManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SinglePixelActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.theme.WuThemeStyle;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.dev.DevCleanInterceptor;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.receiver.ScreenHelper;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;

/**
 * <pre>
 *  ui基础模块
 * </pre>
 */
public class BaseUiModule implements ModuleInterface {
    /**
     * Identifier returned by moduleName for this module.
     */
    private static final String NAME = "module_baseui";

    @Override
    public String moduleName() {
        return NAME;
    }

    /**
     * Always returns 0 once setup is done; the sound helper is first obtained here with the
     * application context, while release later fetches it without arguments.
     */
    @Override
    public int init() {
        // 输出编译年份
        System.out.println("编译年份：" + UiUtils.About.getApkCompileYear());

        // 初始化提示框和声音
        AlertToast.initToast(ShareData.sAppContext);
        CommSoundHelper.getInstance(ShareData.sAppContext);

        // 监听屏幕状态，用于单像素页面保活
        ScreenHelper.getHelper().addScreenListener(SinglePixelActivity.mSinglePixelAlive);
        return 0;
    }

    /**
     * Removes the same listener object that init added, so screen events stop reaching the
     * single-pixel activity.
     */
    @Override
    public void release() {
        CommSoundHelper.getInstance().release();
        LocalNotificationManager.getInstance().unregister();
        ScreenHelper.getHelper().removeScreenListener(SinglePixelActivity.mSinglePixelAlive);
    }

    /**
     * Each shared manager is only assigned when it is still null, so one set before run is kept.
     * The theme case differs: with no theme manager it selects the WHITE style rather than
     * constructing a manager here.
     */
    @Override
    public void run() {
        if (UiShareData.sApiFactory == null) {
            UiShareData.sApiFactory = new DevApiFactory();
        }

        if (UiShareData.sCmpgManager == null) {
            UiShareData.sCmpgManager = new WujiaCmpgManager();
        }

        if (UiShareData.sAnalysisManager == null) {
            UiShareData.sAnalysisManager = new AnalysisManager();
        }

        if (UiShareData.sPrivProvider == null) {
            UiShareData.sPrivProvider = new DefaultPrivProvider();
        }

        if (UiShareData.sThemeManager == null) {
            UiShareData.setSupportWuThemeStyle(WuThemeStyle.WHITE);
        }

        // 注册API工厂中的分类实例
        UiShareData.sApiFactory.addBranchType("branch.ProbeBranchDev", new ProbeBranchDev());   // 探针

        // 添加设备清理拦截器
        ShareData.sExtDataManager.addCleanDevInterceptor(new DevCleanInterceptor() {
            // Cleanup type key under which this interceptor is registered with the extension data
            // manager.
            @NonNull
            @Override
            public String type() {
                return "type.Ring";
            }

            // Removing a device also removes its ring entry, keyed by the device serial number;
            // the helper's result is returned unchanged.
            @Override
            public boolean cleanupDev(@NonNull DevInterface device) {
                return CommRingHelper.getInstance().removeRingItem(device.getSn());
            }
        });

        // 注册默认的消息通道管理器
        ShareData.sNotifyChannelManager = LocalNotificationManager.getInstance();
        // Registered after being published as the shared notification channel manager; release
        // unregisters it.
        LocalNotificationManager.getInstance().register();

        registerPermission();
        registerAuthEvent();
    }

    /**
     * Handles global event 10003 as an auth failure by showing a blocking dialog that exits the
     * app.
     */
    private void registerAuthEvent() {
        GlobalEventHelper.getInstance().register(10003, new GlobalEventHelper.GlobalEvent() {
            @Override
            public void onEventReceived(@NonNull GlobalEventHelper helper, int handle, int error) {
                Log.Fragment.i("Recv Global Event, handle = %d, error = %d.", handle, error);
                // Auth验证失败，弹出退出窗口
                final BaseFragment fragment = GlobalEventHelper.getTopFragment();
                if (fragment == null) {
                    Log.Fragment.e("The Top Fragment is null.");
                    // Postpone message
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ShareData.sKitEventDispatcher.dispatchEvent(10003, handle, error);
                        }
                    }, 1000L);
                    return ;
                }
                // Back and outside-touch cancelling are both disabled, so the OK button set below
                // is the way out of the dialog, and it exits the application.
                MsgDialogFragment dialog = DialogFactory.buildMsgDialog(ThemeManager.getString(R.string.bsvw_auth_app_local_fail), 0);
                dialog.setTitle(ThemeManager.getString(R.string.bsvw_comm_remind_tips));
                dialog.setCancelable(false);
                dialog.setCancelable(false);
                dialog.setTouchCancelEnable(false);
                dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityManager.getInstance().appExit();
                    }
                });
                dialog.show(fragment);
            }
        });
    }

    /**
     * Permission keys that registerPermission ties to ADMIN level; being public, other code can
     * check them by these constants.
     */
    public static final String BSVW_PMS_DEVICE_ADD  = "bsvw_device_add";    // 设备添加
    public static final String BSVW_PMS_DEVICE_DEL  = "bsvw_device_del";    // 设备删除
    public static final String BSVW_PMS_DEVICE_EDIT = "bsvw_device_edit";   // 设备编辑

    /**
     * All three device add, delete and edit permissions require ADMIN level.
     */
    private void registerPermission() {
        PermissionManager.registerPermission(BSVW_PMS_DEVICE_ADD, PermissionLevel.ADMIN);
        PermissionManager.registerPermission(BSVW_PMS_DEVICE_DEL, PermissionLevel.ADMIN);
        PermissionManager.registerPermission(BSVW_PMS_DEVICE_EDIT, PermissionLevel.ADMIN);
    }

    /**
     * No compatibility flag is handled; every flag name is ignored.
     */
    @Override
    public void procCompatible(String flagName) {

    }

    /**
     * Callers receive null rather than an empty list.
     */
    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return null;
    }

    /**
     * Registers the menu fragment with 1 and one home tab showing the device list. The tab has a
     * left title button, a right title button and a whole-tab click listener. Both title buttons
     * close any opened swipe item before acting and return true.
     */
    public static void registerMainPageTab() {
        CmpgMainTabFragment.registerMenuFragment(CmpgMenuFragment.class, 1);
        CmpgMainTabFragment.registerTabItem(new MainTabData(
                new BaseTabFragment.TabItemData(CmpgDevListFragment.class, R.drawable.bsvw_tab_home, R.string.bsvw_tab_home),
                new MainTabData.TopTitleItem(MainTabData.TYPE_LEFT, new MainTabData.OnItemClickListener() {
                    @Override
                    public boolean onClick(BaseFragment fragment, View view, int position, @Nullable String arg) {
                        // 滑动菜单
                        SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
                        // Closing the swipe item first keeps a half-open list row from staying
                        // open behind the drawer.
                        fragment.openDrawer();
                        return true;
                    }
                }).buildDrawable(R.drawable.bsvw_title_menu),
                new MainTabData.TopTitleItem(MainTabData.TYPE_RIGHT, new MainTabData.OnItemClickListener() {
                    @Override
                    public boolean onClick(BaseFragment fragment, View view, int position, @Nullable String arg) {
                        // 添加菜单
                        SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
                        // The right title button opens the strip dialog from the current fragment.
                        DialogFactory.showStripDialog(fragment);
                        return true;
                    }
                }).buildDrawable(R.drawable.bsvw_comm_add)).buildWeight(MainTabData.WEIGHT_L1)
                .buildClickListener(new MainTabData.OnItemClickListener() {   // 设置对首页菜单的点击监听
                    // Shows the praise dialog only when UiUtils reports it is due. Unlike the
                    // title buttons it always returns false.
                    @Override
                    public boolean onClick(BaseFragment fragment, View view, int position, @Nullable String arg) {
                        // 显示点赞弹窗
                        if (UiUtils.Praise.checkNeedShowPopup()) {
                            UiUtils.Praise.showPraiseDialog(fragment);
                        }
                        return false;
                    }
                })
        );
    }
}
