/*
 * Builds the timer editor rows for a smart box and writes the user's choices back into the timer's
 * mOnOffStat bit field. As the masks in updateStat show, bits 0 to 14 hold whether each line is
 * switched on when the timer fires, and bits 16 to 30 mark lines left out of the timer.
 * provideItemData must run first, because it stores the timer and the all-lines mask that the
 * click handlers read and rewrite.
 */
package com.galmevo.smartbox.impl;

import android.view.View;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.smartbox.R;
import com.galmevo.smartbox.data.ClibSmartBoxTimer;
import com.galmevo.smartbox.ui.SmartboxTimerAttacher;
import com.galmevo.smartbox.ui.data.TimerOnOffStatData;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;

import java.util.ArrayList;
import java.util.List;

public class SmartBoxTimerExtraImpl extends BaseTimerExtraImpl
        implements View.OnClickListener, SmartboxTimerAttacher.SmartboxItemClickListener {
    private ClibSmartBoxTimer mSmartBoxTimer;

    private boolean onoff;

    private int mAllStat;

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer clibTimer) {
        List<BaseHolderData> list = new ArrayList<>();
        if (clibTimer instanceof ClibSmartBoxTimer) {
            mSmartBoxTimer = (ClibSmartBoxTimer)clibTimer;
            // Sets one bit per line; for example, mLineNum 3 gives 0b111.
            for (int index = 0; index < mSmartBoxTimer.mLineNum; index++) {
                mAllStat |= (1 << index);
            }

            if (mSmartBoxTimer.mLineNum > 1){
                TimerOnOffStatData onOffSel = new TimerOnOffStatData();
                onOffSel.isStyleWhite = true;
                onOffSel.mItemClickListener = this;
                onOffSel.mLineNum = mSmartBoxTimer.mLineNum;
                // The lines that take part are those whose exclude bit is clear. With stat
                // 0x00040003 and 3 lines, (~stat >> 16) & 0b111 gives 0b011.
                onOffSel.mOnoffStat = ((~mSmartBoxTimer.mOnOffStat) >> 16) & mAllStat;
                list.add(onOffSel);
            }

            SimpleCheckData checkData = new SimpleCheckData();
            checkData.title = ThemeManager.getString(R.string.sbox_timer_onoff);
            checkData.checkListener = this;
            onoff = (mSmartBoxTimer.mOnOffStat & mAllStat) != 0;
            checkData.checked = onoff;
            list.add(checkData);
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        onoff = !onoff;
        updateStat();
    }

    private void updateStat() {
        if (onoff) {
            // 高16位标记不参与定时的路，低位为参与的路打开
            int excludeMask = mSmartBoxTimer.mOnOffStat & 0x7FFF0000;
            int onMask = ((~mSmartBoxTimer.mOnOffStat) >> 16) & mAllStat;
            mSmartBoxTimer.mOnOffStat = excludeMask | onMask;
        } else {
            // Turning the timer off clears every on bit but keeps the exclude bits, so the line
            // selection survives.
            mSmartBoxTimer.mOnOffStat &= 0x7FFF0000;
        }
    }

    @Override
    public void itemClick(int selIndex) {
        mSmartBoxTimer.mOnOffStat = (((~selIndex) & 0x7FFF) << 16) | selIndex;
        updateStat();
    }
}
