/*
 * Light slave record holding a LightRgbCInfo in mRgbCInfo. That state is deep-copied on clone, and
 * the device object comes from a static generator that can be replaced.
 */
package com.galmevo.mcblight.data;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.LightRgbCInfo;
import com.galmevo.mcblight.dev.McbLightRgbCSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class ClibMcbLightRgbCInfo extends ClibMcbLight {
    public LightRgbCInfo mRgbCInfo;

    /**
     * The default generator needs a ClibMcbLightRgbCInfo because of its cast. setDevGenerator
     * replaces it for all instances.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfoInterface) {
            return new McbLightRgbCSlave((ClibMcbLightRgbCInfo) devInfoInterface);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    /**
     * The five inherited field names are listed first, then mRgbCInfo.
     */
    public static String[] memberSequence() {
        return new String[] { "mDigest", "mCommonInfo", "mRemotes", "mSupportNewScene", "mSupportNewFd", "mRgbCInfo" };
    }

    @NonNull
    @Override
    public LightRgbCInfo getBaseLight() {
        // Returns a new default state when mRgbCInfo is null. Changes to it are not written back.
        return mRgbCInfo == null ? new LightRgbCInfo() : mRgbCInfo;
    }

    @Override
    public ClibMcbLightRgbCInfo clone() {
        ClibMcbLightRgbCInfo crgbC = (ClibMcbLightRgbCInfo) super.clone();
        try {
            // If the state cannot be cloned, the trace is printed and both records share the same
            // mRgbCInfo.
            crgbC.mRgbCInfo = this.mRgbCInfo == null ? null : this.mRgbCInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return crgbC;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
