/*
 * Callback for module setup that is held back until basic permissions are granted.
 */
package com.galmevo.wukit.protocol;

import android.content.Context;

/**
 * 延迟的模块初始化, 在获得基础权限后调用
 */
public interface WuLoadInitListener {

    void onLoadInit(Context ctx);
}
