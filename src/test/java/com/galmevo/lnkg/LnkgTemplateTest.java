/*
 * Exercises linkages built from the server's templates with the gateway added.
 * cmnty().getLnkgModules() gives the templates, and the trigger and executor pages receive one
 * through key.linkage.extra. The page tests check refusals: a missing name, a missing trigger
 * device, and a save the home does not take, each leaving the home's rules empty. The last test
 * converts a timer period between UTC and a fixed local zone.
 */
package com.galmevo.lnkg;

import android.os.Bundle;

import com.galmevo.lnkg.parse.LnkgManifestCfgItemV1;
import com.galmevo.lnkg.parse.LnkgTemplateRule;
import com.galmevo.lnkg.ui.module.CmtyModuleExecutorFragment;
import com.galmevo.lnkg.ui.module.CmtyModuleTriggerFragment;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeTimerPeriodData;
import com.galmevo.sim.SimModel;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.tools.system.SysUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A linkage from the server's template (lamp on -> curtain opens), with the home's lamps. */
public class LnkgTemplateTest extends LnkgTest {

    @Test
    public void aTemplateNeedsANameAndATriggerDevice() throws Exception {
        addDevice(GATEWAY);
        LnkgTemplateRule template = cmnty().getLnkgModules().get(0);
        // The template's devices are matched asynchronously, so the test waits until it reports a
        // qualifying device.
        waitFor(template::hasQualifiedDev);
        Bundle extras = new Bundle();
        extras.putSerializable("key.linkage.extra", template);
        CmtyModuleTriggerFragment page = open(CmtyModuleTriggerFragment.class, extras);

        // Next with no name is refused with the name toast, before devices are checked.
        tapText(page.getActivity(), str(R.string.bsvw_comm_next));
        assertEquals(str(R.string.lnkg_modl_set_input_lkg_name), toast());

        ClearableLinedEditText name = page.getActivity().findViewById(R.id.cmty_tp_item_edit);
        name.getInputEditView().setText("Curtains with the light");
        // With a name but no trigger device chosen, the toast contains the choose text, and
        // nothing is saved.
        tapText(page.getActivity(), str(R.string.bsvw_comm_next));
        assertTrue(toast().contains(str(R.string.lnkg_modl_choose)));
        assertTrue(simHome().mRules.isEmpty());
    }

    @Test
    public void aTemplateRuleTheHomeRefusesKeepsItsPageOpen() throws Exception {
        addDevice(GATEWAY);
        // serializeDeepCopy gives an independent copy, so the executor added below goes into the
        // copy only, not into the object getLnkgModules returned.
        LnkgTemplateRule template = SysUtils.Clone.serializeDeepCopy(cmnty().getLnkgModules().get(0));
        waitFor(template::hasQualifiedExecDev);
        // the gateway's curtain is the chosen executor
        template.getExecDevs().get(0).addDevSn(GATEWAY, 300000000211L);
        Bundle extras = new Bundle();
        extras.putSerializable("key.linkage.extra", template);
        CmtyModuleExecutorFragment page = open(CmtyModuleExecutorFragment.class, extras);

        // With the network down, OK shows the save-failed toast and the page stays open for
        // another try.
        SimModel.get().setNetUp(false);
        tapText(page.getActivity(), str(R.string.bsvw_comm_ok));
        assertEquals(str(R.string.lnkg_save_rule_fail), toast());
        assertFalse(page.getActivity().isFinishing());
        assertTrue(simHome().mRules.isEmpty());
    }

    @Test
    public void aPeriodsRepeatDaysAreKeptAwayFromUtc() {
        TimeZone zone = TimeZone.getDefault();
        // Asia/Shanghai is UTC+8 with no daylight saving. The finally block restores the default
        // zone for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // 01:00-02:00 UTC, Mondays and Fridays
            LnkgManifestCfgItemV1 cfg = new LnkgManifestCfgItemV1();
            // The values are start and end in UTC minutes of the day, then the week mask. A start
            // of 60 shows locally as 60 + 8*60 = 540, which is 09:00.
            cfg.setArrValue(Arrays.asList(60, 120, 0x22));
            CmtyTpUiTypeTimerPeriodData period = new CmtyTpUiTypeTimerPeriodData(null);
            period.setLnkgData(cfg);
            assertEquals(9 * 60, period.getValueById(0));
            assertEquals(0x22, period.getValueById(2));

            // Setting the end to 11:00 local, 660 minutes, stores 660 - 480 = 180 in UTC. The
            // start and the week mask 0x22 stay as they were.
            period.setValueByIdx(1, 11 * 60);
            assertEquals(Arrays.asList(60, 180, 0x22), cfg.getArrValue());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
