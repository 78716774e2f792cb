/*
 * Builds a device-list page with a fixed header (banner, scene row, device-mode radio) followed by
 * device rows, plus a top alarm strip and handlers for QR scan results. When the base list
 * fragment asks for data, handleDatasInThread adds the header rows, checks emergency devices, then
 * fetchAllDevice fills rows for the mode in mDevType and returns a count of distinct device SNs.
 * Each list handed to updateListDatas is copied into mCacheItemDatas under the current mode, so
 * switching the radio shows that mode's last rows before the refresh finishes. Kit events are
 * registered in onCompatResume and dropped in onCompatPause; onKitEventReceived either refreshes
 * the page, sets mHasFilterEvent to defer the refresh, or shows a toast, depending on the event
 * code.
 */
package com.galmevo.shqb.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.BranchStrategy;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.PrivProvider;
import com.galmevo.base.api.ProbeDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.cmpg.BaseSyncListFragment;
import com.galmevo.base.cmpg.CmpgMainTabFragment;
import com.galmevo.base.cmpg.CmpgScanQrFailedFragment;
import com.galmevo.base.cmpg.CmpgScanQrTipsFragment;
import com.galmevo.base.cmpg.data.ListBannerData;
import com.galmevo.base.cmpg.data.ListBannerItemData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.helper.NickNameHelper;
import com.galmevo.base.msg.Message;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.CommunityModule;
import com.galmevo.community.DevListBranchStrategy;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.api.CmntyUiInfo;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.data.ClibCmntyMember;
import com.galmevo.community.data.CmntyUserInfo;
import com.galmevo.community.ui.CmtyAuthLoginFragment;
import com.galmevo.community.ui.CmtyTopAlarmDevFragment;
import com.galmevo.community.ui.data.CmtyDevRadioData;
import com.galmevo.community.ui.gesture.CmtyLogicUiUtil;
import com.galmevo.community.ui.helper.DevListHelper;
import com.galmevo.community.ui.helper.TopAlarmHelper;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.ui.data.CmtySceneItemData;
import com.galmevo.lnkg.ui.scene.CmtySceneEditFragment;
import com.galmevo.lnkg.ui.scene.CmtySceneManageFragment;
import com.galmevo.lnkg.ui.scene.data.CmtyDevSceneData;
import com.galmevo.scpn.R;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.DevListData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.layoutmanager.FixLinearLayoutManager;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * OEM定制的设备列表页面
 */
public class CustomDevListFragment extends BaseSyncListFragment implements OnSwipeMenuItemClickListener, KitEventHandler{

    /**
     * Close icon of the alarm strip; clicking it only marks the alarm as ignored and opens no
     * page.
     */
    private ImageView mImgVDel;
    /**
     * Alarm strip container; its tag holds the BaseDev last reported as visible by the alarm
     * listener, and the click handler reads it back.
     */
    private LinearLayout mLlAlarmContainer;
    private TextView mTxtAlarmDesc;

    /**
     * Wait in milliseconds before event 106 shows its update-success toast and refreshes the page.
     */
    private static final int DELAY_UPGRADE_MS = 1000;

    private static final String REGEX_SHARE_COMMUNITY = "^\"v\":\"[\\d]+\",\"1R\":\"[\\s\\S]*\",\"na6\":\"[\\s\\S]*\",\"6yEsLH\":\"[\\s\\S]*\"$";
    private static final String REGEX_JOIN_COMMUNITY = "^\"v\":\"[\\d]\",\"1R\":\"[\\s\\S]*\",\"qa6\":\"[\\s\\S]*\",\"6yEsLH\":\"[\\s\\S]*\"$";
    private static final String REGEX_AUTH = "^\\{\"type\":\"[\\s\\S]*\",\"random\":\"[\\s\\S]*\",\"data\":\"[\\s\\S]*\"\\}$";
    private static final String REGEX_ADD_DEV = "^\"v\":\"[\\d]\",\"1E\":\"[\\s\\S]*\",\"1R\":\"[\\s\\S]*\"$";
    private static final String REGEX_ADD_DEV_BY_SERVER = "\\d{12}";

    /** 场景数据 */
    private BaseHolderData mDevScene = null;

    /** 设备类型选项数据 */
    private CmtyDevRadioData mDevRadio = null;

    /** 顶部图片数据 */
    private ListBannerData mBannerData = null;


    /** 当前设备类型 */
    private int mDevType = 0;
    /**
     * Branching strategy used by addUnBoundDevsToList and addProbeDevsToList only when their
     * needBranch argument is true.
     */
    private BranchStrategy mDevListStrategy = new DevListBranchStrategy();

    /**
     * Set in initDatas; supplies the current community's handle, id, name, online state and label
     * checks used while building rows.
     */
    private CmntyInterface mCmntyInterface;
    /**
     * Set in initDatas; maps a device handle to its community handle for the alarm click and
     * supplies the emergency-warning devices on each data pass.
     */
    private CmntyUserInterface mUserInterface;
    /**
     * Set in initDatas, where a null value makes initDatas return false.
     */
    private LnkgCmntyInterface mLnkgCmntyInterface;


    /**
     * onActivityResult only acts on results that carry this request code.
     */
    public static final int REQUEST_CODE_SCAN_QR = 255;	        // 扫描二维码，返回项

    /**
     * Created once by getSceneData; onKitEventReceived calls notifyDataChanged on it directly for
     * events 701 to 706, so initView must have run first.
     */
    private CmtyDevSceneData mDevSceneData;

