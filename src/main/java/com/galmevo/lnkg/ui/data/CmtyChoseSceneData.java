/*
 * One row of the single-choice scene list. The data object holds the scene title and whether it is
 * chosen, and names its layout. The nested holder finds the title and check views once and fills
 * them on each bind.
 */
package com.galmevo.lnkg.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 选择情景的一行: 情景名和选中标记(单选)
 */
public class CmtyChoseSceneData extends BaseHolderData {
    public String title;
    public boolean selected;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_chose_scene;
    }

    public static class CmtyChoseSceneHolder extends BaseHolder<CmtyChoseSceneData> {
        private TextView mTxtTitle;
        private ImageView mImgVCheck;

        public CmtyChoseSceneHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mImgVCheck = (ImageView) findViewById(R.id.imgv_recv_item_check);
        }

        @Override
        public void onBindView(CmtyChoseSceneData data, int position) {
            super.onBindView(data, position);
            // A null title shows the helper's non-null text instead of failing.
            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            // INVISIBLE keeps the mark's space, so titles stay aligned.
            mImgVCheck.setVisibility(data.selected ? View.VISIBLE : View.INVISIBLE);
            // The check mark is tinted with the holder's main colour on each bind.
            mImgVCheck.setColorFilter(mMainColor);
        }
    }
}
