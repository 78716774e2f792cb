/*
 * Holds the two names shown in one line-management list row, and its holder writes them into the
 * row's two text views on each bind.
 */
package com.galmevo.smartbox.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.smartbox.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class LineListData extends BaseHolderData {
    public String mStaticName;
    public String mEditName;
    public byte mIndex;

    /**
     * A layout id set on the base data wins; when it is 0 the line-management row layout is used.
     */
    @Override
    public int getLayoutId() {
        int id = super.getLayoutId();
        if (id == 0) {
            return R.layout.sbox_layout_line_manage_tem;
        }
        return id;
    }


    public static class LineListHolder extends BaseHolder<LineListData> {
        private TextView mTvStaticName = null;
        private TextView mTvEditName = null;

        /**
         * The two text views are looked up once here and reused on every bind.
         */
        public LineListHolder(View itemView) {
            super(itemView);
            mTvStaticName = (TextView) findViewById(R.id.sbox_tv_manage_line_static_name);
            mTvEditName = (TextView) findViewById(R.id.sbox_tv_manage_line_name);
        }

        @Override
        public void onBindView(LineListData data, int pos) {
            super.onBindView(data, pos);
            // An empty name clears the view's text, so a reused holder does not keep the text
            // from its earlier bind.
            if (!SysUtils.Text.isEmpty(data.mStaticName)) {
                mTvStaticName.setText(data.mStaticName);
            } else {
                mTvStaticName.setText("");
            }
            if (!SysUtils.Text.isEmpty(data.mEditName)) {
                mTvEditName.setText(data.mEditName);
            } else {
                mTvEditName.setText("");
            }
        }
    }

}
