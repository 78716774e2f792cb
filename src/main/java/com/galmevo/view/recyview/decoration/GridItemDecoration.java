/*
 * Draws grid divider lines on top of a RecyclerView's children after they are drawn. For each
 * attached child it strokes a vertical line on the child's right edge, unless that edge reaches
 * the parent's inner right bound, and a horizontal line on its bottom edge, unless that reaches
 * the inner bottom bound. Each line's length is the child's height or width times a scale clamped
 * to 0..1, and the line is centred on that edge. Color and scales can be changed through setters,
 * and each change shows at the next draw.
 */
package com.galmevo.view.recyview.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 网格分割线: 项右侧(未到列表右边时)画竖线, 底部(未到列表底部时)画横线;
 * 线长可按项的宽/高缩放, 居中绘制.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * One paint is shared by every line. setLineColor changes it in place.
     */
    private final Paint mPaint;
    private float mVerticalScale = 1f;
    private float mHorizontalScale = 1f;

    public GridItemDecoration() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        // Half a dp can round to zero pixels on low-density screens, so the width is kept at least
        // 1px.
        mPaint.setStrokeWidth(Math.max(1, SysUtils.Dimen.dp2px(0.5f)));
        // The theme's divider color is used. The second argument is passed as the value to use
        // when the theme gives none.
        mPaint.setColor(UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_theme_divide_line, 0x33000000));
    }

    public void setLineColor(@ColorInt int color) {
        mPaint.setColor(color);
    }

    /**
     * @param scale 竖线长度占项高度的比例(0~1)
     */
    public void setVerticalLineLengthScale(float scale) {
        // Clamping keeps the inset in the draw loop between 0 and half the item height, so a line
        // never turns inside out.
        mVerticalScale = clampScale(scale);
    }

    /**
     * @param scale 横线长度占项宽度的比例(0~1)
     */
    public void setHorizontalLineLengthScale(float scale) {
        mHorizontalScale = clampScale(scale);
    }

    private static float clampScale(float scale) {
        return Math.max(0f, Math.min(1f, scale));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The inner right and bottom bounds of the list. A child edge at or beyond them gets no
        // line, which leaves the outer border undrawn.
        int parentRight = parent.getWidth() - parent.getPaddingRight();
        int parentBottom = parent.getHeight() - parent.getPaddingBottom();
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View child = parent.getChildAt(i);
            int left = child.getLeft();
            int top = child.getTop();
            int right = child.getRight();
            int bottom = child.getBottom();
            if (right < parentRight) {
                // The line is shortened equally at both ends. Example: a 100px-high child with
                // scale 0.6 gets inset 20, so the line runs from top+20 to bottom-20.
                float inset = (bottom - top) * (1 - mVerticalScale) / 2;
                c.drawLine(right, top + inset, right, bottom - inset, mPaint);
            }
            if (bottom < parentBottom) {
                // This works the same way on the width. Example: a 200px-wide child with scale 0.5
                // gets inset 50 at each end.
                float inset = (right - left) * (1 - mHorizontalScale) / 2;
                c.drawLine(left + inset, bottom, right - inset, bottom, mPaint);
            }
        }
    }
}
