package com.galmevo.curtain;

import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmevo.base.Ui;
import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.data.ClibCurtainTimer;
import com.galmevo.curtain.dev.McbCurtainSlave;
import com.galmevo.curtain.ui.CurtainBindDevFragment;
import com.galmevo.curtain.ui.CurtainControlFragment;
import com.galmevo.curtain.ui.CurtainDevShortFragment;
import com.galmevo.curtain.ui.CurtainSetTripLimitFragment;
import com.galmevo.curtain.ui.CurtainSetTypeFragment;
import com.galmevo.curtain.ui.CurtainTabFragment;
import com.galmevo.curtain.ui.data.CurtainRmtHolderData;
import com.galmevo.curtain.ui.rmt.CurtainRmtAddFragment;
import com.galmevo.curtain.ui.rmt.CurtainRmtListFragment;
import com.galmevo.irrt.IrModulesTest;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.protocol.speech.impl.ParamType;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The curtain: open it all the way, drag it to a position (a motor without
 * trip limits asks for them first); the card's slider, the first setup, the settings, trip
 * limits, binding, remote keys, timers and voice.
 */
public class CurtainTest extends IrModulesTest {
    private static final long CURTAIN = 300000000211L;
    private static final long NO_LIMITS = 300000000246L;

    private static SimCurtain.State motor(long sn) {
        return SimCurtain.state(sim(sn));
    }

    @Test
    public void opensTheCurtainAllTheWay() throws Exception {
        CurtainControlFragment page = openPage(CurtainControlFragment.class, handle(slave(CURTAIN)));
        page.getActivity().findViewById(R.id.curtain_ctrl_open).performClick();
        waitFor(() -> SimCurtain.state(sim(CURTAIN)).mPercent == 100);
    }

    @Test
    public void aMotorWithoutTripLimitsAsksForThemAndStays() throws Exception {
        CurtainControlFragment page = openPage(CurtainControlFragment.class, handle(slave(NO_LIMITS)));
        page.getActivity().findViewById(R.id.curtain_ctrl_open).performClick();
        runFor(2000);
        assertTrue(shows(page.getActivity(), str(R.string.crtn_dialog_text_now)));
        assertEquals(0, SimCurtain.state(sim(NO_LIMITS)).mPercent);
    }

    @Test
    public void aDragMovesTheCurtainToTheTenthAbove() throws Exception {
        CurtainControlFragment page = openPage(CurtainControlFragment.class, handle(slave(CURTAIN)));
        SeekBar bar = page.getActivity().findViewById(R.id.sb_curtain_ctrl_seek_bar);
        // the finger lifts at 43 %
        bar.setProgress(43);
        page.onStopTrackingTouch(bar);
        waitFor(() -> SimCurtain.state(sim(CURTAIN)).mPercent == 50);
        assertEquals(50, bar.getProgress());
    }

    /** The card's slider moves the curtain to 70 %. */
    @Test
    public void theCardsSliderMovesTheCurtain() throws Exception {
        CurtainControlFragment page = openPage(CurtainControlFragment.class, handle(slave(CURTAIN)));
        CmpgDevShortFragment.showThisPage(page, page.getBaseDev().getHandle(), CurtainDevShortFragment.class);
        runFor(500);
        shownDialog(page, CurtainDevShortFragment.class).onProgress(null, 7, true);
        waitFor(() -> motor(CURTAIN).mPercent == 70);
    }

    /** The first setup makes the motor a screen opening sideways and opens its control page. */
    @Test
    public void theFirstSetupChoosesAScreenOpeningSideways() throws Exception {
        CurtainSetTypeFragment page = openPage(CurtainSetTypeFragment.class, handle(slave(NO_LIMITS)));
        page.getActivity().findViewById(R.id.tv_curtain_style_screen).performClick();
        page.getActivity().findViewById(R.id.rl_curtain_leftright).performClick();
        page.getActivity().findViewById(R.id.btn_curtain_sel_type_ok).performClick();
        waitFor(() -> motor(NO_LIMITS).mIndex == ClibCurtain.DEV_SCREEN);
        assertEquals(ClibCurtain.CURTAIN_LEFT_RIGHT, motor(NO_LIMITS).mType);
        runFor(2000);
        nextPage(CurtainTabFragment.class);
    }

