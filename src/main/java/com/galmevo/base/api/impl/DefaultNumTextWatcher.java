/*
 * Caps EditText input at a length measured by Clib.jniGetStringUTFCharsLength rather than by Java
 * chars. beforeTextChanged remembers the last text still within the limit. afterTextChanged
 * restores that text when an edit exceeds the limit and reports mErrorMsg. The message goes
 * through setError below SDK 21, or a toast otherwise, and only after setEditErrMsg has supplied a
 * view and a non-empty message.
 */
package com.galmevo.base.api.impl;

import android.text.Editable;
import android.widget.EditText;

import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.tools.system.PhoneInfo;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 输入长度限制的默认实现
 *
 */
public class DefaultNumTextWatcher extends DefaultTextWatcher{
    private static int DEF_TEXT_LEN_LIMIT = 128;

    private int mMaxLen = DEF_TEXT_LEN_LIMIT;
    private String mLastText = "";
    private String mBeforeText = "";
    private String mErrorMsg = "";
    private EditText mEdtText = null;

    /**
     * Creates a new instance of DefaultNumTextWatcher.
     *
     * @param maxLen 输入的最长限制，小于等于0代表用默认值
     */
    public DefaultNumTextWatcher(int maxLen) {
        // A zero or negative maxLen falls back to 128.
        mMaxLen = maxLen <= 0 ? DEF_TEXT_LEN_LIMIT : maxLen;
    }

    /**
     * 设置EditText错误消息提示
     *
     * @param edtText EditText控件
     * @param errMsg 输入超出限制时的提示
     */
    public void setEditErrMsg(EditText edtText, String errMsg) {
        mEdtText = edtText;
        mErrorMsg = errMsg;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        super.beforeTextChanged(s, start, count, after);
        int len = Clib.jniGetStringUTFCharsLength(s.toString());
        if (len <= mMaxLen ) {
            // 保存输入超出限制之前的输入值
            mBeforeText = s.toString();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Skips text identical to the last processed value, so repeated callbacks with unchanged
        // content do nothing.
        if (mLastText.equals(s.toString())) {
            return;
        }
        mLastText = s.toString();
        int len = Clib.jniGetStringUTFCharsLength(mLastText);
        // For example, with a limit of 10 and an edit producing 11, the text is cleared and
        // replaced with the saved text from before that edit.
        if (len > mMaxLen) {
            // 输入值超出限制，提示，并把超出的值去掉
            if (mEdtText != null && !SysUtils.Text.isEmpty(mErrorMsg)) {
                if (PhoneInfo.AndroidSDK < 21) {
                    mEdtText.setError(mErrorMsg);
                } else {
                    AlertToast.showAlert(mEdtText.getContext(), mErrorMsg);
                }
            }
            // 清除不可用的输入值
            s.clear();
            s.append(mBeforeText);
        }
    }
}
