/*
 * A text view shown as a floating window that the user can drag, with touches turned into layout
 * updates through the public windowManagerParams. A press that moves no more than MOVE_THRESHOLD
 * pixels on either axis counts as a click. A drag snaps the window to the nearer screen edge on
 * release and stores its x, y and side through mPreferenceManager. The constructor reads that side
 * back.
 */
package com.galmevo.wukong.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class FloatPoint extends AppCompatTextView {
    private boolean isMove = false;
    public static final int MOVE_THRESHOLD = 50;
    private WindowManager windowManager;
    public WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();

    private float startX, startY, endX, endY;
    private float x, y;

    private View.OnClickListener mClickListener;

    public static int MARGIN = 100;
    private boolean isRight = false;// 记录悬浮点在那边

    private PreferebceManager mPreferenceManager = null;

    public FloatPoint(Context context) {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        isMove = false;
        isRight = false;
        mPreferenceManager = new PreferebceManager(getContext());
        isRight = mPreferenceManager.isDisplayRight();
    }

    public boolean onTouchEvent(MotionEvent event) {
        //获取状态栏高度
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        // The visible frame's top is used as the status bar height, so raw screen coordinates
        // become relative to the area below it.
        int statusBarHeight = rect.top;
        System.out.println("statusBarHeight:" + statusBarHeight);

        //获取相对屏幕的坐标，纵坐标去掉状态栏高度
        x = event.getRawX();
        y = event.getRawY() - statusBarHeight;
        Log.i("tag", "currX" + x + "====currY" + y);
        // 获取屏宽
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getX and getY are relative to the view, so subtracting them in
                // updateViewPosition keeps the finger at the same spot inside the window while it
                // moves.
                startX = event.getX();
                startY = event.getY();
                isMove = false;
                //获取到手指处的横坐标和纵坐标
                Log.i("tag", "startX" + startX + "====startY" + startY);
                break;
            case MotionEvent.ACTION_MOVE:
                endX = event.getX();
                endY = event.getY();
                //判断移动阀值
                if (isMove || Math.abs(endX - startX) > MOVE_THRESHOLD || Math.abs(endY - startY) > MOVE_THRESHOLD) {
                    isMove = true;
                    updateViewPosition();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isMove) {
                    isMove = false;
                    // Example: on a 1080 px wide screen, a release at x 600 snaps x to 1080 and
                    // marks the right side, so the window's x becomes 1080 minus startX.
                    if (x <= width / 2) {
                        x = 0;
                        isRight = false;
                    } else {
                        x = width;
                        isRight = true;
                    }
                    updateViewPosition();
                    mPreferenceManager.setFloatX(x);
                    mPreferenceManager.setFloatY(y);
                    mPreferenceManager.setDisplayRight(isRight);
                } else {
                    if (mClickListener != null) {
                        mClickListener.onClick(this);
                    }
                }
                startX = startY = 0;
                break;
        }
        // Every event is consumed and super is never called, so a click reaches only the listener
        // stored here, on ACTION_UP.
        return true;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        // The listener is kept in a field rather than passed to the base view, so the base view's
        // own click handling does not invoke it.
        mClickListener = listener;
    }

    private void updateViewPosition() {
        //更新浮动窗口位置参数
        windowManagerParams.x=(int) (x-startX);
        windowManagerParams.y=(int) (y-startY);
        windowManager.updateViewLayout(this, windowManagerParams);  //刷新显示
    }
}
