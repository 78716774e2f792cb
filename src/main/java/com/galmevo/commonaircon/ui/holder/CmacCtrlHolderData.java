/*
 * Binds one control row in a recycler list, showing an icon when an image resource is set,
 * otherwise text when it is non-null, otherwise neither. The enable flag sets the selected and
 * enabled state of whichever view is shown, and the enabled state of the whole row.
 */
package com.galmevo.commonaircon.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class CmacCtrlHolderData extends BaseHolderData {
    public boolean mEnable;
    public int mImgRes;
    public String mText;

    @Override
    public int getLayoutId() {
        return R.layout.cmac_list_ctrl_item;
    }

    public static class CmacCtrlHolder extends BaseHolder<CmacCtrlHolderData> {
        private ImageView mIvIc = findViewById(R.id.cmac_ftiv_ctrl_ic);
        private TextView mTvText = findViewById(R.id.cmac_tv_ctrl_text);

        public CmacCtrlHolder(View view) {
            super(view);
            // AND-ing with 0x4DFFFFFF keeps the main colour's RGB and limits its alpha to the bits
            // of 0x4D (about 30%); e.g. 0xFF2196F3 becomes 0x4D2196F3.
            int color = mMainColor & 0x4DFFFFFF;
            view.setBackgroundDrawable(UiUtils.View.buildColorBackgroundDrawable(0, 0, color, 0));
        }

        @Override
        public void onBindView(CmacCtrlHolderData data, int position) {
            super.onBindView(data, position);
            // A non-zero image resource wins over text. Both views' visibility is set on every
            // bind because a reused holder may still show the previous row's view.
            if (data.mImgRes != 0) {
                mIvIc.setVisibility(View.VISIBLE);
                mTvText.setVisibility(View.GONE);
                
                mIvIc.setImageResource(data.mImgRes);
                mIvIc.setSelected(data.mEnable);
                mIvIc.setEnabled(data.mEnable);
            } else if (data.mText != null){
                mIvIc.setVisibility(View.GONE);
                mTvText.setVisibility(View.VISIBLE);
                
                mTvText.setText(data.mText);
                mTvText.setSelected(data.mEnable);
                mTvText.setEnabled(data.mEnable);
            } else {
                mIvIc.setVisibility(View.GONE);
                mTvText.setVisibility(View.GONE);
            }
            itemView.setEnabled(data.mEnable);
        }
    }
}
