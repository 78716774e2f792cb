/*
 * Covers two socket models: BOX86, driven as McbWunengSlave, and PLAIN, driven as
 * McbNormalWnSlave. Both are switched from the same McbWnNewControlFragment. The energy test
 * advances the main looper by an hour and checks that the day figure and the current power agree,
 * then walks into the month list. Other tests check the statistics header, a timer edited through
 * its row listener, the appliance-type setting, and the dark-style text colour, which is restored
 * in a finally block.
 */
package com.galmevo.mcbwuneng;

import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.base.cmpg.CmpgChoseEquipFragment;
import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbwuneng.data.ClibMcbWnTimer;
import com.galmevo.mcbwuneng.dev.McbNormalWnSlave;
import com.galmevo.mcbwuneng.dev.McbWunengSlave;
import com.galmevo.mcbwuneng.theme.McbWunengThemeProvider;
import com.galmevo.mcbwuneng.ui.McbWnElecListFragment;
import com.galmevo.mcbwuneng.ui.McbWnElecStatFragment;
import com.galmevo.mcbwuneng.ui.McbWnNewControlFragment;
import com.galmevo.mcbwuneng.ui.data.McbWnMonthEleData;
import com.galmevo.switchpanel.SwitchPartTest;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.WuThemeStyle;
import com.galmevo.timer.SimTimers;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.wukit.tools.system.SysUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The gateway sockets: switching, energy figures, timers, settings. */
public class McbWunengTest extends SwitchPartTest {
    /**
     * Serials of the two simulated sockets; the tests look up the device and the simulator state
     * by these keys.
     */
    private static final long BOX86 = 300000000261L;
    private static final long PLAIN = 300000000262L;

    @Test
    public void socketsSwitchFromTheirControlPage() throws Exception {
        McbWunengSlave box = sub(BOX86);
        // The socket is forced off first, so the click on the power image below has a known state
        // to toggle from.
        assertEquals(0, box.ctrlPower(false));
        waitFor(() -> !((McbWunengSlave) dev(BOX86)).isPowerOn());
        McbWnNewControlFragment page = openPage(McbWnNewControlFragment.class, handle(dev(BOX86)));
        page.getActivity().findViewById(R.id.imgv_wuneng_power).performClick();
        waitFor(() -> ((McbWunengSlave) dev(BOX86)).isPowerOn());
        // After switching on, the simulator records mLines as 1.
        assertEquals(1, lines(BOX86).mLines);

        McbNormalWnSlave plain = sub(PLAIN);
        assertEquals(0, plain.ctrlPower(false));
        waitFor(() -> !((McbNormalWnSlave) dev(PLAIN)).isPowerOn());
        McbWnNewControlFragment plainPage = openPage(McbWnNewControlFragment.class, handle(dev(PLAIN)));
        plainPage.getActivity().findViewById(R.id.imgv_wuneng_power).performClick();
        waitFor(() -> ((McbNormalWnSlave) dev(PLAIN)).isPowerOn());
        // The plain socket goes through the same fragment and must end in the same simulator
        // state.
        assertEquals(1, lines(PLAIN).mLines);
    }

    @Test
    public void energyFiguresFollowTheLoadAndAMonthWithoutDaysSaysSo() throws Exception {
        McbWunengSlave box = sub(BOX86);
        assertEquals(0, box.ctrlPower(true));
        waitFor(() -> ((McbWunengSlave) dev(BOX86)).isPowerOn());
        // Day 0's energy is read before the clock moves, as the baseline for the hour.
        int before = ((McbWunengSlave) dev(BOX86)).getWnElecInfo().getDayEle()[0].getEle();
        // One hour of Robolectric main-looper time passes at the current load.
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        // ctrlQueryElec returns 0 when the request is accepted; the figures arrive later.
        assertEquals(0, ((McbWunengSlave) dev(BOX86)).ctrlQueryElec());
        // The wait accepts 59 or more, and the exact check below allows ±1, so 59 to 61 are all
        // accepted.
        waitFor(() -> ((McbWunengSlave) dev(BOX86)).getWnElecInfo().getDayEle()[0].getEle() >= before + 59);
        McbWunengSlave now = dev(BOX86);
        // At 60 of current power, one hour adds 60 to the day: 60 × 1 h.
        assertEquals(60, now.getWnElecInfo().getCurPower());
        assertEquals(before + 60, now.getWnElecInfo().getDayEle()[0].getEle(), 1);

        McbWnElecStatFragment stat = openPage(McbWnElecStatFragment.class, handle(now));
        // The detail image leads from the statistics page to the month list page.
        stat.getActivity().findViewById(R.id.imgv_elec_detail).performClick();
        McbWnElecListFragment months = nextPage(McbWnElecListFragment.class);
        // half a year ago the socket had not measured yet
        tapRow(months, d -> d instanceof McbWnMonthEleData && !((McbWnMonthEleData) d).hasDetail);
        // A month without detail answers the tap with the no-detail toast instead of opening a
        // page.
        assertEquals(str(R.string.mbpg_elec_no_detail), toast());
    }

