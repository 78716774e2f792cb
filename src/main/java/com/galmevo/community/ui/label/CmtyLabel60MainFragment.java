/*
 * Builds a community label screen with a two-column grid of fixed type entries, a "most used"
 * grid, and a tabbed pager with the community's own labels on one tab and light groups on the
 * other. refreshPageUi rebuilds every list from CmntyInterface, the group masters and
 * DevRecordData, and derives the most-used grid from the two pager lists. Taps pin an item to the
 * top and then open a control page. Long presses open edit dialogs. Kit events received between
 * resume and pause trigger rebuilds, and a successful delete resets the interval timer that those
 * events check.
 */
package com.galmevo.community.ui.label;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Group;
import com.galmevo.base.api.GroupMaster;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.data.ListEmptyData;
import com.galmevo.base.helper.PopMenuHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.theme.CmntyThemeProvider;
import com.galmevo.community.ui.helper.UI60Helper;
import com.galmevo.community.ui.label.data.CmtyLabel60ItemData;
import com.galmevo.community.ui.label.data.CmtyLabelType60ItemData;
import com.galmevo.community.up_top.UpTopDataHelper;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.impl.IItemLongClickListener;
import com.galmevo.view.text.MediumBoldTextView;
import com.galmevo.view.vpager.MyPagerData;
import com.galmevo.view.vpager.PreferScrollView;
import com.galmevo.view.vpager.SimpleViewPagerAdapter;
import com.galmevo.wukit.ShareData;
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
 * Keeps the four data lists as reused fields that each refresh clears and refills in place, so the
 * pager pages and adapters never need new list objects.
 */
public class CmtyLabel60MainFragment extends BaseFragment implements KitEventHandler {

    // 延时刷新间隔
    private static final int DELETE_DELAY_REFRESH_TIME = 3000;
    // 最常使用 grid 数量
    private static final int GRID_LABEL_DEFUALT_CNT = 3;
    // 型号类型 grid 数量
    private static final int GRID_LABEL_TYPE_CNT = 2;
    // 最常使用 最大数量
    private static final int LAST_USED_MAX_CNT = 3;

    /**
     * Bundle key under which showThisPage stores the device serial passed by the caller.
     */
    private static final String KEY_DEV_SN = "llf.k.dev_sn";
    // 标签普通类型 ID格式
    private static final String LABEL_NORMAL_ID_FORMAT = "LABEL_NML_%d";
    // 智能设备分组类型 ID格式
    private static final String GROUP_LIGHT_ID_FORMAT = "GROUP_LIGHT_%d_%d";

    private ImageButton mImgAdd;
    private ImageButton mImgScrollAdd;
    private MediumBoldTextView mTxtLastUsed;
    private RecyclerView mRecyclerFre;
    private RecyclerView mRecyvleTypes;
    private TabLayout mTableLayout;
    private ViewPager mViewPager;
    private MyPagerData mPageLabelLight;
    private MyPagerData mPageLabelOther;
    private BaseRecyclerAdapter mRecyclerFreAdapter;
    private BaseRecyclerAdapter mRecyclerTypeAdapter;
    /**
     * Items for the custom label tab. After a refresh it holds either label items or a single
     * empty-list placeholder.
     */
    private List<BaseHolderData> mPagerOtherData = new ArrayList<>();
    /**
     * Items for the light group tab, filled the same way as mPagerOtherData.
     */
    private List<BaseHolderData> mPagerLightData = new ArrayList<>();
    /**
     * Scratch list merged from both pager lists and trimmed by getLastUsedLabels.
     */
    private List<BaseHolderData> mListDatasFre = new ArrayList<>();
    private List<BaseHolderData> mListDatasType = new ArrayList<>();

    private CmntyInterface mCmtyInterface = null;
    private DevRecordData mRecordData = null;

    private int mColorEmpty;
    
    private PreferScrollView mScrollView;

