/*
 * Shared state for a light record: power, lamp type, delayed power-off support and state, mode id
 * and a flag byte, plus the mode, flag, colour and preset constants the light classes use.
 * memberSequence names the serialized fields in order, and every subclass repeats these six names
 * before adding its own. Accessors store and return fields without checks. isRGBMode and
 * getColdValueByModeId are the only methods here that interpret mode ids.
 */
package com.galmevo.comm.light.data;

/**
 * <table width="100%">
 * 		<tr><td colspan="2"><b>基类</b></td></tr>
 * 		<tr><td>子类</td><td>LightRgbWcInfo, LightWcOnlyInfo, LightLayerInfo, LightBeltInfo</td></tr>
 * 		<tr><td>可比较</td><td>否</td></tr>
 * 		<tr><td>可克隆</td><td>{@link #clone()}</td></tr>
 * 		<tr><td>可清零</td><td>无需实现</td></tr>
 * 		<tr><td>可序列化</td><td>{@link #memberSequence()}</td></tr>
 * 		<tr><td>可反射</td><td>子类使用</td></tr>
 * 		<tr><td>可遍历</td><td>子类使用</td></tr>
 * 		<tr><td>允许子类比较</td><td>是</td></tr>
 * 		<tr><td>允许子类克隆</td><td>是</td></tr>
 * 		<tr><td>允许子类赋值</td><td>是</td></tr>
 * 	</table>
 * 
 */
public class BaseLight implements Cloneable {
	public boolean mPower;
	public byte mLampType;			// 灯类型
	public boolean mIsSupportPowerDelay;						// 是否支持延时关闭
	public byte mPowerDelay;						// 延时关闭状态
	/**
	 * Compared against both the LIGHT_MODE_* codes and the *_MODEID values 7 to 14. isRGBMode
	 * treats 0 and 8 to 11 as non-RGB and every other value as RGB.
	 */
	public byte mModeId;
	/**
	 * Bit field tested with the FLAGS_* and FLGAS_USE_DA masks. setFlag replaces every bit at
	 * once, so changing one bit means reading, combining and writing the byte back.
	 */
	public byte mFlag;
    /**
     * Not listed in memberSequence or toString. clone copies only the reference, so a clone and
     * its source share this array.
     */
    public int[] mOriginalData;
	
	public static final byte LIGHT_MODE_LIGHT = 0x01;
    public static final byte LIGHT_MODE_MOONLIGHT = 0x02;
    public static final byte LIGHT_MODE_READ = 0x03;
    public static final byte LIGHT_MODE_COLD = 0x04;
    public static final byte LIGHT_MODE_WARM = 0x05;
    public static final byte LIGHT_MODE_CHARM = 0x06;
    public static final byte LIGHT_MODE_THINK = 0x42;
    public static final byte LIGHT_MODE_COSPLA = 0x41;				// Cosplay
    public static final byte LIGHT_MODE_TIME = 0x45;
    public static final byte LIGHT_MODE_NEON = 0x46;				// 霓虹
    public static final byte LIGHT_MODE_AUTO = 0x47;
    public static final byte LIGHT_MODE_RANDOM = 0x48;				// 随机
    public static final byte LIGHT_MODE_QICAI_FLASH = 0x55;			// 七彩闪烁
    public static final byte LIGHT_MODE_QICAI_AUTO = 0x5A;			// 七彩自动
    public static final byte LIGHT_MODE_QICAI_STROBE = 0x56;		// 七彩闪烁
    public static final byte LIGHT_MODE_QICAI_FADE = 0x59;			// 七彩渐变
    public static final byte LIGHT_MODE_PART = 0x43;
    public static final byte LIGHT_MODE_PROFUSION = 0x44;			// 多彩
    public static final byte LIGHT_MODE_RGB_FLASH = 0x58;			//  RGB 闪烁
    public static final byte LIGHT_MODE_RGB_FADE = 0x57;			// RGB 渐变
    
    /**
     * Single-bit masks over mFlag (0x01, 0x02, 0x04, 0x10, 0x20). Test a bit with (mFlag & mask)
     * == mask, as getDAStatus does.
     */
    public static final byte FLGAS_USE_DA = 0x01;				// 使用DA控制还是PWM控制
    public static final byte FLAGS_DATA = 0x02;					// 是否有数据
    public static final byte FLAGS_POWER_FAULT = 0x04;			// 是否电源故障
    public static final byte FLAGS_FENDUAN = 0x10;				// 支架分段否(针对阶梯龙)
    public static final byte FLAGS_OFF_JY = 0x20;

