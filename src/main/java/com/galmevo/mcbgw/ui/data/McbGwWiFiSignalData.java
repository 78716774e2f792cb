/*
 * Holds one row's data for a list that shows a title next to a multi-image signal indicator,
 * together with the holder that renders it. The holder's constructor sets up four drawables and
 * animation. Each onBindView copies the title, turns animation on, or turns it off and shows the
 * stored level. Binding also stores the holder as the data's release callback, so a later
 * releaseAll() on the data reaches the image view of the holder that bound it last.
 */
package com.galmevo.mcbgw.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.mcbgw.R;
import com.galmevo.view.custom.CustomMulImageView;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbGwWiFiSignalData extends BaseHolderData {
    public String title;
    public boolean showAnimation = false;
    /**
     * Applied through refreshLevel only when showAnimation is false; while animating, this value
     * is ignored.
     */
    public int level = 3;

    /**
     * Stays null until the row is first bound, so releaseAll() before any bind does nothing.
     */
    private View.OnClickListener releaseCallback = null;

    public void releaseAll() {
        if (releaseCallback != null) {
            // The holder's onClick ignores its view argument, so passing null is enough to trigger
            // the image release.
            releaseCallback.onClick(null);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.mbgw_signal_wifi_item;
    }


    public static final class McbGwWiFiSignalHolder extends BaseHolder<McbGwWiFiSignalData>
            implements View.OnClickListener {

        private TextView mTxtTitle;
        private CustomMulImageView mMivSignal;

        public McbGwWiFiSignalHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) findViewById(R.id.txt_item_title);
            mMivSignal = (CustomMulImageView) findViewById(R.id.miv_item_signal);
            mMivSignal.setShowAnimation(true);
            mMivSignal.setDrawableRids(new int[]{
                    R.drawable.mbgw_wifi_1, R.drawable.mbgw_wifi_2,
                    R.drawable.mbgw_wifi_3, R.drawable.mbgw_wifi_4
            });
            // Starts at level 0 with animation on, so an unbound row still shows a defined state.
            mMivSignal.setImageLevel(0);
        }


        @Override
        public void onClick(View view) {
            if (mMivSignal != null) {
                mMivSignal.releaseAll();
            }
        }

        @Override
        public void onBindView(McbGwWiFiSignalData data, int position) {
            super.onBindView(data, position);
            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            // If the same data object is bound to several holders, only the most recent holder is
            // reached by releaseAll().
            data.releaseCallback = this;

            if (data.showAnimation) {
                mMivSignal.setShowAnimation(true);
            } else {
                mMivSignal.setShowAnimation(false);
                mMivSignal.refreshLevel(data.level);
            }
        }
    }

}
