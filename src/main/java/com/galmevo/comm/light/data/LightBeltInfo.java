package com.galmevo.comm.light.data;

import com.galmevo.comm.light.data.element.LightRgb;

/**
 * Belt light: one RGB colour plus a flick type and interval.
 */
public class LightBeltInfo extends BaseLight {

	public static final byte FLICK_PAUSE = 0;
	public static final byte FLICK_FLASH = 1;
	public static final byte FLICK_FADE = 2;
	public static final byte FLICK_STROBE = 3;

	/**
	 * The setters do not enforce this 1 to 255 range. mFlickInterval is an int and accepts any
	 * value.
	 */
	public static final int MIN_SPEED = 1;  // 最小速率
	public static final int MAX_SPEED = 0xFF;  // 最大速率
	
	public LightRgb mLightRgb = new LightRgb();
	public int mFlickInterval; // 闪烁间隔, 也就是时间
	public byte mFlickType; // 闪烁方式
	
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
				"mFlickInterval",
				"mFlickType",
		};
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    public LightBeltInfo clone() throws CloneNotSupportedException {
    	// Copies the RGB element so colour edits on the clone leave the original untouched. A null
    	// element stays null.
    	LightBeltInfo other = (LightBeltInfo) super.clone();
    	other.mLightRgb = mLightRgb == null ? null : mLightRgb.clone();
    	return other;
    }
    
    /**
     * 获取McbLightRgb对象
     * 
     * @return McbLightRgb对象
     */
    public LightRgb getMcbLightRgb() {
    	// Returns the live element, not a copy. Changes through it change this object.
    	return mLightRgb;
    }
    
    /**
     * 设置闪烁模式间隔值
     * 
     * @param flickInterval 闪烁模式间隔值
     */
    public void setFlickInterval(int flickInterval) {
    	mFlickInterval = flickInterval;
    }
    
    /**
     * 获取闪烁模式间隔值
     * 
     * @return 闪烁模式间隔值
     */
    public int getFlickInterval() {
    	return mFlickInterval;
    }
    
    /**
     * 设置闪烁类型
     * 
     * @param flickType 闪烁类型. { {@link #FLICK_PAUSE}, {@link #FLICK_FLASH}, {@link #FLICK_FADE}, {@link #FLICK_STROBE} }
     */
    public void setFlickType(byte flickType) {
    	mFlickType = flickType;
    }
    
    /**
     * 获取闪烁类型
     * 
     * @return 闪烁类型. { {@link #FLICK_PAUSE}, {@link #FLICK_FLASH}, {@link #FLICK_FADE}, {@link #FLICK_STROBE} }
     */
    public byte getFlickType() {
    	return mFlickType;
    }
}
