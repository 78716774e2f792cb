/*
 * Bath heater slave record: adds the state object to the gateway slave data, lists the fields
 * native code fills, copies itself with its own state, and builds the device object for the UI by
 * choosing between the BLD and the generic slave class from the digest's type codes.
 */
package com.galmevo.mcbbathheater.data;

import android.support.annotation.NonNull;

import com.galmevo.mcbbathheater.dev.BathHeaterDevType;
import com.galmevo.mcbbathheater.dev.BathHeaterSlave;
import com.galmevo.mcbbathheater.dev.BldBathHeaterSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class McbBathHeaterInfo extends McbSlaveInfo {

    /** 设备状态 */
    public ClibBathHeaterStat mStat;

    /**
     * mDigest and mCommonInfo are not declared in this class; mStat comes last.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mStat"
        };
    }

    @Override
    public McbBathHeaterInfo clone() {
        McbBathHeaterInfo cloneObj = (McbBathHeaterInfo) super.clone();
        try {
            // Gives the copy its own state; if cloning throws, the trace is printed and the copy
            // keeps the mStat value super.clone left in it.
            cloneObj.mStat = mStat == null ? null : mStat.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return cloneObj;
    }

    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfoInterface) {
            int subType = 0, extType = 0;

            ClibDevDigest digest = devInfoInterface.getDigest();
            // Without a digest both codes stay 0, so the generic BathHeaterSlave is built.
            if (digest != null) {
                subType = digest.getSubtype();
                extType = digest.getExttype();
            }

            // Both codes must match: subtype 0x9E with exttype 0xE4 still gets BathHeaterSlave.
            if (subType == BathHeaterDevType.SUBTYPE_BLD_BATH_HEATER
                    && extType == BathHeaterDevType.EXTTYPE_BLD_BATH_HEATER) {
                return new BldBathHeaterSlave((McbBathHeaterInfo) devInfoInterface);
            } else {
                return new BathHeaterSlave((McbBathHeaterInfo) devInfoInterface);
            }
        }
    };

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
        // An unbound device leaves data untouched; otherwise it receives the online flag.
        if (isUnbindStat()) {
            return;
        }
        data.setData(isOnline());
    }
}
