package com.galmevo.mcbbldirt;

import android.os.Bundle;

import com.galmevo.irrt.IrModulesTest;
import com.galmevo.mcbbldirt.data.ClibBldIrtDev;
import com.galmevo.mcbbldirt.data.ClibIrtvConst;
import com.galmevo.mcbbldirt.dev.McbBldIrtSlave;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtRemoterNameFragment;
import com.galmevo.view.edit.ClearableLinedEditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job BI2: a custom (DIY) remote is added to the BLD IR repeater under the name given. */
public class McbBldIrtTest extends IrModulesTest {
    private static final long REPEATER = 300000000244L;

    private BldIrtRemoterNameFragment openNamePage(McbBldIrtSlave slave) throws Exception {
        Bundle args = handle(slave);
        args.putByte("action", BldIrtRemoterNameFragment.ACTION_ADD_CUSTOM_DEV);
        args.putByte("type", ClibIrtvConst.CATEGORY_ID_CUSTOM);
        return openPage(BldIrtRemoterNameFragment.class, args);
    }

    private static int count(ClibBldIrtDev[] remotes) {
        return remotes == null ? 0 : remotes.length;
    }

    @Test
    public void addsACustomRemoteUnderItsName() throws Exception {
        McbBldIrtSlave slave = (McbBldIrtSlave) slave(REPEATER);
        int before = count(slave.getBldRemoters());
        BldIrtRemoterNameFragment page = openNamePage(slave);
        ClearableLinedEditText name = page.getActivity().findViewById(R.id.clear_edit_name);
        name.setInputText("Projector");
        page.getActivity().findViewById(R.id.btn_edit_ok).performClick();

        waitFor(() -> count(this.<McbBldIrtSlave>dev(REPEATER).getBldRemoters()) == before + 1);
        ClibBldIrtDev remote = this.<McbBldIrtSlave>dev(REPEATER).getBldRemoters()[before];
        assertEquals("Projector", remote.getName());
        assertEquals(ClibIrtvConst.CATEGORY_ID_CUSTOM, remote.getCategoryId());
    }

    @Test
    public void aRemoteNeedsAName() throws Exception {
        McbBldIrtSlave slave = (McbBldIrtSlave) slave(REPEATER);
        int before = count(slave.getBldRemoters());
        BldIrtRemoterNameFragment page = openNamePage(slave);
        page.getActivity().findViewById(R.id.btn_edit_ok).performClick();
        runFor(1000);

        assertEquals(str(R.string.bldirt_remoter_name_alert), toast());
        assertEquals(before, count(this.<McbBldIrtSlave>dev(REPEATER).getBldRemoters()));
    }
}
