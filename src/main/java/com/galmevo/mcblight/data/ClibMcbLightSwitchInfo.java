package com.galmevo.mcblight.data;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.mcblight.dev.McbSmartSwitchSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * Switch variant of the light slave record, holding a plain BaseLight in mLight. That light is
 * deep-copied on clone when it is set, and a static generator that can be replaced builds the
 * device object.
 */
public class ClibMcbLightSwitchInfo extends ClibMcbLight {
    public BaseLight mLight;

    /**
     * The default generator casts to ClibMcbLightSwitchInfo and wraps the record in a
     * McbSmartSwitchSlave. setDevGenerator changes it for every instance.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfoInterface) {
            return new McbSmartSwitchSlave((ClibMcbLightSwitchInfo) devInfoInterface);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        ClibMcbLightSwitchInfo.sDevGenerator = generator;
    }

    /**
     * The five inherited field names are listed first, then mLight.
     */
    public static String[] memberSequence() {
        return new String[] { "mDigest", "mCommonInfo", "mRemotes", "mSupportNewScene", "mSupportNewFd", "mLight" };
    }

    @NonNull
    @Override
    public BaseLight getBaseLight() {
        // A null mLight gives a fresh BaseLight, so callers always get an object, but edits to it
        // are lost.
        return mLight == null ? new BaseLight() : mLight;
    }

    @Override
    public ClibMcbLight clone() {
        ClibMcbLightSwitchInfo info = (ClibMcbLightSwitchInfo) super.clone();
        if (mLight != null) {
            try {
                // On CloneNotSupportedException the trace is printed and the clone keeps the
                // shared mLight reference.
                info.mLight = this.mLight.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
