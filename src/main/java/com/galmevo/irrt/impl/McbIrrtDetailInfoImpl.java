/*
 * Builds the detail-info list of the gateway IR remote. The default slave rows come first, then
 * one advanced group holding the matched IR code id.
 */
package com.galmevo.irrt.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.helper.DeviceInfoItemHelper;
import com.galmevo.irrt.R;
import com.galmevo.irrt.data.ClibIrrtNormalState;
import com.galmevo.irrt.dev.McbIrrtSlave;
import com.galmevo.mcbgw.impl.DefaultMcbSlaveDetailInfoImpl;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.DevStateInfo;

import java.util.List;

/**
 * Detail info of the IR remote: the slave's rows plus the id of the matched IR code.
 */
public class McbIrrtDetailInfoImpl extends DefaultMcbSlaveDetailInfoImpl {
    /**
     * The same slave that is passed to the super constructor, kept with its own type so its IR
     * state can be read.
     */
    private McbIrrtSlave mSlave;

    public McbIrrtDetailInfoImpl(McbIrrtSlave slave) {
        super(slave);
        mSlave = slave;
    }

    @Override
    public void packDetailInfoToListData(@NonNull DevStateInfo devState,
            @NonNull List<DetailInfoGroupData> listData) {
        super.packDetailInfoToListData(devState, listData);
        DetailInfoGroupData advance = DeviceInfoItemHelper.buildAdvanceInfoGroup();
        ClibIrrtNormalState state = mSlave.getNormalState();
        // Shows the id only when the slave reports an IR code, else a dash. For example, id 12
        // shows as "12".
        advance.addChildList(DeviceInfoItemHelper.buildChildData(
                R.string.irrt_info_ir_code, mSlave.hasIrtCode() ? String.valueOf(state.mIrId) : "-"));
        listData.add(advance);
    }
}
