/*
 * RGB light setting: red, green and blue as separate ints plus a brightness byte. setRgb and
 * getRgb convert between the channels and one packed Android colour int. getLightValue passes the
 * stored brightness, with bounds 1 and 100, to SysUtils.Format.roundMinMaxValue, and toString uses
 * that getter.
 */
package com.galmevo.comm.light.data.element;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <table width="100%">
 * 		<tr><td colspan="2"><b>RGB灯参数信息</b></td></tr>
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
public class LightRgb implements Cloneable {

	public int mR, mG, mB;
	public byte mLightValue;

	/**
	 * 有序列化需求的类需要实现此方法，以表明关注的成员列表以及排序情况
	 * @return 字符串数组，其中每个元素为某个public成员的名字，顺序决定序列化的顺序。
	 */
	public static String[] memberSequence() {
		return new String[] {
				"mR",
				"mG",
				"mB",
				"mLightValue",
		};
		
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    public LightRgb clone() throws CloneNotSupportedException {
    	return (LightRgb) super.clone();
    }
    
    /**
     * 设置亮度值
     * 
     * @param lightValue 设置亮度值
     */
    public void setLightValue(byte lightValue) {
    	mLightValue = lightValue;
    }
    
    /**
     * 重置mLightValue值，为0时恢复为100
     */
    public void resetLightValue() {
    	// Only a stored 0 changes, becoming 100. Any other value, negatives included, stays.
    	mLightValue = (mLightValue == 0) ? 100 : mLightValue;
    }
    
    /**
     * 获取亮度值
     * 
     * @return 获取亮度值
     */
    public byte getLightValue() {
    	return SysUtils.Format.roundMinMaxValue(mLightValue, (byte) 1, (byte) 100);
    }
    
    /**
     * 设置RGB值
     * 
     * @param rgb RGB值
     */
    public void setRgb(int rgb) {
    	// Reads the low 24 bits and drops alpha. Example: 0xffece0 gives mR 255, mG 236 and mB
    	// 224.
    	mR = android.graphics.Color.red(rgb);
    	mG = android.graphics.Color.green(rgb);
    	mB = android.graphics.Color.blue(rgb);
    }
    
    /**
     * 获取RGB值
     * 
     * @return RGB值
     */
    public int getRgb() {
    	// Always sets alpha to 255, so a colour set from 0xffece0 reads back as 0xFFFFECE0. That
    	// is a negative int, not equal to the constant passed in.
    	return android.graphics.Color.argb(255, mR, mG, mB);
    }
    
    /**
     * {@inheritDoc}
     */
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("rbg=").append(Integer.toHexString(getRgb()));
    	sb.append(",rgbLight=").append(getLightValue());
    	return sb.toString();
    }
}
