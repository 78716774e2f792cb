/*
 * Drives the HLS lock's pages against the simulated lock and checks the result in the app's copy
 * of the lock (dev(HLS)) or in the simulator (sim(HLS), the kept values). Each test opens a page
 * with the lock's handle, taps or types as a user would, then waits until the change has gone
 * through. pwdFrozen reads user 2's password-key freeze flag from the app's copy. nameFirstUser
 * renames a user through the list's dialog, and edit finds that dialog's text field.
 */
package com.galmevo.hlslock;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.hlslock.data.ClibHlsLockUser;
import com.galmevo.hlslock.dev.HlsLockSlave;
import com.galmevo.hlslock.dev.ShadowHlsLockSlave;
import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.hlslock.ui.HlsLockControlFragment;
import com.galmevo.hlslock.impl.HlsLockHelper;
import com.galmevo.hlslock.ui.HlsLockFreezeFragment;
import com.galmevo.hlslock.ui.HlsLockHistoryFragment;
import com.galmevo.hlslock.ui.HlsLockUserManageFragment;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.view.custom.circleflowview.CircleMagnetLockView;
import com.galmevo.ytlock.LockPartTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The HLS lock: its state, naming a user, freezing a user's key (sent when the
 * page is left), its settings, its history fetched page by page.
 */
public class HlsLockTest extends LockPartTest {

    /**
     * A user not yet in the app's copy counts as not frozen, so a wait on this returns false
     * instead of throwing while the user list is still arriving.
     */
    private static boolean pwdFrozen() {
        ClibHlsLockUser user = ((HlsLockSlave) dev(HLS)).findLockUser((short) 2);
        return user != null && user.isLockKeyFreeze(ShadowHlsLockSlave.KEY_PWD);
    }

    @Test
    public void freezesTheTappedKeyWhenLeaving() throws Exception {
        Bundle args = handle(lock(HLS));
        // The page edits user 2, the same user pwdFrozen reads.
        args.putShort("key.user.id", (short) 2);
        HlsLockFreezeFragment page = openPage(HlsLockFreezeFragment.class, args);
        tapText(page.getActivity(), str(R.string.hlsl_lock_type_pwd));
        // only the row changed so far
        runFor(1000);
        assertFalse(pwdFrozen());
        // The simulator's frozen list is empty too, so nothing was sent yet: the app's copy is not
        // simply lagging.
        assertEquals(0, ShadowHlsLockSlave.frozen(sim(HLS)).size());

        // Going back is what sends the freeze; the wait covers the lock's answer reaching the
        // app's copy.
        page.getActivity().onBackPressed();
        waitFor(HlsLockTest::pwdFrozen);
        assertEquals(1, ShadowHlsLockSlave.frozen(sim(HLS)).size());
        // Only the tapped key froze: one entry on the lock, and the same user's fingerprint key
        // stays open.
        assertFalse(((HlsLockSlave) dev(HLS)).findLockUser((short) 2).isLockKeyFreeze(ShadowHlsLockSlave.KEY_FINGER));
    }

    @Test
    public void showsTheLockStateAsTheLockReportsIt() throws Exception {
        HlsLockControlFragment page = openPage(HlsLockControlFragment.class, handle(lock(HLS)));
        CircleMagnetLockView panel = page.getActivity().findViewById(R.id.hls_lock_panel);
        assertEquals(str(R.string.hlsl_state_lock), panel.getActionStr());

        // The simulated door sensor reports 1; the test reads the panel's own text, which follows
        // the lock's report.
        SimSensors.measure(HLS, "door", 1);
        waitFor(() -> str(R.string.hlsl_state_unlock).equals(panel.getActionStr()));
    }

    @Test
    public void setsAutoLockWithItsHoldTimeAndThePushes() throws Exception {
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(lock(HLS)));
        String hold = str(R.string.hlsl_keep_unlock);
        assertTrue(shows(page.getActivity(), hold));

        // the hold time belongs to auto-lock: its row goes with it
        tapText(page.getActivity(), str(R.string.hlsl_auto_lock));
        // The wait ends when the simulator holds 0 under the auto-lock key; the app's lock state
        // is checked after, as it follows later.
        waitFor(() -> kept(HLS, "hls.autolock") == 0);
        assertFalse(shows(page.getActivity(), hold));
        waitFor(() -> !((HlsLockSlave) dev(HLS)).getLockStat().isAutoLock());

        tapText(page.getActivity(), str(R.string.hlsl_doorbell_push));
        waitFor(() -> kept(HLS, "hls.bellpush") == 0);
        // The bell-push tap must not write the unlock push: its key still reads Integer.MIN_VALUE,
        // not a set value.
        assertEquals(Integer.MIN_VALUE, kept(HLS, "hls.unlockpush"));
    }

    @Test
    public void fetchesItsHistoryPageByPage() throws Exception {
        // The helper's store can outlive a page, so it is emptied first; records from an earlier
        // test would otherwise count toward OPENINGS.
        HlsLockHelper.clearHisRecdItems();
        openPage(HlsLockHistoryFragment.class, handle(lock(HLS)));
        // six a query: the page asks on until it holds all the lock has
        waitFor(() -> HlsLockHelper.getHisRecdItemNum() == ShadowHlsLockSlave.OPENINGS);
        // The extra second checks that the page stops asking once it has everything: the count
        // stays at OPENINGS and does not grow.
        runFor(1000);
        assertEquals(ShadowHlsLockSlave.OPENINGS, HlsLockHelper.getHisRecdItemNum());
    }

    @Test
    public void namesAUserWithANameOnly() throws Exception {
        HlsLockUserManageFragment page = openPage(HlsLockUserManageFragment.class, handle(lock(HLS)));
        // mistake: an empty name
        nameFirstUser(page, "");
        // The empty name is refused with this toast.
        assertEquals(str(R.string.bsvw_name_not_empty), toast());

        nameFirstUser(page, "Grandma");
        // User id 1 is the first row; the wait ends when the app's copy carries the new name.
        waitFor(() -> "Grandma".equals(((HlsLockSlave) dev(HLS)).findLockUser((short) 1).getIdName(HLS)));
        assertTrue(shows(page.getActivity(), "Grandma"));
    }

    /**
     * Goes through the row's edit and modify-name entries, types into the dialog and confirms. A
     * refused name leaves the dialog open, so it is dismissed here to leave the page ready for the
     * next call.
     */
    private void nameFirstUser(HlsLockUserManageFragment page, String name) {
        tapText(page.getActivity(), str(R.string.bsvw_swipe_menu_edit));
        tapText(page.getActivity(), str(R.string.bsvw_modify_name));
        TextInputDialogFragment dialog = shownDialog(page, TextInputDialogFragment.class);
        edit(dialog.getDialog().getWindow().getDecorView()).setText(name);
        dialog.getDialog().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        runFor(500);
        if (dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            dialog.dismiss();
            runFor(500);
        }
    }

    /**
     * Depth-first search for the first EditText, so the dialog's field is found without its id; a
     * view that is neither an EditText nor a group ends the search of that branch, and null means
     * the tree holds none.
     */
    private static EditText edit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
