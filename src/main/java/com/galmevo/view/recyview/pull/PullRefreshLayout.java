/*
 * Lets a FLEXIBLE layout pull its first child up or down past the scroll limits.
 * onInterceptTouchEvent watches each gesture and takes it over once the finger has moved beyond
 * the touch slop in a direction the child can no longer scroll. From then on onTouchEvent moves
 * the child by translationY at half the finger distance, capped by mPullMaxDistance when it is not
 * negative. On up or cancel, reset animates the translation back to 0. mDownY, mLastY and mPulling
 * are shared between the two touch methods. With style NORMAL or no child, touches get plain
 * FrameLayout handling.
 */
package com.galmevo.view.recyview.pull;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 可下拉/上拉的容器: 内容已到顶(底)时继续拖动, 内容随手指阻尼位移, 松手后回弹.
 */
public class PullRefreshLayout extends FrameLayout {

    /** 拖动的阻尼: 位移为手指移动距离的一半 */
    private static final float DRAG_RATE = 0.5f;
    /**
     * Duration of the spring-back animation started by reset.
     */
    private static final long RESET_DURATION_MS = 250;

    public enum Style {
        /** 不可拉动 */
        NORMAL,
        /** 弹性拉动 */
        FLEXIBLE
    }

    /**
     * NORMAL is the default, so pulling stays off until setStyle(FLEXIBLE) is called.
     */
    private Style mStyle = Style.NORMAL;
    /** 最大位移(px), 小于0时不限 */
    private int mPullMaxDistance = -1;

    /**
     * Minimum finger travel before a pull can start, so taps and small jitters still reach the
     * child.
     */
    private final int mTouchSlop;
    private float mDownY;
    private float mLastY;
    private boolean mPulling;
    /**
     * Kept so a new reset can cancel one still running.
     */
    private ValueAnimator mResetAnimator;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setStyle(Style style) {
        // A null style falls back to NORMAL, which disables pulling.
        mStyle = style == null ? Style.NORMAL : style;
    }

    /**
     * @param distance 最大拉动距离(px), 小于0不限制
     */
    public void setPullMaxDistance(int distance) {
        // Only negative values lift the cap. 0 keeps the translation at 0, so nothing moves.
        mPullMaxDistance = distance;
    }

    private View getTarget() {
        // Only the first child is pulled; any further children are ignored.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getTarget();
        // Without FLEXIBLE style or a child, the gesture is never taken over.
        if (mStyle != Style.FLEXIBLE || target == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts out not pulling, measured from the down point.
                mDownY = ev.getY();
                mLastY = mDownY;
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance is measured from the down point, not from the last move, so slow
                // drags also cross the slop.
                float dy = ev.getY() - mDownY;
                // Pulls only where the content cannot scroll any further that way.
                if ((dy > mTouchSlop && !target.canScrollVertically(-1))
                        || (dy < -mTouchSlop && !target.canScrollVertically(1))) {
                    // mLastY restarts here, so the first translation step counts only movement
                    // after the takeover, not the slop.
                    mPulling = true;
                    mLastY = ev.getY();
                }
                break;
            default:
                break;
        }
        // Returning true takes over the gesture. The child gets a cancel, and later events go to
        // onTouchEvent.
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View target = getTarget();
        if (mStyle != Style.FLEXIBLE || target == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down keeps the gesture here when no child consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The drag rate halves the finger movement. Example: a 40px move adds 20px. With a
                // cap of 100, a result of 120 is clamped to 100, and -120 to -100.
                float moved = (ev.getY() - mLastY) * DRAG_RATE;
                mLastY = ev.getY();
                float translation = target.getTranslationY() + moved;
                if (mPullMaxDistance >= 0) {
                    translation = Math.max(-mPullMaxDistance, Math.min(mPullMaxDistance, translation));
                }
                target.setTranslationY(translation);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing ends the pull, and the content springs back from wherever it is.
                mPulling = false;
                reset(target);
                return true;
            default:
                return true;
        }
    }

    /** 回弹到原位 */
    private void reset(final View target) {
        // A running spring-back is cancelled so two animators never set the same translation.
        if (mResetAnimator != null) {
            mResetAnimator.cancel();
        }
        // The animation runs from the current translation to 0, so a partial pull returns from
        // where it stands.
        mResetAnimator = ValueAnimator.ofFloat(target.getTranslationY(), 0);
        mResetAnimator.setDuration(RESET_DURATION_MS);
        mResetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                target.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
        mResetAnimator.start();
    }
}
