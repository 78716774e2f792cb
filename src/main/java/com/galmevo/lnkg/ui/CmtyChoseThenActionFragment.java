/*
 * Lets the user pick which kind of action a custom linkage rule runs next: a device, a scene or a
 * delay. The rule is looked up in LnkgCacheManager by the uid passed through showThisPage, and the
 * page loads only when both that rule and the community interface are available. The device and
 * scene choices each cache a fresh, empty action and hand its cache id to the next chooser page.
 * An OK result for request 4094 from that page is passed back to this page's caller. A delay is
 * instead built here from the dialog's value and added straight to the rule before the page
 * closes.
 */
package com.galmevo.lnkg.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgDelay;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.lnkg.parse.LnkgRuleExecDev;
import com.galmevo.lnkg.parse.LnkgScene;
import com.galmevo.lnkg.ui.data.CmtyThenActionData;
import com.galmevo.lnkg.ui.helper.CommLnkgData;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.lnkg.ui.helper.LnkgUtils;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：小社区 选择联动 执行的动作(设备/场景/延时)
 *
 */
public class CmtyChoseThenActionFragment extends BaseListFragment {

    /**
     * Delay option config from the community interface; when it is null the delay row falls back
     * to a default title and tapping it does nothing.
     */
    private LnkgManifestCfgItemV2 mDelayManifestV2;
    private LnkgCmntyInterface mCmntyInterface;
    /**
     * Rule being edited, shared through LnkgCacheManager by its uid; a chosen delay is appended to
     * it directly.
     */
    private LnkgCustomRule mLnkgCustomRule;

    /**
     * Zero means no rule uid was passed, in which case initDatas skips the cache lookup and
     * reports failure.
     */
    private long mLnkgUid = 0;

    public static void showThisPage(BaseFragment fragment, byte lnkgType, long lnkgUid){
        // The bundle comes from the shared linkage helper, and the uid is added on top so
        // initField can read it back.
        Bundle extras = CommLnkgData.buildLnkgBundle(lnkgType, (byte) 2);
        extras.putLong("key.linkage.uid", lnkgUid);
        SimpleActivity.startFragment(fragment.getContext(), CmtyChoseThenActionFragment.class, extras);
    }

    @Override
    protected void initField() {
        mLnkgUid = mExtra.getLong("key.linkage.uid");

        if (mShowTitle){
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_then_title));
        }
    }

    @Override
    protected boolean initDatas() {
        mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        if (mLnkgUid != 0){
            mLnkgCustomRule = (LnkgCustomRule) LnkgCacheManager.getManager().peekLnkgRule(mLnkgUid);
        }
        if (mCmntyInterface != null){
            mDelayManifestV2 = mCmntyInterface.getCustomLnkgDelayCfg();
        }
        // Loading succeeds only when both the cached rule and the interface exist; a missing delay
        // config alone does not block the page.
        return mLnkgCustomRule != null && mCmntyInterface != null;
    }

    @Override
    protected void initView() {
        super.initView();

        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        List<BaseHolderData> listDatas = new ArrayList<>();
        CmtyThenActionData devAction = new CmtyThenActionData();
        devAction.title = ThemeManager.getString(R.string.lnkg_then_dev);
        devAction.iconColorRid = ThemeManager.getColor(R.color.lnkg_then_dev_type);
        devAction.iconRid = R.drawable.lnkg_then_dev_type;
        devAction.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View v, BaseHolderData data) {
                // A blank device action is cached rather than passed directly, so the next page
                // receives it as an integer cache id along with the rule uid.
                LnkgRuleExecDev lnkgRuleDev = new LnkgRuleExecDev();
                int cacheId = LnkgCacheManager.getManager().cacheLnkgAction(lnkgRuleDev);
                CmtyChoseDevTypeFragment.showThisPage(CmtyChoseThenActionFragment.this, (byte) 2, mLnkgUid, cacheId);
            }
        };
        listDatas.add(devAction);

        CmtyThenActionData sceneAction = new CmtyThenActionData();
        sceneAction.title = ThemeManager.getString(R.string.lnkg_then_scene_mode);
        sceneAction.iconColorRid = ThemeManager.getColor(R.color.lnkg_then_scene_mode);
        sceneAction.iconRid = R.drawable.lnkg_then_scene_mode;
        sceneAction.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View v, BaseHolderData data) {
                LnkgScene lnkgScene = new LnkgScene();
                int cacheId = LnkgCacheManager.getManager().cacheLnkgAction(lnkgScene);
                // Scene selection follows the same cache-id handoff as the device row.
                CmtyChoseSceneFragment.showThisPage(CmtyChoseThenActionFragment.this, mLnkgUid, cacheId,
                        1);
            }
        };
        listDatas.add(sceneAction);

        CmtyThenActionData delayActionData = new CmtyThenActionData();
        if (mDelayManifestV2 != null){
            delayActionData.title = mDelayManifestV2.getTitle();
        }
        else {
            delayActionData.title = ThemeManager.getString(R.string.lnkg_then_delay);
        }
        delayActionData.iconRid = R.drawable.lnkg_then_delay;
        delayActionData.iconColorRid = ThemeManager.getColor(R.color.lnkg_then_delay);
        delayActionData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View v, BaseHolderData data) {
                // Without a delay config there is no dialog to show, so the tap is ignored.
                if (mDelayManifestV2 != null){
                    LnkgUtils.showCreateLnkgDelayDialog(CmtyChoseThenActionFragment.this, mDelayManifestV2,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog reports the chosen delay as an Integer tag on the
                                    // clicked view; any other tag, or a value of 0, leaves the
                                    // rule untouched and the page open.
                                    Object obj = v.getTag();
                                    if (obj instanceof Integer){
                                        int delayTime = (Integer) obj;
                                        if (delayTime == 0){
                                            return;
                                        }
                                        LnkgDelay lnkgDelay = new LnkgDelay();
                                        lnkgDelay.setDelay(delayTime);
                                        // Unlike device and scene, the delay action is complete
                                        // here, so it is appended to the rule and the page closes
                                        // without setting a result.
                                        mLnkgCustomRule.addThenAction(lnkgDelay);
                                        finish();
                                    }
                                }
                            });
                }
            }
        };
        listDatas.add(delayActionData);
        updateListDatas(listDatas);
    }

    @Override
    public boolean onBackPressed() {
        // Backing out reports RESULT_CANCELED, so the caller knows nothing was chosen.
        setResult(Activity.RESULT_CANCELED, null);
        return super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for request 4094 is forwarded, with its intent, before closing.
        // Other codes are ignored.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == 4094){
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }
}
