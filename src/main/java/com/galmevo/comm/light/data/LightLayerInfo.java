/*
 * Light record for a two-layer lamp: two LightWc parameter sets and a byte naming which layers are
 * on, alongside BaseLight's fields. clone deep-copies both LightWc objects, and getCmdConfigLayer
 * turns the current layer into a command byte.
 */
package com.galmevo.comm.light.data;

import com.galmevo.comm.light.data.element.LightWc;

public class LightLayerInfo extends BaseLight {

	/** 双层都开 */
	public static final byte WC_LAYER_DOUBLE = 0x03;
	/** 只开着上层 */
	public static final byte WC_LAYER_UPPER = 0x01;
	/** 只开着下层 */
	public static final byte WC_LAYER_LOWER = 0x02;
	
	public LightWc mLightWc1 = new LightWc();
	public LightWc mLightWc2 = new LightWc();
	/**
	 * Meant to hold a WC_LAYER_* value, but nothing checks it. Any other value maps like
	 * WC_LAYER_DOUBLE.
	 */
	public byte mCurrentLayer;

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
				"mLightWc1",
				"mLightWc2",
				"mCurrentLayer",
		};
	}
	
    /**
     * {@inheritDoc}
     */
    @Override
    public LightLayerInfo clone() throws CloneNotSupportedException {
    	LightLayerInfo other = (LightLayerInfo) super.clone();
    	// Replaces the references copied by super.clone, so the copy's layer settings change
    	// independently. A null element stays null.
    	other.mLightWc1 = mLightWc1 == null ? null : mLightWc1.clone();
    	other.mLightWc2 = mLightWc2 == null ? null : mLightWc2.clone();
    	return other;
    }
    
    /**
     * 设置当前层
     * 
     * @param currentLayer 当前层. { {@link #WC_LAYER_DOUBLE}, {@link #WC_LAYER_UPPER}, {@link #WC_LAYER_LOWER} }
     */
    public void setCurrentLayer(byte currentLayer) {
    	mCurrentLayer = currentLayer;
    }
    
    /**
     * 获取当前层
     * 
     * @return 当前层. { {@link #WC_LAYER_DOUBLE}, {@link #WC_LAYER_UPPER}, {@link #WC_LAYER_LOWER} }
     */
    public byte getCurrentLayer() {
    	return mCurrentLayer;
    }
    
    /**
     * 由当前层生成cmdLayer
     * 
     * @return cmdLayer
     */
    public byte getCmdConfigLayer() {
    	byte cmdLayer = (byte) 0x0A;
		// Example: UPPER (1) gives 0x08 and LOWER (2) gives 0x09. DOUBLE (3) or any other value
		// keeps the default 0x0A.
		switch (mCurrentLayer) {
			case WC_LAYER_UPPER: cmdLayer = (byte) 0x08; break;
			case WC_LAYER_LOWER: cmdLayer = (byte) 0x09; break;
			default: break;
		}
		return cmdLayer;
    }
}
