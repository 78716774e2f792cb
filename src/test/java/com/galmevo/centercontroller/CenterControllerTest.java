package com.galmevo.centercontroller;

import com.galmevo.centercontroller.data.ShadowCenterCtrlInfo;
import com.galmevo.centercontroller.ui.AcCtrlControllerFragment;
import com.galmevo.irrt.IrModulesTest;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

/** Job 2 of the central AC controller: all indoor units on; then "all on" is no longer offered. */
public class CenterControllerTest extends IrModulesTest {
    private static final long CONTROLLER = 300000000245L;

    @Test
    public void turnsAllUnitsOnOnce() throws Exception {
        AcCtrlControllerFragment page = openPage(AcCtrlControllerFragment.class, handle(slave(CONTROLLER)));
        page.getActivity().findViewById(R.id.ctrl_rel_all_on).performClick();
        waitFor(() -> {
            for (ShadowCenterCtrlInfo.Unit unit : ShadowCenterCtrlInfo.ctrl(sim(CONTROLLER)).mUnits) {
                if (!unit.mOn) {
                    return false;
                }
            }
            return true;
        });
        runFor(1000);
        assertFalse(page.getActivity().findViewById(R.id.ctrl_rel_all_on).isClickable());
    }
}
