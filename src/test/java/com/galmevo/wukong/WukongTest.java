/*
 * Robolectric tests that drive the Wukong infrared controllers through their pages, dialogs,
 * speech and scene code, and check the result on the simulated air conditioner and on the device
 * object. Each test brings a device online with wifi, opens a page with the arguments from handle,
 * and taps through the inherited helpers. Results are confirmed by waitFor polls that fetch the
 * device again through dev, so each check reads state after the simulated round trip rather than
 * from the object the test began with. The keys helper gives a before and after count of learnt
 * keys. Tests that change the matched code set put it back in a finally block.
 */
package com.galmevo.wukong;

import android.os.Bundle;
import android.widget.TextView;

import com.galmevo.alarm.SimAlarm;
import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.commonaircon.SimAircon;
import com.galmevo.commonaircon.ui.CmacCurve24Fragment;
import com.galmevo.commonaircon.ui.CmacSmartTempFragment;
import com.galmevo.commonaircon.ui.CmacTempCurveFragment;
import com.galmevo.commonaircon.ui.holder.CmacCtrlHolderData;
import com.galmevo.electric.SimElectric;
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.irrt.IrModulesTest;
import com.galmevo.irrt.SimIr;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.data.ClibOnoffTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.view.progress.ColorfulProgressView;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.protocol.speech.impl.ParamType;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukong.data.ClibPairRcItem;
import com.galmevo.wukong.data.ClibWukongIrKey;
import com.galmevo.wukong.data.ClibWukongTimer;
import com.galmevo.wukong.data.WukongEnhInfo;
import com.galmevo.wukong.dev.WukongDev;
import com.galmevo.wukong.dev.ShadowWukongDev;
import com.galmevo.wukong.dev.WukongENHDev;
import com.galmevo.wukong.event.WukongKeyLearnHelper;
import com.galmevo.wukong.lnkg.LnkgKeyInfoGenerator;
import com.galmevo.wukong.ui.WukongControlFragment;
import com.galmevo.wukong.ui.WukongDevShortFragment;
import com.galmevo.wukong.ui.WukongElecManagerFragment;
import com.galmevo.wukong.ui.WukongParamAdjustFragment;
import com.galmevo.wukong.ui.learn.WukongLearnFragment;
import com.galmevo.wukong.ui.match.WukongCodeMatchFragment;
import com.galmevo.wukong.ui.match.WukongEditInfoFragment;
import com.galmevo.wukong.ui.rcpanel.StbMatchFragment;
import com.galmevo.wukong.ui.rcpanel.StbPanelFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Wi-Fi Wukong: air-conditioner control, the card, code match, a key kept under a name, the
 * paired code sets, same-code calibration, room temperature calibration, the settings,
 * electricity, timers, the 24-hour curve, history, the TV remote panel of the enhanced model,
 * voice and scenes.
 */
public class WukongTest extends IrModulesTest {
    /**
     * Simulated device ids passed to wifi, sim and dev; the id picks which simulated model
     * answers, and ENHANCED is the one with the TV remote panel.
     */
    private static final long WUKONG = 160000000101L;
    private static final long ENHANCED = 160000000103L;
    /** a Wukong whose air conditioner's code the library lacks */
    private static final long NO_CODE = 160000000102L;
    // the control grid's shortcut and power items
    private static final int SHORTCUT = 1;
    private static final int POWER = 2;
    // a key's item: its id under this mask
    private static final int CUSTOM_KEY = 4096;

    /**
     * Tapping power must first reach the simulated air conditioner, and only then is the device's
     * own power flag asserted, so the IR side and the reported state are checked in that order.
     */
    @Test
    public void turnsTheAirConditionerOn() throws Exception {
        WukongDev dev = (WukongDev) wifi(WUKONG);
        WukongControlFragment page = openPage(WukongControlFragment.class, handle(dev));
        tapItem(page, R.id.wukg_control_list, POWER);
        waitFor(() -> SimIr.ac(sim(WUKONG)).mOn);
        assertTrue(this.<WukongDev>dev(WUKONG).getPower());
    }

