/*
 * Drives one F1 power distribution switch, keyed by the F1 serial, through its control, energy,
 * settings and timer pages and its slave interfaces, and checks the simulated device's state
 * afterwards. Each test gets the slave with sub(F1). Changes are then read back through dev(F1) or
 * the simulator's state (lines, sim, SimHistory), often inside waitFor, because the device reports
 * them asynchronously. The theme test changes the style obtained from the static provider and
 * restores it in a finally block.
 */
package com.galmevo.mcbwnf1pdx;

import android.widget.TextView;

import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.electric.ui.data.ElecMonthData;
import com.galmevo.history.SimHistory;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.storage.HisRecdCurveDBHelper;
import com.galmevo.mcbwnf1pdx.dev.McbWnF1PdxSlave;
import com.galmevo.mcbwnf1pdx.theme.WnF1PdxThemeProvider;
import com.galmevo.mcbwnf1pdx.ui.WnF1PdxControlFragment;
import com.galmevo.mcbwnf1pdx.ui.WnF1PdxElecMonthFragment;
import com.galmevo.switchpanel.SwitchPartTest;
import com.galmevo.test.AndroidSystem;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.WuThemeStyle;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.data.ClibOnoffTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The F1 power distribution switch: switching, energy, protection, timers and history. */
public class McbWnF1PdxTest extends SwitchPartTest {
    /**
     * Serial of the simulated F1 switch; it keys sub, dev, lines and sim, and it is also written
     * into the history records saved by the history test.
     */
    private static final long F1 = 300000000263L;

    @Test
    public void switchesOnAndShowsItsLoad() throws Exception {
        McbWnF1PdxSlave f1 = sub(F1);
        WnF1PdxControlFragment page = openPage(WnF1PdxControlFragment.class, handle(f1));
        // Switching goes through the page's power image, not ctrlPower, so the click handler is
        // covered; the assertions read the fresh device from dev(F1) once it reports on.
        page.getActivity().findViewById(R.id.imgv_eplug_power).performClick();
        waitFor(() -> ((McbWnF1PdxSlave) dev(F1)).isPowerOn());
        McbWnF1PdxSlave on = dev(F1);
        // 2 kW at 220 V
        assertEquals(2000000, on.getPower());
        // The current follows from power over voltage: 2000 W / 220 V ≈ 9.09 A, compared within
        // 0.01.
        assertEquals(2000f / 220, on.getCurrent(), 0.01f);
    }

    @Test
    public void energyFiguresComeAndTheStatisticsClear() throws Exception {
        McbWnF1PdxSlave f1 = sub(F1);
        // The total must be non-zero first, so the later drop of the period figure shows that the
        // clear took effect.
        assertTrue(f1.getElectricInterface().mTotal.mElec > 0);
        // clearStatInfo reports success with 0.
        assertEquals(0, f1.getElecCtrlInterface().clearStatInfo(0));
        // a new period: what the load drew in the seconds since
        waitFor(() -> ((McbWnF1PdxSlave) dev(F1)).getF1PdxState().getEnergyPeriod() < 10);
    }

    @Test
    public void theMonthsAndTheirDetailHoldTheTotal() throws Exception {
        McbWnF1PdxSlave f1 = sub(F1);
        WnF1PdxElecMonthFragment page = openPage(WnF1PdxElecMonthFragment.class, handle(f1));
        // The total is read once, before the page loads, and every retry of the sum below is
        // compared against it.
        int total = f1.getElectricInterface().mTotal.mElec;
        // the twelve month rows add up to the total (the breaker is off: today adds nothing)
        ElecMonthData[] months = new ElecMonthData[12];
        // The rows may not be loaded at first, so the whole sum is retried; the months array is
        // filled as a side effect and reused after the wait.
        waitFor(() -> {
            int sum = 0;
            for (int m = 0; m < 12; m++) {
                // The loop counter is copied into an effectively final local so the row predicate
                // lambda can capture it.
                int month = m;
                months[m] = (ElecMonthData) row(page, d -> ((ElecMonthData) d).month == month);
                sum += months[m].power;
            }
            return sum == total;
        });
        // last month's detail shows its row's kWh
        int last = (Calendar.getInstance().get(Calendar.MONTH) + 11) % 12;
        // (MONTH + 11) % 12 gives the previous month and wraps at the year start: in January (0)
        // it gives 11, and in March (2) it gives 1.
        tapRow(page, d -> ((ElecMonthData) d).month == last);
        // The detail opens as a new activity, so its text view is looked up in the next started
        // activity, not in the month page.
        TextView kwh = AndroidSystem.launchNextStarted(mApp).findViewById(R.id.txt_elec_detail_power);
        // The detail must show the same kWh formatting of the row's power that the month list
        // used.
        assertEquals(BsLogicUtils.Business.formatKwh(months[last].power), kwh.getText().toString());
    }

