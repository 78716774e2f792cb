/*
 * Builds the details list for a Wi-Fi device by appending groups to the caller's list in a fixed
 * order: system, wireless, Ethernet, advanced, one group per flash partition, then debug. Each
 * group header comes from a DeviceInfoItemHelper builder, and its rows come from a matching
 * builder fed the device state. The debug group also draws on the device and the optional Wi-Fi
 * info kept from construction, which subclasses can reach through the protected fields.
 */
package com.galmevo.base.api.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.helper.DeviceInfoItemHelper;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevStateInfo;

import java.util.List;

/**
 * Wi-Fi设备详情的默认实现: 系统、无线网络、网口、高级、分区和调试信息
 */
public class DefaultWiFiDetailInfoImpl implements DetailInfoInterface {
    protected WifiDev mWifiDev;
    protected ClibWifiDevInfo mWifiInfo; // 可能为空, 此时调试信息中没有厂商id

    public DefaultWiFiDetailInfoImpl(@NonNull WifiDev dev, @Nullable ClibWifiDevInfo wifiInfo) {
        mWifiDev = dev;
        mWifiInfo = wifiInfo;
    }

    /**
     * Groups are only appended, never inserted, so entries already in groupList stay in front, and
     * the order of the calls below is the order shown.
     */
    @Override
    public void packDetailInfoToListData(@NonNull DevStateInfo stateInfo, @NonNull List<DetailInfoGroupData> groupList) {
        // 系统信息
        DetailInfoGroupData sysGroup = DeviceInfoItemHelper.buildSysInfoGroup();
        sysGroup.addChildList(DeviceInfoItemHelper.buildSysInfoItems(stateInfo));
        groupList.add(sysGroup);

        // 无线网络
        DetailInfoGroupData wifiGroup = DeviceInfoItemHelper.buildWifiInfoGroup();
        wifiGroup.addChildList(DeviceInfoItemHelper.buildWifiInfoItems(stateInfo));
        groupList.add(wifiGroup);

        // 网口信息, 默认隐藏
        DetailInfoGroupData ethGroup = DeviceInfoItemHelper.buildEthInfoGroup();
        ethGroup.addChildList(DeviceInfoItemHelper.buildEthInfoItems(stateInfo));
        groupList.add(ethGroup);

        // 高级信息
        DetailInfoGroupData advanceGroup = DeviceInfoItemHelper.buildAdvanceInfoGroup();
        advanceGroup.addChildList(DeviceInfoItemHelper.buildAdvanceItems(stateInfo));
        groupList.add(advanceGroup);

        // 分区信息, 每个分区一组, 默认隐藏
        groupList.addAll(DeviceInfoItemHelper.buildFlashInfoItems(stateInfo));

        // 调试信息, 默认隐藏
        DetailInfoGroupData debugGroup = DeviceInfoItemHelper.buildDebugInfoGroup();
        // Debug rows come from three builders in turn: type rows from the device, then state rows
        // with the possibly null Wi-Fi info, then bind rows.
        debugGroup.addChildList(DeviceInfoItemHelper.buildTypeDebugInfoItems(mWifiDev));
        debugGroup.addChildList(DeviceInfoItemHelper.buildDebugInfoItems(stateInfo, mWifiInfo));
        debugGroup.addChildList(DeviceInfoItemHelper.buildBindInfoItems(stateInfo));
        groupList.add(debugGroup);
    }
}
