/*
 * Shows a list row with an editable text box, a length counter and a view that can hold focus. The
 * data carries the initial text, hint, input type, gravity, maximum length, an optional external
 * TextWatcher and a row height, and the holder applies them on bind. An internal watcher, added
 * once in the constructor, records the text before each change. When maxLen is positive, that
 * watcher puts the old text back if the new text is too long and otherwise updates the counter.
 * The external watcher is swapped on each bind, so a reused holder reports only to the current
 * item's watcher.
 */
package com.galmevo.view.recyview.data;

import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class SimpleEditData extends BaseHolderData {
    /**
     * The initial content of the edit box rather than a label.
     */
    public String title;
    public String hint;
    public int gravity = Gravity.LEFT | Gravity.TOP;
    public int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
    /**
     * A value of 0 or less turns off both the length limit and the counter.
     */
    public int maxLen;
    public TextWatcher textWatcher;
    /**
     * Pixels. Applied only when greater than 0, and set through setHeight or setHeightPx.
     */
    private int heightPx = 0;

    /**
     * When true, the focus view is shown; when false, it is hidden.
     */
    public boolean mHideSoftware = false;

    public SimpleEditData() {
    }

    public void setHeight(@DimenRes int resId) {
        // Converts the dimension resource to pixels with ThemeManager.
        this.heightPx = ThemeManager.getDimens(resId);
    }

    public void setHeightPx(int px) {
        heightPx = px;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_edit;
    }

    public static final class SimpleEditHolder extends BaseHolder<SimpleEditData> {
        private EditText mEdtContent;
        private TextView mTxtValue;
        /**
         * A copy of the bound item's maxLen, read by the watcher added in the constructor.
         */
        private int maxLen = 0;
        /**
         * The text as it was before the latest change; used to roll back an entry that is too
         * long.
         */
        private String beforeText = "";
        private TextWatcher mPreTextWatcher;
        private View mFocusView;

        public SimpleEditHolder(View itemView) {
            super(itemView);
            mEdtContent = (EditText) findViewById(R.id.edt_recv_item_content);
            mTxtValue = (TextView) findViewById(R.id.txt_recv_item_value);
            mFocusView = findViewById(R.id.view_focus);

            mEdtContent.addTextChangedListener(new DefaultTextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    super.beforeTextChanged(s, start, count, after);
                    beforeText = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Example with maxLen 10: an 11th character restores the 10-character
                    // beforeText. That setText fires the watcher again with length 10, which
                    // updates the counter to 10/10.
                    if (maxLen > 0) {
                        // 超出限制字数输入后,恢复为之前的输入
                        if (s.length() > maxLen) {
                            setEdtTextContent(beforeText);
                        } else {
                            showTextLength(s.length());
                        }
                    }
                }
            });
        }

        /**
         * 设置输入框内容
         */
        private void setEdtTextContent(String content) {
            mEdtContent.setText(SysUtils.Text.stringNotNull(content));
            // Moves the cursor to the end of the restored or bound text.
            mEdtContent.setSelection(mEdtContent.getText().length());
        }

        private void showTextLength(int len) {
            if (maxLen > 0) {
                // For example, 3 characters with maxLen 10 shows "3/10".
                mTxtValue.setText(len + "/" + maxLen);
                mTxtValue.setVisibility(View.VISIBLE);
            } else {
                mTxtValue.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBindView(SimpleEditData data, int offset) {
            super.onBindView(data, offset);
            // 仅在需要屏蔽软键盘时保留焦点view
            if (!data.mHideSoftware) {
                mFocusView.setVisibility(View.GONE);
            } else {
                mFocusView.setVisibility(View.VISIBLE);
            }
            maxLen = data.maxLen;
            mEdtContent.setHint(data.hint);
            mEdtContent.setInputType(data.inputType);
            mEdtContent.setGravity(data.gravity);
            // Removes the previous item's watcher first so it stops receiving this item's edits.
            if (mPreTextWatcher != null) {
                mEdtContent.removeTextChangedListener(mPreTextWatcher);
                mPreTextWatcher = null;
            }
            if (data.textWatcher != null) {
                mPreTextWatcher = data.textWatcher;
                mEdtContent.addTextChangedListener(mPreTextWatcher);
            }

            // The cast expects RecyclerView layout params. A height of 0 leaves the row's height
            // as it was.
            if (data.heightPx > 0) {
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                RecyclerView.LayoutParams lmp = (RecyclerView.LayoutParams) lp;
                lmp.height = data.heightPx;
                itemView.setLayoutParams(lmp);
            }
            // The item's external watcher is already attached at this point, so it also sees this
            // initial fill.
            setEdtTextContent(data.title);
            // Called directly so the counter is also hidden when maxLen is 0, a case the internal
            // watcher does not handle.
            showTextLength(mEdtContent.getText().length());
        }
    }
}