    /**
     * Row cache keyed by device mode (0, 1 or 2); written by updateListDatas and read by the radio
     * listener to show rows at once on a mode switch.
     */
    private SparseArray<List<? extends BaseHolderData>> mCacheItemDatas = new SparseArray<>();


    /**
     * Creates the banner and radio header data and restores the saved mode; initView later reads
     * mDevRadio and mDevType, so this setup has to come first.
     */
    @Override
    protected void initField() {
        if (mShowTitle) {
            // 设置一个默认的名称
            mCtrlBarHelper.setTitle(ThemeManager.getString(com.galmevo.lnkg.R.string.cmty_def_community_name));
        }

        // 顶部布局数据
        mBannerData = new ListBannerData();

        // 单选项数据 Radio
        mDevRadio = new CmtyDevRadioData();
        // Radio changes go to mRadioCheckListener, which switches the mode, persists it and
        // refreshes the list.
        mDevRadio.mCheckedListener = mRadioCheckListener;
        // 恢复上次的选中值
        mDevType = ShareData.sAppConfigHelper.getDevListType();

        // Adds three banner items; uuid 0, 1 and 2 select the three images in getBannerImg.
        for(int i = 0;i < 3;i++){
            ListBannerItemData itemData = new ListBannerItemData();
            itemData.drawableRid = getBannerImg(i);
            itemData.mClickListener = mBannerClickListener;
            itemData.uuid = i;
            mBannerData.mBanners.add(itemData);
        }

    }

    @Override
    protected void setContent() {
        // The layout holds the alarm strip views that initView looks up by id.
        setContentView(com.galmevo.sos.R.layout.fmwk_layout_list_fragment_alarm);
    }


    @Override
    protected void initView() {
        // Base setup runs before the alarm views are looked up and the list is configured.
        super.initView();

        mLlAlarmContainer = (LinearLayout) findViewById(com.galmevo.sos.R.id.ll_alarm_container);
        mTxtAlarmDesc = (TextView) findViewById(com.galmevo.sos.R.id.txt_alarm_content);
        mImgVDel = (ImageView) findViewById(com.galmevo.sos.R.id.imgv_alarm_delete);

        // Routes clicks on both the close icon and the strip to baseViewOnClickListerCallBack.
        setOnClickListener(mImgVDel, mLlAlarmContainer);

        // 添加分割线
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        itemDecoration.setLineColor(ThemeManager.getColor(com.galmevo.sos.R.color.comm_grayer));
        setItemDecoration(itemDecoration);

        // RecyclerView 相关
        setAdapter(SimpleAdapterHelper.<BaseHolderData>recyclerAdapter());
        // The list adapter is generic over BaseHolderData, so header rows and device rows share
        // one list.
        setLayoutManager(new FixLinearLayoutManager(getContext()));
        // 刷新选择栏数据
        mDevRadio.mSelectType = mDevType;

        // 监听报警变化
        TopAlarmHelper.getHelper()
                .setAlarmChangeListener(new TopAlarmHelper.OnTopAlarmChangeListener() {
            @Override
            public void onAlarmChanged(@Nullable BaseDev dev, boolean visible) {
                // The strip is shown only when the alarm is visible and a device is given; on hide
                // the previous tag stays but cannot be clicked while the strip is gone.
                if (visible && dev != null) {
                    mLlAlarmContainer.setVisibility(View.VISIBLE);
                    mTxtAlarmDesc.setText(ThemeManager.getString(
                            com.galmevo.lnkg.R.string.cmty_low_power_tip_format,
                            UiUtils.Dev.getDevShowName(dev)));
                    // Stores the alarm device for the strip's click handler.
                    mLlAlarmContainer.setTag(dev);
                } else {
                    mLlAlarmContainer.setVisibility(View.GONE);
                }
            }
        });
        // mDevScene is set only here, so handleEmptyDatas adds the scene row only after initView
        // has run.
        mDevScene = getSceneData();

    }

    /**
     * Both alarm views first set the alarm as ignored, then only a strip click can navigate.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        if (mImgVDel == v) {
            TopAlarmHelper.getHelper().setAlarmIgnore();

        } else if (mLlAlarmContainer == v) {
            TopAlarmHelper.getHelper().setAlarmIgnore();
            // With several alarm devices a list page opens; otherwise the single device is taken
            // from the strip's tag.
            if (TopAlarmHelper.getHelper().hasExistMulDevs()) {
                CmtyTopAlarmDevFragment.showThisPage(this);

            } else {
                Object tag = mLlAlarmContainer.getTag();
                if (tag instanceof BaseDev) {
                    BaseDev dev = (BaseDev) tag;
                    // Finds which community the alarm device belongs to so it can be compared with
                    // the current one.
                    int topAlarmCmtyHandle = mUserInterface.getCmntyHandleByDev(dev.getHandle());
                    if (mCmntyInterface.getHandle() != topAlarmCmtyHandle) {
                        // 当前管家不是报警设备所属管家，显示切换管家窗口
                        TopAlarmHelper.getHelper().showChangeCommunityDialog(this,
                                dev, false);
                    } else {
                        // 进入设备控制页面
                        dev.gotoControlPage(this, true);
                    }
                }
            }
        }

    }

    /**
     * Reads the two community interfaces only when the global factory is a CmntyApiFactory;
     * otherwise they stay null and the method returns false.
     */
    @Override
    protected boolean initDatas() {
        if(UiShareData.sApiFactory instanceof CmntyApiFactory){
            mCmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
            mUserInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
        }

        // The linkage factory is read without a type check, unlike the factory above.
        mLnkgCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        // True only when all three interfaces were found.
        return mCmntyInterface != null && mUserInterface != null && mLnkgCmntyInterface != null;
    }


