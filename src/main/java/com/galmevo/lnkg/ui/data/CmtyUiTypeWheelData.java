/*
 * Shows a numeric setting as text and edits it with a one-column wheel dialog. The values and
 * labels are parallel lists. checkDataValid requires a title, a fragment, and both lists non-empty
 * and of equal size. Confirming a choice stores the value at that index, refreshes desc, sends the
 * value and notifies the change.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class CmtyUiTypeWheelData extends CmtyUiTypeTextData {
    public List<Integer> rangeValue;
    public List<String> rangeDesc;

    /**
     * Must be one of rangeValue to get a label; otherwise desc is left as it was.
     */
    public int currentValue;
    public String unit;

    CmtyUiTypeWheelData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onClickItem(View view) {
        showTempDialog();
    }

    @Override
    protected boolean checkDataValid() {
        if (SysUtils.Text.isEmpty(title)) {
            return false;
        }
        if (SysUtils.Arrays.isEmpty(rangeDesc)) {
            return false;
        }
        if (SysUtils.Arrays.isEmpty(rangeValue)) {
            return false;
        }
        if (rangeDesc.size() != rangeValue.size()) {
            return false;
        }
        if (mFragment == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void updateViewData() {
        super.updateViewData();
        // The label is found by the position of currentValue in rangeValue, then the unit is
        // appended; value 20 in [10, 20, 30] picks rangeDesc.get(1).
        int index = rangeValue.indexOf(currentValue);
        if (index >= 0 && index < rangeDesc.size()) {
            desc = rangeDesc.get(index);
            if (unit != null) {
                desc += unit;
            }
        }
    }

    private void showTempDialog() {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, null);
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        int currentIndex = rangeValue.indexOf(currentValue);
        // An unmatched value starts the wheel in the middle, at index size/2, which is 1 for three
        // values.
        if (currentIndex < 0) {
            currentIndex = rangeValue.size() / 2;
        }
        item.setDataSource(rangeDesc).label(unit).currentIndex(currentIndex);
        dialogFragment.addItems(item);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectIndex = dialogFragment.getSelectedIndex(2);
                if (selectIndex >= 0 && selectIndex < rangeDesc.size()) {
                    currentValue = rangeValue.get(selectIndex);
                    // Recomputes desc from the new value before the change is sent and the row is
                    // redrawn.
                    updateViewData();
                    invokeSetValue(currentValue);
                    notifyDataChanged();
                }
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mFragment);
    }
}
