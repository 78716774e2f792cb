/*
 * Drives the Hema lock's pages against the simulated lock. Each test opens a page with the lock's
 * handle, fills its fields, taps its button, then checks the toast, the simulator's state
 * (ShadowMcbHmLockSlave.state: the users map from id to password, and the temporary password) and
 * the app's copy of the lock. Most tests first try a wrong input and check that the lock's state
 * is unchanged, then try the right one. history turns the app's stored records into their list
 * text, so a test can look for a user's opening or a low-battery entry.
 */
package com.galmevo.hmlock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.hmlock.dev.McbHmLockSlave;
import com.galmevo.hmlock.dev.ShadowMcbHmLockSlave;
import com.galmevo.hmlock.ui.HmLockAdminPwdFragment;
import com.galmevo.hmlock.ui.HmLockCreateUserFragment;
import com.galmevo.hmlock.ui.HmLockModifyUserFragment;
import com.galmevo.hmlock.ui.HmLockTabFragment;
import com.galmevo.hmlock.ui.HmLockTempPwdFragment;
import com.galmevo.hmlock.ui.HmLockUserListFragment;
import com.galmevo.hmlock.ui.view.HmTempPasswordView;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.ytlock.LockPartTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Hema lock: the admin password, a temporary password, adding a password
 * user, changing a user's password, deleting a user, its history.
 */
public class HmLockTest extends LockPartTest {

    @Test
    public void opensTheLockWithItsAdminPasswordOnly() throws Exception {
        McbHmLockSlave lock = lock(HM);
        Bundle args = handle(lock);
        // The page type selects checking the admin password, so success finishes this page and
        // starts the lock's tab page.
        args.putInt("page.k.type", HmLockAdminPwdFragment.TYPE_VALIDATE_ADMIN_PWD);
        HmLockAdminPwdFragment page = openPage(HmLockAdminPwdFragment.class, args);
        EditText pwd = page.getActivity().findViewById(R.id.edt_hm_admin_pwd);
        View ok = page.getActivity().findViewById(R.id.btn_hm_admin_pwd);
        pwd.setText("12345");
        // Five digits keep the button off, so a too-short password never reaches the lock.
        assertFalse(ok.isEnabled());

        // mistake: a wrong admin password, the page stays with its tip
        pwd.setText("87654321");
        tap(page, R.id.btn_hm_admin_pwd);
        waitFor(() -> page.getActivity().findViewById(R.id.txt_hm_admin_pwd_tips).getVisibility() == View.VISIBLE);
        // A wrong password shows the tip and leaves the page open.
        assertFalse(page.getActivity().isFinishing());

        pwd.setText(ShadowMcbHmLockSlave.ADMIN_PWD);
        tap(page, R.id.btn_hm_admin_pwd);
        waitFor(() -> page.getActivity().isFinishing());
        // The next started activity is read from the app; "ba.k.fn" names the fragment it hosts.
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(HmLockTabFragment.class.getName(), next.getStringExtra("ba.k.fn"));
    }

    @Test
    public void addsAPasswordUserOfSixDigitsOrMore() throws Exception {
        HmLockCreateUserFragment page = openPage(HmLockCreateUserFragment.class, handle(lock(HM)));
        ((ClearableLinedEditText) page.getActivity().findViewById(R.id.cle_hm_user_name)).getInputEditView().setText("Anna");
        EditText pwd = page.getActivity().findViewById(R.id.edt_hm_user_pwd);
        // mistake: 5 digits, the button stays off
        pwd.setText("24680");
        assertFalse(page.getActivity().findViewById(R.id.btn_hm_create_user).isEnabled());

        // Six digits is the fewest the button takes: 24680, five digits, was refused above.
        pwd.setText("246801");
        tap(page, R.id.btn_hm_create_user);
        waitFor(() -> str(R.string.hmck_create_user_succ).equals(toast()));
        // The simulator keeps the new user under key 0, with the password as the value; the app's
        // user count follows after.
        assertEquals("246801", ShadowMcbHmLockSlave.state(sim(HM)).mUsers.get(0));
        waitFor(() -> ((McbHmLockSlave) dev(HM)).getUserNum() == 1);
        assertTrue(page.getActivity().isFinishing());
    }

    @Test
    public void makesATemporaryPasswordOtherThanTheAdmins() throws Exception {
        HmLockTempPwdFragment page = openPage(HmLockTempPwdFragment.class, handle(lock(HM)));
        HmTempPasswordView pwd = page.getActivity().findViewById(R.id.tpv_hm_temp_pwd);
        // mistake: the admin password as temporary password
        tap(page, R.id.btn_hm_add_temp_pwd);
        // No confirm tap follows: setting the full text on the view is enough to get the answer.
        pwd.setText(ShadowMcbHmLockSlave.ADMIN_PWD);
        waitFor(() -> str(R.string.hmck_temp_admin_pwd_conflict).equals(toast()));
        // The conflicting password never reached the lock: its temporary password is still empty.
        assertEquals("", ShadowMcbHmLockSlave.state(sim(HM)).mTempPwd);

        tap(page, R.id.btn_hm_add_temp_pwd);
        pwd.setText("24681357");
        waitFor(() -> str(R.string.hmck_temp_create_succ).equals(toast()));
        assertEquals("24681357", ShadowMcbHmLockSlave.state(sim(HM)).mTempPwd);
        // The app's copy takes the new password only after the lock holds it.
        waitFor(() -> "24681357".equals(((McbHmLockSlave) dev(HM)).getTempPwd()));
    }

