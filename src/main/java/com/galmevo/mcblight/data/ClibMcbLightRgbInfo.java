/*
 * RGB-light variant of the light slave record. Its state is held in mMcbLightRgb and deep-copied
 * on clone, and a static generator that can be replaced builds the device object for it.
 */
package com.galmevo.mcblight.data;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.LightRgbInfo;
import com.galmevo.mcblight.dev.McbLightRgbSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class ClibMcbLightRgbInfo extends ClibMcbLight
{
    public LightRgbInfo mMcbLightRgb;

    /**
     * The default generator casts to ClibMcbLightRgbInfo and wraps the record in a
     * McbLightRgbSlave. The generator is shared by every instance.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfoInterface) {
            return new McbLightRgbSlave((ClibMcbLightRgbInfo) devInfoInterface);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        ClibMcbLightRgbInfo.sDevGenerator = generator;
    }

    /**
     * Field names in fixed order: the inherited ones, then mMcbLightRgb.
     */
    public static String[] memberSequence() {
        return new String[] { "mDigest", "mCommonInfo", "mRemotes", "mSupportNewScene", "mSupportNewFd", "mMcbLightRgb" };
    }

    @NonNull
    @Override
    public LightRgbInfo getBaseLight() {
        // A null mMcbLightRgb yields a fresh default object on every call, and that object is not
        // stored.
        return mMcbLightRgb == null ? new LightRgbInfo() : mMcbLightRgb;
    }

    @Override
    public ClibMcbLightRgbInfo clone() {
        ClibMcbLightRgbInfo lightRgb = (ClibMcbLightRgbInfo) super.clone();
        try {
            // On a failed clone the trace is printed, and the copy keeps sharing mMcbLightRgb.
            lightRgb.mMcbLightRgb = this.mMcbLightRgb == null ? null : this.mMcbLightRgb.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return lightRgb;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
