/*
 * Child row with a checkbox that writes one of two integer values through invokeSetValue. Its
 * holder binds the box and routes checkbox taps to the row's item click listener.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.R;
import com.galmevo.wukit.tools.system.PhoneInfo;

public class CmtyUiTypeCheckData extends CmtyUiTypeBaseChildData {
    /**
     * This boolean is the checkbox tick. It is separate from the inherited int state, which is
     * what isChecked() reads.
     */
    public boolean checked;
    public int checkValue;
    public int unCheckValue;

    CmtyUiTypeCheckData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_ui_type_child_check;
    }

    @Override
    protected boolean checkDataValid() {
        return this.mFragment != null;
    }

    @Override
    public void onClickItem(View ibCheck) {
        // The tick flips only when the row state is OK or the tap came from the CheckBox. For
        // example, a row in state NO with the tick off, tapped outside the box, writes
        // unCheckValue, and invokeSetValue then makes the row OK.
        if (this.isChecked() || ibCheck instanceof CheckBox) {
            this.checked = !this.checked;
        }
        this.invokeSetValue(this.checked ? this.checkValue : this.unCheckValue);
        this.notifyDataChanged();
    }

    public static class CmtyUiTypeCheckHolder extends BaseUiTypeChildHolder<CmtyUiTypeCheckData> {
        private CheckBox mChbBox;

        public CmtyUiTypeCheckHolder(View itemView) {
            super(itemView);
            mChbBox = (CheckBox) findViewById(R.id.chb_recv_item_check);
        }

        @Override
        public void onBindView(CmtyUiTypeCheckData bindData, int abPos) {
            super.onBindView(bindData, abPos);
            mChbBox.setChecked(bindData.checked);
            // hasOnClickListeners exists only from API 15, so newer systems attach the listener
            // once, while older ones reattach it on every bind.
            if (PhoneInfo.AndroidSDK > 14) {
                if (!mChbBox.hasOnClickListeners()) mChbBox.setOnClickListener(getItemClickListener());
            } else {
                mChbBox.setOnClickListener(getItemClickListener());
            }
        }
    }
}
