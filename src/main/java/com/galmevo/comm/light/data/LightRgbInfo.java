/*
 * State of a colour light: the BaseLight fields plus one LightRgb part, and a clone that copies
 * that part.
 */
package com.galmevo.comm.light.data;

import com.galmevo.comm.light.data.element.LightRgb;

/**
 * Colour (RGB) light.
 */
public class LightRgbInfo extends BaseLight {
    public LightRgb mLightRgb = new LightRgb();

    public static String[] memberSequence() {
        // Six BaseLight fields, then the colour part; names must match the fields and keep this
        // order.
        return new String[] {
                "mPower",
                "mModeId",
                "mFlag",
                "mIsSupportPowerDelay",
                "mPowerDelay",
                "mLampType",
                "mLightRgb",
        };
    }

    @Override
    public LightRgbInfo clone() throws CloneNotSupportedException {
        LightRgbInfo other = (LightRgbInfo) super.clone();
        // Clone the colour part so this light and the copy do not share it.
        other.mLightRgb = mLightRgb == null ? null : mLightRgb.clone();
        return other;
    }
}
