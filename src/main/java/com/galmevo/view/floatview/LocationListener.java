package com.galmevo.view.floatview;

import android.content.Context;

/**
 * 浮动球位置的保存与恢复
 */
public interface LocationListener {

    /** 浮动球显示前调用 */
    void start(Context context);

    /** 浮动球停靠到新位置(左上角, 相对于界面内容区) */
    void onLocationChanged(int x, int y);

    /** 恢复上次的位置{x, y}, 无时返回null */
    int[] onRestoreLocation();
}
