package com.galmevo.mcbgw;

import android.app.Activity;
import android.os.Bundle;

import com.galmevo.base.api.BaseDev;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.cben.ui.CbenGwLightFragment;
import com.galmevo.mcbgw.cben.ui.CbenZkEditNameFragment;
import com.galmevo.mcbgw.cben.ui.helper.CbenHelper;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.sim.SimGateway;
import com.galmevo.mcbgw.ui.McbGwTabFragment;
import com.galmevo.sim.SimModel;
import com.galmevo.view.custom.light.LightVerticalSeekBar;
import com.galmevo.view.edit.ClearableLinedEditText;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Gateway page: its sub-devices by type, the unbound ones, binding and unbinding them; S0 boards. */
public class McbGwPageTest extends GwTestBase {
    /** An S0 gateway of the simulated network with one smart-control board (id 1). */
    private static final long CBEN_SN = 300000000210L;

    /** Bound sub-devices are counted by type, the unbound ones listed apart. */
    @Test
    public void pageListsSubDevicesByTypeAndUnbound() throws Exception {
        McbGwDev gw = addGateway();
        assertEquals(3, gw.getAllMacbeeSlaves().size());
        Activity page = openPage(McbGwTabFragment.class, handle(gw.getHandle())).getActivity();

        List<String> texts = texts(page);
        assertTrue(texts.toString(), texts.contains(mApp.getString(R.string.mbgw_device_online, 1)));
        assertTrue(texts.contains(mApp.getString(R.string.mbgw_device_offline, 0)));
        assertTrue(texts.contains(mApp.getString(R.string.mbgw_device_unbind, 2)));
    }

    /** An unbound sub-device binds from its row; one already bound is not sent again. */
    @Test
    public void bindOneUnboundSubDevice() throws Exception {
        McbGwDev gw = addGateway();
        final Activity page = openPage(McbGwTabFragment.class, handle(gw.getHandle())).getActivity();

        click(page, UiUtils.Dev.getDevShowName(gw.getSlave(UNBOUND_SN)));
        click(page, mApp.getString(R.string.bsvw_swipe_menu_bind));

        waitFor(() -> texts(page).contains(mApp.getString(R.string.mbgw_device_online, 2)));
        assertEquals(ClibMcbCommInfo.BMS_BIND_ONLINE, slaveState(UNBOUND_SN));
        assertTrue(texts(page).contains(mApp.getString(R.string.mbgw_device_unbind, 1)));
        // mistake: binding a bound one again
        assertFalse(gateway().getSlave(BOUND_SN).bound2Master(gw.getHandle()));
    }

    /** An unbound sub-device binds from its swipe menu to the gateway picked in the grid. */
    @Test
    public void bindFromTheSwipeMenu() throws Exception {
        McbGwDev gw = addGateway();
        BaseFragment page = openPage(McbGwTabFragment.class, handle(gw.getHandle()));
        assertEquals(0, gw.getSlave(UNBOUND_SN).doSwipeAction(page, 17));
        runFor(500);
        click(page.getActivity(), mApp.getString(com.galmevo.base.R.string.bsvw_bind_slave));
        click(page.getActivity(), UiUtils.Dev.getDevShowName(gw));
        waitFor(() -> slaveState(UNBOUND_SN) == ClibMcbCommInfo.BMS_BIND_ONLINE);
    }

    /** "bind all" binds only as many as the gateway still has room for (limit 2, 1 used). */
    @Test
    public void bindAllIsTrimmedToTheBindLimit() throws Exception {
        McbGwDev gw = addGateway();
        final Activity page = openPage(McbGwTabFragment.class, handle(gw.getHandle())).getActivity();

        click(page, mApp.getString(R.string.mbgw_all_bind));

        waitFor(() -> texts(page).contains(mApp.getString(R.string.mbgw_device_online, 2)));
        assertEquals(ClibMcbCommInfo.BMS_BIND_ONLINE, slaveState(UNBOUND_SN));
        assertEquals(ClibMcbCommInfo.BMS_UNBIND, slaveState(UNBOUND_SN2));
        assertTrue(texts(page).contains(mApp.getString(R.string.mbgw_device_unbind, 1)));
    }

