/*
 * Draws the divider lines of a settings RecyclerView on top of its rows. The constructor turns the
 * requested dp width into pixels, builds one Paint in the theme divider color, and keeps half that
 * width as the offset below and to the right of each child. The setters can later change the
 * color, the left inset and that offset. In onDrawOver each row's BaseHolder may draw its own
 * decoration, and this class draws a line only when the holder declines or the next row is a
 * SimpleTextHolder. Every child's view holder must be a BaseHolder, or the cast throws
 * ClassCastException.
 */
package com.galmevo.base.api.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 设备设置界面分割线
 *
 */
public class DevSettingItemDecoration extends RecyclerView.ItemDecoration {
	/** 默认的分割线线宽, 0.5dp */
	private static final float DEF_DECORATION_WIDTH = 0.5f;
	/** 画笔 */
	protected Paint mPaint;
	/** 线距离两边的间距 */
	private float mSpace;
	/** 分割线左侧占位 */
	private int mLeftPadding = 0;
	/** 分隔线颜色 */
	private int mLineColor = UiShareData.sThemeManager.getColor(
			R.styleable.CustomTheme_color_theme_divide_line, 0x33000000);

	/**
	 * Example: if dp2px turns 0.5dp into 1px, the stroke is 1px and mSpace is 0.5px, so each
	 * line's center sits half a stroke beyond the child's edge.
	 */
	public DevSettingItemDecoration(@NonNull Context ctx, float dpWidth) {
		final float width = SysUtils.Dimen.dp2px(ctx, dpWidth);
		mSpace = width / 2;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStrokeWidth(width);
		// mLineColor already holds the theme divider color, or 0x33000000 as the fallback, because
		// field initializers run before the constructor body.
		mPaint.setColor(mLineColor);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		// 设置默认分割线左侧占位
		mLeftPadding = ThemeManager.getDimens(R.dimen.fmwk_dimen_15);
	}

	public DevSettingItemDecoration(@NonNull Context ctx) {
		this(ctx, DEF_DECORATION_WIDTH);
	}

	/**
	 * 设置分割线颜色
	 * @param colorRes 颜色资源ID
	 */
	public void setLineColor(@ColorRes int colorRes) {
		// The color is resolved at once and put into the shared paint; nothing requests a redraw,
		// so it shows on the next draw pass.
		this.mLineColor = ThemeManager.getColor(colorRes);
		mPaint.setColor(mLineColor);
	}

	/**
	 * 设置分割线左侧占位宽度
	 * @param leftRes 占位资源Id
	 */
	public void setLeftPadding(@DimenRes int leftRes) {
		// Stored in pixels; only lines under ordinary rows are inset by it, not under text rows,
		// rows followed by a text row, or the last child.
		this.mLeftPadding = ThemeManager.getDimens(leftRes);
	}

	/**
	 * 设置分隔线间距
	 * @param space 两边填充空间
	 */
	public void setSpace(int space) {
		// Replaces the half-stroke offset set by the constructor; the value is in pixels and the
		// stroke width stays the same.
		this.mSpace = space;
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent,
			RecyclerView.State state) {
		super.onDraw(c, parent, state);
		// holderNext carries the holder of child i+1 into the next iteration, so each view holder
		// is looked up only once.
		BaseHolder holderNext = null;
		for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
			View child = parent.getChildAt(i);
			// 复用上一轮取到的下一个holder
			BaseHolder holder = null == holderNext ? (BaseHolder) parent.getChildViewHolder(child) : holderNext;
			// Example: with three children, at i = 2 holderNext becomes null, so the last row is
			// never treated as followed by a text row.
			if (i + 1 < childCount) {
				holderNext = (BaseHolder) parent.getChildViewHolder(parent.getChildAt(i + 1));
			} else {
				holderNext = null;
			}
			final int bottom = child.getBottom();
			final int right = child.getRight();
			// 切換模式sessionHolder需要硬畫, 其他用hold自行判斷, 不需要畫分割線就直接返回
			boolean isDivideHolder = holderNext instanceof SimpleTextData.SimpleTextHolder;

			// holder 自己决定是否需要绘制分割线
			if (isDivideHolder || !holder.drawDecoration(c, parent, i, mPaint)) {
				// A row whose bottom reaches the parent's height gets no horizontal line, so
				// nothing is drawn at or past the bottom edge.
				if (bottom < parent.getHeight()) {
					final int left = child.getLeft();
					final int rigth = child.getRight();
					// 自画分割线
					if (holder instanceof SimpleTextData.SimpleTextHolder || isDivideHolder
							|| i == childCount - 1) {
						// 为最后一个或为切换模式item,分割线从左到右画
						c.drawLine(left, bottom + mSpace, rigth, bottom
								+ mSpace, mPaint);
					} else {
						// 否则分割线左侧空出默认占位
						c.drawLine(left + mLeftPadding, bottom + mSpace, rigth, bottom
								+ mSpace, mPaint);
					}
				}
				// A vertical line is drawn only for children ending before the parent's right
				// edge, as in a grid; a full-width row gets none.
				if (right < parent.getWidth()) {
					c.drawLine(right + mSpace, child.getTop(), right + mSpace,
							child.getBottom(), mPaint);
				}
			}
		}
	}
}
