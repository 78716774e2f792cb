/*
 * Draws a 3 by 3 grid of circles numbered row by row and records the order in which a touch passes
 * through them, taking each circle at most once. Touch handling fills mSelected and notifies the
 * listener for each new circle. On release, a non-empty selection is compared with the answer. A
 * mismatch lowers the remaining tries and turns the drawing red, and a posted reset clears the
 * selection after the show time. mStatus and mSelected hold all gesture state, which onDraw
 * renders on each invalidate. Grid geometry is recomputed from the view size and padding on every
 * call.
 */
package com.galmevo.view.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码: 3x3的点, 按行编号1~9. 手指划过的点依次选中并回调, 抬起后与答案比较并回调结果,
 * 不匹配达到上限次数时回调超限. 结果状态显示一段时间后恢复.
 */
public class GestureLockViewGroup extends FrameLayout {

    private static final int COUNT = 3;
    private static final int DEF_SHOW_TIME_MS = 1000;
    private static final int DEF_TRY_TIMES = 5;

    /**
     * MOVE means a gesture is in progress; only in that state do move and up events change
     * anything.
     */
    private static final int STATUS_NORMAL = 0;
    private static final int STATUS_MOVE = 1;
    private static final int STATUS_MISMATCH = 2;

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final List<Integer> mSelected = new ArrayList<>();
    private int[] mAnswer;
    private OnGestureLockViewListener mListener;
    private int mStatus = STATUS_NORMAL;
    private int mShowTime = DEF_SHOW_TIME_MS;
    /** 剩余可不匹配的次数 */
    private int mTryTimes = DEF_TRY_TIMES;
    private float mTouchX;
    private float mTouchY;
    private final int mNormalColor;
    private final int mSelectColor;
    private final int mErrorColor;

    private final Runnable mResetTask = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    public GestureLockViewGroup(Context context) {
        this(context, null);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; this turns drawing on so the grid appears.
        setWillNotDraw(false);
        mNormalColor = 0x66FFFFFF;
        mSelectColor = ThemeManager.getColor(R.color.comm_main);
        mErrorColor = Color.RED;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** 答案: 依次的点编号, 可为null(任何手势都不匹配) */
    public void setAnswer(int[] answer) {
        mAnswer = answer;
    }

    public void setOnGestureLockViewListener(OnGestureLockViewListener listener) {
        mListener = listener;
    }

    /** 结果状态显示的时间(ms) */
    public void setShowTime(int showTime) {
        // Negative times are treated as 0, so the reset is posted to run at once.
        mShowTime = Math.max(0, showTime);
    }

    /** 重设可不匹配的次数 */
    public void setUnMatchExceedBoundary(int times) {
        // The count is not clamped; onGestureEnd reports the limit whenever a mismatch leaves it
        // at 0 or below.
        mTryTimes = times;
    }

    /** 把当前手势显示为不匹配, 显示一段时间后恢复 */
    public void setToMismatchStatus() {
        // Recolours the current selection in the error colour without changing the remaining
        // tries.
        mStatus = STATUS_MISMATCH;
        invalidate();
        removeCallbacks(mResetTask);
        postDelayed(mResetTask, mShowTime);
    }

    /** delay(ms)后恢复为初始状态 */
    public void setToNormalStatus(int delay) {
        // Cancels any pending reset first, so only the most recent delay applies.
        removeCallbacks(mResetTask);
        postDelayed(mResetTask, delay);
    }

    private void reset() {
        mSelected.clear();
        mStatus = STATUS_NORMAL;
        invalidate();
    }

    private float cellSize() {
        // The grid is square: with a 900 x 1200 view and no padding, each cell is 300 px.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / (float) COUNT;
    }

    private float dotX(int id) {
        float cell = cellSize();
        // Centres the square grid within the padded area, which matters along the longer side.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - cell * COUNT) / 2;
        // Ids run row by row: id 7 gives column (7-1)%3 = 0 here and row (7-1)/3 = 2 in dotY.
        return left + cell * ((id - 1) % COUNT) + cell / 2;
    }

    private float dotY(int id) {
        float cell = cellSize();
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - cell * COUNT) / 2;
        // In the 900 x 1200 example, top is 150, so dot 7 sits at y = 150 + 600 + 150 = 900.
        return top + cell * ((id - 1) / COUNT) + cell / 2;
    }

    private float dotRadius() {
        // At 0.3 of a cell the circles never overlap, so a touch can hit at most one id.
        return cellSize() * 0.3f;
    }

