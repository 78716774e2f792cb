/*
 * State of a light with both a colour part and a dimmable white part on top of the BaseLight
 * fields; clone copies both parts.
 */
package com.galmevo.comm.light.data;

import com.galmevo.comm.light.data.element.LightC;
import com.galmevo.comm.light.data.element.LightRgb;

/**
 * Light with a colour (RGB) part and a dimmable white part.
 */
public class LightRgbCInfo extends BaseLight {
    public LightRgb mLightRgb = new LightRgb();
    public LightC mLightC = new LightC();

    public static String[] memberSequence() {
        // Six BaseLight fields, then the colour part, then the white part; names must match the
        // fields and keep this order.
        return new String[] {
                "mPower",
                "mModeId",
                "mFlag",
                "mIsSupportPowerDelay",
                "mPowerDelay",
                "mLampType",
                "mLightRgb",
                "mLightC",
        };
    }

    @Override
    public LightRgbCInfo clone() throws CloneNotSupportedException {
        LightRgbCInfo other = (LightRgbCInfo) super.clone();
        // Each part is cloned on its own, so neither is shared with the copy; a null part stays
        // null.
        other.mLightRgb = mLightRgb == null ? null : mLightRgb.clone();
        other.mLightC = mLightC == null ? null : mLightC.clone();
        return other;
    }
}
