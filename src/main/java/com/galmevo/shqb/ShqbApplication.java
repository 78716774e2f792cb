/*
 * Sets up the app at startup by overriding initModules. After the base setup, it sets client
 * library identifiers, starts the modules named in the module_names resource array and registers
 * the main-screen tabs. It then removes Wi-Fi curtain device support and installs this package's
 * scene, campaign and privacy providers into shared static fields. initWakeImpl is a separate
 * static entry point that attaches a wake-word listener; initModules does not call it.
 */
package com.galmevo.shqb;

import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.BaseApplication;
import com.galmevo.base.cmpg.CmpgMainTabFragment;
import com.galmevo.base.cmpg.data.MainTabData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.community.ui.CmtyShareQrFragment;
import com.galmevo.community.ui.label.CmtyLabelModifyFragment;
import com.galmevo.curtain.dev.WifiCurtainDevType;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.lnkg.LnkgModule;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.oem.shqb.R;
import com.galmevo.shqb.ui.CustomDevListFragment;
import com.galmevo.shqb.ui.CustomLabelFragment;
import com.galmevo.speech.SpeechModule;
import com.galmevo.speech.ui.PadSpeechFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ClibInitHelper;
import com.galmevo.wukit.ModuleManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.protocol.speech.wakeup.SpeechWakeupInterface;
import com.galmevo.wukit.protocol.speech.wakeup.WakeUpListener;
import com.galmevo.wukit.protocol.speech.wakeup.WakeupManager;

public class ShqbApplication extends BaseApplication {

    @Override
    protected void initModules() {
        // The base class setup runs first, so the shared fields assigned below replace any value
        // the base may have placed there.
        super.initModules();
        ClibInitHelper.getHelper().setAppId(0);
        ClibInitHelper.getHelper().setDevelopId("YOUR_DEVELOP_ID");
        // Module names come from a string array resource, so the set of modules started is chosen
        // by resources rather than by code.
        ModuleManager.getInstance().initModules(getResources().getStringArray(R.array.module_names));
        registerCommunityMainTab();

        ShareData.sDataManager.removeSupportDev(WifiCurtainDevType.class.getName());
        ShareData.sUserConfigHelper.setNotifyDailyEnable(false);
        ShareData.sAppConfigHelper.setAppType("808");
        // The shared scene manager becomes this package's SceneDataManager singleton, whose
        // minimum show size is 8 and page size is 6.
        LnkgShareData.sSceneManager = SceneDataManager.getManager();
        UiShareData.sCmpgManager = new ShqbCmpgManager();
        UiShareData.sPrivProvider = new ShqbPrivProvider();
    }


    //初始化语音唤醒监听函数
    public static void initWakeImpl() {
        // When WakeupManager supplies no implementation, the whole method is skipped: no listener
        // is set and listening never starts.
        SpeechWakeupInterface wakeupInterface = WakeupManager.getSpeechWakeUpImpl();
        if (wakeupInterface != null) {
            wakeupInterface.setWakeupCallbackListener(new WakeUpListener() {
                @Override
                public void onWakeUp(String message) {
                    // A wake event opens the speech page; the message text is ignored and null is
                    // passed to showThisPage.
                    PadSpeechFragment.showThisPage(null);
                }

                @Override
                public void onStartListening() {
                }

                @Override
                public void onStopListening() {
                }
            });
            // Listening starts only after the callback is attached, so the first wake event
            // already has a listener to reach.
            wakeupInterface.startWakeupListening();
        }
    }

    private void registerCommunityMainTab() {
        // Tab sources are registered in a fixed order, and registerCustomTab adds its two tabs
        // between the linkage and speech registrations.
        HistoryRecordModule.registerHistorySetPageTab();
        LnkgModule.registerLinkagePageTab();
        registerCustomTab();
        CmpgMainTabFragment.setGuideImgRes(0);
        SpeechModule.registerSpeechPageTab();
    }

    /**
     * Registers the device list tab with weight L1 and the label tab with weight L2, each with
     * title-bar buttons whose drawables come from other modules' resource classes.
     */
    public static void registerCustomTab() {
        CmpgMainTabFragment.registerTabItem(new MainTabData(
                new BaseTabFragment.TabItemData(CustomDevListFragment.class, com.galmevo.sos.R.drawable.bsvw_tab_home,
                        com.galmevo.sos.R.string.bsvw_tab_home),
                new MainTabData.TopTitleItem(MainTabData.TYPE_RIGHT, new MainTabData.OnItemClickListener() {
                    @Override
                    public boolean onClick(BaseFragment fragment, View v, int index, @Nullable String tag) {
                        SimpleActivity.startFragment(fragment.getContext(), CmtyShareQrFragment.class);
                        return true;
                    }
                }).buildDrawable(com.galmevo.sos.R.drawable.bsvw_title_share),
                new MainTabData.TopTitleItem(MainTabData.TYPE_RIGHT, new MainTabData.OnItemClickListener() {
                    @Override
                    public boolean onClick(BaseFragment fragment, View v, int index, @Nullable String tag) {
                        // Any row left swiped open is closed with animation before the add popup
                        // appears; the menu button does the same before opening the drawer.
                        SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
                        DialogFactory.showPopupDialog(fragment, v, 255);
                        return true;
                    }
                }).buildDrawable(com.galmevo.sos.R.drawable.bsvw_comm_add),
                new MainTabData.TopTitleItem(MainTabData.TYPE_LEFT, new MainTabData.OnItemClickListener() {
                    @Override
                    public boolean onClick(BaseFragment fragment, View v, int index, @Nullable String tag) {
                        SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
                        fragment.openDrawer();
                        return true;
                    }
                }).buildDrawable(com.galmevo.sos.R.drawable.bsvw_title_menu)
        ).buildWeight(MainTabData.WEIGHT_L1));

        CmpgMainTabFragment.registerTabItem(new MainTabData(
                new BaseTabFragment.TabItemData(CustomLabelFragment.class, com.galmevo.lnkg.R.drawable.cmty_tab_label,
                        com.galmevo.lnkg.R.string.cmty_tab_label),
                new MainTabData.TopTitleItem(MainTabData.TYPE_RIGHT, new MainTabData.OnItemClickListener() {
                    @Override
                    public boolean onClick(BaseFragment fragment, View v, int index, @Nullable String tag) {
                        CmtyLabelModifyFragment.showThisPage(fragment, 0, null, false);
                        return true;
                    }
                }).buildDrawable(com.galmevo.sos.R.drawable.bsvw_comm_add)
        ).buildWeight(MainTabData.WEIGHT_L2).buildClickListener(new MainTabData.OnItemClickListener() {
            @Override
            public boolean onClick(BaseFragment fragment, View v, int index, @Nullable String tag) {
                // Tapping the label tab itself records an analytics click and returns false,
                // whereas every title button handler returns true.
                UserAnalysisAgent.Click.tagTab(fragment.getContext());
                return false;
            }
        }));
    }
}
