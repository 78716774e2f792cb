/*
 * Describes a text row with a title, an optional right-hand text and optional overrides for
 * height, text color, text size and background. The holder binds them into a recycled row view.
 * Each override is applied only when it is nonzero; zero leaves that property of the view as it
 * already is.
 */
package com.galmevo.view.recyview.data;

import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 简单的文本holder data
 */
public class SimpleTextData extends BaseHolderData {

    public String title = null;
    public String rightDesc = null;
    /**
     * A value in pixels that replaces the row's layout height. 0 keeps the height the view already
     * has.
     */
    public int itemHeightPx = 0;
    // 背景颜色
    @ColorRes
    public int mBgColorRid = 0;
    @ColorRes
    public int mTxtColorRid = 0;
    public int mTxtSizePx = 0;
    /**
     * Applied to both texts, but only when that text is non-empty.
     */
    public int mTextGravity = Gravity.CENTER_VERTICAL;
    public View.OnClickListener mRightClickListener = null;

    @Override
    @LayoutRes
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_text;
    }

    public static class SimpleTextHolder extends BaseHolder<SimpleTextData> {
        private TextView txtText = null;
        private TextView txtRightDesc = null;

        public SimpleTextHolder(View itemView) {
            super(itemView);
            txtText = (TextView) findViewById(R.id.view_recv_item_text);
            txtRightDesc = (TextView) findViewById(R.id.view_recv_item_right_text);
        }

        @Override
        public void onBindView(SimpleTextData holderData, int position) {
            super.onBindView(holderData, position);

            // An empty title clears the text but leaves the gravity untouched.
            if (SysUtils.Text.isEmpty(holderData.title)) {
                txtText.setText("");
            } else {
                txtText.setText(holderData.title);
                txtText.setGravity(holderData.mTextGravity);
            }

            if (SysUtils.Text.isEmpty(holderData.rightDesc)) {
                txtRightDesc.setVisibility(View.GONE);
            } else {
                txtRightDesc.setVisibility(View.VISIBLE);
                txtRightDesc.setText(holderData.rightDesc);
                txtRightDesc.setGravity(holderData.mTextGravity);
                // A null listener clears any listener the view already has.
                if (null != holderData.mRightClickListener) {
                    txtRightDesc.setOnClickListener(holderData.mRightClickListener);
                } else {
                    txtRightDesc.setOnClickListener(null);
                    // setOnClickListener marks a view clickable even when given null, so clickable
                    // is reset afterwards.
                    txtRightDesc.setClickable(false);
                }
            }

            // For example, itemHeightPx = 120 sets the row's height to 120 px.
            if (0 != holderData.itemHeightPx) {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = holderData.itemHeightPx;
                itemView.setLayoutParams(params);
            }

            if (0 != holderData.mTxtColorRid) {
                txtText.setTextColor(ThemeManager.getColor(holderData.mTxtColorRid));
            }

            if (0 != holderData.mTxtSizePx) {
                // The pixel unit means the value is used as given, without density scaling: 42
                // gives 42 px text.
                txtText.setTextSize(TypedValue.COMPLEX_UNIT_PX, holderData.mTxtSizePx);
            }

            if (0 != holderData.mBgColorRid) {
                itemView.setBackgroundColor(ThemeManager.getColor(holderData.mBgColorRid));
            }
        }
    }
}
