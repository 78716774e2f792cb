/*
 * Shows the devices of one label as an expandable list with swipe menus and a bar of bulk shortcut
 * buttons, and sends device controls from taps, swipe items and shortcuts. initField reads the
 * label id and type from the arguments. initDatas then collects devices into mLabelDevs and, for
 * label type 3, every light group into mGroupDevs. handleDatasInThread turns both lists into
 * holder rows, and refreshBaseMustItems shows only the shortcut buttons that the collected devices
 * support. Kit events that arrive between resume and pause trigger page refreshes, throttled by
 * mDelayRefreshMs and held back while a swipe item is moving.
 */
package com.galmevo.community.ui.label;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.Group;
import com.galmevo.base.api.GroupMaster;
import com.galmevo.base.api.MultSetDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.cmpg.BaseSyncListFragment;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.LabelBranchStrategy;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.theme.CmntyThemeProvider;
import com.galmevo.community.ui.data.CmtyDevCtrlChildData;
import com.galmevo.community.ui.data.CmtyDevCtrlGroupData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IGroupClickListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.dev.DevRecordData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.protocol.channel.CustomMediator;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 标签设备控制页
 */
public class CmtyLabelDevControlFragment extends BaseSyncListFragment implements KitEventHandler {

    // 用来对 group 分配一个固定值的 id
    private static int sHolderKey = 1;
    // 设备个数超过此值时延长界面刷新间隔
    private static final int DEX_DEV_COUNT_THRESHOLD = 100;
    // 最大/最小刷新间隔
    private static final int DEX_FRESH_UI_MIN = 500;
    /**
     * Chosen by getCustomDelayRefreshMs: 500 ms for up to 100 devices, 1500 ms above that.
     */
    private static final int DEX_FRESH_UI_MAX = 1500;

    // 标签id 与 标签类别的参数键
    private static final String KEY_LABEL_ID = "ldf.k.lable_id";
    private static final String KEY_LABEL_TYPE = "ldf.k.lable_type";

    /**
     * 0 when the argument is missing, because Bundle.getInt defaults to 0. A value of 0 makes
     * initDatas skip the label lookup and use recorded devices instead.
     */
    private int mLabelId;
    /**
     * Type 0 enables the add button, the empty-list hint and the remove-from-label swipe item.
     * Type 3 adds light groups and the macbee/sdl shortcuts. Any nonzero type sets the title
     * through parseLabelType.
     */
    private int mLabelType;
    /**
     * Set only when initDatas finds a label whose id equals mLabelId; otherwise it stays null. The
     * remove swipe action and onEmptyViewClick read it.
     */
    private ClibCmntyLabel mCmntyLabel;
    /**
     * Non-null only when the shared api factory is a CmntyApiFactory; initDatas returns false
     * while it is null.
     */
    private CmntyInterface mCmntyInterface;

    /**
     * Hidden whenever updateShortcutDatas finds no button to show, including when mLabelDevs is
     * empty.
     */
    private LinearLayout mLlShortcutContainer = null;
    private LinearLayout mLlShortcutOpen;
    private LinearLayout mLlShortcutClose;
    private LinearLayout mLlShortcutDefence;
    private LinearLayout mLlShortcutOffence;
    private LinearLayout mLlShortcutMacbee;
    private LinearLayout mLlShortcutSdl;

    /**
     * Devices left after branch filtering. initDatas clears and refills this list; row building,
     * shortcut visibility and shortcut controls all read it.
     */
    private List<BaseDev> mLabelDevs = new LinkedList<>();
    /**
     * Cleared and refilled only for label type 3, so for other types it keeps its initial empty
     * content.
     */
    private List<Group> mGroupDevs = new LinkedList<>();
    private LabelBranchStrategy mBranchStrategy = new LabelBranchStrategy();
    /**
     * Never assigned in this class, so the null value is what handleNormalItems passes to
     * gotoControlPage when it decides whether to show an arrow.
     */
    private BaseFragment mCheckArrowFragment = null;
    /**
     * Maps a group key string to a stable int from getGroupHolderKey, so a group rebuilt on
     * refresh keeps the same holder key and can restore its expanded state.
     */
    private Map<String, Integer> mGroupExpandKeyMaps = new HashMap<>();

