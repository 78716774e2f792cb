/*
 * Fills the detail page of a home server with groups in a fixed order: system, network ports, one
 * group per disk, advanced, then type debug info. Most groups come from DeviceInfoItemHelper; the
 * port and disk rows are built here from the state info, and the debug rows come from the device
 * given to the constructor.
 */
package com.galmevo.homeserver.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.helper.DeviceInfoItemHelper;
import com.galmevo.homeserver.R;
import com.galmevo.homeserver.dev.HomeServerDev;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoChildData;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.ClibDevDiskInfo;
import com.galmevo.wukit.data.ClibDevDiskItem;
import com.galmevo.wukit.data.ClibDevEthInfo;
import com.galmevo.wukit.data.ClibDevEthItem;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭服务器详情: 系统信息, 网口(名称和IP), 磁盘(型号, 序列号, 容量), 高级和类型调试信息
 */
public class HomeServerDetailInfoImpl implements DetailInfoInterface {
    private HomeServerDev mHomeServerDev;

    public HomeServerDetailInfoImpl(HomeServerDev dev) {
        mHomeServerDev = dev;
    }

    @Override
    public void packDetailInfoToListData(@NonNull DevStateInfo stateInfo, @NonNull List<DetailInfoGroupData> groupList) {
        DetailInfoGroupData sysGroup = DeviceInfoItemHelper.buildSysInfoGroup();
        sysGroup.addChildList(DeviceInfoItemHelper.buildSysInfoItems(stateInfo));
        groupList.add(sysGroup);

        DetailInfoGroupData ethGroup = DeviceInfoItemHelper.buildEthInfoGroup();
        // The port group is added even when there is no port info, and is then empty.
        ethGroup.addChildList(buildEthItems(stateInfo.mEthInfo));
        groupList.add(ethGroup);

        // 每个磁盘一组
        ClibDevDiskInfo diskInfo = stateInfo.mDiskInfo;
        if (diskInfo != null && diskInfo.mItems != null) {
            String diskName = DeviceInfoItemHelper.getString(R.string.hsvr_disk_name);
            for (int i = 0; i < diskInfo.mItems.length; i++) {
                // Disks are numbered from 1 with no space: three disks give the disk name followed
                // by 1, 2 and 3.
                DetailInfoGroupData diskGroup = DeviceInfoItemHelper.buildGroupData(diskName + (i + 1));
                diskGroup.addChildList(buildDiskItems(diskInfo.mItems[i]));
                groupList.add(diskGroup);
            }
        }

        DetailInfoGroupData advanceGroup = DeviceInfoItemHelper.buildAdvanceInfoGroup();
        advanceGroup.addChildList(DeviceInfoItemHelper.buildAdvanceItems(stateInfo));
        groupList.add(advanceGroup);

        DetailInfoGroupData debugGroup = DeviceInfoItemHelper.buildDebugInfoGroup();
        debugGroup.addChildList(DeviceInfoItemHelper.buildTypeDebugInfoItems(mHomeServerDev));
        groupList.add(debugGroup);
    }

    private static List<DetailInfoChildData> buildEthItems(ClibDevEthInfo ethInfo) {
        List<DetailInfoChildData> items = new ArrayList<>();
        if (ethInfo == null || ethInfo.mItems == null) {
            return items;
        }
        String defName = DeviceInfoItemHelper.getString(R.string.hsvr_eth);
        for (int i = 0; i < ethInfo.mItems.length; i++) {
            ClibDevEthItem item = ethInfo.mItems[i];
            // An unnamed port gets the default name plus its index, counted from 0: an unnamed
            // second port gets the default name followed by 1.
            String name = item.mName == null ? defName + i : item.mName;
            items.add(DeviceInfoItemHelper.buildChildData(name, SysUtils.Format.formatIpAddr(item.mIp)));
        }
        return items;
    }

    private static List<DetailInfoChildData> buildDiskItems(ClibDevDiskItem item) {
        List<DetailInfoChildData> items = new ArrayList<>();
        // A null model or serial shows as the text returned by stringNotNull.
        items.add(DeviceInfoItemHelper.buildChildData(R.string.hsvr_mode, SysUtils.Text.stringNotNull(item.mModel)));
        items.add(DeviceInfoItemHelper.buildChildData(R.string.hsvr_serial, SysUtils.Text.stringNotNull(item.mSerial)));
        // Integer division drops the remainder: 3072 gives "3G", 1500 gives "1G", and anything
        // below 1024 gives "0G".
        items.add(DeviceInfoItemHelper.buildChildData(R.string.hsvr_usage, (item.mCapacity / 1024) + "G"));
        return items;
    }
}
