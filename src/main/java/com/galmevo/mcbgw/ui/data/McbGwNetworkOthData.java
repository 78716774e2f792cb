/*
 * Binds a network setting row in one of two modes, chosen by whether listener is set. With a
 * listener the checkbox shows, and the description and arrow are hidden. Without one, the
 * description and arrow show. A tap writes the new state back into the row data before it calls
 * the listener.
 */
package com.galmevo.mcbgw.ui.data;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.mcbgw.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * Network setting row: a title with either a switch (when listener is set) or a description and
 * an arrow (opened through the item click).
 */
public class McbGwNetworkOthData extends BaseHolderData {
    public String title;
    public String desc;
    /** 开关状态 */
    public boolean state;
    /** 开关监听, null 时不显示开关 */
    public onCheckListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.mbgw_network_oth_item;
    }

    public interface onCheckListener {
        /**
         * 开关切换回调
         *
         * @param isCheck 切换后的状态
         */
        void onCheck(boolean isCheck);
    }

    public static class McbGwNetworkOthHolder extends BaseHolder<McbGwNetworkOthData> {
        private TextView mTxtTitle;
        private TextView mTxtDesc;
        private CheckBox mChbSwitch;
        private ImageView mImgArrow;

        public McbGwNetworkOthHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) findViewById(R.id.txt_item_title);
            mTxtDesc = (TextView) findViewById(R.id.txt_item_desc);
            mChbSwitch = (CheckBox) findViewById(R.id.chb_item_switch);
            mImgArrow = (ImageView) findViewById(R.id.img_item_arrow);
        }

        @Override
        public void onBindView(final McbGwNetworkOthData data, int position) {
            super.onBindView(data, position);
            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            // All three views get their visibility on every bind, so a recycled holder switches
            // cleanly between switch mode and text mode.
            boolean isSwitch = data.listener != null;
            mChbSwitch.setVisibility(isSwitch ? View.VISIBLE : View.GONE);
            mTxtDesc.setVisibility(isSwitch ? View.GONE : View.VISIBLE);
            mImgArrow.setVisibility(isSwitch ? View.GONE : View.VISIBLE);
            if (isSwitch) {
                mChbSwitch.setChecked(data.state);
                // A click listener fires only on user taps, so the setChecked above does not call
                // onCheck while binding.
                mChbSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving isChecked into data.state keeps the toggle when the row is bound
                        // again, for example after it scrolls out of view and back.
                        data.state = mChbSwitch.isChecked();
                        data.listener.onCheck(data.state);
                    }
                });
            } else {
                // desc is written only in text mode. In switch mode the hidden description keeps
                // whatever text it had.
                mTxtDesc.setText(SysUtils.Text.stringNotNull(data.desc));
            }
        }
    }
}
