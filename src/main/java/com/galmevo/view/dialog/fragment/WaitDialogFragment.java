/*
 * Shows a modal wait indicator: an optional ring image, or a donut progress view when progress
 * mode is on, with an optional center icon, center text and tip text below. Setters only store
 * values in fields. `getContentView` binds the views and calls `refreshDialog`, which pushes every
 * stored value into them. Call `refreshDialog` again after changing a setting on a shown dialog.
 * The style byte chosen in the constructor drives `initSelfStyle`, which picks a black or white
 * rounded background and matching colors for text, ring and center icon. `dismiss` cancels and
 * drops both animations.
 */
package com.galmevo.view.dialog.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.progress.CustomDonutProgress;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 等待框, 各种样式的:菊花, 加载框...
 * <p>字体自适应: 左右左边padding = 屏幕宽/4</p>
 *
 */
public class WaitDialogFragment extends BaseDialogFragment {

    /***** 常量, 枚举 *****/
    private static final String KEY_CONTENT = "key.wdf.content";

    /***** 菊花圆环 *****/
    /***** 圆环属性 *****/
    // 圆环
    @DrawableRes
    private int mRoundRid;
    // 颜色 (自定义圆环资源, 颜色才生效)
    @ColorInt
    private int mRoundColor;


    /***** 中间元素属性 *****/
    // 中间显示资源
    @DrawableRes
    private int mCenterRid;
    // 颜色 (自定义中间元素资源, 颜色才生效)
    @ColorInt
    private int mCenterColor;
    // 文本
    private String mCenterMsg;

    /***** 菊花显示内容文字属性 *****/
    private TextView mTxtTips;
    private String mContentTips;
    @ColorInt
    private int mContentColor;

    /***** 背景属性 *****/
    @DrawableRes
    private int mShapeBgRid;

    /***** 动画 *****/
    // 中间元素动画
    private Animation mAnimationCenter;
    // 圆环动画
    private Animation mAnimationRound;

    /***** 控件 *****/
    // 图标
    private ImageView mImgVRound;
    private ImageView mImgVClear;
    private CustomDonutProgress mDonutProgress;
    private TextView mCenterText;


    /***** 成员变量 *****/
    private int mCurProgress = 0;
    private int mMaxProgress = 100;
    private boolean mShowProgress = false;


    /**
     * Defaults: a stock ring and center drawable, with no colors, text or background yet. Zero
     * colors are filled in by `initSelfStyle` according to the style.
     */
    public WaitDialogFragment() {
        mAnimationCenter = null;
        mAnimationRound = null;

        mRoundRid = R.drawable.bsvw_comm_dialog_round;
        mRoundColor = 0;

        mCenterRid = R.drawable.bsvw_comm_dialog_clear;
        mCenterColor = 0;
        mCenterMsg = null;
        mContentColor = 0;
        mContentTips = null;

        mShapeBgRid = 0;

        // 基础属性
        setContentGravity(Gravity.CENTER_VERTICAL);
        setAutoHandleLayout(true);
        // For example, a screen 1080 px wide gives 270 px of padding on each side, so the text
        // width scales with the screen.
        setAutoPaddingPx(SysUtils.Screen.getScreenWidth()/4);
        setTouchCancelEnable(false);


        // 设置默认背景
        setStyle((byte) 2);
    }

