/*
 * Registers the linkage tab for the Home variant. It picks the rule list or the create list
 * fragment by isRuleOnly and hides the tab's title bar, so no title buttons are attached. Both
 * branches share a click listener that only records the tab click for analytics, and registration
 * always reports success.
 */
package com.galmevo.lnkg;

import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.cmpg.CmpgMainTabFragment;
import com.galmevo.base.cmpg.data.MainTabData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.lnkg.api.LnkgPageGenerator;
import com.galmevo.lnkg.ui.home.CmtyLnkgHomeCreateListFragment;
import com.galmevo.lnkg.ui.home.CmtyLnkgHomeRuleListFragment;

/**
 * Home 版的联动界面生成器，不显示标题栏
 *
 */
public class HomeLnkgPageGenerator implements LnkgPageGenerator {

    /**
     * Private, so instances come only from newInstance.
     */
    private HomeLnkgPageGenerator() {}

    public static HomeLnkgPageGenerator newInstance() {
        return new HomeLnkgPageGenerator();
    }

    @Override
    public boolean generateLnkgPage(boolean isRuleOnly) {
        // Logs the tab click and returns false, the same as the default generator's tab listener.
        MainTabData.OnItemClickListener listener  = new MainTabData.OnItemClickListener() {
            @Override
            public boolean onClick(BaseFragment fragment, View view, int positon, @Nullable String realWhat) {
                UserAnalysisAgent.Click.linkageTab(fragment.getContext());
                return false;
            }
        };
        if (isRuleOnly) {
            // setTitleVisible(false) is applied in both branches; only the fragment class differs.
            CmpgMainTabFragment.registerTabItem(new MainTabData(new BaseTabFragment.TabItemData(
                    CmtyLnkgHomeRuleListFragment.class, R.drawable.lnkg_tab_linkage,
                    R.string.cmty_tab_linkage))
                    .buildWeight(MainTabData.WEIGHT_R1)
                    .buildClickListener(listener)
                    .setTitleVisible(false)
            );
        } else {
            CmpgMainTabFragment.registerTabItem(new MainTabData(new BaseTabFragment.TabItemData(
                    CmtyLnkgHomeCreateListFragment.class, R.drawable.lnkg_tab_linkage,
                    R.string.cmty_tab_linkage))
                    .buildWeight(MainTabData.WEIGHT_R1)
                    .buildClickListener(listener)
                    .setTitleVisible(false)
            );
        }
        return true;
    }

    @Override
    public boolean callbackEvent(int what, Object object) {
        // No callback events are handled.
        return false;
    }
}
