/*
 * Wukong device variant built for extension types 2 and 50. It reports no control support and
 * shows a colored status text. Opening it goes straight to gotoControlPage().
 */
package com.galmevo.wukong.dev;

import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.WukongInfo;

/**
 * 悟空凌霄类型, 主要就是设备界面的变化
 */

public class WukongBSDev extends WukongDev {
    public WukongBSDev(WukongInfo info) {
        super(info);
    }

    @Override
    public boolean isSupportControl() {
        return false;
    }

    @NonNull
    @Override
    public CharSequence getShortDesc() {
        // 无状态文字时显示在线
        int pwrStatusRId = getShortDevStatusRes(false);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (pwrStatusRId == 0) {
            ssb.append(ThemeManager.getString(R.string.bsvw_comm_online));
        } else {
            ssb.append(ThemeManager.getString(pwrStatusRId));
        }
        // 按设备状态着色
        ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getShortDevStatusRes(true))), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public boolean showControlPage(BaseFragment fragment, boolean autoExit) {
        return gotoControlPage(fragment, autoExit);
    }
}
