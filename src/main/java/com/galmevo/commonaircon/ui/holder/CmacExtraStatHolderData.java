package com.galmevo.commonaircon.ui.holder;

import android.view.View;
import android.widget.ImageView;

import com.galmevo.commonaircon.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * A small state icon of the control page (child lock, energy saving, fan speed ...): the icon may
 * be a level list, drawn at mLevel, and is highlighted while mSelected.
 */
public class CmacExtraStatHolderData extends BaseHolderData {
    public int mIcRes;
    public int mLevel;
    public boolean mSelected;

    @Override
    public int getLayoutId() {
        return R.layout.cmac_list_extra_stat_item;
    }

    public static class CmacExtraStatHolder extends BaseHolder<CmacExtraStatHolderData> {
        private ImageView mIvStat;

        public CmacExtraStatHolder(View view) {
            super(view);
            mIvStat = (ImageView) findViewById(R.id.cmac_iv_extra_stat);
        }

        @Override
        public void onBindView(CmacExtraStatHolderData data, int position) {
            super.onBindView(data, position);
            mIvStat.setImageResource(data.mIcRes);
            mIvStat.setImageLevel(data.mLevel);
            mIvStat.setSelected(data.mSelected);
        }
    }
}
