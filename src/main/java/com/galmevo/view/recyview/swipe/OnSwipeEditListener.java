package com.galmevo.view.recyview.swipe;

import com.galmevo.base.entity.SwipeEditItem;

import java.util.List;

/**
 * 侧滑"编辑"弹窗的菜单项提供者
 */
public interface OnSwipeEditListener {

    /**
     * @param handle 设备句柄
     * @return 该设备的编辑菜单项, 可为null
     */
    List<SwipeEditItem> getEditItems(int handle);
}
