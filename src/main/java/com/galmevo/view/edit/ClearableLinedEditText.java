/*
 * A composite input field that inflates a layout with an EditText, a clear icon, a length counter
 * and an underline, and keeps them in step as the user types. The widget registers itself as the
 * EditText's TextWatcher. beforeTextChanged snapshots the text, and afterTextChanged runs
 * refreshInputText, which updates the icon and counter and, once the text's byte length passes the
 * limit, restores the snapshot and withholds the change callback. Lengths are counted with
 * String.getBytes(), which is UTF-8 on Android. Colors come from a three-by-five table whose row
 * is picked by ColorMode, and the mode is chosen at construction from the current theme.
 */
package com.galmevo.view.edit;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.theme.WuThemeStyle;

import java.util.Locale;

public class ClearableLinedEditText extends RelativeLayout implements TextWatcher, View.OnClickListener {

    /**
     * Bytes counted per Chinese character when the counter converts a byte length into a character
     * count.
     */
    private static final int ZH_CHAR_LEN = 3;
    /**
     * Limit used when setMaxLength is given zero or a negative value.
     */
    private static final int DEF_MAX_LEN = 24;
    private RelativeLayout mRootView = null;
    private EditText mEdtInput = null;
    private ImageView mImgVClear = null;
    private TextView mTxtTextLen = null;
    private View mLine = null;
    /**
     * Limit in bytes, compared against text.getBytes().length rather than the character count.
     */
    private int mMaxLength = DEF_MAX_LEN;
    private boolean mIsShowLenLimit = true;
    private boolean mIsShowCrossDel = true;
    private boolean mIsShowUnderLine = true;
    private boolean mIsAlwaysShowCrossDel = true;
    /**
     * When false, refreshInputText skips the icon, the counter and the rollback, so every edit
     * reaches the listener.
     */
    private boolean mIsLimitLength = true;
    private boolean mIsChinese = false;
    private String mOverLenTips = null;
    private Context mContext = null;
    /**
     * Text as it stood before the latest edit. It is the rollback target and the lastText passed
     * to the listener.
     */
    private String mLastInput = "";
    private boolean mIsGravityCenter = false;
    /**
     * Set only while a rollback's setText runs, so that nested call does not replace the snapshot
     * with the over-long text.
     */
    private boolean mIsRollingBack = false;
    private OnTextChangeListener mTextChangeListener = null;

    private int  mColorBackground = 0;
    private int  mColorInputText = 0;
    private int  mColorInputHint = 0;
    private int  mColorLenText = 0;
    private int  mColorLine = 0;

    /**
     * Rows are indexed by mode (WHITE 0, THEME 1, TRANS 2). Columns are background, input text,
     * hint, counter text and underline.
     */
    private int[][] mColorDefMode = null;

    public enum ColorMode {
        WHITE,
        THEME,
        TRANS
    }

    private ColorMode mColorMode = ColorMode.WHITE;

    public ClearableLinedEditText(Context context) {
        this(context, null);
    }

    public ClearableLinedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearableLinedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Views are looked up first because every setter below touches them. The watcher is added
     * before setMaxLength, so the setText inside it already refreshes the counter, for example to
     * 0/24.
     */
    private void init(Context context) {
        mContext = context;

        mRootView = (RelativeLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.bsvw_layout_edittext_clearable, this);
        mEdtInput = (EditText) mRootView.findViewById(R.id.bsvw_clearable_edittext_edt_input);
        mImgVClear = (ImageView) mRootView.findViewById(R.id.bsvw_clearable_edittext_imgV_cross);
        mTxtTextLen = (TextView) mRootView.findViewById(R.id.bsvw_clearable_edittext_txt_text_len);
        mLine = mRootView.findViewById(R.id.bsvw_clearable_edittext_view_underline);

        // inflate with this as the root attaches the layout and returns this view, so mRootView is
        // this widget and the transparent background is overwritten by the mode background set
        // next.
        setBackgroundColor(Color.TRANSPARENT);
        initColors();

        WuThemeStyle theme = UiShareData.sThemeManager.getWuTheme();
        if (theme == WuThemeStyle.BLACK || theme == WuThemeStyle.DARK) {   // 暗黑主题
            setShowMode(ColorMode.TRANS);
        } else {    // 默认的白色风格
            setShowMode(ColorMode.WHITE);
        }

        mEdtInput.addTextChangedListener(this);

        setMaxLength(mMaxLength);
        setShowCrossDel(true);
        setShowLenLimit(true);
        setShowUnderLine(true);
        setLimitInputLength(true);
    }

