/*
 * Registers the linkage tab on the main tab page and picks its content fragment and title-bar
 * buttons by the isRuleOnly flag. generateLnkgPage builds a MainTabData with a right-hand share
 * button, adding a create button in rule-only mode. It attaches a shared tab-click listener that
 * records analytics and passes the result to CmpgMainTabFragment.registerTabItem. Instances come
 * only from newInstance, and callbackEvent handles no events.
 */
package com.galmevo.lnkg;

import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.cmpg.CmpgMainTabFragment;
import com.galmevo.base.cmpg.data.MainTabData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.community.ui.CmtyShareQrFragment;
import com.galmevo.lnkg.api.LnkgPageGenerator;
import com.galmevo.lnkg.ui.CmtyLnkgCreateListFragment;
import com.galmevo.lnkg.ui.CmtyLnkgRuleListFragment;

/**
 * 默认的联动界面生成器
 *
 */
public class DefaultLnkgPageGenerator implements LnkgPageGenerator {

    /**
     * Private, so callers must go through newInstance.
     */
    private DefaultLnkgPageGenerator() {}

    public static DefaultLnkgPageGenerator newInstance() {
        return new DefaultLnkgPageGenerator();
    }

    @Override
    public boolean generateLnkgPage(boolean isRuleOnly) {
        // Both branches use this listener. It logs the tab click and returns false, unlike the
        // title buttons, which return true after handling their click.
        MainTabData.OnItemClickListener listener  = new MainTabData.OnItemClickListener() {
            @Override
            public boolean onClick(BaseFragment fragment, View view, int positon, @Nullable String realWhat) {
                UserAnalysisAgent.Click.linkageTab(fragment.getContext());
                return false;
            }
        };
        // Rule-only mode shows the rule list fragment. It adds a second right-hand button that
        // opens the create list page.
        if (isRuleOnly) {
            CmpgMainTabFragment.registerTabItem(new MainTabData(new BaseTabFragment.TabItemData(
                    CmtyLnkgRuleListFragment.class, R.drawable.lnkg_tab_linkage,
                    R.string.cmty_tab_linkage),
                    new MainTabData.TopTitleItem(MainTabData.TYPE_RIGHT, new MainTabData.OnItemClickListener() {
                        @Override
                        public boolean onClick(BaseFragment fragment, View view, int positon,
                                @Nullable String what) {
                            // The share button opens the community share QR fragment through
                            // SimpleActivity.
                            SimpleActivity.startFragment(fragment.getContext(), CmtyShareQrFragment.class);
                            return true;
                        }
                    }).buildDrawable(R.drawable.bsvw_title_share),
                    new MainTabData.TopTitleItem(MainTabData.TYPE_RIGHT, new MainTabData.OnItemClickListener() {
                        @Override
                        public boolean onClick(BaseFragment fragment, View view, int positon, @Nullable String what) {
                            // Records the create click first, then opens the create list page from
                            // the current fragment.
                            UserAnalysisAgent.Click.linkageCreate(fragment.getContext());
                            CmtyLnkgCreateListFragment.showThisPage(fragment);
                            return true;
                        }
                    }).buildDrawable(R.drawable.bsvw_comm_add))
                    .buildWeight(MainTabData.WEIGHT_R1)
                    .buildClickListener(listener));
        } else {
            // Otherwise the tab content is the create list fragment itself, so only the share
            // button is added.
            CmpgMainTabFragment.registerTabItem(new MainTabData(new BaseTabFragment.TabItemData(
                    CmtyLnkgCreateListFragment.class, R.drawable.lnkg_tab_linkage,
                    R.string.cmty_tab_linkage),
                    new MainTabData.TopTitleItem(MainTabData.TYPE_RIGHT, new MainTabData.OnItemClickListener() {
                        @Override
                        public boolean onClick(BaseFragment fragment, View view, int positon,
                                @Nullable String what) {
                            SimpleActivity.startFragment(fragment.getContext(), CmtyShareQrFragment.class);
                            return true;
                        }
                    }).buildDrawable(R.drawable.bsvw_title_share))
                    .buildWeight(MainTabData.WEIGHT_R1)
                    .buildClickListener(listener));
        }
        // Always reports success, whichever branch ran.
        return true;
    }

    @Override
    public boolean callbackEvent(int what, Object object) {
        // No events are handled, so false is returned for every what code.
        return false;
    }
}
