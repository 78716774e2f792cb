/*
 * Draws a curve as wide as the screen and places up to five adapter items along it as colored
 * dots, each with two lines of text, and scrolls them sideways by drag and fling. Drags and
 * OverScroller fling steps both leave a delta in mScrollOffset. The next onDraw adds that delta to
 * mScrollPathOffset and turns the offset into a first visible position plus a shift within a slot.
 * notifyChanged works out the scroll limit from the adapter count. Touches are ignored and nothing
 * is placed on the curve until setCurveScrollAdapter has given the view an adapter with items.
 */
package com.galmevo.view.custom.curvescroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

public class CurveScrollView extends View {
	private final static boolean DEBUG = false;
	private static final String TAG = "CurveScrollView";
	private Path mPath;
	private PathMeasure mPathMeasure;
	private Paint mPaint;

	private CurveScrollAdapter mCurveScrollDataAdapter;

	private int mTouchSlop;

	/**
	 * 曲线的长度
	 */
	private float mPathLength;
	/**
	 * Reused buffer that PathMeasure.getPosTan fills with the x and y of a point on the curve.
	 */
	private float[] mPoint;
	private int mHeight = 100;
	private int mPaddingBottom = 10;
	private int mWidth;
	// for gesture computation

	private float mTouchDownX;

	private float mLastRecordX;
	/**
	 * Total scroll distance along the curve: 0 shows the first item, and scrolling toward later
	 * items makes it negative.
	 */
	private float mScrollPathOffset;

	/**
	 * Furthest the content can scroll, one slot length for each item beyond maxDispCounter; it is
	 * 0 when all items fit.
	 */
	private float mMaxScrollPathOffset;
	private boolean mIsMoveAction;
	/**
	 * 本次绘制时叠加到曲线偏移上的滚动增量
	 */
	private float mScrollOffset;

	/**
	 * Last fling x that was read; 0 tells compScroll to start from the scroller's start x.
	 */
	private int mPreviousScrollerX;
	/**
	 * Indicates the fling event velocity for "fling" events.
	 */
	private int mMinimumFlingVelocity;
	private int mMaximumFlingVelocity;
	/**
	 * Time unit in milliseconds for velocity, so velocities are pixels per 800 ms.
	 */
	private int mVelocityUnits = 800;

	private int maxDispCounter = 5;
	private int mFirsVisiblePosition;
	private int mLastVisiblePosition;

	/**
	 * Used to compute the scroll flinging.
	 */
	private OverScroller mScroller;
	/**
	 * Used to compute the adjust position.
	 */
	private OverScroller mAdjustScroller;
	/**
	 * Used to record gesture velocity
	 */
	private VelocityTracker mVelocityTracker;

	/**
	 * Minimum move distance, scaled by density
	 */
	private int mMinMoveSpace = 2;
	private int mPathStrokeWidth = 2;
	private int mPointDia = 9;
	private int mActionTxtSize = 12;
	private int mTimeTxtSize = 12;
	private int mDescTxtMarginTop = 32;
	private int mTimeTxtMarginTop = 50;

	private TextPaint mTextPaint;

	/**
	 * 降低最大滑动速度
	 */
	private static final int SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT = 4;

	public CurveScrollView(Context context) {
		this(context, null);
	}

	public CurveScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The adapter is stored before notifying, because notifyChanged reads the count through
	 * mCurveScrollDataAdapter.
	 */
	public void setCurveScrollAdapter(CurveScrollAdapter adapter) {
		      this.mCurveScrollDataAdapter = adapter;
		      adapter.setCurveScrollView(this);
		      adapter.notifyDataSetChanged();
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		if (mCurveScrollDataAdapter == null || mCurveScrollDataAdapter.getCount() <= 0) {
			return false;
		}

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}

		mVelocityTracker.addMovement(event);

		int action = event.getActionMasked();

		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			// If there was a fling, stop it.
			if (!mScroller.isFinished()) {
				mScroller.forceFinished(true);
			}

