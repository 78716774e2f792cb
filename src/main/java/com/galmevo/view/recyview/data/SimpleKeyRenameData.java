/*
 * A rename row for a button with a byte id: it shows an icon or a label in the centre and an input
 * prefilled with the current name. mInputText keeps the starting name, and mOutputText tracks what
 * the edit has produced. The holder's watcher measures input in default-charset bytes and shows a
 * counter, in 3-byte units when mIsLanCn is set. It rolls back edits that exceed the byte limit
 * and colours the text by whether it differs from the starting name. Taps on the centre icon or
 * label go to mCenterClickListener.
 */
package com.galmevo.view.recyview.data;

import android.support.annotation.DrawableRes;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Locale;

/**
 * 联动-按钮 备注
 *
 */
public class SimpleKeyRenameData extends BaseHolderData {
    public byte mId; // 按钮id
    public @DrawableRes int mCenterIconRid; // 中间显示 图标
    public String mCenterText; // 中间显示 文字
    public String mInputText; // 输入框输入
    public String mOutputText; // 输入框关闭后结果
    public int mMaxInputLength; // 最大输入字符长度;
    public boolean mIsLanCn; // 是否为中文语言
    public String mHintText;

    public IItemClickListener<SimpleKeyRenameData> mCenterClickListener; // 自定义点击逻辑

    /**
     * The icon form. Both the input and output text start as the given name, with an 18-byte limit
     * and mIsLanCn on.
     */
    public SimpleKeyRenameData(byte id, int centerResId, String name) {
        mId = id;
        mCenterIconRid = centerResId;
        mInputText = name;
        mOutputText = name;
        mMaxInputLength = 18;
        mIsLanCn = true;
    }

    /**
     * The label form. name becomes the centre text and text fills the input, with the same
     * defaults.
     */
    public SimpleKeyRenameData(byte id, String name, String text) {
        mId = id;
        mCenterText = name;
        mInputText = text;
        mOutputText = text;
        mMaxInputLength = 18;
        mIsLanCn = true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_key_rename;
    }

    public static class SimpleKeyRenameDataHolder extends BaseHolder<SimpleKeyRenameData> {
        /**
         * Three bytes per Chinese character, matching its UTF-8 width.
         */
        private static final int CN_CHAR_LEN = 3;

        /**
         * These initializers run after super(itemView), so findViewById already has the item view
         * to search.
         */
        private ImageView mIvCenterIcon = findViewById(R.id.bsvw_recv_item_simple_key_rename_iv);
        private TextView mTvCenterText = findViewById(R.id.bsvw_recv_item_simple_key_rename_tv);
        private EditText mEtInput = findViewById(R.id.bsvw_recv_item_simple_key_rename_et);
        private TextView mTvLength = findViewById(R.id.bsvw_recv_item_simple_key_rename_btn_name_len);

        private int mItemEdtEnableColor; // 文本框被编辑字体颜色
        private int mItemEdtDisColor; // 文本框未编辑字体颜色

        private String mLastInputText; // 上次输入结果

        public SimpleKeyRenameDataHolder(View itemView) {
            super(itemView);
            mItemEdtEnableColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_item_title
                , 0xd9000000);
            mItemEdtDisColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_item_desc
                , 0x99000000);

            mIvCenterIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleKeyRenameData bindData = getBindData();
                    if (bindData != null && bindData.mCenterClickListener != null) {
                        bindData.mCenterClickListener.onItemClick(v, bindData);
                    }
                }
            });

            mTvCenterText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleKeyRenameData bindData = getBindData();
                    if (bindData != null && bindData.mCenterClickListener != null) {
                        bindData.mCenterClickListener.onItemClick(v, bindData);
                    }
                }
            });

            mEtInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // A snapshot taken before every change, restored when an edit breaks the byte
                    // limit.
                    mLastInputText = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    SimpleKeyRenameData bindData = getBindData();
                    if (bindData != null) {
                        String str = s.toString();
                        // Counts bytes, not characters, so a Chinese character weighs three times
                        // an ASCII letter.
                        int byteLen = str.getBytes().length;
                        // 输入长度格式化
                        if (bindData.mIsLanCn) {
                            // The used count is rounded up. For "ab" plus one Chinese character, 5
                            // bytes gives (5+2)/3 = 2, and limit 18 gives 18/3 = 6, shown as
                            // "2/6".
                            mTvLength.setText(String.format(Locale.US, "%d/%d",
                                (byteLen + CN_CHAR_LEN - 1) / CN_CHAR_LEN,
                                bindData.mMaxInputLength / CN_CHAR_LEN));
                        } else {
                            mTvLength.setText(String.format(Locale.US, "%d/%d",
                                byteLen, bindData.mMaxInputLength));
                        }

                        // 判断输入限制
                        if (byteLen > bindData.mMaxInputLength && !TextUtils.equals(str, bindData.mInputText)) {
                            bindData.mOutputText = mLastInputText;
                            mEtInput.setText(mLastInputText);
                            mEtInput.setSelection(mEtInput.getText().length()); // 出现长度限制是,光标放于末尾;
                        } else {
                            bindData.mOutputText = str;
                        }

                        // 判断文字颜色显示
                        if (SysUtils.Text.compareTo(bindData.mInputText, bindData.mOutputText) != 0) {
                            mEtInput.setTextColor(mItemEdtEnableColor);
                        } else {
                            mEtInput.setTextColor(mItemEdtDisColor);
                        }
                    }
                }
            });
        }

        @Override
        public void onBindView(SimpleKeyRenameData data, int position) {
            super.onBindView(data, position);

            // This filter caps characters at mMaxInputLength, while the watcher caps bytes. The
            // two agree only for single-byte text.
            mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(data.mMaxInputLength)});
            mEtInput.setHint(data.mHintText);
            // setText fires the watcher, which fills the counter, mOutputText and the colour for
            // the starting text.
            mEtInput.setText(data.mInputText);
            mEtInput.setSelection(mEtInput.getText().length()); // 已经存在文字时, 光标放于末尾;

            // Each view is hidden first and shown only when set, so a recycled holder drops the
            // previous row's icon or label.
            mIvCenterIcon.setVisibility(View.GONE);
            if (data.mCenterIconRid != 0) {
                mIvCenterIcon.setVisibility(View.VISIBLE);
                mIvCenterIcon.setImageResource(data.mCenterIconRid);
            }

            mTvCenterText.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(data.mCenterText)) {
                mTvCenterText.setVisibility(View.VISIBLE);
                mTvCenterText.setText(data.mCenterText);
            }
        }
    }
}
