/*
 * Describes one AP row under a strategy in a recycler list. The data object carries the AP and
 * names its layout. The nested holder finds the name and version views once, then fills them on
 * each bind.
 */
package com.galmevo.ifunsac.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.ifunsac.R;
import com.galmevo.ifunsac.data.ClibApItem;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * An AP shown under a strategy it is linked to: its name and version.
 */
public class IFunsAcApItemData extends BaseHolderData {
    public ClibApItem apItem;

    @Override
    public int getLayoutId() {
        return R.layout.ifac_item_strategy_ap;
    }

    public static class IFunsAcApItemHolder extends BaseHolder<IFunsAcApItemData> {
        private TextView mTvName;
        private TextView mTvVersion;

        public IFunsAcApItemHolder(View itemView) {
            super(itemView);
            mTvName = findViewById(R.id.txt_ifac_strategy_ap_name);
            mTvVersion = findViewById(R.id.txt_ifac_strategy_ap_version);
        }

        @Override
        public void onBindView(IFunsAcApItemData data, int position) {
            super.onBindView(data, position);
            // A row without an AP sets no text, so a reused view keeps the text of the row it
            // showed before.
            if (data.apItem != null) {
                mTvName.setText(data.apItem.getApName());
                mTvVersion.setText(data.apItem.getVersion());
            }
        }
    }
}
