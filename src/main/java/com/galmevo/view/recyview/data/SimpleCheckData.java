/*
 * Shows a list row with a title, an optional description, an optional right-hand description and a
 * checkbox. The data object holds the display values, and the holder copies them into its views on
 * every bind. A tap on the checkbox goes to the holder's onClick, which copies the box's new state
 * into checked and then calls checkListener. A tap on the row uses the base class's item listener
 * when there is one; otherwise it toggles the box and reports in the same way. Both the checkbox
 * path and the fallback row path do nothing unless checkListener is set, so without it checked is
 * not updated from taps.
 */
package com.galmevo.view.recyview.data;

import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class SimpleCheckData extends BaseHolderData {
    public CharSequence title = null;
    public CharSequence desc = null;
    public CharSequence rightDesc = null;
    public boolean checked = false;

    /**
     * Receives the checkbox view after checked has been updated. When null, the checkbox gets no
     * click handler and the fallback row tap does nothing.
     */
    public View.OnClickListener checkListener = null;

    /**
     * Applied only when non-zero. With 0, the row's background is left as it already was.
     */
    @ColorInt
    public int bgColor = 0;
    /**
     * Both sizes are in pixels, and 0 means the theme dimension is used instead. descSizePx sizes
     * both the description and the right-hand description.
     */
    public int titleSizePx  = 0;
    public int descSizePx   = 0;
    /**
     * Pixels. Any value of 0 or less falls back to the fmwk_dimen_48 theme dimension.
     */
    public int minHeight = 0;

    public SimpleCheckData() {}

    /**
     * Only the base-class state comes from data; the fields declared in this class start at their
     * defaults.
     */
    protected SimpleCheckData(SimpleCheckData data) {
        super(data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_check;
    }

    public static class SimpleCheckHolder extends BaseHolder<SimpleCheckData>
            implements View.OnClickListener {
        private TextView mTxtTitle = null;
        private TextView mTxtDesc = null;
        private TextView mTxtRightDesc = null;
        private CheckBox mChbChecked = null;

        public SimpleCheckHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            mTxtRightDesc = (TextView) findViewById(R.id.txt_recv_item_right_desc);
            mChbChecked = (CheckBox) findViewById(R.id.chb_recv_item_check);
        }

        /**
         * The base class's listener wins. The fallback toggles the box first and then reads
         * isChecked, so checked matches what is on screen before checkListener runs.
         */
        @Override
        protected View.OnClickListener getItemClickListener() {
            View.OnClickListener listener = super.getItemClickListener();
            if (listener == null) {
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleCheckData data = getBindData();
                        if (mChbChecked != null && data != null
                                && data.checkListener != null) {
                            mChbChecked.toggle();
                            data.checked = mChbChecked.isChecked();
                            data.checkListener.onClick(mChbChecked);
                        }
                    }
                };
            }
            return listener;
        }

        @Override
        public void onBindView(SimpleCheckData data, int offset) {
            super.onBindView(data, offset);
            if (data.minHeight > 0) {
                itemView.setMinimumHeight(data.minHeight);
            } else {
                itemView.setMinimumHeight(ThemeManager.getDimens(R.dimen.fmwk_dimen_48));
            }
            mTxtTitle.setText(data.title);
            if (data.titleSizePx != 0) {
                mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.titleSizePx);
            } else {
                mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ThemeManager.getDimens(R.dimen.bsvw_font_bigger));
            }
            // Null and empty text both hide the view with GONE, so it takes no space.
            if (TextUtils.isEmpty(data.desc)) {
                mTxtDesc.setVisibility(View.GONE);
            } else {
                mTxtDesc.setVisibility(View.VISIBLE);
                mTxtDesc.setText(data.desc);
                if (data.descSizePx != 0) {
                    mTxtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.descSizePx);
                } else {
                    mTxtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            ThemeManager.getDimens(R.dimen.bsvw_font_default));
                }
            }
            if (TextUtils.isEmpty(data.rightDesc)) {
                mTxtRightDesc.setVisibility(View.GONE);
            } else {
                mTxtRightDesc.setVisibility(View.VISIBLE);
                mTxtRightDesc.setText(data.rightDesc);
                // The right-hand text uses the same size as the description.
                if (data.descSizePx != 0) {
                    mTxtRightDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            data.descSizePx);
                } else {
                    mTxtRightDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            ThemeManager.getDimens(R.dimen.bsvw_font_default));
                }
            }
            mChbChecked.setChecked(data.checked);
            // The holder is reused for other items, so the handler is set or cleared on every bind
            // rather than kept from an earlier item.
            if (data.checkListener != null) {
                mChbChecked.setOnClickListener(this);
            } else {
                mChbChecked.setOnClickListener(null);
            }
            // A colour of 0 skips this call, which leaves any background from a previous bind in
            // place.
            if (data.bgColor != 0) {
                itemView.setBackgroundColor(data.bgColor);
            }
        }

        /**
         * A CheckBox has already toggled itself when its click listener runs, so isChecked gives
         * the new state. Any view that is not a CheckBox records false.
         */
        @Override
        public void onClick(View v) {
            SimpleCheckData data = getBindData();
            if (data != null && data.checkListener != null) {
                data.checked = v instanceof CheckBox && ((CheckBox)v).isChecked();
                data.checkListener.onClick(v);
            }
        }
    }
}
