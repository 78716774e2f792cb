/*
 * Checkbox row built on a two-entry map value: map index 1 means checked, and any other index
 * means unchecked. The state is read by mapping the first element of the current value to its
 * index. It is written by storing the map value at index 0 or 1. The holder draws the box and the
 * current description, and it toggles the state when the whole row is tapped.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.R;

/**
 * 用户值界面 - 选择框: 两个映射值(关/开)之间切换, 第二个值为选中
 */
public class CmtyTpUiTypeCheckBoxData extends CmtyTpBaseUiTypeMapValueData {

    public CmtyTpUiTypeCheckBoxData(BaseFragment fragment) {
        super(fragment);
    }

    boolean isChecked() {
        // Only the first element of the value is looked at.
        return getMapIdxByValue(getValue()[0]) == 1;
    }

    void setChecked(boolean checked) {
        // For example, if the map values are 0 and 1, checked stores 1 and unchecked stores 0.
        setValue(getMapValueByIdx(checked ? 1 : 0));
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_checkbox;
    }

    public static class CmtyTpUiTypeCheckBoxHolder extends CmtyTpBaseUiTypeHolder<CmtyTpUiTypeCheckBoxData>
            implements View.OnClickListener {
        private TextView mTvDesc;
        private CheckBox mCheckBox;

        public CmtyTpUiTypeCheckBoxHolder(View itemView) {
            super(itemView);
            mTvDesc = (TextView) findViewById(R.id.cmty_tp_item_ui_type_desc);
            mCheckBox = (CheckBox) findViewById(R.id.cmty_tp_item_ui_type_check);
            // The row takes the tap, so the box itself does not toggle on its own.
            mCheckBox.setClickable(false);
        }

        @Override
        public void onBindView(CmtyTpUiTypeCheckBoxData data, int position) {
            super.onBindView(data, position);
            // The click listener reads the bound data at click time, so setting it on every bind
            // is harmless.
            itemView.setOnClickListener(this);
            mCheckBox.setChecked(data.isChecked());
            mTvDesc.setText(data.getCurrentMapDesc()[0]);
        }

        @Override
        public void onClick(View v) {
            CmtyTpUiTypeCheckBoxData data = getBindData();
            if (data == null) {
                return;
            }
            // The data is written first. The box and the description are then refreshed from it,
            // so the view shows exactly what was stored.
            data.setChecked(!data.isChecked());
            mCheckBox.setChecked(data.isChecked());
            mTvDesc.setText(data.getCurrentMapDesc()[0]);
        }
    }
}
