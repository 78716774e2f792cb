package com.galmevo.wukong.data;

/**
 * <p>旺空LED属性</p>
 */
public class ClibWukongLed implements Cloneable {

    /**
     * led模式-关闭
     */
    public static final int MODE_OFF = 0;

    /**
     * led模式-跟随空调
     */
    public static final int MODE_SMART = 2;

    /**
     * led模式-打开
     */
    public static final int MODE_ON = 1;

    /**
     * led颜色-默认颜色
     */
    public static final byte COLOR_DEF = 0;
    /**
     * mOnColor and mOffColor take one of the values 0 to 7. COLOR_DEF is 0, which is also the
     * value of an unset field.
     */
    public static final byte COLOR_RED = 1;
    public static final byte COLOR_GREEN = 2;
    public static final byte COLOR_BLUE = 3;
    public static final byte COLOR_YELLOW = 4;
    public static final byte COLOR_PURPLE = 5;
    public static final byte COLOR_LIGHT_BLUE = 6;
    public static final byte COLOR_WHITE = 7;

    /**
     * led模式
     * @see #MODE_ON
     * @see #MODE_OFF
     * @see #MODE_SMART
     */
    public byte mMode;

    /**
     * 是否支持颜色控制（详见上面的宏定义）
     */
    public boolean mIsSupportColorCtrl;

    /**
     * 空调开启时led显示色
     * @see #COLOR_DEF
     * @see #COLOR_RED
     * @see #COLOR_GREEN
     * @see #COLOR_BLUE
     * @see #COLOR_YELLOW
     * @see #COLOR_PURPLE
     * @see #COLOR_LIGHT_BLUE
     * @see #COLOR_WHITE
     */
    public byte mOnColor;

    /**
     * 空调关闭时led显示色
     * @see #COLOR_DEF
     * @see #COLOR_RED
     * @see #COLOR_GREEN
     * @see #COLOR_BLUE
     * @see #COLOR_YELLOW
     * @see #COLOR_PURPLE
     * @see #COLOR_LIGHT_BLUE
     * @see #COLOR_WHITE
     */
    public byte mOffColor;

    public static String[] memberSequence() {
        // The strings must equal the field names and keep this order.
        return new String[]{"mMode", "mIsSupportColorCtrl", "mOnColor", "mOffColor"};
    }

    /**
     * 获取led模式
     * @return 返回led模式
     * @see #MODE_ON
     * @see #MODE_OFF
     * @see #MODE_SMART
     */
    public byte getMode() {
        return mMode;
    }

    /**
     * 设置led模式
     * @param mode led模式
     * @see #MODE_ON
     * @see #MODE_OFF
     * @see #MODE_SMART
     */
    public void setMode(byte mode) {
        // The value is stored without any range check, so anything outside 0 to 2 is kept as
        // given.
        this.mMode = mode;
    }

    /**
     * 是否支持颜色控制
     * @return 如果返回true, 表示支持颜色控制
     */
    public boolean isSupportColorCtrl() {
        return mIsSupportColorCtrl;
    }

    /**
     * 获取空调开启时led显示色
     * @return 返回空调开启时led显示色
     * @see #COLOR_DEF
     * @see #COLOR_RED
     * @see #COLOR_GREEN
     * @see #COLOR_BLUE
     * @see #COLOR_YELLOW
     * @see #COLOR_PURPLE
     * @see #COLOR_LIGHT_BLUE
     * @see #COLOR_WHITE
     */
    public byte getOnColor() {
        return mOnColor;
    }

    /**
     * 获取空调关闭时led显示色
     * @return 返回空调关闭时led显示色
     * @see #COLOR_DEF
     * @see #COLOR_RED
     * @see #COLOR_GREEN
     * @see #COLOR_BLUE
     * @see #COLOR_YELLOW
     * @see #COLOR_PURPLE
     * @see #COLOR_LIGHT_BLUE
     * @see #COLOR_WHITE
     */
    public byte getOffColor() {
        return mOffColor;
    }

    @Override
    public ClibWukongLed clone() throws CloneNotSupportedException {
        // A shallow copy is complete, because every field is a primitive.
        return (ClibWukongLed) super.clone();
    }
}
