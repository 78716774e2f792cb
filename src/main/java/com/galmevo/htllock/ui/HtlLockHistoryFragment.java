/*
 * Shows a door-lock slave device's history records in a list with two tabs, open-door records and
 * warning records, and filters the open-door tab by date, unlock category and user name. initDatas
 * binds the device and its history interfaces, refreshPageUi turns every raw item into door or
 * warning rows in mDataSource, and doDataFilter passes those rows and a packed filter string to
 * the adapter. The filter state (mFilterDate, mFilterCategory, mFilterName) is shared by the
 * dialogs, the name box and doDataFilter. Kit events from the device and its master refresh the
 * page, and onStop may ask HtlLockHisRecdManager to fetch missing records from a server.
 */
package com.galmevo.htllock.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdListFragment;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.htllock.helper.HtlLockHisRecdManager;
import com.galmevo.htllock.helper.data.LocHisRecdSummary;
import com.galmevo.htllock.impl.HtlLockHistoryAdapter;
import com.galmevo.htllock.ui.data.HtlLockDoorData;
import com.galmevo.htllock.ui.data.HtlLockWarnData;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevStatNetwork;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HtlLockHistoryFragment extends
        BaseHisRecdListFragment<ClibMcbHisRecdItem> implements KitEventHandler {
    /**
     * Tab values kept in mCurType and passed to the adapter through setCurrentType.
     */
    public static final int TYPE_OPEN_DOOR = 1;
    public static final int TYPE_WARN_RECORD = 2;

    private RelativeLayout mRlTypeOpenDoor = null;
    private ImageView mImgVOpenDoor = null;
    private TextView mTxtOpenDoor = null;
    private RelativeLayout mRlTypeWarn = null;
    private ImageView mImgVWarn = null;
    private TextView mTxtWarn = null;

    private LinearLayout mLlChoseOpenDoor = null;
    private RelativeLayout mRlChoseDate = null;
    private TextView mTxtChoseDate = null;
    private RelativeLayout mRlChoseCategory = null;
    private TextView mTxtChoseCategory = null;
    private EditText mEdtUserName = null;

    private HtlLockHistoryAdapter mHisAdapter = null;

    private HtlLockSlave mHtlLockSlave = null;

    /**
     * Wheel labels whose positions are the category codes stored in mFilterCategory, so index 0 is
     * the "all" entry.
     */
    private String[] mCategoryDesc = null;
    /**
     * Its millisecond field records whether a date filter is active: 0 after initField and after
     * the neutral "all" button, 1 after a date is confirmed.
     */
    private Calendar mFilterDate = Calendar.getInstance();
    /**
     * Index into mCategoryDesc chosen in the category wheel; 0 selects the first, "all" entry.
     */
    private byte mFilterCategory = 0;
    /**
     * Trimmed text of the user name box; empty until the user types.
     */
    private String mFilterName = "";

    private int mCurType = TYPE_OPEN_DOOR;

    /**
     * Rows built by refreshPageUi for the current tab only, either HtlLockDoorData or
     * HtlLockWarnData; the adapter is handed this same list on each open-door filter.
     */
    private List<BaseHolderData> mDataSource = new ArrayList<>();

    /**
     * Puts a boolean flag and the device handle into a Bundle and opens this fragment inside
     * SimpleActivity.
     */
    public static void showThisPage(Context context, int handle) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(context, HtlLockHistoryFragment.class, bundle);
    }

    @Override
    protected void initField() {
        super.initField();
        setImmerseTitle(false);
        mCategoryDesc = new String[] {
                ThemeManager.getString(R.string.hlck_category_all),
                ThemeManager.getString(R.string.hlck_category_finger),
                ThemeManager.getString(R.string.hlck_category_pwd),
                ThemeManager.getString(R.string.hlck_category_card),
                ThemeManager.getString(R.string.hlck_category_temp_pwd),
                ThemeManager.getString(R.string.hlck_category_remote),};

        // Clearing milliseconds starts the page with no date filter, because doDataFilter sends
        // this timestamp in the filter string.
        mFilterDate.set(Calendar.MILLISECOND, 0);

        mHisAdapter = new HtlLockHistoryAdapter();
    }

    @Override
    protected boolean initDatas() {
        // Binding fails and returns false unless the device implements both HistoryRecordDev and
        // HtlLockSlave; refreshPageUi(true) then stops.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev == null
                || !(baseDev instanceof HistoryRecordDev)
                || !(baseDev instanceof HtlLockSlave)) {
            return false;
        }

        // State is re-queried on every bind, and the title uses the device's display name only
        // when a title bar is shown.
        baseDev.queryStateInfo();
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(baseDev));
        }

        // mHtlLockSlave is set before mHisRecdUI is checked, so it stays assigned even when this
        // method returns false.
        mHtlLockSlave = (HtlLockSlave) baseDev;
        // 获取界面功能接口
        mHisRecdUI = ((HistoryRecordDev) baseDev).getHisRecdUiInterface();
        // 获取历史记录解析类
        mHisRecdParser = ((HistoryRecordDev) baseDev).getHisRecdItemParser();
        if(mHisRecdUI != null) {
            // Caps stored history at 500 items; the result is true only when the UI interface
            // exists, since refreshPageUi reads every item from it.
            mHisRecdUI.setSaveCount(500);
        }
        return mHisRecdUI != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.hlck_fragment_history);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // Listens to the 400-499 and 0-99 event ranges for this device and 0-99 for its master
        // gateway; this needs mHtlLockSlave already set by initDatas.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400,
                499);

        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0,
                99);

        ShareData.sKitEventDispatcher.registerEvent(this, mHtlLockSlave.getMasterHandle(),
                0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();

        // Drops every registration made in onCompatResume, so events reach this page only while it
        // is resumed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void initView() {
        super.initView();
        setBackgroundImage(R.drawable.hlck_page_bg);
        // The empty-list icon and text are tinted 80% white to read on the custom page background.
        setEmptyListImageColor(ThemeManager.getColor(R.color.comm_white_80), PorterDuff.Mode.SRC_IN);
        setEmptyListTextColor(ThemeManager.getColor(R.color.comm_white_80));
        mRecyclerView.setBackgroundColor(Color.TRANSPARENT);

        mRlTypeOpenDoor = (RelativeLayout) findViewById(R.id.rl_history_type_open_door);
        mImgVOpenDoor = (ImageView) findViewById(R.id.imgv_history_type_open_door);
        mTxtOpenDoor = (TextView) findViewById(R.id.txt_history_type_open_door);
        mRlTypeWarn = (RelativeLayout) findViewById(R.id.rl_history_type_warning);
        mImgVWarn = (ImageView) findViewById(R.id.imgv_history_type_warning);
        mTxtWarn = (TextView) findViewById(R.id.txt_history_type_warning);
        mLlChoseOpenDoor = (LinearLayout) findViewById(R.id.ll_history_open_door_chose);
        mRlChoseDate = (RelativeLayout) findViewById(R.id.rl_history_chose_date);
        mTxtChoseDate = (TextView) findViewById(R.id.txt_history_chose_date);
        mRlChoseCategory = (RelativeLayout) findViewById(R.id.rl_history_chose_category);
        mTxtChoseCategory = (TextView) findViewById(R.id.txt_history_chose_category);
        mEdtUserName = (EditText) findViewById(R.id.edt_history_chose_name);

        setOnClickListener(mRlTypeOpenDoor, mRlTypeWarn, mRlChoseDate, mRlChoseCategory);

        // Each edit re-runs the filter at once, using the trimmed name.
        mEdtUserName.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                mFilterName = editable.toString().trim();
                doDataFilter();
            }
        });

        setLayoutManager(new LinearLayoutManager(getContext()));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Turning off change animations keeps rows from cross-fading when the adapter rebinds them
        // during filtering.
        itemAnimator.setSupportsChangeAnimations(false);
        setItemAnimator(itemAnimator);
        setAdapter(mHisAdapter);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        int viewId = v.getId();
        // A tab tap only acts when the tab changes: it recolours the tabs and rebuilds mDataSource
        // for the new type, since each tab keeps only its own rows.
        if (viewId == R.id.rl_history_type_open_door) {
            if (mCurType != TYPE_OPEN_DOOR) {
                mCurType = TYPE_OPEN_DOOR;
                setShowColor();

                refreshPageUi();
            }
        } else if (viewId == R.id.rl_history_type_warning) {
            if (mCurType != TYPE_WARN_RECORD) {
                mCurType = TYPE_WARN_RECORD;
                setShowColor();

                refreshPageUi();
            }
        } else if (viewId == R.id.rl_history_chose_date) {
            // Offers the current year and the four before it.
            showDateDialog(5);
        } else if (viewId == R.id.rl_history_chose_category) {
            showCategoryDialog();
        }
    }

    /**
     * Column ids for the date wheel, used in setup and in onScrollFinish to tell which column
     * moved.
     */
    private static final int INDEX_YEAR = 1;
    private static final int INDEX_MONTH = 2;
    private static final int INDEX_DAY = 3;

    /**
     * Builds a three-column year/month/day wheel preset to mFilterDate; OK applies a date filter,
     * the neutral button clears it, and scrolling year or month resizes the day column.
     */
    private void showDateDialog(final int year) {
        final Calendar calendar = Calendar.getInstance();

        final WheelDialogFragment wheelDialog = DialogFactory.buildWheelDialog(ThemeManager.getString(R.string.hlck_history_date), null);
        WheelDialogFragment.Item yearItem = WheelDialogFragment.buildItem(INDEX_YEAR);
        // Years run newest first: with current year Y and year = 5 the list is Y, Y-1, Y-2, Y-3,
        // Y-4.
        List<String> items = new ArrayList<>(year);
        for (int i = 0; i < year; i++) {
            items.add(String.valueOf(calendar.get(Calendar.YEAR)));
            calendar.add(Calendar.YEAR, -1);
        }
        yearItem.label(ThemeManager.getString(R.string.bsvw_comm_year)).setDataSource(items);
        yearItem.currentValue(String.valueOf(mFilterDate.get(Calendar.YEAR)));

        WheelDialogFragment.Item monthItem = WheelDialogFragment.buildItem(INDEX_MONTH);
        monthItem.label(ThemeManager.getString(R.string.bsvw_comm_month)).setDataSource(
                UiUtils.TimeEnh.getMonths(false));
        // Calendar months are zero-based, so adding 1 matches the 1 to 12 labels on the wheel.
        monthItem.currentValue(String.valueOf(mFilterDate.get(Calendar.MONTH) + 1));

        WheelDialogFragment.Item dayItem = WheelDialogFragment.buildItem(INDEX_DAY);
        // The first day list fits the filter month, for example 29 entries for February of a leap
        // year.
        List<String> days = buildDayItems(mFilterDate.getActualMaximum(Calendar.DATE));
        dayItem.label(ThemeManager.getString(R.string.bsvw_comm_day)).setDataSource(days);
        dayItem.currentValue(String.valueOf(mFilterDate.get(Calendar.DATE)));
        wheelDialog.addItems(yearItem, monthItem, dayItem);

        // calendar was moved back by the year loop. It now tracks the wheel selection, starting
        // from the first day of the filter month, so month lengths are computed for the chosen
        // year and month.
        calendar.setTimeInMillis(mFilterDate.getTimeInMillis());
        // Day 1 matters: from day 31, setting MONTH to February on a lenient Calendar would roll
        // into March and give 31 days.
        calendar.set(Calendar.DATE, 1);
        wheelDialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] values = wheelDialog.getSelectedValue();
                // Fewer than three values leaves the filter and label as they were.
                if (values == null || values.length < 3) {
                    return;
                }

                int curYear = Integer.valueOf(values[0]);
                int curMonth = Integer.valueOf(values[1]) - 1;
                int curDay = Integer.valueOf(values[2]);
                // Only year, month and day are replaced; hour, minute and second keep whatever
                // mFilterDate already held.
                mFilterDate.set(curYear, curMonth, curDay);
                // Millisecond 1 marks the date filter as active in the timestamp that
                // buildFilterContent sends.
                mFilterDate.set(Calendar.MILLISECOND, 1);

                mTxtChoseDate.setText(SysUtils.Time.getFormatTime("yyyy-MM-dd", mFilterDate.getTime()));

                doDataFilter();
            }
        });

        wheelDialog.setNeutralMsg(R.string.hlck_category_all, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing only the millisecond marker keeps the chosen day, so the wheel reopens
                // on it.
                mFilterDate.set(Calendar.MILLISECOND, 0);
                mTxtChoseDate.setText(ThemeManager.getString(R.string.hlck_category_all));
                doDataFilter();
            }
        });

        wheelDialog.setWheelListener(new WheelDialogFragment.OnWheelListener() {
            @Override
            public void onScrolling(int index, String value, String item) {

            }

            @Override
            public void onScrollFinish(int index, String value, int position) {
                // After the year changes, the month length is recomputed for that year, for
                // example February giving 28 or 29 days.
                if (index == INDEX_YEAR) {
                    calendar.set(Calendar.YEAR, Integer.valueOf(value));
                    List<String> days = buildDayItems(calendar.getActualMaximum(Calendar.DATE));
                    wheelDialog.notifyDataChanged(INDEX_DAY, days.toArray(new String[days.size()]));
                } else if (index == INDEX_MONTH) {
                    // The wheel value is the 1 to 12 label, so 1 is subtracted before it goes into
                    // the zero-based Calendar.
                    calendar.set(Calendar.MONTH, Integer.valueOf(value) - 1);
                    List<String> days = buildDayItems(calendar.getActualMaximum(Calendar.DATE));
                    wheelDialog.notifyDataChanged(INDEX_DAY, days.toArray(new String[days.size()]));
                }
            }
        });

        wheelDialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        wheelDialog.show(this);
    }

    private List<String> buildDayItems(int days) {
        // Capacity 31 is the longest month; the list holds "1" up to days.
        List<String> list = new ArrayList<>(31);
        for (int i = 0; i < days; i++) {
            list.add(String.valueOf(i + 1));
        }
        return list;
    }

    /**
     * Single-column wheel over mCategoryDesc, opened at the current category; OK stores the new
     * index and refilters.
     */
    private void showCategoryDialog() {
        final WheelDialogFragment wheelDialog = DialogFactory.buildWheelDialog(ThemeManager.getString(R.string.hlck_history_category), null);

        // 2 is only this column's id; the same id reads back the selection.
        WheelDialogFragment.Item wheelItem = WheelDialogFragment.buildItem(2);
        wheelItem.addDataSource(mCategoryDesc).currentIndex(mFilterCategory);
        wheelDialog.addItems(wheelItem);

        wheelDialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = wheelDialog.getSelectedValue(2);
                mTxtChoseCategory.setText(content);
                // The wheel index becomes the category code; a byte is enough for the six entries.
                mFilterCategory = (byte) wheelDialog.getSelectedIndex(2);
                doDataFilter();
            }
        });
        wheelDialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        wheelDialog.show(this);
    }

    private String buildFilterContent() {
        // Packs the filter as category#millis#name, for example "0#<mFilterDate millis>#" with an
        // empty name box.
        return mFilterCategory + "#" + mFilterDate.getTimeInMillis() + "#" + mFilterName;
    }

    /**
     * Only the open-door tab is filtered: it reloads the adapter with mDataSource and applies the
     * filter string, while the warning tab only sets the adapter type.
     */
    private void doDataFilter() {
        switch (mCurType) {
            case TYPE_WARN_RECORD:
                mHisAdapter.setCurrentType(TYPE_WARN_RECORD);
                break;
            case TYPE_OPEN_DOOR:
                mHisAdapter.setCurrentType(TYPE_OPEN_DOOR);
                mHisAdapter.setAllDataSource(mDataSource);
                mHisAdapter.filter(buildFilterContent());
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the active tab with mMainColor and resets the other to white; the date, category
     * and name bar is visible only on the open-door tab.
     */
    private void setShowColor() {
        switch (mCurType) {
            case TYPE_WARN_RECORD:
                mLlChoseOpenDoor.setVisibility(View.GONE);
                mImgVWarn.setColorFilter(mMainColor);
                mTxtWarn.setTextColor(mMainColor);
                mImgVOpenDoor.clearColorFilter();
                mTxtOpenDoor.setTextColor(ThemeManager.getColor(R.color.comm_white));
                break;
            case TYPE_OPEN_DOOR:
                mLlChoseOpenDoor.setVisibility(View.VISIBLE);
                mImgVOpenDoor.setColorFilter(mMainColor);
                mTxtOpenDoor.setTextColor(mMainColor);
                mImgVWarn.clearColorFilter();
                mTxtWarn.setTextColor(ThemeManager.getColor(R.color.comm_white));
                break;
            default:
                break;
        }
    }

    @Override
    protected void refreshPageUi(boolean show) {
        // With show true the device binding is rebuilt first, and the refresh is abandoned when it
        // fails.
        if (show && !initDatas()) {
            return;
        }

        super.refreshPageUi(show);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // Rebuilds mDataSource from every stored item for the current tab, then hands it to the
        // list and the filter; it reads mHisRecdUI and mHtlLockSlave, so initDatas must have
        // succeeded.
        checkDevOffline(mHtlLockSlave);

        setShowColor();

        mDataSource.clear();
        for (ClibMcbHisRecdItem item : mHisRecdUI.getAllHisItems()) {
            // Items are passed through the parser first; null or invalid results are logged and
            // skipped.
            item = mHisRecdParser.checkHisItem(item);
            if(item == null || !item.mValid) {
                Log.History.e("The htl check history item invalid : " + item);
                continue;
            }

            // Type 5 items are open-door records and any other type is a warning, so each valid
            // item lands in at most one tab.
            if (mCurType == TYPE_OPEN_DOOR && item.mType == 5) {
                // The create id takes its high byte from mValue and its low byte from mExValue:
                // mValue 0x12 and mExValue 0x34 give 0x1234.
                short createId = (short) ((item.mValue << 8 & 0xFF00) | (item.mExValue & 0xFF));
                createId = HtlLockHelper.getHtlLockCreateId(mHtlLockSlave, createId);

                ClibUserManage userManage = HtlLockHelper.findUserMange(mHtlLockSlave, createId);
                // A match that is not a user object is replaced by its parent entry, so the row
                // shows the owning user.
                if(userManage != null && !userManage.isUserObj()) {
                    userManage = HtlLockHelper.findUserMange(mHtlLockSlave, userManage.getParentIndex());
                }

                // 找不到对应用户且创建ID不合法时, 视为非法记录并跳过
                if(userManage == null && !HtlLockHelper.checkCreateIdValid(createId)) {
                    Log.History.e("The Htl History item is invalid," + item);
                    continue;
                }

                // Rows with no user keep the create id, picture id 0 and a name taken from
                // parseLockTypeID.
                HtlLockDoorData doorData = new HtlLockDoorData();
                doorData.timestamp = item.mTimeStamp;
                doorData.createId = createId;
                doorData.picId = userManage == null ? 0 : userManage.getPicId();
                doorData.name = userManage == null ? HtlLockHelper.parseLockTypeID(createId) : userManage.getShowName();
                doorData.orgItem = item;
                doorData.orgUserManage = userManage;
                doorData.mDevSn = mHtlLockSlave.getSn();
                mDataSource.add(doorData);
            } else if (mCurType == TYPE_WARN_RECORD && item.mType != 5) {
                HtlLockWarnData warnData = new HtlLockWarnData();
                warnData.orgItem = item;
                warnData.timestamp = item.mTimeStamp;
                warnData.title = mHisRecdParser.parseHisItemDesc(item);
                mDataSource.add(warnData);
            }
        }

        // Shows the full list first; on the open-door tab doDataFilter then narrows it.
        updateListDatas(mDataSource);

        doDataFilter();
    }

    @NonNull
    private LocHisRecdSummary buildLocHisRecdSummary() {
        LocHisRecdSummary recdSummary = new LocHisRecdSummary();
        recdSummary.mDevSn = mHtlLockSlave.getSn();

        List<ClibMcbHisRecdItem> allItems = mHisRecdUI.getAllHisItems();

        if(SysUtils.Arrays.isEmpty(allItems)) {
            // With no items it uses the current time in seconds and Integer.MIN_VALUE as the
            // index.
            recdSummary.lastTimestamp = (int) (System.currentTimeMillis() / 1000);
            recdSummary.lastIndex     = Integer.MIN_VALUE;
        } else {
            ClibMcbHisRecdItem lastItem = allItems.get(allItems.size() - 1);
            recdSummary.lastTimestamp = lastItem.mTimeStamp;
            recdSummary.lastIndex     = lastItem.mIndex;

            // 收集缺失记录条目
            int lastIndex = lastItem.mIndex;
            // Each point holds the first and last missing index between neighbouring items. For
            // indices 8, 7, 4, 3 in that order, lastIndex starts at 3; item 8 gives 2 > 8 false,
            // item 7 gives 7 > 7 false, item 4 gives 6 > 4 and adds (5, 6), item 3 gives 3 > 3
            // false.
            for(ClibMcbHisRecdItem item : allItems) {
                lastIndex = lastIndex - 1;
                if(lastIndex > item.mIndex) {
                    recdSummary.addPoint(new Point(item.mIndex + 1, lastIndex));
                }
                lastIndex = item.mIndex;
            }
        }

        return recdSummary;
    }


    /**
     * Returns the master's network getServerDoName value only when the master is an McbGwDev with
     * state and network info, otherwise null.
     */
    private String getDevConnServerIp() {
        BaseDev masterDev = UiShareData.sApiFactory.getDev(mHtlLockSlave.getMasterHandle());
        if(masterDev != null && masterDev instanceof McbGwDev) {
            DevStateInfo stateInfo = masterDev.getStateInfo();
            if(stateInfo != null) {
                ClibDevStatNetwork netstat = stateInfo.getNetworkState();
                if(netstat != null) {
                    return netstat.getServerDoName();
                }
            }
        }
        return null;
    }

    @Override
    public void onStop() {
        super.onStop();

        // 如果设备已经查询过了, 就不再继续查询
        if(HtlLockHisRecdManager.hasCheckedHisRecd(mHtlLockSlave.getSn())) {
            return;
        }

        String devConnIp = getDevConnServerIp();
        Log.Tools.i("the device connect server ip : " + devConnIp);

        // 设备所连的网关没有连接服务器, 则无法从服务器获取历史记录
        if(!SysUtils.Text.isEmpty(devConnIp)) {
            // The summary is built only when the gateway reports a non-empty server value.
            LocHisRecdSummary recdSummary = buildLocHisRecdSummary();  // 从列表中构造出历史摘要索引
            recdSummary.mDevConnectIp = devConnIp;
            Log.Tools.i("prepare to query server history record : " + recdSummary);
            HtlLockHisRecdManager.tryToCheckNetHisRecd(recdSummary);
        }
    }

    @Override
    public void onKitEventReceived(int event, int handle, int errCode) {
        UiUtils.Dev.logKitEvent(this, event, handle, errCode);

        // Events 1 to 4 only re-check the offline state; 402 rebinds the device and rebuilds the
        // list; other events in the registered ranges are only logged.
        switch (event) {
            case 1:
                checkDevOffline();
                break;
            case 2:
                checkDevOffline();
                break;
            case 3:
                checkDevOffline();
                break;
            case 4:
                checkDevOffline();
                break;
            case 402:
                refreshPageUi(true);
                break;
            default:
                break;
        }
    }
}
