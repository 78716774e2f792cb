/*
 * Shows a gateway's Macbee slave devices as one list: first a group of slaves that are not yet
 * bound, sorted by name, then one header per bound slave type with online and offline counts and
 * upgrade state. refreshPageUi rebuilds the two maps and the holder list from the gateway's
 * current slave list. The header click listener later reads mMacbeeSlaveTypes, so it depends on a
 * refresh having run. While resumed, kit events 1 to 4 for this gateway trigger refreshes,
 * throttled to one per two seconds, with a delayed task that catches events skipped in that
 * window; pause unregisters and cancels that task. Unbound slaves can be bound one at a time
 * through a dialog, or all at once through the group's bind-all listener.
 */
package com.galmevo.mcbgw.ui;

import android.view.View;

import com.galmevo.base.api.AlarmDev;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibMcbGw;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.ui.data.McbGwSlaveTypeData;
import com.galmevo.mcbgw.ui.data.McbGwUnbindData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IGroupClickListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class McbGwControlFragment extends BaseListFragment implements KitEventHandler {
    /**
     * Throttle window in milliseconds (2000) for event-driven refreshes; the catch-up task is
     * posted 500 ms past it, at 2500 ms.
     */
    private static final int DEX_REFRESH_UI = 2 * 1000;

    /**
     * Set only by a successful initDatas. refreshPageUi uses it without a null check, so initDatas
     * must have returned true first.
     */
    private McbGwDev mMcbGwDev = null;

    /**
     * Header per bound slave type, rebuilt on every refresh. Because this is a HashMap, the type
     * headers follow hash order in the list, not the order the slaves arrive in.
     */
    private HashMap<McbSlaveType, McbGwSlaveTypeData> mSlaveTypes = new HashMap<>();
    /**
     * Bound slaves of each type from the last refresh; the header click reads it for the low-power
     * check.
     */
    private HashMap<McbSlaveType, List<MacbeeSlave>> mMacbeeSlaveTypes = new HashMap<>();

    /**
     * True when an event was throttled after the last refresh; the delayed task refreshes only in
     * that case.
     */
    private boolean mHasMoreEvent = false;

    /**
     * The checks run in a fixed order and stop at the first failure: upgrade type supported, admin
     * permission, no Wi-Fi device upgrading, no other Macbee slave upgrading, no low-power slave
     * of this type. Only after all of them pass is the upgrade requested.
     */
    private IGroupClickListener<BaseGroupHolderData> mSlaveGroupClickListener = new IGroupClickListener<BaseGroupHolderData>() {

        @Override
        public void onGroupItemClick(View v, BaseGroupHolderData holderData) {
            if (holderData instanceof McbGwSlaveTypeData) {
                McbGwSlaveTypeData slaveTypeData = (McbGwSlaveTypeData) holderData;
                // 子设备不支持该升级类别，则不允许升级。
                if (!ShareData.sUpgradeManager.canMcbSlaveUpgrade(mHandle, slaveTypeData.mUpgradeType)) {
                    return;
                }
                // 先检查权限
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                // 检查是否有WiFi设备正在升级，有的话，只能等待他升级完成后才能升级
                if (ShareData.sUpgradeManager.isWifiDevUpgrading(mHandle)) {
                    String msg = ThemeManager.getString(R.string.mbgw_upgrade_wifi_dev_upgrading);
                    showAlert(msg);
                    return;
                }
                // 检查是否有其它的macbee子设备正在升级，有的话，只能等它升级完成后才可升级
                if (ShareData.sUpgradeManager.isUpgradingMcbSlave(mHandle)) {
                    String msg = ThemeManager.getString(R.string.bsvw_upgrade_upgrading_other_mcb_slave);
                    showAlert(msg);
                    return;
                }
                // 检查当前类型的Macbee子设备的电量。如果子设备电量低，则提示用户，不进行升级。
                List<MacbeeSlave> mcbDevs = mMacbeeSlaveTypes.get(slaveTypeData.mcbSlaveType);
                int cnt = 0;
                String devName = null;
                if (!SysUtils.Arrays.isEmpty(mcbDevs)) {
                    for (MacbeeSlave dev : mcbDevs) {
                        // A slave is counted when it is an AlarmDev whose hasAlarm() returns 2;
                        // slaves of other classes are never counted.
                        if (dev instanceof AlarmDev && ((AlarmDev) dev).hasAlarm() == 2) {
                            cnt++;
                            // Keeps the name of the last match, which is only used when exactly
                            // one slave matched.
                            devName = UiUtils.Dev.getDevShowName(dev);
                        }
                    }
                }
                if (cnt > 0) {
                    String content;
                    // Example: one match gives the single-device message formatted with its name;
                    // three matches give the plural message formatted with the count 3.
                    if (cnt == 1) {
                        String formatStr = ThemeManager.getString(R.string.mbgw_upgrade_power_low);
                        content = SysUtils.Text.format(formatStr, devName);
                    } else {
                        String formatStr = ThemeManager.getString(R.string.mbgw_upgrade_power_low_n);
                        content = SysUtils.Text.format(formatStr, cnt);
                    }
                    showAlert(content);
                    return;
                }
                // 全部检查完成，通知SDK去升级
                int ret = ShareData.sUpgradeManager.upgradeMcbSlave(mHandle, slaveTypeData.mUpgradeType,
                        slaveTypeData.extType);
                // 提示靠近网关
                if (ret == 0) {
                    // A return of 0 means the SDK accepted the request; the refresh lets the
                    // header pick up the upgrading state.
                    showAlert(ThemeManager.getString(R.string.mbgw_upgrade_close_to_gw_tips));
                    refreshPageUi();
                }
            }
        }
    };

    /**
     * Fires for rows of the unbound group; extraObj holds the MacbeeSlave stored there by
     * refreshPageUi.
     */
    private IItemClickListener<McbGwUnbindData> mUnbindClickListener = new IItemClickListener<McbGwUnbindData>() {

        @Override
        public void onItemClick(View v, McbGwUnbindData holderData) {
            if (holderData.extraObj instanceof MacbeeSlave) {
                showUnBindDialog((MacbeeSlave) holderData.extraObj);
            }
        }
    };

    /**
     * Catch-up refresh. It refreshes only if an event was throttled since the last refresh and the
     * handle still resolves to a gateway.
     */
    private Runnable mRefreshTask = new Runnable() {

        @Override
        public void run() {
            if (mHasMoreEvent && initDatas()) {
                refreshPageUi();
            }
        }
    };

    @Override
    protected boolean initDatas() {
        // Also called on every kit event and by the refresh task, so the device is resolved again
        // each time. It returns false without touching mMcbGwDev when the handle is not a gateway.
        BaseDev dev =  UiShareData.sApiFactory.getDev(mHandle);
        if (!(dev instanceof McbGwDev)) {
            return false;
        }
        mMcbGwDev = (McbGwDev) dev;
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(mMcbGwDev));
        }
        return true;
    }

    @Override
    protected void initField() {
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        List<BaseHolderData> holders = new ArrayList<>();

        Log.Fragment.d("prepare to refresh ui.");

        List<MacbeeSlave> mcbSlaves = mMcbGwDev.getAllMacbeeSlaves();
        // Cleared so that counts and member lists reflect only this pass. Headers are created
        // fresh each pass, so onlineNum and offlineNum start from zero.
        mSlaveTypes.clear();
        mMacbeeSlaveTypes.clear();
        List<McbGwUnbindData> unbindDatas = new ArrayList<>();
        for (MacbeeSlave slave : mcbSlaves) {
            // Unbound slaves bypass type grouping completely; they appear only as rows with name,
            // serial and icon.
            if (slave.isUnBound()) {
                McbGwUnbindData data = new McbGwUnbindData();
                data.title = UiUtils.Dev.getDevShowName(slave);
                data.devSn = slave.getSn();
                data.mItemClickListener = mUnbindClickListener;
                data.extraObj = slave;
                data.iconRid = slave.getIconRid();
                unbindDatas.add(data);
                continue;
            }
            // 获取当前子设备的类型
            McbSlaveType type = slave.getSlaveType();
            if (type == null || type == McbSlaveType.NONE) {
                Log.Fragment.i("slave type is NONE, slave=%s.", slave);
                continue;
            }
            McbGwSlaveTypeData mcbGwSlaveTypeData;
            if (mSlaveTypes.containsKey(type)) {
                // 该类型的子设备已经存在，更新数量相关的数据
                mcbGwSlaveTypeData =  mSlaveTypes.get(type);
            } else {
                // 该类型的子设备不存在，创建该类型的项
                mcbGwSlaveTypeData = new McbGwSlaveTypeData();
                mcbGwSlaveTypeData.itemType = 0;
                mcbGwSlaveTypeData.mcbSlaveType = type;

                int nameRid = slave.getNameRid();
                int iconRid = slave.getIconRidInGwPage();
                // A slave with a missing name or icon id is skipped without storing a header. The
                // next slave of the same type then tries to create the header again.
                if (nameRid == 0 || iconRid == 0) {
                    Log.Fragment.e("check the slave name or icon is empty." +
                            "nameRid=%d,iconRid=%d.", nameRid, iconRid);
                    continue;
                }
                // 表头图标
                mcbGwSlaveTypeData.typeIconRid = iconRid;
                String slaveName = ThemeManager.getString(nameRid);
                mcbGwSlaveTypeData.title = slaveName;
                // 表头点击事件
                mcbGwSlaveTypeData.mGroupClickListener = mSlaveGroupClickListener;
                mcbGwSlaveTypeData.setExpanded(true);
                mcbGwSlaveTypeData.setSupportExpand(false);
                mSlaveTypes.put(type, mcbGwSlaveTypeData);
            }
            // Later slaves overwrite the upgrade type and extType until one reports it can
            // upgrade; after that the values stay fixed. Example: A cannot, B can, C can → B's
            // values are kept.
            if (!mcbGwSlaveTypeData.canUpgrade) {
                mcbGwSlaveTypeData.canUpgrade = slave.canMcbSlaveUpgrade();
                mcbGwSlaveTypeData.mUpgradeType = slave.getUpgradeType();
                mcbGwSlaveTypeData.extType = slave.getExtType();
            }
            // Once one valid slave of the type is found upgrading, the flag stays true for the
            // rest of this pass.
            if (!mcbGwSlaveTypeData.isUpgrading) {
                // 当前设备数据有效 并且 升级状态为升级中，则该类型标记为升级中，后续不需再检测其他子设备。
                mcbGwSlaveTypeData.isUpgrading = slave.checkDataValid()
                        && ShareData.sUpgradeManager.isUpgradingMcbSlave(mHandle, mcbGwSlaveTypeData.mUpgradeType);
            }
            if (mMacbeeSlaveTypes.containsKey(type)) {
                mMacbeeSlaveTypes.get(type).add(slave);
            } else {
                List<MacbeeSlave> macbeeDevList = new LinkedList<>();
                macbeeDevList.add(slave);
                mMacbeeSlaveTypes.put(type, macbeeDevList);
            }
            // 在线设备和离线设备的数量
            if (slave.isOnline()) {
                // Counts every bound slave of the type, whether or not its header was created on
                // this slave.
                mcbGwSlaveTypeData.onlineNum += 1;
            } else {
                mcbGwSlaveTypeData.offlineNum += 1;
            }
        }
        Collections.sort(unbindDatas, new Comparator<McbGwUnbindData>() {
            @Override
            public int compare(McbGwUnbindData t0, McbGwUnbindData t1) {
                return SysUtils.Text.compareTo(t0.title, t1.title);
            }
        });
        // The unbound group is always added, even with no children. itemType 1 and group key 1 set
        // it apart from the type headers, which have itemType 0.
        final McbGwSlaveTypeData unBindTypeData = new McbGwSlaveTypeData();
        unBindTypeData.itemType = 1;
        unBindTypeData.setExpanded(true);
        unBindTypeData.setSupportExpand(true);
        unBindTypeData.setChildList(unbindDatas);
        unBindTypeData.setGroupHolderDataKey(1);
        // Collects the serials of all child rows and sends them in a single joinSlave call; the
        // result is only logged.
        unBindTypeData.bindAllListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<BaseHolderData> unbindDevs = unBindTypeData.getChildList();
                // With no unbound slaves the tap does nothing, and no permission prompt is shown.
                if (unbindDevs != null && !unbindDevs.isEmpty()) {
                    // 先检查权限
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        return;
                    }

                    List<Long> sns = new ArrayList<>();

                    for (BaseHolderData holderData : unbindDevs) {
                        if (holderData instanceof McbGwUnbindData) {
                            McbGwUnbindData unbindData = (McbGwUnbindData) holderData;
                            sns.add(unbindData.devSn);
                        }
                    }

                    int ret = McbGwDev.joinSlave(mHandle, SysUtils.Arrays.toLongArray(sns));
                    Log.Tools.i("control join all slave into gateway," +
                            "gateway handle = %d, sns = %s,ret = %d.", mHandle, sns, ret);
                }
            }
        };
        // Added before the type headers, so the unbound group is always the first row.
        holders.add(unBindTypeData);
        // 填充子设备类型
        holders.addAll(mSlaveTypes.values());
        // 刷新整个列表
        updateListDatas(holders);
    }

    /**
     * Builds a strip dialog titled with the formatted serial and offering a single bind option.
     * After the admin check, picking it calls bound2Master, and the join is logged only when that
     * returns true.
     */
    private void showUnBindDialog(final MacbeeSlave macbeeSlave) {
        String[] names = new String[] {ThemeManager.getString(R.string.bsvw_swipe_menu_bind)};
        StripDialogFragment dialog = DialogFactory.buildStripDialog(BsLogicUtils.Business.formatSnShow(macbeeSlave.getSn()), names, null);
        dialog.setShowCancel(true);
        dialog.setColorDefault(ThemeManager.getColor(R.color.bsvw_strip_text));
        dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String name) {
                // 先检查权限
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                if (macbeeSlave.bound2Master(mHandle)) {
                    Log.Tools.i("control join each slave into gateway,gw handle = %d, sn = %d.", mHandle, macbeeSlave.getSn());
                }
            }
        });
        dialog.show(this);
    }

    @Override
    protected void initView() {
        super.initView();
        setBackgroundColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_main_theme_bg, mMainColor));
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        itemDecoration.setLineColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_state_enable, 0xffffffff));
        setItemDecoration(itemDecoration);
        // An expandable adapter is needed because the holders are groups that carry child rows.
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Queries slave upgrade state on every resume; the mapped result is only logged.
        int ret = McbGwDev.jniQuerySlaveUpgrade(mHandle);
        Log.Tools.i("control query slave upgrade state,ret = %d.", KitRs.clibRsMap(ret));
        // Listens to events 0–99 and 100–199; the switch acts only on 1–4, 105, 108 and 109.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 100, 199);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // Removes any pending catch-up refresh so it cannot run while paused.
        removePost(mRefreshTask);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int err) {
        UiUtils.Dev.logKitEvent(this, event, handle, err);
        // 只处理与当前网关相关的事件
        if (!initDatas() || !mMcbGwDev.isCareHandle(handle)) {
            return;
        }
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
                // 如果2秒内刷新过一次，则稍后再刷新
                if (!BsLogicUtils.IntervalTime.refreshInTime(DEX_REFRESH_UI)) {
                    refreshPageUi();
                    mHasMoreEvent = false;
                    // Removing first keeps at most one catch-up task pending.
                    removePost(mRefreshTask);
                    postDelay(mRefreshTask, DEX_REFRESH_UI + 500);
                } else {
                    mHasMoreEvent = true;
                }
                break;
            case 105: {
                // 只记录升级进度
                BaseDev dev = UiShareData.sApiFactory.getDev(handle);
                if (dev instanceof McbGwDev) {
                    ClibMcbGw clibData = ((McbGwDev) dev).getMcbGwData();
                    if (clibData != null) {
                        // err is logged as the progress value alongside the gateway's upgrade
                        // data.
                        Log.Tools.d("升级进度：%d, %s.", err, clibData.getUpgrade());
                    }
                }
            }
                break;
            case 108:
                // A finished upgrade refreshes the list, while a failed download (109) only shows
                // an alert.
                showAlert(ThemeManager.getString(R.string.bsvw_upgrade_finish));
                refreshPageUi();
                break;
            case 109:
                showAlert(ThemeManager.getString(R.string.bsvw_upgrade_download_failed));
                break;
            default:
                break;
        }
    }
}
