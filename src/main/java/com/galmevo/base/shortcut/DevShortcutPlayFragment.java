/*
 * Builds a device shortcut panel with a title and a bottom row of up to three image buttons, each
 * wrapped in a shadow layout. createDevChildView inflates the layout into the supplied container,
 * caches every view in fields and registers the three buttons for clicks. onClickChildView then
 * matches the clicked view by reference and dispatches to onClickLeft, onClickCenter or
 * onClickRight, which subclasses override. The title, shadow and drawable setters all use the
 * cached fields, so they must run only after createDevChildView has filled them.
 */
package com.galmevo.base.shortcut;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.view.widget.ShadowLayout;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 通用设备快捷控制页面，带有左、中、右三个按钮。
 * <p>支持多种设备使用。
 * <p>子类可重写 onClickLeft()、
 *              onClickCenter()、
 *              onClickRight() 处理按钮点击。
 *
 * @see #setTitleName(String) 设置标题
 * @see #setLeftShadowColor(int) 设置左侧按钮阴影颜色
 * @see #setCenterShadowColor(int) 设置中间按钮阴影颜色
 * @see #setRightShadowColor(int) 设置右侧按钮阴影颜色
 * @see #setShadowColor(int) 设置全部的按钮阴影颜色
 * @see #setLeftRid(int, int, int) 设置左侧按钮绘制、背景和绘制颜色
 * @see #setCenterRid(int, int, int) 设置中间按钮绘制、背景和绘制颜色
 * @see #setRightRid(int, int, int) 设置右侧按钮绘制、背景和绘制颜色
 * @see #onClickLeft() 左侧按钮点击响应
 * @see #onClickCenter() 中间按钮点击响应
 * @see #onClickRight() 右侧按钮点击响应
 *
 */
public abstract class DevShortcutPlayFragment extends CmpgDevShortFragment {

    private ImageView mImgVRight;
    private ImageView mImgVLeft;
    /**
     * Center button image: clicks on it go to onClickCenter, and setCenterRid styles it.
     */
    private ImageView mImgVPower;

    private TextView mTxtName;

    private ShadowLayout mShadowBtnLeft;
    private ShadowLayout mShadowBtnCenter;
    private ShadowLayout mShadowBtnRight;
    /**
     * Parent of the bottom buttons; any of the setXxxRid methods makes it visible.
     */
    private ConstraintLayout mCslBottomContainer;

    /**
     * Compares by reference against the cached buttons, so only those exact view instances match.
     * Any other view gives false. For the three buttons the result comes from the overridable
     * click method, which returns true unless a subclass overrides it.
     */
    @Override
    protected boolean onClickChildView(View v) {
        if (mImgVLeft == v) {
            return onClickLeft();
        } else if (mImgVPower == v) {
            return onClickCenter();
        } else if (mImgVRight == v) {
            return onClickRight();
        }
        return false;
    }

    /**
     * 设置标题名称
     *
     * @param totalName 名称
     */
    protected void setTitleName(String totalName) {
        mTxtName.setText(SysUtils.Text.stringNotNull(totalName));
    }

    /**
     * 设置右侧按钮阴影颜色
     *
     * @param color 颜色
     */
    protected void setRightShadowColor(@ColorInt int color) {
        mShadowBtnRight.setShadowColor(color);
    }

    /**
     * 设置中间阴影颜色
     *
     * @param color 颜色
     */
    protected void setCenterShadowColor(@ColorInt int color) {
        mShadowBtnCenter.setShadowColor(color);
    }

    /**
     * 设置左侧按钮阴影颜色
     *
     * @param color 颜色
     */
    protected void setLeftShadowColor(@ColorInt int color) {
        mShadowBtnLeft.setShadowColor(color);
    }

    /**
     * 设置全部按钮阴影颜色
     *
     * @param color 颜色
     */
    protected void setShadowColor(@ColorInt int color) {
        // Goes through the single-side setters rather than the shadow views directly, so a
        // subclass that overrides one of those setters also affects this bulk call.
        setLeftShadowColor(color);
        setCenterShadowColor(color);
        setRightShadowColor(color);
    }

