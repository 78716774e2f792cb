/*
 * Adds a switch-panel row to the timer edit screen that shows which lines the timer turns on or
 * off and lets the user change that choice. provideItemData keeps the ClibSwitchTimer it was
 * given, and the click handler and onFragmentResult both use it. The click opens the line chooser
 * with REQUEST_SWITCH. When the chooser returns OK, its status bits are written back into the same
 * timer, so the timer must still be held (not released) at that point.
 */
package com.galmevo.switchpanel.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.data.ClibSwitchTimer;
import com.galmevo.switchpanel.ui.SwitchPanelChoseLineFragment;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>定时器可扩展设置</p>
 */

public class SwitchPanelTimerExtraImpl extends BaseTimerExtraImpl implements IItemClickListener<BaseHolderData> {
    public final static String KEY_GROUP_NUM = "mcf.k.g.n";
    public final static String KEY_GROUP_STATUS = "mcf.k.g.s";

    /**
     * Request code that matches the line chooser's result to this row in onFragmentResult.
     */
    private final static int REQUEST_SWITCH = 0x21;// 选择线路页面

    private ClibSwitchTimer mSwitchTimer = null;

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer init) {
        // Other timer types get null, meaning no extra rows.
        if (init instanceof ClibSwitchTimer) {
            mSwitchTimer = (ClibSwitchTimer) init;
            List<BaseHolderData> datas = new ArrayList<>();
            SimpleNextData data = new SimpleNextData();
            data.title = ThemeManager.getString(R.string.swpn_timer_choise_lines);
            data.rightDesc = getSwitchDesc(mSwitchTimer.getLineNum(), mSwitchTimer.getTimerOnOff());
            data.extraObj = null;
            // This object is the row's click listener, so onItemClick opens the chooser for the
            // held timer.
            data.mItemClickListener = this;
            datas.add(data);
            return datas;
        }
        return null;
    }

    @Override
    public boolean releaseAll() {
        // Dropping the timer makes a later chooser result be ignored by the null check in
        // onFragmentResult.
        mSwitchTimer = null;
        return super.releaseAll();
    }

    /**线路的开启关闭描述，全开全关显示*/
    public static String getSwitchDesc(int mLineNum, int mOnOffStat) {
        String temStatOn = "";
        String temStatdesc = "";
        int onCount = 0;
        int offCount = 0;
        for (int i = 0; i < mLineNum; ++i) {
            if (0 == (mOnOffStat & (0x00010000 << i))) {
                if ((mOnOffStat & (0x00000001 << i)) > 0) {
                    ++onCount;
                    if (temStatOn.isEmpty()) {
                        temStatOn = String.valueOf(i+1);
                    } else {
                        temStatOn += "、" +(i+1);
                    }
                } else {
                    ++offCount;
                    if (temStatdesc.isEmpty()) {
                        temStatdesc = String.valueOf(i+1);
                    } else {
                        temStatdesc += "、" + (i+1);
                    }
                }
            }
        }
        String desc = "";
        // With zero lines both counts are 0, so this branch returns the all-closed text.
        if (offCount >= mLineNum) {
            desc = ThemeManager.getString(R.string.swpn_dhx_all_close);
        } else if (onCount >= mLineNum) {
            desc = ThemeManager.getString(R.string.swpn_dhx_all_open);
        } else {
            if (onCount > 0) {
                desc = temStatOn +  ThemeManager.getString(R.string.swpn_dhx_open);
            }
            if (offCount > 0) {
                // A space separates the open list from the closed list only when both are present.
                desc += desc.isEmpty() ? "" : " ";
                desc += temStatdesc + ThemeManager.getString(R.string.swpn_dhx_close);
            }
        }
        return desc;
    }

    @Override
    public void onItemClick(View itemView, BaseHolderData itemData) {
        SwitchPanelChoseLineFragment.showThisPage(mBaseFragment, REQUEST_SWITCH, mSwitchTimer.getLineNum(), mSwitchTimer.getTimerOnOff());
    }

    @Override
    public void onFragmentResult(int requestCode, int result, Intent data) {
        super.onFragmentResult(requestCode, result, data);
        // Only an OK result with data, matching REQUEST_SWITCH and a held timer updates it; a
        // missing status extra is stored as 0.
        switch (result) {
            case  Activity.RESULT_OK:
                if (null == data) {
                    return;
                }
                if (requestCode == REQUEST_SWITCH && null != mSwitchTimer) {
                    mSwitchTimer.setTimerOnOff(data.getIntExtra(KEY_GROUP_STATUS, 0));
                }
                break;
            default:
        }
    }
}
