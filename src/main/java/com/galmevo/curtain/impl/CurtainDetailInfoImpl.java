/*
 * Builds the rows of the device detail page for a curtain and appends them as groups to the list
 * passed in. The constructor stores the device, and its concrete class picks the layout. A
 * WifiCurtainDev gets system, wireless, hidden Ethernet, advanced and debug groups. A
 * McbCurtainSlave gets a system group and a debug group that adds gateway and binding rows. In
 * both cases buildCurtainItems appends the curtain's own limit, mode, motor and vendor rows to the
 * system group.
 */
package com.galmevo.curtain.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.helper.DeviceInfoItemHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.curtain.dev.McbCurtainSlave;
import com.galmevo.curtain.dev.WifiCurtainDev;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.impl.DefaultMcbSlaveDetailInfoImpl;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoChildData;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.DevStateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 窗帘设备详细信息数据组装类
 *
 */
public class CurtainDetailInfoImpl implements DetailInfoInterface {
    /** 窗帘设备实例 */
    private CurtainDev mCurtainDev;

    /**
     * The stored device decides the layout by its runtime class and supplies the curtain data that
     * buildCurtainItems reads.
     */
    public CurtainDetailInfoImpl(CurtainDev curtainDev){
        this.mCurtainDev = curtainDev;
    }

    @Override
    public void packDetailInfoToListData(@NonNull DevStateInfo devInfo, @NonNull List<DetailInfoGroupData> itemGroups) {
        // The system group is built before the type check but added only inside the two branches.
        // For any other CurtainDev subclass nothing is appended and itemGroups is left as it was.
        DetailInfoGroupData group = DeviceInfoItemHelper.buildSysInfoGroup();
        if (mCurtainDev instanceof WifiCurtainDev) {
            List<DetailInfoChildData> childItems = DeviceInfoItemHelper.buildSysInfoItems(devInfo);
            // The curtain rows go into the same system group, after the generic system rows.
            childItems.addAll(buildCurtainItems());
            group.setChildList(childItems);
            itemGroups.add(group);
            group = DeviceInfoItemHelper.buildWifiInfoGroup();
            group.setChildList(DeviceInfoItemHelper.buildWifiInfoItems(devInfo));
            itemGroups.add(group);
            group = DeviceInfoItemHelper.buildEthInfoGroup();
            // The Ethernet group is still filled and appended, but it is flagged not visible.
            group.setVisible(false);
            group.setChildList(DeviceInfoItemHelper.buildEthInfoItems(devInfo));
            itemGroups.add(group);
            group = DeviceInfoItemHelper.buildAdvanceInfoGroup();
            group.setChildList(DeviceInfoItemHelper.buildAdvanceItems(devInfo));
            itemGroups.add(group);
            group = DeviceInfoItemHelper.buildDebugInfoGroup();
            group.addChildList(DeviceInfoItemHelper.buildTypeDebugInfoItems((BaseDev) mCurtainDev));
            itemGroups.add(group);
        } else if (mCurtainDev instanceof McbCurtainSlave){
            List<DetailInfoChildData> childItems = DeviceInfoItemHelper.buildMcbSysInfoItems(devInfo);
            childItems.addAll(buildCurtainItems());
            group.setChildList(childItems);
            itemGroups.add(group);
            group = DeviceInfoItemHelper.buildDebugInfoGroup();
            // These three calls set the row order in the debug group: gateway first, then type
            // debug rows, then binding rows.
            group.addChildList(DefaultMcbSlaveDetailInfoImpl.buildGwItem((MacbeeSlave)mCurtainDev));
            group.addChildList(DeviceInfoItemHelper.buildTypeDebugInfoItems((BaseDev) mCurtainDev));
            group.addChildList(DeviceInfoItemHelper.buildBindInfoItems(devInfo));
            itemGroups.add(group);
        }
    }

    /**
     * Returns an empty list when the device has no curtain data yet, so the system group then
     * holds only the generic rows. Otherwise it returns seven rows in a fixed order: high and low
     * limit set flags, high and low limit positions, run mode, motor type and vendor.
     */
    private List<DetailInfoChildData> buildCurtainItems() {
        List<DetailInfoChildData> items = new ArrayList<>();
        ClibCurtain curtain = mCurtainDev.getCurtainData();
        if (curtain == null) {
            return items;
        }
        items.add(DeviceInfoItemHelper.buildChildData(curtain.getHighLimitDesc(), getYesNoDesc(curtain.isLimitHighSet)));
        items.add(DeviceInfoItemHelper.buildChildData(curtain.getLowLimitDesc(), getYesNoDesc(curtain.isLimitLowSet)));
        // Positions are shown as raw numbers through string concatenation, so a value of 35
        // becomes "35".
        items.add(DeviceInfoItemHelper.buildChildData(curtain.getHighLimitPosDesc(), curtain.mLimitHighValue + ""));
        items.add(DeviceInfoItemHelper.buildChildData(curtain.getLowLimitPosDesc(), curtain.mLimitLowValue + ""));
        items.add(DeviceInfoItemHelper.buildChildData(R.string.crtn_info_run_mode, curtain.getMoveTypeDesc()));
        items.add(DeviceInfoItemHelper.buildChildData(R.string.crtn_info_motor_type, curtain.getMotorTypeDesc()));
        items.add(DeviceInfoItemHelper.buildChildData(R.string.crtn_info_vendor_id, curtain.getVendorDesc()));
        return items;
    }

    /**
     * Turns a flag into the themed yes or no string: true shows the yes text, false the no text.
     */
    private String getYesNoDesc(boolean isYes) {
        return ThemeManager.getString(isYes ? R.string.bsvw_comm_yes : R.string.bsvw_comm_no);
    }
}
