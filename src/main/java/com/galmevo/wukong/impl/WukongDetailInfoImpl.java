/*
 * Appends device detail groups to the list in a fixed order: system, Wi-Fi, a hidden Ethernet
 * group, then advanced items ending with the IR code row. A debug group follows only when a
 * WukongInfo is present. Each group's rows come from DeviceInfoItemHelper, built from the given
 * device state.
 */
package com.galmevo.wukong.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.helper.DeviceInfoItemHelper;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibWukongIr;
import com.galmevo.wukong.data.WukongInfo;

import java.util.List;

/**
 * Detail info of a Wi-Fi Wukong: system, Wi-Fi, Ethernet (hidden) and advanced groups, the
 * advanced group ending with the paired IR code id, and the type rows for debugging.
 */
public class WukongDetailInfoImpl implements DetailInfoInterface {
    /**
     * May be null, and every use below checks for that.
     */
    private WukongInfo mInfo;

    public WukongDetailInfoImpl(WukongInfo info) {
        mInfo = info;
    }

    @Override
    public void packDetailInfoToListData(@NonNull DevStateInfo devState,
            @NonNull List<DetailInfoGroupData> listData) {
        DetailInfoGroupData sys = DeviceInfoItemHelper.buildSysInfoGroup();
        sys.setChildList(DeviceInfoItemHelper.buildSysInfoItems(devState));
        listData.add(sys);

        DetailInfoGroupData wifi = DeviceInfoItemHelper.buildWifiInfoGroup();
        wifi.setChildList(DeviceInfoItemHelper.buildWifiInfoItems(devState));
        listData.add(wifi);

        // The Ethernet group is still built and added to the list; it is only marked as not
        // visible.
        DetailInfoGroupData eth = DeviceInfoItemHelper.buildEthInfoGroup().setVisible(false);
        eth.setChildList(DeviceInfoItemHelper.buildEthInfoItems(devState));
        listData.add(eth);

        DetailInfoGroupData advance = DeviceInfoItemHelper.buildAdvanceInfoGroup();
        advance.setChildList(DeviceInfoItemHelper.buildAdvanceItems(devState));
        ClibWukongIr ir = mInfo != null ? mInfo.getIr() : null;
        // Shows mCurPairId as decimal text, or "-" when either the info or its IR data is missing.
        advance.addChildList(DeviceInfoItemHelper.buildChildData(R.string.wukg_info_ir_code,
                ir != null ? String.valueOf(ir.mCurPairId) : "-"));
        listData.add(advance);

        // The debug rows are built from mInfo, so the group is left out when mInfo is null.
        if (mInfo != null) {
            DetailInfoGroupData debug = DeviceInfoItemHelper.buildDebugInfoGroup();
            debug.setChildList(DeviceInfoItemHelper.buildTypeDebugInfoItems(mInfo));
            listData.add(debug);
        }
    }
}
