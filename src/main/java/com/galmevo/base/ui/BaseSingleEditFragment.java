/*
 * Single-line text input screen whose OK button is enabled only while the field holds text.
 * Pressing OK hides the soft keyboard and passes the entered text to the subclass through
 * onClickOk(String). An optional tip line below stays hidden until setTextTips receives non-empty
 * text.
 */
package com.galmevo.base.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 通用单行文本编辑框组件
 *
 * 布局暂用BSVW的布局
 */
public abstract class BaseSingleEditFragment extends BaseFragment {
    protected ClearableLinedEditText mClearableLinedEditText;

    protected Button mButton;

    protected TextView mTextView;

    public abstract void onClickOk(String inputText);


    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_single_edit);
    }

    @Override
    protected void initField() { }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initView() {
        mClearableLinedEditText  = (ClearableLinedEditText) findViewById(R.id.bsvw_edit);
        mButton = (Button) findViewById(R.id.bsvw_ok);
        mTextView = (TextView) findViewById(R.id.bsvw_tips);
        // The length counter is turned off, and the clear icon is not forced to stay visible. The
        // tip line is hidden by default.
        mClearableLinedEditText.setShowLenLimit(false);
        mClearableLinedEditText.setAlwaysShowCrossDel(false);
        mTextView.setVisibility(View.GONE);

        // The base click dispatch sends the button's clicks to baseViewOnClickListerCallBack.
        setOnClickListener(mButton);
        setButtonEnableListener();
    }


    protected void setTextTips(String tips) {
        // Null or empty tips hide the line; otherwise the text is shown.
        if (SysUtils.Text.isEmpty(tips)) {
            mTextView.setVisibility(View.GONE);
        } else {
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(tips);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View viewId) {
        super.baseViewOnClickListerCallBack(viewId);
        int id = viewId.getId();
        // Clicks are matched by view id, so other views registered with the base dispatch pass
        // through unchanged.
        if (R.id.bsvw_ok == id) {
            onClickOk();
        }
    }

    private void onClickOk() {
        // The keyboard is hidden before the text is handed to the subclass.
        UiUtils.View.tryHideSoftInput(getContext(), mButton);
        onClickOk(mClearableLinedEditText.getInputText());
    }


    /**
     * 设置按钮可用性监听，输入框不为空按钮才可用
     */
    private void setButtonEnableListener() {
        // The button stays disabled until the first text change reports non-empty text.
        mButton.setEnabled(false);

        mClearableLinedEditText.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onChanged(String oldText, String newText) {
                // Re-evaluated on every edit, so clearing the field disables the button again.
                mButton.setEnabled(!SysUtils.Text.isEmpty(newText));
            }
        });
    }
}
