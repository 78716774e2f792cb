/*
 * Row data and holder for one option under a settings group. A radio button shows the title and
 * checked state, and an optional description line shows the value. Both views are refreshed from
 * the data on every bind.
 */
package com.galmevo.htllock.ui.data;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galmevo.htllock.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 设置组下的一个选项: 标题, 说明, 是否选中
 */
public class HtlLockSetChildData extends BaseHolderData {
    public String title;
    public String value;
    public boolean checked;

    @Override
    public int getLayoutId() {
        return R.layout.hlck_list_set_child_item;
    }

    public static final class HtlLockSetChildHolder extends BaseHolder<HtlLockSetChildData> {
        private RadioButton mRbTitle;
        private TextView mTxtValue;

        public HtlLockSetChildHolder(View itemView) {
            super(itemView);
            mRbTitle = findViewById(R.id.rb_item_title);
            mTxtValue = findViewById(R.id.txt_item_value);
        }

        @Override
        public void onBindView(HtlLockSetChildData data, int position) {
            super.onBindView(data, position);
            mRbTitle.setText(SysUtils.Text.stringNotNull(data.title));
            // Each row only mirrors its own data.checked; the holder does nothing to uncheck the
            // other options in the group.
            mRbTitle.setChecked(data.checked);
            // A null or empty value hides the description, so the row shrinks to the radio button.
            // The text is still set, with null turned into an empty string.
            mTxtValue.setVisibility(SysUtils.Text.isEmpty(data.value) ? View.GONE : View.VISIBLE);
            mTxtValue.setText(SysUtils.Text.stringNotNull(data.value));
        }
    }
}