    /** 触点所在的点编号, 不在任何点内时为0 */
    private int hitDot(float x, float y) {
        for (int id = 1; id <= COUNT * COUNT; id++) {
            if (Math.hypot(x - dotX(id), y - dotY(id)) <= dotRadius()) {
                return id;
            }
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Selected dots and the line are red only while a mismatch is shown; a match keeps the
        // select colour until the reset.
        int activeColor = mStatus == STATUS_MISMATCH ? mErrorColor : mSelectColor;
        float r = dotRadius();
        for (int id = 1; id <= COUNT * COUNT; id++) {
            boolean selected = mSelected.contains(id);
            mDotPaint.setStyle(Paint.Style.STROKE);
            mDotPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            mDotPaint.setColor(selected ? activeColor : mNormalColor);
            canvas.drawCircle(dotX(id), dotY(id), r, mDotPaint);
            mDotPaint.setStyle(Paint.Style.FILL);
            // Each dot is drawn as a ring plus a filled centre one third of the radius.
            canvas.drawCircle(dotX(id), dotY(id), r / 3, mDotPaint);
        }
        if (!mSelected.isEmpty()) {
            mPath.reset();
            for (int i = 0; i < mSelected.size(); i++) {
                int id = mSelected.get(i);
                if (i == 0) {
                    mPath.moveTo(dotX(id), dotY(id));
                } else {
                    mPath.lineTo(dotX(id), dotY(id));
                }
            }
            // The trailing segment to the finger is drawn only while the gesture is still in
            // progress.
            if (mStatus == STATUS_MOVE) {
                mPath.lineTo(mTouchX, mTouchY);
            }
            mLinePaint.setColor(activeColor);
            canvas.drawPath(mPath, mLinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels any pending reset and clears a result still on screen.
                removeCallbacks(mResetTask);
                mSelected.clear();
                mStatus = STATUS_MOVE;
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Also reached directly from down through the fall-through, so the first touch
                // point can already select a dot.
                if (mStatus != STATUS_MOVE) {
                    return true;
                }
                mTouchX = event.getX();
                mTouchY = event.getY();
                int id = hitDot(mTouchX, mTouchY);
                // Dots are never added twice; passing back over one leaves the sequence unchanged.
                if (id != 0 && !mSelected.contains(id)) {
                    mSelected.add(id);
                    if (mListener != null) {
                        mListener.onBlockSelected(id);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mStatus != STATUS_MOVE) {
                    return true;
                }
                mStatus = STATUS_NORMAL;
                // A touch that hits no dot ends silently, with no result callback and no try used.
                if (mSelected.isEmpty()) {
                    invalidate();
                    return true;
                }
                onGestureEnd();
                return true;
            default:
                return true;
        }
    }

    private void onGestureEnd() {
        boolean matched = isMatched();
        if (!matched) {
            mStatus = STATUS_MISMATCH;
            // A match does not restore tries; with the default of 5, the fifth mismatch brings
            // this to 0.
            mTryTimes--;
        }
        invalidate();
        removeCallbacks(mResetTask);
        // The reset is posted before the callbacks, so a listener may replace it by calling
        // setToNormalStatus or setToMismatchStatus.
        postDelayed(mResetTask, mShowTime);
        if (mListener != null) {
            mListener.onGestureEvent(matched);
            // Checked only after a mismatch, so a matching gesture never reports the limit.
            if (!matched && mTryTimes <= 0) {
                mListener.onUnmatchedExceedBoundary();
            }
        }
    }

    private boolean isMatched() {
        // Order matters: the answer {1, 2, 3} matches the selection 1, 2, 3 but not 3, 2, 1.
        if (mAnswer == null || mAnswer.length != mSelected.size()) {
            return false;
        }
        for (int i = 0; i < mAnswer.length; i++) {
            // The Integer is unboxed here, so the comparison is by value.
            if (mAnswer[i] != mSelected.get(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending reset so it cannot run on a detached view.
        removeCallbacks(mResetTask);
        super.onDetachedFromWindow();
    }

    public interface OnGestureLockViewListener {
        /** 选中一个点(编号1~9) */
        void onBlockSelected(int cId);

        /** 手势结束, matched为是否与答案一致 */
        void onGestureEvent(boolean matched);

        /** 不匹配次数达到上限 */
        void onUnmatchedExceedBoundary();
    }
}
