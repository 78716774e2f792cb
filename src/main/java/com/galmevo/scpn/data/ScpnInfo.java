/*
 * Device record for a scene panel slave, copied from native data in the field order that
 * memberSequence gives. createDevInterface passes this record to a static generator, which picks
 * the slave class from the digest's ext type. setDevGenerator can swap that generator, which
 * affects every later call on any instance. The record reports itself as an appliance and supplies
 * its online state unless it is unbound. It exposes one dictionary key built from its serial,
 * which is the same key ScpnCpSlave uses to store key names.
 */
package com.galmevo.scpn.data;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.scpn.dev.t10.ScpnT10Slave;
import com.galmevo.scpn.dev.ys.ScpnYsSlave;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;

public class ScpnInfo extends McbSlaveInfo implements DictInterface {
    private static DevGenerator sDevGenerator = new DevGenerator() {

        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            ScpnInfo scpnInfo = (ScpnInfo) info;
            ClibDevDigest digest = scpnInfo.getDigest();
            // A missing digest counts as ext type 0, which falls through to the default branch.
            int extType = digest != null ? digest.getExttype() : 0;
            // Example: ext type 154 gives ScpnT10Slave, 179 gives ScpnYsSlave, and 99, 117 or any
            // other value gives ScpnCpSlave.
            switch (extType) {
                case 154:
                    return new ScpnT10Slave(scpnInfo);
                case 179:
                    return new ScpnYsSlave(scpnInfo);
                case 99:
                case 117:
                default:
                    // 默认也是用CP
                    return new ScpnCpSlave(scpnInfo);
            }
        }
    };

    /**
     * The field is static, so the replacement applies to every later createDevInterface call on
     * any ScpnInfo.
     */
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    public boolean mSupportHisIndex;    // 是否支持报警记录Index特性
    public boolean mSupportMacbeeV2; // 是否支持MacBee的V2协议梳理版
    public CLibScpnState mState;        // 场景面板信息


    /**
     * mDigest and mCommonInfo are inherited fields. The names must match the field names, and the
     * list order is the copy order.
     */
    public static String[] memberSequence() {
        ArrayList<String> fieldNames = new ArrayList<String>();
        fieldNames.add("mDigest");
        fieldNames.add("mCommonInfo");
        fieldNames.add("mState");
        fieldNames.add("mSupportHisIndex");
        fieldNames.add("mSupportMacbeeV2");
        return fieldNames.toArray(new String[0]) ;
    }

    public boolean isSupportHisIndex() {
        return mSupportHisIndex;
    }

    public boolean isSupportMacbeeV2() {
        return mSupportMacbeeV2;
    }

    @Override
    public ScpnInfo clone() {
        ScpnInfo cpy = null;
        try {
            cpy = (ScpnInfo) super.clone();
            // mState gets its own deep copy, and the method returns null if cloning fails.
            cpy.mState = mState != null ? mState.clone() : null;
        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone ScpnInfo fail, e = " + e.getMessage());
            e.printStackTrace();
        }
        return cpy;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // An unbound device leaves the appliance data untouched.
        if (isUnbindStat()) {
            return;
        }
        data.setData(isOnline());
    }

    @Override
    public String[] getDictKeys() {
        String key = DictUtils.getDefaultKey(getSn());
        return new String[] {
                key
        };
    }

    @Override
    public int getDictValidNum() {
        // This reset count is passed as the valid number when ScpnCpSlave.setKeyName writes a key
        // name into the dictionary.
        return UiUtils.Dev.getDevResetNum(getHandle());
    }

}
