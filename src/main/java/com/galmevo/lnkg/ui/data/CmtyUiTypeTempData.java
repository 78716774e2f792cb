/*
 * Shows a temperature setting as text and edits it with a one-column wheel dialog. checkDataValid
 * requires a title, a fragment, and value and label lists that are non-empty and of equal length.
 * It also builds tempRangeDesc once, converting each raw value when the item's unit differs from
 * the global unit. The text and the wheel both use tempRangeDesc, while the value sent on confirm
 * is the raw rangeValue entry at the chosen index.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CmtyUiTypeTempData extends CmtyUiTypeTextData {
    /**
     * Raw values, index-aligned with rangeDesc; these are what is sent on confirm.
     */
    public List<Integer> rangeValue;
    public List<String> rangeDesc;
    public int currentValue;
    public String unit;
    // 拓展项，摄氏华摄温度，0 表示摄氏度，1 表示华摄温度
    public int tempType = 0;

    /**
     * 按全局温度单位转换后的温度描述项
     */
    private List<String> tempRangeDesc = null;

    CmtyUiTypeTempData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onClickItem(View view) {
        showTempDialog();
    }

    /**
     * 是否是华摄温度
     * @return {@code true} 是华摄温度;{@code false} 否
     */
    private boolean isFahTemp() {
        return tempType == 1;
    }

    /**
     * The holder runs this before updateViewData, so tempRangeDesc exists by the time it is read
     * there.
     */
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
        // Built once per item; later calls reuse the first result.
        if (tempRangeDesc == null) {
            transferTempRangeDesc();
        }
        return true;
    }

    /**
     * With a unit that differs from the global one, tempType 1 labels each raw value through
     * getFah4Cent and tempType 0 through getCent4Fah.
     */
    private void transferTempRangeDesc() {
        // 判断是否有温度单位与全局单位不一致，且非空
        // 如不一致，需要进行转换
        if (SysUtils.Text.isEmpty(unit) || unit.equals(UiUtils.TempHum.getTempUnit())) {
            // With the same unit or no unit, the configured labels are used as they are.
            tempRangeDesc = rangeDesc;
        } else {
            tempRangeDesc = new ArrayList<>(rangeValue.size());
            for (Integer value : rangeValue) {
                if (isFahTemp()) {
                    tempRangeDesc.add(String.valueOf(UiUtils.TempHum.getFah4Cent(value)));
                } else {
                    tempRangeDesc.add(String.valueOf(UiUtils.TempHum.getCent4Fah(value)));
                }
            }
            // 更新为全局单位
            unit = UiUtils.TempHum.getTempUnit();
        }
    }

    @Override
    protected void updateViewData() {
        super.updateViewData();
        int index = rangeValue.indexOf(currentValue);
        if (index >= 0 && index <= rangeDesc.size()) {
            desc = tempRangeDesc.get(index);
            if (unit != null) {
                desc += unit;
            }
        }
    }

    private void showTempDialog() {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, null);
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        int currentIndex = rangeValue.indexOf(currentValue);
        // A current value not in the list opens the wheel at the middle, so five values start at
        // index 2.
        if (currentIndex < 0) {
            currentIndex = rangeValue.size() / 2;
        }
        item.setDataSource(tempRangeDesc).label(unit).currentIndex(currentIndex);
        dialogFragment.addItems(item);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectIndex = dialogFragment.getSelectedIndex(2);
                if (selectIndex >= 0 && selectIndex < tempRangeDesc.size()
                        && selectIndex < rangeValue.size()) {
                    currentValue = rangeValue.get(selectIndex);
                    desc = tempRangeDesc.get(selectIndex);
                    if (unit != null) {
                        desc += unit;
                    }
                    // Sends the raw value rather than the converted label, then refreshes the
                    // list.
                    invokeSetValue(currentValue, 1);
                    notifyDataChanged();
                }
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mFragment);
    }
}