    /**
     * 获取实例, 设置参数
     */
    static WaitDialogFragment newInstance(String content) {
        WaitDialogFragment dialogFragment = new WaitDialogFragment();
        // 设置参数
        Bundle args = new Bundle();
        // Null or empty content leaves the key out of the bundle, so `initArguments` reads null
        // and the tip text stays hidden.
        if (!TextUtils.isEmpty(content)) {
            args.putString(KEY_CONTENT, content);
        }
        dialogFragment.setArguments(args);
        return dialogFragment;
    }


    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container){
        // Inflate the layout to use as dialog or embedded fragment
        View viewContent = inflater.inflate(R.layout.bsvw_dialog_fragment_wait, container, false);
        // These fields stay null until this point, which is what `refreshDialog` checks for before
        // it touches any view.
        mImgVRound = (ImageView) viewContent.findViewById(R.id.bsvw_imgv_dialog_round);
        mImgVClear = (ImageView) viewContent.findViewById(R.id.bsvw_imgv_dialog_clear);
        mTxtTips = (TextView) viewContent.findViewById(R.id.bsvw_txt_dialog_tips);
        mDonutProgress = (CustomDonutProgress) viewContent.findViewById(R.id.bsvw_donut_progress);
        mCenterText = (TextView) viewContent.findViewById(R.id.bsvw_donut_center_txt);
        // 初始化背景
        viewContent.setBackgroundResource(mShapeBgRid);

        // 刷新数据
        refreshDialog();
        return viewContent;
    }

    @Override
    protected void initSelfStyle() {
        super.initSelfStyle();
        // 变更默认颜色
        mColorBgRid = UiShareData.sThemeManager.getThemeResId(
                R.styleable.CustomTheme_color_dialog_background_black,
                R.color.comm_black_85);

        // Other style values leave the shape and colors as they were, so the background stays 0
        // and colors stay untinted.
        switch (getStyle()) {
            case 2:
                mShapeBgRid = R.drawable.bsvw_shape_round_wait_dialog_black;
                mContentColor = ThemeManager.getColor(R.color.comm_white);
                mRoundColor = ThemeManager.getColor(R.color.comm_white);
                mCenterColor = ThemeManager.getColor(R.color.comm_white);
                break;

            case 0:
            case 1:
                mShapeBgRid = R.drawable.bsvw_shape_round_wait_dialog_white;
                mContentColor = ThemeManager.getColor(R.color.comm_black);
                mRoundColor = ThemeManager.getColor(R.color.comm_black);
                mCenterColor = ThemeManager.getColor(R.color.comm_black);
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean initArguments(@NonNull Bundle args) {
        // 文字内容
        if (TextUtils.isEmpty(mContentTips)) {
            mContentTips = args.getString(KEY_CONTENT);
        }
        return true;
    }

    @Override
    public void dismiss() {

        // Setting the fields to null means a later `refreshDialog` cannot restart a cancelled
        // animation.
        if (mAnimationRound != null) {
            mAnimationRound.cancel();
            mAnimationRound = null;
        }

        if (mAnimationCenter != null) {
            mAnimationCenter.cancel();
            mAnimationCenter = null;
        }

        super.dismiss();
    }

    /**
     * 设置背景环的动画
     * @param animation 动画
     */
    public void setAnimationRound(@NonNull Animation animation) {
         // The animation runs only at the next `refreshDialog`, and only while progress mode is
         // off and a ring resource is set.
         mAnimationRound = animation;
    }

    /**
     * 设置中间元素的动画
     * @param animation 动画
     */
    public void setAnimationCenter(@NonNull Animation animation) {
         // The animation starts at the next `refreshDialog`, and only if the center resource is
         // nonzero.
         mAnimationCenter = animation;
    }


    /**
     * 设置背景环的资源id, 默认 R.drawable.bsvw_comm_dialog_round
     * @param roundRid 自定义背景环资源id
     */
    public void setRoundRid(@DrawableRes int roundRid) {
        mRoundRid = roundRid;
    }

    /**
     * 设置背景环的颜色, 为 0 时不着色, 只在资源背景有效
     * @param color 自定义背景环的颜色
     */
    public void setRoundColor(@ColorInt int color) {
        // The tint is applied with SRC_IN, so the drawable's shape keeps its alpha and takes this
        // color.
        mRoundColor = color;
    }

    /**
     * 设置中间元素的资源id, 默认 R.drawable.bsvw_comm_dialog_clear
     * @param centerRid 自定中间元素资源id
     */
    public void setCenterRid(@DrawableRes int centerRid) {
        mCenterRid = centerRid;
    }
    /**
     * 设置中间元素的颜色, 为 0 时不着色, 只在资源背景有效
     * @param color 自定中间元素颜色
     */
    public void setCenterColor(@ColorInt int color) {
        mCenterColor = color;
    }

    /**
     * 设置提示文字, 默认为 null, 不显示文字
     * @param contentTips 提示文字
     */
    public void setContentTips(String contentTips) {
        // Visible only after the view exists and `refreshDialog` runs. Null or empty hides the tip
        // view.
        mContentTips = contentTips;
    }

    /**
     * 设置 圆环中间 的文字
     */
    public void setCenterMsg(String msg) {
        this.mCenterMsg = msg;
    }

    /**
     * 设置提示文字颜色
     * @param fontColor 文字颜色
     */
    public void setContentColor(@ColorInt int fontColor) {
        mContentColor = fontColor;
    }

    /**
     * 设置 圆环动画 最大进度
     * @param maxProgress
     */
    public void setMaxProgress(int maxProgress) {
        // Passed to the donut view only in progress mode during `refreshDialog`. For example, a
        // max of 200 with current 50 shows a quarter.
        mMaxProgress = maxProgress;
    }

    /**
     * 设置 圆环动画 当前进度
     * @param currentProgress
     */
    public void setCurProgress(int currentProgress) {
        mCurProgress = currentProgress;
    }

    /**
     * 设置是否显示进度
     *
     * @param isProgress
     */
    public void setShowProgress(boolean isProgress) {
        // When true, the donut replaces the ring image and the ring animation is not started.
        mShowProgress = isProgress;
    }

    /**
     * 刷新对话框显示
     */
    public void refreshDialog() {
        // Before `getContentView` runs, this returns without doing anything. Values set by the
        // setters are kept and applied later.
        if (mTxtTips == null || mImgVRound == null || mImgVClear == null
                || mDonutProgress == null) {
            return;
        }

        // 显示底部文字
        if(!TextUtils.isEmpty(mContentTips)) {
            mTxtTips.setVisibility(View.VISIBLE);
            mTxtTips.setText(mContentTips);
            mTxtTips.setTextColor(this.mContentColor);
        }
        else {
            mTxtTips.setVisibility(View.GONE);
        }

        // 是否显示圆环中间的文字
        if (!TextUtils.isEmpty(mCenterMsg)) {
            mCenterText.setText(mCenterMsg);
            mCenterText.setVisibility(View.VISIBLE);
        }else {
            mCenterText.setVisibility(View.GONE);
        }
        // 中心资源
        if (mCenterRid != 0) {
            mImgVClear.setVisibility(View.VISIBLE);
            mImgVClear.setImageResource(mCenterRid);
            if (mCenterColor != 0) {
                mImgVClear.setColorFilter(mCenterColor, PorterDuff.Mode.SRC_IN);
            }
            // The `hasStarted` check keeps repeated refreshes, such as progress updates, from
            // restarting a running animation.
            if (mAnimationCenter != null && !mAnimationCenter.hasStarted()) {
                mImgVClear.startAnimation(mAnimationCenter);
            }
        }
        else {
            mImgVClear.setVisibility(View.GONE);
        }

        // 是否显示进度
        if(mShowProgress) {
            mDonutProgress.setVisibility(View.VISIBLE);
            mDonutProgress.setMax(mMaxProgress);
            mDonutProgress.setProgress(mCurProgress);
            mImgVRound.setVisibility(View.GONE);
        }
        else {
            mDonutProgress.setVisibility(View.GONE);
            // 背景环资源
            if (mRoundRid != 0) {
                mImgVRound.setVisibility(View.VISIBLE);
                mImgVRound.setImageResource(mRoundRid);
                if (mRoundColor != 0) {
                    mImgVRound.setColorFilter(mRoundColor, PorterDuff.Mode.SRC_IN);
                }
                if (mAnimationRound != null && !mAnimationRound.hasStarted()) {
                    mImgVRound.startAnimation(mAnimationRound);
                }
            }
            else {
                // A ring resource of 0 hides the ring, leaving only the center icon and the text.
                mImgVRound.setVisibility(View.GONE);
            }
        }
    }

}
