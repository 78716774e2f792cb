/*
 * State of a light with only one dimmable channel: the BaseLight fields plus a LightC part, and a
 * clone that copies that part.
 */
package com.galmevo.comm.light.data;

import com.galmevo.comm.light.data.element.LightC;

/**
 * Dimmable light with one (cold) channel.
 */
public class LightCOnlyInfo extends BaseLight {
    public LightC mLightC = new LightC();

    public static String[] memberSequence() {
        // Six BaseLight fields, then the channel part; names must match the fields and keep this
        // order.
        return new String[] {
                "mPower",
                "mModeId",
                "mFlag",
                "mIsSupportPowerDelay",
                "mPowerDelay",
                "mLampType",
                "mLightC",
        };
    }

    @Override
    public LightCOnlyInfo clone() throws CloneNotSupportedException {
        LightCOnlyInfo other = (LightCOnlyInfo) super.clone();
        // Clone the channel part so the copy and this light do not share it.
        other.mLightC = mLightC == null ? null : mLightC.clone();
        return other;
    }
}
