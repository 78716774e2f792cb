/*
 * Light slave record holding a LightRgbWcInfo in mRgbWcInfo. It deep-copies that state on clone
 * and builds its device object through a static generator that can be replaced. Its jniUpdate also
 * rejects any digest extra type it does not handle.
 */
package com.galmevo.mcblight.data;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.LightRgbWcInfo;
import com.galmevo.mcblight.dev.McbLightRgbWcSlave;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class ClibMcbLightRgbWcInfo extends ClibMcbLight {
    public LightRgbWcInfo mRgbWcInfo;

    /**
     * The default generator casts to ClibMcbLightRgbWcInfo and wraps the record in a
     * McbLightRgbWcSlave. setDevGenerator replaces it for the whole class.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfoInterface) {
            return new McbLightRgbWcSlave((ClibMcbLightRgbWcInfo) devInfoInterface);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    /**
     * The inherited field names come first, then mRgbWcInfo.
     */
    public static String[] memberSequence() {
        return new String[] { "mDigest", "mCommonInfo", "mRemotes", "mSupportNewScene", "mSupportNewFd", "mRgbWcInfo" };
    }

    @NonNull
    @Override
    public LightRgbWcInfo getBaseLight() {
        // Never returns null. A missing state gives a new default object that is not kept.
        return mRgbWcInfo == null ? new LightRgbWcInfo() : mRgbWcInfo;
    }

    @Override
    public ClibMcbLightRgbWcInfo clone() {
        ClibMcbLightRgbWcInfo info = (ClibMcbLightRgbWcInfo) super.clone();
        try {
            // If cloning fails, the trace is printed and the clone shares mRgbWcInfo with this
            // record.
            info.mRgbWcInfo = this.mRgbWcInfo == null ? null : this.mRgbWcInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public int jniUpdate(int exParam) {
        // The base update runs first, including its own extra-type check. Afterwards any extra
        // type outside the allowed set, for example 2, turns the result into -12. With no digest,
        // the base result is returned unchanged.
        int rlt = super.jniUpdate(exParam);

        ClibDevDigest digest = getDigest();
        if (digest == null) {
            return rlt;
        }
        if (!isSupportExtraType(digest.getExtratype())) {
            return -12;
        }
        return rlt;
    }

    // 只支持扩展类型 0、1、3
    private boolean isSupportExtraType(int extraType) {
        return (extraType == 0) || (extraType == 1) || (extraType == 3);
    }
}
