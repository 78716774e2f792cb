/*
 * Exercises the switch panel family on the simulated gateway: a plain three-line panel, two HK
 * panels whose keys can be linked, a Yinsu fan lamp and smart socket, and a union panel. Each test
 * gets its device with sub(). It then drives the device through its page or through the slave's
 * control calls. Finally it waits until lines() shows the expected bits in the simulator or the
 * slave reports the change. Line bits start at bit 0 for the first line, so the second line is
 * 0x2.
 */
package com.galmevo.switchpanel;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.switchpanel.data.hk.ClibSwitchHkKey;
import com.galmevo.switchpanel.dev.ShadowSwitchPanelSlave;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.switchpanel.dev.hk.SwitchPanelHkSlave;
import com.galmevo.switchpanel.dev.union.SwitchPanelUnionSlave;
import com.galmevo.switchpanel.dev.yinsu.SwpnYsFanLampSlave;
import com.galmevo.switchpanel.dev.yinsu.SwpnYsSmartSocketSlave;
import com.galmevo.switchpanel.ui.SwitchPanelChoseLineFragment;
import com.galmevo.switchpanel.ui.SwitchPanelControlFragment;
import com.galmevo.switchpanel.ui.SwitchPanelRenameFragment;
import com.galmevo.switchpanel.ui.data.McbSwitchUnionHolderData;
import com.galmevo.switchpanel.ui.hk.SwitchPanelHkUnionSetFragment;
import com.galmevo.switchpanel.ui.hk.SwitchPanelHkUnionShowFragment;
import com.galmevo.switchpanel.ui.yinsu.SwpnYsFanLampControlFragment;
import com.galmevo.switchpanel.ui.yinsu.SwpnYsSmartScoketControlFragment;
import com.galmevo.view.recyview.data.SimpleKeyRenameData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The switch panels: lines, names, timer lines, power-on memory, HK links, Yinsu. */
public class SwitchPanelTest extends SwitchPartTest {
    /**
     * Serial numbers of the sub-devices on the gateway, one per panel type under test.
     */
    private static final long PANEL = 300000000266L;
    private static final long HK_A = 300000000267L;
    private static final long HK_B = 300000000268L;
    private static final long FAN_LAMP = 300000000269L;
    private static final long SOCKET = 300000000270L;
    private static final long UNION = 300000000271L;

    @Test
    public void aLineSwitchesFromThePanelPageAndAllGoOff() throws Exception {
        SwitchPanelSlave panel = sub(PANEL);
        SwitchPanelControlFragment page = openPage(SwitchPanelControlFragment.class, handle(panel));
        int before = lines(PANEL).mLines;
        // The second button flips bit 0x2 in the simulator, the slave's on/off word follows, and
        // getLineStat(2) is true exactly when that line was off before.
        page.getActivity().findViewById(R.id.swpn_ml_switch2).performClick();
        waitFor(() -> lines(PANEL).mLines == (before ^ 0x2));
        waitFor(() -> ((SwitchPanelSlave) dev(PANEL)).getWitchPanel().getOnOffStat() == (before ^ 0x2));
        assertEquals((before & 0x2) == 0, ((SwitchPanelSlave) dev(PANEL)).getWitchPanel().getLineStat(2));
        // Sending 0 sets every line off.
        assertEquals(0, ((SwitchPanelSlave) dev(PANEL)).controlSwitchPanel((byte) 0));
        waitFor(() -> lines(PANEL).mLines == 0);
    }

    @Test
    public void linesTakeNames() throws Exception {
        SwitchPanelSlave panel = sub(PANEL);
        SwitchPanelRenameFragment page = openPage(SwitchPanelRenameFragment.class, handle(panel));
        // Row ids start at 0, so id 2 is the third line; its text is set on the bound data, as
        // typing would set it.
        SimpleKeyRenameData line3 = (SimpleKeyRenameData) row(page,
                d -> d instanceof SimpleKeyRenameData && ((SimpleKeyRenameData) d).mId == 2);
        line3.mOutputText = "Hall";
        tapText(page.getActivity(), str(R.string.bsvw_comm_complete));
        // getRoadName takes the same index 2 as the row id.
        waitFor(() -> "Hall".equals(((SwitchPanelSlave) dev(PANEL)).getRoadName(2)));
    }

