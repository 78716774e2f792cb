package com.galmevo.wukong.data;

/**
 * <p>旺空工作状态属性</p>
 */
public class ClibWukongWorkState implements Cloneable {
    /**
     * 空调模式
     */
    public static final byte MODE_AUTO = 0;
    /**
     * The mode, wind and direction constants all reuse values starting at 0, so a byte alone does
     * not show which field it belongs to.
     */
    public static final byte MODE_COLD = 1;
    public static final byte MODE_AREF = 2;
    public static final byte MODE_WIND = 3;
    public static final byte MODE_HOT = 4;

    /**
     * 空调风力
     */
    public static final byte WIND_AUTO = 0;
    public static final byte WIND_HIGH = 1;
    public static final byte WIND_MIDD = 2;
    public static final byte WIND_LOW = 3;

    /**
     * 空调风向
     */
    public static final byte WIND_DIR_AUTO = 0;
    public static final byte WIND_DIR_1 = 1;
    public static final byte WIND_DIR_2 = 2;
    public static final byte WIND_DIR_3 = 3;

    /**
     * 空调开关状态
     * @see #isOnoff()
     * @see #setOnoff(boolean)
     */
    public boolean mOnoff;

    /**
     * 空调工作模式
     * @see #MODE_AUTO
     * @see #MODE_COLD
     * @see #MODE_AREF
     * @see #MODE_WIND
     * @see #MODE_HOT
     * @see #getMode()
     * @see #setMode(byte)
     */
    public byte mMode;

    /**
     * 空调温度
     * @see #getTemp()
     * @see #setTemp(byte)
     */
    public byte mTemp;

    /**
     * 空调风力
     * @see #WIND_AUTO
     * @see #WIND_HIGH
     * @see #WIND_MIDD
     * @see #WIND_LOW
     * @see #getWind()
     * @see #setWind(byte)
     */
    public byte mWind;

    /**
     * 空调风向（详照宏定义）
     * @see #WIND_DIR_AUTO
     * @see #WIND_DIR_1
     * @see #WIND_DIR_2
     * @see #WIND_DIR_3
     * @see #getWindDirection()
     * @see #setWindDirection(byte)
     */
    public byte mWindDirection;

    public static String[] memberSequence() {
        // The strings must equal the field names and keep this order.
        return new String[]{"mOnoff", "mMode", "mTemp", "mWind", "mWindDirection"};
    }

    /**
     * 设置空调开关状态
     * 设置为true表示开机, 否则为false
     * @param onoff 空调开关状态
     */
    public void setOnoff(boolean onoff) {
        // None of the setters check ranges. Fields can hold values outside the constants, such as
        // the -1 that ClibWukongTimer.setWorkState writes to wind and direction.
        this.mOnoff = onoff;
    }

    /**
     * 空调是否已开启
     * @return 如果返回为true, 表示已开启
     */
    public boolean isOnoff() {
        return mOnoff;
    }

    /**
     * 获取空调工作模式
     * @return 空调工作模式
     */
    public byte getMode() {
        return mMode;
    }

    /**
     * 设置空调工作模式
     * @param mode 空调工作模式
     */
    public void setMode(byte mode) {
        this.mMode = mode;
    }

    /**
     * 获取空调温度
     * @return 空调温度
     */
    public byte getTemp() {
        // The unit and valid range are not defined in this class.
        return mTemp;
    }

    /**
     * 设置空调温度
     * @param temp 空调温度
     */
    public void setTemp(byte temp) {
        this.mTemp = temp;
    }

    /**
     * 获取空调风力
     * @return 空调风力
     */
    public byte getWind() {
        return mWind;
    }

    /**
     * 设置空调风力
     * @param wind 空调风力（详见宏定义）
     */
    public void setWind(byte wind) {
        this.mWind = wind;
    }

    /**
     * 获取空调风向
     * @return 空调风向
     */
    public byte getWindDirection() {
        return mWindDirection;
    }

    /**
     * 设置空调风向（详见上面风向宏定义）
     * @param dir 空调风向
     */
    public void setWindDirection(byte dir) {
        this.mWindDirection = dir;
    }


    @Override
    public ClibWukongWorkState clone() throws CloneNotSupportedException {
        // A shallow copy is complete, because every field is a primitive.
        return (ClibWukongWorkState) super.clone();
    }
}
