/*
 * Shows the community's device list: fixed header rows (status circle, an optional scene row, a
 * list-type selector) followed by device rows. The selected list type (0, 1 or 2) decides which
 * devices fetchAllDevice collects, and createSingleDevData turns each one into a row wired to this
 * page's click listeners. Each list passed to updateListDatas is cached per type, so switching
 * types can show old rows at once while the rebuild runs. While resumed, the page registers for
 * kit events and refreshes or shows toasts in onKitEventReceived. It also drives a low-power alarm
 * bar and routes QR scan results to add-device or join/share-community flows.
 */
package com.galmevo.community.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.galmevo.base.helper.NickNameHelper;
import com.galmevo.base.msg.Message;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.CommunityModule;
import com.galmevo.community.DevListBranchStrategy;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.api.CmntyUiInfo;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.data.ClibCmntyMember;
import com.galmevo.community.data.CmntyUserInfo;
import com.galmevo.community.ui.data.CmtyDevListCircleData;
import com.galmevo.community.ui.data.CmtyDevRadioData;
import com.galmevo.community.ui.gesture.CmtyLogicUiUtil;
import com.galmevo.community.ui.helper.DevListHelper;
import com.galmevo.community.ui.helper.TopAlarmHelper;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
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
 * 设备列表界面
 */
public class CmtyDevListFragment extends BaseSyncListFragment implements OnSwipeMenuItemClickListener, KitEventHandler {

    /**
     * onActivityResult only parses a scan result when it arrives with this request code, a
     * successful result code and a non-null Intent.
     */
    public static final int REQUEST_CODE_SCAN_QR = 255;
    /**
     * Delay in milliseconds before event 106 shows its success alert and refreshes the page.
     */
    private static final int DELAY_UPGRADE_MS = 1000;
    /** 默认场景数据, 不用场景可以不用创建 */
    private BaseHolderData mDevScene = null;
    // 设备列表类型切换选项
    private CmtyDevRadioData mDevRadio = null;
    // 圆环信息
    private CmtyDevListCircleData mDevCircle = null;
    /**
     * Selected list type. fetchAllDevice builds rows for 0 (all devices), 1 (Wi-Fi devices) and 2
     * (unbound or binding sub-devices plus probe devices); any other value gives no device rows.
     * It is read from app config in initField, rewritten by the radio listener, and also used in
     * createSingleDevData and the item click handler.
     */
    private int mDevType = 0;
    // 分支关系
    private BranchStrategy mDevListStrategy = new DevListBranchStrategy();
    // 缓存列表数据, (用于快速切页面使用), key: dev_type, value: 数据源集合
    private SparseArray<List<? extends BaseHolderData>> mCacheItemDatas = new SparseArray<>();

    /** 电量低提示 */
    private LinearLayout mLlAlarmContainer;
    /**
     * Alarm text, set from the low-power device's display name when the alarm listener reports an
     * alarm.
     */
    private TextView mTxtAlarmDesc;
    /**
     * Close icon on the alarm bar; a click only ignores the current alarm and does not navigate.
     */
    private ImageView mImgVDel;

    /**
     * Set in initDatas. Most handlers dereference it without a null check; only
     * refreshBaseMustItems guards it.
     */
    private CmntyInterface mCmntyInterface;
    /**
     * Set in initDatas and used without null checks in handleDatasInThread and the alarm-bar click
     * path.
     */
    private CmntyUserInterface mUserInterface;

    /** 单选条目状态改变监听 */
    private CmtyDevRadioData.OnCheckListener mRadioCheckListener = new CmtyDevRadioData.OnCheckListener() {
        // Runs when the user picks another list type in the selector row.
        @Override
        public void onChecked(int type) {
            // 关闭已打开的侧滑条目
            SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();

            // mDevType must change before updateListDatas runs, because that override stores its
            // copy under mDevType; the cached list is stored again under the same key. The type is
            // also saved to config, so initField restores it next time.
            mDevType = type;
            mNeedCallUpdateRang = true;
            ShareData.sAppConfigHelper.setDevListType(mDevType);
            // A cached list lets the new type show its rows immediately; refreshPageUi below still
            // rebuilds it, and that runs even when no cache exists yet.
            if (mCacheItemDatas.indexOfKey(mDevType) >= 0) {
                // 直接显示缓存数据，然后触发刷新
                updateListDatas(mCacheItemDatas.get(mDevType), mNeedCallUpdateRang);
                Log.Fragment.w("force refresh ui and use cache items.");
            }
            refreshPageUi();
        }
    };
    