    /**
     * Opens this fragment in a SimpleActivity, passing the label id and type under the keys that
     * initField reads.
     */
    public static void showThisPage(BaseFragment host, int labelId, int labelType) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt(KEY_LABEL_ID, labelId);
        bundle.putInt(KEY_LABEL_TYPE, labelType);
        SimpleActivity.startFragment(host.getContext(), CmtyLabelDevControlFragment.class, bundle);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_fragment_control_label);
    }

    @Override
    protected void initField() {
        // mExtra is expected to hold the bundle built by showThisPage; missing keys give 0 for
        // both fields.
        mLabelId = mExtra.getInt(KEY_LABEL_ID);
        mLabelType = mExtra.getInt(KEY_LABEL_TYPE);

        // Type 0 keeps the default title here; initDatas may replace it later with the label name
        // once the label is found.
        if (mLabelType != 0) {
            mCtrlBarHelper.setTitle(CmtyLabelHelper.parseLabelType(mLabelType));
        }
    }

    @Override
    protected void initView() {
        super.initView();

        mLlShortcutContainer = (LinearLayout) findViewById(R.id.ll_label_shortcut_container);
        mLlShortcutOpen = (LinearLayout) findViewById(R.id.ll_label_shortcut_open);
        mLlShortcutClose = (LinearLayout) findViewById(R.id.ll_label_shortcut_close);
        mLlShortcutDefence = (LinearLayout) findViewById(R.id.ll_label_shortcut_defence);
        mLlShortcutOffence = (LinearLayout) findViewById(R.id.ll_label_shortcut_offence);
        mLlShortcutMacbee = (LinearLayout) findViewById(R.id.ll_label_shortcut_macbee);
        mLlShortcutSdl = (LinearLayout) findViewById(R.id.ll_label_shortcut_sdl);

        int shortBg = CmntyThemeProvider.getProvider().getLabelShortSelectorBg();
        // Every shortcut row starts hidden, and only updateShortcutDatas makes rows visible after
        // the device list is built.
        mLlShortcutContainer.setVisibility(View.GONE);
        mLlShortcutOpen.setVisibility(View.GONE);
        mLlShortcutOpen.setBackgroundResource(shortBg);
        mLlShortcutClose.setVisibility(View.GONE);
        mLlShortcutClose.setBackgroundResource(shortBg);
        mLlShortcutDefence.setVisibility(View.GONE);
        mLlShortcutDefence.setBackgroundResource(shortBg);
        mLlShortcutOffence.setVisibility(View.GONE);
        mLlShortcutOffence.setBackgroundResource(shortBg);
        mLlShortcutMacbee.setVisibility(View.GONE);
        mLlShortcutMacbee.setBackgroundResource(shortBg);
        mLlShortcutSdl.setVisibility(View.GONE);
        mLlShortcutSdl.setBackgroundResource(shortBg);

        // Must run after the row lookups above, because it finds the image and text children
        // inside each row.
        initShortcutViews();
        setOnClickListener(mLlShortcutOpen, mLlShortcutClose,
                mLlShortcutDefence, mLlShortcutOffence, mLlShortcutMacbee, mLlShortcutSdl);

        // The expandable adapter holds group rows with child rows, which matches the
        // CmtyDevCtrlGroupData items built in handleLightGroupItems and handleNormalItems.
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
        final SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        itemDecoration.setLineColor(UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_theme_divide_line, ThemeManager.getColor(R.color.comm_black_20)));
        setItemDecoration(itemDecoration);

        // Only type 0 gets the "click to add" empty text and a title-bar add button, and both lead
        // to onEmptyViewClick.
        if (mLabelType == 0) {
            setEmptyListText(ThemeManager.getString(R.string.common_empty_list)
                    + "\n" + ThemeManager.getString(R.string.bsvw_comm_click_add));
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEmptyViewClick();
                }
            });
        }
    }

    @Override
    protected boolean initDatas() {
        // Any other factory type leaves mCmntyInterface null, and the else branch below then loads
        // devices.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            mCmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
        }
        // Cleared before refilling so repeated loads do not duplicate devices.
        mLabelDevs.clear();
        List<BaseDev> initDevs = new ArrayList<>();
        // This branch needs both an interface and a nonzero label id; if either is missing,
        // devices come from the recorded data for the label type.
        if (mCmntyInterface != null && mLabelId != 0) {
            // 更新标签实例
            List<ClibCmntyLabel> labels = mCmntyInterface.getLabels();
            if (!SysUtils.Arrays.isEmpty(labels)) {
                for (ClibCmntyLabel clibCmntyLabel : labels) {
                    if (clibCmntyLabel.getId() != mLabelId) {
                        continue;
                    }

                    // Only the first label with a matching id is used, since the loop breaks right
                    // after it.
                    mCmntyLabel = clibCmntyLabel;
                    List<BaseDev> devs = mCmntyInterface.getLabelDevs(clibCmntyLabel);
                    if (!SysUtils.Arrays.isEmpty(devs)) {
                        initDevs.addAll(devs);
                    }
                    // Replaces any type-based title with the label name, or with the result of
                    // stringNotNull when the name is null.
                    mCtrlBarHelper.setTitle(SysUtils.Text.stringNotNull(mCmntyLabel.getName()));
                    break;
                }
            }
        } else {
            // Keeps only devices that the factory resolves from a handle and that report
            // isAuthorized.
            DevRecordData recordTypeData = ShareData.sDataManager.getRecordTypeData();
            if (recordTypeData != null) {
                for (Long handle : recordTypeData.getAppliTypeDevs(CmtyLabelHelper.parseLabelAppliType(mLabelType))) {
                    BaseDev dev = UiShareData.sApiFactory.getDev(handle.longValue());
                    if (dev != null && dev.isAuthorized()) {
                        initDevs.add(dev);
                    }
                }
            }
        }

        // Light groups are gathered from every group master, and only for label type 3.
        if (mLabelType == 3) {
            mGroupDevs.clear();
            List<GroupMaster> groupMasters = UiShareData.sApiFactory.getGroupMasters();
            if (!SysUtils.Arrays.isEmpty(groupMasters)) {
                for (GroupMaster master : groupMasters) {
                    List<Group> allGroups = master.getAllGroups();
                    if (!SysUtils.Arrays.isEmpty(allGroups)) {
                        // 集合拷贝
                        mGroupDevs.addAll(allGroups);
                    }
                }
            }
        }
        // 进行分支过滤
        mLabelDevs.addAll(UiShareData.sApiFactory.branchDevs(initDevs, mBranchStrategy));
        // The device lists are filled either way; the result is true only when the community
        // interface was obtained.
        return mCmntyInterface != null;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // The event numbers handled in onKitEventReceived (1 to 4, 18 and 501 to 520) all lie
        // within the two number spans passed here.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();

        // Paired with the registrations in onCompatResume, so no events reach this page after
        // pause.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }


    /**
     * Builds a section title row; only the title field is set.
     */
    private SimpleTextData buildTitleData(String title) {
        SimpleTextData titleData = new SimpleTextData();
        titleData.title = title;
        return titleData;
    }

    /**
     * Builds one expandable row per light group that is also a BaseDev and has a name and at least
     * one device. It then puts a light-group title at the front of localList, followed by those
     * rows, and adds an all-devices title when mLabelDevs still has devices for handleNormalItems
     * to append.
     */
    private void handleLightGroupItems(List<BaseHolderData> localList) {
        List<CmtyDevCtrlGroupData> groupItems = new LinkedList<>();
        for (Group group : mGroupDevs) {
            String groupName = group.getGroupName();
            List devList = group.getDevList();
            // 过滤掉空的分组
            if (!(group instanceof BaseDev) || SysUtils.Text.isEmpty(groupName) || SysUtils.Arrays.isEmpty(devList)) {
                continue;
            }

            // Safe only because the filter above skips every group that is not a BaseDev.
            BaseDev dev = (BaseDev) group;
            CmtyDevCtrlGroupData groupData = new CmtyDevCtrlGroupData();
            groupData.mGroupClickListener = mGroupItemClickListener;
            groupData.extraObj = group;
            groupData.online = dev.isOnline();
            // Rows start collapsed; the stable key set below lets the list restore a group's
            // expanded state across rebuilds.
            groupData.setExpanded(false);
            // The group id is cast to int so it is appended as a decimal number. The key is the
            // master handle and the group id joined by "_", so master handle 12 with group id 3
            // gives "12_3".
            String key = String.valueOf(group.getMasterHandle()) + "_" + (int) group.getGroupId();
            groupData.setGroupHolderDataKey(getGroupHolderKey(key));
            // The second argument is true here for group rows, while child devices use false, so
            // the swipe items offered can differ between a group and its members.
            EnhBitSet bitSet = CmtyLabelHelper.parseDevAttr(dev.getDevAttr(), true);
            if (!bitSet.isEmpty()) {
                groupData.setSwipeMenuItem(SwipeItemHelper.getInstance()
                        .createSwipeMenuByBitSet(bitSet, mMenuItemClickListener));
            }
            groupData.title = groupName;
            groupData.desc = group.getGroupDesc(getContext());
            groupData.iconRid = dev.getIconRid();
            // Group icons take mMainColor, while device rows take the color from each device's
            // getIconColorRid.
            groupData.iconColor = mMainColor;
            // Every light group shows an arrow; the group click listener only treats this as a
            // control-page target for BranchDev groups.
            groupData.groupArrow = true;

            // 拼装子项的数据
            for (Object childObj : devList) {
                // Children that are not BaseDev are skipped, so a group's child count can be
                // smaller than its device list.
                if (!(childObj instanceof BaseDev)) {
                    continue;
                }
                // Passing false keeps the remove-from-label swipe item off the devices inside a
                // light group.
                CmtyDevCtrlChildData childData = buildCtrlChildData((BaseDev) childObj, false);
                groupData.addChildList(childData);
            }

            groupItems.add(groupData);
        }

        // When no group passes the filter, neither title is added and localList gets no group
        // rows.
        if (!groupItems.isEmpty()) {
            // 灯组 group排序
            CmtyLabelHelper.sortLabelGroupCtrlGroup(groupItems);
            handleLastGroupItem(groupItems);
            // 在最前面添加灯组标题
            localList.add(0, buildTitleData(ThemeManager.getString(R.string.cmty_light_group)));
            // 搜集到的灯组
            localList.addAll(groupItems);
            // The all-devices title is only needed when handleNormalItems will add rows after the
            // groups.
            if (!SysUtils.Arrays.isEmpty(mLabelDevs)) {
                // 如果有剩余的其他设备，添加一条标题
                localList.add(buildTitleData(ThemeManager.getString(R.string.cmty_all_device)));
            }
        }
    }

    /**
     * Looks up the key and, on first sight, stores the next value of sHolderKey. For example, the
     * first key "12_3" seen gets 1, a later "12_4" gets 2, and "12_3" seen again returns 1.
     */
    private int getGroupHolderKey(String groupMapKey) {
        Integer keyId = mGroupExpandKeyMaps.get(groupMapKey);
        // 为其分配一个唯一的 key
        if (keyId == null) {
            keyId = sHolderKey++;
            mGroupExpandKeyMaps.put(groupMapKey, keyId);
        }
        return keyId;
    }

    /**
     * Builds one row per device in mLabelDevs, sorts the rows and appends them after anything
     * already in localList. MultSetDev devices become expandable rows with child rows; other
     * devices become plain rows.
     */
    private void handleNormalItems(List<BaseHolderData> localList) {
        // 处理剩余的常规的单个设备
        List<CmtyDevCtrlGroupData> groupItems = new LinkedList<>();
        for (BaseDev dev : mLabelDevs) {
            CmtyDevCtrlGroupData groupData = new CmtyDevCtrlGroupData();
            groupData.mGroupClickListener = mGroupItemClickListener;
            groupData.extraObj = dev;
            groupData.online = dev.isOnline();
            // 默认设置伸缩组为非展开状态
            groupData.setExpanded(false);
            // 每个分组保持一个唯一的key，当分组数据发生变化时，ui状态从已有的key列表中恢复
            groupData.setGroupHolderDataKey(getGroupHolderKey(dev.branchId()));

            // A MultSetDev row gets its children from getDevList, and each child receives the
            // remove swipe item in type 0 through buildCtrlChildData(…, true).
            if (dev instanceof MultSetDev) {
                MultSetDev multDev = (MultSetDev) dev;
                EnhBitSet bitSet = CmtyLabelHelper.parseDevAttr(dev.getDevAttr(), true);
                // Adds bit 22 in type 0 before the empty check, so even a device with no other
                // quick controls gets a swipe menu.
                addSwipeRemoveItem(bitSet);
                if (!bitSet.isEmpty()) {
                    groupData.setSwipeMenuItem(SwipeItemHelper.getInstance()
                            .createSwipeMenuByBitSet(bitSet, mMenuItemClickListener));
                }
                groupData.title = UiUtils.Dev.getDevShowName(dev);
                groupData.desc = multDev.getGroupDesc(getContext());
                groupData.iconRid = dev.getIconRid();
                groupData.iconColor = mMainColor;
                // The arrow depends on whether gotoControlPage with mCheckArrowFragment and false
                // returns true.
                groupData.groupArrow = dev.gotoControlPage(mCheckArrowFragment, false);

                // 处理子项
                List devList = multDev.getDevList();
                if (devList != null && !devList.isEmpty()) {
                    // Assumes every element of the raw list is a BaseDev; any other element type
                    // would throw ClassCastException here.
                    for (BaseDev childDev : (List<BaseDev>) devList) {
                        CmtyDevCtrlChildData childData = buildCtrlChildData(childDev, true);
                        groupData.addChildList(childData);
                    }
                }

            } else {
                // The bit set is cleared for low-version WifiDev devices before the remove bit is
                // added, so in type 0 those devices still offer removal.
                EnhBitSet bitSet = CmtyLabelHelper.parseDevAttr(dev.getDevAttr(), false);
                if (dev instanceof WifiDev && ((WifiDev) dev).isDevVersionLow()){
                    // 做版本兼容，低版本的设备不做快捷控制
                    bitSet.clear();
                }
                addSwipeRemoveItem(bitSet);
                if (!bitSet.isEmpty()) {
                    groupData.setSwipeMenuItem(SwipeItemHelper.getInstance()
                            .createSwipeMenuByBitSet(bitSet, mMenuItemClickListener));
                }
                groupData.iconRid = dev.getIconRid();
                groupData.iconColor = ThemeManager.getColor(dev.getIconColorRid());
                groupData.title = UiUtils.Dev.getDevShowName(dev);
                // Uses the application context here, while child rows use getContext().
                groupData.desc = dev.getLabelDesc(ShareData.sAppContext);
            }

            groupItems.add(groupData);
        }

        // Sorting happens before the last-item marks are set, so the marks land on the final child
        // of each group as displayed.
        if (!SysUtils.Arrays.isEmpty(groupItems)) {
            CmtyLabelHelper.sortLabelDevCtrlGroup(groupItems);
            handleLastGroupItem(groupItems);
            localList.addAll(groupItems);
        }
    }

    /**
     * Sets bit 22 only for label type 0; 22 is also the tag that the swipe menu listener handles
     * as removal from the label.
     */
    private void addSwipeRemoveItem(EnhBitSet bitSet) {
        // 添加滑动移出标签功能
        if (mLabelType == 0) {
            bitSet.set(22);
        }
    }


    @NonNull
    private CmtyDevCtrlChildData buildCtrlChildData(BaseDev dev, boolean removeChildItem) {
        CmtyDevCtrlChildData ctrlChildData = new CmtyDevCtrlChildData();
        ctrlChildData.mItemClickListener = mItemClickListener;
        ctrlChildData.extraObj = dev;
        ctrlChildData.online = dev.isOnline();
        EnhBitSet bitSet = CmtyLabelHelper.parseDevAttr(dev.getDevAttr(), false);
        if (dev instanceof WifiDev && ((WifiDev) dev).isDevVersionLow()){
            // 做版本兼容，低版本的设备不做快捷控制
            bitSet.clear();
        }
        if (removeChildItem) {
            addSwipeRemoveItem(bitSet);
        }
        if (!bitSet.isEmpty()) {
            ctrlChildData.setSwipeMenuItem(SwipeItemHelper.getInstance()
                    .createSwipeMenuByBitSet(bitSet, mMenuItemClickListener));
        }

        ctrlChildData.title = UiUtils.Dev.getDevShowName(dev);
        ctrlChildData.desc = dev.getLabelDesc(getContext());
        ctrlChildData.iconRid = dev.getIconRid();
        ctrlChildData.iconColor = ThemeManager.getColor(dev.getIconColorRid());
        return ctrlChildData;
    }

    @Override
    protected int handleDatasInThread(List<BaseHolderData> localList) {
        // 处理灯组
        if (mLabelType == 3) {
            handleLightGroupItems(localList);
        }
        // 处理剩余的常规的单个设备
        handleNormalItems(localList);
        // A group row counts its children and any other row counts 1. For example, one group with
        // 3 children plus 2 other rows gives 5; a group with no children adds 0.
        int devCount = 0;
        for (BaseHolderData baseHolderData : localList) {
            // 有可能是组，需要处理
            if (baseHolderData instanceof BaseGroupHolderData){
                BaseGroupHolderData groupHolderData = (BaseGroupHolderData) baseHolderData;
                devCount += groupHolderData.getChildCount(); //计算组中的子项的个数
            } else {
                devCount ++;
            }
        }
        return devCount;
    }

    @Override
    protected void refreshBaseMustItems() {
        super.refreshBaseMustItems();
        // 更新快捷控制栏
        updateShortcutDatas();
    }

    /**
     * Child-row tap: opens the device control page when the device data is valid, otherwise shows
     * the device's label description as an alert.
     */
    private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            if (data.extraObj instanceof BaseDev) {
                BaseDev itemDev = (BaseDev) data.extraObj;
                if (itemDev.checkDataValid()) {
                    itemDev.gotoControlPage(CmtyLabelDevControlFragment.this, true);
                } else {
                    showAlert(itemDev.getLabelDesc(CmtyLabelDevControlFragment.this.getContext()).toString());
                }
            }
        }
    };

    /**
     * Group-row tap. A BranchDev may open its control page when it has an arrow and its prime
     * device is valid; if no page opens, the tap toggles the group's expansion instead. Other
     * devices open directly, or show their description as an alert.
     */
    private IGroupClickListener<CmtyDevCtrlGroupData> mGroupItemClickListener
            = new IGroupClickListener<CmtyDevCtrlGroupData>() {
        @Override
        public void onGroupItemClick(View view, CmtyDevCtrlGroupData data) {
            if (data.extraObj instanceof BaseDev) {
                BaseDev extraObj = (BaseDev) data.extraObj;
                if (extraObj instanceof BranchDev) {
                    boolean hasGoto = false;
                    // Without an arrow, hasGoto stays false, so the tap falls through to expand or
                    // collapse the group.
                    if (data.groupArrow) {
                        BranchDev branchDev = (BranchDev) extraObj;
                        if (branchDev.getPrimeDev().checkDataValid()) {
                            hasGoto = extraObj.gotoControlPage(CmtyLabelDevControlFragment.this, false);
                        } else {
                            showAlert(ThemeManager.getString(R.string.bsvw_comm_connecting));
                        }
                    }
                    // 没有跳转的时候，点击伸缩组头
                    if (!hasGoto && data.mItemClickListener != null) {
                        // The click is forwarded with the expand image view as the view, for
                        // whichever item listener the row holds.
                        data.mItemClickListener.onItemClick(view.findViewById(R.id.imgv_lable_item_expand), data);
                    }
                } else if (extraObj.checkDataValid()) {
                    extraObj.gotoControlPage(CmtyLabelDevControlFragment.this, true);
                } else {
                    CmtyLabelDevControlFragment.this.showAlert(extraObj.getLabelDesc(CmtyLabelDevControlFragment.this.getContext()).toString());
                }
            }
        }
    };

    /**
     * Handles a swipe menu item by its tag. It closes the menu first, then plays a sound and sends
     * the matching control, or runs the group-delete and remove-from-label flows.
     */
    private OnSwipeMenuItemClickListener mMenuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder holder, int position, int tag, String menuText) {
            // The menu closes even when the bound row has no BaseDev and the method returns
            // without acting.
            holder.close(true);
            if (holder.getBindData() == null || !(holder.getBindData().extraObj instanceof BaseDev)) {
                return;
            }
            // The sound plays before any control result is known, including for tags that match no
            // case.
            CommSoundHelper.getInstance().playSound(1);
            BaseHolderData extraData = holder.getBindData();
            int retCtrl = -1;
            BaseDev dev = (BaseDev) extraData.extraObj;
            // retCtrl stays -1 for tag 22 and for unknown tags; only -31 and -32 lead to an alert
            // below.
            switch (tag){
                // For a light group, the delete dialog is shown only with the cmty_light_group_del
                // permission; without it, retCtrl is -2 and is only logged. Other devices are sent
                // attribute 128 with value 1 directly.
                case 20:
                    if (extraData.extraObj instanceof Group) {
                        if (PermissionManager.checkPermission("cmty_light_group_del")) {
                            showDeleteGroupDialog(extraData);
                            retCtrl = 0;
                        } else {
                            // 无删除灯组权限
                            retCtrl = -2;
                        }
                    } else {
                        retCtrl = dev.ctrlDevAttr(CmtyLabelDevControlFragment.this, 128, 1);
                    }
                    break;

                // Expects mCmntyLabel to have been found in initDatas. A MultSetDev removes each
                // child's serial from the list, and remove becomes true if at least one was
                // present.
                case 22:
                    List<Long> devsSn = mCmntyLabel.getDevsSn();
                    boolean remove = false;
                    if (dev instanceof MultSetDev) {
                        List devList = ((MultSetDev) dev).getDevList();
                        if (!SysUtils.Arrays.isEmpty(devList)) {
                            for (Object o : devList) {
                                BaseDev removeDev = (BaseDev) o;
                                // Long.valueOf makes this call List.remove(Object) rather than
                                // remove(int index), so a serial is removed by value.
                                if (devsSn.remove(Long.valueOf(removeDev.getSn()))) {
                                    remove = true;
                                }
                            }
                        }

                    }else {
                        remove = devsSn.remove(Long.valueOf(dev.getSn()));
                    }

                    // 需要删除的 sn 是否在之前的数据里，是的话修改并提交
                    if (remove) {
                        // The label is edited only when a serial was actually removed. An
                        // unchanged list produces no request and no toast.
                        mCmntyLabel.setSns(devsSn);
                        int errCode = mCmntyInterface.editLabel(mCmntyLabel);
                        if (errCode == 0) {
                            // 删除成功，提示并刷新界面
                            AlertToast.showAlert(ThemeManager.getString(R.string.cmty_label_remove_succ));
                            // The refresh waits twice the refresh interval; for example, with
                            // mDelayRefreshMs at 500 the page reloads after 1000 ms.
                            postDelay(new Runnable() {
                                @Override
                                public void run() {
                                    refreshPageUi(true);
                                }
                            }, mDelayRefreshMs * 2);
                        } else {
                            AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                        }
                    }
                    break;

                // Tags 12 and 14 send the same attribute 1 with value 1 as the open-all shortcut.
                case 12:
                case 14:
                    retCtrl = dev.ctrlDevAttr(CmtyLabelDevControlFragment.this, 1, 1);
                    break;

                // Tags 13 and 15 send attribute 2 with value 0, as the close-all shortcut does.
                case 13:
                case 15:
                    retCtrl = dev.ctrlDevAttr(CmtyLabelDevControlFragment.this, 2, 0);
                    break;

                case 1:
                    retCtrl = dev.ctrlDevAttr(CmtyLabelDevControlFragment.this, 256, 1);
                    break;

                case 4:
                case 10:
                    retCtrl = dev.ctrlDevAttr(CmtyLabelDevControlFragment.this, 16, 1);
                    break;

                case 16:
                    retCtrl = dev.ctrlDevAttr(CmtyLabelDevControlFragment.this, 32768, 1);
                    break;

                // Tags 6 and 8 send attribute 4 with value 1, as the defence shortcut does.
                case 6:
                case 8:
                    retCtrl = dev.ctrlDevAttr(CmtyLabelDevControlFragment.this, 4, 1);
                    break;

                // Tags 7 and 9 send attribute 8 with value 0, as the offence shortcut does.
                case 7:
                case 9:
                    retCtrl = dev.ctrlDevAttr(CmtyLabelDevControlFragment.this, 8, 0);
                    break;

                case 17:
                    retCtrl = dev.ctrlDevAttr(CmtyLabelDevControlFragment.this, 64, 1);
                    break;

                default:
                    break;
            }
            // Only the results -31 and -32 produce the not-authorized alert; every other result is
            // only logged.
            if (retCtrl == -32 || retCtrl == -31) {
                showAlert(ThemeManager.getString(R.string.bsvw_not_auth_dev_tips));
            }
            Log.Tools.i("control swipe label dev control, ret = %d, viewId = %d.", retCtrl, tag);
        }
    };

    /**
     * Marks the final child of each non-empty group as its last item, but only when that child is
     * a CmtyDevCtrlChildData.
     */
    private void handleLastGroupItem(@NonNull List<CmtyDevCtrlGroupData> localList){
        // 末尾特殊处理
        for (CmtyDevCtrlGroupData groupData : localList) {
            if (!groupData.isChildEmpty()) {
                List<BaseHolderData> childList = groupData.getChildList();
                BaseHolderData data = childList.get(childList.size() - 1);
                if (data instanceof CmtyDevCtrlChildData) {
                    ((CmtyDevCtrlChildData) data).groupLastItem = true;
                }
            }
        }
    }

    /**
     * Asks for confirmation, then sends attribute 128 with value 1 to the group, the same control
     * that tag 20 sends to non-group devices. The logged viewId is a fixed 6.
     */
    private void showDeleteGroupDialog(final BaseHolderData extraData) {
        DialogFactory.showSimpleTipsDialog(this,
                ThemeManager.getString(R.string.cmty_del_group),
                ThemeManager.getString(R.string.cmty_del_group_desc),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 删除分组
                        BaseDev dev = (BaseDev) extraData.extraObj;
                        int retCtrl = dev.ctrlDevAttr(CmtyLabelDevControlFragment.this, 128, 1);
                        Log.Tools.i("control swipe light group control, ret = %d, viewId = %d.", retCtrl, 6);
                    }
                });
    }

    @Override
    protected void onEmptyViewClick() {
        super.onEmptyViewClick();
        // 点击添加设备
        if (mLabelType == 0) {
            CmtyLabelDevSelectFragment.showThisPage(this, mCmntyLabel.getId(), mCmntyLabel.getName());
        }
    }

    @Override
    protected int getCustomDelayRefreshMs(int devCount) {
        // 设备大于 N 个，降低刷新频率，提升运行效率
        return devCount > DEX_DEV_COUNT_THRESHOLD ? DEX_FRESH_UI_MAX : DEX_FRESH_UI_MIN;
    }

    /**
     * Shows each shortcut pair when any device in mLabelDevs has a matching attribute bit. Rows
     * that become visible in the loop stay visible, and pairs not found are hidden afterwards.
     */
    private void updateShortcutDatas() {
        if (SysUtils.Arrays.isEmpty(mLabelDevs)) {
            mLlShortcutContainer.setVisibility(View.GONE);
            return;
        }

        boolean showOpenClose = false;
        boolean showDefenceOffence = false;
        boolean showSdl = false;

        for (BaseDev baseDev : mLabelDevs) {
            int devAttr = baseDev.getDevAttr();
            // 任一设备支持对应属性时显示对应按钮
            if (!showOpenClose && (devAttr & 0x3) != 0) {
                mLlShortcutOpen.setVisibility(View.VISIBLE);
                mLlShortcutClose.setVisibility(View.VISIBLE);
                showOpenClose = true;
            }

            // 0xc is 4 | 8, the attributes sent by the defence and offence buttons. For example, a
            // device with attribute 0x5 matches both 0x5 & 0x3 = 1 and 0x5 & 0xc = 4.
            if (!showDefenceOffence && (devAttr & 0xc) != 0) {
                mLlShortcutDefence.setVisibility(View.VISIBLE);
                mLlShortcutOffence.setVisibility(View.VISIBLE);
                showDefenceOffence = true;
            }

            // The macbee and sdl buttons are only considered for label type 3. For other types
            // showSdl stays false, so the loop scans every device.
            if (mLabelType == 3 && !showSdl && (devAttr & 0x20) != 0) {
                mLlShortcutMacbee.setVisibility(View.VISIBLE);
                Parcel parcel = CustomMediator.getMediator().getGeneratedData("cmty.genera.sdl", null);
                if (parcel != null) {
                    mLlShortcutSdl.setVisibility(View.VISIBLE);
                    parcel.recycle();
                }
                // showSdl is set even when no parcel is returned, so the lookup runs at most once
                // per update. The container may then be shown with the macbee button but without
                // the sdl one.
                showSdl = true;
            }

            // The scan stops early only once all three flags are set, which can happen only for
            // type 3.
            if (showOpenClose && showDefenceOffence && showSdl) {
                break;
            }
        }

        // With nothing to show, the container is hidden and the rows keep whatever visibility they
        // had.
        if (!showOpenClose && !showDefenceOffence && !showSdl) {
            mLlShortcutContainer.setVisibility(View.GONE);
            return;
        }

        // The container is shown and the pairs not found are hidden, because rows made visible by
        // an earlier update would otherwise remain visible.
        mLlShortcutContainer.setVisibility(View.VISIBLE);
        if (!showOpenClose) {
            mLlShortcutOpen.setVisibility(View.GONE);
            mLlShortcutClose.setVisibility(View.GONE);
        }

        if (!showDefenceOffence) {
            mLlShortcutDefence.setVisibility(View.GONE);
            mLlShortcutOffence.setVisibility(View.GONE);
        }

        if (!showSdl) {
            mLlShortcutMacbee.setVisibility(View.GONE);
            mLlShortcutSdl.setVisibility(View.GONE);
        }
    }

    /**
     * Every shortcut row shares the same child ids, so each row is searched separately and given
     * its own icon, white tint and text.
     */
    private void initShortcutViews() {
        ImageView imgvOpen = (ImageView) findViewById(mLlShortcutOpen, R.id.imgv_label_shortcut_image);
        TextView txtOpen = (TextView) findViewById(mLlShortcutOpen, R.id.txt_label_shortcut_text);
        imgvOpen.setColorFilter(ThemeManager.getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);
        imgvOpen.setImageResource(R.drawable.cmty_label_open);
        txtOpen.setText(ThemeManager.getString(R.string.cmty_label_open_all));

        ImageView imgvClose = (ImageView) findViewById(mLlShortcutClose, R.id.imgv_label_shortcut_image);
        TextView txtClose = (TextView) findViewById(mLlShortcutClose, R.id.txt_label_shortcut_text);
        imgvClose.setColorFilter(ThemeManager.getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);
        imgvClose.setImageResource(R.drawable.cmty_label_close);
        txtClose.setText(ThemeManager.getString(R.string.cmty_label_close_all));

        ImageView imgvDefence = (ImageView) findViewById(mLlShortcutDefence, R.id.imgv_label_shortcut_image);
        TextView txtDefence = (TextView) findViewById(mLlShortcutDefence, R.id.txt_label_shortcut_text);
        imgvDefence.setColorFilter(ThemeManager.getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);
        imgvDefence.setImageResource(R.drawable.cmty_label_defence);
        txtDefence.setText(ThemeManager.getString(R.string.cmty_label_defence));

        ImageView imgvOffence = (ImageView) findViewById(mLlShortcutOffence, R.id.imgv_label_shortcut_image);
        TextView txtOffence = (TextView) findViewById(mLlShortcutOffence, R.id.txt_label_shortcut_text);
        imgvOffence.setColorFilter(ThemeManager.getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);
        imgvOffence.setImageResource(R.drawable.cmty_label_offence);
        txtOffence.setText(ThemeManager.getString(R.string.cmty_label_offence));

        ImageView imgvMacbee = (ImageView) findViewById(mLlShortcutMacbee, R.id.imgv_label_shortcut_image);
        TextView txtMacbee = (TextView) findViewById(mLlShortcutMacbee, R.id.txt_label_shortcut_text);
        imgvMacbee.setColorFilter(ThemeManager.getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);
        imgvMacbee.setImageResource(R.drawable.cmty_label_macbee);
        txtMacbee.setText(ThemeManager.getString(R.string.cmty_label_macbee));

        ImageView imgvSdl = (ImageView) findViewById(mLlShortcutSdl, R.id.imgv_label_shortcut_image);
        TextView txtSdl = (TextView) findViewById(mLlShortcutSdl, R.id.txt_label_shortcut_text);
        imgvSdl.setColorFilter(ThemeManager.getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);
        imgvSdl.setImageResource(R.drawable.cmty_label_sdl);
        txtSdl.setText(ThemeManager.getString(R.string.cmty_label_sdl));
    }

    /**
     * Sends one attribute and value to every light group that is a BaseDev (type 3 only) and then
     * to every label device. A failure does not stop the loop, and the result is true if at least
     * one call returned 0.
     */
    private boolean handleShortcutDevs(int attr, int value) {
        boolean ctrlSuc = false;

        // 灯组内所有设备
        if (mLabelType == 3) {
            for (Group group : mGroupDevs) {
                if (group instanceof BaseDev) {
                    int ret = ((BaseDev)group).ctrlDevAttr(this, attr, value);
                    if (ret == 0) {
                        ctrlSuc = true;
                    }
                }
            }
        }

        // 标签内所有设备
        for (BaseDev dev : mLabelDevs) {
            int ret = dev.ctrlDevAttr(this, attr, value);
            if (ret == 0) {
                ctrlSuc = true;
            }
        }
        return ctrlSuc;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Open, close, defence and offence send the attribute pairs (1,1), (2,0), (4,1) and (8,0).
        // The success alert shows when at least one device accepted, and the sound plays either
        // way.
        if (v == mLlShortcutOpen) {
            boolean ctrlSuc = handleShortcutDevs(1,1);
            if (ctrlSuc) {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_ctrl_success_tips));
            }
            CommSoundHelper.getInstance().playSound(1);
        } else if (v == mLlShortcutClose) {
            boolean ctrlSuc = handleShortcutDevs(2,0);
            if (ctrlSuc) {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_ctrl_success_tips));
            }
            CommSoundHelper.getInstance().playSound(1);
        } else if (v == mLlShortcutDefence) {
            boolean ctrlSuc = handleShortcutDevs(4,1);
            if (ctrlSuc) {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_ctrl_success_tips));
            }
            CommSoundHelper.getInstance().playSound(1);
        } else if (v == mLlShortcutOffence) {
            boolean ctrlSuc = handleShortcutDevs(8,0);
            if (ctrlSuc) {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_ctrl_success_tips));
            }
            CommSoundHelper.getInstance().playSound(1);
        } else if (v == mLlShortcutMacbee) {
            // Macbee sends attribute 32 with value 1 to label devices in order and stops at the
            // first that returns 0; it shows no alert and plays no sound.
            for (BaseDev baseDev : mLabelDevs) {
                int ret = baseDev.ctrlDevAttr(this, 32, 1);
                if (ret == 0) {
                    // 只找到一个匹配设备就可以了
                    break;
                }
            }
        } else if (v == mLlShortcutSdl) {
            // The parcel is read as a fragment name followed by a bundle, so this order must match
            // how the "cmty.genera.sdl" data is written. It is recycled after use.
            Parcel parcel = CustomMediator.getMediator().getGeneratedData("cmty.genera.sdl", null);
            if (parcel != null) {
                String fragName = parcel.readString();
                Bundle bundle = parcel.readBundle(getClass().getClassLoader());
                SimpleActivity.startFragment(getContext(), fragName, bundle);
                parcel.recycle();
            }
        }
    }

    /**
     * 收到设备事件时按刷新间隔刷新界面，间隔内或滑动中的事件先做标记。
     */
    @Override
    public void onKitEventReceived(int event, int handle, int arg) {
        UiUtils.Dev.logKitEvent(this, event, handle, arg);
        // Events 1 to 4 and 18 fall through into the second block, so after trying refreshPageUi()
        // they also try refreshPageUi(true).
        switch (event){
            case 1:
            case 2:
            case 3:
            case 4:
            case 18:
                if (!BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs) && !mSwipeItemMoving) {
                    refreshPageUi();
                } else {
                    //间隔刷新期间或者tag滑动间隔期间有事件，需要标记
                    mHasFilterEvent = true;
                }
                // fall through
            case 501:
            case 502:
            case 515:
            case 516:
            case 517:
            case 518:
            case 519:
            case 520:
                // Runs the refresh when refreshInTime returns false for mDelayRefreshMs and no
                // swipe item is moving. Otherwise it only sets mHasFilterEvent, leaving that flag
                // for the base class to act on.
                if (!BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs) && !mSwipeItemMoving) {
                    refreshPageUi(true);
                } else {
                    //间隔刷新期间或者tag滑动间隔期间有事件，需要标记
                    mHasFilterEvent = true;
                }
                break;

            default:
                break;
        }
    }
}
