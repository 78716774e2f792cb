/*
 * Presents a password entry dialog built around PasswordInputEditText, defaulting to a numeric
 * input of length 6. Style settings are kept in fields so they can be set before the view exists.
 * Each setter stores its value and, once getContentView has created the edit text, also applies it
 * directly. initArguments sets the title and the default corner radius, initSelfStyle fills unset
 * colors from the theme, and getContentView pushes every stored setting onto the new edit text.
 * Results are read back through getPasswordString, getPasswordNumber and isInputFinished.
 */
package com.galmevo.view.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Dimension;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.widget.PasswordInputEditText;
import com.galmevo.wukit.tools.system.SysUtils;

public class PwdInputDialogFragment extends BaseDialogFragment {
    private static final String KEY_TITLE = "key.pdf.title";

    /**
     * Default length, which is also the target length isInputFinished checks unless setMaxLength
     * changes it.
     */
    private static final int DF_MAX_LENGTH = 6;

    private PasswordInputEditText mPasswordInputEditText;

    // 样式配置
    private int mInputType = InputType.TYPE_CLASS_NUMBER;
    private int mMaxLength = DF_MAX_LENGTH;
    /**
     * Three fields select how a revealed password is toggled; the setShowPassword overloads keep
     * at most one of mShowPicId and mShowStr set.
     */
    private boolean mIsShowPwd = false;
    private String mShowStr = null;
    @DrawableRes
    private int mShowPicId = 0;
    @ColorInt
    private int mEditBackgroundColor;
    @ColorInt
    private int mEditTextColor;
    @ColorInt
    private int mRimStrokeColor;
    @Dimension
    private int mRimCorner;

    /**
     * The title travels in the arguments; initArguments falls back to the common_password string
     * when it is empty.
     */
    static PwdInputDialogFragment newInstance(String title) {
        PwdInputDialogFragment fragment = new PwdInputDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup root) {
        // 加载对话框布局，在布局内获取输入框
        View view = inflater.inflate(R.layout.bsvw_dialog_fragment_password_input, root, false);
        view.setBackgroundColor(mEditBackgroundColor);
        mPasswordInputEditText = view.findViewById(R.id.bsvw_dialog_password_input_edit);
        // 设置输入框基本配置
        mPasswordInputEditText.setInputType(mInputType);
        mPasswordInputEditText.setMaxLength(mMaxLength);
        mPasswordInputEditText.setTextColor(mEditTextColor);
        mPasswordInputEditText.setBackgroundColor(mEditBackgroundColor);
        mPasswordInputEditText.setRimStrokeColor(mRimStrokeColor);
        mPasswordInputEditText.setRimCorner(mRimCorner);
        // 设置显示模式，如果有传递显示图片或显示字串，则使用图片/字串的模式，否则使用开关模式
        if (mShowPicId != 0) {
            mPasswordInputEditText.setShowPassword(mShowPicId);
        } else if (!TextUtils.isEmpty(mShowStr)) {
            mPasswordInputEditText.setShowPassword(mShowStr);
        } else {
            mPasswordInputEditText.setShowPassword(mIsShowPwd);
        }
        // 返回布局
        return view;
    }

    @Override
    protected boolean initArguments(@NonNull Bundle args) {
        // 设置默认圆角半径
        mRimCorner = SysUtils.Dimen.dp2px(2.0f);

        // 对话框标题
        String title = args.getString(KEY_TITLE);
        setTitle(SysUtils.Text.isEmpty(title) ? ThemeManager.getString(R.string.common_password) : title);
        return true;
    }

    @Override
    protected void initSelfStyle() {
        super.initSelfStyle();
        // 未设置的样式从主题管理器加载默认值
        // 背景
        if (mEditBackgroundColor == 0) {
            mEditBackgroundColor = UiShareData.sThemeManager.getColor(
                    R.styleable.CustomTheme_color_dialog_background, 0xFFFFFFFF);
        }
        // 文字颜色
        if (mEditTextColor == 0) {
            mEditTextColor = UiShareData.sThemeManager.getColor(
                    R.styleable.CustomTheme_color_theme_title, 0xD9000000);
        }
        // 边框颜色
        if (mRimStrokeColor == 0) {
            mRimStrokeColor = UiShareData.sThemeManager.getColor(
                    R.styleable.CustomTheme_color_theme_desc, 0xD9000000);
        }
    }