    /** The statistics page's header shows this month's energy, not all months'. */
    @Test
    public void theStatisticsHeaderShowsThisMonthsEnergy() throws Exception {
        McbWunengSlave box = sub(BOX86);
        // The socket is switched off so this month's figure stays fixed while the page and the
        // test both read it.
        assertEquals(0, box.ctrlPower(false));
        waitFor(() -> !((McbWunengSlave) dev(BOX86)).isPowerOn());
        McbWnElecStatFragment page = openPage(McbWnElecStatFragment.class, handle(dev(BOX86)));
        // Calendar.MONTH is 0-based and indexes getMonthEle directly.
        int month = ((McbWunengSlave) dev(BOX86)).getWnElecInfo()
                .getMonthEle()[Calendar.getInstance().get(Calendar.MONTH)].getEle();
        TextView total = page.getActivity().findViewById(R.id.txt_elec_total);
        // The header shows the month's value divided by 1000 in "0.###" format: 1234 shows as
        // "1.234" and 1500 as "1.5".
        assertEquals(SysUtils.Format.formatFloat("0.###", month / 1000f), total.getText().toString());
    }

    @Test
    public void aTimerSwitchesTheSocketOffAtItsTime() throws Exception {
        McbWunengSlave box = sub(BOX86);
        TimerInterface timers = box.getTimerInterface();
        // The timer starts as TYPE_ON; the row listener below must turn it into an off timer.
        ClibMcbWnTimer timer = (ClibMcbWnTimer) timers.generateTimer(ClibTimer.TYPE_ON);
        timer.mHour = 22;
        // the edit page's row: unticked switches off
        SimpleCheckData row = (SimpleCheckData) box.getTimerExtraInterface().provideItemData(timer).get(0);
        CheckBox check = new CheckBox(mApp);
        check.setChecked(false);
        // Clicking with an unticked box flips the timer's action before timerSet sends it.
        row.checkListener.onClick(check);
        assertEquals(0, timers.timerSet(timer));
        runFor(1000);
        // The kept timer is read from the simulator, not from the app, so the assertions check
        // what the device stored.
        ClibMcbWnTimer kept = (ClibMcbWnTimer) SimTimers.state(sim(BOX86)).mTimers.get(0);
        assertFalse(kept.isOnOff(0));
        // Unticking also changed the timer's type from TYPE_ON to TYPE_OFF.
        assertEquals(ClibTimer.TYPE_OFF, kept.mType);
    }

    @Test
    public void settingsOfferTheApplianceTypeOfTheSocket() throws Exception {
        McbWunengSlave box = sub(BOX86);
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(box));
        // The setting is found by its visible string; tapping it must open the equipment chooser
        // page.
        tapText(page.getActivity(), str(R.string.bsvw_equip_type));
        assertTrue(nextPage(CmpgChoseEquipFragment.class) != null);
    }

    /** In a dark style the control text is white. */
    @Test
    public void theControlTextIsWhiteInADarkStyle() throws Exception {
        // The provider is static; the style set here is undone in finally.
        McbWunengThemeProvider provider = McbWunengThemeProvider.getProvider();
        provider.updateTheme(WuThemeStyle.DARK);
        try {
            assertEquals(ThemeManager.getColor(R.color.comm_white), provider.getCtrlTextColor());
        } finally {
            // Restores the manager's current theme even if the colour assertion fails.
            provider.updateTheme(WuThemeManager.getManager().getWuTheme());
        }
    }
}
