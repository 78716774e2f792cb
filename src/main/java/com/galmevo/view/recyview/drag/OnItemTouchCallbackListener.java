package com.galmevo.view.recyview.drag;

/**
 * 拖动/侧滑删除的回调, 由{@link DefaultItemTouchCallback}调用
 */
public interface OnItemTouchCallbackListener {

    /** 项被侧滑移除 */
    void onSwiped(int position);

    /**
     * 项被拖动到新位置
     * @return true已移动
     */
    boolean onMove(int fromPosition, int toPosition);

    /** 拖动或侧滑结束 */
    void onFinishDrag();
}
