/*
 * Light slave record whose state is a LightWcOnlyInfo in mMcbLightWc. It deep-copies that state on
 * clone and creates its device object through a static generator that can be replaced.
 */
package com.galmevo.mcblight.data;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.LightWcOnlyInfo;
import com.galmevo.mcblight.dev.McbLightWcOnlySlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class ClibMcbLightWcOnlyInfo extends ClibMcbLight {
    public LightWcOnlyInfo mMcbLightWc;

    /**
     * The default generator casts to ClibMcbLightWcOnlyInfo and wraps the record in a
     * McbLightWcOnlySlave. setDevGenerator replaces it for all instances of the class.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfoInterface) {
            return new McbLightWcOnlySlave((ClibMcbLightWcOnlyInfo) devInfoInterface);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        ClibMcbLightWcOnlyInfo.sDevGenerator = generator;
    }

    /**
     * Field names in fixed order: the inherited ones, then mMcbLightWc.
     */
    public static String[] memberSequence() {
        return new String[]{"mDigest", "mCommonInfo", "mRemotes", "mSupportNewScene", "mSupportNewFd", "mMcbLightWc"};
    }

    @NonNull
    @Override
    public LightWcOnlyInfo getBaseLight() {
        // When mMcbLightWc is null, a new default object is returned on every call, and that
        // object is never stored.
        return mMcbLightWc == null ? new LightWcOnlyInfo() : mMcbLightWc;
    }

    @Override
    public ClibMcbLightWcOnlyInfo clone() {
        ClibMcbLightWcOnlyInfo lightWc = (ClibMcbLightWcOnlyInfo) super.clone();
        try {
            // A failed clone prints the trace, and the copy goes on sharing mMcbLightWc with this
            // record.
            lightWc.mMcbLightWc = this.mMcbLightWc == null ? null : this.mMcbLightWc.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return lightWc;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
