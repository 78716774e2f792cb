/*
 * Lists the devices of one branch, or, when a nonzero bound device serial is passed in, the bound
 * slaves of that master device, and shows online, status and total counts in a strip above the
 * list. handleDatasInThread builds the rows and publishes the shown serials, online count and
 * OR-ed device attributes under mSyncLock. refreshBaseMustItems takes a snapshot of those values
 * under the same lock and picks which texts setTopStateText shows. Kit events received between
 * onCompatResume and onCompatPause trigger refreshes, which are held back while a row is being
 * swiped or a refresh is too recent. Row clicks, the right-hand upgrade text and swipe-menu items
 * hand the device stored in extraObj to DevListHelper.
 */
package com.galmevo.community.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.BaseSyncListFragment;
import com.galmevo.base.helper.NickNameHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.theme.CmntyThemeProvider;
import com.galmevo.community.ui.helper.DevListHelper;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.DevListData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.dev.DevRecordData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 指定分支的设备列表界面
 * <p>
 * 未指定绑定设备sn时，列出分支下的设备。
 * <p>
 * 当指定绑定设备sn时，使用绑定设备sn查询对应的子设备列表并列出。
 */
public class CmtyDevTypeFragment extends BaseSyncListFragment
        implements KitEventHandler, OnSwipeMenuItemClickListener {

    /**
     * Extra keys that showThisPage writes and initField reads back.
     */
    private static final String KEY_DEV_BRANCH_ID = "dtf.k.branch_id";
    private static final String KEY_DEV_DEV_SN = "dtf.k.dev_sn";

    private TextView mTxtDevListTitle;
    private LinearLayout mLlTop;
    private TextView mTxtLeft;
    private TextView mTxtRight;
    private TextView mTxtCenter;
    private View mViewLine;

    private String mBranchId;
    /**
     * Zero selects branch mode; a nonzero value selects slave mode for that master serial. A
     * missing extra also reads as zero through Bundle.getLong.
     */
    private long mDevSn;
    /**
     * Bitwise OR of getDevAttr over the devices shown in branch mode. Slave mode always publishes
     * 0 here, so the attribute cascade in refreshBaseMustItems is never consulted in that mode.
     */
    private int mBranchDevAttr = 0;
    private CmntyInterface mCmntyInterface;
    private DevRecordData mDevRecordData;

    // 线程同步对象
    private final Object mSyncLock = new Object();
    // 已经存在UI的设备sn
    private List<Long> mExistDevSns = new ArrayList<>();
    /**
     * Written and read inside mSyncLock together with the serial list and attributes, so the three
     * values always form one consistent snapshot.
     */
    private volatile int mOnlineNum = 0;
    // 升级后刷新UI的延时
    private static final int DELAY_UPGRADE_MS = 1000;

    /**
     * 创建此页面的快捷方法
     */
    public static void showThisPage(@NonNull BaseFragment preFragment, @NonNull String title,
                                    String branchId, long devSn) {
        // The "bf.k.title" entry is read back by initField for the control bar title. The branch
        // id is required, because initDatas fails when it is empty.
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putString("bf.k.title", title);
        bundle.putString(KEY_DEV_BRANCH_ID, branchId);
        bundle.putLong(KEY_DEV_DEV_SN, devSn);

        SimpleActivity.startFragment(preFragment.getContext(), CmtyDevTypeFragment.class, bundle);
    }

    @Override
    protected void initField() {
        // Both the branch id and the serial come from the extras packed by showThisPage.
        String title = mExtra.getString("bf.k.title");
        mBranchId = mExtra.getString(KEY_DEV_BRANCH_ID);
        mDevSn = mExtra.getLong(KEY_DEV_DEV_SN);

        if (mShowTitle) {
            mCtrlBarHelper.setTitle(SysUtils.Text.stringNotNull(title));
        }
    }

    @Override
    protected boolean initDatas() {
        // If the shared factory is not a CmntyApiFactory, mCmntyInterface stays null and initDatas
        // returns false.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            mCmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
        }
        mDevRecordData = ShareData.sDataManager.getRecordTypeData();
        // The page needs a non-empty branch id even in slave mode, where mDevSn drives the query
        // instead.
        return mCmntyInterface != null && !SysUtils.Text.isEmpty(mBranchId);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_fragment_dev_type);
    }

    @Override
    protected void initView() {
        super.initView();
        mTxtDevListTitle = (TextView) findViewById(R.id.txt_dev_type_dev_title);
        CmntyThemeProvider provider = CmntyThemeProvider.getProvider();
        mTxtDevListTitle.setBackgroundResource(provider.getTagOneBg());

        mLlTop = (LinearLayout) findViewById(R.id.ll_dev_type_top);
        mTxtLeft = (TextView) findViewById(R.id.txt_dev_type_left);
        mTxtRight = (TextView) findViewById(R.id.txt_dev_type_right);
        mTxtCenter = (TextView) findViewById(R.id.txt_dev_type_center);
        mViewLine = findViewById(R.id.view_dev_type_line);
        // Rows come from SimpleAdapterHelper's recycler adapter, with SimpleItemDecoration drawing
        // the separators.
        setAdapter(SimpleAdapterHelper.recyclerAdapter());
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    private DevListData createSingleDevData(@NonNull BaseDev dev) {
        DevListData data = DevListHelper.getHelper().createNormalDevData(getContext(), dev, this);
        // The chained assignment gives the row click and the right icon the same listener. The
        // right text gets the upgrade listener instead.
        IItemClickListener<DevListData> listener = data.mItemClickListener = mOnItemClickListener;
        data.rightTextClickListener = mRightTextClickListener;
        data.rightIconClickListener = listener;

        // The label flag is decided per device by the community interface, so createSingleDevData
        // depends on initDatas having set mCmntyInterface.
        data.showLabel = mCmntyInterface.hasLabel(dev);

        return data;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // 注册广播
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 200, 299);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 100, 199);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 106);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 105);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 取消广播监听
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /**
     * 刷新顶部统计信息
     */
    @Override
    protected void refreshBaseMustItems() {
        super.refreshBaseMustItems();

        // 查询记录数据
        List<Long> existSns = new ArrayList<>();
        int onlineNum;
        int branchDevAttr;
        synchronized (mSyncLock) {
            // The shared values are copied under the lock, and the strings are formatted and the
            // views updated after the lock has been released.
            existSns.addAll(mExistDevSns);
            onlineNum = mOnlineNum;
            branchDevAttr = mBranchDevAttr;
        }

        // 更新界面
        if ("branch.ProbeBranchDev".equals(mBranchId)) {
            String left = ThemeManager.getString(R.string.cmty_state_scan_dev_format, existSns.size());
            setTopStateText(left, null, null);
        } else if ("branch.MacbeeUnbindSlave".equals(mBranchId)) {
            String left = ThemeManager.getString(R.string.cmty_state_unbind_dev_format, existSns.size());
            setTopStateText(left, null, null);
        } else {
            // The record statistics are computed over exactly the serials that the last data pass
            // published.
            DevRecordData.Record record = mDevRecordData.getRecordExtraData(existSns);
            // Slave mode shows online in the centre and the total on the right. Since left is
            // null, setTopStateText hides the divider and the left text.
            if (mDevSn != 0) {
                // 对绑定设备进行刷新
                setTopStateText(
                        ThemeManager.getString(R.string.cmty_stat_online_format, onlineNum), null,
                        ThemeManager.getString(R.string.cmty_stat_total_format, record.getTotalNum()));
            } else {
                // 按分支设备属性选择统计内容
                if ((branchDevAttr & 0x200) != 0) {
                    String center = ThemeManager.getString(R.string.cmty_stat_eplug_format, record.getStatusNum());
                    String right = ThemeManager.getString(R.string.cmty_stat_total_format, record.getTotalNum());
                    String left = ThemeManager.getString(R.string.cmty_stat_online_format, onlineNum);
                    // In the status cases the status count sits in the centre, online on the left
                    // and total on the right.
                    setTopStateText(center, left, right);
                } else if ((branchDevAttr & 0x30) != 0) {
                    String right = ThemeManager.getString(R.string.cmty_stat_total_format, record.getTotalNum());
                    String center = ThemeManager.getString(R.string.cmty_stat_online_format, onlineNum);
                    setTopStateText(center, null, right);
                } else if ((branchDevAttr & 0xc) != 0) {
                    String center = ThemeManager.getString(R.string.cmty_stat_security_format, record.getStatusNum());
                    String right = ThemeManager.getString(R.string.cmty_stat_total_format, record.getTotalNum());
                    String left = ThemeManager.getString(R.string.cmty_stat_online_format, onlineNum);
                    setTopStateText(center, left, right);
                } else if ((branchDevAttr & 3) != 0) {
                    String center = ThemeManager.getString(R.string.cmty_stat_temp_ctrl_format, record.getStatusNum());
                    String right = ThemeManager.getString(R.string.cmty_stat_total_format, record.getTotalNum());
                    String left = ThemeManager.getString(R.string.cmty_stat_online_format, onlineNum);
                    setTopStateText(center, left, right);
                } else {
                    String right = ThemeManager.getString(R.string.cmty_stat_total_format, record.getTotalNum());
                    String center = ThemeManager.getString(R.string.cmty_stat_online_format, onlineNum);
                    setTopStateText(center, null, right);
                }
            }
        }
    }

    @Override
    protected void handleEmptyDatas(List<BaseHolderData> refInDatas) {
        super.handleEmptyDatas(refInDatas);
    }

    /**
     * 填充列表的数据
     */
    @Override
    protected int handleDatasInThread(List<BaseHolderData> refInDatas) {
        // The set removes duplicate serials and its size is the return value, so the result counts
        // devices, not rows. For example, two devices where one exposes three BaseDev UI
        // interfaces give four rows but a return of 2.
        Set<Long> datasSet = new HashSet<>();
        int onlineNum = 0;
        int branchDevAttr = 0;
        if (mDevSn != 0) {
            // 绑定设备不为空，继续按照绑定设备sn进行查询
            BaseDev fDev = UiShareData.sApiFactory.getDev(mDevSn);
            // Only a Master has slaves. Any other or missing device leaves the list empty and
            // publishes zero counts.
            if (fDev instanceof Master) {
                NickNameHelper.getHelper().startCheckOrgName(this, fDev);
                List<Slave> slaves = ((Master) fDev).getAllSlaves();
                if (!SysUtils.Arrays.isEmpty(slaves)) {
                    // Sorting happens before iteration, so row order follows the slave comparator.
                    Collections.sort(slaves, DevListHelper.getHelper().getSlaveComparator());
                    for (Slave slave : slaves) {
                        long sn = slave.getSn();
                        if (datasSet.contains(sn)) {
                            continue;
                        }
                        // A slave that is not a BaseDev, or that reports itself unbound, adds no
                        // row and is not counted.
                        if (!(slave instanceof BaseDev) || slave.isUnBound()) {
                            // 已经解绑的设备不显示
                            continue;
                        }
                        BaseDev dev = (BaseDev) slave;
                        boolean exist = false;

                        // 多ui处理
                        List<DevUiInterface> interfaces = dev.getDevUIInterface();
                        if (!SysUtils.Arrays.isEmpty(interfaces)) {
                            for (DevUiInterface uiInterface : interfaces) {
                                if (uiInterface instanceof BaseDev) {
                                    DevListData data = createSingleDevData((BaseDev) uiInterface);
                                    if (data != null) {
                                        refInDatas.add(data);
                                        exist = true;
                                    }
                                }
                            }
                        }

                        // Only devices that produced at least one row are recorded and can add to
                        // the online count.
                        if (exist) {
                            datasSet.add(sn);
                            if (dev.isOnline()) {
                                onlineNum++;
                            }
                        }
                    }
                }
            }
        } else {
            // 查询分支下的设备
            BranchDev branchDev = UiShareData.sApiFactory.getBranchDevs(mBranchId);
            if (branchDev != null) {
                List<BaseDev> devList = branchDev.getDevList();

                NickNameHelper.getHelper().startCheckOrgName(this, devList);
                if (!SysUtils.Arrays.isEmpty(devList)) {
                    // The branch list is sorted in place with the device comparator before rows
                    // are built.
                    Collections.sort(devList, DevListHelper.getHelper().getDevComparator());
                    for (BaseDev dev : devList) {
                        long sn = dev.getSn();
                        if (datasSet.contains(sn)) {
                            continue;
                        }

                        boolean exist = false;

                        // 多ui处理
                        List<DevUiInterface> interfaces = dev.getDevUIInterface();
                        if (!SysUtils.Arrays.isEmpty(interfaces)) {
                            for (DevUiInterface uiInterface : interfaces) {
                                if (uiInterface instanceof BaseDev) {
                                    DevListData data = createSingleDevData((BaseDev) uiInterface);
                                    if (data != null) {
                                        refInDatas.add(data);
                                        exist = true;
                                    }
                                }
                            }
                        }

                        if (exist) {
                            datasSet.add(sn);
                            // The attributes are OR-ed only for devices that produced rows, which
                            // is what refreshBaseMustItems tests the bits against.
                            branchDevAttr |= dev.getDevAttr();
                            if (dev.isOnline()) {
                                onlineNum++;
                            }
                        }
                    }
                }
            }
        }
        // The previous serial list is replaced, not merged, so serials that disappeared stop
        // counting toward the record statistics.
        synchronized (mSyncLock) {
            this.mOnlineNum = onlineNum;
            this.mBranchDevAttr = branchDevAttr;
            this.mExistDevSns.clear();
            this.mExistDevSns.addAll(datasSet);
        }
        return datasSet.size();
    }

    // 处理顶部统计显示
    private void setTopStateText(@NonNull String center, String left, String right) {
        // The centre text is always visible. Left and right decide whether the top row is shown
        // and whether the divider appears.
        mTxtCenter.setVisibility(View.VISIBLE);
        mTxtCenter.setText(SysUtils.Text.stringNotNull(center));
        // Both side texts empty hides the whole row. The divider appears only when both sides are
        // present.
        if (SysUtils.Text.isEmpty(left) && SysUtils.Text.isEmpty(right)) {
            mLlTop.setVisibility(View.GONE);
        } else if (SysUtils.Text.isEmpty(left) && !SysUtils.Text.isEmpty(right)) {
            mLlTop.setVisibility(View.VISIBLE);
            mTxtRight.setText(right);
            mTxtRight.setVisibility(View.VISIBLE);
            mViewLine.setVisibility(View.GONE);
            mTxtLeft.setVisibility(View.GONE);
        } else if (!SysUtils.Text.isEmpty(left) && SysUtils.Text.isEmpty(right)) {
            mLlTop.setVisibility(View.VISIBLE);
            mTxtLeft.setText(left);
            mTxtLeft.setVisibility(View.VISIBLE);
            mViewLine.setVisibility(View.GONE);
            mTxtRight.setVisibility(View.GONE);
        } else {
            mLlTop.setVisibility(View.VISIBLE);
            mTxtLeft.setText(left);
            mTxtLeft.setVisibility(View.VISIBLE);
            mViewLine.setVisibility(View.VISIBLE);
            mTxtRight.setText(right);
            mTxtRight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onKitEventReceived(int event, int handle, int errCode) {
        // Every received event is logged before dispatch, including the ones that are ignored.
        UiUtils.Dev.logKitEvent(this, event, handle, errCode);
        switch (event) {
            case 201:
                // 滑动结束后再刷新
                if (mSwipeItemMoving) {
                    // While a row is being swiped, the event is recorded in mHasFilterEvent
                    // instead of rebuilding the list under the user's finger.
                    mHasFilterEvent = true;
                    return;
                }
                refreshPageUi();
                break;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // 设备空闲了再刷新
                if (BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs)
                        || mSwipeItemMoving) {
                    mHasFilterEvent = true;
                    return;
                }
                refreshPageUi();
                break;

            case 105:
                // Event 105 always refreshes at once, with no swipe or interval check.
                refreshPageUi();
                break;

            case 106:
                // After a 1000 ms delay, event 106 shows the update-success alert and then
                // refreshes the page.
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
            case 510:
            case 511:
            case 512:
                // 设备空闲了再刷新
                if (BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs)
                        || mSwipeItemMoving) {
                    mHasFilterEvent = true;
                    return;
                }
                // The same deferral rule as events 1 to 5 applies, but the refresh uses the
                // boolean overload of refreshPageUi.
                refreshPageUi(true);
                break;

            default:
                break;
        }
    }

    /**
     * 列表点击监听
     */
    private IItemClickListener<DevListData> mOnItemClickListener =
            new IItemClickListener<DevListData>() {
                @Override
                public void onItemClick(View v, DevListData data) {
                    // Rows whose extraObj is not a BaseDev ignore the click.
                    if (data.extraObj instanceof BaseDev) {
                        // 点击回调
                        DevListHelper.getHelper().onClickItem(CmtyDevTypeFragment.this, (BaseDev) data.extraObj, true);
                    }
                }
            };

    /**
     * 右边固件升级按钮
     */
    private IItemClickListener<DevListData> mRightTextClickListener =
            new IItemClickListener<DevListData>() {
                @Override
                public void onItemClick(View v, DevListData data) {
                    if (data.extraObj instanceof BaseDev) {
                        // Starts the firmware upgrade flow for the row's device through
                        // DevListHelper.
                        DevListHelper.getHelper().onClickDevUpgrade(CmtyDevTypeFragment.this, (BaseDev) data.extraObj);
                    }
                }
            };

    /**
     * 滑动菜单栏的点击监听
     */
    @Override
    public void onMenuItemClick(BaseSwipeHolder holder, int position, int menuId, String tag) {
        // The swipe menu is closed first, before the menu id is handled, and it closes even when
        // the bound data carries no device.
        holder.close(true);
        BaseHolderData baseHolderData = holder.getBindData();
        if (baseHolderData != null && baseHolderData.extraObj instanceof BaseDev) {
            BaseDev dev = (BaseDev)baseHolderData.extraObj;
            DevListHelper.getHelper().handleSwipeItem(CmtyDevTypeFragment.this, dev, menuId);
        }
    }
}
