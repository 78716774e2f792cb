/*
 * Edits a timer setting and returns it to the opening fragment. The three timer styles are a
 * single time with a weekday repeat, a start–end period with a repeat, and a start–end period
 * without repeat. A caller builds a TimerPageParam with buildPageParam and starts the page with
 * showThisPage. initField restores the param, sets the title for its style and adds a save button.
 * refreshPageUi builds the rows for that style. Tapping a time row opens a wheel dialog with hour
 * and minute wheels, which writes the picked time back into mPageParam and redraws. Tapping a
 * weekday updates week. Save packs the fields into an integer list whose layout depends on the
 * style.
 */
package com.galmevo.lnkg.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.R;
import com.galmevo.view.custom.CommWeekSetAttacher;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleLineData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleRepeatData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @exclude
 * 操作定时的辅助界面
 *
 */
public class CmtyLnkgUiTypeTimerFragment extends BaseListFragment {
	private static final String KEY_PAGE_PARAM = "utf.k.param";

	/**
	 * Public so callers can pass one to buildPageParam. The style picks the rows shown in
	 * refreshPageUi and the layout of the saved list.
	 */
	public static final int STYLE_POINT_TIMER = 1; // 指定时间
	public static final int STYLE_PERIOD_TIMER = 2; // 时间段
	public static final int STYLE_NO_REPEAT_TIMER = 3; // 不重复的时间段

	/**
	 * Tells showTimerDialog which field to read and write. TIME and START both edit startTime,
	 * while END edits endTime.
	 */
	private static final int STYLE_DIALOG_TIME = 1;
	private static final int STYLE_DIALOG_START = 2;
	private static final int STYLE_DIALOG_END = 3;

	/**
	 * Caller's config name and view id, echoed back in the result so the caller knows which item
	 * was edited.
	 */
	private int mConfigIndex;
	private String mConfigName;
	private TimerPageParam mPageParam;

	/**
	 * Serializable so it can travel in the start Bundle. It is created only by buildPageParam and
	 * then edited in place by the dialog and the weekday listener until save.
	 */
	public static final class TimerPageParam implements Serializable {
		/*
		 * 配置类型是时间帧 1  是指定时间  { 开始时间  星期 }                  {startTime, week}
		 *                 2  是时间段   {开始时间  结束时间  星期}            {StartTime, endTime, week}
		 *                 3  是不重复的时间段   {开始时间  结束时间}          {startTime, endTime}
		 */
		private int startTime;
		private int endTime;
		private int week;
		private int style;

		private TimerPageParam() {}
	}

	/**
	 * 操作定时辅助类, 方便使用
	 *
	 * @param fragment 调起者的fragment
	 * @param param             the param
	 * @param configName 配置项名字
	 * @param viewId 操作的对象Id
	 * @param requestCode 启动页面请求码
	 */
	public static void showThisPage(@NonNull BaseFragment fragment, TimerPageParam param,
	        String configName, int viewId, int requestCode) {
		Bundle data = new Bundle();
		data.putBoolean("bf.k.st", true);
		data.putString("k.ui_type.config", configName);
		data.putInt("k.ui_index.config", viewId);
		// The caller's param object is stored under KEY_PAGE_PARAM and read back in initField.
		data.putSerializable(KEY_PAGE_PARAM, param);

		SimpleActivity.startFragmentForResult(fragment,
				CmtyLnkgUiTypeTimerFragment.class, data, requestCode);
	}

	/**
	 * 构造特殊参数
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @param week 星期
	 * @param style 风格
	 * @return 参数实例
     */
	public static TimerPageParam buildPageParam(int startTime, int endTime,
	         int week, int style) {
		TimerPageParam pageParam = new TimerPageParam();
		pageParam.startTime = startTime;
		pageParam.endTime = endTime;
		pageParam.week = week;
		pageParam.style = style;
		return pageParam;
	}

