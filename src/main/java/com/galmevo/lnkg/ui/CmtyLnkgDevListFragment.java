/*
 * Extends the community device list with a scene section. Its items either run a bound linkage
 * rule or open the editor to create one. getSceneData builds the scene holder and wires in two
 * listeners. Item clicks go through mSceneItemListener, which asks the shared API factory for the
 * community interface and executes the rule, while the edit button opens the scene management
 * page. initDatas fails when that interface is unavailable, and on each resume the fragment
 * registers for kit events so that events 701 to 706 refresh the held scene data.
 */
package com.galmevo.lnkg.ui;

import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.ui.CmtyDevListFragment;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.ui.data.CmtySceneItemData;
import com.galmevo.lnkg.ui.scene.CmtySceneEditFragment;
import com.galmevo.lnkg.ui.scene.CmtySceneManageFragment;
import com.galmevo.lnkg.ui.scene.data.CmtyDevSceneData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;

public class CmtyLnkgDevListFragment extends CmtyDevListFragment {

    private LnkgCmntyInterface mLnkgCmntyInterface;
    private CmtyDevSceneData mDevSceneData;

    private View.OnClickListener mEditSceneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleActivity.startFragment(getContext(), CmtySceneManageFragment.class);
        }
    };

    private IItemClickListener<BaseHolderData> mSceneItemListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View clickView, BaseHolderData clickData) {
            // Only scene items react here; any other holder data clicked in the scene section is
            // ignored.
            if (!(clickData instanceof CmtySceneItemData)) return;

            CmtySceneItemData clickItem = (CmtySceneItemData) clickData;
            // Three cases are handled in turn. A placeholder pad item only shows a tip, a bound
            // item runs its rule, and an unbound item opens the editor to create a scene.
            if (clickItem.isPadItem) {
                showAlert(ThemeManager.getString(R.string.cmty_no_community_info_tips));
            } else if (clickItem.isBound) {
                // The interface is looked up again on every click instead of using
                // mLnkgCmntyInterface. If it is null the click does nothing at all, with no
                // analytics and no sound.
                LnkgCmntyInterface cmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
                if (cmntyInterface == null) {
                    return;
                }
                UserAnalysisAgent.Click.sceneExec(getContext());
                CommSoundHelper.getInstance().playSound(1);
                // A return value of 0 counts as success; any other value shows the failure alert.
                if (cmntyInterface.execLnkgRule(clickItem.mRuleId) == 0) {
                    showAlert(ThemeManager.getString(R.string.cmty_scene_execute_success));
                } else {
                    showAlert(ThemeManager.getString(R.string.cmty_scene_execute_fail));
                }
            } else {
                UserAnalysisAgent.Click.sceneCreate(getContext());
                CmtySceneEditFragment.showThisPage(getContext(), 0, clickItem.mRawIndex);
            }
        }
    };

    @Override
    protected boolean initDatas() {
        if (!super.initDatas()) {
            return false;
        }
        // The interface is fetched only after base initialization succeeds. Returning false when
        // the factory yields no interface makes initialization fail.
        mLnkgCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        return mLnkgCmntyInterface != null;
    }

    @Override
    @Nullable
    protected BaseHolderData getSceneData() {
        // A fresh holder is built on each call and kept in mDevSceneData so that
        // onKitEventReceived notifies the same object that was handed out.
        mDevSceneData = new CmtyDevSceneData();
        mDevSceneData.mItemClickListener = mSceneItemListener;
        mDevSceneData.mEditClickListener = mEditSceneListener;
        return mDevSceneData;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 700, 799);
    }

    @Override
    public void onKitEventReceived(int event, int msgId, int msgData) {
        // The base class sees every event first; this override only adds the scene refresh on top.
        super.onKitEventReceived(event, msgId, msgData);
        switch (event) {
            case 701:
            case 702:
            case 703:
            case 704:
            case 705:
            case 706:
                // 联动规则事件, 刷新场景数据
                mDevSceneData.notifyDataChanged();
                break;
        }
    }
}
