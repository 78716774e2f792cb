/*
 * Shows a home server's live status as a two-column grid. The list holds a full-width panel with
 * disk usage and two port lines, one item per network port, then four info rows per disk,
 * interleaved two disks at a time. While the page is resumed, a handler re-queries the device
 * every five seconds, and kit events of type 12 re-read mStateInfo and rebuild the list through
 * refreshUi. Each pass rebuilds the item list in a fixed order but reuses the panel and port
 * holder objects. A guide image is shown once, controlled by a shared preference flag.
 */
package com.galmevo.homeserver.ui;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.PopMenuHelper;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.homeserver.R;
import com.galmevo.homeserver.dev.HomeServerDev;
import com.galmevo.homeserver.ui.holder.NetPortItemHolder;
import com.galmevo.homeserver.ui.holder.NormalInfoHolder;
import com.galmevo.homeserver.ui.holder.PanelHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDiskInfo;
import com.galmevo.wukit.data.ClibDevDiskItem;
import com.galmevo.wukit.data.ClibDevEthInfo;
import com.galmevo.wukit.data.ClibDevEthItem;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.storage.ISharedPrf;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeServerFragment extends BaseListFragment implements KitEventHandler {
    /**
     * Same preference key that HomeServerModule.procCompatible writes. False or absent means the
     * guide has not been shown yet.
     */
    public static final String HSVR_SHOW_GUIDE = "is_homeserver_first";

    /**
     * Letters appended to the disk label. Their count caps how many disks are listed, so disks
     * beyond the eighth are not shown.
     */
    private final String[] WORDS = {"A", "B", "C", "D", "E", "F", "G", "H"};
    private BaseRecyclerAdapter mAdapter;
    // 刷新间隔
    private final int mRefreshSpace = 5000;

    private DevStateInfo mStateInfo;
    private HomeServerDev mHomeServerDev;
    private List<BaseHolderData> datas = new ArrayList<>();

    private List<NetPortItemHolder.NetPortItemHolderData> mPortData = new ArrayList<>();
    private List<NormalInfoHolder.NormalInfoHolderData> mNormalData = new ArrayList<>();
    private Handler mRefreshHandler = new Handler();
    private PopMenuHelper mMenuHelper;
    private PanelHolder.PanelHolderData mPanelHolderData;

    /**
     * Only re-queries the device and reschedules itself. The list is rebuilt when the state event
     * arrives or refreshPageUi runs, not here.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            initDatas();
            mRefreshHandler.postDelayed(this, mRefreshSpace);
        }
    };

    private static final int GRID_SPAN_ITEM = 2;
    /**
     * Number of placeholder ports shown when the device reports no port array.
     */
    private static final int MIN_ETH_NUM = 2;
    private static final float mHeightPercentScale = 0.74f;
    private ISharedPrf mSharedPrf;

    /** 0 - 1024 字节 */
    private static final float KB_BOUNDARY = 1024;
    /** 1024 * 1024 字节 */
    private static final float MB_BOUNDARY = 1024 * 1024;
    /** 小数点位数 */
    private static final int DECIMAL = 2;

    private static final String SPEED_B = " B/s";
    private static final String SPEED_KB = " Kb/s";
    private static final String SPEED_MB = " Mb/s";

    public static void showThisPage(Context context, int handle) {
        SimpleActivity.startFragment(context, HomeServerFragment.class, handle);
    }

    @Override
    protected void initField() {
        mSharedPrf = StoreManager.getInstance().getDefaultSharedPrfInterface();
    }

    @Override
    protected boolean initDatas() {
        // The device is resolved once and cached. A non-HomeServerDev leaves it null, and the
        // false return reports the data as unavailable.
        if (mHomeServerDev == null) {
            BaseDev dev = getBaseDev();
            if (dev instanceof HomeServerDev) {
                mHomeServerDev = (HomeServerDev) dev;
            }
        }
        if (mHomeServerDev != null) {
            // Each call asks the device for fresh state; the result is read later through
            // getStateInfo.
            mHomeServerDev.queryStateInfo();
        }
        return mHomeServerDev != null;
    }

    @Override
    protected void initView() {
        super.initView();
        mAdapter = SimpleAdapterHelper.recyclerAdapter();
        setAdapter(mAdapter);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), GRID_SPAN_ITEM);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // Span sizes are looked up per item through the adapter, with GRID_SPAN_ITEM as the column
        // count.
        layoutManager.setSpanSizeLookup(new SimpleGridSpan(mAdapter, GRID_SPAN_ITEM));
        setLayoutManager(layoutManager);

        // 添加 item divider
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext(), 0.5f);
        decoration.setVerticalPadding(getResources().getDimensionPixelSize(R.dimen.hsvr_normal_item_padding));
        setItemDecoration(decoration);

        // 设置背景色
        mRecyclerView.setBackgroundColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_main_theme_bg, ThemeManager.getColor(R.color.comm_main)));

        initMoreMenu();
    }

    private void initMoreMenu() {
        // 创建菜单对象
        mMenuHelper = PopMenuHelper.buildInstance(this);
        mMenuHelper.addMenuItem(PopMenuHelper.MenuType.WIFI_REBOOT);
        // mHomeServerDev must already be resolved when initView runs, since it is dereferenced
        // here. The help entry is added only when a FAQ URL exists; reboot and detail info are
        // always added.
        if (mHomeServerDev.getFaqUrl() != null)
            mMenuHelper.addMenuItem(PopMenuHelper.MenuType.HELP);
        mMenuHelper.addMenuItem(PopMenuHelper.MenuType.DETAIL_INFO);
        // 将【更多】菜单加入控制区
        mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuHelper.show(v);
            }
        });
    }

    @Override
    protected void refreshPageUi(boolean isDataValid) {
        if (isDataValid && mHomeServerDev != null) {
            // State is read only when the data is valid and the device is known; otherwise the
            // previous mStateInfo stays.
            mStateInfo = mHomeServerDev.getStateInfo();
            // 显示指导图
            if (!mSharedPrf.take(HSVR_SHOW_GUIDE, Boolean.valueOf(false)) && PanelHolder.isWujia()) {
                showGuideImg();
                mSharedPrf.save(HSVR_SHOW_GUIDE, Boolean.valueOf(true));
            }
        }
        super.refreshPageUi(isDataValid);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        setTitle(UiUtils.Dev.getDevShowName(mHomeServerDev));
        // refreshUi returns early until mStateInfo holds both disk and port info, so at first only
        // the title may change.
        refreshUi();
    }

    @Override
    public void onCompatResume() {
        // Polling and event registration start here and are undone in onCompatPause, so no queries
        // run while the page is hidden.
        super.onCompatResume();
        // 启动定时获取
        startRefresh();

        // 注册回调
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 12);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 停止定时获取
        stopRefresh();
        // 取消回调
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /**
     * 刷新界面
     */
    private void refreshUi() {
        if (!isDataValid()) {
            return;
        }
        // The list is rebuilt from scratch in a fixed order: panel first, then ports, then disk
        // rows. The adapter then receives the whole list and a full data-set change.
        datas.clear();
        initOrRefreshPanelHolder();
        datas.add(mPanelHolderData);
        initOrRefreshNetPortHolder();
        datas.addAll(mPortData);
        initOrRefreshNormalHolderData();
        datas.addAll(mNormalData);
        mAdapter.updateData(datas);
        mAdapter.notifyDataSetChanged();
        checkDevOffline(mHomeServerDev);
    }

    private void initOrRefreshPanelHolder() {
        // Created once and reused; later passes only update its values. A span size of 2 matches
        // the full column count.
        if (mPanelHolderData == null) {
            mPanelHolderData = new PanelHolder.PanelHolderData();
            // 面板背景占2个item的span size
            mPanelHolderData.mItemSpanSize = GRID_SPAN_ITEM;
        }

        ClibDevDiskInfo diskInfo = mStateInfo.mDiskInfo;
        ClibDevEthInfo ethInfo = mStateInfo.mEthInfo;

        int percent = 0;
        // Rounds to nearest by adding 0.5 before truncation. For example, 2 used of 3 total gives
        // 66.67 + 0.5 = 67.17, shown as 67. A zero total keeps 0 and avoids dividing by zero.
        if (diskInfo.mTotalCapacity != 0) {
            percent = (int) (100.0f * diskInfo.mUsedCapacity / diskInfo.mTotalCapacity + 0.5f);
        }

        // Each of the two port lines is on only when isValidEthItem finds a valid entry with a
        // non-zero IP at that index.
        mPanelHolderData.setEthLine(0, isValidEthItem(ethInfo, 0));
        mPanelHolderData.setEthLine(1, isValidEthItem(ethInfo, 1));

        mPanelHolderData.mPercentValue = percent;
        mPanelHolderData.mLayoutHeight = getPanelHeight();
        mPanelHolderData.sn = mHomeServerDev.getSn();
        mPanelHolderData.fragment = this;
    }

    private void initOrRefreshNetPortHolder() {
        ClibDevEthItem[] ethItems = mStateInfo.mEthInfo.mItems;

        // A missing port array still yields MIN_ETH_NUM placeholders. Each is named from hsvr_eth
        // plus its index, with IP 0 and rate 0, so the two names end in 0 and 1.
        int ethCount = ethItems != null ? ethItems.length : MIN_ETH_NUM;
        String defName = getString(R.string.hsvr_eth);
        for (int i = 0; i < ethCount; i ++) {
            NetPortItemHolder.NetPortItemHolderData portData;
            // Holders are reused by index, so existing items are updated in place; new ones are
            // appended only when the port count grows.
            if (i < mPortData.size()) {
                portData = mPortData.get(i);
            } else {
                portData = new NetPortItemHolder.NetPortItemHolderData();
                mPortData.add(portData);
            }

            if (ethItems != null && i < ethItems.length) {
                ClibDevEthItem item = ethItems[i];
                String itemName = item.mName == null ? defName + i : item.mName;
                refreshNetPortHolderData(portData, itemName, item.mIp, item.mTxRate);
            } else {
                refreshNetPortHolderData(portData, defName + i, 0, 0);
            }
        }
        // When the count shrinks, the list is cut to its first ethCount entries; subList returns a
        // view backed by the old list.
        if (mPortData.size() > ethCount) {
            mPortData = mPortData.subList(0, ethCount);
        }
    }

    private void refreshNetPortHolderData(@NonNull NetPortItemHolder.NetPortItemHolderData portData, String name, int ipAddr, int txRate) {
        portData.mInterfaceName = name == null ? "" : name;
        portData.mIpAddr = SysUtils.Format.formatIpAddr(ipAddr);
        portData.mSpeed = getSpeedString(txRate);
        portData.mLayoutItemHeight = getEhtAdaptHeight();
    }

    private void initOrRefreshNormalHolderData() {
        mNormalData.clear();

        List<NormalInfoHolder.NormalInfoHolderData> templete = null;
        List<List<NormalInfoHolder.NormalInfoHolderData>> diskInfos = new ArrayList<>();
        ClibDevDiskItem[] disks = mStateInfo.mDiskInfo.mItems;

        String diskName = getString(R.string.hsvr_disk_name);
        if (disks != null) {
            for (int i = 0; i < disks.length && i < WORDS.length; i ++) {
                ClibDevDiskItem item = disks[i];
                diskInfos.add(buildOneDiskData(diskName + WORDS[i], item));
            }
        }

        // 对齐
        for (int i = 0; i < diskInfos.size(); i ++) {
            // isOdd holds for indices 0, 2, 4 and so on; that disk is held as the template, and
            // the next disk is interleaved with it row by row, giving A0, B0, A1, B1 and so on. A
            // lone last disk, such as C out of three, is appended unchanged. The lengths match
            // because every disk list has four rows.
            boolean isOdd = (i % GRID_SPAN_ITEM == 0);
            if (isOdd) {
                templete = diskInfos.get(i);
                if (i == diskInfos.size() - 1) {
                    mNormalData.addAll(templete);
                }
            } else {
                List<NormalInfoHolder.NormalInfoHolderData> even = diskInfos.get(i);
                for (int j = 0; j < even.size(); j ++) {
                    mNormalData.add(templete.get(j));
                    mNormalData.add(even.get(j));
                }
            }
        }
    }

    private List<NormalInfoHolder.NormalInfoHolderData> buildOneDiskData(String name, @NonNull ClibDevDiskItem item) {
        List<NormalInfoHolder.NormalInfoHolderData> list = new ArrayList<>();
        // Always four rows in this order; the pairing in initOrRefreshNormalHolderData relies on
        // every disk list having the same length.
        list.add(buildNormalHolderData(R.drawable.hsvr_ic_disk, name, item.mSerial));
        list.add(buildNormalHolderData(R.drawable.hsvr_ic_usage, getString(R.string.hsvr_usage), (item.mCapacity / 1024) + "G"));
        list.add(buildNormalHolderData(R.drawable.hsvr_ic_mode, getString(R.string.hsvr_mode), item.mModel));
        // 温度 - 处理显示
        list.add(buildNormalHolderData(R.drawable.hsvr_id_temp, getString(R.string.hsvr_temp), getDisplayTemp(item.mTemp)));
        return list;
    }

    private NormalInfoHolder.NormalInfoHolderData buildNormalHolderData(int iconRid, String title, String subTitle) {
        NormalInfoHolder.NormalInfoHolderData data = new NormalInfoHolder.NormalInfoHolderData();
        data.mIcRes = iconRid;
        data.mTitle = title;
        data.mSubTitle = subTitle;
        return data;
    }

    private int getPanelHeight() {
        return getResources().getDimensionPixelSize(R.dimen.hsvr_panel_def_height);
    }

    private int getEhtAdaptHeight() {
        return getResources().getDimensionPixelSize(R.dimen.hsvr_eth_height);
    }

    private int getBottomItemHeight() {
        return getResources().getDimensionPixelSize(R.dimen.hsvr_normal_item_height) * 2;
    }

    private void startRefresh() {
        // Removing any pending callback first keeps a single polling chain across repeated
        // resumes. The first query runs after five seconds, not immediately.
        stopRefresh();
        mRefreshHandler.postDelayed(mRunnable, mRefreshSpace);
    }

    private void stopRefresh() {
        mRefreshHandler.removeCallbacks(mRunnable);
    }

    private boolean isDataValid() {
        // Both disk and port info must be present, because the holder builders dereference them
        // without further checks.
        return mStateInfo != null && mStateInfo.mDiskInfo != null && mStateInfo.mEthInfo != null;
    }

    private String getSpeedString(int rate) {
        String str;
        // Negative rates show as 0 B/s, and rates up to 1024 stay in B/s. Rates up to 1048576 are
        // divided by 1024, larger ones by 1048576, and both are formatted to two decimals. For
        // example, 2048 gives 2 in Kb/s and 3145728 gives 3 in Mb/s.
        if (rate < 0) {
            str = "0" + SPEED_B;
        } else {
            int rateInt = rate;
            float rateFloat = rate;
            if (rateFloat <= KB_BOUNDARY) {
                str = rateInt + SPEED_B;
            } else if (rateFloat <= MB_BOUNDARY) {
                str = SysUtils.Format.formatFloatAccuracy(rateFloat / KB_BOUNDARY, DECIMAL) + SPEED_KB;
            } else {
                str = SysUtils.Format.formatFloatAccuracy(rateFloat / MB_BOUNDARY, DECIMAL) + SPEED_MB;
            }
        }
        return str;
    }

    private String getDisplayTemp(int temp) {
        return UiUtils.TempHum.getDisplayTemp(temp) + UiUtils.TempHum.getTempUnit();
    }

    public static boolean isValidEthItem(ClibDevEthInfo ethInfo, int ethIndex) {
        // True only when the info is marked valid, has an entry at ethIndex, and that entry's IP
        // is non-zero. For example, a single item with ethIndex 1 gives false.
        boolean valid = ethInfo != null && ethInfo.mDataValid && ethInfo.mItems != null && ethInfo.mItems.length > ethIndex;
        return valid ? ethInfo.mItems[ethIndex].mIp != 0 : false;
    }

    @Override
    public void onKitEventReceived(int evtType, int handle, int errId) {
        // Only event type 12 is handled, the type registered in onCompatResume; the state is
        // re-read and the list rebuilt.
        if (evtType == 12) {
            mStateInfo = mHomeServerDev.getStateInfo();
            refreshUi();
        }
    }

    private void showGuideImg() {
        // The guide is an image overlay added to mDrawerLayout, padded below the control bar, and
        // removed when tapped.
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setBackgroundColor(0x99000000);
        iv.setImageResource(R.drawable.hsvr_guide);
        iv.setPadding(0, getDimens(com.galmevo.base.R.dimen.fmwk_control_bar_fit_sys), 0, 0);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.removeView(v);
            }
        });
        mDrawerLayout.addView(iv);
    }
}
