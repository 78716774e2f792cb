package com.galmevo.mnwk;

import android.content.Intent;

import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.commonaircon.ui.match.CmacCodeMatchFragment;
import com.galmevo.irrt.IrModulesTest;
import com.galmevo.irrt.SimIr;
import com.galmevo.mnwk.data.ClibMcbWkTimer;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.mnwk.ui.McbWukongCtrlFragment;
import com.galmevo.mnwk.ui.McbWukongTabFragment;
import com.galmevo.mnwk.ui.adjust.McbWkAutoAdjustFragment;
import com.galmevo.mnwk.ui.adjust.McbWkOnoffAdjustFragment;
import com.galmevo.mnwk.ui.adjust.McbWkOnoffAdjustNextStepFragment;
import com.galmevo.mnwk.ui.adjust.McbWkOrientationFragment;
import com.galmevo.mnwk.ui.adjust.McbWkPositionAdjustFragment;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The mini Wukong: it controls its air conditioner and calibrates once it has
 * matched the code; the match, its parameters and timers.
 */
public class McbWukongTest extends IrModulesTest {
    private static final long MATCHED = 300000000243L;
    private static final long UNMATCHED = 300000000247L;
    // the control grid's items
    private static final int POWER = 2;
    private static final int WIND = 6;

    @Test
    public void turnsTheAirConditionerOnAndChangesTheFan() throws Exception {
        McbWukongSlave slave = (McbWukongSlave) slave(MATCHED);
        McbWukongCtrlFragment page = openPage(McbWukongCtrlFragment.class, handle(slave));
        SimIr.Ac ac = SimIr.ac(sim(MATCHED));

        tapItem(page, R.id.mnwk_control_list, POWER);
        waitFor(() -> ac.mOn);
        tapItem(page, R.id.mnwk_control_list, WIND);
        // fan 0 (auto) steps to 3
        waitFor(() -> ac.mWind == 3);
    }

    /** Switched on, the swipe offers switching off only. */
    @Test
    public void theSwipeOffersOnlyTheOppositePowerAction() throws Exception {
        McbWukongSlave slave = (McbWukongSlave) slave(MATCHED);
        slave.changeLocalPower(false);
        assertTrue(slave.getSwipeActions().get(12));
        slave.changeLocalPower(true);
        assertFalse(slave.getSwipeActions().get(12));
    }

    @Test
    public void withoutTheCodeItAsksToMatchAndSendsNothing() throws Exception {
        McbWukongSlave slave = (McbWukongSlave) slave(UNMATCHED);
        assertFalse(slave.hasIrtCode());
        McbWukongCtrlFragment page = openPage(McbWukongCtrlFragment.class, handle(slave));

        tapItem(page, R.id.mnwk_control_list, POWER);
        assertTrue(shows(page.getActivity(), str(R.string.cmac_unmatch_dialog_msg)));
        assertFalse(SimIr.ac(sim(UNMATCHED)).mOn);
    }

    private McbWkAutoAdjustFragment calibrate(long sn) throws Exception {
        McbWkAutoAdjustFragment.showThisPage(mApp, slave(sn).getHandle(), McbWkAutoAdjustFragment.SF_OPT_AUTO);
        McbWkAutoAdjustFragment page = nextPage(McbWkAutoAdjustFragment.class);
        // the device takes 10 s; the page asks every 2 s after the first 5 s
        runFor(15000);
        return page;
    }

    @Test
    public void theAutomaticCalibrationSucceeds() throws Exception {
        McbWkAutoAdjustFragment page = calibrate(MATCHED);
        assertEquals(str(R.string.mnwk_all_adjust_success), toast());
        assertTrue(page.getActivity().isFinishing());
    }

    @Test
    public void aFailedCalibrationLeadsToTheManualOne() throws Exception {
        McbWkAutoAdjustFragment page = calibrate(UNMATCHED);
        assertTrue(page.getActivity().isFinishing());
        nextPage(McbWkPositionAdjustFragment.class);
    }

