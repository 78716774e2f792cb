/*
 * Compact device page whose subclass area holds a top icon and text, a colorful progress bar
 * inside a shadow, three bottom buttons and two extension buttons. createDevChildView inflates
 * that layout into the base container, looks up every view, themes the progress shadow and hands
 * the bar to initProgressParams. The setters then reveal each section as it is configured. Clicks
 * on the five buttons are routed to onClickLeft, onClickCenter and onClickRight. The progress
 * callbacks declared by OnProgressListener are left to subclasses.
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
import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.progress.ColorfulProgressView;
import com.galmevo.view.widget.ShadowLayout;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <p>简单设备: 带进度条的页面</p>
 * <p>整体页面分为:</p>
 * <ol>
 *     <li>头像区域</li>
 *     <li>进度条</li>
 *     <li>各种按钮(上下区域)</li>
 * </ol>
 */
public abstract class DevShortProgressFragment extends CmpgDevShortFragment implements ColorfulProgressView.OnProgressListener {

    private LinearLayout mLlTopContainer;
    private ImageView mImgVTopIcon;
    private TextView mTxtTopDesc;
    private ShadowLayout mShadowProgress;
    private ColorfulProgressView mCpvProgress;

    private ConstraintLayout mCslBottomContainer;
    private ImageView mImgVLeft;
    /** 功能是中间按钮 */
    private ImageView mImgVPower;
    private ImageView mImgVRight;
    /** 扩展按钮容器 */
    private ConstraintLayout mCslBottomExtContainer;
    private ImageView mImgVBtnLeft;
    private ImageView mImgvBtnRight;

    private ShadowLayout mShadowBottomBtnLeft;
    private ShadowLayout mShadowBottomBtnCenter;
    private ShadowLayout mShadowBottomBtnRight;

    @Override
    protected boolean onClickChildView(View view) {
        // 左边功能
        if (mImgVLeft == view || mImgVBtnLeft == view) {
            // The extension left button shares this handler with the main left button, so
            // onClickLeft cannot tell which one was tapped; the same holds for the right pair.
            return onClickLeft();

            // 中间功能
        } else if (mImgVPower == view) {
            return onClickCenter();

            // 右边功能
        } else if (mImgVRight == view || mImgvBtnRight == view) {
            return onClickRight();
        }
        // Any other view falls back to the base handling of the control button, root and
        // container.
        return false;
    }

    /**
     * 设置头像 Icon
     * @param topIconRid 头像资源
     */
    protected final void setTopIconRid(@DrawableRes int topIconRid) {
        // 容器默认显示
        mLlTopContainer.setVisibility(View.VISIBLE);
        // Resource id 0 means no icon: GONE removes the icon's space while the container and the
        // text stay visible.
        if (topIconRid == 0) {
            // 隐藏头像
            mImgVTopIcon.setVisibility(View.GONE);
        } else {
            // 显示头像
            mImgVTopIcon.setVisibility(View.VISIBLE);
            mImgVTopIcon.setImageResource(topIconRid);
        }
    }

    /**
     * 设置顶部文字内容
     * @param desc 描述文字
     */
    protected final void setTopDescText(String desc) {
        // 容器默认显示
        mLlTopContainer.setVisibility(View.VISIBLE);
        // The container is shown even for null text, which is replaced by the stringNotNull
        // result.
        mTxtTopDesc.setText(SysUtils.Text.stringNotNull(desc));
    }

    /**
     * 设置顶部文字内容颜色
     * @param color 内容颜色
     */
    protected final void setTopDescColor(@ColorInt int color) {
        mTxtTopDesc.setTextColor(color);
    }

    /**
     * 设置底部左边:按钮图标
     * @param leftIcon 图标
     * @param leftBgRid 背景图
     */
    protected final void setBottomLeftRid(@DrawableRes int leftIcon, @DrawableRes int leftBgRid) {
        mCslBottomContainer.setVisibility(View.VISIBLE);

        // The left shadow is revealed together with the button below, so both appear only after
        // this setter runs.
        mImgVLeft.setImageResource(leftIcon);
        mImgVLeft.setBackgroundResource(leftBgRid);

        mShadowBottomBtnLeft.setVisibility(View.VISIBLE);
    }

