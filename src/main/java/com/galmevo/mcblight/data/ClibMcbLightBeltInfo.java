/*
 * Belt-light variant of the light slave record. It keeps its state in mBeltInfo, deep-copies that
 * state on clone, and builds its device object through a static generator that can be replaced.
 */
package com.galmevo.mcblight.data;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.LightBeltInfo;
import com.galmevo.mcblight.dev.McbLightBeltSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class ClibMcbLightBeltInfo extends ClibMcbLight {
    public LightBeltInfo mBeltInfo;

    /**
     * The default generator wraps this record in a McbLightBeltSlave. setDevGenerator swaps it for
     * every instance of the class.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfoInterface) {
            return new McbLightBeltSlave(devInfoInterface);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        ClibMcbLightBeltInfo.sDevGenerator = generator;
    }

    /**
     * Field names in a fixed order: the inherited fields first, then the belt state.
     */
    public static String[] memberSequence() {
        return new String[] { "mDigest", "mCommonInfo", "mRemotes", "mSupportNewScene", "mSupportNewFd", "mBeltInfo" };
    }

    @NonNull
    @Override
    public LightBeltInfo getBaseLight() {
        // A null state yields a fresh default object, so callers never get null, but changes made
        // to that object are not kept.
        return mBeltInfo == null ? new LightBeltInfo() : mBeltInfo;
    }

    @Override
    public ClibMcbLightBeltInfo clone() {
        ClibMcbLightBeltInfo info = (ClibMcbLightBeltInfo) super.clone();
        try {
            // If cloning the state fails, the trace is printed and the clone keeps the reference
            // it shared through super.clone.
            info.mBeltInfo = this.mBeltInfo == null ? null : this.mBeltInfo.clone();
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
