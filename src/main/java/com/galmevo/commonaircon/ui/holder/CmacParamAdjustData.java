/*
 * Binds a settings row with a title, an on/off switch image and a description that aligns to the
 * end when on and to the start when off. Tapping the image flips the data's check flag, reports
 * the new state to the listener and calls notifyDataChanged so the row is bound again with the new
 * image and text. Without a listener, any click listener left on a reused holder is removed, so
 * taps do nothing.
 */
package com.galmevo.commonaircon.ui.holder;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.commonaircon.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <p>
 * 参数调整页，数据绑定类
 * </p>
 */
public class CmacParamAdjustData extends BaseHolderData {
    public CharSequence title;

    public boolean check;
    public CharSequence checkDesc;
    public CharSequence unCheckDesc;

    public OnCheckListener checkListener;

    @Override
    public int getLayoutId() {
        return R.layout.cmac_list_param_adjust_item;
    }


    /**
     * 开关切换回调接口
     */
    public interface OnCheckListener {

        void onCheck(boolean isCheck);
    }

    public static class CmacParamAdjustHolder extends BaseHolder<CmacParamAdjustData> {

        private TextView txtTitle;
        private ImageView imgVSwitch;
        private TextView txtSwitch;

        public CmacParamAdjustHolder(View view) {
            super(view);
            txtTitle = findViewById(R.id.txt_param_adjust_title);
            imgVSwitch = findViewById(R.id.imgv_param_adjust_switch);
            txtSwitch = findViewById(R.id.txt_param_adjust_switch);
        }

        @Override
        public void onBindView(final CmacParamAdjustData data, int position) {
            super.onBindView(data, position);

            txtTitle.setText(data.title);

            if (data.check) {
                //on开关
                imgVSwitch.setImageResource(R.drawable.cmac_para_adjust_on);
                // The tag records the state being shown; the click handler reads it back so the
                // reported value matches what the user saw.
                imgVSwitch.setTag(true);

                //文字处理
                txtSwitch.setGravity(Gravity.END);

                // An empty description clears the text, so a reused holder does not keep the
                // previous row's description.
                if (SysUtils.Text.isEmpty(data.checkDesc)) {
                    txtSwitch.setText("");
                } else {
                    txtSwitch.setText(data.checkDesc);
                }
            } else {
                //off开关
                imgVSwitch.setImageResource(R.drawable.cmac_para_adjust_off);
                imgVSwitch.setTag(false);

                //文字处理
                txtSwitch.setGravity(Gravity.START);

                if (SysUtils.Text.isEmpty(data.unCheckDesc)) {
                    txtSwitch.setText("");
                } else {
                    txtSwitch.setText(data.unCheckDesc);
                }
            }


            if (null != data.checkListener) {
                imgVSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Only a Boolean tag, as set by this bind, is acted on.
                        Object tag = view.getTag();
                        if (tag instanceof Boolean) {
                            data.check = !data.check;
                            // Reports the opposite of the shown state, which equals the flipped
                            // check flag as long as the tag and data.check agreed when tapped.
                            data.checkListener.onCheck(!(Boolean) tag);
                            data.notifyDataChanged();
                        }

                    }
                });
            } else {
                imgVSwitch.setOnClickListener(null);
            }
        }

    }
}
