/*
 * Lists scenes with a check state for status-bar display and applies each toggle at once.
 * refreshPageUi rebuilds mListData from the scene manager's settings and registers the fragment as
 * each item's check listener. onChecked then shows or removes that scene's notification and saves
 * the whole list.
 */
package com.galmevo.lnkg.ui.scene;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.scene.data.SceneNotiBarSetData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> 场景状态栏设置 .</p>
 * <p>可设置哪些场景应该在状态栏中显示.</p>
 */
public class CmtySceneNotiBarSetFragment extends BaseListFragment implements ICheckListener {

    /**< list数据  */
    private List<SceneNotiBarSetData>  mListData;

    @Override
    protected void initView() {
        super.initView();
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmty_scene_title_noti_set));
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    protected void initField() {

    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        prepareListData();
        updateListDatas(mListData);
    }

    private void prepareListData() {
        if (mListData == null) {
            mListData = new ArrayList<>();
        } else {
            mListData.clear();
        }

        List<SceneNotiBarSetData> notifyData = LnkgShareData.sSceneManager.getSceneNotiSetData();
        // An empty settings list leaves mListData empty, so the page shows no rows.
        if (SysUtils.Arrays.isEmpty(notifyData)){
            return;
        }

        for (SceneNotiBarSetData item: notifyData) {
            item.setCheckListener(this);
            mListData.add(item);
        }
    }

    @Override
    public void onChecked(@NonNull ICheckStateSet checkSet) {
        if (!(checkSet instanceof SceneNotiBarSetData)) {
            return;
        }

        SceneNotiBarSetData setData = (SceneNotiBarSetData)checkSet;
        // Each toggle shows or removes only the changed scene's notification. The full mListData
        // is then saved, so the stored settings follow every item's current check state.
        if (setData.isChecked()) {
            LnkgShareData.sSceneManager.showSceneNoti(setData);
        } else {
            LnkgShareData.sSceneManager.removeSceneNoti(setData);
        }

        LnkgShareData.sSceneManager.saveSceneNotiSetResult(mListData);
    }
}