    @Test
    public void aLoadThresholdUnderTheDrawCutsThePower() throws Exception {
        McbWnF1PdxSlave f1 = sub(F1);
        // The switch is turned on first so the 2 kW load is drawing when the lower threshold is
        // enabled.
        assertEquals(0, f1.ctrlPower(true));
        runFor(1000);
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(dev(F1)));
        tapText(page.getActivity(), str(R.string.wnf1_load_threshold_desc));
        WheelDialogFragment wheel = shownDialog(page, WheelDialogFragment.class);
        // Column 2 of the wheel set to "1" is stored as 1000000, the same scale in which 2 kW
        // reads 2000000.
        wheel.notifyDataChanged(2, "1");
        tapText(page.getActivity(), str(R.string.bsvw_comm_ok));
        // The dialog only stores the limit; the next step enables it.
        assertEquals(1000000, lines(F1).mLoadLimit);

        // enabling it under the 2 kW draw trips the breaker
        assertEquals(0, ((McbWnF1PdxSlave) dev(F1)).ctrlLoadThreshold(true, 1000000));
        waitFor(() -> !((McbWnF1PdxSlave) dev(F1)).isPowerOn());
        // The trip shows up in the second-to-last history record, with mExType 3.
        assertEquals(3, SimHistory.state(sim(F1)).mRecs.get(SimHistory.state(sim(F1)).mRecs.size() - 2).mExType);

        // beyond the 1-14 kW the switch offers, the device keeps its threshold
        assertNotEquals(0, ((McbWnF1PdxSlave) dev(F1)).ctrlLoadThreshold(true, 15000000));
        // The rejected 15000000 leaves the earlier 1000000 in place.
        assertEquals(1000000, lines(F1).mLoadLimit);
    }

    /** The history tab lists the kept records of the record item type (1), not the energy figures (2). */
    @Test
    public void theHistoryListsTheSwitchingRecords() throws Exception {
        McbWnF1PdxSlave f1 = sub(F1);
        // Two records that differ only in mHisRecdType are saved together, so the listing's filter
        // is the only thing that can drop one of them.
        ClibTmGHisRecdItem switched = new ClibTmGHisRecdItem(), energy = new ClibTmGHisRecdItem();
        switched.mHisRecdType = 1;
        energy.mHisRecdType = 2;
        for (ClibTmGHisRecdItem item : Arrays.asList(switched, energy)) {
            // event type 0, as the device reports a switching
            item.mSn = F1;
            item.mValid = true;
            // The timestamp is in epoch seconds, narrowed to int.
            item.mTimeStamp = (int) (System.currentTimeMillis() / 1000);
        }
        new HisRecdCurveDBHelper(F1).saveAllItems(Arrays.asList(switched, energy));
        List<ClibTmGHisRecdItem> listed = f1.getHisRecdUiInterface().getAllHisItems();
        // Only the type 1 record comes back.
        assertEquals(1, listed.size());
        assertEquals(1, listed.get(0).mHisRecdType);
    }

    @Test
    public void takesOnOffTimersOnly() throws Exception {
        McbWnF1PdxSlave f1 = sub(F1);
        TimerInterface timers = f1.getTimerInterface();
        // generateTimer returns the on/off timer class for this device, hence the cast.
        ClibOnoffTimer timer = (ClibOnoffTimer) timers.generateTimer(ClibTimer.TYPE_OFF);
        timer.mHour = 23;
        assertEquals(0, timers.timerSet(timer));
        // The timer set through the slave's interface must reach the device's own timer list.
        waitFor(() -> ((McbWnF1PdxSlave) dev(F1)).getTimerInterface().getTimers().size() == 1);
        // A plain anonymous ClibTimer is refused with -15 rather than 0.
        assertEquals(-15, timers.timerSet(new ClibTimer() { }));
    }

    /** In a dark style the control text is white. */
    @Test
    public void theControlTextIsWhiteInADarkStyle() throws Exception {
        // The provider is obtained statically, so the dark style set here would carry over into
        // later tests unless it is undone.
        WnF1PdxThemeProvider provider = WnF1PdxThemeProvider.getProvider();
        provider.updateTheme(WuThemeStyle.DARK);
        try {
            assertEquals(ThemeManager.getColor(R.color.comm_white), provider.getCtrlTextColor());
        } finally {
            // Restoring inside finally puts the manager's current theme back even when the
            // assertion fails.
            provider.updateTheme(WuThemeManager.getManager().getWuTheme());
        }
    }
}
