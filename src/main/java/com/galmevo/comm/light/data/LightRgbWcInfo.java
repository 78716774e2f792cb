/*
 * Light record holding one LightRgb and one LightWc setting next to BaseLight's fields.
 * memberSequence lists them after the six base names, and clone copies both element objects.
 */
package com.galmevo.comm.light.data;

import com.galmevo.comm.light.data.element.LightRgb;
import com.galmevo.comm.light.data.element.LightWc;

public class LightRgbWcInfo extends BaseLight {

	public LightRgb mLightRgb = new LightRgb();
	public LightWc mLightWc = new LightWc();
	
	/**
	 * {@inheritDoc}
	 */
	public static String[] memberSequence() {
		return new String[] {
				"mPower",
				"mModeId",
				"mFlag",
				"mIsSupportPowerDelay",
				"mPowerDelay",
				"mLampType",
				"mLightRgb",
				"mLightWc",
		};
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		// Puts the base text on its own line, then appends each element's toString, or "null" for
		// a null element.
		StringBuilder sb = new StringBuilder(super.toString()).append("\n")
				.append("mcbLightRgb:").append(mLightRgb)
				.append(",mcbLightWc:").append(mLightWc)
				;
		return sb.toString();
	}
	
    /**
     * {@inheritDoc}
     */
    @Override
    public LightRgbWcInfo clone() throws CloneNotSupportedException {
    	LightRgbWcInfo other = (LightRgbWcInfo) super.clone();
    	other.mLightRgb = mLightRgb == null ? null : mLightRgb.clone();
    	other.mLightWc = mLightWc == null ? null : mLightWc.clone();
    	return other;
    }
}
