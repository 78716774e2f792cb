/*
 * Describes one row of the label picker and binds it. The holder shows the title, an optional
 * description and the checked state taken from the data. The row's ClibCmntyLabel travels with the
 * data but is not read here.
 */
package com.galmevo.community.ui.label.data;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.community.R;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 为设备选择标签时的一行: 标签名、说明和勾选状态
 */
public class CmtyLabelChoseItemData extends BaseHolderData {
    public String title;
    public String desc;
    /**
     * The holder only displays this value and never writes it back, so the box changes only when
     * the row is bound again.
     */
    public boolean checked;
    /** 本行对应的标签 */
    public ClibCmntyLabel cmntyLabel;

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_label_chose;
    }

    public static class CmtyLabelChoseHolder extends BaseHolder<CmtyLabelChoseItemData> {
        private TextView mTvTitle;
        private TextView mTvDesc;
        private CheckBox mCbChecked;

        public CmtyLabelChoseHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) findViewById(R.id.cmty_item_label_chose_title);
            mTvDesc = (TextView) findViewById(R.id.cmty_item_label_chose_desc);
            mCbChecked = (CheckBox) findViewById(R.id.cmty_item_label_chose_check);
        }

        @Override
        public void onBindView(CmtyLabelChoseItemData data, int position) {
            super.onBindView(data, position);
            mTvTitle.setText(data.title);
            mTvDesc.setText(data.desc);
            // A null or empty description is hidden with GONE, so it takes no space. Any other
            // value makes it visible again, which matters when a recycled holder binds a new row.
            mTvDesc.setVisibility(data.desc == null || data.desc.isEmpty() ? View.GONE : View.VISIBLE);
            // The row handles the click; the box only shows the state.
            mCbChecked.setChecked(data.checked);
        }
    }
}
