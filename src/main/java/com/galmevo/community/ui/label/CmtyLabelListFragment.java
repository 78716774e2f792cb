/*
 * A page where the user picks which community labels a device, identified by the SN in its launch
 * bundle, belongs to. initDatas loads labels from the community interface and sorts them by id in
 * descending order. On the first non-empty load it pre-checks the labels that already contain the
 * device. refreshPageUi builds one row per label from the shared checked set, and item clicks
 * toggle that set. Saving sends the checked set to bindDevToLable and shows a loading dialog; kit
 * events 519 and 520, received only while resumed, report success or failure. Event 502 reloads
 * the list when no dialog is showing. The title add button and the empty view both open label
 * creation.
 */
package com.galmevo.community.ui.label;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.ui.label.data.CmtyLabelChoseItemData;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.OnDefaultDialogListener;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 设备绑定标签 页面
 */
public class CmtyLabelListFragment extends BaseListFragment implements IItemClickListener<BaseHolderData>,
        KitEventHandler {

    /** 当前设备的 SN */
    private static final String KEY_DEV_SN = "llf.k.dev_sn";
    /** 新建标签的 RequestCode */
    private static final int REQUEST_CODE_CREATE_LABEL = 254;
    /** 确定按钮 */
    private Button mBtnSave;
    /** 社区接口 */
    private CmntyInterface mCmtyInterface;
    /** 当前设备的 SN */
    private long mDevSn = 0;
    /** 加载对话框 */
    private MsgDialogFragment mDialogFragment;
    /** APP 端缓存的所有标签（既有勾选的，又有未勾选的） */
    private List<ClibCmntyLabel> mCmntyLabels;
    /** 选择标签时当前已勾选的标签 */
    private Set<ClibCmntyLabel> mCheckedLabels;
    /** 已根据设备绑定情况初始化勾选标签 */
    private boolean mCheckedLabelsInited = false;

    {
        // Created once per fragment instance, so the checks survive every reload of mCmntyLabels.
        // Membership relies on ClibCmntyLabel's equals and hashCode, as with any HashSet.
        mCheckedLabels = new HashSet<>();
    }

    /**
     * 显示页面
     * @param fragment  父 Fragment
     * @param sn        待绑定标签的设备的 SN
     */
    public static void showThisPage(BaseFragment fragment, long sn) {
        // The bundle carries the "bf.k.st" flag and the device SN that initField reads back under
        // KEY_DEV_SN.
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putLong(KEY_DEV_SN, sn);
        SimpleActivity.startFragment(fragment.getContext(), CmtyLabelListFragment.class, bundle);
    }

    @Override
    protected void initField() {
        // Reads the SN stored by showThisPage. Every bind request and label count uses it.
        mDevSn = mExtra.getLong(KEY_DEV_SN);

        setTitleVisibility(true);
        setImmerseTitle(false);
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmty_label_edit_title));
        // The title add button does the same as tapping the empty view: it opens the create-label
        // page.
        mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyViewClick();
            }
        });
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_fragment_label_list);
    }

    @Override
    protected void initView() {
        super.initView();
        mBtnSave = (Button) findViewById(R.id.btn_label_sure);
        setOnClickListener(mBtnSave);

        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_divide_line, ThemeManager.getColor(R.color.comm_black_20)));
        setItemDecoration(decoration);

        setEmptyListText(ThemeManager.getString(R.string.cmty_label_no_custom_label));
    }

    @Override
    protected boolean initDatas() {
        // 获取社区接口
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            // A null interface from the factory leaves any previously obtained interface in place.
            CmntyInterface anInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
            if (anInterface != null) {
                mCmtyInterface = anInterface;
            }
        }

        // 获取标签列表数据
        if (mCmtyInterface != null) {
            // The list returned here is sorted in place below. Rows are rebuilt from it on each
            // refresh.
            mCmntyLabels = mCmtyInterface.getLabels();

            // 按照标签 ID 降序排列
            if (!SysUtils.Arrays.isEmpty(mCmntyLabels)) {
                Collections.sort(mCmntyLabels, new Comparator<ClibCmntyLabel>() {
                    @Override
                    public int compare(ClibCmntyLabel lhs, ClibCmntyLabel rhs) {
                        // Orders labels by id, highest first. Ids 3 and 7 give 7 - 3 = 4, so label
                        // 7 comes first.
                        return rhs.getId() - lhs.getId();
                    }
                });

                // 获取用户已勾选的标签
                for (ClibCmntyLabel label : mCmntyLabels) {
                    // Labels already bound to this device start out checked on the first load only,
                    // so the user's checks and unchecks survive a forced reload.
                    if (!mCheckedLabelsInited && label.containSn(mDevSn)) {
                        mCheckedLabels.add(label);
                    }
                }
                // Set only after a non-empty list is seen, so an empty first load still lets a
                // later load pre-check the bound labels.
                mCheckedLabelsInited = true;
            }
        }

        // Returns false when no interface is available. refreshPageUi(true) then returns without
        // redrawing.
        return mCmtyInterface != null;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == mBtnSave) {
            // 点击事件：保存所选标签
            List<ClibCmntyLabel> label = new ArrayList<>();
            // Copies the checked set into a list for bindDevToLable.
            label.addAll(mCheckedLabels);
            // Zero means the request was accepted. The final result arrives later as event 519 or
            // 520 while the loading dialog is shown.
            int errCode = mCmtyInterface.bindDevToLable(mDevSn, label);
            if (errCode == 0) {
                showWaitDialog();
            } else {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
        }
    }

    private void showWaitDialog() {
        // Any dialog already showing is dismissed before a new one replaces it.
        if (mDialogFragment != null) {
            dismissDialog();
        }

        mDialogFragment = DialogFactory.buildLoadingDialog(ThemeManager.getString(R.string.cmty_label_edit_loading_tip),
                new OnDefaultDialogListener() {
                    @Override
                    public void onDismiss(BaseDialogFragment dialog, boolean fromUser) {
                        super.onDismiss(dialog, fromUser);
                    }
                });
        mDialogFragment.setViewHzMode(false);
        mDialogFragment.show(this);
    }

    private void dismissDialog() {
        if (mDialogFragment != null) {
            mDialogFragment.dismiss();
            mDialogFragment = null;
        }
    }

    @Override
    protected void onEmptyViewClick() {
        super.onEmptyViewClick();
        // 空视图点击事件：界面跳转 -> 新建标签
        CmtyLabelModifyFragment.showThisPage(this, REQUEST_CODE_CREATE_LABEL);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Listens only while resumed. Results delivered after pause are not handled by this page.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void refreshPageUi(boolean forceUpdate) {
        // A forced refresh reloads data first. If initDatas fails, the base refresh is skipped and
        // the current list stays on screen.
        if (forceUpdate) {
            if (!initDatas()) {
                // 获取不到数据则直接返回
                return;
            }
        }
        super.refreshPageUi(forceUpdate);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Each row's checked state comes from mCheckedLabels, not from the label's stored SNs, so
        // unsaved choices survive redraws.
        List<BaseHolderData> datas = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mCmntyLabels)) {
            for (ClibCmntyLabel cmntyLabel : mCmntyLabels) {
                CmtyLabelChoseItemData data = new CmtyLabelChoseItemData();
                data.mItemClickListener = this;
                data.title = cmntyLabel.getName();
                data.checked = mCheckedLabels.contains(cmntyLabel);
                data.desc = getLabelDesc(data.checked, cmntyLabel);
                data.cmntyLabel = cmntyLabel;
                datas.add(data);
            }
        }
        updateListDatas(datas);
    }

    /**
     * 根据是否勾选标签并结合当前设备所属标签，来获取标签绑定的设备总数
     * @param checked   是否勾选了当前标签
     * @param cmntyLabel   待查询的标签对象
     * @return 返回描述语：XX个设备
     */
    private String getLabelDesc(boolean checked, ClibCmntyLabel cmntyLabel) {
        // The count reflects the pending choice. A label holding 4 SNs without this device shows 5
        // when checked, and a label holding this device among 4 SNs shows 3 when unchecked.
        List<Long> sns = cmntyLabel.getDevsSn();
        int total = sns.size();
        if (checked) {
            // 已勾选但标签中尚无当前设备
            if (!sns.contains(mDevSn)) {
                total += 1;
            }
        } else {
            // 未勾选但标签中已有当前设备
            if (sns.contains(mDevSn)) {
                total -= 1;
            }
        }

        return SysUtils.Text.format(ThemeManager.getString(R.string.cmty_label_format_nums), total);
    }

    @Override
    protected void updateListDatas(List<? extends BaseHolderData> datas) {
        super.updateListDatas(datas);
        // 根据数据来控制保存按钮显示与否
        if (SysUtils.Arrays.isEmpty(datas)) {
            mBtnSave.setVisibility(View.GONE);
        } else {
            mBtnSave.setVisibility(View.VISIBLE);
            refreshBtnSaveState();
        }
    }

    /**
     * 刷新保存按钮状态
     */
    private void refreshBtnSaveState() {
        mBtnSave.setEnabled(!mCheckedLabels.isEmpty());
    }

    @Override
    public void onItemClick(View v, BaseHolderData data) {
        if (data instanceof CmtyLabelChoseItemData) {
            CmtyLabelChoseItemData labelChoseItemData = (CmtyLabelChoseItemData) data;
            // 更新勾选状态缓存
            if (labelChoseItemData.checked) {
                // 原状态已选，即将取消
                mCheckedLabels.remove(labelChoseItemData.cmntyLabel);
            } else {
                mCheckedLabels.add(labelChoseItemData.cmntyLabel);
            }

            // 更新列表 UI
            labelChoseItemData.checked = !labelChoseItemData.checked;
            labelChoseItemData.desc = getLabelDesc(labelChoseItemData.checked, labelChoseItemData.cmntyLabel);
            labelChoseItemData.notifyDataChanged();

            // 更新保存按钮状态
            refreshBtnSaveState();
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int errorCode, int msg) {
        // 统一打印事件结果
        UiUtils.Dev.logKitEvent(this, eventId, errorCode, msg);
        // Every event is logged first, whatever its id.
        switch (eventId) {
            case 502:
                // 未在等待绑定结果时刷新列表
                if (mDialogFragment == null) {
                    refreshPageUi(true);
                }
                break;
            case 519:
                // On success the alert is shown, the dialog is closed and the page finishes.
                showAlert(ThemeManager.getString(R.string.cmty_label_bind_success));
                dismissDialog();
                // 标签绑定成功则退出编辑界面
                finish();
                break;
            case 520:
                showAlert(ThemeManager.getString(R.string.cmty_label_bind_fail));
                // On failure the list is reloaded. Because mCheckedLabelsInited is already true,
                // the user's checks are kept rather than reset to the stored bindings.
                refreshPageUi(true);
                dismissDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // There is no page-specific handling here; the result of the create-label page goes only
        // to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
