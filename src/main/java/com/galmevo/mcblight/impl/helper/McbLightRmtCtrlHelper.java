/*
 * Controls the lights bound to one key of a remote, which may be reachable through several
 * gateways. The constructor copies the remote's gateway handles, remote id and key id. createData
 * re-resolves the remote from those, then the base class builds impls from the online lights bound
 * to that key. Commands go through every gateway and count as success if any gateway accepts. The
 * name comes from stored preferences, then the device nickname, then a default string.
 */
package com.galmevo.mcblight.impl.helper;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.dev.McbLightRmtDev;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.mcblight.impl.McbLightDelayPowerHelper;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 灯遥控器 控制数据类
 */
public class McbLightRmtCtrlHelper extends McbLightMultiCtrlHelper {
    private static final String SF_KEY_REMOTE = "mcb_light_remote_";

    /**
     * Copied into an array at construction, so later changes to the remote's handle list are not
     * seen here.
     */
    private int[] mGwHandle;
    private int mRmtId;
    private byte mKeyId;
    private transient McbLightRmtDev mRmtDev;

    public McbLightRmtCtrlHelper(@NonNull McbLightRmtDev rmtDev, byte lightKeyId) {
        mRmtDev = rmtDev;
        this.mRmtId = rmtDev.getRemoteId();
        this.mKeyId = lightKeyId;
        List<Integer> handles = rmtDev.getHandles();
        mGwHandle = new int[handles.size()];
        for (int i = 0; i < handles.size(); i++) {
            mGwHandle[i] = handles.get(i);
        }
    }

    @Override
    public LightControlHelper createData() {
        // May yield null, and then getLightList returns an empty list.
        mRmtDev = McbLightRmtDev.getRmtDev(mGwHandle, mRmtId);
        // 需要最后创建，这样可以在上面先创建mRmtDev等用到的变量
        return super.createData();
    }

    @NonNull
    @Override
    public String getName() {
        // Looks up a stored name under a key built from getSn() and the remote id. An empty result
        // falls back to the nickname, or to the default string when the remote is unresolved.
        String sfName = McbLightRmtDev.sSharePre.take(McbLightRmtDev.getRmtKey(getSn(), mRmtId), "");
        if (SysUtils.Text.isEmpty(sfName)) {
            // 获取不到名字，从设备中获取名字
            return mRmtDev != null ? mRmtDev.getNickName() : ThemeManager
                    .getString(R.string.mlgt_rmt_def_name);
        } else {
            return sfName;
        }
    }

    @NonNull
    @Override
    public String getKeyName() {
        // For example, remote 5 and key 2 give "mcb_light_remote_5_2".
        return SF_KEY_REMOTE + mRmtId + "_" + mKeyId;
    }

    private long getSn() {
        return 0;
    }

    @NonNull
    @Override
    protected List<McbLightSlave> getLightList() {
        List<McbLightSlave> slaveList = new ArrayList<>();
        if (mRmtDev == null) {
            return slaveList;
        }
        List<McbLightSlave> lightSlaveList = mRmtDev.getRmtLightSlaveList();
        for (MacbeeSlave slave : lightSlaveList) {
            // Keeps only slaves that are online and bound to this remote id and key id.
            if (slave.isOnline()
                    && ((McbLightSlave) slave).containRemote(mRmtId, mKeyId)) {
                slaveList.add((McbLightSlave) slave);
            }
        }
        return slaveList;
    }

    @Override
    public int sendLightCtrlCmd(byte type, String keyName, BaseLight light) {
        if (type == 13) {
            // 获取智能开关的延时时间，并进行记录
            light.setPowerDelay(getDelayValue(this));
        }

        // Starts at -1 and becomes 0 if any gateway returns 0; other error codes are discarded.
        // For example, gateways [A, B] with A failing and B succeeding give 0, while both failing
        // or an empty array give -1.
        int rs = -1;
        for (int handle : mGwHandle) {
            int rsEn = KitRs.clibRsMap(CommLightModule
                    .jniMcbLightRmtCtrl(handle, mRmtId, mKeyId, type, keyName, light));
            if (rsEn == 0) {
                rs = 0;
            }
        }
        return rs;
    }

    /**
     * Same precedence as the group helper, but keyed by the REMOTER type and the remote id. It
     * returns 0 when there is no primary MacbeeSlave.
     */
    private byte getDelayValue(@NonNull LightControlHelper ctrlHelper) {
        if (mDelayValueImpl != null) {
            return mDelayValueImpl.getDelayValue(ctrlHelper);
        } else {
            BaseDev primDev = getPrimDev();
            if (primDev instanceof MacbeeSlave) {
                return (byte) McbLightDelayPowerHelper
                        .getInstance().getDelayValue(((MacbeeSlave) primDev).getMaster().getSn(),
                                McbLightDelayPowerHelper.TYPE.REMOTER, mRmtId);
            }
        }
        return 0;
    }

}
