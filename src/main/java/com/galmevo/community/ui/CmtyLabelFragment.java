/*
 * Builds the community tag list from four fixed summary entries (temperature control, security
 * zones, lights, other appliances), one entry per non-empty light group and one entry per custom
 * tag. Each entry shows a "status/total" count and the list is sorted by pin weight. initDatas
 * must first obtain a CmntyInterface, because refreshPageUi reads its id for every pin lookup
 * while rebuilding mDataSource from the device record, the group masters and that interface. Swipe
 * menus are built from three shared bit sets whose unpin bit is rewritten for each item, and each
 * kind of entry routes its menu to its own listener. Kit events, pin clicks and local deletes all
 * lead back into the list rebuild.
 */
package com.galmevo.community.ui;

import android.view.View;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Group;
import com.galmevo.base.api.GroupMaster;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.ui.label.CmtyLabelDevControlFragment;
import com.galmevo.community.ui.label.CmtyLabelModifyFragment;
import com.galmevo.community.ui.label.data.CmtyLabelItemData;
import com.galmevo.community.up_top.UpTopDataHelper;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.view.recyview.swipe.SwipeMenuItem;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevRecordData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 标签页面
 */
public class CmtyLabelFragment extends BaseListFragment implements KitEventHandler {

    /** 删除标签后延迟尝试刷新页面时间 */
    private static final int DELETE_DELAY_REFRESH_TIME = 3 * 1000;

    /** 标签默认类型标识符格式串：LABEL_DEF_标签类型 */
    private static final String LABEL_DEFAULT_ID_FORMAT = "LABEL_DEF_%d";
    /** 标签标识符格式串：LABEL_NML_标签id */
    private static final String LABEL_NORMAL_ID_FORMAT = "LABEL_NML_%d";
    /** 灯组标识符格式串：GROUP_LIGHT_主机sn_灯组id */
    private static final String GROUP_LIGHT_ID_FORMAT = "GROUP_LIGHT_%d_%d";

    /** 列表控件数据源 */
    private List<CmtyLabelItemData> mDataSource = new ArrayList<>();

    /** 自定义标签支持的菜单选项 */
    private EnhBitSet mLabelSwipe = new EnhBitSet();
    /** 灯组支持的菜单选项 */
    private EnhBitSet mGroupSwipe = new EnhBitSet();

    /** 默认标签支持的菜单选项 */
    private EnhBitSet mDefLabelSwipe = new EnhBitSet();

    /** 社区标签接口 */
    private CmntyInterface mCmtyInterface = null;
    /** 默认：全部温控 */
    private CmtyLabelItemData mDefTempItem;
    /** 默认：全部防区 */
    private CmtyLabelItemData mDefDefenceItem;
    /** 默认：全部灯 */
    private CmtyLabelItemData mDefLightItem;
    /** 默认：其他设备 */
    private CmtyLabelItemData mDefOtherItem;

