/*
 * A list page that shows the gateway's valid, named scenes and marks the one already set on the
 * LnkgScene cached under the aid. Tapping a scene makes it the scene action's only exec scene.
 * When the action flag is 1, the scene action is also appended to the custom rule cached under the
 * uid. The page then drops the cached action and returns RESULT_OK. Back drops it too and returns
 * RESULT_CANCELED.
 */
package com.galmevo.lnkg.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgScene;
import com.galmevo.lnkg.ui.data.CmtyChoseSceneData;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择网关情景界面
 */
public class CmtyChoseSceneFragment extends BaseListFragment {

    private LnkgCmntyInterface mCmntyInterface;

    /**
     * Filled once in initDatas with valid scenes that have a non-empty name; refreshPageUi builds
     * one row per entry.
     */
    private List<ClibLnkgScene> mCmtySceneList = new ArrayList<>();
    private LnkgScene mLnkgScene;
    private int mLnkgAid;
    private long mLnkgUid;
    /**
     * When this equals 1, a tap appends the scene action to the cached custom rule; other values
     * only update the scene's exec list.
     */
    private int mLnkgAction = 1;

    /**
     * Rule id of the chosen scene; it stays 0 when the cached scene has no exec scenes yet.
     */
    private int mSceneRuleId = 0;

    private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData holderData) {
            // extraObj holds the scene rule id, boxed by refreshPageUi.
            if (holderData.extraObj instanceof Integer) {
                mSceneRuleId = (Integer) holderData.extraObj;
                // 这里需要对象操作然后直接返回
                ArrayList<Integer> scenes = new ArrayList<>(1);
                scenes.add(mSceneRuleId);
                mLnkgScene.setExecScenes(scenes);
                if (mLnkgAction == 1) {
                    // If no custom rule is cached under the uid, the scene action is not appended,
                    // but the page still returns OK.
                    LnkgCustomRule customRule = (LnkgCustomRule) LnkgCacheManager
                            .getManager().peekLnkgRule(mLnkgUid);
                    if (customRule != null) {
                        customRule.addThenAction(mLnkgScene);
                    }
                }

                // The cached action is dropped once used. RESULT_OK tells the opener a scene
                // was chosen.
                LnkgCacheManager.getManager().removeLnkgAction(mLnkgAid);
                setResult(Activity.RESULT_OK, null);
                finish();
            }
        }
    };

    public static void showThisPage(@NonNull BaseFragment fragment,
                                    long uid, int aid, int action) {
        Bundle data = new Bundle();
        data.putBoolean("bf.k.st", true);
        data.putLong("key.linkage.uid", uid);
        data.putInt("key.linkage.aid", aid);
        data.putInt("key.linkage.action", action);
        SimpleActivity.startFragmentForResult(fragment, CmtyChoseSceneFragment.class, data,
                4094);
    }

    @Override
    protected void initField() {
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_scene_chose));
        }
        mLnkgAid = mExtra.getInt("key.linkage.aid");
        mLnkgUid = mExtra.getLong("key.linkage.uid");
        mLnkgAction = mExtra.getInt("key.linkage.action");
    }

    @Override
    public boolean onBackPressed() {
        setResult(Activity.RESULT_CANCELED, null);
        LnkgCacheManager.getManager().removeLnkgAction(mLnkgAid);
        return super.onBackPressed();
    }

    @Override
    protected boolean initDatas() {
        mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        if (mCmntyInterface != null) {
            // Scenes that are invalid or have an empty name are not listed.
            ClibLnkgScene[] scenes = mCmntyInterface.getScenes();
            if (scenes != null && scenes.length > 0) {
                for (ClibLnkgScene scene : scenes) {
                    if (!scene.isValid() || SysUtils.Text.isEmpty(scene.getName())) {
                        continue;
                    }
                    mCmtySceneList.add(scene);
                }
            }
        }
        // Assumes the cached action for this aid is a LnkgScene.
        mLnkgScene = (LnkgScene) LnkgCacheManager.getManager().peekLnkgAction(mLnkgAid);
        if (mLnkgScene != null) {
            List execScene = mLnkgScene.getExecScenes();
            if (!SysUtils.Arrays.isEmpty(execScene)) {
                // The first exec scene id becomes the initial selection.
                mSceneRuleId = (Integer) execScene.get(0);
            }
        }

        // The page needs both the interface and the cached scene action; either one missing
        // returns false even if scenes were loaded.
        return mCmntyInterface != null && mLnkgScene != null;
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        List dataList = new ArrayList<>();
        for (ClibLnkgScene scene : mCmtySceneList) {
            CmtyChoseSceneData data = new CmtyChoseSceneData();
            data.title = scene.getName();
            // Only the row whose rule id equals mSceneRuleId is shown selected.
            data.selected = (mSceneRuleId == scene.getRuleId());
            data.extraObj = scene.getRuleId();
            data.mItemClickListener = mItemClickListener;
            dataList.add(data);
        }
        updateListDatas(dataList);
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }
}
