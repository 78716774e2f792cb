/*
 * Provides a numeric password field capped at PWD_LEN digits. A text watcher reports each user
 * edit and a full entry, mChanged records whether the text was edited since the last full entry or
 * setPassword, and the done key reports the text with that flag. setPassword raises mSetting
 * around its own setText, so a programmatic change notifies nobody and clears mChanged.
 */
package com.galmevo.hmlock.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * 临时密码输入框: 8 位数字, 输满时通知 {@link PasswordListener#passwordComplete()}
 */
public class HmTempPasswordView extends AppCompatEditText {
    /** 临时密码长度 */
    public static final int PWD_LEN = 8;

    public interface PasswordListener {
        /** 开始输入(按下数字键)之前 */
        void onPrepareInput();

        /** 密码变化 */
        void passwordChange(String password);

        /** 输满 8 位 */
        void passwordComplete();

        /** 按下完成键, isChange: 自上次输满后是否改过 */
        void keyEnterPress(String password, boolean isChange);
    }

    private PasswordListener mListener;
    // set by setPassword, so a programmatic change notifies nobody
    private boolean mSetting;
    private boolean mChanged;

    public HmTempPasswordView(Context context) {
        this(context, null);
    }

    public HmTempPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Digits only, shown masked.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter keeps the text at PWD_LEN characters or fewer, so the length check in
        // afterTextChanged means a full entry.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PWD_LEN)});
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no listener set, mChanged is not updated either.
                if (mSetting || mListener == null) {
                    return;
                }
                // Typing 8 digits reports the change, then completion, leaving mChanged false.
                // Deleting one digit sets it true, and the done key then reports true.
                mChanged = true;
                mListener.passwordChange(s.toString());
                if (s.length() == PWD_LEN) {
                    mChanged = false;
                    mListener.passwordComplete();
                }
            }
        });
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (mListener != null) {
                    mListener.keyEnterPress(getPassword(), mChanged);
                }
                // Returns true for any action id, so the action always counts as handled.
                return true;
            }
        });
    }

    public void setPasswordListener(PasswordListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key codes 0 to 9 announce input; other keys go straight to the default handling.
        if (mListener != null && keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            mListener.onPrepareInput();
        }
        return super.onKeyDown(keyCode, event);
    }

    public String getPassword() {
        // Gives an empty string instead of null when there is no text.
        return getText() == null ? "" : getText().toString();
    }

    public void setPassword(String password) {
        // afterTextChanged runs inside setText, so the flag must be set before it and cleared
        // after it for the watcher to skip this change.
        mSetting = true;
        setText(password);
        // Puts the cursor after the last character.
        setSelection(length());
        mSetting = false;
        mChanged = false;
    }

    public void setCursorEnable(boolean enable) {
        setCursorVisible(enable);
    }

    public void showInputMethod() {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The service may be missing; the keyboard is then simply not shown.
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