    @Test
    public void aTimerNeedsALine() throws Exception {
        sub(PANEL);
        Bundle args = new Bundle();
        // Three lines for the chooser page.
        args.putByte("mcf.k.g.n", (byte) 3);
        // no line switched: each line's "not switched" bit set
        args.putInt("mcf.k.g.s", 0x70000);
        SwitchPanelChoseLineFragment page = openPage(SwitchPanelChoseLineFragment.class, args);
        // Saving with no line chosen is refused with a toast, not saved.
        tapText(page.getActivity(), str(R.string.bsvw_comm_save));
        assertEquals(str(R.string.swpn_no_line_choise), toast());
    }

    @Test
    public void afterAPowerCutTheLinesComeBackAsTheMemorySays() throws Exception {
        SwitchPanelSlave panel = sub(PANEL);
        // 0x7 turns all three lines on first, so each memory mode has a known state to act on.
        assertEquals(0, panel.controlSwitchPanel((byte) 0x7));
        // line 1 comes back on, line 2 off, line 3 as it was
        assertEquals(0, ((SwitchPanelSlave) dev(PANEL)).controlSingleMode(new byte[]{3, 2, 1}));
        runFor(1000);
        ShadowSwitchPanelSlave.powerRestored(sim(PANEL));
        waitFor(() -> lines(PANEL).mLines == 0x5);
        // a mode per key needs one for each key
        assertNotEquals(0, ((SwitchPanelSlave) dev(PANEL)).controlSingleMode(new byte[]{3}));
    }

    @Test
    public void linkedHkKeysSwitchTogether() throws Exception {
        SwitchPanelHkSlave a = sub(HK_A);
        sub(HK_B);
        Bundle args = handle(a);
        // Opens the link setup page for key 1 of panel A.
        args.putByte(SwitchPanelHkUnionSetFragment.KEY_LINE_ID, (byte) 1);
        SwitchPanelHkUnionSetFragment page = openPage(SwitchPanelHkUnionSetFragment.class, args);
        // nothing chosen yet
        tapText(page.getActivity(), str(R.string.bsvw_comm_save));
        assertEquals(str(R.string.swpn_hk_union_select), toast());

        // Links A's key 1 to key 2 of panel B.
        ClibSwitchHkKey link = new ClibSwitchHkKey();
        link.mKeyId = 1;
        link.mValid = true;
        link.mDevSn = new long[]{HK_B};
        link.mDevKeyId = new byte[]{2};
        assertEquals(0, a.configDhxHukong(link));
        runFor(1000);
        // Switching A is mirrored on B's second line, bit 0x2, and B reports that key as bound.
        assertEquals(0, ((SwitchPanelHkSlave) dev(HK_A)).controlSwitchPanel((byte) 0, true));
        waitFor(() -> lines(HK_B).mLines == 0x2);
        assertEquals(0x2, ((SwitchPanelHkSlave) dev(HK_B)).getHkKeyBind());
    }

    @Test
    public void linkedKeysOpenFromSettingsAndADeleteLeavesThePage() throws Exception {
        SwitchPanelHkSlave a = sub(HK_A);
        sub(HK_B);
        // This link is configured without setting mValid, and the settings page still lists key 1.
        ClibSwitchHkKey link = new ClibSwitchHkKey();
        link.mKeyId = 1;
        link.mDevSn = new long[]{HK_B};
        link.mDevKeyId = new byte[]{2};
        assertEquals(0, a.configDhxHukong(link));
        CmpgDeviceSettingFragment settings = openPage(CmpgDeviceSettingFragment.class, handle(a));
        tapText(settings.getActivity(), str(R.string.swpn_hk_union));
        // The dialog lists keys by number; key 1 opens the page showing its links.
        tapInDialog(settings.getActivity(), str(R.string.swpn_hk_key, 1));
        SwitchPanelHkUnionShowFragment page = nextPage(SwitchPanelHkUnionShowFragment.class);
        page.getActivity().findViewById(R.id.imv_dev_delete).performClick();
        runFor(500);
        // The delete dialog names the linked key to drop, key 2 of B; the page then closes, so its
        // delete view is no longer found.
        tapInDialog(page.getActivity(), str(R.string.swpn_hk_delete_key, 2));
        waitFor(() -> page.getActivity().findViewById(R.id.imv_dev_delete) == null);
    }

