/*
 * Drives the gateway IR remote's pages against simulated slaves: one remote whose simulated air
 * conditioner already has a matched code and one without it. Tests tap control-grid items by their
 * data tag and open the tab page's menu, the learn and custom-key pages and the code-match page.
 * They then check the simulated unit's state, the app's device, toasts and shown texts. The match
 * test sets the simulated code back to 0 at its end, since the other tests rely on the unmatched
 * remote staying unmatched.
 */
package com.galmevo.irrt;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.base.cmpg.CmpgDeviceInfoFragment;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.SimAircon;
import com.galmevo.commonaircon.ui.match.CmacCodeMatchFragment;
import com.galmevo.irrt.dev.McbIrrtSlave;
import com.galmevo.irrt.ui.McbIrrtCtrlFragment;
import com.galmevo.irrt.ui.McbIrrtCustomKeyFragment;
import com.galmevo.irrt.ui.McbIrrtTabFragment;
import com.galmevo.irrt.ui.learn.McbIrrtLearnFragment;
import com.galmevo.view.edit.ClearableLinedEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gateway IR remote controls its air conditioner once it has the remote's code. */
public class IrrtTest extends IrModulesTest {
    /**
     * Serial numbers of two gateway slaves: MATCHED has the remote's code, while UNMATCHED reports
     * hasIrtCode false until it is matched.
     */
    private static final long MATCHED = 300000000241L;
    private static final long UNMATCHED = 300000000242L;
    // the control grid's items
    private static final int POWER_ON = 1;
    /**
     * These values are compared with each list item's mOriData by tapItem; they are not positions
     * in the grid.
     */
    private static final int MODE = 3;
    private static final int TEMP_UP = 5;

    @Test
    public void turnsTheAirConditionerOnAndStopsTheTemperatureAt30() throws Exception {
        McbIrrtSlave slave = (McbIrrtSlave) slave(MATCHED);
        McbIrrtCtrlFragment page = openPage(McbIrrtCtrlFragment.class, handle(slave));
        SimIr.Ac ac = SimIr.ac(sim(MATCHED));

        tapItem(page, R.id.irrt_control_list, POWER_ON);
        tapItem(page, R.id.irrt_control_list, MODE);
        // The power and mode taps reach the simulated air conditioner only as time runs, so the
        // test waits for both.
        waitFor(() -> ac.mOn && ac.mMode == 2);

        // 26 -> 30, then the remote keeps 30
        for (int i = 0; i < 6; i++) {
            tapItem(page, R.id.irrt_control_list, TEMP_UP);
        }
        // After the last tap, both the simulated unit and the app's rebuilt device must read 30:
        // four taps take 26 up to 30, and the two extra taps leave it there.
        runFor(1000);
        assertEquals(30, ac.mTemp);
        assertEquals(30, this.<McbIrrtSlave>dev(MATCHED).getTemp());
    }

    @Test
    public void aRemoteWithoutTheCodeAsksToMatchFirst() throws Exception {
        McbIrrtSlave slave = (McbIrrtSlave) slave(UNMATCHED);
        assertFalse(slave.hasIrtCode());
        McbIrrtCtrlFragment page = openPage(McbIrrtCtrlFragment.class, handle(slave));
        assertTrue(shows(page.getActivity(), str(R.string.cmac_unmatch_dialog_msg)));

        tapItem(page, R.id.irrt_control_list, POWER_ON);
        runFor(1000);
        // Without the code, the power tap must not switch the simulated unit on.
        assertFalse(SimIr.ac(sim(UNMATCHED)).mOn);
    }

    /** The menu opens the remote's details, with the IR code it matched. */
    @Test
    public void itsDetailsShowTheIrCode() throws Exception {
        McbIrrtTabFragment tabs = openPage(McbIrrtTabFragment.class, handle(slave(MATCHED)));
        // The more button is found by its drawable tag; the popup's items are then matched by the
        // text of their first TextView.
        tabs.getActivity().getWindow().getDecorView().findViewWithTag(R.drawable.fmwk_ic_bar_more).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(mApp).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView item = findView(menu.getChildAt(i), TextView.class);
            if (str(R.string.bsvw_dev_setting_dev_info).equals(String.valueOf(item.getText()))) {
                menu.getChildAt(i).performClick();
            }
        }
        CmpgDeviceInfoFragment info = nextPage(CmpgDeviceInfoFragment.class);
        waitFor(() -> shows(info.getActivity(), str(R.string.irrt_info_ir_code)));
        // The info page must show the simulated unit's matched code number as text.
        assertTrue(shows(info.getActivity(), String.valueOf(SimIr.ac(sim(MATCHED)).mMatched)));
    }

    /** A custom key needs a name before it is learnt. */
    @Test
    public void aKeyWithoutANameIsNotLearnt() throws Exception {
        McbIrrtSlave slave = (McbIrrtSlave) slave(MATCHED);
        Bundle args = handle(slave);
        args.putBoolean(McbIrrtLearnFragment.RF_IRT_LEARN_KEY_ACTION, true);
        McbIrrtLearnFragment page = openPage(McbIrrtLearnFragment.class, args);
        ((ClearableLinedEditText) page.getActivity().findViewById(R.id.irrt_learn_edit_name)).setInputText("");
        // With the name emptied, going on must show the reminder toast and leave the learn page
        // open.
        page.getActivity().findViewById(R.id.irrt_learn_next_step).performClick();
        runFor(500);

        assertEquals(str(R.string.irrt_key_input_name_remind), toast());
        assertFalse(page.getActivity().isFinishing());
    }

    /** A learnt custom key is sent when tapped. */
    @Test
    public void aLearntCustomKeyIsSent() throws Exception {
        McbIrrtSlave slave = (McbIrrtSlave) slave(MATCHED);
        // Learns a key named Fan straight through the module's JNI call, with 0 meaning success,
        // and then takes the id that the simulated unit gave its first key.
        assertEquals(0, CommAirconModule.jniCmacIrtLearn(slave.getHandle(), 0, "Fan"));
        waitFor(() -> this.<McbIrrtSlave>dev(MATCHED).getIrKeys() != null);
        int id = SimAircon.state(sim(MATCHED)).mKeys.get(0).mId;
        McbIrrtCustomKeyFragment page = openPage(McbIrrtCustomKeyFragment.class, handle(slave));
        tapText(page.getActivity(), "Fan");
        waitFor(() -> SimAircon.state(sim(MATCHED)).mLastKey == id);
    }

    /** A remote without the code matches it as the user presses the remote. */
    @Test
    public void aRemoteWithoutTheCodeMatchesIt() throws Exception {
        // frames come as simulated time passes: the match page's loading spin never ends
        ShadowChoreographer.setPaused(true);
        McbIrrtCtrlFragment page = openPage(McbIrrtCtrlFragment.class, handle(slave(UNMATCHED)));
        // OK in the unmatched-code dialog opens the match page, and the test then waits for that
        // page to finish.
        tapInDialog(page.getActivity(), str(R.string.bsvw_comm_ok));
        CmacCodeMatchFragment match = nextPage(CmacCodeMatchFragment.class);
        waitFor(() -> match.getActivity().isFinishing());
        assertEquals(str(R.string.cmac_match_success_title), toast());
        waitFor(() -> this.<McbIrrtSlave>dev(UNMATCHED).hasIrtCode());
        // the other tests take this remote as one without the code
        SimIr.ac(sim(UNMATCHED)).mMatched = 0;
    }
}
