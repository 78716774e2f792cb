/*
 * Relative layout that always lays itself and its children out as a square whose side is the width
 * it is given. The height spec never affects the final size.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 *
 * 定义一个正方形相对布局
  */
public class SquareRelativeLayout extends RelativeLayout {

	public SquareRelativeLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	public SquareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public SquareRelativeLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		//使控件总是为一个正方形
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));

		// getDefaultSize yields the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED. That
		// width becomes an exact spec for both axes, so children are measured in a width × width
		// box.
		int measureSize = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
				MeasureSpec.EXACTLY);
		super.onMeasure(measureSize, measureSize);
	}


}
