package com.galmevo.mcblight;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.dev.McbLightRgbWcSlave;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.mcblight.ui.group.GroupCreateListFragment;
import com.galmevo.mcblight.ui.group.GroupCreateNameFragment;
import com.galmevo.mcblight.ui.opt.McbOptRmtCtrlFragment;
import com.galmevo.mcblight.ui.opt.McbOptRmtFragment;
import com.galmevo.mcblight.ui.rmt.McbLightRemoteSetFragment;
import com.galmevo.sim.SimCloud;
import com.galmevo.switchpanel.SwitchPartTest;
import com.galmevo.wukit.data.Clib;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Gateway lights (L1 power, L9 groups, L15 remote keys) on gateway 300000000208 of the simulated
 * network, which holds an RGB + warm/cold lamp, a warm/cold lamp and a light strip; L17 the
 * gateway's virtual remote.
 */
public class McbLightTest extends SwitchPartTest {
    private static final long GW_SN = 300000000208L;
    private static final long LAMP_SN = 300000000252L;
    private static final long WC_LAMP_SN = 300000000253L;

    private static McbLightSlave lamp(long sn) {
        return (McbLightSlave) UiShareData.sApiFactory.getDev(sn);
    }

    /**
     * Adds the gateway to the current home once the app no longer merges the last test's events of
     * it (2.5 s, real time), and waits for its lamps in the home's list.
     */
    private McbGwDev addGateway() throws Exception {
        Thread.sleep(2600);
        McbGwDev gw = plug(GW_SN);
        for (int i = 0; i < 10 && (lamp(LAMP_SN) == null || lamp(WC_LAMP_SN) == null); i++) {
            Clib.callback(SimCloud.EV_INFO_ALL, 0, 0);
            runFor(500);
        }
        waitFor(() -> lamp(LAMP_SN) != null && lamp(WC_LAMP_SN) != null);
        return gw;
    }

    private static Bundle handle(int handle) {
        Bundle extras = new Bundle();
        extras.putInt("bf.k.handle", handle);
        return extras;
    }

    /** Clicks the first shown view with the text, or its clickable parent. */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View root(BaseFragment page) {
        return page.getActivity().getWindow().getDecorView();
    }

    @Test
    public void switchesALampOffAndOn() throws Exception {
        addGateway();
        assertTrue(lamp(LAMP_SN) instanceof McbLightRgbWcSlave);

        assertEquals(0, lamp(LAMP_SN).setPower(true));
        waitFor(() -> lamp(LAMP_SN).getPower());
        assertEquals(0, lamp(LAMP_SN).setPower(false));
        waitFor(() -> !lamp(LAMP_SN).getPower());
    }

    @Test
    public void newGroupNeedsALightAndAName() throws Exception {
        McbGwDev gw = addGateway();
        GroupCreateListFragment list = openPage(GroupCreateListFragment.class, handle(gw.getHandle()));
        String next = list.getString(com.galmevo.base.R.string.bsvw_comm_next);

        // nothing ticked: the page says so and stays
        assertTrue(click(root(list), next));
        assertEquals(list.getString(R.string.mlgt_check_one_at_least), ShadowToast.getTextOfLatestToast());
        assertFalse(list.getActivity().isFinishing());

        // a lamp ticked: on to naming the group
        assertTrue(click(root(list), UiUtils.Dev.getDevShowName(lamp(WC_LAMP_SN))));
        assertTrue(click(root(list), next));
        runFor(500);
        GroupCreateNameFragment name = null;
        for (Fragment f : list.getChildFragmentManager().getFragments()) {
            if (f instanceof GroupCreateNameFragment) {
                name = (GroupCreateNameFragment) f;
            }
        }
        assertNotNull(name);

        // an empty name is ignored, the page stays open
        name.onClickOk("");
        assertTrue(name.isAdded());
        assertFalse(list.getActivity().isFinishing());
    }

    @Test
    public void putsALampOnARemoteKey() throws Exception {
        addGateway();
        Bundle extras = new Bundle();
        extras.putInt("mcb.light.rmt.id", 0x1234);
        extras.putByte("mcb.ligt.key.id", (byte) 2);
        McbLightRemoteSetFragment page = openPage(McbLightRemoteSetFragment.class, extras);
        View save = page.getView().findViewById(R.id.mlgt_btn_save);
        assertFalse(save.isEnabled());

        assertTrue(click(root(page), UiUtils.Dev.getDevShowName(lamp(LAMP_SN))));
        assertTrue(save.isEnabled());
        save.performClick();
        waitFor(() -> lamp(LAMP_SN).containRemote(0x1234, (byte) 2));
        assertFalse(lamp(WC_LAMP_SN).containRemoteId(0x1234));
    }

    @Test
    public void theVirtualRemotePairsWithTheLitLampsAndSwitchesThem() throws Exception {
        McbGwDev gw = addGateway();
        assertEquals(0, lamp(LAMP_SN).setPower(true));
        waitFor(() -> lamp(LAMP_SN).getPower());
        Bundle extras = handle(gw.getHandle());
        extras.putByte("key", (byte) 0);
        McbOptRmtCtrlFragment key = openPage(McbOptRmtCtrlFragment.class, extras);
        assertTrue(click(root(key), key.getString(R.string.mlgt_rmt_virtual_dev_code)));
        // the 5 s of pairing
        runFor(6500);

        assertEquals(0, lamp(LAMP_SN).setPower(false));
        waitFor(() -> !lamp(LAMP_SN).getPower());
        McbOptRmtFragment remote = openPage(McbOptRmtFragment.class, handle(gw.getHandle()));
        // key A is paired, B is not
        assertTrue(remote.getView().findViewById(R.id.lede_rmt_ctrl_a).isSelected());
        assertFalse(remote.getView().findViewById(R.id.lede_rmt_ctrl_b).isSelected());
        remote.getView().findViewById(R.id.lede_rmt_ctrl_power).performClick();
        waitFor(() -> lamp(LAMP_SN).getPower());
    }
}
