package com.galmevo.acoustoopticalarm.data;

import android.graphics.Color;

/**
 * 声光报警器灯光状态数据
 */

public class CLibAtpLightStat implements Cloneable{
    public boolean mOnoff;
    public int mColorR;
    public int mColorG;
    public int mColorB;
    public int mColorL;
    public int mCold;
    public int mModeId;
    public int mAction;

    public static final byte MCB_LIGHT_MODE_LIGHT    = 1;  	  /// 灯光
    public static final byte MCB_LIGHT_MODE_MOONLIGHT  = 2;  	  /// 月光
    public static final byte MCB_LIGHT_MODE_READ   = 3;  	  /// 阅读
    public static final byte MCB_LIGHT_MODE_COLD  = 4;  	  /// 冷光
    public static final byte MCB_LIGHT_MODE_WARM   = 5;  	  /// 暖光
    public static final byte MCB_LIGHT_MODE_CHARM  = 6;  	  /// 魅影
    public static final byte MCB_LIGHT_MODE_RGB_MODEID = 7;  	  /// RGB模式
    public static final byte MCB_LIGHT_MODE_NIGHT_MODEID 			= 8;  ///< 夜光模式
    public static final byte MCB_LIGHT_MODE_ZHONGXING_MODEID 		= 9;  ///< 中性模式
    public static final byte MCB_LIGHT_MODE_BRIGHT_MODEID 			= 10;  ///< 阅读模式
    public static final byte MCB_LIGHT_MODE_WARM_MODEID 			= 11;  ///< 暖光模式
	/**组合点定义值**/
	public static final byte MCB_LIGHT_MODE_NEON		= 70;	// 霓虹
	public static final byte MCB_LIGHT_MODE_TIME		= 69;	// 畅时
	public static final byte MCB_LIGHT_MODE_PROFUSION	= 68;	// 浓情
	public static final byte MCB_LIGHT_MODE_PART		= 67;	// 伴你
	public static final byte MCB_LIGHT_MODE_THINK		= 66;	// 思念
	public static final byte MCB_LIGHT_MODE_COSPLA		= 65;	// Cosplay
	public static final byte MCB_LIGHT_MODE_AUTO		= 71;	// 自动
	/**
	 * The 1 to 100 brightness range fits in a byte, which the byte setters take.
	 */
	public static final byte LIGHT_MIN_VALUE = 1;             // 最小步进亮度
	public static final byte LIGHT_MAX_VALUE = 100;

    /**
     * 获取JNI方法对应的变量成员顺序.
     * <p>注意: 该方法用于jni native获取成员变量.
     * @return 变量成员顺序
     */
    public static String[] memberSequence() {
        // Must list the field names in the order the native side reads them; a renamed field has
        // to change here too.
        return new String[]{ "mOnoff", "mColorR", "mColorG", "mColorB",
                             "mColorL", "mCold", "mModeId", "mAction" };
    }

    /**
     * mOnoff is left at false; the explicit zeros match Java defaults.
     */
    public CLibAtpLightStat() {
        mColorR = 0;
        mColorG = 0;
        mColorB = 0;
        mColorL = 0;
        mCold = 0;
        mModeId = 0;
        mAction = 0;
    }

    @Override
    public CLibAtpLightStat clone() {
        try {
            // Every field is a primitive, so this shallow copy is a full copy. The class
            // implements Cloneable, so the null branch is never reached.
            return (CLibAtpLightStat) super.clone();
        } catch (CloneNotSupportedException e){
            e.printStackTrace();
            return null;
        }

    }
    
    @Override
    public String toString(){
    	return "CLibAtpLightStat{" +
                "mOnoff=" + mOnoff +
                ", mColorR=" + mColorR +
                ", mColorG=" + mColorG +
                ", mColorB=" + mColorB +
                ", mColorL=" + mColorL +
                ", mCold=" + mCold +
                ", mModeId=" + mModeId +
                ", mAction=" + mAction +
                '}';
    }
    
    
    
    /**
     * set the power 
     * @param on the power
     */
    public void setPower(boolean on){
    	this.mOnoff = on;
    }
    
    /**
     * get the power
     * @return true means that power is on
     */
    public boolean getPower(){
    	return mOnoff;
    }
    
    /**
     * get the mode id 
     * @return id
     */
    public int getModeId(){
    	return mModeId;
    }
    
    /**
     * set mode id 
     * @param id
     */
    public void setModeId(int id){
    	mModeId = id;
    }
    
    /**
     * set rgb channel
     * @param color
     */
    public void setRgb(int color){
        // The alpha byte is dropped, e.g. 0x80FF8000 gives R=255, G=128, B=0.
        mColorR = Color.red(color);
        mColorG = Color.green(color);
        mColorB = Color.blue(color);
    }
    
    /**
     * get the rgb channel as an opaque color
     * @return color
     */
    public int getRgb(){
        // Alpha is always forced to 255, so the example above reads back as 0xFFFF8000.
        return Color.argb(255, mColorR, mColorG, mColorB);
    }
    
    /**
     * set the rgb light value
     * @param light
     */
    public void setRgbLightValue(byte light){
    	// The byte is widened with its sign, so a negative byte is stored as a negative int.
    	mColorL = light;
    }
    
    /**
     * get the rgb light value
     * @return light
     */
    public int getRgbLightValue(){
    	return mColorL;
    }
    
    /**
     * set the cold and white light
     * @param light
     */
    public void setColdLight(byte light){
    	// This value is kept in mAction, the field getColdLight reads back.
    	mAction = light;
    }
    
    /**
     * get the cold and white light value
     * @return light
     */
    public int getColdLight(){
    	return mAction;
    }
    
    /**
     * set the temperature restraining
     * @param cold
     */
    public void setCold(byte cold){
    	this.mCold = cold;
    }
    
    /**
     * get the temperature restraining value
     * @return cold
     */
    public int getCold(){
    	return mCold;
    }

    /**
     * Mode 10 gives 50 and mode 11 gives 0; any other id, including the combined modes, gives 100.
     */
    public static byte getColdValueByModeId(byte modeId){
        if(modeId == MCB_LIGHT_MODE_BRIGHT_MODEID) {
            return MCB_LIGHT_MODECOLD_WHITE;
        } else if(modeId == MCB_LIGHT_MODE_WARM_MODEID) {
            return MCB_LIGHT_MODECOLD_WARM;
        } else {
            return MCB_LIGHT_MODECOLD_NEUTER;
        }
    }

    /**
     * 亮颜色的组合值
     */
    public static final int MCB_LIGHT_MODE_COLOR_READ          = 0xFFCD40;
	/**
	 * These are 0xRRGGBB with no alpha byte; setRgb reads only the colour channels, so they can be
	 * passed straight in.
	 */
	public static final int MCB_LIGHT_MODE_COLOR_BRIGHT        = 0xFFFFFF;
	public static final int MCB_LIGHT_MODE_COLOR_CUTE          = 0xF06292;
	public static final int MCB_LIGHT_MODE_COLOR_MOONLIGHT     = 0x3949AB;
	public static final int MCB_LIGHT_MODE_COLOR_COLD          = 0x1DE9B6;
	public static final int MCB_LIGHT_MODE_COLOR_WARM          = 0xF29311;

    /**
     * 冷暖值
     */
    public static final byte MCB_LIGHT_MODECOLD_WARM  = 0;    ///< 暖色
    public static final byte MCB_LIGHT_MODECOLD_NEUTER = 100; ///< 中性色
    public static final byte MCB_LIGHT_MODECOLD_WHITE  = 50;  ///< 冷色


}
