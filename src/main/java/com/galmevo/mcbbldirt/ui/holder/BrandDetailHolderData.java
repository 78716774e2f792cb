/*
 * Brand row of a recycler list: getLayoutId names the row layout, and the nested holder finds the
 * name view once in its constructor and writes mDescLeft into it on each bind.
 */
package com.galmevo.mcbbldirt.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.galmevo.mcbbldirt.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * Brand row of the brand list; a tap picks the brand.
 */
public class BrandDetailHolderData extends BaseHolderData {
    public String mDescLeft;

    @Override
    public int getLayoutId() {
        return R.layout.bld_brand_detail_item;
    }

    public static class BrandDetailHolder extends BaseHolder<BrandDetailHolderData> {
        private TextView mTvName;

        public BrandDetailHolder(View view) {
            super(view);
            mTvName = (TextView) findViewById(R.id.bld_tv_brand_name);
        }

        @Override
        public void onBindView(BrandDetailHolderData data, int position) {
            // The base binding runs first, then the text is set; a null mDescLeft shows as empty
            // text, since TextView treats null as an empty string.
            super.onBindView(data, position);
            mTvName.setText(data.mDescLeft);
        }
    }
}