    @Nullable
    public PasswordInputEditText getEditText() {
        // Returns null until getContentView has created the view.
        return mPasswordInputEditText;
    }

    /**
     * 设置输入框背景颜色
     */
    public void setEditBackgroundColor(@ColorInt int editBackgroundColor) {
        mEditBackgroundColor = editBackgroundColor;
        // Before the view exists, the value is only stored, and getContentView applies it later;
        // every setter below follows this pattern.
        if (mPasswordInputEditText != null) {
            mPasswordInputEditText.setBackgroundColor(mEditBackgroundColor);
        }
    }

    /**
     * 设置输入类型
     */
    public void setInputType(int inputType) {
        mInputType = inputType;
        if (mPasswordInputEditText != null) {
            mPasswordInputEditText.setInputType(mInputType);
        }
    }

    /**
     * 设置输入框可以输入的最大长度
     */
    public void setMaxLength(int maxLength) {
        mMaxLength = maxLength;
        if (mPasswordInputEditText != null) {
            mPasswordInputEditText.setMaxLength(mMaxLength);
        }
    }

    public int getMaxLength() {
        return mMaxLength;
    }

    /**
     * 设置输入文本颜色
     */
    public void setTextColor(@ColorInt int textColor) {
        mEditTextColor = textColor;
        if (mPasswordInputEditText != null) {
            mPasswordInputEditText.setTextColor(mEditTextColor);
        }
    }

    /**
     * 设置输入框边框颜色
     */
    public void setRimStrokeColor(@ColorInt int rimStrokeColor) {
        mRimStrokeColor = rimStrokeColor;
        if (mPasswordInputEditText != null) {
            mPasswordInputEditText.setRimStrokeColor(mRimStrokeColor);
        }
    }

    /**
     * 设置输入框圆角半径
     */
    public void setRimCorner(@Dimension int rimCorner) {
        mRimCorner = rimCorner;
        if (mPasswordInputEditText != null) {
            mPasswordInputEditText.setRimCorner(mRimCorner);
        }
    }

    /**
     * 设置是否显示输入内容
     *
     * @param isShow true：输入显示；false：输入不显示
     */
    public void setShowPassword(boolean isShow) {
        mIsShowPwd = isShow;
        // Clearing the picture and text makes getContentView fall back to this on/off flag.
        mShowPicId = 0;
        mShowStr = null;
        if (mPasswordInputEditText != null) {
            mPasswordInputEditText.setShowPassword(isShow);
        }
    }

    /**
     * 设置显示输入内容时按钮的图片
     */
    public void setShowPassword(@DrawableRes int showPicId) {
        // Setting a picture also turns reveal mode on and clears any text label; the text overload
        // mirrors this with the picture cleared.
        mIsShowPwd = true;
        mShowPicId = showPicId;
        mShowStr = null;
        if (mPasswordInputEditText != null) {
            mPasswordInputEditText.setShowPassword(mShowPicId);
        }
    }

    /**
     * 设置显示输入内容时按钮的文本
     */
    public void setShowPassword(String showStr) {
        mIsShowPwd = true;
        mShowPicId = 0;
        mShowStr = showStr;
        if (mPasswordInputEditText != null) {
            mPasswordInputEditText.setShowPassword(mShowStr);
        }
    }

    /**
     * 获取输入的密码内容
     */
    @NonNull
    public String getPasswordString() {
        // Returns an empty string before the view exists.
        if (mPasswordInputEditText == null) {
            return "";
        }
        return mPasswordInputEditText.getText().toString();
    }

    /**
     * 获取输入的密码数字，如果密码中包含除0~9之外的字符则返回-1
     * 不要获取大于integer最大值的密码
     */
    public int getPasswordNumber() {
        int pwd = -1;
        // Any parse failure returns -1. For example, "123456" gives 123456, "12a4" gives -1, and a
        // leading zero is dropped, so "012345" gives 12345.
        try {
            pwd = Integer.parseInt(getPasswordString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pwd;
    }

    /**
     * 当前输入完成，密码字串达到最大长度，输入字串不足最大值时，返回false
     */
    public boolean isInputFinished() {
        // Checks for an exact length: with the default maximum of 6, "12345" gives false and
        // "123456" gives true.
        return getPasswordString().length() == mMaxLength;
    }
}
