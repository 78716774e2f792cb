/*
 * Shows a three-way selector row for device, gateway and not-yet-added items. The data object
 * holds the selected type and a listener. The holder styles its three buttons from the theme
 * provider once when it is created, and on bind marks only the button that matches the selected
 * type. A click records the new choice in the data, calls the listener with the same constant, and
 * then calls notifyDataChanged on the data.
 */
package com.galmevo.community.ui.data;

import android.view.View;
import android.widget.Button;

import com.galmevo.community.R;
import com.galmevo.community.theme.CmntyThemeProvider;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class CmtyDevRadioData extends BaseHolderData {

    /**
     * These three constants are the only values onBindView maps to a selected button.
     */
    public static final int TYPE_DEVICE = 0;
    public static final int TYPE_GATEWAY = 1;
    public static final int TYPE_UNADD = 2;

    /**
     * Starts as the device option until a click or the caller changes it.
     */
    public int mSelectType = TYPE_DEVICE;
    /**
     * While this is null, clicks change nothing, not even mSelectType.
     */
    public OnCheckListener mCheckedListener = null;


    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_dev_radio;
    }

    public interface OnCheckListener {
        void onChecked(int option);
    }


    public static final class CmtyDevRadioHolder extends BaseHolder<CmtyDevRadioData> implements View.OnClickListener {

        private Button mBtnDevice = findViewById(R.id.btn_radio_device);
        private Button mBtnGateway = findViewById(R.id.btn_radio_gateway);
        private Button mBtnUnAdd = findViewById(R.id.btn_radio_unadd);

        public CmtyDevRadioHolder(View itemView) {
            super(itemView);

            // One listener serves all three buttons, and onClick tells them apart by identity.
            mBtnDevice.setOnClickListener(this);
            mBtnGateway.setOnClickListener(this);
            mBtnUnAdd.setOnClickListener(this);
            CmntyThemeProvider provider = CmntyThemeProvider.getProvider();
            mBtnUnAdd.setBackgroundResource(provider.getDevTagBg(0));
            mBtnDevice.setBackgroundResource(provider.getDevTagBg(1));
            mBtnGateway.setBackgroundResource(provider.getDevTagBg(2));
            mBtnUnAdd.setTextColor(provider.getDevTagTextColor());
            mBtnDevice.setTextColor(provider.getDevTagTextColor());
            mBtnGateway.setTextColor(provider.getDevTagTextColor());
        }

        @Override
        public void onBindView(CmtyDevRadioData bindData, int position) {
            super.onBindView(bindData, position);

            // A value outside the three constants leaves every button's selected state as the last
            // bind set it.
            if (bindData.mSelectType == TYPE_DEVICE) {
                mBtnUnAdd.setSelected(false);
                mBtnDevice.setSelected(true);
                mBtnGateway.setSelected(false);
            } else if (bindData.mSelectType == TYPE_GATEWAY) {
                mBtnUnAdd.setSelected(false);
                mBtnDevice.setSelected(false);
                mBtnGateway.setSelected(true);
            } else if (bindData.mSelectType == TYPE_UNADD) {
                mBtnUnAdd.setSelected(true);
                mBtnDevice.setSelected(false);
                mBtnGateway.setSelected(false);
            }
        }

        @Override
        public void onClick(View v) {
            CmtyDevRadioData data = getBindData();
            // mSelectType is updated before the listener runs, so the listener reads data that
            // already holds the new choice.
            if (data != null && data.mCheckedListener != null) {
                if (v == mBtnDevice) {
                    data.mSelectType = TYPE_DEVICE;
                    data.mCheckedListener.onChecked(TYPE_DEVICE);
                } else if (v == mBtnGateway) {
                    data.mSelectType = TYPE_GATEWAY;
                    data.mCheckedListener.onChecked(TYPE_GATEWAY);
                } else if (v == mBtnUnAdd) {
                    data.mSelectType = TYPE_UNADD;
                    data.mCheckedListener.onChecked(TYPE_UNADD);
                }
                // Runs after every click that reaches this block, even when the clicked option was
                // already selected.
                data.notifyDataChanged();
            }
        }
    }

}
