/*
 * Lets the user choose which devices belong to a community label, either creating a label (label
 * id 0) or editing an existing one. initDatas filters the device list, finds or creates the
 * ClibCmntyLabel, seeds mSelectedSns from its serials and fills mLabelDevs with the grouped
 * devices. refreshPageUi turns mLabelDevs into expandable group rows with child rows and marks
 * their checks from mSelectedSns. Four listeners keep group and child check states and the
 * "(selected / total)" text in step as the user taps. The complete button writes the checked
 * serials into the label, calls addLabel or editLabel and shows a wait dialog, and kit events 515
 * and 516 end that wait with success or failure.
 */
package com.galmevo.community.ui.label;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.LabelBranchStrategy;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.ui.data.CmtyDevSeltChildData;
import com.galmevo.community.ui.data.CmtyDevSeltGroupData;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.OnDefaultDialogListener;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.impl.IGroupClickListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements KitEventHandler so the add and edit results arrive through onKitEventReceived while
 * this page is registered with ShareData.sKitEventDispatcher.
 */
public class CmtyLabelDevSelectFragment extends BaseListFragment implements KitEventHandler {
    /* Extra key */
    private static final String KEY_LABEL_ID = "lbf.k.label_id";
    /**
     * Keys for the label id and name that showThisPage puts in the extras and initField reads
     * back.
     */
    private static final String KEY_LABEL_NAME = "lbf.k.label_name";

    /**
     * Set in initDatas only when UiShareData.sApiFactory is a CmntyApiFactory; if it stays null,
     * initDatas returns false.
     */
    private CmntyInterface mCmntyInterface;
    /* 显示的数据列表  */
    private List<CmtyDevSeltGroupData> mDataSource = new ArrayList<>();
    /* 等待对话框 */
    private MsgDialogFragment mDialogFragment;
    /* 标签ID，0表示新建 */
    private int mLabelId;
    /* 标签名称 */
    private String mLabelName;
    /* 标签数据 */
    private ClibCmntyLabel mLabelItem;
    /* 该标签支持的设备 */
    private List<BaseDev> mLabelDevs = new ArrayList<>();
    /* 当前选中的设备列表 */
    private Set<Long> mSelectedSns = new HashSet<>();

    /* 子项选中状态监听器，用于刷新父项状态 */
    private ICheckListener mChildCheckListener = new ICheckListener() {
        // Runs after a child row's check state changes: it redraws the child, then recounts the
        // checked siblings of its parent (held in extraObj) to set the parent's tri-state and
        // count text.
        @Override
        public void onChecked(@NonNull ICheckStateSet checkObj) {
            if (!(checkObj instanceof CmtyDevSeltChildData)) {
                return;
            }

            CmtyDevSeltChildData childData = (CmtyDevSeltChildData) checkObj;
            // 更新自身的显示
            childData.notifyDataChanged();
            if (!(childData.extraObj instanceof CmtyDevSeltGroupData)) {
                return;
            }

            // 更新父项信息
            CmtyDevSeltGroupData parentData = (CmtyDevSeltGroupData) childData.extraObj;
            if (parentData.isChildEmpty()) {
                // 孩子节点为空，无需处理
                return;
            }
            // The whole child list is recounted rather than adjusted by one, so the parent stays
            // correct whatever its previous state was.
            int selectedNum = getSelectedNum(parentData.getChildList());
            // 判断并设置父项选中状态
            if (selectedNum == 0) {
                // For example, 2 of 5 children checked gives HAS_CHECKED and "(2 / 5)", 5 of 5
                // gives ALL_CHECKED, and 0 gives ALL_UNCHECKED.
                parentData.setChecked(CheckState.ALL_UNCHECKED);
            } else if (selectedNum == parentData.getChildCount()) {
                parentData.setChecked(CheckState.ALL_CHECKED);
            } else {
                parentData.setChecked(CheckState.HAS_CHECKED);
            }
            // 更新父项选中数量描述
            parentData.select = parseSelectNumDesc(selectedNum,
                    parentData.getChildCount());
            parentData.notifyDataChanged();
        }
    };

