/*
 * A checkable list row for one device or device group. It mirrors its check state into the
 * CmtyTpDevSelect held in mOriData, so the selection list itself records what the user ticked.
 */
package com.galmevo.lnkg.ui.module.select;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.module.data.CmtyTpDevSelect;
import com.galmevo.view.recyview.data.SimpleCheckStateData;
import com.galmevo.view.recyview.impl.CheckState;

/**
 * 选择设备子数据
 */

public class CmtyModDevChildData extends SimpleCheckStateData {

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_select_child_data;
    }

    public void setChecked(boolean checked) {
        setChecked(checked ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
    }

    @Override
    public void setChecked(@NonNull CheckState checked) {
        super.setChecked(checked);
        // mOriData must be a CmtyTpDevSelect or null. Any state other than ALL_CHECKED marks it
        // unselected.
        CmtyTpDevSelect tpItem = (CmtyTpDevSelect) mOriData;

        if (tpItem != null) {
            tpItem.setSelect(checked == CheckState.ALL_CHECKED);
        }
    }

    public static class CmtyModDevChildHolder extends SimpleCheckStateHolder {

        public CmtyModDevChildHolder(View convertView) {
            super(convertView);
        }
    }
}
