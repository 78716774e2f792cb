/*
 * Drives the shared air-conditioner pages for an IR remote's air conditioner, one with no cloud
 * code, and a Wi-Fi thermostat, all held by the simulator. Each test opens a page with openPage
 * over handle(...) arguments, acts on its views, dialogs or the pages it leads to, then waits for
 * the SimIr or SimAircon state or the app's device to change. Some tests change shared settings:
 * the child-lock switch is put back in a finally block, while the temperature unit and the network
 * state set here are not restored by this class. learnPage and hasKey are the two helpers the
 * learning test uses.
 */
package com.galmevo.commonaircon;

import android.os.Bundle;
import android.view.MotionEvent;

import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.commonaircon.ui.CmacDevShortFragment;
import com.galmevo.commonaircon.ui.CmacSmartTempFragment;
import com.galmevo.commonaircon.ui.match.CmacCodeMatchFailFragment;
import com.galmevo.commonaircon.ui.match.CmacCodeMatchFragment;
import com.galmevo.irrt.IrModulesTest;
import com.galmevo.irrt.SimIr;
import com.galmevo.irrt.dev.McbIrrtSlave;
import com.galmevo.irrt.impl.McbIrrtShortCtrlImpl;
import com.galmevo.irrt.ui.McbIrrtCtrlFragment;
import com.galmevo.irrt.ui.learn.McbIrrtLearnFragment;
import com.galmevo.irrt.ui.learn.McbIrrtLearnWaitFragment;
import com.galmevo.sim.SimModel;
import com.galmevo.view.custom.CustomWheelView;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.helper.UserConfigHelper;
import com.galmevo.view.progress.ColorfulProgressView;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Shared air-conditioner parts (child lock, cloud code match and its failure, learning a remote's
 * key, the short card) on a Wi-Fi thermostat and the air conditioners of the
 * gateway's IR remotes.
 */
public class CmacPartTest extends IrModulesTest {
    /**
     * The remote whose air conditioner has a code, used for the short card and for learning keys.
     */
    private static final long IR = 300000000241L;
    private static final long UNMATCHED = 300000000242L;
    /**
     * The thermostat is a Wi-Fi device and is opened with wifi(...), not slave(...).
     */
    private static final long THERMOSTAT = 960000000401L;

    @Test
    public void theChildLockRowShowsOnlyWhereTheAppOffersIt() throws Exception {
        // The same arguments serve both openings, so only the child-lock setting differs between
        // them.
        Bundle args = handle(wifi(THERMOSTAT));
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, args);
        assertTrue(shows(page.getActivity(), str(R.string.cmac_childlock_title)));

