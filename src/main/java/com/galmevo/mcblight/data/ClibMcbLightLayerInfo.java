/*
 * Layer-light variant of the light slave record. Its state lives in mLayerInfo and is deep-copied
 * on clone, and a static generator that can be replaced turns the record into its device object.
 */
package com.galmevo.mcblight.data;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.LightLayerInfo;
import com.galmevo.mcblight.dev.McbLightLayerSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class ClibMcbLightLayerInfo extends ClibMcbLight
{
    public LightLayerInfo mLayerInfo;

    /**
     * The default generator casts the argument to ClibMcbLightLayerInfo and wraps it in a
     * McbLightLayerSlave. setDevGenerator changes the generator for the whole class.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfoInterface) {
            return new McbLightLayerSlave((ClibMcbLightLayerInfo) devInfoInterface);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    /**
     * Inherited field names come first, followed by mLayerInfo.
     */
    public static String[] memberSequence() {
        return new String[] { "mDigest", "mCommonInfo", "mRemotes", "mSupportNewScene", "mSupportNewFd", "mLayerInfo" };
    }

    @NonNull
    @Override
    public LightLayerInfo getBaseLight() {
        // Never returns null. A missing state gives a new default object that is not stored.
        return mLayerInfo == null ? new LightLayerInfo() : mLayerInfo;
    }

    @Override
    public ClibMcbLightLayerInfo clone() {
        ClibMcbLightLayerInfo info = (ClibMcbLightLayerInfo) super.clone();
        try {
            // On CloneNotSupportedException the trace is printed, and the clone keeps the
            // mLayerInfo reference it got from super.clone.
            info.mLayerInfo = this.mLayerInfo == null ? null : this.mLayerInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
