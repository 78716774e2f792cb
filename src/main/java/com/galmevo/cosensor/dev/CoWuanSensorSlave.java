/*
 * Variant of CoSensorSlave built for exttype 120, with its own branch, slave type, icons and a
 * separate history record parser; navigation, notifications, name and rank are inherited.
 */
package com.galmevo.cosensor.dev;

import android.support.annotation.NonNull;

import com.galmevo.cosensor.R;
import com.galmevo.cosensor.impl.CoWuanSensorHisRecdParser;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.mcbgw.McbSlaveType;

public class CoWuanSensorSlave extends CoSensorSlave {
    public CoWuanSensorSlave(HmSensorInfo info) {
        super(info);
    }

    @Override
    public String branchId() {
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return CoWuanSensorBranchSlave.sBranchId;
    }

    /**
     * Resolved lazily: first this object's field, then the agent's cache for this handle, and only
     * then a new CoWuanSensorHisRecdParser, which is stored with the agent so other wrappers of
     * the same handle reuse it.
     */
    @Override
    public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
        if (mHisRecdParser == null) {
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(this.getHandle());
            if (mHisRecdParser == null) {
                mHisRecdParser = new CoWuanSensorHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(this.getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.CO_WUAN_SENSOR;
    }

    @Override
    public int getIconRid() {
        return R.drawable.cosr_wuan_dev_ic;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.cosr_wuan_colorful_dev_ic;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.cosr_wuan_dev_ic_in_gw;
    }
}
