/*
 * Shows a plain text notice in a centered dialog whose views are built in code rather than
 * inflated. The message travels from newInstance through the bundle into mMsgString in
 * initArguments. initSelfStyle sets text and background colors for styles 0 to 2, and the two
 * setters override color and size. getContentView applies all of it once when it builds the view.
 */
package com.galmevo.view.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

public class NotDialogFragment extends BaseDialogFragment{
    /** 绑定数据key*/
    private final static String NOT_DIALOG_CONTENT = "not.di.content";
    /** 提示信息*/
    private String mMsgString;
    /** 文字颜色*/
    private int mMsgTxtColor;
    /** 文字大小*/
    private int mMsgTxtSize;
    /** 背景颜色*/
    private int mTextBgColor;
    /** 文字控件*/
    private TextView mMsgTxt;

    /** 对话框内容布局方式设置布局方式，自动处理排版*/
    public NotDialogFragment() {
        setContentGravity(Gravity.CENTER_VERTICAL);
        setAutoHandleLayout(true);
    }

    /** 工厂方法，构造本类的对象，每次新建一个对象*/
    static NotDialogFragment newInstance(String message) {
        NotDialogFragment fragment = new NotDialogFragment();
        Bundle args = new Bundle();

        // An empty message is left out of the bundle, so initArguments reads null and the text
        // view is hidden.
        if (!TextUtils.isEmpty(message)) {
            args.putString(NOT_DIALOG_CONTENT, message);
        }

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 初始化绑定的bundle数据
     *
     * @param args 类工厂方法创建时传入的bundle
     */
    @Override
    protected boolean initArguments(@NonNull Bundle args) {
        // Unlike the other dialogs here, this always overwrites mMsgString from the bundle, even
        // when it is null.
        mMsgString = args.getString(NOT_DIALOG_CONTENT);
        return false;
    }

    /**
     * 获取内容布局View，子类必须实现。
     * @param inflater LayoutInflater对象，提供布局加载
     * @param container 当前fragment的父布局容器
     * @return 返回一个构建好的内容布局View
     */
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // The root gets fmwk_dimen_10 padding left and right and fmwk_dimen_20 top and bottom.
        // When the text is hidden, the dialog shows only this padded background.
        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(mTextBgColor);
        rootLayout.setPadding(ThemeManager.getDimens(R.dimen.fmwk_dimen_10), ThemeManager.getDimens(R.dimen.fmwk_dimen_20)
                , ThemeManager.getDimens(R.dimen.fmwk_dimen_10), ThemeManager.getDimens(R.dimen.fmwk_dimen_20));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mMsgTxt = new TextView(getContext());

        rootLayout.addView(mMsgTxt, layoutParams);

        if (!TextUtils.isEmpty(mMsgString)) {
            mMsgTxt.setVisibility(View.VISIBLE);
            mMsgTxt.setText(mMsgString);
        } else {
            mMsgTxt.setVisibility(View.GONE);
        }
        // Color and size are applied only when nonzero; at 0 the TextView keeps its platform
        // defaults.
        if (mMsgTxtColor != 0) {
            mMsgTxt.setTextColor(mMsgTxtColor);
        }
        if (mMsgTxtSize != 0) {
            mMsgTxt.setTextSize(mMsgTxtSize);
        }
        return rootLayout;
    }

    @Override
    protected void initSelfStyle() {
        super.initSelfStyle();

        // Styles 0 and 1 get gray text on white, and style 2 gets light text on black. Any other
        // style leaves both fields as they are, and a background of 0 is drawn transparent. Within
        // styles 0 to 2 this replaces a color that setMsgTextColor stored earlier.
        switch (getStyle()) {
            case 0:
            case 1:
                mMsgTxtColor = ThemeManager.getColor(R.color.comm_read_gray);
                mTextBgColor = ThemeManager.getColor(R.color.comm_white);
                break;
            case 2:
                mMsgTxtColor = ThemeManager.getColor(R.color.comm_white_85);
                mTextBgColor = ThemeManager.getColor(R.color.comm_black);
                break;
            default:
                break;
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * The text color and size setters only store values, which are used only if they are set
     * before getContentView runs.
     */
    public void setMsgTextColor(@ColorInt int mMsgTxtColor) {
        this.mMsgTxtColor = mMsgTxtColor;
    }

    public void setTextSize(int mMsgTxtSize) {
        this.mMsgTxtSize = mMsgTxtSize;
    }
}