    /** The shortcut switches the air conditioner off half an hour later. */
    @Test
    public void theShortcutSwitchesItOffHalfAnHourLater() throws Exception {
        // Setting the simulator on before opening the page makes the shortcut an off-timer, which
        // is why mOnOff is expected to be false.
        SimIr.Ac ac = SimIr.ac(sim(WUKONG));
        ac.mOn = true;
        WukongControlFragment page = openPage(WukongControlFragment.class, handle(wifi(WUKONG)));
        tapItem(page, R.id.wukg_control_list, SHORTCUT);
        waitFor(() -> this.<WukongDev>dev(WUKONG).getWukongInfo().mShortcutPower.mEnable);
        ClibShortcutPower shortcut = this.<WukongDev>dev(WUKONG).getWukongInfo().mShortcutPower;
        assertFalse(shortcut.mOnOff);
        // The remaining time is in seconds, and the window from 1741 to 1800 allows for time
        // passing between setting it and reading it.
        assertTrue(shortcut.mRemainTime > 29 * 60 && shortcut.mRemainTime <= 30 * 60);

        // Advancing the main looper by 30 minutes lets the countdown expire at once instead of in
        // real time.
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        waitFor(() -> !this.<WukongDev>dev(WUKONG).getPower());
        assertFalse(ac.mOn);
    }

    /**
     * A null key array counts as zero keys, so the before and after comparisons also work on a
     * device that has not learnt any key yet.
     */
    private int keys() {
        ClibWukongIrKey[] keys = this.<WukongDev>dev(WUKONG).getAllIrKeys();
        return keys == null ? 0 : keys.length;
    }

    @Test
    public void aKeyNeedsANameAndIsKeptUnderIt() throws Exception {
        WukongDev dev = (WukongDev) wifi(WUKONG);
        int before = keys();
        WukongLearnFragment.showThisPage(mApp,
                WukongKeyLearnHelper.buildInstance(dev.getHandle(), WukongKeyLearnHelper.Action.SNAPSHOT, (byte) 0));
        WukongLearnFragment page = nextPage(WukongLearnFragment.class);
        // the page offers the state as the name; the user clears it
        ClearableLinedEditText name = page.getActivity().findViewById(R.id.wukong_learn_edit_name);
        // Clearing the name and pressing next must be refused with a toast and leave the key count
        // unchanged.
        name.setInputText("");
        page.getActivity().findViewById(R.id.wukong_learn_next_step).performClick();
        // runFor gives the toast time to post before it is read.
        runFor(500);
        assertEquals(str(R.string.wukg_learn_input_name), toast());
        assertEquals(before, keys());

        name.setInputText("Cool 22");
        page.getActivity().findViewById(R.id.wukong_learn_next_step).performClick();
        waitFor(() -> keys() == before + 1);
        // The new key is read at index before, so the test relies on a newly learnt key being
        // appended at the end of the list.
        ClibWukongIrKey key = this.<WukongDev>dev(WUKONG).getAllIrKeys()[before];
        assertEquals("Cool 22", key.getName());
        assertTrue(key.isSnapShortcutKey());
    }

    @Test
    public void theTvKeysWorkOnceTheTvIsMatched() throws Exception {
        WukongENHDev dev = (WukongENHDev) wifi(ENHANCED);
        StbPanelFragment panel = openPage(StbPanelFragment.class, handle(dev));
        // Pressing TV power before any TV is matched only prompts for a match and sends nothing.
        panel.getActivity().findViewById(R.id.wukg_btn_tv_onoff).performClick();
        runFor(500);
        assertTrue(shows(panel.getActivity(), str(R.string.wukg_rc_match_tv)));

        Bundle args = handle(dev);
        // The match page gets its own bundle with rc_match set to false. No tap follows, so the
        // wait below relies on the match finishing by itself.
        args.putBoolean("rc_match", false);
        openPage(StbMatchFragment.class, args);
        waitFor(() -> this.<WukongENHDev>dev(ENHANCED).getRcPanelDev().isMatchedTv());
        // ctrlTvKey returns 0 once a TV is matched, meaning the volume-up key is accepted.
        assertEquals(0, this.<WukongENHDev>dev(ENHANCED).getRcPanelDev().ctrlTvKey(ClibPairRcItem.TV_KEY_VOLUP));
    }

    /** The library fills the enhanced model's info by the members its sequence names. */
    @Test
    public void everyMemberTheEnhancedInfoNamesIsThere() {
        // An empty entry in mSignatures would be a named member that resolved to nothing, and the
        // list must contain none.
        assertFalse(Arrays.asList(JniUtil.getCopyInfo(WukongEnhInfo.class).mSignatures).contains(""));
    }