	@Override
	protected void initField() {
		mConfigName = mExtra.getString("k.ui_type.config");
		mConfigIndex = mExtra.getInt("k.ui_index.config", -1);
		// The title is set only when a param arrived and the title is shown.
		mPageParam = (TimerPageParam) mExtra.getSerializable(KEY_PAGE_PARAM);

		if (mPageParam != null && mShowTitle) {
			// Both period styles share the period title. Every other style value,
			// STYLE_POINT_TIMER included, gets the point-time title.
			if (mPageParam.style == STYLE_PERIOD_TIMER
			        || mPageParam.style == STYLE_NO_REPEAT_TIMER) {
				mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_period_time_title));
			}
			else {
				mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_point_time_title));
			}
		}

		mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Capacity 3 is the largest layout. An unmatched style saves an empty list.
				ArrayList<Integer> list = new ArrayList<>(3);
				// Layouts: point is [start, week], period is [start, end, week], and no-repeat is
				// [start, end]. For example, period with start 480, end 1020 and week w saves
				// [480, 1020, w].
				switch (mPageParam.style) {
				case STYLE_POINT_TIMER:
					list.add(mPageParam.startTime);
					list.add(mPageParam.week);
					break;
				case STYLE_PERIOD_TIMER:
					list.add(mPageParam.startTime);
					list.add(mPageParam.endTime);
					list.add(mPageParam.week);
					break;
				case STYLE_NO_REPEAT_TIMER:
					list.add(mPageParam.startTime);
					list.add(mPageParam.endTime);
					break;
				}
				// The list goes under "k.ui_type.list", next to the echoed config name and index.
				intent.putIntegerArrayListExtra("k.ui_type.list", list);
				intent.putExtra("k.ui_type.config", mConfigName);
				intent.putExtra("k.ui_index.config", mConfigIndex);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void initView() {
		super.initView();
		SimpleItemDecoration simpleItem = new SimpleItemDecoration(getContext());
		// Uses the theme's divider colour, falling back to the 20% black colour resource.
		int currColor = UiShareData.sThemeManager.getColor(
				R.styleable.CustomTheme_color_theme_divide_line,
				ThemeManager.getColor(R.color.comm_black_20));
		simpleItem.setLineColor(currColor);
		setItemDecoration(simpleItem);
	}

	@Override
	protected boolean initDatas() {
		// No checks are made here. The rows rely on mPageParam from the arguments.
		return true;
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		List<BaseHolderData> list = new ArrayList<>();

		// A style matching no case produces an empty list.
		switch (mPageParam.style) {
		case STYLE_POINT_TIMER:
			SimpleNextData pointTime = new SimpleNextData();
			pointTime.title = ThemeManager.getString(R.string.lnkg_point_time);
			// When getShortWeek yields empty text for the week value, the row shows the no-repeat
			// string instead.
			String curWeek = UiUtils.TimeEnh.getShortWeek(mPageParam.week);
			if (SysUtils.Text.isEmpty(curWeek)) {
				curWeek = ThemeManager.getString(R.string.lnkg_no_repeat);
			}
			pointTime.richDesc = new SpannableString(curWeek);
			pointTime.rightDesc = SysUtils.Time.getFormatTime(mPageParam.startTime);
			pointTime.mItemClickListener = mItemClickListener;
			list.add(pointTime);
			// A white SimpleLineData row separates the time rows from the repeat row in both
			// repeating styles.
			SimpleLineData simpleLine = new SimpleLineData();
			simpleLine.setBgColorRid(R.color.comm_white);
			list.add(simpleLine);

			// 重复设置
			list.add(buildRepeatData());
			break;
		case STYLE_PERIOD_TIMER:
			SimpleNextData startTime = new SimpleNextData();
			startTime.title = ThemeManager.getString(R.string.lnkg_start_time);
			startTime.rightDesc = SysUtils.Time.getFormatTime(mPageParam.startTime);
			startTime.mItemClickListener = mItemClickListener;
			list.add(startTime);
			SimpleNextData endTime = new SimpleNextData();
			endTime.title = ThemeManager.getString(R.string.lnkg_end_time);
			endTime.rightDesc = SysUtils.Time.getFormatTime(mPageParam.endTime);
			endTime.mItemClickListener = mItemClickListener;
			list.add(endTime);

			SimpleLineData simpleLine1 = new SimpleLineData();
			simpleLine1.setBgColorRid(R.color.comm_white);
			list.add(simpleLine1);

			// 重复设置
			list.add(buildRepeatData());
			break;
		case STYLE_NO_REPEAT_TIMER:
			SimpleNextData startTime1 = new SimpleNextData();
			startTime1.title = ThemeManager.getString(R.string.lnkg_start_time);
			startTime1.rightDesc = SysUtils.Time.getFormatTime(mPageParam.startTime);
			startTime1.mItemClickListener = mItemClickListener;
			list.add(startTime1);
			SimpleNextData endTime1 = new SimpleNextData();
			endTime1.title = ThemeManager.getString(R.string.lnkg_end_time);
			endTime1.rightDesc = SysUtils.Time.getFormatTime(mPageParam.endTime);
			endTime1.mItemClickListener = mItemClickListener;
			list.add(endTime1);
			break;
		}

		updateListDatas(list);
	}

	/**
	 * 构造重复item
	 */
	private SimpleRepeatData buildRepeatData() {
		// The repeat row starts from the current week value, and its weekday taps go to
		// weekItemClickListener.
		SimpleRepeatData data = new SimpleRepeatData();
		data.week = mPageParam.week;
		data.title = ThemeManager.getString(R.string.bsvw_comm_repeat);
		data.weekItemClickListener = weekItemClickListener;
		return data;
	}

	private void showTimerDialog(String title, final int style) {
		// The time is minutes since midnight and stays 0 for an unknown dialog style.
		int destTime = 0;
		switch (style) {
		case STYLE_DIALOG_START:
		case STYLE_DIALOG_TIME:
			destTime = mPageParam.startTime;
			break;
		case STYLE_DIALOG_END:
			destTime = mPageParam.endTime;
			break;
		}

		// 滚轮的id: 1 为小时, 3 为分钟
		WheelDialogFragment.Item hourItem = WheelDialogFragment.buildItem(1);
		// Wheel positions are derived from the stored minutes: 510 gives hour index 510 / 60 = 8
		// and minute index 510 % 60 = 30.
		hourItem.setDataSource(UiUtils.TimeEnh.getHours(true))
				.label(ThemeManager.getString(R.string.fmwk_timeformat_hour))
				.currentIndex(destTime / 60);

		WheelDialogFragment.Item minItem = WheelDialogFragment.buildItem(3);
		minItem.setDataSource(UiUtils.TimeEnh.getMinutes(true))
				.label(ThemeManager.getString(R.string.fmwk_timeformat_min))
				.currentIndex(destTime % 60);

		// The dialog object is final so the OK handler can read its selected indexes.
		final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
				title, null);
		dialogFragment.addItems(hourItem, minItem);

		dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The minutes are rebuilt from the selected wheel indexes using ids 1 and 3 from
				// buildItem: hour index 9 and minute index 15 give 9 * 60 + 15 = 555.
				int destTime = dialogFragment.getSelectedIndex(1)
				        * 60
				        + dialogFragment.getSelectedIndex(3);
				switch (style) {
				case STYLE_DIALOG_START:
				case STYLE_DIALOG_TIME:
					mPageParam.startTime = destTime;
					break;
				case STYLE_DIALOG_END:
					mPageParam.endTime = destTime;
					break;
				}

				// Redraws so the row shows the new time. Nothing is returned until save is tapped.
				refreshPageUi();
			}
		});
		// Cancel leaves mPageParam unchanged.
		dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
		dialogFragment.show(this);
	}

	/** 时间点点击事件 */
	private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
		@Override
		public void onItemClick(View v, BaseHolderData data) {
			// The dialog is chosen by comparing the row's title with the string resources, so a
			// row whose title differs from those strings opens no dialog.
			if (data instanceof SimpleNextData) {
				SimpleNextData pointData = (SimpleNextData) data;
				CharSequence title = pointData.title;
				if (ThemeManager.getString(R.string.lnkg_point_time).equals(title)) {
					showTimerDialog(ThemeManager.getString(R.string.lnkg_point_time),
							STYLE_DIALOG_TIME);
				}
				else if (ThemeManager.getString(R.string.lnkg_start_time).equals(
						title)) {
					showTimerDialog(ThemeManager.getString(R.string.lnkg_start_time),
							STYLE_DIALOG_START);
				}
				else if (ThemeManager.getString(R.string.lnkg_end_time).equals(title)) {
					showTimerDialog(ThemeManager.getString(R.string.lnkg_end_time),
							STYLE_DIALOG_END);
				}
			}
		}

	};

	/** 重复点击事件 */
	private CommWeekSetAttacher.OnWeekItemClickListener weekItemClickListener = new CommWeekSetAttacher.OnWeekItemClickListener() {
		@Override
		public void itemClick(int week) {
			// The week is only stored here, with no redraw. Save and later refreshes read the new
			// value.
			mPageParam.week = week;
		}
	};
}
