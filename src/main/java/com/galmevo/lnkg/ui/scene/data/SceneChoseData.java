/*
 * Data and holder for one scene cell in the choice grid. On each bind the holder shows the name
 * and colours the cell by mIsSelected.
 */
package com.galmevo.lnkg.ui.scene.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 选择情景表格的一格: 情景名, 选中时用主题色
 */
public class SceneChoseData extends BaseHolderData {
    /** 情景的规则id */
    public int mId;
    /** 情景名 */
    public String mDesc;
    /**
     * Selection flag; each bind redraws the cell from it.
     */
    public boolean mIsSelected;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_scene_chose;
    }

    public static class SceneChoseHolder extends BaseHolder<SceneChoseData> {
        private TextView mTvDesc;

        public SceneChoseHolder(View itemView) {
            super(itemView);
            mTvDesc = (TextView) findViewById(R.id.txt_item_desc);
        }

        @Override
        public void onBindView(SceneChoseData data, int position) {
            super.onBindView(data, position);
            mTvDesc.setText(SysUtils.Text.stringNotNull(data.mDesc));
            // Selected cells are filled with the main colour and white text, others are plain.
            if (data.mIsSelected) {
                itemView.setBackgroundColor(mMainColor);
                mTvDesc.setTextColor(ThemeManager.getColor(R.color.comm_white));
            } else {
                itemView.setBackgroundColor(ThemeManager.getColor(R.color.comm_white));
                mTvDesc.setTextColor(ThemeManager.getColor(R.color.comm_black));
            }
            // The view's selected state follows the same flag, so any state-based drawable in the
            // layout matches the colours.
            itemView.setSelected(data.mIsSelected);
        }
    }
}