    /**
     * Fetches the device again on each call, so the lambdas passed to waitFor always see its
     * latest state.
     */
    private WukongDev wukong() {
        return dev(WUKONG);
    }

    /**
     * Brings the Wukong online and opens the shared device settings page for it.
     */
    private CmpgDeviceSettingFragment settings() throws Exception {
        return openPage(CmpgDeviceSettingFragment.class, handle(wifi(WUKONG)));
    }

    /** The Wukong's card over its control page. */
    private WukongDevShortFragment card() throws Exception {
        // The card is a dialog that needs a host, so the control page is opened first. The 500 ms
        // run lets the dialog attach before shownDialog looks for it.
        WukongControlFragment page = openPage(WukongControlFragment.class, handle(wukong()));
        CmpgDevShortFragment.showThisPage(page, wukong().getHandle(), WukongDevShortFragment.class);
        runFor(500);
        return shownDialog(page, WukongDevShortFragment.class);
    }

    /** The card's slider sets 20 degrees, but not while the air conditioner is off. */
    @Test
    public void theCardsSliderSetsTheTemperatureWhileOn() throws Exception {
        WukongControlFragment page = openPage(WukongControlFragment.class, handle(wifi(WUKONG)));
        // If the simulator happens to be on, it is switched off first so that the first slider
        // move exercises the powered-off branch.
        if (SimIr.ac(sim(WUKONG)).mOn) {
            tapItem(page, R.id.wukg_control_list, POWER);
            waitFor(() -> !SimIr.ac(sim(WUKONG)).mOn);
        }
        WukongDevShortFragment card = card();
        // The temperature is captured here to prove that the slider move made while off changed
        // nothing.
        int temp = SimIr.ac(sim(WUKONG)).mTemp;
        // onProgress is called directly with 20 and the user flag set, in place of a touch on the
        // progress view.
        card.onProgress(findView(card.getView(), ColorfulProgressView.class), 20, true);
        assertTrue(shows(card.getActivity(), str(R.string.cmac_tip_power_off)));
        // A full second passes so that any command that had been sent would have reached the
        // simulator before the unchanged temperature is asserted.
        runFor(1000);
        assertEquals(temp, SimIr.ac(sim(WUKONG)).mTemp);

        tapItem(page, R.id.wukg_control_list, POWER);
        waitFor(() -> SimIr.ac(sim(WUKONG)).mOn);
        // The card is opened again after power-on so that it reads the new powered state.
        card = card();
        card.onProgress(findView(card.getView(), ColorfulProgressView.class), 20, true);
        waitFor(() -> SimIr.ac(sim(WUKONG)).mTemp == 20);
    }

    /** A code the library lacks ends the match with "no result"; back waits meanwhile. */
    @Test
    public void aCodeTheLibraryLacksIsNotMatched() throws Exception {
        WukongDev dev = (WukongDev) wifi(NO_CODE);
        WukongCodeMatchFragment page = openPage(WukongCodeMatchFragment.class, handle(dev));
        // After 1.5 s the match is still running, so back is pressed in the middle of it.
        runFor(1500);
        // Back during a match only shows the in-progress toast, and the activity must not be
        // finishing.
        page.onBackPressed();
        assertEquals(str(R.string.wukg_match_doing), toast());
        assertFalse(page.getActivity().isFinishing());
        // Four more seconds let the match run to its end, where it fails with the no-result toast
        // and the simulator keeps 0 as its matched code id.
        runFor(4000);
        assertEquals(str(R.string.wukg_match_no_result), toast());
        assertEquals(0, SimIr.ac(sim(NO_CODE)).mMatched);
    }

    /** Once the code is matched, back leaves the page. */
    @Test
    public void backLeavesOnceTheCodeIsMatched() throws Exception {
        WukongCodeMatchFragment page = openPage(WukongCodeMatchFragment.class, handle(wifi(WUKONG)));
        // Five seconds let the match on WUKONG complete, since its code is available, after which
        // back is no longer held.
        runFor(5000);
        page.getActivity().onBackPressed();
        assertTrue(page.getActivity().isFinishing());
    }

