package com.galmevo.view.vpager;

import android.animation.Animator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.galmevo.wukit.tools.Log;

import java.lang.reflect.Field;

/**
 * <p>描述: 优先滚动 ScrollView, 可以与内部的 RecyclerView 做拦截样式的滚动, 可以设置浮动顶部 TagView, 当滚动到 TagView 所在位置时, 进行显示隐藏设置.</p>
 * <p>Description: First scroll ScrollView, you can intercept the internal RecyclerView scrolling, you can set the floating top TagView, when you scroll to the TagView location, show/hide settings. </p>
 */

public class PreferScrollView extends NestedScrollView implements NestedScrollView.OnScrollChangeListener {
    /**
     * Intercepts vertical drags from its content until it reaches the bottom, then lets inner
     * lists scroll. Fades the outer float view once the scroll passes the tag float view's height.
     */
    private static final String TAG = "PreferScrollView";

    private static final int ANIM_DURATION = 600;

    private int mLastMotionY;
    private int mTouchSlop;
    private boolean mIntercepted;
    // is be dragged
    private Field mIsBeingDraggedField;

    // use wrap content not fill viewport
    private boolean mInterceptMeasure;

    // whether the outer float view is currently shown
    private boolean mShowFloat = false;
    private View mTagFloatView;
    private View mOuterFloatView;

    public PreferScrollView(Context context) {
        this(context, null);
    }

    public PreferScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();

