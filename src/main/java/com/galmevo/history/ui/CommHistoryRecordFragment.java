/*
 * Shows one device's history records, found by its handle, as a list of day groups. `initDatas`
 * resolves the device plus a parser and a UI source; `refreshPageUi()` turns the items into groups
 * in `mHisRecdDatas` and hands them to the adapter. A date header tracks the group under the first
 * visible row, using the position recorded in `onScrolled`. A back-to-top button appears once the
 * list has scrolled. Kit events are registered on resume and unregistered on pause, and they
 * trigger refreshes, with event 4 throttled.
 */
package com.galmevo.history.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HisRecdDev;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.R;
import com.galmevo.history.TmGHistoryRecordDev;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.ui.data.HisRecdChildData;
import com.galmevo.history.ui.data.HisRecdGroupData;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 通用的历史记录列表碎片
 */
public class CommHistoryRecordFragment extends BaseHisRecdListFragment<BaseHisRecdItem> implements KitEventHandler
{
	/**
	 * 刷新UI的时间间隔
	 */
	private static final int DEX_REFRESH_UI_MS = 3000;
	/**
	 * 返回顶部
	 */
	private View mVBackTop;

	/**
	 * Head views are bound in `initView` only while `headViewUninitialized()` returns true, and
	 * `setHisRecdHead` writes to all four of them.
	 */
	private TextView mTxtHeadDay;
	private TextView mTxtHeadMonth;
	protected TextView mTxtHeadYear;
	protected TextView mTxtHeadWeek;

	/**
	 * 解析完成的历史记录
	 */
	private List<BaseGroupHolderData> mHisRecdDatas = new ArrayList<>();

	/**
	 * Despite its name, this is filled by `onScrolled` with `findFirstVisibleItemPosition()`. It
	 * is read by `changeHeadView` after scrolling stops and after each refresh.
	 */
	private int lastVisibleItemPosition = 0;
	/**
	 *
	 * 传递的参数:设备handle
	 */
	public static void showThisPage(Context context, int handle){
		// The fragment is opened inside `SimpleActivity` with the handle and a true "bf.k.st" flag
		// in its arguments.
		Bundle args = new Bundle();
		args.putBoolean("bf.k.st", true);
		args.putInt("bf.k.handle", handle);
		SimpleActivity.startFragment(context, CommHistoryRecordFragment.class, args);
	}

	/**
	 * Stays null until `initDatas` runs. While it is null, `onRegisterCareEvent` registers only
	 * this fragment's own handle.
	 */
	private BaseDev mBaseDev = null;

	@Override
	protected void setContent() {
		setContentView(R.layout.hsry_fragment_history_record);
	}

	@SuppressWarnings("deprecation")
    @Override
	protected void initView() {
		super.initView();
		// Without a title but with a custom background, the root is padded by the title space at
		// the top and the tab layout height at the bottom.
		if (!mShowTitle && mUseCustomBg) {
			mRootView.setPadding(0, ControlBarHelper.getTitleSpace(), 0, ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));
		}
		mVBackTop = findViewById(R.id.imgv_history_record_back_top);

		if (headViewUninitialized()) {
            mTxtHeadDay = (TextView) findViewById(R.id.txt_history_record_day);
            mTxtHeadMonth = (TextView) findViewById(R.id.txt_history_record_month);
            mTxtHeadYear = (TextView) findViewById(R.id.txt_history_record_year);
            mTxtHeadWeek = (TextView) findViewById(R.id.txt_history_record_week);
        }