    /** Another of the paired code sets is chosen; choosing the one in use asks nothing. */
    @Test
    public void anotherPairedCodeSetIsChosen() throws Exception {
        Bundle args = handle(wifi(WUKONG));
        // With rematch set, the edit page lists the paired code sets as rows labelled "ID n".
        args.putBoolean("key.wk.rematch", true);
        int used = SimIr.ac(sim(WUKONG)).mMatched;
        try {
            WukongEditInfoFragment page = openPage(WukongEditInfoFragment.class, args);
            tapText(page.getActivity(), "ID " + used);
            assertNull(shownDialog(page, MsgDialogFragment.class));
            // The next id is chosen, for example "ID 6" when 5 is in use, so the test needs used +
            // 1 to be among the paired sets.
            tapText(page.getActivity(), "ID " + (used + 1));
            confirm(shownDialog(page, MsgDialogFragment.class));
            waitFor(() -> str(R.string.wukg_match_success_title).equals(toast()));
            assertEquals(used + 1, SimIr.ac(sim(WUKONG)).mMatched);
        } finally {
            // The original code id is restored straight through the native call, so later tests
            // see the same code set even when an assertion above failed.
            WukongDev.jniWukongSetIrCodeId(wukong().getHandle(), used);
        }
    }

    /** One code switches the air conditioner on and off: a long press tells the Wukong its state. */
    @Test
    public void theWukongIsToldThePowerState() throws Exception {
        WukongControlFragment page = openPage(WukongControlFragment.class, handle(wifi(ENHANCED)));
        // The target is the opposite of the simulator's current state, so the change can be
        // observed.
        boolean on = !SimIr.ac(sim(ENHANCED)).mOn;
        CmacCtrlHolderData power = itemData(page, R.id.wukg_control_list, POWER);
        // The long-click listener is invoked directly with a null view and must return true to
        // show that it handled the press.
        assertTrue(power.mItemLongClickListener.onItemLongClick(null, power));
        runFor(500);
        tapInDialog(page.getActivity(), str(on ? R.string.wukg_match_set_power_on : R.string.wukg_match_set_power_off));
        // Both the simulator and the device must reach the chosen state before the wait ends.
        waitFor(() -> SimIr.ac(sim(ENHANCED)).mOn == on && this.<WukongENHDev>dev(ENHANCED).getPower() == on);
    }

    /** The room temperature reads 2 degrees higher. */
    @Test
    public void theRoomTemperatureIsCalibrated() throws Exception {
        WukongParamAdjustFragment page = openPage(WukongParamAdjustFragment.class, handle(wifi(WUKONG)));
        tapText(page.getActivity(), str(R.string.cmac_tempe_adjust));
        WheelDialogFragment wheel = shownDialog(page, WheelDialogFragment.class);
        // -5 ... +5: +2
        wheel.notifyDataChanged(2, 7);
        confirm(wheel);
        // The +2 picked on the wheel is stored as 20, ten times the wheel's value.
        waitFor(() -> wukong().getAdjustInfo().getRoomTempAdjustValue() == 20);
    }

    /** Comfort temperature not set up yet: its switch opens its page. */
    @Test
    public void theComfortSwitchOpensItsPageFirst() throws Exception {
        // While comfort temperature is not set up, ticking its switch opens its page instead of
        // toggling, and saving with the defaults enables it.
        tapCheck(settings().getActivity(), str(R.string.cmac_smart_temp));
        CmacSmartTempFragment page = nextPage(CmacSmartTempFragment.class);
        page.getActivity().findViewById(R.id.btn_smart_temp_save).performClick();
        waitFor(() -> wukong().getCmacInfo().getSmartTempCtrl().isEnable());
    }

    /** A curve with every hour off is not saved. */
    @Test
    public void aCurveWithEveryHourOffIsRefused() throws Exception {
        tapText(settings().getActivity(), str(R.string.cmac_temp_curve));
        CmacTempCurveFragment page = nextPage(CmacTempCurveFragment.class);
        // The curve page is saved untouched, and it is refused with the minimum-temperature toast,
        // so the device's curve stays disabled.
        page.getActivity().findViewById(R.id.btn_temp_curve_save).performClick();
        runFor(500);
        assertEquals(str(R.string.cmac_temp_curve_temp_min), toast());
        assertFalse(wukong().getCmacInfo().getSmartCurve().isEnable());
    }