    /**
     * 设置左侧按钮的绘制资源id
     *
     * @param srcRid 绘制资源id(若为0则不设置)
     * @param backgroundRid 背景资源id(若为0则不设置背景)
     * @param colorFilter 绘制资源颜色过滤器(若为0则清除颜色过滤器)
     *
     */
    protected final void setLeftRid(@DrawableRes int srcRid, @DrawableRes int backgroundRid, @ColorInt int colorFilter) {
        // Shows the row and this button's shadow before styling, so configuring any one button
        // reveals the row even if the other buttons are never configured.
        mCslBottomContainer.setVisibility(View.VISIBLE);
        mShadowBtnLeft.setVisibility(View.VISIBLE);
        // A zero id keeps the current image or background. For example, setLeftRid(0, bg, 0) only
        // swaps the background and clears the tint.
        if (srcRid != 0) {
            mImgVLeft.setImageResource(srcRid);
        }
        if (backgroundRid != 0) {
            mImgVLeft.setBackgroundResource(backgroundRid);
        }
        // Zero clears any tint. A non-zero color tints with SRC_IN, which keeps the drawable's
        // alpha shape and paints it in that color.
        if (colorFilter == 0) {
            mImgVLeft.clearColorFilter();
        } else {
            mImgVLeft.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * 设置中间按钮的绘制资源id
     *
     * @param srcRid 绘制资源id(若为0则不设置)
     * @param backgroundRid 背景资源id(若为0则不设置背景)
     * @param colorFilter 绘制资源颜色过滤器(若为0则清除颜色过滤器)
     *
     */
    protected final void setCenterRid(@DrawableRes int srcRid, @DrawableRes int backgroundRid, @ColorInt int colorFilter) {
        // Same steps as setLeftRid, applied to the center image and its shadow.
        mCslBottomContainer.setVisibility(View.VISIBLE);
        mShadowBtnCenter.setVisibility(View.VISIBLE);
        if (srcRid != 0) {
            mImgVPower.setImageResource(srcRid);
        }
        if (backgroundRid != 0) {
            mImgVPower.setBackgroundResource(backgroundRid);
        }
        if (colorFilter == 0) {
            mImgVPower.clearColorFilter();
        } else {
            mImgVPower.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * 设置右侧按钮的绘制资源id
     *
     * @param srcRid 绘制资源id(若为0则不设置)
     * @param backgroundRid 背景资源id(若为0则不设置背景)
     * @param colorFilter 绘制资源颜色过滤器(若为0则清除颜色过滤器)
     *
     */
    protected final void setRightRid(@DrawableRes int srcRid, @DrawableRes int backgroundRid, @ColorInt int colorFilter) {
        // Same steps as setLeftRid, applied to the right image and its shadow.
        mCslBottomContainer.setVisibility(View.VISIBLE);
        mShadowBtnRight.setVisibility(View.VISIBLE);
        if (srcRid != 0) {
            mImgVRight.setImageResource(srcRid);
        }
        if (backgroundRid != 0) {
            mImgVRight.setBackgroundResource(backgroundRid);
        }
        if (colorFilter == 0) {
            mImgVRight.clearColorFilter();
        } else {
            mImgVRight.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected boolean createDevChildView(@NonNull LinearLayout containerView) {
        // View.inflate with a non-null root attaches the layout to containerView and returns that
        // root, so the lookups below search inside containerView.
        View contentView = View.inflate(getContext(), R.layout.bsvw_layout_dev_short_play, containerView);

        mCslBottomContainer = (ConstraintLayout) contentView.findViewById(R.id.csl_bottom_container);

        mImgVLeft = (ImageView) contentView.findViewById(R.id.imgv_bottom_left);
        mImgVPower = (ImageView) contentView.findViewById(R.id.imgv_btn_power);
        mImgVRight = (ImageView) contentView.findViewById(R.id.imgv_bottom_right);

        mTxtName = (TextView) contentView.findViewById(R.id.txt_title_name);

        mShadowBtnLeft = (ShadowLayout) contentView.findViewById(R.id.shadow_bottom_left);
        mShadowBtnCenter = (ShadowLayout) contentView.findViewById(R.id.shadow_bottom_center);
        mShadowBtnRight = (ShadowLayout) contentView.findViewById(R.id.shadow_bottom_right);

        // Registers exactly the three buttons through the inherited helper; onClickChildView
        // compares against these same references.
        setOnClickListener(mImgVLeft, mImgVPower, mImgVRight);

        return true;
    }

    // 点击事件响应，子类重写以处理点击
    /** 左边按钮点击事件*/
    protected boolean onClickLeft() { return true; }
    /** 中间按钮点击事件*/
    protected boolean onClickCenter() { return true; }
    /** 右边按钮点击事件*/
    protected boolean onClickRight() { return true; }

}
