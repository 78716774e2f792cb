/*
 * Holds display data for one history list row: a formatted time, a description, a type drawable
 * and color, a status icon with its tint, and a bundle of extras. getDrawableId turns a
 * DrawableColor into a hollow-circle drawable resource. The constructor formats the row time and
 * flags rows whose time is not yet synced.
 */
package com.galmevo.history.data;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.text.SpannableString;

import com.galmevo.history.R;
import com.galmevo.wukit.tools.system.SysUtils;

public final class HisRecordLvItemData {
    /** 颜色类型 */
    public static enum DrawableColor{
        /** 紫色 */
        VIOLET,
        /** 红色 */
        RED,
        /** 蓝色 */
        BLUE,
        /** 深蓝色 */
        DEEP_BLUE,
        /** 粉色 */
        LIGHT_RED,
        /** 黄色 */
        YELLOW,
        /** 淡黄色 */
        LIGHT_YELLOW,
        /** 茶色 */
        BROWN,
        /** 绿色 */
        GREEN,
        /** 淡绿色 */
        LIGHT_GREEN,
        /** 黑色 */
        BLACK,
        /** 白色 */
        WHITE,
        /** 橙色 */
        ORANGE,
        ;
    }

    public static  final String KEY_ITEM_EXTRA = "k.his.extra";

    public HisRecordLvItemData(int timeStamp) {
        // A negative timestamp marks the row as unsynced. It is still passed to the formatter
        // below rather than replaced.
        itemTimeUnSync = timeStamp < 0;
        // Formats with the HH:mm:ss pattern into a SpannableString, so styling spans can later be
        // set on the time text.
        itemTimeStamp =  new SpannableString(SysUtils.Time.getFormatTime("HH:mm:ss",timeStamp));
    }

    /** 项目描述信息  */
    public  SpannableString itemDesc = null;
    /** 项目类型 */
    @DrawableRes
    public  int itemTypeDrawable = 0;
    /**
     * Color int for the type indicator, which stays 0 until a caller sets it.
     */
    @ColorInt
    public  int itemTypeColor = 0;

    public static @DrawableRes int getDrawableId(DrawableColor color) {
        // color must not be null, since a switch on a null enum throws NullPointerException.
        switch (color) {
            case VIOLET://紫色
                return R.drawable.hsry_shape_circle_hollow_violet_color;
            case RED://红色
                return R.drawable.hsry_shape_circle_hollow_red_color;
            case BLUE://蓝色
                return R.drawable.hsry_shape_circle_hollow_blue_color;
            case DEEP_BLUE://深蓝色
                return R.drawable.hsry_shape_circle_hollow_deep_blue_color;
            case LIGHT_RED://粉色
                return R.drawable.hsry_shape_circle_hollow_light_red_color;
            case YELLOW://黄色
                return R.drawable.hsry_shape_circle_hollow_yellow_color;
            case LIGHT_YELLOW://淡黄色
                return R.drawable.hsry_shape_circle_hollow_light_yellow_color;
            case BROWN://茶色
                return R.drawable.hsry_shape_circle_hollow_brown_color;
            case GREEN: //绿色
                return R.drawable.hsry_shape_circle_hollow_green_color;
            case LIGHT_GREEN://淡绿色
                return R.drawable.hsry_shape_circle_hollow_light_green_color;
            case BLACK://黑色
                return R.drawable.hsry_shape_circle_hollow_black_color;
            case WHITE://白色
                return R.drawable.hsry_shape_circle_hollow_white_color;
            case ORANGE://橙色
                return R.drawable.hsry_shape_circle_hollow_orange_color;
            // Any constant without its own case falls back to the violet drawable, the same result
            // as VIOLET.
            default:
                return R.drawable.hsry_shape_circle_hollow_violet_color;
        }
    }
    public String itemTypeDesc = null;
    /** 时间戳 */
    public SpannableString itemTimeStamp = null;
    /** 时间未同步  */
    public boolean itemTimeUnSync = false;

    /**
     * 状态icon资源id
     */
    @DrawableRes
    public  int iconRid = 0;
    /** 被选中状态下icon的tint色 */
    @ColorInt
    public int iconTint = Color.WHITE;
    /** 携带的自定义数据  */
    public Bundle itemExtras = null;

}
