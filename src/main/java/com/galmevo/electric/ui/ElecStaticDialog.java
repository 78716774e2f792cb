/*
 * A dialog that shows electricity statistics: a period energy total with its start time, and an
 * optional single total with its own start time. The caller supplies values with setPeriodData and
 * setSingleData before the views are built, and initElecData writes them into the text views. The
 * clear button checks for admin permission, passes the click to the caller's clear listener, then
 * zeroes only the period values and redraws. After that, the period start shows the current time.
 */
package com.galmevo.electric.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.electric.R;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

public class ElecStaticDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView mTxtPeriodPower = null;
    private TextView mTxtPeriodTime = null;
    private TextView mTxtSinglePower = null;
    private TextView mTxtSingleTime = null;
    private LinearLayout mLlSingleContainer = null;
    private int periodPower = 0;
    private int periodTime = 0;
    private int singlePower = 0;
    private int singleTime = 0;
    /**
     * Becomes true only through setSingleData, and decides whether the single section is shown.
     */
    private boolean mConfigSingle = false;

    private View.OnClickListener mClearListener = null;

    public static ElecStaticDialog buildElecStaticDialog(View.OnClickListener onClearListener) {
        ElecStaticDialog staticDialog = new ElecStaticDialog();
        staticDialog.setOnClickClearListener(onClearListener);
        staticDialog.setTitle(ThemeManager.getString(R.string.elec_power_static_title));
        staticDialog.setPositiveMsg(ThemeManager.getString(R.string.bsvw_comm_well), null);
        // The back key and outside taps do not dismiss the dialog; the positive button is its way
        // out.
        staticDialog.setCancelable(false);
        return staticDialog;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.elec_dialog_power_static_detail, null);
        layout.setBackgroundColor(ThemeManager.getColor(mColorBgRid));
        layout.setClickable(true);

        mLlSingleContainer = (LinearLayout) layout.findViewById(R.id.ll_elec_single);
        mTxtPeriodPower = (TextView) layout.findViewById(R.id.txt_elec_period_power);
        mTxtPeriodTime = (TextView) layout.findViewById(R.id.txt_elec_period_time);
        mTxtSinglePower = (TextView) layout.findViewById(R.id.txt_elec_single_power);
        mTxtSingleTime = (TextView) layout.findViewById(R.id.txt_elec_single_time);
        Button btnClearData = (Button) layout.findViewById(R.id.btn_elec_clear_power);
        btnClearData.setOnClickListener(this);
        initElecData();
        return layout;
    }

    private void initElecData() {
        String elecKwh;

        // Each energy value is formatted by formatKwh, and the kWh unit string is appended.
        elecKwh = BsLogicUtils.Business.formatKwh(periodPower)
                + ThemeManager.getString(R.string.elec_unit_kwh);
        mTxtPeriodPower.setText(elecKwh);
        elecKwh = BsLogicUtils.Business.formatKwh(singlePower)
                + ThemeManager.getString(R.string.elec_unit_kwh);
        mTxtSinglePower.setText(elecKwh);

        mTxtPeriodTime.setText(getPowerTimeDesc(periodTime));
        // If setSingleData was never called, the single section is removed from the layout with
        // GONE.
        if (mConfigSingle) {
            mLlSingleContainer.setVisibility(View.VISIBLE);
            mTxtSingleTime.setText(getPowerTimeDesc(singleTime));
        } else {
            mLlSingleContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The argument is a time in seconds; 0 means no start was recorded, so the current UTC time is
     * used. The text reads "month-day hour:minute - " followed by the "to now" string.
     */
    private String getPowerTimeDesc(int seconds) {
        if (seconds == 0) {
            seconds = SysUtils.Time.getUtcTime();
        }
        String timeStr = SysUtils.Time.getFormatTime("MM-dd HH:mm", seconds);
        return timeStr + " - " + ThemeManager.getString(R.string.elec_to_now);
    }

    @Override
    public void onClick(View v) {
        // 权限检测：管理员
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }
        // The caller's listener does the real clearing; this dialog only resets what it shows.
        if (null != mClearListener) {
            mClearListener.onClick(v);
        }
        // Only the period values are reset, so the single section keeps its figures after a clear.
        periodTime = 0;
        periodPower = 0;
        initElecData();
    }

    public void setOnClickClearListener(View.OnClickListener clearListener) {
        mClearListener = clearListener;
    }

    /**
     * The values are shown only when initElecData runs, which happens at view creation and after a
     * clear, so they should be set before the dialog is shown.
     */
    public void setPeriodData(int power, int time) {
        periodPower = power;
        periodTime = time;
    }

    public void setSingleData(int power, int time) {
        singlePower = power;
        singleTime = time;
        mConfigSingle = true;
    }

    @Override
    protected boolean initArguments(@NonNull Bundle args) {
        return true;
    }
}
