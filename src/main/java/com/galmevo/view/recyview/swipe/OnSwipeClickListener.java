/*
 * Click listener that first asks SwipeItemHelper to animate an open swipe row closed, and calls
 * onCompatClick only when that reports nothing was closed.
 */
package com.galmevo.view.recyview.swipe;

import android.view.View;

/**
 * 侧滑列表中的点击: 有打开的侧滑项时, 点击只关闭它; 否则回调{@link #onCompatClick(View)}
 */
public abstract class OnSwipeClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim()) {
            return;
        }
        onCompatClick(v);
    }

    public abstract void onCompatClick(View v);
}
