/*
 * Lists the community's device labels: four fixed default categories, then every device group that
 * has devices, then each user-defined label, each row showing an "on/total" count taken from the
 * shared device record data. initDatas must succeed first, because it supplies mCmtyInterface and
 * mHandle, which the list rebuild, the event registration and the delete paths all use. The rows
 * share one click listener that decides where to navigate from what the row's extraObj holds.
 * Swipe menus on group and label rows start rename, attribute or delete actions. Kit events in the
 * registered ranges trigger a rebuild, which is held back for a short time after a local delete.
 */
package com.galmevo.shqb.ui;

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
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.ui.label.CmtyLabelDevControlFragment;
import com.galmevo.community.ui.label.CmtyLabelModifyFragment;
import com.galmevo.community.up_top.UpTopDataHelper;
import com.galmevo.oem.shqb.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.DevListData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevRecordData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CustomLabelFragment extends BaseListFragment implements KitEventHandler {
    /** 删除分组或标签刷新延时 */
    private static final int DELETE_DELAY_REFRESH_TIME = 3000;

    /**
     * Backing list for the adapter, cleared and refilled on every refreshPageUi(); the delete
     * paths also remove rows from it directly and push it again with updateListDatas.
     */
    private List<DevListData> mDataSource = new ArrayList<>();
    /**
     * Bit sets whose set bits select the swipe menu item types built by createSwipeMenuByBitSet;
     * each type arrives as the type argument of the matching swipe listener.
     */
    private EnhBitSet mLabelSwipe = new EnhBitSet();
    private EnhBitSet mGroupSwipe = new EnhBitSet();

    /**
     * Built once in initField and reused on every rebuild, so their mOriData and click listener
     * persist; only desc is rewritten each time.
     */
    private DevListData mDefTempItem;
    private DevListData mDefDefenceItem;
    private DevListData mDefLightItem;
    private DevListData mDefOtherItem;
    /**
     * Stays null until initDatas finds a CmntyApiFactory; refreshPageUi() dereferences it without
     * a check and relies on that earlier success.
     */
    private CmntyInterface mCmtyInterface = null;

    @Override
    protected void initField() {
        // 系统默认标签控制
        mDefTempItem = buildLabelItem(R.drawable.shqb_ic_label_temp
                , ThemeManager.getString(
                        com.galmevo.scpn.R.string.cmty_label_default_temp));
        // 标志该Item为系统默认标签，暂先使用mOriData标注
        mDefTempItem.mOriData = 1;
        // 跳转到系统默认标签的控制界面
        mDefTempItem.mItemClickListener = mItemClickListener;

        mDefDefenceItem = buildLabelItem(R.drawable.shqb_ic_label_safe
                , ThemeManager.getString(
                        com.galmevo.scpn.R.string.cmty_label_default_defence));
        // mOriData values 1 to 4 mark the four default items, while buildLabelItem leaves 0 on
        // every other row; the click listener forwards this value to CmtyLabelDevControlFragment.
        mDefDefenceItem.mOriData = 2;
        mDefDefenceItem.mItemClickListener = mItemClickListener;

        mDefLightItem = buildLabelItem(R.drawable.shqb_ic_label_light
                , ThemeManager.getString(
                        com.galmevo.scpn.R.string.cmty_label_default_light));
        mDefLightItem.mOriData = 3;
        mDefLightItem.mItemClickListener = mItemClickListener;

        mDefOtherItem = buildLabelItem(R.drawable.shqb_ic_label_other
                , ThemeManager.getString(
                        com.galmevo.scpn.R.string.cmty_label_default_other));
        mDefOtherItem.mOriData = 4;
        mDefOtherItem.mItemClickListener = mItemClickListener;

        // 自定义标签侧滑菜单：17 编辑
        mLabelSwipe.set(17);
        // 分组侧滑菜单：1 与 17
        mGroupSwipe.set(1);
        // Group rows therefore get menu types 1 and 17, while label rows get type 17 only.
        mGroupSwipe.set(17);
    }

    @Override
    protected void initView() {
        super.initView();

        // Draws a 1.0F translucent black divider between rows.
        SimpleItemDecoration simpleItemDecoration = new SimpleItemDecoration(getContext(), 1.0F);
        simpleItemDecoration.setLineColor(0x33000000);
        setItemDecoration(simpleItemDecoration);

        mCtrlBarHelper.setTitle(
                getStringSafely(com.galmevo.lnkg.R.string.cmty_tab_label));
        // Passing id 0, a null name and false opens the modify page in create mode; the edit path
        // in showEditLabelDialog passes the label's id, its name and true instead.
        mCtrlBarHelper.addRightButton(com.galmevo.sos.R.drawable.bsvw_comm_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 注意，此处新增自定义标签
                CmtyLabelModifyFragment.showThisPage(CustomLabelFragment.this, 0, null, false);
            }
        });
    }

    /**
     * When cmd is true the community interface is fetched again first; if that fails, the base
     * refresh is skipped entirely and the list keeps its old contents.
     */
    @Override
    protected void refreshPageUi(boolean cmd) {
        if (cmd) {
            if (!initDatas()) {
                return;
            }
        }

        super.refreshPageUi(cmd);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        mCmtyInterface.getId();
        // The list is rebuilt from nothing each time, so the row order is always the four
        // defaults, then groups in master order, then labels in the order getLabels returns.
        mDataSource.clear();
        DevRecordData mRecord = ShareData.sDataManager.getRecordTypeData();
        // With no record data every default row shows "0/0", and the group and label sections
        // below are skipped, because both require mRecord to be non-null.
        if (null == mRecord) {
            mDefTempItem.desc = getItemDesc(0, 0);
            mDefDefenceItem.desc = getItemDesc(0, 0);
            mDefLightItem.desc = getItemDesc(0, 0);
            mDefOtherItem.desc = getItemDesc(0, 0);
        } else {
            DevRecordData.Record tempRecord =
                    mRecord.getApplityTypeExtraData(DevAppliType.TEMP_CONTROL);
            mDefTempItem.desc = getItemDesc(tempRecord.getStatusNum()
                    , tempRecord.getTotalNum());
            DevRecordData.Record defenceRecord =
                    mRecord.getApplityTypeExtraData(DevAppliType.SECURITY);
            mDefDefenceItem.desc = getItemDesc(defenceRecord.getStatusNum()
                    , defenceRecord.getTotalNum());
            DevRecordData.Record lightRecord =
                    mRecord.getApplityTypeExtraData(DevAppliType.LIGHTING);
            mDefLightItem.desc = getItemDesc(lightRecord.getStatusNum()
                    , lightRecord.getTotalNum());
            DevRecordData.Record otherRecord =
                    mRecord.getApplityTypeExtraData(DevAppliType.APPLIANCE);
            mDefOtherItem.desc = getItemDesc(otherRecord.getStatusNum()
                    , otherRecord.getTotalNum());
        }
        mDataSource.add(mDefTempItem);
        mDataSource.add(mDefDefenceItem);
        mDataSource.add(mDefLightItem);
        mDataSource.add(mDefOtherItem);

        // 查询分组列表
        List<GroupMaster> groupMasters = UiShareData.sApiFactory.getGroupMasters();
        if (!SysUtils.Arrays.isEmpty(groupMasters) && null != mRecord) {
            for (GroupMaster master : groupMasters) {
                List<Group> groups = master.getAllGroups();
                if (!SysUtils.Arrays.isEmpty(groups)) {
                    for (Group group : groups) {
                        // 仅显示包含设备的分组
                        List<?> groupDevs = group.getDevList();
                        if (!SysUtils.Arrays.isEmpty(groupDevs)) {
                            DevListData itemData = buildLabelItem(R.drawable.shqb_ic_label_group
                                    , group.getGroupName());
                            // 将分组列表信息带到自定义标签的控制界面
                            itemData.extraObj = group;
                            // Only elements that are BaseDev contribute a serial number; any other
                            // entry in the group's device list is ignored for the count.
                            List<Long> subDevs = new LinkedList<>();
                            for (Object dev : groupDevs) {
                                if (dev instanceof BaseDev) {
                                    subDevs.add(((BaseDev) dev).getSn());
                                }
                            }
                            // The on/total figures are computed over just this group's serials, so
                            // a group of 3 devices with 1 on shows "1/3".
                            DevRecordData.Record record = mRecord.getRecordData(subDevs);
                            itemData.desc = getItemDesc(record.getStatusNum(), record.getTotalNum());
                            itemData.mItemClickListener = mItemClickListener;
                            // A new swipe menu is created for every row on every rebuild, using
                            // the group bit set and the group listener.
                            itemData.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(mGroupSwipe, mSwipeGroupItemListener));
                            mDataSource.add(itemData);
                        }
                    }
                }
            }
        }

        // 查询自定义标签列表
        List<ClibCmntyLabel> labels = mCmtyInterface.getLabels();
        if (!SysUtils.Arrays.isEmpty(labels) && null != mRecord) {
            for (ClibCmntyLabel tag : labels) {
                DevListData itemData = buildLabelItem(R.drawable.shqb_ic_label_def, tag.getName());
                // 将标签信息带到其控制界面
                itemData.extraObj = tag;
                // Counts cover only the serials attached to the label, in the same way as for
                // groups.
                DevRecordData.Record record = mRecord.getRecordData(tag.getDevsSn());
                itemData.desc = getItemDesc(record.getStatusNum(), record.getTotalNum());
                itemData.mItemClickListener = mItemClickListener;
                itemData.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(mLabelSwipe, mSwipeLabelItemListener));
                mDataSource.add(itemData);
            }
        }
        // 更新数据到界面
        updateListDatas(mDataSource);

        // Records the time of this rebuild through BsLogicUtils.IntervalTime.
        BsLogicUtils.IntervalTime.refreshClickTime();
    }

    /**
     * Formats the counts as "on/total"; for example, 2 of 5 becomes "2/5".
     */
    private String getItemDesc(int onNum, int total) {
        return onNum + "/" + total;
    }

    /**
     * On confirm, the delete command is sent to the row's BaseDev, the row is removed locally and
     * the refresh time is stamped, so events arriving within DELETE_DELAY_REFRESH_TIME do not
     * rebuild the list.
     */
    @Deprecated
    private void showDeleteGroupDialog(final BaseHolderData holderData) {
        DialogFactory.showSimpleTipsDialog(this,
                ThemeManager.getString(com.galmevo.lnkg.R.string.cmty_del_group),
                ThemeManager.getString(com.galmevo.lnkg.R.string.cmty_del_group_desc),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 删除分组
                        ((BaseDev) holderData.extraObj).ctrlDevAttr(CustomLabelFragment.this
                                , 128, 1);
                        mDataSource.remove(holderData);
                        updateListDatas(mDataSource);
                        BsLogicUtils.IntervalTime.refreshRefreshTime();
                    }
                });
    }

    /**
     * Acts only on rows carrying a ClibCmntyLabel; a missing "cmty_tags_del" permission returns
     * silently. When delLabel returns 0 the row is dropped at once and the refresh time is
     * stamped, the same way the group delete does it. Any other return code shows a failure alert
     * and leaves the row in place.
     */
    private void delCustomLabel(DevListData itemData) {
        if (itemData.extraObj instanceof ClibCmntyLabel) {
            ClibCmntyLabel tag = (ClibCmntyLabel) itemData.extraObj;
            if (!PermissionManager.checkPermission("cmty_tags_del")) {
                return;
            }
            if (mCmtyInterface.delLabel(tag) == 0) {
                // 删除命令发送成功，先从列表中移除
                BsLogicUtils.IntervalTime.refreshRefreshTime();
                mDataSource.remove(itemData);
                updateListDatas(mDataSource);
            } else {
                showAlert(
                        ThemeManager.getString(
                                com.galmevo.lnkg.R.string.cmty_label_delete_fail));
            }
        }
    }

    /**
     * Builds a two-entry strip dialog, rename and delete, whose color array runs parallel to the
     * text array, so the delete entry uses the alarm color. The clicked entry is identified by
     * comparing its text with the same theme strings, so the two must match exactly.
     */
    private void showEditLabelDialog(final DevListData itemData) {
        StripDialogFragment fragment = DialogFactory.buildStripDialog("",
                new String[]{ThemeManager.getString(com.galmevo.sos.R.string.bsvw_modify_name)
                        , ThemeManager.getString(com.galmevo.sos.R.string.bsvw_comm_delete)},
                new int[]{ThemeManager.getColor(com.galmevo.sos.R.color.bsvw_strip_text)
                        , ThemeManager.getColor(com.galmevo.sos.R.color.comm_alarm_color)});
        fragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String menuName) {
                if (ThemeManager.getString(com.galmevo.sos.R.string.bsvw_modify_name).equals(menuName)) {
                    // 设置标签名称
                    if (itemData.extraObj instanceof ClibCmntyLabel) {
                        ClibCmntyLabel wantModif = (ClibCmntyLabel) itemData.extraObj;
                        CmtyLabelModifyFragment.showThisPage(CustomLabelFragment.this
                                , wantModif.getId(), wantModif.getName(), true);
                    }
                } else if (ThemeManager.getString(com.galmevo.sos.R.string.bsvw_comm_delete).equals(menuName)) {
                    // 删除标签
                    delCustomLabel(itemData);
                }
            }
        });
        fragment.setShowCancel(true);
        fragment.setColorCancel(ThemeManager.getColor(com.galmevo.sos.R.color.comm_black_20));
        fragment.show(this);
    }

    /**
     * Shared row template with fixed icon and title colors; mOriData 0 marks a row that is not one
     * of the four defaults.
     */
    private DevListData buildLabelItem(int icon, String title) {
        DevListData targetData = new DevListData();
        targetData.title = title;
        targetData.icon = icon;
        targetData.iconColor = com.galmevo.sos.R.color.comm_main;
        targetData.titleColor = com.galmevo.sos.R.color.comm_black;
        targetData.mOriData = 0;
        return targetData;
    }

    /**
     * Succeeds only when the global API factory is a CmntyApiFactory that returns a non-null
     * community interface; mHandle is copied from it for event registration.
     */
    @Override
    protected boolean initDatas() {
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            mCmtyInterface = ((CmntyApiFactory)UiShareData.sApiFactory).getCmntyInterface();
            if (null != mCmtyInterface) {
                mHandle = mCmtyInterface.getHandle();
            }
        }
        return null != mCmtyInterface;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // The two registrations pair mHandle with 500 to 699 and 0 with 0 to 99; each event code
        // switched on in onKitEventReceived falls inside one of these spans. Both are undone
        // together in onCompatPause.
        ShareData.sKitEventDispatcher.registerEvent(this,
                mHandle,
                500,
                699);

        ShareData.sKitEventDispatcher.registerEvent(this,
                0,
                0,
                99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /**
     * Skipped when initDatas never obtained the interface, since the community id is needed.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (null != mCmtyInterface) {
            UpTopDataHelper.getHelper().checkUnUsedItems(mCmtyInterface.getId());
        }
    }

    @Override
    public void onKitEventReceived(int event, int para1, int para2) {
        UiUtils.Dev.logKitEvent(this, event, para1, para2);
        switch (event) {
            // These codes rebuild the list only when refreshInTime reports that
            // DELETE_DELAY_REFRESH_TIME has passed since the last stamp, so an optimistic local
            // removal is not undone by the list reappearing at once.
            case 4:
            case 18:
            case 501:
            case 502:
                // 删除操作后的一段时间内不刷新
                if (!BsLogicUtils.IntervalTime.refreshInTime(
                        DELETE_DELAY_REFRESH_TIME)) {
                    refreshPageUi(true);
                }
                break;
            // This code always rebuilds the list and then shows the label-delete success alert;
            // code 518 rebuilds without any alert.
            case 517:
                refreshPageUi(true);
                showAlert(ThemeManager.getString(
                        com.galmevo.lnkg.R.string.cmty_label_delete_success));
                break;
            case 518:
                refreshPageUi(true);
                break;
            default:
                break;
        }
    }

    /**
     * Handles swipe actions on group rows. The menu is closed before anything else, and nothing
     * happens unless the bound row's extraObj is a BaseDev.
     */
    private OnSwipeMenuItemClickListener mSwipeGroupItemListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder swipeHolder
                , int position
                , int type
                , String title) {
            swipeHolder.close(true);// Close
            BaseHolderData holderData = swipeHolder.getBindData();
            if (holderData instanceof DevListData) {
                if (!(holderData.extraObj instanceof BaseDev)) {
                    return;
                }
                BaseDev dev = (BaseDev) holderData.extraObj;
                // Type 20 goes through the "cmty_light_group_del" permission check and a
                // confirmation dialog; types 17 and 1 send their attribute command straight away
                // with no dialog.
                if (type == 20) {
                    if (!PermissionManager.checkPermission("cmty_light_group_del")) {
                        return;
                    }
                    // 删除分组
                    showDeleteGroupDialog(holderData);
                } else if (type == 17) {
                    dev.ctrlDevAttr(CustomLabelFragment.this, 64, 2);
                } else if (type == 1) {
                    dev.ctrlDevAttr(CustomLabelFragment.this, 256, 1);
                }
            }
        }
    };

    /**
     * Handles swipe actions on label rows: type 17 opens the rename/delete dialog and type 20
     * deletes directly. Any other type only closes the menu.
     */
    private OnSwipeMenuItemClickListener mSwipeLabelItemListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder swipeHolder
                , int position
                , int type
                , String title) {
            swipeHolder.close(true);// Close
            BaseHolderData holderData = swipeHolder.getBindData();
            if (holderData instanceof DevListData) {
                DevListData itemData = (DevListData) holderData;
                if (type == 17) {
                    // 修改名称
                    showEditLabelDialog(itemData);
                } else if (type == 20) {
                    // 删除标签
                    delCustomLabel(itemData);
                }
            }
        }
    };

    /**
     * Routes a tap by the row's extraObj: a label opens the label control page with the label id,
     * a BaseDev opens that device's own control page, and anything else opens the label control
     * page with id 0. The tap is counted by the analytics agent before routing.
     */
    private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            // Stays 0 unless the row holds a ClibCmntyLabel, so a default category is reached
            // with, for example, (0, 1) for the temperature row.
            int label = 0;
            if (data instanceof DevListData) {
                UserAnalysisAgent.Click.tagItem(getContext());
                DevListData itemData = (DevListData) data;
                if (data.extraObj instanceof ClibCmntyLabel) {
                    label = ((ClibCmntyLabel) data.extraObj).getId();
                    CmtyLabelDevControlFragment.showThisPage(CustomLabelFragment.this
                            , label,
                            (int)itemData.mOriData);
                } else if (data.extraObj instanceof BaseDev) {
                    // 跳转到实际设备的控制界面
                    ((BaseDev) data.extraObj).gotoControlPage(CustomLabelFragment.this, true);
                } else {
                    // 跳转到默认标签的控制界面
                    CmtyLabelDevControlFragment.showThisPage(CustomLabelFragment.this
                            , label,
                            (int)itemData.mOriData);
                }
            }
        }
    };

}
