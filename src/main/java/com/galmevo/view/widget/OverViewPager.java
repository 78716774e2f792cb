/*
 * A ViewPager that turns left and right padding, given as percentages of its width, into side
 * space where neighbouring pages show. Taps on a visible neighbour switch to that page.
 * dispatchTouchEvent records the down point and, on a short up, finds the tapped child and picks
 * its page from a tag or from the child's offset. Page changes reach one
 * OverViewPager.OnPageChangeListener, either at once for taps or after scrolling settles for
 * drags; isTouchDown, set in onTouchEvent, gates when a drag's start page is recorded. After the
 * first measure and layout, children implementing ITransformNormalPosition get a shared normal
 * position, and the Transformer later passes them each page offset.
 */
package com.galmevo.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.base.R;

/**
 * 重写ViewPager, 使得ViewPager页面中被覆盖的部分能够做出反应<br>
 * 可以通过左右padding比例实现类似Gallery的效果
 */
public class OverViewPager extends ScrollViewPager {
    /**
     * Means no scroll start page is recorded.
     */
    private static final int UNKOWN_POSITION = -1;

    private int mDownX;
    private int mDownY;
    private float mLeftPadding;
    private float mRightPadding;
    /**
     * The current page's left edge as a share of the client width, computed after the first
     * measure or layout; 0 means it is not computed yet.
     */
    private float mNormalPosition;
    // 上一次的下标，手指点击时保存
    private int mLashPosition = UNKOWN_POSITION;
    // 普通情况下的点击范围
    private static final int SF_CLICK_SCOP = 5;
    /**
     * The largest move in px, on each axis, that still counts as a tap.
     */
    private int mClickScop;
    // 是否触摸点击，手指按下到抬起之间的
    private boolean isTouchDown;
    // 和ViewPager联动的指示器
    @SuppressWarnings("unused")
    private View mIndicatorView;
    private OnPageChangeListener mPageChangeListenter;

    public OverViewPager(Context context) {
        this(context, null);
    }

    public OverViewPager(Context context, AttributeSet attrs) {
        // Only two constructors exist, and both run init.
        super(context, attrs);
        init(context, attrs);

    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // 读取属性
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.OverViewPager);
            // 左边const padding占据的宽度比例
            String strpadding = array.getString(R.styleable.OverViewPager_leftPaddingPercentWidth);
            // 右边const padding占据的宽度比例
            String strRpadding = array.getString(R.styleable.OverViewPager_rightPaddingPercentWidth);

            if (strpadding != null) {
                // For example, "10%" gives 0.1 of the measured width, which onMeasure turns into
                // padding.
                mLeftPadding = 1.0f * formatPercentPadding(strpadding) / 100;
            }

            if (strRpadding != null) {
                mRightPadding = 1.0f * formatPercentPadding(strRpadding) / 100;
            }

