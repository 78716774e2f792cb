/*
 * Device picker that shows the passed devices and device groups as collapsible sections and
 * returns the updated selection when the user goes back. getUpdateListData builds the sections
 * from the arguments and the community labels. Each CmtyTpDevSelect is wrapped in a child row that
 * writes its check state back to that object. onChecked toggles rows and, in single mode, clears
 * all the others. onBackPressed returns the lists, now carrying the new selection flags, only if
 * something changed.
 */
package com.galmevo.lnkg.ui.module.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseGroupCheckListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.module.data.CmtyTpDevSelect;
import com.galmevo.lnkg.ui.module.data.CmtyTpDevSelectList;
import com.galmevo.lnkg.ui.module.data.CmtyTpGroupSelect;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckStateSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择设备
 */
public class CmtyModDevSelectFragment extends BaseGroupCheckListFragment {

    /**
     * True for single selection. In this mode the label and all-devices sections hide their check
     * images, and a tap clears every other row.
     */
    private boolean mSingleType;
    private ArrayList<CmtyTpDevSelect> mDevList;
    private ArrayList<CmtyTpGroupSelect> mGroupList;
    /**
     * Set on any check change; while it stays false, going back returns no result.
     */
    private boolean mHasChecked;

    /**
     * The sections from the last build, kept so that onChecked can clear them in single mode.
     */
    private List<BaseGroupHolderData> mHolderDataList;
    private CmntyInterface mCmntyInterface;

    public static final String KEY_TP_DEV_LIST = "com.tp.dev.select.list";
    private static final String KEY_TP_DEV_SELECT_SINGLE_TYPE = "com.tp.dev.select.type";