    /**
     * Lazily makes one scene data object and wires its item and edit listeners once; later calls
     * return the same object.
     */
    @Nullable
    protected BaseHolderData getSceneData() {
        if (mDevSceneData == null) {
            mDevSceneData = new CmtyDevSceneData();
            mDevSceneData.mItemClickListener = mSceneItemListener;
            mDevSceneData.mEditClickListener = mEditSceneListener;
        }
        return mDevSceneData;
    }
    @Override
    public void onCompatResume() {
        // Notifies the main-page helper before the base resume runs.
        CmtyLogicUiUtil.getInstance().onMainPageResume(this);
        super.onCompatResume();
        // The first int is 0 in every call; the handled codes fall inside these ranges or singles,
        // e.g. 1 to 5 and 20 in 0 to 99, 201 in 200 to 299, 501 to 555 in 500 to 699, 701 to 706
        // in 700 to 799.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 200, 299);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 100, 199);
        // 1408, 106 and 105 are also registered as single codes; 105 and 106 already lie inside
        // the 100 to 199 range.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 1408);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 700, 799);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 106);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 105);

        // Paired with setPageVisible(false) in onCompatPause so the alarm helper knows when this
        // page is showing.
        TopAlarmHelper.getHelper().setPageVisible(true);
    }


    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Drops every registration made in onCompatResume, so no kit events arrive while paused
        // until the next resume registers again.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);