			if (!mAdjustScroller.isFinished()) {
				mAdjustScroller.forceFinished(true);
			}

			// Any running scroller was stopped above, so a new drag starts from the offset
			// currently shown.
			mTouchDownX = x;
			mLastRecordX = mTouchDownX;
			mScrollOffset = 0;
			mIsMoveAction = false;
			break;
		case MotionEvent.ACTION_MOVE:
			mScrollOffset = 0;
			final float dx = x - mLastRecordX;
			if (mIsMoveAction) {

				onMoveTouchEvent(x, dx);

			} else {
				// Nothing scrolls until the finger passes the touch slop, and resetting
				// mLastRecordX at that point keeps the slop distance out of the scroll.
				if (Math.abs(dx) >= mTouchSlop) {
					mIsMoveAction = true;
					mLastRecordX = x;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = mVelocityTracker;
			// Speed is capped at a quarter of the system maximum, and anything under 10 counts as
			// no fling.
			velocityTracker.computeCurrentVelocity(mVelocityUnits, mMaximumFlingVelocity);
			final int vX = (int) velocityTracker.getXVelocity();
			int initialVelocityX = (Math.abs(vX) < mMinimumFlingVelocity) ? 0 : vX;

			// A fling starts only if there is room in the flick direction; for example, a
			// rightward flick at offset 0 does not start one.
			if (initialVelocityX != 0 && canScroll(initialVelocityX)) {
				fling(initialVelocityX);
			} else {
				scrollAdjusted();
				mScroller.forceFinished(true);
			}

			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;

		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;

		default:
			break;
		}

		return true;

	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The shared paint draws the curve as a 40% opaque white stroke (alpha 102 of 255), then
		// switches to a fully opaque fill for dots and text.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setAlpha(102);
		canvas.drawPath(mPath, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAlpha(255);
		drawPathItem(canvas);
		// Runs after the items are drawn, so the fling delta it stores is applied by the next
		// frame's drawPathItem.
		compScroll();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredH = View.MeasureSpec.getSize(heightMeasureSpec);
		// Height is kept between mHeight and mHeight plus mPaddingBottom, which is 200 to 220 px
		// at density 2; the width is always the screen width.
		int maxH = mHeight + mPaddingBottom;
		if (measuredH > maxH) {
			measuredH = maxH;
		} else if (measuredH < mHeight) {
			measuredH = mHeight;
		}

		setMeasuredDimension(mWidth, measuredH);
	}

	private void onMoveTouchEvent(float x, float dx) {
		mLastRecordX = x;
		// A rightward step that would pass 0 snaps the offset to 0 instead of overshooting.
		if (dx > 0) {// 手指向右滑动
			if (mScrollPathOffset + dx > 0) {
				mScrollPathOffset = 0;
				mScrollOffset = 0;
			} else {
				mScrollOffset = dx;
			}
		} else {// 手指向左滑动
			// A leftward step is used only while the result stays above -mMaxScrollPathOffset; a
			// step past the end is dropped whole.
			if (mScrollPathOffset + dx > -mMaxScrollPathOffset) {
				mScrollOffset = dx;
			} else {
				mScrollOffset = 0;
			}
		}
		// The redraw adds mScrollOffset to mScrollPathOffset.
		invalidate();

	}

	/**
	 * Negative values move toward later items and are allowed until the end offset; positive
	 * values move back and are allowed while the offset is below 0.
	 */
	private boolean canScroll(float velocityX) {
		if (velocityX == 0) {
			return false;
		}
		if (velocityX < 0) {
			return mScrollPathOffset > -mMaxScrollPathOffset;
		} else {
			return mScrollPathOffset < 0;
		}

	}


	private void drawPathItem(Canvas canvas) {
		if (mCurveScrollDataAdapter == null) {
			return;
		}
		int count = mCurveScrollDataAdapter.getCount();
		if (count <= 0) {
			return;
		}
		// With fewer items than maxDispCounter, each item gets one slot, so the items spread over
		// the whole curve.
		int counter = count > maxDispCounter ? maxDispCounter : count;

		float partWidth = mPathLength / counter;
		float itemWidth = partWidth / 2;
		mScrollPathOffset += mScrollOffset;
		mScrollOffset = 0;

		// only the value used for layout is clamped, not the stored offset
		int pathOffset = (int) mScrollPathOffset;
		if (pathOffset < -mMaxScrollPathOffset) {
			pathOffset = (int) -mMaxScrollPathOffset;
		}
		// Java division and remainder keep the dividend's sign, so for an offset of 0 or below the
		// quotient counts the whole slots scrolled and reminder is the leftover shift, 0 or
		// negative.
		int quotient = pathOffset / (int) partWidth;
		int reminder = pathOffset % (int) partWidth;
		mFirsVisiblePosition = Math.abs(quotient);

		// Past half a slot, the next item becomes first and the shift turns positive: with
		// partWidth 200 and offset -350, quotient -1 and reminder -150 become first position 2 and
		// reminder 50.
		if (Math.abs(reminder) >= itemWidth) {
			mFirsVisiblePosition++;
			reminder += partWidth;

		}

		if (count > maxDispCounter) {

			// At the last window the shift is zeroed, so the final items rest at their slot
			// centers instead of sliding further left.
			if (mFirsVisiblePosition == count - maxDispCounter && reminder < 0) {
				reminder = 0;

			}

			if (mFirsVisiblePosition > count - maxDispCounter) {
				mFirsVisiblePosition = count - maxDispCounter;
				reminder = 0;
			}

		} else {
			mFirsVisiblePosition = 0;
		}

		mLastVisiblePosition = counter < maxDispCounter ? counter : mFirsVisiblePosition + counter - 1;

		for (int i = 1; i <= counter; i++) {
			// Item i sits at the center of its slot, i*partWidth - itemWidth, moved by the shift.
			mPathMeasure.getPosTan(i * partWidth - itemWidth + reminder, mPoint, null);
			CurveScrollData curveScrollData = mCurveScrollDataAdapter.getItemData(mFirsVisiblePosition + i - 1);
			mPaint.setColor(curveScrollData.mPointColor);
			canvas.drawCircle(mPoint[0], mPoint[1], mPointDia / 2, mPaint);
			mPaint.setColor(Color.WHITE);
			float actionTxtSize = mPaint.measureText(curveScrollData.mAction);
			// Texts are centered under the dot by subtracting half their measured width.
			canvas.drawText(curveScrollData.mAction, mPoint[0] - actionTxtSize / 2, mPoint[1] + mDescTxtMarginTop,
					mPaint);
			float timeTxtSize = mPaint.measureText(curveScrollData.mTime);
			canvas.drawText(curveScrollData.mTime, mPoint[0] - timeTxtSize / 2, mPoint[1] + mTimeTxtMarginTop, mPaint);
		}

	}

	private void init(Context context) {
		mScroller = new OverScroller(getContext(), null);
		mAdjustScroller = new OverScroller(getContext(), new DecelerateInterpolator(2.5f));

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
        
		// The sizes above are dp values that are turned into pixels here.
		float density = getResources().getDisplayMetrics().density;
		mWidth = getResources().getDisplayMetrics().widthPixels;

		mHeight = Math.round(mHeight * density);
		mMinMoveSpace = Math.round(mMinMoveSpace * density);

		mPointDia = Math.round(mPointDia * density);
		mActionTxtSize = Math.round(mActionTxtSize * density);
		mTimeTxtSize = Math.round(mTimeTxtSize * density);
		mDescTxtMarginTop = Math.round(mDescTxtMarginTop * density);
		mTimeTxtMarginTop = Math.round(mTimeTxtMarginTop * density);
		mPathStrokeWidth = Math.round(mPathStrokeWidth * density);
		mPaddingBottom = Math.round(mPaddingBottom * density);

		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumFlingVelocity = 10;
		// The maximum fling speed is a quarter of the system value; the minimum is a fixed 10 and
		// is not scaled by density.
		mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity()
				/ SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT;

		mPoint = new float[2];
		mPaint.setStrokeWidth(mPathStrokeWidth);
		mPaint.setTextSize(mActionTxtSize);
		mPaint.setAlpha(255);
		initCuPath();

	}

	private void initCuPath() {
		mPath = new Path();

		// The curve starts and ends one dot diameter outside the left and right edges and is
		// pulled down by control points at 65% of the height.
		mPath.moveTo(-mPointDia, 0);
		mPath.cubicTo(mWidth * 0.25f, mHeight * 0.65f, mWidth * 0.75f, mHeight * 0.650f, mWidth + mPointDia, 0);
		mPathMeasure = new PathMeasure();
		mPathMeasure.setPath(mPath, false);
		// drawPathItem splits this length into slots, and notifyChanged uses it for the scroll
		// limit.
		mPathLength = mPathMeasure.getLength();

	}

	private void compScroll() {
		final OverScroller scroller = mScroller;
		if (scroller.isFinished()) {
			if (mAdjustScroller.isFinished()) {
			} else {
			}
			return;
		}
		scroller.computeScrollOffset();
		int currX = scroller.getCurrX();
		if (mPreviousScrollerX == 0) {
			mPreviousScrollerX = scroller.getStartX();
		}
		mScrollOffset = currX - mPreviousScrollerX;
		mPreviousScrollerX = currX;

		// The fling stops once its direction has no room left, and the previous x is reset for the
		// next fling.
		if (!canScroll(mScrollOffset)) {
			mScrollOffset = 0;
			mPreviousScrollerX = 0;
			scroller.forceFinished(true);
			return;
		}
		// A step that would pass 0 is cut to land on 0; overshoot at the far end is limited by the
		// clamp in drawPathItem.
		if (mScrollPathOffset + mScrollOffset > 0) {
			mScrollOffset = -mScrollPathOffset;
		}

		if (scroller.isFinished()) {
			onScrollerFinished(scroller);
		} else {
			// Each redraw calls compScroll again, so the fling goes on until the scroller finishes
			// or reaches an edge.
			invalidate();
		}

	}

	private void fling(int velocityX) {
		mPreviousScrollerX = 0;

		// Only differences between x values are used, so a rightward fling starts at 1 and a
		// leftward one starts at Integer.MAX_VALUE, leaving room down to 0.
		int startX = velocityX > 0 ? 1 : Integer.MAX_VALUE;
		int maxX = Integer.MAX_VALUE;
		mScroller.fling(startX, 0, velocityX, 0, 0, maxX, 0, 0);
		invalidate();
	}

	private void scrollAdjusted() {
        
	}

	private void onScrollerFinished(OverScroller scroller) {
		if (scroller == mScroller) {

			scrollAdjusted();
		}

	}

	public void notifyChanged() {
		int count = mCurveScrollDataAdapter.getCount();
		if (count <= maxDispCounter) {
			mMaxScrollPathOffset = 0;
		} else {
			int overflowCount = count - maxDispCounter;
			int partCount = overflowCount / maxDispCounter;
			int reminder = overflowCount % maxDispCounter;
			// The limit is one slot of mPathLength/maxDispCounter per extra item: 12 items give 7
			// extras, which is 1 full length plus 2/5 of one, or 1.4 lengths.
			float maxScrollDelta1 = partCount * mPathLength;
			float maxScrollDelta2 = mPathLength / maxDispCounter * reminder;
			mMaxScrollPathOffset = maxScrollDelta1 + maxScrollDelta2;
		}
		// Pulls the offset back inside the new limit, so a smaller data set still lands on its
		// last window.
		if (mScrollPathOffset < -mMaxScrollPathOffset) {
			mScrollPathOffset = -(int) mMaxScrollPathOffset;
		}
		invalidate();
	}
}