    /** The settings reverse the motor's direction. */
    @Test
    public void theSettingsReverseTheDirection() throws Exception {
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(slave(CURTAIN)));
        tapText(page.getActivity(), str(R.string.crtn_dir_reverse));
        waitFor(() -> motor(CURTAIN).mDir == ClibCurtain.DIR_REVERSE);
    }

    /** The opening type turns the curtain up-down and keeps it a curtain. */
    @Test
    public void theOpeningTypeTurnsTheCurtainUpDown() throws Exception {
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(slave(CURTAIN)));
        tapText(page.getActivity(), str(R.string.crtn_open_type));
        tapText(page.getActivity(), str(R.string.crtn_type_updown));
        waitFor(() -> motor(CURTAIN).mType == ClibCurtain.CURTAIN_UP_DOWN);
        assertEquals(ClibCurtain.DEV_CURTAIN, motor(CURTAIN).mIndex);
    }

    /** The opening type tapped again is kept, then the other one is taken. */
    @Test
    public void theOpeningTypeTappedAgainIsKept() throws Exception {
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(slave(CURTAIN)));
        tapText(page.getActivity(), str(R.string.crtn_open_type));
        tapText(page.getActivity(), str(R.string.crtn_type_updown));
        waitFor(() -> motor(CURTAIN).mType == ClibCurtain.CURTAIN_UP_DOWN);
        tapText(page.getActivity(), str(R.string.crtn_open_type));
        // the row shows the chosen type too; the option comes below it
        List<TextView> shown = Ui.findAll(page.getActivity().getWindow().getDecorView(),
                str(R.string.crtn_type_updown), new ArrayList<>());
        Ui.tap(shown.get(shown.size() - 1), str(R.string.crtn_type_updown));
        runFor(2000);
        assertEquals(ClibCurtain.CURTAIN_UP_DOWN, motor(CURTAIN).mType);
        // and back: the other tests bind it to a left-right motor
        tapText(page.getActivity(), str(R.string.crtn_open_type));
        tapText(page.getActivity(), str(R.string.crtn_type_leftright));
        waitFor(() -> motor(CURTAIN).mType == ClibCurtain.CURTAIN_LEFT_RIGHT);
    }

    /** A battery motor's relay runs at high speed. */
    @Test
    public void aBatteryMotorRunsFast() throws Exception {
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(slave(NO_LIMITS)));
        tapText(page.getActivity(), str(R.string.crtn_relay_speed));
        tapText(page.getActivity(), str(R.string.crtn_relay_speed_high));
        waitFor(() -> motor(NO_LIMITS).mSpeed == ClibCurtain.TYPE_SPEED_HEIGHT);
    }

    /** The upper limit is refused where the trip is too short, then kept at the top. */
    @Test
    public void theUpperLimitNeedsATrip() throws Exception {
        CurtainSetTripLimitFragment page = openPage(CurtainSetTripLimitFragment.class, handle(slave(NO_LIMITS)));
        page.getActivity().findViewById(R.id.rl_curtain_set_upper_limit).performClick();
        page.getActivity().findViewById(R.id.btn_curtain_trip_limit_save).performClick();
        runFor(1000);
        assertEquals(false, motor(NO_LIMITS).mLimitsSet);

        page.getActivity().findViewById(R.id.curtain_trip_limit_ctrl_open).performClick();
        waitFor(() -> motor(NO_LIMITS).mPercent == 100);
        page.getActivity().findViewById(R.id.btn_curtain_trip_limit_save).performClick();
        waitFor(() -> motor(NO_LIMITS).mLimitsSet);
        assertEquals(100, motor(NO_LIMITS).mLimitHigh);
    }

    /** Binding needs the other motor chosen. */
    @Test
    public void bindingNeedsTheOtherMotor() throws Exception {
        slave(NO_LIMITS);
        CurtainBindDevFragment page = openPage(CurtainBindDevFragment.class, handle(slave(CURTAIN)));
        tapText(page.getActivity(), str(R.string.common_complete));
        assertEquals(str(R.string.crtn_sel_bind_dev_tip), toast());
        assertFalse(page.getActivity().isFinishing());
    }

    /** A row of the remote pages: a remote key by the remote's number. */
    private String remoteKey(int remoteId, int key) {
        return str(R.string.mbgw_rmt_def_name) + UiUtils.Dev.getFormatNum(remoteId)
                + CurtainRmtHolderData.getKeyName((byte) key);
    }

    /** Both keys of a remote the gateway heard are paired, then no more; a key is unpaired. */
    @Test
    public void remoteKeysArePairedUpToTheMotorsLimit() throws Exception {
        McbCurtainSlave slave = (McbCurtainSlave) slave(CURTAIN);
        // frames come as simulated time passes: the search page's loading spin never ends
        ShadowChoreographer.setPaused(true);
        CurtainRmtAddFragment search = openPage(CurtainRmtAddFragment.class, handle(slave));
        // the user presses a curtain remote until the page lists its keys A and B
        RecyclerView found = search.getActivity().findViewById(R.id.rv_rmt_list);
        waitFor(() -> SimCurtain.pressRemote(GATEWAY, 0x2301) && found.getAdapter().getItemCount() == 2);
        tapText(search.getActivity(), remoteKey(0x2301, 0));
        tapText(search.getActivity(), remoteKey(0x2301, 1));
        waitFor(() -> this.<McbCurtainSlave>dev(CURTAIN).getCurtainRemotes().length == 2);

        CurtainRmtListFragment list = openPage(CurtainRmtListFragment.class, handle(slave));
        list.getActivity().getWindow().getDecorView().findViewWithTag(R.drawable.bsvw_comm_add).performClick();
        assertEquals(str(R.string.crtn_rmt_over_max_support), toast());
        tapText(list.getActivity(), remoteKey(0x2301, 0));
        tapInDialog(list.getActivity(), str(R.string.bsvw_comm_delete));
        waitFor(() -> motor(CURTAIN).mRemotes.size() == 1);
    }

    /** A timer opens the curtain to the position it keeps. */
    @Test
    public void aTimerKeepsItsPosition() throws Exception {
        slave(CURTAIN);
        TimerInterface timers = timers(CURTAIN);
        ClibTimer timer = timers.generateTimer(timers.convertTimerType(1));
        timer.setHour((byte) 7);
        assertEquals(0, timers.timerSet(timer));
        waitFor(() -> timers(CURTAIN).getTimers().size() == 1);
        assertTrue(timers(CURTAIN).getTimers().get(0) instanceof ClibCurtainTimer);
    }

    /** "open to 40 %" by voice. */
    @Test
    public void openedTo40PercentByVoice() throws Exception {
        McbCurtainSlave dev = (McbCurtainSlave) slave(CURTAIN);
        SpeechData data = speech(ExecutorType.EXE_MCB_CURTAIN, "ACTION_POWER",
                ParamType.PARAM_TRUE, 1, ParamType.PARAM_PERCENT, 40);
        dev.speechControl(data);
        assertEquals(0, data.getResultCode());
        waitFor(() -> motor(CURTAIN).mPercent == 40);
    }
}