        TopAlarmHelper.getHelper().setPageVisible(false);
    }

    /**
     * Besides the base update, caches a copy of the list for the current mode; a null list leaves
     * the previous cache entry in place.
     */
    @Override
    protected void updateListDatas(List<? extends BaseHolderData> datas, boolean needCallRangeChange) {
        super.updateListDatas(datas, needCallRangeChange);
        if (datas != null) {
            // The copy is a new list holding the same row objects, so later changes to the
            // caller's list do not change the cache.
            mCacheItemDatas.put(mDevType, new ArrayList<BaseHolderData>(datas));
        }
    }

    /**
     * Builds one device row through DevListHelper, then attaches this page's click listeners and
     * adjusts the label and colors by mode and device kind.
     */
    private DevListData createSingleDevData(@NonNull BaseDev dev) {
        // 创建基础设备数据
        DevListData devData = DevListHelper.getHelper().createNormalDevData(getContext(), dev, this);
        // 设置相关的事件
        devData.mItemClickListener = mOnItemClickListener;
        devData.rightTextClickListener = mRightTextClickListener;
        devData.rightIconClickListener = mRightIconClickListener;
        // 处理是否显示勿扰
        devData.showLabel = mCmntyInterface.hasLabel(dev);

        // 修改网关的描述信息和颜色
        if (mDevType == 1 && dev instanceof Master) {
            devData.desc = buildGwMasterDesc((Master) dev);
            devData.iconColor = com.galmevo.sos.R.color.comm_main;
            devData.titleColor = com.galmevo.sos.R.color.comm_main;
        }

        // 设备为分组设备时，改变一下标题字体颜色，不显示勿扰标志
        if (dev instanceof BranchDev) {
            devData.titleColor = com.galmevo.sos.R.color.comm_main;
            devData.showLabel = false;
        }

        return devData;
    }

    /**
     * Counts slaves that are not unbound, and how many of those are online; e.g. 5 slaves with 1
     * unbound and 3 of the other 4 online formats the text with 3 and 4.
     */
    private String buildGwMasterDesc(Master master) {
        String str = "";

        List<Slave> slaves = master.getAllSlaves();
        int onlineCount = 0;
        int total = 0;
        if (!SysUtils.Arrays.isEmpty(slaves)) {
            for (Slave slave : slaves) {
                if (!slave.isUnBound()) {
                    total++;
                    if (slave.isOnline()) {
                        onlineCount++;
                    }
                }
            }
        }

        // The empty starting value is always replaced by this formatted string, even when the
        // slave list is empty (giving 0 and 0).
        str = ThemeManager.getString(com.galmevo.sos.R.string.bsvw_branch_online_desc);
        str = SysUtils.Text.format(str, onlineCount, total);

        return str;
    }

    /**
     * 获取当前设备类型下的设备数据
     *
     * @param devDatas 设备列表数据
     * @return 设备数量
     */
    private int fetchAllDevice(List<BaseHolderData> devDatas) {
        // A set, so an SN seen twice is counted once in the returned total.
        Set<Long> devSnList = new HashSet<>(); //不用包含重复设备的SN列表
        // Mode 0: all devices minus unbound or binding slaves, grouped into branches and sorted;
        // modes other than 0, 1 and 2 add no rows and return 0.
        if (mDevType == 0) {
            //获取设备
            List<BaseDev> allDevs = UiShareData.sApiFactory.getDevs();

            //过滤未绑定设备
            Iterator<BaseDev> iterator = allDevs.iterator();
            // Removes unbound or binding slaves from the list returned by getDevs before naming
            // and branching.
            while(iterator.hasNext()) {
                final BaseDev dev = iterator.next();
                if (dev instanceof Slave) {
                    Slave slave = (Slave) dev;
                    if (slave.isUnBound() || slave.isBinding()) {
                        iterator.remove();
                    }
                }
            }

            //查询命名
            NickNameHelper.getHelper().startCheckOrgName(this, allDevs);
            // Builds a fresh DevListBranchStrategy for this grouping instead of using
            // mDevListStrategy.
            List<BaseDev> branchedDevs = UiShareData.sApiFactory.branchDevs(allDevs, new DevListBranchStrategy());
            Collections.sort(branchedDevs, DevListHelper.getHelper().getDevComparator());
            // Each device may expose several UI interfaces; one row is added per interface that is
            // itself a BaseDev.
            for (BaseDev dev : branchedDevs) {
                //获取设备及其uiInterface,各自填充显示
                List<DevUiInterface> uis = dev.getDevUIInterface();
                for (DevUiInterface ui : uis) {
                    if (ui instanceof BaseDev) {
                        BaseDev uiDev = (BaseDev) ui;
                        DevListData devData = createSingleDevData(uiDev);
                        if (devData != null) {
                            devDatas.add(devData);
                        }
                    }
                }

                // A branch adds the SNs of its members, not its own; e.g. a branch of 3 devices
                // plus 2 single devices gives a count of 5.
                if (dev instanceof BranchDev) {
                    List<BaseDev> devs = ((BranchDev) dev).getDevList();
                    if (!SysUtils.Arrays.isEmpty(devs)) {
                        for (BaseDev iDev : devs) {
                            devSnList.add(iDev.getSn());
                        }
                    }
                } else {
                    devSnList.add(dev.getSn());
                }
            }
        } else if (mDevType == 1) {
            // 已经绑定的设备
            List bindList = UiShareData.sApiFactory.getWifiDevs();
            NickNameHelper.getHelper().startCheckOrgName(this, bindList);
            Collections.sort(bindList, DevListHelper.getHelper().getWiFiComparator());

            // Unchecked cast of the raw list so each element can be used as a BaseDev.
            for (BaseDev dev : (List<BaseDev>) bindList) {
                List<DevUiInterface> uis = dev.getDevUIInterface();
                for (DevUiInterface ui : uis) {
                    if (ui instanceof BaseDev) {
                        BaseDev uiDev = (BaseDev) ui;
                        DevListData devData = createSingleDevData(uiDev);
                        if (devData != null) {
                            devDatas.add(devData);
                        }
                    }
                }
                devSnList.add(dev.getSn());
            }
        } else if (mDevType == 2) {
            List<WifiDev> wifiDevs = UiShareData.sApiFactory.getWifiDevs();
            if (!SysUtils.Arrays.isEmpty(wifiDevs)) {
                // 获取未绑定的关联设备
                addUnBoundDevsToList(devDatas, wifiDevs, true , false);

                for (BaseDev dev : wifiDevs) {
                    devSnList.add(dev.getSn());
                }
            }

            // 探测设备
            addProbeDevsToList(devSnList, devDatas, false);
        }

        return devSnList.size();
    }

    /**
     * 添加未绑定的设备，添加到未绑定设备列表
     * @param devDatas 设备列表
     * @param devs 需要操作的设备列表
     * @param fromMaster 从网关取
     * @param needBranch 是否分组处理
     */
    private void addUnBoundDevsToList(List<BaseHolderData> devDatas,
                                      List<? extends BaseDev> devs,
                                      boolean fromMaster, boolean needBranch) {
        // Null or empty input adds no rows.
        if (SysUtils.Arrays.isEmpty(devs)) {
            return;
        }

        // Local set despite the m prefix; it removes duplicate SNs only within this call.
        Set<Long> mBindDevSnList = new HashSet<>();
        List<BaseDev> unboundList = new ArrayList<>();
        // Gateway path: collects each gateway's slaves that are unbound or binding, keeping the
        // first slave seen for each SN across all gateways.
        if (fromMaster) {
            for (BaseDev dev : devs) {
                if (dev instanceof Master) {
                    // 网关下的所有未绑定的设备
                    List<Slave> slaves = ((Master) dev).getAllSlaves();
                    if (SysUtils.Arrays.isEmpty(slaves)) {
                        continue;
                    }

                    for (Slave slave : slaves) {
                        long sn = slave.getSn();
                        // The instanceof check guards the cast to BaseDev below.
                        if (slave instanceof BaseDev && !mBindDevSnList.contains(sn)
                                && (slave.isUnBound() || slave.isBinding())) {
                            unboundList.add((BaseDev) slave);
                            mBindDevSnList.add(sn);
                        }
                    }
                }
            }

        } else {
            // Direct path: every unbound or binding slave is collected once per SN and removed
            // from the caller's list.
            for (Iterator<? extends BaseDev> it = devs.iterator(); it.hasNext();) {
                BaseDev dev = it.next();

                // 过滤未绑定设备
                if (dev instanceof Slave) {
                    Slave slave = (Slave) dev;
                    if (slave.isUnBound() || slave.isBinding()) {
                        long sn = dev.getSn();
                        if (!mBindDevSnList.contains(sn)) {
                            unboundList.add(dev);
                            mBindDevSnList.add(sn);
                        }
                        // Removal happens even for a duplicate SN, so the caller's list ends with
                        // no unbound or binding slaves.
                        it.remove();
                    }
                }
            }
        }

        // 组合设备 分组处理
        if (needBranch) {
            // Grouping replaces sorting; the branched list is used in the order branchDevs
            // returns.
            unboundList = UiShareData.sApiFactory.branchDevs(unboundList, mDevListStrategy);
        } else {
            Collections.sort(unboundList, DevListHelper.getHelper().getDevComparator());
        }

        // 取出所有未绑定的设备UI
        for (BaseDev dev : unboundList) {
            // One row per UI interface that is a BaseDev, the same as the other row builders.
            List<DevUiInterface> uis = dev.getDevUIInterface();
            for (DevUiInterface ui : uis) {
                if (ui instanceof BaseDev) {
                    BaseDev uiDev = (BaseDev) ui;
                    DevListData unBoundData = createSingleDevData(uiDev);
                    if (unBoundData != null) {
                        devDatas.add(unBoundData);
                    }
                }
            }
        }
    }

    /**
     * 加入探测设备
     * @param devSnList 设备Sn列表
     * @param devDatas  数据列表
     * @param needBranch 是否分组处理
     */
    private void addProbeDevsToList(Set<Long> devSnList, List<BaseHolderData> devDatas, boolean needBranch) {
        // Null or empty probe lists add nothing and leave devSnList unchanged.
        List<ProbeDev> probeDevs = UiShareData.sApiFactory.getProbeDevs();
        if (probeDevs == null || probeDevs.isEmpty()) {
            return;
        }

        // Keeps probes whose SN is new and records it in the caller's set, which raises the
        // caller's count; e.g. set {1,2} and probe SNs 2,3,3 keep one probe with SN 3 and leave
        // {1,2,3}.
        List<BaseDev> probeDevList = new ArrayList<>(probeDevs.size());
        for (BaseDev dev : probeDevs) {
            long devSn = dev.getSn();
            if (!devSnList.contains(devSn)) {
                probeDevList.add(dev);
                devSnList.add(devSn);
            }
        }

        // Without grouping the probes stay in the order getProbeDevs returned, unsorted.
        if (needBranch) {
            probeDevList = UiShareData.sApiFactory.branchDevs(probeDevList, mDevListStrategy);
        }

        // Rows are built the same way as for bound devices, one per BaseDev UI interface.
        for (BaseDev dev : probeDevList) {
            List<DevUiInterface> uis = dev.getDevUIInterface();
            for (DevUiInterface ui : uis) {
                if (ui instanceof BaseDev) {
                    BaseDev uiDev = (BaseDev) ui;

                    DevListData probeData = createSingleDevData(uiDev);
                    if (probeData != null) {
                        devDatas.add(probeData);
                    }
                }
            }
        }
    }

    @Override
    public void onMenuItemClick(BaseSwipeHolder holder, int pos, int type, String values) {
        // Closes the swipe row with animation before acting on the chosen menu type.
        holder.close(true);
        BaseHolderData data = holder.getBindData();
        // Only rows whose extraObj is a BaseDev have swipe actions handled.
        if (data != null && data.extraObj instanceof BaseDev) {
            BaseDev dev = (BaseDev) data.extraObj;
            DevListHelper.getHelper().handleSwipeItem(this, dev, type);
        }
    }

    @Override
    protected void refreshBaseMustItems() {
        // After the base items, refreshes the tab title and the tab's red-dot badge.
        super.refreshBaseMustItems();

        String commName = null;
        if (mCmntyInterface != null) {
            commName = mCmntyInterface.getName();
        }
        // A null interface or blank name falls back to the default community name.
        if (SysUtils.Text.isEmpty(commName)) {
            commName = ThemeManager.getString(com.galmevo.lnkg.R.string.cmty_default_name);
        }

        // 设置导航红点
        CmpgMainTabFragment.setTabMainPageBadgeVisible(CmtyMenuUtils.hasNewJoinInfo());

        // 注册底部导航右侧标题，显示管家名称
        CmpgMainTabFragment.registerTabTitle(commName);
    }


    @Override
    protected void handleEmptyDatas(List<BaseHolderData> tempData) {
        // Header rows are added in a fixed order: banner, scene row (when set), radio selector;
        // they appear even with no devices.
        super.handleEmptyDatas(tempData);

        tempData.add(mBannerData);

        if (mDevScene != null) {
            tempData.add(mDevScene);
        }

        tempData.add(mDevRadio);
    }

    @Override
    protected int handleDatasInThread(List<BaseHolderData> tempData) {
        // Device rows are appended after the header rows, so the list always begins with the
        // header.
        handleEmptyDatas(tempData);

        // 检查紧急报警的设备
        List<BaseDev> devs = mUserInterface.getEmergencyWarningDevs();
        // 通知紧急报警设备
        TopAlarmHelper.getHelper().tryToCheckDev(devs);

        // The returned count is distinct device SNs from fetchAllDevice and excludes the header
        // rows.
        int devCount =  fetchAllDevice(tempData);

        return devCount;
    }

    @Override
    public void onKitEventReceived(int eventType, int syncData0, int syncData1) {
        // Every event is logged before the switch, including codes with no case.
        UiUtils.Dev.logKitEvent(this, eventType, syncData0, syncData1);

        // Many cases share one rule: if refreshInTime says the delay window is active or a swipe
        // row is moving, only mHasFilterEvent is set instead of refreshing now.
        switch (eventType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            // These codes refresh with refreshPageUi(), while 501 to 505, 510 and 512 use
            // refreshPageUi(true).
            case 20:{
                if (BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs) || mSwipeItemMoving) {
                    mHasFilterEvent = true;
                } else {
                    refreshPageUi();
                }
            }
            break;

            case 501:
            case 502:
            case 503:
            case 504:
            case 505: {
                if (BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs) || mSwipeItemMoving) {
                    mHasFilterEvent = true;
                } else {
                    refreshPageUi(true);
                }
            }
            break;

            // Uses a fixed 1000 ms window and, inside it, drops the event without setting
            // mHasFilterEvent.
            case 105:{
                if (!BsLogicUtils.IntervalTime.refreshInTime(1000L)) {
                    refreshPageUi();
                }
            }
            break;

            case 106:
                // The toast and refresh run after DELAY_UPGRADE_MS rather than at once.
                postDelay(new Runnable() {
                    @Override
                    public void run() {
                        showAlert(ThemeManager.getString(com.galmevo.sos.R.string.bsvw_config_dev_update_success));
                        refreshPageUi();
                    }
                }, DELAY_UPGRADE_MS);
                break;

            case 512:{
                if (BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs) || mSwipeItemMoving) {
                    mHasFilterEvent = true;
                } else {
                    refreshPageUi(true);
                }
            }
            break;

            // Ignores the time window; only a moving swipe row defers the refresh.
            case 201:{
                if (mSwipeItemMoving) {
                    mHasFilterEvent = true;
                } else {
                    refreshPageUi();
                }
            }
            break;

            case 1408:{
                // syncData0 is the device handle; a missing device means nothing is done.
                BaseDev dev = UiShareData.sApiFactory.getDev(syncData0);
                // 设备带有该属性位时，下发属性控制并提示
                if (dev != null && (dev.getDevAttr() & 0x400) != 0){
                    dev.ctrlDevAttr(this, 1024, 1);

                    AlertToast.showAlertCenter(this, ThemeManager.getString(com.galmevo.sos.R.string.bsvw_ir_not_match_tip));
                }
            }
            break;

            // -----------------------以下为联动事件-----------------------------
            case 701:
            case 702:
            case 703:
            case 704:
            case 705:
            case 706: {
                // Linkage events only refresh the scene row, not the whole list.
                mDevSceneData.notifyDataChanged();
            }
            break;

            case 554:{
                showAlertCenter(ThemeManager.getString(com.galmevo.lnkg.R.string.cmty_share_success));
            }
            break;

            case 553: {
                // syncData0 holds the community handle; a role toast is shown only when the member
                // info is found and is admin or normal member.
                CmntyInterface commInerface = ((CmntyApiFactory) (UiShareData.sApiFactory)).getCmntyInterfacebyHandle(syncData0);
                if (commInerface != null) {
                    ClibCmntyMember myInfo = commInerface.getMyMemberInfo();
                    String commName = commInerface.getName();
                    if (SysUtils.Text.isEmpty(commName)) {
                        commName = ThemeManager.getString(com.galmevo.lnkg.R.string.cmty_default_name);
                    }
                    String tipsStr = "";
                    if (myInfo != null && myInfo.isAdmin()) {
                        // getStringSafely builds the text with the community name, which falls
                        // back to the default name when blank.
                        tipsStr = getStringSafely(com.galmevo.lnkg.R.string.cmty_share_become_admin, commName);
                    } else if (myInfo != null && myInfo.isNormalMember()) {
                        tipsStr = getStringSafely(com.galmevo.lnkg.R.string.cmty_share_become_normal, commName);
                    }

                    if (!SysUtils.Text.isEmpty(tipsStr)) {
                        AlertToast.showAlertCenter(this, tipsStr);
                    }
                }
            }
            break;

            case 555: {
                // syncData1 carries the result code; unknown codes give an empty message and no
                // alert.
                String errMsg = parseSafeAddDevErrMsg(syncData1);
                if (!SysUtils.Text.isEmpty(errMsg)) {
                    showAlert(errMsg);
                }
            }
            break;

            case 550:
                // Only shows a wait-for-authorization toast; no refresh.
                showAlertCenter(getStringSafely(com.galmevo.lnkg.R.string.cmty_share_wait_auth));
                break;

            case 545: {
                // Looks for the community whose handle equals syncData0 and shows the toast for
                // the first match only.
                List<CmntyUiInfo> uiInfoList = ((CmntyApiFactory) (UiShareData.sApiFactory))
                        .getLnkgInterface().getCmntyList();
                if (!SysUtils.Arrays.isEmpty(uiInfoList)) {
                    for (CmntyUiInfo uiInfo : uiInfoList) {
                        if (uiInfo.getHandle() != syncData0) {
                            continue;
                        }

                        String commName = uiInfo.getName();
                        if (SysUtils.Text.isEmpty(commName)) {
                            commName = ThemeManager.getString(com.galmevo.lnkg.R.string.cmty_default_name);
                        }
                        showAlertCenter(ThemeManager.getString(com.galmevo.lnkg.R.string.cmty_share_auth_success, commName));
                        break;
                    }
                }
            }
            break;

            case 510: {
                // The success toast is always shown; only the list refresh is subject to the delay
                // window and swipe state.
                AlertToast.showAlertCenter(this, ThemeManager.getString(com.galmevo.lnkg.R.string.cmty_share_add_success));
                if (BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs) || mSwipeItemMoving) {
                    mHasFilterEvent = true;
                } else {
                    refreshPageUi(true);
                }
            }
            break;

            case 511: {
                // Any code other than -3 or -14 shows the generic add-failure toast.
                if (syncData1 == -3) {
                    // 说明已经存在
                    AlertToast.showAlertCenter(this, ThemeManager.getString(com.galmevo.lnkg.R.string.cmty_share_already));
                } else if (syncData1 == -14) {
                    // 连接服务器失败
                    AlertToast.showAlertCenter(this, ThemeManager.getString(com.galmevo.lnkg.R.string.cmty_share_nolink_server));
                } else {
                    AlertToast.showAlertCenter(this, ThemeManager.getString(com.galmevo.lnkg.R.string.cmty_share_add_fail));
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     *           0  -登录成功
     *           1  -家庭不存在
     *           2  -设备SN错误
     *           3  -设备已添加到系统中（当前用户）
     *           4  -设备已存在（已被其他人/用户创建登录）
     *           5  -已经存在用户
     * @param syncData1 结果码
     */
    private String parseSafeAddDevErrMsg(int syncData1) {
        // Code 0 yields a success message despite the method name; codes outside 0 to 5 return the
        // empty string, which callers skip.
        String errMsg = "";
        switch (syncData1) {
            case 0: // 表示登录成功
                errMsg = ThemeManager.getString(com.galmevo.sos.R.string.bsvw_add_dev_login_success);
                break;
            case 1:
                errMsg = ThemeManager.getString(com.galmevo.lnkg.R.string.cmty_scan_add_err_home);
                break;

            case 2:
                errMsg = ThemeManager.getString(com.galmevo.lnkg.R.string.cmty_scan_add_err_sn);
                break;

            case 3:
                errMsg = ThemeManager.getString(com.galmevo.lnkg.R.string.cmty_scan_add_err_system);
                break;

            case 4:
                errMsg = ThemeManager.getString(com.galmevo.lnkg.R.string.cmty_scan_add_err_exist);
                break;

            case 5:
                errMsg = ThemeManager.getString(com.galmevo.lnkg.R.string.cmty_scan_add_err_user);
                break;

            default:
                break;
        }
        return errMsg;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result with a non-null intent is read; any other result is ignored
        // after the base call.
        if (Activity.RESULT_OK == resultCode && data != null) {
            switch (requestCode)
            {
                case REQUEST_CODE_SCAN_QR:
                {
                    // 扫描二维码返回
                    String rs = data.getStringExtra("RESULT");

                    // 判断扫码类型
                    PrivProvider.ScanQrType type = UiShareData.sPrivProvider.getParseScanQrType(rs);
                    // Each recognised type goes to its own flow; any other type opens the
                    // scan-failed page.
                    switch (type) {
                        case SHARE_COMMUNITY: {// 分享该管家
                            scanShareCommunity(rs);

                        }
                        break;

                        case JOIN_COMMUNITY: {// 加入其他管家
                            scanJoinCommunity(rs);
                        }
                        break;

                        case ADD_NORMAL_DEV: { // 普通设备的sn码
                            //扫描具体普通设备的sn去添加设备
                            CmpgScanQrTipsFragment.showThisPage(getContext(), mHandle, rs);
                        }
                        break;

                        case ADD_4G_GW_DEV: {
                            // This path reads the scanned text as a decimal number for the device
                            // SN.
                            long sn = Long.valueOf(rs);
                            int errCode = CmntyUserInfo.jniScanSafeAddDev(
                                    mCmntyInterface.getHandle(), mCmntyInterface.getId(), sn);

                            // The raw native result is mapped by KitRs.clibRsMap, where 0 means
                            // success; any other value shows the common failure toast.
                            if (KitRs.clibRsMap(errCode) == 0) {
                                // 成功
                                AlertToast.showAlert(this, ThemeManager.getString(com.galmevo.lnkg.R.string.cmty_scan_add_dev_by_server));
                            } else {
                                AlertToast.showAlert(ThemeManager.getString(com.galmevo.sos.R.string.bsvw_comm_fail));
                            }
                        }
                        break;

                        case AUTU_LNKG_DEV: {
                            // 进入授权登录页面
                            CmtyAuthLoginFragment.showThisPage(getContext(), rs);
                        }
                        break;

                        default:{
                            // 无法识别的二维码
                            CmpgScanQrFailedFragment.showThisPage(this);
                        }
                        break;
                    }
                }
                break;
            }

        }
    }

    /**
     * 点击扫描分享的情况
     * @param jid 扫描结果
     */
    private void scanShareCommunity(String jid) {
        // Only joins when the current community is online; otherwise a failure toast is shown.
        if (mCmntyInterface.isOnline()) {
            String devName = SysUtils.Phone.getPhoneDesc();
            // Length is checked in bytes of the default charset but cut in characters; e.g. 20
            // ASCII chars become 16, while 6 Chinese chars (18 UTF-8 bytes) stay 6 chars.
            byte[] buff = devName.getBytes();
            if (buff.length >= 16) {
                devName = devName.substring(0, Math.min(16, devName.length()));
            }
            mCmntyInterface.joinAnotherCmnty(jid, devName);
        } else {
            AlertToast.showAlert(this, ThemeManager.getString(com.galmevo.lnkg.R.string.cmty_scan_share_community_fail));
        }
    }

    /**
     * 点击扫描加入的情况
     * @param jid 扫描结果
     */
    private void scanJoinCommunity(String jid) {
        if (mCmntyInterface.isOnline()) {
            // 不使用昵称
            String devName = "";

            // Joins with an empty device name, unlike scanShareCommunity which sends the phone
            // description.
            mCmntyInterface.joinAnotherCmnty(jid, devName);
        } else {
            AlertToast.showAlert(this, ThemeManager.getString(
                    com.galmevo.lnkg.R.string.cmty_scan_join_community_fail));
        }
    }

    @Override
    public boolean handleLocalMessage(@NonNull Message msg) {
        // A community switch message forces a full refresh and is consumed; all other messages go
        // to the base class.
        if (CommunityModule.LOCAL_MSG_MENU_COMMUNITY_CHANGE.equals(msg.mAction)) {
            // 导航栏的切换
            refreshPageUi(true);
            return true;
        }

        return super.handleLocalMessage(msg);
    }

    /**
     * 单选框选中的监听回调
     */
    private CmtyDevRadioData.OnCheckListener mRadioCheckListener = new CmtyDevRadioData.OnCheckListener() {

        @Override
        public void onChecked(int type) {
            // Any open swipe row is closed first so it does not stay open across the mode switch.
            SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
            mDevType = type;

            // 设置列表需要回调范围变化事件
            mNeedCallUpdateRang = true;
            // 保存最后的类型
            ShareData.sAppConfigHelper.setDevListType(mDevType);

            // 查找缓存，有的话，先使用缓存数据
            if(mCacheItemDatas.indexOfKey(mDevType) >= 0){
                // updateListDatas caches a fresh copy of the same rows under this mode again.
                updateListDatas(mCacheItemDatas.get(mDevType), mNeedCallUpdateRang);
                Log.Fragment.w("force refresh ui and use cache items.");
            }
            // 刷新数据
            refreshPageUi();
        }
    };

    private IItemClickListener<BaseHolderData> mOnItemClickListener = new IItemClickListener<BaseHolderData>() {

        @Override
        public void onItemClick(View view, BaseHolderData data) {
            // Only rows backed by a BaseDev react; the boolean tells the helper whether the list
            // is in mode 0.
            if (data.extraObj instanceof BaseDev) {
                DevListHelper.getHelper().onClickItem(CustomDevListFragment.this,
                        (BaseDev) data.extraObj, mDevType == 0);
            }
        }
    };

    /**
     * 设备列表右侧文本按键事件
     */
    private IItemClickListener<DevListData> mRightTextClickListener = new IItemClickListener<DevListData>() {

        @Override
        public void onItemClick(View view, DevListData data) {
            // 跳转到固件升级界面
            if (data.extraObj instanceof BaseDev) {
                // Starts the upgrade flow for the row's device through the helper.
                DevListHelper.getHelper().onClickDevUpgrade(CustomDevListFragment.this, (BaseDev) data.extraObj);
            }
        }
    };

    /**
     * 设备列表右侧图标按键事件
     */
    private IItemClickListener<DevListData> mRightIconClickListener = new IItemClickListener<DevListData>() {

        @Override
        public void onItemClick(View view, DevListData data) {
            // The right icon behaves like tapping the row, using the listener set in
            // createSingleDevData.
            data.mItemClickListener.onItemClick(view, data);
        }
    };

    /**
     * 顶部轮播条的点击监听
     */
    private View.OnClickListener mBannerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

        }
    };


    /**
     * 直接编辑场景的按键事件
     */
    private View.OnClickListener mEditSceneListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 跳转场景管理页面
            SimpleActivity.startFragment(getContext(), CmtySceneManageFragment.class);
        }
    };

    /**
     * 场景回调监听
     */
    private IItemClickListener<BaseHolderData> mSceneItemListener = new IItemClickListener<BaseHolderData>() {

        @Override
        public void onItemClick(View view, BaseHolderData data) {
            // Non-scene rows are ignored.
            if (!(data instanceof CmtySceneItemData)) {
                return;
            }

            CmtySceneItemData sceneItemData = (CmtySceneItemData) data;
            // Checks run in order: a pad item only shows a tip, a bound item executes its rule,
            // any other item opens the scene editor.
            if (sceneItemData.isPadItem) {
                showAlert(ThemeManager.getString(R.string.cmty_no_community_info_tips));

            }else if (sceneItemData.isBound) {
                // The linkage interface is fetched again here; a null value stops before
                // analytics, sound or execution.
                LnkgCmntyInterface lnkgCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
                if (lnkgCmntyInterface == null){
                    return;
                }

                UserAnalysisAgent.Click.sceneExec(getContext());
                //执行场景的回调声音
                CommSoundHelper.getInstance().playSound(1);
                // A return of 0 from execLnkgRule is treated as success; any other value shows the
                // failure tip.
                if (lnkgCmntyInterface.execLnkgRule(sceneItemData.mRuleId) == 0) {
                    showAlert(ThemeManager.getString(R.string.cmty_scene_execute_success));
                } else {
                    showAlert(ThemeManager.getString(R.string.cmty_scene_execute_fail));
                }
            }else {
                //创建新场景
                UserAnalysisAgent.Click.sceneCreate(getContext());
                // Opens the editor with 0 and the item's raw index to create a scene.
                CmtySceneEditFragment.showThisPage(getContext(), 0, sceneItemData.mRawIndex);
            }
        }
    };


    /**
     * 获取顶部的图片资源
     * @param uuid 轮播序号
     * @return 图片资源id
     */
    private int getBannerImg(int uuid){
        // uuid 0 to 2 picks its matching image; any other value falls back to the first image.
        if(uuid == 0){
            // 轮播图片1
            return com.galmevo.oem.shqb.R.drawable.shqb_img_banner_1;
        }else if(uuid == 1){
            // 轮播图片2
            return com.galmevo.oem.shqb.R.drawable.shqb_img_banner_2;
        }else if(uuid == 2){
            // 轮播图片3
            return com.galmevo.oem.shqb.R.drawable.shqb_img_banner_3;
        }
        else {
            return com.galmevo.oem.shqb.R.drawable.shqb_img_banner_1;
        }
    }

}
