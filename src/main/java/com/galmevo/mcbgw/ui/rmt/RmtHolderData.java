/*
 * Holds a found remote's name and formatted id and binds them into one text view, with only the id
 * part drawn lighter.
 */
package com.galmevo.mcbgw.ui.rmt;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.galmevo.mcbgw.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * Row of a found remote: its name, then its formatted id dimmed, and an arrow to bind it.
 */
public class RmtHolderData extends BaseHolderData {
    public String mTitle;
    public String mFormatSn;

    /**
     * Both strings pass through stringNotNull here, and onBindView later uses mTitle's length as
     * the span start.
     */
    public RmtHolderData(String title, String formatSn) {
        mTitle = SysUtils.Text.stringNotNull(title);
        mFormatSn = SysUtils.Text.stringNotNull(formatSn);
    }

    @Override
    public int getLayoutId() {
        return R.layout.mbgw_rmt_scan_item;
    }

    public static class RmtHolder extends BaseHolder<RmtHolderData> {
        private TextView mTvMsg;

        public RmtHolder(View itemView) {
            super(itemView);
            mTvMsg = (TextView) findViewById(R.id.tv_msg);
        }

        @Override
        public void onBindView(RmtHolderData data, int position) {
            super.onBindView(data, position);
            SpannableStringBuilder builder = new SpannableStringBuilder(data.mTitle);
            // Appending after the title makes the id range start at mTitle.length(). For example,
            // a 6-character name and 6-character id give a span from 6 to 12, drawn in white at
            // alpha 0x99.
            builder.append(data.mFormatSn);
            // 只淡化遥控器编号
            builder.setSpan(new ForegroundColorSpan(0x99FFFFFF), data.mTitle.length(),
                    builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvMsg.setText(builder);
        }
    }
}
