/*
 * Data and holder for a blank spacer row. The layout is its only content and the holder binds
 * nothing, so every spacer looks the same.
 */
package com.galmevo.lnkg.ui.module.data;

import android.view.View;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 模板页中分隔各设备区块的空白行
 */
public class CmtyTpSpaceData extends BaseHolderData {

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_space;
    }

    public static class CmtyTpSpaceHolder extends BaseHolder<CmtyTpSpaceData> {

        public CmtyTpSpaceHolder(View itemView) {
            super(itemView);
        }
    }
}
