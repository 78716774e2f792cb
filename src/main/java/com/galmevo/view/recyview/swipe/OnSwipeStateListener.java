package com.galmevo.view.recyview.swipe;

import android.support.annotation.Nullable;

/**
 * 侧滑状态监听
 */
public interface OnSwipeStateListener {

    /**
     * @param swipeItem 状态改变的项, 关闭全部时为null
     * @param state 1有打开的项, 2全部关闭, 3开始滑动
     */
    void OnSwipeStateChanged(@Nullable SwipeItemLayout swipeItem, int state);

    /**
     * @param isMoving true开始滑动, false滑动结束
     */
    void OnSwipeItemMoving(SwipeItemLayout swipeItem, boolean isMoving);
}