    /** The child lock leaves the power key free. */
    @Test
    public void theChildLockLeavesThePowerKeyFree() throws Exception {
        CmpgDeviceSettingFragment page = settings();
        tapText(page.getActivity(), str(R.string.cmac_childlock_title));
        tapText(page.getActivity(), str(R.string.cmac_childlock_desp_short_power));
        // The short-power choice gives child lock value 2, checked on both the simulator and the
        // device.
        waitFor(() -> SimAircon.state(sim(WUKONG)).mChildLock == 2 && wukong().getChildLock() == 2);
    }

    /** Smart sleep is switched on. */
    @Test
    public void smartSleepIsSwitchedOn() throws Exception {
        tapCheck(settings().getActivity(), str(R.string.wukg_smart_sleep));
        waitFor(() -> wukong().getSmartInfo().isSmartSleepEnable());
    }

    /** The device's messages are switched on. */
    @Test
    public void itsMessagesAreSwitchedOn() throws Exception {
        tapCheck(settings().getActivity(), str(R.string.wukg_smart_notice));
        waitFor(() -> wukong().getMsgConfig().isOnOff());
    }

    /** The indicator LED is switched off. */
    @Test
    public void theLedIsSwitchedOff() throws Exception {
        CmpgDeviceSettingFragment page = settings();
        tapText(page.getActivity(), str(R.string.cmac_led_mode_ctl));
        tapText(page.getActivity(), str(R.string.cmac_led_mode_off));
        // The off choice gives LED mode 0.
        waitFor(() -> wukong().getLedInfo().mMode == 0);
    }

    /** The electricity figures are calibrated to 1.2 times. */
    @Test
    public void theElectricityIsCalibrated() throws Exception {
        WukongElecManagerFragment page = openPage(WukongElecManagerFragment.class, handle(wifi(WUKONG)));
        tapText(page.getActivity(), str(R.string.wukg_elec_adjust));
        WheelDialogFragment wheel = shownDialog(page, WheelDialogFragment.class);
        // 0.5 ... 1.5
        wheel.notifyDataChanged(2, 7);
        confirm(wheel);
        waitFor(() -> SimElectric.state(sim(WUKONG)).mAdjust == 120);
    }

    /** The manager's clear (type 3) clears every figure, not only the period. */
    @Test
    public void theManagerClearsAllElectricityFigures() throws Exception {
        WukongElecManagerFragment page = openPage(WukongElecManagerFragment.class, handle(wifi(WUKONG)));
        tapText(page.getActivity(), str(R.string.wukg_elec_clear));
        confirm(shownDialog(page, MsgDialogFragment.class));
        // Both the total and the last-period figures must reach zero, showing that the clear
        // covers more than the period.
        waitFor(() -> wukong().getElectricInterface().getTotal().getElec() == 0
                && wukong().getElectricInterface().getLast().getElec() == 0);
    }

    /** A timer keeps the air conditioner's state; other kinds are refused. */
    @Test
    public void aTimerKeepsTheState() throws Exception {
        // The device is only brought online here; timers are then reached through timers(WUKONG).
        wifi(WUKONG);
        TimerInterface timers = timers(WUKONG);
        ClibTimer timer = timers.generateTimer(timers.convertTimerType(1));
        timer.setHour((byte) 18);
        // timerSet returns 0 when it accepts the timer, and the stored timer comes back as a
        // ClibWukongTimer.
        assertEquals(0, timers.timerSet(timer));
        waitFor(() -> timers(WUKONG).getTimers().size() == 1);
        assertTrue(timers(WUKONG).getTimers().get(0) instanceof ClibWukongTimer);
        // A plain on/off timer is refused with -2 and is not sent.
        assertEquals(-2, timers.timerSet(new ClibOnoffTimer()));
    }

    /** The 24-hour curve shows the room temperature. */
    @Test
    public void theCurveShowsTheRoomTemperature() throws Exception {
        CmacCurve24Fragment page = openPage(CmacCurve24Fragment.class, handle(wifi(WUKONG)));
        // The value is read right after the page opens, with no wait, so the room temperature must
        // already be shown.
        assertFalse(((TextView) page.getActivity().findViewById(R.id.txt_hour_24_temp_value))
                .getText().toString().isEmpty());
    }

    /** What the air conditioner did is in its history. */
    @Test
    public void itsHistoryIsShown() throws Exception {
        WukongDev dev = (WukongDev) wifi(WUKONG);
        // a fault the device pushes is kept in its history
        SimAlarm.raiseDevErr(sim(WUKONG), 1, 1, 0);
        openPage(CommHistoryRecordFragment.class, handle(dev));
        // The history page is opened, and the test waits until the pushed fault shows up among the
        // history items.
        waitFor(() -> !wukong().getHisRecdUiInterface().getAllHisItems().isEmpty());
    }

