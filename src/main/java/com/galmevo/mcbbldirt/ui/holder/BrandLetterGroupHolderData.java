/*
 * Letter header of the brand list: getLayoutId supplies the header layout, and the nested holder
 * finds its letter view once when created and shows mDesc on every bind, after the base binding.
 */
package com.galmevo.mcbbldirt.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.galmevo.mcbbldirt.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * Letter header row of the brand list.
 */
public class BrandLetterGroupHolderData extends BaseHolderData {
    public String mDesc;

    @Override
    public int getLayoutId() {
        return R.layout.bld_brand_letter_item;
    }

    public static class BrandLetterGroupHolder extends BaseHolder<BrandLetterGroupHolderData> {
        private TextView mTvLetter;

        public BrandLetterGroupHolder(View view) {
            super(view);
            mTvLetter = (TextView) findViewById(R.id.bld_tv_brand_letter);
        }

        @Override
        public void onBindView(BrandLetterGroupHolderData data, int position) {
            super.onBindView(data, position);
            // A null mDesc shows as empty text, since TextView treats null as an empty string.
            mTvLetter.setText(data.mDesc);
        }
    }
}
