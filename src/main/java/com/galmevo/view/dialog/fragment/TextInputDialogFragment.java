/*
 * Shows a dialog holding one EditText, optionally followed by a check box, for editing a single
 * piece of text. newInstance stores the content and hint in the argument Bundle, and initArguments
 * copies them into fields only when no value was set directly. initSelfStyle resolves the text
 * color, background color and edit background from the theme. getContentView builds the views from
 * the current fields, so setters must run before the view is created. Callers read results with
 * getCurrentValue and isChecked once the view exists.
 */
package com.galmevo.view.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 一个文本编辑框弹出窗口用于快捷编辑文本内容
 *
 */
public class TextInputDialogFragment extends BaseDialogFragment {
    /**
     * Bundle keys shared by newInstance and initArguments for the hint and the preset content.
     */
    private static final String KEY_HINT = "key.idf.hint";
    private static final String KEY_CONTENT = "key.idf.content";

    /**
     * 编辑框提示文字
     */
    private String mTextHint = null;
    /**
     * 编辑框文字内容
     */
    private String mTextContent = null;

    /**
     * 输入类型
     */
    private int mInputType = InputType.TYPE_CLASS_TEXT;
    /**
     * 输入编辑框对象
     */
    private EditText mEdtContent = null;
    /**
     * 文字颜色
     */
    private int mTextColor = 0;
    /**
     * 文字大小
     */
    private int mTextSize = 18;
    /**
     * 文字行数
     */
    private int mTextLine = 1;
    /**
     * 文字监听器
     */
    private TextWatcher mTextWatcher = null;

    /**
     * 最大输入长度
     */
    private int mTextMaxLength = 50;

    /**
     * 复选框对象
     */
    private CheckBox mChbContent = null;
    /**
     * 复选框点击监听器
     */
    private View.OnClickListener mChbClickListener = null;
    /**
     * 内容区域背景颜色
     */
    private int mTextBgColor = 0;
    /**
     * Check box label. When it is null or empty, the bsvw_remember_pwd string is shown instead.
     */
    private String mChbText = null;

    /**
     * 是否显示复选框
     */
    private boolean mShowChb = false;
    /**
     * 是否默认选中
     */
    private boolean mChbCheck = false;
    /**
     * 编辑框背景资源id
     */
    private int mEditBgRid = 0;

    public TextInputDialogFragment() {
        setAutoHandleLayout(true);
    }

