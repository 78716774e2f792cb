/*
 * A GridView that takes the full height of its content and swallows drag moves, so it never
 * scrolls itself.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class CustomNoScrollGridView extends GridView {

	public CustomNoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomNoScrollGridView(Context context) {
		super(context);
	}

	public CustomNoScrollGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size it
		// can carry. AT_MOST with that bound lets every row be measured.
		int Measurespec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, Measurespec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // Down and up events still pass through, so taps and item clicks keep working.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                return true;//禁止Gridview进行滑动
        }
        return super.dispatchTouchEvent(ev);
     }
}
