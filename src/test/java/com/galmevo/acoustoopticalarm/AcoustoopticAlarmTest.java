package com.galmevo.acoustoopticalarm;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.Ui;
import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmSlave;
import com.galmevo.acoustoopticalarm.impl.AcoustoopticLightCtrlHelper;
import com.galmevo.acoustoopticalarm.ui.AcoustoopticAlarmSettingFragment;
import com.galmevo.acoustoopticalarm.ui.AcoustoopticControlFragment;
import com.galmevo.base.api.UiShareData;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.sim.SimCloud;
import com.galmevo.sim.SimModel;
import com.galmevo.switchpanel.SwitchPartTest;
import com.galmevo.wukit.data.Clib;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The sound and light siren 300000000251 of gateway 300000000208 of the simulated network: its
 * sound and mode from its control page, its alarm pattern from its settings, its lamp.
 */
public class AcoustoopticAlarmTest extends SwitchPartTest {
    private static final long GW_SN = 300000000208L;
    private static final long SIREN_SN = 300000000251L;

    private static AcoustoopticAlarmSlave siren() {
        return (AcoustoopticAlarmSlave) UiShareData.sApiFactory.getDev(SIREN_SN);
    }

    private Bundle addSiren() throws Exception {
        // past the 2.5 s (real time) in which the app merges the last test's events of this gateway
        Thread.sleep(2600);
        plug(GW_SN);
        // the home's list holds the gateway's sub-devices once the library reports the home
        for (int i = 0; i < 10 && siren() == null; i++) {
            Clib.callback(SimCloud.EV_INFO_ALL, 0, 0);
            runFor(500);
        }
        waitFor(() -> siren() != null);
        Bundle extras = new Bundle();
        extras.putInt("bf.k.handle", siren().getHandle());
        return extras;
    }

    @Test
    public void controlPageSwitchesModeAndSound() throws Exception {
        AcoustoopticControlFragment page = openPage(AcoustoopticControlFragment.class, addSiren());
        View root = page.getView();

        root.findViewById(R.id.atal_ctrl_mode_light_container).performClick();
        waitFor(() -> siren().getMode() == 0);

        root.findViewById(R.id.atal_ctrl_mode_sound_container).performClick();
        waitFor(() -> siren().getMode() == 1);
        // in sound mode, once the page shows it, the centre starts the siren
        waitFor(() -> !root.findViewById(R.id.atal_ctrl_mode_sound_container).isEnabled());
        root.findViewById(R.id.atal_ctrl_center_state_container).performClick();
        waitFor(() -> siren().isAlarm());
    }

    @Test
    public void settingsSaveAnAlarmOnce() throws Exception {
        AcoustoopticAlarmSettingFragment page = openPage(AcoustoopticAlarmSettingFragment.class, addSiren());
        View root = page.getActivity().getWindow().getDecorView();

        View once = Ui.find(root, page.getString(R.string.atal_alarm_setting_once));
        while (!(once.getParent() instanceof RecyclerView)) {
            once = (View) once.getParent();
        }
        once.findViewById(R.id.atal_alarm_setting_select_container).performClick();
        View save = Ui.find(root, page.getString(R.string.bsvw_comm_save));
        while (!save.isClickable()) {
            save = (View) save.getParent();
        }
        save.performClick();

        // once, for the first time the list offers (5 s)
        waitFor(() -> siren().getAlarmConfig() != null && siren().getAlarmConfig().mAlarmMode == 1);
        assertEquals(5, siren().getAlarmConfig().mOnTime);
    }

    @Test
    public void lampTakesPowerAndColour() throws Exception {
        addSiren();
        AcoustoopticLightCtrlHelper helper = new AcoustoopticLightCtrlHelper(siren().getHandle()).createData();
        assertEquals(0, helper.getLightImpl(LightRgbInterface.class).setRgbAndLight(0x00ff00, (byte) 60));
        assertEquals(0, helper.getLightImpl(LightPowerInterface.class).setPower(false));
        waitFor(() -> !siren().getLightStat().getPower() && siren().getLightStat().mColorL == 60);
        assertEquals(0xff, siren().getLightStat().mColorG);
    }

    @Test
    public void aLampCommandThatFailsLeavesTheLampAsItWas() throws Exception {
        addSiren();
        LightPowerInterface power = new AcoustoopticLightCtrlHelper(siren().getHandle()).createData()
                .getLightImpl(LightPowerInterface.class);
        boolean on = power.getPower();
        // the phone's network gone: the siren does not get the command
        SimModel.get().setNetUp(false);
        assertTrue(power.setPower(!on) != 0);
        assertEquals(on, power.getPower());
        SimModel.get().setNetUp(true);
    }
}