    /** A sub-device is renamed, and unbound after the confirmation. */
    @Test
    public void renameAndUnbindSubDevice() throws Exception {
        McbGwDev gw = addGateway();
        final BaseFragment page = openPage(McbGwTabFragment.class, handle(gw.getHandle()));
        MacbeeSlave lock = gw.getSlave(BOUND_SN);

        assertEquals(0, lock.modifyDevName("Front door"));
        waitFor(() -> "Front door".equals(gateway().getSlave(BOUND_SN).getNickName()));

        assertEquals(0, gateway().getSlave(BOUND_SN).doSwipeAction(page, 5));
        runFor(500);
        click(page.getActivity(), mApp.getString(com.galmevo.base.R.string.bsvw_comm_ok));

        waitFor(() -> gateway().getSlave(BOUND_SN).isUnBound());
        assertEquals(ClibMcbCommInfo.BMS_UNBIND, slaveState(BOUND_SN));
        waitFor(() -> texts(page.getActivity()).contains(mApp.getString(R.string.mbgw_device_unbind, 3)));
    }

    /** "upgrade" of a type has the gateway upgrade its sub-devices of that type; its end is told. */
    @Test
    public void upgradeSubDevicesOfAType() throws Exception {
        McbGwDev gw = addGateway();
        final Activity page = openPage(McbGwTabFragment.class, handle(gw.getHandle())).getActivity();
        final SimGateway.Slave lock = SimGateway.slave(SimModel.get().bySn(BOUND_SN));

        click(page, mApp.getString(R.string.mbgw_upgrade));

        assertEquals(mApp.getString(R.string.mbgw_upgrade_close_to_gw_tips), lastToast());
        waitFor(() -> lock.mUpgradeType == 0 && !lock.mUpgrading);
        waitFor(() -> !texts(page).contains(mApp.getString(R.string.mbgw_upgrade)));
        waitFor(() -> mApp.getString(R.string.bsvw_upgrade_finish).equals(lastToast()));
    }

    /** The gateway's swipe actions arm and disarm its security sub-devices at once. */
    @Test
    public void armAndDisarmAll() throws Exception {
        McbGwDev gw = addGateway();
        BaseFragment page = openPage(McbGwTabFragment.class, handle(gw.getHandle()));

        assertEquals(0, gw.doSwipeAction(page, 8));
        assertTrue(simGateway().mDefence);
        assertEquals(0, gw.doSwipeAction(page, 9));
        assertFalse(simGateway().mDefence);
    }

    /** A smart-control board is added to the S0 gateway under its name; an empty name is refused. */
    @Test
    public void addSmartControlBoard() throws Exception {
        SimGateway.restart(CBEN_SN);
        BaseDev gw = addDevice(CBEN_SN);
        Bundle extras = handle(gw.getHandle());
        extras.putLong("cbgw.k.dev_sn", CBEN_SN);
        final Activity page = openPage(CbenZkEditNameFragment.class, extras).getActivity();
        ClearableLinedEditText name = page.findViewById(com.galmevo.base.R.id.bsvw_edit);
        SimGateway sim = SimGateway.of(SimModel.get().bySn(CBEN_SN));

        name.getInputEditView().setText("");
        page.findViewById(com.galmevo.base.R.id.bsvw_ok).performClick();
        runFor(500);
        assertEquals(mApp.getString(R.string.cbgw_zk_edit_no_info), lastToast());
        assertEquals(1, sim.mBoards.size());

        name.getInputEditView().setText("Porch");
        page.findViewById(com.galmevo.base.R.id.bsvw_ok).performClick();
        assertEquals(2, sim.mBoards.size());
        waitFor(() -> page.isFinishing());
        assertEquals("Porch", CbenHelper.getZkName(CBEN_SN, 2));
    }

    /** A board's lamp is switched on, and its brightness stepped down no lower than 1 %. */
    @Test
    public void controlTheBoardLamp() throws Exception {
        SimGateway.restart(CBEN_SN);
        BaseDev gw = addDevice(CBEN_SN);
        Bundle extras = handle(gw.getHandle());
        extras.putByte("cbgw.k.zk_id", (byte) 1);
        Activity page = openPage(CbenGwLightFragment.class, extras).getActivity();
        SimGateway sim = SimGateway.of(SimModel.get().bySn(CBEN_SN));

        page.findViewById(R.id.cb_rf_light_power_on_key).performClick();
        // channel group 0 (A), board 1, action 1: power on
        assertArrayEquals(new byte[]{0, 1, 1, 0, 0, 0}, sim.mBoardCmd);

        ((LightVerticalSeekBar) page.findViewById(R.id.vs_cb_light)).setProgress(1);
        page.findViewById(R.id.cb_rf_light_adjust_light_sub_key).performClick();
        // action 8: white light 1 % of 255
        assertEquals(8, sim.mBoardCmd[2]);
        assertEquals(2, sim.mBoardCmd[3]);
    }
}
