/*
 * Opens the linkage history list and supplies the list's item parser and UI customizer before the
 * shared history fragment draws it. `showThisPage` passes a handle in the start bundle.
 * `initDatas` prefers a parser and UI registered with `HistoryRecordAgent` for that handle. It
 * falls back to the ones provided by the linkage community interface.
 */
package com.galmevo.lnkg.ui.history;

import android.content.Context;
import android.os.Bundle;

import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.wukit.ShareData;

/**
 * 联动记录界面
 */
public class LinkageHistoryFragment extends CommHistoryRecordFragment {

    /**
     * Starts this fragment in a `SimpleActivity`; the handle stored under "bf.k.handle" selects
     * which parser and UI `HistoryRecordAgent` returns in `initDatas`.
     */
    public static void showThisPage(Context context, int handle) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(context, LinkageHistoryFragment.class, bundle);
    }

    @Override
    protected void onRegisterCareEvent() {
        // Subscribes to kit events 400 through 499 with relate id 0.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 400, 499);
    }

    @Override
    protected boolean initDatas() {
        LnkgCmntyInterface lnkgCmty = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        // The fallback parser and UI come from `HistoryRecordDev`, so without it the page reports
        // failed initialisation.
        if (!(lnkgCmty instanceof HistoryRecordDev)) {
            return false;
        }
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_hisrecd_title));
        } else if (mUseCustomBg) {
            setImmerseTitle(true);
        }

        // 获取 UI 解析器，用于解析界面显示数据
        mHisRecdParser = HistoryRecordAgent.getInstance()
                .getHisRecdParser(mHandle);
        // Nothing is registered with the agent for this handle, so the linkage interface's own
        // item parser is used.
        if (mHisRecdParser == null) {
            mHisRecdParser = ((HistoryRecordDev) lnkgCmty).getHisRecdItemParser();
        }

        // 获取 UI 定制器
        mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(mHandle);
        if (mHisRecdUI == null) {
            mHisRecdUI = ((HistoryRecordDev) lnkgCmty).getHisRecdUiInterface();
        }
        // The page only initialises when both the parser and the UI customizer were found.
        return mHisRecdParser != null && mHisRecdUI != null;
    }
}
