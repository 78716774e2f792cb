/*
 * A DrawerLayout that can intercept multi-touch events even while a child has asked it not to.
 * requestDisallowInterceptTouchEvent records the last request in a flag, and dispatchTouchEvent
 * reads that flag.
 */
package com.galmevo.view.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 重写DrawerLayout,处理多点触摸问题
 *
 * <p>多指触摸时，临时取消阻止拦截，让DrawerLayout处理该事件<p>
 */
public class OverDrawerLayout extends DrawerLayout {
	private boolean mIsDisallowIntercept = false;

	public OverDrawerLayout(Context context) {
		super(context);
	}

	public OverDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OverDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		mIsDisallowIntercept = disallowIntercept;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With two or more pointers while interception is blocked, the block is lifted for this
		// one dispatch and then restored, so the child's request still holds for later events.
		if (ev.getPointerCount() > 1 && mIsDisallowIntercept) {
			requestDisallowInterceptTouchEvent(false);
			boolean handled = super.dispatchTouchEvent(ev);
			requestDisallowInterceptTouchEvent(true);
			return handled;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

}
