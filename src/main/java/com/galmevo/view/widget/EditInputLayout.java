/*
 * Wraps a single EditText and adds an eye icon on its right edge that switches the text between
 * masked and plain display. onFinishInflate takes the one allowed child, widens its right padding
 * and adds a square icon sized from the EditText's layout height. The icon is visible only while
 * the EditText has focus. A click flips the checked state: checked masks the text and marks the
 * icon selected. Background setters on this layout are forwarded to the EditText.
 */
package com.galmevo.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galmevo.base.R;
import com.galmevo.base.ui.utils.UiUtils;

/**
 * 单输入框布局
 * 内部显示一个输入框，和图标
 *
 */
public class EditInputLayout extends RelativeLayout {
    private EditText mEdit;
    private FreeTintImageView mEyesIcon;
    private boolean mIsChecked;

    public EditInputLayout(Context context) {
        this(context, null);
    }

    public EditInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflation fails unless there is exactly one child and it is an EditText.
        if(getChildCount() == 1 && getChildAt(0) instanceof EditText && mEyesIcon == null) {
            mEdit = (EditText) getChildAt(0);
        } else {
            throw new RuntimeException("EditInputLayout only for one EditText ");
        }

        // The EditText's layout height must be a fixed pixel size, since it becomes the icon's
        // side. With 50 px the icon padding is 10 px.
        final int iconH = ((LayoutParams)mEdit.getLayoutParams()).height;
        final int iconP = (int)(iconH / 5);

        // Adding the icon's width to the right padding stops the text running under the icon.
        mEdit.setPadding(mEdit.getPaddingLeft(), mEdit.getPaddingTop(), mEdit.getPaddingRight() + iconH, mEdit.getPaddingBottom());
        LayoutParams params = new LayoutParams(iconH, iconH);
        params.addRule(ALIGN_PARENT_RIGHT);
        mEyesIcon = new FreeTintImageView(getContext());
        mEyesIcon.setPadding(iconP, iconP, iconP, iconP);
        mEyesIcon.setColorStateList(buildDefColorList());
        mEyesIcon.setImageResource(getToggleRes());
        mEyesIcon.setFocusable(true);
        mEyesIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click inverts the current state and applies it through the same path as
                // setChecked.
                mIsChecked = !mIsChecked;
                refreshEditStatus(mIsChecked);
            }
        });
        addView(mEyesIcon, params);

        initEditText();
    }

    private void initEditText() {
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when
        // focus changes.
        mEyesIcon.setVisibility(View.INVISIBLE);
        mEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mEyesIcon.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    private ColorStateList buildDefColorList() {
        final int mainColor = getResources().getColor(R.color.comm_main);
        final int grayColor = getResources().getColor(R.color.comm_read_gray);
        // Built by a helper from the main and read-gray theme colours.
        return UiUtils.View.buildColorStateListDrawable(0, grayColor, mainColor, mainColor);
    }

    @DrawableRes
    private int getToggleRes() {
        return R.drawable.bsvw_ic_eye;
    }

    public void setChecked(boolean checked) {
        // Before inflation finishes, only the flag is stored; the transformation is applied on a
        // later call or click.
        refreshEditStatus(checked);
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    private void refreshEditStatus(boolean isChecked) {
        mIsChecked = isChecked;
        if(mEyesIcon != null) {
            // The caret end is saved before the transformation changes and restored afterwards, so
            // the cursor does not jump.
            final int selEnd = mEdit.getSelectionEnd();
            // Checked means masked: the password transformation hides the characters, while
            // HideReturnsTransformationMethod shows plain text.
            if(isChecked) {
                mEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                mEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            mEdit.setSelection(selEnd);

            mEyesIcon.setSelected(isChecked);
        }
    }

    public void setToggleColorList(@NonNull ColorStateList colorList) {
        if(mEyesIcon != null) {
            mEyesIcon.setColorStateList(colorList);
            // The icon resource is reloaded after the colour list changes so the new colours take
            // effect.
            mEyesIcon.updateImageResource(getToggleRes());
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable background) {
        // The background is applied to the inner EditText, not this layout; calls made before
        // inflation, including from the super constructor, are ignored.
        if(mEdit != null) {
            mEdit.setBackgroundDrawable(background);
        }
    }

    @Override
    public void setBackground(Drawable background) {
        if(mEdit != null) {
            mEdit.setBackgroundDrawable(background);
        }
    }
}
