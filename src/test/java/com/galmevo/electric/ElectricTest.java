package com.galmevo.electric;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseActivity;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.electric.helper.ElectricUtils;
import com.galmevo.electric.impl.CommUdpElecCtrl;
import com.galmevo.electric.ui.CommElecDetailFragment;
import com.galmevo.electric.ui.CommElecMonthFragment;
import com.galmevo.sim.SimModel;
import com.galmevo.test.AndroidSystem;
import com.galmevo.test.AppTest;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.LanguageManager.LanguageId;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Electricity: the figures of the electricity tab, a month's detail, clearing the period and the
 * peak and valley periods, on a device of the simulated network that meters its power draw.
 */
public class ElectricTest extends AppTest {
    private static final long DEV_SN = 160000000101L;

    /** The app's device as it is now (devices are rebuilt as their data comes). */
    private static ElectricDev elecDev() {
        return (ElectricDev) UiShareData.sApiFactory.getDev(DEV_SN);
    }

    @Test
    public void showsFiguresAndSetsPeriods() throws Exception {
        BaseDev dev = addDevice(DEV_SN);
        ElectricDev elecDev = (ElectricDev) dev;
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", dev.getHandle());
        args.putBoolean("bf.k.st", true);
        CommElecMonthFragment page = openPage(CommElecMonthFragment.class, args);
        assertNotNull(page.getView());

        ElectricInfo info = elecDev.getElectricInterface();
        assertEquals(60, info.getCurPower());
        assertTrue(info.getTotal().getElec() > 0);

        // last month's row (below this month's) opens its detail, with the month's draw
        View row = page.getView().findViewById(R.id.ll_elec_month);
        assertNotNull(row);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView months = (RecyclerView) row.getParent();
        months.getChildAt(months.indexOfChild(row) + 1).performClick();
        runFor(200);
        Activity detail = AndroidSystem.launchNextStarted(mApp);
        assertTrue(((BaseActivity) detail).getRootFragment() instanceof CommElecDetailFragment);
        TextView kwh = detail.findViewById(R.id.txt_elec_detail_power);
        assertNotEquals(BsLogicUtils.Business.formatKwh(0), kwh.getText().toString());

        // the common controller: valley 22:00 for 8 hours, peak the rest of the day
        ElecCtrlInterface ctrl = new CommUdpElecCtrl();
        ctrl.setHandle(dev.getHandle());
        assertEquals(0, ctrl.setValleyTime((short) (22 * 60), (short) (8 * 60)));
        assertEquals(0, ctrl.setPeakTime((short) (6 * 60), (short) (16 * 60)));
        waitFor(() -> ElectricUtils.getPeakValleyDesc(elecDev(), false).endsWith("06:00"));
        String valley = ElectricUtils.getPeakValleyDesc(elecDev(), false);
        assertTrue(valley, valley.startsWith("22:00"));
        assertTrue(valley, valley.endsWith("06:00"));

        // clearing ends the period: its figure starts again from nothing
        assertEquals(0, ctrl.clearStatInfo(0));
        waitFor(() -> elecDev().getElectricInterface().getPeriod().getElec() == 0);

        // a device that cannot be reached takes no command
        SimModel.get().setNetUp(false);
        runFor(500);
        assertTrue(ctrl.refreshElecInfo() != 0);
    }

    /** In Chinese, each month's row shows the shares of the peak and valley periods. */
    @Test
    public void chineseMonthRowsShowThePeakAndValleyShares() throws Exception {
        BaseDev dev = addDevice(DEV_SN);
        LanguageId before = ShareData.sLanguageManager.switchLanguage(mApp, LanguageId.LANG_ZH, false);
        try {
            Bundle args = new Bundle();
            args.putInt("bf.k.handle", dev.getHandle());
            args.putBoolean("bf.k.st", true);
            CommElecMonthFragment page = openPage(CommElecMonthFragment.class, args);
            TextView shares = page.getView().findViewById(R.id.txt_elec_item_peak_valley);
            assertTrue(shares.isShown());
            assertTrue(shares.getText().toString().startsWith(mApp.getString(R.string.elec_peak_power)));
        } finally {
            ShareData.sLanguageManager.switchLanguage(mApp, before, false);
        }
    }
}