    /** A spoken 35 degrees sets 30; a mode the remote lacks is refused. */
    @Test
    public void aSpokenTemperatureStopsAt30() throws Exception {
        WukongDev dev = (WukongDev) wifi(WUKONG);
        SpeechData data = speech(ExecutorType.EXE_WUKONG, "ACTION_AIRCON_TEMP", ParamType.PARAM_TEMP, 35);
        dev.speechControl(data);
        // Result code 0 means the request is accepted even though 35 is out of range; the
        // simulator then ends at 30.
        assertEquals(0, data.getResultCode());
        waitFor(() -> SimIr.ac(sim(WUKONG)).mTemp == 30);

        SpeechData mode = speech(ExecutorType.EXE_WUKONG, "ACTION_AIRCON_MODE", ParamType.PARAM_AIRCON_MODE, 6);
        dev.speechControl(mode);
        // Mode value 6 is refused with -2, and the wait above is not repeated because nothing is
        // sent.
        assertEquals(-2, mode.getResultCode());
    }

    /** A learnt key's button sends it. */
    @Test
    public void aLearntKeyIsSent() throws Exception {
        WukongDev dev = (WukongDev) wifi(WUKONG);
        int before = keys();
        // Creates a snapshot key without the learn page; 0 means the request was accepted.
        assertEquals(0, dev.wukongCreateSnapKey("Dry 24"));
        waitFor(() -> keys() == before + 1);
        byte id = wukong().getAllIrKeys()[before].getId();
        WukongControlFragment page = openPage(WukongControlFragment.class, handle(dev));
        // A key's grid item is its id under the mask, so id 3 gives 4096 | 3 = 4099.
        tapItem(page, R.id.wukg_control_list, CUSTOM_KEY | id);
        // The shadow records the last key the device sent, which must be the tapped key's id.
        waitFor(() -> ShadowWukongDev.lastKey(sim(WUKONG)) == id);
    }

    /** The remote panel's swipe menu: "modify name", the name typed, OK. */
    private void rename(WukongControlFragment page, WukongENHDev dev, String name) {
        // The swipe action opens the panel's menu, and the 500 ms run lets the dialog appear
        // before an entry is tapped.
        dev.getRcPanelDev().doSwipeAction(page, 17);
        runFor(500);
        tapInDialog(page.getActivity(), str(R.string.bsvw_modify_name));
        type(shownDialog(page, TextInputDialogFragment.class), name);
    }

    /** The remote panel is renamed; an empty name is refused. */
    @Test
    public void theRemotePanelIsRenamed() throws Exception {
        WukongENHDev dev = (WukongENHDev) wifi(ENHANCED);
        WukongControlFragment page = openPage(WukongControlFragment.class, handle(dev));
        // An empty name is refused with a toast, and the page stays usable for the second rename
        // that follows.
        rename(page, dev, "");
        assertEquals(str(R.string.bsvw_name_not_empty), toast());
        rename(page, dev, "Living TV");
        waitFor(() -> "Living TV".equals(this.<WukongENHDev>dev(ENHANCED).getRcPanelDev().getNickName()));
    }

    /** A scene offers a learnt key under its name. */
    @Test
    public void aSceneOffersALearntKey() throws Exception {
        WukongDev dev = (WukongDev) wifi(WUKONG);
        int before = keys();
        WukongLearnFragment.showThisPage(mApp,
                WukongKeyLearnHelper.buildInstance(dev.getHandle(), WukongKeyLearnHelper.Action.SNAPSHOT, (byte) 0));
        WukongLearnFragment page = nextPage(WukongLearnFragment.class);
        ((ClearableLinedEditText) page.getActivity().findViewById(R.id.wukong_learn_edit_name)).setInputText("Sleep 26");
        page.getActivity().findViewById(R.id.wukong_learn_next_step).performClick();
        waitFor(() -> keys() == before + 1);
        ClibWukongIrKey key = wukong().getAllIrKeys()[before];
        // the scene editor's IR keys of a Wukong (ui type 14)
        assertEquals("Sleep 26", new LnkgKeyInfoGenerator(14).parseUiValue(Collections.singletonList(WUKONG), (int) key.getId()));
    }
}
