package com.galmevo.curtain;

import com.galmevo.curtain.ui.CurtainControlFragment;
import com.galmevo.irrt.IrModulesTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1 of the curtain: open it all the way; a motor without trip limits asks for them first. */
public class CurtainTest extends IrModulesTest {
    private static final long CURTAIN = 300000000211L;
    private static final long NO_LIMITS = 300000000246L;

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
}
