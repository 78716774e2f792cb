/*
 * Builds the list row for one key of a remote control found by a search. The constructor formats
 * the remote's serial number and derives an A or B key label, and the holder joins title, serial
 * and key into one styled text. mStyleBackgroundWhite chooses between a dark-on-light and a
 * light-on-dark set of text colors and background drawables, and mChecked switches the row between
 * a check mark and a next arrow.
 */
package com.galmevo.mcbctrlbox.ui.data;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class McbCtrlBoxRmtHolderData extends BaseHolderData {
    public String mKeyName;
    public String mFormatSn;
    public boolean mChecked;
    public boolean mStyleBackgroundWhite;
    public String mTitle = ThemeManager.getString(R.string.mbgw_rmt_def_name);

    public McbCtrlBoxRmtHolderData(int ridSer, byte keyId) {
        this.mFormatSn = UiUtils.Dev.getFormatNum(ridSer);
        this.mKeyName = getKeyName(keyId);
    }

    /**
     * Key id 0 gives "A" and every other value gives "B". The leading space lets the label follow
     * the serial number directly; for example, keyId 1 yields a space, then the key text, then
     * "B".
     */
    public static String getKeyName(byte keyId) {
        String keyText = ThemeManager.getString(R.string.cbox_rmt_key);
        return " " + keyText + (keyId == 0x00 ? "A" : "B");
    }

    @Override
    public int getLayoutId() {
        return R.layout.cbox_list_rmt_scan_item;
    }

    /**
     * 获取字体颜色
     *
     * @return 字体颜色值
     */
    private int getTextColor() {
        return mStyleBackgroundWhite ? Color.BLACK : Color.WHITE;
    }

    /**
     * 获取带透明度的字体颜色
     *
     * @return 字体颜色值
     */
    private int getTextAlphaColor() {
        // Black or white with a lower alpha byte than getTextColor, used to dim the serial number
        // inside the row text.
        int color;
        if (mStyleBackgroundWhite) {
            color = 0x99000000;
        } else {
            color = 0x99FFFFFF;
        }
        return color;
    }

    private int getClickBgRes() {
        return mStyleBackgroundWhite ? R.drawable.cbox_selector_btn_press_black_lighter
                : R.drawable.mbgw_selector_btn_press_white_lighter;
    }

    private int getIconBgRes() {
        return mStyleBackgroundWhite ?
                R.drawable.cbox_shape_circle_full_main : R.drawable.mbgw_shape_circle_full_white_20;
    }

    public static class McbCtrlBoxRmtHolder extends BaseHolder<McbCtrlBoxRmtHolderData> {
        private ImageView mIcon;
        private TextView mTvMsg;
        private View mCheckView;
        private ImageView mNextView;

        public McbCtrlBoxRmtHolder(View itemView) {
            super(itemView);

            mIcon = findViewById(R.id.icon);
            mTvMsg = findViewById(R.id.tv_msg);
            mCheckView = findViewById(R.id.iv_right);
            mNextView = findViewById(R.id.iv_next);
        }

        @Override
        public void onBindView(McbCtrlBoxRmtHolderData bindData, int position) {
            super.onBindView(bindData, position);
            mIcon.setBackgroundResource(bindData.getIconBgRes());
            itemView.setBackgroundResource(bindData.getClickBgRes());
            mTvMsg.setTextColor(bindData.getTextColor());
            mNextView.setColorFilter(bindData.getTextColor());

            // The row text is title, then serial, then key name, and only the serial range gets
            // the dimmed color. For a title of length 5 and a serial of length 8, the span covers
            // indices 5 to 13. mTitle and mFormatSn must not be null, because their lengths are
            // read.
            SpannableStringBuilder builder = new SpannableStringBuilder(bindData.mTitle);
            builder.append(bindData.mFormatSn);
            builder.append(bindData.mKeyName);
            builder.setSpan(new ForegroundColorSpan(bindData.getTextAlphaColor()),
                    bindData.mTitle.length(), bindData.mTitle.length() + bindData.mFormatSn.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvMsg.setText(builder);

            // Exactly one of the check mark and the next arrow is visible, so a bound key shows no
            // arrow to tap.
            mCheckView.setVisibility(bindData.mChecked ? View.VISIBLE : View.INVISIBLE);
            mNextView.setVisibility(bindData.mChecked ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
