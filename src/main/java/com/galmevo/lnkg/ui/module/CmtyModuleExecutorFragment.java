/*
 * A page where the user picks the executing devices for a template rule and then saves it.
 * showThisPage puts a copy of the rule in the extras, and initDatas reads it back, returning false
 * when it is missing. On first display, refreshPageUi builds a header, then one selectable group
 * for each exec device that has then-results and devices; when there are none, it shows an
 * empty-state item and dims the OK button. The groups are kept in mSelectDevs. onClickComplete
 * checks them before it adds or edits the rule as JSON, and onActivityResult offers each result to
 * them in turn.
 */
package com.galmevo.lnkg.ui.module;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.parse.LnkgCfgItemBase;
import com.galmevo.lnkg.parse.LnkgTemplateDev;
import com.galmevo.lnkg.parse.LnkgTemplateRule;
import com.galmevo.lnkg.parse.LnkgTemplateRuleExecDev;
import com.galmevo.lnkg.ui.CmtyLnkgCreateListFragment;
import com.galmevo.lnkg.ui.module.data.CmtyTpHeaderData;
import com.galmevo.lnkg.ui.module.data.CmtyTpListDataHelper;
import com.galmevo.lnkg.ui.module.data.CmtyTpSelectDevData;
import com.galmevo.lnkg.ui.module.data.CmtyTpSpaceData;
import com.galmevo.view.recyview.BaseExpandableAdapter;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CmtyModuleExecutorFragment extends BaseListFragment {

    /**
     * Created in initView and handed to each device group in packageExecData, so it must exist
     * before refreshPageUi runs.
     */
    private BaseExpandableAdapter mAdapter;

    private LnkgTemplateRule mLnkgModuleRule;

    private CmtyTpHeaderData mHeaderData;
    /**
     * Null until refreshDevList runs; it holds only the groups that got rows on the page.
     */
    private List<CmtyTpSelectDevData> mSelectDevs;

    public static void showThisPage(@NonNull BaseFragment fragment, LnkgTemplateRule rule) {
        Bundle extras = new Bundle();
        LnkgTemplateRule deepCopy = SysUtils.Clone.serializeDeepCopy(rule);
        // Same key that initDatas reads back.
        extras.putSerializable("key.linkage.extra", deepCopy);
        SimpleActivity.startFragmentInSameTask(fragment, CmtyModuleExecutorFragment.class, extras);
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_modl_set_executor));
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickComplete();
            }
        });
    }

    private void onClickComplete() {
        // In the empty state there are no groups, so OK does nothing, matching its dimmed tint.
        if (mSelectDevs == null || mSelectDevs.size() == 0) {
            return;
        }
        boolean hasSelectDevs = false;
        // One group with a selection is enough to save.
        for (CmtyTpSelectDevData data : mSelectDevs) {
            if (data.hasSelectedDev()) {
                hasSelectDevs = true;
                break;
            }
        }
        if (hasSelectDevs) {
            String json = mLnkgModuleRule.toJson();
            if (json == null) {
                Log.Fragment.e("modify rule is null");
                return;
            }
            LnkgCmntyInterface lnkgCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
            // The -1 is always overwritten by one of the two branches.
            int errCode = -1;
            if (mLnkgModuleRule.getRuleId() == 0) { // 新建联动
                errCode = lnkgCmntyInterface.addLnkgRule(json);
            }else { // 编辑联动
                errCode = lnkgCmntyInterface.editLnkgRule(mLnkgModuleRule.getRuleId(), json);
            }
            Log.Fragment.d("modify rule=" + json + ", ret=" + errCode);
            // A refused save keeps the page open, so the user can try again.
            if (errCode != 0) {
                showAlert(ThemeManager.getString(R.string.lnkg_save_rule_fail));
                return;
            }

            // After a saved rule, closes the create-list page as well as this one.
            ActivityManager aMan = ActivityManager.getInstance();
            aMan.finishSingleFragmentActivity(CmtyLnkgCreateListFragment.class);
            finishTask();
        }else {
            showAlert(getStringSafely(R.string.lnkg_modl_choose_one));
        }
    }

    @Override
    protected boolean initDatas() {
        Bundle extras = mExtra;

        mLnkgModuleRule = (LnkgTemplateRule) extras.getSerializable("key.linkage.extra");
        return mLnkgModuleRule != null;
    }

    @Override
    protected void initView() {
        super.initView();
        mAdapter = SimpleAdapterHelper.recyclerExpandableAdapter();
        setAdapter(mAdapter);
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    protected void refreshPageUi(boolean isFirstDisp) {
        super.refreshPageUi(isFirstDisp);
        // Only the first display builds the list; later refreshes keep the existing rows and the
        // user's selections.
        if (!isFirstDisp) {
            return;
        }

        List<BaseHolderData> dataList = new ArrayList<>();

        mHeaderData = new CmtyTpHeaderData();
        mHeaderData.mHasEditView = false;
        mHeaderData.mTitle = mLnkgModuleRule.getThenDesc();
        dataList.add(mHeaderData);

        List<LnkgTemplateDev> execDevs = new ArrayList<>();
        ArrayList<LnkgTemplateRuleExecDev> tmpExecDevs = mLnkgModuleRule.getExecDevs();
        if (tmpExecDevs != null) {
            execDevs.addAll(tmpExecDevs);
        }

        List<String> execImgs = mLnkgModuleRule.getThenImagePath();
        // Devices and images are paired by index, so 3 devices with 2 images give 2, and the third
        // device is ignored.
        int validDevCount = Math.min(execDevs.size(), execImgs.size());
        boolean hasQualified = mLnkgModuleRule.hasQualifiedExecDev();
        if (validDevCount > 0 && hasQualified) {
            List<BaseHolderData> devData = refreshDevList(execDevs, execImgs);
            // Empty when no device had both then-results and a device count above zero.
            // refreshDevList has already added every image to the header, so this path does not
            // add them again.
            if (!devData.isEmpty()) {
                dataList.add(new CmtyTpSpaceData());
                dataList.addAll(devData);
                updateListDatas(dataList);
                return;
            }
        }else {
            // 刷新有效头像
            for (int i = 0; i < validDevCount; i++) {
                mHeaderData.addImagePath(execImgs.get(i), false);
            }
        }
        dataList.add(CmtyTpListDataHelper.buildEmptyData(execDevs, execImgs));
        // 没有可供选择的执行设备
        getBarHelper().setRightButtonTintColor(0, 0x99FFFFFF);

        updateListDatas(dataList);
    }


    private List<BaseHolderData> refreshDevList(List<LnkgTemplateDev> execDevs, List<String> execImgs) {
        List<BaseHolderData> dataList = new ArrayList<>();
        List<CmtyTpSelectDevData> selectDevs = new ArrayList<>();
        for (int i = 0; i < Math.min(execDevs.size(), execImgs.size()); i++) {
            // getExecDevs returns LnkgTemplateRuleExecDev items, so this cast holds for every
            // entry copied in refreshPageUi.
            LnkgTemplateRuleExecDev execDev = (LnkgTemplateRuleExecDev) execDevs.get(i);
            CmtyTpSelectDevData selectDevData = new CmtyTpSelectDevData(this, i);
            selectDevData.mImgPath = execImgs.get(i);
            // Rows are built for every device, but they are dropped below when the device does not
            // qualify.
            List<BaseHolderData> tmpDatas = selectDevData.packageExecData(execDev, mAdapter);
            ArrayList<LnkgCfgItemBase> thenResult = execDev.getThenResult();
            // A device is selectable only with non-empty then-results and at least one device;
            // otherwise only its image is shown in the header, not highlighted.
            if (!SysUtils.Arrays.isEmpty(thenResult) && selectDevData.getDevNum() > 0) {
                mHeaderData.addImagePath(execImgs.get(i), true);
                // Spacers go only between groups; refreshPageUi adds the one before the first
                // group.
                if (dataList.size() > 0) {
                    dataList.add(new CmtyTpSpaceData());
                }
                dataList.addAll(tmpDatas);
                selectDevs.add(selectDevData);
            }else {
                mHeaderData.addImagePath(execImgs.get(i), false);
            }
        }
        // Replaced as a whole, so groups from a build that was not kept never linger.
        mSelectDevs = selectDevs;
        return dataList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSelectDevs == null || mSelectDevs.size() == 0) {
            return;
        }
        for (CmtyTpSelectDevData exeData : mSelectDevs) {
            // The first group that returns true stops the loop, so each result reaches at most one
            // group.
            if (exeData.onActivityResult(requestCode, resultCode, data)) {
                break;
            }
        }
    }
}