    public static void showThisPage(BaseFragment fragment, CmtyTpDevSelectList data, boolean singleType, int reqCode) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_TP_DEV_SELECT_SINGLE_TYPE, singleType);
        args.putSerializable(KEY_TP_DEV_LIST, data);

        SimpleActivity.startFragmentForResult(fragment, CmtyModDevSelectFragment.class, args, reqCode);
    }

    @Override
    protected List<BaseGroupHolderData> getUpdateListData() {
        List<BaseGroupHolderData> holder = new ArrayList<>();

        // 组列表
        if (mGroupList != null && mGroupList.size() > 0) {
            // Master group sections come first and always hide their check image. A group with no
            // members gets no section.
            for (CmtyTpGroupSelect group : mGroupList) {
                List<CmtyModDevChildData> devs = buildDevDataList(group.getGroupList());
                if (devs.size() == 0) {
                    continue;
                }
                CmtyModDevGroupData holderData = new CmtyModDevGroupData();
                holderData.mHindCheckImg = true;
                holderData.mIconRes = group.getIconId();
                holderData.mTitle = group.getMasterName();
                holderData.addChildList(devs);
                holder.add(holderData);
            }
        }

        // 标签分组
        List<ClibCmntyLabel> labels = mCmntyInterface.getLabels();
        // A device can appear in several sections. Each of those rows holds the same
        // CmtyTpDevSelect, so the last change on any of them decides its selected flag.
        if (labels != null) {
            for (ClibCmntyLabel label : labels) {
                List<CmtyModDevChildData> childData = buildLabelDev(mDevList, label);

                if (childData.size() == 0) {
                    continue;
                }
                CmtyModDevGroupData holderData = new CmtyModDevGroupData();
                holderData.mHindCheckImg = mSingleType;
                holderData.mTitle = label.getName();
                holderData.mIconRes = R.drawable.bsvw_icon_label;
                holderData.addChildList(childData);
                holder.add(holderData);
            }
        }

        // 所有的列表
        if (mDevList != null && mDevList.size() > 0) {
            // The all-devices section comes last and lists every entry of mDevList.
            CmtyModDevGroupData holderData = new CmtyModDevGroupData();
            holderData.mHindCheckImg = mSingleType;
            holderData.mIconRes = R.drawable.bsvw_icon_label;
            holderData.mTitle = getStringSafely(R.string.lnkg_modl_all_dev);

            List<CmtyModDevChildData> childData = buildDevDataList(mDevList);
            holderData.addChildList(childData);
            holder.add(holderData);
        }

        mHolderDataList = holder;
        return holder;
    }

    private List<CmtyModDevChildData> buildLabelDev(ArrayList<CmtyTpDevSelect> deviceList, ClibCmntyLabel label) {
        List<CmtyModDevChildData> childData = new ArrayList<>();
        if (deviceList == null || label == null) {
            return childData;
        }
        for (CmtyTpDevSelect dev : deviceList) {
            // Only devices whose serial number the label contains are listed, so a label that
            // matches none produces no section.
            if (!label.containSn(dev.getDevSn())) continue;

            CmtyModDevChildData tpItem = new CmtyModDevChildData();
            tpItem.mTitle = UiUtils.Dev.getDevShowName(dev.getDev());
            tpItem.mIconPath = dev.getImgPath();
            tpItem.mIconTintColor = mMainColor;
            tpItem.mShowCircleBg = false;
            tpItem.mOriData = dev;
            tpItem.setChecked(dev.isSelected());
            childData.add(tpItem);
        }

        return childData;
    }

    private List<CmtyModDevChildData> buildDevDataList(ArrayList<CmtyTpDevSelect> deviceList) {
        List<CmtyModDevChildData> childData = new ArrayList<>();
        if (deviceList == null) {
            return childData;
        }
        for (CmtyTpDevSelect dev : deviceList) {
            CmtyModDevChildData tpItem = new CmtyModDevChildData();
            // Group entries show their group name and a fixed group icon; single devices show
            // their display name and image path.
            tpItem.mTitle = dev.isGroup() ? dev.getGroupName() : UiUtils.Dev.getDevShowName(dev.getDev());
            if (dev.isGroup()) {
                tpItem.mIconRes = R.drawable.lnkg_light_group;
            } else {
                tpItem.mIconPath = dev.getImgPath();
            }
            tpItem.mIconTintColor = mMainColor;
            tpItem.mShowCircleBg = false;
            tpItem.mOriData = dev;
            // Rows start from the stored selected flag. setChecked also writes that flag back,
            // which leaves it unchanged here.
            tpItem.setChecked(dev.isSelected());
            childData.add(tpItem);
        }

        return childData;
    }

    @Override
    protected void onCheckStateChanged(List<BaseGroupHolderData> holderDataList) {
        // 有改变
        mHasChecked = true;
    }

    @Override
    public void onChecked(@NonNull ICheckStateSet holder) {
        // The tapped row is toggled first. Any state other than ALL_CHECKED, including a partial
        // one, becomes ALL_CHECKED.
        if (holder.getChecked() == CheckState.ALL_CHECKED) {
            holder.setChecked(CheckState.ALL_UNCHECKED);
        } else {
            holder.setChecked(CheckState.ALL_CHECKED);
        }
        // Before the first list build, nothing else is cleared or refreshed.
        if (mHolderDataList == null) {
            return;
        }
        boolean checked = holder.getChecked() == CheckState.ALL_CHECKED;

        // 处理单选的情况
        if (mSingleType) {
            // 先全部取消
            for (BaseGroupHolderData holderData : mHolderDataList) {
                // Every section is cast to ICheckStateSet and unchecked, and then the tapped row's
                // new state is put back.
                ICheckStateSet iCheckStateSet = (ICheckStateSet) holderData;
                iCheckStateSet.setChecked(CheckState.ALL_UNCHECKED);
            }
            holder.setChecked(checked ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
        }
        refreshGroupList();
    }

    @Override
    protected void initField() {
        mSingleType = mExtra.getBoolean(KEY_TP_DEV_SELECT_SINGLE_TYPE, false);

        CmtyTpDevSelectList listData = (CmtyTpDevSelectList) mExtra.getSerializable(KEY_TP_DEV_LIST);
        if (listData != null) {
            // With no list argument, both lists stay null and initDatas then fails.
            mDevList = listData.getList();
            mGroupList = listData.getGroupList();
        }
        setTitle(R.string.lnkg_modl_choose_dev);
    }

    @Override
    protected boolean initDatas() {
        // UiShareData.sApiFactory must be a CmntyApiFactory here, or the cast throws.
        CmntyApiFactory apiFactory = (CmntyApiFactory) UiShareData.sApiFactory;

        CmntyInterface cmntyInterface = apiFactory.getCmntyInterface();

        // A null interface leaves the field null, which makes initDatas return false.
        if (cmntyInterface != null) {
            mCmntyInterface = cmntyInterface;
        }

        // Either list is enough to load, for example groups only with a null device list.
        return (mDevList != null || mGroupList != null) && mCmntyInterface != null;
    }

    @Override
    public boolean onBackPressed() {
        if (mHasChecked) {
            Intent result = new Intent();
            Bundle bundle = new Bundle();
            // The result wraps the current mDevList and mGroupList, whose items carry the selected
            // flags set by the rows.
            bundle.putSerializable(KEY_TP_DEV_LIST, new CmtyTpDevSelectList(mDevList, mGroupList));
            result.putExtras(bundle);
            setResult(Activity.RESULT_OK, result);
        }

        // Going back is the only path that sets a result here. With no change, no OK result is
        // set.
        return super.onBackPressed();
    }
}