    /**
     * 设置左侧按钮图标着色，为 0 时清除着色
     * @param color 颜色值
     */
    protected final void setBottomLeftColorFilter(@ColorInt int color) {
        // 0 is the clear signal, so a fully transparent tint cannot be requested. SRC_IN paints
        // the color over the icon's opaque pixels and keeps the icon's alpha.
        if (color == 0) {
            mImgVLeft.clearColorFilter();
        } else {
            mImgVLeft.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * 设置底部: 中间按钮图标
     * @param centerIcon 图标
     * @param centerBgRid 背景
     */
    protected final void setBottomCenterRid(@DrawableRes int centerIcon, @DrawableRes int centerBgRid) {
        mCslBottomContainer.setVisibility(View.VISIBLE);

        mImgVPower.setImageResource(centerIcon);
        // The center shadow's visibility is not changed here, so it keeps whatever state the
        // layout gave it.
        mImgVPower.setBackgroundResource(centerBgRid);
    }

    /**
     * 设置中间按钮图标着色，为 0 时清除着色
     * @param color 颜色值
     */
    protected final void setBottomCenterColorFilter(@ColorInt int color) {
        if (color == 0) {
            mImgVPower.clearColorFilter();
        } else {
            mImgVPower.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * 设置底部: 右边按钮图标
     * @param rightIcon 图标
     * @param rightBgRid 背景
     */
    protected final void setBottomRightRid(@DrawableRes int rightIcon, @DrawableRes int rightBgRid) {
        mCslBottomContainer.setVisibility(View.VISIBLE);

        mImgVRight.setImageResource(rightIcon);
        mImgVRight.setBackgroundResource(rightBgRid);

        // As on the left, the right shadow becomes visible only once this setter has run.
        mShadowBottomBtnRight.setVisibility(View.VISIBLE);
    }

    /**
     * 设置右侧按钮图标着色，为 0 时清除着色
     * @param color 颜色值
     */
    protected final void setBottomRightColorFilter(@ColorInt int color) {
        if (color == 0) {
            mImgVRight.clearColorFilter();
        } else {
            mImgVRight.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * 设置底部:扩展区域左侧按钮图标
     * @param iconRid 图标
     * @param backgroundRid 背景图
     */
    @Deprecated
    protected void setBottomExtLeftRid(@DrawableRes int iconRid, @DrawableRes int backgroundRid) {
        // Both the extension container and this button are made visible, so the other extension
        // button keeps its layout visibility until its own setter runs.
        mCslBottomExtContainer.setVisibility(View.VISIBLE);

        mImgVBtnLeft.setImageResource(iconRid);
        mImgVBtnLeft.setBackgroundResource(backgroundRid);

        mImgVBtnLeft.setVisibility(View.VISIBLE);
    }

    /**
     * 设置底部:扩展区域右侧按钮图标
     * @param iconRid 图标
     * @param backgroundRid 背景图
     */
    @Deprecated
    protected void setBottomExtRightRid(@DrawableRes int iconRid, @DrawableRes int backgroundRid) {
        mCslBottomExtContainer.setVisibility(View.VISIBLE);

        mImgvBtnRight.setImageResource(iconRid);
        mImgvBtnRight.setBackgroundResource(backgroundRid);

        mImgvBtnRight.setVisibility(View.VISIBLE);
    }

    /**
     * 设置按钮阴影颜色，注意，该方法会将所有的阴影都着色
     * @param shadowColor 阴影颜色
     */
    protected void setShadowColor(@ColorInt int shadowColor) {
        // Left and center are set directly, but right and progress go through their overridable
        // setters, so a subclass override of those also changes what this call does.
        mShadowBottomBtnLeft.setShadowColor(shadowColor);
        mShadowBottomBtnCenter.setShadowColor(shadowColor);
        setRightShadowColor(shadowColor);

        setProgressShadowColor(shadowColor);
    }

    /**
     * 设置拖动条的阴影颜色
     * @param shadowColor 阴影颜色数值
     */
    protected void setProgressShadowColor(@ColorInt int shadowColor) {
        // The theme colour is applied once in createDevChildView; each call here replaces the
        // current colour.
        mShadowProgress.setShadowColor(shadowColor);
    }

    /**
     * 设置右边按钮的阴影颜色
     * @param shadowColor 阴影颜色数值
     */
    protected void setRightShadowColor(@ColorInt int shadowColor) {
        mShadowBottomBtnRight.setShadowColor(shadowColor);
    }

    @Override
    protected boolean createDevChildView(@NonNull LinearLayout container) {
        // 加载子视图布局并获取子视图控件
        View view = View.inflate(getContext(), R.layout.bsvw_layout_dev_short_progress, container);
        mLlTopContainer = view.findViewById(R.id.ll_top_container);
        mImgVTopIcon = view.findViewById(R.id.imgv_top_icon);
        mTxtTopDesc = view.findViewById(R.id.txt_top_desc);
        mShadowProgress = view.findViewById(R.id.shadow_short_ctrl_progress);
        mCpvProgress = view.findViewById(R.id.cpv_progress);

        mCslBottomContainer = view.findViewById(R.id.csl_bottom_container);
        mImgVLeft = view.findViewById(R.id.imgv_bottom_left);
        mImgVPower = view.findViewById(R.id.imgv_btn_power);
        mImgVRight = view.findViewById(R.id.imgv_bottom_right);

        mCslBottomExtContainer = view.findViewById(R.id.csl_bottom_ext_container);
        mImgVBtnLeft = view.findViewById(R.id.imgv_btn_left);
        mImgvBtnRight = view.findViewById(R.id.imgv_btn_right);

        mShadowBottomBtnLeft = view.findViewById(R.id.shadow_bottom_left);
        mShadowBottomBtnCenter = view.findViewById(R.id.shadow_bottom_center);
        mShadowBottomBtnRight = view.findViewById(R.id.shadow_bottom_right);

        // 设置拖动条监听
        mCpvProgress.setOnProgressListener(this);
        // 主题设置: 拖动条阴影使用主色调阴影
        mShadowProgress.setShadowColor(ThemeManager.getColor(BsvwThemeProvider.getProvider().getMainColorShadowColor()));
        // 各种属性设置
        initProgressParams(mCpvProgress);

        // 设置点击
        setOnClickListener(mImgVLeft, mImgVPower, mImgVRight, mImgVBtnLeft, mImgvBtnRight);
        // The result is always true, so the base never aborts page creation for this layout.
        return true;
    }

    /**
     * 初始化拖动条参数
     * @param colorfulProgressView 拖动条控件
     */
    protected abstract void initProgressParams(ColorfulProgressView colorfulProgressView);

    /**
     * 点击左侧按钮
     * @return 返回 true，则父类不再处理
     */
    protected boolean onClickLeft() {
        // The default true consumes the tap, so these buttons never reach the base handling even
        // when not overridden.
        return true;
    }

    /**
     * 点击中间按钮
     * @return 返回 true，则父类不再处理
     */
    protected boolean onClickCenter() {
        return true;
    }

    /**
     * 点击右侧按钮
     * @return 返回 true，则父类不再处理
     */
    protected boolean onClickRight() {
        return true;
    }

}
