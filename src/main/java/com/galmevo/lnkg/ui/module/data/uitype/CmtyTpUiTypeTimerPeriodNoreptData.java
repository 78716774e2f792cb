/*
 * Holds a time period as minutes since midnight, with the start in slot 0 and the end in slot 1,
 * shown as HH:MM - HH:MM or as an all-day label. A tap opens a separate time-selection page with
 * the current values; the row only renders the period and launches that page. Start and end are
 * kept in config as UTC, converted to local time on load and back to UTC on save. Any later slots
 * pass through unchanged, which lets a subclass keep extra values such as a week.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV1;
import com.galmevo.lnkg.ui.module.data.uitype.fragment.CmtyTpTimeSelectFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 不重复周期UI类型.
 * <p>
 * 格式:[开始时间,结束时间]
 */
public class CmtyTpUiTypeTimerPeriodNoreptData extends CmtyTpBaseUiTypeData {
    private static final int IDX_START_TIME = 0;
    private static final int IDX_END_TIME = 1;

    public CmtyTpUiTypeTimerPeriodNoreptData(BaseFragment mBsFragment) {
        super(mBsFragment);
    }

    protected String getTimeDesc() {
        int startTime = getValueById(IDX_START_TIME);
        int endTime = getValueById(IDX_END_TIME);

        // 全天由 00:00 - 23:59 或开始时间比结束时间晚1分钟表示
        if ((startTime == endTime + 1) || (startTime == 0 && endTime == 1439)) {
            return ThemeManager.getString(R.string.lnkg_time_all_day);
        }

        return formatTimeDesc(startTime) + " - " + formatTimeDesc(endTime);
    }

    public String formatTimeDesc(int time) {
        // Splits minutes since midnight into a zero-padded hour and minute, e.g. 65 gives 01:05.
        return getFormatTime(time / 60) + ":" + getFormatTime(time % 60);
    }

    protected void showSelectPage() {
        // The last argument is false here; the repeating subclass passes true.
        CmtyTpTimeSelectFragment.showThisPage(mBsFragment, getValue(), getRequestCode(), false);
    }

    @Override
    protected int[] getValueFromCfg(@NonNull LnkgManifestCfgItemV1 cfgItem) {
        // Config holds UTC start and end times, each converted to local for the UI; other entries
        // are kept as they are. A null or empty list gives null.
        List<Integer> value = cfgItem.getArrValue();
        if (value != null && value.size() > 0) {
            int[] arrValue = new int[value.size()];
            for (int i = 0; i < value.size(); i++) {
                arrValue[i] = i <= IDX_END_TIME ? SysUtils.Time.daytimeUtc2Local(value.get(i)) : value.get(i);
            }
            return arrValue;
        }
        return null;
    }

    @Override
    protected void setValueToCfg(@NonNull LnkgManifestCfgItemV1 cfgItem, @NonNull int[] value) {
        List<Integer> arrValue = new ArrayList<>(value.length);
        for (int i = 0; i < value.length; i++) {
            // Mirrors getValueFromCfg: only the first two slots are converted, here from local
            // time to UTC.
            arrValue.add(i <= IDX_END_TIME ? SysUtils.Time.daytimeLocal2Utc(value[i]) : value[i]);
        }
        cfgItem.setArrValue(arrValue);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_period;
    }

    private static String getFormatTime(int time) {
        return String.format(Locale.getDefault(), "%02d", time);
    }

    @Override
    public int getRequestCodeIdx() {
        return 2;
    }

    /**
     * UI handler
     */
    public static class CmtyTpUiTypeTimerPeriodNoreptHolder extends CmtyTpBaseUiTypeHolder<CmtyTpUiTypeTimerPeriodNoreptData> implements View.OnClickListener {
        private TextView mTvDesc;

        public CmtyTpUiTypeTimerPeriodNoreptHolder(View itemView) {
            super(itemView);
            mTvDesc = (TextView) findViewById(R.id.cmty_tp_item_ui_type_desc);
        }

        @Override
        public void onBindView(CmtyTpUiTypeTimerPeriodNoreptData bindData, int position) {
            super.onBindView(bindData, position);
            // The whole row is the click target for opening the selection page.
            itemView.setOnClickListener(this);

            mTvDesc.setText(bindData.getTimeDesc());
        }

        @Override
        public void onClick(View v) {
            final CmtyTpUiTypeTimerPeriodNoreptData data = getBindData();
            if (data == null) return;

            // Editing happens on the selection page; this row sets no value itself.
            data.showSelectPage();
        }
    }
}