    /**
     * Runs before any list is built. It presets the three swipe bit sets and the four default
     * items. Bit 24 set here is overwritten on every rebuild by the matching create method.
     */
    @Override
    protected void initField() {
        // 初始化默认标签菜单项
        mDefLabelSwipe.set(21);
        mDefLabelSwipe.set(23);
        mDefLabelSwipe.set(24);

        // 初始化默认标签数据
        mDefTempItem = new CmtyLabelItemData(1);
        // Every default item shares mItemClickListener, so what a click does depends on the item's
        // extraObj rather than on the item itself.
        mDefTempItem.title = ThemeManager.getString(R.string.cmty_label_default_temp);
        mDefTempItem.mItemClickListener = mItemClickListener;
        // With 1 this yields "LABEL_DEF_1". That string, not the title, is the key handed to
        // UpTopDataHelper when pinning or unpinning, so changing the format stops earlier pin
        // entries from matching.
        mDefTempItem.identifyId = SysUtils.Text.format(LABEL_DEFAULT_ID_FORMAT, 1);
        mDefDefenceItem = new CmtyLabelItemData(2);
        mDefDefenceItem.title = ThemeManager.getString(R.string.cmty_label_default_defence);
        mDefDefenceItem.mItemClickListener = mItemClickListener;
        mDefDefenceItem.identifyId = SysUtils.Text.format(LABEL_DEFAULT_ID_FORMAT, 2);
        mDefLightItem = new CmtyLabelItemData(3);
        mDefLightItem.title = ThemeManager.getString(R.string.cmty_label_default_light);
        mDefLightItem.mItemClickListener = mItemClickListener;
        mDefLightItem.identifyId = SysUtils.Text.format(LABEL_DEFAULT_ID_FORMAT, 3);
        mDefOtherItem = new CmtyLabelItemData(4);
        mDefOtherItem.title = ThemeManager.getString(R.string.cmty_label_default_other);
        mDefOtherItem.mItemClickListener = mItemClickListener;
        mDefOtherItem.identifyId = SysUtils.Text.format(LABEL_DEFAULT_ID_FORMAT, 4);

        // 自定义标签菜单项
        mLabelSwipe.set(17);
        // Custom tags get bit 17, which mSwipeLabelItemListener maps to the rename/delete dialog,
        // plus the pin and unpin bits 23 and 24.
        mLabelSwipe.set(23);
        mLabelSwipe.set(24);

        // 灯组菜单项
        mGroupSwipe.set(1);
        // Light groups also get bit 1, which mSwipeGroupItemListener maps to an attribute control
        // sent to the attached device.
        mGroupSwipe.set(17);
        mGroupSwipe.set(23);
        mGroupSwipe.set(24);
    }