    /**
     * These equal what getColdValueByModeId returns for the bright (100), neutral and night (50)
     * and warm (0) ids, which that method writes as literals.
     */
    public static final byte LIGHT_MODECOLD_WHITE = 100;		// 纯白
    public static final byte LIGHT_MODECOLD_NEUTER = 50;		// 中性
    public static final byte LIGHT_MODECOLD_WARM = 0;			// 纯暖黄
    
    /**
     * The 1 to 100 brightness bounds match the limits that LightWc.getColdLight passes to
     * roundMinMaxValue. Colour temperature instead starts at 0.
     */
    public static final byte LIGHT_MIN_VALUE = 1;				// 色温模式下， mColdLight最小值1
    public static final byte LIGHT_MAX_VALUE = 100;				// 色温模式下， mColdLight最大值100
    public static final byte COLD_MIN_VALUE = 0;				// 色温模式下，mCold最小值值0
    public static final byte COLD_MAX_VALUE = 100;				// 色温模式下，mCold最大值100
    public static final byte LIGHT_COLD_GAME = 6;				// 游戏模式下，色温模式mCold值
    public static final byte LIGHT_COLD_READ = 50;				// 阅读模式下，色温模式mCold值
    public static final byte LIGHT_COLD_NORMAL = 94;			// 标准模式下，色温模式mCold值
    public static final int LIGHT_COLOR_NORMAL = 0xffece0;		// 标准模式下RGB模式颜色值
    public static final int LIGHT_COLOR_VALUE_READ = 0xffd1a3;	// 阅读模式下RGB模式颜色值
    public static final int LIGHT_COLOR_VALUE_GAME = 0xffc076;	// 游戏模式下RGB模式颜色值
    
    public static final int POWER_DELAY_VALUE_OFF	 = 0;
    public static final int POWER_DELAY_VALUE_LOW 	 = 8;
    public static final int POWER_DELAY_VALUE_MID 	 = 12;
    public static final int POWER_DELAY_VALUE_HIGH	 = 20;
    
    
    
    
    /**
     * 控制类型为随机模式
     *
     */
    public static final int ORIG_TYPE_RANDOM_MODE = 1;

	/**
	 * Field names in serialization order. Each must match a public field exactly, so renaming a
	 * field means editing this list. Because it is static, the subclass versions hide it rather
	 * than override it.
	 */
	public static String[] memberSequence() {
		return new String[] {
				"mPower",
				"mModeId",
				"mFlag",
				"mIsSupportPowerDelay",
				"mPowerDelay",
				"mLampType",
		};
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("lightType=").append(mLampType)
			.append(",power=").append(getPower())
			.append(",modeId=").append(mModeId)
			.append(",flag=").append(mFlag)
			.append(",isSupportPowerDelay=").append(mIsSupportPowerDelay)
			;
		return sb.toString();
	}
	
	/**
	 * 设置是否开灯状态
	 * 
	 * @param power true 开灯, false 关灯
	 */
	public void setPower(boolean power) {
		mPower = power;
	}
	
	/**
	 * 返回当前开灯状态
	 * 
	 * @return true 开灯, false 关灯
	 */
	public boolean getPower() {
		return mPower;
	}
	
	/**
	 * 返回灯类型
	 * 
	 * @return 灯类型值
	 */
	public byte getLampType() {
		return mLampType;
	}
	
	/**
	 * 是否支持延时关闭
	 * 
	 * @return true 支持延时, false 不支持
	 */
	public boolean isSupportPowerDelay() {
		return mIsSupportPowerDelay;
	}
    
    /**
     * 设置延时关闭状态
     * 
     * @param powerDelay 状态值
     */
    public void setPowerDelay(byte powerDelay) {
    	mPowerDelay = powerDelay;
	}
    
    /**
     * 设置当前模式
     * 
     * @param modeId 模式id
     */
    public void setModeId(byte modeId) {
    	mModeId = modeId;
    }
    
    /**
     * 获取当前模式
     * @return 返回模式id
     */
    public byte getModeId() {
    	return mModeId;
    }
    
