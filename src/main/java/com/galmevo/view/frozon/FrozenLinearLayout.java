/*
 * A LinearLayout that stops passing layout requests up once it first gets a size whose width and
 * height are both non-zero. After that, changes to its children no longer trigger a new layout
 * pass from here.
 */
package com.galmevo.view.frozon;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 冻结线性布局，首次获得非零尺寸后不再响应布局请求
 *
 */
public class FrozenLinearLayout extends LinearLayout {

    private boolean mFrozenLayout;

    public FrozenLinearLayout(Context context) {
        super(context);
    }

    public FrozenLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FrozenLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void requestLayout() {
        // Once frozen, the request is dropped and never reaches the parent.
        if (!mFrozenLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height leaves layout requests working, so a collapsed first pass does
        // not freeze it.
        if (w != 0 && h != 0) {
            mFrozenLayout = true;
        }
    }
}
