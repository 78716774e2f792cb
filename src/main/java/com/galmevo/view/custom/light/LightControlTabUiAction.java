package com.galmevo.view.custom.light;

/**
 * 灯控制选项卡不可用时的显示方式
 */
public enum LightControlTabUiAction {
    /** 不可用时半透明且不可点击 */
    ACTION_ALPHA_NO_CLICK,
    /** 不可用时半透明, 仍可点击 */
    ACTION_ALPHA_CLICK,
    /** 总是不透明(高亮) */
    ACTION_ALL_HIGH_LIGHT
}
