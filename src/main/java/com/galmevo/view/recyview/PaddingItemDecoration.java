/*
 * Draws divider lines over a RecyclerView's visible children after the items are drawn. For each
 * child, the child's BaseHolder may first draw its own decoration; if it does, the default lines
 * for that child are skipped. Otherwise a horizontal line is drawn just below the child and a
 * vertical line just to its right, unless the child already reaches the parent's bottom or right
 * edge. The lines use the inherited paint, spacing and padding fields. The horizontal line is
 * inset at the outer edge, and also on the left when isSameHolder says another child follows.
 */
package com.galmevo.view.recyview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * RecyclerView 分割线，横线带左右边距
 */
public class PaddingItemDecoration extends SimpleItemDecoration {

    public PaddingItemDecoration(Context context) {
        super(context, 0.5f);
    }

    /**
     * Extra left inset for a row's horizontal line when isSameHolder is true. It is read from the
     * theme on each draw, and subclasses can override it.
     */
    protected int getLPadding(){
        return ThemeManager.getDimens(R.dimen.fmwk_dimen_15);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();

        int drawRight;
        int drawBottom;

        int left;
        int right;

        for (int i = 0; i < childCount; i++) {

            View child = parent.getChildAt(i);

            // Every child's holder must be a BaseHolder, or this cast throws ClassCastException.
            BaseHolder holder = (BaseHolder) parent.getChildViewHolder(child);

            // The last visible child is compared against null, so the default isSameHolder returns
            // false for it and its line gets no extra left inset.
            boolean isSameHolder = (i + 1) < childCount ?
                    isSameHolder(holder, (BaseHolder) parent.getChildViewHolder(parent.getChildAt(i + 1))) : isSameHolder(holder, null);

            drawBottom = child.getBottom();
            drawRight = child.getRight();
            left = child.getLeft();
            right = child.getRight();

            // A true result means the holder drew its own decoration, so both default lines are
            // skipped for this child.
            boolean ret = holder.drawDecoration(canvas, parent, i, mPaint);

            if(ret){
                continue;
            }

            //画横线
            if(drawBottom < parent.getHeight()){
                // Only one edge gets an inset: a child starting at x=0 is padded on the left;
                // otherwise a child ending at the parent's width is padded on the right.
                if(left == 0){
                    left += mVerticalPadding;
                }else if(right == parent.getWidth()){
                    right -= mVerticalPadding;
                }
                
                if(isSameHolder){
                    left += getLPadding();
                }

                // The line sits mSpace pixels below the child's bottom; for example, bottom 120
                // and mSpace 1 draws it at y=121.
                canvas.drawLine(left, (drawBottom + mSpace), right, (drawBottom + mSpace), mPaint);
            }

            //画竖线
            if(drawRight < parent.getWidth()){
                canvas.drawLine(drawRight + mSpace, child.getTop(), drawRight + mSpace, child.getBottom(), mPaint);
            }

        }
    }

    /**
     * By default, any child that has a following child counts as the same kind, so only the last
     * visible row skips the left inset.
     */
    protected boolean isSameHolder(BaseHolder<?> holder, RecyclerView.ViewHolder otherHolder){
        return otherHolder != null;
    }
}
