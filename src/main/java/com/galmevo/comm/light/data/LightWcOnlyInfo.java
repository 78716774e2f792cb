/*
 * Light record with a single LightWc setting, whose DA accessors write and test bits of the
 * inherited mFlag.
 */
package com.galmevo.comm.light.data;

import com.galmevo.comm.light.data.element.LightWc;

public class LightWcOnlyInfo extends BaseLight {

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
				"mLightWc",
		};
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    public LightWcOnlyInfo clone() throws CloneNotSupportedException {
    	LightWcOnlyInfo other = (LightWcOnlyInfo) super.clone();
    	other.mLightWc = mLightWc == null ? null : mLightWc.clone();
    	return other;
    }
    
    /**
     * 设置DA状态
     * 
     * @param daStatus DA状态 true， false
     */
    public void setDAStatus(boolean daStatus) {
    	// Overwrites the whole flag byte: true gives 0x03 and false gives 0x01. FLAGS_POWER_FAULT
    	// and other bits are cleared, and getDAStatus tests only 0x02.
    	mFlag = daStatus ? (byte) (FLAGS_DATA | FLGAS_USE_DA) : FLGAS_USE_DA;
    }

	/**
	 * 返回当前是否支持DA
	 *
	 * @return true 支持DA, false 不支持DA
	 */
	public boolean getDAStatus() {
		return (mFlag & FLAGS_DATA) == FLAGS_DATA;
	}
}