    /**
     * 设置第四字节的位标志位
     * 
     * @param flags 标志位
     */
    public void setFlag(byte flags) {
    	mFlag = flags;
    }
    
    /**
     * 获取第四字节的位标志位
     * 
     * @return 标志位
     */
    public byte getFlag() {
    	return mFlag;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public BaseLight clone() throws CloneNotSupportedException {
    	// Object.clone copies every field as is. Primitives become independent, but mOriginalData
    	// stays shared. Subclasses call this and then replace their element objects with clones.
    	return (BaseLight) super.clone();
    }
    
    /**
     * 判断当前模式是否为RGB模式
     *
     * @return true 为RGB模式， false 不是RGB模式
     */
    public boolean isRGBMode() {
    	// Excludes only 0 and the ids 8 to 11, so 7, 12 to 14 and every LIGHT_MODE_* code count as
    	// RGB. Example: mModeId 10 gives false, 7 gives true and 0x41 gives true.
    	return mModeId != LIGHT_MODE_NIGHT_MODEID && 
    			mModeId != LIGHT_MODE_ZHONGXING_MODEID &&
    			mModeId != LIGHT_MODE_BRIGHT_MODEID &&
    			mModeId != LIGHT_MODE_WARM_MODEID &&
    			mModeId != 0;
    }
    
    // ------------------------------------------------
    public static final byte LIGHT_MODE_RGB_MODEID   	= 7; // 橱柜RGB 小灯RGB
    public static final byte LIGHT_MODE_NIGHT_MODEID 	= 8;
    public static final byte LIGHT_MODE_ZHONGXING_MODEID = 9;
    public static final byte LIGHT_MODE_BRIGHT_MODEID 	= 10;
    public static final byte LIGHT_MODE_WARM_MODEID   	= 11;
    // ---------灯带模式------
    public static final int LIGHT_MODE_QINGCHEN		= 'A';		// 清晨
    /**
     * The character constants are the ints 'A' 65, 'B' 66, 'C' 67 and 'D' 68. These are the same
     * numbers as LIGHT_MODE_COSPLA 0x41, THINK 0x42, PART 0x43 and PROFUSION 0x44.
     */
    public static final int LIGHT_MODE_RUSHUI			= 'B';		// 入睡
    public static final int LIGHT_MODE_JUHUI			= 'D';		// 聚会
    public static final int LIGHT_MODE_DIANYING		= 'C';		// 电影 
    public static final int LIGHT_MODE_YOUXI			= 14;		// 游戏
    public static final int LIGHT_MODE_YUEDU			= 13;		// 阅读
    public static final int LIGHT_MODE_ZHAOMING		= 12;		// 照明
    /**
     * Colours are 24-bit 0xRRGGBB with no alpha byte, and LightRgb.setRgb splits them. For
     * example, 0xf29311 gives red 242, green 147 and blue 17.
     */
    public static final int LIGHT_MODE_COLOR_COLD		= 0x1de9b6;		// 冷
    public static final int LIGHT_MODE_COLOR_WARM		= 0xf29311;		// 暖
    public static final int LIGHT_MODE_COLOR_BRIGHT	= 0xffffff;		// 明亮
    public static final int LIGHT_MODE_COLOR_MOONLIGHT	= 0x3949ab;		// 宁静
    public static final int LIGHT_MODE_COLOR_CUTE		= 0xf06292;		// 可爱
    public static final int LIGHT_MODE_COLOR_READ		= 0xffcd40;		// 阅读
    
    // ----------------------------------------------------
    /**
     * 通过modeId来返回色温值
     *
     * @param modeId modeId
     *
     * @return 对应modeId的色温值
     */
	public static byte getColdValueByModeId(byte modeId){
		switch (modeId) {
		case LIGHT_MODE_NIGHT_MODEID: return (byte)50;
		case LIGHT_MODE_ZHONGXING_MODEID: return (byte)50;
		case LIGHT_MODE_BRIGHT_MODEID: return (byte)100;
		case LIGHT_MODE_WARM_MODEID: return (byte)0;
		}
		// Any other id, including 0, 7 and the LIGHT_MODE_* codes, gets 50, the same as ids 8 and
		// 9.
		return (byte)50;
	}
}
