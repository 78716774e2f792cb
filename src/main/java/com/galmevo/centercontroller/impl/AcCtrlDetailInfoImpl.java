/*
 * Fills the device detail screen with grouped information rows, and the groups chosen depend on
 * the concrete controller type. A Wi-Fi controller gets system, Wi-Fi, a hidden Ethernet group and
 * advanced info. A bus slave gets system info with its own item set plus a debug group. Any other
 * device type adds nothing to the list.
 */
package com.galmevo.centercontroller.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.helper.DeviceInfoItemHelper;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.dev.McbAcCtrlSlave;
import com.galmevo.centercontroller.dev.WifiAcCtrlDev;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.DevStateInfo;

import java.util.List;

/**
 * 系统信息实现
 */
public class AcCtrlDetailInfoImpl implements DetailInfoInterface {
    private AbsAcCtrlDev mAcCtrlDev;

    public AcCtrlDetailInfoImpl(AbsAcCtrlDev acCtrlDev) {
        mAcCtrlDev = acCtrlDev;
    }

    @Override
    public void packDetailInfoToListData(@NonNull DevStateInfo devStateInfo, @NonNull List<DetailInfoGroupData> saveList) {
        // The system group is built first and then filled differently in each branch. If neither
        // branch matches, it is discarded.
        DetailInfoGroupData groupData = DeviceInfoItemHelper.buildSysInfoGroup();

        if (mAcCtrlDev instanceof WifiAcCtrlDev) {
            groupData.setChildList(DeviceInfoItemHelper.buildSysInfoItems(devStateInfo));
            saveList.add(groupData);

            DetailInfoGroupData wifiData = DeviceInfoItemHelper.buildWifiInfoGroup();
            wifiData.setChildList(DeviceInfoItemHelper.buildWifiInfoItems(devStateInfo));
            saveList.add(wifiData);

            DetailInfoGroupData ethData = DeviceInfoItemHelper.buildEthInfoGroup();
            // The Ethernet group is added to the list but marked hidden.
            ethData.setVisible(false);
            ethData.setChildList(DeviceInfoItemHelper.buildEthInfoItems(devStateInfo));
            saveList.add(ethData);

            DetailInfoGroupData groupData1 = DeviceInfoItemHelper.buildAdvanceInfoGroup();
            groupData1.setChildList(DeviceInfoItemHelper.buildAdvanceItems(devStateInfo));
            saveList.add(groupData1);
        } else if (mAcCtrlDev instanceof McbAcCtrlSlave) {
            groupData.setChildList(DeviceInfoItemHelper.buildMcbSysInfoItems(devStateInfo));
            saveList.add(groupData);

            DetailInfoGroupData debugData = DeviceInfoItemHelper.buildDebugInfoGroup();
            // The debug group carries bind information items.
            debugData.setChildList(DeviceInfoItemHelper.buildBindInfoItems(devStateInfo));
            saveList.add(debugData);
        }
    }
}
