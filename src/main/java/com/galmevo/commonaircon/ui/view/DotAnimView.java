/*
 * Draws a row of 13 evenly spaced dots across the view and highlights one at a time, moving the
 * lit dot one place to the right every 180 ms and wrapping back to the first. A self-reposting
 * runnable drives the redraws, while onDraw advances the cursor only when enough time has passed,
 * so extra redraws do not speed it up.
 */
package com.galmevo.commonaircon.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.R;

public class DotAnimView extends View {

	private static final float DEF_RADIUS = 2.0f;
	private static final int DEF_POINT_SIZE = 13;
	private static final int animInterval = 180; // ms

	private Paint mPaint;
	private float mRadius = DEF_RADIUS; // dp
	private int mDotSpace; // px;
	private int mMargin;

	private int mCurColor;
	private int mDefColor;

	private int mCursor;
	private long mLastDrawTime = 0;

	public DotAnimView(Context context) {
		super(context);
		init(context);
	}

	public DotAnimView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DotAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		Resources resources = context.getResources();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mCurColor = ThemeManager.getColor(R.color.comm_white);
		mDefColor = ThemeManager.getColor(R.color.comm_white_30);
		// The radius is given in dp and is turned into pixels once here.
		mRadius *= resources.getDisplayMetrics().density;

		mCursor = 0;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Each dot gets a slot of w / 13 px (integer division); the gap is the slot minus one
		// diameter, and half the gap is the left margin, so each dot sits centred in its slot. At
		// w = 390 with a 6 px radius the slots are 30 px and dot centres fall at 15, 45 and so on
		// up to 375.
		mDotSpace = (int)(w / DEF_POINT_SIZE - mRadius * 2);
		mMargin = mDotSpace / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long curTime = System.currentTimeMillis();
		// mLastDrawTime starts at 0, so the very first draw already moves the cursor from 0 to 1.
		if ((curTime - mLastDrawTime) >= animInterval) {
			mCursor++;
			mCursor = mCursor >= DEF_POINT_SIZE ? 0 : mCursor;
			mLastDrawTime = curTime;
		}

		int stopy = getHeight() / 2;
		for (int i = 0; i < DEF_POINT_SIZE; ++i) {
			mPaint.setColor(i == mCursor ? mCurColor : mDefColor);
			canvas.drawCircle(mMargin + mRadius + (i * (mDotSpace + mRadius * 2)), stopy, mRadius, mPaint);
		}

		// 保证只有一个待执行的刷新任务
		removeCallbacks(mAnimRunnale);
		postDelayed(mAnimRunnale, animInterval);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the pending refresh so the runnable stops reposting once the view leaves the
		// window.
		removeCallbacks(mAnimRunnale);
	}

	private Runnable mAnimRunnale = new Runnable() {
		@Override
		public void run() {
			// invalidate leads to onDraw, which removes this repost and schedules its own, so the
			// two posts do not pile up.
			invalidate();
			postDelayed(this, animInterval);
		}
	};
}
