/*
 * Adds a draggable ball view on top of an activity's content frame, moves it with the finger,
 * reports taps, and after a drag slides it horizontally to the nearer side edge. show attaches the
 * view once, letting the location listener prepare and then supply a saved top-left position. That
 * position is applied in a runnable posted until after layout. The inner view handles touches,
 * clamps itself inside the parent, and drives a ScrollRunner whose callbacks move it and finally
 * pass the settled position to the location listener for saving.
 */
package com.galmevo.view.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galmevo.view.floatview.runner.ICarrier;
import com.galmevo.view.floatview.runner.ScrollRunner;

/**
 * 界面内的浮动球: 加在Activity的内容区之上, 可拖动, 松手后滑动停靠到左右边缘并通知位置, 点击回调.
 */
public class FloatBallManager {

    private final Activity mActivity;
    private final FloatBallCfg mConfig;
    private final FloatBall mBall;
    private LocationListener mLocationListener;
    private OnFloatBallClickListener mClickListener;

    public FloatBallManager(Activity activity, FloatBallCfg config) {
        mActivity = activity;
        mConfig = config;
        mBall = new FloatBall(activity);
    }

    public void setOnLocationListener(LocationListener listener) {
        mLocationListener = listener;
    }

    public void setOnFloatBallClickListener(OnFloatBallClickListener listener) {
        mClickListener = listener;
    }

    /** true时球带白色描边 */
    public void setStrokeStyle(boolean stroke) {
        mBall.mStroke = stroke;
        mBall.invalidate();
    }

    /** 显示(已显示时只刷新可见性) */
    public void show() {
        // A finishing activity is skipped so no view is added to a window that is going away.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // Only the first show after construction or after hide adds the view and restores the
        // position; later calls just make it visible.
        if (mBall.getParent() == null) {
            ViewGroup content = mActivity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            if (mLocationListener != null) {
                mLocationListener.start(mActivity);
            }
            // start runs before onRestoreLocation, so the listener can load its saved data before
            // it is asked for it.
            int[] location = mLocationListener == null ? null : mLocationListener.onRestoreLocation();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mConfig.mSize, mConfig.mSize);
            content.addView(mBall, lp);
            mBall.placeAt(location);
        }
        mBall.setVisibility(View.VISIBLE);
    }

    /** 隐藏并移除 */
    public void hide() {
        // Removal detaches the view; the next show adds it again and restores the position again.
        if (mBall.getParent() instanceof ViewGroup) {
            ((ViewGroup) mBall.getParent()).removeView(mBall);
        }
    }

    public interface OnFloatBallClickListener {
        void onFloatBallClick();
    }

    /** 浮动球控件 */
    private class FloatBall extends ImageView implements ICarrier {
        private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final ScrollRunner mRunner = new ScrollRunner(this);
        private final int mTouchSlop;
        private boolean mStroke = false;
        private float mDownRawX;
        private float mDownRawY;
        private float mLastRawX;
        private float mLastRawY;
        private boolean mMoved;

        FloatBall(Context context) {
            super(context);
            // Movement shorter than this system distance still counts as a tap rather than a drag.
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            setImageDrawable(mConfig.mIcon);
            if (mConfig.mBackground != null) {
                setBackground(mConfig.mBackground);
            }
            setPadding(mConfig.mPadding, mConfig.mPadding, mConfig.mPadding, mConfig.mPadding);
            setScaleType(ScaleType.FIT_CENTER);
            mStrokePaint.setStyle(Paint.Style.STROKE);
            mStrokePaint.setColor(Color.WHITE);
            mStrokePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        /** 放到保存的位置, 无时放到默认位置(在布局完成后) */
        void placeAt(final int[] location) {
            // Posted so the parent has been measured. For example, with a 1080 px wide parent,
            // size 150 and offsetX 30, the default x is 1080 - 150 - 30 = 900.
            post(new Runnable() {
                @Override
                public void run() {
                    View parent = (View) getParent();
                    if (parent == null) {
                        return;
                    }
                    if (location != null && location.length >= 2) {
                        setX(location[0]);
                        setY(location[1]);
                    } else {
                        setX(parent.getWidth() - mConfig.mSize - mConfig.mOffsetX);
                        setY(parent.getHeight() - mConfig.mSize - mConfig.mOffsetY);
                    }
                    // A saved position from a larger screen is pulled back inside the current
                    // parent.
                    clampInParent();
                }
            });
        }

        private void clampInParent() {
            View parent = (View) getParent();
            if (parent == null) {
                return;
            }
            // If the parent is narrower than the ball, the upper bound is negative and max pins
            // the ball at 0.
            setX(Math.max(0, Math.min(parent.getWidth() - getWidth(), getX())));
            setY(Math.max(0, Math.min(parent.getHeight() - getHeight(), getY())));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mStroke) {
                // The radius is inset by half the stroke so the ring is not clipped; a 150 px ball
                // with a 6 px stroke gets radius 72.
                float r = Math.min(getWidth(), getHeight()) / 2f - mStrokePaint.getStrokeWidth() / 2;
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mStrokePaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because the view itself moves during a drag,
                    // which would shift any view-relative coordinates.
                    mDownRawX = event.getRawX();
                    mDownRawY = event.getRawY();
                    mLastRawX = mDownRawX;
                    mLastRawY = mDownRawY;
                    mMoved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // A drag starts only after the finger leaves the slop circle around the down
                    // point.
                    if (!mMoved && Math.hypot(event.getRawX() - mDownRawX, event.getRawY() - mDownRawY) > mTouchSlop) {
                        mMoved = true;
                    }
                    if (mMoved) {
                        setX(getX() + event.getRawX() - mLastRawX);
                        setY(getY() + event.getRawY() - mLastRawY);
                        clampInParent();
                    }
                    // Updated on every move, so the distance covered inside the slop is not
                    // applied when dragging begins.
                    mLastRawX = event.getRawX();
                    mLastRawY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!mMoved) {
                        if (mClickListener != null) {
                            mClickListener.onFloatBallClick();
                        }
                    } else {
                        moveToEdge();
                    }
                    return true;
                // A cancelled gesture never counts as a tap, but a drag still snaps to an edge.
                case MotionEvent.ACTION_CANCEL:
                    if (mMoved) {
                        moveToEdge();
                    }
                    return true;
                default:
                    return true;
            }
        }

        /** 滑到较近的左右边缘 */
        private void moveToEdge() {
            View parent = (View) getParent();
            if (parent == null) {
                return;
            }
            int x = (int) getX();
            // Compares the ball's centre with the parent's centre. With parent width 1080 and ball
            // width 150, x 300 gives centre 375 and target 0, while x 600 gives centre 675 and
            // target 930.
            int target = x + getWidth() / 2 < parent.getWidth() / 2 ? 0 : parent.getWidth() - getWidth();
            // Only a horizontal distance is given, so y stays where the drag left it.
            mRunner.start(x, 0, target - x, 0);
        }

        @Override
        public void onMove(int lastX, int lastY, int currX, int currY) {
            // Only x is applied, since moveToEdge starts the runner with zero vertical distance.
            setX(currX);
        }

        @Override
        public void onDone() {
            if (mLocationListener != null) {
                // Reports the settled top-left in parent coordinates, so it can be restored on the
                // next show.
                mLocationListener.onLocationChanged((int) getX(), (int) getY());
            }
        }
    }
}
