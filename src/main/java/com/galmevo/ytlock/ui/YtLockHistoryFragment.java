/*
 * Shows one device's history records as a list. initDatas looks up the device by handle and takes
 * its history UI source and item parser, and initView attaches an adapter to a RecyclerView.
 * refreshHistory rebuilds the rows from the source on every page refresh, and also on event 402
 * while the fragment is resumed. Items the parser rejects are skipped, and an empty-state
 * container replaces the list when no rows remain.
 */
package com.galmevo.ytlock.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleHolderFactory;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.ytlock.R;
import com.galmevo.ytlock.dev.YtLockSlave;
import com.galmevo.ytlock.ui.holder.YtHistoryHolderData;

import java.util.ArrayList;
import java.util.List;

public class YtLockHistoryFragment extends BaseHisRecdFragment<ClibMcbHisRecdItem>
        implements KitEventHandler {

    /**
     * Rows built by refreshHistory, handed to the adapter; the list is cleared and refilled on
     * each successful refresh rather than replaced.
     */
    private List<BaseHolderData> mHolderDataList;
    private BaseRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RelativeLayout mRlEmptyContainer;
    private YtLockSlave mSlave;

    @Override
    protected void initField() {
        mHolderDataList = new ArrayList<>();
    }

    @Override
    protected boolean initDatas() {
        // The device must implement both HistoryRecordDev and YtLockSlave; any other device, or no
        // device for this handle, makes initDatas return false.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev == null ||
                !(baseDev instanceof HistoryRecordDev) || !(baseDev instanceof YtLockSlave)) {
            return false;
        }

        mSlave = (YtLockSlave) baseDev;
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(baseDev));
        }
        // The cast device is used through its HistoryRecordDev type to fetch the history UI
        // interface and the parser.
        HistoryRecordDev slave = mSlave;
        mHisRecdUI = slave.getHisRecdUiInterface();
        mHisRecdParser = slave.getHisRecdItemParser();

        // Only the UI interface is checked here; a null parser still passes, and refreshHistory
        // then returns early without touching the list.
        return mHisRecdUI != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.ylck_fragment_history);
    }

    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.ylck_his_recycler_view);
        mRlEmptyContainer = (RelativeLayout) findViewById(R.id.ylck_his_empty_rl);
        mAdapter = new BaseRecyclerAdapter(new SimpleHolderFactory());
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Listens to event ids 400 to 499 for this handle; unRegisterEvent in onCompatPause ends
        // this, so history events only update the list while the page is resumed.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle,
                400, 499);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errId) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errId);
        switch (eventId) {
            // Only 402 rebuilds the list; every other id in the registered range is logged above
            // and otherwise ignored.
            case 402:
                refreshHistory();
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        refreshHistory();
    }

    /**
     * 刷新历史记录
     */
    private void refreshHistory() {
        // 判空
        if (mHisRecdUI == null || mHisRecdParser == null) {
            return;
        }
        // 获取历史记录列表
        List<ClibMcbHisRecdItem> list = mHisRecdUI.getAllHisItems();
        // Returning before clear() keeps the rows from the last refresh on screen when the source
        // gives no list.
        if (list == null) {
            return;
        }
        mHolderDataList.clear();

        for (int i = 0; i < list.size(); i++) {
            ClibMcbHisRecdItem item = list.get(i);
            // 解析数据
            ClibMcbHisRecdItem validItem = mHisRecdParser.checkHisItem(item);
            if (validItem == null || !validItem.mValid) {
                Log.History.e("The history item invalid : " + validItem);
                continue;
            }
            // 解析数据信息, 并存起来, 准备展示
            YtHistoryHolderData data = new YtHistoryHolderData();
            data.mTimestamp = validItem.mTimeStamp;
            data.mDesc = mHisRecdParser.parseHisItemDesc(validItem);
            // The colour depends on the raw index i, not on the row position: with three items
            // where item 0 is invalid, no row is red and rows 1 and 2 use the theme's description
            // colour, or comm_black_60 when the theme has none.
            data.mDescColor = i == 0 ?
                    ThemeManager.getColor(R.color.comm_red) :
                    UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_desc,
                            ThemeManager.getColor(R.color.comm_black_60));

            mHolderDataList.add(data);
        }
        mAdapter.updateData(mHolderDataList);
        // Switching visibility on the adapter's count shows the empty container when every item
        // was rejected or the source list was empty.
        if (mAdapter.getItemCount() == 0) {
            mRlEmptyContainer.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRlEmptyContainer.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
    }
}
