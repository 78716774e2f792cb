/*
 * Builds and drives the device list page. On a worker thread, handleDatasInThread adds the base
 * empty-state rows and a banner, then one row per usable device from sApiFactory, then probe
 * devices whose Sn is not listed yet, and a placeholder when nothing was counted. Kit events are
 * registered on resume and dropped on pause. They trigger refreshes, which are held back while a
 * swipe row is moving or a refresh ran recently. Tapping a row goes, in order, to a probe page, a
 * bind dialog, a password dialog, a status tip or the control page. Swipe menu actions go to
 * SwipeItemHelper.
 */
package com.galmevo.base.cmpg;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.api.ProbeDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.cmpg.config.CmpgSmartConfigFragment;
import com.galmevo.base.cmpg.data.ListBannerData;
import com.galmevo.base.cmpg.data.ListBannerItemData;
import com.galmevo.base.cmpg.data.ListEmptyData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.DevListData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @brief : 设备列表Fragment
 */
public final class CmpgDevListFragment extends BaseSyncListFragment implements KitEventHandler, OnSwipeMenuItemClickListener,
                                                                                IItemClickListener<BaseHolderData> {

    /**
     * Both right-side listeners read the row's device object under this extra key; rows whose
     * extra has the wrong type are ignored.
     */
    public static final String KEY_UI_INTERFACE = "bf.k.interface";

    /** 升级成功后延迟提示时间 */
    private static final int DELAY_UPGRADE_MS = 1000;

    private ListEmptyData mEmptyData = null;
    private ListBannerData mBannerData = null;

    /**
     * Every banner item shares this listener, which shows the tag of the clicked view.
     */
    private View.OnClickListener mBannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAlert("点击Banner条目：" + v.getTag());
        }
    };

    /** 右边标记升级的点击事件监听器 */
    private IItemClickListener<DevListData> mRightTextClickListener = new IItemClickListener<DevListData>() {
        @Override
        public void onItemClick(View view, DevListData data) {
            Object uiInterface = data.getExtra(KEY_UI_INTERFACE);
            // The object must implement both interfaces: DevInterface supplies the handle for the
            // upgrade check and DevUiInterface supplies onClickUpgrade.
            if (!(uiInterface instanceof DevUiInterface) || !(uiInterface instanceof DevInterface)) {
                return;
            }
            DevUiInterface devUi = ((DevUiInterface) uiInterface);
            DevInterface dev = (DevInterface) uiInterface;
            // While an mcb slave upgrade is running for this handle, the tap only shows an alert
            // and onClickUpgrade is never called.
            if(ShareData.sUpgradeManager.isUpgradingMcbSlave(dev.getHandle())) {
                showAlert(ThemeManager.getString(R.string.bsvw_upgrade_upgrading_mcb_slave));
                return;
            }
            // 设备执行升级，返回升级逻辑处理结果
            boolean result = devUi.onClickUpgrade();

            // 测试
            Toast.makeText(getContext(), "点击条目的升级文字：" + result, Toast.LENGTH_SHORT).show();
        }
    };

    /** 右边升级图标的点击事件监听器 */
    private IItemClickListener<DevListData> mRightIconClickListener = new IItemClickListener<DevListData>() {
        @Override
        public void onItemClick(View view, DevListData data) {
            Object uiInterface = data.getExtra(KEY_UI_INTERFACE);
            // This listener only checks for DevUiInterface and then shows a toast with a fixed
            // false; it starts nothing on the device.
            if (!(uiInterface instanceof DevUiInterface)) {
                return;
            }
            DevUiInterface devUi = ((DevUiInterface) uiInterface);
            // 测试
            Toast.makeText(getContext(), "点击条目的升级图标：" + false, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_dev_list));
        mCtrlBarHelper.setTitleColor(ThemeManager.getColor(R.color.comm_black_85));
        // The add button in the title bar opens CmpgAddDevFragment.
        mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleActivity.startFragment(getContext(), CmpgAddDevFragment.class.getName());
            }
        });

        // 初始化空数据显示
        mEmptyData = new ListEmptyData();
        mEmptyData.desc = ThemeManager.getString(R.string.bsvw_config_search_device);
        // Tapping the empty-list placeholder opens the smart config page.
        mEmptyData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View v, BaseHolderData holderData) {
                // 点击事件
                CmpgSmartConfigFragment.showThisPage(CmpgDevListFragment.this);
            }
        };

        mBannerData = new ListBannerData();
        ListBannerItemData itemData;
        // Builds four banner items that alternate drawables: items 0 and 2 use the _en image,
        // items 1 and 3 the other one, and their uuids run from 0 to 3.
        for (int i = 0; i < 4; i++) {
            itemData = new ListBannerItemData();
            if (i % 2 == 0) {
                itemData.drawableRid = R.drawable.bsvw_comm_banner_aircon_en;
            } else {
                itemData.drawableRid = R.drawable.bsvw_comm_banner_aircon;
            }
            itemData.mClickListener = mBannerClickListener;
            itemData.uuid = i;
            mBannerData.mBanners.add(itemData);
        }

    }

    @Override
    protected void refreshBaseMustItems() {
        super.refreshBaseMustItems();
    }

    @Override
    protected void handleEmptyDatas(List<BaseHolderData> baseHolderDatas) {
        // The banner is appended after the base rows, so it always comes before any device row or
        // the empty placeholder.
        super.handleEmptyDatas(baseHolderDatas);
        // 添加Banner
        baseHolderDatas.add(mBannerData);
    }

    /**
     * The count returned is the number of distinct Sn values, not the number of rows. A device
     * with two BaseDev UI interfaces adds two rows but counts once, and the placeholder is added
     * only when that count is 0.
     */
    @Override
    protected int handleDatasInThread(List<BaseHolderData> baseHolderDatas) {
        // 处理空
        handleEmptyDatas(baseHolderDatas);
        // 累加总设备数目
        int totalDevCount = 0;
        // 获取到所有的设备
        totalDevCount += fetchAllDevice(baseHolderDatas);
        if (totalDevCount <= 0) {
            // 添加空数据显示
            baseHolderDatas.add(mEmptyData);
        }
        return totalDevCount;
    }

    /**
     * @brief: 创建单个设备的列表数据
     */
    private DevListData createSingleDevData(@NonNull BaseDev dev) {

        DevListData itemData = new DevListData();
        // The swipe menu comes from the bit set the device reports, and clicks on it come back to
        // onMenuItemClick. extraObj holds the device, which both click handlers cast back to
        // BaseDev.
        itemData.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(dev.getSwipeActions(), this));
        itemData.extraObj = dev;

        itemData.icon = dev.getIconRid();
        itemData.iconColor = dev.getIconColorRid();
        itemData.title = UiUtils.Dev.getDevShowName(dev);
        // When the display name is empty, the title falls back to the device's name resource.
        if (SysUtils.Text.isEmpty(itemData.title)) {
            itemData.title = ThemeManager.getString(dev.getNameRid());
        }
        itemData.desc = dev.getMajorDesc(getContext());
        itemData.richDesc = dev.getMinorDesc(getContext());
        // The arrow follows checkDataValid, the same check onItemClick uses before it opens the
        // control page.
        itemData.showArrow = dev.checkDataValid();

        // 根据设备是否支持升级显示升级文字和图标
        if (!(dev instanceof BranchDev)) {
            itemData.rightDesc = dev.canUpgrade() ? ThemeManager.getString(R.string.bsvw_comm_click_upgrade) : null;
            itemData.rightIcon = dev.canMcbSlaveUpgrade() ? R.drawable.bsvw_comm_upgrade : 0;
        }

        // 设置条目点击事件
        itemData.mItemClickListener = this;
        // 设置升级标题点击事件
        itemData.rightTextClickListener = mRightTextClickListener;
        // 设置升级图标点击事件
        itemData.rightIconClickListener = mRightIconClickListener;
        // 标记不显示Label
        itemData.showLabel = false;

        return itemData;
    }

    /**
     * @brief: 获取到所有的设备并添加到列表中。
     *         先添加有效的设备（跳过未绑定的子设备），记录其Sn，再添加Sn未出现过的探测设备。
     *         返回不重复的设备Sn数目。
     */
    private int fetchAllDevice(List<BaseHolderData> baseHolderDatas) {
        // 记录已添加设备的Sn
        Set<Long> onlineSnSet = new HashSet<>();
        List<BaseDev> devs = UiShareData.sApiFactory.getDevs();
        // A device with Sn 0 or handle 0 is skipped and not counted. An unbound slave is also
        // skipped and its Sn is not recorded, so a probe device with the same Sn is still listed
        // later.
        for (BaseDev dev : devs) {
            // 判断Dev有效性
            if (dev.getSn() == 0L || dev.getHandle() == 0) {
                // 设备Dev有效性验证失败
                continue;
            }
            // 获取到是否是子设备
            if (dev instanceof Slave) {
                Slave slave = (Slave) dev;
                // 如果子设备未绑定，则跳过
                if (slave.isUnBound()) {
                    continue;
                }

            }

            // Each UI interface that is also a BaseDev becomes its own row. The Sn is recorded
            // even if no interface produced a row.
            for (DevUiInterface dui : dev.getDevUIInterface()) {
                if (dui instanceof BaseDev) {
                    DevListData itemData = createSingleDevData((BaseDev) dui);
                    baseHolderDatas.add(itemData);
                }
            }
            // 需要将已经添加的设备记录下来
            onlineSnSet.add(dev.getSn());

        }
        // 获取到探测设备列表
        List<ProbeDev> probeDevs = UiShareData.sApiFactory.getProbeDevs();
        // With a null or empty probe list, the count of regular devices is returned straight away.
        if (probeDevs == null || probeDevs.isEmpty()) {
            // 没有探测设备，则跳过
            return onlineSnSet.size();
        }
        for (ProbeDev probeDev : probeDevs) {
            // 如果已添加的设备中包含了探测设备，则跳过
            if (onlineSnSet.contains(probeDev.getSn())) {
                continue;
            }
            for (DevUiInterface dui : probeDev.getDevUIInterface()) {
                if (dui instanceof BaseDev) {
                    DevListData itemData = createSingleDevData((BaseDev) dui);
                    baseHolderDatas.add(itemData);
                }
            }
            // 已经添加到设备列表了，记录下来
            onlineSnSet.add(probeDev.getSn());
        }
        return onlineSnSet.size();
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 注册事件
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 200, 299);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 1408);
        // 添加升级完成事件
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 106);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 105);

    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 注销事件
        ShareData.sKitEventDispatcher.unRegisterEvent(this);

    }

    @Override
    protected void initView() {
        super.initView();
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        itemDecoration.setLineColor(ThemeManager.getColor(R.color.comm_grayer));
        setItemDecoration(itemDecoration);
        // 设置为竖直布局
        setLayoutManager(new LinearLayoutManager(getContext()));

    }

    @Override
    public void onKitEventReceived(int kitEvent, int dev, int err) {
        UiUtils.Dev.logKitEvent(this, kitEvent, dev, err);
        // For codes 1 to 5 and 20, the page refreshes unless refreshInTime reports a refresh
        // inside mDelayRefreshMs or a swipe row is moving. In those cases mHasFilterEvent records
        // that an event was held back.
        switch (kitEvent) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 20:
                // 刷新界面
                if (!BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs) && !mSwipeItemMoving) {
                    refreshPageUi();
                } else {
                    // 标记有过滤掉事件
                    mHasFilterEvent = true;
                }
                break;
            case 201:
            case 1408:
                // Code 201 refreshes unless a swipe row is moving; 1408 never refreshes. Both then
                // check the event's device for attribute bit 0x400.
                if (kitEvent == 201) {
                    if (!mSwipeItemMoving) {
                        // 刷新界面
                        refreshPageUi();
                    } else {
                        // 标记有过滤掉事件
                        mHasFilterEvent = true;
                    }
                }
                // 判断是否是红外无红外发送界面
                BaseDev baseDev = UiShareData.sApiFactory.getDev(dev);
                // When the bit is set, ctrlDevAttr is sent with 0x400 and 1, and a centered tip
                // about the IR mismatch is shown.
                if (baseDev != null && (baseDev.getDevAttr() & 0x400) != 0) {
                    //无红外，需回复设备，防止下次仍然提示
                    baseDev.ctrlDevAttr(this, 0x400, 1);
                    //需告知用户
                    AlertToast.showAlertCenter(this, ThemeManager.getString(R.string.bsvw_ir_not_match_tip));
                }
                break;
            // Code 105 refreshes right away, ignoring both the interval and the swipe state.
            case 105:
                // 刷新界面
                refreshPageUi();
                break;
            // Code 106 waits DELAY_UPGRADE_MS before showing the success alert and refreshing.
            case 106:
                // 升级成功
                postDelay(new Runnable() {
                    @Override
                    public void run() {
                        showAlert(ThemeManager.getString(R.string.bsvw_config_dev_update_success));
                        // 刷新 UI
                        refreshPageUi();
                    }
                }, DELAY_UPGRADE_MS);
                break;
        }
    }

    @Override
    public void onMenuItemClick(BaseSwipeHolder swipeHolder, int anchorViewPos, int swipeMenuIndex, String deleteTitle) {
        // 主动关闭删除窗口
        swipeHolder.close(true);
        // 获取到对应的控制设备Dev
        BaseHolderData holderData = swipeHolder.getBindData();
        if (holderData != null && holderData.extraObj instanceof BaseDev) {
            BaseDev dev = (BaseDev) holderData.extraObj;
            // 处理右滑菜单条目
            int ret = SwipeItemHelper.getInstance().handleClickSwipeMenu(this, dev.getHandle(), dev, swipeMenuIndex);
            Log.Fragment.d("click the swipe_menu : " + dev + ",menuIndex = " + swipeMenuIndex + ",result = " + ret);
            // Only the codes -32 and -31 lead to the not-authorised alert; any other result is
            // only logged.
            if ((ret == -32 || ret == -31)) {
                AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_not_auth_dev_tips));
            }
        }
    }

    @Override
    public void onItemClick(View v, BaseHolderData holderData) {
        if (holderData.extraObj instanceof BaseDev) {
            // 下一级 page
            final BaseDev dev = (BaseDev) holderData.extraObj;
            // Probe devices are sent to their own control page before the display-state check, so
            // they skip the tip and the data-validity checks below.
            if (dev instanceof ProbeDev) {
                // 如果是探测设备
                ((ProbeDev) dev).gotoControlPage(this, true);
                return;
            }
            if (dev instanceof Slave) {
                final Slave slave = (Slave) dev;
                // 判断该设备是否已经绑定，如果没绑定，则弹出绑定对话框
                if (slave.isUnBound()) {
                    DialogFactory.showBindSlaveDialog(this, dev, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag() instanceof Integer) {
                                // The room number comes from the tag of the clicked dialog view;
                                // the binding toast appears only when bound2Master returns true.
                                int roomNo = (Integer) v.getTag();
                                // 开始绑定
                                boolean result = slave.bound2Master(roomNo);
                                if (result) {
                                    // 弹出提示
                                    AlertToast.showAlert(CmpgDevListFragment.this, ThemeManager.getString(R.string.bsvw_comm_binding));
                                }
                            }
                        }
                    });
                    return;
                }
            }
            if (dev instanceof WifiDev) {
                WifiDev dev2 = (WifiDev) dev;
                // 提示需要输入密码
                if (dev2.getLastError() == -18 && !dev2.isSupportLnkg()) {
                    // The Sn is copied into a final local so the dialog callback can use it after
                    // this method returns.
                    final long sn = dev2.getSn();
                    DialogFactory.showModifyPwdDialog(this, "", ThemeManager.getString(R.string.bsvw_comm_password),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 获取到输入的密码
                                    String pwd = (String) v.getTag();
                                    // An empty password only shows an alert and returns, so addDev
                                    // is never called with it.
                                    if (SysUtils.Text.isEmpty(pwd)) {
                                        AlertToast.showAlert(CmpgDevListFragment.this, ThemeManager.getString(R.string.bsvw_pwd_not_empty));
                                        return;
                                    }
                                    // 调用添加设备接口
                                    UiShareData.sApiFactory.addDev(sn, pwd);
                                }
                            });
                    return;
                }
            }
            // 判断设备显示的状态，如果在连接不可控制或者其他状态则提示一下
            if (KitRs.clibRsMap(Clib.jniCheckDevDisplayStat(dev.getHandle())) != 0) {
                String label;
                // 使用设备主描述作为提示语
                label = dev.getMajorDesc(getContext()).toString();
                showDevTips(this, label);
                return;
            }

            // The control page opens only when the device data is valid; otherwise the user is
            // told the data is still loading.
            if (dev.checkDataValid()) {
                boolean isSuccess = dev.gotoControlPage(this, true);
                Log.Tools.i("control dev go to control page, result = %s", isSuccess);
            } else {
                // 提示需要加载
                AlertToast.showAlert(this, ThemeManager.getString(R.string.bsvw_comm_obtain_data));
            }
        }
    }

    /**
     * @brief : 显示设备不可控制时的提示
     */
    private void showDevTips(BaseFragment fragment, String label) {
        // 连接中的提示换一换
        if (label.equals(ThemeManager.getString(R.string.bsvw_comm_connecting))) {
            // The labels are compared with the localized strings. A connecting label is replaced
            // by the longer connecting tip, an online label is shown as connecting, and any other
            // label is shown unchanged.
            label = ThemeManager.getString(R.string.bsvw_comm_connecting_tips);
        } else if (label.equals(ThemeManager.getString(R.string.bsvw_comm_online))) {
            label = ThemeManager.getString(R.string.bsvw_comm_connecting);
        }
        AlertToast.showAlert(fragment, label);
    }


}