    @Override
    protected void initField() {
        // 设置通用标题
        if (mShowTitle) {
            // The title is set only when the base class asks for a title bar; the tab title is
            // registered separately in refreshBaseMustItems.
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmty_def_community_name));
        }

        // 初始化设备列表单选控件
        mDevRadio = new CmtyDevRadioData();
        // initView later writes mSelectType on this object and handleEmptyDatas adds it as a row,
        // so it must be created here before those run.
        mDevRadio.mCheckedListener = mRadioCheckListener;

        // 读取默认显示的列表类型
        mDevType = ShareData.sAppConfigHelper.getDevListType();
    }

    @Override
    protected void setContent() {
        // This layout includes the alarm bar whose views initView looks up by id.
        setContentView(R.layout.fmwk_layout_list_fragment_alarm);
    }

    @Override
    protected void initView() {
        super.initView();

        // Low-power alarm bar views. The whole container and its close icon both send clicks to
        // baseViewOnClickListerCallBack.
        mLlAlarmContainer = (LinearLayout) findViewById(R.id.ll_alarm_container);
        mTxtAlarmDesc = (TextView) findViewById(R.id.txt_alarm_content);
        mImgVDel = (ImageView) findViewById(R.id.imgv_alarm_delete);
        setOnClickListener(mImgVDel, mLlAlarmContainer);

        // 配置RecycleView的属性
        setItemDecoration(new SimpleItemDecoration(getContext()));
        // The adapter must exist before the circle row is built below, because
        // CmtyDevListCircleData receives getAdapter().
        setAdapter(SimpleAdapterHelper.recyclerAdapter());
        setLayoutManager(new FixLinearLayoutManager(getContext()));


        // 初始化设备列表类型（圆环上方的单选组合框）
        mDevRadio.mSelectType = mDevType;

        // 设备列表圆环信息条目
        mDevCircle = new CmtyDevListCircleData(this, getAdapter());

        // 设置电量预警处理
        TopAlarmHelper.getHelper().setAlarmChangeListener(new TopAlarmHelper.OnTopAlarmChangeListener() {
            // Called by TopAlarmHelper whenever the alarm state changes.
            @Override
            public void onAlarmChanged(@Nullable BaseDev dev, boolean hasAlarm) {
                // The bar is shown only when an alarm exists and a device is given. The device is
                // stored as the container's tag so a later click knows which device to open.
                if (hasAlarm && dev != null) {
                    mLlAlarmContainer.setVisibility(View.VISIBLE);
                    mTxtAlarmDesc.setText(ThemeManager.getString(R.string.cmty_low_power_tip_format, UiUtils.Dev.getDevShowName(dev)));
                    mLlAlarmContainer.setTag(dev);
                } else {
                    mLlAlarmContainer.setVisibility(View.GONE);
                }
            }
        });

        // getSceneData returns null unless a subclass overrides it, and handleEmptyDatas then
        // leaves out the scene row.
        mDevScene = getSceneData();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // Both branches mark the current alarm as ignored first; only a click on the bar itself
        // goes on to navigate.
        if (mImgVDel == v) {
            TopAlarmHelper.getHelper().setAlarmIgnore();
        } else if (mLlAlarmContainer == v) {
            TopAlarmHelper.getHelper().setAlarmIgnore();
            // With several low-power devices a dedicated list page opens. Otherwise the single
            // device stored in the tag is used, and nothing more happens if the tag is not a
            // BaseDev.
            if (TopAlarmHelper.getHelper().hasExistMulDevs()) {
                // 电量低的设备超过一个
                CmtyTopAlarmDevFragment.showThisPage(this);
            } else {
                Object tag = mLlAlarmContainer.getTag();
                if (tag instanceof BaseDev) {
                    BaseDev dev = (BaseDev) tag;
                    // 电量低的设备归属小区与当前不一致
                    int devCmntyHdl = mUserInterface.getCmntyHandleByDev(dev.getHandle());
                    // If the device's community handle differs from the one this page shows, the
                    // user is asked to switch communities instead of entering a control page for
                    // another community's device.
                    if (mCmntyInterface.getHandle() != devCmntyHdl) {
                        TopAlarmHelper.getHelper().showChangeCommunityDialog(this, dev, false);
                    } else {
                        // 进入设备控制界面
                        dev.gotoControlPage(this, true);
                    }
                }
            }
        }
    }

    @Override
    protected boolean initDatas() {
        // The interfaces are set only when the global factory is a CmntyApiFactory. The method
        // returns false if that is not so or if either getter returns null.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            mCmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
            mUserInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
        }

        return mCmntyInterface != null && mUserInterface != null;
    }

    @Override
    public void onCompatResume() {
        // The circle is marked visible before super.onCompatResume, which is followed by the UI
        // update, so the first rebuild already shows it.
        mDevCircle.mVisible = true;
        CmtyLogicUiUtil.getInstance().onMainPageResume(this);
        // 先调用 CmtyLogicUiUtil.onMainPageResume 再更新UI
        super.onCompatResume();
        // 注册事件监听
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
        // Registrations cover the ids handled in onKitEventReceived: 1–5 and 20 fall in 0..99, 105
        // and 106 in 100..199 and also as single ids, 201 in 200..299, and 501–555 in 500..699.
        // 1408 is registered alone. All of them are removed in onCompatPause.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 200, 299);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 100, 199);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 1408);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 106);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 105);
        // Tells the alarm helper the page is in front; onCompatPause sets this back to false.
        TopAlarmHelper.getHelper().setPageVisible(true);
    }

    @Override
    public void onCompatPause() {
        // After unregistering, the circle is hidden and its row is notified, so it does not stay
        // drawn while the page is paused.
        super.onCompatPause();

        // 取消事件监听
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        
        // 隐藏圆环信息
        mDevCircle.mVisible = false;
        mDevCircle.notifyDataChanged();
        TopAlarmHelper.getHelper().setPageVisible(false);
    }

    @Override
    protected void updateListDatas(List<? extends BaseHolderData> datas, boolean updateInRangeDev) {
        // A new ArrayList is cached so later changes to the caller's list do not change the cache;
        // the item objects are shared. A null list leaves the previous cache for that type in
        // place.
        super.updateListDatas(datas, updateInRangeDev);
        if (datas != null) {
            // 缓存列表数据
            mCacheItemDatas.put(mDevType, new ArrayList<> (datas));
        }
    }

    /**
     * Builds one row. DevListHelper fills the common fields, then this page's three listeners are
     * attached and the label flag is taken from the community. On list type 1 a Master gets an
     * online/total description and main-color icon and title. Any BranchDev gets the main title
     * color, and its label is hidden even when hasLabel is true.
     */
    private DevListData createSingleDevData(@NonNull BaseDev dev) {
        DevListData data = DevListHelper.getHelper().createNormalDevData(getContext(), dev, this);
        data.mItemClickListener = mOnItemClickListener;
        data.rightTextClickListener = mRightTextClickListener;
        data.rightIconClickListener = mRightIconClickListener;
        data.showLabel = mCmntyInterface.hasLabel(dev);

        // 网关列表中网关的特殊处理
        if (mDevType == 1 && dev instanceof Master) {
            data.desc = buildGwMasterDesc((Master) dev);
            data.iconColor = R.color.comm_main;
            data.titleColor = R.color.comm_main;
        }

        if (dev instanceof BranchDev) {
            data.titleColor = R.color.comm_main; // 带分支的创建一个自定义title风格
            data.showLabel = false;
        }
        return data;
    }

    /**
     * Counts only slaves that are not unbound, and the online ones among them. Example: 3 slaves,
     * 1 unbound, and 1 of the other 2 online gives onlineNums 1 and totalNums 2 in the format
     * string. No slaves gives 0 and 0.
     */
    private String buildGwMasterDesc(Master gw) {
        int onlineNums = 0;
        int totalNums = 0;
        List<Slave> subDevs = gw.getAllSlaves();
        if (!SysUtils.Arrays.isEmpty(subDevs)) {
            for (Slave subDev : subDevs) {
                if (!subDev.isUnBound()) {
                    ++totalNums;
                    if (subDev.isOnline()) {
                        ++onlineNums;
                    }
                }
            }
        }
        return SysUtils.Text.format(ThemeManager.getString(R.string.bsvw_branch_online_desc), onlineNums, totalNums);
    }

    /**
     * Appends device rows to devDatas and returns the number of distinct serial numbers covered,
     * not the number of rows. A device adds one row for each of its getDevUIInterface entries that
     * is a BaseDev, so row count and returned count can differ.
     */
    private int fetchAllDevice(List<BaseHolderData> devDatas) {
        Set<Long> totalDevSns = new HashSet<>();
        // Type 0 removes unbound or binding slaves from the list getDevs returned, so that list
        // must be modifiable. The rest are branched with a new DevListBranchStrategy and sorted.
        if (mDevType == 0) {
            List<BaseDev> allDevs = UiShareData.sApiFactory.getDevs();
            Iterator<BaseDev> iterOfAll = allDevs.iterator();
            while (iterOfAll.hasNext()) {
                BaseDev dev = iterOfAll.next();
                // 过滤掉未绑定或绑定中的子设备
                if (dev instanceof Slave) {
                    Slave slave = (Slave) dev;
                    if (slave.isUnBound() || slave.isBinding()) {
                        iterOfAll.remove();
                    }
                }
            }
            NickNameHelper.getHelper().startCheckOrgName(this, allDevs);
            // 所有设备分支处理
            allDevs = UiShareData.sApiFactory.branchDevs(allDevs, new DevListBranchStrategy());
            Collections.sort(allDevs, DevListHelper.getHelper().getDevComparator());
            for (BaseDev dev : allDevs) {
                for (DevUiInterface devUIInterface : dev.getDevUIInterface()) {
                    if (!(devUIInterface instanceof BaseDev)) {
                        continue;
                    }
                    DevListData devData = createSingleDevData((BaseDev) devUIInterface);
                    if (devData != null) {
                        devDatas.add(devData);
                    }
                }
                // A branch counts each of its sub-devices' serials instead of its own. Example:
                // plain device sn 1 plus a branch holding sn 2 and 3 gives {1, 2, 3} and a return
                // of 3. Repeated serials count once.
                if (dev instanceof BranchDev) {
                    List<BaseDev> subDevs = ((BranchDev) dev).getDevList();
                    if (!SysUtils.Arrays.isEmpty(subDevs)) {
                        for (BaseDev subDev : subDevs) {
                            totalDevSns.add(subDev.getSn());
                        }
                    }
                } else {
                    totalDevSns.add(dev.getSn());
                }
            }
        } else if (mDevType == 1) {
            // Type 1 sorts the Wi-Fi devices with the Wi-Fi comparator, does not branch them, and
            // counts each by its own serial.
            List<WifiDev> wifiDevs = UiShareData.sApiFactory.getWifiDevs();
            NickNameHelper.getHelper().startCheckOrgName(this, wifiDevs);
            Collections.sort(wifiDevs, DevListHelper.getHelper().getWiFiComparator());
            for (BaseDev dev : wifiDevs) {
                for (DevUiInterface devUIInterface : dev.getDevUIInterface()) {
                    if (!(devUIInterface instanceof BaseDev)) {
                        continue;
                    }
                    DevListData devData = createSingleDevData((BaseDev) devUIInterface);
                    if (devData != null) {
                        devDatas.add(devData);
                    }
                }
                totalDevSns.add(dev.getSn());
            }
        } else if (mDevType == 2) {
            // Type 2 collects unbound or binding slaves from the Wi-Fi gateways' own slave lists,
            // so wifiDevs is not modified. It counts the gateways' serials rather than the slaves'
            // serials. Those serials also keep probe devices with the same serial out of the list
            // below.
            List<WifiDev> wifiDevs = UiShareData.sApiFactory.getWifiDevs();
            if (!SysUtils.Arrays.isEmpty(wifiDevs)) {
                addUnBoundDevsToList(devDatas, wifiDevs, true, false);

                for (BaseDev dev : wifiDevs) {
                    totalDevSns.add(dev.getSn());
                }
            }

            addProbeDevsToList(totalDevSns, devDatas, false);
        }
        return totalDevSns.size();
    }

    /**
     * Appends rows for unbound or binding sub-devices, each serial at most once. A null or empty
     * list adds nothing.
     */
    private void addUnBoundDevsToList(List<BaseHolderData> totalDatas, @Nullable List<? extends BaseDev> gateways,
                                      boolean getSlaveBySelf, boolean branchDevs) {
        if (SysUtils.Arrays.isEmpty(gateways)) {
            return;
        }
        Set<Long> existSnSet = new HashSet<>();
        List<BaseDev> allUnBoundDevs = new ArrayList<>();

        // In this mode each Master's slave list is scanned, so a slave reported by two gateways is
        // added only once, from the first gateway reached.
        if (getSlaveBySelf) {
            // 先从网关中获取未绑定设备，然后合并后再分支
            for (BaseDev gwDev : gateways) {
                if (gwDev instanceof Master) {
                    List<Slave> allSlaveDevs = ((Master) gwDev).getAllSlaves();
                    if (SysUtils.Arrays.isEmpty(allSlaveDevs)) {
                        continue;
                    }
                    for (Slave slave : allSlaveDevs) {
                        long sn = slave.getSn();
                        if (!(slave instanceof BaseDev)) {
                            continue;
                        }
                        if (existSnSet.contains(sn)) {
                            continue;
                        } else if (slave.isUnBound() || slave.isBinding()) {
                            allUnBoundDevs.add((BaseDev) slave);
                            existSnSet.add(sn);
                        }
                    }
                }
            }
        } else {
            // 列表里本身就包含了绑定/未绑定的子设备
            Iterator<? extends BaseDev> iterGateways = gateways.iterator();
            while (iterGateways.hasNext()) {
                BaseDev gwDev = iterGateways.next();
                if (gwDev instanceof Slave) {
                    Slave slave = (Slave) gwDev;
                    if (slave.isUnBound() || slave.isBinding()) {
                        long sn = gwDev.getSn();
                        if (!existSnSet.contains(sn)) {
                            allUnBoundDevs.add(gwDev);
                            existSnSet.add(sn);
                        }
                        iterGateways.remove();
                    }
                }
            }
        }

        List<BaseDev> allDevs = allUnBoundDevs;
        // Branched results keep whatever order branchDevs returns; unbranched ones are sorted with
        // the general device comparator.
        if (branchDevs) {
            // 所有设备分支处理
            allDevs = UiShareData.sApiFactory.branchDevs(allDevs, mDevListStrategy);
        } else {
            // 不分支时，直接排序
            Collections.sort(allDevs, DevListHelper.getHelper().getDevComparator());
        }

        for (BaseDev dev : allDevs) {
            for (DevUiInterface devUIInterface : dev.getDevUIInterface()) {
                if (!(devUIInterface instanceof BaseDev)) {
                    continue;
                }
                DevListData devData = createSingleDevData((BaseDev) devUIInterface);
                if (devData != null) {
                    totalDatas.add(devData);
                }
            }
        }
    }

    /**
     * Appends probe devices whose serial is not yet in totalDevSns and adds their serials to it,
     * so the caller's count includes them. Example: set {10, 11} and probes with sn 11, 12, 12 add
     * a single row source for 12 and leave {10, 11, 12}. The only caller passes branch false, so
     * probes keep the order getProbeDevs returns.
     */
    private void addProbeDevsToList(Set<Long> totalDevSns, List<BaseHolderData> totalDatas, boolean branch) {
        // 获取所有存在的探测列表
        List<ProbeDev> probeDevs = UiShareData.sApiFactory.getProbeDevs();
        if (probeDevs == null || probeDevs.isEmpty()) {
            // 没有探测列表
            return;
        }

        List<BaseDev> tmpProbeDev = new ArrayList<>(probeDevs.size());
        for (BaseDev dev : probeDevs) {
            long sn = dev.getSn();
            if (!totalDevSns.contains(sn)) {
                // 控制设备列表中不存在此设备
                tmpProbeDev.add(dev);
                totalDevSns.add(sn);
            }
        }

        if (branch) {
            // 所有设备分支处理
            tmpProbeDev = UiShareData.sApiFactory.branchDevs(tmpProbeDev, mDevListStrategy);
        }

        for (BaseDev dev : tmpProbeDev) {
            for (DevUiInterface devUIInterface : dev.getDevUIInterface()) {
                if (!(devUIInterface instanceof BaseDev)) {
                    continue;
                }
                DevListData devData = createSingleDevData((BaseDev) devUIInterface);
                if (devData != null) {
                    totalDatas.add(devData);
                }
            }
        }
    }

    /**
     * 条目点击事件通知。
     */
    private IItemClickListener<BaseHolderData> mOnItemClickListener = new IItemClickListener<BaseHolderData>() {
        // Tells the helper whether the all-devices list (type 0) is showing.
        @Override
        public void onItemClick(View v, BaseHolderData data) {
            if (data.extraObj instanceof BaseDev) {
                BaseDev dev = (BaseDev) data.extraObj;
                DevListHelper.getHelper().onClickItem(CmtyDevListFragment.this, dev, mDevType == 0);
            }
        }
    };

    /**
     * 条目右侧区域文本点击事件通知。
     * 用于设备升级
     */
    private IItemClickListener<DevListData> mRightTextClickListener = new IItemClickListener<DevListData>() {
        // Only rows whose extraObj is a BaseDev start an upgrade; other rows do nothing.
        @Override
        public void onItemClick(View v, DevListData data) {
            if (data.extraObj instanceof BaseDev) {
                BaseDev dev = (BaseDev) data.extraObj;
                DevListHelper.getHelper().onClickDevUpgrade(CmtyDevListFragment.this, dev);
            }
        }
    };

    /**
     * 条目右侧区域图标点击事件通知。
     * 转交给条目点击事件处理
     */
    private IItemClickListener<DevListData> mRightIconClickListener = new IItemClickListener<DevListData>() {
        // createSingleDevData sets mItemClickListener to mOnItemClickListener, so a tap on the
        // right icon acts like a tap on the row.
        @Override
        public void onItemClick(View v, DevListData data) {
            data.mItemClickListener.onItemClick(v, data);
        }
    };

    @Override
    public void onMenuItemClick(BaseSwipeHolder swipeHolder, int position, int butPos, String buttonText) {
        // The swipe row always closes with animation first. Only rows bound to a BaseDev then pass
        // the button index on to DevListHelper.
        swipeHolder.close(true);
        BaseHolderData data = swipeHolder.getBindData();
        if (data != null && data.extraObj instanceof BaseDev) {
            BaseDev dev = (BaseDev) data.extraObj;
            DevListHelper.getHelper().handleSwipeItem(this, dev, butPos);
        }
    }

    @Override
    protected void refreshBaseMustItems() {
        // The tab title falls back to the default community name when there is no interface or its
        // name is empty. The tab badge follows whether new-member join information exists.
        super.refreshBaseMustItems();

        String title = ThemeManager.getString(R.string.cmty_default_name);
        if (mCmntyInterface != null) {
            String cmtyName = mCmntyInterface.getName();
            if (!SysUtils.Text.isEmpty(cmtyName)) {
                title = cmtyName;
            }
        }

        // 1.刷新新成员加入提示标记
        // 2.注册TAB标题
        CmpgMainTabFragment.setTabMainPageBadgeVisible(CmtyMenuUtils.hasNewJoinInfo());
        CmpgMainTabFragment.registerTabTitle(title);
    }

    /**
     * 添加列表头部固定条目
     */
    @Override
    protected void handleEmptyDatas(List<BaseHolderData> datas) {
        // Header order is circle, then the scene row if present, then the type selector.
        // handleDatasInThread calls this before adding device rows, so the headers always come
        // first.
        super.handleEmptyDatas(datas);
        // 1.圆环
        // 2.场景
        // 3.设备类型选择
        datas.add(mDevCircle);
        if (mDevScene != null) {
            datas.add(mDevScene);
        }
        datas.add(mDevRadio);
    }

    @Override
    protected int handleDatasInThread(List<BaseHolderData> pageDatas) {
        // Steps run in order: header rows, then the emergency-warning check, which may call the
        // alarm listener set in initView, then device rows. The result is fetchAllDevice's serial
        // count, so 3 headers plus 5 device rows might return 4.
        handleEmptyDatas(pageDatas);

        List<BaseDev> emergencyWarningDevs = mUserInterface.getEmergencyWarningDevs();
        TopAlarmHelper.getHelper().tryToCheckDev(emergencyWarningDevs);

        // 将所有设备加进聚合列表,并返回设备总个数(分支后)
        return fetchAllDevice(pageDatas);
    }


    @Override
    public void onKitEventReceived(int eventId, int handle, int errCode) {
        // Every received event is logged before it is dispatched.
        UiUtils.Dev.logKitEvent(this, eventId, handle, errCode);

        switch (eventId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 20:
                // 频繁的事件不立即刷新ui
                if (!BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs) && !mSwipeItemMoving) {
                    refreshPageUi();
                } else {
                    mHasFilterEvent = true;
                }
                break;

            case 201:
                // Only a moving swipe row holds this event back; there is no time-window check.
                if (!mSwipeItemMoving) {
                    refreshPageUi();
                } else {
                    mHasFilterEvent = true;
                }
                break;

            case 1408: {
                // 红外码检查错误时提示用户
                BaseDev dev = UiShareData.sApiFactory.getDev(handle);
                // 0x400 and 1024 are the same bit, so the bit tested here is the one passed to
                // ctrlDevAttr. A device without that bit, or an unknown handle, gives no toast.
                if (dev != null && (dev.getDevAttr() & 0x400) != 0) {
                    // 清除该属性标志
                    dev.ctrlDevAttr(this, 1024, 1);
                    AlertToast.showAlertCenter(this, ThemeManager.getString(R.string.bsvw_ir_not_match_tip));
                }
                break;
            }

            case 105:
                // Throttled by a fixed 1000 ms window. A throttled event is dropped without
                // setting mHasFilterEvent.
                if (!BsLogicUtils.IntervalTime.refreshInTime(1000L)) {
                    refreshPageUi();
                }
                break;
                
            case 106:
                // 延时提示并刷新
                postDelay(new Runnable() {
                    @Override
                    public void run() {
                        showAlert(ThemeManager.getString(R.string.bsvw_config_dev_update_success));
                        refreshPageUi();
                    }
                }, DELAY_UPGRADE_MS);
                break;

            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 512:
                // Same throttling as events 1–5, but refreshPageUi is called with true.
                if (!BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs) && !mSwipeItemMoving) {
                    refreshPageUi(true);
                } else {
                    mHasFilterEvent = true;
                }
                break;

            case 510:
                // 分享添加成功
                AlertToast.showAlertCenter(this, ThemeManager.getString(R.string.cmty_share_add_success));
                // The success toast is always shown; only the refresh is throttled.
                if (!BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs) && !mSwipeItemMoving) {
                    refreshPageUi(true);
                } else {
                    mHasFilterEvent = true;
                }
                break;

            case 511:
                // 已经存在该小区
                if (errCode == -3) {
                    AlertToast.showAlertCenter(this, ThemeManager.getString(R.string.cmty_share_already));
                    break;
                }
                // 未连接到服务器
                if (errCode == -14) {
                    AlertToast.showAlertCenter(this, ThemeManager.getString(R.string.cmty_share_nolink_server));
                    break;
                }
                AlertToast.showAlertCenter(this, ThemeManager.getString(R.string.cmty_share_add_fail));
                break;

            case 545: {
                // 分享授权成功，提示对应的小区名称
                List<CmntyUiInfo> cmntyList = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface().getCmntyList();
                if (!SysUtils.Arrays.isEmpty(cmntyList)) {
                    for (CmntyUiInfo info : cmntyList) {
                        if (info.getHandle() == handle) {
                            String cmtyName = info.getName();
                            if (SysUtils.Text.isEmpty(cmtyName)) {
                                cmtyName = ThemeManager.getString(R.string.cmty_default_name);
                            }
                            showAlertCenter(ThemeManager.getString(R.string.cmty_share_auth_success, cmtyName));
                            break;
                        }
                    }
                }
                break;
            }

            case 550:
                showAlertCenter(getStringSafely(R.string.cmty_share_wait_auth));
                break;

            case 553: {
                // The community is looked up by the event's handle rather than by the one this
                // page shows; an unknown handle shows nothing.
                CmntyInterface cmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterfacebyHandle(handle);
                if (cmntyInterface != null) {
                    ClibCmntyMember memberInfo = cmntyInterface.getMyMemberInfo();
                    String cmtyName = cmntyInterface.getName();
                    String alertText = "";

                    if (SysUtils.Text.isEmpty(cmtyName)) {
                        cmtyName = ThemeManager.getString(R.string.cmty_default_name);
                    }
                    // A member who is neither admin nor normal member leaves alertText empty, so no
                    // toast is shown.
                    if (memberInfo != null && memberInfo.isAdmin()) {
                        // 设置成了管理员
                        alertText = getStringSafely(R.string.cmty_share_become_admin, cmtyName);
                    } else if (memberInfo != null && memberInfo.isNormalMember()) {
                        // 普通成员用户
                        alertText = getStringSafely(R.string.cmty_share_become_normal, cmtyName);
                    }
                    if (!SysUtils.Text.isEmpty(alertText)) {
                        AlertToast.showAlertCenter(this, alertText);
                    }
                }
                break;
            }

            case 554:
                showAlertCenter(ThemeManager.getString(R.string.cmty_share_success));
                break;

            case 555: {
                // 扫码添加子设备的结果
                final String msg = parseSafeAddDevErrMsg(errCode);
                if (!SysUtils.Text.isEmpty(msg)) {
                    showAlert(msg);
                }
                break;
            }

            default:
                break;
        }
    }
    
    /**
     * Maps result codes 0–5 to messages, where 0 is the success text. Any other code returns an
     * empty string.
     */
    private String parseSafeAddDevErrMsg(int errCode) {
        String msg = "";
        switch (errCode) {
            case 0:
                msg = ThemeManager.getString(R.string.bsvw_add_dev_login_success);
                break;
            case 1:
                msg = ThemeManager.getString(R.string.cmty_scan_add_err_home);
                break;
            case 2:
                msg = ThemeManager.getString(R.string.cmty_scan_add_err_sn);
                break;
            case 3:
                msg = ThemeManager.getString(R.string.cmty_scan_add_err_system);
                break;
            case 4:
                msg = ThemeManager.getString(R.string.cmty_scan_add_err_exist);
                break;
            case 5:
                msg = ThemeManager.getString(R.string.cmty_scan_add_err_user);
                break;
            default:
                break;
        }
        return msg;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 返回成功，且结果是二维码，进行解析
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == REQUEST_CODE_SCAN_QR) {
            // "扫码成功"
            final String result = data.getStringExtra("RESULT");
            PrivProvider.ScanQrType scanType = UiShareData.sPrivProvider.getParseScanQrType(result);
            switch (scanType) {
                // Here the whole result must be a decimal long for Long.valueOf. The serial goes
                // to the current community, and KitRs.clibRsMap mapping the result to 0 counts as
                // accepted.
                case ADD_4G_GW_DEV: {
                    // 非配网方式添加网关子设备
                    long devSn = Long.valueOf(result);
                    // 将扫到内容发送至小区去添加子设备
                    int errCode = CmntyUserInfo.jniScanSafeAddDev(mCmntyInterface.getHandle(), mCmntyInterface.getId(), devSn);
                    if (KitRs.clibRsMap(errCode) == 0) {
                        AlertToast.showAlert(this, ThemeManager.getString(R.string.cmty_scan_add_dev_by_server));
                    } else {
                        // 扫描添加设备失败
                        AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                    }
                    break;
                }
                case JOIN_COMMUNITY: {
                    // 加入小区
                    scanJoinCommunity(result);
                    break;
                }
                case SHARE_COMMUNITY: {
                    // 分享小区
                    scanShareCommunity(result);
                    break;
                }
                case AUTU_LNKG_DEV: {
                    // 获取授权码, 跳转界面
                    CmtyAuthLoginFragment.showThisPage(getContext(), result);
                    break;
                }
                case ADD_NORMAL_DEV: {
                    // 添加普通设备
                    CmpgScanQrTipsFragment.showThisPage(getContext(), mHandle, result);
                    break;
                }
                // Any scan type not listed opens the scan-failed page.
                default: {
                    // "扫码失败"
                    CmpgScanQrFailedFragment.showThisPage(this);
                    break;
                }
            }
        }
    }

    private void scanShareCommunity(String result) {

        // Sharing needs the community to be online; when offline only a failure toast is shown.
        if (mCmntyInterface.isOnline()) {
            // 该功能有网络才可以，因此在线才能调用
            String phoneDesc = SysUtils.Phone.getPhoneDesc();
            // Trims phoneDesc until its default-charset encoding (UTF-8 on Android) is at most 16
            // bytes. Example: 10 characters of 3 bytes each is 30 bytes; end starts at 10 and
            // drops to 5, giving 15 bytes. A description of exactly 16 bytes enters the branch but
            // is kept whole.
            if (phoneDesc.getBytes().length >= 16) {
                // 按字节截断到最多 16 字节
                int end = Math.min(16, phoneDesc.length());
                while (end > 0 && phoneDesc.substring(0, end).getBytes().length > 16) {
                    end--;
                }
                phoneDesc = phoneDesc.substring(0, end);
            }
            
            mCmntyInterface.joinAnotherCmnty(result, phoneDesc);
        } else {
            // "扫码分享小区"
            AlertToast.showAlert(this, ThemeManager.getString(R.string.cmty_scan_share_community_fail));
        }
    }

    private void scanJoinCommunity(String result) {
        // Joining sends an empty description, unlike sharing, which sends the trimmed phone
        // description.
        if (mCmntyInterface.isOnline()) {
            mCmntyInterface.joinAnotherCmnty(result, "");
        } else {
            // "扫码加入小区"
            AlertToast.showAlert(this, ThemeManager.getString(R.string.cmty_scan_join_community_fail));
        }
    }

    @Override
    public boolean handleLocalMessage(@NonNull Message msg) {
        // A community change rebuilds the page with refreshPageUi(true) and marks the message as
        // handled; other messages go to the base class.
        if (CommunityModule.LOCAL_MSG_MENU_COMMUNITY_CHANGE.equals(msg.mAction)) {
            refreshPageUi(true);
            return true;
        }
        return super.handleLocalMessage(msg);
    }

    /** 获取场景控制入口条目, 默认没有场景 */
    @Nullable
    protected BaseHolderData getSceneData() {
        return null;
    }

}
