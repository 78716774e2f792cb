/*
 * Builds the settings list for a gateway device and carries out the actions its rows trigger.
 * initData must run first: it casts the base device to McbGwDev and caches the device, its gateway
 * data and its network ability, which the builders read. provideItemData then calls one builder
 * per row in a fixed order under three titled sections. Each builder returns null when the device
 * subtype, a capability flag or the firmware version rules its row out, and null rows are skipped.
 * Toggle rows pass a command id and value to mCmdHandler, which doCmdAction handles; other rows
 * open pages or dialogs, and most of those check admin permission before sending a control call.
 */
package com.galmevo.mcbgw.impl;

import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibGwVirtualRmt;
import com.galmevo.mcbgw.data.ClibMcbGw;
import com.galmevo.mcbgw.data.McbGwS9Info;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.dev.McbGwS3Dev;
import com.galmevo.mcbgw.dev.McbGwS9Dev;
import com.galmevo.mcbgw.ui.McbGwApConfigFragment;
import com.galmevo.mcbgw.ui.McbGwBackupListFragment;
import com.galmevo.mcbgw.ui.McbGwChoseWanPhyFragment;
import com.galmevo.mcbgw.ui.McbGwModeSelectFragment;
import com.galmevo.mcbgw.ui.McbGwNetSettingFragment;
import com.galmevo.mcbgw.ui.McbGwSearchDevFragment;
import com.galmevo.mcbgw.ui.McbGwServerAddrFragment;
import com.galmevo.mcbgw.ui.McbGwWiFiManageFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibApConfig;
import com.galmevo.wukit.data.ClibDHCPConfig;
import com.galmevo.wukit.data.ClibDevCfgBackup;
import com.galmevo.wukit.data.ClibDevStatNetwork;
import com.galmevo.wukit.data.ClibDevStateUpgrade;
import com.galmevo.wukit.data.ClibLanUserManage;
import com.galmevo.wukit.data.ClibNetworkAbility;
import com.galmevo.wukit.data.ClibWanConfig;
import com.galmevo.wukit.data.ClibWanPhyItem;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * Works on fields it does not declare, namely mBaseDev, mBaseFragment, mHandle and mCmdHandler,
 * which come from DefaultDevSettingImpl. It adds the gateway rows in front of the common
 * device-info rows that the superclass builds.
 */
public class McbGwDevSettingImpl extends DefaultDevSettingImpl {
    /**
     * Compile-time gate for the network channel row. While it is false, buildChannelChangeItem
     * returns null and the channel row is left out of the list.
     */
    private static final boolean SHOW_CHANNEL_VISIBLE              = false;
    /**
     * The firmware version must compare strictly greater than this before the compatibility-level
     * row is offered. A gateway that reports exactly 1.0.28 does not get the row.
     */
    private static final String  SUPPORT_COMPAT_VERSION            = "1.0.28";
    /**
     * Threshold for the clear-all-slaves row, checked the same strict way. A reported version
     * equal to 1.0.26 hides the row.
     */
    private static final String SUPPORT_CLEAR_VERSION              = "1.0.26";

    /**
     * Ids the three toggle rows hand to mCmdHandler.onHappened. doCmdAction switches on the same
     * values, and any id not listed here falls through to super.doCmdAction.
     */
    private static final int     CMD_SMART_DEFENCE                 = 0x01;
    private static final int     CMD_UNION_WARN                    = 0x02;
    private static final int     CMD_VIRTUAL_DEVICE                = 0x03;

    /**
     * Both fields are set only by initData and stay null when the base device is not a McbGwDev.
     * Most builders and click handlers use them directly, so initData must have returned true
     * before provideItemData or any click runs.
     */
    private McbGwDev             mMcbGwDev                         = null;
    private ClibMcbGw            mMcbGwData                        = null;
    /** 缓存：网络配置能力 */
    private ClibNetworkAbility   mNetworkAbility;

    /**
     * The superclass resolves mBaseDev first. Only a McbGwDev is accepted, and success also
     * requires non-null gateway data.
     */
    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        if (mBaseDev == null || ! (mBaseDev instanceof McbGwDev)) {
            return false;
        }

