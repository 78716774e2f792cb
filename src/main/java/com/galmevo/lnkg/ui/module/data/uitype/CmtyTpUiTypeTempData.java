/*
 * Temperature row for a range value. The holder shows the current value with its unit. A tap opens
 * a one-column wheel dialog that lists each value from start to end by step. On OK the selected
 * text is parsed back to an int, stored and shown; cancel leaves the value unchanged.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV1;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;

/**
 * 用户值界面 - 温度: 在范围内按步进选一个温度
 */
public class CmtyTpUiTypeTempData extends CmtyTpBaseUiTypeRangValueData {
    /** 单位, 如 ℃ */
    private String mUnit = "";

    public CmtyTpUiTypeTempData(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void setLnkgData(@NonNull LnkgManifestCfgItemV1 itemCfg) {
        super.setLnkgData(itemCfg);
        // The step and unit come from the same config item, after the base range setup.
        setStep(itemCfg.getStep());
        mUnit = SysUtils.Text.stringNotNull(itemCfg.getUnit());
    }

    /**
     * The wheel values run from the range start to its end by the step, e.g. 16..30 step 1.
     */
    ArrayList<String> getValueDescs() {
        ArrayList<String> values = new ArrayList<>();
        // A value past the end is never added. For example, 16 to 30 with step 4 gives 16, 20, 24
        // and 28.
        for (int value = mStartValue; value <= mEndValue; value += mStep) {
            // Entries are plain decimal numbers with no unit; the dialog shows the unit as a
            // label.
            values.add(String.valueOf(value));
        }
        return values;
    }

    String getValueDesc() {
        // Only the first element of the value is shown, followed by the unit.
        return getValue()[0] + mUnit;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_temp;
    }

    public static class CmtyTpUiTypeTempHolder extends CmtyTpBaseUiTypeHolder<CmtyTpUiTypeTempData>
            implements View.OnClickListener {
        private TextView mTvDesc;

        public CmtyTpUiTypeTempHolder(View itemView) {
            super(itemView);
            mTvDesc = (TextView) findViewById(R.id.cmty_tp_item_ui_type_desc);
        }

        @Override
        public void onBindView(CmtyTpUiTypeTempData data, int position) {
            super.onBindView(data, position);
            itemView.setOnClickListener(this);
            mTvDesc.setText(data.getValueDesc());
        }

        @Override
        public void onClick(View v) {
            final CmtyTpUiTypeTempData data = getBindData();
            if (data == null) {
                return;
            }
            final WheelDialogFragment dialog = DialogFactory.buildWheelDialog(data.mTitle, null);
            WheelDialogFragment.Item item = WheelDialogFragment.buildItem(1);
            item.label(data.mUnit).setDataSource(data.getValueDescs());
            // The current value is passed as text, in the same form getValueDescs uses for each
            // entry.
            item.currentValue(String.valueOf(data.getValue()[0]));
            dialog.addItems(item);
            dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Anything other than exactly one selected column is ignored, and the value
                    // stays unchanged.
                    String[] values = dialog.getSelectedValue();
                    if (values == null || values.length != 1) {
                        return;
                    }
                    // Wheel entries come from getValueDescs and hold no unit, so the text parses
                    // directly.
                    data.setValue(Integer.parseInt(values[0]));
                    // The label is set directly, with no rebind of the row.
                    mTvDesc.setText(data.getValueDesc());
                }
            });
            dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
            dialog.show(data.mBsFragment);
        }
    }
}
