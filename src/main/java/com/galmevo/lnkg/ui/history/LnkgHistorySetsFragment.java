/*
 * Extends the shared history list screen with one extra row for the community's linkage records.
 * obtainChildItems reads the linkage interface from the shared API factory. It returns null unless
 * that interface is also a history record device with a history UI. Otherwise it starts that UI's
 * query and builds a single row from the unread count and the latest record, with the fragment as
 * its click listener.
 */
package com.galmevo.lnkg.ui.history;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.ui.CommHistorySetsFragment;
import com.galmevo.history.ui.data.HisRecdSetData;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录Tab: 设备的历史记录列表, 最前面加一项当前社区的联动记录
 */
public class LnkgHistorySetsFragment extends CommHistorySetsFragment {

    /**
     * The linkage item exists only while the community's linkage interface is set up; a tap opens
     * LinkageHistoryFragment through the interface's gotoHisRecdPage.
     */
    @Override
    protected List<HisRecdSetData> obtainChildItems() {
        LnkgCmntyInterface lnkgCmty = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        // instanceof is false for null, so a missing interface also ends here with null.
        if (!(lnkgCmty instanceof HistoryRecordDev)) {
            return null;
        }
        // Unchecked cast: the item type parameter is not verified at run time.
        HistoryRecordDev<BaseHisRecdItem> hisDev = (HistoryRecordDev<BaseHisRecdItem>) lnkgCmty;
        IHisRecdUI<BaseHisRecdItem> hisRecdUI = hisDev.getHisRecdUiInterface();
        // Without a UI interface there is nothing to count or open, so no row is added.
        if (hisRecdUI == null) {
            return null;
        }
        // 激活联动记录的接收器
        hisRecdUI.startSingleQuery();

        HisRecdSetData recdSetData = new HisRecdSetData();
        recdSetData.iconRid = R.drawable.lnkg_tab_linkage;
        recdSetData.title = ThemeManager.getString(R.string.lnkg_hisrecd_title);
        recdSetData.unReadCount = hisRecdUI.getUnReadCount();
        recdSetData.hisRecdDev = hisDev;

        // With no latest record, or no parser, the row still appears but has no description, time
        // or attached record.
        BaseHisRecdItem lastHisItem = hisRecdUI.getLastHisItem();
        IHisRecdParser<BaseHisRecdItem> hisRecdParser = hisDev.getHisRecdItemParser();
        if (lastHisItem != null && hisRecdParser != null) {
            // Same as the device rows: extraObj 1 while the description is parsed.
            lastHisItem.setExtraObj(1);
            recdSetData.desc = hisRecdParser.parseHisItemDesc(lastHisItem);
            lastHisItem.clearExtraObj();
            // The row's time is the latest record's own timestamp.
            recdSetData.timestamp = lastHisItem.mTimeStamp;
            // The latest record itself is attached to the row.
            recdSetData.extraObj = lastHisItem;
        }
        recdSetData.mItemClickListener = this;

        // A list with exactly one entry, so the linkage row is the only child item this screen
        // adds.
        List<HisRecdSetData> items = new ArrayList<>();
        items.add(recdSetData);
        return items;
    }
}
