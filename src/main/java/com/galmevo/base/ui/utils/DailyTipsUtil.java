/*
 * Shows at most one daily tip dialog per calendar day, cycling through a tip string array and
 * linking each tip to a FAQ page. showDialog checks the user setting first, then initDialogInfo
 * picks the tip and saves the next index and today's date to the user config. mCurIdx and mCurMsg
 * carry that choice into showDialog, so initDialogInfo must run before they are read.
 */
package com.galmevo.base.ui.utils;

import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.fragment.DailyTipsDialogFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>
 *     每日提示功能类
 * </p>
 */
public class DailyTipsUtil {
    /**
     * Tip index chosen by initDialogInfo; it is also the key passed to getDailyFaqUrl.
     */
    private int mCurIdx;
    private String mCurMsg;

    private DailyTipsUtil() {}

    static DailyTipsUtil newInstance() {
        return new DailyTipsUtil();
    }

    /**
     * 初始化每日提示数据
     * @return 如果成功初始化数据则返回true，否则返回false
     */
    private boolean initDialogInfo() {
        String pre = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String lastSuc = ShareData.sUserConfigHelper.getDailyTipsDay();
        // Both values are yyyy-MM-dd strings, so a match means a tip was already taken today.
        if (pre.equals(lastSuc)) {
            return false;
        }

        String[] dailyTips = ThemeManager.getStringArray(R.array.bsvw_daily_tips);
        int idx = ShareData.sUserConfigHelper.getDailyTipsIdx();
        // A stored index past the end wraps to 0: with 5 tips and stored 5, tip 0 is shown and 1
        // is saved.
        mCurIdx = idx < dailyTips.length ? idx : 0;
        mCurMsg = dailyTips[mCurIdx];

        ShareData.sUserConfigHelper.setDailyTipIdx(mCurIdx + 1);
        ShareData.sUserConfigHelper.setDailyTipDay(pre);
        return true;
    }

    /**
     * 显示每日提示信息而Fragment
     * @param fragment Fragment对象
     */
    public void showDialog(BaseFragment fragment) {
        // Short-circuit order means the day and index are consumed only when tips are enabled.
        if (!ShareData.sUserConfigHelper.getNotifyDailyEnable() || !initDialogInfo()) {
            return ;
        }
        final String helpUrl = UiShareData.sPrivProvider.getDailyFaqUrl(mCurIdx);
        if (SysUtils.Text.isEmpty(helpUrl)) {
            // A tip with no FAQ URL turns the feature off; today's date and the next index are
            // already saved at this point.
            ShareData.sUserConfigHelper.setNotifyDailyEnable(false);
            return ;
        }

        DailyTipsDialogFragment dialog = DialogFactory.buildDailyTipsDialog();
        dialog.setNegatvClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消选择后不再提示
                ShareData.sUserConfigHelper.setNotifyDailyEnable(false);
            }
        });
        dialog.setPositvClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CmpgWebViewFragment.showThisPage(v.getContext(), ThemeManager.getString(R.string.bsvw_dev_setting_faq), helpUrl);
            }
        });

        dialog.setMessage(mCurMsg);
        dialog.show(fragment);
    }
}