    @Test
    public void deletesAUserFromTheList() throws Exception {
        // User 3 is put straight into the simulator, so the app only knows of it after fetching,
        // which the wait checks.
        ShadowMcbHmLockSlave.state(sim(HM)).mUsers.put(3, "135790");
        lock(HM);
        waitFor(() -> ((McbHmLockSlave) dev(HM)).getUserNum() == 1);
        HmLockUserListFragment page = openPage(HmLockUserListFragment.class, handle(dev(HM)));
        // The row shows the id as two digits, "03" for user 3, through the format string.
        tapText(page.getActivity(), str(R.string.hmck_user_desc_format, "03"));
        tapText(page.getActivity(), str(R.string.hmck_delete_user));
        // The toast and the simulator's empty map are checked without a wait; the app's count
        // catches up later.
        assertEquals(str(R.string.hmck_delete_user_succ), toast());
        assertTrue(ShadowMcbHmLockSlave.state(sim(HM)).mUsers.isEmpty());
        waitFor(() -> ((McbHmLockSlave) dev(HM)).getUserNum() == 0);
    }

    @Test
    public void changesAUsersPasswordToAnUnusedOne() throws Exception {
        ShadowMcbHmLockSlave.state(sim(HM)).mUsers.put(3, "135790");
        // User 3 is the one changed; user 4's password is the taken one.
        ShadowMcbHmLockSlave.state(sim(HM)).mUsers.put(4, "246802");
        Bundle args = handle(lock(HM));
        args.putInt("hmlock.k.page_type", HmLockModifyUserFragment.TYPE_PAGE_MODIFY_PWD);
        args.putInt("hmlock.k.user_id", 3);
        HmLockModifyUserFragment page = openPage(HmLockModifyUserFragment.class, args);
        EditText pwd = ((ClearableLinedEditText) page.getActivity().findViewById(R.id.cle_hm_modify_user)).getInputEditView();
        // mistakes: 5 digits, the button stays off; the other user's password
        pwd.setText("11122");
        assertFalse(page.getActivity().findViewById(R.id.btn_hm_modify_user).isEnabled());
        // 246802 belongs to user 4, so the lock refuses it as a repeat and user 3 keeps 135790.
        pwd.setText("246802");
        tap(page, R.id.btn_hm_modify_user);
        waitFor(() -> str(R.string.hmck_err_user_pwd_repeat).equals(toast()));
        assertEquals("135790", ShadowMcbHmLockSlave.state(sim(HM)).mUsers.get(3));

        // An unused six-digit password goes through and the page closes.
        pwd.setText("111222");
        tap(page, R.id.btn_hm_modify_user);
        waitFor(() -> str(R.string.hmck_modify_user_succ).equals(toast()));
        assertEquals("111222", ShadowMcbHmLockSlave.state(sim(HM)).mUsers.get(3));
        assertTrue(page.getActivity().isFinishing());
    }

    @Test
    public void showsAUsersOpeningAndLowBatteryInItsHistory() throws Exception {
        ShadowMcbHmLockSlave.state(sim(HM)).mUsers.put(3, "135790");
        McbHmLockSlave lock = lock(HM);
        // hasAlarm reads 0 before; the wait ends when it reports 2 after user 3's opening and a
        // battery reading of 10.
        assertEquals(0, lock.hasAlarm());
        ShadowMcbHmLockSlave.userOpens(HM, 3);
        SimSensors.measure(HM, "battery", 10);
        waitFor(() -> ((McbHmLockSlave) dev(HM)).hasAlarm() == 2);

        // The common history page starts the fetch; the wait then reads the app's store, not the
        // page's views.
        openPage(CommHistoryRecordFragment.class, handle(dev(HM)));
        String opened = str(R.string.hmck_user_desc_format, "03");
        waitFor(() -> history().contains(opened) && history().contains(str(R.string.hsry_comm_low_power)));
    }

    /** The lock's history as its list describes it. */
    private static List<String> history() {
        // Built fresh on each call, so a wait sees records as they arrive, in the store's order,
        // each through the lock's own parser.
        McbHmLockSlave lock = dev(HM);
        List<String> descs = new ArrayList<>();
        for (ClibMcbHisRecdItem item : lock.getHisRecdUiInterface().getAllHisItems()) {
            descs.add(lock.getHisRecdItemParser().parseHisItemDesc(item));
        }
        return descs;
    }
}
