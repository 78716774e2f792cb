/*
 * Data and holder for a full-width message row. The holder finds its text view once and shows desc
 * on each bind, with a null desc guarded by stringNotNull.
 */
package com.galmevo.lnkg.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 无内容提示行: 占满一行的说明文字
 */
public class CmtyNoContentData extends BaseHolderData {
    /**
     * Message text for the row. It is read on every bind.
     */
    public String desc;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_no_content;
    }

    public static class CmtyNoContentHolder extends BaseHolder<CmtyNoContentData> {
        private TextView mTxtDesc;

        public CmtyNoContentHolder(View itemView) {
            super(itemView);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
        }

        @Override
        public void onBindView(CmtyNoContentData data, int position) {
            super.onBindView(data, position);
            mTxtDesc.setText(SysUtils.Text.stringNotNull(data.desc));
        }
    }
}