            array.recycle();
        }

        // 点击判定的最大移动距离
        float density = getResources().getDisplayMetrics().density;
        // 5 dp in pixels, so density 3 gives 15.
        mClickScop = (int)(SF_CLICK_SCOP * density + 0.5f);

        // 设置PageTransformer手动绘制子View的排版位置
        setPageTransformer(true, new Transformer());

        // 添加滚动状态监听器
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Nothing deal
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 空函数
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING || state == SCROLL_STATE_SETTLING) {
                    // Records the start page only for a scroll begun while a finger is down, and
                    // only once per scroll.
                    if (isTouchDown && mLashPosition == UNKOWN_POSITION) {
                        // 记录用户点击时的Item位置
                        mLashPosition = getCurrentItem();
                    }

                } else if (state == SCROLL_STATE_IDLE && mLashPosition != UNKOWN_POSITION) {
                    // 滚动完毕了
                    // 回调监听器
                    int curPos = getCurrentItem();
                    // When scrolling settles, the final page is reported only if it differs from
                    // the start page. The start is then cleared so the next scroll records afresh.
                    if (mPageChangeListenter != null && curPos != mLashPosition) {
                        mPageChangeListenter.pageChanged(getCurrentItem());
                    }
                    mLashPosition = UNKOWN_POSITION;
                }
            }
        });
    }

    private float formatPercentPadding(String padding) {
        // Only a value ending in % counts: "20%" gives 20, while "20" or an unparsable number
        // gives 0. replaceFirst takes a regex, and % has no special meaning there.
        if (padding.endsWith("%")) {
            padding = padding.replaceFirst("%", "");
        } else {
            return 0;
        }

        try {
            return Float.valueOf(padding);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 手动判断Down, Up位置，处理对子View的点击
        if (isEnabled()) {
            // Coordinates are taken before super handles the event, so this sees the touch even
            // when a child consumes it.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                final int x = (int)event.getX();
                final int y = (int)event.getY();

                final int dx = Math.abs(x - mDownX);
                final int dy = Math.abs(y - mDownY);

                // A tap needs both moves below mClickScop; longer moves are left to ViewPager's
                // own paging.
                if (dx < mClickScop && dy < mClickScop) {
                    // 当前只考虑普通的点击事件，对于移动的情况不做处理
                    View v = viewOfClickOnScreen(event);
                    if (v != null) {
                        // A child tag under this id gives the page directly, as an Integer.
                        Object userSetPosition = v.getTag(R.id.bsvw_ov_pager_child_position_id);
                        // Otherwise the page comes from the child's offset, an int divided by a
                        // float and rounded. With client width 800 and margin 0, an offset of 800
                        // from the current page's slot gives current + 1, and -800 gives current -
                        // 1.
                        if (userSetPosition != null) {
                            // 使用用户设置的Position
                            userSetCurrentItem((Integer) userSetPosition);

                        } else {
                            // 使用系统默认. The child's index among the few kept pages is no page
                            // number; the page is told by its place, a client width (plus the page
                            // margin) per page from the current one.
                            userSetCurrentItem(getCurrentItem() + Math.round((v.getLeft() - getScrollX() - getPaddingLeft())
                                    / (getClientWidth() + getPageMargin())));
                        }
                    }
                }
            }
        }

        // Always passed on, so ViewPager still sees the event; any page switch above happens
        // first.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 记录手指是否按下
        if (!isEnabled()) {
            // A disabled pager consumes nothing and leaves isTouchDown as it was.
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The scroll-state listener records a start page only while this is true.
                isTouchDown = true;
                break;
            }

            case MotionEvent.ACTION_UP: {
                isTouchDown = false;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                isTouchDown = false;
                break;
            }

            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * 获取点击位置处的View
     * @param ev MotionEvent {@link MotionEvent}
     * @return View
     */
    private View viewOfClickOnScreen(MotionEvent ev) {
        final int childCount = getChildCount();

        int child_left = 0;
        int child_right = 0;
        int child_bottom = 0;
        int[] location = new int[2];
        int[] pagerLocation = new int[2];
        // Children are compared in pager coordinates, their screen location minus the pager's,
        // because the event's x and y are relative to the pager.
        getLocationOnScreen(pagerLocation);
        // 获取子Child绘制的位置，已经被父View调整过的
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // The right edge uses the child's scaled width, because transforms may scale pages;
            // vertically, the whole pager height counts.
            child.getLocationOnScreen(location);
            // 子View在Scoll之后的位置
            child_left = location[0] - pagerLocation[0];
            // 子View缩放之后的右边界
            child_right = (int)(child_left + child.getWidth() * child.getScaleX());
            child_bottom = getBottom() - getTop(); // 只需要ViewPager的的高度就行，因为Child已经填充了

            // 判断点击的区域
            float x = ev.getX();
            float y = ev.getY();
            if (
                    x > child_left &&
                            x < child_right  &&
                            y > 0 &&
                            y < child_bottom
                    ) {
                // The first child in child order whose span strictly contains the point wins; a
                // point exactly on an edge matches no child.
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int clientWidth = getMeasuredWidth();
        // For example, width 1000 with shares 0.1 and 0.1 gives 100 padding on each side and a
        // client width of 800; vertical padding is always set to 0.
        if (clientWidth != 0) {
            // 设置交叉空出的部分
            setPadding(
                    Math.round(mLeftPadding * clientWidth),
                    0,
                    Math.round(mRightPadding * clientWidth),
                    0);
            if (mNormalPosition == 0) {
                // 刚开始普通绘制的位置信息还没计算的时候，触发第一次计算
                reLayoutChildren();
            }
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // With width 0 the change is made without animation.
        if (getWidth() == 0) {
            // 尚未测量
            smoothScroll = false;
        }
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * 用户主动切页面，非普通PageScroll
     * @param position 切换页面
     */
    private void userSetCurrentItem(int position) {
        // The listener hears about a tap-driven switch here, before scrolling starts; tapping the
        // current page does nothing.
        if (position != getCurrentItem()) {
            if (mPageChangeListenter != null) {
                mPageChangeListenter.pageChanged(position);
            }
            setCurrentItem(position, true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // While mNormalPosition is 0, each layout recomputes it and requests another layout; once
        // it is nonzero, this stops.
        if (mNormalPosition == 0) {
            // 标志普通绘制位置
            reLayoutChildren();
            // 请求重新布局
            requestLayout();
        }
    }

    /**
     * 父View调整了Child的绘制位置，刷新Child
     */
    private void reLayoutChildren() {
        // 设置普通的绘制位置，没有设置Margin的绘制位置
        float highSig = 0;
        // Nothing is computed without children or with zero client width, and mNormalPosition
        // stays as it was.
        if (getChildCount() > 0 && getClientWidth() > 0) {
            // The current page's left is half the side padding: paddings of 100 and 100 with
            // client width 800 give a left of 100 and a share of 0.125.
            int left = getViewLeft(getCurrentItem());
            // 父View中当前Child的位置
             highSig = (float) left / (float) getClientWidth();
             mNormalPosition = highSig;
        }

        // A share of 0, as with no side padding, skips telling the children.
        if (highSig != 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                // Only children implementing ITransformNormalPosition are told. Each gets the
                // shared normal share first, then its own left as a share of the client width.
                if (v instanceof ITransformNormalPosition) {
                    // 注意，先设置普通的，再改变绘制的排列位置
                    ((ITransformNormalPosition) v).setNormalPosition(highSig);
                    ((ITransformNormalPosition) v).onPageTransform((float) getViewLeft(i) / (float)
                            getClientWidth());
                }
            }
        }
    }

    private int getViewLeft(int index) {
        final int clientWidth = (int) getClientWidth();
        if (clientWidth == 0) {
            return 0;
        }
        // Page i's left in px is its distance from the current page in client widths plus half the
        // side padding. With client width 800 and paddings of 100, the next page gives 800 + 100 =
        // 900.
        return (index - getCurrentItem()) * clientWidth + (getMeasuredWidth() - clientWidth) / 2;
    }

    private float getClientWidth() {
        // Returned as a float, so the tap offset in dispatchTouchEvent is divided without integer
        // truncation.
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * 设置和ViewPager联动的指示器
     * @param indicator 指示器
     */
    public void setIndicatorView (View indicator) {
        // Only stored here.
        mIndicatorView = indicator;
    }

    /**
     * 设置页面改变监听器,此方法是把页面切换的监听分离出来
     * @param listener 监听器{@link OnPageChangeListener}
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Separate from ViewPager's own listeners. It gets a tap-driven page at once and a
        // drag-driven one when scrolling goes idle.
        mPageChangeListenter = listener;
    }

    /**
     * 页面改变监听监听器
     */
    public static interface OnPageChangeListener {
        /**
         * 页面已经被改变
         * @param nextPostion 页面最终停留位置
         */
        void pageChanged(int nextPostion);
    }

    /**
     * 继承{@link PageTransformer},根据页面偏移量，手动计算子View的绘制位置
     */
    private class Transformer implements PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // Other pages are left alone and keep ViewPager's default placement.
            if (page instanceof ITransformNormalPosition) {
                // 手动绘制Child的位置
                ((ITransformNormalPosition) page).onPageTransform(position);
            }
        }
    }
}