    @Override
    protected void initView() {
        super.initView();
        // 列表分割线
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext(), 3.0F);
        // The divider color is read from the theme's page background attribute, with comm_white
        // passed as the second argument.
        decoration.setLineColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_page_background, ThemeManager.getColor(R.color.comm_white)));
        setItemDecoration(decoration);

        mCtrlBarHelper.setTitle(getStringSafely(R.string.cmty_tab_label));
        // 右边添加按钮
        mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the tag editor in create mode with id 0, no name and false; the rename
                // path in showEditLabelDialog passes the tag's id, name and true instead.
                CmtyLabelModifyFragment.showThisPage(CmtyLabelFragment.this, 0, null, false);
            }
        });
    }

    /**
     * A forced refresh first re-acquires the community interface. If none is held, the page is
     * left as it was, because the list rebuild dereferences mCmtyInterface at its first step.
     */
    @Override
    protected void refreshPageUi(boolean isForce) {
        // 强制刷新则先初始化数据源再刷新页面
        if (isForce && !initDatas()) {
            return;
        }
        super.refreshPageUi(isForce);
    }

    /**
     * 获取条目描述
     *
     * @param ok 状态数量
     * @param total 总数量
     */
    private String getItemDesc(int ok, int total) {
        // For example, ok 3 and total 5 give "3/5"; the no-record path below always shows "0/0".
        return ok + "/" + total;
    }

    /**
     * Rebuilds the whole list on each call. Pin and unpin clicks call it directly without
     * re-initialising data, so mCmtyInterface must already be set.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // Pin state is stored per community id, so the same tag key can be pinned in one community
        // and not in another.
        int signIdentify = mCmtyInterface.getId();

        // Clearing first is required because the delete paths remove entries from this same list
        // in place; without it every rebuild would append duplicates.
        mDataSource.clear();
        // 加入默认标签数据
        DevRecordData record = ShareData.sDataManager.getRecordTypeData();
        // With no device record, all four defaults show "0/0", and the null checks below also keep
        // every group and custom tag entry out of the list.
        if (null == record) {
            mDefTempItem.desc = getItemDesc(0, 0);
            mDefDefenceItem.desc = getItemDesc(0, 0);
            mDefLightItem.desc = getItemDesc(0, 0);
            mDefOtherItem.desc = getItemDesc(0, 0);
        } else {
            // 全部温控
            DevRecordData.Record record1 = record.getApplityTypeExtraData(DevAppliType.TEMP_CONTROL);
            mDefTempItem.desc = getItemDesc(record1.getStatusNum(), record1.getTotalNum());
            // 全部防区
            DevRecordData.Record record2 = record.getApplityTypeExtraData(DevAppliType.SECURITY);
            mDefDefenceItem.desc = getItemDesc(record2.getStatusNum(), record2.getTotalNum());
            // 全部灯
            DevRecordData.Record record3 = record.getApplityTypeExtraData(DevAppliType.LIGHTING);
            mDefLightItem.desc = getItemDesc(record3.getStatusNum(), record3.getTotalNum());
            // 全部电器
            DevRecordData.Record record4 = record.getApplityTypeExtraData(DevAppliType.APPLIANCE);
            mDefOtherItem.desc = getItemDesc(record4.getStatusNum(), record4.getTotalNum());
        }
        // 默认标签置顶相关
        boolean isUpToTop = mDefTempItem.updateWeight(signIdentify);
        // The boolean from updateWeight is used as "is pinned": true keeps bit 24 (unpin) in the
        // menu, false removes it. Each default item repeats these three steps and is added
        // whatever its counts are.
        mDefTempItem.setSwipeMenuItem(createDefaultLabelItems(isUpToTop));
        mDataSource.add(mDefTempItem);

        isUpToTop = mDefDefenceItem.updateWeight(signIdentify);
        mDefDefenceItem.setSwipeMenuItem(createDefaultLabelItems(isUpToTop));
        mDataSource.add(mDefDefenceItem);

        isUpToTop = mDefLightItem.updateWeight(signIdentify);
        mDefLightItem.setSwipeMenuItem(createDefaultLabelItems(isUpToTop));
        mDataSource.add(mDefLightItem);

        isUpToTop = mDefOtherItem.updateWeight(signIdentify);
        mDefOtherItem.setSwipeMenuItem(createDefaultLabelItems(isUpToTop));
        mDataSource.add(mDefOtherItem);

        // 加入灯组数据
        List<GroupMaster> allGroups = UiShareData.sApiFactory.getGroupMasters();
        // Groups are listed only when a record exists, because their counts come from it.
        if (!SysUtils.Arrays.isEmpty(allGroups) && null != record) {
            for (GroupMaster master : allGroups) {
                List<Group> groups = master.getAllGroups();
                if (SysUtils.Arrays.isEmpty(groups)) {
                    continue;
                }
                for (Group group : groups) {
                    List devs = group.getDevList();
                    // 空组不显示
                    if (SysUtils.Arrays.isEmpty(devs)) {
                        // Groups without devices are skipped, so a group appears only once it has
                        // members.
                        continue;
                    }
                    CmtyLabelItemData labelData = new CmtyLabelItemData();
                    labelData.extraObj = group;
                    labelData.title = group.getGroupName();

                    labelData.iconRid = R.drawable.cmty_item_tab_light_group;
                    List<Long> devSns = new LinkedList<>();
                    // devList is a raw list. Only BaseDev elements contribute serials, so three
                    // BaseDevs plus one other object pass three serials to getRecordExtraData.
                    for (Object dev : devs) {
                        if (dev instanceof BaseDev) {
                            devSns.add(((BaseDev) dev).getSn());
                        }
                    }
                    DevRecordData.Record rcd = record.getRecordExtraData(devSns);
                    labelData.desc = getItemDesc(rcd.getStatusNum(), rcd.getTotalNum());
                    labelData.mItemClickListener = mItemClickListener;

                    // The key combines master serial and group id; for example, master 1001 and
                    // group 3 give "GROUP_LIGHT_1001_3", so equal group ids under different
                    // masters stay separate pins.
                    String labelId = SysUtils.Text.format(GROUP_LIGHT_ID_FORMAT, master.getSn(), group.getGroupId());
                    // updateIdentifyId takes the key together with the community id and returns
                    // the pin state in the same way updateWeight does for default items.
                    isUpToTop = labelData.updateIdentifyId(signIdentify, labelId);
                    labelData.setSwipeMenuItem(createLightGroupItems(isUpToTop));

                    mDataSource.add(labelData);
                }
            }
        }
        // 加入自定义标签数据
        List<ClibCmntyLabel> labels = mCmtyInterface.getLabels();
        // Custom tags need both a non-empty list and a device record.
        if (!SysUtils.Arrays.isEmpty(labels) && null != record) {
            for (ClibCmntyLabel label : labels) {
                CmtyLabelItemData labelData = new CmtyLabelItemData();
                labelData.extraObj = label;
                labelData.title = label.getName();
                DevRecordData.Record rcd = record.getRecordExtraData(label.getDevsSn());
                labelData.desc = getItemDesc(rcd.getStatusNum(), rcd.getTotalNum());
                labelData.mItemClickListener = mItemClickListener;

                // Tag id 12 gives "LABEL_NML_12". delCustomLabel removes this same key from
                // UpTopDataHelper when the tag is deleted.
                String labelId = SysUtils.Text.format(LABEL_NORMAL_ID_FORMAT, label.getId());
                isUpToTop = labelData.updateIdentifyId(signIdentify, labelId);
                labelData.setSwipeMenuItem(createCustomLabelSwipeItems(isUpToTop));

                mDataSource.add(labelData);
            }
        }
        // 根据权重由大到小排序
        Collections.sort(mDataSource, new Comparator<CmtyLabelItemData>() {
            @Override
            public int compare(CmtyLabelItemData lhs, CmtyLabelItemData rhs) {
                // Sorts by descending weight: for weights 5 and 2, rhs minus lhs is -3, so 5 comes
                // first. Collections.sort is stable, so entries with equal weights keep their
                // insertion order: defaults, then groups, then custom tags.
                return rhs.weight - lhs.weight;
            }
        });
        updateListDatas(mDataSource);
        BsLogicUtils.IntervalTime.refreshClickTime();
    }

    /**
     * 显示删除灯组对话框
     */
    @Deprecated
    private void showDeleteGroupDialog(final BaseHolderData holderData) {
        // Only the dialog's positive click deletes. The cast to BaseDev relies on
        // mSwipeGroupItemListener having checked extraObj before calling.
        DialogFactory.showSimpleTipsDialog(this,
                ThemeManager.getString(R.string.cmty_del_group),
                ThemeManager.getString(R.string.cmty_del_group_desc),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 执行删除
                        ((BaseDev)holderData.extraObj).ctrlDevAttr(CmtyLabelFragment.this, 128, 1);
                        // Removing locally and then calling refreshRefreshTime mirrors
                        // delCustomLabel. onKitEventReceived checks the same IntervalTime helper
                        // against DELETE_DELAY_REFRESH_TIME before it rebuilds.
                        mDataSource.remove(holderData);
                        updateListDatas(mDataSource);
                        BsLogicUtils.IntervalTime.refreshRefreshTime();
                    }
                });
    }

    /**
     * 点击置顶
     * @param item
     */
    private void clickUpToTop(CmtyLabelItemData item) {
        // The null check covers clicks that arrive before initDatas has succeeded. After the pin
        // is stored, a non-forced rebuild reads it back through updateWeight or updateIdentifyId
        // and re-sorts the list.
        if (null != mCmtyInterface) {
            UpTopDataHelper.getHelper().configUpToTop(mCmtyInterface.getId(), item.identifyId);
            refreshPageUi();
        }
    }

    /**
     * 点击取消置顶
     * @param item
     */
    private void clickRevertTop(CmtyLabelItemData item) {
        // Mirror of clickUpToTop: removes the stored pin for this key and rebuilds, which drops
        // bit 24 from the item's new menu.
        if (null != mCmtyInterface) {
            UpTopDataHelper.getHelper().removeUpToTop(mCmtyInterface.getId(), item.identifyId);
            refreshPageUi();
        }
    }

    /**
     * 删除自定义标签
     */
    private void delCustomLabel(CmtyLabelItemData item) {
        // Only custom tags are deleted here. Other kinds of entry are ignored, and a missing
        // permission also returns without any message.
        if (item.extraObj instanceof ClibCmntyLabel) {
            ClibCmntyLabel label = (ClibCmntyLabel) item.extraObj;
            if (!PermissionManager.checkPermission("cmty_tags_del")) {
                return;
            }
            // A return value of 0 counts as success. Any other value leaves the list untouched and
            // shows the failure alert.
            if (0 == mCmtyInterface.delLabel(label)) {
                // 事件延迟时刻调用刷新IntervalTimer
                BsLogicUtils.IntervalTime.refreshRefreshTime();
                // The pin entry is removed together with the tag so that its key does not linger;
                // onStop's checkUnUsedItems sweeps any keys that remain.
                UpTopDataHelper.getHelper().removeUpToTop(mCmtyInterface.getId(), item.identifyId);
                mDataSource.remove(item);
                updateListDatas(mDataSource);
            } else {
                showAlert(ThemeManager.getString(R.string.cmty_label_delete_fail));
            }

        }
    }

    /**
     * 显示编辑标签对话框
     */
    private void showEditLabelDialog(final CmtyLabelItemData itemData) {
        // colors is parallel to itemTexts: rename is drawn in the strip text color and delete in
        // the alarm color.
        int[] colors = {
                ThemeManager.getColor(R.color.bsvw_strip_text),
                ThemeManager.getColor(R.color.comm_alarm_color)
        };
        String[] itemTexts = new String[]{
                ThemeManager.getString(R.string.bsvw_modify_name),
                ThemeManager.getString(R.string.bsvw_comm_delete),
        };
        StripDialogFragment dialog = DialogFactory.buildStripDialog("", itemTexts, colors);
        dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String tag_) {
                // The branch is chosen by comparing the returned tag with the same localized
                // strings used as item texts, so both must come from the same resources.
                if (ThemeManager.getString(R.string.bsvw_modify_name).equals(tag_)) {
                    // 修改名称
                    if (itemData.extraObj instanceof ClibCmntyLabel) {
                        ClibCmntyLabel label = (ClibCmntyLabel) itemData.extraObj;
                        CmtyLabelModifyFragment.showThisPage(CmtyLabelFragment.this, label.getId(), label.getName(), true);
                    }

                } else if (ThemeManager.getString(R.string.bsvw_comm_delete).equals(tag_)) {
                    // Delete goes through delCustomLabel, so permission handling and the failure
                    // alert are the same as for the swipe delete.
                    delCustomLabel(itemData);
                }
            }
        });
        dialog.setShowCancel(true);
        dialog.setColorCancel(ThemeManager.getColor(R.color.comm_black_20));
        dialog.show(this);
    }

    /**
     * Fetches the interface afresh each time. If the factory is not a CmntyApiFactory or returns
     * null, the interface and mHandle held from before are kept, and the result is still true if
     * one was set earlier.
     */
    @Override
    protected boolean initDatas() {
        // 始终使用新的句柄
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyInterface cmntyInterface = ((CmntyApiFactory)UiShareData.sApiFactory).getCmntyInterface();
            if (null != cmntyInterface) {
                // onCompatResume uses mHandle to register for events on this handle.
                mHandle = cmntyInterface.getHandle();
                mCmtyInterface = cmntyInterface;
            }
        }
        return null != mCmtyInterface;
    }

    // ======================= EVENT START =========================

    @Override
    public void onCompatResume() {
        // Events are registered on every resume and removed on every pause, so kit events are
        // handled only between the two.
        super.onCompatResume();
        // 注册事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 500, 699);
        // The argument pairs 500, 699 and 0, 99 bracket every code the switch in
        // onKitEventReceived handles (4, 18, 501, 502, 517, 518); this second registration passes
        // handle 0.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
        // true is boxed and passed on as the custom lifecycle status.
        callCustLifeCycle(true);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 取消事件
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // 检查无用的置顶项
        if (null != mCmtyInterface) {
            // On stop, the pins for the current community are checked for entries no longer in
            // use, such as keys of groups or tags that have gone.
            UpTopDataHelper.getHelper().checkUnUsedItems(mCmtyInterface.getId());
        }
    }

    // ======================= EVENT END =========================

    // =================== swipe menu start =======================

    private OnSwipeMenuItemClickListener mSwipeGroupItemListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder holder, int adapterPosition, int id, String tags) {
            // 关闭该条目的菜单
            holder.close(true);
            // Each listener closes the menu first, so it does not stay open after the action runs
            // or a dialog appears.
            BaseHolderData holderData = holder.getBindData();
            // Acts only when extraObj is a BaseDev; otherwise the click just closes the menu.
            if (!(holderData instanceof CmtyLabelItemData)
                    || !(holderData.extraObj instanceof BaseDev)) {
                return;
            }
            // id 20 requires the "cmty_light_group_del" permission before the confirm dialog
            // appears; ids 17 and 1 send attribute controls straight to the device.
            if (id == 20) {
                if (!PermissionManager.checkPermission("cmty_light_group_del")) {
                    return;
                }
                showDeleteGroupDialog(holderData);
            } else if (id == 17) {
                ((BaseDev)holderData.extraObj).ctrlDevAttr(CmtyLabelFragment.this, 64, 2);
            } else if (id == 1) {
                ((BaseDev)holderData.extraObj).ctrlDevAttr(CmtyLabelFragment.this, 256, 1);
            } else if (id == 23) {
                // 置顶
                clickUpToTop((CmtyLabelItemData) holderData);
            } else if (id == 24) {
                // 取消置顶
                clickRevertTop((CmtyLabelItemData) holderData);
            }
        }
    };

    private OnSwipeMenuItemClickListener mSwipeLabelItemListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder holder, int adapterPosition, int id, String tags) {
            // 关闭该条目的菜单
            holder.close(true);
            BaseHolderData holderData = holder.getBindData();
            if (!(holderData instanceof CmtyLabelItemData)) {
                return;
            }
            // 17 opens the rename/delete dialog, 20 deletes without a dialog, and 23 and 24 pin
            // and unpin.
            if (id == 17) {
                showEditLabelDialog((CmtyLabelItemData)holderData);
            } else if (id == 20) {
                delCustomLabel((CmtyLabelItemData) holderData);
            } else if (id == 23) {
                // 置顶
                clickUpToTop((CmtyLabelItemData) holderData);
            } else if (id == 24) {
                // 取消置顶
                clickRevertTop((CmtyLabelItemData) holderData);
            }
        }
    };

    /**
     * 左滑默认标签的菜单项监听
     */
    private OnSwipeMenuItemClickListener mSwipeDefLabelItemListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder holder, int adapterPosition, int id, String tags) {
            // 关闭该条目的菜单
            holder.close(true);
            BaseHolderData holderData = holder.getBindData();
            if (!(holderData instanceof CmtyLabelItemData)) {
                return;
            }

            // Default entries can only be pinned or unpinned; any other id closes the menu and
            // does nothing.
            if (id == 23) {
                // 置顶
                clickUpToTop((CmtyLabelItemData) holderData);
            } else if (id == 24) {
                // 取消置顶
                clickRevertTop((CmtyLabelItemData) holderData);
            }
        }
    };

    /**
     * 创建默认标签swipe
     * @param isUpToTop 是否具备取消置顶菜单
     */
    private List<SwipeMenuItem> createDefaultLabelItems(boolean isUpToTop) {
        // This set is shared by all four default items, so bit 24 is rewritten before every build
        // to match the current item's pin state; afterwards it holds the last item's state.
        if (isUpToTop) {
            mDefLabelSwipe.set(24);
        } else {
            mDefLabelSwipe.clear(24);
        }
        return SwipeItemHelper.getInstance()
                .createSwipeMenuByBitSet(mDefLabelSwipe, mSwipeDefLabelItemListener);
    }

    /**
     * 创建灯组类型列表项
     * @param isUpToTop 是否具备取消置顶菜单
     */
    private List<SwipeMenuItem> createLightGroupItems(boolean isUpToTop) {
        // Same per-item rewrite of bit 24 on the shared mGroupSwipe, paired with the group
        // listener.
        if (isUpToTop) {
            mGroupSwipe.set(24);
        } else {
            mGroupSwipe.clear(24);
        }
        return SwipeItemHelper.getInstance()
                .createSwipeMenuByBitSet(mGroupSwipe, mSwipeGroupItemListener);
    }

    /**
     * 创建自定义标签类型列表项
     * @param isUpToTop 是否具备取消置顶菜单
     */
    private List<SwipeMenuItem> createCustomLabelSwipeItems(boolean isUpToTop) {
        // Same per-item rewrite of bit 24 on the shared mLabelSwipe, paired with the custom tag
        // listener.
        if (isUpToTop) {
            mLabelSwipe.set(24);
        } else {
            mLabelSwipe.clear(24);
        }
        return SwipeItemHelper.getInstance()
                .createSwipeMenuByBitSet(mLabelSwipe, mSwipeLabelItemListener);
    }

    /**
     * 列表点击事件
     */
    private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View clickedView, BaseHolderData item) {
            if (!(item instanceof CmtyLabelItemData)) {
                return;
            }
            // The analytics click is recorded only for tag list items, before dispatching.
            UserAnalysisAgent.Click.tagItem(getContext());
            CmtyLabelItemData itemData = (CmtyLabelItemData) item;
            // Dispatch depends on the attached object: a custom tag opens the device control page
            // with its id and the item's type, and a BaseDev opens its own control page.
            if (item.extraObj instanceof ClibCmntyLabel) {
                CmtyLabelDevControlFragment.showThisPage(CmtyLabelFragment.this,
                        ((ClibCmntyLabel) item.extraObj).getId(),
                        itemData.type);
            } else if (item.extraObj instanceof BaseDev) {
                ((BaseDev)item.extraObj).gotoControlPage(CmtyLabelFragment.this, true);
            } else {
                // Any item that carries neither a ClibCmntyLabel nor a BaseDev opens the control
                // page with label id 0 and its own type.
                CmtyLabelDevControlFragment.showThisPage(CmtyLabelFragment.this, 0, itemData.type);
            }
        }
    };

    @Override
    public void onKitEventReceived(int event, int handle, int err) {
        // Every received event is logged before the switch.
        UiUtils.Dev.logKitEvent(this, event, handle, err);
        switch (event) {
            case 4:
            case 18:
            case 501:
            case 502:
                // Codes 4, 18, 501 and 502 force a rebuild only when refreshInTime returns false
                // for the 3000 ms window; both delete paths stamp that timer after updating the
                // list locally.
                if (!BsLogicUtils.IntervalTime.refreshInTime(DELETE_DELAY_REFRESH_TIME)) {
                    refreshPageUi(true);
                }
                break;
            // 517 always forces a rebuild and then shows the deletion success alert.
            case 517:
                refreshPageUi(true);
                showAlert(ThemeManager.getString(R.string.cmty_label_delete_success));
                break;

            // 518 forces a rebuild without any message.
            case 518:
                refreshPageUi(true);
                break;
            default:
                break;
        }
    }
    // =================== swipe menu end =======================

    /** 调用自定义生命周期 */
    private void callCustLifeCycle(Object obj) {
        // No callback is made when getLifeCycle returns null.
        if (null != getLifeCycle()) {
            // 回调生命周期
            getLifeCycle().onLifeCustomStatues(CmtyLabelFragment.this, obj);
        }
    }

}