    /**
     * Colors are resolved once here, so a later theme change does not alter the table until a new
     * instance is created.
     */
    private void initColors() {
        mColorDefMode = new int[3][5];
        mColorDefMode[0][0] = ThemeManager.getColor(R.color.comm_white);
        mColorDefMode[0][1] = ThemeManager.getColor(R.color.comm_black_85);
        mColorDefMode[0][2] = ThemeManager.getColor(R.color.comm_black_60);
        mColorDefMode[0][3] = ThemeManager.getColor(R.color.comm_black_40);
        mColorDefMode[0][4] = ThemeManager.getColor(R.color.comm_black_10);

        mColorDefMode[1][0] = ThemeManager.getColor(R.color.comm_main);
        mColorDefMode[1][1] = ThemeManager.getColor(R.color.comm_white);
        mColorDefMode[1][2] = ThemeManager.getColor(R.color.comm_white_40);
        mColorDefMode[1][3] = ThemeManager.getColor(R.color.comm_white_20);
        mColorDefMode[1][4] = ThemeManager.getColor(R.color.comm_white_40);

        mColorDefMode[2][0] = ThemeManager.getColor(R.color.comm_transparent);
        mColorDefMode[2][1] = ThemeManager.getColor(R.color.comm_white);
        mColorDefMode[2][2] = ThemeManager.getColor(R.color.comm_white_60);
        mColorDefMode[2][3] = ThemeManager.getColor(R.color.comm_white_40);
        mColorDefMode[2][4] = ThemeManager.getColor(R.color.comm_white_60);
    }

    public void setColorBackground(@ColorInt int color) {
        mColorBackground = color;
        mRootView.setBackgroundColor(mColorBackground);
    }

    public void setColorInput(@ColorInt int color) {
        mColorInputText = color;
        mEdtInput.setTextColor(mColorInputText);
    }

    public void setColorInputHint(@ColorInt int color) {
        mColorInputHint = color;
        mEdtInput.setHintTextColor(mColorInputHint);
    }

    public void setColorLenText(@ColorInt int color) {
        mColorLenText = color;
        mTxtTextLen.setTextColor(mColorLenText);
    }

    public void setColorLine(@ColorInt int color) {
        mColorLine = color;
        mLine.setBackgroundColor(mColorLine);
    }

    public void setShowMode(ColorMode mode) {
        mColorMode = mode;
        changeMode(mColorMode);
    }

    /**
     * A mode with no matching row leaves def at 0. The bounds check skips all five setters instead
     * of applying a partial row.
     */
    private void changeMode(ColorMode mode) {
        int def = 0;
        switch (mode) {
            case WHITE:
                def = 0;
                break;
            case THEME:
                def = 1;
                break;
            case TRANS:
                def = 2;
                break;
        }
        if (mColorDefMode.length > def && mColorDefMode[def].length >= 5) {
            setColorBackground(mColorDefMode[def][0]);
            setColorInput(mColorDefMode[def][1]);
            setColorInputHint(mColorDefMode[def][2]);
            setColorLenText(mColorDefMode[def][3]);
            setColorLine(mColorDefMode[def][4]);
        }
    }