		// Both colors use the theme icon tint. The text falls back to white at alpha 204 of 255,
		// about 80% opacity.
		setEmptyListImageColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_icon_tint, Color.WHITE), PorterDuff.Mode.SRC_IN);
		setEmptyListTextColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_icon_tint,
				Color.argb(204, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE))));
		setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
		setOnClickListener(mVBackTop);

		// 头部 默认时间是当前时间
		setHisRecdHead((int)(System.currentTimeMillis() / 1000L));
		// Button visibility and the header are updated only when scrolling goes idle. `onScrolled`
		// only records the first visible position.
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if(RecyclerView.SCROLL_STATE_IDLE == newState ){
					final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
					if(layoutManager instanceof LinearLayoutManager){
						final LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
						// The hide check runs second, so it wins: with rows 0 to 5 visible the
						// last position is above 0, but the first is 0, so the button stays gone.
						if( manager.findLastVisibleItemPosition() > 0 ){
							mVBackTop.setVisibility(View.VISIBLE);
						}
						if( manager.findFirstVisibleItemPosition() <= 1){ // 当前的首个位置<=1, 隐藏返回顶部
							mVBackTop.setVisibility(View.GONE);
						}

						changeHeadView(lastVisibleItemPosition);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				if(layoutManager instanceof LinearLayoutManager){
					final LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
					lastVisibleItemPosition = manager.findFirstVisibleItemPosition();
				}
			}
		});

		// Hidden at start whatever the listener would decide, since no scroll has happened yet.
		mVBackTop.setVisibility(View.GONE);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v.getId() == R.id.imgv_history_record_back_top) {
			backToTop();
		}
	}

	/**
	 * 返回顶部
	 */
	protected void backToTop() {
		// The header is reset straight to group 0 rather than waiting for a scroll-idle callback.
		mRecyclerView.scrollToPosition(0);
		changeHeadView(0);
		mVBackTop.setVisibility(View.GONE);
	}

	/**
	 * 头部 时间更新
	 * @param position 列表首个可见位置, position>=0
	 */
	private void changeHeadView(int position){
		// Maps a flat adapter position to its group. Each group takes one header row plus its
		// children, so `childSize` holds the last position that belongs to group `index`.
		if(mHisRecdDatas.isEmpty()){
			return;
		}
		int index = 0;
		int childSize = mHisRecdDatas.get(index).getChildCount();
		while (index<mHisRecdDatas.size()){
			// Example with groups of 3 and 2 children: group 0 covers positions 0 to 3 and group 1
			// covers 4 to 6. For position 5, 5 > 3 moves to index 1, `childSize` becomes 3+1+2=6,
			// and 5 <= 6 picks group 1.
			if(position<=childSize){
				break;
			}

			index++;
			// A position past the last group is clamped to the last group instead of running off
			// the list.
			if(index>=mHisRecdDatas.size()){
				index--;
				break;
			}

			childSize = childSize+1+ mHisRecdDatas.get(index).getChildCount();
		}

		BaseGroupHolderData holderData = mHisRecdDatas.get(index);
		if(holderData instanceof HisRecdGroupData){
			final HisRecdGroupData hisRecd = (HisRecdGroupData)holderData;
			setHisRecdHead(hisRecd.getItemTime());
		}
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// Registration happens on every resume and is undone as a whole in `onCompatPause`, so
		// listeners are never doubled across resumes.
		onRegisterCareEvent();
		checkDevOffline();
	}

	protected void onRegisterCareEvent(){
		// Two event ranges are watched on the device handle: 400 to 499 and 0 to 99.
		// `onKitEventReceived` acts on 1 to 4 and 402.
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
		if (mBaseDev instanceof Slave) {
			// 子机设备需要监听主机状态
			ShareData.sKitEventDispatcher.registerEvent(this, ((Slave)mBaseDev).getMasterHandle(), 0, 99);
		}
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		// Removes every registration of this handler, including the master-handle one added for a
		// `Slave`.
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	/**
	 * 设置日期，单独提取可以方便子类继承
	 * @param time time < 0 表示不同步时间
	 */
	@SuppressWarnings("deprecation")
	protected void setHisRecdHead(int time) {

	    // A negative time hides day and year, enlarges the week line for a not-synced text, and
	    // puts a device label in the month view. The else branch restores visibility and sizes
	    // before dates are shown.
	    if (time < 0) {
	        mTxtHeadDay.setVisibility(View.GONE);
	        mTxtHeadYear.setVisibility(View.GONE);

	        mTxtHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeManager.getDimens(R.dimen.bsvw_font_biggest));
	        mTxtHeadWeek.setText(ThemeManager.getString(R.string.hsry_time_unsync));
	        mTxtHeadMonth.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeManager.getDimens(R.dimen.bsvw_font_big));
	        mTxtHeadMonth.setText(ThemeManager.getString(R.string.hsry_device));
	        return;
        } else {
            mTxtHeadDay.setVisibility(View.VISIBLE);
            mTxtHeadYear.setVisibility(View.VISIBLE);
            mTxtHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeManager.getDimens(R.dimen.bsvw_font_smaller));
            mTxtHeadMonth.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeManager.getDimens(R.dimen.bsvw_font_biggest));
        }

        mTxtHeadDay.setText(SysUtils.Time.getFormatTime("dd", time));
        mTxtHeadMonth.setText(SysUtils.Time.getFormatTime("MM", time));

        // The `Calendar.DAY_OF_WEEK` number is turned into display text by
        // `UiUtils.TimeEnh.getWeekDay`.
        int intWeek = SysUtils.Time.getCalendarField(time, Calendar.DAY_OF_WEEK);
        String strWeekDay = UiUtils.TimeEnh.getWeekDay(intWeek);
        mTxtHeadWeek.setText(strWeekDay);

        // The year pattern comes from a string resource, so its format can differ by locale.
        String strYear = SysUtils.Time.getFormatTime(ThemeManager.getString(R.string.hsry_time_year), time);
        mTxtHeadYear.setText(strYear);
	}

	@Override
	protected boolean initDatas() {
		mBaseDev = UiShareData.sApiFactory.getDev(mHandle);
	    // Returning false here leaves the parser and UI untouched, and `refreshPageUi(true)` then
	    // stops before calling super.
	    if( !(mBaseDev instanceof HisRecdDev) ) {
	        return false;
	    }

	    if (mShowTitle) {
			mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(mBaseDev));
		} else if (mUseCustomBg) {
			setImmerseTitle(true);
		}

		// Each of parser and UI is taken from the device first and falls back to
		// `HistoryRecordAgent` only when the device gives null.
		if (mBaseDev instanceof HistoryRecordDev) {
			// 优先从设备获取
	        mHisRecdParser = ((HistoryRecordDev) mBaseDev).getHisRecdItemParser();
		} else if (mBaseDev instanceof TmGHistoryRecordDev) {
            mHisRecdParser = ((TmGHistoryRecordDev) mBaseDev).getHisRecdItemParser();
        }

	    if( mHisRecdParser==null ) {
	        mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(mHandle);
	    }

		if (mBaseDev instanceof HistoryRecordDev) {
            mHisRecdUI = ((HistoryRecordDev) mBaseDev).getHisRecdUiInterface();
		} else if (mBaseDev instanceof TmGHistoryRecordDev) {
            mHisRecdUI = ((TmGHistoryRecordDev) mBaseDev).getHisRecdUiInterface();
        }

        if( mHisRecdUI==null ) {
            mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(mHandle);
        }

        // Returns true only when both a parser and a UI source exist, because `refreshPageUi()`
        // dereferences both.
        return mHisRecdParser!=null && mHisRecdUI!=null;
	}

	@Override
	protected void refreshPageUi(boolean needInitData) {
		// Thanks to `&&`, `initDatas` runs only when asked, and a failure skips the whole refresh,
		// including super.
		if (needInitData && !initDatas()) {
			return;
		}
		super.refreshPageUi(needInitData);
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		// Null from the filter hook means no filter, so all items are used. A non-null empty list
		// counts as a filter with no matches.
		List<BaseHisRecdItem> resList = getAllFilterHisItems();

		// 子类 有筛选信息时, 会优先使用
		if (resList == null) {
            resList = mHisRecdUI.getAllHisItems();// 非筛选 - 全部
        }
		if (resList == null || resList.isEmpty()){
			// An empty or missing result clears the groups, and an empty filter result does not
			// fall back to all items, so the list shows empty.
			mHisRecdDatas.clear();
		}

		if( resList!=null && !resList.isEmpty() ) {
			// 重新解析前清空已解析的数据
			mHisRecdDatas.clear();

			// An empty key marks that no group is open yet. The first valid item opens a group
			// and, through the `key.equals` branch just below, becomes its first child.
			String key = "";
			HisRecdGroupData groupData = null;
			for( BaseHisRecdItem recdItem : resList ) {
				// 历史记录项状态的检查!!! 如温湿度的历史记录需检查是否是可用项
				recdItem = mHisRecdParser.checkHisItem(recdItem);
				// The parser may replace an item or reject it by returning null or clearing
				// `mValid`. Rejected items never start or join a group.
				if( recdItem==null || !recdItem.mValid ) {
					continue;
				}
				// Items are grouped by calendar date, and a new group starts whenever that
				// changes. One group per day therefore needs time-ordered input.
				String mm = SysUtils.Time.getFormatTime("yyyyMMdd", recdItem.mTimeStamp);
				// 第一次进入默认
				if (SysUtils.Text.isEmpty(key)) {
					// Example: items dated the 1st, 1st and 2nd of a month give one group of two
					// children, and then, on the date change, a second group of one.
					groupData = new HisRecdGroupData(recdItem.mTimeStamp);
					// 默认展开
					groupData.setExpanded(true);
					groupData.setSupportExpand(false);
					key = mm;
				}

				if (key.equals(mm)) {
					HisRecdChildData childData = new HisRecdChildData();
					childData.itemData = mHisRecdParser.parseHisItemLv(recdItem);
					if (groupData != null) {
						groupData.addChildList(childData);
					}
				} else {
					// The finished group is stored only if it has children, and only when a new
					// date appears. The last open group is stored after the loop.
					if( groupData!=null && !groupData.isChildEmpty() ) {
						if (!groupData.isExpanded()) {
							groupData.changeExpanded();
						}
					    mHisRecdDatas.add(groupData);
                    }

					groupData = new HisRecdGroupData(recdItem.mTimeStamp);
					// 默认展开
					groupData.setExpanded(true);
					groupData.setSupportExpand(false);
					HisRecdChildData childData = new HisRecdChildData();
					childData.itemData = mHisRecdParser.parseHisItemLv(recdItem);
					groupData.addChildList(childData);
					key = mm;
				}
			}

			// 添加最后一组
			if (groupData != null && !groupData.isChildEmpty()) {
				// Every stored group ends up expanded, and `setSupportExpand(false)` keeps the
				// user from collapsing it.
				if (!groupData.isExpanded()) {
					groupData.changeExpanded();
				}
				mHisRecdDatas.add(groupData);
			}
		}

		// 标记最后一组的最后一项
		int groupSize = mHisRecdDatas.size();
		// Only the final child of the final group is flagged with `lastItem`. The flag is set on
		// new child objects built in this pass.
		if (groupSize > 0 && !mHisRecdDatas.get(groupSize - 1).isChildEmpty()) {
			List<BaseHolderData> list = mHisRecdDatas.get(groupSize - 1).getChildList();
			if (!list.isEmpty()) {
				BaseHolderData data = list.get(list.size() - 1);
				if (data instanceof HisRecdChildData) {
					((HisRecdChildData) data).lastItem = true;
				}
			}
		}

		updateListDatas(mHisRecdDatas);
		// After new data the header is recomputed from the last recorded first visible position,
		// which may now fall in a different group.
		changeHeadView(lastVisibleItemPosition);
		// Stamps the refresh time that event 4 checks against `DEX_REFRESH_UI_MS`.
		BsLogicUtils.IntervalTime.refreshRefreshTime();
	}

	@Override
	public void onKitEventReceived(int eventType, int handle, int why) {
		UiUtils.Dev.logKitEvent(this, eventType, handle, why);

		// Events 1 to 3 only recheck offline state, and 402 always reloads. Event types with no
		// case here are logged and ignored.
		switch (eventType) {
		case 1:
		case 2:
		case 3:
			checkDevOffline();
			break;
		case 4:
			// Reloads only when `refreshInTime` reports that no refresh happened within the last
			// 3000 ms. Bursts of event 4 therefore cause at most about one reload per interval.
			checkDevOffline();
			// 避免频繁刷新UI
			if (!BsLogicUtils.IntervalTime.refreshInTime(DEX_REFRESH_UI_MS)) {
				refreshPageUi(true);
			}
			break;
		case 402:
			refreshPageUi(true);
			break;
		}
	}

	/**
	 * A hook for subclasses with a filter. Returning a list, even an empty one, replaces the full
	 * item list from `mHisRecdUI`.
	 */
	protected List<BaseHisRecdItem> getAllFilterHisItems() {
		return null;
	}

	/**
	 * Returning false skips binding the head views in `initView`, but `setHisRecdHead` is still
	 * called there, so an override must assign the four head fields itself beforehand.
	 */
	protected boolean headViewUninitialized(){
		return true;
	}
}
