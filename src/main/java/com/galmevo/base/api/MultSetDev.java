package com.galmevo.base.api;

import android.content.Context;

import java.util.List;

/**
 * 设备集合: 由多个设备组成的设备(分支、分组)
 */
public interface MultSetDev<T> {

    /** 集合中的设备, 返回副本 */
    List<T> getDevList();

    /** 集合中的设备数 */
    int getDevSize();

    /** 集合的描述, 如在线数 */
    String getGroupDesc(Context context);
}