    @Test
    public void theFanLampRunsOneWindSpeed() throws Exception {
        SwpnYsFanLampSlave lamp = sub(FAN_LAMP);
        // Speed 1 followed by speed 3 leaves only bit 0x8, so a new speed replaces the old one
        // instead of adding to it.
        assertEquals(0, lamp.controlSwitchPanelSingle((byte) 1, true));
        runFor(500);
        assertEquals(0, ((SwpnYsFanLampSlave) dev(FAN_LAMP)).controlSwitchPanelSingle((byte) 3, true));
        waitFor(() -> lines(FAN_LAMP).mLines == 0x8);
    }

    @Test
    public void theFanLampPageTurnsTheFanAndOffersTheTimerOnlyWhileItRuns() throws Exception {
        SwpnYsFanLampSlave lamp = sub(FAN_LAMP);
        SwpnYsFanLampControlFragment page = openPage(SwpnYsFanLampControlFragment.class, handle(lamp));
        chooseWind(page, R.string.swpn_ys_fanlamp_mid);
        // Mask 0xe covers bits 1 to 3, which the test treats as the wind speeds; mid leaves 0x4
        // alone.
        waitFor(() -> (lines(FAN_LAMP).mLines & 0xe) == 0x4);
        ImageView fan = page.getActivity().findViewById(R.id.swpn_ys_fanlamp_ctrl_center_fan_icon);
        // While the fan runs, its icon animation plays.
        assertTrue(((AnimationDrawable) fan.getDrawable()).isRunning());

        chooseWind(page, R.string.swpn_ys_fanlamp_off);
        waitFor(() -> (lines(FAN_LAMP).mLines & 0xe) == 0);
        // With the fan off, the timer row refuses and explains why in a toast.
        page.getActivity().findViewById(R.id.swpn_ys_fanlamp_ctrl_timer_container).performClick();
        // the page's failure toast: an icon and this text
        assertEquals(str(R.string.swpn_ys_fanlamp_timer_tips),
                findView(ShadowToast.getLatestToast().getView(), TextView.class).getText().toString());
    }

    /** Picks a wind speed in the fan-lamp page's wind dialog. */
    private void chooseWind(SwpnYsFanLampControlFragment page, int speed) {
        // The dialog gets half a second to show before the speed and OK taps.
        page.getActivity().findViewById(R.id.swpn_ys_fanlamp_ctrl_wind_container).performClick();
        runFor(500);
        tapInDialog(page.getActivity(), str(speed));
        tapInDialog(page.getActivity(), str(R.string.bsvw_comm_ok));
    }

    @Test
    public void theYinsuSocketSwitchesFromItsPage() throws Exception {
        SwpnYsSmartSocketSlave socket = sub(SOCKET);
        SwpnYsSmartScoketControlFragment page = openPage(SwpnYsSmartScoketControlFragment.class, handle(socket));
        page.getActivity().findViewById(R.id.swpn_ys_smart_scoket_power_iv).performClick();
        // The power icon tap turns the socket on.
        waitFor(() -> ((SwpnYsSmartSocketSlave) dev(SOCKET)).isPowerOn());
    }

    @Test
    public void aUnionPanelOffersItsLinesToGatewayRules() throws Exception {
        SwitchPanelUnionSlave union = sub(UNION);
        // The union panel's holder row for gateway rules carries two lines and the panel's own
        // serial.
        McbSwitchUnionHolderData row = (McbSwitchUnionHolderData) union.getMcbUnionHolderData(null);
        assertEquals(2, row.num);
        assertEquals(UNION, row.sn);
    }
}
