/*
 * Abstract base for a light held as a slave record under a gateway. Subclasses supply the
 * type-specific state through getBaseLight, which toString and getDevAppliTypeData read. This
 * class adds the bound remote keys and two feature flags, gives each clone its own remote array,
 * and wraps jniUpdate so that a changed digest extra type is reported.
 */
package com.galmevo.mcblight.data;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.tools.system.SysUtils;

public abstract class ClibMcbLight extends McbSlaveInfo
{
    public boolean mSupportNewScene;
    public boolean mSupportNewFd;

    public ClibMcbLightRemote[] mRemotes;


    @NonNull
    public abstract BaseLight getBaseLight();


    @Override
    public String toString() {
        return "sn=" + getSn() + ",handle=" + getHandle() + ",light=" + getBaseLight().toString();
    }

    public ClibDevDigest getDevDisgest() {
        return mDigest;
    }

    public ClibMcbCommInfo getMcbCommInfo() {
        return mCommonInfo;
    }

    public ClibMcbLightRemote[] getRemotes() {
        return mRemotes;
    }

    /**
     * Returns the first remote whose id matches, or null if none match or mRemotes is null.
     */
    public ClibMcbLightRemote getMcbLightRemoteById(int remoteId) {
        if (mRemotes != null) {
            for (ClibMcbLightRemote remote : mRemotes) {
                if (remote.getRemoteId() == remoteId) {
                    return remote;
                }
            }
        }
        return null;
    }

    @Override
    public ClibMcbLight clone() {
        ClibMcbLight light = (ClibMcbLight) super.clone();
        if (this.mRemotes != null) {
            // super.clone shares the array reference, so the clone gets its array through
            // SysUtils.Arrays.copy.
            light.mRemotes = SysUtils.Arrays.copy(this.mRemotes);
        }
        return light;
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.LIGHTING;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData ada) {
        // An unbound light sets neither value and leaves ada as the caller passed it.
        if (isUnbindStat()) {
            return;
        }
        // Power counts only while online, so an offline light reports false whatever its stored
        // power is.
        ada.setExtraData(isOnline() && getBaseLight().getPower());
        ada.setData(isOnline());
    }

    @Override
    public int jniUpdate(int exParam) {
        if (mDigest == null) {
            return super.jniUpdate(exParam);
        }

        // The extra type is read before the update. If it was already nonzero, the result passes
        // through. If it was 0 and the update changes it, for example to 2, -12 is returned
        // instead.
        int lastExtraType = getDigest().getExtratype();
        int rlt = super.jniUpdate(exParam);
        if(lastExtraType != 0) {
            return rlt;
        }

        if(getDigest().getExtratype() != lastExtraType) {
            return -12;
        }
        return rlt;
    }

    public boolean isSupportNewScene() {
        return mSupportNewScene;
    }

    public boolean isSupportFdJy() {
        return mSupportNewFd;
    }
}
