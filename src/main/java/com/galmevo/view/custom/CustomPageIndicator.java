/*
 * Shows one dot per page in a centered horizontal row and marks the selected page's dot.
 * updateIndicatorDots adds or removes dot ImageViews to match a page count, then reapplies the
 * remembered selection through onPageSelected, which swaps the drawables. mCacheDots mirrors the
 * children in order, and onPageSelected casts every child to ImageView.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的页面指示器
 * 也可以在Xml中配置, 结合ViewPager使用
 *
 */
public class CustomPageIndicator extends LinearLayout {
    private List<ImageView> mCacheDots = new ArrayList<ImageView>();
    /**
     * The dot index last chosen by onPageSelected, kept so the selection can be reapplied after
     * the dot count changes.
     */
    private int mCurrentIndex = 0;

    public CustomPageIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public CustomPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * 创建或析构底部指示点
     * @param count 指示点的个数
     */

    public void updateIndicatorDots(int count) {
        int nowCount = mCacheDots.size();
        if (count > nowCount) {
            // A single theme dimension is used as the margin on all four sides of each new dot.
            int dm = ThemeManager.getDimens(R.dimen.fmwk_dimen_3);
            // 指示点个数增多, 比如由1个变为2个
            for (int i = nowCount; i < count; i++) {
                ImageView dot = new ImageView(getContext());
                dot.setImageResource(R.drawable.bsvw_shape_dot_unselected);
                LinearLayout.LayoutParams params = new LinearLayout
                        .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(dm, dm, dm, dm);
                dot.setLayoutParams(params);
                mCacheDots.add(dot);
                addView(dot);
            }
        } else if (count < nowCount) {
            // 指示点个数减少
            for (int i = nowCount - 1; i >= count; --i) {
                // Dots are removed from the end, so the surviving dots keep their indices and the
                // list stays aligned with the children.
                removeView(mCacheDots.remove(i));
            }
        } else {
            // 指示点个数相同, 不需要添加或析构
            return;
        }
        // New dots start unselected and a removed dot may have been the selected one, so the
        // selection is reapplied. An index past the new count wraps through the modulo in
        // onPageSelected: index 4 with 3 dots selects dot 1.
        onPageSelected(mCurrentIndex);
    }

    public void onPageSelected(int position) {
        if (getChildCount() <= 0) {
            // 没有指示点时无需更新
            return;
        }
        // The modulo maps any page position onto the dots, so position 7 with 3 dots selects dot
        // 1. A negative position matches no dot, which leaves every dot unselected and
        // mCurrentIndex unchanged.
        int selectedDot = position % getChildCount();
        for (int i = 0; i < getChildCount(); i++) {
            ImageView iv = (ImageView) getChildAt(i);
            if (iv != null) {
                if (i == selectedDot) {
                    iv.setImageResource(R.drawable.bsvw_shape_dot_selected);
                    mCurrentIndex = selectedDot;
                } else {
                    iv.setImageResource(R.drawable.bsvw_shape_dot_unselected);
                }
            }
        }

    }

}