        ShareData.sAppConfigHelper.setChildLockSupport(false);
        try {
            CmpgDeviceSettingFragment again = openPage(CmpgDeviceSettingFragment.class, args);
            assertFalse(shows(again.getActivity(), str(R.string.cmac_childlock_title)));
        } finally {
            // Restored even if the check fails, so later tests still find child lock offered.
            ShareData.sAppConfigHelper.setChildLockSupport(true);
        }
    }

    @Test
    public void theCardSwitchesTheAirConditionerOnAndThenSetsItsTemperature() throws Exception {
        McbIrrtSlave slave = (McbIrrtSlave) slave(IR);
        SimIr.Ac ac = SimIr.ac(sim(IR));
        assertFalse(ac.mOn);
        McbIrrtCtrlFragment page = openPage(McbIrrtCtrlFragment.class, handle(slave));
        // The short-card implementation is built on the slave's handle, and createData must run
        // before the card is shown.
        McbIrrtShortCtrlImpl impl = new McbIrrtShortCtrlImpl(slave.getHandle());
        impl.createData();
        CmacDevShortFragment.showThisPage(page, impl);
        // Gives the card's dialog time to appear before shownDialog looks for it.
        runFor(500);
        CmacDevShortFragment card = shownDialog(page, CmacDevShortFragment.class);
        ColorfulProgressView slider = findView(card.getView(), ColorfulProgressView.class);

        // while off the slider sends nothing
        int temp = ac.mTemp;
        // Calls the slider callback directly as if the user moved it to 20; while the air
        // conditioner is off the card only shows the power-off tip.
        card.onProgress(slider, 20, true);
        assertTrue(shows(card.getActivity(), str(R.string.cmac_tip_power_off)));
        // Waits a full second so that any late send would have reached the sim before the
        // temperature is compared.
        runFor(1000);
        assertEquals(temp, ac.mTemp);

        card.getView().findViewById(R.id.imgv_btn_power).performClick();
        waitFor(() -> ac.mOn);
        // The same slider move, now with the power on, reaches the sim.
        card.onProgress(slider, 20, true);
        waitFor(() -> ac.mTemp == 20);
    }

    @Test
    public void theComfortRangePickedInFahrenheitIsKeptInCelsius() throws Exception {
        ShareData.sUserConfigHelper.setTempUnit(UserConfigHelper.TempUnit.TEMP_UNIT_FAH);
        CmacSmartTempFragment page = openPage(CmacSmartTempFragment.class, handle(wifi(THERMOSTAT)));
        // the range the page starts with: 18 ~ 22 °C, 64 ~ 72 °F
        page.getActivity().findViewById(R.id.ll_smart_temp_temp).performClick();
        runFor(500);
        WheelDialogFragment wheel = shownDialog(page, WheelDialogFragment.class);
        // the user turns the lower figure one step down, to 63 °F: 17 °C
        CustomWheelView low = wheel.getDialog().findViewById(R.id.dialog_wheel1);
        // The lower column is stepped one value down and then pressed and released at its vertical
        // middle with no move between.
        low.setValue(low.getValue() - 1);
        float y = low.getHeight() / 2f;
        low.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        low.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
        // Column 1 is the lower figure, so this confirms the wheel now selects 63 °F.
        assertEquals("63", wheel.getSelectedValue(1));
        confirm(wheel);
        page.getActivity().findViewById(R.id.btn_smart_temp_save).performClick();
        waitFor(() -> SimAircon.state(sim(THERMOSTAT)).mSct != null);
        // 63 °F is (63 - 32) * 5 / 9 = 17.2 °C, kept as 17, while the upper 72 °F is 22.2 °C, kept
        // as 22.
        assertEquals(17, SimAircon.state(sim(THERMOSTAT)).mSct.getMin());
        assertEquals(22, SimAircon.state(sim(THERMOSTAT)).mSct.getMax());
    }

    @Test
    public void aMatchTheCloudHasNoCodeForShowsWhyItFailed() throws Exception {
        McbIrrtSlave slave = (McbIrrtSlave) slave(UNMATCHED);
        // the cloud knows no code of this air conditioner
        SimIr.ac(sim(UNMATCHED)).mCode = 0;
        // frames come as simulated time passes: the match page's loading spin never ends
        ShadowChoreographer.setPaused(true);
        McbIrrtCtrlFragment page = openPage(McbIrrtCtrlFragment.class, handle(slave));
        // The control page asks with a dialog first, and its OK leads on to the match page.
        tapInDialog(page.getActivity(), str(R.string.bsvw_comm_ok));
        CmacCodeMatchFragment match = nextPage(CmacCodeMatchFragment.class);
        // With no code the match page closes itself, and the failure page follows it.
        waitFor(() -> match.getActivity().isFinishing());

        CmacCodeMatchFailFragment fail = nextPage(CmacCodeMatchFailFragment.class);
        assertTrue(shows(fail.getActivity(), str(R.string.cmac_dev_err_ir_invalid)));
        assertFalse(this.<McbIrrtSlave>dev(UNMATCHED).hasIrtCode());
    }

    @Test
    public void aKeyLearntFromTheRemoteIsKeptUnderItsName() throws Exception {
        McbIrrtSlave slave = (McbIrrtSlave) slave(IR);
        McbIrrtLearnFragment page = learnPage(slave, "Fan");
        // The next step opens the wait page, which closes once the sim has sent the key.
        page.getActivity().findViewById(R.id.irrt_learn_next_step).performClick();
        runFor(500);
        McbIrrtLearnWaitFragment wait = nextPage(McbIrrtLearnWaitFragment.class);
        waitFor(() -> wait.getActivity().isFinishing());
        waitFor(() -> hasKey(dev(IR), "Fan"));

        // a remote that cannot be reached learns nothing
        SimModel.get().setNetUp(false);
        runFor(500);
        McbIrrtLearnFragment again = learnPage(slave, "Light");
        again.getActivity().findViewById(R.id.irrt_learn_next_step).performClick();
        runFor(500);
        assertEquals(str(R.string.bsvw_comm_fail), toast());
        assertFalse(hasKey(dev(IR), "Light"));
    }

    /**
     * The boolean extra opens the learn page for a single key, and the name is typed before the
     * caller taps next.
     */
    private McbIrrtLearnFragment learnPage(McbIrrtSlave slave, String name) throws Exception {
        Bundle args = handle(slave);
        args.putBoolean(McbIrrtLearnFragment.RF_IRT_LEARN_KEY_ACTION, true);
        McbIrrtLearnFragment page = openPage(McbIrrtLearnFragment.class, args);
        ((ClearableLinedEditText) page.getActivity().findViewById(R.id.irrt_learn_edit_name)).setInputText(name);
        return page;
    }

    private static boolean hasKey(McbIrrtSlave slave, String name) {
        // A null key array is read as empty, so hasKey then returns false.
        for (ClibCmacIrKey key : slave.getIrKeys() != null ? slave.getIrKeys() : new ClibCmacIrKey[0]) {
            if (name.equals(key.mKeyName)) {
                return true;
            }
        }
        return false;
    }
}