    /**
     * 设置最大长度，注意这个最大长度的单位是字节（UTF8格式，一个字母算一个字节，非 ASSIC 字符算三个字节）
     * @param maxLength 最大长度
     * @param isChinese true = 这是和中文有关的输入框，将使用汉字个数计算真实显示的文字长度
     */
    public void setMaxLength(int maxLength, boolean isChinese) {
        // For example, 0 or -5 becomes 24.
        mMaxLength = maxLength <= 0 ? DEF_MAX_LEN : maxLength;
        mIsChinese = isChinese;
        mEdtInput.setEms(mMaxLength);
        // The filter counts characters and allows one more than the byte limit. For ASCII with
        // limit 24, a 25th character gets through, gives 25 bytes, and is rolled back with the
        // tip. With the unlimited value 1073741823, adding 1 still fits in an int.
        mEdtInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mMaxLength + 1)});
        // Re-applies the current text so the counter reflects the new limit. If that text already
        // exceeds the new limit, setInputText refuses it and the counter is not refreshed.
        this.setInputText(mEdtInput.getText().toString());
    }

    public void setMaxLength(int maxLength) {
        setMaxLength(maxLength, false);
    }

    /**
     * Only stored, so it takes effect at the next refresh or clear. setShowCrossDel(false) resets
     * it to false.
     */
    public void setAlwaysShowCrossDel(boolean alwaysShowCrossDel) {
        mIsAlwaysShowCrossDel = alwaysShowCrossDel;
    }

    public void setShowCrossDel(boolean showCrossDel) {
        mIsShowCrossDel = showCrossDel;

        if (mIsShowCrossDel) {
            mImgVClear.setVisibility(View.VISIBLE);
            // The click listener is attached only here, so a hidden icon never clears the field.
            mImgVClear.setOnClickListener(this);
        } else {
            mIsAlwaysShowCrossDel = false;
            mImgVClear.setVisibility(View.GONE);
        }
    }

    public void setShowLenLimit(boolean showLenLimit) {
        mIsShowLenLimit = showLenLimit;
        if (mIsShowLenLimit) {
            mTxtTextLen.setVisibility(View.VISIBLE);
        } else {
            mTxtTextLen.setVisibility(View.GONE);
        }
    }

    public void requestEditTextFocus(){
        if (mEdtInput != null){
            mEdtInput.requestFocus();
        }
    }

    public void setShowUnderLine(boolean showUnderLine) {
        mIsShowUnderLine = showUnderLine;
        if (mIsShowUnderLine) {
            mLine.setVisibility(View.VISIBLE);
        } else {
            mLine.setVisibility(View.GONE);
        }
    }

    public void setInputGravity(boolean isCenter) {
        setInputGravity(isCenter, false);
    }

    /**
     * adjustEditToCenter is honoured only when isCenter is true.
     */
    public void setInputGravity(boolean isCenter, boolean adjustEditToCenter) {
        mIsGravityCenter = isCenter;
        if (mIsGravityCenter) {
            mEdtInput.setGravity(Gravity.CENTER);
            if (adjustEditToCenter) {
                adjustEditTextToCenter();
            }
        } else {
            mEdtInput.setGravity(Gravity.LEFT);
        }
    }

    public void adjustEditTextToCenter() {
        mEdtInput.setGravity(Gravity.CENTER_HORIZONTAL);
        // Posted so the measured widths exist after layout. The left padding equals the room taken
        // on the right by the counter and the icon, so centred text sits in the middle of the
        // whole widget.
        post(new Runnable() {
            @Override
            public void run() {
                LayoutParams lpEdtInput = (LayoutParams) mEdtInput.getLayoutParams();
                LinearLayout.LayoutParams lpLenTxt = (LinearLayout.LayoutParams) mTxtTextLen.getLayoutParams();
                LinearLayout.LayoutParams lpCrossImg = (LinearLayout.LayoutParams) mImgVClear.getLayoutParams();

                int paddingLeft = lpEdtInput.rightMargin + mTxtTextLen.getWidth() + lpLenTxt.leftMargin + lpLenTxt.rightMargin
                        + lpCrossImg.leftMargin + lpCrossImg.rightMargin + lpCrossImg.width;

                // Top, right and bottom padding are reset to zero.
                mEdtInput.setPadding(paddingLeft, 0, 0, 0);
            }
        });
    }

    public void setOverLenTip(String tips) {
        mOverLenTips = tips;
    }

    public void setOverLenTip(int tipsResId) {
        // Ids of zero or below are ignored and the previous tip is kept.
        if (tipsResId > 0) {
            mOverLenTips = mContext.getString(tipsResId);
        }
    }

    public void setLimitInputLength(boolean limitInputLength) {
        mIsLimitLength = limitInputLength;
        if (!mIsLimitLength) {
            // Turning the limit back on does not restore the earlier maximum, so setMaxLength must
            // be called again.
            setMaxLength(Integer.MAX_VALUE >> 1, false);
        }
    }

    public boolean setInputText(String text) {
        // Rejects null and over-limit text and leaves the field unchanged. For example, with limit
        // 24, nine Chinese characters are 27 bytes and return false.
        if (text == null || text.getBytes().length > mMaxLength) {
            return false;
        }
        // setText goes through the watcher, so the counter updates and the listener fires.
        mEdtInput.setText(text);
        mEdtInput.setSelection(mEdtInput.getText().length());
        mEdtInput.requestFocus();
        return true;
    }

    public void setInputText(int textResId) {
        setInputText(mContext.getString(textResId));
    }

    public void setHint(String hint) {
        mEdtInput.setHint(hint);
    }

    public void setHint(int hintResId) {
        setHint(mContext.getString(hintResId));
    }

    public void setInputTextSize(float size) {
        mEdtInput.setTextSize(size);
    }

    public void setLenTextSize(float size) {
        mTxtTextLen.setTextSize(size);
    }

    public String getInputText() {
        // Trimmed, unlike the untrimmed text that refreshInputText measures.
        return mEdtInput.getText().toString().trim();
    }

    public EditText getInputEditView() {
        return mEdtInput;
    }

    public void setClearImgTint(int color){
        mImgVClear.setColorFilter(color);
    }

    public boolean refreshInputText() {
        // Runs the same checks as typing on the untrimmed current text. It returns false if the
        // text had to be rolled back.
        return refreshInputText(mEdtInput.getText().toString());
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mTextChangeListener = listener;
    }

    public interface OnTextChangeListener {
        void onChanged(String lastText, String changedText);
    }


    @Override
    public void onClick(View v) {
        // 清空输入框，并隐藏清空图标
        mEdtInput.setText("");
        // The icon is hidden with INVISIBLE rather than GONE, so the layout keeps its space. The
        // setText above has already run refreshInputText, which applies the same rule.
        if (!mIsAlwaysShowCrossDel) {
            mImgVClear.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // This snapshot, taken before every edit except the rollback itself, is what an over-long
        // edit is rolled back to.
        if (!mIsRollingBack) {
            mLastInput = s.toString();
        }
    }

    private boolean refreshInputText(String text) {
        if (mIsLimitLength) {
            // 是否隐藏清空图标
            int byteLen = text.getBytes().length;
            if (mIsShowCrossDel) {
                if (byteLen == 0 && !mIsAlwaysShowCrossDel) {
                    mImgVClear.setVisibility(View.INVISIBLE);
                } else {
                    mImgVClear.setVisibility(View.VISIBLE);
                }
            }

            // 是否显示文字长度
            if (mIsShowLenLimit) {
                String strInLimit;
                if (mIsChinese) {
                    // Adding 2 before dividing by 3 rounds up. One letter plus one Chinese
                    // character is 4 bytes and shows (4+2)/3 = 2, and limit 24 shows (24+2)/3 = 8.
                    strInLimit = String.format(Locale.US, "%d/%d", (byteLen + 2) / ZH_CHAR_LEN, (mMaxLength + 2) / ZH_CHAR_LEN);
                } else {
                    strInLimit = String.format(Locale.US, "%d/%d", byteLen, mMaxLength);
                }
                mTxtTextLen.setText(strInLimit);
            }

            // 是否超过限制长度
            if (byteLen > mMaxLength) {
                // The nested setText re-enters afterTextChanged with the restored text, which
                // passes the check, so the listener receives one call whose two arguments are
                // equal.
                mIsRollingBack = true;
                mEdtInput.setText(mLastInput);
                mIsRollingBack = false;
                // Moves the cursor to the end of the restored text.
                mEdtInput.setSelection(mEdtInput.getText().length());
                if (!TextUtils.isEmpty(mOverLenTips)) {
                    Toast.makeText(mContext, mOverLenTips, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        return true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A rolled-back edit returns false here, so the listener never sees the over-long text.
        boolean ok = refreshInputText(s.toString());
        if (!ok) {
            return;
        }
        if (mTextChangeListener != null) {
            mTextChangeListener.onChanged(mLastInput, s.toString());
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
