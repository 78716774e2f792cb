/*
 * Shows a device's electricity summary: current power or peak share next to a ring image, the
 * running period and total consumption, and a list of the last twelve months. refreshPageUi
 * re-resolves the device, starts or stops a five-second refresh timer depending on whether the
 * device is online, then fills the top views and rebuilds the month rows. Kit event 4 runs that
 * full refresh, and events 1 to 3 only re-check the offline state. Tapping the top area opens a
 * statistics dialog that can clear the counters, and tapping a month row opens
 * CommElecDetailFragment for that month.
 */
package com.galmevo.electric.ui;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.electric.ElecCtrlInterface;
import com.galmevo.electric.ElectricDev;
import com.galmevo.electric.R;
import com.galmevo.electric.data.ClibElecConsume;
import com.galmevo.electric.data.ClibElecDayPeriod;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.electric.ui.data.ElecMonthData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CommElecMonthFragment extends BaseFragment
		implements KitEventHandler, IItemClickListener<BaseHolderData> {
	/**
	 * The interval between refresh requests to the device, in milliseconds.
	 */
	private static final int SPACE_REFRESH_POWER = 5 * 1000;

	/**
	 * Milliseconds for one full 360-degree turn. Both the looping spin and the peak-share
	 * animation are timed from it.
	 */
	private static final int ANIM_TOTAL_TIME = 5000;
	private static final int MAX_MONTH_NUM = 12;

	private RelativeLayout mRlElecTop = null;
	private LinearLayout mLlPower = null;
	private LinearLayout mLlPeriod = null;
	private TextView mTxtPower = null;
	private TextView mTxtPeriod = null;
	private TextView mTxtElcAmount = null;
	private ImageView mImgvRound = null;
	private TextView mTxtElcCapacity = null;

	private BaseRecyclerAdapter mRecyclerAdapter;

	private ElectricInfo mElectricInfo = null;
	private ElecCtrlInterface mElecCtrl = null;
	private BaseDev mBaseDev = null;

	/**
	 * Index 0 holds the current month, and index i holds the month i months earlier.
	 * initMonthItems reads the array in the same order.
	 */
	private int[] mEachMonthHeight = null;
	private int mChartMaxH = 0;

	private boolean mIsLanguageChinese = true;
	private Animation mRoundAnimation = null;
	private ValueAnimator mValueAnimator = null;

	private String[] mMonthDesc = null;

	/**
	 * mCurPercent follows the ring's angle while it animates. mDestPercent is the target of the
	 * last animation started.
	 */
	private int mCurPercent = 0;
	private int mDestPercent = 0;

	private Timer mElecTimer = null;


	@Override
	protected void initField() {
		mIsLanguageChinese = ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH);
		mMonthDesc = ThemeManager.getStringArray(R.array.elec_month_list);
		mEachMonthHeight = new int[MAX_MONTH_NUM];
		mChartMaxH = ThemeManager.getDimens(R.dimen.elec_item_chart_max_h);
	}


	@Override
	protected boolean initDatas() {
		mBaseDev = UiShareData.sApiFactory.getDev(mHandle);
		if (null == mBaseDev || !(mBaseDev instanceof ElectricDev)) {
			return false;
		}

		ElectricDev electricDev = (ElectricDev) mBaseDev;
		mElectricInfo = electricDev.getElectricInterface();
		if (null == mElectricInfo) {
			return false;
		}

		mElecCtrl = electricDev.getElecCtrlInterface();
		if (null == mElecCtrl) {
			return false;
		}

		return true;
	}


	/**
	 * Passing true cancels and drops the timer. Passing false starts one only if none exists, so
	 * onStart and every refreshPageUi can call it without stacking timers.
	 */
	private void prepareElecTimer(boolean isClose) {
		if (isClose) {
			if (mElecTimer != null) {
				mElecTimer.cancel();
			}
			mElecTimer = null;
			return;
		}

		if (mElecTimer != null) {
			return;
		}
		// A daemon timer that first fires at once, then every SPACE_REFRESH_POWER ms. It runs on
		// the timer's own thread, not the UI thread.
		mElecTimer = new Timer(true);
		mElecTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (null != mElecCtrl) {
					mElecCtrl.refreshElecInfo();
				}
			}
		}, 0, SPACE_REFRESH_POWER);
	}


	/**
	 * Returns the leading decimal digit: 4567 becomes 456, then 45, then 4. Values below 10,
	 * including negatives, come back unchanged.
	 */
	private int getHighDigit(int power) {
		while (power >= 10) {
			power = power / 10;
		}
		return power;
	}


	/**
	 * Walks back one calendar month per slot from the current month. Calendar.add handles the year
	 * change at January. Each height is a magnitude band scaled by 1 plus the leading digit over
	 * 10. For example, 4567 has leading digit 4, so the factor is 1.4; it falls in the under-10000
	 * band, giving 0.2 × 1.4 = 0.28 of mChartMaxH. The highest scaled band reaches 0.4 × 1.9 =
	 * 0.76, and anything at or above 100000 is fixed at 0.9.
	 */
	private void initEachMonthHeight() {
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < mEachMonthHeight.length; i++) {
			int monthPower = mElectricInfo.getMonthTotalPower(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));

			int highDigit = getHighDigit(monthPower);
			float commValue = 1 + (highDigit / 10.0f);
			float height = 0;
			if (monthPower == 0) {
				height = 0;
			} else if (monthPower < 1000) {
				height = mChartMaxH * (0.1f * commValue);
			} else if (monthPower < 10000) {
				height = mChartMaxH * (0.2f * commValue);
			} else if (monthPower < 100000) {
				height = mChartMaxH * (0.4f * commValue);
			} else {
				height = mChartMaxH * 0.9f;
			}
			mEachMonthHeight[i] = BsLogicUtils.Business.formatPercent(height);

			calendar.add(Calendar.MONTH, -1);
		}
	}


	/**
	 * In peak-valley mode this rotates the ring from its current angle to the new share's angle.
	 * In any other mode it only starts an endless spin, once.
	 */
	private void initRoundAnimation(int value) {
		// 若系统语言是中文且支持峰谷才显示峰值百分比动画
		if (mIsLanguageChinese && mElectricInfo.isSupportPeakValley()) {
			// A repeat of the same target is ignored. A new target cancels the running animator,
			// which resumes from the last mCurPercent it reached.
			if (mDestPercent == value) {
				return;
			}
			if (null != mValueAnimator) {
				mValueAnimator.cancel();
			}
			mDestPercent = value;

			float startAngle = mCurPercent / 100.0f * 360.0f;
			float endAngle = mDestPercent / 100.0f * 360.0f;
			// The duration is proportional to the distance moved. For example, going from 0% to
			// 40% turns 0 to 144 degrees over 0.4 × 5000 = 2000 ms.
			long duration = (long) Math.abs((mDestPercent - mCurPercent) / 100.0f * ANIM_TOTAL_TIME);

			mValueAnimator = ValueAnimator.ofFloat(startAngle, endAngle);
			mValueAnimator.setRepeatCount(0);
			mValueAnimator.setDuration(duration);
			mValueAnimator.setInterpolator(new LinearInterpolator());
			mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					float value = (float) valueAnimator.getAnimatedValue();
					// Converts the animated angle back to a percent, so the text and mCurPercent
					// track the ring frame by frame.
					mCurPercent = Math.round(value * 100f / 360f);
					mImgvRound.setRotation(value);

					String peakTxt = ThemeManager.getString(R.string.elec_peak_power);
					int percent = mCurPercent;
					mTxtElcCapacity.setText(peakTxt + " " + percent + "%");
				}
			});
			mValueAnimator.start();

		} else {
			// 其他语言或不支持峰谷，只转圈显示
			if (mRoundAnimation != null) {
				// A spin that is already running is left alone, so later refreshes do not restart
				// it.
				return;
			}
			mRoundAnimation = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mRoundAnimation.setDuration(ANIM_TOTAL_TIME);
			mRoundAnimation.setRepeatCount(Animation.INFINITE);
			mRoundAnimation.setInterpolator(new LinearInterpolator());
			mRoundAnimation.setFillAfter(true);
			mImgvRound.startAnimation(mRoundAnimation);
		}
	}


	/**
	 * A missing total shows as 0. The length is taken before the unit is appended, so the number
	 * gets the largest font and the unit a third of that size.
	 */
	private void initCurrentAmount() {
		ClibElecConsume totalInfo = mElectricInfo.getTotal();
		int elec = 0;
		if(null != totalInfo){
			elec = totalInfo.getElec();
		}
		String amount = BsLogicUtils.Business.formatKwh(elec);
		int AmountLength = amount.length();
		amount += ThemeManager.getString(R.string.elec_unit_kwh);
		int fontSize = ThemeManager.getDimens(R.dimen.bsvw_font_largest);
		SpannableString amountSs = new SpannableString(amount);
		amountSs.setSpan(new AbsoluteSizeSpan(fontSize),
				0, AmountLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		amountSs.setSpan(new AbsoluteSizeSpan(fontSize / 3),
				AmountLength, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTxtElcAmount.setText(amountSs);
	}

	/**
	 * Always makes the period row visible. A missing period shows as 0, and ">>" follows the unit.
	 */
	private void initCurrentPeriod(){
		mLlPeriod.setVisibility(View.VISIBLE);
		ClibElecConsume periodInfo = mElectricInfo.getPeriod();
		int elec = 0;
		if(null != periodInfo){
			 elec = periodInfo.getElec();
		}
		StringBuilder builder = new StringBuilder();
		builder.append(BsLogicUtils.Business.formatKwh(elec));
		builder.append(ThemeManager.getString(R.string.elec_unit_kwh));
		builder.append(">>");
		mTxtPeriod.setText(builder.toString());
	}


	/**
	 * In peak-valley mode, the peak share is peak over peak plus valley month totals: peak 300
	 * with valley 700 gives 30%. With no data on either side, it defaults to 50%. Otherwise the
	 * power row is hidden and the current power goes into the capacity text instead. If power is
	 * unsupported, that text is left empty.
	 */
	private void initCurrentPower() {
		int currentPower = mElectricInfo.getCurPower();
		float currentPercent = 0;
		StringBuilder percentSb = new StringBuilder();

		// 是否支持峰谷，计算峰值百分比比例
		if (mIsLanguageChinese && mElectricInfo.isSupportPeakValley()) {
			// 判断是否支持功率，显示功率值
			if (mElectricInfo.isSupportPower()) {
				mLlPower.setVisibility(View.VISIBLE);
				percentSb.append(BsLogicUtils.Business.formatPowerW(currentPower));
				percentSb.append(ThemeManager.getString(R.string.elec_unit_w));
				mTxtPower.setText(percentSb.toString());
			} else {
				mLlPower.setVisibility(View.INVISIBLE);
			}

			// 计算峰值百分比
			percentSb.setLength(0);
			percentSb.append(ThemeManager.getString(R.string.elec_peak_power));
			int peakPower = 0;
			ClibElecDayPeriod peakDayPeriod = mElectricInfo.getPeak();
			if (null != peakDayPeriod) {
				peakPower = peakDayPeriod.getMonthTotal();
			}
			int totalPower = peakPower;
			ClibElecDayPeriod valleyDayPeriod = mElectricInfo.getValley();
			if (null != valleyDayPeriod) {
				totalPower += valleyDayPeriod.getMonthTotal();
			}
			if (totalPower > 0) {
				currentPercent = peakPower * 100.0f / totalPower;
				percentSb.append(BsLogicUtils.Business.formatPercentUnit(currentPercent));
			} else {
				// 若峰谷电量都无数据，默认峰谷各一半
				currentPercent = 50;
				percentSb.append("50%");
			}

		} else {
			mLlPower.setVisibility(View.INVISIBLE);
			// 判断是否支持功率，显示功率值
			if (mElectricInfo.isSupportPower()) {
				percentSb.append(ThemeManager.getString(R.string.elec_current_power));
				percentSb.append("\n");
				percentSb.append(BsLogicUtils.Business.formatPowerW(currentPower));
				percentSb.append(ThemeManager.getString(R.string.elec_unit_w));
			}
		}

		mTxtElcCapacity.setText(percentSb.toString());
		// The cast truncates, so 33.3% becomes 33. In the non-peak-valley mode the value stays 0,
		// and the spin branch does not use it.
		initRoundAnimation((int) currentPercent);
	}


	/**
	 * Does nothing when the recycler view was not found in initView. Otherwise it builds twelve
	 * rows, starting with the current month and going backwards.
	 */
	private void initMonthItems() {
		if (mRecyclerAdapter == null) {
			return;
		}
		List<BaseHolderData> totalList = new ArrayList<>(MAX_MONTH_NUM);

		// 显示的第一个月，默认为当前月
		int monthIndex = SysUtils.Time.getCalendarField(Calendar.MONTH);
		int year = SysUtils.Time.getCalendarField(Calendar.YEAR);
		for (int i = 0; i < MAX_MONTH_NUM; i++) {
			// 先加一整圈变正数，后取余变成数组索引
			int month = (monthIndex - i + MAX_MONTH_NUM) % MAX_MONTH_NUM;
			ElecMonthData item = new ElecMonthData(mMonthDesc[month]);
			item.month = month;
			item.year = year;
			item.showPeakValley = mIsLanguageChinese && mElectricInfo.isSupportPeakValley();
			item.monthHeight = mEachMonthHeight[i];
			item.weekPower = mElectricInfo.getWeekPower(year, month);
			item.power = mElectricInfo.getMonthTotalPower(year, month);
			item.monthPower = new ElecMonthData.MonthPower(mElectricInfo, month);
			item.mItemClickListener = this;
			// 月份到1月时，下一个柱形图年份就要减1
			if (month == 0) {
				year--;
			}

			totalList.add(item);
		}
		mRecyclerAdapter.updateAndNotifyData(totalList);
	}


	@Override
	protected void setContent() {
		setContentView(R.layout.elec_fragment_month_list);
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mShowTitle) {
			mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(mBaseDev));
		}
		// Heights are computed here and recomputed on each refreshPageUi.
		initEachMonthHeight();
	}

	@Override
	protected void initView() {
		mRlElecTop = (RelativeLayout) findViewById(R.id.rl_elec_month_top);
		mLlPower = (LinearLayout) findViewById(R.id.ll_elec_month_power);
		mLlPeriod = (LinearLayout) findViewById(R.id.ll_elec_month_period);
		mTxtPower = (TextView) findViewById(R.id.txt_elec_month_power);
		mTxtPeriod = (TextView) findViewById(R.id.txt_elec_month_period);
		mTxtElcAmount = (TextView) findViewById(R.id.txt_elec_month_amount);
		mTxtElcCapacity = (TextView) findViewById(R.id.txt_elec_month_capacity);
		mImgvRound = (ImageView) findViewById(R.id.imgv_elec_month_round);

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recv_elec_month);
		if (recyclerView != null) {
			recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
			recyclerView.addItemDecoration(new SimpleItemDecoration(getContext()));
			DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
			// With change animations turned off, rows updated on each refresh redraw in place with
			// no cross-fade.
			itemAnimator.setSupportsChangeAnimations(false);
			recyclerView.setItemAnimator(itemAnimator);
			mRecyclerAdapter = SimpleAdapterHelper.recyclerAdapter();
			recyclerView.setAdapter(mRecyclerAdapter);
		}

		// The top area is the only view registered here. Its taps arrive in
		// baseViewOnClickListerCallBack.
		setOnClickListener(mRlElecTop);
	}


	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);

		// The dialog's confirm action clears the statistics with period 0. Period and last-use
		// data are filled in only when present.
		ElecStaticDialog dialog = ElecStaticDialog.buildElecStaticDialog(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mElecCtrl.clearStatInfo(0);
			}
		});

		ClibElecConsume periodInfo = mElectricInfo.getPeriod();
		if (periodInfo != null) {
			dialog.setPeriodData(periodInfo.getElec(), periodInfo.getBeginTime());
		}

		ClibElecConsume singleInfo = mElectricInfo.getLast();
		if (singleInfo != null) {
			dialog.setSingleData(singleInfo.getElec(), singleInfo.getBeginTime());
		}

		dialog.show(this);
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		// The device is looked up again on every refresh. If that fails, the page is left as it is
		// and the timer state is not changed.
		if (!initDatas()) {
			return;
		}
		checkDevOffline(mBaseDev);
		// The refresh timer runs only while the device is online.
		if (mBaseDev.isOnline()) {
			prepareElecTimer(false);
		} else {
			prepareElecTimer(true);
		}
		initCurrentPower();
		initCurrentPeriod();
		initCurrentAmount();
		// Heights must be recomputed before initMonthItems, because each row copies its height
		// from mEachMonthHeight.
		initEachMonthHeight();
		initMonthItems();
	}


	@Override
	public void onStart() {
		super.onStart();
		// Together with onStop, this keeps the timer limited to the visible lifetime.
		// refreshPageUi may still stop it while the device is offline.
		prepareElecTimer(false);
	}


	@Override
	public void onCompatResume() {
		super.onCompatResume();

		// Listens for events 0 to 99 on this device. For a Slave it also listens on its master's
		// handle, so master events refresh this page too.
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
		if (mBaseDev instanceof Slave) {
			ShareData.sKitEventDispatcher.registerEvent(this,
					((Slave) mBaseDev).getMasterHandle(),
					0, 99);
		}
	}


	@Override
	public void onCompatPause() {
		super.onCompatPause();
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}


	@Override
	public void onStop() {
		super.onStop();
		prepareElecTimer(true);
	}


	@Override
	public void onKitEventReceived(int eventID, int attchHandle, int errno) {
		UiUtils.Dev.logKitEvent(this, eventID, attchHandle, errno);
		// Events outside 1 to 4 are only logged.
		switch (eventID) {
		case 1:
		case 2:
		case 3:
			checkDevOffline();
			break;
		case 4:
			refreshPageUi();
			break;
		}
	}


	@Override
	public void onItemClick(View v, BaseHolderData data) {
		if (data instanceof ElecMonthData) {
			ElecMonthData monthData = (ElecMonthData) data;
			// Passes the row's own year and month, so rows from the previous year open that year's
			// record.
			CommElecDetailFragment.showThisPage(getContext(), mHandle, monthData.year, monthData.month, monthData.monthDesc);
		}
	}
}
