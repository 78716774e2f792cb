/*
 * List item data and view holder for a selectable type row. The data carries a title, a
 * description, a selection flag, and brand and mode codes. The holder shows the title and
 * description and marks the selected row with a tinted hook image.
 */
package com.galmevo.centercontroller.ui.data;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.centercontroller.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 控制板子服务类型选择数据
 *
 */
public class AcCtrlSelectTypeHolderData extends BaseHolderData {
    public String title;
    public String desc;
    public boolean isSelect;

    /** 品牌码 */
    public byte brandCode;
    /** 模式码 */
    public byte modeCode;

    @Override
    public int getLayoutId() {
        return R.layout.ctrl_select_type_item;
    }

    /**
     * 类型选择item vh
     *
     */
    public static class AcCtrlSelectTypeHolder extends BaseHolder<AcCtrlSelectTypeHolderData> {
        private TextView mTxtTitle;
        private TextView mTxtDecs;
        private ImageView mImgvSelect;

        public AcCtrlSelectTypeHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) findViewById(R.id.ctrl_txv_title);
            mTxtDecs = (TextView) findViewById(R.id.ctrl_txv_desc);
            mImgvSelect = (ImageView) findViewById(R.id.ctrl_imgv_item_hook);
        }

        @Override
        public void onBindView(AcCtrlSelectTypeHolderData data, int position) {
            super.onBindView(data, position);
            mTxtTitle.setText(data.title);
            mTxtDecs.setText(data.desc);

            // INVISIBLE rather than GONE keeps the hook's space, so selected and unselected rows
            // have the same layout. The tint uses mMainColor from the base holder with SRC_IN,
            // which recolours the hook's opaque pixels.
            if (data.isSelect) {
                mImgvSelect.setVisibility(View.VISIBLE);
                mImgvSelect.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);
            } else {
                mImgvSelect.setVisibility(View.INVISIBLE);
            }
        }
    }
}
