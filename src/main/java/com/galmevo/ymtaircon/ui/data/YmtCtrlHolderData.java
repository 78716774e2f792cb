package com.galmevo.ymtaircon.ui.data;

import android.view.View;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.ui.holder.CmacCtrlHolderData;
import com.galmevo.ymtaircon.R;

/**
 * A control button of the YMT control page. When the page also shows the PM2.5 wheel
 * (mUseTemperWheel), the buttons are drawn with less padding to leave the wheel its room.
 */
public class YmtCtrlHolderData extends CmacCtrlHolderData {
    public boolean mUseTemperWheel;

    public static class YmtCtrlHolder extends CmacCtrlHolder {
        public YmtCtrlHolder(View view) {
            super(view);
        }

        @Override
        public void onBindView(CmacCtrlHolderData data, int position) {
            super.onBindView(data, position);
            boolean compact = data instanceof YmtCtrlHolderData && ((YmtCtrlHolderData) data).mUseTemperWheel;
            int pad = ThemeManager.getDimens(compact ? R.dimen.fmwk_dimen_4 : R.dimen.fmwk_dimen_8);
            itemView.setPadding(itemView.getPaddingLeft(), pad, itemView.getPaddingRight(), pad);
        }
    }
}