        mMcbGwDev = (McbGwDev) mBaseDev;
        mMcbGwData = mMcbGwDev.getMcbGwData();
        mNetworkAbility = mMcbGwDev.getNetworkAbility();
        Log.Tools.d("gateway sn = %d, network ability = %s.", mMcbGwDev.getSn(), mNetworkAbility);
        // A null network ability does not fail initialisation. Every reader of mNetworkAbility in
        // this class checks it for null first.
        return mMcbGwData != null;
    }

    /**
     * Each case casts data to the type its row sends: a Byte 0 or 1 for smart defence, and a
     * Boolean for union alarm and virtual device. A value of another type throws
     * ClassCastException. The method returns true only when the control call returns 0.
     */
    @Override
    public boolean doCmdAction(int id, Object data) {
        int result;
        switch (id) {
            case CMD_SMART_DEFENCE:
                // The first argument is fixed at 1, and the toggled state travels in the second.
                result = mMcbGwDev.ctrlCtrlLanUserManage((byte) 1, (Byte) data);
                Log.Tools.i("control gateway lan user manage,ret = " + result);
                break;

            case CMD_UNION_WARN:
                result = mMcbGwDev.ctrlCtrlUnionAlarm((Boolean) data);
                Log.Tools.i("control gateway union alarm, ret = " + result);
                break;

            case CMD_VIRTUAL_DEVICE:
                result = mMcbGwDev.ctrlVirtualDevEnable((Boolean) data);
                Log.Tools.i("control gateway virtual device, ret = " + result);
                break;
            // Other ids return the default implementation's result unchanged, without the result
            // == 0 mapping used below.
            default:
                return super.doCmdAction(id, data);
        }
        return result == 0;
    }

    /**
     * Rows are appended in display order. The three title rows are always added, even when every
     * row under a title was filtered out. The common device-info rows built from mMcbGwDev always
     * close the list.
     */
    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        List<BaseHolderData> list = new java.util.ArrayList<>();

        // 物品报警
        list.add(buildTitleItem(ThemeManager.getString(R.string.mbgw_defence_alarm), null, null));
        SimpleCheckData smartDefence = buildSmartDefenceItem();
        if (smartDefence != null) {
            list.add(smartDefence);
        }
        SimpleNextData hpGwPush = buildHpGwPushAlarmItem();
        if (hpGwPush != null) {
            list.add(hpGwPush);
        }
        SimpleCheckData unionAlarm = buildUnionAlarmItem();
        if (unionAlarm != null) {
            list.add(unionAlarm);
        }

        // 设备控制
        list.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        SimpleCheckData virtualRmt = buildVirtualRmtItem();
        if(virtualRmt != null) list.add(virtualRmt);
        // 搜索设备
        SimpleNextData searchDev = buildSearchDevItem();
        if (searchDev != null) {
            list.add(searchDev);
        }
        // 网关灯控制
        SimpleNextData hpGwLedControl = buildHpGwLedControlItem();
        if (hpGwLedControl != null) {
            list.add(hpGwLedControl);
        }
        // 兼容等级
        DevStateInfo stateInfo = mMcbGwDev.getStateInfo();
        // The state info is read once and shared by the compatibility-level and clear-slave
        // builders. Both of them return null when it is null.
        invokedGetStateInfoMethod();// 标记设备处理过设备状态数据
        SimpleNextData compatLevel = buildCompatLevelItem(stateInfo);
        if (compatLevel != null) {
            list.add(compatLevel);
        }
        // 组网频道
        SimpleNextData channelChange = buildChannelChangeItem();
        if (channelChange != null) {
            list.add(channelChange);
        }
        // 清除从机
        SimpleNextData clearSlave = buildClearSlaveItem(stateInfo);
        if(clearSlave != null) {
            list.add(clearSlave);
        }
        // 配置备份
        SimpleNextData configBackup = buildConfigBackupItem();
        if(configBackup != null){
            list.add(configBackup);
        }
        // 设置主设备
        SimpleNextData masterDev = buildMasterDevItem();
        if (masterDev != null){
            list.add(masterDev);
        }
        // 路由器重启
        SimpleNextData wifiReboot = buildWiFiRemoteReboot();
        if(wifiReboot != null){
            list.add(wifiReboot);
        }

        // 网络配置
        list.add(buildTitleItem(ThemeManager.getString(R.string.mbgw_network_config), null, null));
        SimpleNextData wiFiStateManage = buildWiFiStateManageItem();
        if (wiFiStateManage != null) {
            list.add(wiFiStateManage);
        }
        // WIFI热点配置
        SimpleNextData wifiHotpot = buildWiFiHotpotItem();
        if (wifiHotpot != null) {
            list.add(wifiHotpot);
        }
        // 路由模式：WIFI模式配置
        SimpleNextData wifimode = buildWiFiModeItem();
        if (wifimode != null) {
            list.add(wifimode);
        }
        // 网络模式
        SimpleNextData netMode = buildModeSelectItem();
        if(netMode != null){
            list.add(netMode);
        }
        // 外网配置
        SimpleNextData outNetSetting = buildWanConfigItem();
        if (outNetSetting != null) {
            list.add(outNetSetting);
        }
        // 内网配置
        SimpleNextData inNetSetting = buildDHCPConfigItem();
        if (inNetSetting != null) {
            list.add(inNetSetting);
        }
        // 设备信息
        List<BaseHolderData> commDatas = buildCommDevInfoItems(mMcbGwDev);
        list.addAll(commDatas);

        return list;
    }

    /**
     * Offered only for S3 gateways, and only when the external data manager reports master-device
     * support. A click just opens a confirmation dialog; the control call is made from that
     * dialog's OK button.
     */
    protected SimpleNextData buildMasterDevItem() {
        boolean supportMappingTo3rdGw = mMcbGwDev instanceof McbGwS3Dev && ShareData.sExtDataManager.checkSupportMasterDev();
        if (!supportMappingTo3rdGw) {
            return null;
        }
        return buildNextItem(ThemeManager.getString(R.string.mbgw_config_master_dev), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 配置主设备
                showConfigMasterDevDialog();
            }
        });
    }

    /**
     * Needs backup data that reports support. The admin check is made on click, so the row is
     * visible to everyone, but the backup page opens only when checkPermission passes.
     */
    private SimpleNextData buildConfigBackupItem(){
        ClibDevCfgBackup devCfgBackup = mMcbGwDev.getConfigBackup();
        if(devCfgBackup == null || !devCfgBackup.isSupportBackup()){
            return null;
        }
        return buildNextItem(ThemeManager.getString(R.string.mbgw_config_backup), null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 配置备份
                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                McbGwBackupListFragment.showThisPage(mBaseFragment, mHandle);
            }
        });
    }

    private SimpleNextData buildModeSelectItem() {
        if(!(mMcbGwDev instanceof  McbGwS3Dev)){
            return null;
        }
        McbGwS3Dev devS3 = (McbGwS3Dev)mMcbGwDev;
        // Shown when the S3 gateway itself supports AP mode, or when the network ability reports
        // flag 9. The value label reads routing only for AP mode 1; any other mode shows the
        // transparent label.
        if (!devS3.isSupportApMode() && (mNetworkAbility ==null ||
                !mNetworkAbility.isSupportNetworkAbility(9))) {
            return null;
        }
        String value = devS3.getApMode() == 1 ?
                ThemeManager.getString(R.string.mbgw_mode_routing) :
                ThemeManager.getString(R.string.mbgw_mode_trans);
        return buildNextItem(ThemeManager.getString(R.string.mbgw_mode_change), value, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 网络模式
                McbGwModeSelectFragment.showThisPage(mBaseFragment, mHandle, (byte) 1);
            }
        });
    }

    /**
     * 创建自动防撤点项
     */
    protected SimpleCheckData buildSmartDefenceItem() {
        // Only S3 gateways carry LAN user management data. Other devices, missing data or data
        // that is not valid leave the row out.
        ClibLanUserManage lanUserManage = mMcbGwDev instanceof McbGwS3Dev
                ? ((McbGwS3Dev) mMcbGwDev).getLanUserManage() : null;
        if (lanUserManage == null || !lanUserManage.isDataValid()) {
            return null;
        }

        SimpleCheckData item = buildCheckItem(ThemeManager.getString(R.string.mbgw_smart_defence), null,
                lanUserManage.isEnable(), new OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         // Without admin rights nothing is sent, and the list is refreshed at
                         // once. This redraws the checkbox from the unchanged device data instead
                         // of leaving it in the toggled state.
                         if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                             // 无控制权限时，立即刷新UI
                             mCmdHandler.doRefreshNow();
                             return;
                         }
                         // The new state is read from the clicked view. A view that is not a
                         // CheckBox counts as off, so config becomes 0.
                         boolean isOpen = v instanceof CheckBox && ((CheckBox) v).isChecked();
                         byte config = (byte) (isOpen ? 1 : 0);
                         // The byte is autoboxed to a Byte, which matches the cast in the
                         // CMD_SMART_DEFENCE case of doCmdAction.
                         mCmdHandler.onHappened(CMD_SMART_DEFENCE, config);
                     }
                });
        item.desc = ThemeManager.getString(R.string.mbgw_smart_defence_desc);
        return item;
    }

    /**
     * 创建WiFi状态管理项
     */
    protected SimpleNextData buildWiFiStateManageItem() {
        // Visibility depends only on the gateway data flag, not on the device subtype.
        if(!mMcbGwData.isSupportWiFiState()){
            return null;
        }

        return buildNextItem(ThemeManager.getString(R.string.mbgw_wifi_manage), null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                McbGwWiFiManageFragment.showThisPage(mBaseFragment, mHandle);
            }
        });
    }

    /**
     * 创建DHCP配置项
     */
    private SimpleNextData buildDHCPConfigItem() {
        // For S3 gateways whose ability reports flag 5 or 8, the validity flag is forced to true.
        // Such gateways get the row whatever validity the DHCP data held before. For all other
        // devices the stored flag decides.
        ClibDHCPConfig dhcpConfig = mMcbGwDev instanceof McbGwS3Dev
                ? ((McbGwS3Dev) mMcbGwDev).getDhcpConfig() : null;
        if (mMcbGwDev instanceof McbGwS3Dev && mNetworkAbility != null &&
                (mNetworkAbility.isSupportNetworkAbility(5)
                        || mNetworkAbility.isSupportNetworkAbility(8)
                )) {
            // 允许内网配置
            dhcpConfig.setDataValid(true);
        }
        if (dhcpConfig == null || !dhcpConfig.isDataValid()) {
            return null;
        }

        return buildNextItem(ThemeManager.getString(R.string.mbgw_inside_net_config), null,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same settings fragment serves several pages. This row passes 1,
                        // while the WAN row below passes 2 or 3.
                        McbGwNetSettingFragment.showThisPage(mBaseFragment, mHandle, 1);
                    }
                });
    }


    private SimpleNextData buildServerAddress(DevStateInfo stateInfo){
        if(stateInfo == null || !mMcbGwData.isSupportDomainName()){
            return null;
        }
        ClibDevStatNetwork statusData = stateInfo.getNetworkState();
        String serverAddress = statusData != null ? statusData.getServerDoName() : "0.0.0.0";
        return buildNextItem(ThemeManager.getString(R.string.mbgw_server_address),
                serverAddress, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        McbGwServerAddrFragment.showThisPage(mBaseFragment, mHandle);
                    }
                });
    }

    /**
     * 创建外网配置项
     */
    protected SimpleNextData buildWanConfigItem() {
        // As with DHCP, validity is forced true when the ability reports flag 4 or 7. The row
        // still needs at least one WAN, so getWanNum() must be greater than 0.
        ClibWanConfig wanConfig = mMcbGwDev instanceof McbGwS3Dev
                ? ((McbGwS3Dev) mMcbGwDev).getWanConfig() : null;
        if (mMcbGwDev instanceof McbGwS3Dev && mNetworkAbility != null &&
                (mNetworkAbility.isSupportNetworkAbility(4)
                        || mNetworkAbility.isSupportNetworkAbility(7)
                )) {
            // 允许外网配置
            wanConfig.setDataValid(true);
        }
        if (wanConfig == null || !wanConfig.isDataValid() || wanConfig.getWanNum() <= 0) {
            return null;
        }

        return buildNextItem(ThemeManager.getString(R.string.mbgw_outside_net_config), null,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The config is read again on click because it may have changed since the
                        // list was built. The same three checks guard it, and a click that fails
                        // them does nothing.
                        ClibWanConfig wanConfig = mMcbGwDev instanceof McbGwS3Dev
                                ? ((McbGwS3Dev) mMcbGwDev).getWanConfig() : null;
                        if (wanConfig == null || !wanConfig.isDataValid() || wanConfig.getWanNum() <= 0) {
                            return;
                        }
                        // DHCP 类型
                        byte dhcpType = 0;
                        // 根据不同网络类型，显示不同网络配置页面，有线、LTE_3G、LTE_4G
                        ClibWanPhyItem[] listPhy = wanConfig.getWanPhyItem();
                        // Only phy items of wan type 1 or 2 count. The first such item fixes
                        // dhcpType. A second one makes the chooser page open instead, except in
                        // routing mode, meaning the ability supports WiFi mode and its mode is 1.
                        if (listPhy != null) {
                            for (ClibWanPhyItem phyItem : listPhy) {
                                if (phyItem != null && (phyItem.getWanType() == 1
                                        || phyItem.getWanType() == 2)) {
                                    if (dhcpType == 0) {
                                        // 第一个有效的外网配置
                                        dhcpType = phyItem.getWanType();
                                    } else {
                                        // 第二个有效的配置：外网链接方式切换 显示外网选择切换界面
                                        // 特殊：路由模式下不显示选择项
                                        boolean routingMode = mNetworkAbility != null
                                                && mNetworkAbility.isSupportWiFiMode()
                                                && mNetworkAbility.getWiFiMode() == 1;
                                        if (!routingMode) {
                                            McbGwChoseWanPhyFragment.showThisPage(mBaseFragment, mHandle);
                                            return;
                                        }
                                        // 路由模式下直接进入有线配置
                                        dhcpType = 1;
                                        // In routing mode the wired page is forced and the loop
                                        // stops, so any later items are ignored.
                                        break;
                                    }
                                }
                            }
                            // Example: types [2, 0] give dhcpType 2 and open page 3. Types [1, 2]
                            // open the chooser, or page 2 in routing mode. With no item of type 1
                            // or 2, or a null phy array, nothing opens.
                            if (dhcpType == 1) {
                                // 有线热点
                                McbGwNetSettingFragment.showThisPage(mBaseFragment, mHandle, 2);
                            }
                            else if (dhcpType == 2) {
                                // 移动网络
                                McbGwNetSettingFragment.showThisPage(mBaseFragment, mHandle, 3);
                            }
                        }
                    }
                });
    }

    /**
     * 创建WIFI热点配置项
     */
    protected SimpleNextData buildWiFiHotpotItem() {
        ClibApConfig apConfig = mMcbGwDev instanceof McbGwS3Dev
                ? ((McbGwS3Dev) mMcbGwDev).getApConfig() : null;
        // When the ability supports WiFi mode and reports flag 5, the WiFi mode alone decides
        // visibility. Mode 0 hides the row and any other mode shows it, overriding the stored flag
        // in both directions.
        if (mMcbGwDev instanceof McbGwS3Dev && mNetworkAbility != null && mNetworkAbility.isSupportWiFiMode()
                && mNetworkAbility.isSupportNetworkAbility(5)) {
            if (mNetworkAbility.getWiFiMode() == 0) {
                apConfig.setDataValid(false);
            }else{
                apConfig.setDataValid(true);
            }
        }

        if (apConfig == null || !apConfig.isDataValid()) {
            return null;
        }

        return buildNextItem(ThemeManager.getString(R.string.mbgw_wifi_hotpot), null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                McbGwApConfigFragment.showThisPage(mBaseFragment, mHandle);
            }
        });
    }

    /**
     * 创建WIFI组网配置项
     */
    protected SimpleNextData buildWiFiModeItem() {
        // Shown when the ability exists and either supports WiFi mode or reports flag 3. Mode 1
        // shows the LAN label and any other mode the WAN label. This matches the wheel, where
        // index 0 is WAN and index 1 is LAN.
        if (mNetworkAbility == null || (!mNetworkAbility.isSupportWiFiMode() &&
                !mNetworkAbility.isSupportNetworkAbility(3))) {
            return null;
        }
        // The mode is captured as a final value for the click handler. The dialog therefore starts
        // at the mode read when this row was built.
        final byte wifiMode = mNetworkAbility.getWiFiMode();
        String wifiShowValue = ThemeManager.getString(
                wifiMode == 1 ?
                        R.string.mbgw_wifi_mode_lan : R.string.mbgw_wifi_mode_wan);
        return buildNextItem(ThemeManager.getString(R.string.mbgw_wifi_mode),
                wifiShowValue, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showWiFiModeSeltDialog(wifiMode);
                    }
                });
    }

    private void showWiFiModeSeltDialog(byte mode) {
        // Array position is the mode index: 0 is WAN and 1 is LAN. The incoming mode is passed
        // straight to currentIndex as that index.
        final String[] items = new String[] {
                ThemeManager.getString(R.string.mbgw_wifi_mode_wan),
                ThemeManager.getString(R.string.mbgw_wifi_mode_lan),
        };
        // Key 2 given to buildItem is the same key that getSelectedIndex reads back on save.
        // Changing one without the other breaks the lookup.
        final WheelDialogFragment.Item wheelItem = WheelDialogFragment.buildItem(2);
        wheelItem.addDataSource(items).currentIndex(mode);
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.mbgw_wifi_mode), null);
        dialogFragment.addItems(wheelItem);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_save, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                int newMode = dialogFragment.getSelectedIndex(2);
                // The raw JNI return code is mapped through KitRs.clibRsMap, and 0 means the
                // gateway accepted the new mode.
                int result = KitRs.clibRsMap(Clib.jniCtrlWiFiMode(mHandle, (byte)newMode));
                // On failure only a toast appears and the cached ability stays unchanged. On
                // success the cached mode is set locally without reading the device back, and the
                // list is refreshed so the row shows the new mode.
                if (result != 0) {
                    AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                } else if (mNetworkAbility != null) {
                    // 成功，认为会生效新的值
                    mNetworkAbility.setWiFiMode((byte) newMode);
                    refreshThisDataUi();
                }
                Log.Tools.i("change wifi mode to %d, ret = %d.", newMode, result);
            }
        });
        dialogFragment.show(mBaseFragment);
    }

    private SimpleNextData buildClearSlaveItem(DevStateInfo state){
        if(state == null){
            return null;
        }
        ClibDevStateUpgrade upgrade = state.getUpgrade();
        if(upgrade == null) {
            return null;
        }
        String version = upgrade.getSoftVersion();
        //版本比较
        if (SysUtils.Text.compareTo(version, SUPPORT_CLEAR_VERSION) <= 0) {
            return null;
        }
        return buildNextItem(ThemeManager.getString(R.string.mbgw_clear_all_slave), null,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showClearSlaveDialog();
                    }
                });
    }

    /**
     * 配置主设备弹框
     */
    private void showConfigMasterDevDialog() {
        // The master configuration is sent only after OK is pressed and the admin check passes.
        // Result 0 shows the apply-success toast; any other value shows the failure toast.
        MsgDialogFragment dialog = DialogFactory.buildMsgDialog(
                ThemeManager.getString(R.string.mbgw_config_master_dev_desc), Gravity.NO_GRAVITY);
        dialog.setTitle(ThemeManager.getString(R.string.mbgw_config_master_dev));
        dialog.setNegativeMsg(R.string.common_cancel);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 有权限
                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                int result = ShareData.sExtDataManager.configLnkgMasterDev(mMcbGwDev.getSn(), (byte) 1); // 1：配置主设备
                if (result == 0) {
                    AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_apply_success_tips));
                } else {
                    AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                }
            }
        });
        dialog.show(mBaseFragment);
    }

    /**
     * 彻底删除底下所有的从机
     */
    private void showClearSlaveDialog() {
        MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog
                (ThemeManager.getString(R.string.mbgw_delete_all_slave_msg), Gravity.NO_GRAVITY);
        // The dialog title is the gateway's display serial, so the user sees which gateway's
        // slaves will be removed.
        dialogFragment.setTitle(UiUtils.Dev.getDevShowSn(mMcbGwDev));
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                // The slave list is taken before deletion so their user data can still be cleaned
                // up once the gateway confirms. On failure a message is shown.
                List<MacbeeSlave> temp = mMcbGwDev.getAllMacbeeSlaves();
                int ret = mMcbGwDev.ctrlDeleteAllSlave();
                if (ret == 0) {
                    // Cleanup runs only after ctrlDeleteAllSlave returned 0. An empty snapshot
                    // skips cleanup but still shows the success toast. Slaves that are unbound or
                    // still binding are left alone.
                    if (!SysUtils.Arrays.isEmpty(temp)) {
                        for (MacbeeSlave slave : temp) {
                            //清理用户配置的数据
                            if (!slave.isUnBound() && !slave.isBinding()) {
                                ShareData.sExtDataManager.cleanUpDev(slave);
                            }
                        }
                    }
                    //成功
                    AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bsvw_comm_ctrl_success_tips));
                } else {
                    AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bsvw_comm_fail));
                }
                Log.Tools.i("control delete all slave,ret = " + ret);
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }

    /**
     * 创建兼容等级Item项
     */
    private SimpleNextData buildCompatLevelItem(DevStateInfo state){
        // Same state and upgrade checks as the clear-slave row, but the version must be greater
        // than 1.0.28.
        if(state == null){
            return null;
        }

        ClibDevStateUpgrade upgrade = state.getUpgrade();
        if(upgrade == null){
            return null;
        }

        String version = upgrade.getSoftVersion();
        //版本比较
        if (SysUtils.Text.compareTo(version, SUPPORT_COMPAT_VERSION) <= 0) {
            return null;
        }

        return buildNextItem(ThemeManager.getString(R.string.mbgw_compat_level), null,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The level dialog opens at the gateway's current compatibility level. The
                        // chosen level is read from the clicked view's tag.
                        McbGwCompatLevelFragment.showThisDialog(mBaseFragment,
                                mMcbGwData.getCompatLevel(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                                            return;
                                        }
                                        // A tag that is not an Integer leaves level at 0. That
                                        // level is announced as the default and is still sent.
                                        int level = 0;
                                        if (v.getTag() instanceof Integer) {
                                            //选择的等级
                                            level = (int) v.getTag();
                                        }
                                        if (level != 0) {
                                            AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.mbgw_level) + level);
                                        } else {
                                            AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bsvw_comm_default));
                                        }
                                        // The current channel is passed back unchanged, so only
                                        // the level changes; the channel dialog does the reverse.
                                        // The toast above is shown before this call and does not
                                        // reflect its result.
                                        int result = mMcbGwDev.ctrlCtrlModeChanel((short) level,
                                                mMcbGwData.getChannel());
                                        Log.Tools.i("control gateway compat mode ,ret = " + result);
                                    }
                                });
                    }
                });
    }

    /**
     * 创建联动报警项
     */
    protected SimpleCheckData buildUnionAlarmItem() {
        // Also guards against null gateway data. The checkbox starts from the gateway's union
        // on/off flag.
        if (mMcbGwData == null || !mMcbGwData.isUnionValid()) {
            return null;
        }

        return buildCheckItem(ThemeManager.getString(R.string.mbgw_link_alarm), null,
                mMcbGwData.isUnionOnOff(), new OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                             // 无控制权限时，立即刷新UI
                             mCmdHandler.doRefreshNow();
                             return;
                         }
                         boolean isOpen = v instanceof CheckBox && ((CheckBox) v).isChecked();
                         // The boolean is autoboxed to a Boolean, which matches the cast in the
                         // CMD_UNION_WARN case.
                         mCmdHandler.onHappened(CMD_UNION_WARN, isOpen);
                     }
                });
    }

    /**
     * 创建虚拟设备
     */
    private SimpleCheckData buildVirtualRmtItem() {
        // Needs valid virtual remote data. The checkbox starts from its enable flag.
        ClibGwVirtualRmt virtualRmt = mMcbGwData.getVirtualRmt();
        if(virtualRmt == null || !virtualRmt.isValid()) {
            return null;
        }

        SimpleCheckData item = buildCheckItem(ThemeManager.getString(R.string.mbgw_virtual_device),
                null, virtualRmt.isEnable(), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            // 无控制权限时，立即刷新UI
                            mCmdHandler.doRefreshNow();
                            return;
                        }
                        // A non-CheckBox view counts as off. The Boolean goes to the
                        // CMD_VIRTUAL_DEVICE case, which passes it to ctrlVirtualDevEnable.
                        boolean isOpen = v instanceof CheckBox && ((CheckBox) v).isChecked();
                        mCmdHandler.onHappened(CMD_VIRTUAL_DEVICE, isOpen);
                    }
                });
        item.desc = ThemeManager.getString(R.string.mbgw_virtual_device_desc);
        return item;
    }

    /**
     * 创建搜索设备项(SRD)
     */
    private SimpleNextData buildSearchDevItem(){
        // Shown only when the gateway data reports RCU listener support. A click opens the search
        // page with no permission check.
        if (mMcbGwData == null || !mMcbGwData.isSupportRcuListener()){
            return null;
        }
        SimpleNextData data =  buildNextItem(
                ThemeManager.getString(R.string.mbgw_srd_search_dev), "", new OnClickListener() {
                     @Override
                     public void onClick(View v) {

                         McbGwSearchDevFragment.showThisPage(mBaseFragment, mHandle);
                     }
                });
        return data;
    }

    private SimpleNextData buildHpGwLedControlItem() {
        // Only S9 gateways whose info reports HP gateway support get this row; other device types
        // leave gwInfo null.
        McbGwS9Info gwInfo = mMcbGwDev instanceof McbGwS9Dev
                ? ((McbGwS9Dev) mMcbGwDev).getMcbGwInfo() : null;
        boolean supportHpGw = gwInfo != null && gwInfo.isSupportGwHpInfo();
        if (!supportHpGw) {
            return null;
        }

        SimpleNextData data =  buildNextItem(
                ThemeManager.getString(R.string.mbgw_led_control), null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }
                    }
                });
        return data;
    }

    private SimpleNextData buildHpGwPushAlarmItem() {
        // Same S9 capability test as the LED row, so the two rows appear or disappear together.
        McbGwS9Info gwInfo = mMcbGwDev instanceof McbGwS9Dev
                ? ((McbGwS9Dev) mMcbGwDev).getMcbGwInfo() : null;
        boolean supportHpGw = gwInfo != null && gwInfo.isSupportGwHpInfo();
        if (!supportHpGw) {
            return null;
        }

        SimpleNextData data =  buildNextItem(
                ThemeManager.getString(R.string.mbgw_alarm_setting), null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        return data;
    }

    private void showChannelDialog(){
        // Auto-dismiss is off, so the dialog stays open on bad input and the user can correct it.
        // It is dismissed only after a channel has been sent.
        final TextInputDialogFragment dialogFragment = DialogFactory.buildInputTextDialog("", "1-127, e.g. 1 3 77 79 81 83 94 110");
        dialogFragment.setTitle(ThemeManager.getString(R.string.mbgw_channel_config));
        dialogFragment.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialogFragment.setAutoDismiss(false);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new OnClickListener() {
            @Override
            public void onClick(View v) {
                String channel = dialogFragment.getCurrentValue();
                if(SysUtils.Text.isEmpty(channel)){
                    AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.mbgw_channel_nothing));
                    return ;
                }
                // Valid channels are 1 to 127. Input such as 0 or 128 shows the range toast and
                // sends nothing. Input 77 is sent together with the gateway's current
                // compatibility level.
                int num = SysUtils.Format.formatInt(channel);
                if(num <= 0 || num > 127){
                    AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.mbgw_channel_support));
                    return ;
                }
                int result = mMcbGwDev.ctrlCtrlModeChanel( mMcbGwData.getCompatLevel(), (short)num);
                Log.Tools.i("control gateway channel, ret = " + result);
                dialogFragment.dismiss();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }

    /**
     * 组网频道配置项
     */
    private SimpleNextData buildChannelChangeItem() {
        // While the gate constant is false this row is never built, so showChannelDialog cannot be
        // reached from the list.
        if(!SHOW_CHANNEL_VISIBLE){
            return null;
        }
        SimpleNextData data =  buildNextItem(ThemeManager.getString(R.string.mbgw_channel_config), null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannelDialog();
            }
        });
        return data;
    }
}
