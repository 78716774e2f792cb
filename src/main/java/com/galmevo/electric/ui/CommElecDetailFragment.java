/*
 * Shows one month of a device's daily electricity use as a scrollable histogram, with the month's
 * total above it. The static showThisPage packs the year, month, handle and a display label into a
 * Bundle and starts the fragment inside SimpleActivity. initField reads the year, month and label
 * back from mExtra and builds the title. initDatas resolves the device and its electric info, and
 * each refreshPageUi restyles the chart and refills it from the device's record.
 */
package com.galmevo.electric.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.electric.ElectricDev;
import com.galmevo.electric.R;
import com.galmevo.electric.data.ClibElecRecord;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.view.custom.ScrollHistogramView;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

public class CommElecDetailFragment extends BaseFragment {
	private static final String KEY_YEAR = "edf.k.year";
	private static final String KEY_MONTH = "edf.k.month";
	private static final String KEY_MONTH_DESC = "edf.k.month_desc";

	private TextView mTxtPower = null;
	private ScrollHistogramView mShvElecDetail = null;

	private ElectricDev mElectricDev = null;
	private ElectricInfo mElectricInfo = null;

	private int mYear = 0;
	private int mMonth = 0;

	/**
	 * monthDesc is used only in the title. year and month are handed unchanged to the record
	 * lookup.
	 */
	public static void showThisPage(Context cntx, int handle, int year, int month, @NonNull String monthDesc) {
		Bundle bd = new Bundle();
		bd.putBoolean("bf.k.st", true);
		bd.putInt(KEY_YEAR, year);
		bd.putInt("bf.k.handle", handle);
		bd.putInt(KEY_MONTH, month);
		bd.putString(KEY_MONTH_DESC, monthDesc);
		SimpleActivity.startFragment(cntx, CommElecDetailFragment.class, bd);
	}


	@Override
	protected void initField() {
		// Bundle.getInt returns 0 when the key is absent, so a page started without these keys
		// looks up year 0, month 0.
		mYear = mExtra.getInt(KEY_YEAR);
		mMonth = mExtra.getInt(KEY_MONTH);
		String monthDesc = mExtra.getString(KEY_MONTH_DESC, "");
		mCtrlBarHelper.setTitle(SysUtils.Format.formatText(ThemeManager.getString(R.string.elec_month_detail_title), monthDesc));
	}


	@Override
	protected boolean initDatas() {
		BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
		// The instanceof check also rejects a null lookup result. A false return reports that the
		// page has no usable data.
		if (!(baseDev instanceof ElectricDev)) {
			return false;
		}
		mElectricDev = (ElectricDev) baseDev;
		mElectricInfo = mElectricDev.getElectricInterface();
		if (null == mElectricInfo) {
			return false;
		}
		return true;
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.elec_fragment_month_detail);
	}

	@Override
	protected void initView() {
		mTxtPower = (TextView) findViewById(R.id.txt_elec_detail_power);
		mShvElecDetail = (ScrollHistogramView) findViewById(R.id.shv_elec_detail);
	}


	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		initSHView();
	}

	private void initSHView() {
		mShvElecDetail.setScrollQuick();
		mShvElecDetail.setYUint(ThemeManager.getString(R.string.elec_unit_kwh));
		mShvElecDetail.setUnitTextSize(ThemeManager.getDimens(R.dimen.bsvw_font_bigger));
		mShvElecDetail.setBackgroundColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_page_background,
				Color.WHITE));
		mShvElecDetail.setTextColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_desc,
				0x99000000));
		mShvElecDetail.setLineColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_divide_line,
				0x99000000));
		mShvElecDetail.setHistoSpaceRate(0.2f);
		mShvElecDetail.setHistoColor(mMainColor);

		// The styling above is applied even when there is no valid record, so the chart is left
		// empty and the total text keeps its previous value.
		ClibElecRecord recordInfo = mElectricInfo.getRecord();
		if (null == recordInfo || !recordInfo.isValid()) {
			return;
		}
		int[] eachDayPower = recordInfo.getMonthPower(mYear, mMonth);

		// One bar per element of the returned array, so the record decides how many days the month
		// shows.
		mShvElecDetail.setHistoShowNum(eachDayPower.length);

		String[] txtDay = new String[eachDayPower.length];
		float[] dayKwhArray = new float[eachDayPower.length];

		int totalHP = 0;
		for (int i = 0; i < eachDayPower.length; i++) {
			txtDay[i] = SysUtils.Text.format("%d", i + 1);
			// Raw values are divided by 1000 and formatted to one decimal place. For example, 2345
			// becomes 2.345 before formatting.
			dayKwhArray[i] = SysUtils.Format.formatFloat(((float) eachDayPower[i]) / 1000f, 1);
			// The total is summed from the raw values, not from the rounded bars, so it does not
			// pick up rounding error from the chart.
			totalHP += eachDayPower[i];
		}

		mShvElecDetail.setHistoLabel(txtDay);
		mShvElecDetail.setHistoData(dayKwhArray);
		String monthKWhStr = BsLogicUtils.Business.formatKwh(totalHP);
		mTxtPower.setText(monthKWhStr);

	}
}
