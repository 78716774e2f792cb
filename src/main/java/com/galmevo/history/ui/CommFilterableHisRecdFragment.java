/*
 * Shows one device's history records as a list grouped by day, with a date header that follows
 * scrolling, a back-to-top button and a pop-up filter. initDatas finds the device and its parser
 * and UI, and fails the page unless the filter and curve roles are both present; initView then
 * builds the views, scroll tracking and filter menu. refreshPageUi runs on a filter choice and on
 * two kit event types, and it fetches, filters, checks and groups items before handing the groups
 * to the adapter. Filter state is one index into two parallel lists: the type bytes and their
 * descriptions.
 */
package com.galmevo.history.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.R;
import com.galmevo.history.TmGHistoryRecordDev;
import com.galmevo.history.api.IHisRecdFilter;
import com.galmevo.history.api.IHisRecdTmGCurveUI;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.ui.data.HisRecdChildData;
import com.galmevo.history.ui.data.HisRecdGroupData;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * 智能家居  历史记录
 *
 */
public class CommFilterableHisRecdFragment extends BaseHisRecdListFragment<ClibTmGHisRecdItem>
        implements PopMenuItemClickListener, KitEventHandler {
    /**
     * Week-day text size in sp, restored when a valid timestamp follows the unsynced state, which
     * sets a pixel size.
     */
    private static final int WEEK_FONT_SIZE = 24;

    //默认的筛选类型 为所有数据
    protected static final int  DF_TYPE_INDEX = 0;

    protected TextView mTxtHeadYear, mTxtHeadWeek;

    private TextView mTxtMonthDay, mTxtFilterDesc;

    private View mVBackTop;

    private PopMenu mFilterMenu;
    private RelativeLayout mLayoutFilter;

    /**
     * Day groups in display order, rebuilt by refreshPageUi and read by changeHeadView to map
     * scroll positions to a group.
     */
    private List<BaseGroupHolderData> mHisRecdDatas = new ArrayList<>();
    private IHisRecdTmGCurveUI mTmGCurveUI;
    private IHisRecdFilter<ClibTmGHisRecdItem> mHisRecdFilter;

    private TmGHistoryRecordDev mTmGHisRecdDev;
    /**
     * Holds the first visible adapter position, updated on every scroll, and used to pick the
     * header group when scrolling stops or the list is refreshed.
     */
    private int lastVisibleItemPosition = 0;
    /**
     * Index into both mFilterArray and mFilterTypes; it starts at 0, so the first filter entry
     * counts as current before any choice.
     */
    private int mCurFilterIndex = 0;
    /**
     * Filter type bytes from the device, in the same order as mFilterArray.
     */
    private byte[] mFilterTypes;

    private List<String> mFilterArray = new ArrayList<>();

    /**
     * Type handed to the UI and the filter; the default value makes refreshPageUi ask for all
     * items.
     */
    private int mCurFilterType = DF_TYPE_INDEX;

    /**
     * 显示该页面
     *
     * @param context 环境
     * @param devHandle 设备句柄
     */
    public static void showThisPage(Context context, int devHandle) {
        // Passes true and the device handle under the base fragment's keys, then opens this
        // fragment inside SimpleActivity.
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", devHandle);
        SimpleActivity.startFragment(context, CommFilterableHisRecdFragment.class, bundle);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.hsry_fragment_history_record_filterable);
    }

    @Override
    protected boolean initDatas() {
        // 获取设备界面数据
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        // Fails the page for a missing handle or a device of any other type.
        if (baseDev == null || !(baseDev instanceof TmGHistoryRecordDev)) {
            return false;
        }
        mTmGHisRecdDev = (TmGHistoryRecordDev) baseDev;

        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(baseDev));
        } else if (mUseCustomBg) {
            setImmerseTitle(true);
        }

        // 获取接口实现类对象
        mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(baseDev.getHandle());
        if (null == mHisRecdParser) {
            mHisRecdParser = mTmGHisRecdDev.getHisRecdItemParser();
        }
        mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(baseDev.getHandle());
        if (null == mHisRecdUI) {
            mHisRecdUI = mTmGHisRecdDev.getHisRecdUiInterface();
        }
        if (mHisRecdUI instanceof IHisRecdTmGCurveUI) {
            mTmGCurveUI = (IHisRecdTmGCurveUI) mHisRecdUI;
        }
        if (mHisRecdParser instanceof IHisRecdFilter) {
            mHisRecdFilter = (IHisRecdFilter<ClibTmGHisRecdItem>) mHisRecdParser;
        }
        // True only when the parser also filters and the UI also serves curve data, since
        // refreshPageUi uses both roles without null checks.
        return mHisRecdParser != null && mTmGCurveUI != null && mHisRecdFilter != null;
    }

    @Override
    protected void initView() {
        super.initView();
        // 不显示title控制栏时，如果使用自定义背景，则需要设置一个padding,
        // 将内容显示在状态栏的下面
        if (!mShowTitle && mUseCustomBg) {
            // Top padding clears the title space and bottom padding the tab bar height.
            mRootView.setPadding(0, ControlBarHelper.getTitleSpace(), 0,
                    ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));
        }

        setEmptyListImageColor(ThemeManager.getColor(R.color.comm_white_60), PorterDuff.Mode.SRC_IN);
        setEmptyListTextColor(ThemeManager.getColor(R.color.comm_white_60));

        mVBackTop = findViewById(R.id.imgv_history_record_back_top);

        mTxtHeadYear = (TextView) findViewById(R.id.txt_history_record_year);
        mTxtHeadWeek = (TextView) findViewById(R.id.txt_history_record_week);

        mTxtMonthDay = (TextView) findViewById(R.id.txt_history_record_date_month_day);

        mLayoutFilter = (RelativeLayout) findViewById(R.id.rl_history_record_filter);
        mTxtFilterDesc = (TextView) findViewById(R.id.txt_history_record_filter_desc);

        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
        // 点击回到顶部
        setOnClickListener(mVBackTop);
        mVBackTop.setVisibility(View.GONE);
        // 请求时间赋值头部
        setHisRecdHead((int) (System.currentTimeMillis() / (1000)));

        // 列表滑动监听
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                        if (manager.findLastVisibleItemPosition() > 0) {
                            mVBackTop.setVisibility(View.VISIBLE);
                        }

                        // Checked after the show step, so near the top the button ends up hidden
                        // even when a later row is visible.
                        if (manager.findFirstVisibleItemPosition() <= 1) {
                            mVBackTop.setVisibility(View.GONE);
                        }
                        changeHeadView(lastVisibleItemPosition);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                    // Stores the first visible position, which changeHeadView maps to a day group
                    // once scrolling goes idle.
                    lastVisibleItemPosition = manager.findFirstVisibleItemPosition();
                }
            }
        });
        // 筛选设置
        setOnClickListener(mLayoutFilter);
        initFilterMenu();
    }

    /**
     * Maps a flat adapter position to its day group, counting each group as a header row followed
     * by its children, and shows that group's date. Example with child counts 3, 2, 4: rows 0-3
     * are group 0, 4-6 group 1 and 7-11 group 2. For pos 5 the first pass moves last from 3 to 6,
     * and the second finds 5 not above 6 and picks group 1. Positions past the end land in the
     * last group, because the loop breaks there.
     */
    private void changeHeadView(int pos) {
        // 兼容数据为空时的处理
        if (mHisRecdDatas.isEmpty()) {
            return;
        }
        // 循环判断展开子列表的索引区间，确定日期模块到展示listItem的索引关系
        int first = 0, last = mHisRecdDatas.get(0).getChildCount();
        for (int i = 0; i < mHisRecdDatas.size(); i++) {
            if (pos > last && i + 1 < mHisRecdDatas.size()) {
                // first briefly holds the previous bound but is replaced by the group index before
                // it is used.
                first = last;
                last += mHisRecdDatas.get(i + 1).getChildCount() + 1;
            } else {
                first = i;
                break;
            }
        }
        BaseGroupHolderData data = mHisRecdDatas.get(first);
        if (data instanceof HisRecdGroupData) {
            setHisRecdHead(((HisRecdGroupData) data).getItemTime());
        }
    }

    private void initFilterMenu() {
        // Descriptions are added in type order, so one index addresses both lists.
        mFilterTypes = mTmGHisRecdDev.getFilterItemTypes();
        if (!SysUtils.Arrays.isEmpty(mFilterTypes)) {
            mFilterArray.clear();
            byte curType;
            for (byte type : mFilterTypes) {
                curType = type;
                mFilterArray.add(mHisRecdFilter.getItemDesc(curType));
            }
        }

        // With no descriptions no menu is built, and clicks on the filter area then do nothing.
        if (SysUtils.Arrays.isEmpty(mFilterArray)) {
            return;
        }

        mFilterMenu = new PopMenu(getActivity());
        for (String desc : mFilterArray) {
            mFilterMenu.addItem(new PopMenuItem(desc));
            mFilterMenu.setOnItemClickListener(this);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // 筛选按钮 -- 默认展示
        if (v == mLayoutFilter && mFilterMenu != null) {
            mFilterMenu.showAlignRight(v);
        } else if (v == mVBackTop) {
            backToTop();
        }
    }

    protected void backToTop() {
        mRecyclerView.scrollToPosition(0);
        // Header is moved to the first group directly instead of waiting for scroll callbacks.
        changeHeadView(0);
        mVBackTop.setVisibility(View.GONE);
    }


    @Override
    public void onItemClick(String desc) {
        // Choosing the current entry does nothing; with the initial index 0, that includes the
        // first entry before any other choice.
        if (desc == null || desc.equals(getCurFilterDesc())) {
            return;
        }
        // The filter type must change before refreshPageUi reads it, and backToTop then resets the
        // position and header for the new list.
        setFilterDesc(desc);
        refreshPageUi();
        backToTop();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 判断设备是否在线，不在线弹出提示
        checkDevOffline();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // mHisRecdDatas is rebuilt only when the UI returns a list; on null the previous groups
        // stay and are passed to the adapter again.
        List<ClibTmGHisRecdItem> recdItems;
        if (mCurFilterType == DF_TYPE_INDEX) {
            recdItems = mTmGCurveUI.getAllHisItems();
        } else {
            recdItems = mTmGCurveUI.getAllHisItems(mCurFilterType);
        }
        if (recdItems != null) {
            ClibTmGHisRecdItem item;
            HisRecdGroupData groupData = null;
            String preDate = "";
            mHisRecdDatas.clear();
            for (Iterator<ClibTmGHisRecdItem> iter = recdItems.iterator(); iter.hasNext(); ) {
                item = iter.next();
                // Items are filtered even after a type-specific fetch, and checkHisItem may then
                // replace, drop or invalidate each one.
                if (!mHisRecdFilter.isFilterType(mCurFilterType, item)) {
                    continue;
                }
                item = mHisRecdParser.checkHisItem(item);
                if (item == null || !item.mValid) {
                    continue;
                }

                // 获取时间戳对应的天数
                String curDate = SysUtils.Time.getFormatTime("yyyy/MM/dd", item.mTimeStamp);

                // 设置第一条的groupData
                if (SysUtils.Text.isEmpty(preDate)) {
                    // Runs only for the first kept item; afterwards preDate always holds a
                    // full date.
                    groupData = new HisRecdGroupData(item.mTimeStamp);
                    // Groups are created expanded and cannot collapse, so every child row stays in
                    // the flat list that changeHeadView counts.
                    groupData.setExpanded(true);
                    groupData.setSupportExpand(false);
                    // 第一条同时为上一条设置天数
                    preDate = curDate;
                }
                // 天数相同包装数据到当前groupData
                if (preDate.equals(curDate)) {
                    // Groups break only when the date changes between consecutive kept
                    // items, so the same date seen again after another date starts a new group. Each
                    // group keeps its first item's timestamp for the header.
                    HisRecdChildData child = new HisRecdChildData();
                    // The first kept item also reaches this branch, because preDate was just set
                    // to its date, so it becomes the first child.
                    child.itemData = mHisRecdParser.parseHisItemLv(item);
                    if (groupData != null) {
                        groupData.addChildList(child);
                    }
                } else {
                    // 日期不同时，若当前groupData有效添加groupData到列表
                    if (groupData != null && !groupData.isChildEmpty()) {
                        // 确保上一个group为展开状态
                        if (!groupData.isExpanded()) {
                            groupData.changeExpanded();
                        }
                        // Only non-empty groups are added. Example with kept days A, A, B: A gets
                        // two children and is added here when B arrives, and B is added after the
                        // loop.
                        mHisRecdDatas.add(groupData);
                    }
                    // 创建新的groupData，设置展开状态
                    groupData = new HisRecdGroupData(item.mTimeStamp);
                    groupData.setExpanded(true);
                    groupData.setSupportExpand(false);
                    HisRecdChildData child = new HisRecdChildData();
                    child.itemData = mHisRecdParser.parseHisItemLv(item);
                    groupData.addChildList(child);
                    // 天数不同同步为preDate赋值
                    preDate = curDate;
                }
            }
            // 当最后一个不为空时的添加列表
            if (groupData != null && !groupData.isChildEmpty()) {
                if (!groupData.isExpanded()) {
                    groupData.changeExpanded();
                }
                mHisRecdDatas.add(groupData);
            }
        }
        int size = mHisRecdDatas.size();
        // Flags the final child of the final group as the list end; an empty result skips this.
        if (size > 0 && !mHisRecdDatas.get(size - 1).isChildEmpty()) {
            List<BaseHolderData> holderChild = mHisRecdDatas.get(size - 1).getChildList();
            if (!holderChild.isEmpty()) {
                BaseHolderData child = holderChild.get(holderChild.size() - 1);
                if (child instanceof HisRecdChildData) {
                    // 标记整体列表的最后一条
                    ((HisRecdChildData) child).lastItem = true;
                }
            }
        }
        updateListDatas(mHisRecdDatas);
        // Header is re-synced to the stored position because group boundaries may have moved.
        changeHeadView(lastVisibleItemPosition);
    }

    @Override
    public void onKitEventReceived(int eventType, int handle, int why) {
        UiUtils.Dev.logKitEvent(this, eventType, handle, why);
        switch (eventType) {
            // Only event types 4 and 402 rebuild the list; every event is logged first.
            case 4:
            case 402:
                refreshPageUi();
                break;
            default:
        }
    }

    private void setHisRecdHead(int timeStamp) {
        // A negative timestamp means unsynced time: date fields are hidden and the week field
        // shows a notice in a pixel-sized font.
        if (timeStamp < 0) {
            mTxtMonthDay.setVisibility(View.GONE);
            mTxtHeadYear.setVisibility(View.GONE);
            mTxtHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ThemeManager.getDimens(R.dimen.bsvw_font_biggest));
            mTxtHeadWeek.setText(ThemeManager.getString(R.string.hsry_time_unsync));
        } else {
            mTxtMonthDay.setVisibility(View.VISIBLE);
            mTxtHeadYear.setVisibility(View.VISIBLE);
            mTxtHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, WEEK_FONT_SIZE);
            int week = SysUtils.Time.getCalendarField(timeStamp, Calendar.DAY_OF_WEEK);
            mTxtHeadWeek.setText(UiUtils.TimeEnh.getWeekDay(week));
            mTxtHeadYear.setText(SysUtils.Time.getFormatTime("yyyy", timeStamp));
            mTxtMonthDay.setText(SysUtils.Time.getFormatTime("MM/dd", timeStamp));
        }
    }

    protected void setFilterDesc(String desc) {
        // Empty text is ignored and leaves the filter unchanged.
        if (TextUtils.isEmpty(desc)) {
            return;
        }
        mTxtFilterDesc.setText(desc);
        // An unmatched description still updates the shown text; findFilterIndexByDesc decides
        // which index follows.
        this.mCurFilterIndex = findFilterIndexByDesc(desc);

        // 获取当前类型
        if (mCurFilterIndex < 0 || mCurFilterIndex >= mFilterTypes.length) {
            return;
        }
        mCurFilterType = mFilterTypes[mCurFilterIndex];
    }

    protected String getCurFilterDesc() {
        // Null when there are no filters or the index is out of range; onItemClick then treats any
        // description as new.
        if (SysUtils.Arrays.isEmpty(mFilterArray) || this.mCurFilterIndex < 0
                || mFilterArray.size() <= mCurFilterIndex) {
            return null;
        }

        return mFilterArray.get(mCurFilterIndex);
    }

    protected int findFilterIndexByDesc(String desc) {
        if (SysUtils.Arrays.isEmpty(mFilterArray)) {
            return -1;
        }
        // Counts up once per entry and stops at the match; when nothing matches it ends at the
        // last index rather than -1, which comes back only for an empty list.
        int index = -1;
        for (String filterDesc : mFilterArray) {
            index++;
            if (filterDesc.equals(desc)) {
                break;
            }
        }
        return index;
    }

}