    /**
     * Starts this fragment in a SimpleActivity, passing the serial under KEY_DEV_SN and the
     * "bf.k.st" flag set to true.
     */
    public static void showThisPage(BaseFragment fragment, long devSn) {
        Bundle args = new Bundle();
        args.putBoolean("bf.k.st", true);
        args.putLong(KEY_DEV_SN, devSn);
        SimpleActivity.startFragment(fragment.getContext(), CmtyLabel60MainFragment.class, args);
    }

    @Override
    protected void initField() {
        setImmerseTitle(true);

        mColorEmpty = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_bg_device, 0x66000000);
    }

    /**
     * Takes the community interface and its handle only when the global API factory is a
     * CmntyApiFactory. The result is true only when both that interface and the record data are
     * non-null.
     */
    @Override
    protected boolean initDatas() {
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyApiFactory factory = (CmntyApiFactory) UiShareData.sApiFactory;
            CmntyInterface intface = factory.getCmntyInterface();
            if (intface != null) {
                // mHandle is the handle passed to registerEvent in onCompatResume, so events
                // registered under it follow this interface.
                mHandle = intface.getHandle();
                mCmtyInterface = intface;
            }
        }

        mRecordData = ShareData.sDataManager.getRecordTypeData();
        return mCmtyInterface != null && mRecordData != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_fragment_tab_label);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Event registration is paired with unRegisterEvent in onCompatPause.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 500, 699);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
        callCustLifeCycle(true);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /**
     * A forced refresh first re-reads the interface and record data. If either is missing, it
     * returns before calling the parent refresh.
     */
    @Override
    protected void refreshPageUi(final boolean forceUpdate) {
        if (forceUpdate) {
            if (!initDatas()) {
                return;
            }
        }

        super.refreshPageUi(forceUpdate);
    }

    /**
     * Order matters: getOtherLabels and getLightLabels must fill the pager lists before
     * getLastUsedLabels merges them.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        getTypesLabels();
        getOtherLabels();
        getLightLabels();
        getLastUsedLabels();
    }

    /**
     * Picks the heaviest label and light group items for the most-used grid. For example, weights
     * 9, 0, 5, 2 sort to 9, 5, 2, 0, and trimming keeps 9, 5, 2. If every kept weight were 0, the
     * section would be hidden.
     */
    private void getLastUsedLabels() {
        mListDatasFre.clear();
        mListDatasFre.addAll(mPagerOtherData);
        mListDatasFre.addAll(mPagerLightData);

        // 从高到低
        Collections.sort(mListDatasFre, new Comparator<BaseHolderData>() {
            @Override
            public int compare(BaseHolderData o1, BaseHolderData o2) {
                if (o1 instanceof CmtyLabel60ItemData && o2 instanceof CmtyLabel60ItemData) {
                    return ((CmtyLabel60ItemData) o2).weight - ((CmtyLabel60ItemData) o1).weight;
                }
                if (o1 instanceof CmtyLabel60ItemData) {
                    return -1;
                }
                if (o2 instanceof CmtyLabel60ItemData) {
                    return 1;
                }
                return 0;
            }
        });

        // Keeps at most the three heaviest entries; with fewer than three the whole merged list
        // stays. Entries past the first three are removed from the merged list itself.
        if (mListDatasFre.size() >= LAST_USED_MAX_CNT) {
            mListDatasFre.subList(LAST_USED_MAX_CNT, mListDatasFre.size()).clear();
        }

        // Copies each kept item with the copy constructor, so the most-used adapter holds its own
        // objects rather than the ones shown in the pager.
        List<BaseHolderData> validHolderDatas = new ArrayList<>();
        for (int i = 0; i < mListDatasFre.size(); i++) {
            BaseHolderData holdData = mListDatasFre.get(i);
            if (holdData instanceof CmtyLabel60ItemData && ((CmtyLabel60ItemData) holdData).weight != 0) {
                // 只保留有使用权重的标签
                validHolderDatas.add(new CmtyLabel60ItemData((CmtyLabel60ItemData) holdData));
            }
        }

        // When nothing qualifies, the section is only hidden and the adapter keeps whatever it
        // showed before.
        if (validHolderDatas.size() == 0) {
            setLastUsedVisable(View.GONE);
        } else {
            setLastUsedVisable(View.VISIBLE);
            mRecyclerFreAdapter.updateAndNotifyData(validHolderDatas);
        }
    }

    /**
     * Rebuilds the four fixed type entries in display order, with type values 1, 3, 2 and 4. A tap
     * passes that type to CmtyLabelDevControlFragment.
     */
    private void getTypesLabels() {
        mListDatasType.clear();

        // 缺省
        CmtyLabelType60ItemData itemTemp = new CmtyLabelType60ItemData();
        itemTemp.title = getStringSafely(R.string.cmty_label_default_temp);
        itemTemp.iconRid = R.drawable.cmty_home_label_temp;
        itemTemp.type = 1;
        itemTemp.iconBg = R.drawable.cmty_shape_gradient_label_camc;
        itemTemp.bgShadowColor = R.color.cmty_home_label_camc_shadow;
        itemTemp.mItemClickListener = mItemClickListener;
        mListDatasType.add(itemTemp);
        // 灯光
        CmtyLabelType60ItemData itemLight = new CmtyLabelType60ItemData();
        itemLight.title = getStringSafely(R.string.cmty_label_default_light);
        itemLight.iconRid = R.drawable.cmty_home_label_light;
        itemLight.type = 3;
        itemLight.iconBg = R.drawable.cmty_shape_gradient_label_light;
        itemLight.bgShadowColor = R.color.cmty_home_label_light_shadow;
        itemLight.mItemClickListener = mItemClickListener;
        mListDatasType.add(itemLight);
        // 安防
        CmtyLabelType60ItemData itemDefence = new CmtyLabelType60ItemData();
        itemDefence.title = getStringSafely(R.string.cmty_label_default_defence);
        itemDefence.iconRid = R.drawable.cmty_home_label_safe;
        itemDefence.type = 2;
        itemDefence.iconBg = R.drawable.cmty_shape_gradient_label_safe;
        itemDefence.bgShadowColor = R.color.cmty_home_label_safe_shadow;
        itemDefence.mItemClickListener = mItemClickListener;
        mListDatasType.add(itemDefence);
        // 其他
        CmtyLabelType60ItemData itemOther = new CmtyLabelType60ItemData();
        itemOther.title = getStringSafely(R.string.cmty_label_default_other);
        itemOther.type = 4;
        itemOther.iconRid = R.drawable.cmty_home_label_other;
        itemOther.iconBg = R.drawable.cmty_shape_gradient_label_other;
        itemOther.bgShadowColor = R.color.cmty_home_label_other_shadow;
        itemOther.mItemClickListener = mItemClickListener;
        mListDatasType.add(itemOther);

        mRecyclerTypeAdapter.updateAndNotifyData(mListDatasType);
    }

    /**
     * Turns each community label into a grid item whose identifyId is built from the community id
     * and LABEL_NML_<label id>. For example, label id 7 gives "LABEL_NML_7". This id is the key
     * used to pin and unpin the item.
     */
    private void getOtherLabels() {
        mPagerOtherData.clear();

        List<ClibCmntyLabel> otherLabels = mCmtyInterface.getLabels();
        if (!SysUtils.Arrays.isEmpty(otherLabels)) {
            for (ClibCmntyLabel label : otherLabels) {
                CmtyLabel60ItemData dataTmp = new CmtyLabel60ItemData();
                dataTmp.title = label.getName();
                dataTmp.iconRid = R.drawable.cmty_home_label_icon_default;
                dataTmp.extraObj = label;
                dataTmp.isLightType = false;
                dataTmp.mItemClickListener = mItemClickListener;
                dataTmp.mItemLongClickListener = mItemLongClickListener;
                dataTmp.updateIdentifyId(mCmtyInterface.getId(),
                        SysUtils.Text.format(LABEL_NORMAL_ID_FORMAT, label.getId()));
                mPagerOtherData.add(dataTmp);
            }
        }

        // An empty tab gets one ListEmptyData placeholder so the pager still shows an empty state
        // instead of a blank page.
        if (SysUtils.Arrays.isEmpty(mPagerOtherData)) {
            mPagerOtherData.add(new ListEmptyData(GRID_LABEL_DEFUALT_CNT).setEmptyData(
                    R.string.common_empty_list, R.drawable.fmwk_img_list_empty, mColorEmpty));
        }

        mPageLabelOther.setPagerDatas(mPagerOtherData);
    }

    /**
     * Turns every non-empty group of every group master into a light item keyed by
     * GROUP_LIGHT_<master sn>_<group id>. For example, master sn 12 and group 3 give
     * "GROUP_LIGHT_12_3". Groups whose device list is empty or null are skipped.
     */
    private void getLightLabels() {
        mPagerLightData.clear();

        List<GroupMaster> masters = UiShareData.sApiFactory.getGroupMasters();
        if (!SysUtils.Arrays.isEmpty(masters)) {
            for (GroupMaster masTmp : masters) {
                List<Group> groups = masTmp.getAllGroups();
                if (SysUtils.Arrays.isEmpty(groups)) {
                    continue;
                }

                for (Group groTmp : groups) {
                    List devs = groTmp.getDevList();
                    if (SysUtils.Arrays.isEmpty(devs)) {
                        continue;
                    }

                    CmtyLabel60ItemData dataTmp = new CmtyLabel60ItemData();
                    dataTmp.title = groTmp.getGroupName();
                    dataTmp.iconRid = R.drawable.cmty_home_label_icon_light;
                    dataTmp.extraObj = groTmp;
                    dataTmp.isLightType = true;

                    // Only entries that are BaseDev contribute serials, and other objects in the
                    // device list are ignored.
                    List<Long> devSns = new LinkedList<>();
                    for (Object devTmp : devs) {
                        if (devTmp instanceof BaseDev) {
                            devSns.add(((BaseDev) devTmp).getSn());
                        }
                    }
                    // The group counts as valid only when the record data reports a status number
                    // above zero for its serials. An invalid group shows a toast when tapped
                    // instead of opening a page.
                    dataTmp.isVaild = mRecordData.getRecordData(devSns).getStatusNum() > 0;

                    dataTmp.mItemClickListener = mItemClickListener;
                    dataTmp.mItemLongClickListener = mItemLongClickListener;
                    dataTmp.updateIdentifyId(mCmtyInterface.getId(),
                            SysUtils.Text.format(GROUP_LIGHT_ID_FORMAT, masTmp.getSn(), groTmp.getGroupId()));
                    mPagerLightData.add(dataTmp);
                }
            }
        }

        // Uses the same placeholder rule as the label tab.
        if (SysUtils.Arrays.isEmpty(mPagerLightData)) {
            mPagerLightData.add(new ListEmptyData(GRID_LABEL_DEFUALT_CNT).setEmptyData(
                    R.string.common_empty_list, R.drawable.fmwk_img_list_empty, mColorEmpty));
        }

        mPageLabelLight.setPagerDatas(mPagerLightData);
    }

    /**
     * Shared tap handler for the type, label, light and most-used items. It dispatches on the item
     * class and then on the class of extraObj.
     */
    private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View v, final BaseHolderData holderData) {
            if (holderData instanceof CmtyLabel60ItemData) {
                UserAnalysisAgent.Click.tagItem(getContext());
                CmtyLabel60ItemData data = (CmtyLabel60ItemData) holderData;
                // Pinning happens before the validity check, so tapping an invalid item still
                // moves it to the top.
                clickUpToTop(data.identifyId);
                // 不可用，弹窗提示
                if (!data.isVaild) {
                    AlertToast.showAlert(getStringSafely(R.string.cmty_60_label_no_light));
                    return;
                }

                // Label items open the device control page with their label id. Light group items
                // hold a Group, so they reach the last branch and open it with id 0.
                if (holderData.extraObj instanceof ClibCmntyLabel) {
                    // 跳转到普通类型标签界面
                    int id = ((ClibCmntyLabel) data.extraObj).getId();
                    CmtyLabelDevControlFragment.showThisPage(CmtyLabel60MainFragment.this, id, data.type);
                } else if (holderData.extraObj instanceof BaseDev) {
                    // 跳转到设备控制界面
                    ((BaseDev) holderData.extraObj).gotoControlPage(CmtyLabel60MainFragment.this, true);
                } else {
                    // 分组设备类型
                    CmtyLabelDevControlFragment.showThisPage(CmtyLabel60MainFragment.this, 0, data.type);
                }

            } else if (holderData instanceof CmtyLabelType60ItemData) {
                // Type entries carry no extraObj and open the control page with id 0 and their
                // fixed type.
                UserAnalysisAgent.Click.tagItem(getContext());

                CmtyLabelType60ItemData typeData = (CmtyLabelType60ItemData) holderData;
                CmtyLabelDevControlFragment.showThisPage(CmtyLabel60MainFragment.this, 0, typeData.type);
            }
        }
    };

    /**
     * Picks the dialog by isLightType. Returning true marks the long press as handled.
     */
    private IItemLongClickListener<CmtyLabel60ItemData> mItemLongClickListener = new IItemLongClickListener<CmtyLabel60ItemData>() {
        @Override
        public boolean onItemLongClick(View v, CmtyLabel60ItemData holderData) {
            if (holderData.isLightType) {
                showEditLightGroupDialog(holderData);
            } else {
                showEditLabelDialog(holderData);
            }

            return true;
        }
    };

    /**
     * Returns the first device recorded for the application type parsed from 3 that is present,
     * authorized, and has attribute bit 0x20 set. It returns null when no device matches or the
     * list is empty.
     */
    @Nullable
    private BaseDev getLightDev() {
        List<Long> devSnLightMod = mRecordData.getAppliTypeDevs(CmtyLabelHelper.parseLabelAppliType(3));
        if (!SysUtils.Arrays.isEmpty(devSnLightMod)) {
            for (Long devSn : devSnLightMod) {
                BaseDev devTmp = UiShareData.sApiFactory.getDev(devSn);
                if (devTmp == null) {
                    continue;
                }

                if (devTmp.isAuthorized() && (devTmp.getDevAttr() & 0x20) != 0) {
                    return devTmp;
                }
            }
        }

        return null;
    }

    /**
     * 置顶标签
     * @param identifyId
     */
    private void clickUpToTop(String identifyId) {
        if (mCmtyInterface != null) {
            UpTopDataHelper.getHelper().configUpToTop(mCmtyInterface.getId(), identifyId);
        }
    }

    /**
     * Events 4, 18, 501 and 502 force a refresh only when refreshInTime(DELETE_DELAY_REFRESH_TIME)
     * returns false. That result depends on the timer that delCustomLabel resets through
     * refreshRefreshTime after a delete.
     */
    @Override
    public void onKitEventReceived(int eventId, int errCode, int attachData) {
        UiUtils.Dev.logKitEvent(this, eventId, errCode, attachData);

        switch (eventId) {
            // 延时刷新
            case 4:
            case 18:
            case 501:
            case 502:
                if (!BsLogicUtils.IntervalTime.refreshInTime(DELETE_DELAY_REFRESH_TIME)) {
                    refreshPageUi(true);
                }
                break;
            // Event 517 rebuilds the page and then shows the delete-success message. Event 518
            // only rebuilds.
            case 517:
                refreshPageUi(true);
                showAlert(ThemeManager.getString(R.string.cmty_label_delete_success));
                break;
            case 518:
                refreshPageUi(true);
                break;
            default:
                break;
        }
    }

    /**
     * Offers four actions for a light group, with delete drawn in the alarm colour. The dialog
     * returns the tapped text, so each branch matches it against the same theme strings used to
     * build the menu.
     */
    private void showEditLightGroupDialog(final CmtyLabel60ItemData holderData) {
        StripDialogFragment dialog = DialogFactory.buildStripDialog(String.valueOf(holderData.title),
                new String[]{
                        ThemeManager.getString(R.string.bsvw_swipe_menu_look),
                        ThemeManager.getString(R.string.bsvw_comm_edit),
                        ThemeManager.getString(R.string.bsvw_comm_rename),
                        ThemeManager.getString(R.string.bsvw_comm_delete),
                },
                new int[]{
                        ThemeManager.getColor(R.color.bsvw_strip_text),
                        ThemeManager.getColor(R.color.bsvw_strip_text),
                        ThemeManager.getColor(R.color.bsvw_strip_text),
                        ThemeManager.getColor(R.color.comm_alarm_color),
                });
        dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String msg) {
                // One permission check guards all four actions, and no branch runs when it fails.
                if (!PermissionManager.checkPermission("cmty_light_group_edit")) {return;}

                if (ThemeManager.getString(R.string.bsvw_swipe_menu_look).equals(msg)) {
                    if (holderData.extraObj instanceof BaseDev) {
                        ((BaseDev) holderData.extraObj).ctrlDevAttr(CmtyLabel60MainFragment.this, 256, 1);
                    }
                } else if (ThemeManager.getString(R.string.bsvw_comm_edit).equals(msg)) {
                    if (holderData.extraObj instanceof BaseDev) {
                        ((BaseDev) holderData.extraObj).ctrlDevAttr(CmtyLabel60MainFragment.this, 1024, 4);
                    }
                } else if (ThemeManager.getString(R.string.bsvw_comm_rename).equals(msg)) {
                    if (holderData.extraObj instanceof BaseDev) {
                        ((BaseDev) holderData.extraObj).ctrlDevAttr(CmtyLabel60MainFragment.this, 1024, 5);
                    }
                } else if (ThemeManager.getString(R.string.bsvw_comm_delete).equals(msg)) {
                    if (holderData.extraObj instanceof BaseDev) {
                        ((BaseDev) holderData.extraObj).ctrlDevAttr(CmtyLabel60MainFragment.this, 1024, 3);
                    }
                }
            }
        });
        dialog.setShowCancel(true);
        dialog.setColorCancel(ThemeManager.getColor(R.color.comm_black_20));
        dialog.show(this);
    }

    /**
     * Offers rename and delete for a custom label. Each action has its own permission key, and the
     * delete check lives in delCustomLabel.
     */
    private void showEditLabelDialog(final CmtyLabel60ItemData holderData) {
        StripDialogFragment dialog = DialogFactory.buildStripDialog(String.valueOf(holderData.title),
                new String[]{ThemeManager.getString(R.string.bsvw_modify_name),
                             ThemeManager.getString(R.string.bsvw_comm_delete)},
                new int[]{ThemeManager.getColor(R.color.bsvw_strip_text),
                          ThemeManager.getColor(R.color.comm_alarm_color)});
        dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String msg) {
                if (ThemeManager.getString(R.string.bsvw_modify_name).equals(msg)) {
                    if (!PermissionManager.checkPermission("cmty_tags_edit")) {return;}

                    // 修改命名
                    if (holderData.extraObj instanceof ClibCmntyLabel) {
                        ClibCmntyLabel labelTmp = (ClibCmntyLabel) holderData.extraObj;
                        // Opens the modify page with the label's id, current name and true. The
                        // add path in showAddLabelPop passes 0, null and false instead.
                        CmtyLabelModifyFragment.showThisPage(CmtyLabel60MainFragment.this,
                                labelTmp.getId(), labelTmp.getName(), true);
                    }
                } else if (ThemeManager.getString(R.string.bsvw_comm_delete).equals(msg)) {
                    delCustomLabel(holderData);
                }
            }
        });
        dialog.setShowCancel(true);
        dialog.setColorCancel(ThemeManager.getColor(R.color.comm_black_20));
        dialog.show(this);
    }

    /**
     * Deletes only items backed by a ClibCmntyLabel, and a return value of 0 is taken as success.
     * On success it resets the interval timer and removes the pin for the label's identifyId. It
     * does not rebuild the lists itself.
     */
    private void delCustomLabel(final CmtyLabel60ItemData holderData) {
        if (holderData.extraObj instanceof ClibCmntyLabel) {
            ClibCmntyLabel delLabel = (ClibCmntyLabel) holderData.extraObj;
            if (!PermissionManager.checkPermission("cmty_tags_del")) {return;}

            if (mCmtyInterface.delLabel(delLabel) == 0) {
                // 删除成功，延时刷新
                BsLogicUtils.IntervalTime.refreshRefreshTime();
                // 同步取消置顶
                UpTopDataHelper.getHelper().removeUpToTop(mCmtyInterface.getId(), holderData.identifyId);
            } else {
                // Any non-zero result shows the failure message, and the pin is kept.
                showAlert(ThemeManager.getString(R.string.cmty_label_delete_fail));
            }
        }
    }

    /**
     * 设置 --最常使用-- 是否可见
     * @param visibility {@link View#VISIBLE, View#GONE, View#INVISIBLE}
     */
    private void setLastUsedVisable(int visibility) {
        mTxtLastUsed.setVisibility(visibility);
        mRecyclerFre.setVisibility(visibility);
    }

    /**
     * The pager pages and both adapters created here are used by refreshPageUi's builders without
     * null checks, so they must exist before any refresh.
     */
    @Override
    protected void initView() {
        mImgAdd = (ImageButton) findViewById(R.id.img_label_add);
        mImgScrollAdd = (ImageButton) findViewById(R.id.img_label_add2);
        mTxtLastUsed = (MediumBoldTextView) findViewById(R.id.txt_label_shortcut_text);
        mRecyclerFre = (RecyclerView) findViewById(R.id.fmwk_list_last);
        mRecyvleTypes = (RecyclerView) findViewById(R.id.fmwk_list_type);
        mScrollView = (PreferScrollView) findViewById(R.id.preferview);
        mTableLayout = (TabLayout) findViewById(R.id.tablayout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        // Passes the two top bars to the scroll view, which is why there are two add buttons
        // (mImgAdd and mImgScrollAdd).
        mScrollView.setFloatView(findViewById(R.id.rel_label_main_top),
                findViewById(R.id.rel_label_main_top2));
        setDevListTab(mTableLayout);

        initFreRecyclerView();
        initTypeRecyclerView();

        setOnClickListener(mImgAdd, mImgScrollAdd);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // Both add buttons open the same menu, anchored at whichever one was tapped.
        if (v == mImgAdd || v == mImgScrollAdd) {
            showAddLabelPop(v);
        }
    }

    /**
     * The light device is looked up once when the menu opens and captured for the listener, so a
     * device that appears later is not seen until the menu is reopened.
     */
    private void showAddLabelPop(View anchor) {
        final BaseDev lightDev = getLightDev();

        String labelStr = ThemeManager.getString(R.string.cmty_60_label_type_default);
        String lightStr = ThemeManager.getString(R.string.cmty_60_label_type_light);

        PopMenuHelper.ItemClickListener listener = new PopMenuHelper.ItemClickListener() {
            @Override
            public void click(String title) {
                if (ThemeManager.getString(R.string.cmty_60_label_type_default).equals(title)) {
                    CmtyLabelModifyFragment.showThisPage(CmtyLabel60MainFragment.this, 0, null, false);
                } else if (ThemeManager.getString(R.string.cmty_60_label_type_light).equals(title)) {
                    // With no matching light device, choosing the light option only shows a toast.
                    if (lightDev == null) {
                        AlertToast.showAlert(getStringSafely(R.string.cmty_60_label_no_light_group));
                        return;
                    }

                    // A result of 0 from ctrlDevAttr ends the flow. Any other result falls back to
                    // the new-label page.
                    int retCode = lightDev.ctrlDevAttr(CmtyLabel60MainFragment.this, 32, 1);
                    if (retCode == 0) {
                        return;
                    }

                    CmtyLabelModifyFragment.showThisPage(CmtyLabel60MainFragment.this, 0, null, false);
                }
            }
        };

        PopMenuHelper helper = PopMenuHelper.buildInstance(this);
        helper.addMenuItem(R.drawable.cmty_home_label_pop_label, labelStr, listener);
        helper.addMenuItem(R.drawable.cmty_home_label_pop_light, lightStr, listener);
        helper.show(anchor);
    }

    /**
     * Three-column grid for the most-used section. Setting a null item animator turns off
     * RecyclerView's change animations when updateAndNotifyData replaces the contents.
     */
    private void initFreRecyclerView() {
        mRecyclerFreAdapter = SimpleAdapterHelper.recyclerAdapter();
        mRecyclerFreAdapter.updateAndNotifyData(mListDatasFre);

        mRecyclerFre.setLayoutManager(new GridLayoutManager(getContext(), GRID_LABEL_DEFUALT_CNT));
        mRecyclerFre.setItemAnimator(null);
        mRecyclerFre.setAdapter(mRecyclerFreAdapter);
    }

    /**
     * Two-column grid for the four fixed type entries, also without item animations.
     */
    private void initTypeRecyclerView() {
        mRecyclerTypeAdapter = SimpleAdapterHelper.recyclerAdapter();
        mRecyclerTypeAdapter.updateAndNotifyData(mListDatasType);

        mRecyvleTypes.setLayoutManager(new GridLayoutManager(getContext(), GRID_LABEL_TYPE_CNT));
        mRecyvleTypes.setItemAnimator(null);
        mRecyvleTypes.setAdapter(mRecyclerTypeAdapter);
    }

    /**
     * Forwards the custom status to the lifecycle observer only when one is attached.
     * onCompatResume passes true.
     */
    private void callCustLifeCycle(Object param) {
        if (getLifeCycle() != null) {
            getLifeCycle().onLifeCustomStatues(this, param);
        }
    }

    /**
     * Creates the two pager pages in tab order, custom labels first and light groups second, each
     * on a three-column grid. Their data is supplied later through setPagerDatas.
     */
    private void setDevListTab(TabLayout tabLayout) {
        List<MyPagerData> tabPages = new ArrayList<>(GRID_LABEL_TYPE_CNT);
        mPageLabelOther = new MyPagerData(getStringSafely(R.string.cmty_60_label_type_default),
                new GridLayoutManager(getContext(), GRID_LABEL_DEFUALT_CNT));
        mPageLabelOther.setSpanSizeLookup(3);
        mPageLabelLight = new MyPagerData(getStringSafely(R.string.cmty_60_label_type_light),
                new GridLayoutManager(getContext(), GRID_LABEL_DEFUALT_CNT));
        mPageLabelLight.setSpanSizeLookup(3);
        tabPages.add(mPageLabelOther);
        tabPages.add(mPageLabelLight);

        // 设置 ViewPager 并与 TabLayout 关连
        SimpleViewPagerAdapter<MyPagerData> pagerAdapter =
                new SimpleViewPagerAdapter<>(tabPages);
        mViewPager.setAdapter(pagerAdapter);
        // Setting the offscreen limit to the page count keeps both tabs built while the other one
        // is visible.
        mViewPager.setOffscreenPageLimit(tabPages.size());
        mTableLayout.setupWithViewPager(mViewPager);

        // 获取 TabLayout 下的 LinearLayout 并设置 间距 和 分割线
        LinearLayout childLayout = (LinearLayout) tabLayout.getChildAt(0);
        childLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        childLayout.setDividerPadding(SysUtils.Dimen.dp2px(16));
        childLayout.setDividerDrawable(ContextCompat.getDrawable(getContext(), CmntyThemeProvider.getProvider().getHomeTabDividerBg()));

        UI60Helper.setTabTxtWeight(tabLayout);
        // 左侧留 8dp，顶部留 4dp
        tabLayout.setPadding(SysUtils.Dimen.dp2px(8), SysUtils.Dimen.dp2px(4), 0, 0);
    }
}
