/*
 * Stacks its visible children top to bottom instead of overlapping them, so the layout grows to
 * the sum of the children's heights plus margins. Children whose height is match_parent are given
 * the available height minus the measured height of the view passed to setTagMarginView, so a
 * match_parent child plus that view fit together in the space given. A single lazily created
 * ValueAnimator drives a fraction from 0 to 1 or back. On each frame it stores the fraction in
 * mFac and requests a layout. getAnimTagViewHeight turns that fraction into a height and an alpha
 * for the view being animated.
 */
package com.galmevo.view.vpager;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;

/**
 * <p>描述: 可设置底部 TagView, 当随 Child 的 Visible 变化时, 显示动画, 通常用于要不要显示列表项分割线. </p>
 * <p>Description: Settable bottom TagView, display animation when child Visible changes, usually used to display list item segmentation lines or not. </p>
 */

public class FullLinearLayout extends FrameLayout {
    private static final String TAG = "FullLinearLayout";

    /**
     * Refilled on every measure pass with the visible match_parent children, which are measured a
     * second time once the available height is known.
     */
    private ArrayList<View> matchParentChildren = new ArrayList<>();

    private View mTagView;
    /**
     * Set when an animation starts and cleared when it ends or is cancelled, so it is non-null
     * only while the animator runs.
     */
    private View mAnimTagView;// current running animation view
    /**
     * Latest animated value in the range 0 to 1, written by the animator's update listener.
     */
    private float mFac;

    private ValueAnimator mAnim;
    /**
     * Stays -1 until the first animation starts; while it is -1, getAnimTagViewHeight reports the
     * full height without fading.
     */
    private int mLastVis = -1;// animation tag, last visible for animation set end visible

    public FullLinearLayout(@NonNull Context context) {
        super(context);
    }

    public FullLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FullLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setTagMarginView(View tagView) {
        this.mTagView = tagView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int count = getChildCount();

        final int parentLeft = this.getPaddingLeft();
        // Right edge of the content area in local coordinates; it caps each child's right side so
        // a child wider than the space does not extend past the right padding.
        final int parentRight = right - left - this.getPaddingRight();

        int childTop = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            final FrameLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // childTop accumulates top margin, height and bottom margin in turn; for example,
            // children of 200 and 50 px with 10 px margins place the second child's top at 10 +
            // 200 + 10 + 10 = 230.
            childTop += lp.topMargin;
            // child layout
            child.layout(parentLeft + lp.leftMargin,
                    childTop,
                    Math.min(parentLeft + lp.leftMargin + child.getMeasuredWidth(), parentRight - lp.rightMargin),
                    childTop + child.getMeasuredHeight());

            childTop += child.getMeasuredHeight() + lp.bottomMargin;
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // With no width or height to share out, FrameLayout's own measuring is used instead.
        if (widthSize == 0 || heightSize == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // measure tag view
        int tagHeight = mTagView != null ? mTagView.getMeasuredHeight() : 0;

        matchParentChildren.clear();

        int totalHeight = 0;
        int childState = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            final FrameLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();

            childState = combineMeasuredStates(childState, child.getMeasuredState());

            // Heights are summed per child; with a 1000 px height, a 100 px tag view, one
            // match_parent child and one 200 px child with 10 px margins, the total is 900 + 220 =
            // 1120.
            if (lp.height == LayoutParams.MATCH_PARENT) {
                matchParentChildren.add(child);
                // match_parent children take the parent height minus the tag height
                totalHeight += (heightSize - tagHeight);
            } else {
                totalHeight += lp.topMargin + lp.bottomMargin + child.getMeasuredHeight();
            }
        }

        // self height is the sum of all visible children
        setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));

        // measure match_parent childs
        for (View child : matchParentChildren) {
            // Re-measures the child to the exact width and the height left after the tag view,
            // replacing the size from the first pass.
            child.measure(
                    MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightSize - tagHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * <p>描述: 获取底部 tag 高度, 无动画时返回 tag 全部高度, 有正在运行的动画时返回当前 tag 高度.</p>
     * <p>Description: Get the bottom tag height, return to all tag heights without animation, and return to the current tag height when running animation. </p>
     */
    private int getAnimTagViewHeight() {
        // Requires mAnimTagView to be set, which holds only while the animator is running.
        final FrameLayout.LayoutParams lp = (LayoutParams) mAnimTagView.getLayoutParams();
        // full height
        final int childHeight = mAnimTagView.getMeasuredHeight();
        // full margin height
        final int fullHeight = lp.topMargin + childHeight + lp.bottomMargin;
        if (mLastVis == -1 || childHeight == 0) {
            // for layout
            return fullHeight;
        }
        // The second half of the animation fades the view at full height; for example, mFac 0.75
        // gives alpha (1 − 0.75) × 2 = 0.5.
        if (mFac > 0.5f) {
            // alpha
            mAnimTagView.setAlpha((1 - mFac) * 2.0f);
            return fullHeight;
        }
        else {
            // The first half shrinks the height instead; mFac 0.25 with a 40 px full height gives
            // 10 px.
            return (int) (fullHeight * mFac);
        }
    }

    private void setChildVisible(View view, int visibility) {
        // A view with zero measured height has not been laid out, so there is no height to animate
        // from.
        if (view == null || view.getMeasuredHeight() == 0) {
            Log.Tools.e("view not finish inflater !!");
            return;
        }

        // Created once and reused; later calls only change the start and end values.
        if (mAnim == null) {
            // 创建动画器
            mAnim = ValueAnimator.ofFloat(0, 1);
            mAnim.setDuration(2000);
            // 变化幅度更缓
            mAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame stores the fraction and requests a layout so the changing height
                    // is measured again.
                    mFac = (float)animation.getAnimatedValue();
                    // on running requestLayout
                    requestLayout();
                }
            });
            mAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mAnimTagView = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mAnimTagView = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        float from = view.getVisibility() == GONE ? 0 : 1;
        // When an animation is already running, the new one starts from the current value, so
        // reversing mid-way continues smoothly; for example, at 0.3 heading to 1, a GONE request
        // animates from 0.3 to 0.
        if (mAnim.isRunning())
            from = (float) mAnim.getAnimatedValue();
        float to = visibility == GONE? 0 : 1;

        // If the start and end values match, nothing needs to animate, and mLastVis and
        // mAnimTagView stay unchanged.
        if (Math.abs(from - to) < 0.000001f)
            return;

        mLastVis = visibility;
        mAnimTagView = view;
        mAnim.setFloatValues(from, to);
        // 开始动画
        mAnim.start();
    }
}
