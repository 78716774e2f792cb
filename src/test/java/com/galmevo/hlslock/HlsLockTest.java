package com.galmevo.hlslock;

import android.os.Bundle;

import com.galmevo.hlslock.data.ClibHlsLockUser;
import com.galmevo.hlslock.dev.HlsLockSlave;
import com.galmevo.hlslock.dev.ShadowHlsLockSlave;
import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.hlslock.ui.HlsLockControlFragment;
import com.galmevo.hlslock.ui.HlsLockFreezeFragment;
import com.galmevo.view.custom.circleflowview.CircleMagnetLockView;
import com.galmevo.ytlock.LockPartTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Jobs HL1 and HL3 of the HLS lock: its state, freezing a user's key (sent when the page is left). */
public class HlsLockTest extends LockPartTest {

    private static boolean pwdFrozen() {
        ClibHlsLockUser user = ((HlsLockSlave) dev(HLS)).findLockUser((short) 2);
        return user != null && user.isLockKeyFreeze(ShadowHlsLockSlave.KEY_PWD);
    }

    @Test
    public void freezesTheTappedKeyWhenLeaving() throws Exception {
        Bundle args = handle(lock(HLS));
        args.putShort("key.user.id", (short) 2);
        HlsLockFreezeFragment page = openPage(HlsLockFreezeFragment.class, args);
        tapText(page.getActivity(), str(R.string.hlsl_lock_type_pwd));
        // only the row changed so far
        runFor(1000);
        assertFalse(pwdFrozen());
        assertEquals(0, ShadowHlsLockSlave.frozen(sim(HLS)).size());

        page.getActivity().onBackPressed();
        waitFor(HlsLockTest::pwdFrozen);
        assertEquals(1, ShadowHlsLockSlave.frozen(sim(HLS)).size());
        assertFalse(((HlsLockSlave) dev(HLS)).findLockUser((short) 2).isLockKeyFreeze(ShadowHlsLockSlave.KEY_FINGER));
    }

    @Test
    public void showsTheLockStateAsTheLockReportsIt() throws Exception {
        HlsLockControlFragment page = openPage(HlsLockControlFragment.class, handle(lock(HLS)));
        CircleMagnetLockView panel = page.getActivity().findViewById(R.id.hls_lock_panel);
        assertEquals(str(R.string.hlsl_state_lock), panel.getActionStr());

        SimSensors.measure(HLS, "door", 1);
        waitFor(() -> str(R.string.hlsl_state_unlock).equals(panel.getActionStr()));
    }
}