    /* 子项的点击监听器，用于点击子项选中 */
    private IItemClickListener<BaseHolderData> mChildClickListener = new IItemClickListener<BaseHolderData>() {
        // Tapping a child row flips its check; any state other than ALL_CHECKED, HAS_CHECKED
        // included, becomes ALL_CHECKED.
        @Override
        public void onItemClick(View v, BaseHolderData itemData) {
            if (!(itemData instanceof CmtyDevSeltChildData)) {
                return;
            }

            CmtyDevSeltChildData childData = (CmtyDevSeltChildData) itemData;
            if (childData.getChecked() == CheckState.ALL_CHECKED) {
                childData.setChecked(CheckState.ALL_UNCHECKED);
            } else {
                childData.setChecked(CheckState.ALL_CHECKED);
            }

            // Called directly so the parent's state and count text are refreshed on every tap.
            mChildCheckListener.onChecked(childData);
        }
    };

    /* 父项选中状态监听器，用于刷新选中数量描述和子项显示 */
    private ICheckListener mGroupCheckListener = new ICheckListener() {
        // Sets the group's count text from its own state only: ALL_CHECKED gives "(n / n)" and any
        // other state, HAS_CHECKED included, gives "(0 / n)".
        @Override
        public void onChecked(@NonNull ICheckStateSet checkObj) {
            if (!(checkObj instanceof CmtyDevSeltGroupData)) {
                return;
            }

            CmtyDevSeltGroupData groupData = (CmtyDevSeltGroupData) checkObj;
            if (groupData.getChecked() == CheckState.ALL_CHECKED) {
                groupData.select = parseSelectNumDesc(groupData.getChildCount(),
                        groupData.getChildCount());
            } else {
                groupData.select = parseSelectNumDesc(0, groupData.getChildCount());
            }
            // Every child is redrawn so its row shows the current check state next to the group's.
            for (BaseHolderData child : groupData.getChildList()) {
                child.notifyDataChanged();
            }
            groupData.notifyDataChanged();
        }
    };

    /* 父项点击监听器，无子项时点击切换父项选中状态 */
    private IGroupClickListener<BaseGroupHolderData> mGroupClickListener = new IGroupClickListener<BaseGroupHolderData>() {
        // Only groups without children react here: such a group stands for a single device, so a
        // tap toggles the group's own check.
        @Override
        public void onGroupItemClick(View view, BaseGroupHolderData groupData) {
            if (!(groupData instanceof CmtyDevSeltGroupData)) {
                return;
            }

            CmtyDevSeltGroupData realGroupData = (CmtyDevSeltGroupData) groupData;
            if (!realGroupData.isChildEmpty()) {
                // 如果存在子项，则不处理
                return;
            }

            // 孩子项为空，点击后选中父项
            if (realGroupData.getChecked() == CheckState.ALL_CHECKED) {
                realGroupData.setChecked(CheckState.ALL_UNCHECKED);
            } else {
                realGroupData.setChecked(CheckState.ALL_CHECKED);
            }
            realGroupData.notifyDataChanged();
        }
    };

    /**
     * Opens this fragment in a SimpleActivity for a result with request code 0; a labelId of 0
     * starts a new label, and label is the name that will be stored on it.
     */
    public static void showThisPage(BaseFragment fragment, int labelId, String label) {
        Bundle extra = new Bundle();
        extra.putBoolean("bf.k.st", true);
        extra.putInt(KEY_LABEL_ID, labelId);
        extra.putString(KEY_LABEL_NAME, label);

        SimpleActivity.startFragmentForResult(fragment, CmtyLabelDevSelectFragment.class,
                extra, 0);
    }