        // init field
        try {
            // Reads NestedScrollView's private "mIsBeingDragged" by name. If the library has no
            // such field, mIsBeingDraggedField stays null.
            mIsBeingDraggedField = NestedScrollView.class.getDeclaredField("mIsBeingDragged");
            mIsBeingDraggedField.setAccessible(true);
        }
        catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // register self as the scroll change listener
        super.setOnScrollChangeListener(this);
    }

    /**
     * <p>描述: 设置是否在 Measure 时, 不让子 View 填充整个屏幕.</p>
     * <p>Description: Set whether to fill the entire screen during Measure without child Views. </p>
     * <p></p>
     *
     * @see PreferScrollView#onMeasure(int, int)
     * @param interceptMeasure true: 不让子 View 填充整个屏幕; false: 子 View 填充整个屏幕. <br> true: Do not let the child view fill the entire screen; false: the child view filled the entire screen. <br>
     */
    public void setInterceptMeasure(boolean interceptMeasure) {
        this.mInterceptMeasure = interceptMeasure;
    }

    /**
     * External listeners are dropped because this view's own onScrollChange drives the float view.
     * The constructor registers itself through super to get past this override.
     */
    @Override
    public void setOnScrollChangeListener(@Nullable OnScrollChangeListener l) {
        // external listeners are not supported, this view listens to itself
        Log.Tools.i("not support!!!");
    }

    /**
     * <p>描述: 给子 View 的 Measure 做拦截, 有的时候我们不允许 Child 直接填充整个屏幕, 否者会导致各种 Child 尺寸无法生效.</p>
     * <p>Description: Intercept the Measure of the child View, sometimes we do not allow Child to directly fill the entire screen, or that would cause all Child sizes not to take effect. </p>
     * <p></p>
     *
     * @see PreferScrollView#setInterceptMeasure(boolean)
     * @param widthMeasureSpec  width spec. <br> 宽度尺寸. <br>
     * @param heightMeasureSpec height spec. <br> 高度尺寸. <br>
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mInterceptMeasure) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        // With intercept on, the child is measured only when fillViewport is set and the height
        // mode is not UNSPECIFIED, and then with exactly this view's specs.
        if (!isFillViewport())
            return;

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.UNSPECIFIED)
            return;

        if (getChildCount() > 0) {
            final View child = getChildAt(0);
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Resets mShowFloat to false without changing the outer view's current visibility or alpha.
     */
    public void setFloatView(View tagFloatView, View outerFloatView) {
        this.mTagFloatView = tagFloatView;
        this.mOuterFloatView = outerFloatView;
        // default false
        this.mShowFloat = false;
        // 初始化 tag view
        initTagView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 初始化 tag view
        initTagView();
    }

    private void initTagView() {
        // Only a single direct FullLinearLayout child receives the tag view. From onFinishInflate
        // it gets null unless setFloatView ran earlier.
        if (getChildCount() == 1) {
            View child = getChildAt(0);
            if (child instanceof FullLinearLayout) {
                // 初始化 tag view
                ((FullLinearLayout) child).setTagMarginView(mOuterFloatView);
            }
        }
    }

    /**
     * <p>描述: 判断 tag view 设置参数是否有效.</p>
     * <p>Description: Determine whether the tag view setting parameters are valid. </p>
     * <p></p>
     *
     * @return true 有效; false 无效. <br> true valid; false invalid. <br>
     */
    private boolean isTagViewValid() {
        return mTagFloatView != null && mOuterFloatView != null;
    }

    /**
     * <p>描述: 设置父类 NestedScrollView 是否处于拖动中的状态. 防止滑动冲突.</p>
     * <p>Description: Set whether the parent NestedScrollView is in the drag state. To prevent sliding conflicts. </p>
     * <p></p>
     *
     * @param isBeingDragged true: 处于拖动中状态; false: 处于非拖动中状态. <br> true: be in the drag state; false: drag-free status. <br>
     */
    private void setIsBeingDragged(boolean isBeingDragged) {
        try {
            mIsBeingDraggedField.set(this, isBeingDragged);
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // super is always called first so NestedScrollView keeps tracking the gesture, even when
        // its result is overridden below.
        boolean consume = super.onInterceptTouchEvent(ev);

        int action = ev.getActionMasked();

        // Once a gesture is taken, the remaining moves follow super's decision.
        if (mIntercepted && action == MotionEvent.ACTION_MOVE) {
            return consume;
        }

        if (action == MotionEvent.ACTION_MOVE && consume) {
            return true;
        }

        // Content that neither scrolls nor can scroll down is never intercepted, so children get
        // every touch.
        if (getScrollY() == 0 && !canScrollVertically(1)) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = (int) ev.getY();
                mIntercepted = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int y = (int) ev.getY();
                int dy = y - mLastMotionY;
                if (Math.abs(dy) > mTouchSlop) {
                    // Intercepts unless scrolled to the end. Example: with an 800 px view and a
                    // 2000 px child, scrollY 1200 is the bottom, so the inner RecyclerView scrolls
                    // instead.
                    mIntercepted = !(getScrollY() + getMeasuredHeight() == getChildAt(
                            0).getMeasuredHeight());
                    consume = mIntercepted;
                }

                // Forces NestedScrollView's drag flag to match the decision, so its touch handling
                // scrolls only when this view has taken the gesture.
                setIsBeingDragged(mIntercepted);
                if (mIntercepted) {
                    // Until interception, the slop is measured from the down position rather than
                    // from the previous move.
                    mLastMotionY = y;
                }
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops a parent such as a ViewPager from stealing the gesture while this view
                    // drags.
                    parent.requestDisallowInterceptTouchEvent(mIntercepted);
                }
            default:
                break;
        }

        return consume;
    }


    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (!isTagViewValid()) {
            return;
        }

        // The threshold is the tag float view's height. Example: with a 120 px tag, the outer view
        // shows from scrollY 120.
        int fakeHeight = mTagFloatView.getMeasuredHeight();
        // mShowFloat makes each threshold crossing start exactly one animation.
        if (scrollY >= fakeHeight && !mShowFloat) {
            // 滚动到 tag view 位置, 并且当前没有显示
            // 显示, 开始动画
            mShowFloat = true;
            mOuterFloatView.animate()
                    // 换成 alpha 效果
                    .alpha(1.0f)
                    .setDuration(ANIM_DURATION)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Made visible with alpha 0 at the start, so the fade-in always begins
                            // transparent.
                            mOuterFloatView.setVisibility(VISIBLE);
                            mOuterFloatView.setAlpha(0);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .start();
        }
        else if (scrollY < fakeHeight && mShowFloat) {
            // 没有滚动到 tag view 位置, 并且当前正在显示 tag view
            // 隐藏, 开始动画
            mShowFloat = false;
            // Hiding takes 200 ms, against ANIM_DURATION (600) for showing.
            mOuterFloatView.animate()
                    // 换成 alpha 效果
                    .alpha(0)
                    .setDuration(200)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // INVISIBLE keeps the outer view's layout space, unlike GONE.
                            mOuterFloatView.setVisibility(INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .start();
        }
    }


}
