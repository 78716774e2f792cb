package com.galmevo.comm.light.data.element;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 单色调光灯参数信息
 * <br/>
 * <table width="100%">
 * 		<tr><td colspan="2"><b>单色调光灯参数信息</b></td></tr>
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
public class LightC implements Cloneable {

	/**
	 * Stored as given, with no bounds. Only the getter applies the 1 to 100 bounds.
	 */
	public byte mLightValue;

	/**
	 * 有序列化需求的类需要实现此方法，以表明关注的成员列表以及排序情况
	 * @return 字符串数组，其中每个元素为某个public成员的名字，顺序决定序列化的顺序。
	 */
	public static String[] memberSequence() {
		return new String[] {
			"mLightValue",
		};
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    public LightC clone() throws CloneNotSupportedException {
    	return (LightC) super.clone();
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
     * 获取亮度值
     * 
     * @return 获取亮度值
     */
    public byte getLightValue() {
    	// Bounds the result between 1 and 100 through roundMinMaxValue. The field itself keeps its
    	// raw value.
    	return SysUtils.Format.roundMinMaxValue(mLightValue, (byte) 1, (byte) 100);
    }
    
    /**
     * 重置mLightValue值，为0时恢复为100
     */
    public void resetLightValue() {
    	// Only an exact 0 becomes 100. Any other value, including a negative byte, is left
    	// unchanged.
    	mLightValue = (mLightValue == 0) ? 100 : mLightValue;
    }
    
    /**
     * {@inheritDoc}
     */
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	// Prints the bounded getter value, so the log can differ from the raw field.
    	sb.append("mLightValue=").append(getLightValue());
    	return sb.toString();
    }

}
