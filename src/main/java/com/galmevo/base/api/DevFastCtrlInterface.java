package com.galmevo.base.api;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;

/**
 * The ATTR_ values are single-bit flags that getDevAttr ORs together; ATTR_NONE (0) means no fast
 * actions.
 */
public interface DevFastCtrlInterface {
    //----------------------------------属性获取相关组--------------------------------------------
    int ATTR_NONE = 0;

    //设置设备开关属性
    int ATTR_SWITCH_ON = 1; //有开动作
    int ATTR_SWITCH_OFF = 1 << 1;   //有关动作

    //设置安防属性
    int ATTR_DEFENCE = 1 << 2;  //有撤防动作
    int ATTR_OFFENCE = 1 << 3;  //有布防动作

    //设置电源开关动作
    int ATTR_BIND = 1 << 4;     //绑定

    //设置界面快捷operation属性
    int ATTR_LIGHT = 1 << 5;    //有亮度调节相关的动作
    int ATTR_EDIT = 1 << 6;   //设备的编辑属性
    int ATTR_DELETE = 1 << 7;   //设备的删除属性

    int ATTR_LOOK = 1 << 8;    //设备的观察属性
    int ATTR_EPLUG = 1 << 9;    //设备的电源开关属性
    int ATTR_CUSTOM = 1 << 10;  //有自定义业务需要

    int ATTR_FLIP = 1 << 11; //翻转属性
    int ATTR_SWITCH_ALL_ON = 1 << 12; //所有路的属性都为开
    int ATTR_SWITCH_ALL_OFF = 1 << 13; //所有路的属性都为关
    int ATTR_SWITCH_SOME_ON = 1 << 14; //部分路的属性为开

    /**
     * A new flag must take an unused bit, 1 << 16 or higher; an int holds bits up to 1 << 31.
     */
    int ATTR_ENERGY = 1 << 15;

    int getDevAttr();

    //---------------------------------属性操作相关组---------------------------------------------

    static final int PARAM_TRUE = 1;

    static final int PARAM_FALSE = 0;

    static final int PARAM_EDIT_DEL = 2; //选择移除设备

    static final int PARAM_LIGHT_GROUP_DELETE = 3; //删除分组
    static final int PARAM_LIGHT_GROUP_MODIFY = 4; //编辑分组成员
    // 重命名分组
    static final int PARAM_LIGHT_GROUP_RENAME = 5;
    /**
     * 操作某一属性
     * @param baseFgm 界面引用，可用于跳转
     * @param op 操作
     * @param param 参数
     * @return 返回适当错误码
     */
    int ctrlDevAttr(@NonNull BaseFragment baseFgm, int op, int param);
}