    /** Without the code the settings' checks ask for the match first. */
    @Test
    public void withoutTheCodeTheChecksAskForTheMatch() throws Exception {
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(slave(UNMATCHED)));
        assertTrue(shows(page.getActivity(), str(R.string.mnwk_match_type)));
        tapText(page.getActivity(), str(R.string.mnwk_onoff_check));
        assertEquals(str(R.string.mnwk_no_match_remind), toast());
    }

    /** The settings' match gives the mini Wukong its code, then offers the orientation. */
    @Test
    public void theMatchGivesItTheCode() throws Exception {
        // frames come as simulated time passes: the match page's loading spin never ends
        ShadowChoreographer.setPaused(true);
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(slave(UNMATCHED)));
        tapText(page.getActivity(), str(R.string.mnwk_match_type));
        CmacCodeMatchFragment match = nextPage(CmacCodeMatchFragment.class);
        waitFor(() -> match.getActivity().isFinishing());
        assertEquals(str(R.string.cmac_match_success_title), toast());
        nextPage(McbWkOrientationFragment.class);
        waitFor(() -> this.<McbWukongSlave>dev(UNMATCHED).hasIrtCode());
        // the other tests take this mini Wukong as one without the code
        SimIr.ac(sim(UNMATCHED)).mMatched = 0;
    }

    /** After the on/off check's guide, Next starts the check, which the page shows running. */
    @Test
    public void theOnOffCheckShowsItRunsAfterNext() throws Exception {
        McbWkOnoffAdjustNextStepFragment page = openPage(McbWkOnoffAdjustNextStepFragment.class,
                handle(slave(MATCHED)));
        tapText(page.getActivity(), str(R.string.cmac_next));
        // the step command goes out 3 s after Next
        runFor(3500);
        assertTrue(shows(page.getActivity(), str(R.string.mnwk_adjusting)));
        assertTrue(page.getActivity().findViewById(R.id.imgv_rf_wukong_adjusting_anim).isShown());
        assertFalse(page.getActivity().isFinishing());
    }

    /** A maybe-success of the on/off check, confirmed, ends it as a success. */
    @Test
    public void aConfirmedMaybeSuccessEndsTheOnOffCheck() throws Exception {
        ShadowChoreographer.setPaused(true);
        McbWkOnoffAdjustFragment page = openPage(McbWkOnoffAdjustFragment.class, handle(slave(MATCHED)));
        tapText(page.getActivity(), str(R.string.bsvw_comm_ok));
        page.onKitEventReceived(1621, 0, 2);
        tapText(page.getActivity(), str(R.string.bsvw_comm_ok));
        assertTrue(page.getActivity().isFinishing());
    }

    /** With no result in 120 s the on/off check says it timed out. */
    @Test
    public void theOnOffCheckTimesOutWithoutAResult() throws Exception {
        ShadowChoreographer.setPaused(true);
        McbWkOnoffAdjustFragment page = openPage(McbWkOnoffAdjustFragment.class, handle(slave(MATCHED)));
        tapText(page.getActivity(), str(R.string.bsvw_comm_ok));
        runFor(121000);
        assertTrue(shows(page.getActivity(), str(R.string.cmac_dev_err_waiting_dev_timeout)));
    }

    /** The end of the orientation adjustment is confirmed on the device's page. */
    @Test
    public void theEndOfTheOrientationAdjustmentIsConfirmed() throws Exception {
        McbWukongTabFragment page = openPage(McbWukongTabFragment.class, handle(slave(MATCHED)));
        mApp.sendBroadcast(new Intent(McbWukongTabFragment.SF_ORIENTATION_PAGE_ACTION));
        runFor(500);
        assertTrue(shows(page.getActivity(), str(R.string.mnwk_adjust_success_msg)));
    }

    /** The IR command is sent 3 more times. */
    @Test
    public void theIrIsRepeatedThreeTimes() throws Exception {
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(slave(MATCHED)));
        tapText(page.getActivity(), str(R.string.mnwk_ir_retry_count));
        WheelDialogFragment wheel = shownDialog(page, WheelDialogFragment.class);
        wheel.notifyDataChanged(2, 3);
        confirm(wheel);
        // the device's data comes again
        runFor(3000);
        assertEquals(3, this.<McbWukongSlave>dev(MATCHED).getWkAdjust().mIrRetryCount);
    }

    /** A timer keeps the air conditioner's mode and temperature. */
    @Test
    public void aTimerKeepsTheModeAndTemperature() throws Exception {
        slave(MATCHED);
        TimerInterface timers = timers(MATCHED);
        ClibTimer timer = timers.generateTimer(timers.convertTimerType(1));
        timer.setHour((byte) 21);
        assertEquals(0, timers.timerSet(timer));
        waitFor(() -> timers(MATCHED).getTimers().size() == 1);
        ClibMcbWkTimer kept = (ClibMcbWkTimer) timers(MATCHED).getTimers().get(0);
        assertEquals(SimIr.ac(sim(MATCHED)).mTemp, kept.getTemp());
    }
}