    /**
     * DialogFragment 实例化方法。
     *
     * @param content 文本编辑框的内容
     * @param hint 文本编辑框的提示文字
     * @return 实例化的DialogFragment对象
     */
    static TextInputDialogFragment newInstance(String content, String hint) {
        TextInputDialogFragment dialog = new TextInputDialogFragment();
        Bundle args = new Bundle();
        // An empty hint or content is left out of the Bundle, so initArguments reads null for it.
        if (!TextUtils.isEmpty(hint)) {
            args.putString(KEY_HINT, hint);
        }

        if (!TextUtils.isEmpty(content)) {
            args.putString(KEY_CONTENT, content);
        }

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        mEdtContent = new EditText(getContext());

        // A value of 1 uses setSingleLine. Larger values fix the height with setLines and cap it
        // with setMaxLines; for example, 3 gives a box exactly three lines tall.
        if (mTextLine == 1) {
            mEdtContent.setSingleLine(true);
        } else {
            mEdtContent.setLines(mTextLine);
        }
        mEdtContent.setMaxLines(mTextLine);
        mEdtContent.setTextColor(mTextColor);
        mEdtContent.setTextSize(mTextSize);
        mEdtContent.setInputType(mInputType);
        mEdtContent.setHintTextColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_bg_device,
                ThemeManager.getColor(R.color.comm_gray)));
        // Falls back to the white edit shape if mEditBgRid is still 0 at this point.
        if (mEditBgRid == 0) {
            mEditBgRid = R.drawable.bsvw_shape_dialog_edit_text_white;
        }
        mEdtContent.setBackgroundResource(mEditBgRid);
        // The length filter caps input at mTextMaxLength chars (50 by default). It is installed
        // before setText, so preset content longer than the limit is cut as well.
        mEdtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mTextMaxLength)});

        // 设置默认设置文字,或者提示文字
        if (!TextUtils.isEmpty(mTextHint)) {
            mEdtContent.setHint(mTextHint);
        }
        if (!TextUtils.isEmpty(mTextContent)) {
            mEdtContent.setText(mTextContent);
            // Puts the cursor after the preset text.
            mEdtContent.setSelection(mEdtContent.getText().length());
        }
        
        // The watcher is added after setText, so it is not notified of the initial content.
        if (mTextWatcher != null) {
            mEdtContent.addTextChangedListener(mTextWatcher);
        }

        LinearLayout outerCnt = new LinearLayout(getContext());
        outerCnt.setOrientation(LinearLayout.VERTICAL);
        // mTextBgColor is resolved in initSelfStyle from mColorBgRid, a field the base class
        // declares.
        outerCnt.setBackgroundColor(mTextBgColor);
        outerCnt.setPadding(ThemeManager.getDimens(R.dimen.fmwk_dimen_10),
                ThemeManager.getDimens(R.dimen.fmwk_dimen_20),
                ThemeManager.getDimens(R.dimen.fmwk_dimen_10),
                ThemeManager.getDimens(R.dimen.fmwk_dimen_20));
        LinearLayout.LayoutParams cntParame = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        outerCnt.addView(mEdtContent, cntParame);

        if (mShowChb) {
            // The check box exists only when mShowChb is true; otherwise mChbContent stays null
            // and isChecked returns false.
            mChbContent = new CheckBox(getContext());
            mChbContent.setTextColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_title, 0xd9000000));
            // The size is set in pixels from the bsvw_font_big dimension, unlike the EditText,
            // whose mTextSize is given in scaled pixels.
            mChbContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeManager.getDimens(R.dimen.bsvw_font_big));
            mChbContent.setPadding(ThemeManager.getDimens(R.dimen.fmwk_dimen_5), 0, 0, 0);
            if (TextUtils.isEmpty(mChbText)) {
                mChbContent.setText(ThemeManager.getString(R.string.bsvw_remember_pwd));
            } else {
                mChbContent.setText(mChbText);
            }
            if(mChbClickListener != null) {
                mChbContent.setOnClickListener(mChbClickListener);
            }
            mChbContent.setButtonDrawable(R.drawable.bsvw_selector_remember_pwd);
            mChbContent.setChecked(mChbCheck);
            outerCnt.addView(mChbContent);
        }

        return outerCnt;
    }

    @Override
    protected void initSelfStyle() {
        super.initSelfStyle();

        // The theme color fills mTextColor only if it is still 0, keeping a non-zero value from
        // setTextColor. The edit background, by contrast, is replaced from the theme every time.
        if (mTextColor == 0) {
            mTextColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_title, 0xd9000000);
        }
        mTextBgColor = ThemeManager.getColor(mColorBgRid);
        mEditBgRid = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_shape_edit_text_bg, R.drawable.bsvw_shape_dialog_edit_text_white);
    }

    @Override
    protected boolean initArguments(@NonNull Bundle args) {
        // Bundle values fill only fields that are still empty, so text given to setInputText
        // before showing wins over the argument.
        if (TextUtils.isEmpty(mTextHint)) {
            mTextHint = args.getString(KEY_HINT);
        }
        if (TextUtils.isEmpty(mTextContent)) {
            mTextContent = args.getString(KEY_CONTENT);
        }
        return true;
    }

    /**
     * 设置文本颜色
     * @param color 颜色值
     */
    public void setTextColor(@ColorInt int color) {
        this.mTextColor = color;
    }

    /**
     * 设置文本大小
     * @param size 文字大小
     */
    public void setTextSize(int size) {
        this.mTextSize = size;
    }

    /**
     * 设置文本内容
     * @param content 文本内容
     */
    public void setInputText(String content) {
        this.mTextContent = content;
    }

    /**
     * 设置编辑框行数
     * @param line 行数
     */
    public void setTextLine(int line) {
        this.mTextLine = line;
    }

    /**
     * 设置文字内容监听器
     * @param watcher 监听器
     */
    public void setTextWatcher(@NonNull TextWatcher watcher) {
        this.mTextWatcher = watcher;
    }

    /**
     * 设置文字最大长度
     * @param max 默认50个字符
     */
    public void setTextMaxLength(int max) {
        this.mTextMaxLength = max;
    }

    /**
     * 设置输入类型
     * @param type 类型,默认TYPE_CLASS_TEXT
     */
    public void setInputType(int type) {
        this.mInputType = type;
    }

    /**
     * 设置是否显示记住复选框
     * @param show 显示
     */
    public void setShowCheckBox(boolean show) {
        mShowChb = show;
    }

    /**
     * 设置记住复选框默认是否选中
     * @param check 是否选中
     */
    public void setCheckBoxChecked(boolean check) {
        mChbCheck = check;
    }

    /**
     * 设置记住复选框的文字
     *
     * @param tx 文字内容
     */
    public void setCheckBoxText(String tx) {
        mChbText = tx;
    }

    /**
     * 设置记住复选框的点击监听
     *
     * @param listener 的点击监听事件
     */
    public void setCheckBoxListener(View.OnClickListener listener) {
        mChbClickListener = listener;
    }

    /**
     * Returns false until the check box has been built, and whenever it was never shown.
     */
    public boolean isChecked() {
        if (mChbContent != null) {
            return mChbContent.isChecked();
        }

        return false;
    }

    /**
     * 获取当前编辑框的内容
     *
     * @return 当前编辑框内容
     */
    public String getCurrentValue() {
        // Reads the live EditText, so getContentView must have run first; before that, mEdtContent
        // is null.
        return mEdtContent.getText().toString();
    }
}
