/*
 * Colour-temperature setting: a cold value and a brightness byte. Setters store raw bytes.
 * getColdLight passes brightness, with bounds 1 and 100, to SysUtils.Format.roundMinMaxValue,
 * while getCold returns mCold unchanged, so only brightness goes through bounds on read.
 */
package com.galmevo.comm.light.data.element;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <table width="100%">
 * 		<tr><td colspan="2"><b>双层灯参数信息</b></td></tr>
 * 		<tr><td>父类</td><td>Object</td></tr>
 * 		<tr><td>可比较</td><td>无需实现</td></tr>
 * 		<tr><td>可克隆</td><td>{@link #clone}</td></tr>
 * 		<tr><td>可清零</td><td>无需实现</td></tr>
 * 		<tr><td>可序列化</td><td>{@link #memberSequence()}</td></tr>
 * 		<tr><td>可反射</td><td></td></tr>
 * 		<tr><td>可遍历</td><td></td></tr>
 * 		<tr><td>允许子类比较</td><td></td></tr>
 * 		<tr><td>允许子类克隆</td><td></td></tr>
 * 		<tr><td>允许子类赋值</td><td></td></tr>
 * 	</table>
 *
 */
public class LightWc implements Cloneable {

	public LightWc() {
	}

	/**
	 * getCold returns this without bounds, unlike mColdLight. LIGHT_MODECOLD_WARM (0) and
	 * LIGHT_MODECOLD_WHITE (100) match its documented ends.
	 */
	public byte mCold;
	public byte mColdLight;

	/**
	 * 有序列化需求的类需要实现此方法，以表明关注的成员列表以及排序情况
	 * @return 字符串数组，其中每个元素为某个public成员的名字，顺序决定序列化的顺序。
	 */
	public static String[] memberSequence() {
		return new String[] {
				"mCold",
				"mColdLight",
		};
		
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    public LightWc clone() throws CloneNotSupportedException {
    	// Both fields are bytes, so the shallow copy from Object.clone fully separates the copy
    	// from its source.
    	return (LightWc) super.clone();
    }
    
    /**
     * 设置亮度值, 默认范围为BaseLight.LIGHT_MIN_VALUE到BaseLight.LIGHT_MAX_VALUE
     * 
     * @param coldLight 设置亮度值
     */
    public void setColdLight(byte coldLight) {
    	mColdLight = coldLight;
    }
    
    /**
     * 获取亮度值, 默认范围为BaseLight.LIGHT_MIN_VALUE到BaseLight.LIGHT_MAX_VALUE
     * 
     * @return 亮度值
     */
    public byte getColdLight() {
    	return SysUtils.Format.roundMinMaxValue(mColdLight, (byte) 1, (byte) 100);
    }
    
    /**
     * 设置色温值
     * 
     * @param cold 色温值范围(0-100)
     */
    public void setCold(byte cold) {
    	mCold = cold;
    }
    
    /**
     * 获取色温值
     * 
     * @return 色温值范围(0-100)
     */
    public byte getCold() {
    	return mCold;
    }
    
    /**
     * 重置mColdLight值，为0时恢复为100
     */
    public void resetLightValue() {
    	// Only mColdLight is touched: a stored 0 becomes 100, and mCold is left as is.
    	mColdLight = (mColdLight == 0) ? 100 : mColdLight;
    }
    
    /**
     * {@inheritDoc}
     */
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	// Prints brightness through getColdLight, not the raw field.
    	sb.append("cold=").append(getCold());
    	sb.append(",coldLight=").append(getColdLight());
    	return sb.toString();
    }
}
