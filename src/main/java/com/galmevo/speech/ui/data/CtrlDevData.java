/*
 * Row model and holder for one device a voice command acted on; the presenter fills mDevName with
 * the device's display name and the holder writes it into the row's name text.
 */
package com.galmevo.speech.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.speech.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class CtrlDevData extends BaseHolderData {

    public String mDevName;

    @Override
    public int getLayoutId() {
        return R.layout.spch_ctrl_dev_item;
    }

    public static class CtrlDevHolder extends BaseHolder<CtrlDevData> {

        private TextView mTvDevName;

        public CtrlDevHolder(View itemView) {
            super(itemView);
            mTvDevName = (TextView) findViewById(R.id.spch_ctrl_dev_name);
        }

        @Override
        public void onBindView(CtrlDevData data, int pos) {
            super.onBindView(data, pos);
            // An empty name skips setText and leaves the view's current text.
            if (!SysUtils.Text.isEmpty(data.mDevName)) {
                mTvDevName.setText(data.mDevName);
            }
        }
    }
}
