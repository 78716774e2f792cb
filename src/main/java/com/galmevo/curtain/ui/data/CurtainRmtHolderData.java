/*
 * Holds list-row data for a scanned remote key: a default title, the formatted serial number, a
 * key name and a checked flag. `mStyleBackgroundWhite` chooses dark text and a dark press
 * background for white screens, or white text otherwise. `CurtainRmtHolder` joins title, serial
 * and key name into one line, tints the serial part, and shows either the check mark or the next
 * arrow.
 */
package com.galmevo.curtain.ui.data;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.curtain.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class CurtainRmtHolderData extends BaseHolderData {
    public String mTitle = ThemeManager.getString(R.string.mbgw_rmt_def_name);
    public String mFormatSn;
    public String mKeyName;
    public boolean mStyleBackgroundWhite;
    public boolean mChecked;

    public CurtainRmtHolderData(int sn, byte keyIndex) {
        mFormatSn = UiUtils.Dev.getFormatNum(sn);
        mKeyName = getKeyName(keyIndex);
    }

    /**
     * Index 0 gives key "A" and any other index gives "B". The result starts with a space so it
     * can follow the serial directly: " " + name + "A".
     */
    public static String getKeyName(byte keyIndex) {
        String name = ThemeManager.getString(R.string.crtn_rmt_key);
        String key;
        if (keyIndex == 0)
            key = "A";
        else
            key = "B";
        return " " + name + key;
    }

    @Override
    public int getLayoutId() {
        return R.layout.crtn_list_rmt_scan_item;
    }

    private int getTextColor() {
        return mStyleBackgroundWhite ? Color.BLACK : Color.WHITE;
    }

    private int getTextAlphaColor() {
        // Alpha 0x99 is 153/255, about 60% opacity, applied to black or white to match the style.
        return mStyleBackgroundWhite ? 0x99000000 : 0x99FFFFFF;
    }

    private int getClickBgRes() {
        return mStyleBackgroundWhite ? R.drawable.crtn_selector_btn_press_black_lighter : R.drawable.mbgw_selector_btn_press_white_lighter;
    }

    private int getIconBgRes() {
        return mStyleBackgroundWhite ? R.drawable.crtn_shape_circle_full_main: R.drawable.mbgw_shape_circle_full_white_20;
    }

    public static class CurtainRmtHolder extends BaseHolder<CurtainRmtHolderData>{
        /**
         * Field initialisers run after `super(itemView)` returns, so these lookups already have
         * the item view.
         */
        private ImageView mIcon = (ImageView) findViewById(R.id.icon);
        private TextView mTvMsg = (TextView) findViewById(R.id.tv_msg);
        private View mCheckView = findViewById(R.id.iv_right);
        private ImageView mNextView = (ImageView) findViewById(R.id.iv_next);
        public CurtainRmtHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(CurtainRmtHolderData data, int pos) {
            super.onBindView(data, pos);

            mIcon.setBackgroundResource(data.getIconBgRes());
            itemView.setBackgroundResource(data.getClickBgRes());
            mTvMsg.setTextColor(data.getTextColor());
            mNextView.setColorFilter(data.getTextColor());

            SpannableStringBuilder builder = new SpannableStringBuilder(data.mTitle);
            builder.append(data.mFormatSn);
            builder.append(data.mKeyName);


            // The span covers only the serial. For a 4-character title and a 6-character serial it
            // colours characters 4 to 9; the title and key name keep the full text colour.
            builder.setSpan(new ForegroundColorSpan(data.getTextAlphaColor()), data.mTitle.length(), data.mTitle.length() + data.mFormatSn.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvMsg.setText(builder);

            // The check mark and the next arrow are never visible together. INVISIBLE keeps each
            // one's space so the row layout does not shift.
            mCheckView.setVisibility(data.mChecked ? View.VISIBLE : View.INVISIBLE);
            mNextView.setVisibility(data.mChecked ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
