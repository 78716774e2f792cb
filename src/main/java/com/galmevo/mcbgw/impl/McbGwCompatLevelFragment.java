/*
 * Dialog for choosing one of three compatibility levels (default, level 1, level 2), shown as
 * three outlined text buttons. showThisDialog stores the listener and current mode, then shows the
 * dialog. getContentView inflates the layout, draws the current selection and, only when a
 * listener exists, wires the buttons. A tap records the new mode, redraws the selection, tags the
 * tapped view with 0, 1 or 2, passes it to the listener and dismisses the dialog. The mode lives
 * only in this instance, since initArguments reads nothing from the bundle.
 */
package com.galmevo.mcbgw.impl;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;

/**
 * 兼容级别选择界面
 */
public class McbGwCompatLevelFragment extends BaseDialogFragment {
    /** 默认模式 */
    public static final int MODE_DEFAULT = 0;
    /** 兼容模式 1 */
    public static final int MODE_LEVEL_1 = 1;
    /** 兼容模式 2 */
    public static final int MODE_LEVEL_2 = 2;
    /** 当前模式 */
    private int mCurMode = MODE_DEFAULT;
    // 模式选择按钮
    private TextView mTxtMode1;
    private TextView mTxtMode2;
    private TextView mTxtMode3;
    // 事件监听
    private View.OnClickListener mOnClickListener = null;

    /**
     * 构建界面并显示
     * @param fragment 依赖界面
     * @param curMode 当前选中的模式
     * @param listener 模式选择监听
     */
    public static void showThisDialog(@NonNull BaseFragment fragment, short curMode,
            View.OnClickListener listener) {
        // Listener and mode are set before show so that getContentView, which reads both, finds
        // them. The short curMode widens to int unchanged.
        McbGwCompatLevelFragment dialog = new McbGwCompatLevelFragment();
        dialog.setOnClickListener(listener);
        dialog.setCurrentMode(curMode);
        dialog.show(fragment);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.mbgw_dialog_compat_level, null);
        // 背景
        ThemeManager.setBackground(contentView, UiUtils.View.createRectDrawable(
                mColorBgRid, true, true, true, true));
        // Clickable so taps on the dialog body are consumed there instead of reaching views behind
        // it.
        contentView.setClickable(true);
        // 获取控件
        mTxtMode1 = (TextView) contentView.findViewById(R.id.txt_compat_level_mode_1);
        mTxtMode2 = (TextView) contentView.findViewById(R.id.txt_compat_level_mode_2);
        mTxtMode3 = (TextView) contentView.findViewById(R.id.txt_compat_level_mode_3);
        // Each button gets its own drawable, so each one draws its own selected state.
        ThemeManager.setBackground(mTxtMode1, createShapeDrawable());
        ThemeManager.setBackground(mTxtMode2, createShapeDrawable());
        ThemeManager.setBackground(mTxtMode3, createShapeDrawable());
        // 初始化文字
        mTxtMode1.setText(ThemeManager.getString(R.string.bsvw_comm_default));
        // Level buttons show the level label with the digit appended, for example the label
        // followed by 1.
        mTxtMode2.setText(ThemeManager.getString(R.string.mbgw_level) + "1");
        mTxtMode3.setText(ThemeManager.getString(R.string.mbgw_level) + "2");
        // 初始化当前模式
        initCurrentMode();
        // 设置监听
        if (mOnClickListener != null) {
            mTxtMode1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mode is updated and redrawn before calling out. Tag 0 equals
                    // MODE_DEFAULT, so the listener can read the chosen mode from the view's tag.
                    mCurMode = MODE_DEFAULT;
                    initCurrentMode();
                    v.setTag(0);
                    mOnClickListener.onClick(v);
                    // Dismissed only after the listener has returned.
                    dismiss();
                }
            });
            mTxtMode2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same order as the default button, with tag 1 matching MODE_LEVEL_1.
                    mCurMode = MODE_LEVEL_1;
                    initCurrentMode();
                    v.setTag(1);
                    mOnClickListener.onClick(v);
                    dismiss();
                }
            });
            mTxtMode3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same order again, with tag 2 matching MODE_LEVEL_2.
                    mCurMode = MODE_LEVEL_2;
                    initCurrentMode();
                    v.setTag(2);
                    mOnClickListener.onClick(v);
                    dismiss();
                }
            });
        }
        return contentView;
    }

    @Override
    protected boolean initArguments(@NonNull Bundle bundle) {
        // Returns false without reading the bundle; the mode and listener arrive only through the
        // setters.
        return false;
    }

    /**
     * 设置点击监听
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    /**
     * 设置当前的工作模式
     */
    public void setCurrentMode(int curMode) {
        // Any int is stored, and nothing is redrawn here; the buttons show it only when
        // initCurrentMode next runs.
        this.mCurMode = curMode;
    }

    private void initCurrentMode() {
        // Selects exactly one button, which switches it to its selected drawable. This needs
        // getContentView to have assigned the TextViews first, or the fields are still null.
        switch (this.mCurMode) {
            case MODE_DEFAULT:
                mTxtMode1.setSelected(true);
                mTxtMode2.setSelected(false);
                mTxtMode3.setSelected(false);
                break;
            case MODE_LEVEL_1:
                mTxtMode1.setSelected(false);
                mTxtMode2.setSelected(true);
                mTxtMode3.setSelected(false);
                break;
            case MODE_LEVEL_2:
                mTxtMode1.setSelected(false);
                mTxtMode2.setSelected(false);
                mTxtMode3.setSelected(true);
                break;
            // Unknown modes fall back to highlighting the default button. For example, a curMode
            // of 5 highlights default while mCurMode stays 5.
            default:
                mTxtMode1.setSelected(true);
                mTxtMode2.setSelected(false);
                mTxtMode3.setSelected(false);
                break;
        }
    }

    private Drawable createShapeDrawable() {
        // Both outlines share this radius and a stroke width of 1; only the colour differs, gray
        // for normal and the main colour for selected.
        int radius = ThemeManager.getDimens(R.dimen.fmwk_dimen_8);
        int grayColor = ThemeManager.getColor(R.color.comm_gray);
        int mainColor = ThemeManager.getColor(R.color.comm_main);
        Drawable normalDrawable = UiUtils.View.buildShapeStrokeDrawable(grayColor, grayColor, 1, radius);
        Drawable selectedDrawable = UiUtils.View.buildShapeStrokeDrawable(mainColor, mainColor, 1, radius);
        // The main-colour outline fills two state slots and the gray outline the last one, with
        // the first slot left null.
        return UiUtils.View.buildStateListDrawable(null, selectedDrawable, selectedDrawable, normalDrawable);
    }

}
