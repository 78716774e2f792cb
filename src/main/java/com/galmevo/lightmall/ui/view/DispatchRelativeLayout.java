/*
 * A RelativeLayout that lets an optional GestureDetector see every touch event before normal
 * dispatch to its children, so gestures are recognised across the layout even when a child handles
 * the touch.
 */
package com.galmevo.lightmall.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class DispatchRelativeLayout extends RelativeLayout {

    private GestureDetector mDetector;

    public DispatchRelativeLayout(Context context) {
        super(context);
    }

    public DispatchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGestureDetector(GestureDetector detector){
        this.mDetector = detector;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mDetector != null) {
            // The detector's result is ignored, so it only observes; the return value always comes
            // from normal dispatch.
            mDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
