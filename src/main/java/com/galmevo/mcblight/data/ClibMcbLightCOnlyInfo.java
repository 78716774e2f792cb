/*
 * Light slave record whose type-specific state is a LightCOnlyInfo in mMcbLightC. It deep-copies
 * that state on clone and creates its device object through a static generator that can be
 * replaced.
 */
package com.galmevo.mcblight.data;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.LightCOnlyInfo;
import com.galmevo.mcblight.dev.McbLightCOnlySlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class ClibMcbLightCOnlyInfo extends ClibMcbLight {
    public LightCOnlyInfo mMcbLightC;
    /**
     * The default generator casts its argument to ClibMcbLightCOnlyInfo, so it only works with
     * records of this class. setDevGenerator swaps it for all instances.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfoInterface) {
            return new McbLightCOnlySlave((ClibMcbLightCOnlyInfo) devInfoInterface);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        ClibMcbLightCOnlyInfo.sDevGenerator = generator;
    }

    /**
     * Field names in a fixed order: the five inherited ones, then mMcbLightC.
     */
    public static String[] memberSequence() {
        return new String[]{"mDigest", "mCommonInfo", "mRemotes", "mSupportNewScene", "mSupportNewFd", "mMcbLightC"};
    }

    @NonNull
    @Override
    public LightCOnlyInfo getBaseLight() {
        // With no state set, a new default object is returned on each call, so edits to it are
        // lost.
        return mMcbLightC == null ? new LightCOnlyInfo() : mMcbLightC;
    }

    @Override
    public ClibMcbLightCOnlyInfo clone() {
        ClibMcbLightCOnlyInfo lightC = (ClibMcbLightCOnlyInfo) super.clone();
        try {
            // A failed clone prints its trace and leaves the copy sharing mMcbLightC with this
            // record.
            lightC.mMcbLightC = this.mMcbLightC == null ? null : this.mMcbLightC.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return lightC;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
