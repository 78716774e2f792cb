/*
 * Builds the detail-info list for a Macbee slave device. It adds a system-info group made from the
 * device state, then a debug group holding the owning gateway's serial, type debug items and bind
 * info. The slave is captured by the constructor and read on each pack call. buildGwItem is public
 * and static and needs only a slave, not an instance.
 */
package com.galmevo.mcbgw.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.helper.DeviceInfoItemHelper;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoChildData;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.DevStateInfo;

import java.util.ArrayList;
import java.util.List;

public class DefaultMcbSlaveDetailInfoImpl implements DetailInfoInterface {

    private MacbeeSlave mSlave;

    public DefaultMcbSlaveDetailInfoImpl(MacbeeSlave mcbSlave) {
        mSlave = mcbSlave;
    }

    @Override
    public void packDetailInfoToListData(@NonNull DevStateInfo devState,
            @NonNull List<DetailInfoGroupData> listData) {
        // 系统信息
        DetailInfoGroupData devSysInfoGroup = DeviceInfoItemHelper.buildSysInfoGroup();
        // Uses the Mcb-specific system items, not the generic buildSysInfoItems used for gateways.
        devSysInfoGroup.addChildList(DeviceInfoItemHelper.buildMcbSysInfoItems(devState));
        listData.add(devSysInfoGroup);
        // 调试信息
        DetailInfoGroupData debugInfoGroup = DeviceInfoItemHelper.buildDebugInfoGroup();
        // 添加所属网关
        debugInfoGroup.addChildList(buildGwItem(mSlave));
        debugInfoGroup.addChildList(DeviceInfoItemHelper.buildTypeDebugInfoItems(mSlave));
        debugInfoGroup.addChildList(DeviceInfoItemHelper.buildBindInfoItems(devState));
        // Groups are appended in build order, so system info appears above debug info, and within
        // debug the gateway row comes first.
        listData.add(debugInfoGroup);
    }

    /**
     * 构建所属网关项
     */
    public static List<DetailInfoChildData> buildGwItem(MacbeeSlave slave) {
        // A null slave, or a slave without a master, gives an empty list instead of null, so
        // callers always receive a list.
        if (slave == null)
            return new ArrayList<>(0);
        McbGwDev gw = slave.getMaster();
        if (gw == null)
            return new ArrayList<>(0);
        // Capacity 1 for the single row, which is labelled gateway and holds the master's serial
        // number.
        List<DetailInfoChildData> childDatas = new ArrayList<DetailInfoChildData>(1);
        childDatas.add(DeviceInfoItemHelper.buildChildData(
                R.string.mbgw_dev_name_gateway, gw.getSn()));
        return childDatas;
    }
}
