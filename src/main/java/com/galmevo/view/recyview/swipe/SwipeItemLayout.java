/*
 * A row that swipes sideways. The content child fills the layout, and the menu child sits just
 * past its right edge, so showing the menu means moving this view's own scrollX between 0 and the
 * menu width. onInterceptTouchEvent and onTouchEvent share the down point, the velocity tracker
 * and mDragging. startTouch resets them, checkStartDrag decides when a horizontal drag begins, and
 * endTouch chooses opened or closed from the fling velocity or the halfway point. open and close
 * jump there at once, while the animated variants set the state when the animation ends. setState
 * alone changes mState and reports real changes to the delegate.
 */
package com.galmevo.view.recyview.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.galmevo.base.R;

/**
 * 可横向侧滑的列表项: 子View为菜单(id为bsvw_ll_swipe_menu_item)和内容, 菜单排在内容右侧,
 * 向左滑动(滚动本View)露出菜单. 滑过菜单一半或快速左滑时打开, 否则关闭.
 */
public class SwipeItemLayout extends FrameLayout {

    private static final int STATE_CLOSED = 0;
    private static final int STATE_OPENED = 1;
    /** 打开/关闭动画时长 */
    private static final long ANIM_DURATION_MS = 200;

    private View mMenuView;
    private View mContentView;
    /**
     * Receives open, close, start-open and moving events. It may be null, in which case nothing is
     * reported.
     */
    private SwipeItemLayoutDelegate mDelegate;
    /**
     * When false, both touch methods fall back to FrameLayout handling, so the row cannot be
     * dragged.
     */
    private boolean mSwipeAble = true;
    /**
     * Changed only through setState, so the delegate always hears each change.
     */
    private int mState = STATE_CLOSED;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    /**
     * The scrollX at the start of the drag, so the finger moves the row relative to where it
     * already was.
     */
    private int mDownScrollX;
    /**
     * True from the moment checkStartDrag accepts a drag until endTouch. onLayout stops
     * re-snapping the scroll while it is set.
     */
    private boolean mDragging;
    /**
     * Null whenever no animation is running, which onLayout checks before snapping.
     */
    private ValueAnimator mAnimator;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // Four times the system minimum fling speed. Example: 50 px/s becomes 200 px/s, and slower
        // releases are judged by the halfway rule.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The menu is found by id, and the content is the first child that is not the menu.
        // Without such a child mContentView stays null, and measuring falls back to FrameLayout.
        mMenuView = findViewById(R.id.bsvw_ll_swipe_menu_item);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mMenuView) {
                mContentView = child;
                break;
            }
        }
    }

    public void setDelegate(SwipeItemLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * 设置是否可侧滑, 不可侧滑时立即关闭
     */
    public void setSwipeAble(boolean swipeAble) {
        mSwipeAble = swipeAble;
        if (!swipeAble) {
            // Switching swiping off closes the row at once, without animation.
            close();
        }
    }

    public boolean isOpened() {
        return mState == STATE_OPENED;
    }

    public boolean isClosed() {
        return mState == STATE_CLOSED;
    }

    public void open() {
        cancelAnim();
        // The scroll is set before the state, so the delegate's opened callback sees the row
        // already open.
        scrollTo(getMenuWidth(), 0);
        setState(STATE_OPENED);
    }

    public void close() {
        cancelAnim();
        scrollTo(0, 0);
        setState(STATE_CLOSED);
    }

    public void openWithAnim() {
        animTo(STATE_OPENED);
    }

    public void closeWithAnim() {
        animTo(STATE_CLOSED);
    }

    private int getMenuWidth() {
        // A missing or GONE menu has width 0. checkStartDrag then refuses to start a drag, and
        // open scrolls to 0.
        if (mMenuView == null || mMenuView.getVisibility() == GONE) {
            return 0;
        }
        // This is the measured width, so it is valid only after a measure pass.
        return mMenuView.getMeasuredWidth();
    }

    private void setState(int state) {
        // A delegate hears only real changes, so re-opening an open row does not close it.
        if (mState == state) {
            return;
        }
        mState = state;
        if (mDelegate != null) {
            if (state == STATE_OPENED) {
                mDelegate.onSwipeItemLayoutOpened(this);
            } else {
                mDelegate.onSwipeItemLayoutClosed(this);
            }
        }
    }

    private void cancelAnim() {
        if (mAnimator != null) {
            // Listeners are removed before cancelling because cancel also fires onAnimationEnd,
            // which would otherwise set the state of an abandoned animation.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void animTo(final int state) {
        cancelAnim();
        int target = state == STATE_OPENED ? getMenuWidth() : 0;
        // When the row is already in place, the state is set directly with no animation.
        if (getScrollX() == target) {
            setState(state);
            return;
        }
        // The animation runs from the current scroll, so a half-open row finishes from where it
        // stands.
        mAnimator = ValueAnimator.ofInt(getScrollX(), target);
        mAnimator.setDuration(ANIM_DURATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before setState, so onLayout resumes snapping and a new animTo started
                // from a delegate callback is not wiped out.
                mAnimator = null;
                setState(state);
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no content child, plain FrameLayout measuring applies.
        if (mContentView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The row's size comes from the content alone, measured against the full parent spec. The
        // menu adds no width.
        measureChildWithMargins(mContentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        int width = resolveSize(mContentView.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(mContentView.getMeasuredHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (mMenuView != null && mMenuView.getVisibility() != GONE) {
            // The menu is as high as the row and as wide as its items.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        if (mContentView != null) {
            // Content always covers the whole row, with the menu laid out to the right of it.
            mContentView.layout(0, 0, width, height);
        }
        if (mMenuView != null && mMenuView.getVisibility() != GONE) {
            // The menu starts at the row's right edge, out of sight until scrollX moves it in.
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
        }
        // Keeps the open state across a relayout, e.g. when the menu width changes.
        if (mAnimator == null && !mDragging) {
            // Skipped while animating or dragging, so a layout pass does not yank the row away
            // from the current motion.
            scrollTo(mState == STATE_OPENED ? getMenuWidth() : 0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeAble) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down is recorded but not intercepted, so children still get presses and
                // clicks.
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                // Once a drag starts the gesture is taken over, and the children receive a cancel.
                return checkStartDrag(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up or cancel that reached here means no drag took over. endTouch still settles a
                // row left midway by an interrupted animation.
                endTouch(ev);
                return false;
            default:
                // Other actions, such as extra pointers, are intercepted only during a drag.
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeAble) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // super handles the pressed state and the click. Returning true keeps the rest of
                // the gesture here.
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                }
                // Until a drag starts, moves are left to super for normal press handling.
                if (!mDragging && !checkStartDrag(ev)) {
                    return super.onTouchEvent(ev);
                }
                // Moving the finger left raises scrollX. Example: with mDownScrollX 0, a 60px
                // leftward move gives 60. With a 150px menu, dragging right 30 from open gives
                // 120, clamped to 0..menu width.
                int scrollX = mDownScrollX - (int) (ev.getX() - mDownX);
                scrollTo(Math.max(0, Math.min(getMenuWidth(), scrollX)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Read before endTouch clears the flag.
                boolean dragged = mDragging;
                endTouch(ev);
                // After a drag, true is returned without calling super, so releasing the drag does
                // not also count as a click.
                return dragged || super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startTouch(MotionEvent ev) {
        // A new touch stops any running animation and leaves the row where it is. endTouch settles
        // it afterwards.
        cancelAnim();
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDownScrollX = getScrollX();
        mDragging = false;
        if (mVelocityTracker == null) {
            // One tracker per gesture, obtained here and recycled in endTouch.
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(ev);
    }

    /** 横向移动超过阈值且大于纵向时开始拖动 */
    private boolean checkStartDrag(MotionEvent ev) {
        // A drag already started stays accepted, so later moves skip the threshold test.
        if (mDragging) {
            return true;
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // The drag starts when horizontal travel beats both the slop and the vertical travel, and
        // only if a menu exists. Example: dx -20, dy 5 and slop 8 start a drag, while dx -20, dy
        // 25 does not.
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && getMenuWidth() > 0) {
            mDragging = true;
            // A drag is not a press or a long press on the row.
            cancelLongPress();
            setPressed(false);
            ViewParent parent = getParent();
            if (parent != null) {
                // This stops the parent list from taking the gesture over for a vertical scroll.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            if (mDelegate != null) {
                // Start-open is reported only when the drag begins from the closed state. Moving
                // is reported on every drag.
                if (mState == STATE_CLOSED) {
                    mDelegate.onSwipeItemLayoutStartOpen(this);
                }
                mDelegate.onSwipeItemLayoutMoving(this, true);
            }
            // Starts from here so the row does not jump by the slop.
            mDownX = ev.getX();
            mDownScrollX = getScrollX();
        }
        return mDragging;
    }

    private void endTouch(MotionEvent ev) {
        if (mDragging) {
            mDragging = false;
            float velocityX = 0;
            if (mVelocityTracker != null) {
                mVelocityTracker.addMovement(ev);
                // Velocity in pixels per second. Negative values mean a leftward swipe, which
                // opens.
                mVelocityTracker.computeCurrentVelocity(1000);
                velocityX = mVelocityTracker.getXVelocity();
            }
            boolean open;
            // Example with a 200 px/s threshold: -500 opens and 300 closes, while 100 falls back
            // to position, so a 150px menu scrolled to 80 opens because 80 > 75.
            if (velocityX < -mMinFlingVelocity) {
                open = true;
            } else if (velocityX > mMinFlingVelocity) {
                open = false;
            } else {
                open = getScrollX() > getMenuWidth() / 2;
            }
            if (mDelegate != null) {
                // The end of the move is reported before the settle animation starts.
                mDelegate.onSwipeItemLayoutMoving(this, false);
            }
            if (open) {
                openWithAnim();
            } else {
                closeWithAnim();
            }
        } else if (getScrollX() != (mState == STATE_OPENED ? getMenuWidth() : 0)) {
            // A touch that stopped a running animation settles the row again.
            if (getScrollX() > getMenuWidth() / 2) {
                openWithAnim();
            } else {
                closeWithAnim();
            }
        }
        // The tracker is released after every gesture, and startTouch obtains a fresh one.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Finishing the animation keeps the state and the helper's list in step.
        if (mAnimator != null) {
            // end jumps to the final value and runs onAnimationEnd, so setState and the delegate
            // still record where the row was heading.
            mAnimator.end();
        }
        super.onDetachedFromWindow();
    }

    /**
     * 侧滑状态回调
     */
    public interface SwipeItemLayoutDelegate {

        /**
         * Called from setState only when the state actually becomes opened.
         */
        void onSwipeItemLayoutOpened(SwipeItemLayout swipeItemLayout);

        /**
         * Called from setState only when the state actually becomes closed.
         */
        void onSwipeItemLayoutClosed(SwipeItemLayout swipeItemLayout);

        /** 从关闭状态开始滑动 */
        void onSwipeItemLayoutStartOpen(SwipeItemLayout swipeItemLayout);

        /** isStartMove: true开始滑动, false松手 */
        void onSwipeItemLayoutMoving(SwipeItemLayout swipeItemLayout, boolean isStartMove);
    }
}