    @Override
    protected void initField() {
        // The id picks the page title here, and later decides between finding and creating the
        // label in initDatas and between the create and edit texts.
        mLabelId = mExtra.getInt(KEY_LABEL_ID);
        mLabelName = mExtra.getString(KEY_LABEL_NAME);
        if (mLabelId == 0) {
            // 标签ID为0时，表示新建一个标签
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmty_label_add_title));
        } else {
            // 否则是修改标签
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmty_label_edit_title));
        }
        mCtrlBarHelper.addRightTextButton(R.string.common_complete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selections are collected from the row data, not from mSelectedSns, because only
                // the rows carry the user's changes.
                long[] allSelectedSns = getAllSelectedSns();
                mLabelItem.setSns(allSelectedSns);
                // 执行标签同步接口
                int ret = mLabelItem.getId() == 0 ? mCmntyInterface.addLabel(mLabelItem) : mCmntyInterface.editLabel(mLabelItem);
                // A non-zero return from addLabel or editLabel is reported as a failure at once;
                // otherwise the result is awaited as a kit event behind the wait dialog.
                if (ret != 0) {
                    showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                } else {
                    showWaitDialog();
                }
            }
        });
    }

    /**
     * Loads everything refreshPageUi needs and returns false when the community interface or the
     * label cannot be obtained.
     */
    @Override
    protected boolean initDatas() {
        // 获取社区接口
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyApiFactory factory = (CmntyApiFactory) UiShareData.sApiFactory;
            mCmntyInterface = factory.getCmntyInterface();
        }

        // 获取所有可用设备
        List<BaseDev> baseDevs = new ArrayList<>();
        // A device is kept only if it is not virtual and is authorised; Slave devices must also be
        // neither unbound nor binding.
        List<BaseDev> allDevs = UiShareData.sApiFactory.getDevs();
        if (!SysUtils.Arrays.isEmpty(allDevs)) {
            for (BaseDev dev : allDevs) {
                // 过滤虚拟设备
                if (dev.isVirtualDev()) {
                    continue;
                }
                // 过滤未授权的设备
                if (!dev.isAuthorized()) {
                    continue;
                }
                // 过滤未绑定或正在绑定的从设备
                if (dev instanceof Slave) {
                    Slave slave = (Slave) dev;
                    if (slave.isUnBound() || slave.isBinding()) {
                        continue;
                    }
                }
                baseDevs.add(dev);
            }
        }

        // 获取并设置该标签的信息
        if (mLabelId != 0 && mCmntyInterface != null) {
            // Editing needs the label from the interface's label list; if no label matches
            // mLabelId, mLabelItem stays null and initDatas returns false.
            mLabelItem = findCmtyLabelItem();
        } else {
            // 标签ID为0时，表示新建一个标签
            mLabelItem = new ClibCmntyLabel();
        }
        // The name passed in replaces the stored name, and the stored serials seed the initial
        // checks.
        if (mLabelItem != null) {
            // 设置标签名称
            mLabelItem.setName(mLabelName);
            // 设置已选中的设备sn
            mSelectedSns.addAll(mLabelItem.getDevsSn());
        }
        // Cleared before refilling so a repeated call does not duplicate devices; the grouped
        // result may contain BranchDev entries, which refreshPageUi shows as groups with children.
        mLabelDevs.clear();
        mLabelDevs.addAll(UiShareData.sApiFactory.branchDevs(baseDevs, new LabelBranchStrategy()));
        return mLabelItem != null && mCmntyInterface != null;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registration is paired with the unregister in onCompatPause, so events are handled only
        // between resume and pause.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /**
     * 从缓存的数据中匹配对应的标签数据
     * @return 对应的标签数据，未找到则返回null
     */
    private ClibCmntyLabel findCmtyLabelItem() {
        // Linear search by id over the interface's label list; returns null for an empty list or
        // when nothing matches.
        List<ClibCmntyLabel> labels = mCmntyInterface.getLabels();
        if (SysUtils.Arrays.isEmpty(labels)) {
            return null;
        }

        for (ClibCmntyLabel temp : labels) {
            if (temp.getId() == mLabelId) {
                return temp;
            }
        }

        return null;
    }

    /**
     * Builds the serials to save from the rows: a childless group adds its own devSn if checked,
     * and a group with children adds the devSn of each checked child.
     */
    @NonNull
    private long[] getAllSelectedSns() {
        // The set drops duplicate serials, so a device that appears in two rows is saved once.
        Set<Long> sns = new HashSet<>();
        for (BaseHolderData holderData : mDataSource) {
            if (!(holderData instanceof CmtyDevSeltGroupData)) {
                continue;
            }

            CmtyDevSeltGroupData groupData = (CmtyDevSeltGroupData) holderData;
            if (groupData.isChildEmpty()) {
                // 不支持设备分组，父项即为设备
                if (groupData.getChecked() == CheckState.ALL_CHECKED) {
                    sns.add(groupData.devSn);
                }
                continue;
            }

            // 支持设备分组，遍历子项
            List<BaseHolderData> childList = groupData.getChildList();
            for (BaseHolderData child : childList) {
                if (!(child instanceof CmtyDevSeltChildData)) {
                    continue;
                }

                CmtyDevSeltChildData childData = (CmtyDevSeltChildData) child;
                if (childData.getChecked() == CheckState.ALL_CHECKED) {
                    sns.add(childData.devSn);
                }
            }
        }
        return SysUtils.Arrays.toLongArray(sns);
    }

    /**
     * 显示等待对话框
     */
    private void showWaitDialog() {
        // 避免重复打开多次等待
        if (mDialogFragment != null) {
            // Any earlier wait dialog is dismissed first, which also unregisters this page, before
            // a new one is built.
            dismissDialog();
        }
        String title = mLabelId == 0 ? ThemeManager.getString(R.string.cmty_label_create_loading_tip) :
                ThemeManager.getString(R.string.cmty_label_edit_loading_tip);
        mDialogFragment = DialogFactory.buildLoadingDialog(title, new
                OnDefaultDialogListener() {
                    @Override
                    public void onDismiss(BaseDialogFragment dialog, boolean isCancel) {
                        super.onDismiss(dialog, isCancel);
                        ShareData.sKitEventDispatcher.unRegisterEvent(CmtyLabelDevSelectFragment.this);
                    }
                });
        mDialogFragment.setViewHzMode(false);
        // The page is registered again with different arguments just before the dialog shows, and
        // the dialog's onDismiss unregisters it, so closing the wait also stops event delivery.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
        mDialogFragment.show(this);
    }

    /**
     * Dismisses the wait dialog, unregisters from the dispatcher and clears the field, so later
     * calls and onBackPressed see no dialog.
     */
    public void dismissDialog() {
        if (mDialogFragment != null) {
            mDialogFragment.dismiss();
            ShareData.sKitEventDispatcher.unRegisterEvent(this);
            mDialogFragment = null;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
        setItemDecoration(new SimpleItemDecoration(getContext()));
        // Shown when refreshPageUi produces no rows because no device passed the filters and
        // grouping.
        setEmptyListText(ThemeManager.getString(R.string.cmty_label_no_dev_support));
    }

    /**
     * Rebuilds all rows from mLabelDevs and mSelectedSns; checks made on the previous rows are not
     * read back, so a rebuild restores the initial selection.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        mDataSource.clear();

        for (BaseDev baseDev : mLabelDevs) {
            CmtyDevSeltGroupData groupData = new CmtyDevSeltGroupData();
            boolean isBranchDev = baseDev instanceof BranchDev;
            // A BranchDev row gets no serial of its own; only plain devices get devSn, which
            // getAllSelectedSns reads for childless groups.
            if (!isBranchDev) {
                groupData.devSn = baseDev.getSn();
            }
            // 父项数据
            groupData.iconRid = baseDev.getIconRid();
            groupData.title = ThemeManager.getString(baseDev.getNameRid());
            groupData.online = baseDev.isOnline();
            if (isBranchDev) {
                // 支持设备分组
                BranchDev branchDev = (BranchDev) baseDev;
                groupData.iconColor = mMainColor;
                groupData.desc = new SpannableStringBuilder(branchDev.getGroupDesc(getContext()));
                List<? extends BaseDev> childList = branchDev.getDevList();
                if (!SysUtils.Arrays.isEmpty(childList)) {
                    int allCount = childList.size();
                    // Starts at the child count and drops by one for each preselected child. For
                    // example, 4 children with 1 preselected end with unselectedNum 3, count text
                    // "(1 / 4)" and HAS_CHECKED, while 0 preselected leaves 4 and ALL_UNCHECKED.
                    int unselectedNum = allCount;
                    for (BaseDev childDev : childList) {
                        // 子项数据
                        CmtyDevSeltChildData childData = new CmtyDevSeltChildData();
                        childData.devSn = childDev.getSn();
                        childData.iconRid = childDev.getIconRid();
                        childData.online = childDev.isOnline();
                        // 设置选中状态
                        if (mSelectedSns.contains(childDev.getSn())) {
                            childData.setChecked(CheckState.ALL_CHECKED);
                            unselectedNum--;
                        } else {
                            childData.setChecked(CheckState.ALL_UNCHECKED);
                        }
                        childData.iconColor = ThemeManager.getColor(childDev.getIconColorRid());
                        childData.title = UiUtils.Dev.getDevShowName(childDev);
                        childData.desc = childDev.getLabelDesc(getContext());
                        childData.mItemClickListener = mChildClickListener;
                        childData.setCheckListener(mChildCheckListener);
                        // extraObj links the child back to its group so mChildCheckListener can
                        // update the parent.
                        childData.extraObj = groupData;
                        groupData.addChildList(childData);
                    }

                    // 更新父项选中数量描述
                    groupData.select = parseSelectNumDesc(allCount - unselectedNum, allCount);
                    // 设置父项的选中状态
                    if (unselectedNum <= 0) {
                        groupData.setChecked(CheckState.ALL_CHECKED);
                    } else if (unselectedNum < allCount) {
                        groupData.setChecked(CheckState.HAS_CHECKED);
                    } else {
                        groupData.setChecked(CheckState.ALL_UNCHECKED);
                    }
                }
            } else {
                // 父类即设备
                groupData.iconColor = ThemeManager.getColor(baseDev.getIconColorRid());
                // A plain device is its own checkable row, so it has no count text and select is
                // null.
                groupData.setChecked(mSelectedSns.contains(baseDev.getSn()) ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
                groupData.desc = baseDev.getLabelDesc(getContext());
                groupData.select = null;
            }
            // 设置点击监听器
            groupData.mGroupClickListener = mGroupClickListener;
            // 设置选择监听器
            groupData.setCheckListener(mGroupCheckListener);
            // 初始状态合并
            groupData.setExpanded(false);
            mDataSource.add(groupData);
        }

        // 排序列表并设置分割线显示状态
        CmtyLabelHelper.sortLabelDevSeltGroup(mDataSource);
        handleLastGroupItem(mDataSource);
        updateListDatas(mDataSource);
    }

    /**
     * 标记每个组的最后一个子项
     * @param groupList 分组列表
     */
    private void handleLastGroupItem(@NonNull final List<CmtyDevSeltGroupData> groupList) {
        // Sets groupLastItem on the final child of every group that has children; childless groups
        // are skipped before the last element is indexed.
        for (CmtyDevSeltGroupData group : groupList) {
            if (group.isChildEmpty())
                continue;
            List<BaseHolderData> childList = group.getChildList();
            BaseHolderData baseHolderData = childList.get(childList.size() - 1);
            if (!(baseHolderData instanceof CmtyDevSeltChildData)) {
                continue;
            }

            CmtyDevSeltChildData childData = (CmtyDevSeltChildData) baseHolderData;
            childData.groupLastItem = true;
        }
    }

    /**
     * 获取子项列表中选中的设备数量
     * @param holderList 子项列表
     * @return 选中的设备数量
     */
    private int getSelectedNum(@NonNull final List<BaseHolderData> holderList) {
        // Counts only CmtyDevSeltChildData entries that are ALL_CHECKED; other holder types are
        // ignored.
        int num = 0;
        for (BaseHolderData data : holderList) {
            if (!(data instanceof CmtyDevSeltChildData)) {
                continue;
            }

            CmtyDevSeltChildData childData = (CmtyDevSeltChildData) data;
            if (childData.getChecked() == CheckState.ALL_CHECKED) {
                num++;
            }
        }

        return num;
    }

    /**
     * 根据选中和总数量，解析出描述字符串
     * @param selectedNum 选中数量
     * @param totalNum 总数量
     * @return 描述字符串
     */
    private String parseSelectNumDesc(int selectedNum, int totalNum) {
        // For example, 3 and 7 give "(3 / 7)".
        return SysUtils.Text.format("(%d / %d)", selectedNum, totalNum);
    }

    /**
     * A back press while waiting only closes the dialog and returns false; otherwise the page
     * reports RESULT_CANCELED before the default handling runs.
     */
    @Override
    public boolean onBackPressed() {
        if (mDialogFragment != null) {
            dismissDialog();
            return false;
        }

        setResult(Activity.RESULT_CANCELED, null);
        return super.onBackPressed();
    }

    @Override
    public void onKitEventReceived(int event, int handle, int err) {
        UiUtils.Dev.logKitEvent(this, event, handle, err);
        // Events 515 and 516 end the wait after an add or edit; every other event is only logged.
        switch (event) {
            case 515:
                /* 新建标签/修改标签成功 */
                if (mLabelId == 0) {
                    showAlert(ThemeManager.getString(R.string.cmty_label_create_success));
                } else {
                    showAlert(ThemeManager.getString(R.string.cmty_label_edit_success));
                }
                dismissDialog();
                // RESULT_OK tells the page that called showThisPage that the label was saved.
                setResult(Activity.RESULT_OK, null);
                finish();
                break;
            case 516:
                /* 新建标签/修改标签失败 */
                if (mLabelId == 0) {
                    showAlert(ThemeManager.getString(R.string.cmty_label_create_fail));
                } else {
                    showAlert(ThemeManager.getString(R.string.cmty_label_edit_fail));
                }
                // On failure the page stays open with the user's selections, so complete can be
                // pressed again.
                dismissDialog();
                break;
            default:
                break;
        }
    }
}
